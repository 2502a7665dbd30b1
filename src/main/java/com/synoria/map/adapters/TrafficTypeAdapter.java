/*
 * Shows traffic-type icons in a RecyclerView, one item per drawable resource id in the array, and
 * marks the item at currSelectPos as selected. A tap reports the holder, position and icon id to
 * the listener. The adapter does not move the selection itself, so the caller calls
 * setCurrSelectPos, which rebinds every item.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.worldlist.R;

public class TrafficTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemclickListener;
    /**
     * Defaults to 0, so the first icon shows as selected until set.
     */
    private int currSelectPos;
    private int[] trafficIconResIds;

    public TrafficTypeAdapter(Context context,OnItemClickListener onItemclickListener ,int [] trafficIcons){
        this.onItemclickListener = onItemclickListener;
        this.mContext = context;
        this.trafficIconResIds = trafficIcons;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemclickListener(OnItemClickListener onItemclickListener) {
        this.onItemclickListener = onItemclickListener;
    }

    public void setCurrSelectPos(int currSelectPos) {
        this.currSelectPos = currSelectPos;
        notifyDataSetChanged();
    }

    /**
     * Does not notify observers; the caller must refresh the adapter after swapping icons.
     */
    public void setDatas(int [] trafficIcons){
        this.trafficIconResIds = trafficIcons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.item_traffic_type, parent, false);
        return new TrafficViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TrafficViewHolder trafficViewHolder = (TrafficViewHolder) holder;
        // Rebuilt on each bind so the captured position and icon id belong to the item now bound
        // to this holder.
        trafficViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemclickListener!=null)
                    onItemclickListener.onItemClick(trafficViewHolder,position,trafficIconResIds[position]);
            }
        });
        // Sets selection on both the image and the item view, so selector drawables on either one
        // reflect the current item.
        if (currSelectPos!=position){
            trafficViewHolder.trafficImg.setSelected(false);
            trafficViewHolder.itemView.setSelected(false);
        }else{
            trafficViewHolder.trafficImg.setSelected(true);
            trafficViewHolder.itemView.setSelected(true);
        }
        trafficViewHolder.fillView(trafficIconResIds[position]);
    }

    @Override
    public int getItemCount() {
        return trafficIconResIds == null ? 0:trafficIconResIds.length ;
    }

    public interface OnItemClickListener{
        void onItemClick(TrafficTypeAdapter.TrafficViewHolder holder, int position, Object object);
    }

    public static class TrafficViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as RecyclerView.ViewHolder's own itemView, exposed here as a public
         * field.
         */
        public View itemView;
        public ImageView trafficImg;

        public TrafficViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            trafficImg =  itemView.findViewById(R.id.traffic_img);
        }

        /**
         * The argument is a drawable resource id taken from the icon array.
         */
        public void fillView(int bean) {
             trafficImg.setImageResource(bean);
        }
    }
}

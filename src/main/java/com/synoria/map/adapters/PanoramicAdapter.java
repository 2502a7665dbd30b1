/*
 * Feeds a RecyclerView with street-scape thumbnails and titles. Each item is sized as a fixed
 * fraction of the screen width, and one selected item is highlighted. The constructor fixes the
 * item width once, and onBindViewHolder applies it. onBindViewHolder also loads the thumbnail
 * through Glide and colours the background by comparing the position with currSelectPos. setData
 * and setCurrSelectPos both rebind every row through notifyDataSetChanged, and taps are passed to
 * an optional listener as adapter positions.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;

public class PanoramicAdapter extends RecyclerView.Adapter<PanoramicAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<StreetScapeBean> streetScapeBeans;//数据集合


    private OnRecyclerViewItemClickListener itemClickListener = null;

    /**
     * Starts at 0, so the first item is highlighted until setCurrSelectPos is called.
     */
    private int currSelectPos = 0;

    private int itemWidth;

    private int recyclerWidth;
    private int screenWidth;

    /**
     * The item width comes from the screen width at construction and is not recomputed later; e.g.
     * a 1080 px portrait screen gives 1080 / 3 = 360 px, and a 2160 px landscape screen gives 2160
     * / 6 = 360 px.
     */
    public PanoramicAdapter(Context context,ArrayList<StreetScapeBean> mData) {
        itemWidth = 0;
        this.mContext=context;
        screenWidth = Tools.getScreenWidth(context);
        recyclerWidth = screenWidth;
        streetScapeBeans = mData;
        if(Tools.isLandscape(context)){
            itemWidth = recyclerWidth / 6;
        }else{
            itemWidth = recyclerWidth / 3;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView itemImageView;
        private TextView itemTextView;
        public ViewHolder(View view) {
            super(view);
            itemImageView = view.findViewById(R.id.imageview_picture);
            itemTextView = view.findViewById(R.id.image_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional; with none set, taps are ignored.
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(getPosition());
                    }

                }
            });
        }


    }

    @NonNull
    @Override
    public PanoramicAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root gets no layout params; onBindViewHolder
        // supplies them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_panoramic,null);

        return new PanoramicAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PanoramicAdapter.ViewHolder holder, int position) {

        // Set on every bind so each row, new or recycled, gets the fixed width with its height
        // wrapping the content.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same drawable is the placeholder while loading and the fallback when the load fails.
        RequestOptions options = new RequestOptions().placeholder(com.login.R.drawable.poiphoto_loading).error(com.login.R.drawable.poiphoto_loading);
        Glide.with(mContext).load(streetScapeBeans.get(position).getThumb()).apply(options).into(holder.itemImageView);
        holder.itemTextView.setText(streetScapeBeans.get(position).getName());
        // Both branches set a colour so a recycled view never keeps the highlight of the row it
        // showed before.
        if (currSelectPos == position) {
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.custom_selected));
        } else {
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.none_color));
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return streetScapeBeans==null?0:streetScapeBeans.size();
    }

    public void setData(ArrayList<StreetScapeBean> mData) {
        this.streetScapeBeans = mData;
        notifyDataSetChanged();
    }

    public void setCurrSelectPos(int currSelectPos) {
        this.currSelectPos = currSelectPos;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(int position);
    }
}

/*
 * Binds a list of street-scene beans to fixed-width thumbnail cells in a RecyclerView, loading
 * each thumbnail with Glide and highlighting one selected position. Cell width is fixed at
 * construction as a sixth of the screen width in landscape and a third in portrait. A tap reports
 * the position and bean to the registered listener, then moves the highlight and rebinds all
 * items. setCurrSelectPos moves the highlight from outside.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.List;

public class StreetScape720Adapter extends RecyclerView.Adapter<StreetScape720Adapter.ViewHolder> {

    /**
     * The density is truncated to an int, so 2.75 becomes 2. recyclerWidth is simply the screen
     * width.
     */
    private int screenDensity, screenWidth,recyclerWidth;// 屏幕密度

    private Context mContext;
    private List<StreetScapeBean> streetScapeBeans;
    private OnRecyclerViewItemClickListener itemClickListener = null;
    /**
     * For example, a 1080 px wide portrait screen gives 360, and a 2340 px landscape screen gives
     * 390; integer division drops any remainder.
     */
    private int itemWidth =0;
    private boolean isStreetScape;
    private int currSelectPos = 0;

    /**
     * This constructor leaves streetScapeBeans null, so getItemCount reports 0 and nothing is
     * bound while it stays null.
     */
    public StreetScape720Adapter(Context context) {
        this.mContext = context;
        screenDensity = (int) context.getResources().getDisplayMetrics().density;
        screenWidth = Tools.getScreenWidth(context);
        recyclerWidth= screenWidth;
        if(Tools.isLandscape(mContext)){
            itemWidth = recyclerWidth/6;
        }else{
            itemWidth = recyclerWidth/3;
        }
    }

    public StreetScape720Adapter(Context context, List<StreetScapeBean> streetScapeBeans) {
        this.mContext = context;
        screenDensity = (int) context.getResources().getDisplayMetrics().density;
        screenWidth = Tools.getScreenWidth(context);
        recyclerWidth= screenWidth;
        // The list is held by reference, so later edits to it show only after a notify call.
        this.streetScapeBeans = streetScapeBeans;
        if(Tools.isLandscape(mContext)){
            itemWidth = recyclerWidth/6;
        }else{
            itemWidth = recyclerWidth/3;
        }
    }


    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout params, which is why
        // onBindViewHolder sets them on every bind.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_heli_visit_recyclerview, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        View itemView = holder.itemView;
        itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The loading drawable serves both as placeholder while the image loads and as the image
        // shown on failure.
        RequestOptions options = new RequestOptions()
                .placeholder(com.login.R.drawable.poiphoto_loading)
                .error(com.login.R.drawable.poiphoto_loading);

        Glide.with(mContext)
                .load(streetScapeBeans.get(pos).getThumb())
                .apply(options)
                .into(holder.itemImageView);

        itemView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Without a listener a tap does nothing at all, not even moving the highlight. pos
                // is the final value captured at bind time.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(pos, streetScapeBeans.get(pos));
                    currSelectPos = pos;
                    // Rebinding every item is what removes the colour from the previously selected
                    // cell.
                    notifyDataSetChanged();
                }
            }
        });

        // Both branches set a colour because holders are recycled, and a reused cell would
        // otherwise keep the old highlight.
        if (currSelectPos==pos) {
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.custom_selected));
        } else {
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.none_color));
        }
    }

    @Override
    public int getItemCount() {
        return streetScapeBeans == null ? 0 : streetScapeBeans.size();
    }

    public interface OnRecyclerViewItemClickListener {
        public void onItemClick(int pos, StreetScapeBean bean);

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImageView = itemView.findViewById(R.id.imageview_picture);
        }
    }

    /**
     * No range check is made; a position outside 0 to count-1 leaves no cell highlighted.
     */
    public void setCurrSelectPos(int currSelectPos) {
        this.currSelectPos = currSelectPos;
        notifyDataSetChanged();
    }
}

/*
 * Shows FindPanoramicBean thumbnails in a RecyclerView, with each item sized to a fixed fraction
 * of the screen width and the selected item drawn on a highlight background. Clicks go to an
 * optional listener and are recorded in the public position field, which onBindViewHolder compares
 * against to choose the background.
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
import com.synoria.map.bean.FindPanoramicBean;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;

public class FindPanoramicAdapter extends RecyclerView.Adapter<FindPanoramicAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<FindPanoramicBean> streetScapeBeans;
    private int screenWidth;
    private OnRecyclerViewItemClickListener itemClickListener = null;
    /**
     * A sixth of the screen width in landscape and a third in portrait; for example, a 1080 px
     * portrait width gives 360.
     */
    private int itemWidth = 0;
    /**
     * Index of the highlighted item; it starts at 0, so the first item is highlighted before any
     * click.
     */
    public int position = 0;
    private int recyclerWidth;
    public FindPanoramicAdapter(Context context, ArrayList<FindPanoramicBean> streetScapeBeanList) {
        this.mContext = context;
        screenWidth = Tools.getScreenWidth(context);
        recyclerWidth = screenWidth;
        streetScapeBeans = streetScapeBeanList;

        if (Tools.isLandscape(context)) {
            itemWidth = recyclerWidth / 6;
        } else {
            itemWidth = recyclerWidth / 3;
        }
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTextView;
        private ImageView itemImageView;
        public ViewHolder(View itemView) {
            super(itemView);
            itemImageView = (ImageView) itemView.findViewById(R.id.imageview_picture);
            itemTextView = (TextView) itemView.findViewById(R.id.image_title);
        }

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_panoramic, null);
        FindPanoramicAdapter.ViewHolder viewHolder = new FindPanoramicAdapter.ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The listener sees the new index before position is updated, and position is
                    // recorded only when a listener is set; nothing here triggers a rebind, so the
                    // highlight changes on the next bind.
                    itemClickListener.onItemClick(viewHolder.getPosition());
                    position = viewHolder.getPosition();
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Sets fixed-width LinearLayout params on every bind, which replace whatever params the
        // row had.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(lp);
        String url = streetScapeBeans.get(position).getPictureSmall();
        // The same drawable is shown while loading and when the load fails.
        RequestOptions options = new RequestOptions()
                .placeholder(com.login.R.drawable.poiphoto_loading)
                .error(com.login.R.drawable.poiphoto_loading);
        Glide.with(mContext).load(url).apply(options).into(holder.itemImageView);
        // The title is always hidden, so only the picture shows.
        holder.itemTextView.setVisibility(View.GONE);
        // this.position is the selected index, while the bare position is the index being bound.
        if (this.position == position) {
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.custom_selected));
        } else {
            holder.itemImageView.setBackgroundColor(mContext.getResources().getColor(com.login.R.color.none_color));
        }
    }

    @Override
    public int getItemCount() {
        return null == streetScapeBeans ? 0 : streetScapeBeans.size();
    }
    public interface OnRecyclerViewItemClickListener{
        void onItemClick(int position);
    }
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener){
        itemClickListener = listener;
    }
}

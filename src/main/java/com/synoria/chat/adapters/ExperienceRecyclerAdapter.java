/*
 * Supplies the horizontal photo strip of one experience post. Each PhotoInfo's thumbnail is shown
 * through a BitmapUtils configured in the constructor, with a play icon when the item has a video
 * URL. Taps on a thumbnail report the holder's current position to the listener set with
 * setOnItemClickListener, and a null list yields zero items.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ExperienceRecyclerAdapter extends RecyclerView.Adapter<ExperienceRecyclerAdapter.ViewHolder> {
    private List<PhotoInfo> photoList;
    private Context mContext;
    private BitmapUtils bUtils;
    public ExperienceRecyclerAdapter(List<PhotoInfo> list, Context mContext) {
        this.photoList = list;
        this.mContext = mContext;
        // Each adapter instance configures its own loader, using the photo path from Tools.
        bUtils = Utils.configBitmapUtil(mContext,bUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public ExperienceRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExperienceRecyclerAdapter.ViewHolder holder, int position) {
        // The list is read at its position index; getItemCount already returns zero when the list
        // is null.
        final PhotoInfo photoBean = photoList.get(position);
        if(!TextUtils.isEmpty(photoBean.getVideoUrl())) {
            holder.playImg.setVisibility(View.VISIBLE);
        } else {
            holder.playImg.setVisibility(View.GONE);
        }
        bUtils.display(holder.pictureImg, photoBean.getThumUrl());
    }

    @Override
    public int getItemCount() {
        return photoList != null ? photoList.size() : 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureImg;
        public ImageView playImg;
        public ViewHolder(View itemView) {
            super(itemView);
            pictureImg = (ImageView)itemView.findViewById(R.id.imageview_picture);
            playImg = (ImageView)itemView.findViewById(R.id.imageview_play_video);
            // The listener is attached once per holder and reads getPosition at tap time, so it
            // reports the position the holder is bound to at that moment.
            pictureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });

        }

    }

    /**
     * While this is null, taps on thumbnails are ignored.
     */
    private ExpOnItemClickListener itemClickListener;
    public interface ExpOnItemClickListener{
        public void onItemClick(int pos);
    }
    public void setOnItemClickListener(ExpOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}

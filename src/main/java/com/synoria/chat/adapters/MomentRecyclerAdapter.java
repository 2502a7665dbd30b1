/*
 * RecyclerView adapter that lays a post's photo thumbnails out in a row, sizing each cell from the
 * screen width and the photo count. The constructor reads the list size, so the list must be
 * non-null there. It derives a usable width and one shared cell height from that size.
 * onBindViewHolder then divides the width by 1, 2 or 3, removes the right margin after the last
 * cell, shows a play icon on video entries, and loads the thumbnail through BitmapUtils. Taps on
 * the picture are passed to an optional listener.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.map.Utils;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MomentRecyclerAdapter extends RecyclerView.Adapter<MomentRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<PhotoInfo> photoList;
    private int nPhotoHeight;
    private BitmapUtils bUtils;
    private int nParentViewWidth;
    private boolean isWaterfall;
    private ExpOnItemClickListener itemClickListener;

    public MomentRecyclerAdapter(List<PhotoInfo> photos,Context context){
        this.photoList = photos;
        mContext = context;
        bUtils = Utils.configBitmapUtil(context, bUtils, false, Tools.getPhotoPath(context));
        nParentViewWidth = Tools.getScreenWidth(context)- Tools.dp2Px(context,20);
        // Example at density 3 on a 1080px screen: the base width is 1080-60=1020. One photo gives
        // a height of 1020*9/16=573. Two photos give a width of 1005 and a height of 1005*3/8=376.
        // Three or more give a width of 990 and a height of 990/4=247.
        switch (photoList.size()){
            case 1:
                nPhotoHeight = nParentViewWidth*9/16;
                break;
            case 2:
                nParentViewWidth = nParentViewWidth -  Tools.dp2Px(context, 5);
                nPhotoHeight = nParentViewWidth*3/8;
                break;
            default:
                nParentViewWidth = nParentViewWidth -  Tools.dp2Px(context, 10);
                nPhotoHeight = nParentViewWidth/4;
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_moment_recyclerview,null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pictureImg.getLayoutParams();
        // Together with the 5dp gaps, the cells fill the row. For exactly three photos at density
        // 3, 3*330 + 2*15 = 1020, which is the base width.
        switch (photoList.size()){
            case 1:
                params.width = nParentViewWidth;
                break;
            case 2:
                params.width = nParentViewWidth/2;
                break;
            default:
                params.width = nParentViewWidth/3;
                break;
        }
        // The last cell drops its margin so the row has no trailing gap.
        if (position == getItemCount()-1){
            params.rightMargin = 0;
        }else {
            params.rightMargin = Tools.dp2Px(mContext,5);
        }
        // Every cell uses the height fixed at construction, while the width reads the current
        // size. The two match the same photo count only while the list size stays the same.
        params.height = nPhotoHeight;
        holder.pictureImg.setLayoutParams(params);
        PhotoInfo photo = photoList.get(position);
        // A non-empty video URL marks the entry as a video. The icon is set in both branches
        // because holders are recycled.
        if (!TextUtils.isEmpty(photo.getVideoUrl())){
            holder.playImg.setVisibility(View.VISIBLE);
        }else {
            holder.playImg.setVisibility(View.GONE);
        }
        bUtils.display(holder.pictureImg,photo.getThumUrl());
    }

    @Override
    public int getItemCount() {
        return photoList!=null?photoList.size():0;
    }

    public void setOnItemClickListener(ExpOnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public interface ExpOnItemClickListener{
        abstract void onItemClick(int position);
    }
    class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView pictureImg,playImg;

        public ViewHolder(View view) {
            super(view);
            pictureImg = (ImageView)view.findViewById(R.id.imageview_picture);
            playImg = (ImageView)view.findViewById(R.id.imageview_play_video);
            // Only the picture view takes clicks, not the whole row.
            pictureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener!=null){
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }
}

/*
 * Shows a RecyclerView of picture tiles. Online PhotoInfo entries come first, then local ImageItem
 * entries, then an "add" tile, which is left out only when the local count equals maxCount. Online
 * thumbnails load through BitmapUtils. Local files are decoded during the bind by
 * Bimp.revitionImageSize. A play overlay marks items that are videos. A tap on a picture passes
 * its adapter position to RvOnItemClickListener. The context must be an Activity because the add
 * tile reads themed attributes through it.
 */
package com.synoria.taxi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.util.List;

public class PoiInfoPhotoAdapter extends RecyclerView.Adapter<PoiInfoPhotoAdapter.ViewHolder> {

    private List<ImageItem>localPhotos;
    private List<PhotoInfo> linePhotos;
    private Context mContext;
    private BitmapUtils bUtils;
    /**
     * Defaults to 0. The add tile is dropped only when the local count equals this value exactly,
     * so with the default and no local photos, no add tile is shown.
     */
    private int maxCount;

    public void setOnItemClickListener(RvOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Optional. When it is null, taps on tiles do nothing.
     */
    private RvOnItemClickListener itemClickListener;


    public PoiInfoPhotoAdapter(Context context,List<ImageItem>localPhotos,List<PhotoInfo> linePhotos) {
        mContext = context;
        this.localPhotos = localPhotos;
        this.linePhotos = linePhotos;
        // bUtils is still null here, so configBitmapUtil gets null and the photo directory from
        // Tools, and its return value becomes the loader.
        bUtils = Utils.configBitmapUtil(mContext,bUtils,true, Tools.getPhotoPath(mContext));
    }

    @Override
    public int getItemCount() {
        // Example: 2 online and 3 local with maxCount 9 gives 2 + 3 + 1 = 6, with the add tile at
        // position 5. With 9 local it gives 11 and no add tile. A local count above maxCount still
        // gets the tile.
        int imageSize = localPhotos == null ? 0 : localPhotos.size();
        int videoSize = linePhotos == null ? 0 : linePhotos.size();
        if(imageSize == maxCount){
            return imageSize + videoSize;
        }else{
            return imageSize + videoSize +1;
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int imageSize = localPhotos == null ? 0 : localPhotos.size();
        int videoSize = linePhotos == null ? 0 : linePhotos.size();
        // With no add tile, positions 0..videoSize-1 are online items and the rest are local
        // items.
        if(imageSize == maxCount){
            // Despite the variable name, videoSize counts every online PhotoInfo, video or not.
            if(position < videoSize){
                PhotoInfo photoInfo = linePhotos.get(position);
                if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
                    holder.playImg.setVisibility(View.VISIBLE);
                }else{
                    holder.playImg.setVisibility(View.GONE);
                }
                // Online items are marked as video by a non-empty video URL. The thumbnail URL is
                // always what gets loaded.
                bUtils.display(holder.pictureImg,photoInfo.getThumUrl());
            }else{
                try {
                    // Local index is position minus the online count. For example, with 2 online
                    // items, position 4 maps to local item 2.
                    ImageItem photoInfo = localPhotos.get(position - videoSize);
                    String path;
                    // For local videos the thumbnail file is decoded; for images the zip path is
                    // decoded.
                    if(photoInfo.isVideo()){
                        path = photoInfo.getVideoThumbPath();
                        holder.playImg.setVisibility(View.VISIBLE);
                    }else{
                        path = photoInfo.getZipPath();
                        holder.playImg.setVisibility(View.GONE);
                    }
                    // The local file is decoded on each bind. A failure is printed and the tile
                    // is cleared.
                    Bitmap bitmap = Bimp.revitionImageSize(path);
                    holder.pictureImg.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.pictureImg.setImageDrawable(null);
                }
            }
        }else{
            // The add tile is always the last position in this branch.
            if(position == getItemCount()-1){
                // The cast requires the adapter's context to be an Activity. The array is recycled
                // as soon as the drawable is read.
                TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
                // Visibility is reset because a recycled holder must show the add icon, and the
                // play overlay is cleared in case the holder showed a video before.
                holder.pictureImg.setVisibility(View.VISIBLE);
                Drawable addDrawable = ta.getDrawable(99);
                holder.pictureImg.setImageDrawable(addDrawable);
                holder.playImg.setVisibility(View.GONE);
                ta.recycle();
            }else{
                if(position < videoSize){
                    PhotoInfo photoInfo = linePhotos.get(position);
                    if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
                        holder.playImg.setVisibility(View.VISIBLE);
                    }else{
                        holder.playImg.setVisibility(View.GONE);
                    }
                    bUtils.display(holder.pictureImg,photoInfo.getThumUrl());
                }else{
                    // This part matches the no-add-tile branch above, with the index shifted by
                    // the online count in the same way.
                    try {
                        ImageItem photoInfo = localPhotos.get(position - videoSize);
                        String path;
                        if(photoInfo.isVideo()){
                            path = photoInfo.getVideoThumbPath();
                            holder.playImg.setVisibility(View.VISIBLE);
                        }else{
                            path = photoInfo.getZipPath();
                            holder.playImg.setVisibility(View.GONE);
                        }
                        // Only IOException is caught here, so other exceptions thrown while
                        // decoding are not handled in this branch.
                        Bitmap bitmap = Bimp.revitionImageSize(path);
                        holder.pictureImg.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        holder.pictureImg.setImageDrawable(null);
                    }
                }
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every tile uses the same layout, and viewType is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview,null);
        return new ViewHolder(view);
    }

    /**
     * Receives the adapter position of the tapped tile.
     */
    public interface RvOnItemClickListener{
        void onItemClick(int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView pictureImg;
        public ImageView playImg;
        public ViewHolder(View itemView) {
            super(itemView);
            pictureImg = (ImageView) itemView.findViewById(R.id.imageview_picture);
            playImg = (ImageView) itemView.findViewById(R.id.imageview_play_video);
            // The position is read when the tile is clicked, not when it is bound, so it follows
            // the holder's current place in the list.
            pictureImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });
        }
    }
}

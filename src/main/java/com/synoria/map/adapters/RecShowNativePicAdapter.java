/*
 * Shows a RecyclerView of pictures: online photos first, then pictures stored in a zip and
 * identified by id. When an online relative path has been set, each zip picture may be replaced by
 * its online version. The item count is the sum of both sources, and a position maps into the
 * native array by subtracting the online count. setZipFullPath and setOnLinePath supply the paths
 * that native items load from. Taps on either image go to the listener set with
 * setOnItemClickListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class RecShowNativePicAdapter extends RecyclerView.Adapter<RecShowNativePicAdapter.ViewHolder> {

    private Context mContext;
    private long[] nativePicIds;
    private List<PhotoInfo> onLineBeans;
    private int packageId;
    private BitmapUtils bUtils;
    private String onlineRelativePaths;
    private String zipFullPath;
    private RvOnItemClickListener itemClickListener;

    public RecShowNativePicAdapter(Context context, long[] picIds, List<PhotoInfo> onLinePaths) {
        this.mContext = context;
        this.nativePicIds = picIds;
        this.onLineBeans = onLinePaths;
        // bUtils is still null when passed here. The loader returned, configured with the app
        // photo path, is the one the adapter keeps.
        bUtils = Utils.configBitmapUtil(mContext, bUtils, true, Tools.getPhotoPath(context));
    }

    public void setOnLinePath(String onLineRelativePath) {
        this.onlineRelativePaths = onLineRelativePath;
    }

    public void setZipFullPath(String zipFullPath) {
        this.zipFullPath = zipFullPath;
    }

    /**
     * This constructor leaves onLineBeans null, so the count and binding cover native pictures
     * only.
     */
    public RecShowNativePicAdapter(Context context, long[] picIds, int packageId) {
        this.mContext = context;
        this.nativePicIds = picIds;
        this.packageId = packageId;
        bUtils = Utils.configBitmapUtil(mContext, bUtils, true, Tools.getPhotoPath(context));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_recyclerview,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int onLineCount = onLineBeans == null ? 0 : onLineBeans.size();
        // Views are reset first because holders are reused. A holder that last showed an online
        // overlay would otherwise keep pictureImg hidden.
        holder.pictureImg.setVisibility(View.VISIBLE);
        holder.onLineImg.setVisibility(View.GONE);

        // Example: with 3 online beans and 5 native ids, positions 0–2 bind online thumbnails and
        // positions 3–7 bind native ids 0–4.
        if (position < (onLineBeans == null ? 0 : onLineBeans.size())) {
            bUtils.display(holder.pictureImg, onLineBeans.get(position).getThumUrl());
            // The play icon appears only on online entries that have a video URL.
            if (!TextUtils.isEmpty(onLineBeans.get(position).getVideoUrl())) {
                holder.playImg.setVisibility(View.VISIBLE);
            } else {
                holder.playImg.setVisibility(View.GONE);
            }
        } else if (position - onLineCount < (nativePicIds == null ? 0 : nativePicIds.length)) {
            holder.playImg.setVisibility(View.GONE);
            // The index skips the online entries. Screen density is cast to int before the zip
            // lookup, so 2.625 becomes 2.
            long picId = nativePicIds[position - onLineCount];
            Bitmap bp = Tools.getZipPicByZipPath(picId, zipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
            holder.pictureImg.setImageBitmap(bp);
            // With an online base path set, the online version of the same id is requested.
            // pictureImg stays visible until that image loads, then onLineImg replaces it. If the
            // load fails, the zip picture stays in place.
            if (!TextUtils.isEmpty(onlineRelativePaths)) {
                long refId = nativePicIds[position - onLineCount];
                String onLinePath = Tools.getOnlinePicUrl(onlineRelativePaths, refId + "", true);
                bUtils.display(holder.onLineImg, onLinePath, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        holder.onLineImg.setImageBitmap(bitmap);
                        holder.pictureImg.setVisibility(View.GONE);
                        holder.onLineImg.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        holder.onLineImg.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        int size = nativePicIds == null ? 0 : nativePicIds.length;
        size = size + (onLineBeans == null ? 0 : onLineBeans.size());
        return size;
    }

    /**
     * Receives the adapter position of the tapped image, counting online entries before native
     * ones.
     */
    public interface RvOnItemClickListener {
        public void onItemClick(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView pictureImg;
        public ImageView playImg;
        public ImageView onLineImg;

        public ViewHolder(View view) {
            super(view);
            pictureImg = (ImageView) view.findViewById(R.id.imageview_picture);
            playImg = (ImageView) view.findViewById(R.id.imageview_play_video);
            onLineImg = (ImageView) view.findViewById(R.id.imageview_online_picture);

            // Both image views report getPosition(), the holder's current adapter position, rather
            // than the position at bind time.
            onLineImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getPosition());
                    }
                }
            });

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
     * The field is read on each click, so rows that already exist pick up a listener set later.
     */
    public void setOnItemClickListener(RvOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

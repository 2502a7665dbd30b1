/*
 * Shows a reply's photos as thumbnails, with a play overlay on those that carry a video URL.
 * Tapping a thumbnail opens ImgPreviewActivity at that index over the full PhotoInfo list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class RespondToCommentsPicturesAdapter extends RecyclerView.Adapter<RespondToCommentsPicturesAdapter.ViewHolder> {
    List<NewCommentBean.ReplyCommentBean.Photos> mPhotos;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private List<PhotoInfo> photoInfos;

    public RespondToCommentsPicturesAdapter(Context context, List<NewCommentBean.ReplyCommentBean.Photos> photos, List<PhotoInfo> photoInfos) {
        this.mContext = context;
        this.mPhotos = photos;
        this.photoInfos = photoInfos;
        // Bitmaps are cached under the app photo path.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_respond_to_comments_pictures, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RespondToCommentsPicturesAdapter.ViewHolder holder, final int position) {
        bitmapUtils.display(holder.img, mPhotos.get(position).getThumUrl());
        // Only a null video URL hides the overlay; any non-null value, even empty, shows it.
        if (mPhotos.get(position).getVideoUrl() == null) {
            holder.playVideo.setVisibility(View.GONE);
        } else {
            holder.playVideo.setVisibility(View.VISIBLE);
        }
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                // The position is captured at bind time and indexes photoInfos, which must stay in
                // the same order as mPhotos.
                intent.putExtra("clickPos", position);
                // The cast requires the passed list implementation to be Serializable; the
                // ArrayList built by ReplyCommentAdapter is.
                intent.putExtra("linePictures", (Serializable) photoInfos);
                intent.putExtra("title", mContext.getString(com.login.R.string.sExperienceDetail));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows mPhotos, not photoInfos.
        return mPhotos == null ? 0 : mPhotos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView img;
        private final ImageView playVideo;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            playVideo = (ImageView) itemView.findViewById(R.id.imageview_play_video);
        }
    }
}

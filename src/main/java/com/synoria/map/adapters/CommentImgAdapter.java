/*
 * Binds a list of PhotoInfo items to thumbnail cells in a RecyclerView and shows a play icon on
 * items that have a video URL. Tapping a thumbnail opens ImgPreviewActivity with the tapped
 * position, the whole photo list and a fixed title string.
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
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CommentImgAdapter extends RecyclerView.Adapter<CommentImgAdapter.ViewHolder> {
    private List<PhotoInfo> photos;
    private Context context;
    private BitmapUtils bitmapUtils;
    public CommentImgAdapter(Context context,List<PhotoInfo> photos){
        this.context=context;
        this.photos=photos;
        // The field is still null when it is passed in; the returned BitmapUtils is what
        // onBindViewHolder uses to load thumbnails.
        bitmapUtils = Utils.configBitmapUtil(context,bitmapUtils,true, Tools.getPhotoPath(context));
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with a null parent, so the root layout params in the item XML are not applied.
        View view= LayoutInflater.from(context).inflate(R.layout.item_comment_img,null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        bitmapUtils.display(viewHolder.img,photos.get(position).getThumUrl());
        // Visibility is set in both branches because holders are recycled; only a null video URL
        // hides the play icon.
        if (photos.get(position).getVideoUrl() == null) {
            viewHolder.playVideo.setVisibility(View.GONE);
        } else {
            viewHolder.playVideo.setVisibility(View.VISIBLE);
        }
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,ImgPreviewActivity.class);
                intent.putExtra("clickPos",position);
                // The list is cast to Serializable, so the List given to the constructor must be a
                // Serializable type such as ArrayList, or this throws ClassCastException.
                intent.putExtra("linePictures",(Serializable) photos);
                intent.putExtra("title",context.getString(com.login.R.string.sExperienceDetail));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return photos==null?0:photos.size();
    }

     class ViewHolder extends RecyclerView.ViewHolder{
        private final ImageView img;
        private final ImageView playVideo;
         public ViewHolder(View view){
             super(view);
             img= (ImageView) view.findViewById(R.id.img);
             playVideo= (ImageView) view.findViewById(R.id.imageview_play_video);
        }
    }
}

/*
 * Lays out a grid of attached photos and videos: remote PhotoInfo entries first, then local
 * ImageItem picks. A camera tile for adding more follows them while the local count is below
 * maxCount. getCount and getView share this ordering: a position below the remote count maps to
 * linePhotos, and the rest map to localPhotos at position minus that count. Images load through an
 * xUtils BitmapUtils configured with the app's photo path, and a play icon marks video entries.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItem> localPhotos;
	private List<PhotoInfo> linePhotos;
	private BitmapUtils bUtils;
	/**
	 * Stays 0 until setMaxCount is called; when the local count equals it, the camera tile is
	 * dropped.
	 */
	private  int maxCount; 
	public PhotoGridViewAdapter(Context context, List<ImageItem> localPhotos, List<PhotoInfo> linePhotos){
		this.mContext = context;
		this.localPhotos = localPhotos;
		this.linePhotos = linePhotos;
		bUtils = Utils.configBitmapUtil(context, bUtils,
				true, Tools.getPhotoPath(context));
	}
	@Override
	public int getCount() {
		int size1 = (localPhotos==null?0:localPhotos.size());
		int size2 = (linePhotos==null ? 0:linePhotos.size());
		// E.g. 2 remote and 3 local with maxCount 9 give 6 cells, the last being the camera tile;
		// 1 remote and 9 local with maxCount 9 give 10 cells and no camera tile.
		if(size1==maxCount){
			return (size1+size2);
		}
		return (size1+size2+1);
	}

	
	public void setMaxCount(int maxImage) {
		this.maxCount = maxImage;
	}
	public class ViewHolder{
		public ImageView cameraImg;
		public ImageView pictureImg;
		public ImageView playImg;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View imgView;
		if(convertView == null){
			holder = new ViewHolder();
			imgView = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, parent, false);
			holder.cameraImg = (ImageView)imgView.findViewById(R.id.imageview_camera);
			holder.pictureImg = (ImageView)imgView.findViewById(R.id.imageview_picture);
			holder.playImg = (ImageView)imgView.findViewById(R.id.imageview_play);
			imgView.setTag(holder);
		}else{
			imgView = convertView;
			holder = (ViewHolder)imgView.getTag();
		}
		 
		int linePhotoSize = (linePhotos==null?0:linePhotos.size());
		int localPhotoSize = (localPhotos==null?0:localPhotos.size());
		// Local list full: every cell is a photo and the camera tile is hidden.
		if(localPhotoSize==maxCount){
			holder.pictureImg.setVisibility(View.VISIBLE);
			holder.cameraImg.setVisibility(View.GONE);
			if(position < linePhotoSize){
				PhotoInfo mPhotoInfo = linePhotos.get(position);
				String path_videoUrl = mPhotoInfo.getVideoUrl();
				if(!TextUtils.isEmpty(path_videoUrl)){
					holder.playImg.setVisibility(View.VISIBLE);
				}else{
					holder.playImg.setVisibility(View.GONE);
				}
				// This branch uses only the thumbnail URL, without the photo-path fallback used
				// below the limit.
				bUtils.display(holder.pictureImg, mPhotoInfo.getThumUrl());
			}else{
				// Local items are indexed after the remote ones, e.g. position 3 with 2 remote
				// items reads local index 1. If that lookup throws, the exception is printed and
				// the picture is not updated.
				try {
					ImageItem imageItem = localPhotos.get(position - linePhotoSize);
					String imgPath = "";
					if(imageItem.isVideo()){
						imgPath = imageItem.getVideoThumbPath();
						holder.playImg.setVisibility(View.VISIBLE);
					}else{
						imgPath =imageItem.getZipPath();
						holder.playImg.setVisibility(View.GONE);
					}
					bUtils.display(holder.pictureImg, imgPath);
				} catch (Exception e) {
					e.printStackTrace();;
				}
			}
		}else if(position == getCount()-1){
			// The cast needs an Activity context; the typed array is recycled right after its
			// drawable is read.
			TypedArray viewTyped = ThemeChangeLogic.getViewTyped((Activity)mContext);
			holder.pictureImg.setVisibility(View.GONE);
			holder.cameraImg.setVisibility(View.VISIBLE);
			holder.cameraImg.setImageDrawable(viewTyped.getDrawable(99));
			holder.playImg.setVisibility(View.GONE);
			viewTyped.recycle();
		}else{
			holder.pictureImg.setVisibility(View.VISIBLE);
			holder.cameraImg.setVisibility(View.GONE);
			if(position < linePhotoSize){
				PhotoInfo mPhotoInfo = linePhotos.get(position);
				String path_videoUrl = mPhotoInfo.getVideoUrl();
				if(!TextUtils.isEmpty(path_videoUrl)){
					holder.playImg.setVisibility(View.VISIBLE);
				}else{
					holder.playImg.setVisibility(View.GONE);
				}
				String thumbUrl = mPhotoInfo.getThumUrl();
				// Falls back to the photo path when no thumbnail URL is set.
				if(TextUtils.isEmpty(thumbUrl)){
					bUtils.display(holder.pictureImg, mPhotoInfo.getPhotoPath());
				}else{
					bUtils.display(holder.pictureImg, mPhotoInfo.getThumUrl());
				}
			}else{
				try {
					ImageItem imageItem = localPhotos.get(position - linePhotoSize);
					String imgPath = "";
					if(imageItem.isVideo()){
						imgPath = imageItem.getVideoThumbPath();
						holder.playImg.setVisibility(View.VISIBLE);
					}else{
						imgPath =imageItem.getZipPath();
						holder.playImg.setVisibility(View.GONE);
					}
					bUtils.display(holder.pictureImg, imgPath);
				} catch (Exception e) {
					e.printStackTrace();;
				}
			}
		}
		

		return imgView;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the grid works from positions alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}

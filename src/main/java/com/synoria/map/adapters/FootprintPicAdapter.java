/*
 * Supplies the cells of a footprint's picture grid, showing at most maxCount of the given
 * PhotoInfo items and marking items that have a video URL with a play icon. Thumbnails load
 * through a BitmapUtils set up by Utils.configBitmapUtil with the snapshot cache path.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class FootprintPicAdapter extends BaseAdapter{
	private Context mContext;
	private List<PhotoInfo> picts;
	private BitmapUtils bitmapUtils;
	private LayoutInflater mInflater;
	
	private int maxCount;//最多显示几张图片
	
	public FootprintPicAdapter(Context context,List<PhotoInfo> picts,int maxCount){
		mContext=context;
		this.picts=picts;
		// The bitmapUtils field is still null when it is passed in; the instance kept is the one
		// Utils.configBitmapUtil returns.
		bitmapUtils=Utils.configBitmapUtil(mContext, bitmapUtils,true,Tools.getSnapShotPath(context.getExternalFilesDir(null).getAbsolutePath()));
		mInflater=LayoutInflater.from(context);
		this.maxCount=maxCount;
	}
	@Override
	public int getCount() {
		// A null list gives 0 cells. Seven pictures with a maxCount of 5 give 5, and three
		// pictures give 3.
		return picts==null?0:picts.size()>maxCount?maxCount:picts.size();
	}

	@Override
	public Object getItem(int position) {
		return picts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh cell and ignores convertView, so nothing from an earlier cell
		// carries over.
		View view=mInflater.inflate(R.layout.item_footprint_image, null);
		ImageView mImageView=(ImageView) view.findViewById(R.id.imageView);
		ImageView playImg=(ImageView) view.findViewById(R.id.imageview_play_video);
		// Visibility is set both ways, so the play icon appears only for entries with a video URL.
		if(!TextUtils.isEmpty(picts.get(position).getVideoUrl())){
			playImg.setVisibility(View.VISIBLE);
		}else{
			playImg.setVisibility(View.GONE);
		}
		bitmapUtils.display(mImageView, picts.get(position).getThumUrl());
		return view;
	}

}

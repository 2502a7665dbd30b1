/*
 * Pages a list of bitmaps, one ImageView per page. instantiateItem adds the view to the container
 * and destroyItem removes it, and the view itself serves as the page key. In clickable mode each
 * page shows its bitmap as the image, and a tap opens the photo grid screen for the POI with the
 * title set through setTitle. Otherwise the bitmap is drawn as a stretched background and taps do
 * nothing.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.worldlist.R;

import java.util.List;

public class ImgViewpagerAdapter extends PagerAdapter {
	private List<Bitmap> bitmapList;
	private POIDetailInfoBean poiDetailBean;
	private Context mContext;
	private String title;
	private boolean isClick;
	public ImgViewpagerAdapter(Context mContext,List<Bitmap> bitmapList,POIDetailInfoBean poiDetailBean,boolean isClick)
	{
		super();
		this.bitmapList=bitmapList;
		this.poiDetailBean=poiDetailBean;
		this.mContext=mContext;
		this.isClick=isClick;
	}
	public void setTitle(String title){
		this.title=title;
	}
	@Override
	public int getCount() {
		// A null list means no pages.
		return bitmapList==null?0:bitmapList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pViewPager = ((ViewPager) container);
		pViewPager.removeView((View) object);
	}
	
	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imagView=(ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_imageview, null);
		if(isClick){
			imagView.setImageBitmap(bitmapList.get(position));
			imagView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent flIntent=new Intent(mContext,ShowImageGridViewActivity.class);
					flIntent.putExtra("poiDetail", poiDetailBean);
					// The title is read at tap time, so setTitle may be called after pages exist;
					// if it is never set, null is passed.
					flIntent.putExtra("title", title);
					mContext.startActivity(flIntent);
					
				}
			});
		}else{
			imagView.setImageBitmap(null);
			imagView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmapList.get(position)));
		}
		container.addView(imagView);
		return imagView;
	}

}

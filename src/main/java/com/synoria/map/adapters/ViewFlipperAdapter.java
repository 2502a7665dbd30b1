/*
 * Shows a list of photos as image pages, or a single placeholder image when no-picture mode is on.
 * setData and setNoPic replace the state that getCount and getView read, then trigger a redraw.
 * getView loads each page's bitmap from the photo id and the package id, then reports the bound
 * position to an optional listener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class ViewFlipperAdapter extends BaseAdapter{
	
	/**
	 * Callback for the position of each page that getView binds.
	 */
	public interface OnSelectedListener{
		public void onItemSelected(int position);
	}
	
	private Context mContext;
	/**
	 * Photo ids in page order; null is allowed and gives zero pages unless no-picture mode is on.
	 */
	private int[] m_localPhotoIds;
	private boolean noPic;
	/**
	 * Drawable shown as the only page while noPic is true.
	 */
	private int resId;
	private OnSelectedListener selectListener;
	/**
	 * Package id passed with every photo id when a bitmap is loaded.
	 */
	private int pakgId;
	public ViewFlipperAdapter(Context context, int[] localPhotoIds,int pakgId)
	{
		mContext = context;
		m_localPhotoIds = localPhotoIds;
		this.pakgId=pakgId;
	}
	public void setData(int[] localPhotoIds,int pakgId){
		m_localPhotoIds = localPhotoIds;
		this.pakgId = pakgId;
		notifyDataSetChanged();
	}
	
	public void setNoPic(boolean noPic,int resId){
		this.noPic = noPic;
		this.resId = resId;
		notifyDataSetChanged();
	}
	
	public boolean isNoPic() {
		return noPic;
	}

	@Override
	public int getCount() {
		// No-picture mode always gives exactly one page, whatever the id array holds.
		return noPic ? 1 : (m_localPhotoIds == null ? 0 : m_localPhotoIds.length);
	}

	@Override
	public Object getItem(int position) {
		return m_localPhotoIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// A recycled view without a holder tag is treated like a missing one and inflated again.
		if(convertView == null || convertView.getTag() == null){	
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_imageview, null);	
			holder.imgView = (ImageView)convertView;
			convertView.setTag(holder);
		}else{
			holder = (HolderView)convertView.getTag();
		}
		if(noPic){
			holder.imgView.setImageResource(resId);
		}else{
			Bitmap pageBitmap;
			// Screen density is cut to an int, so 1.5 becomes 1 and 2.75 becomes 2.
			pageBitmap = Tools.getZipPicByPackageId(m_localPhotoIds[position],pakgId,(int)mContext.getResources().getDisplayMetrics().density);
			holder.imgView.setImageBitmap(pageBitmap);
		}
		// This fires whenever a page is bound, including pages built ahead of time, not only when
		// the user selects one.
		if(selectListener != null)
			selectListener.onItemSelected(position);
		return convertView;
	}
	class HolderView{
		ImageView imgView;
	}
	public void setOnSelectListener(OnSelectedListener listener){
		selectListener = listener;
	}
}

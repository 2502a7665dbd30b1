/*
 * Feeds a grid of picked images and videos that ends with a camera cell while more may be added.
 * setData copies the given items into the adapter's own list and refreshes. getCount adds the
 * camera cell only while the list is below Bimp.CAN_ADD_MAX_COUNT, and getView uses the same test
 * to draw it from the activity's theme attributes. Every other cell shows its ImageItem through
 * the shared ImageLoader, with a play overlay for videos.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.ImageLoader;
import com.synoria.worldlist.R;

import java.util.LinkedList;
import java.util.List;

public class AddExperienceGridAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter. getData hands out this same list, so callers that change it through
	 * getData must call notifyDataSetChanged themselves.
	 */
	private List<ImageItem> mList = new LinkedList<ImageItem>();
	private LayoutInflater inflater;
	private Context mContext;
	private int gridViewId;
	private boolean shape;
	public AddExperienceGridAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(this.mContext);
	}

	public void setGridViewId(int gridViewId) {
		this.gridViewId = gridViewId;
	}

	public int getGridViewid() {
		return gridViewId;
	}

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public List<ImageItem> getData() {
		return mList;
	}

	/**
	 * The list is cleared before copying, so passing getData() itself would empty it before addAll
	 * reads it.
	 */
	public void setData(List<ImageItem> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		// one extra cell for the add button until the limit is reached
		if (mList.size() == Bimp.CAN_ADD_MAX_COUNT) {
			return Bimp.CAN_ADD_MAX_COUNT;
		}
		return (mList.size() + 1);
	}

	/**
	 * Returns null for every position, so items are reached through getData() instead.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida,
					parent, false);

			holder = new ViewHolder();
			holder.cameraImg = (ImageView) convertView.findViewById(R.id.imageview_camera);
			holder.pictureImg = (ImageView) convertView
					.findViewById(R.id.imageview_picture);
			holder.playImg = (ImageView) convertView
					.findViewById(R.id.imageview_play);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Below the limit the last cell is the camera cell. For example, with two images getCount
		// is 3 and position 2 takes this branch. It returns early, so mList.get is never called
		// with position equal to the list size.
		if (mList.size() != Bimp.CAN_ADD_MAX_COUNT) {
			if (position == getCount() -1) {
				// The cast requires the adapter's context to be an Activity.
				TypedArray themeTyped = ThemeChangeLogic
						.getViewTyped((Activity) mContext);
				holder.cameraImg.setVisibility(View.VISIBLE);
				holder.pictureImg.setVisibility(View.GONE);
				holder.playImg.setVisibility(View.GONE);
				holder.cameraImg.setImageDrawable(themeTyped
						.getDrawable(99));
				// The TypedArray is recycled once the drawable at index 99 has been read.
				themeTyped.recycle();
				return convertView;
			}
		} 
		// A recycled camera cell may still have its camera image showing, so visibility is reset
		// for all three images.
		holder.cameraImg.setVisibility(View.GONE);
		holder.pictureImg.setVisibility(View.VISIBLE);
		ImageItem imageItem = mList.get(position);
		if (imageItem.isVideo()) {
			holder.playImg.setVisibility(View.VISIBLE);
		} else {
			holder.playImg.setVisibility(View.GONE);
		}
		// The picture goes to the shared ImageLoader obtained with 3 and Type.LIFO. The play
		// overlay set above is the only difference between video and still items.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imageItem, holder.pictureImg);

		return convertView;
	}

	public class ViewHolder {
		public ImageView pictureImg;
		public ImageView cameraImg;
		public ImageView playImg;
	}
}

package com.synoria.map.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synoria.map.bean.ImageBucket;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;

import java.io.File;
import java.util.List;

/**
 * The album's folders (LocalImageListActivity.contentList, in that order): each row shows the
 * folder's first picture, its name and how many pictures it holds.
 */
public class FolderAdapter extends BaseAdapter {

	private Context mContext;

	public FolderAdapter(Context context) {
		this.mContext = context;
	}

	private List<ImageBucket> buckets() {
		return LocalImageListActivity.contentList;
	}

	@Override
	public int getCount() {
		return buckets() == null ? 0 : buckets().size();
	}

	@Override
	public Object getItem(int position) {
		return buckets().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int size = dp(72);
			int padding = dp(8);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.coverView = new ImageView(mContext);
			holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.coverView, new LinearLayout.LayoutParams(size, size));
			holder.nameView = new TextView(mContext);
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.nameView.setPadding(padding * 2, 0, 0, 0);
			row.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = buckets().get(position);
		int count = bucket.imageList == null ? 0 : bucket.imageList.size();
		holder.nameView.setText(bucket.bucketName + " (" + count + ")");
		String coverPath = null;
		if (count > 0) {
			ImageItem first = bucket.imageList.get(0);
			coverPath = !TextUtils.isEmpty(first.getImageThumbPath()) ? first.getImageThumbPath() : first.getSourcePath();
		}
		if (!TextUtils.isEmpty(coverPath)) {
			Glide.with(mContext).load(new File(coverPath)).into(holder.coverView);
		} else {
			holder.coverView.setImageDrawable(null);
		}
		return convertView;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		ImageView coverView;
		TextView nameView;
	}
}

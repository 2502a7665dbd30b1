package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.synoria.map.bean.ImageItem;
import com.synoria.worldlist.R;

import java.io.File;
import java.util.List;

/**
 * Grid of the album's pictures and videos to pick from. Each cell shows the thumbnail and a
 * select button (gallery_selected / gallery_unselected); a video shows its length. Mode 1 puts a
 * "take photo" cell first, modes 2 and 3 a "take photo" and a "take video" cell, mode 0 none.
 * The listener gets the position in the data list, not in the grid.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	/**
	 * Told about taps on a cell (isSelectClick: on its select button, else on the picture) and on
	 * the camera cells. checked is the select state after the tap.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean checked, Button button, boolean isSelectClick);

		void takePhoto();

		void takeVideo();

		/**
		 * A share-position cell was tapped; the grid has none, so this is optional.
		 */
		default void sharePosition() {
		}
	}

	private Context mContext;
	private List<ImageItem> dataList;
	private List<ImageItem> selectedList;
	private int cameraCells;
	private OnItemClickListener mListener;

	public AlbumGridViewAdapter(Context context, List<ImageItem> dataList, List<ImageItem> selectedList, int mode) {
		this.mContext = context;
		this.dataList = dataList;
		this.selectedList = selectedList;
		if (mode == 1) {
			cameraCells = 1;
		} else if (mode == 2 || mode == 3) {
			cameraCells = 2;
		} else {
			cameraCells = 0;
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return cameraCells + (dataList == null ? 0 : dataList.size());
	}

	@Override
	public Object getItem(int position) {
		return position < cameraCells ? null : dataList.get(position - cameraCells);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < cameraCells ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int size = cellSize(parent);
		if (position < cameraCells) {
			ImageView cameraView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
			cameraView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			cameraView.setScaleType(ImageView.ScaleType.CENTER);
			cameraView.setBackgroundColor(Color.LTGRAY);
			final boolean video = position == 1;
			cameraView.setImageResource(video ? R.drawable.icon_chat_btn_videocall : R.drawable.icon_chat_btn_camera);
			cameraView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener == null) {
						return;
					}
					if (video) {
						mListener.takeVideo();
					} else {
						mListener.takePhoto();
					}
				}
			});
			return cameraView;
		}

		ViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			FrameLayout cell = new FrameLayout(mContext);
			holder.imageView = new ImageView(mContext);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.durationView = new TextView(mContext);
			holder.durationView.setTextColor(Color.WHITE);
			holder.durationView.setShadowLayer(2, 1, 1, Color.BLACK);
			cell.addView(holder.durationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
			// the toggle only keeps the select state; the button shows it
			holder.toggleButton = new ToggleButton(mContext);
			holder.toggleButton.setVisibility(View.GONE);
			cell.addView(holder.toggleButton);
			holder.selectButton = new Button(mContext);
			int buttonSize = size / 3;
			cell.addView(holder.selectButton, new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.RIGHT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		final int dataPosition = position - cameraCells;
		ImageItem item = dataList.get(dataPosition);
		String path = !TextUtils.isEmpty(item.getImageThumbPath()) ? item.getImageThumbPath() : item.getSourcePath();
		if (!TextUtils.isEmpty(path)) {
			Glide.with(mContext).load(new File(path)).into(holder.imageView);
		} else {
			holder.imageView.setImageDrawable(null);
		}
		if (item.isVideo()) {
			long seconds = item.getVideoDuration() / 1000;
			holder.durationView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
			holder.durationView.setVisibility(View.VISIBLE);
		} else {
			holder.durationView.setVisibility(View.GONE);
		}
		boolean selected = selectedList != null && selectedList.contains(item);
		holder.toggleButton.setChecked(selected);
		holder.selectButton.setBackgroundResource(selected ? R.drawable.gallery_selected : R.drawable.gallery_unselected);

		final ToggleButton toggleButton = holder.toggleButton;
		final Button selectButton = holder.selectButton;
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleButton.setChecked(!toggleButton.isChecked());
				if (mListener != null) {
					mListener.onItemClick(toggleButton, dataPosition, toggleButton.isChecked(), selectButton, true);
				}
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(toggleButton, dataPosition, toggleButton.isChecked(), selectButton, false);
				}
			}
		});
		return convertView;
	}

	private int cellSize(ViewGroup parent) {
		int columns = parent instanceof GridView ? ((GridView) parent).getNumColumns() : 0;
		if (columns <= 0) {
			columns = 4;
		}
		int width = parent.getWidth() > 0 ? parent.getWidth() : mContext.getResources().getDisplayMetrics().widthPixels;
		return width / columns;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView durationView;
		ToggleButton toggleButton;
		Button selectButton;
	}
}

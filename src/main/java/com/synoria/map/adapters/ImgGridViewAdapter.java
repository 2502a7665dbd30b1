package com.synoria.map.adapters;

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
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.ImageLoader;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.R;

import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Grid of the pictures and videos picked for a post (Bimp.tempSelectBitmap), with a trailing add
 * cell while fewer than Bimp.CAN_ADD_MAX_COUNT are picked. The screen's item listener treats the
 * last cell as "add" below the limit.
 */
public class ImgGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The kind of form the grid belongs to (1: a trip sharing form, whose new pictures are uploaded
	 * as they are picked); the grid looks the same for all of them.
	 */
	private int type;
	/** The picked pictures already handed to the upload. */
	private final Set<ImageItem> uploading = new HashSet<ImageItem>();

	public ImgGridViewAdapter(Context context) {
		this(context, 0);
	}

	public ImgGridViewAdapter(Context context, int type) {
		this.mContext = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A trip sharing form refreshes its grid when the picker returns: each new picture goes to S3
	 * then, and comes back to the form (EventBus) as the PhotoReturnBean its request sends.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (type == 1) {
			for (ImageItem item : Bimp.tempSelectBitmap) {
				if (!item.ismReedit() && uploading.add(item)) {
					upload(item);
				}
			}
		}
		super.notifyDataSetChanged();
	}

	private static void upload(final ImageItem item) {
		SendPhotoUtils.UploadFileCallBack callBack = new SendPhotoUtils.UploadFileCallBack() {
			@Override
			public void callback(PhotoInfo info) {
				// a failed upload never reaches the form, which then doesn't publish
				if (info.isbLocal()) {
					return;
				}
				final PhotoReturnBean bean = new PhotoReturnBean(String.valueOf(System.nanoTime()), info.getUrl(),
						info.getThumUrl(), info.getVideoUrl(), item.getZipPath(), item.isVideo());
				SynoriaApplication.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// the form's handler sets currState to 0: a map picker opened meanwhile keeps its state
						int state = SynoriaApplication.currState;
						EventBus.getDefault().post(bean);
						SynoriaApplication.currState = state;
					}
				});
			}
		};
		if (item.isVideo()) {
			SendPhotoUtils.uploadVideo(item.getZipPath(), item.getVideoThumbPath(), "mp4", "jpg", "tripsharing", callBack);
		} else {
			SendPhotoUtils.uploadPhoto(item.getZipPath(), "jpg", "tripsharing", callBack);
		}
	}

	@Override
	public int getCount() {
		// one extra cell for the add button until the limit is reached
		if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT) {
			return Bimp.tempSelectBitmap.size();
		}
		return Bimp.tempSelectBitmap.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			holder = new ViewHolder();
			holder.cameraImg = (ImageView) convertView.findViewById(R.id.imageview_camera);
			holder.pictureImg = (ImageView) convertView.findViewById(R.id.imageview_picture);
			holder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position >= Bimp.tempSelectBitmap.size()) {
			// the add cell, drawn with the theme's camera picture
			holder.cameraImg.setVisibility(View.VISIBLE);
			holder.pictureImg.setVisibility(View.GONE);
			holder.playImg.setVisibility(View.GONE);
			if (mContext instanceof Activity) {
				TypedArray themeTyped = ThemeChangeLogic.getViewTyped((Activity) mContext);
				holder.cameraImg.setImageDrawable(themeTyped.getDrawable(99));
				themeTyped.recycle();
			} else {
				holder.cameraImg.setImageResource(R.drawable.icon_chat_add_photo);
			}
			return convertView;
		}
		holder.cameraImg.setVisibility(View.GONE);
		holder.pictureImg.setVisibility(View.VISIBLE);
		ImageItem imageItem = Bimp.tempSelectBitmap.get(position);
		holder.playImg.setVisibility(imageItem.isVideo() ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imageItem, holder.pictureImg);
		return convertView;
	}

	private static class ViewHolder {
		ImageView pictureImg;
		ImageView cameraImg;
		ImageView playImg;
	}
}

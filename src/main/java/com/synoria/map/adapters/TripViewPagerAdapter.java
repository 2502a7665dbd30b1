/*
 * Pages trip photos in a ViewPager, where each page inflates one of three layouts chosen by the
 * noPic and bZoom flags. It fills the page image in one of two ways: from a local zip archive on a
 * background AsyncTask, or, for positions past the local list, from a PhotoInfo URL through
 * BitmapUtils. Attached pages are kept in imageCache by position so recycleView can free their
 * bitmaps, and destroyItem frees one page's bitmap as it leaves. instantiateItem reads the flags
 * and listeners when it builds a page, so set them first. getItemPosition returning POSITION_NONE
 * makes notifyDataSetChanged rebuild every page.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DoubleClickView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class TripViewPagerAdapter extends PagerAdapter{
	/**
	 * Remote photos come after the local ones: a position p at or past the local count maps to
	 * index p minus that count, so with 3 local beans, position 4 reads entry 1. The whole list is
	 * also handed to click listeners.
	 */
	private List<PhotoInfo> linePictures = new LinkedList<>();
	private  BitmapUtils bUtils;
	private Context mContext;
    private boolean noPic = false;
    private boolean bZoom = false;
    private int resId;
    private OnImageClickListener onImageClickListener;
    private PhotoViewAttacher.ImageTouchListener imageTouchListener;

	/**
	 * resId is stored only when noPic is true; a value of -1 makes the placeholder page show the
	 * day or night loading drawable instead of a resource.
	 */
	public void setNoPic(boolean noPic, int resId){
		this.noPic = noPic;
		if(noPic)
			this.resId  = resId;
	}

    public void setCanZoom(boolean bZoom){
        this.bZoom = bZoom;
    }

    /**
     * Attached pages keyed by pager position; entries are added in instantiateItem and removed one
     * by one in destroyItem.
     */
    private Map<Integer, View> imageCache = new HashMap<Integer, View>();

    private List<TripPhotoBean> tripPhotoBeans = new LinkedList<>();//本地图片ID集合, 拥有ID，能获取路径获取图片

	public TripViewPagerAdapter(Context mContext, List<TripPhotoBean> tripPhotoBeans) {	
		this.mContext = mContext;				
		this.tripPhotoBeans = tripPhotoBeans;
	}
	/**
	 * In placeholder mode the pager shows exactly one page whatever the bean list holds; otherwise
	 * it shows one page per local bean, and none when the list is null.
	 */
	@Override
	public int getCount() {
		if(noPic)
			return 1;
		return tripPhotoBeans == null ? 0 : tripPhotoBeans.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	/**
	 * The noPic layout's root is itself an ImageView and is skipped; for other layouts the inner
	 * image is detached before its bitmap is recycled, so the view never draws a recycled bitmap.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View itemView = (View) object;
		if(!(itemView instanceof ImageView)) {
			ImageView image = (ImageView) itemView
					.findViewById(R.id.fragment_show_image);
			Drawable drawable = image.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					image.setImageBitmap(null);
					bitmap.recycle();
				}
			}
		}

		imageCache.remove(position);
		((ViewPager) container).removeView((View)object);
	}

	/**
	 * Builds a page in three steps: inflate the layout for the current mode, load its picture,
	 * then wire the play button. The same view is added to the container and returned as the key
	 * that isViewFromObject compares.
	 */
	@SuppressLint("NewApi") @Override
	public Object instantiateItem(ViewGroup container,final int position){
		View itemView = null;
		ImageView videoImage = null;
		ImageView imageMap ;
		if(noPic){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_default_imageview, null);
			imageMap =(ImageView)itemView;
		}
		else if(bZoom){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_show_image, null);			
			// 图片
			imageMap = (ImageView) itemView.findViewById(R.id.fragment_show_image);
			// 设置触摸缩放
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageMap);
			videoImage = (ImageView) itemView.findViewById(R.id.imageview_play);
			if(imageTouchListener != null){
				mAttacher.setOnImageTouchListener(imageTouchListener);
			}
		}
		else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_snap_viewpage, null);
			DoubleClickView doubleClickView = (DoubleClickView)itemView.findViewById(R.id.view);
			// Both click callbacks recheck the flags at tap time, so the listener fires only in
			// the plain layout with a non-empty bean list; a single tap reports false and a double
			// tap reports true.
			doubleClickView.setOnSingleClickListener(new DoubleClickView.OnSingeLeClickListener() {
				@Override
				public void singleClick() {
					if(onImageClickListener != null && !noPic && !bZoom && tripPhotoBeans != null && tripPhotoBeans.size() > 0){
						onImageClickListener.imageClick(false, position, linePictures);
					}
				}
			});

			final ImageView playImage = (ImageView)itemView.findViewById(R.id.imageview_play);
			doubleClickView.setOnDoubleClickListener(new DoubleClickView.OnDoubleClickListener() {
				@Override
				public void doubleClick() {
					if(onImageClickListener != null && !noPic && !bZoom && tripPhotoBeans != null && tripPhotoBeans.size() > 0){
						onImageClickListener.imageClick(true, position, linePictures);
					}
				}
			});
			videoImage = (ImageView)itemView.findViewById(R.id.imageview_play);
			imageMap =(ImageView)itemView.findViewById(R.id.fragment_show_image);
		}
		// A resId of -1 picks the loading image that matches DateUtils.isDayNight, using the night
		// variant when it returns false.
		if(noPic){
			if(resId != -1){
				imageMap.setImageResource(resId);
			}
			else{
				if(DateUtils.isDayNight())
					imageMap.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading));
				else
					imageMap.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.poiphoto_loading_night));
			}
		}
		else {
			// The photo id is set as the view's tag before the task starts, so ImageDownloadTask
			// can later check whether the view still wants this picture.
			if (position < (tripPhotoBeans == null ? 0 : tripPhotoBeans.size())) {
				imageMap.setTag(tripPhotoBeans.get(position).getId());
				new ImageDownloadTask(imageMap, tripPhotoBeans.get(position)).execute(tripPhotoBeans.get(position).getId());//显示图片
			} else {
				PhotoInfo photoInfo = linePictures.get(position - (tripPhotoBeans == null ? 0 : tripPhotoBeans.size()));
				// The play overlay shows only for entries with a video URL; the placeholder layout
				// has no overlay, hence the null checks.
				if (!TextUtils.isEmpty(photoInfo.getVideoUrl())) {
					if (videoImage != null)
						videoImage.setVisibility(View.VISIBLE);
				} else {
					if (videoImage != null)
						videoImage.setVisibility(View.GONE);
				}

				bUtils.display(imageMap, photoInfo.getUrl(), new BitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

					}

					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

						// On completion the cached file is decoded again with inDensity equal to
						// inTargetDensity, so the bitmap is not rescaled, and the result is set on
						// the view; an IOException only prints its trace.
						File bitmapFile = bUtils.getBitmapFileFromDiskCache(uri);
						if (bitmapFile != null) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inDensity = Tools.getScreenDensity(mContext);
							options.inTargetDensity = options.inDensity;
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							options.inPurgeable = true;
							options.inInputShareable = true;
							try {
								FileInputStream inputStream = new FileInputStream(bitmapFile);
								bitmap = BitmapFactory.decodeStream(inputStream, null, options);
								inputStream.close();
								container.setImageBitmap(bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}

		if(videoImage != null){
			videoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The entry is looked up again at click time using the same offset as above.
					// The video opens through ACTION_VIEW with a video MIME type, and any failure,
					// such as no app able to play it, is caught and printed.
					PhotoInfo photoInfo = linePictures.get(position - (tripPhotoBeans == null ? 0 : tripPhotoBeans.size()));
					Intent data=new Intent(Intent.ACTION_VIEW);
					data.setDataAndType(Uri.parse(photoInfo.getVideoUrl()), "video/*");
					try {
						mContext.startActivity(data);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}

		imageCache.put(position, itemView);
		container.addView(itemView);
		return itemView;
	}
	public void setOnImageClickListener(OnImageClickListener onImageClickListener){
		this.onImageClickListener = onImageClickListener;
	}
	/**
	 * Receives taps from the plain layout: whether the tap was a double tap, the page position,
	 * and the remote photo list.
	 */
	public interface OnImageClickListener{
		void imageClick(boolean isDoubleCLick, int position, List<PhotoInfo> photoInfoList);
	}
	/**
	 * Frees the bitmaps of every cached page except bare ImageView roots, clearing each image
	 * first, then requests garbage collection. The cache entries themselves are kept, so pages
	 * still attached show empty images afterwards.
	 */
	public void recycleView(){
		Iterator<Integer> iter = imageCache.keySet().iterator();
		while(iter.hasNext()) {
			int key = iter.next();
			View currentView = imageCache.get(key);
			if(currentView instanceof ImageView)
				continue;
			ImageView currentImageView = (ImageView) currentView
					.findViewById(R.id.fragment_show_image);
            Drawable drawablePic=currentImageView.getDrawable();
            if (drawablePic instanceof BitmapDrawable)
            {
                Bitmap bitmap=((BitmapDrawable) drawablePic).getBitmap();
                if (bitmap != null && !bitmap.isRecycled())
                {
                    currentImageView.setImageBitmap(null);
                    bitmap.recycle();
                    bitmap = null;
                }
            }
		}
		System.gc();
	}

	/**
	 * Loads one local photo from its zip archive off the UI thread and applies it only if the
	 * target view still carries the same id tag.
	 */
	class ImageDownloadTask extends AsyncTask<Integer, Integer, Bitmap> {
		private ImageView imageView;
		private Integer picId;
		private String zipFullPath;
		private Integer m_sid;

		public ImageDownloadTask(ImageView imageView, TripPhotoBean tripPhotoBean) {
			super();
			this.imageView = imageView;
			// A null bean leaves picId and zipFullPath null, and those nulls are passed as they
			// are to the zip lookup.
			if (tripPhotoBean == null)
				return;
			picId = tripPhotoBean.getId();
			zipFullPath = tripPhotoBean.getM_sZipFullPath();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			try {

				// The id given to execute is kept for the tag comparison in onPostExecute.
				m_sid = params[0];
				// Density is truncated to an int, so a screen density of 2.75 is passed as 2.
				int nDensity = (int) mContext.getResources().getDisplayMetrics().density;
				Bitmap bitmap = null;

				bitmap = Tools.getZipPicByZipPath(picId, zipFullPath,
						nDensity);
				if (bitmap == null)
					return null;
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// only apply if the view still shows the picture this task was started for
			if ((bitmap != null) && (imageView.getTag() != null)
			&& (imageView.getTag().equals(m_sid)))
				imageView.setImageBitmap(bitmap);

		}
	}
	/**
	 * Always reports POSITION_NONE, so each notifyDataSetChanged destroys and re-instantiates all
	 * pages instead of keeping existing views.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

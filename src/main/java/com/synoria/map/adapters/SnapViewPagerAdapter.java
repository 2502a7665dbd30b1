/*
 * Pages photos loaded from URLs through a BitmapUtils instance cached under the app's snapshot
 * folder. instantiateItem picks one of two layouts. In the tappable one a single tap opens the
 * photo grid and a double tap opens the full preview; the other is wrapped in a PhotoViewAttacher
 * for zooming. Each page starts with a day or night loading image and, once the library reports
 * completion, is redrawn from the disk-cached file.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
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
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SnapViewPagerAdapter extends PagerAdapter {
	private int[] photoIDs;
	private String[] photoUrls;
	private boolean isSnap;
	private Context mContext;
	private BitmapUtils bUtils;
	private String title;
	private boolean isPhotoClickable=true;
    /**
     * Reassigned for every non-clickable page, so it refers only to the most recently created one.
     */
    private PhotoViewAttacher mAttacher;
    private Display display;
	public SnapViewPagerAdapter(Context mContext,String[] photoUrls,boolean isPhotoClickable,boolean isSnap)
	{
		super();
		this.mContext=mContext;
		this.isPhotoClickable=isPhotoClickable;
		this.isSnap=isSnap;
		this.photoUrls=photoUrls;
		// Built once per adapter; every page's load and the disk-cache lookup in the callback
		// share it.
		bUtils = Utils.configBitmapUtil(mContext, bUtils, false, Tools.getSnapShotPath(mContext.getExternalFilesDir(null).getAbsolutePath()));
	}
	public void setTitle(String title){
		this.title=title;
	}
	@Override
	public int getCount() {
		return photoUrls==null?0:photoUrls.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pViewPager = ((ViewPager) container);
		pViewPager.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view;
		ImageView imageView; 
		// Clickable pages use DoubleClickView to tell single taps from double taps; the other
		// layout gives up taps for pinch zoom.
		if(isPhotoClickable){
			view= LayoutInflater.from(mContext).inflate(R.layout.item_snap_viewpage, null);
			DoubleClickView doulbleView=(DoubleClickView) view.findViewById(R.id.view);
        	imageView=(ImageView) view.findViewById(R.id.fragment_show_image);
        	doulbleView.setOnSingleClickListener(new DoubleClickView.OnSingeLeClickListener() {
				
				@Override
				public void singleClick() {
					Intent flIntent=new Intent(mContext,ShowImageGridViewActivity.class);
					flIntent.putExtra("isSnap", true);
					flIntent.putExtra("photoIDs", photoIDs);
					flIntent.putExtra("photoUrls", photoUrls);
					flIntent.putExtra("title", title);
					mContext.startActivity(flIntent);
					
				}
			});
        	doulbleView.setOnDoubleClickListener(new DoubleClickView.OnDoubleClickListener() {
				
				@Override
				public void doubleClick() {
					Intent intent = new Intent(mContext,ImgPreviewActivity.class);
	    			// position is final so this listener passes the index of the page that was
	    			// double-tapped.
	    			intent.putExtra("clickPos", position);
	    			intent.putExtra("isSnap", true);
	    			intent.putExtra("photoUrls", photoUrls);
	    			intent.putExtra("title", title);
	    			mContext.startActivity(intent);
					
				}
			});
		}else{
			view= LayoutInflater.from(mContext).inflate(R.layout.fragment_show_image, null);
			imageView=(ImageView) view.findViewById(R.id.fragment_show_image);
			mAttacher = new PhotoViewAttacher(imageView);
		}
		// isDayNight true selects the day placeholder and false the night one. The placeholder
		// stays if loading fails, because onLoadFailed does nothing.
		if(DateUtils.isDayNight()){
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.poiphoto_loading));
		}else{
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.poiphoto_loading_night));
		}
		 bUtils.display(imageView, photoUrls[position],new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadFailed(ImageView arg0, String arg1,
						Drawable arg2) {
				}

				@Override
				public void onLoadCompleted(ImageView arg0, String arg1,
						Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
					// Re-decodes the cached file instead of using the delivered bitmap, in full
					// ARGB_8888 color. Input and target density are equal, so no density scaling
					// occurs. When no cache file exists, nothing is set here.
					File file = bUtils.getBitmapFileFromDiskCache(arg1);
					if (file != null) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inDensity = Tools.getScreenDensity(mContext);
						opts.inTargetDensity = opts.inDensity;
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						Bitmap bitmap = null;
						FileInputStream fis = null;
						// A FileNotFoundException leaves the current image in place; the stream is
						// closed in finally either way.
						try {
							fis = new FileInputStream(file);
							bitmap = BitmapFactory.decodeStream(fis,
									null, opts);
							arg0.setImageBitmap(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
				}
			});
	       // The returned view is the page key matched by isViewFromObject and removed in
	       // destroyItem.
	       container.addView(view);
	       return view;
	}
}

/*
 * Shows one image from a URL full-screen, centred in this FrameLayout, inside a TouchView. The
 * constructor does all the work in order: it creates a BitmapUtils cache under the chat cache
 * path, picks the placeholder drawables, sizes the TouchView to the display, starts the load into
 * it and attaches it.
 */
package com.synoria.chat.activitys;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.synoria.chat.utils.FileUtil;
import com.synoria.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

class ViewArea extends FrameLayout {

	private DisplayMetrics dm;
	/**
	 * <P>
	 * 图片的显示大小 未缩放 未旋转
	 * </P>
	 */
	private int imgDisplayH, imgDisplayW;
	private TouchView touchView;
	private BitmapUtils bitmapUtils;

	public ViewArea(Context context, String url) {
		super(context);
		bitmapUtils = new BitmapUtils(context, FileUtil.getChatCachePath(context,
				"chat"));
		// When isDayNight() is true the plain poiphoto_loading drawable is used, otherwise the
		// _night variant; the same drawable serves both while loading and after a failed load.
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.poiphoto_loading_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.poiphoto_loading_night);
		}
		// The cast requires the context to be an Activity, and both sizes come from the default
		// display, so the TouchView covers the whole screen.
		imgDisplayW = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		imgDisplayH = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		touchView = new TouchView(context, imgDisplayW,
				imgDisplayH);
		bitmapUtils.display(touchView, url);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				imgDisplayW, imgDisplayH);
		params.gravity = Gravity.CENTER;
		touchView.setLayoutParams(params);
		this.addView(touchView);

	}

}

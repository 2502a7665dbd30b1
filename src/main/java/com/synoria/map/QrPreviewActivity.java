/*
 * Shows a user's QR card: the user id and name come from the launching intent, the header shows
 * the stored avatar or a placeholder, and the QR image is built off the main thread. A worker
 * thread encodes the id with Tools.encryptBoobuz, appends it as a boobuz query parameter to a link
 * chosen by VersionDef.GOOGLE_PLAY_VERSION, renders a 300x300 bitmap and posts it to mHandler as
 * message 1. The bitmap field is shared by both threads and recycled in onDestroy. Tapping the
 * root layout closes the screen.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

/**
 * 二维码预览
 * */
public class QrPreviewActivity extends BaseActivity {

	/**
	 * Stays 0 when the intent has no "userId" extra, because its own initial value is passed as
	 * the default.
	 */
	private long userId;
	/**
	 * Written by the worker thread in initData and recycled in onDestroy.
	 */
	private Bitmap bitmap;

	ImageView qrImg;
	ImageView head_img;
	TextView name_tv;
	TextView topTitle;
	TextView location_tv;
	
	/**
	 * Base link the QR code points to; it is set before the worker thread starts, because the
	 * thread reads it.
	 */
	String url=null;

	/**
	 * Runs on the main thread. what 1 carries the QR bitmap from the worker thread; a null bitmap
	 * means generation failed, so the screen shows a toast and closes. Once the screen is destroyed
	 * the bitmap is only freed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap=(Bitmap)msg.obj;
				if(isDestroyed()){
					if(bitmap!=null)
						bitmap.recycle();
					break;
				}

				if(bitmap!=null){
					qrImg.setImageBitmap(bitmap);
				}else{
					Tools.showToast(R.string.sGenerateQRCodeFail);
					finish();
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_qr_preview);

		initData();

	}

	private void initData(){
		
		Intent intent=getIntent();
		userId=intent.getLongExtra("userId", userId);
		
		qrImg = (ImageView) this.findViewById(com.synoria.worldlist.R.id.imageview_preview);
		head_img = (ImageView) this.findViewById(com.synoria.worldlist.R.id.head_img);
		name_tv = (TextView) this.findViewById(com.synoria.worldlist.R.id.name_tv);
		location_tv = (TextView) this.findViewById(com.synoria.worldlist.R.id.location_tv);
		topTitle = (TextView) findViewById(R.id.top_bar_title);
		topTitle.setText("二维码名片");

		if(VersionDef.GOOGLE_PLAY_VERSION){//google play官网链接
			url="http://www.qrcard.example/mobile/worldshare.html";
		}else{//官网链接
			url="http://www.qrcard.example/mobile/appdownload.html";
		}
		
		name_tv.setText(intent.getStringExtra("userName"));

		String userImgUrl = SettingUtil.getInstance().getUserImgUrl();
		// Glide shows the placeholder while loading and the same image if loading fails.
		if (!TextUtils.isEmpty(userImgUrl)) {
			RequestOptions requestOptions = new RequestOptions().error(R.drawable.login_nophoto).placeholder(R.drawable.login_nophoto);
			Glide.with(this).load(userImgUrl).apply(requestOptions).
					into(head_img);
		}else{
			head_img.setImageDrawable(getResources().getDrawable(R.drawable.login_nophoto));
		}



		// Encoding and rendering run off the main thread, and the result returns through mHandler
		// because views may only be touched on the main thread.
		new Thread(){
			public void run(){
				String boobuz=Tools.encryptBoobuz(userId);
				// An empty encoded id yields a null bitmap, which the handler reports with a
				// failure toast before closing the screen.
				if(!TextUtils.isEmpty(boobuz)){
					bitmap=Tools.createQRImage(url+"?boobuz="+boobuz, 300, 300,false);
				}else{
					bitmap=null;
				}

				Message msg = Message.obtain();
				msg.obj = bitmap;
				msg.what = 1;

				mHandler.sendMessage(msg);
			}
		}.start();
		// A tap anywhere on the root layout closes the screen.
		findViewById(com.synoria.worldlist.R.id.layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null){
			bitmap.recycle();
		}
	}
}

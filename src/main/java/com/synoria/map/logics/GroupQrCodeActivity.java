/*
 * Reads group details from the launching intent, encrypts them into one token with Des3, and shows
 * a 300x300 QR code for a page URL that carries the token as its group parameter. A background
 * thread does the encoding and hands the bitmap to mHandler as message 1. A missing bitmap ends in
 * a failure toast and closes the screen. Tapping the layout also closes it.
 */
package com.synoria.map.logics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.synoria.map.BaseActivity;
import com.synoria.utils.Des3;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.login.R;

public class GroupQrCodeActivity extends BaseActivity{
	private Bitmap bitmap;
	private String groupName;
	private long rid;
	private int ctype;
	private String image;
	ImageView qrImg;
	String url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.worldlist.R.layout.activity_qr_group);
		
		initData();
	}
	
	private void initData(){
		Intent intent = getIntent();
		groupName = intent.getStringExtra("groupName");
		rid = intent.getLongExtra("rid", 0);
		ctype = intent.getIntExtra("ctype", 0);
		image = intent.getStringExtra("image");
		qrImg = (ImageView) findViewById(com.synoria.worldlist.R.id.imageview_preview);
		if(VersionDef.GOOGLE_PLAY_VERSION)
			url = "http://www.travelmap.example/mobile/worldshare.html";
		else
			url = "http://www.travelmap.example/mobile/appdownload.html";
		
		// Encrypt the group info and build the QR code image off the UI thread.
		new Thread(){
			public void run() {
				try{
					// The four fields are joined with "&&" in a fixed order: rid, ctype,
					// groupName, image. For example, 42, 1, "Trip" and "a.png" give
					// "42&&1&&Trip&&a.png".
					String enValue = Des3.encode(rid + "&&" + ctype + "&&"+ groupName + "&&" + image);
					if(!TextUtils.isEmpty(enValue))
						bitmap = Tools.createQRImage(url + "?group=" + enValue, 300, 300, false);
					else
						bitmap = null;
					Message message = Message.obtain();
					message.obj = bitmap;
					message.what = 1;
					mHandler.sendMessage(message);
				}
				catch(Exception e){
					e.printStackTrace();
					// An empty message has a null obj, so the handler takes the failure path.
					mHandler.sendEmptyMessage(1);
				}
			};
		}.start();
		
		findViewById(com.synoria.worldlist.R.id.layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				Bitmap bi = (Bitmap)msg.obj;
				// The worker can finish after the activity is gone, so a bitmap that will never be
				// shown is released here.
				if(isDestroyed()){
					if(bi != null)
						bi.recycle();
					return;
				}
				if(bi!=null)
					qrImg.setImageBitmap(bi);
				else{
					Tools.showToast(R.string.sGenerateQRCodeFail);
					finish();
				}
			}
		};
	}; 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmap the worker stored in the field, if one was made.
		if(bitmap != null)
		  bitmap.recycle();
	}
}

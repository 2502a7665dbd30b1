package com.synoria.map;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.activitys.SharingAddressBookActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

/**
 * Recommends the app to others (menu "share", settings, and "invite driver" of the driver menu):
 * the download link as a QR code to scan from this screen, and the same link sent to WeChat
 * friends or moments, to phone contacts, to any other app, or copied.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private static final int MSG_QR_IMAGE = 1;
	private ImageView qrImg;
	private Bitmap qrBitmap;
	private String url;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_QR_IMAGE && !isFinishing()) {
				qrBitmap = (Bitmap) msg.obj;
				if (qrBitmap != null) {
					qrImg.setImageBitmap(qrBitmap);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The same download pages as the QR business card (QrPreviewActivity).
		if (VersionDef.GOOGLE_PLAY_VERSION) {
			url = "http://www.qrcard.example/mobile/worldshare.html";
		} else {
			url = "http://www.qrcard.example/mobile/appdownload.html";
		}
		initView();
		createQrImage();
	}

	private void initView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.top_bar_title)).setText(R.string.sShare);
		qrImg = (ImageView) findViewById(R.id.share_qr_img);
		((TextView) findViewById(R.id.share_url_tv)).setText(url);
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_wechat_moments).setOnClickListener(this);
		findViewById(R.id.share_contact).setOnClickListener(this);
		findViewById(R.id.share_more).setOnClickListener(this);
		findViewById(R.id.share_copy_link).setOnClickListener(this);
	}

	private void createQrImage() {
		new Thread() {
			public void run() {
				Bitmap bitmap = Tools.createQRImage(url, 300, 300, false);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_QR_IMAGE, bitmap));
			}
		}.start();
	}

	/**
	 * The invitation text (with the user's nick name) followed by the link.
	 */
	private String getShareText() {
		String nick = SettingUtil.getInstance().getUserNick();
		return String.format(getString(R.string.sShareToWeChatText), nick == null ? "" : nick) + " " + url;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.share_wechat) {
			Tools.wechatShare(this, getShareText(), 0);
		} else if (id == R.id.share_wechat_moments) {
			Tools.wechatShare(this, getShareText(), 1);
		} else if (id == R.id.share_contact) {
			startActivity(new Intent(this, SharingAddressBookActivity.class));
		} else if (id == R.id.share_more) {
			Tools.shareMsg(this, getString(R.string.sShare), getString(R.string.sShareToWeChatTitle), getShareText(), null);
		} else if (id == R.id.share_copy_link) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
			Tools.showToast(R.string.sCopySuccess);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (qrBitmap != null) {
			qrImg.setImageBitmap(null);
			qrBitmap.recycle();
			qrBitmap = null;
		}
	}
}

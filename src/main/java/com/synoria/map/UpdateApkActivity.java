/*
 * Offers an app update and runs it. The screen reacts to three things: a finished APK already in
 * the temp folder, a download that is still running (tracked by
 * SynoriaApplication.updateApkHandler), and whether the update is forced. Starting a download
 * either opens the store page or starts UpdateApkService. The service reports progress through
 * "update_apk" broadcasts, which the inner receiver turns into progress bar, size and percent
 * updates. A non-empty msg marks the download as failed, and the later/background button then
 * retries it. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.download.DownloadMapUtils;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;
import com.synoria.worldlist.download.UpdateApkService;

import java.io.File;

/**
 * It extends BaseMapActivity but has no map, so the map hooks at the end return null or false.
 */
public class UpdateApkActivity extends BaseMapActivity implements View.OnClickListener{
	private boolean isForceUpdateApk=false;
	 private boolean alreadyDownload = false;
	private String apkName;
	private TextView updateTitle;
	private TextView updateContent;
	private TextView updateBtn;
	private TextView cancelBtn;
	private RelativeLayout relativeLayoutProgress;
	private TextView textviewPro;
	private Context mContext;
	private UpdateApkReceiver receiver;
	private TextView backgroundUpdate;
	private View updateLayout;
	private View uploadingView;
	private TextView sizeText;
	private ProgressBar updateProgress;
	private View cancelDownload;
	private TextView backgroundText;
	private Button btn_update;
	private View iv_close;
	private TextView forceUpdateNotice;
	private TextView tv_update_info;
	private TextView deleteMapNotice;
	private boolean isDownloadFailed=false;
	/**
	 * A value of 100, which is also the default when the extra is absent, means no reminder tip.
	 * Any other value shows the sUpdateApkWarnTip text for non-forced updates.
	 */
	private int remainTime;
	private boolean isAboutActivityInto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_apk);
        getIntentData();
		mContext = UpdateApkActivity.this;
        if (CommonApplication.apkVersionInfo!=null) {
            // The path is the temp folder plus "Update", the new version and ".apk". For example,
            // version 5 gives "Update5.apk". If that file exists, the button installs it instead
            // of downloading again.
            apkName = Utils.getUnZipTempPath() + "Update" + CommonApplication.apkVersionInfo.getCheckNewVersion() + ".apk";
            if (new File(apkName).exists()) {
                alreadyDownload = true;
            }
        }
		initReceiver();
		initView();
        int apkVersionCode = Tools.getVersionCode();
        // This must run after initView, which looks up deleteMapNotice. For example, installed
        // code 10 against an offered 12 makes the notice visible.
        if (CommonApplication.apkVersionInfo!=null&&apkVersionCode<CommonApplication.apkVersionInfo.getApkVersion()){
            deleteMapNotice.setVisibility(View.VISIBLE);
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getIntentData(){
		Intent intent = getIntent();
		isForceUpdateApk = intent.getBooleanExtra("isForceUpdate",false); 
		remainTime = intent.getIntExtra("remainTime", 100);
		isAboutActivityInto=intent.getBooleanExtra("remainTime", false);//2nd into about activity
	}
	public void initReceiver(){
		receiver = new UpdateApkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_apk");
		registerReceiver(receiver, filter);
	}
	public void initView(){
		relativeLayoutProgress = (RelativeLayout)findViewById(R.id.relativeLayout_progress);
		textviewPro = (TextView)findViewById(R.id.textview_pro);
		forceUpdateNotice = (TextView)findViewById(R.id.update_notice);
		updateContent = (TextView)findViewById(com.login.R.id.update_content);
		updateBtn = (TextView)findViewById(R.id.update_now);
		cancelBtn = (TextView)findViewById(R.id.update_later);
		updateBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backgroundUpdate = (TextView)findViewById(R.id.background_update);
		backgroundUpdate.setOnClickListener(this);
		updateLayout = findViewById(R.id.update_layout_new);
		uploadingView = findViewById(R.id.uploading_view);
		updateProgress = (ProgressBar)findViewById(R.id.update_progress);
		sizeText = (TextView)findViewById(R.id.size_text);
        deleteMapNotice = (TextView)findViewById(R.id.delete_map_notice);

		cancelDownload = findViewById(R.id.cancel_update);
		cancelDownload.setOnClickListener(this);
		
		backgroundText = (TextView)findViewById(R.id.background_text);
		iv_close = findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		btn_update = (Button)findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		tv_update_info = (TextView)findViewById(R.id.tv_update_info);		
		// If a download handler still exists from an earlier visit, the progress state is restored
		// and the start buttons are hidden. For a forced update, the background and cancel options
		// are hidden too, so the download cannot be left.
		if (SynoriaApplication.updateApkHandler != null) {//正在升级
			relativeLayoutProgress.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);
			backgroundUpdate.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
			if (isForceUpdateApk) {
				backgroundUpdate.setVisibility(View.GONE);
				cancelDownload.setVisibility(View.GONE);
			}		
		}else if (isAboutActivityInto) {//2nd into about activity
			relativeLayoutProgress.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);
			backgroundUpdate.setVisibility(View.VISIBLE);
			updateBtn.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
			if (isForceUpdateApk) {
				backgroundUpdate.setVisibility(View.GONE);
				cancelDownload.setVisibility(View.GONE);
			}		
		}
		// This only changes the button label. onClick checks alreadyDownload itself to choose
		// between installing and downloading.
		if (alreadyDownload) {
			btn_update.setText(mContext.getString(com.login.R.string.sInstallNow));
		}	
		if (isForceUpdateApk) {
			iv_close.setVisibility(View.GONE);
			tv_update_info.setText(mContext.getString(com.login.R.string.sUpdateApkWarn));
		} else if(remainTime!=100) {
			String format = mContext.getString(com.login.R.string.sUpdateApkWarnTip);
			format = String.format(format);
			tv_update_info.setText(format);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During a forced update, Back asks whether to exit the app. The key is consumed there and
		// not passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK  && isForceUpdateApk) {
			creatDialogOfExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void creatDialogOfExit(){
		// Confirming the exit stops the app status and location services before closing.
		DialogShowLogic.showExitDialog(com.login.R.string.sExitPrompt_map, this, new ClickCallBack() {
            @Override
            public void onCallBack(int which) {
                AppStatusService.actionStop();
                LocationService.actionStop();
                close();
            }
        });
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.update_now || id == R.id.btn_update) {
			// A finished APK is installed right away with no network check, and the screen closes.
			if (alreadyDownload) {
				Tools.installApk(apkName, mContext);
				finish();
				return;
			}
			// The network is checked only before a first download. The view changes mirror the
			// running-download state set up in initView.
			if (Tools.isNetworkConnected()) {
				Debuglog.i("新版下载", "新版下载2222");
				relativeLayoutProgress.setVisibility(View.VISIBLE);
				iv_close.setVisibility(View.GONE);
				backgroundUpdate.setVisibility(View.VISIBLE);
				updateBtn.setVisibility(View.GONE);
				btn_update.setVisibility(View.GONE);
				if (isForceUpdateApk) {
					backgroundUpdate.setVisibility(View.GONE);
					cancelDownload.setVisibility(View.GONE);
				}
				download();
			}else {
				Tools.showToast(mContext.getString(com.login.R.string.sAlertNetError));
			}
		} else if (id == R.id.update_later || id == R.id.background_update) {
			// After a failure this button becomes a retry: the flag is cleared, the background
			// label is restored, and download runs again. The network toast is only a warning and
			// does not stop the retry.
			if (isDownloadFailed) {
				if (!Utils.isNetworkConnected()) {
					Tools.showToast(mContext.getString(com.login.R.string.sAlertNetError));	
				}
				isDownloadFailed=false;
				if (backgroundText != null) {
					backgroundText.setText(mContext.getString(com.login.R.string.sUpdateBackground));					
				}
				download();
			}else {
				finish();				
			}			
		} else if (id == R.id.cancel_update || id == R.id.iv_close) {
			// Clearing the static handler keeps the next visit from reopening in the
			// running-download state. Notification 101 is cancelled and the service is stopped as
			// well.
			if (SynoriaApplication.updateApkHandler != null) {
				SynoriaApplication.updateApkHandler.cancel();
				SynoriaApplication.updateApkHandler = null;
			}
			Tools.cancelNotification(101, this);
			stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
			finish();
		}
	}
	public void download() {
		// Store builds open the app's store listing through an ACTION_VIEW intent. All other
		// builds start UpdateApkService with isWifi set to false.
		if (VersionDef.GOOGLE_PLAY_VERSION) {
			String url = "https://play.google.com/store/apps/details?id="+mContext.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);			
		}else {
			Intent service = new Intent(mContext, UpdateApkService.class);
			service.putExtra("isWifi", false);
			mContext.startService(service);			
		}
	}
	class UpdateApkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (intent.getAction().equals("update_apk")) {
				// Sizes arrive as longs and are cast to int for the ProgressBar. Both default to 0
				// when an extra is missing.
				long total = intent.getLongExtra("total", 0);
				long current = intent.getLongExtra("current", 0);
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				String msg = intent.getStringExtra("msg");
				updateProgress.setMax((int)total);
				updateProgress.setProgress((int)current);
				String totalMb = DownloadMapUtils.kb2Mb(total);
				String currentMb = DownloadMapUtils.kb2Mb(current);
				// On success the screen marks the APK as downloaded and finishes itself, so a
				// later visit finds the file and offers to install it.
				if (isSuccess) {
					Debuglog.i("新版下载", "新版下载333");
					updateLayout.setVisibility(View.VISIBLE);
					uploadingView.setVisibility(View.GONE);
					sizeText.setText(mContext.getString(com.login.R.string.sCompleted));
					alreadyDownload = true;
					finish();
				}else {
					sizeText.setText(mContext.getString(com.login.R.string.sCompleted)+":"+currentMb+"/"+totalMb);
					// The percent text comes from NewMapDownLoadUtils.getProgress on the same
					// current and total values used for the bar.
					int progress = NewMapDownLoadUtils.getProgress(current, total);
					textviewPro.setText(progress+"%");

				}
				// This is checked after the branches above, so an error text overrides the size
				// text that was just set. It also arms the retry path in onClick.
				if (!TextUtils.isEmpty(msg)) {					
					isDownloadFailed=true;
					if (backgroundText!=null) {
						backgroundText.setText(mContext.getString(com.login.R.string.download_started));
					}
					if (sizeText!=null) {
						sizeText.setText(msg);
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in initReceiver, so the receiver does not
		// outlive the activity.
		unregisterReceiver(receiver);
	}
    @Override
    public ViewGroup getMapContainer() {
        // There is no map on this screen, so no container is given to the base class.
        return null;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return null;
    }

    @Override
    public boolean isScale() {
        return false;
    }
}

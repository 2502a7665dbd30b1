/*
 * Shows the list of offline city maps and drives their download, unzip, open and delete life
 * cycle. The list is built once in onCreate from the city list read by ReadXMLInfo, split into a
 * downloaded section and a not-downloaded section. Every state change goes through
 * mUpdateLVHandler as a message whose what is a CityItemInfo state, arg1 a city ID, arg2 a size or
 * progress value and obj a file path. The list click handlers, the storage and mobile-data
 * dialogs, DownloadQueue and UnzipThread all post to that handler. It updates the row, the
 * DownloadQueue, the progress notification and the adapter, so all shared state is changed on the
 * main thread.
 */
package com.synoria.worldlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.synoria.map.Synoria;
import com.synoria.MapCode;
import com.synoria.map.StorageManager;
import com.synoria.UseRecord;
import com.synoria.Utils;
import com.synoria.call.CallService;
import com.synoria.update.UpdateManager;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.CityListInfo;
import com.synoria.worldlist.cityinfo.ReadXMLInfo;
import com.synoria.worldlist.download.DownloadQueue;
import com.synoria.worldlist.download.UnzipThread;
import com.synoria.worldlist.setting.SettingMainActivity;
import com.synoria.worldlist.vo.OpenRecordInputVo;
import com.tencent.stat.StatService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MainActivity extends Activity {
	private final static String TAG = MainActivity.class.getSimpleName();

	/**
	 * Set to this activity at the start of onCreate; the handlers and dialog callbacks use it as
	 * their Context.
	 */
	public Activity mActivity = null;

	private static final int NOTIFICATION_ID_DOWNLOAD = 100;
	/**
	 * Posted once per launch from a background thread in onCreate, with the device ID and type
	 * "0".
	 */
	private static final String Url = "http://webservice.maptour.example/appdownload!recordOpenOperation";

	/**
	 * Rows in display order: the downloaded header at index 0, then downloaded cities by ascending
	 * cityID, then the not-downloaded header (type 2), then the remaining cities by ascending
	 * cityID. When no city is downloaded, the type-1 tip row sits at index 1.
	 */
	private List<CityItemInfo> mCityItemInfos = null;
	private CityListViewAdapter mCityListViewAdapter = null;

	private DownloadQueue mDownloadQueue = null;
	private DownloadQueue mDownloadApk = null;

	/**
	 * True while the list is flung or dragged; progress messages then skip the adapter refresh to
	 * avoid redrawing rows mid-scroll.
	 */
	private boolean mIsScrolling = false;

	/**
	 * Set only at the end of the normal onCreate path, so stopDownloadActivity tears down the
	 * queue, receiver and service just once, and never after the guide-screen path that registered
	 * none of them.
	 */
	private boolean mStarted = false;

	/**
	 * Set by a long press so the click event that follows it does not also open the map; cleared
	 * when the delete dialog closes.
	 */
	private boolean mHasLongPress = false;
	/**
	 * Row held for the delete/cancel dialog callbacks, which run after the handler has returned.
	 */
	private CityItemInfo mTmpInfo1 = null;
	private CityItemInfo mTmpInfo2 = null;
	private String mTmpString = null;

	/**
	 * Non-null while an unzip is running; opening a map and leaving with Back are both refused
	 * until it is cleared.
	 */
	private UnzipThread mUnzipThread = null;
	/**
	 * Count of consecutive download failures. It is shared by all cities and reset by any progress
	 * message.
	 */
	private int mRetryCount = 0;

	/**
	 * Storage root for map files; null until resolved from the "storageDisk" config or from
	 * StorageManager.
	 */
	private String mDownloadPath = null;

	private CityItemInfo mDownloadApkInfo = null;
	/**
	 * While true, a download without Wi-Fi asks for confirmation first. Accepting sets it false
	 * for one re-posted request, and the download branch sets it back to true.
	 */
	private boolean mPromptGPRS = true;

	/**
	 * Fixed non-city rows with negative IDs, so a city-ID lookup never matches them and the sort
	 * comparisons place them before any positive city ID.
	 */
	private static final CityItemInfo ITEM_DOWNLOADEDTITLE = new CityItemInfo(-1, "已下载", "", 0, "点击打开，长按删除", "", 0, 0, 0);
	private static final CityItemInfo ITEM_NOMAPTIP = new CityItemInfo(-2, "尚未下载任何地图", "", 0, "", "", 1, 0, 0);
	private static final CityItemInfo ITEM_NODOWNLOADTITLE = new CityItemInfo(-3, "未下载", "", 0, "点击开始下载或暂停", "", 2, 0, 0);
	
	/**
	 * Central state machine for list rows; each case works on the row whose cityID equals
	 * msg.arg1.
	 */
	private Handler mUpdateLVHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int count = mCityItemInfos.size();
			int i = 0;
			for ( i = 0; i < count; ++i ) {
				if ( mCityItemInfos.get(i).getCityID() == msg.arg1 ) {
					break;
				}
			}

			// Unknown city ID: nothing is changed and the list is not refreshed.
			if ( i == count ) {
				return;
			}

			CityItemInfo info = mCityItemInfos.get(i);
			// Cleared only for progress ticks that arrive while scrolling; every other case
			// refreshes the adapter at the end.
			boolean bUpdate = true;
			switch ( msg.what ) {
			// A request to start downloading the row. Checks space, then the network, then
			// resolves a storage root before queueing.
			case CityItemInfo.STATE_DOWNLOAD:
				{
					UseRecord.setStartDownload(true);
					Properties prop = new Properties();
					prop.setProperty("city_name", info.getTitle());
					StatService.trackCustomKVEvent(mActivity, "downloadMap", prop);
					// Refuses to start when the known storage has under 5 MB free; the break skips
					// queueing but still refreshes the list.
					if(mDownloadPath != null){
						if(Utils.getAvailableSpaceMb(mDownloadPath) < 5){
							Utils.showDialog(mActivity, "提醒", "检测到当前您的磁盘空间不足, 为保证软件正常使用, 建议您腾出空间后再进行下载.", false, 0);
							break;
						}
					}
		
					// A row whose archive is already downloaded only needs unzipping, so it is
					// queued without any network or storage check.
					if ( info.getState() == CityItemInfo.STATE_NOUNZIP ) {
						info.setState(CityItemInfo.STATE_UNZIP);
						mDownloadQueue.addTask(info);
					} else {
						// Starts directly on Wi-Fi, or after the user has accepted mobile data in
						// the prompt below.
						if ( Utils.isWifiOk(mActivity) || !mPromptGPRS) {
							if(mDownloadPath != null){
								mPromptGPRS = true;
								// A map that needs updating is first moved back to the
								// not-downloaded section before it is downloaded again.
								if ( info.getState() == CityItemInfo.STATE_NEEDUPDATEMAP ) {
									moveToNoDownload(info.getCityID());
								}
								info.setState(CityItemInfo.STATE_DOWNLOAD);
								mDownloadQueue.addTask(info);
							}else{
								// No root in memory yet: fall back to the saved "storageDisk"
								// choice before probing the storage volumes.
								mDownloadPath = Utils.getConfig(mActivity, "storageDisk"); 
								if(mDownloadPath.length() != 0){
									mPromptGPRS = true;
									if ( info.getState() == CityItemInfo.STATE_NEEDUPDATEMAP ) {
										moveToNoDownload(info.getCityID());
									}
									info.setState(CityItemInfo.STATE_DOWNLOAD);
									mDownloadQueue.addTask(info);
								}else{

									File[] files;
									// Fills StorageManager.count and its paths, labels and sizes
									// arrays, which the branches below and showStorageOption read.
									StorageManager.determineStorageOptions(mActivity);
									if(StorageManager.count == 0){
										mPromptGPRS = true;
										mDownloadPath = null;
										Utils.ShowErrMsg(mActivity, "请插入SD卡或关闭USB大容量存储.");
										break;
									}
				
									// With exactly one volume, it is chosen and saved without
									// asking.
									if(StorageManager.count == 1){
										mPromptGPRS = true;
										mDownloadPath = StorageManager.paths[0];
										Utils.setConfig(mActivity, "storageDisk", mDownloadPath);
										if ( info.getState() == CityItemInfo.STATE_NEEDUPDATEMAP ) {
											moveToNoDownload(info.getCityID());
										}
										info.setState(CityItemInfo.STATE_DOWNLOAD);
										mDownloadQueue.addTask(info);
										break;
									}

									// Called only so the app's external files directory exists;
									// the returned value is unused.
									mActivity.getExternalFilesDir(null); 
									
									// Tries to create the app folder on every volume; any failed
									// mkdirs marks the set as not writable.
									boolean bError = false;
									for(int j = 0;j < StorageManager.count;j++){
										File file = new File(Utils.getAppFolder(StorageManager.paths[j], mActivity.getPackageName()));
										if (!file.exists()){
											boolean b = file.mkdirs();
											if(!b){
												bError = true;
											} 
										}
									}

									if(bError){
										// On KitKat and later, getExternalCacheDirs is invoked by
										// reflection so the system creates the app's per-volume
										// directories; afterwards the folders are checked again.
										if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
											try {  
												Method meGetExternalCacheDirs = mActivity.getClass().getMethod("getExternalCacheDirs");  
												Object[] objs = null;                                               
												files = (File[])meGetExternalCacheDirs.invoke(mActivity, objs);     
											} catch (Exception e) {   
												e.printStackTrace();   
											} 
										} 

										bError = false;
										for(int j = 0;j < StorageManager.count;j++){
											File file = new File(Utils.getAppFolder(StorageManager.paths[j], mActivity.getPackageName()));
											if (!file.exists()){
												bError = true;
												break;
											} 
										}

										// If some folder still cannot be created, the first volume
										// is used rather than offering a choice that would fail.
										if(bError){
											mPromptGPRS = true;
											mDownloadPath = StorageManager.paths[0];
											Utils.setConfig(mActivity, "storageDisk", mDownloadPath);
											if ( info.getState() == CityItemInfo.STATE_NEEDUPDATEMAP ) {
												moveToNoDownload(info.getCityID());
											}
											info.setState(CityItemInfo.STATE_DOWNLOAD);
											mDownloadQueue.addTask(info);
											break;
										}
									}

									// All folders exist: the path stays unresolved and the user
									// picks a volume; the dialog re-posts STATE_DOWNLOAD for this
									// city.
									mDownloadPath = null;
									showStorageOption(info.getCityID());
								}
							}
						} else {
							// Not on Wi-Fi: with mobile data available the user is asked to
							// confirm the data cost; with no network only a toast is shown.
							if ( Utils.isMobileOk(mActivity) ) {
								final int cityID = info.getCityID();
								AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
								builder.setTitle("提示");
								builder.setMessage("当前不是Wi-Fi网络, 下载离线地图包将产生流量费用(具体资费情况请咨询当地运营商), 确定继续下载吗?");
								builder.setCancelable(false);
								builder.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
				
											@Override
											public void onClick( DialogInterface dialog, int which) 
											{
												dialog.dismiss();
												// Clearing the flag lets the re-posted request pass
												// the Wi-Fi check once.
												mPromptGPRS = false;
												mUpdateLVHandler.sendMessage(mUpdateLVHandler.obtainMessage(CityItemInfo.STATE_DOWNLOAD, cityID, 0));
											}
										});
				
										builder.setNegativeButton("取消",
				
										new DialogInterface.OnClickListener() {
				
											@Override
											public void onClick( DialogInterface dialog, int which ) {
												dialog.dismiss();
											}
										});
										builder.create().show();
							} else {
								Toast.makeText(mActivity, "连接网络失败", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			// Posted when the queue starts connecting; creates the notification on first use and
			// shows the current progress.
			case CityItemInfo.STATE_DOWNLOADCONNECTING:
				info.setState(CityItemInfo.STATE_DOWNLOADCONNECTING);
				startDownloadNotification();
				if ( mNotificationManager != null ) {
					// Byte counts become MB by dividing by 1024 and then 1000, e.g. 52,428,800 /
					// 1024 = 51,200, / 1000 = 51 with integer division, so the tip reads "51MB".
					mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, info.getTitle() + "地图下载中: " + (info.getProgress() / 1024 / 1000) + "MB/" + (info.getMapSize() / 1024 / 1000) + "MB");
					mDownloadNotification.contentView.setProgressBar(R.id.content_view_progress, info.getMapSize(), info.getProgress(), false);
					mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
				}
				break;
			// arg2 carries the total size reported at start; it replaces the size estimated from
			// the city list.
			case CityItemInfo.STATE_DOWNLOADSTARTED:
				info.setState(CityItemInfo.STATE_DOWNLOADING);
				info.setMapSize(msg.arg2);
				// Retries report a new start as well; the toast is shown only on the first
				// attempt.
				if ( mRetryCount == 0 ) {
					Toast.makeText(mActivity, info.getTitle() + "地图开始下载", Toast.LENGTH_LONG).show();
				}	
				// The first argument is an event code; this file passes "0" on start, "1" on
				// download complete, "2" on pause, "3" on cancel and "4" on final failure.
				UpdateManager.refrushUpdateInfo("0", info.getProgress(), info.getMapSize(), info.getPackageName(), Utils.getDeviceID(mActivity), Utils.getVersionCode(mActivity), Utils.getMapVersion(mActivity, info.getPackageName()), mActivity, null);
				break;
			case CityItemInfo.STATE_DOWNLOADING:
				// Progress ticks during a scroll are dropped, not queued; the next tick after
				// scrolling carries the newer value.
				if (mIsScrolling) {
					bUpdate = false;
				} else {
					info.setState(CityItemInfo.STATE_DOWNLOADING);
					info.setProgress(msg.arg2);
					// Any progress proves the connection works, so the failure counter restarts.
					mRetryCount = 0;
					if ( mNotificationManager != null ) {
						mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, info.getTitle() + "地图下载中: " + (info.getProgress() / 1024 / 1000) + "MB/" + (info.getMapSize() / 1024 / 1000) + "MB");
						mDownloadNotification.contentView.setProgressBar(R.id.content_view_progress, info.getMapSize(), info.getProgress(), false);
						mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
					}
				}
				break;
			// User asked to pause; the start/pause click handler sends this for downloading,
			// queued or connecting rows.
			case CityItemInfo.STATE_DOWNLOADPAUSE:
				if ( mDownloadQueue.getCurCityID() == info.getCityID() && info.getUpdateInfo() != null ) {
					UpdateManager.refrushUpdateInfo("2", info.getProgress(), info.getMapSize(), info.getUpdateInfo().mDownloadLink, Utils.getDeviceID(mActivity), Utils.getVersionCode(mActivity), Utils.getMapVersion(mActivity, info.getPackageName()), mActivity, null);
				}
				info.setState(CityItemInfo.STATE_DOWNLOADPAUSED);
				// onFinished is called only when the paused city is the active task, so the queue
				// can move on; a waiting task is just removed.
				if ( mDownloadQueue.getCurCityID() == info.getCityID() ) {
					mDownloadQueue.removeTask(info, false);
					mDownloadQueue.onFinished();
				} else {
					mDownloadQueue.removeTask(info, false);
				}
				if ( mNotificationManager != null ) {
					mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, info.getTitle() + "地图下载已暂停");
					mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
				}
				break;
			case CityItemInfo.STATE_DOWNLOADFAILED:
				// Failures count up from 0, so six failures are handed back to the queue with the
				// task kept in it, and the seventh gives up, pauses the city and reports code "4".
				if ( mRetryCount > 5 ) {
					mRetryCount = 0;
					if ( info.getUpdateInfo() != null ) {
						UpdateManager.refrushUpdateInfo("4", info.getProgress(), info.getMapSize(), info.getUpdateInfo().mDownloadLink, Utils.getDeviceID(mActivity), Utils.getVersionCode(mActivity), Utils.getMapVersion(mActivity, info.getPackageName()), mActivity, null);
					}
					info.setState(CityItemInfo.STATE_DOWNLOADFAILED);
					mDownloadQueue.removeTask(info, false);
					mDownloadQueue.onFinished();
					if ( mNotificationManager != null ) {
						mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, info.getTitle() + "地图: " + "地图下载出错,已暂停");
						mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
					}
					Toast.makeText(mActivity, info.getTitle() + "地图下载出错,已暂停", Toast.LENGTH_LONG).show();
				} else {
					// The task is not removed here; only onFinished is called.
					mRetryCount++;
					mDownloadQueue.onFinished();
				}
				break;
			// msg.obj is the downloaded archive path; it is unpacked into the city's app folder,
			// and the unzip thread reports back through this same handler.
			case CityItemInfo.STATE_DOWNLOADED:
				mUnzipThread = new UnzipThread((String)msg.obj, Utils.getAppFolder(mActivity, info.getPackageName()), info.getCityID(), mUpdateLVHandler, mActivity);
				mUnzipThread.start();
				if ( info.getUpdateInfo() != null ) {
					UpdateManager.refrushUpdateInfo("1", info.getProgress(), info.getMapSize(), info.getUpdateInfo().mDownloadLink, Utils.getDeviceID(mActivity), Utils.getVersionCode(mActivity), Utils.getMapVersion(mActivity, info.getPackageName()), mActivity, null);
				}
				break;
			case CityItemInfo.STATE_UNZIPPING:
				if (mIsScrolling) {
					bUpdate = false;
				} else {
					info.setState(CityItemInfo.STATE_UNZIPPING);
					// Scales the arg2 value to eight tenths with integer division, e.g. arg2 55
					// gives 55 / 10 = 5, times 8 = 40.
					info.setProgress((msg.arg2/10)*8);
					startDownloadNotification();
					if ( mNotificationManager != null ) {
						mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, info.getTitle() + "地图: " + "解压中");
						mDownloadNotification.contentView.setProgressBar(R.id.content_view_progress, info.getMapSize(), info.getProgress(), false);
						mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
					}
				}
				break;
			// The row is reset to STATE_DOWNLOAD with zero progress and onFinished is called,
			// which the toast reports as a restarted download.
			case CityItemInfo.STATE_UNZIPFAILED:
				info.setProgress(0);
				info.setState(CityItemInfo.STATE_DOWNLOAD);
				mUnzipThread = null;
				mDownloadQueue.onFinished();
				Toast.makeText(mActivity, info.getTitle() + "解压失败, 已开始重新下载", Toast.LENGTH_LONG).show();
				break;
			// arg2 is the free space in MB. The row and the archive path are kept in fields
			// because the dialog buttons run later.
			case CityItemInfo.STATE_UNZIPNOSPACE:
				mTmpInfo2 = info;
				mTmpString = (String)msg.obj;
				AlertDialog.Builder noSpace = new AlertDialog.Builder(mActivity);
				noSpace.setTitle("提示");
				noSpace.setMessage("磁盘空间少于" + msg.arg2 + "MB," + "请清理磁盘然后点击确定.");
				noSpace.setCancelable(false);
				noSpace.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick( DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								// OK: after the user has freed space, the same archive is unzipped
								// again into the same folder.
								mUnzipThread = new UnzipThread(mTmpString, Utils.getAppFolder(mActivity, mTmpInfo2.getPackageName()), mTmpInfo2.getCityID(), mUpdateLVHandler, mActivity);
								mUnzipThread.start();
								mTmpInfo2 = null;
							}
						});
				noSpace.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick( DialogInterface dialog, int which ) {
								dialog.dismiss();
								// Cancel: marking the row STATE_NOUNZIP makes a later click
								// re-queue it for unzip only, without downloading again.
								mTmpInfo2.setState(CityItemInfo.STATE_NOUNZIP);
								mUnzipThread = null;
								mDownloadQueue.removeTask(mTmpInfo2, false);
								mDownloadQueue.onFinished();
								mCityListViewAdapter.notifyDataSetChanged();
								if ( mNotificationManager != null ) {
									mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, mTmpInfo2.getTitle() + "地图: " + "解压出错");
									mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
								}
								mTmpInfo2 = null;
							}
						});
				noSpace.create().show();
				break;
			// Unzip finished. The row is ready to open only when the map's recorded version equals
			// the app version code; otherwise it is marked as needing an update.
			case CityItemInfo.STATE_READYTOOPEN:
				UseRecord.setUnzipFinish(true);
				Properties propMapCode = new Properties();
				propMapCode.setProperty("city_name", info.getTitle());
				StatService.trackCustomKVEvent(mActivity, "unzipFinished", propMapCode);
				info.setProgress(0);
				if (Utils.getVersionCode(mActivity) == Utils.getMapVersion(mActivity, info.getPackageName())) {
					info.setState(CityItemInfo.STATE_READYTOOPEN);
				} else {
					info.setState(CityItemInfo.STATE_NEEDUPDATEMAP);
				}
				mUnzipThread = null;
				// The row is moved into the downloaded section before the queue is advanced to the
				// next task.
				moveToDownloaded(info.getCityID());
				mDownloadQueue.removeTask(info, false);
				mDownloadQueue.onFinished();
				Toast.makeText(mActivity, info.getTitle() + "地图下载完成", Toast.LENGTH_LONG).show();
				if ( mNotificationManager != null ) {
					mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, info.getTitle() + "地图: " + "解压完成");
					mDownloadNotification.contentView.setProgressBar(R.id.content_view_progress, info.getMapSize(), info.getMapSize(), false);
					mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
				}
				break;
			// The map needs a newer app: all map downloads stop and the user may download the new
			// app instead.
			case CityItemInfo.STATE_NEEDUPDATEAPK:
				mDownloadQueue.removeAll();
				mDownloadQueue.onFinished();
				info.setState(CityItemInfo.STATE_NODOWNLOAD);

				AlertDialog.Builder apkUpdateDlg;
				apkUpdateDlg = new AlertDialog.Builder(mActivity);
				apkUpdateDlg.setTitle("提示");
				apkUpdateDlg.setMessage("需要最新版本程序才能下载该地图, 确定下载最新程序吗?(注意：安装新版程序后，已下载的地图需要进行更新)");
				apkUpdateDlg.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick( DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								setupProgressDialog();
								mDownloadApk = new DownloadQueue(mActivity, mDownloadApkHandler);
								// ID -4 and the app's own package name mark this item as the app
								// package; it uses its own queue, which reports to
								// mDownloadApkHandler.
								mDownloadApkInfo = new CityItemInfo(-4, "", "", 0, "", mActivity.getPackageName(), 0, 0, 0);
								mDownloadApk.addTask(mDownloadApkInfo);
								if ( mNotificationManager != null ) {
									mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
								}
							}
						});

				apkUpdateDlg.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
					}
				});
				apkUpdateDlg.create().show();
				break;
			// Long-press request to delete a downloaded map, or to cancel its download; nothing
			// changes until the user confirms.
			case CityItemInfo.STATE_DOWNLOADCANCEL:
				mTmpInfo1 = info;
				AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
				if ( mTmpInfo1.getState() == CityItemInfo.STATE_READYTOOPEN ) {
					ad.setMessage("确定删除" + info.getTitle() + "地图？(注意：离线地图删除后将无法恢复，如需使用可重新下载)");
				} else {
					ad.setMessage("确定取消下载" + info .getTitle() + "地图？");
				}
				ad.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick( DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								mHasLongPress = false;
								if ( mTmpInfo1.getUpdateInfo() != null ) {
									UpdateManager.refrushUpdateInfo("3", mTmpInfo1.getProgress(), mTmpInfo1.getMapSize(), mTmpInfo1.getUpdateInfo().mDownloadLink, Utils.getDeviceID(mActivity), Utils.getVersionCode(mActivity), Utils.getMapVersion(mActivity, mTmpInfo1.getPackageName()), mActivity, null);
								}
								// As with pause, onFinished is called only if the city is the
								// active task. The true flag here differs from the false used
								// elsewhere.
								if ( mDownloadQueue.getCurCityID() == mTmpInfo1.getCityID() ) {
									mDownloadQueue.removeTask(mTmpInfo1, true);
									mDownloadQueue.onFinished();
								} else {
									mDownloadQueue.removeTask(mTmpInfo1, true);
								}
								final File tmpFile = new File(Utils.getAppFolder(mActivity, mTmpInfo1.getPackageName()));
								if ( tmpFile != null && tmpFile.exists() ) {
									// The map folder is deleted on a background thread so a large
									// folder does not block the UI.
									new Thread() {
										@Override
										public void run() {
											Utils.deleteFile(tmpFile);
										};
									}.start();
								}
								// Removing the saved progress, version and size keys stops
								// onCreate from restoring a partial download for this city.
								Utils.removeConfig(mActivity, mTmpInfo1.getPackageName() + "_progress");
								Utils.removeConfig(mActivity, mTmpInfo1.getPackageName() + "_version");
								Utils.removeConfig(mActivity, mTmpInfo1.getPackageName() + "_size");
								mTmpInfo1.setState(CityItemInfo.STATE_NODOWNLOAD);
								mTmpInfo1.setProgress(0);
								moveToNoDownload(mTmpInfo1.getCityID());
								mCityListViewAdapter.notifyDataSetChanged();
								if ( mNotificationManager != null ) {
									mDownloadNotification.contentView.setTextViewText(R.id.content_view_tip, mTmpInfo1.getTitle() + "地图: " + "已取消下载");
									mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification);
								}
								mTmpInfo1 = null;
							}
						});
						ad.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick( DialogInterface dialog, int which ) {
								dialog.dismiss();
								mTmpInfo1 = null;
								mHasLongPress = false;
							}
						});
				ad.create().show();
				break;
			default:
				break;
			}if ( bUpdate ) {
				mCityListViewAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Both stay null until startDownloadNotification first runs, so every update checks
	 * mNotificationManager first.
	 */
	private NotificationManager mNotificationManager = null;
	private Notification mDownloadNotification = null;

	/**
	 * Index last picked in the storage dialog, kept in a field because the OK button reads it
	 * after the selection callback.
	 */
	private int mWhich = 0;
	/**
	 * Lists each storage volume with its label, path and free space, then saves the picked root
	 * and re-posts STATE_DOWNLOAD for cityID so the download check runs again with a known path.
	 */
	private void showStorageOption(final int cityID) {
		String[] list = new String[StorageManager.count];
		String strAvailable = "剩余空间";
		String strChoose = "请选择离线地图存储位置";
		String strOK = "确定";
		for (int i = 0; i < StorageManager.count; i++) {
			list[i] = StorageManager.labels[i] + "\r\n" + StorageManager.paths[i] + "\r\n" + strAvailable + StorageManager.sizes[i];
		}

		new AlertDialog.Builder(MainActivity.this)
		.setCancelable(false)
		.setTitle(strChoose)
		.setIcon(R.drawable.statusbaricon)
		.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mWhich = whichButton;
			}
		}).setPositiveButton(strOK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				mDownloadPath = StorageManager.paths[mWhich];
				Utils.setConfig(mActivity, "storageDisk", mDownloadPath);
				mUpdateLVHandler.sendMessage(mUpdateLVHandler.obtainMessage(CityItemInfo.STATE_DOWNLOAD, cityID, 0));
			}
		}).show();
	}

	/**
	 * Runs in one of two ways: on the first launch after an app version change, it shows the guide
	 * and finishes without building the list; otherwise it builds the list, wires the listeners
	 * and starts the service and receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		// The stored "guideversion" differs from the running version code, as on a first install
		// or after an upgrade.
		String versionCode = String.valueOf(Utils.getRealVersionCode(mActivity));
		if (!Utils.getConfig(mActivity, "guideversion").equals(versionCode)){
			Utils.setConfig(mActivity, "guideversion", versionCode);
			startActivity(new Intent(this, GuideActivity.class));
			String root = Utils.getConfig(mActivity, "storageDisk");
			try{
				if(root.length() != 0)
				{
					String rootPath = Utils.getAppFolder(root, mActivity.getPackageName());
					// Deletes the per-user setup file and its backup in every map folder; any
					// exception, such as a null listFiles result, is ignored.
					File[] files = new File(rootPath).listFiles();
					for(int i = files.length -1 ;i >= 0;i--){
						if(files[i].isDirectory()){
							File f = new File(rootPath+"/"+files[i].getName()+"/Personal/User-Setup.cfg");
							if(f.exists()){
								f.delete();
							}
							File f1 = new File(rootPath+"/"+files[i].getName()+"/Personal/User-Setup.cfg.bak");
							if(f1.exists()){
								f1.delete();
							}
						}
					}
				}
			}catch (Exception e) {

			}
			// Leaves after starting the guide; mStarted stays false, so onDestroy skips download
			// teardown.
			finish();
		}else {
			// The config value goes from empty to "1" on the first normal launch to "2" on the
			// second, so the follow-us dialog appears exactly once, on the second launch.
			String tipState = Utils.getConfig(mActivity,"xinlangweixintip");
			if ( !tipState.equals("2") ) {
				if (tipState.length() == 0) {
					Utils.setConfig(mActivity, "xinlangweixintip", "1");
				}else if(tipState.equals("1")){
					Utils.setConfig(mActivity, "xinlangweixintip", "2");
					Utils.showDialog(mActivity, "", "掌握旅图最新活动资讯\n为您及时解答使用问题\n欢迎关注\n新浪微博：示例地图app\n微信公众号：示例地图", false, 0);
				}
			}
			setContentView(R.layout.activity_main);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Binds CallService before the list is built; the binding is undone in
			// stopForegroundService.
			startForegroundService();

			StatService.startStatService(this, "YOUR_MTA_APP_KEY", "1.8.0");
			StatService.trackCustomEvent(this, "onCreate", "");

			new Thread(new Runnable()
			{
				public void run()
				{
					String deviceid =Utils.getDeviceID(MainActivity.this);
					OpenRecordInputVo openRecordInputVo = new OpenRecordInputVo();
					openRecordInputVo.setDeviceid(deviceid);
					openRecordInputVo.setType("0");
					ServerConnection.connect(Url, openRecordInputVo);
				}
			}).start();
			UseRecord.init(mActivity);


			mDownloadQueue = new DownloadQueue(this, mUpdateLVHandler);
			// Starts with the three fixed rows; the downloaded header, the tip and the
			// not-downloaded header sit at indexes 0, 1 and 2 before any city is moved.
			mCityItemInfos = new ArrayList<CityItemInfo>();
			mCityItemInfos.add(0, ITEM_DOWNLOADEDTITLE);
			mCityItemInfos.add(1, ITEM_NOMAPTIP);
			mCityItemInfos.add(2, ITEM_NODOWNLOADTITLE);

			try {
				// A null list is taken to mean storage is unavailable; an empty list is used so
				// the screen still shows its headers.
				List<CityListInfo> infolist = ReadXMLInfo.compareXMLFileWithServer(this);
				if(infolist == null){
					Utils.ShowErrMsg(mActivity, "请插入SD卡或关闭USB大容量存储.");
					infolist = new ArrayList<CityListInfo>();
				}
				int count = infolist.size();
				int cityState = 0;
				int progress = 0;
				boolean hasRoot = false;
				// Without a chosen storage root, no map files can be checked, so every city starts
				// in state 0 with zero progress.
				if(Utils.getConfig(mActivity, "storageDisk").length() > 0){
					hasRoot = true;
				}
				for ( int i = 0; i < count; ++i ) {
					CityListInfo tmpInfo = infolist.get(i);

					progress = 0;
					cityState = 0;
					int mapSize = 0;

					// Estimated size in bytes from the list's value, using the same 1024 × 1000
					// factor that the MB display divides by.
					mapSize = tmpInfo.getFileInitSize() * 1024 * 1000;
					if(hasRoot)
					{
						int apkVer = Utils.getVersionCode(mActivity);
						int cityMapVer = Utils.getMapVersion(mActivity, tmpInfo.getPackageName());
						// Tests are in priority order: an unzip tag file in the city folder wins,
						// then a map version matching the app, then a saved partial download, then
						// a map of any other version.
						File f = new File(Utils.getAppFolder(mActivity, tmpInfo.getPackageName()) + "/" + "unzipping_tag");				
						if(f.exists()){
							cityState = 10;
						}else if(cityMapVer != 0 && apkVer == cityMapVer){
							cityState = 16;
						}else if ( Utils.getConfig(mActivity, tmpInfo.getPackageName() + "_version").equals(String.valueOf(apkVer)) ) {		
							try {
								progress = Integer.valueOf(Utils.getConfig(mActivity, tmpInfo.getPackageName() + "_progress"));
								mapSize = Integer.valueOf(Utils.getConfig(mActivity, tmpInfo.getPackageName() + "_size"));
								cityState = 6;
							} catch (Exception e1) {
								progress = 0;
								mapSize = tmpInfo.getFileInitSize() * 1024 * 1000;
								cityState = 0;
							}
						}else if(cityMapVer != 0 && apkVer > cityMapVer){
							cityState = 17;
						}else if(cityMapVer != 0 && apkVer < cityMapVer){
							cityState = 17;
						}
					}

					// The row type is 3 when the image name is "0" and 4 otherwise; the click
					// handlers act only on type-4 rows.
					mCityItemInfos.add(new CityItemInfo(tmpInfo.getCityid(), 
							tmpInfo.getTitle(), 
							mActivity.getExternalFilesDir(null).getAbsolutePath() + "/listcontent19/images/" + tmpInfo.getImage(), mapSize, tmpInfo.getDescription(), 
							tmpInfo.getPackageName(), (tmpInfo.getImage().equals("0") ? 3 : 4), cityState, progress));
					// Rows in these two states hold a map on storage and are moved into the
					// downloaded section as they are added.
					if(cityState == 16 || cityState == 17)
						moveToDownloaded(tmpInfo.getCityid());
				}
			} catch ( Exception e1 ) {
				Log.i(TAG, e1.toString());
			}

			ListView cityListView = (ListView)findViewById(R.id.worldMapListView);
			mCityListViewAdapter = new CityListViewAdapter(mActivity, R.id.worldMapListView, mCityItemInfos, mUpdateLVHandler );
			cityListView.setAdapter(mCityListViewAdapter);
			cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CityItemInfo info = mCityItemInfos.get(position);
					// A click toggles a row: idle, paused, failed, outdated or not yet unzipped
					// starts a download; queued, connecting or downloading pauses it; ready opens
					// the map.
					if ( info.getType() == 4 ) {
						if ( info.getState() == CityItemInfo.STATE_NODOWNLOAD 
								|| info.getState() == CityItemInfo.STATE_DOWNLOADPAUSED 
								|| info.getState() == CityItemInfo.STATE_NEEDUPDATEMAP
								|| info.getState() == CityItemInfo.STATE_DOWNLOADFAILED 
								|| info.getState() == CityItemInfo.STATE_NOUNZIP) {
							view.setBackgroundColor(Color.argb(255, 135, 230, 255));
							mUpdateLVHandler.sendMessage(mUpdateLVHandler.obtainMessage(CityItemInfo.STATE_DOWNLOAD, info.getCityID(), 0));
						} else if ( info.getState() == CityItemInfo.STATE_DOWNLOADING 
								|| info.getState() == CityItemInfo.STATE_DOWNLOAD
								|| info.getState() == CityItemInfo.STATE_DOWNLOADCONNECTING) {
							view.setBackgroundColor(Color.argb(255, 135, 230, 255));
							mUpdateLVHandler.sendMessage(mUpdateLVHandler.obtainMessage(CityItemInfo.STATE_DOWNLOADPAUSE, info.getCityID(), 0));
						} else if (info.getState() == CityItemInfo.STATE_READYTOOPEN) {
							if ( mUnzipThread != null ) {
								Utils.showDialog(mActivity, "", "离线地图解压中，请等待解压完毕再进行操作。", false, 0);
							} else {
								// Skips the click that follows a long press on the same row.
								if ( !mHasLongPress ) {
									Intent intent = new Intent(mActivity, Synoria.class);
									intent.putExtra("startMode", "worldlist");
									intent.putExtra("packageName", info.getPackageName());
									intent.putExtra("appName", info.getTitle() + "地图");
									// Request code 123123 makes onActivityResult finish this
									// activity when the map screen returns.
									startActivityForResult(intent, 123123);
									view.setBackgroundColor(Color.argb(255, 135, 230, 255));
									mUpdateLVHandler.sendMessage(mUpdateLVHandler.obtainMessage(0, info.getCityID(), 0));
									mDownloadQueue.removeAll();
									mDownloadQueue.onFinished();
									if ( mNotificationManager != null ) {
										mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
									}
									// The map code comes from the third dot-separated part of the
									// package name, e.g. "a.b.c" gives "c"; names with fewer parts
									// give an empty code.
									String[] strs = info.getPackageName().split("\\.");
									UseRecord.setMapCode(MapCode.getAPKMapCode(strs.length >= 3 ? strs[2] : ""));
									Properties prop = new Properties();
									prop.setProperty("city_name", info.getTitle());
									StatService.trackCustomKVEvent(mActivity, "openMap", prop);
								}
							}
						}
					}
				}
			});
			cityListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					CityItemInfo info = mCityItemInfos.get(position);
					if ( (info.getState() == CityItemInfo.STATE_READYTOOPEN || info.getState() == CityItemInfo.STATE_NEEDUPDATEMAP) && info.getType() == 4 ) {
						mHasLongPress = true;
						mUpdateLVHandler.sendMessage(mUpdateLVHandler.obtainMessage(CityItemInfo.STATE_DOWNLOADCANCEL, info.getCityID(), 0));
					}
					// Returning false lets the click event still fire after the long press, which
					// mHasLongPress then absorbs.
					return false;
				}
			});
			cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Scroll state 0 is the idle state; any other value counts as scrolling.
					mIsScrolling = (scrollState == 0) ? false : true;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			final ImageButton settingButton = (ImageButton)findViewById(R.id.Setting_Button);
			settingButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch ( event.getAction() ) {
					case MotionEvent.ACTION_DOWN:
						settingButton.setBackgroundResource(R.color.dark_blue);
						break;
					case MotionEvent.ACTION_MOVE:
						settingButton.setBackgroundResource(R.color.blue);
						break;
					case MotionEvent.ACTION_UP:
						settingButton.setBackgroundResource(R.color.blue);
						break;
					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still runs after the color feedback.
					return false;
				}
			});

			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,SettingMainActivity.class);
					startActivity(intent);
				}
			});

			// Registered only on this path; stopDownloadActivity unregisters it under the mStarted
			// guard.
			IntentFilter filter = new IntentFilter();  
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);      
			registerReceiver(mNetworkConnectChangedReceiver, filter);

			mStarted = true;
			String strDeviceId = Utils.getDeviceID(mActivity);
			if(strDeviceId.length() == 0)
			{
				Utils.showDialog(mActivity, "", "获取设备ID失败, 请检查权限设置.", false, 1);
			}
		}
	}

	/**
	 * Moves a city row into the downloaded section in cityID order. Example: [header, tip,
	 * header-3, 5, 9] with city 9 becomes [header, header-3, 5] after removing 9 and the tip, and
	 * the type-2 header at index 1 gets 9 inserted before it: [header, 9, header-3, 5].
	 */
	private void moveToDownloaded(int cityID) {
		synchronized ( mCityItemInfos ) {
			CityItemInfo info = null;
			int size = mCityItemInfos.size();
			for ( int i = 0; i < size; ++i ) {
				if ( mCityItemInfos.get(i).getCityID() == cityID ) {
					info = mCityItemInfos.remove(i);
					size--;
					break;
				}
			}
			if ( info != null ) {
				// The first city moved in replaces the tip row at index 1.
				if(mCityItemInfos.get(1).getType() == 1){
					mCityItemInfos.remove(1);
				}
				// The scan starts after the downloaded header and stops at the first larger
				// cityID, or at the not-downloaded header, so the row never crosses into the other
				// section.
				for ( int i = 1; i < size; ++i ) {
					CityItemInfo tmpInfo = mCityItemInfos.get(i);
					if(tmpInfo.getType() == 2){
						mCityItemInfos.add(i, info);
						break;
					}
					if ( info.getCityID() < tmpInfo.getCityID() ) {
						mCityItemInfos.add(i, info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Moves a city row into the not-downloaded section in cityID order. Example: [header, 9,
	 * header-3, 5] with city 9 becomes [header, header-3, 5]; no larger ID follows the type-2
	 * header, so 9 is appended and the tip is put back: [header, tip, header-3, 5, 9].
	 */
	private void moveToNoDownload(int cityID) {
		synchronized ( mCityItemInfos ) {
			CityItemInfo info = null;
			int size = mCityItemInfos.size();
			for ( int i = 0; i < size; ++i ) {
				if ( mCityItemInfos.get(i).getCityID() == cityID ) {
					info = mCityItemInfos.remove(i);
					size--;
					break;
				}
			}
			if ( info != null ) {
				int i = 0;
				// Finds the not-downloaded header; the sorted insert starts from it.
				for ( i = 0; i < size; ++i ) {
					CityItemInfo tmpInfo = mCityItemInfos.get(i);
					if(tmpInfo.getType() == 2)
						break;
				}
					
				while(i < size)	{
					CityItemInfo tmpInfo = mCityItemInfos.get(i);
					if ( info.getCityID() < tmpInfo.getCityID() ) {
						mCityItemInfos.add(i, info);
						break;
					}
					i++;
				}
				// No larger cityID was found, so the row goes at the end of the list.
				if ( i == size ) {
					mCityItemInfos.add(i, info);
				}

				// If the not-downloaded header has moved up to index 1, the downloaded section is
				// empty and the tip row is restored.
				if(mCityItemInfos.get(1).getType() == 2){
					mCityItemInfos.add(1, ITEM_NOMAPTIP);
				}
			}
		}
	}

	/**
	 * Creates and posts the progress notification only once; later calls return at once, and
	 * callers update its content view in place.
	 */
	private void startDownloadNotification() {
		if ( mDownloadNotification == null ) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Tapping the notification brings back this activity through a launcher-style intent.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);	
			mDownloadNotification = new Notification();
			mDownloadNotification.icon = R.drawable.icon; 
			mDownloadNotification.tickerText = "开始下载"; 
			mDownloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_download_view);
			mDownloadNotification.contentIntent = pIntent;
			mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, mDownloadNotification); 	   
		}
	}


	/**
	 * Must run before mDownloadApk starts, since mDownloadApkHandler uses mProgressDialog without
	 * a null check.
	 */
	public void setupProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版应用程序");
		mProgressDialog.setProgress(0);
		// Cancelling stops the app download and removes its saved progress, version and size keys,
		// so the next attempt starts from zero.
		mProgressDialog.setButton("取消下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if ( mDownloadApk != null ) {
					mDownloadApk.removeAll();
					mDownloadApk = null;
					Utils.removeConfig(mActivity, mActivity.getPackageName() + "_progress");
					Utils.removeConfig(mActivity, mActivity.getPackageName() + "_version");
					Utils.removeConfig(mActivity, mActivity.getPackageName() + "_size");
				}
			}
		});
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private ProgressDialog mProgressDialog = null;
	/**
	 * Reports the app-package download in the progress dialog; max and progress are both in KB,
	 * e.g. 2,097,152 bytes shows as 2048 KB.
	 */
	private Handler mDownloadApkHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CityItemInfo.STATE_DOWNLOADSTARTED:
				mProgressDialog.setMax( msg.arg2/1024);
				mProgressDialog.setMessage("正在下载新版应用程序\n 总大小：" + msg.arg2/1024 + "KB");
				break;
			case CityItemInfo.STATE_DOWNLOADED:
				mProgressDialog.dismiss();
				mProgressDialog = null;
				Utils.installApk(mActivity, (String)msg.obj);
				break;
			case CityItemInfo.STATE_DOWNLOADING:
				mProgressDialog.setProgress(msg.arg2/1024);
				break;
			case CityItemInfo.STATE_DOWNLOADFAILED:
				mProgressDialog.setMessage("正在下载新版应用程序\n 下载失败, 请重试.");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) { 
		// Back is always consumed: during an unzip it only shows a notice; otherwise it asks
		// before stopping downloads and finishing.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( mUnzipThread != null ) {
				Utils.showDialog(mActivity, "", "离线地图解压中，请等待解压完毕再进行操作。", false, 0);
			} else {
				AlertDialog.Builder ad=new AlertDialog.Builder(this);
				ad.setMessage("确定要退出吗?");
				ad.setCancelable(false); 
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
						stopDownloadActivity();
						finish();
					}
				});
				ad.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				ad.show();
			}
			return true;
		} else if(keyCode ==KeyEvent.KEYCODE_MENU){
			Intent intent = new Intent();
			intent.setClass(MainActivity.this,SettingMainActivity.class);
			startActivity(intent);
		}

		return super.onKeyDown( keyCode, event );
	}

	/**
	 * Stops all downloads, the network receiver, the service binding and the notification. Called
	 * from the exit dialog and from onDestroy, and it runs at most once because mStarted is
	 * cleared first.
	 */
	private void stopDownloadActivity() {
		if ( mStarted ) {
			mStarted = false;
			mDownloadQueue.removeAll();
			mDownloadQueue.onFinished();
			unregisterReceiver(mNetworkConnectChangedReceiver);
			stopForegroundService();

			if ( mNotificationManager != null ) {
				mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
			}
		}
	}

	/**
	 * When Wi-Fi disconnects while the queue has tasks, every queued or active row is marked
	 * failed so the user can restart it with a click.
	 */
	private BroadcastReceiver mNetworkConnectChangedReceiver = new BroadcastReceiver() { 
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();

			if( WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) ) {  
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);   
				if (null != parcelableExtra){  

					NetworkInfo networkInfo = (NetworkInfo)parcelableExtra;  
					NetworkInfo.State state = networkInfo.getState();  
					if ( state == NetworkInfo.State.DISCONNECTED && mDownloadQueue.size() > 0 ) {
						mDownloadQueue.removeAll();
						mDownloadQueue.onFinished();
						int count = mCityItemInfos.size();
						for ( int i = 0; i < count; ++i ) {
							CityItemInfo info = mCityItemInfos.get(i);
							if ( info.getState() == CityItemInfo.STATE_DOWNLOAD  
									|| info.getState() == CityItemInfo.STATE_DOWNLOADCONNECTING 
									|| info.getState() == CityItemInfo.STATE_DOWNLOADSTARTED 
									|| info.getState() == CityItemInfo.STATE_DOWNLOADING) {
								info.setState(CityItemInfo.STATE_DOWNLOADFAILED);
							}
						}
						mCityListViewAdapter.notifyDataSetChanged();
						Toast.makeText(mActivity, "网络连接断开，下载暂停", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

	private CallService mCallService = null;
	private boolean mServiceBound = false;
	/**
	 * Keeps the CallService instance from the binder so stopForegroundService can detach its
	 * listener and stop it.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			mCallService = ((CallService.ServiceBinder)service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "onServiceDisconnected");
			if(mCallService != null){
				mCallService.unRegistStatusListener();
				mCallService = null;
			}
		}

	};

	/**
	 * Binds CallService with auto-create, passing the status bar icon, a fixed package tag and the
	 * app label, which defaults to "mapapp" if the label cannot be read.
	 */
	private void startForegroundService(){
		Intent startFGServiceIntent = new Intent(this, CallService.class);
		startFGServiceIntent.setAction("com.synoria.foreground");

		startFGServiceIntent.putExtra("statusbaricon", R.drawable.statusbaricon);
		startFGServiceIntent.putExtra("packagename", "worldlist");
		PackageManager packageManager = getPackageManager();
		String mApplicationName = "mapapp";
		try { 
			mApplicationName = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(mActivity.getPackageName(), 0)); 
		} catch (PackageManager.NameNotFoundException e) { 
		} 
		startFGServiceIntent.putExtra("appname", mApplicationName);
		// The bind result is kept so unbindService is called only after a bind that succeeded.
		mServiceBound = bindService(startFGServiceIntent, connection, Context.BIND_AUTO_CREATE);

		// The expected package name is "com." plus the "an" string with underscores turned into
		// dots, e.g. "x_y" gives "com.x.y"; any other package name shows the "tip" string in a
		// dialog.
		if(!mActivity.getPackageName().equals("com." + getString(R.string.an).replace("_", "."))){
			Utils.showDialog(mActivity, "", getString(R.string.tip), false, 1);
		}
	}

	/**
	 * The listener is detached and the service unbound before stopService; stopService runs only
	 * if the connection had delivered the service.
	 */
	public void stopForegroundService(){
		Log.i(TAG, "stopCallService");

		if(mCallService != null){
			mCallService.unRegistStatusListener();
		}
		if(mServiceBound){
			unbindService(connection);
			mServiceBound = false;
		}
		if(mCallService != null){
			Intent stopCallService = new Intent(this, CallService.class);
			stopService(stopCallService);
			mCallService = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The map screen was started with this code; whatever result it returns, this list
		// activity closes too.
		if(requestCode == 123123)
			finish();
	};

	/**
	 * Every finish, including the guide-path exit and the return from the map screen, also calls
	 * UseRecord.uninit.
	 */
	public void finish() {
		super.finish();
		UseRecord.uninit(Utils.getRealVersionCode(mActivity));	
	}

	/**
	 * UseRecord.uninit and the download teardown run here too for when the system destroys the
	 * activity without finish.
	 */
	@Override 
	protected void onDestroy() {
		UseRecord.uninit(Utils.getRealVersionCode(mActivity));
		stopDownloadActivity();
		super.onDestroy();
	}
}

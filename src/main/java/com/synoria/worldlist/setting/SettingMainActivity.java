/*
 * Shows a settings screen whose seven list rows open an about page, a share chooser, a store
 * picker for rating the app, a recommendation page, feedback, an activities page and an update
 * check. The update check calls UpdateManager with a listener that posts MSG_UPDATE_CHECK_FINISH
 * or MSG_UPDATE_RETURN_ERROR to updateHandler. Accepting the new-version dialog calls startUpdate,
 * which binds UpdateService, and onServiceConnected then gives the service updateHandler and
 * starts the download. Download messages drive a progress notification, and on finish the APK is
 * installed only if its signatures match those of the installed app. The package list loaded in
 * onCreate must exist before the store picker checks which stores are installed.
 */
package com.synoria.worldlist.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.Utils;
import com.synoria.update.UpdateManager;
import com.synoria.update.UpdateService;
import com.synoria.update.UpdateThread;
import com.synoria.worldlist.MainActivity;
import com.synoria.worldlist.R;
import com.synoria.worldlist.ServerConnection;
import com.synoria.worldlist.vo.WorldActivityVo;
import com.synoria.WebpageActivity;
import com.tencent.stat.StatService;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMainActivity extends Activity {
	/**
	 * These are handled in the same switch as the UpdateThread download codes, so their values
	 * must differ from those codes.
	 */
	private static final int        MSG_UPDATE_CHECK_FINISH     = 200;
    private static final int        MSG_UPDATE_RETURN_ERROR     = 201;
    
	/**
	 * Spinner built by AlertDialog(). The runnable cancels it, so AlertDialog() must have run
	 * first or this field is still null.
	 */
	ProgressDialog AlertDialog;
	SimpleAdapter adapter;
	/**
	 * Static, so all instances share it. loadPackagename clears it and refills it with every
	 * installed package name, and isAvilible only looks names up in it.
	 */
	static List<String> pName = new ArrayList<String>();
	PackageManager pm;
	ListView lv;
	/**
	 * StoreName, StoreId and StoreUrl are parallel arrays: index i gives one store's label, its
	 * package id and its download page. The picker's item index selects from all three.
	 */
	public static String[] StoreName = new String[]{"360手机助手", "百度手机助手", "豌豆荚", "应用宝", "小米应用商店"};
	public static String[] StoreId = new String[]{"com.qihoo.appstore", "com.baidu.appsearch", "com.wandoujia.phoenix2", "com.tencent.android.qqdownloader", "com.xiaomi.market"};
	public static String[] StoreUrl = new String[]{"http://mapp.360.cn/d", "http://m.baidu.com/app", "http://m.wandoujia.com/", "http://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.android.qqdownloader","http://app.mi.com/getAppstoreApkUrl"};
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	
	int num = 67;
	/**
	 * Shows the text stored under the failtips key as a long toast, so the runnable must put its
	 * text under the same key.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			String val = msg.getData().getString("failtips");
			showtoast(val);
		}
	};
	/**
	 * Asks the server whether this device has joined the activity, sending the device id. A reply
	 * of exactly fail becomes a toast through handler, and any other reply is parsed as JSON by
	 * attendActivity. The spinner is cancelled on both paths.
	 */
	Runnable runnable = new Runnable()  
	 {
			public void run()
			{
				final String urlstr = Utils.serverHost + "worldActivity!isAttend";
				WorldActivityVo vo = new WorldActivityVo();
				vo.setDeviceid(Utils.getDeviceID(SettingMainActivity.this));
				String res = ServerConnection.connect(urlstr, vo);
				if(res.equals("fail"))
				{
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("failtips", "连接失败，请检查您的网络！");
					msg.setData(data);
					AlertDialog.cancel();
					handler.sendMessage(msg);
				}
				else
				{
					attendActivity(res);
					AlertDialog.cancel();
				}
			}
			
	 };
	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_activity);
		loadPackagename(this);
		lv = (ListView)findViewById(R.id.setting_main_listview);
		lv.setBackgroundColor(Color.WHITE);
		TextView Head = (TextView)findViewById(R.id.settingHeadTitle);
		Head.setText("更多");
		
		// If the version name cannot be read, this stays empty. The last row then shows blank text
		// but still starts the update check.
		String strCheckUpdate = "";
	     PackageInfo packageInfo;
	     try {
	     	packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
	     	strCheckUpdate = "检查更新（当前版本："+packageInfo.versionName+"）";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Row order is the contract with onItemClick: position 0 is about and position 6 is the
		// update check. Reordering these titles means changing the switch cases too.
		String title[] = { "关于", "分享", "给个好评", "应用推荐", "反馈", "热门活动",strCheckUpdate};
		for(int i = 0; i < title.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title[i]);
			items.add(map);		
		}
	
		adapter = new SimpleAdapter(this, items, 
									R.layout.setting_list_item, 
									new String[]{"title"}, 
									new int[]{R.id.SettingMainTextView});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Intent intent = new Intent();
				String url;
				switch(position)
				{
					case 0:
					{
						url = "http://webservice.example/appAbout/about.jsp";
						intent.putExtra("url", url);
						intent.putExtra("headTitle", "关于");
						intent.setClass(SettingMainActivity.this,WebpageActivity.class);
						startActivity(intent);
					}
					break;
					case 1:
					{
						// Replaces the empty intent with a plain-text send and lets the user pick
						// a target through the system chooser. A custom analytics event then
						// records the share.
						intent = new Intent(Intent.ACTION_SEND);  
						intent.setType("text/plain");  
						intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
						intent.putExtra(Intent.EXTRA_TEXT, "【旅图-世界旅游导航地图】境外出游必备工具。零流量离线中文导航，更为小伙伴提供当地地铁线路图、旅游攻略、著名景点详细信息。马上下载：http://webservice.example/share/share.jsp");
						startActivity(Intent.createChooser(intent, getTitle()));
						Properties propShare = new Properties();  
				    	propShare.setProperty("visits", "share");
				    	StatService.trackCustomKVEvent(mActivity, "visits", propShare);
					}
					break;
					case 2:
					{
							// Opens the store picker for this app's own package id.
							ChoosePlatform("com.synoria.worldlist");
					}
					break;
					case 3:
					{
						intent.setData(Uri.parse("http://webservice.example/AppRecommend/recommend.jsp"));
						intent.setAction(Intent.ACTION_VIEW);
						// If no activity handles the web URL, the exception is swallowed and
						// nothing opens.
						try
						{
							startActivity(intent);
						}
						catch (Exception e)
						{
						}
					}
					break;
					case 4:
					{
						intent.setClass(SettingMainActivity.this, FeedbackActivity.class);
						startActivity(intent);
					}
					break;
					case 5:
					{
						url = "http://webservice.example/appAbout/appactivity.html";
						intent.putExtra("url", url);
						intent.putExtra("headTitle", "热门活动");
						intent.setClass(SettingMainActivity.this,WebpageActivity.class);
						startActivity(intent);
					}
					break;
					case 6:
					{
						// The analytics event is recorded even when checkNewVersion returns early
						// because an update is already under way.
						checkNewVersion();
						Properties prop = new Properties();
						prop.setProperty("visits", "check_update");
						StatService.trackCustomKVEvent(mActivity, "visits", prop);
					}
					break;
				}
			}
		});
		ImageButton ReturnToMainActivityButton = (ImageButton)this.findViewById(R.id.setting_main_head_return_Button);
		ReturnToMainActivityButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
			
		});
		// Only changes the button background: darker on press, back to blue on move or release.
		// Returning false leaves the event unconsumed, so the click listener above still receives
		// the tap and calls finish.
		ReturnToMainActivityButton.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						ImageButton ReturnToMainActivityButton = (ImageButton)SettingMainActivity.this.findViewById(R.id.setting_main_head_return_Button);
						ReturnToMainActivityButton.setBackgroundResource(R.color.dark_blue);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						ImageButton ReturnToMainActivityButton = (ImageButton)SettingMainActivity.this.findViewById(R.id.setting_main_head_return_Button);
						ReturnToMainActivityButton.setBackgroundResource(R.color.blue);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						ImageButton ReturnToMainActivityButton = (ImageButton)SettingMainActivity.this.findViewById(R.id.setting_main_head_return_Button);
						ReturnToMainActivityButton.setBackgroundResource(R.color.blue);
						break;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key closes this screen, and the event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		// Unbinds only while the shared isServiceRun flag is set and the connection has delivered
		// myService. After onServiceDisconnected sets myService to null, the unbind is skipped.
		if(isServiceRun && myService != null)
		{
			unbindService(serviceConnection);
			isServiceRun = false;
		}
		super.onDestroy();
	}
	
	/**
	 * Builds and shows the non-cancellable spinner kept in the field of the same name. Tapping
	 * outside the dialog does not close it either.
	 */
	public void AlertDialog()
	{
		AlertDialog = new ProgressDialog(SettingMainActivity.this);
		AlertDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		AlertDialog.setMessage("加载中...");
		AlertDialog.setIndeterminate(false);
		AlertDialog.setCancelable(false);
		AlertDialog.show();
		AlertDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Reads itype from the server JSON. The value alreadyattend opens MyAttendInfoActivity with
	 * username, recommendeduser and location, and any other value opens SynoriaActivity with the
	 * device id. Malformed JSON or a missing key throws JSONException, which is caught, so no
	 * screen opens.
	 */
	public void attendActivity(String jsonstr)
	{
		try
		{
			JSONObject jsonObjs = new JSONObject(jsonstr);
			if(jsonObjs.getString("itype").equals("alreadyattend"))
			{
				Intent intent = new Intent();
				intent.putExtra("username", jsonObjs.getString("username"));
				intent.putExtra("recommendeduser", jsonObjs.getString("recommendeduser"));
				intent.putExtra("location", jsonObjs.getString("location"));
				intent.setClass(SettingMainActivity.this, MyAttendInfoActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("deviceid", Utils.getDeviceID(SettingMainActivity.this));
				intent.setClass(SettingMainActivity.this, SynoriaActivity.class);
				startActivity(intent);
			}
		}
		catch (JSONException e)
		{
			
		}
	}
	
	public void showtoast(String msg)
	{
		Toast text = Toast.makeText(SettingMainActivity.this, msg, Toast.LENGTH_LONG);
		text.show();
	}
	
	 /**
	  * Checks stores against the package snapshot taken in onCreate, so a store installed after
	  * this screen opened counts as missing until the screen is created again. If the store is
	  * present, a market details URI for packageName is pinned to that store's package. Otherwise
	  * a toast names the store and its download page opens in whatever app handles the URL.
	  */
	 public void OpenAppStore(int nIndex, String packageName)
	 {
		 if(isAvilible(StoreId[nIndex]))
		 {
			try 
			{
				 String str = "market://details?id=" + packageName;
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setData(Uri.parse(str));
				 intent.setPackage(StoreId[nIndex]);

				 startActivity(intent);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		else
		{
			Toast.makeText(SettingMainActivity.this, "您尚未安装"+StoreName[nIndex]+"，请点击下载安装"+StoreName[nIndex], Toast.LENGTH_LONG).show();
			try 
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUrl[nIndex])));
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	 }
	 /**
	  * The dialog's item index which goes straight to OpenAppStore, so the order of StoreName
	  * decides which store is used. The cancel button only closes the dialog.
	  */
	 public void ChoosePlatform(final String packagename)
	 {
		 new AlertDialog.Builder(this)
					.setTitle("请选择平台")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(StoreName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						OpenAppStore(which, packagename);
						dialog.cancel();
					}})
					.setNegativeButton("取消", null)
					.show();
	 }
	 /**
	  * Must run before isAvilible is used, because that lookup only reads this list. Each package
	  * name is logged as it is added.
	  */
	 public void loadPackagename( Context ctx)
		{
			pName.clear();
			pm = ctx.getPackageManager();
			List<PackageInfo> pinfo = pm.getInstalledPackages(0);
			if( pinfo != null )
			{
				for( int i=0; i< pinfo.size(); i++ )
				{
					String pn = pinfo.get(i).packageName;
					Log.i("packageName-->>",pn);
					pName.add(pn);
				}
			}
		}
		public static boolean isAvilible(String packname)
		{
			return pName.contains(packname);
		}
	/**
	 * Set when the instance is constructed, so it always refers to this same activity.
	 */
	private Activity mActivity = SettingMainActivity.this;
	/**
	 * When this is non-null, a check or download is in progress, and checkNewVersion refuses to
	 * start. It is reset on cancel, on the latest-version and error replies, and when the download
	 * finishes or fails.
	 */
	ProgressDialog mProgressDialogApk = null;
		public void checkNewVersion()
		{
			// UpdateThread state STATE_START means an update is already under way
			if((UpdateThread.getCurState() == UpdateThread.STATE_START)	
				|| (mProgressDialogApk != null))
			{
				Toast.makeText(mActivity, "正在下载更新", Toast.LENGTH_LONG).show();
				return;
			}
			// Past the guard, the spinner is cancellable, but closing it does not clear this
			// field. The field is cleared only by a later reply message.
			Log.d(TAG, "checkNewVersion");
			updateNotificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			mProgressDialogApk = new ProgressDialog(mActivity);
			mProgressDialogApk.setProgress(0);
			mProgressDialogApk.setMessage("加载中...");
			mProgressDialogApk.setIndeterminate(false);
			mProgressDialogApk.setCancelable(true);
			mProgressDialogApk.show();
			// The listener has three outcomes. A failed check posts MSG_UPDATE_RETURN_ERROR. An
			// available update stores the link, file name and description, then posts
			// MSG_UPDATE_CHECK_FINISH with arg1 0. No update posts the same code with arg1 1. The
			// fields are set before the message is sent because handleMessage reads
			// fileDescription.
			UpdateManager.UpdateListener listener = new UpdateManager.UpdateListener(){
				public void onRefreshFinished(boolean bResult){
					Log.d(TAG, "onRefreshFinished: " + bResult);
					if(!bResult)
					{
						updateHandler.sendMessage(updateHandler.obtainMessage(MSG_UPDATE_RETURN_ERROR));
					}
					else if(UpdateManager.isUpdateApp())
					{
						Log.d(TAG, "isUpdateApp is true");
						fileAddr = UpdateManager.getDownloadLink();               
        				fileName=UpdateManager.getDownloadFileName();
        				fileDescription=UpdateManager.getDescription();
        				Message msgSuc = updateHandler.obtainMessage(MSG_UPDATE_CHECK_FINISH);
        				msgSuc.arg1 = 0;
                        updateHandler.sendMessage(msgSuc);
					}
					else
					{
						Message msgSuc = updateHandler.obtainMessage(MSG_UPDATE_CHECK_FINISH);
						msgSuc.arg1 = 1;
                        updateHandler.sendMessage(msgSuc);						
					}
				}
			};
			// Results come back only as updateHandler messages, so all dialog and toast work
			// happens in handleMessage.
			UpdateManager.refrushUpdateInfo("0", 0, 0, mActivity.getPackageName(), Utils.getDeviceID(mActivity), Utils.getRealVersionCode(mActivity),0, mActivity, listener);		
		}
		
		/**
		 * Non-cancellable, so the user must pick a button. Upgrade calls startUpdate and leaves
		 * mProgressDialogApk set, which blocks new checks until the download ends. Cancel clears
		 * it so a later check can run.
		 */
		private void popDialog(String description)
		{        	
	        android.app.AlertDialog.Builder pDialog = new android.app.AlertDialog.Builder(mActivity)
	                	.setTitle("发现新版本")
	                	.setIcon(R.drawable.icon)        	
	                	.setMessage(description)
	                	.setCancelable(false)
	                	.setPositiveButton("升级", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {                       	
	                        	startUpdate();
	                        	dialog.dismiss();
	                        }
	                    })
	                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {                        	
	                        	dialog.dismiss();
	                        	mProgressDialogApk = null;
	                        }
	                 })
	        ;
	        pDialog.show();
	        
		}
		
		private NotificationManager updateNotificationManager = null;
		private Notification updateNotification = null;
		private Intent updateIntent = null;
		private PendingIntent updatePendingIntent = null;
		private UpdateService myService = null;
	
		/**
		 * Filled by the update listener. fileAddr goes to the service as the download address, and
		 * fileName is the last part of both the destination path and the install path.
		 */
		private String fileAddr= null;
		private String fileName= null;
		private String fileDescription= null;
	
		/**
		 * Static, so one bound download service is shared by all instances. The download finished
		 * and failed messages reset it, and so does onDestroy of the instance that bound it.
		 */
		private static boolean isServiceRun = false;
		private static final String TAG = "SettingMainActivity";
		
		/**
		 * Returns without binding while a download is running or the shared flag is set. The flag
		 * is set right after bindService, before onServiceConnected fires, so a second Upgrade in
		 * between is also refused.
		 */
		private void startUpdate()
		{
			Log.d(TAG, "startUpdate");
			if(UpdateThread.getCurState() == UpdateThread.STATE_START 
				|| isServiceRun)
			{
				return;
			}
			Intent intent = new Intent(this, UpdateService.class);
			bindService(intent, serviceConnection,  Context.BIND_AUTO_CREATE);
			isServiceRun = true;
		}
		/**
		 * The MSG_DOWNLOAD_* codes come from UpdateService via setHandler, and
		 * MSG_UPDATE_CHECK_FINISH/MSG_UPDATE_RETURN_ERROR come from the update check. Notification
		 * id 101 is created on start, updated on progress and cancelled on finish or failure.
		 */
		private Handler updateHandler = new Handler() {
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case UpdateThread.MSG_DOWNLOAD_FINISH: // download finished
                    {
                    	Log.d(TAG, "receive_MSG_DOWNLOAD_FINISH");
                    	mProgressDialogApk = null;
                    	// Removes the progress notification that uses id 101.
                    	updateNotificationManager.cancel(101);
                    	if(isServiceRun)
                    	{
                    		unbindService(serviceConnection);
                    		isServiceRun = false;
                    	}
                    	// Stops the update service started in onServiceConnected.
                    	stopService(new Intent(mActivity, UpdateService.class));
                    	// This must build the same path as the destfile extra in
                    	// onServiceConnected, or the signature check reads a different file.
                    	String apkPath = Utils.getAppFolder(Environment.getExternalStorageDirectory()
		    					.getAbsolutePath(), mActivity.getPackageName())+File.separator+fileName;
                    	// An APK that fails the signature check is deleted, and the user is asked
                    	// to download it again.
                    	if(isSignedAsThisApp(apkPath))
                    	{
                    		Utils.installApk(mActivity,apkPath);
                    	}
                    	else
                    	{
                    		new File(apkPath).delete();
                    		messageBox("安装包校验失败，请重新下载!");
                    	}
                    }                      
                        break;
                    case UpdateThread.MSG_DOWNLOAD_ERROR: // download failed
                    {
                    	mProgressDialogApk = null;
                    	updateNotificationManager.cancel(101);
                    	if(isServiceRun)
                    	{
                    		unbindService(serviceConnection);
                    		isServiceRun = false;
                    	}
                    	stopService(new Intent(mActivity, UpdateService.class));
                    }
                        break;
                    case UpdateThread.MSG_DOWNLOAD_UPDATE: // download progress
                    Log.d(TAG, "receive_MSG_DOWNLOAD_UPDATE");
                        // This needs updateNotification from MSG_DOWNLOAD_START. arg1 is bytes received and
                        // arg2 the total, e.g. 1572864 of 3145728 shows "1.5M/3.0M".
                        updateNotification.setLatestEventInfo(mActivity, "正在下载", "下载进度- " + formatSize(msg.arg1) + "/" + formatSize(msg.arg2),
                        		updatePendingIntent);                      
                        updateNotificationManager.notify(101, updateNotification);
                        break;
                    case UpdateThread.MSG_DOWNLOAD_START: // download started
                    {
                        // Creates the notification and a PendingIntent that reopens MainActivity
                        // as a launcher start. MSG_DOWNLOAD_UPDATE reuses both objects.
                        updateNotification = new Notification();
                    	updateIntent = new Intent(mActivity, MainActivity.class);
                		updateIntent.setAction(Intent.ACTION_MAIN);
                		updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                		updatePendingIntent = PendingIntent
                        	.getActivity(mActivity, 0, updateIntent, 0);
                        
                        updateNotification.icon = R.drawable.icon;
                        updateNotification.tickerText = "开始下载";
                        updateNotification.setLatestEventInfo(mActivity, "正在下载", "下载进度- 0%",
                        		updatePendingIntent);
                        updateNotificationManager.notify(101, updateNotification);
                    }
                        break;
                    case MSG_UPDATE_CHECK_FINISH:
                    {
                        Log.d(TAG, "MSG_CHECK_FINISH");
                        mProgressDialogApk.dismiss();
                        
                        // arg1 0 means a new version exists. Segments of the description split by
                        // | become lines, so a|b shows as two lines. The spinner is dismissed, but
                        // mProgressDialogApk stays set until the dialog is resolved.
                        if (msg.arg1 == 0)
                        {
                        	popDialog(fileDescription.replace("|", "\n"));
                        	
                        }
                        else if(msg.arg1 == 1){ //已是最新版本	
                        	mProgressDialogApk = null;
                        	messageBox("您目前的版本已经是最新版!");
                        }
                    }    
                        break;
                    case MSG_UPDATE_RETURN_ERROR:
                    {
                        Log.d(TAG, "message_error");
                        // Clearing the field after dismissing lets the user try the check again.
                        mProgressDialogApk.dismiss();           	
                        mProgressDialogApk = null;
                        messageBox("无法连接到网络，请检查网络配置!");
                    }             
                        break;   
                }
            }
    	};
		
		private ServiceConnection serviceConnection = new ServiceConnection(){

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
				// The service gets updateHandler before the download starts, so the start,
				// progress and finish messages reach this screen.
				myService = ((UpdateService.ServiceBinder)service).getService();
				myService.setHandler(updateHandler);
				Intent intent = new Intent(mActivity, UpdateService.class);
				intent.setAction("com.synoria.apk.start.update");
				intent.putExtra("com.synoria.update.fileaddr", fileAddr);
				
				// Creates the app folder on external storage if it is absent, because the download
				// is written inside it.
				File destFolder = new File(Utils.getAppFolder(Environment.getExternalStorageDirectory()
    					.getAbsolutePath(), mActivity.getPackageName()));
                if(!destFolder.exists()){
                	destFolder.mkdirs();
                }
				intent.putExtra("com.synoria.update.destfile", Utils.getAppFolder(Environment.getExternalStorageDirectory()
    					.getAbsolutePath(), mActivity.getPackageName())+File.separator+fileName);
				// Starts the service with the custom action plus extras for the download address
				// and the destination path. The service is stopped again when the download
				// finishes or fails.
				startService(intent);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d(TAG, "MainActivity_onServiceDisconnected");
				// Setting myService to null makes onDestroy skip unbinding, while isServiceRun
				// keeps its value.
				myService = null;
			}
			
		};
				
		/**
		 * Returns false unless the archive parses, carries at least one signature and declares
		 * this app's package name. After that, the archive's signature array must equal the
		 * installed app's array element by element, in the same order.
		 */
		private boolean isSignedAsThisApp(String apkPath)
		{
			PackageManager manager = mActivity.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mActivity.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			try {
				PackageInfo installed = manager.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
				
		private void messageBox(String msg){
    		Log.d(TAG, "toast");
    		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    	}
		
		/**
		 * Picks a unit from thresholds that are powers of 1024. For example, 500 gives 500B, 3072
		 * gives 3K with no decimals, and 1610612736 gives 1.5G with one decimal. If a pattern
		 * throws IllegalArgumentException, the result is the unknown-size text.
		 */
		private static String formatSize(long size)
		{
	        String strRet = "";
	        try    {
	            DecimalFormat df = new DecimalFormat();
	            String style = "0";
	            if(size < 1024) {
	                strRet =  size + "B";
	            }
	            else if(size < 1048576) {
	                df.applyPattern(style);
	                double doubleValue = ((double)size) / 1024;
	                strRet =  df.format(doubleValue) + "K";
	            }
	            else if(size < 1073741824) {
	                style = "0.0";
	                df.applyPattern(style);
	                double doubleValue = ((double)size) / (1024*1024);
	                strRet =  df.format(doubleValue) + "M";
	            }
	            else {
	                style = "0.0";
	                df.applyPattern(style);
	                double doubleValue = ((double)size) / (1024*1024*1024);
	                strRet =  df.format(doubleValue) + "G";
	            }
	        }
	        catch(IllegalArgumentException ex){
	            ex.printStackTrace();
	            strRet =  "未知大小";
	        }
	        
	        return strRet;
	    }
}

/*
 * Runs the splash screen that gates app start-up on runtime permissions. Before asking, it clears
 * request counters and timing in settings, fetches IP data and, on Wi-Fi, uploads the HTTP log on
 * a background thread. Once permissions are granted it may swap in a festival background and
 * starts customer service with the IMEI-based token. It records launch statistics, checks trial
 * expiry and creates the shared wake-word listener. One second later it calls initNavSystem, which
 * hands the forwarded intent to the navigation core and starts offline-map loading. If permissions
 * are denied, a dialog is shown and dismissing it stops the foreground service, clears
 * notifications and finishes.
 */
package com.synoria.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.download.newdownload.DownMapManger;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.utils.CommonConstant;
import com.common.utils.tools.CommonAmazonS3Util;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.HeaderUtils;
import com.dravifen.CustomerClient;
import com.synoria.CTopWnd;
import com.synoria.baiduspeech.core.mini.ActivityMiniUnit;
import com.synoria.baiduspeech.core.wakeup.IWakeupListener;
import com.synoria.baiduspeech.core.wakeup.MyWakeup;
import com.synoria.baiduspeech.core.wakeup.WakeUpResult;
import com.synoria.db.HttpReqOperDb;
import com.synoria.map.logics.FestivalSplashLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationTrackTestServise;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PermissionDialogUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.UpdateApkDialog;
import com.synoria.worldlist.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Also implements the wake-word callbacks. Its onSuccess delegates to the static listener built by
 * createWakeupListener.
 */
public class SplashActivity extends BaseActivity implements IWakeupListener {
    private Context mContext;

    private TextToSpeech mTts;
    private static final long SLEEP_TIME = 10 * 60 * 1000;
    /**
     * Used with TRIAL_DAYS_NAV in checkExpires as the day count paired with expire value index 1.
     */
    public static final int TRIAL_DAYS_TRFCINFO = 30;
    public static final int TRIAL_DAYS_NAV = 30;
    private Intent realIntent;  //上个页面跳转过来的intent。需要带到主界面去处理
    /**
     * Read from the launching intent with a default of true and forwarded unchanged to the
     * navigation core in initNavSystem.
     */
    private boolean isSetJumpClass;
    private ImageView imageView;
    /**
     * All six are requested in a single call in onCreate, and the start-up path only continues in
     * the callback's granted branch.
     */
    String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_splash);
        // Paired with setReqCount(0) below, so request counting starts from zero on every launch.
        HttpReqOperDb.getInstance().delReqCountTab();
        splashView = (RelativeLayout) findViewById(R.id.splashscreen);
        // Lushan builds get their own splash image. Others start with the portrait CN splash,
        // which a festival drawable may later replace.
        if(CommonVersionDef.IS_LUSHAN_APP){
            splashView.setBackground(getDrawable(R.drawable.icon_splash_lushan));
        }else {
            splashView.setBackground(getDrawable(com.login.R.drawable.splash_v_cn));
        }
        imageView = findViewById(R.id.hellImageView);

        View viewById = findViewById(R.id.track_new_user);
        // The null check covers layouts that have no track_new_user view.
        if (null !=viewById){
            viewById.setOnClickListener(new TrackUserListener());
        }

        //清空时间
        SettingUtil.getInstance().setTime(0);
        SettingUtil.getInstance().setReqCount(0);

        Intent intent = getIntent();
        // This is null when the launcher passed no "realIntent" extra. It is still handed to the
        // navigation core as is.
        realIntent = intent.getParcelableExtra("realIntent");
        isSetJumpClass = intent.getBooleanExtra("isSetJumpClass",true);

        SynoriaApplication.packageName = getPackageName();//给CommonApplication设置包名
        CommonAmazonS3Util.getIpData(SynoriaApplication.getInstance());

        // The upload runs only on Wi-Fi and on its own thread, so the network call stays off the
        // main thread.
        if (Utils.isWifiOk()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String uploadFile = CommonConstant.getShareDataPath() + "/HttpFile.txt";
                    CommonAmazonS3Util.uploadLogFile(uploadFile, "AndroidUploadAndDownloadLog", SettingUtil.getInstance().getUserId(), 0, true, true);
                }
            }.start();
        }

        String reason = "";
        requestPermissionWithReason(reason, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted, List<String> deniedPermissions, List<String> neverAskAgainPermissions, int type) {
                if (granted) {
                    SynoriaApplication.isApplyReadPhoneState = true;
                    // Lushan builds skip the festival check so that their splash image is kept.
                    if(!CommonVersionDef.IS_LUSHAN_APP) {
                        checkFestival();
                    }
                    // Navigation start-up runs one second later on the main-thread Handler, after
                    // the customer-service and statistics steps below have run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean testNet = VersionDef.RELEASE_VERSION;
                            initNavSystem();
                        }
                    }, 1000);
                    // Both values come from Tools.getIemi, whose phone-state access is covered by
                    // READ_PHONE_STATE in the requested list. A device id D gives the token
                    // "map/D".
                    Constant.CUSTOMER_SERVICE_TOKEN = "map/" + Tools.getIemi();
                    Constant.CUSTOMER_SERVICE_DEVICEID = Tools.getIemi();

                    CustomerClient.getInstance().startCustomerService(SynoriaApplication.getInstance(), VersionDef.CUSTOMER_SERVICE_PORT, VersionDef.CUSTOMER_SERVICE_HOST, Constant.CUSTOMER_SERVICE_TOKEN, Constant.CUSTOMER_SERVICE_DEVICEID, "map", "v1.2");
                    HeaderUtils.getPhoneHeader(SynoriaApplication.getInstance());

                    // Only trial builds read and check the stored expire values.
                    if (SynoriaApplication.m_topWnd.JavaIsTrailAPK()) {
                        checkExpires();
                    }
                    // The first-run flag is cleared right after the first-run record is added, so
                    // later launches add the other record.
                    if (SettingUtil.getInstance().isFirstRunApp()) {
                        StaticRecordLogic.getInstance().addRecord(100004103);
                        SettingUtil.getInstance().setFirstRunApp(false);
                    } else {
                        StaticRecordLogic.getInstance().addRecord(100000014);
                    }

                    // The listener is stored on the application and created only once, so it
                    // outlives this activity.
                    if (SynoriaApplication.myWakeup == null) {
                        SynoriaApplication.myWakeup = new MyWakeup(SynoriaApplication.getInstance(), createWakeupListener());
                    }
                }else{
                    // With nothing denied, nothing is shown here and the screen stays as it is.
                    if (deniedPermissions!=null&&deniedPermissions.size() > 0){
                        PermissionDialogUtil.storagePermissionTipDialog(SplashActivity.this, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // On dismiss, the foreground service is stopped and its
                                // notifications removed before the splash finishes, so nothing of
                                // the app is left running.
                                stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
                                Tools.cancelNotification(com.login.R.string.sMenuNotification, SplashActivity.this);
                                Tools.cancelAllNotification(SplashActivity.this);
                                Tools.cancelNotification(6, SplashActivity.this);
                                finish();
                            }
                        });

                    }
                }
            }
        },permissions);

    }

    /**
     * Either answer sets bFixLocationInParis on the application and then continues start-up
     * through initNavSystem.
     */
    private void showParisDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Do you want fixed location in Paris?")
                .setCancelable(false)
                .setPositiveButton(com.login.R.string.sYes,new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SynoriaApplication.bFixLocationInParis = true;
                        initNavSystem();
                    }
                })
                .setNegativeButton(com.login.R.string.sNo,new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SynoriaApplication.bFixLocationInParis = false;
                        initNavSystem();
                    }
                });
        builder.create().show();
    }

    /**
     * Set in onCreate and cleared in onDestroy. setSpalash checks it for null for that reason.
     */
    private RelativeLayout splashView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Chooses the background by the new orientation: the portrait image for portrait, the
        // landscape image otherwise.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            splashView.setBackgroundResource(com.login.R.drawable.splash_v_cn);
        }else {
            splashView.setBackgroundResource(com.login.R.drawable.splash_cn);
        }
    }

    private void initNavSystem() {
        if (SynoriaApplication.m_topWnd != null) {
            // Screen size and real DPI are passed to the navigation core before its initNavSystem
            // call, and both steps are skipped when m_topWnd is null.
            DisplayMetrics dm = Tools.getDphw(mContext);
            SynoriaApplication.m_topWnd.SetScreenSize(dm.widthPixels, dm.heightPixels);
            SynoriaApplication.m_topWnd.SetRealDPI(dm.densityDpi);
        }
        if (SynoriaApplication.m_topWnd != null) {
            SynoriaApplication.m_topWnd.initNavSystem(this,realIntent,isSetJumpClass);
        }

        // Track testing and offline-map loading run even when m_topWnd is null.
        new LocationTrackTestServise(SynoriaApplication.getInstance()).startTrackTest(VersionDef.OPENTRACK);
        loadDataFromDb();//从数据库获取所有离线地图信息
    }

    @Override
    protected void onDestroy() {
        splashView = null;
        // hasGet is static, so it is reset here and the next splash instance starts without the
        // festival flag.
        hasGet = false;
        super.onDestroy();
    }

    private void creatDialogOfExpireDays() {
        // One day or less shows a blocking message whose OK finishes. From 2 to 30 days a warning
        // is shown whose OK continues start-up, for example 12 gives "APP will expire in 12
        // days.". Above 30 start-up continues directly.
        int iDays = CTopWnd.GetExpireDays();
        AlertDialog.Builder ad = null;
        if (iDays <= 1) {
            ad = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(
                            "APP expired! Please contact acme for update.")
                    .setPositiveButton(getString(com.login.R.string.sOK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
            ad.create().show();
        } else if (iDays <= 30) {

            ad = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(
                            String.format("APP will expire in %d days.",
                                    iDays))
                    .setPositiveButton(getString(com.login.R.string.sOK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    initNavSystem();
                                }
                            });
            ad.create().show();
        } else {
            initNavSystem();
        }
    }

    //更新apk的回调
    public interface updateDialogCallBack {
        /**
         * In showUpdateDilaog, cancel deletes any downloaded package and carries on with start-up,
         * while success finishes the splash.
         */
        void cancel();

        void success();
    }

    private void showUpdateDilaog() {
        final UpdateApkDialog updateApkDialog = new UpdateApkDialog(mContext, new updateDialogCallBack() {
            @Override
            public void cancel() {
                // The path is formed by appending "Update.apk" directly to the external files
                // directory path string.
                String updatePath = mContext.getExternalFilesDir(null).getAbsolutePath()+ "Update.apk";
                File file = new File(updatePath);
                if (file.exists()){
                    file.delete();
                }
                initNavSystem();
            }

            @Override
            public void success() {
                finish();
            }
        }, true);
        updateApkDialog.show();
        // The download starts right after the dialog is shown, without waiting for user input.
        updateApkDialog.download();
    }

    /**
     * Becomes true once a festival drawable replaced the splash background.
     */
    public static boolean hasGet ;
    private void checkFestival()
    {

        Drawable drawableFest = FestivalSplashLogic.checkFestival(this);
        // A null result keeps the background chosen in onCreate.
        if (drawableFest != null){

            splashView.setBackground(drawableFest);
            hasGet = true;
        }
    }

    /**
     * Public setter for the splash background. It does nothing once onDestroy has cleared
     * splashView.
     */
    public void setSpalash(final Drawable drawableFest) {
        if (null!=splashView){
            splashView.setBackground(drawableFest);
        }
    }

    void checkExpires()
    {
        long l1 = SynoriaApplication.m_topWnd.JavaGetExpireValue(0);
        long l2 = SynoriaApplication.m_topWnd.JavaGetExpireValue(1);

        // A zero expire value, or the "expiresfromserver" config set to "true", triggers the
        // server path.
        if(0 == l1 || 0 == l2 || Utils.getConfig("expiresfromserver").equals("true"))
        {
            ArrayList<String> list = new ArrayList<String>();
            // Each entry is "index:expireValue:trialDays". With l1 = 0 the first entry reads
            // "0:0:30".
            list.add(""+0+":"+l1+":"+TRIAL_DAYS_NAV);
            list.add(""+1+":"+l2+":"+TRIAL_DAYS_TRFCINFO);
            new Thread(){
                @Override
                public void run() {
                    CTopWnd topWnd = SynoriaApplication.m_topWnd;
                }
            }.start();
        }
    }

    /**
     * 从数据库获取所有离线地图信息
     */
    private void loadDataFromDb() {
        // The stored map list is loaded and the download queue reset with the network marked
        // unavailable, before any automatic download is considered.
        DownMapManger.getInstance().getAllMap();
        NewMapDownLoadUtils.mapDownNetworkNO();
        NewMapDownLoadUtils.resetDownLoadQueue();
        // Automatic downloading needs both the Wi-Fi-auto setting and a working Wi-Fi connection.
        if (SettingUtil.getInstance().isWifiAutoState()) {
            Log.i("MapDownloadService", "isWifiAutoState");
            if (Utils.isWifiOk()) {
                Log.i("MapDownloadService", "wifi ok");
                if (CommonApplication.apkVersionInfo != null) {
                    NewMapDownLoadUtils.mapDownNetworkOK(mContext);
                } else {
                    // Until the version info has arrived, it is polled every 1000 ms after an
                    // initial 1000 ms delay. The first tick that finds it sets dealed, hands off
                    // once and shuts the executor down.
                    final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);
                    //scheduledExecutorService是一个ScheduledExecutorService 对象，我们通过Executors 静态工厂类来实现。
                    // command：所要执行的线程 initialDelay ：Delay before the task is executed
                    // period ：执行线程的时间间隔 timeUnit ： initialDelay和period 所使用的时间单位
                    // TimeUnit.MILLISECONDS 毫秒
                    scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                        //控制器(按照的一定时间,执行一定功能的代码)
                        @Override
                        public void run() {
                            //判断数据加载什么时候完毕,
                            if (CommonApplication.apkVersionInfo != null && !dealed) {
                                dealed = true;
                                NewMapDownLoadUtils.mapDownNetworkOK(mContext);
                                scheduledExecutorService.shutdown();
                            }
                        }
                    }, 1000, 1000, TimeUnit.MILLISECONDS);
                }

            }

        }
    }

    /**
     * Written from the polling executor's thread. It stays true for the life of this activity, so
     * the hand-off happens at most once.
     */
    private boolean dealed = false;

    /**
     * Static, so it keeps no reference to this activity. It starts ActivityMiniUnit from the
     * application context, which needs FLAG_ACTIVITY_NEW_TASK, and only while
     * ActivityMiniUnit.finished is true.
     */
    private static IWakeupListener createWakeupListener() {
        return new IWakeupListener() {
            @Override
            public void onSuccess(String speakInfo, WakeUpResult result) {
                //唤醒成功之后，跳转语音助手ActivityMiniUnit
                if (ActivityMiniUnit.finished) {
                    Intent intent1 = new Intent(SynoriaApplication.getInstance(), ActivityMiniUnit.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SynoriaApplication.getInstance().startActivity(intent1);
                }
            }

            @Override
            public void onASrAudio(byte[] data, int offset, int length) {
            }

            @Override
            public void onError(int errorCode, String errorMessge, WakeUpResult result) {
            }

            @Override
            public void onStop() {
            }
        };
    }

/**
 * Builds a fresh static listener and forwards to it, so both wake paths behave the same.
 */
@Override
    public void onSuccess(String speakInfo,  WakeUpResult result) {
        //唤醒成功之后，跳转语音助手ActivityMiniUnit
        createWakeupListener().onSuccess(speakInfo, result);
    }

    @Override
    public void onASrAudio(byte[] data, int offset, int length) {

    }

    @Override
    public void onError(int errorCode,String errorMessge,  WakeUpResult result) {

    }

    /**
     * Serves both as the Activity lifecycle callback and the IWakeupListener method, so a
     * wake-word stop event also runs Activity.onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    class TrackUserListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.track_new_user) {
                // The record, the flag and the toast happen only on the first click. The flag
                // blocks every later click.
                if (!SettingUtil.getInstance().isClickedGuidePageButton()) {
                    StaticRecordLogic.getInstance().addRecord(100001105);
                    SettingUtil.getInstance().setClickedGuidePageButton(true);
                    // The toast with the app name appears six seconds after that first click.
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SplashActivity.this, getString(com.login.R.string.app_name), Toast.LENGTH_LONG).show();
                        }
                    }, 6 * 1000);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed, so Back and other keys have no effect while the splash is
        // showing.
        return true;
    }
}

/*
 * The application object that starts the app's shared machinery and holds process-wide state in
 * public static fields. These fields are read and written directly by screens, with no locking
 * shown. onCreate checks the push service every 20 seconds and sets the common library's context
 * and build flags. It then builds an HTTPS client limited to a bundled certificate, starts two
 * HandlerThreads (one behind CommonApplication.zorroHandler for map work, one for service work),
 * moves a stored user into the user database, and sets up image loading, crash reporting,
 * preferences and the REST client. Map requests from the common library arrive through
 * operMapCallBack and are posted to the map thread, and getSurfaceView hands out the one shared
 * map surface.
 */
package com.synoria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.common.CommonApplication;
import com.common.beans.AppJumpInfoBean;
import com.common.callback.OperMapCallBack;
import com.common.jnibean.MPoint;
import com.common.utils.CommonConstant;
import com.common.utils.tools.AppShareLastStatusTool;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.youdao.TranslateTools;
import com.synoria.CTopWnd;
import com.synoria.baiduspeech.core.mini.ActivityMiniUnit;
import com.synoria.baiduspeech.core.wakeup.MyWakeup;
import com.synoria.bean.CreditCardBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.PeerConnectionClient;
import com.synoria.db.UserInfoOperDb;
import com.synoria.huaweipush.HuaWeiPushUtil;
import com.synoria.map.MyMapDownloadActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.services.PushService;
import com.synoria.shopplatform.base.http.HttpUtil;
import com.synoria.shopplatform.base.util.AccountUtils;
import com.synoria.shopplatform.base.util.PreferenceFile;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.ShowGpsDialog;
import com.facebook.fresco.helper.Phoenix;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.dorlanor.OnlineMapJniMethods;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import org.jivesoftware.smack.XMPPConnection;
import org.xutils.x;

@Instrumented
public class SynoriaApplication extends Application
{
    /**
     * Assigned at the start of onCreate and again later with the same value; getInstance returns
     * null until the platform has called onCreate.
     */
    private static SynoriaApplication instance;
    public static com.lidroid.xutils.BitmapUtils userBitMapUtils;
    public static boolean TTSdownload;
    public static int chatType;
    public static int dayTime;
    public static int nightTime;
    public static boolean isRestoreMainMap;
    public static boolean isDeleteMap = false;
    public static Timer timer;
    public static ShowGpsDialog showGpsDialog;
    /**
     * onCreate replaces this with a new thread of the same name and starts it; that thread's
     * looper backs CommonApplication.zorroHandler, on which this class runs all its map work.
     */
    public static HandlerThread msgloopthread = new HandlerThread("zorrogps-thread");
    /**
     * Started in onCreate and used only through serviceHandler; both stay null until onCreate
     * runs.
     */
    public static HandlerThread servicethread;
    public static Handler serviceHandler;
    public static boolean isPositionSuccess=false;
    public static boolean isChangeSystemConfigu;
    public static boolean isUserChangZoomLevel=false;
    public static List<MomentBean> momentBeanList;
    public static boolean isExist=true;
    public static boolean isMobileDownload=false;
    public static boolean isCheckVersion=true;
    public static CTopWnd m_topWnd;
    public static List<Integer> deleteMapList = new LinkedList<Integer>();
    public static CusGLSurfaceView mGLSurfaceview;
    public static SelectPosBean mSelectPosBean;
    public static MysharingBean.SharingObjs mApplicationSharingObjsBean;
    public static MyOrdersBean.OrderInfor orderInfor;
    public static boolean isGlOnCreate=true;
    public static boolean isGlOnDestory;
    public static boolean isMap=true;
    public static boolean bFixLocationInParis = false;
    public static IabHelper mIabHelper = null;
    public static  boolean firstGPSLocationInChina = false;
    public static TripSharBean tripSharBean;
    public static List<TripSharBean> tripSharBeanList;
    public static int wxCallBack;
    public static List<CreditCardBean> creditCardBean;
    public static int currState;
    public static String packageName;
    public static boolean isBackgroud;
    public static boolean isChangeStoragePosition = false;
    public static boolean isFilterMapReFresh;
    public static boolean  isExperienceChanged = false;
    public static boolean isHaveFriendsAdded = false;

    /**
     * Bound to the main looper in onCreate, so runnables posted to it run on the UI thread.
     */
    public static Handler mainHandler;
    public static com.lidroid.xutils.http.HttpHandler updateApkHandler;
    public static long driverTime = 0;
    public static int taxiDistance = 0;
    public static boolean isTaxiDriving = false;
    public static double dLati = 0;
    public static double dLongi = 0;
    public static String userName = "" ;
    public static PowerManager powerManager;
    public static PowerManager.WakeLock wakeLock;
    public static String cropheaderName;
    public static HttpHandler downloadHandlerName;
    public static HashMap<Long,String> backMap = new HashMap<Long,String>();
    public static boolean isRecyclerViewClcik = false;
    public static boolean isChatListViewClick = false;
    public static long scrollXDistance = -1;
    public static List<Long> userIds = new ArrayList<>();
    public static long informationTTSPlayId=0;
    public static boolean isOfflineSearchTipShowed = false;
    public static long lLastChatPhotoRetryTime = 0;
    public static boolean isGetWorldCallcenter=false;
    /**
     * Runs submitted tasks one at a time, in submission order, on a single worker thread.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * The queue has no bound, so once five threads are busy new tasks wait in it; the pool does
     * not grow past its five core threads, and the 25 maximum and 60-second idle time never come
     * into play.
     */
    public static ThreadPoolExecutor fixedThreadExecutor = new ThreadPoolExecutor(5, 25, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Runs the push service check scheduled in onCreate, every 20 seconds for the life of the
     * process.
     */
    public static ScheduledExecutorService  sExecutor = Executors.newSingleThreadScheduledExecutor();
    private static boolean isShowHelicopterAnimation=true;
    public static boolean isAndroidTTSAvailable;
    public static boolean isAndroidBestTTSAvailable;
    public static boolean isSubway=false;
    public static PeerConnectionClient mPeerConnectionClient;
    public static boolean isApplyReadPhoneState;
    public static String realTimeNickName;
    public static String realTimeLocType;
    public static int realTimeCtype;
    public static long realTimeLocId;

    public static MyWakeup myWakeup;
    public static AppJumpInfoBean jumpInfoBean;
    public static ReviewJumpBean reviewJumpBean;
    public static String roomName;
    public static String roomJid;
    public static XMPPConnection xmppConnection;
    public static boolean isAlreadyStart;
    /** Set once the current voice pack has been looked for in the download list. */
    public static boolean isAutoDownloadTTS;
    /** Whether the search screen was opened from the side menu. */
    public static boolean isFromMenu;

    /**
     * The one map surface of the app, made on first use and detached from its last parent so the
     * calling screen can add it to its own container.
     */
    public CusGLSurfaceView getSurfaceView() {
        // Created with the application as context, so the surface outlives any single activity
        // that shows it.
        if (mGLSurfaceview == null) {
            mGLSurfaceview = new CusGLSurfaceView(this);
        } else if (mGLSurfaceview.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) mGLSurfaceview.getParent()).removeView(mGLSurfaceview);
        }
        return mGLSurfaceview;
    }

    public static boolean isShowHelicopterAnimation() {
        return isShowHelicopterAnimation;
    }

    public static void setShowHelicopterAnimation(boolean isShowHelicopterAnimation) {
        SynoriaApplication.isShowHelicopterAnimation = isShowHelicopterAnimation;
    }
    public static int getWxCallBack() {
        return wxCallBack;
    }

    public static void setWxCallBack(int wxCallBack) {
        SynoriaApplication.wxCallBack = wxCallBack;
    }

    public static List<CreditCardBean> getCreditCardBean() {
        return creditCardBean;
    }

    public static void setCreditCardBean(List<CreditCardBean> creditCardBean) {
        SynoriaApplication.creditCardBean = creditCardBean;
    }
    public static SelectPosBean getmSelectPosBean() {
        return mSelectPosBean;
    }

    public static void setmSelectPosBean(SelectPosBean bean) {
        mSelectPosBean = bean;
    }

    public static MysharingBean.SharingObjs getmApplicationSharingObjsBean(){ return mApplicationSharingObjsBean;}
    public static void setmApplicationSharingObjsBean(MysharingBean.SharingObjs bean){mApplicationSharingObjsBean = bean;}


    public static MyOrdersBean.OrderInfor getOrderInfor() {
        return orderInfor;
    }


    public static TripSharBean getTripSharBean() {
        return tripSharBean;
    }

    public static void setTripSharBean(TripSharBean bean) {
        tripSharBean = bean;
    }
    public static void setOrderInfor(MyOrdersBean.OrderInfor order) {
        orderInfor = order;
    }
    /**
     * Private and reachable only through isNavigating() and setIsNavigating.
     */
    private static  boolean isNavigating;

    public static boolean isNavigating() {
        return isNavigating;
    }

    public static void setIsNavigating(boolean b)
    {
        isNavigating = b;
    }

    public static void setMomoryInited(boolean momoryInited) {
        isMomoryInited = momoryInited;
    }

    public static interface TranslationkeyCallback
    {
        void getSuccess();
        void getFailure();
    }

    /**
     * Stays false until setMomoryInited(true) is called, and restartAPPIfNeeded reads it.
     */
    private static boolean isMomoryInited = false;

    /**
     * Relaunches the launch activity with FLAG_ACTIVITY_CLEAR_TOP when memory is not marked inited
     * and RELEASE_VERSION is false; onCreate sets RELEASE_VERSION to true, so after startup this
     * acts only if that flag is changed again.
     */
    public static void restartAPPIfNeeded(Activity context) {
        if (!isMomoryInited && !CommonVersionDef.RELEASE_VERSION) {
            Intent mStartActivity = context.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(context.getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mStartActivity);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes kept in secondary
        // dex files can be loaded by anything onCreate touches.
        MultiDex.install(this);
    }

    private int unit;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public static SynoriaApplication getInstance()
    {
        return instance;
    }
    /**
     * Keyed by name, so registering a second activity under a name already present replaces the
     * first, and destoryActivity can no longer finish the first one; entries hold strong
     * references until they are removed.
     */
    private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

    public static void addDestoryActivity( Activity activity,String activityName){
        destoryMap.put(activityName,activity);
    }
    public static void destoryActivity(String activityName) {
        // Removing before finishing means each registered activity is finished at most once; an
        // unknown name does nothing.
        Activity activity = destoryMap.remove(activityName);
        if (activity != null) {
                activity.finish();
        }
    }

    // Restarts the push service when a user is logged in and the service is no longer running
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // An id of zero or less is treated as no logged-in user, and the service check is
            // skipped.
            long driverId = SettingUtil.getInstance().getUserId();
            if(driverId > 0)
            {
                // Tools.isServiceExisted looks the service up by class name; only when it is
                // reported missing is a stop followed by a start sent.
                if (!Tools.isServiceExisted(getApplicationContext(), PushService.class.getName()))
                {
                    PushService.actionStop();
                    PushService.actionStart();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        instance = this;
        // With an initial delay of zero the first check runs right away on the executor's thread,
        // alongside the rest of onCreate, and then repeats every 20 seconds.
        sExecutor.scheduleAtFixedRate(task,0,20, TimeUnit.SECONDS);
        super.onCreate();
        currState = 0;
        x.Ext.init(this);
        Proxy.start(this);
        // The common library gets the application context, not an activity, so it holds no screen
        // alive.
        CommonApplication.setContext(getInstance().getApplicationContext());
        CommonApplication.operMapCallBack = operMapCallBack;
        CommonApplication.currentCurrency = SettingUtil.getInstance().getCurrency();
        CommonApplication.currentLanguage = SettingUtil.getInstance().getLanguage();
        // Notifications from the common library's map downloads open MyMapDownloadActivity through
        // this PendingIntent.
        CommonApplication.downloadPendingIntent = getDefalutIntent();
        CommonApplication.CommonHttpUtils();

        // These build switches are assigned on every start, so any value set before onCreate is
        // overwritten; restartAPPIfNeeded and inStallCockroach read RELEASE_VERSION and
        // DEBUG_LOG_OUTPUT from here.
        CommonVersionDef.IS_FOUR_DIMENSIONS = false;
        CommonVersionDef.OPENTRACK = false;
        CommonVersionDef.DEBUG_LOG_OUTPUT = false;
        CommonVersionDef.RELEASE_VERSION = true;
        CommonVersionDef.DELETE_UNCAMPATIBLE_MAP = true;
        CommonVersionDef.SHOW_NEW_VERSION_DIALOG = true;
        CommonVersionDef.ENABLE_PRODUCT_PRICE_PAYMENT = false;
        CommonVersionDef.APP_CHANNEL = "Baidu";
        CommonVersionDef.ENABLE_MTA_STATISTIC = false;
        CommonVersionDef.VERSION_FILE_URL = "http://download.vendor.example/zip/Version_16.json";
        CommonVersionDef.GOOGLE_PLAY_VERSION = false;
        CommonVersionDef.DOWNLOADURL = "http://download.vendor.example/zip/";
        CommonVersionDef.ONLINEMAP_SERVICEURL = "https://es.travel.example:8453/es/";
        CommonVersionDef.IS_LUSHAN_APP = false;
        // The common library builds its map paths from the package name.
        CommonConstant.mapAppPath = getPackageName();

        // Trust only the bundled server certificate
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{new Buffer().writeUtf8(CER_ERIL).inputStream()}, null, null);
        // The SSL params come from the PEM text in CER_ERIL, turned into a stream with okio; the
        // two null arguments mean no client key store or password is supplied, so no client
        // certificate is presented.
        OkHttpUtils.initClient(OkHttp3Instrumentation.newOkHttpClientBuilder()
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build()
        );

        CommonSettingUtil.getInstance(this).setTranslationId("YOUR_TRANSLATION_ID");
        TranslateTools.getTranslationkey(this);


        // Must exist before freshMapRunnable runs, since that runnable calls it without a null
        // check.
        m_topWnd = new CTopWnd();
        // The thread must be started before getLooper, which waits until the looper is ready and
        // returns null for a thread that was never started.
        msgloopthread = new HandlerThread("zorrogps-thread");
        msgloopthread.start();
        Looper loop = msgloopthread.getLooper();
        CommonApplication.zorroHandler = new Handler(loop);
        Looper mainLooper = Looper.getMainLooper();
        SynoriaApplication.mainHandler = new Handler(mainLooper);

        // A second thread with its own queue, so service work does not wait behind map work on the
        // zorro thread.
        servicethread = new HandlerThread("service-thread");
        servicethread.start();
        loop = servicethread.getLooper();
        serviceHandler = new Handler(loop);

        instance = this;
        IntentFilter filter = new IntentFilter("android.INIF.SDSD");
        // sendBroadcast returns at once; onCreate does not wait for any receiver to handle the
        // broadcast.
        Intent intent = new Intent();
        intent.setAction("android.INIF.SDSD");
        sendBroadcast(intent);
        // Runs on the main thread during startup, before the REST client reads the login state in
        // initHttp.
        tanferUser();
        // Application.onCreate runs in every process of the app, so the network-change receiver is
        // registered only in the main process to avoid one receiver per process.
        if (isAppMainProcess())
            NetUtil.registerNetChangeReceiver(this);
        // Fresco is set up through Phoenix with downsampling on, so large images are decoded at
        // sizes closer to their views.
        Phoenix.init(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build());
        OnlineMapJniMethods.getMapVersion();
        registerOpenCloseMicro();
        // The third argument turns off Bugly's debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        PreferenceFile.init(instance);
        initHttp(5);
        HuaWeiPushUtil.getToken(this);
    }

    /**
     * In a background thread, compares the installed versionCode with the one saved under
     * "versionCode" (default 0). When the installed one is higher, it clears the top POI photo
     * folder and saves the new code. For example, saved 0 and installed 16 deletes the folder and
     * stores 16; a later start with 16 again, or a downgrade, does nothing.
     */
    public static void deleteFile() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    int versionCode = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(),0).versionCode;
                    int oldVersionCode =  SettingUtil.getInstance().getInt("versionCode", 0);

                    if(versionCode > oldVersionCode){
                        File file = new File(Tools.getTopPoiPhotoFolderPath());
                        Utils.deleteFile(file);
                        // Saved only after the delete, so an exception thrown while deleting
                        // leaves the old code stored and the cleanup is tried again on the next
                        // call.
                        SettingUtil.getInstance().putInt("versionCode", versionCode);
                    }
                } catch (Exception e) {
                    // Covers a failed package lookup as well as delete failures; the stored
                    // version is left unchanged.
                    Log.e("VersionInfo", "Exception",e);
                }

            }
        }).start();
        

    }

    /**
     * The current process counts as the main one when its name equals PROCESS_NAME ignoring case.
     * An empty name, meaning the pid was not found, or any exception is also treated as the main
     * process, so the caller's registration still happens when the lookup fails.
     */
    public boolean isAppMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            String process = getAppNameByPID(getInstance(), pid);
            Log.i("ProcessInfo", "PROCESS_NAME="+PROCESS_NAME+",process=" + process);

            if (TextUtils.isEmpty(process)) {
                return true;
            } else if (PROCESS_NAME.equalsIgnoreCase(process)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Scans the running processes for the given pid and returns its name, or an empty string when
     * none matches; a null list from ActivityManager makes the loop throw, which isAppMainProcess
     * catches.
     */
    public static String getAppNameByPID(Context context, int pid){
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()){
            if(processInfo.pid == pid){
                return processInfo.processName;
            }
        }
        return "";
    }


    /**
     * Request code 0 and flags 0 let the system hand back the same PendingIntent for repeated
     * calls with an equal intent.
     */
    public PendingIntent getDefalutIntent() {
        Intent intent = new Intent(this,MyMapDownloadActivity.class);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Left set after the change, so other code can read it; the app language is applied again
        // because a system configuration change reloads resources.
        isChangeSystemConfigu = true;
        Tools.setLanguage(getInstance(), true, false);
    }


    @Override
    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN means every screen of the app has left view; the flag is not
        // cleared here.
        if(level == TRIM_MEMORY_UI_HIDDEN)
        {
            SynoriaApplication.isBackgroud = true;
        }
        // Saved at every trim level, not only when the UI is hidden, so the last share state is on
        // disk before the process may be killed.
        AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
    }

    /**
     * Registers a Cockroach handler whose callback logs the throwable on the main thread, writes
     * it to the exception log on the pool, and shows a toast only when DEBUG_LOG_OUTPUT is on.
     */
    private void inStallCockroach()
    {
        Cockroach.install(new Cockroach.ExceptionHandler() {
            @Override
            public void handlerException(final Thread thread, final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e("AndroidRuntime", "--->CockroachException:" + thread + "<---", throwable);

                            // Writing the log is moved off the main thread so the UI is not held
                            // up by it.
                            fixedThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Tools.addExceptionLog(throwable);
                                }

                            });

                            // onCreate sets this to false, so the toast appears only if the flag
                            // is switched on elsewhere.
                            if(CommonVersionDef.DEBUG_LOG_OUTPUT)
                            {
                                Toast.makeText(instance, "Exception Happend\n" + thread + "\n" + throwable.toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        });
    }




    /**
     * Each call posts another run 500 ms later on the map thread without removing an earlier one,
     * so two calls inside that window give two refreshes unless cancelFreshMapLast runs in
     * between.
     */
    public  void freshMapLast()
    {
        CommonApplication.zorroHandler.postDelayed(freshMapRunnable,500);
    }
    /**
     * Removes every pending post of freshMapRunnable from the map thread's queue; a run already in
     * progress is not stopped.
     */
    public  void cancelFreshMapLast()
    {
        CommonApplication.zorroHandler.removeCallbacks(freshMapRunnable);
    }

    /**
     * Static and shared, so one removeCallbacks cancels posts made through any instance.
     */
    public static  Runnable freshMapRunnable = new Runnable()
    {
        public void run()
        {
            m_topWnd.requestJavaUpdate();
        }
    };

    /**
     * Handed to CommonApplication in onCreate; every map call it makes is posted to zorroHandler,
     * so CTopWnd is driven from one thread in arrival order.
     */
    OperMapCallBack operMapCallBack = new OperMapCallBack() {

        @Override
        public void AddRemovePackage(final int nPackageID, final boolean bAdd, final boolean bNaviPackage) {

            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.AddRemovePackage(nPackageID, bAdd, bNaviPackage);

                    // For package ids 0, 9997 and 9996, after the add or remove, preference 2 is
                    // set again to the LANGUAGE_LIST entry picked by the saved language index.
                    if(nPackageID == 0 || nPackageID == 9997 || nPackageID == 9996)
                    {
                        CTopWnd.setPrefValue(2, Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()], false);
                    }
                }

            });
        }

        // Centres the map on the package's centre point at level 6, with position style 2, mode 0
        // and angle 0.
        @Override
        public void ViewMapCallBack(final int mapId) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    MPoint point1 = CTopWnd.GetPackageCenterPt(mapId);
                    CTopWnd.SetPosition(point1.x, point1.y);
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetLevel(6);
                    CTopWnd.SetMode(0);
                    CTopWnd.SetAngle(0);

                }
            });
            // Runs on the calling thread right after the post, without waiting for the map move to
            // finish on the map thread.
            ActivityUtils.viewDownloadMap();

        }
    };



    // Moves a user stored in the old settings format into the user database
    private void tanferUser() {
        String userInfo = SettingUtil.getInstance().getUserInfo();
        if(!TextUtils.isEmpty(userInfo)){
            UserInfoBean userInfoBean = new Gson().fromJson(userInfo,UserInfoBean.class);
            // Only records with an empty or "username" identity type are copied into the database;
            // other identity types are not copied, but the old record is still cleared below.
            if(userInfoBean != null && (TextUtils.isEmpty(userInfoBean.getIdentityType()) || "username".equals(userInfoBean.getIdentityType()))){
                    UserInfo info = new UserInfo();
                    info.setUserId(userInfoBean.getUserId());
                    info.setPassword(userInfoBean.getPassword());
                    info.setMobile(userInfoBean.getMobile());
                    info.setAvatar(userInfoBean.getAvatar());
                    info.setEmail(userInfoBean.getEmail());
                    info.setCity(userInfoBean.getCity());
                    info.setGender(userInfoBean.getGender());
                    info.setImage(userInfoBean.getImage());
                    info.setIdentityType("username");
                    info.setMiles(userInfoBean.getMiles());
                    info.setNickName(userInfoBean.getNickName());
                    info.setLoginId(userInfoBean.getLoginId());
                    info.setUserType(userInfoBean.getUserType());
                    // A null visible value becomes false; otherwise Boolean.parseBoolean makes
                    // "true" in any case true and every other string false.
                    info.setVisible(userInfoBean.getVisible() == null ? false : Boolean.parseBoolean(userInfoBean.getVisible()));
                    info.setCountryCode(userInfoBean.getCountryCode());
                    info.setUpdateTime(userInfoBean.getUpdateTime());
                    UserInfoOperDb.getInstance().saveOrUpdateUser(info);
            }
            // Clearing the old setting makes the move happen once, since later starts find it
            // empty and skip.
            SettingUtil.getInstance().setUserInfo("");
        }
    }

    /**
     * Starts wake-word listening with the keyword file bundled in assets; does nothing until
     * myWakeup has been assigned.
     */
    public void startVoice()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("kws-file", "assets:///WakeUp.bin");
        if(myWakeup != null)
            myWakeup.start(params);
    }

    public void stopVoice()
    {
        if(myWakeup != null)
            myWakeup.stop();
    }

    /**
     * Stops wake-word listening whenever any activity other than ActivityMiniUnit pauses; the
     * other lifecycle callbacks do nothing.
     */
    private void registerOpenCloseMicro()
    {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                if(!(activity instanceof ActivityMiniUnit))
                    stopVoice();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * Configures the REST client with a fixed base URL, 10 for each timeout and logging on, then
     * adds a userId header only when a user id is stored and the account reports a login.
     */
    private void initHttp(int needRefreshToken){
        HttpUtil.init(this);

        String baseUri = "https://taxi.travel.example:8087/TravelAction/outer/";
        HashMap<String, Object> headers = new HashMap<>();
        HttpUtil.getInstance().startConfig().setBaseUrl(baseUri)
                .setConnectTimeout(10)
                .setReadTimeout(10)
                .setWriteTimeout(10)
                .setHeaders(headers)
                .setLog(true);
        // A fresh map is used, so the one passed to setHeaders stays empty and the userId reaches
        // the client only through addHeaderInit.
        headers = new HashMap<>();
        if (!TextUtils.isEmpty(AccountUtils.getUserId()) && AccountUtils.isLogin()) {
            headers.put( "userId", AccountUtils.getUserId());
        }

        HttpUtil.getInstance().startConfig().addHeaderInit(headers);
    }

    /**
     * Compared with the running process name in isAppMainProcess to decide whether this is the
     * main process.
     */
    private String PROCESS_NAME = "com.synoria.worldlist";

    /**
     * PEM text that onCreate turns into a stream for the OkHttp trust manager; as an instance
     * field it is set in the constructor, before onCreate reads it.
     */
    private String CER_ERIL = "-----BEGIN CERTIFICATE-----\n" +
            "MIIEIDCCA4mgAwIBAgIEBr+PhzANBgkqhkiG9w0BAQsFADCCAUAxCzAJBgNVBAYTAkNOMRAwDgYD\n" +
            "VQQIEwdCZWlqaW5nMRAwDgYDVQQHEwdCZWlqaW5nMRQwEgYDVQQKEwtqaW5nY2FpbHZ0dTEUMBIG\n" +
            "A1UECxMLamluZ2NhaWx2dHUxITAfBgNVBAMTGHB1cmNoYXNlLmppbmdjYWlsdnR1Lm9yZzEgMB4G\n" +
            "A1UEAxMXcGFydG5lci5qaW5nY2lhbHZ0dS5vcmcxHjAcBgNVBAMTFWZ0cGV1LmppbmdjYWlsdnR1\n" +
            "Lm9yZzEeMBwGA1UEAxMVZnRwY24uamluZ2NhaWx2dHUub3JnMRwwGgYDVQQDExNmdHAuamluZ2Nh\n" +
            "aWx2dHUub3JnMR8wHQYDVQQDExZzb2NpYWwuamluZ2NhaWx2dHUub3JnMR0wGwYDVQQDExR0YXhp\n" +
            "LmppbmdjYWlsdnR1Lm9yZzAgFw0xNzAxMDIwODQ5MTJaGA8yMTE2MTIwOTA4NDkxMlowggFAMQsw\n" +
            "CQYDVQQGEwJDTjEQMA4GA1UECBMHQmVpamluZzEQMA4GA1UEBxMHQmVpamluZzEUMBIGA1UEChML\n" +
            "amluZ2NhaWx2dHUxFDASBgNVBAsTC2ppbmdjYWlsdnR1MSEwHwYDVQQDExhwdXJjaGFzZS5qaW5n\n" +
            "Y2FpbHZ0dS5vcmcxIDAeBgNVBAMTF3BhcnRuZXIuamluZ2NpYWx2dHUub3JnMR4wHAYDVQQDExVm\n" +
            "dHBldS5qaW5nY2FpbHZ0dS5vcmcxHjAcBgNVBAMTFWZ0cGNuLmppbmdjYWlsdnR1Lm9yZzEcMBoG\n" +
            "A1UEAxMTZnRwLmppbmdjYWlsdnR1Lm9yZzEfMB0GA1UEAxMWc29jaWFsLmppbmdjYWlsdnR1Lm9y\n" +
            "ZzEdMBsGA1UEAxMUdGF4aS5qaW5nY2FpbHZ0dS5vcmcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJ\n" +
            "AoGBAOwS1Sius5yjYngOBlYvBD7zkwok7WypQiXY8zgmxMsBgjQ5g5SlLbq5NL3PBFyUxQCCfvIc\n" +
            "VaHjdkcn8BbdT4dPQcy11GNJIaAthiBU0aZesjHV6eQPRIbEKhE1we4MNTHKuOP9i2hJdqfKu6N6\n" +
            "HFRN5mpgJcgtsY+2XaNfdNBXAgMBAAGjITAfMB0GA1UdDgQWBBSSDwCIeSQWfxvDnABgCusJVejS\n" +
            "ITANBgkqhkiG9w0BAQsFAAOBgQBKCo3PDF4mO13JKEMsjNPzIaOgpbWcHo3FkQedfJjjJaF/fjiv\n" +
            "Kkeeq2LJq3Z+7+Lu6zyFl20nNtrfS+idAUIVGvwkka/vsOBNxgjh1n/rYKxqpl+432XipIMvN3CN\n" +
            "ITANBgkqhkiG9w0BAQsFAAOBgQBKCo3PDF4mO13JKEMsjNPzIaOgpbWcHo3FkQedfJjjJaF/fjiv\n" +
            "wNKSht/WuZOlSofMXfuxR/9z6K6Dx9I6GPJlZ3PNBfS9GQ==\n" +
            "-----END CERTIFICATE-----";
}

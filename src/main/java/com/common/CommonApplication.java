/*
 * Holds process-wide state as public statics: the context and current activity, queues for
 * base-map, voice and third-party APK downloads, notification handles, callbacks, and flags for
 * language, day/night, sharing and download recovery. Other code reads and writes these fields
 * directly, and the singleton object carries none of this state itself. setContext must run before
 * CommonHttpUtils, because that method casts the stored context to Application. initCrash installs
 * the crash handler only in release builds.
 */
package com.common;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.common.beans.ApkVersionInfo;
import com.common.beans.AppSharePositionBean;
import com.common.beans.DownloadInfo;
import com.common.beans.WordCity;
import com.common.callback.ICrashCallBack;
import com.common.callback.MapPurchaseCallBack;
import com.common.callback.OperMapCallBack;
import com.common.callback.UpdateApkCallBack;
import com.common.download.DownloadFailedTask;
import com.common.utils.CrashHandler;
import com.common.utils.tools.CommonVersionDef;
import com.lidroid.xutils.http.HttpHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@Instrumented
public class CommonApplication {
    /**
     * Set through setContext, and must hold an Application, since CommonHttpUtils casts it twice
     * and a null or Activity context would fail there.
     */
    public static Context mContext;

    /**
     * Created on the first getInstance call and then reused, but the class declares no instance
     * fields, so the object only serves as a handle.
     */
    public static CommonApplication instance;
    /** 底图下载异步任务 */
    public static HttpHandler mapDownloadHandler;
    /** 语音下载异步任务 */
    public static HttpHandler ttsDownloadHandler;

    public static Activity mActivity;

    public static ApkVersionInfo apkVersionInfo;
    public static UpdateApkCallBack updateApkCallBack;

    /**
     * 本地栅格列表显示内的条目，每加载一个栅格条目需要插入这个队列，以满足增量地图功能
     */
    public static List<DownloadInfo> downloadQueue = new LinkedList<DownloadInfo>();
    /**
     * 底图正在下载的队列，因为有并发下载的功能，所以要加入一个队列
     */
    public static List<DownloadInfo> downloadingQueue = new LinkedList<DownloadInfo>();

    // 等待下载队列；
    public static List<DownloadInfo> waittingQueue = new LinkedList<DownloadInfo>();
    /**
     * 第三方APK的下载队列
     * */
    public static List<DownloadInfo> otherApkDownloadQueue = new LinkedList<DownloadInfo>();

    public static String keyDownloadStorageRoot = "";

    // ----------------------------- 通知相关全局静态变量 ------------------------------------------
    public static PendingIntent downloadPendingIntent;
    public static NotificationManager notificationManager;

    /** 当前解锁的地区 */
    public static int currentCurrency;
    /** 将要解锁的地区 */
    public static int currentPositionId;

    public static Handler zorroHandler;

    /**
     * Both containers start as null, so code reading them must handle the case where no layout has
     * been assigned yet.
     */
    public static LinearLayout mapDownloadingContainer = null;
    public static LinearLayout ttsDownloadingContainer = null;

    /** 切换中英 */
    public static int currentLanguage = 0;

    /**
     * Like the other queues here, this is a plain LinkedList shared through a static field, so its
     * entries outlive any single screen.
     */
    public static List<DownloadFailedTask> downloadFailedList = new LinkedList<DownloadFailedTask>();

    /** 分享进来的城市用于显示对应的名称 */
    public static WordCity showWordCity;

    /** 载入栅格列表循环用，遍历全部招数，排除隐藏的（站点） */
    public static WordCity allWordCity;

    public static MapPurchaseCallBack mapPurchaseCallBack;
    public static OperMapCallBack operMapCallBack;

    // --------------- 语音相关 ---------------
    /** 语音下载的队列 */
    public static List<DownloadInfo> ttsDownloadQueue = new LinkedList<DownloadInfo>();

    /** 语音正在下载的队列，因为有并发下载的功能，所以要加入一个队列 */
    public static List<DownloadInfo> ttsDownloadingQueue = new LinkedList<DownloadInfo>();

    // 等待下载队列；
    public static List<DownloadInfo> ttsWaittingQueue = new LinkedList<DownloadInfo>();

    /**
     * Starts as true when the class loads and keeps its value until some code assigns it.
     */
    public static boolean isDayNight = true;

    /**
     * Created eagerly, so readers get an empty bean rather than null before any share has been
     * stored.
     */
    public static AppSharePositionBean lastShareBean = new AppSharePositionBean();
    /** 分享点定位成功判断 true 已成功定位 */
    public static boolean isPositionSuccess = false;

    /** 自动下载城市功能，版本号，在App启动时初始化设为默认值，在几个点使用 */
    public static int autoDownloadVersionCode = 5;
    /** 异常后恢复下载，默认false，在开始下载时赋值true，下载成功赋值false */
    public static boolean isRecoveryDownload = false;
    /** 判断是否正在同步收藏数据 */
    public static boolean isSyncingFavorite = false;

    /**
     * Private, so the only way to get an object is getInstance.
     */
    private CommonApplication() {
    }

    /**
     * Lazy creation: the first call builds the object and later calls return the same reference.
     */
    public static CommonApplication getInstance() {
        if (instance == null) {
            instance = new CommonApplication();
        }
        return instance;
    }

    /**
     * The parameter shadows the static field, so the assignment names the class explicitly.
     */
    public static void setContext(Context mContext) {
        CommonApplication.mContext = mContext;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化okgo框架
     */
    public static void CommonHttpUtils() {
        // must call this first
        OkGo.getInstance().init((Application) mContext);
        // The builder comes from the instrumentation helper rather than from OkHttp directly, and
        // all the settings below are applied to it.
        OkHttpClient.Builder builder = OkHttp3Instrumentation.newOkHttpClientBuilder();
        // 超时时间
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        // Read, write and connect each allow 60000 ms, which is 60 seconds, before a request gives
        // up.
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
        // A third cast to Application, needed because SPCookieStore takes the application to reach
        // its shared preferences.
        Application application = (Application) mContext;
        // 使用sp保持cookie，如果cookie不过期，则一直有效
        CookieJarImpl cookieJar1 = new CookieJarImpl(new SPCookieStore(application));
        // Cookies kept in shared preferences survive restarts and are resent until they expire.
        builder.cookieJar(cookieJar1); // 方法二：自动管理cookie
        // other setting
        OkGo.getInstance().init((Application) mContext).setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1) // 全局统一缓存时间
                .setRetryCount(3);
    }

    // 崩溃记录
    public static void initCrash(ICrashCallBack callBack) {
        // In non-release builds no handler is installed, so crashes keep the platform's default
        // handling and the callback is never used.
        if (CommonVersionDef.RELEASE_VERSION) {
            CrashHandler crashHandler = CrashHandler.getInstance(callBack);
            // The handler is obtained with the callback first and only becomes active after init.
            crashHandler.init();
        }
    }
}

package com.synoria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.beans.AppJumpInfoBean;
import com.common.beans.SearchResultClickEvent;
import com.common.download.DownloadMapUtils;
import com.common.download.DownloadTTSUtils;
import com.common.download.newdownload.NewMapDownLoadUtils;
import com.common.beans.CityItemInfo;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonUtils;
import com.common.utils.tools.CommonUnitConvert;
import com.common.utils.tools.CommonVersionDef;
import com.common.utils.tools.FileUtils;
import com.dorlanor.OnlineMapLogic;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.CTopWnd;
import com.synoria.bean.UserSaveBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.OperDb;
import com.synoria.jnibean.PublicRouteLineBean;
import com.synoria.map.Utils;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.HotelFilterMsgBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.services.LocationTrackTestServise;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import de.greenrobot.event.EventBus;

/**
 * Static helpers of the app: display metrics, network, notifications, language and currency,
 * prices, zip pictures, paths, sharing, user info and small file logs. Several helpers read
 * SynoriaApplication.getInstance() instead of taking a context argument. Where
 * com.common.utils.tools.Tools or another class already does the work, the call is handed on.
 */
@SuppressLint("SimpleDateFormat")
public class Tools {

    /** Path of the zip archive last opened for pictures; shared with ImageLoadZipUtils. */
    public static String sLastZipPath = "";
    /** Archive opened for sLastZipPath, kept open so repeated lookups in it are cheap. */
    public static ZipFile lastZipFileFile = null;

    /** Map package the user is looking at, set by the screens that move the map. */
    private static int sCurrentPackageId = 0;
    /** Map package under the GPS position. */
    private static int sCurrentGPSPackageId = 0;
    /** Data folder of the map engine, set at start; package picture archives are under it. */
    private static String sUtilDataPathForZip = "";
    /** Result of the last online admin lookup, see getAdminId. */
    private static Map<String, String> sLastAdminMap = new HashMap<String, String>();
    private static float sLastAdminX = 0;
    private static float sLastAdminY = 0;

    private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    /** Taxi fares in euro (currency code 2): per kilometre and per minute. */
    private static final float TAXI_DISTANCE_PRICE = 1.0f;
    private static final float TAXI_TIME_PRICE = 0.25f;
    private static final int TAXI_PRICE_CURRENCY = 2;

    /** Viator products are shown at this share of their list price. */
    private static final float VIATOR_SHOW_RATE = 0.9f;

    /** Reviews can be written within this distance of the place, in metres. */
    private static final int REVIEW_MAX_DISTANCE = 3000;

    /** Country id of China in the map data. */
    private static final int CHINA_COUNTRY_ID = 1;

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Told when the helicopter (landmark) data of a package has been downloaded and unpacked.
     */
    public interface DownloadHeliDataCallback {
        void onSuccess(int packageId);
    }

    private static Context appContext() {
        return SynoriaApplication.getInstance();
    }

    // ------------------------------------------------------------------------------------------
    // logs
    // ------------------------------------------------------------------------------------------

    public static void addDebuglog(String message) {
        com.common.utils.tools.Tools.addDebuglog(message);
    }

    /**
     * Appends the message to the named file in external storage, only while debug output is on.
     */
    public static void addDebuglog(String message, String fileName) {
        if (!CommonVersionDef.DEBUG_LOG_OUTPUT)
            return;
        appendLog(new File(Environment.getExternalStorageDirectory(), fileName), message);
    }

    public static void addDebuglogFile(String message, String fileName) {
        com.common.utils.tools.Tools.addDebuglogFile(message, fileName);
    }

    public static void writeLogToLocal(String message) {
        com.common.utils.tools.Tools.writeLogToLocal(message);
    }

    public static void addConnectedLog(String condition, String value) {
        addDebuglog("xmpp connect check: " + condition + "=" + value, "chatConnectedLog.txt");
    }

    public static void addLoginFailedlog(String message, String fileName) {
        addDebuglog(message, fileName);
    }

    public static void addLogoutLog(String message) {
        addDebuglog(message, "chatLogoutLog.txt");
    }

    public static void addPedometer(String tag, int steps) {
        addDebuglog(tag + " steps=" + steps, "pedometerLog.txt");
    }

    public static void addPushlog(String message) {
        addDebuglog(message, "pushLog.txt");
    }

    public static void addReconnectListenerlog(String message) {
        addDebuglog(message, "chatReconnectLog.txt");
    }

    public static void addSendMom(String step, String message) {
        addDebuglog(step + ": " + message, "sendMomentLog.txt");
    }

    public static void addSendPiclog(String message) {
        addDebuglog(message, "sendChatPicLog.txt");
    }

    /**
     * Chat sending trace, written like the other chat logs.
     */
    public static void sendChatText(String message) {
        addDebuglog(message, "sendTextSingle.txt");
    }

    /**
     * Writes the throwable with its stack trace to a file of its own under the app's external
     * folder "excepition". Release builds write nothing.
     */
    public static void addExceptionLog(Throwable e) {
        if (CommonVersionDef.RELEASE_VERSION || e == null)
            return;
        File base = appContext().getExternalFilesDir(null);
        if (base == null)
            return;
        File dir = new File(base, "excepition");
        if (!dir.exists())
            dir.mkdirs();
        StringBuilder sb = new StringBuilder();
        sb.append(e.toString()).append("\r\n");
        for (StackTraceElement element : e.getStackTrace()) {
            sb.append(element).append("\r\n");
        }
        Throwable cause = e.getCause();
        if (cause != null) {
            sb.append("Caused by: ").append(cause.toString()).append("\r\n");
            for (StackTraceElement element : cause.getStackTrace()) {
                sb.append(element).append("\r\n");
            }
        }
        String name = "exception_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".txt";
        appendLog(new File(dir, name), sb.toString());
    }

    private static void appendLog(File file, String message) {
        FileOutputStream fos = null;
        try {
            String msg = message + ", "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date()) + "\n";
            fos = new FileOutputStream(file, true);
            fos.write(msg.getBytes());
        } catch (Exception ex) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Current time with seconds, for log lines.
     */
    public static String getSecondTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date());
    }

    // ------------------------------------------------------------------------------------------
    // display
    // ------------------------------------------------------------------------------------------

    public static int dip2px(Context context, float dpValue) {
        return com.common.utils.tools.Tools.dp2Px(context, dpValue);
    }

    public static int dp2Px(Context context, float dp) {
        return com.common.utils.tools.Tools.dp2Px(context, dp);
    }

    public static int px2Dp(Context context, float px) {
        return com.common.utils.tools.Tools.px2Dp(context, px);
    }

    /**
     * Unlike the common helper this also takes a non-Activity context, reading the resources'
     * metrics then.
     */
    public static int getScreenWidth(Context context) {
        return getDphw(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDphw(context).heightPixels;
    }

    /**
     * Metrics of the default display for an Activity, else of the context's resources.
     */
    public static DisplayMetrics getDphw(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            } else {
                dm.setTo(context.getResources().getDisplayMetrics());
            }
        }
        return dm;
    }

    /**
     * Density in dpi, used as the inDensity of decoded pictures.
     */
    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static float getetScreenDPI(Context context) {
        return getDphw(context).densityDpi;
    }

    public static boolean isLandscape(Context context) {
        return com.common.utils.tools.Tools.isLandscape(context);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return dp2Px(context, 24);
    }

    public static int getStatusBarHeightInDP(Context context) {
        return px2Dp(context, getStatusBarHeight(context));
    }

    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Whether the device draws a software navigation bar.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return rs.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Whether the navigation bar is on screen now: the real display is taller or wider than the
     * area the window may use.
     */
    public static boolean isNavigationBarShow(Activity activity) {
        if (!checkDeviceHasNavigationBar(activity))
            return false;
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    /**
     * Colors the status bar; with darkText the icons are drawn dark (Android 6 and later).
     */
    public static void setStatusBarStyle(Activity activity, int color, boolean darkText) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Shows or hides the half transparent cover laid over a screen while a pop-up is open.
     */
    public static void setHalfTransparentIsShow(View view, boolean isShow) {
        if (view == null)
            return;
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the list as tall as all its rows, so it can sit inside the scroll view, and scrolls
     * the scroll view to the given y.
     */
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView, ScrollView scrollView, int scrollY) {
        if (listView == null)
            return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getScreenWidth(context), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        if (scrollView != null) {
            final ScrollView sv = scrollView;
            final int y = scrollY;
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(0, y);
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------
    // keyboard
    // ------------------------------------------------------------------------------------------

    public static void hideKeyBoard(Context context) {
        com.common.utils.tools.Tools.hideKeyBoard(context);
    }

    public static void hideKeyBoard(Context context, EditText editText) {
        com.common.utils.tools.Tools.hideKeyBoard(context, editText);
    }

    public static void hideKeyBoard(EditText editText, Context context) {
        com.common.utils.tools.Tools.hideKeyBoard(context, editText);
    }

    public static void showSoftInput(Context context, EditText editText) {
        com.common.utils.tools.Tools.showSoftInput(context, editText);
    }

    public static void showSoftInput(Context context, EditText editText, long delayTime) {
        com.common.utils.tools.Tools.showSoftInput(context, editText, delayTime);
    }

    public static void showSoftInput(EditText editText, Context context) {
        com.synoria.shopplatform.utils.Tools.showSoftInput(context, editText);
    }

    public static void showKeyboard(EditText inputView, Context context) {
        com.synoria.shopplatform.utils.Tools.showKeyboard(inputView, context);
    }

    // ------------------------------------------------------------------------------------------
    // network, device, app state
    // ------------------------------------------------------------------------------------------

    public static boolean isNetworkConnected() {
        return com.common.utils.tools.Tools.isNetworkConnected(appContext());
    }

    public static boolean isNetworkConnected(Context context) {
        return com.common.utils.tools.Tools.isNetworkConnected(context);
    }

    public static String getNetworkInfo() {
        return com.common.utils.tools.Tools.getNetworkInfo(appContext());
    }

    public static boolean isAppRunning(Context context) {
        return com.common.utils.tools.Tools.isAppRunning(context);
    }

    public static boolean isInStackTop(Context context, String className) {
        return com.common.utils.tools.Tools.isInStackTop(context, className);
    }

    /**
     * Whether a service of this app with the given class name is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceExisted(Context context, String className) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null)
            return false;
        for (android.app.ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any activity of the app is still open (ActivityUtils keeps them).
     */
    public static boolean isHasActivity() {
        return ActivityUtils.getTopActivity() != null;
    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        return com.common.utils.tools.Tools.checkPermissionGranted(context, permission);
    }

    public static void Vibrate(Context context, long milliseconds) {
        com.common.utils.tools.Tools.Vibrate(context, milliseconds);
    }

    /**
     * Device id used towards the servers (kept in the settings once made).
     */
    public static String getIemi() {
        return CTopWnd.getDeviceID(appContext());
    }

    public static String getHuaweiToken(Context context) {
        return SettingUtil.getInstance().getHuaweiPushToken();
    }

    public static int getVersionCode() {
        return com.common.utils.tools.Tools.getVersionCode();
    }

    public static String getAppVersion() {
        try {
            return appContext().getPackageManager().getPackageInfo(appContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isGpsEnable() {
        LocationManager lm = (LocationManager) appContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether any location provider (GPS or network) is switched on.
     */
    public static boolean isOpenLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null)
            return false;
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system location settings.
     */
    public static void openLocation(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * Whether the position is known. If not, the user is asked to switch location on when it is
     * off, or told that the position is still being fixed.
     */
    public static boolean isLocationFixed(Context context) {
        if (SynoriaApplication.isPositionSuccess)
            return true;
        if (!isOpenLocation(context))
            com.synoria.map.logics.DialogShowLogic.showGpsDialog(context);
        else
            showToast(com.synoria.worldlist.R.string.sGettingCurrentPosition);
        return false;
    }

    /**
     * Tells the map engine whether the phone is charging.
     */
    public static void setPowerConnection() {
        Intent battery = appContext().registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        CTopWnd.SetPowerConnect(plugged != 0);
    }

    /**
     * Installs the APK at path with the system installer.
     */
    public static void installApk(String path, Context context) {
        File apk = new File(path);
        if (!apk.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, Constant.APPID_PROVIDER, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------------------------------
    // notifications and toasts
    // ------------------------------------------------------------------------------------------

    public static void cancelNotification(int id, Context context) {
        if (context == null)
            return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.cancel(id);
    }

    public static void cancelAllNotification(Context context) {
        com.common.utils.tools.Tools.cancelAllNotification(context);
    }

    public static void showToast(int resId) {
        showToast(appContext().getString(resId));
    }

    /**
     * One toast at a time, always shown on the main thread.
     */
    public static void showToast(final String text) {
        if (TextUtils.isEmpty(text))
            return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (sToast != null)
                    sToast.cancel();
                sToast = Toast.makeText(appContext(), text, Toast.LENGTH_SHORT);
                sToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            sMainHandler.post(show);
    }

    /**
     * Told once when an offline search starts without network: the results come from the
     * downloaded maps only.
     */
    public static void showOfflineSearchToast(Activity activity) {
        if (SynoriaApplication.isOfflineSearchTipShowed || isNetworkConnected())
            return;
        SynoriaApplication.isOfflineSearchTipShowed = true;
        showToast(com.synoria.worldlist.R.string.sOfflineSearchTip);
    }

    public static String formateString(int resId, Object... args) {
        return String.format(appContext().getString(resId), args);
    }

    // ------------------------------------------------------------------------------------------
    // language and locale
    // ------------------------------------------------------------------------------------------

    /**
     * Index of the app language in the settings (0 Chinese, 1 English, 2 French), or the one the
     * system language maps to while none is saved.
     */
    private static int getLanguageIndex() {
        int index = SettingUtil.getInstance().getLanguage();
        if (index < 0 || index >= Constant.LANGUAGE_LIST.length) {
            index = getSystemLanguageIndex();
        }
        return index;
    }

    private static int getSystemLanguageIndex() {
        String lan = Locale.getDefault().getLanguage();
        if ("zh".equals(lan))
            return 0;
        if ("fr".equals(lan))
            return 2;
        return 1;
    }

    /**
     * Language code the servers and the map engine use (4 Chinese, 8 English, 10 French).
     */
    public static int getRequestLanguage() {
        return Constant.LANGUAGE_LIST[getLanguageIndex()];
    }

    public static boolean isChinese() {
        return getRequestLanguage() == 4;
    }

    /**
     * Locale of the app language: zh_CN, fr_FR, or en for every other language.
     */
    public static Locale getAppLocale() {
        switch (getRequestLanguage()) {
            case 4:
                return Locale.SIMPLIFIED_CHINESE;
            case 10:
                return Locale.FRANCE;
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Two-letter code of the app language: "zh", "en" or "fr".
     */
    public static String getCurrentLanguage() {
        return getAppLocale().getLanguage();
    }

    /**
     * Whether the phone is set up for China.
     */
    public static boolean isChina() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * Whether the map package belongs to China.
     */
    public static boolean isChinaId(int mapId) {
        CityItemInfo info = NewMapDownLoadUtils.getCityItemById(mapId);
        return info != null && info.getCountryId() == CHINA_COUNTRY_ID;
    }

    /**
     * First start: while no language is saved, the one matching the system language is saved.
     */
    public static void setSysLan2DefLan() {
        if (SettingUtil.getInstance().getLanguage() < 0) {
            SettingUtil.getInstance().saveLanguage(getSystemLanguageIndex());
        }
    }

    /**
     * Applies the app language to the resources of the application and of the given context.
     * fromSystem is true when the system configuration changed; byUser when the user picked a new
     * language, which also drops the cached translations of the default Locale.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, boolean fromSystem, boolean byUser) {
        CommonApplication.currentLanguage = SettingUtil.getInstance().getLanguage();
        Locale locale = getAppLocale();
        if (byUser) {
            Locale.setDefault(locale);
        }
        updateLocale(appContext().getResources(), locale);
        if (context != null && context.getResources() != appContext().getResources()) {
            updateLocale(context.getResources(), locale);
        }
    }

    /**
     * Switches the application resources to the locale, e.g. to read strings of another language
     * for a moment.
     */
    public static void resetLocale(Locale locale) {
        updateLocale(appContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources res, Locale locale) {
        Configuration config = res.getConfiguration();
        if (locale.equals(config.locale))
            return;
        config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Context for an activity's attachBaseContext, carrying the app language.
     */
    public static Context setLocal(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return context;
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getAppLocale());
        return context.createConfigurationContext(config);
    }

    /**
     * Resources in the app language and at the normal font scale, whatever the system font size.
     */
    @SuppressWarnings("deprecation")
    public static Resources getResource(Resources res) {
        Configuration config = res.getConfiguration();
        Locale locale = getAppLocale();
        if (config.fontScale != 1.0f || !locale.equals(config.locale)) {
            config.fontScale = 1.0f;
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Locale string the hotel and tour booking services take.
     */
    public static String getHotelLocale() {
        switch (getRequestLanguage()) {
            case 4:
                return "zh_CN";
            case 10:
                return "fr_FR";
            default:
                return "en_US";
        }
    }

    public static String getHotelCurrencyCode() {
        return UnitConvert.getRequestCurrencyStr();
    }

    public static String getViatorCurrencyCode() {
        return UnitConvert.getRequestCurrencyStr();
    }

    /**
     * Resource id of the string with that name, 0 when there is none.
     */
    public static int getStringByName(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "string", packageName);
    }

    // ------------------------------------------------------------------------------------------
    // currency and prices (currency codes: 0 CNY, 1 USD, 2 EUR, 3 GBP)
    // ------------------------------------------------------------------------------------------

    /**
     * While no currency is saved, the one of the app language is saved (CNY for Chinese, EUR for
     * French, USD otherwise); the current currency of the common module follows the setting.
     */
    public static void setCurrency() {
        int currency = SettingUtil.getInstance().getCurrency();
        if (currency < 0) {
            switch (getRequestLanguage()) {
                case 4:
                    currency = 0;
                    break;
                case 10:
                    currency = 2;
                    break;
                default:
                    currency = 1;
                    break;
            }
            SettingUtil.getInstance().saveCurrency(currency);
        } else {
            CommonApplication.currentCurrency = currency;
        }
    }

    public static String getShowUnit() {
        return CommonUnitConvert.getShowUnit();
    }

    /**
     * Symbol of the currency prices are entered in.
     */
    public static String getPriceUnitByLanguage() {
        return CommonUnitConvert.getShowUnit();
    }

    /**
     * Price given in srcCurrency, in the current currency.
     */
    public static float getPriceByUnit(float price, int srcCurrency) {
        return UnitConvert.getShowPrice(price, srcCurrency);
    }

    public static float changeCurrency(float price, int srcCurrency) {
        return UnitConvert.getShowPrice(price, srcCurrency);
    }

    /**
     * Price in the current currency, rounded to cents.
     */
    public static float getShowPrice(float price, int srcCurrency) {
        return format2Decimal(UnitConvert.getShowPrice(price, srcCurrency));
    }

    public static float getShowPrice(float price, String currency) {
        return getShowPrice(price, UnitConvert.getCurrencyByStr(currency));
    }

    /**
     * Inverse of getPriceByUnit: a price typed in the current currency, in targetCurrency.
     */
    public static float changeUICurrency(float uiPrice, int targetCurrency) {
        float onePerCurrent = UnitConvert.getShowPrice(1f, targetCurrency);
        if (onePerCurrent <= 0)
            return uiPrice;
        return new BigDecimal(Float.toString(uiPrice))
                .divide(new BigDecimal(Float.toString(onePerCurrent)), 2, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     * Price with two decimals, e.g. "12.50".
     */
    public static String getDisplayPrice(float price) {
        return new DecimalFormat("0.00").format(price);
    }

    /**
     * Price without trailing zero decimals, e.g. "12.5" or "12".
     */
    public static String getPriceStr(float price) {
        return new BigDecimal(Float.toString(price)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static float format2Decimal(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String operFloat(String value1, String value2, int type) {
        return com.common.utils.tools.Tools.operFloat(value1, value2, type);
    }

    /**
     * type 1 adds, 2 subtracts, 3 multiplies, 4 divides (see com.common.utils.tools.Tools).
     */
    public static float operFloat(float value1, float value2, int type) {
        return com.common.utils.tools.Tools.operFloat(value1, value2, type);
    }

    /**
     * Fills the price view and returns the text shown (see com.common.utils.tools.Tools for the
     * sentinel values).
     */
    public static String setPrice(Context context, TextView textView, float value, int unit, boolean isSuffix, boolean isShowSpace, boolean isShowPrice) {
        com.common.utils.tools.Tools.setPrice(context, textView, value, unit, isSuffix, isShowSpace, isShowPrice);
        return textView.getText().toString();
    }

    /**
     * Price with its currency sign.
     */
    public static String setPrice(Context context, TextView textView, float value, int unit) {
        return setPrice(context, textView, value, unit, true, false, true);
    }

    public static String setPrice(Context context, TextView textView, float value, String currency, boolean isSuffix, boolean isShowSpace, boolean isShowPrice) {
        return setPrice(context, textView, value, UnitConvert.getCurrencyByStr(currency), isSuffix, isShowSpace, isShowPrice);
    }

    /**
     * Taxi fare per minute in the current currency.
     */
    public static float getCurLanTimePrice() {
        return getShowPrice(TAXI_TIME_PRICE, TAXI_PRICE_CURRENCY);
    }

    /**
     * Taxi fare per kilometre in the current currency.
     */
    public static float getCurLanDistancePrice() {
        return getShowPrice(TAXI_DISTANCE_PRICE, TAXI_PRICE_CURRENCY);
    }

    /**
     * Whole minutes, rounded up, of a time in seconds.
     */
    public static int getMinute(long seconds) {
        return (int) ((seconds + 59) / 60);
    }

    /**
     * A duration in milliseconds as HH:mm:ss.
     */
    public static String formatMiss(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Viator products are sold below their list price: this is the price shown.
     */
    public static float getViatorShowPrice(float price) {
        return operFloat(price, VIATOR_SHOW_RATE, 3);
    }

    public static int getViatorShowPrice(int price) {
        return Math.round(getViatorShowPrice((float) price));
    }

    /**
     * List price of a Viator product. A coupon between 1 and 99 is the share of the list price the
     * given price already is.
     */
    public static float getViatorOriPrice(float price, int coupon) {
        if (coupon > 0 && coupon < 100)
            return operFloat(operFloat(price, 100f, 3), coupon, 4);
        return price;
    }

    /**
     * Share, in percent, of the list price that is paid.
     */
    public static int getViatorCoupon(float price, int coupon) {
        float ori = getViatorOriPrice(price, coupon);
        if (price <= 0 || ori <= 0)
            return coupon;
        return Math.round(getViatorShowPrice(price) * 100f / ori);
    }

    /**
     * What the buyer saves on the list price.
     */
    public static float getViatorGiftPrice(float price) {
        return operFloat(price, getViatorShowPrice(price), 2);
    }

    /**
     * Expedia sort key of a sort choice of the hotel lists; unknown choices give "".
     */
    public static String getExpediaSortType(int sortType) {
        switch (sortType) {
            case 0:
                return "CITY_VALUE";
            case 1:
                return "TRIP_ADVISOR";
            case 2:
                return "PROXIMITY";
            case 3:
                return "PROMO";
            case 4:
                return "PRICE";
            case 5:
                return "PRICE_REVERSE";
            case 6:
                return "QUALITY";
            case 7:
                return "ALPHA";
            default:
                return "";
        }
    }

    /**
     * Sorts hotels found online: 4 by price rising, 5 by price falling, 1 and 6 by rating, 7 by
     * name; other choices keep the server order.
     */
    public static void sortOnLineHotel(List<RecommendPOIBean> hotels, int sortType) {
        if (hotels == null || hotels.size() < 2)
            return;
        Comparator<RecommendPOIBean> comparator = null;
        switch (sortType) {
            case 4:
                comparator = new Comparator<RecommendPOIBean>() {
                    @Override
                    public int compare(RecommendPOIBean a, RecommendPOIBean b) {
                        return Float.compare(hotelPrice(a), hotelPrice(b));
                    }
                };
                break;
            case 5:
                comparator = new Comparator<RecommendPOIBean>() {
                    @Override
                    public int compare(RecommendPOIBean a, RecommendPOIBean b) {
                        return Float.compare(hotelPrice(b), hotelPrice(a));
                    }
                };
                break;
            case 1:
            case 6:
                comparator = new Comparator<RecommendPOIBean>() {
                    @Override
                    public int compare(RecommendPOIBean a, RecommendPOIBean b) {
                        return Float.compare(b.m_fRank, a.m_fRank);
                    }
                };
                break;
            case 7:
                comparator = new Comparator<RecommendPOIBean>() {
                    @Override
                    public int compare(RecommendPOIBean a, RecommendPOIBean b) {
                        String n1 = a.m_strTitle == null ? "" : a.m_strTitle;
                        String n2 = b.m_strTitle == null ? "" : b.m_strTitle;
                        return n1.compareToIgnoreCase(n2);
                    }
                };
                break;
            default:
                break;
        }
        if (comparator != null)
            Collections.sort(hotels, comparator);
    }

    private static float hotelPrice(RecommendPOIBean bean) {
        return bean.m_bHasExpediaPrice ? bean.m_fExpediaPrice : bean.m_nPrice;
    }

    /**
     * Lowest and highest selected hotel star, 0 and 0 when none is selected.
     */
    public static List<Integer> getMinMaxStar(List<Integer> selectStar) {
        List<Integer> sorted = new ArrayList<Integer>();
        if (selectStar != null)
            sorted.addAll(selectStar);
        Collections.sort(sorted);
        return CommonUtils.getMinMaxStar(sorted);
    }

    /**
     * Stars must be picked as one unbroken range, e.g. 3,4,5 but not 2,5.
     */
    public static boolean isSelectStarAvailable(List<Integer> selectStar) {
        if (selectStar == null || selectStar.size() < 2)
            return true;
        List<Integer> sorted = new ArrayList<Integer>(selectStar);
        Collections.sort(sorted);
        for (int i = 1; i < sorted.size(); i++) {
            if (sorted.get(i) - sorted.get(i - 1) > 1)
                return false;
        }
        return true;
    }

    public static boolean rangeInDefined(float current, int min, int max) {
        return Math.max(min, current) == Math.min(current, max);
    }

    public static boolean rangeIndefined(float current, float min, float max) {
        return Math.max(min, current) == Math.min(current, max);
    }

    // ------------------------------------------------------------------------------------------
    // map engine, packages and positions (positions are Mercator metres)
    // ------------------------------------------------------------------------------------------

    /**
     * Ground distance in metres between two Mercator points.
     */
    public static int CalMeterDist(float x1, float y1, float x2, float y2) {
        com.common.beans.LatLngPoint p1 = com.common.utils.MathLib.Mercat2LatLon(x1, y1);
        com.common.beans.LatLngPoint p2 = com.common.utils.MathLib.Mercat2LatLon(x2, y2);
        return (int) Math.round(com.common.utils.MathLib.GetLatLonDistance(p1.dlat, p1.dlng, p2.dlat, p2.dlng));
    }

    public static float radia2Degree(float radian) {
        return (float) (radian * 180 / Math.PI);
    }

    public static float degree2Radia(int degree) {
        return (float) (degree * Math.PI / 180);
    }

    /**
     * Map angle (radians, as the engine gives it) as the compass icon's rotation in degrees,
     * 0 to 359.
     */
    public static int compassDegree(float radian) {
        int degree = Math.round(radia2Degree(radian)) % 360;
        if (degree < 0)
            degree += 360;
        return degree;
    }

    public static void setIconRotate(int degree, ImageView icon) {
        if (icon == null)
            return;
        icon.setPivotX(icon.getWidth() / 2f);
        icon.setPivotY(icon.getHeight() / 2f);
        icon.setRotation(degree);
    }

    public static void SetCurrentPackageId(int packageId) {
        sCurrentPackageId = packageId;
    }

    public static int GetCurrentPackageId() {
        return sCurrentPackageId;
    }

    public static void SetCurrentGPSPackageId(int packageId) {
        sCurrentGPSPackageId = packageId;
    }

    public static int GetCurrentGPSPackageId() {
        return sCurrentGPSPackageId;
    }

    public static boolean IsMapDownloaded(int mapId) {
        return DownloadMapUtils.isMapDownloaded(mapId);
    }

    public static ArrayList<Integer> GetDownloadedMaplist() {
        return DownloadMapUtils.getDownloadedMaplist();
    }

    public static boolean isBasePackageDownloaded() {
        return DownloadMapUtils.isBasePackageDownloaded();
    }

    public static boolean isBasePackageDownloaded(Context context) {
        return DownloadMapUtils.isBasePackageDownloaded();
    }

    /**
     * Whether the base package's map file (1/0.pan) is there, so the offline engine can answer.
     */
    public static boolean isPANfileExist() {
        return new File(Utils.getAppFolder("1") + "0.pan").exists();
    }

    /**
     * Whether offline brand data is at hand: the map of the package shown is downloaded.
     */
    public static boolean isBrandDataExist() {
        return isPANfileExist() && DownloadMapUtils.isMapDownloaded(sCurrentPackageId);
    }

    /**
     * Maps downloaded before an app update whose data is older than the oldest version this app
     * reads are deleted, when the build allows it.
     */
    public static void checkDownloadedMapVersion(int oldVersionCode) {
        if (!CommonVersionDef.DELETE_UNCAMPATIBLE_MAP)
            return;
        int minVersion = Math.max(CommonVersionDef.CAMPATIBLE_MAP_MIN_VERSION, SettingUtil.getInstance().getMinMapVersion());
        List<Integer> maps = DownloadMapUtils.getDownloadedMaplist();
        for (Integer mapId : maps) {
            int version = DownloadMapUtils.getMapVersion(mapId);
            if (version > 0 && version < minVersion) {
                addDebuglog("delete incompatible map " + mapId + " version " + version + " (app before: " + oldVersionCode + ")");
                DownloadMapUtils.deleteDownloadedCompleteItemById(appContext(), mapId);
            }
        }
    }

    /**
     * Fetches the version file of the apps and maps (CommonApplication.apkVersionInfo).
     */
    public static void setVersionCode() {
        DownloadMapUtils.setVersionCode(DownloadMapUtils.getZipFolderPath(), null);
    }

    /**
     * At start: downloaded update packages of this version or older are no longer needed.
     */
    public static void checkAppUpdate() {
        File dir = new File(Utils.getUnZipTempPath());
        File[] files = dir.listFiles();
        if (files == null)
            return;
        int current = getVersionCode();
        Pattern pattern = Pattern.compile("Update(\\d+)\\.(apk|download)");
        for (File f : files) {
            java.util.regex.Matcher m = pattern.matcher(f.getName());
            if (m.matches()) {
                try {
                    if (Integer.parseInt(m.group(1)) <= current)
                        f.delete();
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Copies the POI type tables shipped in assets/poitype to the personal data folder, where the
     * engine reads them.
     */
    public static void copyPoiType() {
        String target = Utils.getPersonalPath() + "poitype/";
        try {
            String[] names = appContext().getAssets().list("poitype");
            if (names == null || names.length == 0)
                return;
            new File(target).mkdirs();
            for (String name : names) {
                Utils.copyAssetFile("poitype/" + name, target, name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the saved map settings to the engine again, e.g. after it started.
     */
    public static void initSettingValue() {
        SettingUtil setting = SettingUtil.getInstance();
        setting.saveRoadShowState(setting.getRoadShowState());
        setting.saveTourTvbState(setting.getTourTvbState());
        setting.saveTaxiPathTvbState(setting.getTaxiPathTvbState());
        setting.setIsShowNaviGuide(setting.isShowNaviGuide());
        setting.setIsShowSnapshort(setting.getShowSnapshortState());
        setting.setIsShowWorldMoment(setting.getShowWorldMomentState());
        setting.setIsShowMapPhoto(setting.getShowMapPhotoState());
        setting.setIsShowSponsorPoi(setting.getShowSponsorPoiState());
        setting.setIsShowHelicopter(setting.getShowHelicopterState());
        setting.setIsShowBoobuz(setting.getShowBoobuzState());
        setting.setIsShow3DMapName(setting.getShow3DMapNameState());
        setting.setIsShow3DBuilding(setting.getShow3DBuilding());
        setting.setIsShow3DLandmark(setting.isShow3DLandmark());
        CTopWnd.setPrefValue(4, setting.getShowLocalNameState() ? 1 : 0, false);
    }

    /**
     * Stops the GPS track replay, if one runs.
     */
    public static void closeTrackServise() {
        LocationTrackTestServise track = LocationTrackTestServise.getInstance();
        if (track != null)
            track.closeTrackTest();
    }

    public static void SetUtilDataPathForZip(String dataPath) {
        sUtilDataPathForZip = dataPath == null ? "" : dataPath;
    }

    /**
     * Outlines the admin area on the map.
     */
    public static void drawAdminBorder(final int adminId, final int adminLevel) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ClearAdminBorder();
                CTopWnd.DrawAdminBorder(String.valueOf(adminId), adminLevel, 0);
                SynoriaApplication.m_topWnd.requestJavaUpdate();
            }
        });
    }

    /**
     * Asks the map screen to move to the point (SearchResultClickEvent); finish closes the search
     * screens. Returns whether a screen listens for the event.
     */
    public static boolean sendChangeMapCenterEvent(float x, float y, boolean finish) {
        SearchResultClickEvent event = new SearchResultClickEvent();
        event.setX(x);
        event.setY(y);
        event.setCityId(CTopWnd.GetPackageIdByPt(x, y));
        event.setFinish(finish);
        boolean listened = EventBus.getDefault().hasSubscriberForEvent(SearchResultClickEvent.class);
        EventBus.getDefault().post(event);
        return listened;
    }

    /**
     * Same, at the given zoom level.
     */
    public static void sendChangeMapCenterEventNew(float x, float y, boolean finish, final float level) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetLevel(level);
            }
        });
        sendChangeMapCenterEvent(x, y, finish);
    }

    /**
     * Online route planning is done for cars: the engine is put in car mode first.
     */
    public static void changeToCarModeForOnlinePathCal() {
        SettingUtil.getInstance().saveTransSpecies(0);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetNavigationMode(0);
            }
        });
    }

    public static int safeConvertIntFromString(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static long safeConvertLongFromString(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // online admin area of a point
    // ------------------------------------------------------------------------------------------

    /**
     * Looks the admin area of the Mercator point up on the online map service. The callback gets
     * a Map&lt;String, String&gt; with isSucess ("true"/"false"), adminId, provinceId, countryId,
     * packageId, adminName, adminFullName and allInfo (the whole answer as JSON).
     */
    public static void getAdminId(final float x, final float y, final OnlineMapLogic.OnlineMapCallback callback) {
        OnlineMapLogic.getInstance().asyncSearchPackageByPoint(x, y, getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                Map<String, String> result = parseAdminAnswer(response, isSuccess);
                if ("true".equals(result.get("isSucess"))) {
                    synchronized (Tools.class) {
                        sLastAdminMap = result;
                        sLastAdminX = x;
                        sLastAdminY = y;
                    }
                }
                if (callback != null)
                    callback.onSuccess(result, isSuccess);
            }

            @Override
            public void onFailure(Exception e, String response) {
                if (callback != null)
                    callback.onFailure(e, response);
            }
        });
    }

    /**
     * Like getAdminId, but a point in the package of the last answer is answered at once from that
     * answer unless forceOnline.
     */
    public static void getAdminIdCache(float x, float y, boolean forceOnline, OnlineMapLogic.OnlineMapCallback callback) {
        Map<String, String> last;
        float lastX;
        float lastY;
        synchronized (Tools.class) {
            last = sLastAdminMap;
            lastX = sLastAdminX;
            lastY = sLastAdminY;
        }
        if (!forceOnline && "true".equals(last.get("isSucess"))
                && CTopWnd.GetPackageIdByPt(x, y) == CTopWnd.GetPackageIdByPt(lastX, lastY)) {
            if (callback != null)
                callback.onSuccess(new HashMap<String, String>(last), true);
            return;
        }
        getAdminId(x, y, callback);
    }

    /**
     * Answer of the last successful admin lookup (empty before the first).
     */
    public static Map<String, String> getLastAdminMap() {
        synchronized (Tools.class) {
            return new HashMap<String, String>(sLastAdminMap);
        }
    }

    private static Map<String, String> parseAdminAnswer(Object response, boolean isSuccess) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("isSucess", "false");
        if (response == null)
            return map;
        try {
            JsonElement tree = new Gson().toJsonTree(response);
            JsonObject admin = null;
            if (tree.isJsonObject()) {
                JsonElement obj = tree.getAsJsonObject().get("obj");
                if (obj != null && obj.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject().entrySet()) {
                        if (entry.getValue().isJsonObject()) {
                            admin = entry.getValue().getAsJsonObject();
                            break;
                        }
                    }
                }
            }
            if (admin == null)
                return map;
            map.put("adminId", jsonString(admin, "adminId", "id"));
            map.put("provinceId", jsonString(admin, "provinceId", "parentId"));
            map.put("countryId", jsonString(admin, "countryId", "country"));
            map.put("packageId", jsonString(admin, "packageId", "id"));
            map.put("adminName", jsonString(admin, "adminName", "name"));
            map.put("adminFullName", jsonString(admin, "adminFullName", "fullName"));
            map.put("allInfo", admin.toString());
            map.put("isSucess", isSuccess && !TextUtils.isEmpty(map.get("adminId")) ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private static String jsonString(JsonObject obj, String key, String fallbackKey) {
        JsonElement e = obj.get(key);
        if (e == null || e.isJsonNull())
            e = obj.get(fallbackKey);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive())
            return "";
        String s = e.getAsString();
        if (s.endsWith(".0"))
            s = s.substring(0, s.length() - 2);
        return s;
    }

    // ------------------------------------------------------------------------------------------
    // helicopter (landmark) data
    // ------------------------------------------------------------------------------------------

    public static boolean hasOfflineHelicopterData(int cityId) {
        File[] files = new File(Utils.getLandMarkPath(cityId)).listFiles();
        return files != null && files.length > 0;
    }

    /**
     * Landmarks of the package from its offline helicopter data, each knowing its place in the
     * list.
     */
    public static List<HeliVisitBean> initLandMarkPosition(int packageId) {
        List<HeliVisitBean> list = new ArrayList<HeliVisitBean>();
        HeliVisitBean[] beans = CTopWnd.LoadHelicopterdata(Utils.getLandMarkPath(packageId));
        if (beans == null)
            return list;
        for (int i = 0; i < beans.length; i++) {
            if (beans[i] == null)
                continue;
            beans[i].setOriginalPosition(list.size());
            list.add(beans[i]);
        }
        return list;
    }

    /**
     * Landmarks of the city: from the offline data when it is there; otherwise the data is
     * downloaded and unpacked, the callback is told, and an empty list is returned for now.
     */
    public static List<HeliVisitBean> initOnlineOfflineHeliData(final int cityId, final DownloadHeliDataCallback callback) {
        if (hasOfflineHelicopterData(cityId))
            return initLandMarkPosition(cityId);
        if (!isNetworkConnected())
            return new ArrayList<HeliVisitBean>();
        final String folder = Utils.getLandMarkPath(cityId);
        final String zipName = cityId + "L.zip";
        new File(folder).mkdirs();
        String url = getOnlineHeliUrl(cityId) + ".zip";
        com.common.utils.CommonSynoriaHttpUtils.downloadFile(url, "heli" + cityId, new com.lzy.okgo.callback.FileCallback(folder, zipName) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                final File zip = response.body();
                if (!response.isSuccessful() || zip == null || !zip.exists())
                    return;
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = unzip(zip, folder);
                        zip.delete();
                        if (ok && callback != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(cityId);
                                }
                            });
                        }
                    }
                });
            }
        });
        return new ArrayList<HeliVisitBean>();
    }

    private static String getOnlineHeliUrl(int cityId) {
        return CommonVersionDef.getOnlineMapDataUrl() + "L/" + cityId;
    }

    /**
     * Picture of a landmark whose data is not downloaded, from the online map data.
     */
    public static void displayOnlineHelicopterPhoto(Context context, String picName, int cityId, ImageView imageView) {
        setImageViewBitmap(context, imageView, getOnlineHeliUrl(cityId) + "/" + picName + ".jpg");
    }

    public static Bitmap getLandMarkBitmap(String picName, int cityId, int density) {
        return CommonUtils.getLandMarkBitmap(picName, cityId, density);
    }

    /**
     * Spoken introduction of a landmark from the helicopter data of a package.
     */
    public static byte[] getHeliPoiTTSIntro(int packageId, long poiId) {
        return CTopWnd.GetHeliPoiTTSIntroById(Utils.getLandMarkPath(packageId), poiId);
    }

    /**
     * Spoken introduction of a landmark from the 720 street view data in the folder.
     */
    public static byte[] get720PoiTTSIntro(String dataPath, long poiId) {
        return CTopWnd.GetHeliPoiTTSIntroById(dataPath, poiId);
    }

    private static boolean unzip(File zip, String folder) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
            File base = new File(folder).getCanonicalFile();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(base, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(base.getPath()))
                    continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = null;
                try {
                    os = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    if (os != null)
                        os.close();
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Unpacks the named pictures of a travel book archive into the folder; pictures already there
     * are kept.
     */
    public static void UnZipPicturesByPath(ArrayList<String> picNames, String folder, String zipFullPath) {
        if (picNames == null || TextUtils.isEmpty(zipFullPath))
            return;
        new File(folder).mkdirs();
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFullPath);
            for (String name : picNames) {
                File out = new File(folder, name);
                if (out.exists())
                    continue;
                ZipEntry entry = zipFile.getEntry(name);
                if (entry == null)
                    continue;
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = null;
                try {
                    os = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // a part-written picture would be kept as done on the next call
                    out.delete();
                    throw e;
                } finally {
                    if (os != null)
                        os.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // pictures in zip archives
    // ------------------------------------------------------------------------------------------

    /**
     * Name of a user's or tour's picture inside a picture archive.
     */
    public static String getTourUserPicName(long picId) {
        return picId + ".jpg";
    }

    /**
     * Decodes the named picture from the archive at the density given. The archive stays open
     * for the next call (sLastZipPath / lastZipFileFile).
     */
    public static synchronized Bitmap getZipPicByZipPath(String picName, String zipPath, int density) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(picName))
            return null;
        if (sLastZipPath == null || !zipPath.equals(sLastZipPath) || lastZipFileFile == null) {
            if (lastZipFileFile != null) {
                try {
                    lastZipFileFile.close();
                } catch (IOException e) {
                }
            }
            lastZipFileFile = null;
            try {
                lastZipFileFile = new ZipFile(zipPath);
            } catch (IOException e) {
                sLastZipPath = "";
                return null;
            }
        }
        sLastZipPath = zipPath;
        try {
            ZipEntry entry = lastZipFileFile.getEntry(picName);
            if (entry == null && picName.endsWith(".webp"))
                entry = lastZipFileFile.getEntry(picName.replace(".webp", ".jpg"));
            if (entry == null)
                return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = density;
            options.inTargetDensity = density;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream in = lastZipFileFile.getInputStream(entry);
            Bitmap bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getZipPicByZipPath(long picId, String zipPath, int density) {
        return getZipPicByZipPath(getTourUserPicName(picId), zipPath, density);
    }

    /**
     * Partner pictures are stored under a "p" prefix in the same archives.
     */
    public static Bitmap getZipPartnerPicByZipPath(long picId, String zipPath, int density) {
        return getZipPicByZipPath("p" + getTourUserPicName(picId), zipPath, density);
    }

    /**
     * Picture archive of a map package, under the engine's data folder.
     */
    private static String getPackagePicZipPath(int packageId) {
        String base = sUtilDataPathForZip;
        if (TextUtils.isEmpty(base))
            base = DownloadMapUtils.get0FolderPath();
        if (!base.endsWith("/"))
            base += "/";
        return base + packageId + "/P.zip";
    }

    public static Bitmap getZipPicByPackageId(String picName, int packageId, int density) {
        return getZipPicByZipPath(picName, getPackagePicZipPath(packageId), density);
    }

    public static Bitmap getZipPicByPackageId(long picId, int packageId, int density) {
        return getZipPicByPackageId(getTourUserPicName(picId), packageId, density);
    }

    /**
     * Loads the picture into the view on a worker thread (ImageLoadZipUtils).
     */
    public static void getPoiZipPicByPathInTask(ImageView imageView, String picName, String zipPath, int density, int defaultRes) {
        ImageLoadZipUtils.getInstance().loadImageByPath(imageView, picName, zipPath, density, defaultRes);
    }

    public static void getPoiZipPicByPathInTask(ImageView imageView, long picId, String zipPath, int density, int defaultRes) {
        getPoiZipPicByPathInTask(imageView, getTourUserPicName(picId), zipPath, density, defaultRes);
    }

    /**
     * For list rows: a reused row only shows the picture of the id it still stands for.
     */
    public static void getListPoiZipPicByPathInTask(ImageView imageView, long picId, String zipPath, int density, int defaultRes) {
        ImageLoadZipUtils.getInstance().loadListImageByPath(imageView, picId, zipPath, density, defaultRes);
    }

    /**
     * Brand and POI icons shipped in the base package.
     */
    private static String getPoiBrandPicZipPath() {
        return Utils.getBasePackagePath() + "1/icon/icon.zip";
    }

    public static boolean isPoiBrandPicExist() {
        return new File(getPoiBrandPicZipPath()).exists();
    }

    public static Bitmap GetPoiBrandPicFromZip(String picName, Context context) {
        return getZipPicByZipPath(picName, getPoiBrandPicZipPath(), getScreenDensity(context));
    }

    /**
     * Unpacked pictures of a travel book's package.
     */
    public static String getTourUnzipPath(String basePath, int packageId) {
        String path = basePath + "/tourpic/" + packageId + "/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * URL of a photo on the picture server: relativePath is the folder, photoId the picture; the
     * thumbnail folder ends in "s/" instead of "/".
     */
    public static String getOnlinePicUrl(String relativePath, String photoId, boolean isThumb) {
        if (relativePath == null)
            relativePath = "";
        if (relativePath.startsWith("http") && TextUtils.isEmpty(photoId))
            return relativePath;
        String folder = relativePath;
        if (!folder.isEmpty() && !folder.endsWith("/"))
            folder = folder + "/";
        if (isThumb && folder.endsWith("/") && !folder.endsWith("s/"))
            folder = folder.substring(0, folder.length() - 1) + "s/";
        String url = folder + photoId + ".jpg";
        if (!url.startsWith("http"))
            url = CommonVersionDef.getOnlineMapDataUrl() + url;
        return url;
    }

    public static String getOnlinePicUrl(String relativePath, long photoId, boolean isThumb) {
        return getOnlinePicUrl(relativePath, String.valueOf(photoId), isThumb);
    }

    /**
     * The URL trimmed, with spaces, double quotes and braces percent-encoded, as the chat adapters
     * do before downloading.
     */
    public static String verifyUrl(String url) {
        if (url == null)
            return "";
        return url.trim().replace(" ", "%20").replace("\"", "%22").replace("{", "%7B").replace("}", "%7D");
    }

    // ------------------------------------------------------------------------------------------
    // icons and texts of POI types
    // ------------------------------------------------------------------------------------------

    private static String poiTypeIconName(int poiType, String suffix) {
        return "z_" + poiType + (suffix == null ? "" : suffix);
    }

    private static String nightSuffix(int night) {
        return night == 0 ? "" : "_w";
    }

    /**
     * Drawable of a POI type; suffix "_w" picks the night icon. Falls back to the day icon, then
     * to 0.
     */
    public static int getPoiTypeImgId(Resources res, int poiType, String packageName, String suffix) {
        int id = res.getIdentifier(poiTypeIconName(poiType, suffix), "drawable", packageName);
        if (id == 0 && !TextUtils.isEmpty(suffix))
            id = res.getIdentifier(poiTypeIconName(poiType, ""), "drawable", packageName);
        return id;
    }

    /**
     * night 0 gives the day icon, any other value the night icon.
     */
    public static int getPoiTypeImgId(Resources res, int poiType, String packageName, int night) {
        return getPoiTypeImgId(res, poiType, packageName, nightSuffix(night));
    }

    /**
     * Icon name (without extension) for PoiLogic.displayPoiBrandPic.
     */
    public static String getPoiTypeImgId2(int poiType, String suffix) {
        return poiTypeIconName(poiType, suffix);
    }

    public static String getPoiTypeImgId2(int poiType, int night) {
        return poiTypeIconName(poiType, nightSuffix(night));
    }

    /**
     * Icon name of a POI, a sponsor's own icon taking the place of the type icon.
     */
    public static String getPoiTypeImgId3(int origPoiType, int sponsorType, int night) {
        if (Constant.isSponsorType(sponsorType))
            return poiTypeIconName(sponsorType, "");
        return poiTypeIconName(origPoiType, nightSuffix(night));
    }

    /**
     * Drawable of a POI with its own sub-type icon when it has one, else of its type.
     */
    public static int getPoiTypeWithSubImgId(Resources res, int poiType, String iconName, String packageName, String suffix) {
        if (!TextUtils.isEmpty(iconName)) {
            String name = convertPicName(iconName);
            int id = res.getIdentifier(name + (suffix == null ? "" : suffix), "drawable", packageName);
            if (id == 0)
                id = res.getIdentifier(name, "drawable", packageName);
            if (id != 0)
                return id;
        }
        return getPoiTypeImgId(res, poiType, packageName, suffix);
    }

    public static String getPoiTypeWithSubImgId2(int poiType, String iconName, String suffix) {
        if (!TextUtils.isEmpty(iconName))
            return convertPicName(iconName) + (suffix == null ? "" : suffix);
        return poiTypeIconName(poiType, suffix);
    }

    /**
     * String id of a POI type's name ("s" + type), 0 when there is none.
     */
    public static int getPoiTypeTextId(Resources res, int poiType, String packageName) {
        return res.getIdentifier("s" + poiType, "string", packageName);
    }

    public static int getPoiTypeTextId(Resources res, String poiType, String packageName) {
        return res.getIdentifier("s" + poiType, "string", packageName);
    }

    public static int getPoiImageByName(Resources res, String picName, String packageName) {
        if (TextUtils.isEmpty(picName))
            return 0;
        return res.getIdentifier(convertPicName(picName), "drawable", packageName);
    }

    /**
     * Picture name without folder and extension, e.g. "icons/turn_left.png" gives "turn_left".
     */
    public static String cutPicName(String picName) {
        if (picName == null)
            return "";
        String name = picName.trim();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0)
            name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        return name;
    }

    /**
     * Picture name of the engine as a resource name: no folder or extension, lower case, and only
     * letters, digits and '_'.
     */
    public static String convertPicName(String picName) {
        return cutPicName(picName).toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * Name of the hat picture for a boobuz's level (0 to 5) and gender.
     */
    public static String getBoobuzHatPic(boolean isMale, int hatLevel) {
        return "boobuz_hat_" + (isMale ? "man" : "woman") + "_" + Math.max(0, hatLevel);
    }

    public static int getBoobuzHatPicRes(Resources res, boolean isMale, int hatLevel) {
        return res.getIdentifier(getBoobuzHatPic(isMale, hatLevel), "drawable", appContext().getPackageName());
    }

    public static int getBoobuzProfileTextId(Resources res, int profileType, String packageName) {
        return res.getIdentifier("sBoobuzProfile" + profileType, "string", packageName);
    }

    public static int getCountryNameTextId(Resources res, int countryId, String packageName) {
        return res.getIdentifier("sCountry_" + countryId, "string", packageName);
    }

    /**
     * Name of the country with that ISO code, in the app language.
     */
    public static String getCountryNameByCode(Context context, String countryCode) {
        if (TextUtils.isEmpty(countryCode))
            return "";
        String name = new Locale("", countryCode).getDisplayCountry(getAppLocale());
        return TextUtils.isEmpty(name) ? countryCode : name;
    }

    /**
     * Whether the POI is a tour product booked through Viator.
     */
    public static boolean IsViatorPOI(int recommendedType, int origPoiType) {
        return Constant.IsRecom_ATTRACTION(recommendedType) || origPoiType == 901;
    }

    // ------------------------------------------------------------------------------------------
    // bitmaps, colors and images
    // ------------------------------------------------------------------------------------------

    /**
     * Engine colors are 0x00BBGGRR; this gives the opaque Android color.
     */
    public static int toRGb(int color) {
        int r = color & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 16) & 0xFF;
        return Color.rgb(r, g, b);
    }

    /**
     * Tints the view's picture, or its background when it shows none.
     */
    public static void setIconColor(View view, int color) {
        if (view == null)
            return;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            return;
        }
        Drawable bg = view.getBackground();
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg.mutate()).setColor(color);
        } else if (bg != null) {
            bg.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Same picture drawn in one color, keeping its transparency.
     */
    public static Bitmap setBitmapColor(Bitmap bitmap, int color) {
        if (bitmap == null)
            return null;
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * The bitmap scaled to cover width x height and cropped to it from the centre.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0)
            return bitmap;
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int x = Math.max(0, (scaled.getWidth() - width) / 2);
        int y = Math.max(0, (scaled.getHeight() - height) / 2);
        return Bitmap.createBitmap(scaled, x, y, Math.min(width, scaled.getWidth()), Math.min(height, scaled.getHeight()));
    }

    /**
     * Rounds the corners of the bitmap; a corner whose flag is true stays square (top left, top
     * right, bottom left, bottom right).
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius, boolean squareTopLeft, boolean squareTopRight,
                                       boolean squareBottomLeft, boolean squareBottomRight) {
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        if (squareTopLeft)
            canvas.drawRect(0, 0, w / 2f, h / 2f, paint);
        if (squareTopRight)
            canvas.drawRect(w / 2f, 0, w, h / 2f, paint);
        if (squareBottomLeft)
            canvas.drawRect(0, h / 2f, w / 2f, h, paint);
        if (squareBottomRight)
            canvas.drawRect(w / 2f, h / 2f, w, h, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        return out;
    }

    /**
     * 1 for a wide picture (more than three times as wide as high), 2 for a tall one, 0 else.
     */
    public static int isLongImage(int width, int height) {
        if (width <= 0 || height <= 0)
            return 0;
        if (width > height * 3)
            return 1;
        if (height > width * 3)
            return 2;
        return 0;
    }

    /**
     * QR code of the text, black on white (white on black with inverse).
     */
    public static Bitmap createQRImage(String text, int width, int height, boolean inverse) {
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0)
            return null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int dark = inverse ? Color.WHITE : Color.BLACK;
            int light = inverse ? Color.BLACK : Color.WHITE;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? dark : light;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Token of the user id carried in a QR link (URL-safe Base64 of the decimal id).
     */
    public static String encryptBoobuz(long userId) {
        if (userId <= 0)
            return "";
        return Base64.encodeToString(String.valueOf(userId).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Loads the picture at the URL (or file path) into the view, with the shared picture loader.
     */
    public static void setImageViewBitmap(Context context, ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url))
            return;
        if (SynoriaApplication.userBitMapUtils == null)
            configUserBitmap(context);
        SynoriaApplication.userBitMapUtils.display(imageView, url);
    }

    /**
     * Creates the shared picture loader for user photos, caching under the photo folder.
     */
    public static synchronized void configUserBitmap(Context context) {
        if (SynoriaApplication.userBitMapUtils != null)
            return;
        Context ctx = context == null ? appContext() : context.getApplicationContext();
        SynoriaApplication.userBitMapUtils = Utils.configBitmapUtil(ctx, null, true, getPhotoPath(ctx));
    }

    /**
     * Line names of a public transport route, each in its line color, joined by arrows.
     */
    public static void setLine(Context context, TextView textView, PublicRouteLineBean[] lines) {
        if (textView == null || lines == null || lines.length == 0)
            return;
        android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder();
        int arrowColor = DateUtils.isDayNight() ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null)
                continue;
            if (sb.length() > 0) {
                int start = sb.length();
                sb.append("→");
                sb.setSpan(new ForegroundColorSpan(arrowColor), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            String name = lines[i].sLineName == null ? "" : lines[i].sLineName;
            int start = sb.length();
            sb.append(name);
            sb.setSpan(new ForegroundColorSpan(toRGb(lines[i].nLineColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);
    }

    /**
     * Text with every occurrence of key (ignoring case) in the color.
     */
    public static SpannableString highLightStr(String text, String key, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(key))
            return span;
        String lower = text.toLowerCase();
        String lowerKey = key.toLowerCase();
        int index = lower.indexOf(lowerKey);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lower.indexOf(lowerKey, index + lowerKey.length());
        }
        return span;
    }

    /**
     * Bars of how many reviews gave 5, 4, 3, 2 and 1 stars.
     */
    public static View getScoreView(Context context, int rank1, int rank2, int rank3, int rank4, int rank5, boolean isNight) {
        int[] counts = {rank5, rank4, rank3, rank2, rank1};
        int total = rank1 + rank2 + rank3 + rank4 + rank5;
        int textColor = isNight ? Color.WHITE : Color.DKGRAY;
        int barColor = Color.rgb(0xff, 0xa2, 0x00);
        int trackColor = isNight ? Color.rgb(0x55, 0x55, 0x55) : Color.rgb(0xe5, 0xe5, 0xe5);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp2Px(context, 4);
        root.setPadding(pad * 3, pad, pad * 3, pad);
        for (int i = 0; i < counts.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad / 2, 0, pad / 2);
            TextView label = new TextView(context);
            label.setText((5 - i) + "★");
            label.setTextColor(textColor);
            label.setTextSize(12);
            row.addView(label, new LinearLayout.LayoutParams(dp2Px(context, 28), ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout track = new LinearLayout(context);
            track.setBackgroundColor(trackColor);
            float share = total > 0 ? (float) counts[i] / total : 0f;
            View bar = new View(context);
            bar.setBackgroundColor(barColor);
            track.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, share));
            View rest = new View(context);
            track.addView(rest, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f - share));
            row.addView(track, new LinearLayout.LayoutParams(0, dp2Px(context, 6), 1f));
            TextView count = new TextView(context);
            count.setText(String.valueOf(counts[i]));
            count.setTextColor(textColor);
            count.setTextSize(12);
            count.setGravity(Gravity.RIGHT);
            row.addView(count, new LinearLayout.LayoutParams(dp2Px(context, 36), ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(row);
        }
        return root;
    }

    // ------------------------------------------------------------------------------------------
    // folders and files
    // ------------------------------------------------------------------------------------------

    private static String ensureFolder(String path) {
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
        return path;
    }

    private static String externalFolder(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null)
            base = context.getFilesDir();
        return ensureFolder(base.getAbsolutePath() + "/" + name + "/");
    }

    public static String getPhotoPath(Context context) {
        return com.common.utils.tools.Tools.getPhotoPath(context);
    }

    public static String getCachePicPath(Context context) {
        return com.common.utils.tools.Tools.getCachePicPath(context);
    }

    /**
     * Picture cache under basePath, without a trailing separator.
     */
    public static String getCachePicPath(String basePath) {
        return ensureFolder(basePath + "/cachePic");
    }

    public static String getCachePath(String path) {
        return com.common.utils.tools.Tools.getCachePath(path);
    }

    public static String getVideoPath(Context context) {
        return externalFolder(context, "video");
    }

    public static String getVoicePath(Context context) {
        return externalFolder(context, "voice");
    }

    /**
     * Received chat files.
     */
    public static String getFilePath(Context context) {
        return externalFolder(context, "file");
    }

    public static String getChatBackgroundPath(Context context) {
        return externalFolder(context, "chatBackground");
    }

    public static String getAvatarPath(String basePath) {
        return ensureFolder(basePath + "/avatar/");
    }

    public static String getChatCachePath(String basePath) {
        return ensureFolder(basePath + "/chatCache/");
    }

    /**
     * Camera pictures before cropping, without a trailing separator.
     */
    public static String getOrigalPicPath(String basePath) {
        return ensureFolder(basePath + "/origalPic");
    }

    public static String getSnapShotPath(String basePath) {
        return ensureFolder(basePath + "/snapshot/");
    }

    /**
     * Folder of the friends' map icons (".peng" files) the engine draws.
     */
    public static String get10Path() {
        return ensureFolder(Utils.getAppFolder("10"));
    }

    /**
     * Folder of the POI photos the engine draws on the map.
     */
    public static String getTopPoiPhotoFolderPath() {
        return ensureFolder(Utils.getPersonalPath() + "TopPoiPhoto/");
    }

    /**
     * Recorded question for asking the way, in the language given (e.g. "en").
     */
    public static String getAskRoadSoundPath(String language) {
        return Utils.getPersonalPath() + "askroad/" + language + ".wav";
    }

    public static String getFileFormatName(String path) {
        return FileUtils.getFileFormatName(path);
    }

    /**
     * True for an existing, non-empty file.
     */
    public static boolean isFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && isFile(new File(path));
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists())
            return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path))
            deleteFile(new File(path));
    }

    /**
     * Size in bytes of the file, or of everything in the folder.
     */
    public static long getMapFileSize(File file) {
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getMapFileSize(child);
            }
        }
        return size;
    }

    public static boolean isSynoriaTTSAvailable(Context context) {
        return DownloadTTSUtils.isSynoriaTTSAvailable(context);
    }

    // ------------------------------------------------------------------------------------------
    // texts
    // ------------------------------------------------------------------------------------------

    /**
     * Pinyin of the Chinese characters in the text (without tones, lower case); other characters
     * are kept.
     */
    public static String getPinYin(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyin = null;
            if (c >= 0x4e00 && c <= 0x9fa5) {
                try {
                    pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
                } catch (Exception e) {
                    pinyin = null;
                }
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0].replaceAll("[0-9]", ""));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Name without the search spelling the data appends after '|'.
     */
    public static String GetWithoutPy(String name) {
        if (name == null)
            return "";
        int index = name.indexOf('|');
        return index >= 0 ? name.substring(0, index).trim() : name;
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
    }

    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        return Pattern.matches("^-?\\d+$", text.trim());
    }

    /**
     * Whether the number can be a mobile number of the country (ISO code): 11 digits starting with
     * 1 for China, 6 to 15 digits elsewhere.
     */
    public static boolean isPhoneNumber(String countryCode, long phone) {
        String number = String.valueOf(phone);
        if ("CN".equalsIgnoreCase(countryCode))
            return Pattern.matches("^1[3-9]\\d{9}$", number);
        return number.length() >= 6 && number.length() <= 15;
    }

    /**
     * Phone number typed in the field, digits only (spaces, dashes and a leading 0 of a national
     * number removed, except for Italy where it belongs to the number).
     */
    public static String getPhone(EditText phoneView, String countryCode) {
        if (phoneView == null)
            return "";
        String phone = phoneView.getText().toString().replaceAll("[^0-9]", "");
        if (phone.startsWith("0") && !"IT".equalsIgnoreCase(countryCode))
            phone = phone.replaceFirst("^0+", "");
        return phone;
    }

    public static int getPhoneLength(EditText phoneView, String countryCode) {
        return getPhone(phoneView, countryCode).length();
    }

    /**
     * Whether the text holds an emoji or another character outside the basic plane.
     */
    public static boolean containsEmoji(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c))
                return true;
            if ((c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF) || c == 0x200D || c == 0xFE0F)
                return true;
        }
        return false;
    }

    /**
     * Splits "a,b;c,d" into rows at ';' and cells at ','.
     */
    public static String[][] strToArray(String text) {
        if (TextUtils.isEmpty(text))
            return new String[0][];
        String[] rows = text.split(";");
        String[][] result = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = rows[i].split(",");
        }
        return result;
    }

    /**
     * Wraps an HTML fragment in a page with a UTF-8 header, a viewport for phones and pictures no
     * wider than the screen. A full page is returned as it is.
     */
    public static String convertHtmlWithHeader(String body) {
        if (body == null)
            body = "";
        if (body.toLowerCase(Locale.ENGLISH).contains("<html"))
            return body;
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>"
                + "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    /**
     * Limits typing in the price field to two decimals.
     */
    public static void setPricePoint(final EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }
                int dot = text.indexOf('.');
                if (dot >= 0 && text.length() - dot - 1 > 2) {
                    s.delete(dot + 3, s.length());
                }
            }
        });
    }

    /**
     * Keeps whole numbers typed in the field between min and max.
     */
    public static void setRegion(final EditText editText, final int max, final int min, final Context context) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    return;
                int value;
                try {
                    value = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    value = max;
                }
                if (value > max) {
                    s.replace(0, s.length(), String.valueOf(max));
                } else if (value < min && (value == 0 || (long) value * 10 > max)) {
                    s.replace(0, s.length(), String.valueOf(min));
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // dates and times (times in seconds)
    // ------------------------------------------------------------------------------------------

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null)
            return false;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String getChatShowTimeStr(Context context, long seconds) {
        return com.synoria.shopplatform.utils.Tools.getChatShowTimeStr(context, seconds);
    }

    /**
     * Time of a review or footprint: HH:mm today, yesterday with HH:mm, else the date in the form
     * of the app language.
     */
    public static String getShowTimeString(Context context, long seconds) {
        if (seconds <= 0)
            return "";
        Date date = new Date(seconds * 1000);
        Date now = new Date();
        SimpleDateFormat time = new SimpleDateFormat(DateUtils.TIME_FORMAT_TREE);
        if (isSameDay(date, now))
            return time.format(date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(date, yesterday.getTime()))
            return context.getString(com.synoria.worldlist.R.string.sYesterday) + " " + time.format(date);
        String format = isChinese() ? DateUtils.ZH_TIME_FORMAT_TWO : DateUtils.TIME_FORMAT_TWO;
        return new SimpleDateFormat(format).format(date);
    }

    // ------------------------------------------------------------------------------------------
    // hotel rooms: a room group is the rooms joined by '|', each "adults[,childAge...]"
    // ------------------------------------------------------------------------------------------

    public static String getRoomGroupStr(List<?> rooms) {
        StringBuilder sb = new StringBuilder();
        if (rooms == null)
            return "2";
        for (Object o : rooms) {
            if (!(o instanceof HotelPeopleSetBean))
                continue;
            HotelPeopleSetBean room = (HotelPeopleSetBean) o;
            if (sb.length() > 0)
                sb.append('|');
            sb.append(Math.max(1, room.getAdultCount()));
            String ages = room.getChildAge();
            if (room.getChildCount() > 0 && !TextUtils.isEmpty(ages)) {
                sb.append(',').append(ages.replace(" ", ""));
            }
        }
        return sb.length() == 0 ? "2" : sb.toString();
    }

    public static List<HotelPeopleSetBean> getPeoleListByRooms(String roomGroup) {
        List<HotelPeopleSetBean> list = new ArrayList<HotelPeopleSetBean>();
        if (TextUtils.isEmpty(roomGroup))
            roomGroup = "2";
        for (String room : roomGroup.split("\\|")) {
            if (TextUtils.isEmpty(room.trim()))
                continue;
            String[] parts = room.trim().split(",");
            HotelPeopleSetBean bean = new HotelPeopleSetBean();
            bean.setAdultCount(safeConvertIntFromString(parts[0]));
            StringBuilder ages = new StringBuilder();
            for (int i = 1; i < parts.length; i++) {
                if (ages.length() > 0)
                    ages.append(',');
                ages.append(parts[i].trim());
            }
            bean.setChildCount(parts.length - 1);
            bean.setChildAge(ages.toString());
            list.add(bean);
        }
        return list;
    }

    /**
     * Adults and children of all rooms: {adults, children}.
     */
    public static int[] getChildAndAdultCount(List<?> rooms) {
        int[] count = new int[2];
        if (rooms == null)
            return count;
        for (Object o : rooms) {
            if (o instanceof HotelPeopleSetBean) {
                count[0] += ((HotelPeopleSetBean) o).getAdultCount();
                count[1] += ((HotelPeopleSetBean) o).getChildCount();
            }
        }
        return count;
    }

    // ------------------------------------------------------------------------------------------
    // the signed-in user and other users
    // ------------------------------------------------------------------------------------------

    private static boolean isLogin() {
        return SettingUtil.getInstance().getUserId() > 0;
    }

    /**
     * Whether the signed-in user has a profile photo.
     */
    public static boolean isHaveHeader() {
        return !TextUtils.isEmpty(SettingUtil.getInstance().getUserImgUrl());
    }

    /**
     * Whether the user's boobuz (public page) info has been loaded, so its visibility is known.
     */
    public static boolean isVisible() {
        return SettingUtil.getInstance().getSuccessBoobuz();
    }

    public static boolean isCarDriver() {
        return SettingUtil.getInstance().getIsDriver();
    }

    /**
     * Page of the login screen the user is guided to after signing in: 1 to fill in the name, 2 to
     * upload a photo, 3 to fill in the boobuz page, 0 when all is done.
     */
    public static int getGuidePosition2() {
        if (TextUtils.isEmpty(SettingUtil.getInstance().getUserNick()))
            return 1;
        if (!isHaveHeader())
            return 2;
        if (!SettingUtil.getInstance().getSuccessBoobuz())
            return 3;
        return 0;
    }

    /**
     * True when signed in; otherwise the user is told to sign in and the login screen opens.
     */
    public static boolean guide(Context context) {
        if (isLogin())
            return true;
        showToast(com.synoria.worldlist.R.string.sFriendLogin);
        startActivity(context, new Intent().setClassName(context, "com.synoria.buz.login.activitys.LoginActivity"));
        return false;
    }

    /**
     * Checks what posting needs before the callback is told yes: being signed in, having a photo,
     * and, with needAgree, accepting the terms in a dialog.
     */
    public static void sendRule(final Activity activity, boolean needLogin, boolean needUserPhoto, boolean needAgree,
                                final SendPhotoUtils.RuleCallBack callBack) {
        if (needLogin && !isLogin()) {
            showToast(com.synoria.worldlist.R.string.sFriendLogin);
            startActivity(activity, new Intent().setClassName(activity, "com.synoria.buz.login.activitys.LoginActivity"));
            callBack.callback(false);
            return;
        }
        if (needUserPhoto && !isHaveHeader()) {
            startActivity(activity, new Intent().setClassName(activity, "com.synoria.buz.login.activitys.UploadHeaderActivity"));
            callBack.callback(false);
            return;
        }
        if (!needAgree) {
            callBack.callback(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(com.synoria.worldlist.R.string.sUserAgreementTip)
                .setPositiveButton(com.synoria.worldlist.R.string.sConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callBack.callback(true);
                    }
                })
                .setNegativeButton(com.synoria.worldlist.R.string.sCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callBack.callback(false);
                    }
                })
                .create().show();
    }

    /**
     * Reviews of a place can be written only near it (or when it has no position).
     */
    public static boolean isSendReview(Context context, InfoBarItem item) {
        if (item == null)
            return false;
        if (item.m_fx == 0 && item.m_fy == 0)
            return true;
        if (!SynoriaApplication.isPositionSuccess)
            return false;
        MPoint car = locatedPoint();
        if (car == null)
            return false;
        return CalMeterDist(car.x, car.y, (float) item.m_fx, (float) item.m_fy) <= REVIEW_MAX_DISTANCE;
    }

    private static MPoint locatedPoint() {
        MPoint pt = com.synoria.services.LocationService.ptLocated;
        if (pt == null || (pt.x == 0 && pt.y == 0))
            return null;
        return pt;
    }

    private static boolean sFirstLocationSent = false;

    /**
     * Reports the user's first position of this run to the position service.
     */
    public static void sendUserFirstLocation(Context context) {
        if (sFirstLocationSent)
            return;
        MPoint pt = locatedPoint();
        if (pt == null)
            return;
        sFirstLocationSent = true;
        com.common.beans.LatLngPoint latLng = com.common.utils.MathLib.Mercat2LatLon(pt.x, pt.y);
        long userId = SettingUtil.getInstance().getUserId() > 0 ? SettingUtil.getInstance().getUserId() : -1;
        HttpServicesImp.getInstance().updatePositionToServer(latLng.dlng, latLng.dlat, getIemi(), userId,
                System.currentTimeMillis(), new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String msg, boolean isSuccess) {
                        if (!isSuccess)
                            sFirstLocationSent = false;
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        sFirstLocationSent = false;
                    }
                });
    }

    /**
     * Stores the name and photo URL of a user (null leaves that part unchanged).
     */
    public static void updateUserInfo(long userId, String name, String imageUrl) {
        if (userId <= 0)
            return;
        UserSaveBean bean = OperDb.getInstance().getUserInfoById(userId);
        if (bean == null) {
            bean = new UserSaveBean();
            bean.setUserId(userId);
        }
        if (name != null)
            bean.setUserName(name);
        if (imageUrl != null)
            bean.setUserPhoto(imageUrl);
        OperDb.getInstance().updateUserInfo(bean);
    }

    /**
     * Shows a user's name and photo, first from what is stored, then as the user service answers;
     * the callback gets the answer.
     */
    public static void fillUserInfo(Context context, long userId, TextView nameView, ImageView avatarView, SetUserInfoCallBack callBack) {
        String name = null;
        String image = null;
        if (userId == SettingUtil.getInstance().getUserId()) {
            name = SettingUtil.getInstance().getUserNick();
            image = SettingUtil.getInstance().getUserImgUrl();
        } else {
            UserSaveBean bean = OperDb.getInstance().getUserInfoById(userId);
            if (bean != null) {
                name = bean.getUserName();
                image = bean.getUserPhoto();
            }
        }
        showUserInfo(context, nameView, avatarView, name, image);
        fillUserInfoFromOnLine(context, userId, nameView, avatarView, name, callBack);
    }

    public static void fillUserInfo(Context context, com.synoria.map.bean.MomentBean moment, TextView nameView, ImageView avatarView, SetUserInfoCallBack callBack) {
        if (moment != null)
            fillUserInfo(context, moment.getUserId(), nameView, avatarView, callBack);
    }

    /**
     * Asks the user service for the user's name and photo, stores them, shows them and tells the
     * callback. defaultName is shown when the service has no name.
     */
    public static void fillUserInfoFromOnLine(final Context context, final long userId, final TextView nameView,
                                              final ImageView avatarView, final String defaultName,
                                              final SetUserInfoCallBack callBack) {
        if (userId <= 0)
            return;
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String msg, boolean isSuccess) {
                if (!isSuccess)
                    return;
                try {
                    JSONObject json = new JSONObject(msg);
                    String nickName = json.optString("nickName");
                    String image = json.optString("image");
                    if (TextUtils.isEmpty(nickName))
                        nickName = defaultName;
                    updateUserInfo(userId, nickName, image);
                    final String finalName = nickName;
                    final String finalImage = image;
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUserInfo(context, nameView, avatarView, finalName, finalImage);
                            if (callBack != null)
                                callBack.setUserInfo(finalName, finalImage, userId);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
            }
        });
    }

    private static void showUserInfo(Context context, TextView nameView, ImageView avatarView, String name, String image) {
        if (nameView != null && !TextUtils.isEmpty(name))
            nameView.setText(name);
        if (avatarView != null && !TextUtils.isEmpty(image))
            setImageViewBitmap(context, avatarView, image);
    }

    /**
     * Clears what belongs to the signed-out user (see UserLogic.loginOutSetting).
     */
    public static void loginoutSetting(Context context) {
        com.synoria.buz.login.logics.UserLogic.loginOutSetting(context, SettingUtil.getInstance().getUserId());
    }

    // ------------------------------------------------------------------------------------------
    // chat settings
    // ------------------------------------------------------------------------------------------

    /**
     * The muted group chats are stored as "jid1","jid2" (see MultiChatLogic.dealDistrubList).
     */
    private static List<String> getDistrubList() {
        String stored = SettingUtil.getInstance().getString(Constant.DISTRUB_LIST, "");
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(stored))
            return list;
        for (String item : stored.split(",")) {
            String jid = item.trim();
            if (jid.startsWith("\"") && jid.endsWith("\"") && jid.length() >= 2)
                jid = jid.substring(1, jid.length() - 1);
            if (!jid.isEmpty())
                list.add(jid);
        }
        return list;
    }

    private static void saveDistrubList(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String jid : list) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append('"').append(jid).append('"');
        }
        SettingUtil.getInstance().putString(Constant.DISTRUB_LIST, sb.toString());
    }

    public static synchronized void addToList(String roomJid) {
        if (TextUtils.isEmpty(roomJid))
            return;
        List<String> list = getDistrubList();
        if (!list.contains(roomJid)) {
            list.add(roomJid);
            saveDistrubList(list);
        }
    }

    public static void addToList(long roomId) {
        addToList(String.valueOf(roomId));
    }

    public static synchronized void removeFromList(String roomJid) {
        List<String> list = getDistrubList();
        if (list.remove(roomJid))
            saveDistrubList(list);
    }

    public static void removeFromList(long roomId) {
        removeFromList(String.valueOf(roomId));
    }

    /**
     * Whether messages of the group chat are muted.
     */
    public static boolean noDistrubContainGroup(String roomJid) {
        return !TextUtils.isEmpty(roomJid) && getDistrubList().contains(roomJid);
    }

    // ------------------------------------------------------------------------------------------
    // opening screens
    // ------------------------------------------------------------------------------------------

    private static final String MAP_ACTIVITY = "com.synoria.map.MapActivity";

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows the item (and the list it is browsed in) on a fresh map screen, as the notification
     * jumps do.
     */
    private static void jumpToMap(Context context, InfoBarItem item, List<InfoBarItem> list) {
        jumpToMap(context, item, list, true, false, 0);
    }

    private static void jumpToMap(Context context, InfoBarItem item, List<InfoBarItem> list, boolean showFull,
                                  boolean isFriend, int from) {
        if (ActivityUtils.isExist2Map()) {
            ActivityUtils.clearMap2Map();
        }
        com.synoria.map.logics.MapLogic.cancelHighLight();
        com.synoria.map.logics.MapLogic.removeAllFlags();
        Intent intent = new Intent();
        intent.setClassName(context, MAP_ACTIVITY);
        intent.setAction("search_result");
        intent.putExtra("isShowFullPoi", showFull);
        intent.putExtra("isFriend", isFriend);
        intent.putExtra("from", from);
        intent.putExtra("InfoBarItem", item);
        intent.putExtra("InfoBarList", (java.io.Serializable) list);
        intent.putExtra("mode", 1);
        intent.putExtra("poiHighLight", 1);
        startActivity(context, intent);
    }

    private static InfoBarItem boobuzItem(long userId) {
        com.common.jnibean.SearchResultItem result = CTopWnd.GetBoobuzInfoByUserId(userId);
        InfoBarItem item = com.synoria.map.logics.PoiLogic.getInstance().searchResult2Inforbar(result, userId, "");
        item.isBoobuz = true;
        return item;
    }

    /**
     * Opens the users' boobuz pages on the map, focused on focusUserId. Needs a signed-in user and
     * is refused while navigating.
     */
    public static void jump2BoobuzPage(final Context context, final List<Long> userIds, final long focusUserId,
                                       final boolean isFriend, final boolean isShowFull, final int from) {
        if (!isLogin()) {
            showToast(com.synoria.worldlist.R.string.sFriendLogin);
            return;
        }
        if (ActivityUtils.isExitNavActivity()) {
            showToast(com.synoria.worldlist.R.string.sNaviUnableFunctionTip);
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Long> ids = new ArrayList<Long>();
                if (userIds != null)
                    ids.addAll(userIds);
                if (!ids.contains(focusUserId))
                    ids.add(0, focusUserId);
                InfoBarItem focus = null;
                final List<InfoBarItem> list = new LinkedList<InfoBarItem>();
                for (Long id : ids) {
                    InfoBarItem item = boobuzItem(id);
                    list.add(item);
                    if (id == focusUserId)
                        focus = item;
                }
                final InfoBarItem focusItem = focus;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        jumpToMap(context, focusItem, list, isShowFull, isFriend, from);
                    }
                });
            }
        });
    }

    public static void jump2BoobuzPage(Context context, long userId) {
        jump2BoobuzPage(context, userId, true);
    }

    public static void jump2BoobuzPage(Context context, long userId, boolean isShowFull) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(userId);
        jump2BoobuzPage(context, ids, userId, false, isShowFull, 0);
    }

    /**
     * Boobuz page asked for by another app (JumpUtils): the users of the bean, focused on its
     * current id.
     */
    public static void jump2BoobuzPage(Context context, AppJumpInfoBean bean) {
        if (bean == null)
            return;
        List<Long> ids = new ArrayList<Long>();
        long[] poiIds = bean.getPoiIds();
        if (poiIds != null) {
            for (long id : poiIds) {
                ids.add(id);
            }
        }
        jump2BoobuzPage(context, ids, bean.getCurrentId(), false, true, 0);
    }

    /**
     * The signed-in user's own boobuz page editor.
     */
    public static void jumpToPersonalPage(Context context) {
        if (!isLogin()) {
            showToast(com.synoria.worldlist.R.string.sFriendLogin);
            return;
        }
        startActivity(context, new Intent().setClassName(context, "com.synoria.taxi.activitys.PersonalPageActivity"));
    }

    private static void showInstruction(Context context, int titleId, int textId) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.synoria.map.TbWebViewActivity");
        intent.putExtra("title", context.getString(titleId));
        intent.putExtra("text", context.getString(textId));
        intent.putExtra("isOnlyDisplay", true);
        startActivity(context, intent);
    }

    /**
     * How the boobuz gift (cash back on bookings) works; beforeBooking picks the title of a
     * product page rather than of an order.
     */
    public static void jump2BoobuzGiftInstruction(Context context, boolean beforeBooking) {
        showInstruction(context, beforeBooking ? com.synoria.worldlist.R.string.sBoobuzGift
                : com.synoria.worldlist.R.string.sIncludedBoobuzGift, com.synoria.worldlist.R.string.sBoobuzGiftInstruction);
    }

    /**
     * How the boobuz gift for sharing a booking works.
     */
    public static void jump2BoobuzSharingGiftInstruction(Context context, boolean beforeBooking) {
        showInstruction(context, beforeBooking ? com.synoria.worldlist.R.string.sBoobuzGift
                : com.synoria.worldlist.R.string.sIncludedBoobuzGift, com.synoria.worldlist.R.string.sBoobuzSharingGiftInstruction);
    }

    /**
     * Shows a snapshot (photo posted at a place) on the map.
     */
    public static void jump2SnapshotPage(Context context, long snapshotId, int objType, double x, double y,
                                         String snapshotName, boolean hasPhotos) {
        InfoBarItem item = new InfoBarItem();
        item.snapShotId = snapshotId;
        item.m_nPoiId = snapshotId;
        item.m_fx = x;
        item.m_fy = y;
        item.m_strSimpleName = snapshotName == null ? "" : snapshotName;
        item.isCacheSnapShot = !hasPhotos;
        List<InfoBarItem> list = new LinkedList<InfoBarItem>();
        list.add(item);
        jumpToMap(context, item, list);
    }

    /**
     * Flies over the city's landmarks (helicopter mode of the map), starting at position.
     */
    public static void jump2VirtualCity(Context context, List<HeliVisitBean> landmarks, int position, boolean fromMore) {
        if (landmarks == null || landmarks.isEmpty())
            return;
        Intent intent = new Intent();
        intent.setClassName(context, MAP_ACTIVITY);
        intent.setAction("helicopter_mode");
        intent.putExtra("heliVisitBeanList", (java.io.Serializable) new ArrayList<HeliVisitBean>(landmarks));
        intent.putExtra("visitBeanPos", Math.max(0, Math.min(position, landmarks.size() - 1)));
        intent.putExtra("isFromMore", fromMore);
        startActivity(context, intent);
    }

    /**
     * Same, from the landmark list opened over a map screen: that map screen is reused.
     */
    public static void jump2VirtualCityFromMore(Context context, List<HeliVisitBean> landmarks, int position, boolean fromMore) {
        if (landmarks == null || landmarks.isEmpty())
            return;
        Intent intent = new Intent();
        intent.setClassName(context, MAP_ACTIVITY);
        intent.setAction("helicopter_mode");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("heliVisitBeanList", (java.io.Serializable) new ArrayList<HeliVisitBean>(landmarks));
        intent.putExtra("visitBeanPos", Math.max(0, Math.min(position, landmarks.size() - 1)));
        intent.putExtra("isFromMore", fromMore);
        startActivity(context, intent);
    }

    /**
     * Tells that the function needs offline map data (the base package when packageId is 0) and
     * offers to download it.
     */
    public static void showNavDownloadDialog(final Context context, final int packageId) {
        new AlertDialog.Builder(context)
                .setMessage(packageId == 0 ? com.synoria.worldlist.R.string.sNavNeedBasePackage
                        : com.synoria.worldlist.R.string.sNavNeedMapDownload)
                .setPositiveButton(com.synoria.worldlist.R.string.sDownload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.synoria.map.MyMapDownloadActivity");
                        intent.putExtra("mapPackageId", packageId);
                        startActivity(context, intent);
                    }
                })
                .setNegativeButton(com.synoria.worldlist.R.string.sCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Takes over the hotel search a friend sent in a chat as the hotel filter of the city it was
     * made in, so the hotel list opens with it.
     */
    public static void changeSendHotelListFilterBean(HotelFilterMsgBean msgBean) {
        if (msgBean == null)
            return;
        JsonObject json = new Gson().toJsonTree(msgBean).getAsJsonObject();
        com.synoria.map.bean.DBFilterBean filter = new com.synoria.map.bean.DBFilterBean();
        filter.setType(2);
        filter.setCityId(CTopWnd.GetPackageIdByPt(msgBean.getPointX(), msgBean.getPointY()));
        filter.setCheckIn(msgBean.getCheckIn());
        filter.setCheckOut(msgBean.getCheckOut());
        String roomGroup = jsonString(json, "roomGroup", "roomGroup");
        if (TextUtils.isEmpty(roomGroup))
            roomGroup = "2";
        filter.setRoomGroup(roomGroup);
        int[] people = getChildAndAdultCount(getPeoleListByRooms(roomGroup));
        filter.setAdultCount(people[0]);
        filter.setChildCount(people[1]);
        int sentCurrency = msgBean.getCurrencyCode();
        filter.setMinPrice(Math.round(changeCurrency(safeConvertIntFromString(jsonString(json, "minPrice", "minPrice")), sentCurrency)));
        filter.setMaxPrice(Math.round(changeCurrency(safeConvertIntFromString(jsonString(json, "maxPrice", "maxPrice")), sentCurrency)));
        filter.setCurrencyCode(SettingUtil.getInstance().getCurrency());
        String stars = jsonString(json, "selectStar", "selectStar");
        if (!TextUtils.isEmpty(stars))
            filter.setStarListStr(stars);
        com.synoria.db.FilterOperDb.getInstance().insert(filter);
    }

    /**
     * A message came in a chat: while the user shares the live position with its sender, the
     * screens showing the shared positions are told to refresh.
     */
    public static void shareLocation(ChatSessionBean session) {
        if (session == null)
            return;
        if (SynoriaApplication.userIds.contains(session.getFromUserId())) {
            appContext().sendBroadcast(new Intent("real_time_loc_userid"));
        }
    }

    // ------------------------------------------------------------------------------------------
    // taxi orders: the app and the order service number the states alike
    // ------------------------------------------------------------------------------------------

    public static int getOrderServerState(int uiState) {
        return uiState;
    }

    public static int getOrderUIState(int serverState) {
        return serverState;
    }

    // ------------------------------------------------------------------------------------------
    // sharing
    // ------------------------------------------------------------------------------------------

    private static Uri fileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, Constant.APPID_PROVIDER, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * System share sheet with the text and, when imagePath names a file, the picture.
     */
    public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File image = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (image != null && image.exists() && image.isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, image));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(msgTitle))
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        if (!TextUtils.isEmpty(msgText))
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
        String title = TextUtils.isEmpty(activityTitle) ? context.getString(com.synoria.worldlist.R.string.sShare) : activityTitle;
        startActivity(context, Intent.createChooser(intent, title));
    }

    public static void shareVideo(Context context, String activityTitle, String msgTitle, String msgText, File video) {
        if (video == null || !video.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, video));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(msgTitle))
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        if (!TextUtils.isEmpty(msgText))
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
        String title = TextUtils.isEmpty(activityTitle) ? context.getString(com.synoria.worldlist.R.string.sShare) : activityTitle;
        startActivity(context, Intent.createChooser(intent, title));
    }

    public static void shareVideo(Context context, String activityTitle, String msgTitle, String msgText, String videoPath) {
        if (TextUtils.isEmpty(videoPath))
            return;
        shareVideo(context, activityTitle, msgTitle, msgText, new File(videoPath));
    }

    public static void SimpleShare(Context context, String text) {
        shareMsg(context, null, null, text, null);
    }

    /**
     * Shares a place: its name, address and the map link.
     */
    public static void sharePoi(Context context, InfoBarItem item) {
        if (item == null)
            return;
        String address = !TextUtils.isEmpty(item.poiAddress) ? item.poiAddress : (item.localAddress == null ? "" : item.localAddress);
        String text = formateString(com.synoria.worldlist.R.string.sShareMessage, item.m_strSimpleName, address);
        if (!TextUtils.isEmpty(item.m_sContent))
            text = text + "\n" + item.m_sContent;
        SimpleShare(context, text);
    }

    /**
     * Shares a chat message outside the app: its text, picture or video.
     */
    public static void shareChatMsgBean(Context context, String path, ChatMsgBean bean) {
        if (bean != null)
            shareChatMsg(context, path, bean.getType(), bean.getContent());
    }

    public static void shareChatMsgBean(Context context, String path, com.synoria.chat.tablebean.MultiChatMsgBean bean) {
        if (bean != null)
            shareChatMsg(context, path, bean.getType(), bean.getContent());
    }

    private static void shareChatMsg(Context context, String path, String type, String content) {
        if ("msg_type_img".equals(type)) {
            shareMsg(context, null, null, null, path);
        } else if ("msg_type_video".equals(type)) {
            shareVideo(context, null, null, null, path);
        } else {
            shareMsg(context, null, null, content, null);
        }
    }

    private static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            showToast(com.synoria.worldlist.R.string.sNoWechat);
            return false;
        }
    }

    /**
     * Hands the intent to WeChat: scene 0 to a chat, 1 to the moments (which take pictures only).
     */
    private static void sendToWechat(Context context, Intent intent, int scene) {
        if (!isWechatInstalled(context))
            return;
        String ui = scene == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI";
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, ui));
        try {
            startActivity(context, intent);
        } catch (Exception e) {
            intent.setComponent(null);
            intent.setPackage(WECHAT_PACKAGE);
            startActivity(context, intent);
        }
    }

    public static void wechatShareText(Context context, String text, int scene) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        intent.putExtra("Kdescription", text == null ? "" : text);
        sendToWechat(context, intent, scene);
    }

    public static void wechatShareImage(Context context, String imagePath, int scene) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists())
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, new File(imagePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendToWechat(context, intent, scene);
    }

    /**
     * The video's link, with its picture for the moments.
     */
    public static void wechatShareVideo(Context context, String videoUrl, String thumbPath, int scene) {
        if (scene == 1 && !TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, new File(thumbPath)));
            intent.putExtra("Kdescription", videoUrl);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendToWechat(context, intent, scene);
        } else {
            wechatShareText(context, videoUrl, scene);
        }
    }

    /**
     * A web page: title, description and link, with its picture for the moments.
     */
    public static void wechatShareWeb(Context context, int scene, String url, String title, String description, Bitmap thumb) {
        String text = (TextUtils.isEmpty(title) ? "" : title + "\n")
                + (TextUtils.isEmpty(description) ? "" : description + "\n")
                + (url == null ? "" : url);
        if (scene == 1 && thumb != null) {
            File file = new File(getCachePicPath(context), "wechat_share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                file = null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (file != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri(context, file));
                intent.putExtra("Kdescription", text);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendToWechat(context, intent, scene);
                return;
            }
        }
        wechatShareText(context, text, scene);
    }

    /**
     * Recommends the app: the invitation text with the download link.
     */
    public static void wechatShare(Context context, int scene) {
        wechatShareText(context, context.getString(com.synoria.worldlist.R.string.sShareToWeChatText), scene);
    }

    public static void wechatShare(Context context, String text, int scene) {
        wechatShareText(context, TextUtils.isEmpty(text) ? context.getString(com.synoria.worldlist.R.string.sShareToWeChatText) : text, scene);
    }
}

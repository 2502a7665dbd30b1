/*
 * Static Android helpers for the app: task and activity checks, network state, keyboard and screen
 * metrics, permission checks and the app's settings page, price text, two-decimal arithmetic and
 * append-only text logs. Most methods take a Context and look up a system service on every call,
 * while the no-argument network and version helpers use CommonApplication.mContext instead. Two
 * static fields keep state between calls: netType, written by getNetworkInfo, and mVersionCode, a
 * lazily filled cache. Each file writer opens its target in append mode, writes, closes, and
 * catches any exception so a logging failure never reaches the caller.
 */
package com.common.utils.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.views.PermissionSetDialog;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ShowToast") public class Tools {
    
    // 判断我们的app是否在运行
    public static boolean isAppRunning(Context context) {
        // Scans up to 100 recent tasks and stops at the first one whose top or base activity
        // belongs to this package.
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> list = am.getRunningTasks(100);
        for (RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(context.getPackageName()) 
                    || info.baseActivity.getPackageName().equals(context.getPackageName())) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
    
    public static boolean isInStackTop(Context context, String frontName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is asked for, so frontName must be the fully qualified class
        // name of the activity expected on top of it.
        List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null) {
            String compareActivity = runningTaskInfos.get(0).topActivity.getClassName();
            if (frontName.equals(compareActivity)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 振动
     * 
     * @param context
     * @param milliseconds 振动时长,单位为毫秒
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 获取当前时间的时间戳,单位为毫秒
     */
    public static long getCurrTime() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }

    /**
     * Shared across calls: it keeps the last network type seen by getNetworkInfo, and the WiFi
     * check below reads that stored value.
     */
    static int netType;

    /**
     * 检测Wifi名称，信号强度、和带宽
     * 
     * @param context
     * @return wifiName=" + wifiInfo.getSSID() + ",signalLevel=" +
     *         WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
     *         5)+ ",speed=" + wifiInfo.getLinkSpeed() +
     *         ",units=Mbps
     */
    public static String getNetworkInfo(Context context) {
        // Stays empty unless the active network is WiFi and has a BSSID, so callers get "" when
        // offline, on mobile data, or when WiFi details are unavailable.
        String netInfo = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                netType = activeNetInfo.getType();
            }
            if (netType == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo.getBSSID() != null) {
                    netInfo = "wifiName=" + wifiInfo.getSSID() + ",signalLevel="
                            + WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5) + ",speed="
                            + wifiInfo.getLinkSpeed() + ",units=Mbps";
                }

            }
        }
        return netInfo;
    }

    /**
     * 检测是否存在活动的网络连接
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // True for any active network, whether or not it is WiFi or mobile; the no-argument
        // overload checks only those two types.
        return mNetworkInfo != null;
    }

    /**
     * 判断屏幕是否横竖屏，如果是横排方向则返回true,竖排返回false
     * 
     * @param context
     * @return
     */
    public static boolean isLandscape(Context context) {
        int mOrientation = context.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        // Square or undefined orientations also count as not landscape.
        return false;
    }

    /**
     * dp转px
     * 
     * @param dp
     * @return
     */
    public static int dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: with density 2.0, 10.3dp
        // gives 20.6 + 0.5 = 21.1, so 21px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     * 
     * @param px
     * @return
     */
    public static int px2Dp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 25px at density 1.5 gives 16.67 + 0.5 = 17.17, so 17dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeyBoard(Context context, EditText ev_edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ev_edit.getWindowToken(), 0);
    }

    /**
     * 关闭弹出输入法的情况下隐藏输入法
     *
     * @param mContext
     */
    public static void hideKeyBoard(Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // The Context must be an Activity, or this cast throws; nothing is hidden when no view
            // has focus.
            View mView = ((Activity) mContext).getCurrentFocus();
            if (mView != null) {
                imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 显示软键盘
     *
     * @param ev_edit
     */
    public static void showSoftInput(Context context, EditText ev_edit) {
        // Puts the cursor after the last character before focus is requested, so typing continues
        // at the end of the existing text.
        ev_edit.setSelection(ev_edit.getText().length());
        // 获取焦点
        ev_edit.setFocusable(true);
        ev_edit.setFocusableInTouchMode(true);
        ev_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so it shows the keyboard only if it is hidden at
        // this point.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static void showSoftInput(final Context context, EditText ev_edit,long dalayTime) {
        ev_edit.setSelection(ev_edit.getText().length());
        // 获取焦点
        ev_edit.setFocusable(true);
        ev_edit.setFocusableInTouchMode(true);
        ev_edit.requestFocus();
        // The keyboard toggle is delayed by dalayTime milliseconds, which gives the focus request
        // above time to take effect first.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Cancelling after the single run lets the Timer's background thread finish
                // instead of staying alive.
                timer.cancel();
            }
        }, dalayTime);
        
    }

    /**
     * 判断权限是否授予
     *
     * @param context
     * @param permission
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean checkPermissionGranted(Context context,String permission){
        boolean flag = true;
        // Below Android M permissions are granted at install, so flag keeps its default of true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(getTargetSdkVersion(context) >= 23) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                }
            } else {
                // For apps targeting below 23, PermissionChecker also consults app-ops, because a
                // runtime checkSelfPermission reports granted even after the user revokes the
                // permission in settings.
                if(PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * 获取目标操作系统版本SDK
     *
     * @param context
     * @return
     */
    private static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package lookup fails, which sends checkPermissionGranted down the
        // PermissionChecker branch.
        int targetSdk = 0;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdk = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdk;
    }

    public static void cancelAllNotification(Context context){
        if (context==null){
            return;
        }
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm=new DisplayMetrics();
        // Requires an Activity Context for getWindowManager; the width reported depends on the
        // current orientation.
        android.view.Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm=new DisplayMetrics();
        android.view.Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * 该方法的作用：获取包名
     *
     * @return
     */
    public static String getPackageName(Context context) {
        return  context.getPackageName();
    }

    /**
     * 该方法的作用：跳转至设置权限页面
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static  void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK lets this start from a non-Activity Context such as the application context.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(context), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName(context));
        }
        context.startActivity(localIntent);
    }

    /**
     * 该方法的作用：有多个权限需要授予，弹提示框提示用户，并传context参数进来，用于弹框的context
     *
     * @param context
     */
    public static void showPermissionDialog(final Context context, int titleTextId) {
        final PermissionSetDialog permissionSetDialog = new PermissionSetDialog(context);
        permissionSetDialog.setOnDialogClickListener(new PermissionSetDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(int id) {
                // Only the setup button opens the app's settings page; both buttons dismiss the
                // dialog.
                if (id == R.id.setup) {
                    getAppDetailSettingIntent(context);
                    permissionSetDialog.dismiss();
                } else if (id == R.id.cancel) {
                    permissionSetDialog.dismiss();
                }
            }
        });
        permissionSetDialog.setTitleText(titleTextId);
        permissionSetDialog.show();
    }

    public static String getPackageName() {
        // Returns CommonConstant.mapAppPath, not the package name that the Context overload
        // returns.
        return CommonConstant.mapAppPath;
    }

    public static TypedArray getNaviTyped(Activity activity) {
        // The caller owns the returned TypedArray and should call recycle() when done with it.
        return activity.obtainStyledAttributes(R.styleable.Navi);
    }
    
    public static TypedArray getViewTyped(Activity activity) {
        return activity.obtainStyledAttributes(R.styleable.myView);
    }

    public static boolean isNetworkConnected() {
        // Unlike the Context overload, this counts only a connected WiFi or mobile network.
        return isNetworkOK();
    }
    public static boolean isNetworkOK() {
        return isWifiOk() || isMobileOk();
    }

    public static boolean isMobileOk() {
        ConnectivityManager mgrConn = (ConnectivityManager) CommonApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgrConn == null) {
            mgrConn = (ConnectivityManager) CommonApplication.mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        try {
            // If the device has no network of this type, getNetworkInfo can return null; the
            // resulting exception is caught and the method returns false.
            return mgrConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isWifiOk() {
        ConnectivityManager mgrConn = (ConnectivityManager) CommonApplication.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgrConn == null) {
            mgrConn = (ConnectivityManager) CommonApplication.mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        try {
            return mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception e) {
        }

        return false;
    }
    
    /**
     * A value of -1 means not loaded yet; a failed lookup leaves it at -1, so the next call tries
     * again.
     */
    private static int mVersionCode = -1;
    public static int getVersionCode() {
        if (mVersionCode == -1) {
            try {
                mVersionCode = CommonApplication.mContext.getPackageManager()
                        .getPackageInfo(CommonApplication.mContext.getPackageName(), 0)
                        .versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return mVersionCode;
    }

    public static String getCachePicPath(Context mContext) {
        // The app-specific external files directory needs no storage permission; the trailing
        // slash lets callers append a file name directly.
        String mPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/cachePic/";
        return getCachePath(mPath);
    }

    public static String getPhotoPath(Context mContext){
        String mPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/photo/";
        return getCachePath(mPath);
    }

    public static String getCachePath(String mPath) {
        // Creates any missing parent folders and returns the path unchanged, whether or not mkdirs
        // succeeds.
        File mFolder = new File(mPath);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        return mPath;
    }

    // 将debug日志输出到sd卡上
    public static void addDebuglog(String message) {
        // Logging is controlled by a compile-time switch, so with DEBUG_LOG_OUTPUT off nothing is
        // written.
        if (CommonVersionDef.DEBUG_LOG_OUTPUT == false)
            return;
        try {
            File sdCardFile = Environment.getExternalStorageDirectory();
            File f = new File(sdCardFile, "gpsDebugDebuglog.txt");
            // Each entry is the message, a comma and a millisecond timestamp, followed by a
            // newline.
            String msg = message + ", "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(System.currentTimeMillis())) + "\n";
            FileOutputStream fos = new FileOutputStream(f, true);
            fos.write(msg.getBytes());
            fos.close();
        } catch (Exception ex) {
        }
    }

    // 将debug日志输出到sd卡上
    public static void addlog(String message) {
        if (CommonVersionDef.DEBUG_LOG_OUTPUT == false)
            return;
        FileOutputStream fos = null;
        try {
            File sdCardFile = Environment.getExternalStorageDirectory();
            File f = new File(sdCardFile, "download.txt");
            if (!f.exists()) {
                f.createNewFile();
            }
            String msg = message + ", "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(System.currentTimeMillis())) + "\n";
            // The true argument appends, so entries build up across calls and runs.
            fos = new FileOutputStream(f, true);
            fos.write(msg.getBytes());
            fos.close();
        } catch (Exception ex) {
        }
    }

    // 将debug日志输出到共享数据目录下的指定文件
    public static void addDebuglogFile(String message,String filename) {
        try {
            // Writes to the given file name inside the shared data directory, with no debug
            // switch, so this runs in every build.
            String fullPath = CommonConstant.getShareDataPath();
            File f = new File(fullPath, filename);
            String msg = message + ", "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(System.currentTimeMillis())) + "\n";
            FileOutputStream fos = new FileOutputStream(f, true);
            fos.write(msg.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String operFloat(String value1, String value2, int type) {
        String result = "";

        try {
            // Both strings must be decimal numbers; a NumberFormatException or a zero-divisor
            // ArithmeticException is caught and the method returns "".
            BigDecimal b1 = new BigDecimal(value1);
            BigDecimal b2 = new BigDecimal(value2);
            float f1 = 0;
            // Type 1 adds, 2 subtracts, 3 multiplies and 4 divides; any other type leaves f1 at 0
            // and returns "0.00".
            switch (type) {
                case 1:
                    b1 = b1.add(b2);
                    f1 = b1.floatValue();
                    break;
                case 2:
                    b1 = b1.subtract(b2);
                    f1 = b1.floatValue();
                    break;
                case 3:
                    b1 = b1.multiply(b2);
                    f1 = b1.floatValue();
                    break;
                case 4:
                    // Division keeps 2 decimal places with banker's rounding: "1" / "3" gives
                    // 0.33, and "0.125" / "1" gives 0.12.
                    b1 = b1.divide(b2, 2, BigDecimal.ROUND_HALF_EVEN);
                    f1 = b1.floatValue();
                    break;
                default:
                    break;
            }
            // Always formats to exactly two decimals, so an addition of "1.5" and "2" yields
            // "3.50".
            DecimalFormat df = new DecimalFormat("0.00");
            result = df.format(f1);
        } catch (Exception e) {
        }
        return result;
    }

    public static float operFloat(float value1, float value2, int type) {
        // Going through Float.toString keeps the short decimal form, so 0.1f becomes 0.1 rather
        // than the float's full binary expansion; a zero divisor in type 4 throws to the caller.
        BigDecimal b1 = new BigDecimal(Float.toString(value1));
        BigDecimal b2 = new BigDecimal(Float.toString(value2));
        float f1 = 0;
        switch (type) {
            case 1:
                b1 = b1.add(b2);
                f1 = b1.floatValue();
                break;
            case 2:
                b1 = b1.subtract(b2);
                f1 = b1.floatValue();
                break;
            case 3:
                b1 = b1.multiply(b2);
                f1 = b1.floatValue();
                break;
            case 4:
                b1 = b1.divide(b2, 2, BigDecimal.ROUND_HALF_EVEN);
                f1 = b1.floatValue();
                break;
            default:
                break;
        }
        // Rounds the result to two decimals through text; if the formatted text can't be parsed
        // back, for example in a locale that writes a comma as decimal separator, the unrounded f1
        // is returned.
        String str = String.format("%.2f",f1);
        try {
            f1 = Float.parseFloat(str);
        }catch (Exception e){
            
        }
        return f1;
    }

    public static void setPrice(Context context, TextView mTextView, float value, int unit, boolean isSuffix, boolean isShowSpace,boolean isShowPrice) {
        // A unit of -1 hides the view; the other branches set text but don't change visibility, so
        // a view hidden this way stays hidden on later calls.
        if(unit == -1){//无价格单位,不显示价格
            mTextView.setVisibility(View.GONE);
            return;
        }
        // Zero clears the text, and the negative codes -1, -2, -3, -4 and -100 select the string
        // resources named in each branch; any other value is formatted with its unit by
        // CommonUnitConvert.
        if (value == 0f) {
            mTextView.setText("");
        } else if (value == -1f) {
            mTextView
                    .setText(context.getString(R.string.sUltraHighEnd));
        } else if (value == -2f) {
            mTextView.setText(context.getString(R.string.sPricey));
        } else if (value == -3f) {
            mTextView.setText(context
                    .getString(R.string.sModerate));
        } else if (value == -4f) {
            mTextView
                    .setText(context.getString(R.string.sInexpensive));
        } else if (value == -100f) {
            mTextView
                    .setText(context.getString(R.string.sNoPriceInfo));
        } else {
            mTextView.setText(CommonUnitConvert.getShowPriceWithUnit(value, unit, isShowSpace,isShowPrice));
        }
    }

    // 将异常日志输出到sd卡上
    public static void addUnzipFailedLog(Context context, Throwable e) {
        // Nothing is written in release builds or when there is no throwable.
        if (CommonVersionDef.RELEASE_VERSION == true)
            return;

        if (e == null)
            return;
        try {
            String dirName = context.getExternalFilesDir(null) + "/excepition/";
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdir();
                try {
                    dir.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // Fields are not zero-padded, so 9:05:03 becomes "9-5-3"; two failures in the same
            // second append to the same file.
            String path = year + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" + second;
            File file = new File(dirName, "unzipFailed_" + path + ".txt");
            StringBuilder sb = new StringBuilder();
            sb.append(e.toString());
            sb.append("\r\n");

            StackTraceElement[] ee = e.getStackTrace();
            // One stack frame per line follows the exception's own toString line.
            for (int i = 0; i < ee.length; i++) {
                sb.append(ee[i]);
                sb.append("\r\n");
            }

            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception ex) {
        }
    }

    public static void writeLogToLocal(String message) {
        try {
            FileOutputStream fos = null;
            File sdCardFile = Environment.getExternalStorageDirectory();
            File f = new File(sdCardFile, "Notification.txt");
            String msg = message + ", "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(System.currentTimeMillis())) + "\n";

            fos = new FileOutputStream(f, true);
            fos.write(msg.getBytes());
            fos.close();
        } catch (Exception ex) {

        }
    }

    public static void addPosition(JsonObject json) {
        try {
            String fullPath = CommonConstant.getShareDataPath();
            File f = new File(fullPath, "position.tx");
            // Values come from JsonElement.toString, so string fields keep their JSON quotes, and
            // one line per position is appended.
            String msg = "lng" + json.get("lng") + ",lat" + json.get("lat") + ",imei"
                    + json.get("imei") + ",userId" + json.get("userId") + ",clientTime"
                    + json.get("clientTime") + "\n";
            FileOutputStream fos = new FileOutputStream(f, true);
            fos.write(msg.getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static java.util.List<JsonObject> uploaPosition() {
        File f;
        // Opens position.tx in the shared data directory and reads it line by line; a missing or
        // unreadable file is caught and logged, and the list created here is returned.
        String fullPath = CommonConstant.getShareDataPath();
        f = new File(fullPath, "position.tx");

        java.util.List<JsonObject> jsonArray = new LinkedList<JsonObject>();
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);

            InputStreamReader in = new InputStreamReader(is);
            BufferedReader bf = new BufferedReader(in);

            String str;
            while ((str = bf.readLine()) != null) {

            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonArray;
    }
}

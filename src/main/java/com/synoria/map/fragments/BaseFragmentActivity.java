package com.synoria.map.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.common.download.MapDownloadService;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.LocationService;
import com.synoria.services.SynoriaForeService;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.download.DownloadTTSService;
import com.synoria.worldlist.download.UpdateApkService;
import com.login.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's FragmentActivity screens, the counterpart of BaseActivity: registers each
 * instance with ActivityUtils, applies locale and theme, records the stay time of a named page,
 * wraps runtime permission requests, reports orientation changes and touch gestures to
 * subclasses, and shuts the app's services down when the last activity is gone.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private long createTime;
    private String pageName = "";
    private boolean isResume = false;
    /**
     * Day (true) or night theme, taken when the screen is created (as BaseActivity does).
     */
    public boolean isDayNight;

    // a drag or pinch over the screen, reported to mapGestureCallBack / mapGestureEnd
    private float downX;
    private float downY;
    private boolean inGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        Tools.setStatusBarStyle(this, 0, true);
        ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
        isDayNight = com.synoria.utils.DateUtils.isDayNight();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Tools.setLocal(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.isBackgroud = false;
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stay time counts from onCreate; one setPageName gives at most one record.
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
            RecordTools.insertPageRecord(pageName, System.currentTimeMillis() - createTime);
            pageName = "";
        }
        isResume = false;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isResume() {
        return isResume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.remove(this);
        // When no activity is left, notifications, background services and the native map window
        // are shut down.
        if (!Tools.isHasActivity()) {
            Tools.cancelNotification(R.string.sMenuNotification, this);
            Tools.cancelNotification(R.string.sShare, this);
            Tools.cancelNotification(100, this);
            Tools.cancelNotification(99, this);
            Tools.cancelNotification(101, this);
            Tools.cancelAllNotification(this);
            stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
            stopService(new Intent(this, LocationService.class));
            if (SynoriaApplication.m_topWnd != null) {
                SynoriaApplication.m_topWnd.QuitApplication();
                SynoriaApplication.m_topWnd = null;
            }
        }
    }

    /**
     * A non-empty name makes the next onPause store one stay-time record, in release builds only.
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void closeSpecial() {
        ActivityUtils.closeSpecial();
    }

    //权限相关start
    private PermissionCallback mCallback;
    private final int mPermissionCode = 1;
    private final List<String> mDeniedPermissionList = new ArrayList<>();

    /**
     * Asks for the permissions not granted yet; the callback gets the result. When all are granted
     * already it is called at once.
     */
    public void requestPermissionWithReason(String reason, PermissionCallback callback, String... permission) {
        mDeniedPermissionList.clear();
        mCallback = callback;
        if (hasPermissions(permission)) {
            callback.onPermissionResult(true, null, null, mPermissionCode);
        } else {
            ActivityCompat.requestPermissions(this,
                    mDeniedPermissionList.toArray(new String[mDeniedPermissionList.size()]), mPermissionCode);
        }
    }

    /**
     * Whether all the permissions are granted; the missing ones are collected for the request.
     */
    public boolean hasPermissions(String... permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean isAllPermission = true;
        for (String per : permission) {
            if (PermissionChecker.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                isAllPermission = false;
                mDeniedPermissionList.add(per);
            }
        }
        return isAllPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == mPermissionCode && mCallback != null) {
            List<String> deniedPermissionList = new ArrayList<>();
            List<String> deniedForeverList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissionList.add(permissions[i]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        deniedForeverList.add(permissions[i]);
                    }
                }
            }
            if (grantResults.length > 0 && deniedPermissionList.size() == 0) {
                mCallback.onPermissionResult(true, null, null, mPermissionCode);
            } else {
                mCallback.onPermissionResult(false, deniedPermissionList, deniedForeverList, mPermissionCode);
            }
        }
    }
    //权限相关end

    /**
     * Subclasses override landscape() or portrait().
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait();
        }
    }

    public void landscape() {
    }

    public void portrait() {
    }

    /**
     * Adds a view in colorPrimaryDark, as high as the status bar, behind a translucent status bar;
     * the first child of the content view gets fitsSystemWindows.
     */
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeightid = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = getResources().getDimensionPixelSize(statusBarHeightid);
            View statusBarView = new View(this);
            statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result));
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(statusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Reports drags (moves beyond the touch slop) and multi-finger gestures to mapGestureCallBack,
     * and their end to mapGestureEnd; taps are not reported.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                inGesture = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                inGesture = true;
                mapGestureCallBack(action, ev.getPointerCount(), ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inGesture) {
                    int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                    inGesture = Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
                }
                if (inGesture) {
                    mapGestureCallBack(action, ev.getPointerCount(), ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inGesture) {
                    inGesture = false;
                    mapGestureEnd(action);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A gesture is going on; gestureMode is the number of fingers.
     */
    protected void mapGestureCallBack(int action, int gestureMode, MotionEvent event) {
    }

    /**
     * The gesture ended (action is ACTION_UP or ACTION_CANCEL).
     */
    protected void mapGestureEnd(int action) {
    }
}

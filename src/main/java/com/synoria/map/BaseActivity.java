/*
 * Serves as the shared base for activities. onCreate registers each instance with ActivityUtils,
 * applies the theme and reads the network state. onDestroy unregisters it and, once no activity
 * remains, stops services, clears notifications and quits the native map window. onPause saves the
 * CTopWnd map view through AppShareLastStatusTool, and onResume applies a view saved by another
 * package, so the map position carries across apps. A permission request stores its callback in
 * requestPermissionWithReason, and onRequestPermissionsResult invokes that callback later.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.AppSharePositionBean;
import com.common.beans.CommonMPoint;
import com.common.download.MapDownloadService;
import com.common.utils.tools.AppShareLastStatusTool;
import com.dravifen.CustomerClient;
import com.synoria.CTopWnd;
import com.synoria.db.HttpReqOperDb;
import com.synoria.im.baseutil.BaseChatMsgBeanUtil;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.runnable.BRInteraction;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.NetUtil;
import com.synoria.utils.PermissionCallback;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.RecordTools;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.download.DownloadTTSService;
import com.synoria.worldlist.download.UpdateApkService;
import com.login.R;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BRInteraction so that network changes arrive through onNetChange.
 */
public class BaseActivity extends Activity implements BRInteraction {

    /**
     * Set in onCreate. onPause measures stay time from here, so the time also counts periods spent
     * paused or stopped.
     */
    private long createTime;//创建时间
    /**
     * An empty name means no page record is written. setPageName fills it, and onPause clears it
     * after one record.
     */
    private String pageName = "";
    /**
     * Holds DateUtils.isDayNight() as read once in onCreate. Nothing in this class refreshes it
     * afterwards.
     */
    public boolean isDayNight;
    /**
     * Network code: 1 is Wi-Fi, 0 is mobile and -1 is none. It is set in onCreate and by
     * onNetChange.
     */
    private int netMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        Tools.setStatusBarStyle(this, 0, true);//适配全面屏
        // The return value is ignored here, because the call is only used to seed netMobile.
        inspectNet();
        ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
        isDayNight = DateUtils.isDayNight();
        String clsName = this.getClass().getName();
        // Any page other than the two listed stops information TTS playback, and a play id of 0
        // means nothing is playing. The match is on the exact class name, so a subclass of either
        // listed page also stops playback.
        if(!(clsName.equals("com.synoria.map.TbWebViewActivity") || clsName.equals("com.synoria.map.InformationActivity")) && SynoriaApplication.informationTTSPlayId != 0)
            PoiUtils.stopInformationTTS();
    }

    private boolean inspectNet() {
        // 获取当前的网络状态
        netMobile = NetUtil.getNetWorkState(this);
        // 根据当前网络判断是否联网并做相应的处理
        return isNetConnect();
    }

    /**
     * 接收网络改变通知
     *
     * @param mobile 1：WIFI ,0:移动连接，-1：无网络
     */
    @Override
    public void onNetChange(int mobile) {
        netMobile = mobile;
        isNetConnect();
    }

    /**
     * 根据当前的netType判断网络的连接情况
     *
     * @return
     */
    public boolean isNetConnect() {
        // Codes 1 and 0 both count as connected, while -1 and any other code count as
        // disconnected.
        if (netMobile == 1) {
            return true;
        } else if (netMobile == 0) {
            return true;
        } else if (netMobile == -1) {
            return false;
        }
        return false;
    }

    //权限相关start
    private PermissionCallback mCallback;
    private String[] mPermissions;
    private String mReason;//申请权限的理由 动态权限申请使用
    /**
     * Every request uses this same code, so each result goes to the callback stored by the latest
     * requestPermissionWithReason call.
     */
    private int mPermissionCode = 1;

    /**
     * 添加被拒绝的权限用于最后返回
     */
    List<String> mDeniedPermissionList = new ArrayList<>();

    /**
     * 请求权限 6.0
     *
     * @param reason     请求原因
     * @param callback   请求结果
     * @param permission 所有权限
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void requestPermissionWithReason(String reason, PermissionCallback callback, String... permission) {
        //清空集合
        mDeniedPermissionList.clear();
        //参数赋值
        mPermissions = permission;
        mReason = reason;
        mCallback = callback;
        //检测是否全部授予权限
        if (hasPermissions(permission)) {
            // When all permissions are already held, the callback fires at once with null lists
            // and no system dialog appears.
            callback.onPermissionResult(true, null, null, mPermissionCode);
        } else {
            // Only the permissions that hasPermissions found missing are requested. The list was
            // cleared above, so it holds just this call's misses.
            requestPermissions(mDeniedPermissionList.toArray(new String[mDeniedPermissionList.size()]), mPermissionCode);
        }
    }

    /**
     * 检测是否拥有该权限
     *
     * @param permission 所有权限
     * @return
     */
    public boolean hasPermissions(String... permission) {
        // Below API 23 permissions are granted at install time, so all of them count as held and
        // the denied list is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        //默认都有权限
        boolean isAllPermission = true;
        // Every permission is checked even after a miss, so each denied one is appended to
        // mDeniedPermissionList. Only requestPermissionWithReason clears that list, so direct
        // calls keep adding to it.
        for (String per : permission) {
             boolean permissionGranted =   PermissionChecker.checkSelfPermission(BaseActivity.this, per) == PackageManager.PERMISSION_GRANTED;
            if (!permissionGranted) {
                isAllPermission = false;
                mDeniedPermissionList.add(per);
            }
        }
        return isAllPermission;
    }

    /**
     * 权限请求回调
     *
     * @param requestCode  回调code
     * @param permissions  所有权限
     * @param grantResults 回调权限结果
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code are ignored here.
        if (requestCode == mPermissionCode) {
            //申请权限被拒绝集合
            List<String> deniedPermissionReasonList = new ArrayList<>();
            //申请权限总被拒绝集合
            List<String> deniedPermissionForeverList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissionReasonList.add(permissions[i]);
                    // A denied permission with no rationale to show means the system will not ask
                    // again, so it is also added to the denied-forever list.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedPermissionForeverList.add(permissions[i]);
                    }
                }
            }
            // Example: asking for A and B with results GRANTED and DENIED, and no rationale for B,
            // reports false, [B], [B]. An empty result array reports false with two empty lists.
            if (grantResults.length > 0 && deniedPermissionReasonList.size() == 0) {
                mCallback.onPermissionResult(true, null, null, mPermissionCode);
            } else {
                mCallback.onPermissionResult(false, deniedPermissionReasonList, deniedPermissionForeverList, mPermissionCode);
            }
        }
    }
    //权限相关end

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by whatever Tools.setLocal returns before the activity
        // attaches, so resources resolve against that context.
        super.attachBaseContext(Tools.setLocal(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.restartAPPIfNeeded(this);//重新进入App
        if (VersionDef.ENABLE_MTA_STATISTIC)
            StatService.onResume(this);
        SynoriaApplication.isBackgroud = false;
        // Exposed through isResume() and cleared again in onPause.
        isResume = true;


        //user share pos except synoria
        if (Constant.bInitNavSystem) {
            // A saved state is applied only if another package saved it with position style 2.
            // onPause tags its own saves with this package's name, so this app's own save never
            // triggers a restore.
            AppSharePositionBean bean = AppShareLastStatusTool.getLastStatus();
            if (bean != null && !"com.synoria.worldlist".equals(bean.getLastPackageName()) && bean.getLastPosStyle() == 2) {
                //user share
                CTopWnd.SetPosStyle( 2);
                CTopWnd.SetPosition(bean.getLastPoint().x, bean.getLastPoint().y);
                CTopWnd.SetMode(bean.getLastMapMode());
                CTopWnd.SetAngle(bean.getLastAngle());
                CTopWnd.SetLevel(bean.getLastZoomLevel());
                MapLogic.refreshMap();
                // Re-tagging and saving marks the shared state as used, so the next resume does
                // not apply it again.
                bean.setLastPackageName("com.synoria.worldlist");
                AppShareLastStatusTool.saveLastStatus(bean);
            }
        }
    }

    private boolean isResume = false;

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean isResume) {
        this.isResume = isResume;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
            // Measured from onCreate, not from the most recent resume.
            long stayTime = System.currentTimeMillis() - createTime;
            RecordTools.insertPageRecord(pageName, stayTime);
            // Cleared so that one setPageName call yields at most one record.
            pageName = "";
        }
        if (VersionDef.ENABLE_MTA_STATISTIC)
            StatService.onPause(this);
        isResume = false;

        if (Constant.bInitNavSystem) {
            // Snapshots position, angle, position style, zoom and mode, tagged with this package
            // for the check in onResume.
            CommonMPoint point2D = new CommonMPoint(CTopWnd.GetPosition().x, CTopWnd.GetPosition().y);
            CommonApplication.lastShareBean.setLastPoint(point2D);
            CommonApplication.lastShareBean.setLastAngle(CTopWnd.GetAngle());
            CommonApplication.lastShareBean.setLastPosStyle(CTopWnd.GetPosStyle());
            CommonApplication.lastShareBean.setLastZoomLevel(CTopWnd.GetLevel());
            CommonApplication.lastShareBean.setLastMapMode(CTopWnd.GetMode());
            CommonApplication.lastShareBean.setLastPackageName("com.synoria.worldlist");
            AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
        }

    }

    /**
     * Returns the entry at the end of ActivityUtils.acys, which must not be empty.
     */
    public static Activity getLastActivity() {
        return ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
    }

    public void closeSpecial() {
        ActivityUtils.closeSpecial();
    }

    public void close() {
       CustomerClient.getInstance().closeCustomerService(SynoriaApplication.getInstance());
        // The end-of-sharing message is sent while realTimeLocId still holds the id. Only after
        // that are the timer, the user id list and the id reset.
        if (SynoriaApplication.realTimeLocId != 0) {
            BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeCtype, "real_time_location_end", null);
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            if (SynoriaApplication.getInstance().userIds != null)
                SynoriaApplication.getInstance().userIds.clear();
            SynoriaApplication.realTimeLocId = 0;
            //退出位置分享
            if (Constant.bInitNavSystem) {
                PositionLogic.exitChatShareLocation();
            }
        }
        // Stops background services, writes the request log to storage and removes notifications
        // before ActivityUtils.close closes the activities.
        stopService(new Intent(SynoriaApplication.getInstance(), com.synoria.services.SynoriaForeService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
        HttpReqOperDb.getInstance().writeLog2Sd();
        Tools.cancelNotification(R.string.sMenuNotification, this);
        Tools.cancelAllNotification(this);
        Tools.cancelNotification(R.string.sShare, this);
        Tools.cancelNotification(100, this);
        Tools.cancelNotification(99, this);
        Tools.cancelNotification(101, this);
        Tools.cancelNotification(106, this);
        //关闭所有窗口
        ActivityUtils.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swaps in the view_null layout after the activity has been torn down.
        setContentView(com.synoria.worldlist.R.layout.view_null);
        // The activity is unregistered first, so the checks below see only the activities that
        // remain.
        ActivityUtils.remove(this);
        // If the activity now on top is NewSetActivity and the storage position was changed, the
        // native map window is quit and released.
        if (ActivityUtils.acys.size() > 0 && ActivityUtils.acys.get(ActivityUtils.acys.size() - 1) instanceof NewSetActivity) {
            if (SynoriaApplication.isChangeStoragePosition) {
                if (SynoriaApplication.m_topWnd != null) {
                    SynoriaApplication.m_topWnd.QuitApplication();
                    SynoriaApplication.m_topWnd = null;
                }
            }
        }

        // When isChangeSystemConfigu is set, this destroy skips all shutdown work and resets the
        // flag, so the next destroy is handled normally.
        if (!SynoriaApplication.isChangeSystemConfigu) {
            // Full shutdown runs only when Tools.isHasActivity reports no activity left and the
            // closing page is neither the welcome page nor the splash page.
            if (!Tools.isHasActivity() && !(this instanceof WelcomePageActivity) && !(this instanceof SplashActivity)) {
                HttpReqOperDb.getInstance().writeLog2Sd();
                stopService(new Intent(SynoriaApplication.getInstance(), com.synoria.services.SynoriaForeService.class));
                Tools.cancelNotification(R.string.sMenuNotification, this);
                Tools.cancelAllNotification(this);
                Tools.cancelNotification(R.string.sShare, this);
                Tools.cancelNotification(100, this);
                Tools.cancelNotification(99, this);
                Tools.cancelNotification(101, this);
                Tools.cancelNotification(106, this);
                stopService(new Intent(this, LocationService.class));
                stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
                if (SynoriaApplication.m_topWnd != null) {
                    SynoriaApplication.m_topWnd.QuitApplication();
                    SynoriaApplication.m_topWnd = null;
                }
                SynoriaApplication.isExist = false;
                if (SynoriaApplication.downloadHandlerName != null) {
                    SynoriaApplication.downloadHandlerName = null;
                }
            }
            // The download and update services stop on every destroy that the flag does not skip,
            // even while other activities remain.
            stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
            stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
        } else {
            SynoriaApplication.isChangeSystemConfigu = false;
        }
    }

    /**
     * 除最近的activity外 全部移出队列
     */
    public void clearAllExceptLast() {
        ActivityUtils.clearAllExceptLast();
    }

    /**
     * 清空除底部导航栏的其他activity
     */
    public void clearAllExcepteBottom() {
        ActivityUtils.clearAllExcepteBottom();
    }

    /**
     * 除ErlinyouMapActivity外 全部移出队列
     */
    public void clearAllExcepterSynoria() {
        ActivityUtils.clearAllExcepterSynoria();
    }

    /**
     * 当前activity是否是队列中唯一的一个
     *
     * @return
     */
    public boolean isUnique() {
        return ActivityUtils.isUnique();
    }

    public void SetTitleText(int Id) {
        TextView tv = (TextView) findViewById(R.id.top_bar_title);
        // Pages whose layout has no top_bar_title view ignore the call.
        if (tv != null)
            tv.setText(Id);
    }

    public void back2SearchActivity() {
        ActivityUtils.back2SearchActivity(this);
    }

    public void SetTitleText(String sTitle) {
        TextView tv = (TextView) findViewById(R.id.top_bar_title);
        if (tv != null)
            tv.setText(sTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dispatches to the landscape and portrait hooks. Any other orientation value calls
        // neither hook.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait();
        }
    }

    /**
     * Empty hook for subclasses to override. portrait() below works the same way.
     */
    public void landscape() {
    }

    public void portrait() {
    }

    public void onClickBack(View view) {
        // Only the view with id btnBack finishes the activity, and any other view does nothing.
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }

    public void initStatusBar() {
        // 4.4版本及以上才能使用沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建一个假的状态栏
            int statusBarHeightid = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Makes a view the height of the system status bar, colours it colorPrimaryDark and
            // adds it to the decor view behind the now translucent bar.
            int result = getResources().getDimensionPixelSize(statusBarHeightid);
            View statusBarView = new View(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, result);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(statusBarView);
            // Requires a layout to be set already, because the first child of android.R.id.content
            // is taken as the root. Fitting system windows pads that root clear of the status bar.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Call this before onPause so the next pause records this page's stay time.
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }
}

/*
 * Base activity holding behaviour shared by many pages. It registers itself with ActivityUtils in
 * onCreate and removes itself in onDestroy, applies the locale context, theme and no-title window,
 * and tracks the network state through the BRInteraction callback. When the nav system is
 * initialised, onPause saves the CTopWnd position, angle, zoom, mode and position style, stamped
 * with this package's name. onResume reapplies saved state only when another package stamped it
 * with position style 2. close() ends location sharing, stops the services, cancels notifications
 * and closes all tracked activities. It also provides title, status bar and orientation helpers.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.NetUtil;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.download.UpdateApkService;
import com.login.R;
import com.tencent.stat.StatService;

/**
 * 此页面为基类页面，提供一些共用的操作
 */
public class SwipeBackTopActivity extends Activity implements BRInteraction {

    /**
     * Set from DateUtils.isDayNight in onCreate.
     */
    public boolean isDayNight;
    /**
     * Network state from NetUtil or onNetChange; isNetConnect treats 1 and 0 as connected, and -1
     * or any other value as not connected.
     */
    private int netMobile;
    /**
     * True between onResume and onPause; setResume can also overwrite it.
     */
    private boolean isResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inspectNet();
        ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
        isDayNight = DateUtils.isDayNight();
        // Called before any subclass sets content, because window features must be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String className = this.getClass().getName().toString();
        // Stops information TTS that is still playing, unless this page is one of the two named
        // classes.
        if (!className.equals("com.synoria.map.TbWebViewActivity") && !className.equals("com.synoria.map.InformationActivity") && SynoriaApplication.informationTTSPlayId != 0) {
            PoiUtils.stopInformationTTS();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources of this activity resolve through the context that Tools.setLocal returns.
        super.attachBaseContext(Tools.setLocal(newBase));
    }

    private boolean inspectNet() {
        this.netMobile = NetUtil.getNetWorkState(this);

        return isNetConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.restartAPPIfNeeded(this);
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.onResume(this);
        }
        SynoriaApplication.isBackgroud = false;
        isResume = true;
        if (Constant.bInitNavSystem) {
            AppSharePositionBean appSharePositionBean = AppShareLastStatusTool.getLastStatus();
            if (appSharePositionBean != null) {
                // Applies the shared state only when another package saved it with position style
                // 2. The saved point, mode, angle and zoom are pushed into CTopWnd before the map
                // is refreshed.
                if (!"com.synoria.worldlist".equals(appSharePositionBean.getLastPackageName()) && appSharePositionBean.getLastPosStyle() == 2) {
                    CTopWnd.SetPosStyle(2);
                    CTopWnd.SetPosition(appSharePositionBean.getLastPoint().x, appSharePositionBean.getLastPoint().y);
                    CTopWnd.SetMode(appSharePositionBean.getLastMapMode());
                    CTopWnd.SetAngle(appSharePositionBean.getLastAngle());
                    CTopWnd.SetLevel(appSharePositionBean.getLastZoomLevel());
                    MapLogic.refreshMap();
                    // Re-stamping the state with this package's name makes the check above fail on
                    // later resumes, so the same state is not applied twice.
                    appSharePositionBean.setLastPackageName("com.synoria.worldlist");
                    AppShareLastStatusTool.saveLastStatus(appSharePositionBean);
                }
            }
        }
    }

    public boolean isResume() {
        return isResume;
    }

    public void setResume(boolean resume) {
        isResume = resume;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VersionDef.ENABLE_MTA_STATISTIC) {
            StatService.onPause(this);
        }
        isResume = false;
        if (Constant.bInitNavSystem) {
            // Captures the current engine view state into CommonApplication.lastShareBean. It is
            // stamped with this package, so onResume in this app will not reapply it.
            CommonMPoint navPos = new CommonMPoint(CTopWnd.GetPosition().x, CTopWnd.GetPosition().y);
            CommonApplication.lastShareBean.setLastPoint(navPos);
            CommonApplication.lastShareBean.setLastAngle(CTopWnd.GetAngle());
            CommonApplication.lastShareBean.setLastPosStyle(CTopWnd.GetPosStyle());
            CommonApplication.lastShareBean.setLastZoomLevel(CTopWnd.GetLevel());
            CommonApplication.lastShareBean.setLastMapMode(CTopWnd.GetMode());
            CommonApplication.lastShareBean.setLastPackageName("com.synoria.worldlist");
            AppShareLastStatusTool.saveLastStatus(CommonApplication.lastShareBean);
        }
    }

    public static Activity getLastActivity() {
        // Returns the last registered activity. It requires at least one entry, because an empty
        // list makes get(-1) throw.
        return ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
    }

    public void closeSpecial() {
        ActivityUtils.closeSpecial();
    }

    /**
     * Tears the app down in this order: customer service, live location sharing, services, the log
     * write, notifications, and finally the activities.
     */
    public void close() {
        CustomerClient.getInstance().closeCustomerService(SynoriaApplication.getInstance());
        // Only when a live location share is active: it sends the end message, cancels the timer,
        // clears user ids, resets the id to 0, and exits chat position sharing if the nav system
        // is up.
        if (SynoriaApplication.realTimeLocId != 0) {// 关闭实时位置共享
            BaseChatMsgBeanUtil.getInstance().sendRealTimeLocation(SynoriaApplication.realTimeLocId,
                    SynoriaApplication.realTimeCtype, "real_time_location_end", null);
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            if (SynoriaApplication.userIds != null) {
                SynoriaApplication.userIds.clear();
            }
            SynoriaApplication.realTimeLocId = 0;
            if (Constant.bInitNavSystem) {
                PositionLogic.exitChatShareLocation();
            }
        }
        stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
        stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));

        // 写日志
        HttpReqOperDb.getInstance().writeLog2Sd();
        Tools.cancelNotification(R.string.sMenuNotification, this);
        Tools.cancelAllNotification(this);
        Tools.cancelNotification(R.string.sShare, this);
        Tools.cancelNotification(100, this);
        Tools.cancelNotification(99, this);
        Tools.cancelNotification(101, this);

        ActivityUtils.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(com.synoria.worldlist.R.layout.view_null);
        ActivityUtils.remove(this);
        // After this page is removed, if the new top page is NewSetActivity while
        // isChangeStoragePosition is set, the top window quits and is nulled, so this happens only
        // once.
        if (ActivityUtils.acys.size() > 0) {
            Activity activity = ActivityUtils.acys.get(ActivityUtils.acys.size() - 1);
            if (activity instanceof NewSetActivity && SynoriaApplication.isChangeStoragePosition) {
                if (SynoriaApplication.m_topWnd != null) {
                    SynoriaApplication.m_topWnd.QuitApplication();
                    SynoriaApplication.m_topWnd = null;
                }
            }

        }
    }

    public void clearAllExceptLast() {
        ActivityUtils.clearAllExceptLast();
    }

    public void clearAllExcepteBottom() {
        ActivityUtils.clearAllExcepteBottom();
    }

    public void clearAllExcepterSynoria() {
        ActivityUtils.clearAllExcepterSynoria();
    }

    public boolean isUnique() {
        return ActivityUtils.isUnique();
    }

    // 设置标题栏文字
    public void SetTitleText(int nStringID) {
        TextView label = (TextView) findViewById(R.id.top_bar_title);
        if (label != null) {
            label.setText(nStringID);
        }
    }

    /**
     * 返回到SearchActivity
     */
    public void back2SearchActivity() {
        ActivityUtils.back2SearchActivity(this);
    }

    // 设置标题栏文字
    public void SetTitleText(String title) {
        TextView label = (TextView) findViewById(R.id.top_bar_title);
        if (label != null) {
            label.setText(title);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dispatches to landscape or portrait; both are empty here for subclasses to override, and
        // other orientations are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
            landscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            portrait();
        }
    }

    // 横屏
    public void landscape() {

    }

    // 竖屏
    public void portrait() {

    }

    public void onClickBack(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    /**
     * Only on KitKat and later. It makes the status bar translucent and adds a coloured view of
     * the system status bar height to the decor view. The first content child then fits system
     * windows so it is not drawn under the bar. Call it after setContentView, since that child
     * must already exist.
     */
    public void initStatusBar() {
        // 本页面开启沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);

            View statusBarView = new View(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight1);
            statusBarView.setLayoutParams(params1);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark)); //状态栏颜色
            //将statusBarView添加到decorView中
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(statusBarView);
            //设置根布局的参数
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);

        }
    }

    @Override
    public void onNetChange(int intNetWorkState) {
        // Stores the new state pushed through BRInteraction; isNetConnect is later queried by
        // callers.
        this.netMobile = intNetWorkState;
        isNetConnect();
    }

    public boolean isNetConnect() {
        switch (netMobile) {
            case 1:
                return true;
            case 0:
                return true;
            case -1:
                return false;
        }
        return false;
    }

}

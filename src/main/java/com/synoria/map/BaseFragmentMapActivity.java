/*
 * Hosts the OpenGL map surface for fragment-based pages. onCreate builds the CusGLSurfaceView and
 * registers a re_runn_surface receiver, which onDestroy unregisters. onResume attaches the surface
 * to the subclass's container and wires up its gestures, and onPause stops rendering. Subclasses
 * supply the container, the gesture callback, the scale flag and whether a DEM view occupies the
 * container instead.
 */
package com.synoria.map;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.logics.MapLogic;
import com.synoria.receivers.ReRunnSurfaceReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CusGLSurfaceView;

/**
 * Map host for fragment activities. Each instance owns one CusGLSurfaceView and publishes it as
 * SynoriaApplication.mGLSurfaceview on create and on every resume, so the global always points at
 * the most recently resumed map.
 */
public abstract class BaseFragmentMapActivity extends BaseFragmentActivity {
    public CusGLSurfaceView mGLSurfaceview;
    private long createTime;//创建时间
    private String pageName = "";

    abstract public boolean isScale();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Street view display is switched off for every map page except SearchActivity.
        if (!(this instanceof SearchActivity)) {
            SettingUtil.getInstance().setShowStreetState(false);
        }
        mGLSurfaceview = new CusGLSurfaceView(this);
        SynoriaApplication.mGLSurfaceview = mGLSurfaceview;
        createTime = System.currentTimeMillis();
        Tools.setStatusBarStyle(this, 0, true);//适配全面屏
        SynoriaApplication.isMap = true;
        surfaceReceiver = new ReRunnSurfaceReceiver(surfaceListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("re_runn_surface");
        registerReceiver(surfaceReceiver, filter);
    }

    public abstract ViewGroup getMapContainer();

    @Override
    protected void onResume() {
        super.onResume();
        SynoriaApplication.mGLSurfaceview = mGLSurfaceview;
        SynoriaApplication.isMap = true;
        // The global was just pointed at this instance, so the call resumes this activity's own
        // surface.
        SynoriaApplication.mGLSurfaceview.onResume();
        // The surface goes in at index 0 only when the container is empty and no DEM view is
        // shown, because the DEM view and the map are used one or the other.
        if (getMapContainer() != null && getMapContainer().getChildCount() == 0 && !isExistDemView())
            getMapContainer().addView(mGLSurfaceview, 0);
        mGLSurfaceview.setGestureCallBack(getMapGestureCallback(), this, isScale());
        // 延时刷新地图
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 100 ms after resume, and a second refresh follows at
                // 1000 ms.
                MapLogic.refreshMap();
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 1000);

    }

    /**
     * 设置地图界面手势事件的回调
     *
     * @return
     */
    public abstract GestureCallBack getMapGestureCallback();

    @Override
    protected void onPause() {
        super.onPause();
        if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
            long stayTime = System.currentTimeMillis() - createTime;
            RecordTools.insertPageRecord(pageName, stayTime);
            pageName = "";
        }
        SynoriaApplication.isMap = false;
        // Goes through the global, which onResume pointed at this activity's surface.
        SynoriaApplication.mGLSurfaceview.onPause();
        // Clearing bRendering and MapLogic.isRunn halts map rendering while the activity is
        // paused.
        SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;//将自动渲染关闭
        MapLogic.isRunn = false;
    }

    public abstract boolean isExistDemView();//暂时只有2选1，有dem图就不add，没有才加

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Tools.setLocal(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes immediately, then again at 100 ms and at 1000 ms.
        MapLogic.refreshMap();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MapLogic.refreshMap();
            }
        }, 1000);
    }

    private ReRunnSurfaceReceiver surfaceReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(surfaceReceiver);
    }

    private ReRunnSurfaceReceiver.ReRunnSurfaceListener surfaceListener = new ReRunnSurfaceReceiver.ReRunnSurfaceListener() {
        @Override
        public void onReRefresh() {
            // On a re_runn_surface broadcast, a container that already holds views is emptied and
            // gets only the surface at index 0, so its other children are dropped. An empty
            // container is left for onResume to fill.
            if (getMapContainer() != null && getMapContainer().getChildCount() > 0) {
                getMapContainer().removeAllViews();
                getMapContainer().addView(mGLSurfaceview, 0);
            }
        }
    };

    @Override
    protected void setPageName(String pageName) {
        // The name is read by onPause, which records the stay time since onCreate once and then
        // clears it.
        this.pageName = pageName;
    }
}

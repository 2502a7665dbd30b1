/*
 * Hosts the map surface on top of BaseActivity, so each super call first runs that class's
 * registry, network and shared-position handling. onCreate builds the CusGLSurfaceView and
 * registers the re_runn_surface receiver. onResume mounts the surface in the subclass's container
 * with media-overlay Z order and wires up the gesture and destination callbacks. onPause records
 * page time and stops rendering.
 */
package com.synoria.map;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.synoria.map.adapters.DestinationInfoCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.receivers.ReRunnSurfaceReceiver;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.RecordTools;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import com.synoria.views.CusGLSurfaceView;

public abstract class BaseMapActivity extends BaseActivity{
	public CusGLSurfaceView  mGLSurfaceview;
	abstract public boolean isScale();

	private long createTime;//创建时间
	private String pageName = "";//页面名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Street view display is switched off for every page built on this class.
		SettingUtil.getInstance().setShowStreetState(false);
		mGLSurfaceview = new CusGLSurfaceView(this);
		SynoriaApplication.mGLSurfaceview = mGLSurfaceview;
		createTime = System.currentTimeMillis();
		SynoriaApplication.isMap = true;
		surfaceReceiver = new ReRunnSurfaceReceiver(surfaceListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("re_runn_surface");
		registerReceiver(surfaceReceiver,filter);
	}

	public abstract ViewGroup getMapContainer();
	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.mGLSurfaceview = mGLSurfaceview;
		SynoriaApplication.isMap = true;
		SynoriaApplication.mGLSurfaceview.onResume();
		// The surface is added only to an empty container. Media-overlay Z order puts it above
		// other surfaces in the window but still behind the window's regular views.
		if (getMapContainer() != null && getMapContainer().getChildCount() == 0) {
			getMapContainer().addView(mGLSurfaceview, 0);
			mGLSurfaceview.setZOrderMediaOverlay(true);
		}
		mGLSurfaceview.setGestureCallBack(getMapGestureCallback(),this, isScale());
		// The callback is null unless a subclass overrides getDestinationInfoCallback.
		mGLSurfaceview.setDestinationInfoCallBack(getDestinationInfoCallback());
		// 延时刷新地图
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MapLogic.refreshMap();
			}
		},100);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MapLogic.refreshMap();
			}
		},1000);

	}

	public DestinationInfoCallBack getDestinationInfoCallback() {
            return null;
    }

	/**
	 * 设置地图界面手势事件的回调
	 * @return
	 */
	public abstract GestureCallBack getMapGestureCallback();



	@Override
	protected void onPause() {
		super.onPause();
		if(VersionDef.RELEASE_VERSION &&!TextUtils.isEmpty(pageName)){
			long stayTime = System.currentTimeMillis()-createTime;
			RecordTools.insertPageRecord(pageName,stayTime);
			pageName = "";
		}
		SynoriaApplication.isMap = false;
		// By this point BaseActivity.onPause has already saved the map view to the shared status,
		// and rendering stops only now.
		SynoriaApplication.mGLSurfaceview.onPause();
		SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;//将自动渲染关闭
		MapLogic.isRunn = false;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		MapLogic.refreshMap();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MapLogic.refreshMap();
			}
		},100);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MapLogic.refreshMap();
			}
		},1000);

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
			// Only a non-empty container is re-mounted. Its other children are dropped and the
			// overlay Z order is set again.
			if(getMapContainer()!=null && getMapContainer().getChildCount()>0){
				getMapContainer().removeAllViews();
				getMapContainer().addView(mGLSurfaceview,0);
                mGLSurfaceview.setZOrderMediaOverlay(true);
			}
		}
	};
	@Override
	protected void setPageName(String pageName) {
		// Overrides BaseActivity.setPageName, so BaseActivity's own pageName stays empty and its
		// onPause records nothing. This class's onPause writes the single record.
		this.pageName = pageName;
	}
}

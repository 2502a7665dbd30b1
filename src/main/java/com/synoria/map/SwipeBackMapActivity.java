/*
 * Abstract base for map pages that sit inside a swipe-back layout. Each page owns its own
 * CusGLSurfaceView and installs it as the shared SynoriaApplication.mGLSurfaceview. On resume it
 * restarts rendering with the subclass's gesture callback and scale flag. On pause it stops
 * rendering and records the time spent on the page. Subclasses supply the callback, the scale flag
 * and the full-screen map container.
 */
package com.synoria.map;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.RecordTools;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.SwipeBackLayout;
import com.synoria.views.SwipeBaseFragmentActivity;
import com.synoria.worldlist.R;

/**
 * 此页面为基类页面，涉及到手势返回操作的。不能直接用此页面，需要用子类
 */
public abstract class SwipeBackMapActivity extends SwipeBaseFragmentActivity {

	protected SwipeBackLayout layout;
	private CusGLSurfaceView mGLSurfaceview;
	private long createTime;
	/**
	 * An empty name means onPause records nothing. Subclasses set a name through setPageName.
	 */
	private String pageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化地图容器
		mGLSurfaceview = new CusGLSurfaceView(this);
		// SynoriaApplication.mGLSurfaceview is shared by every map page. Each page installs its
		// own view here and again in onResume, because another page may have replaced it in
		// between.
		SynoriaApplication.mGLSurfaceview = mGLSurfaceview;
		// Set only here, so a recorded duration runs from creation to the pause. Example: created
		// at 0 ms and paused at 4500 ms records 4500.
		createTime = System.currentTimeMillis(); 
		Tools.setStatusBarStyle(this, 0, true);
		// 把Activity包裹再滑动层里面
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.slide_base, null);
		layout.attachToActivity(this);
		// Set here and again in onResume, and cleared in onPause.
		SynoriaApplication.isMap = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.isMap = true;
		// 地图显示
		SynoriaApplication.mGLSurfaceview = mGLSurfaceview;
		SynoriaApplication.mGLSurfaceview.onResume();
		// 地图手势控制
		SynoriaApplication.mGLSurfaceview.setGestureCallBack(getMapGestureCallback(), this, isScale());
		// Schedules two delayed map refreshes, one at 100 ms and one at 1000 ms, after the view
		// has been resumed and given its gesture callback.
		new Handler().postDelayed(new Runnable() {// 延迟刷新一下地图
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 100);
		new Handler().postDelayed(new Runnable() {// 延迟刷新一下地图
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (VersionDef.RELEASE_VERSION && !TextUtils.isEmpty(pageName)) {
			RecordTools.insertPageRecord(pageName, System.currentTimeMillis()-createTime);
			// Clearing the name means only the first pause is recorded, unless setPageName is
			// called again.
			pageName="";
		}
		SynoriaApplication.isMap = false;
		// Pauses whichever view is currently installed as shared, then marks its renderer as not
		// rendering and clears MapLogic.isRunn.
		SynoriaApplication.mGLSurfaceview.onPause();
		SynoriaApplication.mGLSurfaceview.m_renderer.bRendering = false;
		MapLogic.isRunn = false;
	}

	public abstract GestureCallBack getMapGestureCallback();

	/**
	 * 是否进行等比例放大或者是缩小
	 *
	 */
	public abstract boolean isScale();
	/**
	 * 获得全屏地图容器
	 *
	 */
	public abstract ViewGroup getMapContainer();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes the map at once and again after 100 ms and 1000 ms, while onResume uses only
		// the delayed pair.
		MapLogic.refreshMap();
		new Handler().postDelayed(new Runnable() {// 延迟刷新一下地图
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 100);
		new Handler().postDelayed(new Runnable() {// 延迟刷新一下地图
					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 1000);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Must follow super.onBackPressed so the transition applies to this finish: no enter
		// animation, with the slide-right exit.
		this.overridePendingTransition(0, com.login.R.anim.base_slide_right_out);
	}

	@Override
	protected void setPageName(String pageName) {
		this.pageName = pageName;
	}
}

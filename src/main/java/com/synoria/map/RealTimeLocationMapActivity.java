/*
 * Map screen for real-time location. onCreate registers a receiver for "real_time_loc_userid" and
 * one for GPS status changes, stores the current map angle, binds the views and moves the map to
 * the car position on CommonApplication.zorroHandler. The gesture callback and map container are
 * exposed through the overrides at the end. Gestures hide the title bar and compass while the map
 * is dragged, restore them 100 ms after release and show the recenter button after a drag. Rotate
 * and zoom gestures update the compass icon and the zoom bar, and a timer hides the bar after 5 s
 * without input. Work from other threads reaches the views through mHandle, and onDestroy
 * unregisters both receivers.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.adapters.RealTimeLocHeaderAdapter;
import com.synoria.map.adapters.ViewPagerAdapter;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HorizontalListView;
import com.synoria.views.SeekView;
import com.synoria.worldlist.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 实时定位-地图界面
 * */
public class RealTimeLocationMapActivity extends BaseMapActivity implements
		View.OnClickListener {

	/**
	 * Registered in onCreate for the "real_time_loc_userid" action; its onReceive takes no action.
	 */
	public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;

	/**
	 * topView and llCompass are hidden during a drag and shown again after release; rectnterView
	 * appears only after a drag and is hidden again when tapped.
	 */
	private View topView, rlDetailView, rectnterView, llCompass;
	/**
	 * Set once a move exceeds 3 dp and cleared when the recenter button is shown after release.
	 */
	private boolean isMove = false;
	private FrameLayout mapContainer;
	private SeekView seekView;
	private HorizontalListView horizontalListView;
	private ViewPagerAdapter pagerAdapter;
	private RealTimeLocHeaderAdapter realTimeLocHeaderAdapter;
	private ImageView compassImg;
	/**
	 * Map angle captured in onCreate; onResume turns the compass icon to it, and a compass tap
	 * turns the map back to it.
	 */
	private float mapAngle;
	private final int ADDR_SET = 113;
	/**
	 * Pointer position at the last down event; move distances are measured from it.
	 */
	float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("real_time_loc_userid");
		registerReceiver(realTimeLocUserIdReceiver, filter);

		setContentView(R.layout.activity_real_time_location_map);
		SetTitleText(com.login.R.string.sChatRealTimeLocation);

		gpsStatusChangeReceiver = new GpsStatusChangeReceiver(GpsListener);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.synoria.buz.action.gps.status.change");
		registerReceiver(gpsStatusChangeReceiver, filter1);

		mapAngle = CTopWnd.GetAngle();

		fillView();
		initListener();

		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				MPoint CState = CTopWnd.GetCarPosition();
				CTopWnd.SetPosition(CState.x, CState.y);
			}
		});
	}

	private void initListener() {
		rectnterView.setOnClickListener(this);
	}

	private GestureCallBack gesture = new GestureCallBack() {
		// Timer from the latest upCallBack; the next down event cancels it.
		private Timer seekTimer;

		public void onScrollEnd() {

		}

		public void onRotating() {

		}

		public void onGestureEnd(int num) {

		}

		@Override
		public void clickSubway() {
		}

		public void callResult(Object obj, boolean bCall) {
		}

		public void upCallBack(int type) {
			if (type == 5) {
				// rotate gesture: follow the map angle with the compass icon
				Tools.setIconRotate(Tools.compassDegree(
						CTopWnd.GetAngle()), compassImg);
			} else if (type == 3) {
				// zoom gesture: show the zoom level bar
				int zoomProgress = 26 - (int) CTopWnd.GetLevel() + 1;
				// The progress is the inverse of the zoom level, e.g. level 10 gives 26 - 10 + 1 =
				// 17 and level 26 gives 1; the int cast drops any fractional level.
				seekView.setBarStyle(3, zoomProgress,
						SynoriaApplication.m_topWnd, true, null);
				seekView.setVisibility(View.VISIBLE);
			}
			seekView.setLastOperTime();
			// Checks every 50 ms, starting now, how long it has been since setLastOperTime; once
			// that exceeds 5000 ms it hides the bar and cancels itself.
			seekTimer = new Timer();
			seekTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					long time = DateUtils.getCurrTime()
							- seekView.getLastOperTime();
					if (time > 5 * 1000) {
						// TimerTask runs on the timer's own thread, so the hide is sent to
						// mHandle, which runs on the main thread.
						mHandle.sendEmptyMessage(HIDE_SEEKVIEW);
						if (seekTimer != null) {
							seekTimer.cancel();
						}
					}
				}
			}, 0, 50);
		}

		public void singleClickBlankMap() {
		}

		public void doubleClick() {

		}

		@Override
		public void callBack(int action, int state, MotionEvent event) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				lastX = event.getX();
				lastY = event.getY();
				// A new touch stops the pending hide timer and hides the zoom bar at once.
				if (seekTimer != null) {
					seekTimer.cancel();
					seekTimer = null;
					seekView.setLastOperTime();
				}
				if (seekView.getVisibility() == View.VISIBLE) {
					seekView.setVisibility(View.GONE);
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// only gesture states that move the map
				if (state != 3
						&& state != 5
						&& state != 4
						&& state != 2) {
					break;
				}
				float offsetX = event.getX() - lastX;
				float offsetY = event.getY() - lastY;
				// For example, an offset of (3, 4) px gives a distance of 5 px, which counts as a
				// drag only if 3 dp comes to less than 5 px on the device.
				float distance = (float) Math.sqrt(offsetX * offsetX + offsetY
						* offsetY);
				if (distance > Tools.dp2Px(RealTimeLocationMapActivity.this, 3)) {
					isMove = true;
					CTopWnd.SetPosStyle(2);
					if (topView.getVisibility() == View.VISIBLE) {
						topView.setVisibility(View.GONE);
					}
					if (llCompass.getVisibility() == View.VISIBLE) {
						llCompass.setVisibility(View.GONE);
					}

				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// The delay keeps the bars hidden briefly after the finger lifts; the recenter
				// button appears only when the gesture was a drag.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (topView.getVisibility() == View.GONE) {
							topView.setVisibility(View.VISIBLE);
						}
						if (llCompass.getVisibility() == View.GONE) {
							llCompass.setVisibility(View.VISIBLE);
						}
						if (isMove) {
							rectnterView.setVisibility(View.VISIBLE);
							isMove = false;
						}
					}
				}, 100);
				break;
			}
			default:
				break;
			}
		}
	};
	int currItem = 0;

	private void fillView() {
		topView = findViewById(R.id.top_view);

		CustomRelativeLayout setView = (CustomRelativeLayout) findViewById(R.id.set_view);

		// Each size change of set_view refreshes the map 100 ms later on mHandle.
		setView.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				mHandle.postDelayed(new Runnable() {

					@Override
					public void run() {
						MapLogic.refreshMap();
					}
				}, 100);
			}
		});

		rlDetailView = findViewById(R.id.rl_detail_layout);

		seekView = (SeekView) findViewById(R.id.seekView);

		rectnterView = findViewById(com.login.R.id.recenter);

		findViewById(R.id.detail_set_tv).setOnClickListener(this);
		findViewById(com.login.R.id.btnBack).setOnClickListener(this);

		mapContainer = (FrameLayout) findViewById(R.id.fl_map_container);

		llCompass = findViewById(R.id.ll_compass);
		compassImg = (ImageView) findViewById(com.login.R.id.compass);
		compassImg.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the compass colour from the GPS state at resume time; later changes arrive through
		// GpsListener.
		if (Tools.isGpsEnable()) {
			compassImg.setImageResource(com.login.R.drawable.map_compass_green);
		} else {
			compassImg.setImageResource(com.login.R.drawable.map_compass_red);
		}
		MapLogic.enterSelectPointStyle(true);
		CommonApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				CTopWnd.OnMapViewStyleChanged(2);
			}
		});
		// Turns the compass icon to the stored angle 100 ms after resume.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Tools.setIconRotate(Tools.compassDegree(mapAngle),
						compassImg);
			}
		}, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the screen started with ADDR_SET returns OK, the OK result is passed on and this
		// screen closes too.
		if(requestCode == ADDR_SET && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Recenter hides its button, turns the map back to angle zero from the current angle in
		// degrees, restores the default style and redraws the map.
		if (vId == com.login.R.id.recenter) {
			rectnterView.setVisibility(View.GONE);
			MapLogic.setMapRoate2Zero(
					(int) Tools.radia2Degree(CTopWnd.GetAngle()),
					compassImg);
			
			MapLogic.backToDefaultStyle();
			MapLogic.refreshMap();
		}
		else if (vId == com.login.R.id.compass) {
			// A compass tap does nothing if the map is already at the stored angle; otherwise the
			// angle is set on zorroHandler and the icon is turned at once.
			if (CTopWnd.GetAngle() == mapAngle) {
				return;
			}
			CommonApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {

					CTopWnd.SetAngle(mapAngle);

					SynoriaApplication.m_topWnd.requestJavaUpdate();
				}
			});
			Tools.setIconRotate(Tools.compassDegree(mapAngle),
					compassImg);
		} else if (vId == com.login.R.id.btnBack) {
			finish();
		}
	}

	private GpsStatusChangeReceiver gpsStatusChangeReceiver;

	/**
	 * Each new status is compared with this value; because nothing else assigns it, any status
	 * other than 4 posts CHANGE_COMPASS_ICON.
	 */
	private int lastGpsStatue = 4;

	private GpsStatusChangeReceiver.GpsStatueChangeListener GpsListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {

		public void gpsStatueChange(int gpsStatue) {
			if (lastGpsStatue != gpsStatue) {
				// The message object is true only for status 1, which selects the gps_ok drawable;
				// any other status selects gps_error.
				mHandle.sendMessage(mHandle.obtainMessage(CHANGE_COMPASS_ICON,
						gpsStatue == 1));
			}
		}

	};

	private final int HIDE_SEEKVIEW = 1;
	private final int CHANGE_COMPASS_ICON = 2;
	private Handler mHandle = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_SEEKVIEW:
				if (seekView.getVisibility() == View.VISIBLE)
					seekView.setVisibility(View.GONE);

				break;
			case CHANGE_COMPASS_ICON:
				// The two compass drawables come from the current theme's styled attributes.
				TypedArray compass = ThemeChangeLogic.getViewTyped(RealTimeLocationMapActivity.this);
				if ((Boolean) msg.obj) {
					compassImg.setImageDrawable(compass
							.getDrawable(R.styleable.myView_compass_gps_ok));
				} else {
					compassImg.setImageDrawable(compass
							.getDrawable(R.styleable.myView_compass_gps_error));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the GPS receiver that onCreate registered and clears the listener field.
		if (this.GpsListener != null) {
			unregisterReceiver(gpsStatusChangeReceiver);
			this.GpsListener = null;
		}
		// Unregisters the user-id receiver that onCreate registered.
		if (this.realTimeLocUserIdReceiver != null) {
			unregisterReceiver(realTimeLocUserIdReceiver);
			this.realTimeLocUserIdReceiver = null;
		}
	}



	@Override
	public boolean isScale() {
		return false;
	}

	@Override
	public FrameLayout getMapContainer() {
		return mapContainer;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return gesture;
	}

}

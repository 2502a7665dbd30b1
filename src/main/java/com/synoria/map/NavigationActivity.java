package com.synoria.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.map.adapters.NavRoutebookAdapter;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.Download3DPicUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomNavActivityDialog;
import com.synoria.views.DrivewayView;
import com.synoria.views.NavigationRoutebookDialog;
import com.synoria.views.SvgView;
import com.synoria.worldlist.R;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turn-by-turn guidance along the path the engine holds. Starters compute the path (and switch
 * simulation on or off) before opening it. Extras: "key", true for a simulated (analog) drive;
 * "transport", the traffic type of the path (SettingUtil's trans species, 9 for a taxi ride);
 * "isTaxi" with "orderBean" for a taxi driver's ride, which shows the arrival (pay) button.
 * The map shows through the engine (CTopWnd); once a second the engine's guidance is read on
 * zorroHandler and shown: the next manoeuvre and its distance, the lanes, the junction view,
 * speed and limit, and the remaining distance, time and arrival. An answer the engine does not
 * give (null or -1) leaves "---". Leaving the screen ends the navigation in the engine and raises
 * isDestory for the map screens, which then return to the plain map.
 */
public class NavigationActivity extends BaseNavigationActivity {
	/**
	 * Raised when a navigation screen closes; the map screen that is shown next consumes it and
	 * resets itself (see DriverMapMainActivity.onStart).
	 */
	public static boolean isDestory = false;
	/**
	 * Raised by the map screen that showed the route while this screen stayed below it; on return
	 * the navigation path is shown again.
	 */
	public static boolean isByTrafficShowMode = false;
	/**
	 * State of the junction pictures by file name: "loading", "success" or "" after a failed
	 * download (see Download3DPicUtils).
	 */
	public static Map<String, String> loadJuncMap = new ConcurrentHashMap<String, String>();

	private static final int MSG_GUIDANCE = 1;
	private static final long REFRESH_PERIOD = 1000;
	private static final String NO_VALUE = "---";

	private View guidanceLayout;
	private ImageView maneuverImg;
	private TextView crossDisTv;
	private TextView crossDisUnitTv;
	private TextView nextRoadTv;
	private TextView curRoadTv;
	private FrameLayout laneContainer;
	private DrivewayView drivewayView;
	private FrameLayout jvContainer;
	private SvgView svgView;
	private TextView speedTv;
	private TextView speedLimitTv;
	private TextView remainDisTv;
	private TextView remainTimeTv;
	private TextView arriveTimeTv;
	private View taxiPayBtn;

	protected boolean isAnalogNavi;
	protected int transport;
	protected boolean isTaxi;
	private OrderBean orderBean;

	private boolean isResumed;
	private GuidanceInfoBean guidanceInfo;
	private CustomNavActivityDialog moreDialog;
	private NavigationRoutebookDialog routebookDialog;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GUIDANCE && !isFinishing()) {
				showGuidance((GuidanceInfoBean) msg.obj);
			}
		}
	};

	/**
	 * Reads the guidance on the engine thread and hands it to the UI thread.
	 */
	private final Runnable readGuidanceRunn = new Runnable() {
		@Override
		public void run() {
			GuidanceInfoBean info = CTopWnd.GetGuidanceInfo();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_GUIDANCE, info));
		}
	};

	private final Runnable refreshRunn = new Runnable() {
		@Override
		public void run() {
			if (!isResumed) {
				return;
			}
			if (CommonApplication.zorroHandler != null) {
				CommonApplication.zorroHandler.post(readGuidanceRunn);
			}
			mHandler.postDelayed(this, REFRESH_PERIOD);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isDestory = false;
		getIntentData();
		initView();
		showGuidance(null);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		isAnalogNavi = intent.getBooleanExtra("key", false);
		transport = intent.getIntExtra("transport", SettingUtil.getInstance().getTransSpecies());
		isTaxi = intent.getBooleanExtra("isTaxi", false);
		Object bean = intent.getSerializableExtra("orderBean");
		if (bean instanceof OrderBean) {
			orderBean = (OrderBean) bean;
		}
	}

	private void initView() {
		initMapViews();
		guidanceLayout = findViewById(R.id.nav_guidance_layout);
		maneuverImg = (ImageView) findViewById(R.id.nav_maneuver_img);
		crossDisTv = (TextView) findViewById(R.id.nav_cross_dis_tv);
		crossDisUnitTv = (TextView) findViewById(R.id.nav_cross_dis_unit_tv);
		nextRoadTv = (TextView) findViewById(R.id.nav_next_road_tv);
		curRoadTv = (TextView) findViewById(R.id.nav_cur_road_tv);
		laneContainer = (FrameLayout) findViewById(R.id.nav_lane_container);
		jvContainer = (FrameLayout) findViewById(R.id.nav_jv_container);
		speedTv = (TextView) findViewById(R.id.nav_speed_tv);
		speedLimitTv = (TextView) findViewById(R.id.nav_speed_limit_tv);
		remainDisTv = (TextView) findViewById(R.id.nav_remain_dis_tv);
		remainTimeTv = (TextView) findViewById(R.id.nav_remain_time_tv);
		arriveTimeTv = (TextView) findViewById(R.id.nav_arrive_time_tv);
		findViewById(R.id.nav_exit_btn).setOnClickListener(this);
		findViewById(R.id.nav_info_layout).setOnClickListener(this);
		findViewById(R.id.nav_routebook_btn).setOnClickListener(this);
		findViewById(R.id.nav_more_btn).setOnClickListener(this);
		taxiPayBtn = findViewById(R.id.taxi_pay_btn);
		taxiPayBtn.setOnClickListener(this);
		taxiPayBtn.setVisibility(isTaxi && orderBean != null ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		final boolean showPathAgain = isByTrafficShowMode;
		isByTrafficShowMode = false;
		if (CommonApplication.zorroHandler != null) {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetRecalculateAllowed(true);
					if (showPathAgain) {
						CTopWnd.ShowNavigationPath();
					}
				}
			});
		}
		mHandler.removeCallbacks(refreshRunn);
		mHandler.post(refreshRunn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		mHandler.removeCallbacks(refreshRunn);
		if (CommonApplication.zorroHandler != null) {
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetRecalculateAllowed(false);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (moreDialog != null && moreDialog.isShowing()) {
			moreDialog.dismiss();
		}
		if (routebookDialog != null && routebookDialog.isShowing()) {
			routebookDialog.dismiss();
		}
		isDestory = true;
		if (CommonApplication.zorroHandler != null) {
			CommonApplication.zorroHandler.removeCallbacks(readGuidanceRunn);
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.ExitNaviSimu(true);
				}
			});
		}
	}

	/**
	 * Fills the panels from one guidance answer; null shows the placeholders.
	 */
	private void showGuidance(GuidanceInfoBean info) {
		guidanceInfo = info;
		if (info == null) {
			maneuverImg.setImageDrawable(null);
			crossDisTv.setText(NO_VALUE);
			crossDisUnitTv.setText("");
			nextRoadTv.setText("");
			curRoadTv.setText("");
			curRoadTv.setVisibility(View.GONE);
			speedTv.setText(NO_VALUE);
			speedLimitTv.setVisibility(View.GONE);
			remainDisTv.setText(NO_VALUE);
			remainTimeTv.setText(NO_VALUE);
			arriveTimeTv.setText(NO_VALUE);
			laneContainer.setVisibility(View.GONE);
			jvContainer.setVisibility(View.GONE);
			return;
		}
		int maneuverId = getDrawableId(info.sManeuPicName1);
		if (maneuverId > 0) {
			maneuverImg.setImageResource(maneuverId);
		} else {
			maneuverImg.setImageDrawable(null);
		}
		if (info.nDistToCross >= 0) {
			UnitValueBean dis = UnitConvert.GetDistanceValue(this, info.nDistToCross);
			crossDisTv.setText(dis.m_strNumber);
			crossDisUnitTv.setText(dis.m_strUnit);
		} else {
			crossDisTv.setText(NO_VALUE);
			crossDisUnitTv.setText("");
		}
		nextRoadTv.setText(info.sNextRoadName == null ? "" : info.sNextRoadName);
		if (TextUtils.isEmpty(info.sCurRoadName)) {
			curRoadTv.setVisibility(View.GONE);
		} else {
			curRoadTv.setVisibility(View.VISIBLE);
			curRoadTv.setText(info.sCurRoadName);
		}
		guidanceLayout.setBackgroundResource(getGuidanceBg(info.nCurRoadType));

		if (info.nCurSpeedKph >= 0) {
			speedTv.setText(info.bSLunitkph ? info.nCurSpeedKph + " km/h" : UnitConvert.ChangeSpeedToMile(info.nCurSpeedKph));
		} else {
			speedTv.setText(NO_VALUE);
		}
		speedTv.setSelected(info.bOverSpeed);
		if (info.nSpeedlimit > 0) {
			speedLimitTv.setVisibility(View.VISIBLE);
			speedLimitTv.setText(info.bSLunitkph ? String.valueOf(info.nSpeedlimit) : UnitConvert.ChangeSpeedToMileWithoutUnit(info.nSpeedlimit));
		} else {
			speedLimitTv.setVisibility(View.GONE);
		}

		if (info.nRemainDis >= 0) {
			remainDisTv.setText(UnitConvert.ChangeUnit(info.nRemainDis));
		} else {
			remainDisTv.setText(NO_VALUE);
		}
		if (info.nRemainTime >= 0) {
			remainTimeTv.setText(UnitConvert.CalRemainTime(info.nRemainTime));
			long arrive = Calendar.getInstance().getTimeInMillis() + info.nRemainTime * 1000L;
			arriveTimeTv.setText(UnitConvert.CalTime(arrive, false));
		} else {
			remainTimeTv.setText(NO_VALUE);
			arriveTimeTv.setText(NO_VALUE);
		}
		showLanes(info);
		showJunctionView(info);
	}

	/**
	 * The lane pictures of the next junction, on the background of the current road's kind.
	 */
	private void showLanes(GuidanceInfoBean info) {
		if (info.nLanes == null || info.nLanes.length == 0) {
			laneContainer.setVisibility(View.GONE);
			return;
		}
		if (drivewayView == null) {
			drivewayView = new DrivewayView(this);
			laneContainer.addView(drivewayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		String[] lanes = info.nLanes;
		if (lanes.length > 8) {
			String[] firstEight = new String[8];
			System.arraycopy(lanes, 0, firstEight, 0, 8);
			lanes = firstEight;
		}
		drivewayView.setDrivewayImg(lanes);
		drivewayView.setDrivewayBg(info.nCurRoadType);
		laneContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The junction view, once its three pictures (SVG, background, arrow) are on the device; they
	 * are downloaded the first time a junction names them.
	 */
	private void showJunctionView(GuidanceInfoBean info) {
		if (TextUtils.isEmpty(info.sJVSVG) || TextUtils.isEmpty(info.sJVBg) || TextUtils.isEmpty(info.sJVArrow)) {
			jvContainer.setVisibility(View.GONE);
			return;
		}
		boolean ready = true;
		for (String url : new String[]{info.sJVSVG, info.sJVBg, info.sJVArrow}) {
			String name = url.substring(url.lastIndexOf("/") + 1);
			if (!"success".equals(loadJuncMap.get(name))) {
				ready = false;
				Download3DPicUtils.download3DPic(url);
			}
		}
		if (!ready) {
			jvContainer.setVisibility(View.GONE);
			return;
		}
		if (svgView == null) {
			svgView = new SvgView(this);
			jvContainer.addView(svgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		jvContainer.setVisibility(View.VISIBLE);
		svgView.showSvg(info);
	}

	private int getDrawableId(String picName) {
		if (TextUtils.isEmpty(picName)) {
			return 0;
		}
		return getResources().getIdentifier(Tools.cutPicName(picName), "drawable", getPackageName());
	}

	/**
	 * 0 ordinary road, 1 highway, 2 fast road (as DrivewayView); any other kind shows as ordinary.
	 */
	private static int getGuidanceBg(int roadType) {
		if (roadType == 1) {
			return com.login.R.drawable.bg_nav_guidance_highway;
		} else if (roadType == 2) {
			return com.login.R.drawable.bg_nav_guidance_fastspeed;
		}
		return com.login.R.drawable.bg_nav_guidance_ordinary;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.nav_exit_btn) {
			confirmExit();
		} else if (id == R.id.nav_info_layout) {
			Intent intent = new Intent(this, NavInfoRealTimeActivity.class);
			intent.putExtra("isAnalogNavi", isAnalogNavi);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else if (id == R.id.nav_routebook_btn) {
			showRoutebook();
		} else if (id == R.id.nav_more_btn) {
			showMoreDialog();
		} else if (id == R.id.taxi_pay_btn) {
			// The driver reports the arrival of a ride under way (state 20); the pay screen follows.
			if (orderBean != null && orderBean.getState() == 20) {
				OrderLogic.arrivedDes(this, orderBean);
			}
		} else {
			super.onClick(v);
		}
	}

	private void confirmExit() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.sExitNavigationPrompt)
				.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton(R.string.sCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * The road book of the path, the current entry highlighted; an entry deleted there is taken
	 * out of the path by the engine and the list is read again.
	 */
	private void showRoutebook() {
		if (routebookDialog == null) {
			routebookDialog = new NavigationRoutebookDialog(this, transport, new NavRoutebookAdapter.DelRouteItemCallback() {
				@Override
				public void onCallback(final int position) {
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.DeleteRoadBookItem(position);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (routebookDialog != null && routebookDialog.isShowing()) {
										routebookDialog.initDataList();
									}
								}
							});
						}
					});
				}
			});
		}
		routebookDialog.initDataList();
		routebookDialog.show();
	}

	/**
	 * The navigation settings (path options, voice guidance, local names, satellite, taxi routes);
	 * every change redraws the map.
	 */
	private void showMoreDialog() {
		if (moreDialog == null) {
			moreDialog = new CustomNavActivityDialog(this, com.login.R.style.customDialog, CustomNavActivityDialog.STYLE_MOREMENU, new DialogCallBackInterface() {
				@Override
				public void dialogClickId(int id) {
					MapLogic.refreshMap();
				}
			});
		}
		moreDialog.show();
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}
}

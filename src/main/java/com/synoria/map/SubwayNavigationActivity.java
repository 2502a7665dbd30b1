package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicRouteBean;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.PublicRouteBookListView;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guidance along one subway / public transport route, opened from the route's road book with the
 * route as "routeBean" (for result, request code 17). The engine shows the route on the map; the
 * route's legs (walk, lines, stations) are listed and, at every position, the leg under way is
 * highlighted and shown on top. Leaving answers result 17 so the route panel of the caller shows
 * again.
 */
public class SubwayNavigationActivity extends BaseNavigationActivity {
	/**
	 * Result for the caller: the route panel is to be shown again.
	 */
	public static final int RESULT_SHOW_ROUTE = 17;
	private static final int MSG_ROADBOOK = 1;
	private static final int MSG_CURRENT = 2;

	private TextView lineTv;
	private TextView routeInfoTv;
	private ImageView legImg;
	private TextView legTitleTv;
	private TextView legInfoTv;
	private PublicRouteBookListView roadbookView;

	private PublicRouteBean routeBean;
	private List<PublicRoadbookBean> roadbookList = new ArrayList<PublicRoadbookBean>();
	private int currentLeg = -1;
	private GPSBroadcastReceiver gpsReceiver;

	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == MSG_ROADBOOK) {
				roadbookList = (List<PublicRoadbookBean>) msg.obj;
				currentLeg = msg.arg1;
				if (!roadbookList.isEmpty()) {
					roadbookView.setDatas(roadbookList, currentLeg, 6);
				}
				showCurrentLeg();
			} else if (msg.what == MSG_CURRENT) {
				if (msg.arg1 != currentLeg) {
					currentLeg = msg.arg1;
					if (!roadbookList.isEmpty()) {
						roadbookView.notifyHightLight(currentLeg);
					}
					showCurrentLeg();
				}
			}
		}
	};

	private final GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
		@Override
		public void onGpsReceive(Context context, Intent intent) {
			if (CommonApplication.zorroHandler == null || roadbookList.isEmpty()) {
				return;
			}
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					int leg = getLegIndex(roadbookList, CTopWnd.GetCurrentPathIndex());
					mHandler.sendMessage(mHandler.obtainMessage(MSG_CURRENT, leg, 0));
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subway_navigation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		routeBean = (PublicRouteBean) getIntent().getSerializableExtra("routeBean");
		setResult(RESULT_SHOW_ROUTE);
		initView();
		showRoute();
		gpsReceiver = new GPSBroadcastReceiver(gpsListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.synoria.action.service.position");
		registerReceiver(gpsReceiver, filter);
	}

	private void initView() {
		initMapViews();
		findViewById(R.id.btnBack).setOnClickListener(this);
		lineTv = (TextView) findViewById(R.id.subway_line_tv);
		routeInfoTv = (TextView) findViewById(R.id.subway_route_info_tv);
		legImg = (ImageView) findViewById(R.id.subway_leg_img);
		legTitleTv = (TextView) findViewById(R.id.subway_leg_title_tv);
		legInfoTv = (TextView) findViewById(R.id.subway_leg_info_tv);
		roadbookView = (PublicRouteBookListView) findViewById(R.id.subway_roadbook_view);
		if (routeBean != null) {
			Tools.setLine(this, lineTv, routeBean.vLineinfo);
			String time = "";
			if (routeBean.nTime > 0) {
				UnitValueBean timeValue = UnitConvert.GetTimeValue(this, routeBean.nTime);
				time = timeValue.m_strNumberWithUnit != null ? timeValue.m_strNumberWithUnit : timeValue.m_strNumber + timeValue.m_strUnit;
			}
			String distance = routeBean.nDistance > 0 ? UnitConvert.ChangeUnit(routeBean.nDistance) : "";
			routeInfoTv.setText(TextUtils.isEmpty(time) ? distance : TextUtils.isEmpty(distance) ? time : time + "  " + distance);
		}
		showCurrentLeg();
	}

	/**
	 * Selects the route in the engine, shows it and reads its legs; the leg under way is the first
	 * whose end lies at or after the current path index.
	 */
	private void showRoute() {
		if (routeBean == null || CommonApplication.zorroHandler == null) {
			return;
		}
		final int pathId = routeBean.nPathId;
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetPublicRouteByIndex(pathId);
				CTopWnd.ShowRouteplanPathOnMap();
				MapLogic.refreshMap();
				PublicRoadbookBean[] legs = CTopWnd.GetPublicRoadbookByIndex(pathId);
				List<PublicRoadbookBean> list = legs == null ? new ArrayList<PublicRoadbookBean>()
						: new ArrayList<PublicRoadbookBean>(Arrays.asList(legs));
				int leg = getLegIndex(list, CTopWnd.GetCurrentPathIndex());
				mHandler.sendMessage(mHandler.obtainMessage(MSG_ROADBOOK, leg, 0, list));
			}
		});
	}

	/**
	 * The first leg that ends at or after pathIndex; 0 when none does or the list is empty.
	 */
	static int getLegIndex(List<PublicRoadbookBean> legs, int pathIndex) {
		for (int i = 0; i < legs.size(); i++) {
			if (legs.get(i).nPathEndIndex >= pathIndex) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The leg under way on top: its picture, line and direction, and its stations and time.
	 */
	private void showCurrentLeg() {
		if (currentLeg < 0 || currentLeg >= roadbookList.size()) {
			legImg.setImageDrawable(null);
			legTitleTv.setText(routeBean == null ? "" : routeBean.sFirstStation);
			legInfoTv.setText("");
			return;
		}
		PublicRoadbookBean leg = roadbookList.get(currentLeg);
		int picId = TextUtils.isEmpty(leg.strModePic) ? 0
				: getResources().getIdentifier(Tools.cutPicName(leg.strModePic), "drawable", getPackageName());
		if (picId > 0) {
			legImg.setImageResource(picId);
		} else {
			legImg.setImageDrawable(null);
		}
		StringBuilder title = new StringBuilder();
		if (!TextUtils.isEmpty(leg.strlinename)) {
			title.append(leg.strlinename);
		}
		if (!TextUtils.isEmpty(leg.strDirection)) {
			if (title.length() > 0) {
				title.append("  ");
			}
			title.append(leg.strDirection);
		}
		legTitleTv.setText(title.toString());
		StringBuilder info = new StringBuilder();
		if (leg.stations != null && leg.stations.length > 0) {
			info.append(leg.stations[0].stationName).append(" → ").append(leg.stations[leg.stations.length - 1].stationName);
		}
		if (leg.nDistance > 0) {
			if (info.length() > 0) {
				info.append("  ");
			}
			info.append(UnitConvert.ChangeUnit(leg.nDistance));
		}
		legInfoTv.setText(info.toString());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (gpsReceiver != null) {
			unregisterReceiver(gpsReceiver);
			gpsReceiver = null;
		}
	}
}

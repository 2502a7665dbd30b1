/*
 * Shows a passenger's booked cab order on a map and keeps the screen in step with the order's
 * server state until the ride ends. Each time the activity resumes, a Timer polls the ride every 5
 * seconds. Each successful result updates mECabOrderBean and is handed to mHandler on the main
 * thread, where showEcabOrderViewByState switches among a waiting layout, a pickup layout with
 * driver details and taxi position, and an on-board layout with the route and remaining distance.
 * Closing states open ECabPayActivity and close this screen. Map-engine calls on CTopWnd are
 * posted to CommonApplication.zorroHandler, and results come back to the main thread through
 * mHandler messages. onResume starts the polling, onPause stops it, onCreate registers the two
 * broadcast receivers and onDestroy unregisters them.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MrIconBean;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.ECabQueryOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomCameraDialog;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ECabReceiveOrderInfoActivity extends BaseMapActivity implements View.OnClickListener {

    private static final String TAG = "ECabReceiveOrderInfoAct";
    private FrameLayout mapContainer;
    private View topWaitView;
    private TextView topTitle;
    /**
     * Each flag guards one group of states in showEcabOrderViewByState, so that group's view setup
     * runs once per entry rather than on every 5-second poll. Entering the waiting group clears
     * pickUpFlag and entering the pickup group clears waittingFlag, but goingFlag is set once and
     * nothing in this class clears it.
     */
    private boolean waittingFlag = false;
    private boolean pickUpFlag = false;
    private boolean goingFlag = false;

    private View showInfoBtn;
    private ScrollView topInfoScrollView;
    private View llDriverInfo;
    private View driverInfoView;
    private View llRouteInfoView;
    private TextView routeDepTv;
    private TextView routeDesTv;


    private View llCompass;
    private ImageView compassImg;
    /**
     * Built by initGetOrderTask and set back to null in onPause. A cancelled TimerTask cannot be
     * scheduled again, so every onResume needs a fresh task.
     */
    TimerTask getOrderStatetask;

    private CircleImageView driverPhotoImg;
    private TextView driverNameTv;
    private RatingBar driverStarRatingBar;
    private TextView driverScoreTv;
    private TextView driverLicensePlateTv;
    private TextView driverCarryPassCountTv;
    private View btmDisInfoView;
    private View distanceInfoView;
    private View navDistanceInfoView;
    private TextView taxiDisTv;
    private TextView taxiDisUnitTv;
    private TextView taxiWaitTimeTv;
    private TextView taxiWaitTimeUnitTv;
    private TextView taxiTimeTv;
    private View recenterImg;
    private View naviImg;
    private TextView arriveInTimeTv;
    private TextView arriveDistanceTv;
    private TextView arriveDisUnitTv;
    /**
     * While true, direListener turns the map to follow the device heading. A compass tap toggles
     * it, and any map drag beyond the touch threshold clears it.
     */
    private boolean isCompassMode;
    /**
     * Heading from the previous sensor callback. direListener uses it to ignore changes of 1
     * degree or less while the map already has a positive angle.
     */
    private int lastDegree;
    private DireSensorUtil sensorUtil;
    private File file;
    private String filePathStr;
    private CustomCameraDialog cameraDialog;
    private View bottomView;
    /**
     * Written by arriedInfoRunn on the zorroHandler thread and read by setBottomInfo on the main
     * thread after REFRESH_DIANTANCE_INFO arrives.
     */
    private GuidanceInfoBean guidanceInfo;
    private GPSBroadcastReceiver gpsReceiver;
    private int arriveralNum = 0;
    private int waittingNum = 0;
    private boolean isWaitting = false;
    /**
     * The order passed in through the intent. Each poll overwrites its state, and in pickup states
     * also its driver and car fields. The state decides which layout is shown and how touch
     * releases behave, and the whole object is handed on to the cancel, navigation and pay
     * screens.
     */
    private ECabOrderBean mECabOrderBean;
    private Timer orderStateTimer;
    /**
     * isStartGusterTimer becomes true once any pickup state is polled, which lets a touch release
     * restart re-centering through START_TIMER. isGusterTimerStart stops the poll callback from
     * starting that timer again on every pickup poll, and the waiting state resets it.
     */
    private boolean isStartGusterTimer = false;
    private boolean isGusterTimerStart = false;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;
    /**
     * Mercator position of the taxi from the latest pickup-state poll. mapGestureTask re-centers
     * the map on it every 5 seconds.
     */
    private float lastPosX;
    private float lastPosY;
    /**
     * Set in onResume so that the first taxi position after a resume also moves the map to the
     * taxi. Later polls only move the taxi icon.
     */
    private boolean isShowTaxiPos = false;
    /**
     * Called on each position broadcast. Only while the stored order state is ONBOARD does it ask
     * the engine thread for fresh guidance numbers. The bean is checked because it stays null when
     * the intent carried no order.
     */
    private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
        @Override
        public void onGpsReceive(Context context, Intent intent) {
            if(CommonApplication.zorroHandler!=null && mECabOrderBean!=null) {
                String orderState = mECabOrderBean.geteCabOrderState();
                if (!TextUtils.isEmpty(orderState)
                        && orderState.equals("ONBOARD")) {
                    CommonApplication.zorroHandler.post(arriedInfoRunn);
                }
            }
        }
    };

    private Runnable arriedInfoRunn = new Runnable() {
        @Override
        public void run() {
            // Guidance info is read on the zorroHandler thread; setBottomInfo then shows it on the
            // main thread through REFRESH_DIANTANCE_INFO.
            guidanceInfo = CTopWnd.GetGuidanceInfo();
            Message msg = new Message();
            msg.what = REFRESH_DIANTANCE_INFO;
            mHandler.sendMessage(msg);
        }
    };
    private final int REQUEST_CODE_PASSENGER_CANCEL_ORDER =501;
    /**
     * Request code for the navigation screen. onActivityResult checks it to learn whether the ride
     * finished there.
     */
    private final int JUMP_NAV_PAGE =2;
    /**
     * Repeating task that re-centers the map on the taxi. pauseMapGusterTimer cancels it and sets
     * it to null.
     */
    TimerTask mapGestureTask;
    private Timer mapGusterTimer;
    private TextView carColor;
    private TextView carBrand;
    /**
     * True only after a move exceeds the 3 dp threshold. Because of this, a plain tap does not
     * trigger the overlay restore on release.
     */
    private boolean isMove = false;
    /**
     * Coordinates of the last touch-down. Move events measure their drift from this point.
     */
    float lastX;
    float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_receive_order_info_ecab);
        initView();
        // This receiver updates the compass icon when GPS status changes, and gpsReceiver drives
        // the on-board distance refresh. Both are registered here and unregistered in onDestroy,
        // so the two must stay paired.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, filter);
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter gpsFilter = new IntentFilter();
        gpsFilter.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, gpsFilter);
        // Must run after initView, because applying the first state and the orientation layout
        // touches the views it looks up.
        getIntentData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mECabOrderBean = (ECabOrderBean) intent.getSerializableExtra("eCabOrderBean");
        // With no order in the intent, no state layout or orientation sizing is applied. The
        // polling task and calcutRoute also return early on a null bean.
        if (mECabOrderBean == null) {
            return;
        }
        showEcabOrderViewByState(mECabOrderBean.geteCabOrderState());

        // In landscape the top panel is limited to 80 dp and the driver panel is collapsed.
        // showInfoBtn then appears for any pickup state, or for ONBOARD when the button is still
        // hidden, so the panel can be reopened.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            layoutParams.height = Tools.dp2Px(this,80);
            topInfoScrollView.setLayoutParams(layoutParams);
            if(llDriverInfo.getVisibility()==View.VISIBLE){
                llDriverInfo.setVisibility(View.GONE);
                String orderState = mECabOrderBean.geteCabOrderState();
                if (orderState.equals("ASSIGNED")
                        || orderState.equals("APPROACHING")
                        || orderState.equals("IMMINENT")
                        || orderState.equals("ARRIVED")
                        || (orderState.equals("ONBOARD")&&(showInfoBtn.getVisibility()==View.GONE))) {
                    showInfoBtn.setVisibility(View.VISIBLE);
                }
            }

        }else {
            // Portrait lets the scroll view take its content's natural height.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            topInfoScrollView.setLayoutParams(layoutParams);
        }
    }

    private void initView() {
        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        topWaitView = findViewById(R.id.wait_view);
        topTitle = (TextView) findViewById(com.login.R.id.top_bar_title);

        showInfoBtn = findViewById(R.id.show_info_btn);
        topInfoScrollView = (ScrollView) findViewById(R.id.top_info_scroll_view);
        llDriverInfo = findViewById(R.id.ll_driver_info);
        driverInfoView = findViewById(R.id.driver_info_view);
        driverInfoView.setOnClickListener(this);
        llRouteInfoView = findViewById(R.id.ll_route_info_view);
        routeDepTv = (TextView) findViewById(R.id.route_dep_tv);
        routeDesTv = (TextView) findViewById(R.id.route_des_tv);
        llCompass = findViewById(R.id.taxi_ll_compass);
        compassImg = (ImageView) findViewById(R.id.taxi_compass);
        bottomView = findViewById(R.id.bottom_view);
        btmDisInfoView = findViewById(R.id.bottom_distance_into_view);
        distanceInfoView = findViewById(R.id.distance_info_view);
        navDistanceInfoView = findViewById(R.id.nav_distance_info_view);
        taxiDisTv = (TextView) findViewById(R.id.taxi_speed_tv);
        taxiDisUnitTv = (TextView) findViewById(R.id.taxi_speed_unit_tv);
        taxiWaitTimeTv = (TextView) findViewById(R.id.taxi_distance_tv);
        taxiWaitTimeUnitTv = (TextView) findViewById(R.id.taxi_distance_unit_tv);
        taxiTimeTv = (TextView) findViewById(R.id.taxi_time_tv);
        arriveInTimeTv = (TextView) findViewById(R.id.arrive_in_info_tv);
        // Placeholder text until the first pickup-state poll writes an arrival time through
        // fillDistanceAndPrice.
        arriveInTimeTv.setText("Getting driver's position...");
        arriveDistanceTv = (TextView) findViewById(R.id.distance_tv);
        arriveDisUnitTv = (TextView) findViewById(R.id.unit_tv);
        recenterImg = findViewById(R.id.recenter_img);
        naviImg = findViewById(R.id.navi_img);
        naviImg.setOnClickListener(this);
        findViewById(R.id.camera_img).setOnClickListener( this);
        findViewById(R.id.taxi_pay_btn).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
        // Both pay buttons start hidden, and their branch in onClick does nothing.
        findViewById(R.id.pay_btn).setVisibility(View.GONE);
        findViewById(R.id.taxi_pay_btn).setVisibility(View.GONE);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.cancel_order_btn).setOnClickListener( this);
        compassImg.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        recenterImg.setOnClickListener(this);
        initDriverView(driverInfoView);
    }

    /**
     * Looks the driver-panel fields up inside the passed view rather than in the whole activity,
     * so ids repeated elsewhere in the layout are not picked up.
     */
    private void initDriverView(View v) {
        carBrand = (TextView) v.findViewById(R.id.car_brand);
        carColor = (TextView) v.findViewById(R.id.car_color);
        driverStarRatingBar = (RatingBar) v.findViewById(R.id.show_star);
        driverScoreTv = (TextView) v.findViewById(R.id.score_tv);
        driverLicensePlateTv = (TextView) v.findViewById(R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView) v.findViewById(R.id.carry_passenger_count_tv);
        driverPhotoImg = (CircleImageView) v.findViewById(R.id.driver_img);
        driverNameTv = (TextView) v.findViewById(R.id.driver_nick_name);
        TextView mTextView = (TextView) v.findViewById(R.id.driver_info);

    }

    /**
     * Called once on entering the pickup group, after the poll callback has copied driver and car
     * fields into the bean. The driver id string is turned into a long for Tools.fillUserInfo, and
     * the raw colour and brand values are mapped to display text by ECabUtils.
     */
    private void fillDriverInfo(ECabOrderBean eCabQueryOrderBean) {
        if (eCabQueryOrderBean == null) {
            return;
        }
        Tools.fillUserInfo(this, Tools.safeConvertLongFromString(eCabQueryOrderBean.getDriverId()), driverNameTv, driverPhotoImg, null);
        driverLicensePlateTv.setText(eCabQueryOrderBean.getCarRegistration());
        String ecabCarColor = ECabUtils.getECabCarColor(this, eCabQueryOrderBean.getCarColor());
        String ecabCarBrand = ECabUtils.getECabCarBrand(this, eCabQueryOrderBean.getCarBrand());
        carBrand.setText(ecabCarBrand);
        carColor.setText(ecabCarColor);

        // A phone that is null, empty or the literal text "null" hides the call and SMS rows and
        // skips binding their listeners. Nothing in this class shows those rows again.
        if (eCabQueryOrderBean.getDriverPhone() == null || TextUtils.isEmpty(eCabQueryOrderBean.getDriverPhone()) || eCabQueryOrderBean.getDriverPhone().equals("null")) {
            findViewById(R.id.rl_call).setVisibility(View.GONE);
            findViewById(R.id.rl_send_msg).setVisibility(View.GONE);
            return;
        }
        // The listeners read the phone from the bean when clicked, so a number copied in by a
        // later poll is the one dialled.
        findViewById(R.id.rl_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.callPhoneNumber(ECabReceiveOrderInfoActivity.this,eCabQueryOrderBean.getDriverPhone());

            }
        });
        findViewById(R.id.rl_send_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.sendSMS( ECabReceiveOrderInfoActivity.this,eCabQueryOrderBean.getDriverPhone());
            }
        });


    }

    /**
     * Fills only the arrival line and the distance. A server ETA of 4 gives "4 min" inside the
     * sArriveIn text, and 0 gives "<1 min". The distance runs from the order's departure point to
     * the polled taxi position, both converted to Mercator, and SearchLogic.getDis formats it.
     */
    private void fillDistanceAndPrice(ECabQueryOrderBean eCabQueryOrderBean) {
        if (eCabQueryOrderBean == null) {
            return;
        }
        if (eCabQueryOrderBean.getEstimatedTimeOfArrival() != 0) {
            String format = Tools.formateString(com.login.R.string.sArriveIn, new Object[]{eCabQueryOrderBean.getEstimatedTimeOfArrival() + " min"});
            arriveInTimeTv.setText(format);
        } else {
            String format = Tools.formateString(com.login.R.string.sArriveIn, new Object[]{"<1 min"});
            arriveInTimeTv.setText(format);
        }
        MPoint start  = MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(),mECabOrderBean.getDepLng());
        MPoint end =  MathLib.LatLon2Mercat(eCabQueryOrderBean.getTaxiLat(),eCabQueryOrderBean.getTaxiLng());
        String dis = SearchLogic.getInstance().getDis(start.x,start.y,end.x,end.y);
        arriveDistanceTv.setText(dis);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recalculation is allowed while the screen is in the foreground. onPause posts the
        // matching disallow call.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(true);
                CTopWnd.ShowNavigationPath();
            }
        });
        isShowTaxiPos = true;
        // Route planning to the destination is requested again on every resume, and the map is
        // fitted to the route.
        calcutRoute(true);
        // A fresh sensor helper is made on every resume, because onPause unregisters it and sets
        // it to null.
        sensorUtil = new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
        // A timer is only created when none exists, so a resume never runs two pollers. The first
        // query runs at once (delay 0) and then every 5000 ms.
        if (orderStateTimer == null) {
            orderStateTimer = new Timer();
            initGetOrderTask();
            orderStateTimer.schedule(getOrderStatetask, 0, 5000);
        }
        MapLogic.refreshMap();

    }

    /**
     * Maps a server state to a layout. The waiting, pickup and on-board groups each set up their
     * views once, guarded by their flags. Ending states open ECabPayActivity with the bean and
     * finish this screen. A state matching no case leaves the screen unchanged.
     */
    private void showEcabOrderViewByState(String orderState) {
        if (recenterImg.getVisibility() == View.GONE) {
            recenterImg.setVisibility(View.VISIBLE);
        }
        if (mECabOrderBean == null) {
            return;
        }
        // A switch on a null String throws NullPointerException in Java, so orderState must be
        // non-null here.
        switch (orderState) {
            //等待响应
            case "REGISTERED":
            case "VALIDATED":
            case "PENDING":
            case "SEARCHING":
                if ("REGISTERED".equals(orderState)
                        || "VALIDATED".equals(orderState)
                        || "PENDING".equals(orderState)
                        || "SEARCHING".equals(orderState)){
                    if (!waittingFlag) {
                        pickUpFlag = false;
                        isGusterTimerStart = false;
                        Log.i(TAG, "showEcabOrderViewByState: set Waitting State");
                        waittingFlag = true;
                        // No taxi exists yet while waiting, so re-centering stops. Clearing
                        // isGusterTimerStart lets the next pickup poll start it again.
                        pauseMapGusterTimer();
                        SetTitleText(com.login.R.string.sWaitingForResponse);
                        llDriverInfo.setVisibility(View.GONE);
                        if (driverInfoView.getVisibility() == View.VISIBLE) {
                            driverInfoView.setVisibility(View.GONE);
                            btmDisInfoView.setVisibility(View.GONE);
                            distanceInfoView.setVisibility(View.GONE);
                        }
                        if (llRouteInfoView.getVisibility() == View.VISIBLE) {
                            llRouteInfoView.setVisibility(View.GONE);
                            btmDisInfoView.setVisibility(View.GONE);
                            navDistanceInfoView.setVisibility(View.GONE);
                        }
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CTopWnd.SetNaviModeAndIcon(9);
                            }
                        });
                        recenterImg.setVisibility(View.VISIBLE);
                        showInfoBtn.setVisibility(View.GONE);
                        // While waiting, the map is centered on the pickup (departure) point of
                        // the order.
                        MPoint depPoint = MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(),mECabOrderBean.getDepLng());
                        OrderLogic.backToDefault(2,depPoint.x,depPoint.y,true,compassImg);
                        CTopWnd.SetCarType(0);
                    } else {
                        Log.i(TAG, "showEcabOrderViewByState: Already  set  Waitting State");
                    }
                }
                break;
            //等待接乘客
            case "ASSIGNED":
            case "APPROACHING":
            case "IMMINENT":
            case "ARRIVED":
                if ("ASSIGNED".equals(orderState)
                        || "APPROACHING".equals(orderState)
                        || "IMMINENT".equals(orderState)
                        || "ARRIVED".equals(orderState)) {
                    if (!pickUpFlag) {
                        waittingFlag = false;
                        // Driver data is filled before the flag is set. It is filled only on
                        // entering this group, so driver changes in later polls are not shown.
                        fillDriverInfo(mECabOrderBean);
                        pickUpFlag = true;
                        Log.i(TAG, "showEcabOrderViewByState: set Wait Pick up State");
                        // Existing map icons are cleared. The polling callback's showTaxiPosition
                        // then draws the taxi icon.
                        PositionLogic.hideAllIconOnMap();
                        SetTitleText(com.login.R.string.sWaitingForPickup);
                        llDriverInfo.setVisibility(View.VISIBLE);
                        naviImg.setVisibility(View.GONE);
                        if (driverInfoView.getVisibility() == View.GONE) {
                            driverInfoView.setVisibility(View.VISIBLE);
                            llRouteInfoView.setVisibility(View.GONE);
                            btmDisInfoView.setVisibility(View.VISIBLE);
                            distanceInfoView.setVisibility(View.VISIBLE);
                            navDistanceInfoView.setVisibility(View.GONE);
                        }
                        if (showInfoBtn.getVisibility() == View.VISIBLE) {
                            showInfoBtn.setVisibility(View.GONE);
                        }
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CTopWnd.SetNaviMode(9);
                            }
                        });
                        MPoint depPoint = MathLib.LatLon2Mercat(mECabOrderBean.getDepLat(),mECabOrderBean.getDepLng());
                        CTopWnd.SetCarType(0);
                    } else {
                        Log.i(TAG, "showEcabOrderViewByState: Already set Wait Pick up State");
                    }

                }
                break;
            //乘客已上车
            case "ONBOARD":
                if ("ONBOARD".equals(orderState)) {
                    if (!goingFlag) {
                        goingFlag = true;
                        SetTitleText(com.login.R.string.sOnGoing);
                        llDriverInfo.setVisibility(View.VISIBLE);
                        naviImg.setVisibility(View.VISIBLE);
                        recenterImg.setVisibility(View.GONE);
                        if (llRouteInfoView.getVisibility() == View.GONE) {
                            llRouteInfoView.setVisibility(View.VISIBLE);
                            driverInfoView.setVisibility(View.GONE);
                            btmDisInfoView.setVisibility(View.VISIBLE);
                            distanceInfoView.setVisibility(View.GONE);
                            navDistanceInfoView.setVisibility(View.VISIBLE);
                        }
                        // A street number of "0" counts as no number. For example, number "12"
                        // gives "12, " followed by the converted street address, while "0" gives
                        // the address alone. The destination is handled the same way.
                        if (!mECabOrderBean.getDepStreetNum().equals("0")) {
                            routeDepTv.setText(mECabOrderBean.getDepStreetNum() + ", " + CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDepStreetName()));
                        } else {
                            routeDepTv.setText(CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDepStreetName()));
                        }
                        if (!mECabOrderBean.getDesStreetNum().equals("0")) {
                            routeDesTv.setText(mECabOrderBean.getDesStreetNum() + ", " + CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDesStreetName()));
                        } else {
                            routeDesTv.setText(CTopWnd.GetAddressFromDBstr(mECabOrderBean.getDesStreetName()));
                        }

                        if (showInfoBtn.getVisibility() == View.VISIBLE) {
                            showInfoBtn.setVisibility(View.GONE);
                        }
                        // The route is recalculated on the engine thread right after the mode
                        // switch, so the new path uses the new mode.
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CTopWnd.SetNaviMode(11);
                                calcutRoute(true);
                            }
                        });
                        PositionLogic.hideAllIconOnMap();
                        // The map is centered on the car's current position instead of the
                        // departure point.
                        MPoint depPoint = CTopWnd.GetCarPosition();
                        OrderLogic.backToDefault(1,depPoint.x,depPoint.y,true,compassImg);
                        CTopWnd.SetCarType(1);
                    }
                    // Outside the goingFlag guard, so every ONBOARD poll (every 5 s) refreshes
                    // remaining distance and time, in addition to the GPS broadcasts.
                    CommonApplication.zorroHandler.post(arriedInfoRunn);
                }
                break;
            // Each of these closing states, like FINISHED below, goes to the pay screen with the
            // order. finish() keeps Back from returning here.
            case "CUSTOMERCANCELLED":
            case "NOSHOW":
            case "NOTSERVED":
            case "ABORTED":
                Intent intent = new Intent(this, ECabPayActivity.class);
                intent.putExtra("eCabOrderBean", mECabOrderBean);
                startActivity(intent);
                finish();
                break;
            //结束订单
            case "FINISHED":
                Intent intent0 = new Intent(this, ECabPayActivity.class);
                intent0.putExtra("eCabOrderBean", mECabOrderBean);
                startActivity(intent0);
                finish();
                break;
        }
    }

    /**
     * The task runs on the Timer thread and queries the ride by user id and order id. The result
     * text is parsed by ECabUtils into an ECabQueryOrderBean. The bean's state is overwritten
     * before the success check, so an unsuccessful result still changes the stored state, although
     * no view refresh is sent for it.
     */
    private void initGetOrderTask() {
        if (getOrderStatetask == null) {
            getOrderStatetask = new TimerTask() {
                @Override
                public void run() {
                    if (mECabOrderBean == null) {
                        return;
                    }
                    HttpServicesImp.getInstance().queryECabRide(mECabOrderBean.getUserId(), mECabOrderBean.getOid() + "", new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isNumberCorrect) {
                            Debuglog.i("@@##", "EcabReceiveOrderInfo-->"+mECabOrderBean.getOrderID()+"-->"+"onSuccess-->" + result);
                            ECabUtils.getECabOrderBean(result, new ECabQueryOrderBean.QueryEcabStateCallBack() {
                                @Override
                                public void getQueryStateCallBack(ECabQueryOrderBean eCabOrderState) {
                                    mECabOrderBean.seteCabOrderState(eCabOrderState.getOrderState());
                                    if (eCabOrderState.isSuccess()) {
                                        switch (eCabOrderState.getOrderState()) {
                                            // Waiting states need no extra work. Any state not
                                            // listed also skips straight to the view refresh
                                            // below.
                                            case "REGISTERED":
                                            case "VALIDATED":
                                            case "PENDING":
                                                break;
                                            case "ASSIGNED":
                                            case "APPROACHING":
                                            case "IMMINENT":
                                            case "ARRIVED":
                                                // In pickup states the re-center timer is started
                                                // once. The driver and car fields are copied into
                                                // the bean before REFRESH_VIEW_STATE is sent, so
                                                // fillDriverInfo has them on the first pickup entry.
                                                isStartGusterTimer = true;
                                                if (!isGusterTimerStart) {
                                                    isGusterTimerStart = true;
                                                    startMapGusterTimer();
                                                }
                                                arriveralNum++;
                                                mECabOrderBean.setCarColor(eCabOrderState.getCarColor());
                                                mECabOrderBean.setCarId(eCabOrderState.getCarID());
                                                mECabOrderBean.setDriverPhone(eCabOrderState.getDriverPhone());
                                                mECabOrderBean.setDriverId(eCabOrderState.getDriverId());
                                                mECabOrderBean.setCarBrand(eCabOrderState.getCarBrand());
                                                showTaxiPosition(eCabOrderState);
                                                fillDistanceAndPrice(eCabOrderState);
                                                break;
                                            // Once the passenger is aboard or the ride is
                                            // finished, the map stops re-centering on the taxi.
                                            case "ONBOARD":
                                            case "FINISHED":
                                                pauseMapGusterTimer();
                                                break;
                                        }
                                        mECabOrderBean.seteCabOrderState(eCabOrderState.getOrderState());
                                        // View changes go through mHandler so
                                        // showEcabOrderViewByState runs on the main thread and not
                                        // on the Timer thread.
                                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH_VIEW_STATE, eCabOrderState.getOrderState()));
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailure(HttpException e, String strMsg) {
                            Debuglog.i("@@##", "queryECabRide-->"+mECabOrderBean.getOrderID()+"-->"+"onSuccess-->" + strMsg);
                        }
                    });
                }
            };
        }
    }

    /**
     * Converts the polled latitude and longitude to Mercator, stores them for the re-center task,
     * and builds a single taxi icon with angle 0. The array is final so the runnable posted to the
     * engine thread can capture it.
     */
    public void showTaxiPosition(ECabQueryOrderBean queryOrderBean) {
        MPoint taxiPoint = MathLib.LatLon2Mercat(queryOrderBean.getTaxiLat(),queryOrderBean.getTaxiLng());

        final MrIconBean[] taxiIcons = {new MrIconBean()};
        taxiIcons[0].x = taxiPoint.x;
        taxiIcons[0].y = taxiPoint.y;
        lastPosX = taxiPoint.x;
        lastPosY = taxiPoint.y;
        taxiIcons[0].angle = 0;
        taxiIcons[0].nIconType = 1;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first position after a resume moves the map to the taxi. Each call
                // replaces the taxi icon.
                if (isShowTaxiPos){
                    isShowTaxiPos = false;
                    CTopWnd.ShowPickingTaxiOnMap(taxiIcons[0] .x, taxiIcons[0].y);
                }
                CTopWnd.SetTaxiIcon(taxiIcons);
            }
        });
    }

    /**
     * Reads the current path's distance and time on the engine thread and sends them in a Bundle
     * to mHandler with REFRESH_DIANTANCE_INFO.
     */
    private void setTransportView() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int distance = CTopWnd.GetPathDistance();
                int time = CTopWnd.GetPathTime();
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("distance", distance);
                data.putInt("time", time);
                msg.setData(data);
                msg.what = REFRESH_DIANTANCE_INFO;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task and the timer are both cancelled and set to null, so the next onResume's null
        // check builds a new pair. purge() drops the cancelled task from the timer's queue.
        if (getOrderStatetask != null) {
            getOrderStatetask.cancel();
            getOrderStatetask = null;
        }
        if (orderStateTimer != null) {
            orderStateTimer.cancel();
            orderStateTimer.purge();
            orderStateTimer = null;
        }
        // Re-centering, route recalculation and compass sensing all stop while the screen is not
        // in the foreground.
        pauseMapGusterTimer();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }
        });
        if (sensorUtil != null) {
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }
    }

    /**
     * Safe to call repeatedly, since each part is only cancelled when present. Setting
     * mapGestureTask to null also makes any re-center already posted to zorroHandler skip its
     * work.
     */
    public void pauseMapGusterTimer() {
        if (mapGestureTask != null) {
            mapGestureTask.cancel();
            mapGestureTask = null;
        }
        if (mapGusterTimer != null) {
            mapGusterTimer.cancel();
            mapGusterTimer.purge();
            mapGusterTimer = null;
        }
    }


    /**
     * Only starts when no timer exists. The first re-center comes 5000 ms after the start and then
     * every 5000 ms.
     */
    public void startMapGusterTimer() {
        if (null == mapGusterTimer) {
            mapGusterTimer = new Timer();
            initMapGusterTask();
            mapGusterTimer.schedule(mapGestureTask, 5000, 5000);
        }
    }

    public void initMapGusterTask() {
        if (null == mapGestureTask) {
            mapGestureTask = new TimerTask() {
                @Override
                public void run() {

                    CommonApplication.zorroHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The task may be paused between this post and its run on the engine
                            // thread. This check stops a stale re-center after a drag or a state
                            // change.
                            if (mapGestureTask != null) {
                                CTopWnd.ShowPickingTaxiOnMap(lastPosX, lastPosY);
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * Restores natural height only. The driver panel keeps whatever visibility it had in
     * landscape.
     */
    @Override
    public void portrait() {
        super.portrait();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topInfoScrollView.setLayoutParams(layoutParams);
    }

    @Override
    public void landscape() {
        super.landscape();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        layoutParams.height = Tools.dp2Px(this,80);
        topInfoScrollView.setLayoutParams(layoutParams);
        // Unlike the launch-time check in getIntentData, only ASSIGNED, or ONBOARD with the button
        // hidden, get showInfoBtn here. Other pickup states leave the panel collapsed until a
        // touch release shows the button.
        if(llDriverInfo.getVisibility()==View.VISIBLE){
            llDriverInfo.setVisibility(View.GONE);
            String orderState = mECabOrderBean.geteCabOrderState();
            if (orderState.equals("ASSIGNED")||(orderState.equals("ONBOARD")&&(showInfoBtn.getVisibility()==View.GONE))) {
                showInfoBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.cancel_order_btn) {
            OrderLogic.cancelECalOrder(this, mECabOrderBean);
        } else if(id==R.id.taxi_compass){
            // If the map is rotated, a compass tap turns it back to 0 degrees and leaves compass
            // mode. If it is already at 0, a tap switches compass mode on, or switches it off
            // again with the same reset.
            if (Math.abs(CTopWnd.GetAngle()) > 0) {
                MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                isCompassMode = false;
            } else {
                if (isCompassMode) {
                    isCompassMode = false;
                    MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                } else {
                    isCompassMode = true;
                }
            }
        } else if (id == R.id.navi_img) {
            // Opens navigation for the order. onActivityResult closes this screen too if that
            // screen reports the ride finished.
            Intent intent = new Intent(this, ECabTaxiNavigationActivity.class);
            intent.putExtra("key", false);
            intent.putExtra("transport", 9);
            intent.putExtra("isTaxi", true);
            intent.putExtra("eCabOrderBean", mECabOrderBean);
            startActivityForResult(intent,JUMP_NAV_PAGE);

        } else if (id== R.id.camera_img) {
            cameraDialog = new CustomCameraDialog(this);
            cameraDialog.show(cameraDialogCallback);
            // Removing the old runnable first keeps only one pending dismiss, so the dialog closes
            // 6000 ms after the latest tap unless the user picks an option (the callback removes
            // it).
            mHandler.removeCallbacks(dismissCameraDialogRunn);
            mHandler.postDelayed(dismissCameraDialogRunn,6000);
        } else if (id == R.id.taxi_pay_btn || id == R.id.pay_btn) {
            // pay buttons are hidden; nothing to do here
        } else if (id == R.id.show_info_btn) {
            showInfoBtn.setVisibility(View.GONE);
            llDriverInfo.setVisibility(View.VISIBLE);
        }else if(id == R.id.recenter_img){
            // Resets rotation and map style, then hides the button until a drag shows it again.
            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
            MapLogic.backToDefaultStyle();
            recenterImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==JUMP_NAV_PAGE){
            if (data!=null){
                // Without result data, or without a true isFinished, this screen stays open.
                boolean isFinished = data.getBooleanExtra("isFinished",false);
                if (isFinished){
                    finish();
                }
            }
        }
    }

    /**
     * Message codes for mHandler.
     */
    private final int CHANGE_COMPASS_IMG = 1;
    private final int REFRESH_DIANTANCE_INFO = 2;
    private final int REFRESH_VIEW_STATE = 3;
    private final int REFRESH_ARRINED_INFO = 4;
    private final int REMOVE_TIMER = 5;
    private final int START_TIMER = 6;

    /**
     * A Handler made with no Looper binds to the creating thread's looper. Fields are set up on
     * the main thread, so every case here runs on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_COMPASS_IMG:
                    // Any GPS status other than 1 ends up here and shows the GPS-error compass
                    // image. The TypedArray is recycled after use.
                    TypedArray t = ThemeChangeLogic.getViewTyped(ECabReceiveOrderInfoActivity.this);
                    compassImg.setImageDrawable(t.getDrawable(R.styleable.myView_compass_gps_error));
                    t.recycle();
                    break;
                case REFRESH_DIANTANCE_INFO:
                    setBottomInfo();
                    break;
                case REFRESH_VIEW_STATE:
                    String orderStatNow = (String) msg.obj;
                    showEcabOrderViewByState(orderStatNow);
                    break;
                case REFRESH_ARRINED_INFO:
                    // Formats a distance and time from the message Bundle. For example, the time
                    // becomes "number unit" inside the sArriveIn text.
                    Bundle bundle = msg.getData();
                    int distance = bundle.getInt("distance");
                    int time = bundle.getInt("time");
                    UnitValueBean value = UnitConvert.GetDistanceValue(ECabReceiveOrderInfoActivity.this, distance);
                    arriveDistanceTv.setText(value.m_strNumber);
                    arriveDisUnitTv.setText(value.m_strUnit);
                    UnitValueBean timeValue = UnitConvert.GetTimeValue(ECabReceiveOrderInfoActivity.this, time);
                    String arrive = Tools.formateString(com.login.R.string.sArriveIn, new Object[]{timeValue.m_strNumber + " " + timeValue.m_strUnit});
                    arriveInTimeTv.setText(arrive);
                    break;
                case REMOVE_TIMER:
                    pauseMapGusterTimer();
                    break;
                case START_TIMER:
                    // A touch release only restarts re-centering once a pickup state has been
                    // polled at least once.
                    if (isStartGusterTimer){
                        startMapGusterTimer();
                    }
                    break;
            }
        }
    };

    /**
     * Supplied to the map through getMapGestureCallback. Touches hide overlays while dragging and
     * bring them back on release.
     */
    private GestureCallBack mapGesture = new GestureCallBack() {
        @Override
        public void onGestureEnd(int nAction) {

        }

        @Override
        public void callResult(Object object, boolean objFlag) {

        }

        @Override
        public void upCallBack(int flag) {
            // On flag 5 the compass icon is turned to match the map angle.
            if (flag == 5) {
                Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
            }
        }

        @Override
        public void callBack(int action, int flag, MotionEvent event) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // The start point is recorded so the move case can measure drift, and a touch
                    // also collapses the driver panel.
                    lastX = event.getX();
                    lastY = event.getY();
                    if(llDriverInfo.getVisibility() == View.VISIBLE){
                        llDriverInfo.setVisibility(View.GONE);
                    }
                }
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    switch (flag) {
                        case 3:
                        case 5:
                        case 4:
                        case 2:
                            float currentX = event.getX();
                            float currentY = event.getY();
                            // Drift is the straight-line distance from touch-down. For example, a
                            // move from (100,100) to (103,104) is 5 px, which does not count as a
                            // drag if 3 dp comes to 6 px on the device.
                            float distance2_x = (currentX - lastX)*(currentX - lastX);
                            float distance2_y = (currentY - lastY)*(currentY - lastY);
                            float sqrt = (float) Math.sqrt(distance2_x+distance2_y);
                            float sensor = Tools.dp2Px(ECabReceiveOrderInfoActivity.this, 3);
                            if (sqrt>sensor){
                                Debuglog.d("mapdev", "MotionEvent.ACTION_MOVE" + ">10");
                                // A real drag hides the top, bottom, compass and info overlays,
                                // leaves compass mode and stops re-centering through the handler,
                                // so the user's pan is not pulled back to the taxi.
                                CTopWnd.SetPosStyle(2);
                                isMove = true;
                                if(llCompass.getVisibility() == View.VISIBLE){
                                    llCompass.setVisibility(View.GONE);
                                }
                                bottomView.setVisibility(View.GONE);
                                topWaitView.setVisibility(View.GONE);
                                showInfoBtn.setVisibility(View.GONE);
                                llDriverInfo.setVisibility(View.GONE);
                                isCompassMode = false;
                                mHandler.sendEmptyMessage(REMOVE_TIMER);
                            }

                        // The handled flags fall through into default, which only breaks.
                        default:
                            break;
                    }
                }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP: {
                    // After a drag the overlays come back, and the recenter button is shown so the
                    // user can return to the default view.
                    if (isMove){
                        llCompass.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        topWaitView.setVisibility(View.VISIBLE);
                        recenterImg.setVisibility(View.VISIBLE);
                        isMove = false;
                    }
                    // During pickup or on board, a release offers showInfoBtn and asks to restart
                    // re-centering. START_TIMER still checks isStartGusterTimer.
                    String orderState = mECabOrderBean.geteCabOrderState();
                    if (orderState.equals("ASSIGNED")
                            || orderState.equals("APPROACHING")
                            || orderState.equals("IMMINENT")
                            || orderState.equals("ARRIVED")
                            || orderState.equals("ONBOARD")) {
                        if (showInfoBtn.getVisibility()==View.GONE){
                            showInfoBtn.setVisibility(View.VISIBLE);
                        }
                        mHandler.sendEmptyMessage(START_TIMER);
                    }

                    break;
                }
            }
        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void singleClickBlankMap() {

        }

        @Override
        public void clickSubway() {

        }

        @Override
        public void onScrollEnd() {

        }

        @Override
        public void onRotating() {
            Tools.setIconRotate(Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
        }
    };

    /**
     * A value of -1 means no guidance figure. An unknown distance blanks its text, while an
     * unknown time leaves the previous time text in place. The arrival clock is now plus
     * nRemainTime seconds: for example, 600 gives a time ten minutes ahead, formatted by
     * UnitConvert.CalTime.
     */
    private void setBottomInfo() {

        if (guidanceInfo.nRemainDis != -1) {
            UnitValueBean disValue = UnitConvert.GetDistanceValue(this, guidanceInfo.nRemainDis);
            taxiDisTv.setText(disValue.m_strNumber);
            taxiDisUnitTv.setText(disValue.m_strUnit);
        } else {
            taxiDisTv.setText("");
            taxiDisUnitTv.setText("");
        }
        if (guidanceInfo.nRemainTime != -1) {
            UnitValueBean timeValue = UnitConvert.GetTimeValue(this, guidanceInfo.nRemainTime);
            taxiWaitTimeTv.setText(timeValue.m_strNumber);
            taxiWaitTimeUnitTv.setText(timeValue.m_strUnit);
            Long fit = Calendar.getInstance().getTimeInMillis() + guidanceInfo.nRemainTime * 1000;
            taxiTimeTv.setText(UnitConvert.CalTime(fit, false));
        }
    }

    private DireSensorUtil.DirectionListener direListener = new DireSensorUtil.DirectionListener() {

        @Override
        public void onDirection(final int direction, float offset) {
            // Only acts in compass mode. When the map angle is positive, a heading change of 1
            // degree or less is ignored: from 90 to 91 nothing rotates, from 90 to 93 the map
            // rotates. Otherwise every reading posts a rotation. lastDegree is updated either way.
            if (isCompassMode) {
                int i = direction - lastDegree;
                CTopWnd.SetCompassMode(1);
                float angle = CTopWnd.GetAngle();
                if (angle > 0) {
                    if (Math.abs(i) > 1) {
                        // The rotation is posted to zorroHandler right after
                        // RotateMapRunnable.removeFromHandle is called.
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable rotateMapRunnable = new RotateMapRunnable(direction, compassImg, 0);
                        CommonApplication.zorroHandler.post(rotateMapRunnable);
                    }
                } else {
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable rotateMapRunnable = new RotateMapRunnable(direction, compassImg, 0);
                    CommonApplication.zorroHandler.post(rotateMapRunnable);
                }
                lastDegree = direction;
            }
        }
    };

    /**
     * Starts at 4, so the first report of any other status changes the icon. A repeated status is
     * ignored. Status 1 sets the OK image directly, and every other value goes through
     * CHANGE_COMPASS_IMG.
     */
    private int lastGpsStatue = 4;
    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
        @Override
        public void gpsStatueChange(int gpsStatue) {
            if (lastGpsStatue==gpsStatue){

            }else {
                lastGpsStatue = gpsStatue;
                if (gpsStatue == 1) {
                    TypedArray t = ThemeChangeLogic.getViewTyped(ECabReceiveOrderInfoActivity.this);
                    compassImg.setImageDrawable(t.getDrawable(R.styleable.myView_compass_gps_ok));
                    t.recycle();
                } else {
                    mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG);
                }
            }
        }
    };


    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first clears the map icons this screen placed, then falls through to the default
        // key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            PositionLogic.hideAllIconOnMap();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Both receivers registered in onCreate are unregistered here. Because gpsStatueListener
        // is set to null afterwards, the status receiver is only unregistered while that listener
        // is still set.
        direListener = null;
        unregisterReceiver(gpsReceiver);
        if (gpsStatueListener != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatueListener = null;
        }
        // The car type goes back to 0, and simulated navigation is exited on the engine thread
        // before the map refreshes.
        CTopWnd.SetCarType(0);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ExitNaviSimu(true);
                MapLogic.refreshMap();
            }
        });

    }

    @Override
    public FrameLayout getMapContainer() {
        return mapContainer;
    }

    @Override
    public GestureCallBack getMapGestureCallback() {
        return mapGesture;
    }

    private Runnable dismissCameraDialogRunn = new Runnable() {
        @Override
        public void run() {
            // Runs 6000 ms after the latest camera tap. It checks for a dialog that still exists
            // and is showing, since an option may have closed it already.
            if (cameraDialog != null && cameraDialog.isShowing()) {
                cameraDialog.dismiss();
            }
        }
    };

    private DialogCallBackInterface cameraDialogCallback = new DialogCallBackInterface() {
        @Override
        public void dialogClickId(int clickId) {
            // Any option cancels the pending auto-dismiss. Text opens ImageTextActivity with
            // isClickText set, photo only closes the dialog, and album sets
            // Bimp.isNewImageTextView before opening the image list with a slide transition.
            mHandler.removeCallbacks(dismissCameraDialogRunn);
            Intent intent = new Intent();
            if (clickId == R.id.layoutMaptext) {
                intent.setClass(ECabReceiveOrderInfoActivity.this, ImageTextActivity.class);
                intent.putExtra("isClickText", true);
                startActivity(intent);
                cameraDialog.dismiss();
            } else if (clickId == R.id.layoutMapphoto) {
                cameraDialog.dismiss();
            } else if (clickId == R.id.layoutMapAlbum) {
                Intent intent0 = new Intent(ECabReceiveOrderInfoActivity.this,LocalImageListActivity.class);
                Bimp.isNewImageTextView = true;
                startActivity(intent0);
                overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                cameraDialog.dismiss();
            }
        }
    };

    /**
     * Requests a path to the order's destination on the engine thread. needScale also fits the map
     * to the route. With no order, no route is requested.
     */
    private void calcutRoute(final boolean needScale) {
        if (mECabOrderBean == null) {
            return;
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint desPoint = MathLib.LatLon2Mercat(mECabOrderBean.getDesLat(), mECabOrderBean.getDesLng());
                CTopWnd.CalculatePath(desPoint.x, desPoint.y, 0, 7);
                if (needScale) {
                    CTopWnd.SetLevelCenterForRouteplan();
                }
            }
        });
    }
}

/*
 * Shows a passenger's accepted taxi order on a map screen and keeps the layout in step with the
 * order's numeric state. The order comes from the launching intent or the local database.
 * showViewByOrderState reloads it and picks the panels, title, map mode, car type and route for
 * states 2, 12, 20, 30 and 62. Push, driver-position and GPS broadcast receivers, plus payment and
 * cancel listeners, feed events that refresh views, open follow-up screens or close this one.
 * Map-engine calls are queued on CommonApplication.zorroHandler, and their results come back
 * through mHandler before views are touched.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.DialogCallBackInterface;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GPSBroadcastReceiver.GpsListener;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver.GpsStatueChangeListener;
import com.synoria.receivers.PushReceiver;
import com.synoria.receivers.PushReceiver.PushListener;
import com.synoria.receivers.TaxiPosReceiver;
import com.synoria.receivers.TaxiPosReceiver.TaxiPosListener;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.OrderLogic.CancelOrderListener;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PaymentLogic.PaymentListener;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.DireSensorUtil.DirectionListener;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomCameraDialog;
import com.login.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * 接单后查看订单详情界面
 *
 */
public class ReceiveOrderInfoActivity extends BaseMapActivity implements OnClickListener {

    /**
     * Current order. Pushes for the same order replace it, and showViewByOrderState replaces it
     * again with the stored database copy when one exists. Most handlers read it without a null
     * check, so they rely on getIntentData having found an order.
     */
    private OrderBean mOrderBean;
    /**
     * Set only when the intent carries no serialized order; it is 0 when the "orderId" extra is
     * absent too.
     */
    private long mOrderId;
    private ImageView compassImg;
    /**
     * Written by arriedInfoRunn on the zorroHandler queue and read by setBottomInfo once the
     * REFRESH_DIANTANCE_INFO message reaches mHandler; it stays null until the first such run.
     */
    private GuidanceInfoBean guidanceInfo;
    private FrameLayout mapContainer;
    private View llCompass, topWaitView, showInfoBtn, driverInfoView, llDriverInfo,
            btmDisInfoView,llRouteInfoView, bottomView, distanceInfoView, naviImg, navDistanceInfoView,
            recenterImg;
    private ScrollView topInfoScrollView;
    private CircleImageView driverPhotoImg;
    private TextView taxiDisTv, taxiDisUnitTv, taxiWaitTimeTv, taxiWaitTimeUnitTv,
            taxiTimeTv, driverNameTv, driverScoreTv,
            driverLicensePlateTv, driverCarryPassCountTv, arriveInTimeTv, arriveDistanceTv,
            arriveDisUnitTv,routeDepTv,routeDesTv;
    private RatingBar driverStarRatingBar;

    /**
     * pushReceiver and taxiPosReceiver are created and registered anew on each onResume and
     * unregistered in onPause; gpsReceiver and gpsStatusChangeReceiver live from onCreate to
     * onDestroy.
     */
    private PushReceiver pushReceiver;
    private TaxiPosReceiver taxiPosReceiver;
    private GPSBroadcastReceiver gpsReceiver;
    private GpsStatusChangeReceiver gpsStatusChangeReceiver;


    /**
     * driverMobile stays null until the getDriverInfo callback fills it, so call and SMS taps made
     * before that hand null to PhoneUtils.
     */
    private String driverMobile, filePathStr;
    private CustomCameraDialog cameraDialog;
    private File file;
    /**
     * Touch point of the last down event; ACTION_MOVE measures the drag distance from here.
     */
    float lastX;
    float lastY;
    /**
     * Set once a drag passes the threshold and hides the overlays; the next up, cancel or
     * pointer-up event shows them again and clears it.
     */
    private boolean isMove = false;
    /**
     * While true, direListener turns the map with the device heading. A compass tap toggles it,
     * and both a map drag and a tap on a rotated map clear it.
     */
    private boolean isCompassMode;
    /**
     * Heading from the previous compass-mode sensor reading, used to skip turns of one degree or
     * less.
     */
    private int lastDegree;
    private DireSensorUtil sensorUtil;
    /**
     * mHandler message codes; they only need to be distinct from one another.
     */
    private final int CHANGE_COMPASS_IMG = 1;
    private final int REFRESH_DIANTANCE_INFO = 2;
    private final int REFRESH_VIEW_STATE = 3;
    private final int REFRESH_ARRINED_INFO = 4;
    /**
     * Serves as both the request code and the expected result code checked in onActivityResult.
     */
    private final int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
    /**
     * Loads the order, binds views, queues the first state refresh, hooks up the long-lived
     * receivers and listeners, and sizes the top area for the current orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_taxi_receive_order_info);
        // Must run before anything reads mOrderBean.
        getIntentData();
        initView();
        // Sent as a message rather than called directly, so showViewByOrderState runs from the
        // main queue after onCreate has returned.
        mHandler.sendEmptyMessage(REFRESH_VIEW_STATE);
        // Unregistered in onDestroy; its listener switches the compass icon between the GPS-ok and
        // GPS-error drawables.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synoria.buz.action.gps.status.change");
        registerReceiver(gpsStatusChangeReceiver, filter);
        // Both listeners are removed in onDestroy; each one finishes this screen when its event
        // carries this order's id.
        PaymentLogic.addPaymentListener(paymentListener);
        OrderLogic.addCancelOrderListener(cancelOrderListener);

        // Position broadcasts drive the guidance refresh while the order is in state 20 or 30.
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.synoria.action.service.position");
        registerReceiver(gpsReceiver, filter1);

        // Landscape caps the top info area at 80 dp and folds the driver panel away behind the
        // show-info button; landscape() repeats this on later rotations.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            LayoutParams layoutParams=(LayoutParams)topInfoScrollView.getLayoutParams();
            layoutParams.height= Tools.dp2Px(ReceiveOrderInfoActivity.this,80);
            topInfoScrollView.setLayoutParams(layoutParams);

            if(llDriverInfo.getVisibility() == View.VISIBLE)
            {
                llDriverInfo.setVisibility(View.GONE);
                int orderState = mOrderBean.getState();
                // && binds tighter than ||, so the visibility test applies only to state 30;
                // states 12 and 20 always show the button.
                if (orderState == 12||
                        orderState == 20 ||
                        orderState == 30 && showInfoBtn.getVisibility() == View.GONE)
                    showInfoBtn.setVisibility(View.VISIBLE);
            }
        }else
        {
            // Portrait lets the top area take its full content height.
            LayoutParams layoutParams=(LayoutParams)topInfoScrollView.getLayoutParams();
            layoutParams.height= LayoutParams.WRAP_CONTENT;
            topInfoScrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Prefers the serialized "orderBean" extra; otherwise it looks the order up by the "orderId"
     * extra and the current user id. mOrderBean stays null when neither yields an order.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        mOrderBean = (OrderBean) intent.getSerializableExtra("orderBean");
        if (mOrderBean == null) {
            mOrderId = intent.getLongExtra("orderId", 0l);
            mOrderBean = TaxiOperDb.getInstance().getOrderById(mOrderId, SettingUtil.getInstance().getUserId());
        }

    }

    /**
     * Binds every view and routes all clickable controls to onClick. The arrival text starts as a
     * placeholder that posListener replaces on the first driver position.
     */
    private void initView() {
        mapContainer = (FrameLayout) findViewById(com.synoria.worldlist.R.id.map_container);
        topWaitView = findViewById(com.synoria.worldlist.R.id.wait_view);
        showInfoBtn = findViewById(com.synoria.worldlist.R.id.show_info_btn);

        topInfoScrollView = (ScrollView) findViewById(com.synoria.worldlist.R.id.top_info_scroll_view);
        llDriverInfo = findViewById(com.synoria.worldlist.R.id.ll_driver_info);
        driverInfoView = findViewById(com.synoria.worldlist.R.id.driver_info_view);
        driverInfoView.setOnClickListener(this);

        llRouteInfoView=findViewById(com.synoria.worldlist.R.id.ll_route_info_view);

        routeDepTv=(TextView)findViewById(com.synoria.worldlist.R.id.route_dep_tv);
        routeDesTv=(TextView)findViewById(com.synoria.worldlist.R.id.route_des_tv);
        llCompass = findViewById(com.synoria.worldlist.R.id.taxi_ll_compass);
        compassImg = (ImageView) findViewById(com.synoria.worldlist.R.id.taxi_compass);
        bottomView = findViewById(com.synoria.worldlist.R.id.bottom_view);
        btmDisInfoView = findViewById(com.synoria.worldlist.R.id.bottom_distance_into_view);

        distanceInfoView = findViewById(com.synoria.worldlist.R.id.distance_info_view);
        navDistanceInfoView = findViewById(com.synoria.worldlist.R.id.nav_distance_info_view);
        taxiDisTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_speed_tv);
        taxiDisUnitTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_speed_unit_tv);
        taxiWaitTimeTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_distance_tv);
        taxiWaitTimeUnitTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_distance_unit_tv);
        taxiTimeTv = (TextView) findViewById(com.synoria.worldlist.R.id.taxi_time_tv);
        driverPhotoImg = (CircleImageView) findViewById(com.synoria.worldlist.R.id.user_photo);
        driverNameTv = (TextView) findViewById(com.synoria.worldlist.R.id.name_tv);
        driverStarRatingBar = (RatingBar) findViewById(com.synoria.worldlist.R.id.show_star);
        driverScoreTv = (TextView) findViewById(com.synoria.worldlist.R.id.score_tv);
        driverLicensePlateTv = (TextView) findViewById(com.synoria.worldlist.R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView) findViewById(com.synoria.worldlist.R.id.carry_passenger_count_tv);
        arriveInTimeTv = (TextView) findViewById(com.synoria.worldlist.R.id.arrive_in_info_tv);
        arriveInTimeTv.setText("Getting driver's position...");
        arriveDistanceTv = (TextView) findViewById(com.synoria.worldlist.R.id.distance_tv);
        arriveDisUnitTv = (TextView) findViewById(com.synoria.worldlist.R.id.unit_tv);
        recenterImg = findViewById(com.synoria.worldlist.R.id.recenter_img);
        naviImg = findViewById(com.synoria.worldlist.R.id.navi_img);
        naviImg.setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.camera_img).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_call).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.rl_send_msg).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.taxi_pay_btn).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.pay_btn).setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(com.synoria.worldlist.R.id.cancel_order_btn).setOnClickListener(this);
        compassImg.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        recenterImg.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(true);
                CTopWnd.ShowNavigationPath();
            }
        });
        // A fresh receiver on every resume. On API 33 and later it is registered as not exported,
        // so other apps cannot deliver broadcasts to it.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("push.action.driver.grap.order");
        filter.addAction("push.action.picked_up_passenger");
        filter.addAction("push.action.driver.input.trip.price");
        filter.addAction("push.action.order.canceled");
        filter.addAction("push.action.driver.has.cash.receipts");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }

        taxiPosReceiver = new TaxiPosReceiver(posListener);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.synoria.action.taxiposition");
        registerReceiver(taxiPosReceiver, filter1);

        // Plans the route to the destination without simulation each time the screen comes back.
        calcutRoute(false);

        // A new sensor helper per resume; onPause unregisters it and drops the reference.
        sensorUtil = new DireSensorUtil(this);
        sensorUtil.registerSensorListener(direListener);
    }

    /**
     * Reloads the order from the database before choosing a layout, so the state comes from the
     * stored copy whenever that row exists; a missing row keeps the current bean. A state outside
     * 2, 12, 20, 30 and 62 only makes the recenter button visible.
     */
    private void showViewByOrderState() {
        if(mOrderBean == null) return;
        //从数据库更新orderBean对象
        OrderBean orderBeanTemp = TaxiOperDb.getInstance().getOrderById(mOrderBean.getOrderId(), SettingUtil.getInstance().getUserId());
        if(orderBeanTemp != null) mOrderBean = orderBeanTemp;
        int taxiState = mOrderBean.getState();
        if (recenterImg.getVisibility() == View.GONE) {
            recenterImg.setVisibility(View.VISIBLE);
        }
        switch (taxiState) {
            // State 2, waiting for a driver: hides the driver and route panels, centres the map on
            // the departure point and uses car type 0.
            case 2: {
                SetTitleText(R.string.sWaitingForResponse);
                llDriverInfo.setVisibility(View.GONE);
                // The bottom views tied to a panel are hidden only when that panel was showing;
                // the route panel below follows the same pattern.
                if(driverInfoView.getVisibility() == View.VISIBLE)
                {
                    driverInfoView.setVisibility(View.GONE);
                    btmDisInfoView.setVisibility(View.GONE);
                    distanceInfoView.setVisibility(View.GONE);
                }
                if(llRouteInfoView.getVisibility() == View.VISIBLE)
                {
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
                //需要将地图返回到默认状态
                MPoint sGPSPosition = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                OrderLogic.backToDefault(2, sGPSPosition.x, sGPSPosition.y, true,compassImg);
                CTopWnd.SetCarType(0);
                break;
            }
            // State 12, waiting for pickup: shows the driver panel, shows only this order's taxi
            // on the map, centres on the departure point and fetches the driver's details.
            case 12: {
                PositionLogic.hideAllIconOnMap();
                SetTitleText(R.string.sWaitingForPickup);
                llDriverInfo.setVisibility(View.VISIBLE);
                naviImg.setVisibility(View.GONE);
                // The panel swap runs only when the driver view is hidden, so repeated refreshes
                // in state 12 leave the layout alone.
                if(driverInfoView.getVisibility() == View.GONE)
                {
                    driverInfoView.setVisibility(View.VISIBLE);
                    llRouteInfoView.setVisibility(View.GONE);
                    btmDisInfoView.setVisibility(View.VISIBLE);
                    distanceInfoView.setVisibility(View.VISIBLE);
                    navDistanceInfoView.setVisibility(View.GONE);
                }

                if(showInfoBtn.getVisibility() == View.VISIBLE)
                    showInfoBtn.setVisibility(View.GONE);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetNaviMode(9);
                    }
                });
                // Both ids are narrowed to int for the position layer, so ids beyond the int range
                // would change value here.
                PositionLogic.showSingleTaxiPos((int) mOrderBean.getOrderId(), (int) mOrderBean.getToUserId());

                //需要将地图返回到默认状态
                MPoint sGPSPosition = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
                OrderLogic.backToDefault(2, sGPSPosition.x, sGPSPosition.y, true,compassImg);
                CTopWnd.SetCarType(0);
                // Passes the order's from-user and to-user ids, in that order.
                getDriverInfo(mOrderBean.getFromUserId(), mOrderBean.getToUserId());

                break;
            }
            // States 20 and 30, trip under way: show the route panel with departure and
            // destination text, the navigation button, car type 1 and the map centred on the car,
            // and start a simulated route.
            case 20:
            case 30:{
                SetTitleText(R.string.sOnGoing);
                llDriverInfo.setVisibility(View.VISIBLE);
                naviImg.setVisibility(View.VISIBLE);
                recenterImg.setVisibility(View.GONE);
                if(llRouteInfoView.getVisibility() == View.GONE)
                {
                    llRouteInfoView.setVisibility(View.VISIBLE);
                    driverInfoView.setVisibility(View.GONE);
                    btmDisInfoView.setVisibility(View.VISIBLE);
                    distanceInfoView.setVisibility(View.GONE);
                    navDistanceInfoView.setVisibility(View.VISIBLE);
                }
                routeDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
                routeDesTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));
                if(showInfoBtn.getVisibility() == View.VISIBLE)
                    showInfoBtn.setVisibility(View.GONE);
                // Mode 11 is set on the map queue first; calcutRoute(true) then queues the route
                // calculation with simulation from inside this runnable.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetNaviMode(11);
                        calcutRoute(true);
                    }
                });
                PositionLogic.hideAllIconOnMap();
                MPoint sStartPosition = CTopWnd.GetCarPosition();
                OrderLogic.backToDefault(1, sStartPosition.x, sStartPosition.y, true,compassImg);
                CTopWnd.SetCarType(1);
                // Requests guidance straight away, so the bottom distance and time fill in without
                // waiting for the next GPS broadcast.
                CommonApplication.zorroHandler.post(arriedInfoRunn);
                break;
            }
            // State 62 hands over to OrderDetailActivity with page code 5 and closes this screen.
            case 62:
                Intent intent=new Intent(this,OrderDetailActivity.class);
                intent.putExtra("orderBean",mOrderBean);
                intent.putExtra("pageCode",5);
                startActivity(intent);
                finish();
                break;
        }
    }









    /**
     * Reads the current path distance and time on the map queue and hands them to mHandler in a
     * bundle under the REFRESH_DIANTANCE_INFO code.
     */
    private void setTransportView() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int distance = CTopWnd.GetPathDistance();
                int time = CTopWnd.GetPathTime();
                Message msg = new Message();
                Bundle bundle=new Bundle();
                bundle.putInt("distance",distance);
                bundle.putInt("time",time);
                msg.setData(bundle);
                msg.what = REFRESH_DIANTANCE_INFO;
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetRecalculateAllowed(false);
            }
        });
        unregisterReceiver(pushReceiver);
        unregisterReceiver(taxiPosReceiver);
        // The helper is nulled so the next onResume builds a fresh one.
        if(sensorUtil != null) {
            sensorUtil.unregisterSensorListener();
            sensorUtil = null;
        }
    }

    @Override
    public void portrait() {
        super.portrait();
        LayoutParams layoutParams=(LayoutParams)topInfoScrollView.getLayoutParams();
        layoutParams.height=LayoutParams.WRAP_CONTENT;
        topInfoScrollView.setLayoutParams(layoutParams);
    }
    @Override
    public void landscape() {
        super.landscape();

        LayoutParams layoutParams=(LayoutParams)topInfoScrollView.getLayoutParams();
        layoutParams.height=Tools.dp2Px(ReceiveOrderInfoActivity.this,80);
        topInfoScrollView.setLayoutParams(layoutParams);

        if(llDriverInfo.getVisibility() == View.VISIBLE)
        {
            llDriverInfo.setVisibility(View.GONE);
            int orderState = mOrderBean.getState();
            if (orderState == 12||
                    orderState == 20 ||
                    orderState == 30 && showInfoBtn.getVisibility() == View.GONE)
                showInfoBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btnBack) {
            finish();
        }else if(id == com.synoria.worldlist.R.id.cancel_order_btn) {
            // Cancelling is not offered while the order is still in state 2; otherwise
            // CancelOrderActivity opens and its result is handled in onActivityResult.
            if(mOrderBean != null) {
                if(mOrderBean.getState() != 2) {
                    Intent intent = new Intent(this, CancelOrderActivity.class);
                    intent.putExtra("orderBean", mOrderBean);
                    startActivityForResult(intent,REQUEST_CODE_PASSENGER_CANCEL_ORDER);
                }
            }
        }else if(id == com.synoria.worldlist.R.id.taxi_compass) {
            // When the map is rotated at all, a tap snaps it back to zero and leaves compass mode.
            // When it is already at zero, a tap toggles compass mode, snapping back once more as
            // compass mode is turned off.
            if(Math.abs(CTopWnd.GetAngle()) > 0) {
                MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                isCompassMode = false;
            }else {
                if(isCompassMode) {
                    isCompassMode = false;
                    MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
                }else {
                    isCompassMode = true;
                }
            }
        }else if(id == com.synoria.worldlist.R.id.navi_img) {
            Intent intent = new Intent(this, TaxiNavigationActivity.class);
            intent.putExtra("key", false);
            intent.putExtra("transport", 9);
            intent.putExtra("isTaxi", true);
            intent.putExtra("orderBean", mOrderBean);
            startActivity(intent);
        }else if(id == com.synoria.worldlist.R.id.camera_img) {
            // The dialog closes itself after 6000 ms. Any pending timer is removed first so only
            // one is live, and choosing an option in the dialog cancels it.
            cameraDialog = new CustomCameraDialog(this);
            cameraDialog.show(cameraDialogCallback);
            mHandler.removeCallbacks(dismissCameraDialogRunn);
            mHandler.postDelayed(dismissCameraDialogRunn, 6000);
        } else if(id == com.synoria.worldlist.R.id.rl_call) {
            PhoneUtils.callPhoneNumber(this, driverMobile);
        } else if(id == com.synoria.worldlist.R.id.rl_send_msg) {
            PhoneUtils.sendSMS(this, driverMobile);
        } else if(id == com.synoria.worldlist.R.id.taxi_pay_btn) {
            // taxi_pay_btn and pay_btn both open ReadyPayActivity with the same order and
            // passenger-pay flag.
            Intent intent = new Intent(this,ReadyPayActivity.class);
            intent.putExtra("orderBean",mOrderBean);
            intent.putExtra("isPassengerPay",true);
            startActivity(intent);
        } else if(id == com.synoria.worldlist.R.id.pay_btn) {
            Intent intent = new Intent(this,ReadyPayActivity.class);
            intent.putExtra("isPassengerPay",true);
            intent.putExtra("orderBean",mOrderBean);
            startActivity(intent);
        }else if(id == com.synoria.worldlist.R.id.show_info_btn) {
            // Brings back the driver panel that landscape or a map touch folded away.
            showInfoBtn.setVisibility(View.GONE);
            llDriverInfo.setVisibility(View.VISIBLE);
        }else if(id == com.synoria.worldlist.R.id.recenter_img || id ==20|| id ==30) {
            // Resets the rotation and map style and hides the recenter button until a drag ends or
            // a state refresh shows it again.
            MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
            MapLogic.backToDefaultStyle();
            recenterImg.setVisibility(View.GONE);
        }else if(id == com.synoria.worldlist.R.id.driver_info_view) {
            // Opens the driver's evaluation list for this order.
            Intent intent = new Intent(this,DriverEvaListActivity.class);
            intent.putExtra("orderBean",mOrderBean);
            startActivity(intent);
        }
    }


    /**
     * Ignores pushes that carry no order. A push for another order is passed on by starting its
     * "realIntent" when ClickPushNotiReceiver accepts it, except pickup pushes, which are dropped.
     * A push for this order replaces mOrderBean and is then handled by action.
     */
    private PushListener pushListener = new PushListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            OrderBean orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
            if(orderBean == null)
                return;

            if(orderBean.getOrderId() != mOrderBean.getOrderId()) {
                if(!action.equals("push.action.picked_up_passenger")){
                    Intent realIntent = intent.getParcelableExtra("realIntent");
                    if (ClickPushNotiReceiver.isOwnActivityIntent(ReceiveOrderInfoActivity.this, realIntent)) {
                        ReceiveOrderInfoActivity.this.startActivity(realIntent);
                    }
                }
                return;
            }else{
                mOrderBean=orderBean;
            }
            if(action.equals("push.action.driver.grap.order")) {

                // Driver accepted or passenger picked up: redraw from the state.
                // showViewByOrderState rereads the database, so a stored row takes precedence over
                // the pushed bean.
                showViewByOrderState();
            } else if(action.equals("push.action.picked_up_passenger")) {

                showViewByOrderState();
            } else if(action.equals("push.action.driver.input.trip.price")) {
                // The driver entered the fare, so payment takes over. SINGLE_TOP reuses a
                // ReadyPayActivity already at the top of the stack, and this screen closes.
                Intent intent2 = new Intent(ReceiveOrderInfoActivity.this,ReadyPayActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra("orderBean",mOrderBean);
                startActivity(intent2);
                finish();
            } else if(action.equals("push.action.order.canceled")) {   //司机已取消订单
                // Notifies the registered cancel listeners before showing the detail page with
                // code 3.
                OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
                Intent cancelIntent = new Intent(ReceiveOrderInfoActivity.this,OrderDetailActivity.class);
                cancelIntent.putExtra("pageCode",3);
                cancelIntent.putExtra("orderBean",mOrderBean);
                startActivity(cancelIntent);
                finish();
            } else if(action.equals("push.action.driver.has.cash.receipts")) {   //司机确认收到现金
                // The driver confirmed cash payment; the detail page opens with code 2.
                Intent cancelIntent = new Intent(ReceiveOrderInfoActivity.this,OrderDetailActivity.class);
                cancelIntent.putExtra("orderBean",mOrderBean);
                cancelIntent.putExtra("pageCode",2);
                startActivity(cancelIntent);
                finish();
            }
        }
    };

    /**
     * Computes the straight-line meters from the driver's reported position to the departure
     * point, then an arrival figure by integer division by 5. For example, 1234 m gives 246, which
     * GetTimeValue formats with its unit. Missing "posx" or "posy" extras read as 0.
     */
    private TaxiPosListener posListener = new TaxiPosListener() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            float posx = bundle.getFloat("posx");
            float posy = bundle.getFloat("posy");
            MPoint orderMPoint = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
            int distance = Tools.CalMeterDist(posx, posy, orderMPoint.x, orderMPoint.y);
            int arrivedTime = distance / 5;
            UnitValueBean uvb = UnitConvert.GetDistanceValue(ReceiveOrderInfoActivity.this,distance);
            arriveDistanceTv.setText(uvb.m_strNumber);
            arriveDisUnitTv.setText(uvb.m_strUnit);

            UnitValueBean uvbTime = UnitConvert.GetTimeValue(ReceiveOrderInfoActivity.this, arrivedTime);
            arriveInTimeTv.setText(Tools.formateString(R.string.sArriveIn,uvbTime.m_strNumber + " " + uvbTime.m_strUnit));
        }
    };

    /**
     * The callback object is the paid order's id as a Long. null is ignored, and only a matching
     * id closes this screen.
     */
    private PaymentListener paymentListener = new PaymentListener() {

        @Override
        public void onPaySuccess(Object object) {
            if(object != null)
            {
                long orderId = (Long)object;
                if(orderId == mOrderBean.getOrderId())
                    finish();
            }
        }
    };
    /**
     * Same contract as paymentListener: a Long order id, where null is ignored and only this
     * order's id finishes the screen.
     */
    private CancelOrderListener cancelOrderListener = new CancelOrderListener() {

        @Override
        public void onCancel(Object object) {
            if(object != null)
            {
                long orderId = (Long)object;
                if(orderId == mOrderBean.getOrderId())
                    finish();
            }
        }
    };

    /**
     * Refreshes guidance on each position broadcast, but only in trip states 20 and 30 and only
     * when the map queue exists.
     */
    private GpsListener gpsListener = new GpsListener() {
        @Override
        public void onGpsReceive(Context c, Intent i) {
            if(CommonApplication.zorroHandler != null &&
                    (mOrderBean.getState() == 20 ||
                            mOrderBean.getState() == 30))
                CommonApplication.zorroHandler.post(arriedInfoRunn);
        }

    };

    /**
     * Runs on the map queue, stores the engine's guidance in the shared field and signals
     * mHandler, which reads it in setBottomInfo.
     */
    private Runnable arriedInfoRunn = new Runnable() {
        @Override
        public void run() {
            guidanceInfo = CTopWnd.GetGuidanceInfo();
            Message msg = new Message();
            msg.what = REFRESH_DIANTANCE_INFO;
            mHandler.sendMessage(msg);

        }
    };

    /**
     * Map touch handling: a down event folds the driver panel, a drag hides the overlays, and
     * lifting the finger restores them and the show-info button.
     */
    private GestureCallBack mapGesture = new GestureCallBack() {

        @Override
        public void singleClickBlankMap() {

        }

        @Override
        public void clickSubway() {

        }

        @SuppressWarnings("deprecation")
        @Override
        public void callBack(int code, int num, MotionEvent e) {
            switch (code) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:// 单点
                    // Records the start point of the gesture for the drag-distance test.
                    lastX = e.getX();
                    lastY = e.getY();
                    if (llDriverInfo.getVisibility() == View.VISIBLE) {
                        llDriverInfo.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:// 取消
                case MotionEvent.ACTION_POINTER_UP:
                    // Overlays come back only if a drag actually hid them.
                    if (isMove) {
                        llCompass.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        topWaitView.setVisibility(View.VISIBLE);
                        recenterImg.setVisibility(View.VISIBLE);
                        isMove = false;
                    }
                    int orderState = mOrderBean.getState();
                    // States 12 and 20 always show the button. State 30 shows it when it is
                    // hidden, which leaves it visible in either case.
                    if (orderState == 12
                            || orderState == 20) {
                        showInfoBtn.setVisibility(View.VISIBLE);
                    }else if(orderState == 30 && showInfoBtn.getVisibility() == View.GONE){
                        showInfoBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE://移动
                    // Only pointer values 2 to 5 count, and the move must exceed 3 dp converted to
                    // pixels. For example, a move of 6 px right and 8 px down gives a distance of
                    // 10 px, a drag whenever 3 dp is under 10 px.
                    if ((num == 3 || num == 5 || num == 4 || num == 2) ) {
                        float moveX = e.getX() - lastX;
                        float moveY = e.getY() - lastY;
                        float dis=(float) Math.sqrt(moveX * moveX + moveY * moveY);
                        if (dis > Tools.dp2Px(ReceiveOrderInfoActivity.this, 3)) {
                            Debuglog.d("maptouch",
                                    "MotionEvent.ACTION_MOVE>10");
                            // Switches the position style to 2 and leaves compass mode, so the
                            // sensor stops turning the map during the pan.
                            CTopWnd.SetPosStyle(2);
                            isMove = true;
                            if (llCompass.getVisibility() == View.VISIBLE) {
                                llCompass.setVisibility(View.GONE);
                            }
                            bottomView.setVisibility(View.GONE);
                            topWaitView.setVisibility(View.GONE);
                            showInfoBtn.setVisibility(View.GONE);
                            llDriverInfo.setVisibility(View.GONE);
                            isCompassMode = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_3_DOWN:
                case MotionEvent.ACTION_OUTSIDE:
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onScrollEnd() {
        }

        @Override
        public void doubleClick() {

        }

        @Override
        public void onRotating() {
            Tools.setIconRotate(
                    Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
        }

        @Override
        public void upCallBack(int code) {
            // Gesture end code 5 also re-aligns the compass icon.
            if (code == 5) {
                Tools.setIconRotate(
                        Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
            }
        }

        @Override
        public void onGestureEnd(int num) {

        }

        @Override
        public void callResult(Object obj, boolean finishCtrlSelf) {

        }


    };

    /**
     * In compass mode, each heading reading queues a map rotation and cancels any earlier one.
     * While the map angle is positive, turns of one degree or less are skipped: from 90, a reading
     * of 91 gives moveAngle 1 and is skipped, while 93 rotates. lastDegree updates even on skipped
     * readings, so the test compares consecutive readings.
     */
    private DirectionListener direListener = new DirectionListener() {

        @Override
        public void onDirection(int degree, float degrePercent) {
            if (isCompassMode) {
                int moveAngle = degree - lastDegree;
                CTopWnd.SetCompassMode(1);
                if (CTopWnd.GetAngle() > 0) {
                    if (Math.abs(moveAngle) > 1) {
                        RotateMapRunnable.removeFromHandle();
                        RotateMapRunnable rotateMapRunnable = new RotateMapRunnable(
                                degree, compassImg,
                                0);
                        CommonApplication.zorroHandler.post(rotateMapRunnable);
                    }
                } else {
                    RotateMapRunnable.removeFromHandle();
                    RotateMapRunnable rotateMapRunnable = new RotateMapRunnable(
                            degree, compassImg,
                            0);
                    CommonApplication.zorroHandler.post(rotateMapRunnable);
                }
                lastDegree = degree;
            }

        }
    };

    /**
     * The starting value is 4, and only changes count, so a first report of 4 does nothing. Status
     * 1 sets the GPS-ok icon directly; any other status sets the error icon through a
     * CHANGE_COMPASS_IMG message.
     */
    private int lastGpsStatue=4;
    private GpsStatueChangeListener gpsStatueListener = new GpsStatueChangeListener() {

        @Override
        public void gpsStatueChange(int statue) {
            if(lastGpsStatue != statue){
                lastGpsStatue = statue;
                if(statue == 1) {
                    TypedArray iconArray = ThemeChangeLogic.getViewTyped(ReceiveOrderInfoActivity.this);
                    // compass icon for a good GPS signal
                    compassImg.setImageDrawable(iconArray.getDrawable(com.synoria.worldlist.R.styleable.myView_compass_gps_ok));
                    // The themed TypedArray is recycled once the drawable has been read from it.
                    iconArray.recycle();
                } else {
                    mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG);
                }
            }
        }
    };


    //取消相机dialog
    private Runnable dismissCameraDialogRunn = new Runnable() {

        // Fires 6000 ms after the dialog is shown unless cancelled; the isShowing check skips a
        // dialog that is already closed.
        @Override
        public void run() {
            if (cameraDialog != null && cameraDialog.isShowing()) {
                cameraDialog.dismiss();
            }
        }
    };

    /**
     * Handles the camera dialog's choices: text opens ImageTextActivity, album opens
     * LocalImageListActivity with a slide transition, and photo just closes the dialog.
     */
    private DialogCallBackInterface cameraDialogCallback = new DialogCallBackInterface() {
        @Override
        public void dialogClickId(int id) {
            // Any choice cancels the auto-dismiss timer.
            mHandler.removeCallbacks(dismissCameraDialogRunn);
            Intent intent;
            if (id == com.synoria.worldlist.R.id.layoutMaptext) {
                intent = new Intent();
                intent.setClass(ReceiveOrderInfoActivity.this, ImageTextActivity.class);
                intent.putExtra("isClickText", true);
                startActivity(intent);
                cameraDialog.dismiss();
            } else if (id == com.synoria.worldlist.R.id.layoutMapphoto) {
                cameraDialog.dismiss();
            } else if (id == com.synoria.worldlist.R.id.layoutMapAlbum) {
                intent = new Intent(ReceiveOrderInfoActivity.this,
                        LocalImageListActivity.class);
                // The Bimp flag is set before the image list starts.
                Bimp.isNewImageTextView = true;
                startActivity(intent);
                ReceiveOrderInfoActivity.this.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                cameraDialog.dismiss();
            }
        }
    };

    /**
     * Asks the map engine for a path to the order's destination point and, when isSimulate is
     * true, starts simulated navigation along it. It returns without queuing anything when there
     * is no order.
     */
    private void calcutRoute(final boolean isSimulate) {
        if(mOrderBean == null) return;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
                CTopWnd.CalculatePath(point.x, point.y, 0, 7);
                if(isSimulate)
                    CTopWnd.OnNaviSimu(true, true);
            }
        });
    }

    /**
     * Fetches driver details asynchronously and fills the driver panel from the callback; a null
     * result leaves the panel unchanged.
     */
    private void getDriverInfo(final long driverId, final long orderId) {
        UserLogic.getDriverInfo(driverId, orderId, new UserInfoListener() {
            @Override
            public void getUserInfo(Object object) {
                UserInfoBean driverInfoBean = (UserInfoBean) object;
                if(driverInfoBean == null) return;
                driverNameTv.setText(driverInfoBean.getNickName());
                // The rank is rounded half-up to one decimal, so 4.25 becomes 4.3, and feeds both
                // the score text and the star bar.
                float score = new BigDecimal(driverInfoBean.getRank()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                driverScoreTv.setText(score + "");
                driverStarRatingBar.setRating(score);
                int countCarry = driverInfoBean.getTrades();
                // The plural string is used only above 1, so 0 and 1 both take the singular form.
                driverCarryPassCountTv.setText(countCarry > 1 ? Tools.formateString(R.string.sTrades, countCarry) : Tools.formateString(R.string.sTrade, countCarry));
                driverLicensePlateTv.setText(driverInfoBean.getPlateNum());
                driverMobile = driverInfoBean.getMobileWithCountryCode();
                // The avatar is downloaded only when the driver has an image.
                if(driverInfoBean.getImage() != null)
                    UserLogic.downloadAvatar(ReceiveOrderInfoActivity.this, driverInfoBean.getImage(), driverInfoBean, driverPhotoImg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            PositionLogic.hideAllIconOnMap();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        direListener = null;

        unregisterReceiver(gpsReceiver);

        // gpsStatueListener is set when the activity is built and nulled here, so this receiver is
        // unregistered at most once.
        if (gpsStatueListener != null) {
            unregisterReceiver(gpsStatusChangeReceiver);
            gpsStatueListener = null;
        }
        PaymentLogic.removePaymentListener(paymentListener);
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
        CTopWnd.SetCarType(0);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ExitNaviSimu(true);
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



    /**
     * Built during activity construction on the main thread, so every case below runs there and
     * may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_COMPASS_IMG: {
                    TypedArray iconArray = ThemeChangeLogic.getViewTyped(ReceiveOrderInfoActivity.this);
                    // compass icon for a GPS error
                    compassImg.setImageDrawable(iconArray.getDrawable(com.synoria.worldlist.R.styleable.myView_compass_gps_error));
                    iconArray.recycle();
                    break;
                }
                case REFRESH_DIANTANCE_INFO: {
                    // Redraws the bottom panel from guidanceInfo; a bundle on the message is not
                    // read here.
                    setBottomInfo();
                    break;
                }
                case REFRESH_VIEW_STATE: {
                    showViewByOrderState();
                    break;
                }
                case REFRESH_ARRINED_INFO:{
                    // Reads "distance" and "time" from the bundle and formats them the same way
                    // posListener does.
                    Bundle bundle = msg.getData();
                    int disTance = bundle.getInt("distance");
                    int time = bundle.getInt("time");
                    UnitValueBean uvb = UnitConvert.GetDistanceValue(ReceiveOrderInfoActivity.this,disTance);
                    arriveDistanceTv.setText(uvb.m_strNumber);
                    arriveDisUnitTv.setText(uvb.m_strUnit);

                    UnitValueBean uvbTime = UnitConvert.GetTimeValue(ReceiveOrderInfoActivity.this, time);
                    arriveInTimeTv.setText(Tools.formateString(R.string.sArriveIn,uvbTime.m_strNumber + " " + uvbTime.m_strUnit));
                    break;
                }
            }
        }

        ;
    };

    /**
     * A value of -1 means the engine has no figure: the distance fields are blanked, while the
     * time and arrival fields keep their earlier text. The arrival clock is the current time plus
     * nRemainTime * 1000 ms; for example, 600 shows a time ten minutes from now.
     */
    private void setBottomInfo() {

        if(guidanceInfo.nRemainDis!=-1){
            UnitValueBean uvb = UnitConvert.GetDistanceValue(ReceiveOrderInfoActivity.this,guidanceInfo.nRemainDis);
            taxiDisTv.setText(uvb.m_strNumber);
            taxiDisUnitTv.setText(uvb.m_strUnit);
        }else{
            taxiDisTv.setText("");
            taxiDisUnitTv.setText("");
        }

        if(guidanceInfo.nRemainTime!=-1){
            UnitValueBean uvb = UnitConvert.GetTimeValue(ReceiveOrderInfoActivity.this,guidanceInfo.nRemainTime);
            taxiWaitTimeTv.setText(uvb.m_strNumber);
            taxiWaitTimeUnitTv.setText(uvb.m_strUnit);

            Long arrivaltime = Calendar.getInstance().getTimeInMillis()+guidanceInfo.nRemainTime*1000;
            String sArrivaltime = UnitConvert.CalTime(arrivaltime, false);
            taxiTimeTv.setText(sArrivaltime);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_PASSENGER_CANCEL_ORDER && resultCode == REQUEST_CODE_PASSENGER_CANCEL_ORDER)
            finish();
    }

    @Override
    public boolean isScale() {
        return false;
    }
}

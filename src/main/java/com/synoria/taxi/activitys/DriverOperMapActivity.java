/*
 * Runs the driver's map screen for one taxi order, which arrives as the "orderBean" intent extra.
 * It shows the order and passenger panels and switches them by the order's numeric state. It
 * drives the map engine through CTopWnd calls posted to CommonApplication.zorroHandler, and those
 * runnables hand results back to mHandler for view updates. GPS, GPS-status and push broadcasts
 * plus static OrderLogic and PaymentLogic listeners either refresh the remaining distance and time
 * panel or finish the screen. onCreate registrations are undone in onDestroy and onResume
 * registrations in onPause.
 */
package com.synoria.taxi.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.DriverTimer;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.bean.GuidanceInfoBean;
import com.common.jnibean.MPoint;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseMapActivity;
import com.synoria.map.NavigationActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.UnitValueBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.receivers.GpsStatusChangeReceiver;
import com.synoria.receivers.PushReceiver;
import com.synoria.runnable.RotateMapRunnable;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DireSensorUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Calendar;

/**
 * 司机接乘客操作界面
 */
public class DriverOperMapActivity extends BaseMapActivity implements View.OnClickListener{
    private View recenterImg;
    private View menuBtn;
    private TextView topTitleTv;
    private Button wantButton;
    private ImageView compassImg;
    private View llTopInfo;
    private View llCompass;
    private View showInfoBtn;
    private FrameLayout mapContainer;
    private View bottomView;

    private View llOrderDistanceInfoView;
    private View orderDistanceInfoView;
    
    /**
     * The order this screen works on. It is replaced by a pushed bean carrying the same order id,
     * and its state is set locally after successful server calls. Its state picks the layout in
     * showViewByOrderState and the action in onClick.
     */
    private OrderBean mOrderBean;
    private TextView distanceText;
    private TextView timerText;

    private View cancelOrderBtn;
    private View llBottomBtn;
    private View llPickedUpPassenger;
    
    private View orderInfoView;
    private TextView orderDepTv;
    private TextView orderDesTv;
    private TextView orderPeopleCountTv;
    private TextView orderTimeTv;
    private View llLeaveMsg;
    private TextView leaveMsgTv;
    private ImageView leaveMsgImg;
    
    private ImageView callImg;
    private ImageView sendMsgImg;
    private Button pickedUpBtn;
    
    private TextView taxiDisTv;
 	private TextView taxiDisUnitTv;
 	private TextView taxiWaitTimeTv;
 	private TextView taxiWaitTimeUnitTv;
 	private TextView taxiTimeTv;
 	
 	/**
 	 * When true, direListener rotates the map to follow the device heading. It is set by a compass
 	 * tap on an unrotated map and cleared by a later compass tap or by a map drag.
 	 */
 	private boolean isCompassMode;
 	private DireSensorUtil sensorUtil;
 	
 	/**
 	 * Last snapshot taken by arriedInfoRunn on zorroHandler and read by setBottomInfo on
 	 * mHandler's thread, so a refresh always shows the most recent snapshot.
 	 */
 	private GuidanceInfoBean guidanceInfo;
 	private ScrollView topInfoScrollView;
 	
 	private View passengerInfoView; //订单详情的乘客信息界面
 	
 	//乘客信息
 	private CircleImageView passengerPhotoImg;
 	private TextView passengerName;
 	private ImageView passengerGenderImg;
 	private TextView passengerDepTv;
 	private TextView passengerDesTv;
 	
 	private GPSBroadcastReceiver gpsReceiver;
 	private View passengerPhotoInfo;
 	private View driverTimerView;
 	/**
 	 * Filled by the initPassengerInfo callback and used by the call and SMS buttons.
 	 */
 	private String passengerMobile;
 	private GpsStatusChangeReceiver gpsStatusChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_driver_oper_map);
        // Lets onEventMainThread receive DriverTimer events until onDestroy unregisters this
        // activity.
        EventBus.getDefault().register(this);
        getIntentData();
        initView();
        initOrderInfo();
        // GPS status broadcasts reach gpsStatueListener, which swaps the compass icon only when
        // the status value changes.
        gpsStatusChangeReceiver = new GpsStatusChangeReceiver(gpsStatueListener);
    	IntentFilter gpsStatusFilter = new IntentFilter();
    	gpsStatusFilter.addAction("com.synoria.buz.action.gps.status.change");
    	registerReceiver(gpsStatusChangeReceiver, gpsStatusFilter);
    	// These static listeners hold a reference to this activity until onDestroy removes all
    	// three of them.
    	PaymentLogic.addPaymentListener(paymentListener); //添加支付完成监听
    	OrderLogic.addCancelOrderListener(cancelOrderListener);
    	OrderLogic.addArrivedListener(arrivedListener);
        // Position broadcasts trigger guidance refreshes through gpsListener while the order is in
        // state 20 or 30.
        gpsReceiver = new GPSBroadcastReceiver(gpsListener);
        IntentFilter filter = new IntentFilter();
    	filter.addAction("com.synoria.action.service.position");
    	registerReceiver(gpsReceiver, filter);
    	
    	// Applies the same layout as landscape() and portrait() when the screen is created already
    	// rotated. Landscape fixes the info scroll area at 80 dp, hides the top info and shows the
    	// button that reopens it.
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
    		params.height = Tools.dp2Px(this, 80);
    		topInfoScrollView.setLayoutParams(params);
    		
    		if(llTopInfo.getVisibility() == View.VISIBLE)
    			llTopInfo.setVisibility(View.GONE);
    		
    		if(showInfoBtn.getVisibility() == View.GONE)
    			showInfoBtn.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
    		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    		topInfoScrollView.setLayoutParams(params);
    	}
    }
    
    private void getIntentData() {
        // Yields null when the extra is absent. showViewByOrderState and initOrderInfo then leave
        // the views untouched.
        mOrderBean = (OrderBean)getIntent().getSerializableExtra("orderBean");
    }
    
    private void initView() {
        mapContainer = (FrameLayout) findViewById(R.id.map_container);
        // The top bar views and strings come from com.login.R, and the order views come from this
        // module's R.
        topTitleTv = (TextView)findViewById(com.login.R.id.top_bar_title);
        topTitleTv.setText(com.login.R.string.sOrderInfor);
        driverTopView = findViewById(R.id.driver_top_view);

        llCompass = findViewById(R.id.taxi_ll_compass);
        compassImg = (ImageView) findViewById(R.id.taxi_compass);

        bottomView = findViewById(R.id.bottom_view);
        llBottomBtn = findViewById(R.id.ll_bottom_btn);
        llOrderDistanceInfoView = findViewById(R.id.ll_order_distance_info_view);
        orderDistanceInfoView = findViewById(R.id.order_distance_info_view);
        llPickedUpPassenger = findViewById(R.id.ll_picked_up_passenger);
        topInfoScrollView = (ScrollView) findViewById(R.id.top_info_scroll_view);
        llTopInfo = findViewById(R.id.ll_top_info);
        orderInfoView = findViewById(R.id.order_info_view);
        orderDepTv = (TextView)findViewById(R.id.order_dep_tv);
        orderDesTv = (TextView)findViewById(R.id.order_des_tv);
        orderPeopleCountTv = (TextView)findViewById(R.id.order_people_count_tv);
        orderTimeTv = (TextView)findViewById(R.id.order_time_tv);
        llLeaveMsg = findViewById(R.id.ll_leave_msg);
        leaveMsgTv = (TextView)findViewById(R.id.leave_msg_tv);
        leaveMsgImg = (ImageView)findViewById(R.id.leave_msg_img);
        cancelOrderBtn = findViewById(R.id.cancel_order_btn);
        passengerInfoView = findViewById(R.id.passengers_info_view);
        driverTimerView = findViewById(R.id.driver_timer_layout);
        passengerPhotoInfo = findViewById(R.id.driver_info_view);
    	passengerPhotoImg = (CircleImageView) findViewById(R.id.passenger_photo);
    	passengerName = (TextView)findViewById(R.id.passenger_name);
    	passengerGenderImg = (ImageView)findViewById(R.id.passenger_gender_img);
    	passengerDepTv = (TextView)findViewById(R.id.depatture_adress_tv);
    	passengerDesTv = (TextView)findViewById(R.id.destination_adress_tv);
        // setBottomInfo writes the remaining distance into taxiDisTv (id taxi_speed_tv) and the
        // remaining time into taxiWaitTimeTv (id taxi_distance_tv). The ids and the meaning of
        // these fields do not match by name.
        taxiDisTv = (TextView)findViewById(R.id.taxi_speed_tv);
     	taxiDisUnitTv = (TextView)findViewById(R.id.taxi_speed_unit_tv);
     	taxiWaitTimeTv = (TextView)findViewById(R.id.taxi_distance_tv);
     	taxiWaitTimeUnitTv = (TextView)findViewById(R.id.taxi_distance_unit_tv);
     	taxiTimeTv = (TextView)findViewById(R.id.taxi_time_tv);
        
        callImg = (ImageView)findViewById(R.id.call_img);
        sendMsgImg = (ImageView)findViewById(R.id.send_msg_img);
        cancelOrderBtn = findViewById(R.id.cancel_order_btn);
        showInfoBtn = findViewById(R.id.show_info_btn);
        pickedUpBtn = (Button)findViewById(R.id.picked_up_passenger_btn);
        // Every clickable view registered here routes to onClick, which dispatches on the view id.
        pickedUpBtn.setOnClickListener(this);
        wantButton = (Button) findViewById(R.id.taxi_pay_btn);
        wantButton.setText(com.login.R.string.sIWant);
        wantButton.setOnClickListener(this);
        findViewById(R.id.navi_img).setOnClickListener(this);
        recenterImg = findViewById(R.id.recenter_img);
        recenterImg.setOnClickListener(this);
        menuBtn = findViewById(R.id.order_menu_btn);
        menuBtn.setOnClickListener(this);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);

        cancelOrderBtn.setOnClickListener(this);
        wantButton.setOnClickListener(this);

        compassImg.setOnClickListener(this);
        wantButton.setOnClickListener(this);
        showInfoBtn.setOnClickListener(this);
        callImg.setOnClickListener(this);
        sendMsgImg.setOnClickListener(this);

        // These two views are written only by onEventMainThread.
        timerText = (TextView) findViewById(R.id.driver_text_view);
    	distanceText = (TextView) findViewById(R.id.driver_distance_text);

    }
    
	/**
	 * A new receiver is built on each resume and unregistered on each pause, so each instance
	 * covers one resumed period.
	 */
	private PushReceiver pushReceiver;
    @Override
    protected void onResume() {
        super.onResume();
         // Runs on the engine handler so CTopWnd calls stay off this thread. onPause posts the
         // matching SetRecalculateAllowed(false).
         CommonApplication.zorroHandler.post(new Runnable() {
                 @Override
                 public void run() {
                         CTopWnd.SetRecalculateAllowed(true);
                         CTopWnd.ShowNavigationPath();
                 }
         });
        
        pushReceiver = new PushReceiver(pushListener);
    	IntentFilter filterIntent = new IntentFilter();
    	// pushListener tells these two actions apart with intent.getAction().
    	filterIntent.addAction("push.action.order.canceled"); //取消订单
    	filterIntent.addAction("push.action.passenger.success.pay.trip"); //乘客已支付行程
    	registerReceiver(pushReceiver, filterIntent);  
    	
    	// A fresh sensor helper is created on each resume. onPause unregisters it and drops the
    	// reference.
    	sensorUtil = new DireSensorUtil(this);
		sensorUtil.registerSensorListener(direListener);
    	
    	// Rebuilds the layout from mOrderBean's current state each time the screen returns to the
    	// front.
    	showViewByOrderState();
    }
    
    /**
     * The passenger info is fetched again on every call. State 12 shows the pickup layout with the
     * cancel and menu buttons. States 20 and 30 show the distance panel, relabel wantButton, plan
     * the route to the destination and request a guidance snapshot. Any other state, such as 2,
     * leaves the layout as the XML and initView set it.
     */
    private void showViewByOrderState(){
        if(mOrderBean == null) return;
        // getToUserId fills the parameter named driverId and getFromUserId the one named
        // passengerId.
        initPassengerInfo(mOrderBean.getToUserId(), mOrderBean.getFromUserId());
        switch (mOrderBean.getState()) {
            case 12:
                passengerInfoView.setVisibility(View.VISIBLE);
                orderInfoView.setVisibility(View.GONE);
                orderDistanceInfoView.setVisibility(View.GONE);
                llPickedUpPassenger.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.VISIBLE);
                cancelOrderBtn.setVisibility(View.VISIBLE);
                topTitleTv.setText(com.login.R.string.sPickUP);
                break;
            case 20:
            case 30:
                passengerInfoView.setVisibility(View.VISIBLE);
                orderInfoView.setVisibility(View.GONE);
                orderDistanceInfoView.setVisibility(View.VISIBLE);
                pickedUpBtn.setVisibility(View.GONE);
                topTitleTv.setText(com.login.R.string.sOnGoing);
                wantButton.setText(com.login.R.string.sNaviTaxiArrived);
                calcutRoute(false);
                // The post goes to the same handler that calcutRoute posted to, so the guidance
                // snapshot runs after the path calculation is queued.
                CommonApplication.zorroHandler.post(arriedInfoRunn);
                break;
        }
    }
    
    /**
     * 规划路径
     * @param isDep true:规划导航至起点，false:规划导航至终点
     */
    private void calcutRoute(final boolean isDep) {
        // mOrderBean is read when the runnable executes on zorroHandler, not when it is posted.
        // The Y getter is the first argument to LatLon2Mercat and the X getter the second. Both
        // branches pass the same 0 and 7 to CalculatePath, and only the destination branch also
        // calls OnNaviSimu(true, true).
        CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isDep) {
		            MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDepY(), mOrderBean.getDepX());
		            CTopWnd.CalculatePath(point.x, point.y, 0, 7);
		        } else {
		            MPoint point = MathLib.LatLon2Mercat(mOrderBean.getDesY(), mOrderBean.getDesX());
		            CTopWnd.CalculatePath(point.x, point.y, 0, 7);
                    CTopWnd.OnNaviSimu(true, true);
		        }
			}
        });
    }
    
    /**
     * Runs on zorroHandler, stores the engine's guidance snapshot in guidanceInfo, then sends
     * REFRESH_DIANTANCE_INFO so setBottomInfo touches the views on mHandler's thread.
     * showViewByOrderState and gpsListener both post it.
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
     * Sets the views directly, so it relies on main-thread delivery. The elapsed time comes from
     * the event and is formatted by Tools.formatMiss. The distance comes from the shared
     * SynoriaApplication.taxiDistance, not from the event.
     */
    @Subscribe 
    public void onEventMainThread(final DriverTimer event) {
    	if(event != null){
    		long time = event.getTime();
    		String s = Tools.formatMiss(time);
    		timerText.setText(s);
    		String s1 = UnitConvert.ChangeUnit(SynoriaApplication.taxiDistance);
    		distanceText.setText(s1);
    	}
    }
    
    /**
     * 根据订单信息刷新订单界面
     */
    private void initOrderInfo(){
    	// Addresses are stored in database string form and turned into display text by
    	// CTopWnd.GetAddressFromDBstr. The plural label is used only above one passenger: 3 gives
    	// "3 " plus sPassengers, while 1 gives "1 " plus sPassenger.
    	if(mOrderBean != null){
    		orderDepTv.setText(CTopWnd.GetAddressFromDBstr(mOrderBean.getDepAdd()));
    		orderDesTv.setText( CTopWnd.GetAddressFromDBstr(mOrderBean.getDesAdd()));
    		if(mOrderBean.getPassengerNum() != null && mOrderBean.getPassengerNum() > 1)
    			orderPeopleCountTv.setText(mOrderBean.getPassengerNum() + " " + getString(com.login.R.string.sPassengers));
    		else
    			orderPeopleCountTv.setText(mOrderBean.getPassengerNum() + " " + getString(com.login.R.string.sPassenger));
    		long time = mOrderBean.getTime();
    		
    		// An orderType of 0 shows the sNow string. Any other type shows the order time
    		// formatted by DateUtils with the two given formats.
    		orderTimeTv.setText(mOrderBean.getOrderType() == 0? getString(com.login.R.string.sNow):DateUtils.longToStr(time, DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE));
    		
    		String leaveStr = mOrderBean.getMessage();
    		// TextUtils.isEmpty covers both null and "", and either one hides the whole message
    		// row.
    		if(TextUtils.isEmpty(leaveStr)){
    			llLeaveMsg.setVisibility(View.GONE);
    		}else{
    			llLeaveMsg.setVisibility(View.VISIBLE);
    			leaveMsgTv.setText(leaveStr);
    		}
    	}
    }
    
    /**
     * The callback receives an untyped Object and casts it to UserInfoBean. Gender 1 sets the male
     * icon and 2 the female icon, and any other value keeps the current image. The avatar is
     * downloaded only when an image value is present.
     */
    private void initPassengerInfo(long driverId, long passengerId){
        UserLogic.getPassengerInfo(this, driverId, passengerId, new UserInfoListener() {
            @Override
            public void getUserInfo(Object object) {
                UserInfoBean passengerInfoBean = (UserInfoBean) object;
                passengerName.setText(passengerInfoBean.getNickName());
                if(passengerInfoBean.getGender() == 1)
                    passengerGenderImg.setImageResource(R.drawable.icon_male);
                else if(passengerInfoBean.getGender() == 2)
                    passengerGenderImg.setImageResource(R.drawable.icon_female);
                passengerMobile = passengerInfoBean.getMobileWithCountryCode();
                if(passengerInfoBean.getImage() != null)
                    UserLogic.downloadAvatar(DriverOperMapActivity.this, passengerInfoBean.getImage(), passengerInfoBean, passengerPhotoImg);
            }
        });
    }
    
    /**
     * lastGpsStatue starts at 4, so the first report with another value triggers an update, and
     * repeated values are ignored. Status 1 sets theme drawable index 68 here. Any other status
     * goes through mHandler, which sets index 69. The TypedArray is recycled after each read.
     */
    private GpsStatusChangeReceiver.GpsStatueChangeListener gpsStatueListener = new GpsStatusChangeReceiver.GpsStatueChangeListener() {
		@Override
		public void gpsStatueChange(int statue) {
			if(lastGpsStatue != statue){
				lastGpsStatue = statue;
				if(statue == 1){
					TypedArray typedArray = ThemeChangeLogic.getViewTyped(DriverOperMapActivity.this);
					compassImg.setImageDrawable(typedArray.getDrawable(68));
					typedArray.recycle();
				}else{
					mHandler.sendEmptyMessage(CHANGE_COMPASS_IMG); //默认模糊指南针图标
				}
			}
		}
	};
	
    /**
     * Undoes onResume: it posts the recalculation switch-off to the engine handler, drops the push
     * receiver and releases the direction sensor.
     */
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
        
        if(sensorUtil != null){
			sensorUtil.unregisterSensorListener();
			sensorUtil = null;
		}
    }

    /**
     * Only the scroll height is reset here, so the top info and the show-info button keep whatever
     * visibility landscape() or the user left.
     */
    @Override
    public void portrait() {
        super.portrait();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topInfoScrollView.setLayoutParams(params);
    }

    @Override
    public void landscape() {
        super.landscape();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topInfoScrollView.getLayoutParams();
        params.height = Tools.dp2Px(this, 80);
        topInfoScrollView.setLayoutParams(params);

        if(llTopInfo.getVisibility() == View.VISIBLE)
            llTopInfo.setVisibility(View.GONE);

        if(showInfoBtn.getVisibility() == View.GONE)
            showInfoBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Payloads with no order bean are ignored. A bean with another order id forwards the pushed
     * "realIntent", but only when it resolves to an activity in this package. A bean with this
     * order id replaces mOrderBean. A cancel then opens OrderDetailActivity with pageCode 3, tells
     * the cancel listeners and finishes. A payment opens the forwarded intent if it is in-package
     * and finishes either way.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				OrderBean orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
			if(orderBean != null){
				if(orderBean.getOrderId() != mOrderBean.getOrderId()){
					//如果当前显示的订单不是此推送的订单，则打开推送对应的界面
					Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
					if(isOwnActivity(realIntent)){
						// Clears only the read and write URI grant bits and keeps the intent's
						// other flags.
						realIntent.setFlags(realIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
						startActivity(realIntent);
					}
				}else{
					mOrderBean = orderBean;
					if("push.action.order.canceled".equals(action)){
						Intent realIntent = new Intent(DriverOperMapActivity.this, OrderDetailActivity.class);
						realIntent.putExtra("pageCode", 3);
						realIntent.putExtra("orderBean", mOrderBean);
						startActivity(realIntent);
						
						OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
						finish();
		           }
					else if("push.action.passenger.success.pay.trip".equals(action)){
						Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
						if(isOwnActivity(realIntent)){
							// setFlags replaces every existing flag with FLAG_ACTIVITY_SINGLE_TOP
							// alone.
							realIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(realIntent);
						}
						finish();
					}
				}
			}
		}
	};

	/**
	 * Returns false for a null intent, for an intent that resolves to no activity, or for one that
	 * resolves into another package.
	 */
	private boolean isOwnActivity(Intent target) {
		if(target == null)
			return false;
		ComponentName component = target.resolveActivity(getPackageManager());
		return component != null && getPackageName().equals(component.getPackageName());
	}
    
	/**
	 * Each code serves as both the request code and the expected result code, and onActivityResult
	 * acts only when both match.
	 */
	private final int REQUEST_PAY_CODE = 301;
    private final int REQUEST_DRIVER_CANCEL_ORDER = 601;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A matching pay result moves the order to state 12 and rebuilds the layout for pickup.
		if(requestCode == REQUEST_PAY_CODE && resultCode == REQUEST_PAY_CODE){
			mOrderBean.setState(12);
			showViewByOrderState();
		}else if(requestCode == REQUEST_DRIVER_CANCEL_ORDER && resultCode == REQUEST_DRIVER_CANCEL_ORDER){
			//取消订单成功返回
			PositionLogic.hideAllIconOnMap();
			finish();
		}
	}
    
    private final int CHANGE_COMPASS_IMG = 0x01;
    private final int REFRESH_DIANTANCE_INFO = 0x02;
	/**
	 * The Handler is built while the activity is constructed, so it binds to that thread's looper,
	 * and handleMessage touches views there. REFRESH_DIANTANCE_INFO reads guidanceInfo rather than
	 * the message data.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHANGE_COMPASS_IMG:
					TypedArray typedArray = ThemeChangeLogic.getViewTyped(DriverOperMapActivity.this);
					compassImg.setImageDrawable(typedArray.getDrawable(69));
					typedArray.recycle();
					break;
		     case REFRESH_DIANTANCE_INFO:
		    	 setBottomInfo();
		    	 break;
			default:
				break;
			}
		};
	};
	
	/**
     * 支付回调
     */
    private PaymentLogic.PaymentListener paymentListener = new PaymentLogic.PaymentListener() {
        // The param is the paid order id as a Long. A null param is ignored, and only a match with
        // the current order closes the screen.
        @Override
        public void onPaySuccess(Object param) {
            if(param != null){
                long orderId = (Long)param;
                if(orderId == mOrderBean.getOrderId())
                    finish();
            }
        }
    };
    
    /**
     * The initial value 4 works as "no status seen yet" for gpsStatueListener.
     */
    private int lastGpsStatue = 4;
	private View driverTopView;
	/**
	 * Set when a drag passes the distance threshold and cleared on the next pointer-up, which also
	 * restores the hidden overlays.
	 */
	private boolean isMove = false;
	
	private void setTransportView() {
		// Reads the path totals on the engine handler and sends them in a Bundle under "distance"
		// and "time" with REFRESH_DIANTANCE_INFO.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				final int distance = CTopWnd.GetPathDistance();
				final int time = CTopWnd.GetPathTime();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("distance", distance);
				bundle.putInt("time", time);
				msg.setData(bundle);
				msg.what = REFRESH_DIANTANCE_INFO;
				mHandler.sendMessage(msg);
				
			}
		});
	}
	
	/**
	 * Back hides the map icons before finishing. The compass button has three cases. A rotated map
	 * is turned back and compass mode ends. An unrotated map in compass mode leaves the mode and
	 * is reset. An unrotated map out of compass mode enters compass mode, so direListener starts
	 * rotating it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.login.R.id.btnBack) {
				PositionLogic.hideAllIconOnMap();
				finish();
		} else if (id == R.id.taxi_compass) {
				    float angle = CTopWnd.GetAngle();
				    if(Math.abs(angle) > 0){
                        int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
						MapLogic.setMapRoate2Zero(degree, compassImg);
						isCompassMode = false;
					}else if(isCompassMode){
						isCompassMode = false;
                        int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
						MapLogic.setMapRoate2Zero(degree, compassImg);
					}else{
						isCompassMode = true;
					}
		} else if (id == R.id.navi_img) {
                // In state 12 the departure route is requested first. Navigation then opens in
                // every state with the current order bean.
                if(mOrderBean.getState() == 12)
				        calcutRoute(true);
				startActivity(new Intent(this, TaxiNavigationActivity.class).putExtra("isTaxi", true).putExtra("orderBean", mOrderBean).putExtra("key", false).putExtra("transport", 0));
		} else if (id == R.id.taxi_pay_btn) {
	                // Only state 20 reports arrival at the destination, and other states ignore
	                // this button.
	                if(mOrderBean.getState() == 20){
	                	OrderLogic.arrivedDes(this, mOrderBean);
	                }
		} else if (id == R.id.show_info_btn) {
                    showInfoBtn.setVisibility(View.GONE);
					llTopInfo.setVisibility(View.VISIBLE);
		} else if (id == R.id.picked_up_passenger_btn) {
                // State 2 accepts the order and moves to state 12 after a successful response. The
                // map icons are hidden right after the request is sent, without waiting for the
                // response.
                if(mOrderBean.getState() == 2){
                    DialogShowLogic.showDialog(this,getString(com.login.R.string.sProcessing),false);
                    OrderLogic.driverTakeOrder(this, mOrderBean , REQUEST_PAY_CODE, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if(isSuccess){
                                mOrderBean.setState(12);
                                showViewByOrderState();
                                DialogShowLogic.dimissDialog();
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {

                        }
                    });
                    PositionLogic.hideAllIconOnMap();
                }else if(mOrderBean.getState() == 12){
                	 // State 12 reports the pickup to the server as Tools.getOrderServerState(20).
                	 // On success the new state is saved to TaxiOperDb before the layout and map
                	 // are refreshed. This branch dismisses the progress dialog on every response
                	 // and on network failure.
                	 DialogShowLogic.showDialog(this,getString(com.login.R.string.sProcessing),false);
                	 HttpServicesImp.getInstance().pickUpPassenger(mOrderBean.getToUserId(),mOrderBean.getOrderId(), Tools.getOrderServerState(20), new HttpServicesImp.HttpRequestCallBack() {
						@Override
						public void onSuccess(String result, boolean isSuccess) {
							if(isSuccess){
			                     mOrderBean.setState(20);
				                 TaxiOperDb.getInstance().updateOrderState(mOrderBean);
				                 PositionLogic.hideAllIconOnMap();
				                 showViewByOrderState();
				                 MapLogic.refreshMap();
				                 
							}else{
								 // A server return code of "94" produces no toast, and every other
								 // failing code shows sAlertOperateFail.
								 String retRuslt = HttpServicesImp.getInstance().getServerRetCode(result);
								 if(!retRuslt.equals("94")){
									 Toast.makeText(DriverOperMapActivity.this, com.login.R.string.sAlertOperateFail, Toast.LENGTH_SHORT).show();
								 }
							}
							DialogShowLogic.dimissDialog();
						}
						
						@Override
						public void onFailure(HttpException exception, String result) {
							Toast.makeText(DriverOperMapActivity.this, com.login.R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
							DialogShowLogic.dimissDialog();
						}
					});
                }
		} else if (id == R.id.order_menu_btn) {//打开订单列表界面
				// Opens the driver's order list without finishing this screen.
				Intent orderIntent = new Intent(this, DriverMainListActivity.class);
				startActivity(orderIntent);
		} else if (id == R.id.cancel_order_btn) {//取消订单
				Intent cancelIntent = new Intent(this, CancelOrderActivity.class);
				cancelIntent.putExtra("orderBean", mOrderBean);
				cancelIntent.putExtra("isDriver", true);
				// The result is handled in onActivityResult, where a matching code hides the map
				// icons and finishes.
				startActivityForResult(cancelIntent, REQUEST_DRIVER_CANCEL_ORDER);
		} else if (id == R.id.call_img) {
					// Both contact buttons use the number stored by the latest initPassengerInfo
					// callback.
					PhoneUtils.callPhoneNumber(this, passengerMobile);
		} else if (id == R.id.send_msg_img) {
					PhoneUtils.sendSMS(this, passengerMobile);
		} else if (id == R.id.recenter_img) {
				 // Resets the map rotation and the position style. The recenter button is hidden
				 // until the next drag shows it again.
				 MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
				 MapLogic.backToDefaultStyle();
				 recenterImg.setVisibility(View.GONE);
		}
	}
	
	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}
	
	@Override
	public FrameLayout getMapContainer() {
		return mapContainer;
	}

	@Override
	public boolean isScale() {
		return false;
	}
	
	/**
	 * A down or second-pointer down stores the start point and hides the top info. A move with
	 * pointNumber 2 to 5 whose distance from that point exceeds dp2Px(3) counts as a drag. The
	 * drag switches position style to 2, hides the overlays and leaves compass mode. For example,
	 * if dp2Px(3) returns 6, a move of (3,4) covers 5 px and is ignored, while (6,8) covers 10 px
	 * and counts.
	 */
	private GestureCallBack mapGesture = new GestureCallBack()
	{
		@Override
		public void onScrollEnd() {
            
		}
		@Override
		public void callBack(int event, int pointNumber, MotionEvent motionEvent) 
        {
			switch (event) 
			{
				case MotionEvent.ACTION_DOWN :
				case MotionEvent.ACTION_POINTER_DOWN:
                	lastX = motionEvent.getX();
	                lastY = motionEvent.getY();
	                
	                if(llTopInfo.getVisibility() == View.VISIBLE)
	                	llTopInfo.setVisibility(View.GONE);
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					if(isMove){
						llCompass.setVisibility(View.VISIBLE);
						bottomView.setVisibility(View.VISIBLE);
						driverTopView.setVisibility(View.VISIBLE);
						recenterImg.setVisibility(View.VISIBLE);
						isMove = false;
					}
					// The info button is shown on every pointer-up, drag or not.
					showInfoBtn.setVisibility(View.VISIBLE);
					if(showInfoBtn.getVisibility() == View.GONE)
						showInfoBtn.setVisibility(View.VISIBLE);

				break;
				case MotionEvent.ACTION_MOVE:
	                if (pointNumber == 3 || pointNumber == 5 || pointNumber == 4 || pointNumber == 2)
	                {	
		                float disx = motionEvent.getX() - lastX;
	                    float disy = motionEvent.getY() - lastY;
	                    float dis = (float) Math.sqrt(disx * disx + disy * disy);
	                    if(dis > Tools.dp2Px(DriverOperMapActivity.this, 3)){
	                        Debuglog.d("maptouch","MotionEvent.ACTION_MOVE>10");
                            CTopWnd.SetPosStyle(2);
                            isMove = true;
		                     
		                    if(llCompass.getVisibility() == View.VISIBLE)
		                    	llCompass.setVisibility(View.GONE);
		                    bottomView.setVisibility(View.GONE);
		                    driverTopView.setVisibility(View.GONE);
                            showInfoBtn.setVisibility(View.GONE);
		                    llTopInfo.setVisibility(View.GONE);
		                    isCompassMode = false;
		                }
	                }
	                break;
			}
		}
		@Override
		public void callResult(Object ob, boolean bIsTwoTouch) {}

		// Only pointNum 5 resyncs the compass icon with the map angle on release. onRotating does
		// the same on every rotation step.
		@Override
		 public void upCallBack(int pointNum){
			 if(pointNum == 5){
		 		float angle = CTopWnd.GetAngle();
		 		Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
		 	}
		}
		
		@Override
		public void onRotating() {
			float angle = CTopWnd.GetAngle();
	 		Tools.setIconRotate(Tools.compassDegree(angle), compassImg);
		}
		
		@Override
		public void doubleClick() {
			
		}

		@Override
		public void clickSubway() {
			
		}

		@Override
		public void singleClickBlankMap() {
		}

		@Override
		public void onGestureEnd(int mode) {
		}
	};
	
	float lastX;
	float lastY;
	
	/**
	 * Each position broadcast refreshes the guidance panel while the order is in state 20 or 30.
	 * Other states only receive the broadcast and do nothing.
	 */
	private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
		@Override
		public void onGpsReceive(Context ctx, Intent it) {
			 if(CommonApplication.zorroHandler != null && (mOrderBean.getState() == 20 || mOrderBean.getState() == 30)) //如果当前订单为乘客所乘坐订单
				 CommonApplication.zorroHandler.post(arriedInfoRunn);
		}
	};
	
	private void setBottomInfo() {
		// A remaining distance of -1 blanks the distance views. A remaining time of -1 leaves the
		// time views showing their previous values.
		if(guidanceInfo.nRemainDis != -1){
			UnitValueBean distancevalue = UnitConvert.GetDistanceValue(this, guidanceInfo.nRemainDis);
			taxiDisTv.setText(distancevalue.m_strNumber);
			taxiDisUnitTv.setText(distancevalue.m_strUnit);
		}else{
			taxiDisTv.setText("");
			taxiDisUnitTv.setText("");	
		}

		
		if(guidanceInfo.nRemainTime != -1){
			UnitValueBean timeUnitBean = UnitConvert.GetTimeValue(this, guidanceInfo.nRemainTime);
			taxiWaitTimeTv.setText(timeUnitBean.m_strNumber);
			taxiWaitTimeUnitTv.setText(timeUnitBean.m_strUnit);
			Long nowTime = Calendar.getInstance().getTimeInMillis();
			// The remaining time is multiplied by 1000 before being added to the millisecond
			// clock, so it is treated as seconds. For example, 600 gives now plus 600000 ms, which
			// CalTime formats as the arrival time.
			Long arrTime = nowTime + guidanceInfo.nRemainTime * 1000;
			taxiTimeTv.setText(UnitConvert.CalTime(arrTime, false));
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hides the map icons, then the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			PositionLogic.hideAllIconOnMap();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// Undoes the onCreate registrations: EventBus, both GPS receivers and the three logic
		// listeners. It also sets the static NavigationActivity.isDestory flag and posts
		// ExitNaviSimu to the engine handler.
		super.onDestroy();
		direListener = null;
		EventBus.getDefault().unregister(this);
		if(gpsStatueListener != null){
			unregisterReceiver(gpsStatusChangeReceiver);
			gpsListener = null;
		}
		OrderLogic.removeArrivedListener(arrivedListener);
		OrderLogic.removeCancelOrderListener(cancelOrderListener);
    	PaymentLogic.removePaymentListener(paymentListener);
		unregisterReceiver(gpsReceiver);
		NavigationActivity.isDestory = true;
        CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
	            CTopWnd.ExitNaviSimu(true);
			}
		});
	}

    /**
     * 已到达回调
     */
    private OrderLogic.ArrivedListener arrivedListener = new OrderLogic.ArrivedListener() {
        // Finishes on any arrival callback, without comparing order ids as the cancel and payment
        // listeners do.
        @Override
        public void onArrived(Object param) {
            finish();
        }
    };
    
    /**
     * 取消订单回调
     */
    private OrderLogic.CancelOrderListener cancelOrderListener = new OrderLogic.CancelOrderListener() {
        // The param is the cancelled order id as a Long. A null param is ignored, and only the
        // current order finishes the screen.
        @Override
        public void onCancel(Object param) {
            if(param != null){
                long orderId = (Long)param;
                if(orderId == mOrderBean.getOrderId())
                    finish();
            }
        }
    };

	private int lastDegree;
	/**
	 * Acts only in compass mode and sets the engine's compass mode to 1 on each reading. When the
	 * map angle is positive, it rotates only if the heading moved more than one degree since the
	 * last reading: 90 to 91 is skipped and 90 to 92 rotates. Otherwise it rotates on every
	 * reading. It calls RotateMapRunnable.removeFromHandle before posting each new rotation.
	 * lastDegree is updated on every reading in compass mode.
	 */
	private DireSensorUtil.DirectionListener direListener=new DireSensorUtil.DirectionListener(){
		@Override
		public void onDirection(int degree, float sensorY) {
			if(isCompassMode){
				 int disdegree = degree - lastDegree;
					
				 CTopWnd.SetCompassMode(1);
		         if(CTopWnd.GetAngle()>0){
						if(Math.abs(disdegree)>1){
							 RotateMapRunnable.removeFromHandle();
							 RotateMapRunnable rMapRunnable = new RotateMapRunnable(degree, compassImg, 0);
							 CommonApplication.zorroHandler.post(rMapRunnable);
						 }
		         }else {
			         RotateMapRunnable.removeFromHandle();
			         RotateMapRunnable rMapRunnable = new RotateMapRunnable(degree, compassImg, 0);
			         CommonApplication.zorroHandler.post(rMapRunnable);
		          }
		         lastDegree = degree;
			}


		}};
}

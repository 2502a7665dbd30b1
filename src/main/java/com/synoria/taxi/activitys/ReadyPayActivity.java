/*
 * Shows the fare screen for one taxi order. A driver enters and submits the price or takes cash; a
 * passenger picks a payment method and pays. onCreate loads the stored default payment and
 * balance, reads the order from the intent (or fetches it by id), builds the views for the driver
 * or passenger role, then sets the payment label. While the screen is resumed, a PushReceiver
 * handles pay, price, cancel and cash pushes for the same order and moves on to the next screen. A
 * cancel-order listener, registered in onCreate and removed in onDestroy, closes the screen when
 * this order is cancelled.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderInfoBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.bean.ProductPriceBean;
import com.synoria.taxi.bean.TradeOrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.List;

public class ReadyPayActivity extends BaseActivity implements View.OnClickListener{
    private TextView payByText;
    private EditText enterPay;
    private OrderBean orderBean;
    private TextView confirmButton;
    private View showSelectLayout;
    private DefaultPaymentModeBean payBean;
    private Context context;
    private View crashBtn;
    /**
     * Y position of the last ACTION_DOWN, shared by listTouchListener and onTouchEvent to measure
     * how far a touch has dragged vertically.
     */
    private float downY;
    /**
     * isDriver comes from the stored UI role and selects the driver or passenger layout and submit
     * path; isPassengerPay lets the passenger type the amount instead of seeing the order price.
     */
    private boolean isDriver, isPassengerPay;
    private PushReceiver pushReceiver;
    private long userId;
	/**
	 * Balance for userId, read once in initData; the fixed-price passenger check and the
	 * selector's balance flag compare against this cached value.
	 */
	private float balance;
	private boolean isClickNoti;
	/**
	 * Request code for CancelOrderActivity; onActivityResult also treats 501 and 601, the values
	 * of these two constants, as result codes that close the screen.
	 */
	public static final int REQUEST_CODE_PASSENGER_CANCEL_ORDER = 501;
    public static final int REQUEST_DRIVER_CANCEL_ORDER = 601;
    private TextView cancelOrderBtn;
	/**
	 * Call order matters: initData must set userId and balance before initPayment uses them.
	 * getIntentData assigns context and, when the order is in the intent, builds the views
	 * (including payByText) that initPayment writes to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_ready_pay);
		payBean = PaymentOperDb.getInstance().getDefaultPayment(SettingUtil.getInstance().getUserId(), true);
		OrderLogic.addCancelOrderListener(cancelOrderListener);
		initData();
		getIntentData();
		initPayment();
	}

	/**
	 * Caches the user id and wallet balance from local storage; initPayment, submitClick and
	 * onClick read them.
	 */
	private void initData() {
	    userId = SettingUtil.getInstance().getUserId();
		balance = PaymentOperDb.getInstance().getBalance(userId);
	}
	
	/**
	 * Reloads the default payment, replacing the one loaded in onCreate, and sets payByText. With
	 * none stored, a placeholder with an empty account and zero ids is created: style 1 when the
	 * balance is non-zero (for example 12.5 shows the balance label, 12.5 and the unit), otherwise
	 * style 3. A stored style-1 mode with zero balance gets the not-enough note and returns before
	 * the generic label.
	 */
	private void initPayment() {
	    payBean = PaymentOperDb.getInstance().getDefaultPayment(userId, true);
        if (payBean == null)
        {
        	payBean = new DefaultPaymentModeBean();
        	payBean.setAccountNumber("");
        	payBean.setUserId(userId);
        	payBean.setAccuontId(0L);
        	payBean.setId(0);
        	if(balance != 0)
        	{
        		payBean.setStyle(1);
        		payByText.setText(getResources().getString(com.login.R.string.sBalance) + "  " + balance + " " + UnitConvert.getPriceUnit(2));
        	}
        	else
        	{
    			payBean.setStyle(3);
    			payByText.setText(getShowString(payBean));
        	}			
        }
        else
        {
        	if (payBean.getStyle() == 1 && balance == 0)
        	{        		
        		payByText.setText(getResources().getString(com.login.R.string.sBalance) + "  " + balance + " " + UnitConvert.getPriceUnit(2) + "(" + getString(com.login.R.string.sBalanceNotEnough) + ")");
        		return;
        	}	
			payByText.setText(getShowString(payBean));
        }
	}

    /**
     * Registers the push receiver for four actions each time the screen resumes; each registration
     * is paired with the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("push.action.passenger.success.pay.trip");
        filter.addAction("push.action.driver.input.trip.price");
        filter.addAction("push.action.order.canceled");
        filter.addAction("push.action.driver.has.cash.receipts");
        registerReceiver(pushReceiver, filter);
        // The keyboard is opened only for editable orders; car orders keep the amount field
        // unfocusable.
        Tools.setPricePoint(enterPay);
        if (!isCarOrder) {
            Tools.showSoftInput(enterPay, this);
        }
        // When flag is 1, the stored WeChat result is read and reset to "01" so it is consumed
        // once. A result of "0" resumes the payment with the current beans; anything else closes
        // the progress dialog.
        if (flag == 1) {
            String result = SettingUtil.getInstance().getWeChatPayResult();
            SettingUtil.getInstance().setWeChatPayResult("01");
            if (result.equals("0")) {
                OrderLogic.passengerStartPay(context, paymentBean, orderBean, payBean);
            }else{
                DialogShowLogic.dimissDialog();
            }
        }
        flag = 0;
    }

	/**
	 * Finishes this screen when the cancelled order id passed to onCancel equals this order's id;
	 * null and other ids are ignored.
	 */
	private OrderLogic.CancelOrderListener cancelOrderListener = new OrderLogic.CancelOrderListener() {
		@Override
		public void onCancel(Object value) {
			if (value != null && (Long)value == orderBean.getOrderId()) {
				finish();
			}
		}
	};
	
	/**
	 * Handles pushes only while the screen is resumed; a push without an orderBean extra is
	 * ignored.
	 */
	private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            OrderBean orderBean1 = (OrderBean)intent.getSerializableExtra("orderBean");
            if (orderBean1 != null) {
                // A push for another order leaves this screen open. Its realIntent is started only
                // when the action is not the picked-up one and ClickPushNotiReceiver reports it as
                // an intent for this app's own activity.
                if (orderBean1.getOrderId() != orderBean.getOrderId()) {
                    if (!action.equals("push.action.picked_up_passenger")) {
                        Intent realIntent = intent.getParcelableExtra("realIntent");
                        if (ClickPushNotiReceiver.isOwnActivityIntent(ReadyPayActivity.this, realIntent)) {
                            startActivity(realIntent);
                        }
                    }
                    return;
                }
                
                // On successful payment, brings the target screen forward as single-top (setFlags
                // replaces any flags the intent carried), notifies payment listeners for the
                // order, then closes.
                if ("push.action.passenger.success.pay.trip".equals(action)) {
                    Intent realIntent = intent.getParcelableExtra("realIntent");
                    realIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(realIntent);
                    PaymentLogic.notifyChange(orderBean.getOrderId());
                    finish();
                } else if ("push.action.driver.input.trip.price".equals(action)) {
                    orderBean = (OrderBean)intent.getSerializableExtra("orderBean");
                    enterPay.setText(""+orderBean.getPrice());
                    enterPay.setFocusable(true);
                } else if ("push.action.order.canceled".equals(action)) {
                    Intent intent2 = new Intent(ReadyPayActivity.this, OrderDetailActivity.class);
                    intent2.putExtra("pageCode", 3);
                    intent2.putExtra("orderBean", orderBean1);
                    startActivity(intent2);
                    
                    OrderLogic.notifyCancelOrderChange(orderBean1.getOrderId());
                    finish();
                } else if ("push.action.driver.has.cash.receipts".equals(action)) {
                    Intent intent2 = new Intent(ReadyPayActivity.this, OrderDetailActivity.class);
                    intent2.putExtra("orderBean", orderBean1);
                    intent2.putExtra("pageCode", 2);
                    startActivity(intent2);
                    
                    PaymentLogic.notifyChange(orderBean1.getOrderId());
                    finish();
                }
            }
		}
	};

    /**
     * Unregisters the receiver registered in onResume, so pushes are handled only while this
     * screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pushReceiver);
    }

    /**
     * Sets context first because initView and the touch handlers use it. With an orderBean extra
     * the views are built at once. Otherwise the order is fetched by the orderId extra (0 when
     * absent) and the views are built in the callback, so enterPay and payByText stay unset until
     * it returns.
     */
    private void getIntentData() {
        context = ReadyPayActivity.this;
        Intent intent = getIntent();
        if(intent != null)
        {
            orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
            isDriver = SettingUtil.getInstance().isDriverUI();
            isPassengerPay =  intent.getBooleanExtra("isPassengerPay", false);
            isClickNoti = intent.getBooleanExtra("isClickNoti", false);
            if(orderBean != null)
            {
                // isCarOrder must be decided before initView, which uses it to lock the amount
                // field and to show the time and distance breakdown.
                if(orderBean.getMessage() != null && orderBean.getMessage().equals("Car driver order ")){
                    isCarOrder = true;
                }
                initView(orderBean);
            }
            else
            {
                long orderId = intent.getLongExtra("orderId", 0);
                OrderLogic.getOrderBeanByOrderId(this, SettingUtil.getInstance().getUserId(), orderId, new OrderBeanListener() {

                    @Override
                    public OrderBean setOrderBean(OrderBean orderBean) {
                        ReadyPayActivity.this.orderBean = orderBean;
                        initView(orderBean);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Hides the keyboard on touch down, and again once a drag exceeds 2dp vertically; for example,
     * a 10px move passes when 2dp is 6px. Returning false leaves the event to the ScrollView so it
     * still scrolls.
     */
    private View.OnTouchListener listTouchListener=new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(context);
                    break;
                case MotionEvent.ACTION_MOVE:
                   float x =  event.getY()-downY;
                    if(Math.abs(x)>Tools.dp2Px(ReadyPayActivity.this,2))
                    Tools.hideKeyBoard(context);
                    break;
                case MotionEvent.ACTION_UP:
                    break;

            }
            return false;
        }
    };

    private ScrollView scrollView;
    private boolean isCarOrder = false;
    /**
     * Binds every view for the given order and wires the clicks. Drivers get the cash button and a
     * submit label, with no payment selector. Passengers get the selector and either a free amount
     * (isPassengerPay) or the order price converted with its currency, with no cash button.
     */
    private void initView(final OrderBean orderBean) {
        TextView currency_text = (TextView) findViewById(R.id.currency_text);
        currency_text.setText(Tools.getShowUnit());
		TextView textView = (TextView) findViewById(com.login.R.id.top_bar_title);
        enterPay = (EditText) findViewById(R.id.enter_pay);
        if (!isCarOrder) {
            enterPay.setFocusable(true);
            enterPay.setFocusableInTouchMode(true);
            enterPay.requestFocus();
        } else {
            enterPay.setFocusable(false);
            enterPay.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        showSelectLayout = findViewById(R.id.pay_select_layout);
        confirmButton = (TextView)findViewById(R.id.comfirm_buttton);
		cancelOrderBtn = (TextView)findViewById(R.id.cancel_order_text);
        cancelOrderBtn.setOnClickListener(this);
        int state = orderBean.getState();
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        payByText = (TextView)findViewById(R.id.pay_by);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // In release builds the confirm button only shows a not-supported toast; otherwise
                // it runs submitClick.
                if(VersionDef.RELEASE_VERSION){
                    Tools.showToast(com.login.R.string.sBuyNotSupport);
                }else{
                    submitClick(orderBean);
                }
            }
        });
        crashBtn = findViewById(R.id.in_cash_btn);
        crashBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                inCashClick(orderBean);
            }
        });
        // Initial label from the payBean loaded in onCreate; initPayment later overwrites it.
        if(payBean == null)
        {
            payByText.setText(context.getText(com.login.R.string.sClickToAddPaymentMethord));
        }
        else
        {
            payByText.setText(getShowString(payBean));
        }

        if(!isDriver) {
            showSelectLayout.setVisibility(View.VISIBLE);
            textView.setText(com.login.R.string.sPayFare);
            if(isPassengerPay){
                enterPay.setFocusable(true);
            }else{
                float price = Tools.getShowPrice(orderBean.getPrice(), orderBean.getCurrency());
                enterPay.setText(""+price);
            }
            showSelectLayout.setOnClickListener(this);
            confirmButton.setText(getText(com.login.R.string.sConfirmPay));
            crashBtn.setVisibility(View.GONE);
        }else{
            crashBtn.setVisibility(View.VISIBLE);
            textView.setText(com.login.R.string.sPay);
            confirmButton.setText(getText(com.login.R.string.sSubmit));
            showSelectLayout.setVisibility(View.GONE);
        }

        // Moves the cursor to the end of any prefilled amount.
        String s = enterPay.getText().toString();
        enterPay.setSelection(s.length());

        scrollView = (ScrollView) findViewById(com.login.R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);

        // The time and distance breakdown is shown only for car orders.
        View distance_view = findViewById(R.id.time_distance_view);
        if(isCarOrder){
            distance_view.setVisibility(View.VISIBLE);
            if(orderBean != null){
                initTimeDistanceView(distance_view);
            }
        }
    }

    /**
     * Splits the order's display price with Tools.operFloat into a distance fee (from the price
     * and 0.75) and a time fee (from the price and the distance fee). It then derives minutes and
     * kilometres from each fee and the current per-minute and per-km prices, and formats them as
     * "N min * unit P/min" and "N km * unit P/km". It reads the orderBean field, not a parameter.
     */
    public void initTimeDistanceView(View distance_view) {
        TextView taxi_time = (TextView) distance_view.findViewById(R.id.taxi_time);
        TextView taxi_distance = (TextView) distance_view.findViewById(R.id.taxi_distance);
        TextView time_price = (TextView) distance_view.findViewById(R.id.time_price);
        TextView distance_price = (TextView) distance_view.findViewById(R.id.distance_price);
        float price = Tools.getShowPrice(orderBean.getPrice(), orderBean.getCurrency());
        float distanceFee = Tools.operFloat(price, 0.75f, 3);
        float timeFee = Tools.operFloat(price, distanceFee, 2);
        time_price.setText(Tools.getShowUnit()+timeFee);
        distance_price.setText(Tools.getShowUnit()+distanceFee);
        float distance = Tools.operFloat(distanceFee, Tools.getCurLanDistancePrice(), 4);
        String time = Tools.operFloat(timeFee, Tools.getCurLanTimePrice(), 4)+" min"+" * "+Tools.getShowUnit()+" "+
                Tools.getCurLanTimePrice()+"/min";
        taxi_time.setText(getResources().getString(com.login.R.string.sTimeFee,time));
        String distanceStr = distance+" km"+" * "+Tools.getShowUnit()+" "+Tools.getCurLanDistancePrice()+"/km";
        taxi_distance.setText(getResources().getString(com.login.R.string.sDistanceFee,distanceStr));
    }
    /**
     * Gives touches outside the scroll view the same keyboard hiding as listTouchListener; it
     * returns false, so the touch is not consumed.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			Tools.hideKeyBoard(context);
			break;
		case MotionEvent.ACTION_MOVE:
		   float x =  event.getY()-downY;
		    if(Math.abs(x)>Tools.dp2Px(ReadyPayActivity.this,2))
		    Tools.hideKeyBoard(context);
			break;
		case MotionEvent.ACTION_UP:
			break;

		}
		return false;
	}
	
	/**
	 * Built by submitClick and reused by the WeChat branch in onResume.
	 */
	private PaymentBean paymentBean;
	
	//driver submits the price, passenger starts the payment
    public void submitClick(OrderBean orderBean) {
        // Every early return closes the processing dialog opened here, except the one taken when a
        // passenger has no order. A driver sends the typed price; a passenger pays through the
        // selected mode.
        DialogShowLogic.showDialog(context, context.getString(com.login.R.string.sProcessing), true);
        float price;
        String contentString = enterPay.getText().toString();
        final String priceStr;
        // Parses the raw text first; text that is not a float, such as "" or "abc", shows the
        // input toast and stops.
        try {
            price = Float.parseFloat(contentString);
        } catch (Exception e) {
            Toast.makeText(context, getText(com.login.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
            DialogShowLogic.dimissDialog();
            return;
        }
        paymentBean = new PaymentBean();
        if(isDriver) {
            // The driver's price must lie in 0.01..1000000 inclusive: 0.005 is rejected and 12.5
            // passes. The payment and the order both get the price and the current currency, with
            // the payment addressed to the order's toUserId, before driverSendPrice.
            if (contentString.equals("") || (price<0.01f || price>1000000f)) {
                Toast.makeText(context, getText(com.login.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                DialogShowLogic.dimissDialog();
                return;
            }
            
            paymentBean.setPrice(price);
            paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
            paymentBean.setOrderId(orderBean.getOrderId());
            paymentBean.setState(Tools.getOrderServerState(60));
            paymentBean.setUserId(orderBean.getToUserId());

			orderBean.setPrice(price);
			orderBean.setCurrency(UnitConvert.getCurrentCurrency());
            OrderLogic.driverSendPrice(this, paymentBean, orderBean);
        }else {
            if (orderBean == null){
                return;
            }else {
                // In the typed-amount path, the typed price becomes both the payment and order
                // price, and the balance is read fresh from storage. A balance mode with less than
                // that price, or no payment mode at all, stops with a toast.
                if(isPassengerPay){
                    priceStr = enterPay.getText().toString().trim();
                    price = Float.parseFloat(priceStr);
                    if (priceStr.equals("") || (price<0.01f || price>1000000f)) {
                        Toast.makeText(context, getText(com.login.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    paymentBean.setPrice(price);
                    paymentBean.setCurrency(UnitConvert.getCurrentCurrency());

                    orderBean.setPrice(price);
                    if(payBean != null && payBean.getStyle() == 1 && (PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId())< price))
                    {
                        Toast.makeText(this, getString(com.login.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    else if (payBean == null)
                    {
                        Toast.makeText(this, getString(com.login.R.string.sClickToAddPaymentMethord), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                }else{
                    // In the fixed-price path, the typed text is still range-checked but the
                    // payment keeps the order's own price; the balance check compares the cached
                    // balance field with the typed value.
                    priceStr = enterPay.getText().toString().trim();
                    price = Float.parseFloat(priceStr);
                    if (priceStr.equals("") || (price<0.01f || price>1000000f)) {
                        Toast.makeText(context, getText(com.login.R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    paymentBean.setPrice(orderBean.getPrice());

                    orderBean.setCurrency(UnitConvert.getCurrentCurrency());
                    orderBean.setPrice(orderBean.getPrice());
                    if(payBean != null && payBean.getStyle()== 1 && balance < price)
                    {
                        Toast.makeText(this, getString(com.login.R.string.sBalanceNotEnough), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    else if (payBean == null)
                    {
                        Toast.makeText(this, getString(com.login.R.string.sClickToAddPaymentMethord), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                }

                // Fields common to both passenger paths; the payer is the order's fromUserId.
                paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
                paymentBean.setOrderId(orderBean.getOrderId());
                paymentBean.setUserId(orderBean.getFromUserId());

                // Styles 3, 4 and 5 show a processing dialog and assemble a TradeOrderBean with
                // one OrderInfoBean holding one ProductPriceBean keyed by the order id; other
                // styles go straight to passengerStartPay.
                if(payBean.getStyle() == 3||payBean.getStyle() == 4||payBean.getStyle() == 5){
                    DialogShowLogic.showDialog(ReadyPayActivity.this, getString(com.login.R.string.sProcessing), false);
                    TradeOrderBean tradeOrderBean=new TradeOrderBean();
                    tradeOrderBean.setPayType(payBean.getStyle());
                    tradeOrderBean.setUserId(SettingUtil.getInstance().getUserId());
                    OrderInfoBean orderInfo=new OrderInfoBean();
                    orderInfo.setCurrency(UnitConvert.getCurrentCurrency());
                    orderInfo.setToUserId(1L);
                    orderInfo.setProductType(101);
                    ProductPriceBean productPrice=new ProductPriceBean(orderBean.getOrderId(),0.01f,1);
                    List<ProductPriceBean> productPriceList=new ArrayList<ProductPriceBean>();
                    productPriceList.add(productPrice);
                    orderInfo.setProductInfor(productPriceList);
                    orderInfo.setReceiptAmount(0.01f);
                    orderInfo.setTotalAmount(0.01f);
                    List<OrderInfoBean> orderInfoBeans=new ArrayList<OrderInfoBean>();
                    orderInfoBeans.add(orderInfo);
                    tradeOrderBean.setOrderInfor(orderInfoBeans);
                } else{
                    OrderLogic.passengerStartPay(this, paymentBean, orderBean, payBean);
                }
            }
        }
    }
    
    /**
     * Driver cash path: uses the stored order price without reading the amount field. It sets the
     * order's local state to 62 and the payment's state to the server form of 62, addresses the
     * payment to the order's toUserId, then calls payByCrash.
     */
    public void inCashClick(OrderBean orderBean){
        float price = orderBean.getPrice();
        PaymentBean paymentBean = new PaymentBean();

        paymentBean.setPrice(price);
        paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
        paymentBean.setOrderId(orderBean.getOrderId());
        paymentBean.setState(Tools.getOrderServerState(62));
        paymentBean.setUserId(orderBean.getToUserId());
        orderBean.setState(62);
        OrderLogic.payByCrash(this, paymentBean, orderBean);
    }
    

	/**
	 * Back finishes the screen. The payment row opens PaymentModeSelectActivity with request code
	 * 200, passing the current payBean, always showing balance, and marking balance unselectable
	 * when it is zero. The cancel text opens CancelOrderActivity for this order.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if(id == R.id.pay_select_layout){
            Intent jumpintent = new Intent();
            if (balance == 0) {
                jumpintent.putExtra("isBalanceClickabel", false);
            }else{
                jumpintent.putExtra("isBalanceClickabel", true);
            }
            jumpintent.putExtra("isShowBalance", true);
            jumpintent.setClass(ReadyPayActivity.this, PaymentModeSelectActivity.class);
            jumpintent.putExtra("data",payBean);
            startActivityForResult(jumpintent, 200);
        } else if(id == R.id.cancel_order_text){
            //Cancel Order
            Intent jumpintent = new Intent();
            jumpintent.setClass(ReadyPayActivity.this, CancelOrderActivity.class);
            jumpintent.putExtra("orderBean", orderBean);
            int state = orderBean.getState();
            startActivityForResult(jumpintent, REQUEST_CODE_PASSENGER_CANCEL_ORDER);
        }
	}

	/**
	 * Request 200 with result 300 and a non-null payment extra replaces payBean and its label; a
	 * null payment leaves the label unchanged. From the cancel screen, result 501 or 601 closes
	 * this screen, and other results keep it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		  case 200:
		      if(resultCode == 300 && data != null)
	          {
	              payBean = (DefaultPaymentModeBean)data.getSerializableExtra("payment");	    	     
	              if(payBean == null)
	              {
	            	  return;
	              }
	              payByText.setText(getShowString(payBean)); 
	          }
		      break;
	        case REQUEST_CODE_PASSENGER_CANCEL_ORDER :
	            if (resultCode == 501) {
	                finish();
	            }else if (resultCode == 601) {
	                finish();
	            }
	            break;
		  default:
                  break;
		}
	}
	
	/**
	 * Style 1 shows the balance read fresh from storage, and styles 3 and 4 show only the style
	 * name. Every other style appends the getNumberDisplay text after three spaces.
	 */
	public String getShowString( DefaultPaymentModeBean payment)
	{
	    String paymentStr = "";
		if (payment.getStyle() == 1)
		{
			paymentStr = getResources().getString(com.login.R.string.sBalance) + "   " + PaymentOperDb.getInstance().getBalance(SettingUtil.getInstance().getUserId());
		}
		else if(payment.getStyle() == 3||payment.getStyle()==4){
			paymentStr = getString(payment.getStyleString());
		}
		else
		{
			paymentStr = getString(payment.getStyleString()) + "   " + payment.getNumberDisplay();
		}
		return paymentStr;
	}

    /**
     * Removes the listener added in onCreate so the destroyed activity is no longer called back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
    }

    /**
     * onResume checks the WeChat result only when this is 1, and resets it to 0 on every resume.
     */
    private int flag = 0;
}

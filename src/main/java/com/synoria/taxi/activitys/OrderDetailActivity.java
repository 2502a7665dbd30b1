/*
 * Shows one taxi order after its trip, in one of four layouts chosen by the page code in the
 * launch intent: evaluation, cancellation, awaiting payment, or finished trip. The order arrives
 * as a serialized extra or, failing that, is fetched by id. The matching init method then binds
 * addresses, fare, status, and the driver or passenger panel according to the stored driver-UI
 * setting. Counterpart details arrive through asynchronous UserLogic callbacks that write into
 * view fields captured beforehand. While resumed, a broadcast receiver updates the open page on
 * payment or cancellation pushes for the same order and relaunches pushes about other orders.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.receivers.ClickPushNotiReceiver;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.bean.EvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.taxi.logic.PaymentLogic;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.login.R;

import java.math.BigDecimal;

/**
 * Acts as its own click and rating listener, so onClick dispatches by view id across every layout
 * this screen can show.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener {

    /**
     * Optional fare breakdown from the launch intent; when null, initTimeDistanceView derives the
     * split from the order price instead.
     */
    private PaymentBean mPaymentBean;
    private TextView startPos;
    private TextView endPos;
    private TextView dirverName;
    private CircleImageView userPhoto;
    private TextView userScore;
    private TextView trades;
    private RatingBar ratingBar;
    private TextView showPayInfo;
    private TextView showOrderMoney;
    private int orderState;
    private EditText textEdit;
    private RatingBar selectRatingBar;
    private View searchBtn;
    /**
     * Gates the time and distance fee panel; getIntentData assigns it before any layout is built,
     * and each init method shows the panel only when it is true.
     */
    boolean isCar = false;

    private boolean isClickNoti;
    private View startEndView;
    /**
     * Selects the layout in showView; -1 when the extra is missing.
     */
    private int pageCode;
    private TextView complain;
    private TextView title;
    private View passengerCancelOrderView;
    /**
     * Created anew on each resume and released in onPause, so each registration is paired with one
     * unregistration.
     */
    private PushReceiver pushReceiver;
    private View showOrderMsgView;
    private View telView;
    private View msgView;
    private ImageView passengerGender;
    private TextView passengerName;
    /**
     * Order copy from the latest matching payment push, read afterwards by changeTextFinished.
     */
    private OrderBean receiveBean;
    private OrderBean mOrderBean;
    /**
     * Last value taken from the rating bar by onRatingChanged; truncated to int when the comment
     * is submitted.
     */
    private float rating;
    private View timeDistanceView;
    private boolean isDriver;
    Context context;
    /**
     * Y position of the last touch-down on the scroll view, used to measure drag distance.
     */
    private float downY;
    /**
     * Set from the "cash" extra; the payment page shows a zero amount unless a later step
     * overwrites it.
     */
    private boolean isCash;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        context =this;
        // No layout is set here; getIntentData picks it through showView, possibly only after an
        // asynchronous fetch returns.
        getIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means push updates reach this screen only
        // while it is in the foreground.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("push.action.passenger.success.pay.trip");
        filter.addAction("push.action.order.canceled");
        registerReceiver(pushReceiver,filter);
    }

    /**
     * Handles the two actions registered in onResume. Pushes without an order extra are ignored,
     * and all pushes are ignored until mOrderBean is known, which can lag behind onCreate when the
     * order is fetched by id.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            OrderBean orderBean = (OrderBean) data.getSerializableExtra("orderBean");
            if (orderBean!=null){
                if (mOrderBean==null){
                    return;
                }
                // A push for a different order is relaunched from its wrapped intent, but only
                // when isOwnActivityIntent accepts it; this page itself is left unchanged.
                if (orderBean.getOrderId()!=mOrderBean.getOrderId()){
                    Intent realIntent = data.getParcelableExtra("realIntent");
                    if (ClickPushNotiReceiver.isOwnActivityIntent(OrderDetailActivity.this, realIntent)){
                        context.startActivity(realIntent);
                    }
                }else {
                    if (action.equals("push.action.passenger.success.pay.trip")){
                        // The payment change is announced through PaymentLogic before this page
                        // updates its own views.
                        PaymentLogic.notifyChange(mOrderBean.getOrderId());
                        receiveBean = (OrderBean) data.getSerializableExtra("orderBean");
                        // Only states 62 and 71 switch the page to the paid text. Even then,
                        // changeTextFinished does nothing unless a page with a payment info view
                        // (code 4 or 5) is showing.
                        if (receiveBean !=null&&(receiveBean.getState()==62||receiveBean.getState()==71)){
                            changeTextFinished();
                        }
                    }else if (action.equals("push.action.order.canceled")){
                        OrderLogic.notifyCancelOrderChange(mOrderBean.getOrderId());
                        // The title is looked up again in whatever layout is current, since a
                        // cancellation can arrive on any page.
                        title = (TextView) findViewById(R.id.top_bar_title);
                        title.setText(getText(R.string.sCanceled));
                        // These two views are only found by initDriverPayView, so on other pages
                        // they are null and these checks skip them.
                        if (passengerCancelOrderView!=null){
                            passengerCancelOrderView.setVisibility(View.VISIBLE);
                        }
                        if (showOrderMsgView!=null){
                            showOrderMsgView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads the launch extras and builds the page. The role comes from the stored driver-UI
     * setting, not from the intent. With an order extra the page is built at once; otherwise an
     * orderId extra triggers a fetch, and with neither no layout is set.
     */
    private void getIntentData() {
        Intent data = this.getIntent();
        isCash = data.getBooleanExtra("cash",false);
        isDriver = SettingUtil.getInstance().isDriverUI();
        mOrderBean = (OrderBean) data.getSerializableExtra("orderBean");
        mPaymentBean = (PaymentBean) data.getSerializableExtra("paymentBean");
        pageCode = data.getIntExtra("pageCode",-1);
        if (mOrderBean!=null&&mOrderBean.getMessage()!=null){
            if (mOrderBean.getMessage().startsWith("Car driver order ")){
                isCar = true;
            }
        }
        isCar =false;
        if (mOrderBean!=null){
            // showView runs first so that the info panels looked up next exist in the layout it
            // has just set.
            showView(pageCode,mOrderBean);
            if (isDriver){
                showPassengerInfo(mOrderBean);
            }else {
                showDriverInfo(mOrderBean);
            }
        }else {
            long orderid = data.getLongExtra("orderId",-1);
            if (orderid!=-1){
                // On this path only the page itself is built; the counterpart panel is filled only
                // where the chosen init method calls for it.
                OrderLogic.getOrderBeanByOrderId(this, SettingUtil.getInstance().getUserId(), orderid, new OrderBeanListener() {
                    @Override
                    public OrderBean setOrderBean(OrderBean orderBean) {
                        // The fetched order is stored before showView because
                        // initTimeDistanceView's fallback and the click handlers read this field
                        // rather than the argument.
                        mOrderBean = orderBean;
                        showView(pageCode,orderBean);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Maps page codes to layouts: 2 evaluation, 3 cancellation, 4 payment status and 5 finished
     * trip, with 4 and 5 sharing one layout. Any other code matches no case and leaves the content
     * view unset.
     */
    public void showView(int type,OrderBean orderBean){
        switch (type){
            case 2:
                setContentView(com.synoria.worldlist.R.layout.activity_taxi_evaluate);
                initEvaPage(orderBean);
                break;
            case 3:
                setContentView(com.synoria.worldlist.R.layout.order_canceled_layout);
                initCancelOrderPage(orderBean);
                break;
            case 4:
                setContentView(com.synoria.worldlist.R.layout.activity_driver_check_order_layout);
                initDriverPayView(orderBean);
                break;
            case 5:
                setContentView(com.synoria.worldlist.R.layout.activity_driver_check_order_layout);
                initOrderFinished(orderBean);
                break;
        }
    }



    /**
     * Builds the finished-trip page: the full order price with its unit, the completed status, the
     * addresses, and the role-specific panel and title.
     */
    private void initOrderFinished(OrderBean orderBean) {
        title = (TextView) findViewById(R.id.top_bar_title);
        startPos=(TextView)findViewById(com.synoria.worldlist.R.id.depatture_adress_tv);
        endPos=(TextView)findViewById(com.synoria.worldlist.R.id.destination_adress_tv);
        showPayInfo = (TextView) findViewById(com.synoria.worldlist.R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(com.synoria.worldlist.R.id.show_order_money);
        if (mPaymentBean!=null){
            String showOrderPrice = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(),orderBean.getCurrency(),true,true);
            showOrderMoney.setText(showOrderPrice);
        }else {
            String showOrderPrice = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(),orderBean.getCurrency(),true,true);
            showOrderMoney.setText(showOrderPrice);
        }
        showPayInfo.setText(getText(R.string.sCompleted));
        // Complaint clicks go through onClick, which passes mOrderBean rather than this argument.
        findViewById(com.synoria.worldlist.R.id.complain).setOnClickListener(this);
        if (isDriver){
            title.setText(getText(R.string.sTripEnd));
            showPassengerInfo(orderBean);
        }else {
            title.setText(getText(R.string.sTripDetail));
            showDriverInfo(orderBean);
        }
        endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
        startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));

        timeDistanceView = findViewById(com.synoria.worldlist.R.id.time_distance_view);
        // The fee panel is filled even while hidden, so it is ready whenever isCar makes it
        // visible.
        initTimeDistanceView(timeDistanceView);
        if (isCar){
            timeDistanceView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the soft keyboard when the user touches or drags the scroll view. A drag counts only
     * after moving more than 2 dp from the touch-down point; for example, if 2 dp converts to 3
     * px, a move from y=100 to y=104 hides the keyboard while a move to y=102 does not. Returning
     * false leaves the event to the scroll view, so scrolling still works.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_DOWN:

                    downY = event.getY();
                    Tools.hideKeyBoard(context);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float currentY = event.getY();
                    final float minDistance = Tools.dp2Px(OrderDetailActivity.this, 2);
                    if (Math.abs(currentY - downY) > minDistance) {
                        Tools.hideKeyBoard(context);
                    }
                    break;
            }

            return false;
        }
    };

    /**
     * Builds the evaluation page. State 62 shows an editable rating that defaults to five stars,
     * together with the fare; state 71 shows the stored evaluation read-only. Other states get
     * only the shared address and fee setup.
     */
    private void initEvaPage(OrderBean orderBean) {

        title = (TextView) findViewById(R.id.top_bar_title);
        findViewById(com.synoria.worldlist.R.id.complain).setOnClickListener(this);

        selectRatingBar = (RatingBar)findViewById(com.synoria.worldlist.R.id.select_rating_bar);
        // Whole-star steps keep the int cast in onClick lossless, and onRatingChanged keeps the
        // value from resting at zero.
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        // The listener is attached before setRating(5) below, so the default rating already
        // reaches the rating field if the user submits without touching the stars.
        selectRatingBar.setOnRatingBarChangeListener(this);

        final int orderFinishedState = orderBean.getState();
        searchBtn = findViewById(com.synoria.worldlist.R.id.search_btn);
        textEdit = (EditText) findViewById(com.synoria.worldlist.R.id.text_edit);
        showOrderMoney = (TextView) findViewById(com.synoria.worldlist.R.id.show_order_money);
        View complainView = (TextView) findViewById(com.synoria.worldlist.R.id.complain);
        View evaContainer = findViewById(com.synoria.worldlist.R.id.eva_text_container);
        TextView showEvaView = (TextView) findViewById(com.synoria.worldlist.R.id.show_eva);

        if (orderFinishedState == 62) {
            //Display the score interface.
            title.setText(getText(R.string.sAssessDriver));
            selectRatingBar.setRating(5);
            String priceStr = Tools.getDisplayPrice(orderBean.getPrice());

            String unitSign = UnitConvert.getPriceUnit(orderBean.getCurrency());
            String showOrderPrice = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(),orderBean.getCurrency(),true,true);
            showOrderMoney.setText(showOrderPrice);
        } else if (orderFinishedState == 71) {
            // A finished evaluation is read-only: the input container and submit button are
            // hidden, the text view shows the comment, and the bar becomes an indicator.
            showEvaView.setVisibility(View.VISIBLE);
            evaContainer.setVisibility(View.GONE);
            title.setText(getText(R.string.sCheckEvaluation));
            searchBtn.setVisibility(View.GONE);
            textEdit.setHint("");
            selectRatingBar.setIsIndicator(true);
            String showOrderPrice = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(),orderBean.getCurrency(),true,true);
            showOrderMoney.setText(showOrderPrice);

            EvaBean evaBean = TaxiOperDb.getInstance().getOrderEvaByOrderId(orderBean.getOrderId());
            // The role-specific title set here replaces the check-evaluation title set just above.
            if (isDriver){
                title.setText(getText(R.string.sTripEnd));
                showPassengerInfo(orderBean);
            }else {
                title.setText(getText(R.string.sTripDetail));
                showDriverInfo(orderBean);
            }
            // The local database copy is used when present; otherwise OrderLogic.getOrderComment
            // is given the views to fill once the comment has been fetched.
            if (evaBean == null){
                OrderLogic.getOrderComment(this, orderBean,showEvaView,selectRatingBar);
            }else {
                showEvaView.setText("");
                showEvaView.setText(evaBean.getContent());
                selectRatingBar.setRating(evaBean.getGrade());
            }
        }

        // The submit and complain handlers are attached in both states, though the submit button
        // is hidden for state 71.
        findViewById(com.synoria.worldlist.R.id.search_btn).setOnClickListener(this);
        complainView.setOnClickListener(this);
        startPos = (TextView) findViewById(com.synoria.worldlist.R.id.depatture_adress_tv);
        endPos = (TextView) findViewById(com.synoria.worldlist.R.id.destination_adress_tv);
        endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
        startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
        startEndView = findViewById(com.synoria.worldlist.R.id.start_end_layout);
        startEndView.setVisibility(View.VISIBLE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Scrolling or tapping the page dismisses the keyboard opened for the comment box.
        scrollView.setOnTouchListener(listTouchListener);

        timeDistanceView = findViewById(com.synoria.worldlist.R.id.time_distance_view);
        initTimeDistanceView(timeDistanceView);
        if (isCar){
            timeDistanceView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the payment-status page. The title is written up to three times and the last write
     * wins: the role title replaces wait-for-pay, and state 60 sets wait-for-pay again.
     */
    private void initDriverPayView(final OrderBean orderBean) {
        title = (TextView) findViewById(R.id.top_bar_title);
        title.setText(getText(R.string.sWaitForPay));
        View complainView = findViewById(com.synoria.worldlist.R.id.complain);
        complainView.setOnClickListener(this);
        startPos = (TextView) findViewById(com.synoria.worldlist.R.id.depatture_adress_tv);
        endPos = (TextView) findViewById(com.synoria.worldlist.R.id.destination_adress_tv);
        showPayInfo = (TextView) findViewById(com.synoria.worldlist.R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(com.synoria.worldlist.R.id.show_order_money);
        endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
        startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));

        timeDistanceView = findViewById(com.synoria.worldlist.R.id.time_distance_view);
        initTimeDistanceView(timeDistanceView);
        if (isCar){
            timeDistanceView.setVisibility(View.VISIBLE);
        }
        if (isDriver){
            showPassengerInfo(orderBean);
            title.setText(getText(R.string.sTripEnd));
        }else {
            showDriverInfo(mOrderBean);
            title.setText(getText(R.string.sTripDetail));
        }
        // For a cash order the amount starts at zero with the unit. In state 60 the order price
        // written below replaces it, while in states 62 and 71 the zero stays.
        if (isCash){
            showOrderMoney.setText("0.0"+Tools.getShowUnit());
        }
        final int orderFinishedState = orderBean.getState();
        switch (orderFinishedState) {
            case 60:
                title.setText(getText(R.string.sWaitForPay));
                showPayInfo.setText(getText(R.string.sWaitForPay));
                if (mPaymentBean!=null){
                    String showOrderPrice = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(),orderBean.getCurrency(),true,true);
                    showOrderMoney.setText(showOrderPrice);
                }else {
                    String showOrderPrice = UnitConvert.getShowPriceWithUnit(orderBean.getPrice(),orderBean.getCurrency(),true,true);
                    showOrderMoney.setText(showOrderPrice);
                }
                break;
            case 62:
            case 71:
                showPayInfo.setText(getText(R.string.sCompleted));
                break;
            // Any state other than 60, 62 and 71 gets a fixed English waiting message.
            default:
                showPayInfo.setText("Waitting for the payment");
                break;
        }
        // These views are kept in fields so that a cancellation push can switch this page to its
        // cancelled view.
        passengerCancelOrderView = findViewById(com.synoria.worldlist.R.id.cancel_order_layout);
        showOrderMsgView = findViewById(com.synoria.worldlist.R.id.show_order_message_view);
    }

    /**
     * Fills the time and distance fee panel. With a payment breakdown, it shows the driven minutes
     * and distance against the current per-minute and per-km prices, plus both fee amounts in the
     * payment currency. Without one, it derives everything from the order price, so mOrderBean
     * must already be set.
     */
    public void initTimeDistanceView(View timeDistanceView){
        TextView timeFeeTv;
        TextView distanceFeeTv;
        TextView timePriceTv;
        TextView distancePriceTv;
        float timeFee ;
        float distanceFee;
                timeFeeTv = (TextView) timeDistanceView.findViewById(com.synoria.worldlist.R.id.taxi_time);
                distanceFeeTv = (TextView) timeDistanceView.findViewById(com.synoria.worldlist.R.id.taxi_distance);
                timePriceTv = (TextView) timeDistanceView.findViewById(com.synoria.worldlist.R.id.time_price);
                distancePriceTv = (TextView) timeDistanceView.findViewById(com.synoria.worldlist.R.id.distance_price);
        if (mPaymentBean!=null){
            String timeStr = Tools.getMinute(mPaymentBean.getDriverTime())+"min"+" * "+ Tools.getShowUnit()+" "+Tools.getCurLanTimePrice()+"/min";
            timeFeeTv.setText(getResources().getString(R.string.sTimeFee,timeStr));

            // Distance is cast to int before ChangeUnit formats it, dropping any fraction.
            String disStr =UnitConvert.ChangeUnit((int)mPaymentBean.getDriverDistance())+" * "+ Tools.getShowUnit()+" "+ Tools.getCurLanDistancePrice()+"/km";
            distanceFeeTv.setText(getResources().getString(R.string.sDistanceFee,disStr));


            String timeFeeshow= UnitConvert.getShowPriceWithUnit(mPaymentBean.getTimePrice(),mPaymentBean.getCurrency(),true,true);
            timePriceTv.setText(timeFeeshow);
            String disFeeshow= UnitConvert.getShowPriceWithUnit(mPaymentBean.getDistancePrice(),mPaymentBean.getCurrency(),true,true);
            distancePriceTv.setText(disFeeshow);
        }else {
            // The distance fee comes from the display price and 0.75 through operFloat mode 3. The
            // time fee comes from the display price and that distance fee through mode 2, so both
            // parts stay tied to the single order total.
            float displayPrice = Tools.getShowPrice(mOrderBean.getPrice(),mOrderBean.getCurrency());
            distanceFee = Tools.operFloat(displayPrice,0.75f, 3);
            timeFee = Tools.operFloat(displayPrice,distanceFee,2);

            timePriceTv.setText(Tools.getShowUnit()+timeFee);
            distancePriceTv.setText(Tools.getShowUnit()+ distanceFee);

            // The quantities shown are worked back from each fee and its current unit price
            // through operFloat mode 4, not taken from a measured trip.
            float parseDiFeeDIs = Tools.operFloat(distanceFee, Tools. getCurLanDistancePrice(),4);
            float parseTIFeeTime= Tools.operFloat(timeFee, Tools.getCurLanTimePrice(),4);

            String finalMin = parseTIFeeTime+" min"+" * "+ Tools.getShowUnit()+" "+Tools.getCurLanTimePrice()+"/min";
            String finalKM = parseDiFeeDIs+" km"+" * "+ Tools.getShowUnit()+" "+ Tools.getCurLanDistancePrice()+"/km";

            timeFeeTv.setText(getResources().getString(R.string.sTimeFee,finalMin));

            distanceFeeTv.setText(getResources().getString(R.string.sDistanceFee,finalKM));
        }
    }

    /**
     * Assigned in showDriverInfo and read by its asynchronous callback.
     */
    private TextView liscenseNo;

    /**
     * Shows the driver panel in place of the passenger panel. When the order's toUserId is 0, the
     * panel is hidden and nothing is fetched. Otherwise, tapping the panel opens the driver's
     * evaluation list, and getDriverInfo fills name, score, trade count, plate, stars, avatar and
     * contact actions once the data arrives.
     */
    public void showDriverInfo(final OrderBean orderBean){

        View driverInfoLayout = findViewById(com.synoria.worldlist.R.id.driver_info_layout);
        View passengerInfoLayout =findViewById(com.synoria.worldlist.R.id.passenger_info_layout);
        passengerInfoLayout.setVisibility(View.GONE);
        driverInfoLayout.setVisibility(View.VISIBLE);

        dirverName = (TextView) findViewById(com.synoria.worldlist.R.id.name_tv);
        userScore = (TextView) findViewById(com.synoria.worldlist.R.id.score_tv);
        liscenseNo = (TextView) findViewById(com.synoria.worldlist.R.id.license_plate_tv);
        trades = (TextView) findViewById(com.synoria.worldlist.R.id.carry_passenger_count_tv);
        ratingBar = (RatingBar)findViewById(com.synoria.worldlist.R.id.show_star);
        userPhoto = (CircleImageView) findViewById(com.synoria.worldlist.R.id.user_photo);
        telView = findViewById(com.synoria.worldlist.R.id.rl_call);
        msgView = findViewById(com.synoria.worldlist.R.id.rl_send_msg);

        ratingBar.setMax(5);
        ratingBar.setStepSize((float) 0.1);

        if (orderBean.getToUserId()==0L){
            driverInfoLayout.setVisibility(View.GONE);
        }else {
            driverInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent evaActIntent = new Intent(OrderDetailActivity.this, DriverEvaListActivity.class);
                    evaActIntent.putExtra("orderBean",orderBean);
                    startActivity(evaActIntent);
                }
            });
            // Views are looked up before this call so the callback writes into fields bound to the
            // current layout; a null result leaves the panel with its layout defaults.
            UserLogic.getDriverInfo(orderBean.getFromUserId(), orderBean.getToUserId(), new UserInfoListener() {
                @Override
                public void getUserInfo(Object object) {
                    final UserInfoBean driverInfoBean = (UserInfoBean) object;
                    if (driverInfoBean!=null){

                        String nickName = driverInfoBean.getNickName();
                        dirverName.setText(nickName);

                        // The score text is rounded half-up to one decimal, so a rank of 4.46
                        // shows as 4.5.
                        BigDecimal bigDecimal = new BigDecimal(driverInfoBean.getRank());
                        Float score = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        userScore.setText(score + "");
                        ratingBar.setRating(score);

                        int countCarry = driverInfoBean.getTrades();
                        // Counts above one use the plural string; 0 and 1 both use the singular.
                        trades.setText(countCarry>1? Tools.formateString(R.string.sTrades, countCarry):Tools.formateString(R.string.sTrade, countCarry));


                        String driverLiscenseNo = driverInfoBean.getPlateNum();
                        liscenseNo.setText(driverLiscenseNo);

                        // The stars are then set again from the unrounded rank, so they can differ
                        // slightly from the score text.
                        ratingBar.setRating(driverInfoBean.getRank());
                        ratingBar.setStepSize((float) 0.1);
                        ratingBar.setIsIndicator(true);

                        String userImageUrl = driverInfoBean.getImage();
                        // The avatar download is skipped when there is no image URL, leaving the
                        // layout's default image.
                        if (userImageUrl!=null)
                            UserLogic.downloadAvatar(context, userImageUrl,driverInfoBean,userPhoto);

                        // Call and SMS actions are attached only after the info arrives and use
                        // the number with its country code.
                        telView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtils.callPhoneNumber(context,driverInfoBean.getMobileWithCountryCode());
                            }
                        });

                        msgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtils.sendSMS(context,driverInfoBean.getMobileWithCountryCode());
                            }
                        });

                    }

                }
            });
        }

    }

    /**
     * Shows the passenger panel in place of the driver panel and fills it from getPassengerInfo,
     * which takes the order's user ids in the reverse order of the driver lookup. The photo and
     * contact fields are rebound to this panel's own views.
     */
    public void showPassengerInfo(OrderBean orderBean){
        View driverInfoLayout = findViewById(com.synoria.worldlist.R.id.driver_info_layout);
        View passengerInfoLayout =findViewById(com.synoria.worldlist.R.id.passenger_info_layout);

        userPhoto = (CircleImageView) findViewById(com.synoria.worldlist.R.id.passenger_photo);
        telView = findViewById(com.synoria.worldlist.R.id.call_img);
        msgView = findViewById(com.synoria.worldlist.R.id.send_msg_img);
        passengerInfoLayout.setVisibility(View.VISIBLE);
        driverInfoLayout.setVisibility(View.GONE);
        passengerGender = (ImageView) findViewById(com.synoria.worldlist.R.id.passenger_gender_img);
        passengerName = (TextView) findViewById(com.synoria.worldlist.R.id.passenger_name);

        UserLogic.getPassengerInfo(this, orderBean.getToUserId(), orderBean.getFromUserId(), new UserInfoListener() {
            @Override
            public void getUserInfo(Object object) {
                final UserInfoBean driverInfoBean = (UserInfoBean) object;
                if (driverInfoBean!=null){

                    String phoneUrl = driverInfoBean.getImage();
                    // The avatar is downloaded only when a remote URL exists and no local image
                    // path is set.
                    if (phoneUrl!=null&& TextUtils.isEmpty(driverInfoBean.getNativeImageUrl())){
                        UserLogic.downloadAvatar(context,phoneUrl, driverInfoBean, userPhoto);
                    }

                    String nickName = driverInfoBean.getNickName();
                    passengerName.setText(nickName);

                    int gender = driverInfoBean.getGender();
                    // Gender 1 and 2 pick the male and female icons; any other value keeps the
                    // layout's image.
                    if (gender==1){
                        passengerGender.setImageResource(R.drawable.icon_male);
                    }else if (gender==2){
                        passengerGender.setImageResource(R.drawable.icon_female);
                    }
                    telView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhoneUtils.callPhoneNumber(context,driverInfoBean.getMobileWithCountryCode());
                        }
                    });
                    msgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhoneUtils.sendSMS(context,driverInfoBean.getMobileWithCountryCode());
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the cancellation page. State 100 uses the passenger-cancelled string, 110 the
     * driver-cancelled string, and any other state keeps the layout text. The info panels on this
     * page are filled only by getIntentData's follow-up call.
     */
    private void initCancelOrderPage(final OrderBean orderBean) {
        title = (TextView) findViewById(R.id.top_bar_title);
        title.setText(getText(R.string.sCanceled));

        View complainView = findViewById(com.synoria.worldlist.R.id.complain);
        complainView.setOnClickListener(this);

        TextView cancelText = (TextView) findViewById(R.id.cancel_text);

        final int orderState = orderBean.getState();
        if (orderState ==100){
            cancelText.setText(context.getText(R.string.sCanceledByPassenger));
        }else if (orderState ==110){
            cancelText.setText(context.getText(R.string.sCanceledByDriver));
        }
        startPos = (TextView) findViewById(com.synoria.worldlist.R.id.depatture_adress_tv);
        endPos = (TextView) findViewById(com.synoria.worldlist.R.id.destination_adress_tv);
        endPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
        startPos.setText(CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));

        View driverInfoLayout = findViewById(com.synoria.worldlist.R.id.driver_info_layout);
        View passengerInfoLayout =findViewById(com.synoria.worldlist.R.id.passenger_info_layout);
        // The driver panel opens the evaluation list even on a cancelled order.
        driverInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent evaActIntent = new Intent(OrderDetailActivity.this, DriverEvaListActivity.class);
                evaActIntent.putExtra("orderBean",orderBean);
                startActivity(evaActIntent);
            }
        });
        // A passenger cancellation with toUserId 0 hides both panels and the complain link.
        if (orderState ==100&& orderBean.getToUserId()==0){
            passengerInfoLayout.setVisibility(View.GONE);
            driverInfoLayout.setVisibility(View.GONE);
            complainView.setVisibility(View.GONE);
        }
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(listTouchListener);
    }

    /**
     * Dispatches by view id across all pages. Back finishes the screen. Submit sends the trimmed
     * comment with the rating truncated to int. Complain opens CancelOrderActivity with the order
     * and the isCom flag.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        Intent intent = new Intent();
        if (viewId == R.id.btnBack) {
            this.finish();
        } else if (viewId == com.synoria.worldlist.R.id.search_btn) {

            // The submit button is wired only in initEvaPage, which also sets textEdit, so the
            // field is bound whenever this branch runs.
            String commentStr = textEdit.getText().toString().trim();

            // The rating sent is the value onRatingChanged last stored; for example, 4.0 stars is
            // sent as 4.
            OrderLogic.addOrderComment(this, mOrderBean, (int) rating, commentStr);

        } else if (viewId == com.synoria.worldlist.R.id.rl_send_msg||viewId == com.synoria.worldlist.R.id.rl_call) {
            // Call and message clicks are handled by their own listeners
        }else if (viewId == com.synoria.worldlist.R.id.complain){
            intent.putExtra("orderBean", mOrderBean);
            intent.putExtra("isCom", true);
            intent.setClass(this, CancelOrderActivity.class);
            startActivity(intent);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume; the field holds the instance from the
        // latest resume.
        unregisterReceiver(pushReceiver);
    }

    /**
     * Switches a payment-status page to the paid text, the trip-end title and the amount from
     * receiveBean. It acts only when showPayInfo exists, meaning page 4 or 5 was built, and relies
     * on the push handler having set receiveBean first.
     */
    public void changeTextFinished(){
        if (showPayInfo!=null){
            showPayInfo.setText(getText(R.string.sSuccessPayment));
            title = (TextView) findViewById(R.id.top_bar_title);
            title.setText(getText(R.string.sTripEnd));
            String price = Tools.getDisplayPrice(receiveBean.getPrice());
            // The amount comes from receiveBean, the pushed order, not from mOrderBean, with the
            // unit appended after the number.
            showOrderMoney.setText(Tools.getShowPrice(receiveBean.getPrice(),receiveBean.getCurrency())+Tools.getShowUnit());
        }
    }

    /**
     * Stores the bar's current value. A zero rating is pushed back up to one star, which fires
     * this listener again and stores 1, so the field holds 1 rather than 0 afterwards.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = ratingBar.getRating();
        if (this.rating ==0){
            selectRatingBar.setRating(1f);
        }
    }
}

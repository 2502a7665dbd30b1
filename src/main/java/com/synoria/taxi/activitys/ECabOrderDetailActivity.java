/*
 * Shows the details of one taxi order passed in through the Intent, and lets the user submit,
 * cancel or rate it. onCreate finds the title and scroll view, then reads the order and switches
 * on its state string. Each state shows a different set of layout sections, such as addresses,
 * driver info, fare, the rating bar or the comment box. The shared fields hold the views that
 * onClick and onRatingChanged use later. onClick either sends a new ride and opens the ride
 * screen, or posts a rating and comment and closes.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.ECabUtils;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the driver panel, its call and SMS rows and the search button,
 * and as the rating listener for the bar used to grade a finished ride.
 */
public class ECabOrderDetailActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private static final String TAG = "ECabOrderDetailActivity";
    private TextView title;
    private Context mContext;
    private View orderCountView;
    private View ratingView;
    private View evaView;
    private TextView startPos;
    private TextView endPos;
    private View startEndLayout;
    private View cancelView;
    private EditText textEdit;//userEvaluate
    private View driverInfoView;
    private View searchBtn;
    private TextView carBrand;
    private TextView carColor;
    private TextView driverNameTv;
    private TextView driverScoreTv;
    private TextView driverLicensePlateTv;
    private TextView driverCarryPassCountTv;
    // 滑动时隐藏软键盘
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch starting a drag hides the keyboard at once, and a drag that moves more than
            // 2 dp away from the start point hides it again.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    Tools.hideKeyBoard(mContext);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float offset = Math.abs(moveY - downY);
                    // The 2 dp threshold is converted to pixels, so the same finger distance
                    // applies on any screen density.
                    if (offset > Tools.dp2Px(ECabOrderDetailActivity.this, 2)) {
                        Tools.hideKeyBoard(mContext);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls as
            // normal.
            return false;
        }
    };
    /**
     * Y position of the last ACTION_DOWN, used by the touch listener to measure how far a drag has
     * moved.
     */
    private float downY;
    private RatingBar selectRatingBar;//select_rating_bar 评价时打发的分数
    private RatingBar driverStarRatingBar;//show_star 司机的评价星划
    private TextView showOrderMoney;
    private TextView showPayInfo;
    /**
     * The grade sent with a comment. It starts at 5, so a comment sent without touching the bar
     * carries grade 5.
     */
    private float rating = 5;
    private TextView complainText;

    /**
     * The order read from the Intent extra "eCabOrderBean". onClick reads it, updates it after a
     * submit, and passes it on to the next screens.
     */
    private ECabOrderBean eCabOrderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initView and getIntentData, since both use it for strings,
        // keyboard hiding and starting activities.
        mContext = this;
        Log.d(TAG, "onCreate: debug");
        setContentView(R.layout.activity_ecab_order_detail);
        initView();
        // Must follow initView, because each state branch writes to the title view that initView
        // looks up.
        getIntentData();
    }

    public void initView() {
        title = (TextView) findViewById(com.login.R.id.top_bar_title);
        ScrollView scrollView = (ScrollView) findViewById(com.login.R.id.scrollView);
        // The keyboard-hiding touch listener is attached to the scroll view that wraps the whole
        // page.
        scrollView.setOnTouchListener(listTouchListener);
    }

    /**
     * 显示已取消订单
     */
    private void showCancelView(ECabOrderBean eCabOrderBeanExt) {
        if (eCabOrderBeanExt == null) {
            return;
        }
        // Fills the driver panel and the address section first, then reveals the cancel notice
        // below them.
        showDriverView(eCabOrderBeanExt);
        showDepDesView(eCabOrderBeanExt);
        cancelView = findViewById(com.login.R.id.cancel_view);
        cancelView.setVisibility(View.VISIBLE);
    }

    private void showDriverView(ECabOrderBean eCabOrderBeanExt) {

        driverInfoView = findViewById(R.id.driver_info_view);
        driverInfoView.setOnClickListener(this);
        carBrand = (TextView) driverInfoView.findViewById(R.id.car_brand);
        carColor = (TextView) driverInfoView.findViewById(R.id.car_color);
        driverStarRatingBar = (RatingBar) driverInfoView.findViewById(R.id.show_star);
        driverScoreTv = (TextView) driverInfoView.findViewById(R.id.score_tv);
        driverLicensePlateTv = (TextView) driverInfoView.findViewById(R.id.license_plate_tv);
        driverCarryPassCountTv = (TextView) driverInfoView.findViewById(R.id.carry_passenger_count_tv);
        // Call and SMS rows are wired only when the phone is non-null, non-empty and not the
        // literal text "null". Otherwise both rows are removed from the layout.
        if (eCabOrderBeanExt.getDriverPhone() != null && !TextUtils.isEmpty(eCabOrderBeanExt.getDriverPhone()) && !eCabOrderBeanExt.getDriverPhone().equals("null")) {
            driverInfoView.findViewById(R.id.rl_call).setOnClickListener(this);
            driverInfoView.findViewById(R.id.rl_send_msg).setOnClickListener(this);
        } else {
            driverInfoView.findViewById(R.id.rl_call).setVisibility(View.GONE);
            driverInfoView.findViewById(R.id.rl_send_msg).setVisibility(View.GONE);
        }
        if (eCabOrderBean == null) {
            return;
        }

        driverLicensePlateTv.setText(eCabOrderBeanExt.getCarRegistration());

        // Converts the order's stored color and brand values into display text with ECabUtils
        // before showing them.
        String colorStr = ECabUtils.getECabCarColor(mContext, eCabOrderBeanExt.getCarColor());
        String carBrandStr = ECabUtils.getECabCarBrand(mContext, eCabOrderBeanExt.getCarBrand());
        carBrand.setText(carBrandStr);
        carColor.setText(colorStr);
    }

    /**
     * 显示出发地&目的地
     */
    public void showDepDesView(ECabOrderBean eCabOrderBeanExt) {
        if (eCabOrderBeanExt == null) {
            return;
        }
        startEndLayout = findViewById(R.id.start_end_layout);
        startEndLayout.setVisibility(View.VISIBLE);
        startPos = (TextView) findViewById(R.id.depatture_adress_tv);
        endPos = (TextView) findViewById(R.id.destination_adress_tv);
        // Each address is the street number, a space, the street name, a hyphen, then the city.
        // For example "7", "Oak Rd" and "Lyon" give "7 Oak Rd-Lyon".
        String s1 = eCabOrderBeanExt.getDepStreetNum() + " " + eCabOrderBeanExt.getDepStreetName() + "-" + eCabOrderBeanExt.getDepCity();
        String s2 = eCabOrderBeanExt.getDesStreetNum() + " " + eCabOrderBeanExt.getDesStreetName() + "-" + eCabOrderBeanExt.getDesCity();
        startPos.setText(s1);
        endPos.setText(s2);
    }

    public void getIntentData() {
        eCabOrderBean = (ECabOrderBean) (getIntent().getSerializableExtra("eCabOrderBean"));
        // Picks which sections to show from the order state string. Any state not matched here
        // leaves only the title bar and the layout defaults.
        switch (eCabOrderBean.geteCabOrderState()) {
            //NOT_CREATE-->未送单;FINISHED-->已完单，未评价;
            case "NOT_CREATE":
                showDepDesView(eCabOrderBean);
                title.setText(mContext.getString(com.login.R.string.sSubmitOrder));
                showSubmitView(eCabOrderBean);//送单
                break;
            case "CANCELED":
                showDepDesView(eCabOrderBean);
                title.setText(mContext.getString(com.login.R.string.sCanceled));
                showCancelView(eCabOrderBean);//取消订单
                // showCancelView filled the driver panel, and it is hidden here, so a cancelled
                // order shows only its addresses and the cancel notice.
                if (driverInfoView != null)
                    driverInfoView.setVisibility(View.GONE);
                break;
            case "FINISHED":
                title.setText(mContext.getString(com.login.R.string.sAssessDriver));
                showDriverView(eCabOrderBean);
                showSendEvaView(eCabOrderBean);//评价单
                break;
            case "COMMENTED":
                title.setText(mContext.getString(com.login.R.string.sCompleted));
                showEvaView(eCabOrderBean);//显示评价
                break;
            // A paid order shows nothing extra, and its title keeps the layout default.
            case "PAYED":

                break;

        }
    }

    /**
     * 显示可送单订单详情
     */
    private void showSubmitView(ECabOrderBean eCabOrderBeanExt) {
        // Unsent order: the search button submits it (see onClick), the fare section is shown, and
        // the driver panel is hidden since no driver is assigned yet.
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        selectRatingBar.setOnRatingBarChangeListener(this);
        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);
        // This is a local variable, so the driverInfoView field is not set by this method.
        View driverInfoView = findViewById(R.id.driver_info_view);
        driverInfoView.setVisibility(View.GONE);

        complainText = (TextView) findViewById(R.id.complain);
        complainText.setText(mContext.getString(com.login.R.string.sCancel));
        complainText.setVisibility(View.VISIBLE);
        // The complain view is relabelled as Cancel for an unsent order, and a tap passes the
        // order to OrderLogic.cancelECalOrder.
        complainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderLogic.cancelECalOrder(mContext, eCabOrderBeanExt);
            }
        });

        if (eCabOrderBeanExt != null) {
            showPayInfo.setText(mContext.getString(com.login.R.string.sSuccessPayment));
            String s1 = "0";
            // The fare string from the order is run through Tools.operFloat with "0" and 1. The
            // result is shown with a currency sign appended.
            s1 = Tools.operFloat(eCabOrderBeanExt.getFareAmount(), s1, 1);
            showOrderMoney.setText("" + s1 + "￥");//float money
        }
    }

    /**
     * 显示可评价订单详情
     */
    private void showSendEvaView(ECabOrderBean eCabOrderBeanExt) {
        evaView = findViewById(R.id.eva_text_container);
        evaView.setVisibility(View.VISIBLE);
        View ratingBarView1 = findViewById(R.id.rating_bar);
        ratingBarView1.setVisibility(View.VISIBLE);

        // Only this method assigns textEdit. A non-null textEdit is what lets the search button
        // post a comment in onClick.
        textEdit = (EditText) findViewById(R.id.text_edit);
        View eva_text_container = findViewById(R.id.eva_text_container);
        eva_text_container.setVisibility(View.VISIBLE);
        ratingView = findViewById(R.id.rating_bar);
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchBtn.setVisibility(View.VISIBLE);
        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);

        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        // The user picks a whole-star grade from 0 to 5 here, and onRatingChanged stores it in the
        // rating field.
        selectRatingBar.setOnRatingBarChangeListener(this);
        if (eCabOrderBeanExt != null) {
            showPayInfo.setText(mContext.getString(com.login.R.string.sSuccessPayment));
            String s1 = "0";
            s1 = Tools.operFloat(eCabOrderBeanExt.getFareAmount(), s1, 1);
            showOrderMoney.setText("" + s1 + "¥");//float money
        }
    }

    /**
     * 显示已评价详情
     */
    private void showEvaView(ECabOrderBean eCabOrderBeanExt) {
        evaView = findViewById(R.id.eva_model);
        evaView.setVisibility(View.VISIBLE);
        View ratingBarView1 = findViewById(R.id.rating_bar);
        ratingBarView1.setVisibility(View.VISIBLE);
        final TextView showEva = (TextView) findViewById(R.id.show_eva);//评价内容 显示文本
        showEva.setVisibility(View.VISIBLE);
        ratingView = findViewById(R.id.rating_bar);
        ratingView.setVisibility(View.VISIBLE);

        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);//select_rating_bar显示 评价时候打分
        selectRatingBar.setStepSize(1);//每次步长1
        // On a rated order the bar only shows the saved grade, and the user cannot change it.
        selectRatingBar.setIsIndicator(true);//是指示器-->不能点击事件

        orderCountView = findViewById(R.id.order_count_view);
        orderCountView.setVisibility(View.VISIBLE);

        showPayInfo = (TextView) findViewById(R.id.show_pay_info_text);//付款提示
        showOrderMoney = (TextView) findViewById(R.id.show_order_money);//Money
        selectRatingBar = (RatingBar) findViewById(R.id.select_rating_bar);
        selectRatingBar.setMax(5);
        selectRatingBar.setStepSize(1);
        if (eCabOrderBeanExt != null) {
            showPayInfo.setText(mContext.getString(com.login.R.string.sSuccessPayment));
            String s1 = "0";
            s1 = Tools.operFloat(eCabOrderBeanExt.getFareAmount(), s1, 1);

            showOrderMoney.setText("" + s1 + "¥");//float money
        }
        // The driver panel is filled after the fare section. The saved comment and grade are then
        // fetched from the server, keyed by ride reference, user id and driver id.
        showDriverView(eCabOrderBeanExt);
        long userID = SettingUtil.getInstance().getUserId();
        HttpServicesImp.getInstance().getECabOrderComment(eCabOrderBeanExt.getRideReference(), userID, eCabOrderBeanExt.getDriverId() + "", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String s, boolean b) {
                Log.d(TAG, "onSuccess: -->" + s);
                // Only the first element of the "root" array is used: its "content" fills the
                // comment text and its "grade" sets the stars. An empty array or any parse
                // exception leaves both views as they were.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.optJSONArray("root");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject tempJson = (JSONObject) jsonArray.get(0);
                        String content = tempJson.optString("content");
                        showEva.setText(content);
                        int grate = tempJson.optInt("grade");
                        selectRatingBar.setRating(grate);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request is only logged, so the comment text and stars stay at their
                // layout defaults.
                Log.d(TAG, "onFailure: -->" + s);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The call and SMS rows check the phone again before dialing or opening a message. The
        // search button's action depends on the order state.
        switch (v.getId()) {
            case R.id.rl_send_msg:
                if (eCabOrderBean != null && !TextUtils.isEmpty(eCabOrderBean.getDriverPhone())) {
                    PhoneUtils.sendSMS(mContext, eCabOrderBean.getDriverPhone());
                }
                break;

            case R.id.rl_call:
                if (eCabOrderBean != null && !TextUtils.isEmpty(eCabOrderBean.getDriverPhone())) {
                    PhoneUtils.callPhoneNumber(mContext, eCabOrderBean.getDriverPhone());
                }
                break;
            case R.id.search_btn:
                // For an unsent order the button submits the ride. In every other state it posts a
                // rating and comment instead.
                if (eCabOrderBean.geteCabOrderState().equals("NOT_CREATE")) {
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
                    // A progress dialog stays up until either callback dismisses it.
                    HttpServicesImp.getInstance().prePayECabRideSucceed(eCabOrderBean, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String s, boolean b) {
                            DialogShowLogic.dimissDialog();
                            // b marks whether the server accepted the ride. When it is false, the
                            // same failure toast as a network error is shown.
                            if (b) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String orderID = jsonObject.optString("orderID");
                                    // The order id and ride references returned by the server are
                                    // copied into the order, so the next screen and any later
                                    // comment request can identify the ride.
                                    eCabOrderBean.setOrderID(orderID);
                                    eCabOrderBean.setRideReference(jsonObject.optString("rideReference"));
                                    eCabOrderBean.setRideReferencePartner(jsonObject.optString("rideReferencePartner"));
                                    // The sent ride waits for a driver: the first state the ride screen shows.
                                    eCabOrderBean.seteCabOrderState("REGISTERED");
                                    String orderIdTempCall = jsonObject.optString("orderID");
                                    eCabOrderBean.setOrderID(orderIdTempCall);
                                    Intent intent = new Intent(mContext, ECabReceiveOrderInfoActivity.class);
                                    intent.putExtra("eCabOrderBean", eCabOrderBean);
                                    mContext.startActivity(intent);
                                    // This screen closes after the ride screen starts, so Back
                                    // does not return to the submit view.
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Tools.showToast(mContext.getString(com.login.R.string.sAlertSubmitOrderFail));
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            DialogShowLogic.dimissDialog();
                            Tools.showToast(mContext.getString(com.login.R.string.sAlertSubmitOrderFail));
                        }
                    });
                } else {
                    // textEdit is set only by showSendEvaView, so a tap in any state other than a
                    // finished ride does nothing here.
                    if (textEdit != null) {
                        String content = textEdit.getText().toString().trim();
                        DialogShowLogic.showDialog(mContext, mContext.getString(com.login.R.string.sProcessing), true);
                        // The rating is cast to int. With a step size of 1 the bar holds whole
                        // stars, so a 4.0 rating is sent as grade 4 together with the trimmed
                        // comment text.
                        OrderLogic.addECabOrderComment(mContext, eCabOrderBean, (int) rating, content, new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String s, boolean b) {
                                DialogShowLogic.dimissDialog();
                                // The screen closes only when b is true; otherwise the failure
                                // toast is shown.
                                if (b) {
                                    finish();
                                } else {
                                    Tools.showToast(com.login.R.string.sSendFail);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(com.login.R.string.sSendFail);
                            }
                        });

                    }
                }
                break;
            case R.id.driver_info_view:
                // Tapping the driver panel opens the comment list screen for the same order.
                Intent intent = new Intent(this, ECabCommentListActivity.class);
                intent.putExtra("eCabOrderBean", eCabOrderBean);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The value is read from the bar, not from the callback argument. A zero rating forces the
        // bar back to one star, so a grade below 1 is not kept on the bar.
        this.rating = ratingBar.getRating();
        if (this.rating == 0) {
            selectRatingBar.setRating(1);
        }
    }
}

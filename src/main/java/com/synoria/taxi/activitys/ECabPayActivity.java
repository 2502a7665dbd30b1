/*
 * Shows the fare of a finished ECab ride and lets the passenger pay it by WeChat Pay, Alipay or
 * cash, or cancel the ride. The ride bean arrives in the intent extra "eCabOrderBean". onCreate
 * shows its fare at once, then queries the ride again and copies the server's state, car, driver,
 * fare and oid back into the same bean. Every payment path builds its request from that bean
 * through getOrderBean, so the refreshed fare and oid are used if the query answers before the
 * tap. A successful WeChat or Alipay result leads to submitOrder, which hands the bean to
 * ECabReceiveOrderInfoActivity; a cash payment goes to ECabOrderDetailActivity instead.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.NoDoubleClickUtils;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECabPayActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG ="!!ECabPayActivity";
    private Context mContext;
    /**
     * The ride being paid, read by every handler and changed in place by the ride query and by
     * submitOrder before it is passed to the next screen.
     */
    private  ECabOrderBean eCabOrderBean;
    private View submitBtn;
    private TextView payAmount;
    private TextView currencyText;
    /**
     * When true, getOrderBean charges a fixed 0.01 instead of the fare; it starts false and
     * nothing in this class changes it.
     */
    private boolean bTest = false;
    /**
     * Kept as fields so that a failed submission can hide both online payment options and show
     * submitBtn, which leaves a retry that does not pay again.
     */
    private View weChatPay;
    private View aliPay;
    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_ecab__pay);
        mContext = this;
        getIntentData();
        TextView tvTitle = findViewById(com.login.R.id.top_bar_title);
        tvTitle.setText(mContext.getString(com.login.R.string.sPayment));
        weChatPay = findViewById(R.id.wechatpay);
        weChatPay.setOnClickListener(this);
        aliPay = findViewById(R.id.alipay);
        aliPay.setOnClickListener(this);
        findViewById(R.id.in_cash_btn).setOnClickListener(this);
        findViewById(R.id.cancel_order_text).setOnClickListener(this);
        payAmount = (TextView) findViewById(R.id.enter_pay);
        currencyText = (TextView) findViewById(R.id.currency_text);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        // Without the extra, the amount stays blank and no query is made; getOrderBean and the
        // click handlers read the bean directly, so callers are expected to pass it.
        if(eCabOrderBean!=null){
            // Show the fare from the intent straight away; the query below may replace it with the
            // server's current figure.
            String amount = Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1);
            payAmount.setText(amount);
            HttpServicesImp.getInstance().queryECabRide(eCabOrderBean.getUserId(), eCabOrderBean.getRideReference(), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isToken) {
                    // Only a response flagged isToken is parsed; otherwise, and on failure, the
                    // fare from the intent stays on screen.
                    if(isToken){
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            JSONObject rideJsonObject=jsonObject.optJSONObject("ride");
                            // optString returns "" for a missing key, so any absent field
                            // overwrites the bean with an empty string rather than keeping the old
                            // value.
                            String orderState=rideJsonObject.optString("state");
                            // The raw server state is mapped through OrderLogic.getECabOrderState
                            // before it is stored.
                            orderState= OrderLogic.getECabOrderState(orderState);
                            String carBrand=rideJsonObject.optString("carBrand");
                            String corlor=rideJsonObject.optString("carColor");
                            String carID=rideJsonObject.optString("carID");
                            String driverPhone=rideJsonObject.optString("driverPhone");
                            String driverId=rideJsonObject.optString("driverId");
                            String fareAmount=rideJsonObject.optString("fareAmount");
                            String currency=rideJsonObject.optString("currency");
                            // oid becomes the id of the single line that getOrderBean sends for
                            // payment; optLong yields 0 when the key is absent.
                            long oid=rideJsonObject.optLong("oid");
                            eCabOrderBean.setOid(oid);
                            eCabOrderBean.setCurrency(currency);
                            eCabOrderBean.setFareAmount(fareAmount);
                            eCabOrderBean.seteCabOrderState(orderState);
                            eCabOrderBean.setCarBrand(carBrand);
                            eCabOrderBean.setCarColor(corlor);
                            eCabOrderBean.setCarId(carID);
                            eCabOrderBean.setDriverPhone(driverPhone);
                            eCabOrderBean.setDriverId(driverId);
                            // The fare is read back from the bean so the refreshed figure is
                            // formatted exactly like the first one.
                            String amount = Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1);
                            payAmount.setText(amount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {

                }
            });
        }

    }

    /**
     * Reads the Serializable ride bean; the field ends up null when the extra is missing.
     */
    public void getIntentData(){
        eCabOrderBean=(ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");
    }
    /**
     * Wraps the ride in a one-line payment request. The header and its only line both carry the
     * fare as total and receipt amount, currency "CNY" and type "Ecab", and the line is keyed by
     * the ride's oid. For example, a fare of "36.5" gives a header of 36.5/36.5 and one line with
     * id=oid and 36.5/36.5. The user id comes from SettingUtil, not from the ride bean.
     */
    public NewOrderInfoBean getOrderBean(){
        long userId=SettingUtil.getInstance().getUserId();
        NewOrderInfoBean orderInfoBean=new NewOrderInfoBean();
        // The currency is fixed here; the currency read by the ride query is not used in the
        // request.
        orderInfoBean.setCurrency("CNY");
       if(!bTest){
           orderInfoBean.setReceiptAmount(eCabOrderBean.getFareAmount());
           orderInfoBean.setTotalAmount(eCabOrderBean.getFareAmount());
       }else {
           orderInfoBean.setReceiptAmount("0.01");
           orderInfoBean.setTotalAmount("0.01");
       }
        List<NewOrderBean> orderList=new LinkedList<>();
        NewOrderBean orderBean=new NewOrderBean();
        orderBean.setCurrency("CNY");
        if(!bTest){
            orderBean.setTotalAmount(eCabOrderBean.getFareAmount());
            orderBean.setReceiptAmount(eCabOrderBean.getFareAmount());
        }else {
            orderBean.setTotalAmount("0.01");
            orderBean.setReceiptAmount("0.01");
        }

        orderBean.setId(eCabOrderBean.getOid());
        orderBean.setOrderType("Ecab");
        orderList.add(orderBean);
        orderInfoBean.setList(orderList);
        orderInfoBean.setUserId(userId);
        orderInfoBean.setOrderType("Ecab");
        return orderInfoBean;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.wechatpay) {
            // isDoubleClick drops rapid repeat taps, so one tap starts one WeChat payment.
            if(!NoDoubleClickUtils.isDoubleClick()){
                // The progress dialog opens before the pay call and is dismissed first in the
                // result callback, whatever the outcome.
                DialogShowLogic.showDialog(mContext,mContext.getString(com.login.R.string.sProcessing),true);
                NewOrderInfoBean orderInfoBean=getOrderBean();
                PayUtils.pay(mContext, 4,orderInfoBean, (payMethod, resultCode) -> {
                    DialogShowLogic.dimissDialog();
                    Log.i(TAG, "payResult: WeChat-->"+resultCode);
                    // Result 3 is the success path and leads to submitOrder; 1 shows the sNoWechat
                    // message, and any other code is reported as a failed payment.
                    if(resultCode==1){
                        Tools.showToast(com.login.R.string.sNoWechat);
                    }else if(resultCode==3){
                        submitOrder();
                    }else {
                        Tools.showToast(com.login.R.string.sPaymentFail);
                    }
                });
            }

        } else if (i == R.id.alipay) {
            if(!NoDoubleClickUtils.isDoubleClick()){
            NewOrderInfoBean orderInfoBean=getOrderBean();
            DialogShowLogic.showDialog(mContext,mContext.getString(com.login.R.string.sProcessing),true);
            // Alipay has no separate message: only result 3 counts as success, and every other
            // code is reported as a failure.
            PayUtils.pay(mContext, 3, orderInfoBean, (payMethod, resultCode) -> {
                DialogShowLogic.dimissDialog();
                Log.i(TAG, "payResult: AliPay-->"+resultCode);
                if(resultCode==3){
                    submitOrder();
                }else {
                    Tools.showToast(com.login.R.string.sPaymentFail);
                }
            });
            }
        } else if (i == R.id.in_cash_btn) {
            DialogShowLogic.showDialog(mContext,mContext.getString(com.login.R.string.sProcessing),true);
            NewOrderInfoBean orderInfoBean=getOrderBean();
            // Cash skips submitOrder. A "00" code marks the ride PAYED locally, opens
            // ECabOrderDetailActivity with it and closes this screen.
            HttpServicesImp.getInstance().payEcabByCash(orderInfoBean, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isToken) {
                    DialogShowLogic.dimissDialog();
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String code=jsonObject.optString("code");
                        // Any other code, or a body that is not JSON, is reported as a failed
                        // payment and the user stays on this screen.
                        if(code.equals("00")){
                            Intent intent=new Intent(ECabPayActivity.this,ECabOrderDetailActivity.class);
                            eCabOrderBean.seteCabOrderState("PAYED");
                            intent.putExtra("eCabOrderBean",eCabOrderBean);
                            mContext.startActivity(intent);
                            finish();
                        }else {
                            Tools.showToast(com.login.R.string.sPaymentFail);
                        }
                    } catch (JSONException e) {
                        Tools.showToast(com.login.R.string.sPaymentFail);
                        e.printStackTrace();
                    }
                    Log.i(TAG, "onSuccess Cash:-->"+result);
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(com.login.R.string.sPaymentFail);
                    Log.i(TAG, "onFailure: cash:-->"+msg);
                }
            });

        } else if (i == R.id.cancel_order_text) {
            // Cancellation is left to OrderLogic, which is given this activity and the ride.
            OrderLogic.cancelECalOrder(ECabPayActivity.this, eCabOrderBean);

        } else if (i == R.id.submit_btn) {
            // submitBtn only becomes visible after a failed submission, so this tap retries
            // submitOrder without starting another payment.
            submitOrder();

        }
    }

    /**
     * Runs after a successful online payment or from the retry button. It reports the prepaid ride
     * with prePayECabRideSucceed, stores the returned orderID, rideReference and
     * rideReferencePartner in the bean, and hands the bean to ECabReceiveOrderInfoActivity. A
     * response not flagged isToken, a body that is not JSON, or a network failure shows
     * sAlertSubmitOrderFail and swaps the payment options for submitBtn, so the user can resubmit
     * without paying again.
     */
    public void submitOrder(){
        DialogShowLogic.showDialog(mContext,mContext.getString(com.login.R.string.sProcessing),true);
        HttpServicesImp.getInstance().prePayECabRideSucceed(eCabOrderBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isToken) {
                DialogShowLogic.dimissDialog();
                if(isToken){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String orderId=jsonObject.optString("orderID");
                        eCabOrderBean.setOrderID(orderId);
                        eCabOrderBean.setRideReference(jsonObject.optString("rideReference"));
                        eCabOrderBean.setRideReferencePartner(jsonObject.optString("rideReferencePartner"));
                        // The sent ride waits for a driver: the first state the ride screen shows.
                        eCabOrderBean.seteCabOrderState("REGISTERED");
                        Intent intent=new Intent(mContext,ECabReceiveOrderInfoActivity.class);
                        intent.putExtra("eCabOrderBean",eCabOrderBean);
                        mContext.startActivity(intent);
                        // finish closes the payment screen so it does not stay in the back stack
                        // behind the ride screen.
                        finish();
                    } catch (JSONException e) {
                        Tools.showToast(mContext.getString(com.login.R.string.sAlertSubmitOrderFail));
                        e.printStackTrace();
                        weChatPay.setVisibility(View.INVISIBLE);
                        aliPay.setVisibility(View.INVISIBLE);
                        submitBtn.setVisibility(View.VISIBLE);
                    }
                }else {
                    Tools.showToast(mContext.getString(com.login.R.string.sAlertSubmitOrderFail));
                    weChatPay.setVisibility(View.INVISIBLE);
                    aliPay.setVisibility(View.INVISIBLE);
                    submitBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(mContext.getString(com.login.R.string.sAlertSubmitOrderFail));
                weChatPay.setVisibility(View.INVISIBLE);
                aliPay.setVisibility(View.INVISIBLE);
                submitBtn.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Marks the ride PAYED on the server by its rideReferencePartner and closes the screen when
     * that succeeds; it returns at once when no ride bean was passed in.
     */
    public void eCabPay(){
        if(eCabOrderBean==null){
            return;
        }
        String referencePartner=eCabOrderBean.getRideReferencePartner();
        // onSuccess does not read the response body, so any successful reply counts as paid.
        HttpServicesImp.getInstance().changeEcabOrderState(referencePartner, "PAYED", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isToken) {
                Tools.showToast(com.login.R.string.sPaySuccessfully);
                finish();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                Tools.showToast("Pay Failed");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}

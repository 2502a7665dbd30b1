/*
 * Shows a cancellation screen for one hotel order and sends the cancellation request, and also
 * holds helpers that estimate the refund under the order's cancel policies. onCreate reads the
 * order, confirmation and itinerary beans from the Intent, binds the views, then fills them, so
 * the beans must be present before the views are filled. A tap on submit sends the order id, the
 * first confirmation number and the typed reason through HttpServicesImp, and the callback either
 * closes the screen on success or shows a failure toast. estimateRefundAmountWithRoomRateInfo
 * picks the first or the last cancel policy by time left and subtracts getRefuseMoney's penalty
 * from the room total.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.hotelbean.CancelPolicyInfo;
import com.common.beans.hotelbean.NightlyRateBean;
import com.common.beans.hotelbean.RateInfo;
import com.common.beans.hotelbean.RateInfoBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelConfirmationBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.views.HotelOrderRoomDetailView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONObject;

public class HotelCancellationActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView nameTv;
    private TextView skipTv;
    private TextView infoTv;
    private TextView requestTitleTv;
    private EditText reasonEt;
    private View giftLayout;
    private LinearLayout roomInfoContainerView;
    private TextView giftTv;
    private TextView refundTv;
    private ExpediaOrderBean bean;
    private HotelConfirmationBean hotelConfirmationBean;
    private Context mContext;
    private ItineraryBean itineraryBean;
    private int roomNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_amendment);
        // Held so that the anonymous HTTP callback and the room detail view get this activity as
        // their Context.
        mContext = this;
        // Order matters: initData reads the beans loaded here and the views bound by initView, so
        // swapping these calls would dereference null fields.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bean = (ExpediaOrderBean) intent.getSerializableExtra("ExpediaOrderBean");
        hotelConfirmationBean = (HotelConfirmationBean) intent.getSerializableExtra("HotelConfirmationBean");
        itineraryBean = (ItineraryBean) intent.getSerializableExtra("ItineraryBean");
        // Falls back to room 1 when the caller passes no room number.
        roomNumber = intent.getIntExtra("roomNumber", 1);
    }

    private void initView() {
        TextView topTitle = ((TextView) findViewById(com.login.R.id.top_bar_title));
        topTitle.setText(com.login.R.string.sCancellation);

        nameTv = ((TextView)findViewById(R.id.amendment_title));
        infoTv = ((TextView)findViewById(R.id.order_detail));
        requestTitleTv = ((TextView)findViewById(R.id.request_amendment));
        skipTv = ((TextView)findViewById(R.id.amendment_policy));
        giftTv = ((TextView)findViewById(com.login.R.id.textview_boobuz_gift));
        refundTv = (TextView) findViewById(R.id.textview_refunds);
        roomInfoContainerView = (LinearLayout) findViewById(R.id.ll_room_info_container);
        findViewById(R.id.submit).setOnClickListener(this);
        reasonEt = (EditText)findViewById(R.id.edittext);
        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);
    }

    private void initData() {
        // The format string receives the hotel name from the order bean, so the bean must not be
        // null here.
        nameTv.setText(String.format(getString(com.login.R.string.sAmendmentRequestFor),bean.getHotelName()));
        requestTitleTv.setText(com.login.R.string.sCancelPolicy);
        // The policy text can hold the escaped entity "&amp;", so it is turned back into "&"
        // before display.
        String cancellationPolicy = bean.getCancellationPolicy().replace("&amp;","&");
        skipTv.setText(cancellationPolicy);

        // One room detail view is built from the same three beans and room number and appended to
        // the container.
        roomInfoContainerView.addView(new HotelOrderRoomDetailView(mContext, roomNumber, hotelConfirmationBean, bean, itineraryBean, false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
                // The loading dialog stays up until one of the two callbacks below dismisses it.
                DialogShowLogic.showDialog(mContext, getString(com.login.R.string.sLoading), false);
                // The confirmation number always comes from the first hotel confirmation in the
                // itinerary, and the reason is sent as typed, even when empty.
                HttpServicesImp.getInstance().cancelExpediaReservation(bean.getOrderId(), "Expedia",
                        itineraryBean.getHotelConfirmation().get(0).getConfirmationNumber(),
                        reasonEt.getText().toString(), new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }
                        Debuglog.i("cancel", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success needs all three checks: top-level code "200", a "response"
                            // field holding JSON text, and a HotelRoomCancellationResponse object
                            // with no EanWsError child.
                            if(TextUtils.equals(jsonObject.optString("code"), "200")){
                                jsonObject = new JSONObject(jsonObject.optString("response"));
                                JSONObject object = jsonObject.optJSONObject("HotelRoomCancellationResponse");
                                if(object.optJSONObject("EanWsError") == null){
                                    Tools.showToast(com.login.R.string.sAlertCancelSuccess);
                                    // Raises the static refresh flag on HotelOrderDetailActivity
                                    // before this screen closes.
                                    HotelOrderDetailActivity.needToRefresh = true;
                                    // The return skips the failure toast below, so any path that
                                    // does not reach it, including a parse error or a missing
                                    // response object caught as an exception, ends in the failure
                                    // toast.
                                    finish();
                                    return;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Tools.showToast(com.login.R.string.sAlertCancelFail);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Debuglog.i("cancel", msg);
                        Tools.showToast(com.login.R.string.sAlertCancelFail);
                        if (DialogShowLogic.isDialogShowing()) {
                            DialogShowLogic.dimissDialog();
                        }
                    }
                });
        } else if (id == R.id.layout_boobuz_gift) {
                // The gift row opens the sharing instructions screen from this activity.
                Tools.jump2BoobuzSharingGiftInstruction(HotelCancellationActivity.this, false);
        }
    }

    /**
     * Works out the penalty in money for one policy: the first one when isLastPolicy is false, the
     * last one when it is true; an empty list gives 0.
     */
    private float getRefuseMoney(boolean isLastPolicy) {
        List<CancelPolicyInfo> list = this.bean.getCancelPolicyInfoList().getCancelPolicyInfo();
        if (list.size() == 0) {
            return 0;
        }

        CancelPolicyInfo policy = null;

        if (isLastPolicy) {
            policy = list.get(list.size() - 1);
        } else {
            policy = list.get(0);
        }

        if (policy == null) {
            return 0;
        }

        // Rates always come from the first RateInfo of the first hotel confirmation in the
        // itinerary.
        RateInfo rate = itineraryBean.getHotelConfirmation().get(0).getRateInfos();
        RateInfoBean rateInfoBean = rate.RateInfo.get(0);
        // With a fixed amount, the result is that amount plus either a percent charge on the
        // order's chargeable rate or a night charge; percent wins when both are set.
        if (policy.getAmount() > 0) {
            float amount =  policy.getAmount();
            float percentRMB = 0.0f;
            float nightRMB = 0.0f;
            if (policy.getPercent() > 0) {
                percentRMB = bean.getChargeableRate() * policy.getPercent();
            } else if (policy.getNightCount() > 0) {
                // Nights are summed only when the policy's night count equals the number of
                // nightly rates; otherwise nightRMB stays 0 and so does its surcharge share.
                if (policy.getNightCount() == rate.RateInfo.get(0).ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.size()) {
                    for (int i = 0; i < policy.getNightCount(); i++) {
                        nightRMB += Float.parseFloat(rate.RateInfo.get(0).ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.get(i).getRate());
                    }
                }
                // nightly rates plus their share of the surcharges
                nightRMB = nightRMB + Float.parseFloat(rate.RateInfo.get(0).ChargeableRateInfo.getSurchargeTotal()) * nightRMB
                        / Float.parseFloat(rate.RateInfo.get(0).ChargeableRateInfo.getNightlyRateTotal());
            }
            // Example: amount 50, night count 2, nightly rates 100 and 120, surcharge total 44,
            // nightly total 220: nightRMB is 220 + 44 × 220 / 220 = 264, so 314 is returned.
            return percentRMB + nightRMB + amount;
        } else {
            float percentRMB = 0.0f;
            float nightRMB = 0.0f;
            if (policy.getPercent() > 0) {
                percentRMB = rateInfoBean.ChargeableRateInfo.getTotal() * policy.getPercent();
                return percentRMB;
            } else if (policy.getNightCount() > 0) {
                if (policy.getNightCount() == rateInfoBean.ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.size()) {
                    for (int i = 0; i < policy.getNightCount(); i++) {
                        NightlyRateBean bean = rateInfoBean.ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.get(i);
                        nightRMB+=Float.parseFloat(bean.getRate());
                    }
                }
                // Gives the nights their share of the surcharges, in proportion to the nightly
                // total; with nightRMB of 0 this share is 0 too.
                float FeesNightRumber = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getSurchargeTotal()) * nightRMB
                        / Float.parseFloat(rateInfoBean.ChargeableRateInfo.getNightlyRateTotal());
                return nightRMB + FeesNightRumber;
            } else {
                return 0.0f;
            }
        }
    }

    /**
     * Expects at least one cancel policy, because the last one is read to get the cancel time and
     * the start window.
     */
    float estimateRefundAmountWithRoomRateInfo(long endDate) {
        List<CancelPolicyInfo> policies = this.bean.getCancelPolicyInfoList().getCancelPolicyInfo();
        RateInfoBean rateInfoBean = itineraryBean.getHotelConfirmation().get(0).getRateInfos().RateInfo.get(0);
        long now = System.currentTimeMillis();
        // Seconds left until endDate; this goes negative when endDate has already passed.
        long dateLength = (endDate - now)/1000;
        CancelPolicyInfo policy = policies.get(policies.size() - 1);
        String cancelTime = policy.getCancelTime();
        // A cancel time of the form "HH:MM:SS" is added as seconds, e.g. "12:00:00" adds 43200;
        // any other shape is ignored.
        String[] temp = cancelTime.split(":");
        if (temp.length == 3) {
            int cTime = Integer.parseInt(temp[0]) * 60 * 60 + Integer.parseInt(temp[1]) * 60 + Integer.parseInt(temp[2]);
            dateLength = dateLength + cTime;
        }
        // Integer division rounds down: 50 hours left plus a "12:00:00" cancel time gives 62
        // hours.
        long dateLengthHours = dateLength / 60 / 60;
        // With 62 hours and a start window of 72, the first policy's penalty is used; with 72
        // hours or more, the last policy's.
        boolean isLessThanWindow = dateLengthHours < policy.getStartWindowHours();
        if (isLessThanWindow) {
            return rateInfoBean.ChargeableRateInfo.getTotal() - getRefuseMoney(false);
        } else {
            return rateInfoBean.ChargeableRateInfo.getTotal() - getRefuseMoney(true);
        }
    }
}

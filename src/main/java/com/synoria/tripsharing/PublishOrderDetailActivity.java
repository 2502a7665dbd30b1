/*
 * Shows one trip-sharing order and lets the user act on it. onCreate binds the views through
 * initView, then exactly one fill method (initPushView, initPayViewDate or initDate) turns a
 * status code string into the set of visible action bars, a status title, the price, the photo,
 * the text and the user info. onClick then runs back, pay, chat, delete, cancel or confirm. The
 * network actions send a string map through HttpUtiils and handle the reply in a StringCallback.
 * The beans and mode strings stored by onCreate are shared by the fill code and the click code, so
 * the click handlers depend on which fill path ran and on whether its data arrived.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.PayActivity;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.tripsharing.bean.BuyerBuyBean;
import com.synoria.tripsharing.bean.MyOrdersBean;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.MarqueeTextView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one trip-sharing order. Its data comes from one of three sources chosen in
 * onCreate: a push, which is fetched by sharingId; a TripSharBean held by SynoriaApplication when
 * type is "pay"; or the OrderInfor held by SynoriaApplication otherwise. The click handlers pick
 * between the same sources in the same order.
 */
public class PublishOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnBack;
    private MarqueeTextView TopBarTitle;
    private SimpleDraweeView mSimpleDraweeView;
    private TextView tvtitle;
    private TextView tvContent;
    private TextView tvSharingPrice;
    private TextView tvLikeValue;
    private TextView tvReadValue;
    private TextView tvReleaseTime;
    private TextView tvSharingType;
    private TextView tvUserName;
    private CircleImageView imgUserPortal;
    private ImageView imageviewStar;
    private LinearLayout llMySharing;
    private ImageView imFabulous;
    private LinearLayout llChatBtn;
    /**
     * Action bars whose visibility is switched by status in every fill path; onClick handles each
     * of them by view id.
     */
    private LinearLayout llConfirmFinish,llCancelPublish,llModifyPublish,llSharePublish,llDelectFinish;
    /**
     * Looked up with the same id as llMySharing, so both fields refer to the same view;
     * initPayViewDate hides it through this name.
     */
    private  LinearLayout itemTripSharing;
    private LinearLayout llPay;
    /**
     * Label of the cancel bar; initDate changes it only for payStatus "2".
     */
    private TextView textevewCancel;
    /**
     * Order held by SynoriaApplication; in non-push, non-pay mode it is the sole data source for
     * the view.
     */
    private MyOrdersBean.OrderInfor orderInfor;
    /**
     * Current user id turned into text by concatenation, ready to put in request maps.
     */
    private String userId;
    private  Context mContext;
    private String loginId;
    /**
     * Intent extra "type"; the value "pay" selects the TripSharBean source in onCreate and in the
     * click handlers.
     */
    private String type;
    /**
     * Set only in pay mode; when it is null, the click handlers fall back to orderInfor even in
     * pay mode.
     */
    private TripSharBean mTripSharBean;
    /**
     * Stays null until the push fetch succeeds; the push branches of pay and chat read its first
     * sharing object.
     */
    private MysharingBean mMysharingBean;
    private String pushType;
    private String pushSharingId;
    /**
     * The sharing's additionInfo JSON string parsed into its own bean; it gates the content text
     * in push mode.
     */
    private MysharingBean.AdditionInfo mAdditionInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing_detail);
        mContext=this;
        // The ids are read once here and reused unchanged by every request in onClick.
        userId=SettingUtil.getInstance().getUserId()+"";
        loginId=SettingUtil.getInstance().getLoginId()+"";
        // The handlers for pay and cancel read orderInfor.id whatever mode the screen opened in,
        // and delete reads it outside push mode, so this reference is used even when push or pay
        // data fills the view.
        orderInfor = SynoriaApplication.getOrderInfor();
        btnBack =(ImageView)findViewById(com.login.R.id.btnBack);
        btnBack.setOnClickListener(this);
        TopBarTitle= (MarqueeTextView)findViewById(com.login.R.id.top_bar_title);
        TopBarTitle.setText(getResources().getText(com.login.R.string.sSharingOrderDetail));
        itemTripSharing = (LinearLayout) findViewById(R.id.ll_my_sharing);
        // getExtras() returns null when the intent carries no extras, so the caller must always
        // supply extras that include "type".
        type = getIntent().getExtras().getString("type");
        textevewCancel=(TextView)findViewById(R.id.textevew_cancel);
        // pushType is compared with equals in onCreate and onClick, so callers must pass this
        // extra; "push" means the order is fetched by sharingId.
        pushType =getIntent().getStringExtra("pushType");
        pushSharingId =getIntent().getStringExtra("sharingId");
        // The views must be bound before any fill method runs, because all three set visibility
        // and text on these fields.
        initView();
        // Push mode is checked before type, so a push intent with type "pay" still takes the fetch
        // path.
        if(pushType.equals("push")){
            initPushView();
        }else {
            if (type.equals("pay")) {
                mTripSharBean = SynoriaApplication.getTripSharBean();
                initPayViewDate();
            } else {
                initDate();
            }
        }
    }

    /**
     * Fetches the pushed sharing and fills the view once the reply arrives. Until then, and for
     * good after an error, the screen shows the layout defaults and mMysharingBean stays null.
     */
    private void initPushView() {
        // Blocks the screen with the loading dialog; both callbacks dismiss it before doing
        // anything else.
        DialogShowLogic.showDialog(this,"",false);
        Map<String, String> params = new HashMap<>();
        // The id is wrapped as a one-element list, e.g. sharingId "42" is sent as "[42]".
        params.put("sharingIds", "["+pushSharingId+"]");
        params.put("needDetailedInfo","true");
        HttpUtiils.queryTripSharingByIds(params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                DialogShowLogic.dimissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("1")) {
                        Gson gs = new Gson();
                        // Only the first entry of sharingObjs is used from here on, so the reply
                        // must hold at least one.
                        mMysharingBean =gs.fromJson(response, MysharingBean.class);
                        // additionInfo arrives as a JSON string inside the reply and is parsed a
                        // second time into its own bean.
                        mAdditionInfo =new Gson().fromJson(mMysharingBean.sharingObjs.get(0).additionInfo, MysharingBean.AdditionInfo.class);
                        // createTime is in milliseconds and second2Str takes seconds, e.g. 90000
                        // becomes 90.
                        String create_time_one = DateUtils.second2Str(mMysharingBean.sharingObjs.get(0).createTime / 1000, DateUtils.TIME_FORMAT_ONE);
                        tvReleaseTime.setText(create_time_one);
                        // If status is outside "1".."7", no block below runs: the title stays
                        // empty and every action bar keeps its layout visibility.
                        String title="";
                        // The status values rule each other out, so at most one of these blocks
                        // runs. Status "1" shows modify, share, delete and the my-sharing row; the
                        // other statuses hide those owner actions and show chat.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("1")){
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.VISIBLE);
                            llSharePublish.setVisibility(View.VISIBLE);
                            // llPay is set only in the "1" and "2" blocks; for statuses "3" to "7"
                            // it keeps the layout visibility.
                            llPay.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            llMySharing.setVisibility(View.VISIBLE);
                            title=getString(com.login.R.string.sSharingStatus1);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("2")){
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llPay.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llDelectFinish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            title=getString(com.login.R.string.sSharingStatus2);
                        }
                        // Status "3" is the only push status that shows the confirm bar.
                        if (mMysharingBean.sharingObjs.get(0).status.equals("3")){
                            llConfirmFinish.setVisibility(View.VISIBLE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llMySharing.setVisibility(View.GONE);
                            title=getString(com.login.R.string.sSharingStatus3);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("4")){
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            title=getString(com.login.R.string.sSharingStatus4);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("5")){
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llMySharing.setVisibility(View.GONE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            title=getString(com.login.R.string.sSharingStatus5);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("6")){
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            title=getString(com.login.R.string.sSharingStatus6);
                        }
                        if (mMysharingBean.sharingObjs.get(0).status.equals("7")){
                            llConfirmFinish.setVisibility(View.GONE);
                            llCancelPublish.setVisibility(View.GONE);
                            llModifyPublish.setVisibility(View.GONE);
                            llMySharing.setVisibility(View.GONE);
                            llSharePublish.setVisibility(View.GONE);
                            llChatBtn.setVisibility(View.VISIBLE);
                            llDelectFinish.setVisibility(View.VISIBLE);
                            title=getString(com.login.R.string.sSharingStatus7);
                        }
                        // Shows the title chosen above, or an empty string when no status matched.
                        tvSharingType.setText(title);
                        tvSharingPrice.setText(mMysharingBean.sharingObjs.get(0).sharingPrice);
                        // sharingPrice is text and must parse as a float; setPrice formats it into
                        // the same view with the sharing's currency.
                        Tools.setPrice(PublishOrderDetailActivity.this,tvSharingPrice, Float.parseFloat(mMysharingBean.sharingObjs.get(0).sharingPrice), UnitConvert.getCurrencyByStr(mMysharingBean.sharingObjs.get(0).currency),false,true,true);
                        // photos is a JSON array string. The loop keeps overwriting thumUrl, so
                        // with three photos the third thumbnail is loaded; an empty array or a
                        // parse error leaves thumUrl as "".
                        if (mMysharingBean.sharingObjs.get(0).photos!=null){
                            String thumUrl="";
                            try {
                                JSONArray jsonPhotoArray=new JSONArray(mMysharingBean.sharingObjs.get(0).photos);
                                for (int i=0;i<jsonPhotoArray.length();i++){
                                    JSONObject jsonObjectPhote=jsonPhotoArray.getJSONObject(i);
                                    thumUrl=(String)jsonObjectPhote.get("thumUrl");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                           ImageLoader.loadImage(mSimpleDraweeView,thumUrl);
                        }
                        tvtitle.setText(mMysharingBean.sharingObjs.get(0).sharingName);
                        // The content text is built only when additionInfo parsed to a bean;
                        // otherwise tvContent keeps the layout text.
                        if (mAdditionInfo!=null){
                            if(mAdditionInfo.yourOffer!=null){
                                // With check-in "A", check-out "B" and offer "C", the text reads
                                // "<check-in label>: A, <check-out label>: B" followed by a
                                // newline and "C".
                                if (mMysharingBean.sharingObjs.get(0).checkOutDate!=null){
                                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn) +": "+mMysharingBean.sharingObjs.get(0).checkInDate+
                                            ", " +getString(com.login.R.string.sHotelCheckOut)+": "+mMysharingBean.sharingObjs.get(0).checkOutDate+"\n"+
                                            mAdditionInfo.yourOffer);
                                }else {
                                    // Without a check-out date the check-out label is still shown,
                                    // with no value after it, before the offer line.
                                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+mMysharingBean.sharingObjs.get(0).checkInDate
                                            +", "+getString(com.login.R.string.sHotelCheckOut)+"\n"+
                                            mAdditionInfo.yourOffer);
                                }

                            }else {
                                if(mMysharingBean.sharingObjs.get(0).checkOutDate!=null){
                                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn) +": "+mMysharingBean.sharingObjs.get(0).checkInDate+
                                            ", " +getString(com.login.R.string.sHotelCheckOut)+": "+mMysharingBean.sharingObjs.get(0).checkOutDate+"\n"
                                            );
                                }else {
                                    // With neither an offer nor a check-out date, only the
                                    // check-in part and a trailing newline are shown.
                                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn)+": "+mMysharingBean.sharingObjs.get(0).checkInDate+"\n");
                                }

                            }
                        }
                        // userId is text here and must parse as a long; fillUserInfo fills the
                        // name and portrait views itself, and the callback adds nothing.
                        if (mMysharingBean.sharingObjs.get(0).userId!=null){
                            Tools.fillUserInfo(PublishOrderDetailActivity.this, Long.parseLong(mMysharingBean.sharingObjs.get(0).userId), tvUserName, imgUserPortal,
                                    new SetUserInfoCallBack() {
                                        @Override
                                        public void setUserInfo(String username, String url, long imgVersion) {

                                        }
                                    });
                        }

                    }else {
                        // Any code other than "1" shows the resend toast and leaves the view
                        // unfilled.
                        ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.login.R.string.sSendFailClickAgain));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pay mode shows a fixed bar set (confirm and chat) whatever the sharing's status is, then
     * fills from mTripSharBean. If the bean is null it hands over to initDate, which lands in its
     * pay branch.
     */
    private void initPayViewDate() {
        llConfirmFinish.setVisibility(View.VISIBLE);
        llCancelPublish.setVisibility(View.GONE);
        llModifyPublish.setVisibility(View.GONE);
        llSharePublish.setVisibility(View.GONE);
        llDelectFinish.setVisibility(View.GONE);
        llChatBtn.setVisibility(View.VISIBLE);
        if (mTripSharBean != null) {
            // Milliseconds converted to seconds, as in the push path.
            String create_time_one = DateUtils.second2Str(mTripSharBean.getCreateTime() / 1000, DateUtils.TIME_FORMAT_ONE);
            tvReleaseTime.setText(create_time_one);
            // The numeric price is written as text first; setPrice then formats it in the
            // sharing's currency.
            tvSharingPrice.setText(mTripSharBean.getSharingPrice()+"");
            Tools.setPrice(PublishOrderDetailActivity.this, tvSharingPrice, mTripSharBean.getSharingPrice(), UnitConvert.getCurrencyByStr(mTripSharBean.getCurrency()), false, true, true);
            tvtitle.setText(mTripSharBean.getSharingName());
            // Uses the first photo, so the photo list must be non-empty.
            ImageLoader.loadImage(mSimpleDraweeView,mTripSharBean.getPhotos().get(0).thumUrl);
            // getAdditionInfo() must be non-null here. The four branches differ only in whether
            // the check-out and offer parts are added.
            if (mTripSharBean.getAdditionInfo().getYourOffer() == null) {
                if (mTripSharBean.getCheckOutDate() != null) {
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate() +
                            ", " + getString(com.login.R.string.sHotelCheckOut) + ": " + mTripSharBean.getCheckOutDate() + "\n"
                    );
                } else {
                    // With neither an offer nor a check-out date, no trailing newline is added,
                    // unlike in the push path.
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate());
                }

            } else {
                if (mTripSharBean.getCheckOutDate() != null) {
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate() +
                            ", " + getString(com.login.R.string.sHotelCheckOut) + ": " + mTripSharBean.getCheckOutDate() + "\n" +
                            mTripSharBean.getAdditionInfo().getYourOffer());
                } else {
                    tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + ": " + mTripSharBean.getCheckInDate() + "\n" + mTripSharBean.getAdditionInfo().getYourOffer());
                }
            }
            // getUserId() is already numeric, so no parsing is needed, unlike the other two
            // sources.
            Tools.fillUserInfo(PublishOrderDetailActivity.this, mTripSharBean.getUserId(), tvUserName, imgUserPortal,
                    new SetUserInfoCallBack() {
                        @Override
                        public void setUserInfo(String username, String url, long imgVersion) {

                        }
                    });
            // Hides the my-sharing row; this is the same view as llMySharing.
            itemTripSharing.setVisibility(View.GONE);
        } else {
            initDate();
        }
    }

    /**
     * Fills the view from orderInfor, which must be non-null because its createTime is read first.
     * The "pay" branch is reached only through the fallback in initPayViewDate; it sets the fixed
     * confirm-and-chat bars and fills only the release time. Otherwise payStatus "2".."7" chooses
     * the bars and the title.
     */
    private void initDate() {
        String title="";
        String create_time_one = DateUtils.second2Str(orderInfor.createTime / 1000, DateUtils.TIME_FORMAT_ONE);
        tvReleaseTime.setText(create_time_one);
        Debuglog.i("买家订单状态","orderInfor.payStatus====="+orderInfor.payStatus);
        if (type.equals("pay")) {
            llConfirmFinish.setVisibility(View.VISIBLE);
            llCancelPublish.setVisibility(View.GONE);
            llModifyPublish.setVisibility(View.GONE);
            llSharePublish.setVisibility(View.GONE);
            llDelectFinish.setVisibility(View.GONE);
            llChatBtn.setVisibility(View.VISIBLE);
            getString(com.login.R.string.sSharingStatus3);
        } else {
            // payStatus "2" is the only case that shows the pay and cancel bars. It also relabels
            // the cancel text, so the cancel bar reads as an order cancel.
            if (orderInfor.payStatus.equals("2")) {
                title=getString(com.login.R.string.sSharingStatus2);
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.VISIBLE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llPay.setVisibility(View.VISIBLE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.GONE);
                llMySharing.setVisibility(View.GONE);
                textevewCancel.setText(getText(com.login.R.string.sCancelOrder));
            }
            // Statuses "3" and "4" show the same bars and differ only in the title; a payStatus of
            // "1" or an unknown value matches no block and leaves the title empty.
            if (orderInfor.payStatus.equals("3")) {
                llConfirmFinish.setVisibility(View.VISIBLE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llDelectFinish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                title=getString(com.login.R.string.sSharingStatus3);
            }
            if (orderInfor.payStatus.equals("4")) {
                llConfirmFinish.setVisibility(View.VISIBLE);
                llCancelPublish.setVisibility(View.GONE);
                llDelectFinish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                title=getString(com.login.R.string.sSharingStatus4);
            }
            // Statuses "5", "6" and "7" hide confirm and show delete and chat.
            if (orderInfor.payStatus.equals("5")) {
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                llMySharing.setVisibility(View.GONE);
                title=getString(com.login.R.string.sSharingStatus5);
            }
            if (orderInfor.payStatus.equals("6")) {
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                title=getString(com.login.R.string.sSharingStatus6);
            }
            if (orderInfor.payStatus.equals("7")) {
                llConfirmFinish.setVisibility(View.GONE);
                llCancelPublish.setVisibility(View.GONE);
                llModifyPublish.setVisibility(View.GONE);
                llSharePublish.setVisibility(View.GONE);
                llChatBtn.setVisibility(View.VISIBLE);
                llDelectFinish.setVisibility(View.VISIBLE);
                llMySharing.setVisibility(View.GONE);
                title=getString(com.login.R.string.sSharingStatus7);
            }
            tvSharingType.setText(title);
            // sharingPrice must parse as a float.
            Tools.setPrice(PublishOrderDetailActivity.this, tvSharingPrice, Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency), false, true, true);
            // Unlike the push path, this uses the first photo; an empty list skips the image, but
            // the list itself must be non-null.
            if (orderInfor.TRIPSHARING.photos.size() > 0) {
                String thumUrl = orderInfor.TRIPSHARING.photos.get(0).thumUrl;
                ImageLoader.loadImage(mSimpleDraweeView,thumUrl);
            }
            tvtitle.setText(orderInfor.TRIPSHARING.sharingName);
            // tvContent is only filled when additionInfo is non-null; otherwise it keeps the
            // layout's text.
            if (orderInfor.TRIPSHARING.additionInfo != null) {
                if (orderInfor.TRIPSHARING.additionInfo.yourOffer != null) {
                    if (orderInfor.TRIPSHARING.checkOutDate != null) {
                        // This source has no ": " after the labels, so the text reads like
                        // "<check-in label>A,<check-out label>B".
                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate + "," + getString(com.login.R.string.sHotelCheckOut) + orderInfor.TRIPSHARING.checkOutDate + "\n" +
                                orderInfor.TRIPSHARING.additionInfo.yourOffer);
                    } else {
                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate + "\n" + orderInfor.TRIPSHARING.additionInfo.yourOffer);
                    }

                } else {
                    if(orderInfor.TRIPSHARING.checkOutDate!=null){
                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate + "," +
                                getString(com.login.R.string.sHotelCheckOut)+ orderInfor.TRIPSHARING.checkOutDate+"\n");
                    }else {
                        tvContent.setText(getString(com.login.R.string.sHotelCheckIn) + orderInfor.TRIPSHARING.checkInDate);
                    }
                }
            }
            // Fills the name and portrait views from TRIPSHARING.userId, which must parse as a
            // long; the callback adds nothing.
            if (orderInfor.TRIPSHARING.buyerUserId!=null){
                Tools.fillUserInfo(PublishOrderDetailActivity.this, Long.parseLong(orderInfor.TRIPSHARING.userId), tvUserName, imgUserPortal,
                        new SetUserInfoCallBack() {
                            @Override
                            public void setUserInfo(String username, String url, long imgVersion) {

                            }
                        });
            }

        }
    }

    /**
     * Binds every view field and registers this activity as the click listener for the like icon
     * and all action bars. onClick then tells them apart by view id.
     */
    private void initView() {
        mSimpleDraweeView=(SimpleDraweeView) findViewById(R.id.mSimpleDraweeView);
        tvtitle=(TextView)findViewById(R.id.tv_title);
        tvContent=(TextView)findViewById(R.id.tv_content);
        tvSharingPrice=(TextView)findViewById(R.id.tv_sharing_price);
        tvReleaseTime=(TextView)findViewById(R.id.tv_release_time);
        tvSharingType=(TextView)findViewById(R.id.tv_sharing_type);
        imageviewStar=(ImageView) findViewById(com.login.R.id.imageview_star);
        tvReadValue=(TextView)findViewById(R.id.tv_read_value);
        tvLikeValue=(TextView)findViewById(R.id.tv_like_value);
        imgUserPortal=(CircleImageView)findViewById(R.id.img_user_portal);
        tvUserName=(TextView)findViewById(R.id.tv_user_name);
        llMySharing=(LinearLayout)findViewById(R.id.ll_my_sharing);
        imFabulous=(ImageView)findViewById(R.id.im_fabulous);
        llConfirmFinish=(LinearLayout)findViewById(R.id.ll_confirm_finish);
        llCancelPublish=(LinearLayout)findViewById(R.id.ll_cancel_publish);
        llModifyPublish=(LinearLayout)findViewById(R.id.ll_modify_publish);
        llSharePublish=(LinearLayout)findViewById(R.id.ll_share_publish);
        llChatBtn=(LinearLayout)findViewById(R.id.ll_chat_btn);
        llPay=(LinearLayout)findViewById(R.id.ll_pay);
        llDelectFinish=(LinearLayout)findViewById(R.id.ll_delect_finish);
        imFabulous.setOnClickListener(this);
        llConfirmFinish.setOnClickListener(this);
        llCancelPublish.setOnClickListener(this);
        llModifyPublish.setOnClickListener(this);
        llSharePublish.setOnClickListener(this);
        llChatBtn.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llDelectFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id== com.login.R.id.btnBack) {
            finish();
        }else if (id==R.id.ll_pay) {
               // The order is registered with the server first, and PayActivity opens only when the
               // response carries code "1". Any other code, an unreadable body or an error does
               // nothing and shows no message.
               String sharingId= orderInfor.id;
               // The purchase request carries the order id and the fixed type "TRIPSHARING",
               // serialized to JSON by Gson as the orderInfo parameter.
               BuyerBuyBean buyBean = new BuyerBuyBean();
               buyBean.setId(orderInfor.id);
               buyBean.setOrderType("TRIPSHARING");
               Map<String, String> params = new HashMap<>();
               params.put("userId", userId);
               params.put("sharingId", sharingId);
               params.put("orderInfo", new Gson().toJson(buyBean));
               HttpUtiils.queryTripSharingBuyerBuy(params, new StringCallback() {
                   @Override
                   public void onError(Call call, Exception e, int id) {

                   }

                   @Override
                   public void onResponse(String response, int id) {
                       try {
                           if (!new JSONObject(response).getString("code").equals("1")) {
                               return;
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                           return;
                       }
                       // The total always comes from orderInfor, whatever mode the screen opened
                       // in.
                       String amount =orderInfor.TRIPSHARING.sharingPrice;
                       ArrayList<NewOrderBean> list = new ArrayList<>();
                       NewOrderBean bean = new NewOrderBean();
                       // The order id must parse as a long.
                       bean.setId(Long.parseLong(sharingId));
                       // The total is converted from the order's currency into the RMB display
                       // price, and the bean's currency is set to "CNY" to match.
                       bean.setTotalAmount(UnitConvert.getShowRmbPrice(Float.parseFloat(amount), UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency))+"");
                       bean.setCurrency("CNY");
                       bean.setOrderType("TRIPSHARING");;
                       // The receipt amount takes its price and currency from the source the
                       // screen was filled from. For example, in push mode with sharingPrice
                       // "12.5", it is getShowRmbPrice(12.5, that sharing's currency) as text.
                       // Push mode needs the fetch to have succeeded first, because it reads
                       // mMysharingBean.
                       bean.setReceiptAmount(UnitConvert.getShowRmbPrice(pushType.equals("push")?Float.parseFloat(mMysharingBean.sharingObjs.get(0).sharingPrice):type.equals("pay")&&mTripSharBean!=null?mTripSharBean.getSharingPrice():Float.parseFloat(orderInfor.TRIPSHARING.sharingPrice), pushType.equals("push")?UnitConvert.getCurrencyByStr(mMysharingBean.sharingObjs.get(0).currency):type.equals("pay")&&mTripSharBean!=null?UnitConvert.getCurrencyByStr(mTripSharBean.getCurrency()): UnitConvert.getCurrencyByStr(orderInfor.TRIPSHARING.currency))+"");
                       list.add(bean);
                       Intent intent = new Intent(PublishOrderDetailActivity.this, PayActivity.class);
                       // PayActivity receives a one-element list of order beans under the key
                       // "list".
                       intent.putExtra("list", list);
                       startActivity(intent);
                   }
               });

        }else if (id== R.id.ll_chat_btn) {
               // The chat partner comes from the same source as the view: the push sharing's
               // userId, the pay bean's id from getBoobuzInfoBean(), or the order's sharing userId
               // parsed as a long.
               if (pushType.equals("push")){
                   Tools.jump2BoobuzPage(this, Long.parseLong(mMysharingBean.sharingObjs.get(0).userId));
               }else {
                   if (type.equals("pay") && mTripSharBean != null) {
                       Tools.jump2BoobuzPage(this, mTripSharBean.getBoobuzInfoBean().getId());
                   } else {
                       Tools.jump2BoobuzPage(this, Long.parseLong(orderInfor.TRIPSHARING.userId));

                   }
               }
        }else if (id== R.id.ll_delect_finish) {
            // Delete uses the pushed id in push mode and orderInfor.id otherwise.
            DialogShowLogic.showDialog(this,"",false);
            String sharingId= pushType.equals("push") ? pushSharingId : orderInfor.id;
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("sharingId", sharingId);
            params.put("loginId",loginId);
            HttpUtiils.queryTripSharingBuyersDelete(params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Debuglog.i("SharingDetailActivity","买家删除TripSharing记录");
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onResponse(String response, int id) {
                    Debuglog.i("SharingDetailActivity","买家删除TripSharing记录"+response);
                    DialogShowLogic.dimissDialog();
                    finish();
                }
            });
        }else if (id== R.id.ll_cancel_publish) {
            // Cancel sends orderInfor.id in every mode. The screen closes only on code "1".
            DialogShowLogic.showDialog(this,"",false);
            String sharingId= orderInfor.id;
            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("sharingId", sharingId);
            params.put("loginId",loginId);
            HttpUtiils.queryTripSharingBuyersCancel(params, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Debuglog.i("SharingDetailActivity","买家取消sharing访问失败");
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onResponse(String response, int id) {
                    DialogShowLogic.dimissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        // Code "1" shows the success toast and closes the screen. Codes "2" and
                        // "98" show the failure toast, and any other code shows nothing.
                        if(code.equals("1")){
                            ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.login.R.string.sAlertDeleteSuccess));
                            finish();
                        }
                        if(code.equals("2")){
                            ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.login.R.string.sAlertDeleteFail));
                        }
                        if(code.equals("98")){
                            ToastUtils.showToast(PublishOrderDetailActivity.this,getResources().getString(com.login.R.string.sAlertDeleteFail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply is logged whether or not it parsed.
                    Debuglog.i("SharingDetailActivity","买家取消sharing访问成功"+response);
                }
            });
        }else if (id== R.id.ll_confirm_finish){
               // The confirmed id follows the usual source order; in pay mode it is the bean's oid
               // as text, not its sharing id.
               DialogShowLogic.showDialog(this,"",false);
               String sharingId;
               if (pushType.equals("push")) {
                   sharingId = pushSharingId;
               }else if (type.equals("pay") && mTripSharBean != null){
                   sharingId = mTripSharBean.getOid() + "";
               }else {
                   sharingId = orderInfor.id;
               }
               Map<String, String> params = new HashMap<>();
               params.put("userId", userId);
               params.put("sharingId", sharingId);
               params.put("loginId",loginId);
            Debuglog.i("SharingDetailActivity","买家确认sharing访问参数userId"+userId+"sharingId"+sharingId+"loginId"+loginId);
               HttpUtiils.queryTripSharingBuyersConfirmed(params, new StringCallback() {
                   @Override
                   public void onError(Call call, Exception e, int id) {
                       DialogShowLogic.dimissDialog();
                       Debuglog.i("SharingDetailActivity","买家确认sharing访问失败");
                   }

                   @Override
                   public void onResponse(String response, int id) {
                       DialogShowLogic.dimissDialog();
                       Debuglog.i("SharingDetailActivity","卖家确认sharing访问成功"+response);
                       try {
                           JSONObject jsonObject = new JSONObject(response);
                           String code = jsonObject.getString("code");
                           if(code.equals("1")){
                               llConfirmFinish.setVisibility(View.GONE);
                               llCancelPublish.setVisibility(View.GONE);
                               llDelectFinish.setVisibility(View.GONE);
                               llModifyPublish.setVisibility(View.GONE);
                               llSharePublish.setVisibility(View.GONE);
                               llMySharing.setVisibility(View.GONE);
                               llChatBtn.setVisibility(View.VISIBLE);
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
               });
           }

    }
}

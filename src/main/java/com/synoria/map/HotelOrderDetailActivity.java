/*
 * Shows the details of one booked hotel order that arrives in the launching intent. onCreate reads
 * the order, looks up the views, and calls initData. initData resolves the hotel's map point on
 * CommonApplication.zorroHandler and then calls getExpediaOrderDetail. That method first fills the
 * views from the itinerary saved in OrderOperDb, then requests the itinerary from the server,
 * normalizes and parses the JSON, saves it back, and repaints the page with one view per room. The
 * click handlers read infoBarItem, infoBarItems and itineraryBean, which these loads write, and a
 * draggable partner button is kept inside the screen size reported by the root layout.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.common.CommonApplication;
import com.common.download.ParseJson;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.login.activitys.UserAgreementActivity;
import com.synoria.db.OrderOperDb;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelConfirmationBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelOrderRoomDetailView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener: initView registers the detail rows with this activity, and
 * onClick tells them apart by view id.
 */
public class HotelOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context mContext;
    private TextView nameTv;
    private TextView contentTv;
    private TextView addressTv;
    private TextView hotelPhoneTv;
    private View hotelPhoneView;
    private TextView giftTv;

    private TextView payStatusTv;
    private TextView grandTotalTv;
    private TextView cardHolderTv;
    private TextView billingAddressTv;
    private TextView telephoneTv;
    private TextView additionalBenefitTv;
    private TextView paymentInfoTipTv;
    private View cancelLayout;
    private View nonRefundableView;
    private TextView nonRefundableTv;
    private View giftLayout;

    private LinearLayout roomContainerView;

    /**
     * The order passed in under the "expediaOrderBean" extra. Almost every method reads it, and it
     * is handed on to the room views and to the cancellation screen.
     */
    private ExpediaOrderBean expediaOrderBean;

    /**
     * Replaced whole by each itinerary load, local or remote. Element 0 drives the phone, payment
     * status, extra benefit and cancel row, and each element becomes one numbered room view.
     */
    private List<HotelConfirmationBean> hotelConfirmation = new ArrayList<>();

    private SimpleDraweeView thumbImg;

    /**
     * Starts empty and is filled from the order's additional info. If it is still empty when the
     * POI is found, it is built from the online picture path instead.
     */
    private String orderThumbUrl = "";
    private String hotelWholeAddress = "";

    /**
     * getNativeData adds one item each time it runs. The item starts as a default instance, so the
     * non-null checks in onClick pass even before the lookup has replaced it.
     */
    private List<InfoBarItem> infoBarItems = new ArrayList<>();
    private InfoBarItem infoBarItem = new InfoBarItem();

    private RecommendPOIBean[] recommendPOIBeen;
    /**
     * Set to true only when the thumbnail had to come from the online POI picture. In that case
     * the server's hotel address is shown instead of the passed-in whole address.
     */
    private boolean isOnlineHotel = false;

    private String hotelPhoneNumber = "";
    private View checkInInstructionView;
    private View hotelInformationView;
    private View hotelOnMapView;
    //alert window start
    private int lastX, lastY;
    /**
     * Written only by the root layout's size listener, so they stay 0 until the first size change
     * is reported.
     */
    private int screenWidth;
    private int screenHeight;
    public ImageButton alertWinImg;
    private RelativeLayout.LayoutParams alertImgBtnParams;
    /**
     * True when the last gesture ended within 5 px of where it began on both axes. The button's
     * click listener ignores the click when this is false.
     */
    private boolean clickormove;
    private int downX;
    private int downY;
    /**
     * The largest margins that still keep the 60 dp button fully on screen. onConfigurationChanged
     * clamps the saved margins to them.
     */
    private int maxLeftMargin;
    private int maxTopMargin;
    /**
     * Static so that another screen can request a reload. onResume reloads the order once when
     * this is set and then clears it.
     */
    public static boolean needToRefresh;
    /**
     * Set only by a successful server parse. It is passed to the cancellation screen and read by
     * the check-in and cancel-policy clicks.
     */
    ItineraryBean itineraryBean;

    /**
     * Shows the partner button, picking the Expedia drawable by build type. It installs a drag
     * handler and a click handler; a click opens UserAgreementActivity with type 5 when bExpedia
     * is true and 6 otherwise.
     */
    public void showFloatButton(final boolean bExpedia)
    {
        alertWinImg = (ImageButton) findViewById(R.id.alert_window_imagebtn);
        alertWinImg.setVisibility(View.VISIBLE);
        if(VersionDef.RELEASE_VERSION){
            alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);
        }else {
            alertWinImg.setBackgroundResource(bExpedia? R.drawable.partner_expedia_debug :R.drawable.partner_viator);
        }
        // Returns false so the view still handles the gesture itself and fires its click listener.
        // That click comes after ACTION_UP has already set clickormove for the gesture.
        alertWinImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();// 获取初始化位置
                        lastY = (int) event.getRawY();
                        // The press point is kept apart from lastX and lastY because those advance
                        // on every move.
                        downX = lastX;
                        downY = lastY;

                        break;
                    case MotionEvent.ACTION_UP:
                        {
                            // Example: a press at (100,200) released at (103,198) moves 3 and -2,
                            // both within 5, so it counts as a click. A release at (120,200)
                            // counts as a drag, and the click is ignored.
                            int xMove = (int) (event.getRawX()-downX);
                            int yMove = (int) (event.getRawY()-downY);
                            if (Math.abs(xMove)<=5&&Math.abs(yMove)<=5){
                                clickormove = true;
                            }else
                                clickormove = false;

                            // v.layout during a move only shifts the view until the next layout
                            // pass. Margins copied from the final left and top fix the position,
                            // and onConfigurationChanged reuses the saved params.
                            alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(HotelOrderDetailActivity.this,60),Tools.dip2px(HotelOrderDetailActivity.this,60));
                            alertImgBtnParams.leftMargin= v.getLeft();
                            alertImgBtnParams.topMargin =v.getTop();

                            Debuglog.i("buttonmargin","onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
                            alertImgBtnParams.setMargins(v.getLeft(),v.getTop(),0,0);
                            v.setLayoutParams(alertImgBtnParams);

                        }
                        break;
                    case MotionEvent.ACTION_MOVE:


                        // The delta since the previous event shifts all four edges alike, so the
                        // button keeps its size.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int l = v.getLeft() + dx;
                        int b = v.getBottom() + dy;
                        int r = v.getRight() + dx;
                        int t = v.getTop() + dy;
                        // 下面判断移动是否超出屏幕
                        if (l < 0) {
                            // Clamping moves the opposite edge too, keeping the width. Example: a
                            // 150 px button with screenWidth 1080 dragged so that r=1150 gets
                            // r=1080 and l=930.
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (r > screenWidth) {
                            r = screenWidth;
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > screenHeight) {
                            b = screenHeight;
                            t = b - v.getHeight();
                        }
                        v.layout(l, t, r, b);
                        // Saved after layout so that the next move applies only the change since
                        // this event.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }
                return false;
            }
        });
        alertWinImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (clickormove){
                    Intent intent =new Intent(HotelOrderDetailActivity.this,UserAgreementActivity.class);
                    intent.putExtra("type",bExpedia?5:6);
                    startActivity(intent);
                }

            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_attraction_detail);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        // The order is dereferenced right away, so the activity needs this extra.
        // hotelWholeAddress may be null, and TextUtils.isEmpty treats that as empty in the later
        // checks.
        expediaOrderBean = (ExpediaOrderBean) getIntent().getSerializableExtra("expediaOrderBean");
        if (expediaOrderBean.getAdditionalInfo()!=null){
            orderThumbUrl = expediaOrderBean.getAdditionalInfo().getHotelImgURL();
        }
        hotelWholeAddress = getIntent().getStringExtra("hotelWholeAddress");
    }

    /**
     * Finds the views and registers the tappable rows. The voucher, amendment and issues rows are
     * hidden, and the cancellation row stays hidden until the server reports a refundable rate.
     */
    private void initView() {
        ((TextView) findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sSharingOrderDetail);
        nameTv = (TextView)findViewById(R.id.tv_order_name);
        thumbImg = (SimpleDraweeView)findViewById(R.id.thumb_img);
        contentTv = (TextView)findViewById(com.login.R.id.textview_content);
        addressTv = (TextView)findViewById(R.id.tv_order_address);
        hotelPhoneTv = (TextView)findViewById(R.id.tv_phone_value);
        hotelPhoneView = findViewById(R.id.ll_hotel_phone);
        hotelPhoneView.setOnClickListener(this);
        giftTv = (TextView)findViewById(com.login.R.id.textview_boobuz_gift);

        payStatusTv = (TextView)findViewById(R.id.tv_payment_status);
        grandTotalTv = (TextView)findViewById(R.id.tv_grand_total);
        cardHolderTv = (TextView)findViewById(R.id.tv_card_holder_value);
        billingAddressTv = (TextView)findViewById(R.id.tv_billing_address_value);
        telephoneTv = (TextView)findViewById(R.id.tv_telephone_value);
        additionalBenefitTv = (TextView)findViewById(R.id.tv_additional_benefit_value);
        paymentInfoTipTv = (TextView)findViewById(R.id.tv_payment_info_tip);

        roomContainerView = (LinearLayout)findViewById(R.id.ll_room_container);

        findViewById(R.id.layout_voucher).setVisibility(View.GONE);
        findViewById(R.id.layout_amendment).setVisibility(View.GONE);

        findViewById(R.id.fl_hotel_information).setOnClickListener(this);
        findViewById(R.id.fl_hotel_on_map).setOnClickListener(this);
        findViewById(R.id.fl_checkin_instruction).setOnClickListener(this);
        findViewById(R.id.fl_cancel_policy).setOnClickListener(this);


        cancelLayout = findViewById(R.id.layout_cancellation);
        cancelLayout.setOnClickListener(this);
        cancelLayout.setVisibility(View.GONE);

        findViewById(R.id.layout_issues).setVisibility(View.GONE);

        ((CustomRelativeLayout) findViewById(com.login.R.id.fragment_layout)).setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                screenWidth = w;
                screenHeight = h;
                maxLeftMargin = screenWidth-Tools.dip2px(HotelOrderDetailActivity.this,60);
                maxTopMargin = screenHeight-Tools.dip2px(HotelOrderDetailActivity.this,60);
            }
        });

        cancelLayout = findViewById(R.id.layout_cancellation);

        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);

        nonRefundableView = findViewById(R.id.layout_nonrefundable_tip);
        nonRefundableTv = (TextView)findViewById(R.id.tv_nonrefundable_tip);
        nonRefundableView.setOnClickListener(this);
        // This screen always shows the Expedia variant of the button.
        showFloatButton(true);
    }

    /**
     * The POI lookup runs only when the order has additional info. The refund tip text comes from
     * the order's own flag, before any itinerary is loaded.
     */
    private void initData() {
        nameTv.setText(expediaOrderBean.getHotelName());

        if (expediaOrderBean!=null&&expediaOrderBean.getAdditionalInfo()!=null){
            final StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
            staticPOIInfo.m_sStaticName = expediaOrderBean.getAdditionalInfo().getStaticName();
            // The static coordinates are cast to int to fit the StaticPOIInfo fields, so any
            // fraction is dropped.
            staticPOIInfo.m_nStaticLat = (int) expediaOrderBean.getAdditionalInfo().getStaticLat();
            staticPOIInfo.m_nStaticLng = (int) expediaOrderBean.getAdditionalInfo().getStaticLng();
            getNativeData(staticPOIInfo,expediaOrderBean.getHotelId(),expediaOrderBean.getHotelName());
        }
        if (!expediaOrderBean.isNonRefundable()) {
            nonRefundableTv.setText(com.login.R.string.sFreeCancellation);
        }
        else {
            nonRefundableTv.setText(com.login.R.string.sNonRefundable);
        }

        getExpediaOrderDetail();
    }

    /**
     * Runs later on CommonApplication.zorroHandler, not in line. Until it runs, infoBarItem is the
     * default instance and infoBarItems is empty.
     */
    public void getNativeData(final StaticPOIInfo staticPOIInfo, final String orderHotelId, final String orderHotelName) {

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);
                // An id of 0 means no POI matched. The item is then built from the static
                // coordinates converted to Mercator and the order's hotel name, and Long.parseLong
                // throws if the hotel id is not numeric.
                if (poiId == 0) {
                    MPoint mPoint = MathLib.StaticLatLon2Mercat(staticPOIInfo.m_nStaticLat, staticPOIInfo.m_nStaticLng);
                    infoBarItem.m_fx = mPoint.x;
                    infoBarItem.m_fy = mPoint.y;
                    infoBarItem.m_sStaticName = staticPOIInfo.m_sStaticName;
                    infoBarItem.m_nStaticLat = staticPOIInfo.m_nStaticLat;
                    infoBarItem.m_nStaticLng = staticPOIInfo.m_nStaticLng;
                    infoBarItem.m_strSimpleName = orderHotelName;
                    infoBarItem.m_poiRecommendedType = 50;
                    infoBarItem.m_OrigPoitype =  infoBarItem.m_poiRecommendedType;
                    infoBarItem.m_poiSponsorType =  infoBarItem.m_poiRecommendedType;
                    infoBarItem.isFavoriteOrHistory = true;
                    infoBarItem.isLoadOnLineInfo = true;
                    infoBarItem.m_nPoiId = Long.parseLong(orderHotelId);
                } else {
                    // The native lookup takes an array of ids. Only one id is passed, so its
                    // result is element 0.
                    long[] lLong = new long[1];
                    lLong[0] = poiId;
                    recommendPOIBeen = CTopWnd.GetRecommendInfoByPoiIds(lLong);
                    infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBeen[0],null,getString(com.login.R.string.sHotel),true);
                    // The order's own image is preferred, then the POI's online picture. If
                    // neither exists, a placeholder drawable is shown.
                    if (!TextUtils.isEmpty(orderThumbUrl)) {
                        ImageLoader.loadImage(thumbImg, orderThumbUrl, com.login.R.drawable.poiphoto_loading_s);
                    } else {
                        isOnlineHotel = true;
                        orderThumbUrl = Tools.getOnlinePicUrl(recommendPOIBeen[0].m_sOnlineRelativePath, recommendPOIBeen[0].m_lPicId + "", false);
                        if (!orderThumbUrl.isEmpty()) {
                            ImageLoader.loadImage(thumbImg, orderThumbUrl, com.login.R.drawable.poiphoto_loading_s);
                        } else {
                            ImageLoader.loadDrawable(thumbImg, com.login.R.drawable.poiphoto_50);
                        }

                    }
                }
                // Each run appends one item, and the list goes to SearchLogic together with the
                // item.
                infoBarItems.add(infoBarItem);
            }
        });
    }

    private final  int GET_ORDER_INFO = 0;
    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity. Only
     * GET_ORDER_INFO is handled, and it reloads the order.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==GET_ORDER_INFO)
            {
                getExpediaOrderDetail();
            }
        }
    };

    /**
     * Works in two stages. The saved itinerary is painted at once, then a server request repaints
     * everything, saves the result and builds the room views.
     */
    private void getExpediaOrderDetail() {
        // The saved copy is keyed by itinerary id and email. It is final so that onFailure can
        // check whether anything was shown.
        final ItineraryBean database_orderDetailBean = OrderOperDb.getInstance().getExpediaItinerary(expediaOrderBean.getItineraryId(),expediaOrderBean.getEmail());
        if (database_orderDetailBean==null){
            Debuglog.i("!!!@@@","本地itinerarybean为空");
        }else {
            Debuglog.i("!!!@@@","11111111");

            hotelConfirmation = database_orderDetailBean.getHotelConfirmation();
            // A passed-in whole address takes priority over the address saved with the itinerary.
            if (TextUtils.isEmpty(hotelWholeAddress)) {
                addressTv.setText(getString(com.login.R.string.sAddress) + " " + database_orderDetailBean.getHotelAddress());
            }else
            {
                addressTv.setText(getString(com.login.R.string.sAddress) + " " + hotelWholeAddress);
            }
            hotelPhoneNumber = database_orderDetailBean.getPhoneNumber();
            if (!TextUtils.equals(hotelPhoneNumber, "")) {
                hotelPhoneView.setVisibility(View.VISIBLE);
                hotelPhoneTv.setText(" " + database_orderDetailBean.getPhoneNumber());
            }
            contentTv.setText(database_orderDetailBean.getOrderInfo(this,expediaOrderBean.getNumberOfRoomsBooked()));
            grandTotalTv.setText(getString(com.login.R.string.sGrandTotalWithColon) + " " + database_orderDetailBean.getGrandTotal());
            cardHolderTv.setText(" " + database_orderDetailBean.getCustomer().getFirstName() + " " + database_orderDetailBean.getCustomer().getLastName());
            telephoneTv.setText(database_orderDetailBean.getReservationGuestInfo().getHomePhone());
        }
        // While the request is pending, the back key dismisses the loading dialog and closes the
        // activity. The listener returns false, so the key is not consumed.
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), false);
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });

        HttpServicesImp.getInstance().queryExpediaItineray(expediaOrderBean.getItineraryId(), expediaOrderBean.getEmail(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean fromCache) {
                // Rewrites every quote followed by "@" into a plain quote, so "@key" becomes
                // "key". Then each named element is passed to ParseJson in turn, and each call's
                // result feeds the next.
                String response = ParseJson.jsonToArray(result.replaceAll("\"@", "\""), "\\\"ReservationGuest\\\"");
                response = ParseJson.jsonToArray(response, "\\\"Hotel\\\"");
                response = ParseJson.jsonToArray(response, "\\\"HotelConfirmation\\\"");
                response = ParseJson.jsonToArray(response, "\\\"RateInfo\\\"");
                response = ParseJson.jsonToArray(response, "\\\"NightlyRate\\\"");
                response = ParseJson.jsonToArray(response, "\\\"Surcharge\\\"");
                response = ParseJson.jsonToArray(response, "\\\"HotelFee\\\"");
                response = ParseJson.jsonToArray(response, "\\\"ValueAdd\\\"");
                try {
                    // The itinerary sits inside a string under "response", which is parsed a
                    // second time. A missing key on the path response, HotelItineraryResponse,
                    // Itinerary throws, and the catch below only dismisses the dialog.
                    JSONObject j1 = new JSONObject(response);
                    String r = j1.getString("response");

                    JSONObject j2 = new JSONObject(r);
                    JSONObject j3 = j2.getJSONObject("HotelItineraryResponse");
                    JSONObject j4 = j3.getJSONObject("Itinerary");

                    // Gson maps the Itinerary object; the else branch handles a null result.
                    itineraryBean = new Gson().fromJson(j4.toString(), ItineraryBean.class);

                    if (itineraryBean != null) {

                        hotelConfirmation = itineraryBean.getHotelConfirmation();

                        DialogShowLogic.dimissDialog();

                        // The currency is copied from the order before saving, so the stored copy
                        // carries it for the next local load. The save happens before any view
                        // update.
                        itineraryBean.setCurrency(expediaOrderBean.getChargeableCurrency());
                        OrderOperDb.getInstance().saveOrUpdateExpediaDetail(expediaOrderBean.getItineraryId(),expediaOrderBean.getEmail(),itineraryBean);

                        // When the thumbnail came from the online POI, the server address wins
                        // even if a whole address was passed in.
                        if ( isOnlineHotel || TextUtils.isEmpty(hotelWholeAddress)) {
                            addressTv.setText(getString(com.login.R.string.sAddress) + " " + itineraryBean.getHotelAddress());
                        }
                        else {
                            addressTv.setText(getString(com.login.R.string.sAddress) + " " + hotelWholeAddress);
                        }
                        hotelPhoneNumber = itineraryBean.getPhoneNumber();
                        hotelPhoneNumber = hotelConfirmation.get(0).getHotel().get(0).getPhone();
                        if (!TextUtils.isEmpty(hotelPhoneNumber)) {
                            hotelPhoneView.setVisibility(View.VISIBLE);
                            hotelPhoneTv.setText(" " + hotelPhoneNumber);
                        }
                        contentTv.setText(itineraryBean.getOrderInfo(HotelOrderDetailActivity.this,expediaOrderBean.getNumberOfRoomsBooked()));
                        grandTotalTv.setText(getString(com.login.R.string.sGrandTotalWithColon) + " " + itineraryBean.getGrandTotal());

                        // Payment labels are set only for status "CF". A first rate type other
                        // than "MerchantStandard" shows pay at hotel; "MerchantStandard" shows
                        // paid.
                        if (hotelConfirmation.get(0).getStatus().equals("CF")) {
                            if (!TextUtils.equals(hotelConfirmation.get(0).getRateInfos().RateInfo.get(0).getRateType(), "MerchantStandard")) {
                                payStatusTv.setVisibility(View.VISIBLE);
                                payStatusTv.setText(com.login.R.string.sPayStatusPayAtHotel);
                                paymentInfoTipTv.setText(com.login.R.string.sHotelOrderPricePayLaterTip);
                            }
                            else {
                                payStatusTv.setVisibility(View.VISIBLE);
                                payStatusTv.setText(com.login.R.string.sPayStatusPaid);
                                paymentInfoTipTv.setText(com.login.R.string.sHotelOrderPricePayNowTip);
                            }
                        }
                        cardHolderTv.setText(itineraryBean.getCustomer().getFirstName() + " " + itineraryBean.getCustomer().getLastName());
                        billingAddressTv.setText(itineraryBean.getCustomer().getCustomerAddresses().getBillingAddress());
                        telephoneTv.setText(itineraryBean.getCustomer().getHomePhone());
                        // The room list is cleared first, so a reload from onResume does not
                        // duplicate rooms. Rooms are numbered from 1, so three confirmations
                        // become rooms 1, 2 and 3.
                        final int length = hotelConfirmation.size();
                        roomContainerView.removeAllViews();
                        for (int i = 0; i < length; i++) {
                            roomContainerView.addView(new HotelOrderRoomDetailView(mContext, i + 1, hotelConfirmation.get(i), expediaOrderBean, itineraryBean,true));
                        }

                        if (hotelConfirmation.get(0).getValueAdds() != null) {
                            additionalBenefitTv.setText(hotelConfirmation.get(0).getValueAdds().getAdditioinalBenefits());
                        }


                        // The cancellation row becomes visible only when the first rate is
                        // refundable.
                        if (!hotelConfirmation.get(0).getRateInfos().RateInfo.get(0).nonRefundable) {
                            cancelLayout.setVisibility(View.VISIBLE);
                        }

                        itineraryBean.getPrice();
                        // The gift text and its row are both hidden after every successful load.
                        giftTv.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        if (itineraryBean == null) {
                            DialogShowLogic.dimissDialog();
                            ToastUtils.showToast(mContext, getString(com.login.R.string.sWrongExpediaOrderTip));
                            finish();
                        }
                    }
                }catch (Exception e)
                {
                    // On a parse error the dialog is closed, and any values already painted from
                    // the saved copy stay on screen.
                    Debuglog.i("!!!@@@","666666"+e.toString());
                    DialogShowLogic.dimissDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Without a locally saved itinerary there is nothing to show
                DialogShowLogic.dimissDialog();
                if (database_orderDetailBean == null) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The params are null until the first drag ends, so a button that was never moved
                // is left alone.
                if (alertImgBtnParams != null) {
                    int curLeftMargin = alertImgBtnParams.leftMargin;
                    int curTopMargin = alertImgBtnParams.topMargin;
                    Debuglog.i("buttonmargin", "leftMargin=" + curLeftMargin + ",topMargin=" + curTopMargin);

                    if (maxTopMargin <= curTopMargin)
                        alertImgBtnParams.topMargin = maxTopMargin;
                    else
                        alertImgBtnParams.topMargin = curTopMargin;

                    if (maxLeftMargin <= curLeftMargin)
                        alertImgBtnParams.leftMargin = maxLeftMargin;
                    else
                        alertImgBtnParams.leftMargin = curLeftMargin;

                    Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);

                    alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
                    alertWinImg.setLayoutParams(alertImgBtnParams);
                }
            }
        },100);



    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_amendment:
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra("url", "https://www.expedia.com/");
                startActivity(intent);
                break;
            case R.id.layout_cancellation:
                intent.setClass(this, HotelCancellationActivity.class);
                intent.putExtra("ExpediaOrderBean", expediaOrderBean);
                intent.putExtra("ItineraryBean", itineraryBean);
                startActivity(intent);
                break;
            case R.id.layout_issues:
                break;
            case R.id.layout_boobuz_gift:
                Tools.jump2BoobuzSharingGiftInstruction(this, false);
                break;
            case R.id.ll_hotel_phone:
                PhoneUtils.callPhoneNumber(mContext, hotelPhoneNumber);
                break;
            case R.id.fl_hotel_information:
                // SearchLogic gets the whole list and the current item. The item is the default
                // instance until getNativeData has run.
                if (infoBarItem!=null){
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) mContext,infoBarItems, infoBarItem,2,0,0,infoBarItem.m_poiRecommendedType);
                }
                break;
            case R.id.fl_hotel_on_map:
                if (infoBarItem!=null)

                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext,infoBarItems, infoBarItem,2,0,0,infoBarItem.m_poiRecommendedType);
                break;
            case R.id.fl_checkin_instruction:
                // Reads itineraryBean, which only a successful server response sets. Without
                // special instructions, only the generic check-in text is shown; with them, the
                // special text comes before it.
                Intent mIntent = new Intent(mContext, TbWebViewActivity.class);
                mIntent.putExtra("title", getString(com.login.R.string.sCheckInInstruction));
                if (itineraryBean.getHotelConfirmation().get(0).getHotel().get(0).getSpecialCheckInInstructions()==null){
                    mIntent.putExtra("text", getString(com.login.R.string.sHotelOrderDetailCheckInInstruction));
                }else
                    mIntent.putExtra("text", itineraryBean.getHotelConfirmation().get(0).getHotel().get(0).getSpecialCheckInInstructions()+" "+getString(com.login.R.string.sHotelOrderDetailCheckInInstruction));
                mIntent.putExtra("isOnlyDisplay", true);
                startActivity(mIntent);
                break;
            case R.id.fl_cancel_policy:
            // Both the cancel-policy row and the refund tip show the first rate's cancellation
            // policy, read from the server itinerary.
            case R.id.layout_nonrefundable_tip:
                mIntent = new Intent(mContext, TbWebViewActivity.class);
                mIntent.putExtra("title",getString(com.login.R.string.sCancelPolicy));
                mIntent.putExtra("text",itineraryBean.getHotelConfirmation().get(0).getRateInfos().getRateInfo().get(0).getCancellationPolicy());
                mIntent.putExtra("isOnlyDisplay", true);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needToRefresh){
            getExpediaOrderDetail();
            needToRefresh = false;
        }
    }
}

/*
 * Shows the confirmation screen after a hotel room booking and offers actions that follow from it.
 * getIntentData reads the reservation response and the guest and hotel extras from the launching
 * Intent, and when a response is present copies its fields into an order bean with an attached
 * additional-info bean. initView binds the title and the clickable views, and setListener routes
 * all of them to onClick. The share and check-order actions pass the order bean to the next
 * screen; the store-to-trip action builds an info item on CommonApplication.zorroHandler and sends
 * it to mHandler. Every click ends in finish(), so this screen closes after any action.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.common.CommonApplication;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.bean.ExpediaOrderAdditionalBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.HotelRoomReservationResponseBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.tripsharing.PublishHotelSharingActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.MarqueeTextView;
import com.login.R;

/**
 * 成功预订界面
 *
 */
public class BookingSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity; it is used as the Intent context and as the obj of the message sent to
     * mHandler.
     */
    private Context mContext;
    private HotelRoomReservationResponseBean hotelRoomReservationResponseBean;
    /**
     * Built only when the response extra is present; otherwise it stays null and null is what the
     * share and order-detail Intents carry.
     */
    private ExpediaOrderBean expediaOrderBean;

    /**
     * The "" initial values here and on hotelImgURL and hotelWholeAddress are replaced by
     * getStringExtra, which returns null when the extra is missing.
     */
    private String guestPhone = "";
    private String guestEmail;
    private String hotelID;
    private String hotelImgURL = "";
    private String hotelWholeAddress = "";
    /**
     * Latitude from the Intent, defaulting to 0; it is passed to setStaticLat.
     */
    private double staticLan;
    private double staticLng;
    private String staticName;
    private String price;
    private TextView tvShareThisRoom;
    private TextView tvCheckMyOrder;
    private MarqueeTextView topTitle;
    private View bookAnotherRoomView;
    private View checkMyOrderView;
    private TextView tvboobuzGift;
    private View storeToTripView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_succeed);
        mContext = this;
        // The Intent is read before any listener is attached, so expediaOrderBean is already set,
        // or known to be null, when onClick can first run.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // The cast yields null when the extra is absent, which skips building the order bean.
        hotelRoomReservationResponseBean = (HotelRoomReservationResponseBean)
                getIntent().getSerializableExtra("HotelRoomReservationResponseBean");
        hotelID = intent.getStringExtra("hotelId");
        guestEmail = intent.getStringExtra("guestEmail");
        guestPhone = intent.getStringExtra("guestPhone");
        hotelImgURL = intent.getStringExtra("orderThumb");
        hotelWholeAddress = intent.getStringExtra("hotelWholeAddress");
        staticLan = intent.getDoubleExtra("staticLan", 0);
        staticLng = intent.getDoubleExtra("staticLng", 0);
        staticName = intent.getStringExtra("staticName");
        price = intent.getStringExtra("price");

        if (hotelRoomReservationResponseBean != null) {
            setExpediaOrderBean();
        }
    }

    private void setExpediaOrderBean() {
        expediaOrderBean = new ExpediaOrderBean();
        expediaOrderBean.setItineraryId(hotelRoomReservationResponseBean.getItineraryId());
        expediaOrderBean.setEmail(guestEmail);
        expediaOrderBean.setSupplierType(hotelRoomReservationResponseBean.getSupplierType());
        expediaOrderBean.setProcessedWithConfirmation(hotelRoomReservationResponseBean.getProcessedWithConfirmation());
        expediaOrderBean.setReservationStatusCode(hotelRoomReservationResponseBean.getReservationStatusCode());
        expediaOrderBean.setExistingItinerary(hotelRoomReservationResponseBean.getExistingItinerary());
        expediaOrderBean.setNumberOfRoomsBooked(hotelRoomReservationResponseBean.getNumberOfRoomsBooked());
        expediaOrderBean.setCheckInInstructions(hotelRoomReservationResponseBean.getCheckInInstructions());
        expediaOrderBean.setArrivalDate(hotelRoomReservationResponseBean.getArrivalDate());
        expediaOrderBean.setDepartureDate(hotelRoomReservationResponseBean.getDepartureDate());
        // The hotel id comes from the Intent extra, not from the response.
        expediaOrderBean.setHotelId(hotelID);
        expediaOrderBean.setHotelName(hotelRoomReservationResponseBean.getHotelName());
        expediaOrderBean.setHotelAddress(hotelRoomReservationResponseBean.getHotelAddress());
        expediaOrderBean.setHotelCity(hotelRoomReservationResponseBean.getHotelCity());
        // State or province is always set to an empty string.
        expediaOrderBean.setHotelStateProvinceCode("");
        expediaOrderBean.setHotelCountryCode(hotelRoomReservationResponseBean.getHotelCountryCode());
        expediaOrderBean.setHotelPostalCode(hotelRoomReservationResponseBean.getHotelPostalCode());
        expediaOrderBean.setRoomDescription(hotelRoomReservationResponseBean.getRoomDescription());
        expediaOrderBean.setRateOccupancyPerRoom(hotelRoomReservationResponseBean.getRateOccupancyPerRoom());

        // Each line reads the first rate info entry. An exception at any point skips the remaining
        // lines but keeps fields already set. For example, an empty cancel-policy list makes the
        // get(0) call in the currency line throw, so the rate type, cancellation policy and policy
        // list are set, while the currency, gross profit and non-refundable flag are not.
        try {
            expediaOrderBean.setRateType(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getRateType());
            expediaOrderBean.setCancellationPolicy(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getCancellationPolicy());
            expediaOrderBean.setCancelPolicyInfoList(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getCancelPolicyInfoList());
            expediaOrderBean.setChargeableCurrency(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getCancelPolicyInfoList().getCancelPolicyInfo().get(0).getCurrencyCode());
            expediaOrderBean.setGrossProfitOnline(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).getConvertedRateInfo().getGrossProfitOnline());
            expediaOrderBean.setNonRefundable(hotelRoomReservationResponseBean.getRateInfos().getRateInfo().get(0).isNonRefundable());
        } catch (Exception e) {

        }

        // The additional info is filled only from Intent extras, not from the response.
        ExpediaOrderAdditionalBean expediaOrderAdditionalBean = new ExpediaOrderAdditionalBean();
        expediaOrderAdditionalBean.setHotelImgURL(hotelImgURL);
        expediaOrderAdditionalBean.setGuestPhone(guestPhone);
        expediaOrderAdditionalBean.setStaticLat(staticLan);
        expediaOrderAdditionalBean.setStaticLng(staticLng);
        expediaOrderAdditionalBean.setStaticName(staticName);
        expediaOrderBean.setAdditionalInfo(expediaOrderAdditionalBean);
    }

    private void initView() {
        tvShareThisRoom = (TextView) findViewById(R.id.tv_share_room);
        tvCheckMyOrder = (TextView) findViewById(R.id.tv_check_my_order);
        topTitle = (MarqueeTextView) findViewById(R.id.top_bar_title);
        tvboobuzGift = (TextView) findViewById(R.id.tv_boobuz_gift);

        // The title is fixed to the booking-success string.
        topTitle.setText(R.string.sBookingSuccess);

        bookAnotherRoomView = findViewById(R.id.ll_book_another_room);
        checkMyOrderView = findViewById(R.id.ll_check_my_order);
        storeToTripView = findViewById(R.id.ll_store_to_my_trip);

        // The gift text view is always hidden on this screen.
        tvboobuzGift.setVisibility(View.GONE);

        setListener();
    }

    /**
     * Both the check-order text view and the check-order row get this listener, but onClick only
     * branches on the row's id. A tap on the text view alone therefore goes straight to finish().
     */
    private void setListener() {
        tvShareThisRoom.setOnClickListener(this);
        tvCheckMyOrder.setOnClickListener(this);

        bookAnotherRoomView.setOnClickListener(this);
        checkMyOrderView.setOnClickListener(this);
        storeToTripView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The branches compare the clicked view's id. Any id that matches none of them, such as
        // tv_check_my_order, just reaches the final finish().
        int viewId = v.getId();
        if (viewId == R.id.tv_share_room) {
            Intent intent = new Intent(mContext, PublishHotelSharingActivity.class);
            intent.putExtra("expediaOrderBean", expediaOrderBean);
            Bundle bundle = new Bundle();

            // The bundle's extras are merged into the same Intent, next to the order bean.
            bundle.putString("isModify", "expediaBean");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (viewId == R.id.ll_book_another_room) {
            // Only finish() runs here. The final finish() after the if chain also runs for this
            // branch.
            finish();
        } else if (viewId == R.id.ll_check_my_order) {
            // The thumbnail and full address go along with the order bean, because they are kept
            // only in this activity's fields.
            Intent myOrderintent = new Intent(this, HotelOrderDetailActivity.class);
            myOrderintent.putExtra("expediaOrderBean", expediaOrderBean);
            myOrderintent.putExtra("orderThumb", hotelImgURL);
            myOrderintent.putExtra("hotelWholeAddress", hotelWholeAddress);
            startActivity(myOrderintent);
        } else if (viewId == R.id.ll_store_to_my_trip) {
            // The lookup is queued on zorroHandler's thread. onClick does not wait for it and goes
            // on to finish().
            CommonApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    InfoBarItem infoBarItem = new InfoBarItem();
                    StaticPOIInfo info = new StaticPOIInfo();

                    // Coordinates come from SynoriaApplication.jumpInfoBean, not from this
                    // screen's Intent. The int cast drops the fraction, so 31.7 becomes 31.
                    info.m_nStaticLat = (int) SynoriaApplication.jumpInfoBean.getLat();
                    info.m_nStaticLng = (int) SynoriaApplication.jumpInfoBean.getLng();
                    info.m_sStaticName = SynoriaApplication.jumpInfoBean.getM_sStaticName();
                    int pid = CTopWnd.GetPoiIDByStaticInfo(info);
                    // When the lookup returns 0, no description is fetched and the item gets only
                    // the fixed original POI type 802.
                    if (pid == 0) {
                        infoBarItem.m_OrigPoitype = 802;
                    } else {
                        int id = pid;
                        infoBarItem.m_nPoiId = id;
                        // The description's name fills both the simple name and the result text.
                        TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(id);
                        infoBarItem.m_nSmallPicId = tripPoiInfoBean.m_lPicId;
                        infoBarItem.m_sZipFullPath = tripPoiInfoBean.m_sZipFullPath;
                        infoBarItem.m_iconName = tripPoiInfoBean.m_iconName;
                        infoBarItem.m_strSimpleName = tripPoiInfoBean.name;
                        infoBarItem.m_fx = tripPoiInfoBean.pointx;
                        infoBarItem.m_fy = tripPoiInfoBean.pointy;
                        infoBarItem.m_nPackageId = tripPoiInfoBean.m_nPackageId;
                        infoBarItem.m_OrigPoitype = tripPoiInfoBean.m_OrigPoitype;
                        infoBarItem.m_poiRecommendedType = tripPoiInfoBean.m_poiRecommendedType;
                        infoBarItem.m_poiSponsorType = tripPoiInfoBean.m_poiSponsorType;
                        infoBarItem.m_strResultText = tripPoiInfoBean.name;
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("infoBar", infoBarItem);
                    // obtainMessage ties the message to mHandler. The item travels in the data
                    // bundle, tagged with GET_INFOBARITEM, with this activity as obj.
                    Message msg = mHandler.obtainMessage();
                    msg.setData(b);
                    msg.what = GET_INFOBARITEM;
                    msg.obj = mContext;
                    mHandler.sendMessage(msg);

                }
            });
        }
        // Runs after every branch. Any activity started above has already been launched by this
        // point.
        finish();
    }

    /**
     * The what code of the message that carries the info item built in the store-to-trip branch.
     */
    public static final int GET_INFOBARITEM = 1;

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        };
    };
}

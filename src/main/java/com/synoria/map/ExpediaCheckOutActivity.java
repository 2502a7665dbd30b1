/*
 * Shows a checkout screen for one hotel room booking taken from a CartBean in the launching
 * intent. It copies the cart into a CheckOutBean and fills in the hotel, room, bed, surcharge,
 * cancellation and price views from that bean. Each room's guest name fields write into the
 * matching GuestInfoBean through text watchers, so validation reads the beans rather than the
 * fields. The card button runs checkInformation, copies the contact data into the CheckOutBean and
 * opens CreditCardPayActivity with request code 111. A RESULT_OK from that screen removes the cart
 * entry, saves the remaining cart list and closes this screen.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.hotelbean.BedTypeBean;
import com.common.beans.hotelbean.HotelFeeBean;
import com.common.beans.hotelbean.Surcharge;
import com.common.beans.hotelbean.ValueAdds;
import com.common.utils.tools.ToastUtils;
import com.synoria.buz.login.activitys.IDDCodeActivity;
import com.synoria.db.CartOperDb;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BedChooseView;
import com.synoria.worldlist.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single onClick handles every tappable view registered here, telling them apart by view id:
 * back, card payment, both cancellation rows, gift, hotel phone and country code.
 */
public class ExpediaCheckOutActivity extends BaseActivity implements View.OnClickListener{
    private ImageView poiImg;
    private BitmapUtils bitmapUtils;
    private TextView totalVauleTv;
    private TextView checkInTv;
    private TextView checkOutTv;
    private View adultLayout;
    private View childLayout;
    private View checkInLayout;
    private View freeCancelLayout;
    private View checkOutLayout;
    private View averageLayout;
    private View roomLayout;
    private View nightLayout;
    private View dateBirthLayout;
    private View additionalRequestLayout;
    private TextView averagePriceTv;
    private TextView roomAreaTv;
    private TextView nightCountTv;
    private TextView nightPriceTv;
    private TextView nameTv;
    private TextView addressTv;
    private View hotelPickUpLayout;
    private View addressLayout;
    private TextView giftTv;
    private View giftLayout;
    private SimpleDraweeView hotelImg;
    private LinearLayout peopleInfoLayout;
    private TextView roomGroupTv;
    private TextView roomTypeTv;
    private TextView bedTypeTv;
    private TextView cancelPolicyTv;
    private LinearLayout surChargeLayout;
    private TextView payLaterTv;
    private View instructionLayout;
    private View freeCancelClickLayout;
    private View noteLayout;
    /**
     * Read from the "cart" intent extra and may be null, in which case initData fills nothing; it
     * is also the entry removed from CartUtils.cartBeanList after a successful payment.
     */
    private CartBean cartBean;
    private TextView totalPriceBottomTv;
    private View payLaterLayout;
    /**
     * Set only in the pay-now branch of fillView; it is sent as the "price" extra when pay-now is
     * chosen.
     */
    private float totalPrice;
    /**
     * Guards checkOut so that a second booking request cannot start while one is still in flight;
     * the booking callback clears it.
     */
    private boolean isBooking = false;
    private EditText telEt;
    private EditText emailEt;
    private TextView cancelTipText;
    /**
     * Built in initData; it carries the guest, contact and country-code data into the payment
     * screen.
     */
    private CheckOutBean checkOutBean;
    private Context mContext;
    private TextView teleCountryCodeTv;
    private AddressInfoBean addressInfoBean;
    private ReservationInfo reservationInfo;
    private TextView roomAdditionalBenefitsTv;
    private TextView roomCountTv;
    private TextView hotelPhoneTv;
    /**
     * Kept from fillView so that tapping the phone row can dial the same number that is displayed.
     */
    private String hotelPhoneNumber;
    /**
     * Taken from checkOutBean in initData; fillView indexes it by room position and
     * checkInformation walks all of it.
     */
    List<GuestInfoBean> guestList;
    /**
     * Request code for the IDD country-code picker, kept distinct from 111, which marks the
     * payment screen result.
     */
    private final int REGION = 301;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: getIntentData must set cartBean before initData reads it, and
        // initView must bind the views before fillView writes to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expedia_checkout);
        mContext = this;
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        // The cast throws ClassCastException if the "cart" extra holds another Serializable type;
        // a missing extra gives null.
        cartBean = (CartBean) getIntent().getSerializableExtra("cart");
    }

    /**
     * Binds the views and registers click listeners; the clickable free-cancellation row gets its
     * listener later in fillView, and only when policy text exists.
     */
    private void initView() {
        nameTv = (TextView) findViewById(R.id.textview_name);
        addressTv = (TextView) findViewById(R.id.textview_address);
        totalVauleTv = (TextView) findViewById(R.id.textview_total_price);
        adultLayout = findViewById(R.id.layout_adult_price);
        childLayout = findViewById(R.id.layout_child_price);
        checkInLayout = findViewById(R.id.layout_checkIn);
        checkOutLayout = findViewById(R.id.layout_checkOut);
        averageLayout = findViewById(R.id.layout_average_price);
        roomLayout = findViewById(R.id.layout_rooms);
        nightLayout = findViewById(R.id.layout_nights);
        checkInTv = (TextView) findViewById(R.id.textview_checkIn);
        checkOutTv = (TextView) findViewById(R.id.textview_checkOut);
        averagePriceTv = (TextView) findViewById(R.id.textview_average_price);
        roomAreaTv = (TextView) findViewById(R.id.textview_roomarea);
        nightCountTv = (TextView) findViewById(R.id.textview_night_title);
        nightPriceTv = (TextView) findViewById(R.id.textview_night_price);
        hotelPickUpLayout = findViewById(R.id.layout_hotel_pick_up);
        dateBirthLayout = findViewById(R.id.layout_date_birth);
        additionalRequestLayout = findViewById(R.id.layout_additional_request);
        poiImg = (ImageView) findViewById(R.id.img);
        hotelImg = (SimpleDraweeView) findViewById(R.id.hotel_img);
        addressLayout = findViewById(R.id.layout_address);
        ((TextView)findViewById(R.id.checkin)).setText(getString(com.login.R.string.sHotelCheckIn)+": ");
        ((TextView)findViewById(R.id.checkout)).setText(getString(com.login.R.string.sHotelCheckOut)+": ");
        giftTv = (TextView) findViewById(com.login.R.id.textview_boobuz_gift);
        peopleInfoLayout = (LinearLayout) findViewById(R.id.layout_people_info);
        roomGroupTv = (TextView) findViewById(R.id.textview_roomgroup);
        roomTypeTv = (TextView) findViewById(R.id.textview_room_name);
        bedTypeTv = (TextView) findViewById(R.id.textview_bed_name);
        freeCancelLayout = findViewById(R.id.layout_free_cancel);
        cancelPolicyTv = (TextView) findViewById(R.id.textview_cancel_policy);
        freeCancelLayout.setOnClickListener(this);
        surChargeLayout = (LinearLayout) findViewById(R.id.layout_surcharge);
        payLaterTv = (TextView) findViewById(R.id.textview_pay_later);
        instructionLayout = findViewById(R.id.layout_checkin_instructions);
        freeCancelClickLayout = findViewById(R.id.layout_free_cancellation);
        noteLayout = findViewById(R.id.layout_room_note);
        payLaterLayout = findViewById(R.id.layout_pay_later);
        totalPriceBottomTv = (TextView) findViewById(R.id.textview_price);
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPurchaseCheckout);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.textview_card).setOnClickListener(this);

        //contact info
        telEt = (EditText)findViewById(R.id.edittext_book_phone);
        // On focus loss with an empty phone field, the hint turns red and a toast appears; the
        // full format check happens only at submit, in checkExpediaPhone.
        telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(telEt.getText().toString().isEmpty()){
                        telEt.setHintTextColor(getResources().getColor(com.login.R.color.red));
                        Tools.showToast(com.login.R.string.sInvalidPhoneNumber);
                    }
                }
            }
        });
        emailEt = (EditText)findViewById(R.id.edittext_book_email);
        // Same empty-field feedback for email; the address format is checked only at submit
        // through Tools.isEmail.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(emailEt.getText().toString().isEmpty()){
                        emailEt.setHintTextColor(getResources().getColor(com.login.R.color.red));
                        Tools.showToast(com.login.R.string.sAlertInputCorrectEmail);
                    }}
            }
        });
        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);
        cancelTipText = (TextView) findViewById(R.id.cancel_tip);
        teleCountryCodeTv = (TextView) findViewById(R.id.tv_tele_country_code);
        teleCountryCodeTv.setOnClickListener(this);

        roomAdditionalBenefitsTv = (TextView) findViewById(R.id.tv_additional_benefits);
        roomCountTv = (TextView) findViewById(R.id.tv_room_count_value);
        hotelPhoneTv = (TextView) findViewById(R.id.tv_phone_value);
        hotelPhoneTv.setOnClickListener(this);
    }

    private void initData() {
        // A fresh CheckOutBean is built on each create; when cartBean is null the bean stays empty
        // and no views are filled.
        checkOutBean = new CheckOutBean();
        if(cartBean!=null){
            checkOutBean.setStaticLat(cartBean.getStaticLat());
            checkOutBean.setStaticLng(cartBean.getStaticLng());
            checkOutBean.setStaticName(cartBean.getStaticName());
            checkOutBean.setCartBean(cartBean);
            bitmapUtils = Utils.configBitmapUtil(this, bitmapUtils, true, Tools.getPhotoPath(this));
            guestList = checkOutBean.getGuestList();
            fillView(checkOutBean);
        }
    }

    /**
     * Fills every section from the bean and writes the adult and child counts back onto
     * checkOutBean for the booking.
     */
    public void fillView(CheckOutBean bean){
        //image
        if(bean.getRoomUrl()!=null){
            // Falls back to the placeholder drawable when there is no room image URL.
            ImageLoader.loadImage(hotelImg, bean.getRoomUrl(), com.login.R.drawable.poiphoto_50);
        }else{
            ImageLoader.loadDrawable(hotelImg, com.login.R.drawable.poiphoto_50);
        }

        hotelPhoneNumber = bean.getHotelPhoneNumber();
        hotelPhoneTv.setText(hotelPhoneNumber);

        ValueAdds valueAdds = bean.getPoiDetailBookInfoBean().hotelRoomBean.getValueAdds();
        // The benefits row is made visible only when valueAdds exists; otherwise its layout
        // visibility is left as it was.
        if (valueAdds != null) {
            roomAdditionalBenefitsTv.setVisibility(View.VISIBLE);
            roomAdditionalBenefitsTv.setText(valueAdds.getAdditioinalBenefits());
        }
        // Concatenating with "" passes a String, so setText does not treat the count as a string
        // resource id.
        roomCountTv.setText("" + bean.getCount());

        // A missing room group falls back to "2", and only the first room's people setup is shown.
        // For example, adultCount 2 uses sSeveralAdults formatted with 2, and childCount 1 then
        // appends ", ", the s1Child text and "(" + childAge + ")".
        List<HotelPeopleSetBean> roomKeyList = Tools.getPeoleListByRooms(bean.getRoomGroup()!=null?bean.getRoomGroup():"2");
        if(roomKeyList!=null && roomKeyList.size() != 0){
            HotelPeopleSetBean hotelPeopleSetBean = roomKeyList.get(0);
            StringBuffer s = new StringBuffer();
            int adutlCount = hotelPeopleSetBean.getAdultCount();
            if(adutlCount==1){
                s.append(getString(com.login.R.string.s1Adult));
            }else{
                s.append(String.format(getString(com.login.R.string.sSeveralAdults), adutlCount));
            }
            int childCount = hotelPeopleSetBean.getChildCount();
            if(childCount!=0){
                s.append(", ");
                if(childCount==1){
                    s.append(getString(com.login.R.string.s1Child));
                }else{
                    s.append(String.format(getString(com.login.R.string.sSeveralChildren), childCount));
                }
                s.append("("+hotelPeopleSetBean.getChildAge()+")");
            }
            roomGroupTv.setText(s.toString());
            roomGroupTv.setVisibility(View.VISIBLE);
            // Stored on checkOutBean so the counts travel with it to the payment screen.
            checkOutBean.setAdultCount(adutlCount);
            checkOutBean.setChildCount(childCount);
        }else{
            roomGroupTv.setVisibility(View.GONE);
        }
        // bed type
        List<BedTypeBean> bedTypeList = bean.getBedTypeBeanList();
        // Bed descriptions are joined with the localized "or" word, with no separator after the
        // last index: types A, B and C give "A or B or C". The note row shows only when there is
        // more than one option.
        if(bedTypeList!=null && bedTypeList.size()!=0){
            bedTypeTv.setVisibility(View.VISIBLE);
            StringBuffer s = new StringBuffer();
            for(int i=0;i<bedTypeList.size();i++){
                s.append(bedTypeList.get(i).getDescription());
                if(i!=bedTypeList.size()-1){
                    s.append(" "+getString(com.login.R.string.sOr)+" ");
                }
            }
            bedTypeTv.setText(s.toString());
            if(bedTypeList.size()!=1){
                noteLayout.setVisibility(View.VISIBLE);
            }else{
                noteLayout.setVisibility(View.GONE);
            }
        }else{
            bedTypeTv.setVisibility(View.GONE);
        }
        //surcharge List
        List<Surcharge> surchargeList = bean.getSurchargeList();
        if(surchargeList!=null && surchargeList.size()!=0){
            surChargeLayout.setVisibility(View.VISIBLE);
            // Each surcharge gets its own inflated row, with the title margin zeroed and the
            // content left-aligned so it lines up with the hotel fee rows.
            for(int i=0;i<surchargeList.size();i++){
                Surcharge surcharge = surchargeList.get(i);
                View layout = LayoutInflater.from(this).inflate(R.layout.item_surcharge, null);
                TextView textviewTitle = (TextView) layout.findViewById(com.login.R.id.textview_title);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textviewTitle.getLayoutParams();
                params.leftMargin = 0;
                textviewTitle.setLayoutParams(params);
                TextView textviewContent = (TextView) layout.findViewById(com.login.R.id.textview_content);
                textviewContent.setGravity(Gravity.LEFT);
                String type = surcharge.getType();
                String strType = "";
                // Maps the known surcharge type codes to localized titles; an unmatched type
                // leaves the title as an empty string.
                switch (type) {
                    case "TaxAndServiceFee":
                        strType = getString(com.login.R.string.sTaxRecoveryChargeAndServiceFee);
                        break;
                    case "ExtraPersonFee":
                        strType = getString(com.login.R.string.sExtraPersonFee);
                        break;
                    case "Tax":
                        strType = getString(com.login.R.string.sTax);
                        break;
                    case "ServiceFee":
                        strType = getString(com.login.R.string.sServiceFee);
                        break;
                    case "SalesTax":
                        strType = getString(com.login.R.string.sSalesTax);
                        break;
                    case "HotelOccupancyTax":
                        strType = getString(com.login.R.string.sHotelOccupancyTax);
                        break;
                    case "PropertyFee":
                        strType = getString(com.login.R.string.sPropertyFee);
                        break;
                }
                textviewTitle.setText(strType);
                // The amount is per room, so it is multiplied by the room count: 12.5 for 2 rooms
                // shows 25. Pay-now uses the unit from checkOutBean, while pay-later formats with
                // its currency code.
                if(bean.isbPayNow()){ //pay now
                    Tools.setPrice(this, textviewContent, surcharge.getAmount()*bean.getCount(), checkOutBean.getUnit(),false, true,true);
                }else{ //pay later
                    String price = UnitConvert.getPriceWithUnit(surcharge.getAmount()*bean.getCount(), true, checkOutBean.getCurrencyCode());
                    textviewContent.setText(price);
                }
                surChargeLayout.addView(layout);
            }
        }else{
            surChargeLayout.setVisibility(View.GONE);
        }
        //room Name
        if(!TextUtils.isEmpty(bean.getRoomName())){
            roomTypeTv.setText(bean.getRoomName());
            roomTypeTv.setVisibility(View.VISIBLE);
        }else{
            roomTypeTv.setVisibility(View.GONE);
        }

        //freeCancel
        if(bean.isbFreeCancel()){
            freeCancelLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bean.getCancellationPolicyStr())){
                freeCancelClickLayout.setOnClickListener(this);
                freeCancelClickLayout.setVisibility(View.VISIBLE);
            }else{
                freeCancelClickLayout.setVisibility(View.GONE);
            }
        }else{
            cancelPolicyTv.setText(com.login.R.string.sNonRefundable);
            freeCancelLayout.setVisibility(View.VISIBLE);
            freeCancelClickLayout.setVisibility(View.GONE);
        }

        //CheckInInstructionStr
        if(!TextUtils.isEmpty(bean.getCheckInInstructionStr())){
            instructionLayout.setVisibility(View.VISIBLE);
            instructionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExpediaCheckOutActivity.this, TbWebViewActivity.class);
                    intent.putExtra("title", getString(com.login.R.string.sCheckInInstruction));
                    intent.putExtra("text", bean.getCheckInInstructionStr());
                    intent.putExtra("isOnlyDisplay", true);
                    startActivity(intent);
                }
            });
        }else{
            instructionLayout.setVisibility(View.GONE);
        }

        //set bed type and title
        Map<String,View> map = new HashMap<>();
        // One guest block is built per room, indexing guestList by room position, so guestList
        // needs at least getCount() entries or get(i) throws IndexOutOfBoundsException.
        for(int i=0;i<bean.getCount();i++){
            final GuestInfoBean guestInfoBean = guestList.get(i);
            View peopleInfoView = LayoutInflater.from(this).inflate(R.layout.item_people_info, null);
            final EditText editText1 = (EditText)peopleInfoView.findViewById(R.id.edittext1);
            editText1.setHint(com.login.R.string.sEnglishFirstName);
            // Every keystroke copies the first name into this room's guest bean, which is what
            // checkInformation and the payment screen read.
            editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    guestInfoBean.setFirstName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Losing focus on an empty first-name field reddens its hint and shows a "missing
            // first name" toast; typing is never blocked.
            editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        if(editText1.getText().toString().isEmpty()){
                            editText1.setHintTextColor(getResources().getColor(com.login.R.color.red));
                            ToastUtils.showToast(
                                    mContext,
                                    String.format(
                                            getString(com.login.R.string.sPleaseInputMissingXXX),
                                            getString(com.login.R.string.sFirstName)
                                    )
                            );
                        }
                    }
                }
            });
            final EditText editText2 = (EditText)peopleInfoView.findViewById(R.id.edittext2);
            // Mirrors the first-name watcher for the last name of the same guest bean.
            editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    guestInfoBean.setLastName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editText2.setHint(com.login.R.string.sEnglishLastName);
            editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        if(editText2.getText().toString().isEmpty()){
                            editText2.setHintTextColor(getResources().getColor(com.login.R.color.red));
                            ToastUtils.showToast(
                                    mContext,
                                    String.format(
                                            getString(com.login.R.string.sPleaseInputMissingXXX),
                                            getString(com.login.R.string.sLastName)
                                    )
                            );
                        }
                    }
                }
            });

            // Prefilling happens after the watchers are attached, so setText also runs the watcher
            // and writes the same value back into the bean.
            if(!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                editText1.setText(guestInfoBean.getFirstName());
            }
            if(!TextUtils.isEmpty(guestInfoBean.getLastName())){
                editText2.setText(guestInfoBean.getLastName());
            }

            String key1 = "firstname"+i;
            String key2 = "lastname"+i;
            map.put(key1, editText1);
            map.put(key2, editText2);

            // The bed chooser appears only when there are two or more bed types, with the first id
            // as the initial selection. A single type is assigned directly, and with no types the
            // guest's bed is left as it was.
            boolean bBedListVisible = false;
            if(bedTypeList!=null && bedTypeList.size()>1){
                BedChooseView bedChooseView = (BedChooseView) peopleInfoView.findViewById(R.id.bedchooseview);
                bedChooseView.setVisibility(View.VISIBLE);
                bedChooseView.setBedList(bedTypeList, bedTypeList.get(0).getId());
                if(guestInfoBean.getBedTypeBean()!=null){
                    guestInfoBean.setBedTypeBean(bean.getBedTypeBean());
                }else{
                    guestInfoBean.setBedTypeBean(bedTypeList.get(0));
                }
                // Later picks in the chooser overwrite this guest's bed type, one guest per room.
                bedChooseView.setOnBedSelectListener(new BedChooseView.onBedSelectListener() {
                    @Override
                    public void bedSelected(BedTypeBean bedTypeBean) {
                        guestInfoBean.setBedTypeBean(bedTypeBean);
                    }
                });
                bBedListVisible = true;
            }else{
                if(bedTypeList!=null && bedTypeList.size()==1)
                    guestList.get(i).setBedTypeBean(bedTypeList.get(0));
            }
            TextView textviewTitle = (TextView) peopleInfoView.findViewById(com.login.R.id.textview_title);
            // Rooms are numbered from 1 in the title, so loop index 0 shows room 1.
            textviewTitle.setText(String.format(getString(com.login.R.string.sGuestInfoForRoom), i+1));
            // The divider is hidden under the last guest block only when no bed chooser follows
            // it.
            if(i==bean.getGuestList().size()-1 && !bBedListVisible){
                peopleInfoView.findViewById(com.login.R.id.viewId).setVisibility(View.GONE);
            }
            peopleInfoLayout.addView(peopleInfoView);

        }
        nameTv.setText(bean.getTitle());
        addressTv.setText(bean.getAddress());

        // Check-in and check-out dates are both formatted with DateUtils.TIME_FORMAT_TWO.
        checkInTv.setText(DateUtils.getTimeStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
        checkOutTv.setText(DateUtils.getTimeStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
        Tools.setPrice(this, averagePriceTv, bean.getPrice(), checkOutBean.getUnit(),false, true,true);
        int nightCount = bean.getNights();

        // Chooses the singular or plural night label: 1 gives the single-night text, and 3 formats
        // the plural text with 3.
        if(nightCount==1){
            nightCountTv.setText(String.format(getString(com.login.R.string.sNightStayWithColon), 1));
        }else{
            nightCountTv.setText(String.format(getString(com.login.R.string.sNightsStayWithColon), nightCount));
        }
        // The gift row and its text are always hidden here, whatever the booking type.
        giftLayout.setVisibility(View.GONE);
        giftTv.setVisibility(View.GONE);
        if(bean.isbPayNow()){ //pay now
            Tools.setPrice(this, averagePriceTv, bean.getPrice(), checkOutBean.getUnit(),false, true,true);
            Tools.setPrice(this, nightPriceTv, bean.getPrice()*bean.getNights()*bean.getCount(), checkOutBean.getUnit(),false, true,true);
            // Total = per-room tax fee × rooms + nightly price × nights × rooms. For price 100, 3
            // nights, 2 rooms and tax 40, that is 80 + 600 = 680.
            totalPrice = (bean.getTaxFeePrice()*bean.getCount()+bean.getPrice()*bean.getNights()*bean.getCount());
            Tools.setPrice(this, totalVauleTv, totalPrice, checkOutBean.getUnit(),false, true,true);
            payLaterLayout.setVisibility(View.GONE);
            Tools.setPrice(this, totalPriceBottomTv, totalPrice, checkOutBean.getUnit(),false, true,true);
        }else{//pay later
            // For pay-later, the amounts due now are shown as 0. The payLaterTv line shows the
            // same formula with the pay-later price: price 90, 2 nights, 1 room and tax 20 give 20
            // + 180 = 200.
            String price = UnitConvert.getPriceWithUnit(bean.getPayLaterPrice(), true, cartBean.getCurrencyCode());
            averagePriceTv.setText(price);
            String price2 = UnitConvert.getPriceWithUnit(bean.getPayLaterPrice()*bean.getNights()*bean.getCount(), true, cartBean.getCurrencyCode());
            nightPriceTv.setText(price2);
            String price3 = UnitConvert.getPriceWithUnit(0f, true, cartBean.getCurrencyCode());
            totalVauleTv.setText(price3);
            String price4 = UnitConvert.getPriceWithUnit(bean.getTaxFeePrice()*bean.getCount()+bean.getPayLaterPrice()*bean.getNights()*bean.getCount(), true, cartBean.getCurrencyCode());
            payLaterTv.setText(price4);
            String price5 = UnitConvert.getPriceWithUnit(0f, true, cartBean.getCurrencyCode());
            totalPriceBottomTv.setText(price5);
            payLaterLayout.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(bean.getRoomArea())){
            roomAreaTv.setVisibility(View.VISIBLE);
            roomAreaTv.setText(bean.getRoomArea());
        }else{
            roomAreaTv.setVisibility(View.GONE);
        }

        //hotel fee
        LinearLayout hotelFeeLayout = (LinearLayout) findViewById(R.id.layout_hotel_fee);
        List<HotelFeeBean> hotelFeeBeanList = checkOutBean.getHotelFeeBeanList();
        if(hotelFeeBeanList!=null && hotelFeeBeanList.size()!=0){
            hotelFeeLayout.setVisibility(View.VISIBLE);
            for(int i=0;i<hotelFeeBeanList.size();i++){
                HotelFeeBean hotelFeeBean = hotelFeeBeanList.get(i);
                View layout = LayoutInflater.from(this).inflate(R.layout.item_surcharge, null);
                TextView textviewTitle = (TextView) layout.findViewById(com.login.R.id.textview_title);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textviewTitle.getLayoutParams();
                params.leftMargin = 0;
                textviewTitle.setLayoutParams(params);
                TextView textviewContent = (TextView) layout.findViewById(com.login.R.id.textview_content);
                textviewTitle.setText(hotelFeeBean.getDescriptionResourceId());
                Tools.setPrice(this, textviewContent, hotelFeeBean.getAmount()*bean.getCount(), bean.getUnit(), false, true, true);
                hotelFeeLayout.addView(layout);
            }
        }else{
            hotelFeeLayout.setVisibility(View.GONE);
        }

        // Pay-now and free-cancel bookings show only the general cancel tip; pay-later bookings
        // without free cancellation also get the post-pay tip.
        if(bean.isbPayNow() || bean.isbFreeCancel()){
            cancelTipText.setVisibility(View.VISIBLE);
            cancelTipText.setText(com.login.R.string.sHotelCancelTip);
        }else{
            String text = getString(com.login.R.string.sHotelCancelTip)+" "+getString(com.login.R.string.sPostPayTip);
            cancelTipText.setVisibility(View.VISIBLE);
            cancelTipText.setText(text);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
            finish();
        } else if (id == R.id.textview_card) {
            // Continues to payment only after checkInformation passes; the country code shown at
            // that moment is copied onto checkOutBean.
            if(checkInformation()){
                Intent intent = new Intent(this, CreditCardPayActivity.class);
                checkOutBean.setCountryCode(teleCountryCodeTv.getText().toString()); //region
                intent.putExtra("hotelId", checkOutBean.getHotelId());
                intent.putExtra("supplierType", checkOutBean.getSupplierType());
                intent.putExtra("orderThumb", checkOutBean.getRoomUrl());
                intent.putExtra("hotelWholeAddress", checkOutBean.getAddress());
                // Pay-now sends the computed totalPrice, while pay-later sends 0 as the amount to
                // charge now.
                if(checkOutBean.isbPayNow()){
                    intent.putExtra("FromCheckOut", true);
                    intent.putExtra("price", totalPrice);
                }else{
                    intent.putExtra("FromCheckOut", true);
                    intent.putExtra("price", 0);
                }
                intent.putExtra("Expedia", true);
                intent.putExtra("unit", checkOutBean.getUnit());
                // Email and phone are copied only here, at submit time, rather than on each edit.
                checkOutBean.setEmail(emailEt.getText().toString());
                checkOutBean.setPhone(telEt.getText().toString());
                intent.putExtra("checkout", checkOutBean);
                // Request code 111 is matched in onActivityResult to clear the cart entry and
                // close this screen.
                startActivityForResult(intent, 111);
            }
        } else if (id == R.id.layout_free_cancellation || id == R.id.layout_free_cancel) {
            Intent intent = new Intent(this, TbWebViewActivity.class);
            intent.putExtra("title", getString(com.login.R.string.sCancelPolicy));
            intent.putExtra("isOnlyDisplay", true);
            intent.putExtra("text", checkOutBean.getCancellationPolicyStr());
            startActivity(intent);
        } else if (id == R.id.layout_boobuz_gift) {
            Tools.jump2BoobuzSharingGiftInstruction(this, false);
        } else if (id == R.id.tv_phone_value) {
            // Dials the number saved by fillView.
            PhoneUtils.callPhoneNumber(mContext, hotelPhoneNumber);
        } else if (id == R.id.tv_tele_country_code) {
            // The picked code comes back through onActivityResult under REGION.
            startActivityForResult(new Intent(this, IDDCodeActivity.class), REGION);
        }
    }

    /**
     * A phone number passes only if it is non-empty, at least 5 characters long, and every
     * character is a digit or one of "+-()". For example, "+1-(555)" passes, "1234" fails on
     * length, and "12 345" fails on the space.
     */
    private boolean checkExpediaPhone(String phone){
        if (TextUtils.isEmpty(phone)){
            return false;
        }
        if (phone.length() < 5){
            return false;
        }
        for (int i = 0; i < phone.length(); i++) {
            String c = phone.substring(i, i + 1);
            if (!"0123456789+-()".contains(c)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the guests in list order, then the phone, then the email, and stops at the first
     * failure with one toast, so only the first problem is reported.
     */
    private boolean checkInformation(){
        for(int i=0;i<guestList.size();i++){
            GuestInfoBean bean = guestList.get(i);
            if(TextUtils.isEmpty(bean.getFirstName())){
                ToastUtils.showToast(
                        mContext,
                        String.format(
                                getString(com.login.R.string.sPleaseInputMissingXXX),
                                getString(com.login.R.string.sEnglishFirstName)
                        )
                );
                return false;
            }
            if(TextUtils.isEmpty(bean.getLastName())){
                ToastUtils.showToast(
                        mContext,
                        String.format(
                                getString(com.login.R.string.sPleaseInputMissingXXX),
                                getString(com.login.R.string.sEnglishLastName)
                        )
                );
                return false;
            }
            // Runs only after both names are known to be non-empty, so isContainChinese never
            // receives null here.
            if(isContainChinese(bean.getLastName()) || isContainChinese(bean.getFirstName())){
                ToastUtils.showToast(mContext, getString(com.login.R.string.sNoChineseTip));
                return false;
            }
        }
        if(!checkExpediaPhone(telEt.getText().toString())){
            Tools.showToast(com.login.R.string.sInvalidPhoneNumber);
            telEt.setHintTextColor(getResources().getColor(com.login.R.color.red));
            return false;
        }
        // The email must be non-empty and must also pass Tools.isEmail.
        if(TextUtils.isEmpty(emailEt.getText()) || !Tools.isEmail(emailEt.getText().toString())){
            Tools.showToast(com.login.R.string.sAlertInputCorrectEmail);
            emailEt.setHintTextColor(getResources().getColor(com.login.R.color.red));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-canceled REGION result replaces the country code with the "infoForHotelCheckOut"
        // extra, which assumes the result intent is present.
        if(resultCode != RESULT_CANCELED){
            if(requestCode == REGION){
                String temp = data.getStringExtra("infoForHotelCheckOut");
                teleCountryCodeTv.setText(temp);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment, this cart entry is removed from the shared cart list, the
        // whole list is saved through CartOperDb, and the screen closes.
        if(requestCode == 111  && resultCode == RESULT_OK){
            // The shared cart list may be null, in which case only finish runs.
            if(CartUtils.cartBeanList != null)
            {
                CartUtils.cartBeanList.remove(cartBean);
                CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
            }
            finish();
        }
    }

    private void checkOut() {
        // Returns at once while a booking is pending, so repeated calls send at most one bookHotel
        // request at a time.
        if(isBooking)
            return;
        isBooking = true;
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), true);
        // The booking callback clears the flag and the loading dialog before reporting the
        // outcome; success closes the screen, and failure keeps it open for a retry.
        HotelLogic.getInstance().bookHotel(checkOutBean, reservationInfo, addressInfoBean, new HotelLogic.HotelBookCallBack() {
            @Override
            public void result(boolean isSuccess, String errorMessage) {
                isBooking = false;
                DialogShowLogic.dimissDialog();
                if(isSuccess){
                    Tools.showToast(com.login.R.string.sSuccessPayment);
                    finish();
                }else{
                    Tools.showToast(com.login.R.string.sFailed);
                }
            }
        });
    }

    /**
     * Returns true on the first character in the range U+4E00 to U+9FA5: "Li" gives false, and any
     * name with such an ideograph gives true. The pattern is compiled anew on each call, and str
     * must be non-null.
     */
    public boolean isContainChinese(String str) {

        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

}

/*
 * Checkout screen for one Viator cart: it reads a CartBean from the "cart" extra, wraps it in a
 * CheckOutBean and builds rows for guest names, age-band prices and booking questions. Child
 * screens for questions (222), hotel pickup (333) and language service (444) return their choices
 * into questionMap, selectHotel and selectLangService. The card button runs checkInformation over
 * all of these, copies them into checkOutBean and hands it to CreditCardPayActivity under request
 * 111; a success result there also closes this screen. A separate path, bookCalculateprice, posts
 * book/calculate and then book/tourgrades, reporting through a CheckOutResultCallBack.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.ViatorQuestionActivity;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.Traveller;
import com.synoria.bean.viator.VaitorBookingQuestionAnswer;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.map.bean.ViatorCalculateBean;
import com.synoria.map.bean.ViatorCalculateItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Viator 结账页面，需填写出行人信息
 */
public class ViatorCheckoutActivity extends BaseActivity implements View.OnClickListener{

    public TextView nameTv;
    /**check out页面中的字段信息*/
    public TextView taxFeeValueTv, totalVauleTv, totalPriceBottomTv;
    /** 留下姓名的容器*/
    public LinearLayout   peopleInfoLayout, ageBandLayout;
    private LinearLayout giftLL;
    /**留言和option*/
    public  View optionLayout, questionLayout, hotelPickupLayout, langServiceLayout;
    /**日期等布局*/
    public View dateBirthLayout,  additionalRequestLayout, travelDateLayout;
    public View giftLayout;

    public TextView childTv, adultTv, giftTv, travelDateTv;
    /**option*/
    public TextView optionTv;

    /**是否需要选择语言服务*/
    private boolean bSelectLangService;
    /**
     * Language services from the cart: the keys are what gets stored in selectLangService, and the
     * values are the display strings that ViatorLangServiceSelectActivity lists.
     */
    private Map<String, String> langServices;
    /**语言*/
    private String selectLangService;
    /**海报*/
    public ImageView poiImg;
    /**电话和邮箱*/
    private EditText telEt, emailEt;

    /**
     * Read from the "cart" intent extra, so initData needs getIntentData to have run first.
     */
    private CartBean cartBean;
    /**
     * Set in fillView from checkOutBean.getViatorBookingTotalPrice() and sent to the card screen
     * as the "price" extra.
     */
    private float totalPrice;
    private CheckOutBean checkOutBean;
    /**要买票人的姓名*/
    private List<GuestInfoBean> guestList;

    /**接机*/
    private String selectHotel;



    /**
     * Request code for the question screen; the other screens use the literal codes 111 (card),
     * 333 (hotel) and 444 (language).
     */
    private int questionCode = 222;
    /**
     * Passed as they stand, together with viatorBookerBean, to bookTourgrades in the second
     * booking step.
     */
    private ViatorPayDetailBean viatorPayDetailBean;
    private ViatorBookerBean viatorBookerBean;
    /**
     * True from the moment checkOut starts its request until its callback arrives.
     */
    private boolean isBooking = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_checkout);
        // getIntentData must come first because initData dereferences cartBean; initView must come
        // before initData because fillView writes into the views found there.
        getIntentData();
        initView();
        initData();
    }

    /**初始化View*/
    private void initView(){
        nameTv = (TextView)findViewById(R.id.textview_name);
        taxFeeValueTv = (TextView)findViewById(R.id.textview_tax_price);
        // The tax row is always hidden; only the total is shown.
        taxFeeValueTv.setVisibility(View.GONE);
        totalVauleTv = (TextView)findViewById(R.id.textview_total_price);
        travelDateLayout = findViewById(R.id.layout_travel_date);
        optionLayout = findViewById(R.id.layout_options);
        optionTv = (TextView)findViewById(R.id.textview_options);
        childTv = (TextView)findViewById(R.id.textview_child_price);
        adultTv = (TextView)findViewById(R.id.textview_adult_price);
        travelDateTv = (TextView)findViewById(R.id.textview_travel_date);
        dateBirthLayout = findViewById(R.id.layout_date_birth);
        additionalRequestLayout = findViewById(R.id.layout_additional_request);
        poiImg = (ImageView)findViewById(R.id.img);
        ageBandLayout = (LinearLayout) findViewById(R.id.layout_age_band);
        giftTv = (TextView)findViewById(com.login.R.id.textview_boobuz_gift);
        giftLL = (LinearLayout)findViewById(R.id.layout_boobuz_gift);
        peopleInfoLayout = (LinearLayout) findViewById(R.id.layout_people_info);
        totalPriceBottomTv = (TextView)findViewById(R.id.textview_price);
        ((TextView)findViewById(com.login.R.id.top_bar_title)).setText(com.login.R.string.sPurchaseCheckout);
        findViewById(com.login.R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.textview_card).setOnClickListener(this);
        telEt = (EditText) findViewById(R.id.edittext_book_phone);
        emailEt = (EditText) findViewById(R.id.edittext_book_email);
        giftLayout =  findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);
        hotelPickupLayout = findViewById(R.id.layout_hotel_pick_up);
        questionLayout = findViewById(R.id.layout_booking_question);
        hotelPickupLayout.setOnClickListener(this);
        langServiceLayout = findViewById(R.id.layout_langService);
        langServiceLayout.setOnClickListener(this);
    }

    private void getIntentData(){
        cartBean = (CartBean) getIntent().getSerializableExtra("cart");
    }

    private void initData(){
        checkOutBean = new CheckOutBean();
        checkOutBean.setCartBean(cartBean);
        guestList = checkOutBean.getGuestList();
        // A null map leaves both the picker flag false and selectLangService null, so no language
        // is asked for or sent.
        langServices = cartBean.getLangService();
        // The picker row is shown only when there is a real choice. With exactly one service, its
        // key is preselected below, and checkInformation's language check is skipped because
        // bSelectLangService stays false.
        bSelectLangService = langServices != null && langServices.size() > 1;
        if(langServices != null && langServices.size() == 1){
            // With a single entry this loop runs once, so selectLangService ends up as that one
            // key.
            for(String key : langServices.keySet()){
                selectLangService = key;
            }
        }
        fillView(checkOutBean);
    }

    /**填充页面*/
    public void fillView(CheckOutBean checkOutBean){
        if(bSelectLangService)
            langServiceLayout.setVisibility(View.VISIBLE);
        else
            langServiceLayout.setVisibility(View.GONE);

        if(checkOutBean.isHotelPickup())
            hotelPickupLayout.setVisibility(View.VISIBLE);
        else
            hotelPickupLayout.setVisibility(View.GONE);

        // A picture id of 0 means no image is loaded; the density is truncated to an int, e.g.
        // 2.75 becomes 2, and a null bitmap leaves the ImageView as it is.
        if(checkOutBean.getPictureId() != 0){
            int density = (int) getResources().getDisplayMetrics().density;
            Bitmap bitmap = Tools.getZipPicByZipPath(checkOutBean.getPictureId(), checkOutBean.getPath(), density);
            if(bitmap != null)
                this.poiImg.setImageBitmap(bitmap);
        }
        List<GuestInfoBean> guestList = checkOutBean.getGuestList();
        // One inflated name row is added per guest; guestPos is captured as a final copy so each
        // watcher writes into its own guest entry.
        for(int i=0;i<guestList.size();i++){
            final int guestPos = i;
            final GuestInfoBean guestInfoBean = guestList.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_people_info, null);
            EditText editText1 = (EditText)view.findViewById(R.id.edittext1);
            editText1.setHint(com.login.R.string.sFirstName);
            editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The name is stored on every keystroke, so the guest bean always mirrors the
                    // field and no separate read is needed on submit.
                    guestList.get(guestPos).setFirstName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            EditText editText2 = (EditText)view.findViewById(R.id.edittext2);
            editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    guestList.get(guestPos).setLastName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editText2.setHint(com.login.R.string.sLastName);
            // The watchers are attached before setText, so a prefilled name is written back into
            // the same bean unchanged.
            if(!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                editText1.setText(guestInfoBean.getFirstName());
            }

            if(!TextUtils.isEmpty(guestInfoBean.getLastName())){
                editText2.setText(guestInfoBean.getLastName());
            }
            TextView titleTv = (TextView)view.findViewById(com.login.R.id.textview_title);
            titleTv.setText(guestInfoBean.getDescriptionName());
            View viewId = view.findViewById(com.login.R.id.viewId);
            viewId.setVisibility(View.GONE);
            peopleInfoLayout.addView(view);

        }

        nameTv.setText(checkOutBean.getTitle());
        travelDateTv.setText(DateUtils.getTimeStr(checkOutBean.getTravelDate(), DateUtils.TIME_FORMAT_TWO));

        // An empty or null option shows the default label instead of a blank.
        if(TextUtils.isEmpty(checkOutBean.getOption())) {
            optionTv.setText(com.login.R.string.sDefault);
        }else{
            optionTv.setText(checkOutBean.getOption());
        }
        /**填写年龄*/
        if(checkOutBean.getViatorCartBeanMap() != null){
            // One row per age band in the map's iteration order, e.g. a band priced 25 with count
            // 2 shows the band name, then the price with its unit, followed by " * 2".
            for(long bandId : checkOutBean.getViatorCartBeanMap().keySet()){
                ViatorCartBean viatorCartBean = checkOutBean.getViatorCartBeanMap().get(bandId);
                View view = LayoutInflater.from(this).inflate(R.layout.item_checkout_age_band, null);
                TextView titleTv = (TextView)view.findViewById(com.login.R.id.textview_title);
                TextView contentTv = (TextView)view.findViewById(com.login.R.id.textview_content);
                titleTv.setText(viatorCartBean.getBandName() + ": ");
                String price = UnitConvert.getPriceWithUnit(viatorCartBean.getPrice(), checkOutBean.getUnit());
                contentTv.setText(price + " * " + viatorCartBean.getCount());
                ageBandLayout.addView(view);
            }
        }
        totalPrice = checkOutBean.getViatorBookingTotalPrice();
        float boobuzGift = Tools.operFloat(totalPrice, 0.100000024f, 3);
        String giftStr = UnitConvert.getPriceWithUnit(boobuzGift, checkOutBean.getUnit());
        /**todo Boobuz gift */
        giftTv.setVisibility(View.GONE);
        giftLL.setVisibility(View.GONE);
        // The same total is shown in the summary and in the bottom bar.
        totalVauleTv.setText(UnitConvert.getPriceWithUnit(totalPrice, checkOutBean.getUnit()));
        totalPriceBottomTv.setText(UnitConvert.getPriceWithUnit(totalPrice, checkOutBean.getUnit()));

        /*问题*/
        List<ViatorBookingQuestions> questionses = checkOutBean.getQuestionses();
        // With no questions the method returns here, questionMap stays empty and the question loop
        // in checkInformation passes.
        if(questionses == null || questionses.size() == 0)
            return;
        final int questionLen = questionses.size();
        for(int i=0;i<questionLen;i++){
            final  ViatorBookingQuestions questions = questionses.get(i);
            // Keyed by question id, so onActivityResult can find the bean again from the
            // "questionId" the question screen returns.
            questionMap.put(questions.getQuestionId(), questions);
            View view = LayoutInflater.from(this).inflate(R.layout.item_booking_question, null);
            // Each row opens the question screen for its own bean; the answer comes back through
            // onActivityResult under questionCode.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViatorCheckoutActivity.this, ViatorQuestionActivity.class);
                    intent.putExtra("question", questions);
                    startActivityForResult(intent, questionCode);
                }
            });
            TextView textView = (TextView)view.findViewById(R.id.textview_tip);
            textView.setText(questions.getTitle());
            LinearLayout linearLayout = (LinearLayout)questionLayout;
           linearLayout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.login.R.id.btnBack) {
                finish();
        } else if (id == R.id.textview_card) {

                // Validation runs first, so the card screen opens only once every required field
                // is filled.
                if(!checkInformation())
                    return;
                    Intent intent = new Intent(this, CreditCardPayActivity.class);
                intent.putExtra("hotelId", checkOutBean.getHotelId());
                intent.putExtra("supplierType", checkOutBean.getSupplierType());
                intent.putExtra("price", totalPrice);
                intent.putExtra("unit", checkOutBean.getUnit());
                intent.putExtra("FromCheckOut", true);
                // The latest answers, email, phone, hotel and language are copied into
                // checkOutBean just before it is serialized into the intent, so later edits on
                // this screen are not carried over.
                checkOutBean.setQuestionMap(questionMap);
                checkOutBean.setEmail(emailEt.getText().toString());
                checkOutBean.setPhone(telEt.getText().toString());
                checkOutBean.setSelectHotel(selectHotel);
                checkOutBean.setSelectLangService(selectLangService);
                intent.putExtra("checkout", checkOutBean);
                // A RESULT_OK for 111 in onActivityResult closes this screen too.
                startActivityForResult(intent, 111);
        } else if (id == R.id.layout_free_cancellation || id == R.id.layout_free_cancel) {
                // Shows the cancellation policy text in a display-only web view.
                Intent intent = new Intent(this,TbWebViewActivity.class);
                intent.putExtra("title", getString(com.login.R.string.sCancelPolicy));///cancel policy
                intent.putExtra("isOnlyDisplay", true);
                intent.putExtra("text", checkOutBean.getCancellationPolicyStr());
                startActivity(intent);
        } else if (id == R.id.layout_boobuz_gift) {
                Tools.jump2BoobuzGiftInstruction(this, false);
        } else if (id == R.id.layout_hotel_pick_up) {
                // The hotel list is looked up by product code; the chosen hotel returns under 333.
                Intent intent = new Intent(this, PickupHotelListActivity.class);
                intent.putExtra("productCode", checkOutBean.getProductCode());
                startActivityForResult(intent, 333);
        } else if (id == R.id.layout_langService) {
                Intent intent = new Intent(this, ViatorLangServiceSelectActivity.class);
                // The cast needs the cart's map to be Serializable at runtime, or putExtra cannot
                // accept it.
                intent.putExtra("map",(Serializable) langServices);
                startActivityForResult(intent,444);
        }
    }

    private void checkOut(){
        // A loading dialog stays up and isBooking is true until the booking callback arrives,
        // which then closes the dialog and, on success, this screen.
        DialogShowLogic.showDialog(this, getString(com.login.R.string.sLoading), true);
        isBooking = true;
        bookCalculateprice(checkOutBean, new CheckOutActivity.CheckOutResultCallBack() {
            @Override
            public void result(boolean bSuccess, NewOrderBean bean) {
                isBooking = false;
                DialogShowLogic.dimissDialog();
                if(bSuccess){
                    Tools.showToast(com.login.R.string.sSuccessPayment);
                    finish();
                }else{
                    Tools.showToast(com.login.R.string.sFailed);
                }
            }
        });
    }

    /**
     * Filled in fillView, answered in onActivityResult, copied into checkOutBean on the card click
     * and read by checkInformation and bookCalculateprice.
     */
    private Map<Integer, ViatorBookingQuestions> questionMap = new HashMap<>();

    /**
     * 1 book/calculate 2 book/tourgrades
     *
     * */
    private void bookCalculateprice(final CheckOutBean checkOutBean, final CheckOutActivity.CheckOutResultCallBack callBack){
        // One Traveller is created for each unit of each band's count, e.g. adults with count 2
        // and children with count 1 give three travellers, all in a single CalculateItem.
        Map<Long, ViatorCartBean> viatorCartBeanMap = checkOutBean.getViatorCartBeanMap();
        List<Traveller> travellers = new ArrayList<>();
        CalculateItem calculateItem = new CalculateItem();
        List<CalculateItem> list = new ArrayList<>();
        for(long bandId : viatorCartBeanMap.keySet()){
            ViatorCartBean viatorCartBean = viatorCartBeanMap.get(bandId);
            for(int i=0;i<viatorCartBean.getCount();i++){
                Traveller traveller = new Traveller();
                traveller.bandId = bandId;
                travellers.add(traveller);
            }
        }
        calculateItem.travellers = travellers;
        calculateItem.tourGradeCode = checkOutBean.getRoomTypeCode();
        calculateItem.productCode = checkOutBean.getProductCode();
        // The calculate request takes the travel date as a plain yyyy-MM-dd string.
        calculateItem.travelDate = DateUtils.getTimeStr(checkOutBean.getTravelDate(), "yyyy-MM-dd");
        list.add(calculateItem);
        HttpServicesImp.getInstance().bookCalculateprice(list, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String body, boolean bOnSite) {

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String code = jsonObject.optString("code");
                    // Any code other than "200" ends the whole booking with a failure and no
                    // second request.
                    if(!TextUtils.equals("200",code)){
                        callBack.result(false, null);
                        return;
                    }
                    // The "response" field holds a JSON string, so it is parsed again before
                    // "data" and then "itinerary" are read.
                    String response  = jsonObject.getString("response");
                    jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONObject itineraryObj = jsonObject.getJSONObject("itinerary");
                    ViatorCalculateBean viatorCalculateBean = new Gson().fromJson(itineraryObj.toString(),ViatorCalculateBean.class);
                    if(viatorCalculateBean != null) {
                        List<ViatorItemBean> viatorItemBeans = new ArrayList<>();
                        // One booking item is built per item summary the server returns.
                        for (int j = 0; j < viatorCalculateBean.getItemSummaries().size(); j++) {
                            ViatorCalculateItem viatorCalculateItem = viatorCalculateBean.getItemSummaries().get(j);
                            ViatorItemBean viatorItemBean = new ViatorItemBean();
                            viatorItemBean.setLanguageOptionCode(Tools.getHotelLocale());
                            viatorItemBean.setProductCode(viatorCalculateItem.getProductCode());
                            viatorItemBean.setSpecialReservation(false);
                            viatorItemBean.setTravelDate(viatorCalculateItem.getTravelDate());
                            // A null or empty tour grade code falls back to "DEFAULT".
                            if (viatorCalculateItem.getTourGradeCode() != null && !TextUtils.isEmpty(viatorCalculateItem.getTourGradeCode()))
                                viatorItemBean.setTourGradeCode(viatorCalculateItem.getTourGradeCode());
                            else
                                viatorItemBean.setTourGradeCode("DEFAULT");
                            List<ViatorTraveller> viatorTravellers = new ArrayList<>();
                            // Each returned traveller takes the names of the guest at the same
                            // index, so guestList needs at least as many entries as the returned
                            // age bands; the first becomes the lead traveller.
                            for (int z = 0; z < viatorCalculateItem.getTravellerAgeBands().size(); z++) {
                                TravellerAgeBandsBean travellerAgeBandsBean = viatorCalculateItem.getTravellerAgeBands().get(z);
                                ViatorTraveller viatorTraveller = new ViatorTraveller();
                                viatorTraveller.setBandId(travellerAgeBandsBean.getAgeBandId());
                                if (z == 0) {
                                    viatorTraveller.setLeadTraveller(true);
                                }
                                viatorTraveller.setFirstname(guestList.get(z).getFirstName());
                                viatorTraveller.setSurname(guestList.get(z).getLastName());
                                viatorTravellers.add(viatorTraveller);
                            }

                            viatorItemBean.setTravellers(viatorTravellers);
                            /**问题答案*/
                            if (questionMap.size() != 0) {
                                List<VaitorBookingQuestionAnswer> answers = new ArrayList<VaitorBookingQuestionAnswer>();
                                for (int questionId : questionMap.keySet()) {

                                    ViatorBookingQuestions viatorBookingQuestions = questionMap.get(questionId);
                                    VaitorBookingQuestionAnswer vaitorBookingQuestionAnswer = new VaitorBookingQuestionAnswer();
                                    vaitorBookingQuestionAnswer.setAnswer(viatorBookingQuestions.getAnswer());
                                    vaitorBookingQuestionAnswer.setQuestionId(viatorBookingQuestions.getQuestionId());
                                    answers.add(vaitorBookingQuestionAnswer);
                                }
                                viatorItemBean.setBookingQuestionAnswers(answers);
                            }
                            if (checkOutBean.isHotelPickup()) {

                            }

                            viatorItemBeans.add(viatorItemBean);
                        }

                        // The second request runs only after the calculate response has been
                        // parsed, and its callback becomes the only result the caller receives.
                        HttpServicesImp.getInstance().bookTourgrades(viatorBookerBean, viatorPayDetailBean, viatorItemBeans,
                                new HttpServicesImp.HttpRequestCallBack() {
                                    @Override
                                    public void onSuccess(String body, boolean bOnSite) {
                                        try {
                                            JSONObject resultObj = new JSONObject(body);
                                            // Only code "200" counts as success; another code or
                                            // unparseable JSON falls through to the failure call
                                            // below.
                                            if (resultObj.optString("code").equals("200")) {
                                               callBack.result(true, null);
                                               return;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callBack.result(false, null);

                                    }

                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                        Debuglog.i("@@@!!!", msg);
                                        callBack.result(false, null);
                                    }
                                });
                        // Returning here skips the failure report at the end of the method, since
                        // the inner request now answers the callback.
                        return;
                    }else{
                        Debuglog.i("dd", "dd");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Debuglog.i("!!!",body);
                callBack.result(false, null);
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                callBack.result(false,null);
            }
        });
    }

    /**
     * The checks run in a fixed order (names, phone, hotel, language, email, answers), and the
     * first failure shows its toast and returns false, so only one message appears per tap.
     */
    private boolean checkInformation(){
        for(int i=0;i<guestList.size();i++){
            GuestInfoBean guestInfoBean = guestList.get(i);
            if(TextUtils.isEmpty(guestInfoBean.getFirstName())){
                Tools.showToast(com.login.R.string.sAlertContentNotNull);
                return false;
            }
            if(TextUtils.isEmpty(guestInfoBean.getLastName())){
                Tools.showToast(com.login.R.string.sAlertContentNotNull);
                return false;
            }
        }

        // The phone is only checked for being non-empty, not for its format.
        if(TextUtils.isEmpty(telEt.getText())){
            Tools.showToast(com.login.R.string.sInvalidPhoneNumber);
            return false;
        }

        if(checkOutBean.isHotelPickup() && TextUtils.isEmpty(selectHotel)){
            Tools.showToast(String.format(getString(com.login.R.string.sPleaseEnter),
                    getString(com.login.R.string.sHotelPickUp)));
            return false;
        }

        if(bSelectLangService && TextUtils.isEmpty(selectLangService)){
            Tools.showToast(String.format(getString(com.login.R.string.sPleaseEnter),
                    getString(com.login.R.string.sViatorLanguageService)));
            return false;
        }

        // The email must be non-empty and pass Tools.isEmail.
        if(TextUtils.isEmpty(emailEt.getText()) || !Tools.isEmail( emailEt.getText().toString())){
            Tools.showToast(com.login.R.string.sAlertInputCorrectEmail);
            return false;
        }

        // Every question added in fillView needs a non-empty answer.
        for(int questionId:questionMap.keySet()){
            ViatorBookingQuestions questions = questionMap.get(questionId);
            if(TextUtils.isEmpty(questions.getAnswer())) {
                Tools.showToast(String.format(getString(com.login.R.string.sPleaseEnter), questions.getTitle()));
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment also closes the checkout screen.
        if(requestCode == 111 && resultCode == RESULT_OK){
            finish();
            return;
        }
        if(requestCode == questionCode && resultCode == RESULT_OK){
            if(data != null){
                // A missing "questionId" extra reads as 0, and the answer is written into the bean
                // held in questionMap.
                int questionId = data.getIntExtra("questionId", 0);
                String questionStr = data.getStringExtra("questionStr");
                ViatorBookingQuestions questions = questionMap.get(questionId);
                questions.setAnswer(questionStr);

            }
            return;
        }
        // The request codes are distinct, so at most one of these last two branches matches.
        if(requestCode == 333 && resultCode == RESULT_OK){
            if(data != null){
                selectHotel = data.getStringExtra("hotel");
            }
        }
        if(requestCode == 444 && resultCode == RESULT_OK){
            if(data != null){
                selectLangService = data.getStringExtra("selectLangService");
            }
        }
    }
}

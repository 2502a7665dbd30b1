/*
 * Collects a car-rental sharing post from a form and sends it to the server, either as a new
 * release or as an update of an existing sharing. Radio groups and picker dialogs write coded
 * values into additionStringMap as the user changes them, and text fields are copied into the same
 * map only when Publish is pressed. EventBus events from the map picker and the photo screens fill
 * in the location and keep the photo lists current, and the shared Bimp.tempSelectBitmap list
 * backs the image grid. On Publish the code validates the form, filters and de-duplicates the
 * uploaded photos, packs the optional car details into an additionInfo JSON string, and calls the
 * release or update request. In modify mode, onCreate seeds the form, the map and the photo list
 * from the sharing object held by SynoriaApplication before the user edits anything.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.utils.tools.ToastUtils;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.tripsharing.dialogs.HotelSharingDialog;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.ClearEditText;
import com.synoria.views.CustomGridView;
import com.synoria.views.DelEditText;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.MyRadioButtonView;
import com.synoria.worldlist.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布，车分享
 */
public class PublishCarRentalSharingActivity extends PublishBaseActivity implements View.OnClickListener {

    /**
     * Read as strings once in onCreate and sent only with update requests; a new release reads the
     * ids again from SettingUtil at publish time.
     */
    private String userId;
    private String loginId;
    /**
     * Same object as the activity itself; used as the Context for intents, dialogs and toasts,
     * including inside callbacks.
     */
    private Context mContext;
    //车名
    private ClearEditText editName;
    //所在地址
    private DelEditText editAddress;
    //预订总价
    private DelEditText editOriginalPrice;
    private DelEditText editSharePrice;
    //车型
    private DelEditText editCarCategory;
    //容量
    private TextView tvCapacity;
    //可提供座位数
    private TextView tvPlaceNumber;
    //性别
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView noRadioButton;
    private RadioGroup radioGroupGuestType;
    //变速器
    private MyRadioButtonView speedboxAutoRadioButton;
    private MyRadioButtonView speedboxManuRadioButton;
    private RadioGroup radioGroupSpeedBox;
    //行李箱
    private MyRadioButtonView suitcaseYesRadioButton;
    private MyRadioButtonView suitcaseNoRadioButton;
    private RadioGroup radioGroupSuitcase;
    //空调
    private MyRadioButtonView airConditionYesRadioButton;
    private MyRadioButtonView airConditionNoRadioButton;
    private RadioGroup radioGroupAirConditioning;
    //排放
    private RadioGroup radioGroupCO2Emission;
    private MyRadioButtonView co2EmissiongkmRadioButton;
    private MyRadioButtonView co2EmissionkmlRadioButton;
    private DelEditText editCO2Emission;
    //碰撞伤害（本车）
    private RadioGroup radioGroupBasicProtection;
    private MyRadioButtonView basicProtectionYesRadioButton;
    private MyRadioButtonView basicProtectionNoRadioButton;
    //行驶里程
    private EditText editMileage;
    private MyRadioButtonView mileageYesRadioButton;
    private MyRadioButtonView mileageNoRadioButton;
    private RadioGroup radioGroupMileage;
    private RadioButton radioButtonMileageKM;

    //在事故造成的人身伤害（本车）
    private RadioGroup radioGroupPersionalInsurance;
    private MyRadioButtonView persionalAccidentYesRadioButton;
    private MyRadioButtonView persionalAccidentNoRadioButton;
    //盗窃索赔
    private RadioGroup radioGroupTheftProtection;
    private MyRadioButtonView theftProtectionYesRadioButton;
    private MyRadioButtonView theftProtectionNoRadioButton;
    //免费GPS设备
    private MyRadioButtonView freeGPSYesRadioButton;
    private MyRadioButtonView freeGPSNoRadioButton;
    private RadioGroup radioGroupFreeGPS;

    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private DelEditText editYourOffer;
    private EditText editShareInformation;
    private MarqueeTextView topTitle;
    private TextView tvTotalPriceUnit;
    private TextView tvSharePriceUnit;
    private TextView tvDoor;
    private TextView btnPublish;
    /**
     * Parameter names used as keys in additionStringMap. The whole map goes to the request helper,
     * so every key set here is sent as a top-level parameter; the car details are also packed into
     * the additionInfo JSON at publish.
     */
    public final String sharingTypeKey = "sharingType";
    public final String nameKey = "sharingName";
    public final String addressKey = "address";
    public final String locationXKey = "posX";
    public final String locationYKey = "posY";
    public final String checkInDateKey = "checkInDate";
    public final String checkOutDateKey = "checkOutDate";
    public final String originalPriceKey ="totalPrice";
    public final String originalCurrencyKey = "totalPriceCurrency";
    public final String sharePriceKey = "sharingPrice";
    public final String sharePriceCurrencyKey = "currency";
    public final String carCategoryKey = "carCategory";
    public final String capacityKey = "totalGuest";
    public final String offeredPlaceNBKey = "offerPlace";
    public final String guestTypeKey = "gender";
    public final String speedBoxKey = "speedbox";
    public final String suitcaseKey = "suitcase";
    public final String airConditionKey = "airCondition";
    public final String doorKey = "door";
    public final String co2EmissionKey = "co2Emission";
    public final String co2EmissionUnitKey = "co2EmissionUnit";
    public final String mileageKey = "mileage";
    public final String basicProtectionKey = "basicProtection";
    public final String personalAccidentKey = "personalAccident ";
    public final String theftProtectionKey = "theftProtection ";
    public final String freeGPSKey = "freeGPS ";
    public final String yourOfferKey = "yourOffer";

    /**
     * The free-text description is sent only as a top-level parameter and is not copied into
     * SharingJsonBean.
     */
    public final String shareInformationKey = "detailedInfo";


    /**
     * Created at the end of initView, so nothing may write to it before initView has run.
     * Listeners, dialogs, event handlers and onActivityResult all write into it, and publish reads
     * it back to build the request.
     */
    private Map<String, String> additionStringMap;
    /**
     * One field is reused by the capacity, seat and door pickers; each callback reads the
     * selection from this field, so it always points at the dialog opened most recently.
     */
    private HotelSharingDialog hotelSharingDialog;
    /**
     * The last date returned by the calendar, whether for check-in or check-out; it is passed back
     * to the calendar as its starting date the next time either date is picked.
     */
    private Date date;
    /**
     * Formatted as yyyy-MM-dd in onActivityResult and used in the share text after a new release;
     * they stay null if the dates were not picked during this session.
     */
    String dateStrIn;
    String dateStrOut;

    /**
     * The message code for a resolved address; handleMessage checks for the literal 99, so this
     * value and that case must change together.
     */
    public int GET_ADDRESS = 99;
    /**
     * Replaced by a fresh bean on every Publish so that values from an earlier attempt never reach
     * the additionInfo JSON.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    /**
     * Receives the address found for the stored coordinates in modify mode and shows it in the
     * location field; a null result leaves the field unchanged.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 99:{
                    if (msg.obj != null){
                        String address = msg.obj.toString();
                        tvLocation.setText(address);
                    }


                }break;
            }
        }
    };
    //记录按下时的位置
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records the Y position of each press in downY; returning false lets the grid go on
            // to handle the touch and its item clicks.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            return false;
        }
    };
    /**
     * The user's currency setting, used only to label the price units when the form is empty; in
     * modify mode the labels are replaced with the stored currency.
     */
    private int currencyID;
    private ImgGridViewAdapter mAdapter;
    private CustomGridView mCustomGridView;
    private float downY;
    /**
     * Validation gates for the location and both dates. They are set by the map event and
     * onActivityResult, and in modify mode they are set from the stored sharing.
     */
    private boolean isLocationSet = false;

    /**
     * Taken from the "isModify" intent extra; only the exact string "yes" together with a non-null
     * sharing object switches the screen into update mode.
     */
    private String isModify;
    /**
     * The sharing being edited, read from SynoriaApplication in onCreate; mAdditionInfo holds its
     * additionInfo JSON parsed with Gson.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Photos already stored with the sharing. initModifyView fills it, ImageItem events remove or
     * re-add entries, and in update mode each remaining entry is sent back along with the new
     * uploads.
     */
    private ArrayList<ImageItem> oldSelectImage;

    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;//上传图片用bean
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Newly added images that the user removed again; at publish, any upload whose old URL equals
     * one of these zip paths is dropped.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();//取消了的照片
    /**
     * Upload results received as PhotoReturnBean events, in arrival order; it may hold duplicates
     * and entries for cancelled images until publish filters them.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    /**
     * The photo list sent in the "photos" parameter, rebuilt from an empty list on every Publish.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private boolean isCheckInDateSet = false;
    private boolean isCheckOutDateSet = false;


    /**
     * Registers with EventBus before anything else so picker and photo events are received, builds
     * the views, and then, in modify mode, fills the form and the map from the stored sharing. The
     * stored values are put into the map after initModifyView because setting the radio buttons
     * there fires the group listeners, and the stored values must win, including nulls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_car_rental_sharing);
        mContext = this;
        EventBus.getDefault().register(this);

        // Concatenating with an empty string turns whatever SettingUtil returns into its text
        // form.
        userId = SettingUtil.getInstance().getUserId()+"";
        loginId = SettingUtil.getInstance().getLoginId()+"";
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();

        initView();
        isModify = getIntent().getExtras().getString("isModify");
        // Every post from this screen defaults to type "7"; in modify mode the stored type
        // replaces it below.
        additionStringMap.put(sharingTypeKey, "7");
        // Both conditions are needed; without a stored sharing object the screen stays a blank
        // new-release form even when "yes" was passed.
        if (isModify.equals("yes") && msharingObjsBean != null){
            Debuglog.i("发布者修改","发布者修改");
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo,MysharingBean.AdditionInfo.class);
            initModifyView();
            // A stored sharing already has a position, so validation does not ask for the location
            // again; each date counts as set only if its stored string is non-empty.
            isLocationSet = true;
            isCheckInDateSet = !TextUtils.isEmpty(msharingObjsBean.checkInDate);
            isCheckOutDateSet = !TextUtils.isEmpty(msharingObjsBean.checkOutDate);
            // These values are copied as stored, so fields missing from the stored sharing become
            // null entries, and publish skips them when building additionInfo because of its null
            // checks.
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
            additionStringMap.put(originalPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(originalCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);

            additionStringMap.put(carCategoryKey, mAdditionInfo.carCategory);
            additionStringMap.put(capacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(speedBoxKey, mAdditionInfo.speedbox);
            additionStringMap.put(suitcaseKey, mAdditionInfo.suitcase);
            additionStringMap.put(airConditionKey, mAdditionInfo.airCondition);
            additionStringMap.put(doorKey, mAdditionInfo.door);
            additionStringMap.put(co2EmissionKey, mAdditionInfo.co2Emission);
            additionStringMap.put(co2EmissionUnitKey, mAdditionInfo.co2EmissionUnit);
            additionStringMap.put(mileageKey, mAdditionInfo.mileage);
            additionStringMap.put(basicProtectionKey, mAdditionInfo.basicProtection);
            additionStringMap.put(personalAccidentKey, mAdditionInfo.personalAccident);
            additionStringMap.put(theftProtectionKey, mAdditionInfo.theftProtection);
            additionStringMap.put(freeGPSKey, mAdditionInfo.freeGPS);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
        }
    }
    /**
     * Fills each widget from the stored sharing and the parsed additionInfo, then loads the stored
     * photos into oldSelectImage and into the shared selection list. Each optional field sits in
     * its own try block, so a missing (null) value only leaves that widget at its default and does
     * not stop the rest from loading.
     */
    private void initModifyView() {
        photoBeanList = new ArrayList<>();
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup for the stored coordinates is posted to
        // CommonApplication.zorroHandler, and the result is handed back through handler with code
        // GET_ADDRESS, which sets the location text.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
        editOriginalPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Both unit labels use the stored sharing currency instead of the user setting, to match
        // the currency publish sends when modifying.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        try {
            if (!mAdditionInfo.carCategory.isEmpty()){
                editCarCategory.setText(mAdditionInfo.carCategory);
            }
        }catch (Exception e){}
        try {
            if (!mAdditionInfo.totalGuest.isEmpty()){
                // The people count is shown with the sPeople suffix, while the map keeps the bare
                // number from the stored data.
                tvCapacity.setText(mAdditionInfo.totalGuest+" "+getString(com.login.R.string.sPeople));
            }
        }catch (Exception e){}
        try {
            if (!mAdditionInfo.offerPlace.isEmpty()){
                tvPlaceNumber.setText(mAdditionInfo.offerPlace+" "+getString(com.login.R.string.sPeople));
            }
        }catch (Exception e){}
        try {
            if (mAdditionInfo.gender.equals("1")){//1 男   2   女    0 不限
                maleRadioButton.setChecked(true);
            }
            if (mAdditionInfo.gender.equals("2")){
                femaleRadioButton.setChecked(true);
            }
            if (mAdditionInfo.gender.equals("0")){
                noRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}
        try {
            if (mAdditionInfo.speedbox.equals("1")){
                speedboxAutoRadioButton.setChecked(true);
            }
            if (mAdditionInfo.speedbox.equals("0")){
                speedboxManuRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}
        try {
            if (mAdditionInfo.suitcase.equals("1")){
                suitcaseYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.suitcase.equals("0")){
                suitcaseNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}
        try {
            if (mAdditionInfo.airCondition.equals("1")){
                airConditionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.airCondition.equals("0")){
                airConditionNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}

        // A stored mileage of "0" selects unlimited; any other non-null value selects the km
        // option and fills the number into the mileage field.
        try {
            if (mAdditionInfo.mileage.equals("0")){
                mileageNoRadioButton.setChecked(true);
            }else {
                mileageYesRadioButton.setChecked(true);
                editMileage.setText(mAdditionInfo.mileage);
            }
        }catch (NullPointerException e){}
        try {
            if (!mAdditionInfo.co2Emission.isEmpty()){
                editCO2Emission.setText(mAdditionInfo.co2Emission);
            }
            // CO2 units are coded "1" for g/km and "2" for km/l, the same codes the unit radio
            // group writes.
            if (mAdditionInfo.co2EmissionUnit.equals("1")){
                co2EmissiongkmRadioButton.setChecked(true);
            }
            if (mAdditionInfo.co2EmissionUnit.equals("2")){
                co2EmissionkmlRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}

        try {
            if (mAdditionInfo.basicProtection.equals("1")){
                basicProtectionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.basicProtection.equals("0")){
                basicProtectionNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}
        try {
            if (mAdditionInfo.personalAccident.equals("1")){
                persionalAccidentYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.personalAccident.equals("0")){
                persionalAccidentNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}
        try {
            if (mAdditionInfo.theftProtection.equals("1")){
                theftProtectionYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.theftProtection.equals("0")){
                theftProtectionNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}
        try {
            if (mAdditionInfo.freeGPS.equals("1")){
                freeGPSYesRadioButton.setChecked(true);
            }
            if (mAdditionInfo.freeGPS.equals("0")){
                freeGPSNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e){}

        try {
            if (!mAdditionInfo.door.isEmpty()){
                tvDoor.setText(mAdditionInfo.door);
            }
        }catch (Exception e){}

        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        // Holds a new, empty upload bean and a new empty list for the old picture data; the stored
        // photos themselves are collected in oldSelectImage.
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        // The stored photos arrive as a JSON array string of objects that carry "url" and
        // "videoUrl"; each one becomes an ImageItem marked for re-edit with an empty photo id.
        if (msharingObjsBean.photos != null){
            try {
                JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jsonArray.length(); i++){
                    ImageItem item = new ImageItem();

                    JSONObject obj = jsonArray.getJSONObject(i);
                    String url = (String)obj.get("url");
                    String thumUrl = (String)obj.get("url");
                    String videoUrl = (String)obj.get("videoUrl");

                    item.setUrl(url);
                    item.setThumUrl(thumUrl);
                    item.setPhotoId("");
                    item.setVideoUrl(videoUrl);
                    // The re-edit flag is what later ImageItem events check to decide whether a
                    // removal concerns a stored photo or a new upload.
                    item.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video, and the stored video URL
                    // stays on it so an update sends it back. A missing "url" or "videoUrl" key
                    // throws JSONException, which ends the loop and keeps only the items already
                    // added.
                    if (!videoUrl.equals("")){
                        item.setVideo(true);
                    }
                    oldSelectImage.add(item);
                }
            }catch (JSONException e){e.printStackTrace();}
        }
        // The shared selection list is reset to exactly the stored photos, so the grid and the
        // preview screens start from them; onDestroy clears it again.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A new adapter is set so the grid shows the seeded selection right away, replacing the
        // one initView created.
        mAdapter = new ImgGridViewAdapter(PublishCarRentalSharingActivity.this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds all views, sets default currency labels, wires each radio group so a check change
     * writes its code into the map, then creates the map and sets up the photo grid. The group
     * listeners only run after a user or code change, by which time the map created near the end
     * of this method exists.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sCarRentalSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);

        editName = (ClearEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        editOriginalPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);

        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        editCarCategory = (DelEditText) findViewById(R.id.edit_car_category);
        editMileage = (EditText) findViewById(R.id.edit_mileage_km);
        editCO2Emission = (DelEditText) findViewById(R.id.edit_co2_emission);

        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(R.id.check_out_date_value);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
        tvDoor = (TextView)findViewById(R.id.tv_door_value);
        btnPublish = (TextView) findViewById(R.id.btn_publish);
        tvTotalPriceUnit = (TextView)findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView)findViewById(R.id.tv_share_price_unit);
        currencyID = SettingUtil.getInstance().getCurrency();
        tvTotalPriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        tvSharePriceUnit.setText(UnitConvert.getPriceUnit(currencyID));

        //性别
        femaleRadioButton = (MyRadioButtonView)findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView)findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView)findViewById(R.id.no_limit);
        radioGroupGuestType = (RadioGroup)findViewById(R.id.radioGroup_guest_type);
        // Male writes "1", female "2", and any other checked id, including the no-limit button,
        // writes "0".
        radioGroupGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.male_btn){
                    additionStringMap.put(guestTypeKey, "1");
                }else if (checkedId == R.id.female_btn){
                    additionStringMap.put(guestTypeKey, "2");
                } else {
                    additionStringMap.put(guestTypeKey, "0");
                }
            }
        });

        //变速器
        speedboxAutoRadioButton = (MyRadioButtonView)findViewById(R.id.automatic);
        speedboxManuRadioButton = (MyRadioButtonView)findViewById(R.id.manual);
        radioGroupSpeedBox = (RadioGroup)findViewById(R.id.radioGroup_speed_box);
        // Automatic writes "1" and manual "0"; other groups below use the same yes "1" / no "0"
        // coding unless stated.
        radioGroupSpeedBox.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.automatic){
                    additionStringMap.put(speedBoxKey, "1");
                }else if (checkedId == R.id.manual){
                    additionStringMap.put(speedBoxKey, "0");
                }

            }
        });
        //行李箱
        suitcaseYesRadioButton = (MyRadioButtonView)findViewById(R.id.suitcase_yes);
        suitcaseNoRadioButton = (MyRadioButtonView)findViewById(R.id.suitcase_no);
        radioGroupSuitcase = (RadioGroup)findViewById(R.id.radioGroup_suitcase);
        radioGroupSuitcase.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.suitcase_yes){
                    additionStringMap.put(suitcaseKey, "1");
                }else if (checkedId == R.id.suitcase_no){
                    additionStringMap.put(suitcaseKey, "0");
                }

            }
        });
        //空调
        airConditionYesRadioButton = (MyRadioButtonView)findViewById(R.id.air_conditioning_yes);
        airConditionNoRadioButton = (MyRadioButtonView)findViewById(R.id.air_conditioning_no);
        radioGroupAirConditioning = (RadioGroup)findViewById(R.id.radioGroup_air_conditioning);
        radioGroupAirConditioning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.air_conditioning_yes){
                    additionStringMap.put(airConditionKey, "1");
                }else if (checkedId == R.id.air_conditioning_no){
                    additionStringMap.put(airConditionKey, "0");
                }

            }
        });
        //排放
        co2EmissiongkmRadioButton = (MyRadioButtonView)findViewById(R.id.co2_emission_gkm);
        co2EmissionkmlRadioButton = (MyRadioButtonView)findViewById(R.id.co2_emission_kml);
        radioGroupCO2Emission = (RadioGroup)findViewById(R.id.radioGroup_co2_emission);
        radioGroupCO2Emission.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.co2_emission_gkm){
                    additionStringMap.put(co2EmissionUnitKey, "1");
                }else if (checkedId == R.id.co2_emission_kml){
                    additionStringMap.put(co2EmissionUnitKey, "2");
                }
            }
        });
        //行驶里程
        mileageNoRadioButton = (MyRadioButtonView)findViewById(R.id.mileage_unlimited);
        mileageYesRadioButton = (MyRadioButtonView)findViewById(R.id.mileage_km);
        radioGroupMileage = (RadioGroup)findViewById(R.id.radioGroup_mileage);
        // Only the unlimited choice is stored here, as "0"; the km value is read from the text
        // field at publish. Clearing focus and hiding the keyboard stops the user from carrying on
        // typing a mileage after choosing unlimited.
        radioGroupMileage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.mileage_unlimited){
                    additionStringMap.put(mileageKey, "0");
                    editMileage.clearFocus();
                    closeInputMethod();
                }
            }
        });

        //碰撞伤害（本车）
        basicProtectionYesRadioButton = (MyRadioButtonView)findViewById(R.id.basic_protection_package_yes);
        basicProtectionNoRadioButton = (MyRadioButtonView)findViewById(R.id.basic_protection_package_no);
        radioGroupBasicProtection = (RadioGroup)findViewById(R.id.radioGroup_basic_protection);
        radioGroupBasicProtection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.basic_protection_package_yes){
                    additionStringMap.put(basicProtectionKey, "1");
                }else if (checkedId == R.id.basic_protection_package_no){
                    additionStringMap.put(basicProtectionKey, "0");
                }
            }
        });

        //在事故造成的人身伤害（本车）；(*)服务器这个字段有空格
        persionalAccidentYesRadioButton = (MyRadioButtonView)findViewById(R.id.insurance_yes);
        persionalAccidentNoRadioButton = (MyRadioButtonView)findViewById(R.id.insurance_no);
        radioGroupPersionalInsurance = (RadioGroup)findViewById(R.id.radioGroup_insurance);
        radioGroupPersionalInsurance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.insurance_yes){
                    additionStringMap.put(personalAccidentKey, "1");
                }else if (checkedId == R.id.insurance_no){
                    additionStringMap.put(personalAccidentKey, "0");
                }

            }
        });
        //盗窃索赔 (*)服务器这个字段有空格
        theftProtectionYesRadioButton = (MyRadioButtonView)findViewById(R.id.theft_protection_yes);
        theftProtectionNoRadioButton = (MyRadioButtonView)findViewById(R.id.theft_protection_no);
        radioGroupTheftProtection = (RadioGroup)findViewById(R.id.radioGroup_theft_protection);
        radioGroupTheftProtection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.theft_protection_yes){
                    additionStringMap.put(theftProtectionKey, "1");
                }else if (checkedId == R.id.theft_protection_no){
                    additionStringMap.put(theftProtectionKey, "0");
                }

            }
        });
        //免费GPS设备 (*)服务器这个字段有空格
        freeGPSYesRadioButton = (MyRadioButtonView)findViewById(R.id.free_gps_yes);
        freeGPSNoRadioButton = (MyRadioButtonView)findViewById(R.id.free_gps_no);
        radioGroupFreeGPS = (RadioGroup)findViewById(R.id.radioGroup_free_gps);
        radioGroupFreeGPS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.free_gps_yes){
                    additionStringMap.put(freeGPSKey, "1");
                }else if (checkedId == R.id.free_gps_no){
                    additionStringMap.put(freeGPSKey, "0");
                }
            }
        });
        // Must stay after the listener setup only because the listeners do not run yet; moving any
        // map write above this line would hit a null map.
        additionStringMap = new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape and four in portrait.
        if(Tools.isLandscape(this))
        {
            mCustomGridView.setNumColumns(7);
        }
        else{
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(PublishCarRentalSharingActivity.this, 1);
        mCustomGridView.setAdapter(mAdapter);

        // When the selection is at Bimp.CAN_ADD_MAX_COUNT, every cell opens the preview. Otherwise
        // the last cell opens the local image list with style 9, and any other cell previews the
        // photo at that position.
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishCarRentalSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);

                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishCarRentalSharingActivity.this,
                                LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishCarRentalSharingActivity.this,
                                AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Routes the pickers and the Publish button to onClick, and ties the mileage field to the km
     * radio button.
     */
    private void setClickListeners(){
        tvLocation.setOnClickListener(this);
        tvCapacity.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        tvDoor.setOnClickListener(this);
        btnPublish.setOnClickListener(this);

        editMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the mileage field checks the km option; losing focus unchecks it, which
                // leaves no mileage option checked, so publish then takes the typed value.
                mileageYesRadioButton.setChecked(hasFocus);
            }
        });
    }

    /**
     * Refreshes the grid whenever the screen returns, so changes made in the image list or preview
     * screens to the shared selection show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A picked place sets isLocationSet and puts its coordinates into the map (modify mode starts
     * with the stored ones). currState is reset from the 5 set before opening the map picker.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean bean){
        if(bean != null){
            tvLocation.setText(bean.getName());
            additionStringMap.put(locationXKey, bean.getX()+"");
            additionStringMap.put(locationYKey, bean.getY()+"");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Collects each finished upload. Photos get an empty videoCompression so the upload bean
     * carries an empty video URL instead of a leftover value. currState is reset to 0 whether or
     * not a bean arrived.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean bean){
        if (bean != null){
            if (!bean.isVideo()){
                bean.setVideoCompression("");
            }
            photoReturnBeanList.add(bean);
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Tracks images removed or restored on other screens. A re-edit item flagged as a server photo
     * is taken out of oldSelectImage, and a re-edit item without the flag is added back. A new
     * image is noted in the cancel list once, so the matching upload can be dropped at publish.
     */
    @Subscribe
    public void onEventMainThread(ImageItem item){
        if (item != null){
            if (item.ismReedit()){
                if (item.ismReServer()){//原来服务器的
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+item.getUrl());
                    oldSelectImage.remove(item);
                }else {
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+item.getUrl());
                    oldSelectImage.add(item);
                }
            }else {
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+item.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(item)){
                    cancelPhotoReturnBeanList.add(item);
                }
            }
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Opens the date, location and count pickers, and on Publish validates the form, builds the
     * request and sends either an update or a new release.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.check_in_date_value) {
            Intent intent = new Intent(mContext, TripCalendarActivity.class);
            // Request code 0 is check-in and 1 is check-out; onActivityResult tells them apart by
            // this code.
            intent.putExtra("date", date);
            startActivityForResult(intent, 0);
        } else if (viewId == R.id.check_out_date_value) {
            Intent intent2 = new Intent(mContext, TripCalendarActivity.class);
            intent2.putExtra("date", date);
            startActivityForResult(intent2, 1);
        } else if (viewId == R.id.tv_loation_value) {
            SynoriaApplication.currState = 5;//地理地图位置选择
            Intent intent3 = new Intent(mContext, SelectFromMapActivity.class);
            intent3.putExtra("isCanSearch", true);
            startActivity(intent3);
        } else if (viewId == R.id.tv_capacity_value) {
            // The capacity, seat and door pickers share the same pattern: OK shows the dialog's
            // display text in the field and stores its integer value as a string in the map, and
            // Cancel only dismisses.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int clickId) {
                    if (clickId == R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if (clickId == R.id.btn_ok){
                        String pickUpLoc = hotelSharingDialog.getSelectedValue();
                        tvCapacity.setText(pickUpLoc);
                        additionStringMap.put(capacityKey, hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_places_number_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int clickId) {
                    if (clickId == R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if (clickId == R.id.btn_ok){
                        String pickUpLoc = hotelSharingDialog.getSelectedValue();
                        tvPlaceNumber.setText(pickUpLoc);
                        additionStringMap.put(offeredPlaceNBKey, hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_door_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CAR_DOOR);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int clickId) {
                    if (clickId == R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if (clickId == R.id.btn_ok){
                        String door = hotelSharingDialog.getSelectedValue();
                        tvDoor.setText(door);
                        additionStringMap.put(doorKey, hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.btn_publish) {
            // Starts each attempt with an empty list; without this, a retry after an early return
            // would send the photos twice.
            photoBeanList = new ArrayList<>();
            // Stops at the first missing or invalid field; initTost has already shown the matching
            // toast.
            if (!initTost()) {
                return;
            }
            additionStringMap.put(nameKey, editName.getText().toString());
            additionStringMap.put(addressKey, editAddress.getText().toString());
            additionStringMap.put(originalPriceKey, editOriginalPrice.getText().toString());
            additionStringMap.put(sharePriceKey, editSharePrice.getText().toString());
            additionStringMap.put(carCategoryKey, editCarCategory.getText().toString());
            additionStringMap.put(co2EmissionKey, editCO2Emission.getText().toString());
            // If unlimited is checked, the "0" its listener stored stays in the map; otherwise the
            // typed text replaces it, even when it is empty.
            if (radioGroupMileage.getCheckedRadioButtonId() != R.id.mileage_unlimited) {
                additionStringMap.put(mileageKey, editMileage.getText().toString());
            }
            additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
            additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());

            // Both prices are sent in the stored currency when modifying, else in the current request currency.
            String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
            additionStringMap.put(sharePriceCurrencyKey, currencyStr);
            additionStringMap.put(originalCurrencyKey, currencyStr);

            // Drops uploads whose old URL matches a cancelled image's zip path; i is stepped back
            // after a removal so the item that moves into slot i is checked too. Example: with
            // uploads A, B, C and B cancelled, B is removed at i=1, i drops back to 0, the loop
            // moves it to 1, and C is checked next.
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                    if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                        photoReturnBeanList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            // Removes later entries that repeat an earlier id, scanning from the end so removals
            // don't shift the indexes still to visit. Example: ids 5, 7, 5, 5 become 5, 7, because
            // for i=0 the entries at 3 and then 2 are removed.
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                    if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                        photoReturnBeanList.remove(j);
                    }
                }
            }

            Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());
            //转化成json字符串
            sharingJsonBean = new SharingJsonBean();
            // Only keys with a non-empty value are copied into the bean, so unset options are left
            // out of the JSON instead of being sent as empty strings.
            if (additionStringMap.get(addressKey) != null && !additionStringMap.get(addressKey).equals("")) {
                sharingJsonBean.setAddress(additionStringMap.get(addressKey).toString());
            }
            if (additionStringMap.get(originalPriceKey) != null && !additionStringMap.get(originalPriceKey).equals("")) {
                sharingJsonBean.setTotalPrice(additionStringMap.get(originalPriceKey).toString());
            }

            if (additionStringMap.get(originalCurrencyKey) != null && !additionStringMap.get(originalCurrencyKey).equals("")) {
                sharingJsonBean.setTotalPriceCurrency(additionStringMap.get(originalCurrencyKey).toString());
            }

            if (additionStringMap.get(capacityKey) != null && !additionStringMap.get(capacityKey).equals("")) {
                sharingJsonBean.setTotalGuest(additionStringMap.get(capacityKey).toString());
            }
            if (additionStringMap.get(carCategoryKey) != null && !additionStringMap.get(carCategoryKey).equals("")) {
                sharingJsonBean.setCarCategory(additionStringMap.get(carCategoryKey).toString());
            }
            if (additionStringMap.get(offeredPlaceNBKey) != null && !additionStringMap.get(offeredPlaceNBKey).equals("")) {
                sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString());
            }
            if (additionStringMap.get(guestTypeKey) != null && !additionStringMap.get(guestTypeKey).equals("")) {
                sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString());
            }
            if (additionStringMap.get(speedBoxKey) != null && !additionStringMap.get(speedBoxKey).equals("")) {
                sharingJsonBean.setSpeedbox(additionStringMap.get(speedBoxKey).toString());
            }
            if (additionStringMap.get(suitcaseKey) != null && !additionStringMap.get(suitcaseKey).equals("")) {
                sharingJsonBean.setSuitcase(additionStringMap.get(suitcaseKey).toString());
            }
            if (additionStringMap.get(airConditionKey) != null && !additionStringMap.get(airConditionKey).equals("")) {
                sharingJsonBean.setAirCondition(additionStringMap.get(airConditionKey).toString());
            }
            if (additionStringMap.get(doorKey) != null && !additionStringMap.get(doorKey).equals("")) {
                sharingJsonBean.setDoor(additionStringMap.get(doorKey).toString());
            }
            if (additionStringMap.get(co2EmissionKey) != null && !additionStringMap.get(co2EmissionKey).equals("")) {
                sharingJsonBean.setCo2Emission(additionStringMap.get(co2EmissionKey).toString());
            }
            if (additionStringMap.get(co2EmissionUnitKey) != null && !additionStringMap.get(co2EmissionUnitKey).equals("")) {
                sharingJsonBean.setCo2EmissionUnit(additionStringMap.get(co2EmissionUnitKey).toString());
            }

            if (additionStringMap.get(mileageKey) != null && !additionStringMap.get(mileageKey).equals("")) {
                sharingJsonBean.setMileage(additionStringMap.get(mileageKey).toString());
            }
            if (additionStringMap.get(basicProtectionKey) != null && !additionStringMap.get(basicProtectionKey).equals("")) {
                sharingJsonBean.setBasicProtection(additionStringMap.get(basicProtectionKey).toString());
            }
            if (additionStringMap.get(personalAccidentKey) != null && !additionStringMap.get(personalAccidentKey).equals("")) {
                sharingJsonBean.setPersonalAccident(additionStringMap.get(personalAccidentKey).toString());
            }
            if (additionStringMap.get(theftProtectionKey) != null && !additionStringMap.get(theftProtectionKey).equals("")) {
                sharingJsonBean.setTheftProtection(additionStringMap.get(theftProtectionKey).toString());
            }
            if (additionStringMap.get(freeGPSKey) != null && !additionStringMap.get(freeGPSKey).equals("")) {
                sharingJsonBean.setFreeGPS(additionStringMap.get(freeGPSKey).toString());
            }
            if (additionStringMap.get(yourOfferKey) != null && !additionStringMap.get(yourOfferKey).equals("")) {
                sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString());
            }

            // The car details travel as one JSON string under "additionInfo", next to the flat
            // keys that stay in the map.
            additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));

            // The progress dialog is closed on every path that follows: the early returns, the
            // errors and both responses.
            DialogShowLogic.showDialog(PublishCarRentalSharingActivity.this, "", false);
            if (isModify.equals("yes") && msharingObjsBean != null) {
                // Each new upload becomes an upload bean whose id is parsed from the bean id; a
                // non-numeric id would throw NumberFormatException here.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = photoReturnBeanList.get(i).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }

                // Stored photos are sent back as well; items with an empty photo id, which
                // includes every item loaded by initModifyView, get the id 888, and a null video
                // URL is sent as an empty string.
                for (int i = 0; i < oldSelectImage.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = oldSelectImage.get(i).getPhotoId();
                    if (photoId.equals("")) {
                        photoReturnUploadBean.setPhotoId(888);
                    } else {
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    }
                    photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                    if (oldSelectImage.get(i).getVideoUrl() == null) {
                        photoReturnUploadBean.setVideoUrl("");
                    } else {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                    }
                    photoBeanList.add(photoReturnUploadBean);
                }
                Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());

                // The update also carries the ids read in onCreate and the stored sharing's oid as
                // "sharingId".
                additionStringMap.put("userId", userId);
                additionStringMap.put("loginId", loginId);
                additionStringMap.put("sharingId", msharingObjsBean.oid);
                additionStringMap.put("photos", new Gson().toJson(photoBeanList));


                // The count is the number of new uploads plus stored photos, except that a total
                // of exactly 10 is treated as 9. Example: 3 uploads and 2 stored photos give 5.
                int photPocNum = 9;
                if ((photoReturnBeanList.size() + oldSelectImage.size()) != 10) {
                    photPocNum = photoReturnBeanList.size() + oldSelectImage.size();
                }

                // A post needs at least one photo; the toast joins the sPleaseSet and sOnlyPhoto
                // texts.
                if (photPocNum < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }

                // The request is only sent when the count equals the grid's item count minus one,
                // the last cell the click handler treats as the add cell; otherwise the
                // sAlertLoading toast is shown. Example: 5 photos with a grid of 6 cells passes.
                if (photPocNum == mCustomGridView.getCount() - 1) {
                    HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("PublishSportSharingActivity修改","失敗");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishSportSharingActivity修改","成功"+response);

                            // The share text for an update uses the check-in date in the map,
                            // which holds the stored date or a newly picked one, plus the offer
                            // text when it is not empty.
                            String shareStr = "";
                            if (editYourOffer.getText().toString().equals("")) {
                                shareStr = getString(com.login.R.string.sHotelCheckIn) + additionStringMap.get(checkInDateKey);
                            } else {
                                shareStr = getString(com.login.R.string.sHotelCheckIn) + additionStringMap.get(checkInDateKey) + ",\n" + editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject obj = new JSONObject(response);
                                String nLinkWebPageURL = obj.getString("webPageURL");
                                WechatShareBean wechatShareBean = new WechatShareBean();
                                wechatShareBean.setWebPageURL(nLinkWebPageURL);
                                wechatShareBean.setSharingName(editName.getText().toString());
                                // The count check above ensures at least one photo, so when there
                                // are no new uploads oldSelectImage has at least one entry to use
                                // for the preview image.
                                if (photoReturnBeanList.size() > 0) {
                                    wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                } else {
                                    wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                }
                                // Registers this screen with SynoriaApplication under the
                                // "sharing" tag before opening the success screen with the share
                                // bean.
                                SynoriaApplication.addDestoryActivity(PublishCarRentalSharingActivity.this, "sharing");
                                wechatShareBean.setSharingContent(shareStr);
                                Intent intent = new Intent(PublishCarRentalSharingActivity.this, PublishShareSuccessActivity.class);
                                intent.putExtra("wechatShareBean", wechatShareBean);
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(PublishCarRentalSharingActivity.this, getResources().getString(com.login.R.string.sAlertLoading));
                    DialogShowLogic.dimissDialog();
                }

            } else {
                // Same count rule as the update branch, but only new uploads count: exactly 10 is
                // treated as 9, and fewer than one is refused.
                int photoNum = 9;
                if (photoReturnBeanList.size() != 10) {
                    photoNum = photoReturnBeanList.size();
                }
                if (photoNum < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }

                // Upload beans are built only after the count matches the grid's item count minus
                // one; otherwise the sAlertLoading toast is shown and nothing is sent.
                if (photoNum == mCustomGridView.getCount() - 1) {

                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    // A new release reads the ids at send time rather than using the values
                    // captured in onCreate.
                    String currentUserId = SettingUtil.getInstance().getUserId() + "";
                    String currentLoginId = SettingUtil.getInstance().getLoginId() + "";
                    additionStringMap.put("userId", currentUserId);
                    additionStringMap.put("loginId", currentLoginId);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                    // The map now holds the flat fields, additionInfo, the ids and the photo JSON,
                    // and it is sent as the release request.
                    HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("PublishApartmentSharingActivity", "onError");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishApartmentSharingActivity上传", "response" + response);
                            String shareStr = "";
                            if (editYourOffer.getText().toString().equals("")) {
                                // Both dates come from the strings formatted in onActivityResult,
                                // and the offer text is added when it is not empty.
                                shareStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.login.R.string.sHotelCheckOut) + dateStrOut + "\n";
                            } else {
                                shareStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.login.R.string.sHotelCheckOut) + dateStrOut + "\n" + editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject requestObj = new JSONObject(response);
                                String resultCode = requestObj.getString("code");
                                // Only code "1" opens the success screen; any other code, or a
                                // response that is not JSON, just leaves the dialog closed and the
                                // form open.
                                if (resultCode.equals("1")) {
                                    String nLinkWebPageURL = requestObj.getString("webPageURL");
                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(nLinkWebPageURL);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    if (photoReturnBeanList.size() > 0) {
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }
                                    wechatShareBean.setSharingContent(shareStr);
                                    SynoriaApplication.addDestoryActivity(PublishCarRentalSharingActivity.this, "sharing");
                                    Intent mIntent = new Intent(PublishCarRentalSharingActivity.this, PublishShareSuccessActivity.class);
                                    mIntent.putExtra("wechatShareBean", wechatShareBean);
                                    startActivity(mIntent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {

                    ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
                    DialogShowLogic.dimissDialog();
                }
            }
        }
    }

    /**
     * Checks the required fields in a fixed order, name, location, check-in, check-out, total
     * price, share price, and finally the price comparison, showing a toast for the first one that
     * fails and returning false.
     */
    private boolean initTost() {
        if(TextUtils.isEmpty(editName.getText().toString())){
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sCarName));
            return false;
        }
        if(!isLocationSet){
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sPickupLocation));
            return false;
        }
        if(!isCheckInDateSet){
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCampingCheckInDate));
            return false;
        }
        if(!isCheckOutDateSet){
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCampingCheckOutDate));
            return false;
        }
        if(TextUtils.isEmpty(editOriginalPrice.getText().toString())){
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sCarRentalPrice));
            return false;
        }
        if(TextUtils.isEmpty(editSharePrice.getText().toString())){
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sSharingPrice));
            return false;
        }
        // The request is refused when the base class's sharingPriceVSOriginalPrice returns true
        // for the share price and the original price, in that order.
        if(sharingPriceVSOriginalPrice(editSharePrice.getText().toString(),editOriginalPrice.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sSharingPriceTip));
            return false;
        }
        return true;
    }

    /**
     * Returns with no data are ignored. Request 0 sets the check-in date and 1 the check-out date;
     * each is stored in the map as a yyyy-MM-dd string and marks its date as set for validation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null)
            return;
        SimpleDateFormat sdf;
        switch (requestCode){
            case 0:
                date = (Date) data.getSerializableExtra("date");
                sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrIn = sdf.format(date);
                tvCheckInDate.setText(sdf.format(date));
                if(date != null) {
                    additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
                break;

            case 1:
                date = (Date) data.getSerializableExtra("date");
                sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrOut = sdf.format(date);
                tvCheckOutDate.setText(sdf.format(date));
                if(date != null) {
                    additionStringMap.put(checkOutDateKey, dateStrOut);
                    isCheckOutDateSet = true;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and empties the shared selection list, so the next screen that
        // uses Bimp starts with no selected images.
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * 关闭输入法
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the mileage field's window token only when the input method
        // reports itself active.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(editMileage.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The top bar's back button and the system back key both go to the base class exit dialog,
     * which is given the current map.
     */
    @Override
    public void onClickBack(View v) {
        if(v.getId() == com.login.R.id.btnBack){
            createExitDialog(mContext, additionStringMap);
        }
    }

    @Override
    public void onBackPressed(){
        // A showing progress dialog is closed first; only a back press with no dialog showing
        // opens the exit dialog.
        if(DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }
        else{
            createExitDialog(mContext, additionStringMap);
        }
    }
}

/*
 * Drives a form screen that publishes a new trip sharing of type "5" or edits a stored one,
 * collecting every value as a string in additionStringMap. Text fields are read only when publish
 * is pressed. The pickers fill the map earlier: option dialogs through their callbacks, the
 * calendar through onActivityResult with request code 0, and the map picker and photo screens
 * through EventBus events handled by the three onEventMainThread methods. Edit mode depends on the
 * "isModify" extra and on the sharing bean held by SynoriaApplication; it prefills the widgets and
 * the static Bimp.tempSelectBitmap list. Publish validates the form, filters the photo lists,
 * packs the optional fields into an "additionInfo" JSON string and sends either the update or the
 * release request, then opens PublishShareSuccessActivity on success.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class PublishTaxiCarDriverSharingActivity extends PublishBaseActivity implements View.OnClickListener {

    private MarqueeTextView topTitle;
    private DelEditText editName, editAddress, editTotalPrice, editSharePrice, editCategory, editKm, editDepartureAddress, editYourOffer;
    private EditText editShareInformation;
    private TextView tvLocation, tvCheckInDate, tvCheckInTime, tvCapacityValue, tvPlaceNumber, tvDepartureLoationValue, tvDoorValue;
    private TextView tvTotalPriceUnit, tvSharePriceUnit, tvPublish;
    /**
     * Currency id from SettingUtil, used only for the first unit labels in initView; edit mode
     * replaces those labels from the stored sharing's currency, and publish picks the sent
     * currency by other means.
     */
    private int currencyID;
    /**
     * Last date returned by the calendar, handed back to TripCalendarActivity on the next pick; it
     * stays null until a date is picked, edit mode included, because the stored date is only
     * restored as text.
     */
    private Date date;
    /**
     * Check-in date as yyyy-MM-dd, set in onActivityResult, and in edit mode from the stored
     * sharing.
     */
    String dateStrIn;
    private Context mContext;
    /**
     * Reassigned for every option dialog; each callback reads this field, so it works on the
     * dialog just shown as long as only one is open at a time.
     */
    private HotelSharingDialog hotelSharingDialog;
    //gender
    private RadioGroup radioGroupTaxiCarDriverGuestType;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView noRadioButton;
    //suitcase
    private RadioGroup radioGroupTaxiCarDriverSuitcase;
    private MyRadioButtonView suitcaseYesRadioButton;
    private MyRadioButtonView suitcaseNoRadioButton;
    //air conditioning
    private RadioGroup radioGroupTaxiCarDriverAirConditioning;
    private MyRadioButtonView airConditionYesRadioButton;
    private MyRadioButtonView airConditionNoRadioButton;
    /**
     * Central store of form values that becomes the request parameters at publish, when userId,
     * loginId, sharingId, photos and additionInfo are added. It is created in initView, so nothing
     * may write to it before initView has run.
     */
    private Map<String, String> additionStringMap;
    /**
     * Read from the "isModify" intent extra; edit mode needs it to equal "yes" and
     * msharingObjsBean to be non-null, otherwise the screen acts as a new sharing.
     */
    private String isModify;
    /**
     * The stored sharing's additionInfo JSON parsed into an object; it is set only in edit mode,
     * and initModifyView reads its fields.
     */
    private MysharingBean.AdditionInfo mAdditionInfo;
    private MysharingBean.SharingObjs msharingObjsBean;

    /**
     * Keys of additionStringMap. Those copied into SharingJsonBean at publish end up inside
     * additionInfo; sharingType, sharingName, posX, posY, checkInDate, sharingPrice, currency and
     * detailedInfo stay only as top-level map entries.
     */
    public final String sharingTypeKey = "sharingType";
    public final String nameKey = "sharingName";
    public final String addressKey = "address";
    public final String locationXKey = "posX";
    public final String locationYKey = "posY";
    public final String checkInDateKey = "checkInDate";
    public final String checkInTimeKey = "checkInTime";
    public final String originalPriceKey = "totalPrice";
    public final String originalCurrencyKey = "totalPriceCurrency";
    public final String sharePriceKey = "sharingPrice";
    public final String sharePriceCurrencyKey = "currency";
    public final String carCategoryKey = "carCategory";
    public final String capacityKey = "totalGuest";
    public final String offeredPlaceNBKey = "offerPlace";
    public final String guestTypeKey = "gender";
    public final String suitcaseKey = "suitcase";
    public final String airConditionKey = "airCondition";
    public final String doorKey = "door";
    public final String yourOfferKey = "yourOffer";
    public final String shareInformationKey = "detailedInfo";
    public final String departureAddressKey = "depAddress";
    public final String departureLocationXKey = "depLocationX";
    public final String departureLocationYKey = "depLocationY";
    public final String kmKey = "distanceInKM";


    /**
     * Radio codes: the gender listener writes "1" for male_btn, "2" for female_btn and "0" for
     * anything else; suitcase and air conditioning use "1" for yes and "0" for no. The release
     * path puts these fields into the map again just before sending.
     */
    private String typeGuestType = "0";
    private String suitcase = "1";
    private String airConditioning = "1";

    /**
     * Scratch object rebuilt for each photo while photoBeanList is filled; photoBeanList is
     * recreated on every publish press and serialized into the "photos" entry.
     */
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;

    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;

    /**
     * Read once in onCreate and turned into strings by prefixing ""; only the update path sends
     * these fields, while the release path reads SettingUtil again into locals.
     */
    private String userId;
    private String loginId;

    // 获取地址
    public final int GET_ADDRESS = 99;
    /**
     * Message.what codes for handler: in edit mode each reverse-geocoded address comes back under
     * GET_ADDRESS for the destination label or GET_DEP_ADDRESS for the departure label.
     */
    public final int GET_DEP_ADDRESS = 100;
    /**
     * Photos already on the server in edit mode. They are filled from the stored photos JSON, then
     * grown or shrunk by ImageItem events, and sent after the new uploads in the update request.
     */
    private ArrayList<ImageItem> oldSelectImage;
    /**
     * Made anew on each publish attempt, so a field filled on an earlier attempt is not sent
     * when it is blank on a later one.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();

    /**
     * Registers for EventBus events, then runs initView before touching additionStringMap, because
     * initView creates the map. A new sharing only gets sharingType "5" here. In edit mode
     * initModifyView loads the stored bean into the widgets, and the stored values are then copied
     * into the map key by key, so unchanged fields are sent again. The intent must carry extras
     * with an "isModify" string, because getExtras() and equals are called on them without checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_taxi_car_driver_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        userId = "" + SettingUtil.getInstance().getUserId();
        loginId = "" + SettingUtil.getInstance().getLoginId();

        // The sharing to edit, kept by SynoriaApplication; when it is null the edit branch below
        // is skipped even if isModify is "yes".
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();
        
        initView();
        isModify = getIntent().getExtras().getString("isModify");
        additionStringMap.put(sharingTypeKey, "5");//出租车司机
        if(isModify.equals("yes") && msharingObjsBean != null)
        {
            Debuglog.i("发布者修改", "发布者修改");
            // Parses the stored additionInfo string; the lines after it read mAdditionInfo's
            // fields as if parsing gave an object.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            // The stored sharing already has a location, date and time, so the three validation
            // flags are set and initTost passes without picking them again.
            isLocationSet = true;
            isCheckInDateSet = true;
            isCheckInTimeSet = true;
            //默认规定的type:5--deparutre地址:depAddress---depLocationX--depLocationY--距离km--distanceInKM--gender--人的--租客性别
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            dateStrIn = msharingObjsBean.checkInDate;
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(originalPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(originalCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(carCategoryKey, mAdditionInfo.carCategory);
            additionStringMap.put(capacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
            // Gender, suitcase and airCondition are copied after initModifyView has ticked the
            // radio buttons, whose listeners write the same keys; the stored strings win here,
            // even when they are null.
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(departureAddressKey, mAdditionInfo.depAddress);
            additionStringMap.put(departureLocationXKey, mAdditionInfo.depLocationX);
            additionStringMap.put(departureLocationYKey, mAdditionInfo.depLocationY);
            additionStringMap.put(kmKey, mAdditionInfo.distanceInKM);
            additionStringMap.put(suitcaseKey, mAdditionInfo.suitcase);
            additionStringMap.put(airConditionKey, mAdditionInfo.airCondition);
            additionStringMap.put(doorKey, mAdditionInfo.door);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
        }
    }

    //修改页面进来的初始化页面
    private void initModifyView() {
        // Fills the widgets from msharingObjsBean and mAdditionInfo, which onCreate sets before
        // calling this method. Address labels come back later through handler, most other fields
        // are set directly, and the stored photos replace the shared selection that feeds the
        // grid.
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        //获取地址
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                // Coordinates are stored as strings and parsed to floats for
                // CTopWnd.GetAddressByPosition; the result is sent to handler as GET_ADDRESS, so
                // the destination label is set in handleMessage and not from this Runnable.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        //获取地址
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                // Same lookup for the departure coordinates from additionInfo, answered as
                // GET_DEP_ADDRESS so the departure label is updated instead.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(mAdditionInfo.depLocationX), Float.parseFloat(mAdditionInfo.depLocationY));
                handler.sendMessage(handler.obtainMessage(GET_DEP_ADDRESS, address));
            }
        });
        // Only the text is restored; the date field stays null, so the calendar opens with no
        // preselected date, and isToday stays false until a new date is picked.
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editTotalPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Both unit labels follow the stored currency, replacing the labels set from currencyID in
        // initView.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));

        // Each optional field has its own try block: a null value throws on isEmpty, is caught,
        // and leaves that widget as the layout defined it, so one missing field does not stop the
        // rest from loading.
        try
        {
            if(!mAdditionInfo.carCategory.isEmpty())
                editCategory.setText(mAdditionInfo.carCategory);
        }catch (Exception e) {

        }
        try
        {
            // Shown as the number, a space and the people string, e.g. "4" displays as "4 "
            // followed by sPeople; the map keeps only the bare number from onCreate.
            if(!mAdditionInfo.totalGuest.isEmpty())
                tvCapacityValue.setText(mAdditionInfo.totalGuest+" "+getString(com.login.R.string.sPeople));
        }catch (Exception e) {

        }
        try
        {
            if(!mAdditionInfo.offerPlace.isEmpty())
                tvPlaceNumber.setText(mAdditionInfo.offerPlace+" "+getString(com.login.R.string.sPeople));
        }catch (Exception e) {

        }
        try
        {
            // Only "1", "2" and "0" tick a button; any other value leaves the group as laid out.
            // Ticking fires the group listener, which also writes guestTypeKey before onCreate
            // overwrites it.
            if(mAdditionInfo.gender.equals("1"))
            {
                maleRadioButton.setChecked(true);
            }
            if(mAdditionInfo.gender.equals("2"))
            {
                femaleRadioButton.setChecked(true);
            }
            if(mAdditionInfo.gender.equals("0"))
            {
                noRadioButton.setChecked(true);
            }
        }catch (NullPointerException e) {

        }

        try
        {
            // Suitcase and air conditioning use "1" for the yes button and "0" for the no button,
            // the same codes the listeners in initView write.
            if(mAdditionInfo.suitcase.equals("1"))
            {
                suitcaseYesRadioButton.setChecked(true);
            }
            if(mAdditionInfo.suitcase.equals("0"))
            {
                suitcaseNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e) {

        }

        try
        {
            if(mAdditionInfo.airCondition.equals("1"))
            {
                airConditionYesRadioButton.setChecked(true);
            }
            if(mAdditionInfo.airCondition.equals("0"))
            {
                airConditionNoRadioButton.setChecked(true);
            }
        }catch (NullPointerException e) {

        }
        try
        {
            if(!mAdditionInfo.depAddress.isEmpty())
                editDepartureAddress.setText(mAdditionInfo.depAddress);
        }catch (Exception e) {

        }

        try
        {
            if(!mAdditionInfo.distanceInKM.isEmpty())
                editKm.setText(mAdditionInfo.distanceInKM);
        }catch (Exception e) {

        }
        try
        {
            if(!mAdditionInfo.door.isEmpty())
                tvDoorValue.setText(mAdditionInfo.door);
        }catch (Exception e) {

        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();//回传的服务器的photos
        mOidPictureDataList = new ArrayList<>();
        // Every element of the stored photos JSON must have "url" and "videoUrl" keys; a missing
        // key throws JSONException, which ends the loop and keeps the items already added to
        // oldSelectImage.
        if(msharingObjsBean.photos!=null)
        {
            //回显的时候，服务器图片集合。
            try {
                JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
                for (int j = 0; j < jsonArray.length(); j++) {
                    ImageItem mPictureUrl = new ImageItem();
                    JSONObject vJsonObject = jsonArray.getJSONObject(j);
                    String photoUrl = (String) vJsonObject.get("url");
                    String oldUrl = (String) vJsonObject.get("url");
                    String videoUrl = (String) vJsonObject.get("videoUrl");
                    // The same url fills both the image and the thumbnail of a server photo.
                    mPictureUrl.setUrl(photoUrl);
                    mPictureUrl.setThumUrl(oldUrl);
                    // An empty photoId marks a server photo; the update path sends 888 as its id.
                    mPictureUrl.setPhotoId("");
                    mPictureUrl.setVideoUrl(videoUrl);
                    // The reedit mark sends later ImageItem events for this item to the
                    // oldSelectImage branch instead of the cancelled-uploads list.
                    mPictureUrl.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video and keeps its videoUrl.
                    if(!videoUrl.equals(""))
                    {
                        mPictureUrl.setVideo(true);
                    }
                    oldSelectImage.add(mPictureUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Bimp.tempSelectBitmap is a static list shared with the picker and preview screens; it is
        // cleared and refilled with the server photos, and the grid then gets a new adapter.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Binds the views, then sets the unit labels, the radio listeners, additionStringMap and the
     * photo grid. It must run before initModifyView and before onCreate puts sharingType, because
     * both write into additionStringMap.
     */
    private void initView() {
        topTitle = (MarqueeTextView)findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sTaxiCarDriverSharing);
        editName = (DelEditText)findViewById(R.id.edit_name);
        editAddress = (DelEditText)findViewById(R.id.edit_address);
        editTotalPrice = (DelEditText)findViewById(R.id.edit_total_price);
        editSharePrice = (DelEditText)findViewById(R.id.edit_share_price);
        editCategory = (DelEditText)findViewById(R.id.edit_category);
        editKm = (DelEditText)findViewById(R.id.edit_km);
        editDepartureAddress = (DelEditText)findViewById(R.id.edit_departure_address);
        editYourOffer = (DelEditText)findViewById(R.id.edit_your_offer);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        tvLocation = (TextView)findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView)findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView)findViewById(R.id.tv_check_in_time_value);
        tvCapacityValue= (TextView)findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView)findViewById(R.id.tv_places_number_value);
        tvDepartureLoationValue = (TextView)findViewById(R.id.tv_departure_loation_value);
        tvDoorValue = (TextView)findViewById(R.id.door_value);
        tvTotalPriceUnit = (TextView)findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView)findViewById(R.id.tv_share_price_unit);
        tvPublish = (TextView)findViewById(R.id.btn_publish);
        //货币
        currencyID = SettingUtil.getInstance().getCurrency();
        tvTotalPriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        tvSharePriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        //gender
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
        radioGroupTaxiCarDriverGuestType = (RadioGroup) findViewById(R.id.radioGroup_guest_type);
        radioGroupTaxiCarDriverGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than male_btn or female_btn gives "0", including the no-limit
                // button and the -1 a RadioGroup reports when it is cleared.
                if (checkedId == R.id.male_btn) {
                    typeGuestType = "1";
                    additionStringMap.put(guestTypeKey,typeGuestType);
                } else if(checkedId == R.id.female_btn) {
                    typeGuestType = "2";
                    additionStringMap.put(guestTypeKey,typeGuestType);
                } else {
                    typeGuestType = "0";
                    additionStringMap.put(guestTypeKey,typeGuestType);
                }
            }
        });
        //suitcase
        suitcaseYesRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_yes);
        suitcaseNoRadioButton= (MyRadioButtonView) findViewById(R.id.suitcase_no);
        radioGroupTaxiCarDriverSuitcase = (RadioGroup) findViewById(R.id.radioGroup_suitcase);
        radioGroupTaxiCarDriverSuitcase.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known ids change the value; any other id, such as -1 after the
                // group is cleared, leaves suitcase and its map entry unchanged. The air
                // conditioning listener below works the same way.
                if (checkedId == R.id.suitcase_yes) {
                    suitcase = "1";
                    additionStringMap.put(suitcaseKey,suitcase);
                } else if(checkedId == R.id.suitcase_no) {
                    suitcase = "0";
                    additionStringMap.put(suitcaseKey,suitcase);
                }
            }
        });
        //air conditioning
        airConditionYesRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_yes);
        airConditionNoRadioButton= (MyRadioButtonView) findViewById(R.id.air_conditioning_no);
        radioGroupTaxiCarDriverAirConditioning = (RadioGroup) findViewById(R.id.radioGroup_air_conditioning);
        radioGroupTaxiCarDriverAirConditioning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.air_conditioning_yes) {
                    airConditioning = "1";
                    additionStringMap.put(airConditionKey,airConditioning);
                } else if(checkedId == R.id.air_conditioning_no) {
                    airConditioning = "0";
                    additionStringMap.put(airConditionKey,airConditioning);
                }
            }
        });
        //提交信息规定的type:5--deparutre地址:depAddress---depLocationX--depLocationY--距离km--distanceInKM--gender--人的--租客性别
        additionStringMap = new HashMap<String, String>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape and four in portrait.
        if(Tools.isLandscape(this))
        {
            mCustomGridView.setNumColumns(7);
        }else
        {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v ,
                                    int position, long id) {
                Intent intent = null;
                // When the shared selection holds Bimp.CAN_ADD_MAX_COUNT items, every cell, the
                // last included, opens the preview at its position. Otherwise the last cell is
                // treated as the add cell and opens LocalImageListActivity with style 9, and any
                // other cell opens the preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    intent = new Intent(PublishTaxiCarDriverSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }else{
                    if (position == mAdapter.getCount() - 1) {//点击“+”选择图片
                        intent = new Intent(PublishTaxiCarDriverSharingActivity.this,
                                LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in,com.login.R.anim.activity_translate_out);
                    }else{
                        //预览图片
                        intent = new Intent(PublishTaxiCarDriverSharingActivity.this,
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
     * Several views are registered more than once; a view keeps a single OnClickListener, so each
     * repeat just sets the same listener again. All clicks end up in onClick.
     */
    private void setClickListeners() {
        tvCapacityValue.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDoorValue.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDoorValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid when the screen comes back, so it shows the shared selection after the
        // picker or preview screen returns.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles a picked place. isType() true fills the departure coordinates and label, false fills
     * the destination ones, and both store coordinates as strings by prefixing "". Either branch
     * sets isLocationSet, so a departure alone passes the destination check in initTost. currState
     * is reset to 0 even for a null event, undoing the 5 that onClick sets before opening the map
     * screen.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean event){
        if(event != null){
            if(event.isType()){//出发点 type=TRUE
                additionStringMap.put(departureLocationXKey,""+event.getX());
                additionStringMap.put(departureLocationYKey,""+event.getY());
                tvDepartureLoationValue.setText(event.getName());
                isLocationSet = true;
            }else{//目的地 type=FALSE
                tvLocation.setText(event.getName());
                additionStringMap.put(locationXKey,""+event.getX());
                additionStringMap.put(locationYKey,""+event.getY());
                isLocationSet = true;
            }
        }
        //置回初始状态
        SynoriaApplication.currState = 0;
    }

    /**
     * Collects each finished upload in arrival order. A non-video gets an empty videoCompression,
     * so the upload bean built at publish carries "" as its videoUrl. Duplicates and cancelled
     * items are kept here and removed only when publish is pressed.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean event){
        if(event != null){
            if(!event.isVideo())
            {
                event.setVideoCompression("");
            }
            photoReturnBeanList.add(event);
        }
        //置回初始状态
        SynoriaApplication.currState = 0;
    }

    /**
     * Handles ImageItem events. Items marked reedit came from the stored sharing: ismReServer()
     * true removes the item from oldSelectImage, false adds it back. All other items are new
     * uploads; each is recorded once in cancelPhotoReturnBeanList, which publish matches by zip
     * path against the old url of each upload.
     */
    @Subscribe//供前一个页面调用获取图片数据
    public void onEventMainThread(ImageItem event){
        if(event != null){
            if(event.ismReedit())
            {
                if(event.ismReServer())
                {
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+event.getUrl());
                    oldSelectImage.remove(event);
                }else
                {
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+event.getUrl());
                    oldSelectImage.add(event);
                }
            }else
            {
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+event.getSourcePath());
                if(!cancelPhotoReturnBeanList.contains(event))
                {
                    cancelPhotoReturnBeanList.add(event);
                }
            }
        }
        //置回初始状态
        SynoriaApplication.currState = 0;
    }

    /**
     * Dispatches clicks by view id. Pickers answer later through dialog callbacks, events or
     * onActivityResult and write into additionStringMap; the publish branch reads the text fields
     * itself and sends the request.
     */
    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        if (clickedId == R.id.tv_departure_loation_value) {
            // currState 5 is set before opening the map picker and reset to 0 by the SelectPosBean
            // handler; only the departure pick passes beanType true, and the destination pick
            // below leaves it out.
            SynoriaApplication.currState = 5;
            Intent intent = new Intent(mContext ,SelectFromMapActivity.class);
            intent.putExtra("beanType", true);
            intent.putExtra("isCanSearch", true);
            startActivity(intent);
        } else if (clickedId == R.id.door_value) {
            // The label shows the dialog's text value, while the map stores its integer value as a
            // string; the capacity and places dialogs below follow the same pattern.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CAR_DOOR);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if(viewId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    }else if(viewId == R.id.btn_ok) {
                        String value = hotelSharingDialog.getSelectedValue();
                        tvDoorValue.setText(value);
                        additionStringMap.put(doorKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (clickedId == R.id.tv_check_in_date_value) {
            Intent intent1 = new Intent(mContext, TripCalendarActivity.class);
            // Request code 0 is the one onActivityResult handles; date is null until the first
            // pick.
            intent1.putExtra("date", date);
            startActivityForResult(intent1, 0);
        } else if (clickedId == R.id.tv_check_in_time_value) {
            // A time needs a date first, because the time dialog is told through isToday whether
            // the picked date is today.
            if(isCheckInDateSet) {
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int viewId) {
                        if(viewId == R.id.btn_ok) {
                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                        }
                        hotelSharingDialog.dismiss();
                        // Every callback, cancel included, marks the time as set, though only
                        // btn_ok stores a value.
                        isCheckInTimeSet = true;
                    }
                });
            } else {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInDate));
            }
        } else if (clickedId == R.id.tv_loation_value) {
            SynoriaApplication.currState = 5;
            Intent intent3 = new Intent(mContext, SelectFromMapActivity.class);
            intent3.putExtra("isCanSearch", true);
            startActivity(intent3);
        } else if (clickedId == R.id.tv_capacity_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CARCAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if(viewId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    }else if(viewId == R.id.btn_ok) {
                        String value = hotelSharingDialog.getSelectedValue();
                        tvCapacityValue.setText(value);
                        additionStringMap.put(capacityKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (clickedId == R.id.tv_places_number_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if(viewId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    }else if(viewId == R.id.btn_ok) {
                        String value = hotelSharingDialog.getSelectedValue();
                        tvPlaceNumber.setText(value);
                        additionStringMap.put(offeredPlaceNBKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (clickedId == R.id.btn_publish) {
            // Started empty on each press, so a retried publish does not stack photos from the
            // previous attempt.
            photoBeanList = new ArrayList<>();
            // initTost shows a toast and returns false at the first missing or invalid field,
            // before anything is written to the map.
            if (!initTost()) {
                return;
            }
            // Text fields are read only here and overwrite any stored values in edit mode; empty
            // strings stay in the map as top-level entries but are filtered out of additionInfo
            // below.
            additionStringMap.put(nameKey,editName.getText().toString());
            additionStringMap.put(addressKey,editAddress.getText().toString());
            additionStringMap.put(originalPriceKey,editTotalPrice.getText().toString());
            additionStringMap.put(sharePriceKey,editSharePrice.getText().toString());
            additionStringMap.put(departureAddressKey, editDepartureAddress.getText().toString());
            additionStringMap.put(kmKey, editKm.getText().toString());
            additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
            additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
            additionStringMap.put(carCategoryKey, editCategory.getText().toString());
            // Both currencies are sent in the stored currency when editing, else in the app's
            // current request currency.
            String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
            additionStringMap.put(sharePriceCurrencyKey, currencyStr);
            additionStringMap.put(originalCurrencyKey, currencyStr);

            // Drops uploads the user removed. After a removal, i-- followed by break rechecks the
            // same index, which now holds the next item: for [A, B, C] with B cancelled, B is
            // removed at i=1, i drops to 0, the loop moves it to 1, and C is checked next.
            for (int i=0;i<photoReturnBeanList.size();i++)
            {
                for (int j=0;j<cancelPhotoReturnBeanList.size();j++)
                {
                    if(photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath()))
                    {
                        photoReturnBeanList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            //图集检重
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                for(int j = photoReturnBeanList.size()-1; j > i; j--){
                    if(photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())){
                        photoReturnBeanList.remove(j);
                    }
                }
            }
            Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());
            // Only non-null, non-empty values are copied into sharingJsonBean. It is rebuilt on
            // every press, so blank fields stay out of additionInfo.
            sharingJsonBean = new SharingJsonBean();
            if(additionStringMap.get(carCategoryKey) != null && !additionStringMap.get(carCategoryKey).equals("")){
                sharingJsonBean.setCarCategory(additionStringMap.get(carCategoryKey).toString());
            }
            if(additionStringMap.get(checkInTimeKey) != null && !additionStringMap.get(checkInTimeKey).equals("")){
                sharingJsonBean.setCheckInTime(additionStringMap.get(checkInTimeKey).toString());
            }
            if(additionStringMap.get(addressKey) != null && !additionStringMap.get(addressKey).equals("")){
                sharingJsonBean.setAddress(additionStringMap.get(addressKey).toString());
            }
            if(additionStringMap.get(originalPriceKey) != null && !additionStringMap.get(originalPriceKey).equals("")){
                sharingJsonBean.setTotalPrice(additionStringMap.get(originalPriceKey).toString());
            }
            if(additionStringMap.get(originalCurrencyKey) != null && !additionStringMap.get(originalCurrencyKey).equals("")){
                sharingJsonBean.setTotalPriceCurrency(additionStringMap.get(originalCurrencyKey).toString());
            }
            if(additionStringMap.get(capacityKey) != null && !additionStringMap.get(capacityKey).equals("")){
                sharingJsonBean.setTotalGuest(additionStringMap.get(capacityKey).toString());
            }
            if(additionStringMap.get(offeredPlaceNBKey) != null && !additionStringMap.get(offeredPlaceNBKey).equals("")){
                sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString());
            }
            if(additionStringMap.get(guestTypeKey) != null && !additionStringMap.get(guestTypeKey).equals("")){
                sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString());
            }
            if(additionStringMap.get(suitcaseKey) != null && !additionStringMap.get(suitcaseKey).equals("")){
                sharingJsonBean.setSuitcase(additionStringMap.get(suitcaseKey).toString());
            }
            if(additionStringMap.get(airConditionKey) != null && !additionStringMap.get(airConditionKey).equals("")){
                sharingJsonBean.setAirCondition(additionStringMap.get(airConditionKey).toString());
            }
            if(additionStringMap.get(departureAddressKey) != null && !additionStringMap.get(departureAddressKey).equals("")){
                sharingJsonBean.setDepAddress(additionStringMap.get(departureAddressKey).toString());
            }
            if(additionStringMap.get(departureLocationXKey) != null && !additionStringMap.get(departureLocationXKey).equals("")){
                sharingJsonBean.setDepLocationX(additionStringMap.get(departureLocationXKey).toString());
            }
            if(additionStringMap.get(departureLocationYKey) != null && !additionStringMap.get(departureLocationYKey).equals("")){
                sharingJsonBean.setDepLocationY(additionStringMap.get(departureLocationYKey).toString());
            }
            if(additionStringMap.get(kmKey) != null && !additionStringMap.get(kmKey).equals("")){
                sharingJsonBean.setDistanceInKM(additionStringMap.get(kmKey).toString());
            }
            if(additionStringMap.get(doorKey) != null && !additionStringMap.get(doorKey).equals("")){
                sharingJsonBean.setDoor(additionStringMap.get(doorKey).toString());
            }
            if(additionStringMap.get(yourOfferKey) != null && !additionStringMap.get(yourOfferKey).equals("")){
                sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString());
            }
            // The bean is serialized once here, so entries written to the map after this line,
            // such as the radio values in the release path, are not included in additionInfo.
            additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));

            // The loading dialog opened here is dismissed on every exit below: the photo count
            // checks, the request error and the response.
            DialogShowLogic.showDialog(this, "", false);
            if(isModify.equals("yes") && msharingObjsBean != null)
            {
                // New uploads come first in the photos list, followed by the server photos still
                // kept.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoIdString = photoReturnBeanList.get(i).getId();
                    long photoId = Long.parseLong(photoIdString);
                    photoReturnUploadBean.setPhotoId(photoId);
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }
                for (int i = 0; i < oldSelectImage.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoIdString = oldSelectImage.get(i).getPhotoId();
                    // Server photos loaded in initModifyView have an empty id and are sent with
                    // 888; any other id must parse as a long.
                    if(photoIdString.equals(""))
                    {
                        photoReturnUploadBean.setPhotoId(888L);
                    }else
                    {
                        long photoId = Long.parseLong(photoIdString);
                        photoReturnUploadBean.setPhotoId(photoId);
                    }
                    photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                    // A non-null video thumb path is sent in place of the stored video url.
                    if(oldSelectImage.get(i).getVideoThumbPath()==null)
                    {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                    }else
                    {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                    }
                    photoBeanList.add(photoReturnUploadBean);
                }
                Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());

                additionStringMap.put("userId",userId);
                additionStringMap.put("loginId",loginId);
                // sharingId names the stored sharing that the update replaces.
                additionStringMap.put("sharingId",msharingObjsBean.oid);
                additionStringMap.put("photos",new Gson().toJson(photoBeanList));
                int count = 0;
                // An exact total of 10 photos is counted as 9, e.g. 4 new uploads plus 6 kept
                // server photos give 9, while 3 and 2 give 5.
                if(photoReturnBeanList.size()+oldSelectImage.size() == 10)
                {
                    count = 9;
                }else
                {
                    count = photoReturnBeanList.size()+oldSelectImage.size();
                }
                if (count < 1) {
                    ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sPleaseSet)+" "+getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                // Publishing goes ahead only when count equals the grid's item count minus one,
                // e.g. a count of 5 needs a grid with 6 items; otherwise the sAlertLoading toast
                // is shown, the dialog is dismissed, and publish has to be pressed again.
                if(count == mCustomGridView.getCount()-1)
                {
                    HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("PublishSportSharingActivity修改", "失敗");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishSportSharingActivity修改", "成功"+response);
                            String content ="";
                            // Share text is the check-in string and dateStrIn, followed by ",\n"
                            // and the offer when an offer was typed; the release path uses "\n"
                            // without the comma.
                            if(editYourOffer.getText().toString().equals(""))
                            {
                                content = getString(com.login.R.string.sHotelCheckIn)+ dateStrIn;
                            }else
                            {
                                content = getString(com.login.R.string.sHotelCheckIn)+ dateStrIn+",\n"+editYourOffer.getText().toString();
                            }
                            try {
                                // The update response is not checked for a code; a missing
                                // webPageURL throws JSONException, which is caught, and no success
                                // screen opens.
                                JSONObject o = new JSONObject(response);
                                String shareUrl = o.getString("webPageURL");
                                WechatShareBean wechatShareBean = new WechatShareBean();
                                wechatShareBean.setWebPageURL(shareUrl);
                                wechatShareBean.setSharingName(editName.getText().toString());
                                // count was at least 1, so when there are no new uploads
                                // oldSelectImage holds at least one item and get(0) has something
                                // to read.
                                if(photoReturnBeanList.size() > 0) {
                                    wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                } else {
                                    wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                }
                                // The activity is handed to SynoriaApplication.addDestoryActivity
                                // under the tag "sharing" before the success screen starts.
                                SynoriaApplication.addDestoryActivity(PublishTaxiCarDriverSharingActivity.this,"sharing");
                                wechatShareBean.setSharingContent(content);
                                Intent intent2 = new Intent(PublishTaxiCarDriverSharingActivity.this, PublishShareSuccessActivity.class);
                                intent2.putExtra("wechatShareBean", wechatShareBean);
                                startActivity(intent2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else
                {
                    ToastUtils.showToast(this,getResources().getString(com.login.R.string.sAlertLoading));
                    DialogShowLogic.dimissDialog();
                }

            }else
            {

                // Only new uploads count for a new sharing; an exact 10 is counted as 9, and the
                // same grid-size rule as in edit mode follows.
                int count = photoReturnBeanList.size()==10?9:photoReturnBeanList.size();
                if (count < 1) {
                    ToastUtils.showToast(mContext,getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                // Upload beans are built only after the grid check passes, so a rejected press
                // leaves photoBeanList empty.
                if(count == mCustomGridView.getCount()-1)
                {
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoIdString = photoReturnBeanList.get(i).getId();
                        long photoId = Long.parseLong(photoIdString);
                        photoReturnUploadBean.setPhotoId(photoId);
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    // These locals hide the fields of the same name and are read from SettingUtil
                    // again.
                    String userId = "" + SettingUtil.getInstance().getUserId();
                    String loginId = "" + SettingUtil.getInstance().getLoginId();
                    // The radio values are put as top-level entries here, after additionInfo has
                    // already been serialized.
                    additionStringMap.put(suitcaseKey, suitcase);
                    additionStringMap.put(airConditionKey, airConditioning);
                    additionStringMap.put(guestTypeKey, typeGuestType);//提交信息规定的type:5--deparutre地址:depAddress---depLocationX--depLocationY--距离km--distanceInKM--gender--人的--租客性别

                    additionStringMap.put("userId",userId);
                    additionStringMap.put("loginId",loginId);
                    additionStringMap.put("photos",new Gson().toJson(photoBeanList));
                    HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("PublishTaxiCarDriverSharingActivity","onError");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishTaxiCarDriverSharingActivity上传","response"+response);
                            String content ="";
                            if(editYourOffer.getText().toString().equals(""))
                            {
                                content = getString(com.login.R.string.sHotelCheckIn)+ dateStrIn;
                            }else
                            {
                                content = getString(com.login.R.string.sHotelCheckIn)+ dateStrIn+"\n"+editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject o = new JSONObject(response);

                                // Only code "1" opens the success screen; any other code leaves
                                // the user on the form with the dialog already dismissed.
                                String code = o.getString("code");
                                if(code.equals("1"))
                                {
                                    String shareUrl = o.getString("webPageURL");
                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(shareUrl);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    if(photoReturnBeanList.size() > 0)
                                    {
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }
                                    wechatShareBean.setSharingContent(content);
                                    SynoriaApplication.addDestoryActivity(PublishTaxiCarDriverSharingActivity.this, "sharing");
                                    Intent intent2 = new Intent(PublishTaxiCarDriverSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent2.putExtra("wechatShareBean", wechatShareBean);
                                    startActivity(intent2);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else{
                    // Shown when count does not match the grid; the dialog is dismissed so publish
                    // can be pressed again.
                    com.synoria.utils.ToastUtils.showToast(this, "正在上传照片，请稍候。");
                    DialogShowLogic.dimissDialog();
                }
            }
        }
    }

    // 校验必填项，未通过时提示并返回 false
    private boolean initTost() {
        // Checks run in a fixed order: name, location, date, time, total price, share price, then
        // the inherited sharingPriceVSOriginalPrice with the share price first, where a true
        // result rejects. Edit mode passes the three flag checks because onCreate sets them.
        if (TextUtils.isEmpty(editName.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseInput)+ " " + mContext.getString(com.login.R.string.sTripSharingName));
            return false;
        }
        if (!isLocationSet){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" " + mContext.getString(com.login.R.string.sDestinationLocation));
            return false;
        }
        if (!isCheckInDateSet){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" " + mContext.getString(com.login.R.string.sSportCheckInDate));
            return false;
        }
        if (!isCheckInTimeSet){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" " + mContext.getString(com.login.R.string.sSportCheckInTime));
            return false;
        }
        if (TextUtils.isEmpty(editTotalPrice.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseInput)+" " + mContext.getString(com.login.R.string.sDriverPrice));
            return false;
        }
        if (TextUtils.isEmpty(editSharePrice.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseInput)+" " + mContext.getString(com.login.R.string.sSharingPrice));
            return false;
        }
        if (sharingPriceVSOriginalPrice(editSharePrice.getText().toString(),editTotalPrice.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sSharingPriceTip));
            return false;
        }
        return true;
    }
    /**
     * Only request code 0, the calendar, is handled; a null data Intent, such as when the calendar
     * closes without a result, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (requestCode  == 0){
            date = (Date) data.getSerializableExtra("date");
            // Formats the date as yyyy-MM-dd in the app locale; the same string becomes dateStrIn,
            // the label text and the checkInDate entry.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
            dateStrIn = sdf.format(date);
            // isToday is true when the chosen date equals today's date. It is
            // passed to the time dialog.
            isToday = Tools.isSameDay(date, new Date());
            tvCheckInDate.setText(sdf.format(date));
            if (date != null) {
                additionStringMap.put(checkInDateKey, dateStrIn);
                isCheckInDateSet = true;
            }
        }
    }
    /**
     * Unregisters from EventBus to pair with onCreate, and clears the static selection so the next
     * screen that uses it starts with no photos.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }
    /**
     * The title-bar back button goes through the inherited createExitDialog with the current map,
     * just like the system back key.
     */
    @Override
    public void onClickBack(View v)
    {
        if (v.getId() == com.login.R.id.btnBack) {
            createExitDialog(mContext,additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is showing, back only closes it and the screen stays open.
        if(DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }else {
            createExitDialog(mContext,additionStringMap);
        }
    }

    /**
     * Y position of the latest press on the photo grid, written by listTouchListener.
     */
    private float downY;
    /**
     * Returns false so the grid still receives every touch for clicks and scrolling; it only
     * records the press position.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            return false;
        }
    };
    /**
     * Validation flag read by initTost; it is set by either branch of the SelectPosBean handler or
     * by edit mode.
     */
    private boolean isLocationSet = false;
    /**
     * Uploads reported by PhotoReturnBean events, filtered for cancelled and duplicate items at
     * publish.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    /**
     * New uploads the user removed, matched at publish by zip path against each upload's old url.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
    /**
     * True when the picked check-in date is today; passed to the time dialog.
     */
    private boolean isToday = false;
    /**
     * Created with the activity, so it runs on the main thread and handleMessage can update views;
     * the edit-mode address lookups send their results here.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_ADDRESS://用户修改页面
                    // A null result leaves the label as it was; the departure case below behaves
                    // the same way.
                    if(msg.obj != null){
                        String  addresss = msg.obj.toString();
                        tvLocation.setText(addresss);
                    }
                    break;
                case GET_DEP_ADDRESS://用户修改页面
                    if(msg.obj != null){
                        String  addresss = msg.obj.toString();
                        tvDepartureLoationValue.setText(addresss);
                    }
                    break;
            }
        }
    };

}

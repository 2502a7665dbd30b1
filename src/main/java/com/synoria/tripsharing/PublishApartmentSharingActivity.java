/*
 * An Android screen for publishing a new apartment-sharing post, or editing an existing one. Form
 * values are gathered into additionStringMap under server field names from several sources: focus
 * listeners, radio groups, HotelSharingDialog pickers, calendar results, and EventBus events from
 * the map picker and photo upload. When the user taps publish, the form is validated and a subset
 * of the values is serialized into an "additionInfo" JSON. The photo list is filtered, and the map
 * is sent to either the update or the release endpoint. The static Bimp.tempSelectBitmap list
 * backs the photo grid and is shared with the picker and preview screens. initView must run before
 * the intent extras are read, because it creates the map.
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

/**
 * createExitDialog and sharingPriceVSOriginalPrice are not declared here and are inherited. The
 * class is its own click listener for every tappable field set up in setClickListeners.
 */
public class PublishApartmentSharingActivity extends PublishBaseActivity implements View.OnClickListener{
    /**
     * The radio listener sets this to 1 for square meters and 2 for square feet. It starts at 1,
     * so an untouched group still sends 1. It is only sent when the surface field has text at
     * publish time.
     */
    private int surfaceUnitID = 1;

    @Override
    public void onClickBack(View view) {
        // The top-bar back button goes through the exit dialog with the current map instead of
        // closing the screen directly.
        if (view.getId() == com.login.R.id.btnBack) {
            createExitDialog(mContext, additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        // While the DialogShowLogic progress dialog is up, back only closes that dialog. Otherwise
        // it offers the same exit dialog as the top-bar button.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }

    private CustomGridView mCustomGridView;
    private ImgGridViewAdapter mAdapter;
    /**
     * Read from settings in initView. Values 0 to 3 choose the symbol shown next to both price
     * fields; any other value leaves the layout's text.
     */
    private int currencyID;
    private Context mContext;

    // keys
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkOutDateKey = "checkOutDate";
    /**
     * The apartment price and the sharing price each have their own currency key, but publishing
     * writes the same currency string to both.
     */
    public String apartmentPriceKey = "totalPrice";
    public String apartmentPriceCurrencyKey = "totalPriceCurrency";
    public String sharingPriceKey = "sharingPrice";
    public String sharingPriceCurrencyKey = "currency";
    /**
     * Besides going into the request map, most of these keys are copied into SharingJsonBean at
     * publish, so their values are sent both flat and inside additionInfo.
     */
    private String roomToSleepKey = "roomNumber";
    private String apartmentCapacityKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String bedTypeKey = "bedtype";
    private String apartmentSurfaceKey = "roomSurface";
    private String apartmentSurfaceUnitKey = "roomSurfaceUnit";
    private String freeBreakfastKey = "freeBreakfast";
    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";

    // fields
    private DelEditText editName;
    private DelEditText editAddress;
    private TextView tvLocation;
    private DelEditText editApartmentPrice;
    private DelEditText editSharingPrice;
    private TextView tvTotalPriceUnit;
    private TextView tvSharePriceUnit;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private TextView tvRoomToSleepValue;
    private TextView tvCapacity;
    private TextView tvPlaceNumber;
    private DelEditText editSurface;
    private TextView tvBedType;
    private TextView tvFreeBreakfast;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView noRadioButton;
    private MyRadioButtonView roomSurfaceM2RadioButton;
    private MyRadioButtonView roomSurfaceFT2RadioButton;
    private RadioGroup rediogroup_resort_guest_type;
    private RadioGroup rediogroup_resort_room_surface;
    private DelEditText editYourOffer;
    private TextView btnPublish;
    private EditText editShareInformation;

    /**
     * The request parameters for the update or release call. Every write replaces the earlier
     * value for that key, and the whole map is sent as is. It is created in initView.
     */
    private Map<String, String> additionStringMap;
    /**
     * Holds the last date returned by the calendar, whether for check-in or check-out. It is
     * passed to the next calendar launch, so either picker opens on the most recent pick.
     */
    private Date date;
    /**
     * The post being edited, taken from the application in onCreate. Edit mode requires both this
     * to be non-null and isModify to equal "yes". It alone also decides whether sharingId is sent.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * Locally picked images that the user removed before publishing, received as ImageItem events
     * without the re-edit flag. At publish, any upload result whose oldUrl equals one of these
     * items' zip path is dropped.
     */
    private List<ImageItem> cancelPhotoReturnBeanList;

    private HotelSharingDialog hotelSharingDialog;
    private MarqueeTextView topTitle;
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * The "isModify" intent extra, compared with "yes". The code calls equals on it, so the caller
     * must always supply it.
     */
    private String isModify;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    /**
     * Photos already stored on the server for the edited post. They are parsed in initModifyView,
     * and ImageItem events carrying the re-edit flag remove them or add them back. In edit mode
     * they are sent after the new uploads.
     */
    private ArrayList<ImageItem> oldSelectImage;
    /**
     * Read once in onCreate for the update call. The release path reads the settings again into
     * locals of the same names.
     */
    private String loginId;
    private String userId;

    /**
     * Upload results from PhotoReturnBean events, kept in arrival order. Publishing removes
     * cancelled and duplicate entries, and the first remaining entry supplies the share thumbnail.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_apartment_sharing);
        mContext = this;
        // The three onEventMainThread methods receive map and photo results only while registered;
        // onDestroy undoes this.
        EventBus.getDefault().register(this);
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        // May be non-null even outside edit mode, which is why the edit branches also check
        // isModify.
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        cancelPhotoReturnBeanList = new ArrayList<>();
        oldSelectImage = new ArrayList<>();
        // Must come before the bundle handling below, because initView creates additionStringMap.
        initView();

        Bundle bundle = this.getIntent().getExtras();
        isModify = bundle.getString("isModify");
        // Youth pages send "3", family pages send "103", and any other page type falls back to
        // "3", the same value as youth.
        int pageType = bundle.getInt("nPageType");
        if(pageType == TripSharListActivity.PAGETYPE_YOUTH){
            additionStringMap.put(sharingTypeKey, 3+"");
        }
        else if(pageType == TripSharListActivity.PAGETYPE_FAMILY){
            additionStringMap.put(sharingTypeKey, "103");
        }else{
            additionStringMap.put(sharingTypeKey, "3");//默认是青旅
        }
        // Edit mode fills the views and then seeds the map with the stored values. Fields the user
        // never touches are still sent. Room surface and its unit are not seeded here; they are
        // read from editSurface at publish time.
        if (isModify.equals("yes")&&msharingObjsBean!=null) {
            Debuglog.i("发布者修改","发布者修改");
            // The stored additionInfo is a JSON string, parsed with Gson. It has to be set before
            // initModifyView, which reads it.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            // Replaces the sharing type chosen from the page type with the post's own type.
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            // Seeded so the share text built after a successful update has a check-in date even if
            // the calendar is never reopened. The update text uses only dateStrIn.
            dateStrIn = msharingObjsBean.checkInDate;
            additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);

            additionStringMap.put(apartmentPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(apartmentPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);

            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharingPriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
            additionStringMap.put(apartmentCapacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
            additionStringMap.put(roomToSleepKey, mAdditionInfo.roomNumber);
            additionStringMap.put(bedTypeKey, mAdditionInfo.bedtype);

        }

    }

    /**
     * Every block skips empty strings, and it catches the NullPointerException from a null field,
     * so a missing stored value leaves the layout's default in place. The photo part at the end
     * rebuilds the grid from the stored photos.
     */
    private void initModifyView() {
        //sharing名字
        try {
            if (!msharingObjsBean.sharingName.equals("")) {
                editName.setText(msharingObjsBean.sharingName);
            }
        } catch (NullPointerException e) {

        }
        //address
        try {
            if (!mAdditionInfo.address.equals("")) {
                editAddress.setText(mAdditionInfo.address);
            }
        } catch (NullPointerException e) {

        }
        //坐标
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The address lookup runs in the runnable posted to
                // CommonApplication.zorroHandler. The result goes back through handler under
                // GET_ADDRESS, and handleMessage writes it into tvLocation.
                String addri=null;
                // Coordinates are stored as strings and parsed to float for the lookup.
                addri=CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x),Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, addri));
            }
        });
        //checkInDate
        try {
            if (!msharingObjsBean.checkInDate.equals("")) {
                tvCheckInDate.setText(msharingObjsBean.checkInDate);
            }
        } catch (NullPointerException e) {

        }

        //checkOutDate
        try {
            if (!msharingObjsBean.checkOutDate.equals("")) {
                tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
            }
        } catch (NullPointerException e) {

        }

        //TotalPrice
        try {
            if (!mAdditionInfo.totalPrice.equals("")) {
                editApartmentPrice.setText(mAdditionInfo.totalPrice);
            }
        } catch (NullPointerException e) {

        }

        //sharingPrice
        try {
            if (!msharingObjsBean.sharingPrice.equals("")) {
                editSharingPrice.setText(msharingObjsBean.sharingPrice);
            }
        } catch (NullPointerException e) {

        }

        //币种
        try {

            // The stored currency replaces the settings-based symbol on both unit labels, matching
            // the currency that publish reuses in edit mode.
            if (!msharingObjsBean.currency.equals("")) {
                tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
                tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
            }
        } catch (NullPointerException e) {

        }

        //房间数量
        try {
            if (!mAdditionInfo.roomNumber.equals("")) {
                // The stored value is shown as text directly, whereas the picker dialog shows its
                // label and stores its int value.
                tvRoomToSleepValue.setText(mAdditionInfo.roomNumber);
            }
        } catch (NullPointerException e) {

        }

        //guest容量
        try {
            if (!mAdditionInfo.totalGuest.equals("")) {
                tvCapacity.setText(mAdditionInfo.totalGuest);
            }
        } catch (NullPointerException e) {

        }

        //提供的床位
        try {
            if (!mAdditionInfo.offerPlace.equals("")) {
                tvPlaceNumber.setText(mAdditionInfo.offerPlace);
            }
        } catch (NullPointerException e) {

        }

        //用户类型
        try {
            // Uses the same codes as the guest-type radio listener: "0" no limit, "1" male, "2"
            // female. Any other value leaves all three buttons unchecked.
            if (!mAdditionInfo.gender.equals("")) {
                if (TextUtils.equals(mAdditionInfo.gender, "0")) {
                    noRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.gender, "1")) {
                    maleRadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.gender, "2")) {
                    femaleRadioButton.setChecked(true);
                }
            }
        } catch (NullPointerException e) {

        }

        //床类型
        try {
            // Codes "1" to "5" select a bed-type string resource. Any other code keeps the layout
            // text.
            if (!mAdditionInfo.bedtype.equals("")) {

                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("1")) {
                    tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeTwinBed));
                }
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("2")) {
                    tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeQueenBed));

                }

                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("3")) {
                    tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeKingBed));

                }
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("4")) {
                    tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeSofa));

                }
                if (mAdditionInfo.bedtype != null && mAdditionInfo.bedtype.equals("5")) {
                    tvBedType.setText(getResources().getText(com.login.R.string.sBedTypeSuperposedBed));
                }
            }
        } catch (NullPointerException e) {

        }


        //面积
        try {
            if (!mAdditionInfo.roomSurface.equals("")) {
                editSurface.setText(mAdditionInfo.roomSurface);
            }
        } catch (NullPointerException e) {

        }

        //面积的单位
        try {
            // "1" checks square meters and "2" checks square feet, matching the values
            // surfaceUnitID takes.
            if (!mAdditionInfo.roomSurfaceUnit.equals("")) {
                if (TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "1")) {
                    roomSurfaceM2RadioButton.setChecked(true);
                }
                if (TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "2")) {
                    roomSurfaceFT2RadioButton.setChecked(true);
                }
            }
        } catch (NullPointerException e) {

        }

        //免费早餐
        try {
            if (!mAdditionInfo.freeBreakfast.equals("")) {
                // The stored value is shown as is, while the breakfast dialog shows its label and
                // stores its int value.
                tvFreeBreakfast.setText(mAdditionInfo.freeBreakfast);
            }
        } catch (NullPointerException e) {

        }

        //你的提供
        try {
            if (!mAdditionInfo.yourOffer.equals("")) {
                editYourOffer.setText(mAdditionInfo.yourOffer);
            }
        } catch (NullPointerException e) {

        }

        //详细信息
        try {
            if (!msharingObjsBean.detailedInfo.equals("")) {
                editShareInformation.setText(msharingObjsBean.detailedInfo);
            }
        } catch (NullPointerException e) {

        }
        //初始化照片
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        // photos is a JSON array of objects. Both url and thumUrl come from the "url" key, and
        // videoUrl from "videoUrl". A JSONException stops the loop at the element that raised it
        // and keeps the items already added. For example, if the second of three objects has no
        // "videoUrl", only the first is kept.
        if (msharingObjsBean.photos != null) {
            try {
                JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageItem imageItem = new ImageItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = (String) jsonObject.get("url");
                    String thumUrl = (String) jsonObject.get("url");
                    String videoUrl = (String) jsonObject.get("videoUrl");

                    imageItem.setUrl(url);
                    imageItem.setThumUrl(thumUrl);
                    // An empty photo id marks a server photo. At publish such items get a fixed id
                    // instead of a parsed one.
                    imageItem.setPhotoId("");
                    imageItem.setVideoUrl(videoUrl);
                    // The re-edit flag routes later ImageItem events for this item to
                    // oldSelectImage rather than to the cancel list.
                    imageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video. Its videoUrl is kept, so
                    // an update sends it back.
                    if (!videoUrl.equals("")) {
                        imageItem.setVideo(true);
                    }
                    oldSelectImage.add(imageItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Bimp.tempSelectBitmap is the static selection the grid adapter draws from. Adding the
        // server photos shows them and counts them toward CAN_ADD_MAX_COUNT. A fresh adapter is
        // set so the grid picks this up.
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sApartmentSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        // These store the typed name and address. Publishing reads the fields again and
        // overwrites them.
        editName.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View view, boolean hasFocus) {
                if (!TextUtils.isEmpty(editName.getText().toString())) {
                    additionStringMap.put(nameKey, editName.getText().toString());
                }
            }
        });

        editAddress.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View view, boolean hasFocus) {
                if (!TextUtils.isEmpty(editAddress.getText().toString())) {
                    additionStringMap.put(addressKey, editAddress.getText().toString());
                }
            }
        });
        editApartmentPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharingPrice = (DelEditText) findViewById(R.id.edit_sharing_price);
        editSurface = (DelEditText) findViewById(R.id.edit_surface);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);

        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(R.id.tv_check_out_date_value);
        tvRoomToSleepValue = (TextView) findViewById(R.id.tv_room_to_sleep_value);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_offered_places_nb_value);
        tvBedType = (TextView) findViewById(R.id.tv_bed_type_value);
        tvFreeBreakfast = (TextView) findViewById(R.id.tv_free_breakfast_value);

        tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        btnPublish = (TextView) findViewById(R.id.btn_publish);
        // Only affects the labels. The currency actually sent is chosen at publish time.
        currencyID = SettingUtil.getInstance().getCurrency();
        if (currencyID == 0) {
            tvTotalPriceUnit.setText("￥");
            tvSharePriceUnit.setText("￥");

        } else if (currencyID == 1) {
            tvTotalPriceUnit.setText("$");
            tvSharePriceUnit.setText("$");

        } else if (currencyID == 2) {
            tvTotalPriceUnit.setText("€");
            tvSharePriceUnit.setText("€");

        } else if (currencyID == 3) {
            tvTotalPriceUnit.setText("￡");
            tvSharePriceUnit.setText("￡");
        }

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        rediogroup_resort_guest_type = (RadioGroup) findViewById(R.id.redioGroup_guest_type);

        // Any checked id other than male or female, including the no-limit button, stores "0".
        rediogroup_resort_guest_type
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.male_btn) {
                            additionStringMap.put(guestTypeKey, 1 + "");
                        } else if (checkedId == R.id.female_btn) {
                            additionStringMap.put(guestTypeKey, 2 + "");
                        } else {
                            additionStringMap.put(guestTypeKey, 0 + "");
                        }
                    }
                });

        roomSurfaceM2RadioButton = (MyRadioButtonView) findViewById(R.id.square_meter);
        roomSurfaceFT2RadioButton = (MyRadioButtonView) findViewById(R.id.square_ft);
        rediogroup_resort_room_surface = (RadioGroup) findViewById(R.id.redioGroup_surface);

        // An id matching neither button leaves surfaceUnitID unchanged.
        rediogroup_resort_room_surface
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.square_meter) {
                            surfaceUnitID = 1;
                        } else if (checkedId == R.id.square_ft) {
                            surfaceUnitID = 2;
                        }
                    }
                });

        // Created here, so it exists before onCreate writes the sharing type and before
        // initModifyView runs.
        additionStringMap = new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        // Records the Y of each down event and returns false, so the grid still handles the touch
        // normally.
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape, four in portrait.
        if (Tools.isLandscape(this))
            mCustomGridView.setNumColumns(7);
        else
            mCustomGridView.setNumColumns(4);
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {

                        // When the selection is full, every cell is a photo and any tap opens the
                        // preview. Otherwise the last cell is treated as the add button and opens
                        // the local image picker. Any other cell opens the preview at its
                        // position.
                        if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                            Intent intent = new Intent(PublishApartmentSharingActivity.this,
                                    AlbumPreviewActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("isPreview", true);
                            startActivity(intent);
                        } else {
                            if (position == mAdapter.getCount() - 1) {
                                Intent intent = new Intent(PublishApartmentSharingActivity.this, LocalImageListActivity.class);
                                intent.putExtra("style", 9);
                                startActivity(intent);
                                PublishApartmentSharingActivity.this.overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                            } else {
                                Intent intent = new Intent(PublishApartmentSharingActivity.this,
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
     * Each of these views is handled in onClick by its id.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCapacity.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        tvBedType.setOnClickListener(this);
        tvFreeBreakfast.setOnClickListener(this);
        tvRoomToSleepValue.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picker and preview screens change Bimp.tempSelectBitmap while this screen is paused,
        // so the grid is redrawn on return.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(SelectPosBean bean) {
        if (bean != null) {
            tvLocation.setText(bean.getName());
            additionStringMap.put(locationXKey, bean.getX() + "");
            additionStringMap.put(locationYKey, bean.getY() + "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;

    }

    @Subscribe
    public void onEventMainThread(PhotoReturnBean bean) {
        // A photo gets an empty videoCompression, so its upload bean sends an empty videoUrl. Each
        // result is appended; duplicates and cancelled ones are removed at publish.
        if (bean != null) {
            if (!bean.isVideo()) {
                bean.setVideoCompression("");
            }
            photoReturnBeanList.add(bean);

        }
        SynoriaApplication.currState = 0;
    }

    @Subscribe
    public void onEventMainThread(ImageItem bean) {
        if (bean != null) {
            // For a server photo, the re-server flag decides the direction: true removes it from
            // oldSelectImage, false adds it back. The removal relies on ImageItem's equals. A
            // local image goes to the cancel list, and contains keeps it there at most once.
            if (bean.ismReedit()) {
                if (bean.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + bean.getUrl());
                    oldSelectImage.remove(bean);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + bean.getUrl());
                    oldSelectImage.add(bean);
                }

            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + bean.getSourcePath());
                if (!this.cancelPhotoReturnBeanList.contains(bean)) {
                    this.cancelPhotoReturnBeanList.add(bean);
                }
            }

        }

        SynoriaApplication.currState = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_offered_places_nb_value:

                // Each picker case builds a new HotelSharingDialog of one type. OK writes the
                // dialog's label to the view and its int value, as a string, to the map. Cancel
                // only dismisses. The callback reads the hotelSharingDialog field, which always
                // refers to the dialog opened last.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int handleResult) {
                        if (handleResult == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (handleResult == R.id.btn_ok) {
                            String value = hotelSharingDialog.getSelectedValue();
                            tvPlaceNumber.setText(value);
                            additionStringMap
                                    .put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }
                    }

                });
                break;
            case R.id.tv_capacity_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int handleResult) {
                        if (handleResult == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (handleResult == R.id.btn_ok) {
                            String value = hotelSharingDialog.getSelectedValue();
                            tvCapacity.setText(value);
                            additionStringMap
                                    .put(apartmentCapacityKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }
                    }

                });
                break;

            case R.id.tv_room_to_sleep_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_TO_SLEEP);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int handleResult) {
                        if (handleResult == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (handleResult == R.id.btn_ok) {
                            String value = hotelSharingDialog.getSelectedValue();
                            tvRoomToSleepValue.setText(value);
                            additionStringMap.put(roomToSleepKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }
                    }

                });
                break;

            case R.id.tv_bed_type_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BED_TYPE);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int handleResult) {
                        if (handleResult == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (handleResult == R.id.btn_ok) {
                            String value = hotelSharingDialog.getSelectedValue();
                            tvBedType.setText(value);
                            additionStringMap.put(bedTypeKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }
                    }

                });
                break;
            case R.id.tv_free_breakfast_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BREAKFAST);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int handleResult) {
                        if (handleResult == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (handleResult == R.id.btn_ok) {
                            String value = hotelSharingDialog.getSelectedValue();
                            tvFreeBreakfast.setText(value);
                            additionStringMap.put(freeBreakfastKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }
                    }

                });
                break;

            // Request code 0 is check-in and 1 is check-out; onActivityResult switches on the same
            // codes.
            case R.id.tv_check_in_date_value:
                Intent inIntent = new Intent(mContext, TripCalendarActivity.class);
                inIntent.putExtra("date", date);
                startActivityForResult(inIntent, 0);
                break;
            case R.id.tv_check_out_date_value:
                Intent outIntent = new Intent(mContext, TripCalendarActivity.class);
                outIntent.putExtra("date", date);
                startActivityForResult(outIntent, 1);
                break;

            case R.id.tv_loation_value:
                // State 5 is set before opening the map, and the SelectPosBean handler resets it
                // to 0.
                SynoriaApplication.currState = 5;
                Intent intent = new Intent(mContext, SelectFromMapActivity.class);
                intent.putExtra("isCanSearch", true);
                startActivity(intent);
                break;

            case R.id.btn_publish:
                // Rebuilt on each press, so a failed or repeated attempt starts from an empty
                // upload list.
                photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();

                // On the first failed check, initTost has already shown its toast and nothing is
                // sent.
                if (!initTost()) {
                    break;
                }

                // These fields are read again here, so they replace any values stored earlier by
                // the focus listeners or the edit-mode seeding.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(apartmentPriceKey, editApartmentPrice.getText().toString());
                // Both prices are sent in the stored currency when modifying, else in the current request currency.
                String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
                additionStringMap.put(apartmentPriceCurrencyKey, currencyStr);
                additionStringMap.put(sharingPriceKey, editSharingPrice.getText().toString());
                additionStringMap.put(sharingPriceCurrencyKey, currencyStr);
                // Both surface keys are written only when the field has text; otherwise any
                // earlier values stay in the map.
                if (!TextUtils.isEmpty(editSurface.getText().toString())) {
                    additionStringMap.put(apartmentSurfaceKey, editSurface.getText().toString());
                    additionStringMap.put(apartmentSurfaceUnitKey, surfaceUnitID + "");
                }

                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                // Removes upload results the user cancelled. On a match, i is decremented so the
                // element that shifted into slot i is still checked. For [A, B, C] with B
                // cancelled: at i=1, B is removed, i goes back to 0 and then to 1, and C is
                // checked.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                // Removes later entries with the same id and keeps the first. The inner loop runs
                // backward, so removals don't shift entries not yet compared. For ids [5, 7, 5,
                // 5]: at i=0, j=3 and j=2 are removed and j=1 is kept, leaving [5, 7].
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = photoReturnBeanList.size()-1; j > i ; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(j);
                        }
                    }
                }
                Debuglog.i("最终回传的照片","最终回传的照片"+photoReturnBeanList.size());

                // The same pattern copies each value into the bean. A missing key makes get()
                // return null, the NullPointerException is caught, and the field is set to "". The
                // bean is rebuilt on every press, so a present but empty value is left out.
                sharingJsonBean = new SharingJsonBean();
                try{
                    if(!additionStringMap.get("address").equals(""))
                        sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setAddress("");
                }

                try {
                    if(!additionStringMap.get("totalPrice").equals(""))
                        sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setTotalPrice("");
                }
                try {
                    if(!additionStringMap.get("totalPriceCurrency").equals(""))
                        sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setTotalPriceCurrency("");
                }
                try {
                    // No code shown here ever puts "star" or "roomName", so get returns null, the
                    // exception is caught, and both are always set to "".
                    if(!additionStringMap.get("star").equals(""))
                        sharingJsonBean.setStar(additionStringMap.get("star").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setStar("");
                }
                try {
                    if(!additionStringMap.get("totalGuest").equals(""))
                        sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setTotalGuest("");
                }
                try {
                    if(!additionStringMap.get("gender").equals(""))
                        sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setGender("");
                }
                try {
                    if(!additionStringMap.get("bedtype").equals(""))
                        sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setBedtype("");
                }
                try {
                    if(!additionStringMap.get("roomName").equals(""))
                        sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setRoomName("");
                }

                try {
                    if(!additionStringMap.get("offerPlace").equals(""))
                        if(additionStringMap.containsKey("offerPlace")) {
                            sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                        }
                }catch (NullPointerException e){
                    sharingJsonBean.setOfferPlace("");
                }

                try {
                    // containsKey is checked first, so an absent key raises no exception and the
                    // setter is skipped, leaving SharingJsonBean's default. For example, a new
                    // post with a blank surface never stores roomSurface.
                    if(additionStringMap.containsKey("roomSurface"))
                        if(!additionStringMap.get("roomSurface").equals(""))
                        sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setRoomSurface("");
                }

                try {
                    // When the key is present, its value is copied even if empty. The same holds
                    // for roomNumber below.
                    if(additionStringMap.containsKey("roomSurfaceUnit"))
                        sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setRoomSurfaceUnit("");
                }

                try {
                    if(additionStringMap.containsKey("roomNumber"))
                        sharingJsonBean.setRoomNumber(additionStringMap.get("roomNumber").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setRoomNumber("");
                }
                try {
                    if(!additionStringMap.get("freeBreakfast").equals(""))
                        sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setFreeBreakfast("");
                }
                try {
                    if(!additionStringMap.get("yourOffer").equals(""))
                        sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                }catch (NullPointerException e){
                    sharingJsonBean.setYourOffer("");
                }
                // The serialized bean travels under "additionInfo" next to the flat keys already
                // in the map.
                additionStringMap.put("additionInfo",new Gson().toJson(sharingJsonBean));

                // Added whenever an edited post object exists, whether or not isModify is "yes".
                if (msharingObjsBean != null) {
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                }

                // The progress dialog is shown here, and every exit path below, including the
                // callbacks, dismisses it.
                DialogShowLogic.showDialog(PublishApartmentSharingActivity.this, "", false);
                if (isModify.equals("yes") && msharingObjsBean != null) {
                    //修改
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String id = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String id = oldSelectImage.get(i).getPhotoId();
                        // A server photo parsed in initModifyView has an empty id and gets this
                        // fixed id. Any other id is parsed.
                        if (id.equals("")) {
                            photoReturnUploadBean.setPhotoId(2222);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                        }

                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("旅程分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    // The count is new uploads plus kept server photos, except that a total of
                    // exactly 10 counts as 9. For example, 4 + 6 = 10 becomes 9, while 3 + 2 gives
                    // 5. The count is then compared with the grid's cell count minus one.
                    int size = 0;
                    if(photoReturnBeanList.size() + oldSelectImage.size()!=10) {
                        size = photoReturnBeanList.size() + oldSelectImage.size();
                    } else {
                        size = 9;
                    }

                    // With no photos at all, a toast asks for one, and return leaves onClick
                    // without sending.
                    if(size<1){
                        ToastUtils.showToast(mContext, this.getResources().getString(com.login.R.string.sPleaseSet)+this.getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // every selected photo must have finished uploading before the update is sent
                    if (size == mCustomGridView.getCount() - 1) {
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改", "失敗");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改", "成功" + response);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // Only code "1" opens the success page. Any other code just
                                    // closes the dialog and the screen stays open. Unlike the
                                    // release path, this path does not call finish.
                                    if (object.getString("code").equals("1")) {

                                        String strUrl = object.getString("webPageURL");
                                        // The offer text is appended on a new line only when the
                                        // field is not empty.
                                        String content = editYourOffer.getText().toString().equals("") ? getString(com.login.R.string.sHotelCheckIn) + ": " + dateStrIn
                                                : getString(com.login.R.string.sHotelCheckIn) + ": " + dateStrIn + "\n" + editYourOffer.getText().toString();
                                        WechatShareBean wechatShareBean = new WechatShareBean();
                                        wechatShareBean.setWebPageURL(strUrl);

                                        wechatShareBean.setSharingName(editName.getText().toString());
                                        // The thumbnail is the first new upload if there is one,
                                        // otherwise the first kept server photo.
                                        if (photoReturnBeanList.size() > 0) {
                                            wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        } else {
                                            wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }

                                        wechatShareBean.setSharingContent(content);
                                        SynoriaApplication.addDestoryActivity(PublishApartmentSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishApartmentSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", wechatShareBean);
                                        startActivity(intent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // Shown when the count does not match the grid, meaning some selected
                        // photo has no upload result yet. The dialog is closed and nothing is
                        // sent.
                        ToastUtils.showToast(this,this.getResources().getString(com.login.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }

                } else {
                    // The same rule as the edit path, counting only new uploads: exactly 10 counts
                    // as 9.
                    int size = 0;
                    if (photoReturnBeanList.size()!=10){
                        size = photoReturnBeanList.size();
                    } else {
                        size = 9;
                    }
                    if(size<1){
                        ToastUtils.showToast(mContext, this.getResources().getString(com.login.R.string.sPleaseSet)+this.getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    if (size == mCustomGridView.getCount() - 1) {
                        // These locals shadow the userId and loginId fields and are read fresh
                        // from settings.
                        String userId = SettingUtil.getInstance().getUserId()+"";
                        String loginId = SettingUtil.getInstance().getLoginId()+"";
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String id = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        additionStringMap.put("userId",userId);
                        additionStringMap.put("loginId",loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));

                        // Sends the flat map, including additionInfo and the photos JSON, to the
                        // release endpoint.
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishApartmentSharingActivity","onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishApartmentSharingActivity","response"+response);
                                // Unlike the update text, this one includes both check-in and
                                // check-out dates, each written directly after its label with no
                                // separator.
                                String content = editYourOffer.getText().toString().equals("") ? getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.login.R.string.sHotelCheckOut) + dateStrOut + "\n"
                                        : getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.login.R.string.sHotelCheckOut) + dateStrOut + "\n" + editYourOffer.getText().toString();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The response code is not checked here. If "webPageURL" is
                                    // missing, the JSONException skips the success page, but
                                    // finish still runs after the try.
                                    String strUrl = jsonObject.getString("webPageURL");
                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(strUrl);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    wechatShareBean.setSharingContent(content);
                                    SynoriaApplication.addDestoryActivity(PublishApartmentSharingActivity.this,"sharing");
                                    Intent intent = new Intent(PublishApartmentSharingActivity.this,PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", wechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                PublishApartmentSharingActivity.this.finish();
                            }
                        });
                    } else {
                        com.synoria.utils.ToastUtils.showToast(this,"正在上传照片，请稍候。");
                        DialogShowLogic.dimissDialog();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false. The
     * order is name, location, check-in, check-out, apartment price, sharing price, and finally
     * the price comparison. Location is judged by tvLocation's text, which in edit mode arrives
     * asynchronously through handler.
     */
    private boolean initTost() {
        if (TextUtils.isEmpty(editName.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sApartmentName));
            return false;
        }
        if (TextUtils.isEmpty(tvLocation.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sApartmentLocation));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckOutDate.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCheckOutDate));
            return false;
        }
        if (TextUtils.isEmpty(editApartmentPrice.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sApartmentPrice));
            return false;
        }
        if (TextUtils.isEmpty(editSharingPrice.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sSharingPrice));
            return false;
        }
        // The arguments are the sharing price then the apartment price; a true result rejects the
        // form.
        if (sharingPriceVSOriginalPrice(editSharingPrice.getText().toString(), editApartmentPrice.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sSharingPriceTip));
            return false;
        }
        return true;
    }

    /**
     * Set from calendar results as yyyy-MM-dd strings. In edit mode only dateStrIn is seeded in
     * onCreate.
     */
    String dateStrIn, dateStrOut;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The static selection is cleared so the next publish screen starts with an empty grid.
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the calendar without data leaves the date, label and map unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                date = (Date) data.getSerializableExtra("date");
                // The pattern yyyy-MM-dd is formatted with the app's own locale from
                // Tools.getAppLocale.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrIn = format.format(date);
                tvCheckInDate.setText(format.format(date));
                if (date != null) {
                    additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
                break;
            case 1:
                date = (Date) data.getSerializableExtra("date");
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrOut = format1.format(date);
                tvCheckOutDate.setText(format1.format(date));
                if (date != null) {
                    additionStringMap.put(checkOutDateKey, dateStrOut);
                    isCheckOutDateSet = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * handleMessage switches on the literal 99, which equals this value.
     */
    public int GET_ADDRESS = 99;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it. Field
     * initializers run on the main thread here, so handleMessage can update views.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 99:
                    // A null address from the lookup leaves tvLocation as it was.
                    if (msg.obj != null) {
                        String name = msg.obj.toString();
                        tvLocation.setText(name);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Replaced with a new instance on every publish press before it is filled.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private float downY;
    /**
     * Only the Y of the last down event is recorded. Returning false leaves the grid's own touch
     * handling untouched.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                downY = motionEvent.getY();
            }
            return false;
        }
    };
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckOutDateSet = false;
}

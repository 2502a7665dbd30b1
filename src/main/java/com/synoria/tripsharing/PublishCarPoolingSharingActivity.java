/*
 * Runs the screen for publishing or editing a carpooling share. Form widgets, radio groups,
 * pickers and event-bus callbacks all write into additionStringMap, which becomes the request sent
 * to the server. In edit mode, onCreate reads the stored share from SynoriaApplication, fills the
 * form through initModifyView and seeds the map with the old values. Selected photos live in the
 * static Bimp.tempSelectBitmap list and in event-built lists. The publish handler checks the
 * required fields, packs optional fields into a JSON additionInfo string, builds the photo list,
 * and calls the update or release endpoint. A response carrying a web page URL opens
 * PublishShareSuccessActivity.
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
 * Acts as its own click listener for the picker labels and the publish button, while radio groups,
 * the photo grid and the calendar result have their own listeners.
 */
public class PublishCarPoolingSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    //名称
    private DelEditText editName;
    //地址
    private DelEditText editAddress;
    private DelEditText editSharePrice;
    private DelEditText editCategory;
    private DelEditText editDepartureAddress;
    private DelEditText editKm;
    private DelEditText editYourOffer;
    /**
     * A plain EditText rather than a DelEditText, holding the free-text details sent under
     * shareInformationKey.
     */
    private EditText editShareInformation;
    //出发地位置
    private TextView tvDepartureLoationValue;
    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckInTime;
    private TextView tvCpacityValue;
    private TextView tvPlaceNumber;
    private TextView tvDoorValue;
    private TextView tvSharePriceUnit;
    private TextView publishBtn;
    private RadioGroup radioGroupCarPoolingGuestType;
    private MyRadioButtonView femaleRadioButton,maleRadioButton,noRadioButton;
    private RadioGroup radioGroupCarPoolingSuitcase;
    private MyRadioButtonView suitcaseYesRadioButton,suitcaseNoRadioButton;
    private RadioGroup radioGroupCarPoolingAirConditioning;
    private MyRadioButtonView airConditionYesRadioButton,airConditionNoRadioButton;
    /**
     * These keys are the request parameter names used in additionStringMap, so renaming one
     * changes what the server receives. Most optional values are also copied into sharingJsonBean
     * before sending.
     */
    public final String sharingTypeKey = "sharingType";
    public final String nameKey = "sharingName";
    public final String addressKey = "address";
    public final String locationXKey = "posX";
    public final String locationYKey = "posY";
    public final String checkInDateKey = "checkInDate";
    public final String checkInTimeKey = "checkInTime";
    public final String sharePriceKey = "sharingPrice";
    public final String carCategoryKey = "carCategory";
    public final String totalGuestKey = "totalGuest";
    public final String offeredPlaceNBKey = "offerPlace";
    public final String guestTypeKey = "gender";
    public final String departureAddressKey = "depAddress";
    public final String departureLocationXKey = "depLocationX";
    public final String departureLocationYKey = "depLocationY";
    public final String suitcaseKey = "suitcase";
    public final String airConditioningKey = "airCondition";
    public final String doorKey = "door";
    public final String yourOfferKey = "yourOffer";
    public final String shareInformationKey = "detailedInfo";
    /**
     * Read from SettingUtil in initView and used only to choose the currency symbol shown next to
     * the price field.
     */
    private int currencyID;
    /**
     * Unlike the keys above, this one is private and not final, but it is used the same way as a
     * request parameter name.
     */
    private String sharePriceCurrencyKey = "currency";
    private String userId;
    private String loginId;
    private Context mContext;

    /**
     * Holds every request parameter gathered so far. It is created in initView, so anything that
     * writes to it must run after initView. It is also passed to createExitDialog when the user
     * leaves.
     */
    private Map<String, String> additionStringMap;
    /**
     * Rebuilt on each publish press from the non-empty entries of additionStringMap, then
     * serialized into the additionInfo parameter.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private CustomGridView mCustomGridView;
    /**
     * Message codes for handler. GET_ADDRESS updates the destination label and GET_DEP_ADDRESS
     * updates the departure label.
     */
    public final int GET_ADDRESS = 99;
    public final int GET_DEP_ADDRESS = 98;
    /**
     * Receives reverse-geocoded addresses posted from zorroHandler. A null address leaves the
     * label unchanged.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ADDRESS:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvLocation.setText(address);
                    }
                    break;
                case GET_DEP_ADDRESS:
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        tvDepartureLoationValue.setText(address);
                    }
                    break;

                default:
                    break;
            }

        }

        ;
    };
    /**
     * Guest type code sent under guestTypeKey: 0 for no limit, 1 for male, 2 for female. Starts at
     * 0, so a new share that never touches the radio group is sent as 0.
     */
    private int typeGuestType = 0;
    /**
     * 1 for yes and 0 for no. The release path writes this field into the map, so an untouched
     * group is sent as 0.
     */
    private int suitcase = 0;
    private int airCondition = 0;
    /**
     * The last date returned by the calendar. It is passed back to TripCalendarActivity so the
     * calendar can open on that date.
     */
    private Date date;
    /**
     * The check-in date as a yyyy-MM-dd string from the calendar, or the stored date in edit mode.
     * It is also used in the share text after a successful publish.
     */
    String dateStrIn;
    private ImgGridViewAdapter mAdapter;
    private HotelSharingDialog hotelSharingDialog;
    /**
     * The share being edited, read from SynoriaApplication. Edit mode is used only when this is
     * non-null and isModify is "yes".
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Compared with "yes" in several places. Any other value takes the new-publication path.
     */
    private String isModify;
    /**
     * Photos already on the server for the share being edited. ImageItem events add items to this
     * list or remove them from it, and publish sends them together with newly uploaded photos.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private MarqueeTextView topTitle;

    /**
     * initView must run before the map is used, because it creates additionStringMap. In edit
     * mode, the stored values then overwrite the default share type and fill every key, so a
     * publish without changes resends the old data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_car_pooling_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        // The ids are turned into strings by concatenating with an empty string, because the
        // request map only holds strings.
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        // This may hold a share from an earlier screen even when creating a new one. The isModify
        // check below decides whether it is used.
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<ImageItem>();
        initView();
        // The launching intent must carry extras with an isModify string, because it is read here
        // and dereferenced below without a null check.
        isModify = getIntent().getExtras().getString("isModify");

        // Default share type for a new carpooling share. Edit mode replaces it below with the
        // stored share's own type.
        additionStringMap.put(sharingTypeKey, "6");

        // Edit mode needs both the "yes" flag and a stored share. If the bean is null, the screen
        // behaves as a new publication even when the flag is "yes".
        if (isModify.equals("yes") && msharingObjsBean != null) {
            Debuglog.i("发布者修改", "发布者修改");
            // The stored share keeps its carpool-specific fields as a JSON string in additionInfo,
            // and Gson parses it into AdditionInfo for the fields below.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(sharePriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(carCategoryKey, mAdditionInfo.carCategory);
            additionStringMap.put(totalGuestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlaceNBKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(departureAddressKey, mAdditionInfo.depAddress);
            additionStringMap.put(departureLocationXKey, mAdditionInfo.depLocationX);
            additionStringMap.put(departureLocationYKey, mAdditionInfo.depLocationY);
            additionStringMap.put(suitcaseKey, mAdditionInfo.suitcase);
            additionStringMap.put(airConditioningKey, mAdditionInfo.airCondition);
            additionStringMap.put(doorKey, mAdditionInfo.door);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
        }
    }

    /**
     * Fills every widget from the stored share. It also loads the share's server photos into
     * oldSelectImage and into the shared Bimp list that backs the photo grid. Setting the radio
     * buttons here fires the radio group listeners, which also write the gender, suitcase and
     * air-conditioning codes into the map.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // Address lookup by coordinates is posted to CommonApplication.zorroHandler. The result
        // comes back as a GET_ADDRESS message to handler, which is the object that changes the
        // label.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The stored coordinates are strings, so Float.parseFloat is applied to them. A
                // non-numeric x or y throws inside the posted task.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        // Departure coordinates are optional in the stored additionInfo, so the departure lookup
        // is skipped when either one is absent.
        if (mAdditionInfo.depLocationX != null && mAdditionInfo.depLocationY != null) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    String address = CTopWnd.GetAddressByPosition(Float.parseFloat(mAdditionInfo.depLocationX), Float.parseFloat(mAdditionInfo.depLocationY));
                    handler.sendMessage(handler.obtainMessage(GET_DEP_ADDRESS, address));
                }
            });
        }

        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        // Enables the check-in time picker right away in edit mode, because onClick refuses to
        // open it until a date is set.
        isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // Shows the symbol of the currency stored with the share, replacing the symbol that
        // initView chose from the current setting.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        editCategory.setText(mAdditionInfo.carCategory);
        editDepartureAddress.setText(mAdditionInfo.depAddress);
        tvDoorValue.setText(mAdditionInfo.door);
        // The stored counts are plain numbers, so the people label from the resources is appended
        // to match how the picker displays them.
        if (mAdditionInfo.totalGuest != null) {
            tvCpacityValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.login.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace != null) {
            tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.login.R.string.sPeople));
        }
        // The stored gender codes "0", "1" and "2" select the no-limit, male and female buttons.
        // Any other value leaves the group as the layout set it.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")) {
            femaleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.suitcase, "0")) {
            suitcaseNoRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.suitcase, "1")) {
            suitcaseYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.airCondition, "0")) {
            airConditionNoRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.airCondition, "1")) {
            airConditionYesRadioButton.setChecked(true);
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        // These two fields are created here but are not otherwise read in this class.
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();

        // photos is a JSON array string. Each element must have url and videoUrl string entries. A
        // malformed array is caught and logs a stack trace, and any items parsed before the error
        // stay in the list.
        if (msharingObjsBean.photos != null) {
            JSONArray array;
            try {
                array = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < array.length(); i++) {
                    ImageItem imageItem = new ImageItem();
                    JSONObject obj = array.getJSONObject(i);
                    // Both url and thumUrl are read from the same url entry.
                    String url = (String) obj.get("url");
                    String thumUrl = (String) obj.get("url");
                    String videoUrl = (String) obj.get("videoUrl");
                    imageItem.setUrl(url);
                    imageItem.setThumUrl(thumUrl);
                    // Server photos get an empty photo id. Publish later turns an empty id into
                    // the fixed value 888 instead of parsing it.
                    imageItem.setPhotoId("");
                    imageItem.setVideoUrl(videoUrl);
                    // Marks the item as coming from the edited share, so a later ImageItem event
                    // for it updates oldSelectImage instead of the cancel list.
                    imageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video. An empty string means a
                    // still photo.
                    if (!videoUrl.equals("")) {
                        imageItem.setVideo(true);
                    }
                    oldSelectImage.add(imageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The grid adapter reads from the static Bimp.tempSelectBitmap, so it is replaced with the
        // server photos before a new adapter is attached.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unregistering from EventBus stops the event methods from running on a destroyed screen.
     * Clearing the static photo list stops this share's photos from showing up on the next screen
     * that uses Bimp.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Binds the widgets, sets the currency symbol, installs the radio and grid listeners, and
     * creates additionStringMap. The radio listeners reference the map before it is created, but
     * they only run on later checks, so the map exists by then.
     */
    private void initView() {
        this.topTitle = ((MarqueeTextView) findViewById(com.login.R.id.top_bar_title));
        topTitle.setText(com.login.R.string.sMenuCarpooling);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
        editCategory = (DelEditText) findViewById(R.id.edit_car_category);
        editDepartureAddress = (DelEditText) findViewById(R.id.edit_departure_address);
        editKm = (DelEditText) findViewById(R.id.edit_km);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);

        //出发地位置
        tvDepartureLoationValue = (TextView) findViewById(R.id.tv_departure_loation_value);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
        tvCpacityValue = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
        tvDoorValue = (TextView) findViewById(R.id.tv_door_value);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        publishBtn = (TextView) findViewById(R.id.btn_publish);
        currencyID = SettingUtil.getInstance().getCurrency();
        // Currency ids 0 to 3 choose ¥, $, € or £. Any other id leaves the price unit text as the
        // layout set it.
        if (currencyID == 0) {
            tvSharePriceUnit.setText("￥");
        } else if (currencyID == 1) {
            tvSharePriceUnit.setText("$");
        } else if (currencyID == 2) {
            tvSharePriceUnit.setText("€");
        } else if (currencyID == 3) {
            tvSharePriceUnit.setText("￡");
        }

        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        suitcaseYesRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_yes);
        suitcaseNoRadioButton = (MyRadioButtonView) findViewById(R.id.suitcase_no);

        airConditionYesRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_yes);
        airConditionNoRadioButton = (MyRadioButtonView) findViewById(R.id.air_conditioning_no);



        // Writes the chosen guest type both into typeGuestType and into the map. Any checked id
        // other than male or female, including a cleared group (-1), counts as no limit (0).
        radioGroupCarPoolingGuestType = (RadioGroup) findViewById(R.id.rediogroup_guest_type);
        radioGroupCarPoolingGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.male_btn){
                    typeGuestType = 1;
                    additionStringMap.put(guestTypeKey, "" + typeGuestType);
                }else if(checkedId ==  R.id.female_btn){
                    typeGuestType = 2;
                    additionStringMap.put(guestTypeKey, "" + typeGuestType);
                }else{
                    typeGuestType = 0;
                    additionStringMap.put(guestTypeKey, "" + typeGuestType);
                }
            }
        });

        // Only the yes and no ids change the map, so a cleared group leaves the previous suitcase
        // value in place.
        radioGroupCarPoolingSuitcase = (RadioGroup) findViewById(R.id.radioGroup_suitcase);
        radioGroupCarPoolingSuitcase.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.suitcase_yes){
                    suitcase = 1;
                    additionStringMap.put(suitcaseKey, "1");
                }else if(checkedId ==  R.id.suitcase_no){
                    suitcase = 0;
                    additionStringMap.put(suitcaseKey, "0");
                }
            }
        });

        // Same pattern as the suitcase group: 1 for yes, 0 for no, and other ids leave the map
        // unchanged.
        radioGroupCarPoolingAirConditioning = (RadioGroup) findViewById(R.id.radioGroup_air_conditioning);
        radioGroupCarPoolingAirConditioning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.air_conditioning_yes){
                    airCondition = 1;
                    additionStringMap.put(airConditioningKey, "1");
                }else if(checkedId ==  R.id.air_conditioning_no){
                    airCondition = 0;
                    additionStringMap.put(airConditioningKey, "0");
                }
            }
        });
        // Must come before setClickListeners and before onCreate writes the share type, because
        // those later steps write into the map.
        additionStringMap = new HashMap<String, String>();
        setClickListeners();
        // The grid has 7 columns in landscape and 4 in portrait. Its adapter shows the shared
        // Bimp.tempSelectBitmap list.
        mCustomGridView = (CustomGridView) this.findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        if (Tools.isLandscape(this)) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        // When the photo list is full, every cell opens the preview at that position. Otherwise
        // the last cell opens the local image picker with style 9, and the other cells open the
        // preview.
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once the limit is reached, the adapter's last cell is a photo rather than the
                // add cell, so the last position must not open the picker.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishCarPoolingSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishCarPoolingSharingActivity.this, LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in,
                                com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishCarPoolingSharingActivity.this, AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private float downY;
    /**
     * Records the Y position where a touch starts on the photo grid. It returns false so the grid
     * still handles the touch itself, including item clicks.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            }
            return false;
        }
    };

    /**
     * The radio groups and the photo grid have their own listeners, so only the picker labels and
     * the publish button use this activity's onClick.
     */
    private void setClickListeners() {
        tvCpacityValue.setOnClickListener(this);
        tvDepartureLoationValue.setOnClickListener(this);
        tvDoorValue.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
    }


    /**
     * Picker and preview screens change the static Bimp list while this screen is hidden, so the
     * grid is redrawn each time it returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        //刷新图片列表
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Uploaded photos reported through PhotoReturnBean events, in the order they arrived. Publish
     * removes cancelled and duplicate entries from this list before sending.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    /**
     * Newly picked photos that the user later removed, matched by zip path against returned
     * uploads when publish is pressed.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();

    /**
     * Receives the place chosen on the map screen. isType() true means the departure point and
     * false means the destination, matching the beanType extra that onClick sends.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean) {
        if (selectPosBean != null) {
            if (selectPosBean.isType()) {
                tvDepartureLoationValue.setText(selectPosBean.getName());
                additionStringMap.put(departureLocationXKey, selectPosBean.getX() + "");
                additionStringMap.put(departureLocationYKey, selectPosBean.getY() + "");
                isLocationSet = true;
            } else {
                tvLocation.setText(selectPosBean.getName());
                additionStringMap.put(locationXKey, selectPosBean.getX() + "");
                additionStringMap.put(locationYKey, selectPosBean.getY() + "");
                isLocationSet = true;
            }
        }
        // Resets the shared state that onClick set to 5 before opening the map, even when the
        // event is null.
        SynoriaApplication.currState = 0;
    }


    /**
     * Collects each uploaded photo or video result. Non-video results get an empty compressed
     * video URL, so the photos JSON always carries a string for videoUrl.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean photoReturnBean) {
        if (photoReturnBean != null) {
            if (!photoReturnBean.isVideo()) {
                photoReturnBean.setVideoCompression("");
            }
            photoReturnBeanList.add(photoReturnBean);
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Reports a photo the user removed or restored. Items from the edited share toggle their place
     * in oldSelectImage, and newly picked items are added once to the cancel list.
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        if (imageItem != null) {
            if (imageItem.ismReedit()) {
                // ismReServer decides the direction: true removes the server photo from the list
                // that will be sent, and false adds it back.
                if (imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                // The contains check keeps the cancel list free of duplicates when the same
                // removal is reported more than once.
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * isCheckInDateSet unlocks the time picker. isToday is passed to the time dialog and is true
     * only when the chosen date equals today's date in yyyy-MM-dd form.
     */
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
    private boolean isToday = false;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Rebuilt on each publish press from the returned uploads (and, in edit mode, the old server
     * photos), then sent as the photos JSON.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;

    /**
     * Each picker label opens a dialog or screen, and its result is written both to the label and
     * to additionStringMap. The publish button validates the form, builds the request and sends
     * it.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_loation_value) {
            // Marks the shared state before opening the map picker. The SelectPosBean event sets
            // it back to 0.
            SynoriaApplication.currState = 5;
            Intent intent = new Intent(mContext, SelectFromMapActivity.class);
            intent.putExtra("isCanSearch", true);
            // beanType tells the map screen which kind of point to report back. false here comes
            // back as the destination in onEventMainThread.
            intent.putExtra("beanType", false);
            startActivity(intent);
        } else if (viewId == R.id.tv_departure_loation_value) {
            SynoriaApplication.currState = 5;
            Intent departureIntent = new Intent(mContext, SelectFromMapActivity.class);
            departureIntent.putExtra("isCanSearch", true);
            departureIntent.putExtra("beanType", true);
            startActivity(departureIntent);
        } else if (viewId == R.id.tv_check_in_date_value) {
            Intent calIntent = new Intent(mContext, TripCalendarActivity.class);
            // Passes the last chosen date, which is null until the first pick. The result arrives
            // in onActivityResult with request code 0.
            calIntent.putExtra("date", date);
            startActivityForResult(calIntent, 0);
        } else if (viewId == R.id.tv_check_in_time_value) {
            // A time can only be chosen after a date, because the time dialog needs isToday.
            // Otherwise a toast asks for the check-in date.
            if (isCheckInDateSet) {
                // Only the OK button stores the time. Both buttons close the dialog and set
                // isCheckInTimeSet.
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int viewId) {
                        if (viewId == R.id.btn_ok) {
                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                        }
                        hotelSharingDialog.dismiss();
                        isCheckInTimeSet = true;
                    }
                });
            } else {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInDate));
            }
        } else if (viewId == R.id.tv_capacity_value) {
            // Capacity and offered places use the same place-number dialog. The label shows the
            // dialog's display text, while the map gets its integer value as a string.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if (viewId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (viewId == R.id.btn_ok) {
                        String textCap = hotelSharingDialog.getSelectedValue();
                        tvCpacityValue.setText(textCap);
                        additionStringMap.put(totalGuestKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_places_number_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if (viewId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (viewId == R.id.btn_ok) {
                        String textPlace = hotelSharingDialog.getSelectedValue();
                        tvPlaceNumber.setText(textPlace);
                        additionStringMap.put(offeredPlaceNBKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_door_value) {
            // The door count shown on the label is the dialog's display text, while the value sent
            // is its integer form.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_CAR_DOOR);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int viewId) {
                    if (viewId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (viewId == R.id.btn_ok) {
                        String textDoor = hotelSharingDialog.getSelectedValue();
                        tvDoorValue.setText(textDoor);
                        additionStringMap.put(doorKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.btn_publish) {
            // A new photo list is made on each press, so entries from a failed earlier attempt are
            // not sent twice.
            photoBeanList = new ArrayList<>();
            // The required fields are checked in this order, and only the first empty one is
            // reported: name, destination, departure point, date, time and price.
            if (TextUtils.isEmpty(editName.getText().toString())) {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sHotelName));
            } else if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sLocation));
            } else if (TextUtils.isEmpty(tvDepartureLoationValue.getText().toString())) {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sDepartureLocation));
            } else if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCheckInDate));
            } else if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInTime));
            } else if (TextUtils.isEmpty(editSharePrice.getText().toString())) {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sSharingPrice));
            } else {
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(sharePriceKey, editSharePrice.getText().toString());
                // The share price is sent in the stored currency when modifying, else in the current request currency.
                additionStringMap.put(sharePriceCurrencyKey, isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr());
                additionStringMap.put(departureAddressKey, editDepartureAddress.getText().toString());
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                additionStringMap.put(carCategoryKey, editCategory.getText().toString());

                // Removes any returned upload whose old URL matches a cancelled item's zip path.
                // The i-- makes the next pass look at the element that moved into the freed slot,
                // and break stops comparing a result that is already gone.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                //去掉重复元素
                for (int i = 0; i < photoReturnBeanList.size(); i++)
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--)
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId()))
                            photoReturnBeanList.remove(j);

                Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());

                // Only non-empty values are copied into sharingJsonBean. It is rebuilt on every
                // press, so a field the user cleared is left out.
                sharingJsonBean = new SharingJsonBean();
                if (additionStringMap.get(carCategoryKey) != null && !additionStringMap.get(carCategoryKey).equals("")) {
                    sharingJsonBean.setCarCategory(additionStringMap.get(carCategoryKey).toString());
                }
                if (additionStringMap.get(checkInTimeKey) != null && !additionStringMap.get(checkInTimeKey).equals("")) {
                    sharingJsonBean.setCheckInTime(additionStringMap.get(checkInTimeKey).toString());
                }
                if (additionStringMap.get(addressKey) != null && !additionStringMap.get(addressKey).equals("")) {
                    sharingJsonBean.setAddress(additionStringMap.get(addressKey).toString());
                }
                if (additionStringMap.get(totalGuestKey) != null && !additionStringMap.get(totalGuestKey).equals("")) {
                    sharingJsonBean.setTotalGuest(additionStringMap.get(totalGuestKey).toString());
                }
                if (additionStringMap.get(offeredPlaceNBKey) != null && !additionStringMap.get(offeredPlaceNBKey).equals("")) {
                    sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString());
                }
                if (additionStringMap.get(guestTypeKey) != null && !additionStringMap.get(guestTypeKey).equals("")) {
                    sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString());
                }
                if (additionStringMap.get(suitcaseKey) != null && !additionStringMap.get(suitcaseKey).equals("")) {
                    sharingJsonBean.setSuitcase(additionStringMap.get(suitcaseKey).toString());
                }
                if (additionStringMap.get(airConditioningKey) != null && !additionStringMap.get(airConditioningKey).equals("")) {
                    sharingJsonBean.setAirCondition(additionStringMap.get(airConditioningKey).toString());
                }
                if (additionStringMap.get(yourOfferKey) != null && !additionStringMap.get(yourOfferKey).equals("")) {
                    sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString());
                }
                if (additionStringMap.get(departureAddressKey) != null && !additionStringMap.get(departureAddressKey).equals("")) {
                    sharingJsonBean.setDepAddress(additionStringMap.get(departureAddressKey).toString());
                }
                if (additionStringMap.get(departureLocationXKey) != null && !additionStringMap.get(departureLocationXKey).equals("")) {
                    sharingJsonBean.setDepLocationX(additionStringMap.get(departureLocationXKey).toString());
                }
                if (additionStringMap.get(departureLocationYKey) != null && !additionStringMap.get(departureLocationYKey).equals("")) {
                    sharingJsonBean.setDepLocationY(additionStringMap.get(departureLocationYKey).toString());
                }
                if (additionStringMap.get(doorKey) != null && !additionStringMap.get(doorKey).equals("")) {
                    sharingJsonBean.setDoor(additionStringMap.get(doorKey).toString());
                }
                // The carpool-specific fields travel as one JSON string under additionInfo, next
                // to the flat request parameters.
                additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                // The loading dialog shown here is dismissed on every exit: a failed photo check,
                // a network error or a response.
                DialogShowLogic.showDialog(this, "", false);

                // Edit path. The photos sent are the new uploads followed by the server photos
                // still kept in oldSelectImage. The request also carries sharingId so the server
                // updates the existing share.
                if (isModify.equals("yes") && msharingObjsBean != null) {
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photocompress = photoReturnBeanList.get(i).getId();
                        // Upload ids are parsed as longs, so a non-numeric id from a
                        // PhotoReturnBean throws here.
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photocompress));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoIde = oldSelectImage.get(i).getPhotoId();
                        // Server photos loaded in initModifyView have an empty photo id, which is
                        // sent as the fixed value 888. Any other id is parsed as a long.
                        if (photoIde.equals("")) {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoIde));
                        }

                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        // A null video URL is sent as an empty string, matching the form used for
                        // uploaded photos without video.
                        if (oldSelectImage.get(i).getVideoUrl() == null) {
                            photoReturnUploadBean.setVideoUrl("");
                        } else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        }
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    int mPhotoSize = 0;
                    // A combined count of exactly 10 is treated as 9. For example, 6 new and 4
                    // kept photos give mPhotoSize 9, while 3 and 2 give 5.
                    if ((photoReturnBeanList.size() + oldSelectImage.size()) == 10) {
                        mPhotoSize = 9;
                    } else {
                        mPhotoSize = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    // At least one photo is required. With none, a toast asks for a photo and the
                    // request is not sent.
                    if (mPhotoSize < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // The request is sent only when the photo count equals the grid item count
                    // minus one. For example, 5 photos with a 6-item grid go through. Any mismatch
                    // shows the loading toast, and the user must press publish again.
                    if (mPhotoSize == (mCustomGridView.getCount() - 1)) {
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                // Unlike the release path, there is no code check here. Any
                                // response with a webPageURL opens the success screen, and a
                                // missing key is caught as a JSONException.
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                                String contentStr = "";
                                if (editYourOffer.getText().toString().equals("")) {
                                    contentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                                } else {
                                    // The share text is the check-in label plus the check-in
                                    // date string, with the offer text on a new line
                                    // when one is entered.
                                    contentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsObject = new JSONObject(response);
                                    String wechatUrl = jsObject.getString("webPageURL");

                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(wechatUrl);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    // The first new upload's compressed URL is used as the share
                                    // image. If there are no new uploads, the first kept server
                                    // photo is used, which exists because the size check needs at
                                    // least one photo.
                                    if (photoReturnBeanList.size() > 0) {
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    } else {
                                        wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // Registers this activity under the "sharing" group with
                                    // SynoriaApplication before opening the success screen.
                                    SynoriaApplication.addDestoryActivity(PublishCarPoolingSharingActivity.this, "sharing");
                                    wechatShareBean.setSharingContent(contentStr);
                                    Intent intent = new Intent(PublishCarPoolingSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", wechatShareBean);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }
                } else {
                    // Release path. Only the returned uploads count, and exactly 10 is treated as
                    // 9, the same as in the edit path.
                    int mPhotoSize = 0;
                    if (photoReturnBeanList.size() == 10) {
                        mPhotoSize = 9;
                    } else {
                        mPhotoSize = photoReturnBeanList.size();
                    }
                    if (mPhotoSize < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // Same rule as the edit path: the upload count must equal the grid count minus
                    // one, or the loading toast is shown and nothing is sent.
                    if (mPhotoSize == (mCustomGridView.getCount() - 1)) {
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photocompress = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photocompress));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        // The ids are read again from SettingUtil here, not taken from the fields
                        // set in onCreate.
                        String userIdStr = SettingUtil.getInstance().getUserId() + "";
                        String loginIdStr = SettingUtil.getInstance().getLoginId() + "";
                        // Overwrites the three radio values with the int fields. A group the user
                        // never touched is therefore sent as 0, not left out.
                        additionStringMap.put(guestTypeKey, typeGuestType + "");
                        additionStringMap.put(suitcaseKey, suitcase + "");
                        additionStringMap.put(airConditioningKey, airCondition + "");
                        additionStringMap.put("userId", userIdStr);
                        additionStringMap.put("loginId", loginIdStr);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        // Creates a new share from the map, including the additionInfo JSON and
                        // the photos JSON built above.
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Debuglog.i("PublishCarPoolingSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishCarPoolingSharingActivity上传", "response" + response);
                                String contentStr;
                                if (editYourOffer.getText().toString().equals("")) {
                                    contentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                                } else {
                                    // The release text joins the date and offer with a bare
                                    // newline, while the edit path puts a comma before the
                                    // newline.
                                    contentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject jsObject = new JSONObject(response);
                                    String wechatUrl = jsObject.getString("webPageURL");
                                    String code = jsObject.getString("code");
                                    // The success screen opens only when the response code is "1".
                                    // Other codes just dismiss the loading dialog, which was
                                    // already done above.
                                    if (code.equals("1")) {
                                        WechatShareBean wechatShareBean = new WechatShareBean();
                                        wechatShareBean.setWebPageURL(wechatUrl);
                                        wechatShareBean.setSharingName(editName.getText().toString());
                                        // There is no fallback image here. Without uploads the
                                        // share bean keeps no URI, though the size check already
                                        // requires at least one upload.
                                        if (photoReturnBeanList.size() > 0) {
                                            wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }
                                        wechatShareBean.setSharingContent(contentStr);
                                        SynoriaApplication.addDestoryActivity(PublishCarPoolingSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishCarPoolingSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", wechatShareBean);
                                        startActivity(intent);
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
    }

    /**
     * Only request code 0 (the calendar) is handled. A null intent, such as when the calendar is
     * closed without a result, leaves the date unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                // The date is formatted with the app locale as yyyy-MM-dd. Comparing it with
                // today's date in the same form sets isToday, which limits the times offered in
                // the time dialog.
                date = (Date) data.getSerializableExtra("date");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrIn = formatter.format(date);
                if (dateStrIn.equals(formatter.format(new Date()))) {
                    isToday = true;
                } else {
                    isToday = false;
                }
                tvCheckInDate.setText(formatter.format(date));
                // The map entry and the time-picker unlock are set only when a date was returned.
                if (date != null) {
                    additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
                break;

        }
    }


    /**
     * Only the top bar's back button opens the exit dialog, which receives the current request
     * map.
     */
    @Override
    public void onClickBack(View view) {
        if (view.getId() == com.login.R.id.btnBack) {
            createExitDialog(mContext, additionStringMap);
        }
    }

    /**
     * A system back press first closes a showing loading dialog. Only when none is showing does it
     * open the exit dialog, so the screen is not closed directly.
     */
    @Override
    public void onBackPressed() {
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}

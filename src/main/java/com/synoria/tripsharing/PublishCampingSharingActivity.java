/*
 * Collects a camping sharing offer with its photos and videos and sends it to the trip sharing
 * server, either as a new post or as an update to an existing one. onCreate builds the views,
 * chooses a sharing type code from the launching page and, in modify mode, fills the form and the
 * shared image list from the stored sharing object. Dialogs, pickers, radio groups and EventBus
 * events write their results into one string map as the user edits. The publish button validates
 * the form, filters the uploads, packs the extra fields into an additionInfo JSON string and posts
 * the map.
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
 * Also serves as the click listener for the form rows and the publish button. createExitDialog and
 * sharingPriceVSOriginalPrice are not declared in this top-level class, so they are inherited from
 * PublishBaseActivity or one of its ancestors.
 */
public class PublishCampingSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    private MarqueeTextView topTitle;
    private EditText editShareInformation;
    private DelEditText editName;
    private DelEditText editAddress;
    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private DelEditText editCamingPrice;
    private DelEditText editSharingPrice;
    private TextView tvTotalPriceUnit, tvSharePriceUnit;
    private TextView tvStar;
    private TextView tvCapacity, tvPlaceNumber;
    private TextView tvOfferedPlacesNb;
    private DelEditText editCamingSurface;
    private TextView tvFreeBreakfastValue;
    private DelEditText editYourOffer;
    private TextView btnPublish;

    /**
     * Bound to the same view id as tvCapacity, so both fields refer to the capacity row and the
     * capacity dialog writes into the row that was tapped.
     */
    private TextView tvComingcapaCityvalue;

    private HotelSharingDialog hotelSharingDialog;
    /**
     * These values are the keys of additionStringMap and so the names of the request parameters.
     * The additionInfo block in onClick reads several of them as literal strings, so changing a
     * value here means changing it there too.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkOutDateKey = "checkOutDate";
    public String campingPriceKey = "totalPrice";
    public String campingPriceCurrencyKey = "totalPriceCurrency";
    public String sharingPriceKey = "sharingPrice";
    private String starKey = "star";
    private String resortCapacityKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String bedTypeKer = "bedtype";
    private String roomSurfaceUnitKey = "roomSurfaceUnit";
    private String roomSurfaceKey = "roomSurface";
    private String freeBreakfastKey = "freeBreakfast";
    private String freeLunchKey = "freeLunch";
    private String freeDinnerkey = "freeDinner";
    private String freeAnimationKey = "freeAnimation";
    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";
    private String sharePriceCurrencyKey = "currency";
    /**
     * The activity itself, kept so that dialogs, intents and toasts built inside anonymous
     * listeners can reach it.
     */
    private Context mContext;
    /**
     * Currency index read from SettingUtil in initView. Values 0 to 3 choose the symbol on both
     * price rows, and the number is first stored as totalPriceCurrency before publish overwrites
     * it with a currency string.
     */
    private int currencyID;

    private String userId, loginId;

    private CustomGridView mCustomGridView;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;

    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Read from the launching intent. Only the exact text "yes", together with a non-null stored
     * sharing object, selects modify mode; any other value publishes a new sharing.
     */
    private String isModify;
    /**
     * Photos and videos that already belong to the sharing on the server. initModifyView fills it,
     * ImageItem events add to it or remove from it, and an update sends it after the new uploads.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private ImgGridViewAdapter mAdapter;

    /**
     * Message code for the address lookup result; it must stay equal to the literal 99 that
     * handler matches below.
     */
    public int GET_ADDRESS = 99;
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    /**
     * Created without an explicit looper, so it runs on the thread that built the activity. It
     * puts the address text from a code 99 message into the location row, skips a null payload and
     * ignores every other code.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    if (msg.obj != null) {
                        String adressName = msg.obj.toString();
                        tvLocation.setText(adressName);
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Last date returned by the calendar. Check-in and check-out picks share it, and it is passed
     * back to the calendar as the starting date for the next pick.
     */
    private Date date;
    /**
     * Formatted dates from the calendar, used in the share text after a new release; each stays
     * null until its calendar has returned a date in this session.
     */
    String dateStrIn;
    String dateStrOut;

    private int typeGuestType;
    private TextView tvBedType;
    private int roomSurfaceUnit;
    private RadioGroup rediogroupComingGuestType, rediogroupCamingSurface, rediogroupCamingFreeLunch, radiogroupCamingFreeDinner;
    private MyRadioButtonView roomSurfaceM2RadioButton;
    private MyRadioButtonView roomSurfaceFT2RadioButton;
    private RadioGroup radiogroup_resort_free_animation;

    private MyRadioButtonView noRadioButton;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;

    private MyRadioButtonView freeLunchYesRadioButton, freeLunchNoRadioButton;
    private MyRadioButtonView freeDinnerYesRadioButton, freeDinnerNoRadioButton;
    private MyRadioButtonView freeAnimationYesRadioButton, freeAnimationNoRadioButton;
    private int freeLunch;
    private int freeDinner;
    private int freeAnimation;

    /**
     * Request parameters built up while the user edits. initView creates it, so nothing may put
     * into it before initView has run.
     */
    private Map<String, String> additionStringMap;
    private float downY;
    /**
     * Records where a touch on the grid starts and returns false, so the event still reaches the
     * grid's own touch and item click handling.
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
     * Uploads reported through EventBus, in order of arrival. Publish removes cancelled entries
     * and duplicates from it in place before building the photo list.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;

    /**
     * New uploads the user removed again, each kept once; publish uses them to drop the matching
     * entries from photoReturnBeanList.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();

    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckOutDateSet = false;
    /**
     * Rebuilt on every publish press, so entries from a failed attempt are not carried into the
     * next one.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_camping_sharing);
        this.mContext = this;
        // Stays registered until onDestroy; the three onEventMainThread methods receive finished
        // uploads, removed images and the chosen map position.
        EventBus.getDefault().register(this);
        userId = "" + SettingUtil.getInstance().getUserId();
        loginId = "" + SettingUtil.getInstance().getLoginId();
        // Sharing object held by the application for modify mode. When it is null, publish takes
        // the new release path even if isModify is "yes".
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<ImageItem>();
        // Must come before the sharing type puts below, because initView is where
        // additionStringMap is created.
        initView();
        Bundle data = getIntent().getExtras();
        // The launching intent must carry extras with isModify set, since equals is called on it
        // here and again on every publish.
        isModify = data.getString("isModify");
        int nPageType = data.getInt("nPageType");
        // Youth pages and any unknown page type get the code "4", family pages get "104". In
        // modify mode the stored sharingType replaces this value a few lines below.
        if (nPageType == TripSharListActivity.PAGETYPE_YOUTH) {
            additionStringMap.put(sharingTypeKey, "4");
        } else if (nPageType == TripSharListActivity.PAGETYPE_FAMILY) {
            additionStringMap.put(sharingTypeKey, "104");
        } else {
            additionStringMap.put(sharingTypeKey, "4");
        }
        if (isModify.equals("yes") && msharingObjsBean != null) {//修改提交
            Debuglog.i("发布者修改", "发布者修改");
            Gson gson = new Gson();
            // The stored additionInfo is a JSON string; it is decoded into AdditionInfo before the
            // views are filled from it.
            mAdditionInfo = gson.fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            // Fills the views first. The puts that follow load the stored values into the map, so
            // an update that leaves a field untouched sends it back unchanged.
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkOutDateKey, msharingObjsBean.checkOutDate);
            additionStringMap.put(campingPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(campingPriceCurrencyKey, mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
            additionStringMap.put(starKey, mAdditionInfo.star);
            additionStringMap.put(resortCapacityKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(bedTypeKer, mAdditionInfo.bedtype);
            additionStringMap.put(roomSurfaceKey, mAdditionInfo.roomSurface);
            additionStringMap.put(roomSurfaceUnitKey, mAdditionInfo.roomSurfaceUnit);
            additionStringMap.put(freeBreakfastKey, mAdditionInfo.freeBreakfast);
            additionStringMap.put(freeLunchKey, mAdditionInfo.freeLunch);
            additionStringMap.put(freeDinnerkey, mAdditionInfo.freeDinner);
            additionStringMap.put(freeAnimationKey, mAdditionInfo.freeAnimation);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);


        }

    }

    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The lookup from coordinates to an address is posted to zorroHandler, and its result goes
        // back through handler, which writes the location row. x and y go through
        // Float.parseFloat, so they must be numeric strings.
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {

                String adress = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, adress));


            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
        editCamingPrice.setText(mAdditionInfo.totalPrice);
        editSharingPrice.setText(msharingObjsBean.sharingPrice);
        // Both price units show the text UnitConvert.getPriceString gives for the stored currency,
        // replacing the symbol initView chose from the settings.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));


        // Star codes 1 to 5 each choose one label. A null star or any other code leaves the row as
        // the layout set it.
        if (mAdditionInfo.star != null && mAdditionInfo.star.equals("1")) {
            tvStar.setText(getResources().getText(com.login.R.string.sOneStarHotel));
        }

        if (mAdditionInfo.star != null && mAdditionInfo.star.equals("2")) {
            tvStar.setText(getResources().getText(com.login.R.string.sTwoStarHotel));
        }

        if (mAdditionInfo.star != null && mAdditionInfo.star.equals("3")) {
            tvStar.setText(getResources().getText(com.login.R.string.sThreeStarHotel));
        }

        if (mAdditionInfo.star != null && mAdditionInfo.star.equals("4")) {
            tvStar.setText(getResources().getText(com.login.R.string.sFourStarHotel));
        }

        if (mAdditionInfo.star != null && mAdditionInfo.star.equals("5")) {
            tvStar.setText(getResources().getText(com.login.R.string.sFiveStarHotel));
        }
        // Counts are shown as the stored number, a space and the people label; a null count leaves
        // the row untouched.
        if (mAdditionInfo.totalGuest != null) {
            tvCapacity.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.login.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace != null) {
            tvPlaceNumber.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.login.R.string.sPeople));
        }


        // Bed type codes 1 to 5 choose twin, queen, king, sofa and superposed bed labels; any
        // other code leaves the row unchanged.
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


        editCamingSurface.setText(mAdditionInfo.roomSurface);
        if (mAdditionInfo.freeBreakfast != null) {
            tvFreeBreakfastValue.setText(mAdditionInfo.freeBreakfast + " " + getResources().getText(com.login.R.string.sPeople));
        }
        // Gender 0, 1 and 2 check no limit, male and female. Surface unit 1 and 2 check square
        // meters and square feet. Meal and animation flags use 1 for yes and 0 for no.
        // TextUtils.equals accepts null, so an absent field checks no button.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")) {
            femaleRadioButton.setChecked(true);
        }

        if (TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "1")) {
            roomSurfaceM2RadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.roomSurfaceUnit, "2")) {
            roomSurfaceFT2RadioButton.setChecked(true);
        }


        if (TextUtils.equals(mAdditionInfo.freeLunch, "1")) {
            freeLunchYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeLunch, "0")) {
            freeLunchNoRadioButton.setChecked(true);
        }

        if (TextUtils.equals(mAdditionInfo.freeDinner, "1")) {
            freeDinnerYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeDinner, "0")) {
            freeDinnerNoRadioButton.setChecked(true);
        }

        if (TextUtils.equals(mAdditionInfo.freeAnimation, "1")) {
            freeAnimationYesRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.freeAnimation, "0")) {
            freeAnimationNoRadioButton.setChecked(true);
        }

        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);


        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
        // photos is a JSON array string whose objects need url and videoUrl, and the url serves as
        // both the full and the thumbnail address. A missing key throws JSONException, which ends
        // the loop but keeps the items already added.
        if (msharingObjsBean.photos != null) {
            JSONArray json2;
            try {
                json2 = new JSONArray(msharingObjsBean.photos);

                for (int i = 0; i < json2.length(); i++) {
                    ImageItem mImageItem = new ImageItem();
                    JSONObject feed = json2.getJSONObject(i);
                    String oldUrl = (String) feed.get("url");
                    String thumUrl = (String) feed.get("url");
                    String videoUrl = (String) feed.get("videoUrl");
                    mImageItem.setUrl(oldUrl);
                    mImageItem.setThumUrl(thumUrl);
                    // Server items get an empty photo id; on update publish turns that into the
                    // fixed id 888 instead of parsing it.
                    mImageItem.setPhotoId("");
                    mImageItem.setVideoUrl(videoUrl);
                    // The reedit flag marks the item as coming from the server, which sends its
                    // later ImageItem events to oldSelectImage instead of the cancel list.
                    mImageItem.setmReedit(true);
                    // A non-empty videoUrl flags the item as a video, and the URL stays on the item
                    // so an update sends it back.
                    if (!videoUrl.equals("")) {
                        mImageItem.setVideo(true);

                    }
                    oldSelectImage.add(mImageItem);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // tempSelectBitmap is the static list that the grid adapter and the picker and preview
        // screens share. It is emptied before the old items go in, so no earlier selection
        // remains.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A new adapter is attached so the grid shows the refilled shared list.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sCampingSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(R.id.tv_check_out_date_value);
        editCamingPrice = (DelEditText) findViewById(R.id.edit_total_price);
        editSharingPrice = (DelEditText) findViewById(R.id.edit_sharing_price);


        tvStar = (TextView) findViewById(R.id.tv_star_value);
        tvComingcapaCityvalue = (TextView) findViewById(R.id.tv_capacity_value);
        tvOfferedPlacesNb = (TextView) findViewById(R.id.tv_offered_places_nb_value);
        tvTotalPriceUnit = (TextView) findViewById(com.synoria.worldlist.R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(com.synoria.worldlist.R.id.tv_share_price_unit);
        // Only indexes 0 to 3 set a symbol on both price rows; any other value leaves the text
        // from the layout.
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
        rediogroupComingGuestType = (RadioGroup) findViewById(R.id.rediogroup_guest_type);
        rediogroupComingGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Male writes 1 and female writes 2; any other checked id, including no limit,
                // writes 0.
                if (checkedId == R.id.male_btn) {
                    additionStringMap.put(guestTypeKey, "1");
                } else if (checkedId == R.id.female_btn) {
                    additionStringMap.put(guestTypeKey, "2");
                } else {
                    additionStringMap.put(guestTypeKey, "0");
                }

            }
        });
        tvBedType = (TextView) findViewById(R.id.tv_bed_type_value);
        editCamingSurface = (DelEditText) findViewById(R.id.edit_surface);
        roomSurfaceM2RadioButton = (MyRadioButtonView) findViewById(R.id.square_meter);
        roomSurfaceFT2RadioButton = (MyRadioButtonView) findViewById(R.id.square_ft);
        rediogroupCamingSurface = (RadioGroup) findViewById(R.id.rediogroup_room_surface);
        rediogroupCamingSurface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The int field keeps the unit code and the map gets the same number as text: 1
                // for square meters, 2 for square feet. Any other id changes neither.
                if (checkedId == R.id.square_meter) {
                    roomSurfaceUnit = 1;
                    additionStringMap.put(roomSurfaceUnitKey, roomSurfaceUnit + "");
                } else if (checkedId == R.id.square_ft) {
                    roomSurfaceUnit = 2;
                    additionStringMap.put(roomSurfaceUnitKey, roomSurfaceUnit + "");
                }

            }
        });
        tvFreeBreakfastValue = (TextView) findViewById(R.id.tv_free_breakfast_value);

        this.freeLunchYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_yes);
        this.freeLunchNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_lunch_no);
        this.rediogroupCamingFreeLunch = (RadioGroup) findViewById(R.id.rediogroup_free_lunch);
        rediogroupCamingFreeLunch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Lunch, dinner and animation groups follow one pattern: yes writes 1 and no
                // writes 0, to both the int field and the map.
                if (checkedId == R.id.free_lunch_yes) {
                    freeLunch = 1;
                    additionStringMap.put(freeLunchKey, "1");
                } else if (checkedId == R.id.free_lunch_no) {
                    freeLunch = 0;
                    additionStringMap.put(freeLunchKey, "0");
                }

            }
        });

        this.freeDinnerYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_yes);
        this.freeDinnerNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_dinner_no);
        this.radiogroupCamingFreeDinner = (RadioGroup) findViewById(R.id.rediogroup_free_dinner);
        radiogroupCamingFreeDinner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free_dinner_yes) {
                    freeDinner = 1;
                    additionStringMap.put(freeDinnerkey, "1");
                } else if (checkedId == R.id.free_dinner_no) {
                    freeDinner = 0;
                    additionStringMap.put(freeDinnerkey, "0");
                }

            }
        });

        this.freeAnimationYesRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_yes);
        this.freeAnimationNoRadioButton = (MyRadioButtonView) findViewById(R.id.free_animation_no);
        this.radiogroup_resort_free_animation = (RadioGroup) findViewById(R.id.radioGroup_free_animation);
        radiogroup_resort_free_animation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.free_animation_yes) {
                    freeAnimation = 1;
                    additionStringMap.put(freeAnimationKey, "1");
                } else if (checkedId == R.id.free_animation_no) {
                    freeAnimation = 0;
                    additionStringMap.put(freeAnimationKey, "0");
                }
            }
        });

        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        tvCapacity = (TextView) findViewById(R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(R.id.tv_places_number_value);
        btnPublish = (TextView) findViewById(R.id.btn_publish);

        // The radio listeners above fire only on later check changes, so by the time any of them
        // puts a value this map already exists.
        additionStringMap = new HashMap<String, String>();

        setClickListeners();
        mCustomGridView = (CustomGridView) this.findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Landscape shows 7 columns and portrait shows 4.
        if (Tools.isLandscape(this)) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // When the shared list holds the maximum count, there is no add cell and every tap
                // previews the item at that position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishCampingSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    // the last cell is the "add" button
                    if (position == mAdapter.getCount() - 1) {
                        // Opens the local image list with style 9 and a slide-in transition; its
                        // results come back through the EventBus handlers.
                        Intent it = new Intent(PublishCampingSharingActivity.this, LocalImageListActivity.class);
                        it.putExtra("style", 9);
                        startActivity(it);
                        overridePendingTransition(com.login.R.anim.activity_translate_in,
                                com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishCampingSharingActivity.this, AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    private void setClickListeners() {
        // Each row registered here is dispatched by view id in onClick; the grid and the radio
        // groups use their own listeners.
        tvLocation.setOnClickListener(this);
        tvCapacity.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        tvStar.setOnClickListener(this);
        tvBedType.setOnClickListener(this);
        tvFreeBreakfastValue.setOnClickListener(this);

    }

    @Subscribe
    public void onEventMainThread(PhotoReturnBean event) {
        // Non-video uploads get an empty videoCompression, so the videoUrl sent for them is empty
        // text. A null event adds nothing but still resets currState.
        if (event != null) {
            if (!event.isVideo()) {
                event.setVideoCompression("");
            }
            photoReturnBeanList.add(event);
        }
        // The location click sets currState to 5 before opening the map picker; each EventBus
        // handler here sets it back to 0.
        SynoriaApplication.currState = 0;
    }


    @Subscribe
    public void onEventMainThread(ImageItem event) {
        if (event != null) {

            // Items loaded from the server are removed from or added back to oldSelectImage
            // according to the reServer flag; the removal relies on ImageItem equality.
            if (event.ismReedit()) {
                if (event.ismReServer()) {

                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + event.getUrl());
                    oldSelectImage.remove(event);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + event.getUrl());
                    oldSelectImage.add(event);


                }
            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + event.getSourcePath());
                // contains also relies on ImageItem equality, so repeated events for one dropped
                // upload add it only once.
                if (!cancelPhotoReturnBeanList.contains(event)) {
                    cancelPhotoReturnBeanList.add(event);
                }
            }

        }
        SynoriaApplication.currState = 0;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The picker and preview screens change the shared list while this one is paused, so the
        // grid is refreshed on each return.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(SelectPosBean event) {
        if (event != null) {
            tvLocation.setText(event.getName());
            // Coordinates are stored as text under posX and posY and sent with the request.
            additionStringMap.put(locationXKey, event.getX() + "");
            additionStringMap.put(locationYKey, event.getY() + "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Capacity and offered places both use the room capacity dialog; the row shows the
            // dialog's display text and the map gets its integer value as text.
            case R.id.tv_capacity_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int viewId) {
                        if (viewId == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (viewId == R.id.btn_ok) {
                            String placeNumber = hotelSharingDialog.getSelectedValue();
                            tvComingcapaCityvalue.setText(placeNumber);
                            additionStringMap.put(resortCapacityKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }

                    }
                });
                break;
            case R.id.tv_places_number_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int viewId) {
                        if (viewId == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (viewId == R.id.btn_ok) {
                            String placeNumber = hotelSharingDialog.getSelectedValue();
                            tvPlaceNumber.setText(placeNumber);
                            additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }

                    }
                });

                break;
            case R.id.tv_bed_type_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BED_TYPE);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int viewId) {
                        if (viewId == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (viewId == R.id.btn_ok) {
                            String bedType = hotelSharingDialog.getSelectedValue();
                            tvBedType.setText(bedType);
                            additionStringMap.put(bedTypeKer, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }

                    }
                });
                break;
            case R.id.tv_free_breakfast_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BREAKFAST);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int viewId) {
                        if (viewId == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (viewId == R.id.btn_ok) {
                            String bedType = hotelSharingDialog.getSelectedValue();
                            tvFreeBreakfastValue.setText(bedType);
                            additionStringMap.put(freeBreakfastKey, hotelSharingDialog.getSelectedIntValue() + "");
                            hotelSharingDialog.dismiss();
                        }

                    }
                });
                break;
            case R.id.tv_check_in_date_value:

                Intent it = new Intent(mContext, TripCalendarActivity.class);
                // Request code 0 is check-in and 1 is check-out, and onActivityResult uses it to
                // choose the row. The last picked date, or null before any pick, is passed as the
                // start date.
                it.putExtra("date", date);
                startActivityForResult(it, 0);
                break;
            case R.id.tv_check_out_date_value:
                Intent it1 = new Intent(mContext, TripCalendarActivity.class);
                it1.putExtra("date", date);
                startActivityForResult(it1, 1);
                break;
            case R.id.tv_star_value:
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_STAR);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int viewId) {
                        if (viewId == R.id.btn_cancel) {
                            hotelSharingDialog.dismiss();
                        } else if (viewId == R.id.btn_ok) {
                            int numStar = hotelSharingDialog.getRatingStar();
                            // Ratings 1 to 5 choose their label and any other number shows the
                            // no-star label. The raw number is stored either way, so a rating of 0
                            // sends star "0".
                            if (numStar == 1) {
                                tvStar.setText(com.login.R.string.sOneStarHotel);
                            } else if (numStar == 2) {
                                tvStar.setText(com.login.R.string.sTwoStarHotel);
                            } else if (numStar == 3) {
                                tvStar.setText(com.login.R.string.sThreeStarHotel);
                            } else if (numStar == 4) {
                                tvStar.setText(com.login.R.string.sFourStarHotel);
                            } else if (numStar == 5) {
                                tvStar.setText(com.login.R.string.sFiveStarHotel);
                            } else {
                                tvStar.setText(com.login.R.string.sNoStarHotel);
                            }
                            additionStringMap.put(starKey, numStar + "");
                            hotelSharingDialog.dismiss();
                        }

                    }
                });
                break;

            case R.id.btn_ok:
                // Same mapping as the star dialog callback, applied to the rating of the most
                // recently created dialog.
                int numStar = hotelSharingDialog.getRatingStar();
                if (numStar == 1) {
                    tvStar.setText(com.login.R.string.sOneStarHotel);
                } else if (numStar == 2) {
                    tvStar.setText(com.login.R.string.sTwoStarHotel);
                } else if (numStar == 3) {
                    tvStar.setText(com.login.R.string.sThreeStarHotel);
                } else if (numStar == 4) {
                    tvStar.setText(com.login.R.string.sFourStarHotel);
                } else if (numStar == 5) {
                    tvStar.setText(com.login.R.string.sFiveStarHotel);
                } else {
                    tvStar.setText(com.login.R.string.sNoStarHotel);
                }
                additionStringMap.put(starKey, numStar + "");
                hotelSharingDialog.dismiss();
                break;


            case R.id.tv_loation_value:

                // 5 marks the map pick state; the SelectPosBean handler resets it to 0 when the
                // position arrives.
                SynoriaApplication.currState = 5;
                Intent selectMapIntent = new Intent(mContext, SelectFromMapActivity.class);
                selectMapIntent.putExtra("isCanSearch", true);
                startActivity(selectMapIntent);
                break;

            case R.id.btn_publish:
                // A fresh list for this press, filled below only when a request is about to be
                // sent.
                photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
                if (!initTost()) {
                    return;
                }
                // Text fields are read only now, while dialogs, pickers and radio groups already
                // wrote their values as they changed.
                additionStringMap.put(nameKey, editName.getText().toString());
                additionStringMap.put(addressKey, editAddress.getText().toString());
                additionStringMap.put(campingPriceKey, editCamingPrice.getText().toString());
                // This currency index is overwritten below by the currency string.
                additionStringMap.put(campingPriceCurrencyKey, "" + currencyID);
                additionStringMap.put(sharingPriceKey, editSharingPrice.getText().toString());
                additionStringMap.put(roomSurfaceKey, editCamingSurface.getText().toString());
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());

                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {

                        // A cancelled item matches when its zip path equals the upload's old url.
                        // After a removal i steps back, so the element that moved into slot i is
                        // checked next: with uploads A, B, C and B cancelled, B goes at i = 1, i
                        // becomes 0, and the next pass checks C at 1.
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;

                        }
                    }
                }

                // Drops a later entry that has the same id as an earlier one, so the first upload
                // of a photo is the one that remains.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    // j runs downward, so removing at j never shifts an index still to be visited.
                    // With ids x, y, x: at i = 0, j = 2 removes the second x and j = 1 keeps y.
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--) {

                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(j);

                        }
                    }
                }
                // These puts replace the currency id written above. Both prices are sent in the
                // stored currency when modifying, else in the current request currency.
                String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
                additionStringMap.put(sharePriceCurrencyKey, currencyStr);
                additionStringMap.put(campingPriceCurrencyKey, currencyStr);

                // Only non-empty values are copied into the additionInfo bean, which is rebuilt on
                // every press. The string keys here must stay equal to the key fields declared at
                // the top of the class.
                sharingJsonBean = new SharingJsonBean();
                // A key that is absent or holds empty text leaves that field of the fresh bean
                // unset, so only values the user or the stored sharing supplied reach
                // additionInfo.
                if (additionStringMap.get("checkInTime") != null && !additionStringMap.get("checkInTime").equals("")) {
                    sharingJsonBean.setCheckInTime(additionStringMap.get("checkInTime").toString());
                }
                if (additionStringMap.get("address") != null && !additionStringMap.get("address").equals("")) {
                    sharingJsonBean.setAddress(additionStringMap.get("address").toString());
                }
                if (additionStringMap.get("totalPrice") != null && !additionStringMap.get("totalPrice").equals("")) {
                    sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
                }
                if (additionStringMap.get("totalPriceCurrency") != null && !additionStringMap.get("totalPriceCurrency").equals("")) {
                    sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
                }
                if (additionStringMap.get("star") != null && !additionStringMap.get("star").equals("")) {
                    sharingJsonBean.setStar(additionStringMap.get("star").toString());
                }
                if (additionStringMap.get("totalGuest") != null && !additionStringMap.get("totalGuest").equals("")) {
                    sharingJsonBean.setTotalGuest(additionStringMap.get("totalGuest").toString());
                }
                if (additionStringMap.get("offerPlace") != null && !additionStringMap.get("offerPlace").equals("")) {
                    sharingJsonBean.setOfferPlace(additionStringMap.get("offerPlace").toString());
                }
                if (additionStringMap.get("gender") != null && !additionStringMap.get("gender").equals("")) {
                    sharingJsonBean.setGender(additionStringMap.get("gender").toString());
                }
                if (additionStringMap.get("bedtype") != null && !additionStringMap.get("bedtype").equals("")) {
                    sharingJsonBean.setBedtype(additionStringMap.get("bedtype").toString());
                }
                if (additionStringMap.get("roomName") != null && !additionStringMap.get("roomName").equals("")) {
                    sharingJsonBean.setRoomName(additionStringMap.get("roomName").toString());
                }
                if (additionStringMap.get("roomSurface") != null && !additionStringMap.get("roomSurface").equals("")) {
                    sharingJsonBean.setRoomSurface(additionStringMap.get("roomSurface").toString());
                }
                if (additionStringMap.get("roomSurfaceUnit") != null && !additionStringMap.get("roomSurfaceUnit").equals("")) {
                    sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get("roomSurfaceUnit").toString());
                }
                if (additionStringMap.get("freeBreakfast") != null && !additionStringMap.get("freeBreakfast").equals("")) {
                    sharingJsonBean.setFreeBreakfast(additionStringMap.get("freeBreakfast").toString());
                }
                if (additionStringMap.get("freeLunch") != null && !additionStringMap.get("freeLunch").equals("")) {
                    sharingJsonBean.setFreeLunch(additionStringMap.get("freeLunch").toString());
                }
                if (additionStringMap.get("freeDinner") != null && !additionStringMap.get("freeDinner").equals("")) {
                    sharingJsonBean.setFreeDinner(additionStringMap.get("freeDinner").toString());
                }
                if (additionStringMap.get("freeAnimation") != null && !additionStringMap.get("freeAnimation").equals("")) {
                    sharingJsonBean.setFreeAnimation(additionStringMap.get("freeAnimation").toString());
                }
                if (additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")) {
                    sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
                }


                Gson gt = new Gson();
                // The bean goes into the map as a JSON string, sent next to the plain fields.
                additionStringMap.put("additionInfo", gt.toJson(sharingJsonBean));


                // Every exit below dismisses this progress dialog: a failed photo check, a network
                // error or a response.
                DialogShowLogic.showDialog(this, "", false);
                if (isModify.equals("yes") && msharingObjsBean != null) {
                    // The update photo list holds new uploads first and the old server items after
                    // them. Each upload id must be numeric text for Long.parseLong.
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoNumber = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoNumber));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }


                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoNumber = oldSelectImage.get(i).getPhotoId();
                        // Items loaded in initModifyView have an empty id, which becomes 888L here
                        // instead of being parsed.
                        if (photoNumber.equals("")) {
                            photoReturnUploadBean.setPhotoId(888L);
                        } else {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoNumber));
                        }

                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        // A video thumb path, when set, is sent as videoUrl; otherwise the stored
                        // videoUrl is sent, with null turned into empty text.
                        if (oldSelectImage.get(i).getVideoThumbPath() == null) {
                            String oldVideoUrl = oldSelectImage.get(i).getVideoUrl();
                            photoReturnUploadBean.setVideoUrl(oldVideoUrl == null ? "" : oldVideoUrl);
                        } else {
                            photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                        }

                        photoBeanList.add(photoReturnUploadBean);
                    }


                    Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====oldSelectImage.size()" + oldSelectImage.size());
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    // sharingId tells the server which existing sharing this update replaces.
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    Gson gson = new Gson();
                    additionStringMap.put("photos", gson.toJson(photoBeanList));
                    int ncount = 0;
                    // A total of exactly 10 counts as 9, and the result is compared with the
                    // grid's cell count minus one. For example, 2 new uploads and 1 old item give
                    // 3, which passes only when the grid has 4 cells.
                    if (photoReturnBeanList.size() + oldSelectImage.size() == 10) {
                        ncount = 9;
                    } else {
                        ncount = photoReturnBeanList.size() + oldSelectImage.size();
                    }
                    // With no photo at all the user is asked to set one and nothing is sent.
                    if (ncount < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    // all selected photos must have finished uploading
                    if (ncount == mCustomGridView.getCount() - 1) {
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String responseInfo, int responseCode) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishSportSharingActivity修改", "成功" + responseInfo);
                                // Share text is the check-in label and the date shown in the row,
                                // followed by the offer on a new line when one was entered.
                                String shareContent;
                                if (editYourOffer.getText().toString().equals("")) {
                                    shareContent = getString(com.login.R.string.sHotelCheckIn) + tvCheckInDate.getText().toString();
                                } else {
                                    shareContent = getString(com.login.R.string.sHotelCheckIn) + tvCheckInDate.getText().toString() + ",\n" + editYourOffer.getText().toString();
                                }
                                try {

                                    // The response must carry webPageURL; without it the
                                    // JSONException is caught and the success screen does not
                                    // open.
                                    JSONObject obj = new JSONObject(responseInfo);
                                    String url = obj.getString("webPageURL");
                                    WechatShareBean bean = new WechatShareBean();
                                    bean.setWebPageURL(url);
                                    bean.setSharingName(editName.getText().toString());
                                    if (photoReturnBeanList.size() > 0) {
                                        bean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    } else {
                                        // With no new upload the first old item gives the share
                                        // image; the count check above ensures the old list then
                                        // has at least one entry.
                                        bean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    // Registers this screen under the "sharing" group before the
                                    // success screen opens.
                                    SynoriaApplication.addDestoryActivity(PublishCampingSharingActivity.this, "sharing");
                                    bean.setSharingContent(shareContent);
                                    Intent intent = new Intent(PublishCampingSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", bean);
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
                    int ncount = 0;
                    // Same rule as the update path, counted over new uploads only: 10 counts as 9,
                    // and the count must equal the grid's cell count minus one, otherwise the
                    // loading alert is shown.
                    if (photoReturnBeanList.size() == 10) {
                        ncount = 9;
                    } else {
                        ncount = photoReturnBeanList.size();
                    }
                    if (ncount < 1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }

                    if (ncount == mCustomGridView.getCount() - 1) {
                        // The photo list for a new release is built only after the checks pass;
                        // each upload id must be numeric text for Long.parseLong.
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                            String photoNumber = photoReturnBeanList.get(i).getId();
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoNumber));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        // These locals shadow the fields of the same name and read both ids again
                        // from SettingUtil.
                        String userId = "" + SettingUtil.getInstance().getUserId();
                        String loginId = "" + SettingUtil.getInstance().getLoginId();
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        Gson gson = new Gson();
                        additionStringMap.put("photos", gson.toJson(photoBeanList));

                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishApartmentSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();

                            }

                            @Override
                            public void onResponse(String responseInfo, int responseCode) {
                                String shareContent;
                                Debuglog.i("PublishApartmentSharingActivity上传", "response" + responseInfo);
                                DialogShowLogic.dimissDialog();
                                if (editYourOffer.getText().toString().equals("")) {
                                    // Share text names both dates picked in this session, taken
                                    // from onActivityResult, followed by the offer when one was
                                    // entered.
                                    shareContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.login.R.string.sHotelCheckOut) + dateStrOut + "\n";
                                } else {
                                    shareContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "," + getString(com.login.R.string.sHotelCheckOut) + dateStrOut + "\n" + editYourOffer.getText().toString();
                                }
                                try {
                                    JSONObject obj = new JSONObject(responseInfo);
                                    String url = obj.getString("webPageURL");
                                    // getString throws when code is missing, so the success screen
                                    // opens only when the response carries both webPageURL and
                                    // code.
                                    obj.getString("code");
                                    WechatShareBean bean = new WechatShareBean();
                                    bean.setWebPageURL(url);
                                    bean.setSharingName(editName.getText().toString());
                                    // The first upload's compressed url becomes the share image.
                                    if (photoReturnBeanList.size() > 0) {
                                        bean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }

                                    bean.setSharingContent(shareContent);
                                    SynoriaApplication.addDestoryActivity(PublishCampingSharingActivity.this, "sharing");
                                    Intent intent = new Intent(PublishCampingSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", bean);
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

                }

                break;
            default:
                break;
        }
    }

    /**
     * Checks the required fields in order and stops at the first gap with a toast: name, location
     * row text, check-in, check-out, total price, sharing price, then sharingPriceVSOriginalPrice
     * with the sharing price first, which blocks publishing when it returns true. Location and
     * dates are judged by their row text, so rows prefilled in modify mode already pass.
     */
    private boolean initTost() {


        if (TextUtils.isEmpty(editName.getText().toString())) {
            ToastUtils.showToast(this.mContext, this.mContext.getString(com.login.R.string.sPleaseInput) + " " + this.mContext.getString(com.login.R.string.sHotelName));
            return false;
        }

        if (TextUtils.isEmpty(tvLocation.getText().toString())) {
            ToastUtils.showToast(this.mContext, this.mContext.getString(com.login.R.string.sPleaseSet) + " " + this.mContext.getString(com.login.R.string.sHotelLocation));
            return false;
        }

        if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
            ToastUtils.showToast(this.mContext, this.mContext.getString(com.login.R.string.sPleaseSet) + " " + this.mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }

        if (TextUtils.isEmpty(tvCheckOutDate.getText().toString())) {
            ToastUtils.showToast(this.mContext, this.mContext.getString(com.login.R.string.sPleaseSet) + " " + this.mContext.getString(com.login.R.string.sCheckOutDate));
            return false;
        }

        if (TextUtils.isEmpty(editCamingPrice.getText().toString())) {
            ToastUtils.showToast(this.mContext, this.mContext.getString(com.login.R.string.sPleaseInput) + " " + this.mContext.getString(com.login.R.string.sCampingPrice));
            return false;
        }

        if (TextUtils.isEmpty(editSharingPrice.getText().toString())) {
            ToastUtils.showToast(this.mContext, this.mContext.getString(com.login.R.string.sPleaseInput) + " " + this.mContext.getString(com.login.R.string.sSharingPrice));
            return false;
        }

        if (sharingPriceVSOriginalPrice(editSharingPrice.getText().toString(), editCamingPrice.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sSharingPriceTip));
            return false;
        }
        return true;


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A calendar closed without a result delivers no data and leaves both dates and rows
        // unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                date = (Date) data.getSerializableExtra("date");

                // Dates use the pattern yyyy-MM-dd in the app locale; the same text is shown in
                // the row and sent as checkInDate.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrIn = sdf.format(date);

                tvCheckInDate.setText(sdf.format(date));
                if (date != null) {
                    additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
                break;
            case 1:
                // Check-out reuses the shared date field, so the next calendar opens at this date.
                date = (Date) data.getSerializableExtra("date");

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrOut = sdf2.format(date);

                tvCheckOutDate.setText(sdf2.format(date));
                if (date != null) {
                    additionStringMap.put(checkOutDateKey, dateStrOut);
                    isCheckOutDateSet = true;
                }
                break;

            default:
                break;

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregisters from EventBus and empties the shared selection, so the next screen that uses
        // it does not start with these images.
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public void onClickBack(View v) {
        // Only the top bar's back button opens the exit dialog, which receives the current map.
        if (v.getId() == com.login.R.id.btnBack) {
            createExitDialog(mContext, additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a showing progress dialog; only when none is showing does it open the
        // exit dialog with the current map.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}

/*
 * Publishes a new tour guide sharing or updates an existing one. onCreate lays out the form
 * through initView and, in modify mode, fills it from the sharing object held by
 * SynoriaApplication via initModifyView, seeding additionStringMap with the stored values. While
 * the user edits, picker results, the guest count dialog and EventBus events keep writing into
 * additionStringMap and the photo lists. These events carry uploaded photos, dropped images and
 * map positions. Tapping publish validates the form, copies the fields into the map, folds the
 * extra fields into an additionInfo JSON string, builds the photo list and sends either an update
 * or a release request. A success opens PublishShareSuccessActivity with the share data.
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
import com.synoria.buz.login.activitys.SelectSingleActivty;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * additionStringMap is the one request parameter map; the handlers, listeners and callbacks below
 * write into it, and it is passed to the update call, the release call and the exit dialog.
 */
public class PublishTourGuideSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    private MarqueeTextView topTitle;
    private EditText editShareInformation;
    private DelEditText editName;
    private DelEditText editAddress;
    private TextView tvCheckInDate;
    private DelEditText editSharePrice;
    private DelEditText editTotalPrice;
    private TextView tvTotalGuestValue;
    private TextView tvPublish;
    private TextView tvLocation;
    private TextView tvTotalPriceUnit;
    private TextView tvSharePriceUnit;
    private MyRadioButtonView femaleRadioButton;
    private RadioGroup rediogroupTourGuideGuestType;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView noRadioButton;
    private TextView tvLanguage1Value, tvLanguage2Value, tvLanguage3Value, tvLanguage4Value;
    private DelEditText editYourOffer;

    private Context mContext;
    /**
     * Currency id from settings; it labels both price units when the screen opens, before modify
     * mode may relabel them with the stored currency.
     */
    private int currencyID;
    private float downY;
    /**
     * Check-in date picked in TripCalendarActivity; it is null until a pick and is passed back to
     * the calendar as its starting value.
     */
    private Date date;
    /**
     * Date text used in the share content after a successful request; it comes from the stored
     * check-in date in modify mode or from the calendar result formatted as yyyy-MM-dd.
     */
    String dateStrIn;
    private CustomGridView mCustomGridView;
    private String userId;
    private String loginId;
    /**
     * The key strings below are the request parameter names under which form values go into
     * additionStringMap.
     */
    private String sharingTypeKey = "sharingType";
    private String nameKey = "sharingName";
    private String addressKey = "address";
    private String locationXKey = "posX";
    private String locationYKey = "posY";
    private String checkInDateKey = "checkInDate";
    private String sharingPriceKey = "sharingPrice";
    private String totalPriceKey = "totalPrice";
    private String totalPriceCurrencyKey = "totalPriceCurrency";
    private String sharePriceCurrencyKey = "currency";
    private String totalguestKey = "totalGuest";
    private String offerPlaceKey = "offerPlace";
    private String guestTypeKey = "gender";
    /**
     * Gender code kept by the guest type radio group: 0 no limit, 1 male, 2 female, the same codes
     * initModifyView uses to check the buttons.
     */
    private int typeGuestType = 0;
    private String language1ValueKey = "language1";
    private String language2ValueKey = "language2";
    private String language3ValueKey = "language3";
    private String language4ValueKey = "language4";
    private String yourOfferKey = "yourOffer";
    private String shareInformationKey = "detailedInfo";

    /**
     * Display names for languages; a language code is an index into this array.
     */
    private String[] languageArr;
    /**
     * Selected index into languageArr for each language row, set by picker results or stored
     * codes; it is only sent when that row's label is not empty.
     */
    int typeLanguage1;
    int typeLanguage2;
    int typeLanguage3;
    int typeLanguage4;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private String isModify;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    /**
     * Upload results received through EventBus; on publish it is pruned of cancelled and duplicate
     * ids and becomes the new photos of the request.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Dropped items that were not loaded from the server; on publish their zip paths are matched
     * against the old URLs in photoReturnBeanList to drop those uploads.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    /**
     * The stored sharing being edited; null when a new sharing is published.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    /**
     * Message code for the address lookup result; handleMessage tests the same value 99.
     */
    public int GET_ADDRESS = 99;
    //修改的时候用来修改访问后台的图片
    private ArrayList<ImageItem> oldSelectImage;
    /**
     * Replaced in initModifyView; onResume and the grid click listener use whichever adapter is
     * current.
     */
    private ImgGridViewAdapter mAdapter;
    /**
     * Held in a field so the dialog callback can read the selection and dismiss the dialog.
     */
    private HotelSharingDialog hotelSharingDialog;
    private Map<String, String> additionStringMap;
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();

    // Shows the address resolved from the stored position
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the code and a non-null address are needed; a null lookup result leaves the
            // location label unchanged.
            if (msg.what == 99 && msg.obj != null) {
                String address = msg.obj.toString();
                tvLocation.setText(address);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_tour_guide_sharing);
        mContext = this;
        // Registered here and unregistered in onDestroy, so the three onEventMainThread handlers
        // get events only while this activity lives.
        EventBus.getDefault().register(this);
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<ImageItem>();

        // Must run before the map puts below, since initView is where additionStringMap is
        // created.
        initView();

        // The launching intent must carry extras with isModify. Modify mode needs the value yes
        // and a non-null stored sharing object; any other value publishes a new sharing.
        isModify = getIntent().getExtras().getString("isModify");
        // Default sharing type for a new publish; modify mode overwrites it with the stored type.
        additionStringMap.put(sharingTypeKey, 9 + "");
        if (isModify.equals("yes") && msharingObjsBean != null) {

            Debuglog.i("发布者修改", "发布者修改");
            // additionInfo is a JSON string on the stored object; its fields fill the form and the
            // map alongside the top-level fields.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            // initModifyView checks a radio button, which fires the group listener and puts a
            // gender code; the guestTypeKey put below then sets the stored value again.
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);

            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(totalPriceKey, mAdditionInfo.totalPrice);
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offerPlaceKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
            additionStringMap.put(language1ValueKey, mAdditionInfo.language1);
            additionStringMap.put(language2ValueKey, mAdditionInfo.language2);
            additionStringMap.put(language3ValueKey, mAdditionInfo.language3);
            additionStringMap.put(language4ValueKey, mAdditionInfo.language4);
        }

    }

    /**
     * Fills the form from msharingObjsBean and mAdditionInfo and rebuilds the photo grid from the
     * stored photo JSON; both must be set, as onCreate does just before the call.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup runs on zorroHandler's thread, and its result comes back through
        // handler, created with the activity on the main thread, which sets tvLocation.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });

        // dateStrIn is seeded from the stored date so the share text has a date even if none is
        // picked on this screen.
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        editTotalPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // The stored currency relabels both price units, replacing the setting-based labels from
        // initView; publish also sends prices in this currency.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        // A null guest count leaves the label empty; otherwise the count is followed by the people
        // label.
        if (mAdditionInfo.totalGuest != null) {
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + this.getResources().getText(com.login.R.string.sPeople));
        }
        // Only gender codes 0, 1 and 2 check a button; any other value leaves the group as laid
        // out.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")) {
            femaleRadioButton.setChecked(true);
        }
        // A non-numeric code is swallowed before assignment. An index outside languageArr is
        // swallowed after typeLanguage1 is set. Either way the label stays empty, so publish skips
        // this row.
        try {
            if (mAdditionInfo.language1 != null) {
                typeLanguage1 = Integer.valueOf(mAdditionInfo.language1);
                tvLanguage1Value.setText(languageArr[typeLanguage1]);
            }
        } catch (Exception e) {
        }
        // Same parse and fallback as the first language row, for the second.
        try {
            if (mAdditionInfo.language2 != null) {
                typeLanguage2 = Integer.valueOf(mAdditionInfo.language2);
                tvLanguage2Value.setText(languageArr[typeLanguage2]);
            }
        } catch (Exception e) {
        }
        try {
            if (mAdditionInfo.language3 != null) {
                typeLanguage3 = Integer.valueOf(mAdditionInfo.language3);
                tvLanguage3Value.setText(languageArr[typeLanguage3]);
            }
        } catch (Exception e) {
        }
        try {
            if (mAdditionInfo.language4 != null) {
                typeLanguage4 = Integer.valueOf(mAdditionInfo.language4);
                tvLanguage4Value.setText(languageArr[typeLanguage4]);
            }
        } catch (Exception e) {
        }

        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);

        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
        if (msharingObjsBean.photos != null) {
            try {
                // Each photo object needs url and videoUrl keys; a missing key throws
                // JSONException, which ends the loop while keeping the items already added.
                JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageItem imageItem = new ImageItem();
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String url = (String) jo.get("url");
                    String thumUrl = (String) jo.get("url");
                    String videoUrl = (String) jo.get("videoUrl");
                    imageItem.setUrl(url);
                    imageItem.setThumUrl(thumUrl);
                    if (("").equals("")) {
                        imageItem.setPhotoId("688");
                    }
                    imageItem.setPhotoId("");
                    imageItem.setVideoUrl(videoUrl);

                    // Marks the item as loaded from the server, which the ImageItem event handler
                    // tests to choose between oldSelectImage and the cancel list.
                    imageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video, and the videoUrl stays on the
                    // item so an update sends it back.
                    if (!videoUrl.equals("")) {
                        imageItem.setVideo(true);
                    }
                    oldSelectImage.add(imageItem);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The shared selection is replaced by the stored images so the full-count check in the
        // grid click listener starts from them.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);

        // A fresh adapter replaces the one from initView once the shared list is refilled.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared static selection so the next screen that reads Bimp.tempSelectBitmap
        // starts empty.
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Binds the views, sets the price unit labels from the currency setting, wires the guest type
     * group, click listeners and photo grid, and creates additionStringMap.
     */
    private void initView() {
        languageArr = getResources().getStringArray(com.login.R.array.language_type);
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sTourGuideSharing);
        editShareInformation = (EditText) findViewById(R.id.edit_share_information);
        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        editSharePrice = (DelEditText) findViewById(R.id.edit_share_price);
        editTotalPrice = (DelEditText) findViewById(R.id.edit_total_price);
        tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
        tvPublish = (TextView) findViewById(R.id.btn_publish);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvTotalPriceUnit = (TextView) findViewById(R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        currencyID = SettingUtil.getInstance().getCurrency();
        tvTotalPriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        tvSharePriceUnit.setText(UnitConvert.getPriceUnit(currencyID));
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);
        rediogroupTourGuideGuestType = (RadioGroup) findViewById(R.id.rediogroup_tour_guide_guest_type);
        // Every change stores the gender code at once; any checked id other than male or female
        // stores 0.
        rediogroupTourGuideGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(guestTypeKey, typeGuestType + "");
                } else if (checkedId == R.id.female_btn) {
                    typeGuestType = 2;
                    additionStringMap.put(guestTypeKey, typeGuestType + "");
                } else {
                    typeGuestType = 0;
                    additionStringMap.put(guestTypeKey, typeGuestType + "");
                }
            }
        });
        tvLanguage1Value = (TextView) findViewById(R.id.tv_language_1_value);
        tvLanguage2Value = (TextView) findViewById(R.id.tv_language_2_value);
        tvLanguage3Value = (TextView) findViewById(R.id.tv_language_3_value);
        tvLanguage4Value = (TextView) findViewById(R.id.tv_language_4_value);
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);
        // Created after the radio listener is attached; this is safe because the listener only
        // writes on a check change, which comes later.
        additionStringMap = new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // The column count follows the orientation at creation time only.
        if (Tools.isLandscape(this)) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // When the shared selection holds the maximum count, every cell opens the preview.
                // Otherwise the last cell opens the local image picker, and the other cells open
                // the preview at their position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {

                    Intent intent = new Intent(PublishTourGuideSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishTourGuideSharingActivity.this, LocalImageListActivity.class);
                        intent.putExtra("style",9);
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                    } else {

                        Intent intent = new Intent(PublishTourGuideSharingActivity.this, AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Each listed view routes to onClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvLanguage1Value.setOnClickListener(this);
        tvLanguage2Value.setOnClickListener(this);
        tvLanguage3Value.setOnClickListener(this);
        tvLanguage4Value.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns to front, such as after the picker or
        // preview activities started from it.
        mAdapter.notifyDataSetChanged();
    }

    //这里是发布者回填照片的地址
    @Subscribe
    public void onEventMainThread(PhotoReturnBean mEventBusMessage) {
        // A non-video result has its compression field cleared, so publish sends an empty videoUrl
        // for it; every event, even null, resets currState to 0.
        if (mEventBusMessage != null) {
            if (!mEventBusMessage.isVideo()) {
                mEventBusMessage.setVideoCompression("");
            }
            // Repeats are allowed here; publish removes repeated ids later.
            photoReturnBeanList.add(mEventBusMessage);

        }
        SynoriaApplication.currState = 0;
    }

    @Subscribe
    public void onEventMainThread(ImageItem mEventBusMessage) {

        // Items loaded from the server move in or out of oldSelectImage based on ismReServer;
        // other items go into the cancel list once, and the contains check prevents repeats.
        if (mEventBusMessage != null) {
            //判断修改的数图片集合里面是用户修改的还是系统传过来的
            if (mEventBusMessage.ismReedit()) {
                if (mEventBusMessage.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + mEventBusMessage.getUrl());
                    // Removal relies on ImageItem equality to find the same item.
                    oldSelectImage.remove(mEventBusMessage);
                } else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + mEventBusMessage.getUrl());
                    oldSelectImage.add(mEventBusMessage);
                }

            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + mEventBusMessage.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(mEventBusMessage)) {
                    cancelPhotoReturnBeanList.add(mEventBusMessage);
                }

            }

        }
        SynoriaApplication.currState = 0;
    }

    //这里是用于地图选点的
    @Subscribe
    public void onEventMainThread(SelectPosBean mSelectPosBean) {
        // The picked name is only shown; the coordinates go into the map as posX and posY,
        // replacing the stored ones in modify mode.
        if (mSelectPosBean != null) {
            tvLocation.setText(mSelectPosBean.getName());
            additionStringMap.put(locationXKey, mSelectPosBean.getX() + "");
            additionStringMap.put(locationYKey, mSelectPosBean.getY() + "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; each language row starts the single-choice picker
        // with its own request code from 999 to 996, matched in onActivityResult.
        int viewId = v.getId();
        if (viewId == R.id.tv_loation_value) {
            // currState 5 is set before the map opens; the SelectPosBean handler resets it to 0
            // when a position arrives.
            SynoriaApplication.currState = 5;
            Intent mapIntent = new Intent(mContext, SelectFromMapActivity.class);
            mapIntent.putExtra("isCanSearch", true);
            startActivity(mapIntent);
        } else if (viewId == R.id.tv_language_1_value) {
            Intent intent = new Intent(this, SelectSingleActivty.class);
            intent.putExtra("position", 999);
            intent.putExtra("title", getString(com.login.R.string.sLanguage));
            intent.putExtra("list", (Serializable) Arrays.asList(getResources().getStringArray(com.login.R.array.language_type)));
            startActivityForResult(intent, 999);
        } else if (viewId == R.id.tv_language_2_value) {
            Intent intent = new Intent(this, SelectSingleActivty.class);
            intent.putExtra("position", 998);
            intent.putExtra("title", getString(com.login.R.string.sLanguage));
            intent.putExtra("list", (Serializable) Arrays.asList(getResources().getStringArray(com.login.R.array.language_type)));
            startActivityForResult(intent, 998);
        } else if (viewId == R.id.tv_language_3_value) {
            Intent intent = new Intent(this, SelectSingleActivty.class);
            intent.putExtra("position", 997);
            intent.putExtra("title", getString(com.login.R.string.sLanguage));
            intent.putExtra("list", (Serializable) Arrays.asList(getResources().getStringArray(com.login.R.array.language_type)));
            startActivityForResult(intent, 997);
        } else if (viewId == R.id.tv_language_4_value) {
            Intent intent = new Intent(this, SelectSingleActivty.class);
            intent.putExtra("position", 996);
            intent.putExtra("title", getString(com.login.R.string.sLanguage));
            intent.putExtra("list", (Serializable) Arrays.asList(getResources().getStringArray(com.login.R.array.language_type)));
            startActivityForResult(intent, 996);
        } else if (viewId == R.id.tv_total_guest_value) {
            // Only OK stores a value: the label shows the dialog's text and the map gets its
            // integer value. Cancel just closes the dialog.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int clickId) {
                    if (clickId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (clickId == R.id.btn_ok) {
                        String singleString = hotelSharingDialog.getSelectedValue();

                        tvTotalGuestValue.setText(singleString);
                        additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue() + "");

                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_check_in_date_value) {
            Intent calendarIntent = new Intent(mContext, TripCalendarActivity.class);
            // Passes the last picked date, null on first open; the result comes back with request
            // code 0.
            calendarIntent.putExtra("date", date);
            startActivityForResult(calendarIntent, 0);
        } else if (viewId == R.id.btn_publish) {
            // Rebuilt on every tap, so a failed or repeated tap carries no old entries.
            photoBeanList = new ArrayList<>();
            // Stops at the first failed check; initTost has already shown its toast.
            if (!initTost()) {
                return;
            }
            // Text fields are copied as typed at every tap, empty ones included.
            additionStringMap.put(nameKey, editName.getText().toString());
            additionStringMap.put(addressKey, editAddress.getText().toString());
            additionStringMap.put(sharingPriceKey, editSharePrice.getText().toString());
            additionStringMap.put(totalPriceKey, editTotalPrice.getText().toString());
            additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
            //上面是不需要判断的 下面是需要判断的
            if (!tvLanguage1Value.getText().toString().isEmpty()) {
                additionStringMap.put(language1ValueKey, typeLanguage1 + "");
            }
            if (!tvLanguage2Value.getText().toString().isEmpty()) {
                additionStringMap.put(language2ValueKey, typeLanguage2 + "");
            }
            if (!tvLanguage3Value.getText().toString().isEmpty()) {
                additionStringMap.put(language3ValueKey, typeLanguage3 + "");
            }
            if (!tvLanguage4Value.getText().toString().isEmpty()) {
                additionStringMap.put(language4ValueKey, typeLanguage4 + "");
            }
            additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
            // Puts the current typeGuestType again, the same code the radio listener stored.
            additionStringMap.put(guestTypeKey, typeGuestType + "");
            // Both prices are sent in the stored currency when modifying, else in the current request currency.
            String currencyStr = isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr();
            additionStringMap.put(sharePriceCurrencyKey, currencyStr);
            additionStringMap.put(totalPriceCurrencyKey, currencyStr);
            //最后返回到web前清空photoReturnBeanList里面与cancelPhotoReturnBeanList肯定重复的对象
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                    if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                        photoReturnBeanList.remove(i);
                        i--;
                        break;
                    }
                }
            }
            //用来删除集合的里面的全部重复的元素
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                // j runs down from the end so removals never shift an unchecked index, and the
                // first item of each id stays. Example: for ids 5, 7, 5, 5, at i=0 the items at
                // j=3 and j=2 are removed, leaving 5, 7.
                for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                    if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                        photoReturnBeanList.remove(j);
                    }
                }
            }
            sharingJsonBean = new SharingJsonBean();
            if (additionStringMap.get("shareCategory") != null && !additionStringMap.get("shareCategory").equals("")) {
                sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
            }
            // Only non-empty values are copied. sharingJsonBean is rebuilt on every tap, so a blank
            // value is left out.
            if (additionStringMap.get("address") != null && !additionStringMap.get("address").equals("")) {
                sharingJsonBean.setAddress(additionStringMap.get("address").toString());
            }
            if (additionStringMap.get("totalPrice") != null && !additionStringMap.get("totalPrice").equals("")) {
                sharingJsonBean.setTotalPrice(additionStringMap.get("totalPrice").toString());
            }
            if (additionStringMap.get("totalPriceCurrency") != null && !additionStringMap.get("totalPriceCurrency").equals("")) {
                sharingJsonBean.setTotalPriceCurrency(additionStringMap.get("totalPriceCurrency").toString());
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
            if (additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")) {
                sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
            }
            if (additionStringMap.get("language1") != null && !additionStringMap.get("language1").equals("")) {
                sharingJsonBean.setLanguage1(additionStringMap.get("language1").toString());
            }
            if (additionStringMap.get("language2") != null && !additionStringMap.get("language2").equals("")) {
                sharingJsonBean.setLanguage2(additionStringMap.get("language2").toString());
            }
            if (additionStringMap.get("language3") != null && !additionStringMap.get("language3").equals("")) {
                sharingJsonBean.setLanguage3(additionStringMap.get("language3").toString());
            }
            if (additionStringMap.get("language4") != null && !additionStringMap.get("language4").equals("")) {
                sharingJsonBean.setLanguage4(additionStringMap.get("language4").toString());
            }
            // The extra fields reach the server as one JSON string under additionInfo, while name,
            // prices and the other top-level keys stay separate parameters.
            additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
            Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());
            DialogShowLogic.showDialog(this, "", false);//progressobar
            // Modify sends the new uploads plus the kept server images; a new publish sends only
            // uploads.
            if (isModify.equals("yes") && msharingObjsBean != null) {
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = photoReturnBeanList.get(i).getId();
                    // Upload ids must be numeric strings, since they are parsed to long.
                    photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());

                    photoBeanList.add(photoReturnUploadBean);
                }
                // Kept server images follow the new uploads in the photos list.
                for (int i = 0; i < oldSelectImage.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photId = oldSelectImage.get(i).getPhotoId();
                    if (photId.equals("")) {
                        photoReturnUploadBean.setPhotoId(888L);
                    } else {
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photId));
                    }
                    photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                    // A video thumb path, when present, is sent as the video URL. Otherwise the
                    // stored videoUrl is kept, and a missing one becomes an empty string.
                    if (oldSelectImage.get(i).getVideoThumbPath() == null) {
                        String keptVideoUrl = oldSelectImage.get(i).getVideoUrl();
                        photoReturnUploadBean.setVideoUrl(keptVideoUrl == null ? "" : keptVideoUrl);
                    } else {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoThumbPath());
                    }

                    photoBeanList.add(photoReturnUploadBean);

                }
                Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====" + "oldSelectImage.size()" + oldSelectImage.size());
                additionStringMap.put("userId", userId);
                additionStringMap.put("loginId", loginId);
                // sharingId carries the stored sharing's oid so the update targets it.
                additionStringMap.put("sharingId", msharingObjsBean.oid);
                additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                DialogShowLogic.showDialog(this, "", false);

                // Counts new uploads plus kept images; below one, the set-photo toast shows, the
                // progress dialog closes and nothing is sent.
                int photoLength = photoReturnBeanList.size() + oldSelectImage.size();
                if (photoLength == 10) {
                    photoLength = 9;
                } else {
                    photoLength = photoReturnBeanList.size() + oldSelectImage.size();
                }
                if (photoLength < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                // The request only goes out when this count equals the grid's item count minus
                // one. Otherwise the sAlertLoading toast shows, the dialog closes and the user has
                // to tap again.
                if (photoLength == mCustomGridView.getCount() - 1) {
                    HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Debuglog.i("PublishSportSharingActivity修改", "失敗");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The dialog closes on either outcome; onError only logs, so the form
                            // stays open for another try.
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                            String shareContent;
                            // The share text is the check-in label plus dateStrIn, followed by the
                            // offer when one was entered. dateStrIn holds the stored date until a
                            // date is picked on this screen.
                            if (editYourOffer.getText().toString().equals("")) {
                                shareContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                            } else {
                                shareContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString();
                            }
                            try {
                                // The update response is read for webPageURL without a code check;
                                // if that key is missing, JSONException is caught below and no
                                // success screen opens.
                                JSONObject jsonObject = new JSONObject(response);
                                String webPageURL = jsonObject.getString("webPageURL");
                                WechatShareBean wechatShareBean = new WechatShareBean();
                                wechatShareBean.setWebPageURL(webPageURL);
                                wechatShareBean.setSharingName(editName.getText().toString());
                                // The share image is the first new upload's compressed URL, or
                                // else the first kept image's URL.
                                if (photoReturnBeanList.size() > 0) {
                                    wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                } else {
                                    wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                }
                                // Registers this activity under the sharing tag in
                                // SynoriaApplication before the success screen opens.
                                SynoriaApplication.addDestoryActivity(PublishTourGuideSharingActivity.this, "sharing");
                                wechatShareBean.setSharingContent(shareContent);//分享内容
                                Intent intent = new Intent(PublishTourGuideSharingActivity.this, PublishShareSuccessActivity.class);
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
                //发布的时候用
                int photoLength;
                // Only returned uploads count here, so the tap sends only once the number of
                // PhotoReturnBean results matches the grid count minus one.
                photoLength = photoReturnBeanList.size();
                if (photoLength == 10) {
                    photoLength = 9;
                } else {
                    photoLength = photoReturnBeanList.size();
                }
                if (photoLength < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                if (photoLength == mCustomGridView.getCount() - 1) {
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        String photoId = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());

                        photoBeanList.add(photoReturnUploadBean);
                    }
                    // Reads the ids from settings again; these locals shadow the fields set in
                    // onCreate.
                    String userId = SettingUtil.getInstance().getUserId() + "";
                    String loginId = SettingUtil.getInstance().getLoginId() + "";
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    // Release request for a new sharing; the map carries the form fields,
                    // additionInfo, the ids and photos, but no sharingId.
                    HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishApartmentSharingActivity", "onError");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishApartmentSharingActivity", "response" + response);

                            String shareContent;
                            if (editYourOffer.getText().toString().equals("")) {
                                shareContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                            } else {
                                // Unlike the update path, the date and the offer are joined by a
                                // bare newline.
                                shareContent = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String webPageURL = jsonObject.getString("webPageURL");
                                String code = jsonObject.getString("code");
                                // Only code 1 opens the success screen; any other code leaves the
                                // form open after the dialog closes, and a missing code key is
                                // caught as JSONException.
                                if (code.equals("1")) {//成功跳转界面
                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(webPageURL);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    if (photoReturnBeanList.size() > 0) {
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }
                                    wechatShareBean.setSharingContent(shareContent);//分享内容
                                    SynoriaApplication.addDestoryActivity(PublishTourGuideSharingActivity.this, "sharing");
                                    Intent intent = new Intent(PublishTourGuideSharingActivity.this, PublishShareSuccessActivity.class);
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

    /**
     * Shows one toast and returns false for the first failing check, in this order: name, location
     * label, check-in label, total price, then the inherited price comparison. The share price has
     * no empty check of its own here.
     */
    private boolean initTost() {
        if (TextUtils.isEmpty(editName.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput) + " " + mContext.getString(com.login.R.string.sHotelName));
            return false;
        }
        // Location is judged by its label, which the map pick or the modify lookup fills.
        if (TextUtils.isEmpty(tvLocation.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sHotelLocation));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }
        if (TextUtils.isEmpty(editTotalPrice.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sGuidePrice));
            return false;
        } else if (sharingPriceVSOriginalPrice(editSharePrice.getText().toString(), editTotalPrice.getText().toString())) {
            com.synoria.utils.ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sSharingPriceTip));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result that returns no data intent is ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0: {
                // The calendar's date is formatted as yyyy-MM-dd in the app locale; that text
                // feeds the label, dateStrIn and the checkInDate parameter.
                date = (Date) data.getSerializableExtra("date");
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrIn = dateformat.format(date);
                tvCheckInDate.setText(dateformat.format(date));
                if (date != null) {
                    additionStringMap.put(checkInDateKey, dateStrIn);
                    isCheckInDateSet = true;
                }
            }
            break;
            case 999:
                // The picker returns the chosen index and its text: the index is sent, the text is
                // shown, and a missing position defaults to 0.
                typeLanguage1 = data.getIntExtra("position", 0);
                tvLanguage1Value.setText(data.getStringExtra("content").toString());
                break;
            case 998:
                typeLanguage2 = data.getIntExtra("position", 0);
                tvLanguage2Value.setText(data.getStringExtra("content").toString());
                break;
            case 997:
                typeLanguage3 = data.getIntExtra("position", 0);
                tvLanguage3Value.setText(data.getStringExtra("content").toString());

                break;
            case 996:
                typeLanguage4 = data.getIntExtra("position", 0);
                tvLanguage4Value.setText(data.getStringExtra("content").toString());
                break;
        }
    }

    /**
     * Records where a touch on the grid went down; returning false leaves the event to the grid,
     * so item clicks still fire.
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

    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;

    @Override
    public void onClickBack(View v) {
        if (v.getId() == com.login.R.id.btnBack) {
            // Only the back button id opens the exit dialog, which gets the current map.
            createExitDialog(mContext, additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        // While the progress dialog is up, back only closes it and keeps the screen; otherwise the
        // exit dialog opens instead of finishing directly.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}

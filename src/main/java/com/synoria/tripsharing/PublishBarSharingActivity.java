/*
 * Collects the details of a bar sharing post (name, address, map position, check-in date and time,
 * price, category, guest counts, gender limit, offer text, details and photos) and sends them
 * either as a new release or as an update of an existing sharing. Each dialog, picker result and
 * EventBus handler writes its value into additionStringMap, the one map that the publish tap turns
 * into the request, after adding an additionInfo JSON built from that same map. Photos arrive as
 * PhotoReturnBean and ImageItem events and wait in photoReturnBeanList, oldSelectImage and
 * cancelPhotoReturnBeanList until publish merges them into a single photos list. onCreate must run
 * initView before anything writes to the map, because initView creates it. Modify mode is chosen
 * from the "isModify" extra together with the sharing bean held by SynoriaApplication.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method serves every row and the publish button
 * registered in setClickListeners, telling them apart by view id.
 */
public class PublishBarSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    private Context mContext;
    private MarqueeTextView topTitle;
    private HotelSharingDialog hotelSharingDialog;

    private DelEditText editName;
    private DelEditText editAddress;
    private TextView tvLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckInTime;
    private DelEditText editBarSharePrice;
    private TextView tvCategoryValue;
    private TextView tvTotalGuestValue;
    private TextView tvOfferedPlacesNbValue;
    private RadioGroup rediogroup_resort_guest_type;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView noRadioButton;
    private DelEditText editYourOffer;
    private EditText editShareInformation;
    private TextView tvPublish;

    private TextView tvSharePriceUnit;
    /**
     * Keys under which the form values are stored in additionStringMap, which is handed as-is to
     * HttpUtiils. The publish code also reads several of these entries back by literal strings
     * such as "shareCategory", "checkInTime", "totalGuest", "offerPlace", "gender" and
     * "yourOffer", so a renamed key would no longer reach sharingJsonBean.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey = "sharingName";
    public String addressKey = "address";
    public String locationXKey = "posX";
    public String locationYKey = "posY";
    public String checkInDateKey = "checkInDate";
    public String checkInTimeKey = "checkInTime";
    public String sharingPriceKey = "sharingPrice";
    private String categoryKey = "shareCategory";
    private String totalguestKey = "totalGuest";
    private String offeredPlacesNbKey = "offerPlace";
    private String guestTypeKey = "gender";
    private String yourOfferKey = "yourOffer";
    public String shareInformationKey = "detailedInfo";
    /**
     * Both currency keys receive the same UnitConvert.getRequestCurrencyStr() value on each
     * publish tap.
     */
    private String roomPriceCurrencyKey = "totalPriceCurrency";
    private String sharePriceCurrencyKey = "currency";

    private String userId;
    private String loginId;
    private MysharingBean.SharingObjs msharingObjsBean;//要修改的原始数据
    private MysharingBean.AdditionInfo mAdditionInfo;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    /**
     * Rebuilt on each publish tap and filled with upload beans that are serialized into the
     * "photos" entry of the request.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * One entry per PhotoReturnBean event, in arrival order. The same upload can arrive more than
     * once, and cancelled photos stay here until publish filters them out.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    /**
     * Locally picked photos that the user removed after picking. At publish they are matched by
     * zip path against the old url of each upload and dropped.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
    private Date date;
    String dateStrIn;
    /**
     * Gender limit code written by the radio listener: 0 for no limit, 1 for male, 2 for female. A
     * new post that never touches the group sends the default 0.
     */
    private int typeGuestType = 0;
    private CustomGridView mCustomGridView;
    /**
     * In modify mode this holds the photos already stored with the sharing. ImageItem events add
     * items to it or remove them as the user edits the selection.
     */
    private ArrayList<ImageItem> oldSelectImage;
    private ImgGridViewAdapter mAdapter;

    /**
     * Created in initView, so any write before initView runs would fail with a null map.
     */
    private Map<String, String> additionStringMap;
    private String isModify;

    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private int currencyID;
    /**
     * Message code used by handler to carry the address string from the lookup in initModifyView.
     */
    public int GET_ADDRESS = 99;
    /**
     * A Handler built with no looper argument uses the looper of the thread that creates the
     * activity, the main thread, so handleMessage may set tvLocation. A message with a null obj
     * leaves the label unchanged.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == GET_ADDRESS) {
                if (msg.obj != null) {
                    String result = msg.obj.toString();
                    tvLocation.setText(result);
                }
            }
        }
    };

    private float downY;
    /**
     * Stores the y position of each press on the photo grid in downY and returns false, so the
     * grid still gets the event for its own scrolling and item clicks.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                downY = event.getY();
            }

            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up every view with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_bar_sharing);
        mContext = this;
        // Registered before the picker and map activities can post events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        initView();
        // Appending "" turns the stored ids into the strings the map needs.
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage = new ArrayList<>();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry an "isModify" string, because the value is compared with
        // equals just below.
        isModify = bundle.getString("isModify");
        // Default sharing type for a new post. In modify mode it is replaced by the stored
        // sharingType.
        additionStringMap.put(sharingTypeKey, "12");
        if (isModify.equals("yes") && msharingObjsBean != null) {
            Debuglog.i("发布者修改", "发布者修改");
            // additionInfo is kept on the sharing as a JSON string, so it is parsed into
            // AdditionInfo to reach fields such as address, checkInTime and gender.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            // initModifyView calls setChecked on a radio button, which fires the group listener
            // and writes a gender code into the map. The stored gender is put again just below, so
            // the map ends up holding the stored value either way.
            initModifyView();

            // Seeds the map with the stored values so that a field the user never touches is still
            // sent when the update is published.
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            // shareCategory is numeric in AdditionInfo, so appending "" turns it into the string
            // form the map holds.
            additionStringMap.put(categoryKey, mAdditionInfo.shareCategory + "");
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
        }

    }

    /**
     * isCheckInDateSet decides whether the check-in time dialog may open, and isToday is passed to
     * that dialog. initTost checks the label text, not these flags.
     */
    private boolean isLocationSet = false, isCheckInDateSet = false, isCheckInTimeSet = false, isToday = false;

    /**
     * Fills each widget from msharingObjsBean and mAdditionInfo, then rebuilds the photo grid from
     * the photos JSON of the stored sharing.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);

        // The reverse address lookup is posted to CommonApplication.zorroHandler, and its result
        // comes back through handler as a GET_ADDRESS message so the label is set on the main
        // thread. The stored x and y are strings, and Float.parseFloat throws on a value that is
        // not a number.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String result = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x)
                        , Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, result));

            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        dateStrIn = msharingObjsBean.checkInDate;
        // A stored, non-empty date counts as already chosen, so the time dialog opens without a
        // new date pick. dateStrIn also supplies the date in the share text after publishing.
        isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);

        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editBarSharePrice.setText(msharingObjsBean.sharingPrice);

        // Category codes 201 through 208 each map to their own string resource. Any other code
        // leaves the label as the layout set it.
        if (mAdditionInfo.shareCategory == 201) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory201));
        }
        if (mAdditionInfo.shareCategory == 202) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory202));
        }
        if (mAdditionInfo.shareCategory == 203) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory203));
        }
        if (mAdditionInfo.shareCategory == 204) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory204));
        }
        if (mAdditionInfo.shareCategory == 205) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory205));
        }
        if (mAdditionInfo.shareCategory == 206) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory206));
        }
        if (mAdditionInfo.shareCategory == 207) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory207));
        }
        if (mAdditionInfo.shareCategory == 208) {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sBarCategory208));
        }


        // Counts are shown with the sPeople suffix, for example "3 " followed by that string. A
        // null count leaves the label unchanged.
        if (mAdditionInfo.totalGuest != null) {
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.login.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace != null) {
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.login.R.string.sPeople));
        }
        // Gender codes "0", "1" and "2" check the no-limit, male and female buttons. Any other
        // value checks none of them.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")) {
            femaleRadioButton.setChecked(true);
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);
        //图片显示
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        if (msharingObjsBean.photos != null) {
            try {
                // Each photos entry becomes a reedit ImageItem with an empty photo id, and both
                // its url and its thumbnail url come from the "url" key. At publish an empty photo
                // id is sent as 888.
                JSONArray jrs = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jrs.length(); i++) {
                    ImageItem imageItem = new ImageItem();
                    JSONObject jr = jrs.getJSONObject(i);
                    String url = (String) jr.get("url");
                    String thumUrl = (String) jr.get("url");
                    String videoUrl = (String) jr.get("videoUrl");
                    imageItem.setUrl(url);
                    imageItem.setThumUrl(thumUrl);
                    imageItem.setPhotoId("");
                    imageItem.setVideoUrl(videoUrl);
                    imageItem.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video, and the url stays on the
                    // item so an update sends it back. A missing "url" or "videoUrl" key makes get
                    // throw, and the JSONException is only logged.
                    if (!videoUrl.equals("")) {
                        imageItem.setVideo(true);
                    }
                    oldSelectImage.add(imageItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Replaces the contents of the static Bimp.tempSelectBitmap list, which onItemClick
        // measures and onDestroy clears, with the stored photos so the grid opens showing them.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        // A fresh adapter is set after the list is filled so that the grid draws the stored
        // photos.
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up every view, sets the currency symbol and grid columns, creates additionStringMap
     * and wires the radio group, grid and row listeners.
     */
    private void initView() {
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sBarSharing);

        editShareInformation = (EditText) findViewById(R.id.edit_share_information);

        editName = (DelEditText) findViewById(R.id.edit_name);
        editAddress = (DelEditText) findViewById(R.id.edit_address);
        tvLocation = (TextView) findViewById(R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView) findViewById(R.id.tv_check_in_time_value);
        editBarSharePrice = (DelEditText) findViewById(R.id.edit_bar_share_price);
        tvCategoryValue = (TextView) findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView) findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView) findViewById(R.id.tv_places_number_value);
        rediogroup_resort_guest_type = (RadioGroup) findViewById(R.id.rediogroup_bar_guest_type);
        tvPublish = (TextView) findViewById(R.id.btn_publish);

        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(R.id.no_limit);

        // Currency ids 0, 1, 2 and 3 show ￥, $, € and ￡. Any other id keeps the unit text from the
        // layout.
        currencyID = SettingUtil.getInstance().getCurrency();
        if (currencyID == 0) {
            tvSharePriceUnit.setText("￥");
        } else if (currencyID == 1) {
            tvSharePriceUnit.setText("$");
        } else if (currencyID == 2) {
            tvSharePriceUnit.setText("€");
        } else if (currencyID == 3) {
            tvSharePriceUnit.setText("￡");
        }

        // The listener runs only on a later change of the checked button, and by then the map
        // created below exists. Every choice rewrites the gender entry, so the map always holds
        // the latest pick.
        rediogroup_resort_guest_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
        editYourOffer = (DelEditText) findViewById(R.id.edit_your_offer);

        additionStringMap = new HashMap<String, String>();

        mCustomGridView = (CustomGridView) findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven photo columns are used in landscape and four in portrait.
        boolean isBigScale = Tools.isLandscape(this);
        if (isBigScale) {
            mCustomGridView.setNumColumns(7);
        } else {
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        // When the selection already holds Bimp.CAN_ADD_MAX_COUNT items, every cell opens a
        // preview at its position. Otherwise the last position acts as the add cell and opens
        // LocalImageListActivity with style 9 and a slide animation, and every other cell opens a
        // preview.
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishBarSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishBarSharingActivity.this, LocalImageListActivity.class);
                        intent.putExtra("style", 9);
                        startActivity(intent);
                        PublishBarSharingActivity.this.overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishBarSharingActivity.this,
                                AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });
        setClickListeners();
    }

    /**
     * The six tappable rows and the publish button all route to onClick. The text fields get no
     * listener, because publish reads them directly.
     */
    private void setClickListeners() {
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvCategoryValue.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvOfferedPlacesNbValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }

    @Subscribe
    public void onEventMainThread(PhotoReturnBean event) {
        if (event != null) {
            if (!event.isVideo()) {
                event.setVideoCompression("");
            }
            photoReturnBeanList.add(event);
        }
        // Each event handler resets currState to 0. onClick sets it to 5 before it opens the map
        // picker.
        SynoriaApplication.currState = 0;
    }

    @Subscribe
    public void onEventMainThread(ImageItem event) {
        if (event != null) {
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
                // The contains check keeps an item from being listed twice when the same removal
                // event arrives again.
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
        // Redraws the grid on return from the picker or preview activities, since their changes to
        // the selection do not pass through this activity.
        mAdapter.notifyDataSetChanged();

    }

    @Subscribe
    public void onEventMainThread(SelectPosBean event) {
        if (event != null) {
            tvLocation.setText(event.getName());
            additionStringMap.put(locationXKey, event.getX() + "");
            additionStringMap.put(locationYKey, event.getY() + "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Dispatches on the id of the tapped view. The first three rows open a HotelSharingDialog
        // and store the choice only when the user taps ok.
        if (viewId == R.id.tv_places_number_value) {
            // The places count uses the same capacity dialog type as the total guest count. The
            // label shows getSelectedValue, while the map stores getSelectedIntValue as a string.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int type) {
                    if (type == R.id.btn_cancel) {// 取消
                        hotelSharingDialog.dismiss();
                    } else if (type == R.id.btn_ok) {// 确定
                        String value = hotelSharingDialog.getSelectedValue();
                        tvOfferedPlacesNbValue.setText(value);
                        additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_category_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_BAR_CATEGORY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int type) {
                    if (type == R.id.btn_cancel) {// 取消
                        hotelSharingDialog.dismiss();
                    } else if (type == R.id.btn_ok) {// 确定
                        String value = hotelSharingDialog.getSelectedValue();
                        tvCategoryValue.setText(value);
                        additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_total_guest_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int type) {
                    if (type == R.id.btn_cancel) {// 取消
                        hotelSharingDialog.dismiss();
                    } else if (type == R.id.btn_ok) {// 确定
                        String value = hotelSharingDialog.getSelectedValue();
                        tvTotalGuestValue.setText(value);
                        additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_check_in_date_value) {
            // Passes the last picked date, which is null before the first pick, to the calendar.
            // Request code 0 is matched in onActivityResult.
            Intent intent = new Intent(mContext, TripCalendarActivity.class);
            intent.putExtra("date", date);
            startActivityForResult(intent, 0);
        } else if (viewId == R.id.tv_check_in_time_value) {
            // A check-in date must be picked first, because the time dialog is built with isToday,
            // which is derived from that date.
            if (isCheckInDateSet) {
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int type) {
                        if (type == R.id.btn_ok) {// 确定
                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                        }
                        // Any button closes the dialog and sets isCheckInTimeSet, but only ok
                        // writes the time to the label and the map.
                        hotelSharingDialog.dismiss();
                        isCheckInTimeSet = true;
                    }
                });
            } else {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)
                        + " " + mContext.getString(com.login.R.string.sSportCheckInDate));
            }
        } else if (viewId == R.id.tv_loation_value) {
            // State 5 is set while the map picker is open. Its result comes back as a
            // SelectPosBean event, not through onActivityResult.
            SynoriaApplication.currState = 5;
            Intent intentAddress = new Intent(mContext, SelectFromMapActivity.class);
            intentAddress.putExtra("isCanSearch", true);
            startActivity(intentAddress);
        } else if (viewId == R.id.btn_publish) {

            // A new list on each tap keeps a failed or repeated tap from piling up beans sent
            // before.
            photoBeanList = new ArrayList<>();
            // Stops at the first empty required field and shows a toast for it. No request is sent
            // in that case.
            if (!initTost()) {
                return;
            }
            // Reads the text fields at publish time, which overwrites the values seeded in modify
            // mode.
            additionStringMap.put(nameKey, editName.getText().toString());
            additionStringMap.put(addressKey, editAddress.getText().toString());
            additionStringMap.put(sharingPriceKey, editBarSharePrice.getText().toString());
            additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
            additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
            additionStringMap.put(sharePriceCurrencyKey, UnitConvert.getRequestCurrencyStr());//场馆价格货币
            additionStringMap.put(roomPriceCurrencyKey, UnitConvert.getRequestCurrencyStr());
            // drop uploaded photos that the user cancelled afterwards
            for (int k = 0; k < photoReturnBeanList.size(); k++) {

                for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                    if (photoReturnBeanList.get(k).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                        photoReturnBeanList.remove(k);
                        k--;
                        break;
                    }
                }
            }

            // drop duplicate uploads with the same id
            for (int i = 0; i < photoReturnBeanList.size(); i++) {
                for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                    if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                        photoReturnBeanList.remove(j);
                    }
                }
            }


            // sharingJsonBean is rebuilt on every tap, so a blank value is left out.
            sharingJsonBean = new SharingJsonBean();
            if (additionStringMap.get("shareCategory") != null && !additionStringMap.get("shareCategory").equals("")) {
                sharingJsonBean.setShareCategory(additionStringMap.get("shareCategory").toString());
            }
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

            if (additionStringMap.get("yourOffer") != null && !additionStringMap.get("yourOffer").equals("")) {
                sharingJsonBean.setYourOffer(additionStringMap.get("yourOffer").toString());
            }
            // sharingJsonBean is made anew on each publish tap and only non-empty map values are
            // copied in, so a key that is empty now is not sent.
            additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
            // Update path: new uploads come first in the photos list, followed by the stored
            // photos the user kept.
            if (isModify.equals("yes") && msharingObjsBean != null) {
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = photoReturnBeanList.get(i).getId();
                    // Upload ids are parsed with Long.parseLong, which throws on an id that is not
                    // a number.
                    photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }

                // Kept stored photos follow the new uploads, and each item's url, thumbnail and
                // video url are copied across.
                for (int i = 0; i < oldSelectImage.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String phoneIdLong = oldSelectImage.get(i).getPhotoId();
                    // A stored photo has an empty id because initModifyView set it that way, and
                    // such an id is sent as the fixed value 888.
                    if (phoneIdLong.equals("")) {
                        photoReturnUploadBean.setPhotoId((long) 888);
                    } else {
                        photoReturnUploadBean.setPhotoId(Long.parseLong(phoneIdLong));
                    }

                    photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                    // A null video url is sent as an empty string.
                    if (oldSelectImage.get(i).getVideoUrl() == null) {
                        photoReturnUploadBean.setVideoUrl("");
                    } else {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                    }
                    photoBeanList.add(photoReturnUploadBean);
                }
                Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "====" + "oldSelectImage.size()" + oldSelectImage.size());
                additionStringMap.put("userId", userId);
                additionStringMap.put("loginId", loginId);
                additionStringMap.put("sharingId", msharingObjsBean.oid);
                additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                // The loading dialog opens here, and every path below closes it: the toasts and
                // both callbacks.
                DialogShowLogic.showDialog(this, "", false);
                // count is the number of photos to send, except that a total of exactly 10 becomes
                // 9. For example, 3 new uploads and 2 kept photos give 5. The request is sent only
                // when count equals the grid's item count minus one; otherwise the sAlertLoading
                // toast is shown.
                int count = 9;
                if (photoReturnBeanList.size() + oldSelectImage.size() != count + 1) {
                    count = photoReturnBeanList.size() + oldSelectImage.size();
                }
                // With no photo at all, the user is asked to add one and nothing is sent.
                if (count < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                } else {
                    if (count == mCustomGridView.getCount() - 1) {
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishSportSharingActivity修改", "失敗");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();

                                Debuglog.i("PublishSportSharingActivity修改", "成功" + response);
                                // The share text is sHotelCheckIn plus the check-in date, followed
                                // by ",\n" and the offer text when the offer is not empty.
                                String wechatContent = editYourOffer.getText().toString().equals("") ? (getString(com.login.R.string.sHotelCheckIn) + dateStrIn) : (getString(com.login.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString());
                                try {
                                    JSONObject jsonObjectBack = new JSONObject(response);
                                    // A response without webPageURL throws JSONException, which is
                                    // logged. The success screen then does not open, though the
                                    // dialog is already closed.
                                    String webPageURL = jsonObjectBack.getString("webPageURL");
                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(webPageURL);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    // The share image is the compressed url of the first new
                                    // upload, or the url of the first kept photo when nothing new
                                    // was uploaded. Because count is at least 1, one of the two
                                    // lists has an item.
                                    if (photoReturnBeanList.size() > 0) {
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    } else {
                                        wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                    }
                                    SynoriaApplication.addDestoryActivity(PublishBarSharingActivity.this, "sharing");
                                    wechatShareBean.setSharingContent(wechatContent);
                                    Intent intent = new Intent(PublishBarSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", wechatShareBean);
                                    PublishBarSharingActivity.this.startActivity(intent);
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
            } else {
                // Release path: only this session's uploads go into the photos list.
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = photoReturnBeanList.get(i).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }
                // Same rule as the update path, but counted over new uploads only. For example, 4
                // uploads give count 4, which must equal the grid count minus one.
                int count = 9;
                if (photoReturnBeanList.size() != count + 1) {
                    count = photoReturnBeanList.size();
                }
                if (count < 1) {
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                } else {
                    if (count == mCustomGridView.getCount() - 1) {
                        // The ids are read again from SettingUtil here, and the gender entry is
                        // rewritten from typeGuestType, which is 0 when no button was chosen.
                        String userId = SettingUtil.getInstance().getUserId() + "";
                        String loginId = SettingUtil.getInstance().getLoginId() + "";
                        additionStringMap.put(guestTypeKey, typeGuestType + "");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("PublishBarSharingActivity", "onError");
                                DialogShowLogic.dimissDialog();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("PublishBarSharingActivity上传", "response" + response);
                                DialogShowLogic.dimissDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    // Only code "1" opens the success screen. Any other code
                                    // leaves the user on the form with the dialog closed.
                                    if (code.equals("1")) {
                                        // Same share text as the update path, except that only
                                        // "\n" separates the date from the offer text.
                                        String wechatContent = editYourOffer.getText().toString().equals("") ? (getString(com.login.R.string.sHotelCheckIn) + dateStrIn) : (getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString());
                                        String webPageURL = jsonObject.getString("webPageURL");
                                        WechatShareBean wechatShareBean = new WechatShareBean();
                                        wechatShareBean.setWebPageURL(webPageURL);
                                        wechatShareBean.setSharingName(editName.getText().toString());
                                        // count was at least 1 and equal to the number of uploads,
                                        // so index 0 exists.
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        wechatShareBean.setSharingContent(wechatContent);
                                        SynoriaApplication.addDestoryActivity(PublishBarSharingActivity.this, "sharing");
                                        Intent intent = new Intent(PublishBarSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", wechatShareBean);
                                        PublishBarSharingActivity.this.startActivity(intent);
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
     * Checks the name, location, check-in date and check-in time labels in that order. It shows a
     * toast for the first empty one and returns false; it returns true only when all four have
     * text.
     */
    private boolean initTost() {
        if (TextUtils.isEmpty(editName.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput)
                    + " " + mContext.getString(com.login.R.string.sHotelName));
            return false;
        }
        if (TextUtils.isEmpty(tvLocation.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)
                    + " " + mContext.getString(com.login.R.string.sHotelLocation));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)
                    + " " + mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }
        if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)
                    + " " + mContext.getString(com.login.R.string.sSportCheckInTime));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and empties the static selection list, so the next publish
        // screen starts with no photos.
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A calendar that returns no data leaves the date and its flags as they were.
        if (data == null) {
            return;
        }
        if (requestCode == 0) {
            date = (Date) data.getSerializableExtra("date");
            // The date is kept as yyyy-MM-dd in the app locale. isToday is true only when that
            // string equals today's date in the same format; for example, a pick on the current
            // day lets the time dialog start from today.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
            dateStrIn = simpleDateFormat.format(date);
            String todayStr = simpleDateFormat.format(Calendar.getInstance().getTime());
            if (todayStr.equals(dateStrIn)) {
                isToday = true;
            } else {
                isToday = false;
            }
            tvCheckInDate.setText(simpleDateFormat.format(date));
            // The date enters the map, and isCheckInDateSet is set, only for a non-null date.
            if (date != null) {
                additionStringMap.put(checkInDateKey, dateStrIn);
                isCheckInDateSet = true;
            }
        }
    }

    @Override
    public void onClickBack(View v) {
        // The top bar back button passes the current map to createExitDialog from the base
        // activity.
        if (v.getId() == com.login.R.id.btnBack) {
            createExitDialog(mContext, additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key first closes a showing loading dialog; only when none is showing
        // does it open the exit dialog.
        if(DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}

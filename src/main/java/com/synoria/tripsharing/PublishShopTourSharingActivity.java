/*
 * Lets a user publish a new shop-tour sharing, or edit an existing one, by filling a form,
 * choosing a map location, check-in date and time, and attaching photos or videos before posting
 * to the server. Every field value is gathered into one string map. On publish, the
 * share-category, check-in time, address, price, guest and offer entries are copied into a JSON
 * bean stored under "additionInfo", and the whole map goes to a release or update request. Photo
 * results from other screens arrive as EventBus events into two lists, which are pruned and merged
 * with the already saved photos just before the request. On success it opens a share screen with a
 * link taken from the response.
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

public class PublishShopTourSharingActivity extends PublishBaseActivity implements View.OnClickListener {
    /**
     * Key names used in additionStringMap. The ones read back on publish ("shareCategory",
     * "checkInTime", "address", "totalPrice", "totalGuest", "offerPlace", "gender", "yourOffer")
     * must match the literal keys checked when the JSON bean is built.
     */
    public String sharingTypeKey = "sharingType";
    public String nameKey="sharingName";
    public String addressKey="address";
    public String locationXKey="posX";
    public String locationYKey="posY";
    public String checkInDateKey="checkInDate";
    public String checkInTimeKey="checkInTime";
    public String sharingPriceKey="sharingPrice";
    private  String categoryKey="shareCategory";
    private String totalguestKey="totalGuest";
    private String offeredPlacesNbKey="offerPlace";
    private String guestTypeKey="gender";
    private String yourOfferKey="yourOffer";
    public String shareInformationKey="detailedInfo";
    public String totalPriceKey="totalPrice";
    private String roomPriceCurrencyKey="totalPriceCurrency";
    private String sharePriceCurrencyKey="currency";
    /**
     * Guest restriction picked in the radio group: 1 male, 2 female, 0 for the no-limit button or
     * no choice. The release path writes it to the map again just before sending, so a new sharing
     * always carries a gender even if no button was touched.
     */
    private int typeGuestType=0;
    /**
     * Created in initView, so nothing may put into it before initView runs. It collects every
     * value sent with the request and is also handed to the exit dialog on back.
     */
    private Map<String, String> additionStringMap;
    /**
     * Message code for the reverse-geocoded address. It must stay equal to the case in the handler
     * below, or the location text is never shown in edit mode.
     */
    public int GET_ADDRESS=99;
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    private String userId;
    private String loginId;
    private TextView tvCategoryValue;
    private TextView tvTotalGuestValue;
    private TextView tvOfferedPlacesNbValue;
    private TextView tvSharePriceUnit;
    private TextView tvLocation;
    private DelEditText editName;
    private DelEditText editAddress;
    private DelEditText editSharePrice;
    private TextView tvPublish;
    private int currencyID;
    private DelEditText editYourOffer;
    private EditText editShareInformation;
    private RadioGroup rediogroupShopTourGuestType;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView noRadioButton;
    private HotelSharingDialog hotelSharingDialog;
    private Context mContext;
    private TextView tvCheckInDate;
    private TextView tvCheckInTime;
    private Date date;
    private MarqueeTextView topTitle;
    private CustomGridView mCustomGridView;
    /**
     * Check-in date as "yyyy-MM-dd". It comes from the saved sharing in edit mode or from the
     * calendar result, and it is used in the text shown on the share screen.
     */
    public String dateStrIn;

    private ImgGridViewAdapter mAdapter;
    /**
     * Read from the launching intent's "isModify" extra. Only the exact value "yes", together with
     * a saved sharing from the application, switches the screen into edit mode.
     */
    private String isModify;
    private MysharingBean.SharingObjs msharingObjsBean;
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private ArrayList<ImageItem> oldSelectImage;//回传的原来服务器的的数据
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * Runs on the main thread and puts into the location label the address string that
     * initModifyView looks up on another handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 99:
                    if (msg.obj != null) {
                        String locationStr = msg.obj.toString();
                        tvLocation.setText(locationStr);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Y position of the last touch-down on the photo grid, recorded by listTouchListener.
     */
    private float downY;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_shop_tour_sharing);
        mContext = this;
        EventBus.getDefault().register(this);
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";
        //修改
        msharingObjsBean= SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage=new ArrayList<>();
        initView();
        Bundle bundle = getIntent().getExtras();
        isModify = bundle.getString("isModify");
        // A missing "isModify" extra makes the equals call below throw, so every caller has to
        // supply it.
        additionStringMap.put(sharingTypeKey, "10");
        //初始化
        if (isModify.equals("yes")&&msharingObjsBean!=null) {
            Debuglog.i("发布者修改","发布者修改");
            // The saved sharing keeps its extra fields as a JSON string. It is parsed first
            // because initModifyView and the puts below read mAdditionInfo.
            mAdditionInfo= new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            additionStringMap.put(sharingTypeKey, msharingObjsBean.sharingType);
            additionStringMap.put(nameKey, msharingObjsBean.sharingName);
            additionStringMap.put(addressKey, mAdditionInfo.address);
            additionStringMap.put(locationXKey, msharingObjsBean.x);
            additionStringMap.put(locationYKey, msharingObjsBean.y);
            additionStringMap.put(checkInDateKey, msharingObjsBean.checkInDate);
            // Marking the date as set when one was saved lets the user open the time dialog
            // without picking the date again.
            dateStrIn = msharingObjsBean.checkInDate;
            isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);
            additionStringMap.put(checkInTimeKey, mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey, msharingObjsBean.sharingPrice);
            additionStringMap.put(categoryKey, mAdditionInfo.shareCategory+"");
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey, mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey, msharingObjsBean.detailedInfo);
            additionStringMap.put(sharePriceCurrencyKey, msharingObjsBean.currency);
        }
    }
    /**
     * Fills the form from the saved sharing and loads its stored photos into the shared selection
     * list, so the grid and the later publish step treat them as already on the server.
     */
    private void initModifyView() {
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The saved x and y strings are parsed as floats and turned into an address on the common
        // handler. The result is posted back through GET_ADDRESS so the label is only changed on
        // the main thread.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                String locationStr = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, locationStr));
            }
        });
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        // The price unit follows the saved sharing's currency, not the user's current setting
        // chosen in initView.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        // Categories 1 to 7 each map to one label. Any other value leaves the category text empty,
        // though the value is still put into the map.
        if(mAdditionInfo.shareCategory ==1){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory1));
        }
        if(mAdditionInfo.shareCategory ==2){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory2));
        }
        if(mAdditionInfo.shareCategory ==3){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory3));
        }
        if(mAdditionInfo.shareCategory ==4){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory4));
        }
        if(mAdditionInfo.shareCategory ==5){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory5));
        }
        if(mAdditionInfo.shareCategory ==6){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory6));
        }
        if(mAdditionInfo.shareCategory ==7){
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory7));
        }
        if (mAdditionInfo.totalGuest != null) {
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest + " " + getResources().getText(com.login.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace != null) {
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " " + getResources().getText(com.login.R.string.sPeople));
        }
        // Gender "0" checks no-limit, "1" male and "2" female. Checking a button fires the group
        // listener, which also writes the same value into the map.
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
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<>();
        if (msharingObjsBean.photos != null) {
            // Each array element must hold "url" and "videoUrl" strings. If one is missing, the
            // JSONException ends the loop, and items parsed before it stay in the list. Photo ids
            // are set empty here, so publish later sends them with the fixed id 888.
            try {
                JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ImageItem mOldSelectImage = new ImageItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String photoUrl = (String) jsonObject.get("url");
                    String photoThuImgUrl = (String) jsonObject.get("url");
                    String videoUlr = (String) jsonObject.get("videoUrl");
                    mOldSelectImage.setUrl(photoUrl);
                    mOldSelectImage.setThumUrl(photoThuImgUrl);
                    mOldSelectImage.setPhotoId("");
                    mOldSelectImage.setVideoUrl(videoUlr);
                    mOldSelectImage.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video and keeps its video URL.
                    if (!videoUlr.equals("")) {
                        mOldSelectImage.setVideo(true);
                    }
                    oldSelectImage.add(mOldSelectImage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Bimp.tempSelectBitmap is the shared selection the grid and picker screens work on. It is
        // replaced with the saved items and a fresh adapter is attached so the grid shows them.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(this, 1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Clears the shared selection so the next publish screen starts empty, and unregisters from
     * EventBus to match the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.tempSelectBitmap.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views, sets the default price symbol and the photo grid, and creates
     * additionStringMap before the click listeners are attached.
     */
    private void initView(){
        topTitle = (MarqueeTextView) findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sShopTourSharing);
        editShareInformation=(EditText)findViewById(R.id.edit_share_information);
        editName=(DelEditText)findViewById(R.id.edit_name);
        editAddress=(DelEditText)findViewById(R.id.edit_address);
        tvLocation=(TextView)findViewById(R.id.tv_loation_value);
        tvCheckInDate=(TextView)findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime=(TextView)findViewById(R.id.tv_check_in_time_value);
        editSharePrice=(DelEditText)findViewById(R.id.edit_share_price);
        tvCategoryValue=(TextView)findViewById(R.id.tv_category_value);
        tvTotalGuestValue=(TextView)findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue=(TextView)findViewById(R.id.tv_places_number_value);
        tvPublish=(TextView)findViewById(R.id.btn_publish);
        tvSharePriceUnit=(TextView)findViewById(R.id.tv_share_price_unit);
        // Currency ids 0 to 3 give ¥, $, € and £. Any other id leaves the unit label as the layout
        // defines it.
        currencyID= SettingUtil.getInstance().getCurrency();
        if(currencyID==0){
            tvSharePriceUnit.setText("￥");
        }else if(currencyID==1){
            tvSharePriceUnit.setText("$");
        }else if(currencyID==2){
            tvSharePriceUnit.setText("€");
        }else if(currencyID==3){
            tvSharePriceUnit.setText("￡");
        }
        femaleRadioButton=(MyRadioButtonView)findViewById(R.id.female_btn);
        maleRadioButton=(MyRadioButtonView)findViewById(R.id.male_btn);
        noRadioButton=(MyRadioButtonView)findViewById(R.id.no_limit);
        rediogroupShopTourGuestType=(RadioGroup)findViewById(R.id.rediogroup_shop_tour_guest_type);
        // Each change of checked button writes the matching gender code into the map right away.
        rediogroupShopTourGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.male_btn) {
                    typeGuestType=1;
                    additionStringMap.put(guestTypeKey, ""+typeGuestType);
                } else if (i == R.id.female_btn) {
                    typeGuestType=2;
                    additionStringMap.put(guestTypeKey, ""+typeGuestType);
                } else {
                    typeGuestType=0;
                    additionStringMap.put(guestTypeKey, ""+typeGuestType);
                }

            }
        });
        editYourOffer=(DelEditText)findViewById(R.id.edit_your_offer);
        //设置监听
        additionStringMap = new HashMap<>();
        setClickListeners();

        mCustomGridView = (CustomGridView)findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // A landscape screen shows 7 photo columns and a portrait screen shows 4.
        if(Tools.isLandscape(this)){
             mCustomGridView.setNumColumns(7);
        }else{
             mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        // Once the selection reaches Bimp.CAN_ADD_MAX_COUNT, every cell opens the preview. Below
        // the limit, the last cell opens the local image picker with style 9, and any other cell
        // previews the photo at that position.
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishShopTourSharingActivity.this,
                            AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent1 = new Intent(PublishShopTourSharingActivity.this,LocalImageListActivity.class);
                        intent1.putExtra("style",9 );
                        startActivity(intent1);
                        PublishShopTourSharingActivity.this.overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                    }else {
                        Intent intent = new Intent(PublishShopTourSharingActivity.this,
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
     * Only records the touch-down Y. Returning false lets the grid still handle the touch as
     * usual, including item clicks.
     */
    private View.OnTouchListener listTouchListener= new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY=motionEvent.getY();
                    break;
            }
            return false;
        }
    };
    /**
     * Location, date, time, category, guest counts and the publish button all go to onClick, which
     * tells them apart by view id.
     */
    private void setClickListeners(){
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);

        tvCategoryValue.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvOfferedPlacesNbValue.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
    }
    /**
     * Receives each photo or video returned by the upload flow. For a non-video the compressed
     * video path is blanked, so it is later sent with an empty video URL. currState is reset to 0
     * whether or not the event held data.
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
//取消和回传的数据
    @Subscribe
    public void onEventMainThread(ImageItem imageItem) {
        // Handles a photo the user removed or added back. Items flagged as re-edit come from the
        // saved sharing and change oldSelectImage directly: reServer removes, otherwise adds.
        // Other items are kept once each in the cancel list, to be matched against new uploads on
        // publish.
        if (imageItem != null) {
            if (imageItem.ismReedit()) {
                if(imageItem.ismReServer()) {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少" + imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                }else {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加" + imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            } else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片" + imageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(imageItem)) {
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = 0;
    }



/**
 * Refreshes the grid whenever the screen returns, because the picker and preview screens change
 * the shared selection while this one is hidden.
 */
@Override
public void onResume() {

    super.onResume();
    mAdapter.notifyDataSetChanged();
}
    /**
     * New uploads received by event, and the items the user cancelled. Both lists live for the
     * whole screen and are only pruned when publish is pressed.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<>();
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<>();
    /**
     * Result of the map picker: the place name is shown and its x and y are stored as strings.
     * currState goes back to 0, after onClick set it to 5 before opening the map.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean selectPosBean){
        if(selectPosBean!=null){
            tvLocation.setText(selectPosBean.getName());
            additionStringMap.put(locationXKey, selectPosBean.getX()+"");
            additionStringMap.put(locationYKey, selectPosBean.getY()+"");
            isLocationSet = true;
        }
        SynoriaApplication.currState=0;
    }
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
    private boolean isToday = false;
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_places_number_value) {//最多入住人数
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_PLACE_NUMBER);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int buttonId) {
                    if (buttonId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (buttonId == R.id.btn_ok) {
                        String valueStr = hotelSharingDialog.getSelectedValue();
                        tvOfferedPlacesNbValue.setText(valueStr);
                        additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (i == R.id.tv_category_value) {

            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SHOP_TOUR_CATEGORY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int buttonId) {
                    if (buttonId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (buttonId == R.id.btn_ok) {
                        String valueStr = hotelSharingDialog.getSelectedValue();
                        tvCategoryValue.setText(valueStr);
                        additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });

        } else if (i == R.id.tv_total_guest_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_TOTALGUEST);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                @Override
                public void onClickCallback(int buttonId) {
                    if (buttonId == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (buttonId == R.id.btn_ok) {
                        String valueStr = hotelSharingDialog.getSelectedValue();
                        tvTotalGuestValue.setText(valueStr);
                        additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue() + "");
                        hotelSharingDialog.dismiss();
                    }
                }
            });

        } else if (i == R.id.tv_check_in_date_value) {//入住日期
            Intent intentDate = new Intent(mContext, TripCalendarActivity.class);
            // The last chosen date is passed along so the calendar can open on it. The result
            // comes back in onActivityResult with request code 0.
            intentDate.putExtra("date", date);
            startActivityForResult(intentDate, 0);
        } else if (i == R.id.tv_check_in_time_value) {//入住时间
            // A time can only be chosen after a date, because the time dialog is told whether that
            // date is today.
            if(isCheckInDateSet) {
                hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SELECT_TIME, isToday);
                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int buttonId) {
                        if (buttonId == R.id.btn_ok) {
                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                        }
                        hotelSharingDialog.dismiss();
                        isCheckInTimeSet = true;
                    }
                });
            }else{
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " " + mContext.getString(com.login.R.string.sSportCheckInDate));
            }
        } else if (i == R.id.tv_loation_value) {//地图选址
            // State 5 is set before the map picker opens. The SelectPosBean event handler puts it
            // back to 0.
            SynoriaApplication.currState = 5;
            Intent intent = new Intent(mContext, SelectFromMapActivity.class);
            intent.putExtra("isCanSearch", true);
            startActivity(intent);
        } else if (i == R.id.btn_publish) {//发布
            // A new upload list is built on each press, so nothing from an earlier failed attempt
            // is sent twice.
            photoBeanList = new ArrayList<>();
            /**
             * 删除无效照片，判断条件：将源数据与删除数据对比，相同就删除取消的
             */
            if (!initTost()) {
                return;
            }
            additionStringMap.put(nameKey,editName.getText().toString());
            additionStringMap.put(addressKey,editAddress.getText().toString());
            additionStringMap.put(sharingPriceKey,editSharePrice.getText().toString());
            //description
            additionStringMap.put(shareInformationKey,editShareInformation.getText().toString());
            //your offer
            additionStringMap.put(yourOfferKey,editYourOffer.getText().toString());
            // The total price is filled from the same share price text, so both keys carry one
            // value.
            additionStringMap.put(totalPriceKey,editSharePrice.getText().toString());
            // The currency is taken from UnitConvert's request currency, or in edit mode from the
            // saved sharing whose currency the unit label shows, when it is not empty.
            additionStringMap.put(sharePriceCurrencyKey,(isModify.equals("yes")&&msharingObjsBean!=null&&!TextUtils.isEmpty(msharingObjsBean.currency))?msharingObjsBean.currency:UnitConvert.getRequestCurrencyStr());
            // Drops every new upload whose old URL matches the zip path of a cancelled item. After
            // a removal, i1 is moved back one so the element that slid into its slot is still
            // checked. For example, with uploads A, B, C and B cancelled, B is removed and C, now
            // at index 1, is examined next.
            for (int i1 = 0; i1 < photoReturnBeanList.size(); i1++) {
                for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                    if (photoReturnBeanList.get(i1).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath())) {
                        photoReturnBeanList.remove(i1);
                        i1--;
                        break;
                    }
                }
            }
            // Removes later duplicates that have the same id. j runs from the end down to i1+1, so
            // removing j never shifts an index that has not been checked yet. With ids 5, 7, 5 the
            // third entry goes and 5, 7 remain.
            for (int i1 = 0; i1 < photoReturnBeanList.size(); i1++) {//遍历List
                for (int j = photoReturnBeanList.size() - 1; j > i1; j--){
                    if(photoReturnBeanList.get(i1).getId().equals(photoReturnBeanList.get(j).getId())){		//如果遇到和相同数据
                        photoReturnBeanList.remove(j);
                    }
                }
            }
            Debuglog.i("最终回传的照片", "最终回传的照片" + photoReturnBeanList.size());
            // Only keys with a non-empty value are copied onto the bean, which is rebuilt on
            // every press. Keys with no entry are left unset there.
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
            // "star", "bedtype", "roomName", "roomSurface", "roomSurfaceUnit" and "freeBreakfast"
            // are never put by this class, so these checks leave them unset here.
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
            // The bean is stored as a JSON string under "additionInfo" next to the flat keys, and
            // both are sent in the same request.
            additionStringMap.put("additionInfo",
                    new Gson().toJson(sharingJsonBean));

            // The loading dialog opens before the photo count checks. Every path that returns or
            // fails below closes it again.
            DialogShowLogic.showDialog(this, "", false);
            // Edit mode sends the new uploads followed by the saved photos that remain in
            // oldSelectImage, plus the sharing's oid so the server updates it instead of creating
            // one.
            if(isModify.equals("yes")&&msharingObjsBean!=null){
                for (int j = 0; j < photoReturnBeanList.size(); j++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String id = photoReturnBeanList.get(j).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(j).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(j).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(j).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }

                // Each remaining saved or re-added photo is turned into an upload entry.
                for (int i1 = 0; i1 < oldSelectImage.size(); i1++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String photoId = oldSelectImage.get(i1).getPhotoId();
                    // An empty photo id is sent as the fixed id 888. Any other id must parse as a
                    // long, or parseLong throws.
                    if(photoId.equals("")){
                        photoReturnUploadBean.setPhotoId(888L);
                    }else {
                        photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                    }
                    photoReturnUploadBean.setUrl(oldSelectImage.get(i1).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(i1).getThumUrl());
                    // The video URL of a saved item comes from its video thumb path. A null path
                    // sends the stored video URL.
                    if(oldSelectImage.get(i1).getVideoThumbPath()==null){
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i1).getVideoUrl());
                    }else {
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i1).getVideoThumbPath());
                    }
                    photoBeanList.add(photoReturnUploadBean);
                }

                Debuglog.i("酒店分享修改", "photoReturnBeanList.size()" + photoReturnBeanList.size() + "===="
                        + "oldSelectImage.size()" + oldSelectImage.size());
                additionStringMap.put("userId",userId);
                additionStringMap.put("loginId",loginId);
                additionStringMap.put("sharingId",msharingObjsBean.oid);
                additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                // size is the total of new and kept photos, except that a total of exactly 10 is
                // counted as 9. So 3 new plus 2 kept gives 5, and 6 plus 4 gives 9.
                int size=9;
                if ((photoReturnBeanList.size() + oldSelectImage.size()) != 10) {
                    size=photoReturnBeanList.size() + oldSelectImage.size();
                }
                // A sharing needs at least one photo. With none, a toast asks for one and nothing
                // is sent.
                if(size<1){
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }

                // The request is sent only when size equals the grid's item count minus one.
                // Otherwise a toast is shown and the dialog is closed, so the user can press again
                // once the counts agree.
                if (size==mCustomGridView.getCount()-1) {
                    HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Debuglog.i("PublishSportSharingActivity修改", "失敗");
                            DialogShowLogic.dimissDialog();
                        }
                        @Override
                        public void onResponse(String s, int i) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishSportSharingActivity修改", "成功" + s);
                            String sharinContentStr;
                            // Share text is the check-in label followed by the date, then a comma,
                            // a line break and the offer text when the offer is not empty.
                            if (editYourOffer.getText().toString().equals("")) {
                                sharinContentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                            } else {
                                sharinContentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + ",\n" + editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String webPageURL = jsonObject.getString("webPageURL");
                                WechatShareBean wechatShareBean = new WechatShareBean();
                                wechatShareBean.setWebPageURL(webPageURL);
                                wechatShareBean.setSharingName(editName.getText().toString());
                                // A preview image is always found here: size was at least 1, so
                                // when no new uploads exist, oldSelectImage has an item 0.
                                if(photoReturnBeanList.size()>0){
                                    wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                }else {
                                    wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                }

                                // Registered under "sharing" so this screen can be closed as a
                                // group with the other publish screens once sharing is done.
                                SynoriaApplication.addDestoryActivity(PublishShopTourSharingActivity.this, "sharing");
                                wechatShareBean.setSharingContent(sharinContentStr);
                                Intent intent = new Intent(PublishShopTourSharingActivity.this, PublishShareSuccessActivity.class);
                                intent.putExtra("wechatShareBean", wechatShareBean);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    ToastUtils.showToast(this,getResources().getString(com.login.R.string.sAlertLoading));
                    DialogShowLogic.dimissDialog();
                }


            }else {
                for (int j = 0; j < photoReturnBeanList.size(); j++) {
                    photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                    String id = photoReturnBeanList.get(j).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(j).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(j).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(j).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);
                }
                // A new sharing counts only its new uploads, again treating exactly 10 as 9, and
                // it must match the grid count minus one the same way as the edit path.
                int size=9;
                if (photoReturnBeanList.size() != 10) {
                    size=photoReturnBeanList.size();
                }
                if(size<1){
                    ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet) + getResources().getString(com.login.R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                if (size==mCustomGridView.getCount()-1) {
                    String userIdStr = SettingUtil.getInstance().getUserId() + "";
                    String loginIdStr = SettingUtil.getInstance().getLoginId() + "";
                    // The gender is put again just before sending, so the default 0 goes out even
                    // if no radio button fired.
                    additionStringMap.put(guestTypeKey,""+typeGuestType);///设置男女限制
                    additionStringMap.put("userId", userIdStr);
                    additionStringMap.put("loginId", loginIdStr);
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Debuglog.i("PublishShopTourSharingActivity", "onError");
                            DialogShowLogic.dimissDialog();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("PublishShopTourSharingActivity上传", "response" + s);
                            String sharinContentStr;
                            if (editYourOffer.getText().toString().equals("")) {
                                sharinContentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn;
                            } else {
                                sharinContentStr = getString(com.login.R.string.sHotelCheckIn) + dateStrIn + "\n" + editYourOffer.getText().toString();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // Unlike the edit path, a new sharing opens the share screen only
                                // when the response code is "1". Other codes close the dialog and
                                // do nothing else.
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    String webPageURL = jsonObject.getString("webPageURL");
                                    WechatShareBean wechatShareBean = new WechatShareBean();
                                    wechatShareBean.setWebPageURL(webPageURL);
                                    wechatShareBean.setSharingName(editName.getText().toString());
                                    // The image URI is set only when there is an upload. size was
                                    // checked to be at least 1, so one should always exist by this
                                    // point.
                                    if(photoReturnBeanList.size()>0){
                                        wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }
                                    wechatShareBean.setSharingContent(sharinContentStr);
                                    SynoriaApplication.addDestoryActivity(PublishShopTourSharingActivity.this, "sharing");
                                    Intent intent = new Intent(PublishShopTourSharingActivity.this, PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean", wechatShareBean);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });


                } else {
                    // Shown when the photo count and the grid don't agree yet. The dialog closes
                    // and the user has to press publish again.
                    com.synoria.utils.ToastUtils.showToast(this, "正在上传照片，请稍候。");
                    DialogShowLogic.dimissDialog();
                }


            }

        }
    }
    //发布判断条件
    private boolean initTost(){
        // Checks in order name, location text, check-in date, check-in time and share price. The
        // first empty one shows a toast naming it and returns false, and the later ones are not
        // checked.
        if(TextUtils.isEmpty(editName.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseInput)+" "+mContext.getString(com.login.R.string.sHotelName));
            return false;
        }
        if(TextUtils.isEmpty(tvLocation.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sHotelLocation));
            return false;
        }
        if(TextUtils.isEmpty(tvCheckInDate.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }
        if(TextUtils.isEmpty(tvCheckInTime.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sSportCheckInTime));
            return false;
        }
        if(TextUtils.isEmpty(editSharePrice.getText().toString())){
            ToastUtils.showToast(mContext,mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sTotalPrice));
            return false;
        }
        return true;

    }
//选择返回时间
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, such as backing out of the calendar, are ignored, so the earlier
        // date and flags stay as they were.
        if (data == null) {
            return;
        }
        if (requestCode == 0) {
            // The date is formatted once as "yyyy-MM-dd" in the app locale and used for both the
            // label and dateStrIn.
            date = (Date) data.getSerializableExtra("date");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
            dateStrIn = sdf.format(date);
            // The whole date is compared with today's date to set isToday.
            isToday = Tools.isSameDay(date, new Date());
            tvCheckInDate.setText(sdf.format(date));
            // Only here is the date written to the map and marked as set, which then allows the
            // time dialog to open.
            if (date != null) {
                additionStringMap.put(checkInDateKey, dateStrIn);
                isCheckInDateSet = true;
            }

        }
    }


    @Override
    public void onClickBack(View v) {

        int viewId = v.getId();
        if (viewId == com.login.R.id.btnBack) {
            createExitDialog(mContext, additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        } else {
            createExitDialog(mContext, additionStringMap);
        }
    }
}

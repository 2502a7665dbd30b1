/*
 * Collects a visit-tour sharing and publishes it, either as a new sharing or as an update of the
 * stored sharing held by SynoriaApplication. The form covers name, address, map location, check-in
 * date and time, price, category, guest counts, guest type, offer, details and uploaded photos or
 * videos. Every form value goes into one string map, additionStringMap. The publish click copies
 * the text fields into it, packs a subset into an additionInfo JSON, attaches the photo list as
 * JSON and hands the map to HttpUtiils. Picked places, server upload replies and removed images
 * arrive as EventBus events, while the check-in date returns through onActivityResult with request
 * code 0. initView must run before anything writes to the map, because initView creates it.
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
import com.zhy.http.okhttp.OkHttpUtils;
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
 * Implements View.OnClickListener so that one onClick serves the publish button and every picker
 * field, telling them apart by view id.
 */
public class PublishVisitTourSharingActivity extends  PublishBaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate; toasts, dialogs and intents use it, including inside anonymous
     * callbacks where this would mean the callback.
     */
    private Context mContext;

    /**
     * Keys under which form values are stored in additionStringMap, which is handed whole to
     * HttpUtiils. Publish also reads several of them back by literal string (shareCategory,
     * checkInTime, address, totalGuest, offerPlace, gender, yourOffer), so renaming a key here
     * means changing those literals too.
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
    private String sharePriceCurrencyKey="currency";
    /**
     * Guest type from the radio group: 1 for the male button, 2 for the female button, 0 for
     * anything else. A new sharing sends this value as gender even when the group was never
     * touched.
     */
    private int typeGuestType = 0;

    /**
     * Not created here but in initView; it is also passed to createExitDialog when the user backs
     * out.
     */
    private Map<String, String> additionStringMap;

    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView noRadioButton;
    private RadioGroup radiogroupVisitTourGuestType;
    private String loginId ;
    private String userId ;
    private HotelSharingDialog hotelSharingDialog;
    private EditText editShareInformation;
    private DelEditText editName;
    private DelEditText editAddress;

    private TextView tvLocation;

    private TextView tvCheckInDate;
    private TextView tvCheckInTime;
    private TextView tvCategoryValue;
    private TextView tvTotalGuestValue;
    private TextView tvOfferedPlacesNbValue;

    private DelEditText editSharePrice;
    private TextView tvSharePriceUnit;

    private TextView tvPublish;
    private DelEditText editYourOffer;
    private MarqueeTextView topTitle;
    /**
     * Replaced by a fresh instance on every publish press before it is filled.
     */
    private SharingJsonBean sharingJsonBean = new SharingJsonBean();
    /**
     * Last date returned by the calendar; it is handed back to the calendar as its starting date
     * and is null until a first pick.
     */
    private Date date;
    
    /**
     * Message code for an address looked up in the background; it must stay equal to the case
     * label in handleMessage.
     */
    public int GET_ADDRESS = 99;
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. It is
     * the only path by which the background address lookup in edit mode reaches tvLocation.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Case 99 is the value of GET_ADDRESS. A null obj leaves the location text unchanged,
            // and any other what value is ignored.
            switch (msg.what) {
            case 99:
                if (msg.obj != null) {
                    String address = msg.obj.toString();
                    tvLocation.setText(address);
                }
                break;
            }
        }
        
    };
    

    // 记录手指按下时的位置
    private float downY;
    /**
     * Stores the Y position of each touch-down on the image grid into downY, then falls through to
     * the empty ACTION_MOVE case.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent ev) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            // Returning false leaves every touch unconsumed, so the grid still scrolls and
            // delivers item clicks.
            return false;
        }
    };

    /**
     * Server replies for files uploaded in this session, kept in arrival order with duplicates.
     * Publish removes cancelled entries and repeated ids from it before building the upload list.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();//服务器返回的所有的图片、视频
    /**
     * New picks that the user removed again. At publish time they are matched against
     * photoReturnBeanList by compressed path, and the list holds each item only once.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();//用户取消的图片、视频
    private PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    private List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * isCheckInDateSet gates the check-in time dialog, and isToday is handed to that dialog.
     */
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    private boolean isCheckInTimeSet = false;
    private boolean isToday = false;

    private CustomGridView mCustomGridView;

    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;//每次的图片数据

    /**
     * Images of the stored sharing in edit mode. It is filled from the photos JSON and then shrunk
     * or regrown by ImageItem events, and it stays empty for a new sharing.
     */
    private ArrayList<ImageItem> oldSelectImage;//原有的图片集合
    private MysharingBean.SharingObjs msharingObjsBean;

    private MysharingBean.AdditionInfo mAdditionInfo;
    /**
     * The raw isModify extra; "yes" selects the edit path both in onCreate and on publish.
     */
    private String isModify;
    private ImgGridViewAdapter mAdapter;

    /**
     * Reads the user and login ids as strings, builds the views, then fills the map. The default
     * sharingType code depends on nPageType: the youth and family page types each get their own
     * code, and any other value gets a third. In edit mode the views are filled first, then every
     * key is overwritten from the stored sharing and its additionInfo JSON, sharingType included.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_visit_tour_sharing);
        mContext = this;
        // Registered here and unregistered in onDestroy; the three onEventMainThread methods only
        // receive events in between.
        EventBus.getDefault().register(this);
        userId = "" +  SettingUtil.getInstance().getUserId();
        loginId = "" +  SettingUtil.getInstance().getLoginId();
        msharingObjsBean = SynoriaApplication.getmApplicationSharingObjsBean();//被修改的分享
        oldSelectImage = new ArrayList<ImageItem>();
      
        // Has to come before the map writes below, because initView creates additionStringMap and
        // a put before that would hit a null map.
        initView();
        Bundle bundle = getIntent().getExtras();
        // The extras bundle and the isModify string are dereferenced without a check, here and
        // again on publish, so the starting intent must supply both.
        isModify = bundle.getString("isModify");
        int nPageType = bundle.getInt("nPageType");
        if (nPageType == TripSharListActivity.PAGETYPE_YOUTH) {
            additionStringMap.put(sharingTypeKey, "15");
        } else if (nPageType == TripSharListActivity.PAGETYPE_FAMILY) {
            additionStringMap.put(sharingTypeKey, "115");
        } else {
            additionStringMap.put(sharingTypeKey, "8");
        }
        // Needs both the "yes" flag and a stored sharing. With the flag but no stored sharing,
        // this screen behaves as a new sharing, and publish takes the release branch as well.
        if (isModify.equals("yes") && msharingObjsBean != null)
        {
            Debuglog.i("发布者修改", "发布者修改");
            // additionInfo is a JSON string inside the stored sharing. Its address, check-in time,
            // category, guest counts, gender and offer feed both the views and the map.
            mAdditionInfo = new Gson().fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            additionStringMap.put(sharingTypeKey,msharingObjsBean.sharingType);
            additionStringMap.put(nameKey,msharingObjsBean.sharingName);
            additionStringMap.put(addressKey,mAdditionInfo.address);
            additionStringMap.put(locationXKey,msharingObjsBean.x);
            additionStringMap.put(locationYKey,msharingObjsBean.y);
            additionStringMap.put(checkInDateKey,msharingObjsBean.checkInDate);
            // Seeding dateStrIn lets the success share text show the stored date even if the
            // calendar is never opened. Setting isCheckInDateSet unlocks the time picker in the
            // same way.
            dateStrIn = msharingObjsBean.checkInDate;
            isCheckInDateSet = !TextUtils.isEmpty(dateStrIn);
            additionStringMap.put(checkInTimeKey,mAdditionInfo.checkInTime);
            additionStringMap.put(sharingPriceKey,msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey,msharingObjsBean.currency);
            // Concatenated with an empty string because the map holds only strings.
            additionStringMap.put(categoryKey, ""+mAdditionInfo.shareCategory);
            additionStringMap.put(totalguestKey, mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlacesNbKey, mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey, mAdditionInfo.gender);
            additionStringMap.put(yourOfferKey,mAdditionInfo.yourOffer);
            additionStringMap.put(shareInformationKey,msharingObjsBean.detailedInfo);
        }
    }

    /**
     * Fills every form view from the stored sharing and rebuilds the image grid from its photos
     * JSON. A category outside 1 to 7, a gender other than "0", "1" or "2", or a null guest count
     * leaves that view as the layout defines it.
     */
    private void initModifyView() {//修改界面初始化
        editName.setText(msharingObjsBean.sharingName);
        editAddress.setText(mAdditionInfo.address);
        // The address lookup runs on CommonApplication.zorroHandler, and its result comes back
        // through handler. Until it arrives the location text is empty, so an early publish press
        // is refused by initTost.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // x and y are stored as strings and are parsed to floats here, so both must be
                // numeric text.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x), Float.parseFloat(msharingObjsBean.y));
                
                // obtainMessage carries the address as obj with what set to GET_ADDRESS; sending
                // it to handler moves the view update back to the main thread.
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });
        
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckInTime.setText(mAdditionInfo.checkInTime);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        if (mAdditionInfo.shareCategory == 1) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory1));
        }
        if (mAdditionInfo.shareCategory == 2) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory2));
        }
        if (mAdditionInfo.shareCategory == 3) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory3));
        }
        if (mAdditionInfo.shareCategory == 4) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory4));
        }
        if (mAdditionInfo.shareCategory == 5) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory5));
        }
        if (mAdditionInfo.shareCategory == 6) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory6));
        }
        if (mAdditionInfo.shareCategory == 7) 
        {
            tvCategoryValue.setText(getResources().getText(com.login.R.string.sVisitTourCategory7));
        }
        if (mAdditionInfo.totalGuest != null) 
        {
            // Shows the count followed by the localized people word, so "3" is shown as "3 " plus
            // that word, while the map keeps the bare count.
            tvTotalGuestValue.setText(mAdditionInfo.totalGuest +" "+ getResources().getText(com.login.R.string.sPeople));
        }
        if (mAdditionInfo.offerPlace != null) 
        {
            tvOfferedPlacesNbValue.setText(mAdditionInfo.offerPlace + " "+getResources().getText(com.login.R.string.sPeople));
        }
        // Checks the "0", "1" and "2" values against the no-limit, male and female buttons, the
        // same codes the radio group listener writes.
        if (TextUtils.equals(mAdditionInfo.gender, "0")) 
        {
            noRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "1")) 
        {
            maleRadioButton.setChecked(true);
        }
        if (TextUtils.equals(mAdditionInfo.gender, "2")) 
        {
            femaleRadioButton.setChecked(true);
        }
        editYourOffer.setText(mAdditionInfo.yourOffer);
        editShareInformation.setText(msharingObjsBean.detailedInfo);
        mPhotoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
        // A sharing without photos leaves oldSelectImage empty, and publish then depends on new
        // uploads alone.
        if (msharingObjsBean.photos != null) {
            try {
                // Every entry must carry both url and videoUrl. A missing key throws
                // JSONException, which ends the loop and keeps the items added before it.
                JSONArray jArray = new JSONArray(msharingObjsBean.photos);
                for (int i = 0; i < jArray.length(); i++)
                {

                    ImageItem item = new ImageItem();
                    JSONObject jsonob = jArray.getJSONObject(i);
                    // The single url field serves as both the full image and the thumbnail.
                    String sourcePath    = (String)jsonob.get("url");
                    String zipPath       = (String)jsonob.get("url");
                    String videoCompress = (String)jsonob.get("videoUrl");
                    item.setUrl(sourcePath);
                    item.setThumUrl(zipPath);
                    // Stored items get an empty photo id; on publish an empty id is replaced by a
                    // fixed numeric id before being sent.
                    item.setPhotoId(""+"");
                    item.setVideoUrl(videoCompress);
                    // Marking the item as re-edited sends later ImageItem events for it to
                    // oldSelectImage instead of the cancel list.
                    item.setmReedit(true);
                    // A non-empty videoUrl marks the item as a video and keeps its video URL.
                    // Photo and thumbnail both use "url".
                    if (!videoCompress.equals("")) {
                        item.setVideo(true);
                    }

                  oldSelectImage.add(item);
                }
            } catch (JSONException e) {
                    e.printStackTrace();
            }
        }
        // Replaces whatever the shared static selection list still held with the stored images.
        // The grid-click handler also counts this list.
        Bimp.tempSelectBitmap.clear();//清空上次编辑的图片
        Bimp.tempSelectBitmap.addAll(oldSelectImage);//储存原有的图片
        // A new adapter, built the same way as in initView, is set after the list has been
        // refilled.
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        
    }

    /**
     * Binds the views, picks the currency symbol, wires the guest-type radio group, creates
     * additionStringMap and sets up the image grid.
     */
    private void initView() {
        topTitle = (MarqueeTextView)this.findViewById(com.login.R.id.top_bar_title);
        topTitle.setText(com.login.R.string.sVisitTourSharing);
        editShareInformation = (EditText)findViewById(R.id.edit_share_information);
        editName = (DelEditText)findViewById(R.id.edit_name);
        editAddress = (DelEditText)findViewById(R.id.edit_address);
        tvLocation =(TextView)findViewById(R.id.tv_loation_value);

        tvCheckInDate = (TextView)findViewById(R.id.tv_check_in_date_value);
        tvCheckInTime = (TextView)findViewById(R.id.tv_check_in_time_value);
        editSharePrice = (DelEditText)findViewById(R.id.edit_share_price);
        tvCategoryValue = (TextView)findViewById(R.id.tv_category_value);
        tvTotalGuestValue = (TextView)findViewById(R.id.tv_total_guest_value);
        tvOfferedPlacesNbValue = (TextView)findViewById(R.id.tv_places_number_value);
        tvSharePriceUnit = (TextView) findViewById(R.id.tv_share_price_unit);
        tvPublish = (TextView)findViewById(R.id.btn_publish);
        femaleRadioButton = (MyRadioButtonView) findViewById(R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(R.id.male_btn);
        noRadioButton = (MyRadioButtonView)findViewById(R.id.no_limit);

        // Currency ids 0 to 3 each get a symbol, and any other id leaves the unit text as the
        // layout has it. In edit mode initModifyView later replaces it with the stored currency's
        // symbol.
        currencyID = SettingUtil.getInstance().getCurrency();
        if(currencyID==0)
        {
            tvSharePriceUnit.setText("￥");
        }else if(currencyID==1)
        {
            tvSharePriceUnit.setText("$");
        }
        else if(currencyID==2)
        {
            tvSharePriceUnit.setText("€");
        }else if(currencyID==3)
        {
            tvSharePriceUnit.setText("￡");
        }
        radiogroupVisitTourGuestType = (RadioGroup) this.findViewById(R.id.rediogroup_visit_tour_guest_type);
        // Every change stores the guest type in the map as "1", "2" or "0". The map is only
        // created further down, so the listener must not fire before then.
        radiogroupVisitTourGuestType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.male_btn) {
                    typeGuestType = 1;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                } else if (checkedId == R.id.female_btn) {
                    typeGuestType = 2;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                } else {
                    typeGuestType = 0;
                    additionStringMap.put(guestTypeKey, typeGuestType+"");
                }
            }
        });
        editYourOffer = (DelEditText)findViewById(R.id.edit_your_offer);

        additionStringMap = new HashMap<String, String>();
        setClickListeners();
        //拍照和相册获取照片专用
        mCustomGridView = (CustomGridView) this.findViewById(R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape and four otherwise.
        if(Tools.isLandscape(this))
            mCustomGridView.setNumColumns(7);
        else
            mCustomGridView.setNumColumns(4);
        mAdapter = new ImgGridViewAdapter(this,1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // When the selection is at Bimp.CAN_ADD_MAX_COUNT, every cell opens the preview at
                // its position. Below that limit, the last cell opens the local image picker with
                // style 9 and a slide-in animation, and every other cell opens the preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishVisitTourSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else {
                    if (position == mAdapter.getCount() - 1) {
                        Intent intent = new Intent(PublishVisitTourSharingActivity.this,
                                LocalImageListActivity.class);
                        intent.putExtra("style",9);
                        startActivity(intent);
                        overridePendingTransition(com.login.R.anim.activity_translate_in, com.login.R.anim.activity_translate_out);
                    } else {
                        Intent intent = new Intent(PublishVisitTourSharingActivity.this, AlbumPreviewActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("isPreview", true);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Every listener is this activity, so onClick must handle each id registered here.
     */
    private void setClickListeners() {
        tvPublish.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckInTime.setOnClickListener(this);
        tvCategoryValue.setOnClickListener(this);
        tvTotalGuestValue.setOnClickListener(this);
        tvOfferedPlacesNbValue.setOnClickListener(this);
    }

    /**
     * Receives the place chosen in SelectFromMapActivity, shows its name and stores its
     * coordinates as strings. currState goes back to 0 whether or not an event came, undoing the 5
     * set before the map opened.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean event) {
        if (event != null)
        {
            tvLocation.setText(event.getName());
            additionStringMap.put(locationXKey, event.getX()+ "");
            additionStringMap.put(locationYKey, event.getY()+ "");
            isLocationSet = true;
        }
        SynoriaApplication.currState = 0;
    }

    //接受服务器返回视频、图片地址
    @Subscribe
    public void onEventMainThread(PhotoReturnBean event) {
        // Non-video replies get an empty videoCompression, so their upload entry carries an empty
        // videoUrl. Each reply is appended even if its id is already present; publish removes
        // repeats.
        if (event != null) {
            if (!event.isVideo()) {
                event.setVideoCompression("");
            }
            photoReturnBeanList.add(event);
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Receives images the user removed or restored. Stored items (mReedit) are removed from or
     * added back to oldSelectImage depending on ismReServer. Other items are new picks and go onto
     * the cancel list once.
     */
    @Subscribe
    public void onEventMainThread(ImageItem mImageItem)
    {
        if (mImageItem != null)
        {
            if (mImageItem.ismReedit()) 
            {
                if (mImageItem.ismReServer()) 
                {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片减少"+mImageItem.getUrl());
                    oldSelectImage.remove(mImageItem);
                }else
                {
                    Debuglog.i("取消的回传的照片", "用户修改++这个原来服务器的照片增加"+mImageItem.getUrl());
                    oldSelectImage.add(mImageItem);
                }
            }else {
                Debuglog.i("取消的回传的照片", "这个你上传的照片取消的回传的照片"+mImageItem.getSourcePath());
                if (!cancelPhotoReturnBeanList.contains(mImageItem)) {
                    cancelPhotoReturnBeanList.add(mImageItem);
                }
            }
        }
        // Reset on every event, null included, like the other two handlers.
        SynoriaApplication.currState = 0;
    }
    
    
    
    /**
     * Set in initView from SettingUtil and used only to choose the unit symbol.
     */
    private int currencyID;
    //刷新图像
    @Override
    protected void onResume() {
        // Redraws the grid on return from the picker or the preview, which both work with the
        // shared selection list.
        super.onResume();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Cancels OkHttp requests tagged "ss", empties the shared selection list so the next screen
     * starts without this one's images, and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag("ss");
        Bimp.tempSelectBitmap.clear();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * The publish button validates the form, assembles the map and photo list and sends them. The
     * other ids open the map picker, the calendar or a HotelSharingDialog and write the result
     * into both the view and the map.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_publish) {
                // A fresh list on each press, so a refused attempt leaves nothing behind for the
                // next one.
                photoBeanList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
                // initTost shows a toast for the first missing required field and returns false.
                if (!initTost()) {
                    return;
                }
                additionStringMap.put(nameKey,editName.getText().toString());
                additionStringMap.put(addressKey,editAddress.getText().toString());
                additionStringMap.put(sharingPriceKey,editSharePrice.getText().toString());
                // The share price is sent in the stored currency when modifying, else in the current request currency.
                additionStringMap.put(sharePriceCurrencyKey, isModify.equals("yes") && msharingObjsBean != null && !TextUtils.isEmpty(msharingObjsBean.currency) ? msharingObjsBean.currency : UnitConvert.getRequestCurrencyStr());
                additionStringMap.put(shareInformationKey, editShareInformation.getText().toString());
                additionStringMap.put(yourOfferKey, editYourOffer.getText().toString());
                //取消的照片不需要往服务器传
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    // Drops every upload whose original URL equals the compressed path of a
                    // cancelled image. After a removal, i steps back and the inner loop breaks, so
                    // the element that slid into slot i is checked too. With [A, B, C] and B
                    // cancelled, B goes at i = 1, i returns to 0, and the next pass checks C at
                    // index 1.
                    for (int j = 0; j < cancelPhotoReturnBeanList.size(); j++) {
                        //原图比较
                        if (photoReturnBeanList.get(i).getOldUrl().equals(cancelPhotoReturnBeanList.get(j).getZipPath()))
                        {
                            photoReturnBeanList.remove(i);
                            i--;
                            break;
                        }
                        
                    }
                }
                
                // Removes later entries that share entry i's id, walking j down from the end so
                // that a removal never shifts an index still to be visited. Ids [5, 7, 5, 5] lose
                // index 3 and then index 2, leaving [5, 7].
                for (int i = 0; i < photoReturnBeanList.size(); i++) {
                    for (int j = photoReturnBeanList.size() - 1; j > i; j--) {
                        if (photoReturnBeanList.get(i).getId().equals(photoReturnBeanList.get(j).getId())) {
                            photoReturnBeanList.remove(j);
                        }
                    }
                }

                Debuglog.i("最终回传的照片", "最终回传的照片"+photoReturnBeanList.size());
                // Only non-null, non-empty map values go into the JSON bean, so absent fields are
                // left out of additionInfo. No code in this class puts totalPrice,
                // totalPriceCurrency, star, bedtype, roomName, roomSurface, roomSurfaceUnit or
                // freeBreakfast into the map.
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
                // sharingJsonBean is rebuilt on every press, so a field cleared since an earlier
                // press is left out of additionInfo.
                additionStringMap.put("additionInfo", new Gson().toJson(sharingJsonBean));
                // The loading dialog shown here is dismissed on every path that follows: the
                // photo-count refusals, the sAlertLoading refusal and both HTTP callbacks.
                DialogShowLogic.showDialog(this,"",false);
                //发布者修改
                if (isModify.equals("yes") && msharingObjsBean != null) 
                {
                    // New uploads go into photoBeanList first. Each id must be numeric text,
                    // because Long.parseLong throws otherwise.
                    for (int i = 0; i < photoReturnBeanList.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();

                        //返回的图片地址id
                        String id = photoReturnBeanList.get(i).getId();
                        photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                        photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                        photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                        photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                        photoBeanList.add(photoReturnUploadBean);
                    }
                    // The kept stored images follow, after the new uploads.
                    String photoId = "";
                    for (int i = 0; i < oldSelectImage.size(); i++) {
                        photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();
                        photoId = oldSelectImage.get(i).getPhotoId();
                        if (photoId.equals("")) {
                            photoReturnUploadBean.setPhotoId(2222L);
                        }else
                        {
                            photoReturnUploadBean.setPhotoId(Long.parseLong(photoId));
                        }
                        photoReturnUploadBean.setUrl(oldSelectImage.get(i).getUrl());
                        photoReturnUploadBean.setThumUrl(oldSelectImage.get(i).getThumUrl());
                        photoReturnUploadBean.setVideoUrl(oldSelectImage.get(i).getVideoUrl());
                        photoBeanList.add(photoReturnUploadBean);
                    }

                    Debuglog.i("旅程分享修改", "photoReturnBeanList.size()"+photoReturnBeanList.size()+"====oldSelectImage.size()"+oldSelectImage.size());
                   
                    additionStringMap.put("userId", userId);
                    additionStringMap.put("loginId", loginId);
                    additionStringMap.put("sharingId", msharingObjsBean.oid);
                    // The photos entry is a JSON array of upload beans with id, url, thumbnail and
                    // video URL, built from both sources above.
                    additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                    // Counts new plus kept images, with exactly 10 counted as 9, and refuses zero
                    // with a please-set-photo toast. Otherwise the count must equal the grid's
                    // item count minus one, or the sAlertLoading toast is shown and nothing is
                    // sent. For example, 2 new and 3 kept give 5, so the grid must report 6 items;
                    // 4 new and 6 kept give 10, taken as 9, which is checked against a grid of 10.
                    int length = photoReturnBeanList.size()+oldSelectImage.size() == 10 ? 9 : (photoReturnBeanList.size()+oldSelectImage.size()) ;
                    if (length<1) {
                        ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    if (length == mCustomGridView.getCount()-1) {
                        // The update request carries sharingId set to the stored sharing's oid. On
                        // error the dialog closes and the form stays as it is.
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改", "失敗");
                                
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改", "成功"+response);
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    // Only code "1" goes on to the success screen. Any other code
                                    // or a JSON error leaves the user on the form with the dialog
                                    // closed.
                                    if (jObject.getString("code").equals("1")) {
                                        String url = jObject.getString("webPageURL");
                                        String sharingContent = "";
                                        if (editYourOffer.getText().toString().equals("")) {
                                            // The share text is the check-in label, a colon and
                                            // dateStrIn, plus the offer on a new line when one was
                                            // typed.
                                            sharingContent = getString(com.login.R.string.sHotelCheckIn)+": "+ dateStrIn;
                                        }else {
                                            sharingContent =  getString(com.login.R.string.sHotelCheckIn)+": "+ dateStrIn+"\n" + editYourOffer.getText().toString();
                                        }
                                        WechatShareBean wechatShareBean =  new WechatShareBean();
                                       
                                        wechatShareBean.setWebPageURL(url);
                                        wechatShareBean.setSharingName(editName.getText().toString());
                                        // Uses the first new upload's compressed URL, otherwise
                                        // the first kept image's URL. length was at least 1, so
                                        // with no new uploads oldSelectImage has at least one
                                        // entry.
                                        if (photoReturnBeanList.size() > 0) {
                                            wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        } else
                                        {
                                            wechatShareBean.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        wechatShareBean.setSharingContent(sharingContent);
                                        // Registers this activity under "sharing" with
                                        // SynoriaApplication.addDestoryActivity.
                                        SynoriaApplication.addDestoryActivity(PublishVisitTourSharingActivity.this, "sharing");
                                        // The success screen receives the share bean as an Intent
                                        // extra.
                                        Intent intent = new Intent(PublishVisitTourSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", wechatShareBean);
                                        PublishVisitTourSharingActivity.this.startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else
                    {
                        ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
                        DialogShowLogic.dimissDialog();
                    }

                    
                }else
                {
                    
                    // A new sharing counts only this session's uploads, again taking 10 as 9, and
                    // then applies the same zero and grid-count checks as the update branch.
                    int length = photoReturnBeanList.size() == 10 ? 9 : photoReturnBeanList.size();
                    if (length<1) 
                    {
                        ToastUtils.showToast(mContext, getResources().getString(com.login.R.string.sPleaseSet)+getResources().getString(com.login.R.string.sOnlyPhoto));
                        DialogShowLogic.dimissDialog();
                        return;
                    }
                    if (length == mCustomGridView.getCount()-1) {

                        // Read again into locals that shadow the fields of the same names.
                        String userId = ""+ SettingUtil.getInstance().getUserId();
                        String loginId =   ""+SettingUtil.getInstance().getLoginId();
                        // gender comes from typeGuestType here, so a radio group that was never
                        // touched sends "0".
                        additionStringMap.put(guestTypeKey, typeGuestType+"");
                        additionStringMap.put("userId", userId);
                        additionStringMap.put("loginId", loginId);
                        for (int i = 0; i < photoReturnBeanList.size(); i++) {
                            photoReturnUploadBean = new PhotoReturnBean.PhotoReturnUploadBean();

                            //返回的图片地址id
                            String id = photoReturnBeanList.get(i).getId();
                            // Same rule as in the update branch: the reply id must be numeric
                            // text.
                            photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                            photoReturnUploadBean.setUrl(photoReturnBeanList.get(i).getPhotoUrl());
                            photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(i).getPhotoCompressUrl());
                            photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(i).getVideoCompression());
                            photoBeanList.add(photoReturnUploadBean);
                        }
                        additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                        // The release request sends the map as a new sharing; on error only the
                        // dialog is closed.
                        HttpUtiils.queryTripSharingRelease(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogShowLogic.dimissDialog();

                                Debuglog.i("PublishVisitTourSharingActivity", "onError");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("PublishVisitTourSharingActivity发布", "response"+response);

                                String sharingContent = "";
                                if (editYourOffer.getText().toString().equals("")) {
                                    // Unlike the update branch, no colon and space separate the
                                    // label from the date.
                                    sharingContent = getString(com.login.R.string.sHotelCheckIn)+ dateStrIn;
                                }else {
                                    sharingContent =  getString(com.login.R.string.sHotelCheckIn)+ dateStrIn+"\n" + editYourOffer.getText().toString();
                                }

                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    // webPageURL is read before code is checked, so a reply
                                    // without it throws JSONException and nothing further happens,
                                    // even with code 1.
                                    String url = jObject.getString("webPageURL");
                                    if (jObject.getString("code").equals("1")) {
                                        WechatShareBean wechatShareBean =  new WechatShareBean();
                                        wechatShareBean.setWebPageURL(url);
                                        wechatShareBean.setSharingName(editName.getText().toString());
                                        // length was at least 1 here, so this list is not empty
                                        // and the preview image is always set.
                                        if (photoReturnBeanList.size() > 0) {
                                            wechatShareBean.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }

                                        wechatShareBean.setSharingContent(sharingContent);
                                        Intent intent = new Intent(PublishVisitTourSharingActivity.this, PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean", wechatShareBean);
                                        // Unlike the update branch, registration with
                                        // addDestoryActivity comes after the success screen is
                                        // started.
                                        PublishVisitTourSharingActivity.this.startActivity(intent);
                                        //分享界面销毁
                                        SynoriaApplication.addDestoryActivity(PublishVisitTourSharingActivity.this, "sharing");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else
                    {
                        DialogShowLogic.dimissDialog();

                        ToastUtils.showToast(this, getResources().getString(com.login.R.string.sAlertLoading));
                    }

                }
                
        } else if (viewId == R.id.tv_loation_value) {

            // currState 5 is set before opening the map picker, and the SelectPosBean handler puts
            // it back to 0.
            SynoriaApplication.currState = 5;
            Intent intent = new Intent(mContext, SelectFromMapActivity.class);
            intent.putExtra("isCanSearch", true);
            startActivity(intent);

        } else if (viewId == R.id.tv_check_in_date_value) {

            // Request code 0 is the only one onActivityResult handles.
            Intent intent = new Intent(mContext, TripCalendarActivity.class);
            intent.putExtra("date",date);
            startActivityForResult(intent, 0);
        } else if (viewId == R.id.tv_check_in_time_value) {
            // The time can only be chosen once a date is set, because the dialog is handed
            // isToday, which is only known after a date pick or the stored date.
            if (isCheckInDateSet) {
                hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_SELECT_TIME,isToday);

                hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                    @Override
                    public void onClickCallback(int id) {
                        // Only btn_ok stores the time. Every callback closes the dialog and sets
                        // isCheckInTimeSet, whichever button was pressed.
                        if (id == R.id.btn_ok) {

                            tvCheckInTime.setText(hotelSharingDialog.getDateTextInfo());
                            additionStringMap.put(checkInTimeKey, hotelSharingDialog.getDateTextInfo());
                        }
                        hotelSharingDialog.dismiss();
                        isCheckInTimeSet = true;
                    }
                });
            }else 
            {
                ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" "+mContext.getString(com.login.R.string.sSportCheckInDate));

            }
        } else if (viewId == R.id.tv_category_value) {

            // The view shows the dialog's text while the map stores its integer value as a string,
            // so the screen shows a label and shareCategory holds a number such as "3".
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_SHOP_TOUR_CATEGORY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int id) {
                    if (id == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (id == R.id.btn_ok) {
                        String value = hotelSharingDialog.getSelectedValue();
                        tvCategoryValue.setText(value);
                        additionStringMap.put(categoryKey, hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_total_guest_value) {
            // Total guests and offered places both use the room-capacity dialog, and each stores
            // the selected integer under its own key.
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int id) {
                    if (id == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (id == R.id.btn_ok) {
                        String value = hotelSharingDialog.getSelectedValue();
                        tvTotalGuestValue.setText(value);
                        additionStringMap.put(totalguestKey, hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        } else if (viewId == R.id.tv_places_number_value) {
            hotelSharingDialog = new HotelSharingDialog(mContext, HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback() {

                @Override
                public void onClickCallback(int id) {
                    if (id == R.id.btn_cancel) {
                        hotelSharingDialog.dismiss();
                    } else if (id == R.id.btn_ok) {
                        String value = hotelSharingDialog.getSelectedValue();
                        tvOfferedPlacesNbValue.setText(value);
                        additionStringMap.put(offeredPlacesNbKey, hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Checks the name, location, check-in date, check-in time and price in that order, each by the
     * text currently shown. The first empty one gets a toast and stops the publish. Category,
     * guest counts, offer and details are not checked here.
     */
    private boolean initTost() {
        if (TextUtils.isEmpty(editName.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseInput)+" " + mContext.getString(com.login.R.string.sHotelName));
            return false;
        }

        if (TextUtils.isEmpty(tvLocation.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" " +mContext.getString(com.login.R.string.sHotelLocation));
            return false;
        }

        if (TextUtils.isEmpty(tvCheckInDate.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" " + mContext.getString(com.login.R.string.sCheckInDate));
            return false;
        }

        if (TextUtils.isEmpty(tvCheckInTime.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet)+" " +mContext.getString(com.login.R.string.sSportCheckInTime));
            return false;
        }

        if (TextUtils.isEmpty(editSharePrice.getText().toString())) {
            ToastUtils.showToast(mContext, mContext.getString(com.login.R.string.sPleaseSet) + " "+mContext.getString(com.login.R.string.sSharingPrice));
            return false;
        }
        return true;
    }

    /**
     * The check-in date as yyyy-MM-dd text; the success handlers put it into the share content.
     */
    String dateStrIn;
    String dateStrOut;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data, as when the calendar closes without a pick, changes nothing.
        if (data == null) {
            return;
        }
        if (requestCode == 0) {

            // The whole picked date is compared with today's date. isToday is passed to the
            // check-in time dialog.
            date = (Date) data.getSerializableExtra("date");
            // The shown text and the stored value use this one format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
            // dateStrIn is set here, and in edit mode onCreate first fills it with the stored
            // check-in date.
            dateStrIn = sdf.format(date);
            isToday = Tools.isSameDay(date, new Date());
            tvCheckInDate.setText(sdf.format(date));

            // Only a non-null date updates the map and unlocks the time picker.
            if (date != null) {
                additionStringMap.put(checkInDateKey, dateStrIn);
                isCheckInDateSet = true;
            }
        }
    }

    @Override
    public void onClickBack(View view) {
        // Only the btnBack view opens the exit dialog, which receives the current map.
        if (view.getId() == com.login.R.id.btnBack) {

            createExitDialog(mContext,
                    additionStringMap);
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading dialog is up, back only closes it. A request already sent is not
        // cancelled here, so its callback still runs.
        if (DialogShowLogic.isDialogShowing()) {
            DialogShowLogic.dimissDialog();
        }else {
            createExitDialog(mContext,
                    additionStringMap);

        }
    }

}

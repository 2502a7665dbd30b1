/*
 * Hosts the form for publishing a new hotel room-sharing post or editing an existing one. Each
 * field's value is collected into additionStringMap under its request parameter name, and the
 * publish button sends that map through HttpUtiils. onCreate reads the isModify extra to choose a
 * mode. Editing a stored sharing fills the views and the map from SynoriaApplication's sharing
 * object. A booking extra instead starts a native POI lookup on CommonApplication.zorroHandler,
 * whose result mHandler uses to fill the hotel, dates and prices. EventBus events and the shared
 * Bimp.tempSelectBitmap list track photos, location and removals, and publish filters and merges
 * them before choosing one of three requests.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.tools.ToastUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.map.AlbumPreviewActivity;
import com.synoria.map.SelectFromMapActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.adapters.ImgGridViewAdapter;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.image.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.tripsharing.bean.MysharingBean;
import com.synoria.tripsharing.bean.PhotoReturnBean;
import com.synoria.tripsharing.bean.SharingJsonBean;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.tripsharing.dialogs.HotelSharingDialog;
import com.synoria.utils.Bimp;
import com.synoria.utils.DateUtils;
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
import com.google.gson.Gson;
import com.login.R;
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

public class PublishHotelSharingActivity extends PublishBaseActivity implements View.OnClickListener
{
    private DelEditText editHotelName;
    private DelEditText editSharePrice;
    private TextView tvHotelLocation;
    private TextView tvCheckInDate;
    private TextView tvCheckOutDate;
    private DelEditText editRoomPrice;
    private DelEditText editHotelAddress;
    private MyRadioButtonView maleRadioButton;
    private MyRadioButtonView femaleRadioButton;
    private MyRadioButtonView noRadioButton;
    private EditText editHotelShareInformation;
    private ImgGridViewAdapter mAdapter;
    private TextView tvRoomCapacity;
    private TextView tvPlaceNumber;
    private TextView tvBedType;
    private TextView tvFreeBreakfast;
    private TextView tvStar;
    private TextView tvTotalPriceUnit;
    private TextView tvSharePriceUnit;
    private DelEditText editRoomName;
    private DelEditText editRoomSurface;
    private DelEditText editYourOffer;
    private TextView btnPublish;
    private RadioGroup guestTypeRadioGroup;
    private RadioGroup roomSurfaceRadioGroup;
    private HotelSharingDialog hotelSharingDialog;
    /**
     * Holds every form value under its request parameter name. Prefill, the field listeners, the
     * dialog callbacks, the map event and the publish click all write here, the exit dialog
     * receives it, and each request sends it. A later write to a key replaces an earlier one, so
     * the value present at publish time wins.
     */
    private Map<String, String> additionStringMap = new HashMap<String, String>();;
    /**
     * Message code that mHandler treats as a successful POI lookup posted by getNativeData.
     */
    public static final int GET_DATA_SUCCESS = 1;
    /**
     * Photos already on the server in edit mode, or the hotel picture from a lookup. Event
     * callbacks add and remove items, and the edit path sends each one again alongside the new
     * uploads.
     */
    private ArrayList<ImageItem> oldSelectImage; //用户已经选择好的图片
    /**
     * Last date returned by the calendar; both date fields pass it as the calendar's starting
     * date, and it is null before any pick.
     */
    private Date date;
    private String surfaceUnitID = "1"; //面积单位
    private CheckOutBean mCheckOutBean; //预定返回的实体
    private CustomGridView mCustomGridView;
    /**
     * Request parameter names used as keys of additionStringMap; the edit path also copies several
     * of them into the additionInfo JSON built from SharingJsonBean.
     */
    private final String sharingTypeKey = "sharingType";
    private final String hotelNameKey = "sharingName";
    private final String hotelAddressKey = "address";

    private final String locationXKey = "posX";
    private final String locationYKey = "posY";

    private final String checkInDateKey = "checkInDate";
    private final String checkOutDateKey = "checkOutDate";

    private final String roomPriceKey = "totalPrice";
    private final String roomPriceCurrencyKey = "totalPriceCurrency";
    private final String sharePriceKey = "sharingPrice";
    private final String sharePriceCurrencyKey = "currency";
    private final String starKey = "star";
    private final String roomCapacityKey = "totalGuest";
    private final String offeredPlaceNBKey = "offerPlace";
    private final String guestTypeKey = "gender";
    private final String bedTypeKey = "bedtype";
    private final String roomNameKey = "roomName";
    private final String roomSurfaceKey = "roomSurface";
    private final String roomSurfaceUnitKey = "roomSurfaceUnit";
    private final String freeBreakfastKey = "freeBreakfast";
    private final String yourOfferKey = "yourOffer";
    private final String hotelInformationKey = "detailedInfo";
    String userId;
    String loginId;
    /**
     * Currency setting read in initView to pick the default price symbols.
     */
    private int currencyID;
    /**
     * The stored sharing being edited and its additionInfo parsed by Gson in onCreate;
     * initModifyView reads both.
     */
    private MysharingBean.SharingObjs msharingObjsBean;
    private MysharingBean.AdditionInfo mAdditionInfo;
    private MarqueeTextView topTitle;
    /**
     * Mode string from the isModify extra; mHandler sets it to "yes" after a hotel lookup so that
     * publish takes the edit path.
     */
    String isModify;
    /**
     * True only after mHandler receives a POI lookup result; in the edit path it routes publish to
     * queryTripSharingHotal instead of queryTripSharingUpdate.
     */
    private boolean isHotel;
    private ExpediaOrderBean mExpediaOrderBean;
    /**
     * Check-in and check-out text used in the share description after a successful publish; set by
     * prefill and by onActivityResult.
     */
    String dateStrIn;
    String dateStrOut;
    /**
     * Thumbnail URL of the looked-up hotel picture, used as the share image after
     * queryTripSharingHotal succeeds.
     */
    private String hotelThumUrl;
    private Context mContext;

    /**
     * Message code that handler accepts for an address string; both background address lookups
     * send it.
     */
    public int GET_ADDRESS = 99;

    /**
     * The "isModify" extra must be present: it is dereferenced with equals() and a missing extra
     * throws. Its values select the mode. "yes" means edit the sharing held in
     * SynoriaApplication. "credit" means prefill from a CheckOutBean. "expediaBean" means prefill
     * from an ExpediaOrderBean. Any other value opens an empty form.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_publish_hotel_sharing);
        // The ids are turned into strings because the map holds only strings; they join the
        // request in the edit path.
        userId = SettingUtil.getInstance().getUserId() + "";
        loginId = SettingUtil.getInstance().getLoginId() + "";

        mContext = this;
        // Registered before any screen that posts events can be opened; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Read from the application; the edit branch below needs it to be non-null.
        msharingObjsBean =  SynoriaApplication.getmApplicationSharingObjsBean();
        oldSelectImage =new ArrayList<ImageItem>();
        // Views must be bound before any branch below writes into them.
        initView();
        Bundle bundle =getIntent().getExtras();
        isModify = bundle.getString("isModify");
        // The page type only picks the default sharingType value; the youth page and any unknown
        // page both give "1".
        int nPageType = bundle.getInt("nPageType");
        if(nPageType == TripSharListActivity.PAGETYPE_YOUTH){
            additionStringMap.put(sharingTypeKey,"1");
        }
        else if(nPageType == TripSharListActivity.PAGETYPE_FAMILY){
            additionStringMap.put(sharingTypeKey,"101");
        }else{
            additionStringMap.put(sharingTypeKey,"1");
        }
        // Edit mode needs both the "yes" extra and a stored sharing; "yes" without a stored
        // sharing opens the form empty.
        if(isModify.equals("yes")&&msharingObjsBean!=null){
            Debuglog.i("发布者修改","发布者修改");
            Gson gson2 = new Gson();
            // additionInfo is a JSON string inside the sharing. Gson turns it into AdditionInfo,
            // which initModifyView reads, so this parse must come first.
            mAdditionInfo = gson2.fromJson(msharingObjsBean.additionInfo, MysharingBean.AdditionInfo.class);
            initModifyView();
            // Replaces the page-type default set above with the stored sharing type.
            additionStringMap.put(sharingTypeKey,msharingObjsBean.sharingType);
            additionStringMap.put(hotelNameKey,msharingObjsBean.sharingName);
            additionStringMap.put(hotelAddressKey,mAdditionInfo.address);
            additionStringMap.put(locationXKey,msharingObjsBean.x);
            additionStringMap.put(locationYKey,msharingObjsBean.y);
            additionStringMap.put(checkInDateKey,msharingObjsBean.checkInDate);
            additionStringMap.put(checkOutDateKey,msharingObjsBean.checkOutDate);
            // Kept for the share description shown after publishing.
            dateStrIn = msharingObjsBean.checkInDate;
            dateStrOut = msharingObjsBean.checkOutDate;
            additionStringMap.put(roomPriceKey,mAdditionInfo.totalPrice);
            additionStringMap.put(roomPriceCurrencyKey,mAdditionInfo.totalPriceCurrency);
            additionStringMap.put(sharePriceKey,msharingObjsBean.sharingPrice);
            additionStringMap.put(sharePriceCurrencyKey,msharingObjsBean.currency);
            additionStringMap.put(starKey,mAdditionInfo.star);
            additionStringMap.put(roomCapacityKey,mAdditionInfo.totalGuest);
            additionStringMap.put(offeredPlaceNBKey,mAdditionInfo.offerPlace);
            additionStringMap.put(guestTypeKey,mAdditionInfo.gender);
            additionStringMap.put(bedTypeKey,mAdditionInfo.bedtype);
            additionStringMap.put(roomNameKey,mAdditionInfo.roomName);
            additionStringMap.put(roomSurfaceKey,mAdditionInfo.roomSurface);
            additionStringMap.put(roomSurfaceUnitKey,mAdditionInfo.roomSurfaceUnit);
            additionStringMap.put(freeBreakfastKey,mAdditionInfo.freeBreakfast);
            additionStringMap.put(yourOfferKey,mAdditionInfo.yourOffer);
            additionStringMap.put(hotelInformationKey,msharingObjsBean.detailedInfo);
        }
        if(isModify.equals("credit")){
            // A missing booking extra leaves the form empty.
            mCheckOutBean = (CheckOutBean) getIntent().getSerializableExtra("checkOutBean");
            if (mCheckOutBean!=null){
                StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                staticPOIInfo.m_sStaticName = mCheckOutBean.getStaticName();
                // The int casts drop any fractional part of the booking's latitude and longitude
                // before the native lookup.
                staticPOIInfo.m_nStaticLat = (int)mCheckOutBean.getStaticLat();
                staticPOIInfo.m_nStaticLng = (int)mCheckOutBean.getStaticLng();
                // The booking's dates and prices are filled in only by mHandler, so they appear
                // only if this lookup finds a POI.
                getNativeData(staticPOIInfo);
            }
        }
        if(isModify.equals("expediaBean")){
            mExpediaOrderBean = (ExpediaOrderBean) getIntent().getSerializableExtra("expediaOrderBean");
            // Needs the booking's additional info, which carries the hotel name and position.
            if (mExpediaOrderBean!=null&&mExpediaOrderBean.getAdditionalInfo()!=null){
                StaticPOIInfo staticPOIInfo = new StaticPOIInfo();
                staticPOIInfo.m_sStaticName = mExpediaOrderBean.getAdditionalInfo().getStaticName();
                staticPOIInfo.m_nStaticLat = (int)mExpediaOrderBean.getAdditionalInfo().getStaticLat();
                staticPOIInfo.m_nStaticLng = (int)mExpediaOrderBean.getAdditionalInfo().getStaticLng();
                getNativeData(staticPOIInfo);
            }
        }

    }





    /**
     * Runs three native CTopWnd queries on CommonApplication.zorroHandler: the POI id matching the
     * static name and position, the recommend record for that single id, and the id's TTS intro
     * bytes. Only when at least one record comes back does it post GET_DATA_SUCCESS to mHandler
     * with the first record and the intro text. With no record, nothing is posted and the form
     * stays as it was.
     */
    public void getNativeData(final StaticPOIInfo staticPOIInfo){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int nPoiId = CTopWnd.GetPoiIDByStaticInfo(staticPOIInfo);

                long arraryID []={nPoiId};
                RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendInfoByPoiIds(arraryID);
                byte[] baPoiTTSIntro = CTopWnd.GetPoiTTSIntroById(nPoiId);
                String sDescription = "";
                if(baPoiTTSIntro!=null){
                    // Decoded with the platform default charset; a null intro leaves the
                    // description empty.
                    sDescription = new String(baPoiTTSIntro);
                }
                if (recommendPOIBeans!=null&&recommendPOIBeans.length>0){
                    // The result crosses back through mHandler because views may only be changed
                    // on the main thread.
                    Message message = mHandler.obtainMessage();
                    message.what =GET_DATA_SUCCESS;
                    Bundle data = new Bundle();
                    data.putString("description",sDescription);
                    data.putSerializable("recommendBean", recommendPOIBeans[0]);
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
            }
        });
    }
    /**
     * Applies a POI lookup result. It fills the name, address, star, description and picture,
     * copies them into the map, then fills the dates and prices from whichever booking was passed
     * in. Setting isHotel and isModify here makes publish take the edit path with
     * queryTripSharingHotal.
     */
    Handler mHandler = new Handler(){
        public void handleMessage (Message msg){//此方法在ui线程运行
            if (msg.what==GET_DATA_SUCCESS){
                isHotel  =true;
                isModify = "yes";
                Bundle data = msg.getData();
                String description = data.getString("description");
                final RecommendPOIBean recommendPoIBean =(RecommendPOIBean) data.getSerializable("recommendBean");
                if (recommendPoIBean!=null){
                    ImageItem imageItem =new ImageItem();
                    editHotelName.setText(recommendPoIBean.m_strTitle);
                    editHotelAddress.setText(recommendPoIBean.m_strAddress);
                    // The readable location name is looked up in the background and returned to
                    // handler as GET_ADDRESS, which writes it to tvHotelLocation.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String address = CTopWnd.GetAddressByPosition(recommendPoIBean.m_fPtX,recommendPoIBean.m_fPtY);
                            handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
                        }
                    });
                    // Star codes 0 to 5 each pick a label, and any other code leaves the label as
                    // it was. The map below stores the raw code, not the label.
                    if(recommendPoIBean.m_nStarCuisine==0){
                        tvStar.setText(getResources().getText(R.string.sOneStarHotel));
                    }
                    if(recommendPoIBean.m_nStarCuisine==1){
                        tvStar.setText(getResources().getText(R.string.sNoStarHotel));
                    }
                    if(recommendPoIBean.m_nStarCuisine==2){
                        tvStar.setText(getResources().getText(R.string.sTwoStarHotel));
                    }
                    if(recommendPoIBean.m_nStarCuisine==3){
                        tvStar.setText(getResources().getText(R.string.sThreeStarHotel));
                    }
                    if(recommendPoIBean.m_nStarCuisine==4){
                        tvStar.setText(getResources().getText(R.string.sFourStarHotel));
                    }
                    if(recommendPoIBean.m_nStarCuisine==5){
                        tvStar.setText(getResources().getText(R.string.sFiveStarHotel));
                    }
                    editHotelShareInformation.setText(description);


                    // The same picture path yields two URLs: the false flag builds the thumbnail
                    // kept for sharing, and the true flag builds the image URL.
                    String thumUrl = Tools.getOnlinePicUrl(recommendPoIBean.m_sOnlineRelativePath, ""+recommendPoIBean.m_lPicId, false);

                    hotelThumUrl = thumUrl;
                    String url = Tools.getOnlinePicUrl(recommendPoIBean.m_sOnlineRelativePath, ""+recommendPoIBean.m_lPicId, true);
                    imageItem.setUrl(url);
                    // Marked as re-editable with a fixed photo id, so publish sends it through
                    // oldSelectImage like a photo already on the server.
                    imageItem.setPhotoId("888888888");
                    imageItem.setThumUrl(thumUrl);
                    imageItem.setmReedit(true);
                    oldSelectImage.add(imageItem);
                    // Appends to the shared list the grid shows; a fresh adapter then redraws the
                    // grid.
                    Bimp.tempSelectBitmap.addAll(oldSelectImage);
                    mAdapter = new ImgGridViewAdapter(PublishHotelSharingActivity.this,1);
                    mCustomGridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    additionStringMap.put(hotelNameKey,recommendPoIBean.m_strTitle);
                    additionStringMap.put(hotelAddressKey,recommendPoIBean.m_strAddress);
                    // The position is stored as the decimal text of the float coordinates.
                    additionStringMap.put(locationXKey,recommendPoIBean.m_fPtX+"");
                    additionStringMap.put(locationYKey,recommendPoIBean.m_fPtY+"");
                    additionStringMap.put(starKey,recommendPoIBean.m_nStarCuisine+"");
                    additionStringMap.put(hotelInformationKey,description);
                }
                // Booking from the expediaBean mode; DateUtils.strToDa converts its dates for both
                // the views and the map.
                if (mExpediaOrderBean!=null){
                    Debuglog.i("时间格式的转换","时间格式的转换"+ DateUtils.strToDa(mExpediaOrderBean.getArrivalDate()));
                    tvCheckInDate.setText(DateUtils.strToDa(mExpediaOrderBean.getArrivalDate()));
                    tvCheckOutDate.setText(DateUtils.strToDa(mExpediaOrderBean.getDepartureDate()));
                    dateStrIn = DateUtils.strToDa(mExpediaOrderBean.getArrivalDate());
                    dateStrOut = DateUtils.strToDa(mExpediaOrderBean.getDepartureDate());
                    editRoomPrice.setText(mExpediaOrderBean.getChargeableRate()+"");
                    tvTotalPriceUnit.setText(UnitConvert.getPriceString(mExpediaOrderBean.getChargeableCurrency()));
                    // The (int) cast applies before /2, so the rate is truncated and then halved
                    // with integer division: 199.99 becomes 199, then 99.
                    editSharePrice.setText((int)mExpediaOrderBean.getChargeableRate()/2+"");
                    tvSharePriceUnit.setText(UnitConvert.getPriceString(mExpediaOrderBean.getChargeableCurrency()));
                    additionStringMap.put(checkInDateKey,DateUtils.strToDa(mExpediaOrderBean.getArrivalDate()));
                    additionStringMap.put(checkOutDateKey,DateUtils.strToDa(mExpediaOrderBean.getDepartureDate()));
                    additionStringMap.put(roomPriceKey,mExpediaOrderBean.getChargeableRate()+"");
                    additionStringMap.put(roomPriceCurrencyKey,mExpediaOrderBean.getChargeableCurrency());
                    additionStringMap.put(sharePriceKey,(int)mExpediaOrderBean.getChargeableRate()/2+"");
                    additionStringMap.put(sharePriceCurrencyKey,mExpediaOrderBean.getChargeableCurrency());
                }

                // Check-in and check-out are converted with second2Str, so the booking stores them
                // in seconds. The room price chains three operFloat calls over price, tax fee and
                // online gross profit. The share price is half that room price cut to the cent, so
                // it is never above half (which publishing refuses), and the same value goes to the
                // view and to the map.
                if (mCheckOutBean!=null){
                    String checkIn = DateUtils.second2Str(mCheckOutBean.getCheckIn(), DateUtils.ZH_TIME_FORMAT_TWO);
                    String checkOut = DateUtils.second2Str(mCheckOutBean.getCheckOut(), DateUtils.ZH_TIME_FORMAT_TWO);
                    float roomPrice = Tools.operFloat(Tools.operFloat(mCheckOutBean.getPrice(), mCheckOutBean.getTaxFeePrice(), 1),mCheckOutBean.getGrossProfitOnline(), 1);
                    // Worked example: a room price of 100.99 gives 100.99 × 50 = 5049.5 (just
                    // under, in float), which floors to 5049 and divides by 100 to 50.49.
                    float sharePrice = (float) (Math.floor(roomPrice * 50) / 100);
                    tvCheckInDate.setText(checkIn+"");
                    tvCheckOutDate.setText(checkOut+"");
                    dateStrIn = checkIn;
                    dateStrOut = checkOut;

                    editRoomPrice.setText(roomPrice+"");
                    tvSharePriceUnit.setText(UnitConvert.getPriceUnit(mCheckOutBean.getUnit()));

                    editSharePrice.setText(sharePrice+"");
                    tvSharePriceUnit.setText(UnitConvert.getPriceUnit(mCheckOutBean.getUnit()));

                    additionStringMap.put(checkInDateKey,checkIn+"");
                    additionStringMap.put(checkOutDateKey, checkOut+"");
                    additionStringMap.put(roomPriceKey,roomPrice+"");
                    // The map stores the currency code from getCurrencySrting, while the view
                    // shows the symbol from getPriceUnit.
                    additionStringMap.put(roomPriceCurrencyKey,UnitConvert.getCurrencySrting(mCheckOutBean.getUnit()));
                    additionStringMap.put(sharePriceKey,sharePrice+"");
                    additionStringMap.put(sharePriceCurrencyKey,UnitConvert.getCurrencySrting(mCheckOutBean.getUnit()));
                }
                Debuglog.i("!!@@","descrption-->"+description+" recommendPoIBean-->"+recommendPoIBean);
            }
        }
    };
    /**
     * Fills the views from the stored sharing and its parsed AdditionInfo, then rebuilds the photo
     * grid from the sharing's photos JSON. mAdditionInfo must already be parsed. Star and bed
     * codes outside 1 to 5, and null counts, leave the layout's default text.
     */
    private void initModifyView() {
        // Cleared first so photos left in the shared list by an earlier screen do not join this
        // sharing's photos.
        Bimp.tempSelectBitmap.clear();
        // Both price labels take the sharing's currency.
        tvSharePriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        tvTotalPriceUnit.setText(UnitConvert.getPriceString(msharingObjsBean.currency));
        editHotelName.setText(msharingObjsBean.sharingName);
        editHotelAddress.setText(mAdditionInfo.address);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // x and y are stored as strings and parsed here, inside the background task, so
                // they must hold numeric text.
                String address = CTopWnd.GetAddressByPosition(Float.parseFloat(msharingObjsBean.x),Float.parseFloat(msharingObjsBean.y));
                handler.sendMessage(handler.obtainMessage(GET_ADDRESS, address));
            }
        });

        // Dates are shown as stored; onCreate also keeps them in dateStrIn and dateStrOut.
        tvCheckInDate.setText(msharingObjsBean.checkInDate);
        tvCheckOutDate.setText(msharingObjsBean.checkOutDate);
        editRoomPrice.setText(mAdditionInfo.totalPrice);
        editSharePrice.setText(msharingObjsBean.sharingPrice);
        try{
            if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("1")){
                tvStar.setText(getResources().getText(R.string.sOneStarHotel));
            }
            if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("2")){
                tvStar.setText(getResources().getText(R.string.sTwoStarHotel));
            }
            if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("3")){
                tvStar.setText(getResources().getText(R.string.sThreeStarHotel));
            }
            if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("4")){
                tvStar.setText(getResources().getText(R.string.sFourStarHotel));
            }
            if(mAdditionInfo.star!=null&&mAdditionInfo.star.equals("5")){
                tvStar.setText(getResources().getText(R.string.sFiveStarHotel));
            }
        }catch (NullPointerException e){}

        // Counts are shown as the number followed by the people label.
        if(mAdditionInfo.totalGuest!=null){
            tvRoomCapacity.setText(mAdditionInfo.totalGuest+" "+getResources().getText(R.string.sPeople));
        }
        if(mAdditionInfo.offerPlace!=null){
            tvPlaceNumber.setText(mAdditionInfo.offerPlace+" "+getResources().getText(R.string.sPeople));
        }
        try{
            if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("1")){
                tvBedType.setText(getResources().getText(R.string.sBedTypeTwinBed));
            }
            if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("2")){
                tvBedType.setText(getResources().getText(R.string.sBedTypeQueenBed));
            }
            if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("3")){
                tvBedType.setText(getResources().getText(R.string.sBedTypeKingBed));
            }
            if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("4")){
                tvBedType.setText(getResources().getText(R.string.sBedTypeSofa));
            }
            if(mAdditionInfo.bedtype!=null&&mAdditionInfo.bedtype.equals("5")){
                tvBedType.setText(getResources().getText(R.string.sBedTypeSuperposedBed));
            }
        }catch (NullPointerException e){}

        editRoomName.setText(mAdditionInfo.roomName);
        editRoomSurface.setText(mAdditionInfo.roomSurface);
        if(mAdditionInfo.freeBreakfast!=null){
            tvFreeBreakfast.setText(mAdditionInfo.freeBreakfast+" "+getResources().getText(R.string.sPeople));
        }
        // Each gender test is wrapped on its own, so a null gender leaves all three buttons
        // unchecked; "1", "2" and "0" select male, female and no limit.
        try{

            if(mAdditionInfo.gender.equals("1"))
                maleRadioButton.setChecked(true);
        }catch (NullPointerException e){}
        try{
            if(mAdditionInfo.gender.equals("2"))
                femaleRadioButton.setChecked(true);
        }catch (NullPointerException e){}
        try{
            if(mAdditionInfo.gender.equals("0"))
                noRadioButton.setChecked(true);
        }catch (NullPointerException e){}

        editYourOffer.setText(mAdditionInfo.yourOffer);
        editHotelShareInformation.setText(msharingObjsBean.detailedInfo);
        mPhotoReturnUploadBean =new PhotoReturnBean.PhotoReturnUploadBean();
        mOidPictureDataList = new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
        // Each photo object must carry url and videoUrl. A missing key throws JSONException, which
        // ends the loop but keeps the items already added.
        if(msharingObjsBean.photos!=null){
        try {

            JSONArray jsonArray = new JSONArray(msharingObjsBean.photos);
            for(int i=0;i<jsonArray.length();i++){
                ImageItem imageItem = new ImageItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url = (String) jsonObject.get("url");
                // The full url also serves as the thumbnail.
                String thumUrl = (String) jsonObject.get("url");
                String videoUrl = (String) jsonObject.get("videoUrl");
                imageItem.setUrl(url);
                imageItem.setThumUrl(thumUrl);
                // An empty photo id is replaced with a fixed fallback id at publish.
                imageItem.setPhotoId("");
                imageItem.setVideoUrl(videoUrl);
                imageItem.setmReedit(true);
                // A non-empty videoUrl marks the item as a video.
                if(!videoUrl.equals("")){
                    imageItem.setVideo(true);
                }
                oldSelectImage.add(imageItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
        // Kept photos go into the shared list the grid reads, and a new adapter redraws it.
        Bimp.tempSelectBitmap.addAll(oldSelectImage);
        mAdapter = new ImgGridViewAdapter(PublishHotelSharingActivity.this,1);
        mCustomGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds every view and wires the listeners that keep additionStringMap in step with the radio
     * groups and with the name and address fields. The other fields are routed to onClick through
     * setClickListeners. It also sets the default currency symbols, the grid's column count and
     * the grid's click routing.
     */
    private void initView(){
        topTitle = (MarqueeTextView) findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.sHotelSharing);
        editHotelShareInformation = (EditText) findViewById(com.synoria.worldlist.R.id.edit_share_information);
        editHotelName = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_name);
        // Runs on both focus gain and loss. Only non-empty text is copied, so clearing the field
        // keeps the previous map value until publish rereads the field.
        editHotelName.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View view, boolean isFocus) {
                if(!TextUtils.isEmpty(editHotelName.getText().toString())){
                    additionStringMap.put(hotelNameKey,editHotelName.getText().toString());
                }
            }
        });
        editHotelAddress = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_address);
        editHotelAddress.setOnEditTextFocusListener(new DelEditText.OnEditTextFocusListener() {
            @Override
            public void onEditTextFocus(View view, boolean isFocus) {
                if(!TextUtils.isEmpty(editHotelAddress.getText().toString())){
                    additionStringMap.put(hotelAddressKey,editHotelAddress.getText().toString());
                }
            }
        });
        editRoomPrice = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_total_price);
        editSharePrice = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_share_price);
        editRoomName = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_room_name);
        editRoomSurface = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_surface);
        editYourOffer = (DelEditText) findViewById(com.synoria.worldlist.R.id.edit_your_offer);

        tvHotelLocation = (TextView) findViewById(com.synoria.worldlist.R.id.tv_loation_value);
        tvCheckInDate = (TextView) findViewById(com.synoria.worldlist.R.id.tv_check_in_date_value);
        tvCheckOutDate = (TextView) findViewById(com.synoria.worldlist.R.id.tv_check_out_date_value);
        tvStar = (TextView) findViewById(com.synoria.worldlist.R.id.tv_star_value);
        tvRoomCapacity = (TextView) findViewById(com.synoria.worldlist.R.id.tv_capacity_value);
        tvPlaceNumber = (TextView) findViewById(com.synoria.worldlist.R.id.tv_places_number_value);
        tvBedType = (TextView) findViewById(com.synoria.worldlist.R.id.tv_bed_type_value);
        tvFreeBreakfast = (TextView) findViewById(com.synoria.worldlist.R.id.tv_free_breakfast_value);
        tvTotalPriceUnit = (TextView) findViewById(com.synoria.worldlist.R.id.tv_total_price_unit);
        tvSharePriceUnit = (TextView) findViewById(com.synoria.worldlist.R.id.tv_share_price_unit);
        btnPublish = (TextView) findViewById(com.synoria.worldlist.R.id.btn_publish);
        guestTypeRadioGroup = (RadioGroup) findViewById(com.synoria.worldlist.R.id.radioGroup_guest_type);
        femaleRadioButton = (MyRadioButtonView) findViewById(com.synoria.worldlist.R.id.female_btn);
        maleRadioButton = (MyRadioButtonView) findViewById(com.synoria.worldlist.R.id.male_btn);
        noRadioButton = (MyRadioButtonView) findViewById(com.synoria.worldlist.R.id.no_limit);
        Tools.getPriceUnitByLanguage();
        // Male writes "1", female "2", and any other checked id "0".
        guestTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(checkedId == com.synoria.worldlist.R.id.male_btn){
                    additionStringMap.put(guestTypeKey,"1");
                }else if(checkedId == com.synoria.worldlist.R.id.female_btn){
                    additionStringMap.put(guestTypeKey,"2");
                } else{
                    additionStringMap.put(guestTypeKey,"0");
                }
            }
        });
        roomSurfaceRadioGroup = (RadioGroup) findViewById(com.synoria.worldlist.R.id.rediogroup_surface);
        // Only the unit is tracked here. It reaches the map at publish, and only when a surface is
        // entered; without a change it stays "1".
        roomSurfaceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if(checkedId == com.synoria.worldlist.R.id.square_meter){
                    surfaceUnitID = "1";
                }else if(checkedId == com.synoria.worldlist.R.id.square_ft){
                    surfaceUnitID = "2";
                }
            }
        });

        // Currency ids 0 to 3 pick a symbol for both price labels, and any other id keeps the
        // layout's text. A stored or booking currency set later replaces it.
        currencyID = SettingUtil.getInstance().getCurrency();
        if(currencyID == 0 ){
            tvTotalPriceUnit.setText("￥");
            tvSharePriceUnit.setText("￥");
        }else if(currencyID == 1){
            tvTotalPriceUnit.setText("$");
            tvSharePriceUnit.setText("$");
        }else if(currencyID == 2){
            tvTotalPriceUnit.setText("€");
            tvSharePriceUnit.setText("€");
        }else if(currencyID == 3){
            tvTotalPriceUnit.setText("￡");
            tvSharePriceUnit.setText("￡");
        }
        setClickListeners();
        mCustomGridView = (CustomGridView) findViewById(com.synoria.worldlist.R.id.img_gridview);
        mCustomGridView.setOnTouchListener(listTouchListener);
        // Seven columns in landscape, four in portrait.
        if(Tools.isLandscape(PublishHotelSharingActivity.this)){
            mCustomGridView.setNumColumns(7);
        }else{
            mCustomGridView.setNumColumns(4);
        }
        mAdapter = new ImgGridViewAdapter(PublishHotelSharingActivity.this,1);
        mCustomGridView.setAdapter(mAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the shared list holds Bimp.CAN_ADD_MAX_COUNT items, every cell opens the
                // preview at its position. Below that limit, the last cell opens the local picker
                // and the other cells open the preview.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(PublishHotelSharingActivity.this, AlbumPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                } else if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(PublishHotelSharingActivity.this, LocalImageListActivity.class);
                    intent.putExtra("style", 9);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(PublishHotelSharingActivity.this, AlbumPreviewActivity.class);

                    intent.putExtra("position", position);
                    intent.putExtra("isPreview", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 添加点击事件
     */
    private void setClickListeners() {
        tvHotelLocation.setOnClickListener(this);
        tvRoomCapacity.setOnClickListener(this);
        tvStar.setOnClickListener(this);
        tvPlaceNumber.setOnClickListener(this);
        tvBedType.setOnClickListener(this);
        tvFreeBreakfast.setOnClickListener(this);
        tvCheckInDate.setOnClickListener(this);
        tvCheckOutDate.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
    }

    /**
     * The grid reads the static Bimp.tempSelectBitmap, which other screens change while this one
     * is in the background, so it is redrawn on every return.
     */
    @Override
    public void onResume(){
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the place chosen on the map screen opened from the location field. It shows the
     * place's name, stores x and y in the map, marks the location as set and keeps the bean in the
     * application. currState goes back to 0 even for a null bean, undoing the 5 set before the map
     * opened.
     */
    @Subscribe
    public void onEventMainThread(SelectPosBean positionBean){
        if(positionBean!=null){
            tvHotelLocation.setText(positionBean.getName());
            additionStringMap.put(locationXKey,positionBean.getX()+"");
            additionStringMap.put(locationYKey,positionBean.getY()+"");
            isLocationSet=true;
            SynoriaApplication.setmSelectPosBean(positionBean);
        }
        SynoriaApplication.currState = 0;
    }
    List<PhotoReturnBean.PhotoReturnUploadBean> mOidPictureDataList;
    PhotoReturnBean.PhotoReturnUploadBean mPhotoReturnUploadBean;
    /**
     * Collects each upload result reported through EventBus. A non-video result gets an empty
     * video compression value, which becomes the video URL sent for it. Repeats are kept here and
     * dropped by id at publish.
     */
    @Subscribe
    public void onEventMainThread(PhotoReturnBean pictureData){
        if(pictureData!=null){
            if(!pictureData.isVideo()){
                pictureData.setVideoCompression("");
            }
            photoReturnBeanList.add(pictureData);
        }
        SynoriaApplication.currState = 0;
    }
    /**
     * Uploaded photos reported by events; publish removes cancelled ones and repeats before
     * sending.
     */
    private List<PhotoReturnBean> photoReturnBeanList = new ArrayList<PhotoReturnBean>();
    /**
     * New local photos the user removed; publish matches them against uploads by zip path.
     */
    private List<ImageItem> cancelPhotoReturnBeanList = new ArrayList<ImageItem>();
    private boolean isLocationSet = false;
    private boolean isCheckInDateSet = false;
    public boolean isCheckOutDateSet = false;
    /**
     * Tracks removals and re-adds from the photo screens. Items marked re-edit belong to
     * oldSelectImage: with the server flag set the item is removed (by equals), and without it the
     * item is added back. Other items are cancelled new uploads, each recorded once.
     */
    @Subscribe
    public void onEventMainThread(ImageItem imageItem){
        if(imageItem!=null){
            if(imageItem.ismReedit()){
                if(imageItem.ismReServer()){
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片减少"+imageItem.getUrl());
                    oldSelectImage.remove(imageItem);
                }else{
                    Debuglog.i("取消的回传的照片","用户修改++这个原来服务器的照片增加"+imageItem.getUrl());
                    oldSelectImage.add(imageItem);
                }
            }else{
                Debuglog.i("取消的回传的照片","这个你上传的照片取消的回传的照片"+imageItem.getSourcePath());
                if(!cancelPhotoReturnBeanList.contains(imageItem)){
                    cancelPhotoReturnBeanList.add(imageItem);
                }
            }
        }
        SynoriaApplication.currState = 0;
    }

    /**
     * Routes clicks from the fields wired in setClickListeners. The date fields open the calendar
     * for a result, the location field opens the map, four fields open a HotelSharingDialog, and
     * the publish button validates, assembles and sends the request.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == com.synoria.worldlist.R.id.tv_check_in_date_value){
            Intent inIntent = new Intent(mContext, TripCalendarActivity.class);
            // Request code 0 is check-in and 1 is check-out; onActivityResult tells them apart by
            // that code.
            inIntent.putExtra("date",date);
            startActivityForResult(inIntent,0);

        }else if(v.getId() == com.synoria.worldlist.R.id.tv_check_out_date_value){
            Intent outIntent = new Intent(mContext, TripCalendarActivity.class);
            outIntent.putExtra("date",date);
            startActivityForResult(outIntent,1);
        }else if(v.getId() == com.synoria.worldlist.R.id.tv_loation_value){
            // The choice comes back later as a SelectPosBean event, which resets this state to 0.
            SynoriaApplication.currState = 5;
            Intent goMapIntent = new Intent(mContext,  SelectFromMapActivity.class);
            goMapIntent.putExtra("isCanSearch",true);
            startActivity(goMapIntent);
        }
        else if(v.getId() == com.synoria.worldlist.R.id.tv_capacity_value){
            // The dialog is kept in a field so the callback can read and dismiss it. The label
            // shows the dialog's text, while the map stores its int value.
            hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_ROOM_CAPACITY);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback(){
                @Override
                public void onClickCallback(int id) {
                    if(id == com.synoria.worldlist.R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if(id == com.synoria.worldlist.R.id.btn_ok){

                        String strYear = hotelSharingDialog.getSelectedValue();
                        tvRoomCapacity.setText(strYear);
                        additionStringMap.put(roomCapacityKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });

        }else if(v.getId() == com.synoria.worldlist.R.id.tv_bed_type_value){
            hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_BED_TYPE);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback(){
                @Override
                public void onClickCallback(int id) {
                    if(id == com.synoria.worldlist.R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if(id == com.synoria.worldlist.R.id.btn_ok){
                        String strYear = hotelSharingDialog.getSelectedValue();
                        tvBedType.setText(strYear);
                        additionStringMap.put(bedTypeKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        }else if(v.getId() == com.synoria.worldlist.R.id.tv_star_value){
            hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_STAR);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback(){
                @Override
                public void onClickCallback(int id) {
                    if(id == com.synoria.worldlist.R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if(id == com.synoria.worldlist.R.id.btn_ok){
                        // Ratings 1 to 5 get their labels and any other value gets the no-star
                        // label; the map keeps the raw rating, for example 0.
                        final int selectedIntValue =hotelSharingDialog.getRatingStar();
                        if(selectedIntValue ==1){
                            tvStar.setText(R.string.sOneStarHotel);
                        }else if(selectedIntValue ==2){
                            tvStar.setText(R.string.sTwoStarHotel);
                        }else if(selectedIntValue ==3){
                            tvStar.setText(R.string.sThreeStarHotel);
                        }else if(selectedIntValue ==4){
                            tvStar.setText(R.string.sFourStarHotel);
                        }else if(selectedIntValue ==5){
                            tvStar.setText(R.string.sFiveStarHotel);
                        }else{
                            tvStar.setText(R.string.sNoStarHotel);
                        }
                        additionStringMap.put(starKey,selectedIntValue+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        }else if(v.getId() == com.synoria.worldlist.R.id.tv_places_number_value){
            hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_PLACE_NUMBER);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback(){
                @Override
                public void onClickCallback(int id) {
                    if(id == com.synoria.worldlist.R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if(id == com.synoria.worldlist.R.id.btn_ok){
                        String strYear = hotelSharingDialog.getSelectedValue();
                        tvPlaceNumber.setText(strYear);
                        additionStringMap.put(offeredPlaceNBKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });
        }else if(v.getId() == com.synoria.worldlist.R.id.tv_free_breakfast_value){
            hotelSharingDialog = new HotelSharingDialog(mContext,HotelSharingDialog.TYPE_BREAKFAST);
            hotelSharingDialog.show(new HotelSharingDialog.SelectDialogCallback(){
                @Override
                public void onClickCallback(int id) {
                    if(id == com.synoria.worldlist.R.id.btn_cancel){
                        hotelSharingDialog.dismiss();
                    }else if(id == com.synoria.worldlist.R.id.btn_ok){
                        String strYear = hotelSharingDialog.getSelectedValue();
                        tvFreeBreakfast.setText(strYear);
                        additionStringMap.put(freeBreakfastKey,hotelSharingDialog.getSelectedIntValue()+"");
                        hotelSharingDialog.dismiss();
                    }
                }
            });

        }else if(v.getId() == com.synoria.worldlist.R.id.btn_publish){
            // Reset on every click so photo entries from an earlier attempt are not sent twice.
            photoBeanList =new ArrayList<PhotoReturnBean.PhotoReturnUploadBean>();
            // Validation comes first; on failure nothing is written and no dialog is shown.
            if(!initTost()){
                return;
            }
            // Text fields are reread here, so edits made after any prefill win.
            additionStringMap.put(hotelNameKey,editHotelName.getText().toString());
            additionStringMap.put(hotelAddressKey,editHotelAddress.getText().toString());

            additionStringMap.put(roomPriceKey,editRoomPrice.getText().toString());
            additionStringMap.put(sharePriceKey,editSharePrice.getText().toString());
            // Both prices are sent in the currency they are shown in: the stored or booking
            // currency put in the map when the form opened, else UnitConvert.getRequestCurrencyStr().
            if(TextUtils.isEmpty(additionStringMap.get(sharePriceCurrencyKey))){
                additionStringMap.put(roomPriceCurrencyKey,UnitConvert.getRequestCurrencyStr());
                additionStringMap.put(sharePriceCurrencyKey,UnitConvert.getRequestCurrencyStr());
            }
            additionStringMap.put(roomNameKey,editRoomName.getText().toString());
            Debuglog.i("回传的照片","回调删除的图片"+cancelPhotoReturnBeanList.size());
            // Worked example: uploads [A, B, C] with B cancelled. At j = 1, B matches and is
            // removed, j drops to 0, and the loop's j++ moves on to C, now at index 1.
            for(int j=0;j<photoReturnBeanList.size();j++){
                for(int k=0;k<cancelPhotoReturnBeanList.size();k++){
                    if(photoReturnBeanList.get(j).getOldUrl().equals(cancelPhotoReturnBeanList.get(k).getZipPath())){
                        photoReturnBeanList.remove(j);
                        // the element now at j has not been checked yet
                        j--;
                        break;
                    }
                }
            }
            // Uploads that share an id are reduced so the first copy remains.
            for(int j=0;j<photoReturnBeanList.size();j++){
                for(int k=photoReturnBeanList.size()-1;k>j;k--){
                    if(photoReturnBeanList.get(j).getId().equals(photoReturnBeanList.get(k).getId())){
                        photoReturnBeanList.remove(k);
                    }
                }
            }
            Debuglog.i("回传的照片","最终回传的照片"+photoReturnBeanList.size());
            // An empty surface leaves these keys untouched, so an edit keeps the stored surface
            // and unit.
            if(!TextUtils.isEmpty(editRoomSurface.getText().toString())){
                additionStringMap.put(roomSurfaceKey,editRoomSurface.getText().toString());
                additionStringMap.put(roomSurfaceUnitKey,surfaceUnitID);
            }
            additionStringMap.put(yourOfferKey,editYourOffer.getText().toString());
            additionStringMap.put(hotelInformationKey,editHotelShareInformation.getText().toString());
            // Loading dialog; every early return and every request callback dismisses it.
            DialogShowLogic.showDialog(this,"", false);
            // Photo count that the send condition compares with the grid.
            int newPictureData;
            // Edit path, also taken after a hotel prefill because the handler set isModify to
            // "yes"; an edit without a sharing object takes the release path. New uploads and
            // kept old photos are merged into one photos list.
            if(isModify.equals("yes")&&(isHotel||msharingObjsBean!=null)){

                // New uploads come first in the photos list; Long.parseLong needs each id to be
                // numeric text.
                for(int a=0;a<photoReturnBeanList.size();a++){
                    photoReturnUploadBean =new PhotoReturnBean.PhotoReturnUploadBean();
                    String id = photoReturnBeanList.get(a).getId();
                    photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                    photoReturnUploadBean.setUrl(photoReturnBeanList.get(a).getPhotoUrl());
                    photoReturnUploadBean.setThumUrl(photoReturnBeanList.get(a).getPhotoCompressUrl());
                    photoReturnUploadBean.setVideoUrl(photoReturnBeanList.get(a).getVideoCompression());
                    photoBeanList.add(photoReturnUploadBean);

                }
                // Kept server photos follow, and an empty id gets a fixed fallback id.
                for(int b=0;b<oldSelectImage.size();b++){
                    photoReturnUploadBean =new PhotoReturnBean.PhotoReturnUploadBean();
                    String id = oldSelectImage.get(b).getPhotoId();

                    if(id.equals("")){
                        photoReturnUploadBean.setPhotoId(2222l);
                    }else{
                        photoReturnUploadBean.setPhotoId(Long.parseLong(id));
                    }
                    photoReturnUploadBean.setUrl(oldSelectImage.get(b).getUrl());
                    photoReturnUploadBean.setThumUrl(oldSelectImage.get(b).getThumUrl());
                    // The video field is taken from the video thumb path of the item, else from the
                    // stored video URL.
                    photoReturnUploadBean.setVideoUrl(oldSelectImage.get(b).getVideoThumbPath() == null ? oldSelectImage.get(b).getVideoUrl() : oldSelectImage.get(b).getVideoThumbPath());
                    photoBeanList.add(photoReturnUploadBean);
                }
                Debuglog.i("酒店分享修改","photoReturnBeanList.size()"+photoReturnBeanList.size()+"===="+"oldSelectImage.size()"+oldSelectImage.size());
                // The ids are added only in this path; the release request sends the map without
                // them.
                additionStringMap.put("userId",userId);
                additionStringMap.put("loginId",loginId);
                // For each additionInfo field, a missing key throws inside the try and the catch
                // sets "". sharingJsonBean is rebuilt here on every click, so a present but
                // empty value is left out.
                sharingJsonBean = new SharingJsonBean();
                try{if(!additionStringMap.get(hotelAddressKey).equals(""))sharingJsonBean.setAddress(additionStringMap.get(hotelAddressKey).toString()); }catch (NullPointerException e){sharingJsonBean.setAddress("");}
                try{if(!additionStringMap.get(roomPriceKey).equals(""))sharingJsonBean.setTotalPrice(additionStringMap.get(roomPriceKey).toString()); }catch (NullPointerException e){sharingJsonBean.setTotalPrice("");}
                try{if(!additionStringMap.get(roomPriceCurrencyKey).equals(""))sharingJsonBean.setTotalPriceCurrency(additionStringMap.get(roomPriceCurrencyKey).toString()); }catch (NullPointerException e){sharingJsonBean.setTotalPriceCurrency("");}
                try{if(!additionStringMap.get(starKey).equals(""))sharingJsonBean.setStar(additionStringMap.get(starKey).toString()); }catch (NullPointerException e){sharingJsonBean.setStar("");}
                try{if(!additionStringMap.get(roomCapacityKey).equals(""))sharingJsonBean.setTotalGuest(additionStringMap.get(roomCapacityKey).toString()); }catch (NullPointerException e){sharingJsonBean.setTotalGuest("");}
                try{if(!additionStringMap.get(guestTypeKey).equals(""))sharingJsonBean.setGender(additionStringMap.get(guestTypeKey).toString()); }catch (NullPointerException e){sharingJsonBean.setGender("");}
                try{if(!additionStringMap.get(bedTypeKey).equals(""))sharingJsonBean.setBedtype(additionStringMap.get(bedTypeKey).toString()); }catch (NullPointerException e){sharingJsonBean.setBedtype("");}
                try{if(!additionStringMap.get(roomNameKey).equals(""))sharingJsonBean.setRoomName(additionStringMap.get(roomNameKey).toString()); }catch (NullPointerException e){sharingJsonBean.setRoomName("");}
                try{if(!additionStringMap.get(offeredPlaceNBKey).equals("")&&additionStringMap.containsKey(offeredPlaceNBKey))sharingJsonBean.setOfferPlace(additionStringMap.get(offeredPlaceNBKey).toString()); }catch (NullPointerException e){sharingJsonBean.setOfferPlace("");}
                try{if(additionStringMap.containsKey(roomSurfaceKey)&&!additionStringMap.get(roomSurfaceKey).equals(""))sharingJsonBean.setRoomSurface(additionStringMap.get(roomSurfaceKey).toString()); }catch (NullPointerException e){sharingJsonBean.setRoomSurface("");}
                try{if(additionStringMap.containsKey(roomSurfaceUnitKey))sharingJsonBean.setRoomSurfaceUnit(additionStringMap.get(roomSurfaceUnitKey).toString()); }catch (NullPointerException e){sharingJsonBean.setRoomSurfaceUnit("");}
                try{if(!additionStringMap.get(freeBreakfastKey).equals(""))sharingJsonBean.setFreeBreakfast(additionStringMap.get(freeBreakfastKey).toString()); }catch (NullPointerException e){sharingJsonBean.setFreeBreakfast("");}
                try{if(!additionStringMap.get(yourOfferKey).equals(""))sharingJsonBean.setYourOffer(additionStringMap.get(yourOfferKey).toString()); }catch (NullPointerException e){sharingJsonBean.setYourOffer("");}
                additionStringMap.put("additionInfo",new Gson().toJson(sharingJsonBean));
                // A hotel prefill has no stored sharing, so no sharingId is sent with it.
                if(msharingObjsBean!=null){
                    additionStringMap.put("sharingId",msharingObjsBean.oid);
                }
                additionStringMap.put("additionInfo",new Gson().toJson(sharingJsonBean));
                additionStringMap.put("photos", new Gson().toJson(photoBeanList));
                // The total counts new uploads plus kept photos, and a total of exactly 10 is
                // counted as 9.
                if(photoReturnBeanList.size()+oldSelectImage.size()!=10) {
                    newPictureData = photoReturnBeanList.size()+oldSelectImage.size();
                }else{
                    newPictureData = 9;
                }


                // With no photos it stops here and prompts the user to add one.
                if(newPictureData<1){
                    ToastUtils.showToast(mContext,getResources().getString(R.string.sPleaseSet)+getResources().getString(R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                // It sends only when the count equals the grid's item count less one; otherwise it
                // shows sAlertLoading and sends nothing. For example, 3 photos with 4 grid items
                // sends, while 3 photos with 5 grid items shows the toast.
                if(newPictureData==mCustomGridView.getCount()-1){
                    Debuglog.i("酒店分享修改","酒店分享修改或者发布酒店跳转的分享");
                    if(isHotel){
                        // Hotel-prefill path; its share image is the thumbnail kept by mHandler.
                        HttpUtiils.queryTripSharingHotal(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Debuglog.i("酒店跳转分享","失敗");
                                DialogShowLogic.dimissDialog();
                                com.synoria.utils.ToastUtils.showToast(PublishHotelSharingActivity.this,getString(R.string.sAlertNetError));
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                Debuglog.i("酒店跳转分享","成功"+response);
                                DialogShowLogic.dimissDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only code "1" counts as success; a JSONException is only
                                    // printed.
                                    if(jsonObject.getString("code").equals("1")){
                                        String shareUrl = jsonObject.getString("webPageURL");
                                        // The description is the check-in and check-out line,
                                        // followed by the offer text when that text is not empty.
                                        String shareDescription = editYourOffer.getText().toString().equals("")?getString(R.string.sHotelCheckIn) + ": " + dateStrIn +","+getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" :getString(R.string.sHotelCheckIn) + ": " + dateStrIn +","+getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" +editYourOffer.getText().toString();
                                        WechatShareBean wechatShareBeanSharing = new WechatShareBean();
                                        wechatShareBeanSharing.setWebPageURL(shareUrl);
                                        wechatShareBeanSharing.setSharingName(editHotelName.getText().toString());
                                        wechatShareBeanSharing.setUri(hotelThumUrl);
                                        wechatShareBeanSharing.setSharingContent(shareDescription);
                                        Intent intent = new Intent(PublishHotelSharingActivity.this,PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean",wechatShareBeanSharing);
                                        startActivity(intent);
                                        // This path closes the form itself; the other two register
                                        // it with addDestoryActivity instead.
                                        finish();
                                    }else{
                                        DialogShowLogic.dimissDialog();
                                        com.synoria.utils.ToastUtils.showToast(PublishHotelSharingActivity.this,getResources().getString(R.string.sSendFailClickAgain));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }else{
                        // Edit of a stored sharing. Its error callback only dismisses the dialog
                        // and logs, and a code other than "1" shows nothing.
                        HttpUtiils.queryTripSharingUpdate(additionStringMap, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改","失敗");
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                DialogShowLogic.dimissDialog();
                                Debuglog.i("酒店分享修改","成功"+response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if(jsonObject.getString("code").equals("1")){
                                        String shareUrl = jsonObject.getString("webPageURL");
                                        String shareDescription = editYourOffer.getText().toString().equals("")?getString(R.string.sHotelCheckIn) + ": " + dateStrIn +","+getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" :getString(R.string.sHotelCheckIn) + ": " + dateStrIn +","+getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" +editYourOffer.getText().toString();
                                        WechatShareBean wechatShareBeanSharing = new WechatShareBean();
                                        wechatShareBeanSharing.setWebPageURL(shareUrl);
                                        wechatShareBeanSharing.setSharingName(editHotelName.getText().toString());
                                        // The share image is the first new upload's compressed
                                        // URL, else the first kept photo. Sending requires a total
                                        // of at least one photo, so one of the two lists held an
                                        // item at send time.
                                        if(photoReturnBeanList.size()>0){
                                            wechatShareBeanSharing.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                        }else{
                                            wechatShareBeanSharing.setUri(oldSelectImage.get(0).getUrl());
                                        }
                                        wechatShareBeanSharing.setSharingContent(shareDescription);
                                        SynoriaApplication.addDestoryActivity(PublishHotelSharingActivity.this,"sharing");
                                        Intent intent = new Intent(PublishHotelSharingActivity.this,PublishShareSuccessActivity.class);
                                        intent.putExtra("wechatShareBean",wechatShareBeanSharing);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }else{
                    DialogShowLogic.dimissDialog();
                    com.synoria.utils.ToastUtils.showToast(this,getResources().getString(R.string.sAlertLoading));
                }
            }else{
                // The release path counts only new uploads, and a count of 10 is treated as 9.
                if(photoReturnBeanList.size() != 10) {
                    newPictureData = photoReturnBeanList.size();
                }else{
                    newPictureData = 9;
                }
                if(newPictureData<1){
                    ToastUtils.showToast(mContext,getResources().getString(R.string.sPleaseSet)+getResources().getString(R.string.sOnlyPhoto));
                    DialogShowLogic.dimissDialog();
                    return;
                }
                if(newPictureData==mCustomGridView.getCount()-1){
                    Debuglog.i("酒店分享","开始");
                    // Sends the flat field map and the upload list; the photos JSON and
                    // additionInfo built in the edit path are not part of it.
                    HttpUtiils.hotelSharingActivitySend(additionStringMap, photoReturnBeanList, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("酒店分享","失敗");
                            com.synoria.utils.ToastUtils.showToast(PublishHotelSharingActivity.this,getString(R.string.sAlertNetError));
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            DialogShowLogic.dimissDialog();
                            Debuglog.i("酒店分享","成功"+response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.getString("code").equals("1")){
                                    String shareUrl = jsonObject.getString("webPageURL");
                                    String shareDescription = editYourOffer.getText().toString().equals("")?getString(R.string.sHotelCheckIn) + ": " + dateStrIn +","+getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" :getString(R.string.sHotelCheckIn) + ": " + dateStrIn +","+getString(R.string.sHotelCheckOut) + ": " + dateStrOut +"\n" +editYourOffer.getText().toString();
                                    WechatShareBean wechatShareBeanSharing = new WechatShareBean();
                                    wechatShareBeanSharing.setWebPageURL(shareUrl);
                                    wechatShareBeanSharing.setSharingName(editHotelName.getText().toString());
                                    if(photoReturnBeanList.size()>0){
                                        wechatShareBeanSharing.setUri(photoReturnBeanList.get(0).getPhotoCompressUrl());
                                    }else{
                                        wechatShareBeanSharing.setUri(oldSelectImage.get(0).getUrl());
                                    }

                                    wechatShareBeanSharing.setSharingContent(shareDescription);
                                    SynoriaApplication.addDestoryActivity(PublishHotelSharingActivity.this,"sharing");
                                    Intent intent = new Intent(PublishHotelSharingActivity.this,PublishShareSuccessActivity.class);
                                    intent.putExtra("wechatShareBean",wechatShareBeanSharing);
                                    startActivity(intent);
                                }else{
                                    com.synoria.utils.ToastUtils.showToast(PublishHotelSharingActivity.this,getResources().getString(R.string.sSendFailClickAgain));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }else{
                    DialogShowLogic.dimissDialog();
                    com.synoria.utils.ToastUtils.showToast(this,getResources().getString(R.string.sAlertLoading));
                }
            }
        }
    }
    /**
     * Rebuilt on each edit-path publish and serialized into additionInfo.
     */
    private SharingJsonBean sharingJsonBean =new SharingJsonBean();
    /**
     * Photo entries for the edit path's photos JSON, recreated on each publish click.
     */
    private List<PhotoReturnBean.PhotoReturnUploadBean> photoBeanList;
    /**
     * Scratch entry used by both photo loops; each iteration assigns a new instance before filling
     * it.
     */
    private PhotoReturnBean.PhotoReturnUploadBean photoReturnUploadBean;
    /**
     * Checks the required fields in a fixed order: name, location, check-in, check-out, room
     * price, share price, then the comparison in sharingPriceVSOriginalPrice. It toasts only the
     * first check that fails. Location and dates are judged by the text shown, so values filled by
     * prefill or by the address lookup pass.
     */
    private boolean initTost() {
        if(TextUtils.isEmpty(editHotelName.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sPleaseInput)+" "+mContext.getString(R.string.sHotelName));
            return false;
        }
        if(TextUtils.isEmpty(tvHotelLocation.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sPleaseSet)+" "+mContext.getString(R.string.sHotelLocation));
            return false;
        }
        if(TextUtils.isEmpty(tvCheckInDate.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sPleaseSet)+" "+mContext.getString(R.string.sCheckInDate));
            return false;
        }
        if(TextUtils.isEmpty(tvCheckOutDate.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sPleaseSet)+" "+mContext.getString(R.string.sCheckOutDate));
            return false;
        }
        if(TextUtils.isEmpty(editRoomPrice.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sPleaseInput)+" "+mContext.getString(R.string.sRoomPrice));
            return false;
        }
        if(TextUtils.isEmpty(editSharePrice.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sPleaseInput)+" "+mContext.getString(R.string.sSharingPrice));
            return false;
        }
        if(sharingPriceVSOriginalPrice(editSharePrice.getText().toString(), editRoomPrice.getText().toString())){
            com.synoria.utils.ToastUtils.showToast(mContext,mContext.getString(R.string.sSharingPriceTip));
            return false;
        }
        return true;
    }

    /**
     * Reads the date picked in TripCalendarActivity: request code 0 sets check-in and 1 sets
     * check-out. A null data returns at once, and resultCode is not checked. The date is formatted
     * as yyyy-MM-dd in the app locale for the view, the map and the share description, and kept in
     * date as the next calendar's starting point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(data==null){
            return;
        }
        switch (requestCode) {
            case 0:

                date= (Date) data.getSerializableExtra("date");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrIn = sdf .format(date);
                tvCheckInDate.setText(sdf.format(date));
                if(date!=null){
                    additionStringMap.put(checkInDateKey,dateStrIn);
                    isCheckInDateSet = true;
                }
                break;
            case 1:
                date=(Date) data.getSerializableExtra("date");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Tools.getAppLocale());
                dateStrOut = sdf2 .format(date);
                tvCheckOutDate.setText(sdf2.format(date));
                if(date!=null){
                    additionStringMap.put(checkOutDateKey,dateStrOut);
                    isCheckOutDateSet = true;
                }
                break;
        }
    }

    /**
     * Undoes the registration made in onCreate and empties the shared photo list so the next form
     * does not inherit these picks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Bimp.tempSelectBitmap.clear();
    }
    /**
     * Network changes are only logged.
     */
    @Override
    public void onNetChange(int netMobile) {
        Debuglog.i("网络变化","netMobile"+netMobile);
    }

    /**
     * The top bar's back button opens the exit dialog with the current map, as the system back key
     * does.
     */
    @Override
    public void onClickBack(View view) {
        if(view.getId() == R.id.btnBack){
            createExitDialog(mContext,additionStringMap);
        }
    }


    /**
     * While the loading dialog is open, back only dismisses it; otherwise the exit dialog opens.
     */
    @Override
    public void onBackPressed() {
        if(DialogShowLogic.isDialogShowing()){
            DialogShowLogic.dimissDialog();
        }else{
            createExitDialog(mContext,additionStringMap);
        }

    }

    /**
     * Y position of the last touch-down on the photo grid.
     */
    private float downY;
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                downY = motionEvent.getY();
            }
            // Returning false leaves the touch to the grid, so scrolling and item clicks still
            // work.
            return false;
        }
    };
    //地址
    public Handler handler = new Handler() {
        // Shows an address looked up in the background. Code 99 is GET_ADDRESS, and a null result
        // leaves the location text unchanged.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99 && msg.obj != null) {
                String result = msg.obj.toString();
                tvHotelLocation.setText(result);
            }
        }
    };
}

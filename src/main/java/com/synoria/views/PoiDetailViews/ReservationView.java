package com.synoria.views.PoiDetailViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.beans.hotelbean.HotelSummary;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonUtils;
import com.common.utils.POITYPE;
import com.common.utils.tools.CommonVersionDef;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.map.BoobuzProductDetailActivity;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.ReservationActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.Utils;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.bean.ServiceRunnable;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.shopplatform.bean.HomeMenubarRsp;
import com.synoria.shopplatform.bean.MTypeRsp;
import com.synoria.shopplatform.bean.MenubarGoodsRsp;
import com.synoria.shopplatform.httptool.RetrofitManager;
import com.synoria.shopplatform.httptool.retrofit.result.BaseResultEntity;
import com.synoria.shopplatform.httptool.retrofit.service.AccountInterface;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ExpediaUrlUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.synoria.views.CustomHorizontalScrollView;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.SelectDialog;
import com.synoria.views.TravelBookInfoItemView;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the shared click listener for the header, the bottom bar, the scroll arrows, the
 * load-failed text and the check-in row; onClick tells these apart by view id.
 */
public class ReservationView extends LinearLayout implements View.OnClickListener
{
    private Button reservationBtn;
    /**
     * Request codes passed to startActivityForResult on the hosting Activity; setDateAndPeople
     * compares against the same constants, so a change here must match what the host passes back
     * in.
     */
    private final int HOTEL_FILTER = 101,TICKET_FILTER = 102,PEOPLE_SELECT = 103;
    private View view,bottomBookView,loadFailView,noVacancyView,cancalLayout,reservationGoodsView,checkInStructionLayout;
    private ImageView childImage;
    private TextView tipTv,reservationTitleTv,adultTv,childTv,preDateTv,nextDateTv,lineTv;
    private CustomHorizontalScrollView customHScrollView;
    private LinearLayout reservationContainer;
    private BitmapUtils bitmapUtils;
    private DetailViewCallBack detailCallBack;
    private LayoutInflater mInflater;
    private POIDetailBookInfoBean mPoiDetailBookInfoBean;
    private POIDetailInfoBean mPoiDetailInfoBean;
    private Context mContext;
    private InfoBarItem mInfoItem;
    private DBFilterBean dbFilterBean;
    private FilterConditionBean mFilterBean;
    private PoiDetailInfoItemView detailView;
    private boolean isCancel;//是否允许取消
    private String cancelPolicyStr;//取消策略
    /**
     * Sent as the start parameter of the keyword trip search and advanced after each reply by the
     * number of results kept, so a repeated search asks for the next page.
     */
    private int begin=0;//翻页的起始坐标
    /**
     * Current pay mode for hotel rooms; payModeChange and the room search callback change it, and
     * it is passed to getHotelCoupon, getHotelDisplayPrice, getHotelBasePrice and into every
     * ProductIntentBean built here.
     */
    private boolean bPayNow = true;//默认为预付
    /**
     * Room lists for the two pay modes; getExpediaAvailableRoom clears them and its callback
     * replaces them with the lists it receives, so payModeChange can switch between them without a
     * new request.
     */
    private List<POIDetailBookInfoBean> payNowList = new ArrayList<>();
    private List<POIDetailBookInfoBean> payLaterList = new ArrayList<POIDetailBookInfoBean>();
    private HotelPaySelectView paySelectView;
    /**
     * Filled from the room search result; it is shown by a tap on layout_checkin_instructions and
     * forwarded to ReservationActivity as checkInStructionStr.
     */
    private String checkInStructionStr = "";;//入驻说明
    /**
     * Set only for hotels in setOfflineData; it keys the FilterOperDb record and the
     * FilterChangeBean events, and while it is 0 onEventMainThread ignores every event.
     */
    private int cityId;
    /**
     * Only the first element is ever forwarded, as the tripInfoBean extra for
     * ViatorPriceDisplayActivity.
     */
    private TripPoiInfoBean[] tripInfos;

    /**
     * Registers with EventBus so onEventMainThread receives filter changes; removeLoadRunnable
     * undoes the registration.
     */
    public ReservationView(Context context)
    {
        super(context);
        mContext = context;
        EventBus.getDefault().register(this);
        initView();
    }
    /**
     * Layout-inflation constructor; unlike the one-argument constructor it does not register with
     * EventBus, so views built this way get no FilterChangeBean events.
     */
    public ReservationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Copied from mInfoItem by getOnlineHotelInfo; when set, its coordinates, name and thumbnail
     * replace the static values placed into intents in both click paths.
     */
    private HotelSummary hotelSummary;

    /**
     * Copies the online hotel summary into hotelSummary and points mInfoItem.onLineHotelUrl at its
     * thumbnail; fillItemView calls this once per item, and repeated calls give the same result.
     */
    private void getOnlineHotelInfo() {
        if(mInfoItem.isLoadOnLineInfo&&mInfoItem.hotelSummary!=null){
            hotelSummary = mInfoItem.hotelSummary;
            mInfoItem.onLineHotelUrl = hotelSummary.getThumbNailUrl();
        }
    }

    /**
     * Works out the region ids for the trip search: when Tools.isPANfileExist is true they come at
     * once from the map centre through JniMethods and the search starts here, otherwise
     * Tools.getAdminId looks them up for the current position and OnlineCallback starts the search
     * when the answer arrives.
     */
    private void getOnlineViatorTrip(String keyWord) {
        if (Tools.isPANfileExist()) {
            adminId = JniMethods.GetAdminIdByMapCenter();
            provinceId = JniMethods.GetProvinceIdByMapCenter();
            countryId = JniMethods.GetCountryIdByMapCenter();
            searchOnlineTripByKeyword(keyWord);
        }else {
            MPoint mPoint = CTopWnd.GetPosition();
            Tools.getAdminId(mPoint.x,mPoint.y,new OnlineCallback());
        }

    }

    /**
     * Region ids sent with every trip search; they keep their earlier values, 0 at first, when a
     * lookup fails or does not report success.
     */
    private int adminId,provinceId,countryId;
    /**
     * Receives the asynchronous region lookup; it reads keyWord from the enclosing view, so
     * getData must set keyWord before getOnlineViatorTrip starts the lookup.
     */
    private class OnlineCallback implements OnlineMapLogic.OnlineMapCallback{
        @Override
        public void onSuccess(Object result, boolean isCache) {
            Map<String, String> map = (Map<String, String>) result;
            // New ids are parsed only when the map's isSucess entry is "true"; the search below
            // runs in both cases, using whatever ids the fields already hold.
            String isSucess = map.get("isSucess");
            if(isSucess.equals("true")){
                adminId = Integer.parseInt(map.get("adminId"));
                provinceId = Integer.parseInt(map.get("provinceId"));
                countryId = Integer.parseInt(map.get("countryId"));
            }
            searchOnlineTripByKeyword(keyWord);
        }

        /**
         * A failed lookup does nothing, so no search runs and no message reaches mHandler.
         */
        @Override
        public void onFailure(Exception error, String msg) {

        }
    }

    /**
     * Builds the request map (keyword, paging start, page size 20, language, place id, region ids
     * and a fixed type list) and runs the online trip search; a successful reply is turned into
     * book items and delivered to the UI through a GET_DATA_SUCCESS message.
     */
    private void searchOnlineTripByKeyword(String keyWord) {
        int lang = Tools.getRequestLanguage();
        // Language code 4 from Tools.getRequestLanguage is sent as 8; every other code is passed
        // through unchanged.
        if(lang == 4){
            lang = 8;
        }
        Map<String,String> map = new HashMap<>();
        map.put("keyword",keyWord);
        map.put("start",begin+"");
        map.put("size","20");
        map.put("lang",lang+"");
        long poiSequence = mInfoItem.m_nPoiId;
        map.put("poiSequence",poiSequence+"");
        // Fixed comma-separated type list sent as the ltype parameter exactly as written.
        String ltype = "5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23";
        map.put("ltype",ltype);
        map.put("adminId",adminId+"");
        map.put("provinceId",provinceId+"");
        map.put("countryId",countryId+"");
        map.put("priceDesc", "false");
        // The same paging values and language also go to asyncSearchTripByKeyword as separate
        // arguments, alongside the map that repeats them.
        OnlineMapLogic.getInstance().asyncSearchTripByKeyword(keyWord, begin, 20, lang, map, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object result, boolean isCache) {
                BasePoiSearcBean bean = (BasePoiSearcBean) result;
                Map<String,Object> resMap = (Map<String, Object>) bean.getObj();
                if(resMap!=null&&resMap.size()>0){
                    List tripList = (List) resMap.get("Triplist");
                    if (tripList != null && tripList.size() > 0) {
                        // Only a non-empty Triplist replaces mSearchList and bookInfoBeans; an
                        // empty or missing list leaves both holding the previous page's values.
                        mSearchList = PoiLogic.getInstance().Recommend2bookInfo(PoiUtils.getSearchTripByKeywordBean(tripList));
                        bookInfoBeans = mSearchList.toArray(new POIDetailBookInfoBean[mSearchList.size()]);
                    }
                }
                // Paging example: begin 0 and 20 returned trips give begin 20 for the next
                // request; when this reply had no trips, mSearchList still holds the last
                // non-empty page and begin advances by its size.
                begin = begin + (mSearchList==null?0:mSearchList.size());
                mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
                // Sent to the front of the queue so the GET_DATA_SUCCESS case runs before other
                // pending messages and reads the bookInfoBeans field just written.
                Message message = mHandler.obtainMessage();
                message.what = GET_DATA_SUCCESS;
                mHandler.sendMessageAtFrontOfQueue(message);
            }
            @Override
            public void onFailure(Exception error, String msg) {

            }
        });
    }

    private String keyWord;
    /**
     * The detail item that receives price updates; GET_DATA_SUCCESS accepts a
     * PoiDetailInfoItemView or a TravelBookInfoItemView, while the room search callback casts it
     * to PoiDetailInfoItemView.
     */
    public void setDetailItemView(View detailItemView) {
        this.detailItemView = detailItemView;
    }
    private View detailItemView;
    /**
     * Chooses how to load items by place type; the first two branches do not return, so an
     * attraction or an origin-type-901 item can also go on to the later branches, while a hotel
     * always stops at the hotel branch.
     */
    public void getData(){

        if (mInfoItem.isLoadOnLineInfo&& POITYPE.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)){
            //attraction查询的 keyword为poi的simpleName
            keyWord = mInfoItem.m_strSimpleName;
            getOnlineViatorTrip(keyWord);
        }
        // Origin type 901 with a booking id shows the header with the view-booking label; when the
        // item was loaded online, one book item is built from mInfoItem's own fields and shown
        // through GET_DATA_SUCCESS without any request.
        if(mInfoItem.m_OrigPoitype == 901 && !TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId))
        {
            reservationBtn = (Button) view.findViewById(R.id.reservation_btn);
            reservationBtn.setOnClickListener(this);
            reservationLayout.setVisibility(View.VISIBLE);
            reservationBtn.setText(com.login.R.string.sViewbooking);
            reservationTitleTv.setText(com.login.R.string.sBooking);
            if(mInfoItem.isLoadOnLineInfo){
                POIDetailBookInfoBean bookInfo = new POIDetailBookInfoBean();
                bookInfo.m_PartnerName = mInfoItem.m_strSimpleName;
                bookInfo.m_sOnlineRelativePath = mInfoItem.m_sOnlineRelativePath;
                bookInfo.m_lSmallPicId = mInfoItem.m_nSmallPicId;
                bookInfo.m_fPrice = mInfoItem.showPrice;
                bookInfo.m_nUnit = mInfoItem.showUnit;
                bookInfo.m_nCoupon = mInfoItem.coupon;
                bookInfo.isOnLine = true;
                bookInfo.m_bIsLocal = false;
                bookInfo.m_bIsProduct = true;
                bookInfo.m_sBookingId = mInfoItem.m_sBookingId;
                bookInfoBeans = new POIDetailBookInfoBean[1];
                bookInfoBeans[0] = bookInfo;
                mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
                Message message = mHandler.obtainMessage();
                message.what = GET_DATA_SUCCESS;
                mHandler.sendMessageAtFrontOfQueue(message);
            }

        }
        // Hotels with a booking id show the date and guest filter and start the room search;
        // hotels without one show nothing, and neither kind reaches the local product lookup
        // below.
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType))
        {
            if (!TextUtils.isEmpty(mPoiDetailInfoBean.GetExpediaBookingId())) {
                reservationTitleTv.setText(com.login.R.string.sRoomBooking);
                reservationLayout.setVisibility(View.VISIBLE);
                initFilterView();
                getExpediaAvailableRoom();
            }
            return;
        }
        // Places marked as online info load nothing here; only the else branch reads local
        // products.
        if (mPoiDetailInfoBean.isOnLineInfo) {

        } else {
                // Reads the local products on CommonApplication.zorroHandler and hands them to the
                // UI thread with GET_DATA_SUCCESS; the field is kept so removeLoadRunnable can
                // cancel the task while it is still queued.
                loadOfflineRunnable = new Runnable() {

                    @Override
                    public void run()
                    {
                        // Writes the shared bookInfoBeans field from the zorroHandler thread; the
                        // GET_DATA_SUCCESS case reads the same field on the handler's thread.
                        bookInfoBeans = CTopWnd.GetProducts(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype,mInfoItem.m_poiRecommendedType);
                        // 只保留产品
                        if(bookInfoBeans!=null&&bookInfoBeans.length!=0)
                        {
                            ArrayList<POIDetailBookInfoBean> arrayList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(bookInfoBeans));
                            // Decrementing i after a removal re-checks the element that slid into
                            // slot i: for [A product, B, C, D product] it removes B at i=1, steps
                            // back, removes C at i=1 again, and leaves [A, D].
                            for (int i = 0; i < arrayList.size(); i++) {
                                if(!arrayList.get(i).m_bIsProduct)
                                {
                                    arrayList.remove(i);
                                    --i;
                                }
                            }
                            arrayList.removeAll(Collections.singleton(null));
                            // Attractions are listed cheapest first: prices 30, 12.5 and 20 come
                            // out as 12.5, 20, 30, and equal prices keep their relative order
                            // because Collections.sort is stable.
                            if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType))
                            {
                                if(arrayList.size()!=0)
                                    Collections.sort(arrayList, new Comparator<POIDetailBookInfoBean>() {
                                        @Override
                                        public int compare(POIDetailBookInfoBean lhs, POIDetailBookInfoBean rhs) {
                                            float deltaI = lhs.m_fPrice - rhs.m_fPrice;
                                            if (deltaI < 0)
                                                return -1;
                                            else if (deltaI == 0)
                                                return 0;
                                            else return 1;
                                        }
                                    });
                            }
                            bookInfoBeans = arrayList.toArray(new POIDetailBookInfoBean[arrayList.size()]);
                        }
                        // Stored on the detail bean even when null or empty, so click handlers
                        // that read m_bookinfoBeans see the same set that GET_DATA_SUCCESS
                        // renders.
                        mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
                        Message msg = mHandler.obtainMessage();
                        msg.what = GET_DATA_SUCCESS;
                        mHandler.sendMessageAtFrontOfQueue(msg);
                    }
                };
                CommonApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
        }
    }

    /**
     * Last non-empty page of the keyword trip search, already converted to book items.
     */
    private List<POIDetailBookInfoBean> mSearchList = new ArrayList<>();
    private Runnable onlineProductRunnable,loadOfflineRunnable;
    /**
     * Inflates the reservation layout, looks up the views used later and wires click handling; it
     * runs from both constructors, before any data is set.
     */
    private void initView()
    {
        mInflater=LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.poi_reservation_layout_temp, null);
        addView(view);
        view.findViewById(R.id.reservation_layout).setOnClickListener(this);
        reservationTitleTv = (TextView) view.findViewById(R.id.reservation_title);
        reservationLayout = view.findViewById(R.id.reservation_top_layout);
        reservationLayout.setOnClickListener(this);
        progressBar = view.findViewById(com.login.R.id.progress_img);
        loadFailView = view.findViewById(R.id.textview_load_failed);
        loadFailView.setOnClickListener(this);
        noVacancyView = view.findViewById(R.id.textview_no_vacancy);
        paySelectView = (HotelPaySelectView) view.findViewById(R.id.layout_pay_select);
        // Switching pay mode redraws the strip from payNowList or payLaterList without a new
        // request; when the chosen list is empty the no-vacancy text is shown instead of items.
        paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
            @Override
            public void payModeChange(boolean payStatus) {
                // A tap on the mode already shown is ignored, so the existing items are not
                // rebuilt.
                if(bPayNow == payStatus)
                    return;
                // Existing items are removed first because fillItemView only appends child views.
                if(reservationContainer!=null)
                    reservationContainer.removeAllViews();
                if(reservationGoodsView!=null) {
                    reservationGoodsView.setVisibility(View.GONE);
                }
                bPayNow = payStatus;
                if(bPayNow) {
                    if(payNowList.size()!=0)
                    {
                        setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.GONE);
                        noVacancyView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(payLaterList.size()!=0)
                        setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.GONE);
                        noVacancyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        cancalLayout = view.findViewById(R.id.layout_cancel);
        tipTv = (TextView) view.findViewById(R.id.textview_free_cancellation);
        checkInStructionLayout = view.findViewById(R.id.layout_checkin_instructions);
        checkInStructionLayout.setOnClickListener(this);
    }

    /**
     * Start time of the latest room search; getExpediaAvailableRoom compares it with each reply's
     * own start time to drop replies from older searches.
     */
    private long lastTime;
    public void setTripInfos(TripPoiInfoBean[] tripInfos) {
        this.tripInfos = tripInfos;
    }
    /**
     * Makes setOfflineData run once per view; later calls return without touching any state.
     */
    private boolean isLoaded = false;
    /**
     * Stores the place data, callbacks and filter bean, then starts loading; must be called before
     * anything that reads mInfoItem or mPoiDetailInfoBean, such as getData, onClick or the handler
     * cases.
     */
    public void setOfflineData(POIDetailInfoBean poiDetailInfoBean , InfoBarItem item,BitmapUtils bitmapUtils ,DetailViewCallBack detailCallBack,PoiDetailInfoItemView detailView,FilterConditionBean filterConditionBean) {
        if(isLoaded){
            return;
        }
        isLoaded = true;
        this.detailCallBack = detailCallBack;
        this.detailView = detailView;
        mPoiDetailInfoBean = poiDetailInfoBean;
        mInfoItem = item;
        mFilterBean = mInfoItem.filterBean;
        // bitmapUtils is configured here before any loading starts, since fillItemView uses it for
        // image downloads.
        this.bitmapUtils = Utils.configBitmapUtil(SynoriaApplication.getInstance(),bitmapUtils,true, Tools.getPhotoPath(SynoriaApplication.getInstance()));
        // Hotels take the city from the item's filter bean when one is present, otherwise from the
        // detail bean, and then build mFilterBean from the stored record for that city.
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
            if(mFilterBean!=null){
                cityId = mFilterBean.getCityId();
            }else {
                cityId = mPoiDetailInfoBean.m_nCityId;
            }
            initFilterCondition(cityId);
        }
        // Origin type 171 and classic place types go to the shop service query; every other place
        // goes through getData.
        if (171 == mInfoItem.m_OrigPoitype || Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
            getOlineProducts1();
        } else {
            getData();
        }
    }

    /**
     * Builds mFilterBean for a city from the FilterOperDb record of kind 2, creating and saving a
     * default record first when none exists, and adds a price cap and the current map position.
     */
    public void initFilterCondition(int cityId) {
        FilterConditionBean filterConditionBean = new FilterConditionBean();
        DBFilterBean filterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
        // Default record: check-in one day and check-out two days after the current time, keeping
        // the time of day, with 2 adults and a max coupon of 30; it is inserted so later reads
        // find it.
        if(filterBean == null){
            //设置默认筛选条件
            filterBean = new DBFilterBean();
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(calendar.DATE,+1);

            filterBean.setCheckIn(calendar.getTime().getTime());
            calendar.add(calendar.DATE,+1);
            filterBean.setCheckOut(calendar.getTime().getTime());
            filterBean.setAdultCount(2);
            filterBean.setMaxCoupon(30);
            FilterOperDb.getInstance().insert(filterBean);

        }
        // Currency setting 0 caps the price at 2000 and settings 1, 2 and 3 at 300; any other
        // value leaves FilterConditionBean's own default cap.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency){
            case 0:
                filterConditionBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                filterConditionBean.setMaxPrice(300);
                break;
        }
        filterConditionBean.setDbFilterBean(filterBean);
        filterConditionBean.setCityId(cityId);
        // Replaces any filter bean taken from mInfoItem in setOfflineData, so the hotel search
        // uses the stored record rather than the item's own conditions.
        mFilterBean = filterConditionBean;
        mFilterBean.setSearchDistance(filterConditionBean.getSearchDistance());
        MPoint mPoint = CTopWnd.GetPosition();
        mFilterBean.setmPoint(mPoint);
    }



    /**
     * Reloads the city's stored record into a fresh FilterConditionBean and reruns the room
     * search; unlike initFilterCondition it adds no price cap or position.
     */
    public void getOnLineHotel(){
        dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
        mFilterBean = new FilterConditionBean();
        if(dbFilterBean != null)
            mFilterBean.setDbFilterBean(dbFilterBean);
        getExpediaAvailableRoom();
    }

    /**
     * Shows an array of online items: sets the cancel-policy row and tip from the latest room
     * search, hides the progress, failure and no-vacancy views, and when the array is non-empty
     * enables the bottom bar and builds the strip; callers clear reservationContainer themselves
     * when replacing content.
     */
    private void setOnlineData(POIDetailBookInfoBean[] bookInfoBeans) {
        if (171 == mInfoItem.m_OrigPoitype || Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
            cancalLayout.setVisibility(View.GONE);
        }else {
            cancalLayout.setVisibility(View.VISIBLE);
        }
        // The cancel-policy row opens a text-only TbWebViewActivity, and only when the last room
        // search supplied policy text.
        cancalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(cancelPolicyStr)) {
                    Intent intent = new Intent(mContext, TbWebViewActivity.class);
                    intent.putExtra("title", mContext.getString(com.login.R.string.sCancelPolicy));
                    intent.putExtra("text", cancelPolicyStr);
                    intent.putExtra("isOnlyDisplay", true);
                    mContext.startActivity(intent);
                }
            }
        });
        // isCancel comes from the latest room search and is reset to false when a new one starts,
        // so items shown before any reply get the non-refundable tip.
        if (isCancel) {
            tipTv.setText(com.login.R.string.sFreeCancellation);
        } else {
            tipTv.setText(com.login.R.string.sNonRefundable);
        }
        progressBar.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noVacancyView.setVisibility(View.GONE);
        // With a null or empty array only the state views are hidden; the strip, header and bottom
        // bar stay as they were.
        if (bookInfoBeans != null && bookInfoBeans.length > 0) {
            if (bottomBookView != null) {
                bottomBookView.setClickable(true);
                TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
                bottomBookView.setBackgroundDrawable(ta.getDrawable(R.styleable.myView_poi_bottom_bar_bg));
                bottomBookView.setOnClickListener(this);
                ta.recycle();
            }
            reservationLayout.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
            fillGoodsView(bookInfoBeans);
        }
    }

    /**
     * Same steps as the array version, for shop menu groups from getOlineProducts1; the strip is
     * built from the goods inside each group.
     */
    private void setOnlineData(List<HomeMenubarRsp> rspList) {
        if (171 == mInfoItem.m_OrigPoitype || Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
            cancalLayout.setVisibility(View.GONE);
        }else {
            cancalLayout.setVisibility(View.VISIBLE);
        }
        cancalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(cancelPolicyStr)) {
                    Intent intent = new Intent(mContext, TbWebViewActivity.class);
                    intent.putExtra("title", mContext.getString(com.login.R.string.sCancelPolicy));
                    intent.putExtra("text", cancelPolicyStr);
                    intent.putExtra("isOnlyDisplay", true);
                    mContext.startActivity(intent);
                }
            }
        });
        if (isCancel) {
            tipTv.setText(com.login.R.string.sFreeCancellation);
        } else {
            tipTv.setText(com.login.R.string.sNonRefundable);
        }
        progressBar.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noVacancyView.setVisibility(View.GONE);
        if (rspList != null && rspList.size() > 0) {
            if (bottomBookView != null) {
                bottomBookView.setClickable(true);
                TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
                bottomBookView.setBackgroundDrawable(ta.getDrawable(R.styleable.myView_poi_bottom_bar_bg));
                bottomBookView.setOnClickListener(this);
                ta.recycle();
            }
            reservationLayout.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
            fillGoodsView(rspList);
        }
    }

    /**
     * Shows and fills the date and guest filter for hotels and sets its click handlers; it looks
     * the views up each time, so calling it again from GET_DATA_SUCCESS replaces the handlers
     * rather than adding more.
     */
    private void initFilterView() {
        //            filter layout
        if (Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
            view.findViewById(com.login.R.id.filter_layout).setVisibility(View.VISIBLE);
            preDateTv = (TextView) view.findViewById(com.login.R.id.show_pre_date);
            nextDateTv = (TextView) view.findViewById(com.login.R.id.show_lat_date);
            lineTv = (TextView) view.findViewById(com.login.R.id.lineview);
            adultTv = (TextView) view.findViewById(com.login.R.id.txt_show_adultes_count);
            childTv = (TextView) view.findViewById(com.login.R.id.txt_show_child_count);
            childImage = (ImageView) view.findViewById(com.login.R.id.child_left_img);
            if(!Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
                childTv.setVisibility(View.GONE);
                childImage.setVisibility(View.GONE);
                lineTv.setVisibility(View.GONE);
                nextDateTv.setVisibility(View.GONE);
            }
            initDate(preDateTv,nextDateTv,adultTv,childTv);
            // Hotels open CalendarActivity with the current check-in and check-out dates and
            // expect a HOTEL_FILTER result; the restaurant branch picks a date in a dialog and
            // updates mFilterBean at once; the last branch opens TripCalendarActivity for a single
            // date with TICKET_FILTER.
            view.findViewById(com.login.R.id.layout_filter_date).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CalendarActivity.class);
                    if (Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
                        // detailView is handed to detailCallBack before each picker opens.
                        detailCallBack.getChildView(detailView);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("firstdate", new Date(mFilterBean.getCheckIn()));
                        bundle.putSerializable("lastdate", new Date(mFilterBean.getCheckOut()));
                        intent.putExtras(bundle);
                        ((Activity) mContext).startActivityForResult(intent, HOTEL_FILTER);
                    }else if(Constant.IsRecom_RESTAURANT(mInfoItem.m_poiRecommendedType)){
                        final SelectDialog dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
                        dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                            @Override
                            public void onClickCallback(int viewId) {
                                if (viewId == R.id.btn_ok) {
                                    preDateTv.setText(DateUtils.longToStr(dateDialog.getDateTime(), DateUtils.TIME_FORMAT_ONE));
                                    // The restaurant date is kept in mFilterBean only; it is not
                                    // saved to FilterOperDb and starts no new search.
                                    mFilterBean.setCheckIn(dateDialog.getDateTime());
                                }
                                dateDialog.dismiss();

                            }

                        });

                    }
                    else {
                        detailCallBack.getChildView(detailView);
                        intent = new Intent(mContext, TripCalendarActivity.class);
                        intent.putExtra("date",new Date(mFilterBean.getCheckIn()));
                        ((Activity) mContext).startActivityForResult(intent,TICKET_FILTER);
                    }

                }
            });
            // Hotels edit rooms and guests in HotelPeopleSetActivity, seeded from the room group
            // string, and expect a PEOPLE_SELECT result; other types pick a count of up to 12 in a
            // dialog that writes straight into mFilterBean.
            view.findViewById(com.login.R.id.layout_filter_people).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
                        detailCallBack.getChildView(detailView);
                        Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                        intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(mFilterBean.getRoomGroup()));
                        ((Activity) mContext).startActivityForResult(intent, PEOPLE_SELECT);
                    }else {
                        final SelectDialog peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PEOPLE, 12);
                        peopleDialog.setCurrentItem(mFilterBean.getPeopleCount(), 0);
                        peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
                            @Override
                            public void onClickCallback(int viewId) {
                                if (viewId == R.id.btn_ok) {
                                    int peopleCount = peopleDialog.getPeopleCount();
                                    mFilterBean.setPeopleCount(peopleCount);
                                    adultTv.setText(""+peopleDialog.getPeopleCount());
                                }
                                peopleDialog.dismiss();

                            }

                        });
                    }
                }
            });


        }
    }

    /**
     * Fills the filter labels from mFilterBean, creating an empty bean if there is none; a
     * check-in time of 0 means no date chosen, so a type-specific prompt string is shown instead
     * of a formatted date.
     */
    private void initDate(TextView preDateTv,TextView nextDateTv,TextView adultTv,TextView childTv) {
        if (mFilterBean == null) {
            mFilterBean = new FilterConditionBean();
        }
        int preStr = 0,nextStr = 0;
        if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            if(mFilterBean.getCheckIn() == 0){
                preStr = com.login.R.string.sHotelCheckIn;
                nextStr = com.login.R.string.sHotelCheckOut;
            }else{
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(),DateUtils.TIME_FORMAT_TWO));
                nextDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckOut(),DateUtils.TIME_FORMAT_TWO));
            }
            // Hotels show adult and child counts separately, while the other types show a single
            // people count in the adult field.
            adultTv.setText(""+mFilterBean.getAdultCount());
            childTv.setText(""+mFilterBean.getChildCount());
            if (preStr != 0) {
                preDateTv.setText(preStr);
            }
            if (nextStr != 0) {
                nextDateTv.setText(nextStr);
            }
        }else if(Constant.IsRecom_RESTAURANT(mInfoItem.m_poiRecommendedType) ){
            if(mFilterBean.getCheckIn() == 0){
                preStr = com.login.R.string.sRestaurantCheckIn;
            }else{
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(),DateUtils.TIME_FORMAT_ONE));
            }
            adultTv.setText(""+mFilterBean.getPeopleCount());
            if (preStr != 0) {
                preDateTv.setText(preStr);
            }
        }else if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)) {
            if(mFilterBean.getCheckIn() == 0){
                preStr = com.login.R.string.sAttractionCheckIn;
            }else {
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
            }
            adultTv.setText("" + mFilterBean.getPeopleCount());
            if (preStr != 0) {
                preDateTv.setText(preStr);
            }
        }else if(mInfoItem.m_OrigPoitype == 901){
            if (mFilterBean.getCheckIn() == 0) {
                preStr = com.login.R.string.sTravelDate;
            } else {
                preDateTv.setText(DateUtils.longToStr(mFilterBean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
            }
            adultTv.setText("" + mFilterBean.getPeopleCount());
            if (preStr != 0) {
                preDateTv.setText(preStr);
            }
        }
    }


    //            离线数据
    public void fillOfflineReservation(POIDetailBookInfoBean[] bookInfoBeans) {
        // Offline items are shown when present; otherwise the whole view is hidden and the online
        // product request is tried, whose LOAD_PRODUCT reply makes the view visible again in
        // setOnlineData.
        if (bookInfoBeans != null && bookInfoBeans.length > 0) {
            if (bottomBookView != null) {
                bottomBookView.setClickable(true);
                TypedArray ta = ThemeChangeLogic.getViewTyped((Activity) mContext);
                bottomBookView.setOnClickListener(this);
                bottomBookView.setBackgroundDrawable(ta.getDrawable(R.styleable.myView_poi_bottom_bar_bg));
                ta.recycle();
            }
            reservationLayout.setVisibility(View.VISIBLE);
            fillGoodsView(bookInfoBeans);
        } else {
            this.setVisibility(View.GONE);
            getOlineProducts();
        }
    }

    //    静态产品
    private void fillGoodsView(POIDetailBookInfoBean[] bookInfoBeans) {
        // Builds the scrolling strip for book items: picks the button and title text by place
        // type, sizes each item so one screen shows at most 3 in portrait or 6 in landscape, wires
        // the arrows and then adds the items.
        reservationLayout.setVisibility(View.VISIBLE);
        if (reservationGoodsView == null) {
            reservationGoodsView = view.findViewById(R.id.reservation_goods_layout);
        }
        reservationGoodsView.setVisibility(View.VISIBLE);
        reservationBtn = (Button) view.findViewById(R.id.reservation_btn);
        reservationBtn.setOnClickListener(this);
        // Label rules are checked in this order, so origin type 171 or a classic type wins over
        // any recommended type, and a hotel wins over shopping or attraction.
        if((171 == mInfoItem.m_OrigPoitype)||Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)){
            reservationBtn.setText(com.login.R.string.sShop);
            reservationTitleTv.setText(com.login.R.string.sShop);
        }else if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.login.R.string.sRoomBooking);
            reservationTitleTv.setText(com.login.R.string.sRoomBooking);
        }else if(Constant.IsRecom_SHOPPING(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.login.R.string.sViewStore);
            reservationTitleTv.setText(com.login.R.string.sStore);
        }else if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.login.R.string.sViewTheTicket);
            reservationTitleTv.setText(com.login.R.string.sTicket);
        }else if (mInfoItem.m_OrigPoitype == 901) {
            reservationBtn.setText(com.login.R.string.sViewbooking);
            reservationTitleTv.setText(com.login.R.string.sBooking);
        } else if(!Constant.IsRecommendedPoiType(mInfoItem.m_poiRecommendedType)){
            //非recommend poi 并不需要查看
            reservationBtn.setText(com.login.R.string.sStore);
            reservationTitleTv.setText(com.login.R.string.sStore);
        }else {
            reservationBtn.setText(com.login.R.string.sShop);
            reservationTitleTv.setText(com.login.R.string.sShop);
        }

        // Counts every slot of the array, including null entries that fillItemView later skips.
        int goodsNum = bookInfoBeans.length;// 商品个数
        customHScrollView = (CustomHorizontalScrollView) reservationGoodsView.findViewById(R.id.reservation_scrollview);
        reservationContainer = (LinearLayout) reservationGoodsView.findViewById(R.id.reservation_container);
        customHScrollView.setItemNum(goodsNum);
        // 屏幕一排显示的商品个数
        int nPageItemCount;
        // The per-screen count is the item count capped by orientation: 5 items in portrait give 3
        // per screen, 5 in landscape give 5; other orientation values leave the count uncapped.
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (goodsNum > 6) {
                goodsNum = 6;
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (goodsNum > 3) {
                goodsNum = 3;
            }
        }

        nPageItemCount = goodsNum;
        int horizontalSpacing = Tools.dp2Px(mContext, 60);
        // Worked example: a 1080 px wide screen with 60 dp at density 3 (180 px) and 3 items per
        // screen gives (1080 - 180) / 3 = 300 px per item.
        int goodsItemWidth = (Tools.getScreenWidth(mContext) - horizontalSpacing) / nPageItemCount;
        customHScrollView.setItemWidth(goodsItemWidth);
        View reservationLeftBtn = reservationGoodsView.findViewById(R.id.res_left_btn);
        View reservationRightBtn = reservationGoodsView.findViewById(R.id.res_right_btn);
        reservationLeftBtn.setOnClickListener(this);
        reservationRightBtn.setOnClickListener(this);
        customHScrollView.setLeftView(reservationLeftBtn);
        customHScrollView.setRightView(reservationRightBtn);
        // Arrows are first set from the array length and then set again below from the children
        // actually added, so the later check decides.
        if (bookInfoBeans != null && bookInfoBeans.length > 3) {
            reservationRightBtn.setVisibility(View.VISIBLE);
        } else {
            reservationRightBtn.setVisibility(View.GONE);
            reservationLeftBtn.setVisibility(View.GONE);
        }

        fillItemView(bookInfoBeans, goodsItemWidth);

        // Uses the number of added item views, so null entries do not count: 5 slots with 2 nulls
        // add 3 views and both arrows stay hidden.
        if (reservationContainer != null && reservationContainer.getChildCount() > 3) {
            reservationRightBtn.setVisibility(View.VISIBLE);
        } else {
            reservationRightBtn.setVisibility(View.GONE);
            reservationLeftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout steps as the array version, but items are the goods of every menu group,
     * flattened into one strip in group order.
     */
    private void fillGoodsView(List<HomeMenubarRsp> rspList) {
        reservationLayout.setVisibility(View.VISIBLE);
        if (reservationGoodsView == null) {
            reservationGoodsView = view.findViewById(R.id.reservation_goods_layout);
        }
        reservationGoodsView.setVisibility(View.VISIBLE);
        reservationBtn = (Button) view.findViewById(R.id.reservation_btn);
        reservationBtn.setOnClickListener(this);
        if((171 == mInfoItem.m_OrigPoitype)||Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)){
            reservationBtn.setText(com.login.R.string.sShop);
            reservationTitleTv.setText(com.login.R.string.sShop);
        }else if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.login.R.string.sRoomBooking);
            reservationTitleTv.setText(com.login.R.string.sRoomBooking);
        }else if(Constant.IsRecom_SHOPPING(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.login.R.string.sViewStore);
            reservationTitleTv.setText(com.login.R.string.sStore);
        }else if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)){
            reservationBtn.setText(com.login.R.string.sViewTheTicket);
            reservationTitleTv.setText(com.login.R.string.sTicket);
        }else if (mInfoItem.m_OrigPoitype == 901) {
            reservationBtn.setText(com.login.R.string.sViewbooking);
            reservationTitleTv.setText(com.login.R.string.sBooking);
        } else if(!Constant.IsRecommendedPoiType(mInfoItem.m_poiRecommendedType)){
            //非recommend poi 并不需要查看
            reservationBtn.setText(com.login.R.string.sStore);
            reservationTitleTv.setText(com.login.R.string.sStore);
        }else {
            reservationBtn.setText(com.login.R.string.sShop);
            reservationTitleTv.setText(com.login.R.string.sShop);
        }

        // Groups with a null goods list add nothing; groups of 2, 0 and 4 goods give 6 items.
        int goodsNum = 0;// 商品个数
        for (int i = 0; i < rspList.size(); i++) {
            if (rspList.get(i).getGoodsList() != null)
                goodsNum = goodsNum + rspList.get(i).getGoodsList().size();
        }
        customHScrollView = (CustomHorizontalScrollView) reservationGoodsView.findViewById(R.id.reservation_scrollview);
        reservationContainer = (LinearLayout) reservationGoodsView.findViewById(R.id.reservation_container);
        customHScrollView.setItemNum(goodsNum);
        // 屏幕一排显示的商品个数
        int nPageItemCount;
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (goodsNum >= 6) {
                goodsNum = 6;
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (goodsNum >= 3) {
                goodsNum = 3;
            }
        }

        // Math.max keeps the divisor at 1 when no group has goods, so the width is then the full
        // screen width minus the 60 dp spacing.
        nPageItemCount = Math.max(goodsNum, 1);
        int horizontalSpacing = Tools.dp2Px(mContext, 60);
        int goodsItemWidth = (Tools.getScreenWidth(mContext) - horizontalSpacing) / nPageItemCount;
        customHScrollView.setItemWidth(goodsItemWidth);
        View reservationLeftBtn = reservationGoodsView.findViewById(R.id.res_left_btn);
        View reservationRightBtn = reservationGoodsView.findViewById(R.id.res_right_btn);
        reservationLeftBtn.setOnClickListener(this);
        reservationRightBtn.setOnClickListener(this);
        customHScrollView.setLeftView(reservationLeftBtn);
        customHScrollView.setRightView(reservationRightBtn);
        // The first arrow check counts groups, not goods; the check after fillItemView counts
        // added views and decides.
        if (rspList != null && rspList.size() > 3) {
            reservationRightBtn.setVisibility(View.VISIBLE);
        } else {
            reservationRightBtn.setVisibility(View.GONE);
            reservationLeftBtn.setVisibility(View.GONE);
        }

        fillItemView(rspList, goodsItemWidth);

        if (reservationContainer != null && reservationContainer.getChildCount() > 3) {
            reservationRightBtn.setVisibility(View.VISIBLE);
        } else {
            reservationRightBtn.setVisibility(View.GONE);
            reservationLeftBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Loading indicator; the room search shows it and each outcome hides it again.
     */
    private View progressBar;
    
    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the view; background work and network callbacks post here to touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // LOAD_PRODUCT carries the parsed product array in msg.obj and shows it as online
                // items.
                case LOAD_PRODUCT:
                    POIDetailBookInfoBean [] productBeans = (POIDetailBookInfoBean[]) msg.obj;
                    setOnlineData(productBeans);
                    break;
                // LOAD_COMPLEMENT marks a product load that found nothing or failed; it hides the
                // header only for origin type 171 and leaves other places unchanged.
                case LOAD_COMPLEMENT:
                    if((171==mInfoItem.m_OrigPoitype)&&reservationLayout!=null)
                        reservationLayout.setVisibility(View.GONE);
                    break;
                // GET_DATA_SUCCESS reads the bookInfoBeans field rather than msg.obj, so the
                // sender must write that field before posting.
                case GET_DATA_SUCCESS:
                    initFilterView();
                    fillOfflineReservation(bookInfoBeans);
                    if(bookInfoBeans!=null&&bookInfoBeans.length>0) {
                        PoiPriceBean priceBean = new PoiPriceBean();
                        // Only the first item's price is pushed to the detail view, truncated to
                        // int: 19.99 becomes 19.
                        priceBean.m_nPrice = (int) bookInfoBeans[0].m_fPrice;
                        priceBean.m_nCoupon = bookInfoBeans[0].m_nCoupon;
                        priceBean.m_nUnit = bookInfoBeans[0].m_nUnit;
                        // Any other kind of detail view, or none, receives no price.
                        if(detailItemView instanceof PoiDetailInfoItemView) {
                            ((PoiDetailInfoItemView) detailItemView).setViatorPrice(priceBean);
                        }else if(detailItemView instanceof TravelBookInfoItemView){
                            ((TravelBookInfoItemView) detailItemView).setViatorPrice(priceBean);

                        }
                    }
                    break;
                case LOAD_PRODUCT1:
                    List<HomeMenubarRsp> bookInfoString = (List<HomeMenubarRsp>) msg.obj;
                    setOnlineData(bookInfoString);
                    break;
            default:
                break;
            }
        };
    };
    
    /**
     * Message codes handled by mHandler; removeLoadRunnable clears pending GET_DATA_SUCCESS and
     * LOAD_PRODUCT messages but not LOAD_COMPLEMENT or LOAD_PRODUCT1.
     */
    private final int LOAD_PRODUCT = 13;
    private final int LOAD_COMPLEMENT = 14;
    private final int GET_DATA_SUCCESS = 15;
    private final int LOAD_PRODUCT1 = 16;

    /**
     * Items from the keyword search, the booking entry or the local lookup; written by those
     * paths, possibly on a background thread, and read by the GET_DATA_SUCCESS case.
     */
    POIDetailBookInfoBean[] bookInfoBeans;
    POIDetailBookInfoBean[] nextBookInfoBeans;
    //在线产品
    public void getOlineProducts(){
        // Online products are requested only for places with a server id, origin type 171 or a
        // classic type; every other place gets LOAD_COMPLEMENT at once.
        if((mPoiDetailInfoBean!=null&&mPoiDetailInfoBean.m_lServerPoiId != 0) || (171==mInfoItem.m_OrigPoitype)||Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
            // Without Wi-Fi and with the 4G live setting off nothing is requested and no message
            // is sent, so the view stays as it was.
            if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
                HttpServicesImp.HttpRequestCallBack2 callBack = new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(final String result, final boolean isFinal) {
                        // A detail bean that is null by the time the reply arrives ends the load
                        // with LOAD_COMPLEMENT.
                        if(mPoiDetailInfoBean==null){
                            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                            return;
                        }
                        // Parsing runs on SynoriaApplication.serviceHandler; the ServiceRunnable
                        // name is the current time followed by the LOAD_PRODUCT code, for example
                        // "1700000000000" + "13".
                        onlineProductRunnable = new ServiceRunnable(System.currentTimeMillis()+""+LOAD_PRODUCT) {
                            @Override
                            public void run() {
                                String bookInfoString = result;
                                // A reply not marked final is treated like an empty one and ends
                                // in LOAD_COMPLEMENT.
                                if(!isFinal){
                                    bookInfoString = null;
                                }
                                if (!TextUtils.isEmpty(bookInfoString)) {
                                    // The JSON is passed through CTopWnd.RevertJSONPhotoSequence
                                    // before parsing; null entries are removed, and only a
                                    // non-empty result of getProductOptions2 is stored on the
                                    // detail bean and shown.
                                    bookInfoString = CTopWnd.RevertJSONPhotoSequence(bookInfoString);
                                    List<ProductInfoBean> productInfoList = ToJsonUtils.parseProductInfo(bookInfoString);
                                    if (productInfoList != null && productInfoList.size() > 0) {
                                        productInfoList.removeAll(Collections.singleton(null));
                                        if(productInfoList.size()>0){
                                            // This local array shadows the bookInfoBeans field, so
                                            // the field keeps its earlier value and LOAD_PRODUCT
                                            // delivers the new array in msg.obj.
                                            POIDetailBookInfoBean[] bookInfoBeans = PoiUtils.getProductOptions2(productInfoList);
                                            if (bookInfoBeans != null && bookInfoBeans.length > 0) {
                                                mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBeans;
                                                Message msg = mHandler.obtainMessage(LOAD_PRODUCT);
                                                msg.obj = bookInfoBeans;
                                                mHandler.sendMessage(msg);
                                            }else{
                                                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                            }
                                        }else {
                                            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                        }
                                    } else {
                                        mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                }
                            }
                        };
                        SynoriaApplication.serviceHandler.post(onlineProductRunnable);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                    }
                };
                // Origin type 171 with a user id asks by user id with resource type 3; other
                // places ask by static name and coordinates unless m_bOnlinePOI is set, in which
                // case no request is made.
                if ((171 == mInfoItem.m_OrigPoitype)&&mPoiDetailInfoBean.m_lBoobuzUserId!=0) {
                    HttpServicesImp.getInstance().getOnlinePoiProducts(mPoiDetailInfoBean.m_lBoobuzUserId, 3, callBack);
                } else if (!mPoiDetailInfoBean.m_bOnlinePOI) {
                    HttpServicesImp.getInstance().getOfflinePoiProducts(mPoiDetailInfoBean.m_sStaticName,
                            mPoiDetailInfoBean.m_nStaticLat, mPoiDetailInfoBean.m_nStaticLng, callBack);
                }
            }
        } else {
            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
        }
    }

    /**
     * Asks the shop service for a place's menu type and menu groups through Retrofit; origin type
     * 171 with a user id asks by user id, classic types ask by an id built from rounded
     * coordinates and the static name, and any other place sends no request.
     */
    public void getOlineProducts1(){
        if((mPoiDetailInfoBean!=null&&mPoiDetailInfoBean.m_lServerPoiId != 0) || (171==mInfoItem.m_OrigPoitype)||Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
            AccountInterface accountService = RetrofitManager.getInstance().getAccountService();
            Call<BaseResultEntity<MTypeRsp>> call = null;
            if ((171 == mInfoItem.m_OrigPoitype) && mPoiDetailInfoBean.m_lBoobuzUserId != 0) {
                call = accountService.getMTypeByUserId(mPoiDetailInfoBean.m_lBoobuzUserId+"");
            } else {
                if (Constant.IsClassicPoiType(mInfoItem.m_nPoiId, mInfoItem.m_OrigPoitype)) {
                    // Coordinates are truncated to whole tens before hashing: m_fx 12345.6 gives
                    // 1234.56, int 1234, times 10 is "12340"; -12345.6 gives "-12340" because the
                    // cast truncates toward zero.
                    String fx = (int) (mInfoItem.m_fx / 10.0) * 10 + "";
                    String fy = (int) (mInfoItem.m_fy / 10.0) * 10 + "";
                    String tmp = fx + ";" + fy + ";" + mInfoItem.m_sStaticName;
                    // The joined string, such as "12340;56780;name", is passed through
                    // SHA1Util.getBase64 and the result is the id sent to getMTypeByPoiId.
                    String id = SHA1Util.getBase64(tmp);
                    call = accountService.getMTypeByPoiId(id);
                }
            }
            if(call != null) {
                call.enqueue(new retrofit2.Callback<BaseResultEntity<MTypeRsp>>() {
                    @Override
                    public void onResponse(Call<BaseResultEntity<MTypeRsp>> call,
                            Response<BaseResultEntity<MTypeRsp>> response) {
                        // Replies with a status other than HTTP 200, and bodies whose code is not
                        // 1, end without any message, so the view stays as it was.
                        if (HttpURLConnection.HTTP_OK == response.code()) {
                            BaseResultEntity<MTypeRsp> rsp = response.body();
                            if (rsp.getCode() != 1)
                                return;
                            MTypeRsp mytpeRsp = rsp.getObj();
                            if (mytpeRsp == null) {
                                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                                return;
                            }
                            // The menu type is stored in the shared static SHOPPING_TYPE; onClick
                            // later passes it to the shop MainActivity as the mtype extra.
                            if(null!=mytpeRsp.getMtype())
                            com.synoria.shopplatform.utils.Constant.SHOPPING_TYPE = Integer.parseInt(mytpeRsp.getMtype());
                            // A non-null menubar list is shown through LOAD_PRODUCT1, even when
                            // empty, in which case setOnlineData only hides the state views.
                            List<HomeMenubarRsp> menubar = mytpeRsp.getMenubar();
                            if(menubar!=null){
                                Message message = mHandler.obtainMessage(LOAD_PRODUCT1);
                                message.obj = menubar;
                                mHandler.sendMessage(message);
                            }else {
                                mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResultEntity<MTypeRsp>> call, Throwable t) {
                        t.getMessage();
                        // Network and conversion failures end the load with LOAD_COMPLEMENT.
                        mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
                    }
                });
            }
        }else {
            mHandler.sendEmptyMessage(LOAD_COMPLEMENT);
        }
    }
    /**
     * Header row of the section; stays hidden until a load path shows it, and LOAD_COMPLEMENT
     * hides it again for origin type 171.
     */
    private View reservationLayout;

    /**
     * Appends one item view per non-null entry to reservationContainer, fills price, discount,
     * name, capacity and image, derives multi-price flags for products, and attaches the click
     * that opens the right detail or booking screen.
     */
    private void fillItemView(POIDetailBookInfoBean[] bookInfoBeans, int goodsItemWidth) {//填充item并实现跳转
        for (final POIDetailBookInfoBean bookInfoBean : bookInfoBeans) {
            if (bookInfoBean == null) {
                continue;
            }
            View itemView = mInflater.inflate(R.layout.reservation_item_layout, null);
            reservationContainer.addView(itemView);
            TextView goodsNameTv = (TextView) itemView.findViewById(R.id.reservation_name);
            TextView priceTv = (TextView) itemView.findViewById(R.id.reservation_price);
            ImageView goodsImg = (ImageView) itemView.findViewById(R.id.reservation_pic);
            ImageView videoIv = (ImageView) itemView.findViewById(R.id.imageview_play_video);
            View couponLayout = itemView.findViewById(R.id.layout_coupon);
            TextView tvOriginalPrice = (TextView) itemView.findViewById(com.login.R.id.textview_original_price);
            TextView couponTv = (TextView) itemView.findViewById(com.login.R.id.coupon_text);
            // The original price is drawn struck through by adding STRIKE_THRU_TEXT_FLAG to the
            // paint's existing flags.
            tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // coupon is the share of the price that is paid, in percent; for ordinary items
            // m_nCoupon 20 gives coupon 80, shown below as "-20%"; 0 and 100 are treated as no
            // discount.
            int coupon;
            if (bookInfoBean.m_bIsExpedia) {
                coupon = bookInfoBean.getHotelCoupon(bPayNow);
            }else if(Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType,mInfoItem.m_OrigPoitype)){
                coupon = bookInfoBean.getViatorCoupon();
            } else {
                // In release builds ordinary items, neither m_bIsExpedia nor matched by
                // Tools.IsViatorPOI, hide price and discount, though the code below may still fill
                // them.
                if (CommonVersionDef.RELEASE_VERSION) {
                    priceTv.setVisibility(GONE);
                    couponLayout.setVisibility(GONE);
                }
                coupon = (100 - bookInfoBean.m_nCoupon);
            }

            goodsImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
            // Online items show prices only when ENABLE_PRODUCT_PRICE_PAYMENT is set; otherwise
            // both price and discount text are hidden.
            if (bookInfoBean.isOnLine) {
                if (VersionDef.ENABLE_PRODUCT_PRICE_PAYMENT) {
                    // This first price uses the currency setting and is overwritten below by the
                    // type-specific price, so it stays only if a later call leaves the text
                    // unchanged.
                    Tools.setPrice(mContext,priceTv,bookInfoBean.m_fPrice, SettingUtil.getInstance().getCurrency() ,false,false,true);
                    if (coupon != 0 && coupon != 100) {
                        couponTv.setVisibility(VISIBLE);
                        couponTv.setText("-" + (100 - coupon) + "%");
                        if (bookInfoBean.m_bIsExpedia) {
                            Tools.setPrice(mContext,tvOriginalPrice,bookInfoBean.getHotelBasePrice(bPayNow), bookInfoBean.getHotelCurrency(bPayNow) ,false,false,true);
                        }else if(Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType,mInfoItem.m_OrigPoitype)){
                            Tools.setPrice(mContext,tvOriginalPrice,bookInfoBean.getViatorOriPrice(), bookInfoBean.m_nUnit ,false,false,true);
                        }
                        else {
                            Tools.setPrice(mContext,tvOriginalPrice,bookInfoBean.m_fPrice, bookInfoBean.m_nUnit ,false,false,true);
                        }
                    } else {
                        couponLayout.setVisibility(GONE);
                    }
                    // m_bIsExpedia items show the pay-mode display price in that mode's currency;
                    // other items show the show price when Tools.IsViatorPOI matches, else
                    // m_fPrice, in the item's own unit.
                    if(!bookInfoBean.m_bIsExpedia) {
                        if (Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType, mInfoItem.m_OrigPoitype)) {
                            Tools.setPrice(mContext, priceTv, bookInfoBean.getViatorShowPrice(), bookInfoBean.m_nUnit, true, false, true);
                        } else {
                            Tools.setPrice(mContext, priceTv, bookInfoBean.m_fPrice, bookInfoBean.m_nUnit, true, false, true);
                        }
                    }else {
                            Tools.setPrice(mContext,priceTv,bookInfoBean.getHotelDisplayPrice(bPayNow), bookInfoBean.getHotelCurrency(bPayNow) ,false,false,true);
                    }
                } else {
                    priceTv.setVisibility(View.GONE);
                    couponTv.setVisibility(View.GONE);
                }
            } else {//离线状态
                // Offline items always show a price, choosing it by the same rules, and the
                // discount is shown from coupon as for online items.
                if (!bookInfoBean.m_bIsExpedia) {
                    if (Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType, mInfoItem.m_OrigPoitype)) {
                        Tools.setPrice(mContext, priceTv, bookInfoBean.getViatorShowPrice(), bookInfoBean.m_nUnit, true, false, true);
                    } else {
                        Tools.setPrice(mContext, priceTv, bookInfoBean.m_fPrice, bookInfoBean.m_nUnit, true, false, true);
                    }
                } else {
                        Tools.setPrice(mContext,priceTv,bookInfoBean.getHotelDisplayPrice(bPayNow),
                                bookInfoBean.getHotelCurrency(bPayNow), false, false, true);
                }
                if (coupon != 0 && coupon != 100) {
                    couponTv.setVisibility(VISIBLE);
                    couponTv.setText("-" + (100 - coupon) + "%");
                    if (bookInfoBean.m_bIsExpedia) {
                        Tools.setPrice(mContext,tvOriginalPrice,bookInfoBean.getHotelBasePrice(bPayNow), bookInfoBean.getHotelCurrency(bPayNow) ,false,false,true);
                    }
                    else if(Tools.IsViatorPOI(mInfoItem.m_poiRecommendedType,mInfoItem.m_OrigPoitype)){
                        Tools.setPrice(mContext,tvOriginalPrice,bookInfoBean.getViatorOriPrice(), bookInfoBean.m_nUnit ,false,false,true);
                    }
                    else {
                        Tools.setPrice(mContext,tvOriginalPrice,bookInfoBean.m_fPrice, bookInfoBean.m_nUnit ,false,false,true);
                    }
                } else {
                    couponLayout.setVisibility(GONE);
                }
            }
            // m_bIsExpedia items without a partner name get the generic room label; the name is
            // written into the bean, so later readers see it too.
            if(bookInfoBean.m_bIsExpedia&& TextUtils.isEmpty(bookInfoBean.m_PartnerName)){
                bookInfoBean.m_PartnerName = mContext.getString(com.login.R.string.sRoom);
            }
            goodsNameTv.setText(bookInfoBean.m_PartnerName);
            // Capacity above 6 is shown as 6: m_nMaxPeople 8 selects drawable
            // icon_hotel_people_num6; a capacity of 0 keeps the row hidden.
            if(bookInfoBean.m_nMaxPeople!=0){
                int maxPeople = bookInfoBean.m_nMaxPeople;
                if (maxPeople > 6) {
                    maxPeople = 6;
                }
                itemView.findViewById(R.id.layout_people).setVisibility(View.VISIBLE);
                ImageView peopleImgView = (ImageView) itemView.findViewById(R.id.imageview_people);
                int drawableId = mContext.getResources().getIdentifier("icon_hotel_people_num"+maxPeople,"drawable",mContext.getPackageName());
                peopleImgView.setImageResource(drawableId);
            }
            // Local products load their picture from the zip in a background task; other local
            // items read a partner picture from the zip directly; either way, without a bitmap the
            // first online URL is used if there is one.
            if (bookInfoBean.m_bIsLocal) {
                Bitmap thumbNailImg= null;
                if (bookInfoBean.m_bIsProduct) {
                    Tools.getPoiZipPicByPathInTask(goodsImg, bookInfoBean.m_lSmallPicId, bookInfoBean.m_sZipFullPath, ((int) mContext.getResources().getDisplayMetrics().density),com.login.R.drawable.poiphoto_loading_s);
                }else{
                    thumbNailImg = Tools.getZipPartnerPicByZipPath(bookInfoBean.m_lSmallPicId, bookInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                }
                if (goodsImg != null) {
                    if (thumbNailImg != null) {
                        goodsImg.setImageBitmap(thumbNailImg);
                    } else {
                        //当没有小图时候

                        if (bookInfoBean.m_strOnlineUrl!=null&&bookInfoBean.m_strOnlineUrl!=null&& bookInfoBean.m_strOnlineUrl.size() != 0) {
                            // For local products thumbNailImg stays null, so when an online URL
                            // exists this download is issued on the same ImageView as the zip
                            // task.
                            bitmapUtils.display(goodsImg, bookInfoBean.m_strOnlineUrl.get(0).getUrl());
                        }
                    }
                }
            } else if (bookInfoBean.isOnLine&&(171 != mInfoItem.m_OrigPoitype)&&!Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
                // Online items outside origin type 171 and classic types build their thumbnail URL
                // from the relative path and small picture id.
                String thumbUrl = Tools.getOnlinePicUrl(bookInfoBean.m_sOnlineRelativePath, bookInfoBean.m_lSmallPicId + "", true);
                bitmapUtils.display(goodsImg, thumbUrl);
            } else {
                // Remaining items use their first online URL, or the default room drawable when
                // there is none.
                if (goodsImg != null && bitmapUtils != null) {
                    //当没有小图时候
                    if (bookInfoBean.m_strOnlineUrl != null&&bookInfoBean.m_strOnlineUrl.size() != 0) {
                        bitmapUtils.display(goodsImg, bookInfoBean.m_strOnlineUrl.get(0).getUrl());
                    }
                    else {
                        goodsImg.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.defaultroom));
                    }
                }else if(bookInfoBean.m_bIsExpedia){
                    goodsImg.setImageDrawable(mContext.getResources().getDrawable(com.login.R.drawable.defaultroom));
                }
            }


            // For products with price options: one option takes its price and becomes multi-option
            // when any parsed row of its size description has more than one entry; several options
            // take the lowest price, e.g. m_fPrice 50 with prices 60, 45, 40 ends at 40 with
            // position 2.
            if (bookInfoBean.m_bIsProduct) {
                String[][] optionsArray = null;
                int virtualLevel = 0;
                if (bookInfoBean.m_priceInfoBeans != null) {
                    if (bookInfoBean.m_priceInfoBeans.length == 1) {
                        virtualLevel = 1;
                        String size_descStr = bookInfoBean.m_priceInfoBeans[0].getSize_desc();
                        // These updates run after the price text was set, so the label shows the
                        // earlier m_fPrice, while screens that later receive this bean see the new
                        // values.
                        bookInfoBean.m_fPrice = bookInfoBean.m_priceInfoBeans[0].getPrice();
                        if (size_descStr != null) {
                            optionsArray = Tools.strToArray(size_descStr);
                            for (int i = 0; i < optionsArray.length; i++) {
                                if(optionsArray[i]!=null&&optionsArray[i].length>1) {
                                    virtualLevel = 2;
                                    break;
                                }
                            }
                        }
                    } else if (bookInfoBean.m_priceInfoBeans.length != 0) {
                        bookInfoBean.m_bHasMultiPrice = true;
                        for (int i = 0; i < bookInfoBean.m_priceInfoBeans.length; i++) {
                            if (bookInfoBean.m_priceInfoBeans[i].getPrice() < bookInfoBean.m_fPrice) {
                                bookInfoBean.m_fPrice = bookInfoBean.m_priceInfoBeans[i].getPrice();
                                bookInfoBean.m_nLowPricePosition = i;
                            }
                        }
                    }
                }
                if (virtualLevel == 2) {
                    bookInfoBean.m_bHasMultiOptions = true;
                    bookInfoBean.m_MultiOptionsArray = optionsArray;
                }
            }
            // Every item gets the width computed in fillGoodsView so that the per-screen count
            // fits.
            ViewGroup.LayoutParams goodsParams = itemView.getLayoutParams();
            goodsParams.width = goodsItemWidth;
            itemView.setLayoutParams(goodsParams);
            getOnlineHotelInfo();
            // Items with a trip id open as a recommended place: the bean is converted with
            // PoiLogic and passed to SearchLogic to show its full detail page; this listener sits
            // on the whole item view.
            if(bookInfoBean.m_lTripId !=0)
            {
                // 景点在线推荐跳转--详情页面
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<RecommendPOIBean> lists = new LinkedList<>();
                        RecommendPOIBean recommendPOIBean = PoiLogic.getInstance().bookInfo2Recommend(bookInfoBean);
                        lists.add (recommendPOIBean);
                        List<InfoBarItem> items = PoiLogic.getInstance().recommendPOI2InfoBarList(lists,null,"Recommendation",true);
                        InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean,null,"Recommendation",true);
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,items, infoBarItem, 1, 0);
                    }
                });
            }
            else
            itemView.findViewById(R.id.reservation_content_layout).setOnClickListener(new OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {

                    // Other items listen on their content layout; a non-product with a link opens
                    // it as a web page unless the place is a hotel, whose non-products go on to
                    // ReservationActivity below.
                    if (!bookInfoBean.m_bIsProduct && !TextUtils.isEmpty(bookInfoBean.m_url)) {
                        //打开外链
                        String placeId = bookInfoBean.m_url;
                        if (!Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
                            String url = ExpediaUrlUtils.getExpediaUrl(mInfoItem.m_poiRecommendedType, mFilterBean, bookInfoBean.m_url);
                            PhoneUtils.openWebPage(mContext, url);
                            return;
                        }
                    }
                    // Origin type 901 always stops here, opening the price display only when the
                    // detail bean has a booking id.
                    if (mInfoItem.m_OrigPoitype == 901) {
                        if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId)) {
                            Intent intent = new Intent(mContext, ViatorPriceDisplayActivity.class);
                            intent.putExtra("productCode", mPoiDetailInfoBean.m_sBookingId);
                            intent.putExtra("pictureId", mInfoItem.m_nSmallPicId);
                            intent.putExtra("tripName", mInfoItem.m_strSimpleName);
                            intent.putExtra("path", mInfoItem.m_sZipFullPath);
                            if (tripInfos != null && tripInfos.length > 0) {
                                intent.putExtra("tripInfoBean", tripInfos[0]);
                            }
                            mContext.startActivity(intent);
                        }
                        return;
                    }

                    // The intent bean carries the whole item set, the filter, pay mode and place
                    // data, plus the tapped item as currBookInfoBean.
                    Intent intent = new Intent();
                    ProductIntentBean productIntentBean = new ProductIntentBean();
                    productIntentBean.cityId = cityId;
                    productIntentBean.bPayNow = bPayNow;
                    productIntentBean.expediaBookingId = mPoiDetailInfoBean.GetExpediaBookingId();
                    productIntentBean.bookInfoBeans = mPoiDetailInfoBean.m_bookinfoBeans;
                    productIntentBean.filterBean = mFilterBean;
                    productIntentBean.iconName = mInfoItem.m_iconName;

                    // Origin type 171 sends the user id as poiId with resource type 3; other
                    // places send the place id with resource type 1.
                    if (mInfoItem.m_OrigPoitype == 171) {
                        productIntentBean.poiResourceType = 3;
                        productIntentBean.poiId = (int) mPoiDetailInfoBean.m_lBoobuzUserId;
                    } else {
                        productIntentBean.poiId = mInfoItem.m_nPoiId;
                        productIntentBean.poiResourceType = 1;
                    }

                    productIntentBean.packageId = mInfoItem.m_nPackageId;
                    productIntentBean.origPoitype = mInfoItem.m_OrigPoitype;
                    productIntentBean.poiRecommendedType = mInfoItem.m_poiRecommendedType;
                    productIntentBean.poiSponsorType = mInfoItem.m_poiSponsorType;
                    productIntentBean.smallPicId = mInfoItem.m_nSmallPicId;
                    productIntentBean.title = mInfoItem.m_strSimpleName;
                    productIntentBean.m_lTripId = mInfoItem.m_lTripId;

                    productIntentBean.staticLng = mInfoItem.m_nStaticLng;
                    productIntentBean.staticLat = mInfoItem.m_nStaticLat;
                    productIntentBean.staticName = mInfoItem.m_sStaticName;
                    // When an online hotel summary is present, its coordinates and name replace
                    // the static ones.
                    if (mInfoItem.isLoadOnLineInfo && hotelSummary != null) {
                        productIntentBean.staticLng = hotelSummary.getLongitude();
                        productIntentBean.staticLat = hotelSummary.getLatitude();
                        productIntentBean.staticName = hotelSummary.getName();
                    }
                    productIntentBean.bPayNow = bPayNow;
                    bookInfoBean.hotelPhoneNumber = mPoiDetailInfoBean.m_telephone;
                    productIntentBean.currBookInfoBean = bookInfoBean;
                    productIntentBean.hotelPhoneNumber = mPoiDetailInfoBean.m_telephone;

                    if (bookInfoBean.m_bIsProduct) {
                        // An m_bIsExpedia product without both dates turns the date labels red and
                        // opens nothing; setDateAndPeople restores their colour after a date is
                        // chosen.
                        if (mFilterBean != null && (mFilterBean.getCheckIn() == 0 || mFilterBean.getCheckOut() == 0) && bookInfoBean.m_bIsExpedia) {
                            preDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                            nextDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                            return;
                        }
                        // Products outside origin type 171 and classic types open
                        // ProductDetailActivity with a hotel image taken from the first local
                        // photo, or else from the hotel summary thumbnail; the others open
                        // BoobuzProductDetailActivity.
                        if ((171 != mInfoItem.m_OrigPoitype) && !Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
                            if (mPoiDetailInfoBean.m_lLocalPhotoIds != null && mPoiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
                                String url = Tools.getOnlinePicUrl(mPoiDetailInfoBean.m_sOnlineRelativePath, mPoiDetailInfoBean.m_lLocalPhotoIds[0] + "", true);
                                productIntentBean.hotelImgURL = url;
                            }
                            if (productIntentBean.hotelImgURL == null&&hotelSummary!=null) {
                                productIntentBean.hotelImgURL = CommonUtils.getExpediaPicUrl(hotelSummary.getThumbNailUrl(),true);
                            }
                            intent.setClass(mContext, ProductDetailActivity.class);
                        } else {
                            intent.setClass(mContext, BoobuzProductDetailActivity.class);
                        }
                        productIntentBean.currBookInfoBean = bookInfoBean;
                        intent.putExtra("productIntentBean", productIntentBean);
                        mContext.startActivity(intent);
                    } else if (Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)) {
                        if (mFilterBean.getCheckIn() == 0 || mFilterBean.getCheckOut() == 0) {
                            preDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                            nextDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                            return;
                        }
                        intent.putExtra("productIntentBean", productIntentBean);
                        intent.putExtra("checkInStructionStr", checkInStructionStr);
                        intent.setClass(mContext, ReservationActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Appends one item per good across all menu groups, skipping groups with no goods; prices use
     * market price with unit 0, discounts are hidden, and a tap opens the shop product page with
     * that good.
     */
    private void fillItemView(List<HomeMenubarRsp> rspList, int goodsItemWidth) {//填充item并实现跳转
        int rspNum =rspList.size();
        for(int i=0;i<rspNum;i++) {
            final List<MenubarGoodsRsp> goodsList = rspList.get(i).getGoodsList();
            if (goodsList == null || goodsList.size() == 0)
                continue;
            int goodsNum = goodsList.size();
            for (int j=0;j<goodsNum;j++) {
                // The loop index is copied into a final local so the click listener can capture
                // it.
                final int goodsIndex = j;
                View itemView = mInflater.inflate(R.layout.reservation_item_layout, null);
                reservationContainer.addView(itemView);
                TextView goodsNameTv = (TextView) itemView.findViewById(R.id.reservation_name);
                TextView priceTv = (TextView) itemView.findViewById(R.id.reservation_price);
                ImageView goodsImg = (ImageView) itemView.findViewById(R.id.reservation_pic);
                ImageView videoIv = (ImageView) itemView.findViewById(R.id.imageview_play_video);
                View couponLayout = itemView.findViewById(R.id.layout_coupon);
                TextView tvOriginalPrice = (TextView) itemView.findViewById(com.login.R.id.textview_original_price);
                TextView couponTv = (TextView) itemView.findViewById(com.login.R.id.coupon_text);
                tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                goodsImg.setImageResource(com.login.R.drawable.poiphoto_loading_s);
                couponLayout.setVisibility(GONE);

                Tools.setPrice(mContext, priceTv, (float) goodsList.get(j).getMarketPrice(), 0 , false, false, true);

                bitmapUtils.display(goodsImg, goodsList.get(j).getImage());
                goodsNameTv.setText(goodsList.get(j).getName());

                ViewGroup.LayoutParams goodsParams = itemView.getLayoutParams();
                goodsParams.width = goodsItemWidth;
                itemView.setLayoutParams(goodsParams);

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,com.synoria.shopplatform.ui.activity.ProductDetailActivity.class);
                        // The good is passed as a Serializable extra, so the MenubarGoodsRsp
                        // object must be Serializable at run time or the cast fails.
                        intent.putExtra("product",(Serializable) goodsList.get(goodsIndex));
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Dispatches by view id: header and bottom bar open the booking or shop screen, the arrows
     * scroll the strip, the load-failed text retries the room search and the check-in row shows
     * the instructions.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        ProductIntentBean productIntentBean = new ProductIntentBean();
        productIntentBean.cityId = cityId;
        int id = v.getId();
        if (id == R.id.reservation_top_layout || id == R.id.layout_bottom_book) {
            // Origin type 901 opens the price display only when a booking id exists; otherwise the
            // tap does nothing.
            if (mInfoItem.m_OrigPoitype == 901) {
                if (!TextUtils.isEmpty(mPoiDetailInfoBean.m_sBookingId)) {
                    Intent viatorIntent = new Intent(mContext, ViatorPriceDisplayActivity.class);
                    viatorIntent.putExtra("productCode", mPoiDetailInfoBean.m_sBookingId);
                    viatorIntent.putExtra("tripName", mInfoItem.m_strSimpleName);
                    viatorIntent.putExtra("pictureId", mInfoItem.m_nSmallPicId);
                    viatorIntent.putExtra("path", mInfoItem.m_sZipFullPath);
                    if (tripInfos != null && tripInfos.length > 0) {
                        viatorIntent.putExtra("tripInfoBean", tripInfos[0]);
                    }
                    mContext.startActivity(viatorIntent);
                }
            } else {
                // Origin type 171 and classic types open the shop MainActivity with the menu type
                // last saved by getOlineProducts1.
                if ((171 == mInfoItem.m_OrigPoitype) || Constant.IsClassicPoiType(mInfoItem.m_nPoiId,mInfoItem.m_OrigPoitype)) {
                    Intent intent2  = new Intent(mContext,MainActivity.class);
                    intent2.putExtra("mtype",com.synoria.shopplatform.utils.Constant.SHOPPING_TYPE);
                    mContext.startActivity(intent2);
                } else {
                    // Hotels with no rooms loaded ignore the tap.
                    if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)&&(mPoiDetailInfoBean.m_bookinfoBeans ==null||mPoiDetailInfoBean.m_bookinfoBeans.length==0)){
                        return;
                    }
                    productIntentBean.bookInfoBeans = mPoiDetailInfoBean.m_bookinfoBeans;
                    productIntentBean.filterBean = mFilterBean;
                    productIntentBean.iconName = mInfoItem.m_iconName;
                    if (mInfoItem.m_OrigPoitype == 171) {
                        productIntentBean.poiResourceType = 3;
                        productIntentBean.poiId = (int) mPoiDetailInfoBean.m_lBoobuzUserId;
                    } else {
                        productIntentBean.poiId = mInfoItem.m_nPoiId;
                        productIntentBean.poiResourceType = 1;
                    }

                    productIntentBean.packageId = mInfoItem.m_nPackageId;
                    productIntentBean.origPoitype = mInfoItem.m_OrigPoitype;
                    productIntentBean.poiRecommendedType = mInfoItem.m_poiRecommendedType;
                    productIntentBean.poiSponsorType = mInfoItem.m_poiSponsorType;
                    productIntentBean.smallPicId = mInfoItem.m_nSmallPicId;
                    productIntentBean.title = mInfoItem.m_strSimpleName;
                    productIntentBean.m_lTripId = mInfoItem.m_lTripId;
                    productIntentBean.expediaBookingId = mPoiDetailInfoBean.GetExpediaBookingId();
                    productIntentBean.bPayNow = bPayNow;
                    productIntentBean.hotelPhoneNumber = mPoiDetailInfoBean.m_telephone;
                    productIntentBean.staticLng = mInfoItem.m_nStaticLng;
                    productIntentBean.staticLat = mInfoItem.m_nStaticLat;
                    productIntentBean.staticName = mInfoItem.m_sStaticName;

                    // The hotel summary image set here is replaced whenever the detail bean has
                    // local photos, so the first local photo wins and the summary thumbnail is the
                    // fallback.
                    if(mInfoItem.isLoadOnLineInfo&&hotelSummary!=null){
                        productIntentBean.staticLng = hotelSummary.getLongitude();
                        productIntentBean.staticLat = hotelSummary.getLatitude();
                        productIntentBean.staticName = hotelSummary.getName();
                        if(productIntentBean.hotelImgURL==null){
                            productIntentBean.hotelImgURL = CommonUtils.getExpediaPicUrl(hotelSummary.getThumbNailUrl(),true);
                        }

                    }
                    if (mPoiDetailInfoBean.m_lLocalPhotoIds != null && mPoiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
                        String url = Tools.getOnlinePicUrl(mPoiDetailInfoBean.m_sOnlineRelativePath, mPoiDetailInfoBean.m_lLocalPhotoIds[0] + "", true);
                        productIntentBean.hotelImgURL = url;
                    }
                    if (productIntentBean.hotelImgURL == null && hotelSummary != null) {
                        productIntentBean.hotelImgURL = CommonUtils.getExpediaPicUrl(hotelSummary.getThumbNailUrl(),true);
                    }
                    intent.setClass(mContext, ReservationActivity.class);
                    intent.putExtra("productIntentBean", productIntentBean);
                    intent.putExtra("checkInStructionStr",checkInStructionStr);
                    // The top title is set only for attractions and hotels; other types send no
                    // title extra.
                    if(Constant.IsRecom_ATTRACTION(mInfoItem.m_poiRecommendedType)){
                        intent.putExtra("topTitleName",mContext.getString(com.login.R.string.sTicket));
                    }else if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)){
                        intent.putExtra("topTitleName",mContext.getString(com.login.R.string.sRoomBooking));
                    }
                    // 酒店未选日期时标红提示
                    if(Constant.IsRecom_HOTEL(mInfoItem.m_poiRecommendedType)&&(mFilterBean.getCheckIn() ==0||mFilterBean.getCheckOut()==0)){
                        preDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                        nextDateTv.setTextColor(getResources().getColor(com.login.R.color.red));
                        return;
                    }
                    // Reached only when the hotel date check above passes or the place is not a
                    // hotel.
                    mContext.startActivity(intent);
                }
            }
        } else if (id == R.id.res_right_btn) {
            // Arrow taps scroll the strip through CustomHorizontalScrollView, which was given both
            // arrows in fillGoodsView.
            customHScrollView.scrollRight();
        } else if (id == R.id.res_left_btn) {
            customHScrollView.scrollLeft();
        } else if (id == R.id.textview_load_failed) {
            // Tapping the load-failed text clears the strip and reruns the room search.
            resetExpediaData();
        } else if (id == R.id.layout_checkin_instructions) {
            Intent checkInIntent = new Intent(mContext, TbWebViewActivity.class);
            checkInIntent.putExtra("title", mContext.getString(com.login.R.string.sCheckInInstruction));
            checkInIntent.putExtra("text", checkInStructionStr);
            checkInIntent.putExtra("isOnlyDisplay", true);
            mContext.startActivity(checkInIntent);
        }
    }
    
    //更新筛选条件
    @Subscribe
    public void onEventMainThread(FilterChangeBean bean){
        // Handles filter changes broadcast on EventBus, including those posted by this view; it
        // reloads the city's stored record, refreshes the labels and reruns the room search, but
        // only for the same non-zero city.
        if(cityId == 0){
            return;
        }

        if(bean == null){
            return;
        }

        if(bean.cityId != cityId){
            return;
        }
        // A missing record leaves mFilterBean unchanged, and the labels and search then use its
        // current values.
        dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
        if(dbFilterBean != null)
            mFilterBean.setDbFilterBean(dbFilterBean);
        // Dates are shown as dd-MM-yyyy in the app locale, e.g. day 5 of month 3 as "05-03-"
        // followed by the year.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
        preDateTv.setText(format.format(new Date(mFilterBean.getCheckIn())));
        nextDateTv.setText(format.format(new Date(mFilterBean.getCheckOut())));
        adultTv.setText(""+mFilterBean.getAdultCount());
        childTv.setText(""+mFilterBean.getChildCount());
        resetExpediaData();
    }
    /**
     * Unregisters from EventBus, drops pending GET_DATA_SUCCESS and LOAD_PRODUCT messages and
     * cancels the local-load and online-parse tasks that have not started yet; tasks already
     * running still post their messages.
     */
    public void removeLoadRunnable(){
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(GET_DATA_SUCCESS);
        mHandler.removeMessages(LOAD_PRODUCT);
        if (loadOfflineRunnable != null) {
            CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);

        }
        if(onlineProductRunnable!=null){
            SynoriaApplication.serviceHandler.removeCallbacks(onlineProductRunnable);
        }

    }
    /**
     * Applies a result from the pickers launched in initFilterView; hotel dates and guest groups
     * are saved, announced on EventBus and trigger a new room search, while a single date is only
     * kept in mFilterBean.
     */
    public void setDateAndPeople(int requestCode,Intent data) {

        if(requestCode == HOTEL_FILTER) {//设置日期
            List<Date> filterDates = (List<Date>) data.getSerializableExtra("dates");
            // Resets the date labels from the red warning to their hint colour as soon as any
            // hotel date result arrives.
            preDateTv.setTextColor(preDateTv.getHintTextColors());
            nextDateTv.setTextColor(nextDateTv.getHintTextColors());
            // The first and last dates of the returned list become check-in and check-out; the
            // list must be non-empty, and a single date gives the same day for both.
            Date firstDate = filterDates.get(0);
            Date lastDate = filterDates.get(filterDates.size()-1);;
            long checkId = firstDate.getTime();
            long checkOutId = lastDate.getTime();
            // An unchanged date pair returns without saving, broadcasting or searching.
            if(mFilterBean.getCheckIn()==checkId&&mFilterBean.getCheckOut()==checkOutId) {
                return;
            }
            mFilterBean.setCheckIn(checkId);
            mFilterBean.setCheckOut(checkOutId);

            // Saved before broadcasting so subscribers that read FilterOperDb see the new dates;
            // if this view is registered, onEventMainThread reruns the search as well, and the
            // lastTime check keeps only the newest reply.
            FilterOperDb.getInstance().insertFilterBean(mFilterBean);
            //保存信息并且发送一个消息通知其他界面刷新
            FilterChangeBean filterBean = new FilterChangeBean();
            filterBean.cityId = cityId;
            EventBus.getDefault().post(filterBean);
            mFilterBean.setCheckOut(checkOutId);
            mFilterBean.setCheckIn(checkId);
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
            preDateTv.setText(format.format(firstDate));
            nextDateTv.setText(format.format(lastDate));
            resetExpediaData();
        }else if(requestCode == TICKET_FILTER){
            Date date = (Date) data.getSerializableExtra("date");
            long millis = date.getTime();
            mFilterBean.setCheckIn(millis);
            // This formatter uses the default locale, unlike the hotel branch, which uses
            // Tools.getAppLocale.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            preDateTv.setText(format.format(millis));
        }else if (PEOPLE_SELECT == requestCode){
            // A cancelled guest picker delivers no data and changes nothing.
            if (data == null) {
                return;
            }
            List roomGroup = (List) data.getSerializableExtra("people");
            String peopleTowString = Tools.getRoomGroupStr(roomGroup);
            // The room groups are compared as strings, so an unchanged selection does no save and
            // no search.
            if(TextUtils.equals(peopleTowString, mFilterBean.getRoomGroup()))
            {
                return;
            }
            // Index 0 holds the adult count and index 1 the child count, shown in the two labels
            // and stored in mFilterBean.
            int[] peopleInt = Tools.getChildAndAdultCount(roomGroup);
            mFilterBean.setAdultCount(peopleInt[0]);
            mFilterBean.setChildCount(peopleInt[1]);
            adultTv.setText(""+peopleInt[0]);
            childTv.setText(""+peopleInt[1]);
            mFilterBean.setRoomGroup(peopleTowString);
            mFilterBean.setAdultCount(peopleInt[0]);
            mFilterBean.setChildCount(peopleInt[1]);
            mFilterBean.setRoomGroup(peopleTowString);
            FilterOperDb.getInstance().insertFilterBean(mFilterBean);
            FilterChangeBean filterBean = new FilterChangeBean();
            filterBean.cityId = cityId;
            EventBus.getDefault().post(filterBean);
            resetExpediaData();
        }
    }

    /**
     * Keeps the page's bottom bar and routes its taps to onClick; it starts unclickable and is
     * enabled with a themed background once items are shown.
     */
    public void setBottomView(View bottomView) {
        if(bottomView!=null) {
            this.bottomBookView = bottomView;
            bottomBookView.setOnClickListener(this);
            bottomBookView.setClickable(false);
        }
    }
     
    /**
     * Starts a room search for the current filter: clears the pay lists and hides the item-related
     * views, fills in default dates when none are set, and handles the reply on the UI thread,
     * showing rooms per pay mode, no vacancy or the load-failed text.
     */
    private void getExpediaAvailableRoom() {
        payLaterList.clear();
        payNowList.clear();
        paySelectView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        cancalLayout.setVisibility(View.GONE);
        checkInStructionLayout.setVisibility(GONE);
        noVacancyView.setVisibility(View.GONE);
        // isCancel is reset so items shown before the reply get the non-refundable tip.
        isCancel = false;
        long checkInMillis=0,checkOutMillis=0;

        if(mFilterBean!=null){
            checkInMillis = mFilterBean.getCheckIn();
            checkOutMillis = mFilterBean.getCheckOut();
        }
        //给默认日期
        if (checkInMillis == 0) {
            // Without a check-in date the search uses one and two days after the current time,
            // with the same time of day, while mFilterBean itself keeps 0.
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(calendar.DATE, +1);
            checkInMillis = calendar.getTime().getTime();
            calendar.add(calendar.DATE, +1);
            checkOutMillis = calendar.getTime().getTime();
        }

        // The room group string from mFilterBean is sent as the occupancy.
        String occupancyStr = mFilterBean.getRoomGroup();
        // Each search stores its start time in lastTime; a reply from a search started at 1000
        // after another started at 1200 finds lastTime 1200 and is dropped before reaching the UI
        // thread.
        final long requestTime = System.currentTimeMillis();
        lastTime = requestTime;

        HotelLogic.getInstance().searchAvailableRoom(mPoiDetailInfoBean.GetExpediaBookingId(), checkInMillis, checkOutMillis, occupancyStr, mInfoItem.m_strSimpleName, mPoiDetailInfoBean.m_strAddress, new HotelLogic.HotelRoomCallBack() {
            @Override
            public void callBack(final boolean isSuccess, final HotelRoomCallBackBean bookInfoBean) {
                // 只处理最近一次请求的结果
                if(requestTime!=lastTime){
                    return;
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mContext must be an Activity, since the reply is moved to its UI thread
                        // through runOnUiThread.
                        if(isSuccess){
                            isCancel = bookInfoBean.isCancel;
                            cancelPolicyStr = bookInfoBean.cancelPolicy;
                            // A successful reply without rooms shows the no-vacancy text.
                            if(bookInfoBean.rooms == null){
                                progressBar.setVisibility(View.GONE);
                                loadFailView.setVisibility(View.GONE);
                                noVacancyView.setVisibility(View.VISIBLE);
                            }else{
                                checkInStructionStr = bookInfoBean.checkInInstructions;
                                if (!TextUtils.isEmpty(checkInStructionStr)) {
                                    checkInStructionLayout.setVisibility(VISIBLE);
                                }else {
                                    checkInStructionLayout.setVisibility(GONE);
                                }
                                // The first room's pay-now rate is used for the detail view's
                                // price when it exists, otherwise its pay-later rate.
                                if(detailItemView!=null){
                                    POIDetailBookInfoBean booksInfo = bookInfoBean.rooms[0];
                                    if(booksInfo.getRateInfoBean(true)!=null){
                                        ((PoiDetailInfoItemView) detailItemView).setHotelPrice(booksInfo.getHotelDisplayPrice(true), booksInfo.getGrossProfitOnline(true), booksInfo.getHotelUnit(true));
                                    }else{
                                        ((PoiDetailInfoItemView) detailItemView).setHotelPrice(booksInfo.getHotelDisplayPrice(false), booksInfo.getGrossProfitOnline(false), booksInfo.getHotelUnit(false));
                                    }

                                }
                                // All rooms are stored on the detail bean, so the header and item
                                // clicks hand the full set to the next screen whichever pay mode
                                // is shown.
                                mPoiDetailInfoBean.m_bookinfoBeans = bookInfoBean.rooms;
                                payNowList = bookInfoBean.payNowList;
                                payLaterList = bookInfoBean.payLaterList;
                                // With rooms in both pay modes the selector appears and the
                                // current mode is shown; with only one mode non-empty that mode is
                                // forced and the selector updated; with both empty none of these
                                // branches runs.
                                if(payNowList.size()!=0&&payLaterList.size()!=0){
                                    paySelectView.setVisibility(View.VISIBLE);
                                    if(bPayNow) {
                                        setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
                                    }else {
                                        setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    loadFailView.setVisibility(View.GONE);
                                    noVacancyView.setVisibility(View.GONE);
                                }else if(payNowList.size()==0&&payLaterList.size()!=0){
                                    bPayNow = false;
                                    paySelectView.setPayStatus(bPayNow);
                                    setOnlineData(payLaterList.toArray(new POIDetailBookInfoBean[payLaterList.size()]));
                                    progressBar.setVisibility(View.GONE);
                                    loadFailView.setVisibility(View.GONE);
                                    noVacancyView.setVisibility(View.GONE);
                                }else if(payLaterList.size()==0&&payNowList.size()!=0){
                                    bPayNow = true;
                                    paySelectView.setPayStatus(bPayNow);
                                    setOnlineData(payNowList.toArray(new POIDetailBookInfoBean[payNowList.size()]));
                                    progressBar.setVisibility(View.GONE);
                                    loadFailView.setVisibility(View.GONE);
                                    noVacancyView.setVisibility(View.GONE);
                                }
                            }


                        }else {
                            // A failed search sets the detail view's price to 0 in the current
                            // currency and shows the load-failed text, whose tap retries through
                            // resetExpediaData.
                            if(detailItemView!=null){
                                ((PoiDetailInfoItemView)detailItemView).setHotelPrice(0,0,SettingUtil.getInstance().getCurrency());
                            }
                            progressBar.setVisibility(View.GONE);
                            loadFailView.setVisibility(View.VISIBLE);
                            noVacancyView.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
    }

    /**
     * Puts the section back into its loading state before a new room search: hides the button,
     * clears the stored rooms and the item views, and hides the strip, so stale rooms cannot be
     * shown or booked meanwhile.
     */
    private void resetExpediaData() {
        //初始化数据
        progressBar.setVisibility(View.VISIBLE);
        if(reservationBtn!=null)
            reservationBtn.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noVacancyView.setVisibility(View.GONE);
        // Clearing the stored rooms makes the header tap return early for hotels until the new
        // reply arrives.
        mPoiDetailInfoBean.m_bookinfoBeans = null;
        if(reservationContainer!=null)
            reservationContainer.removeAllViews();
        if(reservationGoodsView!=null)
            reservationGoodsView.setVisibility(View.GONE);
        getExpediaAvailableRoom();

    }
}

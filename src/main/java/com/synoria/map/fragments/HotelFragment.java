/*
 * Shows a hotel list fed from two sources: a local store queried through CTopWnd when the map
 * package at the map center is downloaded, and priced online results fetched through HotelLogic.
 * Queries run as Runnables on CommonApplication.zorroHandler or through async callbacks, and each
 * result returns as a message to mHandler, which changes the views and swaps the list between
 * mAdapter (local rows) and onlineHotelAdapter (online rows). Online searches start from the
 * list's pull-down refresh. Later pages are read from the server cache using the key and location
 * stored from the previous reply, and refreshFlag and loadMoreFlag drop replies that a newer
 * request has overtaken. Each online batch is turned into RecommendPOIBean rows before it is
 * shown, by a local lookup when the map is downloaded or by an online id lookup otherwise.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.hotelbean.HotelSummary;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonUtils;
import com.common.utils.tools.CommonTools;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecomPOILoadResult;
import com.synoria.map.CalendarActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 酒店（pull listview 刷新和加载更多）
 * 1、显示在线酒店（从缓存取开始next page）
 * 2、显示本地酒店 （从数据库取开始next page）
 */
public class HotelFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

    /**
     * Root view inflated in onCreateView; initDatePeopleView looks up the filter bar inside it, so
     * it must be set before that call.
     */
    private View view;
    private Context mContext;
    private View footerView;
    /**
     * Tag given to footerView so addFooterView can use findViewWithTag to tell whether the footer
     * is already attached, and so avoid adding it twice.
     */
    private String footerTag = "footerview";

    private ProgressBar loadingBar;
    private View loadFailView, noResultView, datePeopleFilterView;
    private TextView checkInTv, checkOutTv, adultTv, childTv, firstToolTipTv;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private HotelAdapter mAdapter;
    private HotelAdapter onlineHotelAdapter;

    private FilterConditionBean filterConditionBean;

    /**
     * Paging state returned with each online reply. loadMoreOnlineHotel sends both values back so
     * the next page continues the same cached search, and every successful reply replaces them.
     */
    private String cacheKeyRequest = "";
    private String cacheLocationRequest = "";
    /**
     * Last answer from the server on whether more online pages exist; loadMoreCallback reads it
     * right after storing it to decide whether to show the no-more footer.
     */
    private boolean moreResultsAvailable = false;
    /**
     * Native paging guards: isNativeLoading blocks a second page request until
     * LOAD_MORE_NATIVIE_HOTEL clears it, and isNativeScrollBottom stops paging after a page
     * reports no more results. initNativeData and flushNativeData reset the bottom flag.
     */
    private boolean isNativeLoading = false;
    private boolean isNativeScrollBottom = false;
    /**
     * Page number for the local query, starting at 1; page 1 replaces the local rows and any
     * higher page appends to them.
     */
    private int localPageNum = 1;
    /**
     * Online paging guards. The loading flag is set in loadMoreCallBack and cleared by
     * LOAD_MORE_ONLINE_HOTEL, LOAD_MORE_ONLINE_HOTEL_FAILED and NO_MORE_ONLIND_HOTEL; the bottom
     * flag is cleared by a pull-down refresh or a new first page.
     */
    private boolean onlineHotelLoading = false;
    private boolean onlineHotelScrollBottom = false;

    /**
     * Written on zorroHandler by initNativeData and read by getDataById and sort to choose between
     * local and online handling.
     */
    private boolean isMapDownload = false;
    private int minPrice, maxPrice;
    private long checkInDate, checkOutDate;
    private String roomGroup;
    /**
     * Set by the local query Runnable before it posts its message, then read by the
     * INIT_NATIVIE_HOTEL and LOAD_MORE_NATIVIE_HOTEL handlers.
     */
    private RecomPOILoadResult nativeHotelResult = null;
    private int hotelType;
    private int days;
    private LatLngPoint latLngPoint;
    /**
     * Sort order passed to the local query, mapped through Tools.getExpediaSortType for the online
     * query, and used to sort online rows; the value 3 also changes how LOAD_MORE_ONLINE_HOTEL
     * merges pages.
     */
    int nSortType = 3;
    private int onLineHotelPageCount = 20;

    /**
     * Raw summaries of every online page received since the last first page. Whether it is empty
     * decides if reaching the end of the list pages the local source or the online source.
     */
    List<HotelSummary> onLineHotelList = new LinkedList<>();

    /**
     * Shared by both adapters. With no online summaries yet it asks zorroHandler for the next
     * local page; otherwise it asks for the next online page and shows a loading footer. Each
     * branch does nothing while its loading flag is set or after its source has reported the end,
     * so repeated scroll events during a request send only one request.
     */
    ScrollToLastCallback loadMoreCallBack = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer nIndex)
        {
            if (onLineHotelList.size() == 0 ){

                if (!isNativeLoading && !isNativeScrollBottom){
                    isNativeLoading = true;
                    // Raised before the query: from 1 it becomes 2, and getLocalHotelList(2) sends
                    // LOAD_MORE_NATIVIE_HOTEL, which appends rather than replaces.
                    localPageNum++;
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getLocalHotelList(localPageNum);
                        }
                    });

                }

            }else {

                if (!onlineHotelLoading && !onlineHotelScrollBottom){
                    onlineHotelLoading = true;
                    loadMoreOnlineHotel();
                    addFooterView(mContext.getString(R.string.loading));
                }

            }
        }
    };

    /**
     * Only inflates the layout; the views inside it are looked up later in onActivityCreated, once
     * the activity context exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_online_hotellist_view, container, false);
        return view;
    }

    /**
     * The order matters: getArgumentData must supply filterConditionBean and hotelType before
     * initView builds the adapters with them, and initSearchConditionData must fill latLngPoint
     * and the dates before any online request. The online search starts only when a network is
     * connected, 200 ms later on mHandler.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        getArgumentData();
        initView(view);
        initDatePeopleView();
        initSearchConditionData();
        initNativeData();
        if (Tools.isNetworkConnected()){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushOnLineData();
                }
            }, 200);
        }

    }

    /**
     * Builds one footer reused for the loading, no-more and reload messages, plus two adapters
     * that share the same scroll callback and list view; only one adapter is on the list at a
     * time, mAdapter first.
     */
    public void initView(View view){
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView)view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only pull from the start is enabled; loading more comes from loadMoreCallBack instead of
        // a pull-up gesture.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        // A null listener still marks an Android view clickable, so taps on the no-result overlay
        // are consumed rather than reaching the views behind it.
        noResultView.setOnClickListener(null);
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
        loadingBar = (ProgressBar)view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        mAdapter = new HotelAdapter(mContext, new ArrayList<RecommendPOIBean>(), filterConditionBean, hotelType, getString(R.string.sHotel));
        mAdapter.setCallback(loadMoreCallBack);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        refreshListView.setOnRefreshListener(this);

        onlineHotelAdapter = new HotelAdapter(mContext, new LinkedList<RecommendPOIBean>(), filterConditionBean, hotelType, getString(R.string.sHotel));
        onlineHotelAdapter.setCallback(loadMoreCallBack);
        onlineHotelAdapter.setListView(refreshableView);
    }

    /**
     * Reads the map package at the map center on zorroHandler. If that package is downloaded the
     * local list is reloaded from page 1; if not, NO_MAP is sent so the UI can show the failure
     * view when it is also offline.
     */
    public void initNativeData(){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int nId = CTopWnd.GetMapCenterPackageId();
                Tools.SetCurrentPackageId(nId);
                isMapDownload = DownloadMapUtils.isMapDownloaded(nId);
                if (isMapDownload){
                    isMapDownload = true;
                    localPageNum = 1;
                    isNativeScrollBottom = false;
                    getLocalHotelList(localPageNum);
                }else {
                    mHandler.sendMessage(mHandler.obtainMessage(NO_MAP, isMapDownload));
                }
            }
        });
    }

    //初始化酒店信息是从本地数据库获取
    public void getLocalHotelList(final int pageNum){

        // Runs on zorroHandler and asks CTopWnd for up to 100 hotels of the given page with the
        // current filter. It then sends INIT_NATIVIE_HOTEL for page 1 or LOAD_MORE_NATIVIE_HOTEL
        // for later pages; the result travels in nativeHotelResult, not in the message.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // getMinMaxStar yields the star range: element 0 is sent as the lower bound and
                // element 1 as the upper bound.
                List<Integer> starArray = CommonUtils.getMinMaxStar(filterConditionBean.getSelectStar());
                // The minimum-price argument is the filter's max discount only when that is below
                // 30, otherwise 0: a discount of 20 sends 20, while 30 or 50 sends 0. This local
                // variable hides the minPrice field.
                int minPrice = filterConditionBean.getMaxDiscount() < 30? filterConditionBean.getMaxDiscount() : 0;
                nativeHotelResult = CTopWnd.GetRecommendPOIsByTypeWithSortFilter(15252, nSortType, pageNum, 100, minPrice, starArray.get(0), starArray.get(1));
                if (pageNum == 1){
                    mHandler.sendEmptyMessage(INIT_NATIVIE_HOTEL);
                }else {
                    mHandler.sendEmptyMessage(LOAD_MORE_NATIVIE_HOTEL);
                }

            }
        });

    }

    /**
     * Starts a first-page online search. refreshFlag is raised first so that the reply to any
     * earlier search, which carries an older flag, is dropped by hotelPriceCallBack2;
     * initSearchConditionData then reloads the position, dates and price limits from the filter.
     */
    public void getOnLineHotel(){
        refreshFlag ++;//防止网络延迟的请求得到的数据显示在界面上
        initSearchConditionData();
        List<Integer> starArray = CommonUtils.getMinMaxStar(filterConditionBean.getSelectStar());
        // Whole nights, rounded: 86,400,000 ms per day, so 47 hours apart gives 2 and 23 hours (a
        // one-night stay across a daylight saving change) gives 1.
        long checkIn = filterConditionBean.getCheckIn() == 0 ? checkInDate : filterConditionBean.getCheckIn();
        // Both dates depend on the check-in test: when the filter's check-in is 0, check-in and
        // check-out both come from the defaults filled by initSearchConditionData.
        long checkOut = filterConditionBean.getCheckIn() == 0 ? checkOutDate : filterConditionBean.getCheckOut();
        days = (int) Math.round((checkOut - checkIn) / (1000.0 * 60 * 60 * 24));
        // Dates are sent as MM/dd/yyyy text built from the millisecond values divided by 1000, and
        // distance is sent in KM. A hotelType of 6 is sent as an empty string and any other type
        // as its decimal text.
        HotelLogic.getInstance().getHotelPriceListByLocation(
                refreshFlag, latLngPoint, filterConditionBean.getMaxDiscount(), "KM", DateUtils.showDate(checkIn / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut / 1000, "MM/dd/yyyy"),
                onLineHotelPageCount, filterConditionBean.getRoomGroup(), true, Tools.getExpediaSortType(nSortType), minPrice, maxPrice,
                starArray.get(0), starArray.get(1), hotelType==6? "":hotelType+"", days, hotelPriceCallBack2);
    }

    /**
     * Asks for the next online page from the server cache, using the key and location from the
     * last reply; loadMoreFlag is raised so that only the reply to this newest request is used.
     */
    public void loadMoreOnlineHotel(){
        loadMoreFlag ++;
        HotelLogic.getInstance().getMoreHotelPriceListByCache(
                loadMoreFlag, cacheKeyRequest, cacheLocationRequest, days, loadMoreCallback);
    }

    /**
     * Request counters compared with the flag echoed back by each reply; they start at 1 and only
     * grow.
     */
    private int refreshFlag = 1, loadMoreFlag = 1;
    /**
     * Handles first-page replies. A stale reply, whose flag differs from refreshFlag, is ignored.
     * A failure sends GET_ONLINE_HOTEL_FAILED and an empty list sends NO_ONLINE_HOTEL, while a
     * non-empty list replaces onLineHotelList before getDataById turns the summaries into rows.
     */
    HotelLogic.HotelPriceCallBack2 hotelPriceCallBack2 = new HotelLogic.HotelPriceCallBack2(){

        @Override
        public void callBack(boolean result, List<HotelSummary> list, boolean moreResultsAvailable, String cacheKey, String cacheLocation, int totalCnt, int flag) {

            if (flag != refreshFlag){
                return;
            }

            if (result){

                // Stored for loadMoreOnlineHotel, so that paging continues this search and not an
                // older one.
                cacheKeyRequest = cacheKey;
                cacheLocationRequest = cacheLocation;
                HotelFragment.this.moreResultsAvailable = moreResultsAvailable;

                if (list != null && list.size() > 0){
                    //更新onlinehoteAdapter
                    onLineHotelList.clear();
                    onLineHotelList.addAll(list);
                    getDataById(list, INIT_ONLINE_HOTEL);

                }else {
                    mHandler.sendEmptyMessage(NO_ONLINE_HOTEL);
                }

            }else {
                mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                //刷新失败
            }
        }
    };

    /**
     * Handles later-page replies: a null list counts as a failure and an empty list as the end. A
     * non-empty page is appended to onLineHotelList and converted. If the server also reports no
     * more results, NO_MORE_ONLIND_HOTEL is sent at once while the converted rows come later, so
     * the footer can read no more before the last rows appear.
     */
    HotelLogic.HotelPriceCallBack2 loadMoreCallback = new HotelLogic.HotelPriceCallBack2(){

        @Override
        public void callBack(boolean result, List<HotelSummary> list, boolean moreResultsAvailable, String cacheKey, String cacheLocation, int totalCnt, int flag) {

            if (loadMoreFlag !=flag){
                return;
            }

            if (result){
                HotelFragment.this.cacheLocationRequest = cacheLocation;
                cacheKeyRequest = cacheKey;
                HotelFragment.this.moreResultsAvailable = moreResultsAvailable;

                if (list == null){
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }else if (list.size() != 0){
                    onLineHotelList.addAll(list);
                    getDataById(list, LOAD_MORE_ONLINE_HOTEL);
                    if (!HotelFragment.this.moreResultsAvailable){
                        mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                    }
                }else {
                    mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                }

            }else {
                mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
            }
        }
    };



    /**
     * Message codes handled by mHandler. The INIT_ONLINE_HOTEL and LOAD_MORE_ONLINE_HOTEL codes
     * are also passed as the state to getDataById, which reuses them when it sends the converted
     * rows.
     */
    private final int NO_MAP = 12, INIT_ONLINE_HOTEL = 13, NO_ONLINE_HOTEL = 14, GET_ONLINE_HOTEL_FAILED = 15,
            INIT_NATIVIE_HOTEL = 17, LOAD_MORE_NATIVIE_HOTEL = 18, LOAD_MORE_ONLINE_HOTEL = 19, LOAD_MORE_ONLINE_HOTEL_FAILED = 20, NO_MORE_ONLIND_HOTEL = 21;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment; all view changes from the background work go through it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case NO_MAP:
                    // When a network is connected, the online search started in onActivityCreated
                    // still fills the list, so the failure view is shown only when offline.
                    if (!Tools.isNetworkConnected()){
                        loadingBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }
                    break;
                case INIT_NATIVIE_HOTEL:
                    noResultView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // The rows are copied into a new LinkedList, set on mAdapter, and mAdapter is
                    // put back on the list view. A null result or a null array shows the
                    // no-more-data notice instead.
                    if (nativeHotelResult != null && nativeHotelResult.recommendPOIs != null){
                        RecommendPOIBean[] recommendPOIBeans = nativeHotelResult.recommendPOIs;
                        List<RecommendPOIBean> recommendPOIBeanList = new LinkedList<>();
                        for (int i = 0; i < recommendPOIBeans.length; i++){
                            recommendPOIBeanList.add(recommendPOIBeans[i]);
                        }
                        mAdapter.setData(recommendPOIBeanList, filterConditionBean);
                        refreshableView.setAdapter(mAdapter);
                    }else {
                        noResultView.setVisibility(View.VISIBLE);
                        firstToolTipTv.setText(getString(R.string.sNoMoreData));
                    }
                    break;
                case LOAD_MORE_NATIVIE_HOTEL:
                    // Clearing the flag lets the next scroll-to-last request another page. A
                    // result without bHasMoreResult stops native paging until the list is reloaded.
                    isNativeLoading = false;
                    if (nativeHotelResult != null){
                        if (!nativeHotelResult.bHasMoreResult){
                            isNativeScrollBottom = true;
                            addFooterView(mContext.getString(R.string.sNoMoreData));
                        }
                        if (nativeHotelResult.recommendPOIs != null){
                            List<RecommendPOIBean> recList =  Arrays.asList(nativeHotelResult.recommendPOIs);
                            mAdapter.addDatas(recList, true, filterConditionBean, filterConditionBean.getmPoint());
                        }
                    }
                    break;
                case INIT_ONLINE_HOTEL:

                    // getDataById sent this batch with the message.
                    onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                    // Sorted with the current nSortType before the online adapter takes the list's
                    // place; onlineHotelScrollBottom is cleared so scrolling to the end can fetch
                    // page 2.
                    Tools.sortOnLineHotel(onLineHotelBeans, nSortType);
                    onlineHotelAdapter.setData(onLineHotelBeans, filterConditionBean);
                    noResultView.setVisibility(View.GONE);
                    onlineHotelScrollBottom = false;
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    refreshListView.setAdapter(onlineHotelAdapter);
                    break;
                case NO_ONLINE_HOTEL:
                    refreshListView.onRefreshComplete();
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.VISIBLE);
                    firstToolTipTv.setText(mContext.getString(R.string.sEmptyResultByFilter));
                    break;
                case GET_ONLINE_HOTEL_FAILED:
                    refreshListView.onRefreshComplete();
                    // If local rows are already shown, a failed online search only shows a toast
                    // and the list stays. With no local rows, the failure view replaces the
                    // spinner, and tapping it retries.
                    if (mAdapter.getmList().size() > 0){
                        Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sLoadFailed));
                    }else {
                        loadingBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }

                    break;
                case LOAD_MORE_ONLINE_HOTEL_FAILED:
                    // Clearing the loading flag lets a tap on the reload footer or a later scroll
                    // retry the page.
                    onlineHotelLoading = false;
                    addFooterView(mContext.getString(R.string.sReload));
                    break;
                case LOAD_MORE_ONLINE_HOTEL:
                    onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                    onlineHotelLoading = false;
                    // For sort type 3 the old and new rows are merged and the whole list is
                    // re-sorted, since a new page can hold hotels that belong anywhere in that
                    // order; the list then jumps to the top and a toast is shown. Other sort types
                    // simply append the page.
                    if (nSortType == 3){
                        List<RecommendPOIBean> hotelList = onlineHotelAdapter.getmList();
                        List<RecommendPOIBean> allList = new LinkedList<>();
                        allList.addAll(hotelList);
                        allList.addAll(onLineHotelBeans);
                        Tools.sortOnLineHotel(allList, nSortType);

                        onlineHotelAdapter.setData(allList, filterConditionBean);
                        refreshListView.setSelection(0);
                        Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sDiscountUpdateTip));
                    }else {
                        onlineHotelAdapter.addDatas(onLineHotelBeans, filterConditionBean.getmPoint());
                    }
                    break;
                case NO_MORE_ONLIND_HOTEL:
                    // The bottom flag stops loadMoreCallBack from asking for more online pages
                    // until a pull-down refresh clears it.
                    onlineHotelScrollBottom = true;
                    onlineHotelLoading = false;
                    addFooterView(mContext.getString(R.string.sNoMoreData));
                    break;
            }

        }
    };


    public void changeLocalFlush(){

    }

    /**
     * Applies a filter after a date or people change: the local list restarts at page 1 and the
     * online list is refreshed through the pull-to-refresh view.
     */
    public void changeDateAndPeople(FilterConditionBean filterConditionbean){

        this.filterConditionBean = filterConditionbean;
        flushNativeData();
        refreshListView.autoRefresh();
    }

    /**
     * Moves the search to a new map center. The position is recomputed, and both adapters' lists
     * and onLineHotelList are emptied so scroll paging falls back to the local branch. The spinner
     * replaces the list, then both sources and the date and people bar are reloaded.
     */
    public void changeMapCenter(FilterConditionBean filterConditionBean){

        this.filterConditionBean = filterConditionBean;
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        onLineHotelList.clear();
        loadingBar.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        mAdapter.getmList().clear();
        onlineHotelAdapter.getmList().clear();

        flushOnLineData();
        // initNativeData re-reads which package lies at the new center and whether it is
        // downloaded before loading page 1.
        initNativeData();
        initDatePeopleView();

    }

    /**
     * Puts the online rows on the map when there are any, otherwise the local rows, with the same
     * 15252 type used by the local query.
     */
    public void jump2Map(){

        if (onlineHotelAdapter.getmList() != null && onlineHotelAdapter.getmList().size() > 0){
            MapLogic.showRecomPoiOnMapWithFilter(onlineHotelAdapter.getmList(), (Activity)mContext, 15252, Constant.isNearbyKindSort(nSortType), filterConditionBean);
        }else {
            MapLogic.showRecomPoiOnMapWithFilter(mAdapter.getmList(), (Activity)mContext, 15252, Constant.isNearbyKindSort(nSortType), filterConditionBean);
        }
    }

    /**
     * Re-runs both searches with the new filter; the local search runs here whether or not the map
     * is downloaded.
     */
    public void filterData(FilterConditionBean filterConditionBean){

        this.filterConditionBean = filterConditionBean;
        flushOnLineData();
        flushNativeData();

    }


    @Override
    public void onClick(View v) {

        // The failure view acts as a retry button: it hides itself and the list, shows the spinner
        // and restarts both searches.
        if (v.getId() == com.synoria.worldlist.R.id.layout_fail){
            loadFailView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            flushNativeData();
            flushOnLineData();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always starts a fresh first page, so the online end-of-list flag is reset
        // before the request.
        onlineHotelScrollBottom = false;
        getOnLineHotel();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Stores the new order and re-runs the online search; the local list is reloaded only when the
     * map package is downloaded.
     */
    public void sort(int sort){
        nSortType = sort;
        noResultView.setVisibility(View.GONE);
        flushOnLineData();
        if (isMapDownload){
            flushNativeData();
        }
    }

    /**
     * Ends any refresh still in progress before starting a new one. It also removes the footer so
     * that an old no-more or reload message does not stay under the new results.
     */
    public void flushOnLineData(){
        if (refreshListView.isRefreshing()){
            refreshListView.onRefreshComplete();
        }
        noResultView.setVisibility(View.GONE);

        removeFooterView();
        refreshListView.autoRefresh();
    }

    /**
     * Restarts local paging at page 1, which sends INIT_NATIVIE_HOTEL and so replaces the local
     * rows.
     */
    public void flushNativeData(){
        localPageNum = 1;
        isNativeScrollBottom = false;
        removeFooterView();
        getLocalHotelList(localPageNum);
    }

    //----------------------------一下代码为查询在线酒店信息------------------------------------------
    List<RecommendPOIBean> onLineHotelBeans = new LinkedList<>();

    //获取到酒店数据再获取酒店介绍
    public void getDataById(final List<HotelSummary> hotelSummaries, final int state) {
        // Converts a batch of summaries into rows, by local lookup when the map package is
        // downloaded and by an online id lookup otherwise. Either way the rows reach mHandler with
        // the given state.
        if (isMapDownload){
            getNativeDataById(hotelSummaries, state);
        }else {
            getOnLineDataById(hotelSummaries, state);
        }
    }

    /**
     * Builds an id string from the hotel ids and asks OnlineMapLogic for matching data in the
     * request language. Only a BasePoiSearcBean holding an OnlineObjBean counts as success. Any
     * other reply, or a failure, sends the failure message that matches the state, and a state
     * other than the two known ones sends nothing.
     */
    public void getOnLineDataById(final List<HotelSummary> hotelSummaries, final int state){
        int language = Tools.getRequestLanguage();

        List<Long> hotelIds = new LinkedList<>();
        for (int i = 0; i < hotelSummaries.size(); i++){
            hotelIds.add(hotelSummaries.get(i).getHotelId());
        }
        String orgIds = CommonTools.getRequestPoiIdStr(hotelIds);
        OnlineMapLogic.getInstance().asyncGetGuidsByHotelIds(orgIds, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isFromCache) {
                if (object != null && object instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                    if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean bean = (OnlineObjBean) basePoiSearcBean.getObj();
                        List<RecommendPOIBean> recommendPOIBeans = PoiUtils.getRecommendBeanByPoiGuideList(bean.getAdminlist(), bean.getPoilist(), bean.getGuidelist(), true);

                        List<RecommendPOIBean> recommendPOIBeanList = PoiUtils.mergeRecPoiHotelSum(recommendPOIBeans, hotelSummaries);
                        // Each lookup hands its own batch to the handler in the message.
                        // INIT_ONLINE_HOTEL shows it as the whole list; LOAD_MORE_ONLINE_HOTEL
                        // merges it into the adapter.
                        mHandler.sendMessage(mHandler.obtainMessage(state, recommendPOIBeanList));
                    }else {
                        if (state == INIT_ONLINE_HOTEL){
                            mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                        }else if (state == LOAD_MORE_ONLINE_HOTEL){
                            mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                        }
                    }
                } else {
                    if (state == INIT_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                    }else if (state == LOAD_MORE_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                    }

                }

            }

            @Override
            public void onFailure(Exception e, String strMsg) {
                if (state == INIT_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                }else if (state == LOAD_MORE_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
            }
        });
    }

    /**
     * Local counterpart of getOnLineDataById. It looks up rows by hotel id in the local store,
     * attaches each hotel's summary, and creates rows from the summary alone for hotels the store
     * lacks, keeping the batch order.
     */
    public void getNativeDataById(final List<HotelSummary> hotelSummaries, final int state) {

        final List<Long> nOrigIds = new ArrayList<>();
        // Keyed by hotel id, this LinkedHashMap drops duplicate ids but keeps the order in which
        // each id first appears; for a repeated id, the later summary is kept. Each summary gets
        // the current stay length first.
        final Map<Long, HotelSummary> hotelSummaryMap = new LinkedHashMap<>();
        if (hotelSummaries != null && hotelSummaries.size() != 0){
            for (int i = 0; i < hotelSummaries.size(); i++){
                HotelSummary hotelSummary = hotelSummaries.get(i);
                hotelSummary.setDays(days);
                hotelSummaryMap.put(hotelSummary.getHotelId(), hotelSummary);
            }
        }

        Iterator<Map.Entry<Long, HotelSummary>> iterator = hotelSummaryMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Long, HotelSummary> item = iterator.next();
            nOrigIds.add(item.getKey());
        }

        // Primitive array for the CTopWnd call, in the same order as the map keys.
        final long[] ids = new long[nOrigIds.size()];
        for (int i = 0; i < nOrigIds.size(); i++){
            ids[i] = nOrigIds.get(i);
        }

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendPOIBean[] tempArray = CTopWnd.GetRecommendPOIsByOriginalId(ids);

                List<RecommendPOIBean> recommendPOIList = new ArrayList<>();

                if (tempArray != null && tempArray.length > 0){
                    for (int i = 0; i < tempArray.length; i++){
                        RecommendPOIBean item = tempArray[i];
                        // beans whose booking id is not a number are skipped
                        try{
                            // The parsed booking id selects the summary; an id missing from the
                            // map leaves hotelSummary null, but the bean is still added.
                            item.hotelSummary = hotelSummaryMap.get(Long.parseLong(item.GetExpediaBookingId()));
                            recommendPOIList.add(item);
                        }catch (Exception e){

                        }

                    }
                }

                // Fills gaps when the store returned fewer rows than there are summaries. Each
                // summary with no row whose booking id text equals its hotel id gets a row from
                // PoiLogic, inserted at the summary's own index. For example, summaries A, B, C
                // with stored rows A, C become A, B, C once B is inserted at index 1.
                if (recommendPOIList.size() < hotelSummaries.size()){
                    for (int i = 0; i < hotelSummaries.size(); i++){
                        HotelSummary hotelSummary = hotelSummaries.get(i);
                        boolean bContain = false;
                        for (int j = 0; j < recommendPOIList.size(); j++) {
                            RecommendPOIBean item = recommendPOIList.get(j);
                            if(TextUtils.equals(item.GetExpediaBookingId(), ""+hotelSummary.getHotelId())){
                                bContain = true;
                                break;
                            }
                        }
                        if(!bContain){
                            recommendPOIList.add(i, PoiLogic.getInstance().hotelSummaryRecPOIBean(hotelSummary));
                        }
                    }
                }

                mHandler.sendMessage(mHandler.obtainMessage(state, recommendPOIList));
            }
        });

    }

    //----------------------------以上代码为查询在线酒店信息------------------------------------------



    private void getArgumentData(){
        // Reads the filter under "filterBean" and the type under "hotelType"; with no arguments
        // both fields keep their defaults, null and 0.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
        hotelType = bundle.getInt("hotelType");
    }

    private void addFooterView(String tips) {
        // The tag check keeps the footer from being added twice; its text and tap behaviour are
        // still updated on every call.
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        final TextView textView = (TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (tips != null)
            textView.setText(tips);

        // Only the reload text turns the footer into a retry button that reruns
        // loadMoreOnlineHotel; any other text removes the listener, so a loading or no-more footer
        // ignores taps. The match is by exact string, so callers must pass the sReload resource
        // text.
        if (tips.equals(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sReload))){
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                    loadMoreOnlineHotel(); }
            });
        }else {
            footerView.setOnClickListener(null);
        }
    }

    private void removeFooterView() {
        refreshableView.removeFooterView(footerView);
    }

    //初始化签入和签出时间
    public void initSearchConditionData() {
        // Reloads position, dates, price limits and room group from the filter. A filter with no
        // check-in defaults to tomorrow and the day after at the current time of day: called at
        // 15:00, it gives check-in tomorrow at 15:00, check-out the day after at 15:00, and days
        // 1.
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());

        checkInDate = filterConditionBean.getCheckIn();
        checkOutDate = filterConditionBean.getCheckOut();
        if (checkInDate == 0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            // 获取当前日期
            calendar.setTime(date);
            calendar.add(GregorianCalendar.DATE, 1);
            checkInDate = calendar.getTime().getTime();
            calendar.add(GregorianCalendar.DATE, 1);
            checkOutDate = calendar.getTime().getTime();
        }
        roomGroup = filterConditionBean.getRoomGroup();
        days = (int)Math.round((checkOutDate - checkInDate) / (1000.0*60*60*24));
        minPrice = filterConditionBean.getMinPrice();
        maxPrice = filterConditionBean.getMaxPrice();

        // A maximum price at the top of the range for the chosen currency is sent as 0: 2000 for
        // currency setting 0, 300 for settings 1 to 3; any other setting keeps the value.
        switch (SettingUtil.getInstance().getCurrency()) {
            case 0:
                if (maxPrice == 2000)
                    maxPrice = 0;
                break;
            case 1:
            case 2:
            case 3:
                if (maxPrice == 300) {
                    maxPrice = 0;
                }
                break;
        }
    }

    /**
     * Fills the date and people bar from the filter and wires its two buttons to open the people
     * and calendar screens, both started with isEventBus set; this method does not read their
     * results.
     */
    public void initDatePeopleView(){

        datePeopleFilterView = view.findViewById(R.id.date_people_filter);

        checkInTv = (TextView)datePeopleFilterView.findViewById(R.id.show_pre_date);
        checkOutTv = (TextView)datePeopleFilterView.findViewById(R.id.show_lat_date);
        checkInTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckIn()));
        checkOutTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckOut()));
        adultTv = (TextView)datePeopleFilterView.findViewById(R.id.txt_show_adultes_count);
        childTv = (TextView)datePeopleFilterView.findViewById(R.id.txt_show_child_count);

        int childCount = filterConditionBean.getChildCount();
        int adultCount = filterConditionBean.getAdultCount();
        if (childCount > 1){
            childTv.setText(""+childCount);
        }else {
            childTv.setText(""+childCount);
        }
        if (adultCount > 1){
            adultTv.setText("" +adultCount);
        }else {
            adultTv.setText("" +adultCount);
        }

        datePeopleFilterView.findViewById(R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                // The room group is converted into a serializable people list for the people
                // screen.
                intent.putExtra("list", (Serializable)Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
                intent.putExtra("isEventBus", true);
                startActivity(intent);
            }
        });

        datePeopleFilterView.findViewById(R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                // The calendar screen receives the current check-in and check-out as Date objects.
                bundle.putSerializable("firstdate", new Date(filterConditionBean.getCheckIn()));
                bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
                intent.putExtras(bundle);
                intent.putExtra("isEventBus", true);
                startActivity(intent);
            }
        });

    }

    /**
     * Stores the new counts on the filter and updates the bar only; no search runs, so the lists
     * change on the next refresh.
     */
    public void flushPeopleCount(int adultCount, int childCount){
        filterConditionBean.setAdultCount(adultCount);
        filterConditionBean.setChildCount(childCount);

        if (childCount > 1){
            childTv.setText(""+childCount);
        }else {
            childTv.setText(""+childCount);
        }
        if (adultCount > 1){
            adultTv.setText("" +adultCount);
        }else {
            adultTv.setText("" +adultCount);
        }
    }

    /**
     * Stores the dates on the filter and redraws the two date labels; the search runs only when a
     * refresh or changeDateAndPeople follows.
     */
    public void flushCheckDate(long checkIn, long checkOut){

        filterConditionBean.setCheckIn(checkIn);
        filterConditionBean.setCheckOut(checkOut);
        checkInTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckIn()));
        checkOutTv.setText(DateUtils.getHotelFilterStr(filterConditionBean.getCheckOut()));
    }

    /**
     * Stores the counts on the filter and shows them in the bar without running a search.
     */
    public void flushCheckPeople(int adultCount, int childCount){

        filterConditionBean.setAdultCount(adultCount);
        filterConditionBean.setChildCount(childCount);
        adultTv.setText(""+adultCount);
        childTv.setText(""+childCount);

    }
}

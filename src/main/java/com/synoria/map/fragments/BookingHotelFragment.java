/*
 * Shows a pull-to-refresh hotel list fed from two sources: hotels in a downloaded offline map,
 * paged through CTopWnd on CommonApplication.zorroHandler, and hotels priced online through
 * HotelLogic. Online results are then enriched by ID, either from the offline map or through
 * OnlineMapLogic. Every background result comes back as a Message to mHandler, whose switch
 * updates the two HotelAdapter instances, the footer and the loading, empty and failure views. The
 * offline adapter is shown first, and a successful online search swaps the online adapter in.
 * Filter, sort, date and map-center changes go through flushOnLineData and flushNativeData, which
 * restart both loads from their first page.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.common.utils.tools.CommonTools;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecomPOILoadResult;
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
import java.util.Set;

/**
 * @ClassName: BookingHotelFragment
 * @Description: 订房列表
 */
public class BookingHotelFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * footerView is inflated once in initView and is attached to or detached from the list as
     * paging state changes; its tag lets addFooterView tell whether it is already attached.
     */
    private View view, footerView, noResultView, loadFailView;
    private Context mContext;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Two adapters share one list: mAdapter holds offline results and is set first, and
     * onlineHotelAdapter replaces it once an online search returns results.
     */
    private HotelAdapter onlineHotelAdapter;
    private HotelAdapter mAdapter;
    private String footerTag = "footerview";

    private LatLngPoint latLngPoint;
    private long checkInDate;
    private long checkOutDate;
    private String roomGroup;
    private int days;
    private int minPrice, maxPrice;
    /**
     * Cache key and location returned by the latest successful online search or page;
     * loadMoreOnlineHotel sends them back so HotelLogic continues that same result set.
     */
    private String cacheKeyRequest = "";
    private String cacheLocationRequest = "";
    /**
     * Set from the last online callback; when false, the next appended online page shows the
     * no-more-data footer and stops online paging.
     */
    private boolean moreResultsAvailable = false;
    private TextView firstToolTipTv;
    private ProgressBar loadingBar;

    /**
     * Guards for scroll-triggered paging: a loading flag blocks a second request while one is in
     * flight, and a bottom flag blocks requests after the last page.
     */
    private boolean isNativeLoading = false;// 是否正在加载本地数据,默认否
    private boolean isNativeScrollBottom = false;// 是否已经滚动到底部 ,默认否
    /**
     * Offline page last requested, starting at 1; page 1 posts INIT_NATIVIE_HOTEL and higher pages
     * post LOAD_MORE_NATIVIE_HOTEL.
     */
    private int localPageNum = 1; //加载本地数据 页码
    private boolean onlineHotelLoading = false; //// 是否正在加载网络数据,默认否
    private boolean onlineHotelScrollBottom = false;//是否已经滚动到底部 ,默认否

    /**
     * Set once the map package under the map center is found downloaded; it makes getDataById
     * enrich online hotels from the offline map instead of through OnlineMapLogic. Nothing in this
     * class sets it back to false.
     */
    private boolean isMapDownload = false;
    /**
     * Page size sent with each online price search.
     */
    private int pageCount = 20;
    /**
     * Written by the zorroHandler runnable in getLocalHotelList and read later by mHandler when it
     * handles the matching native message.
     */
    private RecomPOILoadResult nativeHotelResult = null;

    private FilterConditionBean filterConditionBean;
    private int hotelType;

    /**
     * Message codes for mHandler. INIT_ONLINE_HOTEL and LOAD_MORE_ONLINE_HOTEL also serve as the
     * flag passed to getDataById, so the enriched list comes back under the same code.
     */
    private final int NO_MAP = 12;
    private final int INIT_ONLINE_HOTEL = 13;
    private final int NO_ONLINE_HOTEL = 14;
    private final int GET_ONLINE_HOTEL_FAILED = 15;
    private final int INIT_NATIVIE_HOTEL = 17;
    private final int LOAD_MORE_NATIVIE_HOTEL = 18;
    private final int LOAD_MORE_ONLINE_HOTEL = 19;
    private final int LOAD_MORE_ONLINE_HOTEL_FAILED = 20;
    private final int NO_MORE_ONLIND_HOTEL = 21;


    /**
     * Called by both adapters when the list is scrolled to its end. An empty onLineHotelList means
     * no online page is held, so the next offline page is loaded; otherwise the next online page
     * is requested and a loading footer is shown.
     */
    ScrollToLastCallback loadMoreCallBack = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer whatList ) {

            if (onLineHotelList.size() == 0)
            {
                if (!isNativeLoading && !isNativeScrollBottom) {
                    // The flag is set and the page number raised before posting, so further scroll
                    // events are ignored until LOAD_MORE_NATIVIE_HOTEL clears the flag.
                    isNativeLoading = true;
                    localPageNum++;
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getLocalHotelList(localPageNum);
                        }
                    });

                }
            }
            else
            {

                if (!onlineHotelLoading && !onlineHotelScrollBottom) {
                    // onlineHotelLoading is cleared again by the LOAD_MORE_ONLINE_HOTEL,
                    // LOAD_MORE_ONLINE_HOTEL_FAILED or NO_MORE_ONLIND_HOTEL message.
                    onlineHotelLoading = true;
                    loadMoreOnlineHotel();
                    addFooterView(mContext.getString(R.string.loading));
                }
            }
        }
    };

    public BookingHotelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_online_hotellist_view, container, false);
        return view;
    }

    /**
     * Builds the footer and both adapters; it reads mContext and filterConditionBean, so
     * onActivityCreated sets those first.
     */
    public void initView(View view) {
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        footerView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);

        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only pull-from-start is enabled; further pages come from the adapters' scroll callback,
        // not from a pull-up.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);

        //离线
        mAdapter = new HotelAdapter(mContext, new ArrayList<RecommendPOIBean>(), filterConditionBean, hotelType, getString(R.string.sHotel));
        mAdapter.setCallback(loadMoreCallBack);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        refreshListView.setOnRefreshListener(this);

        //在线
        onlineHotelAdapter = new HotelAdapter(mContext, new LinkedList<RecommendPOIBean>(), filterConditionBean, hotelType, getString(R.string.sHotel));
        onlineHotelAdapter.setCallback(loadMoreCallBack);
        onlineHotelAdapter.setListView(refreshableView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: mContext and the arguments feed initView, and initSearchConditionData
        // must fill the location, dates and price range before flushOnLineData starts the online
        // search.
        mContext = getActivity();
        getArgumentData();
        initView(view);
        initSearchConditionData();
        initNativeData();
        flushOnLineData();
    }

    /**
     * On zorroHandler, records the package under the map center and checks whether it is
     * downloaded. Without a download only NO_MAP is posted, which mHandler ignores, so the list
     * waits for online results. With a download, offline paging restarts at page 1.
     */
    public void initNativeData(){
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int mapPackgeId = CTopWnd.GetMapCenterPackageId();
                Tools.SetCurrentPackageId(mapPackgeId);
                boolean isHasDownload = DownloadMapUtils.isMapDownloaded(mapPackgeId);
                if(!isHasDownload){
                    mHandler.sendMessage(mHandler.obtainMessage(NO_MAP,isHasDownload));
                }else{
                    isMapDownload = true;
                    localPageNum = 1;
                    isNativeScrollBottom = false;
                    getLocalHotelList(localPageNum);
                }
            }
        });
    }

    /**
     * Queries the offline map for one page of hotels, turning the filter's star selection into a
     * min/max pair. getMaxDiscount is passed as the distance only when it is below 30; otherwise 0
     * is sent. The result is stored in nativeHotelResult.
     */
    public void getLocalHotelList(final int pageNum) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Integer> minMaxStar = Tools.getMinMaxStar(filterConditionBean.getSelectStar());
                int distance = 0;
                if (filterConditionBean.getMaxDiscount() < 30) {
                    distance = filterConditionBean.getMaxDiscount();
                }
                nativeHotelResult = CTopWnd.GetRecommendPOIsByTypeWithSortFilter(15252, nSortType, pageNum, 100, distance, minMaxStar.get(0), minMaxStar.get(1));
                if (pageNum == 1) {
                    mHandler.sendEmptyMessage(INIT_NATIVIE_HOTEL);
                } else {
                    mHandler.sendEmptyMessage(LOAD_MORE_NATIVIE_HOTEL);
                }
            }
        });
    }

    /**
     * Starts a fresh online price search. refreshFlag is raised first and passed along, so
     * hotelPriceCallBack2 can drop answers to earlier searches: after two quick pulls the flag is
     * 3, and a reply tagged 2 is ignored. Conditions are re-read so the request uses the current
     * filter.
     */
    public void getOnLineHotel() {
        refreshFlag++;
        initSearchConditionData();
        List<Integer> minMaxStar = Tools.getMinMaxStar(filterConditionBean.getSelectStar());
        // Check-in and check-out are millisecond timestamps, divided by 1000 before DateUtils
        // formats them as MM/dd/yyyy. A hotelType of 6 is sent as an empty string, and any other
        // value as its decimal text.
        HotelLogic.getInstance().getHotelPriceListByLocation(refreshFlag, latLngPoint, filterConditionBean.getMaxDiscount(),
                "KM", DateUtils.showDate(checkInDate/1000, "MM/dd/yyyy"),
                DateUtils.showDate(checkOutDate/1000, "MM/dd/yyyy"),
                pageCount, filterConditionBean.getRoomGroup(), true,
                Tools.getExpediaSortType(nSortType), minPrice, maxPrice,
                minMaxStar.get(0),minMaxStar.get(1), hotelType == 6 ? "" + "" : hotelType+"" , days, hotelPriceCallBack2);
    }

    /**
     * Asks HotelLogic for the next page of the cached result set named by cacheKeyRequest and
     * cacheLocationRequest; loadMoreFlag tags the request the same way refreshFlag tags searches.
     */
    public void loadMoreOnlineHotel(){
        loadMoreFlag ++;
        HotelLogic.getInstance().getMoreHotelPriceListByCache(loadMoreFlag, cacheKeyRequest, cacheLocationRequest, days, loadMoreCallback);
    }

    public void changeLocalFlush() {

    }

    /**
     * Reloads offline data at once and triggers the online refresh through the list's autoRefresh.
     */
    public void changeDateAndPeople(FilterConditionBean filterConditionBean) {
        this.filterConditionBean = filterConditionBean;
        initSearchConditionData();
        flushNativeData();
        refreshListView.autoRefresh();
    }

    /**
     * Moves the search to a new center: clears the held online summaries and both adapters' lists,
     * and shows the loading bar while both sources reload. Clearing onLineHotelList also sends the
     * next scroll-end back to offline paging.
     */
    public void changeMapCenter(FilterConditionBean filterConditionBean) {
        this.filterConditionBean = filterConditionBean;
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        onLineHotelList.clear();
        loadingBar.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        mAdapter.getmList().clear();
		onlineHotelAdapter.getmList().clear();
        flushOnLineData();
        initNativeData();
    }

    /**
     * Sends the offline list to the map while no online beans are held, and the online list
     * otherwise.
     */
    public void jump2Map() {
        if(onlineHotelAdapter.getmList() == null || onlineHotelAdapter.getmList().isEmpty()){
            MapLogic.showRecomPoiOnMapWithFilter(mAdapter.getmList(), (Activity) mContext, 15252, Constant.isNearbyKindSort(nSortType), filterConditionBean);
        }else{
            MapLogic.showRecomPoiOnMapWithFilter(onlineHotelAdapter.getmList(), (Activity) mContext, 15252, Constant.isNearbyKindSort(nSortType), filterConditionBean);
        }
    }

    /**
     * Filter changes restart both sources; conditions are re-read inside getOnLineHotel, not here.
     */
    public void filterData(FilterConditionBean filterConditionBean) {
        this.filterConditionBean = filterConditionBean;
        flushOnLineData();
        flushNativeData();
    }

    @Override
    public void onClick(View v) {
        // Retry from the failure view hides the list, shows the loading bar and restarts both
        // sources.
        if (v.getId() == com.synoria.worldlist.R.id.layout_fail) {
            loadFailView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            flushNativeData();
            flushOnLineData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull starts a new result set, so scroll-end online paging is re-enabled before
        // searching.
        onlineHotelScrollBottom = false;
        getOnLineHotel();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Sort type applied to the offline query, mapped through Tools.getExpediaSortType for the
     * online search, and used to sort online beans locally.
     */
    int nSortType = 3;//排序方式
    /**
     * Raw summaries of every online page received since the last successful search; whether it is
     * empty decides which source the scroll callback pages.
     */
    List<HotelSummary> onLineHotelList = new LinkedList<>();
    /**
     * Clears the no-result view and restarts both sources under the new sort.
     */
    public void sort(int type) {
        nSortType = type;
        noResultView.setVisibility(View.GONE);
        flushOnLineData();
        flushNativeData();
    }

    /**
     * Ends any running refresh, clears the empty view and footer, then calls autoRefresh.
     * getOnLineHotel is called only from onPullDownToRefresh, so the online search depends on that
     * refresh reaching this listener.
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
     * Resets offline paging to page 1 and reloads it; the footer is removed because it may still
     * show the end-of-list text from the old set.
     */
    public void flushNativeData(){
        localPageNum = 1;
        isNativeScrollBottom = false;
        removeFooterView();
        getLocalHotelList(localPageNum);
    }

    /**
     * Enriches online summaries into RecommendPOIBean items: from the offline map when one is
     * downloaded, otherwise through OnlineMapLogic. Both paths deliver the result to mHandler
     * under flag.
     */
    public void getDataById(List<HotelSummary> hotelSummaries, int flag){
        if(isMapDownload){
            getNativeDataById(hotelSummaries,flag);
        }else{
            getOnLineDataById(hotelSummaries,flag);
        }
    }

    /**
     * Builds the beans and posts them with flag on success. If the response has no OnlineObjBean,
     * beans are built straight from the summaries and marked isHaveOnlieInfo = false. On failure
     * only INIT_ONLINE_HOTEL and LOAD_MORE_ONLINE_HOTEL get a failure message; any other flag
     * posts nothing.
     */
    public void getOnLineDataById(final List<HotelSummary> hotelSummaries, final int flag){
        int requestLanguage = CommonTools.getRequestLanguage();
        List<Long> hotelIds = new LinkedList<>();
        for(int i = 0; i < hotelSummaries.size(); i++){
            HotelSummary hotelSummary = hotelSummaries.get(i);
            hotelIds.add(hotelSummary.getHotelId());
        }
        // The hotel IDs are joined by CommonTools into the single request string that the guide
        // lookup takes.
        String requestPoiIdStr = CommonTools.getRequestPoiIdStr(hotelIds);

        OnlineMapLogic.getInstance().asyncGetGuidsByHotelIds(requestPoiIdStr, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isFrom) {
                if(response!=null && response instanceof BasePoiSearcBean){
                    BasePoiSearcBean baseInfo = (BasePoiSearcBean) response;
                    if(baseInfo.getObj() != null && baseInfo.getObj() instanceof OnlineObjBean){
                        OnlineObjBean onlineObjBean = (OnlineObjBean) baseInfo.getObj();
                        List<RecommendPOIBean> recommendBeanByPoiGuideList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), onlineObjBean.getPoilist(), onlineObjBean.getGuidelist(), true);
                        List<RecommendPOIBean> recommendPOIBeen = PoiUtils.mergeRecPoiHotelSum(recommendBeanByPoiGuideList, hotelSummaries);
                        // Each lookup hands its own list to the handler in the message.
                        mHandler.sendMessage(mHandler.obtainMessage(flag, recommendPOIBeen));
                    }else{// 表示online中没有guide信息
                        List<RecommendPOIBean> beanList = new LinkedList<>();
                        for (int i=0;i<hotelSummaries.size();i++){
                            RecommendPOIBean recommendPOIBean = PoiLogic.getInstance().hotelSummaryRecPOIBean(hotelSummaries.get(i));
                            recommendPOIBean.isHaveOnlieInfo = false;
                            beanList.add(recommendPOIBean);
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(flag, beanList));
                    }
                }else{
                    if(flag == INIT_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                    }else if (flag == LOAD_MORE_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                    }
                }

            }

            @Override
            public void onFailure(Exception exception, String response) {
                if(flag == INIT_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                }else if (flag == LOAD_MORE_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
            }
        });

    }
    /**
     * Matches online summaries to offline POIs by hotel ID and attaches each summary to its POI;
     * summaries with no match become beans built from the summary alone.
     */
    public void getNativeDataById(final List<HotelSummary> hotelSummaries, final int flag){
        List<Long> idList = new ArrayList<>();
        // The LinkedHashMap drops duplicate hotel IDs while keeping first-seen order; a repeated
        // ID keeps the later summary. Each summary also gets the current night count.
        final Map<Long, HotelSummary> hotelSummaryMap = new LinkedHashMap<>();
        if (hotelSummaries != null && hotelSummaries.size() != 0){
            for (int i = 0; i < hotelSummaries.size(); i++){
                HotelSummary hotelSummary = hotelSummaries.get(i);
                hotelSummary.setDays(days);
                hotelSummaryMap.put(hotelSummary.getHotelId(),hotelSummary);
            }
        }

        Set<Map.Entry<Long, HotelSummary>> entries = hotelSummaryMap.entrySet();
        Iterator<Map.Entry<Long, HotelSummary>> iterator = entries.iterator();
        while(iterator.hasNext()) {
            HotelSummary hotelSummary = iterator.next().getValue();
            idList.add(hotelSummary.getHotelId());
        }

        final long[] nOrigIds = new long[idList.size()];
        for (int i = 0; i < idList.size(); i++){
            nOrigIds[i] = idList.get(i).longValue();
        }

        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on zorroHandler; nOrigIds and hotelSummaryMap are final so the runnable can
                // read them.
                RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByOriginalId(nOrigIds);
                List<RecommendPOIBean> mList = new ArrayList<>();
                if(beans != null && beans.length >0){
                    for (int i = 0; i < beans.length; i++){
                        RecommendPOIBean bean = beans[i];
                        try {
                            // Each POI's booking ID is parsed back to a long to find its summary;
                            // a POI whose ID does not parse, or that throws, is skipped.
                            bean.hotelSummary = hotelSummaryMap.get(Long.parseLong(bean.GetExpediaBookingId()));
                            mList.add(bean);
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Summaries with no matching POI are inserted at their own index, so the list
                // follows the online order. Example: for summaries A, B, C with POIs only for A
                // and C, the list is A, C; B is missing at i = 1 and is inserted there, giving A,
                // B, C.
                if(mList.size() < hotelSummaries.size()){//离线地图中有脏数据
                    for (int i = 0; i < hotelSummaries.size(); i++) {
                        HotelSummary hotelSummary = hotelSummaries.get(i);
                        boolean isExist = false;
                        for (int j = 0; j < mList.size(); j++) {
                            RecommendPOIBean recommendPOIBean = mList.get(j);
                            if(TextUtils.equals(recommendPOIBean.GetExpediaBookingId(), hotelSummary.getHotelId() + "")){
                                isExist = true;
                                break;
                            }
                        }
                        if(!isExist){
                            RecommendPOIBean recPOIBean = PoiLogic.getInstance().hotelSummaryRecPOIBean(hotelSummary);
                            mList.add(i,recPOIBean);
                        }
                    }
                }

                // Posted under the caller's flag, so the same path serves both first pages and
                // appended pages.
                mHandler.sendMessage(mHandler.obtainMessage(flag, mList));
            }
        });
    }

    /**
     * Request counters: each request raises its counter, and the callbacks act only on a reply
     * carrying the current value.
     */
    private int refreshFlag = 1;
    private int loadMoreFlag = 1;

    /**
     * Last enriched online list delivered to mHandler, replaced by each INIT_ONLINE_HOTEL or
     * LOAD_MORE_ONLINE_HOTEL message.
     */
    List<RecommendPOIBean> onLineHotelBeans = new LinkedList<>();
    /**
     * Handles a fresh online search. On success the cache key and location are kept for paging,
     * and the summaries replace onLineHotelList before enrichment. An empty list posts
     * NO_ONLINE_HOTEL, and a failure posts GET_ONLINE_HOTEL_FAILED.
     */
    HotelLogic.HotelPriceCallBack2 hotelPriceCallBack2 =new HotelLogic.HotelPriceCallBack2() {
        @Override
        public void callBack(boolean isSuccess, List<HotelSummary> summaryList,
                             boolean moreResultsAvailable, String cacheKey, String cacheLocation, int numberOfResults, int requestF) {
            if (requestF == refreshFlag) {
                if (isSuccess){
                    cacheKeyRequest = cacheKey;
                    cacheLocationRequest = cacheLocation;
                    BookingHotelFragment.this.moreResultsAvailable = moreResultsAvailable;
                    if (summaryList != null && summaryList.size() > 0) {
                        onLineHotelList.clear();
                        onLineHotelList.addAll(summaryList);
                        getDataById(summaryList,INIT_ONLINE_HOTEL);
                    }else{
                        mHandler.sendEmptyMessage(NO_ONLINE_HOTEL);
                    }
                }else{
                    mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                }
            }
        }
    };

    /**
     * Handles a further online page: a null list posts a failure, which shows the reload footer;
     * an empty list ends paging; a non-empty page is appended to onLineHotelList and enriched
     * under LOAD_MORE_ONLINE_HOTEL.
     */
    HotelLogic.HotelPriceCallBack2 loadMoreCallback = new HotelLogic.HotelPriceCallBack2() {
        @Override
        public void callBack(boolean isSuccess, List<HotelSummary> summaryList, boolean moreResultsAvailable,
                             String cacheKey, String cacheLocation, int numberOfResults, int requestF) {
            if (loadMoreFlag == requestF) {
                if (isSuccess) {
                    cacheLocationRequest = cacheLocation;
                    cacheKeyRequest = cacheKey;
                    BookingHotelFragment.this.moreResultsAvailable = moreResultsAvailable;
                    if (summaryList == null) {
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                    }else if(summaryList.size() != 0){
                        onLineHotelList.addAll(summaryList);
                        getDataById(summaryList,LOAD_MORE_ONLINE_HOTEL);
                    }else{
                        mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the fragment; every view update from the background paths happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_MAP:
                    // NO_MAP changes no view; only online messages fill the list afterwards.
                    break;
                case INIT_ONLINE_HOTEL:
                    onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                    // The enriched list arrives in whatever order the lookup produced, so it is
                    // sorted by nSortType before display.
                    Tools.sortOnLineHotel(onLineHotelBeans, nSortType);
                    onlineHotelAdapter.setData(onLineHotelBeans, filterConditionBean);
                    noResultView.setVisibility(View.GONE);
                    onlineHotelScrollBottom = false;
                    refreshListView.onRefreshComplete();

                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // From here the online adapter replaces the offline one on the list.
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
                    // With offline hotels already shown, a failed search only shows a toast; with
                    // none, the failure view offers a retry.
                    if (mAdapter.getmList().size() > 0) {
                        Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sLoadFailed));
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }
                    break;
                case INIT_NATIVIE_HOTEL:
                    noResultView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if (nativeHotelResult != null && nativeHotelResult.recommendPOIs != null){
                        RecommendPOIBean[] recommendPOIs = nativeHotelResult.recommendPOIs;
                        List<RecommendPOIBean> mList = new LinkedList<>();
                        for (int i = 0; i < recommendPOIs.length; i++) {
                            mList.add(recommendPOIs[i]);
                        }
                        mAdapter.setData(mList, filterConditionBean);
                        // Sets mAdapter on the inner ListView, replacing whichever adapter it
                        // showed, including the online one.
                        refreshableView.setAdapter(mAdapter);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        firstToolTipTv.setText(getString(R.string.sNoMoreData));
                    }
                    break;
                case LOAD_MORE_NATIVIE_HOTEL:
                    isNativeLoading = false;
                    // The loading flag is cleared first so a later scroll can ask again; a result
                    // with no more pages ends offline paging and shows the no-more-data footer.
                    if (nativeHotelResult != null){
                        if(!nativeHotelResult.bHasMoreResult){
                            isNativeScrollBottom = true;
                            addFooterView(mContext.getString(R.string.sNoMoreData));
                        }
                        if(nativeHotelResult.recommendPOIs != null){
                            RecommendPOIBean[] recommendPOIs = nativeHotelResult.recommendPOIs;
                            // Arrays.asList wraps the array as a fixed-size list.
                            List<RecommendPOIBean> offlineData = Arrays.asList(recommendPOIs);
                            mAdapter.addDatas(offlineData, true, filterConditionBean, filterConditionBean.getmPoint());
                        }
                    }
                    break;
                case LOAD_MORE_ONLINE_HOTEL:
                    onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                    onlineHotelLoading = false;
                    if (!BookingHotelFragment.this.moreResultsAvailable) {
                        onlineHotelScrollBottom = true;
                        addFooterView(mContext.getString(R.string.sNoMoreData));
                    }
                    // Under sort type 3 the new page is merged with the shown list and the whole
                    // list is re-sorted, so new hotels can land anywhere; the view jumps back to
                    // the top and a toast is shown. Other sort types simply append.
                    if (nSortType == 3) {
                        List<RecommendPOIBean> recommendPOIBeen = onlineHotelAdapter.getmList();
                        List<RecommendPOIBean> mList = new LinkedList<>();
                        mList.addAll(recommendPOIBeen);
                        mList.addAll(onLineHotelBeans);
                        Tools.sortOnLineHotel(mList, 3);
                        onlineHotelAdapter.setData(mList, filterConditionBean);

                        //价格排序追加后从头显示
                        refreshListView.setSelection(0);
                        Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sDiscountUpdateTip));
                    } else {
                        onlineHotelAdapter.addDatas(onLineHotelBeans, filterConditionBean.getmPoint());
                    }
                    break;
                case LOAD_MORE_ONLINE_HOTEL_FAILED:
                    onlineHotelLoading = false;
                    // The reload footer is clickable and retries loadMoreOnlineHotel; see
                    // addFooterView.
                    addFooterView(mContext.getString(R.string.sReload));
                    break;
                case NO_MORE_ONLIND_HOTEL:
                    onlineHotelScrollBottom = true;
                    onlineHotelLoading = false;
                    addFooterView(mContext.getString(R.string.sNoMoreData));
                    break;
            }
        }
    };

    /**
     * Reads the filter and hotel type passed with the fragment; without arguments both keep their
     * defaults, null and 0.
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
            hotelType = bundle.getInt("hotelType");
        }
    }

    /**
     * Attaches the single footer view if it is not already in the list, then sets its text. Only
     * the sReload text makes the footer clickable, retrying the next online page; any other text
     * clears the click listener.
     */
    private void addFooterView(final String text) {
        View footerTag = refreshableView.findViewWithTag(this.footerTag);
        if (footerTag == null) {
            refreshableView.addFooterView(footerView);
        }
        final TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }
        if (text.equals(SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sReload))) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                    loadMoreOnlineHotel();
                }
            });
        } else {
            footerView.setOnClickListener(null);
        }
    }

    private void removeFooterView() {
        refreshableView.removeFooterView(footerView);
    }

    /**
     * Copies the filter into the fields the requests use, converting the Mercator point to
     * latitude and longitude.
     */
    public void initSearchConditionData() {
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        checkInDate = filterConditionBean.getCheckIn();
        checkOutDate = filterConditionBean.getCheckOut();
        //初始化入住时间出发时间
        if (checkInDate == 0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(calendar.DATE, 1);
            checkInDate = calendar.getTime().getTime();
            calendar.add(calendar.DATE, 1);
            checkOutDate = calendar.getTime().getTime();
        }
        roomGroup = filterConditionBean.getRoomGroup();
        // Whole days between the two timestamps, rounded. 172,800,000 ms / 86,400,000 = 2, and a
        // 23-hour span (one night across a daylight saving change) gives 1.
        days = (int) Math.round((checkOutDate - checkInDate) / (1000.0 * 60 * 60 * 24));
        minPrice = filterConditionBean.getMinPrice();
        maxPrice = filterConditionBean.getMaxPrice();
        // A maximum of exactly 2000 under currency setting 0, or exactly 300 under settings 1 to
        // 3, is replaced by 0 before requests; any other value or currency setting leaves maxPrice
        // unchanged.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency) {
            case 0:
                if (maxPrice == 2000) {
                    maxPrice = 0;
                }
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
}

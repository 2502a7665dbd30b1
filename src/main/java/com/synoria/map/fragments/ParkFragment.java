/*
 * Shows a pageable list of park POIs for AttractionFragmentActivity. When the map package at the
 * map centre is downloaded, it reads from the offline map through CTopWnd; otherwise it queries
 * online through OnlineMapLogic. initData runs the offline query, or starts the online path, on
 * CommonApplication.zorroHandler. Each outcome reaches mHandler as a message, and its handler
 * merges the page into mAllList, filters it with FilterLogic and hands the result to
 * TicketAdapter. Paging state (begin, end, range, count and the two loading flags) is shared by
 * the worker runnable, network callbacks and mHandler. filter, sort, setNearBy, resetData and
 * flushData either refilter in place or reset paging and reload.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.POITYPE;
import com.common.utils.tools.CommonTools;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.common.jnibean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Only the pull-up half of OnRefreshListener2 does anything, and onCreateView sets the list mode
 * to DISABLED, so pages are normally requested through the adapter's scroll callback.
 */
public class ParkFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private TicketAdapter mAdapter;
    /**
     * Radius for the offline nearby search. It is replaced by CTopWnd.GetLastNearbySearchRange
     * after each nearby call and set to 50000 by the online searches. loadMoreData stops offline
     * nearby paging once it reaches 50.
     */
    private float range;
    /**
     * Every page loaded since the last reset, unfiltered; the source for each refilter and for
     * jumpToMap.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    /**
     * Handed to TicketAdapter at construction; later contents arrive through addDatas rather than
     * through this list.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    /**
     * The newest page, written by the worker runnable or a network callback and read by the
     * mHandler cases that merge it.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * mAllList after FilterLogic.filterTicket with filterBean; this is what the adapter shows.
     */
    private List<RecommendPOIBean> mFilterList;
    private FilterConditionBean filterBean;
    /**
     * Centre for nearby searches and sorting. It comes from filterBean, and falls back to
     * CTopWnd.GetPosition wherever it is still null.
     */
    private MPoint mPoint;
    /**
     * Offset of the next page for the paged offline sorts and for all online searches; end is kept
     * at begin + 20.
     */
    private int begin = 0;
    private int end = 20;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private View footerView;
    private String footerTag = "footerview";
    private AttractionFragmentActivity mActivity;
    /**
     * Size of the last offline page, or the total list size after an online page. The offline
     * nearby branch of loadMoreData treats 0 as the end.
     */
    private int count;
    private View noResultView;
    private ProgressBar loadingBar;
    /**
     * Set by the first initData, so the visibility hooks start only one initial load; filter and
     * flushData reload only once it is set.
     */
    private boolean isLoad;
    /**
     * Used by the paged offline queries. It comes from filterBean's selected admin, or 0, and
     * INIT_DATA overwrites it from the map centre.
     */
    private int adminId;
    /**
     * Region id sent with the review- and rank-sorted online searches, set only in INIT_DATA.
     */
    private int provinceId;
    /**
     * The adapter calls this when the list reaches its last item. isLoadingMore blocks a second
     * request while one is pending, and isScrollBottom blocks requests after the end was reached.
     * The LOAD_MORE cases or an online failure clear isLoadingMore.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer pos) {
            if(isLoadingMore || isScrollBottom)
            {
                return;
            }
            isLoadingMore = true;
            addFooterView(mActivity.getString(R.string.loading));

            loadMoreData();
        }

    };
    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    private boolean hasOfflineMap = false;
    private boolean isResetSort = false;
    private boolean isResetNearBy = false;
    /**
     * Read once when the fragment is built and sent with every online search.
     */
    private int requestLanguage = CommonTools.getRequestLanguage();
    /**
     * Passed unchanged to the offline queries and the nearby online search; the sorted online
     * searches first map it through POITYPE.MatchTouristType2GuideType.
     */
    private final int types = 15248;
    /**
     * Taken from mPoint before each online nearby search.
     */
    private LatLngPoint mlatlngPoing = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
    /**
     * Message codes for mHandler. INIT_DATA starts the online path, the INIT_ codes show a first
     * page, LOAD_MORE_ codes append one, NO_DATA marks an empty first page and NO_MORE_DATA the
     * end of paging.
     */
    private final int INIT_DATA_LIST = 1;
    private final int INIT_ONLINE_DATA_LIST = 5;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private final int LOAD_MORE_ONLINE_DATA = 6;
    private final int INIT_DATA = 7;

    /**
     * Every UI change after a load goes through this handler, so the worker runnable and network
     * callbacks only set fields and send messages.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached only when no offline map is present. With a PAN file the ids come from
                // the native map centre. Otherwise Tools.getAdminId looks them up, and both its
                // outcomes post loadOnlineData back onto mHandler.
                case INIT_DATA:
                    MPoint pt = CTopWnd.GetPosition();
                    if (Tools.isPANfileExist()) {
                        adminId = JniMethods.GetAdminIdByMapCenter();
                        provinceId = JniMethods.GetProvinceIdByMapCenter();
                        count = 0;
                        loadOnlineData();
                    } else {
                        Tools.getAdminId(pt.x, pt.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object response, boolean isSuccess) {
                                Map<String, String> map = (Map<String, String>) response;
                                // Only a response flagged "true" replaces the ids; a failed lookup
                                // keeps their previous values and still loads.
                                if(map.get("isSucess").equals("true")){
                                    adminId = Integer.parseInt(map.get("adminId"));
                                    provinceId = Integer.parseInt(map.get("provinceId"));
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        count = 0;
                                        loadOnlineData();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception exception, String result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        count = 0;
                                        loadOnlineData();
                                    }
                                });
                            }
                        });

                    }

                    break;
                case INIT_DATA_LIST:
                    // The page comes in the message, as a later lookup may already have set
                    // mLoadList again.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if(mPoint == null)
                    {
                        mPoint = CTopWnd.GetPosition();
                    }
                    // Only the new page is sorted before it is appended here, whereas
                    // LOAD_MORE_DATA re-sorts the whole list.
                    PoiLogic.getInstance().sortAttraction(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    // Jumps back to the top, because a first page replaces whatever was shown
                    // before.
                    refreshListView.setSelection(0);
                    // A page that the filter empties shows the no-result panel instead of an empty
                    // list.
                    if (mFilterList != null && mFilterList.size() >= 1) {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Header and footer from an earlier NO_DATA are removed first so the list shows
                // only results. Online pages are shown in server order, unsorted but filtered.
                case INIT_ONLINE_DATA_LIST:
                    if(currentMapView != null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if(noDataView != null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    loadingBar.setVisibility(View.GONE);
                    if(mPoint == null)
                    {
                        mPoint = CTopWnd.GetPosition();
                    }
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.setSelection(0);
                    if (mFilterList != null && mFilterList.size() >= 1) {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    // For online pages count tracks the total loaded rather than the last page
                    // size.
                    count = mAllList.size();
                    // A first page shorter than 20 means the server has no more, so paging ends
                    // and the end footer shows at once.
                    if (mAllList.size() < 20) {
                        isScrollBottom = true;
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                // Ends paging until sort(), resetData() or a centre change clears isScrollBottom.
                // The old header and footers are removed before new ones are added, so repeated
                // NO_DATA does not stack them.
                case NO_DATA:
                    isScrollBottom = true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    // Clearing the page and passing it to addDatas empties the adapter before the
                    // no-data views are set up.
                    if(mLoadList != null && mLoadList.size() > 0){
                        mLoadList.clear();
                    }
                    mAdapter.addDatas(mLoadList, false, filterBean, mPoint);
                    if(noDataView != null){
                        refreshableView.removeFooterView(noDataView);
                    }
                    if(currentMapView != null){
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if(footerView != null){
                        refreshableView.removeHeaderView(footerView);
                        refreshableView.removeFooterView(footerView);
                    }
                    // Offline, only the plain no-result panel is shown. Online, the list gets a
                    // CurrentMapView header and a NoDataView footer, and the header is given the
                    // footer's tip text view.
                    if (hasOfflineMap)
                    {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }else {
                        noDataView = new NoDataView(mActivity);
                        TextView tipTextView = noDataView.getTipTextView();

                        currentMapView = new CurrentMapView(mActivity, tipTextView);
                        refreshableView.addHeaderView(currentMapView);

                        refreshableView.addFooterView(noDataView);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                // Re-sorting the whole merged list keeps the order right across page boundaries,
                // since a new page can hold items that sort before earlier ones.
                case LOAD_MORE_DATA:
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    PoiLogic.getInstance().sortAttraction(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    isLoadingMore = false;
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterTicket(mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.onRefreshComplete();
                    count = mAllList.size();
                    break;
                // Also ends a pull-up refresh so its indicator stops.
                case NO_MORE_DATA:
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AttractionFragmentActivity, or this cast throws.
        mActivity = (AttractionFragmentActivity) getActivity();
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Inflated once and reused; the tag lets addFooterView tell whether it is already
        // attached.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshableView = refreshListView.getRefreshableView();
        // Pull gestures are switched off, so onPullUpToRefresh is not the usual path for paging.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

        // The arguments must hold a "filterBean"; its point and selected admin seed mPoint and
        // adminId.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint = filterBean.getmPoint();
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new TicketAdapter(mActivity, mAdapterList, filterBean, types, getString(R.string.sPark));
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        return view;
    }


    /**
     * Attaches the shared footer only when no view with its tag is in the list, then sets its
     * text. A null text keeps the current text. For example, the loading footer from the scroll
     * callback becomes the no-more footer on NO_MORE_DATA without a second footer.
     */
    private void addFooterView(String text) {
        View tagView = refreshableView.findViewWithTag(footerTag);
        if (tagView == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView moreText = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null) {
            moreText.setText(text);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && !isLoad && isVisible()){
            initData(false,false,false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !isLoad){
            initData(false,false,false);
        }
    }

    /**
     * With isCenterChange, paging restarts from an empty list at offset 0 and range 0. Without it,
     * the query continues from the current begin and range, which sort() relies on after resetting
     * them itself.
     */
    private void initData(final boolean isCenterChange, boolean isResetSort, boolean isResetNearBy) {
        this.isResetNearBy = isResetNearBy;
        this.isResetSort = isResetSort;
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        isLoad = true;
        if (isCenterChange) {
            isScrollBottom = false;
            isLoadingMore = false;
            mAllList.clear();
            range = 0;
            count = 0;
            begin = 0;
            end = 20;
        }
        // The offline queries run on zorroHandler, off mHandler; the UI is touched only from the
        // messages this sends.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int packageId = CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
                if (hasOfflineMap) {
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    RecommendPOIBean[] recommendPOIBeens;
                    if (sortType == 0) {
                        // sortType 0 pages with mode 1 and sortType 5 with mode 2. begin advances
                        // by the number returned: begin 0 and end 20 returning 20 items gives 20
                        // and 40, and returning 7 gives 27 and 47.
                        recommendPOIBeens = CTopWnd.GetRecommendPOIsByTypeSorted(types, 1, begin, end, adminId);
                        begin += (recommendPOIBeens == null ? 0 : recommendPOIBeens.length);
                        end = begin + 20;
                    } else if (sortType == 5) {
                        recommendPOIBeens = CTopWnd.GetRecommendPOIsByTypeSorted(types, 2, begin, end, adminId);
                        begin += (recommendPOIBeens == null ? 0 : recommendPOIBeens.length);
                        end = begin + 20;
                    } else {
                        // Other sorts search around mPoint. The range that was passed in comes
                        // back updated for the next call.
                        recommendPOIBeens = CTopWnd.GetRecommendPOIsByType(types, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (recommendPOIBeens != null && recommendPOIBeens.length > 0) {
                        count = recommendPOIBeens.length;
                        mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<>(Arrays.asList(recommendPOIBeens))).sendToTarget();
                    } else {
                        count = 0;
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                } else
                {
                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            }
        });
    }

    /**
     * sortType 0 uses the review-sorted search and 5 the rank-sorted search, both by provinceId.
     * Every other value, 6 included, uses the nearby search with the raw types.
     */
    private void loadOnlineData() {
        if(sortType == 0){
            loadAttractionOnlineDataSortByReview(""+POITYPE.MatchTouristType2GuideType(types));
        }else if(sortType == 5){
            loadAttractionOnlineDataSortByRank(""+POITYPE.MatchTouristType2GuideType(types));
        }else if(sortType == 6){
            loadAttractionOnlineDate(""+types);
        }else {
            loadAttractionOnlineDate(""+types);
        }
    }

    /**
     * Fetches the next page on zorroHandler. Offline it mirrors initData but reports through the
     * LOAD_MORE and NO_MORE messages; online it reuses loadOnlineData, whose callbacks pick the
     * message from begin.
     */
    private void loadMoreData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasOfflineMap) {
                    // Offline nearby paging ends when the last page was empty or the range has
                    // reached 50. The paged sorts 0 and 5 go on until a query returns nothing.
                    if ((count == 0 || range >= 50) && sortType != 0 && sortType != 5) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                        return;
                    }
                    RecommendPOIBean[] recommendPOIBeens;
                    if (sortType == 0) {
                        recommendPOIBeens = CTopWnd.GetRecommendPOIsByTypeSorted(types, 1, begin, end, adminId);
                        begin += (recommendPOIBeens == null ? 0 : recommendPOIBeens.length);
                        end = begin + 20;
                    } else if (sortType == 5) {
                        recommendPOIBeens = CTopWnd.GetRecommendPOIsByTypeSorted(types, 2, begin, end, adminId);
                        begin += (recommendPOIBeens == null ? 0 : recommendPOIBeens.length);
                        end = begin + 20;
                    } else {
                        recommendPOIBeens = CTopWnd.GetRecommendPOIsByType(types, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (recommendPOIBeens != null && recommendPOIBeens.length > 0) {
                        count = recommendPOIBeens.length;
                        mLoadList = new ArrayList<>(Arrays.asList(recommendPOIBeens));
                        mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                    } else {
                        count = 0;
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                } else {
                    loadOnlineData();
                }
            }
        });
    }

    /**
     * 加载攻略接口数据
     *
     * @param types POI分类
     */
    private void loadAttractionOnlineDate(String types) {
        // Nearby online search, 20 results per request starting at begin, with the radius fixed at
        // 50000.
        range = 50000;
        // Pages of 20 from begin, centred on mPoint.
        mlatlngPoing = MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
        OnlineMapLogic.getInstance().asyncSearchByRecommAround(types, mlatlngPoing.dlat, mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if (isSuccess) {
                    if (response != null && response instanceof BasePoiSearcBean) {
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List<PoiBean> pois = onlineObjBean.getPoilist();
                            List<Object> guideList = onlineObjBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), pois, guideList, true);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                // begin still 0 means this is the first page, which decides
                                // between the INIT and LOAD_MORE messages and between NO_DATA and
                                // NO_MORE_DATA.
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }

                            } else {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }

                            }
                        } else {
                            if (begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // The offset advances only after the message is queued; the mHandler cases
                        // read mLoadList, not begin.
                        begin += (mLoadList == null ? 0 : mLoadList.size());
                    } else {
                        if (begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                } else {
                    if (begin == 0) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }

            }

            @Override
            public void onFailure(Exception exception, String response) {
                Debuglog.i("!!@@", "response onFailure-->" + response);
                if (begin == 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = false;
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                            refreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载攻略的接口数据
     *
     * @param types  POI分类
     */
    private void loadAttractionOnlineDataSortByReview(String types) {
        // Review-sorted online search for the region in provinceId, 20 per request from begin,
        // handled like the nearby search.
        range = 50000;
        OnlineMapLogic.getInstance().asyncSearchSortByReview(types, provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if (isSuccess) {
                    Debuglog.i("!!@@", "response" + response.toString());
                    if (response != null && response instanceof BasePoiSearcBean) {
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List<PoiBean> pois = onlineObjBean.getPoilist();
                            List<Object> guideList = onlineObjBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), pois, guideList, false);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            } else {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin += (mLoadList != null ? mLoadList.size() : 0);
                    } else {
                        if (begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                } else {
                    if (begin == 0) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }

            }

            @Override
            public void onFailure(Exception exception, String response) {
                Debuglog.i("!!@@", "response onFailure-->" + response);
                if (begin == 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = false;
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                            refreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }


    /**
     * 加载攻略pio数据
     *
     * @param types POI分类
     */
    private void loadAttractionOnlineDataSortByRank(String types) {
        // Rank-sorted online search for the region in provinceId, 20 per request from begin,
        // handled like the other two searches.
        range = 50000;
        OnlineMapLogic.getInstance().asyncSearchSortByRank(types, provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if (isSuccess) {
                    Debuglog.i("!!@@", "response" + response.toString());
                    if (response != null && response instanceof BasePoiSearcBean) {
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) response;
                        if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                            List<PoiBean> pois = onlineObjBean.getPoilist();
                            List<Object> guideList = onlineObjBean.getGuidelist();
                            mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), pois, guideList, false);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            } else {
                                if (begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin += (mLoadList != null ? mLoadList.size() : 0);
                    } else {
                        if (begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                } else {
                    if (begin == 0) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }

            }

            @Override
            public void onFailure(Exception exception, String response) {
                Debuglog.i("!!@@", "response onFailure-->" + response);
                if (begin == 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = false;
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                            refreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }



    /**
     * Three paths: a centre change reloads around the new point, an admin change reloads for the
     * paged sorts, and anything else refilters the loaded list in memory.
     */
    public void filter(FilterConditionBean bean) {
        if (bean != null) {
            filterBean = bean;
            adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
                // Before the first load only mPoint is stored, and that first load then uses it.
                if(filterBean.isCenterChange()){
                    mPoint = filterBean.getmPoint();
                    if (isLoad){
                        initData(true,true,false);
                    }
                }else if ((sortType == 0 || sortType == 5) && filterBean.isAdminChange() ) {
                    initData(true, false, false);
                }else {
                    mFilterList = FilterLogic.filterTicket(mAllList, bean);
                    if (mFilterList != null && mFilterList.size() > 0) {
                        // sort() with the unchanged type re-sorts mFilterList in place offline.
                        // Online, it clears everything and reloads.
                        sort(sortType);
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        if (isLoad) {
                            firstToolTipTv.setText(R.string.sNoInformation);
                            secondToolTipTv.setText(R.string.sTryAnotherPOI);
                            noResultView.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                            // The adapter is given the empty result so stale rows disappear behind
                            // the no-result panel.
                            mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                        }
                    }
                }
        }
    }

    private int sortType = 0;

    /**
     * Offline, a reload happens exactly when the old and new types differ in whether they are
     * paged (0 or 5), or when switching between 0 and 5. For example, 0 to 3 and 0 to 5 reload,
     * while 3 to 4 re-sorts what is loaded. Online, every call resets paging and reloads.
     */
    public void sort(int type) {
        isScrollBottom = false;
        isLoadingMore = false;
        if (hasOfflineMap){
            // switching between the paged sorts (0, 5) and the nearby sorts needs a fresh load
            if (sortType == 0 && type == 5 || sortType == 5 && type == 0 || (sortType == 0 || sortType == 5) && (type != 0 && type != 5) || (type == 0 || type == 5) && (sortType != 0 && sortType != 5)) {
                sortType = type;
                initData(true, false, false);
            } else {
                sortType = type;
                if (mFilterList != null && mFilterList.size() > 0) {
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    // Only the filtered list is re-sorted; mAllList keeps its earlier order until
                    // the next load.
                    PoiLogic.getInstance().sortAttraction(type, mFilterList, mPoint);
                    mAdapter.addDatas(mFilterList, false, filterBean, mPoint);
                    refreshListView.setSelection(0);
                }
            }
        }else {
            // Paging is reset by hand here, so initData runs without isCenterChange yet starts
            // from offset 0.
            mAllList.clear();
            range = 0;
            count = 0;
            begin = 0;
            end = 20;
            sortType = type;
            initData(false, true, false);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Waits 500 ms, then requests the next page without checking isLoadingMore.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
    }


    /**
     * Clears the paging flags and reloads from offset 0 with the current centre and filter.
     */
    public void resetData() {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false, false);
    }

    /**
     * Passes the unfiltered list together with filterBean to the map view.
     */
    public void jumpToMap() {
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity, types, Constant.isNearbyKindSort(sortType), filterBean);
    }

    /**
     * Replaces the filter, admin and centre from the bean, then reloads from offset 0.
     */
    public void setNearBy(FilterConditionBean bean) {
        filterBean = bean;
        adminId = filterBean.getSelectAdmin() == null ? 0 : filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true,true,true);
    }

    /**
     * Recentres on the current map position. If nothing has loaded yet, the first load uses this
     * point; otherwise the list reloads now.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad) {
            resetData();
        }
    }

}

/*
 * Shows a paged list of recommended POIs of one type, read from the offline map database when the
 * map-centre package is downloaded and from online searches otherwise. Each load starts in
 * initData or loadMoreData, which post their work to CommonApplication.zorroHandler. Results come
 * back to mHandler as messages or posted runnables, and mHandler updates mAllList, the filtered
 * list, the adapter and the empty or footer views. Offline pages for sortType 0 and 5 advance a
 * begin/end window, while other sort types repeat a nearby search whose range is read back after
 * each call. Paging state (begin, end, range, count) and the flags isLoad, isLoadingMore and
 * isScrollBottom are shared by both paths and reset on a centre change, a sort switch or
 * resetData.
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
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.adapters.RestaurantAdapter;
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
 * Pull mode is set to DISABLED in onCreateView, so of the two refresh methods only
 * onPullUpToRefresh does anything, and it schedules loadMoreData 500 ms later.
 */
public class SnackbarFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Cast from getActivity in onCreateView, so hosting this fragment in any other activity type
     * fails there with a ClassCastException.
     */
    private EatFragmentActivity mActivity;

    private RestaurantAdapter mAdapter;

    /**
     * Result of FilterLogic.filterRestaurant over mAllList; the offline handlers and sort show
     * this list, while the online handlers give the adapter mAllList unfiltered.
     */
    private List<RecommendPOIBean> mFilterList;

    /**
     * Read from the "filterBean" argument and replaced by filter and setNearBy; it supplies mPoint
     * and adminId.
     */
    private FilterConditionBean filterBean;

    /**
     * Accumulates every page loaded since the last reset; it is cleared only by initData with
     * isCenterChange and by sort's online branch.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
    /**
     * Holds the latest page, written by a loader before it signals mHandler and read by the
     * handler; NO_DATA clears it before passing it to the adapter.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * Handed only to the adapter's constructor; later updates go through addDatas with other
     * lists.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();

    /**
     * Set by the first initData; it stops the lifecycle hooks from starting a second first load
     * and gates the reloads in filter and flushData.
     */
    private boolean isLoad;

    /**
     * Centre for nearby searches and distance sorts; where it is null, the code falls back to
     * CTopWnd.GetPosition().
     */
    private MPoint mPoint;

    /**
     * Offline it is reset to 0, passed to GetRecommendPOIsByType and then replaced by
     * GetLastNearbySearchRange(); online it is set to 50000 before each nearby search, and
     * loadMoreData ends offline nearby paging once it is 50 or more.
     */
    private float range;
    private int adminId;
    public final int REQUEST_HOTEL_CODE = 1002;

    /**
     * Offset window for sorted offline queries; begin is also the online page offset, and each
     * page moves begin by its size and sets end to begin + 20, so 20 rows from 0 give begin 20 and
     * end 40.
     */
    private int begin = 0;
    private int end = 20;
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    /**
     * Tag used by addFooterView to tell whether footerView is already attached to the list.
     */
    private String footerTag = "footerview";
    private boolean isResetSort;
    private boolean isResetNearBy;
    private View footerView;
    /**
     * Handed to the adapter through setCallback; it starts a page load when the last row is
     * reached.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer pos) {
            // isLoadingMore drops scroll events while a page is in flight. isScrollBottom is set
            // by NO_DATA and NO_MORE_DATA, and only sort(), resetData() and a centre change clear
            // it.
            if (isLoadingMore || isScrollBottom) {
                return;
            }
            // Set before the async load starts. Only the LOAD_MORE handlers and a failed online
            // page clear it. NO_MORE_DATA leaves it set and relies on isScrollBottom instead.
            isLoadingMore = true;
            // The footer shows loading text until NO_MORE_DATA or a failed online page replaces
            // it.
            addFooterView(mActivity.getString(R.string.loading));
            loadMoreData();
        }
    };

    private boolean isScrollBottom = false;
    private boolean isLoadingMore = false;
    /**
     * Written only by initData's task; loadMoreData's task checks the package into a local of the
     * same name and leaves this field unchanged.
     */
    private boolean hasOfflineMap;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    /**
     * Read once when the fragment is constructed and sent with every online search.
     */
    private int requestLanguage = CommonTools.getRequestLanguage();
    private CurrentMapView currentMapView;
    private NoDataView noDataView;
    /**
     * Type string for the online nearby search; the review and rank searches use sortTypes
     * instead.
     */
    private String types = "15005";//snack



    /**
     * Size of the last offline page, or the total row count after an online handler; loadMoreData
     * treats 0 as the end of offline nearby paging.
     */
    private int count;
    /**
     * Derived from POITYPE.MatchTouristType2GuideType(15005) and sent with the online review and
     * rank searches.
     */
    private String sortTypes=""+POITYPE.MatchTouristType2GuideType(15005);
    /**
     * Filled by the INIT_DATA handler from the map centre or Tools.getAdminId and sent with the
     * review and rank searches.
     */
    private int provinceId;
    /**
     * Taken from mPoint before each online nearby search, so flushData and setNearBy move it.
     */
    private LatLngPoint mlatlngPoing= MathLib.Mercat2LatLon(CTopWnd.GetPosition());
    private ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and footer come from com.synoria.worldlist.R, while the no-result and tooltip
        // ids come from com.login.R.
        View view = inflater.inflate(
                com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        mActivity = (EatFragmentActivity) getActivity();
        // Inflated once and reused; setOnClickListener(null) still marks the view clickable, so
        // taps on the footer are consumed by it.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view
                .findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Set a listener to be invoked when the list should be refreshed.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view
                .findViewById(R.id.second_tooltip_tv);

        // The fragment needs arguments holding a serializable "filterBean"; without them this line
        // throws.
        filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
        mPoint=filterBean.getmPoint();
        // With no admin selected, adminId is 0.
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mAdapter = new RestaurantAdapter(mActivity, mAdapterList, filterBean, 15005, getString(R.string.sSnackBar));

        refreshListView.setAdapter(mAdapter);
        // The adapter gets the inner ListView and the scroll callback, which is how reaching the
        // last row leads to loadMoreData.
        mAdapter.setListView(refreshableView);
        mAdapter.setCallback(callback);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view exists, which keeps initData from touching unset
        // views; onActivityCreated covers a fragment that is already visible by then.
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData(false, false, false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Attaches footerView only when no view with footerTag is in the list, so repeated calls never
     * stack footers; a null text keeps the previous text.
     */
    private void addFooterView(String text) {
        View viewWithTag = refreshableView.findViewWithTag(footerTag);
        if (viewWithTag == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text != null) {
            textView.setText(text);
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the visible hint was set before the views existed.
        if (!isLoad && getUserVisibleHint()) {
            initData(false, false, false);
        }
    }

    /**
     * Shows the spinner, hides list and empty view, optionally resets paging, then queries on
     * zorroHandler; the outcome arrives as INIT_DATA_LIST, NO_DATA or, with no offline map,
     * INIT_DATA.
     */
    private void initData(final boolean isCenterChange, final boolean isResetSort,boolean isResetNearBy) {
        this.isResetSort = isResetSort;
        this.isResetNearBy=isResetNearBy;
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        // Set before the async work so another lifecycle trigger in the meantime does not start a
        // second load.
        isLoad = true;
        // Without isCenterChange, begin, end, range and mAllList keep their values, so the first
        // lifecycle load relies on their initial values.
        if(isCenterChange){
            isScrollBottom = false;
            isLoadingMore = false;
            mAllList.clear();
            range = 0;
            count = 0;
            begin = 0;
            end = 20;
        }

        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // The downloaded check is repeated on each load because the map centre may now
                // fall in another package.
                int mapCenterPackageId = CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isMapDownloaded(mapCenterPackageId);
                if (hasOfflineMap) {
                    if(mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    RecommendPOIBean[] beans;
                    // sortType 0 and 5 page through an offset window with mode 1 or 2; any other
                    // value runs a nearby search around mPoint.
                    if(sortType == 0){
                        beans = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 1, begin, end, adminId);
                        // A null or empty result leaves begin unchanged; 20 beans from begin 0
                        // give begin 20 and end 40.
                        begin += beans == null?0:beans.length;
                        end = begin + 20;
                    }else if(sortType == 5){
                        beans = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 2, begin, end, adminId);
                        begin +=beans == null?0:beans.length;
                        end = begin + 20;
                    }else{
                        beans = CTopWnd.GetRecommendPOIsByType(15005, mPoint.x, mPoint.y,
                                range);
                        // The range is read back so the next nearby call continues from where this
                        // one stopped.
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (beans != null && beans.length > 0) {
                        count = beans.length;
                        // Copied into an ArrayList because the list from Arrays.asList is
                        // fixed-size, and the NO_DATA handler may later clear mLoadList.
                        mHandler.obtainMessage(INIT_DATA_LIST, new ArrayList<RecommendPOIBean>(Arrays.asList(beans))).sendToTarget();
                    } else {
                        count = 0;
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                } else {
                    // With no offline map, INIT_DATA resolves admin and province ids on the
                    // handler and then loads online.
                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            }
        });

    }

    /**
     * Online nearby search around mPoint, radius 50000, 20 rows from begin; a non-empty page goes
     * to INIT_ONLINE_DATA_LIST when begin is 0 and to LOAD_MORE_ONLINE_DATA otherwise, and an
     * empty or unusable reply goes to NO_DATA or NO_MORE_DATA the same way.
     */
    private void loadSnakbarOnlineDate() {
        range=50000f;
        // The search takes latitude and longitude, so the Mercator point is converted first.
        mlatlngPoing= MathLib.Mercat2LatLon(mPoint != null ? mPoint : CTopWnd.GetPosition());
        Debuglog.i("!!!@@@","loadOnlineDate");
        OnlineMapLogic.getInstance().asyncSearchByRecommAround( types, mlatlngPoing.dlat,mlatlngPoing.dlng, range, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSucess) {
                if (isSucess) {
                    if(response!=null&&(response instanceof BasePoiSearcBean)){
                        BasePoiSearcBean poiSearcBean= (BasePoiSearcBean) response;
                        if (poiSearcBean.getObj()!=null && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                            List<PoiBean> poilist = onlineObjBean.getPoilist();
                            List<Object> guidelist = onlineObjBean.getGuidelist();
                            // Passes true as the last argument, where the review and rank searches
                            // pass false.
                            mLoadList=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);

                            if (mLoadList!=null&&mLoadList.size()>0) {
                                if(begin==0){
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            }else{
                                if(begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }

                            }
                        }else{
                            if(begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    }else{
                        if(begin==0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else{
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // Advances the offset by the page size, so 20 rows from begin 0 make the next
                    // request start at 20.
                    begin +=mLoadList==null?0:mLoadList.size();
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
                // 获取网络数据失败
                Debuglog.i("!!@@", "response onFailure-->" + response);
                // A failed first page shows the empty state; a failed later page clears
                // isLoadingMore and leaves isScrollBottom unset, so scrolling to the end again
                // retries.
                if (begin == 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    // Posted to mHandler because it changes views.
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
     * Online search sorted by review, scoped by provinceId and sortTypes, 20 rows from begin, with
     * the same result routing as the nearby search.
     */
    private void loadSnakbarOnlineDataSortByReview() {
        OnlineMapLogic.getInstance().asyncSearchSortByReview(sortTypes, provinceId,begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSucess) {
                if (isSucess) {
                    Debuglog.i("!!@@", "response" + response.toString());
                    if(response!=null&&(response instanceof BasePoiSearcBean)){
                        BasePoiSearcBean poiSearcBean= (BasePoiSearcBean) response;
                        if (poiSearcBean.getObj()!=null && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                            List<PoiBean> poilist = onlineObjBean.getPoilist();
                            List<Object> guidelist = onlineObjBean.getGuidelist();
                            mLoadList=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
                            if (mLoadList!=null&&mLoadList.size()>0) {
                                if(begin==0){
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }

                            }else{
                                if(begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }

                            }
                        }else{
                            if(begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // Moves the offset only when the reply was a BasePoiSearcBean.
                        begin +=mLoadList==null?0:mLoadList.size();
                    }else{
                        if(begin==0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else{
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
                // 获取网络数据失败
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
     * Online search sorted by rank with the same parameters and routing as the review search.
     */
    private void loadSnakbarOnlineDataSortByRank() {
        OnlineMapLogic.getInstance().asyncSearchSortByRank(sortTypes, provinceId,begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSucess) {
                if (isSucess) {
                    Debuglog.i("!!@@", "response" + response.toString());
                    if(response!=null&&(response instanceof BasePoiSearcBean)){
                        BasePoiSearcBean poiSearcBean= (BasePoiSearcBean) response;
                        if (poiSearcBean.getObj()!=null && (poiSearcBean.getObj() instanceof OnlineObjBean)) {
                            OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                            List<PoiBean> poilist = onlineObjBean.getPoilist();
                            List<Object> guidelist = onlineObjBean.getGuidelist();
                            mLoadList=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
                            if (mLoadList!=null&&mLoadList.size()>0) {
                                if(begin==0){
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            }else{
                                if(begin==0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if(begin==0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        begin +=mLoadList==null?0:mLoadList.size();
                    }else{
                        if(begin==0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else{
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
                // 获取网络数据失败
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
     * sortType 0 uses the review search and 5 uses the rank search; 6 and every other value use
     * the nearby search.
     */
    private void loadOnlineData(){
        if(sortType == 0){
            loadSnakbarOnlineDataSortByReview();
        }else if(sortType == 5){
            loadSnakbarOnlineDataSortByRank();
        }else if(sortType == 6){
            loadSnakbarOnlineDate();
        }else{
            loadSnakbarOnlineDate();
        }
    }

    private void loadMoreData() {

        // / 到底了
        // Only with an offline map: online lists page on until an empty page.
        if (hasOfflineMap && (count == 0 || range >= 50) && sortType != 0 && sortType != 5) {
            mHandler.sendEmptyMessage(NO_MORE_DATA);
            return;
        }

        // Like initData, the query runs on zorroHandler and reports back to mHandler.
        CommonApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                // Each page re-reads adminId from the map centre, replacing any admin chosen
                // through the filter.
                adminId = JniMethods.GetAdminIdByMapCenter();
                int mapCenterPackageId = CTopWnd.GetMapCenterPackageId();
                boolean hasOfflineMap = DownloadMapUtils.isMapDownloaded(mapCenterPackageId);
                if (hasOfflineMap) {
                    RecommendPOIBean[] beans;
                    if(sortType == 0){
                        beans = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 1, begin, end, adminId);
                        begin += beans == null?0:beans.length;
                        end = begin + 20;
                    }else if(sortType == 5){
                        beans = CTopWnd.GetRecommendPOIsByTypeSorted(15005, 2, begin, end, adminId);
                        begin +=beans == null?0:beans.length;
                        end = begin + 20;
                    }else{
                        // range from the last call widens the search; an offline page with results
                        // sends LOAD_MORE_DATA and an empty one sends NO_MORE_DATA.
                        beans = CTopWnd.GetRecommendPOIsByType(15005, mPoint.x, mPoint.y,
                                range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }

                    if(beans != null && beans.length > 0){
                        count = beans.length;
                        mLoadList = new ArrayList<RecommendPOIBean>(
                                Arrays.asList(beans));
                        mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                    }else{
                        count = 0;
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                }else{
                    // count is zeroed before the online request; the online handlers set it to the
                    // new total.
                    count = 0;
                    loadOnlineData();
                }
            }
        });
    }

    /**
     * A centre change reloads around filterBean's point, but only after the first load; an admin
     * change under sortType 0 or 5 reloads because those queries are keyed by adminId; otherwise
     * mAllList is refiltered locally.
     */
    public void filter(FilterConditionBean filterCondition) {
        if (filterCondition != null) {
            filterBean = filterCondition;
            adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
            if(filterBean.isCenterChange()){
                mPoint = filterBean.getmPoint();
                if (isLoad) {
                    // isCenterChange clears mAllList and resets the paging window before the
                    // reload.
                    initData(true, true,false);
                }
            }else{
                if(sortType == 0 || sortType == 5){
                    if(filterBean.isAdminChange()){
                        initData(true,false,false);
                        return;
                    }
                }
                mFilterList = FilterLogic.filterRestaurant(
                        mAllList, filterCondition);
                if(mFilterList != null && mFilterList.size() > 0){
                    // Calling sort with the current sortType, when an offline map is present,
                    // reaches its last branch, which sorts mFilterList in place and refreshes the
                    // adapter; without one, sort clears and reloads online.
                    sort(sortType);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    if (isLoad) {
                        firstToolTipTv.setText(R.string.sNoInformation);
                        secondToolTipTv.setText(R.string.sTryAnotherPOI);
                        noResultView.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        // Passes the empty filter result so the adapter drops the rows it was
                        // showing.
                        mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    }
                }
            }
        }
    }

    /**
     * sort depending on the sorttype
     *
     * @param sortType
     */
    public void sort(int sortType) {
        // Offline, switching between 0 and 5, or between the group {0,5} and any other value,
        // reloads with a full reset because the groups use different queries, so going from 0 to 3
        // takes the second branch; a change that stays outside {0,5} only re-sorts mFilterList.
        isScrollBottom = false;
        isLoadingMore = false;
        if(hasOfflineMap){
            if ((this.sortType==0&&sortType==5)||(this.sortType==5&&sortType==0)) {
                this.sortType = sortType;
                initData(true, false,false);
            }else if((this.sortType==0||this.sortType==5)&&(sortType!=0&&sortType!=5)){
                this.sortType = sortType;
                initData(true,false,false);
            }else if((sortType==0||sortType==5)&&(this.sortType!=0&&this.sortType!=5)){
                this.sortType = sortType;
                initData(true,false,false);
            }else{
                this.sortType = sortType;
                if(mFilterList != null && mFilterList.size() > 0){
                    if(mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    PoiLogic.getInstance().sortRestaurant(sortType, mFilterList, mPoint);
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    refreshListView.setSelection(0);
                }
            }
        }else{
            // initData is called without isCenterChange here, so mAllList, range, count and begin
            // are reset by hand before the online reload.
            mAllList.clear();
            range = 0;
            count = 0;
            begin = 0;
            this.sortType = sortType;
            initData(false,true,false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {

        // Runs on mHandler after 500 ms; there is no isLoadingMore check on this path.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadMoreData();
            }
        }, 500);
    }

    /**
     * Keeps mPoint and filterBean and reloads from the first page with fresh scroll flags.
     */
    public void resetData() {
        isScrollBottom = false;
        isLoadingMore = false;
        initData(true, false,false);
    }

    // show the result on the map
    public void jumpToMap() {
        // Sends mAllList to the map, not the filtered list, together with whether sortType counts
        // as a nearby sort.
        MapLogic.showRecomPoiOnMapWithFilter(mAllList, mActivity,
                15005, Constant.isNearbyKindSort(sortType), filterBean);
    }

    /**
     * Adopts the new filter and its point, then reloads from scratch with both reset flags set.
     */
    public void setNearBy(FilterConditionBean filterCondition) {
        filterBean = filterCondition;
        adminId = filterBean.getSelectAdmin()==null?0:filterBean.getSelectAdmin().m_nAdminId;
        mPoint = filterBean.getmPoint();
        initData(true,true,true);
    }

    /**
     * Moves the centre to the current position; before the first load it only stores the point,
     * and the first load then uses it.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad) {
            resetData();
        }
    }

    /**
     * Message codes for mHandler; each value is distinct, so each switch case has its own code.
     */
    private final int INIT_DATA_LIST = 1;
    private final int INIT_ONLINE_DATA_LIST=5;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private final int LOAD_MORE_ONLINE_DATA=6;
    private final int INIT_DATA=7;
    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment; all list and view updates pass through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA_LIST:
                    // The ArrayList built in initData from the offline beans.
                    mLoadList = (List<RecommendPOIBean>) msg.obj;
                    loadingBar.setVisibility(View.GONE);
                    if(mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    // Only the new page is sorted before it is appended; initData without a centre
                    // change leaves earlier rows in mAllList.
                    PoiLogic.getInstance().sortRestaurant(sortType, mLoadList, mPoint);
                    mAllList.addAll(mLoadList);
                    mFilterList = FilterLogic.filterRestaurant(
                            mAllList, filterBean);
                    noResultView.setVisibility(View.GONE);
                    // The adapter gets the filtered list even when it is empty, and the views are
                    // switched afterwards.
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    refreshListView.setSelection(0);
                    if (mFilterList == null || mFilterList.size() < 1) {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }else{
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_MORE_DATA:
                    // Cleared so the next scroll to the last row can request another page.
                    isLoadingMore= false;
                    mAllList.addAll(mLoadList);
                    // The whole list is re-sorted after the page is appended, so new rows can land
                    // between rows already shown.
                    PoiLogic.getInstance().sortRestaurant(sortType, mAllList, mPoint);
                    mFilterList = FilterLogic.filterRestaurant(
                            mAllList, filterBean);
                    mAdapter.addDatas(mFilterList, false,filterBean,mPoint);
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // Blocks the scroll callback until sort, resetData or a centre change clears
                    // it.
                    isScrollBottom = true;
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    refreshListView.onRefreshComplete();
                    break;
                case NO_DATA:
                    // NO_DATA also sets isScrollBottom, then empties the list and removes the
                    // empty-state views and footer left by an earlier call.
                    isScrollBottom=true;
                    loadingBar.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    if(mLoadList!=null&&mLoadList.size()>0){
                        // Cleared rather than replaced so the adapter receives an empty list.
                        mLoadList.clear();
                    }
                    mAdapter.addDatas(mLoadList, false,filterBean,mPoint);
                    if(null!=noDataView){
                        // Old views are removed before new ones are added, so repeated NO_DATA
                        // messages do not stack headers or footers.
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }

                    if (footerView != null) {
                        // footerView is only ever added as a footer; ListView.removeHeaderView
                        // returns false for a view that is not a header.
                        refreshableView.removeHeaderView(footerView);
                        refreshableView.removeFooterView(footerView);
                    }
                    // Offline the plain no-result view is shown; online a CurrentMapView header
                    // and a NoDataView footer are put inside the list instead.
                    if (hasOfflineMap) {
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView = new NoDataView(mActivity);
                        TextView tipTextView = noDataView.getTipTextView();
                        // CurrentMapView receives the NoDataView's tip text view.
                        currentMapView = new CurrentMapView(mActivity, tipTextView);
                        refreshableView.addHeaderView(currentMapView);
                        refreshableView.addFooterView(noDataView);
                        noResultView.setVisibility(View.GONE);
                    }
                    break;
                case INIT_ONLINE_DATA_LIST:
                    // Removes the online empty-state views that an earlier NO_DATA may have added.
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    if(null!=noDataView){
                        refreshableView.removeFooterView(noDataView);
                    }
                    loadingBar.setVisibility(View.GONE);
                    if(mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }
                    mAllList.addAll(mLoadList);
                    noResultView.setVisibility(View.GONE);
                    // Online rows are shown unfiltered and without local sorting.
                    mAdapter.addDatas(mAllList, false,filterBean,mPoint);
                    refreshListView.setSelection(0);
                    if (mAllList != null && mAllList.size() >= 1) {
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                    }else{
                        refreshListView.setVisibility(View.GONE);
                        firstToolTipTv.setText(R.string.sNoInformation);
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    count = mAllList.size();
                    // fewer than one page means there is nothing more to load
                    if (mAllList.size() < 20) {
                        // With, say, 12 rows the first page is short, so isScrollBottom stops any
                        // scroll-triggered request.
                        isScrollBottom = true;
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                case LOAD_MORE_ONLINE_DATA:
                    // Same hand-off as LOAD_MORE_DATA, without filtering or sorting.
                    isLoadingMore=false;
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList, false,filterBean,mPoint);
                    refreshListView.onRefreshComplete();
                    count = mAllList.size();
                    break;
                // With no offline map, admin and province ids come from the native map centre when
                // Tools.isPANfileExist() holds, otherwise from an async Tools.getAdminId lookup at
                // the current position.
                case INIT_DATA:
                    count = 0;
                    MPoint point=CTopWnd.GetPosition();
                    if (Tools.isPANfileExist()) {
                        adminId=JniMethods.GetAdminIdByMapCenter();
                        provinceId=JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineData();
                    } else {
                        Tools.getAdminId(point.x,point.y,new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object response, boolean isSucess) {
                                Map<String,String> bean= (Map<String, String>) response;
                                // The lookup replies with a string map; only an "isSucess" value
                                // of "true" updates the ids, and Integer.parseInt throws on
                                // non-numeric ids.
                                if (bean.get("isSucess").equals("true")) {
                                    adminId=Integer.parseInt(bean.get("adminId"));
                                    provinceId=Integer.parseInt(bean.get("provinceId"));
                                }
                                // Success and failure both continue with loadOnlineData on
                                // mHandler, so a failed lookup keeps the previous adminId and
                                // provinceId.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadOnlineData();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception error, String msg) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadOnlineData();
                                    }
                                });
                            }
                        });
                    }
                    break;
            }
        }};
    /**
     * Starts at 0, so the first offline load uses the sorted query with mode 1 and the first
     * online load uses the review search.
     */
    private int sortType = 0;
}

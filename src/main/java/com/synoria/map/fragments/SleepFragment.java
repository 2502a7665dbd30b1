/*
 * Shows a pageable, pull-to-refresh list of lodging POIs of one kind, combining rows from CTopWnd
 * queries with price summaries from HotelLogic. Loading starts in resetData: on
 * CommonApplication.zorroHandler it checks whether the map package at the map center is
 * downloaded, and the NO_MAP message then runs loadData. Later pages come from the adapter's
 * scroll-to-last callback through getMoreData. Background work and HotelLogic callbacks hand their
 * results to mHandler as Message codes, and its switch does the list, footer and visibility
 * changes. Each asynchronous path captures the requestFlag token when it starts and drops its
 * reply once requestFlag has moved on, so a reset, sort, filter or pull makes older replies
 * harmless.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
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
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.common.jnibean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the click listener of the load-failure view and as the pull-to-refresh listener of
 * refreshListView. The creator must supply the "filterBean" argument, because initSearchCondition,
 * initData and every query dereference filterConditionBean.
 */
public class SleepFragment extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Set in onAttach and used by initView to inflate the footer, so onAttach must come before
     * onCreateView, which the Fragment lifecycle guarantees.
     */
    private Activity mActivity;
    private FilterConditionBean filterConditionBean;
    /**
     * Category code handed to HotelAdapter, the CTopWnd queries and MapLogic. initData sets it
     * from hotelType; when hotelType matches no case it keeps its previous value, 0 at first.
     */
    private int type;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private View noResultView;
    private int sortType = 1;//新的排序类型，内部有方法做新旧数据转换
    /**
     * Row window for the sorted CTopWnd query. After each non-empty page, begin grows by the
     * number of rows returned and end becomes begin + 20. resetData restores 0 and 20 on
     * zorroHandler.
     */
    private int begin = 0;
    private int end = 20;
    private PullToRefreshListView refreshListView;
    private View footerView;
    /**
     * Set by NO_DATA and NO_MORE_DATA. While it is true, the scroll-to-last callback loads
     * nothing. resetData and pull-down clear it.
     */
    private boolean isScrollBottom = false;
    /**
     * Starts true, so no load-more can run before the first page arrives. It is also true while a
     * page is in flight and after INIT_DATA receives bCanLoadMore false.
     */
    private boolean isLoadingMore = true;
    /**
     * Tag placed on footerView so addFooterView can use findViewWithTag to tell whether the footer
     * is already attached, and add it only once.
     */
    private String footerTag = "footerview";
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    private LatLngPoint latLngPoint;
    private MPoint mPoint;
    private long checkInDate, checkOutDate;
    private ListView refreshableView;
    /**
     * Becomes true in initData. It guards the one-time load in onActivityCreated and
     * setUserVisibleHint. Until it is set, sort, setNearBy, filter and resetData leave the list
     * alone.
     */
    private boolean isLoad;
    private boolean isVisibleToUser;
    private ProgressBar loadingBar;
    private View loadFailView;
    /**
     * Search range for sortType 6 nearby queries. resetData sets it to 0, and after each nearby
     * query it takes the value reported by GetLastNearbySearchRange.
     */
    private float range;
    private HotelAdapter mAdapter;
    private String roomGroup;
    /**
     * minPrice and maxPrice are the filter's price bounds as sent to the online location query.
     * initSearchCondition turns the currency's default upper bound into 0.
     */
    private int maxPrice;
    private int minPrice;
    private int days;
    /**
     * Request token. resetData, both pull handlers and INIT_DATA with bHideLoading increment it,
     * and getLocalList overwrites it with the request it is given. Each async reply compares its
     * captured value with it and is discarded on mismatch.
     */
    private int requestFlag = 0;
    /**
     * The inverse of isShowNoVancy. When true, getPriceByList removes rows with no booking id and
     * rows whose id received no price summary.
     */
    private boolean bFilterNoVancy;
    private int hotelType;
    /**
     * Holds the last isMoreAvailable from an online reply, and getOnlineListByCache stops at once
     * when it is false. initData sets it true only while requestFlag is still 0, before the first
     * request.
     */
    private boolean moreResultsAvailable;
    /**
     * cacheLocation and cacheKey form the paging handle returned by the online queries and passed
     * to getMoreHotelPriceListByCache. resetData clears them, and getMoreData treats an empty
     * cacheKey as "page locally".
     */
    private String cacheLocation;
    private String cacheKey;

    /**
     * Holds nearby rows beyond the first 20 kept from a sortType 6 query. getMoreLocalList drains
     * it 20 rows at a time, and resetData clears it on zorroHandler.
     */
    private List<RecommendPOIBean> cacheList = new ArrayList<RecommendPOIBean>();

    public SleepFragment() {
    }

    /**
     * Only inflates and wires the views. Loading waits for onActivityCreated or
     * setUserVisibleHint, which need the arguments and the visibility state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // footerView is built once here with no parent and attached to the list only when
        // addFooterView needs it. A null click listener keeps it inert until a reload text is
        // shown.
        footerView = LayoutInflater.from(mActivity).inflate(
                com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // In this mode only a pull from the top fires onPullDownToRefresh. NO_MAP may later
        // disable the mode or restore it.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be read before initSearchCondition, which dereferences
        // filterConditionBean. The first load happens only if nothing is loaded yet and the
        // visible hint is set; otherwise it waits for setUserVisibleHint.
        getArgumentData();
        if (!isLoad && getUserVisibleHint()) {
            initSearchCondition();
            initData();
        }
    }

    /**
     * Moves the search center and reloads whether or not isLoad is set. initSearchCondition
     * recomputes dates and prices, and initData builds a fresh adapter and calls resetData. It
     * needs the view, because initData uses refreshListView.
     */
    public void flushList(MPoint point) {
        if (filterConditionBean != null) {
            filterConditionBean.setmPoint(point);
        }
        initSearchCondition();
        initData();
    }

    /**
     * Copies the search inputs out of filterConditionBean into the fields that the online queries
     * and getPriceByList read.
     */
    private void initSearchCondition() {
        // The filter's map point is converted by MathLib.Mercat2LatLon into latLngPoint, the
        // center passed to getHotelPriceListByLocation.
        latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        checkInDate = filterConditionBean.getCheckIn();
        checkOutDate = filterConditionBean.getCheckOut();
        bFilterNoVancy = !filterConditionBean.isShowNoVancy();
        // A check-in of 0 means no dates were chosen. Both dates then become tomorrow and the day
        // after at the current time of day: run at 10:00 on day D, check-in is D+1 10:00 and
        // check-out D+2 10:00, so days is 1. A non-zero check-in keeps the filter's check-out.
        if (checkInDate == 0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            checkInDate = calendar.getTime().getTime();
            calendar.add(Calendar.DATE, 1);
            checkOutDate = calendar.getTime().getTime();
        }
        roomGroup = filterConditionBean.getRoomGroup();
        // Days between the two timestamps, rounded, so a one-hour daylight saving shift does not
        // change the count. For example, 172,800,000 ms apart gives 2 and 23 hours gives 1.
        days = (int) Math.round((checkOutDate - checkInDate) / (1000.0 * 60 * 60 * 24));
        minPrice = filterConditionBean.getMinPrice();
        maxPrice = filterConditionBean.getMaxPrice();
        // When maxPrice is the default top for the current currency setting (2000 for code 0, 300
        // for codes 1 to 3), it is sent as 0. Any other value, and any other code, passes through.
        // Example: code 1 with 300 sends 0; with 250 it sends 250.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency) {
            case 0:
                if (maxPrice == 2000) {
                    maxPrice = 0;
                }
                break;
            case 3:
            case 1:
            case 2:
                if (maxPrice == 300) {
                    maxPrice = 0;
                }
                break;
            case 4:
                break;
            default:
                break;
        }
    }


    /**
     * Builds a new empty HotelAdapter for this hotel kind and starts a load through resetData.
     * This is the only place isLoad is set.
     */
    private void initData() {
        mPoint = filterConditionBean.getmPoint();
        // Without a point in the filter, the car position from CTopWnd becomes the center for
        // nearby queries and for the adapter's distance data.
        if (mPoint == null) {
            mPoint = CTopWnd.GetCarPosition();
        }
        String hotelName = "";
        // hotelType selects the display name and the numeric type code. Cases 1 and 6 share the
        // same name string but use different codes.
        switch (hotelType) {
            case 1:
                hotelName = getString(R.string.sHotel);
                type = 15244;
                break;
            case 2:
                hotelName = getString(R.string.sHostel);
                type = 15001;
                break;
            case 3:
                hotelName = getString(R.string.sVacation);
                type = 15251;
                break;
            case 4:
                hotelName = getString(R.string.sApartment);
                type = 15002;
                break;
            case 5:
                hotelName = getString(R.string.sBandB);
                type = 15003;
                break;
            case 6:
                hotelName = getString(R.string.sHotel);
                type = 15252;
                break;
            default:
                break;
        }
        mAdapter = new HotelAdapter(mActivity, new ArrayList<RecommendPOIBean>(), filterConditionBean, type, hotelName);
        // The callback lets the adapter report a scroll to the last row, which drives load-more
        // through onScrollToLast.
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        // moreResultsAvailable is set true only before the first request ever made. Later re-inits
        // keep whatever the last online reply reported.
        if (requestFlag == 0) {
            moreResultsAvailable = true;
        }
        // Must be set before resetData, which returns at once while isLoad is false.
        isLoad = true;
        resetData();
    }

    /**
     * Decides whether a refresh needs the online price query. It returns true when the filter's
     * raw price range differs from the default for the current currency, or when sortType is 0, 3,
     * 4 or 5. Example: currency 0 with 0..2000 and sortType 1 gives false, so rows come from
     * CTopWnd and prices are fetched afterwards; 0..1500 gives true. For any other currency code,
     * bFilterPrice is always true.
     */
    private boolean isRequestOnlineData() {
        boolean bFilterPrice;
        int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency) {
            case 0:
                bFilterPrice = !(maxPrice == 2000 && minPrice == 0);
                break;
            case 3:
            case 1:
            case 2:
                bFilterPrice = !(maxPrice == 300 && minPrice == 0);
                break;
            default:
                bFilterPrice = true;
                break;
        }
        return bFilterPrice || sortType == 0 || sortType == 3 || sortType == 5 || sortType == 4;
    }

    @Override
    public void onClick(View v) {
        // Only the load-failure view is wired to this listener, and a tap restarts the whole load.
        switch (v.getId()) {
            case com.synoria.worldlist.R.id.layout_fail:
                resetData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Attaches footerView at most once, found by footerTag, and sets its text. Only the reload
     * text makes the footer clickable. A tap then shows the loading text and calls
     * callback.onScrollToLast, which proceeds because INIT_MORE_FAIL cleared isLoadingMore before
     * showing this text.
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
        if (text.equals(getString(R.string.sReload))) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.setText(getString(R.string.sLoading));
                    callback.onScrollToLast(0);
                }
            });
        } else {
            footerView.setOnClickListener(null);
        }
    }

    /**
     * Load-more trigger shared by HotelAdapter and the reload footer. isLoadingMore is set before
     * the request so that further scroll events are ignored until a reply clears it.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer pos) {
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                // The argument is true exactly when isRequestOnlineData is false. getMoreData then
                // repeats that test to choose its route.
                getMoreData(isRequestOnlineData() ? false : true);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The stored flag decides whether the handler shows update toasts. The first load runs
        // here only if the fragment becomes visible after its view exists; before that,
        // isVisible() is false and onActivityCreated does the load.
        this.isVisibleToUser = isVisibleToUser;
        if (!isLoad && isVisibleToUser && isVisible()) {
            initSearchCondition();
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * With no argument bundle, filterConditionBean stays null and hotelType stays 0.
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
            hotelType = bundle.getInt("hotelType");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Bumping the token makes every pending reply stale. Clearing isScrollBottom lets
        // load-more work again after the refresh.
        requestFlag = requestFlag + 1;
        isScrollBottom = false;
        resetLoadData(requestFlag);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same as pull-down, except that isScrollBottom is left unchanged.
        requestFlag = requestFlag + 1;
        resetLoadData(requestFlag);
    }

    /**
     * Message codes for mHandler. For GET_MORE_LOCAT_DATA and INIT_MORE_LOCAL_DATA, arg1 carries
     * the request token and arg2 is 1 when prices should be fetched and 2 otherwise.
     */
    private final int NO_DATA = 1;
    private final int GET_MORE_LOCAT_DATA = 3;
    private final int INIT_MORE_LOCAL_DATA = 5;
    private final int INIT_FAIL = 6;
    private final int INIT_MORE_FAIL = 7;
    private final int INIT_DATA = 8;
    private final int NO_MORE_DATA = 9;
    private final int INIT_MORE_DATA = 10;
    private final int INIT_LIST = 11;
    private final int NO_MAP = 12;
    private final int NO_FILTER_RESULT = 13;


    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that constructed the fragment. All view changes made in reply to background work
     * happen here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<RecommendPOIBean> mList;
            switch (msg.what) {
                // No rows for a first page. The list is shown with a fresh NoDataView footer, and
                // isScrollBottom keeps load-more off until the next reset or pull-down. Old
                // footers and the map header are removed first so they do not stack.
                case NO_DATA:
                    isScrollBottom = true;
                    if (footerView != null) {
                        refreshableView.removeFooterView(footerView);
                    }
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    loadingBar.setVisibility(View.GONE);
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    refreshListView.onRefreshComplete();
                    refreshListView.setVisibility(View.VISIBLE);
                    noDataView = new NoDataView(mActivity);
                    refreshableView.addFooterView(noDataView);

                    break;

                // Sent when a star-filtered page kept no row. If the token is still current, it
                // reruns getMoreLocalList on the next window, so the search walks forward until
                // some row passes or the query comes back empty.
                case GET_MORE_LOCAT_DATA:
                    int request = msg.arg1;
                    boolean bGetPrice = msg.arg2 == 1;
                    if (request == requestFlag) {
                        getMoreLocalList(request, bGetPrice);
                    }
                    break;

                case INIT_MORE_LOCAL_DATA:
                    // Stale replies are dropped before isLoadingMore is touched, so a late page
                    // cannot reopen load-more for a newer request.
                    if (msg.arg1 != requestFlag) {
                        break;
                    }
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    List<RecommendPOIBean> mList1 = (List<RecommendPOIBean>) msg.obj;
                    request = msg.arg1;
                    // Passing true matches what INIT_DATA does when bReplace is off.
                    // getPriceByList below then fills summaries on these same row objects.
                    mAdapter.addDatas(mList1, true, null, mPoint);
                    bGetPrice = msg.arg2 == 1;
                    if (bGetPrice) {
                        getPriceByList(mList1, request, true);
                    }
                    break;

                case INIT_FAIL:
                    // Only ends the refresh animation; the list content stays as it was.
                    refreshListView.onRefreshComplete();
                    break;

                case INIT_MORE_FAIL:
                    // Clears isLoadingMore so the reload footer's tap can pass the guard in
                    // onScrollToLast.
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    addFooterView(getString(R.string.sReload));
                    break;
                // Reply of getOnlineListByCache for a later page. For sortType 1 the list already
                // merges old and new rows sorted by coupon, so it replaces the adapter data and
                // jumps to the top. Other sorts append.
                case INIT_MORE_DATA:
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    mList1 = (List<RecommendPOIBean>) msg.obj;
                    if (sortType == 1) {
                        if (isVisibleToUser) {
                            Tools.showToast(R.string.sDiscountUpdateTip);
                        }
                        mAdapter.addDatas(mList1, false, null, mPoint);
                        refreshListView.setSelection(0);
                    } else {
                        mAdapter.addDatas(mList1, true, null, mPoint);
                    }
                    break;
                case INIT_DATA:
                    noResultView.setVisibility(View.GONE);

                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    if (currentMapView != null) {
                        refreshableView.removeHeaderView(currentMapView);
                    }
                    // First-page result. Each flag in the HandlerBean drives one step below.
                    HandlerBean handlerBean = (HandlerBean) msg.obj;
                    if (handlerBean != null) {
                        mList = handlerBean.mList;
                        // With bHideLoading the refresh ends and requestFlag is bumped, so later
                        // replies for this request are stale. The partial coupon result sets
                        // bHideLoading false, which leaves the token intact for the full reply.
                        if (handlerBean.bHideLoading) {
                            refreshListView.onRefreshComplete();
                            requestFlag++;
                        }
                        // isLoadingMore is the inverse of bCanLoadMore. The footer is removed only
                        // when load-more is allowed, ready to be re-added by the next load.
                        isLoadingMore = !handlerBean.bCanLoadMore;
                        if (!isLoadingMore && footerView != null) {
                            refreshableView.removeFooterView(footerView);
                        }
                        // This runs before addDatas and with the token already bumped, so the
                        // price callback is checked against the current requestFlag. It updates
                        // the same row objects handed to the adapter next.
                        if (handlerBean.bGetPrice) {
                            getPriceByList(mList, requestFlag, true);
                        }
                        // false is passed when bReplace is set and true otherwise; every sender
                        // shown here sets bReplace.
                        if (handlerBean.bReplace) {
                            mAdapter.addDatas(mList, false, null, mPoint);
                        } else {
                            mAdapter.addDatas(mList, true, null, mPoint);
                        }
                        if (handlerBean.bStickTop) {
                            if (isVisibleToUser) {
                                Tools.showToast(R.string.sDiscountUpdateTip);
                            }
                            refreshListView.setSelection(0);
                        }
                        loadFailView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);
                        // When bHideLoading is false, the list's autoRefresh is started after the
                        // rows are shown, and the refresh state is left open.
                        if (!handlerBean.bHideLoading) {
                            refreshListView.autoRefresh();
                        }

                    }
                    break;
                case NO_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    // Ends load-more for this request and turns the footer into the no-more-data
                    // label.
                    isScrollBottom = true;
                    if (noDataView != null) {
                        refreshableView.removeFooterView(noDataView);
                    }
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                // Sent after getPriceByList changed or removed rows, so the adapter redraws. The
                // size in obj is computed after the removals.
                case INIT_LIST://通过网络加载数据刷新后调用
                    int size = (int) msg.obj;
                    mAdapter.notifyDataSetChanged();
                    break;
                case NO_MAP:
                    // obj is the downloaded flag from resetData. Load-more stays blocked until a
                    // page arrives.
                    isLoadingMore = true;
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    boolean isHasDownload = (boolean) msg.obj;
                    // With no downloaded map, the adapter is emptied, a CurrentMapView header is
                    // built around the NoDataView tip text, and pulling is disabled.
                    if (!isHasDownload) {
                        refreshListView.onRefreshComplete();
                        mAdapter.addDatas(null, false, null, mPoint);
                        if (noDataView != null) {
                            refreshableView.removeFooterView(noDataView);
                            noDataView.removeAllViews();
                        }
                        noDataView = new NoDataView(mActivity);
                        TextView tipTextView = noDataView.getTipTextView();
                        if (currentMapView != null) {
                            refreshableView.removeHeaderView(currentMapView);
                        }
                        currentMapView = new CurrentMapView(mActivity, tipTextView);
                        refreshableView.addHeaderView(currentMapView);
                        if (footerView != null) {
                            refreshableView.removeFooterView(footerView);
                        }
                        refreshableView.addFooterView(noDataView);
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        // The pull mode disabled in the branch above is restored before loading.
                        refreshListView.setCurrentMode();
                        loadData();
                    }
                    break;
                case NO_FILTER_RESULT:
                    // An online query failed after filter() was used. The list is hidden, the
                    // adapter gets an empty list, and noResultView is shown.
                    refreshListView.onRefreshComplete();
                    isLoadingMore = false;
                    refreshListView.setVisibility(View.GONE);
                    mAdapter.setData(new LinkedList<RecommendPOIBean>(),filterConditionBean);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Chooses the route for the next page. In online mode with a stored cacheKey it asks for the
     * next cached online page. In online mode without a cacheKey (the first page came from the
     * local path, or a reset cleared it) it pages locally without prices. Otherwise it pages
     * locally and fetches prices.
     */
    private void getMoreData(boolean bGetPrice) {
        if (isRequestOnlineData()) {
            if (TextUtils.isEmpty(cacheKey)) {
                getMoreLocalList(requestFlag, false);
            } else {
                getOnlineListByCache(requestFlag, true);
            }
        } else {
            getMoreLocalList(requestFlag, true);
        }
    }

    /**
     * Loads a first page of local rows on zorroHandler and sends it as INIT_DATA with bReplace
     * set. It first adopts request as requestFlag. canLoadMore, bHideLoading and bGetPrice pass
     * unchanged into the HandlerBean.
     */
    private void getLocalList(final int request, final boolean canLoadMore, final boolean bHideLoading, boolean bGetPrice) {
        requestFlag = request;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                RecommendPOIBean[] tmpBean;
                List<RecommendPOIBean> mList;
                // map the list sort type to the native sort code
                int nSortType = 0;
                switch (sortType) {
                    case 0:
                        nSortType = 1;
                        break;
                    case 4:
                        nSortType = 3;
                        break;
                    case 5:
                        nSortType = 2;
                        break;
                    case 6:
                        nSortType = 1;
                        break;
                    case 7:
                        nSortType = 4;
                        break;
                    default:
                        break;
                }
                // Non-nearby sorts page through the sorted query with begin and end, passing 1 as
                // the last argument. sortType 6 runs a nearby query around mPoint with the current
                // range.
                if (sortType != 6) {
                    tmpBean = CTopWnd.GetRecommendPOIsByTypeSorted(type, nSortType, begin, end, 1);
                    Debuglog.i("222", begin + "," + end + "," + (tmpBean == null ? 0 : tmpBean.length) + "");
                } else {
                    tmpBean = CTopWnd.GetRecommendPOIsByType(type, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (tmpBean != null && tmpBean.length != 0) {

                    // Checked after the query because a reset can happen while zorroHandler runs
                    // it. A stale page leaves begin and end untouched.
                    if (request != requestFlag) {
                        return;
                    }
                    // Example: begin 0 and end 20 with 18 rows returned gives begin 18 and end 38
                    // for the next call.
                    if (sortType != 6) {
                        begin = begin + (tmpBean == null ? 0 : tmpBean.length);
                        end = begin + 20;
                    }
                    mList = new ArrayList<>();
                    // Keeps rows whose m_nStarCuisine is among the selected stars; a null or empty
                    // selection keeps all rows. Under sortType 6 only the first 20 kept rows are
                    // shown, and the rest go to cacheList.
                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                    boolean bFilterStar = selectStar != null && selectStar.size() != 0;
                    if (bFilterStar) {
                        for (int i = 0; i < tmpBean.length; i++) {
                            RecommendPOIBean recommendPOIBean = tmpBean[i];
                            if (selectStar.contains(recommendPOIBean.m_nStarCuisine)) {
                                if (sortType == 6) {
                                    if (mList.size() == 20) {
                                        cacheList.add(recommendPOIBean);
                                    } else {
                                        mList.add(recommendPOIBean);
                                    }
                                } else {
                                    mList.add(recommendPOIBean);
                                }
                            }
                        }
                        // When no row passes, getLocalList is posted again to the UI thread with
                        // the same arguments. begin has already moved (or range changed for
                        // sortType 6), so the retry reads the next window until some row passes or
                        // the query returns nothing and sends NO_DATA.
                        if (mList.size() == 0) {
                            if (request == requestFlag) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (request == requestFlag) {
                                            getLocalList(request, canLoadMore, bHideLoading, bGetPrice);
                                        }
                                    }
                                });
                            }
                            return;
                        }
                    } else {
                        if (sortType == 6) {
                            for (int i = 0; i < tmpBean.length; i++) {
                                RecommendPOIBean recommendPOIBean = tmpBean[i];
                                if (mList.size() == 20) {
                                    cacheList.add(recommendPOIBean);
                                } else {
                                    mList.add(recommendPOIBean);
                                }
                            }
                        } else {
                            // The array is copied into an ArrayList because the Arrays.asList view
                            // has a fixed size, and getPriceByList later removes rows from this
                            // list.
                            mList = new ArrayList(Arrays.asList(tmpBean));
                        }
                    }
                    if (request != requestFlag)
                        return;
                    Message message = mHandler.obtainMessage();
                    HandlerBean handlerBean = new HandlerBean();
                    handlerBean.request = request;
                    handlerBean.mList = mList;
                    handlerBean.bStickTop = false;
                    handlerBean.bReplace = true;
                    handlerBean.bGetPrice = bGetPrice;
                    handlerBean.bHideLoading = bHideLoading;
                    handlerBean.bCanLoadMore = canLoadMore;
                    message.obj = handlerBean;
                    message.what = INIT_DATA;
                    mHandler.sendMessage(message);
                } else {
                    // An empty result ends the request with NO_DATA only while its token is
                    // current.
                    if (request == requestFlag) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                }
            }
        });
    }

    private void getMoreLocalList(final int request, final boolean bGetPrice) {
        // With sortType 6, rows held in cacheList are served up to 20 at a time without another
        // native query. it.remove() makes sure each cached row is handed out only once. If the
        // token has moved on, the drained rows are dropped.
        if (sortType == 6 && cacheList.size() != 0) {
            List<RecommendPOIBean> mList = new ArrayList<>();
            Iterator<RecommendPOIBean> it = cacheList.iterator();
            while (it.hasNext()) {
                RecommendPOIBean bean = it.next();
                mList.add(bean);
                it.remove();
                if (mList.size() == 20) {
                    break;
                }
            }
            if (request == requestFlag) {
                Message message = mHandler.obtainMessage();
                message.what = INIT_MORE_LOCAL_DATA;
                message.obj = mList;
                message.arg2 = bGetPrice ? 1 : 2;
                message.arg1 = request;
                mHandler.sendMessage(message);
            }
        } else {
            // The else path queries the next window on zorroHandler. Unlike getLocalList, the
            // sorted query here uses the admin id of the filter's selected admin area, so
            // getSelectAdmin() must return non-null.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecommendPOIBean[] tmpBean;
                    List<RecommendPOIBean> mList;
                    // map the list sort type to the native sort code
                    int nSortType = 1;
                    switch (sortType) {
                        case 0:
                            nSortType = 1;
                            break;
                        case 4:
                            nSortType = 3;
                            break;
                        case 5:
                            nSortType = 2;
                            break;
                        case 6:
                            nSortType = 1;
                            break;
                        case 7:
                            nSortType = 4;
                            break;
                        default:
                            break;
                    }
                    if (sortType != 6) {
                        tmpBean = CTopWnd.GetRecommendPOIsByTypeSorted(type, nSortType, begin, end, filterConditionBean.getSelectAdmin().m_nAdminId);
                        Debuglog.i("222", begin + "," + end + "," + (tmpBean == null ? 0 : tmpBean.length) + " more");
                    } else {
                        tmpBean = CTopWnd.GetRecommendPOIsByType(type, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    // An empty window ends paging through NO_MORE_DATA, which sets isScrollBottom.
                    if (tmpBean == null || tmpBean.length == 0) {
                        if (request == requestFlag)
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        return;
                    }
                    // The token is checked before begin and end advance, so a stale reply leaves
                    // the window for the new request intact.
                    if (request != requestFlag) {
                        return;
                    }
                    if (sortType != 6) {
                        begin = begin + (tmpBean == null ? 0 : tmpBean.length);
                        end = begin + 20;
                    }
                    mList = new ArrayList<>();
                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                    boolean bFilterStar = selectStar != null && selectStar.size() != 0;
                    if (bFilterStar) {
                        for (int i = 0; i < tmpBean.length; i++) {
                            RecommendPOIBean recommendPOIBean = tmpBean[i];
                            if (selectStar.contains(recommendPOIBean.m_nStarCuisine)) {
                                if (sortType == 6) {
                                    if (mList.size() == 20) {
                                        cacheList.add(recommendPOIBean);
                                    } else {
                                        mList.add(recommendPOIBean);
                                    }
                                } else {
                                    mList.add(recommendPOIBean);
                                }
                            }
                        }
                        // No row passed the star filter. The retry goes through the
                        // GET_MORE_LOCAT_DATA message, which calls back here on mHandler's thread
                        // with the same token and price flag.
                        if (mList.size() == 0) {
                            if (request == requestFlag) {
                                Message message = mHandler.obtainMessage();
                                message.what = GET_MORE_LOCAT_DATA;
                                message.arg2 = bGetPrice ? 1 : 2;
                                message.arg1 = request;
                                mHandler.sendMessage(message);
                            }
                            return;
                        }
                    } else {
                        // With at most 20 rows, every row fits in mList. Larger nearby results and
                        // other sorts are passed whole as one list.
                        if (sortType == 6 && tmpBean.length <= 20) {
                            for (int i = 0; i < tmpBean.length; i++) {
                                RecommendPOIBean recommendPOIBean = tmpBean[i];
                                if (mList.size() == 20) {
                                    cacheList.add(recommendPOIBean);
                                } else {
                                    mList.add(recommendPOIBean);
                                }
                            }
                        } else {
                            mList = new ArrayList(Arrays.asList(tmpBean));
                        }
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = INIT_MORE_LOCAL_DATA;
                    message.obj = mList;
                    message.arg1 = request;
                    message.arg2 = bGetPrice ? 1 : 2;
                    mHandler.sendMessage(message);
                }
            });
        }
    }


    /**
     * Fetches price summaries for the rows that have a booking id and writes them into those rows.
     * It then marks or removes rows without a price and asks mHandler to redraw through INIT_LIST.
     */
    private void getPriceByList(final List<RecommendPOIBean> mList, final int request, boolean isMore) {
        String hotelIds = "";
        final List<String> hotelIdList = new ArrayList<>();
        // Builds a comma-separated id string and a matching list. Example: ids "12", "" and "34"
        // give "12,34" and [12, 34].
        for (int i = 0; i < mList.size(); i++) {
            String bookingId = mList.get(i).GetExpediaBookingId();
            if (!TextUtils.isEmpty(bookingId)) {
                if (!hotelIds.isEmpty()) {
                    hotelIds = hotelIds + ",";
                }
                hotelIds += bookingId;
                hotelIdList.add(bookingId);
            }
        }
        // The dates are in milliseconds, so they are divided by 1000 before formatting as
        // MM/dd/yyyy. The same room group and night count used for the online queries go along.
        HotelLogic.getInstance().getHotelPriceByList(hotelIds, DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"), 20, roomGroup, days, new HotelLogic.HotelPriceCallBack() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList) {
                // A reply for an old request changes nothing, so rows of a newer list are never
                // touched by an older price call.
                if (request != requestFlag)
                    return;
                if (isSuccess) {
                    // Each summary gets the current days and is attached to the first row whose
                    // booking id equals its hotel id as text; for example 12345 matches "12345".
                    for (int i = 0; i < hotelSummaryList.size(); i++) {
                        long hotelId = hotelSummaryList.get(i).getHotelId();
                        hotelSummaryList.get(i).setDays(days);
                        for (int j = 0; j < mList.size(); j++) {
                            RecommendPOIBean recommendPOIBean = mList.get(j);
                            if (recommendPOIBean.GetExpediaBookingId().equals(hotelId + "")) {
                                recommendPOIBean.hotelSummary = hotelSummaryList.get(i);
                                recommendPOIBean.m_bHasExpediaPrice = true;
                                break;
                            }
                        }
                    }
                    List<RecommendPOIBean> mAdapterList = mAdapter.getmList();
                    // When a row is removed from mList, i is stepped back so the row that slid
                    // into slot i is not skipped. The row is also removed from the list returned
                    // by mAdapter.getmList().
                    for (int i = 0; i < mList.size(); i++) {
                        RecommendPOIBean recommendPOIBean = mList.get(i);
                        String hotelId = recommendPOIBean.GetExpediaBookingId();
                        if (bFilterNoVancy && TextUtils.isEmpty(hotelId)) {
                            if (mList != null) {
                                boolean isRemvoe = mList.remove(recommendPOIBean);
                                mAdapterList.remove(recommendPOIBean);
                                if (isRemvoe) {
                                    i--;
                                }
                            }
                        } else if (recommendPOIBean.hotelSummary == null && hotelIdList.contains(hotelId)) {
                            // A row whose id was requested but came back without a summary is
                            // marked no-vacancy, and is dropped as well when bFilterNoVancy is
                            // set.
                            recommendPOIBean.bNoVacancy = true;
                            if (bFilterNoVancy) {
                                if (mList.remove(recommendPOIBean)) {
                                    i--;
                                }
                                mAdapterList.remove(recommendPOIBean);
                            }
                        }
                    }
                    if (request == requestFlag) {
                        Message message = mHandler.obtainMessage();
                        message.what = INIT_LIST;
                        message.obj = mAdapterList.size();
                        mHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Fetches the next page held under cacheKey and cacheLocation, maps it to local rows and sends
     * INIT_DATA when isMore is false or INIT_MORE_DATA when it is true. Each empty or filtered-out
     * page triggers a call for the following page.
     */
    private void getOnlineListByCache(final int request, final boolean isMore) {
        // With nothing more available online, the request ends with the empty or no-more state
        // that matches isMore.
        if (!moreResultsAvailable) {
            if (!isMore) {
                mHandler.sendEmptyMessage(NO_DATA);
            } else {
                mHandler.sendEmptyMessage(NO_MORE_DATA);
            }
            return;
        }
        HotelLogic.getInstance().getMoreHotelPriceListByCache(requestFlag, cacheKey, cacheLocation, days, new HotelLogic.HotelPriceCallBack2() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList, boolean isMoreAvailable, String cacheKey, String cacheLocation, int requestCount, int reqeustFlag) {
                if (request != requestFlag) {
                    return;
                }
                if (!isSuccess) {
                    if (!isMore) {
                        mHandler.sendEmptyMessage(INIT_FAIL);
                    } else {
                        mHandler.sendEmptyMessage(INIT_MORE_FAIL);
                    }
                    return;
                }
                // The new paging handle and availability flag are stored before the page is
                // examined, so a recursive call below continues from this page.
                SleepFragment.this.cacheLocation = cacheLocation;
                SleepFragment.this.cacheKey = cacheKey;
                moreResultsAvailable = isMoreAvailable;
                // LinkedHashMap keeps the reply order. A repeated hotel id keeps its first
                // position but holds the later summary.
                final Map<Long, HotelSummary> hotelSummaryMap = new LinkedHashMap<>();
                if (hotelSummaryList != null && hotelSummaryList.size() != 0) {
                    for (int i = 0; i < hotelSummaryList.size(); i++) {
                        HotelSummary hotelSummary = hotelSummaryList.get(i);
                        hotelSummary.setDays(days);
                        hotelSummaryMap.put(hotelSummary.getHotelId(), hotelSummary);
                    }
                }
                if (hotelSummaryMap.size() == 0) {
                    if (request == requestFlag) {
                        if (!isMore) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    return;
                }

                List<Long> idList = new ArrayList<>();
                List<Integer> starList = filterConditionBean.getSelectStar();
                boolean bFilterStar = starList != null && starList.size() != 0;
                for (Map.Entry<Long, HotelSummary> entry : hotelSummaryMap.entrySet()) {
                    HotelSummary hotelSummary = entry.getValue();
                    // The rating is truncated before the star test, so 4.5 counts as 4.
                    int rating = (int) hotelSummary.getHotelRating();
                    if (bFilterStar) {
                        if (starList.contains(rating)) {
                            idList.add(entry.getKey());
                        } else {
                            continue;
                        }
                    } else {
                        idList.add(entry.getKey());
                    }
                }
                // Every hotel on this page was filtered out, so the next cached page is requested.
                // This repeats until a page passes, moreResultsAvailable turns false, or a call
                // fails.
                if (idList.size() == 0) {
                    if (request == requestFlag) {
                        getOnlineListByCache(request, isMore);
                    }
                    return;
                }
                final long[] nOrigIds = new long[idList.size()];
                for (int i = 0; i < idList.size(); i++) {
                    nOrigIds[i] = idList.get(i);
                }
                // Maps the hotel ids to local rows on zorroHandler. The star test is applied again
                // there, on each row's m_nStarCuisine.
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByOriginalId(nOrigIds);
                        if (beans != null && beans.length > 0) {
                            List<RecommendPOIBean> mList = new ArrayList<>();
                            List<Integer> starList = filterConditionBean.getSelectStar();
                            boolean bFilterStar = starList != null && starList.size() != 0;
                            for (int i = 0; i < beans.length; i++) {
                                RecommendPOIBean bean = beans[i];
                                try {
                                    // A booking id that is not a number makes Long.parseLong throw
                                    // before the add, so that row is skipped.
                                    bean.hotelSummary = hotelSummaryMap.get(Long.parseLong(bean.GetExpediaBookingId()));
                                    if (bFilterStar) {
                                        if (starList.contains(bean.m_nStarCuisine)) {
                                            mList.add(bean);
                                        }
                                    } else {
                                        mList.add(bean);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (mList.size() != 0) {
                                if (requestFlag == request) {
                                    List<RecommendPOIBean> newList = new ArrayList<>();
                                    // For sortType 1 the new rows are merged with those already in
                                    // the adapter and sorted by coupon ascending, with a missing
                                    // summary counting as 100. Example: coupons 10, none and 5
                                    // sort to 5, 10, none.
                                    if (sortType == 1) {
                                        List<RecommendPOIBean> recommendPOIBeen = mAdapter.getmList();
                                        newList.addAll(mList);
                                        if (recommendPOIBeen != null) {
                                            newList.addAll(recommendPOIBeen);
                                        }
                                        Collections.sort(newList, new Comparator<RecommendPOIBean>() {
                                            @Override
                                            public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
                                                int coupon1 = o1.hotelSummary == null ? 100 : o1.hotelSummary.getCoupon();
                                                return coupon1 - (o2.hotelSummary == null ? 100 : o2.hotelSummary.getCoupon());
                                            }
                                        });
                                    } else {
                                        newList.addAll(mList);
                                    }
                                    Message message = mHandler.obtainMessage();
                                    // A first page replaces the list, ends loading and bumps the
                                    // token in INIT_DATA. It sticks to the top only for sortType
                                    // 3.
                                    if (!isMore) {
                                        HandlerBean handlerBean = new HandlerBean();
                                        handlerBean.bGetPrice = false;
                                        handlerBean.bHideLoading = true;
                                        handlerBean.bReplace = true;
                                        handlerBean.bStickTop = sortType == 3;
                                        handlerBean.request = request;
                                        handlerBean.mList = newList;
                                        handlerBean.bCanLoadMore = true;
                                        message.what = INIT_DATA;
                                        message.obj = handlerBean;
                                    } else {
                                        message.what = INIT_MORE_DATA;
                                        message.obj = newList;
                                    }
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                // Nothing usable after local mapping, so the next cached page is
                                // tried while the token holds.
                                if (requestFlag == request) {
                                    getOnlineListByCache(request, isMore);
                                }
                            }
                        } else {
                            if (request == requestFlag) {
                                getOnlineListByCache(request, isMore);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Set by filter(). While true, a failed coupon query shows NO_FILTER_RESULT instead of
     * INIT_FAIL.
     */
    private boolean isFilterData;

    /**
     * Requires API 19 for java.util.Objects. Star and price changes are measured against the old
     * filter before it is replaced. The search inputs are always recomputed, but the list reloads
     * only when a date, people, center, price or star change is reported and the first load has
     * happened.
     */
    @RequiresApi(api = 19)
    public void filter(FilterConditionBean conditionBean) {
        if (conditionBean != null) {
            isFilterData = true;
            boolean bStarFilterChange = !Objects.equals(conditionBean.getSelectStar(), filterConditionBean.getSelectStar());
            boolean isPriceChanged = conditionBean.getMinPrice() != filterConditionBean.getMinPrice()
                    || conditionBean.getMaxPrice() != filterConditionBean.getMaxPrice();
            // Replaced before initSearchCondition, which reads the new bean.
            filterConditionBean = conditionBean;
            mPoint = filterConditionBean.getmPoint();
            initSearchCondition();
            if (isLoad && (filterConditionBean.isHotelPeopleChanged() || filterConditionBean.isHotelDateChanged()
                    || filterConditionBean.isCenterChange() || isPriceChanged ||
                    bStarFilterChange)) {
                resetData();
            }
        }
    }

    /**
     * Carries one first-page result to INIT_DATA. bReplace picks replace over append, bStickTop
     * jumps to the top with a toast, bHideLoading ends the refresh and bumps the token,
     * bCanLoadMore re-enables load-more, bGetPrice starts getPriceByList, and request records the
     * token.
     */
    public class HandlerBean implements Serializable {
        public List<RecommendPOIBean> mList;
        public boolean bGetPrice;
        public boolean bHideLoading;
        public boolean bReplace;
        public boolean bStickTop;
        public int request;
        public boolean bCanLoadMore;

    }

    /**
     * The new sort takes effect through a full reset once loaded. Before that it is simply used by
     * the first load.
     */
    public void sort(int type) {
        sortType = type;
        if (isLoad) {
            resetData();
        }
    }

    /**
     * Unlike filter, this does not call initSearchCondition, so dates, prices and latLngPoint keep
     * their previous values.
     */
    public void setNearBy(FilterConditionBean conditionBean) {
        filterConditionBean = conditionBean;
        // Nearby mode uses sortType 2.
        sortType = 2;
        if (isLoad) {
            resetData();
        }
    }

    public void jumpToMap() {
        // Passes the rows currently in the adapter to MapLogic, along with whether the current
        // sort counts as a nearby kind by Constant.isNearbyKindSort.
        MapLogic.showRecomPoiOnMapWithFilter(mAdapter.getmList(), mActivity, type, Constant.isNearbyKindSort(sortType), filterConditionBean);
    }

    public void resetData() {
        // Does nothing before initData has run.
        if (isLoad) {
            // The UI-side state is cleared and the token bumped right away, so any reply already
            // in flight is dropped even before the background step runs.
            cacheKey = null;
            cacheLocation = null;
            isScrollBottom = false;
            isLoadingMore = true;
            requestFlag++;
            // Runnables posted to one Handler run in order. Queries posted earlier to zorroHandler
            // finish before this reset of range, cacheList, begin and end, and later ones see the
            // reset values.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    range = 0;
                    cacheList.clear();
                    begin = 0;
                    end = 20;
                    // The current package id is recorded through Tools, and the downloaded check
                    // picks which branch NO_MAP takes.
                    int mapPackgeId = CTopWnd.GetMapCenterPackageId();
                    Tools.SetCurrentPackageId(mapPackgeId);
                    boolean isHasDownload = Tools.IsMapDownloaded(mapPackgeId);
                    mHandler.sendMessage(mHandler.obtainMessage(NO_MAP, isHasDownload));
                }
            });

        }
    }

    /**
     * Starts the first page after the map check. sortType 0 always takes a local first pass with
     * loading left open. Other sorts refresh in place when the adapter still has rows, or
     * otherwise show the progress bar and load a local page.
     */
    private void loadData() {
        refreshListView.onRefreshComplete();;
        if (sortType == 0) {
            getLocalList(requestFlag, true, false, false);
        } else {
            List<RecommendPOIBean> adapterList = mAdapter.getmList();
            if (adapterList != null && adapterList.size() != 0) {
                // The adapter already has rows, so they stay visible while the list's own refresh
                // runs.
                refreshListView.autoRefresh();
            } else {
                loadingBar.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.GONE);
                //TODO Optimize,判断筛选条件如价格，星级等确定走本地还是网络
                if (isRequestOnlineData()) {
                    getLocalList(requestFlag, sortType == 0, false, false);
                } else {
                    getLocalList(requestFlag, true, true, true);
                }
            }
        }
    }

    /**
     * Refresh route for both pull directions. sortType 3 uses the coupon query, other online cases
     * use the general online query, and the rest reload the local first page with prices.
     */
    private void resetLoadData(final int flag) {
        if (sortType == 3) {
            getOnlineListOfCoupon(flag);
        } else {
            if (isRequestOnlineData()) {
                getOnlineDataGeneral(flag);
            } else {
                getLocalList(flag, true, true, true);
            }
        }
    }

    /**
     * Coupon-sorted online query for up to 200 hotels. The callback may first deliver a partial
     * reply with requestCount 20, which is shown with loading left open and load-more off. The
     * full reply then replaces it, ends loading and bumps the token.
     */
    private void getOnlineListOfCoupon(final int request) {
        // Local to this call. It receives one entry when a full reply succeeds, so a partial reply
        // arriving afterwards is ignored.
        final List<Integer> recordList = new ArrayList<Integer>();
        HotelLogic.getInstance().getHotelPriceListByLocation(request, latLngPoint, filterConditionBean.getMaxDiscount(), "KM",
                DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"), 200, roomGroup,
                true, getExpediaSortType(), minPrice, maxPrice, 0, 0, hotelType == 6 ? "" : hotelType + "", days, new HotelLogic.HotelPriceCallBack2() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList, boolean isMoreAvailable, String cacheKey, String cacheLocation, int requestCount, int requestflag) {
                boolean bLessData = false;
                // A requestCount of 20 marks the partial reply. Its failures and empty results are
                // not reported, so only the full reply decides between an error and an empty
                // state.
                if (requestCount == 20) {
                    bLessData = true;
                    if (recordList.size() == 1) {
                        return;
                    }
                }
                // Checked after the recordList test, so a partial reply that arrives after the
                // full one returns before anything else.
                if (requestFlag != request) {
                    return;
                }
                if (!isSuccess) {
                    if (!bLessData) {
                        if (isFilterData) {
                            mHandler.sendEmptyMessage(NO_FILTER_RESULT);
                        } else {
                            mHandler.sendEmptyMessage(INIT_FAIL);
                        }
                    }
                } else {
                    if (!bLessData) {
                        recordList.add(1);
                    }
                    SleepFragment.this.cacheLocation = cacheLocation;
                    SleepFragment.this.cacheKey = cacheKey;
                    moreResultsAvailable = isMoreAvailable;
                    final Map<Long, HotelSummary> hotelSummaryMap = new LinkedHashMap<>();
                    if (hotelSummaryList != null && hotelSummaryList.size() != 0) {
                        for (int i = 0; i < hotelSummaryList.size(); i++) {
                            hotelSummaryList.get(i).setDays(days);
                            HotelSummary hotelSummary = hotelSummaryList.get(i);
                            hotelSummary.setDays(days);
                            hotelSummaryMap.put(hotelSummary.getHotelId(), hotelSummary);
                        }
                    }
                    if (hotelSummaryMap.size() == 0) {
                        if (!bLessData) {
                            if (requestFlag == request) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        }
                        return;
                    }
                    List<Long> idList = new ArrayList<>();
                    for (Map.Entry<Long, HotelSummary> entry : hotelSummaryMap.entrySet()) {
                        idList.add(entry.getKey());
                    }
                    if (idList.size() == 0) {
                        if (!bLessData) {
                            if (requestFlag == request) {
                                getOnlineListByCache(request, false);
                            }
                        }
                        return;
                    }

                    final long[] nOrigIds = new long[idList.size()];
                    for (int i = 0; i < idList.size(); i++) {
                        nOrigIds[i] = idList.get(i);
                    }

                    // The flag is copied into a final local so the zorroHandler runnable can read
                    // it.
                    final boolean bLessDataFinal = bLessData;
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean canLoadMore = true;
                            RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByOriginalId(nOrigIds);
                            List<RecommendPOIBean> mList = new ArrayList<>();
                            if (beans != null && beans.length > 0) {
                                List<Integer> starList = filterConditionBean.getSelectStar();
                                boolean bFilterStar = starList != null && starList.size() != 0;
                                for (int i = 0; i < beans.length; i++) {
                                    RecommendPOIBean bean = beans[i];
                                    try {
                                        bean.hotelSummary = hotelSummaryMap.get(Long.parseLong(bean.GetExpediaBookingId()));
                                        if (bFilterStar) {
                                            if (starList.contains(bean.m_nStarCuisine)) {
                                                mList.add(bean);
                                            }
                                        } else {
                                            mList.add(bean);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (mList.size() != 0) {
                                    // Sorted by coupon ascending, with a missing summary counting
                                    // as 100, so discounted hotels come first.
                                    Collections.sort(mList, new Comparator<RecommendPOIBean>() {
                                        @Override
                                        public int compare(RecommendPOIBean o1, RecommendPOIBean o2) {
                                            int coupon1 = o1.hotelSummary == null ? 100 : o1.hotelSummary.getCoupon();
                                            return coupon1 - (o2.hotelSummary == null ? 100 : o2.hotelSummary.getCoupon());
                                        }
                                    });
                                    HandlerBean handlerBean = new HandlerBean();
                                    handlerBean.bGetPrice = false;
                                    // A partial result keeps loading open and the token unchanged,
                                    // so the full reply for the same token is still accepted.
                                    handlerBean.bHideLoading = !bLessDataFinal;
                                    handlerBean.bReplace = true;
                                    handlerBean.bStickTop = true;
                                    handlerBean.mList = mList;
                                    handlerBean.request = request;
                                    handlerBean.bCanLoadMore = bLessDataFinal ? false : canLoadMore;
                                    Message message = mHandler.obtainMessage();
                                    message.what = INIT_DATA;
                                    message.obj = handlerBean;
                                    mHandler.sendMessage(message);
                                } else {
                                    // When nothing maps, only the full reply falls back to cached
                                    // paging.
                                    if (!bLessDataFinal) {
                                        if (requestFlag == request) {
                                            getOnlineListByCache(request, false);
                                        }
                                    }
                                }
                            } else {
                                if (!bLessDataFinal) {
                                    if (requestFlag == request) {
                                        getOnlineListByCache(request, false);
                                    }
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * General online first page of 20 hotels. Replies are mapped to local rows, star-filtered and
     * sent as INIT_DATA, which ends loading, allows load-more and keeps the scroll position.
     */
    private void getOnlineDataGeneral(final int request) {
        HotelLogic.getInstance().getHotelPriceListByLocation(request, latLngPoint, filterConditionBean.getMaxDiscount(), "KM",
                DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"), 20, roomGroup,
                true, getExpediaSortType(), minPrice, maxPrice, 0, 0, hotelType == 6 ? "" : hotelType + "", days, new HotelLogic.HotelPriceCallBack2() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList, boolean isMoreAvailable, String cacheKey, String cacheLocation, int requestCount, int requestflag) {
                if (requestFlag != request) {
                    return;
                }
                // Failure only ends the refresh through INIT_FAIL, even after a filter change.
                if (!isSuccess) {
                    mHandler.sendEmptyMessage(INIT_FAIL);
                } else {
                    SleepFragment.this.cacheLocation = cacheLocation;
                    SleepFragment.this.cacheKey = cacheKey;
                    moreResultsAvailable = isMoreAvailable;
                    final Map<Long, HotelSummary> hotelSummaryMap = new LinkedHashMap<>();
                    if (hotelSummaryList != null && hotelSummaryList.size() != 0) {
                        for (int i = 0; i < hotelSummaryList.size(); i++) {
                            hotelSummaryList.get(i).setDays(days);
                            HotelSummary hotelSummary = hotelSummaryList.get(i);
                            hotelSummary.setDays(days);
                            hotelSummaryMap.put(hotelSummary.getHotelId(), hotelSummary);
                        }
                    }
                    // An empty online reply ends the request with NO_DATA.
                    if (hotelSummaryMap.size() == 0) {
                        if (requestFlag == request) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                        return;
                    }
                    List<Long> idList = new ArrayList<>();
                    for (Map.Entry<Long, HotelSummary> entry : hotelSummaryMap.entrySet()) {
                        idList.add(entry.getKey());
                    }
                    if (idList.size() == 0) {
                        if (requestFlag == request) {
                            getOnlineListByCache(request, false);
                        }
                        return;
                    }

                    final long[] nOrigIds = new long[idList.size()];
                    for (int i = 0; i < idList.size(); i++) {
                        nOrigIds[i] = idList.get(i);
                    }
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RecommendPOIBean[] beans = CTopWnd.GetRecommendPOIsByOriginalId(nOrigIds);
                            List<RecommendPOIBean> mList = new ArrayList<>();
                            if (beans != null && beans.length > 0) {
                                List<Integer> starList = filterConditionBean.getSelectStar();
                                boolean bFilterStar = starList != null && starList.size() != 0;
                                for (int i = 0; i < beans.length; i++) {
                                    RecommendPOIBean bean = beans[i];
                                    try {
                                        bean.hotelSummary = hotelSummaryMap.get(Long.parseLong(bean.GetExpediaBookingId()));
                                        if (bFilterStar) {
                                            if (starList.contains(bean.m_nStarCuisine)) {
                                                mList.add(bean);
                                            }
                                        } else {
                                            mList.add(bean);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (mList.size() != 0) {
                                    HandlerBean handlerBean = new HandlerBean();
                                    handlerBean.bGetPrice = false;
                                    handlerBean.bHideLoading = true;
                                    handlerBean.bCanLoadMore = true;
                                    handlerBean.bReplace = true;
                                    handlerBean.bStickTop = false;
                                    handlerBean.mList = mList;
                                    handlerBean.request = request;
                                    Message message = mHandler.obtainMessage();
                                    message.what = INIT_DATA;
                                    message.obj = handlerBean;
                                    mHandler.sendMessage(message);
                                } else {
                                    // Nothing maps to local rows, so the next cached page is tried
                                    // in place of the first.
                                    if (requestFlag == request) {
                                        getOnlineListByCache(request, false);
                                    }
                                }
                            } else {
                                if (requestFlag == request) {
                                    getOnlineListByCache(request, false);
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Maps sortType to the sort key sent with the online location queries. Any value without a
     * case sends an empty string.
     */
    private String getExpediaSortType() {
        String sort = "";
        switch (sortType) {
            case 7://按字母
                sort = "ALPHA";
                break;
            case 0:
                sort = "CITY_VALUE";
                break;
            case 3://折扣
                sort = "PROMO";
                break;
            case 6://评分
                sort = "QUALITY";
                break;
            case 2://附近
                sort = "PROXIMITY";
                break;
            case 4://价格由低到高
                sort = "PRICE";
                break;
            case 5://价格由高到低
                sort = "PRICE_REVERSE";
                break;
            case 1://评级
                sort = "TRIP_ADVISOR";
                break;
            default:
                break;
        }
        return sort;
    }


}

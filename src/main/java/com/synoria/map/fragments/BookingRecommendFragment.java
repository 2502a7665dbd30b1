/*
 * Shows a vertical list of recommended trip or travel-book POIs. It loads them from offline map
 * data through CTopWnd when the travel map for the map centre is downloaded, and otherwise from
 * online ranking searches paged by the begin offset. Loading runs on
 * CommonApplication.zorroHandler or in network callbacks, which only store the batch in mLoadList
 * and post a message code to mHandler. mHandler sorts, filters and updates the adapter, footer and
 * empty view. Hosts call sort, filter or changeLocal to mark a pending reset, then
 * checkResetGetData or flushData to reload from offset zero. Scrolling to the bottom fetches the
 * next page through onBottom.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.adapters.HeardAndFootWrapper;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.BookingRecommendAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Batches move through three lists: mLoadList holds only the latest batch, mAllList accumulates
 * batches since the last reset, and mFilterList is mAllList after FilterLogic.filterTrip.
 */
public class BookingRecommendFragment extends BaseRecycleViewListFragment {
    private List<RecommendPOIBean> mLoadList;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private BookingRecommendAdapter mAdapter;
    private FilterConditionBean filterBean;

    /**
     * Any value other than -1 turns on trip-style sorting and filtering and is passed to
     * CTopWnd.GetTripsByPageType as the page type.
     */
    private int dataType = -1;//trip页面需要筛选数据的type
    /**
     * Passed to PoiLogic.sortTrip in trip-style mode; 0 is the default that a full reset restores.
     */
    private int sortType;//排序
    /**
     * Every branch compares this with 1 to pick trip mode; any other value falls through to the
     * dataType or travel-book paths.
     */
    private int flagType;//区分trip页面和travelbook页面
    /**
     * Filled from JniMethods.GetProvinceIdByMapCenter or from the online admin-id lookup, and sent
     * with every online request.
     */
    private int provinceId;
    private List<RecommendPOIBean> mAdapterList;
    /**
     * Gates onBottom; it is cleared before a page request so repeated bottom events start only one
     * request, and set true again by a successful batch or a failure.
     */
    private boolean isCanLoadMore = true;

    /**
     * Message codes handled by mHandler; each must stay distinct, since the switch is keyed on
     * msg.what.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int NO_MORE_DATA = 4;

    private final int INIT_ONLINE_DATA_LIST = 3;
    private final int LOAD_MORE_ONLINE_DATA = 5;
    /**
     * Online paging offset, advanced after each ranking response by the size of mLoadList and set
     * back to 0 by resetData or by a pending isResetData in initData.
     */
    private int begin;
    /**
     * Reference point for sorting and trip queries; taken from filterBean when it has one, else
     * filled lazily from CTopWnd.GetPosition.
     */
    private MPoint mPoint;
    private int requestLanguage;

    TextView footTv;
    private View footerView;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; background work posts here so views are touched only on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Offline results arrive as one complete set, so paging is switched off and the
                // footer shows no more data at the end of this case whatever the batch size.
                case INIT_DATA_LIST:
                    isCanLoadMore = true;
                    loadComplete();
                    noResultView.setVisibility(View.GONE);
                    // Trip-style path: sort the new batch, append it to mAllList, then filter the
                    // whole accumulated list, so the adapter always gets a filtered view of
                    // everything loaded so far.
                    if (flagType == 1|| dataType != -1) {
                        if (mPoint == null)
                            mPoint = CTopWnd.GetPosition();
                        PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
                        mAdapter.addDatas(mFilterList, filterBean, mPoint);
                        noResultView.setVisibility(View.GONE);
                        if (mFilterList != null && mFilterList.size() >= 1) {
                            showRecycleView();
                        } else {
                            isCanLoadMore = false;
                            noResult(R.string.sNoInformation);
                        }
                    } else {
                        // Travel-book path: the batch is sorted with sort type 0 and passed to the
                        // adapter unfiltered and without a point.
                        if (mLoadList != null && mLoadList.size() > 0) {
                            PoiLogic.getInstance().sortTrip(0, mLoadList, mPoint);
                            showRecycleView();
                        } else {
                            isCanLoadMore = false;
                            noResult(R.string.sNoInformation);
                        }
                        mAdapter.addDatas(mLoadList, filterBean, null);
                    }

                    // The wrapper is notified rather than mAdapter because it is the adapter the
                    // RecyclerView holds, with the footer appended.
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    isCanLoadMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    break;
                case NO_DATA:
                    isCanLoadMore = false;
                    noResult(R.string.sNoInformation);
                    break;
                // Same flow as INIT_DATA_LIST, but the adapter is marked online and paging stays
                // open unless the page came back short.
                case INIT_ONLINE_DATA_LIST:
                    mAdapter.setIsOnline(true);
                    isCanLoadMore = true;
                    loadComplete();
                    if (mPoint == null)
                        mPoint = CTopWnd.GetPosition();
                    if (flagType == 1|| dataType != -1) {
                        PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);
                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
                        mAdapter.addDatas(mFilterList, filterBean, mPoint);
                        noResultView.setVisibility(View.GONE);
                        if (mFilterList != null && mFilterList.size() >= 1) {
                            showRecycleView();
                        } else {
                            isCanLoadMore = false;
                            noResult(R.string.sNoInformation);
                        }
                    } else {
                        if (mLoadList != null && mLoadList.size() > 0) {
                            showRecycleView();
                        } else {
                            isCanLoadMore = false;
                            noResult(R.string.sNoInformation);
                        }
                        mAdapter.addDatas(mLoadList, filterBean, null);
                    }
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    // Example in trip mode: a first page of 20 leaves mAllList at 20, so paging
                    // stays on; a first page of 12 leaves 12, so the footer shows no more data.
                    if (mAllList.size()<20) {
                        isCanLoadMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    break;
                // Sent when a later page is empty, so the list already shown stays and only the
                // footer changes.
                case NO_MORE_DATA:
                    isCanLoadMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    break;
                // Appends the batch and hands the adapter the whole accumulated list, unsorted and
                // unfiltered.
                case LOAD_MORE_ONLINE_DATA:
                    isCanLoadMore = true;
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList, filterBean,mPoint);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    break;
            }
        }
    };
    private List<RecommendPOIBean> mFilterList;
    private Activity mActivity;
    /**
     * Cleared by resetData and by initData(true); in travel-book mode it is also the list the
     * adapter was built on.
     */
    private ArrayList<RecommendPOIBean> mAllList = new ArrayList<>();
    /**
     * Set as soon as initData starts, so lifecycle callbacks load only once; cleared after a
     * failed admin-id lookup so a later visibility change can retry.
     */
    private boolean isLoad;
    /**
     * Pending-reset flag set by sort, filter (on a centre change) and changeLocal; initData
     * consumes it by zeroing begin.
     */
    private boolean isResetData;

    public void setFlagType(int type) {
        this.flagType = type;
    }

    public void setDataType(int type) {
        this.dataType = type;
    }


    /**
     * The request language is read once here; only loadOnlineTravelbookData reads it again.
     */
    public BookingRecommendFragment() {
        mAdapterList = new ArrayList<>();
        begin = 0;
        requestLanguage = Tools.getRequestLanguage();
        sortType = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // footerView and footTv must exist before getAdapter attaches the footer to the wrapper,
        // and every message path writes to footTv.
        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // Trip mode needs an arguments bundle, because getArguments() is dereferenced directly;
        // the filter's point, when present, seeds mPoint.
        if (flagType == 1) {
            filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
            if (filterBean != null)
                mPoint = filterBean.getmPoint();
            mAdapter = new BookingRecommendAdapter(mActivity, mAdapterList, filterBean, getString(R.string.sTrip));
            mAdapter.setTrip(true);
        } else if (dataType != -1) {
            mActivity = getActivity();
            filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
            if (filterBean != null)
                mPoint = filterBean.getmPoint();
            mAdapter = new BookingRecommendAdapter(mActivity, mAdapterList, filterBean, getString(R.string.sTrip));
            mAdapter.setTrip(true);
        } else {
            // Travel-book mode backs the adapter with mAllList and an empty filter.
            mAdapter = new BookingRecommendAdapter(getActivity(), mAllList, new FilterConditionBean(), getString(R.string.sTravelBook));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The wrapper is built once and reused; if onCreateView has not yet made mAdapter, a
        // trip-labelled adapter is made here from the current filterBean.
        if (mHeardAndFootWrapper == null) {
            if(mAdapter==null){
                mAdapter = new BookingRecommendAdapter(mActivity, mAdapterList, filterBean, getString(R.string.sTrip));
            }
            mHeardAndFootWrapper = new HeardAndFootWrapper(mAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
        }
        return mHeardAndFootWrapper;
    }

    @Override
    public void onBottom() {
        super.onBottom();
        // Clearing the flag first stops further bottom events until the request reports back.
        if (isCanLoadMore) {
            isCanLoadMore = false;
            footTv.setText(R.string.loading);
            // The next page comes from the same ranking request as the first load, starting at the
            // current begin offset.
            loadMoreData();
        }
    }

    private void loadMoreData() {
        // Only flagType decides; a fragment using dataType without flagType 1 pages through the
        // travel-book request.
        if (flagType == 1) {
            loadOnlineDIYTripDataSortByRank();
        } else {
            loadOnlineTravelbookDataSortByRank();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy load for pager use: the first time the fragment becomes visible to the user, data
        // is fetched, and isLoad blocks repeats.
        if (!isLoad&&isVisibleToUser && isVisible()) {
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that is already the user-visible page when its activity is created,
        // where no later visibility change would trigger the load.
        if (!isLoad&&getUserVisibleHint()) {
            initData(false);
        }
    }

    /**
     * isReset true clears the accumulated list and may restore the default sort; a pending
     * isResetData also restarts paging at offset 0.
     */
    private void initData(boolean isReset) {
        showProgressBar();
        isLoad = true;
        if (isReset) {
            mAllList.clear();
            // A full reset in trip mode without a pending sort, filter-centre or location change
            // returns to the default sort and moves the host activity's sort selector back to the
            // popular option, keeping the UI and sortType in step.
            if (flagType == 1 && sortType != 0 && !isResetData) {
                sortType = 0;
                if (mActivity instanceof TripFragmentActivity) {
                    ((TripFragmentActivity) mActivity).setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
                } else if (mActivity instanceof BookingTripFragmentActivity) {
                    ((BookingTripFragmentActivity) mActivity).setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
                }
            }
        }
        // Consuming the flag here means checkResetGetData will not reload again until sort, filter
        // or changeLocal sets it anew.
        if (isResetData){
            begin = 0;
            isResetData = false;
        }
        // Offline queries and the start of online requests run on zorroHandler; results come back
        // only through mHandler.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // The offline path is chosen by whether the travel map package at the current map
                // centre is downloaded.
                if (DownloadMapUtils.isTravelMapDownloaded(CTopWnd.GetMapCenterPackageId())) {
                    RecommendPOIBean[] recommendPOIBeen;
                    if (flagType == 1) {
                        if (mPoint == null)
                            mPoint = CTopWnd.GetPosition();
                        recommendPOIBeen = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, 2);
                    } else if (dataType != -1) {
                        if (mPoint == null)
                            mPoint = CTopWnd.GetPosition();
                        recommendPOIBeen = CTopWnd.GetTripsByPageType(mPoint.x, mPoint.y, dataType);
                    } else {
                        recommendPOIBeen = CTopWnd.GetTravelbookByPageType(3);
                    }
                    // A null array becomes a null list, so the check below sends NO_DATA for both
                    // null and empty results.
                    mLoadList = recommendPOIBeen != null
                            ? new ArrayList<>(Arrays.asList(recommendPOIBeen)) : null;
                    //判断离线数据是否请求成功
                    if (mLoadList != null && mLoadList.size() > 0) {
                        mHandler.sendEmptyMessage(INIT_DATA_LIST);
                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                } else {
                    // This local shadows the field, so the admin lookup below uses the current
                    // device position even when a filter centre is set.
                    MPoint mPoint = CTopWnd.GetPosition();
                    //判断是否存在pan文件，若不存在则获取两码
                    if (Tools.isPANfileExist()) {
                        // With the PAN file present the province comes from the native map centre
                        // lookup; otherwise it is fetched online first.
                        provinceId = JniMethods.GetProvinceIdByMapCenter();

                        if(flagType == 1){
                            loadOnlineDIYTripDataSortByRank();
                        }else{
                            loadOnlineTravelbookDataSortByRank();
                        }
                    } else {
                        Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(final Object object, boolean isVersionUpdating) {
                                Map<String, String> map = (Map<String, String>) object;
                                // If the lookup reports failure, provinceId keeps its previous
                                // value, 0 on a first load, and the request below still runs.
                                if (map.get("isSucess").equals("true")) {
                                    provinceId = Integer.parseInt(map.get("provinceId"));
                                }
                                // The request is started through mHandler rather than from the
                                // lookup callback directly.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(flagType == 1){
                                            loadOnlineDIYTripDataSortByRank();
                                        }else {
                                            loadOnlineTravelbookDataSortByRank();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e, String message) {
                                // Clearing isLoad lets the next visibility change or activity
                                // creation run initData again.
                                isLoad = false;
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Requests from begin with a count of 20 and refreshes requestLanguage first; an empty result
     * always sends NO_DATA, and begin is not advanced here.
     */
    private void loadOnlineTravelbookData() {
        requestLanguage = Tools.getRequestLanguage();
        Debuglog.i("!!!@@@", "loadOnlineDate");
        OnlineMapLogic.getInstance().asyncSearchTravelBookByCity("", provinceId,
                begin,//开始条数
                20,//请求条数
                requestLanguage,new OnlineMapLogic.OnlineMapCallback() {

                    @Override
                    public void onSuccess(Object object, boolean isVersionUpdating) {
                        // Responses are handled only when isVersionUpdating is true; otherwise
                        // nothing is posted to mHandler.
                        if (isVersionUpdating) {
                            Debuglog.i("!!@@", "response" + object.toString());
                            if (object != null && object instanceof BasePoiSearcBean) {
                                BasePoiSearcBean searchByKeywordBean = (BasePoiSearcBean) object;
                                if (searchByKeywordBean.getObj() != null && searchByKeywordBean.getObj() instanceof Map) {
                                    Map<String, Object> map = (Map<String, Object>) searchByKeywordBean.getObj();
                                    List<Map<String, Object>> TBList = new ArrayList<>();
                                    if (null != map && map.size() > 0) TBList = (List<Map<String, Object>>) map.get("TBlist");
                                    //解析数据
                                    mLoadList = PoiUtils.getTravelBookRecommendPOIBean((List) TBList);
                                    if (mLoadList != null && mLoadList.size() > 0) {//请求成功并且有数据
                                        mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                    } else {
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }
                            } else {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String message) {
                        Debuglog.i("!!@@", "response onFailure-->" + message);
                    }
                });
    }

    /**
     * @Description 从服务器获取在线数据travelbook
     */
    private void loadOnlineTravelbookDataSortByRank() {
        // Sends begin as the offset; each outcome is decided by whether items came back and by
        // begin, then begin moves forward.
        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByRankInCity(
                "2", provinceId, true, begin, 10000, requestLanguage,
                new OnlineMapLogic.OnlineMapCallback() {

                    @Override
                    public void onSuccess(Object object, boolean isVersionUpdating) {
                        if (isVersionUpdating) {
                            if (object != null && object instanceof BasePoiSearcBean) {
                                BasePoiSearcBean searchByKeywordBean = (BasePoiSearcBean) object;
                                Map<String, Object> map = (Map<String, Object>) searchByKeywordBean.getObj();
                                List<Map<String, Object>> TBList = new ArrayList<>();
                                //解析数据
                                if (null != map && map.size() > 0) {
                                    TBList = (List<Map<String, Object>>) map.get("TBlist");
                                    mLoadList = PoiUtils.getTravelBookRecommendPOIBean((List) TBList);
                                    if (mLoadList != null && mLoadList.size() > 0) {//请求成功并且有数据
                                        mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                    } else if (begin == 0) {//请求成功但没有数据
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    } else {
                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                    }
                                } else if (begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            } else if (begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                            // Example: begin 0 and a batch of 20 leaves begin at 20, so the next
                            // onBottom asks from offset 20.
                            begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String message) {
                        // A failure re-enables paging and shows the load-failed text through
                        // mHandler, so scrolling to the bottom again retries from the same begin.
                        Debuglog.i("!!@@", "response onFailure-->" + message);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isCanLoadMore = true;
                                footTv.setText(R.string.sLoadFailed);
                            }
                        });
                    }
                });
    }


    /**
     * @Description 从服务器获取在线数据trip
     */
    private void loadOnlineDIYTripDataSortByRank() {
        // Passes begin and 20; that 20 is also the threshold INIT_ONLINE_DATA_LIST uses to decide
        // that a page came back short.
        OnlineMapLogic.getInstance().asyncSearchTripSortByRankInCity("2", provinceId,
                begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object object, boolean isVersionUpdating) {
                        if (isVersionUpdating) {
                            BasePoiSearcBean basePoiSearcBean = ((BasePoiSearcBean) object);
                            Map<String, Object> map = (Map<String, Object>) basePoiSearcBean.getObj();
                            // A missing or empty result map ends the callback early with the same
                            // first-page or later-page rule, and begin is still advanced before
                            // returning.
                            if(map == null || map.size() <= 0){
                                if (begin == 0) {//请求成功但没有数据
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                                begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                                return;
                            }
                            List<Map<String, Object>> Triplist = (List<Map<String, Object>>) map.get("Triplist");

                            // A missing or empty Triplist is handled the same way, before any
                            // parsing is attempted.
                            if(Triplist == null || Triplist.size() <= 0){
                                if (begin == 0) {//请求成功但没有数据
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                                begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                                return;
                            }

                            //解析数据
                            mLoadList = PoiUtils.getSearchTripByKeywordBean((List) Triplist);

                            if (mLoadList != null && mLoadList.size() > 0) {//请求成功并且有数据
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            } else if (begin == 0) {//请求成功但没有数据
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                            // Advanced after the message is sent, so the next bottom scroll
                            // continues after this batch.
                            begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String message) {
                        Debuglog.i("!!@@", "response onFailure-->" + message);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isCanLoadMore = true;
                                footTv.setText(R.string.sLoadFailed);
                            }
                        });
                    }
                });
    }


    /**
     * @Description 从服务器获取在线数据
     */
    private void loadOnlineViatorTripDataSortByReview() {
        Debuglog.i("!!!@@@", "loadOnlineDate");
        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByReviewInCity("", "", provinceId,1,
                begin,//开始条数
                20,//请求条数
                requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

                    @Override
                    public void onSuccess(Object object, boolean isVersionUpdating) {
                        if (isVersionUpdating) {
                            Debuglog.i("!!@@", "response" + object.toString());
                            if (object != null && object instanceof BasePoiSearcBean) {
                                BasePoiSearcBean searchByKeywordBean = (BasePoiSearcBean) object;
                                if (searchByKeywordBean.getObj() != null && searchByKeywordBean.getObj() instanceof Map) {
                                    Map<String, Object> map = (Map<String, Object>) searchByKeywordBean.getObj();
                                    List<Map<String, Object>> TBList = new ArrayList<>();
                                    if (null != map && map.size() > 0)
                                        TBList = (List<Map<String, Object>>) map.get("TBlist");
                                    //解析数据
                                    mLoadList = PoiUtils.getTravelBookRecommendPOIBean((List) TBList);
                                    if (mLoadList != null && mLoadList.size() > 0) {//请求成功并且有数据
                                        mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                    } else if (begin == 0) {//请求成功但没有数据
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    } else {
                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                    }
                                } else if (begin == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            } else if (begin == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                            begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                        }

                    }

                    @Override
                    public void onFailure(Exception e, String message) {
                        Debuglog.i("!!@@", "response onFailure-->" + message);

                    }
                });
    }

    /**
     * A new value only marks a pending reset; the list reloads when the host calls
     * checkResetGetData.
     */
    public void sort(int sortType) {
        if (this.sortType != sortType) {
            this.sortType = sortType;
            isResetData = true;
        }
    }

    /**
     * A non-null bean always replaces the current filter, but only a centre change moves mPoint
     * and forces a reload; other filter changes apply the next time the handler re-filters
     * mAllList.
     */
    public void filter(FilterConditionBean filterBean) {
        if (filterBean != null) {
            this.filterBean = filterBean;
            if (this.filterBean.isCenterChange()) {
                mPoint = this.filterBean.getmPoint();
                isResetData = true;
            }
        }
    }

    /**
     * Restarts from offset 0 with an empty list; initData(true) also clears mAllList and may
     * restore the default sort.
     */
    public void resetData() {
        begin = 0;
        mAllList.clear();
        initData(true);
    }

    /**
     * The position is always refreshed, but a reload happens only after a first load; otherwise
     * the later lazy load uses the new point.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad)
            resetData();
    }

    /**
     * Only marks a pending reset; nothing reloads until checkResetGetData runs.
     */
    public void changeLocal() {
        isResetData = true;
    }

    /**
     * Reloads only when a reset is pending and a first load has already started, so a fragment not
     * yet shown waits for its lazy load.
     */
    public void checkResetGetData() {
        if (isResetData&&isLoad)
            resetData();
    }
}

/*
 * Shows a paged list of recommended trips or travel books and loads it once the fragment first
 * becomes visible. initData picks a source on CommonApplication.zorroHandler. If the map package
 * at the map centre is downloaded, it queries CTopWnd directly. Otherwise it resolves admin and
 * province ids (from JniMethods when a PAN file exists, else through Tools.getAdminId) and
 * requests review-sorted travel books from OnlineMapLogic. Loaders report back as messages on
 * mHandler, whose cases sort, filter and pass rows to the adapter and switch between the loading
 * bar, the list and the no-result view. sort, filter and changeLocal only mark a reload as
 * pending, and resetData, flushData or checkResetGetData carries it out.
 */
package com.synoria.map.fragments;

import android.app.Activity;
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
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Works in one of three modes, fixed in onCreateView: trip list when flagType is 1, trips of a
 * page type when dataType is set, and travel books otherwise. The mode decides which CTopWnd query
 * runs offline and how mHandler sorts and filters the rows.
 */
public class TravelBookRecommendFragment extends Fragment {

    private ListView listView;
    private NoDataView noDataView;
    private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
    private Activity mActivity;
    private Activity mTravelBookActivity;
    /**
     * Created in onCreateView; every handler case and the online branch of initData use it, so
     * data must not arrive before the view exists.
     */
    private TripTravelBookListAdapter mAdapter;


    //1: trip list
    private int flagType;

    /**
     * 0xFFFFFFFF is the "not set" value; while it stays, and flagType is not 1, the fragment is in
     * travel-book mode.
     */
    private int dataType = 0xFFFFFFFF;

    /**
     * Backing list for the trip-mode adapters; rows reach them through addDatas, not through this
     * list.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList();
    /**
     * The latest batch from whichever loader ran last, written by the loader callbacks and read by
     * mHandler.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * mAllList after FilterLogic.filterTrip with the current filterBean; the trip-mode adapters
     * are fed this list.
     */
    private List<RecommendPOIBean> mFilterList;
    private FilterConditionBean filterBean;
    /**
     * Set by the first initData and never cleared, so lazy loading runs once and flushData and
     * checkResetGetData only reload after that.
     */
    private boolean isLoad;
    /**
     * Centre used for offline queries, sorting and the adapter; filled from filterBean, or from
     * CTopWnd.GetPosition when still null.
     */
    private MPoint mPoint;
    /**
     * Offset of the next online page; loaders advance it by the rows received, and it drops back
     * to 0 on resetData or a pending change.
     */
    private int begin = 0;
    private View footerView;

    /**
     * Paging trigger from the adapter. isLoadingMore allows one request at a time and
     * isScrollBottom stops requests after NO_MORE_DATA or a short first online page until
     * resetData. The begin argument is ignored; the field begin holds the offset.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer begin) {
            // A second scroll to the end while a page is in flight, or after the end was reached,
            // does nothing.
            if (!isLoadingMore && !isScrollBottom){
                isLoadingMore = true;
                // In travel-book mode mActivity is null, so the loading text comes from
                // mTravelBookActivity.
                if (null!=mActivity){
                    addFooterView(mActivity.getString(R.string.loading));
                }else if (null!=mTravelBookActivity){
                    addFooterView(mTravelBookActivity.getString(R.string.loading));
                }
                loadMoreData();
            }


        }
    };

    /**
     * Must be called before onCreateView, which branches on flagType to pick the adapter and the
     * data mode.
     */
    public void setFlagType(int type) {
        flagType = type;
    }

    /**
     * Like setFlagType, this only takes effect if set before onCreateView; any value other than
     * 0xFFFFFFFF selects the page-type trip mode.
     */
    public void setDataType(int type) {
        dataType = type;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only in travel-book mode is the footer reset to "no more data" on each resume.
        if(mTravelBookActivity!=null) {
            addFooterView(mTravelBookActivity.getString(R.string.sNoMoreData));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_list_view,container,false);
        listView = (ListView)view.findViewById(com.synoria.worldlist.R.id.listView);
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView)view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView)view.findViewById(R.id.second_tooltip_tv);
        // The trip-list branch and the dataType branch build the same adapter; they differ only
        // later, in the page type used for the offline query.
        if (flagType == 1){
            mActivity = getActivity();
            // getArguments must be non-null in these two modes, or this line throws; a missing
            // filterBean only leaves mPoint unset.
            filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
            if (null!=filterBean){
                mPoint = filterBean.getmPoint();
            }

            mAdapter = new TripTravelBookListAdapter(mActivity,mAdapterList, filterBean,getString(R.string.sTrip));
            mAdapter.setTrip(true);
            listView.setAdapter(mAdapter);
        }else {
            if (dataType != 0xFFFFFFFF){
                mActivity = getActivity();
                filterBean = (FilterConditionBean)getArguments().getSerializable("filterBean");
                if (null!=filterBean){
                    mPoint = filterBean.getmPoint();
                }

                mAdapter = new TripTravelBookListAdapter(mActivity,mAdapterList, filterBean,getString(R.string.sTrip));
                mAdapter.setTrip(true);
                listView.setAdapter(mAdapter);
            }else {
                mTravelBookActivity = getActivity();
                // The travel-book adapter is backed by mAllList and gets an empty filter, so no
                // filter condition is taken from arguments.
                mAdapter = new TripTravelBookListAdapter(getActivity(),mAllList, new FilterConditionBean(),getString(R.string.sTravelBook));
                listView.setAdapter(mAdapter);
            }

        }
        // Inflated once and reused; the tag lets addFooterView see whether it is already attached,
        // and the listener stays null so it has no click action.
        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        // Looked up in the fragment's own view; initData and every handler case show or hide it.
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);

        return view;
    }

    private ProgressBar loadingBar;
    /**
     * Taken once when the fragment is built; loadOnlineTravelbookData and
     * loadOnlineViatorTripDataSortByReview refresh it before each request, the rank-sorted loaders
     * do not.
     */
    private int requestLanguage = Tools.getRequestLanguage();

    /**
     * Filled in initData before any online request; the loaders read them as the area to search.
     */
    private int adminId;
    private int provinceId ;

    /**
     * Every further page comes from the review-sorted request, starting at the offset held in
     * begin.
     */
    private void loadMoreData() {
        loadOnlineViatorTripDataSortByReview();
    }

    /**
     * Set once the end of the data is reported, by NO_MORE_DATA or by a short first online page;
     * only resetData clears it.
     */
    private boolean isScrollBottom = false;
    /**
     * Set by the scroll callback before a page request, and cleared by the handler cases that
     * finish a load and by the failure path.
     */
    private boolean isLoadingMore = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lazy load: only when the fragment becomes visible to the user and is already shown, so
        // the views initData touches exist.
        if (!isLoad && isVisibleToUser && isVisible()){
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that was marked visible before its activity was created, when
        // setUserVisibleHint could not load yet.
        if (!isLoad && getUserVisibleHint()){
            initData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages and runnables, so none of them touches the views after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Attaches the shared footer to the list if a search by footerTag does not find it, then sets
     * its text; a null text keeps the old one.
     */
    private void addFooterView(String showText){
        try {
            // The tag lookup stops the same footer view from being added twice to the list.
            if (listView.findViewWithTag(footerTag)==null){
                listView.addFooterView(footerView);
            }
            TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
            if (null!=showText){
                textView.setText(showText);
            }

        }catch (Exception e){
        }

    }


    /**
     * Message codes that mHandler handles; the loaders choose NO_DATA or NO_MORE_DATA by whether
     * begin is 0.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int NO_MORE_DATA = 4;
    private final int INIT_ONLINE_DATA_LIST = 3;
    private final int LOAD_MORE_ONLINE_DATA =5;


    /**
     * Must run after onCreateView, because it uses loadingBar, noResultView, listView and mAdapter
     * right away; isReset is true only when called from resetData.
     */
    private void initData(boolean isReset) {
        // The loading bar stays up and the list hidden until a handler case or the failure path
        // decides what to show.
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        isLoad = true;


        // A reset drops the accumulated rows. In trip-list mode, unless a sort, centre or locale
        // change is pending, it also puts the sort back to 0 and tells the host activity to mark
        // the popular tab.
        if (isReset){
            mAllList.clear();
            if (flagType==1){
                if (sortType != 0 && !isResetData){
                    sortType = 0;
                    if (mActivity instanceof TripFragmentActivity){
                        ((TripFragmentActivity)mActivity).setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
                    }else if (mActivity instanceof BookingTripFragmentActivity){
                        ((BookingTripFragmentActivity)mActivity).setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
                    }
                }
            }
        }
        // A pending sort, centre or locale change restarts paging at offset 0, and the flag is
        // consumed here.
        if (isResetData){
            begin = 0;
            isResetData = false;
        }
        // The source is picked and queried in a runnable on zorroHandler; results come back as
        // messages on mHandler.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // A downloaded map package for the current map centre means the rows come from
                // CTopWnd instead of the server.
                if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())){
                    RecommendPOIBean[] listArr = null;
                    if (flagType == 1) {
                        if (mPoint == null) {
                            mPoint = CTopWnd.GetPosition();
                        }
                        // Page type 2 is used for the trip list; the dataType mode passes its own
                        // value as the page type instead.
                        listArr = CTopWnd.GetTripsByPageType(mPoint.x,mPoint.y,2);
                    }else if(dataType!=0xFFFFFFFF){
                        if (mPoint == null) {
                            mPoint = CTopWnd.GetPosition();
                        }
                        listArr = CTopWnd.GetTripsByPageType(mPoint.x,mPoint.y,dataType);
                    }else {
                        // Travel-book mode queries by page type 3 and needs no position.
                        listArr = CTopWnd.GetTravelbookByPageType(3);
                    }

                    if (listArr != null) {
                        // A resizable copy of the array, because the handler sorts it and appends
                        // it to mAllList.
                        mLoadList = new ArrayList<>(Arrays.asList(listArr));
                    } else {
                        mLoadList = null;
                    }
                    // Offline results come in one call, so an empty or null array ends in NO_DATA
                    // and no paging follows.
                    if (mLoadList != null && mLoadList.size() > 0) {
                        mHandler.sendEmptyMessage(INIT_DATA_LIST);
                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                }else {
                    MPoint currCenter = CTopWnd.GetPosition();
                    // With a PAN file present, the admin and province ids come from JniMethods at
                    // the map centre and no lookup request is needed.
                    if (Tools.isPANfileExist()) {
                        adminId =  JniMethods.GetAdminIdByMapCenter();
                        provinceId =  JniMethods.GetProvinceIdByMapCenter();

                        // The list and scroll callback are only given to the adapter on the online
                        // path, so only online lists request more pages.
                        mAdapter.setListView(listView);
                        mAdapter.setCallback(callback);
                        // Both branches make the same review-sorted request.
                        if (flagType==1){
                            loadOnlineViatorTripDataSortByReview();
                        }else {
                            loadOnlineViatorTripDataSortByReview();
                        }
                    }else {
                        Tools.getAdminId(currCenter.x, currCenter.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object object, boolean isOk) {
                                // The response is a map whose "adminId" and "provinceId" entries
                                // must be decimal strings for parseInt to succeed.
                                Map<String, String> respMap = (Map<String, String>) object;
                                adminId = Integer.parseInt(respMap.get("adminId"));
                                provinceId = Integer.parseInt(respMap.get("provinceId"));

                                // The adapter setup and the first request run on mHandler, like
                                // the other online steps.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.setListView(listView);
                                        mAdapter.setCallback(callback);
                                        if (flagType==1){
                                            loadOnlineViatorTripDataSortByReview();
                                        }else {
                                            loadOnlineViatorTripDataSortByReview();
                                        }

                                    }
                                });

                            }

                            // On failure the no-data message ends the loading state.
                            @Override
                            public void onFailure(Exception e, String string) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Requests travel books by provinceId from offset begin, DATA_LENGTH rows at a time; it does
     * not advance begin or tell NO_DATA from NO_MORE_DATA.
     */
    private void loadOnlineTravelbookData(){

        requestLanguage = Tools.getRequestLanguage();
        Debuglog.i("!!!@@","loadOnlineDate");
        OnlineMapLogic.getInstance().asyncSearchTravelBookByCity("",provinceId, begin, DATA_LENGTH, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

            @Override
            public void onSuccess(Object object, boolean isOk) {
                // When isOk is false nothing is sent, so the loading bar stays visible.
                if (isOk) {
                    Debuglog.i("!!@@", "response" + object.toString());
                    if(object != null && object instanceof BasePoiSearcBean){
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean)object;
                        if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof Map){
                            Map<String,Object> respMap = (Map<String,Object>)basePoiSearcBean.getObj();
                            List<BasePoiSearcBean.BasePOITravelBookBean> basePOITravelBookBeans = new ArrayList<BasePoiSearcBean.BasePOITravelBookBean>();
                            if(respMap != null && respMap.size() > 0){
                                basePOITravelBookBeans = (List<BasePoiSearcBean.BasePOITravelBookBean>)respMap.get("TBlist");
                            }
                            // The TBlist entries are converted to RecommendPOIBean rows; an empty
                            // or missing map leaves the empty list created above.
                            mLoadList = PoiUtils.getTravelBookRecommendPOIBean(new ArrayList<com.dorlanor.bean.TravelbookBaseDetail>(basePOITravelBookBeans));
                            if(mLoadList != null && mLoadList.size() > 0){
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            }else{
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        }else{
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    }else{
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                }//END: isOK
            }

            // Failure is only logged, with no message to mHandler.
            @Override
            public void onFailure(Exception e, String errorResponse) {
                Debuglog.i("!!@@", "response onFailure-->" + errorResponse);
            }
        });
    }


    /**
     * Requests travel books in the admin area sorted by rank, DATA_LENGTH at a time from begin,
     * using the requestLanguage stored earlier.
     */
    private void loadOnlineTravelbookDataSortByRank(){


        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByRankInCity("3",adminId,true,begin, DATA_LENGTH, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isOk) {
                if (isOk) {
                    if(object != null && object instanceof BasePoiSearcBean){
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean)object;
                        Map<String,Object> respMap = (Map<String,Object>)basePoiSearcBean.getObj();
                        List<BasePoiSearcBean.BasePOITravelBookBean> basePOITravelBookBeans = new ArrayList<BasePoiSearcBean.BasePOITravelBookBean>();
                        if(respMap != null && respMap.size() > 0){
                            basePOITravelBookBeans = (List<BasePoiSearcBean.BasePOITravelBookBean>)respMap.get("TBlist");
                            mLoadList = PoiUtils.getTravelBookRecommendPOIBean(new ArrayList<com.dorlanor.bean.TravelbookBaseDetail>(basePOITravelBookBeans));
                            if(mLoadList != null && mLoadList.size() > 0){
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            }else{
                                // An empty batch at offset 0 means the area has no data; at a
                                // later offset it means paging has reached the end.
                                if (begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if (begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    }else{
                        if (begin == 0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // Offset advances by the rows received; for example begin 0 and 20 rows gives
                    // 20 for the next request.
                    begin = begin + (mLoadList == null?0:mLoadList.size());
                }

            }
            @Override
            public void onFailure(Exception e, String errorResponse) {
                Debuglog.i("!!@@", "response onFailure-->" + errorResponse);
            }
        });
    }

    /**
     * Requests DIY trips in the province sorted by rank; the rows come from the "Triplist" entry
     * and are converted with getSearchTripByKeywordBean.
     */
    private void loadOnlineDIYTripDataSortByRank(){

        OnlineMapLogic.getInstance().asyncSearchTripSortByRankInCity("2",provinceId,begin, DATA_LENGTH,true, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isOk) {
                if (isOk) {
                    Map<String,Object> resultMap = (Map<String,Object>)((BasePoiSearcBean)object).getObj();
                    if(resultMap != null && resultMap.size()>0){
                        List<BasePoiSearcBean.BasePOITripBean> basePOITripBeans = (List<BasePoiSearcBean.BasePOITripBean>)resultMap.get("Triplist");
                        if(basePOITripBeans != null && basePOITripBeans.size() > 0){
                            mLoadList = PoiUtils.getSearchTripByKeywordBean(new ArrayList<com.dorlanor.bean.TripBaseDetail>(basePOITripBeans));
                            if(mLoadList != null && mLoadList.size() > 0){
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            }else{
                                if (begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if (begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    }else{
                        if (begin == 0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // As in the rank-sorted travel-book loader, begin moves forward by the size of
                    // the batch, or by 0 when there is none.
                    begin = begin + (mLoadList == null?0:mLoadList.size());
                }//END: isOK
            }

            @Override
            public void onFailure(Exception e, String errorResponse) {
                Debuglog.i("!!@@", "response onFailure-->" + errorResponse);
            }
        });
    }

    /**
     * The loader initData and loadMoreData use: travel books in the province sorted by review,
     * starting at begin.
     */
    private void loadOnlineViatorTripDataSortByReview(){

        requestLanguage = Tools.getRequestLanguage();
        // Asks for up to 10000 rows per call instead of DATA_LENGTH, so one response usually holds
        // the whole result and the next page comes back empty.
        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByReviewInCity("","3",provinceId,1,begin, 10000, requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean isOk) {
                if (isOk) {
                    if(object != null && object instanceof BasePoiSearcBean){
                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean)object;
                        if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof Map){
                            Map<String,Object> respMap = (Map<String,Object>)basePoiSearcBean.getObj();
                            List<BasePoiSearcBean.BasePOITravelBookBean> basePOITravelBookBeans = new ArrayList<BasePoiSearcBean.BasePOITravelBookBean>();
                            if(respMap != null && respMap.size() > 0){
                                basePOITravelBookBeans = (List<BasePoiSearcBean.BasePOITravelBookBean>)respMap.get("TBlist");
                            }
                            mLoadList = PoiUtils.getTravelBookRecommendPOIBean(new ArrayList<com.dorlanor.bean.TravelbookBaseDetail>(basePOITravelBookBeans));
                            if(mLoadList != null && mLoadList.size() > 0){
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            }else{
                                if (begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }else{
                            if (begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    }else{
                        if (begin == 0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // begin grows by the batch size; after a first batch of 35 rows it is 35, and
                    // the next empty batch then gives NO_MORE_DATA.
                    begin = begin + (mLoadList == null?0:mLoadList.size());
                } else {
                    // A response that is not ok takes the same path as a network failure.
                    onFailure(null, null);
                }//END: isOK
            }

            @Override
            public void onFailure(Exception e, String errorResponse) {
                Debuglog.i("!!@@", "response onFailure-->" + errorResponse);
                // The UI changes are posted to mHandler, so the failure path runs on the same
                // thread as the handler cases.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoadingMore = false;
                        loadingBar.setVisibility(View.GONE);
                        // A failed first page shows the no-result view; a later one says so in
                        // the footer, and the next scroll to the end asks for it again.
                        if (begin == 0) {
                            noResultView.setVisibility(View.VISIBLE);
                        } else {
                            addFooterView(listView.getContext().getString(R.string.sLoadFailed));
                        }
                    }
                });
            }
        });
    }

    //请求分页数据 服务器返回，直接显示
    private Handler mHandler = new Handler() {
        // Each case ends a load step: it clears the gates it owns, hides the loading bar and
        // decides between the list and the no-result view.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_DATA_LIST: {
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    // Travel-book mode: rows go to the adapter without filtering or a position.
                    if (flagType !=1 && dataType == 0xFFFFFFFF){//travel book
                        if (null!=mLoadList && mLoadList.size()>0){
                            // Travel books are always sorted with type 0 here, whatever sortType
                            // holds.
                            PoiLogic.getInstance().sortTrip(0,mLoadList, mPoint);

                            noResultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else {
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.addDatas(mLoadList, filterBean, null);

                    }else {//local trip
                        if (mPoint == null){
                            mPoint = CTopWnd.GetPosition();
                        }
                        // Trip modes sort the new batch by the chosen sortType around mPoint
                        // before it is merged.
                        PoiLogic.getInstance().sortTrip(sortType,mLoadList, mPoint);

                        // New rows are appended to mAllList and the filter runs over the whole
                        // list, so the adapter gets every row loaded so far that passes.
                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList, filterBean);
                        mAdapter.addDatas(mFilterList, filterBean, mPoint);

                        noResultView.setVisibility(View.GONE);
                        // If no row passes the filter, the list is hidden and the no-information
                        // tooltip is shown instead.
                        if(mFilterList == null || !(mFilterList.size()>=1)){
                            listView.setVisibility(View.GONE);
                            firstToolTipTv.setText(R.string.sNoInformation);
                            noResultView.setVisibility(View.VISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                        }

                    }
                    // Offline data arrives in one piece, so the footer says no more data as soon
                    // as it is shown.
                    if(getActivity()!=null) {
                        addFooterView(getActivity().getString(R.string.sNoMoreData));
                    }
                    break;
                }

                // The no-result view is hidden and the list is shown as it is (empty after a first
                // load); a later page may be asked for again.
                case NO_DATA: {
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (noDataView != null)
                        listView.removeFooterView(noDataView);
                    if (null!=mActivity){
                    }else if (null!=mTravelBookActivity){
                    }

                    noResultView.setVisibility(View.GONE);
                    break;
                }
                // Appends the batch to mAllList and hands the whole accumulated list to the
                // adapter, with no sort or filter.
                case LOAD_MORE_ONLINE_DATA:{
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    mAllList.addAll(mLoadList);
                    mAdapter.addDatas(mAllList,filterBean,mPoint);
                    break;
                }

                // First or later online page; marks the adapter as online and shows rows the same
                // way as INIT_DATA_LIST, apart from the travel-book sort.
                case INIT_ONLINE_DATA_LIST: {
                    isLoadingMore = false;
                    mAdapter.setIsOnline(true);
                    loadingBar.setVisibility(View.GONE);

                    noResultView.setVisibility(View.GONE);

                    if (mPoint == null){
                        mPoint = CTopWnd.GetPosition();
                    }


                    // The travel-book branch passes only the new batch and does not touch
                    // mAllList.
                    if (flagType !=1 && dataType == 0xFFFFFFFF){//travel book
                        if (null!=mLoadList && mLoadList.size()>0){
                            noResultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else {
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.addDatas(mLoadList, filterBean, null);
                    }else {//local trip
                        // Trip modes sort the batch, merge it into mAllList and filter the whole
                        // list, as for offline data.
                        PoiLogic.getInstance().sortTrip(sortType,mLoadList,mPoint);

                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList,filterBean);
                        mAdapter.addDatas(mFilterList,filterBean,mPoint);

                        noResultView.setVisibility(View.GONE);

                        if(mFilterList == null || !(mFilterList.size()>=1)){
                            listView.setVisibility(View.GONE);
                            firstToolTipTv.setText(R.string.sNoInformation);
                            noResultView.setVisibility(View.VISIBLE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                        }
                    }

                    // A total below DATA_LENGTH ends paging: 12 rows after the first page gives 12
                    // < 20, so isScrollBottom is set. In travel-book mode mActivity is null, so
                    // this check never fires.
                    if (mAllList.size() < DATA_LENGTH&&mActivity!=null) {
                        isScrollBottom = true;
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                }
                // Reached when a later page comes back empty; isScrollBottom stops the scroll
                // callback from asking again.
                case NO_MORE_DATA : {
                    loadingBar.setVisibility(View.GONE);
                    isScrollBottom = true;
                    if(null!=mActivity){
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }else if (null!=mTravelBookActivity){
                        addFooterView(mTravelBookActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                }
            }
        }
    };

    /**
     * Page size for the rank-sorted and plain travel-book requests, and the row count below which
     * an online result counts as complete.
     */
    private static final int	DATA_LENGTH 	= 20;
    /**
     * Tag set on footerView so addFooterView can find it among the list's children.
     */
    private String footerTag = "footerview";
    /**
     * Every row loaded since the last reset; cleared by resetData and in initData when it resets,
     * and grown by the trip-mode handler cases.
     */
    private ArrayList<RecommendPOIBean> mAllList = new ArrayList();
    /**
     * Sort order passed to PoiLogic.sortTrip for trip rows; 0 is the popular sort that a reset in
     * trip-list mode returns to.
     */
    private int sortType;

    /**
     * Only a real change marks a reload as pending; the new order is used at the next resetData or
     * checkResetGetData.
     */
    public void sort(int type) {
        if (sortType != type){
            sortType = type;
            isResetData = true;
        }
    }

    /**
     * The new filter applies at the next load, when the handler filters mAllList again; only a
     * centre change also moves mPoint and marks a reload.
     */
    public void filter(FilterConditionBean filterCondition) {
        if (null != filterCondition) {
            filterBean = filterCondition;

            if (filterCondition.isCenterChange()){
                mPoint = filterBean.getmPoint();
                isResetData = true;
            }

        }
    }

    /**
     * Clears paging state and rows, then reloads from offset 0 through initData with isReset true.
     */
    public void resetData() {
        begin = 0;
        mAllList.clear();
        isScrollBottom = false;
        initData(true);
    }

    /**
     * Moves the centre to the current position, and reloads only if the first load has already
     * happened.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (isLoad) {
            resetData();
        }
    }


    /**
     * Pending-reload flag set by sort, filter or changeLocal; initData consumes it by resetting
     * begin.
     */
    private boolean isResetData;

    /**
     * Only marks a reload as pending; checkResetGetData or resetData performs it.
     */
    public void changeLocal(){
        isResetData = true;
    }

    /**
     * Reloads only when a change is pending and data was loaded once; otherwise the first lazy
     * load will pick up the new settings.
     */
    public void checkResetGetData(){
        if (isResetData&&isLoad){
            resetData();
        }
    }

}

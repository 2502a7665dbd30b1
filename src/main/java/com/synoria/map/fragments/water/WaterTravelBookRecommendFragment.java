/*
 * Shows a paged list of recommended entries in a RecyclerView, in one column or a two-column
 * staggered grid. The first load runs through initData, either when the page becomes visible or
 * once the activity is created. initData gets the admin and province ids, from local JNI calls
 * when a local file exists or from an online lookup otherwise, and then starts
 * loadOnlineViatorTripDataSortByReview. Each network callback stores its page in mLoadList and
 * sends a message code to mHandler. The handler sorts, filters and appends pages to mAllList and
 * toggles the loading bar, list and no-result view. sort, filter and changeLocal only mark a
 * pending reset, which checkResetGetData or flushData later applies through resetData.
 */
package com.synoria.map.fragments.water;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.shopplatform.utils.Debuglog;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BookingTripFragmentActivity;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.NoDataView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WaterTravelBookRecommendFragment extends Fragment{

    /**
     * Its layout manager is set in onCreateView from showColumn and can later be swapped by
     * setSwitchItem.
     */
    private RecyclerView listView;
    /**
     * Set only in the modes where flagType is 1 or dataType is not -1; in the other mode it stays
     * null and mTravelBookActivity is set instead, which is why several places check both.
     */
    private Activity mActivity;
    /**
     * Given to the adapter as its list in the two filter-driven modes; this class never adds to it
     * directly and only passes new data through mAdapter.addDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    //数据种类标志
    private int dataType = -1;
    //控制不同Fragment显示
    private int flagType;
    /**
     * Offset sent with each page request. Each successful response advances it by the number of
     * items it parsed, and resetData or a pending reset in initData sets it back to 0.
     */
    private int begin = 0;
    private WaterTripTraveBookListAdapter mAdapter;
    private FilterConditionBean filterBean;

    private int showColumn = 1;//瀑布流item显示的列数
    /**
     * Handed to the adapter in initData. The two flags allow only one request at a time and stop
     * paging once NO_MORE_DATA has been handled; the footer shows the loading text until the reply
     * arrives.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer lastPosition) {
            if(!isLoadingMore&&!isScrollBottom) {
                isLoadingMore = true;

                if(mActivity!=null) {
                    addFooterView(mActivity.getString(R.string.loading));
                }else if(mTravelBookActivity!=null) {
                    addFooterView(mTravelBookActivity.getString(R.string.loading));
                }
                loadMoreData();
            }
        }
    };
    /**
     * Set only by the NO_MORE_DATA message and cleared only by resetData, so paging stays off
     * until a full reset.
     */
    private boolean isScrollBottom = false;
    private ProgressBar loadingBar;

    /**
     * Set by the scroll callback and cleared by INIT_DATA_LIST, INIT_ONLINE_DATA_LIST,
     * LOAD_MORE_ONLINE_DATA and the Viator loader's failure path; NO_DATA and NO_MORE_DATA leave
     * it unchanged.
     */
    private boolean isLoadingMore = false;

    /**
     * Pending-reset flag set by sort, filter (on a centre change) and changeLocal, and consumed by
     * initData and checkResetGetData.
     */
    private boolean isResetData;
    private Activity mTravelBookActivity;

    private TextView firstToolTipTv;

    private TextView secondToolTipTv;
    /**
     * Values of Message.what handled by mHandler; the background callbacks pick one according to
     * what a response contained.
     */
    private final int INIT_DATA_LIST = 1;
    private final int NO_DATA = 2;
    private final int NO_MORE_DATA=4;
    //在线查询
    private final int INIT_ONLINE_DATA_LIST=3;
    private final int LOAD_MORE_ONLINE_DATA=5;
    /**
     * Created on the thread that builds the fragment, so the network callbacks route all view and
     * list updates through it instead of touching views from their own threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message mess) {

            switch (mess.what){
                // In the filter-driven modes, the new page is sorted by sortType around mPoint
                // (the current position if unset) and appended to mAllList. The whole accumulated
                // list is then filtered again with filterBean, so each call hands the adapter a
                // complete filtered list rather than just the new page.
                case INIT_DATA_LIST:
                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);

                    if(flagType==1||dataType!=-1) {
                        if(mPoint==null){
                            mPoint=CTopWnd.GetPosition();
                        }
                        PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);

                        mAllList.addAll(mLoadList);

                        mFilterList = FilterLogic.filterTrip(mAllList,filterBean);

                        mAdapter.addDatas(mFilterList,filterBean,mPoint);

                        noResultView.setVisibility(View.GONE);
                        if(mFilterList==null||mFilterList.size()<1){
                            listView.setVisibility(View.GONE);
                            firstToolTipTv.setText(R.string.sNoInformation);
                            noResultView.setVisibility(View.VISIBLE);

                        }else{
                            listView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                        }

                    }else{
                        // The plain travel-book mode sorts with type 0 and passes no point and no
                        // filtering to the adapter.
                        if(mLoadList!=null && mLoadList.size()>0)
                        {
                            PoiLogic.getInstance().sortTrip(0, mLoadList, mPoint);

                            noResultView.setVisibility(View.GONE);

                            listView.setVisibility(View.VISIBLE);
                        }else{

                            noResultView.setVisibility(View.VISIBLE);

                        }
                        mAdapter.addDatas(mLoadList,filterBean,null);
                    }
                    if(getActivity()!=null) {
                        addFooterView(getActivity().getString(R.string.sNoMoreData));
                    }
                    break;
                // Same as INIT_DATA_LIST except that the adapter is switched to online mode, and
                // mPoint is resolved before the branch so it applies in both modes.
                case INIT_ONLINE_DATA_LIST:
                    isLoadingMore = false;
                    //数据加载
                    mAdapter.setIsOnline(true);
                    loadingBar.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    if(mPoint==null){
                        mPoint=CTopWnd.GetPosition();
                    }
                    if(flagType==1||dataType!=-1) {
                        PoiLogic.getInstance().sortTrip(sortType, mLoadList, mPoint);

                        mAllList.addAll(mLoadList);
                        mFilterList = FilterLogic.filterTrip(mAllList,filterBean);
                        mAdapter.addDatas(mFilterList,filterBean,mPoint);

                        noResultView.setVisibility(View.GONE);
                        if(mFilterList==null||mFilterList.size()<1){
                            listView.setVisibility(View.GONE);
                            firstToolTipTv.setText(R.string.sNoInformation);
                            noResultView.setVisibility(View.VISIBLE);

                        }else{
                            listView.setVisibility(View.VISIBLE);
                            noResultView.setVisibility(View.GONE);
                        }

                    }else{
                        // In the travel-book mode only the raw new page goes to addDatas; mAllList
                        // is not extended here.
                        if (mLoadList != null && mLoadList.size() > 0) {

                            noResultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                        } else {

                            noResultView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.addDatas(mLoadList, filterBean, null);
                    }
                    // The end-of-list footer appears only while fewer than 20 items have
                    // accumulated, and only in the filter-driven modes where mActivity is set. For
                    // example, a first page of 12 items shows it, while 25 items leave the footer
                    // as it was.
                    if(mAllList.size()<20&&mActivity!=null) {
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                // Only the first request (begin 0) sends this, and from the admin lookup failure;
                // it hides the list and shows the empty view.
                case NO_DATA:
                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);

                    noResultView.setVisibility(View.VISIBLE);

                    break;
                // Sent when a later page comes back empty; setting isScrollBottom stops the scroll
                // callback from asking again.
                case NO_MORE_DATA:
                    loadingBar.setVisibility(View.GONE);
                    isScrollBottom = true;
                    if (mActivity != null) {
                        addFooterView(mActivity.getString(R.string.sNoMoreData));
                    }else if(mTravelBookActivity!=null) {
                        addFooterView(mTravelBookActivity.getString(R.string.sNoMoreData));
                    }
                    break;
                // Appends the page and hands the adapter the whole unfiltered accumulated list,
                // with no sorting.
                case LOAD_MORE_ONLINE_DATA:

                    isLoadingMore = false;
                    loadingBar.setVisibility(View.GONE);
                    mAllList.addAll(mLoadList);

                    mAdapter.addDatas(mAllList,filterBean,mPoint);
                    break;
            }

        }
    };
    private NoDataView noDataView;
    /**
     * Filled from JNI or from the online lookup in initData; the loader used by initData sends
     * provinceId, and the rank-based travel-book loader sends adminId.
     */
    private int adminId;
    private int provinceId;
    /**
     * Latest page only, written on the network callback and read afterwards by the handler; each
     * response replaces it.
     */
    private List<RecommendPOIBean> mLoadList;

    /**
     * Tag that lets addFooterView find the footer inside listView.
     */
    private String footerTag="footerview";
    private View footerView;
    /**
     * Reference point for sorting and for the adapter. It comes from filterBean in onCreateView,
     * from filter on a centre change, from flushData, or else from the current position in the
     * handler.
     */
    private MPoint mPoint;
    private List<RecommendPOIBean> mFilterList;
    private View noResultView;
    /**
     * Every page loaded since the last reset; in the travel-book mode it is also the adapter's
     * backing list, and resetData and sorted reloads clear it.
     */
    private ArrayList<RecommendPOIBean> mAllList = new ArrayList<>();

    /**
     * Refreshed just before two of the loaders send a request; the rank-based travel-book and DIY
     * loaders send whatever value was last stored.
     */
    private int requestLanguage=Tools.getRequestLanguage();

    /**
     * Requires the fragment to have been created with an arguments bundle, since getArguments() is
     * dereferenced directly; showColumn defaults to 1.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        showColumn = getArguments().getInt("showColumn", 1);
    }

    /**
     * Must be called before onCreateView, because that is where the mode and adapter are chosen
     * from this value.
     */
    public void setFlagType(int flag){
        flagType=flag;
    }

    /**
     * Like setFlagType, only has an effect on the adapter setup if set before onCreateView.
     */
    public void setDataType(int type){
        dataType=type;
    }

    /**
     * In the travel-book mode, each resume resets the footer text to the end-of-list message
     * before the adapter is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mTravelBookActivity != null){
            addFooterView(mTravelBookActivity.getString(R.string.sNoMoreData));
        }
        if(null != mAdapter){
            mAdapter.notifyDataSetChanged();
        }

    }

    public void notifyAdapter() {
        if(mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs onCreateView to have run, since listView and mAdapter are used without checks. A
     * column value other than 1 or 2 keeps the current layout manager but still reattaches and
     * redraws the adapter.
     */
    public void setSwitchItem(int column) {

        if (column == 1) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAdapter.setItmeLayout(1);
        } else if (column == 2) {
            listView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
            mAdapter.setItmeLayout(2);
        }

        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    public int getItemType() {
        return mAdapter.getItmeLayout();

    }
    /**
     * Chooses the adapter from the mode. The two filter-driven branches differ only in their
     * condition: both read filterBean from the arguments and take mPoint from it. The travel-book
     * branch builds the adapter on mAllList with an empty filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_list_view_water,container, false);

        listView=(RecyclerView) view.findViewById(com.synoria.worldlist.R.id.listView);
        if (showColumn == 1) {
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else if (showColumn == 2) {
            listView.setLayoutManager(new StaggeredGridLayoutManager(2,
                    StaggeredGridLayoutManager.VERTICAL));
        }
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
        if(flagType ==1){
            mActivity=getActivity();
            filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
            if(filterBean!=null) {
                mPoint = filterBean.getmPoint();
            }
            mAdapter=new WaterTripTraveBookListAdapter(mActivity, mAdapterList,filterBean,getString(R.string.sTrip), showColumn);
            mAdapter.setTrip(true);
            listView.setAdapter(mAdapter);
        }else if(dataType!=-1){
            mActivity=getActivity();
            filterBean = (FilterConditionBean) getArguments().getSerializable("filterBean");
            if(filterBean!=null) {
                mPoint = filterBean.getmPoint();
            }
            mAdapter=new WaterTripTraveBookListAdapter(mActivity, mAdapterList,filterBean,getString(R.string.sTrip),  showColumn);
            mAdapter.setTrip(true);
            listView.setAdapter(mAdapter);
        }
        else{
            mTravelBookActivity=getActivity();
            mAdapter=new WaterTripTraveBookListAdapter(getActivity(), mAllList, new FilterConditionBean(),getString(R.string.sTravelBook),  showColumn);
            listView.setAdapter(mAdapter);
        }

        // Inflated without a parent; the tag lets addFooterView look it up, and the null click
        // listener leaves it with no click action.
        footerView = LayoutInflater.from(getActivity()).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);

        loadingBar= (ProgressBar) view.findViewById(R.id.progress_img);

        return view;
    }

    /**加载更多数据**/
    private void loadMoreData() {

        loadOnlineViatorTripDataSortByReview();

    }

    /**
     * Starts the first load when a paged host makes this page visible after its views exist;
     * isLoad stops it from repeating on later visibility changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isLoad == false && isVisibleToUser && isVisible()) {
            initData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Covers the case where the page was already visible before its views were created, which
     * setUserVisibleHint could not handle since isVisible() was still false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLoad == false && getUserVisibleHint()) {
            initData(false);
        }

    }

    /**
     * Removes queued messages and posted runnables so that late network results do not reach views
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**添加脚部**/
    private void addFooterView(String strMyGuide) {
        View findView=null;
        try {
            findView=listView.findViewWithTag(footerTag);
            TextView moreText=(TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
            if(strMyGuide!=null) {
                moreText.setText(strMyGuide);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Set by the first initData call and never cleared; flushData and checkResetGetData reload
     * only after it is set.
     */
    private boolean isLoad;
    /**初始化数据**/
    private void initData(boolean isSort) {

        // Shows the loading state before the request; the handler or the failure runnable hides
        // the bar again.
        loadingBar.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);

        listView.setVisibility(View.GONE);

        isLoad = true;

        // A sorted reload starts from an empty list. In trip mode, when no reset is pending, a
        // non-zero sort is also reset to 0, and the host activity is told to mark the "popular" option.
        if(isSort){

            mAllList.clear();

            if(sortType !=0&&flagType==1&&!isResetData){

                sortType =0;

                if(this.mActivity instanceof TripFragmentActivity){

                    ((TripFragmentActivity)this.mActivity).setCurrSortType(com.synoria.worldlist.R.id.ll_popular);

                }else if(this.mActivity instanceof BookingTripFragmentActivity){

                    ((BookingTripFragmentActivity)this.mActivity).setCurrSortType(com.synoria.worldlist.R.id.ll_popular);
                }
            }

        }

        // A pending reset restarts paging from offset 0 and is then cleared.
        if(isResetData){

            begin = 0;
            isResetData=false;

        }

        // Used only by the online admin lookup in the else branch.
        MPoint point=CTopWnd.GetPosition();
        // With the local file present, the ids come synchronously from JNI and the request starts
        // at once; otherwise they arrive later through an asynchronous lookup.
        if(Tools.isPANfileExist()){

            adminId=JniMethods.GetAdminIdByMapCenter();
            provinceId=JniMethods.GetProvinceIdByMapCenter();

            mAdapter.setCallback(callback);

            // Both modes currently call the same loader.
            if(flagType==1){

                loadOnlineViatorTripDataSortByReview();

            }else {

                loadOnlineViatorTripDataSortByReview();

            }
        }else {

            Tools.getAdminId(point.x, point.y, new OnlineMapLogic.OnlineMapCallback() {
                @Override
                public void onSuccess(Object obj, boolean success) {

                    // The lookup result is expected to be a Map with numeric strings under adminId
                    // and provinceId; a missing or non-numeric value makes parseInt throw here.
                    Map map=(Map) obj;
                    adminId=Integer.parseInt((String) map.get("adminId"));
                    provinceId = Integer.parseInt((String) map.get("provinceId"));

                    // Starts the request on the handler's thread, like the local-file branch.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setCallback(callback);

                            if(flagType==1){

                                loadOnlineViatorTripDataSortByReview();

                            }else {

                                loadOnlineViatorTripDataSortByReview();

                            }
                        }
                    });

                }

                @Override
                public void onFailure(Exception ex, String errMsg) {
                    // A failed lookup ends the load with the empty view.
                    mHandler.sendEmptyMessage(NO_DATA);
                }
            });
        }
    }

    /**加载旅行书数据**/
    private void loadOnlineTravelbookData() {

        requestLanguage=Tools.getRequestLanguage();
        Debuglog.i("!!!@@@", "loadOnlineDate");
        OnlineMapLogic.getInstance().asyncSearchTravelBookByCity("", provinceId, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean success) {
                if(success){

                    Debuglog.i("!!@@", "response" + obj.toString());
                    if(obj != null&&obj instanceof BasePoiSearcBean){
                        BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                        if(bean.getObj() != null&&bean.getObj() instanceof Map) {
                            Map map = (Map) bean.getObj();
                            List mList = new ArrayList<>();
                            if (map != null && map.size() > 0) {
                                mList = (List) map.get("TBlist");
                            }

                            mLoadList = PoiUtils.getTravelBookRecommendPOIBean(mList);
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
                }
            }

            @Override
            public void onFailure(Exception ex, String errMsg) {

                Debuglog.i("!!@@", "response onFailure-->" + errMsg);
            }
        });
    }

    /**加载排序筛选旅行书数据**/
    private void loadOnlineTravelbookDataSortByRank() {

        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByRankInCity("3", adminId, true, begin, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(final Object obj, final boolean success) {
                if(success){

                    if (obj != null && obj instanceof BasePoiSearcBean) {
                        BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                        Map map = (Map) bean.getObj();
                        List mList = new ArrayList<>();
                        if (map != null && map.size() > 0) {
                            mList = (List) map.get("TBlist");
                            mLoadList = PoiUtils.getTravelBookRecommendPOIBean(mList);
                            if(mLoadList != null && mLoadList.size() > 0){
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            }else{
                                if(begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if(begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    } else {
                        if(begin == 0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else{
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // Moves the offset past the items just parsed; for example, begin 0 and a
                    // 20-item page make the next request start at 20.
                    begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                }
            }

            @Override
            public void onFailure(Exception ex, String errMsg) {
                Debuglog.i("!!@@", "response onFailure-->" + errMsg);
            }
        });
    }

    /**加载DIY筛选排序数据**/
    private void loadOnlineDIYTripDataSortByRank() {

        OnlineMapLogic.getInstance().asyncSearchTripSortByRankInCity("2", provinceId, begin, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean success) {
                if(success) {

                    BasePoiSearcBean bean = (BasePoiSearcBean) obj;
                    Map map = (Map) bean.getObj();
                    if (map != null && map.size() > 0) {
                        List mList = (List) map.get("Triplist");
                        if (mList != null && mList.size() > 0) {
                            mLoadList = PoiUtils.getSearchTripByKeywordBean(mList);
                            if(mLoadList != null && mLoadList.size() > 0){
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                            }else{
                                if(begin == 0){
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }else{
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if(begin == 0){
                                mHandler.sendEmptyMessage(NO_DATA);
                            }else{
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                    } else {
                        if(begin == 0){
                            mHandler.sendEmptyMessage(NO_DATA);
                        }else{
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                }
            }

            @Override
            public void onFailure(Exception ex, String errMsg) {
                Debuglog.i("!!@@", "response onFailure-->" + errMsg);
            }
        });
    }

    /**利用Viator接口加载数据**/
    private void loadOnlineViatorTripDataSortByReview() {

        requestLanguage = Tools.getRequestLanguage();

        OnlineMapLogic.getInstance().asyncSearchTravelBookSortByReviewInCity("","3",provinceId,1,begin,10000,requestLanguage,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean success) {
                if(success) {

                    if (obj != null && obj instanceof BasePoiSearcBean) {
                        BasePoiSearcBean bean = (BasePoiSearcBean) obj;

                        if (bean.getObj() != null && bean.getObj() instanceof Map) {
                            Map map = (Map) bean.getObj();
                            List mList = new ArrayList<>();
                            if (map != null && map.size() > 0) {
                                mList = (List) map.get("TBlist");
                            }
                            mLoadList = PoiUtils.getTravelBookRecommendPOIBean(mList);
                            // A non-empty page goes to INIT_ONLINE_DATA_LIST. An empty page
                            // becomes NO_DATA when begin is 0 and NO_MORE_DATA after that.
                            if (mLoadList != null && mLoadList.size() > 0) {
                                mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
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

                    } else {
                        if (begin == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                    // Advanced after the message is sent, because the handler does not read begin;
                    // for example, begin 0 and a 15-item page make the next request start at 15.
                    begin = begin + (mLoadList == null ? 0 : mLoadList.size());
                } else {
                    // A reply flagged as unsuccessful goes through the same recovery path as a
                    // network failure.
                    onFailure(null, null);
                }
            }

            @Override
            public void onFailure(Exception ex, String errMsg) {
                Debuglog.i("!!@@", "response onFailure-->" + errMsg);
                // Posted so the view changes run on the handler's thread; clearing isLoadingMore
                // lets the scroll callback try the request again.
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

    /**
     * Only records the new type and marks a pending reset when it differs; nothing is reloaded
     * until checkResetGetData or flushData runs.
     */
    public void sort(int type) {
        if(sortType !=type){
            sortType =type;
            isResetData=true;
        }
    }

    /**
     * A null filter is ignored. A new filter without a centre change takes effect the next time
     * the handler filters mAllList; a centre change also moves mPoint and marks a pending reset.
     */
    public void filter(FilterConditionBean filter) {
        if(filter!=null){
            filterBean=filter;
            if(filterBean.isCenterChange()){
                mPoint=filterBean.getmPoint();
                isResetData=true;
            }
        }

    }
    /**
     * Restarts paging from scratch: offset 0, paging re-enabled, accumulated items dropped, then a
     * sorted initData.
     */
    public void resetData(){
        begin=0;
        isScrollBottom=false;
        mAllList.clear();
        initData(true);
    }
    /**
     * Always refreshes the reference point, but reloads only if a first load has already happened.
     */
    public void flushData(){
        mPoint=CTopWnd.GetPosition();
        if(isLoad){
            resetData();
        }
    }
    /**
     * Only marks a pending reset; checkResetGetData performs it.
     */
    public void changeLocal(){
        isResetData=true;
    }
    /**
     * Applies a pending reset from sort, filter or changeLocal, but only after the first load.
     */
    public void checkResetGetData() {
        if(isResetData&&isLoad){
            resetData();
        }
    }

    /**
     * Defaults to 0, the value initData restores in trip mode and the value the plain travel-book
     * branch of the handler always uses.
     */
    private int sortType ;
}

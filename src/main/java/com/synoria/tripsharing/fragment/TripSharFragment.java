/*
 * Shows a pull-to-refresh list of trip-sharing entries around the device's position, in one of
 * four orders: nearby (the default), time, like count or view count. Nearby results take three
 * asynchronous steps: a query by bounding rectangle, a detail query by sharing IDs sorted by
 * distance, then a user-info lookup. The other orders take a paged query followed by the same
 * user-info lookup. Results and failures reach mHandler as messages, and its cases update the
 * views and the adapter and clear isLoading. isLoading, isLoadingMore, isScrollBottom and pageNum
 * are shared by all request paths, and needReload lets flushData put off a reload until the
 * request in flight reports back.
 */
package com.synoria.tripsharing.fragment;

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

import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.MRect;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.tripsharing.adapter.TripSharAdapter;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.tripsharing.callback.DefaultStringCallBack;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.login.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the retry view and as the pull-to-refresh listener, though
 * initView enables only pull-down.
 */
public class TripSharFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView firstToolTipTv;
    private View noResultView;
    /**
     * Tag set on footerView so that addFooterView can find a footer that is already attached and
     * add it only once.
     */
    private String footerTag = "footerview";
    private int pageNum = 1;
    /**
     * Page size sent as "count" in paged queries; pageNum starts at 1.
     */
    private int count = 20;
    /**
     * Sort codes sent to the server as "sortBy" by getData; SORTNEARBY instead sends requests down
     * the bounding-rectangle path.
     */
    private int SORTTIME = 1;
    private int SORTLIKENUM = 2;
    private int SORTVIEWNUM = 3;
    private int SORTNEARBY = 4;
    private int sortType = SORTNEARBY;
    /**
     * Set once the server reports no more data; it stops the scroll callback from asking for
     * further pages until refreshData or sortRequest clears it.
     */
    private boolean isScrollBottom = false;
    /**
     * True while a load-more page is in flight; the LOAD_FAILED case uses it to undo the pageNum
     * increment.
     */
    private boolean isLoadingMore = false;
    /**
     * Backing list handed to the adapter in initAdapter; later changes go through adapter methods.
     */
    private List<TripSharBean> tripShareList = new LinkedList<>();
    private PullToRefreshListView refreshListView;
    private ListView refreshableView;
    private Activity mActivity;
    private View footerView;
    private TripSharAdapter mAdapter;
    /**
     * Centre of the nearby rectangle and reference point for distance sorting; getData and
     * flushData reread it from CTopWnd.
     */
    private MPoint mPoint;
    /**
     * Set by sortData so that the INIT_DATA case scrolls the list back to the top once after a new
     * order arrives.
     */
    private boolean isSort;
    /**
     * Set by flushData while a request is in flight; the handler then drops that stale result and
     * calls refreshData.
     */
    private boolean needReload = false;
    private ProgressBar loadingBar;
    private View loadFailView;
    private View noDataView;
    /**
     * Sharing category from the arguments, sent as "sharingType" on every query and passed to the
     * adapter.
     */
    public int sharType;
    private FilterConditionBean filterConditionBean;
    /**
     * Copy of the last rectangle query's results, refilled on each first-stage nearby response.
     */
    private List<TripSharBean> nearbyTripShareBeanList=new LinkedList<>();
    /**
     * Guards against overlapping requests: set when a query starts and cleared only by the
     * mHandler cases or by the early exit in loadMoreNearbyData.
     */
    private boolean isLoading;
    private boolean isHaveMoreNearbyData=false;
    private int hotelType;
    ScrollToLastCallback callback = new ScrollToLastCallback() {
        @Override
        public void onScrollToLast(Integer lastItemPosition) {
            // isLoadingMore keeps repeated scroll-to-end events from starting several page loads,
            // and isLoading keeps one from starting while another request runs. pageNum is raised
            // before the request, so the request already asks for the next page.
            if( !isLoadingMore && !isScrollBottom && !isLoading){
                pageNum++;
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                loadMoreData();
            }
        }
    };
    /**
     * Message codes for mHandler; getListUserInfo uses the caller's type (INIT_DATA, REFRESH_DATA
     * or LOAD_MORE_DATA) directly as msg.what.
     */
    private final int NO_DATA = 1;
    private final int INIT_DATA = 2;//正常初始化数据
    private final int REFRESH_DATA = 3;//刷新数据
    private final int LOAD_MORE_DATA = 4;//加载更多数据
    private final int NO_MORE_DATA = 9;//没有更多数据了
    private final int LOAD_FAILED = 13;//网络错误，检测网络设置
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(com.synoria.worldlist.R.layout.fragment_ticket_view, container, false);
        // initView must run first, because the adapter setup and the first request in initData use
        // the views it finds.
        initView(convertView);
        initData();
        return convertView;
    }

    List<TripSharBean> tripUpdataSharBeen = new ArrayList<>();
    private void initView(View convertView) {
        // mActivity is already set here because onAttach runs before onCreateView.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        // Setting a null listener still marks the footer clickable under the Android View API, so
        // it takes taps itself and does nothing with them.
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView)convertView.findViewById(com.synoria.worldlist.R.id.refresh_list_view);
        // Only pull-down is enabled, so onPullUpToRefresh has no work.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = convertView.findViewById(R.id.no_result_view);
        firstToolTipTv= (TextView) convertView.findViewById(R.id.first_tooltip_tv);
        firstToolTipTv.setText(getString(R.string.sNoMoreData));
        loadingBar = (ProgressBar) convertView.findViewById(R.id.progress_img);
        // The list stays hidden behind the progress bar until the handler reports the first
        // result.
        refreshListView.setVisibility(View.GONE);
        loadFailView = convertView.findViewById(com.synoria.worldlist.R.id.layout_fail);
        loadFailView.setOnClickListener(this);
        // Same id as noResultView, so both fields refer to one view.
        noDataView = convertView.findViewById(R.id.no_result_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    private void initData() {
        // Arguments are read first because sharType feeds the adapter and the first query.
        getArgumentData();
        if (isLoading){
            return;
        }
        initAdapter();
        // sortType starts as SORTNEARBY, so the first load is the rectangle query.
        getNearbyData();
    }

    private void initAdapter() {
        // The position must be set before getNearbyData, which centres its rectangle on it.
        mPoint = CTopWnd.GetPosition();
        mAdapter = new TripSharAdapter(mActivity, tripShareList);
        // The adapter is given callback, whose onScrollToLast starts the next-page load.
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        mAdapter.setSharType(sharType);
        refreshListView.setAdapter(mAdapter);
    }
    public void sortRequest() {

        // A new order starts over from page 1 with the end-of-list flag cleared, and the old rows
        // are removed before the spinner shows.
        pageNum = 1;
        isScrollBottom = false;
        loadingBar.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        if (mAdapter != null) {
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        }
        if (sortType == SORTNEARBY) {
            // The nearby-paging flag is reset because a new rectangle query replaces
            // nearbyTripShareBeanList.
            isHaveMoreNearbyData=false;
            getNearbyData();
        } else {
            getData(sortType, INIT_DATA);
        }
    }

    private void getNearbyData() {
        if (isLoading){
            return;
        }
        isLoading=true;
        // Bounding box of a circle of radius 100000 around mPoint, computed by MathLib; its four
        // bounds are sent as strings.
        MRect mRect = MathLib.GetRectByPtRadius(mPoint, 100000);
        float xMin = mRect.m_xMin;
        float yMin = mRect.m_yMin;
        float xMax = mRect.m_xMax;
        float yMax = mRect.m_yMax;
        Map<String, String> map = new HashMap<>();
        map.put("sharingType", sharType+"");
        map.put("xMin", xMin+"");
        map.put("yMin", yMin+"");
        map.put("xMax", xMax+"");
        map.put("yMax", yMax+"");
        HttpUtiils.queryTripSharingByRect(map, new DefaultStringCallBack(){
            @Override
            public void onComplete(String result, boolean isNetError) {
                if(isNetError){
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }else{
                    Debuglog.i("地点x和y","mPoint.x====="+mPoint.x+"mPoint.y======"+mPoint.y);
                    // isZhujiao 0 marks this as the first stage, so requestResult goes on to the
                    // ID-based detail query instead of to the handler.
                    requestResult(result,INIT_DATA,0);
                }
            }
        });
    }

    /**
     * Parses the "sharingObjs" array of a response into beans with Gson and collects their user
     * IDs in the same order. With isZhujiao 0 the beans come from the rectangle query: they are
     * kept in nearbyTripShareBeanList and requested again by ID. With any other value they go on
     * to getListUserInfo, which posts type to the handler. An empty array posts NO_MORE_DATA. A
     * missing key or bad JSON throws into the catch and posts LOAD_FAILED.
     */
    public void requestResult(String result,int type,int isZhujiao){
        List<TripSharBean> tripShareBeanList = new ArrayList<>();
        try {
            JSONObject resultObject = new JSONObject(result);
            JSONArray jsonArray=resultObject.getJSONArray("sharingObjs");
            Debuglog.i("地点x和y","response.length()" + jsonArray.length());
            if (jsonArray!=null&&jsonArray.length()>0){
                List<Long> userIds = new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    Debuglog.d("tripitem",object.toString());
                    TripSharBean tripShareBean = new Gson().fromJson(object.toString(),TripSharBean.class);
                    long oid = tripShareBean.getUserId();
                    // userIds stays index-aligned with tripShareBeanList, because getListUserInfo
                    // pairs the two by position.
                    userIds.add(oid);
                    tripShareBeanList.add(tripShareBean);
                }
                if (isZhujiao==0){
                    nearbyTripShareBeanList.clear();
                    nearbyTripShareBeanList.addAll(tripShareBeanList);
                    getTripShareingById(tripShareBeanList);
                }else {
                    getListUserInfo(tripShareBeanList,userIds,type);
                }
            }else{
                if (tripShareBeanList.size()!=0){
                    mAdapter.setmList(tripShareBeanList);
                }
                mHandler.sendEmptyMessage(NO_MORE_DATA);
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(LOAD_FAILED);
            e.printStackTrace();
        }
    }

    //附近排序
    public void getTripShareingById(List<TripSharBean> data) {
        // Logs the order before sorting; the later log loop shows the order after it.
        for (int i = 0; i < data.size(); i++) {
            Debuglog.i("附近排序","之前数据" + data.get(i).getSharingId());
        }
        // Sorts in place by ascending distance from mPoint. For distances 300 and 120 the
        // comparison gives 300 - 120 = 180, which is positive, so the entry at 120 comes first.
        Collections.sort(data, new Comparator<TripSharBean>() {
            @Override
            public int compare(TripSharBean lhs, TripSharBean rhs) {
                int lhsDis = Tools.CalMeterDist(lhs.getPosX(), lhs.getPosY(), mPoint.x, mPoint.y);
                int rhsDis = Tools.CalMeterDist(rhs.getPosX(), rhs.getPosY(), mPoint.x, mPoint.y);
                return lhsDis - rhsDis;
            }
        });

        // IDs are collected in the sorted order, so the detail request lists the nearest entry
        // first.
        List<Long> idList = new LinkedList<>();
        for (int i = 0; i < data.size(); i++) {
            Debuglog.i("附近排序",data.get(i).getSharingId()+"");
            idList.add(data.get(i).getSharingId());

        }
        Map<String, String> map = new HashMap<>();
        // Gson renders the IDs as a JSON array; for example, IDs 5 and 9 become [5,9].
        String tripSharId = new Gson().toJson(idList).toString();
        Debuglog.i("tripShareIdstripShareIdstripShareIds",tripSharId);
        map.put("sharingIds", tripSharId);
        map.put("needDetailedInfo", "true");
        HttpUtiils.queryTripSharingById(map, new DefaultStringCallBack() {
            @Override
            public void onComplete(String result, boolean isNetError) {
                if (isNetError){
                    Debuglog.i("@@##","net Error result-->"+result);
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                }else {
                    // Second stage: isZhujiao 1 sends the detailed beans on to getListUserInfo
                    // with INIT_DATA.
                    requestResult(result, INIT_DATA, 1);
                    Debuglog.i("@@##", "result-->" + result);
                }
            }
        });
    }

    /**
     * Paged query for the time, like-count and view-count orders. It rereads the position so each
     * page is centred on where the device is now, and it passes type through so the handler knows
     * whether to set, replace or append the rows.
     */
    private void getData(final int sort, final int type) {
        if (isLoading){
            return;
        }
        isLoading=true;
        mPoint = CTopWnd.GetPosition();
        Map<String, String> map = new HashMap<>();
        map.put("x", mPoint.x+"");
        map.put("y", mPoint.y+"");
        map.put("radius", Constant.RADIUS_WORLDSNAPSHOT[0]+"");
        map.put("pageNum", pageNum+"");
        map.put("count", count+"");

        map.put("sortBy", sort+"");
        map.put("sharingType", sharType+"");

        HttpUtiils.queryTripSharingAroundByPage(map, new DefaultStringCallBack() {
            @Override
            public void onComplete(String result, boolean isNetError) {
                if (isNetError) {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                } else {
                    // isZhujiao 1 skips the ID stage and goes straight to the user-info lookup.
                    requestResult(result,type,1);
                }
            }
        });
    }

    /**
     * Fetches user info for userIds through ChatLogic and attaches each result to the bean at the
     * same index. The returned list must therefore be in userIds order and no longer than
     * tripShareBeanList, or get(i) throws.
     */
    private void getListUserInfo(final List<TripSharBean> tripShareBeanList, List<Long> userIds, final int type) {
        ChatLogic.getBoobuzInfo(userIds, new ChatLogic.BoobuzInfoCallBack() {
            @Override
            public void boobuzInfo(List<BoobuzInfoBean> boobuzInfoBeanList) {
                for (int i=0;i<boobuzInfoBeanList.size();i++){
                    BoobuzInfoBean boobuzInfoBean = boobuzInfoBeanList.get(i);
                    tripShareBeanList.get(i).setBoobuzInfoBean(boobuzInfoBean);
                }
                for (int i = 0; i < tripShareBeanList.size(); i++) {
                    Debuglog.i("附近排序上传","之前数据" + tripShareBeanList.get(i).getSharingId()+"==="+tripShareBeanList.get(i).getOid());
                }
                // Nearby results are sorted again here by ascending distance, this time from getX
                // and getY cast to float.
                if (sortType == SORTNEARBY) {
                    Collections.sort(tripShareBeanList, new Comparator<TripSharBean>() {
                        @Override
                        public int compare(TripSharBean lhs, TripSharBean rhs) {
                            int lhsDis = Tools.CalMeterDist((float)lhs.getX(), (float)lhs.getY(), mPoint.x, mPoint.y);
                            int rhsDis = Tools.CalMeterDist((float)rhs.getX(), (float)rhs.getY(), mPoint.x, mPoint.y);
                            Debuglog.i("附近排序上传的X和Y",
                                    "lhs.getPosX()"+lhs.getPosX()+" lhs.getPosY()"+lhs.getPosY()+"rhs.getPosX()"+rhs.getPosX()+"rhs.getPosY()"+rhs.getPosY()
                                            +"mPoint.x"+mPoint.x+"mPoint.y"+mPoint.y);
                            return lhsDis - rhsDis;
                        }
                    });
                }
                for (int i = 0; i < tripShareBeanList.size(); i++) {
                    Debuglog.i("附近排序上传","之后数据" + tripShareBeanList.get(i).getSharingId()+"==="+tripShareBeanList.get(i).getOid());
                }
                Bundle bundle = new Bundle();
                // The cast holds because requestResult builds the list as an ArrayList; the bundle
                // carries it to the handler.
                bundle.putSerializable("requestData", (Serializable) tripShareBeanList);
                Message msg = mHandler.obtainMessage();
                msg.setData(bundle);
                // msg.what is the caller's type, so the handler picks the set, replace or append
                // case.
                msg.what = type;
                mHandler.sendMessage(msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retry after a failure on an empty list: the retry view is hidden and the spinner shown
        // while refreshData reloads.
        if (id == com.synoria.worldlist.R.id.layout_fail) {
            loadFailView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used by initView to inflate the footer, and by the scroll callback and the handler to
        // read strings.
        this.mActivity = activity;
    }

    private void getArgumentData() {
        Bundle bundle = getArguments();
        // Without arguments, sharType, hotelType and filterConditionBean keep their default
        // values.
        if (bundle == null) {
            return;
        }
        filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
        sharType=bundle.getInt("sharType");
        hotelType=bundle.getInt("hotelType");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts at page 1.
        pageNum = 1;
        refreshData();
    }

    /**
     * Reloads the current order without clearing the adapter; the result arrives as INIT_DATA for
     * nearby and as REFRESH_DATA otherwise, and both cases replace the rows. If a request is
     * already in flight, both query methods return at their isLoading guard.
     */
    public void refreshData() {
        isScrollBottom = false;
        noDataView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        if (sortType == SORTNEARBY) {
            getNearbyData();
        } else {
            // Clearing isLoadingMore keeps a failed refresh from lowering pageNum in the
            // LOAD_FAILED case.
            isLoadingMore=false;
            getData(sortType, REFRESH_DATA);
        }
    }

    public void loadMoreData() {
        // Nearby results come from one rectangle query, so their paging goes through
        // loadMoreNearbyData instead of a server page request.
        if (sortType == SORTNEARBY) {
            loadMoreNearbyData();
        } else {
            getData(sortType, LOAD_MORE_DATA);
        }
    }

    public void loadMoreNearbyData(){
        if (isLoading){
            return;
        }
        isLoading =true;
        // When no further nearby data is flagged, isLoading is released at once so later requests
        // are not blocked, and the footer shows the no-more-data text.
        if (!isHaveMoreNearbyData){
            isLoading =false;
            addFooterView(getString(R.string.sNoMoreData));
            return;
        }
        if (nearbyTripShareBeanList.size()>0){
            int adapterSize = mAdapter.getmList().size();
            int nearbySize = nearbyTripShareBeanList.size();
        }
    }

    public void getNearbyDataByPage(int isHaveMoreNearbyData){
        if (nearbyTripShareBeanList==null){
            return;
        }
        // finishPage counts the full pages of count rows and finishNum the rest; for example, 45
        // rows give 2 and 5.
        int finishPage=nearbyTripShareBeanList.size()/count;
        int finishNum=nearbyTripShareBeanList.size()%count;

    }

    /**
     * Maps a tab index to a sort order: 0 is nearby, 1 time, 2 like count and 3 view count. Any
     * other index keeps the current order but still requests again. The isLoading parameter
     * shadows the field and only sets isLoadingMore.
     */
    public void sortData(int i,boolean isLoading) {
        switch (i) {
            case 0:
                sortType = SORTNEARBY;
                isLoadingMore=isLoading;
                break;
            case 1:
                sortType=SORTTIME;
                isLoadingMore=isLoading;
                break;
            case 2:
                sortType=SORTLIKENUM;
                isLoadingMore=isLoading;
                break;
            case 3:
                sortType=SORTVIEWNUM;
                isLoadingMore=isLoading;
                break;
        }
        // isSort makes the INIT_DATA case scroll back to the top once the new order arrives.
        isSort=true;
        sortRequest();

    }


    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden for every message.
            loadingBar.setVisibility(View.GONE);
            int what = msg.what;
            switch (what) {
                case REFRESH_DATA:
                    Bundle data = msg.getData();
                    // A refresh restarts paging at 1 for the next load-more.
                    pageNum = 1;
                    refreshListView.setVisibility(View.VISIBLE);
                    List<TripSharBean> listSharing = (List<TripSharBean>) data.getSerializable("requestData");
                    if (listSharing != null) {
                        // When needReload is set, the stale rows are dropped; the reload at the
                        // end of this method fetches fresh ones.
                        if (!needReload) {
                            mAdapter.refreshData(listSharing);
                        } else {
                            mAdapter.clearList();
                        }
                    }
                    isLoading=false;
                    refreshListView.onRefreshComplete();
                    break;
                // An empty page is turned into NO_MORE_DATA, which sets isScrollBottom and shows
                // the footer.
                case LOAD_MORE_DATA:
                    List<TripSharBean> requestData = (List<TripSharBean>) msg.getData().getSerializable("requestData");
                    refreshListView.onRefreshComplete();
                    isLoading = false;
                    isLoadingMore = false;
                    if (requestData != null && requestData.size() > 0) {
                        if (!needReload) {
                            mAdapter.loadMoreData(requestData);
                        } else {
                            mAdapter.clearList();
                        }
                    } else {
                        if (!needReload) {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            mAdapter.clearList();
                        }
                    }
                    break;
                case INIT_DATA:
                    // Only the first page reveals the list here.
                    if (pageNum == 1) {
                        loadingBar.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                    List<TripSharBean> requestList = (List<TripSharBean>) msg.getData().getSerializable("requestData");
                    if (requestList != null && requestList.size() > 0) {
                        if (!needReload) {
                            noDataView.setVisibility(View.GONE);
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);
                            mAdapter.setData(requestList);
                            if (isSort){
                                isSort=false;
                                refreshableView.setSelection(0);
                            }
                        } else {
                            mAdapter.clearList();
                        }

                    } else {
                        // An empty result shows the no-data view and leaves the list as it was.
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    isLoading=false;
                    refreshListView.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isLoading=false;
                    // isScrollBottom stops the scroll callback from asking for more pages until
                    // refreshData or sortRequest clears it.
                    isScrollBottom = true;
                    isLoadingMore = false;
                    if (mAdapter != null) {
                        // With no rows at all, the no-data view replaces the list; otherwise the
                        // footer says there is no more data.
                        if (mAdapter.getmList().size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.GONE);

                        }else {
                            addFooterView(mActivity.getString(R.string.sNoMoreData));
                        }
                        if (needReload) {
                            mAdapter.clearList();
                        }
                    }

                    break;

                case LOAD_FAILED:
                    isLoading=false;
                    // Undoes the increment made by the scroll callback. For example, if page 3
                    // fails, pageNum goes back to 2, so the next scroll asks for page 3 again.
                    if (isLoadingMore && pageNum > 1) {
                        pageNum--;
                    }
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    if (mAdapter != null) {
                        // An empty list shows the retry view, whose click calls refreshData; a
                        // non-empty list keeps its rows and shows a failure footer.
                        if (mAdapter.getmList().size() ==0) {
                            loadFailView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.GONE);
                        } else {
                            addFooterView(mActivity.getString(R.string.sLoadFailed));
                        }
                        if (needReload) {
                            mAdapter.clearList();
                        }

                    }
                    break;
            }
            // Runs after every case, so a position change during a request triggers one fresh load
            // once that request has reported.
            if (needReload) {
                needReload = false;
                refreshData();
            }
        }
    };



    private void addFooterView(String text){
        // The tag lookup keeps the footer from being added twice, and a null text keeps the
        // current label.
        if (refreshableView.findViewWithTag(footerTag) == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView textView = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        if (text!=null){
            textView.setText(text);
        }
    }


    public void jumpToMap() {
    }

    /**
     * Takes the current position for the next queries and for the filter, then clears the rows. If
     * a request is in flight, refreshData below returns at that request's isLoading guard, and
     * needReload makes the handler reload once the request reports; otherwise refreshData starts
     * the reload at once.
     */
    public void flushData(){
        MPoint point = CTopWnd.GetPosition();
        if (filterConditionBean!=null){
            filterConditionBean.setmPoint(point);
        }
        mPoint=point;
        Debuglog.i("地点x和y","改变"+point.x+"========================"+point.y);
        if (mAdapter!=null){
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
        }

        if (isLoading){
            needReload=true;
        }else {
            if (mAdapter!=null){
                mAdapter.clearList();
            }
        }
        refreshData();
    }
}

/*
 * Shows a paged, sortable list of nearby BoobuzInfoBean entries for one category, first from the
 * local database and then from the server. getBoobuzData fetches nearby entries into the
 * mAllboobuzList cache. Each page of that cache goes through getBoobuzInforList, which asks the
 * server for counts, rank, profile and photos, then appends the page to allBoobuzList. Network
 * callbacks and background runnables report back by posting what-codes to mHandler, which updates
 * the adapter, the footer text and the progress, empty and failure views. displayCount, range and
 * loadCount carry paging state between the first load, later load-more calls and sortData.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.db.BoobuzOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.BoobuzsAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.NetworkStatusView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the adapter's item click listener, set in initRecycleView, so taps on a row
 * arrive in onItemClick.
 */
public class BoobuzFragment extends Fragment implements BoobuzsAdapter.OnItemClickListener {
    private View view;
    private String category;
    private String typeName;
    private Activity mActivity;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BoobuzsAdapter boobuzAdapter;
    /**
     * Entries already enriched by getBoobuzInforList, in page order. Its size is copied into
     * displayCount after each page, so it marks how far paging has reached into mAllboobuzList.
     */
    private List<BoobuzInfoBean> allBoobuzList = new ArrayList<>();
    /**
     * Every visible entry fetched from the server for the current load. The first response sorts
     * it, and load-more responses append to it. Pages are cut from it by index starting at
     * displayCount.
     */
    private List<BoobuzInfoBean> mAllboobuzList = new ArrayList<>();
    /**
     * Holds the list returned by getDiffBoobuzBean for the latest load-more response. Its entries
     * are appended to mAllboobuzList.
     */
    private List<BoobuzInfoBean> loadMoreList;
    /**
     * Passed to the adapter constructor in initRecycleView and cleared when the first server page
     * arrives.
     */
    private List<BoobuzInfoBean> adapterBoobuzList = new ArrayList<>();
    /**
     * Written on a worker thread by showLocalBoobuz with database entries around the current map
     * position. It is shown at start and reused as the fallback when the first server load fails.
     */
    private List<BoobuzInfoBean> localList;
    private View footerView;
    private LRecyclerView mRecycleView;
    /**
     * Stays true until the first server page reaches INIT_BOOBUZ_DATA. While it is true,
     * scrollToLoadMore returns at once, so load-more cannot start before the first page exists.
     */
    private boolean isLocal = true;
    /**
     * Set when sortData is called while the page is hidden, so setUserVisibleHint can replay the
     * sort with preSortPosition once the page is shown.
     */
    private boolean isToRefresh = false;
    private int displayCount = 0;//被赋值的地点 读了多少了
    private int mRequestCount = 10;//每次向Adapter赋值的数量
    private boolean isHasMoreData = true;

    /**
     * @var 初始化本地数据
     */
    private final int INTI_LOCAL = 8;
    /**
     * @var 初始化列表完成
     */
    private final int INIT_BOOBUZ_DATA = 1;
    /**
     * @var 没有微拍数据
     */
    private final int NO_BOOBUZ_DATA = 2;
    /**
     * @var 加载数据失败
     */
    private final int LOAD_DATA_FAIL = 5;
    /**
     * Posted after a later page has been enriched and appended to allBoobuzList.
     */
    private final int LOAD_MORE_BOOBUZ_DATA = 3;
    /**
     * Posted when neither the cache nor a new server response has further entries.
     */
    private final int NO_MORE_BOOBUZ_DATA = 4;
    /**
     * Posted when a later page fails. The footer then shows the reload text, which is the only
     * state the footer click handler reacts to.
     */
    private final int LOAD_MORE_DATA_FAIL = 6;
    /**
     * Shows msg.obj, cast to String, as a short toast.
     */
    private final int SHOW_TOAST = 7;
    private TextView footTv;
    private TypedArray typedArray;
    private NetworkStatusView networkStatusView;
    public View halfTransparentView;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // First page of a load. It ends loading and turns off local mode so load-more is
                // allowed. It then shows the list or the empty view depending on whether
                // allBoobuzList holds anything.
                case INIT_BOOBUZ_DATA:
                    isLoading = false;
                    isLocal = false;
                    isInitData = true;
                    adapterBoobuzList.clear();
                    loadFailView.setVisibility(View.GONE);
                    List<BoobuzInfoBean> boobuzInfo = (List<BoobuzInfoBean>) msg.obj;
                    boobuzAdapter.addDatas(boobuzInfo,false);
                    mRecycleView.refreshComplete();
                    if (allBoobuzList != null && allBoobuzList.size() > 0) {
                        noResultView.setVisibility(View.GONE);
                        mProgBar.setVisibility(View.GONE);
                        mRecycleView.setVisibility(View.VISIBLE);
                        // Later pages start after the entries already enriched. With 25 cached
                        // entries the first page holds 10 and displayCount becomes 10. With 15
                        // cached entries the clamp sends all 15 at once, so displayCount becomes
                        // 15.
                        displayCount = allBoobuzList.size();
                        // 微拍数据库存储
                        BoobuzOperDb.getInstance().saveOrUpdateAll(allBoobuzList);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        mProgBar.setVisibility(View.GONE);
                        mRecycleView.setVisibility(View.GONE);
                        displayCount = 0;
                    }
                    // Refreshes through the wrapping adapter, since the list is bound to
                    // lRecyclerViewAdapter, which also holds the network status header.
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                // The server returned no usable entries, or the first page came out empty. The
                // list is hidden in favour of the empty view.
                case NO_BOOBUZ_DATA:
                    isLoading = false;
                    footTv.setText(R.string.sNoMoreData);
                    isInitData = true;
                    mRecycleView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    break;
                // A later page was enriched. It is added to the adapter, and displayCount moves to
                // the new end of allBoobuzList.
                case LOAD_MORE_BOOBUZ_DATA:
                    isLoading = false;
                    boobuzAdapter.addDatas(allBoobuzList,false);
                    displayCount = allBoobuzList.size();
                    List<BoobuzInfoBean> data = boobuzAdapter.getDatas();
                    // Together with the next check, every sort position except 0 re-sorts the
                    // whole adapter list after the new page is added. Position 0 keeps the order
                    // the cache already has.
                    if (preSortPosition == 1) {
                        BoobuzLogic.getInstance().sortBoobuz(data, preSortPosition);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        mRecycleView.refreshComplete();
                        break;
                    }
                    if (preSortPosition != 0 && preSortPosition != 1) {
                        BoobuzLogic.getInstance().sortBoobuz(data, preSortPosition);
                    }
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    mRecycleView.refreshComplete();
                    break;
                // Also tells LRecyclerView there is nothing more, so its own footer state stops
                // asking for load-more.
                case NO_MORE_BOOBUZ_DATA:
                    isLoading = false;
                    isHasMoreData = false;
                    footTv.setText(R.string.sNoMoreData);
                    mRecycleView.refreshComplete();
                    mRecycleView.setNoMore(true);
                    break;
                case LOAD_DATA_FAIL: // 加载数据失败
                    isLoading = false;
                    footTv.setText(R.string.sLoadFailed);
                    mProgBar.setVisibility(View.GONE);
                    // Falls back to the database entries when the first server load fails. The
                    // failure view replaces the list only when there are no local entries either.
                    if (localList != null) {
                        boobuzAdapter.addDatas(localList,false);
                    }
                    if (localList == null || localList.size() == 0) {
                        loadFailView.setVisibility(View.VISIBLE);
                        mRecycleView.setVisibility(View.GONE);
                    }
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    mRecycleView.refreshComplete();
                    break;
                case LOAD_MORE_DATA_FAIL:  //加载更多数据失败
                    isLoading = false;
                    footTv.setText(R.string.sReload);
                    mRecycleView.refreshComplete();
                    break;
                case SHOW_TOAST:
                    Toast.makeText(SynoriaApplication.getInstance(),(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                // Shows the database entries only when there are some. On an empty result it
                // returns early and leaves the progress bar running until the server load answers.
                case INTI_LOCAL: {
                    if (localList == null || localList.size() == 0) {
                        return;
                    }
                    // Sorts with the one-argument sortBoobuz, the same call getBoobuzData uses on
                    // fresh server entries.
                    BoobuzLogic.getInstance().sortBoobuz(localList);
                    boobuzAdapter.addDatas(localList,false);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    mRecycleView.setVisibility(View.VISIBLE);
                    mProgBar.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };
    private ProgressBar mProgBar;
    private boolean isInitData;
    private boolean isLoading;
    private boolean isVisibleToUser;
    /**
     * Search radius read from "radius" in the last nearby response and sent back in the next
     * request. getMoreBoobuzData stops requesting once it reaches 20000 and every cached entry has
     * been shown.
     */
    private int range;
    /**
     * Value read from "count" in the last nearby response and sent back with the next nearby
     * request. getBoobuzData resets it to 0.
     */
    private int loadCount;
    private View loadFailView;
    private View noResultView;

    public BoobuzFragment() {
    }

    /**
     * category is passed to every server and database load in this fragment, so it has to be set
     * before the first load starts.
     */
    public void setCategory(String category){
        this.category = category;
    }

    /**
     * Read only in initRecycleView, where it is handed to the adapter, so it takes effect only
     * when set before onCreateView.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public String getCategory(){
        return category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_boobuz_view, container, false);
        mActivity = getActivity();
        initView();
        return view;
    }
    /**
     * Builds the footer, failure, empty and progress views. It then hands over to initRecycleView,
     * which relies on view being inflated already.
     */
    private void initView() {
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view,null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        footTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the footer reads the reload text, which LOAD_MORE_DATA_FAIL sets.
                // Clicks in other states are ignored.
                if(footTv.getText().toString().equals(mActivity.getString(R.string.sReload))) {
                    footTv.setText(mActivity.getString(R.string.sLoading));
                    scrollToLoadMore();
                }
            }
        });
        // Removes any click handling from the footer container, so only its text view responds.
        footerView.setOnClickListener(null);

        loadFailView = view.findViewById(com.synoria.worldlist.R.id.layout_fail);
        // Retry after a failed first load. It restarts the full load and swaps the failure view
        // for the progress bar.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBoobuzData(category);
                loadFailView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.VISIBLE);
            }
        });
        noResultView = view.findViewById(R.id.no_result_view);
        mProgBar = (ProgressBar) view.findViewById(R.id.progress_img);
        networkStatusView = new NetworkStatusView(mActivity);
        // Looked up in the activity layout, not in this fragment's view, so it is null if the
        // activity has no such view.
        halfTransparentView = mActivity.findViewById(R.id.viewId);
        // Recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        initRecycleView();
    }

    /**
     * The adapter is wrapped in LRecyclerViewAdapter so the network status view can sit above the
     * rows. Pull-to-refresh and load-more are wired to getBoobuzData and scrollToLoadMore.
     */
    private void initRecycleView() {
        mRecycleView = (LRecyclerView) view.findViewById(com.synoria.worldlist.R.id.recycleview_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 2, true));
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRecycleView.setFooterViewHint(getString(R.string.loading),getString(R.string.sNoMoreData),getString(R.string.sAlertNetError));
        mRecycleView.setFooterViewColor(R.color.white,R.color.content_text_day,R.color.white);
        boobuzAdapter = new BoobuzsAdapter(mActivity,adapterBoobuzList,typeName);
        boobuzAdapter.setOnItemclickListener(this);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(boobuzAdapter);
        lRecyclerViewAdapter.addHeaderView(networkStatusView);
        mRecycleView.setAdapter(lRecyclerViewAdapter);

        OnRefreshListener onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears both lists so the reload starts from an empty cache. getBoobuzData itself
                // resets displayCount, range and loadCount but not these lists.
                isInitData = false;
                allBoobuzList.clear();
                mAllboobuzList.clear();
                getBoobuzData(category);
            }
        };

        mRecycleView.setOnRefreshListener(onRefreshListener);
        OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Shows the loading text first. scrollToLoadMore may overwrite it with the network
                // error text when offline.
                footTv.setText(R.string.loading);
                scrollToLoadMore();
            }
        };
        mRecycleView.setOnLoadMoreListener(onLoadMoreListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading only if this page is already the visible one. For a page shown later, the
        // load starts from setUserVisibleHint.
        if (!isLoading && getUserVisibleHint()) {
            showLocalBoobuz();
            getBoobuzData(category);
        }
    }

    /**
     * Runs the database query on a new thread and passes the result through the localList field.
     * INTI_LOCAL then reads whatever the last finished query stored.
     */
    private void showLocalBoobuz() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                localList = BoobuzOperDb.getInstance().findAroudBoobuz(CTopWnd.GetPosition(),category);
                mHandler.sendEmptyMessage(INTI_LOCAL);
            }
        }).start();
    }

    /**
     * Last sort mode requested. LOAD_MORE_BOOBUZ_DATA reads it to decide whether a new page needs
     * re-sorting, and setUserVisibleHint reads it to replay a deferred sort.
     */
    private int preSortPosition = 0;
    /**
     * While the page is hidden, it only records the mode and defers. Modes 0 and 1 re-sort the
     * whole cache and rebuild paging from the first page. Modes 2 to 5 re-sort only the rows the
     * adapter already holds. Other values are stored but do nothing here.
     */
    public synchronized void sortData(int position) {
        preSortPosition = position;
        if (!isVisibleToUser) {
            isToRefresh = true;
            return;
        }
        switch (position) {
            case 0: {
                // An empty cache does nothing for mode 0. Otherwise shown state is cleared, the
                // cache is sorted with mode 0 and the first page is sent for enrichment. Because
                // displayCount is 0, the answer comes back as INIT_BOOBUZ_DATA.
                if (mAllboobuzList != null && mAllboobuzList.size() != 0) {
                    allBoobuzList.clear();
                    displayCount = 0;
                    lastIdsList.clear();
                    BoobuzLogic.getInstance().sortBoobuz(mAllboobuzList,0);
                    int maxCount = mAllboobuzList.size();
                    int requestCount = mRequestCount;
                    // Takes everything that is left when fewer than two pages remain. With 18
                    // cached entries, 0 + 20 > 18, so all 18 go at once instead of leaving a short
                    // second page of 8.
                    if (displayCount + requestCount * 2 > maxCount) {
                        requestCount = maxCount - displayCount;
                    }

                    List<BoobuzInfoBean> boobuzInfoList = new ArrayList<>();
                    for (int i = displayCount; i < displayCount + requestCount; i++) {
                        try {
                            boobuzInfoList.add(mAllboobuzList.get(i));
                        } catch (Exception e) {

                        }

                    }
                    if (boobuzInfoList.size() == 0) {
                        mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                    } else {
                        getBoobuzInforList(boobuzInfoList);
                    }
                }
                break;
            }


            // Same rebuild as mode 0 with sort mode 1, but without the empty check. An empty cache
            // yields an empty page and posts NO_BOOBUZ_DATA.
            case 1:
                allBoobuzList.clear();
                lastIdsList.clear();
                displayCount = 0;
                BoobuzLogic.getInstance().sortBoobuz(mAllboobuzList, 1);
                int maxCount = mAllboobuzList.size();
                int requestCount = mRequestCount;
                if (displayCount + requestCount * 2 > maxCount) {
                    requestCount = maxCount - displayCount;
                }

                List<BoobuzInfoBean> boobuzInfoList = new ArrayList<>();
                for (int i = displayCount; i < displayCount + requestCount; i++) {
                    try {
                        boobuzInfoList.add(mAllboobuzList.get(i));
                    } catch (Exception e) {

                    }

                }
                if (boobuzInfoList.size() == 0) {
                    mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                } else {
                    getBoobuzInforList(boobuzInfoList);
                }
                break;
            // Modes 2 to 5 re-sort the adapter's current rows in place, with no new request and no
            // change to paging state.
            case 2:
            case 3:
            case 4:
            case 5:
                if (boobuzAdapter != null) {
                    List<BoobuzInfoBean> data = boobuzAdapter.getDatas();
                    BoobuzLogic.getInstance().sortBoobuz(data, position);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Does nothing while isLocal holds, since only database entries are shown then. Offline, it
     * shows the network error text and leaves isLoading unchanged.
     */
    public void scrollToLoadMore() {
        if (isLocal) {
            return;
        }
        if(Utils.isNetworkConnected()) {
            isLoading = true;
            getMoreBoobuzData(category);
        }else {
            footTv.setText(R.string.sAlertNetError);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (isToRefresh&&isVisibleToUser) {
            sortData(preSortPosition);
        }
        // Showing the page forces a full reload from scratch: the cache, the shown entries and the
        // ids sent so far are cleared. isVisible() is false until the fragment is added and shown,
        // so an early hint leaves the first load to onActivityCreated.
        if (!isLoading && isVisibleToUser && isVisible()) {
            allBoobuzList.clear();
            mAllboobuzList.clear();
            lastIdsList.clear();
            showLocalBoobuz();
            getBoobuzData(category);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Reloads only while a load is marked in progress. When idle it does nothing.
     */
    public void resetData() {
        if (isLoading) {
            allBoobuzList.clear();
            adapterBoobuzList.clear();
            mAllboobuzList.clear();
            showLocalBoobuz();
            getBoobuzData(category);
        }
    }

    @Override
    public void onDestroy() {
        // Drops every pending what-code, so no message handled after destruction can touch the
        // views.
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        typedArray.recycle();
        networkStatusView.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        networkStatusView.setStatus();
    }

    /**
     * Ids of every entry sent for enrichment since the last clear. sortData modes 0 and 1 and the
     * visibility reload clear it. getMoreBoobuzData passes it to getDiffBoobuzBean with newly
     * fetched entries.
     */
    private List<Long> lastIdsList = new ArrayList<>();
    /**
     * Runs its work as a runnable posted to CommonApplication.zorroHandler. First it records the
     * page's ids and builds MrBoobuzIconBean values, updating user info for each entry. Then it
     * requests extra details for the page's ids and merges them into the same bean objects. On
     * success the page is appended to allBoobuzList and reported through mHandler. displayCount 0
     * selects the first-page codes, and any other value selects the load-more codes.
     */
    private synchronized void getBoobuzInforList(final List<BoobuzInfoBean> boobuzList) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Converts each entry's latitude and longitude to Mercator x and y with
                // MathLib.LatLon2Mercat.
                MrBoobuzIconBean[] mrBoobuzIonArray = new MrBoobuzIconBean[boobuzList.size()];
                for (int i = 0; i < boobuzList.size(); i++) {
                    // 获得微拍数据
                    BoobuzInfoBean boobuzInfo = boobuzList.get(i);
                    lastIdsList.add(boobuzInfo.getId());
                    MrBoobuzIconBean mrbuzan = new MrBoobuzIconBean();
                    MPoint mPoint = MathLib.LatLon2Mercat(boobuzInfo.getLat(), boobuzInfo.getLng());
                    mrbuzan.x = mPoint.x;
                    mrbuzan.y = mPoint.y;
                    mrbuzan.bIsMe = boobuzInfo.getId() == SettingUtil.getInstance().getUserId();
                    // Gender 2 gives bMale false. Any other value, including 0, gives true.
                    mrbuzan.bMale = boobuzInfo.getGender() == 2 ? false : true;
                    try {
                        // The follower flag is read only when loginSuccess() is positive. A null
                        // Boolean throws on booleanValue(), and the catch turns that into false.
                        mrbuzan.bIsMyFollower = SettingUtil.getInstance().loginSuccess() > 0 ? boobuzInfo.getIsMyFollower().booleanValue() : false;
                    } catch (Exception e) {
                        mrbuzan.bIsMyFollower = false;
                    }
                    int iTemp = 0;
                    // A null or non-numeric avatar leaves avatar type 0, because parseInt throws
                    // and the catch keeps iTemp at 0.
                    try {
                        iTemp = Integer.parseInt(boobuzInfo.getAvatar());
                    } catch (Exception e) {

                    }
                    if (boobuzInfo.getAvatar() == null) {
                        iTemp = 0;
                    }
                    mrbuzan.nAvatarType = iTemp;
                    mrbuzan.nHatType = boobuzInfo.getMiles();  // 地图小人帽子
                    try {
                        // A null or non-numeric category gives profile type 0.
                        mrbuzan.nProfileType = Integer.parseInt(boobuzInfo.getCategory());
                    } catch (Exception e) {
                        mrbuzan.nProfileType = 0;
                    }
                    mrbuzan.lBoobuzId = boobuzInfo.getId();
                    mrbuzan.sImageUrl = boobuzInfo.getImage();
                    mrbuzan.sNickName = boobuzInfo.getNickname();
                    // Called once per entry with the nickname and image URL just copied into the
                    // icon bean.
                    Tools.updateUserInfo(mrbuzan.lBoobuzId, mrbuzan.sNickName, mrbuzan.sImageUrl);
                    mrBoobuzIonArray[i] = mrbuzan;
                }
                BoobuzParameter mBoobuzPara = new BoobuzParameter();
                mBoobuzPara.setUserId(SettingUtil.getInstance().getUserId());
                List<BoobuzParamInfo> boobuzParamList = new ArrayList<>();
                // Builds the request body: each entry's own id is sent as poiId with resource type
                // 3, and the entry's poiId field is reset to 0.
                for (int i = 0; i < boobuzList.size(); i++) {
                    // 获得微拍数据
                    BoobuzInfoBean boobuzInfo = boobuzList.get(i);
                    boobuzInfo.setPoiId(0);
                    BoobuzParamInfo mBoobuzParamInfo = new BoobuzParamInfo();
                    mBoobuzParamInfo.setPoiId(boobuzInfo.getId());
                    mBoobuzParamInfo.setPoiResourceType(3);
                    boobuzParamList.add(mBoobuzParamInfo);
                }
                mBoobuzPara.setIdArray(boobuzParamList);

                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(),
                        new Gson().toJson(mBoobuzPara.getIdArray()).toString(), new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                // A null result counts as failure. The code depends on
                                // displayCount: 0 means this was the first page of a load.
                                if (result == null) {
                                    if (displayCount == 0) {
                                        mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                                    } else {
                                        mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                    }
                                    return;
                                }
                                try {
                                    // The response passes through CTopWnd.RevertJSONPhotoSequence
                                    // before parsing. A parse error lands in the JSONException
                                    // handler below.
                                    JSONObject object = new JSONObject(CTopWnd.RevertJSONPhotoSequence(result));
                                    JSONArray jsonArray = object.optJSONArray("infor");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        int length = jsonArray.length();
                                        for (int i = 0; i < length; i++) {
                                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                                            long poiId = jsonObject.optLong("poiId");
                                            // Matches by id and stops at the first match, so if an
                                            // id appears twice in one page, only its first entry
                                            // is updated.
                                            for (int j = 0; j < boobuzList.size(); j++) {
                                                BoobuzInfoBean boobuzInfoBean = boobuzList.get(j);
                                                if (poiId == boobuzInfoBean.getId()) {
                                                    if(boobuzInfoBean.getId()==535){
                                                        Debuglog.i("dd",""+jsonObject.optDouble("rank"));
                                                    }
                                                    boobuzInfoBean.setLikeNum(jsonObject.optInt("likeNum"));
                                                    boobuzInfoBean.setTalkNum(jsonObject.optInt("talkNum"));
                                                    boobuzInfoBean.setReadNum(jsonObject.optInt("readNum"));
                                                    // optDouble returns NaN when "rank" is absent, and
                                                    // that NaN is stored as the rank.
                                                    boobuzInfoBean.setRank((float) jsonObject.optDouble("rank"));
                                                    JSONObject profileObject = jsonObject.optJSONObject("profile");
                                                    if (profileObject != null) {
                                                        boobuzInfoBean.setSummary(profileObject.optString("content"));
                                                        // Writes the profile's "x" into latitude and "y"
                                                        // into longitude.
                                                        boobuzInfoBean.setLat(profileObject.optDouble("x"));
                                                        boobuzInfoBean.setLng(profileObject.optDouble("y"));
                                                    }
                                                    JSONArray photoArray = jsonObject.optJSONArray("poiPhotos");
                                                    if (photoArray != null) {
                                                        List<PhotoInfo> photoList = new ArrayList<>();
                                                        for (int k = 0; k < photoArray.length(); k++) {
                                                            // getJSONObject throws for a non-object element.
                                                            // That sends the whole page to the failure path,
                                                            // even though earlier entries were already updated.
                                                            JSONObject photoObject = photoArray.getJSONObject(k);
                                                            PhotoInfo info = new PhotoInfo();
                                                            info.setPhotoId(photoObject.optLong("photoId"));
                                                            info.setThumUrl(photoObject.optString("thumUrl"));
                                                            info.setUrl(photoObject.optString("url"));
                                                            info.setVideoUrl(photoObject.optString("videoUrl"));
                                                            photoList.add(info);
                                                        }
                                                        boobuzInfoBean.setPhoto(photoList);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        // Appending before posting matters: the handler copies
                                        // allBoobuzList.size() into displayCount, which must
                                        // include this page.
                                        allBoobuzList.addAll(boobuzList);

                                        if (displayCount == 0) {
                                            mHandler.sendMessage(mHandler.obtainMessage(INIT_BOOBUZ_DATA, boobuzList));
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
                                        }
                                    } else if (isSuccess) {
                                        allBoobuzList.addAll(boobuzList);
                                        if (displayCount == 0) {
                                            mHandler.sendMessage(mHandler.obtainMessage(INIT_BOOBUZ_DATA, boobuzList));
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
                                        }
                                    } else {
                                        if (displayCount == 0) {
                                            mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (displayCount == 0) {
                                        mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                                    } else {
                                        mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String strMsg) {
                                if (displayCount == 0) {
                                    mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Serves the next page from mAllboobuzList while unshown entries remain. Otherwise it asks the
     * server for more, passing the range and loadCount saved from the previous response. New
     * entries are filtered through getDiffBoobuzBean and appended before a page is cut. Results
     * reach the UI only through handler messages or getBoobuzInforList.
     */
    private void getMoreBoobuzData(String category) {
        // Stops without a request once the radius has reached 20000 and every cached entry has
        // been enriched.
        if(range >= 20000 && mAllboobuzList.size()== displayCount) {
            mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
            return;
        }
        if (displayCount < mAllboobuzList.size()) {
            int maxCount = mAllboobuzList.size();
            int requestRow = mRequestCount;
            // With 35 cached entries and 10 shown, 10 + 20 > 35 is false, so the page is indices
            // 10 to 19. With 25 cached entries, 10 + 20 > 25, so the page takes the remaining 15.
            if (displayCount + requestRow * 2 > maxCount) {
                requestRow = maxCount - displayCount;
            }
            List<BoobuzInfoBean> infoList = new ArrayList<>();
            for (int i = displayCount; i < displayCount + requestRow; i++) {
                try {
                    infoList.add(mAllboobuzList.get(i));
                } catch (Exception e) {

                }
            }
            if(infoList.size() == 0) {
                mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
            }else {
                getBoobuzInforList(infoList);
            }
        } else {
            // The cache is used up. It fetches further entries around the current map position,
            // passing longitude before latitude.
            LatLngPoint latLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
            HttpServicesImp.getInstance().getBoobuzInforAround(latLngPoint.dlng, latLngPoint.dlat, range, category, loadCount,
                    new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Saves the new count and radius so the next call continues
                                    // from where this response ended.
                                    loadCount = jsonObject.optInt("count");
                                    range = jsonObject.optInt("radius");
                                    JSONArray jsonArray = jsonObject.optJSONArray("boobuzList");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        Gson gson = new Gson();
                                        List<BoobuzInfoBean> bns = gson.fromJson(jsonArray.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                        }.getType());
                                        List<BoobuzInfoBean> boobuzInfoBeanList = new ArrayList<BoobuzInfoBean>();
                                        if (bns != null && bns.size() > 0) {
                                            for (int i = 0; i < bns.size(); i++) {
                                                // Only entries whose isVisible() is true are kept.
                                                if(bns.get(i).isVisible()){
                                                    boobuzInfoBeanList.add(bns.get(i));
                                                }
                                            }
                                        }
                                        // The ids already sent for enrichment and the new entries
                                        // go to getDiffBoobuzBean, and only the list it returns is
                                        // appended. New entries are not sorted here, unlike in
                                        // getBoobuzData.
                                        loadMoreList = BoobuzLogic.getInstance().getDiffBoobuzBean(lastIdsList, boobuzInfoBeanList);
                                        if (loadMoreList != null && loadMoreList.size() > 0) {
                                            mAllboobuzList.addAll(loadMoreList);
                                            int maxCount = mAllboobuzList.size();
                                            int requestRow = mRequestCount;
                                            if (displayCount + requestRow * 2 > maxCount) {
                                                requestRow = maxCount - displayCount;
                                            }
                                            List<BoobuzInfoBean> infoList = new ArrayList<>();
                                            for (int i = displayCount; i < displayCount + requestRow; i++) {
                                                try {
                                                    infoList.add(mAllboobuzList.get(i));
                                                } catch (Exception e) {
                                                }
                                            }
                                            if(infoList.size() == 0) {
                                                mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                            }else {
                                                getBoobuzInforList(infoList);
                                            }
                                        } else {
                                            // No entries came back from getDiffBoobuzBean, so
                                            // paging ends.
                                            mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                        }
                                    } else {
                                        mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                }
                            } else {
                                mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String strMsg) {
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                        }
                    });
        }
    }

    /**
     * Resets paging and asks the server for the first batch around the current map position.
     * Visible entries are sorted and appended to mAllboobuzList, and the first page is sent for
     * enrichment. The caller must clear mAllboobuzList first if old entries should not stay in
     * front, as the refresh listener and setUserVisibleHint do.
     */
    public void getBoobuzData(String category) {
        displayCount = 0;
        range = 0;
        loadCount = 0;
        // Marks a load as running. setUserVisibleHint and onActivityCreated skip starting another
        // load while this is set, and resetData acts only while it is set.
        isLoading = true;
        // CTopWnd.GetPosition returns Mercator coordinates, which are turned back into latitude
        // and longitude. The request takes longitude first.
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
        HttpServicesImp.getInstance().getBoobuzInforAround(latLngPoint.dlng, latLngPoint.dlat, range, category, loadCount,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (isSuccess) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                loadCount = jsonObject.optInt("count");
                                range = jsonObject.optInt("radius");
                                JSONArray jsonArray = jsonObject.optJSONArray("boobuzList");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Gson gson = new Gson();
                                    List<BoobuzInfoBean> bns = gson.fromJson(jsonArray.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                    }.getType());
                                    List<BoobuzInfoBean> boobuzInfoBeanList = new ArrayList<>();
                                    if (bns != null && bns.size() > 0) {
                                        for (int i = 0; i < bns.size(); i++) {
                                            if(bns.get(i).isVisible()){
                                                boobuzInfoBeanList.add(bns.get(i));
                                            }
                                        }
                                    }
                                    if (boobuzInfoBeanList.size() > 0) {
                                        // Sorting before appending keeps the first page in the
                                        // order the one-argument sortBoobuz gives.
                                        BoobuzLogic.getInstance().sortBoobuz(boobuzInfoBeanList);
                                        mAllboobuzList.addAll(boobuzInfoBeanList);
                                    }
                                    // displayCount was reset to 0 above, so this page starts at
                                    // index 0 and its answer comes back as INIT_BOOBUZ_DATA.
                                    int maxCount = mAllboobuzList.size();
                                    int requestRow = mRequestCount;
                                    if (displayCount + requestRow * 2 > maxCount) {
                                        requestRow = maxCount - displayCount;
                                    }
                                    List<BoobuzInfoBean> infoList = new ArrayList<>();
                                    for (int i = displayCount; i < displayCount + requestRow; i++) {
                                        try {
                                            infoList.add(mAllboobuzList.get(i));
                                        } catch (Exception e) {

                                        }
                                    }
                                    // An empty page here means every returned entry was filtered
                                    // out as not visible.
                                    if(infoList.size() == 0) {
                                        mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                                    }else {
                                        getBoobuzInforList(infoList);
                                    }
                                } else {
                                    mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                                }
                            } catch (JSONException e) {
                                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                                e.printStackTrace();
                            }
                        } else {
                            // A response marked unsuccessful is treated like a network failure and
                            // shows the local fallback or the failure view.
                            mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String strMsg) {
                        mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                    }
                });
    }


    @Override
    public void onItemClick(View view, final int position, Object o) {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                BoobuzInfoBean boobuzInfoBean = boobuzAdapter.getDatas().get(position);
                List<InfoBarItem> poiLists = new LinkedList<>();
                // Looks the entry up again by its id to get the search result that carries its map
                // coordinates.
                SearchResultItem boobuzResult = CTopWnd.GetBoobuzInfoByUserId(boobuzInfoBean.getId());
                InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(boobuzResult, boobuzInfoBean.getId(), "");
                item.buzSelectTab = 0;
                // Whether the position may be shown comes from the permission stored for this id.
                // When it is refused, the coordinates passed on are zeroed.
                item.showPosition = BaseContactUtil.getInstance().isShowPosition(ImDb.getPermissionToMe(boobuzInfoBean.getId()));
                if (item.showPosition) {
                    item.m_fx = boobuzResult.m_fx;
                    item.m_fy = boobuzResult.m_fy;
                } else {
                    item.m_fx = 0;
                    item.m_fy = 0;
                }
                poiLists.add(item);
                // Opens the full info view for a list holding this single item.
                SearchLogic.getInstance().clickItemShowFullPoiInfo(mActivity, poiLists, item, 1, -1);
            }
        });
    }
}

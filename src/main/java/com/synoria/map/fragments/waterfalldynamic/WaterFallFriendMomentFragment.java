/*
 * Shows a feed of moments, either as a two-column staggered grid or as a single list. It fills the
 * feed first from a local database cache and then from the server, and keeps that cache in step
 * with what is shown. Most request callbacks post a message code to mHandler, whose switch applies
 * the result to the adapter's list, to the loading, empty and failure views, and to the cache. A
 * first page is requested with minCreateTime 0, a pull refresh passes the top item's createTime,
 * and load more passes the bottom item's createTime. Refresh results are reconciled through
 * updateData, updateMomentList and getMomentById. Every request sends requestUserString, which
 * initMomentData sets from the user id or, through GET_FOLLOWER_SUCCESS, from the follower ids.
 */
package com.synoria.map.fragments.waterfalldynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.DbFriendMomentBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.logic.ExperienceLogic;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.map.EditMomentActivity;
import com.synoria.map.adapters.BoobuzMomentAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.MomentId;
import com.synoria.map.bean.MomentIdInfo;
import com.synoria.map.logics.MomentUtils;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.NetworkStatusView;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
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
 * Acts as its own click listener for the send-moment button, the failure view and the bottom bar;
 * onClick picks the action by view id.
 */
public class WaterFallFriendMomentFragment extends Fragment implements View.OnClickListener {
    private Activity mActivity;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BoobuzMomentAdapter dataAdapter;
    private static final String TAG = "!!@@";
    /**
     * Handed to the adapter in initView and returned by getList; getDataBaseData appends the
     * cached moments to it.
     */
    public List<MomentBean> mList = new ArrayList<>();
    /**
     * Sent as the page size with every feed request. PULL_DOWN_REFRESH compares against it to
     * choose between replacing the list and prepending to it, and getDataBaseData compares against
     * it to decide on a second page.
     */
    private int pageCount = 10;//每页的数量
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    private View loadFailView;
    private ProgressBar progView;
    private View noResultView;
    private View bottomView;
    /**
     * Set from the arguments in onActivityCreated. It selects the personal cache rows, the
     * personal request string and the personal flag on saved rows, and it skips the login check.
     */
    private boolean isPersonal = false;
    /**
     * One-shot flag: getDataBaseData sets it when the cache gave fewer than pageCount items, and
     * INIT_FREINDS_DATA clears it and calls loadMore once the fresh first page is shown.
     */
    private boolean loadMoreAfterInit = false;
    /**
     * Registered with ExperienceLogic in onCreateView. A load-more event pages further down, and a
     * receive-success event refreshes from the top; a null event is ignored.
     */
    ExperienceListener experienceListener = new ExperienceListener() {
        @Override
        public void sendExperience(SendExperienceSuccessEvent sendExperienceSuccessEvent) {
            if (sendExperienceSuccessEvent == null) return;
            if (sendExperienceSuccessEvent.isLoadMore()) {
                loadMore();
            } else if (sendExperienceSuccessEvent.isReceiveSuccess()) {
                pullRefresh();
            }
        }
    };
    /**
     * Read from the arguments in both onCreateView and onActivityCreated, and 0 when the key is
     * absent.
     */
    private long userId;
    /**
     * Message codes for mHandler; the request callbacks post them so that the switch in
     * handleMessage applies each result.
     */
    private final int INIT_DATA_FAILED = 5;//初始化数据失败
    private TypedArray typedArray;
    private final int GET_FOLLOWER_SUCCESS = 6;
    private final int NO_MORE_DATA = 7;
    private final int LOAD_MORE_DATA_FAILED = 8;
    private final int LOAD_MORE_DATA = 9;
    private final int INIT_FREINDS_DATA = 10;  //初始化朋友数据
    private final int PULL_DOWN_REFRESH = 11;  //下拉刷新更新数据
    private final int UPDATE_MOMENT = 12;      //更新moment数据
    private final int UPDATE_MOMENT_FAILED = 13;//更新moment数据失败
    /**
     * 1 means the staggered two-column grid and 2 means the linear list; setSwitchItem toggles it
     * and passes it to the adapter.
     */
    private int itemType = 1;
    boolean isWaterfall;
    private NetworkStatusView networkStatusView;

    public int getItemType() {
        return itemType;
    }

    /**
     * 切换布局
     */
    public void setSwitchItem() {
        // Each toggle builds a new layout manager, so the grid and the list never share a manager.
        if (itemType == 1) {
            lRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            dataAdapter.setItemType(2);
            itemType = 2;
        } else {
            lRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            itemType = 1;
            dataAdapter.setItemType(1);
        }
        // Setting the wrapper adapter again after changing the manager makes the recycler lay out
        // every item under the new manager and item type.
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that the receiver registered below can be unregistered on the same activity in
        // onDestroyView.
        mActivity = getActivity();
        // This listener and the receiver below are released in onDestroyView. Each registration here
        // needs a matching removal there.
        ExperienceLogic.getInstance().addExperienceListener(experienceListener);
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_water_fall_friend_moment, container, false);
        // Read here, before initView, because the adapter is constructed there with this id.
        if (getArguments() != null) {
            userId = getArguments().getLong("userId", 0);
        }
        initView(view);
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.login.success");
        intentFilter.addAction("action.other.login");
        mActivity.registerReceiver(loginReceiver, intentFilter);
        return view;
    }

    private void initView(View view) {
        isWaterfall = true;
        noResultView = view.findViewById(R.id.no_result_view);
        progView = view.findViewById(R.id.progress_img);
        lRecyclerView = view.findViewById(com.synoria.worldlist.R.id.friend_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, the scroll listener below forces span reassignment on every
        // scroll-state change, so items get reflowed between the two columns.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        lRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                staggeredGridLayoutManager.invalidateSpanAssignments();
            }
        });
        lRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // isWaterfall is set to true just above, so the adapter is always created in waterfall
        // mode.
        dataAdapter = new BoobuzMomentAdapter(mActivity, userId, isWaterfall);
        dataAdapter.setDataList(mList);
        // The LRecyclerView wrapper adds the header, pull-to-refresh and load-more rows around
        // dataAdapter, and every notifyDataSetChanged in this class goes through this wrapper.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        networkStatusView = new NetworkStatusView(mActivity);
        try{
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2);
            networkStatusView.setLayoutParams(lp);
        }catch (Exception e){
            e.toString();
        }
        // The network status header is refreshed in onResume and released in onDestroy.
        lRecyclerViewAdapter.addHeaderView(networkStatusView);
        dataAdapter.setRecyclerAdapter(lRecyclerViewAdapter, null);
        // A pull-down gesture reloads from the top and reaching the end pages further down; both
        // go through the same methods as the experience events.
        lRecyclerView.setOnRefreshListener(() -> {
            pullRefresh();
        });
        lRecyclerView.setOnLoadMoreListener(() -> {
            loadMore();
        });
        loadFailView = view.findViewById(com.synoria.worldlist.R.id.failed_layout);
        // Tapping the failure view calls resetData, which clears the list and reloads from the
        // server.
        loadFailView.setOnClickListener(this);
        bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom);
        view.findViewById(com.synoria.worldlist.R.id.layout_send_moment).setOnClickListener(this);
        if (isPersonal) {
            bottomView.setOnClickListener(this);
        } else {
            bottomView.setOnClickListener(this);
        }
        // Obtained here and recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        firstTooltipTv = view.findViewById(R.id.first_tooltip_tv);
        secondTooltipTv = view.findViewById(R.id.second_tooltip_tv);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is loaded. A personal feed loads without a login check, and
        // any other feed needs a positive loginSuccess() value, or it shows the login prompt
        // instead of the list.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isPersonal = bundle.getBoolean("isPersonal");
            long userId = bundle.getLong("userId", 0);
            this.isPersonal = isPersonal;
            this.userId = userId;
            if (isPersonal) {
                getDataBaseData();
            } else {
                if (SettingUtil.getInstance().loginSuccess() > 0) {
                    getDataBaseData();
                } else {
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    lRecyclerView.setVisibility(View.GONE);
                    firstTooltipTv.setText(R.string.sFriendLogin);
                    secondTooltipTv.setVisibility(View.VISIBLE);
                    secondTooltipTv.setText(R.string.sFriendLoginTip);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //刚发表一个经验，需要刷新Moment
        if (SynoriaApplication.isExperienceChanged) {
            SynoriaApplication.isExperienceChanged = false;
            pullRefresh();
        }
        networkStatusView.setStatus();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_FOLLOWER_SUCCESS: {
                    // msg.obj carries the Long minCreateTime boxed by initMomentData; a missing
                    // object falls back to 0, which makes the request a first-page load.
                    long minCreateTime = 0;
                    if (msg.obj != null) {
                        minCreateTime = (Long) msg.obj;
                    }
                    // The request string is built here from the follower ids that initMomentData
                    // has just reloaded, so it must come before reqeuestData.
                    requestUserString = MomentUtils.getRequestUserString(followerIds);
                    reqeuestData(minCreateTime);
                    break;
                }
                case INIT_FREINDS_DATA:
                    // A first page replaces the whole list, and the cache is cleared and rewritten
                    // with it (isClear true), so the cache holds the newest page.
                    List<MomentBean> momentBeanList = (List<MomentBean>) msg.obj;
                    if (dataAdapter != null) {
                        dataAdapter.getDataList().clear();
                        dataAdapter.getDataList().addAll(momentBeanList);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    lRecyclerView.refreshComplete();
                    lRecyclerView.setVisibility(View.VISIBLE);
                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);
                    saveFriendMomentBean(momentBeanList, true);
                    if (loadMoreAfterInit) {
                        loadMoreAfterInit = false;
                        loadMore();
                    }
                    // An empty first page shows the no-data text; the return ends handling the
                    // same way the break does.
                    if (momentBeanList.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                        firstTooltipTv.setText(R.string.sNoData);
                        secondTooltipTv.setVisibility(View.GONE);
                        return;
                    }
                    break;
                case INIT_DATA_FAILED://初始化moment失败
                    // When items are already shown, for example from the cache, a failed load
                    // keeps them visible; the failure view appears only over an empty list.
                    if (!(dataAdapter != null && dataAdapter.getDataList().size() > 0)) {
                        lRecyclerView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    } else {
                        lRecyclerView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                    }
                    lRecyclerView.refreshComplete();
                    break;
                case NO_MORE_DATA:
                    progView.setVisibility(View.GONE);
                    lRecyclerView.refreshComplete();
                    // Marks the footer as having no more data.
                    lRecyclerView.setNoMore(true);//设置没有更多数据
                    break;
                case LOAD_MORE_DATA:
                    progView.setVisibility(View.GONE);
                    // getMomentById posts this code only with a non-empty list. The page is
                    // converted to info bar items for the event, then appended to
                    // SynoriaApplication.momentBeanList when that list exists, or to the adapter
                    // otherwise. Either way the event goes to ExperienceLogic listeners, and the
                    // page is added to the cache without clearing it.
                    List<MomentBean> moremomentBeanList = (List<MomentBean>) msg.obj;
                    lRecyclerView.refreshComplete();
                    LinkedList<InfoBarItem> mList;
                    SendExperienceSuccessEvent event = new SendExperienceSuccessEvent();
                    event.setLoadMoreSuccess(true);
                    if (moremomentBeanList != null && moremomentBeanList.size() > 0) {
                        mList = new LinkedList<>();
                        List<InfoBarItem> infoBeanList = PoiLogic.getInstance().moment2InfobarList(moremomentBeanList, mActivity, "", requestUserString);
                        mList.addAll(infoBeanList);
                        event.setmInfoList(infoBeanList);
                    }
                    //已拉取的数据
                    if (SynoriaApplication.momentBeanList != null) {
                        SynoriaApplication.momentBeanList.addAll(moremomentBeanList);
                    } else {
                        if (dataAdapter != null) {
                            dataAdapter.getDataList().addAll(moremomentBeanList);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                    ExperienceLogic.getInstance().notificationChange(event);
                    saveFriendMomentBean(moremomentBeanList,false);
                    break;
                case LOAD_MORE_DATA_FAILED://加载更多数据失败
                    lRecyclerView.refreshComplete();
                    // Installs a retry hook that calls loadMore again when the footer's network
                    // error is tapped. This code also arrives from failed fetches in
                    // getMomentById.
                    lRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {
                            loadMore();
                        }
                    });
                    break;
                case PULL_DOWN_REFRESH:
                    // The list is the page fetched for the top item's createTime. An empty page
                    // counts as nothing new, and only the shown range is checked for edits. A full
                    // page of at least pageCount replaces the list. A shorter page is prepended
                    // and then the range is checked. Index 0 gives the max createTime and the last
                    // index the min. For example, with 8 shown items and 3 new ones, the list
                    // grows to 11 and updateData covers items 0 to 10.
                    List<MomentBean> list = (List<MomentBean>) msg.obj;
                        if (list.size() == 0) {//拉到空数据说明都是老数据
                            int size = dataAdapter.getDataList().size();
                            MomentBean lastBean = dataAdapter.getDataList().get(0);
                            long maxCreateTime = lastBean.getCreateTime();
                            MomentBean firstBean = dataAdapter.getDataList().get(size - 1);
                            long minCreateTime = firstBean.getCreateTime();
                            updateData(minCreateTime, maxCreateTime);
                            // This break skips hiding the failure and progress views below. The
                            // spinner is closed later by updateMomentList or by
                            // UPDATE_MOMENT_FAILED.
                            break;
                        } else if (list.size() >= pageCount && dataAdapter != null) {//有新数据
                            dataAdapter.getDataList().clear();
                            dataAdapter.getDataList().addAll(list);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            lRecyclerView.refreshComplete();
                            saveFriendMomentBean(list, false);
                        } else {
                            if (dataAdapter != null) {
                                //拉去的数据不够
                                dataAdapter.getDataList().addAll(0, list);
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                int size = dataAdapter.getDataList().size();
                                MomentBean lastBean = dataAdapter.getDataList().get(0);
                                long maxCreateTime = lastBean.getCreateTime();
                                MomentBean firstBean = dataAdapter.getDataList().get(size - 1);
                                long minCreateTime = firstBean.getCreateTime();
                                updateData(minCreateTime, maxCreateTime);
                                saveFriendMomentBean(list, false);
                            }
                        }

                    loadFailView.setVisibility(View.GONE);
                    progView.setVisibility(View.GONE);
                    break;
                case UPDATE_MOMENT:
                    // Each refetched moment is matched to shown items by momentId. An updateTime
                    // of 0 removes the item from the list and the cache; any other value replaces
                    // the item in place and rewrites its cache row.
                    List<MomentBean> updateList = (List<MomentBean>) msg.obj;
                    for (int i = 0; i < updateList.size(); i++) {
                        MomentBean bean = updateList.get(i);
                        //更新原来本地没有MomentList数据集
                        if (dataAdapter != null && dataAdapter.getDataList().size() != 0) {
                            List<MomentBean> dataList = dataAdapter.getDataList();
                            for (int j = 0; j < dataList.size(); j++) {
                                if (bean.getUpdateTime() == 0 && bean.getMomentId() == dataList.get(j).getMomentId()) {
                                    dataAdapter.getDataList().remove(j);
                                    deleteMomentDb(bean);
                                } else if (bean.getMomentId() == dataList.get(j).getMomentId()) {
                                    dataAdapter.getDataList().set(j, bean);
                                    updateFriendDb(bean);
                                }
                            }
                        }
                        Log.i(TAG, "updateMomentContent:" + updateList.get(i).getContent());

                    }
                    lRecyclerView.refreshComplete();
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_MOMENT_FAILED:
                    lRecyclerView.refreshComplete();
                    break;
            }
        }
    };


    /**
     * Shared by every feed request and passed to moment2InfobarList; it is empty until
     * initMomentData or GET_FOLLOWER_SUCCESS sets it.
     */
    String requestUserString = "";
    /**
     * Refilled from FollowerOperDb on every initMomentData call for a non-personal feed.
     */
    private List<Long> followerIds = new LinkedList<>();//关注的人的id

    /**
     * 重置数据
     */
    private void resetData() {
        // Shows only the progress view and empties the list. It then loads the first page from the
        // server alone, skipping the cache, and the result arrives as INIT_FREINDS_DATA.
        loadFailView.setVisibility(View.GONE);
        progView.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        lRecyclerView.setVisibility(View.GONE);
        if (dataAdapter != null && lRecyclerViewAdapter != null) {
            dataAdapter.getDataList().clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
        initMomentData(0);
    }

    public void getDataBaseData() {
        // isPersonal selects whether personal or friend rows are read from the cache.
        List<DbFriendMomentBean> dbMomentBeanList = FriendMomentOperDb.getInstance().getAddFriendMoment(isPersonal);
        if (dbMomentBeanList != null && dbMomentBeanList.size() > 0) {
            progView.setVisibility(View.GONE);
            lRecyclerView.setVisibility(View.VISIBLE);
            List<MomentBean> momentBeanList = new LinkedList<>();
            // At most 20 cached rows are shown. For example, 25 rows give 20 items and 12 rows
            // give 12.
            int index = dbMomentBeanList.size() > 20 ? 20 : dbMomentBeanList.size();
            for (int i = 0; i < index; i++) {
                momentBeanList.add(dbMomentBeanList.get(i).getMoment());
            }
            mList.addAll(momentBeanList);
            if (dataAdapter != null) {
                dataAdapter.getDataList().addAll(momentBeanList);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
            // Cached items are shown at once, and a fresh first page is still requested. When
            // fewer than pageCount came from the cache, the next page is also requested once that
            // first page has arrived.
            initMomentData(0);
            if (momentBeanList.size() < pageCount) {
                loadMoreAfterInit = true;
            }
        } else {
            initMomentData(0);
        }
    }


    /**
     * 下拉刷新数据
     */
    private void pullRefresh() {
        // Uses the createTime of the item at index 0. An empty list sends 0, which reqeuestData
        // turns into a first-page load instead of a refresh.
        List<MomentBean> list = dataAdapter.getDataList();
        if (list != null && list.size() > 0) {
            long createTime = dataAdapter.getDataList().get(0).getCreateTime();
            reqeuestData(createTime);
        } else {
            reqeuestData(0);
        }
    }

    /**
     * 更新数据（更新和删除）
     */
    public void updateData(long createTime, long updateTime) {
        // Asks the server for id, type and timestamp entries between the two createTimes; the
        // PULL_DOWN_REFRESH callers pass the bottom item's createTime first and the top item's
        // second. The parsed entries go to updateMomentList, and a non-1 code, a parse error or a
        // failed request posts UPDATE_MOMENT_FAILED.
        HttpServicesImp.getInstance().getMomentsBetweenByUserlist(createTime, updateTime, requestUserString, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean b) {
                Log.i(TAG, "onSuccess: -->" + s);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("momentObjs");
                        //更新部分Moment数据
                        List<MomentIdInfo> updateIds = new LinkedList<>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MomentIdInfo momentInfo = new MomentIdInfo();
                                // Only timestamps, id and type are read here; the full moments are
                                // fetched later by getMomentById for the entries that changed.
                                JSONObject jb = (JSONObject) jsonArray.get(i);
                                long ctime = jb.optLong("createTime");
                                long utime = jb.optLong("updateTime");
                                long id = jb.optLong("momentId");
                                int type = jb.optInt("momentType");
                                momentInfo.setCreateTime(ctime);
                                momentInfo.setMomentId(id);
                                momentInfo.setMomentType(type);
                                momentInfo.setUpdateTime(utime);
                                updateIds.add(momentInfo);
                            }
                            updateMomentList(updateIds);
                        }
                    } else {
                        mHandler.sendEmptyMessage(UPDATE_MOMENT_FAILED);
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(UPDATE_MOMENT_FAILED);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mHandler.sendEmptyMessage(UPDATE_MOMENT_FAILED);
                Log.i(TAG, "onFailure: -->" + s);
            }
        });
    }

    /**
     * First, every server entry whose momentId matches a shown item with a different updateTime is
     * queued for refetch. Second, when the shown list is longer than the server list, shown items
     * whose id is missing there are removed from the list and the cache. Third, the queued entries
     * are fetched as UPDATE_MOMENT.
     */
    public void updateMomentList(List<MomentIdInfo> list) {
        List<MomentIdInfo> update = new LinkedList<>();
        if (dataAdapter != null && dataAdapter.getDataList().size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                long id = list.get(j).getMomentId();
                long updateTime = list.get(j).getUpdateTime();
                for (int i = 0; i < dataAdapter.getDataList().size(); i++) {
                    MomentBean bean = dataAdapter.getDataList().get(i);
                    if (bean.getMomentId() == id) {
                        if (bean.getUpdateTime() != updateTime) {
                            update.add(list.get(j));
                            Log.i(TAG, bean.getContent() + " have update");
                        }

                    }
                }
            }
            // Deletions are checked only when the counts differ. A longer server list is only
            // logged.
            if (dataAdapter.getDataList().size() != list.size()) {
                if (dataAdapter.getDataList().size() > list.size()) {
                    for (int pos = 0; pos < dataAdapter.getDataList().size(); pos++) {
                        MomentBean bean = dataAdapter.getDataList().get(pos);
                        boolean isExist = false;
                        for (int k = 0; k < list.size(); k++) {
                            // For example, with shown ids 5, 4, 3 and server ids 5, 3, the item
                            // with id 4 has no match and is removed.
                            if (bean.getMomentId() == list.get(k).getMomentId()) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            deleteMomentDb(bean);
                            dataAdapter.getDataList().remove(pos);
                            // Stepping back after a removal keeps the item that moved into this
                            // index from being skipped.
                            pos--;
                        }
                    }
                } else {
                    Log.i(TAG, "updateMomentList: 丢失了Moment" + dataAdapter.getDataList().size() + " --" + list.size());
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
            }

        }
        if (update.size() > 0) {
            getMomentById(update, UPDATE_MOMENT);
        }
        // Closes the refresh spinner that PULL_DOWN_REFRESH left open, even when nothing changed.
        lRecyclerView.refreshComplete();
    }

    /**
     * Pages from the createTime of the item at the last index; an empty list requests nothing.
     */
    private void loadMore(){
        if (dataAdapter.getDataList() != null && dataAdapter.getDataList().size() > 0) {
            MomentBean bean = dataAdapter.getDataList().get(dataAdapter.getDataList().size() - 1);
            long createTime = bean.getCreateTime();
            loadMoreMoment(createTime);
        }
    }

    /**
     * A personal feed builds its request string from userId and requests at once. Any other feed
     * reloads follower ids from the database and posts GET_FOLLOWER_SUCCESS, so the string is
     * built and the request sent from the handler.
     */
    private void initMomentData(long minCreateTime) {
        if (isPersonal) {
            requestUserString = MomentUtils.getPersonalUserString(userId, false);
            reqeuestData(minCreateTime);
        } else {
            List<Long> followerIdList = FollowerOperDb.getInstance().getMyFollowerIds();
            followerIds.clear();
            followerIds.addAll(followerIdList);
            final Message msg = mHandler.obtainMessage();
            msg.what = GET_FOLLOWER_SUCCESS;
            msg.obj = minCreateTime;
            mHandler.sendMessage(msg);
        }
    }

    public void reqeuestData(final long minCreateTime) {
        // Always asks for page 1 with pageCount items. A minCreateTime of 0 posts
        // INIT_FREINDS_DATA and any other value posts PULL_DOWN_REFRESH. An unsuccessful flag, a
        // parse error or a failed request posts INIT_DATA_FAILED, so a failed refresh keeps any
        // shown items.
        HttpServicesImp.getInstance().getNewMomentsByUserlist(requestUserString, minCreateTime, 1, pageCount, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean b) {
                if (b) {
                    try {
                        s = CTopWnd.RevertJSONPhotoSequence(s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.optJSONArray("momentObjs");
                        // A response without momentObjs posts no message.
                        if (jsonArray != null) {
                            List<MomentBean> list = new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<MomentBean>>() {
                                    }.getType());
                            Message msg = mHandler.obtainMessage();
                            if (minCreateTime == 0) {
                                msg.what = INIT_FREINDS_DATA;
                            } else {
                                msg.what = PULL_DOWN_REFRESH;
                            }
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandler.obtainMessage();
                        msg.what = INIT_DATA_FAILED;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = INIT_DATA_FAILED;
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_DATA_FAILED;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void loadMoreMoment(long maxCreateTime) {
        // Paging takes two requests. This one returns only id entries older than maxCreateTime,
        // parsed by MomentUtils.getMomentInfo. getMomentById then fetches the full moments as
        // LOAD_MORE_DATA, and an empty id list posts NO_MORE_DATA.
        HttpServicesImp.getInstance().getMoreMomentsByUserlist(requestUserString, maxCreateTime, 1, pageCount, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean b) {
                if (b) {
                    List<MomentIdInfo> list = MomentUtils.getMomentInfo(s);
                    if (list != null && list.size() > 0) {
                        getMomentById(list, LOAD_MORE_DATA);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NO_MORE_DATA;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_MORE_DATA_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Message msg = mHandler.obtainMessage();
                msg.what = LOAD_MORE_DATA_FAILED;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 更新Moment数据
     */
    private void getMomentById(List<MomentIdInfo> list, int flag) {
        // Only the id and type of each entry are sent; flag becomes the message code when moments
        // come back.
        List<MomentId> updateIds = new LinkedList<>();
        for (int i = 0; i < list.size(); i++) {
            MomentId momentIdBean = new MomentId();
            MomentIdInfo update = list.get(i);
            momentIdBean.momentId = update.getMomentId();
            momentIdBean.momentType = update.getMomentType();
            updateIds.add(momentIdBean);
        }
        HttpServicesImp.getInstance().getMomentsByUserlist(updateIds, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean b) {
                if (b) {
                    try {
                        s = CTopWnd.RevertJSONPhotoSequence(s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray array = jsonObject.optJSONArray("momentObjs");
                        // An empty result is posted as NO_MORE_DATA for LOAD_MORE_DATA and as
                        // UPDATE_MOMENT_FAILED for UPDATE_MOMENT; errors are posted as
                        // LOAD_MORE_DATA_FAILED whatever flag was passed.
                        if (array.length() != 0) {
                            List<MomentBean> list = new Gson().fromJson(array.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());
                            Message msg = mHandler.obtainMessage();
                            msg.obj = list;
                            msg.what = flag;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = flag == UPDATE_MOMENT ? UPDATE_MOMENT_FAILED : NO_MORE_DATA;
                            mHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        final Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_MORE_DATA_FAILED;
                        mHandler.sendMessage(msg);
                    }

                } else {
                    final Message msg = mHandler.obtainMessage();
                    msg.what = LOAD_MORE_DATA_FAILED;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                final Message msg = mHandler.obtainMessage();
                msg.what = LOAD_MORE_DATA_FAILED;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Null or empty lists are ignored. Only INIT_FREINDS_DATA passes isClear true, so only a fresh
     * first page wipes the cache first, and every other caller adds to it.
     */
    public void saveFriendMomentBean(List<MomentBean> list, boolean isClear) {
        if (list == null || list.size() == 0) return;
        List<DbFriendMomentBean> dbMomentBeanList = new ArrayList<>();//需要保存的
        for (int i = 0; i < list.size(); i++) {
            DbFriendMomentBean dbMomentBean = new DbFriendMomentBean();
            // The personal flag is set only for a personal feed, so friend rows keep the default.
            if (isPersonal) {
                dbMomentBean.setPersonal(isPersonal);
            }
            dbMomentBean.setMomentBean(list.get(i));
            dbMomentBeanList.add(dbMomentBean);
        }
        if (isClear) FriendMomentOperDb.getInstance().clearFriendMomentBean();
        FriendMomentOperDb.getInstance().saveFriendMomentBeans(dbMomentBeanList);
    }

    /**
     * Writes a single refetched moment through the same save call that saveFriendMomentBean uses.
     */
    public void updateFriendDb(MomentBean momentBean) {
        DbFriendMomentBean dbBean = new DbFriendMomentBean();
        dbBean.setMomentBean(momentBean);
        List<DbFriendMomentBean> list = new LinkedList<>();
        list.add(dbBean);
        FriendMomentOperDb.getInstance().saveFriendMomentBeans(list);
    }

    public void deleteMomentDb(MomentBean momentBean) {
        FriendMomentOperDb.getInstance().deleteFriendMomentBean(momentBean);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == com.synoria.worldlist.R.id.layout_send_moment) {
            // Opening the editor needs a successful login check from UserLogic; style 9 is the
            // value passed to the editor from this feed.
            if (UserLogic.isLoginSuccess(getActivity(), null)) {
                Intent intent = new Intent(getActivity(), EditMomentActivity.class);
                intent.putExtra("style", 9);//从朋友动态发送
                startActivity(intent);
            }
        } else if (vId == com.synoria.worldlist.R.id.failed_layout) {
            resetData();
        }
    }

    LoginReceiver loginReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.unregisterReceiver(loginReceiver);
        ExperienceLogic.getInstance().removeRecListener(experienceListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the typed array and the header view created in initView.
        typedArray.recycle();
        networkStatusView.recycle();
    }

    /**
     * Whenever a matched login action arrives while logged in, the empty view is hidden and
     * loading restarts through the cache. Otherwise the same login prompt as in onActivityCreated
     * is shown.
     */
    public class LoginReceiver extends BroadcastReceiver {
        public LoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action.login.success":
                case "action.other.login":
                case "user_id_change":
                    if (SettingUtil.getInstance().loginSuccess() > 0) {
                        noResultView.setVisibility(View.GONE);
                        getDataBaseData();
                    } else {
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.VISIBLE);
                        lRecyclerView.setVisibility(View.GONE);
                        firstTooltipTv.setText(R.string.sFriendLogin);
                        secondTooltipTv.setVisibility(View.VISIBLE);
                        secondTooltipTv.setText(R.string.sFriendLoginTip);
                    }
                    break;
            }

        }
    }

    /**
     * Returns mList, the list that initView handed to the adapter and that getDataBaseData appends
     * cached moments to.
     */
    public List<MomentBean> getList() {
        return mList;
    }

}

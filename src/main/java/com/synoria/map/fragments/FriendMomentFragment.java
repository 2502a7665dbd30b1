/*
 * Shows a scrolling list of moments, either for one user (personal mode) or for the accounts the
 * signed-in user follows. Cached moments from FriendMomentOperDb appear first, and server pages
 * are then loaded over them. Replies from reqeuestData, loadMoreMoment, getMomentById and
 * updateData are posted as messages to mHandler. Its switch applies them to the adapter's list,
 * switches between the progress, failure, empty and list views, and writes moments back to the
 * cache. Pull-to-refresh sends the first shown moment's createTime as its cursor and load-more
 * sends the last one's; a refresh that brings back fewer than a page reconciles the shown range
 * through updateData. Every request sends requestUserString as it stands, and initMomentData is
 * what fills it in.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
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
 * Also handles clicks on the send-moment button and the failure view, and listens for experience
 * events that start a refresh or a load-more.
 */
public class FriendMomentFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private BoobuzMomentAdapter dataAdapter;
    private View loadFailView;
    private View noResultView;
    private ProgressBar progView;
    private Activity mActivity;
    private View bottomView;
    private TypedArray typedArray;
    /**
     * Handed to the adapter through setDataList in initView. From then on the class reads and
     * edits the shown moments through dataAdapter.getDataList(), not through this field.
     */
    private List<MomentBean> mList = new ArrayList<>();
    /**
     * Page size sent with every new and more request. It is also the threshold in getDataBaseData
     * and PULL_DOWN_REFRESH: a refresh with 10 or more moments replaces the list, while fewer are
     * put in front of it.
     */
    private int pageCount = 10;
    private static final String TAG = "!!@@";
    private NetworkStatusView networkStatusView;
    /**
     * Registered in onCreateView and removed in onDestroy. If an event has isLoadMore set,
     * loadMore runs and isReceiveSuccess is not checked, so load-more wins when both are set.
     */
    ExperienceListener experienceListener = new ExperienceListener() {
        @Override
        public void sendExperience(SendExperienceSuccessEvent event) {
            if (event == null)
                return;
            if (event.isLoadMore()) {
                loadMore();
            } else if (event.isReceiveSuccess()) {
                pullRefresh();
            }
        }
    };
    /**
     * Read from the arguments in onActivityCreated. It picks the personal user string over
     * follower ids, skips the login check, and marks the cached rows as personal.
     */
    private boolean isPersonal = false;
    /**
     * Set by getDataBaseData when fewer than pageCount moments were cached. The first
     * INIT_FREINDS_DATA message clears it and runs loadMore once.
     */
    private boolean loadMoreAfterInit = false;
    /**
     * User filter sent to the server. It is built by initMomentData in personal mode and by the
     * GET_FOLLOWER_SUCCESS branch in friends mode.
     */
    String requestUserString = "";
    /**
     * Cleared and refilled from FollowerOperDb on each initMomentData call in friends mode, then
     * turned into requestUserString by the handler.
     */
    private List<Long> followerIds = new LinkedList<>();

    private TextView firstTooltipTv;
    private TextView secondTooltipTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // The listener added here is removed with removeRecListener in onDestroy, so the two calls
        // must stay paired.
        ExperienceLogic.getInstance().addExperienceListener(experienceListener);
        // The layout and some of the ids come from com.synoria.worldlist.R, while the rest use
        // com.login.R.
        view = inflater.inflate(com.synoria.worldlist.R.layout.friend_moment_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isPersonal = arguments.getBoolean("isPersonal");
            // onCreateView has already run initView by now, so the adapter was built with the
            // field's earlier value (0L). The value read here reaches initMomentData.
            userId = arguments.getLong("userId");

            // Personal mode loads without a login check. Friends mode loads only when
            // loginSuccess() is above 0; otherwise it shows a login prompt in the no-result view
            // and sends no request.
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
        // A static flag set outside this class. It is cleared before the refresh so that one
        // change leads to one refresh.
        if (SynoriaApplication.isExperienceChanged) {
            SynoriaApplication.isExperienceChanged = false;
            pullRefresh();
        }
        // Redraws the network status header each time the fragment comes back to the front.
        networkStatusView.setStatus();
    }

    /**
     * Runs from onCreateView before any data arrives. The adapters, header and listeners must
     * exist before getDataBaseData or the handler touch them.
     */
    private void initView(View view) {
        noResultView = view.findViewById(R.id.no_result_view);
        progView = (ProgressBar) view.findViewById(R.id.progress_img);
        lRecyclerView = (LRecyclerView) view.findViewById(com.synoria.worldlist.R.id.friend_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        lRecyclerView.setLayoutManager(layoutManager);

        // Passes userId as it is at this moment; see onActivityCreated.
        dataAdapter = new BoobuzMomentAdapter(mActivity, userId, false);
        dataAdapter.setDataList(mList);
        // The wrapper adds header and footer rows around dataAdapter. That is why every change
        // notification in this class goes to lRecyclerViewAdapter.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        networkStatusView = new NetworkStatusView(mActivity);
        // If setting the layout params throws, the exception is dropped and the header is still
        // added below with its default params.
        try {
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            networkStatusView.setLayoutParams(Params);
        } catch (Exception e) {
            e.toString();
        }
        // The network status view becomes the first row, above the moments.
        lRecyclerViewAdapter.addHeaderView(networkStatusView);
        dataAdapter.setRecyclerAdapter(lRecyclerViewAdapter, null);
        // Pulling down calls pullRefresh, and scrolling to the end calls loadMore.
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefresh();
            }
        });
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        loadFailView = view.findViewById(com.synoria.worldlist.R.id.failed_layout);
        // A click on the failure view goes to onClick, which calls resetData.
        loadFailView.setOnClickListener(this);
        bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom);
        view.findViewById(com.synoria.worldlist.R.id.layout_send_moment).setOnClickListener(this);
        bottomView.setOnClickListener(this);
        // Recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(getActivity());
        firstTooltipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
    }


    /**
     * Hides the list and shows only the spinner, empties the shown list, and asks again with
     * createTime 0. The reply is therefore handled as INIT_FREINDS_DATA, which fills the list from
     * scratch.
     */
    private void resetData() {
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

    /**
     * Shows cached moments for the current mode without waiting for the network, then starts the
     * first network load either way.
     */
    public void getDataBaseData() {
        List<DbFriendMomentBean> resultList = null;
        resultList = FriendMomentOperDb.getInstance().getAddFriendMoment(isPersonal);
        if (resultList != null && resultList.size() > 0) {
            progView.setVisibility(View.GONE);
            lRecyclerView.setVisibility(View.VISIBLE);
            List<MomentBean> list = new LinkedList<>();
            // At most 20 cached rows are shown. For example, 25 cached rows give 20 items; 6
            // cached rows give 6 items and, because 6 is less than 10, loadMoreAfterInit is set.
            int length = resultList.size() > 20 ? 20 : resultList.size();
            for (int i = 0; i < length; i++) {
                list.add(resultList.get(i).getMoment());
            }
            if (dataAdapter != null) {
                dataAdapter.getDataList().addAll(list);
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
            // Cached moments are shown at once, and the first network load (createTime 0) then
            // replaces them. With fewer than pageCount cached, older moments are also requested
            // once that first load has arrived.
            initMomentData(0);
            if (list.size() < pageCount) {
                loadMoreAfterInit = true;
            }
        } else {
            // With nothing cached, the spinner stays until the first load's message arrives.
            initMomentData(0);
        }
    }

    /**
     * Uses the first shown moment's createTime as the cursor. A nonzero cursor makes reqeuestData
     * post PULL_DOWN_REFRESH; an empty list sends 0 and leads to INIT_FREINDS_DATA.
     */
    private void pullRefresh() {
        List<MomentBean> dataList = dataAdapter.getDataList();
        if (dataList != null && dataList.size() > 0) {
            reqeuestData(dataList.get(0).getCreateTime());
        } else
            reqeuestData(0);
    }

    /**
     * Asks for id, type and time summaries of the moments whose times fall between minTime and
     * maxTime, and passes them to updateMomentList. A code other than 1, bad JSON or a request
     * failure posts UPDATE_MOMENT_FAILED, which only ends the refresh animation.
     */
    public void updateData(long minTime, long maxTime) {
        HttpServicesImp.getInstance().getMomentsBetweenByUserlist(minTime, maxTime, requestUserString, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean isFixed) {
                Log.i(TAG, "onSuccess: -->" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONArray momentObjs = jsonObject.optJSONArray("momentObjs");
                        List<MomentIdInfo> momentList = new LinkedList<>();
                        if (momentObjs != null) {
                            for (int i = 0; i < momentObjs.length(); i++) {
                                MomentIdInfo info = new MomentIdInfo();
                                JSONObject jsonData = (JSONObject) momentObjs.get(i);
                                // optLong and optInt turn missing keys into 0.
                                long createTime = jsonData.optLong("createTime");
                                long updateTime = jsonData.optLong("updateTime");
                                long momentId = jsonData.optLong("momentId");
                                int momentType = jsonData.optInt("momentType");
                                info.setCreateTime(createTime);
                                info.setMomentId(momentId);
                                info.setMomentType(momentType);
                                info.setUpdateTime(updateTime);
                                momentList.add(info);
                            }

                            updateMomentList(momentList);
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
     * Compares the server's moment ids and update times with the shown list,
     * drops moments that no longer exist and reloads the changed ones.
     */
    public void updateMomentList(List<MomentIdInfo> momentList) {
        List<MomentIdInfo> updateList = new LinkedList<>();
        if (dataAdapter != null && dataAdapter.getDataList().size() > 0) {

            // Compares every server entry with every shown moment. A shown moment with the same id
            // but a different updateTime is queued for refetch. For example, shown id 7 with
            // updateTime 100 against a server value of 120 is refetched.
            for (int i = 0; i < momentList.size(); i++) {
                long momentId = momentList.get(i).getMomentId();
                long updateTime = momentList.get(i).getUpdateTime();
                for (int j = 0; j < dataAdapter.getDataList().size(); j++) {
                    MomentBean momentBean = dataAdapter.getDataList().get(j);
                    if (momentBean.getMomentId() == momentId && momentBean.getUpdateTime() != updateTime) {
                        updateList.add(momentList.get(i));
                        Log.i(TAG, momentBean.getContent() + " have update");
                    }
                }
            }

            // Removal runs only when the counts differ and more moments are shown than the server
            // returned. For example, 12 shown against 10 server ids removes the 2 ids that are
            // absent from both the list and the cache.
            if (dataAdapter.getDataList().size() != momentList.size()) {
                if (dataAdapter.getDataList().size() > momentList.size()) {
                    for (int i = 0; i < dataAdapter.getDataList().size(); i++) {
                        MomentBean momentBean = dataAdapter.getDataList().get(i);
                        boolean isHas = false;
                        for (int j = 0; j < momentList.size(); j++) {
                            MomentIdInfo momentIdInfo = momentList.get(j);
                            if (momentBean.getMomentId() == momentIdInfo.getMomentId()) {
                                isHas = true;
                            }
                        }
                        if (!isHas) {
                            deleteMomentDb(momentBean);
                            dataAdapter.getDataList().remove(i);
                            // Steps back one place so the element that shifted into slot i after
                            // the removal is checked too.
                            i--;
                        }
                    }
                } else {
                    // When the server has more ids than are shown, the difference is only logged;
                    // the extra moments are not fetched here.
                    Log.i(TAG, "updateMomentList: 丢失了Moment" + dataAdapter.getDataList().size() + " --" + momentList.size());
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
            }

        }

        if (updateList.size() > 0)
            getMomentById(updateList, UPDATE_MOMENT);
        // Ends the pull-down animation even when nothing changed.
        lRecyclerView.refreshComplete();
    }

    /**
     * Uses the last shown moment's createTime as the cursor. With an empty list no request is sent
     * and no message is posted.
     */
    private void loadMore() {
        if (dataAdapter.getDataList() != null && dataAdapter.getDataList().size() > 0) {
            MomentBean momentBean = dataAdapter.getDataList().get(dataAdapter.getDataList().size() - 1);
            loadMoreMoment(momentBean.getCreateTime());
        }
    }


    private long userId = 0L;

    /**
     * In personal mode, builds the user string and sends the request straight away. In friends
     * mode, the createTime is boxed into msg.obj and the request is sent later, when the handler
     * processes GET_FOLLOWER_SUCCESS.
     */
    private void initMomentData(long createTime) {
        if (isPersonal) {
            requestUserString = MomentUtils.getPersonalUserString(userId, false);
            reqeuestData(createTime);
        } else {
            List<Long> followers = FollowerOperDb.getInstance().getMyFollowerIds();
            followerIds.clear();
            followerIds.addAll(followers);

            Message message = mHandler.obtainMessage();
            message.what = GET_FOLLOWER_SUCCESS;
            message.obj = createTime;
            mHandler.sendMessage(message);


        }
    }

    /**
     * Values of msg.what, used only to pick a branch in mHandler, so they must stay distinct.
     */
    private final int INIT_DATA_FAILED = 5;
    private final int GET_FOLLOWER_SUCCESS = 6;
    private final int NO_MORE_DATA = 7;
    private final int LOAD_MORE_DATA_FAILED = 8;
    private final int LOAD_MORE_DATA = 9;
    private final int INIT_FREINDS_DATA = 10;
    private final int PULL_DOWN_REFRESH = 11;
    private final int UPDATE_MOMENT = 12;
    private final int UPDATE_MOMENT_FAILED = 13;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            long createTime = 0;
            switch (msg.what) {
                case GET_FOLLOWER_SUCCESS:
                    // A message without obj keeps createTime at 0, which means a first load.
                    if (msg.obj != null)
                        createTime = (long) msg.obj;
                    requestUserString = MomentUtils.getRequestUserString(followerIds);
                    reqeuestData(createTime);
                    break;
                // If moments are already shown they stay visible and the failure view stays
                // hidden. Only an empty list shows the failure view, whose click retries through
                // resetData.
                case INIT_DATA_FAILED:
                    if (dataAdapter != null && dataAdapter.getDataList().size() > 0) {
                        lRecyclerView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        lRecyclerView.refreshComplete();
                    } else {
                        lRecyclerView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                        lRecyclerView.refreshComplete();
                    }
                    break;
                case NO_MORE_DATA:
                    progView.setVisibility(View.GONE);
                    lRecyclerView.refreshComplete();
                    // setNoMore tells the list there are no older pages to load.
                    lRecyclerView.setNoMore(true);
                    break;
                case LOAD_MORE_DATA_FAILED:
                    lRecyclerView.refreshComplete();
                    // Sets the footer's retry callback so that a tap on it calls loadMore again.
                    lRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {   // 底部提示语控件点击事件回调
                            loadMore();
                        }
                    });
                    break;
                case LOAD_MORE_DATA:
                    progView.setVisibility(View.GONE);
                    List<MomentBean> loadMoreList = (List<MomentBean>) msg.obj;
                    lRecyclerView.refreshComplete();
                    SendExperienceSuccessEvent sendExperienceSuccessEvent = new SendExperienceSuccessEvent();
                    sendExperienceSuccessEvent.setLoadMoreSuccess(true);
                    if (loadMoreList != null && loadMoreList.size() > 0) {
                        List<InfoBarItem> infoList = new LinkedList<>();
                        // The converted info-bar items travel on the event sent through
                        // ExperienceLogic below.
                        List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().moment2InfobarList(loadMoreList, mActivity, "", requestUserString);
                        infoList.addAll(infoBarItemList);
                        sendExperienceSuccessEvent.setmInfoList(infoBarItemList);
                    }
                    // When the static momentBeanList is non-null, the new page is added there and
                    // the adapter's list is left unchanged.
                    if (SynoriaApplication.momentBeanList != null) {
                        SynoriaApplication.momentBeanList.addAll(loadMoreList);
                    } else if (dataAdapter != null) {
                        dataAdapter.getDataList().addAll(loadMoreList);
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    ExperienceLogic.getInstance().notificationChange(sendExperienceSuccessEvent);
                    // Appended to the cache without clearing it, so older pages build up after the
                    // first one.
                    saveFriendMomentBean(loadMoreList, false);
                    break;
                // Replaces the whole shown list with the first page. Saving with delFar true
                // clears the cache first, so the cache then holds just this page.
                case INIT_FREINDS_DATA:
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
                    // An empty first page leaves the list visible but empty and shows the no-data
                    // text without the second tooltip.
                    if (momentBeanList.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                        firstTooltipTv.setText(R.string.sNoData);
                        secondTooltipTv.setVisibility(View.GONE);
                    }

                    break;
                // An empty reply means nothing newer came back, so the range from the last shown
                // createTime (min) to the first (max) is reconciled. A full page of pageCount or
                // more replaces the list outright. A shorter page is put in front of the list, and
                // the whole new range is then reconciled. For example, 3 new moments go to the
                // top, and the range from the new first one to the old last one is checked.
                case PULL_DOWN_REFRESH:
                    List<MomentBean> mList = (List<MomentBean>) msg.obj;
                    if (mList.size() == 0) {
                        long startTime = dataAdapter.getDataList().get(0).getCreateTime();
                        long endTime = dataAdapter.getDataList().get(dataAdapter.getDataList().size() - 1).getCreateTime();
                        updateData(endTime, startTime);
                    } else {
                        if (mList.size() >= pageCount) {
                            if (dataAdapter != null) {
                                dataAdapter.getDataList().clear();
                                dataAdapter.getDataList().addAll(mList);
                                lRecyclerViewAdapter.notifyDataSetChanged();
                                lRecyclerView.refreshComplete();
                                saveFriendMomentBean(mList, false);
                            }
                        } else if (dataAdapter != null) {
                            dataAdapter.getDataList().addAll(0, mList);
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            long startTime = dataAdapter.getDataList().get(0).getCreateTime();
                            long endTime = dataAdapter.getDataList().get(dataAdapter.getDataList().size() - 1).getCreateTime();
                            updateData(endTime, startTime);
                            saveFriendMomentBean(mList, false);
                        }
                        loadFailView.setVisibility(View.GONE);
                        progView.setVisibility(View.GONE);
                    }
                    break;
                case UPDATE_MOMENT: {
                    List<MomentBean> updateMomentList = (List<MomentBean>) msg.obj;
                    for (int i = 0; i < updateMomentList.size(); i++) {
                        MomentBean momentBean = updateMomentList.get(i);
                        if (dataAdapter != null && dataAdapter.getDataList().size() != 0) {
                            List<MomentBean> mDataList = dataAdapter.getDataList();
                            for (int j = 0; j < mDataList.size(); j++) {
                                // An updateTime of 0 in a refetched moment removes it from the
                                // list and the cache. Any other value replaces the shown moment in
                                // place and saves it.
                                if (momentBean.getUpdateTime() == 0 && momentBean.getMomentId() == mDataList.get(j).getMomentId()) {
                                    dataAdapter.getDataList().remove(j);
                                    deleteMomentDb(momentBean);

                                } else if (momentBean.getMomentId() == mDataList.get(j).getMomentId()) {
                                    dataAdapter.getDataList().set(j, momentBean);
                                    updateFriendDb(momentBean);
                                }
                            }
                        }
                        Log.i(TAG, "updateMomentContent:" + updateMomentList.get(i).getContent());
                    }
                    lRecyclerView.refreshComplete();
                    lRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                }
                case UPDATE_MOMENT_FAILED:
                    lRecyclerView.refreshComplete();
                    break;
            }
        }
    };

    /**
     * Fetches one page of moments after createTime for requestUserString. A flag of false, a
     * request failure, or any exception during parsing posts INIT_DATA_FAILED. That message keeps
     * already shown moments, so a failed refresh leaves the list intact.
     */
    public void reqeuestData(long createTime) {
        HttpServicesImp.getInstance().getNewMomentsByUserlist(requestUserString, createTime, 1, pageCount, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean flag) {
                if (flag) {
                    try {
                        // The reply goes through RevertJSONPhotoSequence before it is parsed.
                        s = CTopWnd.RevertJSONPhotoSequence(s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray momentArrays = jsonObject.optJSONArray("momentObjs");
                        // If the reply has no momentObjs array, no message is posted, so the
                        // spinner and the refresh animation stay as they are.
                        if (momentArrays != null) {
                            Gson gson2 = new Gson();
                            List<MomentBean> mList = gson2.fromJson(momentArrays.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());

                            Message msg = mHandler.obtainMessage();
                            // The cursor decides the branch: 0 fills the list from scratch, and
                            // anything else is merged as a refresh.
                            if (createTime == 0) {
                                msg.what = INIT_FREINDS_DATA;
                            } else {
                                msg.what = PULL_DOWN_REFRESH;
                            }
                            msg.obj = mList;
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

    /**
     * The server answers with id summaries only. An empty or missing list posts NO_MORE_DATA;
     * otherwise the full moments are fetched by id and come back as LOAD_MORE_DATA.
     */
    private void loadMoreMoment(long createTime) {
        HttpServicesImp.getInstance().getMoreMomentsByUserlist(requestUserString, createTime, 1, pageCount, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean flag) {
                if (flag) {
                    List<MomentIdInfo> momentList = MomentUtils.getMomentInfo(s);
                    if (momentList != null && momentList.size() > 0) {
                        getMomentById(momentList, LOAD_MORE_DATA);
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
     * Turns id/type pairs into full moments and posts them with the given code (LOAD_MORE_DATA or
     * UPDATE_MOMENT). An empty reply posts NO_MORE_DATA for LOAD_MORE_DATA and UPDATE_MOMENT_FAILED
     * for UPDATE_MOMENT, and any failure posts LOAD_MORE_DATA_FAILED, whichever code was asked for.
     */
    private void getMomentById(List<MomentIdInfo> momentList, final int what) {
        // Only the id and type of each entry are sent to the server.
        List<MomentId> momentIds = new LinkedList<>();
        for (int i = 0; i < momentList.size(); i++) {
            MomentId momentId = new MomentId();
            MomentIdInfo momentIdInfo = momentList.get(i);
            momentId.momentId = momentIdInfo.getMomentId();
            momentId.momentType = momentIdInfo.getMomentType();
            momentIds.add(momentId);
        }
        HttpServicesImp.getInstance().getMomentsByUserlist(momentIds, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String s, boolean flag) {
                if (flag) {
                    try {
                        s = CTopWnd.RevertJSONPhotoSequence(s);
                        JSONObject jsonObject_return = new JSONObject(s);
                        JSONArray momentArrays = jsonObject_return.optJSONArray("momentObjs");
                        if (momentArrays.length() != 0) {
                            Gson gson2 = new Gson();
                            List<MomentBean> mList = gson2.fromJson(momentArrays.toString(), new TypeToken<List<MomentBean>>() {
                            }.getType());

                            Message msg = mHandler.obtainMessage();
                            msg.obj = mList;
                            msg.what = what;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = what == UPDATE_MOMENT ? UPDATE_MOMENT_FAILED : NO_MORE_DATA;
                            mHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOAD_MORE_DATA_FAILED;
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
     * A null or empty list returns before anything is done, so an empty first page never clears
     * the cache even with delFar. Rows are marked personal only in personal mode; otherwise
     * setPersonal is not called.
     */
    public void saveFriendMomentBean(List<MomentBean> loadMoreList, boolean delFar) {
        if (loadMoreList == null || loadMoreList.size() == 0)
            return;
        List<DbFriendMomentBean> dbFriendMomentBeans = new ArrayList<>();
        for (int i = 0; i < loadMoreList.size(); i++) {
            DbFriendMomentBean dbFriendMomentBean = new DbFriendMomentBean();
            if (isPersonal)
                dbFriendMomentBean.setPersonal(isPersonal);
            dbFriendMomentBean.setMomentBean(loadMoreList.get(i));
            dbFriendMomentBeans.add(dbFriendMomentBean);
        }
        if (delFar)
            FriendMomentOperDb.getInstance().clearFriendMomentBean();
        FriendMomentOperDb.getInstance().saveFriendMomentBeans(dbFriendMomentBeans);
    }

    /**
     * Saves one moment through the same batch call. setPersonal is not called here, whatever the
     * mode.
     */
    public void updateFriendDb(MomentBean momentBean) {
        DbFriendMomentBean dbFriendMomentBean = new DbFriendMomentBean();
        dbFriendMomentBean.setMomentBean(momentBean);
        List<DbFriendMomentBean> dbFriendMomentBeans = new LinkedList<>();
        dbFriendMomentBeans.add(dbFriendMomentBean);
        FriendMomentOperDb.getInstance().saveFriendMomentBeans(dbFriendMomentBeans);
    }

    public void deleteMomentDb(MomentBean momentBean) {
        // Removes the cached row for this moment; the shown list is changed separately by the
        // caller.
        FriendMomentOperDb.getInstance().deleteFriendMomentBean(momentBean);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opening the editor needs UserLogic.isLoginSuccess to return true; the editor is started
        // with the extra "style" set to 9.
        if (id == com.synoria.worldlist.R.id.layout_send_moment) {
            if (UserLogic.isLoginSuccess(getActivity(), null)) {
                Intent intent = new Intent(getActivity(), EditMomentActivity.class);
                intent.putExtra("style", 9);
                startActivity(intent);
            }
        } else if (id == com.synoria.worldlist.R.id.failed_layout) {
            resetData();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreateView, and releases the themed attributes and
        // the header view.
        ExperienceLogic.getInstance().removeRecListener(experienceListener);
        typedArray.recycle();
        networkStatusView.recycle();
    }
}

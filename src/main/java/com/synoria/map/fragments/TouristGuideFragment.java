/*
 * Lists nearby map users around the map's current position, one page at a time, and opens a user's
 * detail card when a row is tapped. onActivityCreated reads the position on
 * CommonApplication.zorroHandler and then starts getBoobuzData on the UI thread. That request
 * keeps only visible users, sorts them and buffers them in oneQuestList. A slice starting at
 * displayCount goes to getBoobuzInforList, which fetches per-user details, appends the batch to
 * allBoobuzList and reports to mHandler. mHandler updates the adapter, the footer text and
 * displayCount. Scrolling to the bottom calls getMoreBoobuzData, which serves from the buffer
 * first and otherwise fetches again from the last returned radius and count.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.db.BoobuzOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.BoobuzMapNearAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouristGuideFragment extends BaseRecycleViewListFragment implements BoobuzMapNearAdapter.OnItemClickListener {
    /**
     * Cached in onCreateView; used to inflate the footer, to return to the UI thread after work on
     * zorroHandler, and as the context for the adapter and the detail screen.
     */
    private Activity mActivity;
    /**
     * Created lazily in getAdapter; onItemClick indexes its data list by the clicked position.
     */
    private BoobuzMapNearAdapter boobuzAdapter;
    /**
     * Map position read on zorroHandler in onActivityCreated; the fetch methods read
     * CTopWnd.GetPosition again rather than using this value.
     */
    private MPoint mPoint;
    //缩放比例
    private float mOrigZoomLevel;
    //加载的数据总条数
    private List<BoobuzInfoBean> allBoobuzList = new ArrayList<>();
    //一次半径查找到的所有数据
    private List<BoobuzInfoBean> oneQuestList = new ArrayList<>();
    /** 是否可以加载更多*/
    private boolean canScroll = true;
    /** 加载的博主总数*/
    private int loadCount;
    /** 本地数据*/
    private List<BoobuzInfoBean> localList;
    /**
     * Set true when a first or next-page load starts, and set false by every handler case except
     * INTI_LOCAL.
     */
    private boolean isLoading;
    /**
     * Set true only when the first load returns no usable users.
     */
    private boolean isInitData;
    /**
     * Read only by the LOAD_DATA_FAIL case; the local variables named type in the JSON parsing and
     * in getBoobuzInforList shadow it.
     */
    private int type=5;
    //上一次加载到的位置
    private int displayCount = 0;
    /**
     * Normal page size; a tail shorter than two pages is served whole instead (see the slice
     * computation in getBoobuzData).
     */
    private int mRequestCount = 10;
    /**
     * Cleared once NO_MORE_BOOBUZ_DATA arrives.
     */
    private boolean isHasMoreData = true;
    /**
     * This wrapper, not boobuzAdapter, is the adapter given to the RecyclerView; it shows
     * footerView after the rows.
     */
    private HeardAndFootWrapper mHeardAndFootWrapper;// drop-in数据相关
    private View footerView;
    /**
     * The footer text also records state for the click listener: sLoadFailed means the first load
     * failed and sReload means a next-page load failed.
     */
    private TextView footTv;
    /** 查找的半径*/
    private int range;
    /**
     * Category string sent with every nearby request.
     */
    private String category = "5";
    /**
     * Visible users from the latest next-page fetch that getDiffBoobuzBean kept against
     * lastIdsList.
     */
    private List<BoobuzInfoBean> loadMoreList;
    /**
     * Built once by getLayoutManager and reused afterwards.
     */
    LinearLayoutManager linearLayoutManager;
    /** 上次的博主排序类型*/
    private int preSortPosition = 0;
    /**
     * False by default; while true, loadMoreData returns without loading anything.
     */
    private boolean isLocal = false;
    //请求更多时的本地数据缓存
    private List<Long> lastIdsList = new ArrayList<>();
    /**
     * The "what" codes for mHandler; each background callback reports its outcome by sending one
     * of them, and the handler's switch maps each code to a list and footer state.
     */
    private final int INTI_LOCAL =8;
    private final int INIT_BOOBUZ_DATA = 1;
    private final int NO_BOOBUZ_DATA = 2;
    private final int LOAD_DATA_FAIL = 5;
    private final int LOAD_MORE_BOOBUZ_DATA = 3;
    private final int NO_MORE_BOOBUZ_DATA = 4;
    private final int LOAD_MORE_DATA_FAIL = 6;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // The footer is inflated without a parent because getAdapter attaches it to the wrapper,
        // so it must exist before getAdapter first runs.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        footTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two failure texts start a retry. sLoadFailed restarts from the first
                // page, and sReload asks again for the next page. Any other text, such as loading
                // or no more data, makes the tap do nothing.
                if (footTv.getText().equals(getString(R.string.sLoadFailed))) {
                    footTv.setText(getString(R.string.loading));
                    getBoobuzData(category);
                } else if (footTv.getText().equals(getString(R.string.sReload))) {
                    footTv.setText(getString(R.string.loading));
                    getMoreBoobuzData(category);
                }
            }
        });
        // The footer is prepared before delegating, and the base class builds and returns the
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // The CTopWnd map calls run on zorroHandler. They read the current position and zoom,
         // then set the search centre, the current admin area and the map position to that same
         // point.
         CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                //获取数据
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBoobuzData(category);
                    }
                });
            }
        });
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        // Created on first call so that repeated calls return the same vertical manager.
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        }
        return linearLayoutManager;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The wrapper is built once, so later calls do not add the footer a second time or replace
        // the adapter.
        if (mHeardAndFootWrapper == null) {
            if (boobuzAdapter == null) {
                boobuzAdapter = new BoobuzMapNearAdapter(mActivity);
                boobuzAdapter.setOnItemclickListener(this);
            }
            //drop-in
            mHeardAndFootWrapper = new HeardAndFootWrapper(boobuzAdapter);
            // 添加底部
            mHeardAndFootWrapper.addFootView(footerView);
        }
        return mHeardAndFootWrapper;
    }

    /**
     * 重新加载数据
     */
    @Override
    public void onReLoad() {
        // Adds nothing to the base reload behaviour.
        super.onReLoad();

    }

    @Override
    public void onBottom() {
        super.onBottom();
        // The footer shows loading text first; loadMoreData replaces it with the network error
        // text when there is no connection.
        footerView.setVisibility(View.VISIBLE);
        footTv.setText(R.string.loading);
        Debuglog.i("loadMore", "pos=");
        loadMoreData();
    }

    private void loadMoreData() {
        // In local mode no paging is done and the footer keeps the text set by onBottom.
        if (isLocal) {
            return;
        }
        // Connectivity is checked before any request, so an offline scroll only changes the footer
        // text.
        boolean netConnect = Utils.isNetworkConnected();
        if (netConnect) {
            isLoading = true;
            footTv.setText(getString(R.string.loading));
            footTv.setVisibility(View.VISIBLE);
            getMoreBoobuzData(category);
        } else {
            footTv.setText(R.string.sAlertNetError);
        }
    }

    /**
     * 从网络获取博主数据
     */
    public void getBoobuzData(String category) {
        //数据初始化
        showProgressBar();
        // Resets paging so the request starts at radius 0 with count 0, and so the result is
        // treated as the first page. allBoobuzList and lastIdsList are left as they are.
        displayCount = 0;
        range = 0;
        loadCount = 0;
        isLoading = true;
        // The map position is in Mercator units and is converted to latitude and longitude; the
        // request takes longitude first.
        LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
        HttpServicesImp.getInstance().getBoobuzInforAround(point.dlng, point.dlat,range, category,loadCount, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String s, boolean hasMore) {
                // A response with hasMore false is handled as a failed first load.
                if(hasMore) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        //返回真实count
                        loadCount = jsonObject.optInt("count");
                        //返回加载数据所到得半径
                        range = jsonObject.optInt("radius");
                        // A missing or empty user array is reported as no data rather than as a
                        // failure.
                        JSONArray jsonArray = jsonObject.optJSONArray("boobuzList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<BoobuzInfoBean>>() {
                            }.getType();
                            List<BoobuzInfoBean> allList =  gson.fromJson(jsonArray.toString(), type);
                            //过滤数据，过滤掉不可见的博主
                            List<BoobuzInfoBean> list = new ArrayList<>();
                            // Only users whose isVisible() is true are kept for display.
                            if (allList != null && allList.size() > 0) {
                                for(int i = 0; i < allList.size(); i++) {
                                    if (allList.get(i).isVisible()) {
                                        list.add(allList.get(i));
                                    }
                                }
                            }
                            // 对数据重新排序，并保存到一次性加载的列表请求中
                            if (list.size() > 0) {
                                // oneQuestList is replaced only when at least one visible user
                                // remains; otherwise it keeps its previous contents.
                                BoobuzLogic.getInstance().sortBoobuz(list);
                                oneQuestList.clear();
                                oneQuestList.addAll(list);
                            }
                            int size = oneQuestList.size();
                            //设置请求博主数据条数
                            int currentRequestCount ;
                            // If fewer than two pages remain, the whole remainder is taken.
                            // Example with displayCount 0: size 25 gives 0+20>25 false, so 10
                            // users are taken; a later call with displayCount 10 gives 10+20>25
                            // true, so all 15 remaining are taken. With size 15, the first call
                            // takes all 15.
                            if (displayCount + mRequestCount * 2 > size) {
                                currentRequestCount = size - displayCount;
                            } else {
                                currentRequestCount = mRequestCount;
                            }
                            List<BoobuzInfoBean> requestList = new ArrayList<>();
                            // The loop bounds stay inside the list as computed above, and the
                            // catch skips any index that is out of range.
                            for (int i = displayCount; i < displayCount + currentRequestCount; i++) {
                                try {
                                    requestList.add(oneQuestList.get(i));
                                } catch (Exception e) {

                                }
                            }
                            // An empty slice means the buffer had nothing to show, which is
                            // reported as no data.
                            if (requestList.size() == 0) {
                                mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                            } else {
                                // The slice is shown only after its details arrive;
                                // getBoobuzInforList sends the handler message.
                                getBoobuzInforList(requestList);
                            }
                        } else {
                            mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 从网络获取数据失败时刷新页面，让页面不处于正在加载的状态下
     */
    private void notifyData() {
        // displayCount is still 0 when the failed batch was the first page, so the first-load
        // failure state is shown; otherwise the retry-more state is shown.
        if (displayCount == 0) {
            mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
        } else {
            mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
        }
    }

    @Override
    public void onItemClick(View view, final int position, Object item) {
        // The CTopWnd lookups run on zorroHandler. The item is read from the adapter's list by
        // position when the runnable runs, not when the click happens.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                BoobuzInfoBean infoBean = boobuzAdapter.getDatas().get(position);
                List<InfoBarItem> mSearchInfoBarItems = new LinkedList<>();
                SearchResultItem searchResultItem; //jni参数
                InfoBarItem info4Show = null;// show infobar params
                searchResultItem = CTopWnd.GetBoobuzInfoByUserId(infoBean.getId());
                // The engine's search result for this user id is converted into the info-bar item
                // for the detail screen.
                info4Show = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, infoBean.getId(), "");
                info4Show.buzSelectTab = 0;
                // Whether the user lets the current account see their position decides the
                // coordinates. When it is not allowed, 0,0 is passed instead of the engine's
                // coordinates.
                info4Show.showPosition = BaseContactUtil.getInstance().isShowPosition(ImDb.getPermissionToMe(infoBean.getId()));
                if (info4Show.showPosition) {
                    info4Show.m_fx = searchResultItem.m_fx;
                    info4Show.m_fy = searchResultItem.m_fy;
                } else {
                    info4Show.m_fx = 0;
                    info4Show.m_fy = 0;
                }
                mSearchInfoBarItems.add(info4Show);

                // The detail screen receives a one-item list that contains the tapped user.
                SearchLogic.getInstance().clickItemShowFullPoiInfo( mActivity, mSearchInfoBarItems, info4Show, 1, -1);
            }
        });
    }

    private void getMoreBoobuzData(final String category) {
        //如果一次性加载多余当前总数后，有没有更多数据就判断是否加载到条件20000，如果是直接显示没有更多
        if (range >= 20000 && oneQuestList.size() == displayCount) {
            //已经没有更多数据页面状态改变
            mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
            return;
        }
        // Users still buffered from earlier responses are served without a network call, using the
        // same slice rule as the first page.
        if (displayCount < oneQuestList.size()) {
            int size = oneQuestList.size();
            //设置请求博主数据条数
            int currentRequestCount;
            if (displayCount + mRequestCount * 2 > size) {
                currentRequestCount = size - displayCount;
            } else {
                currentRequestCount = mRequestCount;
            }

            List<BoobuzInfoBean> requestList = new ArrayList<>();
            for (int i = displayCount; i < displayCount + currentRequestCount; i++) {
                try {
                    requestList.add(oneQuestList.get(i));
                } catch (Exception e) {

                }
            }
            // An empty slice here is reported as the end of the list.
            if (requestList.size() == 0) {
                mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
            } else {
                getBoobuzInforList(requestList);
            }
        } else {
            // 从网络加载数据
            LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
            // The next request passes the radius and count from the previous response so that the
            // server continues outward from there.
            HttpServicesImp.getInstance().getBoobuzInforAround(point.dlng, point.dlat, range, category,
                    loadCount, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String s, boolean hasMore) {
                            // A response with hasMore false is handled as a failed next-page load,
                            // not as the end of the list.
                            if(hasMore) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    //返回真实count
                                    loadCount = jsonObject.optInt("count");
                                    //返回加载数据所到得半径
                                    range = jsonObject.optInt("radius");
                                    JSONArray jsonArray = jsonObject.optJSONArray("boobuzList");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<List<BoobuzInfoBean>>() {
                                        }.getType();
                                        // This local localList shadows the field of the same name,
                                        // which this method does not change.
                                        List<BoobuzInfoBean> localList = gson.fromJson(jsonArray.toString(), type);
                                        //过滤数据，过滤掉不可见的博主
                                        List<BoobuzInfoBean> list = new ArrayList<>();
                                        if (localList != null && localList.size() > 0) {
                                            for (int i = 0; i < localList.size(); i++) {
                                                if (localList.get(i).isVisible()) {
                                                    list.add(localList.get(i));
                                                }
                                            }
                                        }
                                        //对比本地数据，取到不同的值，上次加载id为lastIdsList
                                        loadMoreList = BoobuzLogic.getInstance().getDiffBoobuzBean(lastIdsList, list);
                                        if (loadMoreList != null && loadMoreList.size() > 0) {
                                            // 对数据重新排序，并保存到一次性加载的列表请求中
                                            BoobuzLogic.getInstance().sortBoobuz(loadMoreList);
                                            oneQuestList.addAll(loadMoreList);
                                            int size = oneQuestList.size();
                                            //设置请求博主数据条数
                                            int currentRequestCount;
                                            if (displayCount + mRequestCount * 2 > size) {
                                                currentRequestCount = size - displayCount;
                                            } else {
                                                currentRequestCount = mRequestCount;
                                            }

                                            List<BoobuzInfoBean> requestList = new ArrayList<>();
                                            for (int i = displayCount; i < displayCount + currentRequestCount; i++) {
                                                try {
                                                    requestList.add(oneQuestList.get(i));
                                                } catch (Exception e) {

                                                }
                                            }
                                            // After the append, an empty slice means nothing new
                                            // could be shown.
                                            if (requestList.size() == 0) {
                                                mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                            } else {
                                                getBoobuzInforList(requestList);
                                            }
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                        }
                                    } else {
                                        // An empty user array from a successful response ends
                                        // paging.
                                        mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                                }
                            }else{
                                mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                        }
                    });
        }
    }

    /**
     * 获取博主详细资料
     *
     * @param boobuzList
     */
    private synchronized void getBoobuzInforList(final List<BoobuzInfoBean> boobuzList) {
        // The method is synchronized only while it posts the runnable. All conversion and the
        // detail request are started from zorroHandler.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each user is converted to an icon bean that carries Mercator coordinates, flags,
                // numeric types and name and image. Tools.updateUserInfo receives the id, nickname
                // and image for each user.
                MrBoobuzIconBean[] mrBoobuzIconBeens = new MrBoobuzIconBean[boobuzList.size()];
                for (int i = 0; i < boobuzList.size(); i++) {
                    BoobuzInfoBean tempBean = boobuzList.get(i);
                    // The id is recorded before the details are known, so a later next-page fetch
                    // compares against these ids even if this detail request fails.
                    lastIdsList.add(tempBean.getId());
                    MrBoobuzIconBean mrBoobuzIconBean = new MrBoobuzIconBean();
                    // LatLon2Mercat takes latitude before longitude.
                    MPoint mPoint = MathLib.LatLon2Mercat(tempBean.getLat(), tempBean.getLng());
                    mrBoobuzIconBean.x = mPoint.x;
                    mrBoobuzIconBean.y = mPoint.y;
                    mrBoobuzIconBean.bIsMe = tempBean.getId() == SettingUtil.getInstance().getUserId();
                    // Only gender 2 counts as not male; any other value, including unset, sets
                    // bMale.
                    mrBoobuzIconBean.bMale = tempBean.getGender() != 2;
                    try {
                        // The follower flag is taken from the bean only when loginSuccess()
                        // returns a positive value; if reading it throws, the flag becomes false.
                        mrBoobuzIconBean.bIsMyFollower = SettingUtil.getInstance().loginSuccess() > 0 ? tempBean.getIsMyFollower() : false;
                    } catch (Exception e) {
                        mrBoobuzIconBean.bIsMyFollower = false;
                    }
                    int type = 0;
                    try {
                        // The avatar string is parsed as an int, and a non-numeric value falls
                        // back to type 0.
                        type = Integer.parseInt(tempBean.getAvatar());
                    } catch (Exception e) {
                        type = 0;
                    }
                    if (tempBean.getAvatar() == null) {
                        type = 0;
                    }
                    mrBoobuzIconBean.nAvatarType = type;
                    mrBoobuzIconBean.nHatType = tempBean.getMiles();
                    try {
                        // The category string is parsed the same way, and a value that does not
                        // parse becomes profile type 0.
                        mrBoobuzIconBean.nProfileType = Integer.parseInt(tempBean.getCategory());
                    } catch (Exception e) {
                        mrBoobuzIconBean.nProfileType = 0;
                    }
                    mrBoobuzIconBean.lBoobuzId = tempBean.getId();
                    mrBoobuzIconBean.sImageUrl = tempBean.getImage();
                    mrBoobuzIconBean.sNickName = tempBean.getNickname();
                    Tools.updateUserInfo(mrBoobuzIconBean.lBoobuzId, mrBoobuzIconBean.sNickName, mrBoobuzIconBean.sImageUrl);
                    mrBoobuzIconBeens[i] = mrBoobuzIconBean;
                }
                BoobuzParameter parameter = new BoobuzParameter();
                long userId = SettingUtil.getInstance().getUserId();
                parameter.setUserId(userId);
                List<BoobuzParamInfo> list = new ArrayList<>();
                for (int i = 0; i < boobuzList.size(); i++) {
                    BoobuzInfoBean boobuzInfoBean = boobuzList.get(i);
                    // Each bean's own poiId is set to 0, and the request identifies each user by
                    // user id sent as poiId with resource type 3.
                    boobuzInfoBean.setPoiId(0);
                    BoobuzParamInfo boobuzParamInfo = new BoobuzParamInfo();
                    boobuzParamInfo.setPoiId(boobuzInfoBean.getId());
                    boobuzParamInfo.setPoiResourceType(3);
                    list.add(boobuzParamInfo);
                }
                parameter.setIdArray(list);
                // Only the id array is serialized into the request; the user id is passed as a
                // separate argument.
                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(parameter.getIdArray()), new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String string, boolean hasMore) {
                        if (string != null) {
                            String revertJSONPhotoSequence = null;
                            try {
                                // The response is passed through CTopWnd.RevertJSONPhotoSequence
                                // before it is parsed as JSON.
                                revertJSONPhotoSequence = CTopWnd.RevertJSONPhotoSequence(string);
                                JSONObject jsonObject = new JSONObject(revertJSONPhotoSequence);
                                JSONArray jsonArray = jsonObject.optJSONArray("infor");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    int length = jsonArray.length();
                                    // Each detail record is matched to a bean by poiId == user id,
                                    // and the inner loop stops at the first match. Records with
                                    // unknown ids are ignored, and beans without a record keep
                                    // their current counts and photos.
                                    for (int i = 0; i < length; i++) {
                                        JSONObject tempObj = jsonArray.optJSONObject(i);
                                        long poiId = tempObj.optLong("poiId");
                                        int boobuzSize = boobuzList.size();
                                        for (int j = 0; j < boobuzSize; j++) {
                                            BoobuzInfoBean temp = boobuzList.get(j);
                                            if (poiId == temp.getId()) {
                                                if (temp.getId()==535){
                                                    Debuglog.i("dd",tempObj.optDouble("rank")+"");
                                                }
                                                temp.setLikeNum(tempObj.optInt("likeNum"));
                                                temp.setTalkNum(tempObj.optInt("talkNum"));
                                                temp.setReadNum(tempObj.optInt("readNum"));
                                                // optDouble gives NaN when rank is missing, so the
                                                // bean's rank becomes NaN in that case.
                                                temp.setRank((float) tempObj.optDouble("rank"));
                                                JSONObject profile = tempObj.optJSONObject("profile");
                                                if (profile != null) {
                                                    temp.setSummary(profile.optString("content"));
                                                }
                                                JSONArray poiPhotos = tempObj.optJSONArray("poiPhotos");
                                                if (poiPhotos != null) {
                                                    List<PhotoInfo> photoLists = new ArrayList<>();
                                                    for (int i1 = 0; i1 < poiPhotos.length(); i1++) {
                                                        // getJSONObject throws if an element is not an
                                                        // object; the catch below then reports the whole
                                                        // batch as failed.
                                                        JSONObject photoJson = poiPhotos.getJSONObject(i1);
                                                        PhotoInfo photoInfo = new PhotoInfo();
                                                        photoInfo.setPhotoId(photoJson.optLong("photoId"));
                                                        photoInfo.setThumUrl(photoJson.optString("thumUrl"));
                                                        photoInfo.setUrl(photoJson.optString("url"));
                                                        photoInfo.setVideoUrl(photoJson.optString("videoUrl"));
                                                        photoLists.add(photoInfo);
                                                    }
                                                    temp.setPhoto(photoLists);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // The batch is sorted again after ranks and counts are filled
                                    // in, then appended to the running total. The first page
                                    // passes the batch itself in the message.
                                    BoobuzLogic.getInstance().sortBoobuz(boobuzList);
                                    allBoobuzList.addAll(boobuzList);
                                    if (displayCount == 0) {
                                        //第一次数据
                                        mHandler.sendMessage(mHandler.obtainMessage(INIT_BOOBUZ_DATA, boobuzList));
                                    } else {
                                        //更多数据
                                        mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
                                    }
                                } else {
                                    // An empty detail array with hasMore true still shows the
                                    // batch, without details; with hasMore false the batch is
                                    // treated as failed.
                                    if (hasMore) {
                                        //成功但是无数据
                                        BoobuzLogic.getInstance().sortBoobuz(boobuzList);
                                        allBoobuzList.addAll(boobuzList);
                                        if (displayCount == 0) {
                                            //第一次数据
                                            mHandler.sendMessage(mHandler.obtainMessage(INIT_BOOBUZ_DATA, boobuzList));
                                        } else {
                                            //更多数据
                                            mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
                                        }
                                    } else {
                                        //失败
                                        notifyData();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On any failure displayCount stays where it was, so a retry asks
                                // for the same slice again.
                                notifyData();
                            }
                        } else {
                            notifyData();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        notifyData();
                    }
                });
            }
        });
    }

    private void notifyDataChanged() {
        // A change is skipped, not queued, only when the RecyclerView is computing layout and is
        // also scrolling. Calling notifyDataSetChanged during layout computation throws.
        if (mHeardAndFootWrapper != null && (!getRecycleView().isComputingLayout() || getRecycleView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE)) {
            mHeardAndFootWrapper.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            loadComplete();
            //一开始必须让RecyclerView显示出来
            showRecycleView();
            switch (msg.what) {
                //第一条加载数据并显示到页面上
                case INIT_BOOBUZ_DATA:
                    isLoading = false;
                    List<BoobuzInfoBean> list = (List<BoobuzInfoBean>) msg.obj;
                    // The first page replaces the adapter contents with this batch only.
                    boobuzAdapter.setDatas(list);
                    notifyDataChanged();
                    if (allBoobuzList != null && allBoobuzList.size() > 0) {
                        // displayCount becomes the total number of users accumulated so far, and
                        // those users are saved to the local database.
                        displayCount = allBoobuzList.size();
                        BoobuzOperDb.getInstance().saveOrUpdateAll(allBoobuzList);
                    } else {
                        displayCount = 0;
                    }
                    break;
                case INTI_LOCAL:
                    //读取本地数据
                    if(localList!=null&& localList.size()!=0){
                        BoobuzLogic.getInstance().sortBoobuz(localList);
                        boobuzAdapter.addDatas(localList, false);
                        notifyDataChanged();
                    }
                    break;
                //更多数据
                case LOAD_MORE_BOOBUZ_DATA:
                    isLoading = false;
                    footTv.setVisibility(View.GONE);
                    // The whole of allBoobuzList is passed, not only the new batch. displayCount
                    // then follows its size; for example, pages of 10 and 15 give 25, which is the
                    // next index to read in oneQuestList.
                    boobuzAdapter.addDatas(allBoobuzList, false);
                    notifyDataChanged();
                    displayCount = allBoobuzList.size();
                    //保存是当前展示的顺序
                    List<BoobuzInfoBean> showBoobuz = boobuzAdapter.getDatas();
                    // The shown list is sorted again with the last chosen sort type; type 0 keeps
                    // the order from the batch sort.
                    if (preSortPosition == 1) {
                        BoobuzLogic.getInstance().sortBoobuz(showBoobuz, preSortPosition);
                    } else if ((preSortPosition != 0 && preSortPosition != 1)) {
                        BoobuzLogic.getInstance().sortBoobuz(showBoobuz, preSortPosition);
                    }
                    break;
                case NO_BOOBUZ_DATA:
                    isLoading = false;
                    // An empty first load shows the no-more text, and tapping it does nothing.
                    footTv.setText(R.string.sNoMoreData);
                    footTv.setVisibility(View.VISIBLE);
                    isInitData = true;
                    break;
                case NO_MORE_BOOBUZ_DATA:
                    isLoading = false;
                    isHasMoreData = false;
                    // The footer stays visible with the no-more text, which the click listener
                    // ignores.
                    footTv.setText(R.string.sNoMoreData);
                    footTv.setVisibility(View.VISIBLE);
                    break;
                case LOAD_DATA_FAIL:
                    isLoading = false;
                    // The sLoadFailed text lets a tap restart the first load. Any local list is
                    // added to the adapter so that the screen is not left empty.
                    footTv.setText(R.string.sLoadFailed);
                    footTv.setVisibility(View.VISIBLE);
                    if (localList != null) {
                        boobuzAdapter.addDatas(localList, false);
                        notifyDataChanged();
                    }
                    int tempRecode = type + 1;
                    if (localList != null && localList.size()>0) {
                        tempRecode = 0;
                    }
                    break;
                case LOAD_MORE_DATA_FAIL:
                    isLoading = false;
                    // The sReload text lets a tap retry the next page; the footer keeps its
                    // current visibility.
                    footTv.setText(R.string.sReload);
                    break;

            }
        }
    };
}

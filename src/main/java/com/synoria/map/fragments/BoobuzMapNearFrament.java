/*
 * Shows nearby users, filtered by a tab of profile types, as a list or a two-column grid under a
 * sticky map header, and draws the first few of them on the map. getBoobuzData starts a fresh
 * query around the current map position. Its visible results are sorted and buffered in
 * oneQuestList, then handed page by page to getBoobuzInforList, which fetches counts, rank,
 * summary and photos before posting a message to mHandler. mHandler updates the adapter, the
 * footer text and the paging counters. Scrolling to the bottom calls getMoreBoobuzData, which
 * pages from the buffer first and only then asks the server again with the radius and count the
 * server last returned. Map engine calls are posted to CommonApplication.zorroHandler, and the map
 * position and zoom captured at start are put back in onDestroy.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.db.BoobuzOperDb;
import com.synoria.db.UserInfoOperDb;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.Utils;
import com.synoria.map.adapters.BoobuzMapNearAdapter;
import com.synoria.map.adapters.TabAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.tablebean.UserInfo;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNavLayout;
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
 * Acts as its own adapter click listener, so onItemClick below opens the info panel for the tapped
 * user.
 */
public class BoobuzMapNearFrament extends BaseStickyMapNearbyFragment  implements BoobuzMapNearAdapter.OnItemClickListener{
    /**
     * Entries from the latest follow-up server response after getDiffBoobuzBean has been applied
     * against lastIdsList; it is only read inside getMoreBoobuzData.
     */
    private List<BoobuzInfoBean> loadMoreList;
    private BoobuzMapNearAdapter boobuzAdapter;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    /**
     * Zoom level, kept together with mPoint, captured at start or in resetMapCenter; onDestroy
     * puts both back on the map when needSetmapCenter is set.
     */
    private float mOrigZoomLevel;
    private MPoint mPoint;
    private List<BaseStickyMapNearbyFragment.TabItem> tabItemList;
    private Activity mActivity;
    /**
     * Search radius and count from the last server response, sent back unchanged with the next
     * request. Both are reset to 0 when getBoobuzData starts a new query, and getMoreBoobuzData
     * reports no more data once range reaches 20000 and the buffer is fully shown.
     */
    private int range;
    private int loadCount;
    /**
     * True while a query or paging step is running; every mHandler case except INTI_LOCAL sets it
     * back to false. Tab clicks and bottom-of-list events are ignored while it is set.
     */
    private boolean isLoading;

    LinearLayoutManager linearLayoutManager;
    /**
     * Footer row of the wrapper. Its text also acts as state: the click handler in onCreateView
     * decides what to retry by the failure message it shows.
     */
    private View footerView;
    private TextView footTv;
    /**
     * Parallel to strIds: tab i queries type mTypes[i] (tab 0 queries "all") and is labelled
     * strIds[i]. Array order is tab order, and both arrays must keep the same length because
     * getTabData indexes both with the same i.
     */
    private int[] mTypes = new int[]{
            1,
            2,
            3,
            4,
            18,
            5,
            19,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            20,
            14,
            15,
            16,
            17,
    };
    private int[] strIds = new int[]{
            R.string.sBoobuzProfile0,
            R.string.sBoobuzProfile2,
            R.string.sBoobuzProfile3,
            R.string.sBoobuzProfile4,
            R.string.sBoobuzProfile18,
            R.string.sBoobuzProfile5,
            R.string.sBoobuzProfile19,
            R.string.sBoobuzProfile6,
            R.string.sBoobuzProfile7,
            R.string.sBoobuzProfile8,
            R.string.sBoobuzProfile9,
            R.string.sBoobuzProfile10,
            R.string.sBoobuzProfile11,
            R.string.sBoobuzProfile12,
            R.string.sBoobuzProfile13,
            R.string.sBoobuzProfile20,
            R.string.sBoobuzProfile14,
            R.string.sBoobuzProfile15,
            R.string.sBoobuzProfile16,
            R.string.sBoobuzProfile17,
    };
    private TabItem currTabItem;
    /**
     * Static, so it outlives this fragment. Holds the string resource id of the tab chosen in
     * getTabData, not a list position, and is -1 until a tab is chosen.
     */
    public static int poistion = -1;
    /**
     * Users read from the local database by showLocalBoobuz; when present, a failed first load
     * shows them instead of an empty list.
     */
    private List<BoobuzInfoBean> localList;
    /**
     * Users whose details have been fetched and delivered to the list, in page order. Its size
     * becomes displayCount after each page, and showMultiPoiOnMap draws its first five.
     */
    private List<BoobuzInfoBean> allBoobuzList = new ArrayList<>();
    /**
     * Buffer of visible, sorted users received from the server for the current query, which may
     * hold more users than have been shown; each page is cut from it starting at displayCount.
     */
    private List<BoobuzInfoBean> oneQuestList = new ArrayList<BoobuzInfoBean>();
    /**
     * Number of users already delivered for the current query. A value of 0 makes
     * getBoobuzInforList send INIT_BOOBUZ_DATA rather than LOAD_MORE_BOOBUZ_DATA, and makes
     * notifyData report a first-load failure.
     */
    private int displayCount=0;
    private int mRequestCount = 10;
    private boolean isHasMoreData = true;
    private boolean canScroll=true;
    /**
     * Category sent with every request: "all" for the first tab, otherwise the tab's type number
     * as a string. The footer retries and load-more calls reuse it.
     */
    private String category="all";
    /**
     * Sort mode applied to the adapter's data after each later page; 0 keeps the order produced by
     * sortBoobuz(list).
     */
    private int preSortPosition=0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with no parent; getListAdapter attaches it to the wrapper as the list footer.
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        footTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text tells which step failed. sLoadFailed comes from LOAD_DATA_FAIL
                // and restarts the whole query, while sReload comes from LOAD_MORE_DATA_FAIL and
                // retries only the next page. Any other text, such as the loading or no-more-data
                // message, makes a tap do nothing.
                if (footTv.getText().equals(getString(R.string.sLoadFailed))){
                    footTv.setText(getString(R.string.loading));
                    getBoobuzData(category);
                }else if (footTv.getText().equals(getString(R.string.sReload))){
                    footTv.setText(getString(R.string.loading));
                    getMoreBoobuzData(category);
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle switches between a single-column list (itemType 1, linear layout manager) and
        // a two-column staggered grid (itemType 2).
        img_switch_menu.setVisibility(View.VISIBLE);
        img_switch_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (itemType == 2) {
                    recyclerView.setBackgroundResource(R.drawable.list_item_bg);
                    img_switch_menu.setImageDrawable(getActivity().getDrawable(R.drawable.caidan));
                    recyclerView.setLayoutManager(getListLayoutManager());
                    itemType = 1;
                    boobuzAdapter.setItemType(1);
                } else {
                    recyclerView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
                    img_switch_menu.setImageDrawable(getActivity().getDrawable(R.drawable.iconset0194));
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    itemType = 2;
                    boobuzAdapter.setItemType(2);
                }
                // Attaches the wrapper again so rows are created anew under the new layout manager
                // and item type.
                recyclerView.setAdapter(mHeardAndFootWrapper);
                boobuzAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewSet();
        // The map engine is read and moved on zorroHandler. The current position becomes the
        // search center, the administrative area and the map position, and it is kept with the
        // zoom for onDestroy. Only after that does the UI thread read the arguments and start the
        // first query, so the query is centred on the position just set.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {

                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       getBundleData();
                    }
                });

            }
        });
    }

    @Override
    public void onReLoad() {
        super.onReLoad();
    }

    /**
     * Builds one tab per entry of mTypes, selects the tab for currType and starts its query.
     * Example: currType 18 sits at index 4, so category becomes "18"; a type missing from mTypes
     * falls back to index 0 and category "all".
     */
    private void getTabData(int currType) {
        tabItemList = new ArrayList<>();
        for (int i = 0, len = mTypes.length; i < len; i++) {
            TabItem item = new TabItem();
            item.poiType = mTypes[i];
            item.nameResId = strIds[i];
            tabItemList.add(item);
        }
        int tabIndex = getIndexByType(currType);
        currTabItem = tabItemList.get(tabIndex);
        poistion = tabItemList.get(tabIndex).nameResId;
        // The request takes the category as the type number in string form, or "all" for the
        // first tab.
        category = tabIndex == 0 ? "all" : mTypes[tabIndex]+"";
        setTabDatas(tabItemList, tabIndex);
        getBoobuzData(category);
    }

    /**
     * Returns the first index holding the type, or 0 (the "all" tab) when the type is absent.
     */
    private int getIndexByType(int type) {
        for (int i = 0; i < mTypes.length; i++) {
            if (mTypes[i] == type) {
                return i;
            }
        }
        return 0;
    }

    private TabAdapter.OnItemClickTabListener clickTabListener =new TabAdapter.OnItemClickTabListener() {
        @Override
        public void onItemClick(View v, int position, Object item) {
            // A tab click while a request is running is ignored, so a second query does not reset
            // the paging state under the running one.
            if (!isLoading){
                showProgressBar();
                // The click position indexes mTypes directly, matching the tab order built in
                // getTabData.
                if (position == 0 ) {
                    category = "all";
                }else {
                    category = mTypes[position] + "";
                }
                getBoobuzData(category);
            }

        }
    };

    private void initViewSet() {
        setTabOnItemClickListener(clickTabListener);
        // Each time the sticky layout reaches TOP or MID, the map markers are redrawn from
        // allBoobuzList; other states are ignored.
        setStatusListener(new BaseStickyNavLayout.StatusListener() {

            @Override
            public void onStatusCallback(BaseStickyNavLayout.Status status) {
                Log.i("MapResultNavLayout", "status=" + status);
                switch (status) {
                    case TOP:
                        showMultiPoiOnMap();
                        break;
                    case MID:
                        showMultiPoiOnMap();
                        break;
                }
            }
        });
    }
    private boolean isInitData;
    private boolean isCanLoadingMore =false;
    @Override
    public void onListBottom() {
        super.onListBottom();
        // Bottom-of-list events during a load are ignored, which keeps the same page from being
        // requested twice.
        if (!isLoading ){
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(R.string.loading);
            Debuglog.i("loadMore","pos=");
                loadMoreData();
        }
    }

    private void loadMoreData() {
        // When isLocal is true, no further pages are fetched.
        if (isLocal) {
            return;
        }
        if (Utils.isNetworkConnected()) {
            isLoading = true;
            footTv.setText(getString(R.string.loading));
            footTv.setVisibility(View.VISIBLE);
            getMoreBoobuzData(category);
        } else {
            footTv.setText(R.string.sAlertNetError);
        }
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        // The adapter and the footer wrapper are created once and reused. The first call also puts
        // the list into grid mode (itemType 2) with the gray background, matching the icon the
        // toggle in onResume expects.
        if (mHeardAndFootWrapper == null) {
            if (boobuzAdapter == null) {
                boobuzAdapter = new BoobuzMapNearAdapter(mActivity);
                boobuzAdapter.setOnItemclickListener(this);
            }
            img_switch_menu.setImageDrawable(getActivity().getDrawable(R.drawable.iconset0194));
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            itemType = 2;
            boobuzAdapter.setItemType(2);

            recyclerView.setBackgroundColor(mActivity.getResources().getColor(R.color.gray6));
            mHeardAndFootWrapper = new HeardAndFootWrapper(boobuzAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
        }
        return mHeardAndFootWrapper;
    }

    /**
     * Clears the footer text and sizes the sticky header from canScroll: half the screen height
     * when scrollable, the full height when not. It then reads the "currType" argument (default
     * mTypes[0], the "all" tab) and builds the tabs, which also starts the first query.
     */
    private void getBundleData() {
        footTv.setText("");
        if (canScroll) {
            setCanScroll(true);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity) / 2);
        } else {
            setCanScroll(false);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity));
        }
        Bundle extras = getArguments();
        int currType = mTypes[0];
        if (extras != null) {
            currType=extras.getInt("currType", mTypes[0]);

        }
        getTabData(currType);

    }
    @Override
    public void showMultiPoiOnMap() {
        if (allBoobuzList != null && allBoobuzList.size() > 0) {
            int count = allBoobuzList.size();
            if (count > 5) {
                count = 5;
            }
            final MrBoobuzIconBean[] boobuzIcons = new MrBoobuzIconBean[count];
            for (int i = 0; i < boobuzIcons.length; i++) {
                MrBoobuzIconBean boobuzIconBean = new MrBoobuzIconBean();
                BoobuzInfoBean bean = allBoobuzList.get(i);
                long userId = bean.getId();
                CTopWnd.GetBoobuzInfoByUserId(userId);
                MPoint mPoint = MathLib.LatLon2Mercat(bean.getLat(), bean.getLng());
                boobuzIconBean.x = mPoint.x;
                boobuzIconBean.y = mPoint.y;
                boobuzIconBean.z = 0;
                boobuzIconBean.fHeading = 0;
                boobuzIconBean.bIsMe = false;
                // A gender value of 2 gives a female icon; every other value gives a male one.
                boobuzIconBean.bMale = bean.getGender() != 2;
                if (userId > 0) {
                    // Avatar and profile types come from the locally stored user record. If the
                    // record is missing or either string is not a number, the exception is
                    // swallowed and both fields keep their defaults.
                    UserInfo userInfo = UserInfoOperDb.getInstance().findUserInfo(userId);
                    try {
                        boobuzIconBean.nAvatarType = Integer.parseInt(userInfo.getAvatar());
                        boobuzIconBean.nProfileType = Integer.parseInt(userInfo.getCategory());
                    } catch (Exception e) {
                    }
                }
                boobuzIconBean.nHatType = bean.getMiles();
                boobuzIconBean.lBoobuzId = userId;
                boobuzIconBean.bIsMyFollower = false;
                boobuzIconBean.sImageUrl = bean.getImage();
                boobuzIconBean.sNickName = bean.getNickname();
                boobuzIconBean.updateTime = 0;
                boobuzIcons[i] = boobuzIconBean;
            }
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.SetBoobuzIcon(boobuzIcons);
                        }
                    });
            final PoiIdPosBean[] pois = new PoiIdPosBean[count];
            final RecommendPOIBean [] recomPois = new RecommendPOIBean[count];
            for (int i = 0; i < pois.length; i++) {
                PoiIdPosBean mapIdPos = new PoiIdPosBean();
                BoobuzInfoBean bean = allBoobuzList.get(i);
                long userId = bean.getId();
                 SearchResultItem resultItem = CTopWnd.GetBoobuzInfoByUserId(userId);
                MPoint mPoint = MathLib.LatLon2Mercat(bean.getLat(), bean.getLng());
                mapIdPos.m_fx = mPoint.x;
                mapIdPos.m_fy = mPoint.y;
                // Assumes the engine returns an item for every user id here.
                mapIdPos.m_nPoiId = resultItem.getM_poiId();
                pois[i] = mapIdPos;
                recomPois[i] = PoiUtils.searchResult2RecommendPOI(resultItem);
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the single searched POI and its show type (-1) before showing the
                    // batch; Apply and refreshMap then redraw the map with the new markers.
                    CTopWnd.SetSearchedPoiId(-1);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.ShowMultiNearbyPOIonMap(pois);
                    CTopWnd.AddOnLineMapPOI(recomPois, 1);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();
                }
            });
        }
    }

    @Override
    public void loadOnlinePoiForMap() {

    }

    @Override
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only when needSetmapCenter is set, the map moves back to the saved position and zoom,
        // and the nearby markers are cleared by passing null.
        if (needSetmapCenter)
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(mPoint.x, mPoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                    CTopWnd.ShowMultiNearbyPOIonMap(null);
                }
            });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean isLocal = false;
    private List<Long> lastIdsList = new ArrayList<>();
    /**
     * Starts a new query. Every paging counter, buffer and id list is reset, and the request goes
     * out with range 0 and count 0, centred on the current map position converted to latitude and
     * longitude. The response's count and radius are stored for later pages. An empty array, no
     * visible entry or an empty page ends in NO_BOOBUZ_DATA; a parse error or a failed request
     * ends in LOAD_DATA_FAIL.
     */
    public void getBoobuzData(String category) {
        showProgressBar();
        isCanLoadingMore=false;
        displayCount=0;
        allBoobuzList.clear();
        lastIdsList.clear();
        oneQuestList.clear();
        range=0;
        loadCount=0;
        isLoading  = true;
        LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
        HttpServicesImp.getInstance().getBoobuzInforAround(point.dlng, point.dlat, range, category, loadCount, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String content, boolean isOk) {
                if(isOk){
                    try {
                        JSONObject object = new JSONObject(content);
                        loadCount = object.optInt("count");
                        range = object.optInt("radius");

                        JSONArray array = object.optJSONArray("boobuzList");
                        if (array != null && array.length() > 0) {
                            Gson gson = new Gson();
                            List<BoobuzInfoBean> boobuzList = gson.fromJson(array.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                            }.getType());
                            List<BoobuzInfoBean> mList = new ArrayList();
                            if (boobuzList != null && boobuzList.size() > 0) {
                                for (int i = 0; i < boobuzList.size(); i++) {
                                    if (boobuzList.get(i).isVisible()) {
                                        mList.add(boobuzList.get(i));
                                    }
                                }
                            }

                            // When no entry is visible, the buffer stays empty from the reset
                            // above, which leads to an empty page and NO_BOOBUZ_DATA below.
                            if (mList.size()>0) {
                                BoobuzLogic.getInstance().sortBoobuz(mList);
                                oneQuestList.clear();
                                oneQuestList.addAll(mList);
                            }

                            // Page-size rule shared with getMoreBoobuzData: take mRequestCount
                            // (10) items unless fewer than 20 remain, in which case take all the
                            // rest, so no small tail page is left. Example: 25 buffered and 0
                            // shown gives 10; then 25 buffered and 10 shown gives 15, indices 10
                            // to 24; 15 buffered and 0 shown gives all 15.
                            int totalNumber=oneQuestList.size();
                            int number;
                            if (displayCount+mRequestCount*2>totalNumber){
                                number=totalNumber-displayCount;
                            }else{
                                number=mRequestCount;
                            }
                            List<BoobuzInfoBean> list=new ArrayList<>();
                            for (int i=displayCount;i<displayCount+number;i++){
                                try {
                                    list.add(oneQuestList.get(i));
                                }catch (Exception e){
                                    continue;
                                }

                            }
                            if (list.size()==0){
                                mHandler.sendEmptyMessage(NO_BOOBUZ_DATA);
                            }else{
                                getBoobuzInforList(list);
                            }
                        }else{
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
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);

            }
        });
    }
    /**
     * Message codes for mHandler: local list ready (8), first page ready (1), empty first page (2)
     * and first-load failure (5); below them, later page ready (3), no further data (4) and
     * later-page failure (6).
     */
    private final  int INTI_LOCAL=8;
    private final  int INIT_BOOBUZ_DATA=1;
    private final  int NO_BOOBUZ_DATA=2;
    private final  int LOAD_DATA_FAIL=5;

    private final  int LOAD_MORE_BOOBUZ_DATA=3;
    private final  int NO_MORE_BOOBUZ_DATA=4;
    private final  int LOAD_MORE_DATA_FAIL=6;
    @Override
    public LinearLayoutManager getListLayoutManager() {
        // Created once and reused each time the toggle in onResume switches back to list mode.
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        return linearLayoutManager;
    }

    /**
     * Reads saved users around the current position, category "all", on a new thread, then lets
     * mHandler show them through INTI_LOCAL.
     */
    private void showLocalBoobuz() {
        showProgressBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                localList = BoobuzOperDb.getInstance().findAroudBoobuz(CTopWnd.GetPosition(), "all");
                mHandler.sendEmptyMessage(INTI_LOCAL);
            }
        }).start();
    }
    /**
     * Chooses the failure message by displayCount. A value of 0 means the first page failed, so
     * the footer offers a full reload; otherwise only the next page is retried.
     */
    private void notifyData() {
            if (displayCount==0) {
                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
            } else {
                mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadComplete();
            showRecycleView();
            switch (msg.what) {
                case INIT_BOOBUZ_DATA:
                    isCanLoadingMore=true;
                    isLoading = false;
                    // The first page replaces the adapter data. displayCount then becomes the size
                    // of allBoobuzList, that list is saved to the local database, and its first
                    // five users are drawn on the map.
                    final List<BoobuzInfoBean> recivedBoobuzList = (List<BoobuzInfoBean>) msg.obj;
                    boobuzAdapter.setDatas(recivedBoobuzList);
                    notifyDataChanged();
                    if (allBoobuzList!=null&& allBoobuzList.size()>0) {
                        displayCount = allBoobuzList.size();
                        BoobuzOperDb.getInstance().saveOrUpdateAll(allBoobuzList);
                    }else{
                        displayCount=0;
                    }
                    showMultiPoiOnMap();
                    break;
                case NO_BOOBUZ_DATA:
                    isCanLoadingMore=true;
                    isLoading = false;
                    footTv.setText(R.string.sNoMoreData);
                    footTv.setVisibility(View.VISIBLE);
                    isInitData=true;
                    boobuzAdapter.setDatas(new ArrayList<BoobuzInfoBean>());
                    notifyDataChanged();
                    break;
                case INTI_LOCAL:
                    if (localList == null || localList.size() == 0) {
                        // With nothing to add, this returns before sorting, but only after the
                        // progress state has already been cleared above.
                        return;
                    }
                    BoobuzLogic.getInstance().sortBoobuz(localList);
                    boobuzAdapter.addDatas(localList, false);
                    notifyDataChanged();
                    break;
                case LOAD_MORE_BOOBUZ_DATA:
                    isCanLoadingMore=true;
                    isLoading = false;
                    footTv.setVisibility(View.GONE);
                    // Passes allBoobuzList to addDatas, then sets displayCount to its size so the
                    // next page starts after every user delivered so far.
                    boobuzAdapter.addDatas(allBoobuzList, false);
                    notifyDataChanged();
                    displayCount=allBoobuzList.size();
                    List<BoobuzInfoBean> recivedList=   boobuzAdapter.getDatas();
                    // Both branches call the same sort, so any preSortPosition other than 0
                    // re-sorts the adapter's list.
                    if (preSortPosition==1){
                        BoobuzLogic.getInstance().sortBoobuz(recivedList,preSortPosition);
                    }else if (preSortPosition!=0&&preSortPosition!=1){
                        BoobuzLogic.getInstance().sortBoobuz(recivedList,preSortPosition);
                    }
                   break;
                case NO_MORE_BOOBUZ_DATA:
                    isCanLoadingMore=true;
                    isLoading = false;
                    isHasMoreData=false;
                    // The no-more-data footer text also makes a tap on the footer do nothing.
                    footTv.setText(R.string.sNoMoreData);
                    footTv.setVisibility(View.VISIBLE);
                    break;
                case LOAD_DATA_FAIL:
                    isCanLoadingMore=true;
                    isLoading = false;
                    footTv.setText(R.string.sLoadFailed);
                    footTv.setVisibility(View.VISIBLE);
                    // On a failed first load, any users read by showLocalBoobuz are appended so
                    // the list is not left empty.
                    if(localList!=null){
                        boobuzAdapter.addDatas(localList, false);
                        notifyDataChanged();
                    }
                    int localNum = 0;
                    if (localList!=null){
                        localNum = localList.size();
                    }
                    break;
                case LOAD_MORE_DATA_FAIL:
                    isCanLoadingMore=true;
                    isLoading = false;
                    // The sReload text is what lets a tap on the footer retry getMoreBoobuzData.
                    footTv.setText(R.string.sReload);
                    break;
            }
        }
    };
    /**
     * Notifies through the wrapper so the footer row is recounted as well, and does nothing before
     * getListAdapter has built the wrapper. The update is skipped only when the list is both
     * scrolling and computing its layout, because RecyclerView rejects data-change calls made
     * during layout.
     */
    private void notifyDataChanged() {
        if (mHeardAndFootWrapper == null) {
            return;
        }
        if (getRecycleView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                || !getRecycleView().isComputingLayout()) {
            mHeardAndFootWrapper.notifyDataSetChanged();
        }
    }
    @Override
    public void onItemClick(View v, final int position, Object item) {
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
        BoobuzInfoBean bean =  boobuzAdapter.getDatas().get(position);
        List<InfoBarItem> datas=new LinkedList<>();
        SearchResultItem resultItem = CTopWnd.GetBoobuzInfoByUserId(bean.getId());

        InfoBarItem item=PoiLogic.getInstance().searchResult2Inforbar(resultItem,bean.getId(),"");
        item.buzSelectTab =0;
        // The tapped user's coordinates are passed on only when that user's permission toward the
        // current user allows showing position; otherwise 0,0 is sent.
        item.showPosition = BaseContactUtil.getInstance().isShowPosition(ImDb.getPermissionToMe(bean.getId()));
        if (item.showPosition){
            item.m_fx = resultItem.m_fx;
            item.m_fy = resultItem.m_fy;
        }else{
            item.m_fx = 0;
            item.m_fy = 0;
        }
        datas.add(item);
        SearchLogic.getInstance().clickItemShowFullPoiInfo(mActivity,datas,item,1,-1);
            }
        });
    }

    /**
     * Delivers the next page of the current query. With range at 20000 or more and every buffered
     * user shown, it stops with NO_MORE_BOOBUZ_DATA. If the buffer still holds unshown users, the
     * page is cut from it without a request. Otherwise the server is asked again with the stored
     * range and count, and the reply is merged into the buffer; a parse error or a failed request
     * gives LOAD_MORE_DATA_FAIL.
     */
    private void getMoreBoobuzData(String category) {
        if (range>=20000&& oneQuestList.size()==displayCount){
            mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
            return;
        }

        if (displayCount<oneQuestList.size()){
            int totalNumber=oneQuestList.size();
            int number;
            if (displayCount+mRequestCount*2>totalNumber){
                number=totalNumber-displayCount;
            }else{
                number=mRequestCount;
            }
            List<BoobuzInfoBean> list=new ArrayList<>();
            for (int i=displayCount;i<displayCount+number;i++){
                try {
                list.add(oneQuestList.get(i));
                }catch (Exception e){
                   continue;
                }
            }
            if (list.size()==0){
                mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
            }else{
                getBoobuzInforList(list);
            }
        }else {
            LatLngPoint point = MathLib.Mercat2LatLon(CTopWnd.GetPosition());
            HttpServicesImp.getInstance().getBoobuzInforAround(point.dlng, point.dlat, range, category, loadCount, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String content, boolean isOk) {
                    if (isOk) {
                        try {
                            JSONObject object = new JSONObject(content);
                            loadCount = object.optInt("count");
                            range = object.optInt("radius");

                            JSONArray array = object.optJSONArray("boobuzList");
                            if (array != null && array.length() > 0) {
                                Gson gson = new Gson();
                                List<BoobuzInfoBean> boobuzList = gson.fromJson(array.toString(), new TypeToken<List<BoobuzInfoBean>>() {
                                }.getType());
                                List<BoobuzInfoBean> mList = new ArrayList();
                                if (boobuzList != null && boobuzList.size() > 0) {
                                    for (int i = 0; i < boobuzList.size(); i++) {
                                        if (boobuzList.get(i).isVisible()) {
                                            mList.add(boobuzList.get(i));
                                        }
                                    }
                                }
                                // getDiffBoobuzBean receives the ids already handed to
                                // getBoobuzInforList together with the new visible entries. Only
                                // its result is sorted and appended to the buffer, and an empty
                                // result sends NO_MORE_BOOBUZ_DATA.
                                loadMoreList = BoobuzLogic.getInstance().getDiffBoobuzBean(lastIdsList, mList);
                                if (loadMoreList != null && loadMoreList.size() > 0) {
                                    BoobuzLogic.getInstance().sortBoobuz(loadMoreList);
                                    oneQuestList.addAll(loadMoreList);
                                    int totalNumber = oneQuestList.size();
                                    int number;
                                    if (displayCount + mRequestCount * 2 > totalNumber) {
                                        number = totalNumber - displayCount;
                                    } else {
                                        number = mRequestCount;
                                    }
                                    List<BoobuzInfoBean> list = new ArrayList<>();
                                    for (int i = displayCount; i < displayCount + number; i++) {
                                        try {
                                        list.add(oneQuestList.get(i));
                                        }catch (Exception e){
                                            continue;
                                        }
                                    }

                                    if (list.size() == 0) {
                                        mHandler.sendEmptyMessage(NO_MORE_BOOBUZ_DATA);
                                    } else {
                                        getBoobuzInforList(list);
                                    }
                                } else {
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
                public void onFailure(HttpException error, String msg) {
                    mHandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                }
            });
        }
    }

    /**
     * Prepares one page for display. On zorroHandler it records each id in lastIdsList, builds map
     * icon data and refreshes the cached nickname and image through Tools.updateUserInfo, then
     * asks the server for counts, rank, summary and photos of those users. On an answer, the page
     * is sorted, appended to allBoobuzList and reported to mHandler as the first or a later page
     * according to displayCount. A null body, an unparseable reply or a failed request goes to
     * notifyData instead.
     */
    private synchronized void getBoobuzInforList(final List<BoobuzInfoBean> boobuzList) {

        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                final MrBoobuzIconBean [] boobuzIcons = new MrBoobuzIconBean[boobuzList.size()];

                for (int i=0; i < boobuzList.size(); i++) {
                    BoobuzInfoBean bean = boobuzList.get(i);
                    lastIdsList.add(bean.getId());
                    MrBoobuzIconBean icon = new MrBoobuzIconBean();
                    MPoint mPoint = MathLib.LatLon2Mercat(bean.getLat(),bean.getLng());
                    icon.x = mPoint.x;
                    icon.y = mPoint.y;
                    icon.bIsMe = bean.getId()==SettingUtil.getInstance().getUserId();
                    icon.bMale = bean.getGender() !=2;
                    try {
                        // The follower flag is taken only when loginSuccess() is positive; any
                        // exception leaves it false.
                        icon.bIsMyFollower = SettingUtil.getInstance().loginSuccess() > 0 ? bean.getIsMyFollower() : false;
                    } catch (Exception e) {
                        icon.bIsMyFollower = false;
                    }
                    // An avatar that is not a number leaves 0, and a null avatar is forced to 0 as
                    // well.
                    int avatar = 0;
                    try {
                        avatar = Integer.parseInt(bean.getAvatar());
                    } catch (Exception ignored) {}
                    if (bean.getAvatar() == null){
                        avatar = 0;
                    }
                    icon.nAvatarType = avatar;
                    icon.nHatType = bean.getMiles();
                    try {
                        int category = Integer.parseInt(bean.getCategory());
                        icon.nProfileType = category;
                    } catch (Exception exception) {
                        icon.nProfileType = 0;
                    }
                    icon.lBoobuzId = bean.getId();
                    icon.sImageUrl = bean.getImage();
                    icon.sNickName = bean.getNickname();
                    Tools.updateUserInfo(icon.lBoobuzId, icon.sNickName, icon.sImageUrl);
                    boobuzIcons[i] = icon;
                }

                BoobuzParameter parameter = new BoobuzParameter();
                parameter.setUserId(SettingUtil.getInstance().getUserId());
                List<BoobuzParamInfo> infos = new ArrayList<>();
                for (int i =0; i < boobuzList.size(); i++) {
                    BoobuzInfoBean bean = boobuzList.get(i);
                    // Each user is requested by putting the user id in the poiId field with
                    // resource type 3, while the bean's own poiId is set to 0.
                    bean.setPoiId(0);
                    BoobuzParamInfo info = new BoobuzParamInfo();
                    info.setPoiId(bean.getId());
                    info.setPoiResourceType(3);
                    infos.add(info);
                }
                parameter.setIdArray(infos);

                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(parameter.getIdArray()), new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String content, boolean isOk) {
                        if (content == null) {
                            notifyData();
                            return;
                        }

                        try {
                            // The reply goes through CTopWnd.RevertJSONPhotoSequence before
                            // parsing. Each "infor" entry is matched to the page by comparing its
                            // poiId with the user id; the first match is updated and the inner
                            // loop stops.
                            String infor = CTopWnd.RevertJSONPhotoSequence(content);
                            JSONArray photosInfo = new JSONObject(infor).optJSONArray("infor");
                            if (photosInfo != null && photosInfo.length() > 0) {
                                for (int i = 0, len = photosInfo.length(); i < len; i++) {
                                    JSONObject photoObject = photosInfo.optJSONObject(i);
                                    long poiId = photoObject.optLong("poiId");
                                    for (int j = 0, size = boobuzList.size(); j < size; j++) {
                                        BoobuzInfoBean bean = boobuzList.get(j);
                                        if (poiId == bean.getId()) {
                                            if (bean.getId() == 535) {
                                                Debuglog.i("dd", "" + photoObject.optDouble("rank"));
                                            }
                                            bean.setLikeNum(photoObject.optInt("likeNum"));
                                            bean.setTalkNum(photoObject.optInt("talkNum"));
                                            bean.setReadNum(photoObject.optInt("readNum"));
                                            bean.setRank((float) photoObject.optDouble("rank"));
                                            JSONObject profile = photoObject.optJSONObject("profile");
                                            if (profile != null) {
                                                bean.setSummary(profile.optString("content"));
                                            }
                                            JSONArray photos = photoObject.optJSONArray("poiPhotos");
                                            if (photos != null) {
                                                List<PhotoInfo> list = new ArrayList<>();
                                                for (int k = 0, count = photos.length(); k < count; k++) {
                                                    JSONObject photo = photos.getJSONObject(k);
                                                    PhotoInfo info = new PhotoInfo();
                                                    info.setPhotoId(photo.optLong("photoId"));
                                                    info.setThumUrl(photo.optString("thumUrl"));
                                                    info.setUrl(photo.optString("url"));
                                                    info.setVideoUrl(photo.optString("videoUrl"));
                                                    list.add(info);
                                                }
                                                bean.setPhoto(list);
                                            }
                                            break;
                                        }
                                    }
                                }
                                BoobuzLogic.getInstance().sortBoobuz(boobuzList);
                                allBoobuzList.addAll(boobuzList);
                                if (displayCount==0){
                                    mHandler.sendMessage(mHandler.obtainMessage(INIT_BOOBUZ_DATA, boobuzList));
                                }else{
                                    mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
                                }

                            } else {
                                // A missing or empty "infor" array with a successful status still
                                // shows the page, only without the extra details.
                                if (isOk) {
                                    BoobuzLogic.getInstance().sortBoobuz(boobuzList);
                                    allBoobuzList.addAll(boobuzList);
                                    if (displayCount==0){
                                        mHandler.sendMessage(mHandler.obtainMessage(INIT_BOOBUZ_DATA, boobuzList));
                                    }else{
                                        mHandler.sendEmptyMessage(LOAD_MORE_BOOBUZ_DATA);
                                    }
                                }else{
                                    notifyData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyData();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        notifyData();
                    }
                });
            }
        });
    }
}

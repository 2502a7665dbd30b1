/*
 * Shows a tabbed, scrollable list of nearby points of interest for one category and marks the
 * first results on the map. Setup reads the map position on the engine thread
 * (CommonApplication.zorroHandler), builds one tab per POI type or brand from the arguments or
 * from the engine, and each tab selection runs intitListData. That posts either an offline search
 * in the downloaded map package or an online search for pages of 20 results. Every answer comes
 * back to mHanler as an INIT_DATA, LOAD_DATA or NO_MORE_DATA message, which fills mListObject and
 * the adapter. mList, loadList, retRange, loadnumber, poiType and brandId are shared by the UI
 * thread, the engine thread and the online callbacks, and load-more paging reads state left behind
 * by the first page.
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
import android.text.TextUtils;
import android.util.Log;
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
import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.adapters.MapNearAdapter;
import com.synoria.map.adapters.TabAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiHistoryLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNavLayout;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidImgInfo;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the adapter's item click listener, the fragment gets taps on result rows in onItemClick.
 */
public class MapNearFragment extends BaseStickyMapNearbyFragment implements MapNearAdapter.OnItemClickListener {

    private View view;
    /**
     * Results for the current tab. intitListData sets it to null until the first page arrives, and
     * LOAD_DATA appends every later page, so it holds all loaded items for the map markers and for
     * the info bar list built in onItemClick.
     */
    private List<SearchResultItem> mList;
    /**
     * Static, so the value outlives the fragment: getTabData sets it to the first tab's name
     * resource id, and a tab click sets it to the clicked tab's id.
     */
    public static int poistion = -1;
    /**
     * Search center in Mercator engine coordinates, read in onActivityCreated or resetMapCenter;
     * every search uses it and onDestroy may restore it.
     */
    private MPoint mPoint;
    /**
     * Zoom level taken with mPoint, put back in onDestroy when needSetmapCenter is set.
     */
    private float mOrigZoomLevel;
    /**
     * Category from the arguments; it is used to look up tab types when none are passed, and with
     * brandId 0 it is the section key in INIT_DATA.
     */
    private int mCategory;
    private int subType;//默认打开的poitype
    private TabItem currTabItem;
    /**
     * POI type of the selected tab. The posted searches read it when their runnable runs, and the
     * online callbacks compare it to spot a tab switch.
     */
    private int poiType;
    /**
     * Created once in getListAdapter; INIT_DATA replaces its rows with setDatas and LOAD_DATA
     * appends with addDatas.
     */
    private MapNearAdapter mNearAdapter;
    private float mCenterRatio;
    private View footerView;
    /**
     * Brand of the selected tab: 0 means a search by type, a value above 0 a brand search, except
     * for sponsor types offline.
     */
    private int brandId = 0;
    private String categoryName;
    /**
     * Range the engine reports after the last offline search; the next load-more page starts from
     * it, and a value of 100 or more ends paging.
     */
    private float retRange=0;
    /**
     * Wraps mNearAdapter with header and footer views; this wrapper, not mNearAdapter, is what the
     * list shows.
     */
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private int subBrandType = 0;//三级搜索类型
    public int portraitNumber  = 5;
    /**
     * Taken from the arguments; it picks a half-screen or full-screen sticky height.
     */
    private boolean canScroll = true;
    /**
     * mHanler is built with the no-argument Handler constructor, so it handles messages on the
     * looper of the thread that constructs the fragment; all list and footer changes go through
     * it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHanler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has finished or been destroyed, such as late
            // search results, are dropped here.
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()){
                return;
            }
            switch (msg.what) {
                case INIT_DATA:
                    // INIT_DATA builds the first page; the first header view is removed before the
                    // results are shown.
                    if (mHeardAndFootWrapper.getHeadersCount() > 0) {
                        mHeardAndFootWrapper.removeHearderView(0);
                    }
                    loadComplete();
                    showRecycleView();
                    // Section key for creatNear and createDidian: for a brand tab it is the
                    // engine's category type lookup, for brandId 0 it is the category itself, and
                    // a negative brandId leaves it 0.
                    int poi = 0;
                    if (brandId > 0){
                        poi = CTopWnd.GetCategoryInfoPoiTypes(mCategory,false);
                    } else if (brandId == 0){
                        poi = mCategory;
                    }
                    if (mList != null && mList.size() > 0){
                        // An online first page asks for 20 items, so fewer than 20 turns load-more
                        // off while exactly 20 leaves it on; the footer text is set to
                        // no-more-data in both cases.
                        if (mList.get(0).isOnline){
                            if (mList.size()<20){
                                footTv.setText(R.string.sNoMoreData);
                                isCanLoadingMore = false;
                            } else {
                                footTv.setText(R.string.sNoMoreData);
                                isCanLoadingMore = true;
                            }
                        } else {
                            // Offline paging stops when the range has reached 100 or the first
                            // page (loadList is the same list as mList here) held fewer than 10
                            // items; for example, 15 items at range 40 keeps load-more on.
                            if (retRange >=100 || loadList.size() < 10){
                                isCanLoadingMore = false;
                                mHanler.sendEmptyMessage(NO_MORE_DATA);
                            } else {
                                isCanLoadingMore = true;
                                footTv.setText(R.string.sPushToRefresh);
                            }
                        }
                        // The rows are rebuilt from scratch, with section objects inserted after
                        // fixed positions. With 7 results the list becomes r0, r1, Group,
                        // HotCommend, NearBrand, FoodCommend (only for section 3003), the ad if
                        // one matches, r2, r3, r4, NearCommend, r5, r6.
                        mListObject.clear();
                        notifyDataChanged();
                        if (mList.size() == 0) {
                            creatNear(poi);
                            createDidian(poi);
                        } else if (mList.size() == 1) {
                            mListObject.add(mList.get(0));
                            creatNear(poi);
                            createDidian(poi);
                            MapNearAdapter.PoiAd poiAd = creatPoiAd(poiType);
                            if (poiAd != null) {
                                mListObject.add(poiAd);
                                if (Tools.isChinese()){
                                    // Each ad shown is recorded under poiType plus 100040000, for
                                    // example 100043003 for type 3003, and only when
                                    // Tools.isChinese() is true.
                                    StaticRecordLogic.getInstance().addRecord(poiType + 100040000);
                                }
                            }
                        } else if (mList.size() > 1 && mList.size() <= 2) {
                            for (int i = 0; i < mList.size(); i++) {
                                mListObject.add(mList.get(i));
                                if (i == 1) {
                                    creatNear(poi);
                                    createDidian(poi);
                                    MapNearAdapter.PoiAd poiAd = creatPoiAd(poiType);
                                    if (poiAd != null) {
                                        mListObject.add(poiAd);
                                        if (Tools.isChinese()){
                                            StaticRecordLogic.getInstance().addRecord(poiType + 100040000);
                                        }
                                    }
                                }
                            }
                        } else if (mList.size() > 2 && mList.size() < 5){
                            for (int i = 0; i < mList.size(); i++) {
                                mListObject.add(mList.get(i));
                                if (i == 1) {
                                    creatNear(poi);
                                    MapNearAdapter.PoiAd poiAd = creatPoiAd(poiType);
                                    if (poiAd != null) {
                                        mListObject.add(poiAd);
                                        if (Tools.isChinese()){
                                            StaticRecordLogic.getInstance().addRecord(poiType + 100040000);
                                        }
                                    }
                                }
                                if (i == mList.size() - 1){
                                    createDidian(poi);
                                }
                            }
                        } else {
                            // Five or more results: NearCommend follows the fifth row, so any
                            // further rows come after it.
                            for (int i = 0; i < mList.size(); i++) {
                                mListObject.add(mList.get(i));
                                if (i == 1) {
                                    creatNear(poi);
                                    MapNearAdapter.PoiAd poiAd = creatPoiAd(poiType);
                                    if (poiAd != null) {
                                        mListObject.add(poiAd);
                                        if (Tools.isChinese()){
                                            StaticRecordLogic.getInstance().addRecord(poiType + 100040000);
                                        }
                                    }
                                }
                                if (i == 4) {
                                    createDidian(poi);
                                }
                            }

                        }
                        // The adapter gets the assembled rows, the list jumps to the top, and up
                        // to five results are drawn on the map.
                        mNearAdapter.setDatas(mListObject);
                        getRecycleView().scrollToPosition(0);
                        notifyDataChanged();
                        showMultiPoiOnMap();
                    } else {
                        // No results: only the nearby block is shown, the map highlight and nearby
                        // markers are cleared on the engine thread, and paging is turned off.
                        mListObject.clear();
                        notifyDataChanged();
                        creatNear(poi);
                        mNearAdapter.setDatas(mListObject);
                        CommonApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MapLogic.cancelHighLight();
                                CTopWnd.ShowMultiNearbyPOIonMap(null);
                            }
                        });
                        isCanLoadingMore = false;
                        if (mHeardAndFootWrapper.getHeadersCount() > 0){
                            mHeardAndFootWrapper.removeHearderView(0);
                        }
                        footTv.setText(R.string.sNoMoreData);
                        notifyDataChanged();
                    }

                    break;
                case LOAD_DATA:
                    // LOAD_DATA appends one more page and re-enables onListBottom. The page is
                    // also added to mList so that onItemClick and showMultiPoiOnMap see every
                    // loaded item.
                    isCanLoadingMore = true;
                    loadListObject.clear();
                    loadListObject.addAll(loadList);
                    if (mList != null){
                        mList.addAll(loadList);
                    }
                    mNearAdapter.addDatas(loadListObject);
                    notifyDataChanged();
                    break;
                case NO_MORE_DATA:
                    footTv.setText(R.string.sNoMoreData);
                    break;
                case LOAD_POI_TYPE_DATA:
                    // LOAD_POI_TYPE_DATA means the engine has filled poiTypeList from the
                    // category, so the tabs are built without brand ids or names.
                    getTabData(poiTypeList,null,null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Values of msg.what for mHanler; removeRunable drops pending INIT_DATA and NO_MORE_DATA
     * messages.
     */
    private final int INIT_DATA = 1;
    private final int LOAD_DATA = 2;
    private final int NO_MORE_DATA = 3;
    private final int LOAD_POI_TYPE_DATA = 4;

    /**
     * Rows of the first page as the adapter gets them: SearchResultItem objects mixed with
     * MapNearAdapter section objects and an optional ad.
     */
    private List<Object> mListObject = new LinkedList<Object>();
    private Activity mActivity;

    /**
     * A tab click copies the tab's type and brand into poiType and brandId before intitListData,
     * because the posted search and the online callbacks read those fields.
     */
    private TabAdapter.OnItemClickTabListener clickTabListener = new TabAdapter.OnItemClickTabListener() {
        @Override
        public void onItemClick(View view, int position, Object tag) {
            currTabItem = tabItemList.get(position);
            poiType = currTabItem.poiType;
            brandId = currTabItem.brandId;
            showProgressBar();
            intitListData();
            // tag is the clicked TabItem, and its name resource id goes into the static poistion.
            TabItem currItem = (TabItem) tag;
            if (currItem != null) {
                poistion = currItem.nameResId;
            }
        }
    };

    private TextView footTv;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity is captured and the footer is inflated before the base view is created, so
        // getListAdapter can attach footerView and later messages can write to footTv.
        mActivity = getActivity();
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewSet();
        // The map position is read on the engine thread, and the engine's search center, admin
        // area and position are all set to it. Only after that does getBundleData run on the UI
        // thread, so mPoint is set before the first search uses it.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter(mPoint.x,mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x,mPoint.y);
                CTopWnd.SetPosition(mPoint.x,mPoint.y);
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
        intitListData();
    }

    private void initViewSet() {
        // Tab clicks go to clickTabListener; when the sticky layout reaches TOP or MID, the
        // current results are drawn on the map again.
        setTabOnItemClickListener(clickTabListener);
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

    @Override
    public void onListBottom() {
		super.onListBottom();
        // The flag is cleared at once, so repeated bottom callbacks cannot start overlapping
        // loads. LOAD_DATA or a failed online page sets it again.
        if (isCanLoadingMore) {
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(R.string.loading);
            Debuglog.i("loadMore", "pos=");
            loadData();
            isCanLoadingMore = false;
        }
    }

    LinearLayoutManager linearLayoutManager;

    @Override
    public LinearLayoutManager getListLayoutManager() {
        // Built on first use and reused after that.
        if (linearLayoutManager == null){
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        return linearLayoutManager;
    }

    @Override
    public RecyclerView.Adapter getListAdapter() {
        // The adapter and its wrapper are made on the first call only, with footerView as the
        // footer; notifyDataChanged refreshes through this wrapper.
        if (mHeardAndFootWrapper == null) {
            if (mNearAdapter == null) {
                mNearAdapter = new MapNearAdapter(mActivity, getRecycleView());
                mNearAdapter.setOnItemclickListener(this);
                mNearAdapter.setOnListItemClickListener(this.getOnListItemClickCallback());
            }
            mHeardAndFootWrapper = new HeardAndFootWrapper(mNearAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
        }
        return mHeardAndFootWrapper;
    }

    /**
     * POI types, one per tab, taken from the arguments or from the engine by category.
     */
    private List<Integer> poiTypeList;
    private void getBundleData() {
        footTv.setText("");
        // getArguments() must be set here; a missing canScroll flag reads as false.
        Bundle bundle = getArguments();

        canScroll = bundle.getBoolean("canScroll");
        mCategory = bundle.getInt("category", 0);
        subType = bundle.getInt("subType", 0);
        // The argument named brandId is the brand tab to open first, kept in subBrandType; it is
        // not the search brand.
        subBrandType = bundle.getInt("brandId", 0);
        int[] poitypes = bundle.getIntArray("poitypes");
        int[] brandIds = bundle.getIntArray("brandIds");
        // Tabs come from the arguments only when poitypes is non-empty and brandIds has the same
        // length. Otherwise the engine lists the types of mCategory on its own thread, and
        // LOAD_POI_TYPE_DATA builds the tabs.
        if (poitypes != null && poitypes.length > 0 && brandIds != null && brandIds.length == poitypes.length){
            poiTypeList = new ArrayList<>();
            for (int type : poitypes){
                poiTypeList.add(type);
            }
            String[] brandNames = bundle.getStringArray("brandNames");
            bundle.getIntArray("brandPics");
            getTabData(poiTypeList, brandIds, brandNames);
        } else {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    int[] poitypes = CTopWnd.GetPoiTypesByCategory(mCategory);
                    poiTypeList = new ArrayList<>();
                    for (int type: poitypes){
                        poiTypeList.add(type);
                    }
                    mHanler.sendMessage(mHanler.obtainMessage(LOAD_POI_TYPE_DATA));
                }
            });
        }
        // A scrollable list opens at half the screen height, for example 960 of 1920 pixels;
        // otherwise it fills the whole screen.
        if (canScroll) {
            setCanScroll(true);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity)/2);
        } else {
            setCanScroll(false);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity));
        }
    }

    /**
     * Builds one TabItem per POI type, picks the tab to open, shows the tabs and starts the search
     * for that tab.
     */
    private void getTabData(List<Integer> poiTypeList, int[] brandIds, String[] brandNames){
        tabItemList = new ArrayList<>();
        int size = poiTypeList.size();
        for (int i = 0; i < size; i++) {
            TabItem resultItem = new TabItem();
            int poiType = poiTypeList.get(i);
            resultItem.poiType = poiType;
            // A tab gets a text resource for its type only when no brand names are given and the
            // activity is still alive; a resId of 0 leaves nameResId unchanged.
            if (brandNames == null){
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()){
                    int resId = Tools.getPoiTypeTextId(SynoriaApplication.getInstance().getResources(), poiType, mActivity.getPackageName());
                    if (resId != 0){
                        resultItem.nameResId = resId;
                    }
                }
            }
            // brandIds may be shorter than the type list, and missing entries leave brandId at 0;
            // brandNames, when given, must have an entry for every type.
            if (brandIds != null && i < brandIds.length){
                resultItem.brandId = brandIds[i];
            }
            if (brandNames != null){
                resultItem.brandName = brandNames[i];
            }
            tabItemList.add(resultItem);
        }
        // The first type of the field poiTypeList is written to PoiHistoryLogic; both callers pass
        // that same list.
        if (this.poiTypeList != null && this.poiTypeList.size() > 0){
            PoiHistoryLogic.insertPoiHistory(this.poiTypeList.get(0));
        }
        int poiPos = getPoiPos(subType, subBrandType, poiTypeList, brandIds);
        if (tabItemList != null && tabItemList.size() > 0){
            // The selected tab's type and brand become the search input, while poistion takes the
            // first tab's name resource id.
            currTabItem = tabItemList.get(poiPos);
            poistion = tabItemList.get(0).nameResId;
            setTabDatas(tabItemList, poiPos);
            poiType = currTabItem.poiType;
            brandId = currTabItem.brandId;
            intitListData();
        }
    }

    /**
     * Returns the index of the tab to open. When a brand is to be opened, this is the first
     * matching entry of brandIds, which must then be non-null; otherwise it is the first matching
     * type. No match gives 0; for example, subType 3005 with types [3003, 3005] gives 1.
     */
    private int getPoiPos(int subType1, int subBrandType1, List<Integer> poiTypes, int[] brandIds){
        int pos = 0;
        if (subBrandType1 > 0){
            int length = brandIds.length;
            for (int i = 0; i < length; i++){
                if (subBrandType1 == brandIds[i]){
                    pos = i;
                    break;
                }
            }
        } else {
            int length = poiTypes.size();
            for (int i = 0; i < length; i++){
                if (subType1 == poiTypes.get(i)){
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    private List<TabItem> tabItemList = new ArrayList<>();
    private synchronized void intitListData() {
        // Clears the previous tab's results and paging state before the new search is posted. A
        // late online answer from the old tab posts nothing.
        mList = null;
        mListObject.clear();
        if (mNearAdapter != null) {
            mNearAdapter.notifyDataSetChanged();
        }
        loadList = null;
        loadListObject.clear();
        isCanLoadingMore = false;
        loadnumber = 0;
        footTv.setText("");
        // On the engine thread the engine is first recentered on mPoint; poiType and brandId are
        // read when this runs, not when it is posted.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetSearchCenter(mPoint.x,mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x,mPoint.y);
                CTopWnd.SetPosition(mPoint.x,mPoint.y);
                // If the map package at the map center is downloaded, the engine searches offline;
                // otherwise the online service is asked.
                if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())) {
                    initOfflineData(poiType,brandId);
                } else {
                    // A type search sends the merged type as a comma list of its parts, so parts
                    // {3003, 3004} give "3003,3004"; a brand search leaves poiTypeOnline as it
                    // was.
                    if (brandId == 0) {
                        int[] types = JniMethods.SplitMergedPoiType(poiType);
                        StringBuffer typeStr = new StringBuffer();
                        for (int j = 0; j < types.length; j++) {
                            if (j > 0) {
                                typeStr.append(",");
                            }
                            typeStr.append(types[j]);
                        }
                        poiTypeOnline = typeStr.toString();
                    }
                    initOnlineData(poiType,brandId);
                }
            }
        });
    }

    private Runnable initRunnable;
    /**
     * initRunnable is kept so that removeRunable can drop it if it has not run yet.
     */
    private synchronized void initOfflineData(final int poiType, final int brandId){
        initRunnable = new Runnable() {
            @Override
            public void run() {
                SearchResultItem[] searchList;
                // Brand search unless the type is a sponsor type; sponsor types and brandId 0
                // search by type. The first page passes range 0, and loadData later passes
                // retRange.
                if (brandId > 0 && !Constant.isSponsorType(poiType)){
                    searchList = CTopWnd.GetNearbyBrandByType(poiType,brandId,0);
                } else {
                    searchList = CTopWnd.GetNearbyPoiByType(poiType,0);
                }
                // The range reached is saved for loadData.
                retRange = CTopWnd.GetLastNearbySearchRange();
                if (searchList != null && searchList.length > 0) {
                    mList = new ArrayList<SearchResultItem>(Arrays.asList(searchList));
                    // loadList shares mList's list, so INIT_DATA can check the first page size
                    // through it. With no results, mList is still null from intitListData and
                    // INIT_DATA shows the empty state.
                    loadList = mList;
                    mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                } else {
                    mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                }
            }
        };
        CommonApplication.zorroHandler.post(initRunnable);
    }

    String poiTypeOnline;
    /**
     * Set once an online search runs; loadOnlinePoiForMap does nothing until then.
     */
    boolean isOnline = false;
    BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>> mGuidBaseInfo;
    BasePoiSearcBean<OnlineObjBean<GuidImgInfo>> mGuidImgInfo;
    /**
     * Brand and type of the first online page; loadData sends them again so that later pages
     * continue the same search.
     */
    int loadBrandType,loadPoiType;
    private synchronized void initOnlineData(final int poitype, final int brandId){
        isOnline = true;
        // The online service takes latitude and longitude, so mPoint is converted; the request
        // asks for 20 results from offset 0 within a radius argument of 1000 * 100.
        final LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
        initRunnable = new Runnable() {
            @Override
            public void run() {
                if (brandId > 0) {
                    OnlineMapLogic.getInstance().asyncSearchAroundPoiByBrandAndType(brandId,poitype,
                            latLngPoint.dlat, latLngPoint.dlng, 1000 * 100,0,20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isFromCache) {
                            // The answer is dropped if brandId or poiType has changed since the
                            // request, so a result for an older tab cannot replace the new one.
                            if (brandId != MapNearFragment.this.brandId || poitype != poiType) {
                                return;
                            }
                            mGuidBaseInfo = (BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>) obj;
                            loadBrandType = brandId;
                            loadPoiType = poitype;
                            // Admin areas are keyed by their id as a string. Each entry holds the
                            // joined names in several languages plus higField, and PoiUtils uses
                            // these entries together with the POI and guide lists to build
                            // SearchResultItems.
                            if (mGuidBaseInfo != null && mGuidBaseInfo.getObj().getPoilist().size() > 0) {
                                mList = new ArrayList<>();
                                Map<String, Object> adminMap = new HashMap<>();
                                for (int o = 0; o < mGuidBaseInfo.getObj().getAdminlist().size(); o++) {
                                    AdminBean bean = mGuidBaseInfo.getObj().getAdminlist().get(o);
                                    Map<String, String> adminMapin = new HashMap<>();
                                    adminMapin.put("AdminlistName", PoiUtils.jointAdminName(bean.getName(), bean.getParentName()));
                                    adminMapin.put("AdminlistNameZH", PoiUtils.jointAdminName(bean.getNameZH(), bean.getParentNameZH()));
                                    adminMapin.put("AdminlistNameEN", PoiUtils.jointAdminName(bean.getNameEN(), bean.getParentNameEN()));
                                    adminMapin.put("AdminlistNamePY", PoiUtils.jointAdminName(bean.getNamePY(), bean.getParentNamePY()));
                                    adminMapin.put("AdminlistNameFR", PoiUtils.jointAdminName(bean.getNameFR(), bean.getParentNameFR()));
                                    adminMapin.put("higField", bean.getHigField());
                                    adminMap.put("" + bean.getId(), adminMapin);
                                }
                                mList.addAll(PoiUtils.getSearchByBrandAroundBean((Map) adminMap, mGuidBaseInfo.getObj().getPoilist(), mGuidBaseInfo.getObj().getGuidelist(), mActivity));
                                mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                            } else {
                                mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String msg) {
                            Debuglog.i("在线搜索","在线搜索失败" + e);
                            // On failure the same tab check applies, and INIT_DATA then shows
                            // whatever mList holds.
                            if (brandId != MapNearFragment.this.brandId || poitype != poiType) {
                                return;
                            }
                            mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                        }
                    });
                } else {
                    // A type search sends poiTypeOnline, the comma list made in intitListData; the
                    // admin entries in this variant also carry provinceId and adminId.
                    OnlineMapLogic.asyncSearchByTypeAround(poiTypeOnline, latLngPoint.dlat, latLngPoint.dlng, 1000 * 100, 0,20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isFromCache) {
                            if (brandId != MapNearFragment.this.brandId || poitype != poiType) {
                                return;
                            }
                            mGuidImgInfo = (BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>) obj;
                            // Only loadPoiType is saved here; loadBrandType keeps its earlier
                            // value.
                            loadPoiType = poitype;
                            if (mGuidImgInfo != null && mGuidImgInfo.getObj().getPoilist().size() > 0) {
                                mList = new ArrayList<>();
                                Map<String, Object> adminMap = new HashMap<>();
                                for (int o = 0; o < mGuidImgInfo.getObj().getAdminlist().size(); o++) {
                                    AdminBean bean = mGuidImgInfo.getObj().getAdminlist().get(o);
                                    Map<String, String> adminMapin = new HashMap<>();
                                    adminMapin.put("AdminlistName", PoiUtils.jointAdminName(bean.getName(), bean.getParentName()));
                                    adminMapin.put("AdminlistNameZH", PoiUtils.jointAdminName(bean.getNameZH(), bean.getParentNameZH()));
                                    adminMapin.put("AdminlistNameEN", PoiUtils.jointAdminName(bean.getNameEN(), bean.getParentNameEN()));
                                    adminMapin.put("AdminlistNamePY", PoiUtils.jointAdminName(bean.getNamePY(), bean.getParentNamePY()));
                                    adminMapin.put("AdminlistNameFR", PoiUtils.jointAdminName(bean.getNameFR(), bean.getParentNameFR()));
                                    adminMapin.put("higField", bean.getHigField());
                                    adminMapin.put("provinceId", bean.getProvinceId() + "");
                                    adminMapin.put("adminId", bean.getId() + "");
                                    adminMap.put("" + bean.getId(), adminMapin);
                                }
                                mList.addAll(PoiUtils.getSearchByTypeAroundBean((Map) adminMap, mGuidImgInfo.getObj().getPoilist(),mGuidImgInfo.getObj().getGuidelist(), mActivity));
                                mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                            } else {
                                mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String msg) {
                            Debuglog.i("在线搜索","在线搜索失败" + e);
                            if (brandId != MapNearFragment.this.brandId || poitype != poiType) {
                                return;
                            }
                            mHanler.sendMessage(mHanler.obtainMessage(INIT_DATA, mList));
                        }
                    });
                }
                // These log lines run right after the request is issued, before any answer comes
                // back.
                Debuglog.i("time", "1-->" + System.currentTimeMillis());
                Debuglog.i("near", poiType + "," + brandId+",end  -->" + System.currentTimeMillis());
            }
        };
        CommonApplication.zorroHandler.post(initRunnable);
    }

    private boolean fillPartnerNearby(){
        return  false;
    }

    /**
     * Set by INIT_DATA, LOAD_DATA and failed online pages; cleared by intitListData and
     * onListBottom.
     */
    private boolean isCanLoadingMore = false;
    private List<Object> loadListObject = new LinkedList<Object>();
    private List<SearchResultItem> loadList;
    /**
     * Offset of the last online page requested; it is reset to 0 for each new tab.
     */
    int loadnumber = 0;
    /**
     * Fetches the next page on the engine thread; the source is chosen again from the map package
     * at the current map center.
     */
    private void loadData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DownloadMapUtils.isMapDownloaded(CTopWnd.GetMapCenterPackageId())) {
                    // Paging ends once the range has reached 100 or the last page had fewer than
                    // 10 items, for example a page of 8.
                    if (retRange >= 100 || (loadList != null && loadList.size() < 10)){
                        mHanler.sendEmptyMessage(NO_MORE_DATA);
                        return;
                    }
                    SearchResultItem[] searchList;
                    // The same brand or type choice as initOfflineData, continued from retRange.
                    if (brandId > 0 && !Constant.isSponsorType(poiType)){
                        searchList = CTopWnd.GetNearbyBrandByType(poiType, brandId,retRange);
                    } else {
                        searchList = CTopWnd.GetNearbyPoiByType(poiType,retRange);
                    }
                    retRange = CTopWnd.GetLastNearbySearchRange();
                    if (searchList != null && searchList.length > 0) {
                        loadList = new ArrayList<SearchResultItem>(Arrays.asList(searchList));
                        mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA, loadList));
                    } else {
                        mHanler.sendEmptyMessage(NO_MORE_DATA);
                    }
                } else {
                    isOnline = true;
                    // Load-more searches around mPoint, the same center as the first page.
                    LatLngPoint latLngPoint = MathLib.Mercat2LatLon(mPoint);
                    loadList = new ArrayList<>();
                    // intitListData drops loadList, so an answer for an earlier tab or load finds
                    // another list there and is ignored.
                    final List<SearchResultItem> pageList = loadList;
                    // Offset of the next page: 20, then 40, then 60, since the first online page
                    // covered 0 to 19.
                    loadnumber +=20;
                    if (brandId > 0) {
                        // The brand page reuses loadBrandType and loadPoiType from the first page,
                        // not the current fields.
                        OnlineMapLogic.getInstance().asyncSearchAroundPoiByBrandAndType(loadBrandType,loadPoiType,
                                latLngPoint.dlat, latLngPoint.dlng, 1000 * 100,loadnumber,20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isFromCache) {
                                if (pageList != loadList) {
                                    return;
                                }
                                mGuidBaseInfo = (BasePoiSearcBean<OnlineObjBean<GuidBaseInfo>>) obj;
                                if (mGuidBaseInfo != null && mGuidBaseInfo.getObj().getPoilist().size() > 0) {
                                    Map<String, Object> adminMap = new HashMap<>();
                                    for (int o = 0; o < mGuidBaseInfo.getObj().getAdminlist().size(); o++) {
                                        AdminBean bean = mGuidBaseInfo.getObj().getAdminlist().get(o);
                                        Map<String, String> adminMapin = new HashMap<>();
                                        adminMapin.put("AdminlistName", PoiUtils.jointAdminName(bean.getName(), bean.getParentName()));
                                        adminMapin.put("AdminlistNameZH", PoiUtils.jointAdminName(bean.getNameZH(), bean.getParentNameZH()));
                                        adminMapin.put("AdminlistNameEN", PoiUtils.jointAdminName(bean.getNameEN(), bean.getParentNameEN()));
                                        adminMapin.put("AdminlistNamePY", PoiUtils.jointAdminName(bean.getNamePY(), bean.getParentNamePY()));
                                        adminMapin.put("AdminlistNameFR", PoiUtils.jointAdminName(bean.getNameFR(), bean.getParentNameFR()));
                                        adminMapin.put("higField", bean.getHigField());
                                        adminMap.put("" + bean.getId(), adminMapin);
                                    }
                                    // After the check, loadList is the list this request created,
                                    // so the page lands in it before LOAD_DATA.
                                    loadList.addAll(PoiUtils.getSearchByBrandAroundBean((Map) adminMap, mGuidBaseInfo.getObj().getPoilist(), mGuidBaseInfo.getObj().getGuidelist(), mActivity));
                                    mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA, loadList));
                                } else {
                                    mHanler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String msg) {
                                if (pageList != loadList) {
                                    return;
                                }
                                // A failed page gives back its 20, so the next attempt asks for
                                // the same offset; re-enabling paging and setting the footer text
                                // run through mHanler on its thread.
                                loadnumber -= 20;
                                mHanler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isCanLoadingMore = true;
                                        footTv.setText(R.string.sPushToRefresh);
                                    }
                                });
                            }
                        });
                    } else {
                        Debuglog.i("加载更多个数","加载更多个数" + loadnumber);
                        OnlineMapLogic.asyncSearchByTypeAround(poiTypeOnline + "", latLngPoint.dlat, latLngPoint.dlng, 1000 * 100,loadnumber,20, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object obj, boolean isFromCache) {
                                if (pageList != loadList) {
                                    return;
                                }
                                mGuidImgInfo = (BasePoiSearcBean<OnlineObjBean<GuidImgInfo>>) obj;
                                if (mGuidImgInfo != null && mGuidImgInfo.getObj() != null && mGuidImgInfo.getObj().getPoilist().size() > 0) {
                                    Map<String, Object> adminMap = new HashMap<>();
                                    for (int o = 0; o < mGuidImgInfo.getObj().getAdminlist().size(); o++) {
                                        AdminBean bean = mGuidImgInfo.getObj().getAdminlist().get(o);
                                        Map<String, String> adminMapin = new HashMap<>();
                                        adminMapin.put("AdminlistName", PoiUtils.jointAdminName(bean.getName(), bean.getParentName()));
                                        adminMapin.put("AdminlistNameZH", PoiUtils.jointAdminName(bean.getNameZH(), bean.getParentNameZH()));
                                        adminMapin.put("AdminlistNameEN", PoiUtils.jointAdminName(bean.getNameEN(), bean.getParentNameEN()));
                                        adminMapin.put("AdminlistNamePY", PoiUtils.jointAdminName(bean.getNamePY(), bean.getParentNamePY()));
                                        adminMapin.put("AdminlistNameFR", PoiUtils.jointAdminName(bean.getNameFR(), bean.getParentNameFR()));
                                        adminMapin.put("higField", bean.getHigField());
                                        adminMapin.put("provinceId", bean.getProvinceId() + "");
                                        adminMapin.put("adminId", bean.getId() + "");
                                        adminMap.put("" + bean.getId(), adminMapin);
                                    }
                                    loadList.addAll(PoiUtils.getSearchByTypeAroundBean((Map) adminMap, mGuidImgInfo.getObj().getPoilist(),mGuidImgInfo.getObj().getGuidelist(), mActivity));
                                    mHanler.sendMessage(mHanler.obtainMessage(LOAD_DATA, loadList));
                                } else {
                                    // An empty page only changes the footer text; isCanLoadingMore
                                    // stays false from onListBottom, so paging stops.
                                    mHanler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String msg) {
                                if (pageList != loadList) {
                                    return;
                                }
                                loadnumber -= 20;
                                mHanler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isCanLoadingMore = true;
                                        footTv.setText(R.string.sPushToRefresh);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void showMultiPoiOnMap() {
		// Draws at most the first 5 results; for example, 12 results give 5 marker ids and 5
		// recommend beans, built from mList on the calling thread.
		if (mList != null && mList.size() > 0){
            int size = mList.size();
            if (size > 5){
                size = 5;
            }
            final PoiIdPosBean[] poiids = new PoiIdPosBean[size];
            final RecommendPOIBean[] recomPois = new RecommendPOIBean[size];
            for (int i = 0; i < size; i++) {
                PoiIdPosBean poiIdPosBean = new PoiIdPosBean();
                SearchResultItem item = mList.get(i);
                poiIdPosBean.m_fx = item.m_fx;
                poiIdPosBean.m_fy = item.m_fy;
                poiIdPosBean.m_nPoiId = item.m_poiId;
                poiids[i] = poiIdPosBean;
                RecommendPOIBean recomPoi = PoiUtils.searchResult2RecommendPOI(item);
                recomPois[i] = recomPoi;
            }

            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mList is checked again on the engine thread because intitListData or
                    // onDestroy may have cleared it in the meantime.
                    if (mList != null && mList.size() > 0) {
                        SearchResultItem item = mList.get(0);
                        // Earlier searched-POI and show-type settings are cleared before the new
                        // markers are added with AddOnLineMapPOI mode 1 and shown.
                        CTopWnd.SetSearchedPoiId(-1);
                        CTopWnd.SetPoiShowType(-1);
                        CTopWnd.AddOnLineMapPOI(recomPois, 1);
                        CTopWnd.ShowMultiNearbyPOIonMap(poiids);
                        // When a brand was opened, a sponsor poiType is shown by type and any
                        // other type by brand, using the first item's original type and
                        // subBrandType; without one, the first item's original type is shown.
                        if (subBrandType > 0){
                            if (Constant.isSponsorType(poiType)){
                                CTopWnd.SetPoiShowType(poiType);
                            } else {
                                CTopWnd.SetBrandShowType(item.m_OrigPoitype,subBrandType);
                            }
                        } else {
                            CTopWnd.SetPoiShowType(item.m_OrigPoitype);
                        }

                        // The map is applied and refreshed before loadOnlinePoiForMap adds grid
                        // results on top.
                        CTopWnd.Apply();
                        MapLogic.refreshMap();
                        loadOnlinePoiForMap();
                    }
                }
            });

        }
    }

    @Override
    public void loadOnlinePoiForMap() {
        // Grid results are added only in online mode and at map level 18 or below.
        if (!isOnline){
            return;
        }
        if ( CTopWnd.GetLevel() > 18){
            return;
        }
        String poiTypeList1;
        int type = 2;
        // A brand tab goes on only for sponsor types, sending poiType with request type 2; a type
        // tab sends poiTypeOnline with request type 1.
        if (brandId > 0){
            if (!Constant.isSponsorType(poiType)){
                return;
            }
            poiTypeList1 = poiType+"";
        } else {
            poiTypeList1 = poiTypeOnline;
            type = 1;
        }
        // The visible map rectangle: point[0] gives the left and top edges, point[1] the right and
        // bottom.
        MPoint[] point = CTopWnd.GetMapRect();
        float xLeft = point[0].x;
        float yTop =  point[0].y;
        float XRight = point[1].x;
        float yBottom = point[1].y;
        OnlineMapLogic.getInstance().searchPoiByGrid(type,poiTypeList1,xLeft,XRight,yTop,yBottom, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean isFromCache) {
                // Only answers marked as coming from cache are used; any other answer returns with
                // no change.
                if (!isFromCache){
                    return;
                }
                BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) obj;
                if (basePoiSearcBean == null){
                    return;
                }
                // obj is read as a map whose poilist entry holds the POIs; an empty list adds
                // nothing, and otherwise the beans go onto the map on the engine thread with mode
                // 2.
                List poiGuideBaseInfos = (List) ((Map) basePoiSearcBean.getObj()).get("poilist");
                if (poiGuideBaseInfos.size() == 0){
                    return;
                }
                final List recommendPOIBeens = PoiUtils.getRecommendBeanByPoiGuideList(null,poiGuideBaseInfos,null,true);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecommendPOIBean[] recomPois = new RecommendPOIBean[recommendPOIBeens.size()];
                        recommendPOIBeens.toArray(recomPois);
                        CTopWnd.AddOnLineMapPOI(recomPois, 2);
                        MapLogic.refreshMap();
                    }
                });
            }
            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }

    @Override
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
    }

    public void removeRunable(){
        // Drops initRunnable if it has not run yet, along with any pending INIT_DATA and
        // NO_MORE_DATA messages; an online request that was already sent can still answer later.
        CommonApplication.zorroHandler.removeCallbacks(initRunnable);
        mHanler.removeMessages(INIT_DATA);
        mHanler.removeMessages(NO_MORE_DATA);
        initRunnable = null;
    }
    @Override
    public void onDestroy() {
		super.onDestroy();
        // mList is cleared first, so a showMultiPoiOnMap runnable that runs later on the engine
        // thread draws nothing.
        mList = null;
        // When needSetmapCenter is set, the engine goes back to the saved position and zoom, and
        // the nearby markers are cleared.
        if (needSetmapCenter) {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(mPoint.x, mPoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                    CTopWnd.ShowMultiNearbyPOIonMap(null);
                }
            });
        }
        removeRunable();
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        SearchResultItem searchResultItem = (SearchResultItem) data;
        // The info bar list is built from every loaded result in mList, then limited by
        // limitBeanMost200 around the tapped position.
        List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().searchResult2InforbarList(mList, 0, categoryName);
        InfoBarItem inbarItem = PoiLogic.getInstance().searchResult2Inforbar(searchResultItem, 0, categoryName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("InfoBarItem", inbarItem);
        List<InfoBarItem> infoBarItemList1 = SearchLogic.getInstance().limitBeanMost200(infoBarItemList, position);
        bundle.putSerializable("InfoBarList", (Serializable) infoBarItemList1);
        bundle.putInt("mode", 1);
        bundle.putInt("poiHighLight", 2);
        bundle.putInt("poitype",poiType);
        bundle.putInt("brandId",brandId);
        // The action depends on SynoriaApplication.currState; the default state passes the bundle
        // to the list item callback, if one is set.
        switch (SynoriaApplication.currState) {
            case Constant.STATE_DEFAULT:
                if (getOnListItemClickCallback() != null){
                    getOnListItemClickCallback().onItemClickCallback(bundle);
                }
                break;
            // State 10 posts the item's coordinates as an MPoint on EventBus and closes the
            // screen.
            case 10:
                EventBus.getDefault().post(new MPoint(searchResultItem.m_fx,searchResultItem.m_fy));
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            // State 1 adds the item to RouteLogic as a RouteBean point with poi id 0 and closes
            // the screen.
            case 1:
                RouteBean routLine = new RouteBean();
                routLine.setX(searchResultItem.m_fx);
                routLine.setY(searchResultItem.m_fy);
                routLine.setName(searchResultItem.getStaticName());
                routLine.setPoiId((long) 0);
                routLine.setStaticName(searchResultItem.staticName);
                routLine.setStaticLng(searchResultItem.getStaticLng());
                routLine.setStaticLat(searchResultItem.getStaticLat());
                RouteLogic.getInstance().add(routLine);
                mActivity.finish();
                ActivityUtils.closeSpecial();
                break;
            // Any other state hands the full list and the tapped item to SearchLogic with mode 2.
            default:
                SearchLogic.getInstance().clickHightItemIntentLogic(mActivity,infoBarItemList, inbarItem, 2, position,brandId,poiType);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void recycleView(){
        // Drops every pending message and posted runnable of mHanler, including the footer updates
        // posted after failed online pages.
        mHanler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the first poiNearbyAds entry in the FESTIVAL setting that matches the app language,
     * the given poiType and the current time, or null if none does.
     */
    private MapNearAdapter.PoiAd creatPoiAd(int poiType) {
        String festivalJson = SettingUtil.getInstance().getString(Constant.FESTIVAL, Constant.FESTIVAL_DEFAULT);
        if (TextUtils.isEmpty(festivalJson)){
            return null;
        }
        String language = "";
        // Only the LANGUAGE_LIST values 4, 8 and 10 map to a language constant.
        if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 4) {//zh
            language = Constant.LANGUAGE_ZH;
        } else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 8) {//en
            language = Constant.LANGUAGE_ENGLISH;
        } else if (Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()] == 10) {//fr
            language = Constant.LANGUAGE_FRE;
        }
        Date currentTime = new Date(System.currentTimeMillis());
        //解析json
        try {
            // JSON is parsed only if it contains the text poiNearbyAds; a parse error is printed
            // and null is returned.
            if (festivalJson.contains("poiNearbyAds")){
                JSONObject jsonObject = new JSONObject(festivalJson);
                JSONArray jsonArray = jsonObject.getJSONArray("poiNearbyAds");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String language_ = object.optString("language");
                    long startTime = object.optLong(Constant.START_TIME);
                    long endTime = object.optLong(Constant.END_TIME);
                    String imgUrl = object.optString("imgUrl");
                    String linkUrl = object.optString("linkUrl");
                    String poiType_ = object.optString("poitype");
                    // A missing or empty poitype counts as 0.
                    int poiType_int = 0;
                    if (!TextUtils.isEmpty(poiType_)){
                        poiType_int = Integer.parseInt(poiType_);
                    }
                    // The time window is open at both ends: the current time must be after
                    // startTime and before endTime, both read as milliseconds, and optLong gives 0
                    // for a missing time.
                    if (currentTime.after(new Date(startTime)) && currentTime.before(new Date(endTime)) && language_.equals(language) && (poiType == poiType_int)){
                        return new MapNearAdapter.PoiAd(imgUrl, linkUrl, poiType_int);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void notifyDataChanged() {
        // Refreshes through the wrapper, since the list shows the wrapper; the refresh is skipped
        // only while the list is both scrolling and computing its layout.
        if (mHeardAndFootWrapper != null) {
            if (getRecycleView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    || !getRecycleView().isComputingLayout()) {
                mHeardAndFootWrapper.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the nearby block for section poi: a Group header, HotCommend, NearBrand whose flag
     * is true only when brandId is not above 0, and FoodCommend for section 3003.
     */
    private void creatNear(int poi) {
        //附近
        mListObject.add(new MapNearAdapter.Group());
        mListObject.add(new MapNearAdapter.HotCommend(poi, poiType));
        if (brandId > 0){
            mListObject.add(new MapNearAdapter.NearBrand(poiType,false));
        } else {
            mListObject.add(new MapNearAdapter.NearBrand(poiType, true));
        }
        if (poi == 3003) {
            //餐馆类加入多少公里有多个POI,最近的地点
            mListObject.add(new MapNearAdapter.FoodCommend(poiType));
        }
    }

    /**
     * Appends the NearCommend entry, using the same brand flag rule as NearBrand.
     */
    private void createDidian(int poi) {
        if (brandId > 0){
            mListObject.add(new MapNearAdapter.NearCommend(poi, false));
        } else {
            mListObject.add(new MapNearAdapter.NearCommend(poi, true));
        }
    }

}

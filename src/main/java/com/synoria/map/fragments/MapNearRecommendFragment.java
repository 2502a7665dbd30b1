/*
 * Shows a paged list of recommended places near the map center for one section, split into tabs by
 * place type, and marks the first results on the map. The arguments pick the section, the tab and
 * the sort. Each tab, sort or center change calls initData, which resets paging and loads the
 * first page from the downloaded offline map through CTopWnd, or from OnlineMapLogic when no
 * downloaded package covers the center. Loaders run on the CommonApplication handler or on
 * callback threads, store the page in mLoadList and post a message code to mHandler, which builds
 * or extends the adapter data on its own thread. onlineRequestId lets stale online replies drop
 * themselves, and onListBottom drives the later pages.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.adapters.HeardAndFootWrapper;
import com.common.beans.SearchResultClickEvent;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonSynoriaHttpUtils;
import com.common.utils.POITYPE;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.NearRecommendAdapter;
import com.synoria.map.adapters.TabAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.ui.activity.MainActivity;
import com.synoria.shopplatform.ui.fragment.HomeFragment;
import com.synoria.shopplatform.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.RecordTools;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNavLayout;
import com.synoria.views.MapResultView.NearbyRecommendFilterView;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearby recommendation panel. It is also the adapter's item click listener, so onItemClick
 * receives taps on recommend rows.
 */
public class MapNearRecommendFragment extends BaseStickyMapNearbyFragment implements NearRecommendAdapter.OnItemClickListener {


    /**
     * Read from the "Category" argument, which is a different key from the "category" that fills
     * the category field.
     */
    private int mCategory;

    private Activity mActivity;

    /**
     * Group code from the "bigHotType" argument. It picks which BestCommend, HotCommend and
     * NearAll rows are inserted; among the codes tested, only 3001, 3002, 3003 and 3005 add best
     * or all rows.
     */
    private int bigHotType;
    /**
     * String resource id of the section; getTabItemList switches on it to build the tabs.
     */
    private int category;
    /**
     * Current sort, changed by the filter view. Sorts 0 and 5 page through the engine's sorted
     * lists offline and select the review or rank search online; any other value uses the
     * distance-based search.
     */
    private int sortType;
    /**
     * The sort from the arguments. It is kept when the user later changes sortType, so the header
     * rows of the first page follow the opening sort.
     */
    private int firstsortType;
    /**
     * Engine type converted from the current tab's recommend type in getTabItemList; creatNear is
     * the only reader.
     */
    private int poiType;
    /**
     * Two-column manager, rebuilt on every getListLayoutManager call and swapped in when the
     * filter view asks for two columns.
     */
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    private NearbyRecommendFilterView nearbyRecommendFilterView;
    /**
     * Creation time of the view; onPause logs the time elapsed since then under pageName.
     */
    private long createTime;
    private View.OnSystemUiVisibilityChangeListener listener;

    private static final int INIT_OFFLINE_DATA_LIST = 1;
    private static final int INIT_ONLINE_DATA_LIST = 5;
    private static final int NO_DATA = 2;
    private static final int LOAD_MORE_DATA = 3;
    private static final int NO_MORE_DATA = 4;
    private static final int LOAD_MORE_ONLINE_DATA = 6;
    private static final int IN_SECNIC = 7;
    private static final int OUT_SECNIC = 8;
    private static final int GET_TYPE_OVER = 9;
    /**
     * First page as shown: the loaded items with header and group rows inserted between them. It
     * is cleared and rebuilt for every INIT message.
     */
    private List<Object> lastList = new LinkedList<>();
    /**
     * Latest page fetched by any loader. Each load replaces it and the handler reads it when the
     * matching message arrives, so it holds one page at a time.
     */
    private List<Object> mLoadList;

    /**
     * Footer row whose text shows loading, no more data or no information.
     */
    private View footerView;
    /**
     * True only while a later page may exist and none is in flight.
     */
    private boolean isCanLoadingMore = false;
    private TextView footTv;
    private NearRecommendAdapter mRecommendAdapter;

    /**
     * Wraps the adapter and adds the footer; list changes are announced through it.
     */
    private HeardAndFootWrapper mHeardAndFootWrapper;

    private List<BaseStickyMapNearbyFragment.TabItem> tabItemList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the later runOnUiThread calls; mHandler ignores messages once this activity is
        // finishing or destroyed.
        mActivity = getActivity();
        createTime = System.currentTimeMillis();
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // Registered here and unregistered in onDestroy, so onEventMainThread gets search result
        // click events only while the fragment is alive.
        EventBus.getDefault().register(this);
        listener = new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                
            }
        };
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs the base reload, then starts a fresh first-page load for the current tab and sort.
     */
    @Override
    public void onReLoad() {
        super.onReLoad();
        initData();
    }

    private boolean canScroll = true;
    private boolean showBrand;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the posted work, so the tab listener, filter view and status listener exist
        // by the time getBundleData triggers the first load.
        initViewSet();
        // Engine state is read on the CommonApplication handler. The position and zoom kept here
        // are what onDestroy restores, and the search center, admin area and position are pinned
        // to that point. The admin and province ids found here seed the first online search.
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                Debuglog.i("getNearby", "onActivityCreated");
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter( mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);

                mRecommendAdapter.setMapCenter(mPoint);
                mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
                // getBundleData touches views and the adapter, so it goes back to the UI thread
                // once mPoint and the ids are set.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBundleData();
                    }
                });
            }
        });
    }

    /**
     * Reads the launch arguments, builds the tabs and starts the first load; getArguments must not
     * be null. Example: canScroll true on a 1920 pixel tall screen gives a sticky default height
     * of 960, while canScroll false uses the full 1920.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        canScroll = bundle.getBoolean("canScroll");
        showBrand = bundle.getBoolean("showBrand");
        sortType = bundle.getInt("sortType", 0);
        bigHotType = bundle.getInt("bigHotType", 0);
        firstsortType = sortType;
        category = bundle.getInt("category");
        mCategory = bundle.getInt("Category");
        // showPos defaults to the first tab and must be a valid index into the list built for the
        // category.
        getTabItemList(category, bundle.getInt("showPos", 0));
        initData();
        if (canScroll) {
            setCanScroll(true);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity) / 2);
        } else {
            setCanScroll(false);
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity));
        }
    }

    /**
     * Wires the tab listener, builds the filter view for sort and column choice, and redraws the
     * map markers when the sticky panel reaches MID or TOP. An exception while building the filter
     * view is printed and the rest of the setup still runs, so the filter field can stay null.
     */
    private void initViewSet() {

        setTabOnItemClickListener(clickTabListener);


        try {
            nearbyRecommendFilterView = new NearbyRecommendFilterView(mActivity);
            nearbyRecommendFilterView.setShowTwo(true);
            // The initial sort position comes from the same argument as sortType, so the filter
            // and the first load agree.
            nearbyRecommendFilterView.setCurrSortPos(getArguments().getInt("sortType", 0));
            nearbyRecommendFilterView.setClickSortCallback(new ClickCallBack() {
                @Override
                public void onCallBack(int pos) {
                    // A new sort restarts from the first page; firstsortType is left as it was, so
                    // the header rows keep the opening layout.
                    sortType = pos;
                    initData();

                }
            });
            nearbyRecommendFilterView.setShowTwoListener(new NearbyRecommendFilterView.ClickShowTwoCallBack() {
                @Override
                public void showTwo(boolean showTwo) {

                    // Both branches reset the best-added flag and reattach the same adapter, so
                    // the rows are laid out again under the new manager.
                    if (showTwo) {
                        getRecycleView().setLayoutManager(gridLayoutManager);
                        mRecommendAdapter.setShowTwoClum(true);
                        mRecommendAdapter.setBestAdded(false);
                        getRecycleView().setAdapter(mRecommendAdapter);
                    } else {
                        getRecycleView().setLayoutManager(linearLayoutManager);
                        mRecommendAdapter.setShowTwoClum(false);
                        mRecommendAdapter.setBestAdded(false);
                        getRecycleView().setAdapter(mRecommendAdapter);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        setStatusListener(new BaseStickyNavLayout.StatusListener() {
            @Override
            public void onStatusCallback(BaseStickyNavLayout.Status status) {
                Log.i("MapResultNavLayout", "status=" + status);

                // Other states leave the markers as they are.
                switch (status) {

                    case MID:
                        showMultiPoiOnMap();
                        break;
                    case TOP:
                        showMultiPoiOnMap();
                        break;

                }
            }
        });
    }

    @Override
    public void onListBottom() {
        super.onListBottom();
        // isCanLoadingMore is cleared right after the load is posted, so repeated bottom callbacks
        // during the same load queue nothing more. The handler sets it again when LOAD_MORE_DATA
        // or LOAD_MORE_ONLINE_DATA arrives, and so does a failed online page.
        if (isCanLoadingMore) {
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(R.string.loading);
            loadMoreData();
            isCanLoadingMore = false;
        }
    }

    /**
     * Fetches the next page on the CommonApplication handler. With an offline map, sorts 0 and 5
     * ask the engine for its sorted list from start, and other sorts repeat the distance search
     * from the last radius. Without one, the online loaders run and use start as their offset.
     */
    private void loadMoreData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", " start loadMoreData");
                if (hasOfflineMap) {
                    // Sorted lists keep paging until the engine returns nothing. The distance
                    // search is only extended while the engine's last radius is below 100; after
                    // that NO_MORE_DATA is sent without a call.
                    if (range < 100 || (sortType == 0 || sortType == 5)) {
                        RecommendPOIBean[] recommendPOIArr = null;
                        if (sortType == 0) {
                            // The sorted call gets the bounds start and start + pageSize. Example:
                            // after a first page of 20, start is 20 and the call passes 20 and 40;
                            // a further 20 results move start to 40.
                            recommendPOIArr = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 1, start, start + pageSize, adminId);
                            start += null == recommendPOIArr ? 0 : recommendPOIArr.length;
                        } else if (sortType == 5) {
                            recommendPOIArr = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 2, start, start + pageSize, adminId);
                            start += null == recommendPOIArr ? 0 : recommendPOIArr.length;
                        } else {
                            // The distance search ignores start. It continues from range, and the
                            // radius the engine reports afterwards is stored for the next bottom
                            // callback.
                            recommendPOIArr = CTopWnd.GetRecommendPOIsByType(currTabItem.poiType, mPoint.x, mPoint.y, range);
                            range = CTopWnd.GetLastNearbySearchRange();
                        }
                        if (null != recommendPOIArr && recommendPOIArr.length > 0) {
                            mLoadList = new ArrayList<>(Arrays.asList(recommendPOIArr));
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }

                        Debuglog.i("getNearby", " end loadMoreData size=" + (null == recommendPOIArr ? 0 : recommendPOIArr.length));
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                } else {
                    loadOnlineData();

                }
            }
        });
    }

    /**
     * Creates the vertical linear manager once but a fresh two-column grid manager on each call,
     * and returns the grid, so the list opens in two columns.
     */
    @Override
    public LinearLayoutManager getListLayoutManager() {
        if (linearLayoutManager == null) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }


        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With no data, every row takes one column.
                if (mRecommendAdapter == null || mRecommendAdapter.getAllData() == null || mRecommendAdapter.getAllData().size() <= 0) {
                    return 1;
                }
                // Rows of view type 1 take one column so they pair up; every other row type spans
                // both columns.
                if (mRecommendAdapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return 2;
            }
        });
        return gridLayoutManager;

    }

    /**
     * Creates the adapter and its footer wrapper once, with this fragment as the item listener,
     * and returns the adapter itself. The adapter starts on mLoadList, which is null until the
     * first load.
     */
    @Override
    public RecyclerView.Adapter getListAdapter() {
        if (mHeardAndFootWrapper == null) {
            if (mRecommendAdapter == null) {
                mRecommendAdapter = new NearRecommendAdapter(mActivity, mLoadList);
                mRecommendAdapter.setOnItemclickListener(MapNearRecommendFragment.this);
                mRecommendAdapter.setOnListItemClickListener(getOnListItemClickCallback());
            }
            mHeardAndFootWrapper = new HeardAndFootWrapper(mRecommendAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
        }
        return mRecommendAdapter;
    }

    private BaseStickyMapNearbyFragment.TabItem currTabItem;
    private float mOrigZoomLevel;

    /**
     * Switching tab updates the adapter's type and name, shows the progress bar and cancels
     * pending posts in the common HTTP utility before reloading from the first page.
     */
    private TabAdapter.OnItemClickTabListener clickTabListener = new TabAdapter.OnItemClickTabListener() {
        @Override
        public void onItemClick(View f, int item, Object itemBeen) {
            currTabItem = tabItemList.get(item);
            mRecommendAdapter.setTypeAndName(currTabItem.poiType, getString(currTabItem.nameResId));
            showProgressBar();
            CommonSynoriaHttpUtils.cancelPost();
            Debuglog.i("currtabItem", "poiType=" + currTabItem.poiType);
            initData();
        }
    };

    /**
     * Set in each initData from whether the map center's package is downloaded. It chooses offline
     * or online paging in loadMoreData and stops loadOnlinePoiForMap.
     */
    private boolean hasOfflineMap = false;
    /**
     * Search radius. The offline distance search starts at 0 and then takes the radius the engine
     * reports after each call; the online loaders set it to 100000 before each request.
     */
    private float range;
    /**
     * Count of items already fetched for the current tab and sort, used as the next offset. A
     * value of 0 also marks the first page in the online callbacks.
     */
    private int start = 0;
    private int pageSize = 20;
    /**
     * Incremented by initData. Online callbacks from an earlier load compare against it and return.
     */
    private volatile int onlineRequestId;

    /**
     * Restarts loading from the first page. All queued work on the CommonApplication handler is
     * dropped first, so a page queued for the old tab or sort cannot arrive after the reset, and
     * bumping the request id makes online callbacks already in flight ignore themselves.
     */
    private void initData() {

        CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
        Debuglog.i("getNearby", " start initData");

        footTv.setText("");
        isCanLoadingMore = false;
        showProgressBar();
        range = 0.0f;
        start = 0;
        onlineRequestId++;
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                Debuglog.i("getNearby", "start initData----------");
                // The engine position is set to mPoint before the lookup, so the package id is
                // taken at mPoint.
                CTopWnd.SetPosition( mPoint.x,  mPoint.y);
                int pacId = CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isTravelMapDownloaded(pacId);
                if (hasOfflineMap) {
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }

                    Debuglog.i("getNearby", "start initData----------pacId=" + pacId + ",pointx=" + mPoint.x + ",pointy=" + mPoint.y);
                    // Sort 0 and sort 5 each read a first page of pageSize items at offset 0 and
                    // move start past what was returned; any other sort runs one distance search.
                    RecommendPOIBean[] recommendPOIArr = null;
                    if (sortType == 0) {
                        recommendPOIArr = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 1, start, pageSize, adminId);
                        start += null == recommendPOIArr ? 0 : recommendPOIArr.length;
                    } else if (sortType == 5) {
                        recommendPOIArr = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 2, start, pageSize, adminId);
                        start += null == recommendPOIArr ? 0 : recommendPOIArr.length;
                    } else {
                        // The first distance search starts at radius 0; the radius the engine
                        // reports afterwards is kept for loadMoreData.
                        recommendPOIArr = CTopWnd.GetRecommendPOIsByType(currTabItem.poiType, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (null != recommendPOIArr && recommendPOIArr.length > 0) {
                        mLoadList = new ArrayList<Object>(Arrays.asList(recommendPOIArr));
                        mHandler.sendEmptyMessage(INIT_OFFLINE_DATA_LIST);
                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }


                    Debuglog.i("getNearby", " end initData size=" + (null == recommendPOIArr ? 0 : recommendPOIArr.length));
                } else {
                    // Without an offline map, the admin and province ids come from the local PAN
                    // data when it exists. Otherwise they come from an online lookup, and the old
                    // ids are kept if that lookup reports failure or fails.
                    if (Tools.isPANfileExist()) {
                        adminId = JniMethods.GetAdminIdByMapCenter();
                        provinceId = JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineData();
                    } else {
                        // Captured before the async lookup. If initData runs again before the
                        // reply, the ids differ and the reply is dropped.
                        final int requestId = onlineRequestId;
                        Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object arg, boolean success) {
                                if (requestId != onlineRequestId) {
                                    return;
                                }
                                Map<String, String> adminMap = (Map<String, String>) arg;
                                // Integer.parseInt throws NumberFormatException on ids that are
                                // not plain integers, so the reply must carry numeric "adminId"
                                // and "provinceId" whenever "isSucess" is "true".
                                if (adminMap.get("isSucess").equals("true")) {
                                    adminId = Integer.parseInt(adminMap.get("adminId"));
                                    provinceId = Integer.parseInt(adminMap.get("provinceId"));
                                }
                                loadOnlineData();
                            }

                            @Override
                            public void onFailure(Exception e, String message) {
                                if (requestId == onlineRequestId) {
                                    loadOnlineData();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Picks the online search by sort. Sorts 0 and 5 send the guide type that POITYPE maps from
     * the tab's type and query by province; every other sort sends the tab's own type to the
     * radius search around the map center. The method locks the fragment, as do the three loaders
     * it calls.
     */
    private synchronized void loadOnlineData() {
        String recComType = "" + POITYPE.MatchTouristType2GuideType(currTabItem.poiType);
        if (sortType == 0) {
            loadAttractionOnlineDataSortByReview(recComType);
        } else if (sortType == 5) {
            loadAttractionOnlineDataSortByRank(recComType);
        } else if (sortType == 6) {
            loadAttractionOnlineDate("" + currTabItem.poiType);
        } else {
            loadAttractionOnlineDate("" + currTabItem.poiType);
        }
    }

    private int provinceId;
    private int adminId;
    private LatLngPoint mlatlngPoing;
    /**
     * Request language, first taken from Tools; each loader replaces it before its request.
     */
    private int requestLanguage = Tools.getRequestLanguage();

    private void onOnlineLoadFailed(int requestId) {
        // A failed first page shows the empty result. A failed later page lets the next bottom
        // callback request it again.
        if (requestId != onlineRequestId) {
            return;
        }
        if (start == 0) {
            mHandler.sendEmptyMessage(NO_DATA);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isCanLoadingMore = true;
                }
            });
        }
    }

    /**
     * Requests 20 results sorted by review, from offset start, in provinceId. A reply with items
     * sends INIT_ONLINE_DATA_LIST when start is 0 and LOAD_MORE_ONLINE_DATA after that; an empty
     * or malformed reply sends NO_DATA or NO_MORE_DATA by the same test. A reply with success
     * false sends no message.
     */
    private synchronized void loadAttractionOnlineDataSortByReview(String recComType) {
        range = 100000.0f;
        final int requestId = onlineRequestId;
        // For guide type "29", language 4 becomes 8; for any other type the language is reset from
        // Tools, so the switch holds only while that type is requested.
        if (recComType.equals("29")) {
            if (requestLanguage == 4) {
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        // The page size of 20 here matches the handler's rule that a page of fewer than 20 is the
        // last one.
        OnlineMapLogic.getInstance().asyncSearchSortByReview(recComType, provinceId, start, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object arg, boolean success) {
                if (requestId != onlineRequestId) {
                    return;
                }
                if (success) {
                    if (arg != null && arg instanceof BasePoiSearcBean) {

                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) arg;
                        if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObj = (OnlineObjBean) basePoiSearcBean.getObj();
                            List poilist = onlineObj.getPoilist();
                            List guidelist = onlineObj.getGuidelist();
                            mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(onlineObj.getAdminlist(), poilist, guidelist, false);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (start == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            } else {
                                if (start == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (start == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        // start grows after the message is queued. Example: a first reply of 20
                        // items sends INIT_ONLINE_DATA_LIST and moves start from 0 to 20, so the
                        // next bottom callback asks from offset 20. An empty page leaves start
                        // where it was.
                        start += mLoadList != null ? mLoadList.size() : 0;
                    } else {
                        if (start == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String message) {
                onOnlineLoadFailed(requestId);
            }
        });
    }

    /**
     * Same flow as the review search with the rank order; the paging, the choice of message and
     * the start update match it step for step.
     */
    private synchronized void loadAttractionOnlineDataSortByRank(String recComType) {
        range = 100000.0f;
        final int requestId = onlineRequestId;
        if (recComType.equals("29")) {
            if (requestLanguage == 4) {
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchSortByRank(recComType, provinceId, start, 20, true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object arg, boolean success) {
                if (requestId != onlineRequestId) {
                    return;
                }
                if (success) {
                    if (arg != null && arg instanceof BasePoiSearcBean) {

                        BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) arg;
                        if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                            OnlineObjBean onlineObj = (OnlineObjBean) basePoiSearcBean.getObj();
                            List poilist = onlineObj.getPoilist();
                            List guidelist = onlineObj.getGuidelist();
                            mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(onlineObj.getAdminlist(), poilist, guidelist, false);
                            if (mLoadList != null && mLoadList.size() > 0) {
                                if (start == 0) {
                                    mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                } else {
                                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                }
                            } else {
                                if (start == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            if (start == 0) {
                                mHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        }
                        start += mLoadList != null ? mLoadList.size() : 0;
                    } else {
                        if (start == 0) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String message) {
                onOnlineLoadFailed(requestId);
            }
        });
    }

    /**
     * Radius search around mlatlngPoing with the tab's own type, 20 per page from start. Results
     * are converted with the last flag true, where the province searches pass false. Messages and
     * the start update follow the same rules as the other loaders.
     */
    private synchronized void loadAttractionOnlineDate(String poiTypeRecom) {
        range = 100000.0f;
        final int requestId = onlineRequestId;
        // The language switch tests the tab type "15250" here, because this search sends the tab's
        // own type instead of the guide type.
        if (poiTypeRecom.equals("15250")) {
            if (requestLanguage == 4) {
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }

        OnlineMapLogic.getInstance().asyncSearchByRecommAround(poiTypeRecom,
                mlatlngPoing.dlat, mlatlngPoing.dlng, range,
                start, 20, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object arg, boolean success) {
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        if (success) {
                            if (arg != null && arg instanceof BasePoiSearcBean) {

                                BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) arg;
                                if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                                    OnlineObjBean onlineObj = (OnlineObjBean) basePoiSearcBean.getObj();
                                    List poilist = onlineObj.getPoilist();
                                    List guidelist = onlineObj.getGuidelist();
                                    mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(onlineObj.getAdminlist(), poilist, guidelist, true);
                                    if (mLoadList != null && mLoadList.size() > 0) {
                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                        }
                                    } else {
                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    }
                                } else {
                                    if (start == 0) {
                                        mHandler.sendEmptyMessage(NO_DATA);
                                    } else {
                                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                                    }
                                }
                                start += mLoadList == null ? 0 : mLoadList.size();
                            } else {
                                if (start == 0) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String message) {
                        onOnlineLoadFailed(requestId);
                    }
                });
    }

    /**
     * Marks at most the first five items of the latest page on the map. Example: a page of 12
     * gives five markers and a page of 3 gives three. Entries that are not RecommendPOIBean leave
     * null slots in both arrays. The engine calls run on the CommonApplication handler.
     */
    @Override
    public void showMultiPoiOnMap() {
        Debuglog.i("getNearby", "showMultiPoiOnMap");
        if (mLoadList != null && mLoadList.size() > 0) {
            int poiSize = mLoadList.size();
            poiSize = poiSize > 5 ? 5 : poiSize;
            PoiIdPosBean[] poiIdPosBeane = new PoiIdPosBean[poiSize];
            RecommendPOIBean[] recommendPOITemps = new RecommendPOIBean[poiSize];
            for (int i = 0; i < poiSize; i++) {
                Object object = mLoadList.get(i);
                if (object instanceof RecommendPOIBean) {
                    PoiIdPosBean pIdPos = new PoiIdPosBean();
                    pIdPos.m_fx = ((RecommendPOIBean) object).m_fPtX;
                    pIdPos.m_fy = ((RecommendPOIBean) object).m_fPtY;
                    pIdPos.m_nPoiId = ((RecommendPOIBean) object).m_lItemId;
                    poiIdPosBeane[i] = pIdPos;
                    recommendPOITemps[i] = (RecommendPOIBean) object;
                }
            }
            // The first item sets the show type, so it must be a RecommendPOIBean or the cast
            // throws.
            final RecommendPOIBean resultItem = (RecommendPOIBean) mLoadList.get(0);
            final PoiIdPosBean[] poiIdPosBeans = poiIdPosBeane;
            final RecommendPOIBean[] recomPois = recommendPOITemps;
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The searched id and show type are cleared before the points are added and
                    // marked; the first item's type is set and applied before the refresh, and the
                    // online grid points are requested last.
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.AddOnLineMapPOI(recomPois, 1);
                    CTopWnd.ShowMultiNearbyPOIonMap(poiIdPosBeans);
                    CTopWnd.SetPoiShowType(resultItem.m_poiRecommendedType);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();
                }
            });
        }
    }

    /**
     * Adds online points for the visible map area. It returns at once when an offline map covers
     * the center, the zoom level is above 18 or no tab is chosen. The request sends the two
     * corners of the map rectangle and the tab's own type, and the converted results are added on
     * the CommonApplication handler with the second argument 2, where the list markers use 1.
     * Failures are ignored.
     */
    @Override
    public void loadOnlinePoiForMap() {
        if (hasOfflineMap) {
            return;
        }
        if (CTopWnd.GetLevel() > 18) {
            return;
        }
        int requestLanguage1 = Tools.getRequestLanguage();
        if (currTabItem == null) {
            return;
        }
        String poiTypeRecom = "" + currTabItem.poiType;
        if (poiTypeRecom.equals("15250")) {
            if (requestLanguage1 == 4) {
                requestLanguage1 = 8;
            } else {
                requestLanguage1 = Tools.getRequestLanguage();
            }
        } else {
            requestLanguage1 = Tools.getRequestLanguage();
        }


        MPoint[] mapRect = CTopWnd.GetMapRect();
        float leftUpX = mapRect[0].x;
        float leftUpY = mapRect[0].y;
        float rightDownX = mapRect[1].x;
        float rightDownY = mapRect[1].y;
        OnlineMapLogic.getInstance().searchPoiByGrid(3, poiTypeRecom, leftUpX, rightDownX, leftUpY, rightDownY, requestLanguage1, new OnlineMapLogic.OnlineMapCallback() {

            @Override
            public void onSuccess(Object arg, boolean success) {
                if (success) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) arg;
                    if (basePoiSearcBean == null)
                        return;
                    // The reply object is read as a map holding a "poilist" list; an empty list
                    // returns without touching the map.
                    final List listPoi = (List) ((Map) basePoiSearcBean.getObj()).get("poilist");

                    if (listPoi.size() == 0) {
                        return;
                    }
                    final List recommendPOIBeens = PoiUtils.getRecommendBeanByPoiGuideList(null, listPoi, null, true);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        public void run() {
                            Debuglog.i("getNearby", "loadOnlinePoiForMap");
                            RecommendPOIBean[] recomPois = new RecommendPOIBean[recommendPOIBeens.size()];
                            recommendPOIBeens.toArray(recomPois);
                            CTopWnd.AddOnLineMapPOI(recomPois, 2);
                            MapLogic.refreshMap();
                        }
                    });

                }
            }

            @Override
            public void onFailure(Exception e, String message) {

            }
        });
    }

    /**
     * Takes the current engine position and zoom as the search point and as the state onDestroy
     * restores; when needSetmapCenter is set, the adapter center and the ids are refreshed too.
     */
    @Override
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        if (needSetmapCenter) {
            setMapCenter();
        }
    }

    /**
     * Records the center's package id, moves the search center to the current map position and
     * reloads. initData goes through the CommonApplication handler and back to the UI thread, so
     * it runs after setMapCenter's queued id update and the first load uses the new admin and
     * province ids.
     */
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent resultClickEvent) {
        if (null != resultClickEvent) {
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter();
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                }
            });
        }
    }

    /**
     * Updates mPoint, the adapter's center and the lat/lng point at once on the calling thread;
     * the admin and province ids follow later on the CommonApplication handler.
     */
    public void setMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mRecommendAdapter.setMapCenter(mPoint);
        mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                Debuglog.i("getNearby", "setMapCenter");
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
            }
        });
    }

    /**
     * Center in engine coordinates, used for the distance searches, item distances and the restore
     * in onDestroy.
     */
    private MPoint mPoint;

    /**
     * Built with the looper of the thread that constructs the fragment and applies every loader
     * message there. Messages that arrive after the activity is finishing or destroyed are
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case INIT_OFFLINE_DATA_LIST:
                    if (mActivity.isFinishing())
                        return;

                    // Paging stays on only when the page holds 20 or more items.
                    isCanLoadingMore = true;
                    if (mLoadList == null || mLoadList.size() < 1) {
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    if (mLoadList.size() < 20) {
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    // Example with firstsortType 0 and seven items: item0, item1, hot row, item2,
                    // item3, item4, near rows, all row, item5, item6. With three items the near
                    // and all rows follow the last item, and with one item they follow the hot
                    // row. With firstsortType 6 the best rows come first.
                    lastList.clear();
                    if (firstsortType == 6) {
                        createHotrecommend();
                    }
                    if (mLoadList != null) {
                        if (mLoadList.size() >= 5) {
                            for (int a = 0; a < mLoadList.size(); a++) {
                                lastList.add(mLoadList.get(a));
                                if (a == 1 && firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                if (a == 4) {
                                    creatNear();
                                    creatAll();
                                }
                            }
                        } else if (mLoadList.size() >= 2 && mLoadList.size() < 5) {
                            for (int a = 0; a < mLoadList.size(); a++) {
                                lastList.add(mLoadList.get(a));
                                if (a == 1 && firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                if (a == mLoadList.size() - 1) {
                                    creatNear();
                                    creatAll();
                                }
                            }
                        } else if (mLoadList.size() > 0) {
                            lastList.add(mLoadList.get(0));
                            if (firstsortType == 0) {
                                createPopularRecommend();
                            }
                            creatNear();
                            creatAll();
                        } else {
                            if (firstsortType == 0) {
                                createPopularRecommend();
                            }
                            creatNear();
                            creatAll();
                        }
                    }
                    // The data is replaced, the list jumps to the top and the first five items are
                    // marked. When the car position is inside the HomeFragment polygon, the filter
                    // moves to sort position 6.
                    mRecommendAdapter.setDatas(lastList);
                    getRecycleView().scrollToPosition(0);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    showRecycleView();
                    showMultiPoiOnMap();
                    if (checkIsOutScenic()) {
                        nearbyRecommendFilterView.setCurrSortPos(6);
                    }
                    break;

                case NO_DATA:
                    // Clears the list, ends paging and removes the highlight and the nearby
                    // markers on the engine.
                    mRecommendAdapter.setDatas(null);
                    isCanLoadingMore = false;
                    showRecycleView();
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    footTv.setText(R.string.sNoMoreData);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapLogic.cancelHighLight();
                            CTopWnd.ShowMultiNearbyPOIonMap(null);
                        }
                    });
                    break;

                case LOAD_MORE_DATA:
                    if (mActivity.isFinishing())
                        return;

                    // Later pages are appended without header rows, and paging is allowed again
                    // for the next bottom callback.
                    isCanLoadingMore = true;
                    mRecommendAdapter.addDatas(mLoadList);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    loadComplete();
                    break;

                case LOAD_MORE_ONLINE_DATA:
                    if (mActivity.isFinishing())
                        return;

                    isCanLoadingMore = true;
                    mRecommendAdapter.addDatas(mLoadList);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    loadComplete();
                    break;

                case NO_MORE_DATA:
                    // Keeps the list as it is and only ends paging.
                    isCanLoadingMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    break;

                case INIT_ONLINE_DATA_LIST:
                    if (mActivity.isFinishing())
                        return;

                    // Same layout as the offline first page. The footer reads no information for
                    // an empty page and no more data otherwise, and paging stays on only for a
                    // page of 20 or more.
                    isCanLoadingMore = true;
                    lastList.clear();
                    if (firstsortType == 6) {
                        createHotrecommend();
                    }
                    if (mLoadList != null) {
                        if (mLoadList.size() >= 5) {
                            for (int a = 0; a < mLoadList.size(); a++) {
                                lastList.add(mLoadList.get(a));
                                if (a == 1 && firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                if (a == 4) {
                                    creatNear();
                                    creatAll();
                                }
                            }
                        } else if (mLoadList.size() >= 2 && mLoadList.size() < 5) {
                            for (int a = 0; a < mLoadList.size(); a++) {
                                lastList.add(mLoadList.get(a));
                                if (a == 1 && firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                if (a == mLoadList.size() - 1) {
                                    creatNear();
                                    creatAll();
                                }
                            }
                        } else if (mLoadList.size() > 0) {
                            lastList.add(mLoadList.get(0));
                            if (firstsortType == 0) {
                                createPopularRecommend();
                            }
                            creatNear();
                            creatAll();
                        } else {
                            if (firstsortType == 0) {
                                createPopularRecommend();
                            }
                            creatNear();
                            creatAll();
                        }
                    }
                    mRecommendAdapter.setDatas(lastList);
                    showRecycleView();
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    if (mLoadList == null || mLoadList.size() < 1) {
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoInformation);
                    } else {
                        footTv.setText(R.string.sNoMoreData);
                    }
                    if (mLoadList.size() < 20) {
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    getRecycleView().scrollToPosition(0);
                    showMultiPoiOnMap();
                    if (checkIsOutScenic()) {
                        nearbyRecommendFilterView.setCurrSortPos(6);
                    }
                    break;
                case IN_SECNIC:
                    nearbyRecommendFilterView.setCurrSortPos(6);
                    break;
                case OUT_SECNIC:
                    nearbyRecommendFilterView.setCurrSortPos(0);
                    break;
                case GET_TYPE_OVER:
                    // Opens MainActivity with the type that getTypeByXY stored in
                    // Constant.SHOPPING_TYPE, or 0 when that lookup failed.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("mtype", Constant.SHOPPING_TYPE);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * When needSetmapCenter is set, this restores the map position and zoom captured in
     * onActivityCreated or resetMapCenter and clears the nearby markers. It is posted after work
     * that is already queued on the engine, so a queued marker redraw does not undo it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (needSetmapCenter) {
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    CTopWnd.SetPosition( mPoint.x,  mPoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                    CTopWnd.ShowMultiNearbyPOIonMap(null);
                }
            });
        }
    }

    /**
     * Turns the tapped recommend into an info bar item with title, address and distance from
     * mPoint, saves it to the search history, and converts the whole list into info bar items
     * capped by limitBeanMost200 around poi. The bundle goes to the list click callback in the
     * default state and to SearchLogic otherwise. When the car position is inside the HomeFragment
     * polygon, getTypeByXY runs instead. The tapped object must be a RecommendPOIBean.
     */
    @Override
    public void onItemClick(View view, int poi, Object o) {
        SynoriaApplication.jumpInfoBean = null;
        if (o != null) {
            RecommendPOIBean resultitem = (RecommendPOIBean) o;
            InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(resultitem, null, "", false);
            item.m_strResultText = resultitem.m_strTitle + ", " + resultitem.m_strAddress;
            item.poiDistance = SearchLogic.getInstance().getDis(resultitem.m_fPtX, resultitem.m_fPtY, mPoint.x, mPoint.y);
            SearchLogic.getInstance().saveHistoryItem(item);
            List<InfoBarItem> infobarList = PoiLogic.getInstance().recommendPOI2InfoBarList(mRecommendAdapter.getDatas(), null, "", false);
            for (int a = 0; a < infobarList.size(); a++) {
                infobarList.get(a).poiDistance = SearchLogic.getInstance().getDis(resultitem.m_fPtX, resultitem.m_fPtY, mPoint.x, mPoint.y);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("InfoBarItem", item);
            bundle.putSerializable("InfoBarList", (Serializable) SearchLogic.getInstance().limitBeanMost200(infobarList, poi));
            bundle.putInt("mode", 1);
            bundle.putInt("poiHighLight", 2);
            bundle.putInt("poitype", currTabItem.poiType);
            bundle.putInt("brandId", 0);
            if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT) {
                if (checkIsOutScenic()) {
                    getTypeByXY();
                } else {
                    if (getOnListItemClickCallback() != null) {
                        getOnListItemClickCallback().onItemClickCallback(bundle);
                    }
                }
            } else {
                if (checkIsOutScenic()) {
                    getTypeByXY();
                } else {
                    SearchLogic.getInstance().clickHightItemIntentLogic(mActivity, infobarList, item, 2, poi, 0, currTabItem.poiType);
                }
            }

        }
    }

    /**
     * Builds the tabs for a section string id from two parallel arrays of name ids and recommend
     * types, sets pageName for onPause and selects tab showPos. Example: R.string.s3002 yields two
     * tabs, and showPos 1 selects the 15002 tab. A category outside the four cases leaves the list
     * empty, and tabItemList.get then throws.
     */
    private List<TabItem> getTabItemList(int category1, int showPos) {
        tabItemList = new ArrayList<>();
        switch (category1) {
            case R.string.s3001:
                pageName = "Visit";
                int[] visitResIds = {R.string.sAttraction, R.string.sViatorTodo, R.string.sNightEvent,
                        R.string.sPark, R.string.sEntertainment, R.string.sSport};
                int[] visitTypes = {15241, 15250, 15242, 15248, 15245, 15247};
                for (int i = 0, length = visitResIds.length; i < length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem1 = new BaseStickyMapNearbyFragment.TabItem();
                    tabItem1.nameResId = visitResIds[i];
                    tabItem1.poiType = visitTypes[i];
                    tabItemList.add(tabItem1);
                }
                break;
            case R.string.s3002:
                pageName = "Sleep";
                int[] sleepResIds = {R.string.sHotel, R.string.sApartment};
                int[] sleepTypes = {15244, 15002};
                for (int i = 0, length = sleepResIds.length; i < length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem1 = new BaseStickyMapNearbyFragment.TabItem();
                    tabItem1.nameResId = sleepResIds[i];
                    tabItem1.poiType = sleepTypes[i];
                    tabItemList.add(tabItem1);
                }
                break;
            case R.string.s3003:
                pageName = "EatDrink";
                int[] eatAndDrinkResIds = {R.string.sRestaurant, R.string.sSnackBar,
                        R.string.sBrunch, R.string.sNightBars};
                int[] eatAndDrinkTypes = {15243, 15005, 15006, 15007};
                for (int i = 0, length = eatAndDrinkResIds.length; i < length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem1 = new BaseStickyMapNearbyFragment.TabItem();
                    tabItem1.nameResId = eatAndDrinkResIds[i];
                    tabItem1.poiType = eatAndDrinkTypes[i];
                    tabItemList.add(tabItem1);
                }
                break;
            case R.string.s3005:
                pageName = "Shop";
                int[] shopResIds = {R.string.sShoppingMall, R.string.sCosmetics,
                        R.string.sClothesAndWear, R.string.sOutletStores};
                int[] shopTypes = {15008, 15009, 15010, 15246};
                for (int i = 0, length = shopResIds.length; i < length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem1 = new BaseStickyMapNearbyFragment.TabItem();
                    tabItem1.nameResId = shopResIds[i];
                    tabItem1.poiType = shopTypes[i];
                    tabItemList.add(tabItem1);
                }
                break;
        }
        currTabItem = tabItemList.get(showPos);
        // The converted type is what creatNear uses for the brand and food rows.
        poiType = CTopWnd.GetPoiTypeFromRecomm(currTabItem.poiType);
        setTabDatas(tabItemList, showPos);
        mRecommendAdapter.setTypeAndName(currTabItem.poiType, getString(currTabItem.nameResId));
        return tabItemList;
    }


    private String pageName = "";

    /**
     * Logs the time since createTime under pageName, then clears the name, so a later pause logs
     * an empty name.
     */
    @Override
    public void onPause() {
        long current = System.currentTimeMillis();
        RecordTools.insertPageRecord(pageName, current - createTime);
        pageName = "";
        super.onPause();
    }

    /**
     * Adds a group row and a brand row for poiType only when showBrand is set, and a food row as
     * well when the converted type is 51.
     */
    private void creatNear() {

        if (showBrand) {
            lastList.add(new NearRecommendAdapter.Group());
            lastList.add(new NearRecommendAdapter.NearBrand(poiType));
            if (poiType == 51) {
                lastList.add(new NearRecommendAdapter.FoodCommend(poiType, true));
            }
        }
    }

    /**
     * Adds the hot row for bigHotType; both the callers and this method require firstsortType 0.
     */
    private void createPopularRecommend() {
        if (firstsortType == 0) {
            lastList.add(new NearRecommendAdapter.HotCommend(bigHotType));
        }
    }

    /**
     * For opening sort 6, adds a best row pairing bigHotType with a second type, then a push row
     * carrying the filter view and the tab view so both scroll inside the list. The push row is
     * added even when bigHotType matches none of the four codes.
     */
    private void createHotrecommend() {
        if (firstsortType == 6) {

            if (bigHotType == 3002) {
                lastList.add(new NearRecommendAdapter.BestCommend(3002, 4202));
            } else if (bigHotType == 3003) {
                lastList.add(new NearRecommendAdapter.BestCommend(3003, 51));
            } else if (bigHotType == 3001) {
                lastList.add(new NearRecommendAdapter.BestCommend(3001, 4813));
            } else if (bigHotType == 3005) {
                lastList.add(new NearRecommendAdapter.BestCommend(3005, 4813));
            }

            List<View> pushViews = new LinkedList<>();
            pushViews.add((nearbyRecommendFilterView));
            // The tab view is made visible with a white background before it is handed to the push
            // row.
            getTabView().setVisibility(View.VISIBLE);
            getTabView().setBackgroundColor(Color.WHITE);
            pushViews.add((getTabView()));
            lastList.add(new NearRecommendAdapter.BestPush(pushViews));
        }

    }

    /**
     * Adds the all-nearby row for 3001, 3002 or 3003; 3005 and other values add none.
     */
    private void creatAll() {
        if (bigHotType == 3002) {
            lastList.add(new NearRecommendAdapter.NearAll(3002));
        } else if (bigHotType == 3003) {
            lastList.add(new NearRecommendAdapter.NearAll(3003));
        } else if (bigHotType == 3001) {
            lastList.add(new NearRecommendAdapter.NearAll(3001));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops pending loader messages, so no list update arrives after this call.
     */
    public void recycleView() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true when HomeFragment.mPoints is set and the car position lies inside that polygon,
     * and false when the polygon is null.
     */
    private boolean checkIsOutScenic() {

        if (HomeFragment.mPoints != null) {
            MPoint carPosition = CTopWnd.GetCarPosition();
            boolean pt = CTopWnd.isPtInPolygon(HomeFragment.mPoints, carPosition.x, carPosition.y);
            Log.i("checkIsOutScenic", "" + pt);
            return pt;
        } else
            return false;
    }

    /**
     * Asks the HTTP service for a type at the current map position, on the application's fixed
     * thread executor. A reply with code "1" stores obj.mtype in Constant.SHOPPING_TYPE, while bad
     * JSON, another code or a failure store 0. Every path ends with GET_TYPE_OVER.
     */
    private void getTypeByXY() {
        final MPoint position = CTopWnd.GetPosition();
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpServicesImp.getInstance().getTypeByXY(position.x, position.y, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String body, boolean isSucess) {
                        JSONObject objJson = null;
                        try {
                            objJson = new JSONObject(body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Constant.SHOPPING_TYPE = 0;
                        }
                        // objJson stays null when the body fails to parse, which makes this false.
                        boolean isSucess1 = objJson != null && "1".equals(objJson.optString("code"));
                        if (isSucess1) {
                            if (objJson != null) {

                                try {
                                    String obj = objJson.getString("obj");
                                    JSONObject objJson1 = new JSONObject(obj);
                                    objJson1.optString("poiId");
                                    Constant.SHOPPING_TYPE = objJson1.optInt("mtype");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Constant.SHOPPING_TYPE = 0;
                                }
                            }
                        } else {
                            Constant.SHOPPING_TYPE = 0;
                        }
                        mHandler.sendEmptyMessage(GET_TYPE_OVER);
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Constant.SHOPPING_TYPE = 0;
                        mHandler.sendEmptyMessage(GET_TYPE_OVER);
                    }
                });
            }
        });

    }

}

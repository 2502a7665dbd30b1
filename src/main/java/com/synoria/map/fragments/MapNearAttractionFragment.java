/*
 * Lists recommended attractions (POI type 15250) around the map center in a sticky bottom list,
 * and marks the first five rows on the map. Every query starts in initData, which resets paging
 * and, on CommonApplication.zorroHandler, either reads the downloaded offline map through CTopWnd
 * or, without one, calls one of three OnlineMapLogic searches chosen by sortType. Workers and
 * online callbacks never touch views: they put a page into mLoadList and send a message code to
 * mHandler, which merges it into mAllList, the adapter and the footer text. onListBottom and
 * loadMoreData fetch further pages, advancing start (row offset) or range (nearby radius), and
 * onlineRequestId tags each online request so replies from a superseded query are dropped.
 * onActivityCreated records the entry position and zoom that onDestroy puts back.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.common.utils.POITYPE;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MapNearRecommendAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.BaseStickyNotabNavLayout;
import com.synoria.views.MapResultView.RecommendFilterView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's item click listener, so taps on list rows arrive in onItemClick with
 * the row's RecommendPOIBean.
 */
public class MapNearAttractionFragment extends BaseStickyNotabMapNearbyFragment implements MapNearRecommendAdapter.OnItemClickListener {

    /**
     * Rows of the current query in display order. INIT messages replace it and LOAD_MORE messages
     * append to it, and showMultiPoiOnMap draws its first five entries.
     */
    private List<RecommendPOIBean> mAllList = new ArrayList<>();
    /**
     * Map center in the engine's Mercator coordinates (MathLib.Mercat2LatLon converts it). It is
     * the center of the offline nearby search and the origin of the distances computed in
     * onItemClick.
     */
    private MPoint mPoint;

    /**
     * Set by the filter view's sort callback. 0 and 5 pick the offline sorted queries (modes 1 and
     * 2) and the online review and rank searches. Any other value picks the nearby range search
     * offline and the around search online.
     */
    private int sortType;
    /**
     * Province sent with the online review and rank searches. It is refreshed from the map center
     * or from the online admin lookup in initData.
     */
    private int provinceId;
    private TextView footTv;
    LinearLayoutManager linearLayoutManager;
    private HeardAndFootWrapper mHeardAndFootWrapper;
    private MapNearRecommendAdapter mRecommendAdapter;

    /**
     * Backing list handed to the adapter once, at construction. Later pages reach the adapter
     * through addDatas and setDatas.
     */
    private List<RecommendPOIBean> mAdapterList = new ArrayList<>();
    /**
     * Offline nearby radius. It is 0 at the start of each query and takes the value of
     * CTopWnd.GetLastNearbySearchRange after each nearby call. Online loaders set it to 100000,
     * and the around search sends it as its radius.
     */
    private float range;
    /**
     * Gate for onListBottom. It is true only while a further page may exist and no page request is
     * outstanding.
     */
    private boolean isCanLoadingMore = false;
    /**
     * Hand-off slot between the thread that fetched a page and mHandler. It is written before the
     * message is sent, and handleMessage reads it.
     */
    private List<RecommendPOIBean> mLoadList;
    /**
     * Zoom level at entry, or at the last resetMapCenter. onDestroy restores it.
     */
    private float mOrigZoomLevel;
    /**
     * Recomputed by each initData from the map-center package. It decides both the loadMoreData
     * path and whether loadOnlinePoiForMap queries the server.
     */
    private boolean hasOfflineMap = false;
    private View footerView;
    /**
     * Row offset of the next page. Each load adds the number of rows it returned. For example, a
     * first sorted page of 20 leaves start at 20, so the next request begins at offset 20.
     */
    private int start = 0;
    private int pageSize = 20;
    /**
     * Incremented by initData. Online callbacks from an earlier load compare against it and return.
     */
    private volatile int onlineRequestId;
    private Activity mActivity;
    private float mCenterRatio;
    /**
     * Admin area passed to the offline sorted queries. It is rewritten on the worker thread by
     * setMapCenter, onActivityCreated and initData.
     */
    private int adminId;
    /**
     * Latitude/longitude form of mPoint. The online around search takes its dlat and dlng.
     */
    private LatLngPoint mlatlngPoing;
    /**
     * Language code for the online list searches. The loaders may change 4 to 8, and the field
     * keeps 8 until a review or rank search with a guide type other than "29" resets it.
     */
    private int requestLanguage = Tools.getRequestLanguage();
    /**
     * Message codes for mHandler. Whoever fetched a page sets mLoadList first and then sends one
     * of these.
     */
    private final int INIT_OFFLINE_DATA_LIST = 1;//初始化数据源
    private final int INIT_ONLINE_DATA_LIST = 5;
    private final int NO_DATA = 2;//没有数据
    private final int LOAD_MORE_DATA = 3;//加载更多数据
    private final int NO_MORE_DATA = 4;//没有更多数据
    private final int LOAD_MORE_ONLINE_DATA = 6;//在线加载更多数据
    private OnItemClickCallbackBundle onItemClickCallbackBundle;
    /**
     * Sort selector and city label. setMapCenter writes the center's name into its getCityTv view.
     */
    RecommendFilterView recommendFilterView;

    /**
     * footerView and footTv are built before the base view because getListAdapter attaches
     * footerView, and the loaders' messages write the footer text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setPageName("Attraction");
        mActivity = getActivity();
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // The isRegistered guard keeps a repeated onCreateView from registering this fragment on
        // EventBus a second time.
        if (!EventBus.getDefault().isRegistered(MapNearAttractionFragment.this)) {
            EventBus.getDefault().register(MapNearAttractionFragment.this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A reload restarts the current query from offset 0 with the current sortType.
     */
    @Override
    public void onReLoad() {
        super.onReLoad();
        initData();
    }

    /**
     * Each resume reruns the query from offset 0. Together with the initData reached from
     * onActivityCreated, a first start can issue two queries; onlineRequestId makes only the later
     * online reply count, and an offline INIT replaces whatever was shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * The runnable reads position and zoom on the engine's handler and pins the search center,
     * admin area and map position to that point. Only then does it go back to the UI thread to
     * start the first query. setMapCenter dereferences mRecommendAdapter and recommendFilterView,
     * so both must exist before the runnable runs; initViewSet creates the filter view just above.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewSet();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                setMapCenter();
                mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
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
     * Starts the first query once the runnable in onActivityCreated has set mPoint, adminId and
     * provinceId.
     */
    private void getBundleData() {
        initData();
    }

    /**
     * The list's resting height is half the screen. Picking a sort in the filter view stores
     * sortType and restarts the query. If building the filter view throws, the exception is only
     * printed and no filter view is added.
     */
    private void initViewSet() {
        setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity) / 2);
        setIsShowToTop(true);
        try {
            recommendFilterView = new RecommendFilterView(mActivity);
            recommendFilterView.setClickSortCallback(new ClickCallBack() {
                @Override
                public void onCallBack(int o) {
                    sortType = o;
                    initData();
                }
            });
            setChildToHideContainer(recommendFilterView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Markers are redrawn when the list settles at TOP or MID. Other statuses change nothing
        // on the map.
        setStatusListener(new BaseStickyNotabNavLayout.StatusListener() {
            @Override
            public void onStatusCallback(BaseStickyNotabNavLayout.Status status) {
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

    /**
     * Shows the footer with the loading text before the page request is posted, so the user sees
     * progress while the worker runs.
     */
    @Override
    public void onListBottom() {
        super.onListBottom();
        if (isCanLoadingMore) {
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(R.string.loading);
            Debuglog.i("loadMore", "pos=" + "");
            loadMoreData();
            // The flag is cleared right after the load is posted, so repeated bottom callbacks
            // start no second load. Only a LOAD_MORE_DATA or LOAD_MORE_ONLINE_DATA message or a
            // failed online page sets it back to true.
            isCanLoadingMore = false;
        }
    }

    //加载更多数据
    private void loadMoreData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasOfflineMap) {
                    // Sort types 0 and 5 never take this stop branch; they stop only when a page
                    // comes back empty. Any other sort type stops here once the nearby range has
                    // reached 100.
                    if (range >= 100 && sortType != 0 && sortType != 5) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    } else {
                        RecommendPOIBean[] recommendPOIBeen;
                        // Sorted pages pass start and start + pageSize and move start by the
                        // number of rows actually returned. For example, with start 20 the call
                        // asks for 20..40, and 15 rows move start to 35.
                        if (sortType == 0) {
                            recommendPOIBeen = CTopWnd.GetRecommendPOIsByTypeSorted(15250, 1, start, start + pageSize, adminId);
                            start += (recommendPOIBeen != null ? recommendPOIBeen.length : 0);
                        } else if (sortType == 5) {
                            recommendPOIBeen = CTopWnd.GetRecommendPOIsByTypeSorted(15250, 2, start, start + pageSize, adminId);
                            start += (recommendPOIBeen != null ? recommendPOIBeen.length : 0);
                        } else {
                            // Nearby mode passes the radius stored by the previous call and then
                            // stores the one the engine reports. The stop check above compares
                            // this stored value with 100.
                            recommendPOIBeen = CTopWnd.GetRecommendPOIsByType(15250, mPoint.x, mPoint.y, range);
                            range = CTopWnd.GetLastNearbySearchRange();
                        }
                        // A null or empty page ends paging with NO_MORE_DATA. A non-empty one is
                        // copied into a mutable list for mHandler to append.
                        if (recommendPOIBeen != null && recommendPOIBeen.length > 0) {
                            mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeen));
                            mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                        } else {
                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                        }
                    }
                } else {
                    loadOnlineData();
                }
            }
        });
    }


    /**
     * Builds a new vertical manager on every call, and the field keeps the latest one.
     */
    @Override
    public LinearLayoutManager getListLayoutManager() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    /**
     * Builds the adapter and its header/footer wrapper once. Later calls return the same wrapper,
     * so footerView is attached only once.
     */
    @Override
    public RecyclerView.Adapter getListAdapter() {
        if (mHeardAndFootWrapper == null) {
            if (mRecommendAdapter == null) {
                mRecommendAdapter = new MapNearRecommendAdapter(mActivity, mAdapterList);
                mRecommendAdapter.setTypeAndName(15250, "");
                mRecommendAdapter.setOnItemclickListener(this);
            }
            mHeardAndFootWrapper = new HeardAndFootWrapper(mRecommendAdapter);
            mHeardAndFootWrapper.addFootView(footerView);
        }
        return mHeardAndFootWrapper;
    }

    //更新UI，必须放在主线程里面操作
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // First online page: replaces the rows, scrolls to the top and redraws markers. A
                // page of 20 keeps loading enabled, and one under 20 (the online page size) stops
                // it. For example, 12 rows set isCanLoadingMore to false with the no-more-data
                // footer.
                case INIT_ONLINE_DATA_LIST:
                    isCanLoadingMore = true;
                    mAllList.clear();
                    mAllList.addAll(mLoadList);
                    mRecommendAdapter.addDatas(mAllList, false);
                    getRecycleView().scrollToPosition(0);
                    showRecycleView();
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    if (mAllList != null && mAllList.size() >= 1) {
                        footTv.setText(R.string.sNoMoreData);
                    } else {
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoInformation);
                    }
                    if (mAllList.size() < 20) {
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    showMultiPoiOnMap();
                    break;
                // Offline next page. Appends to mAllList and re-arms isCanLoadingMore for the next
                // bottom callback.
                case LOAD_MORE_DATA:
                    if (mActivity.isFinishing()) {
                        return;
                    }
                    isCanLoadingMore = true;
                    mAllList.addAll(mLoadList);
                    mRecommendAdapter.addDatas(mAllList, false);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    loadComplete();
                    break;
                // Ends paging for this query. Only a new initData clears the footer text again.
                case NO_MORE_DATA:
                    isCanLoadingMore = false;
                    footTv.setText(R.string.sNoMoreData);
                    break;
                // Online next page. Handled the same way as LOAD_MORE_DATA; mLoadList already
                // holds only the new rows.
                case LOAD_MORE_ONLINE_DATA:
                    if (mActivity.isFinishing()) {
                        return;
                    }
                    isCanLoadingMore = true;
                    mAllList.addAll(mLoadList);
                    mRecommendAdapter.addDatas(mAllList, false);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    loadComplete();
                    break;
                // Empty first result. setDatas(null) clears the adapter and the list is shown with
                // the no-more-data footer.
                case NO_DATA:
                    mRecommendAdapter.setDatas(null);
                    isCanLoadingMore = false;
                    showRecycleView();
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    footTv.setText(R.string.sNoMoreData);
                    break;
                // First offline page. Unlike the online case, there is no cap at 20 rows, and the
                // footer keeps the empty text initData set.
                case INIT_OFFLINE_DATA_LIST:
                    isCanLoadingMore = true;
                    mAllList.clear();
                    mAllList.addAll(mLoadList);
                    if (mAllList == null || mAllList.size() < 1) {
                        isCanLoadingMore = false;
                    }
                    mRecommendAdapter.addDatas(mLoadList, false);
                    getRecycleView().scrollToPosition(0);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    showRecycleView();
                    showMultiPoiOnMap();
                    break;
            }
        }
    };

    /**
     * Starts a new query for the current center and sortType. progress and footer are reset on the
     * calling thread before any worker result can arrive.
     */
    private void initData() {
        // Every new query (resume, reload, sort change, search event) resets the paging state
        // here, before the worker runs. A late online page from the previous query is ignored
        // through onlineRequestId.
        footTv.setText("");
        isCanLoadingMore = false;
        showProgressBar();
        range = 0;
        start = 0;
        onlineRequestId++;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // hasOfflineMap is decided per query from the package under the map center, so
                // panning onto a downloaded package switches the next query to offline data.
                int packageId = CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isTravelMapDownloaded(packageId);
                if (hasOfflineMap) {//有地图
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    RecommendPOIBean[] recommendPOIBeen;
                    // The first sorted page asks for offset start (0 here) with count pageSize,
                    // and start then moves by the rows returned.
                    if (sortType == 0) {
                        recommendPOIBeen = CTopWnd.GetRecommendPOIsByTypeSorted(15250, 1, start, pageSize, adminId);
                        start += (recommendPOIBeen != null ? recommendPOIBeen.length : 0);
                    } else if (sortType == 5) {
                        recommendPOIBeen = CTopWnd.GetRecommendPOIsByTypeSorted(15250, 2, start, pageSize, adminId);
                        start += (recommendPOIBeen != null ? recommendPOIBeen.length : 0);
                    } else {
                        recommendPOIBeen = CTopWnd.GetRecommendPOIsByType(15250, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    // A null or empty first page shows the empty state through NO_DATA.
                    if (recommendPOIBeen != null && recommendPOIBeen.length > 0) {
                        mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBeen));
                        mHandler.sendEmptyMessage(INIT_OFFLINE_DATA_LIST);
                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                } else {//没有地图
                    // Without an offline map, admin and province ids come from the local PAN file
                    // when it exists. Otherwise they come from an online lookup. If that lookup
                    // fails, the empty result is shown.
                    if (Tools.isPANfileExist()) {
                        adminId = JniMethods.GetAdminIdByMapCenter();
                        provinceId = JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineData();
                    } else {//没有地图和PAN文件，在线获取行政区
                        // Captures this query's id so a lookup answer that arrives after a newer
                        // initData is ignored.
                        final int requestId = onlineRequestId;
                        Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object object, boolean isResultSucess) {
                                if (requestId != onlineRequestId) {
                                    return;
                                }
                                // On a reply that is not "true", adminId and provinceId keep their
                                // previous values, but the online load still runs. The load is
                                // posted to mHandler, so it starts from that handler's thread.
                                Map<String, String> resultMap = (Map<String, String>) object;
                                if (resultMap.get("isSucess").equals("true")) {
                                    adminId = Integer.parseInt(resultMap.get("adminId"));
                                    provinceId = Integer.parseInt(resultMap.get("provinceId"));
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadOnlineData();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e, String exceptionMsg) {
                                if (requestId == onlineRequestId) {
                                    mHandler.sendEmptyMessage(NO_DATA);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Chooses the online search for sortType. Review and rank searches take the guide type mapped
     * from 15250, while the around search (sortType 6 and every other value) takes "15250" itself.
     */
    private void loadOnlineData() {
        String type = POITYPE.MatchTouristType2GuideType(15250) + "";//obtain type to server query
        if (sortType == 0) {
            loadAttractionOnlineDataSortByReview(type);
        } else if (sortType == 5) {
            loadAttractionOnlineDataSortByRank(type);
        } else if (sortType == 6) {
            loadAttractionOnlineDate(15250 + "");
        } else {
            loadAttractionOnlineDate(15250 + "");
        }
    }


    /**
     * Requests 20 rows by review order from offset start for provinceId. A reply with rows sends
     * INIT_ONLINE_DATA_LIST at offset 0 and LOAD_MORE_ONLINE_DATA later. An empty or unusable
     * reply sends NO_DATA at offset 0 and NO_MORE_DATA later. For example, 20 rows at start 0 show
     * the first page and move start to 20.
     */
    private void loadAttractionOnlineDataSortByReview(String typeGuide) {
        final int requestId = onlineRequestId;
        // Every online load sets range to 100000, so a later switch to offline nearby mode still
        // starts from the 0 that initData sets.
        range = 100000.0F;
        // For guide type "29", language 4 is sent as 8. Any other guide type restores the app's
        // request language into the field.
        if (typeGuide.equals("29")) {
            if (requestLanguage == 4) {//语言4改用8请求
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchSortByReview(typeGuide, provinceId, start, 20,
                true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object o, boolean b) {
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        // When the callback's success flag b is false, no message is sent.
                        if (b) {
                            com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response" + o.toString());
                            if (o != null && o instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) o;

                                if (poiSearcBean.getObj() != null && poiSearcBean.getObj() instanceof OnlineObjBean) {
                                    OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                                    List poiList = onlineObjBean.getPoilist();
                                    List guideListBeen = onlineObjBean.getGuidelist();
                                    // Converts the admin, POI and guide lists of the reply into
                                    // RecommendPOIBean rows. The last argument is false here and
                                    // in the rank search, and true in the around search.
                                    mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poiList, guideListBeen, false);
                                    if (mLoadList != null && mLoadList.size() > 0) {

                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                        }
                                    } else {
                                        //在线没有更多数据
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
                                // start moves only after the message is sent, by the size of the
                                // page just received. It is unchanged when no rows came back.
                                start += (mLoadList != null ? mLoadList.size() : 0);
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
                    public void onFailure(Exception e, String s) {
                        com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response onFailure-->" + s);
                        onOnlineLoadFailed(requestId);
                    }
                });
    }

    /**
     * Same flow as the review search, but asks asyncSearchSortByRank for rank order with the same
     * offset, page size of 20 and language rule.
     */
    private void loadAttractionOnlineDataSortByRank(String typeGuide) {
        final int requestId = onlineRequestId;
        range = 100000.0F;
        if (typeGuide.equals("29")) {
            if (requestLanguage == 4) {//语言4改用8请求
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchSortByRank(typeGuide, provinceId, start, 20,
                true, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object o, boolean b) {
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        if (b) {
                            com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response" + o.toString());
                            if (o != null && o instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) o;

                                if (poiSearcBean.getObj() != null && poiSearcBean.getObj() instanceof OnlineObjBean) {
                                    OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                                    List poiList = onlineObjBean.getPoilist();
                                    List guideListBeen = onlineObjBean.getGuidelist();
                                    mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poiList, guideListBeen, false);
                                    if (mLoadList != null && mLoadList.size() > 0) {

                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                        }
                                    } else {
                                        //在线没有更多数据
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
                                start += (mLoadList != null ? mLoadList.size() : 0);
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
                    public void onFailure(Exception e, String s) {
                        com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response onFailure-->" + s);
                        onOnlineLoadFailed(requestId);
                    }
                });
    }

    /**
     * Searches 20 rows around mlatlngPoing within range (100000) from offset start. loadOnlineData
     * always passes "15250", so language 4 is sent as 8 here.
     */
    private void loadAttractionOnlineDate(String typeGuide) {
        final int requestId = onlineRequestId;
        range = 100000.0F;
        if (typeGuide.equals("15250")) {
            if (requestLanguage == 4) {//语言4改用8请求
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchByRecommAround(typeGuide, mlatlngPoing.dlat, mlatlngPoing.dlng, range, start, 20, requestLanguage,
                new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object o, boolean b) {
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        if (b) {
                            if (o != null && o instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) o;

                                if (poiSearcBean.getObj() != null && poiSearcBean.getObj() instanceof OnlineObjBean) {
                                    OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                                    List poiList = onlineObjBean.getPoilist();
                                    List guideListBeen = onlineObjBean.getGuidelist();
                                    mLoadList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poiList, guideListBeen, true);
                                    if (mLoadList != null && mLoadList.size() > 0) {

                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(INIT_ONLINE_DATA_LIST);
                                        } else {
                                            mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_DATA);
                                        }
                                    } else {
                                        //在线没有更多数据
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
                                // Advances the offset by the rows received, so the next bottom
                                // callback continues after them.
                                start += (mLoadList == null ? 0 : mLoadList.size());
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
                    public void onFailure(Exception e, String s) {
                        com.synoria.shopplatform.utils.Debuglog.i("!!@@", "response onFailure-->" + s);
                        onOnlineLoadFailed(requestId);
                    }
                });
    }

    /**
     * Applies only to the query that is still current, and is posted to mHandler so that start,
     * isCanLoadingMore and footTv are handled on that handler's thread.
     */
    private void onOnlineLoadFailed(int requestId) {
        // A failed first page shows the empty result. A failed later page lets the next bottom
        // callback request it again.
        if (requestId != onlineRequestId) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start == 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    isCanLoadingMore = true;
                    footTv.setText("");
                }
            }
        });
    }


    /**
     * Draws the first five rows of mAllList as map markers; 12 rows give 5 markers, and 3 rows
     * give 3. The arrays are filled on the calling thread before posting, so the engine thread
     * works on a fixed snapshot while mHandler may keep changing mAllList. An empty list leaves
     * the map untouched.
     */
    @Override
    public void showMultiPoiOnMap() {
        if (mAllList != null && mAllList.size() > 0) {
            int size = mAllList.size();
            if (size > 5) {//只显示5个旅游bean
                size = 5;
            }
            final PoiIdPosBean[] recomPois = new PoiIdPosBean[size];
            final RecommendPOIBean[] onlinePois = new RecommendPOIBean[size];
            for (int i = 0; i < size; i++) {
                PoiIdPosBean poiIdPosBean = new PoiIdPosBean();
                RecommendPOIBean poiBean = mAllList.get(i);
                poiIdPosBean.m_fx = poiBean.m_fPtX;
                poiIdPosBean.m_fy = poiBean.m_fPtY;
                poiIdPosBean.m_nPoiId = poiBean.m_lItemId;
                recomPois[i] = poiIdPosBean;
                onlinePois[i] = poiBean;
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the searched POI and the show type, adds the rows as online POIs
                    // (mode 1), shows them as nearby markers, and then sets the show type to 15250
                    // before Apply and refresh. Afterwards it asks the server for more POIs in the
                    // visible rect.
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.AddOnLineMapPOI(onlinePois, 1);
                    CTopWnd.ShowMultiNearbyPOIonMap(recomPois);
                    CTopWnd.SetPoiShowType(15250);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();
                }
            });
        }
    }

    /**
     * Adds server POIs of type 15250 in the visible map rect as online POIs (mode 2). It runs only
     * without an offline map and at zoom 18 or below. The local requestLanguage shadows the field,
     * so the list searches' language is unaffected. A failed request is ignored.
     */
    @Override
    public void loadOnlinePoiForMap() {
        // 在线搜索线上POI
        if (hasOfflineMap)
            return;
        if (CTopWnd.GetLevel() > 18.0F)
            return;
        int requestLanguage = Tools.getRequestLanguage();
        // 语言4改用8请求
        if (requestLanguage == 4) {
            requestLanguage = 8;
        }
        // The two corners from GetMapRect give the left and right bounds of the grid search.
        MPoint[] points = CTopWnd.GetMapRect();
        float f_lx = points[0].x;
        float f_ly = points[0].y;
        float f_rx = points[1].x;
        float f_ry = points[1].y;
        OnlineMapLogic.getInstance().searchPoiByGrid(3, "15250", f_lx, f_rx, f_ly, f_ry, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object o, boolean isResultSucess) {
                if (isResultSucess) {
                    BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) o;
                    if (poiSearcBean == null)
                        return;
                    // This reply carries a Map with a "poilist" entry rather than the
                    // OnlineObjBean used by the list searches. An empty list adds nothing.
                    Map<String, Object> resultsMap = (Map<String, Object>) poiSearcBean.getObj();
                    List poiList = (List) resultsMap.get("poilist");
                    if (poiList.size() == 0) {
                        return;
                    }
                    final List<RecommendPOIBean> recommendPOIBeens = PoiUtils.getRecommendBeanByPoiGuideList(null, poiList, null, true);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RecommendPOIBean[] recommendPOIBeen = new RecommendPOIBean[recommendPOIBeens.size()];
                            recommendPOIBeens.toArray(recommendPOIBeen);
                            CTopWnd.AddOnLineMapPOI(recommendPOIBeen, 2);
                            MapLogic.refreshMap();
                        }
                    });

                }

            }

            @Override
            public void onFailure(Exception e, String exceptionMsg) {

            }
        });
    }

    /**
     * Records the current position and zoom again, so onDestroy restores these instead of the
     * entry values. The center is moved only when needSetmapCenter is set.
     */
    @Override
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        if (needSetmapCenter) {
            setMapCenter();
        }
    }

    //搜索列表搜索结果
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        if (event != null) {
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter();
            initData();
        }
    }

    /**
     * Takes the current map position as the new center for the adapter, the online around search
     * and the city label. The admin and province ids are updated on the engine's handler, and that
     * queue runs posts in order, so an initData posted afterwards (as in onEventMainThread) reads
     * the new ids.
     */
    public void setMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mRecommendAdapter.setMapCenter(mPoint);
        mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
            }
        });
        MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, recommendFilterView.getCityTv());
    }

    /**
     * Unregisters from EventBus. When needSetmapCenter is set, it also puts back the recorded
     * position and zoom and removes the nearby markers on the engine's handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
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
    }


    /**
     * Opens the full POI view for a tapped row. The tapped item gets its distance from mPoint and
     * is saved to search history. Every adapter row is converted with its own distance and cut to
     * at most 200 around position, and the result either goes to the list-item callback as a
     * Bundle or is shown directly.
     */
    @Override
    public void onItemClick(View view, int position, Object data) {
        SynoriaApplication.jumpInfoBean = null;
        if (data != null) {
            RecommendPOIBean recommendPOIBean = (RecommendPOIBean) data;
            InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, "", false);
            infoBarItem.m_strResultText = recommendPOIBean.m_strTitle + ", " + recommendPOIBean.m_strAddress;
            infoBarItem.poiDistance = SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, mPoint.x, mPoint.y);
            SearchLogic.getInstance().saveHistoryItem(infoBarItem);
            List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mRecommendAdapter.getDatas(), null, "", false);

            // Pairs each converted item with the adapter row at the same index, so the conversion
            // has to keep the order and length of getDatas.
            for (int index = 0; index < infoBarItems.size(); index++) {
                RecommendPOIBean itemBean = mRecommendAdapter.getDatas().get(index);
                infoBarItems.get(index).poiDistance = SearchLogic.getInstance().getDis(itemBean.m_fPtX, itemBean.m_fPtY, mPoint.x, mPoint.y);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("InfoBarItem", infoBarItem);
            List<InfoBarItem> infoBarItems1 = SearchLogic.getInstance().limitBeanMost200(infoBarItems, position);
            bundle.putSerializable("InfoBarList", (Serializable) infoBarItems1);
            bundle.putInt("mode", 1);
            bundle.putInt("poiHighLight", 2);
            bundle.putInt("poitype", 15250);
            bundle.putInt("brandId", 0);
            // The bundle is built in both cases, but it is used only when a list-item callback is
            // set. Otherwise SearchLogic opens the POI view itself with mode 1.
            if (getOnListItemClickCallback() == null) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo(getActivity(), SearchLogic.getInstance().limitBeanMost200(infoBarItems, position), infoBarItem, 1, 0);
            } else {
                getOnListItemClickCallback().onItemClickCallback(bundle);
            }
        }
    }

    /**
     * Stores the callback given by the caller.
     */
    public void setOnItemClickCallbackBundle(OnItemClickCallbackBundle onItemClickCallbackBundle) {
        this.onItemClickCallbackBundle = onItemClickCallbackBundle;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops every pending message and runnable of mHandler, so list updates still queued are not
     * applied.
     */
    public void recycleView() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Callback type that receives a Bundle describing a clicked item.
     */
    public interface OnItemClickCallbackBundle {
        public void itemCallBundle(Bundle bundle);
    }
}

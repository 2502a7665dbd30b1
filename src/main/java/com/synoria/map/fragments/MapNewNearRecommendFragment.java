/*
 * Shows recommended places for one category tab next to the map, with the source picked per load:
 * offline engine queries through CTopWnd when the map package around the centre is downloaded,
 * otherwise online searches through OnlineMapLogic. initData resets paging and posts the first
 * fetch to CommonApplication.zorroHandler, and loadMoreData fetches each later page the same way.
 * Each fetch stores its batch in mLoadList and sends a message to mHandler, which builds lastList
 * by placing extra rows among the places, hands it to the adapter and marks the first places on
 * the map. start and range carry the paging position between fetches, and isCanLoadingMore lets
 * only one page load run at a time. onlineRequestId lets online callbacks from an earlier initData
 * see that they are stale and drop their results.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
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
import com.synoria.views.BigHotRecommendView;
import com.synoria.views.MapResultView.BaseNewStickyNavLayout;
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
 * Implements the adapter's item-click listener so a tapped place opens its info view.
 * getRecycleView, getFilterView, setTabDatas, showProgressBar, loadComplete and needSetmapCenter
 * are not declared here, so they come from the superclass.
 */
public class MapNewNearRecommendFragment extends BaseNewStickyMapNearbyFragment implements NearRecommendAdapter.OnItemClickListener {
    /**
     * Read from the arguments; when true, creatNear adds the group and brand rows to the list.
     */
    private boolean showBrand;
    /**
     * Current sort. 0 and 5 use paged sorted queries (engine mode 1 and 2, online review and rank
     * sorts), and any other value uses a radius search around mPoint. The filter callback changes
     * it; firstsortType keeps the opening value.
     */
    private int sortType;
    /**
     * Area id of the map centre, passed to the offline sorted queries; the online sorted queries
     * use provinceId instead.
     */
    private int adminId;
    /**
     * Zoom level saved in onActivityCreated and restored in onDestroy when needSetmapCenter is
     * set.
     */
    private float mOrigZoomLevel;
    /**
     * Search centre in map coordinates, taken from CTopWnd.GetPosition; offline radius searches,
     * distances and click handling read it.
     */
    private MPoint mPoint;
    private NearRecommendAdapter mRecommendAdapter;
    private NearbyRecommendFilterView nearbyRecommendFilterView;
    private Activity mActivity;
    /**
     * Latitude and longitude form of mPoint, made by MathLib.Mercat2LatLon, for the online
     * around-me search.
     */
    private LatLngPoint mlatlngPoing;
    /**
     * Set by each initData from the download state of the package under the map centre.
     * loadMoreData uses it to pick its source, and loadOnlinePoiForMap returns at once when it is
     * true.
     */
    private boolean hasOfflineMap = false;
    /**
     * Paging offset: the number of places fetched so far for the current load. 0 marks the first
     * page, and the online callbacks use that to choose between the first-page and load-more
     * messages.
     */
    private int start = 0;
    private TextView footTv;
    LinearLayout bestContainer;
    private View footerView;
    /**
     * Offline page length. The first-page branch of mHandler also treats a page of fewer than 20
     * items as the last.
     */
    private int pageSize = 20;
    /**
     * Read from the arguments. creatAll turns it into a NearAll row, and it is passed on to the
     * hot-recommend row and the big hot view.
     */
    private int bigHotType;
    /**
     * Radius used by the offline nearby search. Each search stores the radius the engine reports
     * and passes it to the next one, and loadMoreData stops once it reaches 100. The online
     * loaders set it to 100000 and send that as the around-me radius.
     */
    private float range;
    /**
     * Selected tab; its poiType is the category sent to every offline and online query.
     */
    private BaseStickyMapNearbyFragment.TabItem currTabItem;
    /**
     * Language code for online requests. The loaders replace 4 with 8 for type "29" or "15250" and
     * keep that value; any other type resets it from Tools.getRequestLanguage.
     */
    private int requestLanguage = Tools.getRequestLanguage();
    private int provinceId;
    /**
     * Incremented by initData. Online callbacks from an earlier load compare against it and return.
     */
    private volatile int onlineRequestId;
    /**
     * Runs when a sort is chosen in either filter view: it moves both views to the new sort so
     * they match, then reloads from the first page.
     */
    ClickCallBack filtterCallback = new ClickCallBack() {
        @Override
        public void onCallBack(int sort) {
            nearbyRecommendFilterView.setCurrSortPos(sort);
            getFilterView().setCurrSortPos(sort);
            sortType = sort;
            initData();
        }
    };

    /**
     * Switches between one and two columns in both filter views. The wrapper is set on the
     * recycler view again after the layout manager changes, so every row is bound again under the
     * new layout and the adapter's column flag.
     */
    NearbyRecommendFilterView.ClickShowTwoCallBack showTwoCallBack =new NearbyRecommendFilterView.ClickShowTwoCallBack() {
        @Override
        public void showTwo(boolean clum) {
            nearbyRecommendFilterView.setShowTwo(clum);
            getFilterView().setShowTwo(clum);
            if (clum){
                getRecycleView().setLayoutManager(gridLayoutManager);
                mRecommendAdapter.setShowTwoClum(true);
                getRecycleView().setAdapter(mHeardAndFootWrapper);
            }else {
                getRecycleView().setLayoutManager(linearLayoutManager);
                mRecommendAdapter.setShowTwoClum(false);
                getRecycleView().setAdapter(mHeardAndFootWrapper);
            }
        }
    };
    /**
     * Tab tap: marks the tab, updates currTabItem and the adapter's type and name, and shows the
     * progress bar. CommonSynoriaHttpUtils.cancelPost runs before initData, so the new load starts
     * after it.
     */
    private TabAdapter.OnItemClickTabListener clickTabListener = new TabAdapter.OnItemClickTabListener() {
        @Override
        public void onItemClick(View view, int pos, Object o) {
            setTabSelect(pos);
            mTabAdapter.setCurrSelectPos(pos);
            currTabItem = tabItemList.get(pos);
            mRecommendAdapter.setTypeAndName(currTabItem.poiType, getString(currTabItem.nameResId));
            showProgressBar();
            CommonSynoriaHttpUtils.cancelPost();
            Debuglog.i("currtabItem", "poiType=" + currTabItem.poiType);
            initData();

        }
    };
    private RecyclerView tabRecycleView;
    private TabAdapter mTabAdapter;
    private List<BaseStickyMapNearbyFragment.TabItem> tabItemList;
    /**
     * The latest batch only, not the whole list shown. Every fetch replaces it, and
     * showMultiPoiOnMap reads it to mark places on the map.
     */
    private List<Object> mLoadList;
    /**
     * Engine type converted from the tab's type with GetPoiTypeFromRecomm; brand, food and big hot
     * rows are built from it.
     */
    private int poiType;
    /**
     * True while another page may be fetched; onListBottom checks it and clears it before starting
     * a load.
     */
    private boolean isCanLoadingMore = false;
    /**
     * Sort value from the arguments, set only in getBundleData. It decides which extra rows the
     * first page gets: 6 adds the big hot view to bestContainer, 0 adds the hot-recommend row.
     */
    private int firstsortType;
    /**
     * First-page list sent to the adapter: the places from mLoadList with the extra rows placed
     * between them.
     */
    private List<Object> lastList = new LinkedList<>();
    /**
     * Wraps the adapter with bestContainer and the filter header as headers and footerView as the
     * footer; notifyDataSetChanged is called on it because it is what the recycler view holds.
     */
    private HeardAndFootWrapper mHeardAndFootWrapper;
    /**
     * Recreated by every getListLayoutManager call; showTwoCallBack switches to it for two
     * columns.
     */
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    private int category;

    /**
     * Message codes sent to mHandler from the background loaders and from getTypeByXY.
     */
    private final int INIT_OFFLINE_DATA_LIST = 1;
    private final int INIT_ONLINE_DATA_LIST = 5;
    private final int NO_DATA = 2;
    private final int LOAD_MORE_DATA = 3;
    private final int NO_MORE_DATA = 4;
    private final int LOAD_MORE_ONLINE_DATA = 6;
    private final int IN_SECNIC = 7;
    private final int OUT_SECNIC = 8;
    private final int GET_TYPE_OVER = 9;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is finishing or destroyed are dropped, so a
            // late load never touches views that are gone.
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                switch (msg.what) {
                    case INIT_OFFLINE_DATA_LIST:
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        isCanLoadingMore = true;
                        // With fewer than 20 items the source has no further page, so paging is
                        // switched off and the footer says there is nothing more.
                        if (mLoadList == null || mLoadList.size() < 1) {
                            isCanLoadingMore = false;
                            footTv.setText(R.string.sNoMoreData);
                        }
                        if (mLoadList.size() < 20) {
                            isCanLoadingMore = false;
                            footTv.setText(R.string.sNoMoreData);
                        }
                        // The list is rebuilt from scratch for each first page; rows from an
                        // earlier load must not remain.
                        lastList.clear();
                        if (firstsortType == 6) {
                            createBestecommend();
                        }
                        if (mLoadList != null) {
                            // With five or more places, an odd count is trimmed by one so the
                            // two-column grid has only full rows. The hot row goes after the
                            // second place, the near rows after the fourth and the NearAll row
                            // after the sixth. Example with 7 places and firstsortType 0: trimmed
                            // to 6, giving p0 p1 Hot p2 p3 Near p4 p5 All.
                            if (mLoadList.size() >= 5) {
                                if (mLoadList.size() % 2 != 0) {
                                    mLoadList.remove(mLoadList.size() - 1);
                                }
                                for (int i = 0; i < mLoadList.size(); i++) {
                                    lastList.add(mLoadList.get(i));
                                    if (i == 1 && firstsortType == 0) {
                                        createPopularRecommend();
                                    }
                                    if (i == 3) {
                                        creatNear();
                                    }
                                    if (i == 5) {
                                        creatAll();
                                    }
                                }
                            } else if (mLoadList.size() >= 2 && mLoadList.size() < 5) {
                                for (int i = 0; i < mLoadList.size(); i++) {
                                    lastList.add(mLoadList.get(i));
                                    if (i == 1 && firstsortType == 0) {
                                        createPopularRecommend();
                                    }
                                    if (i == mLoadList.size() - 1) {
                                        creatNear();
                                        creatAll();
                                    }
                                }
                            } else if (mLoadList.size()>0){
                                lastList.add(mLoadList.get(0));
                                if (firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                creatNear();
                                creatAll();
                            }else {
                                if (firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                creatNear();
                                creatAll();
                            }
                        }
                        // The new list replaces the adapter's data, the view scrolls back to the
                        // top and the first places of the batch are marked on the map.
                        mRecommendAdapter.setDatas(lastList);
                        getRecycleView().scrollToPosition(0);
                        mHeardAndFootWrapper.notifyDataSetChanged();
                        showRecycleView();
                        showMultiPoiOnMap();
                        // When checkIsOutScenic returns true, the header's filter view shows sort
                        // position 6; sortType and the loaded data do not change.
                        if (checkIsOutScenic()) {
                            nearbyRecommendFilterView.setCurrSortPos(6);

                        }

                        break;

                    // Nothing found on the first page: the list is emptied, paging stops, and on
                    // the engine handler the highlight and nearby markers are cleared.
                    case NO_DATA:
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
                    // A further page is appended to the adapter's existing rows without extra
                    // rows, and paging is allowed again.
                    case LOAD_MORE_DATA:
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        isCanLoadingMore = true;
                        mRecommendAdapter.addDatas(mLoadList);
                        mHeardAndFootWrapper.notifyDataSetChanged();
                        loadComplete();
                        break;

                    // The source has run out; paging stays off, so onListBottom will not request
                    // again.
                    case NO_MORE_DATA:

                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoMoreData);
                        break;
                    // Online first page. Unlike the offline branch there is no odd-count trim, and
                    // with five or more places the near and NearAll rows both follow the fifth
                    // place. Example with 6 places and firstsortType 0: p0 p1 Hot p2 p3 p4 Near
                    // All p5.
                    case INIT_ONLINE_DATA_LIST:
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        isCanLoadingMore = true;
                        lastList.clear();
                        if (firstsortType == 6) {
                            createBestecommend();
                        }
                        if (mLoadList != null) {
                            if (mLoadList.size() >= 5) {
                                lastList.clear();
                                for (int i = 0; i < mLoadList.size(); i++) {
                                    lastList.add(mLoadList.get(i));
                                    if (i == 1 && firstsortType == 0) {
                                        createPopularRecommend();
                                    }

                                    if (i == 4) {
                                        creatNear();
                                        creatAll();
                                    }
                                }
                            } else if (mLoadList.size() >= 2 && mLoadList.size() < 5) {
                                lastList.clear();
                                for (int i = 0; i < mLoadList.size(); i++) {
                                    lastList.add(mLoadList.get(i));
                                    if (i == 1 && firstsortType == 0) {
                                        createPopularRecommend();
                                    }
                                    if (i == mLoadList.size() - 1) {
                                        creatNear();
                                        creatAll();
                                    }
                                }
                            } else if (mLoadList.size()>0){
                                lastList.add(mLoadList.get(0));
                                if (firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                creatNear();
                                creatAll();
                            }else {
                                if (firstsortType == 0) {
                                    createPopularRecommend();
                                }
                                creatNear();
                                creatAll();
                            }
                        }
                        // setDatas replaces whatever the adapter holds, so the result is a fresh list.
                        mRecommendAdapter.setDatas(lastList);
                        showRecycleView();
                        mHeardAndFootWrapper.notifyDataSetChanged();
                        // The footer text follows the batch size; as in the offline branch, fewer
                        // than 20 places ends paging and shows the no-more text.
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
                    // Online further page: appended as is, paging allowed again.
                    case LOAD_MORE_ONLINE_DATA:
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        isCanLoadingMore = true;
                        mRecommendAdapter.addDatas(mLoadList);
                        mHeardAndFootWrapper.notifyDataSetChanged();
                        loadComplete();
                        break;
                    case IN_SECNIC:
                        nearbyRecommendFilterView.setCurrSortPos(6);
                        break;
                    case OUT_SECNIC:
                        nearbyRecommendFilterView.setCurrSortPos(0);
                        break;
                    // Reached after getTypeByXY finishes, success or not; it opens MainActivity
                    // with the type that call stored in Constant.SHOPPING_TYPE.
                    case GET_TYPE_OVER:
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("mtype", Constant.SHOPPING_TYPE);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

        }


    };
    /**
     * Set in onCreateView; onPause records the time since then as the page's viewing time.
     */
    private long createTime;
    /**
     * Page label set by getTabItemList from the category. onPause records it and then clears it.
     */
    private String pageName="";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // footerView and footTv are built here because getListAdapter adds footerView to the
        // wrapper and the handler writes to footTv.
        mActivity = getActivity();
        createTime = System.currentTimeMillis();
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        // The isRegistered check keeps a second onCreateView from registering again; EventBus
        // throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onReLoad() {
        super.onReLoad();
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The engine calls run on CommonApplication.zorroHandler, and getBundleData is posted back
        // to the UI thread only after mPoint, the zoom level, mlatlngPoing and the area ids are
        // set. initData reads mPoint, so this order must hold.
        super.onActivityCreated(savedInstanceState);
        initViewSet();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", "onActivityCreated");
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                mRecommendAdapter.setMapCenter(mPoint);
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
     * Reads the launch arguments, builds the tabs for the category and starts the first load.
     * currTabItem must be set by getTabItemList before initData runs, because every query reads
     * its poiType. A missing category reads as 0 and falls to the Visit tabs.
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            showBrand = bundle.getBoolean("showBrand");
            sortType = bundle.getInt("sortType", 0);
            bigHotType = bundle.getInt("bigHotType", 0);
            firstsortType = sortType;
            category = bundle.getInt("category");
        }
        getTabItemList(category,bundle.getInt("showPos", 0));
        initData();
    }

    /**
     * Sets the sticky panel's default height to half the screen and marks the places on the map
     * again whenever the panel settles at TOP or MID.
     */
    private void initViewSet() {
        setNewTabOnItemClickListener(clickTabListener);
        setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity)/2);
        setStatusListener(new BaseNewStickyNavLayout.StatusListener() {
            @Override
            public void onStatusCallback(BaseNewStickyNavLayout.Status status) {
                Log.i("MapResultNavLayout","status="+status);
                switch (status) {
                    case TOP:
                        showMultiPoiOnMap();
                        break;
                    case MID:
                        showMultiPoiOnMap();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onListBottom() {
        super.onListBottom();
        if (isCanLoadingMore) {
            footerView.setVisibility(View.VISIBLE);
            footTv.setText(R.string.loading);
            // isCanLoadingMore is cleared as soon as a load starts, so further bottom events
            // cannot start a second request. LOAD_MORE_DATA, LOAD_MORE_ONLINE_DATA or a failed
            // online page turn it back on; NO_MORE_DATA leaves it off.
            loadMoreData();
            isCanLoadingMore=false;
        }
    }

    /**
     * Fetches the next page on the engine handler. Sorted offline queries take the range start to
     * start + pageSize: after a first page of 20, start is 20 and the request asks for 20 to 40.
     * The radius search passes the last range back and stops once range is 100 or more. Without an
     * offline map the online loader chosen by sortType runs with the current start.
     */
    private void loadMoreData() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", " start loadMoreData");
                if (hasOfflineMap) {
                    if (range >= 100 && sortType != 0 && sortType != 5) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                        return;
                    }
                    RecommendPOIBean[] pois;
                    if (sortType == 0) {
                        pois = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 1, start, start + pageSize, adminId);
                        start += pois == null ? 0 : pois.length;
                    } else if (sortType == 5) {
                        pois = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 2, start, start + pageSize, adminId);
                        start += pois == null ? 0 : pois.length;
                    } else {
                        pois = CTopWnd.GetRecommendPOIsByType(currTabItem.poiType, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (pois != null && pois.length > 0) {
                        mLoadList = new ArrayList<>(Arrays.asList(pois));
                        mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                    Debuglog.i("getNearby", " end loadMoreData size=" + (pois != null ? pois.length : 0));
                } else {
                    loadOnlineData();
                }
            }
        });
    }

    /**
     * The linear manager is made once and kept for the one-column mode. A new grid manager is
     * built on every call and returned, so the list starts in two columns, matching
     * setShowTwo(true) in initHeardLayout.
     */
    @Override
    public LinearLayoutManager getListLayoutManager() {
        if (linearLayoutManager==null){
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only view type 1 takes one cell; every other type spans both columns. Before the
                // wrapper exists every position takes one cell.
                if (mHeardAndFootWrapper != null) {
                    int itemViewType = mHeardAndFootWrapper.getItemViewType(position);
                    // headers, footers and other non-item rows span both columns
                    if (itemViewType != 1){
                        return 2;
                    }
                    return 1;

                }
                return 1;
            }
        });
        return gridLayoutManager;
    }

    /**
     * Builds the header with the tab strip and the filter view. The header's filter view and the
     * one from getFilterView get the same start sort, the two-column mode and the same callbacks,
     * so a change in either one is copied to the other.
     */
    protected View initHeardLayout() {
        View rootView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.nearby_heard_layout, null, false);
        nearbyRecommendFilterView = (NearbyRecommendFilterView) rootView.findViewById(com.synoria.worldlist.R.id.filter_view);
        tabRecycleView = (RecyclerView) rootView.findViewById(com.synoria.worldlist.R.id.tab_recycleview_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycleView.setLayoutManager(layoutManager);
        mTabAdapter = new TabAdapter(mActivity, clickTabListener, null);
        tabRecycleView.setAdapter(mTabAdapter);

        nearbyRecommendFilterView.setShowTwo(true);

        int nCurrSort = getArguments().getInt("sortType", 0);
        nearbyRecommendFilterView.setCurrSortPos(nCurrSort);
        nearbyRecommendFilterView.setClickSortCallback(filtterCallback);
        nearbyRecommendFilterView.setShowTwoListener(showTwoCallBack);
        getFilterView().setShowTwo(true);
        getFilterView().setCurrSortPos(nCurrSort);
        getFilterView().setClickSortCallback(filtterCallback);
        getFilterView().setShowTwoListener(showTwoCallBack);

        return rootView;
    }

    /**
     * Builds the adapter and wrapper once. bestContainer is added as a header before the filter
     * header, so the big hot view sits above the tabs. Later calls return the same wrapper.
     */
    @Override
    public RecyclerView.Adapter getListAdapter() {
        if (mHeardAndFootWrapper == null) {
            if (mRecommendAdapter == null) {
                mRecommendAdapter = new NearRecommendAdapter(mActivity, mLoadList);
                mRecommendAdapter.setOnItemclickListener(this);
                mRecommendAdapter.setOnListItemClickListener(getOnListItemClickCallback());
            }
            View bestView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.best_container_layout, null, false);
            bestContainer = (LinearLayout) bestView.findViewById(com.synoria.worldlist.R.id.best_container);
            mHeardAndFootWrapper = new HeardAndFootWrapper(mRecommendAdapter);
            mHeardAndFootWrapper.addHeaderView(bestContainer);
            mHeardAndFootWrapper.addHeaderView(initHeardLayout());
            mHeardAndFootWrapper.addFootView(footerView);
        }

        return mHeardAndFootWrapper;
    }

    /**
     * Starts a load from scratch. removeCallbacksAndMessages(null) drops every pending task on the
     * shared engine handler, including an earlier load still waiting. The UI is reset to loading,
     * range and start go back to 0, and onlineRequestId moves on so earlier online callbacks are
     * ignored.
     */
    private void initData() {
        CommonApplication.zorroHandler.removeCallbacksAndMessages(null);
        Debuglog.i("getNearby", " start initData");
        footTv.setText(R.string.sLoading);
        isCanLoadingMore = false;
        mRecommendAdapter.setDatas(null);
        mHeardAndFootWrapper.notifyDataSetChanged();
        showProgressBar();
        range = 0;
        start = 0;
        onlineRequestId++;
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", "start initData----------");
                // On the engine handler: whether the map package under the centre is downloaded
                // decides between the offline queries and the online path for this load.
                CTopWnd.SetPosition(mPoint.x, mPoint.y);
                int packageId = CTopWnd.GetMapCenterPackageId();
                hasOfflineMap = DownloadMapUtils.isTravelMapDownloaded(packageId);
                if (hasOfflineMap) {
                    RecommendPOIBean[] pois;
                    adminId = JniMethods.GetAdminIdByMapCenter();
                    provinceId = JniMethods.GetProvinceIdByMapCenter();
                    if (mPoint == null) {
                        mPoint = CTopWnd.GetPosition();
                    }
                    Debuglog.i("getNearby", "start initData----------pacId=" + packageId + ",pointx=" + mPoint.x + ",pointy=" + mPoint.y);
                    // Same query choice as loadMoreData, but the end value is pageSize itself;
                    // because start was just reset to 0, the range is 0 to 20.
                    if (sortType == 0) {
                        pois = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 1, start, pageSize, adminId);
                        start += pois == null ? 0 : pois.length;
                    } else if (sortType == 5) {
                        pois = CTopWnd.GetRecommendPOIsByTypeSorted(currTabItem.poiType, 2, start, pageSize, adminId);
                        start += pois == null ? 0 : pois.length;
                    } else {
                        pois = CTopWnd.GetRecommendPOIsByType(currTabItem.poiType, mPoint.x, mPoint.y, range);
                        range = CTopWnd.GetLastNearbySearchRange();
                    }
                    if (pois != null && pois.length > 0) {
                        mLoadList = new ArrayList<>(Arrays.asList(pois));
                        mHandler.sendEmptyMessage(INIT_OFFLINE_DATA_LIST);
                    } else {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                    Debuglog.i("getNearby", " end initData size=" + (pois != null ? pois.length : 0));
                } else {
                    // With a PAN file present, the admin and province ids come from the local
                    // engine. Otherwise they are looked up online. When that lookup's isSucess is
                    // not "true", or the lookup fails, the previous ids are kept and the load still
                    // runs.
                    if (Tools.isPANfileExist()) {
                        adminId = JniMethods.GetAdminIdByMapCenter();
                        provinceId = JniMethods.GetProvinceIdByMapCenter();
                        loadOnlineData();
                    } else {
                        // The id is captured before the asynchronous area lookup so a reply that
                        // arrives after a newer initData is dropped.
                        final int requestId = onlineRequestId;
                        Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                            @Override
                            public void onSuccess(Object result, boolean sucess) {
                                if (requestId != onlineRequestId) {
                                    return;
                                }
                                // The lookup returns a string map. Only when its isSucess entry is
                                // "true" are the adminId and provinceId entries parsed and stored.
                                Map<String, String> map = (Map<String, String>) result;
                                if (map.get("isSucess").equals("true")) {
                                    adminId = Integer.parseInt(map.get("adminId"));
                                    provinceId = Integer.parseInt(map.get("provinceId"));
                                }
                                loadOnlineData();
                            }

                            @Override
                            public void onFailure(Exception e, String msg) {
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
     * Picks the online search for the current sort. Sorts 0 and 5 send the guide type made by
     * POITYPE.MatchTouristType2GuideType from the tab type; any other sort, 6 included, sends the
     * tab's type itself to the around-me search. The method is synchronized on the fragment, like
     * the three loaders it calls.
     */
    private synchronized void loadOnlineData() {
        String mtype = ""+POITYPE.MatchTouristType2GuideType(currTabItem.poiType);
        if (sortType == 0) {
            loadAttractionOnlineDataSortByReview(mtype);
        } else if (sortType == 5) {
            loadAttractionOnlineDataSortByRank(mtype);
        } else if (sortType == 6) {
            loadAttractionOnlineDate(currTabItem.poiType+"");
        } else {
            loadAttractionOnlineDate(currTabItem.poiType+"");
        }

    }

    /**
     * Shared failure path of the online loaders; failures from an earlier load are ignored. A
     * failed first page shows the empty state. A failed later page only reopens paging on the UI
     * thread, and start is unchanged, so the next bottom event asks for the same offset again.
     */
    private void onOnlineLoadFailed(int requestId) {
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
                    loadComplete();
                }
            });
        }
    }

    /**
     * Online page sorted by review count: 20 places from start for provinceId. For type "29" a
     * language of 4 is sent as 8, and requestLanguage keeps that value.
     */
    private synchronized void loadAttractionOnlineDataSortByReview(String typeId) {//加载推荐的数据,按人气来
        range = 100000;
        final int requestId = onlineRequestId;
        if (typeId.equals("29")) {
            if (requestLanguage == 4) {
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchSortByReview(typeId, provinceId, start, 20, true, requestLanguage,
                new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result, boolean succes) {
                        // Replies for an earlier load are dropped. When succes is false or result
                        // is null, no message is sent, and the list and paging flag stay as they
                        // are.
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        if (succes) {
                            if (result != null) {
                                if (result instanceof BasePoiSearcBean) {
                                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) result;
                                    if (basePoiSearcBean.getObj() != null) {
                                        if (basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                                            List poilist = onlineObjBean.getPoilist();
                                            List guidelist = onlineObjBean.getGuidelist();
                                            // The places, guides and areas in the reply are turned
                                            // into recommendation beans; false here is the same
                                            // flag the rank search passes, while the around-me
                                            // search passes true.
                                            mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
                                            // An empty result ends the list: it shows the empty
                                            // state on the first page (start 0) and the no-more
                                            // state on later ones. The same start test chooses
                                            // between the first-page and load-more messages.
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

                                    } else {
                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    }
                                    // start moves past this batch only after the message is sent,
                                    // so the next request begins where this one ended: 20 after a
                                    // first page of 20.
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
                    }

                    @Override
                    public void onFailure(Exception e, String strMsg) {
                        onOnlineLoadFailed(requestId);
                    }


                });
    }

    /**
     * Online page sorted by rank. The request, the language switch for "29", the reply parsing and
     * the paging are the same as in the review sort; only the search call differs.
     */
    private synchronized void loadAttractionOnlineDataSortByRank(String typeId) {
        range = 100000;
        final int requestId = onlineRequestId;
        if (typeId.equals("29")) {
            if (requestLanguage == 4) {
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchSortByRank(typeId, provinceId, start, 20, true, requestLanguage,
                new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result, boolean succes) {
                        // Stale replies are dropped; a reply without succes or without a result
                        // sends no message.
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        if (succes) {
                            if (result != null) {
                                if (result instanceof BasePoiSearcBean) {
                                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) result;
                                    if (basePoiSearcBean.getObj() != null) {
                                        if (basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                                            List poilist = onlineObjBean.getPoilist();
                                            List guidelist = onlineObjBean.getGuidelist();
                                            // Converted with the same flag as the review sort
                                            // before the first-page or load-more message is
                                            // chosen.
                                            mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, false);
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

                                    } else {
                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    }
                                    // Advances the offset by the batch size for the next rank
                                    // page.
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
                    }

                    @Override
                    public void onFailure(Exception e, String strMsg) {
                        onOnlineLoadFailed(requestId);
                    }


                });
    }

    /**
     * Online search around mlatlngPoing within range, which is set to 100000 first, paged by start
     * in steps of 20. For type "15250" a language of 4 is sent as 8.
     */
    private synchronized void loadAttractionOnlineDate(String typeId) {
        range = 100000;
        final int requestId = onlineRequestId;
        if (typeId.equals("15250")) {
            if (requestLanguage == 4) {
                requestLanguage = 8;
            }
        } else {
            requestLanguage = Tools.getRequestLanguage();
        }
        OnlineMapLogic.getInstance().asyncSearchByRecommAround(typeId, mlatlngPoing.dlat, mlatlngPoing.dlng, range, start, 20, requestLanguage,
                new OnlineMapLogic.OnlineMapCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result, boolean succes) {
                        // Stale replies are dropped; without succes or a result nothing is sent.
                        if (requestId != onlineRequestId) {
                            return;
                        }
                        if (succes) {
                            if (result != null) {
                                if (result instanceof BasePoiSearcBean) {
                                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) result;
                                    if (basePoiSearcBean.getObj() != null) {
                                        if (basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                                            OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                                            List poilist = onlineObjBean.getPoilist();
                                            List guidelist = onlineObjBean.getGuidelist();
                                            // Converted with flag true, unlike the two sorted
                                            // searches, before choosing the first-page or
                                            // load-more message.
                                            mLoadList = (List<Object>) PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poilist, guidelist, true);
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

                                    } else {
                                        if (start == 0) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    }

                                    // Moves the offset past this batch for the next around-me
                                    // page.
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
                    }

                    @Override
                    public void onFailure(Exception e, String strMsg) {
                        onOnlineLoadFailed(requestId);
                    }


                });
    }

    /**
     * Marks at most the first five places of the latest batch on the map. Entries that are not
     * RecommendPOIBean leave null slots in both arrays, and the first entry is cast to
     * RecommendPOIBean for the show type. The engine calls are posted to the engine handler: clear
     * the searched id, add the places as layer 1, show their markers, set the first place's
     * recommended type, apply and redraw, then fetch more online places for the visible area.
     */
    @Override
    public void showMultiPoiOnMap() {
        Debuglog.i("getNearby", "showMultiPoiOnMap");
        if (mLoadList != null && mLoadList.size() > 0) {
            int size = mLoadList.size();
            if (size > 5) {
                size = 5;
            }
            final PoiIdPosBean[] position = new PoiIdPosBean[size];
            final RecommendPOIBean resultItem;
            final RecommendPOIBean[] recomPois = new RecommendPOIBean[size];
            for (int i = 0; i < size; i++) {
                Object bean = mLoadList.get(i);
                if (bean instanceof RecommendPOIBean) {
                    PoiIdPosBean poiIdPosBean = new PoiIdPosBean();
                    RecommendPOIBean recommendPOIBean = (RecommendPOIBean) bean;
                    poiIdPosBean.m_fx = recommendPOIBean.m_fPtX;
                    poiIdPosBean.m_fy = recommendPOIBean.m_fPtY;
                    poiIdPosBean.m_nPoiId = recommendPOIBean.m_lItemId;
                    position[i] = poiIdPosBean;
                    recomPois[i] = recommendPOIBean;
                }
            }
            resultItem = (RecommendPOIBean) mLoadList.get(0);
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.AddOnLineMapPOI(recomPois, 1);
                    CTopWnd.ShowMultiNearbyPOIonMap(position);
                    CTopWnd.SetPoiShowType(resultItem.m_poiRecommendedType);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();
                }
            });

        }

    }

    /**
     * Only without an offline map and at zoom 18 or below: searches the online grid over the
     * visible rectangle, corners rect[0] and rect[1], for the tab type. The results are added on
     * the engine handler as map layer 2. Failures are ignored and the map keeps its current
     * places.
     */
    @Override
    public void loadOnlinePoiForMap() {
        if (hasOfflineMap) {
            return;
        }
        float level = CTopWnd.GetLevel();
        if (level > 18) {
            return;
        }
        final int poitype = Tools.getRequestLanguage();
        if (currTabItem == null) {
            return;
        }
        String ActTypeId = ""+currTabItem.poiType;
        // Type "15250" with language 4 is sent as 8, the same switch the around-me search makes.
        int language = ActTypeId.equals("15250") && poitype == 4 ? 8 : Tools.getRequestLanguage();
        MPoint[] rect = CTopWnd.GetMapRect();
        float startPointx = rect[0].x;
        float startPointy = rect[0].y;
        float endPointx = rect[1].x;
        float endPointy = rect[1].y;
        OnlineMapLogic.getInstance().searchPoiByGrid(3, ActTypeId, startPointx, endPointx, startPointy, endPointy, language,
                new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object result, boolean succes) {
                        if (succes) {
                            BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) result;
                            if (basePoiSearcBean == null) {
                                return;
                            }
                            Object object = basePoiSearcBean.getObj();
                            // The reply object is read as a map whose "poilist" entry holds the
                            // places; an empty list leaves the map unchanged.
                            Map<String, Object> map = (Map<String, Object>) object;
                            List poiList = (List) map.get("poilist");
                            if (poiList.size() == 0)
                                return;
                            final List recommendPOIBeens = PoiUtils.getRecommendBeanByPoiGuideList(null, poiList, null, true);
                            CommonApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Debuglog.i("getNearby", "loadOnlinePoiForMap");
                                    RecommendPOIBean[] recommendPOIBeans = new RecommendPOIBean[recommendPOIBeens.size()];
                                    recommendPOIBeens.toArray(recommendPOIBeans);
                                    CTopWnd.AddOnLineMapPOI(recommendPOIBeans, 2);
                                    MapLogic.refreshMap();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strMsg) {

                    }
                });
    }

    @Override
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        if (needSetmapCenter) {
            setMapCenter();
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        if (event != null) {
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            setMapCenter();
            initData();
        }
    }


    @Subscribe
    public void onEventMainThread(BigHotRecommendView.BestEvent event) {
        if (event.isVisiable){
            bestContainer.setVisibility(View.VISIBLE);
            getRecycleView().scrollToPosition(0);
            getBasestickyNavLayout().requestLayout();
        }else {
            bestContainer.setVisibility(View.GONE);
            getRecycleView().scrollToPosition(0);
            getBasestickyNavLayout().requestLayout();
        }
    }


    /**
     * Copies the current map position into mPoint, the adapter's distance centre and mlatlngPoing
     * at once; the area ids are read later on the engine handler.
     */
    public void setMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mRecommendAdapter.setMapCenter(mPoint);
        mlatlngPoing = MathLib.Mercat2LatLon(mPoint);
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                Debuglog.i("getNearby", "setMapCenter");
                adminId = JniMethods.GetAdminIdByMapCenter();
                provinceId = JniMethods.GetProvinceIdByMapCenter();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (!needSetmapCenter) {
            return;
        }
        CommonApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (mPoint != null) {
                    CTopWnd.SetPosition(mPoint.x, mPoint.y);
                }
                CTopWnd.SetLevel(mOrigZoomLevel);
                CTopWnd.ShowMultiNearbyPOIonMap(null);


            }
        });

    }


    @Override
    public void onItemClick(View view, int position, Object bean) {
        SynoriaApplication.jumpInfoBean=null;
        if (bean!=null) {

            RecommendPOIBean resultItem = (RecommendPOIBean) bean;

            InfoBarItem searchedItem = PoiLogic.getInstance().recommendPOI2InfoBar(resultItem, null, "", false);
            searchedItem.m_strResultText = resultItem.m_strTitle + ", " + resultItem.m_strAddress;
            searchedItem.poiDistance=SearchLogic.getInstance().getDis(resultItem.m_fPtX, resultItem.m_fPtY, mPoint.x, mPoint.y);
            SearchLogic.getInstance().saveHistoryItem(searchedItem);

            List<InfoBarItem> items = PoiLogic.getInstance().recommendPOI2InfoBarList(mRecommendAdapter.getDatas(), null, "", false);
            for (int i = 0; i < items.size(); i++) {
                InfoBarItem infoBarItem = items.get(i);
                infoBarItem.poiDistance=SearchLogic.getInstance().getDis(resultItem.m_fPtX, resultItem.m_fPtY, mPoint.x, mPoint.y);
            }
            // Extras for the detail screen: the tapped item, the list built by limitBeanMost200
            // around the tapped position, mode 1, highlight 2 and the tab type.
            Bundle bundle = new Bundle();
            bundle.putSerializable("InfoBarItem", searchedItem);
            bundle.putSerializable("InfoBarList", (Serializable) SearchLogic.getInstance().limitBeanMost200(items, position));
            bundle.putInt("mode", 1);
            bundle.putInt("poiHighLight", 2);
            bundle.putInt("poitype",currTabItem.poiType);
            bundle.putInt("brandId", 0);
            // When checkIsOutScenic is true, getTypeByXY runs instead in either state. Otherwise
            // the default state hands the bundle to the superclass's click callback, and any other
            // state uses SearchLogic's intent logic with the full item list.
            if (SynoriaApplication.currState == com.synoria.utils.Constant.STATE_DEFAULT) {
                if (checkIsOutScenic()) {
                  getTypeByXY();
                } else {
                    if (getOnListItemClickCallback()!=null){
                        getOnListItemClickCallback().onItemClickCallback(bundle);
                    }
                }

            } else {
              if (checkIsOutScenic()) {
                    getTypeByXY();
                } else {
                    SearchLogic.getInstance().clickHightItemIntentLogic(mActivity,items,searchedItem,2,position,0,currTabItem.poiType);
                }
            }
        }
    }

    /**
     * Builds the tabs for a category given as a string resource id. Each tab pairs a name with a
     * category code, and an unknown category gets the Visit tabs. pos must be a valid index into
     * the list. The first tab chosen sets currTabItem, the engine poiType, the tab strip and the
     * adapter's type and name. Callers ignore the returned list.
     */
    private List<BaseStickyMapNearbyFragment.TabItem>  getTabItemList(int category,int pos) {
        tabItemList = new ArrayList<>();
        switch (category) {//visit
            case R.string.s3001:
                pageName="Visit";
                int[] tabName = {R.string.sAttraction, R.string.sViatorTodo, R.string.sNightEvent, R.string.sPark, R.string.sEntertainment, R.string.sSport};
                int[] tabCategory = {15241, 15250, 15242, 15248, 15245, 15247};
                for (int i = 0; i < tabName.length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem=new BaseStickyMapNearbyFragment.TabItem();
                    tabItem.nameResId=tabName[i];
                    tabItem.poiType=tabCategory[i];
                    tabItemList.add(tabItem);
                }
                break;
            case R.string.s3002://sleep
                pageName="Sleep";
                int[] hotalInt ={R.string.sHotel,R.string.sApartment};
                int[] hotalIntCategory ={15244,15002};
                for (int i = 0; i < hotalInt.length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem=new BaseStickyMapNearbyFragment.TabItem();
                    tabItem.nameResId=hotalInt[i];
                    tabItem.poiType=hotalIntCategory[i];
                    tabItemList.add(tabItem);
                }
                break;
            case R.string.s3003://eatdrink
                pageName="EatDrink";
                int[] tabDrinkName = {R.string.sRestaurant, R.string.sSnackBar, R.string.sBrunch, R.string.sNightBars};
                int[] tabDrinkCategory = {15243, 15005, 15006, 15007};
                for (int i = 0; i < tabDrinkName.length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem=new BaseStickyMapNearbyFragment.TabItem();
                    tabItem.nameResId=tabDrinkName[i];
                    tabItem.poiType=tabDrinkCategory[i];
                    tabItemList.add(tabItem);
                }
                break;
            case R.string.s3005://shop
                pageName="Shop";
                int[] tabShopName = {R.string.sShoppingMall, R.string.sCosmetics, R.string.sClothesAndWear
                        , R.string.sOutletStores};
                int[] tabShopCategory = {15008, 15009, 15010, 15246};
                for (int i = 0; i < tabShopName.length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem=new BaseStickyMapNearbyFragment.TabItem();
                    tabItem.nameResId=tabShopName[i];
                    tabItem.poiType=tabShopCategory[i];
                    tabItemList.add(tabItem);
                }
                break;
            default:
                pageName="Visit";
                int[] tabDefaultName = {R.string.sAttraction, R.string.sViatorTodo, R.string.sNightEvent, R.string.sPark, R.string.sEntertainment, R.string.sSport};
                int[] tabDefaultCategory = {15241, 15250, 15242, 15248, 15245, 15247};
                for (int i = 0; i < tabDefaultName.length; i++) {
                    BaseStickyMapNearbyFragment.TabItem tabItem=new BaseStickyMapNearbyFragment.TabItem();
                    tabItem.nameResId=tabDefaultName[i];
                    tabItem.poiType=tabDefaultCategory[i];
                    tabItemList.add(tabItem);
                }
                break;
        }
        if (tabItemList.size()==0){
            return tabItemList;
        }
        currTabItem = tabItemList.get(pos);
        // Converts the tab's category into the engine type used for brand, food and big hot rows.
        poiType = CTopWnd.GetPoiTypeFromRecomm(currTabItem.poiType);
        setTabDatas(tabItemList,pos,tabRecycleView,mTabAdapter);
        mRecommendAdapter.setTypeAndName(currTabItem.poiType, getString(currTabItem.nameResId));
        return  tabItemList;
    }

    @Override
    public void onPause() {
        RecordTools.insertPageRecord(pageName,System.currentTimeMillis()-createTime);
        pageName="";
        super.onPause();
    }

    /**
     * Adds the group header and brand row only when showBrand is set; engine type 51 also gets the
     * food recommendation row.
     */
    private void creatNear() {
        if (showBrand) {
            lastList.add(new NearRecommendAdapter.Group());
            lastList.add(new NearRecommendAdapter.NearBrand(poiType));
            if (poiType == 51) {
                lastList.add(new NearRecommendAdapter.FoodCommend(poiType,true));
            }
        }
    }

    /**
     * Adds the hot recommendation row for bigHotType when the opening sort was 0; the callers test
     * the same condition.
     */
    private void createPopularRecommend() {
        if (firstsortType == 0) {
            lastList.add(new NearRecommendAdapter.HotCommend(bigHotType));
        }
    }

    /**
     * When the opening sort was 6, puts a new big hot view into bestContainer. Earlier
     * BigHotRecommendView children are removed first, from the last index down so removals do not
     * shift the ones still to check, so each reload leaves exactly one.
     */
    private void createBestecommend() {
        if (firstsortType == 6) {
            BigHotRecommendView bigHotRecommendView = new BigHotRecommendView(mActivity,bigHotType,poiType);
            bigHotRecommendView.setOnListItemClickListener(getOnListItemClickCallback());
            for (int i = bestContainer.getChildCount() - 1; i >= 0; i--) {
                if (bestContainer.getChildAt(i) instanceof BigHotRecommendView) {
                    bestContainer.removeViewAt(i);
                }
            }
            bestContainer.addView(bigHotRecommendView);
        }
    }


    /**
     * Adds a NearAll row only for bigHotType 3001, 3002 or 3003; any other value adds nothing.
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
     * Drops every pending message, so no load result or type lookup updates the views after this
     * call.
     */
    public void recycleView() {
      mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Returns true when the car position lies inside the polygon HomeFragment.mPoints, and false
     * when that polygon is null.
     */
    private boolean checkIsOutScenic() {
        if (HomeFragment.mPoints != null) {
            MPoint carPosition = CTopWnd.GetCarPosition();
            boolean isOutScenic = CTopWnd.isPtInPolygon(HomeFragment.mPoints, carPosition.x, carPosition.y);
            Log.i("checkIsOutScenic", ""+ isOutScenic);
            return isOutScenic;
        } else {
            return false;
        }
    }

    /**
     * Looks up the type at the current map position on SynoriaApplication.fixedThreadExecutor. The
     * local mPoint is the map position at call time, not the field. A reply with code "1" stores
     * the mtype from its obj into Constant.SHOPPING_TYPE; bad JSON, another code or a failure
     * stores 0. Every path then sends GET_TYPE_OVER.
     */
    private void getTypeByXY() {
        final MPoint mPoint = CTopWnd.GetPosition();
        SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpServicesImp.getInstance().getTypeByXY(mPoint.x, mPoint.y, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String jsonResult, boolean sucess) {
                        JSONObject jsondata = null;
                        try {
                            jsondata = new JSONObject(jsonResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Constant.SHOPPING_TYPE = 0;
                        }
                        // jsondata stays null when parsing failed, so this test also covers an
                        // unreadable reply.
                        boolean resCode = jsondata != null && "1".equals(jsondata.optString("code"));
                        if (resCode) {
                            if (jsondata != null) {
                                try {
                                    String obj = jsondata.getString("obj");
                                    JSONObject response = new JSONObject(obj);
                                    String poiId = response.optString("poiId");
                                    int mtype = response.optInt("mtype");
                                    Constant.SHOPPING_TYPE = mtype;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Constant.SHOPPING_TYPE = 0;
                                }
                            }
                        }else {
                            Constant.SHOPPING_TYPE = 0;
                        }
                        mHandler.sendEmptyMessage(GET_TYPE_OVER);
                    }

                    @Override
                    public void onFailure(HttpException e, String strMsg) {
                        Constant.SHOPPING_TYPE = 0;
                        mHandler.sendEmptyMessage(GET_TYPE_OVER);
                    }
                });
            }
        });
    }
}

/*
 * Shows a scrollable list of points of interest around the map engine's current position, with a
 * header of category tiles that open search, map or trip screens. When the travel map package at
 * the map center is downloaded, CTopWnd.GetPOINearbyInfo supplies the list on
 * CommonApplication.zorroHandler. Otherwise OnlineMapLogic queries it from the position converted
 * to latitude and longitude. Every loader reports back only by sending a message code to mHandler,
 * which touches views and appends to mList. The isCanLoadMore flag lets the scroll listener start
 * only one load-more request at a time. The isPlaceNearby intent extra chooses between the
 * recommended-around query and the sponsor-around query.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.adapters.RecyclePlaceNearbyAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.MapHotelReservationFragment;
import com.synoria.map.fragments.MapNearAttractionFragment;
import com.synoria.map.fragments.MapNearRecommendFragment;
import com.synoria.map.fragments.water.WaterPlaceBrandNearbyActivity;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MarqueeTextView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Screen that lists nearby points and routes the header tiles, search icon and back button through
 * its single onClick.
 */
public class MenuActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ProgressBar progView;
    private View footerView;
    private TextView footTv;
    private ImageView ivSearch;

    private Context mContext;
    private MPoint mPoint;
    private RecyclerView mRecycleView;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Read once from the intent; it selects getPlaceNearby and engine category 6 when true, and
     * getPartnerNearby and engine category 13 when false.
     */
    private boolean isPlaceNearby = false;

    private LinearLayout topView;
    private View noResultView;
    private MarqueeTextView topBarTitle;

    /**
     * Result array written by the loaders before GET_DATA_SUCCESS is sent; the handler reads it
     * from here, so the array must be assigned before the message is sent.
     */
    private RecommendPOIBean[] nearbyDatas;
    private TextView searchResult;
    private List<RecommendPOIBean> mList;
    /**
     * Starts at 0 for the first load and is increased by the scroll listener before each
     * loadMoreData call, so the first extra page requested is page 1.
     */
    private int pageNumber = 0;
    private String footerTag = "footerview";

    private boolean isShowLocalButton;
    /**
     * Engine position captured in onCreate; onResume writes it back to the engine each time the
     * screen returns.
     */
    public MPoint mapCenterPoint;
    /**
     * Holds the result of isTravelMapDownloaded, so true sends initData and loadMoreData down the
     * engine (offline) path, not the online one.
     */
    private boolean isLoadOnLineInfo;
    private boolean isHaveOfflineMap = false; //是否下载了离线地图

    private RecyclePlaceNearbyAdapter placeNearbyAdapter;
    private LatLngPoint latLngPoint;
    /**
     * Staging list filled by the load-more paths and appended to mList by LOAD_MORE_DATA; it is
     * cleared before each fill so a page is never appended twice.
     */
    private List<RecommendPOIBean> loadMoreBeans = new LinkedList<>();
    private HeardAndFootWrapper mHeardAndFootWrapper;
    /**
     * Guards the scroll listener; set false when a load starts, back to true after
     * GET_DATA_SUCCESS or LOAD_MORE_DATA, and false after NO_MORE_DATA or NO_DATA.
     */
    private boolean isCanLoadMore = true;
    private String titleStr;

    /**
     * Item click handler that opens MapActivity in search mode, passing the clicked point plus the
     * whole current list so the map can show all results.
     */
    private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            // When ActivityUtils.isExist2Map reports true, clearMap2Map runs before the new
            // MapActivity is started.
            if (ActivityUtils.isExist2Map()) {
                ActivityUtils.clearMap2Map();
            }
            RecommendPOIBean bg = mList.get(position);

            Intent i = new Intent(MenuActivity.this, MapActivity.class);
            i.setAction("search_result");
            // Converts every entry of mList, not just the clicked one, so the map's info bar can
            // page through the full result set; position indexes mList directly.
            List<InfoBarItem> array = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "", false);


            // The clicked entry is converted separately and sent as the "InfoBarItem" extra
            // alongside the list.
            InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(bg, null, "", false);

            i.putExtra("InfoBarItem", item);
            i.putExtra("InfoBarList", (Serializable) array);
            i.putExtra("mode", MapActivity.SEARCH_MODE_VALUE);
            i.putExtra("poiHighLight", 2);
            MenuActivity.this.startActivity(i);
        }

    };

    /**
     * Message codes sent to mHandler by the loaders; each code maps to one case below that updates
     * the list and footer.
     */
    private final int GET_DATA_SUCCESS = 1;//加载数据完成
    private final int LOAD_MORE_DATA = 2;//加载更多数据完成
    private final int NO_MORE_DATA = 3;//没有更多数据
    private final int NO_DATA = 4;//没有数据
    private final int INIT_DATA_FAILED = 5;//加载数据失败
    private final int LOAD_MORE_FAILED = 7;//load失败
    private final int SHOW_LOCAL_BUTTON = 8;//是否显示本地名称按钮
    private final int SET_NEARBY_TITLE = 9;


    /**
     * Created when the activity is built on the main thread, so handleMessage runs on the main
     * looper even when messages come from engine or network callbacks.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // Arrays.asList wraps nearbyDatas and addAll copies its entries into mList, so
                    // later reassignments of nearbyDatas do not alter the list.
                    if (nearbyDatas != null && nearbyDatas.length > 0) {
                        List<RecommendPOIBean> datas = Arrays.asList(nearbyDatas);
                        mList.addAll(datas);
                    }

                    // The empty-state view is shown only when mList ended up empty after the
                    // append, and it is hidden otherwise.
                    if (mList == null || mList.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.GONE);
                    }

                    progView.setVisibility(View.GONE);

                    if (mList != null && mList.size() > 0) {
                        placeNearbyAdapter.setData(mList);
                    } else {
                        placeNearbyAdapter.setData(mList);
                    }
                    // Re-enables paging only after the first page is in place, so scrolling cannot
                    // request page 1 before page 0 arrives.
                    isCanLoadMore = true;
                    // Notifies the header/footer wrapper, because it is the adapter attached to
                    // the RecyclerView and the inner adapter is reached through it.
                    mHeardAndFootWrapper.notifyDataSetChanged();

                    break;
                case LOAD_MORE_DATA:
                    // Appends the staged page to the end of mList; earlier entries keep their
                    // positions, so items already visible do not move.
                    mList.addAll(loadMoreBeans);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    isCanLoadMore = true;
                    break;
                // Footer text changes and paging stops; the items already shown stay in place.
                case NO_MORE_DATA:
                    footTv.setText(R.string.sNoMoreData);
                    isCanLoadMore = false;
                    break;
                // Used when the first load returns null or an empty list: the spinner is hidden,
                // the empty-state view is shown, and paging is disabled.
                case NO_DATA:
                    footTv.setText(R.string.sNoMoreData);
                    isCanLoadMore = false;
                    progView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    break;
                // First-load failure: the footer shows the failure text and the spinner is hidden,
                // while isCanLoadMore keeps whatever value it had.
                case INIT_DATA_FAILED:
                    footTv.setText(R.string.sLoadFailed);
                    progView.setVisibility(View.GONE);
                    break;
                case LOAD_MORE_FAILED:

                    footTv.setText(R.string.sReload);
                    break;
                case SHOW_LOCAL_BUTTON:
                    break;
                // Carries the formatted "search around" title in msg.obj from the engine runnable
                // in initView and stores it in titleStr.
                case SET_NEARBY_TITLE:
                    titleStr = (String) msg.obj;
                    topBarTitle.setText(titleStr);
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("PlaceTravel");
        setContentView(com.synoria.worldlist.R.layout.activity_me);
        Tools.setStatusBarStyle(this, 0, true);
        mContext = this;
        // mPoint and mapCenterPoint are read from the engine as two separate calls; mPoint is read
        // again in initData on the online path.
        mPoint = CTopWnd.GetPosition();
        mapCenterPoint = CTopWnd.GetPosition();
        // Must run before initData because isPlaceNearby decides which query both loaders use.
        getIntentData();
        // mList has to exist before initView and initData, since the loaders clear it and
        // getPartnerNearby reads its size.
        mList = new LinkedList<>();
        initView();
        searchResult = (TextView) findViewById(R.id.first_tooltip_tv);
        int packageId = CTopWnd.GetMapCenterPackageId();
        // Both flags come from the same call on the map-center package id, so they always hold the
        // same value.
        isLoadOnLineInfo = DownloadMapUtils.isTravelMapDownloaded(packageId);
        isHaveOfflineMap = DownloadMapUtils.isTravelMapDownloaded(packageId);

        // Runs after initView, because the messages the loaders send update progView, footTv and
        // noResultView.
        initData();
        progView.setVisibility(View.VISIBLE);
        // Queries the engine for the local-address button state on zorroHandler and then sends
        // SHOW_LOCAL_BUTTON; the same is repeated in onResume.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
            }
        });
    }

    private void getIntentData() {
        isPlaceNearby = getIntent().getBooleanExtra("isPlaceNearby", false);
    }

    protected void onResume() {
        super.onResume();
        // Puts the engine back at the position captured in onCreate, in case another screen moved
        // it while this one was hidden.
        if (mapCenterPoint != null) {
            CTopWnd.SetPosition(mapCenterPoint.x, mapCenterPoint.y);
        }
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
            }
        });
    }

    /**
     * Chooses the data source from isLoadOnLineInfo: false means the online query, true means the
     * engine query.
     */
    private void initData() {
        if (!isLoadOnLineInfo) {
            mPoint = CTopWnd.GetPosition();
            // latLngPoint is set only here, and both online fetch methods read it, so they work
            // only after this branch has run.
            latLngPoint = MathLib.Mercat2LatLon(mPoint);
            initOnlineData();
        } else {
            initOfflineData();
        }
    }

    /**
     * Loads page pageNumber (0 on first entry) from the online service and turns the callback
     * result into one of three messages: GET_DATA_SUCCESS, NO_DATA or INIT_DATA_FAILED.
     */
    public void initOnlineData() {
        // Clearing first makes the list hold only the new results; it also makes getPartnerNearby
        // compute offset 0.
        mList.clear();
        if (isPlaceNearby) {
            getPlaceNearby(pageNumber, new IGetDataCallBack() {
                @Override
                public void getDataSuccess(List<RecommendPOIBean> beans, boolean requestSuccess) {
                    if (requestSuccess) {
                        // A successful request with a null list is treated the same as an empty
                        // result and reported as NO_DATA.
                        if (beans == null) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (beans != null && beans.size() != 0) {
                            // Copies the callback's list into the shared array that the
                            // GET_DATA_SUCCESS case reads; for example, 20 beans give a 20-slot
                            // array.
                            nearbyDatas = new RecommendPOIBean[beans.size()];
                            for (int i = 0; i < beans.size(); i++) {
                                nearbyDatas[i] = beans.get(i);
                            }

                            mHandler.sendEmptyMessage(GET_DATA_SUCCESS);

                        } else {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    } else {
                        // requestSuccess false comes from onFailure in the fetch methods; it is
                        // reported as INIT_DATA_FAILED.
                        mHandler.sendEmptyMessage(INIT_DATA_FAILED);
                    }
                }
            });
        } else {
            // Same result handling as the branch above, but the query is the sponsor search with
            // offset taken from mList's size.
            getPartnerNearby(pageNumber, new IGetDataCallBack() {
                @Override
                public void getDataSuccess(List<RecommendPOIBean> beans, boolean requestSuccess) {
                    if (requestSuccess) {
                        if (beans == null) {
                            mHandler.sendEmptyMessage(NO_DATA);
                            return;
                        }
                        if (beans != null && beans.size() != 0) {
                            nearbyDatas = new RecommendPOIBean[beans.size()];
                            for (int i = 0; i < beans.size(); i++) {
                                nearbyDatas[i] = beans.get(i);
                            }
                            mHandler.sendEmptyMessage(GET_DATA_SUCCESS);

                        } else {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    } else {
                        mHandler.sendEmptyMessage(INIT_DATA_FAILED);
                    }
                }
            });
        }
    }


    /**
     * Engine path: on zorroHandler it asks CTopWnd for points around mPoint within the last nearby
     * search range, then reports GET_DATA_SUCCESS or NO_DATA.
     */
    private void initOfflineData() {

        mList.clear();

        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {

                if (mPoint.x == 0 || mPoint.y == 0) {
                    if (isPlaceNearby) {
                        // The first argument is 0 and the fourth is 6 when isPlaceNearby is true
                        // or 13 when it is false; the same arguments are used whichever branch of
                        // the coordinate check runs.
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                (byte) 6, CTopWnd.GetLastNearbySearchRange());
                    } else {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                (byte) 13, CTopWnd.GetLastNearbySearchRange());
                    }
                } else {
                    if (isPlaceNearby) {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                (byte) 6, CTopWnd.GetLastNearbySearchRange());
                    } else {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                (byte) 13, CTopWnd.GetLastNearbySearchRange());
                    }
                }

                // A null or zero-length array is reported as NO_DATA, so GET_DATA_SUCCESS always
                // finds entries in nearbyDatas.
                if (nearbyDatas == null || nearbyDatas.length <= 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                    return;
                }

                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        });
    }


    /**
     * Fetches the next page with the same source choice as initData, stages it in loadMoreBeans
     * and reports LOAD_MORE_DATA, NO_MORE_DATA or LOAD_MORE_FAILED.
     */
    public void loadMoreData() {
        // Set again here so that callers other than the scroll listener are blocked as well until
        // a result arrives.
        isCanLoadMore = false;

        if (!isLoadOnLineInfo) {
            if (isPlaceNearby) {
                getPlaceNearby(pageNumber, new IGetDataCallBack() {
                    @Override
                    public void getDataSuccess(List<RecommendPOIBean> beans, boolean requestSuccess) {
                        // Stays false in the callback; only the LOAD_MORE_DATA case on the main
                        // thread turns paging back on.
                        isCanLoadMore = false;
                        if (requestSuccess) {
                            if (beans == null) {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                                return;
                            }
                            if (beans != null && beans.size() != 0) {
                                // Clear-then-fill keeps only this page in the staging list before
                                // the handler appends it.
                                loadMoreBeans.clear();
                                loadMoreBeans.addAll(beans);
                                mHandler.sendEmptyMessage(LOAD_MORE_DATA);

                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAILED);
                        }
                    }
                });
            } else {
                getPartnerNearby(pageNumber, new IGetDataCallBack() {
                    @Override
                    public void getDataSuccess(List<RecommendPOIBean> beans, boolean requestSuccess) {
                        isCanLoadMore = false;
                        if (requestSuccess) {
                            if (beans == null) {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                                return;
                            }
                            if (beans != null && beans.size() != 0) {
                                loadMoreBeans.clear();
                                loadMoreBeans.addAll(beans);
                                mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                            } else {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            }
                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAILED);
                        }
                    }
                });
            }

        } else {
            // Engine branch: it repeats the initOfflineData query with the same arguments and
            // reports the result as a load-more outcome.
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    if (mPoint.x == 0 || mPoint.y == 0) {
                        if (isPlaceNearby) {
                            nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                    (byte) 6, CTopWnd.GetLastNearbySearchRange());
                        } else {
                            nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                    (byte) 13, CTopWnd.GetLastNearbySearchRange());
                        }
                    } else {
                        if (isPlaceNearby) {
                            nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                    (byte) 6, CTopWnd.GetLastNearbySearchRange());
                        } else {
                            nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y,
                                    (byte) 13, CTopWnd.GetLastNearbySearchRange());
                        }
                    }

                    // An empty engine result here ends paging with NO_MORE_DATA, not NO_DATA, so
                    // the items already listed stay visible.
                    if (nearbyDatas == null || nearbyDatas.length <= 0) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                        return;
                    }
                    // Copies the engine array into the staging list that the LOAD_MORE_DATA case
                    // appends to mList.
                    loadMoreBeans.clear();
                    List<RecommendPOIBean> nearbyList = Arrays.asList(nearbyDatas);
                    loadMoreBeans.addAll(nearbyList);
                    mHandler.sendEmptyMessage(LOAD_MORE_DATA);

                }
            });
        }
    }


    /**
     * Calls the recommended-around online search at latLngPoint and sends each result to
     * getDataBack as a list of RecommendPOIBean and a success flag.
     */
    public void getPlaceNearby(int pageIndex, IGetDataCallBack getDataBack) {
        int language = Tools.getRequestLanguage();
        // Offset is page index times the page size of 20; for example, page 0 gives 0 and page 3
        // gives 60.
        int offSet = pageIndex == 0 ? 0 : pageIndex * 20;
        int count = 20;
        // Search range passed as-is to asyncSearchByRecommAround, with a page size of 20 and the
        // request language from Tools.
        int range = 100000;
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat, latLngPoint.dlng,
                range, offSet, count, language, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object response, boolean isCacheData) {
                        // A response whose isCacheData flag is false returns here without calling
                        // getDataBack, so no message is sent for it.
                        if (!isCacheData) {
                            return;
                        }
                        // Only a BasePoiSearcBean carrying an OnlineObjBean is converted; PoiUtils
                        // merges its admin, poi and guide lists into one bean list.
                        if (response != null && response instanceof BasePoiSearcBean) {
                            BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) response;
                            if (poiSearcBean.getObj() != null && poiSearcBean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                                List poilist = onlineObjBean.getPoilist();
                                List guidelist = onlineObjBean.getGuidelist();
                                List<RecommendPOIBean> recommendPOIBeanList = PoiUtils.getPlaceRecommendPOIBean(onlineObjBean.getAdminlist(), poilist, guidelist);
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(recommendPOIBeanList, true);
                                }
                            } else {
                                if (getDataBack != null) {
                                    // A response with no usable OnlineObjBean counts as a
                                    // successful empty result, which the callers report as NO_DATA
                                    // or NO_MORE_DATA.
                                    getDataBack.getDataSuccess(null, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception err, String errMsg) {
                        // Failures pass null with false, which the callers report as
                        // INIT_DATA_FAILED or LOAD_MORE_FAILED.
                        getDataBack.getDataSuccess(null, false);
                    }
                });
    }

    /**
     * Calls the sponsor-around online search with the same range, page size, language and response
     * handling as getPlaceNearby.
     */
    public void getPartnerNearby(int pageIndex, IGetDataCallBack getDataBack) {
        int language = Tools.getRequestLanguage();
        // Offset counts the items already in mList, not pageIndex; for example, 20 items loaded
        // gives offset 20 for the next request.
        int offSet = mList == null ? 0 : mList.size();
        int count = 20;
        int range = 100000;
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat, latLngPoint.dlng,
                range, offSet, count, language, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object response, boolean isCacheData) {
                        if (!isCacheData) {
                            return;
                        }
                        if (response != null && response instanceof BasePoiSearcBean) {
                            BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) response;
                            if (poiSearcBean.getObj() != null && poiSearcBean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean onlineObjBean = (OnlineObjBean) poiSearcBean.getObj();
                                List poilist = onlineObjBean.getPoilist();
                                List guidelist = onlineObjBean.getGuidelist();
                                List<RecommendPOIBean> recommendPOIBeanList = PoiUtils.getPlaceRecommendPOIBean(onlineObjBean.getAdminlist(), poilist, guidelist);
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(recommendPOIBeanList, true);
                                }
                            } else {
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(null, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception err, String errMsg) {
                        getDataBack.getDataSuccess(null, false);
                    }
                });
    }

    /**
     * Result channel shared by both online fetch methods: beans may be null, and requestSuccess
     * separates a service failure from an empty answer.
     */
    private interface IGetDataCallBack {
        void getDataSuccess(List<RecommendPOIBean> beans, boolean requestSuccess);
    }

    private void initView() {

        progView = findViewById(R.id.progress_img);
        // Footer inflated with no parent and then handed to the wrapper; its text stays blank
        // until paging sets loading, no-more or failure text.
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
        footTv = footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        footTv.setText("");
        ivSearch = findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.VISIBLE);
        ivSearch.setOnClickListener(this);
        // The footer is tagged with footerTag so that other code can tell it apart from data rows.
        footerView.setTag(footerTag);

        footerView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        topBarTitle = findViewById(R.id.top_bar_title);
        // Placeholder title; the engine runnable below replaces it with the search-center name
        // through SET_NEARBY_TITLE.
        topBarTitle.setText(getString(R.string.sEnterMenuPageTitle));
        footerView.setOnClickListener(null);
        noResultView = findViewById(R.id.no_result_view);

        mRecycleView = findViewById(com.synoria.worldlist.R.id.recycleview_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);

        // Header view holding the category tiles whose click listeners are registered at the end
        // of this method.
        topView = (LinearLayout) LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.discover_top, null);

        placeNearbyAdapter = new RecyclePlaceNearbyAdapter(MenuActivity.this, null);

        // The data adapter starts with no data and is wrapped so that the header and footer scroll
        // together with the list rows.
        mHeardAndFootWrapper = new HeardAndFootWrapper(placeNearbyAdapter);
        mHeardAndFootWrapper.addHeaderView(topView);
        mHeardAndFootWrapper.addFootView(footerView);

        // The wrapper is the adapter the RecyclerView sees, which is why the handler notifies the
        // wrapper and not the inner adapter.
        mRecycleView.setAdapter(mHeardAndFootWrapper);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires once scrolling stops with the last adapter position visible; for example,
                // with 22 adapter items, position 21 must be visible and isCanLoadMore must be
                // true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && linearLayoutManager.getItemCount() == (linearLayoutManager.findLastVisibleItemPosition() + 1)
                        && isCanLoadMore) {
                    // Cleared before pageNumber is increased so a second idle event cannot start a
                    // duplicate request for the same page.
                    isCanLoadMore = false;
                    pageNumber++;
                    footTv.setText(R.string.loading);
                    loadMoreData();
                }
            }
        });


        findViewById(R.id.btnBack).setOnClickListener(this);

        // On zorroHandler it makes the current engine position the search center and current admin
        // area, then builds the title from the center name.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                // Sets the search center from the position read on the line above.
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);

                String name = CTopWnd.GetSearchCenterName();

                String title = Tools.formateString(R.string.sSearchAroundxxx, new Object[]{name});
                // The title is sent to mHandler because topBarTitle must be changed from the main
                // looper.
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, title));
            }
        });

        // Each tile is handled by this activity's onClick, which matches on the view id.
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_place).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_sleep).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_restaurant).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_visit).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_shopping).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_mytrip).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_travelbook).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_attraction).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_tour).setOnClickListener(this);
        topView.findViewById(com.synoria.worldlist.R.id.ll_menupage_hotel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // The search icon is handled first and resets SynoriaApplication.currState to 0 before it
        // opens SearchActivity.
        if (viewId == R.id.iv_search) {
            SynoriaApplication.currState = 0;
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            switch (viewId) {
                // Opens SearchActivity with showPos 2; the other tiles start MapActivity,
                // WaterPlaceBrandNearbyActivity, TravelBookFragmentActivity or
                // TripFragmentActivity.
                case com.synoria.worldlist.R.id.ll_menupage_place: {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("showPos", 2);
                    mContext.startActivity(intent);
                    break;
                }

                // The category tiles pass the recommend fragment's class name and one string
                // resource id as both category and title to MapActivity's near-search entry point.
                case com.synoria.worldlist.R.id.ll_menupage_sleep: {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", MapNearRecommendFragment.class.getName());
                    bundle.putInt("category", R.string.s3002);
                    bundle.putInt("nameResId", R.string.s3002);
                    // sortType is 6 for the sleep, restaurant and shopping tiles and 0 for the
                    // visit tile.
                    bundle.putInt("sortType", 6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_restaurant: {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", MapNearRecommendFragment.class.getName());
                    bundle.putInt("category", R.string.s3003);
                    bundle.putInt("nameResId", R.string.s3003);
                    bundle.putInt("sortType", 6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_visit: {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", MapNearRecommendFragment.class.getName());
                    bundle.putInt("category", R.string.s3001);
                    bundle.putInt("nameResId", R.string.s3001);
                    bundle.putInt("sortType", 0);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_shopping: {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", MapNearRecommendFragment.class.getName());
                    bundle.putInt("category", R.string.s3005);
                    bundle.putInt("nameResId", R.string.s3005);
                    bundle.putInt("sortType", 6);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_mytrip: {
                    Intent intent = new Intent(mContext, WaterPlaceBrandNearbyActivity.class);
                    intent.putExtra("showType", 3);
                    intent.putExtra("showColumn", 1);
                    mContext.startActivity(intent);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_travelbook: {

                    mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
                    break;
                }
                // Attraction and hotel tiles each pass their own fragment class and a title
                // resource, with no category or sort type.
                case com.synoria.worldlist.R.id.ll_menupage_attraction: {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", MapNearAttractionFragment.class.getName());
                    bundle.putInt("nameResId", R.string.sAttraction);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_hotel: {
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", MapHotelReservationFragment.class.getName());
                    bundle.putInt("nameResId", R.string.sMainPageHotel);
                    MapActivity.startMapActivityWithNearSearchFragment(mContext, bundle);
                    break;
                }
                case com.synoria.worldlist.R.id.ll_menupage_tour: {
                    Intent tripsActivity = new Intent(mContext, TripFragmentActivity.class);
                    mContext.startActivity(tripsActivity);
                    break;
                }
            }
        }

        // Checked after the switch for every click; only btnBack and local_img reach a branch
        // here.
        if (viewId == R.id.btnBack) {
            finish();

        } else if (viewId == R.id.local_img) {
            // Flips the stored show-local-name setting and, on zorroHandler, writes the matching
            // engine preference (4 set to 0 or 1), then reloads through initData.
            if (SettingUtil.getInstance().getShowLocalNameState()) {
                SettingUtil.getInstance().saveShowLocalNameState(false);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // initData runs after the preference write in the same runnable, so the
                        // reload uses the new setting.
                        CTopWnd.setPrefValue(4, 0, false);
                        initData();
                    }
                });
            } else {
                SettingUtil.getInstance().saveShowLocalNameState(true);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 1, false);
                        initData();
                    }
                });
            }
        }
    }
}

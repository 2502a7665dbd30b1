/*
 * Shows a scrollable list of points of interest near a position, either places or partners, as
 * chosen by the launching intent. Results come from an online search around a latitude/longitude,
 * or from the offline engine through CTopWnd when the map package covering the item's point is
 * downloaded. Engine and search work runs off the UI through CommonApplication.zorroHandler or
 * asynchronous callbacks. Each outcome is sent as a message code to mHandler, which alone updates
 * the adapter, footer, empty view and title. Paging depends on pageNumber and the isCanLoadMore
 * flag, which the scroll listener, the footer click and the handler cases set and clear in turn.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.views.MarqueeTextView;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.adapters.RecyclePlaceNearbyAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PlaceNearbyActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * True for the place list and false for the partner list; it is read from the intent and picks
     * titles, page names, search calls and offline query arguments.
     */
    private boolean isPlaceNearby = false;
    private List<RecommendPOIBean> mList;
    /**
     * Latest batch from an initial or offline load; background callbacks write it and the
     * GET_DATA_SUCCESS case copies it into mList.
     */
    private RecommendPOIBean[] nearbyDatas;
    /**
     * Position captured in onCreate; offline queries use it when the info item has no coordinates.
     */
    private MPoint mPoint;
    private ImageView localImg;
    private boolean isShowLocalButton;

    private InfoBarItem mInfoItem;
    private TextView searchResult;
    /**
     * Zero-based page index for online place paging; it is incremented before each load-more and
     * decremented when that load fails, so a retry asks for the same page again.
     */
    private int pageNumber = 0;
    private View footerView;
    private String footerTag = "footerview";
    private boolean isHaveOfflineMap = false;
    private TextView footTv;
    /**
     * Gate that stops the scroll listener from starting another load-more while one is running or
     * after the end of the data was reported.
     */
    private boolean isCanLoadMore = true;
    /**
     * Holds only the most recent load-more page; it is cleared and refilled before LOAD_MORE_DATA
     * is sent, and the handler then appends it to mList.
     */
    private List<RecommendPOIBean> loadMoreBeans = new LinkedList<>();

    /**
     * Message codes that the background and callback paths send to mHandler to choose which UI
     * update to make.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int LOAD_MORE_DATA = 2;
    private final int NO_MORE_DATA = 3;
    private final int NO_DATA = 4;
    private final int INIT_DATA_FAILED = 5;
    private final int LOAD_MORE_FAILED = 7;
    private final int SHOW_LOCAL_BUTTON = 8;
    private final int SET_NEARBY_TITLE = 9;

    private HeardAndFootWrapper mHeardAndFootWrapper;
    private RecyclePlaceNearbyAdapter placeNearbyAdapter;
    private RecyclerView mRecycleView;
    private LinearLayoutManager linearLayoutManager;
    private MarqueeTextView nearbyTitleTv;
    /**
     * Latitude/longitude center for both online searches; initData must set it before any online
     * request is made.
     */
    private LatLngPoint latLngPoint;
    private View noResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.worldlist.R.layout.activity_place_nearby);
        Tools.setStatusBarStyle(this, 0, true);
        // Must be set before initView, which inflates the footer with this context.
        mContext = this;
        mPoint = CTopWnd.GetPosition();
        getIntentData();
        mList = new LinkedList<>();
        initView();
        // initData dereferences mInfoItem, so without the "infoItem" extra only the views are set
        // up and no loading starts.
        if (mInfoItem == null) {
            return;
        }
        initData();
        // The GET_DATA_SUCCESS, NO_DATA or INIT_DATA_FAILED case of mHandler dismisses this
        // dialog.
        DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sProcessing), true);

        // The engine is queried on the zorroHandler thread; the answer is stored in
        // isShowLocalButton and applied to the view by the SHOW_LOCAL_BUTTON case.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the visibility check on every resume, so the local-address button follows
        // changes made while the screen was hidden.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
            }
        });

    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Both extras are optional: a missing "infoItem" gives null and a missing flag gives the
        // partner mode.
        mInfoItem = (InfoBarItem) intent.getSerializableExtra("infoItem");
        isPlaceNearby = intent.getBooleanExtra("isPlaceNearby", false);
        if (isPlaceNearby) {
            setPageName("PlaceNearbyList");
        } else {
            setPageName("PartnerNearbyList");
        }
    }

    private Context mContext;

    private void initView() {
        footerView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);

        footTv = (TextView) footerView.findViewById(com.synoria.worldlist.R.id.more_text);
        Context context = SynoriaApplication.getInstance().getApplicationContext();
        if (footTv != null) {
            // Footer clicks act only when the footer shows the reload text, which the
            // LOAD_MORE_FAILED case sets. pageNumber was decremented there, so incrementing it
            // here requests the failed page again.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!footTv.getText().toString().equals(getString(R.string.sReload))) {
                        return;
                    }
                    ++pageNumber;
                    footTv.setText(getString(R.string.sLoading));
                    loadMoreData();
                }
            });
        } else {
            footerView.setOnClickListener(null);
        }
        // The footer is shown for online lists and for offline place lists; an offline partner
        // list hides it.
        if (mInfoItem != null && mInfoItem.isLoadOnLineInfo) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            if (isPlaceNearby) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
        TextView searchTv = (TextView) findViewById(R.id.search_tv);
        noResultView = findViewById(R.id.no_result_view);
        searchResult = (TextView) findViewById(R.id.first_tooltip_tv);
        searchResult.setVisibility(View.GONE);
        nearbyTitleTv = (MarqueeTextView) findViewById(R.id.nearby_title);
        localImg = (ImageView) findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
        if (isPlaceNearby) {
            searchTv.setText(R.string.sPlaceNearby);
        } else {
            searchTv.setText(R.string.sPartnerNearby);
        }
        mRecycleView = (RecyclerView) findViewById(com.synoria.worldlist.R.id.recycleview_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; mHandler supplies mList through setData once the first
        // load reports back.
        placeNearbyAdapter = new RecyclePlaceNearbyAdapter(this, null);
        // The wrapper appends the footer after the adapter rows, so the recycler's item count is
        // the row count plus one.
        mHeardAndFootWrapper = new HeardAndFootWrapper(placeNearbyAdapter);
        mHeardAndFootWrapper.addFootView(footerView);
        mRecycleView.setAdapter(mHeardAndFootWrapper);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The count includes the footer. For example, with 20 rows the count is 21, so
                // loading starts when the idle list shows position 20, which is the footer.
                int lastItem = linearLayoutManager.getItemCount();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItem == (linearLayoutManager.findLastVisibleItemPosition()
                        + 1)) {

                    // Load-more applies to online lists and to place lists. isCanLoadMore is
                    // cleared first, so further idle events do nothing until the handler sets it
                    // again.
                    if (mInfoItem != null && (mInfoItem.isLoadOnLineInfo || isPlaceNearby)) {
                        if (isCanLoadMore) {
                            isCanLoadMore = false;
                            ++pageNumber;
                            footTv.setText(R.string.loading);
                            loadMoreData();
                        }
                    }
                }
            }

        });
        // Centers the engine's search and current admin area on the current position, then builds
        // the title from the resulting center name and hands it to mHandler for display.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);
                String str = Tools.formateString(R.string.sSearchAroundxxx, CTopWnd.GetSearchCenterName());
                mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, str));
            }
        });
    }

    private void initData() {
        // Online mode converts the item's coordinates from Mercator to latitude/longitude for the
        // search calls, using the current position instead when either coordinate is zero.
        if (mInfoItem.isLoadOnLineInfo) {
            MPoint point;
            if (mInfoItem.m_fx == 0.0 || mInfoItem.m_fy == 0.0) {
                point = CTopWnd.GetPosition();
            } else {
                point = new MPoint((float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
            }
            latLngPoint = MathLib.Mercat2LatLon(point);
            initOnlineData();
        } else {
            // Offline mode first checks on the engine thread whether the map package for the
            // item's point is downloaded. The local engine is queried only when it is; otherwise
            // the same online search runs.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    int packageId = CTopWnd.GetPackageIdByPt((float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                    isHaveOfflineMap = DownloadMapUtils.isMapDownloaded(packageId);
                    if (isHaveOfflineMap) {
                        initOfflineData();
                    } else {
                        MPoint point = (mInfoItem.m_fx == 0.0 || mInfoItem.m_fy == 0.0) ? CTopWnd.GetPosition()
                                : new MPoint((float) mInfoItem.m_fx, (float) mInfoItem.m_fy);
                        latLngPoint = MathLib.Mercat2LatLon(point);
                        initOnlineData();
                    }
                }
            });
        }
    }

    /**
     * @return void
     * @Title：初始化在线列表
     */
    public void initOnlineData() {
        // Starts from an empty list because GET_DATA_SUCCESS appends the new batch to mList.
        mList.clear();
        if (isPlaceNearby) {
            // Both branches report a null or empty list as NO_DATA, copy a non-empty list into
            // nearbyDatas for GET_DATA_SUCCESS, and send INIT_DATA_FAILED when the search failed.
            getPlaceNearby(pageNumber, new IGetDataCallBack() {
                @Override
                public void getDataSuccess(List<RecommendPOIBean> list, boolean isSuccess) {
                    if (isSuccess) {
                        if (list == null) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            if (list != null && list.size() != 0) {
                                // Copies the list into an array because GET_DATA_SUCCESS reads
                                // nearbyDatas for online and offline loads alike.
                                nearbyDatas = new RecommendPOIBean[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    nearbyDatas[i] = list.get(i);
                                }
                                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessage(INIT_DATA_FAILED);
                    }
                }
            });
        } else {
            getPartnerNearby(pageNumber, new IGetDataCallBack() {
                @Override
                public void getDataSuccess(List<RecommendPOIBean> list, boolean isSuccess) {
                    if (isSuccess) {
                        if (list == null) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        } else {
                            if (list != null && list.size() != 0) {
                                nearbyDatas = new RecommendPOIBean[list.size()];
                                for (int i = 0; i < list.size(); i++) {
                                    nearbyDatas[i] = list.get(i);
                                }
                                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(NO_DATA);
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessage(INIT_DATA_FAILED);
                    }
                }
            });
        }
    }

    /**
     *
     * @Title：初始化离线列表
     */
    private void initOfflineData() {
        mList.clear();
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the item's coordinates when both are non-zero and otherwise the position
                // saved in onCreate. The place and partner lists pass different fixed arguments, 6
                // and 13, together with the engine's last nearby search range.
                if (mInfoItem.m_fx != 0.0 && mInfoItem.m_fy != 0.0) {
                    if (isPlaceNearby) {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx,
                                (float) mInfoItem.m_fy, 6, CTopWnd.GetLastNearbySearchRange());
                    } else {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx,
                                (float) mInfoItem.m_fy, 13, CTopWnd.GetLastNearbySearchRange());
                    }
                } else {
                    if (isPlaceNearby) {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, mPoint.x, mPoint.y, 6, CTopWnd
                                .GetLastNearbySearchRange());
                    } else {
                        nearbyDatas = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, mPoint.x, mPoint.y, 13, CTopWnd
                                .GetLastNearbySearchRange());
                    }
                }
                // A null or empty array is reported as NO_DATA, which shows the empty view.
                if (nearbyDatas == null || nearbyDatas.length <= 0) {
                    mHandler.sendEmptyMessage(NO_DATA);
                } else {
                    mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the activity; all view and adapter changes go through it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    // Appends rather than replaces, so mList must be cleared before a first load
                    // starts.
                    if (nearbyDatas != null && nearbyDatas.length > 0) {
                        List<RecommendPOIBean> list = Arrays.asList(nearbyDatas);
                        mList.addAll(list);
                    }
                    if (mList == null || mList.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                    }else {
                        noResultView.setVisibility(View.GONE);
                    }
                    DialogShowLogic.dimissDialog();
                    if (mList != null && mList.size() > 0) {
                        placeNearbyAdapter.setData(mList);
                    } else {
                        placeNearbyAdapter.setData(mList);
                    }
                    // Re-enables load-more on scrolling; the footer text set below is replaced by
                    // the loading text when the next page starts.
                    isCanLoadMore = true;
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    footTv.setText(R.string.sNoMoreData);
                    break;
                case LOAD_MORE_DATA:
                        // Appends the page gathered in loadMoreBeans; notifying the wrapper
                        // refreshes the rows and the footer together.
                        mList.addAll(loadMoreBeans);
                    mHeardAndFootWrapper.notifyDataSetChanged();
                    footTv.setText(R.string.sNoMoreData);
                    isCanLoadMore = true;
                    break;
                // Keeps isCanLoadMore false, so later scrolls to the end start no request.
                case NO_MORE_DATA:
                    footTv.setText(R.string.sNoMoreData);
                    isCanLoadMore = false;
                    break;
                case NO_DATA:
                    footTv.setText(R.string.sNoMoreData);
                    isCanLoadMore = false;
                    noResultView.setVisibility(View.VISIBLE);

                    DialogShowLogic.dimissDialog();
                    break;
                // A failed first load disables load-more and closes the dialog but leaves the
                // empty view as it was.
                case INIT_DATA_FAILED:
                    isCanLoadMore = false;
                    DialogShowLogic.dimissDialog();
                    break;
                // Undoes the page increment and shows the reload text, which arms the footer click
                // to retry the same page.
                case LOAD_MORE_FAILED:
                    isCanLoadMore = true;
                    --pageNumber;
                    footTv.setText(R.string.sReload);
                    break;
                case SHOW_LOCAL_BUTTON:
                    localImg.setVisibility(isShowLocalButton ? View.VISIBLE : View.GONE);
                    break;
                case SET_NEARBY_TITLE:
                    // obj is the title string built in initView's engine task.
                    nearbyTitleTv.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    public void loadMoreData() {
        // Set here as well because the footer click reaches this method without clearing the flag.
        isCanLoadMore = false;
        if (mInfoItem.isLoadOnLineInfo) {
            if (isPlaceNearby) {
                // Online results replace loadMoreBeans and send LOAD_MORE_DATA. A null or empty
                // list ends paging with NO_MORE_DATA, and a failure sends LOAD_MORE_FAILED.
                getPlaceNearby(pageNumber, new IGetDataCallBack() {
                    @Override
                    public void getDataSuccess(List<RecommendPOIBean> list, boolean isSuccess) {
                        // Stays false until the handler answers with LOAD_MORE_DATA or
                        // LOAD_MORE_FAILED.
                        isCanLoadMore = false;
                        if (isSuccess) {
                            if (list == null) {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            } else {
                                if (list != null && list.size() != 0) {
                                    loadMoreBeans.clear();
                                    loadMoreBeans.addAll(list);
                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAILED);
                        }
                    }
                });
            } else {
                getPartnerNearby(pageNumber, new IGetDataCallBack() {
                    @Override
                    public void getDataSuccess(List<RecommendPOIBean> list, boolean isSuccess) {
                        isCanLoadMore = false;
                        if (isSuccess) {
                            if (list == null) {
                                mHandler.sendEmptyMessage(NO_MORE_DATA);
                            } else {
                                if (list != null && list.size() != 0) {
                                    loadMoreBeans.clear();
                                    loadMoreBeans.addAll(list);
                                    mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                                } else {
                                    mHandler.sendEmptyMessage(NO_MORE_DATA);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(LOAD_MORE_FAILED);
                        }
                    }
                });
            }
        } else {
            // Offline load-more asks the engine for results around the position saved in onCreate,
            // passing 0 as the point id; only the place mode issues the query.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPoint.x != 0 && mPoint.y != 0) {
                        if (isPlaceNearby) {
                            nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y, 6, CTopWnd
                                    .GetLastNearbySearchRange());
                        }
                    } else {
                        if (isPlaceNearby) {
                            nearbyDatas = CTopWnd.GetPOINearbyInfo(0, mPoint.x, mPoint.y, 6, CTopWnd
                                    .GetLastNearbySearchRange());
                        }
                    }
                    if (nearbyDatas == null || nearbyDatas.length <= 0) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    } else {
                        // Cleared before refilling, so the handler appends only this batch.
                        loadMoreBeans.clear();
                        List<RecommendPOIBean> list = Arrays.asList(nearbyDatas);
                        loadMoreBeans.addAll(list);
                        mHandler.sendEmptyMessage(LOAD_MORE_DATA);
                    }
                }
            });
        }
    }

    /**
     * @param page
     * @param getDataBack
     * @return void
     * @Title：get place nearby info
     */
    public void getPlaceNearby(int page, final IGetDataCallBack getDataBack) {
        // The request language from the app settings goes with every search.
        int languageCode = Tools.getRequestLanguage();
        final int start;
        // The offset of the first row is page times the page size of 20. For example, page 2
        // starts at row 40 and page 0 starts at row 0.
        if (page == 0) {
            start = 0;
        } else {
            start = page * 20;
        }
        // Radius passed to the online search together with the offset and a page size of 20.
        double radios = 100000;
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat, latLngPoint.dlng, radios, start,
                20, languageCode, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object result, boolean local) {
                        // The callback runs only for a local result that is a BasePoiSearcBean. A
                        // response whose object is not an OnlineObjBean is reported as success
                        // with a null list, which callers treat as no data.
                        if (local && result != null && result instanceof BasePoiSearcBean) {
                            List<RecommendPOIBean> recommendPOIBeans;
                            BasePoiSearcBean searcBean = (BasePoiSearcBean) result;
                            if (searcBean.getObj() != null && searcBean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean onlineObjBean = (OnlineObjBean) searcBean.getObj();
                                List poilist = onlineObjBean.getPoilist();
                                List guidelist = onlineObjBean.getGuidelist();
                                // Builds the bean list from the admin, poi and guide lists of the
                                // response.
                                recommendPOIBeans = PoiUtils.getPlaceRecommendPOIBean(onlineObjBean.getAdminlist(), poilist, guidelist);
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(recommendPOIBeans, true);
                                }
                            } else {
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(null, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception result, String errorrMsg) {
                        // Any failure reaches the caller as isSuccess false with a null list.
                        getDataBack.getDataSuccess(null, false);
                    }
                });
    }


    /**
     * @param page
     * @param getDataBack
     * @return void
     * @Title：get partner nearby info
     */
    public void getPartnerNearby(int page, final IGetDataCallBack getDataBack) {
        int languageCode = Tools.getRequestLanguage();
        // The partner search takes its offset from the rows already in mList rather than from
        // page. For example, with 20 rows shown the next request starts at 20.
        int start = 0;
        if (mList == null) {
            start = 0;
        } else {
            start = mList.size();
        }
        double radios = 100000;
        // Handles the response the same way as getPlaceNearby, but against the sponsor search
        // around latLngPoint.
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat, latLngPoint.dlng, radios, start,
                20, languageCode, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object result, boolean local) {
                        if (local && result != null && result instanceof BasePoiSearcBean) {
                            List<RecommendPOIBean> lbsInfoBeans;
                            BasePoiSearcBean searcBean = (BasePoiSearcBean) result;
                            if (searcBean.getObj() != null && searcBean.getObj() instanceof OnlineObjBean) {
                                OnlineObjBean onlineObjBean = (OnlineObjBean) searcBean.getObj();
                                List poilist = onlineObjBean.getPoilist();
                                List guidelist = onlineObjBean.getGuidelist();
                                lbsInfoBeans = PoiUtils.getPlaceRecommendPOIBean(onlineObjBean.getAdminlist(), poilist, guidelist);
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(lbsInfoBeans, true);
                                }
                            } else {
                                if (getDataBack != null) {
                                    getDataBack.getDataSuccess(null, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception result, String errorrMsg) {
                        getDataBack.getDataSuccess(null, false);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {
            finish();
        } else if (viewId == R.id.local_img) {
            // Toggling the local-name switch restarts the list: rows are cleared, paging returns
            // to page 0 and the display is refreshed before reloading.
            mList.clear();
            pageNumber = 0;
            mHeardAndFootWrapper.notifyDataSetChanged();
            // Flips the saved show-local-name state and its icon. Then, on the engine thread,
            // preference 4 is set to match (0 off, 1 on) before initData reloads with the new
            // setting.
            if (SettingUtil.getInstance().getShowLocalNameState()) {
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setImageResource(R.drawable.icon_local_switch_off);
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 0, false);
                        initData();
                    }
                });
            } else {
                SettingUtil.getInstance().saveShowLocalNameState(true);
                localImg.setImageResource(R.drawable.icon_local_switch_on);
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

    /**
     * Result channel for the online searches: a null list with isSuccess true means nothing was
     * found, and isSuccess false means the request failed.
     */
    private interface IGetDataCallBack {
        void getDataSuccess(List<RecommendPOIBean> list, boolean isSuccess);
    }

}

/*
 * Shows a list of bookable hotels around the current map center and marks the first of them on the
 * map. Once the activity exists, the map position is read on CommonApplication.zorroHandler and a
 * city id is found locally or online. Then, on the UI thread, initFilterCondition builds
 * filterBean before getOnLineHotel asks HotelLogic for the first page of prices. Each price page
 * goes through getOnLineDataById, which turns hotel ids into map POIs and posts the merged list to
 * mHandler, whose message code decides whether the list replaces or extends the adapter's data.
 * EventBus events for filters, dates, guests and search clicks edit filterBean and start a new
 * first-page request, while later pages reuse the cache key and location saved from the previous
 * response.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.common.beans.hotelbean.HotelSummary;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.utils.CommonUtils;
import com.common.utils.tools.CommonTools;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MapHotelReservationAdapter;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapResultView.HotelReservationFilterView;
import com.login.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Also receives row clicks from MapHotelReservationAdapter and opens the full POI info for the
 * clicked hotel, together with the list around it.
 */
public class MapHotelReservationsFragment extends Fragment implements MapHotelReservationAdapter.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Activity mActivity;
    private MPoint mPoint;
    private float mOrigZoomLevel;
    private MapHotelReservationAdapter mReservationAdapter;
    private HotelReservationFilterView mReservationFilterView;
    private float mCenterRatio;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FilterConditionBean filterBean;
    private LatLngPoint latLngPoint;
    private int sortType;

    List<RecommendPOIBean> onLineHotelBeans = new LinkedList<>();
    private View footerView;

    /**
     * Paging gate. It is false while a request is in flight or after the last page, and the
     * handler sets it true again once a page has arrived or a later page has failed, so
     * onListBottom starts at most one load at a time.
     */
    private boolean isCanLoadingMore = false;
    /**
     * Sent with each first-page request from getOnLineHotel; follow-up pages in
     * loadMoreOnlineHotel pass only the cache values and days.
     */
    private int onLineHotelPageCount = 20;

    /**
     * Paging cursor from the last price response. Both values stay empty until a first page
     * succeeds, and each later response replaces them; loadMoreOnlineHotel sends them back to get
     * the next page.
     */
    private String cacheKeyRequest = "";
    private String cacheLocationRequest = "";
    /**
     * Nights between check-in and check-out, worked out in getOnLineHotel and reused unchanged by
     * loadMoreOnlineHotel.
     */
    private int days;
    /**
     * Taken from each price response; onListBottom loads another page only while this is true.
     */
    private boolean moreResultsAvailable = false;
    /**
     * City id used as the key of the saved filter record; set in onActivityCreated or from a
     * SearchResultClickEvent.
     */
    int nProvinceId;
    private AdminInfo[] adminInfos;

    /**
     * Message codes for mHandler. INIT_ONLINE_HOTEL and LOAD_MORE_ONLINE_HOTEL are also passed to
     * getOnLineDataById to say which kind of page its result is.
     */
    private final int INIT_ONLINE_HOTEL = 13;
    private final int NO_ONLINE_HOTEL = 14;
    private final int GET_ONLINE_HOTEL_FAILED = 15;

    private final int LOAD_MORE_ONLINE_HOTEL = 19;
    private final int LOAD_MORE_ONLINE_HOTEL_FAILED = 20;
    private final int NO_MORE_ONLIND_HOTEL = 21;

    /**
     * Runs the list updates on the thread that created the fragment, so network callbacks only
     * post codes and lists here. Messages that arrive after the activity is finishing or destroyed
     * are dropped, since the views they would touch are going away.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case INIT_ONLINE_HOTEL:
                    // A first page replaces the whole list. It is sorted by the current sortType
                    // before the adapter gets it with the false flag, filterBean and its point.
                    onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                    isCanLoadingMore = true;
                    Tools.sortOnLineHotel(onLineHotelBeans, sortType);
                    mReservationAdapter.addDatas(onLineHotelBeans, false, filterBean, filterBean.getmPoint());
                    loadComplete();
                    showRecycleView();
                    // Scrolls back to the top because the rows now belong to a new search, then
                    // marks the first hotels on the map.
                    recyclerView.scrollToPosition(0);
                    showMultiPoiOnMap();
                    break;
                case NO_ONLINE_HOTEL:
                    isCanLoadingMore = false;
                    loadComplete();
                    break;
                case GET_ONLINE_HOTEL_FAILED:
                    loadComplete();
                    Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sLoadFailed));
                    showRecycleView();
                    break;
                case LOAD_MORE_ONLINE_HOTEL:
                    // onLineHotelBeans now holds only the newly fetched page, while the adapter
                    // keeps the full appended list.
                    onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                    isCanLoadingMore = true;
                    // With sortType 3 the adapter's whole list, old rows and new, is sorted again
                    // in place and a toast shows sDiscountUpdateTip. Other sort types just append
                    // the page after the rows already shown.
                    if (sortType==3){
                        mReservationAdapter.addDatas(onLineHotelBeans, filterBean.getmPoint());
                        Tools.sortOnLineHotel(mReservationAdapter.getDatas(), 3);
                        Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sDiscountUpdateTip));
                    }else {
                        mReservationAdapter.addDatas(onLineHotelBeans, filterBean.getmPoint());
                    }
                    break;
                case LOAD_MORE_ONLINE_HOTEL_FAILED:
                    // A failed page leaves the gate open so the next bottom hit can try again;
                    // NO_MORE_ONLIND_HOTEL closes it.
                    isCanLoadingMore = true;
                    break;
                case NO_MORE_ONLIND_HOTEL:
                    isCanLoadingMore = false;
                    break;
            }
        }
    };


    /**
     * Puts both strings in the arguments bundle, where onCreate reads them back.
     */
    public static MapHotelReservationsFragment newInstance(String param1, String param2) {
        MapHotelReservationsFragment fragment = new MapHotelReservationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void initRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);//设置颜色
        //下拉刷新 监听
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The new request starts after a fixed 3 second delay. The spinner is stopped and
                // the toast shown right after the request is started, not when its result arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getOnLineHotel();
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);

            }
        });
    }

    public MapHotelReservationsFragment() {
        // Required empty public constructor
    }


    /**
     * Cleared only by SetMapCenterReceiver. While true, resetMapCenter moves the filter to the
     * current map center and onDestroy puts the map back to the stored mPoint and mOrigZoomLevel.
     */
    public boolean needSetmapCenter = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.worldlist.R.layout.fragment_map_hotel_reservations, container, false);
        mActivity = getActivity();
        recyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.recycler);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(com.synoria.worldlist.R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_img);
        // The guard is needed because onCreateView runs again when the view is rebuilt while the
        // fragment is still registered, and EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Created only once per fragment, so its rows survive a view rebuild. On first creation
        // filterBean is still null here; initFilterCondition builds it later, and it is handed to
        // the adapter with each addDatas call.
        if (mReservationAdapter == null) {
            mReservationAdapter = new MapHotelReservationAdapter(mActivity, filterBean);
            mReservationAdapter.setOnItemclickListener(this);
        }

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mReservationAdapter);
        initRefresh();
        return view;
    }

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    LinearLayoutManager linearLayoutManager;


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here so mPoint is already set before the posted task runs. The task reads it again,
        // together with the zoom level that onDestroy later restores.
        mPoint = CTopWnd.GetPosition();
        // Builds the filter view before the posted task, whose UI steps read
        // mReservationFilterView.getCityTv().
        initViewSet();
        // The CTopWnd reads run on zorroHandler's thread, and each branch below switches to the UI
        // thread to touch views. Every branch runs the same order: show the center's name, build
        // filterBean for the city, push it into the filter view, then request hotels.
        // getOnLineHotel must come after initFilterCondition because it reads filterBean.
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // 获取当前地图中心点坐标
                mPoint = CTopWnd.GetPosition();
                mOrigZoomLevel = CTopWnd.GetLevel();
                latLngPoint = MathLib.Mercat2LatLon(mPoint);
                // When Tools.isPANfileExist() is true, the city id comes from CTopWnd at the map
                // position; otherwise Tools.getAdminId looks it up online.
                if (Tools.isPANfileExist()) {
                    nProvinceId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, mReservationFilterView.getCityTv());
                            initFilterCondition(nProvinceId);
                            mReservationFilterView.flushFilter(filterBean);
                            getOnLineHotel();
                        }
                    });
                } else {
                    Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object obj, boolean isMore) {
                            // The result is read as a Map holding a string provinceId. An empty
                            // value, like a failed lookup, falls back to city 0, so the filter
                            // record stored under 0 is used, or a default one is created.
                            String provinceId = (String) ((Map)obj).get("provinceId");
                            if (!TextUtils.isEmpty(provinceId)){
                                nProvinceId = Integer.parseInt(provinceId);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, mReservationFilterView.getCityTv());
                                        initFilterCondition(nProvinceId);
                                        mReservationFilterView.flushFilter(filterBean);
                                        getOnLineHotel();
                                    }
                                });
                            }else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, mReservationFilterView.getCityTv());
                                        initFilterCondition(0);
                                        mReservationFilterView.flushFilter(filterBean);
                                        getOnLineHotel();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(Exception ex, String strErrorMsg) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, mReservationFilterView.getCityTv());
                                    initFilterCondition(0);
                                    mReservationFilterView.flushFilter(filterBean);
                                    getOnLineHotel();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * The filter view receives filterBean while it is still null on first start; flushFilter gives
     * it the real bean later. Picking a sort stores the new sortType and starts a fresh first-page
     * request, which the handler sorts by that type.
     */
    private void initViewSet() {
        try {
            mReservationFilterView = new HotelReservationFilterView(mActivity,filterBean);
            mReservationFilterView.setClickSortCallback(new ClickCallBack() {
                @Override
                public void onCallBack(int sortType) {
                    MapHotelReservationsFragment.this.sortType = sortType;
                    getOnLineHotel();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

        // 设置地图中心点比率
        mCenterRatio = 0.25f;
    }
    /**
     * Marks at most the first five hotels of the latest first page. With 12 hotels, hotelCount is
     * cut to 5 and both arrays hold entries 0 to 4; with 3 hotels, all 3 are used. The arrays are
     * filled on the calling thread, and only the finished arrays go to zorroHandler.
     */
    public void showMultiPoiOnMap() {
        if (onLineHotelBeans != null && onLineHotelBeans.size() > 0) {
            int hotelCount = onLineHotelBeans.size();
            if (hotelCount > 5) {
                hotelCount = 5;
            }
            final int showNumber = hotelCount;
            final PoiIdPosBean[] multiPois = new PoiIdPosBean[showNumber];
            final RecommendPOIBean[] recomPois = new RecommendPOIBean[showNumber];
            // Each PoiIdPosBean copies the position and item id of the matching RecommendPOIBean,
            // so multiPois[i] and recomPois[i] describe the same hotel.
            for (int i = 0; i < showNumber; i++) {
                PoiIdPosBean tempPoiInfo = new PoiIdPosBean();
                RecommendPOIBean tempRecomPoi = onLineHotelBeans.get(i);
                tempPoiInfo.m_fx = tempRecomPoi.m_fPtX;
                tempPoiInfo.m_fy = tempRecomPoi.m_fPtY;
                tempPoiInfo.m_nPoiId = tempRecomPoi.m_lItemId;

                multiPois[i] = tempPoiInfo;
                recomPois[i] = tempRecomPoi;
            }
            CommonApplication.zorroHandler.post(new Runnable() {
                public void run() {
                    // The searched POI id and the show type are reset to -1 before the hotels are
                    // added, and the show type is set to 15244 afterwards. Apply and refreshMap
                    // then redraw the map, and loadOnlinePoiForMap adds more hotels from the
                    // visible area.
                    CTopWnd.SetSearchedPoiId(-1L);
                    CTopWnd.SetPoiShowType(-1);
                    CTopWnd.AddOnLineMapPOI(recomPois, 1);
                    CTopWnd.ShowMultiNearbyPOIonMap(multiPois);
                    CTopWnd.SetPoiShowType(15244);
                    CTopWnd.Apply();
                    MapLogic.refreshMap();
                    loadOnlinePoiForMap();

                }
            });
        }
    }

    //加载当前屏幕内的所有在线POI
    public void loadOnlinePoiForMap() {
        // Posted to zorroHandler so the package lookup runs on that thread. The online search for
        // more hotels runs only when the map center's package has not been downloaded.
        CommonApplication.zorroHandler.post(new Runnable() {
            public void run() {
                int currentPackageId = CTopWnd.GetMapCenterPackageId();
                //不在离线图范围内，执行下面代码
                if (!DownloadMapUtils.isTravelMapDownloaded(currentPackageId)) {
                    searchOnlineRecomHotels();
                }
            }
        });
    }

    //在线地图搜索周边酒店
    private void searchOnlineRecomHotels() {
        // Returns without a search when the zoom level is above 18.
        if (CTopWnd.GetLevel() > 18) {
            return;
        }
        // GetMapRect gives two corners. points[0] is read as left and top, points[1] as right and
        // bottom, and the search takes them in left, right, top, bottom order.
        MPoint[] points = CTopWnd.GetMapRect();
        float left = points[0].x;
        float top = points[0].y;
        float right = points[1].x;
        float bottom = points[1].y;
        // Uses the same 15244 value that showMultiPoiOnMap sets as the show type.
        OnlineMapLogic.getInstance().searchPoiByGrid(3, "15244", left, right, top, bottom, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean isMore) {
                // Only results with isMore true are used; a missing bean returns without touching
                // the map.
                if (isMore) {
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) obj;
                    if (searchBean == null) {
                        return;
                    }
                    Map map = (Map) searchBean.getObj();
                    List<RecommendPOIBean> recommendPOIBeens;
                    List poilist = (List) map.get("poilist");
                    // An empty poilist returns before any map update.
                    if (poilist.size() == 0) {
                        return;
                    }
                    recommendPOIBeens = PoiUtils.getRecommendBeanByPoiGuideList(null, poilist, null, true);
                    // The conversion runs in the callback and the engine calls are posted back to
                    // zorroHandler. These POIs are added with type 2, whereas showMultiPoiOnMap
                    // uses 1.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RecommendPOIBean[] beans = new RecommendPOIBean[recommendPOIBeens.size()];
                            recommendPOIBeens.toArray(beans);
                            CTopWnd.AddOnLineMapPOI(beans, 2);
                            MapLogic.refreshMap();
                        }
                    });
                }
            }

            // A failed grid search is ignored, and the hotels already on the map stay.
            @Override
            public void onFailure(Exception ex, String strErrorMsg) {

            }
        });
    }


    /**
     * Captures the current map position and zoom as the values onDestroy restores. It rebuilds the
     * filter around them unless needSetmapCenter was cleared.
     */
    public void resetMapCenter() {
        mPoint = CTopWnd.GetPosition();
        mOrigZoomLevel = CTopWnd.GetLevel();
        if (needSetmapCenter)
            setMapCenter();
    }

    public void onReLoad() {
        getOnLineHotel();
    }

    /**
     * Called when the list reaches its end. The gate is closed right after the load starts, so
     * further bottom hits before mHandler answers start no second request.
     */
    public void onListBottom() {
        if (isCanLoadingMore && moreResultsAvailable) {
            loadMoreOnlineHotel();
            isCanLoadingMore = false;
        }
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent newEvent) {
        if (newEvent != null) {
            nProvinceId = newEvent.getCityId();
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());

            setMapCenter();
            getOnLineHotel();
        }

    }

    //过滤选择项更改回调
    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void filterChanged(FilterConditionBean currentBean) {
        // Objects.equals needs API 19, which is why this method requires KITKAT; it also treats
        // two null star selections as equal.
        boolean isSortChanged = !Objects.equals(filterBean.getSelectStar(), currentBean.getSelectStar());
        boolean isPriceChange = filterBean.getMinPrice() != currentBean.getMinPrice() || filterBean.getMaxPrice() != currentBean.getMaxPrice();
        boolean isDistanceChange = filterBean.getSearchDistance() != currentBean.getSearchDistance();
        Debuglog.i("!!@@", "before Sort-->" + isSortChanged + "  " + isPriceChange + " " + isDistanceChange);
        // Only a change in star, price or distance replaces filterBean with the posted bean, and
        // other edits in it are not taken. Hotels are requested again in every case.
        if (isSortChanged || isPriceChange || isDistanceChange) {
            filterBean = currentBean;
        }
        getOnLineHotel();

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeDateEvent(List<Date> sDate) {
        // This method and changePeopleEvent both subscribe to List, and element types are erased
        // at runtime, so either kind of list can reach either method. Checking the first element's
        // type keeps only date lists here.
        if (sDate == null || sDate.size() == 0 || !(((List<?>) sDate).get(0) instanceof Date)) return;
        // The first date is the check-in and the last is the check-out, so with three dates only
        // the first and third are used.
        long newCheckIn = sDate.get(0).getTime();
        long newCheckOut = sDate.get(sDate.size() - 1).getTime();
        // Nothing happens when both times are unchanged. Otherwise the bean is marked as
        // date-changed, the labels are updated, the filter is stored in FilterOperDb and a new
        // search starts.
        if ((filterBean.getCheckIn() != newCheckIn) || (filterBean.getCheckOut() != newCheckOut)) {
            filterBean.setHotelDateChanged(true);
            filterBean.setCheckIn(newCheckIn);
            filterBean.setCheckOut(newCheckOut);
            mReservationFilterView.getCheckinDateTv().setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
            mReservationFilterView.getCheckoutDateTv().setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
            FilterOperDb.getInstance().insertFilterBean(filterBean);
            mReservationFilterView.flushFilter(filterBean);
            getOnLineHotel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changePeopleEvent(List<HotelPeopleSetBean> sRoom) {
        // Same element-type check as changeDateEvent, keeping only lists of HotelPeopleSetBean.
        if (sRoom == null || sRoom.size() == 0 || !(((List<?>) sRoom).get(0) instanceof HotelPeopleSetBean)) return;
        String roomStr = Tools.getRoomGroupStr(sRoom);
        int[] peopleBean = Tools.getChildAndAdultCount(sRoom);
        // peopleBean[0] is taken as the adult count and peopleBean[1] as the child count.
        int currentAdultCount = peopleBean[0];
        int currentChildCount = peopleBean[1];
        // A change in the child count, the adult count or the room group string counts as a change
        // and starts a new search after the filter is stored.
        if ((filterBean.getChildCount() != currentChildCount) || (filterBean.getAdultCount() != currentAdultCount) || !TextUtils.equals(filterBean.getRoomGroup(), roomStr)) {
            filterBean.setHotelPeopleChanged(true);
            filterBean.setAdultCount(currentAdultCount);
            filterBean.setChildCount(currentChildCount);
            filterBean.setRoomGroup(roomStr);
            // Counts above 1 use the plural title, so 0 or 1 child shows sChild and 2 adults shows
            // sAdults.
            if (currentChildCount > 1) {
                mReservationFilterView.getChildCountTv().setText(currentChildCount + "");
                mReservationFilterView.getChildTitleTv().setText(R.string.sChildren);
            } else {
                mReservationFilterView.getChildCountTv().setText(currentChildCount + "");
                mReservationFilterView.getChildTitleTv().setText(R.string.sChild);
            }
            if (currentAdultCount > 1) {
                mReservationFilterView.getAdultCountTv().setText(currentAdultCount + "");
                mReservationFilterView.getAdultTitleTv().setText(R.string.sAdults);
            } else {
                mReservationFilterView.getAdultCountTv().setText(currentAdultCount + "");
                mReservationFilterView.getAdultTitleTv().setText(R.string.sAdult);
            }
            mReservationFilterView.flushFilter(filterBean);
            FilterOperDb.getInstance().insertFilterBean(filterBean);
            getOnLineHotel();
        } else {
            // An unchanged set only clears the people-changed flag and starts no search.
            filterBean.setHotelPeopleChanged(false);
        }

        // Both flags are cleared after every accepted people event, whether or not it changed
        // anything.
        filterBean.setCenterChange(false);
        filterBean.setAdminChange(false);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from calling a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Puts the map back to the stored mPoint and mOrigZoomLevel, clears the highlight and
        // removes the nearby POIs that showMultiPoiOnMap marked. This is skipped once
        // needSetmapCenter is false.
        if(needSetmapCenter)
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    CTopWnd.SetPosition(mPoint.x, mPoint.y);
                    CTopWnd.SetLevel(mOrigZoomLevel);
                    MapLogic.cancelHighLight();
                    CTopWnd.ShowMultiNearbyPOIonMap(null);
                }
            });
    }
    /**
     * Builds a fresh filterBean for a city from the record that FilterOperDb returns for it with
     * type 2. With no record, a default is stored first: check-in tomorrow, check-out the day
     * after at the same time of day, two adults and a max coupon of 30.
     */
    public void initFilterCondition(int provinceId) {
        FilterConditionBean conditonBean = new FilterConditionBean();
        DBFilterBean bean = FilterOperDb.getInstance().getRecord(provinceId, 2);
        if (bean == null) {
            bean = new DBFilterBean();
            Date date = new Date(System.currentTimeMillis());
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // On day N, check-in becomes day N+1 and check-out day N+2, which getOnLineHotel turns
            // into 1 night.
            calendar.add(Calendar.DATE, 1);
            long checkin = calendar.getTime().getTime();
            bean.setCheckIn(checkin);
            calendar.add(Calendar.DATE, 1);
            long checkout = calendar.getTime().getTime();
            bean.setCheckOut(checkout);
            bean.setAdultCount(2);
            bean.setMaxCoupon(30);
            FilterOperDb.getInstance().insert(bean);
        }

        //初始化不同货币下最大价格
        int currencyType = SettingUtil.getInstance().getCurrency();
        // Currency 0 sets the max price to 2000 and currencies 1 to 3 set it to 300; any other
        // value leaves the bean's own max price.
        switch (currencyType) {
            case 0:
                conditonBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                conditonBean.setMaxPrice(300);
                break;

        }
        conditonBean.setDbFilterBean(bean);

        conditonBean.setCityId(provinceId);
        // When the engine returns admin levels, the first one becomes the selected one.
        adminInfos = CTopWnd.GetAdminLevels();
        if (adminInfos != null && adminInfos.length > 0) {
            conditonBean.setAdminInfos(adminInfos);
            conditonBean.setSelectAdmin(adminInfos[0]);
        }
        // filterBean is replaced outright, so flags or edits on the old bean are dropped, and its
        // point comes from the live map position.
        filterBean = conditonBean;
        filterBean.setSearchDistance(conditonBean.getSearchDistance());
        MPoint currentCenter = CTopWnd.GetPosition();
        filterBean.setmPoint(currentCenter);

    }

    /**
     * Moves the whole search to where the map is now. mPoint, the filter's point, the adapter's
     * point, the lat/lng used for requests and the city label are all updated. initFilterCondition
     * then replaces filterBean and sets the point again inside it, and resetFilter pushes the new
     * bean into the filter view.
     */
    public void setMapCenter() {
        mPoint = CTopWnd.GetPosition();
        filterBean.setmPoint(mPoint);
        mReservationAdapter.setMapCenter(mPoint);
        latLngPoint = MathLib.Mercat2LatLon(mPoint);
        MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, mReservationFilterView.getCityTv());
        initFilterCondition(nProvinceId);
        mReservationFilterView.resetFilter(filterBean);
    }

    /**
     * Starts a first-page search: moves the map to mPoint, closes the paging gate and shows the
     * spinner. It needs filterBean and latLngPoint set, which onActivityCreated does before its
     * first call.
     */
    public void getOnLineHotel() {
        CTopWnd.SetPosition(mPoint.x, mPoint.y);
        isCanLoadingMore = false;
        showProgressBar();
        // The star range comes back as two entries; index 0 is sent as the min star and index 1 as
        // the max star.
        List<Integer> starList = CommonUtils.getMinMaxStar(filterBean.getSelectStar());
        // 两个日期之间的天数
        days = (int) Math.round((filterBean.getCheckOut() - filterBean.getCheckIn()) / (1000.0 * 60 * 60 * 24));
        // Check-in and check-out are stored in milliseconds and divided by 1000 before
        // DateUtils.showDate formats them as MM/dd/yyyy. Distance is in KM, and sortType goes
        // through a Tools conversion before it is sent.
        HotelLogic.getInstance().getHotelPriceListByLocation(latLngPoint, filterBean.getMaxDiscount(),
                "KM", DateUtils.showDate(filterBean.getCheckIn() / 1000, "MM/dd/yyyy"), DateUtils.showDate(filterBean.getCheckOut() / 1000, "MM/dd/yyyy"),
                onLineHotelPageCount, filterBean.getRoomGroup(), true, Tools.getExpediaSortType(sortType), filterBean.getMinPrice(), filterBean.getMaxPrice(),
                starList.get(0), starList.get(1), "", days,
                new HotelLogic.HotelRequestCallback() {
                    @Override
                    public void onResultCallback(boolean isRefresh, Object obj) {
                        // isRefresh false means the request failed or its body held no hotel
                        // list, and obj is then null. An empty hotel list means no hotels.
                        if (isRefresh) {
                            if (obj != null) {
                                HotelInfoBean bean = (HotelInfoBean) obj;
                                // The cache key and location are saved before the list is checked,
                                // so loadMoreOnlineHotel continues from this response.
                                cacheKeyRequest = bean.getCacheKey();
                                cacheLocationRequest = bean.getCacheLocation();
                                moreResultsAvailable = bean.isMoreResultsAvailable();
                                List<HotelSummary> hotelSummaries = bean.getHotelList().getHotelSummary();
                                // A null or empty summary list becomes NO_ONLINE_HOTEL; otherwise
                                // the ids are looked up and the result reaches the handler as
                                // INIT_ONLINE_HOTEL.
                                if (hotelSummaries != null && hotelSummaries.size() > 0) {
                                    getOnLineDataById(hotelSummaries, INIT_ONLINE_HOTEL);
                                } else {
                                    mHandler.sendEmptyMessage(NO_ONLINE_HOTEL);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                        }
                    }
                });

    }

    /**
     * Turns a page of hotel summaries into map POIs by asking OnlineMapLogic for the POIs behind
     * the hotel ids, then merges the two lists. message picks the success code and the matching
     * empty or failure code, so a first page and a later page end in different handler branches.
     */
    public void getOnLineDataById(List<HotelSummary> hotelSummaries, final int message) {
        int requestLanguage = Tools.getRequestLanguage();
        List<Long> hotelIds = new LinkedList<>();
        // Ids are collected in the same order as the summaries.
        for (int i = 0; i < hotelSummaries.size(); i++) {
            hotelIds.add(Long.valueOf(hotelSummaries.get(i).getHotelId()));
        }
        String requestPoiIdStr = CommonTools.getRequestPoiIdStr(hotelIds);
        OnlineMapLogic.getInstance().asyncGetGuidsByHotelIds(requestPoiIdStr, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean isMore) {
                // There are three outcomes. A BasePoiSearcBean holding an OnlineObjBean is
                // converted and sent on. A bean without one counts as no hotels. Anything else,
                // like onFailure, counts as a failed request.
                if (obj!=null&&obj instanceof BasePoiSearcBean){
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) obj;
                    if (searchBean.getObj()!=null&&searchBean.getObj() instanceof OnlineObjBean){
                        OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
                        List<RecommendPOIBean> recomPoiList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), onlineObjBean.getPoilist(), onlineObjBean.getGuidelist(), true);
                        //合并两个list数据
                        List<RecommendPOIBean> recommendPOIBeanList = PoiUtils.mergeRecPoiHotelSum(recomPoiList, hotelSummaries);
                        // The page goes to the handler in the message, which makes it
                        // onLineHotelBeans and either shows it as the first page or appends it to
                        // the adapter.
                        mHandler.sendMessage(mHandler.obtainMessage(message, recommendPOIBeanList));
                    }else {
                        if (message==INIT_ONLINE_HOTEL){
                            mHandler.sendEmptyMessage(NO_ONLINE_HOTEL);
                        }else if (message==LOAD_MORE_ONLINE_HOTEL){
                            mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                        }
                    }

                }else {
                    if (message==INIT_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                    }else if (message==LOAD_MORE_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Exception ex, String strErrorMsg) {
                if (message==INIT_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                }else if (message==LOAD_MORE_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
            }
        });
    }

    /**
     * Asks for the next page with the cache key and location from the last response and the days
     * from the last getOnLineHotel call.
     */
    public void loadMoreOnlineHotel() {
        HotelLogic.getInstance().getMoreHotelPriceListByCache(cacheKeyRequest, cacheLocationRequest, days, new HotelLogic.HotelRequestCallback() {
            @Override
            public void onResultCallback(boolean isRefresh, Object obj) {
                if (isRefresh && obj != null) {
                    HotelInfoBean bean = (HotelInfoBean) obj;
                    // Each response replaces the cursor, so the following call moves on again.
                    cacheKeyRequest = bean.getCacheKey();
                    cacheLocationRequest = bean.getCacheLocation();
                    moreResultsAvailable = bean.isMoreResultsAvailable();
                    List<HotelSummary> hotelSummaries = bean.getHotelList().getHotelSummary();
                    // A missing list counts as a failure, which keeps the gate open for a retry;
                    // an empty list ends paging.
                    if (hotelSummaries == null) {
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                        return;
                    }
                    // Any returned summaries are looked up, including those on the last page. An
                    // empty page posts NO_MORE_ONLIND_HOTEL.
                    if (hotelSummaries.size() != 0) {
                        getOnLineDataById(hotelSummaries,LOAD_MORE_ONLINE_HOTEL);
                    } else {
                        mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
            }
        });

    }

    /**
     * The spinner and the list swap visibility, so only one of them shows.
     */
    public final void showRecycleView() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onItemClick(View view, int pos, Object bean) {
        if (bean != null) {
            RecommendPOIBean clickBean = (RecommendPOIBean) bean;
            InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(clickBean, filterBean, "",true);
            infoBarItem.poiDistance = SearchLogic.getInstance().getDis(clickBean
                    .m_fPtX, clickBean.m_fPtY, mPoint.x, mPoint.y);
            infoBarItem.m_strResultText = clickBean.m_strTitle + ", "
                    + clickBean.m_strAddress;
            List<InfoBarItem> infoBarItemList = PoiLogic.getInstance().recommendPOI2InfoBarList(mReservationAdapter.getDatas(), filterBean, "",true);
            // infoBarItemList is matched to the adapter's data by index, so entry i must describe
            // row i. Distances for the clicked hotel and every row are measured from mPoint.
            for (int i = 0; i < infoBarItemList.size(); i++) {
                RecommendPOIBean itemBean = mReservationAdapter.getDatas().get(i);
                infoBarItemList.get(i).poiDistance = SearchLogic.getInstance().getDis(itemBean
                        .m_fPtX, itemBean.m_fPtY, mPoint.x, mPoint.y);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("InfoBarItem", infoBarItem);
            bundle.putSerializable(
                    "InfoBarList", (Serializable) SearchLogic.getInstance()
                            .limitBeanMost200(infoBarItemList, pos));
            bundle.putInt("mode", 1);
            bundle.putInt("poiHighLight", 2);
            bundle.putInt("poitype", 0);
            bundle.putInt("brandId", 0);
            // limitBeanMost200 receives the clicked position, and its result, together with the
            // clicked item, is what the full info screen opens with.
            SearchLogic.getInstance().clickItemShowFullPoiInfo(getActivity(),SearchLogic.getInstance().
                    limitBeanMost200(infoBarItemList, pos),infoBarItem,1,0);
        }
    }

    /**
     * Only hides the spinner. With no hotels, showRecycleView is not called, so the list also
     * stays hidden.
     */
    public final void loadComplete() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * On the action com.synoria.need.set.map.center it sets needSetmapCenter to false, so
     * resetMapCenter stops moving the filter and onDestroy stops restoring the map. No code here
     * sets it back to true.
     */
    public class SetMapCenterReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent  != null
                    && "com.synoria.need.set.map.center".equals(intent.getAction())){
                needSetmapCenter = false;
            }
        }
    }
}

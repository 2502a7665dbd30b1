/*
 * Shows a sticky, pull-up list of bookable hotels around the map center and keeps hotel markers on
 * the map in step with it. After the map position and a province or city id are resolved, a filter
 * is built from a stored per-city record, and getOnLineHotel asks the hotel service for a first
 * page. That page's hotel ids are resolved to POI records and merged by getOnLineDataById, and the
 * result reaches mHandler as a message. Later pages reuse the cache key and location from the
 * previous response. Map engine calls are posted to CommonApplication.zorroHandler, while list and
 * view updates run on the UI thread.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.adapters.HeardAndFootWrapper;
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
import com.synoria.map.MapActivity;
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
import com.synoria.views.MapResultView.BaseStickyNotabNavLayout;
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
 * Filter edits, date or guest changes and search-result taps arrive as EventBus events and each
 * one restarts the search through getOnLineHotel.
 */
public class MapHotelReservationFragment extends BaseStickyNotabMapNearbyFragment implements MapHotelReservationAdapter.OnItemClickListener {
        private MapHotelReservationAdapter mReservationAdapter;
        private HeardAndFootWrapper mHeardAndFootWrapper;
        private HotelReservationFilterView mReservationFilterView;
        private View footerView;
        private TextView footTv;
        private Activity mActivity;
        private float mCenterRatio;
        private FilterConditionBean filterBean;
        private int sortType;
        private float mOrigZoomLevel;
        private MPoint mPoint;
        LinearLayoutManager linearLayoutManager;
        int nProvinceId;
        private LatLngPoint latLngPoint;
        private AdminInfo[] adminInfos;
        private int days;
        /**
         * Holds only the most recent page delivered to mHandler, either the first page or the
         * latest appended one, not the whole list shown by the adapter.
         */
        List<RecommendPOIBean> onLineHotelBeans = new LinkedList<>();
        /**
         * Gates onListBottom so that only one load-more request is in flight at a time. mHandler
         * sets it back to true after a page or a load-more failure.
         */
        private boolean isCanLoadingMore=false;
        /**
         * Page size sent with the first request.
         */
        private int onLineHotelPageCount=20;
        /**
         * Cache key and location from the last response; loadMoreOnlineHotel needs both to request
         * the next page, so they stay empty until a first page succeeds.
         */
        private String cacheKeyRequest="";
        private String cacheLocationRequest="";
        private boolean moreResultsAvailable=false;
        /**
         * Message codes for mHandler. INIT_ONLINE_HOTEL and LOAD_MORE_ONLINE_HOTEL are also passed
         * to getOnLineDataById as its flag and come back as the success message's what value.
         */
        private final int INIT_ONLINE_HOTEL=13;
        private final int NO_ONLINE_HOTEL=14;
        private final int GET_ONLINE_HOTEL_FAILED=15;
        private final int LOAD_MORE_ONLINE_HOTEL=19;
        private final int LOAD_MORE_ONLINE_HOTEL_FAILED=20;
        private final int NO_MORE_ONLIND_HOTEL=21;
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            setPageName("Hotel");
            mActivity=getActivity();
            // The footer is inflated without a parent because HeardAndFootWrapper attaches it as
            // the list's last row.
            footerView = LayoutInflater.from(mActivity).inflate(com.synoria.worldlist.R.layout.list_footer_view, null);
            footTv=(TextView)footerView.findViewById(com.synoria.worldlist.R.id.more_text);
            footTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer text doubles as state: the reload text means a load-more failed,
                    // so only the next page is fetched again, while the load-failed text means the
                    // first page failed, so the whole search restarts.
                    if(footTv.getText().toString().equals(getString(R.string.sReload))){
                        footTv.setText(R.string.loading);
                        loadMoreOnlineHotel();
                    }else if(footTv.getText().toString().equals(getString(R.string.sLoadFailed))){
                        onReLoad();
                    }
                }
            });
            // onCreateView can run again for the same instance, so registration is guarded to
            // avoid registering twice. onDestroy unregisters.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Read once on the UI thread so mPoint is not null before the posted engine work
            // refreshes it.
            mPoint = CTopWnd.GetPosition();
            initViewSet();
            // Position, zoom and city lookup are done on zorroHandler. Each branch then returns to
            // the UI thread and runs the same sequence: set the center name, build the filter,
            // push it to the filter view, search. initFilterCondition has to come first because
            // flushFilter and getOnLineHotel both read filterBean.
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPoint = CTopWnd.GetPosition();
                    mOrigZoomLevel = CTopWnd.GetLevel();
                    latLngPoint = MathLib.Mercat2LatLon(mPoint);
                    // With the local file present the city id comes from the engine; otherwise it
                    // is looked up online through Tools.getAdminId.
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
                            public void onSuccess(Object obj, boolean success) {
                                Map<String, String> levelMap = (Map<String, String>) obj;
                                String provinceId = levelMap.get("provinceId");
                                // An empty provinceId, like a failed lookup, falls back to city id
                                // 0, so a filter record is still loaded and the search still runs.
                                if (!TextUtils.isEmpty(provinceId)) {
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

                                } else {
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
                            public void onFailure(Exception e, String msg) {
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

        private void initViewSet() {
            // The sticky list starts at half the screen height minus 15 dp; on a 1920 px screen at
            // density 3 that is 960 - 45 = 915 px.
            setStickyDefaultShowHeight(Tools.getScreenHeight(mActivity) / 2 - Tools.dp2Px(getContext(), 15));
            setIsShowToTop(true);
            try {
                // The filter view is built here, before initFilterCondition runs, and is later
                // filled through flushFilter or resetFilter.
                mReservationFilterView = new HotelReservationFilterView(mActivity, filterBean);
                mReservationFilterView.setClickSortCallback(new ClickCallBack() {
                    @Override
                    public void onCallBack(int flag) {
                        // The sort chosen in the filter view is kept in sortType and read by the
                        // request, by Tools.sortOnLineHotel and by the load-more merge.
                        sortType=flag;
                        getOnLineHotel();
                    }
                });
                setChildToHideContainer(mReservationFilterView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCenterRatio = 0.25f;
            // Each of the three panel positions redraws the hotel markers.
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
                        case BOTTOM:
                            showMultiPoiOnMap();
                            break;
                    }
                }
            });

        }

        @Override
        public LinearLayoutManager getListLayoutManager() {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return linearLayoutManager;
        }

        @Override
        public RecyclerView.Adapter getListAdapter() {
            // Built lazily and only once, so later calls return the same wrapper with the footer
            // already added.
            if (mHeardAndFootWrapper == null) {
                if (mReservationAdapter == null) {
                    mReservationAdapter = new MapHotelReservationAdapter(mActivity, filterBean);
                    mReservationAdapter.setOnItemclickListener(this);
                }
                // 用HeardAndFootWrapper包装mReservationAdapter作为列表的adapter，以便添加底部视图
                mHeardAndFootWrapper = new HeardAndFootWrapper(mReservationAdapter);
                mHeardAndFootWrapper.addFootView(footerView);
            }
            return mHeardAndFootWrapper;
        }
        @Override
        public void showMultiPoiOnMap() {
            if (onLineHotelBeans != null && onLineHotelBeans.size() > 0) {
                // At most the first five hotels get map markers; with 12 results count stays 5,
                // with 3 results it drops to 3.
                int count=5;
                int size=onLineHotelBeans.size();
                if(size<count){
                    count=size;
                }
                // The two arrays are filled before posting, so the engine runnable works on a
                // fixed selection even if onLineHotelBeans is replaced by a later message.
                PoiIdPosBean[] pPois = new PoiIdPosBean[count];
                final RecommendPOIBean[] recomPois = new RecommendPOIBean[count];
                for (int i=0;i<count;i++) {
                    PoiIdPosBean mPt = new PoiIdPosBean();
                    RecommendPOIBean poiInfoBar = onLineHotelBeans.get(i);
                    mPt.m_fx = poiInfoBar.m_fPtX;
                    mPt.m_fy = poiInfoBar.m_fPtY;
                    mPt.m_nPoiId = poiInfoBar.m_lItemId;
                    pPois[i] = mPt;
                    recomPois[i]=poiInfoBar;
                }
                CommonApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Previous search highlight and POI show type are cleared before the
                        // hotels are added with mode 1 and shown as nearby markers.
                        CTopWnd.SetSearchedPoiId(-1);
                        CTopWnd.SetPoiShowType(-1);
                        CTopWnd.AddOnLineMapPOI(recomPois, 1);
                        CTopWnd.ShowMultiNearbyPOIonMap(pPois);
                        // The show type is then set to the same category code that
                        // searchOnlineRecomHotels sends as its search string.
                        CTopWnd.SetPoiShowType(15244);
                        CTopWnd.Apply();
                        MapLogic.refreshMap();
                        // After the list markers are drawn, more hotels in the visible area may be
                        // loaded online.
                        loadOnlinePoiForMap();
                    }
                });
            }
        }

        @Override
        public void loadOnlinePoiForMap() {
            CommonApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The online grid search runs only when the map package under the map center
                    // is not marked as downloaded.
                    int packgeId=CTopWnd.GetMapCenterPackageId();
                    boolean isTravelMapDownloaded = DownloadMapUtils.isTravelMapDownloaded(packgeId);
                    if(!isTravelMapDownloaded){
                        searchOnlineRecomHotels();
                    }
                }
            });
        }

        private void searchOnlineRecomHotels() {
            // Nothing is loaded when the zoom level is above 18.
            if (CTopWnd.GetLevel() > 18)
                return;
            // rect[0] holds the left and top edges and rect[1] the right and bottom edges.
            // searchPoiByGrid takes them in the order left, right, top, bottom.
            MPoint[] rect = CTopWnd.GetMapRect();
            float left = rect[0].x;
            float top = rect[0].y;
            float right = rect[1].x;
            float bottom = rect[1].y;
            OnlineMapLogic.getInstance().searchPoiByGrid(3,
                    "15244", left, right, top, bottom, Tools.getRequestLanguage(), new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object object, boolean isLocal) {
                            // Only a result whose flag is true is used. An empty POI list, a null
                            // result or a failure leaves the map unchanged.
                            if (isLocal) {
                                final BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                                if (basePoiSearcBean == null) return;
                                Map<String, Object> searchbean = (Map<String, Object>) basePoiSearcBean.getObj();
                                final List<Object> poilist = (List<Object>) searchbean.get("poilist");
                                if (poilist.size() == 0) return;
                                final List<RecommendPOIBean> poiInfoBars = PoiUtils.getRecommendBeanByPoiGuideList(null,(List) poilist,null,true);
                                CommonApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecommendPOIBean[] pois = new RecommendPOIBean[poiInfoBars.size()];
                                        poiInfoBars.toArray(pois);
                                        // Area hotels are added with mode 2, while the list's own
                                        // hotels use mode 1 in showMultiPoiOnMap.
                                        CTopWnd.AddOnLineMapPOI(pois, 2);
                                        MapLogic.refreshMap();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String msg) {

                        }
                    });
        }

        @Override
        public void resetMapCenter() {
            // Stores the current position and zoom so that onDestroy can restore them when
            // needSetmapCenter is set.
            mPoint = CTopWnd.GetPosition();
            mOrigZoomLevel = CTopWnd.GetLevel();
            if (needSetmapCenter)
                setMapCenter();
        }

        @Override
        public void onReLoad() {
            super.onReLoad();
            getOnLineHotel();
        }

        @Override
        public void onListBottom() {
            super.onListBottom();
            // Requests the next page only if the last response reported more results and no
            // load-more is pending. The flag is cleared right after the request so repeated bottom
            // callbacks cannot start a second one.
            if(isCanLoadingMore&&moreResultsAvailable) {
                footTv.setText(R.string.loading);
                loadMoreOnlineHotel();
                isCanLoadingMore=false;
            }
        }
        @Subscribe
        public void onEventMainThread(SearchResultClickEvent searchResultClickEvent) {
            if (searchResultClickEvent != null) {
                nProvinceId = searchResultClickEvent.getCityId();
                // The package id follows the new map center before setMapCenter rebuilds the
                // filter for the event's city.
                Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
                setMapCenter();
                getOnLineHotel();
            }
        }

        /**
         * java.util.Objects first appears in API 19 (KITKAT), which is why this handler is marked
         * with that level.
         */
        @RequiresApi(api =  Build.VERSION_CODES.KITKAT)
        @Subscribe
        public void filterChanged(FilterConditionBean conditionBean) {
            // Objects.equals compares the star selections even when one side is null.
            boolean isStarSame = Objects.equals(filterBean.getSelectStar(), conditionBean.getSelectStar());

            boolean isPriceChange = filterBean.getMinPrice() != conditionBean.getMinPrice() || filterBean.getMaxPrice() != conditionBean.getMaxPrice();
            boolean isDistanceChange = filterBean.getSearchDistance() != conditionBean.getSearchDistance();
            Debuglog.i("!!@@", "before Sort-->" + !isStarSame + "  " + isPriceChange + " " + isDistanceChange);
            // The incoming bean replaces filterBean only when stars, price bounds or distance
            // differ; the search below runs either way.
            if (!isStarSame || isPriceChange || isDistanceChange) {
                filterBean = conditionBean;
            }
            getOnLineHotel();
        }

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void changeDateEvent(List<Date> listDate) {
            if (listDate == null || listDate.size() == 0 || !(((List<?>) listDate).get(0) instanceof Date)) return;
            // The first date is check-in and the last is check-out; for a three-date list, the
            // middle date is ignored.
            long checkIn = listDate.get(0).getTime();
            long checkOut = listDate.get(listDate.size() - 1).getTime();
            // Nothing is saved or reloaded when both timestamps match the current filter.
            if ( filterBean.getCheckIn() != checkIn || filterBean.getCheckOut() != checkOut) {
                filterBean.setHotelDateChanged(true);
                filterBean.setCheckIn(checkIn);
                filterBean.setCheckOut(checkOut);
                mReservationFilterView.getCheckinDateTv().setText(DateUtils.getHotelFilterStr(filterBean.getCheckIn()));
                mReservationFilterView.getCheckoutDateTv().setText(DateUtils.getHotelFilterStr(filterBean.getCheckOut()));
                // The changed filter is saved through FilterOperDb before the view refresh and the
                // new search.
                FilterOperDb.getInstance().insertFilterBean(filterBean);
                mReservationFilterView.flushFilter(filterBean);
                getOnLineHotel();
            }
        }

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void changePeopleEvent(List<HotelPeopleSetBean> listPeople) {
            // Same erased-type check as changeDateEvent: lists whose first element is not a
            // HotelPeopleSetBean are ignored.
            if (listPeople == null || listPeople.size() == 0 || !(((List<?>) listPeople).get(0) instanceof HotelPeopleSetBean)) return;
            String roomGroup = Tools.getRoomGroupStr(listPeople);
            // Tools.getChildAndAdultCount returns adults at index 0 and children at index 1.
            int[] result = Tools.getChildAndAdultCount(listPeople);
            int adultCount = result[0];
            int childCount = result[1];
            // The adult and child totals and the room grouping are compared. roomGroup is stored
            // only when one of them differs.
            if ( filterBean.getChildCount() != childCount || filterBean.getAdultCount() != adultCount || !TextUtils.equals(filterBean.getRoomGroup(), roomGroup)) {
                filterBean.setHotelPeopleChanged(true);
                filterBean.setAdultCount(adultCount);
                filterBean.setChildCount(childCount);
                filterBean.setRoomGroup(roomGroup);
                // The label is plural only above one: 2 children shows the plural title, while 1
                // or 0 shows the singular.
                if (childCount > 1) {
                    mReservationFilterView.getChildCountTv().setText(childCount + "");
                    mReservationFilterView.getChildTitleTv().setText(R.string.sChildren);
                } else {
                    mReservationFilterView.getChildCountTv().setText(childCount + "");
                    mReservationFilterView.getChildTitleTv().setText(R.string.sChild);
                }
                if (adultCount > 1) {
                    mReservationFilterView.getAdultCountTv().setText(adultCount + "");
                    mReservationFilterView.getAdultTitleTv().setText(R.string.sAdults);
                } else {
                    mReservationFilterView.getAdultCountTv().setText(adultCount + "");
                    mReservationFilterView.getAdultTitleTv().setText(R.string.sAdult);
                }
                mReservationFilterView.flushFilter(filterBean);
                FilterOperDb.getInstance().insertFilterBean(filterBean);
                getOnLineHotel();
            } else {
                filterBean.setHotelPeopleChanged(false);
            }
            // Center and admin change flags are cleared after every people event, whether or not
            // the counts changed.
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregisters so events stop reaching this fragment once it is destroyed.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // Restores the position and zoom captured in resetMapCenter and clears the nearby
            // hotel markers by passing null.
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
         * Builds a fresh FilterConditionBean for a city and replaces filterBean with it,
         * discarding any unsaved filter edits.
         */
        public void initFilterCondition(int cityId) {
            FilterConditionBean conditionBean = new FilterConditionBean();
            // Loads the stored record for the city, passing 2 as the second argument. If none
            // exists, a default record is made and inserted, so the next call for this city finds
            // it.
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            if (dbFilterBean == null) {
                dbFilterBean = new DBFilterBean();
                // Default stay: check-in is the current time plus one day and check-out plus two
                // days, which gives one night with 2 adults and a max coupon of 30.
                Date date = new Date();
                Calendar cal = new GregorianCalendar();
                cal.setTime(date);
                cal.add(Calendar.DATE, 1);
                dbFilterBean.setCheckIn(cal.getTime().getTime());
                cal.add(Calendar.DATE, 1);
                dbFilterBean.setCheckOut(cal.getTime().getTime());
                dbFilterBean.setAdultCount(2);
                dbFilterBean.setMaxCoupon(30);
                FilterOperDb.getInstance().insert(dbFilterBean);
            }

            int currencyType = SettingUtil.getInstance().getCurrency();
            // Currency 0 caps the price filter at 2000, currencies 1 to 3 at 300; any other value
            // keeps the bean's default maximum.
            switch (currencyType) {
                case 0:
                    conditionBean.setMaxPrice(2000);
                    break;
                case 1:
                case 2:
                case 3:
                    conditionBean.setMaxPrice(300);
                    break;
            }
            conditionBean.setDbFilterBean(dbFilterBean);
            conditionBean.setCityId(cityId);
            adminInfos = CTopWnd.GetAdminLevels();
            // When the engine returns admin levels, all of them are offered and the first is
            // preselected.
            if(adminInfos!=null&&adminInfos.length>0) {
                conditionBean.setAdminInfos(adminInfos);
                conditionBean.setSelectAdmin(adminInfos[0]);
            }
            filterBean = conditionBean;
            filterBean.setSearchDistance(conditionBean.getSearchDistance());
            // The search point of the new filter is the engine's current position.
            MPoint ePoint = CTopWnd.GetPosition();
            filterBean.setmPoint(ePoint);
        }

        public void setMapCenter() {
            // Refreshes every copy of the center: the field, the filter, the adapter and the
            // lat/lng used by the request.
            mPoint = CTopWnd.GetPosition();
            filterBean.setmPoint(mPoint);
            mReservationAdapter.setMapCenter(mPoint);
            latLngPoint = MathLib.Mercat2LatLon(mPoint);
            MapCenterLogic.getInstance().SetMapCenterName(mActivity, mPoint, null, mReservationFilterView.getCityTv());
            // initFilterCondition then replaces filterBean and sets its point again from the
            // current position, and resetFilter shows the new bean in the filter view.
            initFilterCondition(nProvinceId);
            mReservationFilterView.resetFilter(filterBean);
        }

        public void getOnLineHotel(){
            // Clearing the footer and turning off load-more stop a stale reload or paging action
            // while the new first page is loading.
            footTv.setText("");
            // Moves the engine back to mPoint, the center the search is built around.
            CTopWnd.SetPosition(mPoint.x,mPoint.y);
            isCanLoadingMore=false;
            showProgressBar();
            // CommonUtils.getMinMaxStar turns the star selection into a two-item list read below
            // as the minimum and maximum star.
            List<Integer> starList = CommonUtils.getMinMaxStar(filterBean.getSelectStar());
            // Nights between the two dates, rounded to whole days. With check-in tomorrow and
            // check-out the day after, the gap is about 86,400,000 ms (23 or 25 hours across a
            // daylight saving change), which gives 1. If both dates are equal the result is 0.
            days = (int) Math.round((filterBean.getCheckOut() - filterBean.getCheckIn()) / 24.0 / 60 / 60 / 1000);
            // Dates are sent as MM/dd/yyyy strings from the millisecond values divided by 1000,
            // with the page size, room grouping, mapped sort type, price bounds, stars and night
            // count.
            HotelLogic.getInstance().getHotelPriceListByLocation(latLngPoint, filterBean.getMaxDiscount(), "KM", DateUtils.showDate(filterBean.getCheckIn()/1000,"MM/dd/yyyy"), DateUtils.showDate(filterBean.getCheckOut()/1000,"MM/dd/yyyy"), onLineHotelPageCount, filterBean.getRoomGroup(), true,Tools.getExpediaSortType(sortType),
                    filterBean.getMinPrice(), filterBean.getMaxPrice(), starList.get(0), starList.get(1), "", days, new HotelLogic.HotelRequestCallback() {
                        @Override
                        public void onResultCallback(boolean success, Object obj) {
                            // A failed request shows the load-failed state. A successful call with
                            // a null result sends no message.
                            if (success) {
                                if (obj != null) {
                                   HotelInfoBean hotelInfoBean= (HotelInfoBean) obj;
                                   // Cache key, location and the more-results flag are kept for
                                   // loadMoreOnlineHotel.
                                   cacheKeyRequest=hotelInfoBean.getCacheKey();
                                   cacheLocationRequest=hotelInfoBean.getCacheLocation();
                                   moreResultsAvailable=hotelInfoBean.isMoreResultsAvailable();

                                    List<HotelSummary> hotelSummary=hotelInfoBean.getHotelList().getHotelSummary();
                                    // A non-empty page is resolved and merged; an empty one shows
                                    // the empty-by-filter state.
                                    if (hotelSummary != null && hotelSummary.size() > 0) {
                                        getOnLineDataById(hotelSummary, INIT_ONLINE_HOTEL);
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
     * Resolves hotel ids to guide/POI records, then merges them with the summaries.
     * The page goes to the handler with the success message, which reuses the flag itself and
     * makes the page onLineHotelBeans. The flag selects which failure or empty message is sent.
     */
    public void getOnLineDataById(final List<HotelSummary> hotelSummaryList, final int flag) {
        int languageType = Tools.getRequestLanguage();
        // Hotel ids are gathered in list order and joined by CommonTools.getRequestPoiIdStr into
        // one request string.
        List<Long> hotelIds = new LinkedList<>();
        for (int i = 0; i < hotelSummaryList.size(); i++) {
            hotelIds.add(hotelSummaryList.get(i).getHotelId());
        }
        String id = CommonTools.getRequestPoiIdStr(hotelIds);
        OnlineMapLogic.getInstance().asyncGetGuidsByHotelIds(id, languageType, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj, boolean isSuccess) {
                // If the response is missing or is not a BasePoiSearcBean, the failure message is
                // sent; if its inner object is not an OnlineObjBean, the empty message is sent.
                if (obj != null && obj instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) obj;
                    if(basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean){
                        OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                        List<Object> adminlist =  onlineObjBean.getAdminlist();
                        List<Object> poilist= onlineObjBean.getPoilist();
                        List<Object> guidelist = onlineObjBean.getGuidelist();
                        // POI records are built from the admin, POI and guide lists and then
                        // merged with the summaries, so that list items carry both POI and booking
                        // data.
                        List<RecommendPOIBean> poiInfoBarList = PoiUtils.getRecommendBeanByPoiGuideList((List) adminlist,(List) poilist,guidelist,true);
                        List<RecommendPOIBean> listResult = PoiUtils.mergeRecPoiHotelSum(poiInfoBarList,hotelSummaryList);
                        mHandler.sendMessage(mHandler.obtainMessage(flag, listResult));
                    }else{
                        // INIT_ONLINE_HOTEL maps to NO_ONLINE_HOTEL and LOAD_MORE_ONLINE_HOTEL to
                        // NO_MORE_ONLIND_HOTEL; any other flag sends nothing.
                        if(flag==INIT_ONLINE_HOTEL){
                            mHandler.sendEmptyMessage(NO_ONLINE_HOTEL);
                        }else if(flag==LOAD_MORE_ONLINE_HOTEL){
                            mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                        }
                    }
                } else {
                    if(flag==INIT_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                    }else if(flag==LOAD_MORE_ONLINE_HOTEL){
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                // A network failure maps the flag to the matching failure message: the first page
                // to GET_ONLINE_HOTEL_FAILED and a later page to LOAD_MORE_ONLINE_HOTEL_FAILED.
                if(flag==INIT_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(GET_ONLINE_HOTEL_FAILED);
                }else if(flag==LOAD_MORE_ONLINE_HOTEL){
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }

            }
        });
    }


    public void loadMoreOnlineHotel(){
        // Requests the next page from the cache key and location of the previous response, with
        // the same night count as the first request.
        HotelLogic.getInstance().getMoreHotelPriceListByCache(cacheKeyRequest,cacheLocationRequest,days,new HotelLogic.HotelRequestCallback() {
            @Override
            public void onResultCallback(boolean success, Object obj) {
                if (success && obj != null) {
                    HotelInfoBean hotelInfoBean= (HotelInfoBean) obj;
                    // Each page replaces the cache values and the more-results flag, so the
                    // following call continues after this page.
                    cacheKeyRequest=hotelInfoBean.getCacheKey();
                    cacheLocationRequest=hotelInfoBean.getCacheLocation();
                    moreResultsAvailable=hotelInfoBean.isMoreResultsAvailable();

                    List<HotelSummary> hotelSummary=hotelInfoBean.getHotelList().getHotelSummary();
                    // A null summary list counts as a failure, and the footer then offers a
                    // reload.
                    if(hotelSummary==null){
                        mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                    }else {
                        // Any non-empty page is resolved. An empty page marks the list as
                        // finished.
                        if(hotelSummary.size()!=0) {
                            getOnLineDataById(hotelSummary, LOAD_MORE_ONLINE_HOTEL);
                        }else{
                            mHandler.sendEmptyMessage(NO_MORE_ONLIND_HOTEL);
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_MORE_ONLINE_HOTEL_FAILED);
                }
            }
        });
    }


        /**
         * Every request result reaches the list through this handler, which runs on the looper of
         * the thread that created the fragment.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Results that arrive after the activity is finishing or destroyed are dropped, so
                // views that are gone are not touched.
                if (mActivity == null || mActivity.isFinishing() ||mActivity.isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    case INIT_ONLINE_HOTEL: {
                        // The first page sets onLineHotelBeans, is sorted by sortType and handed
                        // to the adapter. The wrapper is notified rather than the inner adapter
                        // because the wrapper is what the RecyclerView holds.
                        onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                        isCanLoadingMore = true;
                        Tools.sortOnLineHotel(onLineHotelBeans,sortType);
                        mReservationAdapter.addDatas(onLineHotelBeans,false,filterBean,filterBean.getmPoint());
                        loadComplete();
                        showRecycleView();
                        getRecycleView().scrollToPosition(0);
                        mHeardAndFootWrapper.notifyDataSetChanged();
                        // The footer shows the no-more-data text after each first page, and
                        // onListBottom checks the two flags, not this text, before loading more.
                        footTv.setText(R.string.sNoMoreData);
                        showMultiPoiOnMap();
                    }
                    break;
                    case LOAD_MORE_ONLINE_HOTEL: {
                        // onLineHotelBeans now holds only the new page, while the adapter appends
                        // it to the rows already shown.
                        onLineHotelBeans = (List<RecommendPOIBean>) msg.obj;
                        isCanLoadingMore = true;
                        // For sortType 3 the whole adapter list is sorted again after the append
                        // and a toast tells the user about it; other sorts just append.
                        if(sortType==3) {
                            mReservationAdapter.addDatas(onLineHotelBeans, filterBean.getmPoint());
                            Tools.sortOnLineHotel(mReservationAdapter.getDatas(), 3);
                            Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sDiscountUpdateTip));
                        }else{
                            mReservationAdapter.addDatas(onLineHotelBeans, filterBean.getmPoint());
                        }
                        mHeardAndFootWrapper.notifyDataSetChanged();
                        footTv.setText(R.string.sNoMoreData);
                    }
                    break;
                    case NO_ONLINE_HOTEL: {
                        isCanLoadingMore = false;
                        loadComplete();
                        // The empty result view's action opens the filter layout so the user can
                        // loosen the filter.
                        noResult(R.string.sEmptyResultByFilter, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mReservationFilterView.clickFilterLayout();
                            }
                        });
                    }
                    break;
                    case LOAD_MORE_ONLINE_HOTEL_FAILED: {
                        // Load-more stays enabled and the footer shows the reload text that its
                        // click handler maps to loadMoreOnlineHotel.
                        isCanLoadingMore = true;
                        footTv.setText(R.string.sReload);
                    }
                    break;
                    case NO_MORE_ONLIND_HOTEL:{
                        // Stops further paging until a new search enables it again.
                        isCanLoadingMore = false;
                        footTv.setText(R.string.sNoMoreData);
                    }
                    break;
                    case GET_ONLINE_HOTEL_FAILED: {
                        loadComplete();
                        Tools.showToast(SynoriaApplication.getInstance().getString(R.string.sLoadFailed));
                        showRecycleView();
                        // The footer shows the load-failed text that its click handler maps to
                        // onReLoad.
                        footTv.setText(R.string.sLoadFailed);
                    }
                    break;
                }
            }
        };
        @Override
        public void onItemClick(View view, int position, Object obj) {
            if (obj != null) {
                RecommendPOIBean recommendPOIBean = (RecommendPOIBean) obj;
                InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, filterBean, "", true);
                // Distance is measured from the search center mPoint to the tapped hotel.
                String infoBarDis = SearchLogic.getInstance().getDis(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY, mPoint.x, mPoint.y);
                infoBarItem.poiDistance = infoBarDis;
                infoBarItem.m_strResultText = recommendPOIBean.m_strTitle + ", " + recommendPOIBean.m_strAddress;
                // Builds info bar items for every adapter row and sets each distance by index, so
                // the i-th item is assumed to match the i-th adapter row.
                List<InfoBarItem> infoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mReservationAdapter.getDatas(), filterBean, "", true);
                for (int i = 0; i < infoBarItems.size(); i++) {
                    RecommendPOIBean itemBean = mReservationAdapter.getDatas().get(i);
                    infoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(itemBean.m_fPtX, itemBean.m_fPtY, mPoint.x, mPoint.y);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("InfoBarItem", infoBarItem);
                // limitBeanMost200 trims the list around the tapped position before it is put in
                // the bundle.
                infoBarItems = SearchLogic.getInstance().limitBeanMost200(infoBarItems, position);
                bundle.putSerializable("InfoBarList", (Serializable) infoBarItems);
                bundle.putInt("mode", 1);
                bundle.putInt("poiHighLight", 2);
                bundle.putInt("poitype", 0);
                bundle.putInt("brandId", 0);
                // A registered list callback receives the bundle directly; otherwise it is posted
                // as a sticky event, which stays on the bus for subscribers that register later,
                // and MapActivity is started.
                if (this.getOnListItemClickCallback() != null) {
                    this.getOnListItemClickCallback().onItemClickCallback(bundle);
                } else {
                    EventBus.getDefault().postSticky(bundle);
                    startActivity(new Intent(getContext(), MapActivity.class));
                }

            }
        }
        @Override
        public void onDestroyView() {
            super.onDestroyView();

        }

        public void recycleView(){
            // Removes every message and callback still queued on mHandler; results sent after this
            // call are still delivered.
            mHandler.removeCallbacksAndMessages(null);
        }
}

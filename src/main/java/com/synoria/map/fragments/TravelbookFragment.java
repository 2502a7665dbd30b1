/*
 * Shows a travel-book screen. It loads a list of recommended POIs through TravelBookLogic, takes
 * the first one and fetches its detail, then fills a photo pager and the popular-attraction,
 * virtual-city, summary, review and nearby sections from that detail. Data callbacks may arrive
 * off the UI thread, so results are passed back through mHandler or runOnUiThread before any view
 * is touched. The virtual-city section has its own chain: loadVirtualCity resolves a package id,
 * GET_CITY_ID loads landmark data, and LOAD_HELIDATA_FINISH (or the download callback) draws it.
 * mTravelBookDetailBean and mCurrRecommendPOIBean are written only by the detail callback and are
 * read by the click handlers.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.common.jnibean.TravelBookLinkBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.SwitchCityActivity;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.TravelBookListActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.travelbook.AttractionAdapter;
import com.synoria.map.adapters.travelbook.SumarryAdapter;
import com.synoria.map.adapters.travelbook.SwitchRecommendPoiAdapter;
import com.synoria.map.adapters.travelbook.TravelbookNearbyAdapter;
import com.synoria.map.adapters.travelbook.VirtualCityAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.TravelBookLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.RecyclerItemDecoration;
import com.synoria.utils.Tools;
import com.synoria.views.PageSelectView;
import com.synoria.views.PlacePatnerView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.SwitchTravelbookDialog;
import com.synoria.views.TourPoiView;
import com.synoria.views.TripPositionView;
import com.synoria.worldlist.R;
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

/**
 * Travel Book Fragment
 */
public class TravelbookFragment extends Fragment implements View.OnClickListener{

    /**
     * Cached in onCreateView before initRecyclerView and noPicture run, because both use it as the
     * Context for adapters and layout managers; it is also the Context for every Intent started
     * here.
     */
    private Activity mActivity;

    private TextView titleTv;
    private View backBtn;
    private View noResultView;
    private ImageView promptImg;
    private TextView promptTv;
    private TextView promptBtn;

    /**
     * Stays null until the first detail callback, which replaces it even when the detail request
     * failed; it is sent as an extra to the list and detail screens.
     */
    private TravelBookDetailBean mTravelBookDetailBean;//详细数据
    /**
     * Written together with mTravelBookDetailBean; the top-attraction and summary title clicks do
     * nothing while it is null.
     */
    private RecommendPOIBean mCurrRecommendPOIBean;//当前的数据

    /**
     * Filled either by Tools.initOnlineOfflineHeliData or by downloadHeliDataCallback;
     * createVirtualCityDataAndDisplay inserts a header entry at index 0 of this same list, and the
     * full list is passed to TravelBookListActivity.
     */
    private List<HeliVisitBean> heliVisitBeenList;
    private TripPositionView tripPositionView;
    private View topAttractionTitleLayout;//热门景点模块标题
    private View virtualCityTitleLayout;//虚拟城市模块标题
    private View sumarryTitleLayout;//攻略模块标题
    private ScrollView scrollView;
    private ViewPager picViewpager;
    private PageSelectView picPageSelectView;
    private PoiViewPagerAdapter picAdapter;
    private View listContentLayout;
    private View loadingLayout;
    private LinearLayout reviewsContainer;
    /**
     * Created on first use in showSwitchTravelbookDialog and reused afterwards, so its dismiss
     * listener is registered only once.
     */
    private SwitchTravelbookDialog switchTravelbookDialog;

    /**
     * Package id delivered by GET_CITY_ID; it stays 0 until then and is passed both to the
     * virtual-city adapter and to the list screen.
     */
    private int cityId;
    /**
     * Written from the list callback just before INIT_TRAVELBOOK_ITEM_DATA is sent, so the handler
     * reads the value that belongs to the same list.
     */
    private boolean isOnlineData;//是否是在线数据

    /**
     * Message codes for mHandler; they only need to be distinct from each other.
     */
    private final int INIT_TRAVELBOOK_ITEM_DATA = 1;
    private final int GET_CITY_ID = 2;
    private final int LOAD_HELIDATA_FINISH = 3;


    //热门景点
    private RecyclerView attractionRecyclerView;
    private AttractionAdapter attractionAdapter;

    //虚拟城市
    private RecyclerView virtualCityRecyclerView;
    private VirtualCityAdapter virtualCityAdapter;

    //攻略
    private RecyclerView sumarryRecyclerView;
    private SumarryAdapter sumarryAdapter;

    //附近合作合作商家
    private RecyclerView nearbyRecyclerView;
    private TravelbookNearbyAdapter nearbyDataAdapter;

    /**
     * Becomes true whenever the switch dialog is dismissed, including the dismiss made in
     * getDetailInfo itself; a detail result that arrives while it is true is dropped. Showing the
     * dialog or receiving a new list resets it to false.
     */
    private boolean isClickDelDialog;


    /**
     * Runs on the looper of the thread that builds the fragment and dispatches the three message
     * codes; every message is dropped once the host activity is gone or finishing.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isDestroyed() needs API 17 or higher.
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // msg.obj is the list passed by initData. Its first item becomes the current book:
                // title, trip position view at index 0, and a detail request. A null or empty list
                // shows the empty page with the "change it" button.
                case INIT_TRAVELBOOK_ITEM_DATA:
                    isClickDelDialog = false;
                    List<RecommendPOIBean> itemList = (List<RecommendPOIBean>) msg.obj;
                    if (itemList != null && itemList.size() > 0) {
                        hideLoadingView(true, true);

                        titleTv.setText(itemList.get(0).m_strTitle);
                        tripPositionView.setData(itemList, 0);
                        if (isOnlineData) {//在线数据
                            getDetailInfo(itemList.get(0));
                        } else {
                            getDetailInfo(itemList.get(0));

                        }
                    }else{
                        hideLoadingView(true, false);
                    }
                    break;
                case GET_CITY_ID:
                    // msg.obj is a boxed Integer sent by loadVirtualCity, unboxed here.
                    cityId = (int) msg.obj;
                    // The landmark lookup is posted to CommonApplication.zorroHandler instead of
                    // running inline; LOAD_HELIDATA_FINISH then brings control back to mHandler
                    // before the views are updated.
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // downloadHeliDataCallback is handed over too, so a later download can
                            // replace this list through onSuccess.
                            heliVisitBeenList = Tools.initOnlineOfflineHeliData(cityId, downloadHeliDataCallback);
                            mHandler.sendEmptyMessage(LOAD_HELIDATA_FINISH);
                        }
                    });
                    break;
                case LOAD_HELIDATA_FINISH:
                    // Returns without drawing when the lookup produced a null or empty list.
                    createVirtualCityDataAndDisplay();
                    break;
            }
        }
    };

    //download helidata callback
    private Tools.DownloadHeliDataCallback downloadHeliDataCallback = new Tools.DownloadHeliDataCallback() {
        @Override
        public void onSuccess(int packageId) {
            heliVisitBeenList = Tools.initLandMarkPosition(packageId);
            createVirtualCityDataAndDisplay();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_travel_book, container, false);
        Tools.setStatusBarStyle(getActivity(), Color.BLACK, false);

        // onCreateView can run again for a fragment that is still registered, since unregistering
        // happens only in onDestroy; this check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mActivity = getActivity();
        initView(view);
        initTitle(view);
        initListener(view);

        initRecyclerView();
        noPicture();
        initData();
        return view;
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent searchResultClickEvent) {
        if (searchResultClickEvent != null) {
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            initData();
        }
    }

    /**
     * Hides both the content and the empty/no-network layouts so only the spinner shows while a
     * request is pending.
     */
    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listContentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * On success the list goes through mHandler; on failure the no-network page is shown through
     * runOnUiThread. Both paths keep view work on the UI thread whatever thread the callback uses.
     */
    private void initData() {
        showLoadingView();
        TravelBookLogic.getInstance().getTravelBookDataList(new TravelBookLogic.TravelbookCallback() {
            @Override
            public void onDataCallback(boolean isOnlineData, boolean isSuccess, List<RecommendPOIBean> data) {
                TravelbookFragment.this.isOnlineData = isOnlineData;
                if (isSuccess) {
                    mHandler.sendMessage(mHandler.obtainMessage(INIT_TRAVELBOOK_ITEM_DATA, data));
                } else {
                    final Activity activity = getActivity();
                    // The fragment may be detached by the time the callback fires; then there is
                    // nothing to update.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingView(false, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * @param showLayout 是否显示数据 false:显示无网络页面 true:显示数据/不显示数据
     * @param showData 是否显示有数据的页面，false:显示没有数据
     */
    private void hideLoadingView(boolean showLayout, boolean showData) {
        loadingLayout.setVisibility(View.GONE);
        if (showLayout) {
            if (showData) {
                listContentLayout.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            } else {
                promptBtn.setText(com.login.R.string.sChangeIt);
                promptTv.setText(com.login.R.string.sNoTravelBookTip);
                promptImg.setImageResource(com.login.R.drawable.icon_travel_blank);
                noResultView.setVisibility(View.VISIBLE);
                listContentLayout.setVisibility(View.GONE);
            }
        } else {
            // bad network
            noResultView.setVisibility(View.VISIBLE);
            promptImg.setImageResource(com.login.R.drawable.icon_net_bj);
            promptBtn.setText(com.login.R.string.sClickRetry);
            promptTv.setText(com.login.R.string.sToastBadNetwork);
        }
    }

    /**
     * Placeholder adapter with the default travel image, shown until a detail result supplies real
     * photos.
     */
    private void noPicture() {
        picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, null);
        picAdapter.setNoPic(true, com.login.R.drawable.icon_travel_bj);
        picViewpager.setAdapter(picAdapter);
    }

    //-------------------------------
    // init recyclerView
    private void initRecyclerView() {
        //热门景点recyclerview
        GridLayoutManager attractionGridLayoutManager = new GridLayoutManager(mActivity, 2);
        attractionGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        attractionRecyclerView.setLayoutManager(attractionGridLayoutManager);
        // 5 dp converted to pixels for the current screen density.
        attractionRecyclerView.addItemDecoration(new RecyclerItemDecoration(Tools.dp2Px(mActivity, 5.0f)));
        attractionAdapter = new AttractionAdapter(mActivity);
        attractionRecyclerView.setAdapter(attractionAdapter);

        //虚拟城市recyclerview
        GridLayoutManager virtualCityGridLayoutManager = new GridLayoutManager(mActivity, 2);
        // Same layout as the attraction grid: a full-width first tile, then two per row.
        virtualCityGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        virtualCityRecyclerView.setLayoutManager(virtualCityGridLayoutManager);
        virtualCityRecyclerView.addItemDecoration(new RecyclerItemDecoration(Tools.dp2Px(mActivity, 5.0f)));
        virtualCityAdapter = new VirtualCityAdapter(mActivity);
        virtualCityRecyclerView.setAdapter(virtualCityAdapter);

        //攻略
        LinearLayoutManager orientationLayoutManager = new LinearLayoutManager(mActivity);
        orientationLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sumarryRecyclerView.setLayoutManager(orientationLayoutManager);
        sumarryAdapter = new SumarryAdapter(mActivity);
        sumarryRecyclerView.setAdapter(sumarryAdapter);


        //附近合作商家
        LinearLayoutManager nearbyLayoutManager = new LinearLayoutManager(mActivity);
        nearbyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nearbyRecyclerView.setLayoutManager(nearbyLayoutManager);

        nearbyDataAdapter = new TravelbookNearbyAdapter(mActivity);
        nearbyRecyclerView.setAdapter(nearbyDataAdapter);
    }

    /**
     * Needs the fields set by initView and initTitle, which is why onCreateView calls it after
     * both.
     */
    private void initListener(View view) {
        backBtn.setOnClickListener(this);
        topAttractionTitleLayout.setOnClickListener(this);
        virtualCityTitleLayout.setOnClickListener(this);
        sumarryTitleLayout.setOnClickListener(this);
        promptBtn.setOnClickListener(this);
        view.findViewById(R.id.mytrip_layout).setOnClickListener(this);
        view.findViewById(R.id.attraction_layout).setOnClickListener(this);
        view.findViewById(R.id.tour_layout).setOnClickListener(this);
        view.findViewById(R.id.hotel_booking_layout).setOnClickListener(this);

        // Picking another book opens the switch dialog and requests its detail; the dialog is
        // closed when the result arrives, unless the user dismissed it first, in which case the
        // result is ignored.
        tripPositionView.setClickCallback(new SwitchRecommendPoiAdapter.ClickCallback() {
            @Override
            public void onClickCallback(int position, Object data) {
                showSwitchTravelbookDialog();
                getDetailInfo((RecommendPOIBean) data);
            }
        });
    }

    private void showSwitchTravelbookDialog() {
        // Reset before showing so that the detail result for this choice is accepted.
        isClickDelDialog = false;
        if (null == switchTravelbookDialog) {
            switchTravelbookDialog = new SwitchTravelbookDialog(mActivity);
            switchTravelbookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isClickDelDialog = true;
                }
            });
        }
        switchTravelbookDialog.show();
    }

    /**
     * Every section header reuses one layout holding a title_text view; this also assigns the
     * three title layout fields used for clicks and for the "more" indicators.
     */
    private void initTitle(View view) {
        View tourTitleLayout = view.findViewById(R.id.tourservice_title_layout);

        TextView tourTitle = tourTitleLayout.findViewById(com.login.R.id.title_text);
        tourTitle.setText(com.login.R.string.sTourismService);

        View travelBookTitleLayout = view.findViewById(R.id.travelbook_title_layout);
        TextView bookTitle = travelBookTitleLayout.findViewById(com.login.R.id.title_text);
        bookTitle.setText(com.login.R.string.sTravelBook);

        topAttractionTitleLayout = view.findViewById(R.id.topAttraction_title_layout);
        TextView topAttractionTextView = topAttractionTitleLayout.findViewById(com.login.R.id.title_text);
        topAttractionTextView.setText(com.login.R.string.sTopAttraction);

        virtualCityTitleLayout = view.findViewById(R.id.virtualCity_title_layout);
        TextView virtualCityTextView = virtualCityTitleLayout.findViewById(com.login.R.id.title_text);
        virtualCityTextView.setText(com.login.R.string.sVirtualCity);


        sumarryTitleLayout = view.findViewById(R.id.sumarry_title_layout);
        TextView sumarryTextView = sumarryTitleLayout.findViewById(com.login.R.id.title_text);
        sumarryTextView.setText(com.login.R.string.sSummary);
    }


    //-------------------------------
    // init view

    private void initView(View view) {
        // Every section view is looked up once here and kept in fields; later methods assume these
        // lookups succeeded.
        backBtn = view.findViewById(R.id.back_btn);
        titleTv = view.findViewById(com.login.R.id.title_tv);

        scrollView = view.findViewById(R.id.scrollview);
        picViewpager = view.findViewById(R.id.pic_view_pager);
        picPageSelectView = view.findViewById(R.id.pic_page_select_view);

        noResultView = view.findViewById(R.id.no_result_layout);
        promptImg = view.findViewById(R.id.prompt_img);
        promptTv = view.findViewById(R.id.prompt_tv);
        promptBtn = view.findViewById(R.id.prompt_btn);

        listContentLayout = view.findViewById(R.id.list_content_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        tripPositionView = (TripPositionView) view.findViewById(R.id.travelling_guideline_trip_position_view);


        //热门景点列表
        attractionRecyclerView = view.findViewById(R.id.attraction_recycler_view);
        //虚拟城市列表
        virtualCityRecyclerView = view.findViewById(R.id.virtual_city_recycler_view);

        //攻略
        sumarryRecyclerView = view.findViewById(R.id.sumarry_recycler_view);

        //评论
        reviewsContainer = view.findViewById(R.id.reviews_container);

        //附近合作商家
        nearbyRecyclerView = view.findViewById(R.id.nearby_recycler_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://back
                getActivity().finish();
                break;
            case R.id.mytrip_layout://my trips
                Intent mytripsIntent = new Intent(mActivity, PlaceBrandNearbyActivity.class);
                mytripsIntent.putExtra("showType", 3);
                startActivity(mytripsIntent);
                break;

            case R.id.attraction_layout: {
                // The fragment class name and a title resource are bundled so MapActivity can host
                // the nearby search fragment.
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapNearAttractionFragment.class.getName());
                bundle.putInt("nameResId", com.login.R.string.sAttraction);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, bundle);
            }
            break;
            case R.id.hotel_booking_layout: {
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", MapHotelReservationFragment.class.getName());
                bundle.putInt("nameResId", com.login.R.string.sMainPageHotel);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, bundle);
            }
            break;
            case R.id.tour_layout: {
                Intent intent = new Intent(mActivity, TripFragmentActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.topAttraction_title_layout://top attraction
                // The detail has not loaded yet, so there is nothing to open.
                if (mCurrRecommendPOIBean == null) {
                    break;
                }
                Intent attentionIntent = new Intent(mActivity, TravelBookListActivity.class);
                attentionIntent.putExtra("travelBookbean", mTravelBookDetailBean);
                attentionIntent.putExtra("title", mCurrRecommendPOIBean.m_strTitle);
                startActivity(attentionIntent);
                break;
            case R.id.virtualCity_title_layout:
                Intent virtualCityIntent = new Intent(mActivity, TravelBookListActivity.class);
                // Passes the full landmark list, header entry included, not the first five shown
                // on this screen.
                virtualCityIntent.putExtra("heliVisitBeanList", (Serializable) heliVisitBeenList);
                virtualCityIntent.putExtra("cityId", cityId);
                startActivity(virtualCityIntent);
                break;

            case R.id.sumarry_title_layout: {
                //攻略
                if (mCurrRecommendPOIBean == null) {
                    break;
                }
                Intent preIntent = new Intent();
                preIntent.setClass(mActivity, TravelBookDetailActivity.class);
                preIntent.putExtra("title", mCurrRecommendPOIBean.m_strTitle);
                preIntent.putExtra("travelBookBean", mTravelBookDetailBean);
                // The current POI is converted to an info-bar bean for the detail screen as well.
                preIntent.putExtra("infoBarItem", PoiLogic.getInstance().recommendPOI2InfoBar(mCurrRecommendPOIBean));
                startActivity(preIntent);
            }
            break;
            case R.id.prompt_btn://again get data
                // The label set in hideLoadingView decides the action: the retry text reloads the
                // list, the change-it text opens city switching; any other label does nothing.
                if (promptBtn.getText().toString().equals(getString(com.login.R.string.sClickRetry))) {
                    initData();
                } else if (promptBtn.getText().toString().equals(getString(com.login.R.string.sChangeIt))) {
                    SwitchCityActivity.actionStart(mActivity);
                }
                break;
        }
    }

    //------------------------------------
    // get travel book detail info

    private void getDetailInfo(RecommendPOIBean recommendPOIBean) {
        TravelBookLogic.getInstance().getTravelBookDetailById(recommendPOIBean, new TravelBookLogic.TravelbookDetailInfoCallback() {
            @Override
            public void onDataCallBack(final boolean isSuccess, final POIDetailInfoBean poiDetailInfoBean, final RecommendPOIBean recommendPOIBean, final TravelBookDetailBean travelBookDetailBean) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user closed the switch dialog before this result arrived, so the
                        // shown book stays as it was.
                        if (isClickDelDialog) {
                            return;
                        }

                        if (null != switchTravelbookDialog) {
                            switchTravelbookDialog.dismiss();
                        }

                        // Stored even on failure, so the title and later click extras follow the
                        // chosen item while the sections keep the previous content.
                        mTravelBookDetailBean = travelBookDetailBean;
                        mCurrRecommendPOIBean = recommendPOIBean;
                        titleTv.setText(recommendPOIBean.m_strTitle);

                        if (isSuccess) {
                            showPicture(poiDetailInfoBean, recommendPOIBean);
                            fillPopularAndVirtualCityData(travelBookDetailBean);
                            fillSumarry(travelBookDetailBean);
                            fillReviews(poiDetailInfoBean, recommendPOIBean);
                            fillNearbyData(poiDetailInfoBean, recommendPOIBean);
                        }
                    }
                });
            }
        });
    }

    // fill popular and vitual city data
    //热门景点和虚拟城市
    private void fillPopularAndVirtualCityData(TravelBookDetailBean travelBookDetailBean) {
        TravelBookLinkBean[] attractionArr = null;
        if (travelBookDetailBean.m_5PopularDestinations.length > 5) {
            topAttractionTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
            topAttractionTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);

            attractionArr = Arrays.copyOfRange(travelBookDetailBean.m_5PopularDestinations, 0, 5);
        } else {
            topAttractionTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
            topAttractionTitleLayout.findViewById(R.id.more_tv).setVisibility(View.GONE);
            attractionArr = travelBookDetailBean.m_5PopularDestinations;
        }
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
        List<TravelBookLinkBean> attractionList = new ArrayList(Arrays.asList(attractionArr));
        attractionAdapter.setData(attractionList);

        loadVirtualCity();
    }


    //评论
    //Review
    private void fillReviews(POIDetailInfoBean poiDetailInfoBean, RecommendPOIBean recommendPOIBean) {
        reviewsContainer.removeAllViews();
        ReviewsView reviewsView = new ReviewsView(mActivity, PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean));
        reviewsView.setPoiInfoBeanData(poiDetailInfoBean);
        reviewsContainer.addView(reviewsView);
    }

    /**
     * 填充攻略
     */
    private void fillSumarry(TravelBookDetailBean travelBookDetailBean) {
        TravelSummaryPartBean[] summaryArr = travelBookDetailBean.m_Summary;
        if (summaryArr != null && summaryArr.length > 0) {
            if (summaryArr.length > 5) {
                sumarryTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
                sumarryTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);
                summaryArr = Arrays.copyOfRange(summaryArr, 0, 5);
            } else {
                sumarryTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
                sumarryTitleLayout.findViewById(R.id.more_tv).setVisibility(View.GONE);
            }
            List<TravelSummaryPartBean> summaryList = new ArrayList(Arrays.asList(summaryArr));
            sumarryAdapter.setData(summaryList, travelBookDetailBean);
        }
    }

    /**
     * 填充合作伙伴
     */
    public void fillOnLinePartnerNeaby(final RecommendPOIBean recommendPOIBean) {
        double searchRadius = 100 * 1000;
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(new MPoint(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY));
        double lat = latLngPoint.dlat;
        double lon = latLngPoint.dlng;
        String keyword = "";
        int lang = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor(keyword, lat, lon, searchRadius, 0, 5, lang, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object outObj, boolean isFromNet) {
                if (isFromNet && outObj != null && outObj instanceof BasePoiSearcBean) {
                    BasePoiSearcBean toolBasePoiSearcB = (BasePoiSearcBean) outObj;
                    if (toolBasePoiSearcB.getObj() != null && toolBasePoiSearcB.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean mOnlineObjBean = (OnlineObjBean) toolBasePoiSearcB.getObj();
                        List poilist = mOnlineObjBean.getPoilist();
                        List guidelist = mOnlineObjBean.getGuidelist();
                        List<RecommendPOIBean> recommendList = PoiUtils.getRecommendBeanByPoiGuideList(mOnlineObjBean.getAdminlist(), poilist, guidelist, true);
                        // Every result from this search is tagged with view type 2.
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendList, 2);

                        //增加一个公共类别
                        RecommendPOIBean tr = new RecommendPOIBean();
                        tr.viewType = 4;
                        recommendList.add(0, tr);

                        if (null != nearbyDataAdapter) {
                            // Appends rather than replaces, because the place search may already
                            // have added its items to the same list.
                            nearbyDataAdapter.getDataList().addAll(recommendList);
                            nearbyDataAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {

            }
        });
    }

    /**
     * 加载虚拟城市数据
     */
    public void loadVirtualCity() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean result = Tools.isPANfileExist();
                if (result) {
                    Message msg = new Message();
                    msg.what = GET_CITY_ID;
                    msg.obj = CTopWnd.GetMapCenterPackageId();
                    mHandler.sendMessage(msg);
                } else {
                    MPoint pt = CTopWnd.GetPosition();
                    Tools.getAdminId(pt.x, pt.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object outObj, boolean isFromNet) {
                            // The reply is a map whose "isSucess" value must be the string "true"
                            // and whose "packageId" is a decimal string, for example "1234"
                            // becomes 1234.
                            Map<String, Object> result = (Map<String, Object>) outObj;
                            String isFromSucess = (String) result.get("isSucess");
                            if (isFromSucess.equals("true")) {
                                Message msg = new Message();
                                msg.what = GET_CITY_ID;
                                int id = Integer.parseInt((String) result.get("packageId"));
                                msg.obj = id;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String errorMsg) {

                        }
                    });
                }
            }
        });
    }

    /**
     * 填充地图附近合作地点/景点。。。
     */
    public void fillOnlinePlaceNearby(final RecommendPOIBean recommendPOIBean) {
        double searchRadius = 100 * 1000;
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(new MPoint(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY));
        double lat = latLngPoint.dlat;
        double lon = latLngPoint.dlng;
        String keyword = "";
        int lang = Tools.getRequestLanguage();

        OnlineMapLogic.getInstance().asyncSearchByRecommAround(keyword, lat, lon, searchRadius, 0, 5, lang, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object outObj, boolean isFromNet) {
                fillOnLinePartnerNeaby(recommendPOIBean);

                if (isFromNet && outObj != null && outObj instanceof BasePoiSearcBean) {
                    BasePoiSearcBean toolBasePoiSearcB = (BasePoiSearcBean) outObj;
                    if (toolBasePoiSearcB.getObj() != null && toolBasePoiSearcB.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean mOnlineObjBean = (OnlineObjBean) toolBasePoiSearcB.getObj();
                        List poilist = mOnlineObjBean.getPoilist();
                        List guidelist = mOnlineObjBean.getGuidelist();
                        List<RecommendPOIBean> recommendList = PoiUtils.getRecommendBeanByPoiGuideList(mOnlineObjBean.getAdminlist(), poilist, guidelist, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendList, 1);

                        //增加一个公共类别
                        RecommendPOIBean tr = new RecommendPOIBean();
                        tr.viewType = 3;
                        recommendList.add(0, tr);

                        if (nearbyDataAdapter != null) {
                            nearbyDataAdapter.getDataList().addAll(recommendList);
                            nearbyDataAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                fillOnLinePartnerNeaby(recommendPOIBean);
            }
        });
    }

    /**
     * 填充附近的商家/住宿
     */
    private void fillNearbyData(POIDetailInfoBean poiDetailInfoBean, RecommendPOIBean recommendPOIBean) {
        if (null != nearbyDataAdapter && nearbyDataAdapter.getDataList() != null) {
            nearbyDataAdapter.getDataList().clear();
            nearbyDataAdapter.setRecommendPOIBean(recommendPOIBean);

            //根据类型选择不同的处理
            if (poiDetailInfoBean.isOnLineInfo) {
                fillOnlinePlaceNearby(recommendPOIBean);
            } else {
                try {
                    //第二部分:附近的地点
                    if (Constant.IsRecommendedPoiType(recommendPOIBean.m_poiRecommendedType) || 902 == recommendPOIBean.m_OrigPoitype) {
                        // The view is built only for its data callback, which must deliver exactly
                        // 6 arrays in a fixed order; any other count is ignored.
                        new TourPoiView(mActivity, PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), new LoadDataCallBack() {
                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> listRecommend) {
                                if (null != listRecommend && listRecommend.size() == 6) {
                                    RecommendPOIBean[] partnerDinning = listRecommend.get(0);
                                    RecommendPOIBean[] partnerNearby = listRecommend.get(1);
                                    RecommendPOIBean[] partnerShopping = listRecommend.get(2);
                                    RecommendPOIBean[] partnerEntertain = listRecommend.get(3);
                                    RecommendPOIBean[] partnerTopDestinations = listRecommend.get(4);
                                    RecommendPOIBean[] partnerNTopAttractions = listRecommend.get(5);

                                    // Each array becomes a list tagged with its own view type.
                                    List<RecommendPOIBean> placeNearby = PoiUtils.recommendPOIArrsToListByViewType(partnerNearby, 14);
                                    List<RecommendPOIBean> dinnerList = PoiUtils.recommendPOIArrsToListByViewType(partnerDinning, 15);
                                    List<RecommendPOIBean> shoppingList = PoiUtils.recommendPOIArrsToListByViewType(partnerShopping, 9);
                                    List<RecommendPOIBean> entertainList = PoiUtils.recommendPOIArrsToListByViewType(partnerEntertain, 8);
                                    List<RecommendPOIBean> topDestinationList = PoiUtils.recommendPOIArrsToListByViewType(partnerTopDestinations, 7);
                                    List<RecommendPOIBean> topAttactionlist = PoiUtils.recommendPOIArrsToListByViewType(partnerNTopAttractions, 6);

                                    // The lists are merged so the final order is dining, nearby
                                    // places, shopping, entertainment, top destinations, top
                                    // attractions: shopping collects the last three, then dining
                                    // takes nearby and shopping.
                                    if (entertainList != null) {
                                        shoppingList.addAll(entertainList);
                                    }
                                    if (topDestinationList != null) {
                                        shoppingList.addAll(topDestinationList);
                                    }
                                    if (topAttactionlist != null) {
                                        shoppingList.addAll(topAttactionlist);
                                    }

                                    if (null != placeNearby) {
                                        dinnerList.addAll(placeNearby);
                                    }
                                    if (null != shoppingList) {
                                        dinnerList.addAll(shoppingList);
                                    }

                                    if (null != nearbyDataAdapter) {
                                        nearbyDataAdapter.getDataList().addAll(dinnerList);
                                        nearbyDataAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }

                    if (902 != recommendPOIBean.m_OrigPoitype && 901 != recommendPOIBean.m_OrigPoitype && !Constant.IsRecommendedPoiType(recommendPOIBean.m_poiRecommendedType)) {
                        //合作商家
                        new PlacePatnerView(mActivity, PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), new LoadDataCallBack() {
                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> recommendPOIBeansList) {
                                if(null == recommendPOIBeansList || recommendPOIBeansList.size() != 2) {
                                    return;
                                }
                                RecommendPOIBean[] exclusiveAarray = recommendPOIBeansList.get(0);
                                RecommendPOIBean[] partnerArray = recommendPOIBeansList.get(1);

                                List<RecommendPOIBean> partnerList = PoiUtils.recommendPOIArrsToListByViewType(exclusiveAarray, 1);
                                List<RecommendPOIBean> exclusiveList = PoiUtils.recommendPOIArrsToListByViewType(partnerArray, 2);

                                if (null != exclusiveList) {
                                    partnerList.addAll(exclusiveList);
                                }
                                if (null != nearbyDataAdapter && nearbyDataAdapter.getDataList() != null) {
                                    nearbyDataAdapter.getDataList().addAll(partnerList);
                                    nearbyDataAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while setting up these views is only printed, and the nearby
                    // list stays cleared.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the photo pager. For online detail with photo ids, each id is paired with the
     * relative path at the same index into a full URL and a thumbnail URL; otherwise the adapter
     * reads local ids from the package. Without any ids a blurred placeholder is shown instead.
     */
    private void showPicture(final POIDetailInfoBean infoBean, final RecommendPOIBean recommendPOIBean) {
        if (infoBean == null) {
            return;
        }

        //判断是 线上还是本地
        if (infoBean.isOnLineInfo && infoBean.m_lLocalPhotoIds != null && infoBean.m_lLocalPhotoIds.length > 0) {
            List<PhotoInfo> onLineDatas = new LinkedList<>();
            // Pairs by index, so it only runs when ids and online paths have the same length;
            // otherwise the list stays empty.
            if (infoBean.m_lLocalPhotoIds.length == infoBean.m_sOnlinePhotoPaths.length) {
                for (int i = 0; i < infoBean.m_lLocalPhotoIds.length; i++) {
                    PhotoInfo photoInfoBean = new PhotoInfo();
                    String relative = infoBean.m_sOnlinePhotoPaths[i];
                    // The numeric id becomes a String; the last argument picks the full image
                    // (false) or the thumbnail (true).
                    String url = Tools.getOnlinePicUrl(relative, infoBean.m_lLocalPhotoIds[i] + "", false);
                    photoInfoBean.setThumUrl(Tools.getOnlinePicUrl(relative, infoBean.m_lLocalPhotoIds[i] + "", true));
                    photoInfoBean.setUrl(url);
                    onLineDatas.add(photoInfoBean);
                }
            }
            picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, onLineDatas);
            if (onLineDatas.size() > 1) {
                picPageSelectView.setPageCount(onLineDatas.size(), R.layout.page_select_blue_view);
                picPageSelectView.setSelectIndex(0);
            }
        } else {
            picAdapter = new PoiViewPagerAdapter(mActivity, infoBean.m_lLocalPhotoIds, infoBean.m_nPackageId, null);
        }

        picAdapter.setZipFullPath(infoBean.m_sZipFullPath);
        picAdapter.setLocalPhotoPaths(infoBean.m_slocalPhotoPath);
        picAdapter.setOnlineRelativePaths(infoBean.m_sOnlinePhotoPaths);
        picAdapter.setOnlineRelativePath(infoBean.m_sOnlineRelativePath);
        picAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
            @Override
            public void play() {
                // not handle
            }
        });
        picAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
            @Override
            public void imageClick(boolean isImageGridViewClick, int clickPos, List<PhotoInfo> onlinePictures) {
                // A tap on a single image opens the preview at clickPos, and a tap on the grid
                // opens the grid screen. Online detail passes only the online list; offline detail
                // also passes the package id, ids and paths needed to load images locally.
                if (!isImageGridViewClick) {
                    Intent intent = new Intent(mActivity, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", clickPos);
                    intent.putExtra("title", recommendPOIBean.m_strTitle);
                    if (infoBean.isOnLineInfo) {

                        intent.putExtra("linePictures", (Serializable) onlinePictures);
                    } else {
                        intent.putExtra("packageId", infoBean.m_nPackageId);
                        intent.putExtra("localPictures", infoBean.m_lLocalPhotoIds);
                        intent.putExtra("linePictures", (Serializable) onlinePictures);
                        intent.putExtra("zipFullPath", infoBean.m_sZipFullPath);
                        intent.putExtra("paths", infoBean.m_slocalPhotoPath);
                        intent.putExtra("onlinePaths", infoBean.m_sOnlinePhotoPaths);
                        intent.putExtra("OnlineRelativePath", infoBean.m_sOnlineRelativePath);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, ShowImageGridViewActivity.class);
                    intent.putExtra("title", recommendPOIBean.m_strTitle);
                    if (infoBean.isOnLineInfo) {
                        intent.putExtra("linePictures", (Serializable) onlinePictures);
                    } else {
                        intent.putExtra("packageId", infoBean.m_nPackageId);
                        intent.putExtra("localPictures", infoBean.m_lLocalPhotoIds);
                        intent.putExtra("paths", infoBean.m_slocalPhotoPath);
                        intent.putExtra("onlinePaths", infoBean.m_sOnlinePhotoPaths);
                        intent.putExtra("linePictures", (Serializable) onlinePictures);
                        intent.putExtra("zipFullPath", recommendPOIBean.m_sZipFullPath);
                        intent.putExtra("OnlineRelativePath", infoBean.m_sOnlineRelativePath);
                    }
                    startActivity(intent);
                }
            }
        });

        // The page indicator is only set up for more than one photo; with a single photo none is
        // configured.
        if (infoBean.m_lLocalPhotoIds != null && infoBean.m_lLocalPhotoIds.length > 0) {
            picViewpager.setAdapter(picAdapter);
            if (infoBean.m_lLocalPhotoIds.length > 1) {
                picPageSelectView.setPageCount(infoBean.m_lLocalPhotoIds.length, R.layout.page_select_blue_view);
                picPageSelectView.setSelectIndex(0);
            }
        } else {
            noPicture(infoBean);
        }
    }

    /**
     * A negative fuzzy type is clamped to 0 in the bean itself before the icon name is built: type
     * 3 gives "poiphoto_3", and -2 becomes 0 and gives "poiphoto_0".
     */
    private void noPicture(POIDetailInfoBean terminalDetailInfo) {
        picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, null);
        if (terminalDetailInfo.m_nTopFuzzyPhotoType < 0) {
            terminalDetailInfo.m_nTopFuzzyPhotoType = 0;
        }
        String fuzzyIcon = "poiphoto_" + terminalDetailInfo.m_nTopFuzzyPhotoType;
        picAdapter.setNoPic(true, -1);
        picAdapter.setFuzzyIcon(fuzzyIcon);
        picViewpager.setAdapter(picAdapter);

    }

    /**
     * Puts a header entry titled with the virtual-city string at index 0 and shows at most 5
     * entries, header included. For 7 landmarks the list has 8 entries, 5 are shown and the "more"
     * text appears; for 3 landmarks all 4 are shown.
     */
    private void createVirtualCityDataAndDisplay() {
        if (heliVisitBeenList == null || heliVisitBeenList.isEmpty()) {
            return;
        }
        HeliVisitBean heliVisitBean = new HeliVisitBean();
        heliVisitBean.setLandMarkName(getString(com.login.R.string.sVirtualCity));
        // This changes the shared list itself, so the list later passed to TravelBookListActivity
        // also starts with the header.
        heliVisitBeenList.add(0, heliVisitBean);
        List<HeliVisitBean> subVirtualCityList = null;

        if (heliVisitBeenList.size() > 5) {
            virtualCityTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
            virtualCityTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);
            // subList is a view backed by heliVisitBeenList, not a copy.
            subVirtualCityList = heliVisitBeenList.subList(0, 5);
        } else {
            subVirtualCityList = heliVisitBeenList;
            virtualCityTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
            virtualCityTitleLayout.findViewById(R.id.more_tv).setVisibility(View.GONE);
        }

        // The adapter gets both the shown slice and the full list, plus the city package id.
        virtualCityAdapter.setData(subVirtualCityList, heliVisitBeenList, cityId);
    }
}

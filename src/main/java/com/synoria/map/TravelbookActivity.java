/*
 * Shows one travel book at a time: a picture carousel, up to five summary sections drawn in web
 * views, a trip switcher and shortcuts to related screens. onCreate builds the views and adapters.
 * The book list then comes from the launching intent, or from TravelBookLogic through initData,
 * and is posted as INIT_TRAVELBOOK_ITEM_DATA to mHandler. That message calls getDetailInfo, whose
 * callback hands the result to showPicture and fillSumarry. Background results from
 * TravelBookLogic, OnlineMapLogic, CTopWnd and CommonApplication.zorroHandler return to the main
 * thread through mHandler or runOnUiThread. The fields mCurrRecommendPOIBean,
 * mTravelBookDetailBean and detailInfoBean hold the book now shown, and click handlers and the
 * carousel read them.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.travelbook.AttractionAdapter;
import com.synoria.map.adapters.travelbook.SumarryAdapter;
import com.synoria.map.adapters.travelbook.SwitchRecommendPoiAdapter;
import com.synoria.map.adapters.travelbook.TravelbookNearbyAdapter;
import com.synoria.map.adapters.travelbook.VirtualCityAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.fragments.MapHotelReservationFragment;
import com.synoria.map.fragments.MapNearAttractionFragment;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.fragments.water.WaterTravelBookRecommendFragment;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TravelBookLogic;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.RecyclerItemDecoration;
import com.synoria.utils.Tools;
import com.synoria.views.PageSelectView;
import com.synoria.views.PlacePatnerView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.ScrollWebView;
import com.synoria.views.SwitchTravelbookDialog;
import com.synoria.views.TourPoiView;
import com.synoria.views.TripPositionView;
import com.synoria.worldlist.R;
import com.google.gson.internal.LinkedTreeMap;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.TravelbookSpecificDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single travel book; every registered click target goes through onClick, which
 * switches on the view id.
 */
@Instrumented
public class TravelbookActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private RecyclerView attractionRecyclerView;
    private RecyclerView sumarryRecyclerView;
    private RecyclerView nearbyRecyclerView;
    private ScrollView scrollView;
    private LinearLayout webViewContainer;
    private ViewPager picViewpager;
    private PageSelectView picPageSelectView;
    private View backBtn;
    private LinearLayout reviewsContainer;
    /**
     * Set to this in onCreate before any adapter is built, and used as the Context for adapters,
     * views and intents.
     */
    private Activity mActivity;
    private TripPositionView tripPositionView;
    private RecyclerView virtualCityRecyclerView;

    /**
     * Photo data of the book now shown; the carousel runnable reads its photo id count to know
     * when to wrap, so showPicture sets it before starting a cycle.
     */
    POIDetailInfoBean detailInfoBean;

    /**
     * Detail of the book now shown, sent whole to TravelBookListActivity and
     * TravelBookDetailActivity when their section titles are clicked.
     */
    private TravelBookDetailBean mTravelBookDetailBean;

    private PoiViewPagerAdapter picAdapter;

    private AttractionAdapter attractionAdapter;

    private SumarryAdapter sumarryAdapter;

    private TravelbookNearbyAdapter nearbyDataAdapter;

    /**
     * Null until the first getDetailInfo callback runs, so the attraction and summary title clicks
     * do nothing before then; getSumarryData also takes the online relative path for summary
     * images from it.
     */
    private RecommendPOIBean mCurrRecommendPOIBean;
    private SwitchTravelbookDialog switchTravelbookDialog;
    /**
     * Set to true by the switch dialog's dismiss listener; while true, getDetailInfo's callback
     * drops its result. It goes back to false when the dialog is shown again or a new list arrives
     * in INIT_TRAVELBOOK_ITEM_DATA.
     */
    private boolean isClickDelDialog;
    /**
     * Runs only the picture carousel runnable, so showPicture can clear it with
     * removeCallbacksAndMessages(null) without touching mHandler's messages.
     */
    Handler handler = new Handler();

    private View titleLayout;
    private View topAttractionTitleLayout;
    private View virtualCityTitleLayout;
    /**
     * Filled on the zorroHandler thread in GET_CITY_ID, or replaced by downloadHeliDataCallback;
     * createVirtualCityDataAndDisplay inserts a header item at index 0 of this same list.
     */
    private List<HeliVisitBean> heliVisitBeenList;
    /**
     * Package id received in GET_CITY_ID; it is passed to the heli data loader, the virtual city
     * adapter and the virtual city list screen.
     */
    private int cityId;
    private VirtualCityAdapter virtualCityAdapter;
    private View sumarryTitleLayout;
    private ImageView shopImgView;
    /**
     * Read from the "isFromShop" extra; initTitle uses it to show or hide the shop image.
     */
    private boolean isFromShop;
    private TextView promptTv;
    private TextView promptBtn;
    private View noResultView;
    private View loadingLayout;
    private View listContentLayout;
    private ImageView promptImg;
    /**
     * Set by initData's callback to say whether the list came online; both
     * INIT_TRAVELBOOK_ITEM_DATA branches call getDetailInfo.
     */
    private boolean isOnlineData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters: views must be found before adapters and listeners are
        // attached to them. noPicture puts up a placeholder before any book loads. initIntent runs
        // before initTitle, so initTitle's shop image visibility wins. initListener comes last
        // because topAttractionTitleLayout, virtualCityTitleLayout and sumarryTitleLayout are only
        // assigned inside initTitle and would still be null before it.
        super.onCreate(savedInstanceState);
        Tools.setStatusBarStyle(this, Color.BLACK, false);
        // Registration here is paired with the unregister in onDestroy; without it
        // onEventMainThread would never receive SearchResultClickEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_travel_book);
        mActivity = this;
        initView();
        initRecyclerView();
        noPicture();
        initIntent();
        initTitle();
        initListener();
    }

    /**
     * Reads the extras "isFromShop", "action", "bean" and "position". The list is handed to
     * mHandler instead of being used directly, so it is processed after onCreate has finished
     * initTitle and initListener. With no "bean" extra the network error prompt appears, and its
     * retry button calls initData to fetch the list instead.
     */
    private void initIntent(){
        Intent intent = getIntent();
        isFromShop = intent.getBooleanExtra("isFromShop", false);
        String action = intent.getStringExtra("action");
        initShop(action);

        // The extra must be a serializable List of RecommendPOIBean, and "position" (default 0)
        // must be a valid index into it, because INIT_TRAVELBOOK_ITEM_DATA calls list.get with it.
        List<RecommendPOIBean> list = (List<RecommendPOIBean>) intent.getSerializableExtra("bean");
        int clickIndex = intent.getIntExtra("position", 0);
        showLoadingView();
        if (list != null) {
            mHandler.sendMessage(mHandler.obtainMessage(INIT_TRAVELBOOK_ITEM_DATA, new Object[]{list, clickIndex}));
        } else {
            hideLoadingView(false,false);
        }
    }
    /**
     * Expects action to be JSON with a "data" object holding "image", "name", "url" and "type";
     * those four values are copied into a HomeNavRsp that ShoppingJumpUtils.jump receives when the
     * shop image is tapped. A null or empty action hides the image.
     */
    private void initShop(String action){
        if (!TextUtils.isEmpty(action)){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject dataObject = jsonObject.optJSONObject("data");
            final String imgUrl = dataObject.optString("image");
            final String name = dataObject.optString("name");
            final String url = dataObject.optString("url");
            final int type = dataObject.optInt("type");
            // Glide shows poiphoto_loading_s in shopImgView until the remote image arrives.
            Glide.with(this).load(imgUrl).apply(new RequestOptions().placeholder(R.drawable.poiphoto_loading_s)).into(shopImgView);

            shopImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeNavRsp bean = new HomeNavRsp();
                    bean.setUrl(url);
                    bean.setImage(imgUrl);
                    bean.setType(type);
                    bean.setName(name);
                    ShoppingJumpUtils.jump(TravelbookActivity.this, bean, null, null, null, -1, null);
                }
            });
        }else {
            shopImgView.setVisibility(View.GONE);
        }
    }

    /**
     * Each section header layout reuses the same child ids title_text, more_tv and more_img, so
     * every lookup is made on its own header layout rather than on the activity. This method also
     * assigns the three title layout fields that initListener and the fill methods use later.
     */
    private void initTitle() {
        View tourserviceTitleLayout = findViewById(R.id.tourservice_title_layout);
        TextView t = (TextView) tourserviceTitleLayout.findViewById(R.id.title_text);
        t.setText(R.string.sTourismService);
        findViewById(R.id.all_travl_book_layout).setVisibility(View.VISIBLE);
        View travelbookTitleLayout = findViewById(R.id.travelbook_title_layout);
        TextView title = (TextView)travelbookTitleLayout.findViewById(R.id.title_text);
        title.setText(R.string.sTravelBook);
        // The travel book header is the one section whose "more" text and arrow are switched on
        // here; the others set them when their data arrives.
        travelbookTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);
        travelbookTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
        // Runs after initShop, so shopImgView's final visibility follows the "isFromShop" extra
        // even when initShop showed or hid it.
        if (isFromShop){
            shopImgView.setVisibility(View.VISIBLE);
        }else {
            shopImgView.setVisibility(View.GONE);
        }

        topAttractionTitleLayout = findViewById(R.id.topAttraction_title_layout);
        topAttractionTitleLayout.setVisibility(View.VISIBLE);
        TextView topAttraction = (TextView)topAttractionTitleLayout.findViewById(R.id.title_text);
        topAttraction.setText(R.string.sTopAttraction);

        virtualCityTitleLayout = findViewById(R.id.virtualCity_title_layout);
        TextView virtualCityText = (TextView)virtualCityTitleLayout.findViewById(R.id.title_text);
        virtualCityText.setText(R.string.sVirtualCity);

        sumarryTitleLayout = findViewById(R.id.sumarry_title_layout);
        TextView sumarryText = (TextView)sumarryTitleLayout.findViewById(R.id.title_text);
        sumarryText.setText(R.string.sSummary);
    }

    private void initView() {
        shopImgView = findViewById(R.id.shop_img);
        backBtn = findViewById(R.id.back_btn);
        titleLayout = findViewById(R.id.title_layout);
        titleTv = findViewById(R.id.title_tv);
        scrollView = findViewById(R.id.scrollview);
        webViewContainer = findViewById(R.id.webview_container);
        picViewpager = findViewById(R.id.pic_view_pager);
        picPageSelectView = findViewById(R.id.pic_page_select_view);
        // Keeps the dot indicator on the same index as the visible picture, both for swipes and
        // for the carousel's setCurrentItem calls.
        picViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                picPageSelectView.setSelectIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the title
        // bar keeps the look it starts with.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The threshold is the pixel value Tools.dp2Px gives for 20 dp. If it returns
                    // 60, scrollY 61 switches to the day colours with an opaque bar, 59 switches
                    // back to white text over a circled back button, and exactly 60 matches
                    // neither branch and leaves the current style.
                    int height = Tools.dp2Px(
                            TravelbookActivity.this, 20);
                    if (scrollY > height){
                        titleTv.setTextColor(getColor(R.color.content_text_day));
                        backBtn.setBackground(null);
                        titleLayout.setBackgroundResource(R.drawable.poi_top_bg_day);
                    }else if (scrollY < height){
                        titleTv.setTextColor(getColor(R.color.white));
                        backBtn.setBackgroundResource(R.drawable.white_circle_bg_selected);
                        titleLayout.setBackground(null);
                    }
                }
            });
        }

        noResultView = findViewById(R.id.no_result_layout);
        promptImg = (ImageView) findViewById(R.id.prompt_img);
        promptTv = findViewById(R.id.prompt_tv);
        promptBtn = findViewById(R.id.prompt_btn);

        listContentLayout = findViewById(R.id.list_content_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        tripPositionView = findViewById(R.id.travelling_guideline_trip_position_view);
        attractionRecyclerView = findViewById(R.id.attraction_recycler_view);
        virtualCityRecyclerView = findViewById(R.id.virtual_city_recycler_view);
        sumarryRecyclerView = findViewById(R.id.sumarry_recycler_view);
        reviewsContainer = findViewById(R.id.reviews_container);
        nearbyRecyclerView = findViewById(R.id.nearby_recycler_view);
    }

    /**
     * Every 2000 ms this moves to the next picture and reposts itself. It stops only once the
     * activity is finishing or showPicture shows another book. Each call schedules its own runnable.
     */
    private void initViewPagerInfiniteCycle() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()){
                    return;
                }
                int currentItem = picViewpager.getCurrentItem();
                int nextItem = currentItem + 1;
                // When the next index equals the number of photo ids the pager returns to item 1,
                // not 0. With 4 ids, from item 3 next is 4, which equals the length, so it jumps
                // to 1 and then runs 1, 2, 3, 1 again.
                if (nextItem == detailInfoBean.m_lLocalPhotoIds.length) {
                    picViewpager.setCurrentItem(1);
                } else {
                    picViewpager.setCurrentItem(nextItem);
                }
                // Reposts this same runnable, which keeps the cycle running until isFinishing is
                // true or showPicture clears the handler.
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    /**
     * Every title and shortcut view shares this activity as its click listener, so adding a
     * clickable view here also needs a case in onClick.
     */
    private void initListener() {
        backBtn.setOnClickListener(this);
        topAttractionTitleLayout.setOnClickListener(this);
        virtualCityTitleLayout.setOnClickListener(this);
        sumarryTitleLayout.setOnClickListener(this);
        promptBtn.setOnClickListener(this);
        findViewById(R.id.mytrip_layout).setOnClickListener(this);
        findViewById(R.id.attraction_layout).setOnClickListener(this);
        findViewById(R.id.tour_layout).setOnClickListener(this);
        findViewById(R.id.hotel_booking_layout).setOnClickListener(this);
        findViewById(R.id.travelbook_title_layout).setOnClickListener(this); //进入推荐旅游书列表页面
        // Choosing another trip in the position strip reloads the whole detail through
        // getDetailInfo; the data object must be a RecommendPOIBean.
        tripPositionView.setClickCallback(new SwitchRecommendPoiAdapter.ClickCallback() {  //行程切换
            @Override
            public void onClickCallback(int postion, Object data) {
                RecommendPOIBean recommendPOIBean = (RecommendPOIBean) data;
                getDetailInfo(recommendPOIBean);
            }
        });
    }

    /**
     * The attraction and virtual city grids use the same rule: the first item spans both columns
     * and every later one takes one column. Five items therefore lay out as one wide row followed
     * by two rows of two.
     */
    private void initRecyclerView() {
        GridLayoutManager attractionLayoutManager = new GridLayoutManager(mActivity, 2);
        attractionLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) { //big type
                    return 2; // spans 2 columns
                } else {
                    return 1; // spans 1 column
                }
            }
        });
        attractionRecyclerView.setLayoutManager(attractionLayoutManager);
        // Spacing between grid cells is 5 dp, converted to pixels for this screen's density.
        attractionRecyclerView.addItemDecoration(new RecyclerItemDecoration(Tools.dp2Px(mActivity, 5)));
        attractionAdapter = new AttractionAdapter(mActivity);
        attractionRecyclerView.setAdapter(attractionAdapter);


        GridLayoutManager virtualCityLayoutManager = new GridLayoutManager(mActivity, 2);
        virtualCityLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) { //big type
                    return 2; // spans 2 columns
                } else {
                    return 1; // spans 1 column
                }
            }
        });
        virtualCityRecyclerView.setLayoutManager(virtualCityLayoutManager);
        virtualCityRecyclerView.addItemDecoration(new RecyclerItemDecoration(Tools.dp2Px(mActivity, 5)));
        virtualCityAdapter = new VirtualCityAdapter(mActivity);
        virtualCityRecyclerView.setAdapter(virtualCityAdapter);

        // Summary and nearby lists are plain vertical lists with no decoration.
        LinearLayoutManager sumarryLayoutManager = new LinearLayoutManager(mActivity);
        sumarryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sumarryRecyclerView.setLayoutManager(sumarryLayoutManager);
        sumarryAdapter = new SumarryAdapter(mActivity);
        sumarryRecyclerView.setAdapter(sumarryAdapter);

        LinearLayoutManager nearbyLayoutManager = new LinearLayoutManager(mActivity);
        nearbyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nearbyRecyclerView.setLayoutManager(nearbyLayoutManager);
        nearbyDataAdapter = new TravelbookNearbyAdapter(mActivity);
        nearbyRecyclerView.setAdapter(nearbyDataAdapter);

    }

    /**
     * Called by the retry prompt button and on SearchResultClickEvent. The callback can arrive off
     * the main thread: success goes through mHandler and opens the first book (index 0), while
     * failure switches to the UI thread for the network error prompt.
     */
    private void initData() {
        showLoadingView();
        TravelBookLogic.getInstance().getTravelBookDataList(new TravelBookLogic.TravelbookCallback() {
            @Override
            public void onDataCallback(boolean isOnline, boolean isSuccess, List<RecommendPOIBean> dataList) {
                isOnlineData = isOnline;
                if (isSuccess){
                    mHandler.sendMessage(mHandler.obtainMessage(INIT_TRAVELBOOK_ITEM_DATA, new Object[]{dataList, 0}));
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingView(false,false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows only the loading layout, hiding both the result and no-result layouts.
     */
    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listContentLayout.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: success with data shows the list, success without data shows the no-book
     * prompt with a "change it" button, and failure shows the network prompt with a retry button.
     * onClick picks its action from the prompt button's text, so these two strings must stay
     * different.
     */
    private void hideLoadingView(boolean isSuccess, boolean isHasData){
        loadingLayout.setVisibility(View.GONE);
        if (isSuccess){
            if (isHasData){
                listContentLayout.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            }else {
                promptBtn.setText(R.string.sChangeIt);
                promptTv.setText(R.string.sNoTravelBookTip);
                promptImg.setImageResource(R.drawable.icon_travel_blank);
                noResultView.setVisibility(View.VISIBLE);
                listContentLayout.setVisibility(View.GONE);
            }
        }else {
            noResultView.setVisibility(View.VISIBLE);
            promptImg.setImageResource(R.drawable.icon_net_bj);
            promptBtn.setText(R.string.sClickRetry);
            promptTv.setText(R.string.sToastBadNetwork);
        }
    }

    /**
     * Clearing the web view container first makes fillSumarry's new web views start at child index
     * 0, which LOAD_SUMMARY_SOURCE_DATA relies on. The processing dialog shows until the callback
     * closes it, on success or failure.
     */
    private void getDetailInfo(RecommendPOIBean recommendPOIBean) {
        webViewContainer.removeAllViews();
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), true);
        TravelBookLogic.getInstance().getTravelBookDetailById(recommendPOIBean, new TravelBookLogic.TravelbookDetailInfoCallback() {
            @Override
            public void onDataCallBack(final boolean isSuccess, final POIDetailInfoBean poiDetailInfoBean, final RecommendPOIBean recommendPOIBean, final TravelBookDetailBean travelBookDetailBean) {
                // The callback may run off the main thread, so all view and field work is done
                // inside runOnUiThread.
                DialogShowLogic.dimissDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the user has dismissed the switch dialog is
                        // dropped entirely, including the title and current book fields.
                        if (isClickDelDialog) {
                            return;
                        }
                        if (switchTravelbookDialog != null){
                            switchTravelbookDialog.dismiss();
                        }
                        // The title and the current book fields change even when the load failed;
                        // pictures and summary are redrawn only on success, so a failure keeps the
                        // previous book's pictures.
                        mTravelBookDetailBean = travelBookDetailBean;
                        mCurrRecommendPOIBean = recommendPOIBean;
                        titleTv.setText(recommendPOIBean.m_strTitle);
                        if (isSuccess) {
                            showPicture(poiDetailInfoBean, recommendPOIBean); //图
                            fillSumarry(travelBookDetailBean);//简介
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces any earlier reviews with one ReviewsView built from the recommended POI converted
     * by PoiLogic and filled with the detail bean.
     */
    private void fillReviews(POIDetailInfoBean poiDetailInfoBean, RecommendPOIBean recommendPOIBean) {
        reviewsContainer.removeAllViews();
        ReviewsView reviewsView = new ReviewsView(mActivity,
                PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean));
        reviewsView.setPoiInfoBeanData(poiDetailInfoBean);
        reviewsContainer.addView(reviewsView);
    }

    /**
     * At most five summary parts are shown. With 8 parts, more_img and more_tv are both shown and
     * parts 0 to 4 are kept; with 3 parts all are kept and only more_tv is hidden. A null or empty
     * summary changes nothing.
     */
    private void fillSumarry(TravelBookDetailBean travelBookDetailBean) {
        TravelSummaryPartBean[] tspBeans = travelBookDetailBean.m_Summary;
        int m_Summary_size = tspBeans == null ? 0 : tspBeans.length;
        if (tspBeans != null && m_Summary_size > 0) {
            int length = 5;
            if (m_Summary_size > length) {
                sumarryTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
                sumarryTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);
                tspBeans = Arrays.copyOfRange(tspBeans, 0, length);
            } else {
                sumarryTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
                sumarryTitleLayout.findViewById(R.id.more_tv).setVisibility(View.GONE);
            }
            sumarryAdapter.setData(new ArrayList<TravelSummaryPartBean>(Arrays.asList(tspBeans)),travelBookDetailBean);
            // One web view is added per kept part, in order, before any content is loaded, so
            // child i of the container belongs to part i. The HTML arrives later, in any order, as
            // LOAD_SUMMARY_SOURCE_DATA carrying that index.
            for (int i = 0; i < tspBeans.length; i++) {
                ScrollWebView scrollWebView = new ScrollWebView(mActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                webViewContainer.addView(scrollWebView, lp);
                final TravelBookLinkBean travelBookLink = tspBeans[i].m_1stSummary;
                // Online parts are fetched with OnlineMapLogic in the request language; offline
                // parts are read from CTopWnd on the zorroHandler thread. Both paths wrap the HTML
                // with Tools.convertHtmlWithHeader and send the same Bundle keys.
                if (travelBookLink.isOnline) {
                    int language = Tools.getRequestLanguage();
                    final int finalI = i;
                    OnlineMapLogic.getInstance().asyncGetTravelBookDescById(travelBookLink.m_nItemId, language, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object bean, boolean isSuccess) {
                            // The response object must be a map keyed by "TB"; a null or empty map
                            // returns early and leaves that web view blank.
                            if (isSuccess && bean != null && bean instanceof BasePoiSearcBean) {
                                BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) bean;
                                LinkedTreeMap<String, TravelbookSpecificDetail> treeMapResponse = (LinkedTreeMap<String, TravelbookSpecificDetail>) basePoiSearcBean.getObj();
                                if (treeMapResponse == null || treeMapResponse.size() == 0) {
                                    return;
                                }
                                TravelbookSpecificDetail travelbookSpecificDetail = treeMapResponse.get("TB");
                                String source = travelbookSpecificDetail.getDescription();
                                source = Tools.convertHtmlWithHeader(source);
                                Bundle bundle = new Bundle();
                                bundle.putString("source", source);
                                bundle.putInt("index", finalI);
                                bundle.putSerializable("travelbookLinkBean", travelBookLink);
                                Message msg = new Message();
                                msg.what = LOAD_SUMMARY_SOURCE_DATA;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Exception ex, String strErrorMsg) {
                            // A failed fetch only closes the progress dialog; the web view for
                            // this index stays empty.
                            DialogShowLogic.dimissDialog();
                        }
                    });
                } else {
                    final int finalI = i;
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String source = CTopWnd.GetNewTravelbookById(travelBookLink.m_nItemId);
                            // A missing offline description becomes an empty string, so the
                            // conversion and getSumarryData's string work get a non-null value.
                            if (source == null) {
                                source = "";
                            }
                            source = Tools.convertHtmlWithHeader(source);
                            Bundle bundle = new Bundle();
                            bundle.putString("source", source);
                            bundle.putInt("index", finalI);
                            bundle.putSerializable("travelbookLinkBean", travelBookLink);
                            Message msg = new Message();
                            msg.what = LOAD_SUMMARY_SOURCE_DATA;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                    });

                }
            }
        }
    }

    /**
     * Applies the theme text colour, then adds fixed heading and body font sizes. String.replace
     * inserts them before every "</style>", and the contains check stops a second insertion when
     * the rule is already present.
     */
    private void getSumarryData(TravelBookLinkBean travelBookLinkBean, String source, int index) {
        source = ThemeChangeLogic.setWebviewTextColor(source);
        if (!source.contains("h1,h2,h3,h4,h5{font-size:18px} h6{font-size:16px} body{font-size:16px}")) {
            source = source.replace("</style>", "h1,h2,h3,h4,h5{font-size:18px} h6{font-size:16px} body{font-size:16px} </style>");
        }
        String rootDir = getExternalFilesDir(null).getAbsolutePath();
        String filePath = Tools.getTourUnzipPath(rootDir, travelBookLinkBean.m_nPackageId);
        String strTemp = "<img src";
        List<Integer> startOfIndex = new ArrayList<>();
        int lastIndex = 0;
        // point every inline jpg image at its online copy and hide it if it fails to load
        while ((lastIndex = source.indexOf(strTemp, lastIndex)) >= 0) {
            int startIndex = source.indexOf("\"", lastIndex);
            startIndex += "\"".length();

            int endIndex = source.indexOf(".jpg\"/>", lastIndex);

            // With no quote after the tag start, indexOf gives -1 and startIndex becomes 0; with
            // no closing pattern endIndex is -1. Either case ends the rewriting and leaves the
            // rest of the HTML as it is.
            if (startIndex <= 0 || endIndex < 0) {
                break;
            }
            String picName = source.substring(startIndex, endIndex);
            String picNameA = picName + ".jpg";
            File file = new File(filePath + picNameA);
            String normalUrl = Tools.getOnlinePicUrl(mCurrRecommendPOIBean.m_sOnlineRelativePath, picName, false);
            String changeHeardStr = "<img src=\"" + normalUrl + "\" width=100%" + "  onerror=\"this.style.display='none';\"" + "/>";
            String originalStr = source.substring(0, lastIndex);
            String afterStr = source.substring(endIndex + ".jpg\"/>".length());
            source = originalStr + changeHeardStr + afterStr;
            // The next search starts one character past the rewritten tag, so the "<img src" that
            // begins the new tag is not matched again. A tag rewritten at 10 with length 90
            // resumes the search at 101.
            lastIndex += changeHeardStr.length() + 1;
        }

        // getChildAt returns null for an index past the last child, which happens when a newer
        // getDetailInfo has cleared the container before this result arrived.
        ScrollWebView scrollWebView = (ScrollWebView) webViewContainer.getChildAt(index);
        if (scrollWebView == null) {
            return;
        }
        // The HTML is loaded with an empty base URL as UTF-8 text/html, through
        // WebviewInstrumentation when the view is a WebView and directly otherwise.
        if (!(scrollWebView instanceof WebView)) {
            scrollWebView.loadDataWithBaseURL("", source, "text/html", "UTF-8", "");
        } else {
            WebviewInstrumentation.loadDataWithBaseURL((WebView)scrollWebView, "", source, "text/html", "UTF-8", "");
        }
    }

    /**
     * Caps popular destinations at five, the same way fillSumarry caps its parts: 7 entries show
     * more_img and more_tv and keep the first 5, while 5 or fewer only set more_img visible and
     * leave more_tv as it was. Loading the virtual city section follows.
     */
    private void fillPopularAndVirtualCityData(TravelBookDetailBean travelBookDetailBean) {
        TravelBookLinkBean[] data = travelBookDetailBean.m_5PopularDestinations;
        if (travelBookDetailBean.m_5PopularDestinations.length > 5) {
            topAttractionTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
            topAttractionTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);
            data = Arrays.copyOfRange(travelBookDetailBean.m_5PopularDestinations, 0, 5);
        } else {
            topAttractionTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
        }
        attractionAdapter.setData(new ArrayList<TravelBookLinkBean>(Arrays.asList(data)));
        loadVirtualCity();
    }

    /**
     * Works out a package id on the zorroHandler thread and reports it as GET_CITY_ID. When
     * Tools.isPANfileExist is true the id is the map centre package. Otherwise the current
     * position is sent to Tools.getAdminId, whose result map needs "isSucess" equal to "true" and
     * a numeric "packageId".
     */
    public void loadVirtualCity() {
        CommonApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int mPackageID = -1;
                if (Tools.isPANfileExist()) {
                    mPackageID = CTopWnd.GetMapCenterPackageId();
                    Message msg = new Message();
                    msg.what = GET_CITY_ID;
                    msg.obj = mPackageID;
                    mHandler.sendMessage(msg);
                } else {
                    final MPoint mPoint = CTopWnd.GetPosition();
                    Tools.getAdminId(mPoint.x, mPoint.y, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object bean, boolean isSuccess) {
                            Map<String, String> map = (Map<String, String>) bean;
                            boolean isSucess = map.get("isSucess").equals("true");
                            if (isSucess) {
                                Message msg = new Message();
                                msg.what = GET_CITY_ID;
                                int packageId = Integer.parseInt(map.get("packageId"));
                                msg.obj = packageId;
                                mHandler.sendMessage(msg);
                            }
                        }

                        // A failed lookup sends nothing, so the virtual city section keeps its
                        // earlier content.
                        @Override
                        public void onFailure(Exception ex, String strErrorMsg) {
                        }
                    });
                }
            }
        });
    }

    /**
     * A null bean leaves the current pictures in place. Otherwise it becomes detailInfoBean, and
     * pending carousel runnables are cleared so that only one cycle runs for the new book.
     */
    private void showPicture(final POIDetailInfoBean poiDetailInfoBean, final RecommendPOIBean recommendPOIBean) {
        if (poiDetailInfoBean == null) {
            return;
        }
        detailInfoBean = poiDetailInfoBean;
        handler.removeCallbacksAndMessages(null);
        // For online info with photo ids, one PhotoInfo is built per id, using the online path at
        // the same index. When the id and path arrays differ in length the list stays empty.
        // Offline info, or online info with no ids, uses the local ids and package id instead.
        if (poiDetailInfoBean.isOnLineInfo && poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
            List<PhotoInfo> photoDatas = new LinkedList<>();
            if (poiDetailInfoBean.m_lLocalPhotoIds.length == poiDetailInfoBean.m_sOnlinePhotoPaths.length) {
                for (int i = 0; i < poiDetailInfoBean.m_lLocalPhotoIds.length; i++) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    String relativePath = poiDetailInfoBean.m_sOnlinePhotoPaths[i];
                    // The numeric photo id becomes the picture name as a string; id 123 becomes
                    // "123", once for the full image and once, with true, for the thumbnail.
                    String normalUrl = Tools.getOnlinePicUrl(relativePath, poiDetailInfoBean.m_lLocalPhotoIds[i] + "", false);
                    String thumbUrl = Tools.getOnlinePicUrl(relativePath, poiDetailInfoBean.m_lLocalPhotoIds[i] + "", true);
                    photoInfo.setThumUrl(thumbUrl);
                    photoInfo.setUrl(normalUrl);
                    photoDatas.add(photoInfo);
                }
            }
            picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, photoDatas);
            if (photoDatas.size() > 1) {
                picPageSelectView.setPageCount(photoDatas.size(), R.layout.page_select_blue_view);
                picPageSelectView.setSelectIndex(0);
            }
        } else {
            picAdapter = new PoiViewPagerAdapter(mActivity, poiDetailInfoBean.m_lLocalPhotoIds, poiDetailInfoBean.m_nPackageId, null);
        }
        picAdapter.setZipFullPath(poiDetailInfoBean.m_sZipFullPath);
        picAdapter.setLocalPhotoPaths(poiDetailInfoBean.m_slocalPhotoPath);
        picAdapter.setOnlineRelativePaths(poiDetailInfoBean.m_sOnlinePhotoPaths);
        picAdapter.setOnlineRelativePath(poiDetailInfoBean.m_sOnlineRelativePath);
        picAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
            @Override
            public void play() {
            }
        });
        picAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
            @Override
            public void imageClick(boolean isGridView, int currentIndex, List<PhotoInfo> photoDatas) {
                if (!isGridView) {
                    Intent intent = new Intent(mActivity, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", currentIndex);
                    intent.putExtra("title",recommendPOIBean.m_strTitle);
                    if (poiDetailInfoBean.isOnLineInfo){
                        intent.putExtra("linePictures", (Serializable) photoDatas);
                    }else {
                        intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
                        intent.putExtra("localPictures",poiDetailInfoBean.m_lLocalPhotoIds);
                        intent.putExtra("linePictures", (Serializable) photoDatas);
                        intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
                        intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
                        intent.putExtra("onlinePaths",poiDetailInfoBean.m_sOnlinePhotoPaths);
                        intent.putExtra("OnlineRelativePath",poiDetailInfoBean.m_sOnlineRelativePath);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, ShowImageGridViewActivity.class);
                    intent.putExtra("title",recommendPOIBean.m_strTitle);
                    if (poiDetailInfoBean.isOnLineInfo){
                        intent.putExtra("linePictures", (Serializable) photoDatas);
                    }else {
                        intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
                        intent.putExtra("localPictures",poiDetailInfoBean.m_lLocalPhotoIds);
                        intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
                        intent.putExtra("onlinePaths",poiDetailInfoBean.m_sOnlinePhotoPaths);
                        intent.putExtra("linePictures", (Serializable) photoDatas);
                        intent.putExtra("zipFullPath",recommendPOIBean.m_sZipFullPath);
                        intent.putExtra("OnlineRelativePath",poiDetailInfoBean.m_sOnlineRelativePath);
                    }
                    startActivity(intent);
                }
            }
        });
        // The adapter is attached only when there is at least one photo id, and the dots and
        // carousel start only with two or more; with none, a fuzzy placeholder icon is shown.
        if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
            picViewpager.setAdapter(picAdapter);
            if (poiDetailInfoBean.m_lLocalPhotoIds.length > 1) {
                picPageSelectView.setPageCount(poiDetailInfoBean.m_lLocalPhotoIds.length, R.layout.page_select_blue_view);
                picPageSelectView.setSelectIndex(0);
                initViewPagerInfiniteCycle();
            }
        } else {
            noPicture(poiDetailInfoBean);
        }
    }

    /**
     * Builds a placeholder whose icon name comes from the photo type, with negative types clamped
     * to 0 on the bean itself: type -1 becomes "poiphoto_0" and type 3 stays "poiphoto_3".
     */
    private void noPicture(POIDetailInfoBean data) {
        picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, null);
        if (data.m_nTopFuzzyPhotoType < 0) {
            data.m_nTopFuzzyPhotoType = 0;
        }
        String fuzzyIcon = "poiphoto_" + data.m_nTopFuzzyPhotoType;
        picAdapter.setNoPic(true, -1);
        picAdapter.setFuzzyIcon(fuzzyIcon);
        picViewpager.setAdapter(picAdapter);
    }

    /**
     * Placeholder set from onCreate, using the icon_travel_bj drawable, until a book's pictures
     * load.
     */
    private void noPicture() {
        picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, null);
        picAdapter.setNoPic(true, R.drawable.icon_travel_bj);
        picViewpager.setAdapter(picAdapter);
    }

    private void createVirtualCityDataAndDisplay() {
        // A null or empty list changes nothing. Otherwise a header item that has only the section
        // title as its landmark name is inserted at index 0 and counts toward the limit of five.
        if (heliVisitBeenList != null && !heliVisitBeenList.isEmpty()) {
            //添加虚拟城市标题到头部
            HeliVisitBean virtualCityBean = new HeliVisitBean();
            virtualCityBean.setLandMarkName(getString(R.string.sVirtualCity));
            heliVisitBeenList.add(0, virtualCityBean);
            List<HeliVisitBean> data;
            // With 6 landmarks the list grows to 7, so more is shown and subList keeps the header
            // plus 4 landmarks; with 4 landmarks the 5 items are all shown and more_tv is hidden.
            // subList is a view backed by heliVisitBeenList.
            if (heliVisitBeenList.size() > 5) {
                virtualCityTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
                virtualCityTitleLayout.findViewById(R.id.more_tv).setVisibility(View.VISIBLE);
                data = heliVisitBeenList.subList(0, 5);
            } else {
                data = heliVisitBeenList;
                virtualCityTitleLayout.findViewById(R.id.more_img).setVisibility(View.VISIBLE);
                virtualCityTitleLayout.findViewById(R.id.more_tv).setVisibility(View.GONE);
            }
            // The adapter also gets the full list and cityId. Because the header stays in
            // heliVisitBeenList, the list that onClick sends to TravelBookListActivity begins with
            // it.
            virtualCityAdapter.setData(data, heliVisitBeenList, cityId);
        }
    }

    /**
     * 附近
     *
     * @param poiDetailInfoBean
     * @param recommendPOIBean
     */
    private void fillNearbyData(POIDetailInfoBean poiDetailInfoBean, RecommendPOIBean recommendPOIBean) {
        // Returns when the adapter has no list. The list is cleared first so results for this POI
        // replace the old rows; every later callback appends to that same list.
        if (nearbyDataAdapter == null||nearbyDataAdapter.getDataList()==null){
            return;
        }
        nearbyDataAdapter.getDataList().clear();
        nearbyDataAdapter.setRecommendPOIBean(recommendPOIBean);
        // Online info goes through the online search pair. Offline info uses TourPoiView when the
        // recommended type matches or the original type is 902. The early return below means
        // PlacePatnerView is used only when neither that test nor type 901 applies.
        if (poiDetailInfoBean.isOnLineInfo) { //从在线获取附近景点和地点
            fillOnlinePlaceNearby(recommendPOIBean);
        } else {
            try {
                if (Constant.IsRecommendedPoiType(recommendPOIBean.m_poiRecommendedType) || 902 == recommendPOIBean.m_OrigPoitype) {
                    new TourPoiView(mActivity,PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean), new LoadDataCallBack() {
                        @Override
                        public void loadDataSuccess(List data) {
                            // The loader must return exactly six arrays in this order: sights,
                            // shop parts, others, restaurants, hotels, shops. The rows shown are
                            // OtherList with view type 9, followed by restaurants (8), hotels (7)
                            // and shops (6), and any null conversion is skipped.
                            if (data != null && data.size() == 6) {
                                RecommendPOIBean[] TopSightList = (RecommendPOIBean[]) data.get(0);
                                RecommendPOIBean[] TopShoppartList = (RecommendPOIBean[]) data.get(1);
                                RecommendPOIBean[] OtherList = (RecommendPOIBean[]) data.get(2);
                                RecommendPOIBean[] TopRestaurantList = (RecommendPOIBean[]) data.get(3);
                                RecommendPOIBean[] TopHotelList = (RecommendPOIBean[]) data.get(4);
                                RecommendPOIBean[] TopShopList = (RecommendPOIBean[]) data.get(5);

                                PoiUtils.recommendPOIArrsToListByViewType(TopShoppartList, 14);
                                PoiUtils.recommendPOIArrsToListByViewType(TopSightList, 15);
                                List mList = PoiUtils.recommendPOIArrsToListByViewType(OtherList, 9);

                                List<RecommendPOIBean> listRecomPOI1 = PoiUtils.recommendPOIArrsToListByViewType(TopRestaurantList, 8);
                                List<RecommendPOIBean> listRecomPOI2 = PoiUtils.recommendPOIArrsToListByViewType(TopHotelList, 7);
                                List<RecommendPOIBean> listRecomPOI3 = PoiUtils.recommendPOIArrsToListByViewType(TopShopList, 6);
                                if (null != listRecomPOI1) {
                                    mList.addAll(listRecomPOI1);
                                }
                                if (null != listRecomPOI2) {
                                    mList.addAll(listRecomPOI2);
                                }
                                if (null != listRecomPOI3) {
                                    mList.addAll(listRecomPOI3);
                                }
                                if (nearbyDataAdapter!=null) {
                                    nearbyDataAdapter.getDataList().addAll(mList);
                                    nearbyDataAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                if (902 == recommendPOIBean.m_OrigPoitype || 901 == recommendPOIBean.m_OrigPoitype || Constant.IsRecommendedPoiType(recommendPOIBean.m_poiRecommendedType)) {
                    return;
                }
                new PlacePatnerView(mActivity,PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean),  new LoadDataCallBack() {
                    @Override
                    public void loadDataSuccess(List data) {
                        // The loader must return exactly two arrays; the first becomes rows of
                        // view type 1 and the partners are appended as view type 2.
                        if (data != null && data.size() == 2) {
                            RecommendPOIBean[] Darray = (RecommendPOIBean[]) data.get(0);
                            RecommendPOIBean[] PartnersList = (RecommendPOIBean[]) data.get(1);
                            List mList = PoiUtils.recommendPOIArrsToListByViewType(Darray, 1);
                            List<RecommendPOIBean> listRecomPOI2 = PoiUtils.recommendPOIArrsToListByViewType(PartnersList, 2);
                            if (null != listRecomPOI2) {
                                mList.addAll(listRecomPOI2);
                            }
                            if (nearbyDataAdapter!=null&&nearbyDataAdapter.getDataList()!= null) {
                                nearbyDataAdapter.getDataList().addAll(mList);
                                nearbyDataAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the POI's Mercator point to latitude and longitude, then searches with radius value
     * 100000 in the request language. The partner search starts as soon as this one answers,
     * success or failure, so both blocks are requested. Rows get view type 1 under a title row of
     * view type 3 inserted at index 0.
     */
    public void fillOnlinePlaceNearby(final RecommendPOIBean recommendPOIBean) {
        MPoint mPoint = new MPoint(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY);
        LatLngPoint latLng = MathLib.Mercat2LatLon(mPoint);
        int mRadio = 100000;
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLng.dlat, latLng.dlng, mRadio, 0, 5, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object bean, boolean isSuccess) {
                // Both searches append to the same adapter list, so which block comes first
                // depends on which callback appends first.
                fillOnLinePartnerNeaby(recommendPOIBean);
                if (isSuccess && bean != null && bean instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) bean;
                    // A result without an OnlineObjBean adds nothing, though the partner search
                    // has already been started.
                    if (basePoiSearcBean.getObj() == null || !(basePoiSearcBean.getObj() instanceof OnlineObjBean)) {
                        return;
                    }
                    OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                    //poi list
                    List poiList = onlineObjBean.getPoilist();
                    //guide list
                    List guidelist = onlineObjBean.getGuidelist();
                    List<RecommendPOIBean> recommendList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poiList, guidelist, true);

                    PoiLogic.getInstance().setRecommendPOiViewType(recommendList, 1);
                    RecommendPOIBean nearbyTitle = new RecommendPOIBean();
                    nearbyTitle.viewType = 3;
                    recommendList.add(0,nearbyTitle);
                    if(nearbyDataAdapter!=null){
                        nearbyDataAdapter.getDataList().addAll(recommendList);
                        nearbyDataAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex, String strErrorMsg) {
                fillOnLinePartnerNeaby(recommendPOIBean);
            }
        });
    }

    /**
     * 填充附近Poi(在线)
     * @param recommendPOIBean
     */
    public void fillOnLinePartnerNeaby(RecommendPOIBean recommendPOIBean) {
        // Same location and radius as fillOnlinePlaceNearby, but through the sponsor search: rows
        // get view type 2 under a title row of view type 4, and a failed request adds nothing.
        MPoint mPoint = new MPoint(recommendPOIBean.m_fPtX, recommendPOIBean.m_fPtY);
        LatLngPoint latLng = MathLib.Mercat2LatLon(mPoint);
        int mRadio = 100000;
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLng.dlat, latLng.dlng, mRadio, 0, 5, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object bean, boolean isSuccess) {
                if (isSuccess && bean != null && bean instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) bean;
                    if (basePoiSearcBean.getObj() == null || !(basePoiSearcBean.getObj() instanceof OnlineObjBean)) {
                        return;
                    }

                    OnlineObjBean onlineObjBean = (OnlineObjBean) basePoiSearcBean.getObj();
                    //poi list
                    List poiList = onlineObjBean.getPoilist();
                    //guide list
                    List guidelist = onlineObjBean.getGuidelist();
                    List<RecommendPOIBean> recommendList = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(), poiList, guidelist, true);
                    PoiLogic.getInstance().setRecommendPOiViewType(recommendList, 2);
                    RecommendPOIBean nearbyTitle = new RecommendPOIBean();
                    nearbyTitle.viewType = 4;
                    recommendList.add(0,nearbyTitle);
                    if(nearbyDataAdapter!=null) {
                        nearbyDataAdapter.getDataList().addAll(recommendList);
                        nearbyDataAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex, String strErrorMsg) {
            }
        });
    }

    /**
     * switch travelbook need to reload data and update all view
     * @param event
     */
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        // Before the list is reloaded, the current package id is set to the map-centre package
        // from CTopWnd.
        if (event != null){
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; pending carousel runnables stop on their own
        // because they check isFinishing.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onClick(View v) {
        // Most cases open another screen with a Bundle or extras that the target reads. The
        // attraction and summary titles are ignored until a book has loaded, and the prompt button
        // acts on its displayed text.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.attraction_layout:
                Bundle attractionBundle = new Bundle();
                attractionBundle.putString("fragmentName", MapNearAttractionFragment.class.getName());
                attractionBundle.putInt("nameResId", R.string.sAttraction);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, attractionBundle);
                break;
            case R.id.travelbook_title_layout:
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", WaterTravelBookRecommendFragment.class.getName());
                bundle.putString("title",getString(R.string.sTravelBook));
                // showColumn 2 is passed to the travel book list screen as a plain value.
                bundle.putInt("showColumn",2);
                WaterTourActivity.startWaterTourActivity(this,bundle);
                break;
            case R.id.hotel_booking_layout:
                Bundle hotelBundle = new Bundle();
                hotelBundle.putString("fragmentName", MapHotelReservationFragment.class.getName());
                hotelBundle.putInt("nameResId", R.string.sMainPageHotel);
                MapActivity.startMapActivityWithNearSearchFragment(mActivity, hotelBundle);
                break;
            case R.id.tour_layout:
                Intent skipToTour = new Intent(mActivity, TripFragmentActivity.class);
                startActivity(skipToTour);
                break;
            case R.id.mytrip_layout:
                Intent intent = new Intent(mActivity, PlaceBrandNearbyActivity.class);
                intent.putExtra("showType", 3);
                startActivity(intent);
                break;
            case R.id.topAttraction_title_layout:
                if (mCurrRecommendPOIBean == null) {
                    break;
                }
                Intent intent1 = new Intent(mActivity,TravelBookListActivity.class);
                intent1.putExtra("travelBookbean",mTravelBookDetailBean);
                if (TextUtils.isEmpty(mCurrRecommendPOIBean.m_strTitle)){
                    intent1.putExtra("title",getString(R.string.sPlace));
                }else {
                    intent1.putExtra("title",mCurrRecommendPOIBean.m_strTitle);
                }
                startActivity(intent1);
                break;
            case R.id.sumarry_title_layout:
                if (mCurrRecommendPOIBean == null) {
                    break;
                }
                Intent detailIntent = new Intent();
                detailIntent.setClass(mActivity, TravelBookDetailActivity.class);
                detailIntent.putExtra("title", mCurrRecommendPOIBean.m_strTitle);
                detailIntent.putExtra("travelBookBean", mTravelBookDetailBean);
                detailIntent.putExtra("infoBarItem", PoiLogic.getInstance().recommendPOI2InfoBar(mCurrRecommendPOIBean));
                startActivity(detailIntent);
                break;
            case R.id.virtualCity_title_layout:
                // The virtual city list is sent as it is, with the header item added in
                // createVirtualCityDataAndDisplay, or null if no data has loaded yet.
                Intent virtualIntent = new Intent(mActivity,TravelBookListActivity.class);
                virtualIntent.putExtra("heliVisitBeanList", (Serializable) heliVisitBeenList);
                virtualIntent.putExtra("cityId", cityId);
                startActivity(virtualIntent);
                break;
            case R.id.prompt_btn:
                // "Retry" reloads the list and "change it" opens the city switcher; any other text
                // does nothing.
                if (promptBtn.getText().toString().equals(getString(R.string.sClickRetry))){
                    initData();
                }else if (promptBtn.getText().toString().equals(getString(R.string.sChangeIt))){
                    SwitchCityActivity.actionStart(mActivity);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The dialog is created once and reused. Showing it clears isClickDelDialog so a result for
     * the new choice is accepted, and any later dismissal sets the flag again.
     */
    private void showSwitchTravelbookDialog() {
        isClickDelDialog = false;
        if (switchTravelbookDialog == null) {
            switchTravelbookDialog = new SwitchTravelbookDialog(mActivity);
            switchTravelbookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isClickDelDialog = true;
                }
            });
        }
        switchTravelbookDialog.show();
    }
    /**
     * Built with the no-argument Handler during field initialisation on the main thread, so
     * handleMessage runs on the main looper; background results come back to the UI here. Messages
     * are dropped once the activity is finishing, or destroyed where isDestroyed exists (API 17
     * and later).
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this == null || TravelbookActivity.this == null || TravelbookActivity.this.isFinishing())
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && TravelbookActivity.this.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case INIT_TRAVELBOOK_ITEM_DATA:
                    // A new list clears the dismissed flag so the coming detail result is not
                    // dropped. An empty or null list shows the no-book prompt instead.
                    isClickDelDialog = false;
                    Object[] objects = (Object[]) msg.obj;
                    List<RecommendPOIBean> list = (List<RecommendPOIBean>) objects[0];
                    int clickIndex = (int) objects[1];
                    if (list != null && list.size() > 0){
                        hideLoadingView(true,true);
                        // clickIndex must be within the list; it picks the title, the highlighted
                        // entry in the trip strip and the detail to load.
                        titleTv.setText(list.get(clickIndex).m_strTitle);
                        tripPositionView.setData(list, clickIndex);
                        if (isOnlineData){
                            getDetailInfo(list.get(clickIndex));
                        }else {
                            getDetailInfo(list.get(clickIndex));
                        }
                    }else {
                        hideLoadingView(true,false);
                    }
                    break;
                case GET_CITY_ID:
                    // The heli data is loaded on the zorroHandler thread with
                    // downloadHeliDataCallback for a later download, and LOAD_HELIDATA_FINISH is
                    // sent once the call returns.
                    cityId = (int) (msg.obj);
                    CommonApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            heliVisitBeenList = Tools.initOnlineOfflineHeliData(cityId, downloadHeliDataCallback);
                            mHandler.sendEmptyMessage(LOAD_HELIDATA_FINISH);
                        }
                    });
                    break;
                case LOAD_HELIDATA_FINISH:
                    createVirtualCityDataAndDisplay();
                    break;
                case LOAD_SUMMARY_SOURCE_DATA:
                    Bundle bundle = msg.getData();
                    // The keys and index match those that fillSumarry packs; a missing index falls
                    // back to 0.
                    if (bundle != null) {
                        getSumarryData((TravelBookLinkBean) bundle.getSerializable("travelbookLinkBean"), bundle.getString("source"), bundle.getInt("index", 0));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message codes for mHandler; each must differ from the others because handleMessage switches
     * on them. Final ints set to constants are constant expressions, so they work as case labels
     * even though they are declared after the handler.
     */
    private final int INIT_TRAVELBOOK_ITEM_DATA = 1;
    private final int GET_CITY_ID = 2;
    private final int LOAD_HELIDATA_FINISH = 3;
    private final int LOAD_SUMMARY_SOURCE_DATA = 4;
    /**
     * When heli data finishes downloading, the list is replaced by the landmark positions for that
     * package and the virtual city section is drawn again.
     */
    private Tools.DownloadHeliDataCallback downloadHeliDataCallback = new Tools.DownloadHeliDataCallback() {
        @Override
        public void onSuccess(int packageId) {
            heliVisitBeenList = Tools.initLandMarkPosition(packageId);
            createVirtualCityDataAndDisplay();
        }
    };
}

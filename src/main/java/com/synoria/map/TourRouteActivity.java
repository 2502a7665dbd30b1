/*
 * Shows one trip from a list of recommended items: a picture pager at the top, summary rows for
 * address, distance, category and read count, and a recycler list of detail rows. The list comes
 * either from the "bean" intent extra or later from TravelBookLogic. In both cases it is posted to
 * mHandler as an INIT_TRAVELBOOK_ITEM_DATA message, which picks one item and calls getDetailInfo.
 * getDetailInfo fetches the trip online and fills the summary and pictures, then chains two
 * searches around the item's position that append nearby and sponsor rows to the same adapter
 * list. A switch dialog is shown before requests started from onCreate or the trip strip, and the
 * isClickDelDialog flag drops responses that arrive after that dialog has been dismissed.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.beans.SearchResultClickEvent;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.travelbook.SwitchRecommendPoiAdapter;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.fragments.water.WaterTouristRouteFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.TravelBookLogic;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.PageSelectView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.SwitchTravelbookDialog;
import com.synoria.views.TripPositionView;
import com.synoria.worldlist.R;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.TripSpecificDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick; one listener instance serves the back, retry, itinerary
 * and trip-list header views.
 */
public class TourRouteActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager picViewpager;
    private PageSelectView picPageSelectView;
    private PoiViewPagerAdapter picAdapter;
    private TextView distance_value_tv;
    private TextView addrValueTv;
    private TextView categoryValueTv;
    private TextView readValueTv;
    private RelativeLayout rlItinerary,rlItinerary1;
    private ImageView ivItinerary,ivItinerary1;
    private RecyclerView detailRecyclerView;
    private DetailInfoItemAdapter dataAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;

    private TextView titleTv;
    private ImageView shopImgView;
    /**
     * Set from the "isFromShop" extra; initTitle uses it to show the trip list header and the shop
     * image.
     */
    private boolean isFromShop;
    private boolean isOnlineData;
    private View titleLayout;
    private View backBtn;
    private Activity mActivity;
    private NestedScrollView scrollView;
    private View noResultView,listContentLayout,loadingLayout;
    private ImageView promptImg;
    private TextView promptTv;
    private TextView promptBtn;

    private SwitchTravelbookDialog switchTravelbookDialog;

    /**
     * The item list passed in the "bean" extra, or null when none was passed, in which case
     * onCreate shows the retry prompt.
     */
    List<RecommendPOIBean> recommendPOIBeanListList;
    /**
     * Scratch list reused by both nearby-search callbacks: each clears it, fills it with a header
     * row plus results, then copies it into the adapter's list, so later clears do not remove rows
     * already added.
     */
    private List<RecommendPOIBean> partnerList = new LinkedList<>();
    /**
     * Item whose detail is on screen; getDetailInfo builds its first adapter from this value and
     * replaces it with the requested item only once a response succeeds.
     */
    private RecommendPOIBean mCurrRecommendPOIBean;
    /**
     * Detail of the item on screen, rebuilt on each successful response; fillPartnerNearby and the
     * picture auto-cycle read this field rather than a parameter.
     */
    POIDetailInfoBean poiDetailInfoBean;
    private TripPositionView tripPositionView;
    /**
     * True once the switch dialog has been dismissed; detail responses that arrive while it is
     * true are ignored. showSwitchTravelbookDialog and each INIT_TRAVELBOOK_ITEM_DATA message set
     * it back to false.
     */
    private boolean isClickDelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        Tools.setStatusBarStyle(this, Color.BLACK, false);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_tour_route);
        getIntentData();
        initView();
        // Shows the default trip picture until showPicture or noPicture(bean) replaces the adapter
        // with the item's own pictures.
        noPicture();
        initTitle();
        initListener();
        // sendMessage only queues the message, so it is handled after onCreate returns. The
        // showLoadingView call at the end therefore runs first, and the handler then swaps the
        // loading view for the content.
        if(recommendPOIBeanListList!=null) {
            mHandler.sendMessage(mHandler.obtainMessage(INIT_TRAVELBOOK_ITEM_DATA, new Object[]{recommendPOIBeanListList, getIntent().getIntExtra("position", 0)}));
        }else {
           // Without a list the retry prompt is shown; its button calls initData, which loads the
           // list from TravelBookLogic.
           hideLoadingView(false,false);
        }
        // initShop runs after initTitle, so an empty "action" extra hides the shop image even when
        // isFromShop made it visible.
        initShop(getIntent().getStringExtra("action"));
        showSwitchTravelbookDialog();
        if (recommendPOIBeanListList != null) {
            showLoadingView();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        isFromShop = intent.getBooleanExtra("isFromShop", false);
        recommendPOIBeanListList= (List<RecommendPOIBean>) intent.getSerializableExtra("bean");
        if (recommendPOIBeanListList != null) {
            // The "position" extra must be a valid index into the list, or List.get throws
            // IndexOutOfBoundsException; onCreate reads the same extra again to pick the item to
            // display.
            mCurrRecommendPOIBean= recommendPOIBeanListList.get(intent.getIntExtra("position", 0));
        }
    }

    /**
     * Expects "action" to be JSON whose "data" object holds "image", "name", "url" and "type"; the
     * opt getters give an empty string or 0 for any missing key.
     */
    private void initShop(String action) {
        if (!TextUtils.isEmpty(action)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jObj = jsonObject.optJSONObject("data");
            final String imgUrl = jObj.optString("image");
             final String shopName = jObj.optString("name");
            final String url = jObj.optString("url");
            final int type = jObj.optInt("type");
            Glide.with(this).load(imgUrl).apply(new RequestOptions().placeholder(R.drawable.poiphoto_loading_s)).into(shopImgView);
            // The listener captures the four parsed values and hands them to ShoppingJumpUtils as
            // a new HomeNavRsp on each click.
            shopImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeNavRsp bean=new HomeNavRsp();
                    bean.setUrl(url);
                    bean.setImage(imgUrl);
                    bean.setType(type);
                    bean.setName(shopName);
                    ShoppingJumpUtils.jump(TourRouteActivity.this, bean, null, null, null,
                            -1, null);
                }
            });
        } else {
            shopImgView.setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        View allTourRouteLayout = findViewById(R.id.all_tour_route_layout);
        // Only this entry shows the trip list header with its "more" text and icon; taps on the
        // header reach onClick's travelbook_title_layout case.
        if (isFromShop) {// 外链和购物页面
            shopImgView.setVisibility(View.VISIBLE);
            allTourRouteLayout.setVisibility(View.VISIBLE);

            View titleLayout = findViewById(R.id.travelbook_title_layout);
            TextView tvTitle = titleLayout.findViewById(R.id.title_text);
            tvTitle.setText(R.string.sTrip);
            TextView tvMore = titleLayout.findViewById(R.id.more_tv);
            tvMore.setVisibility(View.VISIBLE);
            ImageView ivMore = titleLayout.findViewById(R.id.more_img);
            ivMore.setVisibility(View.VISIBLE);
        } else {
            shopImgView.setVisibility(View.GONE);
            allTourRouteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before noPicture, initTitle and initListener, which all use the views looked up
     * here.
     */
    private void initView() {
        rlItinerary = findViewById(R.id.rl_itinerary);
        ivItinerary = findViewById(R.id.iv_itinerary);
        rlItinerary1 = findViewById(R.id.rl_itinerary1);
        ivItinerary1 = (ImageView) findViewById(R.id.iv_itinerary1);

        scrollView = findViewById(R.id.scrollview);
        titleLayout = findViewById(R.id.title_layout);
        shopImgView = findViewById(R.id.shop_img);
        backBtn = findViewById(R.id.back_btn);
        titleTv = findViewById(R.id.title_tv);
        picViewpager = findViewById(R.id.pic_view_pager);
        picPageSelectView = findViewById(R.id.pic_page_select_view);
        detailRecyclerView = findViewById(R.id.detail_recycler);
        distance_value_tv = findViewById(R.id.distance_value_tv);
        addrValueTv = findViewById(R.id.addr_value);
        categoryValueTv = findViewById(R.id.category_value);
        readValueTv = findViewById(R.id.read_value);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        detailRecyclerView.setLayoutManager(manager);
        // Only onPageSelected does anything; it keeps the dot indicator in step with both manual
        // swipes and the auto-cycle.
        picViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                picPageSelectView.setSelectIndex(position);
            }
        });
        // View.setOnScrollChangeListener needs API 23, so on older devices the title bar keeps its
        // initial look while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int detailTitleH = Tools.dp2Px(TourRouteActivity.this,20);
                    // Past the threshold the bar turns solid with dark text and the second
                    // itinerary button replaces the first; back under it the original look
                    // returns. A scrollY exactly equal to the threshold changes nothing: with a
                    // threshold of 60 px, stopping at 60 keeps whichever look was set last.
                    if (scrollY > detailTitleH) {
                        titleTv.setTextColor(getColor(R.color.content_text_day));
                        backBtn.setBackground(null);
                        titleLayout.setBackgroundResource(R.drawable.poi_top_bg_day);
                        rlItinerary1.setVisibility(View.VISIBLE);
                        rlItinerary.setVisibility(View.GONE);
                    } else if (scrollY < detailTitleH) {
                        titleTv.setTextColor(getColor(R.color.white));
                        backBtn.setBackgroundResource(R.drawable.white_circle_bg_selected);
                        titleLayout.setBackground(null);
                        rlItinerary1.setVisibility(View.GONE);
                        rlItinerary.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        noResultView = findViewById(R.id.no_result_layout);
        promptImg = findViewById(R.id.prompt_img);
        promptTv = findViewById(R.id.prompt_tv);
        promptBtn = findViewById(R.id.prompt_btn);
        listContentLayout = findViewById(R.id.list_content_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        tripPositionView = findViewById(R.id.travelling_guideline_trip_position_view);
    }
    /**
     * Used only for the picture auto-cycle, so showPicture can clear it with
     * removeCallbacksAndMessages(null) without touching mHandler.
     */
    Handler handler = new Handler();

    private void initViewPagerInfiniteCycle() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || poiDetailInfoBean == null || poiDetailInfoBean.m_lLocalPhotoIds == null) {
                    return;
                }
                // Advances one page per tick but wraps to page 1, not 0, once the next index
                // reaches the photo-id count: with 3 ids the pages run 0, 1, 2, 1, 2, 1 and so on.
                int currentItem = picViewpager.getCurrentItem() + 1;
                int total = poiDetailInfoBean.m_lLocalPhotoIds.length;
                if (currentItem == total) {
                    picViewpager.setCurrentItem(1);
                } else {
                    picViewpager.setCurrentItem(currentItem);
                }
                // Reposts itself every 2000 ms; the loop ends when the activity is finishing, the
                // detail has no photo ids, or a new picture is shown.
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    private void initListener() {
        rlItinerary.setOnClickListener(this);
        rlItinerary1.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        promptBtn.setOnClickListener(this);
        findViewById(R.id.travelbook_title_layout).setOnClickListener(this);
        // Picking a position in the trip strip reopens the switch dialog, which also clears
        // isClickDelDialog, and then requests that item's detail.
        tripPositionView.setClickCallback(new SwitchRecommendPoiAdapter.ClickCallback() {
            @Override
            public void onClickCallback(int position, Object clickData) {
                showSwitchTravelbookDialog();
                getDetailInfo((RecommendPOIBean) clickData);
            }
        });
    }


    /**
     * Reloads the whole list and always opens its first item, since a successful load posts
     * position 0.
     */
    private void initData() {
        showLoadingView();
        TravelBookLogic.getInstance().getTravelBookDataList(new TravelBookLogic.TravelbookCallback() {
            @Override
            public void onDataCallback(boolean isOnlineData, boolean isSuccess, final List<RecommendPOIBean> beanList) {
                TourRouteActivity.this.isOnlineData = isOnlineData;
                if (isSuccess) {
                    // The callback posts through mHandler instead of touching views, so the list
                    // is set up on the main thread, where the activity and mHandler were created,
                    // and only after the finishing checks there.
                    mHandler.sendMessage(mHandler.obtainMessage(INIT_TRAVELBOOK_ITEM_DATA, new Object[]{beanList, 0}));
                } else {
                    // The failure path reaches the UI thread through runOnUiThread before the
                    // retry prompt is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingView(false, false);
                        }
                    });
                }
            }
        });

    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        listContentLayout.setVisibility(View.GONE);
    }

    /**
     * isSuccess false shows the network prompt with a retry button; isSuccess true without data
     * shows the empty prompt with a change-it button; otherwise the content. The button's text
     * doubles as state, because onClick compares it with these two strings to choose between
     * retrying and switching city.
     */
    private void hideLoadingView(boolean isSuccess, boolean hasData) {
        loadingLayout.setVisibility(View.GONE);
        if (isSuccess) {
            if (hasData) {
                listContentLayout.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            } else {
                promptBtn.setText(R.string.sChangeIt);
                promptTv.setText(R.string.sNoTravelBookTip);
                promptImg.setImageResource(R.drawable.icon_travel_blank);
                noResultView.setVisibility(View.VISIBLE);
                listContentLayout.setVisibility(View.GONE);
            }
        } else {
            noResultView.setVisibility(View.VISIBLE);
            promptImg.setImageResource(R.drawable.icon_net_bj);
            promptBtn.setText(R.string.sClickRetry);
            promptTv.setText(R.string.sToastBadNetwork);
        }
    }

    /**
     * Message code for posting an item list; obj must be an Object[] holding the
     * List<RecommendPOIBean> and an Integer index into it.
     */
    private final int INIT_TRAVELBOOK_ITEM_DATA = 1;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Queued messages are dropped once the activity is finishing or destroyed; isDestroyed
            // needs API 17.
            if (TourRouteActivity.this != null && !TourRouteActivity.this.isFinishing() && !TourRouteActivity.this.isDestroyed() && msg.what == INIT_TRAVELBOOK_ITEM_DATA) {
                isClickDelDialog = false;
                Object[] objArr = (Object[]) msg.obj;
                List<RecommendPOIBean> beanList = (List<RecommendPOIBean>) objArr[0];
                // The index must lie inside beanList; the two posters pass either 0 or the
                // intent's position, which getIntentData has already used.
                int poisition = (int) objArr[1];
                // A null or empty list shows the empty prompt rather than the network error.
                if (beanList != null && beanList.size() > 0) {
                    hideLoadingView(true, true);
                    titleTv.setText(beanList.get(poisition).m_strTitle);
                    tripPositionView.setData(beanList, poisition);
                    getDetailInfo(beanList.get(poisition));
                } else {
                    hideLoadingView(true, false);
                }
            }
        }
    };

    /**
     * Builds a new adapter on every request from mCurrRecommendPOIBean, which still holds the
     * previously shown item at this point, then asks for the trip by item id and sequence in the
     * current request language.
     */
    private void getDetailInfo(final RecommendPOIBean recommendPOIBean) {
        dataAdapter= new DetailInfoItemAdapter(this,PoiLogic.getInstance().recommendPOI2InfoBar(mCurrRecommendPOIBean));
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter, this);
        detailRecyclerView.setAdapter(recyclerViewAdapter);
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncGettripDetailById("" + recommendPOIBean.m_lItemId, recommendPOIBean.poiSequence, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean result) {
                // Dismissing the dialog below also sets this flag through its listener, so further
                // responses are dropped until showSwitchTravelbookDialog or a new list message
                // resets it.
                if (isClickDelDialog) {
                    return;
                }
                if(switchTravelbookDialog!=null) {
                    switchTravelbookDialog.dismiss();
                }
                mCurrRecommendPOIBean= recommendPOIBean;
                titleTv.setText(recommendPOIBean.m_strTitle);
                // Any result other than a BasePoiSearcBean wrapping an OnlineObjBean leaves the
                // previous list and pictures in place, although the title has already changed.
                if (result && object != null && object instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                    if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean bean = (OnlineObjBean) basePoiSearcBean.getObj();
                        TripSpecificDetail tripSpecificDetail = bean.getTrip();
                        List guidelists = bean.getGuidelist();
                        // The trip's POI and guide lists become TripPoiInfoBean entries, which are
                        // merged into the detail bean and also handed to the adapter.
                        TripPoiInfoBean[] tripPoiInfoBeans = PoiUtils.getTripInfo(bean.getPoilist(), guidelists, TourRouteActivity.this);
                        poiDetailInfoBean = PoiUtils.getPoiInfoByTripDetail(tripSpecificDetail, recommendPOIBean, tripPoiInfoBeans);
                        // Clears the info-bar rows the new adapter was built with, so the list
                        // holds only the rows added from here on.
                        dataAdapter.getDataList().clear();
                        if(poiDetailInfoBean!=null&&dataAdapter!=null) {
                            dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
                            dataAdapter.setTripInfos(tripPoiInfoBeans);
                            fillGeneraTopInfo(poiDetailInfoBean, recommendPOIBean);
                            // For an online item of a type other than 902, with an online detail
                            // and a non-zero id, the rows end up as view types 21, 22, 20, 5 and
                            // 22, and the nearby searches later append a batch headed by 3 and a
                            // batch headed by 4.
                            if (recommendPOIBean.isOnlineInfo) {
                                fillRecommendPOIData(recommendPOIBean);
                                if (recommendPOIBean.m_OrigPoitype != 902) {
                                    // This local shadows the parameter only inside the if block;
                                    // showPicture below receives the parameter again.
                                    RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                                    recommendPOIBean.viewType = 22;
                                    dataAdapter.getDataList().add(recommendPOIBean);
                                    recyclerViewAdapter.notifyDataSetChanged();
                                }
                            }
                            showPicture(poiDetailInfoBean, recommendPOIBean);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Exception e, String msg) {
                if (isClickDelDialog) {
                    return;
                }
                if (switchTravelbookDialog != null) {
                    switchTravelbookDialog.dismiss();
                }
                // showLoadingView runs first to hide the content layout, which the failure branch
                // of hideLoadingView leaves unchanged; the pair leaves only the network prompt
                // visible.
                showLoadingView();
                hideLoadingView(false, false);
            }
        });
    }

    /**
     * Adds a 21 row for an online item not of type 902, or for another item with a non-zero id
     * whose type is neither a photo-text type nor 902, then continues with the partner rows.
     */
    private void fillRecommendPOIData(RecommendPOIBean recommendPOIBean) {
        if (recommendPOIBean.isOnlineInfo && recommendPOIBean.m_OrigPoitype != 902) {
            RecommendPOIBean poiBean = new RecommendPOIBean();
            poiBean.viewType = 21;
            dataAdapter.getDataList().add(poiBean);
        } else if (!Constant.IsPhotoTextPOIType(recommendPOIBean.m_OrigPoitype) && recommendPOIBean.m_lItemId != 0 && recommendPOIBean.m_OrigPoitype != 902) {
            RecommendPOIBean poiBean = new RecommendPOIBean();
            poiBean.viewType = 21;
            dataAdapter.getDataList().add(poiBean);
        }
        recyclerViewAdapter.notifyDataSetChanged();
        fillPartnerNearby(recommendPOIBean);
    }

    /**
     * Returns true both when there is no adapter list to fill and when online rows were added, and
     * false only for a detail that is not online; getDetailInfo ignores the result. It reads the
     * poiDetailInfoBean field, so it must run after getDetailInfo has set it.
     */
    private boolean fillPartnerNearby(RecommendPOIBean recommendPOIBean) {
        if (dataAdapter == null || dataAdapter.getDataList() == null) {
            return true;
        }
        if (poiDetailInfoBean.isOnLineInfo) {
            if (902 != recommendPOIBean.m_OrigPoitype) {
                RecommendPOIBean infoTiitile = new RecommendPOIBean();
                infoTiitile.viewType = 22;
                dataAdapter.getDataList().add(infoTiitile);
            }
            // The 20 and 5 rows share the same condition, so both appear or neither does.
            if (recommendPOIBean.m_lItemId != 0) {
                RecommendPOIBean poiAnd360 = new RecommendPOIBean();
                poiAnd360.viewType = 20;
                dataAdapter.getDataList().add(poiAnd360);
            }
            if (recommendPOIBean.m_lItemId != 0) {
                RecommendPOIBean recommendPOIBean360 = new RecommendPOIBean();
                recommendPOIBean360.viewType = 5;
                dataAdapter.getDataList().add(recommendPOIBean360);
            }
            // Starts the chained nearby and sponsor searches, whose rows arrive after this method
            // returns.
            fillOnlinePlaceNearby(recommendPOIBean);
            return true;
        }
        return false;
    }

    public void fillOnlinePlaceNearby(final RecommendPOIBean currentRecommendPOIBean) {
        // Converts the item's Mercator m_fPtX and m_fPtY to latitude and longitude for the around
        // search.
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(new MPoint(currentRecommendPOIBean.m_fPtX, currentRecommendPOIBean.m_fPtY));
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat, latLngPoint.dlng, 100000, 0, 5, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean result) {
                // Success or failure, the sponsor search is started first, so it always follows
                // this search and never runs without it.
                fillOnLinePartnerNeaby(currentRecommendPOIBean);
                if (result && object != null && object instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                    if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean bean = (OnlineObjBean) basePoiSearcBean.getObj();
                        List poiForTripBeans = bean.getPoilist();
                        List guidelineInfoBeans = bean.getGuidelist();
                        // Results are converted and given view type 1; the header with view type 3
                        // goes to index 0 so it comes before them.
                        List<RecommendPOIBean> recommendPOIBeanlist = PoiUtils.getRecommendBeanByPoiGuideList(bean.getAdminlist(), poiForTripBeans, guidelineInfoBeans, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendPOIBeanlist, 1);
                        partnerList.clear();
                        partnerList.addAll(recommendPOIBeanlist);
                        RecommendPOIBean poiBean = new RecommendPOIBean();
                        poiBean.viewType = 3;
                        partnerList.add(0, poiBean);
                        // addAll puts the elements into the adapter's own list, so the sponsor
                        // callback's clear of partnerList does not remove these rows.
                        if (dataAdapter != null && recyclerViewAdapter != null) {
                            dataAdapter.getDataList().addAll(partnerList);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {
                fillOnLinePartnerNeaby(currentRecommendPOIBean);
            }
        });
    }

    /**
     * Works like fillOnlinePlaceNearby but for sponsors, with view type 2 for results and 4 for
     * the header; a failure adds nothing and ends the chain.
     */
    public void fillOnLinePartnerNeaby(final RecommendPOIBean currentRecommendPOIBean) {
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(new MPoint(currentRecommendPOIBean.m_fPtX, currentRecommendPOIBean.m_fPtY));
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat, latLngPoint.dlng, 100000, 0, 5, language, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object object, boolean result) {
                if (result && object != null && object instanceof BasePoiSearcBean) {
                    BasePoiSearcBean basePoiSearcBean = (BasePoiSearcBean) object;
                    if (basePoiSearcBean.getObj() != null && basePoiSearcBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean bean = (OnlineObjBean) basePoiSearcBean.getObj();
                        List poiForTripBeans = bean.getPoilist();
                        List guidelineInfoBeans = bean.getGuidelist();
                        List<RecommendPOIBean> recommendPOIBeanlist = PoiUtils.getRecommendBeanByPoiGuideList(bean.getAdminlist(), poiForTripBeans, guidelineInfoBeans, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendPOIBeanlist, 2);
                        partnerList.clear();
                        partnerList.addAll(recommendPOIBeanlist);
                        RecommendPOIBean poiBean = new RecommendPOIBean();
                        poiBean.viewType = 4;
                        partnerList.add(0, poiBean);
                        if (dataAdapter != null && recyclerViewAdapter != null) {
                            dataAdapter.getDataList().addAll(partnerList);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }

    /**
     * Fills the summary rows above the list. The read row is made visible only for a count above
     * 0, and the address row follows whether an address is present. Distance runs from
     * CTopWnd.GetCarPosition to the item's m_fPtX and m_fPtY and is formatted by
     * SearchLogic.getDis.
     */
    private void fillGeneraTopInfo(POIDetailInfoBean poiDetailInfoBean, RecommendPOIBean recommendPI) {
        if (poiDetailInfoBean != null) {
            if (poiDetailInfoBean.m_nReadNum > 0) {
                View rlRead =  findViewById(R.id.rl_read);
                if (rlRead != null) {
                    rlRead.setVisibility(View.VISIBLE);
                }
                if (readValueTv != null) {
                    readValueTv.setText("" + poiDetailInfoBean.m_nReadNum);
                }
            }
            if (TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)) {
                findViewById(R.id.rl_address).setVisibility(View.GONE);
            } else {
               findViewById(R.id.rl_address).setVisibility(View.VISIBLE);
                addrValueTv.setText(poiDetailInfoBean.m_strAddress);
            }
            MPoint lastPoint = CTopWnd.GetCarPosition();
            String dis = SearchLogic.getInstance().getDis(recommendPI.m_fPtX, recommendPI.m_fPtY, lastPoint.x, lastPoint.y);
            distance_value_tv.setText(dis);
            // A non-zero recommended type takes priority over the original type, and any item with
            // a non-zero id then shows the trip label instead: an item with id 7 shows sTrip
            // whatever its type.
            if (recommendPI.m_poiRecommendedType != 0) {
                setTypeByPoitype(categoryValueTv, recommendPI.m_poiRecommendedType);
            } else {
                setTypeByPoitype(categoryValueTv, recommendPI.m_OrigPoitype);
            }
            if (recommendPI.m_lItemId != 0) {
                categoryValueTv.setText(R.string.sTrip);
            }
        }

    }

    private void setTypeByPoitype(TextView categoryValueTv, int poitype) {
        // When setText cannot resolve the id, the exception is swallowed and the view keeps its
        // earlier text.
        int resId=Tools.getPoiTypeTextId(getResources(), poitype, getPackageName());
        try {
            categoryValueTv.setText(resId);
        }catch (Exception e){
            // no text resource for this type
        }
    }


    /**
     * Online details that have photo ids get a list of full and thumbnail URLs; other details let
     * the adapter load photos by local id from the package. The pager is attached only when photo
     * ids exist, and the fuzzy placeholder is used otherwise.
     */
    private void showPicture(final POIDetailInfoBean poiDetailInfoBean, final RecommendPOIBean recommendPI) {
        if (poiDetailInfoBean == null) {
            return;
        }
        if (poiDetailInfoBean.isOnLineInfo && poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
            List<PhotoInfo> listPhotoInfos = new LinkedList<>();
            // URLs are built only when there is one online path per photo id; if the lengths
            // differ the adapter receives an empty list.
            if (poiDetailInfoBean.m_lLocalPhotoIds.length == poiDetailInfoBean.m_sOnlinePhotoPaths.length) {
                for (int i = 0; i < poiDetailInfoBean.m_lLocalPhotoIds.length; i++) {
                    PhotoInfo photoInfo = new PhotoInfo();
                    String path = poiDetailInfoBean.m_sOnlinePhotoPaths[i];

                    // Each URL pair comes from the i-th online path and the i-th photo id, once
                    // with the thumbnail flag false and once with it true.
                    String url = Tools.getOnlinePicUrl(path, poiDetailInfoBean.m_lLocalPhotoIds[i] + "", false);
                    String thumUrl = Tools.getOnlinePicUrl(path, poiDetailInfoBean.m_lLocalPhotoIds[i] + "", true);
                    photoInfo.setThumUrl(thumUrl);
                    photoInfo.setUrl(url);
                    listPhotoInfos.add(photoInfo);
                }
            }
            picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, listPhotoInfos);
            if (listPhotoInfos.size() > 1) {
                picPageSelectView.setPageCount(listPhotoInfos.size(), R.layout.page_select_blue_view);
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
        // A plain tap opens the preview at the tapped position and a grid tap opens the grid
        // screen. Online details send only the photo list, while local details also send the
        // package id, photo ids, paths and zip path.
        picAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
            @Override
            public void imageClick(boolean isGrid, int position, List<PhotoInfo> listPhotoInfo) {
                if (!isGrid) {
                    Intent intent = new Intent(mActivity, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", position);
                    intent.putExtra("title", recommendPI.m_strTitle);
                    if (poiDetailInfoBean.isOnLineInfo) {
                        intent.putExtra("linePictures", (Serializable) listPhotoInfo);
                    } else {
                        intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
                        intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
                        intent.putExtra("linePictures", (Serializable) listPhotoInfo);
                        intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
                        intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
                        intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
                        intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, ShowImageGridViewActivity.class);
                    intent.putExtra("title", recommendPI.m_strTitle);
                    if (poiDetailInfoBean.isOnLineInfo) {
                        intent.putExtra("linePictures", (Serializable) listPhotoInfo);
                    } else {
                        intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
                        intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
                        intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
                        intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
                        intent.putExtra("linePictures", (Serializable) listPhotoInfo);
                        intent.putExtra("zipFullPath", recommendPI.m_sZipFullPath);
                        intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
                    }
                    startActivity(intent);
                }
            }
        });
        // Stops the previous item's auto-cycle before the adapter is replaced, so only the cycle
        // started below can run.
        handler.removeCallbacksAndMessages(null);
        if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
            picViewpager.setAdapter(picAdapter);
            // The dot indicator and the 2-second auto-cycle start only when there are at least two
            // photo ids.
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
     * Clamps a negative m_nTopFuzzyPhotoType to 0 on the bean itself, then names the placeholder
     * "poiphoto_" plus that type, so type 3 gives "poiphoto_3".
     */
    private void noPicture(POIDetailInfoBean poiDetailInfoBean) {
        picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, null);
        if (poiDetailInfoBean.m_nTopFuzzyPhotoType < 0)
            poiDetailInfoBean.m_nTopFuzzyPhotoType = 0;
        String fuzzyIcon = "poiphoto_" + poiDetailInfoBean.m_nTopFuzzyPhotoType;
        picAdapter.setNoPic(true, -1);
        picAdapter.setFuzzyIcon(fuzzyIcon);
        picViewpager.setAdapter(picAdapter);
    }

    /**
     * 默认旅程配图
     */
    private void noPicture() {
        // Called from onCreate before any detail arrives, so the pager shows this fixed drawable
        // until showPicture or noPicture(bean) sets a new adapter.
        picAdapter = new PoiViewPagerAdapter(mActivity, null, 0, null);
        picAdapter.setNoPic(true, R.drawable.icon_travel_bj);
        picViewpager.setAdapter(picAdapter);
    }

    @Subscribe
    public void onEventMainThread(SearchResultClickEvent event) {
        // A search result click sets the current package from the map centre and reloads the list,
        // which reopens at position 0.
        if (event != null) {
            Tools.SetCurrentPackageId(CTopWnd.GetMapCenterPackageId());
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.prompt_btn:
                // Relies on the button text set by hideLoadingView to tell a load failure from an
                // empty list.
                if (promptBtn.getText().toString().equals(getString(R.string.sClickRetry))) {
                    initData();
                }else if(promptBtn.getText().toString().equals(getString(R.string.sChangeIt))) {
                    SwitchCityActivity.actionStart(mActivity);
                }
                break;
            case R.id.rl_itinerary:
            case R.id.rl_itinerary1:
                // When the adapter has no tripView yet, a tap on either itinerary button does
                // nothing.
                if (dataAdapter != null && dataAdapter.tripView != null) {
                    dataAdapter.tripView.clickRoutePlan();
                }
                break;
            case R.id.tour_layout:
                startActivity(new Intent(mActivity, TripFragmentActivity.class));
                break;
            case R.id.travelbook_title_layout://进入旅程列表
                Bundle bundle = new Bundle();
                bundle.putString("fragmentName", WaterTouristRouteFragment.class.getName());
                bundle.putString("title", getString(R.string.sTrip));
                bundle.putInt("showColumn", 2);
                WaterTourActivity.startWaterTourActivity(this,bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it; every show clears isClickDelDialog so the next detail
     * response is applied, and every dismissal sets it again through the listener.
     */
    private void showSwitchTravelbookDialog() {
        isClickDelDialog = false;
        if (switchTravelbookDialog == null) {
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
}

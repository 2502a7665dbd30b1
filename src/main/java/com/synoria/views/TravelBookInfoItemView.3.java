package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.fragments.water.WaterTouristRouteFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail view of a travel book item: sets up its views, fills in its title and
 * handles the top info and photo areas.
 */
public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private LayoutInflater mInflater;
    private PoiDetailInfoItemView.DetailItemClickListener clickListener;
    private View view;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private DetailInfoItemAdapter dataAdapter;
    private View topInfoView,topView,topDivider,loadingView;
    private InfoBarItem infoItem;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;
    private boolean isShowPoiBottomInfoView = true;
    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private int screenHeight;
    private int showMaxHeight;
    private int transToolType;
    private BitmapUtils bitmapUtils;
    private LinearLayout scrollChildLayout;
    private TextView hotelBoldPrice;
    //geneal poi view
    private TextView addressTextView;

    private TextView detailNameTv, boldPoiTitle;
    private ImageView detailIconBtn;
    private ImageView detailIconBtnSocial;
    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;

    private RoundedImageView poiImg;
    private View poiImgBg;
    private ImageView poiBackBtn;
    private ImageView hideImg;
    private View topFl;
    private ImageView  leftBtn, rightBtn;
    private ImageView preImg, nextImg;
    private View llTakePicture;
    private CircleImageView userAvatarImg;
    private View userLaout;
    private TextView userNameTv;
    private TextView userTimeTv;
    private TextView userCityTv;
    private CustomUrlTextView userDescTv;
    private ViewPager poiViewpager;
    private ImageView topBigSponsorImg;
    private MPoint point;
    private View actionBarView;
    private InnerScrollView innerScrollView;
    private InnerScrollView.ScrollViewListener innerScrollListener;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private DetailViewCallBack detailCallBack;
    private TravelbookPoiBottomInfoView poiBottomInfoView;

    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback() {
        @Override
        public void callReviewValue(float gpsValue, int count) {
            poiBottomInfoView.setReviewValue(gpsValue,count);
        }
    };

    private InformationView.InformationViewCallback informationViewCallback = new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };

    public void initView() {
        // Inflated with no parent, so the layout's root layout_* attributes are dropped and
        // addView applies this LinearLayout's defaults.
        view = mInflater.inflate(com.synoria.worldlist.R.layout.my_poi_info_travelbook_item, null);
        addView(view);
        // infoItem, clickListener and detailCallBack are read here, and infoItem is read again
        // below, so all must be set before initView; a null infoItem fails at the type check.
        poiBottomInfoView = (TravelbookPoiBottomInfoView) view.findViewById(com.synoria.worldlist.R.id.poi_bottom_info_view);
        poiBottomInfoView.setIsPoi(true);
        poiBottomInfoView.setInfoBarItem(infoItem);
        poiBottomInfoView.setDetailItemClickListener(clickListener);
        poiBottomInfoView.setDetailViewCallBack(detailCallBack);
        loadingView = view.findViewById(com.synoria.worldlist.R.id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.detail_recycler);
        LinearLayoutManager layoutManager  = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the review and information callbacks only after poiBottomInfoView is
        // assigned above, so those callbacks can write to it once they fire.
        dataAdapter = new DetailInfoItemAdapter(mContext, infoItem);
        dataAdapter.setDetailItemView(this);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        dataAdapter.setInformationViewCallback(informationViewCallback);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter,mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
        innerScrollView = (InnerScrollView)view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        scrollChildLayout = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);

        hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);

        // A top price marks the item as a hotel; the flag is only ever raised here, never cleared.
        if(isShowTopPrice) {
            isHotel = true;
        }
        detailNameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.detail_TextView);
        boldPoiTitle = (TextView) view.findViewById(com.synoria.worldlist.R.id.poi_title);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);
        detailIconBtnSocial = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_social);
        detail_iconbutton_social_container = view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_social_container);
        detailIconBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton);
        detailIconBtn.setOnClickListener(this);
        detail_iconbutton_container = view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_container);
        detailIconBtnSocial.setOnClickListener(this);

        leftBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_slide_left_button);
        rightBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_slide_right_button);
        // The side buttons follow the flags as they stand now; changing them after initView has no
        // effect on visibility.
        leftBtn.setVisibility(isShowLeftBtn ? VISIBLE : GONE);
        rightBtn.setVisibility(isShowRightBtn ? VISIBLE : GONE);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        poiBackBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider = view.findViewById(com.synoria.worldlist.R.id.top_divider);
        hideImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.hide_img);
        hideImg.setVisibility(View.VISIBLE);
        poiImg = (RoundedImageView) view.findViewById(com.synoria.worldlist.R.id.poi_img);
        poiImg.setOnClickListener(this);
        poiImgBg = view.findViewById(com.synoria.worldlist.R.id.poi_img_bg);
        poiImgBg.setOnClickListener(this);
        poiImgBg.setVisibility(View.VISIBLE);
        topInfoView = view.findViewById(com.synoria.worldlist.R.id.poi_top_view);
        topFl = view.findViewById(com.synoria.worldlist.R.id.top_fl);
        topFl.setOnClickListener(this);
        // innerScrollListener and viewPageChangeListener are handed over as they stand during
        // initView; setting them later does not reach the views.
        innerScrollView. setScrollViewListener(innerScrollListener);
        // This container becomes the recycler's header at the end of initView, so the top view and
        // the optional shop view scroll with the list, in the order they are added.
        View reviewView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.review_container,null);
        LinearLayout lyReView = (LinearLayout)reviewView.findViewById(com.synoria.worldlist.R.id.reviews_container);
        // 902: photo-style POI type handled like the photo/text types
        if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || 902 == infoItem.m_OrigPoitype) {
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_photo_model, null);
            dataAdapter.setTravelBookCallback(new TravelBookView.TravelBookCallback() {
                @Override
                public void onDataChange(InfoBarItem poiItem) {
                    // The adapter can swap in a new item; the photo branch keeps this view
                    // pointing at it before reloading.
                    infoItem = poiItem;
                    getDetailInfo();
                }
            });
            lyReView.addView(topView);
            initPhotoInfoView(topView);
        }
        else
        {
            //general poi
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_general_top_travelbook_layout, null);
            lyReView.addView(topView);
            initGeneraTopView(topView);
        }

        // The shop view goes under the top view in the header. Only an empty shopActionStr hides
        // the shop row. Unparsable JSON or a missing "data" object leaves the row shown but
        // unfilled.
        if(infoItem.isFromShop){
            View shopView = mInflater.inflate(com.synoria.worldlist.R.layout.tourist_shop_layout, null);
            lyReView.addView(shopView);
            shopView.setVisibility(View.VISIBLE);
            shopView.findViewById(com.synoria.worldlist.R.id.more_tour_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("fragmentName",WaterTouristRouteFragment.class.getName());
                    mBundle.putString("title",mContext.getString(R.string.sMore507));
                    // Opens the tour list in WaterTourActivity with two columns and the "more"
                    // title.
                    mBundle.putInt("showColumn", 2);
                    WaterTourActivity.startWaterTourActivity(mContext,mBundle);
                }
            });
            ImageView shopImage = (ImageView)shopView.findViewById(com.synoria.worldlist.R.id.img_view);
            TextView shopName = (TextView)shopView.findViewById(com.synoria.worldlist.R.id.tv_name);
            if(!TextUtils.isEmpty(infoItem.shopActionStr)){
                JSONObject json = null;
                try {
                    json = new JSONObject(infoItem.shopActionStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject dataObj = json == null ? null : json.optJSONObject("data");
                if (dataObj != null) {
                    // optString gives "" and optInt gives 0 for missing keys, so partial data
                    // still builds a jump target.
                    final String image = dataObj.optString("image");
                    final String name = dataObj.optString("name");
                    final String urlStr = dataObj.optString("url");
                    final int type = dataObj.optInt("type");

                    // Circle-cropped, cached in memory and on disk, with a loading placeholder
                    // until the image arrives.
                    Glide.with(mContext).load(image)
                            .apply(new RequestOptions()
                                    .circleCrop()
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.poiphoto_loading_s)).into(shopImage);

                    shopName.setText(name);
                    shopImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeNavRsp homeNavRsp = new HomeNavRsp();
                            homeNavRsp.setUrl(urlStr);
                            homeNavRsp.setImage(image);
                            homeNavRsp.setType(type);
                            homeNavRsp.setName(name);
                            ShoppingJumpUtils.jump(mContext, homeNavRsp,null,null,null,-1,null);
                        }
                    });
                }
            }else{
                View shopLayout = shopView.findViewById(com.synoria.worldlist.R.id.shop_layout);
                shopLayout.setVisibility(GONE);
            }
        }
        // The header is added only after every child is in lyReView.
        recyclerViewAdapter.addHeaderView(lyReView);
        setPoiIcon(poiImg, DateUtils.isDayNight(), true);
        fillTitleView();
    }


    public void setIsShowPoiBottomInfoView(boolean isShowPoiBottomInfoView) {
        this.isShowPoiBottomInfoView = isShowPoiBottomInfoView;
        // Needs initView first, since poiBottomInfoView is assigned there; the flag is stored too.
        poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? VISIBLE : GONE);
    }

    /**
     * Title order: remark, then simple name, then result text, then the POI type's label, then the
     * generic string. Both title views always get the same text.
     */
    private void fillTitleView() {
        if (!TextUtils.isEmpty(infoItem.remark)) {
            detailNameTv.setText(infoItem.remark);
            boldPoiTitle.setText(infoItem.remark);
        }else {
            if (!TextUtils.isEmpty(infoItem.m_strSimpleName)) {
                detailNameTv.setText(infoItem.m_strSimpleName);
                boldPoiTitle.setText(infoItem.m_strSimpleName);
            } else if (!TextUtils.isEmpty(infoItem.m_strResultText)) {
                detailNameTv.setText(infoItem.m_strResultText);
                boldPoiTitle.setText(infoItem.m_strResultText);
            } else if (infoItem.m_OrigPoitype != 0) {
                // Type 174 gets an empty title instead of a type label.
                if (infoItem.m_OrigPoitype == 174) {
                    detailNameTv.setText("");
                    boldPoiTitle.setText("");
                } else {
                    int poiTypeTextId = Tools.getPoiTypeTextId(mContext.getResources(), infoItem.m_OrigPoitype, mContext.getPackageName());
                    // With no label for the type the titles keep whatever text they had.
                    if(poiTypeTextId != 0){
                        detailNameTv.setText(mContext.getString(poiTypeTextId));
                        boldPoiTitle.setText(mContext.getString(poiTypeTextId));
                    }
                }
            }else {
                detailNameTv.setText(mContext.getString(R.string.s201));
                boldPoiTitle.setText(mContext.getString(R.string.s201));
            }
        }
        // The cast requires this view to be built with an Activity context.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        showDetailIconImage(transToolType, typedArray);
    }

    public void initViewP(int screenHeight, int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        this.screenHeight = Tools.getScreenHeight(mContext);

        // pager height at a 16:9 ratio of the given size
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) poiViewpager.getLayoutParams();
        // 0.5625 is 9/16, so the pager is 16:9 against the screenHeight argument, not the field
        // set just above; for example 1920 gives 1080. The cast assumes the pager's parent is a
        // FrameLayout.
        layoutParams.height = (int)(screenHeight*0.5625);

        // The same LayoutParams object goes to the pager, the take-picture area and the photo
        // buttons, so all three share this height. Needs initView first, since poiViewpager is
        // only assigned there.
        poiViewpager.setLayoutParams(layoutParams);
        if(llTakePicture != null) {
            llTakePicture.setLayoutParams(layoutParams);
        }
        // Only the general top layout assigns fl_photo_buttons; for photo/text types it stays null
        // and is skipped.
        if(fl_photo_buttons != null) {
            fl_photo_buttons.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the stored height after rotation or another configuration change; the pager
        // height is not recomputed here.
        screenHeight = Tools.getScreenHeight(mContext);
    }

    /**
     * Sets up the photo/text top layout. actionBarView, preImg, nextImg, llTakePicture and
     * poiViewpager are shared with the general layout, and whichever layout was inflated owns
     * them.
     */
    private void initPhotoInfoView(View poiPhotoView) {
        actionBarView = poiPhotoView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        preImg = (ImageView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.preImg);
        preImg.setOnClickListener(this);
        nextImg = (ImageView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.nextImg);
        nextImg.setOnClickListener(this);
        userLaout =  poiPhotoView.findViewById(com.synoria.worldlist.R.id.user_layout);
        userLaout.setOnClickListener(this);
        userNameTv = (TextView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
        userTimeTv = (TextView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.time_tv);
        userCityTv = (TextView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.city_tv);
        userDescTv = (CustomUrlTextView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.user_desc);
        // The description is cut to five lines with a trailing ellipsis.
        userDescTv.setMovementMethod();
        userDescTv.setMaxLines(5);
        userDescTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Clicking the description behaves the same as clicking the user row.
        userDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLaout.performClick();
            }
        });
        llTakePicture = poiPhotoView.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        userAvatarImg = (CircleImageView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.user_img);
        poiViewpager = (ViewPager) poiPhotoView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);
        addressTextView = (TextView) poiPhotoView.findViewById(com.synoria.worldlist.R.id.show_user_address);
        poiPhotoView.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);
    }

    //general poi
    private TextView typeValueTv, addrValueTv, telValueTv;
    private View rlTel;
    private ImageView hotelStarImage;
    private ImageView taxiImage;
    private View fl_photo_buttons;
    private TextView giftTv;
    private View giftLL;


    /**
     * Sets up the general top layout; it alone assigns the gift, type, address, phone, taxi,
     * sponsor and photo-button views.
     */
    private void initGeneraTopView(View poiGeneralView) {
        giftTv  = (TextView)poiGeneralView.findViewById(R.id.textview_boobuz_gift);
        giftLL = poiGeneralView.findViewById(R.id.ll_boobuz_gift);
        giftLL.setOnClickListener(this);
        actionBarView = poiGeneralView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        preImg = (ImageView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.preImg);
        preImg.setOnClickListener(this);
        nextImg = (ImageView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.nextImg);
        nextImg.setOnClickListener(this);
        llTakePicture = poiGeneralView.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        poiViewpager = (ViewPager) poiGeneralView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);

        typeValueTv = (TextView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.category_value);
        addrValueTv = (TextView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.addr_value);
        taxiImage = (ImageView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.taxi_icon_btn);
        taxiImage.setOnClickListener(this);

        rlTel = poiGeneralView.findViewById(com.synoria.worldlist.R.id.rl_cate_tel);
        rlTel.setOnClickListener(this);
        hotelStarImage = (ImageView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.type_star_iamge);
        telValueTv = (TextView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.tel_value);

        topBigSponsorImg = (ImageView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.topBigSponsorImg);
        fl_photo_buttons = poiGeneralView.findViewById(com.synoria.worldlist.R.id.fl_photo_buttons);
        poiGeneralView.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);

        View rl_distance = poiGeneralView.findViewById(com.synoria.worldlist.R.id.rl_distance);
        // The distance row is filled only when the item belongs to no trip (trip id 0 or below)
        // and a position fix exists.
        if(infoItem.m_lTripId <=0 && SynoriaApplication.isPositionSuccess) {
            rl_distance.setVisibility(VISIBLE);
            TextView dis_value = (TextView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.dis_value);
            MPoint point = CTopWnd.GetCarPosition();
            // Coordinates are narrowed to float for the distance lookup.
            String distance = SearchLogic.getInstance().getDis((float) infoItem.m_fx, (float) infoItem.m_fy, point.x, point.y);
            String distane2current = String.format(mContext.getString(R.string.sDistanceToYou), distance);
            // A POI tapped on the map shows only the distance to you. Others show their own
            // distance followed by it in brackets, e.g. "2 km (…)".
            if(infoItem.isClickMapPOI) {
                dis_value.setText(distane2current);
            }else {
                // A missing distance, null or the literal "null", hides the row; the text is still
                // set but not shown.
                if (infoItem.poiDistance == null || infoItem.poiDistance.equals("null")) {
                    rl_distance.setVisibility(GONE);
                }
                dis_value.setText(infoItem.poiDistance + " (" + distane2current + ")");
            }
        }

        // Sponsored POIs show the brand image in place of the take-picture area.
        if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
            String resourceName = Tools.getPoiTypeWithSubImgId2(infoItem.m_poiSponsorType, infoItem.m_iconName, "");
            PoiLogic.getInstance().displayPoiBrandPic(mContext, resourceName, bitmapUtils, topBigSponsorImg, true);
            topBigSponsorImg.setVisibility(VISIBLE);
            llTakePicture.setVisibility(GONE);
        }
    }

}

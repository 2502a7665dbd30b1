package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.login.R;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View view;
	private View topView;
    private int transToolType;

    private PoiBaseInfoView poiBaseInfoView;
    private RecommendPoiBottomView recommendPoiBottomView;
    private PoiBottomInfoView poiBottomInfoView;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private DetailInfoItemAdapter dataAdapter;
    private LinearLayout scrollChildLayout;
    private InnerScrollView innerScrollView;
    private ImageView iv_street_scape;
    private View loadingView;
    private View detail_iconbutton_container;
    private TextView hotelBoldPrice;
    private int showMaxHeight;
    private int screenHeight;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;
    private View detail_iconbutton_social_container;
    private ImageView detailIconBtnSocial;
    private RelativeLayout llViewPage;
    private ImageView detailIconBtn;
    private View topDivider;
    private View topInfoView;
    private View topFl;
    private View actionBottomLayoutContainer;
    private View actionBottomLayout;
    private TextView detailNameTv;
    private TextView boldPoiTitle;
    //photo
    private View userLaout;
    private CircleImageView userAvatarImg;
    private TextView userNameTv;
    private TextView userTimeTv;
    private TextView userCityTv;
    private CustomUrlTextView userDescTv;
    private ViewPager poiViewpager;
    private TextView addressTextView;
    private TextView baseInfoPoiNameTv;
    private TextView picShowPoiNameTv;
    private View llTakePicture;
    private View picOverlayLayout;
    private View fl_photo_buttons;
    private View actionBarView;
    TextView lookDetail;
    private ImageView poiBackBtn;
    private boolean isShowPoiBottomInfoView = true;

    /**
     * Passes the gid reported by an InformationView row on to the bottom bar's business hours.
     */
    private InformationView.InformationViewCallback informationViewCallback = new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(String gid) {
            poiBottomInfoView.setBusinessHours(gid);

        }
    };
    private InnerScrollView.ScrollViewListener innerScrollListener;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private PoiBottomInfoView.PoiBottomBtnClickCallback poiBottomBtnClickCallback;
    private DetailItemClickListener clickListener;
    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private InfoBarItem infoItem;
    private DetailViewCallBack detailCallBack;

    /**
     * Appends one viewType 21 entry per call, so calling twice adds two rows. Must follow
     * initView, which creates dataAdapter. The whole list is then rebound.
     */
    public void fillReservation(){
        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
        recommendPOIBean.viewType = 21;
        dataAdapter.getDataList().add(recommendPOIBean);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Listeners get a completion event for the current play id before playback itself is stopped.
     */
    public void stopInformationTTS(){
        DetailInfoEventBean detailInfoEventBean = new DetailInfoEventBean();
        detailInfoEventBean.setComplete(true);
        detailInfoEventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
        InformationTTSLogic.getInstance().notifyLanguageChange(detailInfoEventBean);
        PoiUtils.stopInformationTTS();
    }
    /**
     * Reads mInflater, mContext, infoItem, the listeners, the callbacks and the left/right button
     * flags once. All of them must be set before this call. infoItem must not be null.
     */
    public void initView() {
        // With a null parent, the root's XML layout attributes are dropped. addView then applies
        // this LinearLayout's default params.
        view = mInflater.inflate(com.synoria.worldlist.R.layout.my_poi_info_item, null);
        addView(view);
        poiBottomInfoView = (PoiBottomInfoView) view
                .findViewById(com.synoria.worldlist.R.id.poi_bottom_info_view);
        actionBottomLayoutContainer = view.findViewById(com.synoria.worldlist.R.id.action_bottom_layout_container);
        actionBottomLayout = view.findViewById(com.synoria.worldlist.R.id.action_bottom_layout);
        view.findViewById(com.synoria.worldlist.R.id.layout_bottom_customer_service).setOnClickListener(this);
        poiBottomInfoView.setIsPoi(true);
        poiBottomInfoView.setInfoBarItem(infoItem);
        poiBottomInfoView.setSearchOrModifyView(infoItem);
        poiBottomInfoView.setDetailItemClickListener(clickListener);
        poiBottomInfoView.setDetailViewCallBack(detailCallBack);
        poiBottomInfoView.setChangeCallback(new PoiBottomInfoView.ChangeCallback() {
            @Override
            public void onFavoriteChange() {
                isExistFavorite();
            }

            @Override
            public void onLikeChange(boolean like) {
                // recommendPoiBottomView may be absent. poiBaseInfoView is used unchecked and must
                // be set before a like change arrives.
                if (recommendPoiBottomView != null) {
                    recommendPoiBottomView.setLike(like);
                }
                poiBaseInfoView.setLikeView(like);
            }
        });
        poiBottomInfoView.setPoiBottomBtnClickCallback(poiBottomBtnClickCallback);
        loadingView = view.findViewById(com.synoria.worldlist.R.id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.detail_recycler);
        llViewPage = (RelativeLayout) view.findViewById(com.synoria.worldlist.R.id.ll_viewpage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        dataAdapter = new DetailInfoItemAdapter(mContext, infoItem);
        dataAdapter.setDetailItemView(this);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        dataAdapter.setInformationViewCallback(informationViewCallback);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter, mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
        innerScrollView = (InnerScrollView) view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        scrollChildLayout = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);
        hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
        // isShowTopPrice must be set before initView. This only ever turns isHotel on, never off.
        if (isShowTopPrice) {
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
        poiBottomInfoView.setIsShowPreImg(isShowLeftBtn);
        poiBottomInfoView.setIsShowNextImg(isShowRightBtn);
        poiBackBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider = view.findViewById(com.synoria.worldlist.R.id.top_divider);
        topInfoView = view.findViewById(com.synoria.worldlist.R.id.poi_top_view);
        topFl = view.findViewById(com.synoria.worldlist.R.id.top_fl);
        topFl.setOnClickListener(this);
        innerScrollView.setScrollViewListener(innerScrollListener);
        View reviewContainer = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.review_container, null);
        // addView below throws if the child already has a parent. So this works only while
        // reviews_container is the root of review_container.
        LinearLayout reviews_container = (LinearLayout) reviewContainer.findViewById(com.synoria.worldlist.R.id.reviews_container);
        // photo/text POIs and type 902 use the photo layout, everything else the general one
        if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || infoItem.m_OrigPoitype == 902) {
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_photo_model, null);
            reviews_container.addView(topView);
            initPhotoInfoView(topView);
        } else {
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_general_top_layout, null);
            reviews_container.addView(topView);
            initGeneraTopView(topView);
        }
        llViewPage.addView(reviews_container);
        iv_street_scape = (ImageView) view.findViewById(com.synoria.worldlist.R.id.iv_street_scape);
        // Draws the street-scape image above its overlapping siblings so it also receives the
        // clicks.
        iv_street_scape.bringToFront();
        iv_street_scape.setOnClickListener(this);
        // Runs last because it writes into the title views located earlier in this method.
        fillTitleView();
    }

    /**
     * Any exception while checking is treated as not being in this mode.
     */
    private boolean isHelicopterMode(){
        try {
            // mode 2 is the helicopter mode of MapActivity
            if(mContext instanceof MapActivity && ((MapActivity)mContext).currMode == 2){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * In helicopter mode a hide request becomes a show. The bottom view can't be hidden there, and
     * the stored flag always matches the real visibility.
     */
    public void setIsShowPoiBottomInfoView(boolean show) {
        if(!show &&isHelicopterMode()){
            show=true;
        }
        isShowPoiBottomInfoView = show;
        poiBottomInfoView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Name precedence is remark, then simple name, then result text, then the POI type's name.
     * Type 174 gets an empty title. Type 0 falls back to s201. If the type has no text id, all
     * four titles are left unchanged.
     */
    private void fillTitleView() {
        if (!TextUtils.isEmpty(infoItem.remark)) {
            picShowPoiNameTv.setText(infoItem.remark);
            baseInfoPoiNameTv.setText(infoItem.remark);
            detailNameTv.setText(infoItem.remark);
            boldPoiTitle.setText(infoItem.remark);
        } else if (!TextUtils.isEmpty(infoItem.m_strSimpleName)) {
            picShowPoiNameTv.setText(infoItem.m_strSimpleName);
            baseInfoPoiNameTv.setText(infoItem.m_strSimpleName);
            detailNameTv.setText(infoItem.m_strSimpleName);
            boldPoiTitle.setText(infoItem.m_strSimpleName);
        } else if (!TextUtils.isEmpty(infoItem.m_strResultText)) {
            baseInfoPoiNameTv.setText(infoItem.m_strResultText);
            picShowPoiNameTv.setText(infoItem.m_strResultText);
            detailNameTv.setText(infoItem.m_strResultText);
            boldPoiTitle.setText(infoItem.m_strResultText);
        } else if (infoItem.m_OrigPoitype != 0) {
            if (infoItem.m_OrigPoitype == 174) {
                baseInfoPoiNameTv.setText("");
                picShowPoiNameTv.setText("");
                detailNameTv.setText("");
                boldPoiTitle.setText("");
            } else {
                int names = Tools.getPoiTypeTextId(mContext.getResources(),
                        infoItem.m_OrigPoitype, mContext.getPackageName());
                if (names != 0) {
                    baseInfoPoiNameTv.setText(mContext.getString(names));
                    picShowPoiNameTv.setText(mContext.getString(names));
                    detailNameTv.setText(mContext.getString(names));
                    boldPoiTitle.setText(mContext.getString(names));
                }
            }
        } else {
            baseInfoPoiNameTv.setText(mContext.getString(R.string.s201));
            picShowPoiNameTv.setText(mContext.getString(R.string.s201));
            detailNameTv.setText(mContext.getString(R.string.s201));
            boldPoiTitle.setText(mContext.getString(R.string.s201));
        }
        //update the theme
        TypedArray typed = ThemeChangeLogic.getViewTyped((Activity)mContext);
        showDetailIconImage(transToolType,typed);
    }

    /**
     * poiViewpager must already be non-null here. It is assigned in initPhotoInfoView. The casts
     * require these views to sit in FrameLayout parents.
     */
    public void initViewP(int widthPixels, int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        screenHeight = Tools.getScreenHeight(mContext);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) poiViewpager
                .getLayoutParams();
        // Height is 9:16 of the given width, truncated to int. For example, 1080 px wide gives
        // 1080 * 0.5625 = 607.5, so 607 px.
        params.height = (int) (widthPixels * 0.5625);
        poiViewpager.setLayoutParams(params);
        if (picOverlayLayout != null) {
            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) picOverlayLayout.getLayoutParams();
            overlayParams.height = params.height;
            picOverlayLayout.setLayoutParams(params);
        }
        if (fl_photo_buttons != null) {
            fl_photo_buttons.setLayoutParams(params);
        }

        if (llTakePicture != null) {
            if (lookDetail != null && lookDetail.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams takePicParams = (FrameLayout.LayoutParams) llTakePicture.getLayoutParams();
                // When the look-detail link shows, the take-picture area is 30dp shorter at the
                // top and at the bottom. If 30dp converts to 90 px, a 607 px pager leaves 607 -
                // 180 = 427 px.
                takePicParams.height = params.height - Tools.dip2px(mContext, 30) * 2;
                llTakePicture.setLayoutParams(takePicParams);
            } else {
                llTakePicture.setLayoutParams(params);
            }

        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // screenHeight is cached in initViewP, so it is re-read after rotation or other
        // configuration changes.
        screenHeight = Tools.getScreenHeight(mContext);
    }

    private void initPhotoInfoView(View picInfoView) {
        actionBarView = picInfoView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        userLaout = picInfoView.findViewById(com.synoria.worldlist.R.id.user_layout);
        userLaout.setOnClickListener(this);
        userNameTv = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
        userTimeTv = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.time_tv);
        userCityTv = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.city_tv);
        userDescTv = (CustomUrlTextView) picInfoView.findViewById(com.synoria.worldlist.R.id.user_desc);
        userDescTv.setMovementMethod();
        userDescTv.setMaxLines(5);
        // Together with the five-line limit, long descriptions end with an ellipsis.
        userDescTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        userDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the description acts exactly like tapping the user row.
                userLaout.performClick();
            }
        });
        llTakePicture = picInfoView.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        userAvatarImg = (CircleImageView) picInfoView.findViewById(com.synoria.worldlist.R.id.user_img);
        poiViewpager = (ViewPager) picInfoView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        // Replaces any earlier page listener. viewPageChangeListener must be assigned before
        // initView or no listener is attached.
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);
        addressTextView = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.show_user_address);
        picInfoView.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);
    }
}

package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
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
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;

/**
 * POI detail card. It shows a RecyclerView whose header is a photo-style or general top view, plus
 * a bottom info bar fed by the reviews and information rows. This class handles clicks for its own
 * child views.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean isShowLeftBtn;
    private boolean isShowRightBtn;
    private View view;
    private TextView detailNameTv;
    private TextView boldPoiTitle;
    private ImageView detailIconBtnSocial;
    private View detail_iconbutton_social_container;
    private ImageView detailIconBtn;
    private View detail_iconbutton_container;
    private ImageView preImg;
    private ImageView nextImg;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private View topDivider;
    private View topInfoView;
    private View topFl;
    private View topView;
    private View fl_photo_buttons;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;

    private RecyclerView recyclerView;
    private DetailInfoItemAdapter dataAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private View loadingView;
    private boolean isShowPoiBottomInfoView = true;
    private ImageView hideImg;
    private InnerScrollView innerScrollView;
    private int showMaxHeight;
    private DetailInfoItemView.DetailItemClickListener clickListener;
    private TextView addressTextView;
    private TextView telValueTv;
    private TextView addrValueTv;
    private TextView typeValueTv;
    private ViewPager poiViewpager;
    private View llTakePicture;
    private CircleImageView userAvatarImg;
    private RoundedImageView poiImg;
    private View poiImgBg;
    private View actionBarView;
    private TextView userNameTv;
    private TextView userTimeTv;
    private TextView userCityTv;
    private View userLaout;
    private CustomUrlTextView userDescTv;
    private ImageView topBigSponsorImg;
    private ImageView taxiImage;
    private View rlTel;
    private View giftLL;
    private TextView giftTv;
    private ImageView poiBackBtn;
    private InfoBarItem infoItem;
    private TextView hotelBoldPrice;
    private ImageView hotelStarImage;
    private DetailViewCallBack detailCallBack;
    private BitmapUtils bitmapUtils;
    private int screenHeight;
    private LinearLayout scrollChildLayout;
    private PoiBottomInfoView poiBottomInfoView;
    private TravelBookDetailBean travelBookDetailBean;
    Handler mHanler;
    private int transToolType;

    public void stopInformationTTS()
    {
        // Marks the item that is currently playing as complete and notifies listeners before
        // playback is stopped.
        DetailInfoEventBean detailInfoEventBean=new DetailInfoEventBean();
        detailInfoEventBean.setComplete(true);
        detailInfoEventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
        InformationTTSLogic.getInstance();
        InformationTTSLogic.notifyLanguageChange(detailInfoEventBean);
        PoiUtils.stopInformationTTS();
    }

    /**
     * mInflater, mContext and infoItem must already be set, since they are used unguarded below.
     * The view fields used by other methods exist only after this runs.
     */
    public void initView()
    {
        // Inflated with a null root, so the layout_ attributes on the XML root are not applied.
        // addView gives it default params.
        view = mInflater.inflate(com.synoria.worldlist.R.layout.my_poi_info_item, null);
        addView(view);
        poiBottomInfoView= (PoiBottomInfoView) view.findViewById(com.synoria.worldlist.R.id.poi_bottom_info_view);
        poiBottomInfoView.setIsPoi(true);
        poiBottomInfoView.setInfoBarItem(infoItem);
        poiBottomInfoView.setDetailItemClickListener(clickListener);
        poiBottomInfoView.setDetailViewCallBack(detailCallBack);
        loadingView = view.findViewById(com.synoria.worldlist.R.id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.detail_recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        dataAdapter=new DetailInfoItemAdapter(mContext,infoItem);
        dataAdapter.setDetailItemView(this);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        dataAdapter.setInformationViewCallback(informationViewCallback);
        recyclerViewAdapter=new LRecyclerViewAdapter(dataAdapter,mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
         innerScrollView= (InnerScrollView) view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        scrollChildLayout= (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);
        hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
        // This only ever turns isHotel on; a false isShowTopPrice leaves it unchanged.
        if(isShowTopPrice){
            isHotel = true;
        }
        detailNameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.detail_TextView);
        boldPoiTitle= (TextView) view.findViewById(com.synoria.worldlist.R.id.poi_title);
        detailNameTv.setOnClickListener(this);
        boldPoiTitle.setOnClickListener(this);
        detailIconBtnSocial = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_social);
        detail_iconbutton_social_container =  view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_social_container);
        detailIconBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton);
        detailIconBtn.setOnClickListener(this);
        detail_iconbutton_container =  view.findViewById(com.synoria.worldlist.R.id.detail_iconbutton_container);
        detailIconBtnSocial.setOnClickListener(this);
        leftBtn = (ImageView) view
                .findViewById(com.synoria.worldlist.R.id.detail_slide_left_button);
        rightBtn  = (ImageView) view
                .findViewById(com.synoria.worldlist.R.id.detail_slide_right_button);
        // The left and right buttons follow flags that must be set before initView.
        leftBtn.setVisibility(isShowLeftBtn?VISIBLE:GONE);
        rightBtn.setVisibility(isShowRightBtn?VISIBLE:GONE);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        poiBackBtn = (ImageView) view.findViewById(com.synoria.worldlist.R.id.poi_back_btn);
        poiBackBtn.setOnClickListener(this);
        topDivider= view.findViewById(com.synoria.worldlist.R.id.top_divider);
        hideImg= (ImageView) view.findViewById(com.synoria.worldlist.R.id.hide_img);
        hideImg.setVisibility(View.VISIBLE);
        poiImg = (RoundedImageView) view.findViewById(com.synoria.worldlist.R.id.poi_img);
        poiImg.setOnClickListener(this);
        poiImgBg =  view.findViewById(com.synoria.worldlist.R.id.poi_img_bg);
        poiImgBg.setOnClickListener(this);
        poiImgBg.setVisibility(View.VISIBLE);
        topInfoView= view.findViewById(com.synoria.worldlist.R.id.poi_top_view);
        topFl =  view.findViewById(com.synoria.worldlist.R.id.top_fl);
        topFl.setOnClickListener(this);
        innerScrollView.setScrollViewListener(innerScrollListener);
        // Only the reviews_container view is kept as the list header. The top view chosen below
        // goes inside it.
        LinearLayout topViewContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.review_container,null).findViewById(com.synoria.worldlist.R.id.reviews_container);
        // Photo/text POI types and type 902 get the photo layout; all others get the general
        // layout. Each branch fills a different set of view fields, and the fields of the other
        // branch stay null.
        if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || infoItem.m_OrigPoitype == 902)
        {
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_photo_model, null);
            topViewContainer.addView(topView);
            initPhotoInfoView(topView);
        }else
        {
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_general_top_layout, null);
            topViewContainer.addView(topView);
            initGeneraTopView(topView);
        }
        // The header is added before any data rows, so it always sits first in the list.
        recyclerViewAdapter.addHeaderView(topViewContainer);
        setPoiIcon(poiImg, DateUtils.isDayNight(),true);
        //bold title
        fillTitleView();
    }
    /**
     * Needs initView first, or poiBottomInfoView is null.
     */
    public void setIsShowPoiBottomInfoView(boolean isShowPoiBottomInfoView){
        this.isShowPoiBottomInfoView = isShowPoiBottomInfoView;
        poiBottomInfoView.setVisibility(isShowPoiBottomInfoView?VISIBLE:GONE);
    }
    /**
     * Forwards the rating and review count found by the reviews row to the bottom info bar.
     */
    private ReviewsView.ReviewsViewCallback reviewsViewCallback=new ReviewsView.ReviewsViewCallback() {
        @Override
        public void callReviewValue(float reviewValue, int totalNumbers) {
            poiBottomInfoView.setReviewValue(reviewValue,totalNumbers);
        }
    };
    /**
     * Forwards business hours from the information row to the bottom info bar.
     */
    private InformationView.InformationViewCallback informationViewCallback=new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(final String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };
    /**
     * Title order is remark, then simple name, then result text, then the POI type's text, then
     * string s201. Type 174 clears the title. An unknown type (resId 0) leaves whatever text the
     * layout had.
     */
    private void fillTitleView(){
        if(!TextUtils.isEmpty(infoItem.remark)){
            detailNameTv.setText(infoItem.remark);
            boldPoiTitle.setText(infoItem.remark);
        }else if(!TextUtils.isEmpty(infoItem.m_strSimpleName)){
            detailNameTv.setText(infoItem.m_strSimpleName);
            boldPoiTitle.setText(infoItem.m_strSimpleName);
        }else if(!TextUtils.isEmpty(infoItem.m_strResultText)){
            detailNameTv.setText(infoItem.m_strResultText);
            boldPoiTitle.setText(infoItem.m_strResultText);
        }else if(infoItem.m_OrigPoitype != 0){
            if (174 == (infoItem.m_OrigPoitype)) {
                detailNameTv.setText("");
                boldPoiTitle.setText("");
            } else {
                int resId = Tools.getPoiTypeTextId(mContext.getResources(), infoItem.m_OrigPoitype, mContext.getPackageName());
                if (resId != 0) {
                    detailNameTv.setText(mContext.getString(resId));
                    boldPoiTitle.setText(mContext.getString(resId));
                }
            }
        }else{
            detailNameTv.setText(mContext.getString(R.string.s201));
            boldPoiTitle.setText(mContext.getString(R.string.s201));
        }
        // The cast requires mContext to be an Activity, otherwise this throws ClassCastException.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(((Activity)mContext));
        showDetailIconImage(transToolType ,typedArray);
    }
    private InnerScrollView.ScrollViewListener innerScrollListener;

    private Runnable loadBootomDataRunnable=new Runnable() {
        @Override
        public void run() {
           fillPartnerNearby();
        }
    };

    public void initViewP(int width,int showMax){
        this.showMaxHeight = showMax;
        screenHeight = Tools.getScreenHeight(mContext);
        // poiViewpager is only assigned while initView builds the top view, so this must run after
        // initView. The cast needs the pager's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) poiViewpager.getLayoutParams();
        // 0.5625 is 9/16, so the pager is 16:9 for the given width: 1080 gives 607.5, truncated to
        // 607. The same LayoutParams instance is then shared with the take-picture view and the
        // photo-button frame, so all three get this height.
        params.height = (int) (width*0.5625);
        poiViewpager.setLayoutParams(params);
        if(llTakePicture != null) {
            this.llTakePicture.setLayoutParams(params);
        }
        if(fl_photo_buttons != null){
            fl_photo_buttons.setLayoutParams(params);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = Tools.getScreenHeight(mContext);
    }

    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private void initPhotoInfoView(View view){
        actionBarView = view.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        preImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.preImg);
        preImg.setOnClickListener(this);
        nextImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.nextImg);
        nextImg.setOnClickListener(this);
        userLaout = view.findViewById(com.synoria.worldlist.R.id.user_layout);
        userLaout.setOnClickListener(this);
        userNameTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.user_name_tv);
        userTimeTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.time_tv);
        userCityTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.city_tv);
        userDescTv = (CustomUrlTextView) view.findViewById(com.synoria.worldlist.R.id.user_desc);
        userDescTv.setMovementMethod();
        // Long descriptions are cut to five lines with a trailing ellipsis.
        userDescTv.setMaxLines(5);
        userDescTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Tapping the description acts like tapping the user row.
        userDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLaout.performClick();
            }
        });
        llTakePicture = view.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        userAvatarImg = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.user_img);
        poiViewpager = (ViewPager) view.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);
        addressTextView = (TextView) view.findViewById(com.synoria.worldlist.R.id.show_user_address);
        view.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);
    }
    private void initGeneraTopView(View view){
        giftTv = (TextView) view.findViewById(R.id.textview_boobuz_gift);
        giftLL = view.findViewById(R.id.ll_boobuz_gift);
        giftLL.setOnClickListener(this);
        actionBarView = view.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        preImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.preImg);
        preImg.setOnClickListener(this);
        nextImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.nextImg);
        nextImg.setOnClickListener(this);
        llTakePicture = view.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        poiViewpager = (ViewPager) view.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);
        typeValueTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.category_value);
        addrValueTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.addr_value);
        taxiImage = (ImageView) view.findViewById(com.synoria.worldlist.R.id.taxi_icon_btn);
        taxiImage.setOnClickListener(this);
        rlTel = view.findViewById(com.synoria.worldlist.R.id.rl_cate_tel);
        rlTel.setOnClickListener(this);
        hotelStarImage = (ImageView) view.findViewById(com.synoria.worldlist.R.id.type_star_iamge);
        telValueTv = (TextView) view.findViewById(com.synoria.worldlist.R.id.tel_value);
        topBigSponsorImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.topBigSponsorImg);
        fl_photo_buttons = view.findViewById(com.synoria.worldlist.R.id.fl_photo_buttons);
        view.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);
        View rl_distance=view.findViewById(com.synoria.worldlist.R.id.rl_distance);
        // The distance row is handled only for items without a trip id (zero or less). Otherwise
        // it keeps its layout visibility.
        if(infoItem.m_lTripId<=0)
        {
            rl_distance.setVisibility(View.VISIBLE);
            TextView dis_value = (TextView) view.findViewById(com.synoria.worldlist.R.id.dis_value);
            // Distance is measured from the car position to the POI coordinates, narrowed to
            // float.
            MPoint carMPoint = CTopWnd.GetCarPosition();
            String dis = SearchLogic.getInstance().getDis((float)infoItem.m_fx, (float)infoItem.m_fy, carMPoint.x, carMPoint.y);
            String itemText = String.format(mContext.getString(R.string.sDistanceToYou), dis);
            if(infoItem.isClickMapPOI) {
                dis_value.setText(itemText);
            }else{
                // When the distance is missing or the literal "null", the row is hidden, but its
                // text is still set below.
                if (infoItem.poiDistance == null || infoItem.poiDistance.equals("null")) {
                    rl_distance.setVisibility(View.GONE);
                }
                dis_value.setText(infoItem.poiDistance + " (" + itemText + ")");
            }
        }
        // Sponsored POIs show the brand image in place of the take-picture entry.
        if (Constant.isSponsorType(infoItem.m_poiSponsorType)) {
            String subTypeImgId = Tools.getPoiTypeWithSubImgId2(infoItem.m_poiSponsorType, infoItem.m_iconName, "");
            PoiLogic.getInstance().displayPoiBrandPic(mContext, subTypeImgId, bitmapUtils, topBigSponsorImg, true);
            topBigSponsorImg.setVisibility(VISIBLE);
            llTakePicture.setVisibility(GONE);
        }
    }

    /**
     * Rows go after the header. Type 902 gets a row of viewType 19 and never a viewType 21 row.
     * Other items get a viewType 21 row when online info is loaded, or when the type is not
     * photo/text and the POI id is nonzero.
     */
    private void fillRecommendPOIData()
    {
        if(902 == infoItem.m_OrigPoitype){
            RecommendPOIBean nearbyBean=new RecommendPOIBean();
            nearbyBean.viewType = 19;
            dataAdapter.getDataList().add(nearbyBean);
        }

        if(infoItem.isLoadOnLineInfo &&  infoItem.m_OrigPoitype != 902) {
            RecommendPOIBean containerBean=new RecommendPOIBean();
            containerBean.viewType = 21;
            dataAdapter.getDataList().add(containerBean);
        }else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && infoItem.m_nPoiId != 0 && infoItem.m_OrigPoitype != 902) {
            RecommendPOIBean containerBean=new RecommendPOIBean();
            containerBean.viewType = 21;
            dataAdapter.getDataList().add(containerBean);
        }
        recyclerViewAdapter.notifyDataSetChanged();
        // The bottom data loads 200 ms after the list refresh. mHanler must be set before this
        // runs. Each call queues one more run, because nothing pending is removed first.
        mHanler.postDelayed(loadBootomDataRunnable,200);
    }


}

package com.synoria.views;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detail panel for a point of interest.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private boolean isSlide = true;
    private Timer        timer           = new Timer();
    private AutoPlayTask autoTask;


    private boolean       isPlaying    = false;
    /**
     * Grows on every auto-play tick and is never wrapped itself; AutoPlayTask takes it modulo the
     * photo count to get a page index.
     */
    private int           pagePosition = 0;
    private List<PhotoInfo> linePicture  = new ArrayList<>();
    private String lineInfoStr;
    private String lineGeneInfoStr;
    private String linePicStr;
    private String photoName = "";
    private int currPos;
    private boolean bFlushPhoto;

    private ImageView bottomLikeImg;
    private boolean sendReview = true;
    private int showMaxHeight;
    private boolean isOpen;
    private int screenHeight;
    private boolean isShowLeftBtn, isShowRightBtn;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;
    private boolean isShowPoiBottomInfoView = true;

    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback() {

        // Forwards the rank and review count reported by the reviews section to the bottom info
        // bar.
        @Override
        public void callReviewValue(float rank, int reviewCount) {
           poiBottomInfoView.setReviewValue(rank, reviewCount);
        }
    };

    private InformationView.InformationViewCallback informationViewCallback=new InformationView.InformationViewCallback() {
        // Copies the open or closed shop time reported by the information section into the bottom
        // info bar.
        @Override
        public void informationCallback(String openOrCloseShopTime) {
            poiBottomInfoView.setBusinessHours(openOrCloseShopTime);
        }
    };

    /**
     * Posted so the nearby partner rows can be filled later instead of during the current call.
     */
    private Runnable loadBootomDataRunnable = new Runnable() {
        @Override
        public void run() {
            fillPartnerNearby();
        }
    };

    /**
     * Advances the photo pager, cycling over the online and the local photos.
     */
    public class AutoPlayTask extends TimerTask {

        /**
         * Runs on the Timer thread, so it only posts the page index to mHanler; the page change
         * itself happens on the handler's thread.
         */
        @Override
        public void run() {
            if (linePicture != null) {
                // Message 6 carries the page index in arg1. With 3 online photos and 2 local photo
                // ids the cycle length is 5, so pagePosition 7 sends index 2.
                mHanler.sendMessage(mHanler.obtainMessage(
                        6, pagePosition
                                % (linePicture.size() + (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length)), 0));
                // Incremented after sending, so the first tick shows index 0 and each later tick
                // moves one page on.
                pagePosition++;
            }

        }
    }

    public interface DetailItemClickListener {
        void onClick(int position);
    }

    private MPoint point = null;
    private boolean hasLikeRecord;
    private LikeRecordBean recordBean;
    private ProgressBar likeProgress;
    private BitmapUtils bitmapUtils;
    private POIDetailInfoBean poiDetailInfoBean;
    private InfoBarItem infoItem;
    private LayoutInflater mInflater;
    private Context mContext;
    private PoiViewPagerAdapter poiAdapter = null;
    private TourPoiView tourPoiView;
    private PlacePatnerView placePartnerView;
    private DetailViewCallBack detailCallBack;
    private ImageView rightBtn;
    private int resId;
    private ImageView poiBackBtn;
    private String sThumbURL;
    private NewTripBean tripBean;


    private ImageView likeImg;
    private ImageView preImg;
    private ImageView nextImg;
    public int favoriteDbId;
    private boolean hasUnCorrect;
    private boolean bDisplaying;
    private boolean isSendingLike, isSendingDislike;
    private String fuzzyIconName;
    private boolean hasCorrect;

    private InnerScrollView.ScrollViewListener innerScrollListener;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    private Runnable loadOnlineNearbyRun = new Runnable() {
        @Override
        public void run() {
            // Does nothing until both adapters exist. Otherwise it appends the whole partnerList
            // to the adapter data and then refreshes the wrapping adapter so the new rows are
            // drawn.
            if (dataAdapter == null || recyclerViewAdapter == null) {
                return;
            }
            dataAdapter.getDataList().addAll(partnerList);
            recyclerViewAdapter.notifyDataSetChanged();
        }
    };
    TrafficTypeChangeListener trafficTypeChangeListener;


    /**
     * Receives online data pushed for any POI. Only a PoiFlushBean for the POI shown here reaches
     * flushData.
     */
    OnLineDataListener lineDataListener = new OnLineDataListener() {
        @Override
        public void flushOnLineData(Object object) {
            // Drops the update while the POI data is not loaded yet, and also drops updates whose
            // POI id differs from the item shown.
            PoiFlushBean poiFlushBean = (PoiFlushBean) object;
            if (poiFlushBean == null || poiDetailInfoBean == null) {
                return;
            }
            long poiId = infoItem.m_nPoiId;
            if (poiFlushBean.getPoiId() == poiId) {
                flushData(poiFlushBean);
            }
        }
    };

    private boolean lazyDataIsDo = false;

    // Fills the detail list once, on the first run after the POI data is available.
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            try {
                // The flag is set before any filling, so later runs of this Runnable do nothing.
                // That includes a run that ended part-way through an exception.
                if (lazyDataIsDo == false&&poiDetailInfoBean!=null&&dataAdapter!=null) {
                    lazyDataIsDo = true;
                    dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
                    if(travelBookDetailBean!=null){
                        dataAdapter.setTravelBookbean(travelBookDetailBean);
                    }
                    dataAdapter.setTripInfos(tripInfos);
                    dataAdapter.setInformationData(poiDetailInfoBean, filterBean);
                    dataAdapter.setReservationData(detailCallBack, bitmapUtils, detailInfoItemView, filterBean);
                    // Type 902 always gets an extra row of view type 19 appended at the end of the
                    // detail list.
                    if (infoItem.m_OrigPoitype == 902) {
                        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                        recommendPOIBean.viewType = 19;
                        dataAdapter.getDataList().add(recommendPOIBean);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (infoItem.isLoadOnLineInfo) {
                        fillRecommendPOIData();
                        // The view type 22 row is added only for online items that are not type
                        // 902, so a 902 item never gets both extra rows.
                        if (infoItem.m_OrigPoitype != 902) {
                            RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                            recommendPOIBean.viewType = 22;
                            dataAdapter.getDataList().add(recommendPOIBean);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Photo-text types, items with POI id 0 and type 902 get the nearby
                        // partner list; every other offline item gets recommended POIs.
                        if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || infoItem.m_nPoiId == 0 || infoItem.m_OrigPoitype == 902) {
                            fillPartnerNearby();
                        } else {
                            fillRecommendPOIData();
                        }
                    }
                }
            }catch (Exception e)
            {

            }
        }
    };
    private TripPoiInfoBean[] tripInfos;
    private LatLngPoint latLngPoint;

    private View actionBarView;
    private TextView addrValueTv;
    private TextView addressTextView;
    private TextView boldPoiTitle;
    private View bottomBookView;
    private View bottomInfoView;
    private View bottomView;
    private ImageView correctImg;
    private DetailInfoItemAdapter dataAdapter;
    private ImageView detailIconBtn;
    private ImageView detailIconBtnSocial;
    private TextView detailNameTv;
    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;
    private ImageView favImg;
    private long favServerPoiId;
    private StaticPOIInfo favStaticPoiInfo;
    private TextView favTv;
    private FilterConditionBean filterBean;
    private View fl_photo_buttons;
    private View genearTopView;
    private Runnable getDetailRunn;
    private View giftLL;
    private TextView giftTv;
    private ImageView hideImg;
    private TextView hotelBoldPrice;
    private ImageView hotelStarImage;
    private InnerScrollView innerScrollView;
    private ImageView leftBtn;
    private View llCorrectView;
    private View llInCorrectView;
    private View llTakePicture;
    private View loadingView;
    private View photoLikeLayout;
    private PoiBottomInfoView poiBottomInfoView;
    private RoundedImageView poiImg;
    private View poiImgBg;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private ViewPager poiViewpager;
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private View rlTel;
    private LinearLayout scrollChildLayout;
    private TextView showLikeView;
    private ImageView taxiImage;
    private TextView telValueTv;
    private ImageView topBigSponsorImg;
    private View topDivider;
    private View topFl;
    private View topInfoView;
    private View topView;
    private TravelBookDetailBean travelBookDetailBean;
    private ImageView tripLikeImg;
    private View tripLikeLayout;
    private TextView typeValueTv;
    private ImageView unCorrectImg;
    private CircleImageView userAvatarImg;
    private TextView userCityTv;
    private CustomUrlTextView userDescTv;
    private View userLaout;
    private TextView userNameTv;
    private TextView userTimeTv;
    private View view;
    /**
     * Collected separately and copied into the adapter's list by loadOnlineNearbyRun, so the
     * adapter list grows by the full list on each run.
     */
    private List<RecommendPOIBean> partnerList = new LinkedList<>();
    public final int TRAFFIC_LIKE;
    public final int TRAFFINC_UNLIKE;
    public final int TRIP_LIKE;
    private final int COMPLETE;
    private final int CANCLE;
    private final int FILL_TOP_VIEW;
    private final int SHOW_TOAST;
    private final int PAGE_CODE;
    private final int LOAD_INFO;
    private final int LOAD_PRODUCT;
    private final int ONLINE_RECOMMENDATION;
    private final int LIKE_CLICK;
    private final int LOAD_UPDATE;
    private final int CHECK_IN;
    private final int DISLIKE;
    private final int IS_EXIST_FAVORITE;
    Handler mHanler;
    private View.OnTouchListener filpperTouchListener;
    boolean isHavaOnLinePicture;
    private int updatePoiCode;
    private DetailItemClickListener clickListener;
    private int transToolType;
    private String currentTime;
    private DetailInfoItemView detailInfoItemView;

}

package com.synoria.views;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.PoiLikeRecordBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.utils.PlayVoiceListening;
import com.synoria.im.tablebean.ConversationBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.StreetScapeBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private PoiBaseInfoView poiBaseInfoView;
    private TourPoiView tourPoiView;
    private ImageView detailIconBtn,detailIconBtnSocial;
    private View detail_iconbutton_container, detail_iconbutton_social_container;
    private InnerScrollView innerScrollView;
    private TextView detailNameTv;
    private TextView hotelBoldPrice, boldPoiTitle;
    private TextView addressTextView;
    private View topView, actionBarView, bottomInfoView, topDivider, topInfoView, topFl;
    private View bottomBookView;
    private View actionBottomLayout, actionBottomLayoutContainer;
    private ImageView poiBackBtn;
    private TextView picShowPoiNameTv,baseInfoPoiNameTv;
    private LinearLayout picShowHotelStarContainer;
    private View picShowPoiNameStarLayout;
    private CircleImageView userAvatarImg;
    private TextView userNameTv, userCityTv, userTimeTv, picScoreTv;
    private CustomUrlTextView userDescTv;
    private View userLaout;
    private PageSelectView pageSelectView;
    private ViewPager poiViewpager;
    private POIDetailInfoBean poiDetailInfoBean;
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private PoiViewPagerAdapter poiAdapter;
    private int showMaxHeight;
    private int screenHeight;
    private View loadingView;
    private boolean bDisplaying;
    private String fuzzyIconName;
    private boolean showTitle;
    private boolean isSendingLike;
    private boolean isSendingDislike;
    private DetailViewCallBack detailCallBack;
    private InfoBarItem infoItem;
    private FilterConditionBean filterBean;
    private ImageView topBigSponsorImg;
    private BitmapUtils bitmapUtils;
    private LatLngPoint latLngPoint;
    private MPoint point;
    private boolean isLike;
    private InnerScrollView.ScrollViewListener innerScrollListener;
    private LikeRecordBean recordBean;
    private ViewPager.OnPageChangeListener viewPageChangeListener;
    boolean isHavaOnLinePicture;
    private int updatePoiCode;
    TrafficTypeChangeListener trafficTypeChangeListener;
    private boolean isOpen;
    private PoiBottomInfoView poiBottomInfoView;
    private PoiLikeRecordBean poiLikeRecordBean;
    private PoiBaseInfoView.PoiBaseBtnClickCallback poiBaseBtnClickCallback;
    private PoiBottomInfoView.PoiBottomBtnClickCallback poiBottomBtnClickCallback;
    private DetailItemClickListener clickListener;
    private boolean isShowLeftBtn, isShowRightBtn;
    private RelativeLayout llViewPage;
    private int transToolType;
    private RecyclerView recyclerView;
    private View bottomView;
    private PlacePatnerView placePartnerView;
    private RecommendPoiBottomView recommendPoiBottomView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private DetailInfoItemAdapter dataAdapter;
    private TravelBookDetailBean travelBookDetailBean;
    private TripPoiInfoBean[] tripInfos;
    private NewTripBean tripBean;
    private View read_layout;
    private TextView read_tv;
    private ImageView iv_street_scape;
    private ArrayList<StreetScapeBean> streetScapeBeans;
    private boolean isSlide = true;
    private AutoPlayTask autoTask;
    private Timer timer = new Timer();
    private RelativeLayout rlLoudSpeak;
    private ImageView ivLoudSpeak;
    TextView lookDetail;
    private boolean isPlaying = false;
    private String currentTime;
    private AnimationDrawable voiceAnimation;
    private int pagePosition = 0;
    ConversationBean conversationBean;
    private boolean bFlushPhoto;
    private String photoName = "";
    private View view;
    private View fl_photo_buttons;
    private View llTakePicture;
    private View picOverlayLayout;
    private LinearLayout scrollChildLayout;
    private View taxiIconLayout;
    private ImageView taxiImage;
    private Runnable getDetailRunn;
    private int resId;
    public int favoriteDbId;
    private long favServerPoiId;
    private StaticPOIInfo favStaticPoiInfo;
    private long poiBoundUsrId = -1L;
    /**
     * Upper bound on how many pages AutoPlayTask cycles through.
     */
    private int picLimited = 10;
    private String sThumbURL;
    private int currPos;
    private PoiDetailInfoItemView detailInfoItemView;

    private static final int TTS_COMPLETE = 22;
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
    private final int LOAD_UPDATE;
    private final int CHECK_IN;
    private final int IS_EXIST_FAVORITE;
    private final int IS_EXIST_LIKE;
    private final int START_PLAY;
    private final int STOP_PLAY;
    private final int START_ANIM;
    private final int SHOW_CUSTOMER_SERVICE_BUTTON;
    Handler mHandler;
    private View.OnTouchListener filpperTouchListener;
    private String dataUrl;
    private List<PhotoInfo> linePicture = new ArrayList<>();
    private boolean sendReview = true;
    private boolean isHotel = false;

    private boolean isShowTopPrice = false;
    public interface DetailItemClickListener{
        void onClick(int itemId);
        void updataItem(int itemId, boolean refresh);
    }

    /**
     * Timer task that advances the photo pager. It runs on the Timer thread, so it only posts a
     * page index to mHandler and never touches views itself.
     */
    public class AutoPlayTask extends TimerTask
    {
        @Override
        public void run()
        {

            if(null != linePicture)
            {
                // Counts local photos plus online pictures. A null local id array counts as zero.
                int sum = (poiDetailInfoBean.m_lLocalPhotoIds == null?0:poiDetailInfoBean.m_lLocalPhotoIds.length) + linePicture.size();

                // At most picLimited pages rotate. For example, 3 local and 12 online pictures
                // give 15, which is capped to 10.
                if(sum >= picLimited )
                    sum = picLimited;

                // With no pictures there is nothing to show, and this return also keeps the modulo
                // below from dividing by zero.
                if(sum == 0)
                    return;

                // 6: switch the pager to the given page
                mHandler.sendMessage(mHandler.obtainMessage(6, pagePosition % sum, 0));
                // pagePosition keeps growing and the modulo wraps it. For example, with sum 10, a
                // position of 23 selects page 3.
                pagePosition ++;
            }
        }
    }

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * TTS events arrive for any POI, so only events whose id matches this view's item are
     * forwarded to the handler.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {
        @Override
        public void ttsStatusChanged(DetailInfoEventBean eventBean) {
            if(eventBean == null){
                return;
            }
            if(eventBean.getPoiId() == infoItem.m_nPoiId){
                // Completion takes priority over the playing flag. Otherwise the state becomes
                // message 23 while playing and message 21 when not.
                if(eventBean.isComplete()){
                    mHandler.sendEmptyMessage(TTS_COMPLETE);
                }else{
                    if(eventBean.isPlaying()){
                        mHandler.sendEmptyMessage(23);
                    }else{
                        mHandler.sendEmptyMessage(21);
                    }
                }
            }
        }
    };

    private boolean isShowPoiBottomInfoView = true;

    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback() {
        // The UI updates are posted through runOnUiThread, so mContext must be an Activity or the
        // cast fails.
        @Override
        public void callReviewValue(final float rank, final int reviewCount) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "##0.0" always keeps one integer digit and one decimal, so 0.5 gives "0.5"
                    // and 12.34 gives "12.3".
                    String rankText = new DecimalFormat("##0.0").format(rank);
                    String scoreText = rankText + " " + mContext.getString(R.string.sScore);
                    Spannable span = new SpannableString(scoreText);
                    // Only the text after the rank and its space, the score label, is set to 12dp.
                    // The rank itself keeps the view's own size.
                    span.setSpan(new AbsoluteSizeSpan(12, true), (rankText + " ").length(), scoreText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    picScoreTv.setText(span);
                    read_layout.setVisibility(VISIBLE);
                    poiBottomInfoView.setReviewValue(rank, reviewCount);
                }
            });
        }
    };

    private InformationView.InformationViewCallback informationViewCallback = new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };


     /**
      * Closing the notification is treated the same as the speech finishing: both send
      * TTS_COMPLETE.
      */
     private PlayVoiceListening.PlayFinishedListener listener = new PlayVoiceListening.PlayFinishedListener() {
        @Override
        public void notificationClosed() {
            mHandler.sendEmptyMessage(TTS_COMPLETE);
        }

    };

     private Runnable loadBootomDataRunnable = new Runnable() {
        @Override
        public void run() {
           fillPartnerNearby();
        }
    };

    private List<RecommendPOIBean> partnerList = new LinkedList<>();

    private Runnable loadOnlineNearbyRun = new Runnable() {
        @Override
        public void run() {
            // The nearby list is appended only once both adapters exist. Before that the partners
            // are not added on this run.
            if(dataAdapter != null && recyclerViewAdapter != null){
                dataAdapter.getDataList().addAll(partnerList);
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    };


    OnLineDataListener lineDataListener = new OnLineDataListener() {
        @Override
        public void flushOnLineData(Object obj) {
            if(obj == null)
                return;
            // The listener expects a PoiFlushBean. Any other object type throws ClassCastException
            // here.
            PoiFlushBean poiFlushBean = (PoiFlushBean)obj;
            if(poiFlushBean == null){
                return;
            }
            // Flushes are ignored until the detail bean has been loaded, so flushData never runs
            // against an empty detail.
            if(poiDetailInfoBean == null)
                return;
            long poiID = infoItem.m_nPoiId;
            // Online data for other POIs is delivered to every view, and only the matching id is
            // applied.
            if(poiFlushBean.getPoiId() == poiID){
                flushData(poiFlushBean);
            }
        }
    };

    private boolean lazyDataIsDo = false;
    /**
     * One-shot fill of the detail list, deferred so the view can appear before the heavy adapter
     * setup.
     */
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            try{
            // The flag is set before any work. If a later step throws, the rest is skipped and the
            // runnable does not try again.
            if(!lazyDataIsDo && (poiDetailInfoBean!=null) && (dataAdapter!=null)){
                lazyDataIsDo = true;
                // The detail bean is handed to the adapter before the information and reservation
                // data that are built from it.
                dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
                if(travelBookDetailBean!=null){
                    dataAdapter.setTravelBookbean(travelBookDetailBean);
                }
                dataAdapter.setTripInfos(tripInfos);
                dataAdapter.setInformationData(poiDetailInfoBean,filterBean);
                dataAdapter.setReservationData(detailCallBack, bitmapUtils,detailInfoItemView, filterBean);

                // For type 902 an extra item with viewType 19 is appended, and the list is
                // refreshed right away.
                if(902 == infoItem.m_OrigPoitype){
                    RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                    recommendPOIBean.viewType = 19;
                    dataAdapter.getDataList().add(recommendPOIBean);
                    recyclerViewAdapter.notifyDataSetChanged();
                }
                // The call-center info and the reservation section are loaded only for type 171 or
                // for types that Constant.IsClassicPoiType accepts.
                if(171 == infoItem.m_OrigPoitype || Constant.IsClassicPoiType(infoItem.m_nPoiId, infoItem.m_OrigPoitype)){
                    loadCallcenterInfo();
                    fillReservation();
                }
                // The nearby partners are filled for every POI type, after the type-specific
                // sections.
                fillPartnerNearby();
            }
             }catch (Exception ex){

            }
        }
    };
}

/*
 * Shows one point-of-interest detail page: a header with photo pager, title and action buttons,
 * added as the header of a RecyclerView whose rows DetailInfoItemAdapter renders. The constructor
 * decides whether details load online; getDetailInfo then builds POIDetailInfoBean online or from
 * CTopWnd on CommonApplication.zorroHandler and posts FILL_TOP_VIEW, which runs loadTopView on
 * mHanler. For the page whose tag equals currPos it also posts lazyLoadRunn, which appends the
 * list rows once. Like, dislike, update-permission, online-info and auto-play results reach the
 * view as mHanler messages. recycleView unregisters listeners and releases the timer, messages and
 * adapters.
 */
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
import com.common.jnibean.MPoint;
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
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.login.R;
import android.graphics.Color;
import com.common.download.DownloadMapUtils;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.MathLib;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.common.utils.tools.CommonTools;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.adapters.LoadDataCallBack;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.AdminBean;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.dorlanor.bean.PoiBean;
import android.content.Intent;
import com.synoria.db.LikeOperDb;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ViewHolder;
import com.synoria.map.logics.POIOnlineDataLogic;
import android.text.Html;
import android.text.Spanned;
import com.common.CommonApplication;
import com.common.utils.CommonUtils;
import com.synoria.map.onlinemap.IMergePOIDataCallBack;
import com.synoria.map.onlinemap.OnLineRequest;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidObjBean;
import com.dorlanor.bean.TripSpecificDetail;
import de.greenrobot.event.EventBus;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.logics.MapLogic;
import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;
import com.synoria.bean.InformationJumpBean;
import com.synoria.map.AddToMyTripActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SocketServiceImp;
import com.lidroid.xutils.exception.HttpException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.google.gson.Gson;
import org.json.JSONArray;
import android.text.SpannableString;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import com.synoria.utils.UnitConvert;
import java.util.Collections;

/**
 * Detail panel for a point of interest.
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener {
    private boolean isSlide = true;
    /**
     * Runs AutoPlayTask every 1500 ms. A cancelled java.util.Timer cannot schedule again, so
     * startAutoPlayThread discards the old instance and creates a new one each time it starts.
     */
    private Timer        timer           = new Timer();
    /**
     * Task scheduled on timer; it only posts PAGE_CODE messages and never touches views itself.
     */
    private AutoPlayTask autoTask;


    /**
     * True while the auto-play timer is scheduled. startAutoPlayThread checks it so a second call
     * does not start a second cycle, and stopAutoPlayThread clears it.
     */
    private boolean       isPlaying    = false;
    /**
     * Tick counter for auto-play: reset to 0 on each start and incremented per tick; the page
     * shown is this value modulo the total photo count.
     */
    private int           pagePosition = 0;
	
	/**
	 * Online photos from poiOnlineInfoBean. Pager pages count local photo ids first and these
	 * after them. For local POIs this same list object is handed to PoiViewPagerAdapter, so
	 * fillPoiOnlineInfo refills it in place and then only needs notifyDataSetChanged. recycleView
	 * sets it to null.
	 */
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
    private String lineInfoStr;
    private String lineGeneInfoStr;
    private String linePicStr;
    /**
     * Starts as the item's simple name; fillPoiOnlineInfo replaces it with a non-empty profile
     * summary.
     */
    private String photoName = "";
    /**
     * Page index the owner marks as current. It is compared with the Integer tag of this view to
     * decide whether this page starts auto-play, auto-like and the lazy list fill; a value of -1
     * at construction also dismisses an open dialog.
     */
    private int currPos;
    /**
     * Set by flushData when photos changed, so the next fillPoiOnlineInfo with several photos
     * restarts auto-play even if this page is not current; cleared after that restart.
     */
    private boolean bFlushPhoto;

    /**
     * Like icon in the bottom bar. It exists only after initActionBar took a branch that looks it
     * up, so every user checks it for null.
     */
    private ImageView bottomLikeImg;
    /**
     * Result of Tools.isSendReview for this item; when false, tapping the review entry shows
     * sTooFar instead of opening the editor.
     */
    private boolean sendReview = true;
    /**
     * Height the scroll view has when the panel is fully expanded; innerScrollListener ignores
     * scroll events at any other height. Set by initViewP and scrollToTop.
     */
    private int showMaxHeight;
	/**
	 * isOpen mirrors showBottomView and is applied when initActionBar looks up bottomView; the two
	 * Show flags come from the constructor and decide whether the side slide buttons are visible.
	 */
	private boolean isShowLeftBtn, isShowRightBtn, isOpen;
    private int screenHeight;
    /**
     * Whether the header currently carries a price. Together with isShowTopPrice it decides if
     * hotelBoldPrice is shown in header transitions. Set by initView from isShowTopPrice and by
     * both price setters.
     */
    private boolean isHotel = false;

	// show price at top
	private boolean isShowTopPrice = false;
    /**
     * Read by setTopInfoAlpha: at alpha 255 the bottom info view is shown only when this is true;
     * at other alphas it is hidden regardless.
     */
    private boolean isShowPoiBottomInfoView = true;
    /**
     * ReviewsView rows report the average score and the number of reviews here, and the values are
     * copied into the bottom info view.
     */
    private ReviewsView.ReviewsViewCallback reviewsViewCallback=new ReviewsView.ReviewsViewCallback() {
        @Override
        public void callReviewValue(float reviewValue, int totalNumbers) {
            poiBottomInfoView.setReviewValue(reviewValue,totalNumbers);
        }
    };
    /**
     * InformationView rows report opening hours here for display in the bottom info view.
     */
    private InformationView.InformationViewCallback informationViewCallback=new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(final String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };

    /**
     * Posted 200 ms after fillRecommendPOIData so the second batch of rows from fillPartnerNearby
     * is appended after the first batch was refreshed; removeLazyRunn cancels it.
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

        @Override
        public void run() {
            // Runs on the Timer's own thread, so the pager is not touched here; the index goes to
            // mHanler as PAGE_CODE and handleMessage calls setCurrentItem on the handler's thread.
            if (linePicture != null) {
                // PAGE_CODE carries the page index in arg1. With 3 online photos and 2 local photo
                // ids the cycle length is 5, so pagePosition 7 sends index 2.
                mHanler.sendMessage(mHanler.obtainMessage(
                        PAGE_CODE, pagePosition
                                % (linePicture.size() + (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length)), 0));
                // The counter is never reset during one cycle, so the modulo above wraps it: with
                // 5 photos, ticks 0 to 9 show pages 0 to 4 twice.
                pagePosition++;
            }

        }
    }
	/**
	 * Click callback from the host. onClick receives the id of the clicked header view (title,
	 * image, side buttons or top frame) exactly as this view's onClick passes it.
	 */
	public interface DetailItemClickListener extends PoiDetailInfoItemView.DetailItemClickListener
	{
		public void onClick(int mextPageIndex);
		default void updataItem(int right, boolean show) { } // no such callback here
	}

    private MPoint point = null;
    /**
     * Whether the user has liked this item. initActionBar reads it from LikeOperDb, the like and
     * dislike handlers update it, and a tap on a like control sends a dislike instead of a like
     * while it is true.
     */
    private boolean hasLikeRecord;
    /**
     * Like record of this POI: poi id (server id for online POIs, else the local id), user id and
     * a resource type. The resource type is overwritten before each LikeOperDb lookup or insert,
     * so the last setter before a call decides which record is meant.
     */
    private LikeRecordBean recordBean;
    /**
     * Spinner shown while a like or dislike request is pending; both response handlers hide it
     * again.
     */
    private ProgressBar likeProgress;
    /**
     * Configured in the constructor for the photo path; used for brand pictures and nulled by
     * recycleView.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Detail data for the item, null until getDetailInfo delivers it. Most click and handler paths
     * dereference it, so they rely on FILL_TOP_VIEW having run first.
     */
    private POIDetailInfoBean poiDetailInfoBean;
    /**
     * The item given to the constructor. getDetailInfo may replace it after a shared-POI search
     * and copies server-side types, ids and paths into it, so later type checks see the loaded
     * values.
     */
    private InfoBarItem infoItem;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Photo pager adapter, rebuilt by getPicture for the current photo source and released by
     * recycleView.
     */
    private PoiViewPagerAdapter poiAdapter = null;
    private TourPoiView tourPoiView;
    private PlacePatnerView placePartnerView;
    private DetailViewCallBack detailCallBack;
    private ImageView rightBtn,leftBtn;
    /**
     * Set to -1 by noPicture and passed with setNoPic whenever the pager switches between picture
     * and placeholder mode.
     */
    private int resId;
    private ImageView poiBackBtn;

	/**
	 * Thumbnail URL of the first photo; downloadPoiPhotoForMap sends it to MapLogic once the page
	 * is displayed.
	 */
	private String sThumbURL = "";
    private NewTripBean tripBean;
    private ImageView likeImg, favImg;
    private ImageView preImg;
    private ImageView nextImg;
    /**
     * Database id of the favourite record; -1 or 0 mean the POI is not a favourite. Read and
     * written by the favourite toggle in onClick.
     */
    public int favoriteDbId;
    /**
     * Set when the user has voted this traffic sign incorrect; together with hasCorrect it blocks
     * a second vote.
     */
    private boolean hasUnCorrect;
    /**
     * True while this page is displayed; the thumbnail download for the map waits for it.
     */
    private boolean bDisplaying;
    /**
     * Set when a like or dislike request is sent and cleared by its response handler; while either
     * is set, a further tap only shows sProcessing.
     */
    private boolean isSendingLike, isSendingDislike;
    /**
     * Name of the placeholder icon for pages without photos, built by noPicture from the POI
     * category.
     */
    private String fuzzyIconName;
    /**
     * Set when a correct vote exists for a traffic sign; initActionBar also stores the trip and
     * general like lookup result in it.
     */
    private boolean hasCorrect;

	/**
	 * Watches the list scroll while the panel is fully expanded and swaps the header look: above
	 * the threshold the header is opaque with themed icons and the plain title row, below it the
	 * header is transparent over the photo with night icons and the bold title.
	 */
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

		@Override
		public void scrollBottom() {
		}

		@SuppressLint("Range")
		@Override
		public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {

			Debuglog.i("setalp", " onScrollChanged alphavalue=" + topInfoView.getAlpha());
			if( poiViewpager == null)
				return;
			// Scroll events from a partly open panel are ignored; showMaxHeight is the expanded
			// height.
			if(innerScrollView.getHeight() != showMaxHeight)
				return;
			// The threshold is 20 dp in pixels. If that gives 60 px, scrollY 61 selects the opaque
			// look, 59 the transparent one, and exactly 60 matches neither branch and changes
			// nothing.
			int defH = Tools.dp2Px(mContext, 20f);
			if(scrollY > defH)
			{
				if(topInfoView.getAlpha() == 255){
					return;
				}
				// All themed drawables below come from one TypedArray, recycled after the last
				// read.
				TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);

				// Opaque look: the back button replaces the right slide button, and back, slide,
				// arrow and icon background use the theme's drawables.
				rightBtn.setVisibility(View.GONE);
				poiBackBtn.setVisibility(View.VISIBLE);
				poiBackBtn.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_back));
				leftBtn.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
				rightBtn.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
				hideImg.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));

				poiImgBg.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_picture_bg));
				setPoiIcon(poiImg, DateUtils.isDayNight(), false);
				// The bold title overlays the photo; in the opaque look the plain title row shows
				// the name instead.
				if(boldPoiTitle.getVisibility() == View.VISIBLE){
					boldPoiTitle.setVisibility(View.GONE);
				}

				if(detailNameTv.getVisibility() == View.GONE){
					detailNameTv.setVisibility(View.VISIBLE);
				}

				// The price text belongs to the transparent look, so it is hidden here.
				if(isHotel || isShowTopPrice){
					hotelBoldPrice.setVisibility(View.GONE);
				}
				detailIconBtn.setClickable(true);

				// Traffic signs get no route button; photo-text POIs and type 902 use the social
				// route button, all other types the plain one.
				if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
					detail_iconbutton_container.setVisibility(View.GONE);
				}else{
					if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)  || infoItem.m_OrigPoitype == 902){
						detail_iconbutton_social_container.setVisibility(View.VISIBLE);
					}else{
						detail_iconbutton_container.setVisibility(View.VISIBLE);
					}
				}

				// The vote views exist only after initActionBar took the traffic-sign branch,
				// hence the null checks.
				if(llInCorrectView != null)
				{
					llInCorrectView.setVisibility(View.VISIBLE);
					llInCorrectView.setClickable(true);
				}

				if(llCorrectView != null)
				{
					llCorrectView.setClickable(true);
					llCorrectView.setVisibility(View.VISIBLE);
				}

				// Full alpha on the header background makes the bar opaque; the top frame drops
				// its gradient for a transparent colour.
				topInfoView.getBackground().setAlpha(255);
				topFl.setBackgroundColor(Color.TRANSPARENT);
				topDivider.setVisibility(View.VISIBLE);
				topDivider.getBackground().setAlpha(255);
				detail_iconbutton_container.setAlpha(255);

				// The separate route icon in the header body is hidden while the header bar
				// carries its own route button.
				if(taxiImage != null){
					taxiImage.setAlpha(0);
				}

				// Recycled only after every drawable has been read; the drawables already obtained
				// stay usable.
				typedArray.recycle();

			}
			else if(scrollY < defH)
			{
				// Transparent look: the header lies over the photo, so fixed night drawables are
				// used and the bold title and any price are shown.
				if(topInfoView.getAlpha() == 0) {
					return;
				}

				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.GONE);
				poiBackBtn.setVisibility(View.VISIBLE);

				poiBackBtn.setImageResource(R.drawable.z_back_night);

				poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
				setPoiIcon(poiImg, false, false);
				hideImg.setImageResource(R.drawable.poi_hide_night);
				if(boldPoiTitle.getVisibility() == View.GONE){
					boldPoiTitle.setVisibility(View.VISIBLE);
				}

				if(isHotel || isShowTopPrice){
					hotelBoldPrice.setVisibility(View.VISIBLE);
				}

				if(detailNameTv.getVisibility() == View.VISIBLE){
					detailNameTv.setVisibility(View.GONE);
				}
				if(isHotel || isShowTopPrice){
					hotelBoldPrice.setVisibility(View.VISIBLE);
				}
				// Route button and vote views are made unclickable while they are hidden.
				detailIconBtn.setClickable(false);
				if(llInCorrectView != null)
				{
					llInCorrectView.setVisibility(View.GONE);
					llInCorrectView.setClickable(false);
				}

				if(llCorrectView != null)
				{
					llCorrectView.setClickable(false);
					llCorrectView.setVisibility(View.GONE);
				}

				// Hides whichever route container the opaque look showed for this type.
				if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
					detail_iconbutton_container.setVisibility(View.GONE);
					detail_iconbutton_social_container.setVisibility(View.GONE);
				}else{
					if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype) || Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) ||  infoItem.m_OrigPoitype == 902){
						detail_iconbutton_social_container.setVisibility(View.GONE);
					}else{
						detail_iconbutton_container.setVisibility(View.GONE);
					}
				}

				// Zero background alpha and a top-to-bottom gradient let the photo show through
				// the header.
				topInfoView.getBackground().setAlpha(0);
				topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
				topDivider.setVisibility(View.GONE);
				topDivider.getBackground().setAlpha(0);
				detail_iconbutton_container.setVisibility(View.GONE);
				// The route icon in the header body takes over from the hidden header button.
				if(taxiImage != null){
					taxiImage.setAlpha(255);
				}
			}
		}
	};

	/**
	 * Keeps the previous and next arrows in step with the page. With 4 photos, page 3 hides next,
	 * page 0 hides previous, pages 1 and 2 show both. With one photo, page 0 matches the last-page
	 * case first, so only previous is shown.
	 */
	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			//本地图片数 + 在线图片数
			int photoCount = (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length)
					+ (linePicture == null ? 0 : linePicture.size());
			if(position == photoCount - 1){
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			}else if(position == 0){
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			}else{
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
			// The adapter is told the visible page; it is null before getPicture has run.
			if(poiAdapter != null){
				poiAdapter.setCurrentPosition(position);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
    /**
     * Runs on mHanler's thread: moves every pending row from partnerList into the adapter under
     * the list lock, then refreshes outside the lock. Both search callbacks post it, so a later
     * run may find the list already drained and only refreshes.
     */
    private Runnable loadOnlineNearbyRun = new Runnable() {
        @Override
        public void run() {
            // After recycleView both adapters are null; pending rows then stay in partnerList.
            if (dataAdapter == null || recyclerViewAdapter == null) {
                return;
            }
            synchronized (partnerList) {
                dataAdapter.getDataList().addAll(partnerList);
                partnerList.clear();
            }
            recyclerViewAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Registered by addListener; refreshes the route icons when the transport type changes.
	 * showDetailIconImage recycles the TypedArray obtained here.
	 */
	TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
		public void tranficTypeChanged(int transToolType) {
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			showDetailIconImage(transToolType, typedArray);
		}
	};


    /**
     * Registered through addFlushDataListener. POIOnlineDataLogic reports changed online data for
     * any POI; only a flush for this item's poi id, after details have loaded, reaches flushData.
     */
    OnLineDataListener lineDataListener = new OnLineDataListener() {
        @Override
        public void flushOnLineData(Object object) {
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

    /**
     * One-shot flag, set before the first list fill so later posts of lazyLoadRunn do nothing.
     */
    private boolean lazyDataIsDo = false;

    // Fills the detail list once, on the first run after the POI data is available.
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            try {
                // An early run, before getDetailInfo set poiDetailInfoBean, returns without
                // setting the flag, so a later post can still fill the list.
                if (lazyDataIsDo == false&&poiDetailInfoBean!=null&&dataAdapter!=null) {
                    lazyDataIsDo = true;
                    // The adapter receives all detail data before any row is added, because the
                    // rows it renders read from that data.
                    dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
                    if(travelBookDetailBean!=null){
                        dataAdapter.setTravelBookbean(travelBookDetailBean);
                    }
                    dataAdapter.setTripInfos(tripInfos);
                    dataAdapter.setInformationData(poiDetailInfoBean, filterBean);
                    dataAdapter.setReservationData(detailCallBack, bitmapUtils, null, filterBean); // this view is no PoiDetailInfoItemView
                    // Type 902 gets a row of view type 19 at the end of the detail list; with online
                    // info, fillRecommendPOIData adds that row instead.
                    if (infoItem.m_OrigPoitype == 902 && !infoItem.isLoadOnLineInfo) {
                        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                        recommendPOIBean.viewType = 19;
                        dataAdapter.getDataList().add(recommendPOIBean);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                    // Online items get the recommend rows, plus a type 22 row unless the item is a
                    // 902.
                    if (infoItem.isLoadOnLineInfo) {
                        fillRecommendPOIData();
                        if (infoItem.m_OrigPoitype != 902) {
                            RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                            recommendPOIBean.viewType = 22;
                            dataAdapter.getDataList().add(recommendPOIBean);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Offline photo-text items, items without poi id and 902 items get the
                        // partner and nearby rows directly; other offline items first get the
                        // recommend container, and fillRecommendPOIData schedules the partner rows
                        // afterwards.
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
    /**
     * Trip stop descriptions, from the online trip request or from CTopWnd for the local trip
     * bean; handed to the adapter in lazyLoadRunn.
     */
    private TripPoiInfoBean[] tripInfos;
    /**
     * Latitude and longitude converted from the item's Mercator coordinates in the constructor;
     * centre of both online nearby searches.
     */
    private LatLngPoint latLngPoint;

    private View actionBarView;
    private TextView userNameTv, userTimeTv, telValueTv, addrValueTv, typeValueTv;
    private TextView addressTextView;

	private TextView boldPoiTitle, detailNameTv;
    private View bottomBookView;
    private View bottomInfoView;
    private View bottomView;
    private ImageView correctImg;
    /**
     * Adapter behind the detail rows. Several paths append to getDataList, and each append is
     * followed by a refresh of recyclerViewAdapter.
     */
    private DetailInfoItemAdapter dataAdapter;
	private ImageView detailIconBtn,detailIconBtnSocial;
	private View detail_iconbutton_container,detail_iconbutton_social_container;
    private long favServerPoiId;
    private StaticPOIInfo favStaticPoiInfo;
    private TextView favTv;
    private FilterConditionBean filterBean;
    private View fl_photo_buttons;
    private View genearTopView;
    /**
     * Local-load runnable created by getDetailInfo; removeGetDetailRunn takes it off zorroHandler
     * if it has not run yet.
     */
    private Runnable getDetailRunn;
    private View giftLL;
    private TextView giftTv;
    private ImageView hideImg;
    private TextView hotelBoldPrice;
    private ImageView hotelStarImage;
    private InnerScrollView innerScrollView;
	private View poiImgBg, llInCorrectView, llCorrectView;
    private View llTakePicture;
    private View loadingView;
    private View photoLikeLayout;
    /**
     * Bottom summary bar; it receives the detail bean, review score, opening hours and price.
     */
    private PoiBottomInfoView poiBottomInfoView;
    private RoundedImageView poiImg;
    /**
     * Online extras parsed in getPoiOnlineInfo; null until a response with at least one entry.
     * Also passed to the edit and information screens.
     */
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private ViewPager poiViewpager;
    private RecyclerView recyclerView;
    /**
     * Wraps dataAdapter and holds the header view built in initView; every list refresh goes
     * through it.
     */
    private LRecyclerViewAdapter recyclerViewAdapter;
    private View rlTel;
    private LinearLayout scrollChildLayout;
    private TextView showLikeView;
    private ImageView taxiImage;
    private ImageView topBigSponsorImg;
    private View topDivider;
    private View topFl;
    private View topInfoView;
    private View topView;
    private TravelBookDetailBean travelBookDetailBean;
    private ImageView tripLikeImg;
    private View tripLikeLayout;
    private ImageView unCorrectImg;
    private CircleImageView userAvatarImg;
    private TextView userCityTv;
    private CustomUrlTextView userDescTv;
    private View userLaout;
    private View view;
    /**
     * Rows produced by the online nearby and sponsor searches, waiting to be moved into the
     * adapter. Every access synchronizes on this list, because the search callbacks append to it
     * while loadOnlineNearbyRun drains it.
     */
    private List<RecommendPOIBean> partnerList = new LinkedList<>();
	/**
	 * Same values as the resource types written into recordBean: -3 for a correct vote, -2 for an
	 * incorrect vote, -4 for trip likes.
	 */
	public final int TRAFFIC_LIKE = -3;
	public final int TRAFFINC_UNLIKE = -2;
	public final int TRIP_LIKE = -4;

	// 成功
	private final int COMPLETE = 2;
	// 取消
	private final int CANCLE = 3;
	// 填充顶部view
	private final int FILL_TOP_VIEW = 4;
	
	// show toast
	private final int SHOW_TOAST = 5;
	// page code
	private final int PAGE_CODE = 6;

	/**
	 * Message codes for mHanler. LOAD_PRODUCT and ONLINE_RECOMMENDATION are only removed in
	 * recycleView.
	 */
	private final int LOAD_INFO = 9;
	private final int LOAD_PRODUCT = 13;
	private final int ONLINE_RECOMMENDATION = 14;
	// 点赞
	private final int LIKE_CLICK = 15;
	private final int LOAD_UPDATE = 16;
	private final int CHECK_IN = 18;
	private final int DISLIKE = 19;
	private final int IS_EXIST_FAVORITE = 17;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created this view; background callbacks post here before touching views.
	 */
	Handler mHanler = new Handler(){
		public void handleMessage(Message msg) {
			// Each case turns a background result into view changes on the handler's thread.
			switch (msg.what) {
				// Sent by the online-info parser thread after poiOnlineInfoBean was assigned.
				case LOAD_INFO:
					fillPoiOnlineInfo();
					break;
				case LIKE_CLICK:
					clickLikeCallBack((String) msg.obj);
					break;
				// msg.obj is the Boolean from isExistFavorite; icon and label show the remove
				// state when true and the add state otherwise.
				case IS_EXIST_FAVORITE:
				{
					TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
					boolean isExist = (boolean)msg.obj;
					if(isExist){
						favImg.setImageResource(R.drawable.z_plus_favorite_active);
						favTv.setText(R.string.sRemoveFavorite);
					}else{
						favImg.setImageResource(R.drawable.z_favorite_night);
						favTv.setText(R.string.sAddToFavorite);
					}
					typeArray.recycle();
				}
				break;
				// LOAD_UPDATE, CHECK_IN, DISLIKE and LIKE_CLICK carry the raw response string in
				// msg.obj, null or empty when the request failed.
				case LOAD_UPDATE:
					loadUpdatePoi((String)msg.obj);
					break;
				case CHECK_IN:
					checkInSuccess((String) msg.obj);
					break;
				case DISLIKE:
					dislikeCallback((String) msg.obj);
					break;
				case COMPLETE:
					Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
					break;
				case CANCLE:
					Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
					break;
				
				case SHOW_TOAST:
					Toast.makeText(DetailInfoItemView.this.mContext, R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
					break;
				// The bottom bar gets the bean before loadTopView builds the header from it; the
				// null check covers a message whose load produced no bean.
				case FILL_TOP_VIEW:
					if(poiDetailInfoBean != null) {
						poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
						loadTopView();
					}
					break;
				// arg1 holds the page index computed by AutoPlayTask.
				case PAGE_CODE:
					poiViewpager.setCurrentItem(msg.arg1);
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * Any touch on the pager stops auto-play; returning false leaves the swipe itself to the
	 * pager.
	 */
	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {

			@Override
	         public boolean onTouch(View v, MotionEvent event) {
	             stopAutoPlayThread();
	             return false;
	         }
	     
	 };
    /**
     * Set once an online thumbnail has been put on poiImg; from then on setPoiIcon leaves the
     * image alone.
     */
    boolean isHavaOnLinePicture;
	/**
	 * Code from the last allow-update response: -1 before any answer, 1 when updates are allowed.
	 * fillPoiOnlineInfo offers the take-picture entry for an empty pager only when it is 1.
	 */
	private int updatePoiCode=-1;
    private DetailItemClickListener clickListener;
    /**
     * Transport type given at construction; fillTitleView picks the route icon from it.
     */
    private int transToolType;
    private String currentTime;
    private DetailInfoItemView detailInfoItemView;
	
	/**
	 * Leaves every view field null; only the full constructor builds the layout.
	 */
	public DetailInfoItemView(Context context) {
		super(context);
	}

	private InfoBarItem unusedPlaceholderNever;

    /**
     * Builds the whole view synchronously; data loading starts only when getDetailInfo is called.
     * The Integer tag set on this view is later compared with currPos.
     */
    public DetailInfoItemView(Context context, InfoBarItem mInfoItem, DetailViewCallBack detailCallBack, DetailItemClickListener clickListener, boolean isShowLeftBrn, boolean isShowRightBtn, int currPos, boolean isSlide, final int transToolType) {
        super(context);
		this.clickListener = clickListener;
        this.isShowLeftBtn = isShowLeftBrn;
        this.isShowRightBtn = isShowRightBtn;
		this.infoItem = mInfoItem;
		// The item stores Mercator x/y; latLngPoint is the geographic form used by the online
		// nearby searches.
		MPoint mPoint = new MPoint((float)infoItem.m_fx, (float)infoItem.m_fy);
		latLngPoint = MathLib.Mercat2LatLon(mPoint);
        this.detailCallBack = detailCallBack;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.currPos = currPos;
        // Constructing the page for position -1 closes any dialog that is still open.
        if(-1 == currPos && DialogShowLogic.isDialogShowing())
			DialogShowLogic.dimissDialog();
        point = CTopWnd.GetPosition();
        this.isSlide = isSlide;
        this.transToolType = transToolType;
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, false, Tools.getPhotoPath(mContext));
		currentTime = System.currentTimeMillis() + "";
		photoName = infoItem.m_strSimpleName;
		// Must be set before initView, which copies it into isHotel.
		if(mInfoItem.isShowPrice){
			isShowTopPrice = true;
		}
		detailInfoItemView = this;
		// initView needs infoItem, the listeners and bitmapUtils assigned above.
		initView();
		sendReview = Tools.isSendReview(mContext, infoItem);
		// An item already marked online shows the loading view until a response arrives.
		if(infoItem.isLoadOnLineInfo){
			loadingView.setVisibility(View.VISIBLE);
		}else{
			// Otherwise online loading depends on the map package containing the point: a
			// downloaded package means local data, and type 183 also needs the travel package.
			// Example: package downloaded, type 183, travel package missing, so isLoadOnLineInfo
			// becomes true.
			int packageId = CTopWnd.GetPackageIdByPt((float) infoItem.m_fx, (float) infoItem.m_fy);
			boolean isDownloaded = DownloadMapUtils.isMapDownloaded(packageId);
			//存在离线包，不加载在线信息
			if(isDownloaded){
				infoItem.isLoadOnLineInfo = false;
				//183类型poi,还需要判断旅游离线包
				if(infoItem.m_OrigPoitype == 183){
					isDownloaded = DownloadMapUtils.isTravelMapDownloaded(packageId);
					if(!isDownloaded){
						infoItem.isLoadOnLineInfo = true;
					}
				}
			}else{
				infoItem.isLoadOnLineInfo = true;
			}
		}
	}

    /**
     * Tells InformationTTSLogic listeners that playback for the current play id is complete, then
     * stops the speech through PoiUtils.
     */
    public void stopInformationTTS()
    {
        DetailInfoEventBean detailInfoEventBean=new DetailInfoEventBean();
        detailInfoEventBean.setComplete(true);
        detailInfoEventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
        InformationTTSLogic.getInstance();
        InformationTTSLogic.notifyLanguageChange(detailInfoEventBean);
        PoiUtils.stopInformationTTS();
    }

    /**
     * Inflates the panel and wires the bottom bar, the detail RecyclerView and the header. The
     * header layout and its init method depend on the POI type, and each init method fills a
     * different subset of fields; fields of the other subset stay null.
     */
    public void initView()
    {
        view = mInflater.inflate(com.synoria.worldlist.R.layout.my_poi_info_item, null);
        addView(view);
        poiBottomInfoView= (PoiBottomInfoView) view.findViewById(com.synoria.worldlist.R.id.poi_bottom_info_view);
        // The bottom bar shares infoItem and both click callbacks with this view.
        poiBottomInfoView.setIsPoi(true);
        poiBottomInfoView.setInfoBarItem(infoItem);
        poiBottomInfoView.setDetailItemClickListener(clickListener);
        poiBottomInfoView.setDetailViewCallBack(detailCallBack);
        loadingView = view.findViewById(com.synoria.worldlist.R.id.loading_view);
        recyclerView = (RecyclerView) view.findViewById(com.synoria.worldlist.R.id.detail_recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this view and the two callbacks that forward review scores and opening
        // hours to the bottom bar.
        dataAdapter=new DetailInfoItemAdapter(mContext,infoItem);
        dataAdapter.setDetailItemView(this);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        dataAdapter.setInformationViewCallback(informationViewCallback);
        // LRecyclerViewAdapter wraps dataAdapter so a header view can sit in front of the data
        // rows.
        recyclerViewAdapter=new LRecyclerViewAdapter(dataAdapter,mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
         innerScrollView= (InnerScrollView) view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        scrollChildLayout= (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);
        hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
        // A price requested at construction makes the header behave like a hotel header.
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
        // Side slide buttons follow the constructor flags.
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
        // Scroll changes of the inner scroll view drive the header look.
        innerScrollView.setScrollViewListener(innerScrollListener);
        // The header content goes into a container inflated from review_container; that container
        // becomes the RecyclerView header, so the header scrolls with the rows.
        LinearLayout topViewContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.review_container,null).findViewById(com.synoria.worldlist.R.id.reviews_container);
        // Photo-text POIs and type 902 use the photo model header (user, description, address);
        // all other types use the general header (category, address, phone, distance).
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
        recyclerViewAdapter.addHeaderView(topViewContainer);
        // Day or night icon chosen from the current time.
        setPoiIcon(poiImg, DateUtils.isDayNight(),true);
        //bold title
        fillTitleView();
    }
    /**
     * Records the flag for setTopInfoAlpha and applies it to the bottom bar at once.
     */
    public void setIsShowPoiBottomInfoView(boolean isShowPoiBottomInfoView){
        this.isShowPoiBottomInfoView = isShowPoiBottomInfoView;
        poiBottomInfoView.setVisibility(isShowPoiBottomInfoView?VISIBLE:GONE);
    }
    /**
     * Title priority: remark, simple name, result text, then the type name. Type 174 gets an empty
     * title, a type without text resource keeps the layout text, and type 0 with no names shows
     * s201. Both title views receive the same text. Ends by setting the route icon.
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
        TypedArray typedArray = ThemeChangeLogic.getViewTyped(((Activity)mContext));
        showDetailIconImage(transToolType ,typedArray);
    }

    /**
     * Sizes the photo area to a 16:9 ratio of the given width: width 1080 gives 1080 × 0.5625 =
     * 607.5, cast to 607 px. The same params object is reused for the take-picture and
     * photo-button layers so they cover the pager. Needs poiViewpager, so it must follow initView.
     */
    public void initViewP(int width,int showMax){
        this.showMaxHeight = showMax;
        screenHeight = Tools.getScreenHeight(mContext);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) poiViewpager.getLayoutParams();
        params.height = (int) (width*0.5625);
        poiViewpager.setLayoutParams(params);
        if(llTakePicture != null) {
            this.llTakePicture.setLayoutParams(params);
        }
        if(fl_photo_buttons != null){
            fl_photo_buttons.setLayoutParams(params);
        }
    }

    /**
     * screenHeight depends on orientation and is refreshed here.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = Tools.getScreenHeight(mContext);
    }
    /**
     * Finds the views of the photo model header; address, user and description views exist only in
     * this layout.
     */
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
        // CustomUrlTextView's own setMovementMethod, which takes no argument.
        userDescTv.setMovementMethod();
        // The description is cut to five lines with a trailing ellipsis.
        userDescTv.setMaxLines(5);
        userDescTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Tapping the description acts like tapping the user area, which opens
        // InformationActivity.
        userDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLaout.performClick();
            }
        });
        llTakePicture = view.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        userAvatarImg = (CircleImageView) view.findViewById(com.synoria.worldlist.R.id.user_img);
        poiViewpager = (ViewPager) view.findViewById(com.synoria.worldlist.R.id.poi_pager);
        // Both headers attach the same page listener to their pager.
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);
        addressTextView = (TextView) view.findViewById(com.synoria.worldlist.R.id.show_user_address);
        view.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);
    }
    /**
     * Finds the views of the general header; gift row, phone, category, distance, route icon and
     * sponsor image exist only here.
     */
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
        // The distance row is shown only outside trips.
        if(infoItem.m_lTripId<=0)
        {
            rl_distance.setVisibility(View.VISIBLE);
            TextView dis_value = (TextView) view.findViewById(com.synoria.worldlist.R.id.dis_value);
            MPoint carMPoint = CTopWnd.GetCarPosition();
            // Distance from the car position to the POI, formatted by SearchLogic and inserted
            // into sDistanceToYou.
            String dis = SearchLogic.getInstance().getDis((float)infoItem.m_fx, (float)infoItem.m_fy, carMPoint.x, carMPoint.y);
            String itemText = String.format(mContext.getString(R.string.sDistanceToYou), dis);
            // A POI clicked on the map shows only the computed distance. Others show the list
            // distance followed by the computed one in parentheses; a missing list distance (null
            // or the text "null") hides the row, though its text is still set.
            if(infoItem.isClickMapPOI) {
                dis_value.setText(itemText);
            }else{
                if (infoItem.poiDistance == null || infoItem.poiDistance.equals("null")) {
                    rl_distance.setVisibility(View.GONE);
                }
                dis_value.setText(infoItem.poiDistance + " (" + itemText + ")");
            }
        }
        // Sponsor POIs show their brand image in the photo area instead of the take-picture entry.
        if (Constant.isSponsorType(infoItem.m_poiSponsorType)) {
            String subTypeImgId = Tools.getPoiTypeWithSubImgId2(infoItem.m_poiSponsorType, infoItem.m_iconName, "");
            PoiLogic.getInstance().displayPoiBrandPic(mContext, subTypeImgId, bitmapUtils, topBigSponsorImg, true);
            topBigSponsorImg.setVisibility(VISIBLE);
            llTakePicture.setVisibility(GONE);
        }
    }

    /**
     * Appends the recommendation container rows, then schedules fillPartnerNearby 200 ms later.
     * Type 902 gets row type 19. Row type 21 is added for online non-902 items and for offline
     * items that have a poi id and are neither photo-text nor 902. Example: an offline item with
     * poi id 5 that is not photo-text gets 21 now and the partner rows after the delay.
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
        // The list is refreshed before the delayed second batch is posted.
        recyclerViewAdapter.notifyDataSetChanged();
        mHanler.postDelayed(loadBootomDataRunnable,200);
    }

    /**
     * Appends summary, trip and nearby header rows, then starts loading the items. When the bean
     * is online it adds 22 (not 902), 20 (trips) and 5, then searches the server. Otherwise it
     * adds 22 (not photo-text or 902), 20 (trips) and 5 (only when not loading online), refreshes,
     * and hands loading to TourPoiView or PlacePatnerView. Returns true in every case.
     */
    private boolean fillPartnerNearby()
    {
        if(dataAdapter != null && dataAdapter.getDataList() != null)
        {
            // Dereferences poiDetailInfoBean; lazyLoadRunn and the delayed runnable run only after
            // it is set.
            if(poiDetailInfoBean.isOnLineInfo)
            {
                if(902 != infoItem.m_OrigPoitype)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 22;
                    dataAdapter.getDataList().add(bean);
                }
                if(infoItem.m_lTripId != 0)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 20;
                    dataAdapter.getDataList().add(bean);
                }
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 5;
                dataAdapter.getDataList().add(bean);

                fillOnlinePlaceNearby();
            }
            else
            {
                if(!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 902 != infoItem.m_OrigPoitype)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 22;
                    dataAdapter.getDataList().add(bean);
                }
                if(infoItem.m_lTripId != 0)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 20;
                    dataAdapter.getDataList().add(bean);
                }
                if(!infoItem.isLoadOnLineInfo)
                {
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.viewType = 5;
                    dataAdapter.getDataList().add(bean);
                }
                recyclerViewAdapter.notifyDataSetChanged();
                try
                {
                    // Recommended types, 901 and 902 use TourPoiView; every other item uses
                    // PlacePatnerView. The two conditions exclude each other.
                    if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) || 902 == infoItem.m_OrigPoitype || 901 == infoItem.m_OrigPoitype)
                    {
                        tourPoiView = new TourPoiView(mContext, infoItem, new LoadDataCallBack() {
                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> beanList) {
                                // Expects exactly six arrays in this order; any other result adds
                                // nothing.
                                if(beanList != null && beanList.size() == 6)
                                {
                                    RecommendPOIBean[] travelBookBean = beanList.get(0);
                                    RecommendPOIBean[] tripBean = beanList.get(1);
                                    RecommendPOIBean[] hotelBean = beanList.get(2);
                                    RecommendPOIBean[] restBean = beanList.get(3);
                                    RecommendPOIBean[] attractionBean = beanList.get(4);
                                    RecommendPOIBean[] shoppingBean = beanList.get(5);
                                    // Each array becomes rows of its own view type: trips 14,
                                    // travel books 15, hotels 9, restaurants 8, attractions 7,
                                    // shopping 6.
                                    List<RecommendPOIBean> tripList = PoiUtils.recommendPOIArrsToListByViewType(tripBean, 14);
                                    List<RecommendPOIBean> travelBookList = PoiUtils.recommendPOIArrsToListByViewType(travelBookBean, 15);
                                    List<RecommendPOIBean> hotelList = PoiUtils.recommendPOIArrsToListByViewType(hotelBean, 9);
                                    List<RecommendPOIBean> resList = PoiUtils.recommendPOIArrsToListByViewType(restBean, 8);
                                    List<RecommendPOIBean> attractionList = PoiUtils.recommendPOIArrsToListByViewType(attractionBean, 7);
                                    List<RecommendPOIBean> shoppingList = PoiUtils.recommendPOIArrsToListByViewType(shoppingBean, 6);

                                    // The rows are merged into one list in display order: travel
                                    // books, trips, hotels, restaurants, attractions, shopping.
                                    if (resList != null)
                                        hotelList.addAll(resList);

                                    if (attractionList != null)
                                        hotelList.addAll(attractionList);

                                    if (shoppingList != null)
                                        hotelList.addAll(shoppingList);

                                    if (tripList != null)
                                        travelBookList.addAll(tripList);

                                    if (hotelList != null)
                                        travelBookList.addAll(hotelList);

                                    // The callback may arrive after recycleView has nulled
                                    // dataAdapter.
                                    if (dataAdapter != null) {
                                        dataAdapter.getDataList().addAll(travelBookList);
                                        recyclerViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                    if( 902 != infoItem.m_OrigPoitype && 901 != infoItem.m_OrigPoitype && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType))
                    {
                        placePartnerView = new PlacePatnerView(mContext, infoItem, new LoadDataCallBack() {
                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> beanArrs) {
                                // Two arrays: places become type 1 rows and partners type 2 rows,
                                // places first. The local partnerList here is not the field of the
                                // same name.
                                if(beanArrs != null && beanArrs.size() == 2)
                                {
                                    List<RecommendPOIBean> placeList = PoiUtils.recommendPOIArrsToListByViewType(beanArrs.get(0), 1);
                                    List<RecommendPOIBean> partnerList = PoiUtils.recommendPOIArrsToListByViewType(beanArrs.get(1), 2);
                                    if(partnerList != null)
                                        placeList.addAll(partnerList);

                                    if(dataAdapter != null && dataAdapter.getDataList() != null)
                                    {
                                        dataAdapter.getDataList().addAll(placeList);
                                        recyclerViewAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e){}
            }
        }
        return true;
    }

    /**
     * Searches recommended places around latLngPoint and then, from both of its callbacks, starts
     * the sponsor search, so the two searches run one after the other. Results are queued in
     * partnerList and moved into the list by loadOnlineNearbyRun.
     */
    public void fillOnlinePlaceNearby()
    {
        int langId= CommonTools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat,latLngPoint.dlng, 100000.0, 0, 5, langId, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                // The sponsor search starts before this result is processed, on success and on
                // failure alike.
                fillOnLinePartnerNeaby();
                if(isSuccess && response != null && response instanceof BasePoiSearcBean) {
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
                    if (searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
                        List<PoiBean> poilist = onlineObjBean.getPoilist();
                        List<Object> guidelist = onlineObjBean.getGuidelist();
                        List<AdminBean> adminlist = onlineObjBean.getAdminlist();
                        // Admin areas, POIs and guides become one recommendation list, and
                        // setRecommendPOiViewType gives its rows view type 1.
                        List<RecommendPOIBean> list = PoiUtils.getRecommendBeanByPoiGuideList(adminlist, poilist, guidelist, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(list, 1);
                        // Both searches append their rows to the shared partnerList under its lock
                        // and post the same runnable, which moves the pending rows to the adapter.
                        RecommendPOIBean detailInfobean = new RecommendPOIBean();
                        detailInfobean.viewType = 3;
                        // Header row first: type 3 marks the nearby-place results. The
                        // sponsor search uses type 4.
                        synchronized (partnerList) {
                            partnerList.add(detailInfobean);
                            partnerList.addAll(list);
                        }
                        // Posting to mHanler keeps the adapter change on the handler's thread.
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception, String result) {
                fillOnLinePartnerNeaby();
            }
        });
    }

    /**
     * Searches sponsors around latLngPoint; rows get view type 2 behind a type 4 header. A failure
     * adds nothing.
     */
    public void fillOnLinePartnerNeaby()
    {
        int langId= CommonTools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat,latLngPoint.dlng, 100000.0, 0, 5, langId, new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object response, boolean isSuccess) {
                if(isSuccess && response != null && response instanceof BasePoiSearcBean) {
                    BasePoiSearcBean searchBean = (BasePoiSearcBean) response;
                    if (searchBean.getObj() != null && searchBean.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) searchBean.getObj();
                        List<PoiBean> poilist = onlineObjBean.getPoilist();
                        List<Object> guidelist = onlineObjBean.getGuidelist();
                        List<AdminBean> adminlist = onlineObjBean.getAdminlist();
                        List<RecommendPOIBean> list = PoiUtils.getRecommendBeanByPoiGuideList(adminlist, poilist, guidelist, true);
                        PoiLogic.getInstance().setRecommendPOiViewType(list, 2);
                        RecommendPOIBean detailInfobean = new RecommendPOIBean();
                        detailInfobean.viewType = 4;
                        synchronized (partnerList) {
                            partnerList.add(detailInfobean);
                            partnerList.addAll(list);
                        }
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }
            @Override
            public void onFailure(Exception exception, String result) {

            }
        });
    }

    /**
     * Fills the photo model header from the detail bean. isOnLine selects how user name and avatar
     * load: from the bean's user id, or for local data from the item's user id or the avatar
     * picture inside the POI zip.
     */
    private void fillPhotoInfoView(boolean isOnLine) {
        if(poiDetailInfoBean != null) {
            if(902 != infoItem.m_OrigPoitype)
            {
                // The read count is shown here for local photo-text POIs; online ones get it from
                // fillPoiOnlineInfo.
                if(!(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId)))
                {
                    if (topView != null) {
                        View show_read_layout = topView.findViewById(com.synoria.worldlist.R.id.show_read_layout);
                        show_read_layout.setVisibility(View.VISIBLE);
                        TextView readText = (TextView) (topView.findViewById(com.synoria.worldlist.R.id.read_value));
                        readText.setText("" + poiDetailInfoBean.m_nReadNum);
                    }
                }
            }

            if(902 != infoItem.m_OrigPoitype)
            {
                // The bean's description wins over the item's content when both exist, and
                // setTextLongClick receives that same text.
                if (!TextUtils.isEmpty(infoItem.m_sContent))
                    userDescTv.setText(infoItem.m_sContent);
                if (!TextUtils.isEmpty(poiDetailInfoBean.m_strDescription)) {
                    userDescTv.setText(poiDetailInfoBean.m_strDescription);
                    userDescTv.setTextLongClick(poiDetailInfoBean.m_strDescription);
                }
                if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress))
                    addressTextView.setText(" " + poiDetailInfoBean.m_strAddress);
            }else {
                // Travel books show neither address nor description.
                View addressView = view.findViewById(com.synoria.worldlist.R.id.user_address_view);
                if(addressView != null)
                    addressView.setVisibility(View.GONE);
                View userDescView = view.findViewById(com.synoria.worldlist.R.id.user_desc);
                if(userDescView != null)
                    userDescView.setVisibility(View.GONE);
            }

            userNameTv.setText(poiDetailInfoBean.m_strUser);
            // The time is shown only for a positive timestamp.
            userTimeTv.setText(poiDetailInfoBean.m_lDateTime > 0 ? Tools.getChatShowTimeStr(mContext, poiDetailInfoBean.m_lDateTime) : "");

            if (isOnLine) {
                long lBoobuzUserId = poiDetailInfoBean.m_nUserId;
                // Online items load name and avatar by the bean's user id.
                Tools.fillUserInfo(mContext, lBoobuzUserId, userNameTv, userAvatarImg, null);
            } else {
                // Local items with a user id load the user the same way and store that id in the
                // bean for the avatar click.
                if(infoItem.m_lBoobuzUserId != 0l)
                {
                    poiDetailInfoBean.m_nUserId = infoItem.m_lBoobuzUserId;
                    Tools.fillUserInfo(mContext,poiDetailInfoBean.m_nUserId , userNameTv, userAvatarImg, null);
                }
                else
                {
                    // Otherwise the avatar comes from the user picture inside the POI zip, scaled
                    // by screen density, with a loading image meanwhile.
                    Tools.getPoiZipPicByPathInTask(userAvatarImg, Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId),
                            poiDetailInfoBean.m_sUserPhotoZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
                }
            }

            // Only online POIs with a positive user id open the contact page; all others show
            // sNoPersoanlPage.
            userAvatarImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long userId = poiDetailInfoBean.m_nUserId;
                    if (poiDetailInfoBean.m_bOnlinePOI) {
                        if (userId > 0)
                            ContactLogic.getInstance().jump2contactInfoPage(mContext, userId, null, null, 0);
                        else
                            Tools.showToast(R.string.sNoPersoanlPage);
                    } else
                        Tools.showToast(R.string.sNoPersoanlPage);
                }
            });

        }
    }

    /**
     * Fills the general header: read count, phone, address, and the category text or hotel stars
     * chosen by recommended type, sponsor type and trip.
     */
    private void fillGeneraTopInfo() {
        if(poiDetailInfoBean != null){
            if (poiDetailInfoBean.m_nReadNum > 0) {
                View rlRead = topView.findViewById(com.synoria.worldlist.R.id.rl_read);
                if(rlRead != null)
                    rlRead.setVisibility(View.VISIBLE);
                TextView readText = (TextView) (topView.findViewById(com.synoria.worldlist.R.id.read_value));
                if(readText != null)
                    readText.setText("" + poiDetailInfoBean.m_nReadNum);
            }

            // An empty phone hides the row; a phone is shown in the header only when
            // m_bShowTelOnTop is set, otherwise the row keeps its layout visibility.
            if(TextUtils.isEmpty(poiDetailInfoBean.m_telephone))
                rlTel.setVisibility(View.GONE);
            else {
                if (poiDetailInfoBean.m_bShowTelOnTop)
                    rlTel.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(poiDetailInfoBean.m_strAddress))
                topView.findViewById(com.synoria.worldlist.R.id.rl_address).setVisibility(View.GONE);
            else
                addrValueTv.setText(poiDetailInfoBean.m_strAddress);

            // Restaurants show their cuisine name when a cuisine is set, else the type name.
            if (Constant.IsRecom_RESTAURANT(infoItem.m_poiRecommendedType)) {
                if (poiDetailInfoBean.m_nStarCusine != 0) {
                    String strCusineString = "";
                    // cuisine names are string resources named "s" + (10000 + cuisine id)
                    int cusineId = poiDetailInfoBean.m_nStarCusine + 10000;
                    // getIdentifier returns 0 for an unknown name, getString then throws, and the
                    // catch falls back to the type name. Example: cuisine 3 looks for the string
                    // resource s10003.
                    try {
                        strCusineString += mContext.getString(mContext.getResources().getIdentifier("s" + cusineId, "string", mContext.getPackageName()));
                        typeValueTv.setText(strCusineString);
                    } catch (Exception e) {
                        if (infoItem.m_poiRecommendedType != 0)
                            setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                        else {
                            setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                        }
                    }
                } else {
                    if (infoItem.m_poiRecommendedType != 0)
                        setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                    else {
                        setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                    }
                }
            } else if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)) {
                // Hotels with a star count show the star image; INVISIBLE keeps the space of the
                // category text.
                if (poiDetailInfoBean.m_nStarCusine != 0) {
                    hotelStarImage.setVisibility(View.VISIBLE);
                    hotelStarImage.setImageResource(showHotelStar(poiDetailInfoBean.m_nStarCusine));
                    typeValueTv.setVisibility(INVISIBLE);
                } else
                    setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
            } else if (Constant.isSponsorType(infoItem.m_poiSponsorType)) {
                // Sponsors use the detail bean's original type.
                setTypeByPoitype(typeValueTv, poiDetailInfoBean.m_nOrigPoiType);
            } else {
                if (infoItem.m_poiRecommendedType != 0)
                    setTypeByPoitype(typeValueTv, infoItem.m_poiRecommendedType);
                else {
                    setTypeByPoitype(typeValueTv, infoItem.m_OrigPoitype);
                }
            }

            // Trip stops show sTrip whatever branch ran above.
            if (infoItem.m_lTripId != 0) {
                typeValueTv.setText(mContext.getString(R.string.sTrip));
            }

            if (poiDetailInfoBean.m_bShowTelOnTop)
                telValueTv.setText(poiDetailInfoBean.m_telephone);
        }
    }
	

    /**
     * Chooses the action buttons and bottom bar. Branches are tried in order and the first match
     * wins: item without poi id (not photo-text), type 902, trip, traffic sign, online photo-text,
     * then all others. recordBean is prepared first so each branch can look up like records.
     */
    private void initActionBar()
    {
    	recordBean = new LikeRecordBean();
    	
     	// Online POIs other than 901 and 902 show the navigation button and key likes by server
     	// id; the rest key them by the local poi id.
     	if (poiDetailInfoBean.m_bOnlinePOI && infoItem.m_OrigPoitype != 902 && infoItem.m_OrigPoitype != 901) 
     	{
     		if(topView != null)
     		{
     			View layoutNavigation = topView.findViewById(com.synoria.worldlist.R.id.layout_navigation);
    			layoutNavigation.setVisibility(View.VISIBLE);
    			layoutNavigation.setOnClickListener(this);
     		}
     		recordBean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
		}
     	else
     	{
     		recordBean.setPoiId(infoItem.m_nPoiId);
		}
     	recordBean.setUserId(SettingUtil.getInstance().getUserId());
     	recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
		// Items without a local id get share and favourite only.
		if (infoItem.m_nPoiId == 0 && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) 
		{
    		View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
    		layoutShare.setVisibility(View.VISIBLE);
    		layoutShare.setOnClickListener(this);
    		
    		// favTv is found through actionBarView here and through topView in the general branch.
    		View layoutFav = topView.findViewById(com.synoria.worldlist.R.id.layoutFav);
    		favImg = (ImageView) topView.findViewById(com.synoria.worldlist.R.id.ivFav);
    		favTv = (TextView) actionBarView.findViewById(com.synoria.worldlist.R.id.tvFav);
    		layoutFav.setVisibility(View.VISIBLE);
    		layoutFav.setOnClickListener(this);
    		
    		topView.findViewById(com.synoria.worldlist.R.id.weight1).setVisibility(View.VISIBLE);
    		
    		likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
		}
		else if(infoItem.m_OrigPoitype == 902)
		{

			// Travel books: the summary entry opens TravelBookDetailActivity, share is hidden, and
			// likes are keyed with type -4.
			View layoutSumarry = topView.findViewById(com.synoria.worldlist.R.id.layoutSummary);
    		likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
			layoutSumarry.setVisibility(View.VISIBLE);
			layoutSumarry.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToTravelBook();
				}
			});
			View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
    		layoutShare.setVisibility(View.GONE);
    		layoutShare.setOnClickListener(this);

    		tripLikeLayout = topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
    		tripLikeLayout.setVisibility(View.VISIBLE);
    		tripLikeLayout.setOnClickListener(this);
    		
    		tripLikeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
    		showLikeView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);
        	if(poiDetailInfoBean != null && poiDetailInfoBean.m_nLikeNum != 0&& showLikeView != null)
        	{
        		showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
        	}
        	// like records of trips are stored with resource type -4
        	recordBean.setPoiResourceType(-4);
	 		// The lookup result is stored in hasCorrect and, when true, also selects the icon and
	 		// sets hasLikeRecord.
	 		hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
	 		if (hasCorrect) 
	 		{
	 			if (tripLikeImg != null) 
	 			{
	 				tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				}	
	 			hasLikeRecord = true;
			}
	 		
	 		bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
    		// The bottom bar appears now only if showBottomView already opened it; later
    		// showBottomView calls use the stored reference.
    		if(isOpen)
    		{
    			bottomView.setVisibility(View.VISIBLE);
    		}
    		view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
    		view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
    		bottomLikeImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like);
    		bottomLikeImg.setOnClickListener(this);
    		view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
		}	
		else if (infoItem.m_lTripId != 0) 
		{
			// Trip stops: itinerary and like buttons, with likes keyed by type -4.
			View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
    		likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
			layoutShare.setVisibility(View.GONE);
    		layoutShare.setOnClickListener(this);
    		
    		View layoutTripIter = topView.findViewById(com.synoria.worldlist.R.id.trip_itinerary_layout);
    		layoutTripIter.setVisibility(View.VISIBLE);
    		layoutTripIter.setOnClickListener(this);
    		
    		tripLikeLayout = topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
    		tripLikeLayout.setVisibility(View.VISIBLE);
    		tripLikeLayout.setOnClickListener(this);
    		
    		tripLikeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
    		showLikeView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);
        	if(poiDetailInfoBean != null && poiDetailInfoBean.m_nLikeNum != 0&& showLikeView != null)
        	{
        		showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
        	}
        	recordBean.setPoiResourceType(-4);
	 		hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
	 		if (hasCorrect) 
	 		{
	 			if (tripLikeImg != null) 
	 			{
	 				tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				}	
	 			hasLikeRecord = true;
			}
	 		
	 		// A booking id turns the bottom bar into a booking bar that opens the price screen;
	 		// without one the bar offers like and review.
	 		if (!TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) 
            {
            	view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
            	view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
            	bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
            	if(isOpen)
        		{
        			bottomView.setVisibility(View.VISIBLE);
        		}
            	bottomInfoView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
            	bottomInfoView.setVisibility(View.VISIBLE);
            	bottomInfoView.setClickable(true);
            	// The themed background is detail_bottom_bar_bg in the view style array
            	TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
				bottomInfoView.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_bottom_bar_bg));
				typedArray.recycle();
				bottomInfoView.setOnClickListener(this);
            }
	 		else
	 		{
	 			bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
	 			if(isOpen)
	    		{
	    			bottomView.setVisibility(View.VISIBLE);
	    		}
	 			view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
	    		view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
	    		bottomLikeImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like);
	    		bottomLikeImg.setOnClickListener(this);
	 		}
    		view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
		}
		else if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) 
		{
			// Traffic signs have no action bar; the correct and incorrect vote views take its
			// place.
			actionBarView.setVisibility(View.GONE);
			
			likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
			topView.findViewById(com.synoria.worldlist.R.id.transparent_layout).setVisibility(View.INVISIBLE);
			
            // -2 marks an "incorrect" vote, -3 a "correct" vote
            recordBean.setPoiResourceType(-2);
            hasUnCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
            recordBean.setPoiResourceType(-3);
            hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
            
            // Both vote states are read first, and each selected icon shows a vote already made.
            // recordBean is left with type -3.
            llCorrectView = view.findViewById(com.synoria.worldlist.R.id.ll_correct_view);
            llInCorrectView = view.findViewById(com.synoria.worldlist.R.id.ll_incorrect_view);
            
            correctImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.correct_img);
            unCorrectImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.incorrect_img);
            
            llCorrectView.setVisibility(View.VISIBLE);
            llInCorrectView.setVisibility(View.VISIBLE);
            llInCorrectView.setOnClickListener(this);
            llCorrectView.setOnClickListener(this);
            if(hasUnCorrect) unCorrectImg.setSelected(true);
            if(hasCorrect) correctImg.setSelected(true);
		}
		else if(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId))
		{
			// Online photo-text POIs: the like record keeps the item's original type set before
			// the branches.
			likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
			View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
    		layoutShare.setVisibility(View.VISIBLE);
    		layoutShare.setOnClickListener(this);
    		
    		tripLikeLayout = topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
    		tripLikeLayout.setVisibility(View.VISIBLE);
    		tripLikeLayout.setOnClickListener(this);
    		likeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
    		showLikeView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);
        	if(infoItem.m_nLikeNum != 0 && showLikeView != null)
        	{
        		showLikeView.setText(infoItem.m_nLikeNum+"");
        	}
        	// The view count is shown only when the item says it has online info.
        	if (infoItem.m_bHasOnlineInfo)
        	{
				topView.findViewById(com.synoria.worldlist.R.id.view_number_layout).setVisibility(View.VISIBLE);
				TextView viewNumber = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				if (viewNumber != null) {
					viewNumber.setText(infoItem.m_nReadNum+"");
				}
			}
        	
        	// Looked up with the original type, unlike the trip branches that use -4.
        	hasLikeRecord = LikeOperDb.getInstance().hasLikeRecord(recordBean);
            bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
    		if(isOpen)
    		{
    			bottomView.setVisibility(View.VISIBLE);
    		}
    		view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
    		view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
    		bottomLikeImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like);
    		bottomLikeImg.setOnClickListener(this);
    		view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);

    		if(hasLikeRecord)
    		{
    			likeImg.setImageResource(R.drawable.icon_like_selected_night);
    			bottomLikeImg.setImageResource(R.drawable.icon_like_selected_night);
    		}
    		
    		// Auto-like: if not yet liked, this page is current and the item asks for it, a
    		// simulated tap sends the like through onClick. The tag must hold an Integer here.
    		if (!hasLikeRecord && currPos == ((Integer)getTag()).intValue() && infoItem.m_bAutoLike == true)
    		{
    			Debuglog.i("info", "performClick");
    			tripLikeLayout.performClick();
    		}
    		
		}
		else
		{
			// All other POIs: the favourite state is read, then share, add-to-trip, favourite and
			// like buttons are shown.
			isExistFavorite();
			if ((infoItem.m_OrigPoitype == 901 && TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) || 902 == infoItem.m_OrigPoitype) 
			{
				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				if(isOpen)
				{
					bottomView.setVisibility(View.VISIBLE);
				}
				view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
			}
    		view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
    		if (topView != null) 
    		{
    			likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
    			
	    		View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
	    		layoutShare.setVisibility(View.VISIBLE);
	    		layoutShare.setOnClickListener(this);
	    		
	    		View layoutAddToTrip = topView.findViewById(com.synoria.worldlist.R.id.layout_add_to_trip);
				layoutAddToTrip.setVisibility(View.VISIBLE);
				layoutAddToTrip.setOnClickListener(this);

	    		View layoutFav = topView.findViewById(com.synoria.worldlist.R.id.layoutFav);
				favImg = (ImageView) topView.findViewById(com.synoria.worldlist.R.id.ivFav);
				favTv = (TextView) topView.findViewById(com.synoria.worldlist.R.id.tvFav);
				layoutFav.setVisibility(View.VISIBLE);
				layoutFav.setOnClickListener(this);
				
				tripLikeLayout = topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
				tripLikeLayout.setVisibility(View.VISIBLE);
				tripLikeLayout.setOnClickListener(this);
				
				tripLikeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
		    	showLikeView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);
			}
    		
    		if(poiDetailInfoBean != null && poiDetailInfoBean.m_nLikeNum != 0&& showLikeView != null)
    		{
    			showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
    		}
            recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
	 		hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
	 		if (hasCorrect) 
	 		{
	 			if (tripLikeImg != null) 
	 			{
	 				tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				}	
	 			hasLikeRecord = true;
			}
	 		
	 		// Classic non-recommended POIs get the info bar that opens the edit screen;
	 		// recommended ones get a booking bar that is not clickable, labelled sStore for
	 		// shopping and themed for attractions and hotels.
	 		if (Constant.IsClassicPoiType(poiDetailInfoBean.m_lServerPoiId,infoItem.m_OrigPoitype) && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)) 
            {
            	view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
            	view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
            	bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
            	if(isOpen)
        		{
        			bottomView.setVisibility(View.VISIBLE);
        		}
            	bottomInfoView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_info);
            	bottomInfoView.setVisibility(View.VISIBLE);
            	bottomInfoView.setOnClickListener(this);
            }
	 		else if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType))
	 		{
	 			view.findViewById(com.synoria.worldlist.R.id.view_bottom).setVisibility(View.VISIBLE);
            	view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
            	bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
            	if(isOpen)
        		{
        			bottomView.setVisibility(View.VISIBLE);
        		}
            	bottomBookView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
            	bottomBookView.setVisibility(View.VISIBLE);
            	bottomBookView.setClickable(false);
            	if (Constant.IsRecom_SHOPPING(infoItem.m_poiRecommendedType)) 
            	{
            		TextView textView = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_booking);
            		textView.setText(R.string.sStore);
				}
            	if(Constant.IsRecom_ATTRACTION(infoItem.m_poiRecommendedType) || Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
            	{
            		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
    				bottomBookView.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_bottom_bar_bg));
    				typedArray.recycle();
            	}
	 		}
		}
		// Hands the adapter bottomBookView, which only the recommended-type branch assigns.
		if(dataAdapter != null && bottomView != null)
		{
			dataAdapter.setBottomView(bottomBookView);
		}
    }


    /**
     * Looks up the favourite record; an id of -1 or 0 means none. The result is delivered as
     * IS_EXIST_FAVORITE instead of being applied directly.
     */
    public void isExistFavorite() {
    	favoriteDbId = OnlineRecordLogic.isExistFavorite(poiDetailInfoBean);
    	boolean isFavExist = false;
		if(favoriteDbId != -1 && favoriteDbId != 0)
		{
			isFavExist = true;
		}
		// IS_EXIST_FAVORITE updates the favourite star drawable
		mHanler.sendMessage(mHanler.obtainMessage(IS_EXIST_FAVORITE, isFavExist));
	}


    /**
     * Opens TravelBookDetailActivity with the title, the travel book data (null until loaded) and
     * the item.
     */
    public void jumpToTravelBook()
	{

		Intent intent = new Intent();
		intent.setClass(mContext, TravelBookDetailActivity.class);
		intent.putExtra("title", infoItem.m_strSimpleName);
		intent.putExtra("travelBookBean",travelBookDetailBean);
		intent.putExtra("infoBarItem", infoItem);
		mContext.startActivity(intent);
	}

	/**
	 * Shows or hides the route containers of the header bar. When shown, traffic signs and
	 * photo-text POIs get neither; for other POIs a GONE plain container becomes visible, and for
	 * type 902 a GONE social container too.
	 */
	public void setDetailIconIsShow(boolean isShow){
		if (isShow) {
			if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)||
					Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)){
				if(detail_iconbutton_container.getVisibility() == VISIBLE){
					detail_iconbutton_container.setVisibility(GONE);
				}
				if(detail_iconbutton_social_container.getVisibility() == VISIBLE){
					detail_iconbutton_social_container.setVisibility(GONE);
				}
				
				
			}else{
				if(detail_iconbutton_container.getVisibility() == GONE){
					detail_iconbutton_container.setVisibility(VISIBLE);
				}
				if(detail_iconbutton_social_container.getVisibility() == GONE){
					if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype==902){
						detail_iconbutton_social_container.setVisibility(VISIBLE);
					}
					
				}
			}
		}else {
			if(detail_iconbutton_container.getVisibility() == VISIBLE){
				detail_iconbutton_container.setVisibility(GONE);
			}
			if(detail_iconbutton_social_container.getVisibility() == VISIBLE){
				detail_iconbutton_social_container.setVisibility(GONE);
			}
		}
	}
	
	// Picks the icon for the given transport type from the typed array, then recycles the array.
	public void showDetailIconImage( int transToolTyp, TypedArray ta){
		// Transport types: 0 car, 1 walk, 2 bike, 4 bus, 6 transit, 9 taxi; any other value leaves
		// the icons unchanged. The array is recycled in every case.
		switch (transToolTyp) {
		case 0:
		
			detailIconBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
			}
			break;
		case 1:
		
			detailIconBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
			}
			break;
		case 2:
		
			detailIconBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
			}
			break;
		case 4:

			detailIconBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
			}
			break;
		case 6:

			detailIconBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
			}
			break;
		case 9:
			detailIconBtn.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
			detailIconBtnSocial.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
			if (taxiImage!=null) {
				taxiImage.setImageDrawable(ta.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
			}
			break;
		default:
			break;
		}
		ta.recycle();
	}

	/**
	 * Sets the type icon unless an online photo already replaced it; isDayNight picks the day or
	 * night variant.
	 */
	private void setPoiIcon(ImageView imgView, boolean isDayNight, boolean isLoadColor){
		if(!isHavaOnLinePicture){
			PoiLogic.getInstance().setDetailPagePoiIcon2(mContext ,null, imgView, infoItem, isDayNight, false);
		}
	}

	/**
	 * Pair with removeFlushDataListener; recycleView also unregisters.
	 */
	public void addFlushDataListener(){
		POIOnlineDataLogic.getInstance().addRecListener(lineDataListener);
	}
	public void removeFlushDataListener(){
		POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
	}
	/**
	 * Schedules the one-shot list fill; it does its work only if the detail bean exists by then.
	 */
	public void lazyData(long delayTime){
		mHanler.postDelayed(lazyLoadRunn, delayTime);
	}
	/**
	 * Cancels pending list-fill posts; a runnable already running is unaffected. lazyLoadRunn is
	 * null after recycleView, hence the checks.
	 */
	public void removeLazyRunn(){
		if (lazyLoadRunn!=null) {
			mHanler.removeCallbacks(lazyLoadRunn);
		}
		if (loadBootomDataRunnable!=null) {
			mHanler.removeCallbacks(loadBootomDataRunnable);
		}
		if (loadOnlineNearbyRun!=null) {
			mHanler.removeCallbacks(loadOnlineNearbyRun);
		}
		
	}

        /**
         * Loads the detail information of the item, online or from local data,
         * and notifies the handler when it is ready.
         */
        public void getDetailInfo()
        {

            // Online branches are tried in order: travel book 902, shared POI, trip 901, favourite
            // or history (not 801 or 802), hotel summary without online data, then any poi id.
            // Each returns after starting its request; an online item matching none falls through
            // to the local load.
            if (infoItem.isLoadOnLineInfo)// the information is loaded online
            {
                int lan = CommonTools.getRequestLanguage();
                // Travel books are merged from the server using the id and the item's sub ids.
                if (infoItem.m_OrigPoitype == 902) {
                    OnLineRequest.asyncGetTravelBookDetailById(infoItem.m_nPoiId + "",
                            infoItem.travelBookPoiIds, infoItem.travelBookSubIds, infoItem, new IMergePOIDataCallBack() {
                                @Override
                                public void mergeDataCallBack(boolean isSuccess, POIDetailInfoBean detailBean, InfoBarItem mInfoItem, TravelBookDetailBean travelDetailbean) {
                                    // The bean is taken even on failure, but the header is filled
                                    // only on success.
                                    poiDetailInfoBean = detailBean;
                                    loadingView.setVisibility(GONE);
                                    if (isSuccess) {

                                        travelBookDetailBean = travelDetailbean;
                                        mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                        // Only the current, non-landmark page fills its list now;
                                        // other pages fill when lazyData is called. The tag must
                                        // be the page index as an Integer.
                                        if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                            mHanler.postDelayed(lazyLoadRunn, 0);
                                    }

                                }
                            });
                    return;
                } else if (infoItem.isSharePoi) {
                    // Shared POIs are searched by position and static name; the result replaces
                    // infoItem and is merged into the bean.
                    OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            if (obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() != null) {

                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(poiSearcBean);
                                    infoItem = PoiUtils.changeSearch2InfobarItem(infoItem, poiSearcBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);

                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);


                                } else {
                                    // No match: the bean is built from infoItem alone so the
                                    // header still fills.
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {
                            loadingView.setVisibility(GONE);
                            // A failed search also falls back to the item data.
                            poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                            mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                            if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                mHanler.postDelayed(lazyLoadRunn, 0);
                        }
                    });
                    return;
                } else if (infoItem.m_OrigPoitype == 901 && infoItem.m_lTripId != 0) {
                    // Trip stops load the trip by id and stop sequence.
                    OnlineMapLogic.getInstance().asyncGettripDetailById(infoItem.m_lTripId + "", infoItem.poiSequence, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            // A response without refresh flag or without an OnlineObjBean returns
                            // here, leaving the header unfilled.
                            if (isRefreshUi && obj != null && obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() == null || !(poiSearcBean.getObj() instanceof OnlineObjBean))
                                    return;
                                OnlineObjBean objBean = (OnlineObjBean) poiSearcBean.getObj();
                                TripSpecificDetail detail = objBean.getTrip();
                                List<GuidBaseInfo> entityList = objBean.getGuidelist();
                                List<PoiBean> poiList = objBean.getPoilist();
                                // Stop descriptions come from the returned POIs and guides and
                                // feed both the bean and the adapter.
                                tripInfos = PoiUtils.getTripInfo(poiList, entityList, mContext);
                                poiDetailInfoBean = PoiUtils.getPoiInfoByTripDetail(detail, infoItem, tripInfos);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {
                            loadingView.setVisibility(GONE);
                            poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                            mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                            if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                mHanler.postDelayed(lazyLoadRunn, 0);
                        }


                    });
                    return;
                } else if (infoItem.isFavoriteOrHistory && infoItem.m_OrigPoitype != 802 && infoItem.m_OrigPoitype != 801) {
                    // Favourites and history entries are searched by position and static name as
                    // well.
                    OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            if (obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() != null) {
                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(poiSearcBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                    // A guide result also carries extra booking data and the
                                    // server POI id, which becomes the item's poi id.
                                    if (poiSearcBean.getObj() instanceof GuidObjBean) {
                                        GuidObjBean guidObjBean = (GuidObjBean) poiSearcBean.getObj();
                                        PoiBean poiBean = guidObjBean.getPoi();
                                        GuidBaseInfo guidBaseInfo = guidObjBean.getGuidebasic();
                                        PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, poiBean, guidBaseInfo);
                                        infoItem.m_nPoiId = poiBean.getId();
                                    }
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);


                                } else {
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                    PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, null, null);
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {
                            // Failure only hides the loading view; no header fill is posted.
                            loadingView.setVisibility(GONE);

                        }
                    });
                    return;
                } else if (!infoItem.isHaveOnlineData && infoItem.hotelSummary != null) {
                    // Hotel summaries without online data are turned into a bean locally and
                    // synchronously.
                    loadingView.setVisibility(GONE);
                    poiDetailInfoBean = new POIDetailInfoBean();
                    poiDetailInfoBean.isOnLineInfo = true;
                    poiDetailInfoBean.m_sBookingId = "" + infoItem.hotelSummary.getHotelId();
                    String countryCode = infoItem.hotelSummary.getCountryCode();
                    String countryName = Tools.getCountryNameByCode(mContext, countryCode);
                    // Address is "address1, city, country name", with the country name looked up
                    // from its code.
                    poiDetailInfoBean.m_strAddress = infoItem.hotelSummary.getAddress1()
                            + ", " + infoItem.hotelSummary.getCity() + ", " + countryName;
                    // An empty photo id array makes the pager count zero local photos.
                    poiDetailInfoBean.m_lLocalPhotoIds = new long[0];
                    // The rating is cast to int, so a fractional rating such as 4.5 becomes 4
                    // stars.
                    poiDetailInfoBean.m_nStarCusine = (int) infoItem.hotelSummary.getHotelRating();
                    poiDetailInfoBean.m_nRecommendedType = infoItem.m_poiRecommendedType;
                    poiDetailInfoBean.m_nOrigPoiType = infoItem.m_OrigPoitype;
                    poiDetailInfoBean.m_poiSponsorType = infoItem.m_poiSponsorType;
                    int m_nCityId = CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float)infoItem.m_fy);
                    poiDetailInfoBean.m_nCityId = m_nCityId;
                    String m_strShortDesc = infoItem.hotelSummary.getShortDescription();
                    // getShortDescription must not return null here. Line breaks become spaces,
                    // then the HTML is parsed to plain text. Because fromHtml decodes entities,
                    // text such as &lt;b&gt; comes out as <b>, and removeHtmlFlag is applied to
                    // that result.
                    m_strShortDesc = m_strShortDesc.replace("\r\n", " ");
                    Spanned spanned = Html.fromHtml(m_strShortDesc);
                    m_strShortDesc = spanned.toString();
                    m_strShortDesc = CommonUtils.removeHtmlFlag(m_strShortDesc);
                    poiDetailInfoBean.m_strSummary = m_strShortDesc;
                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                        mHanler.postDelayed(lazyLoadRunn, 0);
                    return;
                } else if (infoItem.m_nPoiId != 0) {
                    // Any other online item with a poi id is loaded as a guide detail.
                    OnlineMapLogic.getInstance().asyncGetGuidDetailById(infoItem.m_nPoiId, lan, new OnlineMapLogic.OnlineMapCallback() {

                        @Override
                        public void onSuccess(Object obj, boolean isRefreshUi) {
                            loadingView.setVisibility(GONE);
                            if (obj instanceof BasePoiSearcBean) {
                                BasePoiSearcBean poiSearcBean = (BasePoiSearcBean) obj;
                                if (poiSearcBean.getObj() != null) {

                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(poiSearcBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);


                                } else {
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String str) {
                            poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                            mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                            if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                                mHanler.postDelayed(lazyLoadRunn, 0);

                        }

                    });
                    return;
                }
            }
            // local data is read on the background handler
            getDetailRunn = new Runnable() {

                @Override
                public void run() {
                    int m_nCityId = 0;
                    // The city id is resolved only for hotels; other types keep 0.
                    if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
                        m_nCityId = CTopWnd.GetCityIdByPosition((float) infoItem.m_fx, (float) infoItem.m_fy);
                    if (902 == infoItem.m_OrigPoitype) {
                        travelBookDetailBean = CTopWnd.GetTravelbookDetailInfoById(infoItem.m_nPoiId);
                    }
                    // Favourites and history re-find the local id from static name and
                    // coordinates; a result of 0 keeps the current id.
                    if (infoItem.isFavoriteOrHistory) {
                        StaticPOIInfo item = new StaticPOIInfo();
                        item.m_nStaticLng = (int) infoItem.m_nStaticLng;
                        item.m_nStaticLat = (int) infoItem.m_nStaticLat;
                        item.m_sStaticName = infoItem.m_sStaticName;
                        int PoiId = CTopWnd.GetPoiIDByStaticInfo(item);
                        if (PoiId != 0)
                            infoItem.m_nPoiId = PoiId;
                    }
                    poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoItem.m_nPoiId, (float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_lTripId, infoItem.m_OrigPoitype, infoItem.m_lOnlinePoiId, infoItem.next_poiId);
                    // No local record: nothing is posted, so neither header nor list is filled.
                    if (poiDetailInfoBean == null)
                        return;
                    // Keeps the item's static identity when the record has none, for the like and
                    // online-info requests that use it.
                    if (!TextUtils.isEmpty(infoItem.m_sStaticName) && TextUtils.isEmpty(poiDetailInfoBean.m_sStaticName)) {
                        poiDetailInfoBean.m_sStaticName = infoItem.m_sStaticName;
                        poiDetailInfoBean.m_nStaticLat = (int) infoItem.m_nStaticLat;
                        poiDetailInfoBean.m_nStaticLng = (int) infoItem.m_nStaticLng;
                    }
                    // Non-zero item coordinates replace the record's.
                    if (infoItem.m_fx != 0) {
                        poiDetailInfoBean.m_fx = infoItem.m_fx;
                        poiDetailInfoBean.m_fy = infoItem.m_fy;
                    }
                    poiDetailInfoBean.name = infoItem.m_strSimpleName;

                    if (poiDetailInfoBean != null) {
                        poiDetailInfoBean.m_strDescription = poiDetailInfoBean.getDescription();
                        poiDetailInfoBean.m_strSummary = poiDetailInfoBean.getSummary();
                        poiDetailInfoBean.m_nCityId = m_nCityId;
                        // Recommended type, sponsor type, zip path and booking id are copied back
                        // into the item so later type checks use the record's values.
                        if(poiDetailInfoBean.m_poiRecommendedType!=0){
                            infoItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
                        }


                        if (poiDetailInfoBean.m_poiSponsorType != 0) {
                            infoItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
                        }
                        if(!TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath)){
                            infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
                        }
                        infoItem.m_sBookingId = poiDetailInfoBean.m_sBookingId;


                        // Items with the hover button get hover type 1 and are posted on EventBus
                        // for its subscribers.
                        if (infoItem.IsExpediaPOI()) {
                            infoItem.isShowHoverBtn = true;
                            infoItem.hoverType = 1;

                            EventBus.getDefault().post(infoItem);
                        }
                    }
                    // Shared POIs count as online with their snapshot id; cached snapshots with
                    // the online poi id.
                    if (infoItem.isSharePoi) {
                        poiDetailInfoBean.m_bOnlinePOI = true;
                        poiDetailInfoBean.m_lServerPoiId = infoItem.snapShotId;

                    } else if(infoItem.isCacheSnapShot){
                        if(poiDetailInfoBean!=null){
                            poiDetailInfoBean.m_lServerPoiId = infoItem.m_lOnlinePoiId;
                            poiDetailInfoBean.m_bOnlinePOI = true;

                        }

                    }
                    if (poiDetailInfoBean != null) {
                        // A trip bean carries the stop ids, whose descriptions become tripInfos.
                        tripBean = poiDetailInfoBean.m_tripBean;
                        if (tripBean != null) {
                            tripBean.m_lTripId = infoItem.m_lTripId;
                            tripInfos = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
                        }
                    }
                    // Travel books take id, time, photos, user and online path from the travel
                    // book record.
                    if (902 == infoItem.m_OrigPoitype) {
                        poiDetailInfoBean.m_lServerPoiId = infoItem.m_nPoiId;
                        poiDetailInfoBean.m_lDateTime = infoItem.m_lDateTime;
                        if (travelBookDetailBean != null) {
                            poiDetailInfoBean.m_lLocalPhotoIds = travelBookDetailBean.m_lLocalPhotoIds;
                            poiDetailInfoBean.m_nPackageId = travelBookDetailBean.m_nPackageId;
                            poiDetailInfoBean.m_nUserPhotoPicId = travelBookDetailBean.m_nUserPhotoPicId;
                            poiDetailInfoBean.m_strUser = travelBookDetailBean.m_strUser;
                            poiDetailInfoBean.m_sOnlineRelativePath = travelBookDetailBean.m_sOnlineRelativePath;
                        }
                    }
                    if (poiDetailInfoBean != null) {
                        mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                        if (currPos == (Integer) getTag() && !infoItem.isLandMark)
                            mHanler.postDelayed(lazyLoadRunn, 0);
                    }
                }
            };
            // Posted at the front of zorroHandler's queue so it runs ahead of work already waiting
            // there; poiDetailInfoBean is assigned on that handler's thread and views are touched
            // only through FILL_TOP_VIEW.
            CommonApplication.zorroHandler.postAtFrontOfQueue(getDetailRunn);

        }
	
	/**
	 * Fills the top part of the POI detail view.
	 */
	private void loadTopView(){
		// Builds the header once the bean is set. Order: icon, photos, action bar, online extras,
		// then the general or photo header body.
		if(poiDetailInfoBean.isOnLineInfo){
			setPoiIcon(poiImg,  DateUtils.isDayNight(), true);
		}
		// getPicture runs first because fillPoiOnlineInfo, triggered by the online request below,
		// updates the adapter it creates and the views initActionBar finds.
		getPicture(poiDetailInfoBean);
		initActionBar();
		getPoiOnlineInfo();
		// Non photo-text, non-902 items may ask for update permission and then fill the general
		// header; the others fill the photo header from local data.
		if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 902 != infoItem.m_OrigPoitype){
			boolean needCheckSponsor=false;
			// A summary, or opening times containing "shop", makes the share check also consider
			// sponsors.
			if(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)||(!TextUtils.isEmpty(poiDetailInfoBean.m_sOpeningTime)&&poiDetailInfoBean.m_sOpeningTime.contains("shop")))
				needCheckSponsor=true;
			if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype, infoItem.m_lTripId, needCheckSponsor)){
				if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
					getAllowUpdatePoi();
			}
			
			fillGeneraTopInfo();
		}else{
			this.fillPhotoInfoView(false);
		}
		// Shared travel books and trips take their zip path from the bean and redraw the icon.
		if(infoItem.isSharePoi&&infoItem.m_OrigPoitype==902){
			infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
			poiDetailInfoBean.m_lServerPoiId = infoItem.m_nPoiId;
			setPoiIcon(poiImg,  DateUtils.isDayNight(), true);
		}else if(infoItem.isSharePoi&&infoItem.m_OrigPoitype==901){
			infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
			setPoiIcon(poiImg,  DateUtils.isDayNight(), true);
		}
	}
	
	/**
	 * Takes the local-load runnable off zorroHandler if it has not run yet.
	 */
	public void removeGetDetailRunn() {
		CommonApplication.zorroHandler.removeCallbacks(getDetailRunn);
	}
	/**
	 * Records the expanded height so the scroll listener reacts, then scrolls the list to the top.
	 */
	public void scrollToTop(int maxHeight){
		this.showMaxHeight = maxHeight;
		innerScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Shows success only for code 1; null, another code or unparsable JSON show sSendFail. The
	 * dialog is dismissed on every path.
	 */
	private void checkInSuccess(String jsonResult){
		if(jsonResult==null)
		{
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
			return;
		}else{
			try {
				JSONObject obj = new JSONObject(jsonResult);
				int result = obj.getInt("code");
				if(result==1){
					Tools.showToast(R.string.sSendSuccess);
				}else{
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sSendFail);
				}
			} catch (JSONException e) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sSendFail);
				e.printStackTrace();
			}
			
			DialogShowLogic.dimissDialog();
		}
	}
	
	/**
	 * Builds the pager adapter from one of three photo sources: a hotel summary thumbnail, server
	 * photos for online items with photo ids, or local photo ids plus the shared linePicture list.
	 * Then wires touch, video and image callbacks and attaches the adapter or the placeholder
	 * state.
	 */
	private void getPicture(POIDetailInfoBean detailInfoBean) {
		// The take-picture entry is offered when sharing information is allowed and the POI is not
		// a sponsor.
		if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype, infoItem.m_lTripId,!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))&&!Constant.isSponsorType(infoItem.m_poiSponsorType))
			llTakePicture.setVisibility(View.VISIBLE);
		if(detailInfoBean!=null){
			// Online item without online data: one page from the hotel summary thumbnail, or none.
			if(infoItem.isLoadOnLineInfo&&!infoItem.isHaveOnlineData){
				// expedia
				 List<PhotoInfo> photos = new LinkedList<PhotoInfo>();
				 if(infoItem.hotelSummary!=null){
					 final PhotoInfo photoInfo = new PhotoInfo();
					 photoInfo.setThumUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), true));
					 photoInfo.setUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), false));
					 photos.add(photoInfo);
				 }
				  // This adapter gets no local ids and package 0, only the list.
				  poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,photos);
			}else if(detailInfoBean.isOnLineInfo&&detailInfoBean.m_lLocalPhotoIds!=null&&detailInfoBean.m_lLocalPhotoIds.length>0)
			{
				List<PhotoInfo> photos = new LinkedList<PhotoInfo>();
				// Paths and ids are used in pairs; arrays of different length give an empty photo
				// list.
				if(detailInfoBean.m_lLocalPhotoIds.length==detailInfoBean.m_sOnlinePhotoPaths.length){
					for(int i=0;i<detailInfoBean.m_lLocalPhotoIds.length;i++) {
						PhotoInfo photoInfo = new PhotoInfo();
						String onlinePicPath = detailInfoBean.m_sOnlinePhotoPaths[i];
						String url = Tools.getOnlinePicUrl(onlinePicPath, detailInfoBean.m_lLocalPhotoIds[i]+"", false);
						String thumUrl = Tools.getOnlinePicUrl(onlinePicPath, detailInfoBean.m_lLocalPhotoIds[i]+"", true);
						photoInfo.setThumUrl(thumUrl);
						photoInfo.setUrl(url);
						photos.add(photoInfo);
						// The first photo's thumbnail is also downloaded for the map.
						if(i==0){
							
							sThumbURL = thumUrl;
							downloadPoiPhotoForMap();
						}
					}
				}
				poiAdapter = new PoiViewPagerAdapter(mContext,null, 0,photos);
			}else{
					// local poi
				poiAdapter = new PoiViewPagerAdapter(mContext,detailInfoBean.m_lLocalPhotoIds,detailInfoBean.m_nPackageId,linePicture);
				
				// Local items: the adapter above shows local ids first and then linePicture; the
				// first local photo's thumbnail is built from the online relative path and
				// downloaded for the map.
				if(detailInfoBean.m_lLocalPhotoIds!=null&&detailInfoBean.m_lLocalPhotoIds.length>0){
					String thumUrl = Tools.getOnlinePicUrl(detailInfoBean.m_sOnlineRelativePath, detailInfoBean.m_lLocalPhotoIds[0]+"", true);
					sThumbURL = thumUrl;
					downloadPoiPhotoForMap();
				}
			}
			// All path data is handed over whatever the source.
			poiAdapter.setZipFullPath(detailInfoBean.m_sZipFullPath);
			poiAdapter.setLocalPhotoPaths(detailInfoBean.m_slocalPhotoPath);
			poiAdapter.setOnlineRelativePaths(detailInfoBean.m_sOnlinePhotoPaths);
			poiViewpager.setOnTouchListener(this.filpperTouchListener);
			poiAdapter.setOnlineRelativePath(detailInfoBean.m_sOnlineRelativePath);
			// Starting a video stops auto-play.
			poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {

				@Override
				public void play() {
					stopAutoPlayThread();
				}
			});
			poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

				@Override
				public void imageClick(boolean bDoubleClick, int position,List<PhotoInfo> onlinePictures) {
					// Single tap opens the preview at the tapped page, double tap opens the grid.
					// Online items pass only the online list; local items also pass package, ids
					// and paths.
					stopAutoPlayThread();
					if(!bDoubleClick){
						if(poiDetailInfoBean.isOnLineInfo){
							Intent intent = new Intent(mContext, ImgPreviewActivity.class);
							intent.putExtra("clickPos", position);
							intent.putExtra("title", infoItem.m_strSimpleName);
							intent.putExtra("linePictures", (Serializable)onlinePictures);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, ImgPreviewActivity.class);
							intent.putExtra("clickPos", position);
							intent.putExtra("title", infoItem.m_strSimpleName);
							intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
							intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
							intent.putExtra("linePictures", (Serializable)onlinePictures);
							intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
							intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
							intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
							intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
							mContext.startActivity(intent);
						}
					}else{
						Intent flIntent = new Intent(mContext,ShowImageGridViewActivity.class);
						flIntent.putExtra("title", infoItem.m_strSimpleName);
						if(poiDetailInfoBean.isOnLineInfo){
							flIntent.putExtra("linePictures", (Serializable)onlinePictures);
						}else{
							flIntent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
							flIntent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
							flIntent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
							flIntent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
							flIntent.putExtra("linePictures", (Serializable)onlinePictures);
							flIntent.putExtra("zipFullPath", infoItem.m_sZipFullPath);
							flIntent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
						}
						mContext.startActivity(flIntent);
					}
					
				}
			});
			// Hotel summary pages replace the take-picture entry and sponsor image.
			if(infoItem.isLoadOnLineInfo&&!infoItem.isHaveOnlineData)
			{
				llTakePicture.setVisibility(View.GONE);
				if(null!=topBigSponsorImg)
					topBigSponsorImg.setVisibility(View.GONE);
				poiViewpager.setAdapter(poiAdapter);
			}else if(detailInfoBean.m_lLocalPhotoIds!=null&&detailInfoBean.m_lLocalPhotoIds.length>0){
				llTakePicture.setVisibility(View.GONE);
				if(null!=topBigSponsorImg)
					topBigSponsorImg.setVisibility(View.GONE);
				poiViewpager.setAdapter(poiAdapter);
				if(detailInfoBean.m_lLocalPhotoIds.length>1)
				{
					nextImg.setVisibility(View.VISIBLE);
					if(currPos==(Integer)getTag())
					{
						startAutoPlayThread();
					}
				}
			}else{
				// No photos: the adapter shows a placeholder.
				noPicture(detailInfoBean);
			}
		}
	}

	/**
	 * Negative categories are clamped to 0, and the placeholder name is "poiphoto_" plus the
	 * category, so category 5 gives poiphoto_5.
	 */
	private void noPicture(final POIDetailInfoBean poiDetailInfoBean) {
		if(poiDetailInfoBean.m_nPoiCategory<0){
			poiDetailInfoBean.m_nPoiCategory = 0;
		}
		resId = -1;
		fuzzyIconName = "poiphoto_"+poiDetailInfoBean.m_nPoiCategory; 
		poiAdapter.setNoPic(true, resId);
		poiAdapter.setFuzzyIcon(fuzzyIconName);
		poiViewpager.setAdapter(poiAdapter);
	}


	@Override
	public void setAnimationCacheEnabled(boolean enabled) {
		super.setAnimationCacheEnabled(enabled);
	}
	/**
	 * Starts auto-play only for more than one page and when not already playing. The first tick
	 * fires at once and shows page 0, then one every 1500 ms. When the pager has no adapter the
	 * call does nothing.
	 */
	public void startAutoPlayThread() {
		try{
			if(poiViewpager.getAdapter().getCount()>1&&!isPlaying) {  
				isPlaying = true;
				pagePosition = 0;
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				autoTask = new AutoPlayTask();
				timer.schedule(autoTask, 0, 1500);  
			}  
		}catch (Exception e) {
		}
	} 

	/**
	 * Cancels and purges the timer; the Timer object stays in the field but cannot schedule again,
	 * so startAutoPlayThread creates a new one.
	 */
	public void stopAutoPlayThread() {
		if(isPlaying) {  
			isPlaying = false;
			if(timer != null) {
				timer.cancel();
				timer.purge();
			}
			
		}  
	}  
	/**
	 * Downloads only when a thumbnail URL exists and the page is displayed.
	 */
	public void downloadPoiPhotoForMap(){
		if(!TextUtils.isEmpty(sThumbURL)&&bDisplaying){
			MapLogic.downloadClickPoiPhoto(mContext,sThumbURL,infoItem);
		}
	}
	
	/**
	 * Each time the page becomes displayed, a pending thumbnail download is tried again.
	 */
	public void setDisplayingStatus(boolean bDisplay){
		bDisplaying = bDisplay;
		downloadPoiPhotoForMap();
	}

    /**
     * Dispatches clicks by view id: header navigation ids go to clickListener, route, back and
     * navigation ids to detailCallBack with the item, and the rest are handled here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.detail_slide_left_button
                || id == com.synoria.worldlist.R.id.poi_title
                || id == com.synoria.worldlist.R.id.detail_TextView
                || id == com.synoria.worldlist.R.id.detail_slide_right_button
                || id == com.synoria.worldlist.R.id.top_fl
                || id == com.synoria.worldlist.R.id.poi_img_bg
                || id == com.synoria.worldlist.R.id.poi_img) {
            // The listener receives the clicked view id.
            if (clickListener != null) {
                clickListener.onClick(v.getId());
            }
        } else if (id == com.synoria.worldlist.R.id.poi_back_btn
                || id == com.synoria.worldlist.R.id.taxi_icon_btn
                || id == com.synoria.worldlist.R.id.detail_iconbutton
                || id == com.synoria.worldlist.R.id.detail_iconbutton_social
                || id == com.synoria.worldlist.R.id.layout_navigation) {
            // The callback receives both the view id and the current item.
            if (detailCallBack != null) {
                detailCallBack.onClick(v.getId(), infoItem);
            }
        } else if (id == com.synoria.worldlist.R.id.layoutFav) {
            if (favoriteDbId != -1 && favoriteDbId != 0) {
                favImg.setImageResource(R.drawable.z_favorite_night);
                favTv.setText(R.string.sAddToFavorite);
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                favoriteDbId = -1;
            } else {
                poiDetailInfoBean.favoriteType = 3;
                if (!TextUtils.isEmpty(infoItem.m_strSimpleName)) {
                    poiDetailInfoBean.name = infoItem.m_strSimpleName;
                } else {
                    poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
                }
                poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
                if (infoItem.m_nSmallPicId != 0) {
                    poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId;
                }

                if (infoItem.m_nSmallPicId != 0) {
                    poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
                }
                favImg.setImageResource(R.drawable.z_plus_favorite_active);
                favTv.setText(R.string.sRemoveFavorite);
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            }
        } else if (id == com.synoria.worldlist.R.id.trip_itinerary_layout) {
            if (dataAdapter != null) {
                dataAdapter.clickTripRoutePlan();
            }
        } else if (id == com.synoria.worldlist.R.id.layout_add_to_trip) {
            // Constant.isAllowAddToTrip decides; refused items show sCanNotAddTrip.
            if (!Constant.isAllowAddToTrip(infoItem.m_nPoiId, infoItem.m_OrigPoitype)) {
                Tools.showToast(R.string.sCanNotAddTrip);
            } else {
                Intent toTripIntent = new Intent(mContext, AddToMyTripActivity.class);
                toTripIntent.putExtra("infoBarItem", infoItem);
                mContext.startActivity(toTripIntent);
            }
        } else if (id == com.synoria.worldlist.R.id.layoutShare) {
            // Share content depends on the item: trips share summary and online path, travel books
            // also the first local photo id (0 without photos), others the static identity, server
            // id, address and first online thumbnail.
            if (infoItem != null) {
                if (infoItem.m_lTripId != 0) {
                    infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoItem);
                } else if (infoItem.m_OrigPoitype == 902) {
                    infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    if (null != poiDetailInfoBean.m_lLocalPhotoIds && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
                        infoItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                    } else {
                        infoItem.m_nSmallPicId = 0;
                    }
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    Tools.sharePoi(mContext, infoItem);
                } else {
                    if (poiDetailInfoBean != null) {
                        infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
                        infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
                        infoItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
                        infoItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
                        infoItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
                    }
                    if(null != linePicture && linePicture.size()>0) {
                        String photoPath = linePicture.get(0).getThumUrl();
                        infoItem.photoString=photoPath;
                    }
                    Tools.sharePoi(mContext, infoItem);
                }
            }
        } else if (id == com.synoria.worldlist.R.id.rl_cate_tel) {
            // The number dialled is the text shown in the phone row.
            String phoneNum = null;
            if (telValueTv != null) {
                phoneNum = telValueTv.getText().toString();
            }
            if (!TextUtils.isEmpty(phoneNum)) {
                PhoneUtils.callPhoneNumber(mContext, phoneNum);
            }
        } else if (id == com.synoria.worldlist.R.id.information_desc_layout
                || id == com.synoria.worldlist.R.id.layout_bottom_info
                || id == com.synoria.worldlist.R.id.take_photo_btn
                || id == com.synoria.worldlist.R.id.ll_take_pitcure) {
            // The edit screen is opened for a result with request code 206.
            Intent photoIntent = new Intent();
            photoIntent.setClass(mContext, OwnPlaceEditActivity.class);
            photoIntent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
            photoIntent.putExtra("poiName", infoItem.m_strSimpleName);
            photoIntent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
            photoIntent.putExtra("staticLng",poiDetailInfoBean.m_nStaticLng);
            photoIntent.putExtra("staticLat",poiDetailInfoBean.m_nStaticLat);
            photoIntent.putExtra("bShowProduct",false);
            photoIntent.putExtra("poiOnlineInfo",poiOnlineInfoBean);
            ((Activity) mContext).startActivityForResult(photoIntent,206);
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_review) {
            if (!sendReview) {
                Tools.showToast(R.string.sTooFar);
                return;
            }
            // Review editor, request code 206. Style 23 for type 903 is replaced by 19 (online) or
            // 6 (offline) whenever the bean is set.
            Intent intent1 = new Intent();
            intent1.setClass(mContext, ImageTextActivity.class);
            intent1.putExtra("isPoi", true);
            intent1.putExtra("poiType", infoItem.m_OrigPoitype);
            intent1.putExtra("poiId", infoItem.m_nPoiId);
            if (903 == infoItem.m_OrigPoitype) {
                intent1.putExtra("style", 23);
            }
            if (null != poiDetailInfoBean) {
                intent1.putExtra("poiDetailBean", poiDetailInfoBean);
                if (poiDetailInfoBean.m_bOnlinePOI) {
                    intent1.putExtra("style", 19);
                } else {
                    intent1.putExtra("style", 6);
                }
            }
            ((Activity) mContext).startActivityForResult(intent1, 206);
        } else if (id == com.synoria.worldlist.R.id.nextImg) {
            // Manual paging stops the timer. Next wraps: 5 photos, current page 4, gives (4 + 1) %
            // 5 = 0.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() + 1) % ((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + (linePicture == null ? 0 : linePicture.size())));
        } else if (id == com.synoria.worldlist.R.id.preImg) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            // Wrap around from the first photo to the last one
            int photoCount = (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + (linePicture == null ? 0 : linePicture.size());
            // Example: 5 photos and current page 0 give (0 - 1 + 5) % 5 = 4.
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() - 1 + photoCount) % photoCount);
        } else if (id == com.synoria.worldlist.R.id.photo_like_layout
                || id == com.synoria.worldlist.R.id.image_bottom_Like) {
            // A like tap needs a network and no pending request; the count hides behind the
            // spinner until the response handler restores it.
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            }
            if (isSendingLike || isSendingDislike) {
                Tools.showToast(R.string.sProcessing);
                return;
            }
            if (likeProgress != null) {
                likeProgress.setVisibility(View.VISIBLE);
            }
            showLikeView.setVisibility(View.GONE);
            // An existing like record turns this tap into a dislike reported as DISLIKE.
            // Otherwise it is a like reported as LIKE_CLICK.
            if (hasLikeRecord) {
                isSendingDislike = true;
                // Offline POIs go over HTTP, online POIs and itineraries over the socket service
                if (!poiDetailInfoBean.m_bOnlinePOI && infoItem.m_lTripId <= 0 && 902 != infoItem.m_OrigPoitype) {
                    HttpServicesImp.getInstance().dislikeOffLinePoi(poiDetailInfoBean.m_sStaticName,
                            poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                                @Override
                                public void onSuccess(String result, boolean isSucess) {
                                    mHanler.sendMessage(mHanler.obtainMessage(DISLIKE, result));
                                }

                                @Override
                                public void onFailure(HttpException ex, String strMsg) {
                                    mHanler.sendMessage(mHanler.obtainMessage(DISLIKE, ""));
                                }
                            });
                } else {
                    SocketServiceImp.disLikeOnLinePoi(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(DISLIKE, result));
                        }
                    });
                }


            } else {
                isSendingLike = true;
                // Same routing as the dislike: HTTP by static identity for offline POIs, socket by
                // server id otherwise. The HTTP failure path posts null, which the handler reports
                // as sSendFail.
                if (!poiDetailInfoBean.m_bOnlinePOI && infoItem.m_lTripId <= 0 && 902 != infoItem.m_OrigPoitype) {
                    HttpServicesImp.getInstance().likeOfflinePoi(poiDetailInfoBean.m_sStaticName,
                            poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                                @Override
                                public void onSuccess(String result, boolean isSucess) {

                                    mHanler.sendMessage(mHanler.obtainMessage(LIKE_CLICK, result));
                                }

                                @Override
                                public void onFailure(HttpException ex, String strMsg) {
                                    mHanler.sendMessage(mHanler.obtainMessage(LIKE_CLICK, null));
                                }
                            });
                } else {
                    SocketServiceImp.onLinePoiLikeClick(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {
                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(LIKE_CLICK, result));
                        }

                    });
                }

            }

        } else if (id == com.synoria.worldlist.R.id.ll_correct_view) {
            // Traffic-sign vote, one per POI: the record is stored with type -3, the icon is
            // selected and the vote is sent to CTopWnd. The success toast is shown before sending.
            if(!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                return;
            }
            if (hasCorrect || hasUnCorrect) {
                Tools.showToast(R.string.sHaveSubmitted);
                return;
            }
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            } else {
                Tools.showToast(R.string.sSendSuccess);
                recordBean.setPoiResourceType(-3);
                LikeOperDb.getInstance().addLikeRecord(recordBean);
                if (correctImg != null) {
                    correctImg.setSelected(true);
                }
                hasCorrect = true;
                CTopWnd.SendLikeDisLike(true, infoItem.m_nPoiId);
            }
        } else if (id == com.synoria.worldlist.R.id.ll_incorrect_view) {
            // Incorrect vote follows the same rules, stored with type -2 and sent as false.
            if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                return;
            }
            if (hasCorrect || hasUnCorrect) {
                Tools.showToast(R.string.sHaveSubmitted);
                return;
            }
            if (!Tools.isNetworkConnected()) {
                Tools.showToast(R.string.sAlertNetError);
                return;
            } else {
                Tools.showToast(R.string.sSendSuccess);
                recordBean.setPoiResourceType(-2);
                LikeOperDb.getInstance().addLikeRecord(recordBean);
                if (unCorrectImg != null) {
                    unCorrectImg.setSelected(true);
                }
                hasUnCorrect = true;
                CTopWnd.SendLikeDisLike(false, infoItem.m_nPoiId);
            }
        } else if (id == com.synoria.worldlist.R.id.user_layout) {
            // Opens InformationActivity with a jump bean built from the item, the bean and the
            // online extras.
            if (poiDetailInfoBean != null) {
                Intent contentIntent = new Intent(mContext, InformationActivity.class);
                InformationJumpBean informationJumpBean = new InformationJumpBean();
                informationJumpBean.setShowShare(false);
                informationJumpBean.setTitle(infoItem.m_strSimpleName);
                informationJumpBean.setbLocalInfo(false);
                informationJumpBean.offlineOpentime = poiDetailInfoBean.m_sOpeningTime;
                informationJumpBean.setOffLineInfoContent(poiDetailInfoBean.m_strDescription);
                informationJumpBean.setReourceType(infoItem.m_OrigPoitype);
                informationJumpBean.setM_nOrigPoiType(poiDetailInfoBean.m_nOrigPoiType);
                informationJumpBean.setM_nRecommendedType(poiDetailInfoBean.m_nRecommendedType);
                informationJumpBean.setPoiId(infoItem.m_nPoiId);
                informationJumpBean.setM_sZipFullPath(poiDetailInfoBean.m_sZipFullPath);
                informationJumpBean.setM_sOnlineFolderPath(poiDetailInfoBean.m_sOnlineRelativePath);
                informationJumpBean.setServerId(poiDetailInfoBean.m_lServerPoiId);
                informationJumpBean.setX((float) infoItem.m_fx);
                informationJumpBean.setY((float) infoItem.m_fy);
                informationJumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
                contentIntent.putExtra("informationJumpBean", informationJumpBean);
                mContext.startActivity(contentIntent);
            }
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_book) {
            // The booking bar opens the price screen with the booking id as product code.
            Intent bookIntent = new Intent(mContext, ViatorPriceDisplayActivity.class);
            bookIntent.putExtra("productCode", poiDetailInfoBean.m_sBookingId);
            bookIntent.putExtra("tripName", infoItem.m_strSimpleName);
            bookIntent.putExtra("pictureId", infoItem.m_nSmallPicId);
            bookIntent.putExtra("path", infoItem.m_sZipFullPath);
            mContext.startActivity(bookIntent);
        } else if (id == R.id.ll_boobuz_gift) {
            Tools.jump2BoobuzGiftInstruction(mContext,true);
        }
    }

    // 更新上下Top信息Alpha值
    public void setTopInfoAlpha(int alphavalue, boolean IsNeedMoveUp) {
        Debuglog.i("setalp", " setTopInfoAlpha alphavalue=" + alphavalue);
        // Alpha 0 is the transparent header over the photo, 255 the opaque bar, and values between
        // only show the divider. The drawable takes 0 to 255, the view alpha 0 to 1, so 128 gives
        // about 0.5.
        if (topInfoView!=null){
            Drawable drawable= topInfoView.getBackground();
            drawable.setAlpha(alphavalue);
            detail_iconbutton_container.setAlpha(alphavalue / 255f);
        }

        // The bottom bar is shown only when fully opaque and allowed.
        if (alphavalue==255){
            if(isShowPoiBottomInfoView){
                poiBottomInfoView.setVisibility(View.VISIBLE);
            }else{
                poiBottomInfoView.setVisibility(View.GONE);
            }
        }else{
            poiBottomInfoView.setVisibility(View.GONE);
        }
        if (alphavalue == 0) {//月视图
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(View.GONE);
            topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);

            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
            setPoiIcon(poiImg,false,false);
            setDetailIconIsShow(true);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);

            // IsNeedMoveUp picks the show or hide arrow.
            if (IsNeedMoveUp==true){
                hideImg.setImageResource(R.drawable.poi_show_night);
            }else {
                hideImg.setImageResource(R.drawable.poi_hide_night);
            }
            detailNameTv.setVisibility(View.GONE);
            detailIconBtn.setClickable(false);
            // These visibilities are set after setDetailIconIsShow(true), so they are the ones
            // that remain.
            detail_iconbutton_container.setVisibility(View.INVISIBLE);
            detail_iconbutton_social_container.setVisibility(View.GONE);
            if(llCorrectView!=null){
                llCorrectView.setClickable(false);
                llCorrectView.setVisibility(View.GONE);
            }
            if(llInCorrectView!=null){
                llInCorrectView.setClickable(false);
                llInCorrectView.setVisibility(View.GONE);
            }
            // Over the photo the price is drawn white.
            if(isHotel || isShowTopPrice){
                hotelBoldPrice.setVisibility(View.VISIBLE);
                hotelBoldPrice.setTextColor(Color.WHITE);
            }
            boldPoiTitle.setVisibility(View.VISIBLE);
        } else {//日视图
            if (alphavalue == 255) {
                TypedArray mBtnStyle = ThemeChangeLogic.getViewTyped((Activity) mContext);
                if (taxiImage != null) {
                    taxiImage.setAlpha(255);
                }
                leftBtn.setImageDrawable(mBtnStyle
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
                rightBtn.setImageDrawable(mBtnStyle
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
                hideImg.setImageDrawable(mBtnStyle
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
                poiImgBg.setBackgroundDrawable(mBtnStyle
                        .getDrawable(com.synoria.worldlist.R.styleable.myView_poi_picture_bg));
                setDetailIconIsShow(false);
                setPoiIcon(poiImg, DateUtils.isDayNight(), false);

                if(isShowLeftBtn){
                    leftBtn.setVisibility(View.VISIBLE);
                }
                if(isShowRightBtn){
                    rightBtn.setVisibility(View.VISIBLE);
                }
                poiBackBtn.setVisibility(View.GONE);
                topFl.setBackgroundDrawable(mBtnStyle.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_top_bg));
                if(isHotel || isShowTopPrice){
                    hotelBoldPrice.setVisibility(View.VISIBLE);
                }
                // The opaque price uses the theme highlight colour, blue when the theme lacks it.
                hotelBoldPrice.setTextColor(mBtnStyle.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLUE));
                mBtnStyle.recycle();
                boldPoiTitle.setVisibility(View.GONE);
                detailNameTv.setVisibility(View.VISIBLE);
                detailIconBtn.setClickable(true);
                //两块的边
                if(llInCorrectView!=null){
                    llInCorrectView.setVisibility(View.VISIBLE);
                    llInCorrectView.setClickable(true);
                }
                if(llCorrectView!=null){
                    llCorrectView.setClickable(true);
                    llCorrectView.setVisibility(View.VISIBLE);
                }
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            }else{
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            }
            // Any non-zero alpha leaves the route button and the correct vote clickable.
            detailIconBtn.setClickable(true);
            if(llCorrectView!=null){
                llCorrectView.setClickable(true);
                llCorrectView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Stores the outer layout on the inner scroll view; removeInnerScrollParent clears it.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout midupparentlayout){
        innerScrollView.parentView=midupparentlayout;
    }
    public void removeInnerScrollParent(){
        innerScrollView.parentView=null;
    }
    public void setHorizontalScrollParent(ViewPager hoteViewpager){
    }

    public void setHideImg(Drawable drawable){
        hideImg.setImageDrawable(drawable);
    }
    public void setHideImg(int resid){
        hideImg.setImageResource(resid);
    }

    /**
     * Forwards a picker result to the adapter.
     */
    public void setDateAndPeople(int requestCode, Intent data){
        if (dataAdapter!=null){
            dataAdapter.setDateAndPeople(requestCode, data);
        }
    }
    /**
     * Showing back hides both slide buttons; any price is drawn white.
     */
    public void setBackShow(boolean isShow){
        if(isHotel || isShowTopPrice){
            hotelBoldPrice.setVisibility(View.VISIBLE);
            hotelBoldPrice.setTextColor(Color.WHITE);
        }
       if (poiBackBtn!=null){
           poiBackBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
           if (isShow==true){
               leftBtn.setVisibility(View.GONE);
               rightBtn.setVisibility(View.GONE);
           }
       }
    }
    public void onOpen(){
    }
    /**
     * Current vertical scroll of the inner scroll view.
     */
    public int getInnerScrollY(){
        return innerScrollView.getScrollY();
    }

    public void setViewPagerMargTop(int top, int height) {
    }
    /**
     * Top of the pager within its parent, or 0 before a header exists.
     */
    public int getViewPagerMargTop() {
        if(poiViewpager!=null){
            return poiViewpager.getTop();
        }
        return 0;
    }

    /**poi在线信息*/
    private void getPoiOnlineInfo() {
        // Not requested for trip travel books, online items without online data, or traffic signs.
        if((infoItem.m_lTripId!=0 && 902==infoItem.m_OrigPoitype)||(infoItem.isLoadOnLineInfo &&!infoItem.isHaveOnlineData )|| Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
            return;
        // Needs Wi-Fi unless the 4G live setting is on.
        if(!Utils.isWifiOk()&&!SettingUtil.getInstance().is4GLiveFuncOpen())
            return;
        HttpServicesImp.HttpRequestCallBack2 callBack=new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result, boolean isOpenBeacon) {
                // A response with isOpenBeacon false is dropped.
                if(!isOpenBeacon)
                    return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on a worker thread. The result reaches the UI only through
                        // LOAD_INFO on mHanler.
                        String resultStr= CTopWnd.RevertJSONPhotoSequence(result);
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            JSONArray infor = jsonObject.optJSONArray("infor");
                            // Only the first entry of "infor" is used. When the array is missing
                            // or empty, LOAD_INFO is still sent and poiOnlineInfoBean keeps its
                            // previous value. A JSONException sends no message.
                            if(infor!=null && infor.length()!=0){
                                JSONObject jsonObject2 = infor.getJSONObject(0);
                                // Gson maps the first entry onto PoiOnlineInfoBean; the field is
                                // written on this worker thread before LOAD_INFO is sent.
                                poiOnlineInfoBean=new Gson().fromJson(jsonObject2.toString(),PoiOnlineInfoBean.class);
                            }
                            mHanler.sendEmptyMessage(LOAD_INFO);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        };
        // Offline POIs are queried by static coordinates and name, online ones by server id with
        // resource type 2; an online POI without server id sends nothing. Each parameter is a
        // one-element JSON array.
        if (!poiDetailInfoBean.m_bOnlinePOI) {
            HttpServicesImp httpServicesImp=HttpServicesImp.getInstance();
            List<OfflinePoiParamInfo> mList= new ArrayList<>();
            OfflinePoiParamInfo mInfo= new OfflinePoiParamInfo();
            mInfo.setPoiLat(poiDetailInfoBean.m_nStaticLat);
            mInfo.setPoiLng(poiDetailInfoBean.m_nStaticLng);
            mInfo.setPoiName(poiDetailInfoBean.m_sStaticName);
            mList.add(mInfo);

            String param=new Gson().toJson(mList);
            httpServicesImp.getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(), param, callBack);
        } else if( poiDetailInfoBean.m_lServerPoiId!=0){
            HttpServicesImp httpServicesImp=HttpServicesImp.getInstance();
            List<BoobuzParamInfo> mList= new ArrayList<>();
            BoobuzParamInfo mInfo= new BoobuzParamInfo();
            mInfo.setPoiResourceType(2);
            mInfo.setPoiId(poiDetailInfoBean.m_lServerPoiId);
            mList.add(mInfo);

            String param=new Gson().toJson(mList);
            httpServicesImp.getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), param, callBack);
        }
    }

    /**点赞回调*/
    private void clickLikeCallBack(String result) {
        // Restores the count view and clears isSendingLike before the result is checked.
        if (likeProgress!=null){
            likeProgress.setVisibility(View.GONE);
        }
        showLikeView.setVisibility(View.VISIBLE);
        isSendingLike=false;
        if (TextUtils.isEmpty(result)){
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
        }else{
            try {
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                // Code 1 means liked. Trips store a record with type -4, others with the type
                // initActionBar set, and the like icons turn selected.
                if(code==1){
                    hasLikeRecord=true;
                    if(infoItem.m_lTripId!=0){
                        if (tripLikeImg!=null){
                            tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                        }
                        recordBean.setPoiResourceType(-4);
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                    }else{
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                        if (likeImg==null){
                            likeImg = (ImageView) ViewHolder.get(topView,  com.synoria.worldlist.R.id.photo_ivLike);
                        }
                        if (bottomLikeImg!=null){
                            bottomLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                        }
                        likeImg.setImageResource(R.drawable.icon_like_selected_night);
                    }
                    // Count text plus one: "12" becomes 13; a non-numeric label such as the sLike
                    // text becomes 1.
                    int likeNum= 0;
                    try {
                        likeNum = Integer.parseInt(showLikeView.getText().toString());
                        likeNum++;
                        showLikeView.setText(likeNum+"");
                    } catch (Exception e) {
                        showLikeView.setText("1");
                    }
                    DialogShowLogic.dimissDialog();
                }else{
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sSendFail);
                }
            } catch (JSONException e) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sSendFail);
                e.printStackTrace();
            }
        }
    }
    /**取消点赞*/
    private void dislikeCallback(String result) {
        // isSendingDislike is cleared first, and the progress is hidden whether or not a response
        // was received.
        isSendingDislike=false;
        if (likeProgress!=null){
            likeProgress.setVisibility(View.GONE);
        }
        showLikeView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(result)){
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
        }else{
            try {
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                // Code 1: the record is deleted and icons reset; the count "3" becomes 2, and "1"
                // becomes the sLike label. Other codes change nothing.
                if(code==1){
                    TypedArray mBtnStyle = ThemeChangeLogic.getViewTyped((Activity)mContext);
                    hasLikeRecord=false;
                    LikeOperDb.getInstance().deleteLikeRecord(recordBean);
                    if (bottomLikeImg!=null){
                        bottomLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (tripLikeImg!=null){
                        tripLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (likeImg!=null){
                        likeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if(showLikeView!=null){
                        int likeNum = Integer.parseInt(showLikeView.getText().toString());
                        if(likeNum>1){
                            likeNum--;
                            showLikeView.setText(likeNum+"");
                        }else{
                            showLikeView.setText(mContext.getString(R.string.sLike));
                        }
                    }
                    mBtnStyle.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**制定poiType*/
    private void setTypeByPoitype(TextView detailNameTv,  int poitype) {
        // A type without text resource gives id 0; setText(0) throws and the text stays unchanged.
        Resources resources = getResources();
        String packageName=mContext.getPackageName();
        int poiNameId= Tools.getPoiTypeTextId(resources, poitype, packageName);
        try {
            detailNameTv.setText(poiNameId);
        } catch (Exception e) {
        }
    }

    // Maps a hotel star count to its star drawable; unknown counts use five stars
    private int showHotelStar(int starNum) {
        int nImgId;
        switch (starNum) {
            case 1:
                nImgId = R.drawable.icon_star1;
                break;
            case 2:
                nImgId = R.drawable.icon_star2;
                break;
            case 3:
                nImgId = R.drawable.icon_star3;
                break;
            case 4:
                nImgId = R.drawable.icon_star4;
                break;
            case 5:
                nImgId = R.drawable.icon_star5;
                break;
            default:
                nImgId = R.drawable.icon_star5;
                break;
        }
        return nImgId;
    }

    /**
     * Applies online extras once LOAD_INFO arrives. No extras for an online POI means it was
     * deleted: bottom bar and body are hidden and the deleted view is shown.
     */
    private void fillPoiOnlineInfo() {
        if (poiOnlineInfoBean == null) {
            if (poiDetailInfoBean.m_bOnlinePOI) {
                if (bottomView != null)
                    bottomView.setVisibility(View.GONE);
                view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_delete).setVisibility(View.VISIBLE);
                View layout = view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);
                layout.setVisibility(View.GONE);
            }
        } else {
            List<PhotoInfo> photoList = poiOnlineInfoBean.getPhotos();
            // linePicture is refilled in place, after null entries are removed from the response
            // list.
            if (linePicture != null) {
                linePicture.clear();
                if (photoList != null && photoList.size() > 0) {
                    photoList.removeAll(Collections.singleton(null));
                    if (photoList.size() != 0) {
                        linePicture.addAll(photoList);
                    }
                }
                // Photo-text POIs use the first online thumbnail as icon, which also stops later
                // icon resets.
                if (linePicture.size() > 0 && Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
                    String thumUrl = linePicture.get(0).getThumUrl();
                    isHavaOnLinePicture = true;
                    Tools.setImageViewBitmap(mContext, poiImg, thumUrl);
                }


                // Pager state by total photos: 0 shows the placeholder, 1 shows the photo without
                // arrows, more show next and start auto-play on the current page or after a photo
                // flush. Example: 2 local plus 3 online gives 5, so auto-play.
                int photoSize = (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + linePicture.size();
                preImg.setVisibility(GONE);
                if (photoSize == 0) {
                    if (llTakePicture.getVisibility() == View.GONE
                            && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && updatePoiCode == 1 && !Constant.isSponsorType(infoItem.m_poiSponsorType))
                        llTakePicture.setVisibility(View.VISIBLE);

                    poiAdapter.setNoPic(true, resId);
                    poiAdapter.setFuzzyIcon(fuzzyIconName);

                    stopAutoPlayThread();
                    preImg.setVisibility(GONE);
                    poiAdapter.notifyDataSetChanged();
                    nextImg.setVisibility(GONE);
                } else if (photoSize == 1) {
                    if (llTakePicture.getVisibility() == View.VISIBLE) {
                        llTakePicture.setVisibility(View.GONE);
                    }
                    if (topBigSponsorImg != null) {
                        topBigSponsorImg.setVisibility(GONE);
                    }
                    stopAutoPlayThread();
                    poiAdapter.setNoPic(false, resId);
                    poiAdapter.setFuzzyIcon(fuzzyIconName);

                    poiAdapter.notifyDataSetChanged();
                    preImg.setVisibility(GONE);
                    nextImg.setVisibility(GONE);


                } else {

                    if (llTakePicture.getVisibility() == View.VISIBLE) {

                        llTakePicture.setVisibility(View.GONE);
                    }
                    if (topBigSponsorImg != null) {
                        topBigSponsorImg.setVisibility(GONE);
                    }
                    poiAdapter.setNoPic(false, resId);
                    poiAdapter.setFuzzyIcon(fuzzyIconName);

                    stopAutoPlayThread();
                    poiAdapter.notifyDataSetChanged();
                    nextImg.setVisibility(View.VISIBLE);
                    preImg.setVisibility(GONE);
                    if (currPos == ((Integer) getTag()).intValue() || bFlushPhoto) {
                        startAutoPlayThread();
                        bFlushPhoto = false;
                    }

                }
                // Online likes add to local ones: 4 local plus 3 online shows 7, and the stored
                // online count becomes 7.
                if (poiOnlineInfoBean.getLikeNum() != 0) {
                    if (showLikeView != null) {
                        if (poiDetailInfoBean != null)
                            poiOnlineInfoBean.setLikeNum(poiDetailInfoBean.m_nLikeNum + poiOnlineInfoBean.getLikeNum());
                        showLikeView.setText(poiOnlineInfoBean.getLikeNum() + "");
                    }
                }
                if (poiOnlineInfoBean.getReadNum() > 0 && topView != null&&Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
                    topView.findViewById(com.synoria.worldlist.R.id.view_number_layout).setVisibility(View.VISIBLE);
                    // The view count is raised only when the server count is higher.
                    if (poiOnlineInfoBean.getReadNum() > poiDetailInfoBean.m_nReadNum) {
                        TextView readText = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
                        if (readText != null) {
                            readText.setText(poiOnlineInfoBean.getReadNum() + "");
                        }
                    }

                }
                if (showLikeView != null && (poiDetailInfoBean.m_nLikeNum < poiOnlineInfoBean.getLikeNum())) {
                    showLikeView.setText(poiOnlineInfoBean.getLikeNum() + "");
                }

                ProfileBean profileBean = poiOnlineInfoBean.getProfile();

                // A non-empty profile summary replaces the bean summary.
                if (profileBean != null) {
                    if (!TextUtils.isEmpty(profileBean.getSummary())) {
                        poiDetailInfoBean.m_strSummary = profileBean.getSummary();
                        photoName = profileBean.getSummary();
                    }
                    // Online photo-text POIs take description, user, time (milliseconds to
                    // seconds, so 1500000 gives 1500) and title from the profile, then refill the
                    // photo header.
                    if (Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId)) {
                        if (!TextUtils.isEmpty(profileBean.getContent())) {
                            poiDetailInfoBean.m_strDescription = profileBean.getContent();
                            poiDetailInfoBean.m_bLocalInfo = false;
                        }
                        poiDetailInfoBean.m_nUserId = poiOnlineInfoBean.getUserId();
                        poiDetailInfoBean.m_lDateTime = poiOnlineInfoBean.getCreateTime() / 1000L;
                        if (!TextUtils.isEmpty(profileBean.getContent())) {
                            // Expression codes in the title become images at half scale.
                            SpannableString spannableString = NewExpressionUtil.getText(mContext, profileBean.getContent(), 0.5f);
                            detailNameTv.setText(spannableString);
                            boldPoiTitle.setText(spannableString);
                            infoItem.m_strSimpleName = profileBean.getContent();
                            infoItem.m_strResultText = profileBean.getContent();
                        }
                        fillPhotoInfoView(true);
                    }
                }

                // The adapter gets general info, all extras and the profile for its rows.
                PoiGenInfoBean poiGenInfoBean = poiOnlineInfoBean.getGenInfo();
                if (dataAdapter != null) {
                    dataAdapter.setOnLinePoiInformation(poiGenInfoBean);
                    dataAdapter.setInformationPoiOnlineInfo(poiOnlineInfoBean);
                    dataAdapter.setOnlinePhotoData(poiOnlineInfoBean.getProfile());
                }
            }
        }

    }

    /**
     * Releases the view: adapters, pager listener, pending messages, loaders, timer and listeners.
     * lazyLoadRunn and the listeners are null afterwards, so no list fill or flush can run again.
     */
    public void recycleView() {
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter = null;
        }

        if (recyclerView != null) {
            recyclerView.destroyDrawingCache();
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        viewPageChangeListener=null;
        // PAGE_CODE is the auto-play page step and LOAD_UPDATE the allow-update result. Removing them keeps
        // queued work from reaching the released view.
        mHanler.removeMessages(FILL_TOP_VIEW);
        mHanler.removeMessages(PAGE_CODE);
        mHanler.removeMessages(LOAD_INFO);
        mHanler.removeMessages(LOAD_PRODUCT);
        mHanler.removeMessages(ONLINE_RECOMMENDATION);
        mHanler.removeMessages(LOAD_UPDATE);
        // Loaders stop their pending runnables before being dropped.
        if(placePartnerView!=null){
            placePartnerView.removeLoadRunnable();
            placePartnerView=null;
        }
        if (tourPoiView!=null) {
            tourPoiView.removeLoadRunnable();
            tourPoiView=null;
        }
        bitmapUtils=null;
        // Cancelling ends the timer's thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
            autoTask=null;
        }
        // Both listeners are unregistered from their singletons and nulled, so a second call skips
        // them.
        if(trafficTypeChangeListener!=null){
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener=null;
        }
        if(lineDataListener!=null){
            POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
            lineDataListener=null;
        }
        filterBean=null;
        lazyLoadRunn=null;


        if (linePicture != null) {
            linePicture = null;
        }

        if (poiAdapter != null) {
            poiAdapter.recycleView();
            poiAdapter = null;
        }

        if (dataAdapter != null) {
            dataAdapter.destroyAdapterView();
            dataAdapter.getDataList().clear();
            dataAdapter = null;
        }

        this.removeAllViews();
        // Requests a collection; the runtime may ignore it.
        System.gc();

    }


    /**
     * Asks the server whether this POI may be updated. This happens only outside a trip (m_lTripId
     * == 0) and when the POI has online info or a server id. Both callbacks post LOAD_UPDATE, with
     * a null result on failure, so loadUpdatePoi runs through the handler.
     */
    public void getAllowUpdatePoi(){
        if ((poiDetailInfoBean.isOnLineInfo|| (poiDetailInfoBean!=null&&poiDetailInfoBean.m_lServerPoiId!=0))&&infoItem.m_lTripId==0) {
            HttpServicesImp.getInstance().allowUpdateOfflinePOI(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    mHanler.sendMessage(mHanler.obtainMessage(LOAD_UPDATE,result));
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i("result",result);
                    mHanler.sendMessage(mHanler.obtainMessage(LOAD_UPDATE,null));
                }
            });
        }

    }
    /**
     * Applies the update permission. Code 1 offers the take-picture entry for a photo-less
     * non-sponsor POI, lets the adapter show share info and makes the info bar clickable; any
     * other code is stored, hides the entry and greys the info bar. Ignored for trips, a null
     * result or a missing root view.
     */
    public void loadUpdatePoi(String result){
        if(result != null&& view!=null&&infoItem.m_lTripId==0) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("code") == 1) {
                    updatePoiCode=1;
                    if (llTakePicture!=null) {
                        // Returns before the adapter and bar are updated when the bean is missing.
                        if (poiDetailInfoBean == null) return;
                        int photoSize = (linePicture == null ? 0 : linePicture.size()) + (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length);
                        if (llTakePicture.getVisibility() == View.GONE&&photoSize==0&&
                               !Constant.isSponsorType(infoItem.m_poiSponsorType)) {
                            llTakePicture.setVisibility(View.VISIBLE);
                        }
                    }
                    if(dataAdapter!=null){
                        dataAdapter.setIsShowShareInfo(1);
                    }
                    if (bottomInfoView != null) {
                        bottomInfoView.setClickable(true);
                        final TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                        bottomInfoView.setBackgroundDrawable(typeArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_bottom_bar_bg));
                        typeArray.recycle();
                    }
                }else{
                    updatePoiCode=obj.getInt("code");
                    if(llTakePicture!=null&&llTakePicture.getVisibility()==View.VISIBLE){
                        llTakePicture.setVisibility(View.GONE);
                    }
                    if(dataAdapter!=null){
                        dataAdapter.setIsShowShareInfo(updatePoiCode);
                    }
                    if(bottomInfoView!=null){
                        bottomInfoView.setClickable(false);
                        bottomInfoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refetches online extras when general info, info or photos changed; a photo change also marks
     * auto-play for restart.
     */
    public void flushData(PoiFlushBean flushEntity) {
        if (flushEntity != null && (flushEntity.isbPoiGeneInfoModify() || flushEntity.isbPoiInfoModify() || flushEntity.isbPoiPhotoModify())) {
            getPoiOnlineInfo();
            if (flushEntity.isbPoiPhotoModify()) {
                bFlushPhoto = true;
            }
        }
    }

    public InfoBarItem getInfoBaritem(){
        return infoItem;
    }
    /**
     * Register and unregister the transport-type listener as a pair.
     */
    public void addListener(){
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }
    public void removeListener(){

        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }
    /**
     * Stores the state for initActionBar and applies it if the bar already exists.
     */
    public void showBottomView(boolean isShow){
        isOpen=isShow;
        if(bottomView!=null){
            if(isShow){
                bottomView.setVisibility(View.VISIBLE);
            }else{
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A zero original price hides price and gift row. Otherwise a non-zero discount fills the gift
     * row, and the formatted price goes to the header and the same text to the bottom bar.
     * Exceptions end the method silently.
     */
    public void setHotelPrice(float orgPrice, float discountPrice, int unit) {
        try {

            if (hotelBoldPrice == null) {

                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            if (orgPrice == 0) {
                isHotel = false;
                giftLL.setVisibility(View.GONE);
                hotelBoldPrice.setVisibility(View.GONE);
                hotelBoldPrice.setText("");
            } else {
                if (discountPrice!=0) {
                    String showPriceWithUnit=UnitConvert.getShowPriceWithUnit(discountPrice,unit,false,true);
                    giftTv.setText(String.format(mContext.getString(R.string.sIncludedBoobuzGift),showPriceWithUnit));
                    giftLL.setVisibility(VISIBLE);
                }
                hotelBoldPrice.setVisibility(View.VISIBLE);
                isHotel = true;
                String priceText=Tools.setPrice(mContext, hotelBoldPrice, orgPrice,unit, true,false,true);
                poiBottomInfoView.setPrice(priceText);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Marks the item for hover type 2 and posts it on EventBus, then shows a price derived by
     * Tools.operFloat from the raw price and "0.9". The gift amount is the raw price minus the
     * shown price; a raw price of 0 hides the price.
     */
    public void setViatorPrice(PoiPriceBean price){

        infoItem.isViatorPoi=true;
        infoItem.isShowHoverBtn=true;
        infoItem.hoverType = 2;

        EventBus.getDefault().post(infoItem);
        int viatorPrice=price.m_nPrice;
        try {

            if (hotelBoldPrice == null) {

                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            if (viatorPrice == 0) {
                isHotel = false;
                hotelBoldPrice.setVisibility(View.GONE);
                hotelBoldPrice.setText("");
            } else {
                hotelBoldPrice.setVisibility(View.VISIBLE);
                isHotel = true;
                String viatorPriceStr=Tools.operFloat(viatorPrice+"", "0.9",3);
                float showPrice=Float.parseFloat(viatorPriceStr);
                String priceStr=Tools.setPrice(mContext, hotelBoldPrice,showPrice, price.m_nUnit,false,false,true);
                poiBottomInfoView.setPrice(priceStr);

                float giftPrice=price.m_nPrice-showPrice;
                String showPriceWithUnit=UnitConvert.getShowPriceWithUnit(giftPrice, price.m_nUnit,false,true);
                giftTv.setText(String.format(mContext.getString(R.string.sBoobuzGift),showPriceWithUnit));
                giftLL.setVisibility(VISIBLE);
            }
        } catch (Exception e) {

        }
    }

}

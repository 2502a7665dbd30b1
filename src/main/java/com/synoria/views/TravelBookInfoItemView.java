/*
 * Builds one page of a place-detail panel: a header with a photo pager, a title, an action bar and
 * like, favorite and share controls, placed above a RecyclerView whose rows are typed
 * RecommendPOIBean entries. The constructor inflates the layout through initView and decides
 * whether details come from the network or from the local map engine. getDetailInfo then fills
 * poiDetailInfoBean, either in an online callback or in a runnable posted at the front of
 * CommonApplication.zorroHandler. Most paths end by sending FILL_TOP_VIEW to mHanler, which runs
 * loadTopView, and, on the current page, by posting lazyLoadRunn, which hands the detail to the
 * adapter and appends recommendation rows. Work done on the Timer and on worker threads reaches
 * views only through messages to mHanler, and recycleView tears down the listeners, timers, queued
 * messages and adapters.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.makeramen.roundedimageview.RoundedImageView;
import com.login.R;
import java.util.ArrayList;
import java.util.List;
import android.view.LayoutInflater;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.lidroid.xutils.BitmapUtils;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.fragments.water.WaterTourActivity;
import com.synoria.map.fragments.water.WaterTouristRouteFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.shopplatform.bean.HomeNavRsp;
import com.synoria.shopplatform.utils.ShoppingJumpUtils;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import org.json.JSONException;
import org.json.JSONObject;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.adapters.LoadDataCallBack;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import java.util.LinkedList;
import android.content.Intent;
import android.widget.ProgressBar;
import com.synoria.bean.LikeRecordBean;
import com.synoria.db.LikeOperDb;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ViewHolder;
import com.synoria.map.logics.POIOnlineDataLogic;
import android.text.Html;
import com.common.CommonApplication;
import com.common.utils.CommonUtils;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.onlinemap.IMergePOIDataCallBack;
import com.synoria.map.onlinemap.OnLineRequest;
import com.dorlanor.bean.GuidBaseInfo;
import com.dorlanor.bean.GuidObjBean;
import com.dorlanor.bean.PoiBean;
import com.dorlanor.bean.TripSpecificDetail;
import de.greenrobot.event.EventBus;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.logics.MapLogic;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import com.synoria.bean.InformationJumpBean;
import com.synoria.map.AddToMyTripActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SocketServiceImp;
import com.lidroid.xutils.exception.HttpException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.google.gson.Gson;
import org.json.JSONArray;
import android.text.SpannableString;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.TrafficTypeChangeLogic;
import java.util.Collections;

/**
 * One onClick method serves every clickable child. It tells them apart by view id, so any new
 * clickable view needs a matching branch in onClick.
 */
public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener {
	private View view,bottomInfoView;
    private ViewPager poiViewpager;
    private PoiViewPagerAdapter poiAdapter;
    private POIDetailInfoBean poiDetailInfoBean;
    private ImageView poiBackBtn;
    private ImageView  leftBtn, rightBtn;
    private ImageView hideImg;
    private RoundedImageView poiImg;
    private ImageView taxiImage;
    private View topInfoView,topView,topDivider,loadingView;

    private View topFl;
    private TextView hotelBoldPrice;

    private TextView detailNameTv, boldPoiTitle;
    private ImageView detailIconBtn;

    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;
    private View poiImgBg;
    private InnerScrollView innerScrollView;
    private TravelbookPoiBottomInfoView poiBottomInfoView;
    private ImageView preImg, nextImg;

    private View llInCorrectView;
    private View llCorrectView;
	 
	/*******************************favContainer construction***********************/
	private ImageView favImg;
    private TextView favTv;
    private Context mContext;
    /**
     * Panel height at which the scroll listener switches header styles. It is set by initViewP and
     * scrollToTop, and it stays 0 until one of them runs.
     */
    private int showMaxHeight;
    private InfoBarItem infoItem;
    /**
     * Online photos from the last fillPoiOnlineInfo. Their count plus the number of local photo
     * ids is the total page count, used by onPageSelected, AutoPlayTask, the next/previous buttons
     * and loadUpdatePoi. recycleView sets it to null.
     */
    private List<PhotoInfo> linePicture = new ArrayList<>();
    /**
     * Either flag makes the header show hotelBoldPrice. isHotel also changes at run time through
     * setHotelPrice and setViatorPrice, while isShowTopPrice is fixed from infoItem.isShowPrice in
     * the constructor.
     */
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;

    /**
     * These values match the literal resource types (-3, -2, -4) given to recordBean in
     * initActionBar, onClick and clickLikeCallBack. They key separate local like records for the
     * same POI id.
     */
    public final int TRAFFIC_LIKE = -3;
    public final int TRAFFINC_UNLIKE = -2;
    public final int TRIP_LIKE = -4;

    /**
     * Values for Message.what on mHanler. Each background result is sent under one of these codes
     * so its view work runs on the handler's thread.
     */
    private final int COMPLETE = 2;
    private final int CANCLE = 3;
    private final int FILL_TOP_VIEW = 4;
    private final int SHOW_TOAST = 5;
    private final int PAGE_CODE = 6;
    private final int LOAD_INFO = 9;
    private final int LOAD_PRODUCT = 13;
    private final int ONLINE_RECOMMENDATION = 14;
    private final int LIKE_CLICK = 15;
    private final int LOAD_UPDATE = 16;
    private final int CHECK_IN = 18;
    private final int DISLIKE = 19;
    private final int IS_EXIST_FAVORITE = 17;

    /**
     * Runs no initView, so every view field stays null. The other methods expect the full
     * constructor below.
     */
    public TravelBookInfoItemView(Context context) {
        super(context);
    }
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this view,
	 * normally the main thread, so every case below runs there.
	 */
	Handler mHanler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Short fixed toasts for the COMPLETE and CANCLE codes.
			case COMPLETE:
				Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
				break;
			case CANCLE:
				Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
				break;
			// Sent by getDetailInfo once poiDetailInfoBean has been assigned. The bottom info view
			// gets the bean before loadTopView reads it to build the header.
			case FILL_TOP_VIEW:
				if (poiDetailInfoBean != null) {
					poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
					loadTopView();
				}
				break;
			// arg1 is the page index that AutoPlayTask has already wrapped into the range of
			// pages.
			case PAGE_CODE:
 				poiViewpager.setCurrentItem(msg.arg1);
				break;
			case SHOW_TOAST:
				Toast.makeText(mContext, R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
				break;
			// Sent from the worker thread in getPoiOnlineInfo after poiOnlineInfoBean may have
			// been replaced.
			case LOAD_INFO:
				fillPoiOnlineInfo();
				break;
			// obj is the raw server reply, or null or empty on failure. clickLikeCallBack treats
			// null and empty as a failed send.
			case LIKE_CLICK:
				clickLikeCallBack((String)msg.obj);
				break;
			// Carries the reply from getAllowUpdatePoi. A null obj means the request failed, and
			// loadUpdatePoi ignores it.
			case LOAD_UPDATE:
				loadUpdatePoi((String)msg.obj);
				break;
			// obj is the Boolean worked out in isExistFavorite. Only the not-favorite branch
			// resets favTv's label.
			case IS_EXIST_FAVORITE:
				TypedArray resIDs = ThemeChangeLogic.getViewTyped((Activity)mContext);
				boolean isExist = (Boolean) msg.obj;
				if(isExist)
				{
					favImg.setImageResource(R.drawable.z_plus_favorite_active);
				}
				else
				{
					favImg.setImageResource(R.drawable.z_favorite_night);
					favTv.setText(R.string.sAddToFavorite);
				}
				resIDs.recycle();
				break;
			// obj is the server reply. checkInSuccess reads its "code" field.
			case CHECK_IN:
				checkInSuccess((String)msg.obj);
				break;
			// obj is the reply to a dislike. The HTTP failure path sends an empty string here.
			case DISLIKE:
				dislikeCallback((String) msg.obj);
				break;
			}
		};
	};
	
	/**
	 * Any touch on the pager stops auto-play. Returning false leaves the event unconsumed, so the
	 * pager still swipes normally.
	 */
	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			stopAutoPlayThread();
			return false;
		}
	};

    /**
     * downloadPoiPhotoForMap needs a non-empty sThumbURL and bDisplaying set to true. getPicture
     * supplies the URL and setDisplayingStatus supplies the flag, in either order.
     */
    private String sThumbURL = "";
    private boolean bDisplaying = false;
    /**
     * In-flight guards for the like button. onClick refuses a new tap while either flag is set,
     * and the matching callback clears it.
     */
    private boolean isSendingLike = false;
    private boolean isSendingDislike = false;

    /**
     * Switches the header between a transparent overlay and a compact title bar as the inner
     * scroll view moves.
     */
    private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

        @SuppressLint("Range")
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy) {
            Debuglog.i("setalp", " onScrollChanged alphavalue=" + topInfoView.getAlpha());
            if (null == poiViewpager) {
                return;
            }
            // Styles change only while the scroll view is at full panel height. At any other
            // height, scrolling leaves the header as setTopInfoAlpha last set it.
            if (innerScrollView.getHeight()==showMaxHeight) {
                // Threshold of 20 dp converted to pixels. A scrollY exactly equal to it matches
                // neither branch, so the header keeps its current style.
                int criticalHeight = Tools.dp2Px(mContext, 20);
                if (scrollY > criticalHeight) {
                    // scrolled down: show the compact title bar
                    if(topInfoView.getAlpha()!=255)
                    {
                        // Theme-resolved drawables for the compact bar. The array is recycled at
                        // the end of this block, so no drawable may be read from it afterwards.
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
                        rightBtn.setVisibility(GONE);
                        poiBackBtn.setVisibility(VISIBLE);
                        poiBackBtn.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_back));
                        leftBtn.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
                        rightBtn.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
                        hideImg.setImageDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
                        poiImgBg.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_travelbook_picture_bg));
                        setPoiIcon(poiImg,DateUtils.isDayNight(),false);


                        if (boldPoiTitle.getVisibility() == View.VISIBLE) {
                            boldPoiTitle.setVisibility(View.GONE);
                        }
                        if (detailNameTv.getVisibility() == View.GONE) {
                            detailNameTv.setVisibility(View.VISIBLE);
                        }
                        if (isHotel || isShowTopPrice) {
                            hotelBoldPrice.setVisibility(View.GONE);
                        }
                        detailIconBtn.setClickable(true);
                        // Which icon container to show depends on the POI type. Traffic signs show
                        // none, photo/text types and 902 show the social container, and every
                        // other type shows the standard container.
                        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                        } else if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || infoItem.m_OrigPoitype == 902) {
                            detail_iconbutton_social_container.setVisibility(View.VISIBLE);
                        } else {
                            detail_iconbutton_container.setVisibility(View.VISIBLE);
                        }
                        // The correct and incorrect vote views exist only after initActionBar has
                        // taken the traffic-sign branch, so they may still be null here.
                        if (null != llInCorrectView) {
                            llInCorrectView.setVisibility(View.VISIBLE);
                            llInCorrectView.setClickable(true);
                        }

                        if (null != llCorrectView) {
                            llCorrectView.setClickable(true);
                            llCorrectView.setVisibility(View.VISIBLE);
                        }

                        // Makes the header background opaque and clears topFl's gradient, so the
                        // title bar covers the pager as it scrolls under.
                        topInfoView.getBackground().setAlpha(255);
                        topFl.setBackgroundColor(0x00000000);
                        topDivider.setVisibility(View.VISIBLE);
                        topDivider.getBackground().setAlpha(255);
                        detail_iconbutton_container.setAlpha(255 * 1.0f);
                        if (taxiImage != null) {
                            // Hides the taxi icon on the general header while the compact bar's
                            // route button is visible.
                            taxiImage.setAlpha(0);
                        }
                        typedArray.recycle();
                    }

                } else if (scrollY < criticalHeight) {
                    // near the top: restore the transparent overlay header
                    if(topInfoView.getAlpha()!=0)
                    {
                        // Back to the overlay style. Both slide buttons are hidden and night-style
                        // images are used whatever the theme.
                        leftBtn.setVisibility(GONE);
                        rightBtn.setVisibility(GONE);
                        poiBackBtn.setVisibility(VISIBLE);
                        poiBackBtn.setImageResource(R.drawable.z_back_night);
                        poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
                        setPoiIcon(poiImg,false,false);
                        hideImg.setImageResource(R.drawable.poi_hide_night);

                        if (boldPoiTitle.getVisibility() == View.GONE) {
                            boldPoiTitle.setVisibility(View.VISIBLE);
                        }

                        // Price text goes back to the overlay for hotel pages and for pages with a
                        // top price.
                        if (isHotel || isShowTopPrice) {
                            hotelBoldPrice.setVisibility(View.VISIBLE);
                        }

                        if (detailNameTv.getVisibility() == View.VISIBLE) {
                            detailNameTv.setVisibility(View.GONE);
                        }
                        if (isHotel || isShowTopPrice) {
                            hotelBoldPrice.setVisibility(View.VISIBLE);
                        }
                        detailIconBtn.setClickable(false);
                        if (null != llInCorrectView) {
                            llInCorrectView.setVisibility(View.GONE);
                            llInCorrectView.setClickable(false);
                        }

                        if (null != llCorrectView) {
                            llCorrectView.setClickable(false);
                            llCorrectView.setVisibility(View.GONE);
                        }

                        // Hides the container the compact branch showed for this type. The
                        // standard container is hidden again a few lines below for every type.
                        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                            detail_iconbutton_social_container.setVisibility(View.GONE);
                        } else if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)
                                && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && infoItem.m_OrigPoitype != 902) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                        } else {
                            detail_iconbutton_social_container.setVisibility(View.GONE);
                        }
                        // Background alpha 0 lets the pager show through. The gradient drawable
                        // behind topFl keeps the back button readable on top of photos.
                        topInfoView.getBackground().setAlpha(0);
                        topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                        topDivider.setVisibility(View.GONE);
                        topDivider.getBackground().setAlpha(0);
                        detail_iconbutton_container.setVisibility(View.GONE);
                        if (taxiImage != null) {
                            taxiImage.setAlpha(255);
                        }
                    }

                }
            }

        }

        @Override
        public void scrollBottom() {

        }
    };
    /**
     * Shows the next/previous arrows from the page position.
     */
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // The last index is the local photo count plus the online count minus 1. For example,
            // 2 local and 3 online photos give a last index of 4. With one page, index 0 is also
            // the last index, so this branch wins and hides the next arrow.
            if (position == (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length)
                    + (linePicture == null ? 0 : linePicture.size()) - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
            if (poiAdapter != null) {
                poiAdapter.setCurrentPosition(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    /**
     * Once fillPoiOnlineInfo has drawn an online thumbnail into poiImg, setPoiIcon returns early,
     * so theme and scroll changes do not overwrite it.
     */
    boolean isHavaOnLinePicture = false;
    /**
     * Stays -1 until loadUpdatePoi stores the server code. fillPoiOnlineInfo shows the
     * take-picture button only when the code is 1.
     */
    private int updatePoiCode = -1;


    /**
     * Refreshes the detail icon when the traffic type changes
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {

        @Override
        public void tranficTypeChanged(int trafficType) {
            // Registered through addListener. showDetailIconImage recycles the array it is given,
            // so a fresh array is fetched on each change.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            showDetailIconImage(trafficType, typedArray);
        }
    };

    /**
     * Stored by showBottomView and not read elsewhere in this class.
     */
    private boolean isOpen = false;
	
	/**
	 * Set up in the constructor with the photo path from Tools.getPhotoPath. It is passed to the
	 * adapter and to PoiLogic for the sponsor picture, and recycleView nulls it.
	 */
	private BitmapUtils bitmapUtils;
	
	private boolean isSlide = true;
	
	/**
	 * Starts as the simple name. fillPoiOnlineInfo replaces it with an online profile summary when
	 * one exists.
	 */
	private String photoName = "";
    /**
     * Worked out by Tools.isSendReview after initView. When false, the review button shows a toast
     * instead of opening the editor.
     */
    private boolean sendReview = true;
	private int currPos;
	/**
	 * Position from CTopWnd at construction time, kept for the life of this view.
	 */
	private MPoint point;
	private PoiDetailInfoItemView.DetailItemClickListener clickListener;
	private boolean isShowLeftBtn;
	private boolean isShowRightBtn;
	private List<InfoBarItem> mInfoBarItemList;
	private FilterConditionBean filterBean;
	private LatLngPoint latLngPoint;
	/**
	 * Receives the action-button and back-button clicks from onClick, and is handed to the bottom
	 * info view and to the adapter.
	 */
	private DetailViewCallBack detailCallBack;
	private LayoutInflater mInflater;
	private int transToolType;
	private String currentTime;
	/**
	 * A self reference kept in a field. It holds the same object as this.
	 */
	private TravelBookInfoItemView detailInfoItemView;
	
	
	/**
	 * Fields are copied in before initView, because initView reads infoItem, isShowTopPrice,
	 * clickListener, detailCallBack and the left/right flags.
	 */
	public TravelBookInfoItemView(final Context context, 
			final InfoBarItem infoItem, 
			DetailViewCallBack detailCallBack, 
			PoiDetailInfoItemView.DetailItemClickListener clickListener,
			boolean isShowLeftBtn,
			boolean isShowRightBtn,
			int currPos,
			boolean isSlide,int transToolType) {
		super(context);
		this.clickListener = clickListener;
		this.isShowLeftBtn = isShowLeftBtn;
		this.isShowRightBtn = isShowRightBtn;
		this.infoItem = infoItem;
		// These are read from the original infoItem. If onDataChange later replaces infoItem,
		// these fields keep the values from the original item.
		this.mInfoBarItemList = infoItem.infoBarItemList;
		this.filterBean = this.infoItem.filterBean;
		// Mercator x/y turned into latitude and longitude. This point is the center for both
		// online nearby searches.
		this.latLngPoint = MathLib.Mercat2LatLon(new MPoint((float)infoItem.m_fx , (float) infoItem.m_fy));
		this.detailCallBack = detailCallBack;
		
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.currPos = currPos;
		// A currPos of -1 dismisses any dialog that DialogShowLogic is still showing.
		if(currPos == -1){
			if(DialogShowLogic.isDialogShowing()){
				DialogShowLogic.dimissDialog();
			}
		}
		point = CTopWnd.GetPosition();
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		
		// Only the bitmapUtils field is set here, with the flag false and the photo directory from
		// Tools.getPhotoPath.
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, false, Tools.getPhotoPath(mContext));
		
		// Construction time in milliseconds, stored as a decimal string.
		currentTime = System.currentTimeMillis()+"";
		
		photoName = infoItem.m_strSimpleName;

		// Set before initView, so initView also marks the page as a hotel and the header shows the
		// price.
		if (infoItem.isShowPrice) {
			isShowTopPrice = true;
		}
		// Stored before initView, whose adapter and callbacks are wired during construction.
		detailInfoItemView = this;
		initView();
		sendReview = Tools.isSendReview(mContext, infoItem);
		// If the item already asks for online data, the spinner is shown. Otherwise the code
		// checks whether the map package covering the point is downloaded. A missing package
		// switches to online data; a present one keeps local data, except type 183, which also
		// needs the travel map. The spinner only appears when the flag was true on entry.
		if(infoItem.isLoadOnLineInfo)
		{
			loadingView.setVisibility(View.VISIBLE);
		}
		else 
		{
			int packageId = CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float) infoItem.m_fy);
			boolean isExist = DownloadMapUtils.isMapDownloaded(packageId);
			if(isExist)
			{
				infoItem.isLoadOnLineInfo = false;
				if(infoItem.m_OrigPoitype == 183){
					if(!DownloadMapUtils.isTravelMapDownloaded(packageId)){
						infoItem.isLoadOnLineInfo = true;
					}
				}
			}else{
				infoItem.isLoadOnLineInfo = true;
			}
		}
	}

	/**
	 * Marks the current read-aloud item as complete through InformationTTSLogic, then stops
	 * playback through PoiUtils.
	 */
	public void stopInformationTTS() {
		DetailInfoEventBean eventBean = new DetailInfoEventBean();
		eventBean.setComplete(true);
		eventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
		InformationTTSLogic.getInstance();
		InformationTTSLogic.notifyLanguageChange(eventBean);
		PoiUtils.stopInformationTTS();
	}
    private RecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private DetailInfoItemAdapter dataAdapter;
    /**
     * Remembered so that setTopInfoAlpha at full opacity restores the caller's choice instead of
     * always showing the bar.
     */
    private boolean isShowPoiBottomInfoView = true;
    /**
     * Filled by initViewP and onConfigurationChanged from Tools.getScreenHeight. The pager height
     * uses the parameter given to initViewP, not this field.
     */
    private int screenHeight;
    private LinearLayout scrollChildLayout;
    //geneal poi view
    private TextView addressTextView;
    private ImageView detailIconBtnSocial;
    private View llTakePicture;
    private CircleImageView userAvatarImg;
    private View userLaout;
    private TextView userNameTv;
    private TextView userTimeTv;
    private TextView userCityTv;
    private CustomUrlTextView userDescTv;
    private ImageView topBigSponsorImg;
    private View actionBarView;

    /**
     * Passes the average rating and review count from the reviews row up to the bottom bar.
     */
    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback() {
        @Override
        public void callReviewValue(float gpsValue, int count) {
            poiBottomInfoView.setReviewValue(gpsValue,count);
        }
    };

    /**
     * Passes business hours from the information row up to the bottom bar.
     */
    private InformationView.InformationViewCallback informationViewCallback = new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };

    /**
     * Inflates the page and links the adapter, the header views and the shop block. The header is
     * built inside a separate container that becomes the RecyclerView's header, so the top area
     * scrolls with the rows. Must run once, before any method that touches view fields.
     */
    public void initView() {
        // Inflated with no parent and then added, so the root's layout params come from this
        // LinearLayout's addView defaults.
        view = mInflater.inflate(com.synoria.worldlist.R.layout.my_poi_info_travelbook_item, null);
        addView(view);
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
        // The adapter gets this view and both callbacks before LRecyclerViewAdapter wraps it. Rows
        // are later appended to dataAdapter.getDataList(), followed by notifyDataSetChanged on the
        // wrapper.
        dataAdapter = new DetailInfoItemAdapter(mContext, infoItem);
        dataAdapter.setDetailItemView(this);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        dataAdapter.setInformationViewCallback(informationViewCallback);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter,mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
        // The listener set on this view below drives the header style switch.
        innerScrollView = (InnerScrollView)view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        scrollChildLayout = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);

        hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);

        // A top price implies the hotel layout for the header price.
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
        innerScrollView. setScrollViewListener(innerScrollListener);
        View reviewView = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.review_container,null);
        LinearLayout lyReView = (LinearLayout)reviewView.findViewById(com.synoria.worldlist.R.id.reviews_container);
        // 902: photo-style POI type handled like the photo/text types
        if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || 902 == infoItem.m_OrigPoitype) {
            topView = mInflater.inflate(com.synoria.worldlist.R.layout.poi_photo_model, null);
            // When the travel-book row changes item, infoItem is replaced and the whole detail
            // load runs again through getDetailInfo.
            dataAdapter.setTravelBookCallback(new TravelBookView.TravelBookCallback() {
                @Override
                public void onDataChange(InfoBarItem poiItem) {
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

        // The shop block appears only for items from the shop. With an empty shopActionStr, its
        // shop row is hidden and the more-tours link stays.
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
                    mBundle.putInt("showColumn", 2);
                    WaterTourActivity.startWaterTourActivity(mContext,mBundle);
                }
            });
            ImageView shopImage = (ImageView)shopView.findViewById(com.synoria.worldlist.R.id.img_view);
            TextView shopName = (TextView)shopView.findViewById(com.synoria.worldlist.R.id.tv_name);
            // The JSON must carry a "data" object. Malformed JSON leaves json null, which skips
            // the block. Missing keys give "" or 0 through optString and optInt.
            if(!TextUtils.isEmpty(infoItem.shopActionStr)){
                JSONObject json = null;
                try {
                    json = new JSONObject(infoItem.shopActionStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject dataObj = json == null ? null : json.optJSONObject("data");
                if (dataObj != null) {
                    final String image = dataObj.optString("image");
                    final String name = dataObj.optString("name");
                    final String urlStr = dataObj.optString("url");
                    final int type = dataObj.optInt("type");

                    // Glide loads the round shop image with full disk caching and a loading
                    // placeholder.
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
                            // The tapped shop entry is rebuilt as a HomeNavRsp so
                            // ShoppingJumpUtils can route on its type and url.
                            ShoppingJumpUtils.jump(mContext, homeNavRsp,null,null,null,-1,null);
                        }
                    });
                }
            }else{
                // No action string means no shop entry to show, so only the shop row is hidden.
                View shopLayout = shopView.findViewById(com.synoria.worldlist.R.id.shop_layout);
                shopLayout.setVisibility(GONE);
            }
        }
        // The recycler header must be in place before any rows are added, so the top area stays
        // above them.
        recyclerViewAdapter.addHeaderView(lyReView);
        // First icon uses the day/night flag, before any online thumbnail can replace it.
        setPoiIcon(poiImg, DateUtils.isDayNight(), true);
        // Fills the title, then sets the route icon from the constructor's transport type.
        fillTitleView();
    }


    /**
     * Also stores the flag for setTopInfoAlpha, which re-applies it when the header becomes
     * opaque.
     */
    public void setIsShowPoiBottomInfoView(boolean isShowPoiBottomInfoView) {
        this.isShowPoiBottomInfoView = isShowPoiBottomInfoView;
        poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? VISIBLE : GONE);
    }

    /**
     * Picks the title in this order: remark, simple name, result text, type name, generic label.
     * Type 174 gets an empty title. For example, an item with no names and type 0 shows the string
     * s201.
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
                // If Tools.getPoiTypeTextId returns 0, both titles keep their text from the
                // layout.
                if (infoItem.m_OrigPoitype == 174) {
                    detailNameTv.setText("");
                    boldPoiTitle.setText("");
                } else {
                    int poiTypeTextId = Tools.getPoiTypeTextId(mContext.getResources(), infoItem.m_OrigPoitype, mContext.getPackageName());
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
        // showDetailIconImage recycles this array.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        showDetailIconImage(transToolType, typedArray);
    }

    /**
     * Must run after initView, because the pager is found only in the top view. The cast expects
     * the pager's parent to be a FrameLayout.
     */
    public void initViewP(int screenHeight, int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        this.screenHeight = Tools.getScreenHeight(mContext);

        // pager height at a 16:9 ratio of the given size
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) poiViewpager.getLayoutParams();
        // Height is 0.5625 times the height passed in. For example, 1920 gives 1080.
        layoutParams.height = (int)(screenHeight*0.5625);

        // The same LayoutParams object is then given to the take-picture view and the photo-button
        // frame, so all three share one height.
        poiViewpager.setLayoutParams(layoutParams);
        if(llTakePicture != null) {
            llTakePicture.setLayoutParams(layoutParams);
        }
        if(fl_photo_buttons != null) {
            fl_photo_buttons.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps screenHeight current after rotation. The pager height is not recalculated here.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = Tools.getScreenHeight(mContext);
    }

    /**
     * Wires the header used for photo/text types and 902. Tapping the user, the avatar or the
     * description leads to the author's content.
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
        // The description is capped at five lines and ends with an ellipsis.
        // TruncateAt.valueOf("END") is the END constant.
        userDescTv.setMovementMethod();
        userDescTv.setMaxLines(5);
        userDescTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // Tapping the description behaves the same as tapping the user row.
        userDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLaout.performClick();
            }
        });
        // Both the take-picture area and its inner button open the place editor through onClick.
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
    private View fl_photo_buttons;
    private TextView giftTv;
    private View giftLL;


    /**
     * Wires the header for ordinary POIs: category, address, phone, distance, taxi icon, gift row
     * and sponsor image. These fields stay null on photo-style pages.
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

        // The distance row shows only for non-trip items (m_lTripId <= 0) and only when
        // positioning succeeded. Distance is measured from CTopWnd's car position.
        View rl_distance = poiGeneralView.findViewById(com.synoria.worldlist.R.id.rl_distance);
        if(infoItem.m_lTripId <=0 && SynoriaApplication.isPositionSuccess) {
            rl_distance.setVisibility(VISIBLE);
            TextView dis_value = (TextView) poiGeneralView.findViewById(com.synoria.worldlist.R.id.dis_value);
            MPoint point = CTopWnd.GetCarPosition();
            String distance = SearchLogic.getInstance().getDis((float) infoItem.m_fx, (float) infoItem.m_fy, point.x, point.y);
            String distane2current = String.format(mContext.getString(R.string.sDistanceToYou), distance);
            // Map-tapped POIs show only the distance to the user. Other items put poiDistance in
            // front of it and hide the row when poiDistance is null or the text "null".
            if(infoItem.isClickMapPOI) {
                dis_value.setText(distane2current);
            }else {
                if (infoItem.poiDistance == null || infoItem.poiDistance.equals("null")) {
                    rl_distance.setVisibility(GONE);
                }
                dis_value.setText(infoItem.poiDistance + " (" + distane2current + ")");
            }
        }

        // Sponsored places show their brand picture in place of the take-picture prompt.
        if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
            String resourceName = Tools.getPoiTypeWithSubImgId2(infoItem.m_poiSponsorType, infoItem.m_iconName, "");
            PoiLogic.getInstance().displayPoiBrandPic(mContext, resourceName, bitmapUtils, topBigSponsorImg, true);
            topBigSponsorImg.setVisibility(VISIBLE);
            llTakePicture.setVisibility(GONE);
        }
    }

    /**
     * Loaders for the nearby rows. fillPartnerNearby creates exactly one of them, and recycleView
     * stops its pending runnable.
     */
    private TourPoiView tourPoiView ;
    private PlacePatnerView placePartnerView ;


    /**
     * Posted 200 ms after fillRecommendPOIData, and cancelled by removeLazyRunn.
     */
    private Runnable loadBootomDataRunnable = new Runnable() {
        @Override
        public void run() {
            fillPartnerNearby() ;
        }
    };


    /**
     * Appends placeholder rows that the adapter draws by viewType, then schedules the partner
     * rows.
     */
    private void fillRecommendPOIData(){
        // Type 902 always gets a row of view type 19 here.
        if(902 == infoItem.m_OrigPoitype ){
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 19;
            dataAdapter.getDataList().add(infoObj) ;
        }

        // View type 21 is added for online items other than 902, or for offline items that are not
        // photo/text, have a POI id and are not 902.
        if (infoItem.isLoadOnLineInfo && infoItem.m_OrigPoitype != 902) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 21;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        } else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 0 != infoItem.m_nPoiId && infoItem.m_OrigPoitype != 902) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 21;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        }

        // One refresh covers the rows added above. The partner rows follow 200 ms later.
        recyclerViewAdapter.notifyDataSetChanged() ;

        //load partner info
        mHanler.postDelayed(loadBootomDataRunnable,200);
    }

    /**
     * Appends the trip, recommendation and partner rows. It always returns true.
     */
    private boolean fillPartnerNearby(){
        // Returns early when the adapter is already gone, for example after recycleView.
        if(dataAdapter==null || dataAdapter.getDataList()==null){
            return true;
        }
        // Online details add rows 22, 20 and 5 as applicable, then start the online searches.
        // Those rows appear at the next notifyDataSetChanged, which loadOnlineNearbyRun issues.
        if(poiDetailInfoBean.isOnLineInfo){
            if(902 != infoItem.m_OrigPoitype ){
                RecommendPOIBean infoObj = new RecommendPOIBean();
                infoObj.viewType = 22;
                dataAdapter.getDataList().add(infoObj) ;
            }
            if(0 != infoItem.m_lTripId ){
                RecommendPOIBean infoObj = new RecommendPOIBean();
                infoObj.viewType = 20;
                dataAdapter.getDataList().add(infoObj) ;// recycler view add item
            }
            if(0 != infoItem.m_nPoiId ){
                RecommendPOIBean infoObj = new RecommendPOIBean();
                infoObj.viewType = 5;
                dataAdapter.getDataList().add(infoObj) ;// recycler view add item
            }
            //load online nearby
            fillOnlinePlaceNearby() ;
            return true ;
        }

        // Offline path. Row 22 is added unless the item is photo/text or 902, row 20 for trips,
        // and row 5 only when the item is not online.
        if(!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && 902 != infoItem.m_OrigPoitype ) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 22;
            dataAdapter.getDataList().add(infoObj);
            // recycler view add item
        }
        if(0 != infoItem.m_lTripId ){
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 20;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        }
        if (!infoItem.isLoadOnLineInfo) {
            RecommendPOIBean infoObj = new RecommendPOIBean();
            infoObj.viewType = 5;
            dataAdapter.getDataList().add(infoObj) ;// recycler view add item
        }
        recyclerViewAdapter.notifyDataSetChanged() ;// fresh
        //tour poi view or place partner view
        try {
            // The two conditions below are exact opposites, so exactly one loader is built:
            // TourPoiView for recommended types, 901 and 902, and PlacePatnerView for the rest.
            if (Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) ||
                    902 == infoItem.m_OrigPoitype || 901 == infoItem.m_OrigPoitype) {
                tourPoiView = new TourPoiView(mContext,infoItem,new LoadDataCallBack() {
                    @Override
                    public void loadDataSuccess(List<RecommendPOIBean[]> list) {
                        // Only a list of exactly six arrays is used. The arrays are, in order:
                        // recommended, affiliate, user, restaurant, hotel and attraction.
                        if(list!=null && list.size()==6){
                            RecommendPOIBean[] recommendedList = list.get(0);
                            RecommendPOIBean[] affilitateList = list.get(1);
                            RecommendPOIBean[] userList = list.get(2);
                            RecommendPOIBean[] restaurantList = list.get(3);
                            RecommendPOIBean[] hotelList = list.get(4);
                            RecommendPOIBean[] attractionlist = list.get(5);

                            // Each array becomes rows of its own view type: 14, 15, 9, 8, 7 and 6.
                            List<RecommendPOIBean> affilitate = PoiUtils.recommendPOIArrsToListByViewType(affilitateList, 14);
                            List<RecommendPOIBean> tList = PoiUtils.recommendPOIArrsToListByViewType(recommendedList, 15);
                            List<RecommendPOIBean> userNearbyList = PoiUtils.recommendPOIArrsToListByViewType(userList, 9);
                            List<RecommendPOIBean> restaurantLists = PoiUtils.recommendPOIArrsToListByViewType(restaurantList, 8);
                            List<RecommendPOIBean> hotelListL = PoiUtils.recommendPOIArrsToListByViewType(hotelList, 7);
                            List<RecommendPOIBean> attractionLists = PoiUtils.recommendPOIArrsToListByViewType(attractionlist, 6);

                            // The final order is recommended (15), affiliate (14), user (9),
                            // restaurant (8), hotel (7), then attraction (6).
                            if(restaurantLists!=null){
                                userNearbyList.addAll(restaurantLists) ;
                            }
                            if(hotelListL!=null){
                                userNearbyList.addAll(hotelListL) ;
                            }
                            if(attractionLists!=null){
                                userNearbyList.addAll(attractionLists) ;
                            }

                            if(affilitate!=null){
                                tList.addAll(affilitate) ;
                            }
                            if(userNearbyList!=null){
                                tList.addAll(userNearbyList) ;
                            }
                            if(dataAdapter!=null){
                                dataAdapter.getDataList().addAll(tList);
                                recyclerViewAdapter.notifyDataSetChanged() ;
                            }

                        }
                    }
                });
            }

            //place partner view
            if (902 != infoItem.m_OrigPoitype && 901 != infoItem.m_OrigPoitype &&
                    !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)) {
                // Expects exactly two arrays: recommended rows as type 1, then affiliate rows as
                // type 2.
                placePartnerView = new PlacePatnerView(mContext, infoItem, new LoadDataCallBack() {
                    @Override
                    public void loadDataSuccess(List<RecommendPOIBean[]> list) {
                        if(list!=null && list.size()==2){
                            RecommendPOIBean[] recommendedList = list.get(0);
                            RecommendPOIBean[] affilitateList = list.get(1);
                            List<RecommendPOIBean> affilitate = PoiUtils.recommendPOIArrsToListByViewType(affilitateList, 2);
                            List<RecommendPOIBean> tList = PoiUtils.recommendPOIArrsToListByViewType(recommendedList, 1);
                            if(affilitate!=null){
                                tList.addAll(affilitate) ;
                            }
                            if(dataAdapter!=null && dataAdapter.getDataList()!=null){
                                dataAdapter.getDataList().addAll(tList);
                                recyclerViewAdapter.notifyDataSetChanged() ;
                            }

                        }
                    }
                });
            }

        }catch (Exception m){//nearpoi load error.
        }
        // An exception while building either loader is swallowed, so the rows already added above
        // stay.
        return true  ;
    }

    /**
     * Shared by both online searches. Each successful response appends its rows under the list's
     * lock, and loadOnlineNearbyRun moves the pending rows to the adapter.
     */
    private List<RecommendPOIBean> partnerList = new LinkedList<RecommendPOIBean>();
    /**
     * Runs on mHanler's thread. The pending rows are moved and cleared under the lock, so each
     * batch is appended once. If two searches finish before it runs, the first run takes both
     * batches and the second run only refreshes.
     */
    private Runnable loadOnlineNearbyRun = new Runnable() {
        @Override
        public void run() {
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
     * Registered through addFlushDataListener. It ignores updates for other POI ids and any update
     * that arrives before the detail bean exists.
     */
    OnLineDataListener lineDataListener = new OnLineDataListener() {
        @Override
        public void flushOnLineData(Object object) {
            PoiFlushBean poiFlushBean = (PoiFlushBean) object;
            if (poiFlushBean == null || poiDetailInfoBean == null) {
                return;
            }
            if (poiFlushBean.getPoiId() == infoItem.m_nPoiId) {
                flushData(poiFlushBean);
            }
        }
    };
    /**
     * One-shot guard. getDetailInfo can post lazyLoadRunn more than once, but only the first run
     * that finds a bean and an adapter fills the rows.
     */
    private boolean lazyDataIsDo = false;
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            try {
                // Both checks matter. The runnable can run before any detail has arrived, or after
                // recycleView.
                if (lazyDataIsDo == false&&poiDetailInfoBean!=null&&dataAdapter!=null) {
                    lazyDataIsDo = true;
                    dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
                    if(travelBookDetailBean!=null){
                        dataAdapter.setTravelBookbean(travelBookDetailBean);
                    }
                    // tripInfos is filled only by the trip paths of getDetailInfo, and stays null
                    // otherwise.
                    dataAdapter.setTripInfos(tripInfos);
                    dataAdapter.setInformationData(poiDetailInfoBean, filterBean);
                    dataAdapter.setReservationData(detailCallBack, bitmapUtils, null, filterBean); // this view is no PoiDetailInfoItemView
                    // An offline travel book gets its row of type 19 here. Online ones get it
                    // through fillRecommendPOIData.
                    if (infoItem.m_OrigPoitype == 902 && !infoItem.isLoadOnLineInfo) {
                        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                        recommendPOIBean.viewType = 19;
                        dataAdapter.getDataList().add(recommendPOIBean);
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                    // Online items go through fillRecommendPOIData, which also posts
                    // fillPartnerNearby. Items other than 902 then get a type 22 row added at
                    // once.
                    if (infoItem.isLoadOnLineInfo) {
                        fillRecommendPOIData();
                        if (infoItem.m_OrigPoitype != 902) {
                            RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                            recommendPOIBean.viewType = 22;
                            dataAdapter.getDataList().add(recommendPOIBean);
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Offline photo/text items, items without an id and 902 go straight to the
                        // partner rows. Other offline items first get the recommendation rows.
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
     * Searches for recommended places around latLngPoint. Success and failure both start the
     * sponsor search, so the two searches run one after the other.
     */
    public void fillOnlinePlaceNearby(){
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchByRecommAround("",latLngPoint.dlat,latLngPoint.dlng,100000.0,0,5,language,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj,boolean isOnline) {
                fillOnLinePartnerNeaby() ;
                if(isOnline && null!=obj && obj instanceof BasePoiSearcBean ){
                    BasePoiSearcBean galleryInfo  =  (BasePoiSearcBean)obj ;
                    if(galleryInfo.getObj()!=null && galleryInfo.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) galleryInfo.getObj();
                        List poiBeans = onlineObjBean.getPoilist();
                        List guideBeans = onlineObjBean.getGuidelist();
                        // Admin, POI and guide lists become rows that setRecommendPOiViewType
                        // marks as type 1.
                        List<RecommendPOIBean> recommendPOIBeans = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiBeans,guideBeans,true) ;
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendPOIBeans,1) ;
                        RecommendPOIBean infoObj = new RecommendPOIBean();
                        infoObj.viewType = 3;
                        // The header row (type 3) goes first so it precedes the type 1
                        // entries.
                        synchronized (partnerList) {
                            partnerList.add(infoObj) ;// recycler view add item
                            partnerList.addAll(recommendPOIBeans);
                        }
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }
            @Override
            public void onFailure(Exception e,String url) {
                // The sponsor search still runs when this one fails.
                fillOnLinePartnerNeaby() ;
            }
        });
    }

    /**
     * Same search pattern for sponsors. Failures add nothing.
     */
    public void fillOnLinePartnerNeaby(){
        int language = Tools.getRequestLanguage();
        OnlineMapLogic.getInstance().asyncSearchAroundSponsor("",latLngPoint.dlat,latLngPoint.dlng,100000.0,0,5,language,new OnlineMapLogic.OnlineMapCallback() {
            @Override
            public void onSuccess(Object obj,boolean isOnline) {
                if(isOnline && null!=obj && obj instanceof BasePoiSearcBean ){
                    BasePoiSearcBean galleryInfo  =  (BasePoiSearcBean)obj ;
                    if(galleryInfo.getObj()!=null && galleryInfo.getObj() instanceof OnlineObjBean) {
                        OnlineObjBean onlineObjBean = (OnlineObjBean) galleryInfo.getObj();
                        List poiBeans = onlineObjBean.getPoilist();
                        List guideBeans = onlineObjBean.getGuidelist();
                        List<RecommendPOIBean> recommendPOIBeans = PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),poiBeans,guideBeans,true) ;
                        PoiLogic.getInstance().setRecommendPOiViewType(recommendPOIBeans,2) ;// add partner type
                        RecommendPOIBean infoObj = new RecommendPOIBean();
                        infoObj.viewType = 4;
                        // The sponsor header (type 4) goes first ahead of the type 2 entries.
                        synchronized (partnerList) {
                            partnerList.add(infoObj) ;// recycler view add item
                            partnerList.addAll(recommendPOIBeans);
                        }
                        mHanler.post(loadOnlineNearbyRun);
                    }
                }
            }

            // A failed sponsor search leaves the list as it is.
            @Override
            public void onFailure(Exception e,String url) {

            }
        });
    }

    /**
     * Fills the author, time, description and address of a photo-style header. isPhotoText is true
     * only when called from fillPoiOnlineInfo.
     */
    private void fillPhotoInfoView(boolean isPhotoText) {
        if (null == poiDetailInfoBean) return;
        // The read count shows for everything except 902 and online photo/text POIs.
        if(902 != infoItem.m_OrigPoitype &&
                !Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
            if(null!=topView) {
                topView.findViewById(com.synoria.worldlist.R.id.show_read_layout).setVisibility(View.VISIBLE);
                ((TextView)topView.findViewById(com.synoria.worldlist.R.id.read_value)).setText(""+poiDetailInfoBean.m_nReadNum);
            }
        }
        if(902 != infoItem.m_OrigPoitype) {
            // The item's content is written first and the detail description overwrites it when
            // present. Long-press text is set only from the description.
            if (!TextUtils.isEmpty(infoItem.m_sContent)) {
                userDescTv.setText(infoItem.m_sContent);
            }

            if (!TextUtils.isEmpty(poiDetailInfoBean.m_strDescription)) {
                userDescTv.setText(poiDetailInfoBean.m_strDescription);
                userDescTv.setTextLongClick(poiDetailInfoBean.m_strDescription);
            }

            if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)) {
                this.addressTextView.setText(" " + poiDetailInfoBean.m_strAddress);
            }
        }else{
            // For 902, the address and description views are hidden. The local userDescTv here is
            // a different variable from the field of the same name.
            View userAddress =view.findViewById(com.synoria.worldlist.R.id.user_address_view) ;
            if(userAddress!=null){
                userAddress.setVisibility(View.GONE);
            }
            View userDescTv =view.findViewById(com.synoria.worldlist.R.id.user_desc) ;
            if(userDescTv!=null){
                userDescTv.setVisibility(View.GONE);
            }
        }
        userNameTv.setText(poiDetailInfoBean.m_strUser);
        // Times of 0 or less show an empty time.
        userTimeTv.setText(poiDetailInfoBean.m_lDateTime > 0 ? Tools.getChatShowTimeStr(mContext,poiDetailInfoBean.m_lDateTime) : "");

        // Online data supplies the user id directly. Otherwise a non-zero user id on infoItem is
        // copied into the bean. Failing both, the avatar comes from the local picture package.
        if(isPhotoText){
            long userId = poiDetailInfoBean.m_nUserId;
            Tools.fillUserInfo(mContext,userId,this.userNameTv,this.userAvatarImg,null);
        }else{
            if(0 != infoItem.m_lBoobuzUserId){
                poiDetailInfoBean.m_nUserId = infoItem.m_lBoobuzUserId;
                Tools.fillUserInfo(mContext,poiDetailInfoBean.m_nUserId,this.userNameTv,this.userAvatarImg,null);
            }else{
                // Placeholder shown while the packaged avatar loads. Screen density is truncated
                // to an int.
                int defaultId = R.drawable.poiphoto_loading_s;
                Tools.getPoiZipPicByPathInTask(userAvatarImg, Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId), poiDetailInfoBean.m_sUserPhotoZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, defaultId);
            }
        }
        // Only online POIs with a positive user id open the contact page. Every other case shows
        // the no-personal-page toast.
        userAvatarImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = poiDetailInfoBean.m_nUserId;
                //only online POIs with a user open the contact page
                if(poiDetailInfoBean.m_bOnlinePOI){
                    if(userId>0){
                        ContactLogic.getInstance().jump2contactInfoPage(mContext,userId, null, null, 0);
                    }else{
                        Tools.showToast(R.string.sNoPersoanlPage);
                    }
                }else{
                    Tools.showToast(R.string.sNoPersoanlPage);
                }
            }
        });
    }
    /**
     * Fills the read count, phone, address and category on the general header. It does nothing
     * without a detail bean.
     */
    private void fillGeneraTopInfo(){
        if(null!=poiDetailInfoBean ){
            // The read row stays hidden when the count is 0.
            if(poiDetailInfoBean.m_nReadNum>0) {
                View showReadLay = topView.findViewById(com.synoria.worldlist.R.id.rl_read) ;
                if(showReadLay!=null){
                    showReadLay.setVisibility(View.VISIBLE);
                }
                TextView showReadValue =  (TextView) topView.findViewById(com.synoria.worldlist.R.id.read_value) ;
                if(showReadValue!=null){
                    showReadValue.setText(""+poiDetailInfoBean.m_nReadNum);
                }
            }

            //tel
            if(TextUtils.isEmpty(poiDetailInfoBean.m_telephone)){
                // An empty phone hides the row. A phone number shows it only when m_bShowTelOnTop
                // is set.
                rlTel.setVisibility(View.GONE);
            }else{
                if(poiDetailInfoBean.m_bShowTelOnTop) {
                    rlTel.setVisibility(View.VISIBLE);
                }
            }
            //add address
            if(TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)){
                topView.findViewById(com.synoria.worldlist.R.id.rl_address).setVisibility(View.GONE);
            }else{
                addrValueTv.setText(poiDetailInfoBean.m_strAddress);
            }

            // Restaurants with a cuisine code look up string "s" plus (10000 + code). For example,
            // code 3 gives "s10003".
            if(Constant.IsRecom_RESTAURANT(infoItem.m_poiRecommendedType)){
                if(poiDetailInfoBean.m_nStarCusine!=0){
                    final int stype = 10000+poiDetailInfoBean.m_nStarCusine;
                    try {
                        // getIdentifier returns 0 for a missing name, and getString(0) then
                        // throws. The catch falls back to the recommended type text.
                        String typeStr = mContext.getString(mContext.getResources().getIdentifier("s" + stype, "string", mContext.getPackageName()));
                        typeValueTv.setText(typeStr+"");
                    }catch (Exception e){
                        if(infoItem.m_poiRecommendedType!=0){
                            setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                        }else{
                            setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                        }
                    }
                }else{
                    if(infoItem.m_poiRecommendedType!=0){
                        setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                    }else{
                        setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                    }
                }
            }else if(Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)){
                // Hotels with a star value show the star image and make the category text
                // invisible, which keeps its space in the layout.
                if(poiDetailInfoBean.m_nStarCusine!=0) {
                    hotelStarImage.setVisibility(View.VISIBLE);
                    hotelStarImage.setImageResource(showHotelStar(poiDetailInfoBean.m_nStarCusine));
                    typeValueTv.setVisibility(INVISIBLE);
                }else{
                    setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                }

            }else if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
                // Sponsored places take the category from the detail bean's original type, not
                // from infoItem.
                setTypeByPoitype(typeValueTv,poiDetailInfoBean.m_nOrigPoiType) ;
            }else{
                if(infoItem.m_poiRecommendedType!=0){
                    setTypeByPoitype(typeValueTv,infoItem.m_poiRecommendedType) ;
                }else{
                    setTypeByPoitype(typeValueTv,infoItem.m_OrigPoitype) ;
                }
            }

            // Trip items always show the trip label, whatever category was chosen above.
            if(0 != infoItem.m_lTripId){
                typeValueTv.setText(""+mContext.getString(R.string.sTrip)) ;
            }

            // The phone text is written only when it is shown on top.
            if(poiDetailInfoBean.m_bShowTelOnTop) {
                telValueTv.setText(poiDetailInfoBean.m_telephone);
            }

        }
    }
	 /**
	  * For traffic signs, these record whether this user has already voted correct or incorrect.
	  * In the 902, trip and default branches of initActionBar, hasCorrect just mirrors whether a
	  * like record exists.
	  */
	 private boolean hasCorrect;
	 private boolean hasUnCorrect;
	
	/**
	 * Set by the travel-book online callback or by the local lookup. It is passed to the adapter
	 * and to TravelBookDetailActivity.
	 */
	private TravelBookDetailBean travelBookDetailBean;

	private ImageView unCorrectImg;
	private ImageView correctImg;
	
	private View bottomView;
	private View bottomBookView;
	
	/**
	 * Progress bar shown while a like is being sent. It is found only in branches of initActionBar
	 * that look it up, so it can stay null.
	 */
	private ProgressBar likeProgress;
	private LikeRecordBean recordBean;
	private boolean hasLikeRecord;
	private View tripLikeLayout;
	private ImageView likeImg;
	private ImageView tripLikeImg;
	private ImageView bottomLikeImg;
	private TextView showLikeView;
    /**
     * Row id of this place's favorite record. Both -1 and 0 mean not a favorite.
     */
    public int favoriteDbId;
	/**
	 * Builds the action bar and bottom bar for one of several POI kinds and prepares recordBean,
	 * the key for local like records. Needs poiDetailInfoBean and topView, so it runs from
	 * loadTopView.
	 */
	private void initActionBar()
	{
		recordBean=new LikeRecordBean();
		// Online POIs other than 901/902 get the navigation button and are keyed by server id. All
		// others are keyed by local POI id.
		if(poiDetailInfoBean.m_bOnlinePOI && infoItem.m_OrigPoitype != 902 && infoItem.m_OrigPoitype != 901) {
			if (topView!=null) {
				View navigationLayout = topView.findViewById(com.synoria.worldlist.R.id.layout_navigation);
				navigationLayout.setVisibility(View.VISIBLE);
				navigationLayout.setOnClickListener(this);
			}

			recordBean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
		}else {
			recordBean.setPoiId(infoItem.m_nPoiId);
		}
		recordBean.setUserId(SettingUtil.getInstance().getUserId());
		recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
		// Items without a local id that are not photo/text get share and favorite only when
		// hotelId is 0. favTv is looked up in actionBarView here and in topView in the default
		// branch.
		if(infoItem.m_nPoiId==0&&!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
			if(infoItem.hotelId==0) {
				View shareLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
				shareLayout.setVisibility(View.VISIBLE);
				shareLayout.setOnClickListener(this);

				View favLayout= this.topView.findViewById(com.synoria.worldlist.R.id.layoutFav);
				favImg = (ImageView)this.topView.findViewById(com.synoria.worldlist.R.id.ivFav);
				favTv = (TextView)actionBarView.findViewById(com.synoria.worldlist.R.id.tvFav);
				favLayout.setVisibility(View.VISIBLE);
				favLayout.setOnClickListener(this);

				this.topView.findViewById(com.synoria.worldlist.R.id.weight1).setVisibility(View.VISIBLE);
				likeProgress=(ProgressBar)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.like_progress);
			}
		}else if(infoItem.m_OrigPoitype==902) {
			View shareLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutSummary);
			likeProgress=(ProgressBar)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.like_progress);
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jumpToTravelBook();
				}
			});
			shareLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
			shareLayout.setVisibility(View.GONE);
			shareLayout.setOnClickListener(this);

			tripLikeLayout=this.topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
			tripLikeLayout.setVisibility(View.VISIBLE);
			tripLikeLayout.setOnClickListener(this);

			tripLikeImg=(ImageView)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.photo_ivLike);
			showLikeView=(TextView)topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);

			if(poiDetailInfoBean!=null&&poiDetailInfoBean.m_nLikeNum!=0&&showLikeView!=null)
				showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
			// Resource type -4 is the key that later like and dislike callbacks use for this item.
			recordBean.setPoiResourceType(-4);
			hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
			if(hasCorrect){
				if(tripLikeImg!=null)
					tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				hasLikeRecord=true;
			}

			bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
			View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
			view_bottom.setVisibility(View.VISIBLE);
			view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
			bottomLikeImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like);
			bottomLikeImg.setOnClickListener(this);
			view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);

		} else if(infoItem.m_lTripId != 0) {//this place is belong to trip
			// Trip places share the trip like key (-4). A booking id shows the booking bar;
			// otherwise the bottom bar has like and review.
			View shareLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
			likeProgress=(ProgressBar)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.like_progress);
			shareLayout.setVisibility(View.GONE);
			shareLayout.setOnClickListener(this);

			View itineraryLayout = this.topView.findViewById(com.synoria.worldlist.R.id.trip_itinerary_layout);
			itineraryLayout.setVisibility(View.VISIBLE);
			itineraryLayout.setOnClickListener(this);
			tripLikeLayout=this.topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
			tripLikeLayout.setVisibility(View.VISIBLE);
			tripLikeLayout.setOnClickListener(this);

			tripLikeImg=(ImageView)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.photo_ivLike);
			showLikeView=(TextView)topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);

			if(poiDetailInfoBean!=null&&poiDetailInfoBean.m_nLikeNum!=0&&showLikeView!=null)
				showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
			recordBean.setPoiResourceType(-4);
			hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
			if(hasCorrect){
				if(tripLikeImg!=null)
					tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				hasLikeRecord=true;
			}
			// The booking bar is clickable and themed here. onClick opens the price page with
			// m_sBookingId.
			if(!TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) {
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);

				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				bottomInfoView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
				bottomInfoView.setVisibility(View.VISIBLE);
				bottomInfoView.setClickable(true);
				TypedArray tta = ThemeChangeLogic.getViewTyped((Activity) mContext);
				bottomInfoView.setBackgroundDrawable(tta.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_bottom_bar_bg));
				tta.recycle();
				bottomInfoView.setOnClickListener(this);
			} else {
				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
				bottomLikeImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like);
				bottomLikeImg.setOnClickListener(this);
			}

			view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
		}else if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {

			// Traffic signs hide the action bar and show the correct/incorrect vote views instead.
			actionBarView.setVisibility(View.GONE);
			likeProgress=(ProgressBar)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.like_progress);
			topView.findViewById(com.synoria.worldlist.R.id.transparent_layout).setVisibility(View.INVISIBLE);

			// traffic signs keep separate "incorrect" (-2) and "correct" (-3) records
			recordBean.setPoiResourceType(-2);
			// Both records are read, -2 first and then -3. recordBean is left at -3, but onClick
			// sets the type again before saving a vote.
			hasUnCorrect=LikeOperDb.getInstance().hasLikeRecord(recordBean);
			recordBean.setPoiResourceType(-3);
			hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
			llCorrectView = view.findViewById(com.synoria.worldlist.R.id.ll_correct_view);
			llInCorrectView = view.findViewById(com.synoria.worldlist.R.id.ll_incorrect_view);
			correctImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.correct_img);
			unCorrectImg = (ImageView) view.findViewById(com.synoria.worldlist.R.id.incorrect_img);

			llCorrectView.setVisibility(View.VISIBLE);
			llInCorrectView.setVisibility(View.VISIBLE);
			llInCorrectView.setOnClickListener(this);
			llCorrectView.setOnClickListener(this);
			if(hasUnCorrect){
				unCorrectImg.setSelected(true);
			}
			if(hasCorrect){
				correctImg.setSelected(true);
			}

		} else if (Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
			// Online photo/text POIs are keyed by the type set earlier in this method, the
			// original POI type.
			likeProgress=(ProgressBar)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.like_progress);
			View shareLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.setOnClickListener(this);

			tripLikeLayout=this.topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
			tripLikeLayout.setVisibility(View.VISIBLE);
			tripLikeLayout.setOnClickListener(this);

			likeImg=(ImageView)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.photo_ivLike);
			showLikeView=(TextView)topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);

			if(infoItem.m_nLikeNum!=0&&showLikeView!=null)
				showLikeView.setText(infoItem.m_nLikeNum+"");
			// The view count shows only when the item carries online info.
			if(infoItem.m_bHasOnlineInfo)
			{
				View viewLayout = this.topView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
				viewLayout.setVisibility(View.VISIBLE);
				TextView viewText = (TextView)topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				if(viewText != null)
					viewText.setText(""+infoItem.m_nReadNum);
			}


			// The like state for this branch comes straight from the record lookup, without
			// setting hasCorrect.
			hasLikeRecord = LikeOperDb.getInstance().hasLikeRecord(recordBean);

			bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
			View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
			view_bottom.setVisibility(View.VISIBLE);
			view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
			bottomLikeImg = (ImageView)view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like);
			bottomLikeImg.setOnClickListener(this);
			view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
			if(hasLikeRecord)
			{
				likeImg.setImageResource(R.drawable.icon_like_selected_night);
				bottomLikeImg.setImageResource(R.drawable.icon_like_selected_night);
			}
			// An item flagged for auto-like gets one simulated tap, but only on the current page
			// (tag equals currPos) and only if not already liked. The tag must be an Integer.
			if(!hasLikeRecord&&currPos==(Integer)this.getTag()&&infoItem.m_bAutoLike){
				Debuglog.i("info","performClick");
				tripLikeLayout.performClick();
			}
		} else {
			// Favorite state arrives later through IS_EXIST_FAVORITE. favImg and favTv must be
			// assigned before the handler runs, which they are a few lines below on the same
			// thread.
			isExistFavorite();
			// 901 items without a booking id and all 902 items show the bottom bar.
			if ((infoItem.m_OrigPoitype == 901 && TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) || 902 == infoItem.m_OrigPoitype) {
				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
			}

			view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);

			if(topView!=null) {
				likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
				View shareLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
				shareLayout.setVisibility(View.VISIBLE);
				shareLayout.setOnClickListener(this);

				View addToLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layout_add_to_trip);
				addToLayout.setVisibility(View.VISIBLE);
				addToLayout.setOnClickListener(this);

				View favLayout = this.topView.findViewById(com.synoria.worldlist.R.id.layoutFav);
				favImg = (ImageView) this.topView.findViewById(com.synoria.worldlist.R.id.ivFav);
				favTv = (TextView) this.topView.findViewById(com.synoria.worldlist.R.id.tvFav);
				favLayout.setVisibility(View.VISIBLE);
				favLayout.setOnClickListener(this);

				tripLikeLayout = this.topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
				tripLikeLayout.setVisibility(View.VISIBLE);
				tripLikeLayout.setOnClickListener(this);
				tripLikeImg = (ImageView) ViewHolder.get(this.topView, com.synoria.worldlist.R.id.photo_ivLike);
				showLikeView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);
			}

			if(poiDetailInfoBean!=null&&poiDetailInfoBean.m_nLikeNum!=0&&showLikeView!=null)
				showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
			// The default branch keys likes by the original POI type.
			recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
			hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
			if(hasCorrect){
				if(tripLikeImg!=null)
					tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				hasLikeRecord=true;
			}

			// Classic offline types that are not recommended show the info bar, which opens the
			// place editor. Recommended types show the booking bar, which stays unclickable here.
			if(Constant.IsClassicPoiType(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype) && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType))
			{
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);

				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				bottomInfoView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_info);
				bottomInfoView.setVisibility(View.VISIBLE);
				bottomInfoView.setOnClickListener(this);
			}
			else if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType))
			{
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);

				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				bottomBookView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
				bottomBookView.setVisibility(View.VISIBLE);
				bottomBookView.setClickable(false);
				if(Constant.IsRecom_SHOPPING(infoItem.m_poiRecommendedType)){
					TextView textView = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_booking);
					textView.setText(R.string.sStore);
				}
				// Only attractions and hotels get the themed background on the booking bar.
				if(Constant.IsRecom_ATTRACTION(infoItem.m_poiRecommendedType) || Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
				{
					TypedArray tta = ThemeChangeLogic.getViewTyped((Activity)mContext);
					bottomBookView.setBackgroundDrawable(tta.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_bottom_bar_bg));
					tta.recycle();
				}
			}
			}
		// The adapter receives bottomBookView, which stays null outside the recommended branch.
		if(dataAdapter!=null&&bottomView!=null)
			dataAdapter.setBottomView(bottomBookView);

	}
	/**
	 * Looks up the favorite row and sends the result as a message, so the icon change runs on the
	 * handler's thread.
	 */
	public void isExistFavorite() {
		favoriteDbId = OnlineRecordLogic.isExistFavorite(poiDetailInfoBean);
		boolean bExist=(favoriteDbId!=-1&&favoriteDbId!=0);
		// IS_EXIST_FAVORITE tells the handler whether this place is a favorite
		mHanler.sendMessage(mHanler.obtainMessage(IS_EXIST_FAVORITE, bExist));
	}

	/**
	 * Opens the travel-book page with the title, the travel-book detail and the current item.
	 */
	public void jumpToTravelBook() {
		Intent intent = new Intent();
		intent.setClass(mContext, TravelBookDetailActivity.class);
		intent.putExtra("title", infoItem.m_strSimpleName);
		intent.putExtra("travelBookBean", travelBookDetailBean);
		intent.putExtra("infoBarItem", infoItem);
		mContext.startActivity(intent);
	}
	/**
	 * show=false hides both icon containers. show=true shows them according to the POI type.
	 */
	public void setDetailIconIsShow(boolean show)
	{
		if(show)
		{
			// Within this branch, only type 902 passes the social-container test, because the
			// outer check already excludes photo/text types.
			if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype) && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
				if (detail_iconbutton_container.getVisibility() == View.GONE)
					detail_iconbutton_container.setVisibility(View.VISIBLE);
				if ((detail_iconbutton_social_container.getVisibility() == View.GONE) && (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) || infoItem.m_OrigPoitype == 902)){
					detail_iconbutton_social_container.setVisibility(View.VISIBLE);
				}
			}else{
				if (detail_iconbutton_container.getVisibility() == View.VISIBLE)
					detail_iconbutton_container.setVisibility(View.GONE);
				if (detail_iconbutton_social_container.getVisibility() == View.VISIBLE)
					detail_iconbutton_social_container.setVisibility(View.GONE);
			}
		}
		else
		{
			if (detail_iconbutton_container.getVisibility() == View.VISIBLE)
				detail_iconbutton_container.setVisibility(View.GONE);
			if (detail_iconbutton_social_container.getVisibility() == View.VISIBLE)
			       detail_iconbutton_social_container.setVisibility(View.GONE);
		}
	}

    /**
     * Maps the transport type to the matching route drawable on the detail, social and taxi icons:
     * 0 car, 1 walk, 2 bike, 4 bus, 6 transit, 9 taxi. Other values leave the icons unchanged.
     */
    public void showDetailIconImage(int uiType,TypedArray array){
        switch (uiType) {
            case 0:
                detailIconBtn.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_car));
                }
                break;
            case 1:
                detailIconBtn.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_walk));
                }
                break;
            case 2:
                detailIconBtn.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bike));
                }
                break;
            case 4:
                detailIconBtn.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_bus));
                }
                break;
            case 6:
                detailIconBtn.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_transit));
                }
                break;
            case 9:
                detailIconBtn.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
                detailIconBtnSocial.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
                if (taxiImage != null) {
                    taxiImage.setImageDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_route_taxi));
                }
                break;
        }
        // The array is recycled for every uiType, so callers must pass a fresh one each time.
        array.recycle();
    }

    /**
     * Does nothing once an online thumbnail is showing. Otherwise PoiLogic draws the type icon,
     * default or themed depending on isDefaultIcon.
     */
    private void setPoiIcon(ImageView imgView, boolean isDefaultIcon, boolean isOpen){
        if (isHavaOnLinePicture) {
            return;
        }
        PoiLogic.getInstance().setDetailPagePoiIcon2(mContext, null, imgView, infoItem, isDefaultIcon, false);
    }


    /**
     * Must be paired with removeFlushDataListener or recycleView, or POIOnlineDataLogic keeps a
     * reference to this view.
     */
    public void addFlushDataListener(){
        POIOnlineDataLogic.getInstance().addRecListener(lineDataListener);
    }

    public void removeFlushDataListener(){
        POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
    }

    /**
     * Delays the first lazy fill. Detail callbacks also post lazyLoadRunn with a zero delay, and
     * lazyDataIsDo makes only one run count.
     */
    public void lazyData(long delayMillis){
        mHanler.postDelayed(lazyLoadRunn,delayMillis);
    }

    /**
     * Cancels pending lazy, partner and nearby posts. The null checks matter after recycleView has
     * nulled lazyLoadRunn.
     */
    public void removeLazyRunn(){
        if (lazyLoadRunn != null) {
            mHanler.removeCallbacks(lazyLoadRunn);
        }
        if (loadBootomDataRunnable != null) {
            mHanler.removeCallbacks(loadBootomDataRunnable);
        }
        if (loadOnlineNearbyRun != null) {
            mHanler.removeCallbacks(loadOnlineNearbyRun);
        }
    }
	/**
	 * Trip data from the local lookup or the trip detail request. tripInfos goes to the adapter in
	 * lazyLoadRunn.
	 */
	private NewTripBean tripBean;
	private TripPoiInfoBean[] tripInfos;
	/**
	 * Kept so removeGetDetailRunn can cancel the local lookup before it runs.
	 */
	private Runnable getDetailRunn;

	/**
	 * Picks the source of poiDetailInfoBean. Online items go by travel book, shared place, trip,
	 * favorite/history, hotel summary or guide id; otherwise the local engine is used. Each path
	 * that obtains a bean sends FILL_TOP_VIEW and, on the current page, posts lazyLoadRunn.
	 */
	public void getDetailInfo() {
		if (infoItem.isLoadOnLineInfo) {
            int requestLanguage = Tools.getRequestLanguage();
			// Travel books merge their online detail in one call that also returns
			// travelBookDetailBean.
			if(infoItem.m_OrigPoitype == 902){
			    OnLineRequest.asyncGetTravelBookDetailById(""+infoItem.m_nPoiId,infoItem.travelBookPoiIds,infoItem.travelBookSubIds,infoItem,new IMergePOIDataCallBack() {
                    @Override
                    public void mergeDataCallBack(boolean success, POIDetailInfoBean pDetailBean, InfoBarItem item, TravelBookDetailBean bean) {
                        // Assigned even when success is false. Only a successful result sends
                        // FILL_TOP_VIEW and stores travelBookDetailBean.
                        poiDetailInfoBean=pDetailBean;
                        loadingView.setVisibility(GONE);
                        if (success)
                        {
                            travelBookDetailBean=bean;
                            mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                            if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                // A zero delay on the same handler queues this after FILL_TOP_VIEW, so
                                // the detail is handled before the lazy load starts.
                                mHanler.postDelayed(lazyLoadRunn , 0);
                            }
                        }
                        // The dialog is dismissed whether or not the merge succeeded.
                        DialogShowLogic.dimissDialog();
                    }
                });
				return;
			}
			// Shared places are found by position and name. With no result object, the bean is
			// built from infoItem alone. A reply that is not a BasePoiSearcBean only hides the
			// spinner.
			if (infoItem.isSharePoi) {
                OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object tag, boolean findSame) {
                        loadingView.setVisibility(GONE);
                        if (tag instanceof BasePoiSearcBean) {
                            BasePoiSearcBean baseBean=(BasePoiSearcBean)tag;
                            if (baseBean.getObj() != null) {
                                poiDetailInfoBean = PoiUtils.initPoiDetailBean(baseBean);
                                infoItem = PoiUtils.changeSearch2InfobarItem(infoItem, baseBean);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn , 0);
                                }
                            }else{
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                if(currPos == (Integer)getTag() && !infoItem.isLandMark)
                                {
                                    mHanler.postDelayed(lazyLoadRunn , 0);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strErrorMsg) {
                        loadingView.setVisibility(GONE);
                        poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                        mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                        if(currPos == (Integer)getTag() && !infoItem.isLandMark)
                        {
                            mHanler.postDelayed(lazyLoadRunn , 0);
                        }
                    }
                });

				return;
			}
			// Trips need a reply with findSame set and an OnlineObjBean. Any other successful
			// reply only hides the spinner.
			if (infoItem.m_OrigPoitype == 901 && infoItem.m_lTripId != 0) {
                OnlineMapLogic.getInstance().asyncGettripDetailById("" + infoItem.m_lTripId, infoItem.poiSequence,requestLanguage, new OnlineMapLogic.OnlineMapCallback() {

                    @Override
                    public void onSuccess(Object tag, boolean findSame) {
                        loadingView.setVisibility(GONE);
                        if (findSame && tag != null && tag instanceof BasePoiSearcBean)
                        {
                            BasePoiSearcBean baseBean = (BasePoiSearcBean) tag;
                            if (baseBean.getObj() != null && baseBean.getObj() instanceof OnlineObjBean)
                            {

                                OnlineObjBean obj = (OnlineObjBean) baseBean.getObj();

                                TripSpecificDetail trip = obj.getTrip();
                                List<GuidBaseInfo> guidelist = obj.getGuidelist();
                                List<PoiBean> poilist = obj.getPoilist();
                                // Trip stops come from the POI and guide lists, then feed both the
                                // detail bean and the adapter.
                                tripInfos = PoiUtils.getTripInfo(poilist, guidelist,mContext);
                                poiDetailInfoBean = PoiUtils.getPoiInfoByTripDetail(trip, infoItem, tripInfos);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strErrorMsg) {
                        loadingView.setVisibility(GONE);
                        poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                        mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                        if(currPos == (Integer)getTag() && !infoItem.isLandMark)
                        {
                            mHanler.postDelayed(lazyLoadRunn , 0);
                        }
                    }
                });
		       return ;
			}
			// Favorites and history other than 801/802 are looked up online. A failure only hides
			// the spinner, so no FILL_TOP_VIEW is sent.
			if (infoItem.isFavoriteOrHistory && infoItem.m_OrigPoitype != 802   && infoItem.m_OrigPoitype != 801) {
                OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_sStaticName, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                    @Override
                    public void onSuccess(Object tag, boolean findSame) {
                        loadingView.setVisibility(GONE);
                        if (tag instanceof BasePoiSearcBean) {
                            BasePoiSearcBean basePoiSearchBean = (BasePoiSearcBean) tag;
                            if (basePoiSearchBean.getObj() != null) {
                                poiDetailInfoBean = PoiUtils.initPoiDetailBean(basePoiSearchBean);
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                // A guide reply also copies the place's POI id into infoItem.
                                if (basePoiSearchBean.getObj() instanceof GuidObjBean) {
                                    GuidObjBean guidbean = (GuidObjBean) basePoiSearchBean.getObj();
                                    PoiBean poibean = guidbean.getPoi();
                                    GuidBaseInfo baseinfo = guidbean.getGuidebasic();
                                    PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, poibean, baseinfo);
                                    infoItem.m_nPoiId = poibean.getId();
                                }
                                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                if (currPos == (Integer) getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            } else {
                                poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                                PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, null, null);
                                mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                if (currPos == (Integer) getTag() && !infoItem.isLandMark) {
                                    mHanler.postDelayed(lazyLoadRunn, 0);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e, String strErrorMsg) {
                        loadingView.setVisibility(GONE);
                    }
                });
                return;
			} else {
                // A hotel summary without online data builds the bean locally, with no request. It
                // has no photos and an address of the form "street, city, country name".
                if (!infoItem.isHaveOnlineData && infoItem.hotelSummary != null)
                {
                    loadingView.setVisibility(GONE);
                    poiDetailInfoBean = new POIDetailInfoBean();
                    poiDetailInfoBean.isOnLineInfo = true;
                    poiDetailInfoBean.m_sBookingId = infoItem.hotelSummary.getHotelId() + "";
                    String countryCode = infoItem.hotelSummary.getCountryCode();
                    String countryName = Tools.getCountryNameByCode(mContext, countryCode);
                    poiDetailInfoBean.m_strAddress = infoItem.hotelSummary.getAddress1() + ", " + infoItem.hotelSummary.getCity() + ", " + countryName;
                    poiDetailInfoBean.m_lLocalPhotoIds = new long[0];
                    poiDetailInfoBean.m_nStarCusine = (int) infoItem.hotelSummary.getHotelRating();
                    poiDetailInfoBean.m_poiRecommendedType = infoItem.m_poiRecommendedType;
                    poiDetailInfoBean.m_nOrigPoiType = infoItem.m_OrigPoitype;
                    poiDetailInfoBean.m_poiSponsorType = infoItem.m_poiSponsorType;
                    int packageId = CTopWnd.GetPackageIdByPt((float) infoItem.m_fx, (float) infoItem.m_fy);
                    poiDetailInfoBean.m_nCityId = packageId;
                    // Line breaks become spaces, HTML is parsed, and any remaining tags are
                    // stripped before the text is stored as the summary.
                    String summary = CommonUtils.removeHtmlFlag(Html.fromHtml(infoItem.hotelSummary.getShortDescription().replace("\r\n", " ")).toString());
                    poiDetailInfoBean.m_strSummary = summary;
                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                    if (currPos == (Integer) getTag() && !infoItem.isLandMark) {
                        mHanler.postDelayed(lazyLoadRunn, 0);
                    }
                    return;
                }
                else if (infoItem.m_nPoiId != 0){

                    // Items with an online POI id fetch the guide detail. A failure still sends a
                    // bean built from infoItem.
                    OnlineMapLogic.getInstance().asyncGetGuidDetailById(infoItem.m_nPoiId, requestLanguage, new OnlineMapLogic.OnlineMapCallback() {
                        @Override
                        public void onSuccess(Object tag, boolean findSame) {
                            loadingView.setVisibility(GONE);
                            if (tag instanceof BasePoiSearcBean) {
                                BasePoiSearcBean guidBean=(BasePoiSearcBean)tag;
                                if (guidBean.getObj() != null) {
                                    poiDetailInfoBean = PoiUtils.initPoiDetailBean(guidBean);
                                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, poiDetailInfoBean);
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                    }

                                }else
                                {
                                    poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
                                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                                    if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                        mHanler.postDelayed(lazyLoadRunn, 0);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Exception e, String strErrorMsg) {
                            poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
                            mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                            if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                                mHanler.postDelayed(lazyLoadRunn, 0);
                            }
                        }
                    });
                    return;
                }
                else{
                    // Online items with no hotel summary and no id use infoItem alone. This path
                    // posts lazyLoadRunn without checking currPos and has no return, so the local
                    // lookup below also runs.
                    loadingView.setVisibility(GONE);
                    poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem, null);
                    mHanler.sendEmptyMessage(FILL_TOP_VIEW);
                    if (!infoItem.isLandMark) {
                        mHanler.postDelayed(lazyLoadRunn, 0);
                    }

                }
			}
		}
        // Local lookup on the shared application handler. It is reached when the item is offline,
        // and after the online branch above that has no return.
        getDetailRunn=new Runnable()
        {

            @Override
            public void run() {
                // Only hotels get a city id. All others store 0 in m_nCityId.
                int cityId = 0;
                if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
                {
                    cityId = CTopWnd.GetCityIdByPosition((float) infoItem.m_fx, (float) infoItem.m_fy);
                }
                // Travel books read their detail from the local engine first, so the fields copied
                // at the end have a source.
                if (902 == infoItem.m_OrigPoitype) {
                    travelBookDetailBean = CTopWnd.GetTravelbookDetailInfoById(infoItem.m_nPoiId);
                }
                // Favorites and history find their local POI id by static name and position. A
                // result of 0 keeps the existing id.
                if (infoItem.isFavoriteOrHistory) {
                    StaticPOIInfo staticPOI=new StaticPOIInfo();
                    staticPOI.m_nStaticLng = (int)infoItem.m_nStaticLng;
                    staticPOI.m_nStaticLat = (int)infoItem.m_nStaticLat;
                    staticPOI.m_sStaticName=infoItem.m_sStaticName;

                    int poiId = CTopWnd.GetPoiIDByStaticInfo(staticPOI);
                    if (poiId != 0) {
                        infoItem.m_nPoiId = poiId;
                    }

                }
                // A null result ends the runnable with no message, so the page keeps its
                // spinner-free empty header.
                poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoItem.m_nPoiId, (float) infoItem.m_fx, (float) infoItem.m_fy, infoItem.m_lTripId, infoItem.m_OrigPoitype, infoItem.m_lOnlinePoiId, infoItem.next_poiId);
                if (poiDetailInfoBean == null)
                    return;

                // Static name and position are copied only when the engine's bean lacks a name.
                if (!TextUtils.isEmpty(infoItem.m_sStaticName)) {
                    if (TextUtils.isEmpty(poiDetailInfoBean.m_sStaticName)) {
                        poiDetailInfoBean.m_sStaticName = infoItem.m_sStaticName;
                        poiDetailInfoBean.m_nStaticLat = (int) infoItem.m_nStaticLat;
                        poiDetailInfoBean.m_nStaticLng = (int) infoItem.m_nStaticLng;
                    }
                }
                // Item coordinates override the engine's whenever x is non-zero.
                if (infoItem.m_fx != 0) {
                    poiDetailInfoBean.m_fx = infoItem.m_fx;
                    poiDetailInfoBean.m_fy = infoItem.m_fy;
                }
                poiDetailInfoBean.name = infoItem.m_strSimpleName;
                if (poiDetailInfoBean != null) {
                    poiDetailInfoBean.m_strDescription = poiDetailInfoBean.getDescription();
                    poiDetailInfoBean.m_strSummary = poiDetailInfoBean.getSummary();
                    poiDetailInfoBean.m_nCityId = cityId;
                    // Recommended and sponsor types from the engine are written back to infoItem,
                    // so later type checks in loadTopView see them.
                    if (poiDetailInfoBean.m_poiRecommendedType != 0) {
                        infoItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
                    }
                    if (poiDetailInfoBean.m_poiSponsorType != 0) {
                        infoItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
                    }
                    if (!TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath)) {
                        infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
                    }
                    infoItem.m_sBookingId = poiDetailInfoBean.m_sBookingId;
                    // Items of this kind turn on hover button type 1 and are posted on the default
                    // EventBus for any subscriber.
                    if (infoItem.IsExpediaPOI()) {
                        infoItem.isShowHoverBtn = true;
                        infoItem.hoverType = 1;
                        EventBus.getDefault().post(infoItem);
                    }

                }
                // Shared items and cached snapshots are treated as online POIs keyed by their
                // server id.
                if (infoItem.isSharePoi) {

                    poiDetailInfoBean.m_bOnlinePOI = true;
                    poiDetailInfoBean.m_lServerPoiId = infoItem.snapShotId;
                } else if (infoItem.isCacheSnapShot) {
                    if(poiDetailInfoBean!=null) {
                        poiDetailInfoBean.m_lServerPoiId = infoItem.m_lOnlinePoiId;
                        poiDetailInfoBean.m_bOnlinePOI = true;
                    }
                }
                // Trip stops are loaded with the trip id copied in, for the adapter's trip rows.
                if (poiDetailInfoBean != null) {
                    tripBean = poiDetailInfoBean.m_tripBean;
                    if (tripBean != null)
                    {
                        tripBean.m_lTripId = infoItem.m_lTripId;
                        tripInfos = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
                    }
                }

                // Travel books take their photos, package, author and online path from the
                // travel-book detail.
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
                    if (currPos == (Integer)getTag() && !infoItem.isLandMark) {
                        mHanler.postDelayed(lazyLoadRunn , 0);
                    }
                }
            }
        };
        // Posted at the front of the queue, so it runs before anything already queued on that
        // handler.
        CommonApplication.zorroHandler.postAtFrontOfQueue(getDetailRunn);
	}
	/**
	 * Auto-play state. startAutoPlayThread replaces the timer each time, because a cancelled Timer
	 * cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	private boolean isPlaying = false;
	private int pagePosition = 0;//当前位置
	/**
	 * Set by noPicture and reused by fillPoiOnlineInfo when online photos change the page count.
	 */
	private  String fuzzyIconName;
	private int resId;
    private AutoPlayTask autoTask;

    /**
     * Builds the header once the detail bean exists. getPicture creates poiAdapter, which
     * fillPoiOnlineInfo later needs. initActionBar creates the like views that the like callbacks
     * need. Only then is the online info requested.
     */
    private void loadTopView() {
		if (poiDetailInfoBean.isOnLineInfo)
		     setPoiIcon(poiImg,DateUtils.isDayNight(),true);
		/* ----------图片集-------------- */
		getPicture(poiDetailInfoBean);
		// 头部title和buttons
		initActionBar();

		/* ------------poi信息------------ */
		// 设置poi信息
		getPoiOnlineInfo();
		// Photo-style items fill the author block. All others may ask whether editing is allowed
		// and then fill the category, phone and address.
		if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||902==infoItem.m_OrigPoitype) {
			fillPhotoInfoView(false);
		} else {
			// 可以修改poi信息
			if (Constant.isShowShareInformationBtn(
					poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype,
					infoItem.m_lTripId, !TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)||
					(!TextUtils.isEmpty(poiDetailInfoBean.m_sOpeningTime)&&poiDetailInfoBean.m_sOpeningTime.contains("shop")))
					&&!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)
					) {
				// Asked only when the share-info rules pass and the item is not a traffic sign.
				// The rule also counts opening-time text containing "shop".
				getAllowUpdatePoi();
			}
			fillGeneraTopInfo();
		}
		// Shared travel books and trips copy the picture path into infoItem and redraw the icon
		// with it.
		if (infoItem.isSharePoi&&infoItem.m_OrigPoitype==902) {
			infoItem.m_sZipFullPath=poiDetailInfoBean.m_sZipFullPath;
			poiDetailInfoBean.m_lServerPoiId=infoItem.m_nPoiId;
			setPoiIcon(poiImg,DateUtils.isDayNight(),true);
		}else if (infoItem.isSharePoi&&infoItem.m_OrigPoitype==901) {
			infoItem.m_sZipFullPath=poiDetailInfoBean.m_sZipFullPath;
			setPoiIcon(poiImg,DateUtils.isDayNight(),true);
		}

	}
	/**
	 * Cancels the local lookup if it has not run yet.
	 */
	public void removeGetDetailRunn() {
				CommonApplication.zorroHandler.removeCallbacks(getDetailRunn);
		
	}

	/**
	 * Stores the panel height before scrolling, so the listener compares against the new height.
	 */
	public void scrollToTop(int mShowMaxHeight)
	{
		showMaxHeight = mShowMaxHeight;
		innerScrollView.scrollTo(0, 0);
	}

	/**
	 * Reply for check-in. A null reply, a code other than 1, or JSON without "code" all show the
	 * send-fail toast. The dialog is dismissed on every path.
	 */
	private void checkInSuccess(String result)
	{
		if(result == null)
		{
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			int ret = object.getInt("code");
			if(ret == 1)
				Tools.showToast(R.string.sSendSuccess);
			else
			{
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

	/**
	 * Fills the pager from one of three sources: the hotel summary thumbnail, online photo paths
	 * paired with ids, or local ids from the map package. Each source sets sThumbURL from its
	 * first picture.
	 */
	private void getPicture(POIDetailInfoBean bean) {
		// The take-picture prompt depends on the share-info rule and on the item not being
		// sponsored. It is checked before the null-bean return.
		if (Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId,infoItem.m_OrigPoitype,infoItem.m_lTripId,
				!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))&&!Constant.isSponsorType(infoItem.m_poiSponsorType)) {
			llTakePicture.setVisibility(View.VISIBLE);
		}
		if (bean == null)
			return;
		// Online items without data get one picture, from the hotel summary when there is one, and
		// an empty pager otherwise.
		if ((infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData)) {
			List<PhotoInfo> onlinelinePicture = new LinkedList<PhotoInfo>();
			if (infoItem.hotelSummary != null) {
				PhotoInfo info = new PhotoInfo();
				info.setThumUrl(CommonUtils.getExpediaPicUrl(
						infoItem.hotelSummary.getThumbNailUrl(), true));
				info.setUrl(CommonUtils.getExpediaPicUrl(
						infoItem.hotelSummary.getThumbNailUrl(), false));
				onlinelinePicture.add(info);
				sThumbURL=info.getThumUrl();
				downloadPoiPhotoForMap();
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,
					onlinelinePicture);
		} else if (bean.isOnLineInfo
				&& bean.m_lLocalPhotoIds != null
				&& bean.m_lLocalPhotoIds.length > 0) {
			List<PhotoInfo> onlinelinePicture = new LinkedList<PhotoInfo>();
			// Ids and paths are paired by index and must have equal length. For example, 3 ids and
			// 3 paths give 3 pictures, while 3 ids and 2 paths give none.
			if (bean.m_lLocalPhotoIds.length == bean.m_sOnlinePhotoPaths.length) {
				for (int i = 0; i < bean.m_lLocalPhotoIds.length; i++) {
					PhotoInfo info = new PhotoInfo();
					String path=bean.m_sOnlinePhotoPaths[i];
					String originalUrl = Tools.getOnlinePicUrl(path, bean.m_lLocalPhotoIds[i] + "", false);
					String thumbUrl = Tools.getOnlinePicUrl(path, bean.m_lLocalPhotoIds[i] + "", true);
					info.setThumUrl(thumbUrl);
					info.setUrl(originalUrl);
					onlinelinePicture.add(info);
					if (i==0) {
						//第一张
						sThumbURL=thumbUrl;
						downloadPoiPhotoForMap();
					}
					
				}
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,
					onlinelinePicture);
		} else {
			poiAdapter = new PoiViewPagerAdapter(mContext,
					bean.m_lLocalPhotoIds,
					bean.m_nPackageId, linePicture);
			// Local photos use the first id with the online relative path as the map thumbnail.
			if (bean.m_lLocalPhotoIds!=null&&bean.m_lLocalPhotoIds.length>0) {
				sThumbURL=Tools.getOnlinePicUrl(bean.m_sOnlineRelativePath,bean.m_lLocalPhotoIds[0] + "", true);
				downloadPoiPhotoForMap();
			}
		}
		// The adapter also gets every path field, whichever source built it, to resolve photo
		// files.
		poiAdapter.setZipFullPath(bean.m_sZipFullPath);
		poiAdapter.setLocalPhotoPaths(bean.m_slocalPhotoPath);
		poiAdapter.setOnlineRelativePaths(bean.m_sOnlinePhotoPaths);
		poiViewpager.setOnTouchListener(filpperTouchListener);
		poiAdapter.setOnlineRelativePath(bean.m_sOnlineRelativePath);
		// Starting a video in the pager stops auto-play.
		poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
			
			@Override
			public void play() {
				stopAutoPlayThread();
				
			}
		});
		// A tap stops auto-play. A single image opens the preview at the tapped position, and a
		// multi-image tap opens the grid.
		poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

			@Override
			public void imageClick(boolean isMultiImage,int currentItem,List<PhotoInfo> linePicture) {
				stopAutoPlayThread();
				if (!isMultiImage) {
					Intent intent = new Intent(mContext,
							ImgPreviewActivity.class);
					intent.putExtra("clickPos",currentItem);
					intent.putExtra("title", infoItem.m_strSimpleName);

					// Online beans pass only the online picture list. Local beans also pass the
					// package, ids and file paths.
					if (poiDetailInfoBean.isOnLineInfo) {
						intent.putExtra("linePictures", (Serializable)linePicture);
					} else {
						intent.putExtra("packageId",
								poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures",
								poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("linePictures", (Serializable)linePicture);
						intent.putExtra("zipFullPath",poiDetailInfoBean.m_sZipFullPath);
						intent.putExtra("paths",poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths",poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ShowImageGridViewActivity.class);
					intent.putExtra("title", infoItem.m_strSimpleName);

					if (poiDetailInfoBean.isOnLineInfo) {
						intent.putExtra("linePictures", (Serializable)linePicture);
					} else {
						intent.putExtra("packageId",
								poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures",
								poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("paths",poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths",poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("linePictures",(Serializable)linePicture);
						intent.putExtra("zipFullPath", infoItem.m_sZipFullPath);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				}

			}
		});

		// The pager adapter is set here. Pages with no photos fall through to noPicture, which
		// sets the placeholder adapter.
		if (infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData) {
			llTakePicture.setVisibility(View.GONE);
			if (topBigSponsorImg!=null) {
				topBigSponsorImg.setVisibility(View.GONE);
			}
			
			poiViewpager.setAdapter(poiAdapter);
		} else if (bean.m_lLocalPhotoIds != null
				&& bean.m_lLocalPhotoIds.length > 0) {
			llTakePicture.setVisibility(View.GONE);
			
			if (topBigSponsorImg!=null) {
				topBigSponsorImg.setVisibility(View.GONE);
			}
			poiViewpager.setAdapter(poiAdapter);
			// Auto-play starts only with two or more local photos and only on the current page
			// (tag equals currPos).
			if (bean.m_lLocalPhotoIds.length > 1) {
				nextImg.setVisibility(View.VISIBLE);
				if (currPos==(Integer)this.getTag()) {
					startAutoPlayThread();
				}
			}
		} else {
			noPicture(bean);
		}
	}

	/**
	 * Shows a blurred placeholder. A negative type is clamped to 0, and the icon name is
	 * "poiphoto_" plus the type, so type 2 gives "poiphoto_2".
	 */
	private void noPicture(POIDetailInfoBean poiDetailInfoBean) {
		if (poiDetailInfoBean.m_nTopFuzzyPhotoType < 0) {
			// 默认显示第0种
			poiDetailInfoBean.m_nTopFuzzyPhotoType = 0;
		}
		resId = -1;
		fuzzyIconName = "poiphoto_" + poiDetailInfoBean.m_nTopFuzzyPhotoType;

		poiAdapter.setNoPic(true, resId);
		poiAdapter.setFuzzyIcon(fuzzyIconName);
		poiViewpager.setAdapter(poiAdapter);
	}

	@Override
	public void setAnimationCacheEnabled(boolean enabled){
		super.setAnimationCacheEnabled(enabled);
	}

	/**
	 * Starts paging only when the pager has more than one page and is not already playing. The
	 * first PAGE_CODE fires at once, then every 1500 ms from page 0. Exceptions, for example when
	 * no adapter is set yet, are swallowed.
	 */
	public void startAutoPlayThread() {
		try{
			if ((poiViewpager.getAdapter().getCount() > 1)&& (!isPlaying)) {
				isPlaying = true;
				pagePosition = 0;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				autoTask = new AutoPlayTask();
				timer.schedule(autoTask, 0, 1500);
			}
		   }catch(Exception e){

       }
	}

	/**
	 * Acts only while playing. The cancelled timer stays in the field until startAutoPlayThread
	 * replaces it.
	 */
	public void stopAutoPlayThread() {
		if (isPlaying) {
			isPlaying = false;
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
	}



	/**
	 * Runs on the Timer thread, so it never touches views and only posts PAGE_CODE carrying the
	 * page index. The index wraps over online plus local photos: with pagePosition 7 and 3 photos
	 * it posts 1. The total must not be zero, because modulo by zero throws; fillPoiOnlineInfo
	 * starts this task only when there are at least two photos.
	 */
	public class AutoPlayTask extends  TimerTask{

		@Override
		public void run() {
			if (linePicture!=null) {
				mHanler.sendMessage(mHanler.obtainMessage(PAGE_CODE, pagePosition%(linePicture.size()+(poiDetailInfoBean.m_lLocalPhotoIds==null?0:poiDetailInfoBean.m_lLocalPhotoIds.length)),0));
				pagePosition ++;
			}
		}

	}
	/*
	 * 显示中且有缩略图地址时下载图片到地图
	 */
	public void downloadPoiPhotoForMap(){
		// Both the thumbnail URL and displaying status must be set. Whichever of getPicture and
		// setDisplayingStatus comes second triggers the download.
		if (!TextUtils.isEmpty(sThumbURL)&&bDisplaying) {
			MapLogic.downloadClickPoiPhoto(mContext, sThumbURL, infoItem);
		}
	}
	/*
	 * 是否是当前状态
	 */
	public void setDisplayingStatus(boolean isDisplaying) {
		// Setting true here triggers the map download if a thumbnail URL already exists.
		bDisplaying = isDisplaying;
		downloadPoiPhotoForMap();
	}
    /**
     * Written on the worker thread in getPoiOnlineInfo and read on the handler thread. It is
     * passed to the editor and information pages.
     */
    private PoiOnlineInfoBean poiOnlineInfoBean;

    /**
     * Dispatches by view id. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        // Slide buttons, titles and picture areas are passed up to the owner's listener by id.
        if (v.getId() == com.synoria.worldlist.R.id.detail_slide_left_button || v.getId() == com.synoria.worldlist.R.id.poi_title || v.getId() == com.synoria.worldlist.R.id.detail_TextView || v.getId() == com.synoria.worldlist.R.id.detail_slide_right_button
                || v.getId() == com.synoria.worldlist.R.id.top_fl || v.getId() == com.synoria.worldlist.R.id.poi_img_bg || v.getId() == com.synoria.worldlist.R.id.poi_img) {
            if (clickListener != null)
                clickListener.onClick(v.getId());
        } else if (v.getId() == com.synoria.worldlist.R.id.poi_back_btn || v.getId() == com.synoria.worldlist.R.id.taxi_icon_btn || v.getId() == com.synoria.worldlist.R.id.detail_iconbutton || v.getId() == com.synoria.worldlist.R.id.detail_iconbutton_social || v.getId() == com.synoria.worldlist.R.id.layout_navigation) {
            if (detailCallBack != null)
                detailCallBack.onClick(v.getId(), infoItem);
        } else if (v.getId() == com.synoria.worldlist.R.id.layoutFav) {
            // Toggles the favorite. Adding fills the name (simple name, otherwise static name),
            // the address, the picture ids and favoriteType 3, then stores the returned row id.
            // Removing deletes that row and resets the id to -1.
            if (favoriteDbId == -1 || favoriteDbId == 0) {
                poiDetailInfoBean.favoriteType = 3;
                if (!TextUtils.isEmpty(infoItem.m_strSimpleName))
                    poiDetailInfoBean.name = infoItem.m_strSimpleName;
                else
                    poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
                poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
                if (infoItem.m_nSmallPicId != 0)
                    poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId;
                if (infoItem.m_nSmallPicId != 0)
                    poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
                favImg.setImageResource(R.drawable.z_plus_favorite_active);
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            } else {
                favImg.setImageResource(R.drawable.z_favorite_night);
                favTv.setText(R.string.sAddToFavorite);
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                favoriteDbId = -1;
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.trip_itinerary_layout) {
            if (dataAdapter != null)
                dataAdapter.clickTripRoutePlan();
        } else if (v.getId() == com.synoria.worldlist.R.id.layout_add_to_trip) {
            // Only items that Constant.isAllowAddToTrip accepts open the add-to-trip page; others
            // get a toast.
            if (Constant.isAllowAddToTrip(infoItem.m_nPoiId, infoItem.m_OrigPoitype)) {
                Intent addToMyTripIntent = new Intent(mContext, AddToMyTripActivity.class);
                addToMyTripIntent.putExtra("infoBarItem", infoItem);
                mContext.startActivity(addToMyTripIntent);
            } else {
                Tools.showToast(R.string.sCanNotAddTrip);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.layoutShare) {
            if (infoItem == null)
                return;
            // Trips share their summary and online path. Travel books also share the first photo
            // id, or 0. Other places share address, server id, static info and the first online
            // thumbnail.
            if (infoItem.m_lTripId != 0) {
                infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                Tools.sharePoi(mContext, infoItem);
            } else {
                if (infoItem.m_OrigPoitype == 902) {
                    infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                    if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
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
                        infoItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
                        infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                    }
                    if (linePicture != null && linePicture.size() > 0) {
                        String photoString = linePicture.get(0).getThumUrl();
                        infoItem.photoString = photoString;
                    }
                    Tools.sharePoi(mContext, infoItem);
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.rl_cate_tel) {
            // The number comes from the displayed phone text, so a hidden but empty row does
            // nothing.
            String phoneNumber = null;
            if (telValueTv != null)
                phoneNumber = telValueTv.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneUtils.callPhoneNumber(mContext, phoneNumber);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.information_desc_layout || v.getId() == com.synoria.worldlist.R.id.layout_bottom_info
                || v.getId() == com.synoria.worldlist.R.id.take_photo_btn || v.getId() == com.synoria.worldlist.R.id.ll_take_pitcure) {
            // Opens the place editor for a result with request code 206, passing the static info
            // and the online info.
            Intent intent = new Intent();
            intent.setClass(mContext, OwnPlaceEditActivity.class);
            intent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
            intent.putExtra("poiName", infoItem.m_strSimpleName);
            intent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
            intent.putExtra("staticLng", poiDetailInfoBean.m_nStaticLng);
            intent.putExtra("staticLat", poiDetailInfoBean.m_nStaticLat);
            intent.putExtra("bShowProduct", false);
            intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
            ((Activity)mContext).startActivityForResult(intent, 206);
        } else if (v.getId() == com.synoria.worldlist.R.id.layout_bottom_review) {
            if (sendReview) {
                Intent intent = new Intent();
                intent.setClass(mContext, ImageTextActivity.class);
                intent.putExtra("isPoi", true);
                intent.putExtra("poiType", infoItem.m_OrigPoitype);
                intent.putExtra("poiId", infoItem.m_nPoiId);
                // The style extra is written in order. For example, a 903 item with an offline
                // bean ends with style 6, because the bean check overwrites 23.
                if (903 == infoItem.m_OrigPoitype) {
                    intent.putExtra("style", 23);
                }
                if (poiDetailInfoBean != null) {
                    intent.putExtra("poiDetailBean", poiDetailInfoBean);
                    if (poiDetailInfoBean.m_bOnlinePOI) {
                        intent.putExtra("style", 19);
                    } else {
                        intent.putExtra("style", 6);
                    }
                }
                ((Activity) mContext).startActivityForResult(intent, 206);
            } else {
                Tools.showToast(R.string.sTooFar);
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.nextImg) {
            // The next button stops the timer itself. The index wraps: with 5 pages at index 4, it
            // goes to 0.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            int pageCount = 0;
            if (poiDetailInfoBean.m_lLocalPhotoIds != null)
                pageCount = poiDetailInfoBean.m_lLocalPhotoIds.length;
            if (linePicture != null) {
                pageCount += linePicture.size();
            }
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() + 1) % pageCount);
        } else if (v.getId() == com.synoria.worldlist.R.id.preImg) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            int pageCount = 0;
            if (poiDetailInfoBean.m_lLocalPhotoIds != null)
                pageCount = poiDetailInfoBean.m_lLocalPhotoIds.length;
            if (linePicture != null) {
                pageCount += linePicture.size();
            }
            // At index 0 this gives -1, which ViewPager treats as 0, so the previous button stops
            // at the first page.
            poiViewpager.setCurrentItem((poiViewpager.getCurrentItem() - 1) % pageCount);
        } else if (v.getId() == com.synoria.worldlist.R.id.photo_like_layout || v.getId() == com.synoria.worldlist.R.id.image_bottom_Like) {
            // A like needs a network connection and no request already in flight. The progress bar
            // replaces the count until the reply arrives.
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
            // An existing like record turns this tap into a dislike, reported as DISLIKE.
            // Otherwise it is a like, reported as LIKE_CLICK.
            if (hasLikeRecord) {
                isSendingDislike = true;
                // Online POIs, trip POIs and type 902 go through the socket service, the rest over HTTP
                if (poiDetailInfoBean.m_bOnlinePOI || infoItem.m_lTripId > 0 || 902 == infoItem.m_OrigPoitype) {
                    SocketServiceImp.disLikeOnLinePoi(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {

                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(DISLIKE, result));
                        }
                    });
                } else {
                    // Offline places are identified by static name and coordinates. A failure
                    // sends an empty reply, which dislikeCallback treats as a failed send.
                    HttpServicesImp.getInstance().dislikeOffLinePoi(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {

                        @Override
                        public void onSuccess(String result, boolean remov) {
                            mHanler.sendMessage(mHanler.obtainMessage(DISLIKE, result));
                        }

                        @Override
                        public void onFailure(HttpException failEx, String strInfo) {
                            mHanler.sendMessage(mHanler.obtainMessage(DISLIKE, ""));
                        }
                    });
                }
            } else {
                isSendingLike = true;
                if (poiDetailInfoBean.m_bOnlinePOI || infoItem.m_lTripId > 0 || 902 == infoItem.m_OrigPoitype) {
                    SocketServiceImp.onLinePoiLikeClick(infoItem, (int) poiDetailInfoBean.m_lServerPoiId, new SocketServiceImp.SendServiceCallBack() {

                        @Override
                        public void callback(String result) {
                            mHanler.sendMessage(mHanler.obtainMessage(LIKE_CLICK, result));
                        }
                    });
                } else {
                    HttpServicesImp.getInstance().likeOfflinePoi(poiDetailInfoBean.m_sStaticName, poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {

                        @Override
                        public void onSuccess(String result, boolean remov) {
                            mHanler.sendMessage(mHanler.obtainMessage(LIKE_CLICK, result));
                        }

                        @Override
                        public void onFailure(HttpException failEx, String strInfo) {
                            // A failed like sends null, which clickLikeCallBack treats as a failed
                            // send.
                            mHanler.sendMessage(mHanler.obtainMessage(LIKE_CLICK, null));

                        }

                    });
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.ll_correct_view) {
            // Traffic signs take one vote per user, either correct or incorrect. The vote is saved
            // locally under -3 and sent through CTopWnd only when online.
            if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                if (!hasCorrect && !hasUnCorrect) {
                    if (Tools.isNetworkConnected()) {
                        Tools.showToast(R.string.sSendSuccess);
                        recordBean.setPoiResourceType(-3);
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                        if (correctImg != null)
                            correctImg.setSelected(true);
                        hasCorrect = true;
                        CTopWnd.SendLikeDisLike(true, infoItem.m_nPoiId);
                    } else {
                        Tools.showToast(R.string.sAlertNetError);
                    }
                } else {
                    Tools.showToast(R.string.sHaveSubmitted);
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.ll_incorrect_view) {
            // The incorrect vote follows the same rules, saved under -2.
            if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                if (!hasCorrect && !hasUnCorrect) {
                    if (Tools.isNetworkConnected()) {
                        Tools.showToast(R.string.sSendSuccess);
                        recordBean.setPoiResourceType(-2);
                        LikeOperDb.getInstance().addLikeRecord(recordBean);
                        if (unCorrectImg != null)
                            unCorrectImg.setSelected(true);
                        hasUnCorrect = true;
                        CTopWnd.SendLikeDisLike(false, infoItem.m_nPoiId);
                    } else {
                        Tools.showToast(R.string.sAlertNetError);
                    }
                } else {
                    Tools.showToast(R.string.sHaveSubmitted);
                }
            }
        } else if (v.getId() == com.synoria.worldlist.R.id.user_layout) {
            // Opens the information page with the detail and online info. It needs the detail
            // bean.
            if (poiDetailInfoBean == null) {
                return;
            }
            Intent intent = new Intent(mContext, InformationActivity.class);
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
            intent.putExtra("informationJumpBean", informationJumpBean);
            mContext.startActivity(intent);
        } else if (v.getId() == com.synoria.worldlist.R.id.layout_bottom_book) {
            // Opens the price page with the booking id, name, picture id and path.
            Intent intent = new Intent(mContext, ViatorPriceDisplayActivity.class);
            intent.putExtra("productCode", poiDetailInfoBean.m_sBookingId);
            intent.putExtra("tripName", infoItem.m_strSimpleName);

            intent.putExtra("pictureId", infoItem.m_nSmallPicId);

            intent.putExtra("path", infoItem.m_sZipFullPath);

            mContext.startActivity(intent);
        } else if (v.getId() == R.id.ll_boobuz_gift){
            // The gift row opens the gift instructions page.
            Tools.jump2BoobuzGiftInstruction(mContext,true);
        }
    }

    /**
     * Handles the server reply to a dislike. An empty reply counts as a failed send: a toast is
     * shown and the dialog dismissed, and the progress bar is hidden as for any reply.
     */
    private void dislikeCallback(String obj) {
        isSendingDislike = false;
        if (likeProgress != null) {
            likeProgress.setVisibility(View.GONE);
        }
        showLikeView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(obj)) {
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(obj);
                int result = jsonObject.getInt("code");
                // Code 1 deletes the local record and resets the like icons. A count of "5"
                // becomes "4", and "1" becomes the like label. A label that is not a number makes
                // parseInt throw, and the catch swallows it after the record and icons have
                // already changed.
                if (result == 1) {
                    TypedArray typeArr = ThemeChangeLogic.getViewTyped((Activity) mContext);
                    hasLikeRecord = false;
                    LikeOperDb.getInstance().deleteLikeRecord(recordBean);
                    if (bottomLikeImg != null) {
                        bottomLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (tripLikeImg != null) {
                        tripLikeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (likeImg != null) {
                        likeImg.setImageResource(R.drawable.icon_like_night);
                    }
                    if (showLikeView != null) {
                        String likeStr = showLikeView.getText().toString();
                        int showLikes = Integer.parseInt(likeStr);
                        if (showLikes > 1) {
                            showLikes--;
                            showLikeView.setText(showLikes + "");
                        } else {
                            showLikeView.setText(mContext.getString(R.string.sLike));
                        }
                    }
                    typeArr.recycle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the reply to a like. The progress bar and in-flight flag are cleared first, so the
     * button works again even when the reply is empty.
     */
    private void clickLikeCallBack(String obj) {
        if (likeProgress != null) {
            likeProgress.setVisibility(View.GONE);
        }
        showLikeView.setVisibility(View.VISIBLE);
        isSendingLike = false;
        if (TextUtils.isEmpty(obj)) {
            Tools.showToast(R.string.sSendFail);
            DialogShowLogic.dimissDialog();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(obj);
            int code = jsonObject.getInt("code");
            if (code == 1) {
                hasLikeRecord = true;
                // Code 1 saves a local record. Trips are keyed -4; others keep recordBean's
                // current key and fetch likeImg if it was never found.
                if (infoItem.m_lTripId != 0) {
                    if (tripLikeImg != null) {
                        tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                    }
                    recordBean.setPoiResourceType(-4);
                    LikeOperDb.getInstance().addLikeRecord(recordBean);
                } else {
                    LikeOperDb.getInstance().addLikeRecord(recordBean);
                    if (likeImg == null) {
                        likeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
                    }
                    if (bottomLikeImg != null) {
                        bottomLikeImg.setImageResource(R.drawable.icon_like_selected_night);
                    }
                    likeImg.setImageResource(R.drawable.icon_like_selected_night);
                }

                // A numeric label goes up by one, "7" to "8". A non-numeric label, such as the
                // like text, becomes "1".
                try {
                    String likeStr = showLikeView.getText().toString();
                    int showLikes = Integer.parseInt(likeStr);
                    showLikes++;
                    showLikeView.setText(showLikes + "");
                } catch (Exception e) {
                    showLikeView.setText("1");
                }
                DialogShowLogic.dimissDialog();
            } else {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sSendFail);
            }

        } catch (JSONException e) {
            DialogShowLogic.dimissDialog();
            Tools.showToast(R.string.sSendFail);
            e.printStackTrace();
        }
    }

    /**
     * Gives the inner scroll view its outer container, and removeInnerScrollParent clears it.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout container) {
        innerScrollView.parentView = container;
    }

    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    /**
     * Replaces the panel arrow image directly. setTopInfoAlpha and the scroll listener also change
     * it.
     */
    public void setHideImg(Drawable drawable) {
        hideImg.setImageDrawable(drawable);
    }

    public void setHideImg(int resId) {
        hideImg.setImageResource(resId);
    }

    /**
     * Passes the activity result for date and party size to the adapter, if it still exists.
     */
    public void setDateAndPeople(int requestCode, Intent data) {
        if (dataAdapter != null) {
            dataAdapter.setDateAndPeople(requestCode, data);
        }
    }

    /**
     * A type with no text gives id 0. setText(0) throws, and the catch leaves the text unchanged.
     */
    private void setTypeByPoitype(TextView content, int poitype) {
        int id = Tools.getPoiTypeTextId(this.getResources(), poitype, mContext.getPackageName());
        try {
            content.setText(id);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the header look for an outside alpha. At 0 it is the overlay, at 255 the compact bar,
     * and in between only the divider shows.
     */
    public void setTopInfoAlpha(int alphaValue, boolean isShowRight) {
        Debuglog.i("setalp", " setTopInfoAlpha alphavalue=" + alphaValue);
        if (topInfoView != null) {
            topInfoView.getBackground().setAlpha(alphaValue);

            // View alpha is alphaValue / 255. For example, 128 gives about 0.5.
            detail_iconbutton_container.setAlpha(alphaValue / 255f);
        }
        // The bottom info view shows only at full opacity, and then only if
        // setIsShowPoiBottomInfoView allowed it.
        if (alphaValue == 255) {
            poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? View.VISIBLE : View.GONE);
        } else {
            poiBottomInfoView.setVisibility(View.GONE);
        }
        if (alphaValue == 0) {
            topDivider.getBackground().setAlpha(0);
            topDivider.setVisibility(View.GONE);
            topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
            leftBtn.setImageResource(R.drawable.z_slide_to_left_night);
            rightBtn.setImageResource(R.drawable.z_slide_to_right_night);
            poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);

            setPoiIcon(poiImg, false, false);

            setDetailIconIsShow(true);
            leftBtn.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            poiBackBtn.setImageResource(R.drawable.z_back_night);
            poiBackBtn.setVisibility(View.VISIBLE);
            // isShowRight picks the show or hide arrow for the collapsed panel.
            if (isShowRight) {
                hideImg.setImageResource(R.drawable.poi_show_night);
            } else {
                hideImg.setImageResource(R.drawable.poi_hide_night);
            }
            detailNameTv.setVisibility(View.GONE);
            detailIconBtn.setClickable(false);
            detail_iconbutton_container.setVisibility(View.INVISIBLE);
            detail_iconbutton_social_container.setVisibility(View.GONE);
            if (llCorrectView != null) {
                llCorrectView.setClickable(false);
                llCorrectView.setVisibility(View.GONE);
            }

            if (llInCorrectView != null) {
                llInCorrectView.setClickable(false);
                llInCorrectView.setVisibility(View.GONE);
            }
            if (isHotel || isShowTopPrice) {
                hotelBoldPrice.setVisibility(View.VISIBLE);
                hotelBoldPrice.setTextColor(Color.WHITE);
            }
            boldPoiTitle.setVisibility(View.VISIBLE);
        } else {
            // Full opacity restores the themed images, the slide buttons allowed by the
            // constructor, and the plain title.
            if (alphaValue == 255) {
                TypedArray typedArr = ThemeChangeLogic.getViewTyped((Activity) mContext);
                if (taxiImage != null) {
                    taxiImage.setAlpha(255);
                }
                leftBtn.setImageDrawable(typedArr.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_previous));
                rightBtn.setImageDrawable(typedArr.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_next));
                hideImg.setImageDrawable(typedArr.getDrawable(com.synoria.worldlist.R.styleable.myView_panel_arrow_up));
                poiImgBg.setBackgroundDrawable(typedArr.getDrawable(com.synoria.worldlist.R.styleable.myView_travelbook_picture_bg));

                setDetailIconIsShow(false);
                setPoiIcon(poiImg, DateUtils.isDayNight(), false);

                if (isShowLeftBtn) {
                    leftBtn.setVisibility(View.VISIBLE);
                }
                if (isShowRightBtn) {
                    rightBtn.setVisibility(View.VISIBLE);
                }
                poiBackBtn.setVisibility(View.GONE);

                topFl.setBackgroundDrawable(typedArr.getDrawable(com.synoria.worldlist.R.styleable.myView_page_bg));

                if (isHotel || isShowTopPrice) {
                    hotelBoldPrice.setVisibility(View.VISIBLE);
                }
                hotelBoldPrice.setTextColor(typedArr.getColor(com.synoria.worldlist.R.styleable.myView_highlight_color, Color.BLUE));
                typedArr.recycle();
                boldPoiTitle.setVisibility(View.GONE);
                detailNameTv.setVisibility(View.VISIBLE);
                detailIconBtn.setClickable(true);
                if (llInCorrectView != null) {
                    llInCorrectView.setVisibility(View.VISIBLE);
                    llInCorrectView.setClickable(true);
                }
                if (llCorrectView != null) {
                    llCorrectView.setClickable(true);
                    llCorrectView.setVisibility(View.VISIBLE);
                }
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            } else {
                topDivider.setVisibility(View.VISIBLE);
                topDivider.getBackground().setAlpha(255);
            }
            // For every non-zero alpha, the route icon is clickable and the correct-vote view is
            // shown.
            detailIconBtn.setClickable(true);
            if (llCorrectView != null) {
                llCorrectView.setClickable(true);
                llCorrectView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing the back button hides both slide buttons. The hotel price turns white in either
     * case.
     */
    public void setBackShow(boolean isShow) {
        if (isHotel || isShowTopPrice) {
            hotelBoldPrice.setVisibility(View.VISIBLE);
            hotelBoldPrice.setTextColor(Color.WHITE);
        }
        if (poiBackBtn != null) {
            poiBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (isShow) {
                leftBtn.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Current scroll offset and the pager's top, for the owner's layout math. The pager top is 0
     * when no pager exists.
     */
    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    public int getViewPagerMargTop() {
        return poiViewpager != null ? poiViewpager.getTop() : 0;
    }

    /**
     * Asks the server for online info: photos, likes, reads and profile. It is skipped for 902
     * trips, for online items without data, for traffic signs, and when there is no Wi-Fi and the
     * 4G option is off.
     */
    private void getPoiOnlineInfo() {
        if (infoItem.m_lTripId != 0) {
            if (902 == infoItem.m_OrigPoitype) {
                return;
            }
        }
        if (infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData) {
            return;
        }
        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
            return;
        }
        if (!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen()) {
            return;
        }
        HttpServicesImp.HttpRequestCallBack2 remoteCallBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String jsonString, boolean isRemote) {
                // Only replies marked remote are processed. The photo order is reverted through
                // CTopWnd off the UI thread.
                if (isRemote) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String revertedJson = CTopWnd.RevertJSONPhotoSequence(jsonString);
                            try {
                                JSONObject jsonObject = new JSONObject(revertedJson);
                                JSONArray infors = jsonObject.optJSONArray("infor");
                                // Only the first entry of "infor" is used. An empty or absent
                                // array still sends LOAD_INFO, so the handler may see
                                // poiOnlineInfoBean unchanged or null.
                                if (infors != null && infors.length() != 0) {
                                    JSONObject json = infors.getJSONObject(0);
                                    poiOnlineInfoBean = new Gson().fromJson(json.toString(), PoiOnlineInfoBean.class);
                                }
                                // notify the UI thread that online info has been loaded
                                mHanler.sendEmptyMessage(LOAD_INFO);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        };
        // Offline POIs are sent as a list of one entry with static name and coordinates. Online
        // POIs are sent with resource type 2 and their server id.
        if (!poiDetailInfoBean.m_bOnlinePOI) {
            OfflinePoiParamInfo param1 = new OfflinePoiParamInfo();
            List<OfflinePoiParamInfo> list1 = new ArrayList<OfflinePoiParamInfo>();
            param1.setPoiLat(poiDetailInfoBean.m_nStaticLat);
            param1.setPoiLng(poiDetailInfoBean.m_nStaticLng);
            param1.setPoiName(poiDetailInfoBean.m_sStaticName);
            list1.add(param1);
            HttpServicesImp.getInstance().getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(), new Gson().toJson(list1), remoteCallBack);
        } else {
            // Online POIs with a server id of 0 send no request at all, so LOAD_INFO never
            // arrives.
            if (poiDetailInfoBean.m_lServerPoiId != 0) {
                BoobuzParamInfo param = new BoobuzParamInfo();
                List<BoobuzParamInfo> list = new ArrayList<BoobuzParamInfo>();
                param.setPoiResourceType(2);
                param.setPoiId(poiDetailInfoBean.m_lServerPoiId);
                list.add(param);
                HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(list), remoteCallBack);
            }
        }
    }
	/**
	 * Set by flushData when photos changed, so the next fill restarts auto-play even off the
	 * current page.
	 */
	private boolean bFlushPhoto;

	/**
	 * Applies online info to the header on the handler's thread. It needs poiAdapter from
	 * getPicture.
	 */
	private void fillPoiOnlineInfo()
	{
		// No online info for an online POI means the snapshot is gone. The bottom bar and content
		// are hidden and the deleted notice is shown.
		if(poiOnlineInfoBean==null)
		{
			if (poiDetailInfoBean.m_bOnlinePOI)
			{
				if (bottomView!=null)
					bottomView.setVisibility(View.GONE);
				view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_delete).setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout).setVisibility(View.GONE);
			}

			return;
		}
		// The online photos replace linePicture, with null entries removed first.
		List<PhotoInfo> photos = poiOnlineInfoBean.getPhotos();
		if(linePicture==null)
			return;
		linePicture.clear();
		if (photos!=null&&photos.size()>0)
		{
			photos.removeAll(Collections.<PhotoInfo>singleton(null));
			if (photos.size()!=0)
				linePicture.addAll(photos);
		}
		// Photo/text items use the first online thumbnail as the icon and lock it against
		// setPoiIcon.
		if(linePicture.size()>0&&Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype))
		{
			String fileName = linePicture.get(0).getThumUrl();
			isHavaOnLinePicture = true;
			Tools.setImageViewBitmap(mContext,poiImg,fileName);
		}
		//get poi photo number
		int totalPhotoNum = linePicture.size() + (poiDetailInfoBean.m_lLocalPhotoIds==null?0:poiDetailInfoBean.m_lLocalPhotoIds.length);
		// The page count decides the layout. With 0 pages, the placeholder shows, plus the
		// take-picture prompt when editing is allowed (updatePoiCode 1). With 1 page, no arrows or
		// play. With more pages, the next arrow shows and auto-play may start.
		preImg.setVisibility(View.GONE);
		if(totalPhotoNum==0)
		{
			//default add take picture button
			if(llTakePicture.getVisibility()==View.GONE&& !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&updatePoiCode ==1
					&& !Constant.isSponsorType(infoItem.m_poiSponsorType)){
				llTakePicture.setVisibility(View.VISIBLE);
			}
			poiAdapter.setNoPic(true,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			stopAutoPlayThread();
			preImg.setVisibility(View.GONE);
			poiAdapter.notifyDataSetChanged();
			nextImg.setVisibility(View.GONE);
		}
		else if (totalPhotoNum==1)
		{
			if(llTakePicture.getVisibility()==View.VISIBLE)
			{
				llTakePicture.setVisibility(View.GONE);
			}
			if (topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(GONE);
			stopAutoPlayThread();
			poiAdapter.setNoPic(false,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			poiAdapter.notifyDataSetChanged();
			preImg.setVisibility(View.GONE);
			nextImg.setVisibility(View.GONE);
		}
		else
		{
			if(llTakePicture.getVisibility()==View.VISIBLE)
			{
				llTakePicture.setVisibility(View.GONE);
			}
			if (topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(GONE);
			poiAdapter.setNoPic(false,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			stopAutoPlayThread();
			poiAdapter.notifyDataSetChanged();
			nextImg.setVisibility(View.VISIBLE);
			preImg.setVisibility(View.GONE);
			//定长自动播放
			if (currPos==(Integer) getTag() || bFlushPhoto){
				// For example, 1 local and 2 online photos make 3 pages, which starts auto-play on
				// the current page.
				startAutoPlayThread();
				bFlushPhoto=false;
			}

		}

		// A non-zero online like count has the local count added and stored back. For example,
		// local 4 and online 6 show 10.
		if (poiOnlineInfoBean.getLikeNum()!=0&&showLikeView!=null)
		{
			if (poiDetailInfoBean!=null)
				poiOnlineInfoBean.setLikeNum(poiDetailInfoBean.m_nLikeNum + poiOnlineInfoBean.getLikeNum());
			showLikeView.setText("" + poiOnlineInfoBean.getLikeNum());
		}
		// The view count updates only when the online count is larger than the local one.
		if (poiOnlineInfoBean.getReadNum()>0&&topView!=null&&Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId))
		{
			View view = topView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
			view.setVisibility(VISIBLE);
			if (poiOnlineInfoBean.getReadNum()>poiDetailInfoBean.m_nReadNum)
			{
				TextView readNumView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				if (readNumView!=null)
					readNumView.setText("" + poiOnlineInfoBean.getReadNum());
			}
		}

		if (showLikeView!=null&&poiDetailInfoBean.m_nLikeNum<poiOnlineInfoBean.getLikeNum())
			showLikeView.setText(""+poiOnlineInfoBean.getLikeNum());
		// A profile summary replaces the detail summary and photoName.
		ProfileBean profile = poiOnlineInfoBean.getProfile();
		if (profile!=null){
			if (!TextUtils.isEmpty(profile.getSummary())){
				poiDetailInfoBean.m_strSummary = profile.getSummary();
				photoName = profile.getSummary();
			}
			// Online photo/text POIs also take their content, author, and time converted from
			// milliseconds to seconds, then redraw the author block.
			if(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)){
				if (!TextUtils.isEmpty(profile.getContent()))
				{
					poiDetailInfoBean.m_strDescription= profile.getContent();
					poiDetailInfoBean.m_bLocalInfo = false;
				}
				poiDetailInfoBean.m_nUserId = poiOnlineInfoBean.getUserId();
				poiDetailInfoBean.m_lDateTime = poiOnlineInfoBean.getCreateTime()/1000L;
				if(!TextUtils.isEmpty(profile.getContent())) {
					// Title text is parsed for expression icons at half scale. The item's names
					// are then updated to the content.
					SpannableString span = NewExpressionUtil.getText(mContext, profile.getContent(),0.5f);
					detailNameTv.setText(span);
					boldPoiTitle.setText(span);
					infoItem.m_strSimpleName = profile.getContent();
					infoItem.m_strResultText = profile.getContent();
				}
				fillPhotoInfoView(true);
			}
		}

		// The adapter gets the general info, the whole online info and the profile for its rows.
		PoiGenInfoBean genInfo = poiOnlineInfoBean.getGenInfo();
		if(dataAdapter!=null)
		{
			dataAdapter.setOnLinePoiInformation(genInfo);
			dataAdapter.setInformationPoiOnlineInfo(poiOnlineInfoBean);
			dataAdapter.setOnlinePhotoData(poiOnlineInfoBean.getProfile());
		}
	}

	/**
	 * Tears the page down: adapters, queued messages, loaders, timer, listeners and views. The
	 * view is not meant to be used after this.
	 */
	public void recycleView(){
        if (recyclerViewAdapter!=null)
            recyclerViewAdapter=null;
        if(recyclerView != null) {
            recyclerView.destroyDrawingCache();
            recyclerView.removeAllViews();
            recyclerView=null;
        }

		this.viewPageChangeListener = null;
		// Removes queued messages for the listed codes, so later handling does not reach released
		// views.
		mHanler.removeMessages(FILL_TOP_VIEW);
		mHanler.removeMessages(PAGE_CODE);
		mHanler.removeMessages(LOAD_INFO);
		mHanler.removeMessages(LOAD_PRODUCT);
		mHanler.removeMessages(ONLINE_RECOMMENDATION);
		mHanler.removeMessages(LOAD_UPDATE);

		if (placePartnerView!=null){
			placePartnerView.removeLoadRunnable();
			placePartnerView = null;
		}
		if (tourPoiView!=null){
			tourPoiView.removeLoadRunnable();
			tourPoiView = null;
		}
		// Releases the bitmap loader and stops the auto-play timer before the adapters are
		// released.
		bitmapUtils=null;

        // The timer is cancelled before it is nulled so AutoPlayTask stops posting PAGE_CODE. A
        // cancelled Timer cannot be scheduled again.
        if (timer!=null){
            timer.cancel();
            timer = null;
            if (autoTask!=null){
                autoTask = null;
            }
        }

		// Each listener is unregistered and nulled, so repeated calls skip it.
		if (trafficTypeChangeListener!=null){
			TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
			trafficTypeChangeListener = null;
		}
		if (lineDataListener!=null){
			POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
			lineDataListener = null;
		}
		filterBean = null;
		// With the runnable nulled, removeLazyRunn's null check skips it.
		lazyLoadRunn = null;
		if (linePicture!=null)
			linePicture = null;
		if (poiAdapter!=null){
			poiAdapter.recycleView();
			poiAdapter = null;
		}
		if (dataAdapter!=null){
			dataAdapter.destroyAdapterView();
			dataAdapter.getDataList().clear();
			dataAdapter = null;
		}
		travelBookDetailBean = null;
        removeAllViews();
		// Requests a garbage collection after the release.
		System.gc();
	}
	//get if allow take poi photo
	public void getAllowUpdatePoi(){
		// Offline beans need a server id. Trip items never ask.
		if(!poiDetailInfoBean.isOnLineInfo){
			if(poiDetailInfoBean == null || poiDetailInfoBean.m_lServerPoiId == 0){
				return;
			}
		}
		if(infoItem.m_lTripId == 0){
			HttpServicesImp.getInstance().allowUpdateOfflinePOI(poiDetailInfoBean.m_sStaticName,
					poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {

				public void onSuccess(String result, boolean isHttpServiceApi) {
					Message msg = mHanler.obtainMessage(LOAD_UPDATE, result);
					mHanler.sendMessage(msg);
				}

				// A failure sends null, which loadUpdatePoi ignores.
				public void onFailure(HttpException error, String result) {
					Debuglog.i("result", result);
					mHanler.sendMessage(mHanler.obtainMessage(LOAD_UPDATE, null));
				}
			});
		}
	}

	/**
	 * Applies the edit-permission reply. Code 1 allows the take-picture prompt (only with no
	 * photos and no sponsor), tells the adapter 1, and enables the themed info bar. Any other code
	 * hides the prompt, passes the code on and greys the bar.
	 */
	public void loadUpdatePoi(String strResult){
		if(strResult == null){
			return;
		}
		if(view != null && infoItem.m_lTripId == 0){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(strResult);
				if(jsonObject.getInt("code") ==1){
					updatePoiCode = 1;
					if(llTakePicture != null){
						if(poiDetailInfoBean == null){
							return;
						}
						// The photo count adds online and local photos, treating a null list as 0.
						// For example, 2 online and 1 local gives 3, which keeps the prompt
						// hidden.
						int nCount;
						if(linePicture==null){
							if(poiDetailInfoBean.m_lLocalPhotoIds==null)
								nCount = 0;
							else
								nCount = poiDetailInfoBean.m_lLocalPhotoIds.length;
						}else{
							if(poiDetailInfoBean.m_lLocalPhotoIds==null)
								nCount = linePicture.size() + 0;
							else
								nCount = linePicture.size() + poiDetailInfoBean.m_lLocalPhotoIds.length;
						}
						if(llTakePicture.getVisibility() == View.GONE && nCount == 0 &&!Constant.isSponsorType(infoItem.m_poiSponsorType))
						{
							llTakePicture.setVisibility(View.VISIBLE);
						}
					}

					if(dataAdapter != null){
						dataAdapter.setIsShowShareInfo(1);
					}
					if(bottomInfoView != null){
						bottomInfoView.setClickable(true);
						Activity activity = (Activity) mContext;
						TypedArray array = ThemeChangeLogic.getViewTyped(activity);
						bottomInfoView.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_bottom_bar_bg));
						array.recycle();
					}
				}else{
					updatePoiCode = jsonObject.getInt("code");
					if(llTakePicture != null){
						if(llTakePicture.getVisibility() == View.VISIBLE){
							llTakePicture.setVisibility(View.GONE);
						}
					}
					if(dataAdapter != null){
						dataAdapter.setIsShowShareInfo(updatePoiCode);
					}

					if(bottomInfoView != null){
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
	 * Refetches online info when general info, info or photos changed. A photo change also marks
	 * auto-play to restart.
	 */
	public void flushData(PoiFlushBean poiFlush){
		if (poiFlush==null)
			return;
		if (poiFlush.isbPoiGeneInfoModify()||poiFlush.isbPoiInfoModify()||poiFlush.isbPoiPhotoModify()){
			getPoiOnlineInfo();
			if (poiFlush.isbPoiPhotoModify())
				bFlushPhoto = true;
		}
	}

	/**
	 * Returns the current item, which onDataChange may have replaced.
	 */
	public InfoBarItem getInfoBaritem(){
		return infoItem;
	}
	public void onOpen() {

	}
	/**
	 * Registers for transport-type changes. Pair it with removeListener or recycleView.
	 */
	public void addListener(){
		TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);

	}
	public void removeListener(){
		TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);

	}
	public void setViewPagerMargTop(int margTop,int margBottom){

	}
	/**
	 * Passing false hides the bottom bar. Passing true does not show it again.
	 */
	public void showBottomView(boolean isOpen){
		this.isOpen = isOpen;
		if (bottomView!=null&&!isOpen)
			bottomView.setVisibility(View.GONE);
	}
	/**
	 * A price of 0 clears and hides the price text and marks the page as not a hotel. Otherwise
	 * the formatted price goes to the header and the bottom bar. Any exception is swallowed.
	 */
	public void setHotelPrice(float price,float realPrice,int unit){
		try{
			if (hotelBoldPrice==null)
				hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
			if (price==0){
				isHotel = false;
				giftLL.setVisibility(GONE);
				hotelBoldPrice.setVisibility(GONE);
				hotelBoldPrice.setText("");
				return;
			}
			giftLL.setVisibility(GONE);

			hotelBoldPrice.setVisibility(VISIBLE);
			isHotel = true;
			String str = Tools.setPrice(mContext, hotelBoldPrice, price, unit,true,false,true);
			poiBottomInfoView.setPrice(str);
		}catch (Exception e){

		}
	}
	/**
	 * Marks the item with hover type 2 and posts it on EventBus before checking the price, so even
	 * a zero price sends the event. The shown price is the item price passed through
	 * Tools.operFloat with "0.9".
	 */
	public void setViatorPrice(PoiPriceBean viatorPriceBean){
		infoItem.isViatorPoi = true;
		infoItem.isShowHoverBtn = true;
		infoItem.hoverType = 2;
		EventBus.getDefault().post(infoItem);
		int price = viatorPriceBean.m_nPrice;
		try{
			if (hotelBoldPrice==null)
				hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
			if (price==0){
				isHotel = false;
				hotelBoldPrice.setVisibility(GONE);
				hotelBoldPrice.setText("");
				return;
			}

			hotelBoldPrice.setVisibility(VISIBLE);
			isHotel = true;
			float coefficient = Float.parseFloat(Tools.operFloat(price+"", "0.9", 3));
			String str =  Tools.setPrice(mContext, hotelBoldPrice, coefficient, viatorPriceBean.m_nUnit,false,false,true);
			poiBottomInfoView.setPrice(str);
			int m_gift = viatorPriceBean.m_nPrice;
			giftLL.setVisibility(GONE);
		}catch (Exception e){

		}
	}
	/**
	 * Stars 1 to 5 map to their icons, and any other value falls back to the five-star icon.
	 */
	private int showHotelStar(int star) {
		int result = R.drawable.icon_star5;
		switch (star) {
		case 1:
			result = R.drawable.icon_star1;

			break;
		case 2:
			result = R.drawable.icon_star2;

			break;
		case 3:
			result = R.drawable.icon_star3;

			break;
		case 4:
			result = R.drawable.icon_star4;
			break;
		case 5:
			result = R.drawable.icon_star5;
			break;
		}
		return result;
	}

	public void setHorizontalScrollParent(ViewPager viewPager){
	}


}

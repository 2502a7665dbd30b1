package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.common.download.DownloadMapUtils;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener
{
	private Context mContext;
	private POIDetailInfoBean poiDetailInfoBean;
	private InnerScrollView innerScrollView;
	private ViewPager poiViewpager;
	private TextView detailNameTv;
	private TextView boldPoiTitle;
	private ImageView poiBackBtn;
	private ImageView nextImg;
	private ImageView preImg; 
	private ImageView leftBtn;
	private ImageView rightBtn;
	
	private PoiViewPagerAdapter poiAdapter;
	private TravelbookPoiBottomInfoView poiBottomInfoView;
	private View view;
	private View topInfoView;
	private View topDivider;
	private View detail_iconbutton_container;
	private View detail_iconbutton_social_container;
	
	private RoundedImageView poiImg;
	private View poiImgBg;
	private ImageView detailIconBtn;
	private View llInCorrectView;
	private View llCorrectView;
	private View loadingView;
	private TextView favTv;
	private ImageView favImg;
	private ImageView hideImg;
	private ImageView taxiImage;
	private int showMaxHeight;
	
	private BitmapUtils bitmapUtils;
	
	private boolean isSlide = true;
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	
	private String photoName = "";
	
	private boolean sendReview = true;
	private boolean isHotel = false;
	private TextView hotelBoldPrice;
	private boolean isShowTopPrice = false;
	
	public final int TRAFFIC_LIKE = -3;
	public final int TRAFFINC_UNLIKE = -2;
	public final int TRIP_LIKE = -4;
	/**
	 * These are the msg.what codes for mHanler. Codes with no case in its switch, such as
	 * LOAD_PRODUCT or ONLINE_RECOMMENDATION, are silently dropped.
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
	 * Created with no Looper argument, so messages run on the thread that built this view. Every
	 * case below touches views, so that must be the UI thread.
	 */
	Handler mHanler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case COMPLETE:
				Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
				break;
			case CANCLE:
				Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
				break;
			case FILL_TOP_VIEW:
				// A FILL_TOP_VIEW that arrives before the detail bean is set does nothing, so it
				// must be posted again once the bean exists.
				if (poiDetailInfoBean != null) {
					poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
					loadTopView();
				}
				break;
			case PAGE_CODE:
 				// arg1 carries the target page index for the pager.
 				poiViewpager.setCurrentItem(msg.arg1);
				break;
			case SHOW_TOAST:
				Toast.makeText(mContext, R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
				break;
			case LOAD_INFO:
				fillPoiOnlineInfo();
				break;
			// LIKE_CLICK, LOAD_UPDATE, CHECK_IN and DISLIKE must carry a String (or null) in obj,
			// or the cast throws.
			case LIKE_CLICK:
				clickLikeCallBack((String)msg.obj);
				break;
			case LOAD_UPDATE:
				loadUpdatePoi((String)msg.obj);
				break;
			case IS_EXIST_FAVORITE:
				TypedArray resIDs = ThemeChangeLogic.getViewTyped((Activity)mContext);
				// obj must be a non-null Boolean; a null here fails on unboxing.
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
			case CHECK_IN:
				checkInSuccess((String)msg.obj);
				break;
			case DISLIKE:
				dislikeCallback((String) msg.obj);
				break;
			}
		};
	};
	
	/**
	 * Any touch on the pager stops auto-play. It returns false so the touch is not consumed and
	 * the pager still gets the swipe.
	 */
	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			stopAutoPlayThread();
			return false;
		}
	};
	
	private String sThumbURL = "";
	private boolean bDisplaying = false;
	private View topFl;
	private int currPos;
	private MPoint point;
	private boolean isSendingLike = false;
	private boolean isSendingDislike = false; 
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

		@SuppressLint("Range")
		@Override
		public void onScrollChanged(int x, int y, int oldx, int oldy) {
			TypedArray resIDs = ThemeChangeLogic.getViewTyped((Activity)mContext);
			Debuglog.i("setalp", " onScrollChanged alphavalue="+topInfoView.getAlpha());
			if (poiViewpager == null) {
				return;
			}
			// Scroll changes are ignored unless the scroll view is at its full height,
			// showMaxHeight.
			if(innerScrollView.getHeight()!=showMaxHeight)
				return;
			
			// The threshold is Tools.dp2Px(mContext, 20). When y equals it exactly, neither branch
			// runs and the header keeps its current look.
			int systemBarHeight = Tools.dp2Px(mContext, 20);
			if(y>systemBarHeight)
			{
				if(topInfoView.getAlpha()!=255)
				{
					
					rightBtn.setVisibility(View.GONE);
					poiBackBtn.setVisibility(View.VISIBLE);
					poiBackBtn.setImageDrawable(resIDs.getDrawable(19));
					leftBtn.setImageDrawable(resIDs.getDrawable(10));
					rightBtn.setImageDrawable(resIDs.getDrawable(8));
					hideImg.setImageDrawable(resIDs.getDrawable(13));
					poiImgBg.setBackgroundDrawable(resIDs.getDrawable(428));
					setPoiIcon(poiImg, DateUtils.isDayNight(), false);
					if(boldPoiTitle.getVisibility()==View.VISIBLE)
					{
						boldPoiTitle.setVisibility(View.GONE);
					}
					if(detailNameTv.getVisibility()==View.GONE)
					{
						detailNameTv.setVisibility(View.VISIBLE);
					}
					if (isHotel || isShowTopPrice) {
						hotelBoldPrice.setVisibility(View.GONE);
					}
					detailIconBtn.setClickable(true);
					
					// Traffic-sign POIs get no button container, photo/text types and type 902 get
					// the social one, and all others get the standard one.
					if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
						detail_iconbutton_container.setVisibility(View.GONE);
					}else if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype==902)
						detail_iconbutton_social_container.setVisibility(View.VISIBLE);
					else
						detail_iconbutton_container.setVisibility(View.VISIBLE);
					
					if(llInCorrectView!=null)
					{
						llInCorrectView.setVisibility(View.VISIBLE);
						llInCorrectView.setClickable(true);
					}
					if(llCorrectView!=null)
					{
						llCorrectView.setClickable(true);
						llCorrectView.setVisibility(VISIBLE);
					}
					
					// Drawable alpha runs from 0 to 255. Past the threshold the header background
					// is fully opaque, and above it, further down, it is made fully transparent.
					topInfoView.getBackground().setAlpha(255);
					topFl.setBackgroundColor(0);
					topDivider.setVisibility(View.VISIBLE);
					topDivider.getBackground().setAlpha(255);
					detail_iconbutton_container.setAlpha(255);
					if(taxiImage != null){
						taxiImage.setAlpha(0);
					}
					resIDs.recycle();
				}
			}
			else if(y<systemBarHeight)
			{
				
				if(topInfoView.getAlpha()!=0)
				{
					leftBtn.setVisibility(View.GONE);
					rightBtn.setVisibility(View.GONE);
					poiBackBtn.setVisibility(View.VISIBLE);
					
					poiBackBtn.setImageResource(R.drawable.z_back_night);
					poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
					setPoiIcon(poiImg, false, false);
					hideImg.setImageResource(R.drawable.poi_hide_night);
					if(boldPoiTitle.getVisibility()==View.GONE)
					{
						boldPoiTitle.setVisibility(View.VISIBLE);
					}
					if(isHotel || isShowTopPrice){
						hotelBoldPrice.setVisibility(View.VISIBLE);
					}
					
					if(detailNameTv.getVisibility()==View.VISIBLE)
					{
						detailNameTv.setVisibility(View.GONE);
					}
					
					if(isHotel || isShowTopPrice){
						hotelBoldPrice.setVisibility(View.VISIBLE);
					}
					detailIconBtn.setClickable(false);
					
					if(llInCorrectView!=null)
					{
						llInCorrectView.setVisibility(View.GONE);
						llInCorrectView.setClickable(false);
					}
					if(llCorrectView!=null)
					{
						llCorrectView.setClickable(false);
						llCorrectView.setVisibility(GONE);
					}
					
					if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
						detail_iconbutton_container.setVisibility(View.GONE);
						detail_iconbutton_social_container.setVisibility(GONE);
					}else if(!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)&&(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype==902))
						detail_iconbutton_social_container.setVisibility(GONE);
					else 
						detail_iconbutton_container.setVisibility(GONE);
					
					topInfoView.getBackground().setAlpha(0);
					topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
					topDivider.setVisibility(View.GONE);
					topDivider.getBackground().setAlpha(0);
					detail_iconbutton_container.setVisibility(View.GONE);
					if(taxiImage != null){
						taxiImage.setAlpha(255);
					}
				}
			}
		}

		@Override
		public void scrollBottom() {
		}

	};
	
	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The page count is local photo ids plus online pictures. poiDetailInfoBean is
			// dereferenced without a check, so it must be set before the pager can change page.
			int localCount = poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length;
			int onlineCount = linePicture == null ? 0 : linePicture.size();
			if (position == localCount + onlineCount - 1) {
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
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};
	
	boolean isHavaOnLinePicture = false;
	private int updatePoiCode = -1;
	
	TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {

		@Override
		public void tranficTypeChanged(int type) {
			TypedArray resIDs = ThemeChangeLogic.getViewTyped((Activity) mContext);
			showDetailIconImage(type, resIDs);
		}
	};
	
	private boolean isOpen = false;
	private PoiDetailInfoItemView.DetailItemClickListener clickListener;
	private boolean isShowLeftBtn;
	private boolean isShowRightBtn;
	private InfoBarItem infoItem;
	private List<InfoBarItem> mInfoBarItemList;
	private FilterConditionBean filterBean;
	private LatLngPoint latLngPoint;
	private DetailViewCallBack detailCallBack;
	private LayoutInflater mInflater;
	private int transToolType;
	private String currentTime;
	private TravelBookInfoItemView detailInfoItemView;
	
	
	/**
	 * infoItem must be non-null; its fields are read immediately.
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
		this.mInfoBarItemList = infoItem.infoBarItemList;
		this.filterBean = this.infoItem.filterBean;
		this.latLngPoint = MathLib.Mercat2LatLon(new MPoint((float)infoItem.m_fx , (float) infoItem.m_fy));
		this.detailCallBack = detailCallBack;
		
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.currPos = currPos;
		// A position of -1 closes any dialog that is still showing before this view is built.
		if(currPos == -1){
			if(DialogShowLogic.isDialogShowing()){
				DialogShowLogic.dimissDialog();
			}
		}
		point = CTopWnd.GetPosition();
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		
		// Bitmap loading is configured against the photo path from Tools.getPhotoPath.
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, false, Tools.getPhotoPath(mContext));
		
		// Construction time in milliseconds, kept as a string.
		currentTime = System.currentTimeMillis()+"";
		
		photoName = infoItem.m_strSimpleName;

		if (infoItem.isShowPrice) {
			isShowTopPrice = true;
		}
		detailInfoItemView = this;
		// The block below uses loadingView, which the constructor does not assign itself, so
		// initView() has to run first.
		initView();
		sendReview = Tools.isSendReview(mContext, infoItem);
		// The spinner shows only if the item already asked for online info on entry. The decision
		// made in the else branch does not show it during this construction.
		if(infoItem.isLoadOnLineInfo)
		{
			loadingView.setVisibility(View.VISIBLE);
		}
		else 
		{
			// This writes back into the caller's infoItem. Online info is needed when the map
			// package for this point is missing, or for type 183 when its travel map is also
			// missing.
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
	 * Listeners are told playback is complete for the current play id before playback itself is
	 * stopped.
	 */
	public void stopInformationTTS() {
		DetailInfoEventBean eventBean = new DetailInfoEventBean();
		eventBean.setComplete(true);
		eventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
		InformationTTSLogic.getInstance();
		InformationTTSLogic.notifyLanguageChange(eventBean);
		PoiUtils.stopInformationTTS();
	}

}

package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.lidroid.xutils.BitmapUtils;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

public class DetailInfoItemView extends LinearLayout implements View.OnClickListener{

	private POIDetailInfoBean poiDetailInfoBean;
	/**
	 * These negative codes are distinct from the message codes handled in mHanler.
	 */
	public final int TRAFFIC_LIKE = -3;
	public final int TRAFFINC_UNLIKE = -2;
	public final int TRIP_LIKE = -4;
	private InnerScrollView innerScrollView;
    private int showMaxHeight;
	private View topInfoView;
	private ViewPager poiViewpager;
	private boolean isSlide = true;
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	private DetailInfoItemView detailInfoItemView;
	private String photoName = "";
	//add to favorite
	private ImageView favImg;
	private TextView favTv;
	private boolean sendReview = true;
	
	private boolean isHotel = false;

	private Context mContext;
	public interface DetailItemClickListener
	{
		public void onClick(int mextPageIndex);
	}
	private DetailItemClickListener clickListener;
	private BitmapUtils bitmapUtils;
	private boolean isShowLeftBtn, isShowRightBtn, isOpen;
	private MPoint point;
	private String currentTime;
	private View detail_iconbutton_container,detail_iconbutton_social_container;
	private ImageView detailIconBtn;
	private int transToolType;
	private ImageView taxiImage;
	private TextView detailNameTv;
	private int currPos;
	private boolean isShowTopPrice = false;

    private View topFl;
	private PoiBottomInfoView poiBottomInfoView;

	private TextView boldPoiTitle;
	private ImageView hideImg;
	private TextView hotelBoldPrice;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private ImageView poiBackBtn;
	private View llCorrectView;
	private View llInCorrectView;
	private View loadingView;
	private ImageView nextImg;
	private ImageView preImg;
	private PoiViewPagerAdapter poiAdapter;
	private RoundedImageView poiImg;
	private View poiImgBg;
	private View topDivider;
	private InfoBarItem infoItem;
	private LatLngPoint latLngPoint;
	private DetailViewCallBack detailCallBack;
	private LayoutInflater mInflater;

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
	 * The no-argument Handler binds to the looper of the constructing thread, so every case runs
	 * there. LIKE_CLICK, LOAD_UPDATE, CHECK_IN and DISLIKE expect a String in obj, and
	 * IS_EXIST_FAVORITE expects a Boolean.
	 */
	Handler mHanler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_INFO:
					fillPoiOnlineInfo();
					break;
				case LIKE_CLICK:
					clickLikeCallBack((String) msg.obj);
					break;
				case IS_EXIST_FAVORITE:
				{
					TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
					// true shows the remove-from-favorites state, and false shows the add state.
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
				case FILL_TOP_VIEW:
					// A top-view fill request is dropped while no detail bean has arrived.
					if(poiDetailInfoBean != null) {
						poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
						loadTopView();
					}
					break;
				// arg1 carries the page index to show.
				case PAGE_CODE:
					poiViewpager.setCurrentItem(msg.arg1);
					break;

				default:
					break;
			}
		}
	};

	//触摸图片时停止自动播放
	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			stopAutoPlayThread();
			return false;
		}
	};

	private String sThumbURL = "";

	private boolean bDisplaying = false;

	private boolean isSendingLike = false, isSendingDislike = false;

	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

		@Override
		public void scrollBottom() {
		}

		@SuppressLint("Range")
		@Override
		public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {

			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			Debuglog.i("setalp", " onScrollChanged alphavalue=" + topInfoView.getAlpha());
			if( poiViewpager == null)
				return;
			// Scroll changes only matter while the scroll view is at its full height,
			// showMaxHeight.
			if(innerScrollView.getHeight() != showMaxHeight)
				return;
			// The header switches at 20dp, for example 40px at density 2. A scrollY exactly equal
			// to the threshold changes nothing.
			int defH = Tools.dp2Px(mContext, 20f);
			if(scrollY > defH)
			{
				if(topInfoView.getAlpha() == 255){
					return;
				}

				rightBtn.setVisibility(View.GONE);
				poiBackBtn.setVisibility(View.VISIBLE);
				poiBackBtn.setImageDrawable(typedArray.getDrawable(19));
				leftBtn.setImageDrawable(typedArray.getDrawable(10));
				rightBtn.setImageDrawable(typedArray.getDrawable(8));
				hideImg.setImageDrawable(typedArray.getDrawable(13));

				poiImgBg.setBackgroundDrawable(typedArray.getDrawable(419));
				setPoiIcon(poiImg, DateUtils.isDayNight(), false);
				if(boldPoiTitle.getVisibility() == View.VISIBLE){
					boldPoiTitle.setVisibility(View.GONE);
				}

				if(detailNameTv.getVisibility() == View.GONE){
					detailNameTv.setVisibility(View.VISIBLE);
				}

				if(isHotel || isShowTopPrice){
					hotelBoldPrice.setVisibility(View.GONE);
				}
				detailIconBtn.setClickable(true);

				// Traffic sign POIs never show the icon button container. Photo-text POIs and type
				// 902 use the social container instead.
				if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
					detail_iconbutton_container.setVisibility(View.GONE);
				}else{
					if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)  || infoItem.m_OrigPoitype == 902){
						detail_iconbutton_social_container.setVisibility(View.VISIBLE);
					}else{
						detail_iconbutton_container.setVisibility(View.VISIBLE);
					}
				}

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

				topInfoView.getBackground().setAlpha(255);
				topFl.setBackgroundColor(Color.TRANSPARENT);
				topDivider.setVisibility(View.VISIBLE);
				topDivider.getBackground().setAlpha(255);
				detail_iconbutton_container.setAlpha(255);

				if(taxiImage != null){
					taxiImage.setAlpha(0);
				}

				typedArray.recycle();

			}
			else if(scrollY < defH)
			{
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
	};

	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			//本地图片数 + 在线图片数
			int photoCount = (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length)
					+ (linePicture == null ? 0 : linePicture.size());
			// The last page checks first, so with a single photo both conditions hold and the next
			// arrow is hidden while the previous arrow stays visible.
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
	
	boolean isHavaOnLinePicture = false;

	private int updatePoiCode = -1;

	TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
		public void tranficTypeChanged(int transToolType) {
			// The theme's typed array supplies the icon drawn for the new transport type.
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			showDetailIconImage(transToolType, typedArray);
		}
	};

    public DetailInfoItemView(Context context, InfoBarItem mInfoItem, DetailViewCallBack detailCallBack, DetailItemClickListener clickListener, boolean isShowLeftBrn, boolean isShowRightBtn, int currPos, boolean isSlide, final int transToolType) {
        super(context);
		this.clickListener = clickListener;
        this.isShowLeftBtn = isShowLeftBrn;
        this.isShowRightBtn = isShowRightBtn;
		this.infoItem = mInfoItem;
		// The item's Mercator coordinates are narrowed to float before being converted to latitude
		// and longitude.
		MPoint mPoint = new MPoint((float)infoItem.m_fx, (float)infoItem.m_fy);
		latLngPoint = MathLib.Mercat2LatLon(mPoint);
        this.detailCallBack = detailCallBack;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.currPos = currPos;
        // A position of -1 dismisses any open dialog before the view is built.
        if(-1 == currPos && DialogShowLogic.isDialogShowing())
			DialogShowLogic.dimissDialog();
        point = CTopWnd.GetPosition();
        this.isSlide = isSlide;
        this.transToolType = transToolType;
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, false, Tools.getPhotoPath(mContext));
		// This is the creation time in milliseconds, kept as a decimal string.
		currentTime = System.currentTimeMillis() + "";
		photoName = infoItem.m_strSimpleName;
		if(mInfoItem.isShowPrice){
			isShowTopPrice = true;
		}
		detailInfoItemView = this;
		initView();
		sendReview = Tools.isSendReview(mContext, infoItem);
		// If the flag was already set on entry, the loading view is shown at once. When it is set
		// below instead, this constructor leaves the loading view untouched.
		if(infoItem.isLoadOnLineInfo){
			loadingView.setVisibility(View.VISIBLE);
		}else{
			// The offline package covering the POI decides whether online details are fetched. A
			// downloaded package turns the online load off, and a missing one turns it on.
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




}

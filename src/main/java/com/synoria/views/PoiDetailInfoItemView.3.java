package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail page for one POI. It has a header whose look follows the scroll position, a photo pager,
 * and favorite, share, like, navigate and edit actions. Those actions go to the host Activity and
 * the callbacks.
 */
public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	private View loadingView;
	

	private PoiBottomInfoView poiBottomInfoView;
	private RecommendPoiBottomView recommendPoiBottomView;
	private InnerScrollView innerScrollView;
	


	public final int TRAFFIC_LIKE=-3;
	public final int TRAFFINC_UNLIKE=-2;
	public final int TRIP_LIKE=-4;
		private final int COMPLETE = 2;
		private final int CANCLE = 3;
		private final int FILL_TOP_VIEW = 4;
		private final int SHOW_TOAST = 5;
	
	private final int PAGE_CODE = 6;
	
	private final int LOAD_INFO=9;
	private final int LOAD_PRODUCT=13;
	private final int ONLINE_RECOMMENDATION=14;
	private final int LOAD_UPDATE= 16;
	private final int CHECK_IN=18;//签到返回
	private final int IS_EXIST_FAVORITE=17;
	private final int IS_EXIST_LIKE=25;
	
	private PoiBaseInfoView poiBaseInfoView;	 
	private View topDivider;
	private View detail_iconbutton_social_container;
	
	private View detail_iconbutton_container;
	private View topInfoView;
	private TextView boldPoiTitle;
	private TextView detailNameTv;
	private TextView hotelBoldPrice;
	private ImageView detailIconBtn;
	private POIDetailInfoBean poiDetailInfoBean;
	private PoiOnlineInfoBean poiOnlineInfoBean;
	private boolean isLike;

	private final int SHOW_CUSTOMER_SERVICE_BUTTON = 24;

	/**
	 * A Handler built without a Looper binds to the thread that constructs this view. Messages
	 * posted from worker threads are handled there, and every case touches views, so that must be
	 * the UI thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_INFO:
				fillPoiOnlineInfo();
				break;
			// msg.obj must be a Boolean. favoriteDbId must already hold the matching record id,
			// because the bottom views receive it here.
			case IS_EXIST_FAVORITE:
				poiBaseInfoView.setFavoriteView((Boolean)msg.obj);
				poiBottomInfoView.setFavoriteView((Boolean)msg.obj, favoriteDbId);
				if(recommendPoiBottomView!=null){
					recommendPoiBottomView.setFavoriteView((Boolean)msg.obj, favoriteDbId);
				}
			break;
			case IS_EXIST_LIKE:
				poiBaseInfoView.setLikeView((Boolean)msg.obj);
				poiBottomInfoView.setLike((Boolean)msg.obj);
				if(recommendPoiBottomView!=null){
					recommendPoiBottomView.setLike((Boolean)msg.obj);
				}
				break;
			case LOAD_UPDATE:
				loadUpdatePoi((String)msg.obj);
				break;
			case CHECK_IN://签到返回
				checkInSuccess((String)msg.obj);
				break;
			// msg.arg1 is the page index. The page indicator is optional, but poiViewpager must
			// exist by then.
			case PAGE_CODE:
				if(pageSelectView != null){
					pageSelectView.setSelectIndex(msg.arg1);
				}
				poiViewpager.setCurrentItem(msg.arg1);
				break;

			// START_PLAY and START_ANIM both start playback; STOP_PLAY and 22 both stop it.
			case START_PLAY:
				startPlayInfoVoice();
				break;
			case START_ANIM:
				startPlayInfoVoice();
				break;
			case STOP_PLAY:
				stopPlayInfoVoice();
				break;
			case 22:
				stopPlayInfoVoice();
				break;
			case COMPLETE:
				Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
				break;
			case CANCLE:
				Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
				break;
			case FILL_TOP_VIEW:
				if(poiDetailInfoBean != null){
					poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
					if(recommendPoiBottomView!=null){
						recommendPoiBottomView.setPOIDetailInfoBean(poiDetailInfoBean);
					}
					loadTopView();
					// setTTSStr exists only on StreetScapeActivity. Under any other context the
					// cast fails and the summary is silently not passed to TTS.
					try{
						((StreetScapeActivity)getContext()).setTTSStr(poiDetailInfoBean.m_strSummary);
					}catch (Exception e) {
					}
				}
				break;
			case SHOW_TOAST:
				Toast.makeText(mContext,R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private boolean isSlide = true ;
	
	private PageSelectView pageSelectView;
	private ViewPager poiViewpager;
	private String photoName = "";
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	private boolean sendReview = true;
	private boolean isHotel = false;
	private boolean isShowTopPrice = false;
	private View view;
	/**
	 * -1 or 0 means the POI has no favorite record. Any other value is the id returned by
	 * OnlineRecordLogic.addFavorite.
	 */
	public int favoriteDbId;
	private ImageView poiBackBtn;
	private ImageView taxiImage;

	private int showMaxHeight;
	public interface DetailItemClickListener{
		void onClick(int viewid);
		void updataItem(int position,boolean isLike);
	}

	private DetailItemClickListener clickListener;
	private boolean isShowLeftBtn;
	private boolean isShowRightBtn;
	private InfoBarItem infoItem;
	private FilterConditionBean filterBean;
	private LatLngPoint latLngPoint;
	private DetailViewCallBack detailCallBack;
	private int currPos;
	private MPoint point;
	private int transToolType;
	private BitmapUtils bitmapUtils;
	private String currentTime;
	private PoiDetailInfoItemView detailInfoItemView;

	public PoiDetailInfoItemView(Context context, InfoBarItem infoItem,
			DetailViewCallBack detailCallBack,
			DetailItemClickListener clickListener, boolean showLeftBtn,
			boolean showRightBtn, int currPos, boolean isSlide,int transToolType) {
		super(context);
		this.clickListener = clickListener;
		 this.isShowLeftBtn = showLeftBtn;
		  this.isShowRightBtn = showRightBtn;
		this.infoItem = infoItem;
		filterBean = this.infoItem.filterBean;
		// Position converted by MathLib.Mercat2LatLon from m_fx and m_fy, both narrowed to float
		// first.
		latLngPoint = MathLib.Mercat2LatLon(new MPoint((float) this.infoItem.m_fx,
                (float) this.infoItem.m_fy));
		  this.detailCallBack = detailCallBack;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.currPos = currPos;
		// A position of -1 closes any dialog still open from DialogShowLogic before this view is
		// built.
		if(currPos == -1 && DialogShowLogic.isDialogShowing()){
			DialogShowLogic.dimissDialog();
		}
		point = CTopWnd.GetPosition();
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, false, Tools.getPhotoPath(mContext));
		// Creation time in milliseconds, kept as a string.
		currentTime = "" + System.currentTimeMillis();
		photoName = infoItem.m_strSimpleName;
		// Either this flag or isHotel makes the scroll header toggle hotelBoldPrice.
		if(infoItem.isShowPrice){
			isShowTopPrice = true;
		}
		detailInfoItemView = this;
		initView();
		InformationTTSLogic.getInstance();
		InformationTTSLogic.addTTSListener(ttsListener);
		sendReview = Tools.isSendReview(mContext, this.infoItem);
		// Decide whether online details are needed. If the caller already set the flag to true,
		// that is kept and the loading view is shown. Otherwise the flag on the shared infoItem is
		// overwritten from the package state, so later readers see the recomputed value.
		if(infoItem.isLoadOnLineInfo){
			//1、如果这个poi是loadOnLineInfo=true，则一定是没有显示离线包数据的，则等待网络数据返回再显示
			loadingView.setVisibility(View.VISIBLE);
		}else{
			//2、如果这个poi是loadOnLineInfo=false的，则判断这个包是否下载，没下载则需要加载在线信息
			int mapId = CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float)infoItem.m_fy);
			if(DownloadMapUtils.isMapDownloaded(mapId)){
				infoItem.isLoadOnLineInfo = false;
				//对于观光poi，只有包有下载时候才可能有离线包数据
				if(infoItem.m_OrigPoitype == 183){
					if(!DownloadMapUtils.isTravelMapDownloaded(mapId)){
						infoItem.isLoadOnLineInfo = true;
					}
				}
			}else{
				infoItem.isLoadOnLineInfo = true;
			}
		}
	}

	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {
		// Any touch stops the photo auto-play. Returning false leaves the event for the pager to
		// scroll.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			stopAutoPlayThread();
			return false;
		}
	};

	private String sThumbURL = "";
	private boolean bDisplaying = false;

	private boolean showTitle = false;

	private boolean isSendingLike = false;
	private boolean isSendingDislike = false;
	private View topFl;


    private final int START_PLAY = 20;
    private final int STOP_PLAY = 21;
    private final int START_ANIM = 23;
    
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
		
		@SuppressLint("Range")
		@Override
		public void onScrollChanged(int x, int y, int oldX, int oldY) {
			
				Activity activity=(Activity) mContext;
				TypedArray typedAttr= ThemeChangeLogic.getViewTyped(activity);
			 
				Debuglog.i("setalp", " onScrollChanged alphavalue="+topInfoView.getAlpha());
				if (poiViewpager!=null) {
					// The header only switches while the scroll view is at its full height. Past
					// 20dp of scroll it becomes an opaque bar with title and icons. Below 20dp it
					// goes back to the transparent overlay with the back button on a white circle.
					// At exactly 20dp neither branch runs, and the header stays as it is.
					if (innerScrollView.getHeight()==showMaxHeight) {
						if (y>Tools.dp2Px(mContext, 20)) {
							if (topInfoView.getAlpha()!=255) {
								topInfoView.setVisibility(View.VISIBLE);
								poiBackBtn.setVisibility(View.VISIBLE);
								poiBackBtn.setBackground(null);
								poiBackBtn.setImageDrawable(typedAttr.getDrawable(19));
								if (boldPoiTitle.getVisibility()==View.VISIBLE) {
									boldPoiTitle.setVisibility(View.GONE);
								}
								if (detailNameTv.getVisibility()==View.GONE) {
									detailNameTv.setVisibility(View.VISIBLE);
								}
								if (isHotel || isShowTopPrice) {
									hotelBoldPrice.setVisibility(View.GONE);
								}
								detailIconBtn.setClickable(true);
								// Traffic sign POIs never show the icon buttons. Photo-text POIs
								// and type 902 use the social container instead of the regular
								// one.
								if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
									detail_iconbutton_container.setVisibility(View.GONE);
								}else{
									if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype == 902) {
										detail_iconbutton_social_container.setVisibility(View.VISIBLE);
									}else{
										detail_iconbutton_container.setVisibility(View.VISIBLE);
									}
								}
								// Drawable alpha runs from 0 to 255, so 255 is fully opaque. A
								// background color of 0 makes topFl transparent.
								topInfoView.getBackground().setAlpha(255);
								topFl.setBackgroundColor(0);
								topDivider.setVisibility(View.VISIBLE);
								topDivider.getBackground().setAlpha(255);
								detail_iconbutton_container.setAlpha(255);
								if (taxiImage!=null) {
									taxiImage.setAlpha(0);
								}
								typedAttr.recycle();
							} 
						}
						else{
							if (y<(Tools.dp2Px(mContext, 20))) {
								if (topInfoView.getAlpha()!=0) {
									poiBackBtn.setVisibility(View.VISIBLE);
									poiBackBtn.setImageResource(R.drawable.z_back);
									poiBackBtn.setBackgroundResource(R.drawable.white_circle_bg_selected);
									boldPoiTitle.getVisibility();
									if (isHotel || isShowTopPrice) {
										hotelBoldPrice.setVisibility(View.VISIBLE);
									}
									if (detailNameTv.getVisibility()==View.VISIBLE) {
										detailNameTv.setVisibility(View.GONE);
									}
									
									if (isHotel || isShowTopPrice) {
										hotelBoldPrice.setVisibility(View.VISIBLE);
									}
									detailIconBtn.setClickable(false);
									// Mirrors the expanded branch by hiding whichever icon
									// container that branch showed.
									if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
										detail_iconbutton_container.setVisibility(View.GONE);
										detail_iconbutton_social_container.setVisibility(View.GONE);
									}else if(!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)&&!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&infoItem.m_OrigPoitype != 902) {
										detail_iconbutton_container.setVisibility(View.GONE);
									}else{
										detail_iconbutton_social_container.setVisibility(View.GONE);
									}
									topInfoView.getBackground().setAlpha(0);
									topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
									topDivider.setVisibility(View.GONE);
									topDivider.getBackground().setAlpha(0);
									detail_iconbutton_container.setVisibility(View.GONE);
									if (taxiImage!=null) {
										taxiImage.setAlpha(255);
									}
								}
							}
	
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
		public void onPageSelected(int index) {
			if(pageSelectView != null){
				pageSelectView.setSelectIndex(index);
			}
			if(poiAdapter!=null){
				poiAdapter.setCurrentPosition(index);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	boolean isHavaOnLinePicture = false;  //是否有在线照片
	private PoiViewPagerAdapter poiAdapter;

	private int updatePoiCode = -1;

	TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
		public void tranficTypeChanged(int type) {
			TypedArray typedAttr = ThemeChangeLogic.getViewTyped((Activity) mContext);
			showDetailIconImage(type, typedAttr);
		}
	};
	
	
	private PoiBottomInfoView.PoiBottomBtnClickCallback poiBottomBtnClickCallback = new PoiBottomInfoView.PoiBottomBtnClickCallback() {
		
		@Override
		public void onClick(int viewId) {
			// Opens the editor with request code 206. The result reaches the hosting Activity's
			// onActivityResult, not this view. poiDetailInfoBean is read without a null check, so
			// it must be loaded first.
			if (viewId == com.synoria.worldlist.R.id.modifyInfoLayout) {
				Intent intent = new Intent();
				intent.setClass(mContext, OwnPlaceEditActivity.class);
				intent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
				intent.putExtra("poiName", infoItem.m_strSimpleName);
				intent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
				intent.putExtra("staticLng", poiDetailInfoBean.m_nStaticLng);
				intent.putExtra("staticLat", poiDetailInfoBean.m_nStaticLat);
				intent.putExtra("bShowProduct", true);
				intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
				((Activity)mContext).startActivityForResult(intent, 206);
			}
		}
	};
	


	
	private boolean isOpen = false;
	private PoiBaseInfoView.PoiBaseBtnClickCallback poiBaseBtnClickCallback = new PoiBaseInfoView.PoiBaseBtnClickCallback() {
		
		@Override
		public void onClick(int viewId) {
			if (viewId == com.synoria.worldlist.R.id.favorite_layout) {// 收藏
				boolean hasFavorite = false;
				// A favoriteDbId of -1 or 0 means not saved. Saving stores the id returned by
				// addFavorite so the next tap can delete that record, and deleting resets it to
				// -1. If details are not loaded yet, nothing is saved and the views still show not
				// saved.
				if(favoriteDbId == -1 || favoriteDbId == 0){
					if(poiDetailInfoBean != null){
						poiDetailInfoBean.favoriteType = 3;
						// The name falls back to the static name when the display name is empty.
						if(!TextUtils.isEmpty(infoItem.m_strSimpleName)){
							poiDetailInfoBean.name = infoItem.m_strSimpleName;
						}else{
							poiDetailInfoBean.name = poiDetailInfoBean.m_sStaticName;
						}
						poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
						if(infoItem.m_nSmallPicId != 0){
							poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId; 
						}
						if(infoItem.m_nSmallPicId != 0){
							poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
						}
						favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
						hasFavorite = true;
					}
				}else{
					OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
					favoriteDbId = -1;
					hasFavorite = false;
				}
				poiBaseInfoView.setFavoriteView(hasFavorite);
				poiBottomInfoView.setFavoriteView(hasFavorite, favoriteDbId);
				if(recommendPoiBottomView != null){
					recommendPoiBottomView.setFavoriteView(hasFavorite, favoriteDbId);
				}
			} else if (viewId == com.synoria.worldlist.R.id.share_layout) {// 分享
				if(infoItem == null){
					return;
				}
				// A trip id takes precedence over the type 902 check. Both of these paths read
				// poiDetailInfoBean without a null check.
				if(infoItem.m_lTripId!=0){
					infoItem.m_sContent=poiDetailInfoBean.m_strSummary;
					infoItem.m_sZipFullPath=poiDetailInfoBean.m_sOnlineRelativePath;
					Tools.sharePoi(mContext, infoItem);
				}else if(infoItem.m_OrigPoitype==902){//拼贴
					infoItem.m_sContent=poiDetailInfoBean.m_strSummary;
					// Type 902 shares its first local photo as the thumbnail, or 0 when there is
					// none.
					if(poiDetailInfoBean.m_lLocalPhotoIds!=null&&poiDetailInfoBean.m_lLocalPhotoIds.length>0){
						infoItem.m_nSmallPicId=poiDetailInfoBean.m_lLocalPhotoIds[0];
					}else{
						infoItem.m_nSmallPicId=0;
					}
					infoItem.m_sZipFullPath=poiDetailInfoBean.m_sOnlineRelativePath;
					Tools.sharePoi(mContext, infoItem);
				}
				else {
					if(poiDetailInfoBean != null){
						infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
						infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
						infoItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
						infoItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
						infoItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
						infoItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
						infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
					}
					// The thumbnail is the first online picture, if any were loaded.
					if(linePicture != null && linePicture.size() > 0){
						String thumUrl = linePicture.get(0).getThumUrl();
						infoItem.photoString = thumUrl;
					}
					Tools.sharePoi(mContext, infoItem);
				}
			} else if (viewId == com.synoria.worldlist.R.id.nav_layout) {// 导航
				if(detailCallBack != null){
					detailCallBack.onClick(com.synoria.worldlist.R.id.nav_layout, infoItem);
				}
			} else if (viewId == com.synoria.worldlist.R.id.check_map_layout) {// 地图查看
				if(clickListener != null){
					clickListener.onClick(com.synoria.worldlist.R.id.check_map_layout);
				}
			} else if (viewId == com.synoria.worldlist.R.id.modifyInfoLayout) {// 修改poi资料
				Intent intent = new Intent();
				intent.setClass(mContext, OwnPlaceEditActivity.class);
				intent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
				intent.putExtra("poiName", infoItem.m_strSimpleName);
				intent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
				intent.putExtra("staticLng", poiDetailInfoBean.m_nStaticLng);
				intent.putExtra("staticLat", poiDetailInfoBean.m_nStaticLat);
				intent.putExtra("bShowProduct", true);
				intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
				((Activity)mContext).startActivityForResult(intent, 206);
			} else if (viewId == com.synoria.worldlist.R.id.like_layout) {
				// Needs loaded details and a network connection. Without them it returns before
				// the loading state is shown, so nothing has to be undone.
				if(poiDetailInfoBean == null){
					return;
				}
				if(!Utils.isNetworkConnected()){
					Tools.showToast(R.string.sAlertNetError);
					return;
				}
				poiBaseInfoView.setLikeLoading();
				// The request direction follows the state currently shown by poiBaseInfoView. The
				// loading state is cleared on success and failure alike. The like state across the
				// views changes only when the server reports a true result.
				if(poiBaseInfoView.isLike()){
					HttpServicesImp.getInstance().dislikeOffLinePoi(infoItem.m_sStaticName, (int)infoItem.m_nStaticLat, (int)infoItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
						@Override
						public void onSuccess(String responseInfo, boolean result) {
							poiBaseInfoView.setLikeLoadComplete();
							if(result){
								poiBaseInfoView.disLikeSuccess();
								poiBottomInfoView.setLike(false);
								if(recommendPoiBottomView != null){
									recommendPoiBottomView.setLike(false);
								}
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							poiBaseInfoView.setLikeLoadComplete();
						}
					});
				}else{
					HttpServicesImp.getInstance().likeOfflinePoi(infoItem.m_sStaticName, (int)infoItem.m_nStaticLat, (int)infoItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
						@Override
						public void onSuccess(String responseInfo, boolean result) {
							poiBaseInfoView.setLikeLoadComplete();
							if(result){
								poiBaseInfoView.likeSuccess();
								poiBottomInfoView.setLike(true);
								if(recommendPoiBottomView != null){
									recommendPoiBottomView.setLike(true);
								}
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							poiBaseInfoView.setLikeLoadComplete();
						}
					});
				}
			}
		}
	};
	
}

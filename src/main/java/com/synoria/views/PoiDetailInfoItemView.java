/*
 * Shows the full detail page for one point of interest inside a LinearLayout: a header with a
 * photo pager or an author block, base facts, a bottom action bar and a RecyclerView of typed
 * rows. The constructor inflates everything through initView and decides whether online data is
 * needed; getDetailInfo then fills poiDetailInfoBean from an online search or from CTopWnd on
 * CommonApplication.zorroHandler. Every successful path sends FILL_TOP_VIEW to mHandler, which
 * runs loadTopView, and, when the view's Integer tag equals currPos, posts lazyLoadRunn to append
 * the lower rows. Worker threads, timers and network callbacks hand results to mHandler, and
 * partnerList is the one collection shared across threads under its own lock. recycleView undoes
 * the registrations and clears the adapters when the page is discarded.
 */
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
import com.synoria.shopplatform.bean.PhotoInfo;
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
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.Utils;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.common.download.DownloadMapUtils;
import com.synoria.CTopWnd;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.utils.MathLib;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.FrameLayout;
import com.synoria.map.MapActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.common.utils.POITYPE;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.DateUtils;
import com.synoria.chat.logic.ContactLogic;
import com.dorlanor.OnlineMapLogic;
import com.dorlanor.bean.BasePoiSearcBean;
import com.dorlanor.bean.OnlineObjBean;
import com.synoria.db.PoiLikeOperDb;
import com.synoria.im.util.ChatHttpImp;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.Html;
import com.common.CommonApplication;
import com.common.utils.CommonUtils;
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
import android.os.Bundle;
import com.synoria.bean.InformationJumpBean;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.im.activity.ImTabChatActivity;
import com.synoria.im.dbutil.ImDb;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.chat.views.expression.NewExpressionUtil;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.OfflinePoiParamInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.google.gson.Gson;
import java.util.Collections;
import org.json.JSONArray;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.map.logics.TrafficTypeChangeLogic;

/**
 * Most view fields are found in initView, initPhotoInfoView or initGeneraTopView, so they stay
 * null until the matching layout has been inflated; which header fields exist depends on whether
 * the POI uses the photo layout or the general one.
 */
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
    //photo
    private View userLaout;
    private PageSelectView pageSelectView;
    private ViewPager poiViewpager;
    /**
     * Stays null until a getDetailInfo path assigns it. loadTopView, getPicture, getPoiOnlineInfo
     * and startPlayInfoVoice read it without a null check, so they may only run after
     * FILL_TOP_VIEW has been triggered.
     */
    private POIDetailInfoBean poiDetailInfoBean;
    /**
     * Written by the parsing thread started in getPoiOnlineInfo and read on mHandler in
     * fillPoiOnlineInfo; it stays null when the server returns no "infor" entries.
     */
    private PoiOnlineInfoBean poiOnlineInfoBean;
    private PoiViewPagerAdapter poiAdapter;
    /**
     * Height of the fully opened page. The scroll listener changes the header only while
     * innerScrollView is exactly this tall; it is set by initViewP, scrollToTop and
     * setViewPagerMargTop.
     */
    private int showMaxHeight;
    private int screenHeight;
    private View loadingView;
    /**
     * True while this page is the one on screen; set by setDisplayingStatus and checked before
     * downloading the map thumbnail and before calling clickListener.updataItem.
     */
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
    
	/**
	 * Switches the header between a solid bar and a transparent overlay on the photo as the inner
	 * list scrolls, using 20dp as the threshold; for example with a 20dp threshold of 60px, y = 90
	 * selects the solid bar and y = 10 the overlay.
	 */
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {
		
		@SuppressLint("Range")
		@Override
		public void onScrollChanged(int x, int y, int oldX, int oldY) {
			
				// The context must be an Activity, because the theme attributes below are read
				// through ThemeChangeLogic with it.
				Activity activity=(Activity) mContext;
			 
				Debuglog.i("setalp", " onScrollChanged alphavalue="+topInfoView.getAlpha());
				// The header is only restyled on layouts that have a photo pager and only while
				// the page is fully open, so a half-open card keeps its look.
				if (poiViewpager!=null) {
					if (innerScrollView.getHeight()==showMaxHeight) {
						if (y>Tools.dp2Px(mContext, 20)) {
							if (topInfoView.getAlpha()!=255) {
								topInfoView.setVisibility(View.VISIBLE);
								poiBackBtn.setVisibility(View.VISIBLE);
								poiBackBtn.setBackground(null);
								// The TypedArray is read for the themed back icon and recycled at
								// the end of this branch once the drawable has been taken.
								TypedArray typedAttr= ThemeChangeLogic.getViewTyped(activity);
								poiBackBtn.setImageDrawable(typedAttr.getDrawable(com.synoria.worldlist.R.styleable.myView_detail_back));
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
								// Traffic sign POIs never show the route icon; photo/text POIs and
								// type 902 use the social icon container, all other types the
								// regular one.
								if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
									detail_iconbutton_container.setVisibility(View.GONE);
								}else{
									if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype == 902) {
										detail_iconbutton_social_container.setVisibility(View.VISIBLE);
									}else{
										detail_iconbutton_container.setVisibility(View.VISIBLE);
									}
								}
								// Solid state: header background and divider go fully opaque and
								// the gradient behind the top bar is removed, so the title sits on
								// a plain bar.
								topInfoView.getBackground().setAlpha(255);
								topFl.setBackgroundColor(Color.TRANSPARENT);
								topDivider.setVisibility(View.VISIBLE);
								topDivider.getBackground().setAlpha(255);
								detail_iconbutton_container.setAlpha(255);
								// The taxi button over the photo is hidden in the solid state and
								// shown again in the overlay state, so only one route button is
								// visible at a time.
								if (taxiImage!=null) {
									taxiImage.setAlpha(0);
								}
								typedAttr.recycle();
							} 
						}
						else{
							// Scrolled back near the top: restore the round white back button,
							// hide the small title and show the floating price again for hotels.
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
									// Hides whichever icon container belongs to this POI type; the
									// regular container is hidden again a few steps later whatever
									// the type.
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
    /**
     * Built in initActionBar from the detail bean and the current user id.
     */
    private LikeRecordBean recordBean;

	/**
	 * Keeps the page dots and the adapter's current position in step with manual swipes and with
	 * the PAGE_CODE messages sent by AutoPlayTask.
	 */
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
    /**
     * Set by fillPoiOnlineInfo when a photo/text POI has online photos; setPoiIcon then returns
     * early so the type icon does not replace them.
     */
    boolean isHavaOnLinePicture;
	/**
	 * Holds -1 until loadUpdatePoi stores the server's code; fillPoiOnlineInfo shows the
	 * take-picture prompt on a photo-less POI only when it is 1.
	 */
	private int updatePoiCode = -1;




    /**
     * Registered by addListener and removed by removeListener or recycleView; showDetailIconImage
     * recycles the TypedArray obtained here.
     */
    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
        public void tranficTypeChanged(int trafficType) {
			TypedArray typed=ThemeChangeLogic.getViewTyped((Activity) mContext);
             showDetailIconImage(trafficType,typed);
        }
    };
    /**
     * Set by showBottomView; showing the bottom bar only records the flag, hiding it also hides
     * bottomView.
     */
    private boolean isOpen;
    private PoiBottomInfoView poiBottomInfoView;
    private PoiLikeRecordBean poiLikeRecordBean;

	/**
	 * Handles the buttons of PoiBaseInfoView by view id; favorite, share and modify mirror the
	 * branches of onClick so both entry points behave alike.
	 */
	private PoiBaseInfoView.PoiBaseBtnClickCallback poiBaseBtnClickCallback = new PoiBaseInfoView.PoiBaseBtnClickCallback() {
		@Override
		public void onClick(int id) {
            boolean isFavorite = false;
			if(id == com.synoria.worldlist.R.id.favorite_layout){

				// favoriteDbId of -1 or 0 means no stored favorite, so the click adds one; any
				// other id is deleted and reset to -1. All three bars are then updated so they
				// agree.
				if (favoriteDbId == -1||favoriteDbId == 0) {
					if (poiDetailInfoBean != null) {
						isFavorite = true;
						poiDetailInfoBean.favoriteType = 3;
						// The saved name prefers the simple name and falls back to the static name
						// when the simple name is empty.
						if (!TextUtils.isEmpty(infoItem.m_strSimpleName)) {
							poiDetailInfoBean.name = infoItem.m_strSimpleName;
						}
						else{
							poiDetailInfoBean.name=poiDetailInfoBean.m_sStaticName;
						}
						poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
						// Picture ids are copied only when non-zero, so a picture id already on
						// the detail bean is kept when the item has none.
						if (infoItem.m_nSmallPicId != 0) {
							poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId;
						}
						if (infoItem.m_nSmallPicId != 0) {
							poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
						}

						// The returned database id becomes favoriteDbId; if it is -1 or 0 the next
						// click adds the favorite again instead of deleting it.
						favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
					}
				}else{
					OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
					favoriteDbId=-1;
					isFavorite = false;
				}
                poiBaseInfoView.setFavoriteView(isFavorite);
                poiBottomInfoView.setFavoriteView(isFavorite,favoriteDbId);
				if(recommendPoiBottomView != null){
					recommendPoiBottomView.setFavoriteView(isFavorite,favoriteDbId);
				}


			}else if(id == com.synoria.worldlist.R.id.share_layout){
				// Sharing has three forms: trip POIs send the summary and online path, type 902
				// also sends its first local photo id, and all others copy address and static
				// identity from the detail bean plus the first online thumbnail.
				if(infoItem == null)
					return;
				if (infoItem.m_lTripId!=0) {
					infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
					infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
					Tools.sharePoi(mContext, infoItem);
				}else if (infoItem.m_OrigPoitype==902) {
					infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
					// With no local photos the picture id is reset to 0, so no photo from an
					// earlier share stays on infoItem.
					if (poiDetailInfoBean.m_lLocalPhotoIds != null && poiDetailInfoBean.m_lLocalPhotoIds.length > 0) {
						infoItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
					}else {
						infoItem.m_nSmallPicId = 0;
					}
					
					infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
					Tools.sharePoi(mContext, infoItem);
				}else {
					
					if(poiDetailInfoBean != null)
					{
						infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
						infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
						infoItem.m_nStaticLat = poiDetailInfoBean.m_nStaticLat;
						infoItem.m_nStaticLng = poiDetailInfoBean.m_nStaticLng;
						infoItem.m_sStaticName = poiDetailInfoBean.m_sStaticName;
						infoItem.m_sOnlineRelativePath = poiDetailInfoBean.m_sOnlineRelativePath;
						
						
						infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
					}
					// Only the first online photo's thumbnail URL is sent with the share.
					if(linePicture != null && linePicture.size() > 0)
					{
						String picUrl = linePicture.get(0).getThumUrl();
						infoItem.photoString = picUrl;
						
					}
					Tools.sharePoi(mContext, infoItem);
				}
			}else if (id == com.synoria.worldlist.R.id.nav_layout) {
				if (detailCallBack!=null) {
					detailCallBack.onClick(com.synoria.worldlist.R.id.nav_layout, infoItem);
				}
			}else if (id == com.synoria.worldlist.R.id.check_map_layout) {
				if (clickListener != null) {
					clickListener.onClick(com.synoria.worldlist.R.id.check_map_layout);
				}
			}else if (id == com.synoria.worldlist.R.id.modifyInfoLayout) {
				{
					// Opens the edit screen with request code 206 and bShowProduct true; the same
					// intent is built by poiBottomBtnClickCallback, while onClick's variant passes
					// false.
					Intent intent= new Intent();
					intent.setClass(mContext, OwnPlaceEditActivity.class);
					intent.putExtra("poiId", poiDetailInfoBean.m_lServerPoiId);
					intent.putExtra("poiName", infoItem.m_strSimpleName);
					intent.putExtra("staticPoiName", poiDetailInfoBean.m_sStaticName);
					intent.putExtra("staticLng",poiDetailInfoBean.m_nStaticLng);
					intent.putExtra("staticLat",poiDetailInfoBean.m_nStaticLat);
					intent.putExtra("bShowProduct", true);
					intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
					((Activity)mContext).startActivityForResult(intent, 206);
				}
			}else if (id == com.synoria.worldlist.R.id.like_layout) {
                // Liking needs a detail bean and a network connection; without a connection a
                // toast is shown and no request is made.
                if (poiDetailInfoBean == null) {
					return;
				}
				if (!Utils.isNetworkConnected()) {
					Tools.showToast(R.string.sAlertNetError);
					return;
				}
                // The loading state is set before the request and cleared in both onSuccess and
                // onFailure, so the like button does not stay busy after a failed call.
                poiBaseInfoView.setLikeLoading();
                // The current state in PoiBaseInfoView picks the request: an existing like sends
                // dislikeOffLinePoi, otherwise likeOfflinePoi; both identify the POI by static
                // name and static coordinates truncated to int.
                if(poiBaseInfoView.isLike()){
                    HttpServicesImp.getInstance().dislikeOffLinePoi(infoItem.m_sStaticName, (int)infoItem.m_nStaticLat, (int)infoItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2(){

                        @Override
                        public void onSuccess(String result , boolean bSucceed) {
                            // Only a response with bSucceed true flips the like state, and then
                            // the base view, bottom bar and recommend bar are all updated
                            // together.
                            poiBaseInfoView.setLikeLoadComplete();
                            if (bSucceed)
                            {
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
                }else {
                    HttpServicesImp.getInstance().likeOfflinePoi(infoItem.m_sStaticName, (int)infoItem.m_nStaticLat, (int)infoItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2(){
                        @Override
                        public void onSuccess(String result , boolean bSucceed) {
                            poiBaseInfoView.setLikeLoadComplete();
                            if (bSucceed) {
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
	
	
	/**
	 * Only the modify button is handled here; other ids from the bottom bar are ignored by this
	 * callback.
	 */
	private PoiBottomInfoView.PoiBottomBtnClickCallback poiBottomBtnClickCallback = new PoiBottomInfoView.PoiBottomBtnClickCallback() {
		
		@Override
		public void onClick(int viewId) {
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
    /**
     * Supplied by the owner. tv_look_detail clicks and fillPoiOnlineInfo call it without a null
     * check, so it is expected to be set whenever those paths can run.
     */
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
    /**
     * The street-scape icon opens StreetScapeActivity with this list and dataUrl; the click does
     * nothing while the list is null or empty.
     */
    private ArrayList<StreetScapeBean> streetScapeBeans;
    private boolean isSlide = true;
    /**
     * startAutoPlayThread always replaces timer with a new Timer, stopAutoPlayThread cancels it,
     * and recycleView cancels it and sets both fields to null.
     */
    private AutoPlayTask autoTask;
    private Timer timer = new Timer();
    private RelativeLayout rlLoudSpeak;
    private ImageView ivLoudSpeak;
    TextView lookDetail;
    /**
     * Guards the autoplay pair: a second start while playing is ignored, and stop only cancels the
     * timer when playback is on.
     */
    private boolean isPlaying = false;
    private String currentTime;

    //Voice
    private AnimationDrawable voiceAnimation;
    /**
     * Counter advanced on each AutoPlayTask tick and reset to 0 when autoplay starts; the page
     * shown is this value modulo the page count.
     */
    private int pagePosition = 0;
    /**
     * Filled by loadCallcenterInfo for logged-in users; the customer service button opens a chat
     * only when it is non-null.
     */
    ConversationBean conversationBean;
    /**
     * Set by flushData when photos changed, so fillPoiOnlineInfo rebuilds the dots and restarts
     * autoplay even when this page is not the current one; cleared after use.
     */
    private boolean bFlushPhoto;
    private String photoName = "";
    private View view;
    private View fl_photo_buttons;
    private View llTakePicture;
    private View picOverlayLayout;
    private LinearLayout scrollChildLayout;
    private View taxiIconLayout;
    private ImageView taxiImage;
    /**
     * Posted to the front of zorroHandler by getDetailInfo and cancelled by removeGetDetailRunn.
     */
    private Runnable getDetailRunn;
    /**
     * Set to -1 by noPicture and passed on to setNoPic whenever the pager falls back to the
     * no-photo look.
     */
    private int resId;
	/**
	 * Database id of this POI's favorite; -1 or 0 means none. Set by isExistFavorite and by the
	 * favorite toggles.
	 */
	public int favoriteDbId;
    private long favServerPoiId;
    private StaticPOIInfo favStaticPoiInfo;
    private long poiBoundUsrId = -1L;
    /**
     * Page cap for the photo pager and for the AutoPlayTask cycle; for example 3 local and 12
     * online photos give 15, and the cycle runs over 10 pages.
     */
    private int picLimited = 10;


    private String sThumbURL="";
    private int currPos;
    private PoiDetailInfoItemView detailInfoItemView;

    /**
     * Message codes for mHandler.handleMessage must all differ, since the switch picks behaviour
     * by msg.what alone.
     */
    private static final int TTS_COMPLETE = 22;
	/**
	 * Resource type codes for recordBean; initActionBar writes the same values -2, -3 and -4 as
	 * literals.
	 */
	public final int TRAFFIC_LIKE = -3;
	public final int TRAFFINC_UNLIKE = -2;
	public final int TRIP_LIKE = -4;


    private final int COMPLETE = 2;
	private final int CANCLE = 3;
	private final int FILL_TOP_VIEW = 4;
	private final int SHOW_TOAST = 5;
	private final int PAGE_CODE = 6;
	private final int LOAD_INFO = 9;
    private final int LOAD_PRODUCT = 13;
	private final int ONLINE_RECOMMENDATION = 14;
	private final int LOAD_UPDATE = 16;
	private final int CHECK_IN = 18;
	private final int IS_EXIST_FAVORITE = 17;
	private final int IS_EXIST_LIKE = 25;
	
	private final int START_PLAY = 20;
	private final int STOP_PLAY = 21;
	private final int START_ANIM = 23;
	private final int SHOW_CUSTOMER_SERVICE_BUTTON = 24;

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the view;
	 * network callbacks, the Timer and worker threads post here so views are changed on that
	 * thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Sent by the parsing thread in getPoiOnlineInfo after poiOnlineInfoBean has been
			// written, so fillPoiOnlineInfo sees the new value.
			case LOAD_INFO:
				fillPoiOnlineInfo();
				break;
			// msg.obj is the Boolean computed by isExistFavorite; favoriteDbId was already updated
			// before the message was sent.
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
			// Sent by both callbacks of getAllowUpdatePoi; a null obj from the failure path makes
			// loadUpdatePoi return at once.
			case LOAD_UPDATE:
				loadUpdatePoi((String)msg.obj);
				break;
			case CHECK_IN://签到返回
				checkInSuccess((String)msg.obj);
				break;
			// arg1 is the page index from AutoPlayTask, already reduced modulo the page count, so
			// it is always inside the pager's range.
			case PAGE_CODE:
				if(pageSelectView != null){
					pageSelectView.setSelectIndex(msg.arg1);
				}
				poiViewpager.setCurrentItem(msg.arg1);
				break;

			// START_PLAY and START_ANIM both start playback; STOP_PLAY and TTS_COMPLETE both stop it.
			case START_PLAY:
				startPlayInfoVoice();
				break;
			case START_ANIM:
				startPlayInfoVoice();
				break;
			case STOP_PLAY:
				stopPlayInfoVoice();
				break;
			case TTS_COMPLETE:
				stopPlayInfoVoice();
				break;
			case COMPLETE:
				Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
				break;
			case CANCLE:
				Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
				break;
			// Handles the end of every detail load: the bean goes to both bottom bars first, then
			// loadTopView builds the header and action bar from it.
			case FILL_TOP_VIEW:
				if(poiDetailInfoBean != null){
					poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
					if(recommendPoiBottomView!=null){
						recommendPoiBottomView.setPOIDetailInfoBean(poiDetailInfoBean);
					}
					loadTopView();
					// Only a StreetScapeActivity context accepts the summary for speech; for any
					// other context the cast throws and the catch skips the step.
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


    /**
     * Any touch on the pager stops autoplay so it does not fight the user's swipe; returning false
     * lets the pager still handle the gesture.
     */
    private OnTouchListener filpperTouchListener = new OnTouchListener() {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
	         stopAutoPlayThread();
             return false;
        }
    };
    private String dataUrl;
    /**
     * Online photos from poiOnlineInfoBean. In getPicture's last branch this same list object is
     * handed to PoiViewPagerAdapter, and fillPoiOnlineInfo clears and refills it in place before
     * notifying the adapter.
     */
    private List<PhotoInfo> linePicture = new ArrayList<>();
    /**
     * Computed once in the constructor by Tools.isSendReview; when false the bottom comment button
     * only shows the sTooFar toast.
     */
    private boolean sendReview = true;
    /**
     * isHotel and isShowTopPrice together decide whether hotelBoldPrice is shown in the overlay
     * header; a price of 0 in setHotelPrice or setViatorPrice clears isHotel.
     */
    private boolean isHotel = false;

    private boolean isShowTopPrice = false;


    /**
     * onClick receives a view id; updataItem is told the page position and whether the POI now has
     * a picture.
     */
    public interface DetailItemClickListener {
        public void onClick(int action);

        public void updataItem(int right, boolean show);
    }

    /**
     * Runs on the Timer's own thread every 1500 ms and only posts PAGE_CODE, so the pager itself
     * is moved on mHandler's thread. It reads poiDetailInfoBean directly, so it may only be
     * scheduled after the bean exists.
     */
    public class AutoPlayTask extends TimerTask
    {
        @Override
        public void run()
        {

            if(null != linePicture)
            {
                // Counts local plus online photos; for example 2 local and 1 online give 3, so
                // successive ticks show pages 0, 1, 2, 0 and so on.
                int sum = (poiDetailInfoBean.m_lLocalPhotoIds == null?0:poiDetailInfoBean.m_lLocalPhotoIds.length) + linePicture.size();

                // Keeps the cycle inside the pager's limit, matching setLimited(picLimited) on the
                // adapter.
                if(sum >= picLimited )
                    sum = picLimited;

                if(sum == 0)
                    return;

                // 6: switch the pager to the given page
                mHandler.sendMessage(mHandler.obtainMessage(PAGE_CODE, pagePosition % sum, 0));
                pagePosition ++;
            }
        }
    }

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Events for other POIs are dropped by comparing their id with infoItem.m_nPoiId, so only this
     * page's speaker icon reacts.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {
        @Override
        public void ttsStatusChanged(DetailInfoEventBean eventBean) {
            if(eventBean == null){
                return;
            }
            if(eventBean.getPoiId() == infoItem.m_nPoiId){
                // Completion takes priority over the playing flag. Otherwise the state becomes
                // START_ANIM while playing and STOP_PLAY when not.
                if(eventBean.isComplete()){
                    mHandler.sendEmptyMessage(TTS_COMPLETE);
                }else{
                    if(eventBean.isPlaying()){
                        mHandler.sendEmptyMessage(START_ANIM);
                    }else{
                        mHandler.sendEmptyMessage(STOP_PLAY);
                    }
                }
            }
        }
    };

    private boolean isShowPoiBottomInfoView = true;

    /**
     * Delivered from the rating row; the text is applied through runOnUiThread so the callback may
     * arrive on any thread.
     */
    private ReviewsView.ReviewsViewCallback reviewsViewCallback = new ReviewsView.ReviewsViewCallback() {
        @Override
        public void callReviewValue(final float rank, final int reviewCount) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One decimal place; for example a rank of 3.86 becomes "3.9", and the text
                    // reads "3.9" plus a space and the score unit.
                    String rankText = new DecimalFormat("##0.0").format(rank);
                    String scoreText = rankText + " " + mContext.getString(R.string.sScore);
                    Spannable span = new SpannableString(scoreText);
                    // Only the unit after the number and its space is shrunk to 12dp; for "3.9 "
                    // that span starts at index 4 and runs to the end.
                    span.setSpan(new AbsoluteSizeSpan(12, true), (rankText + " ").length(), scoreText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    picScoreTv.setText(span);
                    read_layout.setVisibility(VISIBLE);
                    poiBottomInfoView.setReviewValue(rank, reviewCount);
                }
            });
        }
    };
    /**
     * Passes the business hours shown by the information row on to the bottom bar.
     */
    private InformationView.InformationViewCallback informationViewCallback = new InformationView.InformationViewCallback() {
        @Override
        public void informationCallback(String businessHours) {
            poiBottomInfoView.setBusinessHours(businessHours);
        }
    };


     /**
      * Registered in startPlayInfoVoice and removed in stopPlayInfoVoice; closing the playback
      * notification ends the speaker animation through TTS_COMPLETE.
      */
     private PlayVoiceListening.PlayFinishedListener listener = new PlayVoiceListening.PlayFinishedListener() {
        @Override
        public void notificationClosed() {
            mHandler.sendEmptyMessage(TTS_COMPLETE);
        }

    };

     /**
      * Posted 200 ms after fillRecommendPOIData and cancelled by removeLazyRunn.
      */
     private Runnable loadBootomDataRunnable = new Runnable() {
        @Override
        public void run() {
           fillPartnerNearby();
        }
    };

    /**
     * Filled by the two online nearby searches and drained by loadOnlineNearbyRun; every access is
     * synchronized on the list itself because the searches answer on other threads.
     */
    private List<RecommendPOIBean> partnerList = new LinkedList<>();

    private Runnable loadOnlineNearbyRun = new Runnable() {
        @Override
        public void run() {
            // The nearby list is appended only once both adapters exist. Before that the partners
            // stay pending in partnerList for a later run.
            if(dataAdapter != null && recyclerViewAdapter != null){
                // The lock covers both the copy and the clear, so rows appended by a search
                // between those two steps are not lost.
                synchronized (partnerList) {
                    dataAdapter.getDataList().addAll(partnerList);
                    partnerList.clear();
                }
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Registered by addFlushDataListener. Flush events for other POIs, or that arrive before the
     * detail bean exists, are ignored.
     */
    OnLineDataListener lineDataListener = new OnLineDataListener() {
        @Override
        public void flushOnLineData(Object obj) {
            if(obj == null)
                return;
            // The listener expects only PoiFlushBean objects; any other type throws
            // ClassCastException here.
            PoiFlushBean poiFlushBean = (PoiFlushBean)obj;
            if(poiFlushBean == null){
                return;
            }
            if(poiDetailInfoBean == null)
                return;
            long poiID = infoItem.m_nPoiId;
            if(poiFlushBean.getPoiId() == poiID){
                flushData(poiFlushBean);
            }
        }
    };

    /**
     * One-shot flag: lazyLoadRunn can be posted from several load paths, but the lower rows are
     * appended only on the first run.
     */
    private boolean lazyDataIsDo = false;
    /**
     * Hands the loaded data to the list adapter and appends the lower rows: a travel book row
     * (type 19) for 902, call center plus reservation row (21) for type 171 or classic POIs, then
     * the partner rows.
     */
    private Runnable lazyLoadRunn = new Runnable() {
        @Override
        public void run() {
            try{
            // The flag is set before the work, so if any step throws, the catch below leaves later
            // runs doing nothing and the remaining rows are never appended.
            if(!lazyDataIsDo && (poiDetailInfoBean!=null) && (dataAdapter!=null)){
                lazyDataIsDo = true;
                dataAdapter.setPoiDetailInfoBean(poiDetailInfoBean);
                if(travelBookDetailBean!=null){
                    dataAdapter.setTravelBookbean(travelBookDetailBean);
                }
                dataAdapter.setTripInfos(tripInfos);
                dataAdapter.setInformationData(poiDetailInfoBean,filterBean);
                dataAdapter.setReservationData(detailCallBack, bitmapUtils,detailInfoItemView, filterBean);

                if(902 == infoItem.m_OrigPoitype){
                    RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
                    recommendPOIBean.viewType = 19;
                    dataAdapter.getDataList().add(recommendPOIBean);
                    recyclerViewAdapter.notifyDataSetChanged();
                }
                // loadCallcenterInfo only starts an async request; fillReservation adds its row
                // right away.
                if(171 == infoItem.m_OrigPoitype || Constant.IsClassicPoiType(infoItem.m_nPoiId, infoItem.m_OrigPoitype)){
                    loadCallcenterInfo();
                    fillReservation();
                }
                fillPartnerNearby();
            }
             }catch (Exception ex){

            }
        }
    };
	/**
	 * This constructor skips initView, so every view field stays null; only the full constructor
	 * yields a usable page.
	 */
	public PoiDetailInfoItemView(Context context) {
		super(context);
	}

	/**
	 * currPos is the position of the page on screen; getDetailInfo and fillPoiOnlineInfo compare
	 * it with this view's Integer tag to decide whether to start lazy rows and autoplay.
	 */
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
		// Map coordinates are converted from Mercator to latitude/longitude once here; the nearby
		// searches use the result.
		latLngPoint = MathLib.Mercat2LatLon(new MPoint((float) this.infoItem.m_fx,
                (float) this.infoItem.m_fy));
		  this.detailCallBack = detailCallBack;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.currPos = currPos;
		// A currPos of -1 closes any dialog that is still open when the page is built.
		if(currPos == -1 && DialogShowLogic.isDialogShowing()){
			DialogShowLogic.dimissDialog();
		}
		point = CTopWnd.GetPosition();
		this.isSlide = isSlide;
		this.transToolType = transToolType;
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, false, Tools.getPhotoPath(mContext));
		currentTime = "" + System.currentTimeMillis();
		photoName = infoItem.m_strSimpleName;
		if(infoItem.isShowPrice){
			isShowTopPrice = true;
		}
		detailInfoItemView = this;
		// initView reads infoItem, clickListener, detailCallBack and isShowTopPrice, so all of
		// them must be set above this call.
		initView();
		InformationTTSLogic.getInstance();
		// Registers for speech status events of every POI; ttsListener filters them by POI id.
		InformationTTSLogic.addTTSListener(ttsListener);
		sendReview = Tools.isSendReview(mContext, this.infoItem);
		if(infoItem.isLoadOnLineInfo){
			//1、如果这个poi是loadOnLineInfo=true，则一定是没有显示离线包数据的，则等待网络数据返回再显示
			loadingView.setVisibility(View.VISIBLE);
		}else{
			//2、如果这个poi是loadOnLineInfo=false的，则判断这个包是否下载，没下载则需要加载在线信息
			int mapId = CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float)infoItem.m_fy);
			// An item not already marked as online-only needs online data when its map package is
			// not downloaded; type 183 also needs the travel map of that package.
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

    /**
     * Appends the reservation row (viewType 21) and refreshes the list; both adapters must still
     * exist, so it cannot run after recycleView.
     */
    public void fillReservation(){
        RecommendPOIBean recommendPOIBean = new RecommendPOIBean();
        recommendPOIBean.viewType = 21;
        dataAdapter.getDataList().add(recommendPOIBean);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Broadcasts a completed event for the POI currently being spoken, so every detail page
     * listening for it resets its speaker icon, then stops speech itself.
     */
    public void stopInformationTTS(){
        DetailInfoEventBean detailInfoEventBean = new DetailInfoEventBean();
        detailInfoEventBean.setComplete(true);
        detailInfoEventBean.setPoiId(SynoriaApplication.informationTTSPlayId);
        InformationTTSLogic.getInstance().notifyLanguageChange(detailInfoEventBean);
        PoiUtils.stopInformationTTS();
    }
    /**
     * Inflates my_poi_info_item, wires the bottom bar, list adapters and scroll view, then picks
     * the top layout by POI type. fillTitleView comes last because it writes into the name views
     * found by initGeneraTopView.
     */
    public void initView() {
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
        // Favorite changes re-read the stored favorite; like changes are mirrored to the recommend
        // bar and the base info view so every copy of the button agrees.
        poiBottomInfoView.setChangeCallback(new PoiBottomInfoView.ChangeCallback() {
            @Override
            public void onFavoriteChange() {
                isExistFavorite();
            }

            @Override
            public void onLikeChange(boolean like) {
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
        // Rows are added to dataAdapter's list and the LRecyclerViewAdapter wrapper is notified;
        // code adding rows must use both.
        dataAdapter = new DetailInfoItemAdapter(mContext, infoItem);
        dataAdapter.setDetailItemView(this);
        dataAdapter.setReviewsViewCallback(reviewsViewCallback);
        dataAdapter.setInformationViewCallback(informationViewCallback);
        recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter, mContext);
        recyclerView.setAdapter(recyclerViewAdapter);
        innerScrollView = (InnerScrollView) view.findViewById(com.synoria.worldlist.R.id.poi_scroll);
        scrollChildLayout = (LinearLayout) view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout);
        hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
        // A shown top price means the page is treated as a hotel for the floating price label.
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
        // reviews_container is taken out of the review_container layout and the chosen top view is
        // placed inside it before it is added to llViewPage.
        View reviewContainer = LayoutInflater.from(mContext).inflate(com.synoria.worldlist.R.layout.review_container, null);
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
        // Keeps the street-scape icon drawn above the photo pager added to the same parent.
        iv_street_scape.bringToFront();
        iv_street_scape.setOnClickListener(this);
        // Sets the title text and the route icon once the top view exists.
        fillTitleView();
    }

    /**
     * Any exception while checking the activity mode is treated as not helicopter mode.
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
     * In helicopter mode the bottom bar cannot be hidden; a request to hide it is turned into
     * show.
     */
    public void setIsShowPoiBottomInfoView(boolean show) {
        if(!show &&isHelicopterMode()){
            show=true;
        }
        isShowPoiBottomInfoView = show;
        poiBottomInfoView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Title precedence: remark, then simple name, then result text, then the type's name string.
     * Type 174 gets empty titles, and a zero type with no names uses the s201 string.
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
                // If no string exists for the type, the id is 0 and the titles are left as they
                // were.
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
        // showDetailIconImage recycles this TypedArray, so it must not be used after the call.
        showDetailIconImage(transToolType,typed);
    }

    /**
     * Gives the pager a 16:9 height from the screen width; for example width 1080 gives 1080 ×
     * 0.5625 = 607.5, cast to 607.
     */
    public void initViewP(int widthPixels, int showMaxHeight) {
        this.showMaxHeight = showMaxHeight;
        screenHeight = Tools.getScreenHeight(mContext);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) poiViewpager
                .getLayoutParams();
        // The pager's layout params must be FrameLayout.LayoutParams, since the cast above assumes
        // that parent.
        params.height = (int) (widthPixels * 0.5625);
        poiViewpager.setLayoutParams(params);
        if (picOverlayLayout != null) {
            FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) picOverlayLayout.getLayoutParams();
            overlayParams.height = params.height;
            picOverlayLayout.setLayoutParams(overlayParams);
        }
        if (fl_photo_buttons != null) {
            fl_photo_buttons.setLayoutParams(params);
        }

        if (llTakePicture != null) {
            if (lookDetail != null && lookDetail.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams takePicParams = (FrameLayout.LayoutParams) llTakePicture.getLayoutParams();
                // When the look-detail link is visible the take-picture block is 60dp shorter (two
                // 30dp margins), so it does not cover the link.
                takePicParams.height = params.height - Tools.dip2px(mContext, 30) * 2;
                llTakePicture.setLayoutParams(takePicParams);
            } else {
                llTakePicture.setLayoutParams(params);
            }

        }
    }

    /**
     * Screen height is read again after a rotation, since the stored value would otherwise keep
     * the old orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = Tools.getScreenHeight(mContext);
    }

    /**
     * Wires the photo/text header: author, time, city, description, avatar, pager and address. A
     * description click forwards to the author block, which opens InformationActivity from
     * onClick.
     */
    private void initPhotoInfoView(View picInfoView) {
        actionBarView = picInfoView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        userLaout = picInfoView.findViewById(com.synoria.worldlist.R.id.user_layout);
        userLaout.setOnClickListener(this);
        userNameTv = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.user_name_tv);
        userTimeTv = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.time_tv);
        userCityTv = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.city_tv);
        userDescTv = (CustomUrlTextView) picInfoView.findViewById(com.synoria.worldlist.R.id.user_desc);
        // The description shows at most five lines and ends with an ellipsis when longer.
        userDescTv.setMovementMethod();
        userDescTv.setMaxLines(5);
        userDescTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        userDescTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLaout.performClick();
            }
        });
        llTakePicture = picInfoView.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        userAvatarImg = (CircleImageView) picInfoView.findViewById(com.synoria.worldlist.R.id.user_img);
        poiViewpager = (ViewPager) picInfoView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);
        addressTextView = (TextView) picInfoView.findViewById(com.synoria.worldlist.R.id.show_user_address);
        picInfoView.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);
    }

    /**
     * Wires the general header: recommend bar, score, names, base info, pager, taxi button and the
     * distance line.
     */
    private void initGeneraTopView(View contentView){


        recommendPoiBottomView=(RecommendPoiBottomView)contentView.findViewById(com.synoria.worldlist.R.id.recommend_poi_bottom_view);
        recommendPoiBottomView.setInfoBarItem(infoItem);
        recommendPoiBottomView.setDetailItemClickListener(clickListener);
        recommendPoiBottomView.setDetailViewCallBack(detailCallBack);
        // Like changes from the recommend bar are mirrored to the base info view and the regular
        // bottom bar.
        recommendPoiBottomView.setChangeCallback(new PoiBottomInfoView.ChangeCallback() {
            @Override
            public void onFavoriteChange() {
                isExistFavorite();
            }

            @Override
            public void onLikeChange(boolean bLike) {
                poiBaseInfoView.setLikeView(bLike);
                poiBottomInfoView.setLike(bLike);
            }
        });

        recommendPoiBottomView.setIsShowPreImg(isShowLeftBtn);
        recommendPoiBottomView.setIsShowNextImg(isShowRightBtn);


        // recommended POIs show the recommend bottom bar instead of the regular one
        if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)&&!isHelicopterMode()){
            // Recording the hidden state keeps setTopInfoAlpha from showing the regular bar again
            // when the page opens fully.
            recommendPoiBottomView.setVisibility(VISIBLE);
            poiBottomInfoView.setVisibility(GONE);
            isShowPoiBottomInfoView=false;
        }


        picOverlayLayout = contentView.findViewById(com.synoria.worldlist.R.id.pic_overlay_layout);

        pageSelectView = (PageSelectView) contentView.findViewById(com.synoria.worldlist.R.id.pageSelectView);
        picScoreTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.score_tv);
        // Shows a placeholder score of 5.0 until reviewsViewCallback replaces it; the span shrinks
        // only the unit after "5.0 ".
        DecimalFormat df = new DecimalFormat("##0.0");
        final double temp=5;
        final String scoreStr =df.format(temp);
        String scoresUnit = mContext.getString(R.string.sScore);
        String srcStr = scoreStr + " " + scoresUnit;
        SpannableString smessageSString = new SpannableString(srcStr);
        smessageSString.setSpan(new AbsoluteSizeSpan(12, true), (scoreStr + " ").length(), srcStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        picScoreTv.setText(smessageSString);
        read_layout = contentView.findViewById(com.synoria.worldlist.R.id.read_layout);
        read_tv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.read_tv);

        picShowPoiNameStarLayout = contentView.findViewById(com.synoria.worldlist.R.id.poi_name_star_layout);
        picShowPoiNameTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.poi_name_tv);

        picShowHotelStarContainer = (LinearLayout) contentView.findViewById(com.synoria.worldlist.R.id.pic_hotel_star_container);

        taxiIconLayout = contentView.findViewById(com.synoria.worldlist.R.id.taxi_icon_layout);

        baseInfoPoiNameTv = (TextView) contentView.findViewById(com.synoria.worldlist.R.id.base_info_poi_name_tv);
        poiBaseInfoView = (PoiBaseInfoView) contentView.findViewById(com.synoria.worldlist.R.id.poi_base_info_view);
        poiBaseInfoView.setInfoBarItem(infoItem);
        poiBaseInfoView.setSearchOrModifyView();
        poiBaseInfoView.setPoiBaseBtnClickCallback(poiBaseBtnClickCallback);

        actionBarView = contentView.findViewById(com.synoria.worldlist.R.id.actionbarLayout);
        llTakePicture = contentView.findViewById(com.synoria.worldlist.R.id.ll_take_pitcure);
        poiViewpager = (ViewPager) contentView.findViewById(com.synoria.worldlist.R.id.poi_pager);
        poiViewpager.setOnPageChangeListener(viewPageChangeListener);

        taxiImage = (ImageView) contentView.findViewById(com.synoria.worldlist.R.id.taxi_icon_btn);
        taxiImage.setOnClickListener(this);

        topBigSponsorImg = (ImageView) contentView.findViewById(com.synoria.worldlist.R.id.topBigSponsorImg);
        fl_photo_buttons = contentView.findViewById(com.synoria.worldlist.R.id.fl_photo_buttons);

        contentView.findViewById(com.synoria.worldlist.R.id.take_photo_btn).setOnClickListener(this);
        llTakePicture.setOnClickListener(this);


        this.lookDetail = ((TextView) contentView.findViewById(com.synoria.worldlist.R.id.tv_look_detail));
        this.rlLoudSpeak = ((RelativeLayout) contentView.findViewById(com.synoria.worldlist.R.id.rl_loudspeaker));
        this.ivLoudSpeak = ((ImageView) contentView.findViewById(com.synoria.worldlist.R.id.iv_loudspeaker));
        if (this.lookDetail != null) {
            this.lookDetail.setOnClickListener(this);
        }
        if (this.rlLoudSpeak != null) {
            this.rlLoudSpeak.setOnClickListener(this);
        }


        // Distance is shown only for non-trip POIs and only once a position fix exists; it is
        // measured from CTopWnd.GetCarPosition.
        if (this.infoItem.m_lTripId <= 0 && SynoriaApplication.isPositionSuccess) {
            poiBaseInfoView.setDistanceLayoutVisibility(VISIBLE);
            MPoint currentLocation = CTopWnd.GetCarPosition();
            String distanceString = SearchLogic.getInstance().getDis(((float) this.infoItem.m_fx), ((float) this.infoItem.m_fy), currentLocation.x, currentLocation.y);
            String distString = String.format(mContext.getString(R.string.sDistanceToYou), distanceString);
            // A POI tapped on the map shows only the computed distance; others show poiDistance
            // with the computed distance in brackets.
            if (this.infoItem.isClickMapPOI){
                poiBaseInfoView.setDistanceValueTv(distString);
            }else {
                // A missing poiDistance, or the text "null", hides the distance row, though the
                // text is still set.
                if (this.infoItem.poiDistance==null || this.infoItem.poiDistance.equals("null")){
                    poiBaseInfoView.setDistanceLayoutVisibility(GONE);
                }
                poiBaseInfoView.setDistanceValueTv(this.infoItem.poiDistance + " (" + distString + ")");
            }
        }


        // For types that show a big top icon, the icon replaces the take-picture prompt.
        if (Constant.isPoiPageShowTopIconType(infoItem)) {
            String topIconName = Tools.getPoiTypeWithSubImgId2(infoItem.m_poiSponsorType, infoItem.m_iconName, "");
            if (POITYPE.isSubwayTrainType(infoItem.m_OrigPoitype)) {
                String typeIcon = CTopWnd.ConvertTrainSubwayIcons(infoItem.m_OrigPoitype, infoItem.nAdminId, (int) infoItem.provinceId);
                String iconName = Tools.convertPicName(typeIcon);
                // When ConvertTrainSubwayIcons returns the type number itself, "_w" is appended;
                // for example a type 123 answered with "123" uses the converted name plus "_w".
                if (typeIcon.equals("" + infoItem.m_OrigPoitype)) {
                    topIconName = iconName + "_w";
                } else {
                    topIconName = iconName;
                }
            }
            PoiLogic.getInstance().displayPoiBrandPic(mContext, topIconName, bitmapUtils, topBigSponsorImg, true);
            topBigSponsorImg.setVisibility(View.VISIBLE);
            llTakePicture.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the summary is empty. The animation is posted to a new Handler, so it
     * starts after the current message finishes.
     */
    public void startPlayInfoVoice() {
        if (!TextUtils.isEmpty(this.poiDetailInfoBean.m_strSummary)) {
            PlayVoiceListening.addPlayVoiceListener(listener);
            PoiUtils.startInformationTTS(this.infoItem.m_nPoiId, this.poiDetailInfoBean.m_strSummary);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startVoiceAnim();
                }
            });
        }
    }

    /**
     * The drawable resources must be AnimationDrawables, since getDrawable is cast before start.
     */
    public void startVoiceAnim() {
        if (DateUtils.isDayNight()) {
            ivLoudSpeak.setImageResource(R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) ivLoudSpeak.getDrawable();
            voiceAnimation.start();
        } else {
            ivLoudSpeak.setImageResource(R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) ivLoudSpeak.getDrawable();
            voiceAnimation.start();
        }
    }

    public void stopVoiceAnim() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        // Resets the speaker to the static play icon; the animation reference is kept and stopped
        // again on the next call.
        ivLoudSpeak.setImageResource(R.drawable.icon_voice_play_night);
        typedArray.recycle();
    }

    /**
     * Removes the finish listener, resets the icon and stops speech; the listener is added again
     * by the next startPlayInfoVoice.
     */
    public void stopPlayInfoVoice() {
        PlayVoiceListening.removePlayVoiceListener(listener);
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    /**
     * Adds the travel book row for 902 and the reservation row when the POI is online-only or has
     * an id and is not a photo/text POI, then schedules the partner rows. For example an offline
     * POI with id 5 of a non-photo type gets one row of type 21.
     */
    private void fillRecommendPOIData() {
        if(902 == infoItem.m_OrigPoitype)
        {
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 19;
            dataAdapter.getDataList().add(bean);
        }
        if (infoItem.isLoadOnLineInfo && 902!=infoItem.m_OrigPoitype){
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 21;
            dataAdapter.getDataList().add(bean);
        }else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&infoItem.m_nPoiId!=0&&902!=infoItem.m_OrigPoitype){
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 21;
            dataAdapter.getDataList().add(bean);
        }

        recyclerViewAdapter.notifyDataSetChanged();

        // The partner rows are added 200 ms later by loadBootomDataRunnable, after this refresh.
        mHandler.postDelayed(loadBootomDataRunnable, 200);
    }

    /**
     * Appends the lower rows by viewType and always returns true. For example an online POI with
     * id 7, no trip, not photo/text and no sponsor gets rows 22, 5, 27, 28 and 29.
     * poiDetailInfoBean must be set.
     */
    private boolean fillPartnerNearby() {

        if(dataAdapter==null||dataAdapter.getDataList()==null){
            return true;
        }

        // The online branch also starts the online nearby searches; it does not notify the adapter
        // itself, so its rows appear with a later refresh such as the one in loadOnlineNearbyRun.
        if(poiDetailInfoBean.isOnLineInfo) {

            if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&902!=infoItem.m_OrigPoitype&&!Constant.isStreetOrRoad(infoItem.m_OrigPoitype)) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 22;
                dataAdapter.getDataList().add(bean);
            }
            if (infoItem.m_lTripId != 0) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 20;
                dataAdapter.getDataList().add(bean);
            }
            // Online details add row type 5 when the POI has an id; offline details add it when
            // the item is not online-only.
            if (infoItem.m_nPoiId != 0) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 5;
                dataAdapter.getDataList().add(bean);
            }
            //增加赞助图标
            if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
                // Sponsor rows need a positive brand type; the row carries sponsor type, POI type,
                // icon name and brand type for the adapter.
                if(infoItem.m_brandtype>0){
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.setM_poiSponsorType(infoItem.m_poiSponsorType);
                    bean.setM_OrigPoitype(infoItem.m_OrigPoitype);
                    bean.setM_sStaticName(infoItem.m_iconName);
                    bean.setM_brandtype(infoItem.m_brandtype);
                    bean.viewType = 26;

                    dataAdapter.getDataList().add(bean);
                }
            }

            //最后几个item
            RecommendPOIBean bean = new RecommendPOIBean();
            // Rows 27 and 28 are added for every POI; row 29 only when the page is not part of a
            // trip.
            bean.viewType = 27;
            dataAdapter.getDataList().add(bean);

            RecommendPOIBean bean2 = new RecommendPOIBean();
            bean2.viewType = 28;
            dataAdapter.getDataList().add(bean2);
            //非旅游图界面显示搜索更多内容
            if(infoItem.m_lTripId==0){
                RecommendPOIBean bean3 = new RecommendPOIBean();
                bean3.viewType = 29;
                dataAdapter.getDataList().add(bean3);
            }

            // Runs the recommendation search, which in turn starts the sponsor search.
            fillOnlinePlaceNearby();

        }else {

            // The offline branch appends the same fixed rows, refreshes at once, then asks
            // PlacePatnerView for neighbours.
            if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&902!=infoItem.m_OrigPoitype&&!Constant.isStreetOrRoad(infoItem.m_OrigPoitype)) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 22;
                dataAdapter.getDataList().add(bean);
            }
            if (infoItem.m_lTripId != 0) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 20;
                dataAdapter.getDataList().add(bean);
            }
            if (!infoItem.isLoadOnLineInfo) {
                RecommendPOIBean bean = new RecommendPOIBean();
                bean.viewType = 5;
                dataAdapter.getDataList().add(bean);
            }
            //增加赞助图标
            if(Constant.isSponsorType(infoItem.m_poiSponsorType)){
                if(infoItem.m_brandtype>0){
                    RecommendPOIBean bean = new RecommendPOIBean();
                    bean.setM_poiSponsorType(infoItem.m_poiSponsorType);
                    bean.setM_OrigPoitype(infoItem.m_OrigPoitype);
                    bean.setM_sStaticName(infoItem.m_iconName);
                    bean.setM_brandtype(infoItem.m_brandtype);
                    bean.viewType = 26;

                    dataAdapter.getDataList().add(bean);
                }
            }

            //最后几个item
            RecommendPOIBean bean = new RecommendPOIBean();
            bean.viewType = 27;
            dataAdapter.getDataList().add(bean);

            RecommendPOIBean bean2 = new RecommendPOIBean();
            bean2.viewType = 28;
            dataAdapter.getDataList().add(bean2);
            //非旅游图界面显示搜索更多内容
            if(infoItem.m_lTripId==0){
                RecommendPOIBean bean3 = new RecommendPOIBean();
                bean3.viewType = 29;
                dataAdapter.getDataList().add(bean3);
            }

            recyclerViewAdapter.notifyDataSetChanged();
            try {
                // Any exception while creating PlacePatnerView is caught and no neighbour rows are
                // added.
                placePartnerView = new PlacePatnerView(mContext, infoItem,
                        new LoadDataCallBack() {

                            @Override
                            public void loadDataSuccess(List<RecommendPOIBean[]> recommendLists) {
                                if (recommendLists != null) {

                                    // Only a result of exactly two arrays is used: the first
                                    // becomes viewType 1 rows, the second viewType 2 rows,
                                    // appended in that order.
                                    if (recommendLists.size() == 2) {
                                        List<RecommendPOIBean> NbrList = PoiUtils.recommendPOIArrsToListByViewType(recommendLists.get(0), 1);
                                        List<RecommendPOIBean> comparisonList = PoiUtils.recommendPOIArrsToListByViewType(recommendLists.get(1), 2);
                                        if (comparisonList != null) {
                                            NbrList.addAll(comparisonList);
                                        }
                                        // The adapter may already be gone after recycleView, so
                                        // rows are added only if it still exists.
                                        if (PoiDetailInfoItemView.this.dataAdapter != null && PoiDetailInfoItemView.this.dataAdapter.getDataList() != null) {
                                            PoiDetailInfoItemView.this.dataAdapter.getDataList().addAll(NbrList);
                                            PoiDetailInfoItemView.this.recyclerViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
            }
            catch(Exception e) {}
        }

        return true;
    }
	/**
	 * Searches around the POI's latitude and longitude in the request language; rows go to
	 * partnerList and reach the list through loadOnlineNearbyRun.
	 */
	public void fillOnlinePlaceNearby(){
		int lan=Tools.getRequestLanguage();
		OnlineMapLogic.getInstance().asyncSearchByRecommAround("", latLngPoint.dlat, latLngPoint.dlng,
				100000, 0, 5, lan, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object data, boolean bLocalData) {
						// The sponsor search starts before this result is handled. Both searches
						// append their rows to partnerList, so neither replaces the other.
						fillOnLinePartnerNeaby();
						// Only results flagged as local data and shaped as BasePoiSearcBean with
						// an OnlineObjBean are used; anything else adds no rows.
						if(bLocalData&&data!=null&&data instanceof BasePoiSearcBean){
							BasePoiSearcBean basePoiSearcBean=(BasePoiSearcBean)data;
							if(basePoiSearcBean.getObj()!=null&&basePoiSearcBean.getObj() instanceof OnlineObjBean){
								OnlineObjBean onlineObjBean=(OnlineObjBean)basePoiSearcBean.getObj();
								List listPois=onlineObjBean.getPoilist();
								List listGuide=onlineObjBean.getGuidelist();
								List<RecommendPOIBean> recomendlist=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),listPois, listGuide,true);
								PoiLogic.getInstance().setRecommendPOiViewType(recomendlist, 1);
								// partnerList is appended here on the callback under its lock and
								// drained later by loadOnlineNearbyRun through mHandler.
								// title row shown above the list
								RecommendPOIBean title=new RecommendPOIBean();
								title.viewType=3;
								// The title row goes first, so one more row is added than the
								// results, for example 5 rows for 4 results. viewType 3 here and
								// 4 in the sponsor search mark which search added the rows.
								synchronized (partnerList) {
									partnerList.add(title);
									partnerList.addAll(recomendlist);
								}
								mHandler.post(loadOnlineNearbyRun);
							}
						}
					}
					
					@Override
					public void onFailure(Exception error,String msg) {
						fillOnLinePartnerNeaby();
					}
				});
	}
	/**
	 * Searches sponsored places around the same point; its rows are marked viewType 2 under a
	 * title of type 4.
	 */
	public void fillOnLinePartnerNeaby(){
		int lan=Tools.getRequestLanguage();
		OnlineMapLogic.getInstance().asyncSearchAroundSponsor("", latLngPoint.dlat, latLngPoint.dlng,
				100000, 0, 5,lan, new OnlineMapLogic.OnlineMapCallback() {
					@Override
					public void onSuccess(Object data,boolean bLocalData) {
						// Same acceptance test as the recommendation search: local data wrapped in
						// a BasePoiSearcBean holding an OnlineObjBean.
						if(bLocalData&&data!=null&&data instanceof BasePoiSearcBean){
							BasePoiSearcBean basePoiSearcBean=(BasePoiSearcBean)data;
							if(basePoiSearcBean.getObj()!=null&&basePoiSearcBean.getObj() instanceof OnlineObjBean){
								OnlineObjBean onlineObjBean=(OnlineObjBean)basePoiSearcBean.getObj();
								List listPois=onlineObjBean.getPoilist();
								List listGuide=onlineObjBean.getGuidelist();
								List<RecommendPOIBean> recomendlist=PoiUtils.getRecommendBeanByPoiGuideList(onlineObjBean.getAdminlist(),listPois, listGuide,true);
								PoiLogic.getInstance().setRecommendPOiViewType(recomendlist, 2);
								// title row shown above the list
								RecommendPOIBean title=new RecommendPOIBean();
								title.viewType=4;
								synchronized (partnerList) {
									partnerList.add(title);
									partnerList.addAll(recomendlist);
								}
								mHandler.post(loadOnlineNearbyRun);
							}
						}
					}
					
					// A failed sponsor search adds nothing to partnerList.
					@Override
					public void onFailure(Exception error,String msg) {
						
					}
				});
	}
	/**
	 * Fills the photo/text header from the detail bean. bWithImg true, used after online info,
	 * loads the author by m_nUserId; false uses the chat user id when set, else the avatar stored
	 * in the zip package.
	 */
	private void fillPhotoInfoView(boolean bWithImg) {

		if (null == poiDetailInfoBean) {
			return;
		}

		// The speaker button for recommended POIs appears only when there is a summary to speak.
		if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) && !isHelicopterMode()){
			if (!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary)) {
				rlLoudSpeak.setVisibility(VISIBLE);
			} else {
				
				rlLoudSpeak.setVisibility(GONE);
			}
		}

		// The read counter is shown for POIs that are neither 902 nor online photo/text POIs.
		if (902 != infoItem.m_OrigPoitype
				&& (!Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId))) {
			if(topView != null){
				topView.findViewById(com.synoria.worldlist.R.id.show_read_layout).setVisibility(VISIBLE);
				TextView readValue = (TextView)topView.findViewById(com.synoria.worldlist.R.id.read_value);
				readValue.setText(""+poiDetailInfoBean.m_nReadNum);
			}
		}


		if (902 != infoItem.m_OrigPoitype) {
			if (!TextUtils.isEmpty(infoItem.m_sContent)) {
                userDescTv.setText(infoItem.m_sContent);
			}
			// The description, when present, is set after m_sContent and so replaces it.
			if (!TextUtils.isEmpty(poiDetailInfoBean.m_strDescription)) {
				userDescTv.setText(poiDetailInfoBean.m_strDescription);
                userDescTv.setTextLongClick(poiDetailInfoBean.m_strDescription);
			}
			if (!TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)) {
				addressTextView.setText(" "+poiDetailInfoBean.m_strAddress);
			}
		} else {
			View addressView = view.findViewById(com.synoria.worldlist.R.id.user_address_view);
			if (addressView != null) {
				addressView.setVisibility(View.GONE);
			}
			View userDescriptionView = view.findViewById(com.synoria.worldlist.R.id.user_desc);
			if (userDescriptionView != null) {
				userDescriptionView.setVisibility(View.GONE);
			}
		}

		userNameTv.setText(poiDetailInfoBean.m_strUser);
		// A date of 0 or less shows no time.
		userTimeTv.setText(poiDetailInfoBean.m_lDateTime>0?Tools.getChatShowTimeStr(mContext, poiDetailInfoBean.m_lDateTime):"");

		if (bWithImg) {
            long userId = poiDetailInfoBean.m_nUserId;
            Tools.fillUserInfo(mContext, userId, userNameTv, userAvatarImg, null);
		} else {
			if (infoItem.m_lBoobuzUserId != 0) {
				poiDetailInfoBean.m_nUserId = infoItem.m_lBoobuzUserId;
                Tools.fillUserInfo(mContext, poiDetailInfoBean.m_nUserId,  userNameTv, userAvatarImg, null);
			} else {
                String zipPicNameNew = Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId);
                Tools.getPoiZipPicByPathInTask(userAvatarImg, zipPicNameNew, poiDetailInfoBean.m_sUserPhotoZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
			}
		}
		// The avatar opens a contact page only for online POIs with a positive user id; otherwise
		// a toast says there is no personal page.
		userAvatarImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long userId = poiDetailInfoBean.m_nUserId;
				if (poiDetailInfoBean.m_bOnlinePOI) {
					if (userId>0) {
						ContactLogic.getInstance().jump2contactInfoPage(mContext, userId, null, null,0);
					} else {
						Tools.showToast(R.string.sNoPersoanlPage);
					}
				} else {
					Tools.showToast(R.string.sNoPersoanlPage);
				}
			}
		});
	}
	/**
	 * Fills phone, address and category in the base info view; the category comes from cuisine,
	 * hotel stars, sponsor type, recommended type or the plain POI type, in that order of checks.
	 */
	private void fillGeneraTopInfo() {
		if (poiDetailInfoBean != null) {
			// phone number
			if (TextUtils.isEmpty(poiDetailInfoBean.m_telephone)) {
				// With no phone number the row is hidden; with one it is shown only when
				// m_bShowTelOnTop is set.
				poiBaseInfoView.setPhoneNumberLayoutVisibility(View.GONE);
			}else {
				if (poiDetailInfoBean.m_bShowTelOnTop) {
					poiBaseInfoView.setPhoneNumberLayoutVisibility(View.VISIBLE);
				}
			}
			// address
			if (TextUtils.isEmpty(poiDetailInfoBean.m_strAddress)) {
				poiBaseInfoView.setAddressLayoutVisibility(View.GONE);
			} else {
				poiBaseInfoView.setAddressValueTv(poiDetailInfoBean.m_strAddress);
			}

			if (Constant.IsRecom_RESTAURANT(infoItem.m_poiRecommendedType)) {
				if (poiDetailInfoBean.m_nStarCusine != 0) {
					// cuisine names are string resources named "s" + (10000 + cuisine id)
					int resid = 10000 + poiDetailInfoBean.m_nStarCusine;
					// getIdentifier returns 0 for a missing name and getString(0) throws, so an
					// unknown cuisine id such as 7 (looking for s10007) drops into the catch and
					// the type name is used.
					try {
						String temp ="" + mContext.getString(mContext.getResources().getIdentifier("s" + resid, "string", mContext.getPackageName()));
						poiBaseInfoView.setCategoryTypeTv(temp);
					} catch (Exception e) {
						if (infoItem.m_poiRecommendedType != 0) {
							setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
						} else {
							setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
						}
					}

				} else {
					if (infoItem.m_poiRecommendedType != 0) {
						setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
					} else {
						setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
					}
				}
			} else if (Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)) {
				// A non-zero star value draws the stars and hides the text category instead.
				if (poiDetailInfoBean.m_nStarCusine != 0) {
					picShowHotelStarContainer.setVisibility(View.VISIBLE);
					showHotelStar(picShowHotelStarContainer,poiDetailInfoBean.m_nStarCusine);
					poiBaseInfoView.setHotelStarRatingbar(poiDetailInfoBean.m_nStarCusine);
					poiBaseInfoView.setCategoryTypeTvVisibility(GONE);
				} else{
						setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
				}

			} else if (Constant.isSponsorType(infoItem.m_poiSponsorType)) {
				// Sponsored POIs are labelled by the detail bean's own POI type rather than the
				// item's.
				setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), poiDetailInfoBean.m_nOrigPoiType);
			} else if (infoItem.m_poiRecommendedType != 0) {
					setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_poiRecommendedType);
			} else {
				setTypeByPoitype(poiBaseInfoView.getCategoryTypeTv(), infoItem.m_OrigPoitype);
			}
			// Trip POIs always read sTrip, overriding any category set above.
			if (infoItem.m_lTripId!=0) {
                poiBaseInfoView.setCategoryTypeTv(mContext.getString(R.string.sTrip));
			}
			// The phone number text is set only when it is meant to show at the top.
			if (poiDetailInfoBean.m_bShowTelOnTop) {
				poiBaseInfoView.setPhoneNumberValueTv(poiDetailInfoBean.m_telephone);
			}
		}
	}

    /**
     * Builds recordBean and wires the action areas by POI kind: travel book, trip, traffic sign,
     * online photo/text, or general. Ends by giving the list adapter bottomBookView when a bottom
     * view was found.
     */
    private void initActionBar(){    
    	// A new record is built on each call, so the id and resource type always match the current
    	// detail bean.
    	recordBean = new LikeRecordBean();
        //online poi
    	if(poiDetailInfoBean.m_bOnlinePOI && infoItem.m_OrigPoitype!=902&&infoItem.m_OrigPoitype!=901)
    	{
    		// Online POIs other than 901 and 902 show the navigation button; its click goes to
    		// detailCallBack through onClick.
    		if(topView!=null){
				View v=topView.findViewById(com.synoria.worldlist.R.id.layout_navigation);
				if(v!=null){
					v.setVisibility(View.VISIBLE);
					v.setOnClickListener(this);
				}
    		}
    		// Online POIs are recorded by server id, all others by the local POI id.
    		recordBean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
        }else{
        	recordBean.setPoiId(infoItem.m_nPoiId);
        }
        recordBean.setUserId(SettingUtil.getInstance().getUserId());
        recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
    
        //according to type
        if(infoItem.m_nPoiId != 0 || Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype))
        {
             // The travel book summary opens TravelBookDetailActivity with the loaded travel book
             // bean.
             if(infoItem.m_OrigPoitype == 902){
		          View summaryView= topView.findViewById(com.synoria.worldlist.R.id.layoutSummary);
		          summaryView.setVisibility(View.VISIBLE);
		          summaryView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							jumpToTravelBook();
					}
				});
		          recordBean.setPoiResourceType(-4);
		     	  bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
		          boolean frdflag = isOpen;
		          this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
		     } else if(infoItem.m_lTripId != 0)
		     {
		    	  View vieww=topView.findViewById(com.synoria.worldlist.R.id.trip_itinerary_layout);
		    	  vieww.setVisibility(View.VISIBLE);
		    	  vieww.setOnClickListener(this);
		    	  recordBean.setPoiResourceType(-4);

		    	  	// A trip with a booking id shows the booking bar in place of the like button;
		    	  	// without one the like button stays.
		    	  	if(!TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)){
		    	  		this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
		    	    	this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
			            boolean frdflag = isOpen;
		    	    	this.bottomInfoView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
		    	    	bottomInfoView.setVisibility(View.VISIBLE);
		    	    	bottomInfoView.setClickable(true);
		    	        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		    	        bottomInfoView.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_bottom_bar_bg));
		    	        typedArray.recycle();
		    	    	bottomInfoView.setOnClickListener(this);
		    	  	}else{
		    	  		this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
			            boolean frdflag = isOpen;
			            this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
		    	  	}
		          
		          this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);  
		    } else if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)){
		    	// Traffic signs hide the whole action bar.
		    	if(actionBarView!=null)
		    		actionBarView.setVisibility(View.GONE);
	    	    // The second call overwrites the first, so the record keeps -3, the TRAFFIC_LIKE
	    	    // value.
	    	    recordBean.setPoiResourceType(-2);
	    	    recordBean.setPoiResourceType(-3);
			    
	      } else  if(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId)) {
	    	  // The read counter appears only when the item already has online info.
	    	  if (infoItem.m_bHasOnlineInfo) {
			      this.topView.findViewById(com.synoria.worldlist.R.id.view_number_layout).setVisibility(View.VISIBLE);
				  TextView view = (TextView) this.topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				  if(view!=null){
					  view.setText(""+infoItem.m_nReadNum);
				  }
	    	  }
	    	  this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
	          boolean frdflag = isOpen;
	          this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setOnClickListener(this);
	          this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);	              
		    }else {   	
		    	 // Posts IS_EXIST_FAVORITE to mHandler, so mHandler must exist before this branch runs.
		    	 isExistFavorite();     	 
        	    // Plain trip POIs without a booking id, and travel books, only look up the bottom
        	    // view here.
        	    if((infoItem.m_OrigPoitype == 901&&TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) || 902 == infoItem.m_OrigPoitype)
                {
        	    	this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
                    boolean frdflag = isOpen;
                }
        	    this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);
        	    recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
        	    // Classic POIs that are not recommended get the info bar; recommended POIs get the
        	    // booking bar, labelled sStore for shopping.
        	    if(Constant.IsClassicPoiType(poiDetailInfoBean.m_lServerPoiId, infoItem.m_OrigPoitype) && !Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)){
		    	   this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
		    	   this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
                    boolean frdflag = isOpen;
                   this.bottomInfoView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_info);
                   bottomInfoView.setVisibility(View.VISIBLE);
                   bottomInfoView.setOnClickListener(this);
	            }else if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)){
	                // The booking bar starts unclickable; loadUpdatePoi changes clickability only
	                // on bottomInfoView.
	                this.view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);
	            	this.bottomView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
					boolean frdflag = isOpen;
	                this.bottomBookView = this.view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
	                bottomBookView.setVisibility(View.VISIBLE);
	                bottomBookView.setClickable(false);
	                if(Constant.IsRecom_SHOPPING(infoItem.m_poiRecommendedType)){
	                	TextView tv = (TextView)this.view.findViewById(com.synoria.worldlist.R.id.textview_booking);
	                	tv.setText(R.string.sStore);
	                }
	                // Attraction and hotel booking bars get the themed bar background.
	                if(Constant.IsRecom_ATTRACTION(infoItem.m_poiRecommendedType)||Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)){
	                    TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
	                    bottomBookView.setBackgroundDrawable(typedArray.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_bottom_bar_bg));
	                    typedArray.recycle();
	                }	               
        	    }
        	   
            }
        }
        
        // The adapter gets bottomBookView, which can still be null when only bottomView was found.
        if (dataAdapter != null && bottomView != null) {
        	dataAdapter.setBottomView(bottomBookView);
		}
    }
    
    /**
     * An id of -1 or 0 means no favorite record. The result goes to mHandler as IS_EXIST_FAVORITE with a
     * Boolean payload.
     */
    public void isExistFavorite(){
    	// The lookup needs the detail bean; the Boolean result is handled on mHandler.
    	favoriteDbId = OnlineRecordLogic.isExistFavorite(poiDetailInfoBean);
    	boolean exist=favoriteDbId!=-1&&favoriteDbId!=0;
    	mHandler.sendMessage(mHandler.obtainMessage(IS_EXIST_FAVORITE, exist));
    }
    
    /**
     * A like is matched by user id, static name and static coordinates truncated to int. The
     * result is posted as IS_EXIST_LIKE.
     */
    public void isExistLike(){
    	poiLikeRecordBean = new PoiLikeRecordBean();
		poiLikeRecordBean.setSelfId(SettingUtil.getInstance().getUserId());
		poiLikeRecordBean.setStaticLat((int)infoItem.m_nStaticLat);
		poiLikeRecordBean.setStaticLng((int)infoItem.m_nStaticLng);
		poiLikeRecordBean.setStaticName(infoItem.m_sStaticName);
		// The result is also kept in isLike before being posted.
		isLike = PoiLikeOperDb.getInstance().hasPoiLikeRecord(poiLikeRecordBean);
		mHandler.sendMessage(mHandler.obtainMessage(IS_EXIST_LIKE, isLike));
    }
    
    
    /**
     * travelBookDetailBean is only loaded for type 902, so other types pass null as the book.
     */
    public void jumpToTravelBook(){
    	Intent intent =new Intent();
		intent.setClass(mContext, TravelBookDetailActivity.class);
		intent.putExtra("title", infoItem.m_strSimpleName);
		intent.putExtra("travelBookBean", travelBookDetailBean);
		intent.putExtra("infoBarItem", infoItem);
		mContext.startActivity(intent);
	}

	/**
	 * true shows the route icon container for ordinary POIs and the social container only for
	 * photo/text and 902; traffic signs and photo/text POIs get both hidden. false hides both.
	 */
	public void setDetailIconIsShow(boolean isShow){
		/*最上面按钮*/
		if(isShow){
			if(Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)||Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)){
				if(detail_iconbutton_container.getVisibility() == View.VISIBLE){
					detail_iconbutton_container.setVisibility(View.GONE);
				}
				if(detail_iconbutton_social_container.getVisibility() == View.VISIBLE){
					detail_iconbutton_social_container.setVisibility(View.GONE);
				}
	    	}else{
	    		if(detail_iconbutton_container.getVisibility() == View.GONE){
	    			detail_iconbutton_container.setVisibility(View.VISIBLE);
	    		}
	    		if(detail_iconbutton_social_container.getVisibility() == View.GONE){
	    			if(Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||infoItem.m_OrigPoitype == 902){
	    				detail_iconbutton_social_container.setVisibility(View.VISIBLE);
	    			}
	    		}
	    	}
		}else{
			if(detail_iconbutton_container.getVisibility() == View.VISIBLE){
				detail_iconbutton_container.setVisibility(View.GONE);
			}
			if(detail_iconbutton_social_container.getVisibility() == View.VISIBLE){
				detail_iconbutton_social_container.setVisibility(View.GONE);
			}
		}
	}
	
	  /**
	   * Sets the same path selector on the route and taxi buttons whatever the first argument,
	   * then recycles the TypedArray, so callers must pass a fresh one each time.
	   */
	  public void showDetailIconImage(int currentPoiId,TypedArray typedArray){
          detailIconBtn.setImageResource(R.drawable.selector_map_path);
          if(taxiImage!=null){
              taxiImage.setImageResource(R.drawable.selector_map_path);
          }
          typedArray.recycle();
	}

	/**
	 * Skipped once online photos are shown, so the type icon does not replace them.
	 */
	private void setPoiIcon(ImageView icon, boolean isDayNight,boolean isLoadColor){
		if(isHavaOnLinePicture){
			return;
		}
		PoiLogic.getInstance().setDetailPagePoiIcon2(mContext, null, icon, infoItem, isDayNight,false);
	}
	
	/**
	 * Builds a lookup token from the coordinates rounded toward zero to a multiple of 10 plus the
	 * static name; for example 12345.6 and 67890.2 give "12340;67890;" followed by the name.
	 * Logged-in users use the chat endpoint, others the plain one.
	 */
	private void loadCallcenterInfo(){
		double xCoor = infoItem.m_fx;
		// Rounding to tens makes nearby coordinates of the same place give the same token; for
		// negatives it rounds toward zero, so -12345.6 gives -12340.
		int xCoor2 = (int)((xCoor/10))*10;
		String xText = ""+xCoor2;
		double yCoor = infoItem.m_fy;
		int yCoor2 = (int)(yCoor/10)*10;
		String yText = ""+yCoor2;
		String tmpStr = xText + ";" + yText + ";" + infoItem.m_sStaticName;
		String token = SHA1Util.getBase64(tmpStr);
		// A logged-in user gets a full ConversationBean for the chat button; an anonymous user
		// only learns the call center's user id.
		if(SettingUtil.getInstance().getUserId()>0){
			ChatHttpImp.getPoiCallcenterInfoByPoiId(token, new ChatHttpImp.ChatCallback() {
				
				@Override
				public void onSuccess(Object obj, boolean isResponseOK) {
					if(isResponseOK){
						String response = (String) obj;
						JSONObject j = null;
						try {
						    j = new JSONObject(response);
								
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(j==null){
							return;
						}
						// The call center data sits under "obj"; without it nothing changes.
						JSONObject j2 = j.optJSONObject("obj");
						if(j2!=null){
							conversationBean=new ConversationBean();
							conversationBean.nickName=j2.optString("callcenterName");
							conversationBean.image=j2.optString("callcenterImgurl");
							conversationBean.rid=j2.optLong("callcenterID");
							// ctype 3 matches the value onClick passes to ImTabChatActivity for
							// this conversation.
							conversationBean.ctype=3;
							infoItem.m_lBoobuzUserId=j2.optLong("callcenterJID");
							poiDetailInfoBean.m_lBoobuzUserId=infoItem.m_lBoobuzUserId;
							poiBottomInfoView.setSearchOrModifyView(infoItem);
							poiBaseInfoView.setInfoBarItem(infoItem);
							poiBaseInfoView.setSearchOrModifyView();
							// When the call center is the current user, SHOW_CUSTOMER_SERVICE_BUTTON is sent to
							// mHandler.
							if(infoItem.m_lBoobuzUserId==SettingUtil.getInstance().getUserId()){
								mHandler.sendEmptyMessage(SHOW_CUSTOMER_SERVICE_BUTTON);
							}
						}
					}
				}
				
				@Override
				public void onFailure(Exception error, String msg) {
					
				}
			});
		}else{
			// The anonymous response must have code "1" and a non-empty userId; only then are the
			// bars refreshed with the new user id.
			HttpServicesImp.getInstance().getPoiCallcenterInfoByPoiId(token, new HttpServicesImp.HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String response, boolean isResponseOK) {
					
					try {
						JSONObject j = new JSONObject(response);
						String code = j.optString("code");
						if(TextUtils.equals(code, "1")){
							String userId = j.optString("userId");
							if(!TextUtils.isEmpty(userId)&&infoItem!=null){
								infoItem.m_lBoobuzUserId = Long.parseLong(userId);
								poiDetailInfoBean.m_lBoobuzUserId = Long.parseLong(userId);
								poiBottomInfoView.setSearchOrModifyView(infoItem);
								poiBaseInfoView.setInfoBarItem(infoItem);
								poiBaseInfoView.setSearchOrModifyView();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}
		
	}

	
	
	/**
	 * Must be paired with removeFlushDataListener or recycleView, or the page keeps receiving
	 * flush events after it is gone.
	 */
	public void addFlushDataListener(){
		POIOnlineDataLogic.getInstance().addRecListener(lineDataListener);
	}

	public void removeFlushDataListener(){
		POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
	}
	
	/**
	 * Schedules the lower rows after time milliseconds; lazyDataIsDo keeps them from being added
	 * twice.
	 */
	public void lazyData(long time) {
		mHandler.postDelayed(lazyLoadRunn, time);
	}
	
	/**
	 * Cancels all three row-loading runnables that may still be waiting on mHandler.
	 */
	public void removeLazyRunn() {
		if(lazyLoadRunn!=null){
			mHandler.removeCallbacks(lazyLoadRunn);
		}
		if(loadBootomDataRunnable!=null){
			mHandler.removeCallbacks(loadBootomDataRunnable);
		}
		if(loadOnlineNearbyRun!=null){
			mHandler.removeCallbacks(loadOnlineNearbyRun);
		}
	}

/**
 * Online-only items fetch by kind (travel book, shared POI, trip, favorite or history, hotel
 * summary, guide id) and return; any other item runs getDetailRunn on zorroHandler. The view's tag
 * must be an Integer, since each path unboxes it.
 */
public void getDetailInfo() {
		if (infoItem.isLoadOnLineInfo) {
			int mLanguageCode = Tools.getRequestLanguage();
			// Travel books are always loaded through the travel book request, whatever the other
			// flags say.
			if (infoItem.m_OrigPoitype==902) {//travel book poi
			OnLineRequest.asyncGetTravelBookDetailById(""+infoItem.m_nPoiId,
			infoItem.travelBookPoiIds,infoItem.travelBookSubIds
			,infoItem, new IMergePOIDataCallBack() {		
				@Override
				public void mergeDataCallBack(boolean isOnlineData, POIDetailInfoBean item, InfoBarItem poiItem,
						TravelBookDetailBean travelBookDetailBean) {
					// The bean and loading view are updated even when the data is not online, but
					// nothing is drawn in that case.
					poiDetailInfoBean=item;
					loadingView.setVisibility(View.GONE);
					if (isOnlineData) {
						PoiDetailInfoItemView.this.travelBookDetailBean=travelBookDetailBean;
						mHandler.sendEmptyMessage(FILL_TOP_VIEW);
						// A zero delay still defers lazyLoadRunn until after the current message;
						// only the current page and non-landmarks get the lower rows.
						if(currPos == (Integer)getTag() && !infoItem.isLandMark){
			    			// A zero delay still defers lazyLoadRunn until after the current
			    			// message, so it runs after FILL_TOP_VIEW is queued.
			    			mHandler.postDelayed(lazyLoadRunn,0);
			    		}
					}
				}
			});
			return;
			}
			
			// Shared POIs are looked up by position and static name; without a match the bean is
			// built from infoItem alone.
			if(infoItem.isSharePoi){//if click the share poi,make a request to get detail info
				OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float)infoItem.m_fx, (float)infoItem.m_fy, infoItem.m_sStaticName, mLanguageCode, new OnlineMapLogic.OnlineMapCallback(){
					@Override
					public void onSuccess(Object list, boolean isCanceled) {
						loadingView.setVisibility(View.GONE);
						if (list instanceof BasePoiSearcBean) {
							BasePoiSearcBean obj=(BasePoiSearcBean) list;
							if(obj.getObj()!=null){
								poiDetailInfoBean=PoiUtils.initPoiDetailBean(obj);
								// The item itself is replaced with one filled from the search, so
								// later code reads the server's values.
								infoItem = PoiUtils.changeSearch2InfobarItem(infoItem,obj);
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
								mHandler.sendEmptyMessage(FILL_TOP_VIEW);
								if(currPos == (Integer)getTag() && !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}else{
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
								mHandler.sendEmptyMessage(FILL_TOP_VIEW);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}
						}		
					}
					@Override
					public void onFailure(Exception ex, String message) {
						loadingView.setVisibility(View.GONE);
						poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
						mHandler.sendEmptyMessage(FILL_TOP_VIEW);
						if(currPos == (Integer)getTag() && !infoItem.isLandMark){
							mHandler.postDelayed(lazyLoadRunn,0);
						}
					}
				
				});
				return;
			}

			//if doing an online trip mode
      if(infoItem.m_OrigPoitype==901&&infoItem.m_lTripId!=0){
				// Trip POIs build their tour list and detail from the trip response; a failed or
				// empty response is ignored without hiding the loading view's result.
				OnlineMapLogic.getInstance().asyncGettripDetailById(""+infoItem.m_lTripId, infoItem.poiSequence, mLanguageCode ,new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object list, boolean isOk) {
						loadingView.setVisibility(View.GONE);
						if (isOk&&list!=null) {
							if (list instanceof BasePoiSearcBean) {
								BasePoiSearcBean obj=(BasePoiSearcBean) list;
								if(obj.getObj()!=null){
									if (obj.getObj() instanceof OnlineObjBean) {
										OnlineObjBean onLineObjBean = (OnlineObjBean) obj.getObj();
										TripSpecificDetail tripBean = onLineObjBean.getTrip();			
										List<GuidBaseInfo> guidebasics= onLineObjBean.getGuidelist();
										List<PoiBean> poilists= onLineObjBean.getPoilist();
										tripInfos=PoiUtils.getTripInfo(poilists, guidebasics,mContext);								
										poiDetailInfoBean=PoiUtils.getPoiInfoByTripDetail(tripBean,infoItem,tripInfos);
										poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
										mHandler.sendEmptyMessage(FILL_TOP_VIEW);
										if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
							    			mHandler.postDelayed(lazyLoadRunn,0);
							    		}
									}
								}
							}
						}	
					}
					@Override
					public void onFailure(Exception ex, String message) {
						// On failure the page still shows what infoItem carries.
						loadingView.setVisibility(View.GONE);
						poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
						mHandler.sendEmptyMessage(FILL_TOP_VIEW);
						if(currPos == (Integer)getTag() && !infoItem.isLandMark){
							mHandler.postDelayed(lazyLoadRunn,0);
						}
					}
				});
				return;
			}else if(infoItem.isFavoriteOrHistory && infoItem.m_OrigPoitype != 802 && infoItem.m_OrigPoitype != 801){
				// Favorites and history items other than 801 and 802 are searched by position and
				// name; a failed request only hides the loading view and draws nothing.
				OnlineMapLogic.getInstance().asyncSerchPoiByPositionAndName((float)infoItem.m_fx, (float)infoItem.m_fy, infoItem.m_sStaticName, mLanguageCode, new OnlineMapLogic.OnlineMapCallback(){
					@Override
					public void onSuccess(Object list, boolean isCanceled) {
						loadingView.setVisibility(View.GONE);
						if (list instanceof BasePoiSearcBean) {
							BasePoiSearcBean obj=(BasePoiSearcBean) list;
							if(obj.getObj()!=null){
								poiDetailInfoBean=PoiUtils.initPoiDetailBean(obj);
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
								// A guide result also fills the Expedia fields and replaces the
								// POI id with the server's id.
								if (obj.getObj() instanceof GuidObjBean) {
									GuidObjBean guidBean=(GuidObjBean) obj.getObj();
									PoiBean poi=guidBean.getPoi();
									GuidBaseInfo guidebasic=guidBean.getGuidebasic();
									PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, poi, guidebasic);
									infoItem.m_nPoiId=poi.getId();
								}
								mHandler.sendEmptyMessage(FILL_TOP_VIEW);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}else{
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
								PoiUtils.initExpdiaData(poiDetailInfoBean, infoItem, null, null);
								mHandler.sendEmptyMessage(FILL_TOP_VIEW);
								if(currPos == (Integer) getTag() && !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}
						}		
					}
					@Override
					public void onFailure(Exception ex, String message) {
						loadingView.setVisibility(View.GONE);
					}
				});
				return;
			}else if (!infoItem.isHaveOnlineData&&infoItem.hotelSummary != null) {
				// A hotel summary with no online data is turned into a detail bean locally without
				// any request.
				loadingView.setVisibility(View.GONE);
				poiDetailInfoBean=new POIDetailInfoBean();
				poiDetailInfoBean.isOnLineInfo=true;
				poiDetailInfoBean.m_sBookingId=infoItem.hotelSummary.getHotelId()+"";
				String countryCode = infoItem.hotelSummary.getCountryCode();
				String countryName = Tools.getCountryNameByCode(mContext, countryCode);
				// Address reads "address1, city, country"; for example "1 Main St", "Springfield"
				// and a country code give "1 Main St, Springfield, " followed by that country's
				// name.
				poiDetailInfoBean.m_strAddress=infoItem.hotelSummary.getAddress1()+", "+infoItem.hotelSummary.getCity()+", "+countryName;
				poiDetailInfoBean.m_lLocalPhotoIds=new long[]{};
				poiDetailInfoBean.m_nStarCusine=(int) infoItem.hotelSummary.getHotelRating();
				poiDetailInfoBean.m_poiRecommendedType=infoItem.m_poiRecommendedType;
				poiDetailInfoBean.m_nOrigPoiType=infoItem.m_OrigPoitype;
				poiDetailInfoBean.m_poiSponsorType=infoItem.m_poiSponsorType;
				int poiCityId =CTopWnd.GetPackageIdByPt((float)infoItem.m_fx, (float)infoItem.m_fy);
				poiDetailInfoBean.m_nCityId = poiCityId;
				// Line breaks become spaces before the HTML markup is removed from the summary.
				String notes= infoItem.hotelSummary.getShortDescription().replace("\r\n", " ");
				poiDetailInfoBean.m_strSummary=CommonUtils.removeHtmlFlag(Html.fromHtml(notes).toString());
				mHandler.sendEmptyMessage(FILL_TOP_VIEW);
				if(currPos == (Integer)getTag() && !infoItem.isLandMark){
	    			mHandler.postDelayed(lazyLoadRunn,0);
	    		}
				return;
			}else if(infoItem.m_nPoiId != 0){
				// A POI with a server id is loaded as a guide; the category is computed on
				// zorroHandler, since CTopWnd calls run there.
				OnlineMapLogic.getInstance().asyncGetGuidDetailById(infoItem.m_nPoiId, mLanguageCode, new OnlineMapLogic.OnlineMapCallback() {
					
					@Override
					public void onSuccess(Object list, boolean isCanceled) {
						loadingView.setVisibility(View.GONE);
						if (list instanceof BasePoiSearcBean) {
							BasePoiSearcBean obj=(BasePoiSearcBean) list;
							if(obj.getObj()!=null){
								poiDetailInfoBean=PoiUtils.initPoiDetailBean(obj);
								poiDetailInfoBean=PoiUtils.changeInfobar2PoiDetailbean(infoItem,poiDetailInfoBean);
								// The category is filled in later on zorroHandler, so FILL_TOP_VIEW
								// may be handled before m_nPoiCategory is set.
								CommonApplication.zorroHandler.post(new Runnable() {
									
									@Override
									public void run() {
										int categoryId = CTopWnd.GetCategoryInfoPoiTypes(poiDetailInfoBean.m_nPoiType,false); //get the category
										poiDetailInfoBean.m_nPoiCategory = categoryId;	
									}
								});	
								mHandler.sendEmptyMessage(FILL_TOP_VIEW);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
								
							}else{
								poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
								CommonApplication.zorroHandler.post(new Runnable() {
											
											@Override
											public void run() {

												int categoryId = CTopWnd.GetCategoryInfoPoiTypes(infoItem.m_OrigPoitype,false); //get the category
													poiDetailInfoBean.m_nPoiCategory = categoryId;
											}
										});
								mHandler.sendEmptyMessage(FILL_TOP_VIEW);
								if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
					    			mHandler.postDelayed(lazyLoadRunn,0);
					    		}
							}
						}	
					}
					
					@Override
					public void onFailure(Exception ex, String message) {
						// On failure the bean comes from infoItem alone and the page still draws.
						poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
						mHandler.sendEmptyMessage(FILL_TOP_VIEW);
						if(currPos == (Integer)getTag() && !infoItem.isLandMark){
		    			   mHandler.postDelayed(lazyLoadRunn,0);
		    		    }
					}
				});
				return;
			} else {                   //infoItem.m_nPoiId = 0
				// An item with no id builds its bean from infoItem and, having no return, also
				// posts getDetailRunn below; its lower rows do not depend on currPos.
				loadingView.setVisibility(View.GONE);
				poiDetailInfoBean = PoiUtils.changeInfobar2PoiDetailbean(infoItem,null);
				mHandler.sendEmptyMessage(FILL_TOP_VIEW);
				if(!infoItem.isLandMark){
					mHandler.postDelayed(lazyLoadRunn,0);
				}
			}
		}
		
		//runnable to get detail info
		getDetailRunn = new Runnable() {

			// Runs on zorroHandler and loads the bean from CTopWnd; a null result returns without
			// drawing anything.
			@Override
			public void run() {
				// A city id is looked up only for recommended hotels; other POIs store 0.
				int poiCityId = Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType)?CTopWnd.GetCityIdByPosition((float)infoItem.m_fx, (float)infoItem.m_fy):0;
				if(902==infoItem.m_OrigPoitype){
					travelBookDetailBean=CTopWnd.GetTravelbookDetailInfoById(infoItem.m_nPoiId);
				}

//for favorite poi,get poiID by static info				
				if(infoItem.isFavoriteOrHistory){
					// Favorites and history find their local id from static name and coordinates;
					// a 0 result keeps the existing id.
					StaticPOIInfo mStaticPOIInfo=new StaticPOIInfo();
					mStaticPOIInfo.m_nStaticLng=(int) infoItem.m_nStaticLng;
					mStaticPOIInfo.m_nStaticLat=(int) infoItem.m_nStaticLat;
					mStaticPOIInfo.m_sStaticName=infoItem.m_sStaticName;
					int poiId = CTopWnd.GetPoiIDByStaticInfo(mStaticPOIInfo);
					if (poiId!=0) {
						infoItem.m_nPoiId=poiId;
					}
				}
				// trip id, type, online id and next POI id are all passed so the native lookup can
				// pick the right record.
				poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoItem.m_nPoiId,(float)infoItem.m_fx, (float)infoItem.m_fy,infoItem.m_lTripId,infoItem.m_OrigPoitype,infoItem.m_lOnlinePoiId,infoItem.next_poiId);
				if (poiDetailInfoBean == null)
					return;
				
				// Type 141 carries its administrative id and level from the item.
				if (infoItem.m_OrigPoitype == 141) {
					poiDetailInfoBean.m_nAdminId = infoItem.nAdminId;
		            poiDetailInfoBean.m_nAdminLevel = infoItem.nAdminLevel;
				}
				
//for shared pois,static info
		        if(!TextUtils.isEmpty(infoItem.m_sStaticName)&&TextUtils.isEmpty(poiDetailInfoBean.m_sStaticName)){
		        	// Shared POIs without static data on the bean take it from the item,
		        	// coordinates truncated to int.
		        	poiDetailInfoBean.m_sStaticName=infoItem.m_sStaticName;
		        	poiDetailInfoBean.m_nStaticLat=(int)infoItem.m_nStaticLat;
		        	poiDetailInfoBean.m_nStaticLng=(int)infoItem.m_nStaticLng;
		        }
		        // An x of 0 means no coordinates on the item, so the bean keeps its own.
		        if (infoItem.m_fx!=0) {
		        	poiDetailInfoBean.m_fx = infoItem.m_fx;
		        	poiDetailInfoBean.m_fy = infoItem.m_fy;
				}
		        
				poiDetailInfoBean.name = infoItem.m_strSimpleName;
		        if(poiDetailInfoBean!=null){
		        	poiDetailInfoBean.m_strDescription = poiDetailInfoBean.getDescription();
		        	poiDetailInfoBean.m_strSummary = poiDetailInfoBean.getSummary();
		        	// An empty summary falls back to the item's content text.
		        	if (TextUtils.isEmpty(poiDetailInfoBean.m_strSummary) && !TextUtils.isEmpty(infoItem.m_sContent)) {
		        		poiDetailInfoBean.m_strSummary = infoItem.m_sContent;
					}
		        	poiDetailInfoBean.m_nCityId = poiCityId;
		            
		            // Non-zero recommended and sponsor types from the bean replace the item's, so
		            // later layout checks use them.
		            if (poiDetailInfoBean.m_poiRecommendedType != 0) {
		            	infoItem.m_poiRecommendedType = poiDetailInfoBean.m_poiRecommendedType;
		            }
		            if(poiDetailInfoBean.m_poiSponsorType != 0){
		            	infoItem.m_poiSponsorType = poiDetailInfoBean.m_poiSponsorType;
		            }

		            if (!TextUtils.isEmpty(poiDetailInfoBean.m_sZipFullPath)) {
		            	infoItem.m_sZipFullPath = poiDetailInfoBean.m_sZipFullPath;
					}

					infoItem.m_sBookingId = poiDetailInfoBean.m_sBookingId;
					// Expedia POIs post the item on EventBus with hoverType 1; setViatorPrice uses
					// hoverType 2.
					if(infoItem.IsExpediaPOI()){
						infoItem.isShowHoverBtn = true;
						infoItem.hoverType = 1;
						EventBus.getDefault().post(infoItem);
					}
		        }
		        
		        //if this is shared poi,set onlinePoi to true
		        if(infoItem.isSharePoi){
		        	// Shared POIs are marked online and use the snapshot id as server id; cached
		        	// snapshots use the online POI id.
		        	poiDetailInfoBean.m_bOnlinePOI = true;
		        	poiDetailInfoBean.m_lServerPoiId = infoItem.snapShotId;
		        }else if(infoItem.isCacheSnapShot){
		        	if (poiDetailInfoBean != null) {
		        		poiDetailInfoBean.m_lServerPoiId = infoItem.m_lOnlinePoiId;
		        		poiDetailInfoBean.m_bOnlinePOI = true;
					}
		        
				}
		        
		        if (poiDetailInfoBean!=null) {
					// A trip bean gets the item's trip id and its tour descriptions from CTopWnd.
					tripBean = poiDetailInfoBean.m_tripBean;
					
					if(tripBean != null){
						tripBean.m_lTripId = infoItem.m_lTripId;
						tripInfos = CTopWnd.GetTourPoiDescByIds(tripBean.m_nPoiIds);
					}
				}
		        
		      

		        // Travel books use the POI id as server id and take photos, author and paths from
		        // the travel book bean when it loaded.
		        if(902==infoItem.m_OrigPoitype){
		        	poiDetailInfoBean.m_lServerPoiId = infoItem.m_nPoiId;
		        	poiDetailInfoBean.m_lDateTime = infoItem.m_lDateTime;
		        	if(travelBookDetailBean!=null){
		        		poiDetailInfoBean.m_lLocalPhotoIds = travelBookDetailBean.m_lLocalPhotoIds;
		        		poiDetailInfoBean.m_nPackageId = travelBookDetailBean.m_nPackageId;
		        		poiDetailInfoBean.m_nUserPhotoPicId = travelBookDetailBean.m_nUserPhotoPicId;
		        		poiDetailInfoBean.m_strUser = travelBookDetailBean.m_strUser;
		        		poiDetailInfoBean.m_sOnlineRelativePath = travelBookDetailBean.m_sOnlineRelativePath;
		        	}
		        }
		        
		        if(poiDetailInfoBean != null){
		        	mHandler.sendEmptyMessage(FILL_TOP_VIEW);
		        	if(currPos == (Integer)getTag()&& !infoItem.isLandMark){
			    		mHandler.postDelayed(lazyLoadRunn,0);
			    	}
		        }
			}
		};
		// Placed at the front of zorroHandler's queue, so this page's details load before work
		// queued earlier.
		CommonApplication.zorroHandler.postAtFrontOfQueue(getDetailRunn);
	}
	
	/**
	 * Builds the header from the loaded bean in a fixed order: speaker button, read count,
	 * pictures, action bar, online info request, then either the photo/text block or the general
	 * facts.
	 */
	private void loadTopView()
	{
		if(Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)&&!isHelicopterMode())
		{
			if(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))
			{
				rlLoudSpeak.setVisibility(View.VISIBLE);
			}
			else
				rlLoudSpeak.setVisibility(View.GONE);
		}
		if(read_tv!=null)
		{
			if(Utils.isNetworkConnected())
			{
				// With a network connection the count includes the current view; for example 41 is
				// shown as 42.
				read_tv.setText(""+(poiDetailInfoBean.m_nReadNum+1));
			}
			else
				read_tv.setText(""+poiDetailInfoBean.m_nReadNum);
		}

		getPicture(poiDetailInfoBean);
		initActionBar();
		getPoiOnlineInfo();
		
		if (Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||902 == infoItem.m_OrigPoitype)
			fillPhotoInfoView(false);
		else{
			// The share-information button needs a summary, or opening hours mentioning "shop",
			// besides the POI's type and id; only then is update permission requested.
			boolean bShowShareInformationBtn =false;
			if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId , infoItem.m_OrigPoitype, infoItem.m_lTripId,
					(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary) || (!TextUtils.isEmpty(poiDetailInfoBean.m_sOpeningTime) && poiDetailInfoBean.m_sOpeningTime.contains("shop")))))
				bShowShareInformationBtn = true;
			if(bShowShareInformationBtn&&!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
				getAllowUpdatePoi();
			fillGeneraTopInfo();
		}
	}
	
	/**
	 * Cancels the native detail load if it has not started yet.
	 */
	public void removeGetDetailRunn(){
		CommonApplication.zorroHandler.removeCallbacks(getDetailRunn);
	}

	/**
	 * Posted so it runs after layout; fling(0) stops any fling still running before the smooth
	 * scroll to the top.
	 */
	public void scrollToTop(int showMaxHeight) {
		this.showMaxHeight = showMaxHeight;
		innerScrollView.post(new Runnable() {
			@Override
			public void run() {
				innerScrollView.fling(0);
				innerScrollView.smoothScrollTo(0, 0);
			}
		});
	}
	
	/**
	 * A null response or any code other than 1 shows sSendFail; code 1 shows sSendSuccess. The
	 * dialog is dismissed in every case.
	 */
	private void checkInSuccess(String info){
		if(info == null){
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
			return;
		}
		try {
			JSONObject json = new JSONObject(info);
			int code = json.getInt("code");
			if(code == 1)
				Tools.showToast(R.string.sSendSuccess);
			else{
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
	 * Builds the pager adapter from three sources: the hotel thumbnail for online-only items,
	 * online photo URLs for online beans, or local ids plus linePicture otherwise. The first
	 * thumbnail is stored in sThumbURL for the map download.
	 */
	private void getPicture(POIDetailInfoBean poiBean) {
		if(Constant.isShowShareInformationBtn(poiDetailInfoBean.m_lServerPoiId , infoItem.m_OrigPoitype, infoItem.m_lTripId, 
				(!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))) && !Constant.isPoiPageShowTopIconType(infoItem))
		{
			llTakePicture.setVisibility(View.VISIBLE);
			Debuglog.i("setalp", "getPicture");
		}

		if (poiBean == null) return;
		// Online-only items without online data show at most the hotel summary thumbnail.
		if(infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData)
		{
			List<PhotoInfo> onlinPictures=new LinkedList<PhotoInfo>();
			if(infoItem.hotelSummary!=null)
			{
				PhotoInfo photoinfo=new PhotoInfo();
				photoinfo.setThumUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), true));
				photoinfo.setUrl(CommonUtils.getExpediaPicUrl(infoItem.hotelSummary.getThumbNailUrl(), false));
				onlinPictures.add(photoinfo);
				sThumbURL = photoinfo.getThumUrl();
				downloadPoiPhotoForMap();
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,onlinPictures);
			poiAdapter.setLimited(picLimited);
		}
		else if(poiBean.isOnLineInfo && poiBean.m_lLocalPhotoIds != null && poiBean.m_lLocalPhotoIds.length > 0)
		{
			List<PhotoInfo> onlinPictures=new LinkedList<PhotoInfo>();
			
			// URLs are built only when ids and paths pair up one to one; for example 3 ids with 2
			// paths give an empty pager.
			if(poiBean.m_lLocalPhotoIds.length == poiBean.m_sOnlinePhotoPaths.length)
			{
				for(int i = 0; i < poiBean.m_lLocalPhotoIds.length; i++)
				{
					PhotoInfo photoinfo=new PhotoInfo();
					String onlinePicPath = poiBean.m_sOnlinePhotoPaths[i];
					String picUrl = Tools.getOnlinePicUrl(onlinePicPath, ""+poiBean.m_lLocalPhotoIds[i], false);
					String picThumbUrl = Tools.getOnlinePicUrl(onlinePicPath, ""+poiBean.m_lLocalPhotoIds[i], true);
					photoinfo.setThumUrl(picThumbUrl);
					photoinfo.setUrl(picUrl);
					onlinPictures.add(photoinfo);
					// Only the first photo's thumbnail is downloaded for the map marker.
					if(i == 0){
						sThumbURL = picThumbUrl;
						downloadPoiPhotoForMap();
					}
				}
			}
			poiAdapter = new PoiViewPagerAdapter(mContext, null, 0,onlinPictures);
			poiAdapter.setLimited(picLimited);
		}
		else
		{
			// The offline adapter gets linePicture itself, so online photos added later appear
			// after notifyDataSetChanged.
			poiAdapter = new PoiViewPagerAdapter(mContext, poiBean.m_lLocalPhotoIds, poiBean.m_nPackageId,linePicture);
			poiAdapter.setLimited(picLimited);
			if(poiBean.m_lLocalPhotoIds!=null && poiBean.m_lLocalPhotoIds.length > 0)
			{
				String sOnlinePicThumbPath = Tools.getOnlinePicUrl(poiBean.m_sOnlineRelativePath, ""+poiBean.m_lLocalPhotoIds[0], true);
				sThumbURL = sOnlinePicThumbPath;
				downloadPoiPhotoForMap();
			}
		}
		// Paths are set on the adapter in every case before it is attached below.
		poiAdapter.setZipFullPath(poiBean.m_sZipFullPath);
		poiAdapter.setLocalPhotoPaths(poiBean.m_slocalPhotoPath);
		poiAdapter.setOnlineRelativePaths(poiBean.m_sOnlinePhotoPaths);
		poiViewpager.setOnTouchListener(filpperTouchListener);
		poiAdapter.setOnlineRelativePath(poiBean.m_sOnlineRelativePath);
		poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener(){
			@Override
			public void play() {
				stopAutoPlayThread();
			}
		});

		// A single image opens ImgPreviewActivity at that position; the grid flag opens
		// ShowImageGridViewActivity. Offline beans also pass package id, local ids and paths so
		// the images can be found.
		poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
			@Override
			public void imageClick(boolean flag,int id,List<PhotoInfo> list) {
				stopAutoPlayThread();
				if(!flag){
					Intent intent = new Intent(mContext , ImgPreviewActivity.class);
					intent.putExtra("clickPos", id);
					intent.putExtra("title", infoItem.m_strSimpleName);
					if(poiDetailInfoBean.isOnLineInfo){
						intent.putExtra("linePictures", (Serializable) list);
					}else{
						intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("linePictures", (Serializable) list);
						intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
						intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
					intent.putExtra("title", infoItem.m_strSimpleName);
					if(poiDetailInfoBean.isOnLineInfo){
						intent.putExtra("linePictures", (Serializable) list);
					}else{
						intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("linePictures", (Serializable) list);
						intent.putExtra("zipFullPath", infoItem.m_sZipFullPath);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
					}
					mContext.startActivity(intent);
				}
			}
		});

		// Attaching decides the header: online-only items and POIs with local photos hide the
		// take-picture prompt; POIs with none fall to noPicture.
		if(infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData){
			llTakePicture.setVisibility(View.GONE);
			if(topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(View.GONE);
			poiViewpager.setAdapter(poiAdapter);
		}
		else if (poiBean.m_lLocalPhotoIds != null && poiBean.m_lLocalPhotoIds.length > 0) 
		{
			llTakePicture.setVisibility(View.GONE);
			if(topBigSponsorImg!=null)
				topBigSponsorImg.setVisibility(View.GONE);
			poiViewpager.setAdapter(poiAdapter);
			// Dots and autoplay start only with more than one local photo, and autoplay only on
			// the page on screen.
			if(poiBean.m_lLocalPhotoIds.length > 1){
                pageSelectView.setVisibility(View.VISIBLE);
				pageSelectView.setPageCount(poiAdapter.getCount(), com.synoria.worldlist.R.layout.page_select_white_blue_view);
				pageSelectView.setSelectIndex(0);
				if(currPos == (Integer) this.getTag())
					startAutoPlayThread();
			}
		}else{
			noPicture(poiBean);
		}
	}
	
	/**
	 * Uses a generic "poiphoto_" image chosen by the bean's fuzzy type, negative values counting
	 * as 0; for example type 3 gives "poiphoto_3".
	 */
	private void noPicture(POIDetailInfoBean poiBean){
			if(poiBean.m_nTopFuzzyPhotoType < 0)
				poiBean.m_nTopFuzzyPhotoType = 0;
			resId = -1;
            fuzzyIconName = "poiphoto_" + poiBean.m_nTopFuzzyPhotoType;
			poiAdapter.setNoPic(true,resId);
			poiAdapter.setFuzzyIcon(fuzzyIconName);
			poiViewpager.setAdapter(poiAdapter);
	}

	

	@Override
	public void setAnimationCacheEnabled(boolean enabled) {
		super.setAnimationCacheEnabled(enabled);
	}
	
	/**
	 * Starts only with more than one page and when not already playing. The old timer is cancelled
	 * and a new one schedules AutoPlayTask at once and then every 1500 ms; any exception, such as
	 * no adapter yet, leaves autoplay off.
	 */
	public void startAutoPlayThread() {
		try {
			if(poiViewpager.getAdapter().getCount() > 1 && !isPlaying)
			{
				isPlaying=true;
				pagePosition = 0;
				if(timer != null) {
					timer.cancel();
					timer = null;
				}
				timer=new Timer();
				autoTask= new AutoPlayTask();
				timer.schedule(autoTask, 0, 1500);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Cancels and purges the timer but keeps the object; startAutoPlayThread creates a new one
	 * anyway.
	 */
	public void stopAutoPlayThread()
	{
		if(isPlaying){
			isPlaying=false;
			if(timer!=null)
			{
				timer.cancel();
				timer.purge();
			}
		}
	}
	
	/**
	 * Downloads the thumbnail for the map only while this page is displayed and a thumbnail URL is
	 * known.
	 */
	public void downloadPoiPhotoForMap(){
		if(!TextUtils.isEmpty(sThumbURL) && bDisplaying)
			MapLogic.downloadClickPoiPhoto(mContext, sThumbURL, infoItem);
	}
	
	/**
	 * Becoming displayed retries the thumbnail download that may have been skipped while hidden.
	 */
	public void setDisplayingStatus(boolean bDisplaying){
		this.bDisplaying = bDisplaying;
		downloadPoiPhotoForMap();
	}

    /**
     * Routes clicks by view id: title and photo areas go to clickListener, back, route and
     * navigation buttons to detailCallBack, and the rest are handled here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.synoria.worldlist.R.id.poi_title
                || id == com.synoria.worldlist.R.id.detail_TextView
                || id == com.synoria.worldlist.R.id.top_fl
                || id == com.synoria.worldlist.R.id.poi_img_bg
                || id == com.synoria.worldlist.R.id.poi_img) {
            if(clickListener != null){
                clickListener.onClick(v.getId());
            }
        } else if (id == com.synoria.worldlist.R.id.poi_back_btn
                || id == com.synoria.worldlist.R.id.taxi_icon_btn
                || id == com.synoria.worldlist.R.id.detail_iconbutton
                || id == com.synoria.worldlist.R.id.detail_iconbutton_social
                || id == com.synoria.worldlist.R.id.layout_navigation) {
            if (detailCallBack != null) {
                detailCallBack.onClick(v.getId(),infoItem);
            }
        } else if (id == com.synoria.worldlist.R.id.tv_look_detail) {
            // clickListener is used without a null check here.
            clickListener.onClick(com.synoria.worldlist.R.id.tv_look_detail);
        } else if (id == com.synoria.worldlist.R.id.layoutFav) {
            boolean bIsFave = true;
            // Same favorite toggle as the base info callback: -1 or 0 adds, any other id deletes
            // and resets to -1.
            if (favoriteDbId == -1 || favoriteDbId==0) {
                poiDetailInfoBean.favoriteType = 3;
                if(!TextUtils.isEmpty(infoItem.m_strSimpleName))
                    poiDetailInfoBean.name=infoItem.m_strSimpleName;
                else
                    poiDetailInfoBean.name=poiDetailInfoBean.m_sStaticName;
                poiDetailInfoBean.addressName=poiDetailInfoBean.m_strAddress;
                if(infoItem.m_nSmallPicId!=0)
                poiDetailInfoBean.m_nSmallPicId=(int)infoItem.m_nSmallPicId;
                if(infoItem.m_nSmallPicId!=0)
                    poiDetailInfoBean.onlinePicId=infoItem.m_nSmallPicId;
                favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
            }else {
                OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
                bIsFave = false;
                favoriteDbId = -1;
            }
            poiBaseInfoView.setFavoriteView(bIsFave);
            poiBottomInfoView.setFavoriteView(bIsFave, favoriteDbId);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setFavoriteView(bIsFave, favoriteDbId);
            }
        } else if (id == com.synoria.worldlist.R.id.trip_itinerary_layout) {
            if (dataAdapter != null) {
                dataAdapter.clickTripRoutePlan();
            }
        } else if (id == com.synoria.worldlist.R.id.layoutShare) {
            if(infoItem == null) return;
            // Same three share forms as the base info callback: trip, travel book 902, and general
            // POI.
            if(infoItem.m_lTripId!=0) {
                infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                Tools.sharePoi(mContext, infoItem);
            }
            else if(infoItem.m_OrigPoitype==902){
                infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
                if(null != poiDetailInfoBean.m_lLocalPhotoIds && poiDetailInfoBean.m_lLocalPhotoIds.length > 0)
                infoItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
                else infoItem.m_nSmallPicId = 0;
                infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                Tools.sharePoi(mContext,infoItem);
            }
            else {

                if (poiDetailInfoBean!=null){
                    infoItem.poiAddress = poiDetailInfoBean.m_strAddress;
                    infoItem.snapShotId = poiDetailInfoBean.m_lServerPoiId;
                    infoItem.m_nStaticLat =poiDetailInfoBean.m_nStaticLat;
                    infoItem.m_nStaticLng =poiDetailInfoBean.m_nStaticLng;
                    infoItem.m_sStaticName =poiDetailInfoBean.m_sStaticName;
                    infoItem.m_sOnlineRelativePath =poiDetailInfoBean.m_sOnlineRelativePath;
                    infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
                }
                if (linePicture!=null&&linePicture.size()>0){
                    String photoString = linePicture.get(0).getThumUrl();
                    infoItem.photoString = photoString;
                }
                Tools.sharePoi(mContext,infoItem);
            }
        } else if (id == com.synoria.worldlist.R.id.information_desc_layout
                || id == com.synoria.worldlist.R.id.layout_bottom_info
                || id == com.synoria.worldlist.R.id.take_photo_btn
                || id == com.synoria.worldlist.R.id.ll_take_pitcure) {
            // Opens the edit screen with request code 206 and bShowProduct false.
            Intent intent = new Intent();
            intent.setClass(mContext, OwnPlaceEditActivity.class);
            intent.putExtra("poiId",poiDetailInfoBean.m_lServerPoiId);
            intent.putExtra("poiName",infoItem.m_strSimpleName);
            intent.putExtra("staticPoiName",poiDetailInfoBean.m_sStaticName);
            intent.putExtra("staticLng", poiDetailInfoBean.m_nStaticLng);
            intent.putExtra("staticLat",poiDetailInfoBean.m_nStaticLat);
            intent.putExtra("bShowProduct",false);
            intent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
            ((Activity) mContext).startActivityForResult(intent,206);
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_review) {
            // Too far from the POI: only a toast, no editor.
            if (!sendReview) {
                Tools.showToast(R.string.sTooFar);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ImageTextActivity.class);
            intent.putExtra("isPoi",true);
            intent.putExtra("poiType", infoItem.m_OrigPoitype);
            intent.putExtra("poiId", infoItem.m_nPoiId);
            // Style 23 for type 903 is replaced whenever a bean exists: 19 for online POIs, 6
            // otherwise, since a later putExtra with the same key wins.
            if(903 == infoItem.m_OrigPoitype)
                intent.putExtra("style", 23);
            if(poiDetailInfoBean!=null){
                intent.putExtra("poiDetailBean", poiDetailInfoBean);
                if(poiDetailInfoBean.m_bOnlinePOI)
                    intent.putExtra("style", 19);
                else
                    intent.putExtra("style", 6);
            }
            ((Activity) mContext).startActivityForResult(intent, 206);
        } else if (id == com.synoria.worldlist.R.id.user_layout) {
            if(poiDetailInfoBean == null) return;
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
            informationJumpBean.setY((float)infoItem.m_fy);
            informationJumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
            intent.putExtra("informationJumpBean", informationJumpBean);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_book) {
            Intent intent = new Intent(mContext, ViatorPriceDisplayActivity.class);
            intent.putExtra("productCode", poiDetailInfoBean.m_sBookingId);
            intent.putExtra("tripName", infoItem.m_strSimpleName);
            intent.putExtra("pictureId", infoItem.m_nSmallPicId);
            intent.putExtra("path", infoItem.m_sZipFullPath);
            mContext.startActivity(intent);
        } else if (id == com.synoria.worldlist.R.id.rl_loudspeaker) {
            // The speaking check runs on PoiUtils' handler; the result comes back to mHandler as
            // START_PLAY or STOP_PLAY.
            PoiUtils.mHandlerPostRunnable(new Runnable() {
                @Override
                public void run() {
                    // If this POI is the one speaking the tap stops it; if another POI is
                    // speaking, or none, it starts this one.
                    if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                        if (SynoriaApplication.informationTTSPlayId== infoItem.m_nPoiId) {
                            mHandler.sendEmptyMessage(STOP_PLAY);
                        } else {
                            mHandler.sendEmptyMessage(START_PLAY);
                        }
                    } else {
                        mHandler.sendEmptyMessage(START_PLAY);
                    }
                }
            });
        } else if (id == com.synoria.worldlist.R.id.layout_bottom_customer_service) {
            // Needs a logged-in user and a call center conversation; the conversation is stored in
            // ImDb before the chat opens.
            boolean isLoginSuccess = UserLogic.isLoginSuccess(mContext,null);
            if(isLoginSuccess){
                Intent intent = new Intent();
                if(conversationBean!=null){
                    ImDb.insertConversation(conversationBean);
                    intent.setClass(mContext, ImTabChatActivity.class);
                    intent.putExtra("rid", conversationBean.rid);
                    intent.putExtra("ctype", 3);
                    mContext.startActivity(intent);
                }
            }
        } else if (id == com.synoria.worldlist.R.id.iv_street_scape) {
            if (streetScapeBeans!=null && streetScapeBeans.size()>0){
                Intent intent = new Intent(mContext, StreetScapeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("streetScapeBeans",streetScapeBeans);
                intent.putExtras(bundle);
                intent.putExtra("dataUrl",dataUrl);
                mContext.startActivity(intent);
            }
        }
    }


    /**
     * A type with no string gives id 0; setText(0) throws and the catch leaves the old text.
     */
    private void setTypeByPoitype(TextView textView, int type) {
        int rid = Tools.getPoiTypeTextId(getResources(), type, mContext.getPackageName());
        try {
            textView.setText(rid);
        } catch (Exception e) {
        }
    }

    /**
     * Always adds five 20dp stars; for example number 3 gives three star_selected_s images
     * followed by two star_selected. Stars are appended, so the container is not cleared first.
     */
    private void showHotelStar(LinearLayout layoutStart, int number) {
        for (int i = 0; i < 5; i++) {
            ImageView mImageView = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tools.dp2Px(mContext,20.0f), Tools.dp2Px(mContext,20.0f));
            mImageView.setLayoutParams(layoutParams);
            if(i+1 <= number){
                mImageView.setImageResource(R.drawable.star_selected_s);
            }else {
                mImageView.setImageResource(R.drawable.star_selected);
            }
            layoutStart.addView(mImageView);
        }
    }

    /**
     * Lets the inner scroll view hand gestures to the outer sliding layout;
     * removeInnerScrollParent clears the link.
     */
    public void setInnerScrollParent(UpAndDownRelativeLayout upAndDownRelativeLayout) {
        innerScrollView.parentView = upAndDownRelativeLayout;
    }

    public void removeInnerScrollParent() {
        innerScrollView.parentView = null;
    }

    public void setDateAndPeople(int type, Intent data) {
        if (dataAdapter != null) {
            dataAdapter.setDateAndPeople(type,data);
        }
    }

    /**
     * alphavalue 0 is the collapsed card, 255 the fully open page, and anything in between hides
     * both bottom areas. The icon container's alpha is scaled to 0–1, so 128 gives about 0.5.
     */
    public void setTopInfoAlpha(int alphavalue, boolean bIsRecommendType) {
        Debuglog.i("setalp", " setTopInfoAlpha alphavalue=" + alphavalue);
        if (topInfoView != null) {
            detail_iconbutton_container.setAlpha(alphavalue / 255f);
        }
        // Collapsed card: show the bottom action layout and the transparent header over the photo,
        // and hide the title, look-detail link and speaker.
        if (alphavalue == 0) {
            if (null != taxiIconLayout)
                taxiIconLayout.setVisibility(View.VISIBLE);
            actionBottomLayoutContainer.setVisibility(View.VISIBLE);
            poiBottomInfoView.setVisibility(View.GONE);
            {
                topInfoView.setVisibility(View.VISIBLE);
                topInfoView.getBackground().setAlpha(alphavalue);
                topDivider.getBackground().setAlpha(alphavalue);
                topDivider.setVisibility(View.GONE);
                topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
                setDetailIconIsShow(true);
                poiBackBtn.setImageResource(R.drawable.z_back);
                poiBackBtn.setBackgroundResource(R.drawable.white_circle_bg_selected);
                poiBackBtn.setVisibility(View.VISIBLE);
            }
            {
                detailNameTv.setVisibility(View.GONE);
                lookDetail.setVisibility(View.GONE);
                rlLoudSpeak.setVisibility(View.GONE);
                detailIconBtn.setClickable(false);
                detail_iconbutton_container.setVisibility(View.INVISIBLE);
                detail_iconbutton_social_container.setVisibility(View.GONE);
            }
            // Hotels show their price in white over the photo in the collapsed card.
            if (isHotel || isShowTopPrice) {
                hotelBoldPrice.setVisibility(View.VISIBLE);
                hotelBoldPrice.setTextColor(Color.WHITE);
            }
            // Recommended POIs, or POIs with pictures, show the recommend bar, look-detail link
            // and speaker, except in helicopter mode or inside StreetScapeActivity.
            if (bIsRecommendType) {
                if (Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType)||infoItem.hasPicture) {
                    if (!isHelicopterMode()&& !(mContext instanceof StreetScapeActivity) ) {
                        if (recommendPoiBottomView != null) {
                            recommendPoiBottomView.setVisibility(View.VISIBLE);
                            lookDetail.setVisibility(View.VISIBLE);
                            if (poiDetailInfoBean != null && !TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))
                                rlLoudSpeak.setVisibility(View.VISIBLE);
                        }
                        if (picShowPoiNameStarLayout != null) {
                            picShowPoiNameStarLayout.setVisibility(View.VISIBLE);
                            picShowPoiNameTv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (null != taxiIconLayout)
                    taxiIconLayout.setVisibility(View.INVISIBLE);
                // The recommend layout uses the bold title instead of the back button and the
                // regular bottom bar.
                boldPoiTitle.setVisibility(View.VISIBLE);
                poiBackBtn.setVisibility(View.GONE);
                poiBottomInfoView.setVisibility(View.GONE);
            } else {
                if (recommendPoiBottomView != null) {
                    recommendPoiBottomView.setVisibility(View.GONE);
                }
                boldPoiTitle.setVisibility(View.GONE);
                if (picShowPoiNameStarLayout != null) {
                    picShowPoiNameStarLayout.setVisibility(View.GONE);
                }
            }
        } else if (alphavalue == 255) {
            // Fully open: hide the card elements and show the regular bottom bar unless it was
            // marked hidden.
            actionBottomLayoutContainer.setVisibility(View.GONE);
            if (null != taxiIconLayout)
                taxiIconLayout.setVisibility(View.INVISIBLE);
            topInfoView.setVisibility(View.GONE);

            if (picShowPoiNameStarLayout != null) {
                picShowPoiNameStarLayout.setVisibility(View.GONE);
            }
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setVisibility(View.GONE);
            }
            poiBottomInfoView.setVisibility(isShowPoiBottomInfoView ? View.VISIBLE : View.GONE);

        } else {
            actionBottomLayoutContainer.setVisibility(View.GONE);
            poiBottomInfoView.setVisibility(View.GONE);
        }
        // The route icon is made clickable again in every state.
        detailIconBtn.setClickable(true);
    }


    /**
     * Hotels always get the white floating price, whatever isShow says.
     */
    public void setBackShow(boolean isShow) {
        if (isHotel||isShowTopPrice) {
            hotelBoldPrice.setVisibility(View.VISIBLE);
            hotelBoldPrice.setTextColor(Color.WHITE);
        }

        if (null != poiBackBtn) {
            poiBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Current vertical scroll of the inner list, read by the parent to coordinate its own sliding.
     */
    public int getInnerScrollY() {
        return innerScrollView.getScrollY();
    }

    /**
     * Only showMaxHeight is stored, and only when a pager exists.
     */
    public void setViewPagerMargTop(int top, int showMaxHeight) {
        if (poiViewpager != null) {
            this.showMaxHeight = showMaxHeight;
        }
    }

    public int getViewPagerMargTop() {
        if (poiViewpager != null) {
            return poiViewpager.getTop();
        }
        return 0;
    }

    /**
     * Requests the server's extra info for this POI. It is skipped for trip travel books,
     * online-only items without online data, traffic signs, and when neither Wi-Fi nor the 4G
     * option is available.
     */
    private void getPoiOnlineInfo() {
        if (infoItem.m_lTripId != 0 && 902 == infoItem.m_OrigPoitype)
            return;
        if (infoItem.isLoadOnLineInfo && !infoItem.isHaveOnlineData)
            return;
        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype))
            return;
        if (!Utils.isWifiOk() && !SettingUtil.getInstance().is4GLiveFuncOpen())
            return;
        // One callback serves both requests; a response with the flag false is dropped.
        HttpServicesImp.HttpRequestCallBack2 jsonCallBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(final String result, boolean jumpCheckFlag) {
                if (jumpCheckFlag) {
                    // Decoding and parsing run on a new thread, so no view may be touched here.
                    // Fields are set first and the UI is updated only after LOAD_INFO reaches
                    // mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // CTopWnd.RevertJSONPhotoSequence is applied to the response before it
                            // is parsed; a JSON error only prints the stack trace and sends no
                            // LOAD_INFO.
                            String resultDecode = CTopWnd.RevertJSONPhotoSequence(result);
                            try {
                                JSONObject object = new JSONObject(resultDecode);
                                JSONArray infoArray = object.optJSONArray("infor");
                                // An empty or missing "infor" array still sends LOAD_INFO, with
                                // poiOnlineInfoBean left unchanged and possibly null.
                                if (infoArray != null && infoArray.length() != 0) {
                                    JSONObject poiJson = infoArray.getJSONObject(0);
                                    Gson gson = new Gson();
                                    // Only the first entry of "infor" is used.
                                    poiOnlineInfoBean = gson.fromJson(poiJson.toString(), PoiOnlineInfoBean.class);
                                }
                                // hand the result over to the UI thread
                                mHandler.sendEmptyMessage(LOAD_INFO);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        };
        // Offline POIs are queried by static name and coordinates; online POIs by server id with
        // resource type 2.
        if (!poiDetailInfoBean.m_bOnlinePOI) {
            OfflinePoiParamInfo bean = new OfflinePoiParamInfo();
            List<OfflinePoiParamInfo> list = new ArrayList<OfflinePoiParamInfo>();
            bean.setPoiLat(poiDetailInfoBean.m_nStaticLat);
            bean.setPoiLng(poiDetailInfoBean.m_nStaticLng);
            bean.setPoiName(poiDetailInfoBean.m_sStaticName);
            list.add(bean);
            HttpServicesImp.getInstance().getOfflinePoiInfoList2(SettingUtil.getInstance().getUserId(), new Gson().toJson(list), jsonCallBack);
        } else {
            // An online POI without a server id gets no request.
            if (poiDetailInfoBean.m_lServerPoiId == 0) return;
            BoobuzParamInfo bean = new BoobuzParamInfo();
            List<BoobuzParamInfo> list = new ArrayList<BoobuzParamInfo>();
            bean.setPoiResourceType(2);
            bean.setPoiId(poiDetailInfoBean.m_lServerPoiId);
            list.add(bean);
            HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(list), jsonCallBack);
        }
    }

    /**
     * Applies the server's extra info. No info on an online POI means the snapshot is gone, so the
     * delete notice replaces the content. Otherwise the photo count picks the pager state and the
     * profile updates texts.
     */
    private void fillPoiOnlineInfo() {
        if (poiOnlineInfoBean == null) {
            if (poiDetailInfoBean.m_bOnlinePOI) {
                if (bottomView != null) bottomView.setVisibility(View.GONE);
                view.findViewById(com.synoria.worldlist.R.id.layout_snapshot_delete).setVisibility(View.VISIBLE);
                view.findViewById(com.synoria.worldlist.R.id.scroll_linearlayout).setVisibility(View.GONE);
            }
            return;
        } else {
            // Each bar receives the info only if it exists, since the photo layout has no base
            // info or recommend bar.
            if (poiBottomInfoView != null)
                poiBottomInfoView.setPoiOnlineInfo(poiOnlineInfoBean);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setPoiOnlineInfo(poiOnlineInfoBean);
            }
            if (poiBaseInfoView != null) {
                poiBaseInfoView.setPoiOnlineInfo(poiOnlineInfoBean);
            }
            List<PhotoInfo> photos = poiOnlineInfoBean.getPhotos();
            if (linePicture == null) return;
            linePicture.clear();
            if (photos != null && photos.size() > 0) {
                // Null entries are dropped so the adapter never gets a null photo.
                photos.removeAll(Collections.singleton(null));
                if(photos.size()!=0){
                    linePicture.addAll(photos);
                }
            }
            if (linePicture.size() > 0 && Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
                linePicture.get(0).getThumUrl();
                isHavaOnLinePicture = true;
            }
            // Pages counted from local ids and online photos; for example 0 local and 3 online
            // give 3, the multi-photo case.
            int locNumbers = poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 :
                    poiDetailInfoBean.m_lLocalPhotoIds.length;
            int totalNumbers = locNumbers + linePicture.size();
            if (totalNumbers == 0) {
                // With no photos the take-picture prompt reappears only when updates are allowed
                // (updatePoiCode 1) and no top icon is shown.
                if (llTakePicture.getVisibility() == View.GONE &&
                        !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)
                        && updatePoiCode == 1) {
                    if (!Constant.isPoiPageShowTopIconType(infoItem)) {
                        llTakePicture.setVisibility(View.VISIBLE);
                    }
                }
                pageSelectView.setVisibility(View.GONE);
                poiAdapter.setNoPic(true, resId);
                poiAdapter.setFuzzyIcon(fuzzyIconName);
                stopAutoPlayThread();
                poiAdapter.notifyDataSetChanged();
            } else if (totalNumbers == 1) {
                // One photo: hide the prompt and icon, switch to the recommend bar and stop
                // autoplay, since one page needs no cycling.
                if (llTakePicture.getVisibility() == View.VISIBLE) {
                    llTakePicture.setVisibility(View.GONE);
                }
                if (topBigSponsorImg != null)
                    topBigSponsorImg.setVisibility(GONE);
                // The owner is told the page now has a picture only while this page is displayed
                // and current.
                infoItem.hasPicture = true;
                if (bDisplaying && (int) getTag() == currPos) {
                    clickListener.updataItem(currPos, infoItem.hasPicture);
                }
                if (recommendPoiBottomView != null) {
                    recommendPoiBottomView.setVisibility(VISIBLE);
                }
                poiBottomInfoView.setVisibility(GONE);
                isShowPoiBottomInfoView = false;
                stopAutoPlayThread();
                poiAdapter.setNoPic(false, resId);
                poiAdapter.setFuzzyIcon(fuzzyIconName);
                poiAdapter.notifyDataSetChanged();
            } else {
                // Several photos: same switch, then dots and autoplay restart on the current page
                // or after a photo flush.
                if (llTakePicture.getVisibility() == View.VISIBLE) {
                    llTakePicture.setVisibility(View.GONE);
                }
                if (topBigSponsorImg != null)
                    topBigSponsorImg.setVisibility(GONE);
                infoItem.hasPicture = true;
                if (bDisplaying && (int) getTag() == currPos) {
                    clickListener.updataItem(currPos, infoItem.hasPicture);
                }
                if (recommendPoiBottomView != null) {
                    recommendPoiBottomView.setVisibility(VISIBLE);
                }
                poiBottomInfoView.setVisibility(GONE);
                isShowPoiBottomInfoView = false;
                poiAdapter.setNoPic(false, resId);
                poiAdapter.setFuzzyIcon(fuzzyIconName);
                stopAutoPlayThread();
                poiAdapter.notifyDataSetChanged();
                int tag = (int) getTag();
                if (currPos == tag || bFlushPhoto) {
                    pageSelectView.setVisibility(View.VISIBLE);
                    pageSelectView.setPageCount(poiAdapter.getCount(), com.synoria.worldlist.R.layout.page_select_white_blue_view);
                    pageSelectView.setSelectIndex(0);
                    startAutoPlayThread();
                    bFlushPhoto = false;
                }
            }
            // The read counter is updated only for online photo/text POIs, and only when the
            // server's count is higher than the local one.
            if (poiOnlineInfoBean.getReadNum() > 0) {
                if (topView != null && Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {
                    View readRl = topView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
                    readRl.setVisibility(View.VISIBLE);
                    if (poiOnlineInfoBean.getReadNum() > poiDetailInfoBean.m_nReadNum) {
                        TextView readCountTv = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
                        if (readCountTv != null) {
                            readCountTv.setText(poiOnlineInfoBean.getReadNum() + "");
                        }
                    }
                }
            }
            // A profile summary replaces the stored summary and decides whether the speaker button
            // shows for recommended POIs.
            final ProfileBean profileBean = poiOnlineInfoBean.getProfile();
            if (profileBean != null) {
                if (!TextUtils.isEmpty(profileBean.getSummary())) {
                    {
                        poiDetailInfoBean.m_strSummary = profileBean.getSummary();
                        photoName = profileBean.getSummary();
                        if (Constant.IsRecommendedPoiType(infoItem.m_poiRecommendedType) && !isHelicopterMode()) {

                            if (!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))
                                rlLoudSpeak.setVisibility(View.VISIBLE);
                            else
                                rlLoudSpeak.setVisibility(View.GONE);
                        }
                    }
                }
                // Online photo/text POIs take description, author, time, title and photos from the
                // profile, then redraw the author block with bWithImg true.
                if (Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype,infoItem.m_nPoiId,infoItem.m_lOnlinePoiId)) {

                    if (!TextUtils.isEmpty(profileBean.getContent())) {
                        poiDetailInfoBean.m_strDescription = profileBean.getContent();
                        poiDetailInfoBean.m_bLocalInfo = false;
                    }

                    poiDetailInfoBean.m_nUserId = poiOnlineInfoBean.getUserId();
                    // Create time is divided by 1000; for example 123456789000 becomes 123456789.
                    poiDetailInfoBean.m_lDateTime = poiOnlineInfoBean.getCreateTime() / 1000L;
                    if (!TextUtils.isEmpty(profileBean.getContent())) {
                        // The title is rendered with expression images at half size, and the plain
                        // content becomes the item's names.
                        SpannableString pois = NewExpressionUtil.getText(mContext, profileBean.getContent(), 0.5f);
                        detailNameTv.setText(pois);
                        boldPoiTitle.setText(pois);
                        infoItem.m_strSimpleName = profileBean.getContent();
                        infoItem.m_strResultText = profileBean.getContent();
                    }
                    if (profileBean.getPhotos() != null && profileBean.getPhotos().size() > 0) {
                        poiDetailInfoBean.m_onlineInfoPhoto = profileBean.getPhotos();
                    }
                    fillPhotoInfoView(true);
                }
            }
            // The list adapter gets the general info, the full online info and the profile for its
            // rows.
            PoiGenInfoBean poiGenInfoBean = poiOnlineInfoBean.getGenInfo();
            if (dataAdapter != null) {
                dataAdapter.setOnLinePoiInformation(poiGenInfoBean);
                dataAdapter.setInformationPoiOnlineInfo(poiOnlineInfoBean);
                dataAdapter.setOnlinePhotoData(poiOnlineInfoBean.getProfile());
            }

        }
    }

    /**
     * Tears the page down: drops callbacks and adapters, clears pending messages, stops speech,
     * timers and loaders, unregisters listeners and removes all child views.
     */
    public void recycleView() {
        informationViewCallback = null;
        poiBaseBtnClickCallback = null;
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter = null;
        }
        if (recyclerView != null) {
            recyclerView.destroyDrawingCache();
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        viewPageChangeListener = null;
        // mHandler must be non-null here. Dropping pending messages stops queued work, including
        // the LOAD_UPDATE from getAllowUpdatePoi() and the PAGE_CODE from AutoPlayTask, from
        // running against the fields cleared below.
        mHandler.removeMessages(FILL_TOP_VIEW);
        mHandler.removeMessages(PAGE_CODE);
        mHandler.removeMessages(LOAD_INFO);
        mHandler.removeMessages(LOAD_PRODUCT);
        mHandler.removeMessages(ONLINE_RECOMMENDATION);
        mHandler.removeMessages(LOAD_UPDATE);
        // STOP_PLAY is sent rather than removed, so speech for this page stops after teardown.
        mHandler.sendEmptyMessage(STOP_PLAY);
        if (placePartnerView != null) {
            placePartnerView.removeLoadRunnable();
            placePartnerView = null;
        }
        if (tourPoiView != null) {
            tourPoiView.removeLoadRunnable();
            tourPoiView = null;
        }
        if (null != bitmapUtils) {
            bitmapUtils = null;
        }

        // Cancelling the timer ends AutoPlayTask, so no further PAGE_CODE messages are posted.
        if (timer != null) {
            timer.cancel();
            timer = null;
            autoTask = null;
        }
        // Both global registrations are removed before their fields are nulled, so the shared
        // logic keeps no reference to this page.
        if (null != trafficTypeChangeListener) {
            TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
            trafficTypeChangeListener = null;
        }
        if (null != lineDataListener) {
            POIOnlineDataLogic.getInstance().removeRecListener(lineDataListener);
            lineDataListener = null;
        }
        if (filterBean != null) {
            filterBean = null;
        }
        lazyLoadRunn = null;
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
        travelBookDetailBean = null;
        // Runs after the adapters are cleared, cancelling row loaders still waiting on mHandler.
        removeLazyRunn();
        removeAllViews();
        System.gc();

    }

    /**
     * Asks whether the user may update this POI. Offline beans need a server id, and trip POIs are
     * never asked.
     */
    public void getAllowUpdatePoi() {
        if (poiDetailInfoBean == null) {
            return;
        }
        if (!poiDetailInfoBean.isOnLineInfo) {
            if (poiDetailInfoBean.m_lServerPoiId == 0) {
                return;
            }
        }
        if (infoItem.m_lTripId == 0) {
            HttpServicesImp.getInstance().allowUpdateOfflinePOI(poiDetailInfoBean.m_sStaticName,
                    poiDetailInfoBean.m_nStaticLat, poiDetailInfoBean.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isCache) {

                            // Success and failure both go through mHandler as LOAD_UPDATE, so
                            // loadUpdatePoi() runs on the handler's thread. A failure passes null,
                            // which loadUpdatePoi() ignores.
                            mHandler.sendMessage(mHandler.obtainMessage(LOAD_UPDATE, result));
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Debuglog.i("result", msg);

                            mHandler.sendMessage(mHandler.obtainMessage(LOAD_UPDATE, null));
                        }
                    });
        }
    }

    /**
     * Code 1 allows updates: the take-picture prompt shows for POIs with no photos and no top
     * icon, and the info bar becomes clickable with the themed background. Any other code is
     * stored, hides the prompt and greys the bar.
     */
    public void loadUpdatePoi(String result) {
        if (result == null) {
            return;
        }
        if (view != null) {
            if (infoItem.m_lTripId == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 1) {
                        updatePoiCode = 1;
                        if (llTakePicture != null) {
                            if (poiDetailInfoBean == null) {
                                return;
                            }
                            // Counts online and local photos; the prompt shows only when both are
                            // 0.
                            int size = (linePicture == null) ? 0 : linePicture.size();
                            int i = (poiDetailInfoBean.m_lLocalPhotoIds == null) ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length;
                            int totalSize = size + i;
                            if (llTakePicture.getVisibility() == View.GONE && totalSize == 0 &&
                                    !Constant.isPoiPageShowTopIconType(infoItem)) {
                                llTakePicture.setVisibility(View.VISIBLE);
                            }
                        }
                        if (dataAdapter != null) {
                            dataAdapter.setIsShowShareInfo(1);
                        }

                        if (bottomInfoView != null) {
                            bottomInfoView.setClickable(true);
                            TypedArray array = ThemeChangeLogic.getViewTyped((Activity) mContext);
                            bottomInfoView.setBackgroundDrawable(array.getDrawable(com.synoria.worldlist.R.styleable.myView_poi_bottom_bar_bg));
                            array.recycle();
                        }
                    } else {
                        // The refused code is also passed to the list adapter so its
                        // share-information row matches.
                        updatePoiCode = jsonObject.getInt("code");
                        if (llTakePicture != null) {
                            if (llTakePicture.getVisibility() == View.VISIBLE) {
                                llTakePicture.setVisibility(View.GONE);
                            }
                        }
                        if (dataAdapter != null) {
                            dataAdapter.setIsShowShareInfo(updatePoiCode);
                        }

                        if (bottomInfoView != null) {
                            bottomInfoView.setClickable(false);
                            bottomInfoView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_round_corner_gray_btn_normal));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pair with removeListener, or the page keeps receiving traffic type changes.
     */
    public void addListener() {
        TrafficTypeChangeLogic.getInstance().addListener(trafficTypeChangeListener);
    }

    public void removeListener() {
        TrafficTypeChangeLogic.getInstance().removeListener(trafficTypeChangeListener);
    }

    /**
     * Any change to general info, info or photos reloads the online info; a photo change also
     * makes fillPoiOnlineInfo restart the dots and autoplay.
     */
    public void flushData(PoiFlushBean poiFlushBean) {
        if (poiFlushBean == null)
            return;
        if (poiFlushBean.isbPoiGeneInfoModify() || poiFlushBean.isbPoiInfoModify() || poiFlushBean.isbPoiPhotoModify()) {
            getPoiOnlineInfo();
            if (poiFlushBean.isbPoiPhotoModify()) {
                bFlushPhoto = true;
            }
            return;
        }

    }

    /**
     * @return the infoItem
     */
    public InfoBarItem getInfoBaritem() {
        // Returns the item itself, including fields changed while the page loaded.
        return infoItem;
    }

    public void showTitle(boolean showTitle) {

    }

    /**
     * Hides the bottom view when asked; showing it only records the flag.
     */
    public void showBottomView(boolean isShow) {
        isOpen = isShow;
        if (null != bottomView && !isShow) {
            bottomView.setVisibility(GONE);
        }
    }

    /**
     * set hotel's price
     *
     * @param originPrice
     * @param discount
     * @param currencyType
     */
    public void setHotelPrice(float originPrice, float discount, int currencyType) {
        try {
            if (hotelBoldPrice == null) {
                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            // A price of 0 hides the price and cash-back rows and clears isHotel; any exception is
            // swallowed and the price is left as it was.
            if (originPrice == 0) {
                isHotel = false;
                poiBaseInfoView.setBoobuzCashBackVisibility(GONE);
                hotelBoldPrice.setVisibility(GONE);
                hotelBoldPrice.setText("");
                return;
            }
            hotelBoldPrice.setVisibility(View.VISIBLE);
            isHotel = true;
            // The formatted price text is copied to both bottom bars so all three show the same
            // amount.
            String showPrice = Tools.setPrice(mContext, hotelBoldPrice, originPrice, currencyType, true, false, true);
            poiBottomInfoView.setPrice(showPrice);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setPrice(showPrice);
            }
        } catch (Exception e1) {
        }
    }

    public void onOpen() {

    }

    public void setHorizontalScrollParent(ViewPager parentView) {

    }

    /**
     * set viator price
     *
     * @param poiPrice
     */
    public void setViatorPrice(PoiPriceBean poiPrice) {
        // The hover button is requested on EventBus with hoverType 2 before the price is checked,
        // so it is set even when the price is 0.
        infoItem.isViatorPoi = true;
        infoItem.isShowHoverBtn = true;
        infoItem.hoverType = 2;
        EventBus.getDefault().post(infoItem);
        int originPrice;
        originPrice = poiPrice.m_nPrice;
        try {
            if (hotelBoldPrice == null) {
                hotelBoldPrice = (TextView) view.findViewById(com.synoria.worldlist.R.id.hotel_price_bold);
            }
            // A price of 0 hides the floating price and clears isHotel.
            if (originPrice == 0) {
                isHotel = false;
                hotelBoldPrice.setVisibility(GONE);
                hotelBoldPrice.setText("");
                return;
            }
            hotelBoldPrice.setVisibility(View.VISIBLE);
            isHotel = true;
            float rate = Float.parseFloat(Tools.operFloat("" + originPrice, "0.9", 3));  // show 90% of the original Viator price
            // The reduced amount is formatted with m_nUnit as currency and copied to both bottom
            // bars; for example 200 becomes 180.
            String showPrice = Tools.setPrice(mContext, hotelBoldPrice, rate, poiPrice.m_nUnit, false, false, true);
            poiBottomInfoView.setPrice(showPrice);
            if (recommendPoiBottomView != null) {
                recommendPoiBottomView.setPrice(showPrice);
            }
        } catch (Exception e1) {
        }
    }
}

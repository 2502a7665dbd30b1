package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.StreetScapeActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

public class PoiDetailInfoItemView extends LinearLayout implements View.OnClickListener {
	public final int TRAFFIC_LIKE = -3;
	public final int TRAFFINC_UNLIKE = -2;
	public final int TRIP_LIKE = -4;
	private POIDetailInfoBean poiDetailInfoBean;
	private PoiOnlineInfoBean poiOnlineInfoBean;
	private InfoBarItem infoItem;
	private View view;
	private TextView boldPoiTitle;// 加粗的标题
	private TextView detailNameTv;
	private TextView hotelBoldPrice;// 酒店加粗的价格
	private ImageView taxiImage;
	private ImageView detailIconBtn;// icon标题
	public int favoriteDbId;
    private DetailViewCallBack detailCallBack;
	private View topInfoView;
    private View detail_iconbutton_container;
    private View detail_iconbutton_social_container;

    private View topDivider;
    private View topFl;
    private PageSelectView pageSelectView;

    private ImageView poiBackBtn;
    private PoiBaseInfoView poiBaseInfoView;
    private PoiBottomInfoView poiBottomInfoView;
    private InnerScrollView innerScrollView;
    private ViewPager  poiViewpager;
    private PoiViewPagerAdapter poiAdapter;
    private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();

    private RecommendPoiBottomView recommendPoiBottomView;
    private boolean isLike;
    private boolean isHotel = false;
    private boolean isShowTopPrice = false;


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
     * Uses the looper of the thread that creates the view, so work posted here from background
     * callbacks touches the views on that thread.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
             case LOAD_INFO: {
                        fillPoiOnlineInfo();
                    }
                    break;
				case CHECK_IN:
					checkInSuccess((String) msg.obj);
				    break;
				case COMPLETE:
					Toast.makeText(mContext, "成功", 0).show();
					break;
				case CANCLE:
					Toast.makeText(mContext, "取消", 0).show();
					break;
				case FILL_TOP_VIEW:
					if (poiDetailInfoBean != null) {
						// The bottom views get the bean before loadTopView runs, so both panels
						// show the same POI data.
						poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
                        if(recommendPoiBottomView != null)
                            recommendPoiBottomView.setPOIDetailInfoBean(poiDetailInfoBean);
						loadTopView();
						// The cast to StreetScapeActivity throws when the view is hosted by
						// another activity. The exception is swallowed so the top view is still
						// filled without setting the speech text.
						try
						{
							((StreetScapeActivity)getContext()).setTTSStr(poiDetailInfoBean.m_strSummary);
						}catch(Exception e){}
					}
					break;
				case IS_EXIST_FAVORITE:
                    // msg.obj must be a Boolean. The bottom views also get favoriteDbId so a later
                    // toggle there can delete the same record.
                    poiBaseInfoView.setFavoriteView((Boolean)(msg.obj));
                    poiBottomInfoView.setFavoriteView((Boolean) (msg.obj),favoriteDbId);
                    if(recommendPoiBottomView != null)
                        recommendPoiBottomView.setFavoriteView((Boolean) (msg.obj),favoriteDbId);
					break;
				case IS_EXIST_LIKE:
                    poiBaseInfoView.setLikeView((Boolean) (msg.obj));
                    poiBottomInfoView.setLike((Boolean)msg.obj);
                    if(recommendPoiBottomView != null)
                        recommendPoiBottomView.setLike((Boolean) (msg.obj));

					break;
				case SHOW_TOAST:
					Toast.makeText(mContext, R.string.sCheckPathOptionNotCar, 0).show();
					break;
				// msg.arg1 is the page index. The indicator is updated first, then the pager moves
				// to that page.
				case PAGE_CODE:
                    if (pageSelectView != null){
                        pageSelectView.setSelectIndex(msg.arg1);
                    }
					poiViewpager.setCurrentItem(msg.arg1);
					break;
				case LOAD_UPDATE:
					loadUpdatePoi((String)msg.obj);
					break;
				case START_PLAY:
					startPlayInfoVoice();
					break;
				// Message 22 is handled the same as STOP_PLAY.
				case 22:
				case STOP_PLAY:
					stopPlayInfoVoice();
					break;
				// START_ANIM starts voice playback, the same as START_PLAY.
				case START_ANIM:
					startPlayInfoVoice();
					break;
					
			}
		}
	};

    private int showMaxHeight;
	public PoiDetailInfoItemView(Context context) {
		super(context);
	}
	private Context mContext;


    /**
     * Any touch on the pager stops auto-play. It returns false so the touch still reaches the
     * pager and swiping keeps working.
     */
    private OnTouchListener filpperTouchListener = new OnTouchListener() {
		@Override
        public boolean onTouch(View v, MotionEvent event) {
	         stopAutoPlayThread();
             return false;
        }
    };


    private String sThumbURL="";
	private boolean bDisplaying=false;
	private boolean showTitle = false;
	private boolean isSendingLike = false;
	private boolean isSendingDislike = false;
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

		@Override
		public void scrollBottom() {
		}

		@SuppressLint("Range")
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			TypedArray typed= ThemeChangeLogic.getViewTyped((Activity) mContext);
			Debuglog.i("setalp", " onScrollChanged alphavalue=" + topInfoView.getAlpha());
			// Scroll effects run only when the pager exists and the scroll view is at its full
			// height (showMaxHeight), so scrolling a collapsed panel leaves the header as it is.
			if(poiViewpager != null && innerScrollView.getHeight() == showMaxHeight)
			{

				int dp20 = Tools.dp2Px(mContext, 20);

				// The header switches at 20dp of scroll, which is 60px at density 3. A scroll of
				// exactly dp20 matches neither branch, so the header keeps its current state.
				if (t > dp20) {
					
					if(topInfoView.getAlpha() != 255)
					{
						topInfoView.setVisibility(View.VISIBLE);
						poiBackBtn.setVisibility(View.VISIBLE);
						poiBackBtn.setBackground(null);
						poiBackBtn.setImageDrawable(typed.getDrawable(19));
						
						if(boldPoiTitle.getVisibility() == View.VISIBLE)
						{
							boldPoiTitle.setVisibility(View.GONE);
							
						}
						
						if(detailNameTv.getVisibility() == View.GONE)
						{
							detailNameTv.setVisibility(View.VISIBLE);
							
						}
						
                        if((isHotel|| isShowTopPrice))
                            hotelBoldPrice.setVisibility(View.GONE);


						detailIconBtn.setClickable(true);
                        // Traffic sign POIs never show the icon row. Type 902 is grouped with
                        // photo-text POIs and uses the social container instead of the regular
                        // one.
                        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                            detail_iconbutton_container.setVisibility(View.GONE);



                        } else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)&&infoItem.m_OrigPoitype!=902) {
                            detail_iconbutton_container.setVisibility(View.VISIBLE);
                        } else {
                            detail_iconbutton_social_container.setVisibility(View.VISIBLE);
                        }
						
						topInfoView.getBackground().setAlpha(255);
						topFl.setBackgroundColor(Color.TRANSPARENT);
						
						topDivider.setVisibility(View.VISIBLE);
						topDivider.getBackground().setAlpha(255);

						detail_iconbutton_container.setAlpha(255);

                        if(taxiImage!=null){
                            taxiImage.setAlpha(0);
                        }

						typed.recycle();
					}
					

				}
				else if(t<dp20)
				{				if(topInfoView.getAlpha() != 0)
					{
						
						poiBackBtn.setVisibility(View.VISIBLE);
						poiBackBtn.setImageResource(R.drawable.z_back);
						poiBackBtn.setBackgroundResource(R.drawable.white_circle_bg_selected);

                        if(isHotel|| isShowTopPrice)
                            hotelBoldPrice.setVisibility(View.VISIBLE);
						
						if(detailNameTv.getVisibility() == View.VISIBLE)
						{
                            detailNameTv.setVisibility(View.GONE);
						}
                        if(isHotel|| isShowTopPrice)
                            hotelBoldPrice.setVisibility(View.VISIBLE);

						detailIconBtn.setClickable(false);
                        if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
                            detail_iconbutton_container.setVisibility(View.GONE);
                            detail_iconbutton_social_container.setVisibility(View.GONE);
                        } else if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)||
                                Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)||
                                infoItem.m_OrigPoitype==902 ) {
                            detail_iconbutton_social_container.setVisibility(View.GONE);
                        } else {
                            detail_iconbutton_container.setVisibility(View.GONE);
                        }
						topInfoView.getBackground().setAlpha(0);

						topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
						
						topDivider.setVisibility(View.GONE);
						topDivider.getBackground().setAlpha(0);

						detail_iconbutton_container.setVisibility(View.GONE);

                        if(taxiImage!=null){
                            taxiImage.setAlpha(255);
                        }
					}
					

				}
			}

		}
	};
	
	
	  private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

	         /* OnPageChangeListener的三个方法*/
	         @Override
	         public void onPageScrollStateChanged(int arg0) { }

	         @Override
	         public void onPageScrolled(int arg0, float arg1, int arg2) {}

	         @Override
	         public void onPageSelected(int position) {
                 if(pageSelectView != null)
                    pageSelectView.setSelectIndex(position);
                 if(poiAdapter != null)
                    poiAdapter.setCurrentPosition(position);
	        }
	    };



	boolean isHavaOnLinePicture = false;
	private int updatePoiCode = -1;




    TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
        public void tranficTypeChanged(int trafficType) {
			// Theme attributes are read again on each change so the icon matches the current
			// theme.
			TypedArray typed=ThemeChangeLogic.getViewTyped((Activity) mContext);
             showDetailIconImage(trafficType,typed);
        }
    };

    private boolean  isOpen = false;

	private PoiBottomInfoView.PoiBottomBtnClickCallback poiBottomBtnClickCallback = new PoiBottomInfoView.PoiBottomBtnClickCallback() {
		@Override
		public void onClick(int id) {
			// Opens the edit screen with request code 206. The result goes to the hosting
			// activity, so mContext must be an Activity.
			if(id==com.synoria.worldlist.R.id.modifyInfoLayout){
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
				
		}
	};

	private PoiBaseInfoView.PoiBaseBtnClickCallback poiBaseBtnClickCallback = new PoiBaseInfoView.PoiBaseBtnClickCallback() {
		@Override
		public void onClick(int id) {
            boolean isFavorite = false;
			if(id == com.synoria.worldlist.R.id.favorite_layout){

				// A favoriteDbId of -1 or 0 means the POI is not saved yet. Any other value is the
				// record id to delete.
				if (favoriteDbId == -1||favoriteDbId == 0) {
					// With no detail bean nothing is saved, isFavorite stays false, and all views
					// are set to "not favorite".
					if (poiDetailInfoBean != null) {
						isFavorite = true;
						poiDetailInfoBean.favoriteType = 3;
						// An empty simple name falls back to the static name, so the saved
						// favorite always gets some name.
						if (!TextUtils.isEmpty(infoItem.m_strSimpleName)) {
							poiDetailInfoBean.name = infoItem.m_strSimpleName;
						}
						else{
							poiDetailInfoBean.name=poiDetailInfoBean.m_sStaticName;
						}
						poiDetailInfoBean.addressName = poiDetailInfoBean.m_strAddress;
						if (infoItem.m_nSmallPicId != 0) {
							poiDetailInfoBean.m_nSmallPicId = (int) infoItem.m_nSmallPicId;
						}
						if (infoItem.m_nSmallPicId != 0) {
							poiDetailInfoBean.onlinePicId = infoItem.m_nSmallPicId;
						}

						// The returned id is kept so the next tap on this button deletes this same
						// record.
						favoriteDbId = OnlineRecordLogic.addFavorite(poiDetailInfoBean);
					}
				}else{
					OnlineRecordLogic.deleteFavoriteById(favoriteDbId);
					// Reset to -1 so the next tap adds the POI again.
					favoriteDbId=-1;
					isFavorite = false;
				}
                poiBaseInfoView.setFavoriteView(isFavorite);
                poiBottomInfoView.setFavoriteView(isFavorite,favoriteDbId);
				if(recommendPoiBottomView != null){
					recommendPoiBottomView.setFavoriteView(isFavorite,favoriteDbId);
				}


			}else if(id == com.synoria.worldlist.R.id.share_layout){
				if(infoItem == null)
					return;
				// A nonzero trip id takes precedence over the POI type when choosing what to
				// share.
				if (infoItem.m_lTripId!=0) {
					infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
					infoItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
					Tools.sharePoi(mContext, infoItem);
				}else if (infoItem.m_OrigPoitype==902) {
					infoItem.m_sContent = poiDetailInfoBean.m_strSummary;
					// Type 902 shares its first local photo id, or 0 when it has no local photos.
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
					// The thumbnail of the first online picture is attached only when pictures
					// were loaded.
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
                // Liking needs a loaded detail bean and a network connection. Without either, no
                // request is sent and no loading state is shown.
                if (poiDetailInfoBean == null) {
					return;
				}
				if (!Utils.isNetworkConnected()) {
					Tools.showToast(R.string.sAlertNetError);
					return;
				}
                // The loading state is set before the request. Both onSuccess and onFailure clear
                // it, so the spinner always ends.
                poiBaseInfoView.setLikeLoading();
                // The current like state on the base view decides whether this tap sends a like or
                // a dislike.
                if(poiBaseInfoView.isLike()){
                    // Coordinates are narrowed to int for the request.
                    HttpServicesImp.getInstance().dislikeOffLinePoi(infoItem.m_sStaticName, (int)infoItem.m_nStaticLat, (int)infoItem.m_nStaticLng, new HttpServicesImp.HttpRequestCallBack2(){

                        @Override
                        public void onSuccess(String result , boolean bSucceed) {
                            poiBaseInfoView.setLikeLoadComplete();
                            // The views change only when the server reports success. Otherwise the
                            // previous like state stays.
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

    private DetailItemClickListener clickListener;
}

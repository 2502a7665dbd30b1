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
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TrafficTypeChangeListener;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.login.R;
import java.util.ArrayList;
import java.util.List;

/*
 * 
 * POI详情里InfoBar为子页面的页面view
 */
public class DetailInfoItemView extends LinearLayout implements View.OnClickListener {
	private ViewPager poiViewpager;
	
	private PoiViewPagerAdapter poiAdapter;

	private TextView boldPoiTitle, detailNameTv;

	private PoiBottomInfoView poiBottomInfoView;

	private POIDetailInfoBean poiDetailInfoBean;
	
	/**
	 * Online gallery pictures are counted after the local photo ids when deciding the last page.
	 */
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();

	private InfoBarItem infoItem;

	private boolean isHotel = false;

	// show price at top
	private boolean isShowTopPrice = false;
	
	private TextView hotelBoldPrice;

	private ImageView detailIconBtn;

	private View detail_iconbutton_container;
	private View detail_iconbutton_social_container;
	private ImageView taxiImage;
	
	private View topFl;
	private View topDivider;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private ImageView hideImg;
	private ImageView poiBackBtn;
	private ImageView nextImg;
	private ImageView preImg;

	private View topInfoView;
	private View poiImgBg, llInCorrectView, llCorrectView;
	private ImageView favImg;
	private TextView favTv;
	private RoundedImageView poiImg;
	private InnerScrollView innerScrollView;


	private int showMaxHeight;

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
	 * Created without an explicit Looper, so it binds to the thread that constructs this view.
	 * Construct it on the UI thread; background work posts here to touch widgets. Each case
	 * expects its own obj type: String for LIKE_CLICK, LOAD_UPDATE, CHECK_IN and DISLIKE, and
	 * Boolean for IS_EXIST_FAVORITE.
	 */
	Handler mHanler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPLETE:
				Toast.makeText(mContext, "" + "成功", Toast.LENGTH_SHORT).show();
				break;
			case CANCLE:
				Toast.makeText(mContext, "" + "取消", Toast.LENGTH_SHORT).show();
				break;
			case FILL_TOP_VIEW:
				// A FILL_TOP_VIEW message that arrives before the bean is set is dropped, not
				// deferred.
				if (null != poiDetailInfoBean) {
					poiBottomInfoView.setPOIDetailInfoBean(poiDetailInfoBean);
					loadTopView();
				}
				break;
			case SHOW_TOAST:
				Toast.makeText(mContext, R.string.sCheckPathOptionNotCar, Toast.LENGTH_SHORT).show();
				break;
			case PAGE_CODE:
				// arg1 carries the page index to show.
				poiViewpager.setCurrentItem(msg.arg1);
				break;
			case LOAD_INFO:

				fillPoiOnlineInfo();

				break;

			case LIKE_CLICK:
				clickLikeCallBack((String)msg.obj);
				break;

			case LOAD_UPDATE:
				loadUpdatePoi((String) msg.obj);
				break;
	        // A null obj here throws on unboxing, so senders must always pass a Boolean.
	        case IS_EXIST_FAVORITE:// obj: true if the favorite exists
	            TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
	            if((Boolean)msg.obj){
	            	favImg.setImageResource(R.drawable.z_plus_favorite_active);
	            	favTv.setText(R.string.sRemoveFavorite);
                }else{
                	favImg.setImageResource(R.drawable.z_favorite_night);
                	favTv.setText(R.string.sAddToFavorite);
                }
	            // The themed array is recycled once the favourite state has been applied.
	            typeArray.recycle();
	        	break;
			case CHECK_IN:
				checkInSuccess((String) msg.obj);
				break;
			case DISLIKE:
				dislikeCallback((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};
	
	private InnerScrollView.ScrollViewListener innerScrollListener = new InnerScrollView.ScrollViewListener() {

		@SuppressLint("Range") @Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			Debuglog.i("setalp", " onScrollChanged alphavalue=" + topInfoView.getAlpha());
			// Reacts only while the scroll view is at its full height, showMaxHeight. The
			// threshold is 20dp; at density 2 that is 40px. A scroll offset exactly equal to it
			// matches neither branch, so nothing changes.
			if(poiViewpager!=null && innerScrollView.getHeight()==showMaxHeight){
				int defH = Tools.dp2Px(mContext, 20);
				if (t>defH) {
					if(topInfoView.getAlpha() == 255.0f)
						return;
					rightBtn.setVisibility(View.GONE);
					poiBackBtn.setVisibility(View.VISIBLE);
					poiBackBtn.setImageDrawable(typedArray.getDrawable(19));
					leftBtn.setImageDrawable(typedArray.getDrawable(10));
					rightBtn.setImageDrawable(typedArray.getDrawable(8));
					hideImg.setImageDrawable(typedArray.getDrawable(13));
					poiImgBg.setBackgroundDrawable(typedArray.getDrawable(419));
					setPoiIcon(poiImg, DateUtils.isDayNight(), false);
					
					if (boldPoiTitle.getVisibility() == View.VISIBLE) {
						boldPoiTitle.setVisibility(View.GONE);
					}
					if (detailNameTv.getVisibility()==View.GONE) {
						detailNameTv.setVisibility(View.VISIBLE);
					}
					if(isHotel || isShowTopPrice) {
						hotelBoldPrice.setVisibility(View.GONE);
					}
					detailIconBtn.setClickable(true);
					// Traffic-sign POIs hide the icon-button container. Photo-text types and type
					// 902 use the social container instead of the regular one.
					if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
						detail_iconbutton_container.setVisibility(View.GONE);
					} else if (!Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && infoItem.m_OrigPoitype!=902){
						detail_iconbutton_container.setVisibility(View.VISIBLE);
					}else{
						detail_iconbutton_social_container.setVisibility(View.VISIBLE);
					}
					if (llInCorrectView!=null) {
						llInCorrectView.setVisibility(View.VISIBLE);
						llInCorrectView.setClickable(true);
					}
					if (llCorrectView!=null) {
						llCorrectView.setClickable(true);
						llCorrectView.setVisibility(View.VISIBLE);
					}
					// The header is expanded: its background and divider become fully opaque, and
					// topFl's own background is cleared.
					topInfoView.getBackground().setAlpha(255);
					topFl.setBackgroundColor(0);
					topDivider.setVisibility(View.VISIBLE);
					topDivider.getBackground().setAlpha(255);
					detail_iconbutton_container.setAlpha(255f);
					if(taxiImage!=null)
						taxiImage.setAlpha(0);
					typedArray.recycle();
				} else if(t<defH){
					if(topInfoView.getAlpha() == 0.0f)
						return;
					leftBtn.setVisibility(View.GONE);
					rightBtn.setVisibility(View.GONE);
					poiBackBtn.setVisibility(View.VISIBLE);
					poiBackBtn.setImageResource(R.drawable.z_back_night);
					poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
					setPoiIcon(poiImg, false, false);
					hideImg.setImageResource(R.drawable.poi_hide_night);
					if (boldPoiTitle.getVisibility() == View.GONE) {
						boldPoiTitle.setVisibility(View.VISIBLE);
					}
					if(isHotel || isShowTopPrice) {
						hotelBoldPrice.setVisibility(View.VISIBLE);
					}
					if (detailNameTv.getVisibility()==View.VISIBLE) {
						detailNameTv.setVisibility(View.GONE);
					}
					if(isHotel || isShowTopPrice) {
						hotelBoldPrice.setVisibility(View.VISIBLE);
					}
					detailIconBtn.setClickable(false);
					if (llInCorrectView!=null) {
						llInCorrectView.setVisibility(View.GONE);
						llInCorrectView.setClickable(false);
					}
					if (llCorrectView!=null) {
						llCorrectView.setClickable(false);
						llCorrectView.setVisibility(View.GONE);
					}
					// These are the same three type cases as the expanded branch above, so the
					// container shown there is the one hidden here.
					if (Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype)) {
						detail_iconbutton_container.setVisibility(View.GONE);
						detail_iconbutton_social_container.setVisibility(View.GONE);
					}else if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype) && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype) && infoItem.m_OrigPoitype!=902){
						detail_iconbutton_container.setVisibility(View.GONE);
					}else {
						detail_iconbutton_social_container.setVisibility(View.GONE);
					}
					// The header is collapsed: its background becomes fully transparent, and the
					// downward gradient backs the top bar instead of a plain colour.
					topInfoView.getBackground().setAlpha(0);
					topFl.setBackgroundResource(R.drawable.bg_gradual_transparent_down);
					topDivider.setVisibility(View.GONE);
					topDivider.getBackground().setAlpha(0);
					detail_iconbutton_container.setVisibility(View.GONE);
					if(taxiImage!=null)
						taxiImage.setAlpha(255);
				}
				
			}
		}

		@Override
		public void scrollBottom() {
		}
	} ;
	
	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {

			@Override
	         public boolean onTouch(View v, MotionEvent event) {
	             // Any touch on the pager stops auto-play. Returning false leaves the event
	             // unconsumed, so the pager still handles the swipe.
	             stopAutoPlayThread();
	             return false;
	         }
	     
	 };

	private String sThumbURL = "";
	private boolean bDisplaying = false;
	private boolean isSendingLike = false;
	private boolean isSendingDislike = false;
	
	/**
	 * Only the superclass is set up here. The listeners, the handler and the list take their
	 * values from field initializers.
	 */
	public DetailInfoItemView(Context context) {
		super(context);
	}
	
	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The last page index is the local photo count plus the online picture count, minus
			// one. For example, 3 local and 2 online photos give index 4, which hides the next
			// arrow. This test runs before the index-0 test, so a single-page gallery shows only
			// the previous arrow. It needs poiDetailInfoBean to be non-null.
			if (arg0 == (poiDetailInfoBean.m_lLocalPhotoIds == null ? 0 : poiDetailInfoBean.m_lLocalPhotoIds.length) + (linePicture == null ? 0 : linePicture.size()) - 1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			} else if (arg0 == 0) {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			} else {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
			if (poiAdapter!=null) {
				poiAdapter.setCurrentPosition(arg0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	boolean isHavaOnLinePicture =false;
	private int updatePoiCode=-1;
	
	TrafficTypeChangeListener trafficTypeChangeListener = new TrafficTypeChangeListener() {
		@Override
		public void tranficTypeChanged(int transToolType) {
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
			showDetailIconImage(transToolType,typedArray);
		}
	};

	private boolean isOpen=false;

	private InfoBarItem unusedPlaceholderNever;

}

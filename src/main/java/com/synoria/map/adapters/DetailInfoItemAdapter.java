/*
 * Binds a RecyclerView list for a place detail screen, where each RecommendPOIBean's viewType
 * picks a layout in onCreateViewHolder and a fill method in onBindItemHolder. Recommended place
 * rows and section titles are filled again on every bind. Each larger section (reviews,
 * information, reservation, trip, travel book, profile, brand, nearby, same type, footer) is built
 * only once, guarded by its own boolean flag, and added into the row's reviews_container. Data
 * setters store their value and pass it on to the section view if that view already exists, and
 * each fill method applies the stored values when it creates the view, so data may arrive before
 * or after the section first binds. reSetLoad clears every flag so sections are built again on the
 * next bind, and destroyAdapterView stops pending loads and drops the section references.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.fragments.MapNewNearRecommendFragment;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzProfileView;
import com.synoria.views.NearBrandView;
import com.synoria.views.NearRecommendView;
import com.synoria.views.PoiDetailInfoItemView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReservationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.PoiDetailViews.TripView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

/**
 * mContext must be an Activity: brand titles and row clicks cast it to Activity to post to the UI
 * thread and to open detail screens.
 */
public class DetailInfoItemAdapter extends ListBaseAdapter<RecommendPOIBean> {
	/**
	 * One flag per once-built section. Each is set on the first bind of its row type and cleared
	 * only by reSetLoad, so later binds of that type add nothing to their container.
	 */
	private boolean sameType = false;
	private boolean bank = false;
	private boolean near = false;
	private boolean isFooterLoad = false;
	boolean isBoobuzProfileLoad = false;
	boolean isInformationLoaded = false;
	boolean isReservationLoad = false;
	boolean isTripLoaded = false;
	boolean isTravleBookLoad = false;
	boolean isReviewLoad = false;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Position is read once, in the constructor. Every distance shown in a row, and every section
	 * built later, is measured from this point, not from a fresh position.
	 */
	private MPoint mPoint;
	private InfoBarItem mInfoItem;
	private BoobuzProfileView boobuzProfileView;
	public TripView tripView;
	private TravelBookView travelBookView;

	public DetailInfoItemAdapter(Context context, InfoBarItem infoBarItem) {
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPoint = CTopWnd.GetPosition();
		mInfoItem = infoBarItem;
	}
	
	public void setInfoBarItem(InfoBarItem infoBarItem) {
		mInfoItem = infoBarItem;
	}

	/**
	 * Clears all ten once-only flags so the next bind of each section row creates a new view.
	 * Section views already added to their containers are not removed here.
	 */
	public void reSetLoad() {
		isInformationLoaded = false;
		isTripLoaded = false;
		near = false;
		isReviewLoad = false;
		isBoobuzProfileLoad = false;
		isFooterLoad = false;
		isReservationLoad = false;
		isTravleBookLoad = false;
		sameType = false;
		bank = false;
	}

	public void setDetailItemView(View container) {
		detailItemView = container;
	}

	private View detailItemView;
	/**
	 * Passes the bean on to the profile view only. The information, review, reservation, trip and
	 * same-type sections read it only when they are first created.
	 */
	public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
		this.poiDetailInfoBean = poiDetailInfoBean;
		if (boobuzProfileView != null)
			boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
	}

	private POIDetailInfoBean profileDetailBean;
	private BoobuzInfoBean boobuzInfoBean;

	/**
	 * Either argument may be null. fillBoobuzProfile later calls fillMile only when at least one
	 * of the two is set.
	 */
	public void setProfileDetailBean(POIDetailInfoBean poiDetailInfoBean,
			BoobuzInfoBean boobuzInfoBean) {
		profileDetailBean = poiDetailInfoBean;
		this.boobuzInfoBean = boobuzInfoBean;
		if (boobuzProfileView != null)
			boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
	}

	/**
	 * Not stored. It reaches the reservation view only if that view already exists, so a call made
	 * before the reservation row first binds has no effect.
	 */
	public void setDateAndPeople(int setcallback, Intent data) {
		if (cusReservationView != null) {
			cusReservationView.setDateAndPeople(setcallback, data);
		}
	}

	private DetailViewCallBack detailCallBack;
	private PoiDetailInfoItemView detailView;
	private BitmapUtils bitmapUtils;
	private FilterConditionBean filterBean;

	/**
	 * These values are read only when the reservation and profile sections are created, so later
	 * calls do not reach views that already exist. bitmapUtils may also be created lazily by
	 * fillPlaceNearby when it is still null.
	 */
	public void setReservationData(DetailViewCallBack detailCallBack,
			BitmapUtils bitmapUtils, PoiDetailInfoItemView detailView,
			FilterConditionBean bean) {
		this.detailCallBack = detailCallBack;
		this.filterBean = bean;
		this.detailView = detailView;
		this.bitmapUtils = bitmapUtils;
	}

	private View bottomView;

	/**
	 * Stored for a reservation view created later, and also passed to one that already exists.
	 */
	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
		if (cusReservationView != null) {
			cusReservationView.setBottomView(bottomView);
		}
	}

	private TravelBookDetailBean travelBookDetailBean;

	public void setTravelBookbean(TravelBookDetailBean travelBookDetailBean) {
		this.travelBookDetailBean = travelBookDetailBean;
		if (travelBookView != null) {
			travelBookView.setTravelBookBean(travelBookDetailBean);
		}
	}

	private POIDetailInfoBean poiDetailInfoBean;
	/**
	 * Stays null until setTripInfos is called. The reservation and trip sections receive whatever
	 * value it holds at the moment they are built.
	 */
	private TripPoiInfoBean[] tripInfos = null;

	/**
	 * Only stores its arguments. Sections that already exist keep the bean and filter they were
	 * built with.
	 */
	public void setInformationData(POIDetailInfoBean poiDetailInfoBean,
			FilterConditionBean filterBean) {
		this.poiDetailInfoBean = poiDetailInfoBean;
		this.filterBean = filterBean;
	}

	private PoiGenInfoBean poiGenInfoBean;

	public void setOnLinePoiInformation(PoiGenInfoBean poiGenInfoBean) {
		this.poiGenInfoBean = poiGenInfoBean;
		if (cusInformationView != null) {
			cusInformationView.setOnlineBaseData(poiGenInfoBean);
		}
	}

	private PoiOnlineInfoBean poiOnlineInfoBean;

	public void setInformationPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean) {
		this.poiOnlineInfoBean = poiOnlineInfoBean;
		if (cusInformationView != null) {
			cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
		}
	}

	private int updateCode;

	/**
	 * A code of 0 is passed on to an existing information view, but fillInformation skips it when
	 * the view is first built, because it applies only nonzero codes.
	 */
	public void setIsShowShareInfo(int code) {
		this.updateCode = code;
		if (cusInformationView != null) {
			cusInformationView.setIsShowShareInfo(code);
		}

	}

	private ProfileBean onLinPoiInfoBean;

	public void setOnlinePhotoData(ProfileBean poiOnlineBaseInfo) {
		this.onLinPoiInfoBean = poiOnlineBaseInfo;
		if (cusInformationView != null) {
			cusInformationView.setOnlinePhotoData(poiOnlineBaseInfo);
		}
	}
	
	/**
	 * Not passed on to any view; read only when the reservation and trip sections are created.
	 */
	public void setTripInfos(TripPoiInfoBean[] tripInfos) {
		this.tripInfos = tripInfos;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes straight from the data bean, so onCreateViewHolder and
		// onBindItemHolder both key on RecommendPOIBean.viewType.
		return mDataList.get(position).viewType;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, final int position) {
		// Any type not listed here, for example 23, binds nothing. Its holder still gets the
		// recommended-row layout from the fallback in onCreateViewHolder.
		switch (getItemViewType(position)) {
		// recommended POI rows
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
			fillPlaceNearby(holder, position);
			break;
		// section titles
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
		case 26:
			fillTitle(holder, position);
			break;
		case 5:
			fillReview(holder, position);
			break;
		case 19:
			fillTravelBookView(holder, position);
			break;
		case 20:
			fillTrip(holder, position);
			break;
		case 21:
			fillReservation(holder, position);
			break;
		case 22:
			fillInformation(holder, position);
			break;
		case 24:
			fillBoobuzProfile(holder, position);
			break;
		case 25:
			fillFooterView(holder, position);
			break;
		case 27:
			fillBrankView(holder, position);
			break;
		case 28:
			fillNearView(holder,position);
			break;
		case 29:
			fillSameTypeView(holder,position);
			break;
		default:
			break;
		}
	}
	/**
	 * Adds a single clickable "everything nearby" banner of the same kind as this place. It is
	 * built once, and then only if the place qualifies.
	 */
	private void fillSameTypeView(SuperViewHolder holder,int position){
		if (!sameType) {
			sameType = true;
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			// The banner is hidden for a place with id 0, a traffic-sign type or a photo-text
			// type, unless the original type is 171. For example, id 0 with type 171 still shows
			// the banner.
			if((mInfoItem.m_nPoiId==0 || Constant.IsTrafficSignPoi(mInfoItem.m_OrigPoitype)
					|| Constant.IsPhotoTextPOIType(mInfoItem.m_OrigPoitype))&&171!=mInfoItem.m_OrigPoitype){
				reviewContainer.setVisibility(View.GONE);
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.same_type_recommend_view, (ViewGroup)null);
			View rl_same_type_recommend = view.findViewById(R.id.rl_same_type_recommend);
			TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
			setEveryHotelText(poiDetailInfoBean,tv_type);
			rl_same_type_recommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 171 opens its own list screen. Every other type maps its recommended
					// type to a category and poi type and opens the generic poi list.
					if(171==mInfoItem.m_OrigPoitype){//boobuz
						mContext.startActivity(new Intent(mContext,BoobuzFragmentActivity.class));
					}else{
						// map the recommended type to a list category and poi type
						int type = poiDetailInfoBean.m_nRecommendedType;
						int category = 3004;
						int poiType = 0;
						if (type == 10) {
							category = 3001;
							poiType = 100;
						} else if (type == 13) {
							poiType = 62;
						} else if (type == 15) {
							poiType = 4401;
						} else if (type == 22 || type == 14
								|| type == 20 || type == 21) {
							category = 3005;
							poiType = 71;
						} else if (type == 12) {
							category = 3003;
							poiType = 51;
						} else if (type == 11 || type == 16
								|| type == 17 || type == 19
								|| type == 18) {
							category = 3002;
							poiType = 50;
						} else {
							// An unmatched recommended type sends category 0 with poi type 0.
							category = 0;
						}
						PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext,
								poiDetailInfoBean.m_nOrigPoiType, category, poiType);
					}
						
				}
			});
			reviewContainer.addView(view);
		}	
	}
	
	/**
	 * Picks the banner label. Type 171 uses a formatted string; otherwise the recommended type
	 * picks a fixed string, and only unmatched types fall back to the original poi type.
	 */
	private void setEveryHotelText(POIDetailInfoBean poiDetailInfoBean,TextView tv_type){
		int zhiKeLvPoiType = poiDetailInfoBean.m_nRecommendedType;
		if(mInfoItem.m_OrigPoitype==171){
	        tv_type.setText(String.format(mContext.getString(com.login.R.string.sEveryNearby),mContext.getString(com.login.R.string.sBoobuz)));
			return;
		}
		switch (zhiKeLvPoiType){
		case 11:
		case 16:
		case 17:
		case 18:
		case 19:
			tv_type.setText(com.login.R.string.sEveryHotelNearby);
			break;
		case 10://景点
			tv_type.setText(com.login.R.string.sEveryTourNearby);
			break;
		case 12:
			tv_type.setText(com.login.R.string.sEveryRestNearby);
			break;
		case 14:
		case 20:
		case 21:
		case 22:
			tv_type.setText(com.login.R.string.sEveryShoppingNearby);
			break;
		case 15:
			tv_type.setText(com.login.R.string.sEverySportNearby);
			break;
		case 13:
			tv_type.setText(com.login.R.string.sEveryPlayNearby);
			break;
		default:
			int zhiKePoiType = poiDetailInfoBean.m_nOrigPoiType;
			// A photo-text type leaves the label as the layout text, while a traffic-sign type
			// hides it.
			if (Constant.IsPhotoTextPOIType(zhiKePoiType)) {
			} else if (Constant.IsTrafficSignPoi(zhiKePoiType)) {
				tv_type.setVisibility(View.GONE);
			} else {				
				int resID = Tools.getPoiTypeTextId(mContext.getResources(),zhiKePoiType,mContext.getPackageName());
				// A resource id of 0 means no text was found, and the label is left unchanged.
				if(resID!=0)
					tv_type.setText(mContext.getString(resID));
			}
			break;
		}

	}
	
	/**
	 * Reads poiDetailInfoBean.m_nPoiCategory, so the bean must be set before the first bind of a
	 * type 28 row.
	 */
	private void fillNearView(SuperViewHolder holder,int position){
		if (!near) {
			near = true;
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			NearRecommendView nearView = new NearRecommendView(mContext,poiDetailInfoBean.m_nPoiCategory);
			nearView.setBottomShow(false);
			reviewContainer.addView(nearView);
		}
	}

	/**
	 * Built with the original poi type of mInfoItem, not with data from the row bean.
	 */
	private void fillBrankView(SuperViewHolder holder, int position) {
		if (!bank) {
			bank = true;
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			NearBrandView nearBrandView = new NearBrandView(mContext,mInfoItem.m_OrigPoitype,true);
			nearBrandView.setBottomShow(false);
			reviewContainer.addView(nearBrandView);
		}
	}

	/**
	 * Inflates the footer with a null root and no attach, so it takes default layout params from
	 * the LinearLayout it is added to.
	 */
	public void fillFooterView(SuperViewHolder holder, int position) {
		if (isFooterLoad) {
			return;
		}
		isFooterLoad = true;
		LinearLayout reviewContainer = (LinearLayout) holder
				.getView(R.id.reviews_container);
		View footerView = mInflater.inflate(com.login.R.layout.footer_view, null, false);
		reviewContainer.addView(footerView);
	}

	/**
	 * The callback and beans set before this bind are applied here. Later setPoiDetailInfoBean and
	 * setProfileDetailBean calls reach this view through the stored field.
	 */
	public void fillBoobuzProfile(SuperViewHolder holder, int position) {
		if (!isBoobuzProfileLoad) {
			isBoobuzProfileLoad = true;
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			boobuzProfileView = new BoobuzProfileView(mContext, mInfoItem);
			boobuzProfileView.setDetailViewCallBack(detailCallBack);
			if (poiDetailInfoBean != null)
				boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
			if (profileDetailBean != null || boobuzInfoBean != null)
				boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
			reviewContainer.addView(boobuzProfileView);
		}
	}

	private InformationView cusInformationView;
	private InformationView.InformationViewCallback informationCallback;

	public void fillInformation(SuperViewHolder holder, int position) {
		if (!isInformationLoaded) {
			isInformationLoaded = true;
			// The callback is attached before the offline data, and the cached online pieces are
			// applied after it. Each is applied only when non-null, so data that arrived before
			// this bind is not lost.
			cusInformationView = new InformationView(mContext, mInfoItem);
			cusInformationView.setInformationCallback(informationCallback);
			cusInformationView.setOffineData(poiDetailInfoBean, filterBean,
					mPoint);
			if (updateCode != 0) {
				cusInformationView.setIsShowShareInfo(updateCode);
			}
			if (poiGenInfoBean != null) {
				cusInformationView.setOnlineBaseData(poiGenInfoBean);
			}
			if (poiOnlineInfoBean != null) {
				cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
			}
			if (onLinPoiInfoBean != null) {
				cusInformationView.setOnlinePhotoData(onLinPoiInfoBean);
			}
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			reviewContainer.addView(cusInformationView);
		}
	}

	/**
	 * detailItemView, bitmapUtils, detailCallBack, detailView and filterBean are passed in as they
	 * stand now. Later calls to setReservationData do not reach this view.
	 */
	public void fillReservation(SuperViewHolder holder, int position) {
		if (!isReservationLoad) {
			isReservationLoad = true;
			LinearLayout container = (LinearLayout) holder
					.getView(R.id.reviews_container);
			cusReservationView = new ReservationView(mContext);
			cusReservationView.setDetailItemView(detailItemView);
			if (bottomView != null) {
				cusReservationView.setBottomView(bottomView);
			}
			cusReservationView.setOfflineData(poiDetailInfoBean, mInfoItem,
					bitmapUtils, detailCallBack, detailView, filterBean);
			// tripInfos may still be null here if setTripInfos has not been called yet.
			cusReservationView.setTripInfos(tripInfos);
			container.addView(cusReservationView);
		}
	}

	/**
	 * Receives a snapshot of tripInfos, the bean, the item and the position. Later setTripInfos
	 * calls are not passed on to this view.
	 */
	public void fillTrip(SuperViewHolder holder, int position) {
		if (!isTripLoaded) {
			isTripLoaded = true;
			LinearLayout container = (LinearLayout) holder
					.getView(R.id.reviews_container);
			tripView = new TripView(mContext);
			tripView.setData(tripInfos, poiDetailInfoBean, mInfoItem, mPoint);

			container.addView(tripView);
		}
	}
	
	/**
	 * Does nothing until the trip row has been bound once.
	 */
	public void clickTripRoutePlan(){
		if(tripView!=null)
			tripView.clickRoutePlan();
	}

	private TravelBookView.TravelBookCallback travelBookCallback;

	public void setTravelBookCallback(TravelBookView.TravelBookCallback travelBookCallback) {
		this.travelBookCallback = travelBookCallback;
	}

	/**
	 * The item list comes from mInfoItem at build time. A bean set earlier is applied here, and
	 * later ones arrive through setTravelBookbean.
	 */
	public void fillTravelBookView(SuperViewHolder holder, int position) {
		if (!isTravleBookLoad) {
			isTravleBookLoad = true;
			travelBookView = new TravelBookView(mContext, mInfoItem,
							mPoint);
			travelBookView.setTravelBookCallback(travelBookCallback);
			travelBookView.setInfoBarItemList(mInfoItem.infoBarItemList);
			if (travelBookDetailBean != null) {
				travelBookView.setTravelBookBean(travelBookDetailBean);
			}
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			reviewContainer.addView(travelBookView);

		}
	}

	private ReviewsView.ReviewsViewCallback reviewsViewCallback;

	public void setReviewsViewCallback(ReviewsView.ReviewsViewCallback reviewsViewCallback) {
		this.reviewsViewCallback = reviewsViewCallback;
	}

	public void setInformationViewCallback(InformationView.InformationViewCallback informationCallback) {
		this.informationCallback = informationCallback;
	}

	private ReviewsView cusReviewView;

	/**
	 * Uses the callback and bean held at first bind. Neither setter passes later values on to this
	 * view.
	 */
	public void fillReview(SuperViewHolder holder, int position) {
		if (!isReviewLoad) {
			isReviewLoad = true;
			cusReviewView = new ReviewsView(mContext, mInfoItem);
			cusReviewView.setReviewCallback(reviewsViewCallback);
			cusReviewView.setPoiInfoBeanData(poiDetailInfoBean);
			LinearLayout reviewContainer = (LinearLayout) holder
					.getView(R.id.reviews_container);
			reviewContainer.addView(cusReviewView);
		}
	}

	private ReservationView cusReservationView;

	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.poi_nearby_place_item_layout,
				null);
		switch (viewType) {
		// recommended POI rows
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
			return new SuperViewHolder(view);
		// section titles
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
		case 26:
			// Title rows use the shared title layout. Type 5 and the once-built section types all
			// use review_container, whose reviews_container child receives the section view.
			view = mInflater.inflate(com.login.R.layout.common_title, null);
			return new SuperViewHolder(view);
		case 5:
			View reviewView = mInflater.inflate(R.layout.review_container,
					null);
			return new SuperViewHolder(reviewView);
		// detail sections hosted in a container
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 27:
		case 28:
		case 29:
			View footerView = mInflater.inflate(R.layout.review_container, null);
			return new SuperViewHolder(footerView);
		}
		return new SuperViewHolder(view);
	}

	/**
	 * Holders are reused, so the icon, the More link and the divider are reset first and then set
	 * up again for this title's type.
	 */
	public void fillTitle(SuperViewHolder holder, final int position) {
		final RecommendPOIBean bean = mDataList.get(position);
		View titleView = holder.getView(com.login.R.id.title_layout);
		final TextView title = (TextView) holder.getView(com.login.R.id.title_text);
		ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
		iv_icon.setVisibility(View.GONE);
		final TextView tvMore = (TextView) holder.getView(com.login.R.id.view_more);
		tvMore.setVisibility(View.GONE);
		View lineView = holder.getView(R.id.view_line);
		if (lineView != null)
			lineView.setVisibility(View.VISIBLE);
		switch (bean.viewType) {
		case 26:
			iv_icon.setVisibility(View.VISIBLE);
			
			// Only the brand title (26) hides the divider and shows the icon.
			View view_line = holder.getView(R.id.view_line);
			if(view_line!=null)
				view_line.setVisibility(View.GONE);
			
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The brand name is read from the title text at click time, after the
					// background lookup below may have replaced it.
					PoiFragmentLogic.getInstance().ClickBrandJump(mContext, bean.m_OrigPoitype, bean.m_OrigPoitype, mInfoItem.m_brandtype, title.getText().toString().trim());
				}
			});
			// The icon URL is built from the sponsor type and static name, then loaded with the
			// shared bitmapUtils.
			String imgUrl = Tools.getPoiTypeWithSubImgId2(bean.m_poiSponsorType, bean.getM_sStaticName(), "");
			PoiLogic.getInstance().displayPoiBrandPic(mContext, imgUrl, bitmapUtils, iv_icon, true);
			// The brand name lookup runs on the zorroHandler thread, and the result is posted back
			// to the UI thread through the Activity before it is written to the title.
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					final String brandName = CTopWnd.GetBrandNameByBrandType(bean.getM_brandtype());
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							title.setText(brandName);
						}
					});
					
				}
			});
			tvMore.setText(com.login.R.string.sMorestores);
			tvMore.setVisibility(View.VISIBLE);
			break;
		case 3:
			title.setText(mContext.getString(com.login.R.string.sPlaceNearby));
			// "More" is shown only when enough rows of the matching type exist: 5 for places and
			// partners, 3 for attractions, hotels, restaurants and shopping. For example, 4 rows
			// of type 1 leave the link hidden. Trip and travel book titles need just
			// one row.
			int placeCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 1) {
					placeCount++;
				}
			}
			if (placeCount >= 5) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby", true);
					mContext.startActivity(intent);
				}
			});
			break;
		case 4:
			title.setText(mContext.getString(com.login.R.string.sPartnerNearby));
			int partnerCount = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 2) {
					partnerCount++;
				}
			}
			if (partnerCount >= 5) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby", false);
					mContext.startActivity(intent);
				}
			});
			break;
		// Same counting as the places title, with each title checking its own row type:
		// attractions count type 7, hotels type 9, restaurants type 8 and shopping type 6. Each
		// scans the whole list on every bind.
		case 10:
			title.setText(mContext.getString(com.login.R.string.sAttraction));
			int zhiKeCont = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 7) {
					zhiKeCont++;
				}
			}
			if (zhiKeCont >= 3) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("fragmentName",
							MapNewNearRecommendFragment.class.getName());
					// The category and the display name are both given the same string resource
					// id.
					data.putInt("category", com.login.R.string.s3001);
					data.putInt("nameResId", com.login.R.string.s3001);
					data.putInt("sortType", 6);
					MapActivity.startMapActivityWithNearSearchFragment(
							mContext, data);
				}
			});
			break;
		case 12:
			title.setText(mContext.getString(com.login.R.string.sHotel));
			int zhiKeCon = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 9) {
					zhiKeCon++;
				}
			}
			if (zhiKeCon >= 3) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("fragmentName",
							MapNewNearRecommendFragment.class.getName());
					data.putInt("category", com.login.R.string.s3002);
					data.putInt("nameResId", com.login.R.string.s3002);
					data.putInt("sortType", 6);
					MapActivity.startMapActivityWithNearSearchFragment(
							mContext, data);
				}
			});
			break;
		case 11:
			title.setText(mContext.getString(com.login.R.string.sRestaurant));
			int zhiKeContRest = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 8) {
					zhiKeContRest++;
				}
			}
			if (zhiKeContRest >= 3) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("fragmentName",
							MapNewNearRecommendFragment.class.getName());
					data.putInt("category", com.login.R.string.s3003);
					data.putInt("nameResId", com.login.R.string.s3003);
					data.putInt("sortType", 6);
					MapActivity.startMapActivityWithNearSearchFragment(
							mContext, data);
				}
			});
			break;
		case 13:
			title.setText(mContext.getString(com.login.R.string.sShopping));
			int zhiKeContShop = 0;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 6) {
					zhiKeContShop++;
				}
			}
			if (zhiKeContShop >= 3) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("fragmentName",
							MapNewNearRecommendFragment.class.getName());
					data.putInt("category", com.login.R.string.s3005);
					data.putInt("nameResId", com.login.R.string.s3005);
					data.putInt("sortType", 6);
					MapActivity.startMapActivityWithNearSearchFragment(
							mContext, data);
				}
			});
			break;
		case 17:
			title.setText(mContext.getString(com.login.R.string.sTrip));
			boolean tripFind = false;
			// Stops at the first type 14 row, since one is enough to show the link.
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 14) {
					tripFind = true;
					break;
				}
			}
			if (tripFind) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TripFragmentActivity.class);
					intent.putExtra("currentItem", 1);
					mContext.startActivity(intent);
				}
			});
			break;
		case 16:
			title.setText(mContext.getString(com.login.R.string.sTravelBook));
			boolean travelFind = false;
			for (int i = 0; i < getDataList().size(); i++) {
				int type = getDataList().get(i).viewType;
				if (type == 15) {
					travelFind = true;
					break;
				}
			}
			if (travelFind) {
				tvMore.setVisibility(View.VISIBLE);
			}
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TravelBookFragmentActivity.class);
					mContext.startActivity(intent);
				}
			});
			break;
		case 18:
			// My-trip never shows More. It opens the trip screen on page 0, while the trip title
			// opens it on page 1.
			title.setText(mContext.getString(com.login.R.string.sMyTrip));
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TripFragmentActivity.class);
					intent.putExtra("currentItem", 0);
					mContext.startActivity(intent);
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * setText(int) throws when the id does not name a resource, for example 0. The exception is
	 * swallowed, so the label keeps its old text.
	 */
	private void setTypeByPoitype(TextView major,int poiType){
		int typeId = Tools.getPoiTypeTextId(mContext.getResources(),poiType,mContext.getPackageName());
        try {
			major.setText(typeId);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fills one recommended place row. Every view whose visibility depends on the bean is set in
	 * both branches, because holders are reused between rows.
	 */
	public void fillPlaceNearby(SuperViewHolder holder, final int position) {
		final RecommendPOIBean bean = mDataList.get(position);
		TextView tvTime = (TextView) holder.getView(com.login.R.id.textview_time);
		TextView tvContent = (TextView) holder.getView(com.login.R.id.textview_content);
		// Only travel book rows (15) show a time, built from m_lDateTime.
		if (bean.viewType == 15) {
			tvTime.setVisibility(View.VISIBLE);
			String content = Tools.getShowTimeString(mContext, bean.m_lDateTime);
			tvTime.setText(content);
		} else {
			tvTime.setVisibility(View.GONE);
		}
		TextView tvLike = (TextView) holder.getView(com.login.R.id.textview_like);
		TextView tvRead = (TextView) holder.getView(com.login.R.id.textview_read);
		if (bean.m_nLikeNumber > 0) {
			holder.getView(com.login.R.id.layout_like).setVisibility(View.VISIBLE);
			tvLike.setText(bean.m_nLikeNumber + "");
		}else{
		    holder.getView(com.login.R.id.layout_like).setVisibility(View.GONE);
		}
        if (bean.m_nReadNumber > 0) {
        	holder.getView(com.login.R.id.layout_read).setVisibility(View.VISIBLE);
        	tvRead.setText(bean.m_nReadNumber + "");
        }else{
            holder.getView(com.login.R.id.layout_read).setVisibility(View.GONE);
        }
		TextView title = (TextView) holder.getView(com.login.R.id.textview_title);
		title.setText(bean.m_strTitle);
		TextView tvPrice = (TextView) holder.getView(com.login.R.id.price);
		tvPrice.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext, tvPrice, bean.m_nPrice, bean.m_nUnit, true, false,
				true);
		RatingBar ratingBar = (RatingBar) holder.getView(com.login.R.id.footprint_rating);
		ratingBar.setRating(bean.m_fRank);
		TextView percentage = (TextView) holder.getView(com.login.R.id.percentage);
		// A coupon of 100 hides the badge. Otherwise it shows the cut: a coupon of 80 gives
		// "-20%".
		percentage.setVisibility(View.VISIBLE); 
		if(bean.m_nCoupon== 100)
			percentage.setVisibility(View.GONE);
		else{
			percentage.setVisibility(View.VISIBLE); 
			percentage.setText("-"+(100-bean.m_nCoupon)+"%");
		}
		if (!TextUtils.isEmpty(bean.getM_strSummary())) {
			// Windows line breaks in the summary become spaces so the text stays on one line. An
			// empty or null summary clears old text from the reused row.
			String summary = bean.getM_strSummary().replace("\r\n", " ");
			tvContent.setText(summary);
		} else {
			tvContent.setText("");
		}
		TextView tvDis = (TextView) holder
				.getView(com.login.R.id.textview_distance);
		// Distance is measured from the position captured in the constructor.
		String dis = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY,
				mPoint.x, mPoint.y);
		tvDis.setText(dis);
		TextView avis = (TextView) holder.getView(com.login.R.id.textview_avis);
		if (bean.m_nReviewNumber > 0) {
			avis.setVisibility(View.VISIBLE);
			avis.setText(bean.m_nReviewNumber + mContext.getString(com.login.R.string.sAvis));
		} else {
			holder.getView(com.login.R.id.textview_avis).setVisibility(View.GONE);
		}
        final ImageView netImageView = (ImageView) holder.getView(com.login.R.id.img_net);
        // Created lazily on the first row bind and kept in the field, so later rows and sections
        // built afterwards share this configured instance.
        if (bitmapUtils == null) {
        	bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
            bitmapUtils.configDefaultLoadingImage(com.login.R.drawable.poiphoto_loading_s);
            bitmapUtils.configDefaultLoadFailedImage(com.login.R.drawable.poiphoto_loading_s);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
		final ImageView photoImg = (ImageView) holder.getView(R.id.img);
		// Each bind starts by showing the local image and hiding the network one. The network view
		// is shown only after its load succeeds.
		photoImg.setVisibility(View.VISIBLE);
		netImageView.setVisibility(View.GONE);
		if (bean.m_lPicId!=0) {
			Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, com.login.R.drawable.poiphoto_loading_s);
            
            // Needs a non-empty relative path. The last character is dropped and "s/" is added, so
            // "photo/" becomes "photos/".
            String strPicUrl = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length()-1)+"s/";
    		// On success the network bitmap replaces the local zip picture. On failure nothing
    		// changes, so the local picture stays.
    		bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(strPicUrl, bean.m_lPicId+"", false), new BitmapLoadCallBack<ImageView>() {
    			@Override
    			public void onLoadCompleted(ImageView container, String uri,
    					Bitmap bitmap, BitmapDisplayConfig config,
    					BitmapLoadFrom from) {
    				if (bitmap!=null) {
    					photoImg.setVisibility(View.GONE);
    					netImageView.setVisibility(View.VISIBLE);
    					netImageView.setImageBitmap(bitmap);
					}
    			}

    			@Override
    			public void onLoadFailed(ImageView container, String uri,
    					Drawable drawable) {
    				
    			}
    		});
		} else {
			
			// With no picture id, a temporary item holding only the three type fields is enough to
			// choose a type-based image.
			InfoBarItem item = new InfoBarItem();
			item.m_OrigPoitype = bean.m_OrigPoitype;
			item.m_poiRecommendedType = bean.m_poiRecommendedType;
			item.m_poiSponsorType = bean.m_poiSponsorType;
			PoiLogic.getInstance().setPoiListImgPicture2(mContext, bitmapUtils, photoImg, item);
		}
		
		// Travel book rows open only their own item, as a one-item list, from the whole row. Other
		// rows handle clicks on the image and on the info area separately.
		if(bean.viewType == 15){
			View view = holder.getView(com.login.R.id.root_view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<RecommendPOIBean> mTravelBooks = new LinkedList<RecommendPOIBean>();
					mTravelBooks.add(bean);
					SearchLogic.getInstance().clickItemShowFullPoiInfo(
							(Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mTravelBooks),
							PoiLogic.getInstance().recommendPOI2InfoBar(mTravelBooks.get(0)),
							1,
							0);
				}
			});
		
		}else{
			final View layoutImg = holder.getView(com.login.R.id.layout_img);
			layoutImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 14 opens the trip. Other types send every row of the same view type as
					// the list, with this row as the selected item.
					if (bean.viewType == 14) {
						InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(bean);
						ChatUtils.jump2Trip(mContext, item);
					} else {
						List<RecommendPOIBean> mInfoItemList = new LinkedList<RecommendPOIBean>();
						for (int i = 0; i < mDataList.size(); i++) {
							if (mDataList.get(i).viewType == bean.viewType) {
								mInfoItemList.add(mDataList.get(i));
							}
						}
						SearchLogic.getInstance().clickItemIntentLogic(
								(Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mInfoItemList),
								PoiLogic.getInstance().recommendPOI2InfoBar(bean),
								1,
								-1);
						// The network image forwards its clicks to the image area, but this
						// listener is attached only after the first click on the image or info
						// area.
						netImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								layoutImg.performClick();
							}
						});
					}
				}
			});
			// Same list building as the image click, but it opens the full info view through
			// clickItemShowFullPoiInfo.
			holder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.viewType == 14) {
						InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(bean);
						ChatUtils.jump2Trip(mContext, item);
					} else {
						List<RecommendPOIBean> mInfoItemList = new LinkedList<RecommendPOIBean>();
						for (int i = 0; i < mDataList.size(); i++) {
							if (mDataList.get(i).viewType == bean.viewType) {
								mInfoItemList.add(mDataList.get(i));
							}
						}
						SearchLogic.getInstance().clickItemShowFullPoiInfo(
								(Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mInfoItemList),
								PoiLogic.getInstance().recommendPOI2InfoBar(bean),
								1,
								-1);
						netImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								layoutImg.performClick();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Stops pending loads of each section that was created and drops its reference. The flags stay
	 * set, so reSetLoad must run before the sections can be built again.
	 */
	public void destroyAdapterView() {
		if (cusReviewView != null) {
			cusReviewView.removeLoadRunnable();
			cusReviewView = null;
		}
		if (cusReservationView != null) {
			cusReservationView.removeLoadRunnable();
			cusReservationView = null;
		}
		if (cusInformationView != null) {
			cusInformationView.removeLoadRunnable();
			cusInformationView.removeListener();
			cusInformationView = null;
		}
		if (travelBookView != null) {
			travelBookView.removeLoadRunnable();
			travelBookView = null;
		}
		if (boobuzProfileView != null) {
			boobuzProfileView.recyclerView();
			boobuzProfileView = null;
		}
	}

	@Override
	public int getLayoutId() {
		return 0;
	}
}

package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.LikeOperDb;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.OnlineRecordLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ViewHolder;
import com.login.R;

public class TravelBookInfoItemView extends LinearLayout implements View.OnClickListener{
	 
	 
	 private boolean isOpen; 
	 
	 
	 private Context mContext;
	 private boolean hasCorrect;
	 private boolean hasUnCorrect;
	 
	/*******************************favContainer construction***********************/
	private ImageView favImg;
	private TextView favTv;
	
		
	
	private DetailInfoItemAdapter dataAdapter;
    private View view;
    Handler mHanler;
    
    private POIDetailInfoBean poiDetailInfoBean;
	
	private TravelBookDetailBean travelBookDetailBean;
	private View topView;
	private View detail_iconbutton_container;
	private View detail_iconbutton_social_container;

	private ImageView unCorrectImg;
	private ImageView correctImg;
	
	private View bottomView;
	private View bottomInfoView;
	private View bottomBookView;
	
	private ProgressBar likeProgress;
	private LikeRecordBean recordBean;
	private boolean hasLikeRecord;
	private View tripLikeLayout;
	private ImageView likeImg;
	private ImageView tripLikeImg;
	private ImageView bottomLikeImg;
	private TextView showLikeView;
	
	private View llCorrectView;
	private View llInCorrectView;
	public int favoriteDbId;
	private View actionBarView;
	private InfoBarItem infoItem;
	private int currPos;
	/**
	 * Sets up the action bar and bottom bar for one info item. The like record is keyed by the
	 * server POI id for online POIs other than types 901 and 902, and by the local POI id
	 * otherwise. After that, exactly one branch runs. Type 902 is tested before trip, traffic-sign
	 * and photo-text items, so a 902 item that also has a trip id takes the 902 layout.
	 */
	private void initActionBar()
	{
		recordBean=new LikeRecordBean();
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
		// Items with no local POI id that are not photo-text get share and favorite buttons only
		// when hotelId is 0. With a non-zero hotelId no button is set up, and likeProgress stays
		// null.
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
			// Travel-book and trip items store likes under type -4 rather than their own POI type,
			// so their likes are looked up apart from ordinary POI likes.
			recordBean.setPoiResourceType(-4);
			// In this branch hasCorrect is the like flag, and hasLikeRecord is set from it.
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
			// A booking id replaces the bottom like icon with a clickable booking bar. Without
			// one, the bottom like icon stays visible and clickable.
			if(!TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) {
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
				view.findViewById(com.synoria.worldlist.R.id.image_bottom_Like).setVisibility(View.GONE);

				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				bottomInfoView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_book);
				bottomInfoView.setVisibility(View.VISIBLE);
				bottomInfoView.setClickable(true);
				// The cast requires mContext to be an Activity. The TypedArray is recycled as soon
				// as the drawable has been read.
				TypedArray tta = ThemeChangeLogic.getViewTyped((Activity) mContext);
				bottomInfoView.setBackgroundDrawable(tta.getDrawable(437));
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

			actionBarView.setVisibility(View.GONE);
			likeProgress=(ProgressBar)ViewHolder.get(this.topView, com.synoria.worldlist.R.id.like_progress);
			topView.findViewById(com.synoria.worldlist.R.id.transparent_layout).setVisibility(View.INVISIBLE);

			// traffic signs keep separate "incorrect" (-2) and "correct" (-3) records
			recordBean.setPoiResourceType(-2);
			hasUnCorrect=LikeOperDb.getInstance().hasLikeRecord(recordBean);
			recordBean.setPoiResourceType(-3);
			// Because this lookup runs second, recordBean is left with type -3 after both lookups.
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
			if(infoItem.m_bHasOnlineInfo)
			{
				View viewLayout = this.topView.findViewById(com.synoria.worldlist.R.id.view_number_layout);
				viewLayout.setVisibility(View.VISIBLE);
				TextView viewText = (TextView)topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				if(viewText != null)
					viewText.setText(""+infoItem.m_nReadNum);
			}


			// No type is set in this branch, so the lookup uses m_OrigPoitype as set at the top of
			// the method.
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
			// Liking automatically clicks the like layout once. This happens only when no like
			// exists yet, this view's tag equals currPos, and the item asks for auto-like. The tag
			// must already be set to an Integer, or the unboxing throws.
			if(!hasLikeRecord&&currPos==(Integer)this.getTag()&&infoItem.m_bAutoLike){
				Debuglog.i("info","performClick");
				tripLikeLayout.performClick();
			}
		} else {
			// Runs before the buttons are wired, so the handler receives the favorite state for
			// this item.
			isExistFavorite();
			// Type 901 shows the plain bottom bar only when it has no booking id.
			if ((infoItem.m_OrigPoitype == 901 && TextUtils.isEmpty(poiDetailInfoBean.m_sBookingId)) || 902 == infoItem.m_OrigPoitype) {
				bottomView = view.findViewById(com.synoria.worldlist.R.id.layout_bottom_view);
				View view_bottom = view.findViewById(com.synoria.worldlist.R.id.view_bottom);
				view_bottom.setVisibility(View.VISIBLE);
			}

			view.findViewById(com.synoria.worldlist.R.id.layout_bottom_review).setOnClickListener(this);

			// This branch tolerates a missing topView. In that case showLikeView and tripLikeImg
			// stay null, and the null checks below skip them.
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
			// The like lookup here uses the item's own POI type.
			recordBean.setPoiResourceType(infoItem.m_OrigPoitype);
			hasCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
			if(hasCorrect){
				if(tripLikeImg!=null)
					tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
				hasLikeRecord=true;
			}

			// Classic POIs that are not recommended get an info bar in place of the bottom like
			// icon. Recommended POIs get a booking bar that does not take clicks.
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
				// Shopping recommendations relabel the booking bar as a store.
				if(Constant.IsRecom_SHOPPING(infoItem.m_poiRecommendedType)){
					TextView textView = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_booking);
					textView.setText(R.string.sStore);
				}
				// Attraction and hotel recommendations also get the themed background. Both checks
				// can apply independently.
				if(Constant.IsRecom_ATTRACTION(infoItem.m_poiRecommendedType) || Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
				{
					TypedArray tta = ThemeChangeLogic.getViewTyped((Activity)mContext);
					bottomBookView.setBackgroundDrawable(tta.getDrawable(437));
					tta.recycle();
				}
			}
			}
		if(dataAdapter!=null&&bottomView!=null)
			dataAdapter.setBottomView(bottomBookView);

	}
	/**
	 * Looks up the favorite row for this POI and keeps its id in favoriteDbId. Both -1 and 0 mean
	 * not a favorite, so an id of 12 sends true and -1 sends false.
	 */
	public void isExistFavorite() {
		favoriteDbId = OnlineRecordLogic.isExistFavorite(poiDetailInfoBean);
		boolean bExist=(favoriteDbId!=-1&&favoriteDbId!=0);
		// message 17 tells the handler whether this place is a favorite
		mHanler.sendMessage(mHanler.obtainMessage(17, bExist));
	}

	/**
	 * Opens the travel book detail screen, passing the item's simple name, the travel book bean
	 * and the info item as extras.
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
	 * Shows or hides the detail icon containers. Visibility is changed only from GONE to VISIBLE
	 * or the reverse, so a container that is INVISIBLE is left as it is.
	 */
	public void setDetailIconIsShow(boolean show)
	{
		if(show)
		{
			// Traffic-sign and photo-text items always have both containers hidden, even when show
			// is true.
			if (!Constant.IsTrafficSignPoi(infoItem.m_OrigPoitype) && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) {
				if (detail_iconbutton_container.getVisibility() == View.GONE)
					detail_iconbutton_container.setVisibility(View.VISIBLE);
				// Photo-text items never reach this point, so among these items only type 902
				// shows the social container.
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

}

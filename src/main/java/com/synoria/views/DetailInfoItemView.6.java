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

public class DetailInfoItemView extends LinearLayout implements View.OnClickListener
{
    private boolean hasCorrect;
    private boolean hasUnCorrect;
    private DetailInfoItemAdapter  dataAdapter;
	private TravelBookDetailBean travelBookDetailBean;
	

    private LikeRecordBean recordBean;
	private boolean hasLikeRecord;
	
    private View tripLikeLayout;
    private ImageView tripLikeImg;
    private TextView showLikeView;
    private ImageView likeImg, favImg;
    private ImageView bottomLikeImg;
    
    public int favoriteDbId;
    private View bottomInfoView; 
    private View bottomBookView; 
    private TextView favTv;
      
    private View bottomView;
    private boolean isOpen;
    private View view;
    private View actionBarView;
    private ImageView correctImg;
    private ImageView unCorrectImg;
    private View llCorrectView;
    private View llInCorrectView;
    private View topView;
    private Context mContext;
    Handler mHanler;
    private int currPos;
	private POIDetailInfoBean poiDetailInfoBean;
	private ProgressBar likeProgress;
	private InfoBarItem infoItem;
	

    /**
     * Shows the action bar and bottom bar controls for one POI kind and loads its stored like or
     * vote state. Branches are tested in order and the first match wins: zero local id without
     * photo-text, then type 902, then a trip id, then traffic signs, then online photo-text, then
     * everything else. Most branches overwrite the record's resource type before querying
     * LikeOperDb, so each kind looks up its own records.
     */
    private void initActionBar()
    {
    	// A fresh record is built on every call, so no id or type carries over from an earlier
    	// item.
    	recordBean = new LikeRecordBean();
    	
     	// Online POIs other than types 901 and 902 are keyed by their server id; all others by the
     	// local POI id.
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
		// This branch only exposes share and favourite; it runs no like lookup, so hasLikeRecord
		// keeps its previous value.
		if (infoItem.m_nPoiId == 0 && !Constant.IsPhotoTextPOIType(infoItem.m_OrigPoitype)) 
		{
    		View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
    		layoutShare.setVisibility(View.VISIBLE);
    		layoutShare.setOnClickListener(this);
    		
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
        	// A zero like count leaves the label's layout text as it is.
        	if(poiDetailInfoBean != null && poiDetailInfoBean.m_nLikeNum != 0&& showLikeView != null)
        	{
        		showLikeView.setText(poiDetailInfoBean.m_nLikeNum+"");
        	}
        	// like records of trips are stored with resource type -4
        	recordBean.setPoiResourceType(-4);
	 		// hasCorrect is reused to hold the trip like state. hasLikeRecord is only ever set to
	 		// true here and never cleared.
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
    		// The bottom bar is shown only when the item is open; otherwise its layout visibility
    		// is left alone.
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
	 		
	 		// A booking id swaps the bottom like button for a clickable booking button; without
	 		// one, the bottom like button is wired instead.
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
            	// 427 is the themed background index in the view style array
            	TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
				bottomInfoView.setBackgroundDrawable(typedArray.getDrawable(427));
				// The TypedArray is recycled right after its single read and must not be used
				// afterwards.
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
			actionBarView.setVisibility(View.GONE);
			
			likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
			topView.findViewById(com.synoria.worldlist.R.id.transparent_layout).setVisibility(View.INVISIBLE);
			
            // -2 marks an "incorrect" vote, -3 a "correct" vote
            recordBean.setPoiResourceType(-2);
            // Both votes are read on the same record, so after these lines its type is left at -3.
            // Both marks can show as selected at once because each is read on its own.
            hasUnCorrect = LikeOperDb.getInstance().hasLikeRecord(recordBean);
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
            if(hasUnCorrect) unCorrectImg.setSelected(true);
            if(hasCorrect) correctImg.setSelected(true);
		}
		else if(Constant.IsOnlinePhotoTextPOI(infoItem.m_OrigPoitype, infoItem.m_nPoiId, infoItem.m_lOnlinePoiId))
		{
			likeProgress = (ProgressBar) ViewHolder.get(topView, com.synoria.worldlist.R.id.like_progress);
			View layoutShare = topView.findViewById(com.synoria.worldlist.R.id.layoutShare);
    		layoutShare.setVisibility(View.VISIBLE);
    		layoutShare.setOnClickListener(this);
    		
    		tripLikeLayout = topView.findViewById(com.synoria.worldlist.R.id.photo_like_layout);
    		tripLikeLayout.setVisibility(View.VISIBLE);
    		tripLikeLayout.setOnClickListener(this);
    		likeImg = (ImageView) ViewHolder.get(topView, com.synoria.worldlist.R.id.photo_ivLike);
    		showLikeView = (TextView) topView.findViewById(com.synoria.worldlist.R.id.photo_tvLike);
        	// This branch counts likes from the info item, not from the detail bean.
        	if(infoItem.m_nLikeNum != 0 && showLikeView != null)
        	{
        		showLikeView.setText(infoItem.m_nLikeNum+"");
        	}
        	if (infoItem.m_bHasOnlineInfo)
        	{
				topView.findViewById(com.synoria.worldlist.R.id.view_number_layout).setVisibility(View.VISIBLE);
				TextView viewNumber = (TextView) topView.findViewById(com.synoria.worldlist.R.id.view_number_text);
				if (viewNumber != null) {
					viewNumber.setText(infoItem.m_nReadNum+"");
				}
			}
        	
        	// No resource type is set in this branch, so this lookup uses the original POI type
        	// set before the branches.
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
    		
    		// Auto-like fires only when there is no stored like, this view's tag equals currPos
    		// and the item asks for it. getTag() must hold an Integer here. performClick() sends
    		// the click through onClick as if the user had tapped the like button.
    		if (!hasLikeRecord && currPos == ((Integer)getTag()).intValue() && infoItem.m_bAutoLike == true)
    		{
    			Debuglog.i("info", "performClick");
    			tripLikeLayout.performClick();
    		}
    		
		}
		else
		{
			// The favourite state comes back through the handler, so the star updates only after
			// that message is handled, not within this call.
			isExistFavorite();
			// For type 901 the bottom bar is shown only when there is no booking id.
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
    		// Share, add-to-trip, favourite and like controls exist only when there is a top view.
    		// If there is none, showLikeView and tripLikeImg are not assigned on this path.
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
            // The like lookup here is keyed by the original POI type.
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
	 		
	 		// Classic, non-recommended POIs get the info button. Recommended POIs get a booking
	 		// button that is made non-clickable here.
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
            	// Shopping recommendations relabel the booking button as a store.
            	if (Constant.IsRecom_SHOPPING(infoItem.m_poiRecommendedType)) 
            	{
            		TextView textView = (TextView) view.findViewById(com.synoria.worldlist.R.id.textview_booking);
            		textView.setText(R.string.sStore);
				}
            	// Only attraction and hotel recommendations get the themed background.
            	if(Constant.IsRecom_ATTRACTION(infoItem.m_poiRecommendedType) || Constant.IsRecom_HOTEL(infoItem.m_poiRecommendedType))
            	{
            		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
    				bottomBookView.setBackgroundDrawable(typedArray.getDrawable(427));
    				typedArray.recycle();
            	}
	 		}
		}
		// Only bottomBookView is handed to the adapter. It is assigned only in the recommended-POI
		// branch.
		if(dataAdapter != null && bottomView != null)
		{
			dataAdapter.setBottomView(bottomBookView);
		}
    }


    /**
     * Any id other than -1 or 0 counts as an existing favourite. The id is kept in favoriteDbId
     * and the result is posted to the handler rather than returned.
     */
    public void isExistFavorite() {
    	favoriteDbId = OnlineRecordLogic.isExistFavorite(poiDetailInfoBean);
    	boolean isFavExist = false;
		if(favoriteDbId != -1 && favoriteDbId != 0)
		{
			isFavExist = true;
		}
		// message 17 updates the favourite star drawable
		mHanler.sendMessage(mHanler.obtainMessage(17, isFavExist));
	}


    /**
     * Opens the travel book detail screen from mContext with the title, travel book bean and info
     * item as extras.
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
	
}

/*
 * Drives a RecyclerView on a detail screen that mixes section titles, one embedded reviews panel
 * and nearby place or partner cards, choosing each row's layout from its bean's viewType.
 * onCreateViewHolder maps types 3, 4 and 13 to a shared title layout, 5 to a reviews container and
 * every other type to the place card layout; onBindItemHolder then fills only types 1 to 5. Title
 * rows scan the whole list to decide whether to show "view more", and clicking a title opens
 * PlaceNearbyActivity with the stored InfoBarItem. Set the reviews callback before the review row
 * is first bound, and call destroyExperienceView when the screen goes away.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.shopplatform.ui.views.RecyclerView.SuperViewHolder;
import com.synoria.worldlist.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ExperienceDetailAdapter extends ListBaseAdapter<RecommendPOIBean> {
	private LayoutInflater mInflater;
	/**
	 * Set on the first bind of the review row, so the ReviewsView is created and added only once
	 * per adapter, however often that row is rebound.
	 */
	boolean isReviewLoad=false;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	private InfoBarItem mInfoItem;
	private MPoint mPoint;
	private ReviewsView.ReviewsViewCallback reviewsViewCallback;
	private MomentBean momentBean;
	/**
	 * The single ReviewsView built by fillReview; kept so destroyExperienceView can stop its
	 * pending load.
	 */
	private ReviewsView cusReviewView;
	public ExperienceDetailAdapter(Context context,InfoBarItem infoBarItem) {
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Position read once at construction; every card's distance is measured from this point,
		// so distances do not follow later movement.
		mPoint=CTopWnd.GetPosition();
		mInfoItem=infoBarItem;
	}

	public void setReviewsViewCallback(ReviewsView.ReviewsViewCallback reviewsViewCallback) {
		this.reviewsViewCallback = reviewsViewCallback;
	}

	public void setMomentBean(MomentBean momentBean) {
		this.momentBean = momentBean;
	}

	@Override
	public int getItemViewType(int position) {
		// The data list alone decides the row kind: each bean carries its own viewType.
		return mDataList.get(position).viewType;
	}

	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType){
			case 3:
			case 4:
			case 13:
				// Inflating with a null parent means the root's layout_* attributes from the XML
				// are not applied.
				View titleView=mInflater.inflate(com.login.R.layout.common_title, null);
				SuperViewHolder titleHolder=new SuperViewHolder(titleView);
				return titleHolder;
			case 5:

				View reviewView=mInflater.inflate(R.layout.review_container, null);
				SuperViewHolder reviewsHolder=new SuperViewHolder(reviewView);

				return reviewsHolder;
			case 1:
			case 2:
				View placeView=mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
				SuperViewHolder placeNearby=new SuperViewHolder(placeView);
				return placeNearby;
			// Unlisted types get the card layout, but onBindItemHolder fills none of them, so they
			// show the layout's default content.
			default:
				View v=mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
				SuperViewHolder holder=new SuperViewHolder(v);
				return holder;
		}

	}

	@Override
	public void onBindItemHolder(SuperViewHolder viewHolder, int position) {
		int viewType = getItemViewType(position);
		switch (viewType){
			case 1:
			case 2:
				fillPlaceNearby(viewHolder,position);
				break;
			case 3:
			case 4:
				fillTitle(viewHolder,position);
				break;
			case 5:
				fillReview(viewHolder,position);
				break;
		}

	}
	public void fillReview(SuperViewHolder viewHolder,int position){



		// Later binds skip this block, so the panel added here is the only one and keeps its own
		// state.
		if (!isReviewLoad){
			isReviewLoad=true;
			cusReviewView=new ReviewsView(mContext,mInfoItem);
			// Must already be set by setReviewsViewCallback; a callback set after this first bind
			// does not reach the panel.
			cusReviewView.setReviewCallback(reviewsViewCallback);
			cusReviewView.setPoiInfoBeanData(null);
			LinearLayout container= (LinearLayout) viewHolder.getView(R.id.reviews_container);
			container.addView(cusReviewView);
		}

	}
	public void fillTitle(SuperViewHolder viewHolder,int position){
		RecommendPOIBean placeNearby= mDataList.get(position);
		View titleLayout=viewHolder.getView(com.login.R.id.title_layout);
		TextView titleText=(TextView) viewHolder.getView(com.login.R.id.title_text);
		View viewMore=viewHolder.getView(com.login.R.id.view_more);
		// Type 3 titles count place cards (type 1) and type 4 titles count partner cards (type 2).
		// With four type-1 rows "view more" stays as the layout left it; a fifth makes it visible.
		if (placeNearby.viewType==3){
			titleText.setText(mContext.getString(com.login.R.string.sPlaceNearby));
			int placeCount=0;
			for (int i=0;i<getDataList().size();i++){
				RecommendPOIBean nearby= getDataList().get(i);
				if (nearby.viewType==1){
					placeCount++;
				}
			}
			if (placeCount>=5){
				viewMore.setVisibility(View.VISIBLE);
			}

			// The whole title row opens the full list, whether or not "view more" is visible; the
			// boolean extra tells the activity which list to show.
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby",true);
					mContext.startActivity(intent);
				}
			});
		}else 	if (placeNearby.viewType==4){
			titleText.setText(mContext.getString(com.login.R.string.sPartnerNearby));
			int partnerCount=0;
			for (int i=0;i<getDataList().size();i++){
				RecommendPOIBean nearby=getDataList().get(i);
				if (nearby.viewType==2){
					partnerCount++;
				}
			}
			if (partnerCount>=5){
				viewMore.setVisibility(View.VISIBLE);
			}

			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby",false);
					mContext.startActivity(intent);
				}
			});
		}

	}
	public void fillPlaceNearby(SuperViewHolder viewHolder,int position){
		final RecommendPOIBean bean= mDataList.get(position);
		// Cards in this adapter never show a time.
		viewHolder.getView(com.login.R.id.textview_time).setVisibility(View.GONE);
		TextView textViewLike=(TextView) viewHolder.getView(com.login.R.id.textview_like);
		TextView textViewRead=(TextView) viewHolder.getView(com.login.R.id.textview_read);
		viewHolder.getView(com.login.R.id.textview_time);
		// Zero or negative counts hide the whole like block instead of showing "0"; the read block
		// follows the same rule.
		if (bean.m_nLikeNumber>0){
			textViewLike.setText(bean.m_nLikeNumber+"");
			viewHolder.getView(com.login.R.id.layout_like).setVisibility(View.VISIBLE);
		}else {
			viewHolder.getView(com.login.R.id.layout_like).setVisibility(View.GONE);
		}
		if (bean.m_nReadNumber>0){
			textViewRead.setText(bean.m_nReadNumber+"");
			viewHolder.getView(com.login.R.id.layout_read).setVisibility(View.VISIBLE);
		}else {
			viewHolder.getView(com.login.R.id.layout_read).setVisibility(View.GONE);
		}

		((TextView) viewHolder.getView(com.login.R.id.textview_title)).setText(bean.m_strTitle);
		TextView priceText=(TextView) viewHolder.getView(com.login.R.id.price);
		priceText.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext,priceText,bean.m_nPrice,bean.m_nUnit,true,true,true);
		RatingBar originRatingBar=(RatingBar)viewHolder.getView(com.login.R.id.footprint_rating);
		originRatingBar.setRating(bean.m_fRank);
		TextView percentageText=(TextView)viewHolder.getView(com.login.R.id.percentage);
		percentageText.setVisibility(View.VISIBLE);
		// m_nCoupon is treated as the percentage of the full price paid: 100 hides the badge,
		// while 80 shows "-20%".
		if (bean.m_nCoupon == 100){
			percentageText.setVisibility(View.GONE);
		} else {
			percentageText.setVisibility(View.VISIBLE);
			percentageText.setText("-" + (100 - bean.m_nCoupon) + "%");
		}
		((TextView) viewHolder.getView(com.login.R.id.textview_content)).setText(bean.getM_strSummary().replace("\r\n"," "));
		((TextView) viewHolder.getView(com.login.R.id.textview_distance)).setText(SearchLogic.getInstance().getDis(bean.m_fPtX,bean.m_fPtY,mPoint.x,mPoint.y));
		TextView avisBeanTextView=(TextView) viewHolder.getView(com.login.R.id.textview_avis);
		if (bean.m_nReviewNumber>0){
			avisBeanTextView.setText(bean.m_nReviewNumber+mContext.getString(com.login.R.string.sAvis));
			avisBeanTextView.setVisibility(View.VISIBLE);
		}else {
			viewHolder.getView(com.login.R.id.textview_avis).setVisibility(View.GONE);
		}
		final ImageView netImageView = (ImageView)viewHolder.getView(com.login.R.id.img_net);
		// BitmapUtils is configured lazily on the first card bind and then reused for all cards.
		if(bitmapUtils == null){
			bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
		}
		final ImageView photoImg = (ImageView)viewHolder.getView(R.id.img);
		// Each bind resets to the local photo, hides the network image and clears its tag, so a
		// recycled holder does not keep the previous card's picture.
		photoImg.setVisibility(View.VISIBLE);
		netImageView.setVisibility(View.GONE);
		netImageView.setTag(com.login.R.id.img_net, null);

		// A non-zero picture id starts two loads: the local zip picture into photoImg, and the
		// online image into netImageView, which replaces the local one only if it arrives.
		if (bean.m_lPicId != 0){
			Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, ((int)mContext.getResources().getDisplayMetrics().density)
					, com.login.R.drawable.poiphoto_loading_s);
			// Drops the path's last character and appends "s/", e.g. "a/b/" becomes "a/bs/"; the
			// path must not be empty.
			String new_pathRelative = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
			String onlinePageUrl = Tools.getOnlinePicUrl(new_pathRelative, bean.m_lPicId + "", false);
			netImageView.setTag(com.login.R.id.img_net, onlinePageUrl);
			bitmapUtils.display(netImageView, onlinePageUrl, new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					// The tag holds the URL of the card's latest bind; a bitmap whose URL no
					// longer matches belongs to an earlier card and is ignored.
					if(bitmap != null && uri != null && uri.equals(netImageView.getTag(com.login.R.id.img_net))){
						photoImg.setVisibility(View.GONE);
						netImageView.setVisibility(View.VISIBLE);
						netImageView.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

				}
			});
		}else {
			// Without a picture id, a bare InfoBarItem carrying only the three type fields is
			// handed to PoiLogic to set photoImg.
			InfoBarItem infoBar = new InfoBarItem();
			infoBar.m_poiRecommendedType = bean.m_poiRecommendedType;
			infoBar.m_OrigPoitype = bean.m_OrigPoitype;
			infoBar.m_poiSponsorType = bean.m_poiSponsorType;
			PoiLogic.getInstance().setPoiListImgPicture2(mContext, null, photoImg, infoBar);
		}
		photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the whole data list, title and review rows included, together with the
				// clicked bean; the cast requires mContext to be an Activity.
				SearchLogic.getInstance().clickItemIntentLogic((Activity)
												mContext,
						PoiLogic.getInstance().recommendPOI2InfoBarList(mDataList),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean), 1, -1);
			}
		});
		// The info area passes the same arguments but opens the full POI info instead.
		viewHolder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)
												mContext,
						PoiLogic.getInstance().recommendPOI2InfoBarList(mDataList),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean), 1, -1);
			}
		});
		netImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards to the photo's listener, so the network image opens the same screen
				// even while photoImg is GONE.
				photoImg.performClick();
			}
		});
	}
	@Override
	public int getLayoutId() {
		return R.layout.null_view;
	}
	/**
	 * Stops the panel's pending load and drops the reference; isReviewLoad stays true, so later
	 * binds do not rebuild the panel.
	 */
	public void destroyExperienceView(){
		if (cusReviewView!=null){
			cusReviewView.removeLoadRunnable();
			cusReviewView=null;
		}
	}
}

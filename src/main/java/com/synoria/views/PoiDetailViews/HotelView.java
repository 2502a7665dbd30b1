/*
 * Builds a card that lists up to three hotels near a point of interest. The constructor that takes
 * an InfoBarItem inflates the layout and posts getData's query to CommonApplication.zorroHandler.
 * The query stores its array in recommendPOIBean and sends mHandler a message. On the view's own
 * thread, mHandler then fills the rows through fillView and fillItemView and notifies the
 * LoadViewCallBack. setData swaps the point and item but redraws the array already loaded, and
 * removeLoadRunnable drops a queued query or result.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.common.jnibean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows up to three nearby hotels for the POI in mInfoItem. The query runs on
 * CommonApplication.zorroHandler and the rows are built on the thread that created this view.
 */
public class HotelView extends LinearLayout implements View.OnClickListener{
	/**
	 * Reference point for each row's distance; fillItemView reads mPoint.x and mPoint.y, so it
	 * must be non-null whenever results exist.
	 */
	private MPoint mPoint;
	private Context mContext;
	private LoadViewCallBack callBack;
	private LayoutInflater mInflater;
	private LinearLayout hotelItemContainer;
	private View progressHotel;
	private InfoBarItem mInfoItem;
	private POIDetailInfoBean mPoiDetailInfoBean;
	/**
	 * Kept so removeLoadRunnable can cancel the same instance that getData posted.
	 */
	private Runnable loadOfflineRunnable;
	private final int GET_DATA_SUCCESS=1;
	/**
	 * Written on the zorroHandler thread and read on mHandler's thread; null or empty means no
	 * rows are drawn.
	 */
	private RecommendPOIBean[] recommendPOIBean;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs this view, and fillView runs there.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				if (recommendPOIBean != null
						&& recommendPOIBean.length > 0) {
					fillView();
				}
				// The callback fires even when the result is null or empty, so the caller still
				// learns that the "hotels" section finished.
				if(callBack!=null)
				{
					callBack.loadViewComplete("hotels");
				}
				break;
			}
		}
	};
	public HotelView(Context context,InfoBarItem infoBarItem,MPoint point,LoadViewCallBack callBack) {
		super(context);
		mContext = context;
		this.mInfoItem=infoBarItem;
		this.callBack=callBack;
		this.mPoint=point;
		initView();
		// The query starts at once, so infoBarItem must be non-null when this constructor is used.
		getData();
	}
	
	public void getData(){
		loadOfflineRunnable=new Runnable() {

			@Override
			public void run() {
				// The result replaces any earlier array; the fourth argument is 4 here and 2 in
				// RestaurantView.
				recommendPOIBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 4, 0f);
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			}
		};
		CommonApplication.zorroHandler.post(loadOfflineRunnable);
	}
	/**
	 * This constructor sets neither mInfoItem, mPoint nor callBack and starts no query; getData
	 * dereferences mInfoItem, so setData must run before any getData call.
	 */
	public HotelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView()
	{
		mInflater=LayoutInflater.from(mContext);
		// Inflated without a parent and then added, so layout_ attributes on the xml root are not
		// applied.
		View v=mInflater.inflate(R.layout.poi_hotel_layout, null);
		addView(v);
		progressHotel=v.findViewById(R.id.progress_hotel);
		hotelItemContainer=(LinearLayout)v.findViewById(R.id.hotel_item_container);
		v.findViewById(R.id.hotels_layout).setOnClickListener(this);
	}
	
	public void setLoadingIsShow(boolean isShow)
	{
		if(progressHotel!=null)
		{
			progressHotel.setVisibility(isShow?VISIBLE:GONE);
		}
	}
	
	/**
	 * No new query is made: fillView redraws the stored array against the new point, and it does
	 * nothing if no result has arrived yet.
	 */
	public void setData(POIDetailInfoBean poiDetailInfoBean, InfoBarItem infoItem, MPoint point)
	{
		mPoiDetailInfoBean=poiDetailInfoBean;
		mInfoItem=infoItem;
		mPoint=point;
		fillView();
	}
	
	private void fillView()
	{
		if (recommendPOIBean == null || recommendPOIBean.length <= 0) {
			return;
		}
		// The full result, not just the drawn rows, goes to the click handlers; for example, 7
		// results give 3 rows, but each tap passes all 7.
		final List<RecommendPOIBean> hotelList = new ArrayList<RecommendPOIBean>(
				Arrays.asList(recommendPOIBean));
		int len=recommendPOIBean.length;
		if(len>3)
		{
			len=3;
		}
		// Clearing first keeps repeated calls, such as the result message and then setData, from
		// stacking duplicate rows.
		hotelItemContainer.removeAllViews();
		for (int i = 0; i < len; i++) 
		{
			fillItemView(hotelList, recommendPOIBean[i],hotelItemContainer);
		}
	}
	
	private void fillItemView(final List<RecommendPOIBean> hotelList, final RecommendPOIBean bean,LinearLayout container)
	{
		View layout=mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		container.addView(layout);
		layout.findViewById(R.id.textview_time).setVisibility(View.GONE);
		ImageView img = (ImageView) layout.findViewById(R.id.img);
		TextView textviewTitle = (TextView) layout
				.findViewById(R.id.textview_title);
		RatingBar ratingBar = (RatingBar) layout
				.findViewById(R.id.footprint_rating);
		TextView percentage = (TextView) layout
				.findViewById(R.id.percentage);
		TextView textviewContent = (TextView) layout
				.findViewById(R.id.textview_content);
		TextView textviewDistance = (TextView) layout
				.findViewById(R.id.textview_distance);
		TextView textviewAvis = (TextView) layout
				.findViewById(R.id.textview_avis);
		TextView textViewPrice = (TextView) layout
				.findViewById(R.id.price);
		textViewPrice.setVisibility(View.VISIBLE);
		TextView textview_like= (TextView) layout
				.findViewById(R.id.textview_like);
		
		TextView textview_read= (TextView) layout
				.findViewById(R.id.textview_read);
		
		View layout_food = layout
		.findViewById(R.id.layout_star);
		TextView textviewOwner = (TextView) layout
		.findViewById(R.id.textview_owner);
		ImageView searchResultInfo_star = (ImageView) layout
				.findViewById(R.id.imageview_star);
		
		textviewOwner.setVisibility(View.GONE);
		if(bean.m_bHasStarCuisine)
		{
			layout_food.setVisibility(View.VISIBLE);
			int resId;
			// Out-of-range star values fall back to 5; for example, 0 or 7 both give
			// "icon_star5_night".
			int star = 5;
			if(bean.m_nStarCuisine >= 1 && bean.m_nStarCuisine <= 5)
			{
				star = bean.m_nStarCuisine;
			}
			String uri = "icon_star"+star+"_night";
			// getIdentifier returns 0 when no drawable has that name.
			resId=mContext.getResources().getIdentifier(uri, "drawable", mContext.getPackageName());
			searchResultInfo_star.setImageResource(resId);
		}else{
			layout_food.setVisibility(View.GONE);
		}
		
		
		
		textview_like.setText(bean.m_nLikeNumber+"");
		textview_read.setText(""+bean.m_nReadNumber);
		
		
		Tools.setPrice(mContext, textViewPrice, bean.m_nPrice, bean.m_nUnit);
		
		View searchResultInfoText = layout
				.findViewById(R.id.layout_fooptprint_info);
		ratingBar.setRating(bean.m_fRank);
		textviewAvis.setText(bean.m_nReviewNumber
				+ mContext.getString(R.string.sAvis));
		textviewTitle.setText(bean.m_strTitle);
		textviewContent.setText(bean.m_strSummary.replace("\r\n", " "));
		String dis = SearchLogic.getInstance().getDis(
				bean.m_fPtX, bean.m_fPtY,
				mPoint.x, mPoint.y);
		textviewDistance.setText(dis);
		// m_nCoupon acts as a percentage of the full price: 100 hides the badge, while 80 shows
		// "-20%".
		if (bean.m_nCoupon == 100) {
			percentage.setVisibility(View.GONE);
		} else {
			percentage.setVisibility(View.VISIBLE);
			percentage.setText("-" + (100 - bean.m_nCoupon) + "%");
		}
		
		
		if(bean.m_nPicId!=0)
		{

	        // The density is truncated to int, so 1.5 becomes 1 and 0.75 becomes 0.
	        Tools.getPoiZipPicByPathInTask(img, bean.m_nPicId, bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
		}
		else
		{
			// no picture: fall back to the icon of the POI type
			int resId=Tools.getPoiTypeImgId(mContext.getResources(), bean.m_poiType, mContext.getPackageName(), 1);
			// A zero id means no icon exists for the type, so the generic z_poi_image is used.
			if(resId!=0)
			{
				img.setImageDrawable(mContext.getResources().getDrawable(resId));
			}else{
				img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
			}			
		}
		// The picture and the text block pass the same list and item to SearchLogic, but the
		// picture uses clickItemIntentLogic and the text uses clickItemShowFullPoiInfo; no filter
		// is passed in this view.
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mContext is cast to Activity, so this view must be created with an Activity
				// context.
				SearchLogic.getInstance()
						.clickItemIntentLogic(
								(Activity)mContext,
								PoiLogic.getInstance()
										.recommendPOI2InfoBarList(
												hotelList, null), PoiLogic
										.getInstance().recommendPOI2InfoBar(
												bean, null),
								1, -1);
			}
		});

		searchResultInfoText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchLogic.getInstance()
						.clickItemShowFullPoiInfo(
								(Activity)mContext,
								PoiLogic.getInstance()
										.recommendPOI2InfoBarList(
												hotelList, null), PoiLogic
										.getInstance().recommendPOI2InfoBar(
												bean, null),
								1, -1);
			}
		});
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotels_layout:
			mContext.startActivity(new Intent(mContext, HotelFragmentActivity.class));
			break;
		}
	}
	
	/**
	 * Drops a queued result message and a query not yet started; removeCallbacks affects only
	 * queued posts, so a query already running still sends its message.
	 */
	public void removeLoadRunnable()
	{
		mHandler.removeMessages(GET_DATA_SUCCESS);
		if(loadOfflineRunnable!=null)
		{
			CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
		}
	}

}

/*
 * Builds a card that lists up to three restaurants near a point of interest. It follows the same
 * flow as HotelView: the InfoBarItem constructor posts getData's query to
 * CommonApplication.zorroHandler, and mHandler then fills up to three rows on the view's thread
 * and notifies the LoadViewCallBack with "restaurant". Here setData also takes a
 * FilterConditionBean, which the row click handlers pass to PoiLogic when turning results into
 * InfoBarItems. Tapping the header opens EatFragmentActivity.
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
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows up to three nearby restaurants for the POI in mInfoItem. The query runs on
 * CommonApplication.zorroHandler and the rows are built on the creating thread.
 */
public class RestaurantView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private LoadViewCallBack callBack;
	private Runnable loadOfflineRunnable;
	private View progressRestaurant;
	private LinearLayout restaurantItemContainer;
	private InfoBarItem mInfoItem;
	private MPoint mPoint;
	private POIDetailInfoBean mPoiDetailInfoBean;
	/**
	 * Set only by setData and read when a row is tapped, so it stays null until setData runs.
	 */
	private FilterConditionBean mFilterBean;
	private final int GET_DATA_SUCCESS=1;
	private RecommendPOIBean[] recommendPOIBean;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// The timing covers only row building and the callback, not the query, and is
				// logged under the tag getPicRes.
				long currTime=System.currentTimeMillis();
				if (recommendPOIBean != null
						&& recommendPOIBean.length > 0) {
					fillView();
				}
				if(callBack!=null)
				{
					callBack.loadViewComplete("restaurant");
				}
				Debuglog.i("getPicRes", "restaurant end time=="+(System.currentTimeMillis()-currTime));
				break;
			}
		}
	};
	public RestaurantView(Context context,InfoBarItem infoBarItem,MPoint point,LoadViewCallBack callBack) {
		super(context);
		mContext = context;
		this.mInfoItem=infoBarItem;
		this.mPoint=point;
		this.callBack=callBack;
		initView();
		// The query starts at once, so infoBarItem must be non-null with this constructor.
		getData();
	}

	/**
	 * Sets no item, point, callback or filter and starts no query; setData must supply mInfoItem
	 * before getData can run.
	 */
	public RestaurantView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public void getData(){
		loadOfflineRunnable=new Runnable() {

			@Override
			public void run() {
				// The result replaces any earlier array; the fourth argument is 2 here and 4 in
				// HotelView.
				recommendPOIBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 2, 0f);
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			}
		};
		CommonApplication.zorroHandler.post(loadOfflineRunnable);
	}
	
	private void initView()
	{
		mInflater=LayoutInflater.from(mContext);
		View v=mInflater.inflate(R.layout.poi_restaurant_layout, null);
		addView(v);
		progressRestaurant=v.findViewById(R.id.progress_restaurant);
		restaurantItemContainer=(LinearLayout)v.findViewById(R.id.restaurant_item_container);
		v.findViewById(R.id.restaurants_layout).setOnClickListener(this);
	}
	public void setLoadingIsShow(boolean isShow)
	{
		if(progressRestaurant!=null)
		{
			progressRestaurant.setVisibility(isShow?VISIBLE:GONE);
		}
	}
	
	/**
	 * No new query is made; the stored array is redrawn with the new point, and the new filter
	 * applies to later taps.
	 */
	public void setData(POIDetailInfoBean poiDetailInfoBean,InfoBarItem infoItem,FilterConditionBean filterBean,MPoint point)
	{
		mPoiDetailInfoBean=poiDetailInfoBean;
		mInfoItem=infoItem;
		mFilterBean=filterBean;
		mPoint=point;
		fillView();
	}
	
	private void fillView(){
		if (recommendPOIBean == null || recommendPOIBean.length <= 0) {
			return;
		}
		// Every result is kept for the tap handlers even though at most three rows are drawn.
		final List<RecommendPOIBean> restaurantList = new ArrayList<RecommendPOIBean>(
				Arrays.asList(recommendPOIBean));
		int len=recommendPOIBean.length;
		if(len>3)
		{
			len=3;
		}
		// Clearing first keeps a second fillView call from adding duplicate rows.
		restaurantItemContainer.removeAllViews();
		for (int i = 0; i < len; i++) 
		{
			fillItemView(restaurantList, recommendPOIBean[i],restaurantItemContainer);
		}
	}

	private void fillItemView(final List<RecommendPOIBean> restaurantList,
			final RecommendPOIBean bean,LinearLayout container) {
		
		View layout=mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		container.addView(layout);
		
		TextView textview_like= (TextView) layout
    		.findViewById(R.id.textview_like);
		TextView textview_read= (TextView) layout.findViewById(R.id.textview_read);
		textview_like.setText(bean.m_nLikeNumber+"");
		textview_read.setText(""+bean.m_nReadNumber);
		
		TextView textviewTitle = (TextView) layout
				.findViewById(R.id.textview_title);
		TextView itemPrice = (TextView) layout.findViewById(R.id.price);
		itemPrice.setVisibility(View.VISIBLE);
		RatingBar footprintRating = (RatingBar) layout
				.findViewById(R.id.footprint_rating);
		layout.findViewById(R.id.textview_time).setVisibility(
				View.GONE);
		TextView percentage =  (TextView) layout.findViewById(R.id.percentage);
		// Shown by default and hidden below only when there is no discount.
		percentage.setVisibility(View.VISIBLE);
		TextView textviewContent = (TextView) layout
				.findViewById(R.id.textview_content);
		TextView textviewDistance = (TextView) layout
				.findViewById(R.id.textview_distance);
		ImageView img = (ImageView) layout.findViewById(R.id.img);
		
		textviewTitle.setText(bean.m_strTitle);
		
		Tools.setPrice(mContext,itemPrice, bean.m_nPrice, bean.m_nUnit);
		footprintRating.setRating(bean.m_fRank);
		
		TextView textviewAvis = (TextView) layout
				.findViewById(R.id.textview_avis);
		textviewAvis.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
		// The text is set in both cases; for example, 100 leaves "-0%" on a hidden view, while 75
		// shows "-25%".
		if(bean.m_nCoupon == 100)
		{
			percentage.setVisibility(View.GONE);
		}
		percentage.setText("-"+(100 - bean.m_nCoupon)+"%");
		

		
		// m_strSummary must be non-null; each "\r\n" becomes a space so the summary stays on one
		// line.
		textviewContent.setText(bean.m_strSummary.replace("\r\n", " "));
		
		String dis = SearchLogic.getInstance().getDis(
				bean.m_fPtX, bean.m_fPtY,
				mPoint.x, mPoint.y);
		textviewDistance.setText(dis);
		// Requested whatever m_nPicId is, with no POI-type icon fallback as in HotelView; the
		// density is truncated to int.
		Tools.getPoiZipPicByPathInTask(img, bean.m_nPicId, bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density, R.drawable.poiphoto_loading_s);
		final View resText = layout
				.findViewById(R.id.layout_fooptprint_info);
		// mFilterBean is read when the tap happens, so a later setData changes what existing rows
		// pass on.
		layout.findViewById(R.id.img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SearchLogic.getInstance().clickItemIntentLogic(
						(Activity)mContext,
						PoiLogic.getInstance()
								.recommendPOI2InfoBarList(restaurantList,mFilterBean),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean,mFilterBean),
						1, -1);
			}
		});
		resText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo(
						(Activity)mContext,
						PoiLogic.getInstance()
								.recommendPOI2InfoBarList(restaurantList,mFilterBean),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean,mFilterBean),
						1, -1);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.restaurants_layout:
			mContext.startActivity(new Intent(mContext, EatFragmentActivity.class));
			break;
		}

	}
	
	/**
	 * Drops the queued result and a query not yet started; a query already running still posts its
	 * message.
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

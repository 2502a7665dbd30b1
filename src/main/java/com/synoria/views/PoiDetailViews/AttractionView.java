/*
 * Renders a section of nearby attractions for one POI and opens detail screens when an entry is
 * tapped. The four-argument constructor inflates the layout and starts a load at once. getData
 * posts a runnable to CommonApplication.zorroHandler that calls CTopWnd.GetPOINearbyInfo with the
 * POI id and coordinates from mInfoItem, stores the array and signals mHandler. mHandler fills the
 * rows and then reports "attraction" to the LoadViewCallBack whenever one was given, even when
 * nothing was found. setData replaces the bound beans and redraws from the last loaded array, and
 * removeLoadRunnable drops queued load work.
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
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.FilterConditionBean;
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
 * Shows up to three nearby attractions for a POI. The list is fetched on
 * CommonApplication.zorroHandler and drawn via mHandler.
 */
public class AttractionView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout attractionItemContainer;
	private View progressAttractionView;
	/**
	 * Written by the background runnable and read by fillView on mHandler's thread; it stays null
	 * until the first load finishes.
	 */
	private RecommendPOIBean[] recommendPOIBean;//附近的景点
	
	private MPoint mPoint;
	private POIDetailInfoBean mPoiDetailInfoBean;
	private InfoBarItem mInfoItem;
	private FilterConditionBean mFilterBean;
	/**
	 * Told "attraction" after each load message is handled, whether or not any rows were drawn.
	 */
	private LoadViewCallBack callBack;
	private final int GET_DATA_SUCCESS = 1;
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this view, so
	 * fillView runs there and not on zorroHandler's thread.
	 */
	Handler mHandler = new Handler(){  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case GET_DATA_SUCCESS:  
                	if(recommendPOIBean!=null&&recommendPOIBean.length>0){
    					fillView();
    				}
                	if(callBack!=null){
                		callBack.loadViewComplete("attraction");
                	}
                    break;
            }  
        }  
	};
	/**
	 * Inflation-only constructor that starts no load. mInfoItem must be set, for example through
	 * setData, before getData is called, because the runnable reads its id and coordinates.
	 */
	public AttractionView(Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public AttractionView(Context context, InfoBarItem mInfoItem,
			MPoint point,LoadViewCallBack callBack) {
		super(context);
		this.mContext = context;
		this.mInfoItem = mInfoItem;
		this.mPoint = point;
		this.callBack = callBack;
		initView();
		// Loading starts only after inflation, so the container that fillView writes into already
		// exists.
		getData();
		
	}

	public void getData(){
		// Each call replaces the stored runnable, so removeLoadRunnable can only cancel the most
		// recently posted one.
		this.loadOfflineRunnable = new Runnable() {
            @Override
            public void run() {
                // Coordinates are narrowed from double to float for this call; the last two
                // arguments are passed as fixed values.
                recommendPOIBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 1, 0f);
                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        };
        CommonApplication.zorroHandler.post(loadOfflineRunnable);     
			
	}
	
	private void initView(){
		mInflater = LayoutInflater.from(mContext);
		// Inflated with a null parent and then added, so the layout root's own layout parameters
		// are not applied here.
		View view = mInflater.inflate(R.layout.poi_attraction_layout, null);
		addView(view);		
		
		attractionItemContainer = (LinearLayout)view.findViewById(R.id.attraction_item_container);
		progressAttractionView =view.findViewById(R.id.progress_attraction); 
		view.findViewById(R.id.attraction_layout).setOnClickListener(this);
	}
	
	/**
	 * Does not fetch anything; it redraws from whatever recommendPOIBean currently holds. The
	 * mFilterBean and mPoint set here are what the item click handlers and the distance text use.
	 */
	public void setData( POIDetailInfoBean poiDetailInfoBean,InfoBarItem infoItem,FilterConditionBean filterBean, MPoint point){
		mPoiDetailInfoBean = poiDetailInfoBean;
		mInfoItem = infoItem;
		mFilterBean = filterBean;
		mPoint = point;
		fillView();
	}
	
	public void setLoadingIsShow(boolean isShow){
		if(progressAttractionView != null){
			progressAttractionView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private void fillView(){
		if(recommendPOIBean!=null&&recommendPOIBean.length>0){
			// The whole result, not just the first three entries, is handed to every row, so
			// tapping one row opens details with the full list.
			List<RecommendPOIBean> restaurantList = new ArrayList<RecommendPOIBean>(Arrays.asList(recommendPOIBean));
			int len = recommendPOIBean.length;
			// For example, 5 results give len 3 and rows for indexes 0 to 2, while 2 results give
			// two rows.
			if(len>3){
				len = 3;
			}
			// Cleared first so that a redraw from setData or a later load message replaces the
			// rows instead of stacking them.
			attractionItemContainer.removeAllViews();
			for(int i=0;i<len;i++){
				fillItemView(restaurantList,recommendPOIBean[i], attractionItemContainer);
			}
		}else{
			return;
		}
	}
	
	private void fillItemView(final List<RecommendPOIBean> ticketList,final RecommendPOIBean bean,LinearLayout container){
		View itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		container.addView(itemView);
		
		itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
		ImageView tourImg = (ImageView)itemView.findViewById(R.id.img);
		View rightView = itemView.findViewById(R.id.layout_fooptprint_info);
		TextView tourName = (TextView)itemView.findViewById(R.id.textview_title);
		TextView tourPrice = (TextView)itemView.findViewById(R.id.price);
		RatingBar tourRating = (RatingBar)itemView.findViewById(R.id.footprint_rating);
		TextView tourCoupon = (TextView)itemView.findViewById(R.id.percentage);
		TextView tourContent = (TextView)itemView.findViewById(R.id.textview_content);
		TextView tourDistance = (TextView)itemView.findViewById(R.id.textview_distance);
		
		TextView readNumber = (TextView)itemView.findViewById(R.id.textview_read);
		TextView likeNumber = (TextView)itemView.findViewById(R.id.textview_like);
		likeNumber.setText(bean.m_nLikeNumber+"");
		readNumber.setText(bean.m_nReadNumber+"");
		ImageView imgView = (ImageView)itemView.findViewById(R.id.img);
		tourContent.setMaxLines(2);
		

		tourName.setText(bean.m_strTitle);
		Tools.setPrice(mContext, tourPrice, bean.m_nPrice, bean.m_nUnit);
		TextView avisTextView = (TextView)itemView.findViewById(R.id.textview_avis);
		avisTextView.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
		tourRating.setRating(bean.m_fRank);
		// A coupon of 100 hides the badge; for a coupon of 80 the text reads "-20%", that is, 100
		// minus the coupon value.
		if(bean.m_nCoupon==100)
			tourCoupon.setVisibility(View.GONE);
		tourCoupon.setText("-" + (100 - bean.m_nCoupon) + "%");
		// Windows line breaks in the summary become spaces, so the two-line limit shows text and
		// not empty breaks.
		tourContent.setText(bean.m_strSummary.replace("\r\n", " "));
		// Distance runs from the attraction's point to mPoint, which must be non-null here.
		String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
		tourDistance.setText(disStr);
		
		// Display density is truncated to an int, so a density of 2.75 is passed as 2.
		Tools.getPoiZipPicByPathInTask(imgView,bean.m_nPicId,bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density,R.drawable.poiphoto_loading_s);
		rightView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Both click paths cast mContext to Activity, so this view must be created with an
				// Activity context.
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(ticketList,mFilterBean),PoiLogic.getInstance().recommendPOI2InfoBar(bean,mFilterBean), 1, -1);
			}
		});
		
		tourImg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The image uses clickItemIntentLogic while the text area uses
				// clickItemShowFullPoiInfo, with the same list, item and trailing arguments.
				SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(ticketList,mFilterBean),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean,mFilterBean), 1, -1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the section header opens the full attractions screen.
		case R.id.attraction_layout:
			mContext.startActivity(new Intent(mContext, AttractionFragmentActivity.class));
			break;
		}
	}
	
	 private Runnable loadOfflineRunnable;
	 /**
	  * Call this when the view is going away: it removes a queued result message and any load
	  * runnable that has not yet run on zorroHandler.
	  */
	 public void removeLoadRunnable(){
		 mHandler.removeMessages(GET_DATA_SUCCESS);
		 if (null != loadOfflineRunnable) {
	            CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
	     }
	 }
}

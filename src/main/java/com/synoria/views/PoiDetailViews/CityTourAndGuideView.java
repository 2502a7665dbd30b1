/*
 * Builds a point-of-interest detail section that shows the first nearby city-tour entry and the
 * first travel-book entry as item rows, plus three header links that open the trip and travel-book
 * screens. The four-argument constructor inflates the layout and then posts loadOfflineRunnable to
 * CommonApplication.zorroHandler. That runnable fills tripBean and travelBookBean through
 * CTopWnd.GetPOINearbyInfo, with the arguments 10 and 11, and signals mHandler. mHandler fills the
 * rows and reports "cityTourGuide" to the LoadViewCallBack. removeLoadRunnable cancels whichever
 * of these two queued steps has not yet run.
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
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.adapters.LoadViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Debuglog;
import com.common.CommonApplication;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CityTourAndGuideView extends LinearLayout implements View.OnClickListener {

    private POIDetailInfoBean mPoiDetailInfoBean;
	private RecommendPOIBean[] tripBean;
	private RecommendPOIBean[] travelBookBean;
	
	private Context mContext;
	private InfoBarItem mInfoItem;
	private MPoint mPoint;
	
	private LayoutInflater mInflater;
	private LinearLayout cityTourContainer;//city tour
	private LinearLayout tourGuideContainer;//travel book
	private View progressCityTourView;
    
    private LoadViewCallBack callBack;
    private View view;
    /**
     * Copied from the point passed to the constructor; used as the origin when measuring the
     * travel-book item's distance.
     */
    private float centerx,centery;
    
	public CityTourAndGuideView(Context context, InfoBarItem infoBarItem, MPoint point, LoadViewCallBack callBack) {
		super(context);
		this.mContext = context;
		this.mInfoItem = infoBarItem;
		this.mPoint = point;
		this.callBack = callBack;
		mInflater = LayoutInflater.from(mContext);
        centerx = point.x;
        centery = point.y;
		initView();
		getData();
	}
	
	/**
	 * Only inflates the layout: mInfoItem, mPoint and callBack stay null, and no data is loaded,
	 * so getData and the fill methods need the four-argument constructor.
	 */
	public CityTourAndGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	
	public void getData() {
	    // The lookup runs on the shared zorroHandler thread rather than here, and its result comes
	    // back later through mHandler.
	    CommonApplication.zorroHandler.post(loadOfflineRunnable);
	}
	
	private Runnable loadOfflineRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs off the view's thread; these two fields are read by mHandler only after the
            // message below is sent, so both are assigned before they are read.
            tripBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 10, 0f);
            travelBookBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 11, 0f);
            mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
        }
	    
	};
	
    private final int GET_DATA_SUCCESS = 1;
    /**
     * A Handler built with no Looper binds to the thread that creates this view, so the row
     * filling in handleMessage runs on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case GET_DATA_SUCCESS:
                // Measures only the time spent filling the rows, for the debug log below.
                long currTime = System.currentTimeMillis();
                // Only element 0 of each array is shown. A null or empty array skips that section,
                // and the callback below still fires.
                if(travelBookBean!=null&&travelBookBean.length>0){
                	fillTravelBookView(travelBookBean[0]);
                }
                if(tripBean!=null&&tripBean.length>0){
                	fillCityTour(tripBean[0]);
                }
                if(callBack!=null)callBack.loadViewComplete("cityTourGuide");
                Debuglog.i("getPicRes", "city tour and guide end time==" + (System.currentTimeMillis()-currTime));
                break;
            default:
                break;
            }
        }
    };
	
	private void initView() {
		// Inflated with no parent and then added to this layout, so this LinearLayout wraps the
		// inflated tree.
		view = mInflater.inflate(R.layout.poi_city_tour_and_guide_layout, null);
		addView(view);
		progressCityTourView = view.findViewById(R.id.progress_city_tour_guide);
		cityTourContainer = (LinearLayout)view.findViewById(R.id.city_tour_container);
		tourGuideContainer = (LinearLayout)view.findViewById(R.id.tour_guide_container);
		
		view.findViewById(R.id.travel_book_layout).setOnClickListener(this);
		view.findViewById(R.id.city_tour_layout).setOnClickListener(this);
		view.findViewById(R.id.my_trip_layout).setOnClickListener(this);
	}
	
	/**
	 * GONE instead of INVISIBLE, so the hidden progress view takes no space; the null check covers
	 * calls made before initView.
	 */
	public void setLoadingIsShow(boolean isShow) {
		if(progressCityTourView != null) {
			progressCityTourView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	private void fillTravelBookView(final RecommendPOIBean bean) {
		if (bean != null) {
			View travelBookItemView = mInflater.inflate(R.layout.item_list_general, null);
			tourGuideContainer.addView(travelBookItemView);
			travelBookItemView.setVisibility(View.VISIBLE);
		
			TextView travelName = (TextView) travelBookItemView.findViewById(R.id.textview_title);
			TextView travelContent = (TextView) travelBookItemView.findViewById(R.id.textview_content);
			ImageView imgView = (ImageView) travelBookItemView.findViewById(R.id.img);
			TextView distanceView = (TextView) travelBookItemView.findViewById(R.id.textview_distance);
			RatingBar ratingBar = (RatingBar) travelBookItemView.findViewById(R.id.footprint_rating);
			TextView travelTime = (TextView) travelBookItemView.findViewById(R.id.textview_time);
			TextView likeNumber = (TextView) travelBookItemView.findViewById(R.id.textview_like);
			TextView readNumber = (TextView) travelBookItemView.findViewById(R.id.textview_read);
			TextView avis = (TextView) travelBookItemView.findViewById(R.id.textview_avis);
			
			// Concatenating with "" passes a string; an int alone would pick the setText overload
			// that looks the number up as a resource id.
			likeNumber.setText(""+bean.m_nLikeNumber);
			readNumber.setText(""+bean.m_nReadNumber);
			// For example, 12 reviews gives "12" immediately followed by the sAvis string.
			avis.setText(""+bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
			ratingBar.setRating(bean.m_fRank);
			travelName.setText(bean.m_strTitle);
			String time = Tools.getShowTimeString(mContext, bean.m_lDateTime);
			travelTime.setText(time);
			travelContent.setMaxLines(2);
			// m_strSummary must be non-null, since trim is called on it.
			travelContent.setText(bean.m_strSummary.trim());
			String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
			distanceView.setText(disStr);
			// Display density is truncated to an int, so 2.75 becomes 2 and 0.75 becomes 0.
			Tools.getPoiZipPicByPathInTask(imgView,bean.m_nPicId,bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density,R.drawable.poiphoto_loading_s);
            travelBookItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	// The tapped bean is wrapped in a one-item list; the cast to Activity requires
                	// the view to be created with an Activity context.
                	List<RecommendPOIBean> travelBookBeans = new LinkedList<RecommendPOIBean>();
                	travelBookBeans.add(bean);
                	SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, 
                			PoiLogic.getInstance().recommendPOI2InfoBarList(travelBookBeans), 
                			PoiLogic.getInstance().recommendPOI2InfoBar(bean),
                			(byte)1, 0
                			);
                }
            });
		}
	}
	
	private void fillCityTour(final RecommendPOIBean bean) {
		if (bean != null) {						
			View cityTourView = mInflater.inflate(R.layout.item_list_general, null);
			cityTourContainer.addView(cityTourView);
			
			TextView title = (TextView) cityTourView.findViewById(R.id.textview_title);
			TextView content = (TextView) cityTourView.findViewById(R.id.textview_content);
			ImageView imgView = (ImageView) cityTourView.findViewById(R.id.img);
			TextView distance = (TextView) cityTourView.findViewById(R.id.textview_distance);
			RatingBar rating = (RatingBar) cityTourView.findViewById(R.id.footprint_rating);
			TextView likeNumber = (TextView) cityTourView.findViewById(R.id.textview_like);
			TextView readNumber = (TextView) cityTourView.findViewById(R.id.textview_read);
						
			likeNumber.setText(""+bean.m_nLikeNumber);
			readNumber.setText(""+bean.m_nReadNumber);
			
			// coupon
			TextView couponText = (TextView) cityTourView.findViewById(R.id.percentage);
			couponText.setVisibility(View.VISIBLE);
			// The date row is hidden for city-tour rows, while the price view below is made
			// visible.
			cityTourView.findViewById(R.id.textview_time).setVisibility(View.GONE);
			rating.setRating(bean.m_fRank);
			TextView textAvis = (TextView) cityTourView.findViewById(R.id.textview_avis);
			textAvis.setText(""+bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
			// A coupon of 100 hides the label; otherwise the label shows the difference from 100,
			// so a coupon of 80 shows "-20%".
			if (bean.m_nCoupon == 100){
				couponText.setVisibility(View.GONE);
			}else{
				couponText.setVisibility(View.VISIBLE);
				couponText.setText("-"+(100-bean.m_nCoupon)+"%");
			}
			
			TextView priceView= (TextView) cityTourView.findViewById(R.id.price);
			priceView.setVisibility(View.VISIBLE);
			Tools.setPrice(mContext,priceView,bean.m_nPrice,bean.m_nUnit);
			title.setText(bean.m_strTitle);
			content.setText(bean.m_strSummary.trim());
			
			String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
			distance.setText(disStr);

			Tools.getPoiZipPicByPathInTask(imgView,bean.m_nPicId,bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density,R.drawable.poiphoto_loading_s);
			// One list is shared by both click listeners below.
			final List<RecommendPOIBean> list = new ArrayList<RecommendPOIBean>();
			list.add(bean);
			// A tap on the image goes to clickItemIntentLogic with the general InfoBar
			// conversions, while a tap on the info area goes to clickItemShowFullPoiInfo with the
			// Trip conversions.
			imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, 
                			PoiLogic.getInstance().recommendPOI2InfoBarList(list), 
                			PoiLogic.getInstance().recommendPOI2InfoBar(bean), 
                			(byte)1, -1
                			);
                }
            });
			cityTourView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, 
                			PoiLogic.getInstance().recommendPOI2TripInfoBarList(list), 
                			PoiLogic.getInstance().recommendPOI2TripInfoBar(bean),
                			(byte)1, -1
                			);
                }
            });
		}
	}
	
	@Override
	public void onClick(View v) {
	    Intent mIntent = null;
		// The city-tour and my-trip headers both open TripFragmentActivity and differ only in the
		// "currentItem" extra, 1 or 0.
		switch (v.getId()) {
			case R.id.travel_book_layout:
				mContext.startActivity(new Intent(mContext,TravelBookFragmentActivity.class));
				break;
			case R.id.city_tour_layout:
	        	mIntent  =new Intent(mContext, TripFragmentActivity.class);
				mIntent.putExtra("currentItem", 1);
				mContext.startActivity(mIntent);
				break;
			case R.id.my_trip_layout:
	        	mIntent  =new Intent(mContext, TripFragmentActivity.class);
				mIntent.putExtra("currentItem", 0);
				mContext.startActivity(mIntent);

				break;

		}
		
	}
    /**
     * Drops the queued fill message and, if it has not yet started, the lookup. A lookup that is
     * already running still sends its message after this call.
     */
    public void removeLoadRunnable() {
      mHandler.removeMessages(GET_DATA_SUCCESS);
      if(loadOfflineRunnable!=null){
          CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
      }
    }
}

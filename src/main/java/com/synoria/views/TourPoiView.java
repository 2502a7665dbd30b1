/*
 * Fetches nearby recommended points of interest for an info-bar item off the UI path and hands six
 * result arrays to a callback. The three-argument constructor records the car position and the
 * callback, then posts a load runnable to CommonApplication.zorroHandler. The runnable fills six
 * fields from CTopWnd.GetPOINearbyInfo and sends GET_SUCCESS to mHandler. mHandler packs the
 * arrays in a fixed order and calls loadDataSuccess. removeLoadRunnable withdraws the pending
 * message and runnable.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.common.CommonApplication;
import com.common.jnibean.MPoint;
import com.common.jnibean.RecommendPOIBean;
import com.synoria.CTopWnd;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.InfoBarItem;

import java.util.LinkedList;
import java.util.List;

public class TourPoiView extends LinearLayout{
	
	private RecommendPOIBean []travelBookBean;
	private RecommendPOIBean []shoppingBean;
	private RecommendPOIBean [] tripBean;
	private RecommendPOIBean [] hotelBean;
	private RecommendPOIBean [] restaurantBean;
	private RecommendPOIBean [] attractionBean;
	
	private InfoBarItem mInfoItem;
	private Runnable loadOfflineRunnable;
	private MPoint mPoint;
	private LoadDataCallBack callBack;
	
    private final int GET_SUCCESS = 2;
	/**
	 * The callback receives the arrays in this fixed list order, which differs from the fetch
	 * order: travel book, trip, hotel, restaurant, attraction, then shopping. Consumers must index
	 * the list by this order. Any array may be whatever the native query returned.
	 */
	Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            if (msg.what == GET_SUCCESS)
            {
            	if (callBack == null) {
    				return;
    			}
            	List<RecommendPOIBean[]> dataList = new LinkedList<RecommendPOIBean[]>();
            	dataList.add(travelBookBean);
            	dataList.add(tripBean);
            	dataList.add(hotelBean);
            	dataList.add(restaurantBean);
            	dataList.add(attractionBean);
            	dataList.add(shoppingBean);
            	callBack.loadDataSuccess(dataList);
			} 
        }
        
    };
    
	public TourPoiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TourPoiView(Context context,InfoBarItem infoBarItem, LoadDataCallBack dataCallBack){
		super(context);
		
		this.mInfoItem = infoBarItem;
		// The car position is taken once here and used only when the item has no coordinates.
		mPoint = CTopWnd.GetCarPosition();
		this.callBack = dataCallBack;
		
		getTourPoiData();
	}
	public TourPoiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public void getTourPoiData()
    {
    	loadOfflineRunnable = new Runnable() {
			
			@Override
			public void run() {
				long m_nPoiId = mInfoItem.m_nPoiId;
				// For these two original POI types, the query uses id 0 instead of the item's id.
				if(903 == mInfoItem.m_OrigPoitype || 902 == mInfoItem.m_OrigPoitype)
				{
					m_nPoiId = 0;			
				}
				
				float x;
				float y;
				// A zero in either coordinate counts as missing, and both values then come from
				// the car position.
				if(mInfoItem.m_fx == 0 || mInfoItem.m_fy == 0)//没有坐标时使用车辆位置
				{
				    x= mPoint.x;
				    y= mPoint.y;
				}
				else
				{
					x = (float)mInfoItem.m_fx;
					y = (float)mInfoItem.m_fy;
				}
	            tripBean = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 10, 0);
	            travelBookBean = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 11, 0);
	            shoppingBean = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 3, 0);
	            attractionBean = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 1, 0);
	            restaurantBean = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 2, 0);
	            hotelBean = CTopWnd.GetPOINearbyInfo(m_nPoiId, x, y, 4, 0);
				Message msg = mHandler.obtainMessage();
				msg.what = GET_SUCCESS;
				mHandler.sendMessage(msg);
			}
		};
		
		// Queued ahead of other pending work on the shared handler so the load starts as soon as
		// possible.
		CommonApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
    }
    
    public void removeLoadRunnable(){
    	mHandler.removeMessages(GET_SUCCESS);
    	if (loadOfflineRunnable != null) {
			CommonApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
		}
    }
    
}

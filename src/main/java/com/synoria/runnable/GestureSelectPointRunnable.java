/*
 * Turns a tap or long press at a screen point into map items and returns them to a
 * GestureCallBack. run does the engine lookup and then posts the result through mhandler, whose
 * callbacks run on the looper of the thread that built the instance. On a MapActivity showing the
 * subway map, a tap instead clears an existing subway path or selects a subway point, and only
 * clickSubway is reported.
 */
package com.synoria.runnable;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.common.jnibean.SearchResultItem;
import com.synoria.CTopWnd;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.GestureDetector.GestureUtil;
import com.synoria.utils.GestureHandler;
import com.login.R;
import com.lzy.okgo.utils.HttpUtils;

public class GestureSelectPointRunnable implements Runnable{
	private float x,y;
	private GestureCallBack callback;
	/**
	 * These codes serve both as message codes for mhandler and as the values clickType is compared
	 * with; outside subway mode a clickType of 2 selects nothing and sends no message.
	 */
	private static final int ACTION_CLICK = 0, ACTION_LONGPRESS = 1, ACTION_CLICK_SUBWAY = 2;
	private int clickType;
	private Activity acty;
	
	public GestureSelectPointRunnable(Activity acty,float x, float y, GestureCallBack callback, int clickType)
	{
		this.x = x;
		this.y = y;
		this.callback = callback;
		this.clickType = clickType;
		this.acty = acty;
		GestureUtil.addRunnable(this);
	}
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_CLICK:
				// A null result first reports a tap on blank map and is then still passed to
				// callResult.
				if (msg.obj == null) {
					callback.singleClickBlankMap();
				}
				callback.callResult(msg.obj,false);
				break;
			case ACTION_LONGPRESS:
				callback.callResult(msg.obj,true);
				break;
			case ACTION_CLICK_SUBWAY:
				if(callback!=null)
					callback.clickSubway();
			default:
				break;
			}
		}
	};
	@Override
	public void run() {
		if (acty instanceof MapActivity) {
			final MapActivity mapAct = (MapActivity)acty;
			// In subway mode the click type is ignored: a valid itinerary path is only cleared,
			// and otherwise the point is passed to SubwayMapClick.
			if (mapAct.isShowSubway()) {
				if (CTopWnd.hasValidPathForItinerary())
				{
					CTopWnd.ClearSubwayPath();
				}else {
					// When the route point type is 7, a processing dialog is posted to the UI
					// thread before SubwayMapClick runs.
					if (CTopWnd.GetRoutePtTypeForSubwayNavigation() == 7) {
						HttpUtils.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DialogShowLogic.showDialog(mapAct, mapAct.getString(R.string.sProcessing), false);
							}
						});								
					}
					CTopWnd.SubwayMapClick(x, y);
				}
				// Sent in both subway branches, so clickSubway is reported whether the path was
				// cleared or a point was selected.
				mhandler.sendEmptyMessage(ACTION_CLICK_SUBWAY);
			}else {
				if(clickType == ACTION_CLICK){

					// Coordinates are cut to int; the array, which may be null, becomes msg.obj.
					SearchResultItem [] poiItems = CTopWnd.SelectMapPoint((int) x,(int) y);
					mhandler.sendMessage(mhandler.obtainMessage(ACTION_CLICK, poiItems));

				}else if(clickType == ACTION_LONGPRESS){
					// isOneLong is set only on this MapActivity path; the branch for other
					// activities leaves it as it is.
					GestureHandler.isOneLong = true;
					SearchResultItem [] poiItem = CTopWnd.SelectMapStreetPoint((int) x, (int) y,false);
					mhandler.sendMessage(mhandler.obtainMessage(ACTION_LONGPRESS, poiItem));
				}
			}
		}else {
			if(clickType == ACTION_CLICK){

				SearchResultItem [] poiItems = CTopWnd.SelectMapPoint((int) x,(int) y);
				mhandler.sendMessage(mhandler.obtainMessage(ACTION_CLICK, poiItems));

			}else if(clickType == ACTION_LONGPRESS){
				SearchResultItem [] poiItem = CTopWnd.SelectMapStreetPoint((int) x, (int) y,false);
				mhandler.sendMessage(mhandler.obtainMessage(ACTION_LONGPRESS, poiItem));
			}
		}

		
		GestureHandler.removeRunnable(this);
	}

}

/*
 * Keeps the map's position overlays and this device's reported location in step with several HTTP
 * services, driven by java.util.Timer tasks that poll and redraw. The show* methods each replace
 * one timer; every tick sends a request, and each callback turns JSON into icon arrays
 * (MrIconBean, MrBoobuzIconBean, WazeObj) that are handed to CTopWnd through
 * CommonApplication.zorroHandler, never from the Timer thread. Static bGetting* flags allow one
 * request of each kind in flight and are cleared in both callbacks. nCurShowPosType records the
 * taxi-layer mode so late responses from a replaced mode are not drawn. mHandler carries results
 * that need activity checks or toasts.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.common.CommonApplication;
import com.common.file.FileUtil;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MRect;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.MrIconBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.im.baseutil.BaseContactUtil;
import com.synoria.im.dbutil.ImDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.jnibean.WazeObj;
import com.synoria.map.MapActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.MomentObj;
import com.synoria.map.bean.RecordWroldSnapshotBean;
import com.synoria.taxi.ecabbean.CabDriverPos;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.ToastUtils;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.login.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionLogic {
	//taxi
	private static final int nTaxiNotSupportRadius = 10000; //in meter
	/**
	 * Map point where the server last answered code "01" to a taxi query; starts at (0,0), so it
	 * only limits polling after a real "01" reply.
	 */
	private static MPoint ptLastNotSupportPt = new MPoint(0,0);
	/**
	 * Period of the taxi-around timer in showTaxiAround.
	 */
	private static int nGetTaxiAroundFreq = 1000; //in ms
	private static int nGetTaxiAroundRange = 5000; //in meter
	private static boolean bGettingTaxiAround = false;
	/**
	 * Shared period for the single-taxi and passenger position timers.
	 */
	private static int nGetAnotherUserPosFreq = 1000; //in ms
	/**
	 * When true, SendMyShiftPosition skips both its time and distance throttles and showBoobuzIcon
	 * polls every 1000 ms.
	 */
	private static boolean bFastRefreshDemo = false;
	/**
	 * Set when a single-taxi view starts so that only the first fix centers the map; cleared on
	 * the handler thread once used.
	 */
	private static boolean bFirstTaxiPos = false;
	private static boolean bGettingMyTaxiPos = false;
	private static boolean bFirstPassengerPos = false;
	private static boolean bGettingMyPassengerPos = false;
	/**
	 * Set by setBoobuzAvatar; SendMyShiftPosition drops any call whose bHelicopter argument
	 * differs from it.
	 */
	private static boolean bHelicopterMode = false;
	/**
	 * Avatar to restore when the hat is removed; setBoobuzAvatar overwrites it with the server's
	 * avatar each time a hat is put on.
	 */
	private static String oldBoobuzAvatar = "1";
	
	//boobuz
	private static int nGetBoobuzAroundFreq = 10000;
	private static Timer getBoobuzPosTimer = null;
	private static boolean bGettingBoobuzAround = false;
	/**
	 * Age in ms after which a cached snapshot rectangle is fetched again.
	 */
	private static int nRefreshBoobuzMomentFreq=1000*60;
	private static boolean bGettingDemoBoobuzAround = false;
	/**
	 * Mercator point of the last successful queryUserAround, converted back from the lat/lng that
	 * was sent.
	 */
	private static MPoint ptLastGetBoobuzPt = new MPoint(0,0);
	/**
	 * Half of this value is the distance the map center must move before showMomentIcon queries
	 * again.
	 */
	private static int last_get_boobuz_around_radius = 10000;//in meter
	
	//send position
	private static int nSendPosFreq = 10000; //in ms
	/**
	 * Minimum movement in meters for a new upload by the same user.
	 */
	private static int nSendPosDistantce = 20; //in meter;
	/**
	 * elapsedRealtime of the last successful upload; written only in onSuccess, so a failed upload
	 * does not delay the next try.
	 */
	private static long lastSendPosTime = 0;
	private static float fLastSendPosX = 0;
	private static float fLastSendPosY = 0;
	private static boolean bSendingMyPos = false;
	/**
	 * User id of the last successful upload; the distance check only applies while the same id is
	 * uploading.
	 */
	private static long lLastSendPosUserId = -1;
	
	//worldsnapshot
	private static int nGetWorldSnapshotAroundFred = 1000*5;
	private static int nGetSnapPhotoAroundFreq =10000;
	private static Timer worldSnapshotTimer;
	private static boolean bGettingWorldsnapshot = false;
	/**
	 * Minimum CTopWnd.GetLevel() value at which getWorldsnapshot sends a request.
	 */
	private static final int GET_WORLD_SNAPSHOT_MAP_LEVEL = 18; 
	/**
	 * Message code for mHandler, used to report how many snapshots AddWorldSnapshot accepted.
	 */
	private static final int WORLD_SNAPSHOT = 1;
	/**
	 * Cache of rectangles already fetched for world snapshots, capped at 100 entries with the
	 * oldest dropped first.
	 */
	private static List<RecordWroldSnapshotBean> recordList = new ArrayList<RecordWroldSnapshotBean>();
	
	
	
	public static Timer getMomentTimer;
	public static boolean bGettingMoment = false;
	/**
	 * Stays null until showMomentIcon first runs, and is replaced on each successful queryMoment.
	 */
	public static MPoint ptLastGetMomentPt;
	
	
	/**
	 * Broadcasts the position on every call that passes the mode and network checks, then uploads
	 * it to two services when the throttles allow; fx and fy are Mercator map coordinates and
	 * fDirection is in degrees.
	 */
	public static void SendMyShiftPosition(final float fx, final float fy, 
			final float fSpeed, final float fDirection, final boolean bFlag, final int nStatus, final int nRemark, boolean bHelicopter)
	{
		// XOR is true when the two flags differ, so helicopter calls only pass in helicopter mode
		// and normal calls only outside it.
		if(bHelicopterMode^bHelicopter)
			return;
		
		if(!Utils.isNetworkOK())
			return;
		// This broadcast comes before the throttles, so real-time chat location listeners get
		// every fix, not only the uploaded ones.
		Intent intent = new Intent("single_chat_send_real_time_location");
		intent.putExtra("x", fx);
		intent.putExtra("y", fy);
		SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
        //update location to server
		if(!bFastRefreshDemo)
		{
			// Example: last upload at 50000 ms and now 57000 ms gives 7000 < 10000, so nothing is
			// sent.
			long nTime = SystemClock.elapsedRealtime();
			if(nTime - lastSendPosTime < nSendPosFreq)
				return;
		}	
		// Another upload is still pending; its callback clears the flag.
		if(bSendingMyPos)
			return;
		final long nUserId = SettingUtil.getInstance().getUserId();
		int nUserType = SettingUtil.getInstance().getBitUserType();
		long l = nUserId;
		int u = nUserType;
		// A negative user id means no signed-in user; the upload then uses id 0 and type 0.
		if(l < 0)
		{
			l = 0;
			u = 0;
		}
		final long nUploadUserId = l;
		final int nUploadUserType = u;
		// A change of user skips the distance check, so the first fix after switching accounts is
		// always sent.
		if(!bFastRefreshDemo && lLastSendPosUserId == nUploadUserId)
		{
			float fDist = Tools.CalMeterDist(fx, fy, fLastSendPosX, fLastSendPosY);
			if(fDist < nSendPosDistantce)
				return;
		}
		// Degrees to radians for the service, e.g. 90 degrees becomes about 1.5708.
		final float fRadian = fDirection*(float)Math.PI/180;
		bSendingMyPos = true;
		MPoint mPos = new MPoint();
		mPos.x = fx;
		mPos.y = fy;
		final LatLngPoint latPos = MathLib.Mercat2LatLon(mPos);
		HttpServicesImp.getInstance().updatePosition(nUploadUserId, latPos.dlng, latPos.dlat, fSpeed, fRadian, nUploadUserType, nStatus, nRemark, bFlag, new HttpServicesImp.HttpRequestCallBack() {		
			@Override
			public void onSuccess(String result, boolean bRet) {
				// The throttle state is updated only here, after the server accepted the upload.
				bSendingMyPos = false;
				lastSendPosTime = SystemClock.elapsedRealtime();
				fLastSendPosX = fx;
				fLastSendPosY = fy;
				lLastSendPosUserId = nUploadUserId;
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				bSendingMyPos = false;
			}
		});
		
		// Unlike the first upload, ids of zero or below become -1 here; this request is sent with
		// the device id and wall-clock time and runs even when the first upload fails.
		final  long nNewUserId=SettingUtil.getInstance().getUserId()>0?SettingUtil.getInstance().getUserId():-1;

		final long time=System.currentTimeMillis();
		HttpServicesImp.getInstance().updatePositionToServer(latPos.dlng, latPos.dlat, Tools.getIemi(), nNewUserId, time, new HttpServicesImp.HttpRequestCallBack(){
			@Override
			public void onSuccess(String result, boolean bRet) {
				JSONObject obj = null;

				try {
					obj = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(obj!=null){
					String responseCode = obj.optString("code");
					// Only code "1" counts as success; this result is only logged and changes no
					// state.
					if("1".equals(responseCode)){
						Log.i("updatePositionToServer","success");
					}else{
						Log.i("updatePositionToServer","failed");
					}
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("updatePositionToServer","failed");
			}
		});
	}
	
	
	/**
	 * Sets helicopter mode when nHatType is 1, then re-saves the user's profile with only the
	 * avatar changed. Example: with server avatar "7" and nHatType 2, "7" is kept in
	 * oldBoobuzAvatar and "3001" is sent; a later call with 0 sends "7" back.
	 */
	public static void setBoobuzAvatar(int nHatType)
	{
		long nUserId = SettingUtil.getInstance().loginSuccess();
		// A user who is not signed in changes nothing, not even bHelicopterMode.
		if(nUserId <= 0)
			return;
		bHelicopterMode = nHatType==1;
		HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean bOK) {
				try {
					JSONObject obj = new JSONObject(result);
					// Every other profile field is read back and sent unchanged so the edit only
					// touches the avatar; a missing key throws JSONException and nothing is
					// edited.
					if(bOK)
					{
						String sCity = obj.getString("city");
						String sCountry = obj.getString("country");
						String sLanguage = obj.getString("language");
						String oldAvatar = obj.getString("avatar");
						String sCategory = obj.getString("category");
						boolean bVisible = obj.getBoolean("visible");
						
						String sAvatar = "";
						if(nHatType==0)
						{
							try {
								// A stored value above 2000 or one that does not parse falls back
								// to "1". This happens when a hat is swapped for another directly,
								// as oldBoobuzAvatar then holds "5001" or "3001" from the server.
								if(Integer.parseInt(oldBoobuzAvatar)>2000)
								{
									oldBoobuzAvatar = "1";
								}
							} catch (NumberFormatException e) {
								oldBoobuzAvatar = "1";
							}
							sAvatar = oldBoobuzAvatar;
						}else{
							oldBoobuzAvatar = oldAvatar;
							sAvatar = nHatType==1?"5001":"3001";
						}
						HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(),
								sLanguage, sCity, sCountry, sAvatar, sCategory, bVisible
								+"", new HttpServicesImp.HttpRequestCallBack() {
									
									@Override
									public void onSuccess(String result, boolean bOK) {
									}
									
									@Override
									public void onFailure(HttpException error, String msg) {
									}
								});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	
	
	/**
	 * Also read by the taxi and passenger callbacks, which draw only if the mode they started in
	 * is still current.
	 */
	private static int nCurShowPosType = 0;//0 hide all;1 show taxi around;2 show single taxi;3 show passenger pos;4 show boobuz around;5 showuser photo;6 add boobuz icon
	private static final int HIDE_ALL = 0;
	private static final int SHOW_TAXI_AROUND = 1;
	private static final int SHOW_SINGLE_TAXI = 2;
	private static final int SHOW_PASSENGER_POS = 3;
	private static final int SHOW_BOOBUZ_AROUND = 4;
	private static final int SHOW_USER_PHOTO	= 5;
	private static final int ADD_BOOBUZ_ICON	= 6;
	/**
	 * Shared by the three taxi-layer modes; starting any of them cancels the previous one's timer.
	 */
	private static Timer getTaxiPosTimer;
	/**
	 * Polls cabs within 1000 m of the map center every nGetTaxiAroundFreq ms and draws them as
	 * type 1 icons with no heading.
	 */
	public static void showTaxiAround()
	{
		
		// Resets the mode to HIDE_ALL and clears the layers before the new mode is set, so
		// responses still pending from the previous mode are dropped.
		hideAllIconOnMap();
		nCurShowPosType = SHOW_TAXI_AROUND;

		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		getTaxiPosTimer = new Timer();
		getTaxiPosTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(bGettingTaxiAround)
					return;
				long nUserId = 0;
				if(SettingUtil.getInstance().loginSuccess() > 0)
					nUserId = SettingUtil.getInstance().getUserId();
				final MPoint ptMapCenter = CTopWnd.GetPosition();
				float fDist = Tools.CalMeterDist(ptLastNotSupportPt.x, ptLastNotSupportPt.y, ptMapCenter.x, ptMapCenter.y);
				// Skips areas near a point the server already marked unsupported, e.g. a center 4
				// km from that point is not queried.
				if((int)fDist < nTaxiNotSupportRadius)
					return;
				bGettingTaxiAround = true;
				LatLngPoint latPos = MathLib.Mercat2LatLon(ptMapCenter);			
		        HttpServicesImp.getInstance().queryECabDriverAround(latPos.dlng, latPos.dlat, 1000, 11, 0,"BOOBUZ",
		        		new HttpServicesImp.HttpRequestCallBack() {		
					@Override
					public void onSuccess(String result, boolean bRet) {
						bGettingTaxiAround = false;
						try {
							JSONObject obj = new JSONObject(result);	
							String s = obj.optString("code");
							// Code "01" remembers this center, so polling stays off until the map
							// moves at least nTaxiNotSupportRadius away.
							if(s.equals("01"))
							{
								ptLastNotSupportPt = ptMapCenter;
								return;
							}
							// A missing cabList or cab array throws a NullPointerException, which
							// the catch below absorbs; the icons on the map are left as they were.
							JSONObject cabList = obj.optJSONObject("cabList");
							JSONArray myJsonArray = cabList.optJSONArray("cab");
							if(myJsonArray.length() > 0)
							{
								Gson gson = new Gson();  
								Type myType = new TypeToken<List<CabDriverPos>>() {  
								}.getType();  
								List<CabDriverPos> cabsList = gson.fromJson(myJsonArray.toString(), myType);  
								
								int nSize = cabsList.size();
								final MrIconBean myTaxiIcon[] = new MrIconBean[nSize];
								for(int j = 0; j<nSize; j++)
								{
									CabDriverPos cabPos = cabsList.get(j);
									MrIconBean iconBean = new MrIconBean();
									// The server gives lat/lng; icons need Mercator map
									// coordinates.
									MPoint mPos = MathLib.LatLon2Mercat(cabPos.getLat(), cabPos.getLng());
									iconBean.x = mPos.x;
									iconBean.y = mPos.y;
									iconBean.angle = 0;
									iconBean.nIconType = 1;
									myTaxiIcon[j]= iconBean;
								}	
								if(nCurShowPosType == SHOW_TAXI_AROUND)
								{
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											CTopWnd.SetTaxiIcon(myTaxiIcon);
										}
									});
								}
							}
							else
							{
								// An empty cab list clears the taxi layer rather than leaving old
								// cabs.
								if(nCurShowPosType == SHOW_TAXI_AROUND)
								{
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											CTopWnd.SetTaxiIcon(null);
										}
									});
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						bGettingTaxiAround = false;
					}
				});
				
				
			}
		}, 0, nGetTaxiAroundFreq);
		
	}
	
	/**
	 * Follows one driver's position every nGetAnotherUserPosFreq ms for a signed-in user, draws it
	 * with its reported heading and broadcasts it.
	 */
	public static void showSingleTaxiPos(int nIndex, final int nDriverId)
	{
		hideAllIconOnMap();
		nCurShowPosType = SHOW_SINGLE_TAXI;
		bFirstTaxiPos = true;
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		getTaxiPosTimer = new Timer();
		getTaxiPosTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				final long nUserId = SettingUtil.getInstance().loginSuccess();
				// loginSuccess returns the user id, so values below 1 mean no session and the tick
				// does nothing.
				if(nUserId < 1)
					return;
				if(bGettingMyTaxiPos)
					return;
				bGettingMyTaxiPos = true;
				HttpServicesImp.getInstance().getPosition(nUserId, nDriverId, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean bRet) {
						bGettingMyTaxiPos = false;
						if(bRet)
						{
							try {
								JSONObject obj = new JSONObject(result);	
								JSONObject posObj = obj.optJSONObject("position");
								double lat = posObj.getDouble("lat");
								double lng = posObj.getDouble("lng");
								MPoint mPos = MathLib.LatLon2Mercat(lat, lng);
								final MrIconBean[] taxiIcons = new MrIconBean[1];
								taxiIcons[0] = new MrIconBean();
								taxiIcons[0].x = mPos.x;
								taxiIcons[0].y = mPos.y;
								// Heading is passed as given in "fheading", with no unit
								// conversion.
								taxiIcons[0].angle = (float) posObj.getDouble("fheading");
								taxiIcons[0].nIconType = 1;
								//broadcast the current taxi position
								Intent intent = new Intent();
								Bundle bundle=new Bundle();
								bundle.putFloat("posx", taxiIcons[0].x);
								bundle.putFloat("posy", taxiIcons[0].y);
								intent.putExtras(bundle);
								intent.setAction("com.synoria.action.taxiposition");
								SynoriaApplication.getInstance().sendBroadcast(intent);
								
								if(nCurShowPosType == SHOW_SINGLE_TAXI)
								{
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											// Only the first fix after showSingleTaxiPos calls
											// ShowPickingTaxiOnMap; later fixes just move the
											// icon.
											if(bFirstTaxiPos)
											{
												bFirstTaxiPos= false;
												CTopWnd.ShowPickingTaxiOnMap(taxiIcons[0].x, taxiIcons[0].y);
											}
											CTopWnd.SetTaxiIcon(taxiIcons);
											
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						bGettingMyTaxiPos = false;
					}
				});
			}
		}, 0, nGetAnotherUserPosFreq);
	}
	
	/**
	 * Follows a passenger like showSingleTaxiPos, drawing the passenger as icon type 2 and, when
	 * bShowDepartIcon is set, a type 3 departure icon at depx, depy.
	 */
	public static void showPassengerPos(int nIndex, final int nPassengerId, 
			final boolean bShowDepartIcon, final float depx, final float depy)
	{
		hideAllIconOnMap();
		nCurShowPosType = SHOW_PASSENGER_POS;
		bFirstPassengerPos = true;
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		getTaxiPosTimer = new Timer();
		getTaxiPosTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				final long nUserId = SettingUtil.getInstance().loginSuccess();
				if(nUserId < 1)
					return;
				if(bGettingMyPassengerPos)
					return;
				bGettingMyPassengerPos = true;
				HttpServicesImp.getInstance().getPosition(nUserId, nPassengerId, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean bRet) {
						bGettingMyPassengerPos = false;
						if(bRet)
						{
							try {
								JSONObject obj = new JSONObject(result);	
								JSONObject posObj = obj.optJSONObject("position");
								double lat = posObj.getDouble("lat");
								double lng = posObj.getDouble("lng");
								MPoint mPos = MathLib.LatLon2Mercat(lat, lng);
								MrIconBean[] taxiIcons ;
								// Array size follows bShowDepartIcon so SetTaxiIcon gets exactly
								// one or two icons.
								if(bShowDepartIcon)
									taxiIcons = new MrIconBean[2];
								else
									taxiIcons = new MrIconBean[1];
								
								taxiIcons[0] = new MrIconBean();
								taxiIcons[0].x = mPos.x;
								taxiIcons[0].y = mPos.y;
								taxiIcons[0].angle = 0;
								taxiIcons[0].nIconType = 2;
								if(bShowDepartIcon)
								{
									taxiIcons[1] = new MrIconBean();
									// depx and depy are placed as given, with no lat/lng
									// conversion, unlike the fetched position.
									taxiIcons[1].x = depx;
									taxiIcons[1].y = depy;
									taxiIcons[1].angle = 0;
									taxiIcons[1].nIconType = 3;
								}
								if(nCurShowPosType == SHOW_PASSENGER_POS)
								{
									final MrIconBean [] iconBeans = taxiIcons;
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											// The map is centered on the first fix only when a
											// departure icon is shown; otherwise the view stays
											// where it is.
											if(bFirstPassengerPos && bShowDepartIcon)
											{
												bFirstPassengerPos = false;
												CTopWnd.ShowPickingTaxiOnMap(iconBeans[0].x, iconBeans[0].y);
											}
											
											CTopWnd.SetTaxiIcon(iconBeans);
											
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						bGettingMyPassengerPos = false;
					}
				});		
			}
		}, 0, nGetAnotherUserPosFreq);
	}
	
	/**
	 * Stops only the taxi-layer timer; the boobuz, snapshot, photo and moment timers keep running.
	 */
	public static void hideAllIconOnMap()
	{
		nCurShowPosType = HIDE_ALL;
		if(getTaxiPosTimer != null)
		{
			getTaxiPosTimer.cancel();
		}
		// Clears all three icon layers on the handler, so this can be called from any thread.
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetTaxiIcon(null);
				CTopWnd.SetDemoTaxiIcon(null);
				CTopWnd.SetBoobuzIcon(null);
			}
		});
		
		
	}
	
	/**
	 * Polls users within 1000 m of the map center while the show-boobuz setting is on; the period
	 * is fixed when scheduled, so a later change to bFastRefreshDemo needs another call to apply.
	 */
	public static   void showBoobuzIcon()
	{
		if(getBoobuzPosTimer != null)
		{
			getBoobuzPosTimer.cancel();
		}
		getBoobuzPosTimer = new Timer();
		getBoobuzPosTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!SettingUtil.getInstance().getShowBoobuzState()){
					return;
				}
				// -1 is sent as the user id when no one is signed in.
				long nUserId = -1;
				if(SettingUtil.getInstance().loginSuccess() > 0)
					nUserId = SettingUtil.getInstance().getUserId();
								
				if(bGettingBoobuzAround)
					return;
				MPoint ptMapCenter = CTopWnd.GetPosition();
				
				LatLngPoint latLngPt = MathLib.Mercat2LatLon(ptMapCenter);
				queryUserAround(nUserId, latLngPt, 1000);
			}
		}, 0, bFastRefreshDemo?1000:nGetBoobuzAroundFreq);
	}
	
	/**
	 * Sets the in-flight flag before the request, and the callbacks clear it. Icons are replaced
	 * only when count is above 0, so an empty answer leaves the previous users on the map.
	 */
	private static void queryUserAround(final long nUserId, final LatLngPoint latLngPt, final int nRadius)
	{
		bGettingBoobuzAround = true;
		HttpServicesImp.getInstance().queryUserAround(nUserId, latLngPt.dlng,latLngPt.dlat, nRadius,new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean bRet) {
				bGettingBoobuzAround = false;
				if(bRet)
				{
					ptLastGetBoobuzPt = MathLib.LatLon2Mercat(latLngPt.dlat, latLngPt.dlng);
					try {
						JSONObject obj = new JSONObject(result);
						int nCount = obj.optInt("count");
						if(nCount > 0)
						{
							// The bean array is passed by ToJsonUtils.parseMapBoobuz's callback
							// and then posted to the handler for drawing.
							ToJsonUtils.parseMapBoobuz(nUserId, obj, new ToJsonUtils.Callback() {
								@Override
								public void callBack(final MrBoobuzIconBean[] bean) {
									CommonApplication.zorroHandler.post(new Runnable() {
										@Override
										public void run() {
											CTopWnd.SetBoobuzIcon(bean);
										}
									});
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				bGettingBoobuzAround = false;
			}
		});
	}
	
	/**
	 * Timer for showFriendPicture; replaced on each call and cancelled by cancelAllTimer.
	 */
	private static Timer updateUserPhotoTimer;
	private static final int TIMER_UPDATEMAPPHOTO = 1000*60;
	
	/**
	 * Every 5000 ms, takes the visible map rectangle and fetches moments for it unless a cached
	 * record covering it was refreshed within nRefreshBoobuzMomentFreq.
	 */
	public static void showWorldSnaphot()
	{
		if(worldSnapshotTimer != null) {
			worldSnapshotTimer.cancel();
		}
		worldSnapshotTimer = new Timer();
		worldSnapshotTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// GetMapRect gives the min corner in [0] and the max corner in [1].
				final MPoint[]rect=CTopWnd.GetMapRect();
				
				float fxmin=rect[0].x;
				float fymin=rect[0].y;
				float fxmax=rect[1].x;
				float fymax=rect[1].y;
				Debuglog.i("worldsnapshot",fxmin+","+fymin+","+fxmax+","+fymax);
				RecordWroldSnapshotBean bean=getRecordByRect(fxmin, fymin, fxmax, fymax);
				// No covering record means a first fetch with queryTime 0. With a record, a fetch
				// is made only once it is older than 60000 ms, and it passes that record so it is
				// refreshed in place.
				if(bean==null){
					getWorldsnapshot(fxmin, fymin, fxmax, fymax,0,null);
				}else{
					long currentTime=System.currentTimeMillis();
					if(Math.abs(currentTime-bean.localTime)>nRefreshBoobuzMomentFreq){
						getWorldsnapshot(fxmin, fymin, fxmax, fymax,bean.queryTime,bean);
					}

				}
			}
		}, 0, nGetWorldSnapshotAroundFred);
	}
	
	/**
	 * Sends a request only at map level 18 or above, with no other snapshot request pending and
	 * the app in the foreground showing a MapActivity; otherwise the tick does nothing.
	 */
	private static void getWorldsnapshot(final float fxmin,final float fymin,final float fxmax,final float fymax,final long queryTime,final RecordWroldSnapshotBean recordBean){
		float nLevel=CTopWnd.GetLevel();
		if(nLevel >= GET_WORLD_SNAPSHOT_MAP_LEVEL)
		{
			if(bGettingWorldsnapshot)
				return;
			Activity activity=ActivityUtils.getTopActivity();
			if(activity==null){
				return;
			}
			boolean isMapActivity=activity instanceof MapActivity;
			if(!isMapActivity){
				return;
			}
			if(SynoriaApplication.isBackgroud){
				return;
			}
			Debuglog.i("worldsnapshot", "get    -->"+System.currentTimeMillis());
			bGettingWorldsnapshot = true;
			HttpServicesImp.getInstance().getWorldMomentPosByRect(fxmin, fymin, fxmax, fymax, true, new HttpServicesImp.HttpRequestCallBack2(){
				@Override
				public void onFailure(HttpException error, String msg) {
					bGettingWorldsnapshot = false;
					Debuglog.i("worldsnapshot", "result-->失败");
				}
				@Override
				public void onSuccess(String result, boolean bRet) {
					// The flag is cleared before parsing, so a JSON error still lets the next tick
					// ask again.
					bGettingWorldsnapshot = false;
					if(result!=null){
						JSONObject object=null;
						try {
							object = new JSONObject(result);
							long responseQueryTime=object.optLong("queryTime");
							JSONArray arrayMoment = object.getJSONArray("momentObjs");
							Gson gson = new Gson();
							Type type = new TypeToken<MomentObj[]>() {  
							}.getType();
							final MomentObj[] momentBeans = gson.fromJson(arrayMoment.toString(), type);
							//add record
							RecordWroldSnapshotBean rBean=recordBean;
							// A new record keeps the server's queryTime; a reused record keeps its
							// old one and only localTime is refreshed.
							if(rBean==null){
								rBean=new RecordWroldSnapshotBean();
								rBean.fxmax=fxmax;
								rBean.fxmin=fxmin;
								rBean.fymax=fymax;
								rBean.fymin=fymin;
								rBean.queryTime=responseQueryTime;
							}
							rBean.localTime=System.currentTimeMillis();
							// Removing before adding moves a reused record to the end, making it
							// the newest in the list.
							if(recordList.contains(rBean)){
								recordList.remove(rBean);
							}
							// At 100 records the oldest, at index 0, is dropped first, so the list
							// never grows past 100.
							if(recordList.size()>=100){
								recordList.remove(0);
							}
							recordList.add(rBean);
							if(momentBeans != null && momentBeans.length > 0)
							{
								final WazeObj wazeList[] = new WazeObj[momentBeans.length];
								for(int i = 0; i < momentBeans.length; i ++)
								{
									WazeObj wazeObj = new WazeObj();
									MomentObj moment = momentBeans[i];
									wazeObj.id = moment.getMomentId();
									// Each moment becomes a WazeObj of type 202, carrying its id
									// and position.
									wazeObj.type = 202;
									wazeObj.posX = moment.getPosX();
									wazeObj.posY = moment.getPosY();
									wazeList[i] = wazeObj;
								}
								CommonApplication.zorroHandler.post(new Runnable() {
									@Override
									public void run() {
										Debuglog.i("worldsnapshot", "fill   -->"+System.currentTimeMillis());
										int nCnt = CTopWnd.AddWorldSnapshot(wazeList);
										// Only a nonzero count from AddWorldSnapshot is reported,
										// with the count in arg1 for the toast.
										if(nCnt > 0)
										{
											mHandler.sendMessage(mHandler.obtainMessage(WORLD_SNAPSHOT,nCnt, 0));
										}
										Debuglog.i("worldsnapshot", "fill end-->"+System.currentTimeMillis());
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}


				}		
			});
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that first loads this class. Message codes are WORLD_SNAPSHOT, SHOW_USER_PHOTO and
	 * ADD_BOOBUZ_ICON.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
			
			case WORLD_SNAPSHOT:
				Activity activity=	ActivityUtils.getTopActivity();
				if(activity==null){
					return;
				}
				// The new-moment toast needs a MapActivity in front, the moment setting on, and no
				// route-set view open.
				if(activity instanceof MapActivity){
					boolean isOpenShowMomentView=SettingUtil.getInstance().getShowWorldMomentState();
					if(isOpenShowMomentView){
						MapActivity mapActivity= (MapActivity)activity;

						if(mapActivity.isShowRouteSetView()){
							return;
						}
						ToastUtils.showToast(SynoriaApplication.getInstance(), String.format(SynoriaApplication.getInstance().getString(R.string.sNewMoments),msg.arg1));
					}

				}
				break;
			case SHOW_USER_PHOTO:

				Bundle bundleUserPhoto = msg.getData();
				// Both arrays arrive through the Bundle from showFriendPicture; if either is
				// missing the message is ignored.
				final int userIds[] = (int[]) bundleUserPhoto.getSerializable("userList");
				final MrBoobuzIconBean[] beans = (MrBoobuzIconBean[]) bundleUserPhoto.getSerializable("boobuzBeanList");
				if(userIds != null &&beans!=null){
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							// Friend photos are reset to the new id list before the icons are
							// replaced, in one handler task.
							CTopWnd.ResetFriendMapPhoto(userIds);
							CTopWnd.SetBoobuzIcon(beans);
						}
					});
					
				}
				break;
			case ADD_BOOBUZ_ICON:
				Bundle bundleBoobuzIcon = msg.getData();
				final MrBoobuzIconBean[] boobuzBeans = (MrBoobuzIconBean[]) bundleBoobuzIcon.getSerializable("boobuzBeanList");
				if(boobuzBeans!=null){
					CommonApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							CTopWnd.SetBoobuzIcon(boobuzBeans);
						}
					});
				}
				break;
			}
		}


	};
	/**
	 * Returns the first cached record whose x and y spans contain all four edges of the given
	 * rectangle, each edge checked with Tools.rangeIndefined, or null if none does.
	 */
	public static RecordWroldSnapshotBean getRecordByRect(float fxmin,float fymin,float fxmax,float fymax){
		RecordWroldSnapshotBean bean=null;
		for(int i=0;i<recordList.size();i++){
			bean=recordList.get(i);
			if(Tools.rangeIndefined(fxmin, bean.fxmin, bean.fxmax)&&
					Tools.rangeIndefined(fxmax, bean.fxmin, bean.fxmax)&&
					Tools.rangeIndefined(fymin, bean.fymin, bean.fymax)&&
					Tools.rangeIndefined(fymax, bean.fymin, bean.fymax)){
				return bean;
			}
		}
		return null;
	}
	/**
	 * Every 60000 ms while online and signed in, loads all contacts, asks getBoobuzInfo for their
	 * profiles, and hands mHandler the ids and icons of friends whose map photo may be shown.
	 */
	public static void showFriendPicture(final Context context) {

		if (updateUserPhotoTimer != null) {
			updateUserPhotoTimer.cancel();
			// Cancel then purge drops the old timer and its queued tasks before the new one is
			// created.
			updateUserPhotoTimer.purge();
			updateUserPhotoTimer=null;
		}
		updateUserPhotoTimer = new Timer();
		updateUserPhotoTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!Utils.isNetworkConnected())
					return;
				if (SettingUtil.getInstance().getUserId() <= 0) {
					return;
				}
				final List<BaseContactBean> contactBeanList = ImDb.getAllContact();

				getBoobuzInfo(contactBeanList,
						new ContactLogic.UserPhotoCallback() {
							@Override
							public void callback(List<BoobuzInfoBean> boobuzInfoList,List<ContactBean> tempContacts) {

								// set icon
								if (contactBeanList == null
										|| contactBeanList.size() <= 0) {
									return;
								}
								List<Integer> idsList = new LinkedList<Integer>();
								List<MrBoobuzIconBean> beans = new LinkedList<MrBoobuzIconBean>();
								for (int i = 0; i < contactBeanList.size(); i++) {
									BaseContactBean contact = contactBeanList
											.get(i);
									String permission = contact.getPermission();
									try {
										// Photos show by default; a per-friend permission JSON
										// other than "default" can turn them off with
										// isSeeMapPhoto false.
										boolean isSeeMapPhoto = true;
										boolean bshowPosition=BaseContactUtil.getInstance().isShowPosition(permission);
										if (bshowPosition) {
											String permissionLevelOfOther = ImDb
													.getPermissionToFriend(contact.rid);
											if (!TextUtils
													.isEmpty(permissionLevelOfOther)
													&& !permissionLevelOfOther
															.equals("default")) {
												JSONObject object = new JSONObject(
														permissionLevelOfOther);
												isSeeMapPhoto = object
														.optBoolean(
																"isSeeMapPhoto",
																true);
											}
										}

										if (bshowPosition
												&& isSeeMapPhoto) {
											idsList.add((int) contact.rid);
											for (int j = 0; j < boobuzInfoList
													.size(); j++) {
												if (boobuzInfoList.get(j)
														.getId() == contact.rid) {

													final BoobuzInfoBean boobuz = boobuzInfoList
															.get(j);
													// A friend hidden from friends is taken back out of
													// both lists, which also undoes the id added just
													// above.
													if (!boobuz
															.isVisibleToFriends()) {
														for (int k = 0; k < idsList
																.size(); k++) {
															if (idsList.get(k)
																	.intValue() == (int) boobuz
																	.getId()) {
																idsList.remove(k);
																break;
															}
														}
														for (int k = 0; k < beans
																.size(); k++) {
															MrBoobuzIconBean bean = beans
																	.get(k);
															if (bean.getlBoobuzId() == boobuz
																	.getId()) {
																beans.remove(bean);
																break;
															}
														}
														break;
													}

													MrBoobuzIconBean iconBean = boobuz2IconBean(boobuz);
													beans.add(iconBean);
													break;
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Builds a comma list starting with the user's own id, e.g. user
								// 42 with friends 7 and 9 gives "42,7,9", which is then encrypted
								// with DesUtils and written under "photo".
								String compress = SettingUtil.getInstance().getUserId() + "";
								int[] userIds = new int[idsList.size()];
								for (int m = 0; m < idsList.size(); m++) {
									userIds[m] = idsList.get(m);
									compress = compress + "," + userIds[m];
								}
								String encil_compress;
								try {
									encil_compress = new DesUtils()
											.encrypt(compress);
									FileUtil.writeString(encil_compress,"photo");
								} catch (Exception e) {
								}
								MrBoobuzIconBean[] beanArray = new MrBoobuzIconBean[beans.size()];
								for (int m = 0; m < beans.size(); m++) {
									beanArray[m] = beans.get(m);
								}

								Utils.saveBitmap(context,contactBeanList, null);
								// The arrays travel as Serializable Bundle extras so mHandler can
								// post both CTopWnd updates together.
								Message msg = mHandler.obtainMessage();
								msg.what = SHOW_USER_PHOTO;
								Bundle bundle = new Bundle();
								bundle.putSerializable("userList", userIds);
								bundle.putSerializable("boobuzBeanList", beanArray);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						});
			}
		}, 0, TIMER_UPDATEMAPPHOTO);
	}

	/**
	 * Joins the contact rids with ";" (rids 7 and 9 give "7;9") and fetches their profiles. The
	 * callback runs only when the reply has a non-empty boobuzInfo array, and always gets null as
	 * its second argument.
	 */
	public static void getBoobuzInfo(final List<BaseContactBean> tempContacts,
			final ContactLogic.UserPhotoCallback Callback) {
		// The early return also keeps substring from getting -1 on an empty string.
		if(tempContacts == null || tempContacts.size() <=0){
			return;
		}
		String params = "";
		for (int i = 0; i < tempContacts.size(); i++) {
			BaseContactBean tempContact = tempContacts.get(i);
			params += tempContact.rid + ";";
		}
		params = params.substring(0, params.length() - 1);
		HttpServicesImp.getInstance().getBoobuzInforList(params,
				new HttpServicesImp.HttpRequestCallBack() {

					@Override
					public void onSuccess(String result, boolean bRet) {
						if (bRet) {
							List<BoobuzInfoBean> boobuzInfoList = null;
							try {
								JSONObject object = new JSONObject(result);
								JSONArray arrayBoobuz = object
										.optJSONArray("boobuzInfo");
								if (arrayBoobuz != null
										&& arrayBoobuz.length() > 0) {

									Gson gson = new Gson();
									Type type = new TypeToken<List<BoobuzInfoBean>>() {
									}.getType();
									boobuzInfoList = gson.fromJson(arrayBoobuz.toString(),
											type);
									if(Callback!=null){
										Callback.callback(boobuzInfoList,null);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Clears friend photos and boobuz icons together on the handler thread.
	 */
	public static void clearUserFriendPhoto() {

		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ResetFriendMapPhoto(null);
				CTopWnd.SetBoobuzIcon(null);
			}
		});
	}

	/**
	 * Converts a profile into a map icon. A null profile gives a default bean; gender 2 is the
	 * only value that counts as not male, and an avatar or category that is missing or does not
	 * parse becomes 0.
	 */
	public static MrBoobuzIconBean boobuz2IconBean(BoobuzInfoBean boobuz) {
		MrBoobuzIconBean iconBean = new MrBoobuzIconBean();

		if (boobuz == null)
			return iconBean;
		MPoint mPos = MathLib.LatLon2Mercat(boobuz.getLat(),
				boobuz.getLng());
		iconBean.x = mPos.x;
		iconBean.y = mPos.y;
		iconBean.bIsMe = boobuz.getId() == SettingUtil.getInstance()
				.getUserId();
		iconBean.bMale = boobuz.getGender() != 2;
		try {
			// Follower status counts only when signed in; a getter that throws, such as when
			// unboxing a null Boolean, gives false.
			iconBean.bIsMyFollower = SettingUtil.getInstance()
					.loginSuccess() > 0 ? boobuz.getIsMyFollower()
					.booleanValue() : false;
		} catch (Exception e) {
			iconBean.bIsMyFollower = false;
		}
		int nTmp = 0;
		try {
			nTmp = Integer.parseInt(boobuz.getAvatar());
		} catch (Exception e) {
			nTmp = 0;
		}
		iconBean.nAvatarType = boobuz.getAvatar() == null ? 0 : nTmp;
		// The hat type is taken from getMiles.
		iconBean.nHatType = boobuz.getMiles();
		try {
			iconBean.nProfileType = Integer.parseInt(boobuz
					.getCategory());
		} catch (Exception e) {
			iconBean.nProfileType = 0;
		}
		iconBean.lBoobuzId = boobuz.getId();
		iconBean.sImageUrl = boobuz.getImage();
		iconBean.sNickName = boobuz.getNickname();
		iconBean.bShowPhoto = true;
		return iconBean;
	}
	
	/**
	 * Places one chat-share icon at x, y for lBoobuzId. If the ".peng" file under
	 * Tools.get10Path() exists, the icon is shown now; otherwise Utils.saveBitmap is asked for
	 * that id and the icon arrives through mHandler once its callback fires.
	 */
	public static void showChatShareLocation(Context mContext, long lBoobuzId, float x, float y)
	{
		String sPath = Tools.get10Path()+lBoobuzId+".peng";
		File file = new File(sPath);
		final MrBoobuzIconBean[] boobuzIcons = new MrBoobuzIconBean[1];
		boobuzIcons[0] = new MrBoobuzIconBean();
		boobuzIcons[0].lBoobuzId = lBoobuzId;
		boobuzIcons[0].x = x;
		boobuzIcons[0].y = y;
		boobuzIcons[0].nAvatarType = 0;
		boobuzIcons[0].nHatType = 0;
		boobuzIcons[0].nProfileType = 0;
		// Type, hat and profile stay 0 so the icon is marked only by bChatShareLocation.
		boobuzIcons[0].bChatShareLocation = true;
		if(file.exists())
		{
			CommonApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetBoobuzIcon(boobuzIcons);
				}
			});
		}
		else
		{
			List<BaseContactBean> tempContacts = new LinkedList<BaseContactBean>();
			BaseContactBean tempContact = new BaseContactBean();
			tempContact.rid = lBoobuzId;
			tempContacts.add(tempContact);
			Utils.saveBitmap(mContext, tempContacts, new DownloadAvatarSuccess() {
				
				@Override
				public void downloadAvatarSuccess(long lBoobuzId) {
					Message msg = mHandler.obtainMessage();
					msg.what = ADD_BOOBUZ_ICON;
					Bundle bundle = new Bundle();
					bundle.putSerializable("boobuzBeanList", boobuzIcons);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		}
	}
	
	public static void stopChatShareLocation(long lBoobuzId)
	{
		final long nTmpBoobuzId = lBoobuzId;
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.StopChatShareLocation(nTmpBoobuzId);
			}
		});
	}
	
	/**
	 * Turns on chat-share mode and places the user's own icon at the car position, all inside one
	 * handler task.
	 */
	public static void enterChatShareLocation(final Context mContext)
	{
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.EnterChatShareLocation();
				final MPoint meMPoint = CTopWnd.GetCarPosition();
				showChatShareLocation(mContext, SettingUtil.getInstance().getUserId(), meMPoint.x, meMPoint.y);
			}
		});
	}
	
	/**
	 * Stops sharing for each id in the application's userIds set, empties it, then leaves
	 * chat-share mode.
	 */
	public static void exitChatShareLocation()
	{
		CommonApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				if(SynoriaApplication.getInstance().userIds != null)
				{
					for(long userId : SynoriaApplication.getInstance().userIds)
					{
						CTopWnd.StopChatShareLocation(userId);
					}
					SynoriaApplication.getInstance().userIds.clear();
				}
				CTopWnd.ExitChatShareLocation();
			}
		});
	}
	
	/**
	 * Called by Utils.saveBitmap with the id whose download finished, so showChatShareLocation can
	 * then add the icon.
	 */
	public static interface DownloadAvatarSuccess
    {
    	public void downloadAvatarSuccess(long id);
    }
	
	
	/**
	 * Resets the last query point to (0,0) so the first tick queries, then every 5000 ms fetches
	 * moments within 1000 m of the map center once it has moved far enough, while the snapshot
	 * setting is on.
	 */
	public static void showMomentIcon()
	{
		ptLastGetMomentPt = new MPoint();
		ptLastGetMomentPt.x = 0;
		ptLastGetMomentPt.y = 0;
		if(getMomentTimer != null)
		{
			getMomentTimer.cancel();
		}
		getMomentTimer = new Timer();
		getMomentTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(!SettingUtil.getInstance().getShowSnapshortState()){
					return;
				}
				MPoint ptMapCenter = CTopWnd.GetPosition();
				float fDist = Tools.CalMeterDist(ptLastGetMomentPt.x, ptLastGetMomentPt.y, ptMapCenter.x, ptMapCenter.y);
				// last_get_boobuz_around_radius / 2 is 5000 m, so moving the map 3 km does not
				// trigger a query.
				if(fDist < last_get_boobuz_around_radius/2)//no update needed
					return;
				if(!bGettingMoment)
				{
					queryMoment(CTopWnd.GetPosition(), 1000);
				}
			}
		}, 0, nGetWorldSnapshotAroundFred);
	}
	/**
	 * Queries the rectangle MathLib.GetRectByPtRadius builds around mPoint and adds the moments as
	 * type 202 WazeObj entries. Only a successful reply moves ptLastGetMomentPt, so after a
	 * failure the next tick tries again from the same point.
	 */
	private static void queryMoment(final MPoint mPoint, int nRadius)
	{
		bGettingMoment = true;
		MRect rect = MathLib.GetRectByPtRadius(mPoint, nRadius);
		float fLeft = rect.m_xMin;
		float fTop = rect.m_yMin;
		float fRight = rect.m_xMax;
		float fBottom = rect.m_yMax;
		HttpServicesImp.getInstance().getWorldMomentPosByRect(fLeft, fTop, fRight, fBottom, true, 
		        		new HttpServicesImp.HttpRequestCallBack2(){		
					@Override
					public void onSuccess(String result, boolean bRet) {
						ptLastGetMomentPt = mPoint;
						bGettingMoment = false;
						if(TextUtils.isEmpty(result))
							return;
						try {
							JSONObject obj = new JSONObject(result);	
							JSONArray arrayMoment = obj.getJSONArray("momentObjs");
							if(arrayMoment==null || arrayMoment.length()<=0){
								return;
							}
							Gson gson = new Gson();  
							Type type = new TypeToken<MomentObj[]>() {  
							}.getType();
							MomentObj[] momentBeans = gson.fromJson(arrayMoment.toString(), type);
							if(momentBeans != null && momentBeans.length > 0)
							{
								final WazeObj wazeList[] = new WazeObj[momentBeans.length];
								for(int i = 0; i < momentBeans.length; i ++)
								{
									WazeObj wazeObj = new WazeObj();
									MomentObj moment = momentBeans[i];
									wazeObj.id = moment.getMomentId();
									wazeObj.type = 202;
									wazeObj.posX = moment.getPosX();
									wazeObj.posY = moment.getPosY();
									wazeList[i] = wazeObj;
								}
								CommonApplication.zorroHandler.post(new Runnable() {
									@Override
									public void run() {
										CTopWnd.AddWorldSnapshot(wazeList);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}  
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						bGettingMoment = false;
					}
		});
	}
	/**
	 * Stops all five polling timers but keeps the references; the show methods call cancel again
	 * before replacing them, and Timer ignores a second cancel.
	 */
	public static void cancelAllTimer(){
		if(getTaxiPosTimer!=null){
			getTaxiPosTimer.cancel();
		}
		if(getBoobuzPosTimer!=null){
			getBoobuzPosTimer.cancel();
		}
		if(worldSnapshotTimer!=null){
			worldSnapshotTimer.cancel();
		}
		if(updateUserPhotoTimer!=null){
			updateUserPhotoTimer.cancel();
		}
		if(getMomentTimer!=null){
			getMomentTimer.cancel();
		}
	}
	
	
}

/*
 * Collects position fixes from the platform GPS provider, the network provider and, outside the
 * GOOGLE_PLAY_VERSION build, the Baidu location client, and pushes them into the native map layer
 * through CTopWnd.SetSaveGPSData on CommonApplication.zorroHandler while broadcasting status
 * intents. Static actionX helpers send intents that onStart turns into listener registration or
 * removal. Each GPS fix wakes the GPSForecast thread, which posts two extrapolated points between
 * fixes, and a one-second timer marks GPS invalid once no fix has arrived for five seconds.
 * Network and Baidu fixes reach the native layer only while GPS is not valid. The first fix from
 * any source drives locationSuccess, which sets zoom, car display and the current package id once
 * per process.
 */
package com.synoria.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.common.CommonApplication;
import com.common.JniMethods;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.map.Utils;
import com.synoria.map.bean.FirstLocationBean;
import com.synoria.map.bean.LocationSuccessBean;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;
import com.dorlanor.OnlineMapLogic;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs as a started service; bLocated and ptLocated are static, so they keep their values across
 * service instances within one process, while bGPSValid, lastGPSUpdateTime and gpslocation are
 * shared between the listeners, the timer thread and the forecast thread.
 */
public class LocationService extends Service{
	private static final String TAG = "GpsActivity";
	private LocationManager locationManager;  
	/**
	 * Set true by the first sendLocatedBroadcast call and never reset here, so only the first fix
	 * of the process fills ptLocated.
	 */
	public static boolean bLocated;
	/**
	 * Mercator point of the first fix, which locationSuccess uses for the first-location record
	 * and the package-id lookup.
	 */
	public static MPoint ptLocated = new MPoint();
	private List<String> providers;
	private boolean isOpenGPS;
	
	//百度定位sdk
	private LocationClient mBaiduLocationClient = null;

	/**
	 * Holds SystemClock.elapsedRealtime of the latest real GPS fix; its starting value of 0 makes
	 * the first timer tick report an invalid position.
	 */
	private long lastGPSUpdateTime = 0;
	private boolean isCon=true;
	/**
	 * True between a GPS fix and either five seconds of silence or the provider being disabled;
	 * network and Baidu fixes are forwarded to the native layer only while this is false.
	 */
	private boolean bGPSValid = false;
	private Timer timer = null;
	private GPSForecast mGpsForecast = new GPSForecast();
	/**
	 * Guard flags that make repeated start or stop intents no-ops; bStop covers the whole service,
	 * bGPSStop only the GPS request.
	 */
	private boolean bStop = true;
	private boolean bGPSStop = true;
	private boolean bLowAccuracy = false;
	private Handler hanler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	/**
	 * Once posted, this reposts itself on hanler every 2000 ms, so notifyThemeChange repeats until
	 * its callbacks are removed.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			ThemeChangeLogic.notifyThemeChange();
			hanler.postDelayed(runnable, 2000);
		}
	};
	
	/**
	 * Each helper wraps its action in an intent to this service through startService, so the
	 * request lands in onStart on the main thread; the service is created first if it is not
	 * running.
	 */
	public static void actionStart() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
		intent.setAction(ACTION_START);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	/**
	 * Asks onStart to re-request full-rate GPS updates and to register the satellite status
	 * listener.
	 */
	public static void actionStartGps() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
		intent.setAction(ACTION_START_GPS);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	/**
	 * Asks onStart to replace the GPS request with a slower one (60 s, 100 m).
	 */
	public static void actionStartLowGps() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
		intent.setAction(ACTION_LOW_ACCURACY);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	/**
	 * Stop also goes through startService, so an instance that is not yet running is created,
	 * handles the intent and then stops itself.
	 */
	public static void actionStop() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
		intent.setAction(ACTION_STOP);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	public static void actionStopGps() {
		Intent intent = new Intent(SynoriaApplication.getInstance(), LocationService.class);
		intent.setAction(ACTION_STOP_GPS);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	/**
	 * These strings are only compared with equals in onStart; an intent without an action is
	 * handled as ACTION_START.
	 */
	private static final String ACTION_START = "action start"; //启动GPS和网络定位
	private static final String ACTION_STOP = "action stop"; //停止GPS和网络定位
	private static final String ACTION_START_GPS = "action start gps"; //启动GPS
	private static final String ACTION_STOP_GPS = "action stop gps"; //停止GPS
	private static final String ACTION_LOW_ACCURACY = "action low accuracy"; //降低启动频率的GPS定位
	
	//注册卫星状态监听
 	public void setGpsSatelliteListener(){
 		// Any exception, such as one thrown for a missing location permission, is swallowed, so
 		// callers never see a failure.
 		try {
 			if (locationManager != null) {
				locationManager.addGpsStatusListener(listener);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Mirror of setGpsSatelliteListener, also swallowing every exception; it is called from
	 * ACTION_STOP_GPS and onDestroy.
	 */
	public void removeGpsSatelliteListenter(){
		try {
	 		if (locationManager != null) {
				locationManager.removeGpsStatusListener(listener);
			}
		} catch (Exception e) {
		}
	}
 	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A null intent or null action falls back to ACTION_START, so a restart without an intent
		// resumes location updates.
		String action = ((null != intent) && (null != intent.getAction())) ? 
				intent.getAction() : ACTION_START;
		if (action.equals(ACTION_START)) {
			// A second start while running returns here, which keeps listeners, the Baidu client
			// and the timer from being registered twice.
			if (!bStop) {
				return;
			}
			else {
				bStop = false;
			}
			
			// When VersionDef.OPENTRACK is true nothing is registered, yet bStop is still cleared,
			// so a later start intent will not retry.
			if (!VersionDef.OPENTRACK) {
				try {
					locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 	
			        // When GPS is switched off, a null location with bSend true broadcasts status
			        // 0 before updates are requested anyway.
			        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){  
			             //GPS关闭时发送状态广播
			        	sendPositionBroadcast(null, false);
			        	isOpenGPS=false;
			        }
					providers = locationManager.getAllProviders();
					
			    	if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
			    		try {
			    			// Min time and distance of 0 deliver every fix, which the forecast
			    			// thread and the five-second stale check both depend on.
			    			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener); 
						} catch (Exception e) {
						}
			    		bGPSStop = false;
			    		Debuglog.i("info","gps start");
			    	}
			    	if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
			    		try {
			    			// Network fixes arrive at most every 10 seconds, with no distance
			    			// threshold.
			    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 10, 0, netLocationListener);  
						} catch (Exception e) {
						}
			    	}

			        //百度定位
			        if (!VersionDef.GOOGLE_PLAY_VERSION) {
			        	// The Baidu client runs in battery-saving mode with gcj02 coordinates, a
			        	// 10 s scan span and its own GPS off, so it only adds network-style
			        	// results.
			        	mBaiduLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
				        mBaiduLocationClient.registerLocationListener( mBaiduListener );    //注册监听函数
				        
				        LocationClientOption option = new LocationClientOption();              
				        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
				        /*可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;*/
				        option.setCoorType("gcj02"); 	
				        option.setScanSpan(10000);				// 可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
				        option.setIsNeedAddress(false);		// 可选，设置是否需要地址信息，默认不需要
				        option.setIsNeedLocationDescribe(false);	// 可选，设置是否需要地址描述
				        option.setNeedDeviceDirect(false);	// 可选，设置是否需要设备方向结果
				        option.setLocationNotify(false);      	//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
				        option.setIgnoreKillProcess(false);		// 可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死 
				        option.setIsNeedLocationDescribe(false);	// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到*/
	
				        option.setIsNeedLocationPoiList(false); // 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoi里得到*/
				        option.SetIgnoreCacheException(false);	// 可选，默认false，设置是否收集CRASH信息，默认收集*/
				        option.setOpenGps(false);					// 可选，默认false,设置是否开启Gps定位*/
				        option.setIsNeedAltitude(false);		// 可选，默认false，设置定位时是否需要海拔信息，默认不需要*/
				        mBaiduLocationClient.setLocOption(option);
				        mBaiduLocationClient.start();			// 开始定位 
			        }

			        // setState(true) starts the forecast thread only while it is not running; the
			        // timer is created once and fires postInvalidPosition immediately, then every
			        // second.
			        mGpsForecast.setState(true);
			        if (null == timer) {
			        	timer = new Timer();
			        	timer.schedule(postInvalidPosition, 0,1 * 1000);
			        }
				} catch (Exception e) {
				}	
			}

		}
		else if (action.equals(ACTION_STOP)) {
			// stopSelf leads to onDestroy, where every listener, the timer and the forecast thread
			// are released.
			Debuglog.i("info", "service stop");
			if (bStop) {
				return;
			}
			else
				bStop = true;
			this.stopSelf();
		}
		else if (action.equals(ACTION_START_GPS)) {
			// Requesting again with the same listener replaces that listener's earlier request, so
			// this switches back to full rate after ACTION_LOW_ACCURACY; if locationManager is
			// still null the exception is swallowed, but bGPSStop is cleared anyway.
			try {
				locationManager.getAllProviders().remove(LocationManager.GPS_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener); 
			} catch (Exception e) {}
			bGPSStop= false;
			setGpsSatelliteListener();
		}
		else if (action.equals(ACTION_STOP_GPS)) {
			// The satellite listener is removed before the guard, so it goes away even when GPS
			// was already marked stopped.
			removeGpsSatelliteListenter();
			if (bGPSStop) {
				return;
			}
			else
				bGPSStop = true;
			
			Debuglog.i("info", "gps stop");	
			try {
				locationManager.getAllProviders().remove(LocationManager.GPS_PROVIDER);
				locationManager.removeUpdates(gpsLocationListener);
			} catch (Exception e) {
			}
		}
		else if (action.equals(ACTION_LOW_ACCURACY)) {
			// Replaces the GPS request with one limited to one fix per 60 s and 100 m; with fixes
			// this sparse the one-second timer keeps reporting an invalid position between them.
			try {
				locationManager.getAllProviders().remove(LocationManager.GPS_PROVIDER);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 100, gpsLocationListener); 
			} catch (Exception e) {}
			bGPSStop= false;
		}
	}
	@Override  
    public void onDestroy() {  
		super.onDestroy();
		// Listeners are removed before being nulled; nulling them first would leave the
		// LocationManager holding registrations this code can no longer remove.
		removeGpsSatelliteListenter();
        isCon = false;  
        try {
        	if (locationManager!=null) {
		        locationManager.removeUpdates(gpsLocationListener);  
		        locationManager.removeUpdates(netLocationListener);  
		        netLocationListener = null;
		        gpsLocationListener =null;
		        locationManager=null;
        	}
		} catch (Exception e) {
		}

		// The Baidu client exists only outside the GOOGLE_PLAY_VERSION build, hence the null
		// check.
		if (mBaiduLocationClient != null) {
			mBaiduLocationClient.stop();
			mBaiduLocationClient.unRegisterLocationListener( mBaiduListener );    //注销掉监听
		}
		if (null != timer) {
			timer.cancel();
		}
		// setState(false) wakes the forecast thread and clears its location so its loop exits;
		// interrupt also cuts short any sleep in progress.
		mGpsForecast.setState(false);
		mGpsForecast.interrupt();
    }  
	public void onCreate(Bundle arg0) {
		
	}
	//网络定位
	private LocationListener netLocationListener = new LocationListener() {		
		public void onStatusChanged(String provider, int status, Bundle extras) {		}		
		public void onProviderEnabled(String provider) {	}		
		public void onProviderDisabled(String provider) {}	
		// Handles network fixes: marks the first fix, then hands the fix to the native layer and
		// locationSuccess unless a valid GPS fix and a completed first position already exist.
		public void onLocationChanged(final Location newlocation) {//采用网络定位方式	
			// Fixes with a non-positive timestamp are dropped before any state changes.
			if(newlocation.getTime()<=0)
				return;
			// With bFixLocationInParis set, the coordinates are overwritten with a fixed point
			// before any use, so broadcasts and the native layer see that point.
			if (SynoriaApplication.bFixLocationInParis) {
				newlocation.setLatitude(48.853619);
				newlocation.setLongitude(2.347938);
			}
			
			sendLocatedBroadcast(newlocation.getLatitude(), newlocation.getLongitude());
			isOpenGPS=true;
			Debuglog.i(TAG, "时间："+newlocation.getTime());	
			Debuglog.i(TAG, "经度："+newlocation.getLongitude());	
			Debuglog.i(TAG, "纬度："+newlocation.getLatitude());		
			Debuglog.i(TAG, "海拔："+newlocation.getAltitude());
			// Example: GPS valid and the first position done means this fix is ignored; GPS stale
			// for over five seconds means it is forwarded even after the first position.
			if (bGPSValid && SynoriaApplication.isPositionSuccess) {
				
			} else {
				// Both native calls run on zorroHandler's thread, the same thread that runs
				// jniSetGPSData and postinvalidLocation.
				CommonApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.SetSaveGPSData(true, newlocation.getTime(), newlocation.getAltitude(), newlocation.getSpeed(), newlocation.getBearing(), 0, newlocation.getLatitude(), newlocation.getLongitude(),true, false, (int)newlocation.getAccuracy());
						locationSuccess(newlocation.getLatitude(), newlocation.getLongitude());
					}
				});					
			}
		}	
	};	 
    
	//添加卫星数据状态监听
    GpsStatus.Listener listener=new GpsStatus.Listener(){
		@Override
		public void onGpsStatusChanged(int event) {
			// Only satellite status and start events produce broadcasts; first fix and stop are
			// only logged.
			switch (event) {
			 case GpsStatus.GPS_EVENT_FIRST_FIX:
				 try {
						Debuglog.i(TAG, "第一次定位");
					} catch (Exception e) {
					}
			         break;
			 case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			            try {
							Debuglog.i(TAG, "卫星状态改变");
							
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							// Builds four parallel string lists, one entry per satellite, in the
							// iterator's order; the loop ends once count passes maxSatellites or
							// the satellites run out.
							GpsStatus gpsStatus=locationManager.getGpsStatus(null); 
							int maxSatellites = gpsStatus.getMaxSatellites(); 
							Iterator<GpsSatellite> iters=gpsStatus.getSatellites().iterator(); 
							int count = 0;	
							ArrayList<String> azimuthList=new ArrayList<String>();
							ArrayList<String> elevationList=new ArrayList<String>();
							ArrayList<String> snrList=new ArrayList<String>();
							ArrayList<String> prnList=new ArrayList<String>();
							while (iters.hasNext() && count <= maxSatellites) { 
								GpsSatellite s=iters.next();	
								azimuthList.add(""+s.getAzimuth());
					        	elevationList.add(""+s.getElevation());
					        	snrList.add(""+s.getSnr());
					        	prnList.add(""+s.getPrn()); 
								count++;
					        } 
					        bundle.putStringArrayList("azimuth", azimuthList);
							bundle.putStringArrayList("elevation", elevationList);
							bundle.putStringArrayList("snr", snrList);
							bundle.putStringArrayList("prn", prnList);
							bundle.putInt("satellitecount", count);
							// The "ststus" key carries 4 for a satellite update and 1 for a start
							// event, letting receivers of the same action tell them apart.
							bundle.putInt("ststus", 4);
							intent.putExtras(bundle);
							intent.setAction("com.synoria.action.service.satellite");
							sendBroadcast(intent);
						} catch (Exception e) {
						}
			         break;
			 case GpsStatus.GPS_EVENT_STARTED:
				 try {
					 	Debuglog.i(TAG, "定位启动");
					 	// A null location with bSend true broadcasts status 0, so receivers see
					 	// GPS on but without a position yet.
					 	sendPositionBroadcast(null,true);

						Bundle bundle=new Bundle();
						Intent intent=new Intent();
						bundle.putInt("ststus", 1);
						intent.putExtras(bundle);
						intent.setAction("com.synoria.action.service.satellite");
						sendBroadcast(intent);	
					} catch (Exception e) {
					}
			         break;
			 case GpsStatus.GPS_EVENT_STOPPED:
				 try {
						Debuglog.i(TAG, "定位结束");
					} catch (Exception e) {
					}
			         break;
			 } 
		}
    };
		 
    /**
     * Reads gpslocation when it runs, not when it is posted, so removeCallbacks followed by post
     * pushes only the newest fix or prediction to the native layer.
     */
    private Runnable jniSetGPSData = new Runnable() {
		
		@Override
		public void run() {
			Location location = gpslocation;
			CTopWnd.SetSaveGPSData(true, location.getTime(), location.getAltitude(), location.getSpeed(), location.getBearing(), 0, location.getLatitude(), location.getLongitude(),false, false, (int)location.getAccuracy());
		}
	};
	
	/**
	 * Runs on the Timer thread every second; example: last fix at 10 000 ms and a tick at 15 500
	 * ms gives 5 500 > 5 000, so GPS turns invalid and status 0 is sent again on every tick until
	 * a new fix.
	 */
	TimerTask postInvalidPosition = new TimerTask() {
		
		@Override
		public void run() {
			if (SystemClock.elapsedRealtime() - lastGPSUpdateTime > (5 * 1000)) {
				bGPSValid = false;
				postinvalidLocation(true);
			} 
		}
	};
    
    /**
     * Volatile because the GPS listener and the forecast thread write it while jniSetGPSData reads
     * it on zorroHandler's thread.
     */
    private volatile Location gpslocation=null;
	//GPS定位
	private LocationListener gpsLocationListener = new LocationListener() {		
		public void onStatusChanged(String provider, int status, Bundle extras) {	
			
			// AVAILABLE broadcasts the last known fix, if there is one, together with GPS status
			// 1; both unavailable states clear the native position and broadcast status 0.
			switch (status) {
			case LocationProvider.AVAILABLE:
				try {
					Debuglog.i(TAG, "当前GPS状态为可见状态");
					Location location = locationManager.getLastKnownLocation(provider);
					sendPositionBroadcast(location,true);	
					
					Intent intent=new Intent();
					intent.putExtra("gpsstatude", 1);
					intent.setAction("com.synoria.buz.action.gps.status.change");
					sendBroadcast(intent);
				} catch (Exception e) {
				}
			
					
				break;	
			case LocationProvider.OUT_OF_SERVICE:
				try {
					postinvalidLocation(true);
				} catch (Exception e) {
				}
					
				break;	
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				try {
					postinvalidLocation(true);
				} catch (Exception e) {
				}
				
				break;
			default:
				break;
			}
		}		
		public void onProviderEnabled(String provider) {			
			Debuglog.i("info", "正在开启gps");
			// When no first position exists yet and location is on, the service stops itself and
			// sends a new start intent, so onStart registers the providers again.
			if (!SynoriaApplication.isPositionSuccess && Tools.isOpenLocation(LocationService.this)) {
				LocationService.this.stopSelf();
				LocationService.actionStart();
			}

			sendPositionBroadcast(null,true);	
		}		
		public void onProviderDisabled(String provider) {
			Debuglog.i("info", "关闭gps");
			// Disabling GPS clears the validity flag at once instead of waiting for the
			// five-second timer, and broadcasts status -1.
			bGPSValid = false;
			postinvalidLocation(false);
		}
		// Counts only the fixes written to the debug log file, and appears in each log line.
		private int nCounter = 0;
		public void onLocationChanged(Location location) {
			// For debug builds and two specific user ids, each fix is appended as one
			// comma-separated line to gpslog.txt on external storage; write failures are
			// swallowed.
			if (VersionDef.DEBUG_LOG_OUTPUT || (SettingUtil.getInstance().getUserId() == 26L) || (SettingUtil.getInstance().getUserId() == 14905L)) {
				++nCounter;
				File file = new File(Environment.getExternalStorageDirectory(), "gpslog.txt"); //打开文件
				try {
					String strClock; 
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS"); 
					strClock = sdf.format(new Date(System.currentTimeMillis()));
					MPoint ptPos = CTopWnd.GetCarPosition();
					String str = location.getLatitude() + "," + location.getLongitude() + "," + location.getAltitude() + "," + 
					location.getSpeed() + "," + location.getBearing() + "," + 								
					location.getAccuracy() + "," + location.getTime() + ",(" + nCounter + "," + strClock + ") CarX:" + ptPos.x + ", CarY:" + ptPos.y + "\n";
					FileOutputStream outStream = new FileOutputStream(file, true);
					try {
						outStream.write(str.getBytes());
					} finally {
						outStream.close();
					}
				} catch (Exception e) {
				}
			}
			
			// Non-positive timestamps are discarded after logging but before any state change.
			if(location.getTime()<=0)
				return;
			
			if (SynoriaApplication.bFixLocationInParis) {
				location.setLatitude(48.853619);
				location.setLongitude(2.347938);
			}

			sendLocatedBroadcast(location.getLatitude(), location.getLongitude());

			
			isOpenGPS=true;
			Debuglog.i(TAG, "时间："+location.getTime());	
			Debuglog.i(TAG, "经度："+location.getLongitude());	
			Debuglog.i(TAG, "纬度："+location.getLatitude());		
			Debuglog.i(TAG, "海拔："+location.getAltitude());	
			// Stores the fix, marks GPS valid and stamps the time before waking the forecast
			// thread, so the timer sees a fresh fix while predictions run.
			gpslocation = location;
			bGPSValid = true;
			lastGPSUpdateTime = SystemClock.elapsedRealtime();

			mGpsForecast.onLocationChanged(location);

			//判断是否不退行
			boolean bCloseDir = (Math.abs(((location.getBearing() - mLastBearing) % 360.0f + 540.0f) % 360.0f - 180.0f) < 45.0f) ? true : false;
			// Projects the degree deltas from the last predicted point onto the last bearing (cos
			// for latitude, sin for longitude); with bearing 0 and a new latitude below
			// mLastLatitude the result is negative, so the fix lies behind the prediction.
			double dis = ((location.getLatitude() - mLastLatitude) * Math.cos(rad(mLastBearing)) + (location.getLongitude() - mLastLongitude) * Math.sin(rad(mLastBearing)));
			boolean bNear = (dis < 0.0) ? true : false;
			// The fix goes straight to the native layer only after a prediction exists
			// (mLastBearing not negative) and when it is not a same-direction fix behind the
			// predicted point; otherwise it is only broadcast, and the first fix always takes that
			// path.
			if (!(mLastBearing < 0.0f) && (!bCloseDir || !bNear)) {
				CommonApplication.zorroHandler.removeCallbacks(jniSetGPSData);
				CommonApplication.zorroHandler.post(jniSetGPSData);				   // 设置gps数据
				sendPositionBroadcast(location,true);
			}
			else {
				Debuglog.d("GPS","NO retreat!");
				sendPositionBroadcast(location,true);
			}
		}
	};	
    
	/**
	 * Starts at the epoch, so the first parsed Baidu timestamp is always newer.
	 */
	private Date lastBDDate = new Date(0);
    //百度定位
	     private BDAbstractLocationListener mBaiduListener = new BDAbstractLocationListener() {
	 		@Override
	 		public void onReceiveLocation(final BDLocation location) {
	 			// Null results and server errors return before the diagnostic text is built.
	 			if (location == null || location.getLocType() == BDLocation.TypeServerError)
	 				return ;
	 	        // The text is only logged at the end; of all result types, only network results
	 	        // change state or reach the native layer.
	 	        StringBuffer sb = new StringBuffer(256);
	 	        sb.append("time : ");
	 	        sb.append(location.getTime());
	 	        sb.append("\nlocType : ");// 定位类型
	 	        sb.append(location.getLocType());
	 	        sb.append("\nlocType description : ");// 对应的定位类型说明
	 	        sb.append(location.getLocTypeDescription());
	 	        sb.append("\nlatitude : ");// 纬度
	 	        sb.append(location.getLatitude());
	 	        sb.append("\nlontitude : ");// 经度
	 	        sb.append(location.getLongitude());
	 	        sb.append("\nradius : ");// 半径
	 	        sb.append(location.getRadius());
	 	        sb.append("\nCountryCode : ");// 国家码
	 	        sb.append(location.getCountryCode());
	 	        sb.append("\nCountry : ");// 国家名称
	 	        sb.append(location.getCountry());
	 	        sb.append("\ncitycode : ");// 城市编码
	 	        sb.append(location.getCityCode());
	 	        sb.append("\ncity : ");// 城市
	 	        sb.append(location.getCity());
	 	        sb.append("\nDistrict : ");// 区
	 	        sb.append(location.getDistrict());
	 	        sb.append("\nStreet : ");// 街道
	 	        sb.append(location.getStreet());
	 	        sb.append("\naddr : ");// 地址信息
	 	        sb.append(location.getAddrStr());
	 	        sb.append("\nUserIndoorState: ");// 返回用户室内外判断结果
	 	        sb.append(location.getUserIndoorState());
	 	        sb.append("\nDirection(not all devices have value): ");
	 	        sb.append(location.getDirection());// 方向
	 	        sb.append("\nlocationdescribe: ");
	 	        sb.append(location.getLocationDescribe());// 位置语义化信息
	 	        sb.append("\nPoi: ");// POI信息
	 	        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
	 	            for (int i = 0; i < location.getPoiList().size(); i++) {
	 	                Poi poi = location.getPoiList().get(i);
	 	                sb.append(poi.getName() + ";");
	 	            }
	 	        }
	 	        if (location.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
	 	            sb.append("\nspeed : ");
	 	            sb.append(location.getSpeed());// 速度 单位：km/h
	 	            sb.append("\nsatellite : ");
	 	            sb.append(location.getSatelliteNumber());// 卫星数目
	 	            sb.append("\nheight : ");
	 	            sb.append(location.getAltitude());// 海拔高度 单位：米
	 	            sb.append("\ngps status : ");
	 	            sb.append(location.getGpsAccuracyStatus());// gps质量判断
	 	            sb.append("\ndescribe : ");
	 	            sb.append("gps定位成功");
	 	        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
	 	            if (location.hasAltitude()) {// 如果有海拔高度
	 	                sb.append("\nheight : ");
	 	                sb.append(location.getAltitude());// 单位：米
	 	            }
	 	            sb.append("\noperationers : ");// 运营商信息
	 	            sb.append(location.getOperators());
	 	            sb.append("\ndescribe : ");
	 	            sb.append("网络定位成功");

	 				//设置网络定位数据
	 	            sendLocatedBroadcast(location.getLatitude(), location.getLongitude());
					
					// The time string is parsed at one-second precision, and a parse failure keeps
					// the current time; two results stamped with the same second compare equal, so
					// the second one returns early and is neither forwarded nor logged.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date(System.currentTimeMillis());
					try {
						date = sdf.parse(location.getTime());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (date.compareTo(lastBDDate) <= 0) {
						return;
					}
					else
						lastBDDate = date;
					
					// As with platform network fixes, Baidu results are forwarded only while GPS
					// is invalid; bearing is sent as 0 and the radius stands in for accuracy.
					if (bGPSValid) {	
						
					} else {
						final BDLocation bdlocation = location;
						final Date bdDate = date;
						CommonApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// The fixed-point override happens here on zorroHandler's thread,
								// after sendLocatedBroadcast has already used the reported
								// coordinates.
								if (SynoriaApplication.bFixLocationInParis) {
									bdlocation.setLatitude(48.853619);
									bdlocation.setLongitude(2.347938);
								}
								CTopWnd.SetSaveGPSData(true, bdDate.getTime(), bdlocation.getAltitude(), bdlocation.getSpeed(), 0, 0, bdlocation.getLatitude(), bdlocation.getLongitude(),true, true, (int)bdlocation.getRadius());
								locationSuccess(bdlocation.getLatitude(), bdlocation.getLongitude());
							}
						});					
					}
	 	        } else if (location.getLocType() == BDLocation.TypeOffLineLocation){// 离线定位结果
	 	            sb.append("\ndescribe : ");
	 	            sb.append("离线定位成功，离线定位结果也是有效的");
	 	        } else if (location.getLocType() == BDLocation.TypeServerError) {
	 	            sb.append("\ndescribe : ");
	 	            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
	 	        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
	 	            sb.append("\ndescribe : ");
	 	            sb.append("网络不同导致定位失败，请检查网络是否通畅");
	 	        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
	 	            sb.append("\ndescribe : ");
	 	            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
	 	        }
	 	        Debuglog.d("LocSDK3", sb.toString());
	 		}
	 	    };
	     
	     /**
	      * Written by the forecast thread with the second predicted point; the retreat check in
	      * the GPS listener reads them.
	      */
	     private double mLastLatitude = 0;
	     private double mLastLongitude = 0;
	     /**
	      * A value of -1 means no prediction exists yet, which sends every fix down the
	      * broadcast-only path.
	      */
	     private float mLastBearing = -1;
	     /**
	      * Waits on mObject until a GPS fix notifies it, then posts two dead-reckoned points 333
	      * ms apart; example: 15 m/s at bearing 90 gives 5 m east, then 10 m east of the fix.
	      */
	     private class GPSForecast extends Thread {
	    	 /**
	    	  * Milliseconds between predictions; speed / 3 is the metres covered in roughly this
	    	  * time.
	    	  */
	    	 private final static long INTERVAL = 333;
	    	 /**
	    	  * Equatorial Earth radius in metres, used for the flat metre-to-degree conversion.
	    	  */
	    	 private final static double EARTH_RADIUS = 6378137;
	    	 private boolean mRunning = false;
	    	 private Object mObject = new Object();
	    	 private Location mLocation = null;
	    	 
	    	 /**
	    	  * x is metres east and y metres north; at latitude 0, x = 5 adds ang(5 / 6378137) ≈
	    	  * 0.0000449 degrees of longitude, and the cos term widens the step toward the poles.
	    	  */
	    	 public LocationParam getLocation(double dLat, double dLon, double x, double y) {
	    		 LocationParam locationParam = new LocationParam();
	    		 locationParam.longitude = dLon + ang(x / (EARTH_RADIUS * Math.cos(rad(dLat))));
	    		 locationParam.latitude = dLat + ang(y / EARTH_RADIUS);
	    		 return locationParam;
	    	 }
	    	 
	    	 /**
	    	  * The thread reads mLocation only after waking from wait, so each notify starts one
	    	  * prediction cycle for whatever fix is newest at that moment.
	    	  */
	    	 public void onLocationChanged(Location location) {   		
	    		 mLocation = location;
	    		 synchronized (mObject) {
	    			 mObject.notify();
				}
	    	 }
	    	 
	    	 /**
	    	  * Start calls Thread.start only while mRunning is false; stop clears the flag and
	    	  * notifies, so a waiting run loop wakes and exits.
	    	  */
	    	 public void setState(boolean run) {
	    		 if (run) {
	    			 if(!mRunning) {
	    				 mRunning = run;
	    				 start();
	    			 }
	    		 }
	    		 else {
	    			 mRunning = false;
	    			 synchronized (mObject) {
	    				 mObject.notify();
	    			 }
	    			 mLocation = null;
	    		 }
	    	 }

			@Override
			public void run() {
				// After waking, a null mLocation, as left by setState(false), skips prediction and
				// lets the loop test mRunning again.
				while (mRunning) {
					try {
						synchronized (mObject) {
							mObject.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Location location = mLocation;
					if (null != location) {
						
						LocationParam locationParam = null;
						double dAltitude = 0;
						float fSpeed = 0.0f;
						float fBearing = 0.0f;
						float fAcuracy = 0.0f;
						double dSin = 0;
						double dCos = 0;
						dAltitude = location.getAltitude();
						fSpeed = location.getSpeed();
						fBearing = location.getBearing();
						fAcuracy = location.getAccuracy();
						// Splits a third of the speed along the bearing: the sin part is the east
						// offset and the cos part the north offset, in metres.
						dSin = (fSpeed / 3) * Math.sin(rad(fBearing));
						dCos = (fSpeed / 3) * Math.cos(rad(fBearing));
						try {
							// Sleeps first so the prediction is posted about one interval after
							// the real fix, which the listener has already pushed or broadcast.
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long time =  location.getTime();
						
						// Predicted timestamps advance by the interval from the fix's own time,
						// not from the wall clock.
						time += INTERVAL;
						
						locationParam = getLocation(location.getLatitude(), location.getLongitude(), dSin, dCos);
						
						Location predicted = new Location(location);
						predicted.setTime(time);
						predicted.setAltitude(dAltitude);
						predicted.setSpeed(fSpeed);
						predicted.setBearing(fBearing);
						predicted.setLatitude(locationParam.latitude);
						predicted.setLongitude(locationParam.longitude);
						predicted.setAccuracy(fAcuracy);
						gpslocation = predicted;
						CommonApplication.zorroHandler.removeCallbacks(jniSetGPSData);
					CommonApplication.zorroHandler.post(jniSetGPSData);
						
						try {
							Thread.sleep(INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long starttime =  time + INTERVAL;
						
						LocationParam locationParam2 = null;
						// The second point doubles the offsets from the original fix rather than
						// stepping from the first prediction.
						locationParam2 = getLocation(location.getLatitude(), location.getLongitude(), dSin * 2, dCos * 2);
						
						// These become the reference the GPS listener uses to decide whether the
						// next real fix falls behind the predicted point.
						mLastLatitude = locationParam2.latitude;
						mLastLongitude = locationParam2.longitude;
						mLastBearing = fBearing;
						
						Location predicted2 = new Location(location);
						predicted2.setTime(starttime);
						predicted2.setAltitude(dAltitude);
						predicted2.setSpeed(fSpeed);
						predicted2.setBearing(fBearing);
						predicted2.setLatitude(locationParam2.latitude);
						predicted2.setLongitude(locationParam2.longitude);
						predicted2.setAccuracy(fAcuracy);
						gpslocation = predicted2;
						CommonApplication.zorroHandler.removeCallbacks(jniSetGPSData);
						CommonApplication.zorroHandler.post(jniSetGPSData);
						
					}
				}
			}
	    	 
	     }
	     
	     /**
	      * Radians to degrees; rad is the inverse, with both used for the bearing trigonometry and
	      * the metre-to-degree offsets.
	      */
	     private double ang(double r) {
	    	 return (r * 180) / Math.PI;
	     }
	     
	     private double rad(double a) {
	    	 return a * (Math.PI / 180);
	     }
	     
	     /**
	      * Plain holder returned by getLocation, with both fields in degrees.
	      */
	     private class LocationParam {
	    	 public double longitude = 0;
	    	 public double latitude = 0;
	     }
	 
	/**
	 * Clears the native position with a false flag and zeros, then broadcasts status 0 when
	 * bGPSopen is true and -1 when it is false.
	 */
	private void postinvalidLocation(final boolean bGPSopen) {

		CommonApplication.zorroHandler.post(new Runnable() {
		public void run() {
			CTopWnd.SetSaveGPSData(false, 0L, 0.0, 0, 0, 0, 0.0, 0.0, false, false, 0);
			sendPositionBroadcast(null,bGPSopen);
		}
		});
	}
	
	/**
	 * Maps inputs to "gpsstatude": a location with bSend true gives 1 with full fields, a null
	 * location with bSend true gives 0, and bSend false gives -1 whatever the location.
	 */
	private void sendPositionBroadcast(Location location,boolean bSend){
		if (location!=null&&bSend) {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putLong("time", location.getTime());
			bundle.putFloat("speed", location.getSpeed());
			bundle.putFloat("bearing", location.getBearing());
			bundle.putDouble("latitude", location.getLatitude());
			bundle.putDouble("longitude", location.getLongitude());
			bundle.putDouble("altitude", location.getAltitude());	
			bundle.putInt("gpsstatude", 1);	
			// In taxi mode the global coordinates follow every broadcast position.
			if(SynoriaApplication.isTaxiDriving){//是否处于出租车模式，如果处于该模式更新定位点
				SynoriaApplication.dLati =location .getLatitude();
				SynoriaApplication.dLongi =location .getLongitude();
			}
			intent.putExtras(bundle);
			intent.setAction("com.synoria.action.service.position");
			// Only the full-position broadcast is limited to this app's package; the status
			// broadcasts and the 0 and -1 cases go out without a package.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			
			Intent intent2=new Intent();
			intent2.putExtra("gpsstatude", 1);
			intent2.setAction("com.synoria.buz.action.gps.status.change");
			sendBroadcast(intent2);

			// Each broadcast position also calls locationSuccess, whose map setup is guarded so
			// that it runs only once.
			locationSuccess(location.getLatitude(), location.getLongitude());
		}else if(location==null&&bSend){
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("gpsstatude", 0);	
			intent.putExtras(bundle);
			intent.setAction("com.synoria.action.service.position");
			sendBroadcast(intent);	
			
			Intent intent2=new Intent();
			intent2.putExtra("gpsstatude", 0);
			intent2.setAction("com.synoria.buz.action.gps.status.change");
			sendBroadcast(intent2);
		}else if (!bSend) {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("gpsstatude", -1);
			intent.putExtras(bundle);
			intent.setAction("com.synoria.action.service.position");
			sendBroadcast(intent);
			
			Intent intent2=new Intent();
			intent2.putExtra("gpsstatude", -1);
			intent2.setAction("com.synoria.buz.action.gps.status.change");
			sendBroadcast(intent2);
		}
	}
	
	/**
	 * Acts only on the first call of the process, storing the Mercator point before
	 * locationSuccess reads ptLocated.
	 */
	private void sendLocatedBroadcast(double dLatitude, double dLongitude) {
		if(!bLocated){
			bLocated = true;
			ptLocated = MathLib.LatLon2Mercat(dLatitude, dLongitude);
	
			locationSuccess(dLatitude, dLongitude);
		}
	}
	
	/**
	 * The config write runs on every call, but the posted body runs only while isPositionSuccess
	 * is false and sets it at once, so the map setup happens once.
	 */
	public void locationSuccess(final double dLati, final double dLongi) {
		Utils.setConfig("located", "Located");
		CommonApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (!SynoriaApplication.isPositionSuccess) {
				SynoriaApplication.isPositionSuccess = true;
				final MPoint carPos = MathLib.LatLon2Mercat(dLati, dLongi);
				// Held in a one-element array so the nested callback and runnable can update it.
				final int countryId[] =new int[1];
				countryId[0]=CTopWnd.GetCountryIdByPt(carPos.x, carPos.y);
				// With offline data, the zoom is 12.4 unless the user changed it, then the package
				// id comes from the local file or from the online lookup.
				if (!CTopWnd.GetChinaMapIsClose()) {//存在离线地图数据
					if (!SynoriaApplication.isUserChangZoomLevel) {
						CTopWnd.SetLevel(12.4f);
						CTopWnd.SetPosStyle(1);
					}
					CTopWnd.SetCarDisplay(true);
					CTopWnd.Apply();
					MapLogic.refreshMap();
					FirstLocationBean bean=new FirstLocationBean();
					EventBus.getDefault().post(bean);
					Tools.sendUserFirstLocation(getApplicationContext());
					if (!SettingUtil.getInstance().isSendFirstPositionRecord()) {
						SettingUtil.getInstance().setSendFirstPositionRecord(true);
						StaticRecordLogic.getInstance().setFirstLocation(ptLocated);
						StaticRecordLogic.getInstance().addRecord(100004104);
						
					}
					if (Tools.isPANfileExist()) {
						int packageId=CTopWnd.GetPackageIdByPt(ptLocated.x, ptLocated.y);
						setCurrentLocationPackageId(packageId);
					}
					else {
						searchOnlinePackageId(ptLocated);
					}
				}
				else {
					// Country id 0 triggers an async admin lookup; other ids except 1 get zoom
					// 12.4 unless the user zoomed; id 1 gets zoom 27 at once.
					if (countryId[0]!=1) {
						if (countryId[0]==0) {
							Tools.getAdminId(carPos.x, carPos.y, new OnlineMapLogic.OnlineMapCallback() {
								
								@Override
								public void onSuccess(Object obj, boolean isFromCache) {
									Map<String, String> resultMap = (Map<String, String>)obj;
									final String adminName = resultMap.get("adminName");
									final String adminFullName = resultMap.get("adminFullName");
									final int nAdminId = Tools.safeConvertIntFromString(resultMap.get("adminId"));
									int nProvinceId = Tools.safeConvertIntFromString(resultMap.get("provinceId"));
									int packageId = Tools.safeConvertIntFromString(resultMap.get("packageId"));
									Debuglog.i("MapcenterLogic", "=== 111 nAdminId = " + nAdminId);
									MapCenterLogic.getInstance().setnAdminId(nAdminId);
									final int nProvinceId1 = nProvinceId;
									final int packageId1 = packageId;
									// The admin cache update and the country recheck are posted
									// back to zorroHandler, matching the thread the native calls
									// run on elsewhere.
									CommonApplication.zorroHandler.post(new Runnable() {
										
										@Override
										public void run() {
											JniMethods.SetOnlineAdminCache(nAdminId, nProvinceId1, packageId1, carPos.x, carPos.y, adminName, adminFullName);
											countryId[0]=CTopWnd.GetCountryIdByPt(carPos.x, carPos.y);
											if (countryId[0]==1) {
												// Zoom 27 is applied from the callback only when
												// exactly one activity is tracked in
												// ActivityUtils.acys.
												if (ActivityUtils.acys.size()==1) {
													CTopWnd.SetLevel(27f);
							
													SynoriaApplication.firstGPSLocationInChina=true;
												}
											
											}
										}
									});
									
								}
								
								@Override
								public void onFailure(Exception e, String jsonObj) {
									
								}
							});
						
							
						}
						else if(!SynoriaApplication.isUserChangZoomLevel){
							CTopWnd.SetLevel(12.4f);
						}
					}
					else {
						CTopWnd.SetLevel(27f);			
					    SynoriaApplication.firstGPSLocationInChina=true;
					    
					}
					// The position style is set for an unresolved country id (0) even when the
					// user changed the zoom.
					if (countryId[0]==0||!SynoriaApplication.isUserChangZoomLevel) {
						CTopWnd.SetPosStyle(1);
					}
					CTopWnd.SetCarDisplay(true);
					CTopWnd.Apply();
					MapLogic.refreshMap();
					FirstLocationBean bean=new FirstLocationBean();
					EventBus.getDefault().post(bean);
					Tools.sendUserFirstLocation(getApplicationContext());
					if (!SettingUtil.getInstance().isSendFirstPositionRecord()) {
						SettingUtil.getInstance().setSendFirstPositionRecord(true);
						StaticRecordLogic.getInstance().setFirstLocation(ptLocated);
						StaticRecordLogic.getInstance().addRecord(100004104);
					}
					if (Tools.isPANfileExist()) {
						int packageId=CTopWnd.GetPackageIdByPt(ptLocated.x, ptLocated.y);
						setCurrentLocationPackageId(packageId);
					}
					else {
						searchOnlinePackageId(ptLocated);
					}
				}
			}
			}
		});	
	
	}

	/**
	 * Publishes the package id in three ways, a static field, a "location_success" broadcast with
	 * "cityId", and an EventBus bean, plus the Tools setter.
	 */
	private void setCurrentLocationPackageId(int currentCityId) {
		CommonApplication.currentPositionId=currentCityId;
		Intent intent = new Intent();
		intent.setAction("location_success");
		intent.putExtra("cityId", currentCityId);
		sendBroadcast(intent);
		Tools.SetCurrentPackageId(currentCityId);
		LocationSuccessBean bean=new LocationSuccessBean();
		bean.setPackageId(currentCityId);
		EventBus.getDefault().post(bean);
	}
	
	/**
	 * Only a result whose "isSucess" equals "true" updates the package id; failures are ignored,
	 * so the id stays unset.
	 */
	private void searchOnlinePackageId(MPoint ptCar) {
		Tools.getAdminId(ptCar.x, ptCar.y, new OnlineMapLogic.OnlineMapCallback() {
			
			@Override
			public void onSuccess(Object obj, boolean isFromCache) {
				Map<String, String> resultMap = (Map<String, String>)obj;
				String isSucess = resultMap.get("isSucess");
				if (isSucess.equals("true")) {
					int currentCityId = Integer.parseInt(resultMap.get("packageId"));
					setCurrentLocationPackageId(currentCityId);
				}
			}
			
			@Override
			public void onFailure(Exception e, String jsonObj) {
				
			}
		});
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding returns a binder that exposes this very instance, so bound clients call its
		// public methods directly.
		return myBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Debuglog.i(TAG, "解除GpsStatusListener");
		return super.onUnbind(intent);
	}
	
	private MyBinder myBinder = new MyBinder();
	
	public class MyBinder extends Binder{
		public LocationService getService(){
			return LocationService.this;
		}
	}
	
 
	/**
	 * Builds criteria for fine accuracy at low power, with no need for speed, bearing or altitude
	 * and no paid providers.
	 */
	private Criteria getCriteria(){
			Criteria criteria=new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(false);
			criteria.setBearingRequired(false);	
			
			criteria.setAltitudeRequired(false);		
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			return criteria;
	}
 

}

/*
 * Reports device and version data to an update web service and keeps the reply in static fields
 * that say whether an app or map upgrade is pending. refrushUpdateInfo builds the JSON request and
 * starts an AccessUrlThread. That thread calls the service, parses the reply, and writes the
 * fields while holding the UpdateManager class lock. The synchronized getters read those fields
 * under the same lock. The listener is called on the worker thread with true only after a full
 * reply was stored, so callers should read the getters after that callback.
 */
package com.synoria.update;

import android.app.Activity;

import com.synoria.map.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	
    private static final String UPDATE_URL = "http://webservice.example/appdownload!getDownloadUrl";	
    private static final String TAG = "UpdateManager";
    //type=0
    //无APP、地图升级
    private static final String UPDATE_NUL = "0";
    //type=1
    //APP升级
    private static final String UPDATE_APP = "1";
    //type=2
    //地图升级
    private static final String UPDATE_MAP = "2";
	/**
	 * Stays "0" (no upgrade) until a reply has been parsed.
	 */
	private static String mUpdateType = UPDATE_NUL;
	private static String mDownloadLink;
	private static String mDownloadFileName;
	private static String mDescription;
	private static long mTimeLess;
	/**
	 * Stays -1 until a reply supplies a usable interval.
	 */
	private static int mInterval = -1;
	
	public interface UpdateListener{
		public void onRefreshFinished(boolean result);
	}
	
	public static void refrushUpdateInfo(String downloadStatus, int downloadSize, int fileSize, String packageName, 
    		String deviceID, int apkVersion, int mapDataVersion,Activity activity, UpdateListener listener){
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("downloadStatus", downloadStatus);
		map.put("downloadSize", String.valueOf(downloadSize));
		map.put("fileSize", String.valueOf(fileSize));
		// Package names under com.synoria. are rewritten, e.g. "com.synoria.map" becomes
		// "synoria.map" and then "synoria_map"; any other name is sent unchanged.
		if(packageName != null && packageName.startsWith("com.synoria."))
			map.put("packageName", packageName.replace("com.", "").replace(".", "_"));
		else
			map.put("packageName", packageName);
		
		map.put("deviceID", deviceID);
		map.put("apkVersion", String.valueOf(apkVersion));
		map.put("mapDataVersion", String.valueOf(mapDataVersion));
		
		// Every value was put in as a String, so the numbers go out as JSON strings.
		String param = new JSONObject(map).toString();

		AccessUrlThread accessUrlThread = new AccessUrlThread(param, activity, listener);
		accessUrlThread.start();
	}
	
	public static synchronized boolean isUpdateApp(){
		return mUpdateType.equals(UPDATE_APP);
	}
	
	public static synchronized boolean isUpdateMap(){
		return mUpdateType.equals(UPDATE_MAP);
	}
	
	public static synchronized String getDownloadLink(){
		return mDownloadLink;
	}
	
	public static synchronized String getDownloadFileName(){
		return mDownloadFileName;
	}
	
	public static synchronized String getDescription(){
		return mDescription;
	}
	
	public static synchronized long getTimeLess(){
		return mTimeLess;
	}

	public static synchronized int getInterval(){
		return mInterval;
	}
	
	private static class AccessUrlThread extends Thread
	{
        private String mJsonStr = null;
				
		private final Activity mActivity;
		private final UpdateListener mListener;
		
		public AccessUrlThread(String jsonStr, Activity activity, UpdateListener listener){
			mJsonStr = jsonStr;
			mActivity = activity;
			mListener = listener;
		}
		
		@Override
		public void run() {
	        // Without a network the request is never sent, and the code falls through to report
	        // false.
	        if(Utils.isNetworkOK(mActivity))
	    	{
				String str = Utils.requestUrl(UPDATE_URL, mJsonStr);
				// With no listener the reply is not parsed at all, so the static fields keep their
				// old values.
				if(mListener != null && str != null)
				{
					try {	
						JSONObject jsonObject = new JSONObject(str);
						boolean ok;
						// This is the same monitor the static synchronized getters use, so a
						// reader never sees a half-written set of fields; the nested
						// isUpdateApp/isUpdateMap calls re-enter it.
						synchronized (UpdateManager.class) {
						// getString throws JSONException when a key is missing, which leads to a
						// false result; fields assigned before the throw keep their new values.
						mUpdateType = jsonObject.getString("type");
						mDownloadLink = jsonObject.getString("url");
						mDescription = jsonObject.getString("description");
						
					    // The last path segment becomes the local name, e.g. ".../pkg/app.apk"
					    // gives "app.apk", which is then passed through Utils.getMD5; an empty
					    // result is replaced by a fixed name.
					    String[] rets =mDownloadLink.split("/");  
					    mDownloadFileName = Utils.getMD5(rets[rets.length -1]);
					    if(mDownloadFileName.length()==0){
					    	mDownloadFileName ="61u63f84c93dafb33ca130a879afecd3";
					    }
	
					    // Type "1" appends .apk and type "2" appends .zip; any other type leaves
					    // the name without an extension.
					    if(isUpdateApp()){
					    	mDownloadFileName += ".apk";  
					    }else if(isUpdateMap()){
					    	mDownloadFileName += ".zip";
					    }
					    
					    // serverTime and interval are optional, and a missing or unparsable value
					    // is swallowed here. mTimeLess is the server clock minus the local clock,
					    // e.g. 1,000,500 − 1,000,000 = 500 ms.
					    try{
					    	String serverTime = jsonObject.getString("serverTime");
					    	String interval = jsonObject.getString("interval");
					    	if(serverTime!=null&&serverTime.length()>0&&interval!=null&&interval.length()>0){
					    		mTimeLess = Long.valueOf(serverTime) - System.currentTimeMillis();
					    		mInterval = Integer.valueOf(interval);
					    	}
					    }catch (Exception e){

					    }
					    
					    ok = mUpdateType != null && mUpdateType.length() != 0
					    		&& mDownloadLink != null && mDescription != null;
						}
					    // The callback runs outside the lock, so a listener can call the getters
					    // without blocking on this thread.
					    if(mListener != null && ok)
					    {	
						    mListener.onRefreshFinished(true);
						    return;
					    }
				    } catch (JSONException e) {
				    	e.printStackTrace();
				    }
				}
	    	}
	        // Reached when there is no network, the response is null, the JSON is bad, or the
	        // check for the required fields fails.
	        if(mListener != null)
	    	{
	    		mListener.onRefreshFinished(false);
	    	}	
		}		
	}
}

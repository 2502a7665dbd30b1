/*
 * Posts a JSON request with package, device id and versions to the update endpoint, but only when
 * the network is available. It parses the reply into an UpdateInfo and derives a versioned
 * download file name. It returns null when offline, when there is no response, or when a required
 * field is missing. serverTime and interval are optional.
 */
package com.synoria.worldlist.download;

import android.app.Activity;

import com.synoria.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private static final String TAG = "UpdateManager";
	
	public static final int UPDATE_NUL = 0;
	/**
	 * mUpdateType takes the server's numeric type as is and is not checked against these codes.
	 */
	public static final int UPDATE_APP = 1;
	public static final int UPDATE_MAP = 2;
	
	private static final String UPDATE_URL = "http://webservice.example/appdownload!getDownloadUrl";
	public class UpdateInfo {
		public int mUpdateType = UPDATE_NUL;
		public String mDownloadLink = null;
		public String mDownloadFileName = null;
		public String mDescription = null;
		public String mVersion = null;
		/**
		 * Server clock minus device clock in ms; stays 0 and mInterval stays -1 when the optional
		 * fields are absent.
		 */
		public long mTimeLess = 0;
		public int mInterval = -1;
	}
	
	public UpdateInfo getUpdateInfo(String szPackage, String szDeviceId, int nApkVersion, int nMapVersion, Activity activity) {
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("downloadStatus", "0");
		// E.g. "com.synoria.worldlist" becomes "synoria_worldlist".
		infoMap.put("packageName", szPackage.replace("com.", "").replace(".", "_"));
		infoMap.put("deviceID", szDeviceId);
		infoMap.put("apkVersion", String.valueOf(nApkVersion));
		infoMap.put("mapDataVersion", String.valueOf(nMapVersion));
		JSONObject jo = new JSONObject(infoMap);
		
		if (Utils.isNetworkOK(activity)) {
			String result = Utils.requestUrl(UPDATE_URL, jo.toString());
			if (result != null) {
				UpdateInfo updateInfo = new UpdateInfo();
				try {
					JSONObject jResult = new JSONObject(result);
					updateInfo.mUpdateType = Integer.valueOf(jResult.getString("type"));
					updateInfo.mDownloadLink = jResult.getString("url");
					updateInfo.mDescription = jResult.getString("description");
					// Removes every ".0", e.g. "3.0" becomes "3" and "1.0.2" becomes "1.2".
					updateInfo.mVersion = jResult.getString("version").replace(".0", "");
					// The file name is the last URL segment with the version inserted before the
					// extension, e.g. ".../city.zip" with version "3" gives "city_3.zip".
					String[] downloadFileName = updateInfo.mDownloadLink.split("/");
					updateInfo.mDownloadFileName = downloadFileName[downloadFileName.length-1];
					updateInfo.mDownloadFileName = updateInfo.mDownloadFileName.replace(".zip", "_"+updateInfo.mVersion+".zip");
					updateInfo.mDownloadFileName = updateInfo.mDownloadFileName.replace(".apk", "_"+updateInfo.mVersion+".apk");
					
					// Any failure here leaves the default time offset and interval; both fields
					// must be non-empty to be used.
					try {
						String sServerTime = jResult.getString("serverTime");
						String sIntervalTime = jResult.getString("interval");
						
						if(null!=sServerTime && sServerTime.length()>0 
								&& null!=sIntervalTime && sIntervalTime.length()>0) {
							long lTemp = Long.valueOf(sServerTime);
							// E.g. a server 1000 ms ahead gives mTimeLess 1000.
							long lTimeDiff = lTemp - System.currentTimeMillis();
							updateInfo.mTimeLess = lTimeDiff; 
							updateInfo.mInterval = Integer.valueOf(sIntervalTime);
						}
					} catch(Exception e) {}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				return updateInfo;
			}
		}
		
		return null;
	}
}

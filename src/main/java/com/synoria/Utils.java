/*
 * Static helpers for an Android app: string settings in a private preferences file, network
 * checks, two HTTP POST helpers, a device identifier, storage and OBB paths, version lookups,
 * dialogs and recursive file deletion. The two expiry methods chain several of these: they check
 * connectivity, build a JSON body, send it through requestUrl, pass each returned expiry to
 * CTopWnd and then write KEY_EXPIRES_FROM_SERVER as "false". The connectivity manager, device ID,
 * installed-package list and version values are cached in static fields for the life of the
 * process, so the first Context or Activity passed in decides them. Map folders are built from the
 * root saved under KEY_DOWNLOAD_STORAGE_ROOT, so that key must be set before the folder and
 * map-version methods return usable paths.
 */
package com.synoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.albetor.ndk.common.io.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Keys for setConfig, getConfig and removeConfig; every value is stored as a string in
	 * CONF_FILE.
	 */
	public static final String KEY_DOWNLOAD_STORAGE_ROOT = "storageDisk";
	public static final String KEY_DOWNLOAD_MAPFILE_NAME = "mapFileName";
	public static final String KEY_DOWNLOAD_UNZIP_FILENAME = "unzipFileName";
	public static final String KEY_DOWNLOAD_THREAD_COUNT = "downloadThreadCount";
	public static final String KEY_DOWNLOAD_PROCESS = "downloadProcess";
	public static final String KEY_DOWNLOAD_START_POS = "downloadStartPos";	
	public static final String KEY_DOWNLOAD_APP_VER = "appVersion";
	public static final String KEY_GUIDE_VERSION = "guideversion";
	public static final String KEY_EXPIRES_FROM_SERVER = "expiresfromserver";
	public static final String KEY_USING_OBB_MAIN_FILE = "usingObbMainFile";
	public static final String KEY_USING_OBB_PATCH_FILE = "usingObbPatchFile";
	public static final String KEY_XINLANG_WEIXIN_TIP = "xinlangweixintip";
	
	/**
	 * Preferences file name, opened with mode 0 (private to the app) by all three config methods.
	 */
	private static final String CONF_FILE = "preference.xml"; 
	
	/**
	 * Ends with a query parameter name, so a device ID is meant to be appended directly to this
	 * string.
	 */
	public static final String URL_UPLOAD_DOWNLOAD_LOG = "http://webservice.mapservice.example/appdownload!uploadFile?DeviceID=";
	
	/**
	 * Filled lazily by the first isWifiOk or isMobileOk call and reused afterwards.
	 */
	private static ConnectivityManager mConnectivityManager = null; 
	public static String serverHost =  "http://webservice.mapservice.example/";	
	/**
	 * Built from serverHost once, at class initialization, so assigning serverHost later does not
	 * change these two URLs.
	 */
	private static final String URL_UPDATE_LOCAL_EXPIRES =	serverHost + "appexpire!CheckOptionExpired";
	private static final String URL_UPDATE_SERVER_EXPIRES = serverHost + "appexpire!PurchaseOption";
	
	/**
	 * Cached result of getDeviceID; an empty string is cached too, so a failed lookup is not
	 * retried.
	 */
	private static String mDeviceID = null;	
	/**
	 * Cached package names for isInstalled; null means the list must be rebuilt.
	 */
	private static List<String> mInstalledApks = null;
	
	/**
	 * -1 marks "not looked up yet" for the version caches below.
	 */
	private static int mAppVersionCode = -1;
	private static int mAppRealVersionCode = -1;
	private static String mAppVersionName = null;
	
	public static final String packgeVersionFile = "package.version";
	
	public static void installApk(Activity activity, String path){
        File file = new File(path);
        if(file.exists()) {
        	Intent i = new Intent(Intent.ACTION_VIEW); 
            i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            activity.startActivity(i);
        }
    }
	
	/**
	 * Returns free space in whole megabytes, or -1 for a null or empty path or any StatFs failure.
	 * Example: 1000 free blocks of 4096 bytes give 4096000 / 1048576 = 3 (truncated).
	 */
	public static int getAvailableSpaceMb(String path) { 		
		long availableSpare = -1;
		if(path==null || path.length()==0)
			return (int) availableSpare;
		
		try {
		    StatFs statfs = new StatFs(path); 
		    // 获取文件系统上每个块的大小，以字节为单位
		    long nBlockSize = statfs.getBlockSize();
		    // 获取可用块的数量
		    long availableBlocks = statfs.getAvailableBlocks();
		    // 计算可用空间大小
		    availableSpare = (availableBlocks*nBlockSize)/(1024*1024);
		}
		catch (Exception e) 
		{
		}
		return (int)availableSpare;
	}

	public static void setConfig(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(CONF_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	public static String getConfig(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(CONF_FILE, 0);
		// A missing key reads as "", so callers cannot tell an unset key from an empty value.
		return settings.getString(key, "");
	}
	
	public static void removeConfig(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(CONF_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Returns false on any exception, for example when no Wi-Fi NetworkInfo exists and isConnected
	 * is called on null.
	 */
	public static boolean isWifiOk(Context context) {
		if(mConnectivityManager == null) 
			mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifiok = false;
		try {
			wifiok = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		}
		catch (Exception e) {
		}
		return wifiok;
	}
	public static boolean isMobileOk(Context context) {
		if(mConnectivityManager == null) 
			mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mobileok = false;
		try {
			mobileok = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
		}
		catch (Exception e) {
		}
		return mobileok;
	}
	public static boolean isNetworkOK(Context context) {
		// Short-circuits: mobile is queried only when Wi-Fi is not connected.
		return isWifiOk(context) || isMobileOk(context);
	}

    /**
     * Posts data as a Java-serialized String object, not as plain text, and returns the whole
     * response body; returns null on any failure, including an HTTP error status, since
     * getInputStream throws then. Only the connect timeout (5 s) is set.
     */
    public static String requestUrl(String url, String data) {
    	String str = null;
    	HttpURLConnection reqConn = null;
    	ObjectOutputStream oos = null;
    	InputStream is = null;
		try { 
		    URL reqURL = new URL(url); 
		  
		    reqConn = (HttpURLConnection) reqURL.openConnection(); 
		    reqConn.setDoOutput(true);
		    reqConn.setDoInput(true);
		    reqConn.setUseCaches(false);
		    // Matches the ObjectOutputStream payload, so the server side has to deserialize a Java
		    // object to read the JSON text.
		    reqConn.setRequestProperty("Content-type", "application/x-java-serialized-object");
		    reqConn.setRequestMethod("POST"); 
		    reqConn.setConnectTimeout(5000);  
		    reqConn.connect();
			 
		    OutputStream outStrm = reqConn.getOutputStream();
		    oos = new ObjectOutputStream(outStrm);
		    oos.writeObject(data);
		    oos.flush();
		    // Closing the object stream ends the request body before the response is read; the
		    // finally block closes it again quietly.
		    oos.close();
		     
		    is = reqConn.getInputStream();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    while(true) {
		    	int ch = is.read();
		    	if(ch==-1) 
		    		break;
		    	baos.write(ch);
		    }
		    is.close();
		     
		    // Bytes are decoded with the platform default charset.
		    str = baos.toString();
		 } catch(Exception e){
		 	e.printStackTrace();
		 } finally {
		 	IoUtils.closeQuietly(oos);
		 	IoUtils.closeQuietly(is);
		 	if(reqConn != null)
		 		reqConn.disconnect();
		 }
		 return str;
    }
    
    /**
     * Sends the raw bytes unchanged and returns the response text, or null on any failure; connect
     * timeout is 20 seconds.
     */
    public static String UploadBytes(String url, byte[] data) {
    	String str = null;
    	HttpURLConnection reqConn = null;
    	DataOutputStream dos = null;
    	InputStream is = null;
		try { 
		    URL reqURL = new URL(url); 
		  
		    reqConn = (HttpURLConnection) reqURL.openConnection(); 
		    reqConn.setRequestMethod("POST");
		    reqConn.setDoInput(true);
		    reqConn.setDoOutput(true);
		    reqConn.setConnectTimeout(2000*10);
		    reqConn.setUseCaches(false);
		    // Chunked streaming in 5 KB chunks lets the body be sent without buffering it first to
		    // compute a Content-Length.
		    reqConn.setChunkedStreamingMode(5 * 1024);
		    reqConn.setRequestProperty("Charset", "utf-8");
		    reqConn.setRequestProperty("Connection", "Keep-Alive");
		    reqConn.setRequestProperty("Content-type", "text/html");
		    reqConn.setRequestProperty("Accept-Charset", "utf-8");
		    reqConn.setRequestProperty("contentType", "utf-8");
		    reqConn.connect();
			 
		    dos = new DataOutputStream(reqConn.getOutputStream());
		    dos.write(data);
		    dos.flush();
		    dos.close();
		    
		    is = reqConn.getInputStream();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    while(true) {
		    	int ch = is.read();
		    	if(ch==-1) 
		    		break;
		    	baos.write(ch);
		    }
		    is.close();
		     
		    str = baos.toString();
		 } catch(Exception e){
		 	e.printStackTrace();
		 } finally {
		 	IoUtils.closeQuietly(dos);
		 	IoUtils.closeQuietly(is);
		 	if(reqConn != null)
		 		reqConn.disconnect();
		 }
		 return str;
    }

	/**
	 * Each localExpires entry is "type:utc:days"; entries with fewer than three colon parts are
	 * skipped and extra parts ignored, and localExpires must not be null. Returns "" on null
	 * arguments, no network, request failure or eType other than 1; "unspecifiedproduct" when
	 * mapID is -1; otherwise a price string.
	 */
	public static String updateLocalExpires(final Activity activity, final CTopWnd topWnd, final String deviceID,
											final String packageName, final int version, final ArrayList<String> localExpires, final int mapID) {
		if (activity == null || topWnd == null || !isNetworkOK(activity)){
			return "" ;
		}
		
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < localExpires.size(); i++) {
			// Example: "2:1500000000:30" becomes {optionType:"2", expiresUTC:"1500000000",
			// expireDays:"30"}.
			String[] strs = localExpires.get(i).split(":");
			if(strs.length >= 3) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("optionType", strs[0]);
					jsonObject.put("expiresUTC", strs[1]);
					jsonObject.put("expireDays", strs[2]);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					}
			}
		}
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("packageName", packageName);
			jsonParam.put("version", version);
			jsonParam.put("deviceID", deviceID);
			jsonParam.put("expires", jsonArray);
			// mapID is sent as a string, so -1 is sent as "-1".
			jsonParam.put("mapID", String.valueOf(mapID));
		} catch (JSONException e) {
			}
		
		String retString = requestUrl(URL_UPDATE_LOCAL_EXPIRES, jsonParam.toString());
		if(retString != null) {
			try {
				JSONObject mainObject = new JSONObject(retString);
				int state = mainObject.getInt("eType");
				if(state == 1) {
					JSONArray dataArray = (JSONArray)mainObject.get("data");
					for(int i = 0; i < dataArray.length(); i++) {
						JSONObject jsonObject = dataArray.getJSONObject(i);
						// Each returned entry is stored through topWnd before the flag below is
						// written; if parsing fails part way, entries already stored stay stored.
						topWnd.JavaStoreExpireDate(jsonObject.getInt("optionType"), jsonObject.getLong("expiretime"));
					}
					// Written only after every data entry was stored; a JSONException skips it.
					setConfig(activity, KEY_EXPIRES_FROM_SERVER, "false");

					String expirePrice = "";
					// Returns before priceData is read, so that array need not be present for
					// mapID -1.
					if (mapID == -1) {
						return "unspecifiedproduct";
					}

					JSONArray priceArray = (JSONArray)mainObject.get("priceData");
					for(int i = 0; i < priceArray.length(); i++) {
						JSONObject jsonObject = priceArray.getJSONObject(i);
						// Appends "pName:extendParam+price;" per entry. Example: pName "A",
						// extendParam "30", price "6" give "A:30+6;", and a second entry is
						// appended after that semicolon.
						expirePrice += jsonObject.getString("pName") + ":" + jsonObject.getString("extendParam") + "+" + jsonObject.getString("price") + ";";
					}
					return expirePrice;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Returns true only when the server answers eType 1 and every data entry parses; expiries are
	 * stored the same way as in updateLocalExpires.
	 */
	public static boolean updateServerExpires(final Activity activity, final CTopWnd topWnd,
											  final String deviceID, final String packageName, final int productCategory, final int days){
		if (activity == null || topWnd == null || !isNetworkOK(activity)){
			return false ;
		}
		
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("packageName", packageName);
			jsonParam.put("deviceID", deviceID);
			jsonParam.put("optionType", String.valueOf(productCategory));
			jsonParam.put("expireDays", String.valueOf(days));
		} catch (JSONException e) {
			}
		
		String retString = requestUrl(URL_UPDATE_SERVER_EXPIRES, jsonParam.toString());
		if(retString != null) {
			try {
				JSONObject mainObject = new JSONObject(retString);
				int state = mainObject.getInt("eType");
				if(state == 1) {
					JSONArray dataArray = (JSONArray)mainObject.get("data");
					for(int i = 0; i < dataArray.length(); i++) {
						JSONObject jsonObject = dataArray.getJSONObject(i);
						topWnd.JavaStoreExpireDate(jsonObject.getInt("optionType"), jsonObject.getLong("expiretime"));
					}
					setConfig(activity, KEY_EXPIRES_FROM_SERVER, "false");
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * Shows a non-cancelable dialog; option 1 finishes the activity after OK. Both buttons notify
	 * CTopWnd.mDialogSyncLock, so any thread waiting on that lock resumes once the user answers.
	 * Title and message are set only when non-empty.
	 */
	public static void showDialog(final Activity activity, String title, String message, final boolean hasCancel, final int option) {
		if(activity == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		if(title != null && title.length() > 0) 
			builder.setTitle(title);
		if(message != null && message.length() > 0) 
			builder.setMessage(message);
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// notifyAll must run while holding the lock's monitor, otherwise it throws
				// IllegalMonitorStateException.
				synchronized(CTopWnd.mDialogSyncLock) {
	    			CTopWnd.mDialogSyncLock.notifyAll(); 
	    		}
				dialog.dismiss();
				if(option == 1)
					activity.finish();
			}
		});

		if(hasCancel) {
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					synchronized(CTopWnd.mDialogSyncLock) {
		    			CTopWnd.mDialogSyncLock.notifyAll(); 
		    		}
					dialog.dismiss();
				}
			});
		}

		builder.create();
		builder.show();
	}
	
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, or "" if MD5 or UTF-8 is
	 * unavailable; a null input throws.
	 */
	public static String getMD5(String input) {
        String result = "";
        
        try {
        	byte[] digestResult = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
        	StringBuilder retString = new StringBuilder(digestResult.length * 2);
        	for(byte b : digestResult) {
        		// Pads single-digit bytes: 0x0A becomes "0a" rather than "a", keeping two
        		// characters per byte.
        		if((b&0xFF)<0x10)
        			retString.append("0");
                retString.append(Integer.toHexString(b&0xFF));
        	}
        	result = retString.toString();
        }
        catch(NoSuchAlgorithmException e) 
        { 
        }
        catch (UnsupportedEncodingException e) 
        { 
        }
        
        return result;
  }
  
	/**
	 * Candidate mount points in a fixed order; the initializer builds a new array on each call, so
	 * callers may change the returned copy.
	 */
	public static String[] getCommonSDCardPaths() {
		final String[] commonPaths = {
				"/storage/emulated/0",
		        "/storage/extSdCard",
		        "/mnt/external_sd",
		        "/mnt/sdcard2",
		        "/mnt/sdcard/external_sd",
		        "/mnt/sdcard-ext",
		        "/mnt/sdcard",
		        "/storage/sdcard0",
		        "/mnt/extSdCard",
		        "/mnt/extsd",
		        "/mnt/emmc",
		        "/mnt/extern_sd",
		        "/mnt/ext_sd",
		        "/mnt/ext_card",
		        "/mnt/_ExternalSD",
		        "/sdcard2",
		        "/sdcard",
		        "/sdcard/sd",
		        "/sdcard/external_sd",
		        "/mnt/sd",
		        "/mnt",
		        "/storage",
		        "/mnt/sdcard/sd",
		        "/mnt/exsdcard",
		        "/mnt/sdcard/extStorages/SdCard",
		        "/ext_card",
		        "/storage/extSdCard"
		    };
		return commonPaths;
	}
	
	/**
	 * Returns {main, patch} OBB files from the package's obb folder, with null where none is
	 * found. A name must contain the package name and end in ".obb"; one containing "main" goes to
	 * slot 0 even if it also contains "patch", and when several match, the last one listed wins.
	 */
	public static File[] getGooglePlayStoreObb(String PackageName) {
		File[] obbFiles = { null, null };
	    File obbDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/obb/" + PackageName);
	    if (obbDir != null && obbDir.isDirectory()) {
	        File[] files = obbDir.listFiles();
	        if (files != null) {
	            for(int i = 0; i < files.length; i++) {
	            	String fileName = files[i].getName();
	                if(fileName.contains(PackageName) && fileName.endsWith(".obb")) {
		            	if(fileName.contains("main")) {
		            		obbFiles[0] = files[i];
		            	}
		            	else if(fileName.contains("patch")) {
		            		obbFiles[1] = files[i];
		            	}
	                }
	            }
	        }
	    }
	    return obbFiles;
	}
	
	/**
	 * Opens WebpageActivity with the address in the "url" extra; a null url is ignored and launch
	 * failures are swallowed.
	 */
	public static void openWebpageInApp(final Activity activity, final String url) {
		if(url != null) {
			try {
				Intent myIntent = new Intent(activity, WebpageActivity.class);
				myIntent.putExtra("url", url);
				activity.startActivity(myIntent);
			}
			catch (Exception e) {}
		}
	}
	
	public static String getAppFolder(String rootPath, String PackageName) {
		// Plain concatenation: rootPath should have no trailing slash, or the result holds "//".
		return rootPath + "/Android/data/" + PackageName;
	}
	
	/**
	 * Returns "E" plus a plausible 15-character telephony ID, otherwise "BCDE" plus the Wi-Fi MAC
	 * without separators, otherwise "". The first result, empty or not, is cached for later calls.
	 */
	public static String getDeviceID(Context context) {
		if(mDeviceID != null) {
			return mDeviceID;
		}
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = TelephonyManager.PHONE_TYPE_NONE;
		if (tm != null) {
			phoneType = tm.getPhoneType();
		}
		
		if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
			String deviceID = null;
			try {
				deviceID = tm.getDeviceId();
			} catch (Exception e) {
			}
			
			// A blank telephony ID on a phone returns "" at once, without trying the MAC fallback.
			if (deviceID == null || deviceID.length() == 0) {
				mDeviceID = "";
				
				return mDeviceID;
			}
			
			// 处理IMEI没有被填充的情况
			if (deviceID.length() == 15) {
				boolean bValidID = false;
				for(int i = 0; i < deviceID.length(); i++) {
					// An ID made of one repeated character, such as "111111111111111", stays
					// invalid.
					if(deviceID.charAt(i) != deviceID.charAt(0)) {
						bValidID = true;
						break;
					}
				}
				
				// Overrides the check above: these sequential prefixes count as invalid even
				// though their characters differ.
				if (deviceID.startsWith("0123456789") || deviceID.startsWith("123456789") ) {
					bValidID = false;
				}

				if(bValidID) {
					mDeviceID = "E" + deviceID;
					
					return mDeviceID;
				}
			}
		
		}
 
		// get mac address
		String WifiMacID = GetWifiMacAddress(context);
		if (WifiMacID == null || WifiMacID.length() == 0) {
			mDeviceID = "";
			
			return mDeviceID;
		}
 			
		mDeviceID = "BCDE" + WifiMacID;
			
		return mDeviceID;
	}
	
	/**
	 * Returns the MAC in upper case with colons and dots removed, e.g. "aa:bb:cc:dd:ee:ff" becomes
	 * "AABBCCDDEEFF", or "" on failure.
	 */
	private static String GetWifiMacAddress(Context context) {
		String deviceID = "";

		WifiManager wIfIManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wIfIManager != null) {
        	boolean tagOpenWifi = false;
        	if (!wIfIManager.isWifiEnabled()) {
        		// Wi-Fi is switched on only to read the address and switched back off below if it
        		// was off before.
        		wIfIManager.setWifiEnabled(true);
        		tagOpenWifi = true;
        	}
        	
        	WifiInfo wifiInfo = wIfIManager.getConnectionInfo();
        	if (wifiInfo != null) {
        		try {
        			deviceID = wifiInfo.getMacAddress();
        			deviceID = deviceID.replace(":","");
        			deviceID = deviceID.toUpperCase();
        			deviceID = deviceID.replace(".","");
        		} catch (Exception e) {
        		}
        	}
        	
        	if(tagOpenWifi) {
        		wIfIManager.setWifiEnabled(false);
        	}
        }
        
        return deviceID;
	}
	
	/**
	 * bLast true forces the cached package list to be rebuilt; otherwise the first list is reused,
	 * so apps installed later are not seen.
	 */
	public static boolean isInstalled(Activity activity, String packageName, boolean bLast) {
		if(bLast)
			mInstalledApks = null;
		
		if(mInstalledApks == null) {
			mInstalledApks = new ArrayList<String>();
			List<PackageInfo> infos = activity.getPackageManager().getInstalledPackages(0);
			if(infos != null) {
				int count = infos.size();
				for(int i = 0; i < count; i++) {
					mInstalledApks.add(infos.get(i).packageName);
				}
			}
		}
	    
	    return mInstalledApks.contains(packageName);
	}
	
	/**
	 * If the storage root was never saved, getConfig returns "" and the path starts with
	 * "/Android/data/".
	 */
	public static String getAppFolder(Activity activity, String mapIDStr) {
		return getConfig(activity, Utils.KEY_DOWNLOAD_STORAGE_ROOT) +
				"/Android/data/" +
				activity.getPackageName() + "/" +
				mapIDStr;
	}
	
	public static int getVersionCode(Activity activity) {
		mAppVersionCode = 11;
		if(mAppVersionCode == -1)
			mAppVersionCode = getRealVersionCode(activity);
		
		return mAppVersionCode;
	}
	
	/**
	 * Caches the installed versionCode; after a failed lookup it stays -1 and the lookup is
	 * retried on the next call.
	 */
	public static int getRealVersionCode(Activity activity) {
		if(mAppRealVersionCode == -1) {
			try {
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				mAppRealVersionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return mAppRealVersionCode;
	}
	
	/**
	 * Returns null when the package lookup fails; a null result is retried on the next call.
	 */
	public static String getVersionName(Activity activity) {
		if(mAppVersionName == null) {
			try {
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				mAppVersionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		return mAppVersionName;
	}
	
	/**
	 * Returns 0 when the map's "0" folder is missing, 1 when the folder exists but has no version
	 * file, otherwise the integer on the file's first line. Example: a file holding "3\n" gives 3;
	 * an empty or non-numeric file gives 0 through the catch.
	 */
	public static int getMapVersion(Activity activity, String mapPackageName) {
		String downloadFolder = getConfig(activity, Utils.KEY_DOWNLOAD_STORAGE_ROOT) +
								"/Android/data/" +
								activity.getPackageName() + "/" +
								mapPackageName + "/0";
		File fileFolder = new File(downloadFolder);
		if(!fileFolder.exists()) {
			return 0;
		}
		
		File openfile = new File(fileFolder, packgeVersionFile);
		if(!openfile.exists()) {
			return 1;
		}
		
		BufferedReader reader = null;
		int nVersionCode = 0;
		try {
			reader = new BufferedReader(new FileReader(openfile));	
			String tempString = reader.readLine();
			// Closed early; the finally block closes it again, and that second close is harmless.
			reader.close();
			nVersionCode = Integer.valueOf(tempString.trim()).intValue();
		} catch (Exception e) {
			e.printStackTrace();  
		    } finally {  
		        if (reader != null) {  
		            try {  
		                reader.close();  
		            } catch (IOException e1) {  
		            }  
		        }  
		    } 
		
		return nVersionCode;
	}
	
	/**
	 * Overwrites the version file with the decimal text and no newline; the "0" folder must
	 * already exist, and failures are only printed.
	 */
	public static void setMapVersion(Activity activity, String mapPackageName, int nVersionCode) {
		String downloadFolder = getConfig(activity, Utils.KEY_DOWNLOAD_STORAGE_ROOT) +
								"/Android/data/" +
								activity.getPackageName() + "/" +
								mapPackageName + "/0";		
		File saveFile = new File(downloadFolder, packgeVersionFile);
		FileOutputStream outStream = null;
		String versionCodeStr = Integer.toString(nVersionCode);
		try {
			outStream = new FileOutputStream(saveFile, false);
			outStream.write(versionCodeStr.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(outStream);
		}
	}
	
	/**
	 * The only button is Exit, which finishes the activity; the dialog cannot be dismissed
	 * otherwise.
	 */
	public static void ShowErrMsg(final Activity activity, String sMsg) {
	    AlertDialog.Builder ad=new AlertDialog.Builder(activity);
	    ad.setMessage(sMsg);
	    ad.setCancelable(false);
	    ad.setPositiveButton("Exit",new DialogInterface.OnClickListener(){

	            public void onClick(DialogInterface dialog, int which) {
	                activity.finish();
	            }

	            });
	    ad.show();
	}
	
	/**
	 * Deletes depth-first: children go before their directory, since File.delete fails on a
	 * non-empty directory. Delete failures are ignored.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					deleteFile(f);
				}
				file.delete();
			}
		}
	}
	
	/**
	 * When s is "appVersion" and the network is up, posts fixed placeholder fields to the purchase
	 * URL and, on eType 1, writes KEY_EXPIRES_FROM_SERVER as "false". Then s is checked against
	 * the table below; on a mismatch a background thread later makes the reflective call.
	 */
	public static void prot(final Activity activity, String s) {
		if(s.equals("appVersion")) {
			if (activity == null || !isNetworkOK(activity)){
				return ;
			}

			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("packageName", "packageName");
				jsonParam.put("deviceID", "deviceID");
				jsonParam.put("optionType", "productCategory");
				jsonParam.put("expireDays", "days");
			} catch (JSONException e) {
			}
			
			String retString = requestUrl(URL_UPDATE_SERVER_EXPIRES, jsonParam.toString());
			if(retString != null) {
				try {
					JSONObject mainObject = new JSONObject(retString);
					int state = mainObject.getInt("eType");
					if(state == 1) {
						JSONArray dataArray = (JSONArray)mainObject.get("data");
						for(int i = 0; i < dataArray.length(); i++) {
							JSONObject jsonObject = dataArray.getJSONObject(i);
						}
						setConfig(activity, KEY_EXPIRES_FROM_SERVER, "false");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Each character of s, shifted down by the array length, must match this array
		int[] expected = {77,89,87,24,79,92,86,83,88,99,89,95,24,97,89,92,86,78,86,83,93,94};
		boolean matches = true;
		// Any other length fails at once; "appVersion" has 10 characters, so a call with it always
		// takes the mismatch path.
		if(s.length() == expected.length) {
			for(int i = 0; i < expected.length; i++) {
				if((s.charAt(i)-expected.length) != expected[i]) {
					matches = false;
					break;
				}
			}
		}
		else
			matches = false;
		if(matches == false) {
			new Thread() {
	    		public void run() {
	    			// Busy-wait about three seconds before the reflective call
	    			long t = System.currentTimeMillis();
	        		int count = 30;
	        		// count runs from 30 down to -1, 31 steps of at least 100 ms each, so at least
	        		// 3.1 seconds pass; the loop spins rather than sleeping.
	        		while(count >= 0) {
	        			long diff = System.currentTimeMillis() - t;
	        			if(diff >= 100) {
	        				t = System.currentTimeMillis();
	        				count--;
	        			}
	    			}
	        		try {
	        			// Each character is a fixed offset added to the table length, so changing
	        			// the table's size changes the method name looked up.
	        			char[] temp = {(char)(expected.length+79), (char)(expected.length+98), (char)(expected.length+83), (char)(expected.length+94)};
	        			String methodName = String.valueOf(temp);
	        			// Looks up a public static System method taking one int; for a static
	        			// method, invoke ignores the target object, so activity only fills that
	        			// argument slot.
	        			Method m = System.class.getMethod(methodName, int.class);
	        			m.invoke(activity, 0);
	        		} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	            }
	        }.start();
		}
	}
	
	// Write string to file. Strings can be appended.
	public static boolean writeFile(String path, String strContent, boolean blApply)
	{
		FileWriter fw = null;
		boolean blRet = false;
		// A null path or content returns false without touching the file.
		if(path == 	null || strContent == null)
			return blRet;
		try
		{
			// blApply true appends to the file, false truncates it; text is written with the
			// platform default charset, and true is returned only when write, flush and close all
			// succeed.
			fw = new FileWriter(path, blApply);
			fw.write(strContent);
			fw.flush();
			fw.close();
			blRet = true;			
		}catch (Exception e) {
	       e.printStackTrace();
	    } finally {
	    	IoUtils.closeQuietly(fw);
	    }
		return blRet;
	}
}

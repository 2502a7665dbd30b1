/*
 * Static helpers shared across the app: they format byte counts, read free disk space, keep
 * string, long and boolean settings in one private preferences file, check connectivity, POST
 * requests and return the reply as a string, build storage paths, unpack a bundled zip into the
 * base package folder, render round avatar images and turn price-slider indices into prices. Most
 * path helpers start from the storage root saved under KEY_DOWNLOAD_STORAGE_ROOT. When that key is
 * empty, only getZipPath and getPersonalPath fill it from StorageManager.paths; until then the
 * other helpers yield paths that begin with /Android/data. Several results are cached in static
 * fields (connectivity manager, device ID, installed package list, version code and name, progress
 * dialog) and shared by every caller for the life of the process.
 */
package com.synoria.map;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.download.ParseJson;
import com.common.jnibean.MPoint;
import com.synoria.CTopWnd;
import com.synoria.bean.UserSaveBean;
import com.synoria.db.OperDb;
import com.synoria.im.tablebean.BaseContactBean;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.MapNearFragment;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.views.RangeBar.RangeBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.login.R;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.sdk.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class Utils
{
	/**
	 * Static but not final, so it can be changed at run time; the expiry requests read it on each
	 * call, but URL_UPLOAD_DOWNLOAD_LOG is built from it once at class initialisation and keeps
	 * the value it had then.
	 */
	public static String serverHost = "http://webservice.mapservice.example/";
	/**
	 * Name of the one-line version file inside the "0" folder; getMapVersion reads it and
	 * setMapVersion overwrites it.
	 */
	public final static String packgeVersionFile = "package.version";
	public static final String URL_UPLOAD_DOWNLOAD_LOG= serverHost + "appdownload!uploadFile?DeviceID=";
	
	/**
	 * Every config getter and setter here uses this one SharedPreferences file in private mode;
	 * the two boolean helpers open it through the caller's context, the rest through the
	 * application instance.
	 */
	private static final String CONF_FILE = "preference.xml";
	/**
	 * The stored value is the chosen storage root; the key string itself is also the folder name
	 * that getZipPath and getUnZipTempPath append.
	 */
	public static final String KEY_DOWNLOAD_STORAGE_ROOT = "storageDiskBoobuz";
	public static final String KEY_DOWNLOAD_APP_VER = "appVersion";
	public static final String KEY_LOCATE_TAG = "located";
	public static final String KEY_XINLANG_WEIXIN_TIP = "xinlangweixintip";
	
	public static final String KEY_EXPIRES_FROM_SERVER = "expiresfromserver";
	public static final String KEY_GUIDE_VERSION = "guideversion";
	public static final String KEY_DOWNLOAD_MAPFILE_NAME = "mapFileName";
	public static final String KEY_DOWNLOAD_UNZIP_FILENAME = "unzipFileName";
	public static final String KEY_DOWNLOAD_PROCESS = "downloadProcess";
	public static final String KEY_DOWNLOAD_THREAD_COUNT = "downloadThreadCount";
	public static final String KEY_DOWNLOAD_START_POS = "downloadStartPos";
	public static final String KEY_USING_OBB_MAIN_FILE = "usingObbMainFile";
	public static final String KEY_USING_OBB_PATCH_FILE = "usingObbPatchFile";
	private static String maplistJson;
	
	/**
	 * 转换文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String convertFileSize(long size) {
		// Picks the largest of GB, MB and KB whose threshold the size reaches, or bytes below
		// 1,024, so the initial "GB" is always overwritten. For example 1,572,864 bytes becomes
		// "1.5 MB", 157,286,400 becomes "150 MB" and 500 stays "500 B".
		String strUnit = "GB";
		float divisor = 1;

		if (size >= 1024 * 1024 * 1024) {
			strUnit = "GB";
			divisor = 1024 * 1024 * 1024;
		} else if (size >= 1024 * 1024) {
			strUnit = "MB";
			divisor = 1024 * 1024;
		} else if (size >= 1024) {
			strUnit = "KB";
			divisor = 1024;
		} else {
			strUnit = "B";
			divisor = 1;
		}

		if (!strUnit.equals("B")) {
			float value = ((float) size / divisor);
			// GB始终保留一位小数
			if (value <= 100 || strUnit.equals("GB")) {
				// A value of exactly 100 still takes this branch, so 102,400 bytes prints as
				// "100.0 KB" while 103,424 bytes (101 KB) prints as "101 KB".
				return String.format("%.1f %s", (float) size / divisor, strUnit);
			} else {
				return String.format("%.0f %s", (float) size / divisor, strUnit);
			}
		} else {
			return String.format("%d %s", size, strUnit);
		}
	}


	/**
	 * 下载完成后自动安装
	 * 
	 * @param fileSavePath 安装文件名
	 */
	public static void installApk(Activity activity, String fileSavePath) {
		// Returns silently when the file is missing; otherwise an ACTION_VIEW intent with the
		// package-archive MIME type hands a file URI to whatever activity handles installs,
		// started from the given activity.
		File file = new File(fileSavePath);
		if (!file.exists())
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileSavePath)),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 获取剩余存储空间
	 * 
	 * @param path
	 *            存储路径
	 * @return 剩余空间MB
	 */
	public static int getAvailableSpaceMb(String path) {
		// Returns -1 for a null or empty path, and also when StatFs throws, because availableSpace
		// keeps its initial -1. Available blocks times block size is divided by 1,048,576: 25,600
		// blocks of 4,096 bytes give 100 MB. The long result is cast to int.
		if (path == null || path.length() == 0) {
			return -1;
		}
		long availableSpace = -1L;
		try {
			StatFs statfs = new StatFs(new File(path).getPath());
			long blockSize = statfs.getBlockSize();
			availableSpace = (statfs.getAvailableBlocks() * blockSize) / (1024 * 1024);
		} catch (Exception e) {
		}
		return (int) availableSpace;
	}

	/**
	 * Despite the name, returns the free space in plain bytes (available blocks times block size)
	 * with no unit division, or -1 for a null or empty path or when StatFs throws.
	 */
	public static long getAvailableSpaceGb(String path) {
		if (path == null || path.length() == 0) {
			return -1;
		}
		try {
			StatFs statfs = new StatFs(new File(path).getPath());
			long blockSize = statfs.getBlockSize();
			return statfs.getAvailableBlocks() * blockSize;
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * 获取剩余存储空间
	 * 
	 * @param path
	 *            存储路径
	 * @return 剩余空间kb
	 */
	public static int getAvailableSpaceKb(String path) {
		// Same as the MB version but divides by 1,024: 25,600 blocks of 4,096 bytes are
		// 104,857,600 bytes, returned as 102,400; -1 on a null or empty path or any StatFs
		// failure.
		if (path == null || path.length() == 0) {
			return -1;
		}
		long availableSpace = -1L;
		try {
			StatFs statfs = new StatFs(new File(path).getPath());
			long blockSize = statfs.getBlockSize();
			availableSpace = (statfs.getAvailableBlocks() * blockSize) / (1024);
		} catch (Exception e) {
		}
		return (int) availableSpace;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	// / <summary>
	// / 将配置信息写入配置文件
	// / </summary>
	// / <param name="key">Key Name</param>
	// / <param name="value">Value</param>
	public static void setConfig(String key, String value) {

		// Goes through the application instance rather than a caller's context, so it works from
		// code that holds no Context; commit() writes synchronously and returns only after the
		// file is saved.
		SharedPreferences settings = SynoriaApplication.getInstance()
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * The boxed value is unboxed for putLong, so it must not be null.
	 */
	public static void setConfigLong(String key, Long value) {

		SharedPreferences settings = SynoriaApplication.getInstance()
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Writes any boolean key, but getIsShowDialog reads only "showDialog", so the two work as a
	 * pair only when key is "showDialog".
	 */
	public static void setShowStorageDialog(Context context, String key, boolean value) {

		SharedPreferences settings = context
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static boolean getIsShowDialog(Context context) {

		SharedPreferences settings = context
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		// False when the flag has never been written.
		return settings.getBoolean("showDialog", false);
	}

	/**
	 * A missing key reads as "", which getZipPath and getPersonalPath treat as "no storage root
	 * chosen yet".
	 */
	public static String getConfig(String key) {
		SharedPreferences settings = SynoriaApplication.getInstance()
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getString(key, "");
		} else {
			return "";
		}
	}
	
	/**
	 * Returns defaultString for a missing key; the "" branch applies only when no preferences
	 * object is returned.
	 */
	public static String getConfigString(String key,String defaultString) {
		SharedPreferences settings = SynoriaApplication.getInstance()
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getString(key, defaultString);
		} else {
			return "";
		}
	}
	
	/**
	 * defaultLong is unboxed by getLong, so it must not be null; 0 is returned only when no
	 * preferences object exists.
	 */
	public static Long getConfigLong(String key,Long defaultLong) {
		SharedPreferences settings = SynoriaApplication.getInstance()
				.getSharedPreferences(CONF_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getLong(key, defaultLong);
		} else {
			return 0l;
		}
	}
	/**
	 * Fetched lazily by whichever of the four network checks runs first and then shared by all of
	 * them; isWifiOk and isMobileOk obtain it from the application instance, isNetworkOK and
	 * getNetType from the context they are given.
	 */
	private static ConnectivityManager mConnectivityManager;
	/**
	 * True only when Wi-Fi network info exists and reports connected; any exception while querying
	 * yields false.
	 */
	public static boolean isWifiOk()
	{
		if(mConnectivityManager==null)
		{
			mConnectivityManager = (ConnectivityManager) SynoriaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		boolean bRet=false;
		try
		{
			NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mNetworkInfo!=null)
				bRet=mNetworkInfo.isConnected();
		}
		catch(Exception e)
		{
			
		}
		return bRet;
	}
	
	/**
	 * Same rule as isWifiOk but for the mobile data network.
	 */
	public static boolean isMobileOk()
	{
		if(mConnectivityManager==null)
		{
			mConnectivityManager = (ConnectivityManager) SynoriaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		boolean bRet=false;
		try
		{
			NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mNetworkInfo!=null)
				bRet=mNetworkInfo.isConnected();
		}
		catch(Exception e)
		{
			
		}
		return bRet;
	}
	
	/**
	 * True only for a connected active network of Wi-Fi or mobile type; a connected network of any
	 * other type falls through to the final false, as does having no active network.
	 */
	public static boolean isNetworkOK(Context context) {
		if (mConnectivityManager==null)
		{
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
        NetworkInfo netinfo = mConnectivityManager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }

            if (netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }
	
	/**
	 * Maps the active connected network to 1 for Wi-Fi and 0 for mobile; no connected network, or
	 * any other type, gives -1.
	 */
	public static int getNetType(Context context) {
		if (mConnectivityManager==null)
		{
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
        NetworkInfo netinfo = mConnectivityManager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            if (netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }


            if(netinfo.getType()==ConnectivityManager.TYPE_MOBILE){
                return 0;
            }
        } else {
            return -1;
        }
        return -1;
    }
	
	public static boolean isNetworkOK()
	{
		Context context = SynoriaApplication.getInstance();
		return isNetworkOK(context);
	}
	
	/**
	 * POSTs the string through ObjectOutputStream, so the body is a Java serialization stream
	 * (header plus string record), not plain text, with a 5-second connect timeout. The whole
	 * reply is read byte by byte and decoded with the platform default charset. Any exception,
	 * including an HTTP status of 400 or above for which getInputStream throws, yields null; the
	 * connection is disconnected in finally on every path.
	 */
	public static String requestUrl(String posturi, String requestString)
    {
        URL url;
        String responseString = null;
        HttpURLConnection urlConn = null;
        try
        {

            url = new URL(posturi);
            urlConn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-type",
                    "application/x-java-serialized-object");
            urlConn.setRequestMethod("POST");
            urlConn.setConnectTimeout(5 * 1000);
            Debuglog.i("requesturl","2urlConnset");
            Debuglog.i("requesturl","2urlConnconnect");

            OutputStream out = urlConn.getOutputStream();
            Debuglog.i("requesturl","3");
            ObjectOutputStream objectwriter = new ObjectOutputStream(out);
            // Writing through the connection's output stream sends the request; it must finish and
            // be closed before getInputStream, which waits for the reply.
            objectwriter.writeObject(requestString);// 写字符串
            objectwriter.flush();
            objectwriter.close();
            Debuglog.i("requesturl","4");

            InputStream in = urlConn.getInputStream();
            Debuglog.i("requesturl","5");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int chars;
            while ((chars = in.read()) != -1)
            {
                bos.write(chars);

            }
            Debuglog.i("requesturl","6");

            in.close();
            responseString = bos.toString();
            Debuglog.i("requesturl","7"+responseString);

                 
        }
        catch (Exception e)
        {
            Debuglog.i("requesturl","err");
            e.printStackTrace();
            // responseString is still null here, because it is only assigned after the body has
            // been fully read.
            return responseString;
        }
        finally
        {
            if (urlConn != null)
                urlConn.disconnect();
        }
        return responseString;

    }
	
	/**
	 * Sends the bytes as the raw body of a POST with a 20-second connect timeout and returns the
	 * reply decoded with the platform default charset, or null when any step throws.
	 */
	public static String UploadBytes(String posturi, byte[] requestbytes)
	{
		String responseString = null;
		try {
			URL url = new URL(posturi);
			HttpURLConnection treq = (HttpURLConnection)HttpInstrumentation.openConnection(url);
			treq.setRequestMethod("POST");
			treq.setDoInput(true);
			treq.setDoOutput(true);
			treq.setConnectTimeout(20 * 1000);
			treq.setUseCaches(false);
			// Chunked mode, with 5,120-byte chunks, lets the body stream without a precomputed
			// Content-Length; like the other request settings it has to be set before connect().
			treq.setChunkedStreamingMode(5120);
			treq.setRequestProperty("Charset", "utf-8");
			treq.setRequestProperty("Connection", "Keep-Alive");
			treq.setRequestProperty("Content-type", "text/html");
			treq.setRequestProperty("Accept-Charset", "utf-8");
			treq.setRequestProperty("contentType", "utf-8");
			treq.connect();
			DataOutputStream httpOut = new DataOutputStream(
					treq.getOutputStream());
			httpOut.write(requestbytes);
			httpOut.flush();
			httpOut.close();
			InputStream httpIn = treq.getInputStream();
			ByteArrayOutputStream resBytes = new ByteArrayOutputStream();
			int b = 0;
			while ((b = httpIn.read()) != -1) {
				resBytes.write(b);
			}
			httpIn.close();
			return resBytes.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return responseString;
		}
	}
	
	/**
	 * 通过网络更新过期
	 * @param sDeviceID
	 * @param sPackageName
	 * @param nVer
	 * @param itemArray
	 * @param mapStatus
	 */
	public static String updateLocalExpires(Context context, CTopWnd topwnd, String sDeviceID, String sPackageName, int nVer, ArrayList<String> itemArray, int mapStatus)
	{
		// Each itemArray entry is split on ":" and needs at least three parts, type, UTC value and
		// days; shorter entries are skipped and extra parts ignored, so "3:100:30" becomes
		// {optionType:"3", expiresUTC:"100", expireDays:"30"}, all as strings. Returns "" without
		// a request when context or topwnd is null or there is no network, and null when
		// requestUrl fails, so callers must handle both. itemArray must not be null.
		if (context==null || topwnd==null)
			return "";
		
		if (!isNetworkOK(context))
			return "";
		
		String URL = serverHost+ "appexpire!CheckOptionExpired";
		
		JSONArray jsonArr = new JSONArray();
		for (int i=0; i<itemArray.size(); ++i)
		{
			String sItem = itemArray.get(i);
			String[] infoArr = sItem.split(":");
			if (infoArr.length<3)
				continue;
			JSONObject jsonObj = new JSONObject();
			try { 
				jsonObj.put("optionType", infoArr[0]);
				jsonObj.put("expiresUTC", infoArr[1]);
				jsonObj.put("expireDays", infoArr[2]);
				jsonArr.put(jsonObj); 
			}
			catch (JSONException e) { 
			}
		}
		
		JSONObject jsonObj = new JSONObject();
		try { 
			jsonObj.put("packageName", sPackageName);
			jsonObj.put("version", nVer);
			jsonObj.put("deviceID", sDeviceID);
			jsonObj.put("expires", jsonArr);
			// mapStatus travels as a string under "mapID".
			jsonObj.put("mapID", String.valueOf(mapStatus));
		}
		catch (JSONException e) { 
		}
		
		return requestUrl(URL, jsonObj.toString());
	}
	
	/**
	 * 通过网络更新过期
	 * @param sDeviceID
	 * @param sPackageName
	 * @param productCategory
	 * @param days
	 */
	public static String updateServerExpires(Activity activity, CTopWnd topwnd, String sDeviceID, String sPackageName,
			int productCategory, int days)
	{
		// Unlike updateLocalExpires, this returns null rather than "" when activity or topwnd is
		// null or the network is down; category and days are both sent as strings.
		if (activity==null || topwnd==null)
			return null;
		
		if (!isNetworkOK(activity))
			return null;
		
		String URL = serverHost+"appexpire!PurchaseOption";
		
		JSONObject jsonObj = new JSONObject();
		try { 
			jsonObj.put("packageName", sPackageName);
			jsonObj.put("deviceID", sDeviceID);
			jsonObj.put("optionType", String.valueOf(productCategory));
			jsonObj.put("expireDays", String.valueOf(days));
		}
		catch (JSONException e) { 
		}

		return requestUrl(URL, jsonObj.toString());
	}

	/**
	 * Builds a non-cancelable alert whose title and message are omitted when null or empty. Each
	 * button first wakes all threads waiting on CTopWnd.mDialogSyncLock and then dismisses, so a
	 * thread blocked in wait() on that lock resumes whichever button was pressed and cannot tell
	 * which one it was.
	 */
	public static void showDialog(Activity activity, String title, String text,
			boolean bTwoButtons, final int mapStatus) {
		if (activity == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		if (text != null && text.length() > 0) {
			builder.setMessage(text);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// notifyAll may only be called by the thread that holds the lock's monitor, so the
				// synchronized block is required; without it the call throws
				// IllegalMonitorStateException.
				synchronized (CTopWnd.mDialogSyncLock) {
					CTopWnd.mDialogSyncLock.notifyAll();
				}
				dialog.dismiss();
			}
		});

		if (bTwoButtons) {
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							synchronized (CTopWnd.mDialogSyncLock) {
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
	 * Same dialog as the overload above, except that Cancel also sends an empty message with what
	 * 0 to handler, so handler must not be null whenever bTwoButtons is true.
	 */
	public static void showDialog(Activity activity, String title, String text,
			boolean bTwoButtons, final int mapStatus,final Handler handler) {
		if (activity == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		if (text != null && text.length() > 0) {
			builder.setMessage(text);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				synchronized (CTopWnd.mDialogSyncLock) {
					CTopWnd.mDialogSyncLock.notifyAll();
				}
				dialog.dismiss();
			}
		});

		if (bTwoButtons) {
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							synchronized (CTopWnd.mDialogSyncLock) {
								CTopWnd.mDialogSyncLock.notifyAll();
							}
							dialog.dismiss();
							// Sent only after the lock has been released and the dialog dismissed,
							// so the waiting thread and the handler's thread both learn of the
							// cancel.
							handler.sendEmptyMessage(0);							
						}
					});
		}
		builder.create();
		builder.show();
	}
	
	/**
	 * Non-cancelable alert with a single localized OK button that only dismisses; unlike
	 * showDialog it does not notify CTopWnd.mDialogSyncLock, so nothing waiting on that lock is
	 * woken.
	 */
	public static void showNotLocationDialog( Context context, String title, String text
		 ) {
		if (context == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		if (text != null && text.length() > 0) {
			builder.setMessage(text);
		}
		builder.setPositiveButton(context.getString(R.string.sOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * The single progress dialog shared by all callers; at most one is tracked at a time.
	 */
	private static ProgressDialog busydialog;
	public static void showProgressDialog(Activity activity, String text) {
		// The previous dialog is cancelled before it is replaced so it does not stay on screen
		// with no reference left to close it.
		if (busydialog != null) {
			busydialog.cancel();
		}
		busydialog = new ProgressDialog(activity);
		busydialog.setMessage(text);
		busydialog.setIndeterminate(true);
		busydialog.setCancelable(true);
		busydialog.show();
	}
	
	/**
	 * Safe to call when nothing is showing; the reference is cleared either way so the next show
	 * starts fresh.
	 */
	public static void cancelProgressDialog() {
		if (busydialog != null) {
			busydialog.cancel();
		}
		busydialog = null;
	}
	
	/**
	 * MD5-32位
	 * @param s
	 * @return
	 */
    public static String getMD5(String s) {
         // Hashes the UTF-8 bytes of s, which must not be null, and writes each of the 16 digest
         // bytes as two lowercase hex digits, so the result is always 32 characters; "" comes back
         // only if MD5 or UTF-8 is unavailable.
         try {
        	 byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			//10进制转16进制字符
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte v: bytes) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
				// yields "ff" instead of "ffffffff".
				int hex = 0xff & v;
				// Pads single-digit values, so 0x0a is written as "0a" rather than "a" and the
				// output keeps two characters per byte.
				if (hex < 0x10) builder.append("0");
				builder.append(Integer.toHexString(hex));
			}
			return builder.toString();
         } catch (NoSuchAlgorithmException e) {
             return "";
         } catch (UnsupportedEncodingException e) {
        	 return "";
		}
    }
 	
 	/**
 	 * Returns a new array on each call, so callers may change it freely; the list is an ordered
 	 * set of mount-point candidates and contains "/storage/extSdCard" twice.
 	 */
 	public static String[] getCommonSDCardPaths() {
 		return new String[] {
 				"/storage/emulated/0", "/storage/extSdCard",
 				"/mnt/external_sd", "/mnt/sdcard2",
 				"/mnt/sdcard/external_sd", "/mnt/sdcard-ext", "/mnt/sdcard", "/storage/sdcard0",
 				"/mnt/extSdCard", "/mnt/extsd", "/mnt/emmc",
 				"/mnt/extern_sd", "/mnt/ext_sd", "/mnt/ext_card",
 				"/mnt/_ExternalSD", "/sdcard2", "/sdcard", "/sdcard/sd",
 				"/sdcard/external_sd", "/mnt/sd", "/mnt", "/storage",
 				"/mnt/sdcard/sd", "/mnt/exsdcard", "/mnt/sdcard/extStorages/SdCard",
 				"/ext_card", "/storage/extSdCard"
 		};
 	}
 	
 	/**
 	 * Joins without a trailing slash: base "/sdcard" and package "p" give
 	 * "/sdcard/Android/data/p".
 	 */
 	public static String getAppFolder(String baseFolder, String packageName)
 	{
 		return baseFolder + "/Android/data/" + packageName;
 	}
 	
 	/**
 	 * Holds the first computed ID for the process, including an empty result, so a failed lookup
 	 * is not retried until restart.
 	 */
 	private static String mDeviceID;
 	/**
 	 * Uses the telephony device ID when the device has a phone type. A null or empty ID returns ""
 	 * at once without trying Wi-Fi. A 15-character ID is accepted, prefixed with "E", unless every
 	 * character equals the first or it starts with a counting sequence. An ID of another length, a
 	 * rejected 15-character one or a device without a phone falls through to the Wi-Fi MAC
 	 * address, prefixed with "BCDE".
 	 */
 	public static String getDeviceID(Context context)
 	{
 		if (mDeviceID!=null)
 			return mDeviceID;
 		
 		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
 		int nPhoneType = TelephonyManager.PHONE_TYPE_NONE;
 		if( mTelephonyMgr!=null )
 			nPhoneType = mTelephonyMgr.getPhoneType();
 		if( nPhoneType!=TelephonyManager.PHONE_TYPE_NONE ) {
			String strIMEI = null;
 			try { 
 				strIMEI = mTelephonyMgr.getDeviceId();
			}
			catch (Exception e) { 
			}
			if( strIMEI==null || strIMEI.length()==0 )
			{
				mDeviceID = "";
				return mDeviceID;
			}

			//对于15位的IMEI进行检测，如果都是相同的字符，则认为是无效字符串
			if( strIMEI.length()==15 )
			{
				boolean bValid = false;
				for( int n=0; n<strIMEI.length(); ++n )
				{
					if( strIMEI.charAt(n)!=strIMEI.charAt(0) )
					{
						bValid = true;
						break;
					}
				}
				// Sequential prefixes are rejected even when the characters vary, so
				// "012345678912345" fails although not all its characters match.
				if( strIMEI.startsWith("0123456789") || strIMEI.startsWith("123456789") )
					bValid = false;
				if( bValid )
				{
					mDeviceID = "E" + strIMEI;
					return mDeviceID;
				}
			}
 		}

		// 没有有效IMEI时使用WiFi MAC地址
		String strDeviceID = GetWifiMacAddress(context);

		if( strDeviceID==null || strDeviceID.length()==0 )
		{
			mDeviceID = "";
			return mDeviceID;
		}
		else
		{
			// A MAC of "00:11:22:aa:bb:cc" becomes "BCDE001122AABBCC".
			mDeviceID = "BCDE" + strDeviceID;
			return mDeviceID;
		}
 	}
 	
 	/**
 	 * If Wi-Fi is off it is switched on only to read the connection info and switched off again
 	 * afterwards, so the radio is left in the state it was found in. Colons and dots are removed
 	 * and letters upper-cased, so "aa:bb:cc:dd:ee:ff" gives "AABBCCDDEEFF". Returns "" when there
 	 * is no WifiManager, no connection info, no address or an exception.
 	 */
 	private static String GetWifiMacAddress(Context context) {
 		String strDeviceID = "";

 		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
 		if (wifiMng==null)
 			return strDeviceID;
 		boolean bWifiEnableFlag = true;
 		if(!wifiMng.isWifiEnabled())
 		{
 			bWifiEnableFlag = false;
 			wifiMng.setWifiEnabled(true);
 		}

 		WifiInfo wi = wifiMng.getConnectionInfo(); 
 		if( wi!=null )
 		{
 			try {
 				String strMac = wi.getMacAddress();
 				if( strMac!=null && strMac.length()!=0)
 				{
 					strDeviceID=strMac.replace(":", "");	
 					strDeviceID=strDeviceID.toUpperCase();
 					strDeviceID=strDeviceID.replace(".", "");
 				}
			} catch (Exception e) {
			}
 		}
 		if(bWifiEnableFlag==false)
 		{
 			wifiMng.setWifiEnabled(false);
 		} 
 		return strDeviceID;
 	}

 	/**
 	 * Fills mInstalledApks with the package names of all installed packages on first use and
 	 * reuses that list afterwards; a package installed or removed since then is only noticed when
 	 * bRefresh is true, which rebuilds the list.
 	 */
 	public static boolean isInstalled(Activity activity, String packageName, boolean bRefresh)
 	{
 		if (bRefresh)
 		{
 			mInstalledApks = null;
 		}

 		if( mInstalledApks==null )
 		{
 			mInstalledApks = new ArrayList<String>();
 			PackageManager packageMgr = activity.getPackageManager(); 
 			List<PackageInfo> list = packageMgr.getInstalledPackages(0);
 			if( list!=null )
 			{
 				int nCount = list.size();
 				for( int n=0; n<nCount; ++n )
 				{
 					mInstalledApks.add( list.get(n).packageName );
 				}
 			}
 		}

 		return mInstalledApks.contains(packageName);
 	}
 	private static List<String> mInstalledApks;

 	/**
 	 * Builds "<root>/Android/data/<package>/<dir>/" with a trailing slash; the root part is empty
 	 * until a storage root has been saved.
 	 */
 	public static String getAppFolder(String dir)
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT) +"/Android/data/"+getPackageName(SynoriaApplication.getInstance())+"/"+dir+"/";

    }

    /**
     * When no root is saved, roots[0] is saved as the root and used, so roots must then hold at
     * least one entry. If roots is null the saved value, possibly empty, is used as it is. With
     * root "/storage/emulated/0" and package "p" the result is
     * "/storage/emulated/0/Android/data/p/storageDiskBoobuz/".
     */
    public static String getZipPath()
    {
        String[] roots = StorageManager.paths;
        String strPath = getConfig(KEY_DOWNLOAD_STORAGE_ROOT);
        if(strPath.equals("") && roots!=null)
        {
            setConfig(KEY_DOWNLOAD_STORAGE_ROOT,roots[0]);
            return roots[0]+
                    "/Android/data/"+getPackageName(SynoriaApplication.getInstance())+"/"+
                    KEY_DOWNLOAD_STORAGE_ROOT+"/";
        }
        else
        return strPath+
                "/Android/data/"+getPackageName(SynoriaApplication.getInstance())+"/"+
                KEY_DOWNLOAD_STORAGE_ROOT+"/";

    }
    /**
     * Same root rule as getZipPath, but it also requires roots to be non-empty before taking
     * roots[0], and it ends in "/Personal/".
     */
    public static String getPersonalPath()
    {
        String[] roots = StorageManager.paths;
        String strPath = getConfig(KEY_DOWNLOAD_STORAGE_ROOT);
        if(strPath.equals("") && roots!=null && roots.length!=0)
        {
            setConfig(KEY_DOWNLOAD_STORAGE_ROOT,roots[0]);
            return roots[0]+
                    "/Android/data/"+getPackageName(SynoriaApplication.getInstance())+"/Personal"+"/";
        }
        else
        return strPath+
                "/Android/data/"+getPackageName(SynoriaApplication.getInstance())+"/Personal"+"/";
    }

    /**
     * Same "<root>/Android/data/<package>/0/" folder as getDecompressedPath, and the folder whose
     * version file getMapVersion and setMapVersion use.
     */
    public static String getUnZipPath()
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(SynoriaApplication.getInstance())+"/"+"0"+"/";
    }

    /**
     * City 12 maps to "<root>/Android/data/<package>/0/12/L/", a subfolder of the unzip path.
     */
    public static String getLandMarkPath(int nCityId)
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(SynoriaApplication.getInstance())+"/"+"0"+"/"+nCityId+"/L/";
    }
    /**
     * Matches getZipPath's result once a root is saved, but never saves one itself.
     */
    public static String getUnZipTempPath()
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(SynoriaApplication.getInstance())+"/"+
                KEY_DOWNLOAD_STORAGE_ROOT+"/";
    }
    public static String getStreetScapePath()
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(SynoriaApplication.getInstance())+"/streetscape/";
    }
    public static String getStreetScapeDDTPath()
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(SynoriaApplication.getInstance())+"/streetscapeddt/";
    }

    public static String getDecompressedPath()
    {
        return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(SynoriaApplication.getInstance())+"/"+"0"+"/";
    }


	/**
	 * -1 means not read yet; a failed package lookup leaves it at -1, so the next call tries
	 * again.
	 */
	private static int mAppVersionCode = -1;
	private static int mAppRealVersionCode = -1;
	private static String mAppVersionName;
	/**
	 * Price-slider scale: dollars start at index 5 with 5 per step up to 150, yuan start at 20
	 * with 20 per step up to 1,000. The count fields are computed once at class initialisation, so
	 * later changes to the step fields do not update them.
	 */
	public static int dollarStart=5;
	public static int dollarItem=5;
	public static int dollarCount=30*dollarItem;
	public static int rmbStart=20;
	public static int rmbItem=20;
	public static int rmbCount=50*rmbItem;
	/**
	 * Delegates to getRealVersionCode and caches its result; both stay -1 if the package lookup
	 * failed.
	 */
	public static int getVersionCode(Context context)
	{
		if( mAppVersionCode==-1 )
		{
			mAppVersionCode = getRealVersionCode(context);
		}

		return mAppVersionCode;
	}
	public static int getRealVersionCode(Context context) {
		if( mAppRealVersionCode==-1 ) {
            try {
                mAppRealVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
		return mAppRealVersionCode;
	}
 	/**
 	 * Returns null if the package lookup fails, and the lookup is retried on the next call.
 	 */
 	public static String getVersionName(Activity activity)
 	{
 		if( mAppVersionName==null )
 		{
 	 		try {
 	 			mAppVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
 	 		} catch (PackageManager.NameNotFoundException e) {
 	 		}
 		}

 		return mAppVersionName;
 	}

 	/**
 	 * Reads "<root>/Android/data/<package>/0/package.version". Returns 0 when that folder is
 	 * missing and 1 when the folder exists without the file. Otherwise returns the integer on the
 	 * first line, with every "." removed when the line starts with one, so ".3" gives 3 and ".1.2"
 	 * gives 12.
 	 */
 	public static int getMapVersion(Activity activity, String strMapName)
 	{
        File filePath = new File(getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+ getPackageName(activity)+"/"+"0");
        boolean bool = filePath.exists();
        if (true != bool) {
            return 0;
        }

        File versionFile = new File(filePath, Utils.packgeVersionFile);
        if (!versionFile.exists()) {
            return 1;
        }

        BufferedReader buff = null;
        int version = 0;
        try {
            buff = new BufferedReader(new FileReader(versionFile));
            String info = buff.readLine();
            buff.close();
            buff = null;
            if( info.startsWith(".") ) {
                info = info.replace(".", "");
            }
            // An empty file makes readLine return null and this throws, as does non-numeric text;
            // the catch below leaves version at 0.
            version = Integer.valueOf(info.trim());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buff != null) {
                try {
                    buff.close();
                    buff = null;
                } catch (IOException e) {
                }
            }
        }
        return version;
 	}
 	
 	/**
 	 * Overwrites package.version in the "0" folder with the decimal text of nVersion and no
 	 * newline, which getMapVersion reads back as the same number; if the folder is missing the
 	 * write throws and is silently ignored.
 	 */
 	public static void setMapVersion(Activity activity, String strMapName, int nVersion)
 	{
		File filePath = new File(getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
				"/Android/data/"+ getPackageName(activity)+"/"+"0");
	    File savedir = filePath;
	    File filePackageConfig = new File(savedir, packgeVersionFile);
		try {
            String strver="";
            strver=Integer.toString(nVersion);
			FileOutputStream fos = new FileOutputStream(filePackageConfig, false);
			fos.write(strver.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	   
 	}
 	
	/**
	 * Has one Exit button that finishes the activity; the dialog is cancelable by default, so Back
	 * dismisses it without finishing.
	 */
	public static void ShowErrMsg(final Activity activity, String strMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(strMessage);
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		    	activity.finish();
		    }
		});
		builder.show();
	}

	/**
	 * Deletes depth-first: each directory is removed only after all its children, because a
	 * non-empty directory cannot be deleted. Results of delete are ignored, so leftovers stay
	 * without notice; file must not be null.
	 */
	public static void deleteFile(File file){  
		 boolean isExists = file.exists();
		 Debuglog.d("!--", isExists+"isExists-->-->");   
	   if(!isExists)  
	      return;  //不存在根本无需删除  
	   if(file.isFile()){  
	      file.delete();  //是文件就删除他  
	   }else if(file.isDirectory()){  
	       File[] fl = file.listFiles();  
	       if(fl == null || fl.length == 0){  
	          file.delete();  //空文件夹直接删除  
	          return;  
	       }  
	       for(File del : fl)  
	          deleteFile(del);   //继续查看下层文件。  
	          file.delete();  //文件下面的一切文件都删除了才把自己删除  
	    }  
	} 
	/**
	 * prot uses the length of this table both as the required length of strData and as the offset
	 * subtracted from each of its characters.
	 */
	private static int[] codes = {77,89,87,24,79,92,86,83,88,99,89,95,24,97,89,92,86,78,86,83,93,94};
	/**
	 * When strData is "appVersion" it first posts a fixed JSON body to the PurchaseOption endpoint
	 * and stores "false" under KEY_EXPIRES_FROM_SERVER if the reply parses with eType 1; a null
	 * activity, no network or another eType returns at once. Then, for any strData, the check
	 * below runs, and a failure starts a delayed background thread.
	 */
	public static void prot(final Activity activity, String strData)
	{
		boolean bValid = true;
		if( strData.equals("appVersion") )
		{
			// The do/while(false) lets "break" jump past the remaining request handling to the
			// check below when the request fails, while "return" leaves the whole method.
			do
			{
				if (activity==null || !isNetworkOK(activity))
					return;
				
				bValid = true;
				
				String URL = serverHost + "appexpire!PurchaseOption";
				
				
				JSONObject jsonObj = new JSONObject();
				try { 
					jsonObj.put("packageName", "packageName");
					jsonObj.put("deviceID", "deviceID");
					jsonObj.put("optionType", "productCategory");
					jsonObj.put("expireDays", "days");
				}
				catch (JSONException e) { 
				}
				
				String strJson = requestUrl(URL, jsonObj.toString());
				if( strJson==null )
					break;
				
				try {
			  		JSONObject rootJson = new JSONObject(strJson);
		  			int nResult = rootJson.getInt("eType");
		  			if( nResult!=1 )
		  				return;
		  			
	  				JSONArray params = (JSONArray)rootJson.get("data");

					// Only calls getJSONObject, so an element that is not an object throws
					// JSONException, which is caught and skips the config write.
					for (int i=0; i<params.length(); ++i)
					{
						params.getJSONObject(i);
					}
					
					setConfig(Utils.KEY_EXPIRES_FROM_SERVER, "false");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

			} while (false);
		}
		
		// Length must match exactly; for a match, each character minus codes.length must equal the
		// table entry at the same index.
		if( strData.length()!=codes.length )
			bValid = false;
		else{
			for( int n=0; n<codes.length; ++n )
			{
				if( (strData.charAt(n)-codes.length)!=codes[n] )
				{
					bValid = false;
					break;
				}
			}
		}
		if( !bValid ){
			new Thread(){
				public void run(){
					long lInitTime = System.currentTimeMillis();
					int nCount = 30;
					while( nCount>=0 ){
						// Busy-waits without sleeping: the counter drops from 30 to -1, 31 steps
						// each at least 100 ms apart, about 3.1 seconds of spinning before the
						// reflective call.
						if( System.currentTimeMillis()-lInitTime>=100 ){
							lInitTime = System.currentTimeMillis();
							nCount--;
						}
					}
					
					try{
						// The method name is assembled from four characters offset by
						// codes.length, and the method is looked up with one int parameter and
						// invoked with 0; any reflection failure is only printed.
						System.class.getMethod( String.valueOf(new char[]{(char)(codes.length+79),(char)(codes.length+98),(char)(codes.length+83),(char)(codes.length+94)}), int.class).invoke(activity, 0);
					}
					catch( Exception ex ){
						ex.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	   * 写入txt文件
	   * @param filePath 要写入的文本文件路径
	   * @param text 要写入的字符串
	   * @param bIsAppend true续写，false重写（覆盖）
	   * @return boolean
	   */
	public static boolean writeFile(String filePath, String text, boolean bIsAppend)
	{
		// Writes with the platform default charset through FileWriter, so the parent folder must
		// exist; returns false for a null path or text and for any exception.
		if (filePath==null || text==null)
			return false;
		
		try {
	            FileWriter fileWriter = new FileWriter(filePath, bIsAppend);  
	            fileWriter.write(text);  
	            fileWriter.flush();  
	            fileWriter.close();
	            return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
	    }
	}
	
	/**
	 * Accepts any network type and uses isAvailable rather than isConnected, so it can report true
	 * while a network is still connecting; isNetworkOK is the stricter check.
	 */
	public static boolean isNetworkConnected() {  
	    ConnectivityManager cm = (ConnectivityManager) SynoriaApplication.getInstance().getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();  
	    if (ni != null && ni.isAvailable()) {  
	        return true;  
	    }  
	    return false;  
	}
	
	//删除指定文件夹及其下所有文件
	//param folderPath 文件夹完整绝对路径
	public static void delFolder(String folderPath) {
	    
	           // Does nothing when the path is missing or is not a directory. Subfolders are
	           // emptied recursively first, then each entry is deleted, then the folder; delete
	           // results are ignored, so an undeletable file leaves its parents in place.
	           File file = new File(folderPath);
	           if (!file.exists())
	        	   return;
	           
	           if (!file.isDirectory()) {
	               return;
	           }
	           
	           if(file.listFiles().length==0){
	        	   file.delete();
	        	   return;
	           }
	     
	           File[] tempList = file.listFiles();
	           
	           int length = file.listFiles().length;
	           
	           for (int i = 0; i < length; i++)
	           {
	        	   if(tempList[i].isDirectory()){
	        		   String strSubPath=tempList[i].getAbsolutePath();
	        		   delFolder(strSubPath);
	        	   }
	                   
	               tempList[i].delete();  
	           }
	           file.delete(); 
	}

	/**
	 * Ends with a slash, so callers append names such as "1/" or "9/" directly.
	 */
	public static String getBasePackagePath()
	{
		return getConfig(KEY_DOWNLOAD_STORAGE_ROOT)+
                "/Android/data/"+getPackageName(SynoriaApplication.getInstance())+"/";

	}
	/**
	 * The "isAFloderUnzipping" flag is set before unpacking and cleared only after it, so it stays
	 * true if the process stops midway and the next call wipes the leftover "9" folder first. The
	 * folder is unpacked when missing, or deleted and unpacked again when the bundled 9.version
	 * number is higher than the one inside the folder.
	 */
	public static void createAFolder(String basePackagePath)
	{
		// 上次解压未完成，先清除残留目录
		if (SettingUtil.getInstance().getBool("isAFloderUnzipping", false))
			delFolder(basePackagePath + "/9");
		SettingUtil.getInstance().putBool("isAFloderUnzipping", true);
		File floder = new File(basePackagePath + "/9");
		if (!floder.exists())
			unZipAZip(floder, basePackagePath);
		else
		{
			// A missing or unreadable folder version counts as 0, so bundled 5 against folder 3 or
			// 0 rebuilds the folder, while equal numbers keep it.
			if (getAVersionCode() > getAFolderVersion(basePackagePath + "/9"))
			{
				delFolder(basePackagePath + "/9");
				unZipAZip(floder, basePackagePath);
			}
		}
		
		SettingUtil.getInstance().putBool("isAFloderUnzipping", false);
	}
	
	/**
	 * Runs only when Tools reports the base package downloaded and "<base>1/package.version" is
	 * missing; it then copies res.dat and res.rdt into "1/icon/" and package.version into "1/"
	 * from assets. package.version is copied last, and its presence is what skips the whole copy
	 * on later calls.
	 */
	public static void updateBasepackage()
	{
		if(Tools.isBasePackageDownloaded()){
			String oldBasePackagePath = getBasePackagePath();
			boolean isExist = (new File(oldBasePackagePath + "1/package.version")).exists();
			if (!isExist){
				String basePackageSubFolder = oldBasePackagePath + "1/icon/";
				copyAssetFile("1/res.dat", basePackageSubFolder, "res.dat");
				copyAssetFile("1/res.rdt", basePackageSubFolder, "res.rdt");
				copyAssetFile("1/package.version", oldBasePackagePath + "1/", "package.version");
			}
		}
	}
	
	/**
	 * Deletes any existing target and streams the asset into desPath + desFileName in 7,168-byte
	 * chunks. desPath must end with a separator and its folder must exist, since nothing is
	 * created here. If the old file could not be deleted, the copy is skipped; errors are printed
	 * and swallowed.
	 */
	public static void copyAssetFile(String fileName, String desPath, String desFileName)
	{
		
		File file = new File(desPath + desFileName);
		if(file.exists()){
			file.delete();
		}
		try{
			file = new File(desPath + desFileName);
			if (!file.exists()){
				InputStream is = SynoriaApplication.getInstance().getResources()
						.getAssets().open(fileName);
				FileOutputStream filetowrite = new FileOutputStream(desPath
						+ desFileName);
				byte[] buffer = new byte[7168];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					filetowrite.write(buffer, 0, count);
				}
				filetowrite.close();
				is.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only when floder does not exist: it creates floder, extracts every entry of the asset
	 * 9.zip and then copies 9.version in. Entry names are resolved under basePackagePath, not
	 * floder. Directory entries are made with a single mkdir and files only with createNewFile, so
	 * a file's parent folders must come from earlier directory entries.
	 */
	public static void unZipAZip(File floder, String basePackagePath)
	{
		if(!floder.exists()){
			floder.mkdirs();
			AssetManager am = SynoriaApplication.getInstance().getResources().getAssets();
			ZipInputStream zis = null;
			try {
				InputStream is = am.open("9.zip");
				zis = new ZipInputStream(is);
				ZipEntry zipentry = zis.getNextEntry();
				// One 1 MB buffer is reused for every entry; zis.read returns -1 at the end of the
				// current entry, so the inner loop stops at each entry boundary.
				byte[] buffer = new byte[1024 * 1024];
				while(zipentry!=null){
					if(!zipentry.isDirectory()){
						File file = new File(basePackagePath + File.separator + zipentry.getName());
						file.createNewFile();
						
						FileOutputStream filetowrite = new FileOutputStream(file);
						try {
							int count = 0;
							while ((count = zis.read(buffer)) > 0) {
								filetowrite.write(buffer, 0, count);
							}
						} finally {
							filetowrite.close();
						}
					} else {
             			new File(basePackagePath + File.separator + zipentry.getName()).mkdir();
                   		}
					zipentry = zis.getNextEntry();
				}
				zis.close();
				// 9.version is copied only after every entry is written, so getAFolderVersion
				// finds a number only in a completed folder; the path comes from
				// getBasePackagePath, so basePackagePath must name that same base folder.
				copyAssetFile("9.version", getBasePackagePath() + "9/", "9.version");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Parses the first line of the bundled 9.version asset as an integer; a missing asset, an
	 * empty file or non-numeric text leave 0, which never triggers a rebuild in createAFolder.
	 */
	public static int getAVersionCode()
	{
		int aVersionCode = 0;
		AssetManager am = SynoriaApplication.getInstance().getAssets();
		InputStream is = null;
		try {
			is = am.open("9.version");
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader bf = new BufferedReader(isr);
			String line = bf.readLine();
			StringBuffer strbuffer = new StringBuffer();
			strbuffer.append(line.toString().trim());
			String str = strbuffer.toString();
			aVersionCode = Integer.parseInt(str.trim());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		return aVersionCode;
	}
	
	/**
	 * Reads the first line of "9.version" inside the given folder as an integer; returns 0 when
	 * the file is missing or unreadable or the text is not a number.
	 */
	public static int getAFolderVersion(String floderPath)
	{
		File versionFile;
	    versionFile = new File(floderPath, "9.version");
	    if (versionFile.exists())
	    {
	    	BufferedReader filereader = null;
	        try 
	        {
	        	filereader = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile), "UTF-8"));
	            String info = filereader.readLine();
	            filereader.close();
	            return Integer.valueOf(info.trim());
	        } catch (Exception e) 
	        {
	            e.printStackTrace();
	        } finally 
	        {
	            if (filereader != null) 
	            {
	                try 
	                {
	                	filereader.close();
	                } catch (IOException e) 
	                {
	                }
	            }
	        }
	    }
		return 0;
	}

	/**
	 * Uses a single mkdir, so basePackagePath itself must already exist.
	 */
	public static void createOFolder(String basePackagePath)
	{
		File folder = new File(basePackagePath + "/0");
		if(!folder.exists())
			folder.mkdir();
	}
	public static boolean isAFolderExist(String basePackagePath)
	{
		File folder = new File(basePackagePath + "/9");
		return folder.exists();
		
	}
	public static boolean isOFolderExist(String basePackagePath)
	{
		File folder = new File(basePackagePath + "/0");
		return folder.exists();
		
	}
	
	/**
	 * Parses with the default locale and time zone; a ParseException returns 0, which callers
	 * cannot tell apart from the epoch. time must not be null.
	 */
	public static long changeStr2Ms(String time, String pattern) 
	{ 
		long ms = 0; 
		SimpleDateFormat sdf = new SimpleDateFormat(pattern); 
		try { 
				ms = sdf.parse(time).getTime(); 
		} catch (ParseException e) { 
				e.printStackTrace(); 
		} 
	return ms; 
	}
	
	/**
	 * Formats the millisecond value in the default time zone using pattern.
	 */
	public static String changeMs2Str(long ms, String pattern) { 
		String time = ""; 
		new GregorianCalendar(); 
		SimpleDateFormat sdf = new SimpleDateFormat(pattern); 
		time = sdf.format(ms).toString();
		return time; 
	}
	
	/**
	 * Creates a BitmapUtils only when none is passed, with 0.4f as its third constructor argument;
	 * disk caching is on only when diskcachePath is non-empty. Sets 20 threads, a 60-second
	 * connect and a 120-second read timeout. Loading and failure placeholders depend on
	 * DateUtils.isDayNight(), where true picks the non-night drawables, and on isFriend, which
	 * picks the "_s" variants.
	 */
	public static BitmapUtils configBitmapUtil(Context context, BitmapUtils bitMapUtils, boolean isFriend,String diskcachePath)
	{
		if(bitMapUtils == null)
			bitMapUtils = new BitmapUtils(context, diskcachePath, 0.4f);
		if(TextUtils.isEmpty(diskcachePath))
			bitMapUtils.configDiskCacheEnabled(false);
		else
			bitMapUtils.configDiskCacheEnabled(true);
		bitMapUtils.configThreadPoolSize(20);
		bitMapUtils.configDefaultConnectTimeout(1000 * 60);
		bitMapUtils.configDefaultReadTimeout(1000 * 120);
		bitMapUtils.configDefaultShowOriginal(false);
		if(DateUtils.isDayNight()){
			if(isFriend){
				bitMapUtils.configDefaultLoadingImage(context.getResources()
							.getDrawable(R.drawable.poiphoto_loading_s));
				
				bitMapUtils.configDefaultLoadFailedImage(context.getResources()
							.getDrawable(R.drawable.poiphoto_loading_s));
			}else {
				bitMapUtils.configDefaultLoadingImage(context.getResources()
						.getDrawable(R.drawable.poiphoto_loading));
			
				bitMapUtils.configDefaultLoadFailedImage(context.getResources()
						.getDrawable(R.drawable.poiphoto_loading));
			}
		}else {
			if(isFriend){
				bitMapUtils.configDefaultLoadingImage(context.getResources()
							.getDrawable(R.drawable.poiphoto_loading_s_night));
				
				bitMapUtils.configDefaultLoadFailedImage(context.getResources()
							.getDrawable(R.drawable.poiphoto_loading_s_night));
			}else {
				bitMapUtils.configDefaultLoadingImage(context.getResources()
						.getDrawable(R.drawable.poiphoto_loading_night));
			
				bitMapUtils.configDefaultLoadFailedImage(context.getResources()
						.getDrawable(R.drawable.poiphoto_loading_night));
			}
		}
		return bitMapUtils;
	}
	/**
	 * Same setup as the overload above, but leaves the loading and failure images unchanged.
	 */
	public static BitmapUtils configBitmapUtil(Context context, BitmapUtils bitMapUtils,String diskcachePath)
	{
		if(bitMapUtils == null)
			bitMapUtils = new BitmapUtils(context, diskcachePath, 0.4f);
		if(TextUtils.isEmpty(diskcachePath))
			bitMapUtils.configDiskCacheEnabled(false);
		else
			bitMapUtils.configDiskCacheEnabled(true);
		bitMapUtils.configThreadPoolSize(20);
		bitMapUtils.configDefaultConnectTimeout(1000 * 60);
		bitMapUtils.configDefaultReadTimeout(1000 * 120);
		bitMapUtils.configDefaultShowOriginal(false);
		return bitMapUtils;
	}
	
	/**
	 * 保存日志
	 * @param strLog
	 */
	public static synchronized void writeLog(String strLog, String sSaveFile, String sSaveFold)
	{
		// Does nothing in release builds. Appends the line plus CRLF to the end of
		// sSaveFold/sSaveFile, creating the file when needed, so the folder must already exist.
		// Both overloads are static synchronized, so calls from either one never interleave within
		// the process.
		if (VersionDef.RELEASE_VERSION)
			return;


		File f = new File(sSaveFold, sSaveFile);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			raf.seek(f.length());
			String sTxt = strLog + "\r\n";
			raf.write(sTxt.getBytes());
			raf.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ;
	}
	
	public static synchronized void writeLog(String strLog, String sSaveFile)
	{
		// Same appending as the overload above, but the file is placed at the root of external
		// storage.
		if (VersionDef.RELEASE_VERSION)
			return;
		try {
			File root = Environment.getExternalStorageDirectory();
			File f = new File(root, sSaveFile);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				raf.seek(f.length());
				String sTxt = strLog + "\r\n";
				raf.write(sTxt.getBytes());
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ;
		} catch (Exception ex) {
	    }
		return ;
	}
	
	/**
	 * Calls Activity's hidden convertFromTranslucent by reflection; any failure, including the
	 * method being absent, is swallowed.
	 */
	public static void convertActivityFromTranslucent(Activity activity) {

		try {
			Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
			method.setAccessible(true);
			method.invoke(activity);
		} catch (Throwable t) {
		}
	}
	/**
	 * Finds Activity's nested class whose simple name contains "TranslucentConversionListener",
	 * where the last match wins. It then calls the hidden convertToTranslucent with a null
	 * listener, plus null ActivityOptions from API 21 (Lollipop) on, where the method takes that
	 * extra parameter. Every failure is swallowed.
	 */
	public static void convertActivityToTranslucent(Activity activity) {

		try {
			Class<?>[] classes = Activity.class.getDeclaredClasses();
			Class<?> translucentConversionListenerClazz = null;
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
					translucentConversionListenerClazz = clazz;
				}
			}
			Activity.class.getDeclaredMethods();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
				method.setAccessible(true);
				method.invoke(activity, new Object[] {
					null
				});
			}else {
				Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
				method.setAccessible(true);
				method.invoke(activity, null, null);
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * 打印及保存时间
	 * @param TAG
	 */
	public static void logCatTime(String TAG, String prefix, long timeBegin, long timeEnd) {	
		// With timeBegin 1,000 and timeEnd 1,250 it logs "prefix-->250" to the Tools debug log,
		// then a separate CRLF entry, and also to Debuglog under TAG.
		long duration = timeEnd - timeBegin;
		Tools.addDebuglog(prefix + "-->" + duration);
		Tools.addDebuglog("\r\n");
		Debuglog.d(TAG, prefix + "-->" + duration);
	}
	
	/**
	 * Works on a new thread. For a contact whose DB record has the same photo URL, getUserPhoto
	 * reuses the saved file or cached image; a different URL downloads again; if either URL is
	 * empty the profile is fetched online first and then downloaded; with no DB record it
	 * downloads directly. Each completed avatar reports the contact's rid to
	 * downloadAvatarSuccess, which may be null.
	 */
	public static void saveBitmap(final Context mContext, final List<BaseContactBean> contactBeanList, final PositionLogic.DownloadAvatarSuccess downloadAvatarSuccess){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(contactBeanList == null || contactBeanList.size() == 0){
					return;
				}
				for(int i = 0 ;i < contactBeanList.size() ;i++){
					final BaseContactBean contactBean = contactBeanList.get(i);
					UserSaveBean bean =  OperDb.getInstance().getUserInfoById(contactBean.rid);
					if(bean != null){
						if(!TextUtils.isEmpty(contactBean.image) && !TextUtils.isEmpty(bean.getUserPhoto())){
							if(contactBean.image.equals(bean.getUserPhoto())){
								getUserPhoto(mContext, contactBean, downloadAvatarSuccess);
							}else {
								downloadUserPhoto(mContext, contactBean, downloadAvatarSuccess);
							}
						}else {
							Tools.fillUserInfoFromOnLine(mContext, contactBean.rid, null, null, "", new SetUserInfoCallBack() {
								
								@Override
								public void setUserInfo(String name, String imageUrl, long userId) {
									// Overwrites the contact's fields with the online values
									// before downloading, so the new URL is what downloadUserPhoto
									// stores in the DB.
									contactBean.rid = userId;
									contactBean.name = name;
									contactBean.image = imageUrl;
									downloadUserPhoto(mContext, contactBean, downloadAvatarSuccess);
								}
							});
						}
					}else {
						downloadUserPhoto(mContext, contactBean, downloadAvatarSuccess);
					}
				}
			}
		}).start();
	}
		
	/**
	 * Rid 42 maps to "<10 path>42.peng"; if that file exists, success is reported at once.
	 * Otherwise the shared user BitmapUtils is configured, and a disk-cached image for
	 * contactBean.image is rendered into that file as a round friend avatar before reporting
	 * success. With no cached file it falls back to downloadUserPhoto.
	 */
	public static void getUserPhoto(Context context, BaseContactBean contactBean, PositionLogic.DownloadAvatarSuccess downloadAvatarSuccess){
		String path10 = Tools.get10Path();
		long rid = contactBean.rid;
		String fileName = path10+ rid + ".peng";
		File file = new File(fileName);
		if(file.exists()){
			if(downloadAvatarSuccess != null){
				downloadAvatarSuccess.downloadAvatarSuccess(rid);
			}
			return ;
		}
		Tools.configUserBitmap(context);
		BitmapUtils bitmapUtil = SynoriaApplication.userBitMapUtils;
		File fileFromDiskCache = bitmapUtil.getBitmapFileFromDiskCache(contactBean.image);
		if(fileFromDiskCache != null){
			Bitmap bitmap = BitmapFactory.decodeFile(fileFromDiskCache.getPath());
			compressFriendPhoto(context, bitmap, rid + ".peng");
			if(downloadAvatarSuccess != null){
				downloadAvatarSuccess.downloadAvatarSuccess(rid);
			}
		}else {
			downloadUserPhoto(context, contactBean, downloadAvatarSuccess);
		}
	}
	/**
	 * 处理头像下载
	 */
	public static void downloadUserPhoto(final Context mContext, final BaseContactBean contactBean, final PositionLogic.DownloadAvatarSuccess downloadAvatarSuccess) {
		// Saves id, name, photo URL and the current time to OperDb before loading, so the next
		// saveBitmap pass finds a matching URL and takes the cached route. BitmapUtils.display
		// needs a container, so a throwaway ImageView is passed. On completion the bitmap is
		// written as "<rid>.peng" and success is reported; a failed load reports nothing.
		Tools.configUserBitmap(mContext);
        UserSaveBean bean = new UserSaveBean();
        bean.setUserId(contactBean.rid);
        bean.setCreateTime(System.currentTimeMillis());
        bean.setUserName(contactBean.name);
        bean.setUserPhoto(contactBean.image);
        OperDb.getInstance().updateUserInfo(bean);
        SynoriaApplication.userBitMapUtils.display ( new ImageView(mContext), contactBean.image, new BitmapLoadCallBack<ImageView>() {

        	@Override
        	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        		compressFriendPhoto(mContext, bitmap, contactBean.rid+".peng");
        		if(downloadAvatarSuccess != null){
					downloadAvatarSuccess.downloadAvatarSuccess(contactBean.rid);
				}
        	}
        	
			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			}
        });
	}
	
	/**
	 * Creates the avatar folder with a single mkdir, so its parent must exist. The name is
	 * appended directly to Tools.get10Path(), the same way getUserPhoto builds the file it checks
	 * for.
	 */
	public static void compressFriendPhoto(Context context ,Bitmap bitmap, String fileName){
		String folderPath = Tools.get10Path();
		File file2 = new File(folderPath);
		if(!file2.exists()){
			file2.mkdir();
		}
		composPic(context, bitmap, folderPath + fileName, true);
	}

	@TargetApi(21)
	/**
	 * 融合图片
	 * 1,裁剪图片为需要的大小
	 * 2,背景图片和覆盖在上面的图片
	 * 
	 * 当为个人头像的时候简单处理为直接保存裁剪后的图片
	 * @param context
	 * @param bitmap 个人头像信息
	 * @param path 个人头像存放路径
	 */
	public static void composPic(Context context, Bitmap bitmap ,String path,boolean isFriend) { //处理图片
        // Copies the input into a mutable ARGB_8888 bitmap, cuts it into a circle and draws it
        // over bg_transparent_pic scaled to the frame, then saves the result as a PNG at path.
        // Friend avatars use a 90×100 frame with a 58-pixel circle at x 16, y 25, and 16 = (90 −
        // 58) / 2 centres it horizontally. Otherwise the frame is 90×90 with a 90-pixel circle at
        // 0,0.
        if (bitmap == null) { 
            return;
        }
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        int headHeight = 100,headWidth = 90;
        int radius = headWidth/2;
        int headSize = 58;
        int headTop = 25;
        if(!isFriend){
        	headHeight = headWidth;
        	headSize = 90;
        	headTop = 0;
        }
        bitmap = getCroppedRoundBitmap(bitmap, radius, headSize);//截取图片圆角和设置相应大小区域
        @SuppressWarnings("deprecation")
		BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.bg_transparent_pic);
        Bitmap bgbitmap = bd.getBitmap();
        bgbitmap = Bitmap.createScaledBitmap(bgbitmap, headWidth, headHeight, true);

        // The canvas draws the scaled background first so the avatar drawn next sits on top of it.
        Bitmap bitmap2 = Bitmap.createBitmap(bgbitmap.getWidth(), bgbitmap.getHeight(), bd.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap2);
        canvas.drawBitmap(bgbitmap, new Matrix(), null);
        if(isFriend){
        	canvas.drawBitmap(bitmap, 16, headTop, null);
        }else {//个人信息暂时不需要特别对待
        	canvas.drawBitmap(bitmap, 0, headTop, null);
        }
        viewSaveToImage(bitmap2, path);
	}
	
	/**
	 * 将bitmap保存为PNG文件
	 * @param bitmap2
	 * @param path
	 */
	public static void viewSaveToImage(Bitmap bitmap2 ,String path) {
		// PNG is lossless, so the quality value 90 is ignored. Failures such as a missing folder
		// are only printed.
		File f = new File(path);
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap2.compress(Bitmap.CompressFormat.PNG, 90, out);//压缩图片比例
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据宽、高截取圆角图片
	 */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radiusx, int radiusi) {
		// Center-crops to a square on the shorter side: 120×160 becomes the 120×120 region
		// starting at y 20. The square is rescaled to radiusi only when its side differs from 2 ×
		// radiusx. A filled circle the size of the square is then drawn, and the image is drawn
		// into it with SRC_IN, leaving the corners transparent.
		int radius = radiusx*2;
		Bitmap scaledSrcBmp;
        int diameter = radius;
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        if (bmpHeight > bmpWidth) {
            scaledSrcBmp = Bitmap.createBitmap(bmp, 0, (bmpHeight - bmpWidth) / 2, bmpWidth, bmpWidth);
        } else if(bmpHeight < bmpWidth) {
            scaledSrcBmp = Bitmap.createBitmap(bmp, (bmpWidth - bmpHeight) / 2, 0, bmpHeight, bmpHeight);
        }else{
        	scaledSrcBmp = bmp;
        }
        if (scaledSrcBmp.getWidth() != diameter ||
                scaledSrcBmp.getHeight() != diameter) {
            scaledSrcBmp = Bitmap.createScaledBitmap(scaledSrcBmp, radiusi, radiusi, true);
        }
        Bitmap output = Bitmap.createBitmap(scaledSrcBmp.getWidth(), scaledSrcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaledSrcBmp.getWidth(), scaledSrcBmp.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(scaledSrcBmp.getWidth() / 2, scaledSrcBmp.getHeight() / 2, scaledSrcBmp.getWidth() / 2, paint);
        // SRC_IN keeps image pixels only where the circle already put alpha, so the circle must be
        // drawn before the bitmap for the mask to work.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledSrcBmp, rect, rect, paint);
        return output;
    }
	
	/**
	 * 初始化滑轴范围
	 * @param rangebar
	 */
	public static RangeBar initRangeBar(RangeBar rangebar)
	{
		// Currency 0 uses the yuan constants and 1 to 3 the dollar ones. Tick count is count + 2 ×
		// start + 1, which is 1,041 or 161 with the defaults; any other currency code leaves the
		// bar unchanged.
		switch (SettingUtil.getInstance().getCurrency()) {
			case 0:
				rangebar.setTickCount(rmbCount+rmbStart*2+1);
				break;
			case 1:
			case 2:
			case 3:
				rangebar.setTickCount(dollarCount+dollarStart*2+1);
				break;
		}
		return rangebar;
	}
	
	/**
	 * 获取最大值与最小值
	 * @return
	 */
	public static List<Integer> showRangebar(TextView tv_max_price ,TextView tv_min_price, int leftIndex ,int rightIndex)
	{
		// Returns [min, max] prices for the thumb indices and writes them, with unit, to the two
		// TextViews. For yuan, a left index at or below 20 gives min 0; otherwise min = ((left −
		// 40, floored at 0) / 20 + 1) × 20, so 65 gives 40. Max is 1,000 when right ≥ 1,020, else
		// ((right − 20) / 20 + 1) × 20, so 65 gives 60. Dollars use 5, 5 and 150 the same way.
		// Other currency codes return [0, 0] and set no text.
		List<Integer> mList = new LinkedList<Integer>();
		mList.add(0);
		mList.add(0);
		switch (SettingUtil.getInstance().getCurrency()) {
			case 0:
				if(leftIndex <= rmbStart){
					tv_min_price.setText(UnitConvert.getPriceWithUnit("0"));
					mList.set(0, 0);
				}else {
					int minValue = leftIndex-rmbStart-rmbItem;
					if(minValue<0)
					{
							minValue=0;
					}
					minValue=(minValue/rmbItem+1)*rmbItem;
					mList.set(0, minValue);
					tv_min_price.setText(UnitConvert.getPriceWithUnit(minValue+""));
				}
				
				if(rightIndex >= rmbCount+rmbStart){
					tv_max_price.setText(UnitConvert.getPriceWithUnit(rmbCount+""));
					Debuglog.i("!!@@","max Set Text 1720 " +UnitConvert.getPriceWithUnit(rmbCount+"")+"");
					mList.set(1, rmbCount);
				}else {
					int maxValue = rightIndex-rmbStart;
					if(maxValue<0)
					{
						maxValue=0;
					}
					maxValue=(maxValue/rmbItem+1)*rmbItem;
					mList.set(1, maxValue);
					String setstrMax=UnitConvert.getPriceWithUnit(maxValue+"");
					Debuglog.i("!!@@","max Set Text 1730" + setstrMax);
					if( maxValue == rmbCount )
						tv_max_price.setText(setstrMax);
					else
						tv_max_price.setText(setstrMax);
				}
				break;
			case 1:
			case 2:
			case 3:

				if(leftIndex <= dollarStart){
					tv_min_price.setText(UnitConvert.getPriceWithUnit("0"));
					mList.set(0, 0);
				}else {
					int minValue = leftIndex-dollarStart-dollarItem;
					if(minValue<0)
					{
							minValue=0;
					}
					minValue=(minValue/dollarItem+1)*dollarItem;
					mList.set(0, minValue);
					tv_min_price.setText(UnitConvert.getPriceWithUnit(minValue+""));
				}
				if(rightIndex >= dollarCount+dollarStart){
					tv_max_price.setText(UnitConvert.getPriceWithUnit(dollarCount+""));
					mList.set(1, dollarCount);
				}else {
					int maxValue = rightIndex-dollarStart;
					if(maxValue<0)
					{
						maxValue=0;
					}
					maxValue=(maxValue/dollarItem+1)*dollarItem;
					mList.set(1, maxValue);
					String setstrMax = UnitConvert.getPriceWithUnit(maxValue+"");
					if( maxValue ==dollarCount )
						tv_max_price.setText(setstrMax);
					else
						tv_max_price.setText(setstrMax);
				}
				break;
		}
		return mList;
	}
	/**
	 * When the max is at least the top count and the min is 0, snaps the filter to the full range:
	 * max becomes the count and the thumbs go to 0 and count + 2 × start (1,040 for yuan, 160 for
	 * dollars). A max equal to the count gets a trailing "+". The yuan top value also carries its
	 * unit, while every other value shows as a bare number. Other currency codes change nothing.
	 */
	public static FilterConditionBean getFilterBean(FilterConditionBean filterCondition, TextView tv_max_price )
	{
		switch (SettingUtil.getInstance().getCurrency()) {
			case 0:
				if(filterCondition.getMaxPrice() >= rmbCount && filterCondition.getMinPrice() == 0){
					filterCondition.setThumbRightIndex(rmbCount+rmbStart*2);
					filterCondition.setThumbLeftIndex(0);
					filterCondition.setMaxPrice(rmbCount);
				}
				String setstrMax = UnitConvert.getPriceWithUnit(filterCondition.getMaxPrice()+"");
				if(filterCondition.getMaxPrice()==rmbCount) {
					tv_max_price.setText(setstrMax+"+");
				}else {
					tv_max_price.setText(filterCondition.getMaxPrice()+"");
				}
				break;
			case 1:
			case 2:
			case 3:
				if(filterCondition.getMaxPrice() >= dollarCount && filterCondition.getMinPrice() == 0){
					filterCondition.setMaxPrice(dollarCount);
					filterCondition.setThumbRightIndex(dollarCount+dollarStart*2);
					filterCondition.setThumbLeftIndex(0);
				}
				if(filterCondition.getMaxPrice() == dollarCount)
					tv_max_price.setText(filterCondition.getMaxPrice()+"+");
				else
					tv_max_price.setText(filterCondition.getMaxPrice()+"");
				break;
		}
		return filterCondition;
	}
	
	/**
	 * Quits the current top window and clears the shared reference first, so the relaunched app
	 * does not reuse it; then starts the package's launch intent with CLEAR_TOP, which must not be
	 * null.
	 */
	public static void restartApplication(Context context) {
		
		if(SynoriaApplication.m_topWnd != null)
		{
			SynoriaApplication.m_topWnd.QuitApplication();
			SynoriaApplication.m_topWnd = null;
		}
		
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Uses a new HttpUtils per call and passes both true flags to its download; the outcome
	 * reaches the caller only through callback.
	 */
	public static void downloadImage(String url,String path, RequestCallBack<File> callback)
	{
		HttpUtils httptils = new HttpUtils();
		httptils.download(url, path, true,true, callback);
	}

	/**
	 * Returns the map size for flag 1 or the total size as text for flag 2 from the first city
	 * with a matching id. A match with any other flag keeps scanning, and no match returns null.
	 */
	public static String getSizeOfId(Context context,int cityId,int flag){
		List<CityItemInfo> cityList = ParseJson.getCityList();
		int size = cityList.size();
		String size2 = null;
		for (int i = 0; i < size; i++) {
			CityItemInfo info = cityList.get(i);
			if(info.getCityId() == cityId){
				if(flag == 1){
					return info.getMapSize();
				}else if(flag == 2){
					return info.getTotalSize()+"";
				}
			}
		}
		return size2;
	}
	/**
	 * 覆盖写入文件
	 * @param filePath
	 * @param str
	 */
	public static void writeFile(String filePath, String str, String type) {
		// Overwrites the file with str encoded in the charset named by type. The stream is opened,
		// and any existing content truncated, before the charset is looked up, so an unknown
		// charset name leaves an empty file. The parent folder must exist; errors are printed.
		try {
			// Create file 
		    File f = new File(filePath);
		    if (!f.exists()) {
		    	f.createNewFile();
		    }
		    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f),type);
			BufferedWriter br = new BufferedWriter(osw);
			br.write(str);
			br.close();
		} catch (Exception e) {
			System.out.println("写文件内容操作出错");
			e.printStackTrace();
		}
	}
	
//	中心点初始化
	
	private static void initCentralFlag() {
		// The copy runs later on zorroHandler's thread, not at once, so it may happen after
		// gotoMap has already started the map activity.
		CommonApplication.zorroHandler.post(new Runnable() {
			public void run() {
				MPoint pos = CTopWnd.GetPosition();
				CTopWnd.SetSearchPosition(pos.x, pos.y);

			}
		});
	}
	/**
	 * 跳转到地图界面 根据参数调用附近搜索接口
	 */
	public static void gotoMap(int category, int subType, Context context) {
		// Bundles category, subType and the MapNearFragment class name. When
		// SynoriaApplication.currState is 0 it adds canScroll true and delegates to
		// startMapActivityWithNearSearchFragment; otherwise it starts MapActivity directly with
		// the bundle plus isShowSearchFragment true and canScroll false.
		initCentralFlag();

		Bundle bundle = new Bundle();
		bundle.putInt("category", category);
		bundle.putInt("subType", subType);
		bundle.putString("fragmentName", MapNearFragment.class.getName());
		if (SynoriaApplication.currState == 0) {
			bundle.putBoolean("canScroll", true);
			MapActivity.startMapActivityWithNearSearchFragment(context, bundle);
		}else {
			Intent intent = new Intent(context, MapActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("isShowSearchFragment", true);
			intent.putExtra("canScroll", false);
			context.startActivity(intent);
		}
	}
//  得到当前城市Id
	public static String getCurrentCity(Context context) {

		return "";
	}
    /**
     * Moves the thumbs to both ends of the range initRangeBar set up: 0 and count + 2 × start, the
     * last of its 1,041 or 161 ticks (index 1,040 or 160); other currency codes leave the thumbs
     * as they are.
     */
    public static void initRangeBarRange(RangeBar range)
    {
		switch (SettingUtil.getInstance().getCurrency()) {
			case 0:
				range.setThumbIndices(0, rmbCount+rmbStart*2);
				break;
			case 1:
			case 2:
			case 3:
				range.setThumbIndices(0, dollarCount+dollarStart*2);
				break;
		}
    }
}

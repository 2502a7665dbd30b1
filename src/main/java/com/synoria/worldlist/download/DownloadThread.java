/*
 * Downloads one city's map archive on a background thread and reports each stage to the handler as
 * a message carrying a CityItemInfo state, the city ID and a size or byte offset. An unzip marker
 * pointing at an existing file ends the run at once. Otherwise update info comes from
 * UpdateManager or a built fallback link, and the code either asks for an app update, records a
 * new map version, or downloads. Downloads resume from a saved offset through an HTTP Range
 * header. stopDownload, called from another thread, changes mState so the read loop exits and
 * reports a pause.
 */
package com.synoria.worldlist.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.synoria.Utils;
import com.synoria.worldlist.cityinfo.CityItemInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class DownloadThread extends Thread {
	
	private static final String TAG = "DownloadThread";
	private static final int BUFFER_SIZE = 1024;
	
	private CityItemInfo mInfo = null;
	private Handler mHandler = null;
	private Activity mActivity = null;
	private volatile int mState = 4;  // used in different threads; 4 = downloading, 6 = cancelled
	/**
	 * Read only after the loop ends on a stop; when true, the partial file is deleted once the
	 * pause is reported.
	 */
	private boolean mIsDeleteFile = false;
	private String mLogFile = null;
	
	/**
	 * Static, so one UpdateManager is created lazily and shared by every download thread.
	 */
	private static UpdateManager mUpdateManager = null;
	
	public DownloadThread(CityItemInfo info, Handler hand, Activity act){
		mInfo = info;
		mHandler = hand;
		mActivity = act;
	}
	
	@Override
	public void run() {

		String strPath = Utils.getAppFolder(mActivity, mInfo.getPackageName()); 
		{
			File file = mActivity.getExternalFilesDir(null);
			if(file != null && file.exists())
				mLogFile = file.getAbsolutePath() + "/download.log";
		}
		writeLog("-------------start downloading(ver: " + Utils.getRealVersionCode(mActivity)+ ")-------------"); 
		
		// continue decompressing
		File tag = new File(strPath + "/" + "unzipping_tag");
		// The marker holds a file name relative to the app folder; if that file exists, no network
		// work is done and DOWNLOADED is sent with its full path. Read errors fall through to a
		// normal download.
		if (tag.exists()) 
		{
			 BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(tag));
				String filename = strPath + "/" + reader.readLine();
				reader.close();
				reader = null;
				File f = new File(filename);
				if(f.exists())
				{
					sendState(CityItemInfo.STATE_DOWNLOADED, 0, filename);
					return;
				}
			 } catch (IOException e) {
			 }
			 finally {
				 if(reader != null)
					 try {
						reader.close();
					 } catch (IOException e) {
					 }
			 }
		}
		if (!Utils.isNetworkOK(mActivity) || mInfo == null || mHandler == null || mActivity == null)
		{
			sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
			return;
		} 
		sendState(CityItemInfo.STATE_DOWNLOADCONNECTING, 0, null); // start downloading
		// Fetched only when the item has none yet; the main app package sends a different version
		// code than other packages.
		if (mInfo.getUpdateInfo() == null){
			if (null == mUpdateManager) 
				mUpdateManager = new UpdateManager();
			mInfo.setUpdateInfo(mUpdateManager.getUpdateInfo(mInfo.getPackageName(),
					Utils.getDeviceID(mActivity),
					mInfo.getPackageName().equals("com.synoria.worldlist") ? Utils.getRealVersionCode(mActivity) : Utils.getVersionCode(mActivity), 
					Utils.getMapVersion(mActivity, mInfo.getPackageName()),
					mActivity));
		}
		if(mInfo.getUpdateInfo() == null)
		{
			UpdateManager.UpdateInfo info = mUpdateManager.new UpdateInfo();
			String[] strs = mInfo.getPackageName().split("\\.");
			// The fallback needs a package name of exactly four dot-separated parts; anything else
			// ends as a pause if already stopped, or else as a failure.
			if(strs == null || strs.length != 4)
			{
				if (mState == 6)
					sendState(CityItemInfo.STATE_DOWNLOADPAUSED, 0, null);
				else
					sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
				return;
			}
			
			// For package a.foo.bar.d and version code 12, the link ends in foo_BAR_Chinese.zip
			// and the local file is foo_BAR_Chinese_12.zip.
			String strName = strs[1] + "_" + strs[2].toUpperCase() + "_Chinese.zip";
			// Type 2 is neither 1 nor 0, so it always reaches the download branch below.
			info.mUpdateType = 2;
			info.mDownloadLink = "http://download.mapsource.example/zip" + Utils.getVersionCode(mActivity) + "/" + strName;
			info.mDownloadFileName = strName.replace(".zip", "_" + Utils.getVersionCode(mActivity) + ".zip");
			info.mDescription = "";
			info.mVersion = String.valueOf(Utils.getVersionCode(mActivity));
			info.mTimeLess = 0;
			info.mInterval = 0;
			mInfo.setUpdateInfo(info);
		}

		if (mState == 6) {
			sendState(CityItemInfo.STATE_DOWNLOADPAUSED, 0, null);
	    } else {
	    // Types 1 and 0 apply only to packages other than the main app; the main app always
	    // downloads.
	    if (!mInfo.getPackageName().equals("com.synoria.worldlist") && mInfo.getUpdateInfo().mUpdateType == 1) {
	    	sendState(CityItemInfo.STATE_NEEDUPDATEAPK, 0, null);
	    } else if (!mInfo.getPackageName().equals("com.synoria.worldlist") && mInfo.getUpdateInfo().mUpdateType == 0) {
	    	try {
				// A non-numeric version throws and is reported as a failure instead of being
				// stored.
				int version = Integer.valueOf(mInfo.getUpdateInfo().mVersion);
				Utils.setMapVersion(mActivity, mInfo.getPackageName(), version);
				sendState(CityItemInfo.STATE_READYTOOPEN, 0, null);
			} catch (Exception e) {
				sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
			}
	    } else {
		File dir = new File(strPath);
		File file = new File(strPath + "/" + mInfo.getUpdateInfo().mDownloadFileName);
		
		int position = 0; // from 0
		String strTemp = Utils.getConfig(mActivity, mInfo.getPackageName() + "_progress");
		String strTmp = Utils.getConfig(mActivity, mInfo.getPackageName() + "_version");
		// If any condition fails or the saved offset does not parse, the transfer starts at byte
		// 0.
		if(strTemp.length() != 0 && String.valueOf(Utils.getVersionCode(mActivity)).equals(strTmp) && file.exists()) // resume only a partial file of the same version
		{
			try{
				position = Integer.valueOf(strTemp);
			} catch(Exception e) {
				position = 0;
			}
		}
		
		if (!dir.exists())
			dir.mkdirs();
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		
		BufferedInputStream inStream = null;
		RandomAccessFile outStream = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		try 
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUpdateInfo().mDownloadLink).openConnection();
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			
			// With a Range request, the server's content length counts only the remaining bytes,
			// so the offset is added back below.
			conn.setRequestProperty("Range", "bytes=" + position + "-");
			conn.connect();
			int nResponseCode = conn.getResponseCode();
			if (nResponseCode == HttpURLConnection.HTTP_PARTIAL || nResponseCode == HttpURLConnection.HTTP_OK) 
			{
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				
				// A stop during connecting is caught before anything is written; an unknown length
				// fails because the loop needs it to detect a stall.
				if(mState == 6) 
				{
					sendState(CityItemInfo.STATE_DOWNLOADPAUSED, 0, null);
					return;
				}
				else if(length == -1)
				{
					sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
					return;
				}

				// Resuming at 300000 with 700000 bytes remaining gives a total of 1000000, which
				// is shown and saved as the size.
				length += position;
				sendState(CityItemInfo.STATE_DOWNLOADSTARTED, length, null); // display file size
				Utils.setConfig(mActivity, mInfo.getPackageName() + "_version", String.valueOf(Utils.getVersionCode(mActivity)));
				Utils.setConfig(mActivity, mInfo.getPackageName() + "_size", String.valueOf(length));
			
				writeLog("file: " + mInfo.getUpdateInfo().mDownloadFileName);
			    writeLog("length: " + (length - position));
			    writeLog("start_pos: " + position);
			    writeLog("total_size: " + length);

				// rw mode plus the seek keeps the bytes already on disk and writes new ones after
				// them.
				outStream = new RandomAccessFile(file, "rw"); 	
				outStream.seek(position);
								
				inStream = new BufferedInputStream(is);
				
				boolean bError = false;
				boolean bCompleted = false;
				int nProgress = 0;
				int nTestCount = 0; // retry 10 seconds
				while(mState == 4) // mState is used in different threads. 
				{	
					// The check uses the value before incrementing, so it fires every 513 passes;
					// idle waits count as passes too.
					if(nProgress++ >= 8 * 64) // save progress every 512 loops
					{
						nProgress = 0;
						Utils.setConfig(mActivity, mInfo.getPackageName() + "_progress", String.valueOf(position));
						sendState(CityItemInfo.STATE_DOWNLOADING, position, null);
					}
					
					
					// With nothing buffered and bytes still expected, the loop sleeps 50 ms; 200
					// waits in a row (about 10 s) mean a stall, and any read resets the count.
					// Once position reaches length, read is called and returns -1 at end of
					// stream.
					if (inStream.available() == 0 && position < length)
					{
						if (nTestCount++ < 20 * 10) // 10s
							Thread.sleep(50);
						else
						{
							bError = true;
							break;
						}
					}
					else
					{
						int len = inStream.read(buffer, 0, BUFFER_SIZE);
						if (len == -1) // received all
						{
							bCompleted = true;
							break;
						}
						outStream.write(buffer, 0, len);
						position += len;
						nTestCount = 0; 
					}
				}  
				
				if (bError)
				{
					sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
				}
				else if (bCompleted)
				{
					// Clearing the resume keys means a later run starts from byte 0.
					Utils.removeConfig(mActivity, mInfo.getPackageName() + "_progress");
					Utils.removeConfig(mActivity, mInfo.getPackageName() + "_version");
					Utils.removeConfig(mActivity, mInfo.getPackageName() + "_size");
					sendState(CityItemInfo.STATE_DOWNLOADED, 0, strPath + "/" + mInfo.getUpdateInfo().mDownloadFileName);
					writeLog("download completed: " + position);
				}
				else
				{
					// stopped by stopDownload()
					sendState(CityItemInfo.STATE_DOWNLOADPAUSED, 0, null);
					if (mIsDeleteFile)
					{
						// Closing before delete, then nulling, keeps the finally block from
						// closing the file again.
						outStream.close();
						outStream = null;
						file.delete();
					}
					writeLog("download stopped: " + position + "\n\n");
				}
			}
			else
			{
				sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
			}
		} 
		catch (Exception e) 
		{
			// Any exception, including a failed connect or an interrupted sleep, ends as a
			// failure; saved progress keys stay for a later resume.
			sendState(CityItemInfo.STATE_DOWNLOADFAILED, 0, null);
			writeLog("download Failed: " + e.toString() + "\n\n");
		} 
		finally 
		{
			try {
				if (inStream != null)
					inStream.close();
				if (outStream != null)
					outStream.close();
			}catch(Exception e) { }
		}  
	    }
	    }
	}

	public void stopDownload(boolean isDeleteFile)
	{
		// mState is volatile, so the loop sees the change on its next pass and the thread reports
		// the pause itself.
		mState = 6;
		mIsDeleteFile = isDeleteFile;
	}
	
	private void sendState(int nState, int nProgress, Object obj)
	{
		if(mHandler != null)
		{
			Message msg = mHandler.obtainMessage(nState);
			// arg1 lets the handler tell which city a message belongs to.
			msg.arg1 = mInfo.getCityID();
			msg.arg2 = nProgress;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	private boolean writeLog(String strContent)
	{
		// Each line is stamped with local time and appended to the log file.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		Date curDate =  new Date(System.currentTimeMillis());
		String strTime = formatter.format(curDate);
		return Utils.writeFile(mLogFile, strTime + "\t- " + strContent + "\n", true);
		
	}
}

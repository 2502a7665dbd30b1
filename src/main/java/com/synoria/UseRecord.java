/*
 * Gathers one usage session in static fields and appends it as a comma-separated line to a file in
 * the app's external files directory. init must run first: it sets the file path and the start
 * time, and without it uninit writes nothing. The setters can be called in any order in between.
 * uninit then writes the line and clears the session, so the next session needs init again.
 */
package com.synoria;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;

public class UseRecord
{
	public static final String FILENAME = "9FF0BA17F8A04ED42A6AE0592ADBA618";
	private static String mRecordFilePath = null;
	private static boolean mhasRecordedInited = false;

	private static long mStartTime = 0;
	private static boolean mDownloadState = false;
	private static boolean mUnzipState = false;
	/**
	 * -2 stands until setMapCode runs, and uninit does not reset it.
	 */
	private static int mMapCode = -2;
	private static double mLongitude = 0f;
	private static double mLatitude = 0f;
	
	public static void init(Activity activity){
		if(!mhasRecordedInited){		
			File externalDir  = activity.getExternalFilesDir(null);
			
			if(externalDir != null && externalDir.exists()){
				mRecordFilePath = externalDir.getAbsolutePath() + "/" +  FILENAME;
			}
			else{
				mhasRecordedInited=false;
				return;
			}
						
			// This is in seconds, the same unit uninit uses for the end time.
			mStartTime = System.currentTimeMillis()/1000;
			mhasRecordedInited=true;			
		}
	}
		
	public static void setStartDownload(boolean started){
		mDownloadState = started;
	}
	
	public static void setUnzipFinish(boolean finished){
		mUnzipState = finished;
	}
	
	public static void setMapCode(int mapCode){
		mMapCode = mapCode;
	}
	
	public static void setLocation(double longitude, double latitude){
		mLongitude = longitude*57.0;
		mLatitude = latitude*57.0;
	}
	
	public static void uninit(int nVersionCode)
	{
		if(!mhasRecordedInited) return;
		
		// The fields run in this order: start, download flag, unzip flag, map code, longitude,
		// latitude, end time and version. For example, a started download that never finished
		// unzipping gives "1, 0" for the two flags.
		String strInfo = String.valueOf(mStartTime) + ", " +
				(mDownloadState ? "1, " : "0, ") + 
				(mUnzipState ? "1, " : "0, ") + 
				mMapCode + ", " + 
				mLongitude + ", " + 
				mLatitude + ", " +
				System.currentTimeMillis()/1000 + ", " +
				nVersionCode + "\n" ;
		
		try {
			// true opens the file for appending, so earlier lines are kept. A failed write is only
			// printed, and the state below is cleared anyway.
			FileOutputStream fileout = new FileOutputStream(mRecordFilePath,true);
			try {
				fileout.write(strInfo.getBytes());
				fileout.flush();
			} finally {
				fileout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mRecordFilePath = null;
		mhasRecordedInited=false;

		mStartTime = 0;
		mDownloadState = false;
		mUnzipState = false;
		mLongitude = 0f;
		mLatitude = 0f;
	}
}

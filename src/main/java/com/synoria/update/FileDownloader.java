/*
 * Splits one HTTP download into byte ranges, runs a DownloadThread per range into a shared .tmp
 * file, and reports combined progress to a caller's Handler. start measures the length on a
 * background thread and divides it into ranges. If the app version, thread count and file name
 * match the saved values, it restores the saved offsets from Utils config, then launches the
 * threads. Every thread message lands in mHandlerForAllThreads, which keeps per-range ThreadInfo,
 * saves offsets for resuming, retries failed ranges and renames the .tmp file once all finish. An
 * optional UploadLoad thread samples the downloaded size and periodically uploads a speed log.
 */
package com.synoria.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.synoria.map.Utils;
import com.synoria.utils.Debuglog;
import com.albetor.sdk.instrumentation.HttpInstrumentation;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;

/*****************************************************************************************************
 * 文件多线程下载类的核心处理类
 *****************************************************************************************************
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private static final String DOWNLOAD_FILE_SUFFIX = ".tmp";
	private static final int FLASH_INTERVAL = 10000;
	
	//参数
	private Activity mActivity = null;
    private String mDeviceID = null;	//获取设备号，用于标识LOG
    private String mPackageName = null; //包名，上传LOG时使用
    private int mVersionCode = 0;
	private URL  mURL = null;//要下载文件的网址
	private String mDestFilePath = null;//要存储的文件
	private Handler mHandler = null;
	private int mThreadCount = 0;
	private DownloadThread[] mThreads = null;
	private ThreadInfo[] mThreadInfo = null;
	private int mState = 0;
	private int mTotalLen = 0;
	private long mLastUpdateTime = 0;
	private boolean mFailed = false;
    private long mTimeLess = 0;//time less between server time and the local(device) time
    private int mInterval = -1;//the interval seconds of the upload-load speed interval.
    
    private UploadLoad mUploadLoadThread = null;
    private String mLogHead = null;
    private String mLogBody = null;
    private int mLastDownloadSizeKB = 0;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs this FileDownloader, so that
	 * thread needs a Looper, and all messages below are handled on it.
	 */
	private Handler mHandlerForAllThreads = new Handler()
	{
		public void handleMessage(Message msg){
			// Progress messages leave the recorded state alone; any other message is the new state
			// of thread arg1.
			if (msg.what != DownloadThread.MSG_PROCESS)
			{
				mThreadInfo[msg.arg1].mState = msg.what;
			}
			
			//检查所有线程的状态
			boolean isAllSame = true;
			// The overall state changes only when every range reports the same state. For example,
			// with 3 threads, STARTED from two of them does nothing until the third arrives.
			// MSG_PROCESS never matches, because ThreadInfo states only ever hold state codes.
			for( int index=0;index<mThreadCount;index++)
			{
				if ( mThreadInfo[index].mState != msg.what )
				{
					isAllSame = false;
				}
			}
			if ( isAllSame )//若所有线程下载状态都一样
			{
				mState = msg.what;
				if ( mState == DownloadThread.STATE_STARTED){
					//记录版本号，若app的VersionCode变化丢弃所有下载任务
					Utils.setConfig( "appVersion",String.valueOf(mVersionCode));
					//实现用于在线程的数变化后丢弃所有下载任务
					Utils.setConfig( "downloadThreadCount", String.valueOf(mThreadCount));
					// These keys, together with the per-range start and offset keys below, are
					// what start compares on the next run to decide whether the .tmp file can be
					// resumed.
					Utils.setConfig("mapFileName", getDownloadFileName());
					//实现用于在下载线程个数未变情况下相同线程正确续传，不同线程丢弃以前下载信息
					for( int index=0;index<mThreadCount;index++)
					{
						Utils.setConfig("downloadStartPos"+index, String.valueOf(mThreadInfo[index].mStartPos));
						Utils.setConfig("downloadProcess"+index, String.valueOf(mThreadInfo[index].mCurPos));
					}
					sendProcessMessage( DownloadThread.STATE_STARTED, mTotalLen,getDownloadSize(),null);
				}
				else if ( mState == DownloadThread.STATE_PAUSED)
				{
					sendProcessMessage( DownloadThread.STATE_PAUSED,getDownloadSize(), 0, null);
				}
				else if ( mState == DownloadThread.STATE_FINISHED)
				{
					// A final progress of the full length is sent before the rename. Clearing
					// appVersion makes the next start's resume check fail, so it begins afresh.
					sendProcessMessage( DownloadThread.MSG_PROCESS,mTotalLen,0, null);
					
					Utils.setConfig("appVersion", "");
					File f = new File( mDestFilePath+DOWNLOAD_FILE_SUFFIX);
					f.renameTo(new File(mDestFilePath) );
					sendProcessMessage( DownloadThread.STATE_FINISHED, mTotalLen,0,mDestFilePath);	
					
					if(mUploadLoadThread != null){
						mUploadLoadThread.stopUploadLog();
					}
				}
			}
			
			// Progress is recorded and saved at most once per 512 ms across all threads, and only
			// while the overall state is STARTED. Messages in between are ignored, so mCurPos can
			// lag the real file position.
			if ( msg.what == DownloadThread.MSG_PROCESS && mState == DownloadThread.STATE_STARTED )
			{
				if ( System.currentTimeMillis()-mLastUpdateTime > 512)//间隔512毫秒
				{
					mLastUpdateTime = System.currentTimeMillis();
					mThreadInfo[msg.arg1].mCurPos = msg.arg2;
					Utils.setConfig("downloadProcess"+msg.arg1, String.valueOf(mThreadInfo[msg.arg1].mCurPos));
					sendProcessMessage( DownloadThread.MSG_PROCESS, getDownloadSize(),0,null);
				}
			}
			else if ( msg.what == DownloadThread.STATE_FAILED )
			{
				// A failed range is restarted from its last recorded offset while its retry count
				// is 0 through 5, giving up to 6 retries, as long as the network is up and no
				// overall failure was declared. The 1-second sleep blocks this handler's thread.
				if ( mFailed == false && mThreadInfo[msg.arg1].mRetryCount <=5 && Utils.isNetworkOK(mActivity) == true)
				{
					mThreadInfo[msg.arg1].mRetryCount++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					mThreads[msg.arg1] = null;
					mThreads[msg.arg1] = new DownloadThread( msg.arg1, mURL, mDestFilePath+DOWNLOAD_FILE_SUFFIX
							,mThreadInfo[msg.arg1].mCurPos,mThreadInfo[msg.arg1].mEndPos,mHandlerForAllThreads);
					mThreads[msg.arg1].start();
				}
				else
				{
					// Otherwise every thread is told to fail and the caller gets a single FAILED
					// message; mFailed stops later failures from other ranges from repeating it or
					// retrying.
					setAllThreadsState(DownloadThread.STATE_FAILED);
					if ( mFailed == false)
					{
						mFailed = true;
						sendProcessMessage( DownloadThread.STATE_FAILED,getDownloadSize(), 0, null);
					}
				}
			}
		}
	}; 

	/**
	 * Only stores the arguments and sizes the arrays; the ThreadInfo and thread slots stay null
	 * until start's background thread fills them.
	 */
	public FileDownloader( Activity p, URL urlObj,String destFilePath, int threadCount, String deviceID,String packageName, int versionCode, long timeLess, int interval){
		this.mActivity = p;
		this.mURL = urlObj;
		this.mDestFilePath = destFilePath;
		this.mThreadCount = threadCount;
		mThreads = new DownloadThread[this.mThreadCount];
		mThreadInfo = new ThreadInfo[this.mThreadCount];
		this.mDeviceID = deviceID;
		this.mPackageName = packageName;
		this.mVersionCode = versionCode;
		this.mTimeLess = timeLess;
		this.mInterval = interval;
	}

	public void start( Handler hl)
	{
		this.mHandler = hl;
		if ( this.mActivity == null || this.mDeviceID == null || this.mPackageName == null ||this.mURL == null 
				|| this.mDestFilePath == null || this.mThreadCount < 0 || this.mHandler == null )
		{
			this.sendProcessMessage( DownloadThread.STATE_FAILED, getDownloadSize(), 0,null);
			return ;
		}

		// Measuring, dividing and launching run on a separate thread, so start returns at once.
		new Thread(){
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(mURL);
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					// An open range from byte 0 is requested only to read Content-Length;
					// getContentLength gives -1 when the server omits it.
					conn.setRequestProperty( "Range", "bytes=0-");
					mTotalLen = conn.getContentLength();
					conn.disconnect();
					// Example: 1000 bytes over 3 threads gives an average of 333, so the ranges
					// are 0-332, 333-665 and 666-999. The last end is set to the last byte so
					// it takes the remainder.
					int threadAveLen = (mTotalLen / mThreadCount );//平均每个线程处理的数据量
					//分别初始化每个线程信息
					for( int threadIndex=0; threadIndex < mThreadCount; threadIndex++)
					{
						mThreadInfo[threadIndex] = new ThreadInfo();
						mThreadInfo[threadIndex].mNum = threadIndex;
						mThreadInfo[threadIndex].mState = 0;
						mThreadInfo[threadIndex].mStartPos = threadIndex * threadAveLen;
						mThreadInfo[threadIndex].mCurPos = mThreadInfo[threadIndex].mStartPos;
						mThreadInfo[threadIndex].mEndPos = (threadIndex+1) * threadAveLen - 1;
						mThreadInfo[threadIndex].mRetryCount = 0;
					}
					mThreadInfo[mThreadCount-1].mEndPos = mTotalLen - 1;

					String appVersion = Utils.getConfig("appVersion");
					String downloadThreadCount = Utils.getConfig("downloadThreadCount");
					String destFileName = Utils.getConfig("mapFileName");
					String newFileName = getDownloadFileName();
					// Saved offsets are reused only if the stored app version, thread count and
					// file name all match this run, the .tmp file exists, and the name is neither
					// of the two excluded names. Otherwise the old .tmp file is deleted and every
					// range starts from its beginning.
					if( appVersion.equals(String.valueOf(mVersionCode))
							&& downloadThreadCount.equals( String.valueOf(mThreadCount))
							&& destFileName.length() != 0 && (new File( mDestFilePath+DOWNLOAD_FILE_SUFFIX)).exists() && newFileName.equals(destFileName) 
							&& !newFileName.equals("61u63f84c93dafb33ca130a879afecd3.zip") && !newFileName.equals("61u63f84c93dafb33ca130a879afecd3.apk"))
					{
						for( int i=0; i < mThreadCount; i++)
						{
							String startPosStr = Utils.getConfig("downloadStartPos"+i);
							// A saved offset is taken only when that range's saved start equals
							// the newly computed start, which fails if the total length changed.
							// An offset that cannot be parsed falls back to the range start.
							if ( startPosStr.equals(String.valueOf(mThreadInfo[i].mStartPos)) )
							{
								String temp = Utils.getConfig("downloadProcess"+i); 
								if ( temp.length() != 0)
								{
									try
									{
										mThreadInfo[i].mCurPos = Integer.valueOf(temp);
									}
									catch(Exception e)
									{
										mThreadInfo[i].mCurPos = mThreadInfo[i].mStartPos;
									}
								}
							}
						}
					}
					else
					{
						new File( mDestFilePath+DOWNLOAD_FILE_SUFFIX).delete();
					}
					// 开启线程下载
					for( int threadIndex=0; threadIndex < mThreadCount; threadIndex++)
					{
						mThreads[threadIndex] = new DownloadThread( mThreadInfo[threadIndex].mNum, mURL
								, mDestFilePath+DOWNLOAD_FILE_SUFFIX
								, mThreadInfo[threadIndex].mCurPos, mThreadInfo[threadIndex].mEndPos
								, mHandlerForAllThreads );
						mThreads[threadIndex].start();
					}
				} catch (Exception e2) {
					sendProcessMessage( DownloadThread.STATE_FAILED, getDownloadSize(),0, null);
				}
				//start upload download log.
				if(mInterval > 0){
					if(mUploadLoadThread == null){
						mUploadLoadThread = new UploadLoad();
						mUploadLoadThread.start();
					}
				}
			}
		}.start();
	}

	/**
	 * Threads stop at their next check and report PAUSED; once all have done so, the caller gets
	 * one PAUSED message carrying the downloaded size.
	 */
	public void pause()
	{
		this.setAllThreadsState( DownloadThread.STATE_PAUSED );
	}
	
	public void stop()
	{
		// Clearing the caller's Handler first silences every later message to it, including the
		// PAUSED that the threads then report.
		mHandler = null;
		this.setAllThreadsState( DownloadThread.STATE_PAUSED );
        if(mUploadLoadThread != null){
        	mUploadLoadThread.stopUploadLog();
        }
	}

	public int getState()
	{
		return mState;
	}
	
	private void setAllThreadsState(int state){
		for( int index=0;index<mThreadCount;index++)
		{
			if ( mThreads[index] != null )
			{
				mThreads[index].setCurState(state);
			}
		}
	}
	
	/**
	 * Sums each range's recorded offset minus its start, so the total lags by up to the 512 ms
	 * throttle. For example, ranges starting at 0 and 500 with offsets 200 and 650 give 350.
	 */
	private int getDownloadSize()
	{
		int downloadSize = 0;
		for( int index=0; index<mThreadCount; index++)
		{
			downloadSize += (mThreadInfo[index].mCurPos-mThreadInfo[index].mStartPos);
		}
		return downloadSize;
	}
	
	private void sendProcessMessage( int msgId, int msgArg1, int msgArg2, Object msgObj){
		Debuglog.d(TAG, String.valueOf(msgId));
		if ( this.mHandler != null)
		{
			Message msg = this.mHandler.obtainMessage(msgId);
			msg.arg1 = msgArg1;
			msg.arg2 = msgArg2;
			msg.obj = msgObj;
			this.mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Takes the text after the last separator; for example, "/sdcard/map/a.zip" gives "a.zip".
	 */
	private String getDownloadFileName()
	{
		String destFileName = "";
		String[] temp = mDestFilePath.split(File.separator);
		if ( temp != null )
		{
			destFileName = temp[temp.length-1];
		}
		return destFileName;
	}
	
	/**
	 * Per-range bookkeeping indexed by thread number; mCurPos is an absolute file offset, so a
	 * range's progress is mCurPos minus mStartPos.
	 */
	private class ThreadInfo{
		public int mNum;//线程号
		public int mState;//线程状态
		public int mStartPos;//开始下载位置
		public int mCurPos;//当前下载位置
		public int mEndPos;//结束下载位置
		public int mRetryCount;//重试次数
		public ThreadInfo(){
			this.mNum = 0;
			this.mState = 0;
			this.mStartPos = 0;
			this.mCurPos = 0;
			this.mEndPos = 0;
			this.mRetryCount = 0;
		}
	}
	
	/**
	 * Every 10 seconds, appends the KB downloaded since the previous sample to mLogBody. After
	 * mInterval seconds' worth of samples, it uploads the package name, current KB, start and end
	 * times and the samples, but only if some sample was positive.
	 */
	private class UploadLoad extends Thread {
	    
		private boolean mRunning = false;
	    @Override
		public void run() {
	    	super.run();
	    	
			Debuglog.d(TAG, "Log started");
			// Example: an interval of 60 gives 60000/10000 = 6 samples per upload; an interval
			// under 10 gives 0, so every sample ends a period.
			int uploadTimes = mInterval*1000/FLASH_INTERVAL;
			mLogHead = getServerTime();
			mLogBody = "";
			mLastDownloadSizeKB = getDownloadSize()/1024;
			
	    	boolean recorded = false;
	    	int count = 0;
	    	mRunning = true;
			while(mRunning) {
				try {
					Thread.sleep(FLASH_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				int ds = getDownloadSize()/1024;
				int result = ds-mLastDownloadSizeKB;
				mLogBody += "\n" + result;
    			mLastDownloadSizeKB = ds;

				if(result > 0){
					recorded = true;//find whether download or not
				}
				
				count ++;
				if(count >= uploadTimes){//upload will be uploaded when the interval-time is finished
	    			if(recorded){
	    				mLogHead = mPackageName + "\n" + ds + "\n"+ mLogHead+ "\n"+ getServerTime();//add package name when upload log;
	    			
	    				Utils.UploadBytes( "http://webservice.example/appdownload!uploadFile?DeviceID="+mDeviceID,( mLogHead + mLogBody ).getBytes());    				
	    			}

					Debuglog.d(TAG, mLogHead + mLogBody);

					mLogHead = getServerTime();
					mLogBody = "";
					mLastDownloadSizeKB = ds;
					recorded = false;
					count = 0;
				}
			}
			Debuglog.d(TAG, "Log ended");
		}
        
        /**
         * Clearing mRunning ends the loop, and interrupt wakes the current sleep early, so the
         * loop finishes its pass and exits. Clearing the outer field lets a later start create a
         * fresh logger.
         */
        public void stopUploadLog(){
        	mRunning = false;
        	if(mUploadLoadThread != null){
        		mUploadLoadThread.interrupt();
        		mUploadLoadThread = null;
        	}
        }
        
        /**
         * Device time shifted by mTimeLess, the offset passed to the constructor, formatted as
         * yyyy-MM-dd HH:mm:ss.
         */
        private String getServerTime(){
        	SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         	return myFmt.format(new Date(System.currentTimeMillis()+mTimeLess));
        }
	}
}

/*
 * Downloads one byte range of a URL into a shared file on its own thread. It sends an HTTP Range
 * header for just that range and writes at the range's offset through RandomAccessFile. Results go
 * out as Handler messages: what is a state code or MSG_PROCESS, and arg1 is the thread number.
 * Other threads steer it through setCurState, which run checks before starting and before each
 * read, so a PAUSED or FAILED set from outside ends the loop at the next check.
 */
package com.synoria.update;

import android.os.Handler;
import android.os.Message;

import com.synoria.utils.Debuglog;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.sdk.instrumentation.Instrumented;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

@Instrumented
public class DownloadThread extends Thread {
	private final static String TAG = "DownloadThread";
	//线程状态
	public final static int STATE_INITED =0;//初始化
	/**
	 * These state values double as Handler message codes, so a receiver reads the thread's state
	 * straight from msg.what.
	 */
	public final static int STATE_STARTED =1;//已启动
	public final static int STATE_PAUSED =2;//已暂停
	public final static int STATE_FINISHED =3;//已完成
	public final static int STATE_FAILED =4;//出错
	//消息类型
	public final static int MSG_PROCESS =5;//任务处理中
	//HTTP 操作常量
	private final static int BUFFER_SIZE = 1024;//缓冲区大小
	//类变量
	private volatile int mState = STATE_INITED;//线程当前状态
	private int mThreadNum = 0;//线程编号
	private URL mURL = null;//要下载文件的网址
	private File mDestFile = null;//要存储的目标文件
	private int mStartPosition = 0;//下载起始位置
	/**
	 * Inclusive last byte of the range; 0 stands for an open-ended range and gives a Range header
	 * with no end.
	 */
	private int mEndPosition = 0;//下载结束位置
	private Handler mHandler = null;

	public DownloadThread( int threadNum, URL urlObj,String destFilePath
			,int threadStartPos,int threadEndPos,Handler handler ) {
		this.mThreadNum = threadNum;
		this.mURL = urlObj;
		this.mDestFile = new File(destFilePath);
		this.mStartPosition = threadStartPos;
		this.mEndPosition = threadEndPos;
		this.mHandler = handler;
	}

	public void run() {
		// A start past the end is rejected only when the end is nonzero, since an end of 0 means
		// open-ended.
		if ( this.mURL == null || this.mDestFile==null || this.mStartPosition < 0
				|| this.mEndPosition < 0 || ( this.mStartPosition > this.mEndPosition && this.mEndPosition != 0 ) )  {
			this.mState = STATE_FAILED;
			this.sendProcessMessage( STATE_FAILED, 0, null );
			return;
		}
		InputStream is = null;
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		int readBytesCount = 0;
		int waitTimerCount = 0;
		int sendBuffCount = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(mURL);
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			String rangeEndStr = "";
			if ( this.mEndPosition != 0 )
			{
				rangeEndStr = String.valueOf(this.mEndPosition);
			}
			// Example: start 333 and end 665 give "bytes=333-665"; end 0 gives "bytes=333-".
			conn.setRequestProperty( "Range", "bytes=" + this.mStartPosition + "-" + rangeEndStr);
			//打开下载文件的随机读写文件
			raf = new RandomAccessFile(this.mDestFile,"rw");
			//设置起始位置
			raf.seek(this.mStartPosition);
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			// Checking and moving to STARTED under the same lock as setCurState keeps a pause or
			// failure set while the connection was opening from being overwritten by STARTED.
			synchronized (this) {
			if ( this.mState == STATE_PAUSED)
			{
				this.sendProcessMessage(STATE_PAUSED, 0, null);
				return ;
			}
			if ( this.mState == STATE_FAILED )
			{
				this.sendProcessMessage( STATE_FAILED, 0, null);
				return ;
			}
			this.mState = STATE_STARTED;
			}
			this.sendProcessMessage( STATE_STARTED, 0 , null);
			int imp = this.mStartPosition;
			while(imp <= this.mEndPosition)
			{
				if ( this.mState == STATE_PAUSED)
				{
					this.sendProcessMessage( STATE_PAUSED, 0,  null);
					break ;
				}
				if ( this.mState == STATE_FAILED )
				{
					this.sendProcessMessage( STATE_FAILED, 0,  null);
					break ;
				}
				// available() is polled instead of blocking in read so a pause is noticed even
				// when no data arrives. After 100 idle polls 100 ms apart, about 10 seconds, the
				// thread marks itself FAILED and the next pass reports it.
				if ( bis.available() == 0 )
				{
					//长时间无数据可读则视为出错
					if ( waitTimerCount++ >= 100 ){
						this.setCurState( DownloadThread.STATE_FAILED );
					}
					else{
						Thread.sleep(100);
					}
					continue ;
				}
				waitTimerCount = 0;
				readBytesCount = bis.read(buffer, 0, BUFFER_SIZE);
				if ( readBytesCount == -1 ) break;
				raf.write(buffer,0, readBytesCount);
				imp += readBytesCount;
				sendBuffCount++;

				// Progress goes out after every 128 reads, at most 128 KB with the 1024-byte
				// buffer. arg2 carries the absolute file offset imp, not a byte count.
				if ( sendBuffCount >= 128){//每读取128次缓冲区发送一次进度
					sendBuffCount = 0;
					this.sendProcessMessage( MSG_PROCESS, imp, null);
				}
			}
			if ( this.mState != STATE_PAUSED && this.mState != STATE_FAILED )
			{
				this.mState = STATE_FINISHED;
				this.sendProcessMessage( STATE_FINISHED, 0,  null);
			}
		} catch (Exception e) {
			this.mState = STATE_FAILED;
			this.sendProcessMessage( STATE_FAILED, 0, null);
		}finally{
			try {
				if ( bis != null ) bis.close();
				if ( is != null ) is.close();
				if ( raf != null ) raf.close();
			} catch ( Exception e2 ) { }
		}
	}

	/**
	 * Synchronized to pair with the block in run; mState is volatile, so the download loop sees
	 * the new value on its next check.
	 */
	public synchronized void setCurState( int curState)
	{
		this.mState = curState;
	}

	public int getCurState()
	{
		return this.mState;
	}

	/**
	 * arg1 always holds the thread number and arg2 the caller's value, which is a file offset for
	 * MSG_PROCESS and 0 otherwise. With no Handler, only the debug log is written.
	 */
	private void sendProcessMessage( int msgId, int msgArg1, Object msgObj)
	{
		Debuglog.d(TAG, String.valueOf(msgId));
		if ( this.mHandler != null)
		{
			Message msg = this.mHandler.obtainMessage(msgId);
			msg.arg1 = this.mThreadNum;
			msg.arg2 = msgArg1;
			msg.obj = msgObj;
			this.mHandler.sendMessage(msg);
		}
	}
}

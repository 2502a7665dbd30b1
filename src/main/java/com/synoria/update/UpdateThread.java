/*
 * Downloads one URL over HTTP GET into a local file on its own thread and posts start, progress,
 * finish and error messages to a Handler. The static volatile mState is shared with UpdateService.
 * run sets it to START, an outside setCurState(STATE_PAUSE) stops the copy loop, and run always
 * ends by setting FINISH. Because the state is static, it tracks a single download for the whole
 * process.
 */
package com.synoria.update;

import android.os.Handler;
import android.os.Message;

import com.synoria.utils.Debuglog;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.ndk.common.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

@Instrumented
public class UpdateThread extends Thread{
	private static final String TAG = "UpdateThread";
	public static final int MSG_DOWNLOAD_START = 1;
	public static final int MSG_DOWNLOAD_FINISH = 2;
	public static final int MSG_DOWNLOAD_ERROR = 3;
	public static final int MSG_DOWNLOAD_UPDATE = 4;
	
	/**
	 * Starts at 0 (STATE_INIT) until the first download or setCurState.
	 */
	private static volatile int mState ;
	public static final int STATE_INIT = 0;
	public static final int STATE_START = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_FINISH = 3;
	
	private Handler updateHandler;
	private String mFileAddr;
	private File mDestFile;
	/**
	 * A start of 0 means no Range header is sent; an end of -1 means the loop runs until the
	 * stream ends.
	 */
	private int mStartPosition = 0;
	private int mEndPosition = -1;
	private int mCurPosition = 0;
	
	private static final int BUFFER_SIZE = 4 * 1024;
	
	public UpdateThread(Handler updateHandler, final String addr, final String destFile){
		Debuglog.d(TAG, "UpdateRunnable"); 
		this.updateHandler = updateHandler;
		mFileAddr = addr;
		mDestFile = new File(destFile);
	}

	@Override
	public void run() {
		mState = STATE_START;
		if(updateHandler != null)
			Debuglog.d(TAG,"run_updateHandler");  
		
		int read = 0;
		byte data[] = new byte[BUFFER_SIZE];
		HttpURLConnection urlcon = null;
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		try 
    	{
			URL url= new URL(mFileAddr);		
			urlcon = (HttpURLConnection) HttpInstrumentation.openConnection(url);
			// 设置链接超时为5秒
			urlcon.setConnectTimeout(5 * 1000);
			urlcon.setRequestMethod("GET");
			if (mStartPosition != 0 ) {
				urlcon.setRequestProperty("Range", "bytes=" + mStartPosition + "-");
			}

			InputStream is = urlcon.getInputStream();
			bis = new BufferedInputStream(is);
			
			// HttpURLConnection returns -1 here when the server sends no length.
			int totalSize = urlcon.getContentLength();
			int lastUpdatePosition = 0;
			fos = new RandomAccessFile(mDestFile, "rw");
            // The file is emptied and written from offset 0, so each run rewrites it from scratch.
            fos.setLength(0);
            fos.seek(0);

            Message msg = updateHandler.obtainMessage();
			msg.what = MSG_DOWNLOAD_START;
			updateHandler.sendMessage(msg);

			// Stops at the end of the stream, at mEndPosition if one is set, or when a pause is
			// requested; the pause is checked only between 4 KB reads.
			while ((mEndPosition < 0 || mCurPosition < mEndPosition) && mState != STATE_PAUSE) {
				read = bis.read(data, 0, BUFFER_SIZE);
				if (read == -1) {
					break;
				} 
				fos.write(data, 0, read);//从输入流读数据然后写到文件流
				mCurPosition += read;
				// Reports only after more than 8% has arrived since the last report. For 1,000,000
				// bytes this needs at least 90,000 new bytes: 21 reads of 4096 (86,016) give 8,
				// and 22 reads (90,112) give 9. Each report then sleeps 500 ms.
				if ((mCurPosition - lastUpdatePosition)*100 / totalSize > 8) {
					lastUpdatePosition = mCurPosition;
					Message message = updateHandler.obtainMessage();
					message.what = MSG_DOWNLOAD_UPDATE;
					message.arg1 = mCurPosition;
					message.arg2 = totalSize;
					updateHandler.sendMessage(message);	
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}		
				}
			}
			// FINISH is sent only when the stream ended; a paused or limited loop leaves read ≥ 0
			// and sends neither finish nor error.
			if(read == -1){
				msg = updateHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_FINISH;
				updateHandler.sendMessage(msg);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sendError();
		} catch (ProtocolException e) {
			e.printStackTrace();	
			sendError();
		} catch (IOException e) {
			e.printStackTrace();
			sendError();
		}catch(Exception ex){
			Debuglog.d(TAG,"Exception:" + ex.getMessage()); 
			sendError();
		} finally {
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(bis);
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
		
		// Set on every exit path, so a PAUSE written by the service is replaced by FINISH once the
		// thread ends.
		mState = STATE_FINISH;
		Debuglog.d(TAG,"thread_stop");  
	}
	
	
	public static void setCurState(int stat)
	{
		Debuglog.d(TAG,"setCurState:" + stat); 
		mState = stat;
	}
	
	public static int getCurState()
	{
		return mState;
	}

	/**
	 * Unlike run, this checks for a null handler before sending.
	 */
	private void sendError() {
		if (updateHandler != null) {
			updateHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
		}
	}
}

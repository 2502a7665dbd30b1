/*
 * An Android service that starts and pauses UpdateThread downloads in response to start and stop
 * intents. Bound clients get the instance through ServiceBinder and register a Handler with
 * setHandler. The handler is captured when the thread is created, so it must be set before the
 * start intent for that download's messages to reach the client. Download state lives in
 * UpdateThread's static field rather than in this service.
 */
package com.synoria.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.synoria.utils.Debuglog;

public class UpdateService extends Service{
	private static final String TAG = "UpdateService";
	
	public static final String ACTION_START_UPDATE = "com.synoria.apk.start.update";
	public static final String ACTION_STOP_UPDATE = "com.synoria.apk.stop.update";
	public static final String FILEADDR = "com.synoria.update.fileaddr";
	public static final String DESTFILE = "com.synoria.update.destfile";
	
	private UpdateThread updateThread;
	
    private Handler mHandler;
	
	Binder serviceBinder = new ServiceBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Debuglog.d(TAG, "service onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debuglog.d(TAG, "onStartCommand");
		if(intent != null){
			// A start intent is ignored while the shared state is STATE_START, so a second request
			// cannot launch a parallel download.
			if(intent.getAction().equals(ACTION_START_UPDATE) && UpdateThread.getCurState() != UpdateThread.STATE_START)
			{
				String addr = intent.getStringExtra(FILEADDR);
				String destFile = intent.getStringExtra(DESTFILE);
				// Both extras are required; if either one is missing, nothing starts.
				if(addr != null && destFile != null)	//如果需要断点下载怎么做？？？？？？？？？？？？？？
				{
					updateThread = new UpdateThread(mHandler, addr, destFile);
					// The state is set before start() so that a start intent arriving before run()
					// begins is already refused.
					UpdateThread.setCurState(UpdateThread.STATE_START);
					updateThread.start();
				}
			}
			else if(intent.getAction().equals(ACTION_STOP_UPDATE))
			{
				// Pausing only raises the flag. The running thread sees it between reads and
				// exits, leaving the partial file in place; a later start truncates that file and
				// downloads again from byte 0.
				UpdateThread.setCurState(UpdateThread.STATE_PAUSE);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Debuglog.d(TAG, "service onbind");
		return serviceBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Debuglog.d(TAG, "service onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Debuglog.d(TAG, "service onDestroy");
	}
	
	public class ServiceBinder extends Binder{
		public UpdateService getService() {  
			return UpdateService.this; 
        } 
	}

	/**
	 * Affects only threads created after this call.
	 */
	public void setHandler(Handler updateHandler)
    {
    	mHandler = updateHandler;  
    	if(mHandler != null)
    		Debuglog.d(TAG, "UpdateService:handler");
    }

}

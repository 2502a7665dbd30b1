/*
 * Keeps the device's GPS on or off to match what the app is showing, by polling its state once a
 * second on a worker thread. actionStart and actionStop both deliver an intent through
 * startService, and onStart either launches the polling thread or sets the stop flag the thread
 * watches. While the app is in the background, GPS is kept only during navigation. In the
 * foreground, a visible map-style screen on an unlocked device turns GPS on. bNavigation and bMap
 * are static flags that the loop reads on every tick; nothing in this class writes them.
 */
package com.synoria.services;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.synoria.map.BaseMapActivity;
import com.synoria.map.ImageTextActivity;
import com.synoria.map.MapActivity;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.login.R;

public class AppStatusService extends Service {

	private static final String ACTION_START = "action start";
	private static final String ACTION_STOP = "action stop";
	public static boolean bNavigation = false;
	public static boolean bMap = false;
	/**
	 * Written by onStart on the main thread and read by the worker loop, hence volatile; it starts
	 * true so the first start request launches a thread.
	 */
	private volatile boolean isStop = true;
	/**
	 * Makes the continue-navigation prompt play once per background stretch; it is reset whenever
	 * a tick finds the app in the foreground.
	 */
	private boolean bSpeak = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public static void actionStart() {
		Intent intent = new Intent(SynoriaApplication.getInstance(),AppStatusService.class);
		intent.setAction(ACTION_START);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	
	/**
	 * Stopping also goes through startService, so the request reaches onStart and clears the loop
	 * flag rather than destroying the service directly.
	 */
	public static void actionStop(){
		Intent intent = new Intent(SynoriaApplication.getInstance(),AppStatusService.class);
		intent.setAction(ACTION_STOP);
		SynoriaApplication.getInstance().startService(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String action;
		// A null intent, or one without an action, is handled as a start request.
		if(intent != null && intent.getAction() != null){
			action = intent.getAction();
		}
		else{
			action = ACTION_START;
		}
		if(action.equals(ACTION_STOP)){
			// A stop while already stopped does nothing; otherwise the worker exits the next time
			// the while condition is checked, which can be after one more sleep and tick.
			if(isStop){
				return;
			}
			isStop = true;
			stopSelf();
			return;
		}
		if(intent == null || action.equals(ACTION_START)){
			// A repeated start while the loop is running is ignored, so only one polling thread
			// exists at a time.
			if(!isStop){
				return;
			}
			isStop = false;

			Thread statusThread = new Thread(){

				@Override
				public void run() {
					try {
						while(!isStop){
							//每隔1秒检测程序状态  
					        Thread.sleep(1000);
					        // Every path in this branch ends in continue, so the foreground checks
					        // below only run while the app is in the foreground.
					        if(SynoriaApplication.isBackgroud){
					        	if(bNavigation){
					        		if(bMap || ((KeyguardManager) SynoriaApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()){
					        			continue;
					        		}else{
					        			LocationService.actionStartGps();
					        			if (!bSpeak) {
											SynoriaApplication.m_topWnd.JavaSpeak(getString(R.string.sNavigationContinue), 0);
											bSpeak = true;
										}
					        			continue;
					        		}
					        		
								}else{
									LocationService.actionStopGps();
									continue;								
								}
					        	
					        }
					        // Reaching here means the app is in the foreground, so the next
					        // background stretch may speak the prompt again.
					        bSpeak = false;
					        Activity activity = ActivityUtils.getTopActivity();
					        if(activity instanceof MapActivity){
					        	MapActivity mapActivity  = (MapActivity)activity;
					        }
					        if((activity instanceof BaseMapActivity || activity instanceof MapActivity || activity instanceof ImageTextActivity)
					        		&& !((KeyguardManager) SynoriaApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()){
					        	if(bNavigation){
					        		LocationService.actionStartGps();
								}else{
									LocationService.actionStartGps();
								}
					        	continue;
					        }
					        // Reached when no map-style screen is on top or the keyguard is up;
					        // GPS is stopped unless navigating or MapActivity is on top, for
					        // example behind the lock screen.
					        if(bNavigation || activity instanceof MapActivity){

					        }else{
					        	LocationService.actionStopGps();
					        }
						}
					
					} catch (Exception e) {
						e.printStackTrace();
				}
				}
			};
			statusThread.start();
		}
			
	}	
}

/*
 * Relays each received broadcast to the GpsListener given at construction, so registering code
 * handles GPS intents itself; with a null listener the broadcast is dropped.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPSBroadcastReceiver extends BroadcastReceiver {
	private GpsListener gpsListener;
	
	public GPSBroadcastReceiver(GpsListener location) {
		this.gpsListener = location;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (gpsListener != null) {
			gpsListener.onGpsReceive(context, intent);
		}
	}
	
	public interface GpsListener {
		public void onGpsReceive(Context context, Intent intent);
	}
}

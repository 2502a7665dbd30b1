package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives LocationService's "com.synoria.buz.action.gps.status.change" and passes on its
 * "gpsstatude" extra: 1 located, 0 no fix, -1 location off.
 */
public class GpsStatusChangeReceiver extends BroadcastReceiver {

	private final GpsStatueChangeListener listener;

	public GpsStatusChangeReceiver(GpsStatueChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null && intent != null) {
			listener.gpsStatueChange(intent.getIntExtra("gpsstatude", 0));
		}
	}

	public interface GpsStatueChangeListener {
		void gpsStatueChange(int gpsStatue);
	}
}

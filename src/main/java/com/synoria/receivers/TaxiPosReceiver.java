package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the taxi position updates ("com.synoria.action.taxiposition", extras posx and posy)
 * and passes them to the listener.
 */
public class TaxiPosReceiver extends BroadcastReceiver {

	private final TaxiPosListener listener;

	public TaxiPosReceiver(TaxiPosListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onReceive(context, intent);
		}
	}

	public interface TaxiPosListener {
		void onReceive(Context context, Intent intent);
	}
}

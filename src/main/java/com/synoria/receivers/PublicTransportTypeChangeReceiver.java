package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "com.action.public.transport.type.cahnge", sent when the allowed public transport
 * types change, and passes it to the listener.
 */
public class PublicTransportTypeChangeReceiver extends BroadcastReceiver {

	private final ChangeListener listener;

	public PublicTransportTypeChangeReceiver(ChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onReceive(context, intent);
		}
	}

	public interface ChangeListener {
		void onReceive(Context context, Intent intent);
	}
}

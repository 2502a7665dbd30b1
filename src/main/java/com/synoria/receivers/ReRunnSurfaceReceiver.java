package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "re_runn_surface", the request to re-attach the map surface, and tells the map screen.
 */
public class ReRunnSurfaceReceiver extends BroadcastReceiver {

	private final ReRunnSurfaceListener listener;

	public ReRunnSurfaceReceiver(ReRunnSurfaceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onReRefresh();
		}
	}

	public interface ReRunnSurfaceListener {
		void onReRefresh();
	}
}

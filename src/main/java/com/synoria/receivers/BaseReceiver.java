/*
 * Forwards each broadcast it receives to the listener given to the constructor, so registering
 * code can handle any intent without subclassing; with a null listener the broadcast is dropped.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {
	private BaseReceiverListener baseChangeListener;
	
	public BaseReceiver(BaseReceiverListener location) {
		this.baseChangeListener = location;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (baseChangeListener != null) {
			baseChangeListener.onChange(context, intent);
		}
	}
	
	public interface BaseReceiverListener {
		public void onChange(Context context, Intent intent);
	}
}

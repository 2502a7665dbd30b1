/*
 * Connection listener that, on every successful connection, asks MessageLogic to resend messages
 * using the stored Context; close and failure events do nothing.
 */
package com.dravifen.utils;

import android.content.Context;

import com.dravifen.logic.MessageLogic;
import com.dravifen.manager.ConnectionListener;

public class CheckConnectionListener implements ConnectionListener {

	private Context context;
	
	public CheckConnectionListener(Context context){
		this.context = context;
	}
	
	public void connectionSuccessful() {
		MessageLogic.getInstance().reSendMsgs(context);
	}

	public void connectionClosed() {
		
	}

	public void connectionFailed(Exception e) {
		
	}
}

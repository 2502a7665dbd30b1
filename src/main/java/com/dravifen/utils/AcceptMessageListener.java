/*
 * Receives incoming socket messages and hands each chat Message to MessageLogic for handling,
 * while null input and every other BaseMsg kind are ignored.
 */
package com.dravifen.utils;

import android.content.Context;

import com.dravifen.logic.MessageLogic;
import com.dravifen.manager.MessageListener;
import com.dravifen.socketoperatebean.BaseMsg;
import com.dravifen.socketoperatebean.Message;

public class AcceptMessageListener implements MessageListener {

	private Context context;
	
	public AcceptMessageListener(Context context) {
		super();
		this.context = context;
	}


    public void processMessage(BaseMsg message) {
    	if (message==null) {
			return;
		}
		// Only Message instances reach MessageLogic, so response types pass through with no
		// effect.
		if (message instanceof Message) {
			Message acceptMessage = (Message)message;
			MessageLogic.getInstance().dealChatMsg(context, acceptMessage, true, true, true);
		}
    }
}

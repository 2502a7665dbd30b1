/*
 * Resends pending messages when the server answers pings. A true allPingsSuccesful starts a new
 * thread that logs and resends unsent single, group and call-center messages, so the ping callback
 * does not wait on sending. A false value does nothing.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;

import org.jivesoftware.smackx.ping.PingSuccessListener;

public class ChatPingSuccessListener implements PingSuccessListener {

	@Override
	public void pingSuccess(boolean allPingsSuccesful) {
		if (allPingsSuccesful) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Debuglog.i("asmack", "ping-success-resend message--");
					Tools.addReconnectListenerlog("ping-success-resend message--");
					ChatLogic.getInstance().reSendMsgs();
					MultiChatLogic.getInstance().reSendMultiMsgs();
					CallCenterLogic.getInstance().reSendCallcenterMsgs();
				}
			}).start();		
		}		
	}
}

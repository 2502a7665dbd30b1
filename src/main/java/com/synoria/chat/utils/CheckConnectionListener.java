/*
 * Handles Smack XMPP connection events for the chat client. Errors and reconnect results are
 * written to a reconnect log and a debug log. A stream conflict closes the connection; for a
 * logged-in user it also clears notifications, shows an alert and writes a logout log. A
 * successful reconnect re-runs a pending session-history request. It then resends queued
 * one-to-one, multi-chat and call-center messages, announces availability and fetches offline
 * messages on a background thread.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

public class CheckConnectionListener implements ConnectionListener {
	private String TAG =CheckConnectionListener.class.getSimpleName();

	@Override
	public void connectionClosed() {
		
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Tools.addReconnectListenerlog("connectionClosedOnError="+e.getMessage()+",networkInfo="+Tools.getNetworkInfo());
		Debuglog.i(TAG, "connectionClosedOnError="+e.getMessage()+",networkInfo="+Tools.getNetworkInfo());
		// Session-history retrieval is cancelled on every error, not only on conflicts.
		HistoryRecordLogic.getInstance().cancelGetSessionHistory();
		// a stream conflict means the account was logged in elsewhere
		if("stream:error (conflict)".equals(e.getMessage()))
		{
			XmppTools.closeConnected(false);
	
			// A user id above zero counts as logged in; at zero or below, only the connection is
			// closed.
			if (SettingUtil.getInstance().getUserId() > 0) {
				Tools.cancelAllNotification(SynoriaApplication.getInstance());
				Debuglog.i("forcelogout", "connectionClosedOnError");
				HttpServicesImp.getInstance().showAlert();
				Tools.addLogoutLog("forcelogout connectionClosedOnError");
			}
	
		}else if(e.getMessage() != null && e.getMessage().contains("Connection timed out")){
			
		}
	
	}

	@Override
	public void reconnectingIn(int seconds) {
		
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Tools.addReconnectListenerlog("reconnectionFailed exception="+e.getMessage());
		Debuglog.i(TAG, "reconnectionFailed exception="+e.getMessage());
		
	}

	@Override
	public void reconnectionSuccessful() {
		Tools.addReconnectListenerlog("reconnectionSuccessful");
		Debuglog.i(TAG, "reconnectionSuccessful");
		// The flag is reset to 0 before the request, so a later reconnect repeats it only if the
		// flag is set to 1 again.
		if(SettingUtil.getInstance().getHistorySessionStatus()==1){
			SettingUtil.getInstance().setHistorySessionStatus(0);
			HistoryRecordLogic.getInstance().getSessionHistoryByStatus();
		}
		// The first exception in this block stops the steps after it and is only printed, so a
		// failed resend skips the presence and offline-message steps.
		SynoriaApplication.fixedThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ChatLogic.getInstance().reSendMsgs();
					MultiChatLogic.getInstance().reSendMultiMsgs();
					CallCenterLogic.getInstance().reSendCallcenterMsgs();
					Presence presence = new Presence(Presence.Type.available);
					SynoriaApplication.xmppConnection.sendPacket(presence);
					new OfflineMessageManager(SynoriaApplication.xmppConnection).getMessages();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

}

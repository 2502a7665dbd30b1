package com.synoria.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synoria.chat.utils.ChatLoginUtil;
import com.synoria.chat.utils.Const;
import com.synoria.utils.SynoriaApplication;

/**
 * Starts the chat session for the screen that waits on it (InitChatLoginActivity): off the main
 * thread it asks the chat to log in (ChatLoginUtil.startChat) and waits for it, then broadcasts
 * Const.ACTION_IS_LOGIN_SUCCESS with "isLoginSuccess" telling whether the session is logged in,
 * and stops.
 */
public class MsfService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					ChatLoginUtil.getInstance().startChat().get();
					success = SynoriaApplication.xmppConnection != null
							&& SynoriaApplication.xmppConnection.isAuthenticated();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent result = new Intent(Const.ACTION_IS_LOGIN_SUCCESS);
				result.putExtra("isLoginSuccess", success);
				sendBroadcast(result);
				stopSelf(startId);
			}
		}, "chat-login").start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Turns a failed server ping into a connection error on SynoriaApplication.xmppConnection, so it
 * follows the same path as a dropped connection.
 */
package com.synoria.chat.utils;

import com.synoria.utils.SynoriaApplication;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ping.PingFailedListener;

public class ChatPingFailedListener implements  PingFailedListener {

	@Override
	public void pingFailed() {
		XMPPException exception = new XMPPException("ping server failed");
		SynoriaApplication.xmppConnection.notifyConnectionError(exception);
		
	}
}

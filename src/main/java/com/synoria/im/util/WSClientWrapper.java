/*
 * Wraps the Java-WebSocket client with RFC 6455 framing (Draft_6455). Each callback only writes an
 * error-level log line and keeps no state, so connecting, sending and handling messages are left
 * to the caller through the inherited methods.
 */
package com.synoria.im.util;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 封装一层 WebSocketClient，回调中只打印日志。
 */
public class WSClientWrapper extends WebSocketClient {

	public WSClientWrapper(URI serverUri) 
	{
		super(serverUri, new Draft_6455());
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) 
	{
		Log.e("WSClientWrapper", "onOpen()");
	}

	@Override
	public void onMessage(String message) 
	{
		Log.e("WSClientWrapper", "onMessage()");
	}

	@Override
	public void onClose(int code, String reason, boolean remote) 
	{
		Log.e("WSClientWrapper", "onClose()");
	}

	@Override
	public void onError(Exception ex) 
	{

		Log.e("WSClientWrapper", "onError()");
	}
	
}

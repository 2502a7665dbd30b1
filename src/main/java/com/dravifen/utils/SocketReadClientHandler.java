/*
 * Inbound Netty handler that turns each text frame from the server into a typed message and routes
 * it to the listeners and collectors registered on the CustomerClient singleton. A frame of
 * exactly "p" is answered with "q" and not parsed. Any other frame is read as JSON, and its "type"
 * field picks the Gson target class. Message objects go to the MessageListeners, and every other
 * result goes to the MessageCollectors. Channel loss and exceptions set the client's connection
 * flag to false, and only loss notifies the ConnectionListeners.
 */
package com.dravifen.utils;

import android.util.Log;

import com.dravifen.CustomerClient;
import com.dravifen.manager.ConnectionListener;
import com.dravifen.manager.MessageCollector;
import com.dravifen.manager.MessageListener;
import com.dravifen.socketoperatebean.BaseMsg;
import com.dravifen.socketoperatebean.BaseMsgResponse;
import com.dravifen.socketoperatebean.BindSession;
import com.dravifen.socketoperatebean.BindSessionResponse;
import com.dravifen.socketoperatebean.HistoryMsgResponse;
import com.dravifen.socketoperatebean.Message;
import com.dravifen.socketoperatebean.MessageResponse;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Collection;
import java.util.Date;

import org.json.JSONObject;

/**
 * Sharable lets one instance sit in several pipelines; the handler holds no fields, so all state
 * lives in CustomerClient.
 */
@ChannelHandler.Sharable
public class SocketReadClientHandler extends SimpleChannelInboundHandler<String>{

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        System.out.println("激活时间是："+new Date());
        System.out.println("HeartBeatClientHandler channelActive");
        // Passes the active event on to the next handler; without this, later handlers would never
        // see it.
        ctx.fireChannelActive();
    }
    
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
    	System.out.println("停止时间是："+new Date());
        System.out.println("HeartBeatClientHandler channelInactive");
        // The flag is cleared before the listeners run, so a listener that checks the client
        // already sees it as disconnected.
        CustomerClient.getInstance().setConnection(false);
		Collection<ConnectionListener> connectionListeners = CustomerClient.getInstance().getConnectionListeners();
		for (ConnectionListener connectionListener : connectionListeners) {
			connectionListener.connectionClosed();
		}
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    		throws Exception {
    	// The superclass forwards the exception down the pipeline before the connection flag is
    	// cleared.
    	super.exceptionCaught(ctx, cause);
    	CustomerClient.getInstance().setConnection(false);
    	Log.i("customerServer","exceptionCaught="+cause.getMessage());
    }
    
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {

		Log.i("customerServer", "accept message="+msg);
		// This exact one-character frame is answered directly and skips JSON parsing and dispatch.
		if (msg.equals("p")) {
			ctx.writeAndFlush("q");
		}else{
		
		// A frame that is not valid JSON makes the JSONObject constructor throw, which goes to
		// exceptionCaught.
		JSONObject jsonObject = new JSONObject(msg);
		String type = jsonObject.optString("type");
		BaseMsg response = null;
		Gson gson = new Gson();
		// A missing or unknown type matches no case, so response stays null and that null is then
		// handed to the collectors.
		switch (type) {
		case CustomerServiceConstant.MESSAGE_TYPE_BIND_SESSION:
			response = gson.fromJson(msg, BindSession.class);
			break;
		case CustomerServiceConstant.MESSAGE_TYPE_BIND_SESSION_RESPONSE:
			response = gson.fromJson(msg, BindSessionResponse.class);
			break;
		case CustomerServiceConstant.MESSAGE_TYPE_MESSAGE:
			response = gson.fromJson(msg, Message.class);
			break;
		case CustomerServiceConstant.MESSAGE_TYPE_MESSAGE_RESPONSE:
			response = gson.fromJson(msg, MessageResponse.class);
			break;
		case CustomerServiceConstant.MESSAGE_TYPE_BASE_MESSAGE_RESPONSE:
			response = gson.fromJson(msg, BaseMsgResponse.class);
			break;
		case CustomerServiceConstant.MESSAGE_TYPE_HISTORY_MESSAGE_RESPONSE:
			response = gson.fromJson(msg, HistoryMsgResponse.class);
			break;

		default:
			break;
		}
		
		// Only chat messages go to MessageListeners; bind, response and history results go to
		// MessageCollectors.
		if (response instanceof Message) {
			Collection<MessageListener> messageListeners = CustomerClient.getInstance().getMessageListeners();
			for (MessageListener messageListener : messageListeners) {
				messageListener.processMessage(response);
			}
		}else{
			Collection<MessageCollector> messageCollectors = CustomerClient.getInstance().getMessageCollectors();
			for (MessageCollector messageCollector : messageCollectors) {
				messageCollector.processPacket(response);
			}
		}
		
		}
	}
}

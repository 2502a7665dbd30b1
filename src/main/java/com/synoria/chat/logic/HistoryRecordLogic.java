/*
 * Fetches chat history and the conversation list from an XMPP server with custom "history" IQ
 * requests, stores the parsed messages in the local single, group and call-center databases, and
 * builds the conversation rows for them. Each request places a JSON body inside a history element
 * whose action attribute names the operation. It then waits for the reply matched by packet ID and
 * yields the reply's result string or null. The parse methods turn a JSON array of records into
 * message beans and insert those whose client message ID is not yet stored. The get...Records
 * methods combine local paging with server fetches. A conversation-list fetch runs on a
 * single-thread executor, tracks its progress in the history session status held by SettingUtil,
 * and can be stopped with cancelGetSessionHistory.
 */
package com.synoria.chat.logic;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.synoria.chat.synoriaIQ.HistoryIQ;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import com.login.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as one shared instance obtained through getInstance, since the constructor is private; its
 * only mutable state is the executor and collector of a running session fetch.
 */
public class HistoryRecordLogic {

	/**
	 * Set lazily by getInstance; being public, it can be read directly but is null before the
	 * first getInstance call.
	 */
	public static HistoryRecordLogic instance;
	/**
	 * Collector of the pending conversation-list request, saved by getSessionHistoryRecords so
	 * cancelGetSessionHistory can cancel it; null before any fetch and after a cancel.
	 */
	private PacketCollector sessionCollector;
	private HistoryRecordLogic(){
		
	}
	
	/**
	 * The lock is taken only while the field is still null, and the second null check inside it
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static HistoryRecordLogic getInstance(){
		if(instance == null)
			synchronized (HistoryRecordLogic.class) {
				if(instance == null){
					instance = new HistoryRecordLogic();
				}
			}
		return instance;
	}
	
	/**
	 * Sends a getMessage history request and blocks the calling thread for up to 20000 ms (20
	 * seconds) waiting for the reply, so it must not run on the UI thread. Callers in this class
	 * pass 1 as type for single chats and 2 for groups and call centers. Returns the reply's
	 * result string, or null when not connected, on timeout, when the reply is not a HistoryIQ, or
	 * when it carries an error.
	 */
	public String getHistoryRecords(final int limit, final String from, final int type, final int size){
		try {
			if(XmppTools.isConnected()){
				final JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("limit", limit);
					jsonObject.put("from", from);
					jsonObject.put("type", type);
					jsonObject.put("size", size);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
					// The JSON text goes straight into the history element as character content;
					// jsonObject is captured by the anonymous class and serialized each time
					// getChildElementXML is called.
					IQ iq = new IQ() {
					@Override
					public String getChildElementXML() {
						StringBuffer xml = new StringBuffer();
						xml.append("<" + "history");
						xml.append(" xmlns=\"" + "com.synoria.history" + "\" action=\"getMessage\">");
						xml.append(jsonObject.toString());
						xml.append("</history>");
						return xml.toString();
					}
				};
				iq.setType(IQ.Type.GET);
				iq.setFrom(SynoriaApplication.xmppConnection.getUser());
				// The collector is created before sendPacket so a fast reply is not missed; it
				// accepts only packets whose ID equals this request's ID.
				PacketCollector iqCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
				SynoriaApplication.xmppConnection.sendPacket(iq);
				Object reply = iqCollector.nextResult(20000);
				// Cancelling removes the collector from the connection whether or not a reply
				// arrived, so it stops gathering packets.
				iqCollector.cancel();
				// No reply within the timeout, or a reply of another packet type, becomes null
				// here and leads to a null return.
				HistoryIQ respnse = reply instanceof HistoryIQ ? (HistoryIQ) reply : null;
				
				if (respnse == null ) {
					return null;
				} else if (respnse.getError() != null) {
					return null;
				} else {
					return respnse.getResult();
				}
				
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same round trip as getHistoryRecords, but with action getMessageCallCenter and a
	 * callcenterID key in place of type; it also blocks up to 20 seconds and returns null on
	 * disconnect, timeout, error or a reply that is not a HistoryIQ.
	 */
	public String getPrivateCallcenterHistoryRecords(final int limit, final String from, final long callcenterId, final int size){
		try {
			if(XmppTools.isConnected()){
				final JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("limit", limit);
					jsonObject.put("from", from);
					jsonObject.put("callcenterID", callcenterId);
					jsonObject.put("size", size);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
					IQ iq = new IQ() {
						@Override
						public String getChildElementXML() {
							StringBuffer xml = new StringBuffer();
							xml.append("<" + "history");
							xml.append(" xmlns=\"" + "com.synoria.history" + "\" action=\"getMessageCallCenter\">");
							xml.append(jsonObject.toString());
							xml.append("</history>");
							return xml.toString();
						}
				};
				iq.setType(IQ.Type.GET);
				iq.setFrom(SynoriaApplication.xmppConnection.getUser());
				PacketCollector iqCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
				SynoriaApplication.xmppConnection.sendPacket(iq);
				// Cast only to IQ so the error check works for any IQ reply; the HistoryIQ check
				// below decides whether a result can be read.
				IQ respnse = (IQ) iqCollector.nextResult(20000); 
				iqCollector.cancel();

				if (respnse == null ) {
					return null;
				} else if (respnse.getError() != null) {
					return null;
				} else {
					if(respnse instanceof HistoryIQ){
						return ((HistoryIQ)respnse).getResult();
					}
					return null;
				}

			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null for an empty array or for text that is not a JSON array; records whose
	 * properties fail to parse are left out, and every other record is stored by parseSingleRecord
	 * as it is read.
	 */
	public List<ChatMsgBean> parseSingleHistorys(String historyJson){
		List<ChatMsgBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(historyJson);
			if(jsonArray.length() > 0){
				list = new ArrayList<ChatMsgBean>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					ChatMsgBean chatMsgBean = parseSingleRecord(object);
					if(chatMsgBean != null)
						list.add(chatMsgBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds a single-chat bean from one server record and inserts it into the chat database
	 * unless that clientmsgid is already stored; the bean is returned in both cases. It returns
	 * null only when properties is not valid JSON. The user ID is the part of the from JID before
	 * "@", so "1234@host/res" gives 1234. A non-numeric prefix throws NumberFormatException, which
	 * is not caught here and propagates to the caller.
	 */
	public ChatMsgBean parseSingleRecord(JSONObject object){
		String clientmsgid = object.optString("clientmsgid");
		String content = object.optString("content");
		long createTime = object.optLong("createtime");
		String id = object.optString("id");
		String to = object.optString("to");
		String from = object.optString("from");
		String properties = object.optString("properties");
		try {
			JSONObject propertiesObject = new JSONObject(properties);
			
			long clientTime = propertiesObject.optLong("clientTime", 0);
			long time = 0;
			String msgType = propertiesObject.optString("msgType");
			String fromNickName = propertiesObject.optString("fromNickName");
			String imgUrl = propertiesObject.optString("fromImgUrl");
			ChatMsgBean msgBean = new ChatMsgBean();
			msgBean.setContent(content);
			msgBean.setType(msgType);
			msgBean.setBak8(id);
			msgBean.setMessageId(clientmsgid);
			// The local user is always written as the receiver; the branch below puts the other
			// party in the sender fields, whichever side actually sent the message.
			msgBean.setToUserId(SettingUtil.getInstance().getUserId());
			msgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			msgBean.setSendStatus(1);
			msgBean.setIsReaded(1);
			long fromUserId = Long.parseLong(from.split("@")[0]);
			long selfUserId = SettingUtil.getInstance().getUserId();
			// When the current user sent the record, isComing is 1 and the sender fields hold the
			// peer taken from the to JID, with an empty nickname; the time is clientTime unless it
			// is 0, in which case createtime is used.
			if(fromUserId == selfUserId){
				msgBean.setIsComing(1);
				String toUserId = to.split("@")[0]; 
				msgBean.setFromUserId(Long.parseLong(toUserId));
				msgBean.setFromUserNickName("");
				msgBean.setDownLoadMode(1);
				if(clientTime != 0)
					time = clientTime;
				else
					time = createTime;
				msgBean.setTime(time);
			}else{
				msgBean.setIsComing(0);
				msgBean.setFromUserId(fromUserId);
				msgBean.setFromUserNickName(fromNickName);
				msgBean.setVoiceReaded(1);
				msgBean.setFromUserImgUrl(imgUrl);
				// fall back to the server time when the client clock is off by more than five minutes
				if(Math.abs(createTime - clientTime)>1000*60*5)
					time = createTime;
				else
					time = clientTime;
				msgBean.setTime(time);
			}
			// The clientmsgid check keeps a page fetched more than once from inserting the same
			// message twice.
			if(!ChatOperDb.getInstance().isExistChatMsgByMessageId(clientmsgid))
				ChatOperDb.getInstance().insertChatMsgNorefresh(msgBean);
			
			return msgBean;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the conversation-list row for a single chat from its newest message and writes it
	 * with insertOrUpdateSession; a null message returns null without touching the database. Media
	 * and other non-text kinds get a localized label as content and are stored as msg_type_text,
	 * and text containing "[/g" gets the sticker label instead of its own words. Any unlisted type
	 * is copied with no content. The message type and, for text, the content must be non-null,
	 * since equals and contains are called on them.
	 */
	private ChatSessionBean updateOrInsertSingleSession(ChatMsgBean msgBean){
		if(msgBean != null){
			ChatSessionBean sessionBean = new ChatSessionBean();
			sessionBean.setToUserId(msgBean.getToUserId());
			// The receiver nickname comes from settings rather than from the message.
			sessionBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			sessionBean.setFromUserAvatarUrl(msgBean.getFromUserImgUrl());
			sessionBean.setFromUserId(msgBean.getFromUserId());
			sessionBean.setFromUserNickName(msgBean.getFromUserNickName());
			sessionBean.setChatType("chat");
			sessionBean.setTime(msgBean.getTime());
			String mtype = msgBean.getType();
			String content = msgBean
					.getContent();
			if (mtype.equals("msg_type_text")) {
				sessionBean.setType("msg_type_text");
				if (!content.contains("[/g"))
					sessionBean.setContent(content);
				else
					sessionBean.setContent(SynoriaApplication
							.getInstance()
							.getString(
									R.string.sChatSticker));
			} else if (mtype.equals("msg_type_img")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance()
								.getString(
										R.string.sChatPicture));
			} else if (mtype.equals("msg_type_video")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance()
								.getString(
										R.string.sChatVideo));
			} else if (mtype.equals("msg_type_voice")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance()
								.getString(
										R.string.sChatVoice));
			} else if (mtype.equals("msg_type_share_poi")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance()
								.getString(
										R.string.sShare));
			} else if (mtype.equals("msg_type_file")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance()
								.getString(
										R.string.Files));
			} else if (mtype.equals("msg_type_reserved_field")
					|| mtype.equals("msg_type_nodisplay")) {
				// these types leave the session type and content unset
			} else if (mtype.equals("msg_type_location")) {
				// Only content equal to "real_time_location_end" gets the ended label; every other
				// location content, "real_time_location_confirm" included, gets the sharing label,
				// and the row type becomes msg_type_text either way.
				if ("real_time_location_end"
						.equals(content)) {
					sessionBean
							.setContent(SynoriaApplication
									.getInstance()
									.getString(
											R.string.sChatShareLocationEnded));
				} else if ("real_time_location_confirm"
						.equals(content)) {
					sessionBean
							.setContent(SynoriaApplication
									.getInstance()
									.getString(
											R.string.sChatLocationSharing));
				} else {
					sessionBean
							.setContent(SynoriaApplication
									.getInstance()
									.getString(
											R.string.sChatLocationSharing));
				}
				sessionBean.setType("msg_type_text");
			} else if (mtype.equals("msg_type_list")) {
				sessionBean.setType("msg_type_list");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance()
								.getString(
										R.string.sShare));
			}else{
				sessionBean.setType(mtype);
			}
			
			ChatOperDb.getInstance().insertOrUpdateSession(sessionBean);
			return sessionBean;
		}
		return null;
	}
	
	/**
	 * Executor of the latest getSessionHistoryByStatus call; each call replaces it with a new
	 * single-thread executor, and cancelGetSessionHistory shuts it down and clears it.
	 */
	ExecutorService executor;
	
	/**
	 * Starts the conversation-list download in the background when the stored status is 0 or 3.
	 * The code sets 1 while the fetch runs, 2 after success and 3 after failure. For any other
	 * status the submitted task does nothing. It is synchronized with cancelGetSessionHistory so
	 * the executor field is not swapped during a cancel.
	 */
	public synchronized void getSessionHistoryByStatus(){
		executor = Executors.newSingleThreadExecutor();
		final int status = SettingUtil.getInstance().getHistorySessionStatus();
		// Marked in progress here so a second call before the task starts does nothing.
		if(status == 3 || status == 0)
			SettingUtil.getInstance().setHistorySessionStatus(1);
		// The task tests the status read before the update above, so it still runs even though the
		// stored value is already 1.
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				Debuglog.i("getsission", "call statr=="+status);
				Intent intent = new Intent();
				if(status == 3 || status == 0){
					try {
						Log.i("getContact", "session ing");
						SettingUtil.getInstance().setHistorySessionStatus(1);
						// Blocks on the server reply and then writes every returned conversation
						// and its messages to the databases on this executor thread.
						getSessionHistory();
						DialogShowLogic.dimissDialog();
						// Listeners receive action getsession.action.status with extra status 2 on
						// success or 3 on failure, and the dialog is dismissed in both paths.
						intent.setAction("getsession.action.status");
						intent.putExtra("status", 2);
						SynoriaApplication.getInstance().sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("getContact", "session failed");
						SettingUtil.getInstance().setHistorySessionStatus(3);
						DialogShowLogic.dimissDialog();
						intent.setAction("getsession.action.status");
						intent.putExtra("status", 3);
						SynoriaApplication.getInstance().sendBroadcast(intent);
						Debuglog.i("getsession", "session failed--e="+e.getMessage());
					}
					Debuglog.i("getsession", "session end-");
				}
				
				
			}
		});
	}
	
	/**
	 * Stops a running fetch: shutdownNow interrupts the executor thread, and the pending collector
	 * is cancelled. Both fields are then cleared, so a call with nothing running only resets them
	 * to null.
	 */
	public synchronized void cancelGetSessionHistory(){
		if(executor != null && !executor.isTerminated()){
			executor.shutdownNow();
		}
		if(sessionCollector != null)
			sessionCollector.cancel();
		sessionCollector = null;
		executor = null;
		
	}
	
	/**
	 * Requests the whole conversation list with action getContacts and an empty body, waiting up
	 * to 24*3600*1000 = 86400000 ms (24 hours). It sets status 2 and returns the result on
	 * success, and sets 3 and returns null on an error reply or no reply. When not connected it
	 * returns null and leaves the status unchanged.
	 */
	public String getSessionHistoryRecords(){
		try {
			if(XmppTools.isConnected()){
					IQ iq = new IQ() {
						@Override
						public String getChildElementXML() {
							StringBuffer xml = new StringBuffer();
							xml.append("<" + "history");
							xml.append(" xmlns=\"" + "com.synoria.history" + "\" action=\"getContacts\">");
							xml.append("</history>");
							return xml.toString();
						}
					};
					iq.setType(IQ.Type.GET);
					iq.setFrom(SynoriaApplication.xmppConnection.getUser());
					final PacketCollector collector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
					// Saved before sending so cancelGetSessionHistory can cancel this collector
					// while the thread waits below.
					sessionCollector = collector;
					SynoriaApplication.xmppConnection.sendPacket(iq);
					// The reply is cast straight to HistoryIQ; a reply of another IQ type throws
					// ClassCastException, which is not an XMPPException and so passes to the
					// caller.
					HistoryIQ respnse = (HistoryIQ) collector.nextResult(24*3600*1000); 
					collector.cancel();
					
					if (respnse == null ) {
						SettingUtil.getInstance().setHistorySessionStatus(3);
						// This exception is caught by the method's own catch block, which stores
						// status 3 again and turns it into a null return.
						throw new XMPPException("get session failed");
					} else if (respnse.getError() != null) {
						SettingUtil.getInstance().setHistorySessionStatus(3);
						throw new XMPPException("get session failed");
					} else {
						SettingUtil.getInstance().setHistorySessionStatus(2);
						Log.i("getContact", "session sucesss");
						return respnse.getResult();
					}
				
			}
		} catch (XMPPException e) {
			SettingUtil.getInstance().setHistorySessionStatus(3);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Asks the server to delete a conversation by rid, which is inserted verbatim between quotes
	 * in the JSON body, and waits up to 20 seconds. Returns true only when the result is exactly
	 * "true". Returns false when not connected, on timeout, on an error reply or on a reply that
	 * is not a HistoryIQ. Declares XMPPException rather than catching it.
	 */
	public boolean delSessionHistoryRecords(final String rid) throws XMPPException{
	
			if(XmppTools.isConnected()){
					IQ iq = new IQ() {
						@Override
						public String getChildElementXML() {
							StringBuffer xml = new StringBuffer();
							xml.append("<" + "history");
							xml.append(" xmlns=\"" + "com.synoria.history" + "\" action=\"delContacts\">");
							xml.append("{\"rid\":\""+rid+"\"}");
							xml.append("</history>");
							return xml.toString();
						}
					};
					iq.setType(IQ.Type.GET);
					iq.setFrom(SynoriaApplication.xmppConnection.getUser());
					PacketCollector iqCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
					SynoriaApplication.xmppConnection.sendPacket(iq);
					Object reply = iqCollector.nextResult(20000);
					iqCollector.cancel();
					HistoryIQ respnse = reply instanceof HistoryIQ ? (HistoryIQ) reply : null;
					
					if (respnse == null ) {
						return false;
					} else if (respnse.getError() != null) {
						return false;
					} else {
						return "true".equals(respnse.getResult());
					}
				
			}
		
		return false;
	}
	
	/**
	 * Deletes a conversation locally through SessionLogic and then on the server, on a new thread
	 * so the 20-second wait does not block the caller. isGroup selects the group path keyed by
	 * rjid and chatType, otherwise the single path keyed by fromId. A server failure only prints a
	 * stack trace, so the local deletion stands either way.
	 */
	public void delSession(final String rjid, final long fromId, final boolean isGroup, final String chatType){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isGroup){
					SessionLogic.getInstance().delMultiSession(rjid, SettingUtil.getInstance().getUserId(), chatType, null);
				}else{
					SessionLogic.getInstance().delSingleSession(fromId, SettingUtil.getInstance().getUserId(), null);
				}
				
				try {
					delSessionHistoryRecords(rjid);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Same as the other delSession but passes callBack to SessionLogic; the callback is handed
	 * over only for the local deletion, which runs before the server request, and the server
	 * result is never passed to it.
	 */
	public void delSession(final String rjid, final long fromId, final boolean isGroup, final String chatType, final SessionLogic.SessionCallBack callBack){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(isGroup){
					SessionLogic.getInstance().delMultiSession(rjid, SettingUtil.getInstance().getUserId(), chatType, callBack);
				}else{
					SessionLogic.getInstance().delSingleSession(fromId, SettingUtil.getInstance().getUserId(), callBack);
				}
				
				try {
					delSessionHistoryRecords(rjid);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Asks the server to delete one stored message by its server message ID with action
	 * delMessage, waiting up to 20 seconds. Returns true only for a result of exactly "true";
	 * every exception, including the cast failing on a non-HistoryIQ reply, is caught below and
	 * gives false.
	 */
	public boolean delHistoryRecord(final String serviceMsgId){
		
		try {
			if(XmppTools.isConnected()){
					IQ iq = new IQ() {
						@Override
						public String getChildElementXML() {
							StringBuffer xml = new StringBuffer();
							xml.append("<" + "history");
							xml.append(" xmlns=\"" + "com.synoria.history" + "\" action=\"delMessage\">");
							xml.append("{\"servermsgid\":\""+serviceMsgId+"\"}");
							xml.append("</history>");
							return xml.toString();
						}
					};
					iq.setType(IQ.Type.GET);
					iq.setFrom(SynoriaApplication.xmppConnection.getUser());
					PacketCollector iqCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
					SynoriaApplication.xmppConnection.sendPacket(iq);
					HistoryIQ respnse = (HistoryIQ) iqCollector.nextResult(20000); 
					iqCollector.cancel();
					
					if (respnse == null ) {
						return false;
					} else if (respnse.getError() != null) {
						return false;
					} else {
						return "true".equals(respnse.getResult());
					}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	return false;
}
	
	/**
	 * Deletes one message by row ID from the local table chosen by chatType ("chat", "groupChat"
	 * or "callcenterChat"; any other value skips this step), then from the server when
	 * serviceMsgId is non-empty. With an empty serviceMsgId it returns true after the local step
	 * alone, so false can only come from the server call. Runs on the calling thread and may block
	 * 20 seconds. chatType must be non-null, since a switch on a null String throws
	 * NullPointerException.
	 */
	public boolean delHistoryRecord(String chatType, int msgId, final String serviceMsgId){
		switch (chatType) {
		case "chat":
			ChatOperDb.getInstance().delChatMsgByIdNoRefresh(msgId);
			break;
		case "groupChat":
			MultiChatOperDb.getInstance().deleteMultiMsgByIdNoRefresh(msgId);
			break;
		case "callcenterChat":
			CallcenterChatOperDb.getInstance().deleteCallcenterMsgByIdNoRefresh(msgId);
			break;

		default:
			break;
		}
		if(!TextUtils.isEmpty(serviceMsgId))
			return delHistoryRecord(serviceMsgId);
		else{
			return true;
		}
	}
	/**
	 * Same two steps as delHistoryRecord but matched by client message ID and run on a new thread,
	 * so the caller gets no result and the server outcome is discarded.
	 */
	public void delHistoryRecordByMessageId(final String chatType, final String messageId, final String serviceMsgId){
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (chatType) {
				case "chat":
					ChatOperDb.getInstance().deleteChatMsgByMessageId(messageId);
					break;
				case "groupChat":
					MultiChatOperDb.getInstance().deleteMultiMsgs(messageId);
					break;
				case "callcenterChat":
					CallcenterChatOperDb.getInstance().deleteCallcenterByMessageIdNoRefresh(messageId);
					break;

				default:
					break;
				}
				
				if(!TextUtils.isEmpty(serviceMsgId))
					delHistoryRecord(serviceMsgId);
			}
		}).start();
	}
	
	/**
	 * For each conversation in the downloaded list, stores its embedded historyMsg records and
	 * then rebuilds that conversation's row from the newest stored message. Entry types are
	 * matched in lower case and any other type is skipped. A null request result throws
	 * XMPPException, and JSON and number errors pass through, so the caller can mark the fetch as
	 * failed. An empty non-null result stores nothing and counts as success.
	 */
	public void getSessionHistory() throws Exception{
		String sessionJson = getSessionHistoryRecords();
		Debuglog.i("asmack", "getsession="+sessionJson);
		if(!TextUtils.isEmpty(sessionJson)){
			JSONArray jsonArray = new JSONArray(sessionJson);
			if(jsonArray.length() > 0){
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject sessionObject = jsonArray.optJSONObject(i);
					String type = sessionObject.optString("type");
					JSONArray msgArray = sessionObject.optJSONArray("historyMsg");
					switch (type) {
					case "chat":
						// Example: rid "1234@host" yields peer ID 1234 for the last-message
						// lookup; a missing rid reads as empty text and makes parseLong throw
						// NumberFormatException.
						String rid = sessionObject.optString("rid");
						if(msgArray != null){
							parseSingleHistorys(msgArray.toString());
						}
						// The row is rebuilt even when historyMsg is absent, from whatever is
						// already stored; a conversation with no stored message gets no row,
						// because a null message writes nothing.
						updateOrInsertSingleSession(ChatOperDb.getInstance().getLastMsg(Long.parseLong(rid.split("@")[0])));
						break;
					case "groupchat":
						String rid_multi = sessionObject.optString("rid");
						if(msgArray != null){
							parseMultiHistorys(msgArray.toString());
						}
						updateOrInsertMultiSession(MultiChatOperDb.getInstance().getMultiLastMsg(rid_multi));
						break;
					case "callcenterchat":
						String rid_callcenter = sessionObject.optString("rid");
						if(msgArray != null){
							parseCallcenterHistorys(msgArray.toString());
						}
						// The last call-center message is read with getMultiLastMsg from the
						// call-center database and passed on as a MultiChatMsgBean, the type
						// updateOrInsertCallcenterSession accepts.
						updateOrInsertCallcenterSession(CallcenterChatOperDb.getInstance().getMultiLastMsg(rid_callcenter));
						break;
	
					default:
						break;
					}
				}
			}
		}else{
			if(sessionJson == null){
				throw new XMPPException("get session failed");
			}
		}
		
	}
	
	
	/**
	 * Returns null for an empty array or invalid JSON, otherwise the beans that parsed, each new
	 * one stored by parseMultiRecord.
	 */
	public List<MultiChatMsgBean> parseMultiHistorys(String historyJson){
		List<MultiChatMsgBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(historyJson);
			if(jsonArray.length() > 0){
				list = new ArrayList<MultiChatMsgBean>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					
					JSONObject object = jsonArray.optJSONObject(i);
					MultiChatMsgBean msgBean = parseMultiRecord(object);
					if(msgBean != null)
						list.add(msgBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds a group bean from one record and inserts it into the group database unless its
	 * clientmsgid is already stored; returns null only when properties is not valid JSON. The
	 * sender ID comes from the resource of the from JID. In "room@conf/5678@host" the text after
	 * "/" is "5678@host", giving 5678. A from without "/" throws ArrayIndexOutOfBoundsException,
	 * and a non-numeric ID throws NumberFormatException; neither is caught here.
	 */
	public MultiChatMsgBean parseMultiRecord(JSONObject object){
		String clientmsgid = object.optString("clientmsgid");
		String content = object.optString("content");
		long createTime = object.optLong("createtime");
		String id = object.optString("id");
		String to = object.optString("to");
		String from = object.optString("from");
		String properties = object.optString("properties");
		try {
			JSONObject propertiesObject = new JSONObject(properties);
			
			long clientTime = propertiesObject.optLong("clientTime", 0);
			long time = 0;
			String msgType = propertiesObject.optString("msgType");
			String fromNickName = propertiesObject.optString("fromNickName");
			String imgUrl = propertiesObject.optString("fromImgUrl");
			String roomName = propertiesObject.optString("roomName");
			// optLong yields 0 when roomId is missing or not numeric.
			Long roomId = propertiesObject.optLong("roomId");
			MultiChatMsgBean msgBean = new MultiChatMsgBean();
			msgBean.setBak8(id);
			msgBean.setMessageId(clientmsgid);
			// A msgType of exactly "2" is also copied into bak2.
			if(msgType.equals("2"))
				msgBean.setBak2("2");
			msgBean.setToUserId(SettingUtil.getInstance().getUserId());
			msgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			msgBean.setRoomID(roomId);
			msgBean.setRoomName(roomName);
			msgBean.setFromJid(from);
			msgBean.setContent(content);
			msgBean.setIsReaded(1);
			msgBean.setType(msgType);
			msgBean.setSendStatus(1);
			long fromUserId = Long.parseLong(from.split("/")[1].split("@")[0]);
			long selfUserId = SettingUtil.getInstance().getUserId();
			// Own messages get isComing 1 and prefer clientTime unless it is 0; others use the
			// same 300000 ms rule as parseSingleRecord, taking createtime when the two times
			// differ by more than that.
			if(fromUserId == selfUserId){
				msgBean.setIsComing(1);
				msgBean.setDownLoadMode(1);
				if(clientTime != 0)
					time = clientTime;
				else
					time = createTime;
				msgBean.setDate(time);
			}else{
				msgBean.setIsComing(0);
				msgBean.setFromUserImgUrl(imgUrl);
				msgBean.setFromUserNickName(fromNickName);
				msgBean.setVoiceReaded(1);
				if(Math.abs(createTime - clientTime)>1000*60*5)
					time = createTime;
				else
					time = clientTime;
				msgBean.setDate(time);
			}
			if(!MultiChatOperDb.getInstance().isExistChatMsgByMessageId(clientmsgid))
				MultiChatOperDb.getInstance().insertMultiChatMsgNorefresh(msgBean);
			
			return msgBean;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the group conversation row from the newest group message and writes it with
	 * insertOrUpdateMultiSession, with an unread count of 0, isdispose "1" and chat type
	 * "groupChat". The type-to-content mapping matches updateOrInsertSingleSession, and a null
	 * message returns null with no write.
	 */
	private ChatSessionBean updateOrInsertMultiSession(MultiChatMsgBean msgBean){
		if(msgBean != null){
			ChatSessionBean sessionBean = new ChatSessionBean();
			sessionBean.setRoomID(msgBean.getRoomID());
			sessionBean.setFromJid(msgBean.getFromJid());
			sessionBean.setRoomName(msgBean.getRoomName());
			sessionBean.setToUserId(msgBean.getToUserId());
			sessionBean.setIsdispose("1");
			sessionBean.setChatType("groupChat");
			sessionBean.setNotReadCount(0);
			sessionBean.setTime(msgBean.getDate());
			String mtype = msgBean.getType();
			String content = msgBean.getContent();
			if(mtype.equals("msg_type_text")){
				sessionBean.setType("msg_type_text");
				if (!content
						.contains("[/g"))
					sessionBean.setContent(content);
				else
					sessionBean.setContent(SynoriaApplication
							.getInstance()
							.getString(
									R.string.sChatSticker));
				}
			else if(mtype.equals("msg_type_img")){
				sessionBean.setType("msg_type_text");
				sessionBean.setContent(SynoriaApplication.getInstance()
						.getString(R.string.sChatPicture));
			}else if(mtype.equals("msg_type_video")){
				sessionBean.setType("msg_type_text");
				sessionBean.setContent(SynoriaApplication.getInstance()
						.getString(R.string.sChatVideo));
			}
			else if(mtype.equals("msg_type_voice")){
				sessionBean.setType("msg_type_text");
				sessionBean.setContent(SynoriaApplication.getInstance()
						.getString(R.string.sChatVoice));
			}
			else if (mtype.equals("msg_type_share_poi")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance().getString(
										R.string.sShare));
			} else if (mtype.equals("msg_type_file")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance().getString(
										R.string.Files));
			} else if (mtype
					.equals("msg_type_reserved_field")
					|| mtype.equals("msg_type_nodisplay")) {
				// these types leave the session type and content unset
			}else if(mtype.equals("msg_type_location")){
				if("real_time_location_end".equals(content)){
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded));
				}else if("real_time_location_confirm".equals(content)){
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
				}else{
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
				}
				sessionBean.setType("msg_type_text");
			}else if(mtype.equals("msg_type_list")){
				sessionBean.setType("msg_type_list");
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
			}else{
				sessionBean.setType(mtype);
			}
			
			MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
			return sessionBean;
		}
		return null;
	}
	
	
	/**
	 * Returns null for an empty array or invalid JSON, otherwise the beans that parsed, each new
	 * one stored by parseCallcenterRecord.
	 */
	public List<CallCenterChatMsgBean> parseCallcenterHistorys(String historyJson){
		List<CallCenterChatMsgBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(historyJson);
			if(jsonArray.length() > 0){
				list = new ArrayList<CallCenterChatMsgBean>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					
					JSONObject object = jsonArray.optJSONObject(i);
					CallCenterChatMsgBean msgBean = parseCallcenterRecord(object);
					if(msgBean != null)
						list.add(msgBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Works like parseMultiRecord, plus reply fields. replyUserId, replyNickName and senderRole
	 * fall back to 0 or empty text when missing. New records go to the call-center database, again
	 * skipping a clientmsgid that is already stored.
	 */
	public CallCenterChatMsgBean parseCallcenterRecord(JSONObject object){
		String clientmsgid = object.optString("clientmsgid");
		String content = object.optString("content");
		long createTime = object.optLong("createtime");
		String id = object.optString("id");
		String to = object.optString("to");
		String from = object.optString("from");
		String properties = object.optString("properties");
		try {
			JSONObject propertiesObject = new JSONObject(properties);
			
			long clientTime = propertiesObject.optLong("clientTime", 0);
			long time = 0;
			String msgType = propertiesObject.optString("msgType");
			String fromNickName = propertiesObject.optString("fromNickName");
			String imgUrl = propertiesObject.optString("fromImgUrl");
			String roomName = propertiesObject.optString("roomName");
			Long roomId = propertiesObject.optLong("roomId");
			boolean replyMsg = false;
			try{
				// optInt with a default returns that default instead of throwing, so replyMsg is
				// false when the key is missing or not numeric, and true for any non-zero value.
				replyMsg = propertiesObject.optInt("isReplyMsg",0) != 0;
			}catch(Exception e){
				
			}
			long replyUserID = propertiesObject.optLong("replyUserId");
			String replyNickName = propertiesObject.optString("replyNickName");
			int senderRole = propertiesObject.optInt("senderRole");
			
			CallCenterChatMsgBean msgBean = new CallCenterChatMsgBean();
			msgBean.setBak8(id);
			msgBean.setMessageId(clientmsgid);
			if(msgType.equals("2"))
				msgBean.setBak2("2");
			msgBean.setToUserId(SettingUtil.getInstance().getUserId());
			msgBean.setToUserNickName(SettingUtil.getInstance().getUserNick());
			msgBean.setRoomID(roomId);
			msgBean.setRoomName(roomName);
			msgBean.setFromJid(from);
			msgBean.setContent(content);
			msgBean.setIsReaded(1);
			msgBean.setType(msgType);
			msgBean.setReplyMsg(replyMsg);
			msgBean.setReplyUserId(replyUserID);
			msgBean.setReplyNickName(replyNickName);
			msgBean.setSenderRole(senderRole);
			msgBean.setSendStatus(1);
			// Same split as in parseMultiRecord: the sender ID is taken from the resource after
			// "/".
			long fromUserId = Long.parseLong(from.split("/")[1].split("@")[0]);
			long selfUserId = SettingUtil.getInstance().getUserId();
			if(fromUserId == selfUserId){
				msgBean.setIsComing(1);
				msgBean.setDownLoadMode(1);
				if(clientTime != 0)
					time = clientTime;
				else
					time = createTime;
				msgBean.setDate(time);
			}else{
				msgBean.setIsComing(0);
				msgBean.setFromUserImgUrl(imgUrl);
				msgBean.setFromUserNickName(fromNickName);
				msgBean.setVoiceReaded(1);
				if(Math.abs(createTime - clientTime)>1000*60*5)
					time = createTime;
				else
					time = clientTime;
				msgBean.setDate(time);
			}
			if(!CallcenterChatOperDb.getInstance().isExistChatMsgByMessageId(clientmsgid))
				CallcenterChatOperDb.getInstance().insertCallcenterMsgNorefresh(msgBean);
			
			return msgBean;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a row with chat type "callcenterChat" from the newest call-center message and writes
	 * it through MultiChatOperDb.insertOrUpdateMultiSession, the same store used for group rows;
	 * its content mapping matches the group version.
	 */
	private ChatSessionBean updateOrInsertCallcenterSession(MultiChatMsgBean msgBean){
		if(msgBean != null){
			ChatSessionBean sessionBean = new ChatSessionBean();
			sessionBean.setRoomID(msgBean.getRoomID());
			sessionBean.setFromJid(msgBean.getFromJid());
			sessionBean.setRoomName(msgBean.getRoomName());
			sessionBean.setToUserId(msgBean.getToUserId());
			sessionBean.setIsdispose("1");
			sessionBean.setChatType("callcenterChat");
			sessionBean.setNotReadCount(0);
			sessionBean.setTime(msgBean.getDate());
			String mtype = msgBean.getType();
			String content = msgBean.getContent();
			if(mtype.equals("msg_type_text")){
				sessionBean.setType("msg_type_text");
				if (!content
						.contains("[/g"))
					sessionBean.setContent(content);
				else
					sessionBean.setContent(SynoriaApplication
							.getInstance()
							.getString(
									R.string.sChatSticker));
				}
			else if(mtype.equals("msg_type_img")){
				sessionBean.setType("msg_type_text");
				sessionBean.setContent(SynoriaApplication.getInstance()
						.getString(R.string.sChatPicture));
			}else if(mtype.equals("msg_type_video")){
				sessionBean.setType("msg_type_text");
				sessionBean.setContent(SynoriaApplication.getInstance()
						.getString(R.string.sChatVideo));
			}
			else if(mtype.equals("msg_type_voice")){
				sessionBean.setType("msg_type_text");
				sessionBean.setContent(SynoriaApplication.getInstance()
						.getString(R.string.sChatVoice));
			}
			else if (mtype.equals("msg_type_share_poi")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance().getString(
										R.string.sShare));
			} else if (mtype.equals("msg_type_file")) {
				sessionBean.setType("msg_type_text");
				sessionBean
						.setContent(SynoriaApplication
								.getInstance().getString(
										R.string.Files));
			} else if (mtype
					.equals("msg_type_reserved_field")
					|| mtype.equals("msg_type_nodisplay")) {
				// these types leave the session type and content unset
			}else if(mtype.equals("msg_type_location")){
				if("real_time_location_end".equals(content)){
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatShareLocationEnded));
				}else if("real_time_location_confirm".equals(content)){
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
				}else{
					sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sChatLocationSharing));
				}
				sessionBean.setType("msg_type_text");
			}else if(mtype.equals("msg_type_list")){
				sessionBean.setType("msg_type_list");
				sessionBean.setContent(SynoriaApplication.getInstance().getString(R.string.sShare));
			}else{
				sessionBean.setType(mtype);
			}
			
			MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
			return sessionBean;
		}
		return null;
	}
	
	/**
	 * Returns one page of single-chat messages with a peer, reversed from the order the database
	 * query yields. type 0 reads the first local page and goes to the server only when that page
	 * is empty. A positive type always fetches from the server, stores the result, then reads size
	 * messages locally by lastMsgTime. A negative type reads locally by lastMsgTime with no
	 * network call. Any server request blocks up to 20 seconds.
	 */
	public List<ChatMsgBean> getSingleRecords(int type, final long userId, final int size, long lastMsgTime){
		List<ChatMsgBean> list = null;
		if(type == 0){
			list = ChatOperDb.getInstance().getChatRecordListByOffset(userId, SettingUtil.getInstance().getUserId(), type, size);
			if(list == null || list.size() == 0){
				// The "type" argument is sent as the server "limit" and 1 selects single-chat
				// history; records fetched here are stored and the first local page is read again.
				String records = getHistoryRecords(type, userId+"@"+VersionDef.XMPP_SERVICE_NAME, 1, size);
				if(!TextUtils.isEmpty(records)){
					parseSingleHistorys(records);
					list = ChatOperDb.getInstance().getChatRecordListByOffset(userId, SettingUtil.getInstance().getUserId(), type, size);
				}
			}
		}else if(type > 0){
			// A failed or empty fetch still falls through to the local read, so the page then
			// holds only what was already stored.
			String records = getHistoryRecords(type, userId+"@"+VersionDef.XMPP_SERVICE_NAME, 1, size);
			if(!TextUtils.isEmpty(records)){
				parseSingleHistorys(records);
			}
			list = ChatOperDb.getInstance().getChatRecordListByTime(userId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}else if(type < 0){
			list = ChatOperDb.getInstance().getChatRecordListByTime(userId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}
		// The reversal follows every branch, the local-only one included; null and empty lists are
		// returned unchanged.
		if(list != null && list.size()>0)
			Collections.reverse(list);
		return list;
	}
	
	/**
	 * Group version of getSingleRecords with the same three type cases; groupId is sent unchanged
	 * as the from value and 2 as the history type.
	 */
	public List<MultiChatMsgBean> getGroupRecords(int type, final String groupId, final int size, long lastMsgTime){
		List<MultiChatMsgBean> list = null;
		if(type == 0){
			list = MultiChatOperDb.getInstance().getMultiChatRecordListByOffset(groupId, SettingUtil.getInstance().getUserId(), type, size);
			if(list == null || list.size() == 0){
				String records = getHistoryRecords(type, groupId, 2, size);
				if(!TextUtils.isEmpty(records)){
					parseMultiHistorys(records);
					list = MultiChatOperDb.getInstance().getMultiChatRecordListByOffset(groupId, SettingUtil.getInstance().getUserId(), type, size);
				}
			}
		}else if(type > 0){
			String records = getHistoryRecords(type, groupId, 2, size);
			if(!TextUtils.isEmpty(records)){
				parseMultiHistorys(records);
			}
			list = MultiChatOperDb.getInstance().getMultiChatRecordListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}else if(type < 0){
			list = MultiChatOperDb.getInstance().getMultiChatRecordListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}
		if(list != null && list.size()>0)
			Collections.reverse(list);
		return list;
	}
	
	/**
	 * Same flow as getGroupRecords, also requesting history type 2 through getHistoryRecords, but
	 * stores the reply with parseCallcenterHistorys and pages from the call-center tables.
	 */
	public List<CallCenterChatMsgBean> getCallcenterRecords(int type, final String groupId, final int size, long lastMsgTime){
		List<CallCenterChatMsgBean> list = null;
		if(type == 0){
			list = CallcenterChatOperDb.getInstance().getCallcenterListByPage(groupId, SettingUtil.getInstance().getUserId(), type, size);
			if(list == null || list.size() == 0){
				String records = getHistoryRecords(type, groupId, 2, size);
				if(!TextUtils.isEmpty(records)){
					parseCallcenterHistorys(records);
					list = CallcenterChatOperDb.getInstance().getCallcenterListByPage(groupId, SettingUtil.getInstance().getUserId(), type, size);
				}
			}
		}else if(type > 0){
			String records = getHistoryRecords(type, groupId, 2, size);
			if(!TextUtils.isEmpty(records)){
				parseCallcenterHistorys(records);
			}
			list = CallcenterChatOperDb.getInstance().getCallcenterListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}else if(type < 0){
			list = CallcenterChatOperDb.getInstance().getCallcenterListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}
		if(list != null && list.size()>0)
			Collections.reverse(list);
		return list;
	}
	
	/**
	 * Never contacts the server: type 0 reads the first page, and every other type, positive or
	 * negative, reads by lastMsgTime.
	 */
	public List<CallCenterChatMsgBean> getLocalCallcenterRecords(int type, final String groupId, final int size, long lastMsgTime){
		List<CallCenterChatMsgBean> list = null;
		if(type == 0){
			list = CallcenterChatOperDb.getInstance().getCallcenterListByPage(groupId, SettingUtil.getInstance().getUserId(), type, size);
		}else {
			list = CallcenterChatOperDb.getInstance().getCallcenterListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}
		if(list != null && list.size()>0)
			Collections.reverse(list);
		return list;
	}
	
	/**
	 * Uses the getMessageCallCenter request with callcenterId instead of getHistoryRecords. For
	 * type 0 with an empty local page the fetched records are stored, and the list returned is
	 * still the one from the first local read. Positive and negative types behave as in
	 * getCallcenterRecords.
	 */
	public List<CallCenterChatMsgBean> getPrivateCallcenterRecords(int type, final String groupId, final long callcenterId, final int size, long lastMsgTime){
		List<CallCenterChatMsgBean> list = null;
		if(type == 0){
			list = CallcenterChatOperDb.getInstance().getCallcenterListByPage(groupId, SettingUtil.getInstance().getUserId(), type, size);
			if(list == null || list.size() == 0){
				String records = getPrivateCallcenterHistoryRecords(type, groupId, callcenterId, size);
				if(!TextUtils.isEmpty(records)){
					parseCallcenterHistorys(records);
				}
			}
		}else if(type > 0){
			String records = getPrivateCallcenterHistoryRecords(type, groupId, callcenterId, size);
			if(!TextUtils.isEmpty(records)){
				parseCallcenterHistorys(records);
			}
			list = CallcenterChatOperDb.getInstance().getCallcenterListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}else if(type < 0){
			list = CallcenterChatOperDb.getInstance().getCallcenterListByTime(groupId, SettingUtil.getInstance().getUserId(), lastMsgTime, size);
		}
		if(list != null && list.size()>0)
			Collections.reverse(list);
		return list;
	}
	
}

/*
 * Sends custom XMPP IQ requests in the history namespace to fetch recommended friends or profile
 * data for phone numbers, and hands the JSON string from the reply's jsonStr property to a
 * DataCallBack. Each method builds an anonymous GET IQ and opens a collector filtered on that IQ's
 * packet ID. It then sends the IQ and blocks the calling thread until the matching reply or the
 * timeout, and cancels the collector. Both methods share the same rules for which callback, if
 * any, runs.
 */
package com.synoria.chat.logic;

import android.util.Log;

import com.synoria.chat.utils.XmppTools;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.login.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendLogic {

	/**
	 * Receives the jsonStr property of a RESULT reply, or a failure signal.
	 */
	public interface DataCallBack {
		void onSuccess(String jsonStr);
		void onFailed();
	}
	public interface RecallCallBack {
		void onSuccess();
		void onFailed();
	}

	public static void getRecommendFriends(DataCallBack datacallback) {
		try {
			// When offline the method returns at once and calls neither callback method, so the
			// caller gets no signal at all.
			if(!XmppTools.isConnected()){
				return;
			}
			IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					StringBuffer buffer = new StringBuffer();
					buffer.append("<history");
					buffer.append(" xmlns=\"com.synoria.history\" action=\"recommendedFriends\">");
					buffer.append("</history>");
					Log.i("getRecommendFriends", buffer.toString());
					return buffer.toString();
				}
			};
			iq.setFrom(SynoriaApplication.xmppConnection.getUser());
			iq.setType(IQ.Type.GET);
			// The collector is created before sending so that a fast reply carrying this packet ID
			// cannot be missed.
			PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			Debuglog.i("getRecommendFriends", "request =" + iq.toXML());
			try {
				SynoriaApplication.xmppConnection.sendPacket(iq);
				// Blocks for up to 86,400,000 ms, which is 24 hours, waiting for the reply.
				iq = (IQ) packetCollector.nextResult(86400000L);
				Debuglog.i("getRecommendFriends", "IQ =" + iq.toXML());
			} finally {
				// Cancelling in finally removes the collector from the connection even when
				// sending or waiting throws.
				packetCollector.cancel();
			}

			if (iq != null) {
				// An error reply only shows a network error toast, and a reply whose type is not
				// RESULT does nothing; neither case runs a callback. Only a missing reply or an
				// exception reaches onFailed.
				if (iq.getError() != null) {
					Tools.showToast(R.string.sAlertNetError);
				} else if (iq.getType() != null) {
					if (iq.getType() == IQ.Type.RESULT) {
						// Passed on as is, so it is null when the reply carries no jsonStr
						// property.
						String jsonStr = (String) iq.getProperty("jsonStr");
						if (datacallback != null) {
							datacallback.onSuccess(jsonStr);
						}
					}
				}
			} else {
				if (datacallback != null) {
					datacallback.onFailed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (datacallback != null) {
				datacallback.onFailed();
			}
		}
	}
	public static void getInfoByPhone(String phones, DataCallBack datacallback) {
		try {
			if(!XmppTools.isConnected()){
				return;
			}
			// Final so the anonymous IQ can read it. The phones string is stored as one value, so
			// "555" becomes {"phones":"555"}, which is embedded as raw text inside the history
			// element.
			final JSONObject jsonObject = new JSONObject();
			JSONArray array = new JSONArray();
			jsonObject.put("phones", phones);
			IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					StringBuffer buffer = new StringBuffer();
					buffer.append("<history");
					buffer.append(" xmlns=\"com.synoria.history\" action=\"getInfoByPhone\">");
					buffer.append(jsonObject.toString());
					buffer.append("</history>");
					Log.i("getInfoByPhone", buffer.toString());
					return buffer.toString();
				}
			};
			iq.setFrom(SynoriaApplication.xmppConnection.getUser());
			iq.setType(IQ.Type.GET);
			PacketCollector packetCollector = SynoriaApplication.xmppConnection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			Debuglog.i("getInfoByPhone", "request =" + iq.toXML());
			try {
				SynoriaApplication.xmppConnection.sendPacket(iq);
				iq = (IQ) packetCollector.nextResult(86400000L);
				Debuglog.i("getInfoByPhone", "IQ =" + iq.toXML());
			} finally {
				packetCollector.cancel();
			}

			// Same outcome rules as getRecommendFriends: a toast on error, onSuccess only for
			// RESULT, and onFailed for no reply or any exception.
			if (iq != null) {
				if (iq.getError() != null) {
					Tools.showToast(R.string.sAlertNetError);
				} else if (iq.getType() != null) {
					if (iq.getType() == IQ.Type.RESULT) {
						String jsonStr = (String) iq.getProperty("jsonStr");
						if (datacallback != null) {
							datacallback.onSuccess(jsonStr);
						}
					}
				}
			} else {
				if (datacallback != null) {
					datacallback.onFailed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (datacallback != null) {
				datacallback.onFailed();
			}
		}
	}


}

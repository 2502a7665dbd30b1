/*
 * Handles messages that carry the offline-delivery extension, on a new thread for each packet.
 * Each message is given to OfflineMsgLogic.dealOfflineMsg and then, if the user is logged in,
 * deleted from the server's offline store by its node. Messages without that extension, and
 * non-Message packets, are ignored.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.OfflineMsgLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

public class OffilneMsgListener implements PacketListener {
	@Override
	public void processPacket(final Packet packet) { 
		// Each packet gets its own thread, so several offline messages have no guaranteed
		// processing order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (packet instanceof Message) {
					Message message = (Message) packet;
					Debuglog.i("asmack","OffilneMsgListener message="+message.toXML());
					PacketExtension extensionOffline = message.getExtension("offline", "http://jabber.org/protocol/offline");
					OfflineMessageManager offlineMessageManager;
					try {
						if (extensionOffline instanceof OfflineMessageInfo) {
							offlineMessageManager = new OfflineMessageManager(SynoriaApplication.xmppConnection);
							OfflineMessageInfo offlineMessageInfo = (OfflineMessageInfo)extensionOffline;
							OfflineMsgLogic.getInstance().dealOfflineMsg(message, false);
							// The delete follows dealOfflineMsg, so a message is removed only
							// after it has been handled. When loginSuccess() is not positive, the
							// message stays on the server.
							if (offlineMessageInfo != null && SettingUtil.getInstance().loginSuccess()>0) {
								offlineMessageManager.deleteMessage(offlineMessageInfo.getNode());
							}
							Debuglog.i("asmack","OfflineMessageInfo remove-----");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}

package com.synoria.chat.utils;

import com.synoria.chat.synoriaIQ.CallCenterIQ;
import com.synoria.chat.synoriaIQ.GroupRoomIQ;
import com.synoria.chat.synoriaIQ.HistoryIQ;
import com.synoria.chat.synoriaIQ.MediaJingleIQ;
import com.synoria.chat.synoriaIQ.PermissionResults;
import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Builds the XMPP connection of the chat (ChatLoginUtil connects it, logs in and keeps it as
 * SynoriaApplication.xmppConnection). The server is the one of the app settings
 * (VersionDef.XMPP_HOST, XMPP_PORT, XMPP_SERVICE_NAME). The app's own IQs (rooms, call center,
 * history, media, permissions) are registered, so their answers arrive parsed, with the JSON they
 * carry in the "jsonStr" property. init is static: ChatLoginUtil calls it through a field that
 * stays null.
 */
public class XmppConnectionManager {

	/**
	 * A new, not yet connected connection. Login does not send the first presence: the chat sends
	 * it once its presence listener is in place. A lost connection is re-established.
	 */
	public static synchronized XMPPConnection init() {
		ProviderManager providers = ProviderManager.getInstance();
		providers.addIQProvider("data", "com.synoria.multi.room", new GroupRoomIQ.GroupRoomProvider());
		providers.addIQProvider("data", "org.jingcailvtu.callcenter.iq", new CallCenterIQ.CallCenterIQProvider());
		providers.addIQProvider(Const.HISTORY_ELEMENTNAME, Const.HISTORY_NAMESPACE, new HistoryIQ.HistoryResultsProvider());
		providers.addIQProvider(Const.MEDIA_ELEMENTNAME, Const.MEDIA_NAMESPACE, new MediaJingleIQ.MediaJingleProvider());
		providers.addIQProvider(Const.PERMISSION_ELEMENTNAME, Const.PERMISSION_NAMESPACE, new PermissionResults.PermissionResultsProvider());

		ConnectionConfiguration config = new ConnectionConfiguration(VersionDef.XMPP_HOST, VersionDef.XMPP_PORT,
				VersionDef.XMPP_SERVICE_NAME);
		config.setSendPresence(false);
		config.setReconnectionAllowed(true);
		return new XMPPConnection(config);
	}
}

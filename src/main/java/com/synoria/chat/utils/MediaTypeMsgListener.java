/*
 * Passes live messages of the media type to MediaLogic.dealMediaMsg and shows an error toast for
 * error messages. After any message it stores the current time as the last chat-notification time,
 * which the group and single chat listeners compare against.
 */
package com.synoria.chat.utils;

import android.util.Log;

import com.synoria.chat.logic.MediaLogic;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class MediaTypeMsgListener  implements PacketListener {
	@Override
	public void processPacket(final Packet packet) {
		final long curTime = System.currentTimeMillis();
		long lastTime = SettingUtil.getInstance().getLastShowChatNotiTime();
		Message message = (Message) packet;
		Message.Type type = message.getType();
		
			if (type == Message.Type.error) {
				Tools.showToast(R.string.sError);
			} else 	if (type == Message.Type.media) {
				Debuglog.i("apprtc","accept message----=MediaTypeMsgListener="+message.toXML());
				// Messages carrying the offline-delivery extension are skipped here, so only
				// messages without it reach MediaLogic.
				PacketExtension extensionOffline = message.getExtension("offline", "http://jabber.org/protocol/offline");
				if(extensionOffline == null)
				{
					Log.i("callM","not offline");
					MediaLogic.getInstance().dealMediaMsg(message,true);
				}
			}
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}
}

/*
 * Passes group-chat messages to MultiChatLogic.dealGroupChat and shows a toast for error messages.
 * In every case it then records the current time as the last chat-notification time.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MultiUserChatMsgListener implements PacketListener {
	@Override
	public void processPacket(final Packet packet) {
		long curTime = System.currentTimeMillis();
		long lastTime = SettingUtil.getInstance().getLastShowChatNotiTime();
		Message message = (Message) packet;
		Message.Type type = message.getType();
			if (type == Message.Type.error) {
				Tools.showToast(R.string.sError);
			} else 	if (type == Message.Type.groupchat) {
				// The last flag is true only when more than 5 seconds have passed since the
				// previously recorded time, e.g. a gap of 6 s passes true and a gap of 3 s passes
				// false. The single-chat and media listeners update the same timestamp.
				if(curTime - lastTime > 5*1000)
				{
					MultiChatLogic.getInstance().dealGroupChat(message,true,true,true);
				}
				else
				{
					MultiChatLogic.getInstance().dealGroupChat(message,true,true,false);
				}
			}
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}
}

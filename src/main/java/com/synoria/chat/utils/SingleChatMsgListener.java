/*
 * Passes one-to-one chat messages to ChatLogic.dealSingleChatMsg and shows a toast for error
 * messages. It then records the current time as the last chat-notification time; non-Message
 * packets are ignored.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.ChatLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class SingleChatMsgListener implements PacketListener {
	@Override
	public void processPacket(final Packet packet) {
		long last_time = SettingUtil.getInstance().getLastShowChatNotiTime();
		long curTime = System.currentTimeMillis();
		if(packet instanceof Message)
		{
			Message message = (Message) packet;
			Message.Type type = message.getType();
			if (type == Message.Type.error) {
				Tools.showToast(R.string.sError);
			} else 	if (type == Message.Type.chat) {
				// The final flag is true only when more than 5000 ms have passed since the last
				// recorded time, e.g. a gap of 6 s gives true and a gap of 2 s gives false. The
				// media and group listeners update the same timestamp.
				if(curTime - last_time > 5*1000)
				{
					ChatLogic.getInstance().dealSingleChatMsg(message,true,true,true);
				}
				else
				{
					ChatLogic.getInstance().dealSingleChatMsg(message,true,true,false);
				}
			}
			SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
		}
	}
}

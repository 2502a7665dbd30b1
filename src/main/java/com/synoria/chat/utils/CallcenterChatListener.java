/*
 * Smack packet listener that sorts incoming messages by type. Error messages show a toast, and
 * callcenterchat messages go to CallCenterLogic.dealCallCenterChat. The fourth argument to that
 * call is true only when more than five seconds have passed since the last stored notification
 * time.
 */
package com.synoria.chat.utils;

import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.login.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class CallcenterChatListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		
		//防止两次连续提示的时间间隔小于5s
		long nowDate = System.currentTimeMillis();
		long lastSaveTime = SettingUtil.getInstance().getLastShowChatNotiTime();
		long interval = nowDate - lastSaveTime ;	
		Message message = (Message)packet;
		Message.Type type = message.getType();
		if(type == Message.Type.error)
		{
			Tools.showToast(R.string.sError);
		}
		else if (type == Message.Type.callcenterchat)
		{			
			// For example, a message 3000 ms after the previous one passes false, and one 6000 ms
			// after passes true.
			if( interval > 5 * 1000)
			{
				CallCenterLogic.getInstance().dealCallCenterChat(message, true,true,true);
			}
			else
			{
				CallCenterLogic.getInstance().dealCallCenterChat(message, true,true,false);
			}
		}
		// The timestamp is refreshed after every packet of any type, so a steady stream of packets
		// under five seconds apart keeps the flag false.
		SettingUtil.getInstance().setLastShowChatNotiTime(System.currentTimeMillis());
	}

}

/*
 * Routes incoming media Jingle IQ packets to MediaLogic. An IQ carrying an XMPP error triggers
 * reportError; otherwise its result string goes to dealMediaJsonStr, and packets of other types
 * are ignored.
 */
package com.synoria.chat.utils;

import com.synoria.chat.synoriaIQ.MediaJingleIQ;
import com.synoria.chat.logic.MediaLogic;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class MediaIQListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof MediaJingleIQ) {
			String result;
			MediaJingleIQ mediaIQ = (MediaJingleIQ)packet;
			XMPPError error = mediaIQ.getError();
			if(error != null)
			{
				MediaLogic.getInstance().reportError();
			}
			else
			{
				result = mediaIQ.getResult();
				MediaLogic.getInstance().dealMediaJsonStr(result);
			}
		}
	}
}

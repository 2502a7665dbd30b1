// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.util.SyncPacketSend, send a request and wait for its reply.
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public final class SyncPacketSend {

    private SyncPacketSend() {
    }

    /** Sends the packet and returns the reply with its id; an error reply or none throws. */
    public static Packet getReply(XMPPConnection connection, Packet packet) throws XMPPException {
        return getReply(connection, packet, SmackConfiguration.getPacketReplyTimeout());
    }

    public static Packet getReply(XMPPConnection connection, Packet packet, long timeout) throws XMPPException {
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        try {
            connection.sendPacket(packet);
        } catch (IllegalStateException e) {
            collector.cancel();
            throw new XMPPException(e.getMessage(), e);
        }
        Packet reply = collector.nextResult(timeout);
        collector.cancel();
        if (reply == null) {
            throw new XMPPException("No response from the server.");
        }
        if (reply.getError() != null || (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.ERROR)) {
            throw reply.getError() != null ? new XMPPException(reply.getError()) : new XMPPException("The server answered with an error.");
        }
        return reply;
    }
}

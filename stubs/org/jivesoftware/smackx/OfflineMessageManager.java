// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.OfflineMessageManager, flexible offline message retrieval (XEP-0013), with the fork's deleteMessage(node).
package org.jivesoftware.smackx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.SyncPacketSend;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

/**
 * Fetches the messages the server stored while the user was offline; they arrive as messages
 * carrying an offline element (and reach the packet listeners as well). A server without
 * XEP-0013 answers with an error, which is thrown.
 */
public class OfflineMessageManager {

    private final XMPPConnection connection;

    public OfflineMessageManager(XMPPConnection connection) {
        this.connection = connection;
    }

    /** Asks for all stored messages and returns those that came before the server's answer. */
    public Iterator<Message> getMessages() throws XMPPException {
        PacketCollector collector = connection.createPacketCollector(new AndFilter(new PacketTypeFilter(Message.class),
                new PacketExtensionFilter("offline", OfflineMessageInfo.NAMESPACE)));
        List<Message> messages = new ArrayList<Message>();
        try {
            SyncPacketSend.getReply(connection, request(IQ.Type.GET, "<fetch/>"));
            Message message;
            while ((message = (Message) collector.pollResult()) != null) {
                messages.add(message);
            }
        } finally {
            collector.cancel();
        }
        return messages.iterator();
    }

    /** Deletes the stored message with this node from the server. */
    public void deleteMessage(String node) throws XMPPException {
        SyncPacketSend.getReply(connection, request(IQ.Type.SET, "<item action=\"remove\" node=\"" + StringUtils.escapeForXML(node) + "\"/>"));
    }

    private static IQ request(IQ.Type type, final String content) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<offline xmlns=\"" + OfflineMessageInfo.NAMESPACE + "\">" + content + "</offline>";
            }
        };
        iq.setType(type);
        return iq;
    }
}

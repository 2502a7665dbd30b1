// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.filter.MessageTypeFilter.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/** Accepts the messages of one type. */
public class MessageTypeFilter implements PacketFilter {

    private final Message.Type type;

    public MessageTypeFilter(Message.Type type) {
        this.type = type;
    }

    public boolean accept(Packet packet) {
        return packet instanceof Message && ((Message) packet).getType() == type;
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.filter.PacketTypeFilter.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts the packets of one class (Message, Presence, an IQ class) and its subclasses. */
public class PacketTypeFilter implements PacketFilter {

    private final Class<?> packetType;

    public PacketTypeFilter(Class<?> packetType) {
        if (!Packet.class.isAssignableFrom(packetType)) {
            throw new IllegalArgumentException("Packet type must be a sub-class of Packet.");
        }
        this.packetType = packetType;
    }

    public boolean accept(Packet packet) {
        return packetType.isInstance(packet);
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.filter.PacketFilter.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Picks the packets a listener or collector gets. */
public interface PacketFilter {

    boolean accept(Packet packet);
}

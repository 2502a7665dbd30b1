// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.PacketListener.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/** Gets the incoming packets its filter accepts, on the connection's listener thread, in order. */
public interface PacketListener {

    void processPacket(Packet packet);
}

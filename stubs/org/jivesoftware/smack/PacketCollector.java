// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.PacketCollector.
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Queues the incoming packets its filter accepts until they are taken. Made by
 * XMPPConnection.createPacketCollector; cancel() takes it off the connection.
 */
public class PacketCollector {

    private static final int MAX_SIZE = 5000;

    private final XMPPConnection connection;
    private final PacketFilter filter;
    private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>(MAX_SIZE);
    private volatile boolean cancelled;

    PacketCollector(XMPPConnection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    public PacketFilter getPacketFilter() {
        return filter;
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            connection.removePacketCollector(this);
        }
    }

    /** The next packet if one is queued, else null at once. */
    public Packet pollResult() {
        return queue.poll();
    }

    /** Waits for the next packet as long as it takes; null if interrupted. */
    public Packet nextResult() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Waits up to timeout milliseconds for the next packet; null when none came. */
    public Packet nextResult(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    void processPacket(Packet packet) {
        if (packet == null || cancelled || (filter != null && !filter.accept(packet))) {
            return;
        }
        while (!queue.offer(packet)) {
            queue.poll();
        }
    }
}

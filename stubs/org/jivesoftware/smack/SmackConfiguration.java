// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.SmackConfiguration.
package org.jivesoftware.smack;

/** Settings shared by all connections. */
public final class SmackConfiguration {

    private static volatile int packetReplyTimeout = 10000;

    private SmackConfiguration() {
    }

    /** How long, in milliseconds, to wait for the reply to a request. */
    public static int getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException();
        }
        packetReplyTimeout = timeout;
    }
}

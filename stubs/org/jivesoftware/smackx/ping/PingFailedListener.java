// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.ping.PingFailedListener.
package org.jivesoftware.smackx.ping;

/** Told when the server did not answer a ping in time. */
public interface PingFailedListener {

    void pingFailed();
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.ping.PingSuccessListener.
package org.jivesoftware.smackx.ping;

/** Told when the server answered a ping. */
public interface PingSuccessListener {

    /**
     * @param allPingsSuccesful true for the answer to a ping asked for with
     *        PingManager.setPingIntervall(seconds, true), false for a regular one
     */
    void pingSuccess(boolean allPingsSuccesful);
}

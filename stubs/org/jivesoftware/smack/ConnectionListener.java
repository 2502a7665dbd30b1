// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.ConnectionListener.
package org.jivesoftware.smack;

/** Hears a connection close, fail, and come back through automatic reconnection. */
public interface ConnectionListener {

    /** The connection was closed by disconnect(). */
    void connectionClosed();

    /** The connection was lost; a stream error's message reads e.g. "stream:error (conflict)". */
    void connectionClosedOnError(Exception e);

    /** The next reconnection attempt starts in this many seconds. */
    void reconnectingIn(int seconds);

    /** A reconnection attempt connected and logged in again. */
    void reconnectionSuccessful();

    /** A reconnection attempt failed; another follows. */
    void reconnectionFailed(Exception e);
}

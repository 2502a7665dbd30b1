// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.ConnectionConfiguration.
package org.jivesoftware.smack;

/**
 * Where a connection goes and how it behaves: the host and port of the socket, the XMPP domain
 * (service name) of the accounts, whether login sends the initial presence, and whether a lost
 * connection is re-established on its own. The stream is not encrypted: a server that demands
 * TLS is refused at connect.
 */
public class ConnectionConfiguration {

    private final String host;
    private final int port;
    private final String serviceName;
    private boolean sendPresence = true;
    private boolean reconnectionAllowed = true;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public ConnectionConfiguration(String host, int port) {
        this(host, port, host);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }

    /** When false, login leaves the initial available presence to the caller. */
    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public boolean isReconnectionAllowed() {
        return reconnectionAllowed;
    }

    public void setReconnectionAllowed(boolean reconnectionAllowed) {
        this.reconnectionAllowed = reconnectionAllowed;
    }
}

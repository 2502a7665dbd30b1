// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.XMPPConnection, a client connection over a plain socket.
package org.jivesoftware.smack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.SyncPacketSend;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One XMPP client session (RFC 6120/6121): TCP socket, stream without TLS, SASL PLAIN, resource
 * binding, then stanzas. A reader thread parses the incoming stream; collectors get packets on
 * it, listeners on one listener thread in arrival order. A lost connection is reported to the
 * connection listeners and, unless it was a stream conflict or reconnection is off, logged in
 * again with the same account and resource.
 */
public class XMPPConnection {

    private static final String STREAM_NS = "http://etherx.jabber.org/streams";
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String PING_NS = "urn:xmpp:ping";

    private final ConnectionConfiguration config;
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final List<ListenerWrapper> listeners = new CopyOnWriteArrayList<ListenerWrapper>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final ExecutorService listenerExecutor;
    private final Object streamLock = new Object();
    private final Object writeLock = new Object();
    private final Roster roster;
    private ChatManager chatManager;

    private volatile Socket socket;
    private volatile Writer writer;
    private volatile int generation;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile boolean wasAuthenticated;
    private volatile boolean userDisconnected;
    private final java.util.concurrent.atomic.AtomicBoolean reconnecting = new java.util.concurrent.atomic.AtomicBoolean();
    private volatile String user;
    private volatile String connectionID;

    private DefaultPacketExtension features;
    private String saslOutcome;
    private Exception streamFailure;

    private String username;
    private String password;
    private String authzid;
    private String resource;

    private static class ListenerWrapper {
        final PacketListener listener;
        final PacketFilter filter;

        ListenerWrapper(PacketListener listener, PacketFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }

    public XMPPConnection(ConnectionConfiguration config) {
        this.config = config;
        this.listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Smack Listener Processor");
                thread.setDaemon(true);
                return thread;
            }
        });
        this.roster = new Roster(this);
        MultiUserChat.watch(this);
    }

    public XMPPConnection(String serviceName) {
        this(new ConnectionConfiguration(serviceName, 5222, serviceName));
    }

    public String getServiceName() {
        return config.getServiceName();
    }

    public String getHost() {
        return config.getHost();
    }

    public int getPort() {
        return config.getPort();
    }

    public String getConnectionID() {
        return connectionID;
    }

    /** The full JID bound at login, e.g. 10001@host/resource; null before login. */
    public String getUser() {
        return authenticated ? user : null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Opens the socket and the stream and waits for the server's stream features. A server that
     * requires TLS is refused.
     */
    public void connect() throws XMPPException {
        if (connected) {
            return;
        }
        userDisconnected = false;
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(config.getHost(), config.getPort()), Math.max(SmackConfiguration.getPacketReplyTimeout(), 5000));
            newSocket.setTcpNoDelay(true);
            final Reader reader = new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8);
            Writer newWriter = new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8);
            final int gen;
            synchronized (streamLock) {
                gen = ++generation;
                features = null;
                saslOutcome = null;
                streamFailure = null;
            }
            socket = newSocket;
            writer = newWriter;
            connected = true;
            Thread readerThread = new Thread(new Runnable() {
                public void run() {
                    readStream(reader, gen);
                }
            }, "Smack Packet Reader (" + gen + ")");
            readerThread.setDaemon(true);
            readerThread.start();
            writeRaw(streamHeader());
            DefaultPacketExtension offered = waitForFeatures();
            DefaultPacketExtension starttls = offered.getChild("starttls");
            if (starttls != null && starttls.getChild("required") != null) {
                throw new XMPPException("The server requires TLS, which this client does not use.");
            }
        } catch (IOException e) {
            closeSocket();
            throw new XMPPException("Could not connect to " + config.getHost() + ":" + config.getPort(), e);
        } catch (XMPPException e) {
            closeSocket();
            throw e;
        }
    }

    /**
     * Logs in with SASL PLAIN and binds the resource; authzid is PLAIN's authorization identity
     * ("" for none), resource the resource to bind ("" lets the server choose one). Then asks
     * for the roster and, if the configuration says so, sends the initial presence.
     */
    public synchronized void login(String username, String password, String authzid, String resource) throws XMPPException {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (authenticated) {
            throw new IllegalStateException("Already logged in to server.");
        }
        DefaultPacketExtension offered = waitForFeatures();
        DefaultPacketExtension mechanisms = offered.getChild("mechanisms");
        boolean plain = false;
        if (mechanisms != null) {
            for (DefaultPacketExtension mechanism : mechanisms.getChildren()) {
                plain |= "PLAIN".equals(mechanism.getText().trim());
            }
        }
        if (!plain) {
            throw new XMPPException("The server does not offer SASL PLAIN authentication.");
        }
        synchronized (streamLock) {
            saslOutcome = null;
        }
        String message = (authzid == null ? "" : authzid) + '\0' + username + '\0' + (password == null ? "" : password);
        String token = java.util.Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
        writeRaw("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"PLAIN\">" + token + "</auth>");
        String outcome;
        synchronized (streamLock) {
            long end = System.currentTimeMillis() + SmackConfiguration.getPacketReplyTimeout();
            while (saslOutcome == null && streamFailure == null && System.currentTimeMillis() < end) {
                waitOn(streamLock, end);
            }
            outcome = saslOutcome;
        }
        if (outcome == null) {
            throw new XMPPException("SASL authentication failed: no response from the server.");
        }
        if (!"success".equals(outcome)) {
            throw new XMPPException("SASL authentication failed: " + outcome);
        }
        offered = waitForFeatures();

        IQ bind = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\">"
                        + (resourceToBind() == null || resourceToBind().length() == 0 ? "" : "<resource>" + StringUtils.escapeForXML(resourceToBind()) + "</resource>")
                        + "</bind>";
            }
        };
        this.resource = resource;
        bind.setType(IQ.Type.SET);
        Packet bound = SyncPacketSend.getReply(this, bind);
        String jid = null;
        if (bound instanceof PacketParserUtils.UnparsedIQ && ((PacketParserUtils.UnparsedIQ) bound).getChild() != null) {
            jid = ((PacketParserUtils.UnparsedIQ) bound).getChild().getValue("jid");
        }
        if (jid == null) {
            throw new XMPPException("Resource binding failed.");
        }
        DefaultPacketExtension session = offered.getChild("session");
        if (session != null && session.getChild("optional") == null) {
            IQ sessionIQ = new IQ() {
                @Override
                public String getChildElementXML() {
                    return "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
                }
            };
            sessionIQ.setType(IQ.Type.SET);
            SyncPacketSend.getReply(this, sessionIQ);
        }
        this.user = jid.trim();
        this.username = username;
        this.password = password;
        this.authzid = authzid;
        this.authenticated = true;
        this.wasAuthenticated = true;
        roster.clearPresences();
        roster.reload();
        if (config.isSendPresence()) {
            sendPacket(new Presence(Presence.Type.available));
        }
    }

    private String resourceToBind() {
        return resource;
    }

    /** Sends unavailable presence, closes the stream and the socket, and stops reconnecting. */
    public void disconnect() {
        userDisconnected = true;
        reconnecting.set(false);
        if (!connected) {
            authenticated = false;
            return;
        }
        try {
            if (authenticated) {
                writeRaw(new Presence(Presence.Type.unavailable).toXML());
            }
            writeRaw("</stream:stream>");
        } catch (XMPPException e) {
            // the socket is closed below anyway
        }
        closeSocket();
        for (ConnectionListener listener : connectionListeners) {
            try {
                listener.connectionClosed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the connection as failed: closes the socket, tells the connection listeners
     * (connectionClosedOnError) and starts reconnecting unless the error was a stream conflict.
     */
    public void notifyConnectionError(Exception e) {
        synchronized (streamLock) {
            if (!connected) {
                return;
            }
            connected = false;
            streamFailure = e;
            streamLock.notifyAll();
        }
        closeSocket();
        for (ConnectionListener listener : connectionListeners) {
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        boolean conflict = e != null && e.getMessage() != null && e.getMessage().startsWith("stream:error (conflict)");
        if (config.isReconnectionAllowed() && wasAuthenticated && !userDisconnected && !conflict) {
            startReconnection();
        }
    }

    private void startReconnection() {
        if (!reconnecting.compareAndSet(false, true)) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int attempt = 0;
                while (reconnecting.get() && !userDisconnected) {
                    int seconds = attempt < 3 ? 3 : attempt < 10 ? 10 : 30;
                    for (ConnectionListener listener : connectionListeners) {
                        listener.reconnectingIn(seconds);
                    }
                    try {
                        Thread.sleep(seconds * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!reconnecting.get() || userDisconnected) {
                        return;
                    }
                    try {
                        connect();
                        login(username, password, authzid, resource);
                        reconnecting.set(false);
                        for (ConnectionListener listener : connectionListeners) {
                            listener.reconnectionSuccessful();
                        }
                        return;
                    } catch (Exception e) {
                        closeSocket();
                        attempt++;
                        for (ConnectionListener listener : connectionListeners) {
                            listener.reconnectionFailed(e);
                        }
                    }
                }
            }
        }, "Smack Reconnection");
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends a stanza. Throws IllegalStateException when not connected. */
    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        try {
            writeRaw(packet.toXML());
        } catch (XMPPException e) {
            // writeRaw has already reported the broken connection
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Calls the listener for every incoming packet the filter accepts (all when null). */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        listeners.add(new ListenerWrapper(listener, filter));
    }

    public void removePacketListener(PacketListener listener) {
        for (ListenerWrapper wrapper : listeners) {
            if (wrapper.listener == listener) {
                listeners.remove(wrapper);
            }
        }
    }

    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    /** The roster; right after login it waits (up to the reply timeout) for the server's copy. */
    public Roster getRoster() {
        if (authenticated) {
            roster.waitUntilLoaded();
        }
        return roster;
    }

    /** Asks the server for the roster again and returns it once the answer is in. */
    public Roster reLoadRoster() {
        if (authenticated) {
            roster.reload();
            roster.waitUntilLoaded();
        }
        return roster;
    }

    public synchronized ChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new ChatManager(this);
        }
        return chatManager;
    }

    private String streamHeader() {
        return "<?xml version='1.0'?><stream:stream to=\"" + StringUtils.escapeForXML(config.getServiceName())
                + "\" xmlns=\"jabber:client\" xmlns:stream=\"" + STREAM_NS + "\" version=\"1.0\">";
    }

    private void writeRaw(String xml) throws XMPPException {
        Writer out = writer;
        if (out == null) {
            throw new XMPPException("Not connected to server.");
        }
        try {
            synchronized (writeLock) {
                out.write(xml);
                out.flush();
            }
        } catch (IOException e) {
            if (out == writer) {
                notifyConnectionError(e);
            }
            throw new XMPPException("Write failed", e);
        }
    }

    private DefaultPacketExtension waitForFeatures() throws XMPPException {
        synchronized (streamLock) {
            long end = System.currentTimeMillis() + SmackConfiguration.getPacketReplyTimeout();
            while (features == null && streamFailure == null && System.currentTimeMillis() < end) {
                waitOn(streamLock, end);
            }
            if (features != null) {
                return features;
            }
            if (streamFailure != null) {
                throw new XMPPException(streamFailure.getMessage(), streamFailure);
            }
        }
        throw new XMPPException("The server sent no stream features.");
    }

    private static void waitOn(Object lock, long end) {
        long left = end - System.currentTimeMillis();
        if (left > 0) {
            try {
                lock.wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void closeSocket() {
        synchronized (streamLock) {
            generation++;
            connected = false;
            authenticated = false;
            streamLock.notifyAll();
        }
        Socket old = socket;
        socket = null;
        writer = null;
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static XmlPullParser newParser(Reader reader) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(reader);
        return parser;
    }

    /** The reader thread: parses the stream until it ends, and hands each stanza on. */
    private void readStream(Reader reader, int gen) {
        try {
            XmlPullParser parser = newParser(reader);
            while (gen == generation) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (parser.getDepth() == 1) {
                        connectionID = parser.getAttributeValue("", "id");
                    } else if ("message".equals(name)) {
                        processPacket(PacketParserUtils.parseMessage(parser));
                    } else if ("presence".equals(name)) {
                        processPacket(PacketParserUtils.parsePresence(parser));
                    } else if ("iq".equals(name)) {
                        processPacket(PacketParserUtils.parseIQ(parser));
                    } else {
                        DefaultPacketExtension element = PacketParserUtils.parseElement(parser);
                        if ("features".equals(name)) {
                            synchronized (streamLock) {
                                features = element;
                                streamLock.notifyAll();
                            }
                        } else if ("error".equals(name) && STREAM_NS.equals(element.getNamespace())) {
                            String condition = "undefined-condition";
                            for (DefaultPacketExtension child : element.getChildren()) {
                                if (!"text".equals(child.getElementName())) {
                                    condition = child.getElementName();
                                    break;
                                }
                            }
                            throw new XMPPException("stream:error (" + condition + ")");
                        } else if ("success".equals(name) && SASL_NS.equals(element.getNamespace())) {
                            // The stream restarts (RFC 6120 6.4.6): a new parser reads the new one.
                            parser = newParser(reader);
                            synchronized (streamLock) {
                                features = null;
                                saslOutcome = "success";
                                streamLock.notifyAll();
                            }
                            writeRaw(streamHeader());
                        } else if ("failure".equals(name) && SASL_NS.equals(element.getNamespace())) {
                            String condition = element.getChildren().isEmpty() ? "failure" : element.getChildren().get(0).getElementName();
                            synchronized (streamLock) {
                                saslOutcome = condition;
                                streamLock.notifyAll();
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                    throw new XMPPException("The server closed the stream.");
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XMPPException("The stream ended.");
                }
            }
        } catch (Exception e) {
            if (gen == generation) {
                notifyConnectionError(e);
            }
        }
    }

    /** Gives an incoming packet to the collectors, the built-in handlers and the listeners. */
    private void processPacket(final Packet packet) {
        if (packet == null) {
            return;
        }
        for (PacketCollector collector : collectors) {
            collector.processPacket(packet);
        }
        if (packet instanceof RosterPacket) {
            RosterPacket rosterPacket = (RosterPacket) packet;
            roster.handleRosterPacket(rosterPacket);
            if (rosterPacket.getType() == IQ.Type.SET) {
                sendPacket(IQ.createResultIQ(rosterPacket));
            }
        } else if (packet instanceof Presence) {
            roster.handlePresence((Presence) packet);
        } else if (packet instanceof PacketParserUtils.UnparsedIQ) {
            IQ iq = (IQ) packet;
            DefaultPacketExtension child = ((PacketParserUtils.UnparsedIQ) iq).getChild();
            if (iq.getType() == IQ.Type.GET && child != null && "ping".equals(child.getElementName()) && PING_NS.equals(child.getNamespace())) {
                sendPacket(IQ.createResultIQ(iq));
            } else if (iq.getType() == IQ.Type.GET || iq.getType() == IQ.Type.SET) {
                sendPacket(IQ.createErrorResponse(iq, new XMPPError(503, "cancel", "service-unavailable", null)));
            }
        }
        listenerExecutor.submit(new Runnable() {
            public void run() {
                for (ListenerWrapper wrapper : listeners) {
                    try {
                        if (wrapper.filter == null || wrapper.filter.accept(packet)) {
                            wrapper.listener.processPacket(packet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.ping.PingManager, the fork's keep-alive pinger (XEP-0199).
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Pings the server every interval while the connection is logged in. An answer (even an error
 * answer: the server is there) goes to the success listeners, no answer within the reply timeout
 * to the failed listeners. setPingIntervall(seconds, true) asks for one extra ping after the
 * given seconds, whose success is reported as true; the regular interval then goes on.
 */
public class PingManager {

    public static final String NAMESPACE = "urn:xmpp:ping";

    private static final Map<XMPPConnection, PingManager> INSTANCES = new WeakHashMap<XMPPConnection, PingManager>();

    private final XMPPConnection connection;
    private final ScheduledExecutorService executor;
    private final CopyOnWriteArraySet<PingFailedListener> failedListeners = new CopyOnWriteArraySet<PingFailedListener>();
    private final CopyOnWriteArraySet<PingSuccessListener> successListeners = new CopyOnWriteArraySet<PingSuccessListener>();
    private int interval;
    private ScheduledFuture<?> next;
    private int sequence;

    private PingManager(final XMPPConnection connection) {
        this.connection = connection;
        this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Smack Pinger");
                thread.setDaemon(true);
                return thread;
            }
        });
        // disconnect() ends the pings for good; a lost connection keeps them for the reconnection.
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
                synchronized (INSTANCES) {
                    INSTANCES.remove(connection);
                }
                connection.removeConnectionListener(this);
                executor.shutdownNow();
            }

            public void connectionClosedOnError(Exception e) {
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
            }

            public void reconnectionFailed(Exception e) {
            }
        });
    }

    public static PingManager getInstanceFor(XMPPConnection connection) {
        synchronized (INSTANCES) {
            PingManager manager = INSTANCES.get(connection);
            if (manager == null) {
                manager = new PingManager(connection);
                INSTANCES.put(connection, manager);
            }
            return manager;
        }
    }

    /** Pings every given number of seconds; 0 or less stops the regular pings. */
    public synchronized void setPingIntervall(int seconds) {
        interval = seconds;
        schedule(seconds, false);
    }

    /**
     * With flag true: one ping after the given seconds, whose success is reported as true; the
     * regular interval is kept. With flag false the same as setPingIntervall(seconds).
     */
    public synchronized void setPingIntervall(int seconds, boolean flag) {
        if (!flag) {
            setPingIntervall(seconds);
        } else {
            schedule(Math.max(seconds, 0), true);
        }
    }

    public int getPingIntervall() {
        return interval;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        failedListeners.add(listener);
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        failedListeners.remove(listener);
    }

    public void registerPingSuccessListener(PingSuccessListener listener) {
        successListeners.add(listener);
    }

    public void unregisterPingSuccessListener(PingSuccessListener listener) {
        successListeners.remove(listener);
    }

    private void schedule(int delay, final boolean flagged) {
        if (next != null) {
            next.cancel(false);
            next = null;
        }
        final int mine = ++sequence;
        if (delay <= 0 && !flagged) {
            return;
        }
        if (executor.isShutdown()) {
            return;
        }
        try {
            next = executor.schedule(new Runnable() {
                public void run() {
                    ping(flagged);
                    synchronized (PingManager.this) {
                        if (sequence == mine) {
                            next = null;
                            schedule(interval, false);
                        }
                    }
                }
            }, delay, TimeUnit.SECONDS);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            next = null;
        }
    }

    private void ping(boolean flagged) {
        if (!connection.isAuthenticated()) {
            return;
        }
        IQ ping = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<ping xmlns=\"" + NAMESPACE + "\"/>";
            }
        };
        ping.setType(IQ.Type.GET);
        ping.setTo(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        Packet reply = null;
        try {
            connection.sendPacket(ping);
            reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } catch (IllegalStateException e) {
            reply = null;
        } finally {
            collector.cancel();
        }
        if (reply != null) {
            for (PingSuccessListener listener : successListeners) {
                listener.pingSuccess(flagged);
            }
        } else if (connection.isAuthenticated()) {
            for (PingFailedListener listener : failedListeners) {
                listener.pingFailed();
            }
        }
    }
}

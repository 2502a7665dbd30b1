// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.Roster, the contact list and contacts' presence (RFC 6121).
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.SyncPacketSend;

/**
 * The roster of the logged-in account, as the server last sent it, kept current by roster pushes,
 * and the last presence of each contact's resources.
 */
public class Roster {

    private final XMPPConnection connection;
    private final Map<String, RosterEntry> entries = new LinkedHashMap<String, RosterEntry>();
    private final Map<String, Map<String, Presence>> presences = new ConcurrentHashMap<String, Map<String, Presence>>();
    private String requestID;
    private boolean loaded;

    Roster(XMPPConnection connection) {
        this.connection = connection;
    }

    private static String key(String user) {
        return user == null ? null : StringUtils.parseBareAddress(user).toLowerCase();
    }

    /** Asks the server for the whole roster; the answer replaces the entries. */
    synchronized void reload() {
        RosterPacket request = new RosterPacket();
        request.setType(IQ.Type.GET);
        requestID = request.getPacketID();
        loaded = false;
        connection.sendPacket(request);
    }

    /** Forgets the presences of the previous session; called at login. */
    void clearPresences() {
        presences.clear();
    }

    /** Waits up to the reply timeout for the answer to the last reload. */
    synchronized void waitUntilLoaded() {
        long end = System.currentTimeMillis() + SmackConfiguration.getPacketReplyTimeout();
        while (!loaded && requestID != null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    synchronized void handleRosterPacket(RosterPacket packet) {
        if (packet.getType() == IQ.Type.RESULT && packet.getPacketID().equals(requestID)) {
            entries.clear();
            for (RosterPacket.Item item : packet.getRosterItems()) {
                if (item.getItemType() != RosterPacket.ItemType.remove) {
                    entries.put(key(item.getUser()), new RosterEntry(item));
                }
            }
            loaded = true;
            notifyAll();
        } else if (packet.getType() == IQ.Type.SET) {
            for (RosterPacket.Item item : packet.getRosterItems()) {
                if (item.getItemType() == RosterPacket.ItemType.remove) {
                    entries.remove(key(item.getUser()));
                    presences.remove(key(item.getUser()));
                } else {
                    entries.put(key(item.getUser()), new RosterEntry(item));
                }
            }
        }
    }

    void handlePresence(Presence presence) {
        String from = presence.getFrom();
        if (from == null) {
            return;
        }
        String resource = StringUtils.parseResource(from);
        if (presence.getType() == Presence.Type.available) {
            Map<String, Presence> byResource = presences.get(key(from));
            if (byResource == null) {
                byResource = new ConcurrentHashMap<String, Presence>();
                presences.put(key(from), byResource);
            }
            byResource.put(resource, presence);
        } else if (presence.getType() == Presence.Type.unavailable) {
            Map<String, Presence> byResource = presences.get(key(from));
            if (byResource != null) {
                byResource.remove(resource);
                if (byResource.isEmpty()) {
                    presences.remove(key(from));
                }
            }
        }
    }

    public synchronized Collection<RosterEntry> getEntries() {
        return new ArrayList<RosterEntry>(entries.values());
    }

    public synchronized int getEntryCount() {
        return entries.size();
    }

    /** The entry for this JID (any resource is ignored), or null. */
    public synchronized RosterEntry getEntry(String user) {
        return entries.get(key(user));
    }

    public synchronized boolean contains(String user) {
        return entries.containsKey(key(user));
    }

    /** Takes the entry off the roster on the server; the server's push then removes it here. */
    public void removeEntry(RosterEntry entry) throws XMPPException {
        if (!connection.isAuthenticated()) {
            throw new IllegalStateException("Not logged in to server.");
        }
        if (entry == null) {
            return;
        }
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
        item.setItemType(RosterPacket.ItemType.remove);
        packet.addRosterItem(item);
        SyncPacketSend.getReply(connection, packet);
    }

    /**
     * The presence of the contact's most available resource, or an unavailable presence from the
     * contact when none of its resources is online.
     */
    public Presence getPresence(String user) {
        Map<String, Presence> byResource = presences.get(key(user));
        Presence best = null;
        if (byResource != null) {
            for (Presence presence : byResource.values()) {
                if (best == null || presence.getPriority() > best.getPriority()) {
                    best = presence;
                }
            }
        }
        if (best == null) {
            best = new Presence(Presence.Type.unavailable);
            best.setFrom(user);
        }
        return best;
    }
}

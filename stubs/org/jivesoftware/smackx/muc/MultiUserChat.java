// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.muc.MultiUserChat, a multi-user chat room (XEP-0045).
package org.jivesoftware.smackx.muc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.SyncPacketSend;
import org.jivesoftware.smackx.Form;

/**
 * A room on the server's MUC service. The app's own server kept the members of a room and let
 * them post without entering it; on a standard XEP-0045 service this client stands in for that:
 * sendMessage first enters the room (nickname: the user's local part) when this connection is
 * not in it, an invitation to a room is followed by entering it, and rooms entered are entered
 * again after an automatic reconnection. Entering asks for no history.
 */
public class MultiUserChat {

    private static final String MUC_NS = "http://jabber.org/protocol/muc";
    private static final String MUC_USER_NS = MUC_NS + "#user";
    private static final String MUC_OWNER_NS = MUC_NS + "#owner";

    /** The rooms each connection is in: room JID (lower case) to nickname. */
    private static final Map<XMPPConnection, Map<String, String>> JOINED =
            Collections.synchronizedMap(new WeakHashMap<XMPPConnection, Map<String, String>>());

    private final XMPPConnection connection;
    private final String room;

    public MultiUserChat(XMPPConnection connection, String room) {
        this.connection = connection;
        this.room = room == null ? null : room.toLowerCase();
    }

    /** Hooks a new connection up: invitations are followed, rooms re-entered after reconnection. */
    public static void watch(final XMPPConnection connection) {
        final Map<String, String> joined = new ConcurrentHashMap<String, String>();
        JOINED.put(connection, joined);
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                PacketExtension x = packet.getExtension("x", MUC_USER_NS);
                if (packet.getFrom() != null && x instanceof DefaultPacketExtension
                        && ((DefaultPacketExtension) x).getChild("invite") != null) {
                    enterInBackground(connection, StringUtils.parseBareAddress(packet.getFrom()));
                }
            }
        }, new PacketFilter() {
            public boolean accept(Packet packet) {
                return packet instanceof Message && ((Message) packet).getType() != Message.Type.error
                        && ((Message) packet).getType() != Message.Type.groupchat;
            }
        });
        final List<String> toRejoin = new ArrayList<String>();
        connection.addConnectionListener(new ConnectionListener() {
            public void connectionClosed() {
                joined.clear();
                synchronized (toRejoin) {
                    toRejoin.clear();
                }
            }

            public void connectionClosedOnError(Exception e) {
                synchronized (toRejoin) {
                    toRejoin.addAll(joined.keySet());
                }
                joined.clear();
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
                List<String> rooms;
                synchronized (toRejoin) {
                    rooms = new ArrayList<String>(toRejoin);
                    toRejoin.clear();
                }
                for (String room : rooms) {
                    enterInBackground(connection, room);
                }
            }

            public void reconnectionFailed(Exception e) {
            }
        });
    }

    private static void enterInBackground(final XMPPConnection connection, final String room) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    new MultiUserChat(connection, room).ensureJoined();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "Smack MUC join");
        thread.setDaemon(true);
        thread.start();
    }

    private Map<String, String> joinedRooms() {
        Map<String, String> joined = JOINED.get(connection);
        return joined == null ? new ConcurrentHashMap<String, String>() : joined;
    }

    public String getRoom() {
        return room;
    }

    /** Whether this connection is in the room. */
    public boolean isJoined() {
        return joinedRooms().containsKey(room);
    }

    /**
     * Makes the room with this connection as its owner. The new room stays locked until the
     * configuration form is sent. Fails if the room already existed. The app's server named every
     * occupant by its user (a room's message comes from room/&lt;user id&gt;, which the app's
     * listeners read as the sender), whatever nickname the client gave (the app gives the room's
     * name): so the room is entered with the user's local part.
     */
    public synchronized void create(String nickname) throws XMPPException {
        String occupant = ownNickname();
        Presence presence = enter(occupant);
        if (!hasStatus(presence, "201")) {
            leave(occupant);
            throw new XMPPException("Creation failed - Missing acknowledge of room creation.");
        }
    }

    /** Enters the room with this nickname; a room that did not exist is made as an instant room. */
    public synchronized void join(String nickname) throws XMPPException {
        Presence presence = enter(nickname);
        if (hasStatus(presence, "201")) {
            sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        }
    }

    void ensureJoined() throws XMPPException {
        if (!isJoined()) {
            join(ownNickname());
        }
    }

    private String ownNickname() {
        String nickname = StringUtils.parseName(connection.getUser());
        return nickname == null || nickname.length() == 0 ? StringUtils.randomString(8) : nickname;
    }

    private Presence enter(String nickname) throws XMPPException {
        final String occupant = room + "/" + nickname;
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(occupant);
        presence.addExtension(new DefaultPacketExtension("x", MUC_NS) {
            @Override
            public String toXML() {
                return "<x xmlns=\"" + MUC_NS + "\"><history maxstanzas=\"0\"/></x>";
            }
        });
        PacketCollector collector = connection.createPacketCollector(new PacketFilter() {
            public boolean accept(Packet packet) {
                return packet instanceof Presence && occupant.equalsIgnoreCase(packet.getFrom());
            }
        });
        Packet reply;
        try {
            connection.sendPacket(presence);
            reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } catch (IllegalStateException e) {
            throw new XMPPException(e.getMessage(), e);
        } finally {
            collector.cancel();
        }
        if (reply == null) {
            throw new XMPPException("No response from server.");
        }
        if (((Presence) reply).getType() == Presence.Type.error) {
            throw new XMPPException(reply.getError());
        }
        joinedRooms().put(room, nickname);
        return (Presence) reply;
    }

    private void leave(String nickname) {
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setTo(room + "/" + nickname);
        joinedRooms().remove(room);
        connection.sendPacket(presence);
    }

    private static boolean hasStatus(Presence presence, String code) {
        PacketExtension x = presence.getExtension("x", MUC_USER_NS);
        if (x instanceof DefaultPacketExtension) {
            for (DefaultPacketExtension child : ((DefaultPacketExtension) x).getChildren()) {
                if ("status".equals(child.getElementName()) && code.equals(child.getAttribute("code"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The room's configuration form; only its owner gets it. */
    public Form getConfigurationForm() throws XMPPException {
        Packet reply = SyncPacketSend.getReply(connection, ownerQuery(IQ.Type.GET, ""));
        DefaultPacketExtension query = reply instanceof PacketParserUtils.UnparsedIQ ? ((PacketParserUtils.UnparsedIQ) reply).getChild() : null;
        if (query != null) {
            for (DefaultPacketExtension child : query.getChildren()) {
                if ("x".equals(child.getElementName()) && Form.NAMESPACE.equals(child.getNamespace())) {
                    return Form.getFormFrom(child);
                }
            }
        }
        throw new XMPPException("The room sent no configuration form.");
    }

    /** Sends the answered configuration form; this also unlocks a newly made room. */
    public void sendConfigurationForm(Form form) throws XMPPException {
        SyncPacketSend.getReply(connection, ownerQuery(IQ.Type.SET, form.toXML()));
    }

    private IQ ownerQuery(IQ.Type type, final String content) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"" + MUC_OWNER_NS + "\">" + content + "</query>";
            }
        };
        iq.setType(type);
        iq.setTo(room);
        return iq;
    }

    /** Invites a user through the room (a mediated invitation). */
    public void invite(String user, String reason) {
        final String xml = "<x xmlns=\"" + MUC_USER_NS + "\"><invite to=\"" + StringUtils.escapeForXML(user) + "\">"
                + (reason == null ? "" : "<reason>" + StringUtils.escapeForXML(reason) + "</reason>") + "</invite></x>";
        Message message = new Message(room);
        message.addExtension(new DefaultPacketExtension("x", MUC_USER_NS) {
            @Override
            public String toXML() {
                return xml;
            }
        });
        connection.sendPacket(message);
    }

    /** Sends a message to everyone in the room, entering the room first if need be. */
    public void sendMessage(Message message) throws XMPPException {
        ensureJoined();
        message.setTo(room);
        message.setType(Message.Type.groupchat);
        try {
            connection.sendPacket(message);
        } catch (IllegalStateException e) {
            throw new XMPPException(e.getMessage(), e);
        }
    }
}

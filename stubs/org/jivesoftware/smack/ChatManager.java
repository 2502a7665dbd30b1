// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.ChatManager.
package org.jivesoftware.smack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/** Makes chats and hands each incoming chat message to the listening chat of its thread or sender. */
public class ChatManager {

    private final XMPPConnection connection;
    private final Map<String, Chat> chatsByThread = new ConcurrentHashMap<String, Chat>();
    private final Map<String, Chat> chatsByUser = new ConcurrentHashMap<String, Chat>();

    ChatManager(XMPPConnection connection) {
        this.connection = connection;
        connection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                Chat chat = message.getThread() == null ? null : chatsByThread.get(message.getThread());
                if (chat == null && message.getFrom() != null) {
                    chat = chatsByUser.get(StringUtils.parseBareAddress(message.getFrom()).toLowerCase());
                }
                if (chat != null) {
                    chat.deliver(message);
                }
            }
        }, new MessageTypeFilter(Message.Type.chat));
    }

    XMPPConnection getConnection() {
        return connection;
    }

    /** A new chat with this JID; the listener (may be null) gets the replies. */
    public Chat createChat(String userJID, MessageListener listener) {
        Chat chat = new Chat(this, userJID, StringUtils.randomString(6), listener);
        if (listener != null) {
            chatsByThread.put(chat.getThreadID(), chat);
            chatsByUser.put(StringUtils.parseBareAddress(userJID).toLowerCase(), chat);
        }
        return chat;
    }
}

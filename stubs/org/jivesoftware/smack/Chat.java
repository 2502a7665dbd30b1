// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.Chat, a one-to-one conversation.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public class Chat {

    private final ChatManager chatManager;
    private final String participant;
    private final String threadID;
    private final MessageListener listener;

    Chat(ChatManager chatManager, String participant, String threadID, MessageListener listener) {
        this.chatManager = chatManager;
        this.participant = participant;
        this.threadID = threadID;
        this.listener = listener;
    }

    public String getParticipant() {
        return participant;
    }

    public String getThreadID() {
        return threadID;
    }

    /**
     * Sends the message to the participant in this chat's thread. A message of the default type
     * goes as chat; media, callcenterchat and the other types keep theirs.
     */
    public void sendMessage(Message message) throws XMPPException {
        message.setTo(participant);
        message.setThread(threadID);
        if (message.getType() == Message.Type.normal) {
            message.setType(Message.Type.chat);
        }
        try {
            chatManager.getConnection().sendPacket(message);
        } catch (IllegalStateException e) {
            throw new XMPPException(e.getMessage(), e);
        }
    }

    void deliver(Message message) {
        if (listener != null) {
            listener.processMessage(this, message);
        }
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.MessageListener.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

/** Gets the messages of one chat. */
public interface MessageListener {

    void processMessage(Chat chat, Message message);
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.packet.OfflineMessageInfo.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/** Marks a message fetched from offline storage (XEP-0013): &lt;offline&gt;&lt;item node="..."/&gt;&lt;/offline&gt;. */
public class OfflineMessageInfo implements PacketExtension {

    public static final String NAMESPACE = "http://jabber.org/protocol/offline";

    private final String node;

    public OfflineMessageInfo(String node) {
        this.node = node;
    }

    /** The server's id of the stored message, used to delete it. */
    public String getNode() {
        return node;
    }

    public String getElementName() {
        return "offline";
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        return "<offline xmlns=\"" + NAMESPACE + "\">" + (node == null ? "" : "<item node=\"" + StringUtils.escapeForXML(node) + "\"/>") + "</offline>";
    }
}

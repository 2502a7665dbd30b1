// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.receipts.DeliveryReceipt.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A delivery receipt: &lt;received xmlns="urn:xmpp:received" id="..."/&gt;. The namespace is the one
 * the app's code looks for on incoming receipts (the fork's, not XEP-0184's urn:xmpp:receipts).
 */
public class DeliveryReceipt implements PacketExtension {

    public static final String ELEMENT = "received";
    public static final String NAMESPACE = "urn:xmpp:received";

    private final String id;

    public DeliveryReceipt(String id) {
        this.id = id;
    }

    /** The id of the message this receipt confirms. */
    public String getId() {
        return id;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"" + (id == null ? "" : " id=\"" + StringUtils.escapeForXML(id) + "\"") + "/>";
    }
}

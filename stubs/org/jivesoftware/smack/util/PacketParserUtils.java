// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.util.PacketParserUtils, stanzas from an XmlPullParser.
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads message, presence and iq stanzas. Works with a namespace-aware parser and with one that
 * reports xmlns as a plain attribute.
 */
public class PacketParserUtils {

    private static final String STANZA_ERROR_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** An iq whose child element no provider reads: the child is kept as a tree. */
    public static class UnparsedIQ extends IQ {
        private final DefaultPacketExtension child;

        public UnparsedIQ(DefaultPacketExtension child) {
            this.child = child;
        }

        /** The child element, or null for an empty iq. */
        public DefaultPacketExtension getChild() {
            return child;
        }

        @Override
        public String getChildElementXML() {
            return child == null ? null : child.toXML();
        }
    }

    /** The namespace of the element at the parser's start tag, "" for none. */
    public static String getNamespace(XmlPullParser parser) {
        String ns = parser.getNamespace();
        if (ns == null || ns.length() == 0) {
            ns = parser.getAttributeValue(null, "xmlns");
        }
        return ns == null ? "" : ns;
    }

    /** Reads the element at the parser's start tag, up to and including its end tag, into a tree. */
    public static DefaultPacketExtension parseElement(XmlPullParser parser) throws Exception {
        DefaultPacketExtension element = new DefaultPacketExtension(parser.getName(), getNamespace(parser));
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("xmlns".equals(name) || name.startsWith("xmlns:")) {
                continue;
            }
            element.setAttribute(name, parser.getAttributeValue(i));
        }
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                element.addChild(parseElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                element.appendText(parser.getText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return element;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Document ended inside <" + element.getElementName() + ">");
            }
        }
    }

    /** Reads a message stanza; the parser stands on its start tag. */
    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        DefaultPacketExtension element = parseElement(parser);
        Message message = new Message();
        readCommon(element, message);
        message.setType(Message.Type.fromString(element.getAttribute("type")));
        for (DefaultPacketExtension child : element.getChildren()) {
            String name = child.getElementName();
            if ("body".equals(name) && message.getBody() == null) {
                message.setBody(child.getText());
            } else if ("subject".equals(name) && message.getSubject() == null) {
                message.setSubject(child.getText());
            } else if ("thread".equals(name)) {
                message.setThread(child.getText());
            } else if (!readCommonChild(child, message)) {
                message.addExtension(toExtension(child));
            }
        }
        return message;
    }

    /** Reads a presence stanza; the parser stands on its start tag. */
    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        DefaultPacketExtension element = parseElement(parser);
        Presence presence = new Presence(Presence.Type.fromString(element.getAttribute("type")));
        readCommon(element, presence);
        for (DefaultPacketExtension child : element.getChildren()) {
            String name = child.getElementName();
            if ("status".equals(name)) {
                presence.setStatus(child.getText());
            } else if ("priority".equals(name)) {
                try {
                    presence.setPriority(Integer.parseInt(child.getText().trim()));
                } catch (NumberFormatException e) {
                    // a bad priority is left out
                }
            } else if ("show".equals(name)) {
                try {
                    presence.setMode(Presence.Mode.valueOf(child.getText().trim()));
                } catch (IllegalArgumentException e) {
                    // an unknown show value is left out
                }
            } else if (!readCommonChild(child, presence)) {
                presence.addExtension(toExtension(child));
            }
        }
        return presence;
    }

    /**
     * Reads an iq stanza; the parser stands on its start tag. A registered IQProvider reads the
     * child element; the roster query becomes a RosterPacket; any other child is kept as a tree.
     * Returns null when a provider gave no packet.
     */
    public static IQ parseIQ(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        IQ iq = null;
        boolean provided = false;
        XMPPError error = null;
        DefaultPacketExtension unparsed = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String ns = getNamespace(parser);
                int childDepth = parser.getDepth();
                IQProvider provider = ProviderManager.getInstance().getIQProvider(name, ns);
                if ("error".equals(name)) {
                    error = parseError(parseElement(parser));
                } else if (provider != null && !provided) {
                    provided = true;
                    iq = provider.parseIQ(parser);
                    while (parser.getDepth() >= childDepth
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == childDepth)) {
                        if (parser.next() == XmlPullParser.END_DOCUMENT) {
                            throw new XmlPullParserException("Document ended inside <iq>");
                        }
                    }
                } else {
                    DefaultPacketExtension child = parseElement(parser);
                    if (unparsed == null && !provided) {
                        unparsed = child;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Document ended inside <iq>");
            }
        }
        if (provided) {
            if (iq == null) {
                return null;
            }
        } else if (unparsed != null && "query".equals(unparsed.getElementName())
                && RosterPacket.NAMESPACE.equals(unparsed.getNamespace())) {
            iq = toRosterPacket(unparsed);
        } else {
            iq = new UnparsedIQ(unparsed);
        }
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        iq.setError(error);
        return iq;
    }

    private static RosterPacket toRosterPacket(DefaultPacketExtension query) {
        RosterPacket roster = new RosterPacket();
        for (DefaultPacketExtension itemElement : query.getChildren()) {
            if (!"item".equals(itemElement.getElementName())) {
                continue;
            }
            RosterPacket.Item item = new RosterPacket.Item(itemElement.getAttribute("jid"), itemElement.getAttribute("name"));
            item.setItemType(RosterPacket.ItemType.fromString(itemElement.getAttribute("subscription")));
            item.setAsk(itemElement.getAttribute("ask"));
            item.setPermission(itemElement.getAttribute("permission"));
            item.setPermissionToRoster(itemElement.getAttribute("permissionToRoster"));
            for (DefaultPacketExtension group : itemElement.getChildren()) {
                if ("group".equals(group.getElementName())) {
                    item.addGroupName(group.getText());
                }
            }
            roster.addRosterItem(item);
        }
        return roster;
    }

    /** A stanza error from its error element. */
    public static XMPPError parseError(DefaultPacketExtension element) {
        int code = 0;
        try {
            if (element.getAttribute("code") != null) {
                code = Integer.parseInt(element.getAttribute("code").trim());
            }
        } catch (NumberFormatException e) {
            code = 0;
        }
        String condition = null;
        String text = null;
        for (DefaultPacketExtension child : element.getChildren()) {
            if ("text".equals(child.getElementName())) {
                text = child.getText();
            } else if (condition == null && (STANZA_ERROR_NS.equals(child.getNamespace()) || child.getNamespace().length() == 0)) {
                condition = child.getElementName();
            }
        }
        return new XMPPError(code, element.getAttribute("type"), condition, text);
    }

    private static void readCommon(DefaultPacketExtension element, Packet packet) {
        packet.setPacketID(element.getAttribute("id"));
        packet.setTo(element.getAttribute("to"));
        packet.setFrom(element.getAttribute("from"));
    }

    /** Takes error and properties children into the packet; false for any other child. */
    private static boolean readCommonChild(DefaultPacketExtension child, Packet packet) {
        if ("error".equals(child.getElementName())) {
            packet.setError(parseError(child));
            return true;
        }
        if ("properties".equals(child.getElementName()) && Packet.PROPERTIES_NAMESPACE.equals(child.getNamespace())) {
            for (DefaultPacketExtension property : child.getChildren()) {
                String name = property.getValue("name");
                DefaultPacketExtension value = property.getChild("value");
                if (name != null && value != null) {
                    Object decoded = Packet.decodeProperty(value.getAttribute("type"), value.getText());
                    if (decoded != null) {
                        packet.setProperty(name, decoded);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /** The extension class for a known child element, else the element tree itself. */
    private static PacketExtension toExtension(DefaultPacketExtension child) {
        String name = child.getElementName();
        String ns = child.getNamespace();
        if (("delay".equals(name) && DelayInfo.NAMESPACE.equals(ns)) || ("x".equals(name) && DelayInfo.LEGACY_NAMESPACE.equals(ns))) {
            return new DelayInfo(name, ns, child.getAttribute("stamp"), child.getAttribute("from"));
        }
        if ("offline".equals(name) && OfflineMessageInfo.NAMESPACE.equals(ns)) {
            DefaultPacketExtension item = child.getChild("item");
            return new OfflineMessageInfo(item == null ? null : item.getAttribute("node"));
        }
        if (DeliveryReceipt.ELEMENT.equals(name) && DeliveryReceipt.NAMESPACE.equals(ns)) {
            return new DeliveryReceipt(child.getAttribute("id"));
        }
        return child;
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.filter.PacketExtensionFilter.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Accepts the packets carrying an extension with this element name and namespace. */
public class PacketExtensionFilter implements PacketFilter {

    private final String elementName;
    private final String namespace;

    public PacketExtensionFilter(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public PacketExtensionFilter(String namespace) {
        this(null, namespace);
    }

    public boolean accept(Packet packet) {
        return packet.getExtension(elementName, namespace) != null;
    }
}

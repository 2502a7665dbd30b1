// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.DefaultPacketExtension, a parsed element kept as a small tree.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * An element for which no class of its own exists: its name, namespace, attributes, text and
 * child elements, written back as XML unchanged.
 */
public class DefaultPacketExtension implements PacketExtension {

    private final String elementName;
    private final String namespace;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<DefaultPacketExtension> children = new ArrayList<DefaultPacketExtension>();
    private final StringBuilder text = new StringBuilder();

    public DefaultPacketExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getText() {
        return text.toString();
    }

    public void appendText(String value) {
        text.append(value);
    }

    public List<DefaultPacketExtension> getChildren() {
        return children;
    }

    public void addChild(DefaultPacketExtension child) {
        children.add(child);
    }

    /** The first child with this element name, or null. */
    public DefaultPacketExtension getChild(String name) {
        for (DefaultPacketExtension child : children) {
            if (child.elementName.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** The text of the first child with this element name, or null. */
    public String getValue(String name) {
        DefaultPacketExtension child = getChild(name);
        return child == null ? null : child.getText();
    }

    public String toXML() {
        return toXML(null);
    }

    private String toXML(String parentNamespace) {
        StringBuilder buf = new StringBuilder();
        buf.append('<').append(elementName);
        if (namespace != null && namespace.length() > 0 && !namespace.equals(parentNamespace)) {
            buf.append(" xmlns=\"").append(StringUtils.escapeForXML(namespace)).append('"');
        }
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            buf.append(' ').append(attr.getKey()).append("=\"").append(StringUtils.escapeForXML(attr.getValue())).append('"');
        }
        if (children.isEmpty() && text.length() == 0) {
            return buf.append("/>").toString();
        }
        buf.append('>').append(StringUtils.escapeForXML(text.toString()));
        for (DefaultPacketExtension child : children) {
            buf.append(child.toXML(namespace));
        }
        return buf.append("</").append(elementName).append('>').toString();
    }
}

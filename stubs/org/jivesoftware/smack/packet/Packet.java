// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.Packet, the base of message, presence and iq stanzas.
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A stanza: id, to, from, error, extensions and named properties. Properties travel in the
 * properties element that Smack clients have always used
 * (&lt;properties xmlns="http://www.jivesoftware.com/xmlns/xmpp/properties"&gt;), with their Java type
 * (integer, long, float, double, boolean, string), so a long put in comes out as a Long.
 */
public abstract class Packet {

    public static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    private static final String ID_PREFIX = StringUtils.randomString(5) + "-";
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    private String packetID;
    private String to;
    private String from;
    private XMPPError error;
    private final List<PacketExtension> extensions = new CopyOnWriteArrayList<PacketExtension>();
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    /** A new id, unique within this process. */
    public static String nextID() {
        return ID_PREFIX + ID_COUNTER.getAndIncrement();
    }

    /** The stanza id; one is made on first use when none was set or received. */
    public synchronized String getPacketID() {
        if (packetID == null) {
            packetID = nextID();
        }
        return packetID;
    }

    public synchronized void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public XMPPError getError() {
        return error;
    }

    public void setError(XMPPError error) {
        this.error = error;
    }

    public Collection<PacketExtension> getExtensions() {
        return Collections.unmodifiableList(new ArrayList<PacketExtension>(extensions));
    }

    /** The first extension with this element name and namespace, or null. */
    public PacketExtension getExtension(String elementName, String namespace) {
        if (namespace == null) {
            return null;
        }
        for (PacketExtension ext : extensions) {
            if ((elementName == null || elementName.equals(ext.getElementName())) && namespace.equals(ext.getNamespace())) {
                return ext;
            }
        }
        return null;
    }

    public void addExtension(PacketExtension extension) {
        if (extension != null) {
            extensions.add(extension);
        }
    }

    public void removeExtension(PacketExtension extension) {
        extensions.remove(extension);
    }

    public synchronized Object getProperty(String name) {
        return properties.get(name);
    }

    /** Sets a property; Integer, Long, Float, Double, Boolean and String keep their type on the wire. */
    public synchronized void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    public synchronized void deleteProperty(String name) {
        properties.remove(name);
    }

    public synchronized Collection<String> getPropertyNames() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<String>(properties.keySet()));
    }

    /** The XML of the extensions and of the properties, for a subclass's toXML. */
    protected synchronized String getExtensionsXML() {
        StringBuilder buf = new StringBuilder();
        for (PacketExtension ext : extensions) {
            buf.append(ext.toXML());
        }
        if (!properties.isEmpty()) {
            buf.append("<properties xmlns=\"").append(PROPERTIES_NAMESPACE).append("\">");
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                Object value = entry.getValue();
                String type;
                if (value instanceof Integer) {
                    type = "integer";
                } else if (value instanceof Long) {
                    type = "long";
                } else if (value instanceof Float) {
                    type = "float";
                } else if (value instanceof Double) {
                    type = "double";
                } else if (value instanceof Boolean) {
                    type = "boolean";
                } else {
                    type = "string";
                }
                buf.append("<property><name>").append(StringUtils.escapeForXML(entry.getKey())).append("</name>");
                buf.append("<value type=\"").append(type).append("\">");
                buf.append(StringUtils.escapeForXML(String.valueOf(value))).append("</value></property>");
            }
            buf.append("</properties>");
        }
        return buf.toString();
    }

    /** Turns a property value read from the wire back into its Java type. */
    public static Object decodeProperty(String type, String value) {
        try {
            if ("integer".equals(type)) {
                return Integer.valueOf(value.trim());
            } else if ("long".equals(type)) {
                return Long.valueOf(value.trim());
            } else if ("float".equals(type)) {
                return Float.valueOf(value.trim());
            } else if ("double".equals(type)) {
                return Double.valueOf(value.trim());
            } else if ("boolean".equals(type)) {
                return Boolean.valueOf(value.trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return value;
    }

    /** The common attributes id, to and from, written into a start tag. */
    protected String getCommonAttributesXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append('"');
        if (to != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append('"');
        }
        if (from != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(from)).append('"');
        }
        return buf.toString();
    }

    public abstract String toXML();

    @Override
    public String toString() {
        return toXML();
    }
}

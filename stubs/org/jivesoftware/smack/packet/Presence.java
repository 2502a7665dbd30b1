// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.Presence.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Presence extends Packet {

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error;

        /** The type for a type attribute; a missing one is available. */
        public static Type fromString(String name) {
            if (name == null || name.length() == 0) {
                return available;
            }
            for (Type type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return available;
        }
    }

    public enum Mode {
        chat, available, away, xa, dnd
    }

    private Type type;
    private Mode mode;
    private String status;
    private int priority = Integer.MIN_VALUE;

    public Presence(Type type) {
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public boolean isAvailable() {
        return type == Type.available;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPriority() {
        return priority == Integer.MIN_VALUE ? 0 : priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<presence");
        buf.append(getCommonAttributesXML());
        if (type != Type.available) {
            buf.append(" type=\"").append(type.name()).append('"');
        }
        buf.append('>');
        if (status != null) {
            buf.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        }
        if (priority != Integer.MIN_VALUE) {
            buf.append("<priority>").append(priority).append("</priority>");
        }
        if (mode != null && mode != Mode.available) {
            buf.append("<show>").append(mode.name()).append("</show>");
        }
        if (type == Type.error && getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append(getExtensionsXML());
        return buf.append("</presence>").toString();
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.Message, with the fork's media and callcenterchat types.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {

    /** The message types; media and callcenterchat are the app's own, sent as they are named. */
    public enum Type {
        normal, chat, groupchat, headline, error, media, callcenterchat;

        /** The type for a type attribute; a missing or unknown one is normal. */
        public static Type fromString(String name) {
            if (name != null) {
                for (Type type : values()) {
                    if (type.name().equals(name)) {
                        return type;
                    }
                }
            }
            return normal;
        }
    }

    private Type type = Type.normal;
    private String subject;
    private String body;
    private String thread;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        buf.append(getCommonAttributesXML());
        if (type != Type.normal) {
            buf.append(" type=\"").append(type.name()).append('"');
        }
        buf.append('>');
        if (subject != null) {
            buf.append("<subject>").append(StringUtils.escapeForXML(subject)).append("</subject>");
        }
        if (body != null) {
            buf.append("<body>").append(StringUtils.escapeForXML(body)).append("</body>");
        }
        if (thread != null) {
            buf.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
        }
        if (type == Type.error && getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append(getExtensionsXML());
        return buf.append("</message>").toString();
    }
}

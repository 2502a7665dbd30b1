// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.XMPPError, a stanza error (RFC 6120 8.3).
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class XMPPError {

    private final int code;
    private final String type;
    private final String condition;
    private final String message;

    public XMPPError(int code, String type, String condition, String message) {
        this.code = code;
        this.type = type;
        this.condition = condition;
        this.message = message;
    }

    /** The legacy numeric code, or 0 when the error carried none. */
    public int getCode() {
        return code;
    }

    /** cancel, continue, modify, auth or wait. */
    public String getType() {
        return type;
    }

    /** The defined condition, e.g. "service-unavailable". */
    public String getCondition() {
        return condition;
    }

    /** The error's descriptive text, or null. */
    public String getMessage() {
        return message;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<error");
        if (code > 0) {
            buf.append(" code=\"").append(code).append('"');
        }
        buf.append(" type=\"").append(type == null ? "cancel" : type).append("\">");
        if (condition != null) {
            buf.append('<').append(condition).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>");
        }
        if (message != null) {
            buf.append("<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">").append(StringUtils.escapeForXML(message)).append("</text>");
        }
        return buf.append("</error>").toString();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        if (condition != null) {
            buf.append(condition);
        }
        if (code > 0) {
            buf.append('(').append(code).append(')');
        }
        if (message != null) {
            buf.append(' ').append(message);
        }
        return buf.toString();
    }
}

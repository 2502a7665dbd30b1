// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.packet.IQ.
package org.jivesoftware.smack.packet;

/**
 * An info/query stanza. A subclass writes its child element in getChildElementXML; a reply is
 * matched to its request by packet id.
 */
public abstract class IQ extends Packet {

    public static class Type {
        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        /** The type for a type attribute, or null for an unknown one. */
        public static Type fromString(String type) {
            if (type == null) {
                return null;
            }
            type = type.toLowerCase();
            if (GET.value.equals(type)) {
                return GET;
            } else if (SET.value.equals(type)) {
                return SET;
            } else if (RESULT.value.equals(type)) {
                return RESULT;
            } else if (ERROR.value.equals(type)) {
                return ERROR;
            }
            return null;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private Type type = Type.GET;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    /** The child element of this iq as XML, or null for none. */
    public abstract String getChildElementXML();

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder("<iq");
        buf.append(getCommonAttributesXML());
        buf.append(" type=\"").append(type).append("\">");
        String child = getChildElementXML();
        if (child != null) {
            buf.append(child);
        }
        if (getError() != null) {
            buf.append(getError().toXML());
        }
        return buf.append("</iq>").toString();
    }

    /** An empty result answering this get or set. */
    public static IQ createResultIQ(final IQ request) {
        IQ result = new IQ() {
            @Override
            public String getChildElementXML() {
                return null;
            }
        };
        result.setType(Type.RESULT);
        result.setPacketID(request.getPacketID());
        result.setTo(request.getFrom());
        return result;
    }

    /** An error answering this get or set, with the given stanza error. */
    public static IQ createErrorResponse(final IQ request, XMPPError error) {
        IQ result = createResultIQ(request);
        result.setType(Type.ERROR);
        result.setError(error);
        return result;
    }
}

// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.packet.DelayInfo.
package org.jivesoftware.smackx.packet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * When a stored or forwarded stanza was first sent: &lt;delay xmlns="urn:xmpp:delay" stamp="..."/&gt;
 * (XEP-0203), or the older &lt;x xmlns="jabber:x:delay" stamp="yyyyMMddTHH:mm:ss"/&gt; (XEP-0091).
 */
public class DelayInfo implements PacketExtension {

    public static final String NAMESPACE = "urn:xmpp:delay";
    public static final String LEGACY_NAMESPACE = "jabber:x:delay";

    private final String elementName;
    private final String namespace;
    private final String stampText;
    private final String from;
    private final Date stamp;

    public DelayInfo(String elementName, String namespace, String stampText, String from) {
        this.elementName = elementName;
        this.namespace = namespace;
        this.stampText = stampText;
        this.from = from;
        this.stamp = parseStamp(stampText);
    }

    /** The time the stanza was first sent, or null when the stamp could not be read. */
    public Date getStamp() {
        return stamp;
    }

    public String getFrom() {
        return from;
    }

    public String getElementName() {
        return elementName;
    }

    public String getNamespace() {
        return namespace;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<").append(elementName).append(" xmlns=\"").append(namespace).append('"');
        if (from != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(from)).append('"');
        }
        if (stampText != null) {
            buf.append(" stamp=\"").append(StringUtils.escapeForXML(stampText)).append('"');
        }
        return buf.append("/>").toString();
    }

    /** Reads an XEP-0082 date-time (fraction and zone optional) or the legacy yyyyMMddTHH:mm:ss. */
    private static Date parseStamp(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        try {
            if (s.length() == 17 && s.charAt(8) == 'T') {
                return utc("yyyyMMdd'T'HH:mm:ss").parse(s);
            }
            String zone = "+0000";
            if (s.endsWith("Z")) {
                s = s.substring(0, s.length() - 1);
            } else if (s.length() > 19 && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')) {
                zone = s.substring(s.length() - 6).replace(":", "");
                s = s.substring(0, s.length() - 6);
            }
            int millis = 0;
            int dot = s.indexOf('.');
            if (dot >= 0) {
                String fraction = (s.substring(dot + 1) + "000").substring(0, 3);
                millis = Integer.parseInt(fraction);
                s = s.substring(0, dot);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date date = format.parse(s + zone);
            return new Date(date.getTime() + millis);
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}

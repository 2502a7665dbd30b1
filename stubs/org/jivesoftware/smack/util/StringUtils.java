// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smack.util.StringUtils, XML escaping and JID parts.
package org.jivesoftware.smack.util;

import java.security.SecureRandom;

public class StringUtils {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] ALPHANUM = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /** Escapes the five XML special characters so the text can stand in element text or an attribute. */
    public static String escapeForXML(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(string.length() + 16);
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** The local part of a JID ("user" of user@host/res), or "" when it has none. */
    public static String parseName(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        if (at <= 0 || (slash >= 0 && slash < at)) {
            return "";
        }
        return jid.substring(0, at);
    }

    /** The domain part of a JID. */
    public static String parseServer(String jid) {
        if (jid == null) {
            return null;
        }
        String bare = parseBareAddress(jid);
        int at = bare.indexOf('@');
        return at < 0 ? bare : bare.substring(at + 1);
    }

    /** The resource part of a JID, or "" when it has none. */
    public static String parseResource(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 || slash + 1 > jid.length() ? "" : jid.substring(slash + 1);
    }

    /** The JID without its resource. */
    public static String parseBareAddress(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /** A random alphanumeric string, used for packet ids and thread ids. */
    public static String randomString(int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = ALPHANUM[RANDOM.nextInt(ALPHANUM.length)];
        }
        return new String(out);
    }
}

// Stands in for the WeChat-pay demo helper net.sourceforge.simcpux.MD5 (never published): MD5 digest as lower-case hex.
package net.sourceforge.simcpux;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private MD5() {
    }

    /** Returns the MD5 digest of the bytes as 32 lower-case hex digits, or null if MD5 is unavailable. */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}

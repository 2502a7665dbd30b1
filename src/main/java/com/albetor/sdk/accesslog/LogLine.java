/*
 * Carries one read line with its file path and offset, plus static hashing helpers: md5Hex encodes
 * text as UTF-8 and hands it through md5HexOfBytes and md5Digest to toHex, while crc32Hex
 * checksums raw bytes.
 */
package com.albetor.sdk.accesslog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class LogLine {

    public String line;

    private String filePath;
    private long offset;

    LogLine(String line, String path, long offset) {
        this.line = line;
        this.filePath = path;
        this.offset = offset;
    }

    private LogLine() {
    }

    public static String md5Hex(String msg) {
        if (msg == null) {
            // Null input returns null, and a missing UTF-8 charset or MD5 algorithm also yields
            // null instead of an exception.
            return msg;
        }
        try {
            return md5HexOfBytes(msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String md5HexOfBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        byte[] digest = md5Digest(bytes);
        if (digest == null) {
            return null;
        }

        return toHex(digest);
    }

    private static byte[] md5Digest(byte[] bytes) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            // digest stays null
        }

        return digest;
    }

    public static String toHex(byte[] bytes) {
        char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        int nBytes = bytes.length;
        char[] result = new char[2 * nBytes];

        int j = 0;
        for (int i = 0; i < nBytes; i++) {
            // The byte is widened to int, so >>> 4 then & 0xf gives the high nibble even for
            // negatives: byte 0xA5 (-91) becomes 'a' then '5'.
            result[j++] = hex[(bytes[i] >>> 4) & 0xf];
            result[j++] = hex[bytes[i] & 0xf];
        }

        return new String(result);
    }

    public static String crc32Hex(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        // Leading zeros are dropped, so a CRC of 0x0000ABCD prints as "abcd" and the length varies
        // up to 8.
        return Long.toHexString(crc32.getValue());
    }
}

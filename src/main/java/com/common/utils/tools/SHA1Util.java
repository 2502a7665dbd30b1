/*
 * Hashes a string with SHA-1 or MD5 and returns the digest as lowercase hex, 40 or 32 characters
 * long; if the algorithm is unavailable, the input string is returned unchanged.
 */
package com.common.utils.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {
	public static String toSHA1(String converString) {
		String str = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(converString.getBytes());
			str = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			str = converString;
		}
		return str;
	}

	private static String toHex(byte[] buffer) {
		// Each byte becomes two digits, high nibble then low: byte 0xAF gives 'a' then 'f'. The
		// masks keep negative bytes within 0 to 15 per digit.
		StringBuffer sb = new StringBuffer(buffer.length * 2);
		for (int i = 0; i < buffer.length; i++) {
			sb.append(Character.forDigit((buffer[i] & 240) >> 4, 16));
			sb.append(Character.forDigit(buffer[i] & 15, 16));
		}
		return sb.toString();
	}
	
	public static String Md5(String converString) {
		String str = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(converString.getBytes());
			str = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			str = converString;
		}
		return str;
	}
	
	
}

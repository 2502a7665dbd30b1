/*
 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
 * digits. BigInteger drops leading zero digits, so the loop pads them back. main prints the hash
 * of a sample string.
 */
package com.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5（message-digest algorithm 5）：信息-摘要算法
 */
public class Md5 {
	public static String md5(String message) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("md5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有md5这个算法！");
		}
		byte[] ds = digest.digest(message.getBytes());
		String md5 = new BigInteger(1, ds).toString(16);
		// pad with leading zeros to 32 hex digits
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
        return md5;
	}

	public static void main(String[] args) {
		String message = "123";
		System.out.println(md5(message));
	}
}

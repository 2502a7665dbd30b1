package com.synoria.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The digests (toSHA1, Md5) come from com.common.utils.tools.SHA1Util; this class adds the Base64
 * text encoding the POI tokens use ("x;y;name" strings passed between the map and the shop).
 */
public class SHA1Util extends com.common.utils.tools.SHA1Util {

	/**
	 * UTF-8 bytes of str in Base64 without line breaks. A null str gives null.
	 */
	public static String getBase64(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
		}
	}

	/**
	 * Reverse of getBase64. A null or malformed input gives an empty string, so callers that split
	 * the result get one empty part instead of an exception.
	 */
	public static String getFromBase64(String str) {
		if (str == null) {
			return "";
		}
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}

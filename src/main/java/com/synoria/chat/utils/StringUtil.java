package com.synoria.chat.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the chat.
 */
public class StringUtil {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * Turns the \\uXXXX escapes a message body may carry back into their characters, e.g.
	 * "\\u4f60\\u597d" gives "你好"; all other text is kept. null stays null.
	 */
	public static String Unicode2GBK(String text) {
		if (text == null || text.indexOf("\\u") < 0) {
			return text;
		}
		Matcher matcher = UNICODE_ESCAPE.matcher(text);
		StringBuffer buffer = new StringBuffer(text.length());
		while (matcher.find()) {
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}

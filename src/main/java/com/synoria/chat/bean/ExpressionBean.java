package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * An emoji the user sent, kept as history for the recent-expressions tab (ExpressionOperDb): its encoding and when it was last used.
 */
public class ExpressionBean implements Serializable {

	private int id;
	private String encoding;
	private long time;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

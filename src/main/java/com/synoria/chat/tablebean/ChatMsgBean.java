package com.synoria.chat.tablebean;

/**
 * A message of a one-to-one chat, a row of the chat database (ChatOperDb; the fields here and in
 * BaseMsgBean are the columns). bak9 and bak10 hold extra media data.
 */
public class ChatMsgBean extends BaseMsgBean {

	private long time;
	private long fromUserId;
	private String fromNativeImagePath;
	private String bak9;
	private String bak10;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromNativeImagePath() {
		return fromNativeImagePath;
	}

	public void setFromNativeImagePath(String fromNativeImagePath) {
		this.fromNativeImagePath = fromNativeImagePath;
	}

	public void setBak9(String bak9) {
		this.bak9 = bak9;
	}

	public String getBak10() {
		return bak10;
	}

	public void setBak10(String bak10) {
		this.bak10 = bak10;
	}
}

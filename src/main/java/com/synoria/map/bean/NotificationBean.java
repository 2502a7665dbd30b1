package com.synoria.map.bean;

/**
 * A notification the user received (msgType, body, read state), kept in the local table and shown
 * as a row of the notification lists; time is the MenuBean time.
 */
public class NotificationBean extends MenuBean {

	private int id;
	private int isReaded;
	private String msgBody;
	private String msgType;
	private long msgTypeId;
	private int notificationId;
	private long userId;
	private String blank1;

	public int getId() {
		return id;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public long getMsgTypeId() {
		return msgTypeId;
	}

	public void setMsgTypeId(long msgTypeId) {
		this.msgTypeId = msgTypeId;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setBlank1(String blank1) {
		this.blank1 = blank1;
	}
}

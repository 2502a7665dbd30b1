package com.synoria.im.baseutil;

import java.util.UUID;

/**
 * A message as posted to the IM server (ChatHttpImp.sendMsg / sendVoipMsg): to is the user or
 * group id, ctype the conversation type, type the message type, cTime the client time.
 * clientid identifies the message on this device; a new message gets a fresh one, a resend
 * takes the stored one.
 */
public class BaseMessage {

	private String clientid = UUID.randomUUID().toString();
	private long to;
	private int ctype;
	private int type;
	private String content;
	private long cTime;
	private long visitorId;

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getcTime() {
		return cTime;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public long getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(long visitorId) {
		this.visitorId = visitorId;
	}
}

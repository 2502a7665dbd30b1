package com.synoria.chat.tablebean;

/**
 * A message of a group (room) chat, a row of the group chat database; the fields are the columns.
 * fromJid is the room JID, with the sender's id as resource for received messages
 * ("room@service/12345@host"). date is the message time, uniqueTime (set with it) the column the
 * history pages by. fromUserNativeImgUrl is the local copy of the sender's picture. isComing,
 * sendStatus, isReaded, voiceReaded, downLoadMode and the reserved columns are BaseMsgBean's;
 * bak2 "2" marks a message of type "2" from the history.
 */
public class MultiChatMsgBean extends BaseMsgBean {

	private long date;
	private long uniqueTime;
	private long roomID;
	private String roomJid;
	private String roomName;
	private String fromJid;
	private String fromUserNativeImgUrl;
	private String bak2;

	public long getDate() {
		return date;
	}

	/**
	 * Also sets uniqueTime, the column the history pages by.
	 */
	public void setDate(long date) {
		this.date = date;
		this.uniqueTime = date;
	}

	public long getRoomID() {
		return roomID;
	}

	public void setRoomID(long roomID) {
		this.roomID = roomID;
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getFromJid() {
		return fromJid;
	}

	/** Also sets roomJid, the room the row belongs to: fromJid without the sender's resource. */
	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
		if (fromJid != null) {
			int slash = fromJid.indexOf('/');
			this.roomJid = slash < 0 ? fromJid : fromJid.substring(0, slash);
		}
	}

	public String getBak2() {
		return bak2;
	}

	public void setBak2(String bak2) {
		this.bak2 = bak2;
	}

	/**
	 * The sender's user id: the resource of fromJid up to any '@' (12345 for
	 * "room@service/12345@host"); -1 when fromJid names no sender.
	 */
	public long getSendUseId() {
		if (fromJid == null) {
			return -1L;
		}
		int slash = fromJid.indexOf('/');
		if (slash < 0) {
			return -1L;
		}
		String resource = fromJid.substring(slash + 1);
		int at = resource.indexOf('@');
		if (at >= 0) {
			resource = resource.substring(0, at);
		}
		try {
			return Long.parseLong(resource);
		} catch (NumberFormatException e) {
			return -1L;
		}
	}
}

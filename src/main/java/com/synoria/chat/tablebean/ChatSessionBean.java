package com.synoria.chat.tablebean;

import com.synoria.map.bean.MenuBean;

/**
 * A conversation of the session list, a row of the chat database (ChatOperDb; the fields and
 * MenuBean's time are the columns). chatType "chat" is a one-to-one chat with fromUserId, other
 * types ("groupChat", call center) a room (roomID, roomJid, roomName, fromJid). type is the kind
 * of the last message ("msg_type_add_friend" for a friend request, isdispose "0" until it is
 * answered). content is the text shown for the last message, notReadCount the unread count;
 * toUserId is the logged-in user the row belongs to.
 */
public class ChatSessionBean extends MenuBean {

	private int id;
	private String chatType;
	private String type;
	private String content;
	private String isdispose;
	private int notReadCount;
	private long fromUserId;
	private long toUserId;
	private String fromUserNickName;
	private String toUserNickName;
	private String fromUserAvatarUrl;
	private String fromUserNativeAcatarUrl;
	private String fromJid;
	private long roomID;
	private String roomJid;
	private String roomName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIsdispose(String isdispose) {
		this.isdispose = isdispose;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public String getFromUserNickName() {
		return fromUserNickName;
	}

	public void setFromUserNickName(String fromUserNickName) {
		this.fromUserNickName = fromUserNickName;
	}

	public String getToUserNickName() {
		return toUserNickName;
	}

	public void setToUserNickName(String toUserNickName) {
		this.toUserNickName = toUserNickName;
	}

	public String getFromUserAvatarUrl() {
		return fromUserAvatarUrl;
	}

	public void setFromUserAvatarUrl(String fromUserAvatarUrl) {
		this.fromUserAvatarUrl = fromUserAvatarUrl;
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
}

package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * A message of a group (room) chat, a row of the group chat database; the fields are the columns.
 * fromJid is the room JID, with the sender's id as resource for received messages
 * ("room@service/12345@host"). date is the message time, uniqueTime (set with it) the column the
 * history pages by. fromUserNativeImgUrl is the local copy of the sender's picture. isComing,
 * sendStatus, isReaded, voiceReaded, downLoadMode and the reserved columns mean what they mean in
 * ChatMsgBean; bak2 "2" marks a message of type "2" from the history.
 */
public class MultiChatMsgBean implements Serializable {

	private int id;
	private String messageId;
	private String type;
	private String content;
	private long date;
	private long uniqueTime;
	private long roomID;
	private String roomJid;
	private String roomName;
	private String fromJid;
	private long toUserId;
	private String toUserNickName;
	private String fromUserNickName;
	private String fromUserImgUrl;
	private String fromUserNativeImgUrl;
	private String fullPhotoPath;
	private long fullPhotoSize;
	private String mediaNativePath;
	private String mediaThumbNativePath;
	private int isComing;
	private int isReaded;
	private int sendStatus;
	private int voiceReaded;
	private String bak2;
	private String bak4;
	private String bak5;
	private String bak6;
	private String bak8;

	public int getId() {
		return id;
	}

	/** Takes the row id as the database returns it (callers keep it in a long). */
	public void setId(long id) {
		this.id = (int) id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserNickName() {
		return toUserNickName;
	}

	public void setToUserNickName(String toUserNickName) {
		this.toUserNickName = toUserNickName;
	}

	public String getFromUserNickName() {
		return fromUserNickName;
	}

	public void setFromUserNickName(String fromUserNickName) {
		this.fromUserNickName = fromUserNickName;
	}

	public String getFromUserImgUrl() {
		return fromUserImgUrl;
	}

	public void setFromUserImgUrl(String fromUserImgUrl) {
		this.fromUserImgUrl = fromUserImgUrl;
	}

	public String getFullPhotoPath() {
		return fullPhotoPath;
	}

	public void setFullPhotoPath(String fullPhotoPath) {
		this.fullPhotoPath = fullPhotoPath;
	}

	public long getFullPhotoSize() {
		return fullPhotoSize;
	}

	public void setFullPhotoSize(long fullPhotoSize) {
		this.fullPhotoSize = fullPhotoSize;
	}

	public String getMediaNativePath() {
		return mediaNativePath;
	}

	public void setMediaNativePath(String mediaNativePath) {
		this.mediaNativePath = mediaNativePath;
	}

	public String getMediaThumbNativePath() {
		return mediaThumbNativePath;
	}

	public void setMediaThumbNativePath(String mediaThumbNativePath) {
		this.mediaThumbNativePath = mediaThumbNativePath;
	}

	public int getIsComing() {
		return isComing;
	}

	public void setIsComing(int isComing) {
		this.isComing = isComing;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getVoiceReaded() {
		return voiceReaded;
	}

	public void setVoiceReaded(int voiceReaded) {
		this.voiceReaded = voiceReaded;
	}

	public String getBak2() {
		return bak2;
	}

	public void setBak2(String bak2) {
		this.bak2 = bak2;
	}

	public String getBak4() {
		return bak4;
	}

	public void setBak4(String bak4) {
		this.bak4 = bak4;
	}

	public String getBak5() {
		return bak5;
	}

	public void setBak5(String bak5) {
		this.bak5 = bak5;
	}

	public String getBak6() {
		return bak6;
	}

	public void setBak6(String bak6) {
		this.bak6 = bak6;
	}

	public String getBak8() {
		return bak8;
	}

	public void setBak8(String bak8) {
		this.bak8 = bak8;
	}

	public int downLoadMode;
	public int max;
	public int progress;

	public void setDownLoadMode(int downLoadMode) {
		this.downLoadMode = downLoadMode;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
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

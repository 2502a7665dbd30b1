package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * The columns a one-to-one message (ChatMsgBean) and a room message (MultiChatMsgBean,
 * CallCenterChatMsgBean) share; each subclass is its own table (DbUtils reads the inherited fields
 * as columns too). isComing 0 = received, 1 = sent by this user; sendStatus 0 sending, 1 sent, 2
 * failed; isReaded/voiceReaded 0 = not yet. downLoadMode is the upload/download state of a video or
 * file (0 not started, 1 done, 2 failed, 3 in progress); max/progress its live progress. The
 * reserved columns hold: bak4 the translation, bak5 whether it is shown, bak6 the transfer id of an
 * upload, bak8 the server message id.
 */
public abstract class BaseMsgBean implements Serializable {

	private int id;
	private String messageId;
	private String type;
	private String content;
	private long toUserId;
	private String toUserNickName;
	private String fromUserNickName;
	private String fromUserImgUrl;
	private String fullPhotoPath;
	private long fullPhotoSize;
	private String mediaNativePath;
	private String mediaThumbNativePath;
	private int isComing;
	private int isReaded;
	private int sendStatus;
	private int voiceReaded;
	private String bak4;
	private String bak5;
	private String bak6;
	private String bak8;

	public int getId() {
		return id;
	}

	/** Takes the row id as the database returns it (callers keep it in an int or a long). */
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
}

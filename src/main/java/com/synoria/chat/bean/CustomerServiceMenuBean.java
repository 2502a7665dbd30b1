/*
 * Holds one chat message's data as a plain object built on MenuBean, covering text, voice, picture
 * and video messages in a single class. Every field is reached through a getter and setter that
 * store or return the value as is, with no checks, conversion or copying, so callers decide which
 * fields a given message type fills. Several values come in pairs, such as a current and an
 * original URL, path, size or duration. The class keeps each side independent: setting one never
 * updates its partner.
 */
package com.synoria.chat.bean;

import com.synoria.map.bean.MenuBean;

public class CustomerServiceMenuBean extends MenuBean{
	
	//audio
	private String fileName;
	
	private String fileUrl;
	
	/**
	 * Kept apart from fileUrl; no setter copies one into the other, so an original that was never
	 * set stays null.
	 */
	private String originalFileUrl;

	//pic
	private String fileThumbUrl;
	
	//from db data
	private String fileNativePath;
	
	/**
	 * Local-path counterpart of originalFileUrl; like every String field here it is null until its
	 * setter runs.
	 */
	private String originalFileNativePath;
	
	private String fileThumbNativePath;
	
	private String mediaThumbNativePath;
	
	/**
	 * Compressed and original media paths are separate fields, so writing one leaves the other
	 * unchanged.
	 */
	private String compressedMediaNativePath;

	private String originalMediaPath;
	
	private long fileSize;// video audio photo file size
	
	private long fileDuration;
	
	private long originalFileSize;// video audio photo file size
	
	private long originalFileDuration;
	
	private int width;
	
	private int height;
	
	/**
	 * Public and also reachable through getLoadprogress and setLoadprogress, so a direct field
	 * write and a setter call change the same value. Nothing here bounds it or ties it to loadmax.
	 */
	public long loadprogress;
	public long loadmax;
	
	private boolean translateVisble;

	//text
	private String   fromId;
	
	private String   toId;
	
	private int id;
	
	private String messageId;
	
	private String type;
	
	private String msgBody;
	//0:发    1:收
	private int    isComing;

    private long   clientTime;

    private long   serviceTime;

    /**
     * Stored on its own: no method here derives it from clientTime or serviceTime, so whoever
     * builds the bean must set it separately.
     */
    private long   sortTime;
    //1:发送成功，   2:发送失败   3:发送中 
    private int    sendStatus;
    
    /**
     * Distinct from originalFileSize; the two sizes are set and read independently.
     */
    private long originalMediaSize;
    //0:未读    1:已读
    private int   isReaded;
    //0:未打开  1:打开
    private int   voiceReaded;
    
    /**
     * Public ints that also have getters and setters, so either route changes the same value. They
     * are separate from downloadstate, a String declared at the end of the class.
     */
    public int videoDownloadProgress;
    public int videoDownloadStatus;
    
    private String translatedText;
    
    private boolean isShowTranslatedText;//weather  show translated Text
    
    private int s3Id;
    
	/**
	 * Eight fields of mixed types with plain accessors; no logic in this class reads or writes
	 * them beyond those accessors.
	 */
	private int bak1;
	private int bak2;
	private boolean bak3;
	private boolean bak4;
	private String bak5;
	private String bak6;
	private long bak7;
	private long bak8;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getOriginalFileUrl() {
		return originalFileUrl;
	}

	public void setOriginalFileUrl(String originalFileUrl) {
		this.originalFileUrl = originalFileUrl;
	}

	public String getFileThumbUrl() {
		return fileThumbUrl;
	}

	public void setFileThumbUrl(String fileThumbUrl) {
		this.fileThumbUrl = fileThumbUrl;
	}

	public String getFileNativePath() {
		return fileNativePath;
	}

	public void setFileNativePath(String fileNativePath) {
		this.fileNativePath = fileNativePath;
	}

	public String getOriginalFileNativePath() {
		return originalFileNativePath;
	}

	public void setOriginalFileNativePath(String originalFileNativePath) {
		this.originalFileNativePath = originalFileNativePath;
	}

	public String getFileThumbNativePath() {
		return fileThumbNativePath;
	}

	public void setFileThumbNativePath(String fileThumbNativePath) {
		this.fileThumbNativePath = fileThumbNativePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileDuration() {
		return fileDuration;
	}

	public void setFileDuration(long fileDuration) {
		this.fileDuration = fileDuration;
	}

	public long getOriginalFileSize() {
		return originalFileSize;
	}

	public void setOriginalFileSize(long originalFileSize) {
		this.originalFileSize = originalFileSize;
	}

	public long getOriginalFileDuration() {
		return originalFileDuration;
	}

	public void setOriginalFileDuration(long originalFileDuration) {
		this.originalFileDuration = originalFileDuration;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getLoadprogress() {
		return loadprogress;
	}

	public void setLoadprogress(long loadprogress) {
		this.loadprogress = loadprogress;
	}

	public long getLoadmax() {
		return loadmax;
	}

	public void setLoadmax(long loadmax) {
		this.loadmax = loadmax;
	}

	/**
	 * Returns translateVisble, which has no link to isShowTranslatedText; neither flag's setter
	 * touches the other.
	 */
	public boolean isTranslateVisble() {
		return translateVisble;
	}

	public void setTranslateVisble(boolean translateVisble) {
		this.translateVisble = translateVisble;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	/**
	 * Returns the raw int code as stored, with no mapping to a boolean or enum.
	 */
	public int getIsComing() {
		return isComing;
	}

	public void setIsComing(int isComing) {
		this.isComing = isComing;
	}

	public long getClientTime() {
		return clientTime;
	}

	public void setClientTime(long clientTime) {
		this.clientTime = clientTime;
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(long serviceTime) {
		this.serviceTime = serviceTime;
	}

	public long getSortTime() {
		return sortTime;
	}

	public void setSortTime(long sortTime) {
		this.sortTime = sortTime;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	/**
	 * Accepts any int; only the codes in the field comment have a stated meaning, and nothing here
	 * rejects other values.
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getVoiceReaded() {
		return voiceReaded;
	}

	public void setVoiceReaded(int voiceReaded) {
		this.voiceReaded = voiceReaded;
	}

	public int getVideoDownloadProgress() {
		return videoDownloadProgress;
	}

	public void setVideoDownloadProgress(int videoDownloadProgress) {
		this.videoDownloadProgress = videoDownloadProgress;
	}

	public int getVideoDownloadStatus() {
		return videoDownloadStatus;
	}

	public void setVideoDownloadStatus(int videoDownloadStatus) {
		this.videoDownloadStatus = videoDownloadStatus;
	}
	public String getTranslatedText() {
		return translatedText;
	}

	public void setTranslatedText(String translatedText) {
		this.translatedText = translatedText;
	}
	public boolean isShowTranslatedText() {
		return isShowTranslatedText;
	}

	/**
	 * Boolean accessor pair named setShowTranslatedText and isShowTranslatedText, following the
	 * JavaBeans pattern for boolean properties.
	 */
	public void setShowTranslatedText(boolean isShowTranslatedText) {
		this.isShowTranslatedText = isShowTranslatedText;
	}

	public int getS3Id() {
		return s3Id;
	}

	public void setS3Id(int s3Id) {
		this.s3Id = s3Id;
	}
	
	public String getCompressedMediaNativePath() {
		return compressedMediaNativePath;
	}

	public void setCompressedMediaNativePath(String compressedMediaNativePath) {
		this.compressedMediaNativePath = compressedMediaNativePath;
	}

	public String getMediaThumbNativePath() {
		return mediaThumbNativePath;
	}

	public void setMediaThumbNativePath(String mediaThumbNativePath) {
		this.mediaThumbNativePath = mediaThumbNativePath;
	}

	public String getOriginalMediaPath() {
		return originalMediaPath;
	}

	public void setOriginalMediaPath(String originalMediaPath) {
		this.originalMediaPath = originalMediaPath;
	}

	public long getOriginalMediaSize() {
		return originalMediaSize;
	}

	public void setOriginalMediaSize(long originalMediaSize) {
		this.originalMediaSize = originalMediaSize;
	}

	public int getBak1() {
		return bak1;
	}

	public void setBak1(int bak1) {
		this.bak1 = bak1;
	}

	public int getBak2() {
		return bak2;
	}

	public void setBak2(int bak2) {
		this.bak2 = bak2;
	}

	public boolean isBak3() {
		return bak3;
	}

	public void setBak3(boolean bak3) {
		this.bak3 = bak3;
	}

	public boolean isBak4() {
		return bak4;
	}

	public void setBak4(boolean bak4) {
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

	public long getBak7() {
		return bak7;
	}

	public void setBak7(long bak7) {
		this.bak7 = bak7;
	}

	public long getBak8() {
		return bak8;
	}

	public void setBak8(long bak8) {
		this.bak8 = bak8;
	}

	/**
	 * An ordinary instance field despite sitting after the accessors; it starts null, and no
	 * conversion links it to the int videoDownloadStatus.
	 */
	private String downloadstate;

	public String getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(String downloadstate) {
		this.downloadstate = downloadstate;
	}
}

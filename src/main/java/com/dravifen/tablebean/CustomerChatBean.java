/*
 * Serializable chat-message record holding ids, sender and receiver, timestamps, send and read
 * state, remote and local file locations, sizes and durations, transfer progress, translation
 * display flags and reserved slots. It has no logic: each accessor reads or writes one field
 * directly, with no validation or conversion. Numbers start at 0, booleans at false and strings at
 * null, so a value that was never set can't be told apart from an explicit zero or false.
 */
package com.dravifen.tablebean;

import java.io.Serializable;

/**
 * 聊天消息 实体类
 */
public class CustomerChatBean implements Serializable {
    /***本地id***/
    private int id = 0;
    /***消息id***/
    private String messageId;
    /***消息类型***/
    private String type;
    /***消息内容***/
    private String msgBody;
    /***是否是对方发来的消息***/
    private int isComing = 0;
    /***客户端发送时间***/
    private long clientTime = 0;
    /***服务端接收或发送消息时间***/
    private long serviceTime = 0;
    /***消息排序时间字段***/
    private long sortTime = 0;
    /***发送状态***/
    private int sendStatus = 0;
    /***消息发送双方***/
    private String fromId;
    /**
     * Receiving side, paired with fromId under the shared comment above; both are plain strings
     * with no format checked here.
     */
    private String toId;
    /***文件下载地址***/
    private String fileUrl;
    /***文件名称***/
    private String fileName;
    //下载原图地址
    private String originalFileUrl;
    /***文件缩略图（图片或视频）下载地址***/
    private String fileThumbUrl;
    /***文件本地存储地址***/
    private String fileNativePath;
    // 本地保存的原图地址
    private String originalFileNativePath;
    /***缩略图（图片或视频）本地路径***/
    private String fileThumbNativePath;
    /***文件大小***/
    private long fileSize = 0;
    /***文件播放时间***/
    private long fileDuration = 0;
    // 原文件大小
    private long originalFileSize;
    /***是否已读***/
    private int isReaded = 0;
    /***语音是否已读***/
    private int voiceReaded = 0;
    /***视频下载进度***/
    public int videoDownloadProgress = 0;
    /***视频下载状态***/
    public int videoDownloadStatus = 0;
    /** 上传或下载进度 */
    public long loadprogress;
    /** 上传或下载文件总大小 */
    public long loadmax;
    /************************翻译使用*****************************/
    private String translatedText;// 译文
    /**
     * The field name carries the is-prefix, so its accessors are isShowTranslatedText and
     * setShowTranslatedText.
     */
    private boolean isShowTranslatedText;// 译文是否显示
    private boolean translateVisble = false;// 翻译控件是否显示

    /*****服务端主键********/
    private int s3Id;
    // 多媒体压缩资源本地存储地址
    private String compressedMediaNativePath;
    // 视频缩略图本地存储地址
    private String mediaThumbNativePath;
    // 非压缩资源本地存储地址
    private String originalMediaPath;
    // 多媒体非压缩资源大小
    private long originalMediaSize = 0;
    // 原文件时长
    private long originalFileDuration = 0;
    // 非压缩图片或视频尺寸
    private int width = 0;
    /**
     * Width and height both stay 0 until set; this class fixes no unit for them.
     */
    private int height = 0;
    //保留字段
    private int bak1;
    /**
     * The reserved slots bak2 through bak8 carry no meaning in this class, like bak1, and are only
     * reached through their accessor pairs.
     */
    private int bak2;
    private boolean bak3;
    private boolean bak4;
    private String bak5;
    private String bak6;
    private long bak7;
    private long bak8;

    // 多媒体文件下载状态
    private String downloadstate;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The remote file location is stored apart from fileNativePath, so setting one doesn't update
     * the other.
     */
    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Kept separate from fileUrl; a message can hold both a regular and an original download
     * location at once.
     */
    public String getOriginalFileUrl() {
        return originalFileUrl;
    }

    public void setOriginalFileUrl(String originalFileUrl) {
        this.originalFileUrl = originalFileUrl;
    }

    /**
     * Thumbnail location, independent of the full-file location in fileUrl.
     */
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

    /**
     * Stored as a long with no unit fixed by this class.
     */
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

    /**
     * Has no initializer but still starts at 0 as a long field, like fileSize.
     */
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

    /**
     * loadprogress and loadmax are public, so they can change without going through these
     * accessors, and nothing keeps loadprogress at or below loadmax.
     */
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
     * Defaults to false explicitly; it is a separate flag from isShowTranslatedText.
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

    /**
     * Local id, 0 until assigned; it is distinct from messageId and from the server key in s3Id.
     */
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
     * Stored as an int rather than a boolean, and the setter accepts any int.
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

    /**
     * sortTime is its own field; setting clientTime or serviceTime doesn't update it.
     */
    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    /**
     * An int status with no allowed values defined in this class.
     */
    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * The general read flag and voiceReaded are independent ints; setting one leaves the other
     * unchanged.
     */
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

    /**
     * The field is public, so it can also be read or written directly.
     */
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

    public void setShowTranslatedText(boolean isShowTranslatedText) {
        this.isShowTranslatedText = isShowTranslatedText;
    }

    /**
     * Server-side key as an int, 0 until set.
     */
    public int getS3Id() {
        return s3Id;
    }

    public void setS3Id(int s3Id) {
        this.s3Id = s3Id;
    }

    /**
     * The compressed copy's path is held apart from originalMediaPath and from the thumbnail path.
     */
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

    /**
     * A separate field from originalFileSize; the two are never synchronized.
     */
    public long getOriginalMediaSize() {
        return originalMediaSize;
    }

    public void setOriginalMediaSize(long originalMediaSize) {
        this.originalMediaSize = originalMediaSize;
    }

    /**
     * The int reserved slots bak1 and bak2 start at 0.
     */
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

    /**
     * The boolean reserved slots use is-prefixed getters and start false.
     */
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

    /**
     * The long reserved slots bak7 and bak8 start at 0.
     */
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
     * Kept as a string, unlike the int videoDownloadStatus, and null until set.
     */
    public String getDownloadstate() {
        return downloadstate;
    }

    public void setDownloadstate(String downloadstate) {
        this.downloadstate = downloadstate;
    }
}

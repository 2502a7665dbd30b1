/*
 * Holds one review or reply record: the point of interest it concerns, its author, position,
 * rating, text, picture and video references, send and show times, send status and eight reserved
 * slots. Every field is public and also has a getter and setter, so callers can read or write
 * either way with the same effect. No accessor validates, converts or derives anything.
 * Implementing Serializable lets instances go through Java object serialization as a whole.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;
import java.util.List;

public class SendReviewBean implements Serializable {

    /**
     * Nothing in the class derives this flag from photoInfos or photosString, so code that fills
     * the media fields has to set it as well; its accessors are isHavePicture() and
     * setHavePicture().
     */
    public boolean isHavePicture;

    /**
     * Unlike poiId, userId and parentId, which are long, id is an int, so it holds at most
     * 2147483647.
     */
    public int id;//自增唯一标识id


    public long poiId;//景点id
    public int nType;//评论来源
    public long userId;//评论用户id


    public String nickName;//昵称
    /**
     * Latitude and longitude are plain ints with no scaling done here, so whatever encoding the
     * caller picks is stored and returned unchanged.
     */
    public int lat;//纬度
    public int lng;//经度
    public String poiName;
    public boolean isOnline;//是否在线发送
    public boolean isReply;//是否回复评论


    public long parentId;//父id   要回复评论的id
    public int rank;//评分
    public String content;


    /**
     * Kept apart from photoInfos: setting one leaves the other untouched, so the two can disagree
     * unless the caller updates both.
     */
    public String photosString;//前拼接的图片
    public String videoThumString;//视频封面


    public long sendTime;//发送时间


    public long showTime;//展现时间


    public int status;//发送状态
    public List<PhotoInfo> photoInfos;

    /**
     * The reserved slots differ in type (String for 1 to 3, long for 6, int for 7, float for 8,
     * boolean for 9 and 10), so a value has to go into a slot of matching type.
     */
    public String expand3;//保留字段3

    public float expand8;//保留字段8
    public int expand7;//保留字段7
    public String expand2;//保留字段2

    public String expand1;//保留字段1
    public boolean expand10;//保留字段10
    public long expand6;//保留字段6

    public boolean expand9;//保留字段9


    public List<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    public void setPhotoInfos(List<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getLat() {
        return lat;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }


    /**
     * A separate field from parentId; no code here copies one into the other or checks that they
     * match.
     */
    public long commentId;//回复的评论id

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }


    /**
     * Field and method can share the name isAutoSend because Java keeps fields and methods in
     * separate namespaces; the matching setter is setAutoSend.
     */
    public boolean isAutoSend;//是否自动发送

    public boolean isAutoSend() {
        return isAutoSend;
    }

    public void setAutoSend(boolean autoSend) {
        isAutoSend = autoSend;
    }

    public String getExpand3() {

        return expand3;
    }

    public void setExpand3(String expand3) {
        this.expand3 = expand3;
    }

    public float getExpand8() {
        return expand8;
    }

    public void setExpand8(float expand8) {
        this.expand8 = expand8;
    }

    public int getExpand7() {
        return expand7;
    }

    public void setExpand7(int expand7) {
        this.expand7 = expand7;
    }

    public String getExpand2() {
        return expand2;
    }

    public void setExpand2(String expand2) {
        this.expand2 = expand2;
    }

    public String getExpand1() {
        return expand1;
    }

    public void setExpand1(String expand1) {
        this.expand1 = expand1;
    }

    public boolean isExpand10() {
        return expand10;
    }

    public void setExpand10(boolean expand10) {
        this.expand10 = expand10;
    }

    public long getExpand6() {
        return expand6;
    }

    public void setExpand6(long expand6) {
        this.expand6 = expand6;
    }

    public boolean isExpand9() {
        return expand9;
    }

    public void setExpand9(boolean expand9) {
        this.expand9 = expand9;
    }


    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isHavePicture() {
        return isHavePicture;
    }

    public void setHavePicture(boolean havePicture) {
        isHavePicture = havePicture;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public String getPhotosString() {
        return photosString;
    }

    public void setPhotosString(String photosString) {
        this.photosString = photosString;
    }

    public String getVideoThumString() {
        return videoThumString;
    }

    public void setVideoThumString(String videoThumString) {
        this.videoThumString = videoThumString;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The accessors keep the field's lowercase n, so they are getnType and setnType rather than
     * getNType.
     */
    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Prints nineteen fields; photoInfos, commentId, isAutoSend and the expand slots are not
     * included, so a logged instance does not show them. String values are wrapped in single
     * quotes, and a null one appears as the text null, e.g. nickName='null'.
     */
    @Override
    public String toString() {
        return "SendReviewBean{" +
                "isHavePicture=" + isHavePicture +
                ", id=" + id +
                ", poiId=" + poiId +
                ", nType=" + nType +
                ", userId=" + userId +
                ", nickName='" + nickName + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", poiName='" + poiName + '\'' +
                ", isOnline=" + isOnline +
                ", isReply=" + isReply +
                ", parentId=" + parentId +
                ", rank=" + rank +
                ", content='" + content + '\'' +
                ", photosString='" + photosString + '\'' +
                ", videoThumString='" + videoThumString + '\'' +
                ", sendTime=" + sendTime +
                ", showTime=" + showTime +
                ", status=" + status +
                '}';
    }
}

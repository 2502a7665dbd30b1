/*
 * Carries one review that is being sent or kept locally. It holds the target POI and its
 * coordinates, the author, rating and text, comma-separated photo paths, send and show times, send
 * status and a group of generic expand slots. Fields are public and most also have getters and
 * setters, so both access styles reach the same value. Nothing in the class validates or derives
 * values.
 */
package com.synoria.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import java.util.List;

/**
 * 
 * 发送评论的实体类 
 */
public class SendReviewBean {
	
	/**
	 * boolean : 是否有图片
	 */
	public boolean isHavePicture;
	/**
	 * An int, while commentId and parentId are longs; the three are separate values and none is
	 * computed from another.
	 */
	public int id;
	public long poiId;
	public int nType;//类型 0 本地  1 服务器
	public long userId;//用户id
	public String nickName;//昵称
	public int lat;//纬度
	public int lng;//经度
	public String poiName;//自定义名称
	public boolean isOnline;//是否在线
	
	/**
	 * boolean : 是否是追加评论
	 */
	public boolean isReply;
	/**
	 * long : 评论ID
	 */
	public long parentId;
	
	/**
	 * int : 星级
	 */
	public int rank;
	/**
	 * String : 评论内容
	 */
	public String content;
	/**
	 * 多张图片用,(逗号)隔开。否则为null
	 */
	public String photosString;
	public String videoThumString;
	
	/**
	 * sendTime and showTime are stored independently and both stay 0 until set.
	 */
	public long sendTime;//发送时间
	public long showTime;//显示时间
	
	/**
	 *0 = 代表发送成功  
	 *1 代表发送中  
	 *2 代表发送失败 
	 *3 代表删除
	 */
	public int status;//状态
	

	/**
	 * Not created by the constructor, so it stays null until setPhotoInfos is called. The setter
	 * keeps the caller's list reference and the getter returns that same list.
	 */
	public List<PhotoInfo> photoInfos;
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
	 * Kept apart from parentId: setting one does not change the other.
	 */
	public long commentId;//评论id
	public long getCommentId() {
		return commentId;
	}
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	
	/**
	 * The accessors follow JavaBean boolean naming: the getter is isAutoSend() and the setter
	 * drops the "is" prefix.
	 */
	public boolean isAutoSend;
	public boolean isAutoSend() {
		return isAutoSend;
	}
	public void setAutoSend(boolean isAutoSend) {
		this.isAutoSend = isAutoSend;
	}
	/**
	 * Nothing in this class reads or interprets the expand slots; each accessor pair only stores
	 * and returns its value.
	 */
	public String expand3;
	public String getExpand3() {
		return expand3;
	}
	public void setExpand3(String expand3) {
		this.expand3 = expand3;
	}
	public float expand8;
	public float getExpand8() {
		return expand8;
	}
	public void setExpand8(float expand8) {
		this.expand8 = expand8;
	}
	public int expand7;
	public int getExpand7() {
		return expand7;
	}
	public void setExpand7(int expand7) {
		this.expand7 = expand7;
	}
	public String expand2;
	public String getExpand2() {
		return expand2;
	}
	public void setExpand2(String expand2) {
		this.expand2 = expand2;
	}
	public String expand1;
	public String getExpand1() {
		return expand1;
	}
	public void setExpand1(String expand1) {
		this.expand1 = expand1;
	}
	public boolean expand10;
	public boolean isExpand10() {
		return expand10;
	}
	public void setExpand10(boolean expand10) {
		this.expand10 = expand10;
	}
	public long expand6;
	public long getExpand6() {
		return expand6;
	}
	public void setExpand6(long expand6) {
		this.expand6 = expand6;
	}
	public boolean expand9;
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
	public void setHavePicture(boolean isHavePicture) {
		this.isHavePicture = isHavePicture;
	}
	public boolean isReply() {
		return isReply;
	}
	public void setReply(boolean isReply) {
		this.isReply = isReply;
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
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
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
	 * Sets nothing beyond the superclass constructor. status therefore starts at 0, which the
	 * status comment lists as sent successfully. Numbers start at 0, booleans at false, and
	 * strings and photoInfos at null.
	 */
	public SendReviewBean() {
		super();
	}
	/**
	 * Prints the core fields only. commentId, isAutoSend, photoInfos and the expand slots are not
	 * included.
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

package com.synoria.chat.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * An experience as the lists show it: from the server (ExperienceBean) or rebuilt from a stored
 * ExperienceSaveBean. sendState 0 = on the server, 1 sending, 2 failed, 3 waiting to send.
 */
public class ExperienceInfo extends ExperienceBaseBean {

	private long id;
	private double x;
	private double y;
	private int commentNum;
	private int likeNumber;
	private int readNumber;
	private boolean isliked;
	private long updateTime;
	private float rank;
	private List<ExperienceAttachmentBean> attachmentBeans;
	// local state
	private int sendState;
	private String successPictureString;
	private String failedPictureString;
	private boolean pictureSendFailed;
	private boolean delete;
	// display
	private boolean mineExp;
	private boolean personalExp;
	private String nickName;
	private String userPhoto;
	private List<PhotoInfo> photoList;
	private Map<Integer, List<PhotoInfo>> picMap;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getLikeNumber() {
		return likeNumber;
	}

	public void setLikeNumber(int likeNumber) {
		this.likeNumber = likeNumber;
	}

	public int getReadNumber() {
		return readNumber;
	}

	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}

	public boolean isliked() {
		return isliked;
	}

	public void setIsliked(boolean isliked) {
		this.isliked = isliked;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public List<ExperienceAttachmentBean> getAttachmentBeans() {
		return attachmentBeans;
	}

	public void setAttachmentBeans(List<ExperienceAttachmentBean> attachmentBeans) {
		this.attachmentBeans = attachmentBeans;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getSuccessPictureString() {
		return successPictureString;
	}

	public void setSuccessPictureString(String successPictureString) {
		this.successPictureString = successPictureString;
	}

	public String getFailedPictureString() {
		return failedPictureString;
	}

	public void setFailedPictureString(String failedPictureString) {
		this.failedPictureString = failedPictureString;
	}

	public boolean isPictureSendFailed() {
		return pictureSendFailed;
	}

	public void setPictureSendFailed(boolean pictureSendFailed) {
		this.pictureSendFailed = pictureSendFailed;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isMineExp() {
		return mineExp;
	}

	public void setMineExp(boolean mineExp) {
		this.mineExp = mineExp;
	}

	public boolean isPersonalExp() {
		return personalExp;
	}

	public void setPersonalExp(boolean personalExp) {
		this.personalExp = personalExp;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public List<PhotoInfo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<PhotoInfo> photoList) {
		this.photoList = photoList;
	}

	public void setPicMap(Map<Integer, List<PhotoInfo>> picMap) {
		this.picMap = picMap;
	}

	/**
	 * The attachments as the JSON array that ExperienceUtils.string2AttList reads back; "[]" when
	 * there are none.
	 */
	public String getAttachJsonString() {
		JSONArray array = new JSONArray();
		if (attachmentBeans != null) {
			try {
				for (ExperienceAttachmentBean attachmentBean : attachmentBeans) {
					JSONObject object = new JSONObject();
					object.put("x", (double) attachmentBean.getX());
					object.put("y", (double) attachmentBean.getY());
					JSONArray photos = new JSONArray();
					if (attachmentBean.getPhotos() != null) {
						for (PhotoInfo photoInfo : attachmentBean.getPhotos()) {
							JSONObject photo = new JSONObject();
							photo.put("photoId", photoInfo.getPhotoId());
							photo.put("thumUrl", photoInfo.getThumUrl());
							photo.put("url", photoInfo.getUrl());
							photo.put("videoUrl", photoInfo.getVideoUrl());
							photos.put(photo);
						}
					}
					object.put("photos", photos);
					array.put(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
}

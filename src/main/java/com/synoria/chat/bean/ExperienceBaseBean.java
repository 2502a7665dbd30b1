package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * What an experience holds in every form (shown, stored, being sent): author, title, text, city,
 * creation time, flagTime (the stored row is found by it), and the local photo and video paths
 * to upload (photoString/videoString) with their saved copies (photoSaveString/videoSaveString).
 */
public abstract class ExperienceBaseBean implements Serializable {

	private long userId;
	private String title;
	private String content;
	private String city;
	private long createTime;
	private long flagTime;
	private String photoString;
	private String videoString;
	private String photoSaveString;
	private String videoSaveString;
	private int videoPicNumber;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getFlagTime() {
		return flagTime;
	}

	public void setFlagTime(long flagTime) {
		this.flagTime = flagTime;
	}

	public String getPhotoString() {
		return photoString;
	}

	public void setPhotoString(String photoString) {
		this.photoString = photoString;
	}

	public String getVideoString() {
		return videoString;
	}

	public void setVideoString(String videoString) {
		this.videoString = videoString;
	}

	public String getPhotoSaveString() {
		return photoSaveString;
	}

	public void setPhotoSaveString(String photoSaveString) {
		this.photoSaveString = photoSaveString;
	}

	public String getVideoSaveString() {
		return videoSaveString;
	}

	public void setVideoSaveString(String videoSaveString) {
		this.videoSaveString = videoSaveString;
	}

	public int getVideoPicNumber() {
		return videoPicNumber;
	}

	public void setVideoPicNumber(int videoPicNumber) {
		this.videoPicNumber = videoPicNumber;
	}
}

/*
 * Holds one review's data as a plain Serializable value object: counters, ids, a rank and several
 * text fields, each reached only through its own getter and setter. No setter checks or converts
 * its argument, so whatever a caller stores, including negative numbers or null strings, comes
 * back unchanged, and unset fields read as 0 or null.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class ReviewBean implements Serializable {
	/**
	 * Kept as a float, so fractional ranks are accepted and no range is enforced here.
	 */
	private  float rank;
	private  long linkPoiId;

	private  int photoSave;
	/**
	 * The like, dislike and readNumber counters are never incremented by this class; callers
	 * always set the whole value.
	 */
	private  int like ;
	private  int dislike ;
	private  int readNumber ;
	/**
	 * Stored as a String rather than a date type, so no format is parsed or checked.
	 */
	private  String publishDate;
	private  String photoPath ;
	private  String photoArr ;
	private long ownerId;
	
	private  String description;
	private  String summary ;
	private  String TTS ;
	
	public float getRank() {
		return rank;
	}
	public void setRank(float rank) {
		this.rank = rank;
	}
	public long getLinkPoiId() {
		return linkPoiId;
	}
	public void setLinkPoiId(long linkPoiId) {
		this.linkPoiId = linkPoiId;
	}
	public int getPhotoSave() {
		return photoSave;
	}
	public void setPhotoSave(int photoSave) {
		this.photoSave = photoSave;
	}
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public int getDislike() {
		return dislike;
	}
	public void setDislike(int dislike) {
		this.dislike = dislike;
	}
	public int getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getPhotoArr() {
		return photoArr;
	}
	public void setPhotoArr(String photoArr) {
		this.photoArr = photoArr;
	}
	public long getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getTTS() {
		return TTS;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment reaches the field TTS
	 * without needing this.
	 */
	public void setTTS(String tTS) {
		TTS = tTS;
	}

	
}

/*
 * Holds per-record detail with an id, an owner id, photo fields, text fields and four star
 * counters, as a Serializable bean whose accessors store and return values unchanged.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class TripSpecificDetail implements Serializable {
	/**
	 * Unlike in TravelbookSpecificDetail, photoSave is a String here, so values are not numeric
	 * and may be null.
	 */
	private  String photoSave;
	private  String photoArr ;
	
	/**
	 * The star counters are independent ints; nothing sums them or keeps them non-negative.
	 */
	private  int star5Rn ;
	private  int star4Rn ;
	private  int star3Rn ;
	private  int star2Rn ;
	public String getPhotoSave() {
		return photoSave;
	}
	public void setPhotoSave(String photoSave) {
		this.photoSave = photoSave;
	}
	public String getPhotoArr() {
		return photoArr;
	}
	public void setPhotoArr(String photoArr) {
		this.photoArr = photoArr;
	}
	public int getStar5Rn() {
		return star5Rn;
	}
	public void setStar5Rn(int star5Rn) {
		this.star5Rn = star5Rn;
	}
	public int getStar4Rn() {
		return star4Rn;
	}
	public void setStar4Rn(int star4Rn) {
		this.star4Rn = star4Rn;
	}
	public int getStar3Rn() {
		return star3Rn;
	}
	public void setStar3Rn(int star3Rn) {
		this.star3Rn = star3Rn;
	}
	public int getStar2Rn() {
		return star2Rn;
	}
	public void setStar2Rn(int star2Rn) {
		this.star2Rn = star2Rn;
	}
	public long getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public void setTTS(String tTS) {
		TTS = tTS;
	}
	/**
	 * These fields are declared after the accessors that use them, which Java allows because field
	 * order inside a class does not limit access from methods.
	 */
	private  long ownerId;
	private  long id;

	private  String description;
	private  String summary ;
	private  String TTS ;

}

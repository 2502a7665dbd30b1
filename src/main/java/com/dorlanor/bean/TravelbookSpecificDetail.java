/*
 * Holds per-record detail with an id, an owner id, photo fields, text fields and four star
 * counters, as a Serializable bean whose accessors store and return values unchanged.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class TravelbookSpecificDetail implements Serializable {
	private long id;
	/**
	 * photoSave is an int here, while TripSpecificDetail keeps a field of the same name as a
	 * String.
	 */
	private  int photoSave;
	private  String photoArr ;
	
	private long ownerId;
	private  String description;
	private  String TTS ;

	/**
	 * There are four counters, star5Rn down to star2Rn, with no star1 field, and no total or
	 * average is derived from them here.
	 */
	private int star5Rn ;
	private int star4Rn ;
	private int star3Rn ;
	private int star2Rn ;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getPhotoSave() {
		return photoSave;
	}
	public void setPhotoSave(int photoSave) {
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTTS() {
		return TTS;
	}
	/**
	 * The parameter differs from the field only in case, so this assigns the field TTS.
	 */
	public void setTTS(String tTS) {
		TTS = tTS;
	}
}

/*
 * Holds the detailed half of a guide item: an ownerId, a linked poi id, photo data kept as
 * strings, contact and opening details, a description, TTS, and four per-star integer counts.
 * Every value is stored exactly as given. photoNumber is a String rather than a number, and
 * nothing here checks it against the entries held in photoArr.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class GuidSpecificInfo implements Serializable{

	private long ownerId;//uid of owner
	
	private long linkPoiId;//poivan id
	private String photoNumber;//照片张数
	private String photoArr;//type:id 照片名：ID
	private String webSite;//网站
	private String email;//邮箱
	private String openTime;//营业时间
	private String description;//详细描述
	private String TTS;//音频
	private String photoSave;
	
	/**
	 * There are only four star counts, from star5RN down to star2RN, and each reads 0 until set.
	 */
	private int star5RN;// For Hotel
	private int star4RN;
	private int star3RN;
	private int star2RN;

	public long getLinkPoiId() {
		return linkPoiId;
	}
	public void setLinkPoiId(long linkPoiId) {
		this.linkPoiId = linkPoiId;
	}
	public String getPhotoSave() {
		return photoSave;
	}
	public void setPhotoSave(String photoSave) {
		this.photoSave = photoSave;
	}
	
	public int getStar5RN() {
		return star5RN;
	}
	/**
	 * The parameter star5rn differs from the field star5RN only in case, which is what lets the
	 * bare assignment reach the field. Giving them the same name would need this., or the field
	 * would stay 0. The same applies to the other star setters.
	 */
	public void setStar5RN(int star5rn) {
		star5RN = star5rn;
	}
	public int getStar4RN() {
		return star4RN;
	}
	public void setStar4RN(int star4rn) {
		star4RN = star4rn;
	}
	public int getStar3RN() {
		return star3RN;
	}
	public void setStar3RN(int star3rn) {
		star3RN = star3rn;
	}
	public int getStar2RN() {
		return star2RN;
	}
	public void setStar2RN(int star2rn) {
		star2RN = star2rn;
	}
	public long getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}
	
	public String getPhotoNumber() {
		return photoNumber;
	}
	public void setPhotoNumber(String photoNumber) {
		this.photoNumber = photoNumber;
	}
	public String getPhotoArr() {
		return photoArr;
	}
	public void setPhotoArr(String photoArr) {
		this.photoArr = photoArr;
	}
	
	public String getWebSite() {
		return webSite;
	}
	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getOpenTime() {
		return openTime;
	}
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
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
	 * tTS differs from TTS only in the case of its first letter, so TTS = tTS writes the field. A
	 * parameter named TTS would shadow it and leave the field null.
	 */
	public void setTTS(String tTS) {
		TTS = tTS;
	}
	
}

package com.synoria.map.onlinemap;

import java.io.Serializable;

public class OnlinePoiInfoBean implements Serializable {

	private /*??*/Object adminId;
	private /*??*/Object id;
	private long mainPhoto;
	private String name;
	private String nameEN;
	private String nameFR;
	private String namePY;
	private String nameZH;
	private String photoPath;
	private int recomType;
	private int subType;
	private int type;
	private float x;
	private float y;
	private int cuisine;
	private int like;
	private long linkPoiId;
	private float rank;
	private int readNumber;
	private int reviewNumber;
	private int star;
	private String summary;

	public /*??*/Object getAdminId() {
		return adminId;
	}

	public /*??*/Object getId() {
		return id;
	}

	public long getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(long mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public String getName() {
		return name;
	}

	public String getNameEN() {
		return nameEN;
	}

	public String getNameFR() {
		return nameFR;
	}

	public String getNamePY() {
		return namePY;
	}

	public String getNameZH() {
		return nameZH;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getRecomType() {
		return recomType;
	}

	public int getSubType() {
		return subType;
	}

	public int getType() {
		return type;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setCuisine(int cuisine) {
		this.cuisine = cuisine;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public void setLinkPoiId(long linkPoiId) {
		this.linkPoiId = linkPoiId;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}

	public void setReviewNumber(int reviewNumber) {
		this.reviewNumber = reviewNumber;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}

package com.synoria.map.onlinemap;

/**
 * An online POI of a travel book: the POI itself (names, address and admin names in each
 * language, position, types) merged with its guide information (photo, rank, counters).
 */
public class OnlinePoiInfoBean {

	private long id;
	private long adminId;
	private int type;
	private int recomType;
	private int subType;
	private float x;
	private float y;
	private String name;
	private String nameZH;
	private String nameEN;
	private String namePY;
	private String nameFR;
	private String address;
	private String addressZH;
	private String addressEN;
	private String addressPY;
	private String addressFR;
	private String adminName;
	private String adminNameZH;
	private String adminNameEN;
	private String adminNamePY;
	private String adminNameFR;
	private String higField;
	private long linkPoiId;
	private int cuisine;
	private int star;
	private int like;
	private int reviewNumber;
	private int readNumber;
	private float rank;
	private long mainPhoto;
	private String photoPath;
	private String summary;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAdminId() {
		return adminId;
	}

	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRecomType() {
		return recomType;
	}

	public void setRecomType(int recomType) {
		this.recomType = recomType;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameZH() {
		return nameZH;
	}

	public void setNameZH(String nameZH) {
		this.nameZH = nameZH;
	}

	public String getNameEN() {
		return nameEN;
	}

	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}

	public String getNamePY() {
		return namePY;
	}

	public void setNamePY(String namePY) {
		this.namePY = namePY;
	}

	public String getNameFR() {
		return nameFR;
	}

	public void setNameFR(String nameFR) {
		this.nameFR = nameFR;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressZH(String addressZH) {
		this.addressZH = addressZH;
	}

	public void setAddressEN(String addressEN) {
		this.addressEN = addressEN;
	}

	public void setAddressPY(String addressPY) {
		this.addressPY = addressPY;
	}

	public void setAddressFR(String addressFR) {
		this.addressFR = addressFR;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public void setAdminNameZH(String adminNameZH) {
		this.adminNameZH = adminNameZH;
	}

	public void setAdminNameEN(String adminNameEN) {
		this.adminNameEN = adminNameEN;
	}

	public void setAdminNamePY(String adminNamePY) {
		this.adminNamePY = adminNamePY;
	}

	public void setAdminNameFR(String adminNameFR) {
		this.adminNameFR = adminNameFR;
	}

	public void setHigField(String higField) {
		this.higField = higField;
	}

	public void setLinkPoiId(long linkPoiId) {
		this.linkPoiId = linkPoiId;
	}

	public void setCuisine(int cuisine) {
		this.cuisine = cuisine;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public void setReviewNumber(int reviewNumber) {
		this.reviewNumber = reviewNumber;
	}

	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public long getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(long mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}

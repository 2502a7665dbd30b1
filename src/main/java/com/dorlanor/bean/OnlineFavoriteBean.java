/*
 * Holds one saved favourite as a flat record. It keeps a userId, display names and address names
 * in plain, EN, LOCAL and ZH variants, creation info, several int type codes, ids, positions held
 * in two forms, and photo references. Each field has a plain getter and setter with no checks, so
 * any field may be left null or 0, and the record is only as consistent as the code that fills it.
 * Since every field is a String or a primitive, an instance can go through Java serialization as
 * is.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class OnlineFavoriteBean implements Serializable{

	private String userId;
	private String addressName;
	
	private String addressNameEN;
	
	private String addressNameLOCAL;
	
	private String addressNameZH;
	
	private String addtionInfo;
	
	/**
	 * The creation moment is held twice, as the String createDate and the long createTime. Nothing
	 * here derives one from the other, so setting one leaves the other unchanged.
	 */
	private String createDate;
	
	private long createTime;
	
	/**
	 * favoriteType and itemType are unchecked int codes that read 0 until set.
	 */
	private int favoriteType;

	/**
	 * itemId is an int while oid is a long. A value such as 3000000000 fits in oid, but it exceeds
	 * the int maximum of 2147483647, so it cannot be stored in itemId without wrapping.
	 */
	private int itemId;
	
	private int itemType;
	
	/**
	 * This mainPhoto is an int, unlike the long mainPhoto in GuidBaseInfo. Copying from that class
	 * needs a narrowing cast, which keeps only the low 32 bits.
	 */
	private int mainPhoto;
	
	/**
	 * The position is held twice: mercatX and mercatY as doubles, and poiStaticLng and
	 * poiStaticLat as ints. The two pairs are independent and neither is converted into the other
	 * here.
	 */
	private double mercatX;
	
	private double mercatY;
	
	private String name;
	
	private String nameEN;
	
	private String nameLOCAL;
	
	private String nameZH;
	
	private String offlinePhotoPath;
	
	private long oid;
	
	/**
	 * poiType, poiRecomType and poiSubType are plain int codes with no range check, so any int is
	 * accepted and an unset code reads 0.
	 */
	private int poiType;
	
	private int poiRecomType;

	private int poiSubType;
	
	private String poiStaticName;
	
	/**
	 * As ints, poiStaticLng and poiStaticLat hold whole numbers only, so any fractional part must
	 * be dealt with before the setter is called.
	 */
	private int poiStaticLng;
	
	private int poiStaticLat;
	
	/**
	 * onlinePhotoUrl and offlinePhotoPath are stored separately, either may be null, and nothing
	 * here picks one over the other.
	 */
	private String onlinePhotoUrl;
		

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressNameEN() {
		return addressNameEN;
	}

	public void setAddressNameEN(String addressNameEN) {
		this.addressNameEN = addressNameEN;
	}

	public String getAddressNameLOCAL() {
		return addressNameLOCAL;
	}

	public void setAddressNameLOCAL(String addressNameLOCAL) {
		this.addressNameLOCAL = addressNameLOCAL;
	}

	public String getAddressNameZH() {
		return addressNameZH;
	}

	public void setAddressNameZH(String addressNameZH) {
		this.addressNameZH = addressNameZH;
	}

	public String getAddtionInfo() {
		return addtionInfo;
	}

	public void setAddtionInfo(String addtionInfo) {
		this.addtionInfo = addtionInfo;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(int favoriteType) {
		this.favoriteType = favoriteType;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getMainPhoto() {
		return mainPhoto;
	}

	public void setMainPhoto(int mainPhoto) {
		this.mainPhoto = mainPhoto;
	}

	public double getMercatX() {
		return mercatX;
	}

	public void setMercatX(double mercatX) {
		this.mercatX = mercatX;
	}

	public double getMercatY() {
		return mercatY;
	}

	public void setMercatY(double mercatY) {
		this.mercatY = mercatY;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameEN() {
		return nameEN;
	}

	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}

	public String getNameLOCAL() {
		return nameLOCAL;
	}

	public void setNameLOCAL(String nameLOCAL) {
		this.nameLOCAL = nameLOCAL;
	}

	public String getNameZH() {
		return nameZH;
	}

	public void setNameZH(String nameZH) {
		this.nameZH = nameZH;
	}

	public String getOfflinePhotoPath() {
		return offlinePhotoPath;
	}

	public void setOfflinePhotoPath(String offlinePhotoPath) {
		this.offlinePhotoPath = offlinePhotoPath;
	}

	public long getOid() {
		return oid;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}
 
	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public int getPoiRecomType() {
		return poiRecomType;
	}

	public void setPoiRecomType(int poiRecomType) {
		this.poiRecomType = poiRecomType;
	}

	public int getPoiSubType() {
		return poiSubType;
	}

	public void setPoiSubType(int poiSubType) {
		this.poiSubType = poiSubType;
	}

	public String getPoiStaticName() {
		return poiStaticName;
	}

	public void setPoiStaticName(String poiStaticName) {
		this.poiStaticName = poiStaticName;
	}

	public int getPoiStaticLng() {
		return poiStaticLng;
	}

	public void setPoiStaticLng(int poiStaticLng) {
		this.poiStaticLng = poiStaticLng;
	}

	public int getPoiStaticLat() {
		return poiStaticLat;
	}

	public void setPoiStaticLat(int poiStaticLat) {
		this.poiStaticLat = poiStaticLat;
	}

	public String getOnlinePhotoUrl() {
		return onlinePhotoUrl;
	}

	public void setOnlinePhotoUrl(String onlinePhotoUrl) {
		this.onlinePhotoUrl = onlinePhotoUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}

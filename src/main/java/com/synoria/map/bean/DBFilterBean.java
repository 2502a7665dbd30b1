package com.synoria.map.bean;

import java.io.Serializable;

public class DBFilterBean implements Serializable {

	private int adultCount;
	private long checkIn;
	private long checkOut;
	private int childCount;
	private int cityId;
	private /*??*/Object id;
	private String roomGroup;
	private int type;
	private String cuisineIds;
	private int currencyCode;
	private int leftIndex;
	private int maxCoupon;
	private int maxPrice;
	private int minCoupon;
	private int minPrice;
	private int rightIndex;
	private String starListStr;

	public int getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(int adultCount) {
		this.adultCount = adultCount;
	}

	public long getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(long checkIn) {
		this.checkIn = checkIn;
	}

	public long getCheckOut() {
		return checkOut;
	}

	public void setCheckOut(long checkOut) {
		this.checkOut = checkOut;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public /*??*/Object getId() {
		return id;
	}

	public String getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(String roomGroup) {
		this.roomGroup = roomGroup;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCuisineIds(String cuisineIds) {
		this.cuisineIds = cuisineIds;
	}

	public void setCurrencyCode(int currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setLeftIndex(int leftIndex) {
		this.leftIndex = leftIndex;
	}

	public void setMaxCoupon(int maxCoupon) {
		this.maxCoupon = maxCoupon;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setMinCoupon(int minCoupon) {
		this.minCoupon = minCoupon;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public void setRightIndex(int rightIndex) {
		this.rightIndex = rightIndex;
	}

	public void setStarListStr(String starListStr) {
		this.starListStr = starListStr;
	}
}

package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A search filter kept in the local table, one per cityId and type (1 restaurants, 2 hotels, 4
 * attractions). Stars and cuisine ids are stored as comma-separated text; prices are in the
 * currency of currencyCode.
 */
public class DBFilterBean implements Serializable {

	private int id;
	private int type;
	private int cityId;
	private long checkIn;
	private long checkOut;
	private int adultCount;
	private int childCount;
	private String roomGroup;
	private int maxPrice;
	private int minPrice;
	private int maxCoupon;
	private int minCoupon;
	private int leftIndex;
	private int rightIndex;
	private String starListStr;
	private String cuisineIds;
	private int currencyCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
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

	public int getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(int adultCount) {
		this.adultCount = adultCount;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public String getRoomGroup() {
		return roomGroup;
	}

	public void setRoomGroup(String roomGroup) {
		this.roomGroup = roomGroup;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getMaxCoupon() {
		return maxCoupon;
	}

	public void setMaxCoupon(int maxCoupon) {
		this.maxCoupon = maxCoupon;
	}

	public int getMinCoupon() {
		return minCoupon;
	}

	public void setMinCoupon(int minCoupon) {
		this.minCoupon = minCoupon;
	}

	public int getLeftIndex() {
		return leftIndex;
	}

	public void setLeftIndex(int leftIndex) {
		this.leftIndex = leftIndex;
	}

	public int getRightIndex() {
		return rightIndex;
	}

	public void setRightIndex(int rightIndex) {
		this.rightIndex = rightIndex;
	}

	public String getStarListStr() {
		return starListStr;
	}

	public void setStarListStr(String starListStr) {
		this.starListStr = starListStr;
	}

	public String getCuisineIds() {
		return cuisineIds;
	}

	public void setCuisineIds(String cuisineIds) {
		this.cuisineIds = cuisineIds;
	}

	public int getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(int currencyCode) {
		this.currencyCode = currencyCode;
	}
}

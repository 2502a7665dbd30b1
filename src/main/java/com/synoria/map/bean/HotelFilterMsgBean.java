package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A hotel search (position, dates, rooms, prices, stars, sort) sent as a chat message
 * ("msg_type_list_hotel") as Gson JSON, so the receiver can open the same search.
 */
public class HotelFilterMsgBean implements Serializable {

	private long checkIn;
	private long checkOut;
	private int currencyCode;
	private float pointX;
	private float pointY;
	private int sortType;
	private String type;
	private int maxDistance;
	private int maxPrice;
	private int minDistance;
	private int minPrice;
	private String roomGroup;
	private String selectStar;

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

	public int getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(int currencyCode) {
		this.currencyCode = currencyCode;
	}

	public float getPointX() {
		return pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMaxDistance(int maxDistance) {
		this.maxDistance = maxDistance;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public void setMinDistance(int minDistance) {
		this.minDistance = minDistance;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public void setRoomGroup(String roomGroup) {
		this.roomGroup = roomGroup;
	}

	public void setSelectStar(String selectStar) {
		this.selectStar = selectStar;
	}

	public void setPointX(float pointX) {
		this.pointX = pointX;
	}

	public void setPointY(float pointY) {
		this.pointY = pointY;
	}
}

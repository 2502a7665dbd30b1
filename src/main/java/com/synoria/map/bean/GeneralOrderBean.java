package com.synoria.map.bean;

import java.io.Serializable;

/**
 * An order of the general order list: place, dates, price and kind.
 */
public class GeneralOrderBean implements Serializable {

	private long checkIn;
	private long checkOut;
	private int orderType;
	private String poiAddr;
	private String poiName;
	private float price;
	private long time;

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

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getPoiAddr() {
		return poiAddr;
	}

	public void setPoiAddr(String poiAddr) {
		this.poiAddr = poiAddr;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

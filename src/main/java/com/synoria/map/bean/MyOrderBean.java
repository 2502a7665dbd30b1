/*
 * Holds one order that may carry a tour, hotel or cab sub-order next to its id, type, pay status
 * and creation time. Two getters reshape data on the way out: the time is scaled down and the
 * hotel part is stamped with this order's id.
 */
package com.synoria.map.bean;

import com.synoria.bean.ViatorOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;

import java.io.Serializable;

public class MyOrderBean implements Serializable{
	private String payStatus;
	private long createTime;
	/**
	 * Integer division by 1000, so a stored 1712345678901 returns 1712345678; the setter keeps the
	 * raw value, so feeding this result back into setCreateTime does not round-trip.
	 */
	public long getCreateTime() {
		return createTime/1000;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	private ViatorOrderBean Viator;
	private ExpediaOrderBean Expedia;//酒店
	private long id;
	private String type;
	private ECabOrderBean ECab;
	public ViatorOrderBean getViator() {
		return Viator;
	}
	public void setViator(ViatorOrderBean viator) {
		Viator = viator;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public ECabOrderBean getECab() {
		return ECab;
	}
	public void setECab(ECabOrderBean eCab) {
		ECab = eCab;
	}
	
	public ExpediaOrderBean getExpedia() {
		// Runs on every call, so the hotel bean's order id follows the current id, for example id
		// 42 writes "42"; a null hotel part is returned as null.
		if(Expedia!=null){
			Expedia.setOrderId(id+"");
		}
		return Expedia;
	}
	public void setExpedia(ExpediaOrderBean expedia) {
		Expedia = expedia;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	
	
}

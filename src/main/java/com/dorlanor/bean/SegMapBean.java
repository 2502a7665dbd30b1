/*
 * Carries one mapping record made of a String id, a final segment id, a final node id, a segment
 * count and an array of ids, through plain accessors with no checks.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class SegMapBean implements Serializable {

	private String id;
	private long finalSegId;
	private long finalNodeId;
	private int segCount;
	/**
	 * The getter returns, and the setter keeps, this same array reference, so changes made through
	 * either side are seen by the bean; segCount is not tied to the array's length.
	 */
	private long[] idList;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getFinalSegId() {
		return finalSegId;
	}
	public void setFinalSegId(long finalSegId) {
		this.finalSegId = finalSegId;
	}
	public long getFinalNodeId() {
		return finalNodeId;
	}
	public void setFinalNodeId(long finalNodeId) {
		this.finalNodeId = finalNodeId;
	}
	public int getSegCount() {
		return segCount;
	}
	public void setSegCount(int segCount) {
		this.segCount = segCount;
	}
	public long[] getIdList() {
		return idList;
	}
	public void setIdList(long[] idList) {
		this.idList = idList;
	}

}

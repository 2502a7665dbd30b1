package com.synoria.map.bean;

import java.io.Serializable;

/**
 * The id, type and update time of a moment as the friend moment list returns them.
 */
public class MomentIdInfo implements Serializable {

	private long momentId;
	private int momentType;
	private long updateTime;
	private long createTime;

	public long getMomentId() {
		return momentId;
	}

	public void setMomentId(long momentId) {
		this.momentId = momentId;
	}

	public int getMomentType() {
		return momentType;
	}

	public void setMomentType(int momentType) {
		this.momentType = momentType;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

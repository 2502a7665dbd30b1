package com.synoria.map.bean;

import java.io.Serializable;

public class MomentObj implements Serializable {

	private long momentId;
	private /*??*/Object posX;
	private /*??*/Object posY;
	private boolean requested;

	public long getMomentId() {
		return momentId;
	}

	public /*??*/Object getPosX() {
		return posX;
	}

	public /*??*/Object getPosY() {
		return posY;
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
	}
}

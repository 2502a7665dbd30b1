package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A moment id with its position, for loading moments near the map centre in pages.
 */
public class MomentObj implements Serializable {

	private long momentId;
	private float posX;
	private float posY;
	private boolean requested;

	public long getMomentId() {
		return momentId;
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}

	public boolean isRequested() {
		return requested;
	}

	public void setRequested(boolean requested) {
		this.requested = requested;
	}
}

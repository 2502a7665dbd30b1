package com.synoria.chat.bean;

import java.io.Serializable;

/**
 * A place picked on the map or from search/history/favourites, posted on the EventBus to the
 * screen that asked for it. type tells which of two pickers of one screen asked (true: the
 * departure point, false: the destination).
 */
public class SelectPosBean implements Serializable {

	private String name;
	private float x;
	private float y;
	private long poiId;
	private int poiType;
	private boolean type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}
}

package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;

/**
 * A snapshot photo of a place as the server lists it, with its counters and position.
 */
public class OnlinePhotoBean implements Serializable {

	private String address;
	private String content;
	private long createTime;
	private int likeNum;
	private PhotoInfo photo;
	private long poiId;
	private float rank;
	private int readNum;
	private String summary;
	private int talkNum;
	private float x;
	private float y;
	private int poiType;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public PhotoInfo getPhoto() {
		return photo;
	}

	public long getPoiId() {
		return poiId;
	}

	public float getRank() {
		return rank;
	}

	public int getReadNum() {
		return readNum;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getTalkNum() {
		return talkNum;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}


	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}

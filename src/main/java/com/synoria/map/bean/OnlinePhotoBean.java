package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;

public class OnlinePhotoBean implements Serializable {

	private String address;
	private String content;
	private /*??*/Object createTime;
	private /*??*/Object likeNum;
	private PhotoInfo photo;
	private long poiId;
	private float rank;
	private /*??*/Object readNum;
	private String summary;
	private /*??*/Object talkNum;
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

	public /*??*/Object getCreateTime() {
		return createTime;
	}

	public /*??*/Object getLikeNum() {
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

	public /*??*/Object getReadNum() {
		return readNum;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public /*??*/Object getTalkNum() {
		return talkNum;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}


	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
}

package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A snapshot (photo or text post at a place) waiting in the local table to be sent; the position
 * is stored as text (xString, yString) and photos as the sPhotosString paths.
 */
public class SendSnapshotBean implements Serializable {

	private String content;
	private int id;
	private List<PhotoInfo> photo;
	private String photoThumString;
	private int status;
	private String strTime;
	private String summary;
	private int type;
	private long userId;
	private String videoThumString;
	private float x;
	private float y;
	private String sPhotosString;
	private String xString;
	private String yString;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public List<PhotoInfo> getPhoto() {
		return photo;
	}

	public void setPhoto(List<PhotoInfo> photo) {
		this.photo = photo;
	}

	public String getPhotoThumString() {
		return photoThumString;
	}

	public void setPhotoThumString(String photoThumString) {
		this.photoThumString = photoThumString;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStrTime() {
		return strTime;
	}

	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getVideoThumString() {
		return videoThumString;
	}

	public void setVideoThumString(String videoThumString) {
		this.videoThumString = videoThumString;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getsPhotosString() {
		return sPhotosString;
	}

	public void setsPhotosString(String sPhotosString) {
		this.sPhotosString = sPhotosString;
	}

	public String getxString() {
		return xString;
	}

	public String getyString() {
		return yString;
	}


	/**
	 * Also keeps the text form that the local table stores.
	 */
	public void setX(float x) {
		this.x = x;
		this.xString = String.valueOf(x);
	}

	/**
	 * Also keeps the text form that the local table stores.
	 */
	public void setY(float y) {
		this.y = y;
		this.yString = String.valueOf(y);
	}
}

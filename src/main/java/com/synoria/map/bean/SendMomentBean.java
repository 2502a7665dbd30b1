/*
 * Holds one moment to be sent: its content, time, author, photos, photo and video thumbnail
 * strings, type, friends list, address and position, plus a send status. The position is kept both
 * as floats and as strings, and only the float setters fill the strings. It is Serializable, so
 * the PhotoInfo objects in the photo list must be serializable too.
 */
package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

public class SendMomentBean implements Serializable{
	
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAILED = 1;
	private int id;
	private boolean onMap;
	private long userId;
	private String strTime;
	private String content;
	/**
	 * A new bean counts as failed until setStatus(SEND_SUCCESS) runs. Any other int is also
	 * accepted without a check.
	 */
	private int status = SEND_FAILED;
	private List<PhotoInfo> photo;

	/**
	 * A separate string that nothing here builds from, or keeps in step with, the photo list.
	 */
	private String sPhotosString;
	private String videoThumString;
	private String photoThumString;
	private int momentType;
	private  String friendsList;
	private String address;
	private float posX;
	private float posY;
	private String posXString;
	private String posYString;

	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public float getPosX() {
		return posX;
	}
	 public void setPosX(float posX) {
		 this.posX = posX;
		 // Caches the text form at the time it is set, so 12.5f gives "12.5"; Float.toString
		 // switches to exponent form for large values, so 1.0E7f gives "1.0E7".
		 posXString = posX+"";
	
	}
	public float getPosY() {
		return posY;
	}
	 public void setPosY(float posY) {
		 // The string is written before the float, but since both come from the same argument the
		 // order does not change the result.
		 posYString = posY+"";
		 this.posY = posY;
	}
	/**
	 * There is no setter, so this stays null until setPosX runs at least once; getPosYString
	 * behaves the same way with setPosY.
	 */
	public String getPosXString() {
		return posXString;
	}
	
	public String getPosYString() {
		return posYString;
	}

	public List<PhotoInfo> getPhoto() {
		return photo;
	}
	
	public void setPhoto(List<PhotoInfo> photo) {
		this.photo = photo;
	}
	public String getsPhotosString() {
		return sPhotosString;
	}
	public void setsPhotosString(String sPhotosString) {
		this.sPhotosString = sPhotosString;
	}
	public String getVideoThumString() {
		return videoThumString;
	}
	public void setVideoThumString(String videoThumString) {
		this.videoThumString = videoThumString;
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
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isOnMap() {
		return onMap;
	}
	public void setOnMap(boolean onMap) {
		this.onMap = onMap;
	}
	public int getMomentType() {
		return momentType;
	}
	public void setMomentType(int momentType) {
		this.momentType = momentType;
	}
	
	public String getFriendsList() {
		return friendsList;
	}
	public void setFriendsList(String friendsList) {
		this.friendsList = friendsList;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	
	
}

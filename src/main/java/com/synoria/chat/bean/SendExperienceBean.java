package com.synoria.chat.bean;

import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An experience on its way to the server. photoString/videoString are the comma-separated local
 * paths to upload, photoSaveString/videoSaveString the saved copies deleted after a successful
 * send (split into photoArray/videoArray). After a send whose pictures partly failed,
 * successPicString/failedPicString record each picture ("index,thumUrl,url,videoUrl;" and
 * "index,url,videoUrl;") so a retry resends only the failed ones.
 */
public class SendExperienceBean implements Serializable {

	private int expId;
	private long userId;
	private String title;
	private String content;
	private String city;
	private float x;
	private float y;
	private long poiId;
	private long createTime;
	private long flagTime;
	private String photoString;
	private String videoString;
	private String photoSaveString;
	private String videoSaveString;
	private String[] photoArray;
	private String[] videoArray;
	private int videoPicNumber;
	private ArrayList<ImageItem> picBeans;
	private List<PhotoInfo> photos;
	private List<PhotoInfo> failedPhotoInfo;
	private String successPicString;
	private String failedPicString;
	private boolean pictureSendFailed;
	private boolean autoSend;

	public int getExpId() {
		return expId;
	}

	public void setExpId(int expId) {
		this.expId = expId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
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

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getFlagTime() {
		return flagTime;
	}

	public void setFlagTime(long flagTime) {
		this.flagTime = flagTime;
	}

	public String getPhotoString() {
		return photoString;
	}

	public void setPhotoString(String photoString) {
		this.photoString = photoString;
	}

	public String getVideoString() {
		return videoString;
	}

	public void setVideoString(String videoString) {
		this.videoString = videoString;
	}

	public String getPhotoSaveString() {
		return photoSaveString;
	}

	public void setPhotoSaveString(String photoSaveString) {
		this.photoSaveString = photoSaveString;
	}

	public String getVideoSaveString() {
		return videoSaveString;
	}

	public void setVideoSaveString(String videoSaveString) {
		this.videoSaveString = videoSaveString;
	}

	public String[] getPhotoArray() {
		return photoArray;
	}

	public void setPhotoArray(String[] photoArray) {
		this.photoArray = photoArray;
	}

	public String[] getVideoArray() {
		return videoArray;
	}

	public void setVideoArray(String[] videoArray) {
		this.videoArray = videoArray;
	}

	public void setVideoPicNumber(int videoPicNumber) {
		this.videoPicNumber = videoPicNumber;
	}

	public ArrayList<ImageItem> getPicBeans() {
		return picBeans;
	}

	public void setPicBeans(ArrayList<ImageItem> picBeans) {
		this.picBeans = picBeans;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}

	public List<PhotoInfo> getFailedPhotoInfo() {
		return failedPhotoInfo;
	}

	public void setFailedPhotoInfo(List<PhotoInfo> failedPhotoInfo) {
		this.failedPhotoInfo = failedPhotoInfo;
	}

	public String getSuccessPicString() {
		return successPicString;
	}

	public void setSuccessPicString(String successPicString) {
		this.successPicString = successPicString;
	}

	public String getFailedPicString() {
		return failedPicString;
	}

	public void setFailedPicString(String failedPicString) {
		this.failedPicString = failedPicString;
	}

	public boolean isPictureSendFailed() {
		return pictureSendFailed;
	}

	public void setPictureSendFailed(boolean pictureSendFailed) {
		this.pictureSendFailed = pictureSendFailed;
	}

	public boolean isAutoSend() {
		return autoSend;
	}

	public void setAutoSend(boolean autoSend) {
		this.autoSend = autoSend;
	}
}

package com.synoria.chat.bean;

import com.synoria.map.bean.ImageItem;
import com.synoria.shopplatform.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An experience on its way to the server. photoString/videoString are the comma-separated local
 * paths to upload, photoSaveString/videoSaveString the saved copies deleted after a successful
 * send (split into photoArray/videoArray). After a send whose pictures partly failed,
 * successPicString/failedPicString record each picture ("index,thumUrl,url,videoUrl;" and
 * "index,url,videoUrl;") so a retry resends only the failed ones.
 */
public class SendExperienceBean extends ExperienceBaseBean {

	private int expId;
	private float x;
	private float y;
	private long poiId;
	private String[] photoArray;
	private String[] videoArray;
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

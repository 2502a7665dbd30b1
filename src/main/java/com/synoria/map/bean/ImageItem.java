package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A picture or video picked from the album or taken by the camera, with its local paths, size and
 * the addresses it got once uploaded.
 */
public class ImageItem implements Serializable {

	private long createTime;
	private int height;
	private String imageThumbPath;
	private long length;
	private String photoId;
	private String sourcePath;
	private String thumUrl;
	private String url;
	private long videoDuration;
	private String videoThumbPath;
	private String videoUrl;
	private int width;
	private String zipPath;
	private boolean video;
	private boolean bSendFullPhoto;
	private boolean mReServer;
	private boolean mReedit;
	private String firstFramePath;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getImageThumbPath() {
		return imageThumbPath;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getThumUrl() {
		return thumUrl;
	}

	public void setThumUrl(String thumUrl) {
		this.thumUrl = thumUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	public String getVideoThumbPath() {
		return videoThumbPath;
	}

	public void setVideoThumbPath(String videoThumbPath) {
		this.videoThumbPath = videoThumbPath;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public boolean isbSendFullPhoto() {
		return bSendFullPhoto;
	}

	public void setbSendFullPhoto(boolean bSendFullPhoto) {
		this.bSendFullPhoto = bSendFullPhoto;
	}

	public boolean ismReServer() {
		return mReServer;
	}

	public void setmReServer(boolean mReServer) {
		this.mReServer = mReServer;
	}

	public boolean ismReedit() {
		return mReedit;
	}

	public void setmReedit(boolean mReedit) {
		this.mReedit = mReedit;
	}

	public void setFirstFramePath(String firstFramePath) {
		this.firstFramePath = firstFramePath;
	}

	/**
	 * Switches between sending the full photo and a reduced one.
	 */
	public void toggleBSendFullPhoto() {
		bSendFullPhoto = !bSendFullPhoto;
	}
}

package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import com.synoria.bean.OnLineRecBean.ReplyBean;
import java.util.List;

/**
 * A review (comment) of a place with its photos, voice and replies: as the server lists it, or
 * made from a local review; shown as a row of the review list.
 */
public class RecommendationItem implements Serializable {

	private String content;
	private long createTime;
	private int id;
	private int lat;
	private int likeNum;
	private int lng;
	public int packageId;
	private long parentId;
	public String photoString;
	private List<PhotoInfo> photos;
	private String poiName;
	private int poiResourceType;
	private float rank;
	private List<ReplyBean> replies;
	private int replyNum;
	private int sendStatus;
	private String strUser;
	private String title;
	private long userId;
	private long userPicId;
	public String videoString;
	public String zipFullPath;
	private boolean firstOffline;
	private boolean firstOnLine;
	private boolean liked;
	private boolean onLine;
	public boolean isOnLineReview;
	public boolean isReply;
	public long[] m_localPhotoIds;
	public int[] m_localPhotoThumbIds;
	public int m_nStaticLat;
	public int m_nStaticLng;
	public String m_sOnlineRelativePath;
	public String m_sStaticName;
	public String m_sUserPhotoZipFullPath;
	public int nType;
	public long poiId;
	public long voiceTime;
	public String voiceUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getLng() {
		return lng;
	}

	public void setLng(int lng) {
		this.lng = lng;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getPhotoString() {
		return photoString;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public int getPoiResourceType() {
		return poiResourceType;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public List<ReplyBean> getReplies() {
		return replies;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getStrUser() {
		return strUser;
	}

	public void setStrUser(String strUser) {
		this.strUser = strUser;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserPicId() {
		return userPicId;
	}

	public void setUserPicId(long userPicId) {
		this.userPicId = userPicId;
	}

	public String getVideoString() {
		return videoString;
	}

	public String getZipFullPath() {
		return zipFullPath;
	}

	public boolean isFirstOffline() {
		return firstOffline;
	}

	public void setFirstOffline(boolean firstOffline) {
		this.firstOffline = firstOffline;
	}

	public boolean isFirstOnLine() {
		return firstOnLine;
	}

	public void setFirstOnLine(boolean firstOnLine) {
		this.firstOnLine = firstOnLine;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isOnLine() {
		return onLine;
	}

	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}

	public boolean isOnLineReview() {
		return isOnLineReview;
	}

	public void setOnLineReview(boolean onLineReview) {
		this.isOnLineReview = onLineReview;
	}

	public void setPoiResourceType(int poiResourceType) {
		this.poiResourceType = poiResourceType;
	}

	public void setReplies(List<ReplyBean> replies) {
		this.replies = replies;
	}
}

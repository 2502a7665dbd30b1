package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import com.synoria.bean.TripPoiInfoBean;
import java.io.Serializable;
import java.util.List;

/**
 * One entry of a user's discoveries (objType 2 a snapshot, 3 a trip or place) with its comment,
 * profile and photos, as the server sends it.
 */
public class DiscoveryBean implements Serializable {

	private String address;
	private NewCommentBean comment;
	private long createTimeUTC;
	private long objId;
	private int objType;
	private PoiGenInfoBean poiGenInfo;
	private int poiLat;
	private int poiLng;
	private String poiName;
	private List<PhotoInfo> poiPhotos;
	private int processType;
	private ProfileBean profile;
	private List<PhotoInfo> profilePhotos;
	private String snapshotName;
	private TripPoiInfoBean tripInfo;
	private long userId;
	private int viewType;
	private float x;
	private float y;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public NewCommentBean getComment() {
		return comment;
	}

	public long getCreateTimeUTC() {
		return createTimeUTC;
	}

	public long getObjId() {
		return objId;
	}

	public int getObjType() {
		return objType;
	}

	public PoiGenInfoBean getPoiGenInfo() {
		return poiGenInfo;
	}

	public int getPoiLat() {
		return poiLat;
	}

	public int getPoiLng() {
		return poiLng;
	}

	public String getPoiName() {
		return poiName;
	}

	public List<PhotoInfo> getPoiPhotos() {
		return poiPhotos;
	}

	public void setPoiPhotos(List<PhotoInfo> poiPhotos) {
		this.poiPhotos = poiPhotos;
	}

	public int getProcessType() {
		return processType;
	}

	public ProfileBean getProfile() {
		return profile;
	}

	public List<PhotoInfo> getProfilePhotos() {
		return profilePhotos;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	public TripPoiInfoBean getTripInfo() {
		return tripInfo;
	}

	public void setTripInfo(TripPoiInfoBean tripInfo) {
		this.tripInfo = tripInfo;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}


	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}

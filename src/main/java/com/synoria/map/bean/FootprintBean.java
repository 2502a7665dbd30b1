package com.synoria.map.bean;

import com.synoria.shopplatform.bean.PhotoInfo;
import java.io.Serializable;
import java.util.List;

/**
 * A footprint a user left at a place: position, address, time and photos, as the server sends it.
 */
public class FootprintBean implements Serializable {

	private String addr;
	private String avatar;
	private long createTime;
	private List<PhotoInfo> picts;
	private float ptX;
	private float ptY;
	private long userId;
	private String userName;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public List<PhotoInfo> getPicts() {
		return picts;
	}

	public float getPtX() {
		return ptX;
	}

	public float getPtY() {
		return ptY;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public float getptY() {
		return ptY;
	}


	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setPicts(List<PhotoInfo> picts) {
		this.picts = picts;
	}

	public void setPtX(float ptX) {
		this.ptX = ptX;
	}

	public void setPtY(float ptY) {
		this.ptY = ptY;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}

package com.synoria.map.tablebean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String avatar;
	private String category;
	private String countryCode;
	private String email;
	private int gender;
	private /*??*/Object id;
	private String identityType;
	private String image;
	private String loginId;
	private int miles;
	private String mobile;
	private String nickName;
	private String password;
	private String paymentCode;
	private /*??*/Object userId;
	private boolean visible;
	private boolean visibleToFriends;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCategory() {
		return category;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public /*??*/Object getId() {
		return id;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLoginId() {
		return loginId;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public /*??*/Object getUserId() {
		return userId;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisibleToFriends() {
		return visibleToFriends;
	}


	public void setId(Object id) {
		this.id = id;
	}
}

package com.synoria.map.bean;

import java.io.Serializable;

public class FollowBean implements Serializable {

	private /*??*/Object userInfors;

	public /*??*/Object getUserInfors() {
		return userInfors;
	}

	// TODO class UserInfors  e.g. src/main/java/com/synoria/map/fragments/FollowFragment.java:45: private List<FollowBean.UserInfors> followList = new ArrayList<>();
}

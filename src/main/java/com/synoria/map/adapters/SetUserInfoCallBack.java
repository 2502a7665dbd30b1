package com.synoria.map.adapters;

/**
 * Receives a user's name and picture once they are known.
 */
public interface SetUserInfoCallBack {

	void setUserInfo(String name, String imageUrl, long userId);
}

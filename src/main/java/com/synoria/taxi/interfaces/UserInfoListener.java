package com.synoria.taxi.interfaces;

/**
 * Receives the information of a user (a UserInfoBean) once it was fetched.
 */
public interface UserInfoListener {
    void getUserInfo(Object object);
}

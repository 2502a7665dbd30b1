package com.synoria.taxi.bean;

/**
 * The sign-in data of the default (last) user.
 */
public class DefaultUser {
    private int id;
    private String mobile;
    private String countryCode;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

package com.synoria.taxi.bean;

/**
 * The public information of a passenger or driver, from the user info reply.
 */
public class ShowUserInfoBean {
    private String nickName;
    private String countryCode;
    private String image;
    private int gender;
    private String realName;
    private String mobile;
    private float rank;
    private int trades;
    private String plateNum;

    public String getNickName() {
        return nickName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public float getRank() {
        return rank;
    }

    public int getTrades() {
        return trades;
    }

    public String getPlateNum() {
        return plateNum;
    }
}

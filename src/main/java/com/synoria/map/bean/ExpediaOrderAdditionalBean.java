/*
 * Serializable holder for extra hotel order details with no logic beyond its accessors. It carries
 * the hotel's country code and image URL, the guest's phone, and check-in and check-out times as
 * strings. It also carries a coordinate pair with a name, matching the staticLng, staticLat and
 * staticName fields in CheckOutBean.
 */
package com.synoria.map.bean;

import java.io.Serializable;

/**
 * 存expedia相关数据
 */
public class ExpediaOrderAdditionalBean implements Serializable {

    public String getHotelCountryCode() {
        return hotelCountryCode;
    }

    public void setHotelCountryCode(String hotelCountryCode) {
        this.hotelCountryCode = hotelCountryCode;
    }

    private String hotelCountryCode;

    public String getGuestPhone() {
        return guestPhone;
    }

    public void setGuestPhone(String guestPhone) {
        this.guestPhone = guestPhone;
    }

    private String guestPhone;
    /**
     * Kept as strings with no parsing or format check here, unlike the long timestamps
     * CheckOutBean uses.
     */
    private String checkInTime;

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    private String checkOutTime;
    /**
     * staticLng and staticLat are plain doubles, and their setters accept any value without a
     * range check.
     */
    private double staticLng;

    public String getHotelImgURL() {
        return hotelImgURL;
    }

    public void setHotelImgURL(String hotelImgURL) {
        this.hotelImgURL = hotelImgURL;
    }

    private String hotelImgURL;
    private double staticLat;

    public double getStaticLng() {
        return staticLng;
    }

    public void setStaticLng(double staticLng) {
        this.staticLng = staticLng;
    }

    public double getStaticLat() {
        return staticLat;
    }

    public void setStaticLat(double staticLat) {
        this.staticLat = staticLat;
    }

    public String getStaticName() {
        return staticName;
    }

    public void setStaticName(String staticName) {
        this.staticName = staticName;
    }

    private String staticName;
}

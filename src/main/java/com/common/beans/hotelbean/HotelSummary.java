package com.common.beans.hotelbean;

import java.io.Serializable;

/**
 * A hotel of a hotel list answer ("HotelSummary"): name, address, rating, place, its lowest
 * nightly rate and currency, and what the app adds: the gross profit per night, the coupon (the
 * percentage of the price charged; 100 is no discount) and the rooms left.
 */
public class HotelSummary implements Serializable {
    private long hotelId;
    private String name;
    private String address1;
    private String city;
    private String countryCode;
    private float hotelRating;
    private String shortDescription;
    private String thumbNailUrl;
    private double latitude;
    private double longitude;
    private float proximityDistance;
    private String proximityUnit;
    private String lowRate;
    private String currencyCode;
    private float grossProfitOnline;
    private int coupon = 100;
    private int currentAlloment;
    /**
     * Nights of the stay the prices were asked for.
     */
    private int days;

    public long getHotelId() {
        return hotelId;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public float getHotelRating() {
        return hotelRating;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getThumbNailUrl() {
        return thumbNailUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getProximityDistance() {
        return proximityDistance;
    }

    public String getProximityUnit() {
        return proximityUnit;
    }

    public String getLowRate() {
        return lowRate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public int getCoupon() {
        return coupon;
    }

    public int getCurrentAlloment() {
        return currentAlloment;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * The nightly price before the coupon: the lowest rate plus the gross profit; 0 without a rate.
     */
    public float getBasePrice() {
        float rate = 0;
        try {
            if (lowRate != null) {
                rate = Float.parseFloat(lowRate);
            }
        } catch (NumberFormatException e) {
            rate = 0;
        }
        return rate + grossProfitOnline;
    }

    /**
     * The nightly price shown: the base price with the coupon applied.
     */
    public float getDisplayPrice() {
        float base = getBasePrice();
        if (coupon > 0 && coupon < 100) {
            return base * coupon / 100f;
        }
        return base;
    }
}

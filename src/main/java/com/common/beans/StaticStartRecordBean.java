package com.common.beans;

/**
 * A start of the app, kept in the statistics table until the server takes it.
 * "time" is the moment the row was saved; the row is found again by it.
 */
public class StaticStartRecordBean extends StaticAppRecordBean {
    private float lat;
    private float lng;
    private int cityId;
    private int countryId;
    private int type;

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

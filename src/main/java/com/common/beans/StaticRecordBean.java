package com.common.beans;

/**
 * A user operation (optionCode) at a place, kept in the statistics table until the server takes it.
 */
public class StaticRecordBean extends StaticAppRecordBean {
    private double lat;
    private double lng;
    private int optionCode;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(int optionCode) {
        this.optionCode = optionCode;
    }
}

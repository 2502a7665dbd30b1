package com.common.beans;

import java.io.Serializable;

/**
 * A place the user showed interest in, kept in the statistics table until the server takes it.
 */
public class InterestEventBean implements Serializable {
    private int id;
    private long userId;
    private String deviceId;
    private String poiName;
    private String poiType;
    private String poiBrand;
    private double poiLat;
    private double poiLng;
    private int poiCityId;
    private int poiCountryId;
    private long createDate;
    private long time;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiType() {
        return poiType;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public String getPoiBrand() {
        return poiBrand;
    }

    public void setPoiBrand(String poiBrand) {
        this.poiBrand = poiBrand;
    }

    public double getPoiLat() {
        return poiLat;
    }

    public void setPoiLat(double poiLat) {
        this.poiLat = poiLat;
    }

    public double getPoiLng() {
        return poiLng;
    }

    public void setPoiLng(double poiLng) {
        this.poiLng = poiLng;
    }

    public int getPoiCityId() {
        return poiCityId;
    }

    public void setPoiCityId(int poiCityId) {
        this.poiCityId = poiCityId;
    }

    public int getPoiCountryId() {
        return poiCountryId;
    }

    public void setPoiCountryId(int poiCountryId) {
        this.poiCountryId = poiCountryId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    /**
     * The row id comes back from the insert as a long; rows are numbered within int range.
     */
    public void setId(long id) {
        this.id = (int) id;
    }
}

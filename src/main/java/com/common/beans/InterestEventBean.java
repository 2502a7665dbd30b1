package com.common.beans;

/**
 * A place the user showed interest in, kept in the statistics table until the server takes it.
 */
public class InterestEventBean extends StaticBaseBean {
    private String poiName;
    private String poiType;
    private String poiBrand;
    private double poiLat;
    private double poiLng;
    private int poiCityId;
    private int poiCountryId;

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
}

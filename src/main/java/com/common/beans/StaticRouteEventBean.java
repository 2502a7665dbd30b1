package com.common.beans;

/**
 * A statistics record of a route: departure and destination (position, city and country), the
 * app and data versions and the platform.
 */
public abstract class StaticRouteEventBean extends StaticBaseBean {
    private double depLat;
    private double depLng;
    private int depCityId;
    private int depCountryId;
    private double desLat;
    private double desLng;
    private int desCityId;
    private int desCountryId;
    private String appVersion;
    private String dataVersion;
    private int platform;

    public double getDepLat() {
        return depLat;
    }

    public void setDepLat(double depLat) {
        this.depLat = depLat;
    }

    public double getDepLng() {
        return depLng;
    }

    public void setDepLng(double depLng) {
        this.depLng = depLng;
    }

    public int getDepCityId() {
        return depCityId;
    }

    public void setDepCityId(int depCityId) {
        this.depCityId = depCityId;
    }

    public int getDepCountryId() {
        return depCountryId;
    }

    public void setDepCountryId(int depCountryId) {
        this.depCountryId = depCountryId;
    }

    public double getDesLat() {
        return desLat;
    }

    public void setDesLat(double desLat) {
        this.desLat = desLat;
    }

    public double getDesLng() {
        return desLng;
    }

    public void setDesLng(double desLng) {
        this.desLng = desLng;
    }

    public int getDesCityId() {
        return desCityId;
    }

    public void setDesCityId(int desCityId) {
        this.desCityId = desCityId;
    }

    public int getDesCountryId() {
        return desCountryId;
    }

    public void setDesCountryId(int desCountryId) {
        this.desCountryId = desCountryId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}

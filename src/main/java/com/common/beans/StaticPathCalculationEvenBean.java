package com.common.beans;

import java.io.Serializable;

/**
 * A route calculation (departure, destination, mode and result), kept in the statistics table until the server takes it.
 */
public class StaticPathCalculationEvenBean implements Serializable {
    private int id;
    private long userId;
    private String deviceId;
    private String mode;
    private String pathOption;
    private String result;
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

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPathOption() {
        return pathOption;
    }

    public void setPathOption(String pathOption) {
        this.pathOption = pathOption;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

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

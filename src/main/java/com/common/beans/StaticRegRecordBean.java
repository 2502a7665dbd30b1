package com.common.beans;

/**
 * A registration, kept in the statistics table until the server takes it.
 */
public class StaticRegRecordBean extends StaticAppRecordBean {
    private String countryCode;
    private int gender;
    private int type;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getType() {
        return type;
    }
}

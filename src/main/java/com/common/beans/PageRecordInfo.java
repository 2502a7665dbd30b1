package com.common.beans;

import java.io.Serializable;

/**
 * A page shown and for how long, kept in the record database and sent as JSON (field names are the keys).
 */
public class PageRecordInfo implements Serializable {
    private int id;
    private String pageName;
    private long pageTime;
    private int cityId;
    private String appVersion;
    private String appChannel;
    private String platform;
    private String phoneBrand;
    private String phoneModel;
    private long createDate;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageTime(long pageTime) {
        this.pageTime = pageTime;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}

package com.synoria.worldlist.vo;

/**
 * A record that the app was opened on this device (type "0"), posted to the statistics service.
 */
public class OpenRecordInputVo {

    private String deviceid;
    private String type;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setType(String type) {
        this.type = type;
    }
}

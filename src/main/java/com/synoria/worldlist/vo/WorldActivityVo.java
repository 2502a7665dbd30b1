package com.synoria.worldlist.vo;

/**
 * A sign-up for the app's activity: the device, the user, the user's location and who recommended the app.
 */
public class WorldActivityVo {

    private String deviceid;
    private String username;
    private String location;
    private String recommendeduser;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRecommendeduser(String recommendeduser) {
        this.recommendeduser = recommendeduser;
    }
}

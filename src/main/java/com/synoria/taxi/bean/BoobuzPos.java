package com.synoria.taxi.bean;

/**
 * A user position on the map, from the nearby users reply.
 */
public class BoobuzPos {
    private long id;
    private double lat;
    private double lng;
    private double alt;
    private float fheading;
    private int gender;
    private String avatar;
    private String category;
    private int mile;
    private long updateTime;
    private boolean myFollower;

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAlt() {
        return alt;
    }

    public float getFheading() {
        return fheading;
    }

    public int getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCategory() {
        return category;
    }

    public int getMile() {
        return mile;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isMyFollower() {
        return myFollower;
    }
}

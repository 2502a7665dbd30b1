package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A street address of the online map: the road, its segments, position, names in each language,
 * and its house number (HN); HNFlag is 1 when the road has house numbers.
 */
public class AddressBean implements Serializable {
    private long id;
    private long adminId;
    private float x;
    private float y;
    private int[] segIds;
    private int HNFlag;
    private String higField;
    private String name;
    private String nameZH;
    private String nameEN;
    private String namePY;
    private String nameFR;
    private String HN;
    private String HNZH;
    private String HNEN;
    private String HNPY;
    private String HNFR;

    public long getId() {
        return id;
    }

    public long getAdminId() {
        return adminId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int[] getSegIds() {
        return segIds;
    }

    public int getHNFlag() {
        return HNFlag;
    }

    public String getHigField() {
        return higField;
    }

    public String getName() {
        return name;
    }

    public String getNameZH() {
        return nameZH;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getNamePY() {
        return namePY;
    }

    public String getNameFR() {
        return nameFR;
    }

    public String getHN() {
        return HN;
    }

    public String getHNZH() {
        return HNZH;
    }

    public String getHNEN() {
        return HNEN;
    }

    public String getHNPY() {
        return HNPY;
    }

    public String getHNFR() {
        return HNFR;
    }
}

package com.dorlanor.bean;

import java.io.Serializable;

/**
 * An administrative area of the online map: id, level, province, Mercator centre, and its name and
 * its parent's name in each language.
 */
public class AdminBean implements Serializable {
    private long id;
    private int level;
    private long provinceId;
    private float x;
    private float y;
    private String higField;
    private String name;
    private String nameZH;
    private String nameEN;
    private String namePY;
    private String nameFR;
    private String parentName;
    private String parentNameZH;
    private String parentNameEN;
    private String parentNamePY;
    private String parentNameFR;

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public long getProvinceId() {
        return provinceId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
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

    public String getParentName() {
        return parentName;
    }

    public String getParentNameZH() {
        return parentNameZH;
    }

    public String getParentNameEN() {
        return parentNameEN;
    }

    public String getParentNamePY() {
        return parentNamePY;
    }

    public String getParentNameFR() {
        return parentNameFR;
    }
}

package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A POI type of the online catalogue, its parent type and its names.
 */
public class PoiTypeBean implements Serializable {
    private int id;
    private int parentID;
    private String nameCN;
    private String nameEN;
    private String nameFR;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public String getNameCN() {
        return nameCN;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getNameFR() {
        return nameFR;
    }
}

package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A travel book of the online search: names, place, summary, main photo, counts, its directory and
 * its five main POIs (as the engine parses them).
 */
public class TravelbookBaseDetail implements Serializable {
    private long id;
    private long adminId;
    private int type;
    private float x;
    private float y;
    private String nameZH;
    private String nameEN;
    private String nameFR;
    private String summary;
    private String photoPath;
    private long mainphoto;
    private int like;
    private int readNumber;
    private int reviewNumber;
    private float rank;
    private String directory;
    private String top5POI;

    public long getId() {
        return id;
    }

    public long getAdminId() {
        return adminId;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getNameZH() {
        return nameZH;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getNameFR() {
        return nameFR;
    }

    public String getSummary() {
        return summary;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public long getMainphoto() {
        return mainphoto;
    }

    public int getLike() {
        return like;
    }

    public int getReadNumber() {
        return readNumber;
    }

    public int getReviewNumber() {
        return reviewNumber;
    }

    public float getRank() {
        return rank;
    }

    public String getDirectory() {
        return directory;
    }

    public String getTop5POI() {
        return top5POI;
    }
}

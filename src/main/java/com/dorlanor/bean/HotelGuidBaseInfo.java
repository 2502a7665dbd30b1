package com.dorlanor.bean;

import java.io.Serializable;

/**
 * The guide of a hotel POI (answer by hotel ids): the hotel, the POI, counts, rank, main photo and summary.
 */
public class HotelGuidBaseInfo implements Serializable {
    private long hotelId;
    private long linkPoiId;
    private int cuisine;
    private int star;
    private int like;
    private int reviewNumber;
    private int readNumber;
    private float rank;
    private long mainPhoto;
    private String photoPath;
    private String summary;

    public long getHotelId() {
        return hotelId;
    }

    public long getLinkPoiId() {
        return linkPoiId;
    }

    public int getCuisine() {
        return cuisine;
    }

    public int getStar() {
        return star;
    }

    public int getLike() {
        return like;
    }

    public int getReviewNumber() {
        return reviewNumber;
    }

    public int getReadNumber() {
        return readNumber;
    }

    public float getRank() {
        return rank;
    }

    public long getMainPhoto() {
        return mainPhoto;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getSummary() {
        return summary;
    }
}

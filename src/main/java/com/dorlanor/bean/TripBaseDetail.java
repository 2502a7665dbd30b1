package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A trip of the online search: names, place, summary, picture, counts, its price (currency unit and
 * discount), its booking id and the sequence of its POIs.
 */
public class TripBaseDetail implements Serializable {
    private long id;
    private long adminId;
    private float x;
    private float y;
    private String nameZH;
    private String nameEN;
    private String nameFR;
    private String summary;
    private String photoPath;
    private long pictureId;
    private int like;
    private int readNumber;
    private int reviewNumber;
    private float rank;
    private int price;
    private int currencyUnit;
    private int discount;
    private String bookId;
    private String poiSequence;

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

    public long getPictureId() {
        return pictureId;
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

    public int getPrice() {
        return price;
    }

    public int getCurrencyUnit() {
        return currencyUnit;
    }

    public int getDiscount() {
        return discount;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPoiSequence() {
        return poiSequence;
    }
}

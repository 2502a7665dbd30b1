package com.common.beans;

import java.io.Serializable;

/**
 * An online POI merged with its guide (PoiUtils.mergePoiBean): the POI's ids, position, types, names,
 * address and area name in each language, price, and the guide's counts, rank, photo and summary.
 */
public class OnlinePoiInfoBean implements Serializable {
    private long id;
    private long adminId;
    private float x;
    private float y;
    private int type;
    private int subType;
    private int recomType;
    private String higField;
    private String name;
    private String nameZH;
    private String nameEN;
    private String namePY;
    private String nameFR;
    private String address;
    private String addressZH;
    private String addressEN;
    private String addressPY;
    private String addressFR;
    private String adminName;
    private String adminNameZH;
    private String adminNameEN;
    private String adminNamePY;
    private String adminNameFR;
    private float price;
    private String currencyUnit;
    private long linkPoiId;
    private long hotelId;
    private int cuisine;
    private int star;
    private int like;
    private int reviewNumber;
    private int readNumber;
    private float rank;
    private long mainPhoto;
    private String photoPath;
    private String summary;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAdminId() {
        return adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getRecomType() {
        return recomType;
    }

    public void setRecomType(int recomType) {
        this.recomType = recomType;
    }

    public void setHigField(String higField) {
        this.higField = higField;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameZH() {
        return nameZH;
    }

    public void setNameZH(String nameZH) {
        this.nameZH = nameZH;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getNamePY() {
        return namePY;
    }

    public void setNamePY(String namePY) {
        this.namePY = namePY;
    }

    public String getNameFR() {
        return nameFR;
    }

    public void setNameFR(String nameFR) {
        this.nameFR = nameFR;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressZH() {
        return addressZH;
    }

    public void setAddressZH(String addressZH) {
        this.addressZH = addressZH;
    }

    public String getAddressEN() {
        return addressEN;
    }

    public void setAddressEN(String addressEN) {
        this.addressEN = addressEN;
    }

    public String getAddressPY() {
        return addressPY;
    }

    public void setAddressPY(String addressPY) {
        this.addressPY = addressPY;
    }

    public String getAddressFR() {
        return addressFR;
    }

    public void setAddressFR(String addressFR) {
        this.addressFR = addressFR;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAdminNameZH() {
        return adminNameZH;
    }

    public void setAdminNameZH(String adminNameZH) {
        this.adminNameZH = adminNameZH;
    }

    public String getAdminNameEN() {
        return adminNameEN;
    }

    public void setAdminNameEN(String adminNameEN) {
        this.adminNameEN = adminNameEN;
    }

    public String getAdminNamePY() {
        return adminNamePY;
    }

    public void setAdminNamePY(String adminNamePY) {
        this.adminNamePY = adminNamePY;
    }

    public String getAdminNameFR() {
        return adminNameFR;
    }

    public void setAdminNameFR(String adminNameFR) {
        this.adminNameFR = adminNameFR;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public long getLinkPoiId() {
        return linkPoiId;
    }

    public void setLinkPoiId(long linkPoiId) {
        this.linkPoiId = linkPoiId;
    }

    public long getHotelId() {
        return hotelId;
    }

    public void setHotelId(long hotelId) {
        this.hotelId = hotelId;
    }

    public void setCuisine(int cuisine) {
        this.cuisine = cuisine;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getReviewNumber() {
        return reviewNumber;
    }

    public void setReviewNumber(int reviewNumber) {
        this.reviewNumber = reviewNumber;
    }

    public int getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(int readNumber) {
        this.readNumber = readNumber;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public long getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(long mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A favorite (place, trip, history record) as it is kept in the shared database and synchronised
 * with the server in batches: the local row id, the server's id (oid), the client's id (cId, its
 * creation time), what was saved and how far it is synchronised (uploadState).
 */
public class OnlineBatchFavoriteBean implements Serializable {
    private int id;
    private long oid;
    private String cId;
    private long userId;
    private int favoriteType;
    private long createTime;
    private int uploadState;
    private int itemType;
    private String name;
    private String nameZH;
    private String nameEN;
    private String nameLOCAL;
    private String addressName;
    private String addtionInfo;
    private double mercatX;
    private double mercatY;
    private long mainPhoto;
    private String offlinePhotoPath;
    private String onlinePhotoUrl;
    private String poiStaticName;
    private int poiStaticLng;
    private int poiStaticLat;
    private int poiType;
    private int poiRecomType;
    private int poiSubType;
    private String viewType;
    /**
     * The photo path of a history record.
     */
    public String expand1;
    /**
     * The area (admin) id of the place.
     */
    public String expand7;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    /**
     * The client's id of the favorite, which the server answers a batch with: its creation time.
     */
    public String getcId() {
        return cId;
    }

    /**
     * The server's id (oid), as the deletions send it.
     */
    public String getFavoriteId() {
        return String.valueOf(oid);
    }

    public void setOnlineFavoriteId(String favoriteId) {
        this.oid = Long.parseLong(favoriteId);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(int favoriteType) {
        this.favoriteType = favoriteType;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Also gives the favorite its client id (cId).
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        this.cId = String.valueOf(createTime);
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameZH(String nameZH) {
        this.nameZH = nameZH;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public void setNameLOCAL(String nameLOCAL) {
        this.nameLOCAL = nameLOCAL;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddtionInfo() {
        return addtionInfo;
    }

    public void setAddtionInfo(String addtionInfo) {
        this.addtionInfo = addtionInfo;
    }

    public double getMercatX() {
        return mercatX;
    }

    public void setMercatX(double mercatX) {
        this.mercatX = mercatX;
    }

    public double getMercatY() {
        return mercatY;
    }

    public void setMercatY(double mercatY) {
        this.mercatY = mercatY;
    }

    public long getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(long mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getOfflinePhotoPath() {
        return offlinePhotoPath;
    }

    public void setOfflinePhotoPath(String offlinePhotoPath) {
        this.offlinePhotoPath = offlinePhotoPath;
    }

    public String getOnlinePhotoUrl() {
        return onlinePhotoUrl;
    }

    public void setOnlinePhotoUrl(String onlinePhotoUrl) {
        this.onlinePhotoUrl = onlinePhotoUrl;
    }

    public String getPoiStaticName() {
        return poiStaticName;
    }

    public void setPoiStaticName(String poiStaticName) {
        this.poiStaticName = poiStaticName;
    }

    public int getPoiStaticLng() {
        return poiStaticLng;
    }

    public void setPoiStaticLng(int poiStaticLng) {
        this.poiStaticLng = poiStaticLng;
    }

    public int getPoiStaticLat() {
        return poiStaticLat;
    }

    public void setPoiStaticLat(int poiStaticLat) {
        this.poiStaticLat = poiStaticLat;
    }

    public int getPoiType() {
        return poiType;
    }

    public void setPoiType(int poiType) {
        this.poiType = poiType;
    }

    public int getPoiRecomType() {
        return poiRecomType;
    }

    public void setPoiRecomType(int poiRecomType) {
        this.poiRecomType = poiRecomType;
    }

    public int getPoiSubType() {
        return poiSubType;
    }

    public void setPoiSubType(int poiSubType) {
        this.poiSubType = poiSubType;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getExpand7() {
        return expand7;
    }

    public void setExpand1(String expand1) {
        this.expand1 = expand1;
    }
}

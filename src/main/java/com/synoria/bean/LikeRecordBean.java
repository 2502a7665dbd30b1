package com.synoria.bean;

/**
 * A like the user gave (table row): the liked POI or comment and its resource type.
 */
public class LikeRecordBean {

    private int id;
    private long userId;
    private long poiId;
    private int poiResourceType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getPoiResourceType() {
        return poiResourceType;
    }

    public void setPoiResourceType(int poiResourceType) {
        this.poiResourceType = poiResourceType;
    }
}

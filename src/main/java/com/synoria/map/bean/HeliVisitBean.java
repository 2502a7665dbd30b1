/*
 * Describes one landmark stop for a visit view: its type and POI ids, name, picture name, zoom
 * level and map point, plus a view id and an original position. State sits in private fields
 * behind getters and setters, except tripPoiInfoBean, which callers read and write directly.
 */
package com.synoria.map.bean;

import com.common.jnibean.MPoint;
import com.synoria.bean.TripPoiInfoBean;

import java.io.Serializable;

public class HeliVisitBean implements Serializable {

    private int typeID;
    private long poiID;

    private String landMarkName;
    private String picName;
    private float zoomLevel;//定位到landmark的zoomlevel

    /**
     * Public, with no accessor; serializing this bean also serializes it, so its type must be
     * Serializable whenever the field is non-null.
     */
    public TripPoiInfoBean tripPoiInfoBean;
    public int getOriginalPosition() {
        return originalPosition;
    }

    public void setOriginalPosition(int originalPosition) {
        this.originalPosition = originalPosition;
    }

    private int originalPosition;
    public int getViewID() {
        return viewID;
    }

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }

    /**
     * Starts at 1, unlike the other numeric fields, which start at 0 until set.
     */
    private int viewID=1;

    private MPoint mPoint;

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public long getPoiID() {
        return poiID;
    }

    public void setPoiID(long poiID) {
        this.poiID = poiID;
    }

    public String getLandMarkName() {
        return landMarkName;
    }

    public void setLandMarkName(String landMarkName) {
        this.landMarkName = landMarkName;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public MPoint getmPoint() {
        return mPoint;
    }

    public void setmPoint(MPoint mPoint) {
        this.mPoint = mPoint;
    }

    @Override
    public String toString() {
        return "HeliVisitBean{" +
                "mPoint=" + mPoint +
                ", zoomLevel=" + zoomLevel +
                ", picName='" + picName + '\'' +
                '}';
    }
}

/*
 * Serializable holder for one map point entry: its original list position, several int ids, a long
 * POI id, a landmark name, a picture name, a zoom level, a drawable id and float x/y coordinates.
 * Setters overwrite fields without checks, and nothing is derived from other fields.
 */
package com.common.beans;

import java.io.Serializable;

public class HeliVisitBean implements Serializable {
    private int originalPosition;
    private int tagID;
    private int viewID;
    private int typeID;
    private long poiID;
    private String landMarkName;
    private String picName;
    private float zoomLevel;
    private int drawableID;
    /**
     * x and y are public and also have accessors, so a direct field write and setX or setY change
     * the same value.
     */
    public float x;
    public float y;


    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public void setOriginalPosition(int originalPosition) {
        this.originalPosition = originalPosition;
    }

    public int getTagID() {
        return tagID;
    }

    public void setTagID(int tagID) {
        this.tagID = tagID;
    }

    public int getViewID() {
        return viewID;
    }

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }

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

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }

    @Override
    public String toString() {
        // Only drawableID, zoomLevel and picName are printed, e.g. HeliVisitBean{drawableID=3,
        // zoomLevel=15.0, picName='a'}; two beans that differ only in ids, position or coordinates
        // print the same, and a null picName prints as 'null'.
        return "HeliVisitBean{" +
                "drawableID=" + drawableID +
                ", zoomLevel=" + zoomLevel +
                ", picName='" + picName + '\'' +
                '}';
    }
}

package com.common.beans;

import java.io.Serializable;

/**
 * The last map state (which app left it, position, position style, angle, zoom level and map mode),
 * saved by AppShareLastStatusTool so that the next app that opens the map can take it over.
 */
public class AppSharePositionBean implements Serializable {
    private String lastPackageName;
    private CommonMPoint lastPoint;
    private int lastPosStyle;
    private float lastAngle;
    private float lastZoomLevel;
    private int lastMapMode;

    public String getLastPackageName() {
        return lastPackageName;
    }

    public void setLastPackageName(String lastPackageName) {
        this.lastPackageName = lastPackageName;
    }

    public CommonMPoint getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(CommonMPoint lastPoint) {
        this.lastPoint = lastPoint;
    }

    public int getLastPosStyle() {
        return lastPosStyle;
    }

    public void setLastPosStyle(int lastPosStyle) {
        this.lastPosStyle = lastPosStyle;
    }

    public float getLastAngle() {
        return lastAngle;
    }

    public void setLastAngle(float lastAngle) {
        this.lastAngle = lastAngle;
    }

    public float getLastZoomLevel() {
        return lastZoomLevel;
    }

    public void setLastZoomLevel(float lastZoomLevel) {
        this.lastZoomLevel = lastZoomLevel;
    }

    public int getLastMapMode() {
        return lastMapMode;
    }

    public void setLastMapMode(int lastMapMode) {
        this.lastMapMode = lastMapMode;
    }
}

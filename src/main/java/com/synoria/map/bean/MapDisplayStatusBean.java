/*
 * Holds a map view position (fx, fy) and a zoom level. Builder collects values in a private
 * instance and copies them into a new bean on build, so later Builder calls do not change beans
 * already built.
 */
package com.synoria.map.bean;

public class MapDisplayStatusBean {
    private float fx;
    private float fy;
    private float fZoomLevel;

    private MapDisplayStatusBean() {
    }

    private MapDisplayStatusBean(MapDisplayStatusBean builder) {
        this.fx = builder.fx;
        this.fy = builder.fy;
        this.fZoomLevel = builder.fZoomLevel;
    }

    public float getFx() {
        return fx;
    }

    public void setFx(float fx) {
        this.fx = fx;
    }

    public float getFy() {
        return fy;
    }

    public void setFy(float fy) {
        this.fy = fy;
    }

    public float getfZoomLevel() {
        return fZoomLevel;
    }

    public void setfZoomLevel(float fZoomLevel) {
        this.fZoomLevel = fZoomLevel;
    }

    /**
     * Values not set stay 0. build may be called repeatedly, and each call returns an independent
     * copy.
     */
    public static class Builder {
        private MapDisplayStatusBean builder = new MapDisplayStatusBean();

        public MapDisplayStatusBean build() {
            return new MapDisplayStatusBean(builder);
        }

        public Builder fx(float fx) {
            builder.fx = fx;
            return this;
        }

        public Builder fy(float fy) {
            builder.fy = fy;
            return this;
        }

        public Builder fZoomLevel(float fZoomLevel) {
            builder.fZoomLevel = fZoomLevel;
            return this;
        }
    }
}

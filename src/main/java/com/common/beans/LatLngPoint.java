/*
 * Holds a point as public double lat/lng fields plus separate int static lat/lng values with
 * accessors; the class never converts between them, so callers set both.
 */
package com.common.beans;

import java.io.Serializable;

public class LatLngPoint implements Serializable {
    public double dlat;
    public double dlng;
    private int nStaticLat;
    private int nStaticLng;

    public int getnStaticLat() {
        return nStaticLat;
    }

    public void setnStaticLat(int nStaticLat) {
        this.nStaticLat = nStaticLat;
    }

    public int getnStaticLng() {
        return nStaticLng;
    }

    public void setnStaticLng(int nStaticLng) {
        this.nStaticLng = nStaticLng;
    }
}

package com.dorlanor.bean;

import java.io.Serializable;

/**
 * A POI found by position and name, with its guide.
 */
public class ComplexPoibean implements Serializable {
    private long id;
    private GuidBaseInfo guidebase;

    public long getId() {
        return id;
    }

    public GuidBaseInfo getGuidebase() {
        return guidebase;
    }
}

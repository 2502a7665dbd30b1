package com.synoria.bean;

/**
 * Snapshot photos found around a point: the photos, their count and the search range used.
 */
public class PhotoIdWithRangeBean {

    public PhotoIdPosBean[] photoIds;
    public int nCount;
    public int nRange;
}

package com.synoria.bean;

/**
 * A snapshot photo on the map: the id of its map object and its position.
 */
public class PhotoIdPosBean {

    public long m_lWazeObjId;
    public float m_fPtX;
    public float m_fPtY;
}

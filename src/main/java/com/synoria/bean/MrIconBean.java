package com.synoria.bean;

/**
 * An icon drawn on the map: position, rotation and icon type.
 */
public class MrIconBean {

    public float x;
    public float y;
    public float angle;
    public int nIconType;
}

/*
 * Polygon style and geometry: stroke and fill colours, width, type, an outer ring of MPoint and a
 * list of hole rings.
 */
package com.common.jnibean;

import java.util.ArrayList;

/**
 * 多边形数据
 */
public class PolyBean {
    public int strokeColor;
    public int fillColor;
    public float width;
    public int type = 0;

    public ArrayList<MPoint> poly;

    public ArrayList<ArrayList<MPoint>> hole;

}

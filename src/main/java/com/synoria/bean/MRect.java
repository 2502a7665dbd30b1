/*
 * Float rectangle from min and max x and y; the constructor takes xMin, xMax, yMin, yMax in that
 * order, unchecked.
 */
package com.synoria.bean;

public class MRect {
    public  float m_xMin;
    public  float m_xMax;
    public  float m_yMin;
    public  float m_yMax;

    public MRect(float xMin,float xMax,float yMin,float yMax){
        this.m_xMin=xMin;
        this.m_xMax=xMax;
        this.m_yMin=yMin;
        this.m_yMax=yMax;

    }
}

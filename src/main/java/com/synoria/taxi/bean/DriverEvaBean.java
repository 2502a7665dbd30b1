package com.synoria.taxi.bean;

/**
 * An evaluation of a driver as the evaluation list shows it.
 */
public class DriverEvaBean {
    private float m_frank; // the rating given
    private long time;
    public String evaContent;

    public float getM_frank() {
        return m_frank;
    }

    public long getTime() {
        return time;
    }
}

package com.common.beans;

import java.io.Serializable;

/**
 * One moment handed over when another app opens this one: its id and its map position.
 */
public class AppJumpUserInfoBean implements Serializable {
    private long momentId;
    private double m_fx;
    private double m_fy;

    public long getMomentId() {
        return momentId;
    }

    public double getM_fx() {
        return m_fx;
    }

    public double getM_fy() {
        return m_fy;
    }
}

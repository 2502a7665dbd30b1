package com.synoria.bean;

/**
 * Statistics of a finished navigation: distances in metres, times in seconds, speeds in km/h.
 */
public class NavStatisticBean implements java.io.Serializable {

    private int nTotalDistance;
    private int nMaxheight;
    private int nMinHeight;
    private int nTotalTime;
    private int nDriveTime;
    private int nStopTime;
    private int nMaxSpeed;
    private int nAvgSpeed;
    private int nAvgDriveSpeed;

    public int getnTotalDistance() {
        return nTotalDistance;
    }

    public int getnMaxheight() {
        return nMaxheight;
    }

    public int getnMinHeight() {
        return nMinHeight;
    }

    public int getnTotalTime() {
        return nTotalTime;
    }

    public int getnDriveTime() {
        return nDriveTime;
    }

    public int getnStopTime() {
        return nStopTime;
    }

    public int getnMaxSpeed() {
        return nMaxSpeed;
    }

    public int getnAvgSpeed() {
        return nAvgSpeed;
    }

    public int getnAvgDriveSpeed() {
        return nAvgDriveSpeed;
    }
}

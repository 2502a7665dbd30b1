/*
 * Holds one reading of live navigation data: remaining distance and time, the road's speed limit
 * with its unit flag, GPS validity and time, altitude and current speed. The fields are
 * package-private, so code in the same package can bypass the accessors. Before the first update,
 * numbers read 0 while the unit and GPS flags read true.
 */
package com.synoria.bean;

public class NavRealTimeInfoBean {

    int nRemainDis = 0;//剩余总距离
    int nRemainTime = 0;//剩余总时间
    int nSpeedLimit = 0;//当前道路限制速度
    boolean bSLkph = true;//速度单位，true：公里/小时  false：英里/小时
    /**
     * Starts true, so a fresh bean reports valid GPS until a caller says otherwise.
     */
    boolean bGPSValid = true;//当前GPS是否有效
    long lGPStime = 0;//当前GPS时间
    int nHeight = 0;//当前海拔高度
    int nCurSpeed = 0;//当前时速

    public int getnRemainDis() {
        return nRemainDis;
    }

    public void setnRemainDis(int nRemainDis) {
        this.nRemainDis = nRemainDis;
    }

    public int getnRemainTime() {
        return nRemainTime;
    }

    public void setnRemainTime(int nRemainTime) {
        this.nRemainTime = nRemainTime;
    }

    public int getnSpeedLimit() {
        return nSpeedLimit;
    }

    public void setnSpeedLimit(int nSpeedLimit) {
        this.nSpeedLimit = nSpeedLimit;
    }

    public boolean isbSLkph() {
        return bSLkph;
    }

    public void setbSLkph(boolean bSLkph) {
        this.bSLkph = bSLkph;
    }

    public boolean isbGPSValid() {
        return bGPSValid;
    }

    public void setbGPSValid(boolean bGPSValid) {
        this.bGPSValid = bGPSValid;
    }

    /**
     * The primitive long is autoboxed into a Long here.
     */
    public Long getlGPStime() {
        return lGPStime;
    }

    /**
     * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setlGPStime(Long gpsTime) {
        lGPStime = gpsTime;
    }

    public int getnHeight() {
        return nHeight;
    }

    public void setnHeight(int nHeight) {
        this.nHeight = nHeight;
    }

    public int getnCurSpeed() {
        return nCurSpeed;
    }

    public void setnCurSpeed(int nCurSpeed) {
        this.nCurSpeed = nCurSpeed;
    }
}

/*
 * Holds four int values exposed as altitude, max, min and difference accessors (nValue1 to nValue4
 * in that order), plus a float series.
 */
package com.synoria.bean;

public class ChartDataBean {
	int nValue1;
    int nValue2;
    int nValue3;
    int nValue4;
    /**
     * Starts as 100 zeros; setmData swaps in the caller's array, whose length may differ.
     */
    private float[] mData = new float[100];

	public float[] getmData() {
		return mData;
	}

	public void setmData(float[] mData) {
		this.mData = mData;
	}

	public int getnAltitude() {
		return nValue1;
	}
	public void setnAltitude(int nAltitude) {
		this.nValue1 = nAltitude;
	}
	public int getnMaxAlti() {
		return nValue2;
	}
	public void setnMaxAlti(int nMaxAlti) {
		this.nValue2 = nMaxAlti;
	}
	public int getnMinAlti() {
		return nValue3;
	}
	public void setnMinAlti(int nMinAlti) {
		this.nValue3= nMinAlti;
	}
	public int getnAltiDiff() {
		return nValue4;
	}
	public void setnAltiDiff(int nAltiDiff) {
		this.nValue4 = nAltiDiff;
	}
}

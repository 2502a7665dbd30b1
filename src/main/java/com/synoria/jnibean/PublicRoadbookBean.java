package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Serializable data holder for one roadbook entry: display fields, path index range, duration,
 * distance and its station array.
 */
public class PublicRoadbookBean implements Serializable {
	public int nIndex;
	public int nLineColor;
	public int nModeType;
	public int nPathBeginIndex;
	public int nPathEndIndex;
	public String strDirection;
	public String strlinename;
	public String strModePic;
	public int nDuration;
	public int nDistance;
	public PublicStationBean[] stations;
	public int nTime;
	public PublicRoadbookBean()
	{
		// Only nIndex is set explicitly. The remaining ints are already 0, and the strings and the
		// stations array stay null.
		nIndex = 0;
	}
}

/*
 * Describes one step of route guidance: turn picture, distance, current and next road names and
 * types, city and traffic flags. A helper builds the display label.
 */
package com.synoria.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class RoadbookInfoBean implements Serializable{
	/**
	 * Builds the label from the next road name and appends ", " plus the city only when the city
	 * is non-empty. "Main St" with "Springfield" gives "Main St, Springfield"; with an empty or
	 * null city the result is just "Main St".
	 */
	public String getDisplayRoadName()
	{
		String sCityTemp = sNextRoadName;
		if(!TextUtils.isEmpty(sCityName))
		{				
			sCityTemp += ", ";
			sCityTemp += sCityName;
		}
		return sCityTemp;
	}

    public RoadbookInfoBean()
    {
        nIndex = 0;
        sTurnPic = "";
        // Starts at -1 while the other int fields start at 0.
        nDistance = -1;
        sCurRoadName = "";
        sNextRoadName = "";
        nCurRoadType = 0;
        nNextRoadType = 0;
        sCityName = "";
        nPathIndex = 0;
        bIsTrafficBook = false;
        bIsTrafficIncident = false;
    }

	public int nIndex;
	public String sTurnPic;
	public int nDistance;
	public String sCurRoadName;
	public String sNextRoadName;
	public int nCurRoadType;
	public int nNextRoadType;
	public String sCityName;
    public int nPathIndex;
    public boolean bIsTrafficBook;  //If true, this RoadBook is for a traffic incident segment
	public boolean bIsTrafficIncident; //If true,this poi is traffic incident poi segment;
	/**
	 * nDelSegIDs and nTrafficFlowLength are not set by the constructor, so they start as null and
	 * 0.
	 */
	public int[] nDelSegIDs;
	public int nTrafficFlowLength;
}

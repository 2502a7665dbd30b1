/*
 * Public-field snapshot of guidance display state: maneuvers, progress, road names, warnings, snap
 * and camera alerts, speed and limit, remaining and passed distance and time, 3D and JV pictures,
 * lanes, and arrays of highway and traffic items. Every string starts as "", distances, times,
 * speeds and limits start at -1, and nLanes plus the three item arrays start null, so readers must
 * handle those starting values.
 */
package com.synoria.bean;

public class GuidanceInfoBean {

	public boolean bWithDestination = true;

	// maneuvers
	public String sManeuPicName1 = "";
	public int nManeuRoadType1 = 0;
	public int nManeu1ExitType = 0;
	public String sManeuPicName2 = "";
	public int nManeuRoadType2 = 0;
	public int nDistToCross = -1;
	// progressbar
	public int nProgressvalue = -1;

	/**
	 * Kept apart from nProgressvalue; both start at -1 and nothing here links them.
	 */
	public int nNewProgressvalue = -1;


	/**
	 * bIsLeftRoad and nCurAuxiliaryRoadType have no initializer, so they start as false and 0.
	 */
	public  boolean bIsLeftRoad;
	public int nCurAuxiliaryRoadType;

	public int nManeuIndex1 = 0;
	public int nManeuIndex2 = 0;

	public String sCurRoadName = "";
	public String sNextRoadName = "";
	public int nCurRoadType = 0;
	public int nNextRoadType = 0;

	// warning
	public String sWarningPicName = "";
	public int nWarningDist = -1;
	public boolean bNormalDistFormat = true;

	// warning speed limit
	public int nWaringSL = -1;
	public boolean bNormalSLDrawing = true;
    /**
     * POI ids here start at 0, not -1, unlike the distance fields nearby.
     */
    public int  nWarningPoiId=0;
	public boolean bTrafficSignWarning = true;
	public int nWarningSegIndex = -1;

	// warning snap
	public String sSnapWarningPicName = "";
	public boolean bShowSnapWarning = false;
	public int nSnapWarningDist = -1;
	public int nSnapWarningPoiId = 0;
	public boolean bClickShowPic = false;
	public long lSnapServerPoiId = 0;

	// camera
	public String sCameraPicName = "";
	public int nCameraProgress = -1;
	public int nCameraSL = -1;
	public int nCameraSLDrawingType = 0;

	public int nCameraPoiId = 0;
	public float fCameraPosX = 0.0f;
	public float fCameraPosY = 0.0f;
	public int nCameraPoiType = 0;
	public String sCameraBottomIconName = "";

	// car speed, remaining info
	public int nCurSpeedKph = -1;
	public boolean bOverSpeed = false;
	public boolean bNormalSLType = true;
	public int nSpeedlimit = -1;
	public boolean bSLunitkph = true;
	public int nSLTSTypeId = -1;

	public int nRemainDis = -1;
	public int nPassedDis = -1;
	public int nRemainTime = -1;
	public int nPassedTime = -1;

	// 3d
	public String s3DPicName = "";
	public String s3DPicArrowName = "";
	public boolean bShowOnLeft = true;
	public boolean b3DFullScreen = false;
	public int n3DPicIndex = -1;
	

	// JV
	public String sJVBg = "";
	public String sJVArrow = "";
	public String sJVSVG = "";

	public int nDisplayType = 0;

	public boolean bJVFullScreen = true;



	// Lane info
	public String[] nLanes = null;

	/**
	 * sExitinfo and sRestinfo both hold GuidanceHighwayBean items, while vTrafficinfo holds
	 * GuidanceTrafficBean items.
	 */
	public GuidanceHighwayBean[] sExitinfo = null;
	public GuidanceHighwayBean[] sRestinfo = null;
	public GuidanceTrafficBean[] vTrafficinfo = null;
     public  boolean bCameraForbidCountry=false;
	public  boolean bIsInChina=false;
}

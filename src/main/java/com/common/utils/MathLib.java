/*
 * Provides geographic math. It measures the great-circle distance with the haversine formula on a
 * sphere of radius 6378.137 km, returned in metres. It converts spherical Mercator coordinates
 * back to latitude and longitude, correcting the conformal latitude to WGS84 with a sine series.
 * It also converts between degrees and radians and estimates a metres-per-Mercator-unit factor
 * from piecewise polynomials over three bands of absolute y.
 */
package com.common.utils;

import com.common.beans.LatLngPoint;

public class MathLib {
	public static final double	AXE_WGS84			= 6378137;						// WGS84椭球体a参数
	public static final double	E_VALUE			= 2.71828183;					// e值
	public static final double	EUN_WGS84			= 0.081819190842622;			// WGS84椭球体偏心率e
	public static final double	C2				= 0.0033560695588;
	public static final double	C4				= 6.5700353e-006;
	public static final double	C6				= 1.76221e-008;
	public static final double	C8				= 6.08e-011;
		
	public final static double d1A0 = 1.0012780271254;
	public final static double d1A1 = -4.68580645722339E-009;
	public final static double d1A2 = -9.79106039352511E-015;

	public final static double d2A0 = 1.13716479357637;
	public final static double d2A1 = -0.0000000767636036551257;

	public final static double d3A0 = 1.29557922817658;
	public final static double d3A1 = -1.22038672450895E-007;
	public final static double d3A2 = 3.23392601934882E-015;
	
	/**
	 * In kilometres, so the haversine result is scaled to metres at the end.
	 */
	private static double EARTH_RADIUS = 6378.137;
	
	private static double rad(double d)
	{
	   return d * Math.PI / 180.0;
	}
	
	//get the distance between two locate points in meter
    public static double GetLatLonDistance(double lat1, double lng1, double lat2, double lng2){
       double radLat1 = rad(lat1);
	   double radLat2 = rad(lat2);
	   double a = radLat1 - radLat2;
	   double b = rad(lng1) - rad(lng2);
	   double dLen = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	   dLen *= EARTH_RADIUS;
	   //将数值的单位由公里换算成米，再按四舍五入保留一位小数
	   dLen = Math.round(dLen*10000);
	   // Kilometres times 10000 are rounded, then divided by 10, giving metres with one decimal.
	   // For example, 1.23456 km becomes round(12345.6) = 12346 and then 1234.6 m.
	   dLen = dLen/10;
	   return dLen;
   }
    
	public static LatLngPoint Mercat2LatLon(float fMercatX, float fMercatY)
	{
		LatLngPoint pt = new LatLngPoint();
		// exp(y/a) turned through 2·atan minus π/2 gives the conformal latitude; the C2 to C8 sine
		// terms then turn it into the ellipsoid latitude. E_VALUE approximates Math.E.
		double dTemp = fMercatY / AXE_WGS84;
		dTemp = Math.pow(E_VALUE, dTemp);
		dTemp = (Math.atan(dTemp)) * 2 - (1.5707963267948966192313216916398);
		double dLat = dTemp
				+ C2 * Math.sin(2 * dTemp)
				+ C4 * Math.sin(4 * dTemp)
				+ C6 * Math.sin(6 * dTemp)
				+ C8 * Math.sin(8 * dTemp);

		pt.dlat = (RAD2DEG(dLat));
		// Longitude is simply x divided by the semi-major axis, in radians.
		pt.dlng = (RAD2DEG(fMercatX / AXE_WGS84));
		pt.setnStaticLat(GetRound5ToInt(pt.dlat));
		pt.setnStaticLng(GetRound5ToInt(pt.dlng));
		return pt;
	}
	
	/**
	 * Adds half a unit of the fifth decimal, scales by 100000 and floors, giving an integer in
	 * 1e-5 degree steps. For example, 116.123456 becomes 11612346.1 and floors to 11612346. The
	 * ±1e-7 nudge keeps float error from dropping a whole step.
	 */
	private static int GetRound5ToInt(double dVal)
	{
		if (dVal < 0)
			return (int) Math.floor((dVal + 5.0 / Math.pow(10, 6)) * Math.pow(10, 5) - 0.0000001);
		else
			return (int) Math.floor((dVal + 5.0 / Math.pow(10, 6)) * Math.pow(10, 5) + 0.0000001);

	}
	
	public static double DEG2RAD(double dVal)  
	{  
	    // The factor is π/180.
	    return dVal * 0.01745329251944444444444444444444;  
	}  
	 
	public static double RAD2DEG(double dVal)  
	{  
	    return dVal * 57.295779514719950681087231162478;  
	}  
	
	/**
	 * Only |y| matters, so both hemispheres get the same factor. Below 3675532 a quadratic is
	 * used, below 7326837 a linear one, and above that another quadratic; at y = 0 the result is
	 * d1A0, about 1.00128.
	 */
	public static float GetMetersPerMecat(float fMercatY)
	{
		float fMeterPerMecat = 1.0f;
		if(fMercatY<0)
			fMercatY= -fMercatY;
			
		if(fMercatY < 3675532)
		{
			fMeterPerMecat=(float) (d1A1*fMercatY+d1A2*fMercatY*fMercatY+d1A0);
		}
		else if(fMercatY < 7326837)
		{
			fMeterPerMecat=(float) (d2A1*fMercatY+d2A0);
		}
		else
		{
			fMeterPerMecat=(float) (d3A1*fMercatY+d3A2*fMercatY*fMercatY+d3A0);
		}

		return fMeterPerMecat;
	}
}

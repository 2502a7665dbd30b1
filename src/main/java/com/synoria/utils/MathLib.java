/*
 * Converts between WGS84 latitude/longitude and ellipsoidal Mercator coordinates, measures
 * great-circle distance, and builds a square Mercator rectangle around a point for a radius in
 * metres. Mercat2LatLon reverses LatLon2Mercat through a series on the conformal latitude, and
 * GetRectByPtRadius turns metres into Mercator units with the latitude-banded factor from
 * GetMetersPerMecat.
 */
package com.synoria.utils;

import com.common.jnibean.MPoint;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MRect;

public class MathLib {
	private static double EARTH_RADIUS = 6378.137;// r星球的平均半径,地球平均半径
	public static final double E_VALUE = 2.71828183;

	// 地球长半轴
	public static final double AXE_WGS84 = 6378137;
	// 地球第一偏心率
	public static final double EUN_WGS84 = 0.081819190842622;
	public static final double C2 = 0.0033560695588;
	public static final double C4 = 0.0000065700353;
	public static final double C6 = 0.0000000176221;
	public static final double C8 = 0.0000000000608;
	public static final double d1A0 = 1.0012780271254;
	public static final double d1A1 = -4.68580645722339e-09;
	public static final double d1A2 = -9.79106039352511e-15;
	public static final double d2A0 = 1.13716479357637;
	public static final double d2A1 = -7.67636036551257e-08;
	public static final double d3A0 = 1.29557922817658;
	public static final double d3A1 = -1.22038672450895e-07;
	public static final double d3A2 = 3.23392601934882e-15;

	public static MPoint LatLon2Mercat(double dlat, double dlng) {
		MPoint mpt = new MPoint();
		// An input of exactly (0, 0) returns the new point without computing anything.
		if ((Double.compare(dlat, 0) == 0) && (Double.compare(dlng, 0) == 0)) {
			return mpt;
		}

		double ptlat = DEG2RAD(dlat);
		double ptlng = dlng;

		// 计算X坐标
		double easttmp = DEG2RAD(ptlng * AXE_WGS84);
		mpt.x = (float) easttmp;

		// 计算Y坐标
		double nortmp = AXE_WGS84
				* (Math.log(Math.tan(Math.PI / 4 + ptlat / 2)) + EUN_WGS84 / 2
						* Math.log((1 - EUN_WGS84 * Math.sin(ptlat))
								/ (1 + EUN_WGS84 * Math.sin(ptlat))));
		mpt.y = (float) nortmp;
		return mpt;
	}

	public static MPoint StaticLatLon2Mercat(double dlat, double dlng) {
		// Inputs are in units of 1e-5 degrees, so 3990000 becomes 39.9 degrees.
		return LatLon2Mercat(dlat / Math.pow(10, 5), dlng
				/ Math.pow(10, 5));
	}

	public static LatLngPoint Mercat2LatLon(MPoint mpt) {
		LatLngPoint point = new LatLngPoint();

		// 计算经度
		point.dlng = (RAD2DEG(mpt.x / AXE_WGS84));

		// 计算纬度
		double ptlat = 2 * (Math.atan(Math.pow(E_VALUE, mpt.y / AXE_WGS84)))
				- Math.PI / 2;
		// ptlat is the conformal latitude from y; these C2..C8 sine terms correct it to geodetic
		// latitude.
		double ptlat2 = C2 * Math.sin(2 * ptlat);
		double ptlat4 = C4 * Math.sin(4 * ptlat);
		double ptlat6 = C6 * Math.sin(6 * ptlat);
		double ptlat8 = C8 * Math.sin(8 * ptlat);

		point.dlat = RAD2DEG((ptlat + ptlat2 + ptlat4 + ptlat6 + ptlat8));

		// Also stores both coordinates as integers in 1e-5 degree units.
		point.setnStaticLat(GetRound5ToInt(point.dlat));
		point.setnStaticLng(GetRound5ToInt(point.dlng));

		return point;
	}

	public static double GetLatLonDistance(double lat1, double lng1,
			double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = EARTH_RADIUS
				* 2
				* Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
						+ Math.cos(radLat1) * Math.cos(radLat2)
						* Math.pow(Math.sin(b / 2), 2)));

		// The haversine result s is in kilometres; s*10000 rounds to tenths of a metre and the
		// long division by 10 truncates to whole metres, so 1.23456 km gives 12346 / 10 = 1234.
		long longValue = Math.round(s * 10000) / 10;

		return longValue;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double DEG2RAD(double dDegrees) {
		return (dDegrees * 0.017453292519444445);
	}

	public static double RAD2DEG(double dRadians) {
		return (dRadians * 57.29577951471995);
	}

	/**
	 * 先保留5位之后 ，第6位加5，之后保留5位
	 */
	private static int GetRound5ToInt(double dNum) {

		// Adding 5e-6 before flooring at 1e-5 rounds half up: 39.123456 becomes 39.123461, which
		// times 1e5 floors to 3912346. The 1e-7 nudge, signed like the input, keeps a product that
		// lands just under a whole number from dropping a unit.
		double e = 0.0000001;
		if (dNum < 0)
			e = -e;
		double dTmp = dNum + 5.0 / Math.pow(10, 6);

		return (int) Math.floor(dTmp * Math.pow(10, 5) + e);

	}

	public static float GetMetersPerMecat(float fyValue) {
		float value;
		if (fyValue < 0)
			fyValue = -fyValue;

		// The absolute y picks one of three polynomial bands; at y = 0 the factor is d1A0, about
		// 1.00128.
		if (fyValue < 3675532) {
			value = (float) (d1A0 + fyValue * (d1A1 + d1A2 * fyValue));
		} else if (fyValue < 7326837) {
			value = (float) (d2A0 + d2A1 * fyValue);
		} else {
			value = (float) (d3A0 + fyValue * (d3A1 + d3A2 * fyValue));
		}
		return value;
	}

	public static MRect GetRectByPtRadius(MPoint mpt, float fRadius) {
		// A 1000 m radius at y = 0 gives a half-width of about 998.7 Mercator units on both axes.
		float fDetaMercat = fRadius / GetMetersPerMecat(mpt.y);
		MRect mrt = new MRect(mpt.x - fDetaMercat, mpt.x + fDetaMercat, mpt.y
				- fDetaMercat, mpt.y + fDetaMercat);
		return mrt;
	}
}

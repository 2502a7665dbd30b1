// Stand-in for the Baidu Location SDK's BDLocation: a location the host reported, in the SDK's terms (no address or POI lookup here).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int mLocType;
    private final String mTime;
    private double mLatitude;
    private double mLongitude;
    private final float mRadius;
    private final float mSpeed;
    private final float mDirection;
    private final boolean mHasAltitude;
    private final double mAltitude;
    private final int mSatelliteNumber;

    BDLocation(Location location, boolean withAltitude) {
        mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        long t = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mRadius = location.getAccuracy();
        mSpeed = location.getSpeed() * 3.6f;
        mDirection = location.hasBearing() ? location.getBearing() : -1f;
        mHasAltitude = withAltitude && location.hasAltitude();
        mAltitude = mHasAltitude ? location.getAltitude() : Double.MIN_VALUE;
        mSatelliteNumber = location.getExtras() != null ? location.getExtras().getInt("satellites", -1) : -1;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getLocTypeDescription() {
        return mLocType == TypeGpsLocation ? "GPS location" : "network location";
    }

    /** "yyyy-MM-dd HH:mm:ss", local time. */
    public String getTime() {
        return mTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** km/h. */
    public float getSpeed() {
        return mSpeed;
    }

    public float getDirection() {
        return mDirection;
    }

    public boolean hasAltitude() {
        return mHasAltitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public int getSatelliteNumber() {
        return mSatelliteNumber;
    }

    /** Unknown: 0. */
    public int getGpsAccuracyStatus() {
        return 0;
    }

    /** Unknown operator: 0. */
    public int getOperators() {
        return 0;
    }

    /** Unknown indoor state: -1. */
    public int getUserIndoorState() {
        return -1;
    }

    // No geocoding service here: no address data.
    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }
}

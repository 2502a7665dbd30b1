/*
 * Public-field record of one highway item with distance, name, picture, POI id and type, and
 * valid, green and exit flags.
 */
package com.synoria.bean;

public class GuidanceHighwayBean {


    public  boolean bValid;
    public  int nDistance;
    public  String sName;
    public  String sPicName;
    public  boolean bGreen;
    public  int nPoiType;
    public  long nPoiId;
    public  boolean bIsExit;

    @Override
    public String toString() {
        // The two strings are wrapped in single quotes, so a null shows as 'null'.
        return "GuidanceHighwayBean{" +
                "bValid=" + bValid +
                ", nDistance=" + nDistance +
                ", sName='" + sName + '\'' +
                ", sPicName='" + sPicName + '\'' +
                ", bGreen=" + bGreen +
                ", nPoiType=" + nPoiType +
                ", nPoiId=" + nPoiId +
                ", bIsExit=" + bIsExit +
                '}';
    }
}

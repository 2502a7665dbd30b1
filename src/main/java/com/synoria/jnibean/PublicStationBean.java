package com.synoria.jnibean;

/**
 * A stop of a public transport route: its name, its index on the path, the minutes to it and its turn icon.
 */
public class PublicStationBean implements java.io.Serializable {

    public String stationName;
    public int nPathIndex;
    public int nTime;
    public String strTurnPic;
}

package com.synoria.taxi.bean;

/**
 * A stop of a route leg: its name, when it is reached and how far it is.
 */
public class StationInfo {
    private String stationName;
    private long time;
    private int distance;

    public StationInfo(String stationName, long time, int distance) {
        this.stationName = stationName;
        this.time = time;
        this.distance = distance;
    }

    public String getStationName() {
        return stationName;
    }

    public long getTime() {
        return time;
    }
}

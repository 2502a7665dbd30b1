package com.synoria.taxi.bean;

import java.util.List;

/**
 * A leg of a public transport route: when it starts, its length, its kind, line and end, and its stops.
 */
public class StationBook {
    private long time;
    private int nDistance;
    private int type;
    private String line;
    private String finalStation;
    private int color;
    private List<StationInfo> stations;

    public StationBook(long time, int nDistance, int type, String line, String finalStation, int color, List<StationInfo> stations) {
        this.time = time;
        this.nDistance = nDistance;
        this.type = type;
        this.line = line;
        this.finalStation = finalStation;
        this.color = color;
        this.stations = stations;
    }

    public long getTime() {
        return time;
    }

    public int getnDistance() {
        return nDistance;
    }

    public int getType() {
        return type;
    }

    public String getLine() {
        return line;
    }

    public String getFinalStation() {
        return finalStation;
    }

    public List<StationInfo> getStations() {
        return stations;
    }
}

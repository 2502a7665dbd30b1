package com.common.beans;

/**
 * The update on offer for one map package: its size, version and date.
 */
public class MapUpdateBean {
    private int mapId;
    private String mapSize;
    private String mapVersion;
    private String date;

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public void setMapVersion(String mapVersion) {
        this.mapVersion = mapVersion;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

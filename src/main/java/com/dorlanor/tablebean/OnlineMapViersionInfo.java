package com.dorlanor.tablebean;

/**
 * The single row that records the last online map update version and the map format change flag.
 */
public class OnlineMapViersionInfo {
    private int id;
    private int updateVersion;
    private int mapFormateChangeFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public void setMapFormateChangeFlag(int mapFormateChangeFlag) {
        this.mapFormateChangeFlag = mapFormateChangeFlag;
    }
}

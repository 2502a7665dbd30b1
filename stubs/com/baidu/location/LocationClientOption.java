// Stand-in for the Baidu Location SDK's LocationClientOption: the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan = 0;
    boolean openGps = false;
    boolean needAltitude = false;

    /** Battery_Saving, the only mode asked for, locates by network; GPS is added only by setOpenGps(true). */
    public void setLocationMode(LocationMode mode) {
    }

    /** Not applied: locations are passed on in the host's WGS-84 coordinates, unshifted. */
    public void setCoorType(String coorType) {
    }

    /** Interval of continuous locating in ms; below 1000 means locate once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }

    // Address, description, POI list, direction: no geocoding service here, so these are never filled.
    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    // Process and reporting options of the vendor's own service, which does not run here.
    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}

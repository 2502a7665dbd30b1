package com.common.download;

import java.util.LinkedList;

/**
 * The map packages one app (packageName) is downloading, kept as JSON in the shared download file.
 */
public class ApkDownloadMapInfo {
    private String packageName;
    private LinkedList<MapDownloadFileInfo> mapInfos;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public LinkedList<MapDownloadFileInfo> getMapInfos() {
        return mapInfos;
    }

    public void setMapInfos(LinkedList<MapDownloadFileInfo> mapInfos) {
        this.mapInfos = mapInfos;
    }
}

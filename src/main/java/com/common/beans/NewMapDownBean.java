/*
 * Describes one incremental map download that may cover a trip map, a navigation map or a merged
 * package: for each it keeps online and locally stored version numbers, download URLs, temporary
 * paths, download types, sizes and edition strings, plus a progress value and flags for an ongoing
 * update and for updating both maps. Fields are plain values that getters read and setters
 * overwrite; nothing here compares versions, builds URLs or computes progress, so the caller fills
 * in and interprets every field.
 */
package com.common.beans;

/**
 * 带增量地图的下载链接Bean
 */
public class NewMapDownBean {
    /** 增量下载进度显示*/
    private int progress;
    /**
     * id and mapDownId are separate ints, both 0 until set; this class does not link them.
     */
    private int id;
    /** 行程地图的线上版本号*/
    private int tripOnlineMapVersion;
    /** 导航地图的线上版本号*/
    private int navigationOnlineMapVersion;
    /** 本地存储的行程单地图的版本号*/
    private int nativeTripMapVersion;
    /** 本地存储的导航地图的版本号*/
    private int nativeNavigationMapVersion;
    /** 增量下载的行程规划下载包的大小*/
    private String tripSize;
    /** 增量下载的导航规划下载包的大小*/
    private String navigationSize;
    /**
     * mergeSize, tripSize, navigationSize and the two download sizes are text, so any arithmetic
     * on sizes needs parsing outside this class; null is accepted.
     */
    private String mergeSize;
    /**
     * downType, mergeType, tripDownType and naviDownType are free-form strings; no set of allowed
     * values is checked here.
     */
    private String downType;
    private String mergeType;
    /** 是否同时更新两种地图*/
    private boolean isTwoUpdateMap;
    /** 合并更新包的下载链接*/
    private String mergeUrl;
    /** 地图下载的id*/
    private int mapDownId;
    /** 行程地图的下载类型*/
    private String tripDownType;
    /** 导航地图的下载类型*/
    private String naviDownType;
    /** 行程地图的临时路径*/
    private String tripTempPathUrl;
    /** 导航地图的临时路径*/
    private String naviTempPath;
    /** 行程地图的下载链接地址*/
    private String tripDownUrl;
    /** 导航地图的下载链接地址*/
    private String navigationDownUrl;
    /** 行程单的下载包的大小*/
    private String tripDownSize;
    /** 导航的下载的大小*/
    private String navigationDownSize;
    /** 是否是更新中*/
    private boolean isUpdateing;
    /** 版本号*/
    private String tripEdition;
    /**
     * The edition strings sit beside the int version numbers and are not kept in sync with them.
     */
    private String navigationEdition;

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given, with no clamping to any range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isUpdateing() {
        return isUpdateing;
    }

    public void setUpdateing(boolean updateing) {
        isUpdateing = updateing;
    }

    /**
     * Online and native versions are only stored: with tripOnlineMapVersion 5 and
     * nativeTripMapVersion 4, nothing here reports that the two differ.
     */
    public int getTripOnlineMapVersion() {
        return tripOnlineMapVersion;
    }

    public void setTripOnlineMapVersion(int tripOnlineMapVersion) {
        this.tripOnlineMapVersion = tripOnlineMapVersion;
    }

    public int getNavigationOnlineMapVersion() {
        return navigationOnlineMapVersion;
    }

    public void setNavigationOnlineMapVersion(int navigationOnlineMapVersion) {
        this.navigationOnlineMapVersion = navigationOnlineMapVersion;
    }

    public int getNativeTripMapVersion() {
        return nativeTripMapVersion;
    }

    public void setNativeTripMapVersion(int nativeTripMapVersion) {
        this.nativeTripMapVersion = nativeTripMapVersion;
    }

    public int getNativeNavigationMapVersion() {
        return nativeNavigationMapVersion;
    }

    public void setNativeNavigationMapVersion(int nativeNavigationMapVersion) {
        this.nativeNavigationMapVersion = nativeNavigationMapVersion;
    }

    public String getTripSize() {
        return tripSize;
    }

    public void setTripSize(String tripSize) {
        this.tripSize = tripSize;
    }

    public String getNavigationSize() {
        return navigationSize;
    }

    public void setNavigationSize(String navigationSize) {
        this.navigationSize = navigationSize;
    }

    public String getMergeSize() {
        return mergeSize;
    }

    public void setMergeSize(String mergeSize) {
        this.mergeSize = mergeSize;
    }

    public String getDownType() {
        return downType;
    }

    public void setDownType(String downType) {
        this.downType = downType;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    public boolean isTwoUpdateMap() {
        return isTwoUpdateMap;
    }

    /**
     * Setting this flag does not fill mergeUrl or the per-map URLs; the caller sets those
     * separately.
     */
    public void setTwoUpdateMap(boolean twoUpdateMap) {
        isTwoUpdateMap = twoUpdateMap;
    }

    public String getMergeUrl() {
        return mergeUrl;
    }

    public void setMergeUrl(String mergeUrl) {
        this.mergeUrl = mergeUrl;
    }

    public int getMapDownId() {
        return mapDownId;
    }

    public void setMapDownId(int mapDownId) {
        this.mapDownId = mapDownId;
    }

    public String getTripDownType() {
        return tripDownType;
    }

    public void setTripDownType(String tripDownType) {
        this.tripDownType = tripDownType;
    }

    public String getNaviDownType() {
        return naviDownType;
    }

    public void setNaviDownType(String naviDownType) {
        this.naviDownType = naviDownType;
    }

    public String getTripTempPathUrl() {
        return tripTempPathUrl;
    }

    public void setTripTempPathUrl(String tripTempPathUrl) {
        this.tripTempPathUrl = tripTempPathUrl;
    }

    public String getNaviTempPath() {
        return naviTempPath;
    }

    public void setNaviTempPath(String naviTempPath) {
        this.naviTempPath = naviTempPath;
    }

    public String getTripDownUrl() {
        return tripDownUrl;
    }

    public void setTripDownUrl(String tripDownUrl) {
        this.tripDownUrl = tripDownUrl;
    }

    public String getNavigationDownUrl() {
        return navigationDownUrl;
    }

    public void setNavigationDownUrl(String navigationDownUrl) {
        this.navigationDownUrl = navigationDownUrl;
    }

    public String getTripDownSize() {
        return tripDownSize;
    }

    public void setTripDownSize(String tripDownSize) {
        this.tripDownSize = tripDownSize;
    }

    public String getNavigationDownSize() {
        return navigationDownSize;
    }

    public void setNavigationDownSize(String navigationDownSize) {
        this.navigationDownSize = navigationDownSize;
    }

    public String getTripEdition() {
        return tripEdition;
    }

    public void setTripEdition(String tripEdition) {
        this.tripEdition = tripEdition;
    }

    public String getNavigationEdition() {
        return navigationEdition;
    }

    public void setNavigationEdition(String navigationEdition) {
        this.navigationEdition = navigationEdition;
    }
}

/*
 * Serializable record of one map download entry: its place in a country and city list, the map and
 * ids it concerns, download, update and TTS flags, local and online version and date strings, size
 * strings and trip-related versions. Members are plain fields that getters read and setters
 * overwrite, with no checks and no derived values, so callers must keep related fields consistent
 * themselves. The attached View is left out of serialization, while the nested CityItemInfo is
 * written along with the object.
 */
package com.common.beans;

import android.view.View;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    /**
     * 是否地图更新
     */
    private boolean isUpdatingMap = false;
    /**
     * 是否开始下载
     */
    private boolean isStartDownload = false;
    private String paiXunName;
    private String countryName;
    /**
     * cityPos, countryPos and statePos are plain indices that start at 0; nothing here checks that
     * they are non-negative or still match the list they came from.
     */
    private int cityPos;
    private int countryPos;
    /**
     * Transient, so Java serialization skips it; a deserialized copy holds null here until setView
     * is called again.
     */
    private transient View view;
    private int mapId;
    private int id;
    /**
     * Has no setter in this class and is never reassigned, so isShowIcon always returns the
     * initializer true.
     */
    private boolean isShowIcon = true;
    /**
     * Raw state code that starts at 0; this class neither defines nor checks its allowed values.
     */
    private int downloadState;
    /**
     * Not transient, so it is serialized with this object; any instance stored here must itself be
     * serializable, or writing this DownloadInfo fails with NotSerializableException.
     */
    private CityItemInfo cityItemInfo;
    private boolean isTTS = false;
    /**
     * No setter exists and nothing here assigns it, so getUploadState returns 0.
     */
    private int uploadState = 0;
    /**
     * 是否是新版本的数据
     */
    private boolean isNewVersion = true;
    /**
     * onlineDate and naviveDate are kept as text; this class does not parse or compare them.
     */
    private String onlineDate;
    private String naviveDate;
    private String naviVersion;
    private int currentMapCenterId;
    private String packageVersion;
    /**
     * The size is stored as a string, so any arithmetic on it needs parsing elsewhere; null is
     * accepted.
     */
    private String naviMapSize;
    private int statePos;
    private int countryId;
    private String ttsUrl;
    private String fromPackageName ;
    /** 是否是增量地图下载*/
    private boolean isDownloadMerge;
    /**
     * Trip versions sit beside naviVersion and packageVersion and are not kept in step with them
     * here.
     */
    private String packageTripVersion;
    private String naviTripVersion;
    /** 行程单的大小*/
    private String tripSize;
    private boolean isDownloadTrip;

    public String getTripSize() {
        return tripSize;
    }

    public void setTripSize(String tripSize) {
        this.tripSize = tripSize;
    }

    public String getPackageTripVersion() {
        return packageTripVersion;
    }

    public void setPackageTripVersion(String packageTripVersion) {
        this.packageTripVersion = packageTripVersion;
    }

    public String getNaviTripVersion() {
        return naviTripVersion;
    }

    public void setNaviTripVersion(String naviTripVersion) {
        this.naviTripVersion = naviTripVersion;
    }

    public boolean isDownloadMerge() {
        return isDownloadMerge;
    }

    /**
     * The bean property is named downloadMerge while the field keeps the is prefix; the same holds
     * for the other boolean setters.
     */
    public void setDownloadMerge(boolean downloadMerge) {
        isDownloadMerge = downloadMerge;
    }

    public boolean isDownloadTrip() {
        return isDownloadTrip;
    }

    public void setDownloadTrip(boolean downloadTrip) {
        isDownloadTrip = downloadTrip;
    }

    public String getFromPackageName() {
        return fromPackageName;
    }

    public void setFromPackageName(String fromPackageName) {
        this.fromPackageName = fromPackageName;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public void setTtsUrl(String ttsUrl) {
        this.ttsUrl = ttsUrl;
    }

    public int getCurrentMapCenterId() {
        return currentMapCenterId;
    }

    public void setCurrentMapCenterId(int currentMapCenterId) {
        this.currentMapCenterId = currentMapCenterId;
    }

    public String getNaviVersion() {
        return naviVersion;
    }

    public void setNaviVersion(String naviVersion) {
        this.naviVersion = naviVersion;
    }

    public String getOnlineDate() {
        return onlineDate;
    }

    public void setOnlineDate(String onlineDate) {
        this.onlineDate = onlineDate;
    }

    public String getNaviveDate() {
        return naviveDate;
    }

    public void setNaviveDate(String naviveDate) {
        this.naviveDate = naviveDate;
    }
    /**
     * 是否开始下载
     */
    public boolean isStartDownload() {
        return isStartDownload;
    }

    /**
     * 是否开始下载
     */
    public void setStartDownload(boolean startDownload) {
        isStartDownload = startDownload;
    }

    public String getNaviMapSize() {
        return naviMapSize;
    }

    public void setNaviMapSize(String naviMapSize) {
        this.naviMapSize = naviMapSize;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public boolean isUpdatingMap() {
        return isUpdatingMap;
    }

    public void setUpdatingMap(boolean updatingMap) {
        isUpdatingMap = updatingMap;
    }

    public boolean isNewVersion() {
        return isNewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        isNewVersion = newVersion;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getUploadState() {
        return uploadState;
    }

    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean TTS) {
        isTTS = TTS;
    }

    public boolean isShowIcon() {
        return isShowIcon;
    }

    public String getPaiXunName() {
        return paiXunName;
    }

    public void setPaiXunName(String paiXunName) {
        this.paiXunName = paiXunName;
    }

    public int getCityPos() {
        return cityPos;
    }

    public void setCityPos(int cityPos) {
        this.cityPos = cityPos;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getStatePos() {
        return statePos;
    }

    public void setStatePos(int statePos) {
        this.statePos = statePos;
    }

    public int getCountryPos() {
        return countryPos;
    }

    public void setCountryPos(int countryPos) {
        this.countryPos = countryPos;
    }

    public CityItemInfo getCityItemInfo() {
        return cityItemInfo;
    }

    public void setCityItemInfo(CityItemInfo cityItemInfo) {
        this.cityItemInfo = cityItemInfo;
    }

    /**
     * Returns null before setView is called or after the object has been deserialized.
     */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}

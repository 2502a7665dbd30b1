/*
 * Describes one downloadable city entry: its id, title, city list text, size strings, continent
 * and country ids, download state, byte counters and several boolean view flags. It only stores
 * values: getters return fields unchanged and setters overwrite them. Being Serializable, a whole
 * entry, flags included, can be passed as one object. Country keeps a list of these entries.
 */
package com.common.beans;

import java.io.Serializable;

public class CityItemInfo implements Serializable {
    private int cityId;
    private String title;
    private String cityList;
    /**
     * The size strings here and the long counters below are independent. Nothing derives one from
     * the other, so a caller who changes one kind must update the other itself.
     */
    private String mapSize;
    private int continent;
    private int downloadState;
    /**
     * Neither counter is checked against the other or against zero. completeSize can exceed
     * totalSize, and totalSize can stay 0, if callers set them that way.
     */
    private long completeSize;
    private long totalSize;
    private int countryId;
    private boolean showMuchLines;

    private String onlineMapSize;



    private String onlineTripMapSize;


    public boolean isShowbox() {
        return showbox;
    }

    public void setShowbox(boolean showbox) {
        this.showbox = showbox;
    }

    /**
     * Declared after its accessors, but like the other flags it is false until setShowbox is
     * called.
     */
    private boolean showbox;
    public boolean isShowMuchLines() {
        return showMuchLines;
    }

    public void setShowMuchLines(boolean showMuchLines) {
        this.showMuchLines = showMuchLines;
    }



    public String getOnlineTripMapSize() {
        return onlineTripMapSize;
    }

    public void setOnlineTripMapSize(String onlineTripMapSize) {
        this.onlineTripMapSize = onlineTripMapSize;
    }

    public String getOnlineMapSize() {
        return onlineMapSize;
    }

    public void setOnlineMapSize(String onlineMapSize) {
        this.onlineMapSize = onlineMapSize;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * Package-private with an explicit false default. Its accessors are isTTS and setTTS, and
     * other classes in com.common.beans can also read it directly.
     */
    boolean isTTS = false;

    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean TTS) {
        isTTS = TTS;
    }

    public String getCityList() {
        return cityList;
    }

    public void setCityList(String cityList) {
        this.cityList = cityList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMapSize() {
        return mapSize;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public int getContinent() {
        return continent;
    }

    public void setContinent(int continent) {
        this.continent = continent;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
}

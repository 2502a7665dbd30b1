/*
 * Groups one country's display and download data: name, icon, numeric map size, progress, id,
 * several boolean flags and the list of its CityItemInfo entries. It is a Serializable bean with
 * no logic, so serializing a Country also writes every city in its list. The list-view flag has
 * two setters, setShowListView and setIsShowListView, and both assign the same field, so either
 * can be used.
 */
package com.common.beans;

import java.io.Serializable;
import java.util.List;

public class Country implements Serializable {
    private String countryName;
    private String countryIcon;
    /**
     * An int here, while CityItemInfo keeps its sizes as strings; nothing converts between them.
     */
    private int mapSize;
    private boolean isTTS = false;
    private int countryId;
    /**
     * A plain int with no range check, so callers set its scale and must keep it in bounds
     * themselves.
     */
    private int progress;

    /**
     * Null until set. The getter returns the stored list itself, so adding to or removing from it
     * changes this country's cities.
     */
    private List<CityItemInfo> cityItemInfoList;

    private boolean isShowListView = false;

    private boolean showMuchLines;
    private boolean showbox;


    public boolean isShowbox() {
        return showbox;
    }

    public void setShowbox(boolean showbox) {
        this.showbox = showbox;
    }

    public boolean isShowMuchLines() {
        return showMuchLines;
    }

    public void setShowMuchLines(boolean showMuchLines) {
        this.showMuchLines = showMuchLines;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }
    public void setShowListView(boolean showListView) {
        isShowListView = showListView;
    }

    public int getMapSize() {
        return mapSize;
    }

    public void setMapSize(int mapSize) {
        this.mapSize = mapSize;
    }

    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean TTS) {
        isTTS = TTS;
    }

    public boolean isShowListView() {
        return isShowListView;
    }

    public void setIsShowListView(boolean isShowListView) {
        this.isShowListView = isShowListView;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryIcon() {
        return countryIcon;
    }

    public void setCountryIcon(String countryIcon) {
        this.countryIcon = countryIcon;
    }

    public List<CityItemInfo> getCityItemInfoList() {
        return cityItemInfoList;
    }

    public void setCityItemInfoList(List<CityItemInfo> cityItemInfoList) {
        this.cityItemInfoList = cityItemInfoList;
    }
}

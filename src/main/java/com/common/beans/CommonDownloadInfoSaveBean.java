/*
 * Holds the saved state of one download entry: ids, title, country name, size text, package
 * version, download state, byte counters and three list positions. It is a plain mutable bean with
 * no validation and no Serializable marker. toString renders a subset of the fields as
 * comma-separated key=value pairs, with no class name or braces around them.
 */
package com.common.beans;

public class CommonDownloadInfoSaveBean {
    /**
     * id and cityId are separate ints, and both are 0 until set, so a never-filled bean has the
     * same id and cityId.
     */
    private int id;
    private int cityId;
    private String cityList;
    private String title;
    private String countryName;
    private String mapSize;
    private String packageVersion;
    private int downloadState;
    private long completeSize;
    private long totalSize;


    /**
     * The three position fields are plain ints defaulting to 0, so an unset position cannot be
     * told apart from position 0.
     */
    private int statePos;
    private int countryPos;
    private int cityPos;
    private boolean isTTS = false;


    /**
     * Prints title, cityId, countryName, mapSize, packageVersion, downloadState, completeSize and
     * totalSize, and leaves out id, cityList, the positions and isTTS. String values are wrapped
     * in single quotes except packageVersion, so a null title prints as title='null' while a null
     * version prints as packageVersion=null.
     */
    @Override
    public String toString() {
        return "title='" + title + '\'' +
                ", cityId=" + cityId +
                ", countryName='" + countryName + '\'' +
                ", mapSize='" + mapSize + '\'' +
                ", packageVersion=" + packageVersion +
                ", downloadState=" + downloadState +
                ", completeSize=" + completeSize +
                ", totalSize=" + totalSize
                ;
    }
    /**
     * cityList is stored as given and is not part of toString.
     */
    public String getCityList() {
        return cityList;
    }

    public void setCityList(String cityList) {
        this.cityList = cityList;
    }
    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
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

    public int getCityPos() {
        return cityPos;
    }

    public void setCityPos(int cityPos) {
        this.cityPos = cityPos;
    }

    public String getMapSize() {
        return mapSize;
    }

    public void setMapSize(String mapSize) {
        this.mapSize = mapSize;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * isTTS starts false through its initializer and, like cityList, does not appear in toString.
     */
    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean TTS) {
        isTTS = TTS;
    }
}

package com.common.download;

/**
 * A map package this app downloads, as the apps record it in the shared download file
 * (SaveFileDownloadUtils): the map id, its title and its version.
 */
public class MapDownloadFileInfo {
    private int cityId;
    private String title;
    private String packageVersion;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }
}

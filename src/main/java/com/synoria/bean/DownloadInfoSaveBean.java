package com.synoria.bean;

/**
 * The download state of a city's map kept on the device (table row, one per cityId).
 */
public class DownloadInfoSaveBean {

    private int id;
    private int cityId;

    public int getCityId() {
        return cityId;
    }
}

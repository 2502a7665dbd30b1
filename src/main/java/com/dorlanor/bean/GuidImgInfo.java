package com.dorlanor.bean;

import java.io.Serializable;

/**
 * The guide picture of a POI: the POI it belongs to, the main photo id and the photo folder.
 */
public class GuidImgInfo implements Serializable {
    private long linkPoiId;
    private long mainPhoto;
    private String photoPath;

    public long getLinkPoiId() {
        return linkPoiId;
    }

    public long getMainPhoto() {
        return mainPhoto;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}

/*
 * Serializable holder for one image entry: a local path, a remote url, thumbnail and video urls, a
 * full-size url with its size, a list index, an id and a message id. hashCode uses only photoId,
 * while equals also compares the index, the local flag, both paths and the three urls. Two equal
 * objects therefore always share a hash.
 */
package com.synoria.shopplatform.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    /**
     * Starts at -1, so a fresh instance's index differs from every index of 0 or more until
     * setPicIndex runs.
     */
    private int picIndex = -1;
    private String photoPath;// 原始 名字
    public long photoId;
    private boolean bLocal = false;  //是否为本地

    public String url;

    public String thumUrl;//缩略图

    public String videoUrl;

    private String videoPath;

    /**
     * fullPhotoUrl, fullPhotoSize and msgId are left out of equals, hashCode and toString, so two
     * objects differing only in these still compare equal.
     */
    private String fullPhotoUrl;

    private int msgId = 0;

    public String getFullPhotoUrl() {
        return fullPhotoUrl;
    }

    public void setFullPhotoUrl(String fullPhotoUrl) {
        this.fullPhotoUrl = fullPhotoUrl;
    }

    private long fullPhotoSize;

    public long getFullPhotoSize() {
        return fullPhotoSize;
    }

    public void setFullPhotoSize(long fullPhotoSize) {
        this.fullPhotoSize = fullPhotoSize;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public long getPhotoId() {
        return photoId;
    }

    public boolean isbLocal() {
        return bLocal;
    }

    public void setbLocal(boolean bLocal) {
        this.bLocal = bLocal;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumUrl() {
        return thumUrl;
    }

    public void setThumUrl(String thumUrl) {
        this.thumUrl = thumUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits of photoId into the low 32. For example, photoId 4294967298 (2^32
        // + 2) gives 2 ^ 1 = 3, and result = 31 * 1 + 3 = 34. Changing photoId while the object is
        // a HashSet element or HashMap key breaks later lookups.
        result = prime * result + (int) (photoId ^ (photoId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact class equality, so an instance of a subclass never equals a plain PhotoInfo.
        if (getClass() != obj.getClass())
            return false;
        PhotoInfo other = (PhotoInfo) obj;
        if (picIndex != other.picIndex)
            return false;
        if (photoId != other.photoId)
            return false;
        if (bLocal != other.bLocal)
            return false;
        // Each string field is compared null-safely: two nulls count as equal, and a null against
        // a non-null does not.
        if (photoPath == null) {
            if (other.photoPath != null)
                return false;
        } else if (!photoPath.equals(other.photoPath))
            return false;
        if (videoPath == null) {
            if (other.videoPath != null)
                return false;
        } else if (!videoPath.equals(other.videoPath))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (thumUrl == null) {
            if (other.thumUrl != null)
                return false;
        } else if (!thumUrl.equals(other.thumUrl))
            return false;
        if (videoUrl == null) {
            if (other.videoUrl != null)
                return false;
        } else if (!videoUrl.equals(other.videoUrl))
            return false;
        return true;
    }

    /**
     * Omits videoPath, fullPhotoUrl, fullPhotoSize and msgId from the text.
     */
    @Override
    public String toString() {
        return "PhotoInfo{" +
                "picIndex=" + picIndex +
                ", photoPath='" + photoPath + '\'' +
                ", photoId=" + photoId +
                ", bLocal=" + bLocal +
                ", url='" + url + '\'' +
                ", thumUrl='" + thumUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}

package com.synoria.tripsharing.bean;

/**
 * A photo (or video) uploaded for a sharing, as the upload reports it: its id and the addresses of the
 * picture, its compressed copy and the compressed video; oldUrl is the local file it came from.
 */
public class PhotoReturnBean {
    private String id;
    private String photoUrl;
    private String photoCompressUrl;
    private String videoCompression;
    private String oldUrl;
    private boolean video;

    public PhotoReturnBean(String id, String photoUrl, String photoCompressUrl, String videoCompression, String oldUrl, boolean video) {
        this.id = id;
        this.photoUrl = photoUrl;
        this.photoCompressUrl = photoCompressUrl;
        this.videoCompression = videoCompression;
        this.oldUrl = oldUrl;
        this.video = video;
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoCompressUrl() {
        return photoCompressUrl;
    }

    public String getVideoCompression() {
        return videoCompression;
    }

    public void setVideoCompression(String videoCompression) {
        this.videoCompression = videoCompression;
    }

    public String getOldUrl() {
        return oldUrl;
    }

    public boolean isVideo() {
        return video;
    }

    /** A photo of a sharing as it is sent with the sharing ("photos"). */
    public static class PhotoReturnUploadBean {
        private long photoId;
        private String url;
        private String thumUrl;
        private String videoUrl;

        public void setPhotoId(long photoId) {
            this.photoId = photoId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setThumUrl(String thumUrl) {
            this.thumUrl = thumUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}

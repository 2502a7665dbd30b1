package com.synoria.bean;

import com.google.gson.Gson;
import com.synoria.shopplatform.bean.PhotoInfo;

import java.util.List;

/**
 * A boobuz (user place) followed by the signed-in user, or one of the user's matches, as the
 * server sends it (Gson) and as kept on the device (table row, id = the boobuz's user id, for
 * ownerId and type 0 = follower, 1 = match). The photo list is kept in the row as JSON
 * (photoJson), captured when the row's owner is set before saving.
 */
public class FollowerBean {

    private long id;
    private long ownerId;
    private int type;
    private String nickName;
    private int gender;
    private String avatar;
    private String category;
    private int miles;
    private String image;
    private double lat;
    private double lng;
    private long updateTime;
    private long poiId;
    private String summary;
    private float rank;
    private int likeNum;
    private int readNum;
    private int talkNum;
    private List<PhotoInfo> photo;
    private String photoJson;

    public long getId() {
        return id;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
        if (photo != null) {
            photoJson = new Gson().toJson(photo);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCategory() {
        return category;
    }

    public int getMiles() {
        return miles;
    }

    public String getImage() {
        return image;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getTalkNum() {
        return talkNum;
    }

    public void setTalkNum(int talkNum) {
        this.talkNum = talkNum;
    }

    public List<PhotoInfo> getPhoto() {
        return photo;
    }

    public void setPhoto(List<PhotoInfo> photo) {
        this.photo = photo;
        photoJson = photo == null ? null : new Gson().toJson(photo);
    }

    public String getPhotoJson() {
        return photoJson;
    }
}

package com.synoria.bean;

import com.synoria.shopplatform.bean.PhotoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * An online review of a POI as the server sends it (Gson): text, rank, photos, voice, likes and
 * the first replies (ReplyBean) with their total count.
 */
public class OnLineRecBean implements Serializable {

    private long id;
    private long userId;
    private String title;
    private String content;
    private float rank;
    private long createTime;
    private int likeNum;
    private int replyNum;
    private String voiceUrl;
    private long voiceTime;
    private List<PhotoInfo> photos;
    private List<ReplyBean> replies;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public float getRank() {
        return rank;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public List<ReplyBean> getReplies() {
        return replies;
    }

    /** A new, empty reply. */
    public ReplyBean getReplyBean() {
        return new ReplyBean();
    }

    /**
     * A reply to a review (Gson), or one written here and not yet sent (sendStatus above 0, with
     * its photos and video kept as text). replyPageNum and showMoreComments mark, on the last reply
     * of a page, that more replies can be loaded.
     */
    public static class ReplyBean implements Serializable {
        public String voiceUrl;
        public long voiceTime;
        private int id;
        private long commentId;
        private long userId;
        private String nickName;
        private String content;
        private long createTime;
        private int likeNum;
        private List<PhotoInfo> photos;
        private int sendStatus;
        private String photoString;
        private String videoString;
        private int replyPageNum;
        private boolean showMoreComments;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getCommentId() {
            return commentId;
        }

        public void setCommentId(long commentId) {
            this.commentId = commentId;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public List<PhotoInfo> getPhotos() {
            return photos;
        }

        public void setPhotos(List<PhotoInfo> photos) {
            this.photos = photos;
        }

        public int getSendStatus() {
            return sendStatus;
        }

        public void setSendStatus(int sendStatus) {
            this.sendStatus = sendStatus;
        }

        public String getPhotoString() {
            return photoString;
        }

        public void setPhotoString(String photoString) {
            this.photoString = photoString;
        }

        public String getVideoString() {
            return videoString;
        }

        public void setVideoString(String videoString) {
            this.videoString = videoString;
        }

        public int getReplyPageNum() {
            return replyPageNum;
        }

        public void setReplyPageNum(int replyPageNum) {
            this.replyPageNum = replyPageNum;
        }

        public boolean isShowMoreComments() {
            return showMoreComments;
        }

        public void setShowMoreComments(boolean showMoreComments) {
            this.showMoreComments = showMoreComments;
        }
    }
}

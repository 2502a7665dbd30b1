package com.synoria.shopplatform.bean;

import java.io.Serializable;

/**
 * An appraisal (review) of a goods item: the member who wrote it, its text, picture or video, time and counts.
 */
public class ApraiseBean implements Serializable {
    private String memberName;
    private String memberImage;
    private String content;
    private String image;
    private String video;
    private long ctime;
    private int replyNum;
    private int zanNum;

    public String getMemberName() {
        return memberName;
    }

    public String getMemberImage() {
        return memberImage;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public long getCtime() {
        return ctime;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public int getZanNum() {
        return zanNum;
    }
}

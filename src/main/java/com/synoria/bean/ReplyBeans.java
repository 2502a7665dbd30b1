package com.synoria.bean;

import java.util.List;

/**
 * A page of replies to a review (Gson, "comments").
 */
public class ReplyBeans implements java.io.Serializable {

    private List<OnLineRecBean.ReplyBean> comments;

    public List<OnLineRecBean.ReplyBean> getComments() {
        return comments;
    }
}

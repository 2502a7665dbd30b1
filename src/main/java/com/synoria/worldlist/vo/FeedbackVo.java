package com.synoria.worldlist.vo;

/**
 * A feedback message and the sender's contact, posted to the feedback service.
 */
public class FeedbackVo {

    private String email;
    private String content;


    public FeedbackVo(String email, String content) {
        this.email = email;
        this.content = content;
    }
}

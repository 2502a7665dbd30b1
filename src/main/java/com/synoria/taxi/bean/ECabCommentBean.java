package com.synoria.taxi.bean;

/**
 * A comment on an ECab ride, from the comment list reply.
 */
public class ECabCommentBean {
    private int oid;
    private String orderId;
    private int fromUserId;
    private String toUserId;
    private int grade;
    private String content;
    private String createDate;
    private String resource;

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}

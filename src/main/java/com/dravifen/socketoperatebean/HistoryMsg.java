package com.dravifen.socketoperatebean;

/**
 * Asks for the messages exchanged with "to" before (upPage) or after createTime; the server
 * answers with a HistoryMsgResponse.
 */
public class HistoryMsg extends BaseMsg {
    private String to;
    private long createTime;
    private boolean upPage;

    public HistoryMsg() {
        super("HistoryMsg");
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpPage(boolean upPage) {
        this.upPage = upPage;
    }
}

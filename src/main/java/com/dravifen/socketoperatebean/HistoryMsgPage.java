package com.dravifen.socketoperatebean;

/**
 * Asks for one page (size messages) of the messages exchanged with "to" up to createTime; the
 * server answers with a HistoryMsgResponse.
 */
public class HistoryMsgPage extends BaseMsg {
    private String to;
    private long createTime;
    private int size;

    public HistoryMsgPage() {
        super("HistoryMsgPage");
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

package com.dravifen.socketoperatebean;

/**
 * Asks for page number page (size messages a page) of the messages exchanged with "to" up to
 * createTime; the server answers with a HistoryMsgResponse.
 */
public class HistoryMsgPage extends BaseMsg {
    private String to;
    private long createTime;
    private int page;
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

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}

package com.dravifen.socketoperatebean;

import java.util.List;

/**
 * The server's answer to HistoryMsg and HistoryMsgPage.
 */
public class HistoryMsgResponse extends BaseMsgResponse {
    private List<Message> messages;

    public HistoryMsgResponse() {
        super("HistoryMsgResponse");
    }

    public List<Message> getMessages() {
        return messages;
    }
}

package com.dravifen.socketoperatebean;

import com.dravifen.utils.CustomerServiceConstant;
import java.util.List;

/**
 * The server's answer to HistoryMsg and HistoryMsgPage.
 */
public class HistoryMsgResponse extends BaseMsgResponse {
    private List<Message> messages;

    public HistoryMsgResponse() {
        super(CustomerServiceConstant.MESSAGE_TYPE_HISTORY_MESSAGE_RESPONSE);
    }

    public List<Message> getMessages() {
        return messages;
    }
}

/*
 * Receipt for a sent message, typed with the message-response constant and carrying the receipt
 * time as a long that starts at 0.
 */
package com.dravifen.socketoperatebean;

import com.dravifen.utils.CustomerServiceConstant;

/**
 * socket消息回执
 */
public class MessageResponse extends BaseMsgResponse {

    private long receiptTime;//回执时间

    public MessageResponse() {
        super(CustomerServiceConstant.MESSAGE_TYPE_MESSAGE_RESPONSE);
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }
}

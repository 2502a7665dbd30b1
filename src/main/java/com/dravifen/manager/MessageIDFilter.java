/*
 * Accepts only messages whose request id equals the id given at construction; a null id is refused
 * when the filter is built.
 */
package com.dravifen.manager;

import com.dravifen.socketoperatebean.BaseMsg;

/**
 * socket消息过滤
 */
public class MessageIDFilter implements MessageFilter {
    private String msgID;

    public MessageIDFilter(String msgID) {
        if(msgID == null) {
            throw new IllegalArgumentException("Packet ID cannot be null.");
        } else {
            this.msgID = msgID;
        }
    }

    @Override
    public String toString() {
        return "MessageIDFilter by id: " + this.msgID;
    }


    @Override
    public boolean accept(BaseMsg packet) {
        // Compares the ids case-sensitively, and a packet whose reqid is null is rejected rather
        // than matched.
        return this.msgID.equals(packet.getReqid());
    }

}

package com.dravifen.socketoperatebean;

import java.util.UUID;

/**
 * A frame of the customer-service socket, sent and received as JSON. "type" names the kind of
 * frame (see CustomerServiceConstant) and "reqid" pairs a request with its reply: a new frame
 * gets a fresh id, which a reply carries back.
 */
public class BaseMsg {
    private String type;
    private String reqid;

    public BaseMsg(String type) {
        this.type = type;
        this.reqid = UUID.randomUUID().toString().replace("-", "");
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    @Override
    public String toString() {
        return type + "[reqid=" + reqid + "]";
    }
}

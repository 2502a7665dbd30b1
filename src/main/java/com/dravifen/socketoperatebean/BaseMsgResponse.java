package com.dravifen.socketoperatebean;

/**
 * A reply of the server to a frame; it carries the request's reqid.
 */
public class BaseMsgResponse extends BaseMsg {

    public BaseMsgResponse(String type) {
        super(type);
    }
}

/*
 * Response message holding the session id returned when going online; its message type is fixed to
 * the bind-session constant passed to the superclass.
 */
package com.dravifen.socketoperatebean;

import com.dravifen.utils.CustomerServiceConstant;

/**
 * 上线返回的SessionId
 */
public class BindSessionResponse extends BaseMsgResponse{
    private String sessionid;//上线获取sessionid

    public BindSessionResponse(String reqType) {
        super(CustomerServiceConstant.MESSAGE_TYPE_BIND_SESSION_RESPONSE);
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}

package com.dravifen.socketoperatebean;

/**
 * 上线返回的SessionId
 */
public class BindSessionResponse extends BaseMsgResponse{
    private String sessionid;//上线获取sessionid

    /**
     * The reqType argument is ignored. The type passed up is always "BindSessionResponse".
     */
    public BindSessionResponse(String reqType) {
        super("BindSessionResponse");
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}

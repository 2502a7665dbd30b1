package com.dravifen.socketoperatebean;

import com.dravifen.utils.CustomerServiceConstant;

/**
 * 上线: binds this device to a session; the server answers with a BindSessionResponse.
 */
public class BindSession extends BaseMsg {
    private String token;
    private String deviceid;
    private String resource;
    private String version;
    private String lang;
    private byte platform;

    public BindSession() {
        super(CustomerServiceConstant.MESSAGE_TYPE_BIND_SESSION);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPlatform(byte platform) {
        this.platform = platform;
    }
}

package com.albetor.sdk.config2;

/**
 * Hosts the proxy checks for DNS hijacking, and the check period in minutes (the code).
 */
public class ProxyResult {
    private final String[] hosts;
    private final int code;

    public ProxyResult(String[] hosts, int code) {
        this.hosts = hosts;
        this.code = code;
    }

    public String[] getHosts() {
        return hosts;
    }

    public int getCode() {
        return code;
    }
}

package com.albetor.sdk.diagnosis.probe;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download of a probe URL, with the timings the proxy's access log recorded for it. Costs
 * are ms; -1 means the step never happened.
 */
public final class ProbeDetail {
    public final String url;
    public long startTime;
    public int statusCode;
    public String accessUrl = "";
    public String server = "";
    public String via = "";
    public String userAgent = "";
    public String proxyInfo = "";
    public String errorText = "";
    public String accessLog = "";
    /** Address of the node that served the request. */
    public String nodeIp = "";
    public int dnsCost;
    public int connectCost;
    public int retries;
    public int sendCost;
    public int waitCost;
    public int readCost;
    public int port;
    public boolean completed;
    public long totalCost;

    public ProbeDetail(String url) {
        this.url = url;
    }

    /**
     * Marks a successful download and derives the total and the serving node from the record.
     */
    public void complete() {
        completed = true;
        totalCost = Math.max(0, dnsCost) + Math.max(0, connectCost) + Math.max(0, sendCost)
                + Math.max(0, waitCost) + Math.max(0, readCost);
        if (!TextUtils.isEmpty(server)) {
            int colon = server.lastIndexOf(':');
            nodeIp = colon > 0 ? server.substring(0, colon) : server;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("startTime", startTime);
        json.put("statusCode", statusCode);
        json.put("accessUrl", accessUrl);
        json.put("server", server);
        json.put("via", via);
        json.put("userAgent", userAgent);
        json.put("proxyInfo", proxyInfo);
        json.put("errorText", errorText);
        json.put("nodeIp", nodeIp);
        json.put("dnsCost", dnsCost);
        json.put("connectCost", connectCost);
        json.put("retries", retries);
        json.put("sendCost", sendCost);
        json.put("waitCost", waitCost);
        json.put("readCost", readCost);
        json.put("port", port);
        json.put("completed", completed);
        json.put("totalCost", totalCost);
        return json;
    }
}

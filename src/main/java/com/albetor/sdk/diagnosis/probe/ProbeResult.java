package com.albetor.sdk.diagnosis.probe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A probe URL downloaded directly and, when the proxy is in use, through the proxy.
 */
public final class ProbeResult {
    public final String url;
    public ProbeDetail proxyDetail;
    public ProbeDetail directDetail;

    public ProbeResult(String url) {
        this.url = url;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        if (proxyDetail != null) {
            json.put("proxy", proxyDetail.toJson());
        }
        if (directDetail != null) {
            json.put("direct", directDetail.toJson());
        }
        return json;
    }
}

package com.albetor.sdk.config;

import com.albetor.sdk.config2.ProxyResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "dnsHijackConfig" part of the server configuration: {"hosts": [...], "period": minutes}.
 */
public final class HijackConfig extends ProxyResult {
    private static final int DEFAULT_PERIOD_MINUTES = 60;

    public HijackConfig(String[] hosts, int periodMinutes) {
        super(hosts, periodMinutes);
    }

    public static HijackConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("hosts");
        String[] hosts = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = array.optString(i);
        }
        return new HijackConfig(hosts, json.optInt("period", DEFAULT_PERIOD_MINUTES));
    }
}

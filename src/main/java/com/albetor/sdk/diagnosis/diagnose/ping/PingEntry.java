package com.albetor.sdk.diagnosis.diagnose.ping;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named ping target, such as the proxy node ("maa"), with its address and ping outcome.
 */
public final class PingEntry {
    public final String name;
    public final String ip;
    public final PingNode node;

    public PingEntry(String name, String ip, PingNode node) {
        this.name = name;
        this.ip = ip;
        this.node = node;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("ip", ip == null ? "" : ip);
        if (node != null) {
            json.put("node", node.toJson());
        }
        return json;
    }
}

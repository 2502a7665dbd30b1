package com.albetor.sdk.diagnosis.diagnose.ping;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of pinging one host. status is 0 when every packet came back, the loss percentage
 * (1 to 99) when some were lost, and 100 when none came back or the ping could not run.
 */
public final class PingNode {
    public final String host;
    public String ip = "";
    public int status;
    /** Slowest round trip, ms. */
    public int latency;
    /** Average round trip, ms. */
    public int rtt;
    public int sent;
    public int received;
    /** Whether a ping was actually run for this node. */
    public boolean pinged;

    public PingNode(String host) {
        this.host = host == null ? "" : host;
    }

    /**
     * Lost packets in percent; 100 when nothing was sent.
     */
    public float getLossRate() {
        if (sent <= 0) {
            return pinged ? 100.0F : 0.0F;
        }
        return (sent - received) * 100.0F / sent;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("host", host);
        json.put("ip", ip);
        json.put("status", status);
        json.put("latency", latency);
        json.put("rtt", rtt);
        json.put("sent", sent);
        json.put("received", received);
        json.put("loss", (double) getLossRate());
        return json;
    }
}

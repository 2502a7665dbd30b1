package com.albetor.sdk.diagnose;

import android.text.TextUtils;

import com.albetor.sdk.diagnosis.diagnose.ping.PingEntry;
import com.albetor.sdk.diagnosis.diagnose.ping.PingNode;
import com.albetor.sdk.diagnosis.probe.ProbeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything one diagnosis found out: the device and network, the URL probes and the pings.
 */
public final class DiagnosisResult {
    /** The SDK's diagnosis host, pinged when a diagnosis asks for it. */
    private static final String DEFAULT_HOST = "diagnosis.example";

    public boolean success;
    public String host = DEFAULT_HOST;
    public DiagnosisParams params;

    // device
    public String deviceIdentifier = "";
    public String imei = "";
    public String uuid = "";
    public String model = "";
    public String deviceName = "";
    public String version = "";
    public String appVersionName = "";
    public String location = "";
    public String clientInfo = "";

    // network
    public String networkType = "";
    public String network = "";
    public String connectionInfo = "";
    public String localAddress = "";
    public String ipAddresses = "";
    public List<String> interfaceConfigs = new ArrayList<String>();
    public boolean viaProxy;

    // probes and pings
    public final List<ProbeResult> urlProbes = new ArrayList<ProbeResult>();
    public int urlProbeTotal;
    public int urlProbeProgress;
    public final List<PingNode> pingNodes = new ArrayList<PingNode>();
    public final List<PingEntry> pingEntries = new ArrayList<PingEntry>();
    public int pingTotal;
    public int pingProgress;

    /**
     * Whether this result calls for a ping at the given level: 0 never, 1 when the diagnosis
     * failed, 2 always. There must be a host to ping.
     */
    public boolean matchesLevel(int level) {
        if (TextUtils.isEmpty(host) || level <= 0) {
            return false;
        }
        return level >= 2 || !success;
    }

    /**
     * Writes the JSON form to the file; false when it could not be written.
     */
    public boolean saveTo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, false);
            out.write(toJson().getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("host", host);
        if (params != null) {
            json.put("diagnosisId", params.id);
            json.put("mode", params.mode);
        }
        json.put("deviceIdentifier", deviceIdentifier);
        json.put("imei", imei);
        json.put("uuid", uuid);
        json.put("model", model);
        json.put("deviceName", deviceName);
        json.put("version", version);
        json.put("appVersionName", appVersionName);
        json.put("location", location);
        json.put("clientInfo", clientInfo);
        json.put("networkType", networkType);
        json.put("network", network);
        json.put("connectionInfo", connectionInfo);
        json.put("localAddress", localAddress);
        json.put("ipAddresses", ipAddresses);
        json.put("interfaceConfigs", new JSONArray(interfaceConfigs));
        json.put("viaProxy", viaProxy);
        JSONArray probes = new JSONArray();
        for (ProbeResult probe : urlProbes) {
            probes.put(probe.toJson());
        }
        json.put("urlProbes", probes);
        json.put("urlProbeTotal", urlProbeTotal);
        json.put("urlProbeProgress", urlProbeProgress);
        JSONArray nodes = new JSONArray();
        for (PingNode node : pingNodes) {
            nodes.put(node.toJson());
        }
        json.put("pingNodes", nodes);
        JSONArray entries = new JSONArray();
        for (PingEntry entry : pingEntries) {
            entries.put(entry.toJson());
        }
        json.put("pingEntries", entries);
        json.put("pingTotal", pingTotal);
        json.put("pingProgress", pingProgress);
        return json.toString();
    }
}

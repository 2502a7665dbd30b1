package com.albetor.sdk.config2;

import android.util.SparseArray;

import com.albetor.ndk.data.config.DiagnoseTargets;
import com.albetor.ndk.model.diagnosis.DiagnosisTargets;
import com.albetor.sdk.config.HijackConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration the auth server hands out. A new instance holds the defaults the SDK runs with
 * before any configuration was received; parse reads the server's JSON, whose keys are the field
 * names below.
 */
public final class SdkConfig {
    /** The server lets the SDK run. */
    public boolean enableSdk = true;
    /** Appended to the device id in reports. */
    public String uploadPath = "";
    public UploadConfig uploadConfig = new UploadConfig();
    /** Minutes between periodic auths. */
    public int authPeriod = 30;
    /** Minutes an auth result stays fresh at start. */
    public long sampleRate = 60;
    public boolean authOnNetworkChange = false;
    /** Rank the proxy nodes by connect time before (re)connecting. */
    public boolean shutdownOnError = false;
    /** Proxy nodes, "host:port", that IP dispatch ranks. */
    public List<String> nodeIps = new ArrayList<String>();
    public boolean allowDisableReport = false;
    /** Service types 1 and 2 let the app switch between proxy and direct mode. */
    public int maxRetries = 0;
    public boolean debugMode = false;
    public boolean reportNdkLog = false;
    public boolean reportSdkLog = false;
    public String urlFilterRegex = "";
    public int urlFilterType = 0;
    public boolean urlFilterBlocked = false;
    public boolean webViewProxyEnabled = true;
    public HijackConfig dnsHijackConfig;
    public DiagnoseTargets diagnoseTargets;
    /** Targets of the scheduled diagnosis; absent means none is scheduled. */
    public DiagnosisTargets secondaryRoute;

    private final SparseArray<JSONObject> policyJson = new SparseArray<JSONObject>();
    private final SparseArray<ProxyConfig> policies = new SparseArray<ProxyConfig>();

    public SdkConfig() {
    }

    /**
     * Null when the body is not a JSON object.
     */
    public static SdkConfig parse(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            SdkConfig config = new SdkConfig();
            config.enableSdk = json.optBoolean("enableSdk", config.enableSdk);
            config.uploadPath = json.optString("uploadPath", config.uploadPath);
            config.uploadConfig = UploadConfig.fromJson(json.optJSONObject("uploadConfig"));
            config.authPeriod = json.optInt("authPeriod", config.authPeriod);
            config.sampleRate = json.optLong("sampleRate", config.sampleRate);
            config.authOnNetworkChange = json.optBoolean("authOnNetworkChange", config.authOnNetworkChange);
            config.shutdownOnError = json.optBoolean("shutdownOnError", config.shutdownOnError);
            config.nodeIps = strings(json.optJSONArray("nodeIps"));
            config.allowDisableReport = json.optBoolean("allowDisableReport", config.allowDisableReport);
            config.maxRetries = json.optInt("maxRetries", config.maxRetries);
            config.debugMode = json.optBoolean("debugMode", config.debugMode);
            config.reportNdkLog = json.optBoolean("reportNdkLog", config.reportNdkLog);
            config.reportSdkLog = json.optBoolean("reportSdkLog", config.reportSdkLog);
            config.urlFilterRegex = json.optString("urlFilterRegex", config.urlFilterRegex);
            config.urlFilterType = json.optInt("urlFilterType", config.urlFilterType);
            config.urlFilterBlocked = json.optBoolean("urlFilterBlocked", config.urlFilterBlocked);
            config.webViewProxyEnabled = json.optBoolean("webViewProxyEnabled", config.webViewProxyEnabled);
            config.dnsHijackConfig = HijackConfig.fromJson(json.optJSONObject("dnsHijackConfig"));
            JSONObject targets = json.optJSONObject("diagnoseTargets");
            if (targets != null) {
                config.diagnoseTargets = new DiagnoseTargets(strings(targets.optJSONArray("hosts")),
                        strings(targets.optJSONArray("urls")));
            }
            JSONObject route = json.optJSONObject("secondaryRoute");
            if (route != null) {
                config.secondaryRoute = new DiagnosisTargets(strings(route.optJSONArray("hosts")),
                        strings(route.optJSONArray("urls")));
            }
            JSONArray policyArray = json.optJSONArray("policies");
            if (policyArray != null) {
                for (int i = 0; i < policyArray.length(); i++) {
                    JSONObject policy = policyArray.optJSONObject(i);
                    if (policy != null) {
                        config.policyJson.put(policy.optInt("netType", -1), policy);
                    }
                }
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * The route policy for a network type (NetworkType ids); the defaults of ProxyConfig where the
     * configuration names none.
     */
    public synchronized ProxyConfig getPolicy(int netType) {
        ProxyConfig policy = policies.get(netType);
        if (policy == null) {
            policy = buildPolicy(netType, policyJson.get(netType));
            policies.put(netType, policy);
        }
        return policy;
    }

    private static ProxyConfig buildPolicy(int netType, JSONObject json) {
        if (json == null) {
            return new ProxyConfig(netType);
        }
        ProxyConfig.Builder builder = new ProxyConfig.Builder(netType);
        if (json.has("host")) {
            builder.setHost(json.optString("host"));
        }
        if (json.has("pingCount")) {
            builder.setPingCount(json.optInt("pingCount"));
        }
        if (json.has("traceCount")) {
            builder.setTraceCount(json.optInt("traceCount"));
        }
        if (json.has("maxHops")) {
            builder.setMaxHops(json.optInt("maxHops"));
        }
        if (json.has("tcpPort")) {
            builder.setTcpPort(json.optInt("tcpPort"));
        }
        if (json.has("udpPort")) {
            builder.setUdpPort(json.optInt("udpPort"));
        }
        if (json.has("viaProxy")) {
            builder.setViaProxy(json.optBoolean("viaProxy"));
        }
        if (json.has("concurrency")) {
            builder.setConcurrency(json.optInt("concurrency"));
        }
        if (json.has("verbose")) {
            builder.setVerbose(json.optBoolean("verbose"));
        }
        if (json.has("extra")) {
            builder.setExtra(json.optString("extra"));
        }
        return builder.build();
    }
}

package com.albetor.ndk;

import android.util.SparseArray;

import com.albetor.sdk.config2.ProxyConfig;
import com.albetor.sdk.config2.SdkConfig;
import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.service.ProxyService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the settings the native proxy starts and reconfigures with: a JSON document, as UTF-8
 * bytes, made from the service's current configuration, start options and the values set here.
 */
public final class SettingsProvider {
    private static final String TAG = DeviceInfo.resolveLogTag("");

    private final ProxyService service;
    private final SparseArray<String> slots = new SparseArray<String>();
    private volatile List<String> nodes = new ArrayList<String>();
    private volatile String channel = ProxyService.getSdkChannel();
    /** Where diagnosis results are reported: the upload address of the current configuration. */
    public final String reportAddress;

    public SettingsProvider(ProxyService service) {
        this.service = service;
        SdkConfig config = service.getRemoteConfig();
        this.reportAddress = config != null ? config.uploadConfig.getUploadUrl() : "";
    }

    /**
     * A free-form setting slot (0 holds proxy settings); an empty value removes it.
     */
    public synchronized void setSetting(int slot, String value) {
        if (value == null || value.length() == 0) {
            slots.remove(slot);
        } else {
            slots.put(slot, value);
        }
    }

    /**
     * Proxy nodes ranked best first by IP dispatch.
     */
    public void setNodes(List<String> rankedNodes) {
        nodes = new ArrayList<String>(rankedNodes);
    }

    /**
     * The channel the proxy tags its access log lines with.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Null when the settings cannot be built; the caller then does not start or notify.
     */
    public synchronized byte[] getSettingsBytes() {
        try {
            JSONObject json = new JSONObject();
            ProxyOptionsParcel options = service.getConfig();
            SdkConfig config = service.getRemoteConfig();
            if (options != null) {
                json.put("sessionId", options.sessionId);
                json.put("verifyServerCert", options.verifyServerCert);
            }
            json.put("appKey", service.getStorage().getAppKey());
            json.put("deviceId", service.getStorage().getDeviceId());
            json.put("userAgent", service.getStorage().getUserAgent());
            json.put("accessLogPath", LogDispatcher.getInstance().getAccessLogPath());
            json.put("debugLogPath", LogDispatcher.getInstance().getDebugLogPath());
            json.put("channel", channel);
            json.put("mode", ProxyUtils.getMode());
            json.put("networkType", service.getNetworkInfo().getType());
            if (config != null) {
                json.put("enableSdk", config.enableSdk);
                json.put("serverConfig", service.getPrefs().getServerConfig(""));
                ProxyConfig route = service.getCurrentRoute();
                JSONObject routeJson = new JSONObject();
                routeJson.put("host", route.host);
                routeJson.put("tcpPort", route.tcpPort);
                routeJson.put("udpPort", route.udpPort);
                routeJson.put("viaProxy", route.viaProxy);
                routeJson.put("concurrency", route.concurrency);
                json.put("route", routeJson);
            }
            json.put("nodes", new JSONArray(nodes));
            JSONObject slotJson = new JSONObject();
            for (int i = 0; i < slots.size(); i++) {
                slotJson.put(String.valueOf(slots.keyAt(i)), slots.valueAt(i));
            }
            json.put("settings", slotJson);
            return json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            DeviceInfo.errorWithThrowable(TAG, "build WSPX settings", e);
            return null;
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }
}

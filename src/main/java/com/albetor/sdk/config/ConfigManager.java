package com.albetor.sdk.config;

import android.os.Build;
import android.text.TextUtils;

import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.DeviceUuid;
import com.albetor.sdk.service.ProxyService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs configuration requests to the auth server, one at a time on a background thread, and
 * hands their outcome to a ConfigCallback.
 */
public final class ConfigManager {
    public static final String TAG = DeviceInfo.resolveLogTag("");
    private static final int TIMEOUT_MS = 10000;

    private final ProxyService service;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ConfigManager(ProxyService service) {
        this.service = service;
    }

    /**
     * Queues a request; trigger says why it runs and comes back as the request id.
     */
    public void fetch(int trigger, ConfigCallback callback) {
        final AuthRequest request = new AuthRequest(trigger, service);
        request.setCallback(callback);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    request.run();
                } catch (Throwable t) {
                    DeviceInfo.errorWithThrowable(TAG, "config request failed", t);
                }
            }
        });
    }

    /**
     * POSTs the device's identity and the digest of the configuration it holds to the auth URL of
     * the start options, as JSON.
     */
    static final class AuthRequest extends ConfigFetchTask {

        AuthRequest(int requestId, ProxyService service) {
            super(requestId, service);
        }

        @Override
        protected String readResponse() {
            ProxyOptionsParcel options = serviceContext.getConfig();
            String url = options != null && options.authConfig != null ? options.authConfig.getUrl() : null;
            if (TextUtils.isEmpty(url)) {
                errorCode = 1;
                errorText = "no auth url";
                return null;
            }
            HttpURLConnection connection = null;
            try {
                byte[] body = buildBody(options).toString().getBytes("UTF-8");
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    DeviceInfo.infoFormat(TAG, "auth http status %d", status);
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                return bos.toString("UTF-8");
            } catch (Exception e) {
                DeviceInfo.errorWithThrowable(TAG, "auth request", e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private JSONObject buildBody(ProxyOptionsParcel options) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("appKey", options.appKey);
            json.put("packageName", DeviceInfo2.getPackageName(serviceContext.getContext()));
            json.put("appVersion", DeviceInfo2.getAppVersion(serviceContext.getContext()));
            json.put("sdkVersion", Proxy.getVersion());
            json.put("uuid", DeviceUuid.getUuid());
            json.put("platform", "android/" + Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("networkType", serviceContext.getNetworkInfo().getName());
            json.put("contentMD5", cachedConfig == null ? "" : cachedConfig);
            json.put("trigger", requestId);
            return json;
        }
    }
}

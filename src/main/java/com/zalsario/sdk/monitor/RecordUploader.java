package com.zalsario.sdk.monitor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.albetor.sdk.host.HttpRequest;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.DeviceUuid;
import com.albetor.sdk.reflect.NetworkType;
import com.albetor.sdk.proxy.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Uploads the record to the server.
 */
public final class RecordUploader {

    private static final String LOG_TAG = DeviceInfo.resolveLogTag("");

    private static final int UPLOAD_MAX_TRY_TIMES = 3;

    private StringBuilder buffer;

    private int pendingCount;

    private Context context;

    private UploadListener listener;

    private static final int UPLOAD_BATCH_SIZE = 20;

    /**
     * This field is static, so setUploadUrl changes the target for every uploader in the process.
     */
    private static String uploadUrl = "https://mlog.example/sce/upload";

    /*package*/ RecordUploader(Context context) {
        this.context = context;
        this.buffer = new StringBuilder();
    }

    /**
     * Sets the upload url.
     *
     * @param url upload url, may start with "http" or "https".
     */
    public static void setUploadUrl(String url) {
        // a plain http url is upgraded to https
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://")) {
                uploadUrl = url.replace("http://", "https://");
            } else {
                uploadUrl = url;
            }
        }
    }

    /*package*/ void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Registers a new record to be uploaded. If the batch is full, and the commit fails, then
     * we will store these records in the log buffer.
     *
     * @param record The record to be uploaded.
     */
    /*package*/ void addRecord(TimingRecord record) {
        // Each record is one line. pendingCount counts the lines added since the last successful
        // upload.
        buffer.append(record.toString()).append("\n");
        pendingCount++;
        if (isBatchFull()) {
            // uploadWithRetry returns true on failure. On failure the buffer and count are kept,
            // so every later addRecord retries with 21, 22, ... records until one upload succeeds.
            if (uploadWithRetry()) {
                DeviceInfo.warn(LOG_TAG, "UploadThree failed");
            } else {
                buffer.delete(0, buffer.length());
            }
        }
    }

    /*package*/ void flushPending() {
        // Nothing is sent when no record has been added since the last success.
        if (pendingCount > 0) {
            if (uploadWithRetry()) {
                DeviceInfo.warn(LOG_TAG, "UploadTimer failed");
            } else {
                buffer.delete(0, buffer.length());
            }
        }
    }

    private boolean isBatchFull() {
        return pendingCount >= UPLOAD_BATCH_SIZE;
    }

    /**
     * Goes in and executes the commit of the pending performance log.
     *
     * @return 'true' if succeeded, and 'false' if failed.
     */
    private boolean postBatch() {
        boolean success = true;
        int status;

        HttpRequest request = HttpRequest.create(uploadUrl);
        request.setConnectTimeout(5000);
        request.setReadTimeout(5000);
        try {
            buildRequest(request);
            status = request.execute();
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(LOG_TAG, "doUpload : %s", e);
            return false;
        }

        // Only status 200 counts as success. Any other status, including other 2xx codes, fails
        // the attempt.
        if (HttpURLConnection.HTTP_OK != status) {
            success = false;
        }

        if (success) {
            // Reads the server response.
            request.getResponseBody();
        }

        return success;
    }

    /**
     * Commits the pending performance log, trying up to three times.
     *
     * @return 'true' if all attempts failed, and 'false' once one succeeded.
     */
    private boolean uploadWithRetry() {
        // The attempts run back to back with no delay. The listener clears the log file before the
        // caller clears the buffer.
        for (int tries = 0; tries < UPLOAD_MAX_TRY_TIMES; ++tries) {
            if (postBatch()) {
                pendingCount = 0;
                if (listener != null) listener.onUploadSuccess();
                return false;
            }
        }
        return true;
    }

    private void buildRequest(HttpRequest request) {
        String pkgName = DeviceInfo2.getPackageName(context);
        String config = SceMonitor.getConfig();
        // The custom config is appended directly to the package name, so "com.app" with "beta"
        // gives "com.appbeta". With no config it is just the package name.
        String appName = pkgName + config;
        request.addField("type", null, "maa-webview");
        request.addField("packageName", null, appName);
        request.addField("uuid", null, DeviceUuid.getUuid());
        request.addField("imsi", null, DeviceInfo2.getImsi(context, "none"));
        request.addField("networkType", null, NetworkType.getCurrent(
                context, null).getName());
        request.addField("platform", null, "android/" + Build.VERSION.RELEASE);
        request.addField("model", null, Build.MANUFACTURER + " " + Build.MODEL);
        request.addField("codec", null, "");
        request.addField("sdkVersion", null, Proxy.getVersion());
        request.addField("appVersion", null, DeviceInfo2.getAppVersion(context));

        String authKey = "123456";

        // The same timestamp goes into both the form field and the JSON copy.
        String timeStamp = String.valueOf(System.currentTimeMillis());

        request.addField("timeStamp", null, timeStamp);
        request.addField("authKey", null, authKey);

        JSONObject p = new JSONObject();
        try {
            p.put("type", "maa-webview");
            p.put("packageName", appName);
            p.put("uuid", DeviceUuid.getUuid());
            p.put("imsi", DeviceInfo2.getImsi(context, "none"));
            p.put("networkType", NetworkType.getCurrent(
                    context, null).getName());
            p.put("platform", "android/" + Build.VERSION.RELEASE);
            p.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            p.put("codec", "");
            p.put("sdkVersion", Proxy.getVersion());
            p.put("appVersion", DeviceInfo2.getAppVersion(context));

            p.put("timeStamp", timeStamp);
            p.put("authKey", authKey);

        } catch (JSONException ignored) {
        }

        // The whole buffer is sent as one file part. It holds every record added since the last
        // successful upload.
        request.addFile("webviewlog",
                "web_monitor_data", "application/octet-stream", buffer.toString());

    }

    /**
     * Notified after a successful upload.
     */
    /*package*/ interface UploadListener {
        void onUploadSuccess();
    }
}

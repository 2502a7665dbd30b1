/*
 * Runs multipart log uploads one at a time on a single-thread executor. upload queues an
 * UploadTask, which posts the request's type, codec, parameter map and gzipped body to reportUrl,
 * optionally through an HTTP proxy, and makes up to three attempts one second apart. The result
 * reaches the caller's UploadCallback on the executor thread. After a 200 response, a differing
 * host IP returned by the server is saved through ClientConfig for later uploads.
 */
package com.albetor.sdk.logging;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.albetor.sdk.host.HostIpHolder;
import com.albetor.sdk.host.MultipartRequest;
import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads log files on a single background thread.
 */
public final class LogUploader {

    private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * One thread means uploads run strictly in order, and a task's retry sleeps delay every upload
     * queued behind it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static String[] fallbackHosts = {
            "",
            ""};
    /**
     * Holds the preferred host IP; a random hard-coded one is used when it is not valid.
     */
    private static HostIpHolder hostIpStore = new HostIpHolder("", fallbackHosts);
    private static String reportUrl = "https://upload-log.example/sce/upload"; // 上报日志文件的url

    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    public static void setReportUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http://")) {
                reportUrl = url.replace("http://", "https://");
            } else {
                reportUrl = url;
            }
        }
    }

    public static void upload(UploadRequest request, UploadCallback cb, Context context) {
        executor.submit(new UploadTask(request, cb, context));
    }

    public static class UploadRequest {
        private static boolean initialized = false;

        String type;
        String codec;
        String fileName;
        String contentType;
        String fieldName;
        byte[] body;
        Map<String, String> headers;
        String proxyHost;
        int proxyPort;

        /**
         * The name argument becomes the multipart field name while fileName stays empty. params
         * are sent as form fields, not as HTTP headers.
         */
        public UploadRequest(String type, String name, byte[] gzippedData,
                             Map<String, String> params, String proxyHost, int proxyPort) {
            this.type = type;
            this.codec = "gzip";
            this.fileName = "";
            this.contentType = "application/octet-stream";

            this.fieldName = name;
            this.body = gzippedData;
            this.headers = params;
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        }

        public UploadRequest() {
        }
    }

    static final class UploadTask implements Runnable {
        private UploadRequest request;
        private UploadCallback callback;
        /**
         * Counts failed attempts; reaching 3 ends the task with onFailure.
         */
        private int retryCount;
        private ClientConfig proxy;

        UploadTask(UploadRequest request, UploadCallback callback, Context context) {
            this.request = request;
            this.callback = callback;
            this.retryCount = 0;
            this.proxy = ClientConfig.getInstance(context);
        }

        @Override
        public void run() {
            // Each attempt builds a fresh connection, which the finally block disconnects.
            while (true) {
                int httpCode = -1;
                MultipartRequest conn = null;
                try {
                    conn = MultipartRequest.create(reportUrl);
                    if (!TextUtils.isEmpty(request.proxyHost) && request.proxyPort > 0) {
                        conn.setProxy(request.proxyHost, request.proxyPort);
                    }
                    conn.setReadTimeout(30000);
                    conn.setConnectTimeout(30000);

                    // When the value from ClientConfig is not a valid IP, one of fallbackHosts is
                    // picked at random instead.
                    String hostIp = proxy.resolveHostIp(hostIpStore.getHostIp());
                    if (!DeviceInfo2.isValidIp(hostIp)) {
                        hostIp = HostIpHolder.pickRandomHost(fallbackHosts);
                    }

                    conn.addHeader("", hostIp);
                    conn.addFormField("type", null, request.type);
                    conn.addFormField("codec", null, request.codec);
                    // The file part is attached and the request executed only when the parameter
                    // map has entries.
                    if (request.headers != null && !request.headers.isEmpty()) {
                        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                            conn.addFormField(entry.getKey(), null, entry.getValue());
                        }
                        ByteArrayInputStream bais = new ByteArrayInputStream(request.body);
                        conn.addFilePart(request.fileName, request.fieldName, request.contentType, bais);
                        httpCode = conn.execute();
                        // Only 200 counts as success; any other code, or an exception, leaves
                        // httpCode as the failure signal and the loop retries.
                        if (httpCode == 200) {
                            String hostIpHeaderValue =
                                    conn.getHeader("");
                            // The returned value is saved only when it is present and differs from
                            // the IP used for this attempt.
                            if (!TextUtils.isEmpty(hostIpHeaderValue)
                                    && !hostIpHeaderValue.equalsIgnoreCase(hostIp)) {
                                DeviceInfo.info("Report HOST_IP_HEADER  = %s and save to shared_prefs.", hostIpHeaderValue);
                                proxy.saveHostIp(hostIpHeaderValue);
                            } else {
                                DeviceInfo.infoFormat(TAG, "Report HOST_IP_HEADER is null or equals old ip, " + "ip=%s", hostIpHeaderValue);
                            }
                        }
                    } else {
                        DeviceInfo.info(TAG, "sendWithHttpRequest() parameters isEmpty");
                        // nothing to send: give up without retrying or calling back
                        return;
                    }
                } catch (Throwable e) {
                    // Any Throwable, including one from a null body, becomes a failed attempt with
                    // httpCode still -1.
                    DeviceInfo.errorWithThrowable(TAG, "DSP report unknown exception", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                if (httpCode == 200) {
                    callback.onSuccess();
                    break;
                }

                // Three failures run as 1 → sleep, 2 → sleep, 3 → onFailure, so there are at most
                // three attempts and two one-second sleeps.
                retryCount++;
                if (retryCount >= 3) {
                    callback.onFailure();
                    break;
                } else {
                    DeviceInfo.infoFormat(TAG, "DSP report retry.no: %d", retryCount);
                    SystemClock.sleep(1000); // 不阻塞主线程，可以sleep
                }
            }
        }
    }
}

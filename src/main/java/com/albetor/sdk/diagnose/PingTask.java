package com.albetor.sdk.diagnose;

import android.content.Context;

import com.albetor.sdk.diagnosis.diagnose.ping.PingNode;
import com.albetor.sdk.diagnosis.diagnose.ping.PingParser;
import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.service.ProxyService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Follow-up work of a diagnosis on its own thread: pinging the diagnosis host, and reporting the
 * ping or the saved result files with the SDK's log upload. tag identifies the diagnosis (its
 * session id or report address) in the report.
 */
final class PingTask {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String UPLOAD_TYPE = "maa-diagnosis";
    private static final int CHECK_TIMEOUT_MS = 2000;

    private final String host;
    private final ProxyService service;
    private final Context context;
    private final String tag;

    PingTask(String host, ProxyService service, Context context, String tag) {
        this.host = host;
        this.service = service;
        this.context = context;
        this.tag = tag == null ? "" : tag;
    }

    /**
     * One ping to see whether the host answers at all.
     */
    void check(int level) {
        ping(level, 1, CHECK_TIMEOUT_MS);
    }

    void ping(final int level, final int count, final int timeoutMs) {
        if (level <= 0) {
            return;
        }
        start(new Runnable() {
            @Override
            public void run() {
                PingNode node = PingParser.ping(host, count, timeoutMs);
                try {
                    JSONObject json = node.toJson();
                    json.put("level", level);
                    send("ping.json", json.toString().getBytes("UTF-8"), null);
                } catch (JSONException e) {
                    DeviceInfo.errorWithThrowable(TAG, "ping report", e);
                } catch (IOException e) {
                    DeviceInfo.errorWithThrowable(TAG, "ping report", e);
                }
            }
        });
    }

    /**
     * Reports the result file and the access log of a finished diagnosis.
     */
    void execute(final String resultPath, final String logPath, final String channel) {
        start(new Runnable() {
            @Override
            public void run() {
                sendFile(resultPath, channel);
                sendFile(logPath, channel);
            }
        });
    }

    private void sendFile(String path, String channel) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        try {
            send(file.getName(), FileUtils2.readBytes(file), channel);
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "read " + file.getName(), e);
        }
    }

    private void send(String name, byte[] content, String channel) throws IOException {
        DeviceInfo storage = service != null ? service.getStorage() : new DeviceInfo(context);
        Map<String, String> params = LogDispatcher.buildReportParams(String.valueOf(System.currentTimeMillis()),
                context, storage);
        params.put("diagnosis", tag);
        params.put("host", host == null ? "" : host);
        if (channel != null) {
            params.put("channel", channel);
        }
        String proxyHost = null;
        int proxyPort = 0;
        Address address = service != null ? service.getProxyAddress() : null;
        if (address != null) {
            proxyHost = address.getHost();
            proxyPort = address.getPort();
        }
        final String fileName = name;
        LogUploader.upload(new LogUploader.UploadRequest(UPLOAD_TYPE, name, FileUtils2.gzip(content), params,
                proxyHost, proxyPort), new LogUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                DeviceInfo.infoFormat(TAG, "diagnosis %s reported", fileName);
            }

            @Override
            public void onFailure() {
                DeviceInfo.infoFormat(TAG, "diagnosis %s could not be reported", fileName);
            }
        }, context);
    }

    private static void start(Runnable work) {
        new Thread(work, "MAA-PingTask").start();
    }
}

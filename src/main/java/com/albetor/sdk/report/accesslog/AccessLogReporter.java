package com.albetor.sdk.report.accesslog;

import com.albetor.sdk.accesslog.LogLine;
import com.albetor.sdk.accesslog.LogListener;
import com.albetor.sdk.config2.UploadConfig;
import com.albetor.sdk.diagnosis.probe.AccessLogEntry;
import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.service.ProxyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects access log lines as the upload config asks (all requests, or only failed ones) and
 * sends them in batches to the config's upload address.
 */
public final class AccessLogReporter implements LogListener {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String UPLOAD_TYPE = "maa-accesslog";

    private final UploadConfig config;
    private final ProxyService service;
    private final List<String> batch = new ArrayList<String>();

    public AccessLogReporter(UploadConfig config, ProxyService service) {
        this.config = config;
        this.service = service;
    }

    public boolean isConfigSame(UploadConfig other) {
        return config.isSameAs(other);
    }

    @Override
    public void onLogLine(LogLine logLine) {
        int level = service.getReportLevel();
        if (level <= UploadConfig.LEVEL_OFF) {
            return;
        }
        if (level == UploadConfig.LEVEL_ERRORS && !isFailure(logLine.line)) {
            return;
        }
        List<String> toSend = null;
        synchronized (batch) {
            batch.add(logLine.line);
            if (batch.size() >= config.getBatchSize()) {
                toSend = new ArrayList<String>(batch);
                batch.clear();
            }
        }
        if (toSend != null) {
            send(toSend);
        }
    }

    private static boolean isFailure(String line) {
        AccessLogEntry entry = new AccessLogEntry();
        return !entry.parse(line) || entry.status >= 400 || entry.status == -1;
    }

    private void send(List<String> lines) {
        StringBuilder content = new StringBuilder();
        for (String line : lines) {
            content.append(line).append('\n');
        }
        byte[] body;
        try {
            body = FileUtils2.gzip(content.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "gzip access log", e);
            return;
        }
        Map<String, String> params = LogDispatcher.buildReportParams(String.valueOf(System.currentTimeMillis()),
                service.getContext(), service.getStorage());
        LogUploader.upload(new LogUploader.UploadRequest(UPLOAD_TYPE, "access.log", body, params, null, 0),
                new LogUploader.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        DeviceInfo.info(TAG, "access log batch sent");
                    }

                    @Override
                    public void onFailure() {
                        DeviceInfo.info(TAG, "access log batch dropped after retries");
                    }
                }, service.getContext());
    }
}

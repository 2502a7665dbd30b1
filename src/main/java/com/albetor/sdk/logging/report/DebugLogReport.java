package com.albetor.sdk.logging.report;

import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.service.ProxyService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Reports what the proxy logged during the last run: its debug log, or with access set its access
 * log. Both reports of one start carry the same report id.
 */
public final class DebugLogReport {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final int MAX_BYTES = 5 * 1024 * 1024;

    private final ProxyService service;
    private final boolean access;
    private final String reportId;
    private final String timestamp;

    public DebugLogReport(ProxyService service, boolean access, String reportId, String timestamp) {
        this.service = service;
        this.access = access;
        this.reportId = reportId;
        this.timestamp = timestamp;
    }

    public void send() {
        LogDispatcher dispatcher = LogDispatcher.getInstance();
        String path = access ? dispatcher.getAccessLogPath() : dispatcher.getDebugLogPath();
        String fileName = access ? "access.log" : "debug.log";
        byte[] data = readGzipped(new File(path), MAX_BYTES, 0L);
        if (data == null) {
            DeviceInfo.infoFormat(TAG, "no %s to report", fileName);
            return;
        }
        Map<String, String> params = LogDispatcher.buildReportParams(timestamp, service.getContext(), service.getStorage());
        params.put("reportId", reportId);
        String proxyHost = null;
        int proxyPort = 0;
        Address address = service.getProxyAddress();
        if (address != null) {
            proxyHost = address.getHost();
            proxyPort = address.getPort();
        }
        String type = access ? "maa-access-debug" : "maa-ndk-debug";
        LogUploader.upload(new LogUploader.UploadRequest(type, fileName, data, params, proxyHost, proxyPort),
                new LogUploader.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        DeviceInfo.infoFormat(TAG, "reported last %s", access ? "access log" : "debug log");
                    }

                    @Override
                    public void onFailure() {
                        DeviceInfo.infoFormat(TAG, "report of last %s failed", access ? "access log" : "debug log");
                    }
                }, service.getContext());
    }

    /**
     * Reads the file from startPos, at most maxBytes of it, and gzips it. Null when the file is
     * missing, has nothing past startPos, or cannot be read.
     */
    public static byte[] readGzipped(File file, int maxBytes, long startPos) {
        if (file == null || !file.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            long from = startPos > length ? 0L : startPos;
            long count = Math.min(length - from, (long) maxBytes);
            if (count <= 0) {
                return null;
            }
            raf.seek(length - count > from ? length - count : from);
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) count);
            byte[] buffer = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                bos.write(buffer, 0, n);
                left -= n;
            }
            return FileUtils2.gzip(bos.toByteArray());
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "read log " + file.getName(), e);
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

package com.albetor.sdk.hijack;

import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.service.ProxyService;

import java.io.IOException;
import java.util.Map;

/**
 * Sends the result of a DNS hijack check, as the proxy wrote it, with the SDK's log upload.
 */
final class HijackReporter {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String UPLOAD_TYPE = "maa-dnshijack";

    private HijackReporter() {
    }

    static void report(ProxyService service, String content) {
        if (service == null) {
            DeviceInfo.info(TAG, "hijack result dropped, no service");
            return;
        }
        byte[] body;
        try {
            body = FileUtils2.gzip(content.getBytes("UTF-8"));
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "gzip hijack result", e);
            return;
        }
        Map<String, String> params = LogDispatcher.buildReportParams(String.valueOf(System.currentTimeMillis()),
                service.getContext(), service.getStorage());
        LogUploader.UploadRequest request = new LogUploader.UploadRequest(UPLOAD_TYPE, "dnshijack.log", body,
                params, null, 0);
        LogUploader.upload(request, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                DeviceInfo.info(TAG, "hijack result sent");
            }

            @Override
            public void onFailure() {
                DeviceInfo.info(TAG, "hijack result could not be sent");
            }
        }, service.getContext());
    }
}

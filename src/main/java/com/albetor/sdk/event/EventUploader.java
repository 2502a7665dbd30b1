package com.albetor.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.service.MaaServiceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Sends stored event files and single event messages with the SDK's log upload.
 */
final class EventUploader {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String UPLOAD_TYPE = "maa-event";

    EventUploader() {
    }

    /**
     * Sends one message right away. Before the service exists there is no context to send with,
     * and the message is only logged.
     */
    static void send(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        MaaServiceHolder holder = MaaServiceHolder.getInstance();
        if (holder == null) {
            DeviceInfo.infoFormat(TAG, "event not sent, service not created: %s", message);
            return;
        }
        try {
            post(holder.getContext(), "message.log", message.getBytes("UTF-8"), null, null);
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "send event message", e);
        }
    }

    /**
     * Sends a stored event file; it is deleted once the server took it.
     */
    void upload(Context context, final File file, String authToken) {
        try {
            post(context, file.getName(), FileUtils2.readBytes(file), authToken, file);
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "read event file", e);
        }
    }

    private static void post(Context context, String name, byte[] content, String authToken, final File sentFile)
            throws IOException {
        Map<String, String> params = LogDispatcher.buildReportParams(String.valueOf(System.currentTimeMillis()),
                context, new DeviceInfo(context));
        if (!TextUtils.isEmpty(authToken)) {
            params.put("appKey", authToken);
        }
        LogUploader.UploadRequest request = new LogUploader.UploadRequest(UPLOAD_TYPE, name,
                FileUtils2.gzip(content), params, null, 0);
        LogUploader.upload(request, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                if (sentFile != null && !sentFile.delete()) {
                    DeviceInfo.infoFormat(TAG, "delete sent event file %s failed", sentFile.getName());
                }
            }

            @Override
            public void onFailure() {
                DeviceInfo.info(TAG, "event upload failed, kept for the next start");
            }
        }, context);
    }
}

package com.albetor.sdk.crash;

import android.content.Context;

import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.service.ProxyService;

import java.io.IOException;
import java.util.Map;

/**
 * Sends crash records with the SDK's log upload. A record that was sent is removed from the store;
 * one that could not be sent stays for the next start.
 */
final class CrashUploader {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final String UPLOAD_TYPE = "maa-crash";

    private final Context context;
    private final ProxyService service;

    CrashUploader(Context context, ProxyService service) {
        this.context = context;
        this.service = service;
    }

    void upload(final CrashInfo crashInfo, final CrashStore store) {
        byte[] body;
        try {
            body = FileUtils2.gzip(crashInfo.serialize().getBytes("UTF-8"));
        } catch (IOException e) {
            DeviceInfo.errorWithThrowable(TAG, "gzip crash", e);
            return;
        }
        DeviceInfo storage = service != null ? service.getStorage() : new DeviceInfo(context);
        Map<String, String> params = LogDispatcher.buildReportParams(String.valueOf(crashInfo.time), context, storage);
        String proxyHost = null;
        int proxyPort = 0;
        Address address = service != null ? service.getProxyAddress() : null;
        if (address != null) {
            proxyHost = address.getHost();
            proxyPort = address.getPort();
        }
        LogUploader.UploadRequest request = new LogUploader.UploadRequest(UPLOAD_TYPE, "crash.log", body, params,
                proxyHost, proxyPort);
        LogUploader.upload(request, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                crashInfo.isSent = true;
                store.remove(crashInfo);
            }

            @Override
            public void onFailure() {
                DeviceInfo.infoFormat(TAG, "crash %s kept for the next start", crashInfo.id);
                store.save(crashInfo);
            }
        }, context);
    }
}

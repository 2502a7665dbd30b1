package com.albetor.sdk.config2;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Where and how much of the access log is reported: {"uploadUrl": ..., "reportLevel": 0 off,
 * 1 failed requests, 2 all requests, "batchSize": lines per upload}.
 */
public final class UploadConfig {
    public static final int LEVEL_OFF = 0;
    public static final int LEVEL_ERRORS = 1;
    public static final int LEVEL_ALL = 2;
    private static final int DEFAULT_BATCH_SIZE = 50;

    private final String uploadUrl;
    private final int reportLevel;
    private final int batchSize;

    public UploadConfig() {
        this("", LEVEL_OFF, DEFAULT_BATCH_SIZE);
    }

    public UploadConfig(String uploadUrl, int reportLevel, int batchSize) {
        this.uploadUrl = uploadUrl == null ? "" : uploadUrl;
        this.reportLevel = reportLevel;
        this.batchSize = batchSize > 0 ? batchSize : DEFAULT_BATCH_SIZE;
    }

    static UploadConfig fromJson(JSONObject json) {
        if (json == null) {
            return new UploadConfig();
        }
        return new UploadConfig(json.optString("uploadUrl", ""), json.optInt("reportLevel", LEVEL_OFF),
                json.optInt("batchSize", DEFAULT_BATCH_SIZE));
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getReportLevel() {
        return reportLevel;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public boolean isSameAs(UploadConfig other) {
        return other != null && TextUtils.equals(uploadUrl, other.uploadUrl)
                && reportLevel == other.reportLevel && batchSize == other.batchSize;
    }
}

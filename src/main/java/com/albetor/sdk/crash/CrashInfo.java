package com.albetor.sdk.crash;

import android.text.TextUtils;

import com.albetor.sdk.accesslog.LogLine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One crash as stored and reported. Crashes with the same signature share a key, so storing one
 * again replaces the earlier record.
 */
public final class CrashInfo {
    private static final String SDK_PACKAGE = "com.albetor.";
    private static final int SIGNATURE_FRAMES = 5;

    public final String id;
    public final String key;
    public final long time;
    public final boolean nativeCrash;
    public final String processName;
    public final String tag;
    public final Detail detail;
    /** Report as soon as possible rather than with the next start. */
    public final boolean uploadNow;
    /** Not a crash of the SDK's own code, so it is not reported. */
    public final boolean isIgnored;
    public boolean isSent;

    /**
     * The crash's content and the signature that identifies repeats of it.
     */
    public static final class Detail {
        public final String signature;
        public final CrashReport2 report;

        Detail(String signature, CrashReport2 report) {
            this.signature = signature;
            this.report = report;
        }
    }

    private CrashInfo(String id, long time, boolean nativeCrash, String processName, String tag,
                      Detail detail, boolean uploadNow, boolean ignored, boolean sent) {
        this.id = id;
        this.time = time;
        this.nativeCrash = nativeCrash;
        this.processName = processName == null ? "" : processName;
        this.tag = tag == null ? "" : tag;
        this.detail = detail;
        this.key = "crash_" + LogLine.md5Hex(detail.signature);
        this.uploadNow = uploadNow;
        this.isIgnored = ignored;
        this.isSent = sent;
    }

    /**
     * An exception caught in Java. Uncaught exceptions whose stack has no SDK frame are ignored,
     * since they are the app's own crashes.
     */
    public static CrashInfo fromThrowable(Throwable throwable, boolean uploadNow, String tag, String processName) {
        CrashReport2 report = new CrashReport2(throwable, tag);
        String signature = javaSignature(report.summary, report.stack);
        boolean ignored = !uploadNow && !report.stack.contains(SDK_PACKAGE);
        return new CrashInfo(UUID.randomUUID().toString(), System.currentTimeMillis(), false, processName, tag,
                new Detail(signature, report), uploadNow, ignored, false);
    }

    /**
     * A crash of the native proxy, as its crash handler wrote it.
     */
    public static CrashInfo fromNative(String content, String processName) {
        CrashReport2 report = CrashReport2.fromStackTrace(content);
        String signature = TextUtils.isEmpty(report.summary) ? "native" : "native:" + report.summary;
        return new CrashInfo(UUID.randomUUID().toString(), System.currentTimeMillis(), true, processName, "",
                new Detail(signature, report), true, false, false);
    }

    /**
     * The summary and the first frames: the same crash from another run gives the same text.
     */
    private static String javaSignature(String summary, String stack) {
        StringBuilder signature = new StringBuilder(summary);
        int frames = 0;
        for (String line : stack.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("at ")) {
                signature.append('|').append(trimmed);
                if (++frames == SIGNATURE_FRAMES) {
                    break;
                }
            }
        }
        return signature.toString();
    }

    public boolean needsUpload() {
        return !isSent && !isIgnored;
    }

    public String serialize() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("time", time);
        json.put("native", nativeCrash);
        json.put("process", processName);
        json.put("tag", tag);
        json.put("signature", detail.signature);
        json.put("report", detail.report.toJson());
        json.put("uploadNow", uploadNow);
        json.put("ignored", isIgnored);
        json.put("sent", isSent);
        return json;
    }

    public static CrashInfo deserialize(String serialized) throws JSONException {
        JSONObject json = new JSONObject(serialized);
        CrashReport2 report = CrashReport2.fromJson(json.getJSONObject("report"));
        return new CrashInfo(json.getString("id"), json.optLong("time"), json.optBoolean("native"),
                json.optString("process"), json.optString("tag"),
                new Detail(json.getString("signature"), report),
                json.optBoolean("uploadNow"), json.optBoolean("ignored"), json.optBoolean("sent"));
    }
}

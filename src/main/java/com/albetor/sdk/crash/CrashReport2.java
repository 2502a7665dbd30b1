/*
 * Builds a crash record of three strings (a one-line summary, a stack trace and extra state text)
 * from a Throwable, a raw trace string or a JSON object, and writes it back to JSON. The summary
 * is either the exception class name plus its message or the trace's first line. Missing or null
 * inputs become empty strings. toJson and fromJson use the same keys: "summary", "stack" and
 * "extra".
 */
package com.albetor.sdk.crash;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.albetor.sdk.reflect.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReport2 {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    public final String summary;
    public final String stack;
    public final String extra;

    public CrashReport2(Throwable throwable, String jsState) {
        this(summaryOf(throwable), stackTraceOf(throwable), jsState);
    }

    private CrashReport2(String stack) {
        // firstLine already returns "" for null or empty input, so only the stack needs a null
        // guard here.
        this(firstLine(stack), stack == null ? "" : stack, "");
    }

    private CrashReport2(String summary, String stack, String jsState) {
        this.summary = summary;
        this.stack = stack;
        this.extra = jsState == null ? "" : jsState;
    }

    /**
     * The summary is the text before the first newline. For example, "java.lang.X: boom\n\tat
     * a.b()" gives "java.lang.X: boom". A null or empty trace is stored as "".
     */
    static CrashReport2 fromStackTrace(String stackTrace) {
        String summary = "";
        if (!TextUtils.isEmpty(stackTrace)) {
            int pos = stackTrace.indexOf("\n");
            summary = pos != -1 ? stackTrace.substring(0, pos) : stackTrace;
        } else {
            stackTrace = "";
        }
        return new CrashReport2(summary, stackTrace, "");
    }

    public static CrashReport2 fromJson(JSONObject json) {
        String summary = json.optString("summary");
        String stack = json.optString("stack", "");
        String jsState = json.optString("extra", "");
        return new CrashReport2(summary, stack, jsState);
    }

    private static String firstLine(String mTrace) {
        if (TextUtils.isEmpty(mTrace)) {
            return "";
        }
        final int pos = mTrace.indexOf("\n");
        if (pos != -1) {
            return mTrace.substring(0, pos);
        }
        return mTrace;
    }

    private static String summaryOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // getName gives the fully qualified class name. The message is appended after ": " only
        // when it is non-null, for example "java.lang.IllegalStateException: closed".
        String summary = throwable.getClass().getName();
        if (throwable.getMessage() != null) {
            summary = summary + ": " + throwable.getMessage();
        }
        return summary;
    }

    // Stack traces are cut to at most 20480 characters.
    private static String stackTraceOf(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Closing the PrintWriter flushes everything into the StringWriter before toString reads
        // it.
        pw.close();
        String stackTrace = sw.toString();
        // Only the head of the trace is kept, so the exception line at its start survives. A
        // 30000-character trace keeps its first 20480 characters.
        if (stackTrace.length() > 20480) {
            stackTrace = stackTrace.substring(0, 20480);
        }
        return stackTrace;
    }

    final JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("summary", summary);
        // Extra is left out when empty. fromJson reads a missing "extra" back as "", so the round
        // trip gives the same value.
        if (!TextUtils.isEmpty(extra)) {
            object.put("extra", extra);
        }
        object.put("stack", stack);
        return object;
    }
}

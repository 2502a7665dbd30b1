package com.albetor.sdk.report.crash;

import com.albetor.sdk.crash.CrashCallback;
import com.albetor.sdk.reflect.DeviceInfo;

/**
 * The reporter while crash reporting is off: exceptions are only logged, nothing is stored or sent.
 */
public final class DisabledCrashReporter extends CrashCallback {
    private static final String TAG = DeviceInfo.resolveLogTag("");

    @Override
    public void reportException(Throwable throwable) {
        reportException(throwable, null);
    }

    @Override
    public void reportException(Throwable throwable, String tag) {
        DeviceInfo.errorWithThrowable(TAG, "exception (crash reporting off)" + (tag == null ? "" : ": " + tag), throwable);
    }

    @Override
    public void saveException(Throwable throwable) {
        DeviceInfo.errorWithThrowable(TAG, "uncaught exception (crash reporting off)", throwable);
    }

    @Override
    public void flushPending() {
        DeviceInfo.info(TAG, "crash reporting off, pending crashes stay stored");
    }

    @Override
    public void onNativeCrash(String crashContent) {
        DeviceInfo.errorFormat(TAG, "native crash (crash reporting off): %s", crashContent);
    }
}

package com.albetor.sdk.report.crash;

import com.albetor.sdk.crash.CrashCallback;

/**
 * Holds the crash reporter in use. Until the service installs its CrashReporter, and again after
 * it stops, reports go to a DisabledCrashReporter.
 */
public final class CrashHandler {
    private static volatile CrashCallback reporter = new DisabledCrashReporter();

    private CrashHandler() {
    }

    public static CrashCallback getInstance() {
        return reporter;
    }

    public static void setReporter(CrashCallback newReporter) {
        reporter = newReporter != null ? newReporter : new DisabledCrashReporter();
    }
}

package com.albetor.sdk.crash;

import com.albetor.sdk.report.crash.CrashHandler;

/**
 * What the SDK does with exceptions and native crashes. The reporter in use is held by
 * CrashHandler.
 */
public abstract class CrashCallback {

    /**
     * The reporter currently installed.
     */
    public static CrashCallback getInstance() {
        return CrashHandler.getInstance();
    }

    public abstract void reportException(Throwable throwable);

    public abstract void reportException(Throwable throwable, String tag);

    /**
     * Keeps an uncaught exception for reporting on the next start.
     */
    public abstract void saveException(Throwable throwable);

    /**
     * Handles the crash records kept from earlier runs.
     */
    public abstract void flushPending();

    public abstract void onNativeCrash(String crashContent);

    public final void reportPending() {
        flushPending();
    }
}

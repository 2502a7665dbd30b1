// Stand-in for the Wangsu MUF crash catcher: installs an uncaught-exception handler that reports Java crashes to the Crashable, then passes them on (no native catcher here).
package com.wangsu.muf.crashcatch;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Crashable mCallback;
    private final Thread.UncaughtExceptionHandler mPrevious;

    private CrashHandler(Crashable callback, Thread.UncaughtExceptionHandler previous) {
        mCallback = callback;
        mPrevious = previous;
    }

    public static void start(Context context, Crashable callback) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).mPrevious;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(callback, current));
        callback.onLog("CrashHandler started");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            mCallback.onJavaCrash(thread, throwable);
        } catch (Throwable ignored) {
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }
}

package com.common.utils;

import com.common.callback.ICrashCallBack;

/**
 * Catches uncaught exceptions: hands the thread and the exception to the callback, then to the
 * handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private final ICrashCallBack callBack;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(ICrashCallBack callBack) {
        this.callBack = callBack;
    }

    public static synchronized CrashHandler getInstance(ICrashCallBack callBack) {
        if (instance == null) {
            instance = new CrashHandler(callBack);
        }
        return instance;
    }

    /**
     * Installs this handler; a second call keeps the first one's previous handler.
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (callBack != null) {
                callBack.mainThreadCrash(thread, ex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

package com.albetor.sdk.proxy;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A started handler thread whose handler takes the service's posted work.
 */
public final class ServiceThread extends HandlerThread {
    private final Handler handler;

    public ServiceThread(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}

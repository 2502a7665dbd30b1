/*
 * A static holder that wraps a ProxyService and exposes its context and configuration. getInstance
 * returns null until init has run, and only the first init's service is kept.
 */
package com.albetor.sdk.service;

import android.content.Context;

import com.albetor.sdk.ipc.ProxyOptionsParcel;

public class MaaServiceHolder {
    private static final String TAG = "GlobalMaaService";

    private static MaaServiceHolder instance;

    public static void init(ProxyService service) {
        // Once an instance exists, later init calls are ignored, even with a different service.
        if (MaaServiceHolder.instance == null) {
            MaaServiceHolder.instance = ServiceFactory.createInstance(service);
        }
    }

    public static MaaServiceHolder getInstance() {
        return instance;
    }

    private ProxyService maaService;

    private MaaServiceHolder(ProxyService service) {
        this.maaService = service;
    }

    public final Context getContext() {
        return maaService.getContext();
    }

    public final ProxyOptionsParcel getConfig() {
        return maaService.getConfig();
    }

    // Creates the holder instance used by init.
    static final class ServiceFactory {
        private ServiceFactory() {
        }

        private static MaaServiceHolder createInstance(ProxyService service) {
            return new MaaServiceHolder(service);
        }
    }
}

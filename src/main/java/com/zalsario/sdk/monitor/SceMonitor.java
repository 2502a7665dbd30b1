package com.zalsario.sdk.monitor;

import android.content.Context;

import com.albetor.sdk.reflect.DeviceInfo;

/**
 * Entry point of the WebView performance monitor.
 */
public class SceMonitor {

    private static final String LOG_TAG = DeviceInfo.resolveLogTag("");

    /** SceMonitor SDK Version */
    private static String VERSION = "1.0.0";

    private Context context;

    private boolean enabled = false;

    private String customConfig = "";

    private String screenScript;

    private String performanceScript;

    private MonitorDispatcher dispatcher;

    private static volatile SceMonitor instance;

    public static final class Builder {

        private Context context;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            this.context = context;
        }

        public SceMonitor build() {
            // Only the application context is kept, so the singleton does not hold on to an
            // Activity.
            Context appContext = context.getApplicationContext();
            LogFileStore logStore =  new LogFileStore(appContext);
            RecordUploader uploader = new RecordUploader(appContext);
            MonitorDispatcher dispatcher = new MonitorDispatcher(logStore, uploader);
            return new SceMonitor(appContext, dispatcher);
        }
    }

    /*package*/ SceMonitor(Context context, MonitorDispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    /**
     * Get the Maa Monitor SDK instance.
     *
     * @return The SceMonitor instance.
     */
    public static SceMonitor getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the monitor. Later calls return the same instance whatever
     * context is passed. A null context throws IllegalArgumentException from the Builder.
     */
    public static SceMonitor initialize(Context context) throws IllegalArgumentException {
        if (null == instance) {
            synchronized (SceMonitor.class) {
                if (null == instance) {
                    setInstance(new SceMonitor.Builder(context).build());
                }
            }
        }
        return instance;
    }


    private static void setInstance(SceMonitor instance) {
        instance.loadScripts();
        SceMonitor.instance = instance;
    }

    @SuppressWarnings("unused")
    public static void update(final boolean enabled, final String config) {
        DeviceInfo.infoFormat(LOG_TAG, "Update SCEMonitor : %s", enabled ? "Enabled" : "Disabled");
        if (instance != null) {
            // The flag and config are written on the dispatcher thread, after any messages already
            // queued. This call does nothing before initialize.
            instance.dispatcher.post(new Runnable() {
                @Override
                public void run() {
                    instance.enabled = enabled;
                    instance.customConfig = config;
                }
            });
        }
    }

    /*package*/ static boolean isEnabled() {
        return instance != null && instance.enabled;
    }

    /*package*/ static String getConfig() {
        // Returns "" before initialize. RecordUploader appends this value to the package name.
        return instance == null ? "" : instance.customConfig;
    }

    /*package*/ static String getScreenScript() {
        return instance == null ? "" : instance.screenScript;
    }

    /*package*/ static String getPerformanceScript() {
        return instance == null ? "" : instance.performanceScript;
    }

    private void loadScripts() {
        screenScript = FileManager.readAsset(context, "screen.js");
        performanceScript = FileManager.readAsset(context, "performance.js");
    }

    /**
     * Sends 'pageStart' signal to the processing thread.
     *
     * @param url The page URL.
     */
    /*package*/ static void onPageStart(String url) {
        // Every on* method silently drops the signal before initialize.
        if (instance != null) {
            // The timestamp is taken on the calling thread when the page starts, not when the
            // message is handled.
            instance.dispatcher.sendPageStart(url, System.currentTimeMillis());
        }
    }

    /**
     * Sends 'error' signal to the processing thread.
     *
     * @param errorMsg     The error message.
     * @param defaultError The default error code
     */
    /*package*/ static void onError(String errorMsg, int defaultError) {
        if (instance != null) {
            instance.dispatcher.sendError(errorMsg, defaultError);
        }
    }

    /**
     * Sends 'status' signal to the processing thread.
     *
     * @param status The status code.
     */
    /*package*/ static void onStatus(int status) {
        if (instance != null) {
            instance.dispatcher.sendStatus(status);
        }
    }

    /**
     * Sends 'record' signal to the processing thread.
     *
     * @param rawRecord The raw timing record.
     */
    /*package*/ static void onRecord(RawTimingRecord rawRecord) {
        if (instance != null) {
            instance.dispatcher.sendRecord(rawRecord);
        }
    }
}

/*
 * Collects three kinds of log (the native debug.log, the SDK client log files and buffered
 * access-log lines) and uploads each one gzipped through LogUploader; failed uploads go to a
 * ReportSender for retry. initialize must run first: it reads the remote config flags, starts the
 * dispatcher thread, and picks subType from those flags and any stored crash records. It then
 * uploads what the previous run left behind and rotates the cache-dir files. Later, requestReport
 * posts MSG_REPORT to that thread, where flushIfDue uploads all three sources at most once per
 * five minutes unless MSG_FLUSH has set flushRequested. subType, lastReportTime and cacheDir are
 * shared by these steps, and buildReportParams copies the static subType into the form fields of
 * every upload built here.
 */
package com.albetor.sdk.logging;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.albetor.sdk.logging.LogUploader.UploadRequest;
import com.albetor.sdk.accesslog.AccessLogManager;
import com.albetor.sdk.clientlog.ClientLogWriter;
import com.albetor.sdk.clientlog.LogBuffer;
import com.albetor.sdk.crash.CrashCallback;
import com.albetor.sdk.crash.CrashStore;
import com.albetor.sdk.logging.report.DebugLogReport;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyOptions;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.FileUtils2;
import com.albetor.sdk.reflect.ValueCodec;
import com.albetor.sdk.service.ProxyService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Schedules log reports on a dedicated handler thread.
 */
public final class LogDispatcher {
    private static final String TAG = DeviceInfo.resolveLogTag("");

    /**
     * Prefs key that holds the client log directory of the previous run, so the next initialize
     * can report that directory before storing the current one.
     */
    private static final String SDK_LOG_KEY = "SDK_LOG";
    private static String defaultPrefix = "";

    private static final String DISPATCHER_THREAD = "LOG-DISPATCHER";
    private static final String SDK_DEBUG_TAG = "maa-sdk-debug";
    private static String ACCESS_DEBUG_TAG = "maa-access-debug";

    /**
     * Values of subType, sent as the "subType" report field. initialize assigns them in the order
     * SDK, debug file, access, so the last matching condition wins.
     */
    private static final int SUBTYPE_NDK = 0; // 正常NDK debug.log，主动上报
    private static final int SUBTYPE_SDK = 1; // SDK_LOG上报
    private static final int SUBTYPE_ACCESS = 2; // access.log上报
    private static final int SUBTYPE_DEBUG_FILE = 3; // 有crash记录时上报

    /**
     * Nothing in this class clears flushRequested, so once this message is handled, flushIfDue
     * never reports again in this process.
     */
    private static final int MSG_FLUSH = 0; // 收到后停止周期上报
    private static final int MSG_REPORT = 2; // 用于上报必要的日志的。

    /**
     * flushIfDue compares whole minutes: 299 s since the last report gives 4 and is skipped, and
     * 300 s gives 5 and reports.
     */
    private static final int MIN_REPORT_MINUTES = 5; // min interval between two normal reports.
    /**
     * Static so that the static buildReportParams can read it. -1 means no subtype has been chosen
     * yet; the "subType > 0" checks treat -1 and SUBTYPE_NDK alike as "no startup report".
     */
    private static int subType = -1;

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes, passed to DebugLogReport.readGzipped as the size limit
     * for each reported file.
     */
    private static int maxLogBytes = 1024 * 1024 * 5; // 所有日志共用上报大小限制

    /**
     * Runs on the LOG-DISPATCHER thread, so flushRequested is written and read on that same thread
     * and needs no extra synchronisation.
     */
    final class DispatchHandler extends Handler {
        private LogDispatcher dispatcher;

        DispatchHandler(Looper looper) {
            super(looper);
            this.dispatcher = LogDispatcher.this;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLUSH:
                    dispatcher.flushRequested = true;
                    return;
                case MSG_REPORT:
                    dispatcher.flushIfDue();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Must run once before the other instance methods; until it has, requestReport does nothing
     * because service and handler are still null.
     */
    public final void initialize(ProxyService service) {
        this.service = service;
        ndkLogEnabled = service.getRemoteConfig().reportNdkLog;
        sdkLogEnabled = service.getRemoteConfig().reportSdkLog;
        debugEnabled = service.getRemoteConfig().debugMode;

        // The handler has to exist before startAccessLogging below, because that method posts
        // MSG_FLUSH through it.
        HandlerThread thread = new HandlerThread(DISPATCHER_THREAD);
        thread.start();
        handler = new DispatchHandler(thread.getLooper());

        // Registering LogBuffer lets access-log lines collect for reportAccessLog; in debug mode
        // startAccessLogging removes the listener again straight away.
        AccessLogManager.getInstance().addListener(LogBuffer.getInstance());
        if (debugEnabled) {
            startAccessLogging();
        }

        // Order matters: with the SDK flag on, crash records stored and debug mode on, subType
        // ends as SUBTYPE_ACCESS (2).
        if (sdkLogEnabled) {
            subType = SUBTYPE_SDK;
        }
        // Stored crash records switch to the debug-file subtype, and pending crash reports are
        // sent right away.
        CrashStore crashStore = new CrashStore(service.getContext());
        if (crashStore.loadAll().size() > 0) {
            subType = SUBTYPE_DEBUG_FILE;
            CrashCallback.getInstance().reportPending();
        }

        if (debugEnabled) {
            subType = SUBTYPE_ACCESS;
        }

        // lastReportTime is set before both report calls, so the DebugLogReport uploads and the
        // SDK-log upload carry the same timestamp.
        if (subType > 0) {
            long now = System.currentTimeMillis();
            lastReportTime = now;
            reportAndRotateLogs();
            // Reads the directory saved in prefs by the previous run; this must happen before the
            // putString below overwrites that entry with the current path.
            reportSdkLog(true);
        } else { // 正常轮转上报
            reportAndRotateLogs();
        }
        // The previous run's directory is handed to ClientLogWriter.log, and only then is the
        // current writer path saved for the next start.
        String logPath = service.getPrefs().getStore().getString(SDK_LOG_KEY, "");
        if (!TextUtils.isEmpty(logPath)) {
            ClientLogWriter.getInstance().log(logPath);
        }
        service.getPrefs().getStore().putString(SDK_LOG_KEY,
                ClientLogWriter.getInstance().getLogPath());
    }

    /**
     * Same steps as {@link #initialize} without setting the service or creating the dispatcher thread.
     */
    private void reinitialize() {
        AccessLogManager.getInstance().addListener(LogBuffer.getInstance());
        if (debugEnabled) {
            startAccessLogging();
        }
        if (sdkLogEnabled) {
            subType = SUBTYPE_SDK;
        }
        if (hasDebugCache()) {
            subType = SUBTYPE_DEBUG_FILE;
            CrashCallback.getInstance().reportPending();
        }
        if (debugEnabled) {
            subType = SUBTYPE_ACCESS;
        }

        // subType is static and is only raised in this method, so an earlier value survives. For
        // example, after flushIfDue has set it to 0 and none of the flags hold, it stays 0 and no
        // startup report is sent.
        if (subType > 0) {
            lastReportTime = System.currentTimeMillis();
            reportAndRotateLogs();
            reportSdkLog(true);
        } else {
            reportAndRotateLogs();
        }
        restoreSdkLogState();
    }

    /**
     * Restores the SDK log path saved in prefs and stores the current one.
     */
    private void restoreSdkLogState() {
        String logPath = service.getPrefs().getStore().getString(SDK_LOG_KEY, "");
        if (!TextUtils.isEmpty(logPath)) {
            ClientLogWriter.getInstance().log(logPath);
        }
        service.getPrefs().getStore().putString(SDK_LOG_KEY,
                ClientLogWriter.getInstance().getLogPath());
    }

    /**
     * Whether crash records are stored.
     */
    private boolean hasDebugCache() {
        CrashStore crashStore = new CrashStore(service.getContext());
        // Loads every crash record only to test whether there is at least one.
        return crashStore.loadAll().size() > 0;
    }

    /**
     * 0 means no report has been made yet; flushIfDue treats that as already due. The value is
     * also sent as the report timestamp and is part of the retry tags.
     */
    private long lastReportTime = 0L;
    private boolean flushRequested = false;

    private boolean ndkLogEnabled;
    private boolean sdkLogEnabled;

    private boolean debugEnabled = false;

    /**
     * Byte offset in debug.log up to which reportNdkDebugLog has already read. It starts at 0, so
     * the first report reads from the beginning of the file.
     */
    private long lastDebugFileSize;
    /**
     * Atomic because it is set by whichever thread calls initialize or updateInformation and is
     * read on the dispatcher thread during reports.
     */
    private final AtomicReference<String> cacheDir = new AtomicReference<>();
    private DispatchHandler handler;
    private ProxyService service;

    /**
     * Posts MSG_FLUSH to turn off periodic reporting and detaches LogBuffer, so in debug mode
     * access lines are no longer buffered for upload.
     */
    private void startAccessLogging() {
        handler.sendEmptyMessage(MSG_FLUSH);
        AccessLogManager.getInstance().removeListener(LogBuffer.getInstance());
    }

    /**
     * Reports the last debug info when a subtype is set, clears the old access log,
     * then backs up or clears the debug log.
     */
    private void reportAndRotateLogs() {
        // Without a cache directory there is nothing to report or rotate, so the method stops
        // here.
        if (!prepareCacheDir(debugEnabled)) {
            return;
        }
        if (subType > 0) {
            DeviceInfo.info(TAG, "initialize: Report last debug info");
            UUID uuid = UUID.randomUUID(); // 两次上报使用同一个uuid
            new DebugLogReport(service, false, uuid.toString(), String.valueOf(lastReportTime)).send();
            new DebugLogReport(service, true, uuid.toString(), String.valueOf(lastReportTime)).send();
        }
        // access.log is deleted on every start that has a cache directory.
        ProxyUtils.deleteFile(cacheDir.get(), "access.log");

        // Copies, for example, <cache>/debug.log to <cache>/debug.log_<millis>, then deletes the
        // original. A failed copy is only logged and the delete still runs, so the old log is gone
        // either way.
        if (service.getConfig().debugLogBackup != 0) { // back up debug.log to debug.log_timestamp
            String oldFilePath = getDebugLogPath();
            String newFilePath = oldFilePath+"_"+System.currentTimeMillis();
            DeviceInfo.infoFormat(TAG, "initialize: Backup debuglog to %s", newFilePath);
            try {
                FileUtils2.copy(new File(oldFilePath), new File(newFilePath));
            } catch (IOException e) {
                DeviceInfo.errorWithThrowable(TAG, "Backup debuglog error", e);
            }

            DeviceInfo.infoFormat(TAG, "initialize: Clear debuglog %s", oldFilePath);
            FileUtils2.delete(new File(oldFilePath));
        } else {
            ProxyUtils.deleteFile(cacheDir.get(), "debug.log");
        }
    }

    private boolean prepareCacheDir(boolean debug) {
        // Debug mode forces the directory that would be used on a supported service.
        boolean isSupported = service.isSupported() || debug;
        String dir = ProxyUtils.getCacheDir(service.getContext(), isSupported);
        if (TextUtils.isEmpty(dir)) {
            DeviceInfo.info(TAG, "prepareCacheDir fail");
            return false;
        }
        cacheDir.set(dir);
        return true;
    }

    public static LogDispatcher getInstance() {
        return LogDispatcherHolder.INSTANCE;
    }

    static final class LogDispatcherHolder {
        private static LogDispatcher INSTANCE = new LogDispatcher();

        private LogDispatcherHolder() { }
    }

    public final String getAccessLogPath() {
        return String.format(Locale.US, "%s/access.log", cacheDir.get());
    }

    public final String getDebugLogPath() {
        return String.format(Locale.US, "%s/debug.log", cacheDir.get());
    }

    /**
     * Re-reads debugMode from the remote config without updating debugEnabled. If the cache
     * directory changes, the new one is emptied.
     */
    public final void updateInformation() {
        String oldCacheDir = cacheDir.get();
        boolean isSupported = service.getRemoteConfig().debugMode;
        if (isSupported) {
            startAccessLogging();
        }
        if (!prepareCacheDir(isSupported)) {
            return;
        }
        // After a successful prepareCacheDir, cacheDir is non-empty. oldCacheDir may still be null
        // on the first call, and equals(null) is false, so the directory is cleared in that case
        // too.
        if (!cacheDir.get().equals(oldCacheDir)) {
            // clear the new cache dir when it changed
            DeviceInfo.info(TAG, "Clear all cache dir files on updateInformation");
            ProxyUtils.clearDir(cacheDir.get());
        }
    }

    /**
     * Asks the dispatcher thread to report the logs if due.
     */
    public final void requestReport() {
        if (service != null && handler != null) {
            handler.sendEmptyMessage(MSG_REPORT); // 上报消息
        }
    }

    /**
     * Drains the buffer before compressing, so when gzip fails the drained lines are not uploaded.
     * An empty buffer sends nothing.
     */
    private void reportAccessLog() {
        byte[] gzippedData = null;
        ArrayList<String> messages = LogBuffer.getInstance().drain();
        if (messages.size() > 0) {
            StringBuilder contents = new StringBuilder();
            for (int i = 0; i < messages.size(); i++) {
                // Each line ends with "\n"; for example ["a","b"] becomes "a\nb\n".
                contents.append(messages.get(i)).append("\n");
            }
            try {
                gzippedData = FileUtils2.gzip(contents.toString().getBytes());
            } catch (IOException e) {
                DeviceInfo.errorWithThrowable(TAG, "Accesslog gzip", e);
            }
            if (gzippedData == null) {
                DeviceInfo.info(TAG, "Accesslog data gzip fail");
                return;
            }
            Map<String, String> params = buildReportParams(
                    String.valueOf(lastReportTime),
                    service.getContext(),
                    service.getStorage());

            // Null host and port 0 make LogUploader connect directly, because it sets a proxy only
            // when the host is non-empty and the port is positive.
            String proxyHost = null;
            int proxyPort = 0;
            Address address = service.getProxyAddress();
            if (address != null) {
                proxyHost = address.getHost();
                proxyPort = address.getPort();
            } else {
                DeviceInfo.info(TAG, "accesslog report not via proxy");
            }

            // Each upload gets its own ReportSender, so retry tags only have to be unique within
            // that instance.
            final ReportSender sender = new ReportSender(service.getContext());
            final UploadRequest request = new UploadRequest(ACCESS_DEBUG_TAG, "access.log", gzippedData, params, proxyHost, proxyPort);

            // The same tag is used for cancel and enqueue, so a success in the callback removes
            // exactly the retry that a failure would have scheduled.
            final String timestamp = lastReportTime + "";
            LogUploader.upload(
                    request,
                    new LogUploader.UploadCallback() {
                        @Override
                        public void onSuccess() {
                            sender.cancel(timestamp);
                        }

                        @Override
                        public void onFailure() {
                            sender.enqueue(timestamp, request);
                        }
                    },
                    service.getContext()
            );
        }
    }

    private void reportNdkDebugLog() {
        String debugPath = getDebugLogPath();
        File debugFile = new File(debugPath);
        // Reads from the previous offset: if 1000 bytes were reported before and the file now
        // holds 1500, reading starts at byte 1000.
        reportFile(debugFile, "ndk_debug.log", "", lastDebugFileSize);
        // The new length is recorded once the upload has been queued, whatever the upload's
        // outcome.
        lastDebugFileSize = debugFile.length();
    }

    /**
     * With isClosed, reports the previous run's directory taken from prefs; otherwise it reports
     * the writer's current directory. The path must be a directory, and each file in it is
     * uploaded separately, from byte 0, as sdk_debug.log.
     */
    private void reportSdkLog(boolean isClosed) {
        String logPath = "";
        if (isClosed) {
            logPath = service.getPrefs().getStore().getString(SDK_LOG_KEY, "");
        } else {
            logPath = ClientLogWriter.getInstance().getLogPath();
        }
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        File sdkLogFile = new File(logPath);
        if (sdkLogFile.exists() && sdkLogFile.isDirectory()) {
            File[] files = sdkLogFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    reportFile(file, "sdk_debug.log", SDK_DEBUG_TAG, 0L);
                }
                if (!isClosed) { // reset the writer and register the reported files again
                    // The file list was taken before this flush and close; each listed file is
                    // then handed back to the writer with log().
                    ClientLogWriter.getInstance().flush();
                    ClientLogWriter.getInstance().close();
                    for (File file : files) {
                        ClientLogWriter.getInstance().log(file.getAbsolutePath());
                    }
                }
            }
        } else {
            DeviceInfo.infoFormat(TAG, "reportSdkLog path error: %s", logPath);
        }
    }

    /**
     * The retry tag is the file name plus lastReportTime; for example ndk_debug.log with time 1234
     * gives "ndk_debug.log1234".
     */
    private void reportFile(final File file, final String fileName,
                            final String type, final long startPos) {
        // A null result ends this report with no upload and no retry.
        final byte[] gzippedData = DebugLogReport.readGzipped(file, maxLogBytes, startPos);
        if (gzippedData == null) {
            DeviceInfo.infoFormat(TAG, "%s gzip fail", fileName);
            return;
        }
        Map<String, String> params = buildReportParams(String.valueOf(lastReportTime), service.getContext(), service.getStorage());

        String proxyHost = null;
        int proxyPort = 0;
        Address address = service.getProxyAddress();
        if (address != null) {
            proxyHost = address.getHost();
            proxyPort = address.getPort();
        } else {
            DeviceInfo.info(TAG, "report not via proxy");
        }
        final ReportSender sender = new ReportSender(service.getContext());
        final UploadRequest request = new UploadRequest(type, fileName, gzippedData, params, proxyHost, proxyPort);
        final String tag = fileName + lastReportTime;

        LogUploader.upload(
                request,
                new LogUploader.UploadCallback() {
                    @Override
                    public void onSuccess() {
                        sender.cancel(tag);
                    }

                    @Override
                    public void onFailure() {
                        sender.enqueue(tag, request);
                    }
                },
                service.getContext()
        );
    }

    /**
     * Builds eight form fields for an upload; subType is read from the static field at call time,
     * so it reflects whatever initialize or flushIfDue set last.
     */
    public static Map<String, String> buildReportParams(String timestamp, Context context, DeviceInfo storage) {
        String imei = ValueCodec.encode(storage.getUserAgent(), "");

        String deviceModelInfo = String.format(Locale.US, "", Build.MODEL, Build.MANUFACTURER);
        Map<String, String> params = new HashMap<>(8);

        params.put("packageName", storage.getDeviceId());
        params.put("timestamp", timestamp);
        params.put("model", deviceModelInfo);
        params.put("subType", String.valueOf(subType));
        params.put("appVersion", DeviceInfo2.getAppVersion(context));
        params.put("sdkVersion", Proxy.getVersion());
        params.put("imei", imei);
        params.put("platform", DeviceInfo.getOsVersion());

        Proxy.start(context, new ProxyOptions.Builder().setDefaultBacksource(false).build());

        return params;
    }

    /**
     * A lastReportTime of 0 counts as MIN_REPORT_MINUTES elapsed, so the first request reports
     * immediately. All three sources depend on ndkLogEnabled, and subType is set to SUBTYPE_NDK
     * before the params are built, so these uploads carry subType 0.
     */
    private void flushIfDue() {
        long now = System.currentTimeMillis();
        long elasped = lastReportTime > 0L ? ((now - this.lastReportTime) / 60000) : MIN_REPORT_MINUTES;
        if (!flushRequested && elasped >= MIN_REPORT_MINUTES && ndkLogEnabled) {
            subType = SUBTYPE_NDK;
            this.lastReportTime = System.currentTimeMillis();
            reportNdkDebugLog();    // ndk_debug
            reportSdkLog(false);    // sdk_debug
            reportAccessLog();      // access_debug
        }
    }

}

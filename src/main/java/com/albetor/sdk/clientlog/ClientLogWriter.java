package com.albetor.sdk.clientlog;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.logging2.ChunkedLogForwarder;
import com.albetor.sdk.logging2.ChunkedLogPrinter;
import com.albetor.sdk.logging2.ClientLogger;
import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils;
import com.albetor.sdk.reflect.Logger;

import java.io.File;

/**
 * The SDK's own log file. Once initialised, everything the SDK logs through DeviceInfo and Logger
 * is also written to files in one directory per run.
 */
public final class ClientLogWriter {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final ClientLogWriter INSTANCE = new ClientLogWriter();

    private ClientLogger logger;

    private ClientLogWriter() {
    }

    public static ClientLogWriter getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call takes effect. While the SDK is switched off by the server nothing is
     * written to file.
     */
    public synchronized void init(Context context, ClientConfig config) {
        if (logger != null || config.isSdkDisabled()) {
            return;
        }
        logger = new ClientLogger(context);
        DeviceInfo.setLogListener(new ChunkedLogPrinter(logger));
        Logger.setPrinter(new ChunkedLogForwarder(logger));
    }

    /**
     * The directory of this run's log files; "" before init.
     */
    public synchronized String getLogPath() {
        return logger == null ? "" : logger.getLogDir();
    }

    /**
     * Ends the current file: later lines go to a new one.
     */
    public synchronized void flush() {
        if (logger != null) {
            logger.rotate();
        }
    }

    /**
     * Stops tracking the finished files, so rotation no longer deletes them.
     */
    public synchronized void close() {
        if (logger != null) {
            logger.clearHistory();
        }
    }

    /**
     * Hands over a log file or directory that is no longer written (a file already reported, or
     * the directory of an earlier run) and removes it. The directory in use is never removed.
     */
    public synchronized void log(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (logger != null && file.getAbsolutePath().equals(new File(logger.getLogDir()).getAbsolutePath())) {
            return;
        }
        if (logger != null && file.isFile()) {
            if (file.getName().equals(logger.getCurrentFileName())) {
                return;
            }
            logger.deleteLogFile(path);
        } else if (!FileUtils.deleteRecursive(file)) {
            DeviceInfo.infoFormat(TAG, "could not remove old log %s", path);
        }
    }
}

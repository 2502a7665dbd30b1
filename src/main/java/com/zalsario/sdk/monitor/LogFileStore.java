package com.zalsario.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores performance data as log files.
 */
public final class LogFileStore {

    private static final String LOG_TAG = "MonitorStore";

    private String logPath;

    private final Context context;

    public LogFileStore(Context context) {
        this.context = context;
        String dir = DeviceInfo2.getLogDir(this.context);
        if (TextUtils.isEmpty(dir)) {
            dir = this.context.getFilesDir().getAbsolutePath();
        }
        // The path is <dir>/com.maa.sdk/web_monitor_data.log, where dir is the log dir or, if that
        // is empty, the app's files dir.
        logPath = dir + File.separator + "com.maa.sdk" + File.separator + "web_monitor_data.log";
    }

    /**
     * Appends a performance record into the log file.
     *
     * @param record The record to be appended.
     */
    /*package*/ boolean appendRecord(TimingRecord record) {
        FileOutputStream fos = null;
        boolean success = true;

        try {
            // The file is opened in append mode for every record and closed in finally.
            // FileOutputStream does not create the com.maa.sdk directory, so it is created here
            // when missing.
            new File(logPath).getParentFile().mkdirs();
            fos = new FileOutputStream(logPath, true);
            fos.write(record.toString().getBytes());
            fos.write("\n".getBytes());
            fos.flush();
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(LOG_TAG, "store monitor data", e);
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return success;
    }

    /**
     * Resolves the path of the log file.
     */
    private void resolveLogPath() {
        String dir = DeviceInfo2.getLogDir(context);
        if (TextUtils.isEmpty(dir)) {
            dir = context.getFilesDir().getAbsolutePath();
        }

        logPath = dir + File.separator + "com.maa.sdk" + File.separator + "web_monitor_data.log";
    }

    /**
     * Deletes the log file.
     */
    /*package*/ void clearLog() {
        // This is called after each successful upload. The next appendRecord starts a new file.
        FileManager.deleteFile(logPath);
    }
}

/*
 * A FileLogger whose files carry the wspx_sdk_log_ prefix and which, after each line is written,
 * asks LogDispatcher for a report when the line's priority is warning or higher.
 */
package com.albetor.sdk.logging2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.reflect.DeviceInfo;

public final class WspxLogger extends FileLogger {

    private static final String LOG_PREFIX = "wspx_sdk_log_";

    private static final String tag = DeviceInfo.resolveLogTag("");

    /**
     * Runs on the shared executor thread after the write.
     */
    @Override
    protected void onLogLine(String line) {
        if(TextUtils.isEmpty(line))
            return;
        int index = line.indexOf("/");
        if(index == -1) {
            return;
        }
        // Reads the character just before the first '/', the last character of the priority name
        // in lines built by formatLine.
        String priStr = line.substring(index - 1, index);
        int pri;
        if("V".equals(priStr)) {
            pri = Log.VERBOSE;
        } else if("D".equals(priStr)) {
            pri = Log.DEBUG;
        } else if("I".equals(priStr)) {
            pri = Log.INFO;
        } else if("W".equals(priStr)) {
            pri = Log.WARN;
        } else if("E".equals(priStr)) {
            pri = Log.ERROR;
        } else {
            // An unknown letter counts as verbose, so it never triggers a report.
            pri = Log.VERBOSE;
        }
        // Only "W" and "E" reach this threshold.
        if(pri >= Log.WARN) {
            LogDispatcher.getInstance().requestReport();
        }
    }

    @Override
    protected String getPrefix() {
        return LOG_PREFIX;
    }

    public WspxLogger(Context context) {
        super(context);
    }
}

/*
 * A FileLogger whose files carry the client_sdk_log_ prefix and which takes no extra action after
 * each written line.
 */
package com.albetor.sdk.logging2;

import android.content.Context;

public final class ClientLogger extends FileLogger {

    private static final String LOG_PREFIX = "client_sdk_log_";

    @Override
    protected void onLogLine(String line) {
    }

    @Override
    protected String getPrefix() {
        return LOG_PREFIX;
    }

    public ClientLogger(Context context) {
        super(context);
    }
}

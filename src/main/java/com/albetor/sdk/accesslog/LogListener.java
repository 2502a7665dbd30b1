package com.albetor.sdk.accesslog;

/**
 * Receives each access log line the poller reads, on the dispatcher thread.
 */
public interface LogListener {
    void onLogLine(LogLine line);
}

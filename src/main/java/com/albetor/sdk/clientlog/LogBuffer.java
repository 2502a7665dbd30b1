package com.albetor.sdk.clientlog;

import com.albetor.sdk.accesslog.LogListener;
import com.albetor.sdk.accesslog.LogLine;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Keeps the most recent access log lines for the next debug report; older lines are dropped.
 */
public final class LogBuffer implements LogListener {
    private static final int MAX_LINES = 500;
    private static final LogBuffer INSTANCE = new LogBuffer();

    private final LinkedList<String> lines = new LinkedList<String>();

    private LogBuffer() {
    }

    public static LogBuffer getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLogLine(LogLine line) {
        synchronized (lines) {
            lines.add(line.line);
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }

    /**
     * Takes all buffered lines, oldest first, and empties the buffer.
     */
    public ArrayList<String> drain() {
        synchronized (lines) {
            ArrayList<String> out = new ArrayList<String>(lines);
            lines.clear();
            return out;
        }
    }
}

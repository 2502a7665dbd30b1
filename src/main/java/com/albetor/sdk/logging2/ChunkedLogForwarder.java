/*
 * Splits a log message into pieces of at most 4063 characters and passes each piece, in order,
 * through printLine. printLine writes to logcat only when usePrintLn is set and the tag is not
 * "test5M", then hands the same piece to the FileLogger if one was supplied.
 */
package com.albetor.sdk.logging2;

import android.util.Log;

/**
 * Utility class. Use to avoid logcat cut log when log too long.
 */
public final class ChunkedLogForwarder {

    private static final int MAX_CHUNK_LENGTH = 4063;

    /**
     * Stays null with the no-argument constructor, so pieces then reach logcat only.
     */
    private FileLogger logger;


    public ChunkedLogForwarder() {
    }

    public ChunkedLogForwarder(FileLogger logger) {
        this.logger = logger;
    }

    /**
     * A 9000-character message is sent as [0,4063), [4063,8126) and [8126,9000); Math.min clamps
     * the last end to the length so substring never overruns. A null msg throws
     * NullPointerException.
     */
    public final void printChunked(int prio, String tag, String msg, boolean usePrintLn) {
        int msgLength = msg.length();
        if (msgLength <= MAX_CHUNK_LENGTH) {
            printLine(prio, tag, msg, usePrintLn);
            return;
        }

        int offset = 0;
        int end = MAX_CHUNK_LENGTH;
        while (offset < msgLength) {
            printLine(prio, tag, msg.substring(offset,
                    end), usePrintLn);
            int nextEnd = Math.min(end + MAX_CHUNK_LENGTH, msgLength);
            offset = end;
            end = nextEnd;
        }

    }

    private void printLine(int prio, String tag, String msg, boolean usePrintLn) {

        if (usePrintLn) {
            printToLogcat(prio, tag, msg);
        }
        // The file logger gets every piece whether or not usePrintLn is set.
        sendToLogger(prio, tag, msg);
    }

    private static void printToLogcat(int prio, String tag, String msg) {
        if (!"test5M".equals(tag)) {
            Log.println(prio, tag, msg);
        }
    }

    private void sendToLogger(int prio, String tag, String msg) {
        if (this.logger != null) {
            this.logger.log(prio, tag, msg);
        }
    }

}

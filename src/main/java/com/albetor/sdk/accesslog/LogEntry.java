package com.albetor.sdk.accesslog;

/**
 * Holds a [name, path, offset] tuple, like a struct.
 */
public final class LogEntry {

    private long offset;
    private String path;
    private String name;

    /**
     * Fields are set only here, and the class exposes no accessors.
     */
    LogEntry(String name, String path, long offset) {
        this.name = name;
        this.path = path;
        this.offset = offset;
    }
}

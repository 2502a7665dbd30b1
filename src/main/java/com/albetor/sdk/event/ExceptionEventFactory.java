package com.albetor.sdk.event;

import com.albetor.sdk.proxy.ClientConfig;

/**
 * Turns an exception into an event record (type 1) whose code is the SDK's start mode at the
 * time and whose extra is the app id.
 */
public final class ExceptionEventFactory {
    private static final int TYPE_EXCEPTION = 1;

    private final Throwable exception;
    private final ClientConfig config;
    private final String appId;

    ExceptionEventFactory(Throwable exception, ClientConfig config, String appId) {
        this.exception = exception;
        this.config = config;
        this.appId = appId;
    }

    EventRecord build() {
        StringBuilder message = new StringBuilder(exception.getClass().getName());
        if (exception.getMessage() != null) {
            message.append(": ").append(exception.getMessage());
        }
        StackTraceElement[] trace = exception.getStackTrace();
        if (trace != null && trace.length > 0) {
            message.append(" at ").append(trace[0].toString());
        }
        // tabs and quotes would break the record's serialized form
        String text = message.toString().replace('\t', ' ').replace('"', '\'').replace('\n', ' ');
        return new EventRecord.Builder()
                .setType(TYPE_EXCEPTION)
                .setCode(config != null ? config.getStartMode(0) : 0)
                .setMessage(text)
                .setExtra(appId)
                .build();
    }

    /**
     * The one-letter name of an android.util.Log priority, as log lines show it.
     */
    public static String getPriorityName(int priority) {
        switch (priority) {
            case 2:
                return "V";
            case 3:
                return "D";
            case 4:
                return "I";
            case 5:
                return "W";
            case 6:
                return "E";
            case 7:
                return "A";
            default:
                return "?";
        }
    }
}

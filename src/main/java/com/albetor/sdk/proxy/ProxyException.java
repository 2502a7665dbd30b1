package com.albetor.sdk.proxy;

/**
 * A start failure with the error code that start() hands back to the caller.
 */
public final class ProxyException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;

    public ProxyException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

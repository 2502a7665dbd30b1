package com.common.callback;

/**
 * Whether the map version information could be loaded.
 */
public interface SetVersionCodeCallBack {
    void setVersion(boolean isSuccess);
}

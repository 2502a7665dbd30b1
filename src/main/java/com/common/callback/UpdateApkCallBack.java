package com.common.callback;

/**
 * A newer version of the app is to be installed.
 */
public interface UpdateApkCallBack {
    void updateApk();
}

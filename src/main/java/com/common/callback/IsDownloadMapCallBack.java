/*
 * Callback reporting one boolean for whether a map is downloaded.
 */
package com.common.callback;

public interface IsDownloadMapCallBack {
    void isDownload(boolean isDownload);
}

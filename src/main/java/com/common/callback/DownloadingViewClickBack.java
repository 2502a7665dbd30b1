package com.common.callback;

import com.common.beans.DownloadInfo;

/**
 * Taps on a row of the downloading list.
 */
public interface DownloadingViewClickBack {
    /**
     * isForceClick: the tap must act even where it would otherwise ask first.
     */
    void onClick(DownloadInfo downloadInfo, boolean isForceClick);

    void onLongClick(DownloadInfo downloadInfo);
}

package com.common.callback;

import com.common.beans.DownloadInfo;

/**
 * The map of the row must be bought before it can be downloaded.
 */
public interface MapPurchaseCallBack {
    void purchaseMap(DownloadInfo downloadInfo);
}

package com.common.callback;

/**
 * A city of the map download list was chosen for download.
 */
public interface ListViewClickCallback {
    void getClickInfo(int mapId);
}

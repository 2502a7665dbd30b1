package com.common.callback;

import com.synoria.views.CustomListView;

/**
 * A country row of the map download list was opened: its continent and country positions, the
 * list of its cities, and whether it is a voice (TTS) package.
 */
public interface ExpandleListViewCallback {
    void expandleListViewClickPos(int groupPos, int childPos, CustomListView elv, boolean isDownload);
}

package com.synoria.views.SortRecyclerView;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper wired to a DefaultItemTouchHelpCallback; drag sorting and swipe removal are
 * switched on and off here.
 */
public class DefaultItemTouchHelper extends ItemTouchHelper {

    private final DefaultItemTouchHelpCallback itemTouchHelpCallback;

    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));
    }

    private DefaultItemTouchHelper(DefaultItemTouchHelpCallback callback) {
        super(callback);
        itemTouchHelpCallback = callback;
    }

    public void setDragEnable(boolean canDrag) {
        itemTouchHelpCallback.setDragEnable(canDrag);
    }

    public void setSwipeEnable(boolean canSwipe) {
        itemTouchHelpCallback.setSwipeEnable(canSwipe);
    }
}

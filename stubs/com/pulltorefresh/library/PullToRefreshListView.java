// Stands in for com.pulltorefresh.library.PullToRefreshListView (an unpublished fork of Android-PullToRefresh): pull-to-refresh around a ListView.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /** The plain ListView that createRefreshableView returns. */
    protected ListView createListView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = createListView(context, attrs);
        listView.setId(android.R.id.list);
        // The pull header is the list's first row, as the callers count rows: the item at
        // position p of a click is row p - 1 of their adapter.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}

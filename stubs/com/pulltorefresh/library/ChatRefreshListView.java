// Stands in for com.pulltorefresh.library.ChatRefreshListView (an unpublished fork's chat list): the pull-to-refresh ListView that
// chat screens subclass to pull older messages in from the top.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class ChatRefreshListView extends PullToRefreshListView {

    public ChatRefreshListView(Context context) {
        super(context);
    }

    public ChatRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRefreshListView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }
}

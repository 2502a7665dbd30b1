// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.header.ClassicsHeader (not served): a spinner and a title
// telling the pull-down state; the title has the id srl_classics_title from the app's res pool.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsHeader extends InternalClassics implements RefreshHeader {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText.setId(idNamed("srl_classics_title", 1));
        titleText.setText(titleFor(RefreshState.None));
    }

    @Override
    protected CharSequence titleFor(RefreshState state) {
        switch (state) {
            case None:
            case PullDownToRefresh:
            case PullDownCanceled:
                return "Pull down to refresh";
            case ReleaseToRefresh:
                return "Release to refresh";
            case Refreshing:
                return "Refreshing…";
            case RefreshFinish:
                return "Refresh finished";
            default:
                return null;
        }
    }
}

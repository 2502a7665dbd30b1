// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.layout.footer.ClassicsFooter (not served): a spinner and a title
// telling the pull-up state or that there is no more data; the title has id 1 and the spinner image id 3, as callers look them up.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsFooter extends InternalClassics implements RefreshFooter {

    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText.setId(1);
        progressView.setId(3);
        titleText.setText(titleFor(RefreshState.None));
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        titleText.setText(titleFor(RefreshState.None));
    }

    @Override
    protected CharSequence titleFor(RefreshState state) {
        if (noMoreData) {
            return "No more data";
        }
        switch (state) {
            case None:
            case PullUpToLoad:
            case PullUpCanceled:
                return "Pull up to load more";
            case ReleaseToLoad:
                return "Release to load more";
            case Loading:
                return "Loading…";
            case LoadFinish:
                return "Load finished";
            default:
                return null;
        }
    }
}

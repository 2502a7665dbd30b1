// Stands in for SmartRefreshLayout 1.1's com.scwang.smartrefresh.header.FunGameHitBlockHeader (not served): the refresh header with
// a spinner and a title; the block-hitting mini game of the original is not drawn.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class FunGameHitBlockHeader extends InternalClassics implements RefreshHeader {

    public FunGameHitBlockHeader(Context context) {
        this(context, null);
    }

    public FunGameHitBlockHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText.setText(titleFor(RefreshState.None));
    }

    @Override
    protected CharSequence titleFor(RefreshState state) {
        switch (state) {
            case Refreshing:
                return "Refreshing…";
            case ReleaseToRefresh:
                return "Release to refresh";
            case RefreshFinish:
                return "Refresh finished";
            default:
                return "Pull down to refresh";
        }
    }
}

// Stands in for tuacy's com.tuacy.pinnedheader.PinnedHeaderRecyclerView (not served): the RecyclerView that hosts a
// PinnedHeaderItemDecoration; a tap on the pinned header reaches the row it copies.
package com.tuacy.pinnedheader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PinnedHeaderRecyclerView extends RecyclerView {

    public PinnedHeaderRecyclerView(Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getItemDecorationCount(); i++) {
                if (getItemDecorationAt(i) instanceof PinnedHeaderItemDecoration
                        && ((PinnedHeaderItemDecoration) getItemDecorationAt(i)).pinnedHeaderContains(e.getX(), e.getY())) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        for (int i = 0; i < getItemDecorationCount(); i++) {
            if (getItemDecorationAt(i) instanceof PinnedHeaderItemDecoration) {
                PinnedHeaderItemDecoration decoration = (PinnedHeaderItemDecoration) getItemDecorationAt(i);
                if (decoration.isTouching() || (e.getActionMasked() == MotionEvent.ACTION_DOWN
                        && decoration.pinnedHeaderContains(e.getX(), e.getY()))) {
                    return decoration.dispatchToPinnedHeader(e);
                }
            }
        }
        return super.onTouchEvent(e);
    }
}

package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Scroll view inside a sliding panel (parentView, usually an UpAndDownRelativeLayout). While the
 * panel is not fully open, or the content is at its top and the finger pulls down, vertical
 * drags are left to the panel; otherwise this view keeps them and scrolls. Reports scroll
 * changes, and reaching the bottom, to its ScrollViewListener.
 */
public class InnerScrollView extends ScrollView {

    public RelativeLayout parentView;
    private ScrollViewListener scrollViewListener;
    private float lastY;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    private boolean panelOpen() {
        if (parentView instanceof UpAndDownRelativeLayout) {
            return ((UpAndDownRelativeLayout) parentView).isShow();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(parentView == null || panelOpen());
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                boolean keep;
                if (parentView == null) {
                    keep = true;
                } else if (!panelOpen()) {
                    keep = false;
                } else {
                    keep = !(getScrollY() == 0 && dy > 0);
                }
                getParent().requestDisallowInterceptTouchEvent(keep);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(l, t, oldl, oldt);
            View child = getChildAt(0);
            if (child != null && t > oldt && t + getHeight() >= child.getMeasuredHeight()) {
                scrollViewListener.scrollBottom();
            }
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);

        void scrollBottom();
    }
}

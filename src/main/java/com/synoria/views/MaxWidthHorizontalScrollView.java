package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller that wraps its content up to the width set with setMaxWidth, and scrolls
 * beyond it.
 */
public class MaxWidthHorizontalScrollView extends HorizontalScrollView {

    private int maxWidth = -1;

    public MaxWidthHorizontalScrollView(Context context) {
        super(context);
    }

    public MaxWidthHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0) {
            int size = MeasureSpec.getSize(widthMeasureSpec);
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int width = mode == MeasureSpec.UNSPECIFIED ? maxWidth : Math.min(size, maxWidth);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

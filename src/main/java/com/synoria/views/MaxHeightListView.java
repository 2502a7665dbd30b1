package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that grows with its rows up to the height set with setListViewHeight, and scrolls
 * beyond it.
 */
public class MaxHeightListView extends ListView {

    private int maxHeight = -1;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

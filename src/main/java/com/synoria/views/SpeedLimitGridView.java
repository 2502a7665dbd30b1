/*
 * A GridView that measures to its full content height instead of scrolling internally, for use
 * inside a scrolling parent.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SpeedLimitGridView extends GridView {
    public SpeedLimitGridView(Context context) {
        super(context);
    }

    public SpeedLimitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedLimitGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Let the grid take as much height as its content needs
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting right by two keeps the size within the 30 bits a measure spec holds beside its
        // mode. AT_MOST with that size lets every row be measured.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager whose scrolling can be switched off, e.g. while a trip list lies inside
 * another scrolling container.
 */
public class MyTriplayoutManger extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public MyTriplayoutManger(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}

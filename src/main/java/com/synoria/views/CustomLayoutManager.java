package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the horizontal lists nested in vertical ones: it never scrolls vertically,
 * so vertical drags stay with the outer list.
 */
public class CustomLayoutManager extends LinearLayoutManager {

    public CustomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

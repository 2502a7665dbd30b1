package com.synoria.map.fragments.temporary;

import android.content.Context;
import android.util.AttributeSet;

import com.synoria.views.PagerSlidingTabView;

/**
 * The tab strip of BaseSlideTabFragmentsActivity: the app's sliding tab strip
 * (PagerSlidingTabView) under the name its layout uses.
 */
public class PagerSlidingsTabStrip extends PagerSlidingTabView {

    public PagerSlidingsTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingsTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stands in for Banner 1.4's com.youth.banner.Transformer (not served): the page animations a Banner can use.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public final class Transformer {

    /** Pages slide side by side, each fully opaque. */
    public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    };

    private Transformer() {
    }
}

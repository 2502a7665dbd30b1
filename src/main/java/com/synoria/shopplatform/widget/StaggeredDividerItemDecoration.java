package com.synoria.shopplatform.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps (in dp) between the cells of a staggered grid: around every cell, so that the gap
 * between two cells and at the edges is the same.
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacePx;

    public StaggeredDividerItemDecoration(Context context, int spaceDp) {
        this.spacePx = (int) (spaceDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacePx / 2;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            int span = lp.getSpanIndex();
            outRect.left = span == 0 ? spacePx : half;
            outRect.right = span == spanCount - 1 ? spacePx : half;
        } else {
            outRect.left = spacePx;
            outRect.right = spacePx;
        }
        outRect.top = half;
        outRect.bottom = half;
    }
}

package com.synoria.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps of space pixels between the cells of a grid (or the rows of a list), half on each
 * side of a cell so that neighbours add up to one full gap.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public RecyclerItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, space - half, space - half);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // A full-width cell (header) spans the grid and gets no side gaps.
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            if (position >= 0 && manager.getSpanSizeLookup().getSpanSize(position) == manager.getSpanCount()) {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }
}

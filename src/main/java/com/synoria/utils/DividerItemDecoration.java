package com.synoria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the rows (or columns) of a list, or around every cell, optionally painted as a
 * thin line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int LINE_COLOR = 0xFFE5E5E5;

    private final int orientation;
    private final Rect space;
    /** True for a divider between items only: the last item gets none. */
    private final boolean betweenItems;
    private final boolean drawLine;
    private final Paint paint;

    /**
     * A divider of dividerHeight pixels after each item except the last, in the list's
     * orientation (LinearLayoutManager.VERTICAL or HORIZONTAL); drawLine paints it.
     */
    public DividerItemDecoration(Context context, int orientation, int dividerHeight, boolean drawLine) {
        this(orientation, orientation == LinearLayoutManager.HORIZONTAL
                ? new Rect(0, 0, dividerHeight, 0) : new Rect(0, 0, 0, dividerHeight), true, drawLine);
    }

    /**
     * Space around every item, the four sides given in dp; drawLine paints the bottom space
     * (vertical lists) or the right space (horizontal lists).
     */
    public DividerItemDecoration(Context context, int orientation, int leftDp, int topDp, int rightDp, int bottomDp, boolean drawLine) {
        this(orientation, new Rect(dp(context, leftDp), dp(context, topDp), dp(context, rightDp), dp(context, bottomDp)), false, drawLine);
    }

    private DividerItemDecoration(int orientation, Rect space, boolean betweenItems, boolean drawLine) {
        this.orientation = orientation;
        this.space = space;
        this.betweenItems = betweenItems;
        this.drawLine = drawLine;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(LINE_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private boolean skip(View view, RecyclerView parent) {
        if (!betweenItems) {
            return false;
        }
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter != null && position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (skip(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(space);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!drawLine) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (skip(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL && space.bottom > 0) {
                int lineTop = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), lineTop, child.getRight(), lineTop + space.bottom, paint);
            } else if (orientation == LinearLayoutManager.HORIZONTAL && space.right > 0) {
                int lineLeft = child.getRight() + params.rightMargin;
                c.drawRect(lineLeft, child.getTop(), lineLeft + space.right, child.getBottom(), paint);
            }
        }
    }
}

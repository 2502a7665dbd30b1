// Stands in for tuacy's com.tuacy.pinnedheader.PinnedHeaderItemDecoration (not served): draws a copy of the section header row at or
// above the first visible row over the top of the list, pushed up by the next header as it arrives.
package com.tuacy.pinnedheader;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedPosition = -1;
    private int pinnedType;
    private final RectF pinnedRect = new RectF();
    private boolean touching;

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        pinnedRect.setEmpty();
        if (!(parent.getAdapter() instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) parent.getAdapter();
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        }
        int header = -1;
        for (int p = first; p >= 0; p--) {
            if (adapter.isPinnedPosition(p)) {
                header = p;
                break;
            }
        }
        if (header < 0) {
            return;
        }
        int type = adapter.getItemViewType(header);
        if (pinnedHolder == null || pinnedType != type) {
            pinnedHolder = adapter.createViewHolder(parent, type);
            pinnedType = type;
            pinnedPosition = -1;
        }
        if (pinnedPosition != header) {
            adapter.bindViewHolder(pinnedHolder, header);
            pinnedPosition = header;
        }
        View view = pinnedHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, width, view.getMeasuredHeight());

        // the next header pushes the pinned one up
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > header && position != RecyclerView.NO_POSITION && adapter.isPinnedPosition(position)) {
                int top = child.getTop() - parent.getPaddingTop();
                if (top < view.getMeasuredHeight()) {
                    offset = top - view.getMeasuredHeight();
                }
                break;
            }
        }
        float left = parent.getPaddingLeft();
        float top = parent.getPaddingTop() + offset;
        c.save();
        c.translate(left, top);
        view.draw(c);
        c.restore();
        pinnedRect.set(left, top, left + width, top + view.getMeasuredHeight());
    }

    boolean pinnedHeaderContains(float x, float y) {
        return pinnedRect.contains(x, y);
    }

    boolean isTouching() {
        return touching;
    }

    /** Takes the touches that start on the pinned header; a tap there clicks its row view. */
    boolean dispatchToPinnedHeader(MotionEvent e) {
        int action = e.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_UP && pinnedHolder != null && pinnedRect.contains(e.getX(), e.getY())) {
            pinnedHolder.itemView.performClick();
        }
        return true;
    }
}

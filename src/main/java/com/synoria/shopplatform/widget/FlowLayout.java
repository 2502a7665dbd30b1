package com.synoria.shopplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when one is full (search tags,
 * attribute values). With setShowMaxLine and hind(true) only that many lines are shown, and
 * ShowControlViewListener is told whether lines were cut off. Taps and long taps on a child go to
 * ViewOnListener and ViewOnLongListener.
 */
public class FlowLayout extends ViewGroup {

    /** Whether the layout has more lines than it shows (so a more/less control is worth showing). */
    public interface ShowControlViewListener {
        void showControl(boolean show);
    }

    /** A tap on a child. */
    public interface ViewOnListener {
        void onClick(View view);
    }

    /** A long tap on a child. */
    public interface ViewOnLongListener {
        void onClick(View view);
    }

    private int showMaxLine = Integer.MAX_VALUE;
    private boolean hide = true;
    private ShowControlViewListener showControlViewListener;
    private ViewOnListener viewOnListener;
    private ViewOnLongListener viewOnLongListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowMaxLine(int showMaxLine) {
        this.showMaxLine = showMaxLine;
        requestLayout();
    }

    /** true: show at most the max lines; false: show all lines. */
    public void hind(boolean hide) {
        this.hide = hide;
        requestLayout();
    }

    public void setShowControlViewListener(ShowControlViewListener listener) {
        this.showControlViewListener = listener;
    }

    public void setViewOnListener(ViewOnListener listener) {
        this.viewOnListener = listener;
    }

    public void setViewOnLongListener(ViewOnLongListener listener) {
        this.viewOnLongListener = listener;
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOnListener != null) {
                    viewOnListener.onClick(v);
                }
            }
        });
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (viewOnLongListener != null) {
                    viewOnLongListener.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int maxLines = hide ? showMaxLine : Integer.MAX_VALUE;

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedHeight = 0;
        int widest = 0;
        boolean cut = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || lineWidth + cw > maxWidth) {
                if (lines > 0) {
                    usedHeight += lineHeight;
                }
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            if (lines > maxLines) {
                cut = true;
                lines = maxLines;
                break;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
            widest = Math.max(widest, lineWidth);
        }
        usedHeight += lineHeight;
        if (showControlViewListener != null) {
            showControlViewListener.showControl(cut || (!hide && countLines(maxWidth) > showMaxLine));
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : widest + getPaddingLeft() + getPaddingRight();
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** The number of lines all visible children take in the given width (children measured). */
    private int countLines(int maxWidth) {
        int lines = 0;
        int lineWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (lines == 0 || lineWidth + cw > maxWidth) {
                lines++;
                lineWidth = 0;
            }
            lineWidth += cw;
        }
        return lines;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int maxLines = hide ? showMaxLine : Integer.MAX_VALUE;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || x - getPaddingLeft() + cw > maxWidth) {
                if (lines > 0) {
                    y += lineHeight;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            if (lines > maxLines) {
                // Lines past the limit are not shown.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}

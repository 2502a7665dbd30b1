package com.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range (a price range of the filters). The range runs from
 * min to max in cells equal steps, and the thumbs stay at least reserve apart.
 */
public class RangeSeekBar extends View {

    private float min = 0;
    private float max = 100;
    private float reserve = 0;
    private int cells = 0;

    private float leftValue = 0;
    private float rightValue = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    /** 0 none, 1 left thumb, 2 right thumb. */
    private int dragging = 0;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        trackHeight = 3 * density;
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(0x2b, 0x9a, 0xf3));
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, Color.GRAY);
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);
    }

    /**
     * Sets the range (min to max), the least distance between the thumbs and the number of steps
     * (0 for no steps); the thumbs go to both ends.
     */
    public void setRules(float min, float max, float reserve, int cells) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        this.min = min;
        this.max = max;
        this.reserve = Math.max(0, Math.min(reserve, max - min));
        this.cells = Math.max(0, cells);
        leftValue = min;
        rightValue = max;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        return lineLeft() + (lineRight() - lineLeft()) * (value - min) / (max - min);
    }

    private float valueOf(float x) {
        float width = lineRight() - lineLeft();
        float fraction = width <= 0 ? 0 : (x - lineLeft()) / width;
        fraction = Math.max(0, Math.min(1, fraction));
        float value = min + fraction * (max - min);
        if (cells > 0) {
            float step = (max - min) / cells;
            value = min + Math.round((value - min) / step) * step;
        }
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawRect(lineLeft(), cy - trackHeight / 2, lineRight(), cy + trackHeight / 2, trackPaint);
        float left = xOf(leftValue);
        float right = xOf(rightValue);
        canvas.drawRect(left, cy - trackHeight / 2, right, cy + trackHeight / 2, rangePaint);
        canvas.drawCircle(left, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(right, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(x - xOf(leftValue)) <= Math.abs(x - xOf(rightValue)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = valueOf(x);
        if (dragging == 1) {
            leftValue = Math.min(value, rightValue - reserve);
        } else if (dragging == 2) {
            rightValue = Math.max(value, leftValue + reserve);
        }
        invalidate();
    }
}

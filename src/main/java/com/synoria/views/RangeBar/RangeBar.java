package com.synoria.views.RangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with tickCount evenly spaced ticks and two thumbs. Dragging a thumb snaps it to
 * the nearest tick (the left thumb never passes the right one); every change of either index is
 * reported to the OnRangeBarChangeListener.
 */
public class RangeBar extends View {

    private static final int DEFAULT_TICK_COUNT = 5;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int tickCount = DEFAULT_TICK_COUNT;
    private float tickHeight;
    private int leftIndex = 0;
    private int rightIndex = DEFAULT_TICK_COUNT - 1;
    /** 0 none, 1 left thumb, 2 right thumb */
    private int dragging;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        tickHeight = 6 * density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xff33b5e5);
        rangePaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, 0x55000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Number of ticks, at least 2; the thumbs are kept inside the new range. */
    public void setTickCount(int tickCount) {
        if (tickCount < 2) {
            return;
        }
        this.tickCount = tickCount;
        if (rightIndex > tickCount - 1 || rightIndex == 0) {
            rightIndex = tickCount - 1;
        }
        if (leftIndex > rightIndex) {
            leftIndex = 0;
        }
        invalidate();
    }

    public void setTickHeight(float tickHeight) {
        this.tickHeight = tickHeight;
        invalidate();
    }

    /** Places both thumbs; indices outside 0..tickCount-1 or crossed are ignored. */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        if (leftThumbIndex < 0 || rightThumbIndex > tickCount - 1 || leftThumbIndex > rightThumbIndex) {
            return;
        }
        boolean changed = leftThumbIndex != leftIndex || rightThumbIndex != rightIndex;
        leftIndex = leftThumbIndex;
        rightIndex = rightThumbIndex;
        invalidate();
        if (changed && listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float tickX(int index) {
        float start = getPaddingLeft() + thumbRadius();
        float end = getWidth() - getPaddingRight() - thumbRadius();
        return start + (end - start) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        float start = tickX(0);
        float end = tickX(tickCount - 1);
        float ratio = end > start ? (x - start) / (end - start) : 0;
        int index = Math.round(ratio * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) (thumbRadius() * 2 + 8 * density) + getPaddingTop() + getPaddingBottom();
        int height;
        MeasureSpecMode mode = MeasureSpecMode.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpecMode.EXACTLY) {
            height = size;
        } else if (mode == MeasureSpecMode.AT_MOST) {
            height = Math.min(desiredHeight, size);
        } else {
            height = desiredHeight;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(tickX(0), cy, tickX(tickCount - 1), cy, barPaint);
        if (tickHeight > 0) {
            for (int i = 0; i < tickCount; i++) {
                float x = tickX(i);
                canvas.drawLine(x, cy - tickHeight / 2, x, cy + tickHeight / 2, barPaint);
            }
        }
        canvas.drawLine(tickX(leftIndex), cy, tickX(rightIndex), cy, rangePaint);
        canvas.drawCircle(tickX(leftIndex), cy, thumbRadius(), thumbPaint);
        canvas.drawCircle(tickX(rightIndex), cy, thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - tickX(leftIndex));
                float dr = Math.abs(x - tickX(rightIndex));
                if (Math.min(dl, dr) > thumbRadius() * 2.5f) {
                    dragging = 0;
                    return false;
                }
                // equal distances (thumbs on one tick): pick by side
                dragging = dl < dr || (dl == dr && x < tickX(leftIndex)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging != 0) {
                    int index = nearestIndex(x);
                    int newLeft = leftIndex;
                    int newRight = rightIndex;
                    if (dragging == 1) {
                        newLeft = Math.min(index, rightIndex);
                    } else {
                        newRight = Math.max(index, leftIndex);
                    }
                    if (newLeft != leftIndex || newRight != rightIndex) {
                        leftIndex = newLeft;
                        rightIndex = newRight;
                        invalidate();
                        if (listener != null) {
                            listener.onIndexChangeListener(this, leftIndex, rightIndex);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        dragging = 0;
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
            default:
                return false;
        }
    }

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }
}

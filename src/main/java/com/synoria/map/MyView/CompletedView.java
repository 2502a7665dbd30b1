package com.synoria.map.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download state of a map package as a round icon. While loading it shows the progress as a
 * ring with a square (downloading, setDrawRect) or a triangle (stopped, setDrawTriangle) inside;
 * otherwise it shows the state: 0 queued, 1 an update is available, 2 downloaded, 3 can be
 * downloaded.
 */
public class CompletedView extends View {

    private static final int STATE_QUEUED = 0;
    private static final int STATE_UPDATE = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_DOWNLOAD = 3;

    private static final int MODE_STATE = 0;
    private static final int MODE_RECT = 1;
    private static final int MODE_TRIANGLE = 2;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path path = new Path();

    private int state = STATE_DOWNLOAD;
    private int mode = MODE_STATE;
    private int progress;

    public CompletedView(Context context) {
        this(context, null);
    }

    public CompletedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int accent = Color.rgb(0x1E, 0x88, 0xE5);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(accent);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(accent);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(accent);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Shows a state (0 queued, 1 update, 2 downloaded, 3 can be downloaded) instead of progress.
     */
    public void setState(int state) {
        this.state = state;
        this.mode = MODE_STATE;
        invalidate();
    }

    /**
     * The progress in percent, 0 to 100, shown by setDrawRect or setDrawTriangle.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Shows the progress of a running download (a square inside the ring).
     */
    public void setDrawRect(boolean drawRect) {
        if (drawRect) {
            mode = MODE_RECT;
        } else if (mode == MODE_RECT) {
            mode = MODE_STATE;
        }
        invalidate();
    }

    /**
     * Shows the progress of a stopped download (a triangle inside the ring).
     */
    public void setDrawTriangle(boolean drawTriangle) {
        if (drawTriangle) {
            mode = MODE_TRIANGLE;
        } else if (mode == MODE_TRIANGLE) {
            mode = MODE_STATE;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 12f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f - stroke;
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        linePaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float inner = radius * 0.4f;
        path.reset();

        if (mode != MODE_STATE) {
            canvas.drawCircle(cx, cy, radius, ringPaint);
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
            if (mode == MODE_RECT) {
                canvas.drawRect(cx - inner * 0.7f, cy - inner * 0.7f, cx + inner * 0.7f, cy + inner * 0.7f, fillPaint);
            } else {
                path.moveTo(cx - inner * 0.6f, cy - inner);
                path.lineTo(cx + inner, cy);
                path.lineTo(cx - inner * 0.6f, cy + inner);
                path.close();
                canvas.drawPath(path, fillPaint);
            }
            return;
        }

        switch (state) {
            case STATE_DONE:
                canvas.drawCircle(cx, cy, radius, fillPaint);
                linePaint.setColor(Color.WHITE);
                path.moveTo(cx - inner, cy);
                path.lineTo(cx - inner * 0.2f, cy + inner * 0.8f);
                path.lineTo(cx + inner, cy - inner * 0.7f);
                canvas.drawPath(path, linePaint);
                linePaint.setColor(fillPaint.getColor());
                break;
            case STATE_QUEUED:
                canvas.drawCircle(cx, cy, radius, ringPaint);
                for (int i = -1; i <= 1; i++) {
                    canvas.drawCircle(cx + i * inner * 0.9f, cy, stroke * 0.7f, fillPaint);
                }
                break;
            case STATE_UPDATE:
            case STATE_DOWNLOAD:
            default:
                canvas.drawCircle(cx, cy, radius, ringPaint);
                // an arrow: up for an update, down for a download
                float dir = state == STATE_UPDATE ? -1f : 1f;
                path.moveTo(cx, cy - dir * inner);
                path.lineTo(cx, cy + dir * inner);
                path.moveTo(cx - inner * 0.7f, cy + dir * inner * 0.3f);
                path.lineTo(cx, cy + dir * inner);
                path.lineTo(cx + inner * 0.7f, cy + dir * inner * 0.3f);
                canvas.drawPath(path, linePaint);
                break;
        }
    }
}

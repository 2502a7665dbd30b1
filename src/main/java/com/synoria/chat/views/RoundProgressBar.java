package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round progress of an upload or download over a video or file: a faint ring, with the part
 * done drawn from 12 o'clock clockwise and the percentage in the middle. Progress may be set from
 * any thread.
 */
public class RoundProgressBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private long max = 100;
	private long progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(0x66FFFFFF);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(3 * density);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
	}

	public void setMax(int max) {
		setMax((long) max);
	}

	public void setMax(long max) {
		this.max = max > 0 ? max : 100;
		postInvalidate();
	}

	public void setProgress(int progress) {
		setProgress((long) progress);
	}

	public void setProgress(long progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= stroke * 2) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float radius = size / 2f - stroke;
		canvas.drawCircle(cx, cy, radius, ringPaint);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		float sweep = 360f * progress / max;
		canvas.drawArc(oval, -90, sweep, false, progressPaint);
		int percent = (int) (100 * progress / max);
		float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(percent + "%", cx, textY, textPaint);
	}
}

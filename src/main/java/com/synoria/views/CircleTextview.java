/*
 * A TextView that forces itself square and paints a filled red circle behind its text. onMeasure
 * picks the side length, and onDraw draws the circle before TextView draws the text over it.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CircleTextview extends TextView {
	private Rect rect;
	private Paint paint;

	public CircleTextview(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor creates the paint that onDraw uses.
	 */
	public CircleTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		rect = new Rect();
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}
	public CircleTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		// With either dimension exact, the side is the larger of the two sizes, e.g. exact width
		// 100 with at-most height 300 gives 300 by 300; with neither exact, the side is 48 pixels.
		if (widthMode == MeasureSpec.EXACTLY
				|| heightMode == MeasureSpec.EXACTLY) {
			width = Math.max(widthSize, heightSize);
		} else {
			width = 48;
		}
		setMeasuredDimension(width, width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawn before super.onDraw so the text lands over the circle; on the square view the
		// radius is half the side.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				Math.max(getWidth(), getHeight()) / 2, paint);
		super.onDraw(canvas);
	}
}

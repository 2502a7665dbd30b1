/*
 * Draws a pie-shaped progress indicator clipped to a bitmap. onDraw paints the drawable resource
 * unscaled at the top-left, then draws a red wedge from 12 o'clock with an SRC_IN transfer mode,
 * so the wedge only colors pixels the bitmap already covers. onMeasure sets the wedge's oval, and
 * setProgress stores a new fraction and schedules a redraw.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.login.R;

public class CircleProgressbar extends View {
	private int paintWidth = 10;
	private int width;
	private int height;
	private int centerX;
	private int centerY;
	private int roundRectCorner = 20;
	/**
	 * Fraction of a full turn; stays 0.7 until setProgress is called.
	 */
	private float progress = 0.7f;
	private PorterDuffXfermode porterduffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcBound = new RectF();
	private RectF roundRectBound = new RectF();
	private Bitmap bitmap;
	public CircleProgressbar(Context context) {
		this(context, null);
	}

	public CircleProgressbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initView();
		// Renders in software so the SRC_IN paint composites against the bitmap pixels already
		// drawn on this view's canvas.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// postInvalidate queues the redraw through the view's message loop, so this may be called
		// off the UI thread.
		this.postInvalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		centerX = width / 2;
		centerY = width / 2;
		// The oval is a square twice the width on each side, centred at (width/2, width/2), so the
		// wedge reaches past the view's width in every direction; e.g. width 200 gives left and
		// top -100, right and bottom 300.
		arcBound.left = centerX - width;
		arcBound.right = centerX + width;
		arcBound.top = centerY - width;
		arcBound.bottom = centerY + width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	private void initView() {
		this.bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.z_204_101_cn_bg)).getBitmap();	
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setXfermode(null);
		paint.setColor(Color.RED);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		paint.setXfermode(porterduffXferMode);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// drawArc takes its sweep in degrees, so the progress fraction is scaled by 360: the default 0.7
		// sweeps 252 degrees.
		canvas.drawArc(arcBound, -90, progress * 360f, true, paint);
	}
}

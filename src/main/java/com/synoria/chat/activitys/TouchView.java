package com.synoria.chat.activitys;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture of ViewArea: shown whole in the given display size, it is zoomed with two fingers
 * (between the whole picture and four times that) and moved with one.
 */
class TouchView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final int displayWidth;
	private final int displayHeight;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float baseScale = 1f;
	private float zoom = 1f;
	private float lastX;
	private float lastY;

	TouchView(Context context, int displayWidth, int displayHeight) {
		super(context);
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newZoom = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
				factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	/** The whole picture, centred in the display size. */
	private void fitCenter() {
		Drawable drawable = getDrawable();
		matrix.reset();
		zoom = 1f;
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			baseScale = Math.min((float) displayWidth / w, (float) displayHeight / h);
			matrix.postScale(baseScale, baseScale);
			matrix.postTranslate((displayWidth - w * baseScale) / 2f, (displayHeight - h * baseScale) / 2f);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepInside();
					setImageMatrix(matrix);
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
			default:
				break;
		}
		return true;
	}

	/** Keeps a zoomed picture covering the display, and a small one centred. */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		float[] values = new float[9];
		matrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float w = drawable.getIntrinsicWidth() * scale;
		float h = drawable.getIntrinsicHeight() * scale;
		float x = values[Matrix.MTRANS_X];
		float y = values[Matrix.MTRANS_Y];
		float dx = 0;
		float dy = 0;
		if (w <= displayWidth) {
			dx = (displayWidth - w) / 2f - x;
		} else if (x > 0) {
			dx = -x;
		} else if (x + w < displayWidth) {
			dx = displayWidth - (x + w);
		}
		if (h <= displayHeight) {
			dy = (displayHeight - h) / 2f - y;
		} else if (y > 0) {
			dy = -y;
		} else if (y + h < displayHeight) {
			dy = displayHeight - (y + h);
		}
		matrix.postTranslate(dx, dy);
	}
}

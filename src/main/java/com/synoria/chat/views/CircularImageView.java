package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import com.synoria.views.CircleImageView;

import java.io.Serializable;
import java.util.List;

/**
 * The round picture of a group chat: setImageBitmaps puts up to four member pictures together
 * (one fills the circle, two side by side, three as one half and two quarters, four as quarters).
 * Any other image is shown cut to the circle as well. Serializable because the lists hand the view
 * to their handlers in a Bundle. A CircleImageView, as the lists that share its layout cast it.
 */
public class CircularImageView extends CircleImageView implements Serializable {

	private static final int SIZE = 200;
	private final Path clipPath = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Shows the member pictures together; an empty list clears the picture (the background
	 * shows).
	 */
	public void setImageBitmaps(List<Bitmap> bitmaps) {
		if (bitmaps == null || bitmaps.isEmpty()) {
			setImageDrawable(null);
			return;
		}
		int count = Math.min(bitmaps.size(), 4);
		Bitmap composed = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(composed);
		int half = SIZE / 2;
		Rect[] cells;
		if (count == 1) {
			cells = new Rect[]{new Rect(0, 0, SIZE, SIZE)};
		} else if (count == 2) {
			cells = new Rect[]{new Rect(0, 0, half, SIZE), new Rect(half, 0, SIZE, SIZE)};
		} else if (count == 3) {
			cells = new Rect[]{new Rect(0, 0, half, SIZE), new Rect(half, 0, SIZE, half), new Rect(half, half, SIZE, SIZE)};
		} else {
			cells = new Rect[]{new Rect(0, 0, half, half), new Rect(half, 0, SIZE, half),
					new Rect(0, half, half, SIZE), new Rect(half, half, SIZE, SIZE)};
		}
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = bitmaps.get(i);
			if (bitmap == null || bitmap.isRecycled()) {
				continue;
			}
			canvas.drawBitmap(bitmap, centerCrop(bitmap, cells[i]), cells[i], null);
		}
		setImageBitmap(composed);
	}

	/** The middle part of the bitmap with the shape of the cell. */
	private static Rect centerCrop(Bitmap bitmap, Rect cell) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float cellRatio = (float) cell.width() / cell.height();
		if ((float) w / h > cellRatio) {
			int cropW = Math.round(h * cellRatio);
			int left = (w - cropW) / 2;
			return new Rect(left, 0, left + cropW, h);
		}
		int cropH = Math.round(w / cellRatio);
		int top = (h - cropH) / 2;
		return new Rect(0, top, w, top + cropH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

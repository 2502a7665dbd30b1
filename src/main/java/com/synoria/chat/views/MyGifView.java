package com.synoria.chat.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF sticker from a raw resource, scaled to fit the view and repeated. A
 * resource that is no GIF leaves the view empty.
 */
public class MyGifView extends View {

	private Movie movie;
	private long movieStart;

	public MyGifView(Context context) {
		super(context);
		init();
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyGifView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Movie does not draw on a hardware canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = null;
		movieStart = 0;
		if (resId != 0) {
			InputStream is = null;
			try {
				is = getResources().openRawResource(resId);
				movie = Movie.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
			int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		float availableW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availableH = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(availableW / movie.width(), availableH / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (availableW - movie.width() * scale) / 2f,
				getPaddingTop() + (availableH - movie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateOnAnimation();
	}
}

// Stands in for the fork of PhotoView 1.x's uk.co.senab.photoview.PhotoViewAttacher that the code calls (the served 1.2.4 lacks
// setOnImageTouchListener and OnScaleChangeListener.scale(float)): pinch and double-tap zoom and drag of an ImageView's picture,
// with tap, long-press, touch and scale listeners.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /** Hears every touch action on the image (MotionEvent.ACTION_*). */
    public interface ImageTouchListener {
        void onTouch(int action);
    }

    /** Hears the zoom after each change; 1 is the picture fitted to the view. */
    public interface OnScaleChangeListener {
        void scale(float scale);
    }

    /** A tap on the picture, at x, y as fractions (0..1) of its width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** A tap on the view outside the picture (or anywhere, when no photo tap listener is set), in view pixels. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;

    private final ImageView imageView;
    private final ImageView.ScaleType scaleType;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private float minScale = 1.0f;
    private float maxScale = DEFAULT_MAX_SCALE;
    private ImageTouchListener imageTouchListener;
    private OnScaleChangeListener scaleChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        ImageView.ScaleType type = imageView.getScaleType();
        scaleType = type == ImageView.ScaleType.MATRIX ? ImageView.ScaleType.FIT_CENTER : type;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                zoomTo(scale < DEFAULT_MID_SCALE ? DEFAULT_MID_SCALE : scale < maxScale ? maxScale : minScaleAtRest(),
                        e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-dx, -dy);
                    keepInBounds();
                    apply();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // while pinching the picture may go below the minimum; it springs back when released
                if ((scale < maxScale || factor < 1f) && (scale > minScale * 0.5f || factor > 1f)) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepInBounds();
                    apply();
                    if (scaleChangeListener != null) {
                        scaleChangeListener.scale(getScale());
                    }
                }
                return true;
            }
        });
        update();
    }

    public void setOnImageTouchListener(ImageTouchListener listener) {
        imageTouchListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /** The smallest zoom the picture settles at; 0 lets it shrink freely. */
    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
    }

    /** Lets go of the image view: its touch and layout listeners are removed. */
    public void cleanup() {
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
    }

    /** Zoom relative to the fitted picture. */
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Fits the current drawable again, at zoom 1; call after the picture changed. */
    public void update() {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        suppMatrix.reset();
        updateBaseMatrix();
        apply();
    }

    /** The zoom a released picture springs back to when it was pinched smaller. */
    private float minScaleAtRest() {
        return Math.max(minScale, 1.0f);
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float viewW = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewH = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d == null || viewW <= 0 || viewH <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewW, viewH);
        switch (scaleType) {
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case CENTER:
                baseMatrix.postTranslate((viewW - src.width()) / 2f, (viewH - src.height()) / 2f);
                break;
            case CENTER_CROP: {
                float s = Math.max(viewW / src.width(), viewH / src.height());
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((viewW - src.width() * s) / 2f, (viewH - src.height() * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float s = Math.min(1f, Math.min(viewW / src.width(), viewH / src.height()));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((viewW - src.width() * s) / 2f, (viewH - src.height() * s) / 2f);
                break;
            }
            default:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the picture covering the view where it is larger than it, and centred where it is smaller. */
    private void keepInBounds() {
        RectF rect = displayRect();
        if (rect == null) {
            return;
        }
        float viewW = imageView.getWidth();
        float viewH = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewW) {
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        apply();
        if (scaleChangeListener != null) {
            scaleChangeListener.scale(getScale());
        }
    }

    private void onTap(float x, float y) {
        RectF rect = displayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageTouchListener != null) {
            imageTouchListener.onTouch(event.getActionMasked());
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScaleAtRest()) {
            zoomTo(minScaleAtRest(), v.getWidth() / 2f, v.getHeight() / 2f);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (action == MotionEvent.ACTION_MOVE && getScale() <= 1.0f && !scaleDetector.isInProgress()
                && v.getParent() != null) {
            // not zoomed: let a pager around the image take horizontal swipes
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            apply();
        }
    }
}

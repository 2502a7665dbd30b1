package com.synoria.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layer put between an activity's window and its content (attachToActivity). A drag that starts
 * at the left edge moves the content to the right; released past a third of the width, or
 * flung, the content slides out and the activity finishes, otherwise it slides back. The
 * uncovered part is dimmed.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final int EDGE_SIZE_DP = 20;
    private static final float FINISH_RATIO = 1f / 3f;

    private Activity mActivity;
    private View mContentView;
    private boolean enableGesture = true;
    private final int touchSlop;
    private final int edgeSize;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        setWillNotDraw(false);
    }

    /**
     * Moves the window's content into this layout and this layout into the window. Does nothing
     * if the window already holds a SwipeBackLayout.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null || decorChild instanceof SwipeBackLayout) {
            return;
        }
        Drawable windowBackground = decor.getBackground();
        if (decorChild.getBackground() == null && windowBackground != null) {
            decorChild.setBackgroundDrawable(windowBackground.getConstantState() != null
                    ? windowBackground.getConstantState().newDrawable() : windowBackground);
        }
        decor.removeView(decorChild);
        addView(decorChild, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Slides the content out to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        animateTo(getWidth(), true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || mContentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy) {
                        dragging = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || mContentView == null || !(tracking || dragging)) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.max(0, event.getX() - downX);
                if (!dragging && dx > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setContentOffset(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    boolean finish = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (mContentView.getTranslationX() > getWidth() * FINISH_RATIO || velocity > minFlingVelocity);
                    animateTo(finish ? getWidth() : 0, finish);
                }
                dragging = false;
                tracking = false;
                return true;
            default:
                return true;
        }
    }

    private void setContentOffset(float offset) {
        mContentView.setTranslationX(offset);
        invalidate();
    }

    private void animateTo(float target, final boolean finish) {
        if (mContentView == null) {
            if (finish && mActivity != null) {
                mActivity.finish();
            }
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(mContentView.getTranslationX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finish && mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mContentView != null && mContentView.getTranslationX() > 0 && getWidth() > 0) {
            float left = mContentView.getTranslationX();
            int alpha = (int) (0x99 * (1f - left / getWidth()));
            canvas.save();
            canvas.clipRect(0, 0, left, getHeight());
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }
}

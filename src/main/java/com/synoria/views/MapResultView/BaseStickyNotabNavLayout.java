/*
 * Hosts a vertical panel made of a top view, an indicator strip and a result list, acting as
 * nested-scrolling parent and sliding its own scroll offset between 0 and mTopViewHeight. Drags
 * from a scrolling child reach onNestedPreScroll first, which moves the panel before the child
 * scrolls. When the gesture ends, onStopNestedScroll snaps to one of three rest points (0,
 * defaultShowHeight or mTopViewHeight) through animateScroll. Every move, dragged or animated,
 * ends in the overridden scrollTo, which clamps the offset, resizes the indicator's first child,
 * toggles the check-more view and reports Status. The limits come from onSizeChanged, so scrolling
 * depends on a finished measure pass.
 */
package com.synoria.views.MapResultView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class BaseStickyNotabNavLayout extends LinearLayout implements NestedScrollingParent {

    private final static String TAG = BaseStickyNotabNavLayout.class.getSimpleName();

    /**
     * Rest positions reported by scrollTo: BOTTOM at offset 0, MID at defaultShowHeight, TOP at
     * mTopViewHeight.
     */
    public enum Status {
        TOP, MID, BOTTOM;
    }

    private OverScroller mScroller;

    private View mTop;

    private View mCheckMore;


    private RelativeLayout mIndicatorView;


    private int mIndicatorHeight;

    /**
     * Set by each onNestedPreScroll and cleared in onStopNestedScroll; a gesture that never
     * pre-scrolled the panel gets no snap animation.
     */
    private boolean isEffectScroll;
    /**
     * Direction of the latest pre-scroll delta (true when dy > 0); it picks the snap target and
     * decides whether a fling is intercepted.
     */
    private boolean isUp;

    /**
     * Maximum scroll offset, set in onSizeChanged to the top view's measured height minus 89dp.
     */
    private int mTopViewHeight;
    /**
     * Offset at which the indicator's first child starts to grow: mTopViewHeight minus the
     * indicator height.
     */
    private int starShowHideViewHeight;

    /**
     * Middle rest offset; onSizeChanged caps it at starShowHideViewHeight.
     */
    private int defaultShowHeight;

    /**
     * When true, onSizeChanged opens the panel at mTopViewHeight instead of defaultShowHeight.
     */
    private boolean isDefaultShowTop;

    /**
     * Last state set by scrollTo; null until a scroll first lands on a rest point.
     */
    private Status status;

    /**
     * When false, onStartNestedScroll refuses every nested scroll, so child drags stop moving the
     * panel.
     */
    private boolean canScroll = true;


    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    private StatusListener statusListener;

    public BaseStickyNotabNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "StickyNavLayout");
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Log.i(TAG, "onStartNestedScroll");
        // Returning false means no later nested callback fires for this gesture; the list with id
        // tab_recycleview_list always scrolls on its own.
        if(!canScroll)return false;
        return target.getId() != R.id.tab_recycleview_list;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        Log.i(TAG, "onNestedScrollAccepted");

    }

    /**
     * True while an animation started by setDefaultShowPositionWithAnimation may be running, so
     * onStopNestedScroll does not replace it with a snap.
     */
    private boolean isDefaultScrolling = false;

    @Override
    public void onStopNestedScroll(View target) {
        Log.i(TAG, "onStopNestedScroll==" + getScrollY() + ",isde=" + isDefaultScrolling);
        // Skips the snap when the default-position animation is still running or when nothing
        // pre-scrolled the panel during this gesture; either way the flag is reset for the next
        // gesture.
        if ((isDefaultScrolling && mOffsetAnimator.isRunning()) || !isEffectScroll) {
            isDefaultScrolling = false;
            return;
        }
        isDefaultScrolling = false;
        isEffectScroll = false;
        // Upward motion always snaps; downward motion snaps only once the child has reached its
        // own top, otherwise the child keeps the remaining motion.
        if (isUp) {

            Log.i(TAG, "onStopNestedScroll isUp==true" + getScrollY());
            animateScroll(velocityY, computeDuration(velocityY), false);
        } else {
            if (!ViewCompat.canScrollVertically(target, -1)) {
                animateScroll(velocityY, computeDuration(velocityY), false);
            }
        }
        // Clears the stored fling velocity so a later gesture without a fling uses the
        // zero-velocity branch of computeDuration.
        velocityY = 0;

    }

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed) {
		Log.i(TAG, "onNestedScroll");
		
	}

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        isEffectScroll = true;
        isUp = dy > 0;
        // A drag up is taken while the panel is below its maximum; a drag down is taken only when
        // the child can't scroll further up, so the child's content is scrolled back first.
        boolean hiddenTop = dy > 0 && getScrollY() < mTopViewHeight;//dy>0 向上滑动
        boolean showtop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        Log.i(TAG, "onNestedPreScroll dy=" + dy + ",hiddenTop=" + hiddenTop + ",showtop=" + showtop + ",dy=" + dy);
        if (hiddenTop || showtop) {
            int beforeY = getScrollY();
            // scrollTo clamps the move, so consumed reports the real change and the child gets the
            // rest: at offset 990 of 1000 with dy 30 the panel takes 10 and the child 20.
            scrollBy(0, dy);
            consumed[1] = getScrollY() - beforeY;
        }
    }

    /**
     * Stores the middle offset without moving; onSizeChanged may lower it later.
     */
    public void setDefaultShowPosition(int defaultShowHeight) {
        this.defaultShowHeight = defaultShowHeight;
    }
    
    public  int geDefaultShowPosition(){
    		return defaultShowHeight;
    }

    /**
     * Absolute move: lands on defaultShowHeight from any offset; scrollTo clamps the result.
     */
    public void scrollToDefaultShowPosition() {
        scrollTo(0, defaultShowHeight);
    }

    public void setIsShowToTop(boolean defaultShowTop) {
        isDefaultShowTop = defaultShowTop;
    }

    /**
     * Sets a new middle offset and animates to it from the current offset, flagging
     * isDefaultScrolling so a nested-scroll stop during the animation leaves it alone.
     */
    public void setDefaultShowPositionWithAnimation(int defaultShowHeight) {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        isDefaultScrolling = true;
        this.defaultShowHeight = defaultShowHeight;
        int currentY = getScrollY();

        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }
        // Math.min(100, 600) is always 100, so this and the two methods below animate for 100 ms.
        final int duration = Math.min(100, 600);
        mOffsetAnimator.setDuration(duration);
        mOffsetAnimator.setIntValues(currentY, defaultShowHeight);
        mOffsetAnimator.start();

    }
    /**
     * Animates down to offset 0 (BOTTOM), cancelling whatever the shared animator was running.
     */
    public void scrollToBottomWithAnimation() {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        int currentY = getScrollY();
        final int defaultShowHeight =0;
        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }
        final int duration = Math.min(100, 600);
        mOffsetAnimator.setDuration(duration);
        mOffsetAnimator.setIntValues(currentY, defaultShowHeight);
        mOffsetAnimator.start();
        // Clearing the flag lets the next onStopNestedScroll snap even while this animation is
        // still running.
        isDefaultScrolling = false;

    }

    /**
     * Animates to mTopViewHeight (TOP); like the bottom variant it leaves isDefaultScrolling
     * false.
     */
    public void scrollToTopWithAnimation() {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        int currentY = getScrollY();
        final int defaultShowHeight = mTopViewHeight;

        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }
        final int duration = Math.min(100, 600);
        mOffsetAnimator.setDuration(duration);
        mOffsetAnimator.setIntValues(currentY, defaultShowHeight);
        mOffsetAnimator.start();
        isDefaultScrolling = false;

    }

    /**
     * Fling velocity saved by onNestedFling for the snap in onStopNestedScroll; it follows the
     * same sign convention as dy.
     */
    float velocityY;

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.i(TAG, "onNestedFling");
        // Returning true reports the fling as consumed here; the velocity is only kept to size the
        // snap animation.
        this.velocityY = velocityY;

        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.i(TAG, "onNestedPreFling 不做拦截 可以传递给子View");
        // Takes the fling before the child only when moving up while the panel is not fully open;
        // otherwise the child flings its own content.
        return isUp && getScrollY() < mTopViewHeight;
    }

    @Override
    public int getNestedScrollAxes() {
        Log.i(TAG, "getNestedScrollAxes");
        return 0;
    }


private ValueAnimator mOffsetAnimator;
    private Interpolator mInterpolator;

    /**
     * For positive velocity the distance is what remains to the top view's height; otherwise the
     * expression reduces to getScrollY(). With velocity 3000 and distance 300 this gives 3 *
     * round(1000 * 0.1) = 300 ms; with no velocity it is 150 ms per page of distance plus 150, so
     * distance 0 gives 150 ms. animateScroll caps the result at 600 ms.
     */
    private int computeDuration(float velocityY) {
        Log.i(TAG, "computeDuration");
        int distance;
        if (velocityY > 0) {
            distance = Math.abs(mTop.getHeight() - getScrollY());
        } else {
            distance = Math.abs(mTop.getHeight() - (mTop.getHeight() - getScrollY()));
        }
        final float absVelocityY = Math.abs(velocityY);
        int duration;
        if (absVelocityY > 0) {
            duration = 3 * Math.round(1000 * (distance / absVelocityY));
        } else {
            final float pageDelta = (float) distance / getHeight();
            duration = (int) ((pageDelta + 1) * 150);
        }
        return duration;
    }

    /**
     * Chooses a rest point from direction and offset. Upward: above defaultShowHeight goes to TOP,
     * else to defaultShowHeight. Downward: at or below defaultShowHeight goes to 0; above it, more
     * than 3dp past defaultShowHeight with speed under 1000 returns to TOP, otherwise settles on
     * defaultShowHeight. With 3dp = 9px, default 400 and top 1000: a down-drag ending at 405
     * settles on 400, ending at 600 with speed 500 goes to 1000, with speed 2000 settles on 400.
     */
    private void animateScroll(float velocityY, int duration, boolean manual) {
        Log.i(TAG, "animateScroll velocityY=" + velocityY);
        final int currentY = getScrollY();
        // Created once and shared by every animate method; its listener routes each frame through
        // scrollTo so clamping and status reports apply.
        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        scrollTo(0, (Integer) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            // Cancelled so the old animation stops writing offsets once the new one starts.
            mOffsetAnimator.cancel();
        }
        int minDuration = Math.min(duration, 600);
        mOffsetAnimator.setDuration(minDuration);
        if (isUp) {
            if (getScrollY() > defaultShowHeight) {
                mOffsetAnimator.setIntValues(currentY, mTopViewHeight);
                mOffsetAnimator.start();
            } else {
                mOffsetAnimator.setIntValues(currentY, defaultShowHeight);
                mOffsetAnimator.start();
            }
        } else {
            if (getScrollY() > defaultShowHeight) {
                if (getScrollY() > defaultShowHeight + Tools.dp2Px(getContext(), 3) && Math.abs(velocityY) < 1000) {
                    mOffsetAnimator.setIntValues(currentY, mTopViewHeight);
                    mOffsetAnimator.start();
                } else {
                    mOffsetAnimator.setIntValues(currentY, defaultShowHeight);
                    mOffsetAnimator.start();
                }
            } else {
                mOffsetAnimator.setIntValues(currentY, 0);
                mOffsetAnimator.start();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG, "onFinishInflate");
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mIndicatorView = (RelativeLayout) findViewById(R.id.id_stickynavlayout_indicator_hide_container);
        // Both the top view and the indicator share one touch listener, so a press on either can
        // collapse the panel.
        mTop.setOnTouchListener(topViewTouchListener);
        mIndicatorView.setOnTouchListener(topViewTouchListener);

        mCheckMore = findViewById(R.id.check_more_layout);
        findViewById(R.id.id_tv_bottom_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom 'more' button reopens the panel to the current middle offset and
                // sends a broadcast through the application instance.
                setDefaultShowPositionWithAnimation(defaultShowHeight);
                SynoriaApplication.getInstance().sendBroadcast(new Intent("action.hide.search.nearby.area"));
            }
        });
        listResultView = findViewById(R.id.id_list_result_layout);

    }

    private View listResultView;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i(TAG, "onMeasure");
        View child = getChildAt(0);
        child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mTop.getLayoutParams().height = getMeasuredHeight() - mIndicatorView.getMeasuredHeight() - Tools.dp2Px(getContext(),50);
        listResultView.getLayoutParams().height = getMeasuredHeight() - mIndicatorView.getMeasuredHeight() - Tools.dp2Px(getContext(),89);
        setMeasuredDimension(getMeasuredWidth(), mTop.getMeasuredHeight() + mIndicatorView.getMeasuredHeight() + listResultView.getMeasuredHeight());
        Log.i(TAG, "onMeasure");

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged mTop.getMeasuredHeight()");
        mTopViewHeight = mTop.getMeasuredHeight();
        mIndicatorHeight = mIndicatorView.getMeasuredHeight();
        mTopViewHeight = mTopViewHeight - Tools.dp2Px(getContext(), 89);
        starShowHideViewHeight = (mTopViewHeight - mIndicatorHeight);
        int maxDefaultShewHeight = (mTopViewHeight - mIndicatorHeight);
        if (maxDefaultShewHeight < defaultShowHeight) {
            defaultShowHeight = maxDefaultShewHeight;
        }
        if (isDefaultShowTop) {
            scrollTo(0, mTopViewHeight);
        } else {
            scrollTo(0, defaultShowHeight);
        }

    }

    /**
     * Maximum scroll offset, valid only after onSizeChanged has run.
     */
    public int getShowMaxHeight() {
        return mTopViewHeight;
    }

    public final Status getStatus() {
        return status;
    }

    @Override
    public void scrollTo(int x, int y) {
        Log.i(TAG, "scrollTo y=" + y);
        if (y <= 0) {
            y = 0;
            mCheckMore.setVisibility(View.VISIBLE);
            // BOTTOM and TOP are stored in status only when a listener is set; MID below is stored
            // regardless.
            if (statusListener != null) {
				status = Status.BOTTOM;
                statusListener.onStatusCallback(status);
            }
        } else {
            mCheckMore.setVisibility(View.GONE);
        }
        if (y >= mTopViewHeight) {
            y = mTopViewHeight;
            if (statusListener != null) {
				status = Status.TOP;
                statusListener.onStatusCallback(status);
            }
        }
        // Between starShowHideViewHeight and the maximum the indicator's first child grows with
        // the offset: with start 813 and y 873 it is 60px tall, reaching the full indicator height
        // at the maximum.
        if (mIndicatorView != null && y > starShowHideViewHeight && y <= mTopViewHeight) {
            View child = mIndicatorView.getChildAt(0);

            if (child != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
                lp.height = y - starShowHideViewHeight;
                child.setLayoutParams(lp);
            }

        } else if (y < starShowHideViewHeight) {
            // Below the start the child collapses to 0; at exactly starShowHideViewHeight neither
            // branch changes it.
            View child = mIndicatorView.getChildAt(0);

            if (child != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
                lp.height = 0;
                child.setLayoutParams(lp);

            }
        }


        // Checked after clamping, so with defaultShowHeight 0 a call at offset 0 reports BOTTOM
        // and then MID.
        if (y == defaultShowHeight) {
            status = Status.MID;
            if (statusListener != null) {
                statusListener.onStatusCallback(status);
            }
        }

        // Unchanged offsets skip the base scroll; the status callbacks above have already run.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Notified from scrollTo whenever a scroll lands on a rest point, including repeated calls at
     * the same point.
     */
    public interface StatusListener {
        void onStatusCallback(Status status);
    }

    private float getAlphaValue(int showHeight) {
        float alpha = 0;
        if (showHeight < defaultShowHeight) {
            alpha = 0;
        } else if (showHeight == mTopViewHeight) {
            alpha = 255;
        } else {
            alpha = ((showHeight - defaultShowHeight) * (255f / (mTopViewHeight - defaultShowHeight)));
        }
        return alpha;
    }

    @Override
    public void computeScroll() {
        // Applies each OverScroller position through scrollTo and keeps redrawing until the
        // scroller finishes.
        if( mScroller.computeScrollOffset()) {
			Log.i(TAG, "computeScroll");
			scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Press coordinates relative to the touched view, recorded when a press collapses the panel.
     */
    float lastY;
    float lastX;
    
    // A press below the top 80dp while the panel is partly open collapses it to the bottom
    private View.OnTouchListener topViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			// getRawY is in screen pixels, so the 80dp limit counts from the screen top, not the
			// view; returning true consumes the down event, so that view receives the rest of the
			// gesture.
			if (motionEvent.getAction()==MotionEvent.ACTION_DOWN&&(getScrollY()>0&&getScrollY()<mTopViewHeight)&&(motionEvent.getRawY()>Tools.dp2Px(getContext(), 80))) {
				lastX=motionEvent.getX();
				lastY=motionEvent.getY();
				scrollToBottomWithAnimation();
			return true;
			}
			return false;
		}
	};

    /**
     * Only the listener last set is notified; passing null stops the callbacks and also stops
     * BOTTOM and TOP from being stored in status.
     */
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}

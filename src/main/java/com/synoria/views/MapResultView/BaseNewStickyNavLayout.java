/*
 * Turns the screen into a vertical panel with three resting heights: the layout's own vertical
 * scroll offset runs from 0 up to the top view's height while the lists inside it scroll their
 * content. During a drag from a nested child, onNestedPreScroll moves the layout first and hands
 * only the leftover distance to the child. onNestedFling records the fling speed, and
 * onStopNestedScroll then snaps the layout through one shared ValueAnimator to 0, the default show
 * position or the full height. Every move goes through scrollTo, which clamps the offset, toggles
 * the "check more" view and reports TOP, MID or BOTTOM to the listener. onFinishInflate must have
 * found the child views before measuring or scrolling.
 */
package com.synoria.views.MapResultView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

/**
 *
 * 最顶部的容器
 *
 */
public class BaseNewStickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = "BaseNewStickyNavLayout";
	/**
	 * Its measured height becomes mTopViewHeight, the largest scroll offset the layout allows.
	 */
	private View mTop;
    /**
     * Shown only while the offset is 0, the fully lowered state. It is toggled in scrollTo.
     */
    private View mCheckMore;
    private View listResultView;
    /**
     * computeScroll feeds this scroller's position into scrollTo for as long as it reports an
     * offset.
     */
    private OverScroller mScroller;
    /**
     * One animator is shared by every animated move. It is created lazily and cancelled before
     * being retargeted, so a new snap replaces one that is still running.
     */
    private ValueAnimator mOffsetAnimator;
    private Interpolator mInterpolator;
    private StatusListener statusListener;
    /**
     * The last status set by scrollTo. It stays null until the first clamp or match there.
     */
    private Status status;
    /**
     * Direction of the latest pre-scroll. dy > 0 means the content is pushed up, toward
     * mTopViewHeight.
     */
    private boolean isUp;
    /**
     * Set by each pre-scroll and cleared when the scroll stops. A stop with no movement does not
     * snap.
     */
    private boolean isEffectScroll;
    /**
     * Offset of the middle resting position (MID), between 0 and mTopViewHeight.
     */
    private int defaultShowHeight;
    private boolean isDefaultShowTop = false;
    /**
     * True while setDefaultShowPositionWithAnimation runs, so a nested stop does not start a
     * competing snap.
     */
    private boolean isDefaultScrolling = false;
    /**
     * Fling speed stored by onNestedFling. It is reset after each snap so it cannot affect the
     * next gesture.
     */
    float velocityY;
    /**
     * Upper clamp for scrollTo. It is set in onSizeChanged and is 0 before the first size pass.
     */
    private int mTopViewHeight;
    /**
     * Touch coordinates saved at the ACTION_DOWN that collapsed the panel.
     */
    float lastX;
    float lastY;

    public BaseNewStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "StickyNavLayout");
        // Vertical orientation stacks the top view above the list so that scrolling the layout
        // uncovers the list.
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Log.i(TAG, "onStartNestedScroll");
        // Nested scrolls from these two recycler views are refused, so they scroll their own
        // content without moving the panel. Every other descendant is accepted.
        return target.getId() != R.id.tab_recycleview_list && target.getId() != R.id.best_recyclerView;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        Log.i(TAG, "onNestedScrollAccepted");
    }

    @Override
    public void onStopNestedScroll(View target) {
        Log.i(TAG, "onStopNestedScroll==" + getScrollY()+",isde="+isDefaultScrolling);
        // Skips the snap if a default-position animation is already running or no pre-scroll
        // happened. The flag is cleared here so the next gesture can snap.
        if (isDefaultScrolling || !isEffectScroll) {
            isDefaultScrolling = false;

        } else {
            isEffectScroll = false;
            // After an upward drag the panel always snaps, even if the child kept scrolling.
            if (isUp) {
                Log.i(TAG, "onStopNestedScroll isUp==true" + getScrollY());
                animateScroll(velocityY, computeDuration(velocityY), false);
                velocityY = 0;
                return;
            }
            // After a downward drag it snaps only once the target cannot scroll further up. Until
            // then the list is still consuming the scroll itself.
            if (!ViewCompat.canScrollVertically(target, -1)) {
                animateScroll(velocityY, computeDuration(velocityY), false);
            }
            velocityY = 0;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.i(TAG, "onNestedScroll");
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        isEffectScroll = true;
        isUp = dy > 0;
        // hiddenTop: pushing up while the panel is not fully raised. showTop: pulling down while
        // the list is already at its first item, so the panel lowers instead.
        boolean hiddenTop = dy > 0 && getScrollY() < mTopViewHeight;
        boolean showTop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        Log.i(TAG, "onNestedPreScroll dy=" + dy + ",hiddenTop="+hiddenTop+",showtop="+showTop+",dy="+dy);
        if (hiddenTop || showTop) {
            int oldScrollY = getScrollY();
            // scrollBy goes through the clamping scrollTo, which is why the consumed amount can be
            // smaller than dy.
            scrollBy(0, dy);
            // Only the distance the layout actually moved is reported consumed. For example, with
            // scrollY 990, height 1000 and dy 30, the layout moves 10 and the child gets 20.
            consumed[1] = getScrollY() - oldScrollY;//消耗所有距离,如果有剩余再让子View消耗
        }
    }

    /**
     * Relative move: the offset becomes the current offset plus position, clamped. For example, at
     * 0 with position 300 it lands on 300; at 100 it would land on 400.
     */
    public void setDefaultShowPosition(int position) {
        defaultShowHeight = position;
        Log.i(TAG, "setDefaultShowPosition==" + position);
        scrollBy(0, defaultShowHeight);
    }

    public int getDefaultShowPosition() {
        return defaultShowHeight;
    }

    public void scrollToDefaultShowPosition() {
        Log.i(TAG, "scrollToDefaultShowPosition==");
        // Absolute jump to the stored default offset, clamped by scrollTo.
        scrollTo(0, defaultShowHeight);
    }

    public void setIsShowToTop(boolean showToTop) {
        Log.i(TAG, "setIsShowToTop==");
        isDefaultShowTop = showToTop;

    }

    /**
     * Animates from the current offset to the new default. The flag stays true until the end
     * listener clears it, which keeps onStopNestedScroll from snapping elsewhere meanwhile.
     */
    public void setDefaultShowPositionWithAnimation(int position) {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        defaultShowHeight = position;
        int start = getScrollY();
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
        // This always evaluates to 100 ms.
        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(start, defaultShowHeight);
        isDefaultScrolling = true;
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself so listeners do not pile up on the shared animator
                // across calls.
                animation.removeListener(this);
                isDefaultScrolling = false;
            }
        });
        mOffsetAnimator.start();
    }

    /**
     * Animates to offset 0, which scrollTo reports as BOTTOM and which shows the check-more view.
     * The flag is cleared right after start, not at the end.
     */
    public void scrollToBottomWithAnimation() {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        int start = getScrollY();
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
        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(start, 0);
        mOffsetAnimator.start();
        isDefaultScrolling = false;
    }

    /**
     * Animates to mTopViewHeight, which scrollTo reports as TOP.
     */
    public void scrollToTopWithAnimation() {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        int start = getScrollY();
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
        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(start, mTopViewHeight); // 顶端
        mOffsetAnimator.start();
        isDefaultScrolling = false;
    }


    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.i(TAG, "onNestedFling");
        // Only stores the velocity. The snap in onStopNestedScroll uses it for both duration and
        // target.
        this.velocityY = velocityY;
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.i(TAG, "onNestedPreFling 不做拦截 可以传递给子View");
        // Claims the fling before the child only when moving up with the panel not fully raised.
        // The list then does not fling while the panel is still rising.
        if (isUp && getScrollY() < mTopViewHeight) {
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        Log.i(TAG, "getNestedScrollAxes");
        return 0;
    }

    /**
     * Estimates the snap time. Distance is the room left to the top (height - scrollY) for a
     * positive velocity, and scrollY itself otherwise. With velocity, the result is 3 × distance /
     * |v| seconds; for example, 600 px at 2000 px/s gives 900 ms, which animateScroll then caps at
     * 600. With zero velocity it scales with distance over layout height; 500 px in a 1000 px
     * layout gives 225 ms.
     */
    private int computeDuration(float velocityY) {
        Log.i(TAG, "computeDuration");
        final int distance;
        if (velocityY > 0) {
            distance =  Math.abs(mTop.getHeight()-getScrollY());

        }else{
            distance = Math.abs(mTop.getHeight() - (mTop.getHeight() - getScrollY()));

        }
        final int duration;
        velocityY = Math.abs(velocityY);
        if (velocityY > 0) {
            duration = 3 * Math.round(1000 * (distance / velocityY));
        } else {
            final float distanceRatio = (float) distance / getHeight();
            duration = (int) ((distanceRatio + 1) * 150);
        }
        return duration;
    }

    /**
     * Picks the snap target. Upward: above the default goes to the top, otherwise to the default.
     * Downward: more than 3 dp above the default with |v| < 1000 returns to the top; a fast fling
     * or a small overshoot goes to the default; at or below the default goes to 0. For example,
     * with default 400 and offset 450, v = -500 returns to the top, while v = -1500 stops at the
     * default.
     */
    private void animateScroll(float velocityY, final int duration, boolean scrollToTarget) {
        Log.i(TAG, "animateScroll velocityY="+velocityY);
        int currentOffset = getScrollY();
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
        // Caps any computed duration at 600 ms.
        mOffsetAnimator.setDuration(Math.min(duration, 600));
        if(isUp){
            if(getScrollY() > defaultShowHeight){
                mOffsetAnimator.setIntValues(currentOffset, mTopViewHeight);
                mOffsetAnimator.start();
            }else{
                mOffsetAnimator.setIntValues(currentOffset, defaultShowHeight);
                mOffsetAnimator.start();
            }
        }else {
            if (getScrollY() > defaultShowHeight) {
                if(getScrollY()>defaultShowHeight+Tools.dp2Px(getContext(),3)&&Math.abs(velocityY)<1000){
                    mOffsetAnimator.setIntValues(currentOffset, mTopViewHeight);
                    mOffsetAnimator.start();
                }else {
                    mOffsetAnimator.setIntValues(currentOffset, defaultShowHeight);
                    mOffsetAnimator.start();
                }


            } else {
                mOffsetAnimator.setIntValues(currentOffset, 0);
                mOffsetAnimator.start();
            }
        }

    }

    /**
     * 当xml文件加载完成时调用
     */
    @Override
    protected void onFinishInflate() {
        // onMeasure and scrollTo use these three views without null checks, so the inflated layout
        // must contain all three ids.
        super.onFinishInflate();
        Log.i(TAG, "onFinishInflate");
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mTop.setOnTouchListener(topViewTouchListener);
        mCheckMore = findViewById(R.id.id_tv_bottom_more);
        mCheckMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-animates to the current default, because it passes defaultShowHeight back in.
                // It also broadcasts the hide-area action.
                setDefaultShowPositionWithAnimation(defaultShowHeight);
                SynoriaApplication.getInstance().sendBroadcast(new Intent("action.hide.search.nearby.area"));
            }
        });
        listResultView = findViewById(R.id.id_list_result_layout);
    }

    /**
     * 测量自定义控件的宽和高  在onSizeChanged前执行
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the children first. The layout-param heights assigned afterwards take
        // effect in the next measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i(TAG, "onMeasure");
        // Child 0 is measured with an unspecified height so it can be taller than the parent.
        getChildAt(0).measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams layoutParams = mTop.getLayoutParams();
        // The top view fills the parent minus 50 dp, leaving that strip of the panel visible when
        // fully raised.
        layoutParams.height = getMeasuredHeight()- Tools.dip2px(SynoriaApplication.getInstance(),50);
        ViewGroup.LayoutParams layoutParamst = listResultView.getLayoutParams();
        layoutParamst.height = getMeasuredHeight();
        // Total height is top plus list, taller than the parent, which is what gives the layout
        // room to scroll. For example, with a 1000 px parent and 50 dp = 150 px: top 850 + list
        // 1000 = 1850.
        setMeasuredDimension(getMeasuredWidth(), mTop.getMeasuredHeight() + listResultView.getMeasuredHeight());
        Debuglog.i("heightdd","listheight="+layoutParamst.height+",toh="+layoutParams.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //在onMeasure之后执行
        super.onSizeChanged(w, h, oldw, oldh);
        // The limit must be set before the jump below, because scrollTo clamps against it.
        mTopViewHeight = mTop.getMeasuredHeight();
        //需要在onSizeChanged 中让父类默认显示到children设置的高度
        scrollToDefaultShowPosition();
    }

    public final Status getStatus(){
        // Null until scrollTo has set a status.
        return status;
    }

    /**
     * 主要根据自定义的滑动限制距离 效果
     * @param x
     * @param y
     */
    @Override
    public void scrollTo(int x, int y) {
        Log.i(TAG, "scrollTo y="+y);
        // At or below 0: BOTTOM is reported on every such call, not only on change, and only if a
        // listener is set.
        if (y <= 0){
            y = 0;
            mCheckMore.setVisibility(VISIBLE);
            if(statusListener != null){
                status = Status.BOTTOM;
                statusListener.onStatusCallback(Status.BOTTOM);
            }
        }else {
            mCheckMore.setVisibility(GONE);
        }

        // TOP is reported only when it differs from the stored status, so repeated clamping does
        // not call back again.
        if (y >= mTopViewHeight) {
            y = mTopViewHeight;
            if(statusListener != null && status != Status.TOP){
                status = Status.TOP;
                statusListener.onStatusCallback(Status.TOP);
            }
        }
        // MID is reported each time the offset equals the default. With a default of 0, a clamp to
        // 0 reports both BOTTOM and MID.
        if(y == defaultShowHeight){
            status = Status.MID;
            if(statusListener != null){
                statusListener.onStatusCallback(Status.MID);
            }
        }

        // Callbacks above fire even when the offset does not change; only the actual scroll is
        // skipped.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * 然后调用invalidate()-->draw()--->computeScroll()
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            Log.i(TAG, "computeScroll");
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    public void setStatusListener(StatusListener statusListener){
        this.statusListener = statusListener;
    }

    public interface StatusListener{
        void onStatusCallback(Status status);
    }

    public enum Status{
        TOP,
        MID,
        BOTTOM
    }

    /**
     * On ACTION_DOWN on the top view, while the panel is partly raised and the touch is more than
     * 80 dp below the screen top, it lowers the panel to 0 and consumes the event. Other touches
     * pass through.
     */
    private OnTouchListener topViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if (getScrollY()>0 && getScrollY() < mTopViewHeight && (event.getRawY() > Tools.dp2Px(getContext(), 80))) {
                    lastX = event.getX();
                    lastY = event.getY();
                    scrollToBottomWithAnimation();
                    return true;
                }
            }

            return false;
        }
    };
}

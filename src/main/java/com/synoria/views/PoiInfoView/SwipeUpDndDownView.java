/*
 * Implements a vertical sheet that moves its own content by scrollY between 0 (collapsed, BOTTOM),
 * a configurable middle stop (MID) and mTopViewHeight (top view fully hidden, TOP), acting as a
 * nested-scrolling parent for the scrolling child inside it. Drags from a nested child arrive in
 * onNestedPreScroll, which moves the sheet first and leaves the rest to the child. onNestedFling
 * records the velocity, and onStopNestedScroll then picks a snap target through animateScroll and
 * computeDuration. Every movement, whether a drag, an animation or a scroller step, goes through
 * the overridden scrollTo, which clamps the offset, reports a Status to the listener and sizes the
 * indicator strip. All animations share one lazily built ValueAnimator, so starting one cancels
 * the previous.
 */
package com.synoria.views.PoiInfoView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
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
import android.widget.RelativeLayout;

import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class SwipeUpDndDownView extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = "SwipeUpDndDownView";
    private OverScroller mScroller;
    private View mTop;
    private View mNav;

    /**
     * Largest scrollY the sheet can reach: the top view's measured height minus 39dp, and minus
     * the indicator height as well when the indicator container has children; computed in
     * onSizeChanged.
     */
    private int mTopViewHeight;
    private int mIndicatorHeight;
    /**
     * scrollY at which the indicator's first child starts growing; it is mTopViewHeight minus the
     * indicator height, so the child reaches the full indicator height exactly at the top.
     */
    private int starShowHideViewHeight;
    private boolean isDefaultShowTop = false;
    /**
     * True while the animation from setDefaultShowPositionWithAnimation runs; a nested scroll that
     * ends meanwhile starts no snap and clears the flag instead.
     */
    private boolean isDefaultScrolling = false;
    /**
     * Set on every pre-scroll and cleared by onStopNestedScroll, so a snap runs only after a
     * gesture that reached onNestedPreScroll.
     */
    private boolean isEffectScroll;
    /**
     * Direction of the last pre-scroll: true when dy was positive, which moves the sheet toward
     * the top.
     */
    private boolean isUp;
    private View listResultView;
    private RelativeLayout mIndicatorView;
    /**
     * Middle stop in pixels of scrollY; it is reapplied on each size change, and scrollTo reports
     * MID when it lands on it.
     */
    private int defaultShowHeight;

    public SwipeUpDndDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "StickyNavLayout");
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Log.i(TAG, "onStartNestedScroll");
        if(target.getId() == R.id.tab_recycleview_list ){
            return false;
        }
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        Log.i(TAG, "onNestedScrollAccepted");

    }

    @Override
    public void onStopNestedScroll(View target) {
        Log.i(TAG, "onStopNestedScroll=="+getScrollY()+",isde="+isDefaultScrolling);
        if(!isDefaultScrolling&&isEffectScroll) {
            isEffectScroll = false;
            if(isUp){
                Log.i(TAG, "onStopNestedScroll isUp==true"+getScrollY());
                animateScroll(velocityY, computeDuration(velocityY), false);
                velocityY = 0;

            }else {
                if(ViewCompat.canScrollVertically(target, -1) ){
                    velocityY = 0;
                    return;
                }
                animateScroll(velocityY, computeDuration(velocityY), false);
                velocityY = 0;
            }
        }else{
            // Reached while an animated move to the middle stop runs, or when no pre-scroll
            // happened; clearing the flag lets the next gesture snap again.
            isDefaultScrolling = false;
        }

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.i(TAG, "onNestedScroll");

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Set even when the sheet does not move, so onStopNestedScroll knows that a drag happened
        // and in which direction.
        isEffectScroll = true;
        isUp = dy > 0;
        //向上滚 顶部还没完全隐藏
        boolean hiddenTop = dy > 0 && getScrollY() < mTopViewHeight;
        //向下滚 子View已到顶
        boolean showtop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        Log.i(TAG, "onNestedPreScroll dy="+dy+",hiddenTop="+hiddenTop+",showtop="+showtop+",dy="+dy);


        // Only the distance the layout actually moved is reported consumed; the child gets the rest.
        if (hiddenTop || showtop) {
            // Example with mTopViewHeight 500 and dy 30: from scrollY 100 the sheet moves to 130
            // and consumes 30; from 490 the clamp in scrollTo stops it at 500, so 10 is consumed
            // and the child scrolls the other 20.
            int beforeY = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - beforeY;
        }
    }

    /**
     * Touch position stored by the top view's listener when a press collapses the sheet.
     */
    float lastX;
    float lastY;

    /**
     * Sets the middle stop and jumps there at once; scrollTo clamps a value outside
     * 0..mTopViewHeight to the nearer end and reports BOTTOM or TOP for it.
     */
    public  void setDefaultShowPosition(int height){
        this.defaultShowHeight = height;
        // scrollTo is absolute, so the result does not depend on the current scrollY.
        scrollTo(0,height);
    }
    public  void setIsShowToTop(boolean isShowToTop){
        this.isDefaultShowTop = isShowToTop;
    }

    /**
     * Animates from the current offset to a new middle stop over 100 ms (Math.min(100, 600) is
     * 100), with isDefaultScrolling raised for the animation's lifetime.
     */
    public  void setDefaultShowPositionWithAnimation(int height){
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        this.defaultShowHeight = height;

        final int startScrollY = getScrollY();
        if (mOffsetAnimator == null) {
            // 如果属性动画为空
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object val = animation.getAnimatedValue();
                    if (val instanceof Integer) {
                        scrollTo(0, (int) val);
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }

        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(startScrollY, height);
        // Set after cancel(): cancelling runs the previous animation's end listener, which clears it.
        isDefaultScrolling = true;
        // Removes itself on end, so repeated calls do not pile listeners onto the shared animator.
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                isDefaultScrolling = false;
            }
        });
        mOffsetAnimator.start();
    }

    /**
     * Collapses the sheet to scrollY 0 over 100 ms. It adds no end listener and clears
     * isDefaultScrolling right away, so a nested scroll ending during this animation can start its
     * own snap.
     */
    public  void scrollToBottomWithAnimation(){
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        final int startScrollY = getScrollY();
        if (mOffsetAnimator == null) {
            // 如果属性动画为空
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object val = animation.getAnimatedValue();
                    if (val instanceof Integer) {
                        scrollTo(0, (int) val);
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }

        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(startScrollY, 0);
        mOffsetAnimator.start();
        isDefaultScrolling = false;
    }

    /**
     * Same steps as scrollToBottomWithAnimation, but it targets mTopViewHeight and fully hides the
     * top view.
     */
    public  void scrollToTopWithAnimation(){
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        final int startScrollY = getScrollY();
        if (mOffsetAnimator == null) {
            // 如果属性动画为空
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object val = animation.getAnimatedValue();
                    if (val instanceof Integer) {
                        scrollTo(0, (int) val);
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }

        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(startScrollY, mTopViewHeight);
        mOffsetAnimator.start();
        isDefaultScrolling = false;
    }


    /**
     * Last fling velocity from onNestedFling, positive in the same sense as a positive dy;
     * onStopNestedScroll reads it and resets it.
     */
    float velocityY;

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.i(TAG, "onNestedFling");

        this.velocityY =velocityY;
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.i(TAG, "onNestedPreFling 不做拦截 可以传递给子View");
        if(isUp &&  getScrollY() < mTopViewHeight){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int getNestedScrollAxes() {
        Log.i(TAG, "getNestedScrollAxes");
        return 0;
    }





    /**
     * Derives the snap duration from distance and speed. For a positive velocity the distance is
     * what remains to mTop's full height (not mTopViewHeight); otherwise the expression reduces to
     * |scrollY|. A nonzero speed gives three times the travel time: 600 px at 2000 px/s is 3 * 300
     * = 900 ms, which animateScroll caps at 600. Zero speed gives a height-relative value: 300 px
     * in a 1200 px view is (0.25 + 1) * 150 = 187 ms.
     */
    private int computeDuration(float velocityY) {
        Log.i(TAG, "computeDuration");

        int distance;
        if (velocityY > 0) {
            distance = Math.abs(mTop.getHeight() - getScrollY());
        } else {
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
     * Chooses the snap target from the isUp field (the direction of the last pre-scroll) and the
     * current offset, then animates there over at most 600 ms.
     */
    private void animateScroll(float velocityY, final int duration, boolean offsetVisibility) {
        Log.i(TAG, "animateScroll velocityY="+velocityY);
        final int startScrollY = getScrollY();
        if(mOffsetAnimator == null) {
            // 如果属性动画为空
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object val = animation.getAnimatedValue();
                    if (val instanceof Integer) {
                        scrollTo(0, (int) val);
                    }
                }
            });
        } else {
            mOffsetAnimator.cancel();
        }

        mOffsetAnimator.setDuration(Math.min(duration, 600));
        if (isUp) {//上滑
            // An upward release above the middle stop goes to the top regardless of speed; a
            // release at or below it stops at the middle stop.
            if(getScrollY() > defaultShowHeight){
                //大于时 不要考虑速度 直接滚动
                mOffsetAnimator.setIntValues(startScrollY, mTopViewHeight);
                mOffsetAnimator.start();
            }else{
                mOffsetAnimator.setIntValues(startScrollY, defaultShowHeight);
                mOffsetAnimator.start();
            }

        } else {
            // Example with defaultShowHeight 400, mTopViewHeight 900 and 3dp = 9 px: a downward
            // release at 405 is within the margin and settles at 400; at 600 with speed 500 it
            // returns to 900, while at speed 1500 it drops to 400; at or below 400 it collapses to
            // 0.
            if(getScrollY()>defaultShowHeight){
                if(getScrollY() > (defaultShowHeight + Tools.dp2Px(this.getContext(), 3)) && Math.abs(velocityY) <1000){
                    mOffsetAnimator.setIntValues(startScrollY, mTopViewHeight);
                    mOffsetAnimator.start();
                }else {
                    mOffsetAnimator.setIntValues(startScrollY, defaultShowHeight);
                    mOffsetAnimator.start();
                }
            }else{
                mOffsetAnimator.setIntValues(startScrollY, 0);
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
        mTop.setOnTouchListener(topViewTouchListener);
        mNav = findViewById(R.id.id_nested_scrollview);
        mCheckMore = findViewById(R.id.id_tv_bottom_more);
        mCheckMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultShowPositionWithAnimation(defaultShowHeight);
            }
        });
        listResultView = findViewById(R.id.id_list_result_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.i(TAG, "onMeasure");

        // Re-measures the first child with an unbounded height so that it takes its full content
        // height.
        getChildAt(0).measure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Changing LayoutParams.height here takes effect on the next measure pass;
        // setMeasuredDimension below uses the heights already measured.
        mTop.getLayoutParams().height = getMeasuredHeight() - mNav.getMeasuredHeight()
                - mIndicatorView.getMeasuredHeight();

        // 指示器容器有子View时 列表高度再减去一个指示器高度
        ViewGroup.LayoutParams layoutParams = listResultView.getLayoutParams();
        if(mIndicatorView.getChildCount() == 0){
            layoutParams.height = getMeasuredHeight() - mNav.getMeasuredHeight()
                    - mIndicatorView.getMeasuredHeight() - Tools.dp2Px(getContext(),39);
        }else {
            layoutParams.height = getMeasuredHeight() - mNav.getMeasuredHeight()
                    - mIndicatorView.getMeasuredHeight()*2 - Tools.dp2Px(getContext(),39);

        }


        // Reports the sum of the four sections' measured heights as this view's height, rather
        // than the height the parent offered.
        setMeasuredDimension(getMeasuredWidth(), mTop.getMeasuredHeight() + mNav.getMeasuredHeight() + mIndicatorView.getMeasuredHeight() + listResultView.getMeasuredHeight());
        Log.i(TAG, "onMeasure");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged mTop.getMeasuredHeight()");
        mTopViewHeight = mTop.getMeasuredHeight();

        mIndicatorHeight = mIndicatorView.getMeasuredHeight();
        if(mIndicatorView.getChildCount() == 0){
            mTopViewHeight -= Tools.dp2Px(getContext(), 39);
        }else {
            mTopViewHeight -= (mIndicatorHeight + Tools.dp2Px(getContext(), 39));
        }
        starShowHideViewHeight = mTopViewHeight -  mIndicatorHeight;

        // Reapplied because the limits that scrollTo clamps against have just changed.
        setDefaultShowPosition(defaultShowHeight);
    }

    /**
     * Null until the first scrollTo that lands on 0, mTopViewHeight or defaultShowHeight.
     */
    public final Status getStatus() {
        return status;
    }

    @Override
    public void scrollTo(int x,int y){
        Log.i(TAG, "scrollTo y="+y);
        if(y<=0){
            // The more button is visible only at the bottom, including a request below 0 that is
            // clamped here.
            mCheckMore.setVisibility(VISIBLE);
            status = Status.BOTTOM;
            if(statusListener != null) {
                // status is stored for BOTTOM and TOP whether or not a listener is set, as is MID
                // below.
                statusListener.onStatusCallback(Status.BOTTOM);
            }
            y = 0;
        }else{
            mCheckMore.setVisibility(GONE);
        }
        if(y>=mTopViewHeight){
            y=mTopViewHeight;
            status = Status.TOP;
            if(statusListener != null) {
                statusListener.onStatusCallback(Status.TOP);
            }
        }

        // Above starShowHideViewHeight the indicator child is as tall as the distance past it:
        // with the 643/763 numbers, y 700 gives 57 px.
        if(mIndicatorView!=null && y > starShowHideViewHeight && y <= mTopViewHeight){
            View tabIndicator = mIndicatorView.getChildAt(0);
            if(tabIndicator!=null) {
                ViewGroup.LayoutParams tabIndicatorLayoutParams = tabIndicator.getLayoutParams();
                tabIndicatorLayoutParams.height = (y - starShowHideViewHeight);
                tabIndicator.setLayoutParams(tabIndicatorLayoutParams);

            }
        }else if(y <starShowHideViewHeight){
            View tabIndicator = mIndicatorView.getChildAt(0);
            if(tabIndicator!=null) {
                ViewGroup.LayoutParams tabIndicatorLayoutParams = tabIndicator.getLayoutParams();
                tabIndicatorLayoutParams.height = 0;
                tabIndicator.setLayoutParams(tabIndicatorLayoutParams);
            }
        }

        // Checked after clamping, so a defaultShowHeight of 0 reports BOTTOM and then MID, which
        // leaves status at MID.
        if(y ==defaultShowHeight){
            status = Status.MID;
            if(statusListener != null) {
                statusListener.onStatusCallback(Status.MID);
            }

        }

        // The super call is skipped when nothing moves, so onNestedPreScroll then measures a
        // difference of zero and consumes nothing.
        if(y!=getScrollY())
            super.scrollTo(x, y);
    }

    /**
     * Maps y linearly to 0..255 between the middle stop and the top: with 400 and 900, y 650 gives
     * 250 * 255 / 500 = 127.5; below the middle stop the result is 0, and exactly at the top it is
     * 255.
     */
    private float getAlphaValue(int y) {
        if (y < defaultShowHeight) {
            return 0;
        } else {
            if (y == mTopViewHeight) {
                return 255;
            }
            return  (y-defaultShowHeight) * (255 / (float)(mTopViewHeight - defaultShowHeight));
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            Log.i(TAG, "computeScroll");
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }


    /**
     * A press on the top view while the sheet is partly open (strictly between 0 and
     * mTopViewHeight) and more than 80dp below the screen's top edge collapses the sheet and
     * consumes the touch; any other press falls through to default, and every other action returns
     * false.
     */
    private OnTouchListener topViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 半展开时点击顶部空白区域 收回到底部
                    if(getScrollY() > 0 && getScrollY() < mTopViewHeight &&  ev.getRawY()>Tools.dp2Px(getContext(), 80)) {
                        lastX = ev.getX();
                        lastY = ev.getY();
                        scrollToBottomWithAnimation();
                        return true;
                    }

                default:
                    return false;
            }
        }
    };

    private View mCheckMore;
    private StatusListener statusListener;
    /**
     * Shared by all four animation methods; it is built on first use with an update listener that
     * passes each animated value to scrollTo.
     */
    private ValueAnimator mOffsetAnimator;
    private Status status;//state
    /**
     * 自身状态
     */
    public interface StatusListener {
        /**
         *
         * @param status 当前的状态
         */
        void onStatusCallback(Status status);
    }

    private Interpolator mInterpolator;

    /**
     * 状态
     */
    public enum Status {
        TOP, MID, BOTTOM
    }


    /**
     * The listener is called directly from scrollTo, so it runs on every drag step and animation
     * frame that lands on a reported position.
     */
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

}

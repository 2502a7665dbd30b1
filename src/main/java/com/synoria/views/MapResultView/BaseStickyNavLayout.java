/*
 * A vertical sticky panel that acts as a nested-scrolling parent and moves its own scroll offset
 * between 0 (BOTTOM), defaultShowHeight (MID) and mTopViewHeight (TOP). Drags from a nested child
 * arrive in onNestedPreScroll, which consumes them with scrollBy while the top view is partly
 * shown. onNestedFling records the velocity, and onStopNestedScroll then snaps to one of the three
 * offsets through animateScroll. Every move, whether dragged, animated or set directly, ends in
 * the overridden scrollTo, which clamps y, reports Status, resizes the indicator child and toggles
 * mCheckMore. onSizeChanged derives mTopViewHeight, which the clamp needs, and then reapplies the
 * default position.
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
import android.widget.RelativeLayout;

import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class BaseStickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG = "BaseStickyNavLayout";

    /**
     * Set only in scrollTo: BOTTOM at offset 0, HIGER_BOTTOM at the navHeight floor in
     * hot-recommend mode, MID at defaultShowHeight and TOP at mTopViewHeight.
     */
    public enum Status {
        TOP, MID, HIGER_BOTTOM, BOTTOM
    }

    public interface StatusListener {
        void onStatusCallback(Status status);
    }

    private OverScroller mScroller;
    private View mTop, mNav, mCheckMore;
    private View listResultView;
    /**
     * navHeight becomes 50dp in onSizeChanged if it is still zero, and it serves as the lowest
     * offset in hot-recommend mode.
     */
    private int mTopViewHeight, navHeight;
    private int mIndicatorHeight;
    private RelativeLayout hide_container;
    private boolean isDefaultShowTop = false;
    /**
     * When false, onStartNestedScroll refuses every nested scroll, and setDefaultShowPosition
     * moves in two steps.
     */
    private boolean canScroll = true;

    /**
     * Raises the scroll floor to navHeight in scrollTo and changes the list height that onMeasure
     * computes.
     */
    private boolean isHotRecommend;

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public boolean isHotRecommend() {
        return isHotRecommend;
    }

    public void setHotRecommend(boolean hotRecommend) {
        isHotRecommend = hotRecommend;
    }

    public BaseStickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "StickyNavLayout");
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
    }

    /**
     * Accepts every nested scroll except the one started by the tab list.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Log.i(TAG, "onStartNestedScroll");
        if(!canScroll) {//if can not scroll ,return false to close event
            return false;
        }

        if (target.getId() == R.id.tab_recycleview_list) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        Log.i(TAG, "onNestedScrollAccepted");
    }

    @Override
    public void onStopNestedScroll(View child) {
        Log.i(TAG, "onStopNestedScroll==" + getScrollY()+",isde="+isDefaultScrolling);
        if(isDefaultScrolling||!isEffectScroll){
            isDefaultScrolling = false;
            return;
        }
        isEffectScroll = false;
        // After an upward drag the layout always snaps; after a downward drag it snaps only once
        // the child cannot scroll further up. If no fling arrived, velocityY is 0 and
        // computeDuration falls back to its page-based duration.
        if(isUp){
            Log.i(TAG, "onStopNestedScroll isUp==true" + getScrollY());
            animateScroll(velocityY,computeDuration(velocityY),false);
        }else if(!ViewCompat.canScrollVertically(child, -1)){
            animateScroll(velocityY,computeDuration(velocityY),false);
        }
        // Cleared so that a later gesture without a fling does not reuse this velocity.
        velocityY = 0;

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.i(TAG, "onNestedScroll");
    }

    /**
     * isEffectScroll marks that a pre-scroll happened since the last stop; isUp holds the
     * direction of the latest pre-scroll delta.
     */
    private boolean isEffectScroll;
    private boolean isUp;
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        isEffectScroll = true;
        // hiddenTop means dragging up while the top view is still partly visible; showtop means
        // dragging down while the child is already at its own top.
        boolean hiddenTop = dy > 0 && getScrollY() < mTopViewHeight;
        isUp = dy > 0;
        boolean showtop = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        Log.i(TAG, "onNestedPreScroll dy=" + dy + ",hiddenTop=" + hiddenTop+",showtop="+showtop+",dy="+dy);
        if (hiddenTop || showtop) {
            int beforeY = getScrollY();
            scrollBy(0, dy);
            // scrollBy passes through the clamping scrollTo, so the amount actually moved can be
            // smaller than dy and the child scrolls the rest. Example: offset 290, mTopViewHeight
            // 300 and dy 25 clamp to 300, so 10 is consumed and the child gets 15.
            consumed[1] = getScrollY() - beforeY;
        }
    }

    /**
     * Latest fling velocity, read by onStopNestedScroll; computeDuration treats positive values as
     * moving toward the top offset.
     */
    float velocityY=0;
    float lastX,lastY;
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.i(TAG, "onNestedFling");
        this.velocityY = velocityY;

        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.i(TAG, "onNestedPreFling 不做拦截 可以传递给子View");
        // Claims the fling before the child can use it while an upward drag has not yet fully
        // hidden the top view, so the snap animation moves the layout instead.
        if(isUp&&getScrollY()<mTopViewHeight) {
            return true;
        }
        return false;//defalut false
    }

    @Override
    public int getNestedScrollAxes() {
        Log.i(TAG, "getNestedScrollAxes");
        return 0;
    }

    /**
     * scrollTo is absolute. When scrolling is disabled and y is nonzero, the layout first moves
     * to y - 100 and then to y.
     */
    public void setDefaultShowPosition(int y){
        this.defaultShowHeight = y;
        if(canScroll||y==0)
            scrollTo(0,y);
        else{
            // scroll in two steps, the second one delayed
            scrollTo(0,y-100);
            // The second scrollTo runs 50 ms later on mainHandler and overwrites any scroll made
            // in between.
            SynoriaApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0,y);
                }
            },50);

        }
    }
    public int getDefaultShowPosition(){
        return defaultShowHeight;
    }
    public void scrollToDefaultShowPosition(){
        scrollTo(0,defaultShowHeight);
    }
    public void setIsShowToTop(boolean isDefaultShowTop){
        this.isDefaultShowTop = isDefaultShowTop;
    }
    /**
     * The MID offset: the target of the default-position methods and the threshold that
     * animateScroll uses.
     */
    private int defaultShowHeight;
    /**
     * Set while an animated move to the default position runs, so that onStopNestedScroll skips
     * its snap.
     */
    private boolean isDefaultScrolling = false;
    private Interpolator mInterpolator;
    /**
     * Animates from the current offset to height over 100 ms, capped at 600 ms, using the shared
     * animator.
     */
    public void setDefaultShowPositionWithAnimation(final int height){
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        defaultShowHeight = height;
        final int min = getScrollY();
        final int duration = 100;
        // The animator is created once with a listener that feeds each Integer value to scrollTo.
        // If it already exists, it is cancelled so two moves do not fight.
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
        mOffsetAnimator.setDuration(Math.min(duration, 600));
        mOffsetAnimator.setIntValues(min, height);
        mOffsetAnimator.start();
        // Cancelling fires onAnimationEnd, so a later call first clears this flag and drops the
        // old end listener. It then sets the flag again here and adds a fresh listener after
        // start.
        isDefaultScrolling = true;
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                isDefaultScrolling = false;
            }
        });
    }
    /**
     * Animates the offset to 0, the BOTTOM state, over 100 ms.
     */
    public void scrollToBottomWithAnimation() {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        final int min = getScrollY();
        final int duration = 100;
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
        mOffsetAnimator.setDuration(Math.min(duration, 600));
        mOffsetAnimator.setIntValues(min, 0);
        mOffsetAnimator.start();
        // Cleared so that the next onStopNestedScroll is allowed to snap.
        isDefaultScrolling = false;
    }
    /**
     * Animates the offset to mTopViewHeight, the TOP state, over 100 ms.
     */
    public void scrollToTopWithAnimation() {
        Log.i(TAG, "setDefaultShowPositionWithAnimation==");
        final int min = getScrollY();
        final int duration = 100;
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
        mOffsetAnimator.setDuration(Math.min(duration, 600));
        mOffsetAnimator.setIntValues(min, mTopViewHeight);
        mOffsetAnimator.start();
        isDefaultScrolling = false;
    }
    private int computeDuration(float velocityY) {
        Log.i(TAG, "computeDuration");
        final int distance;
        // Going up, the distance is what remains of mTop's height; going down, the expression
        // reduces to the current offset, the distance back to 0.
        if (velocityY > 0) {
            distance = Math.abs(mTop.getHeight() - getScrollY());
        } else {//向下滑动
            distance = Math.abs(mTop.getHeight() - (mTop.getHeight() - getScrollY()));
        }
        final float pageDelta = (float) distance / getHeight();
        int duration;
        velocityY = Math.abs(velocityY);
        if (velocityY > 0) {
            // Float division, tripled. Example: distance 300 px at 3000 px/s gives 3 * 100 = 300
            // ms.
            duration = 3 * Math.round(1000 * Math.abs(distance / velocityY));
        } else {
            // Without velocity, the duration scales with the distance as a fraction of the view
            // height. Example: 400 px in a 1600 px view gives 1.25 * 150 = 187 ms. animateScroll
            // caps either result at 600 ms.
            final float pageDuration = (1 + pageDelta) * 150;
            duration = (int) pageDuration;
        }
        return duration;
    }

    private ValueAnimator mOffsetAnimator;

    private void animateScroll(float velocityY, final int duration, boolean offsetsNeedUpdate) {
        Log.i(TAG,"animateScroll velocityY="+velocityY);
        final int min = getScrollY();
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

        mOffsetAnimator.setDuration(Math.min(duration, 600));
        // Upward: past the default offset it goes to the top, otherwise to the default. Example
        // with default 200 and top 300: offset 250 goes to 300, offset 150 goes to 200.
        if(isUp) {
            if (getScrollY() > defaultShowHeight)//超过默认位置 直接滑动到顶
            {
                mOffsetAnimator.setIntValues(min, mTopViewHeight);
                mOffsetAnimator.start();
            } else {
                mOffsetAnimator.setIntValues(min, defaultShowHeight);
                mOffsetAnimator.start();
            }
        }else{
            if (getScrollY() > defaultShowHeight)
            {
                // well above the default position with a slow fling: go to the top, otherwise back to the default position
                if(getScrollY() > defaultShowHeight+ Tools.dp2Px(getContext(),3)&&Math.abs(velocityY)<1000){
                    mOffsetAnimator.setIntValues(min, mTopViewHeight);
                    mOffsetAnimator.start();
                }else {
                    mOffsetAnimator.setIntValues(min, defaultShowHeight);
                    mOffsetAnimator.start();
                }
            } else {
                // Downward at or below the default offset always falls to 0. Example: offset 150
                // with default 200 goes to 0.
                mOffsetAnimator.setIntValues(min, 0);
                mOffsetAnimator.start();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG, "onFinishInflate");
        // The inflated layout must contain all of these ids; findViewById returns null otherwise,
        // and the calls below and in onMeasure would throw.
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        hide_container = (RelativeLayout) findViewById(R.id.id_stickynavlayout_indicator_hide_container);
        mTop.setOnTouchListener(topViewTouchListener);
        mNav = findViewById(R.id.id_nested_scrollview);
        mCheckMore = findViewById(R.id.id_tv_bottom_more);
        // Tapping the check-more view animates back to defaultShowHeight and broadcasts the
        // action.hide.search.nearby.area intent.
        mCheckMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultShowPositionWithAnimation(defaultShowHeight);
                SynoriaApplication.getInstance().sendBroadcast(new Intent("action.hide.search.nearby.area"));
            }
        });
        listResultView = findViewById(R.id.id_list_result_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Remeasures the first child with an UNSPECIFIED height so that it takes its natural
        // height instead of being limited to the viewport.
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The top view is sized to the viewport minus the nav and indicator container. The new
        // params take effect on a later measure pass.
        mTop.getLayoutParams().height = this.getMeasuredHeight() - this.mNav.getMeasuredHeight()-this.hide_container.getMeasuredHeight();
        ViewGroup.LayoutParams listlParams = listResultView.getLayoutParams();
        // The list fills the viewport minus the container and 10dp, and also minus the nav unless
        // in hot-recommend mode. The container is subtracted twice once it holds a child. Example:
        // 1600 - 150 - 100 - 30 = 1320 px with no child, not hot.
        if (hide_container.getChildCount() == 0){
            if (isHotRecommend){
                listlParams.height = this.getMeasuredHeight() - this.hide_container.getMeasuredHeight()-Tools.dp2Px(getContext(),10);
            }else {
                listlParams.height = this.getMeasuredHeight() - this.mNav.getMeasuredHeight() - this.hide_container.getMeasuredHeight()-Tools.dp2Px(getContext(),10);
            }
        } else {
            if (isHotRecommend){
                listlParams.height = this.getMeasuredHeight() - this.hide_container.getMeasuredHeight()*2-Tools.dp2Px(getContext(),10);
            }else {
                listlParams.height = this.getMeasuredHeight() - this.mNav.getMeasuredHeight() - this.hide_container.getMeasuredHeight()*2-Tools.dp2Px(getContext(),10);
            }
        }
        // The measured height is the sum of all four parts, taller than the viewport, which
        // creates the range that scrollTo moves through.
        setMeasuredDimension(getMeasuredWidth(), mTop.getMeasuredHeight() + mNav.getMeasuredHeight()+hide_container.getMeasuredHeight()+listResultView.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged"+"mTop.getMeasuredHeight()");
        // mTopViewHeight becomes mTop's height minus 10dp, and minus the indicator height when the
        // container has a child. Example: 900 - 150 - 30 = 720 px. scrollTo uses it as the maximum
        // offset.
        mTopViewHeight = mTop.getMeasuredHeight();
        Log.i("heightdd","toh"+mTopViewHeight);
        mIndicatorHeight = hide_container.getMeasuredHeight();
        Log.i(TAG, "mIndicatorHeight" +mIndicatorHeight);
        if (navHeight == 0) {
            navHeight = Tools.dp2Px(getContext(), 50);
        }
        if(hide_container.getChildCount()==0){
            mTopViewHeight = mTopViewHeight - Tools.dp2Px(getContext(),10);
        }else {
            mTopViewHeight = mTopViewHeight - mIndicatorHeight-Tools.dp2Px(getContext(),10);
        }
        Log.i("heightdd","listheight"+mTopViewHeight);
        Log.i(TAG, "mTopViewHeight" + mTopViewHeight);
        // Offsets above this threshold make scrollTo grow the indicator child.
        starShowHideViewHeight = Tools.dp2Px(getContext(),51);//close indicator hight
        Log.i(TAG, "starShowHideViewHeight" + starShowHideViewHeight);

        // Moves the layout back to defaultShowHeight after a size change.
        setDefaultShowPosition(defaultShowHeight);
    }

    private int starShowHideViewHeight = 0;

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    private StatusListener statusListener;
    private Status status;

    public final Status getStatus() {
        return status;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y <= 0) {
            y = 0;
            mCheckMore.setVisibility(View.VISIBLE);
            // BOTTOM and HIGER_BOTTOM update status only when a listener is set, and they call
            // back on every hit; TOP calls back only on a change of state.
            if (null != statusListener) {
                status = Status.BOTTOM;
                statusListener.onStatusCallback(Status.BOTTOM);
            }
        } else {
            mCheckMore.setVisibility(View.GONE);
        }

        if (y <= navHeight&&this.isHotRecommend) {
            y = navHeight;
            if (null != statusListener) {
                status = Status.HIGER_BOTTOM;
                mCheckMore.setVisibility(View.VISIBLE);
                statusListener.onStatusCallback(Status.HIGER_BOTTOM);
            }
            stopNestedScroll();
        }

        if (y >= mTopViewHeight) {
            y = mTopViewHeight;
            if (null != statusListener && status != Status.TOP) {
                status = Status.TOP;
                statusListener.onStatusCallback(Status.TOP);
            }
        }
        // Between the threshold and the top, the indicator child's height tracks y minus the
        // threshold. Example: y 200 with a 153 px threshold gives 47 px. Below the threshold it is
        // 0, and exactly at it the height is left alone.
        if(hide_container!=null&&y>starShowHideViewHeight&&y<=mTopViewHeight){
            Log.i(TAG, "starShowHideViewHeight" + starShowHideViewHeight);
            Log.i(TAG, "mTopViewHeight" + mTopViewHeight);
            Log.i(TAG, "Y" + y+"count"+hide_container.getChildCount());

            View view = hide_container.getChildAt(0);
            if(view!=null) {
                Log.i(TAG, "chiledview not null");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = y-starShowHideViewHeight;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                Log.i(TAG, "chiledview height "+(y-starShowHideViewHeight));
                view.setLayoutParams(layoutParams);
            }
        }else if(y<starShowHideViewHeight) {
            View view = hide_container.getChildAt(0);
            if(view!=null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.height = 0;
                view.setLayoutParams(layoutParams);
            }
        }

        // MID can be reported together with TOP or BOTTOM when defaultShowHeight equals 0 or
        // mTopViewHeight.
        if(y==defaultShowHeight) {
            status = Status.MID;
            if (null != statusListener) {
                statusListener.onStatusCallback(Status.MID);
            }
        }

        // The state and view side effects above run on every call, even when the offset does not
        // change.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    /**
     * Maps y linearly from defaultShowHeight to 0 and mTopViewHeight to 255. Example: default 200,
     * top 300, y 250 gives 127.5.
     */
    private float getAlphaValue(int y) {
        if (y < defaultShowHeight) {
            return 0.0f;
        }
        if (y == mTopViewHeight) {
            return 255.0f;
        }
        float alpha = (y - defaultShowHeight) * (255.0f / (mTopViewHeight - defaultShowHeight));
        return alpha;
    }

    @Override
    public void computeScroll() {
        // While mScroller is active, each frame applies its current Y through the clamping
        // scrollTo and invalidates to request the next frame.
        if (mScroller.computeScrollOffset()) {
            Log.i(TAG, "computeScroll");
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    private OnTouchListener topViewTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press on the top view while the panel sits strictly between the bottom and the top
            // offset, more than 80dp below the screen top, drops the panel to the bottom and
            // consumes the event.
            if(event.getAction()==MotionEvent.ACTION_DOWN&&getScrollY()>0&&getScrollY()<mTopViewHeight){
                if(event.getRawY()>Tools.dp2Px(getContext(),80)){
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

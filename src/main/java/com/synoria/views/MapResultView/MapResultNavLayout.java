/*
 * Lets a top panel and a scrolling child share one drag by moving the layout's own scroll offset
 * between 0 and mTopViewHeight, then snapping it to one of three resting offsets.
 * onNestedPreScroll moves the layout and records the direction, and onNestedFling stores the fling
 * speed. onStopNestedScroll passes both to animateScroll, which picks 0, defaultShowHeight or
 * mTopViewHeight and animates there with the shared mOffsetAnimator. Every move goes through
 * scrollTo, which clamps the offset and reports BOTTOM, MID or TOP to the StatusListener.
 * onMeasure uses views found in onFinishInflate, and onSizeChanged uses the heights that measuring
 * produced.
 */
package com.synoria.views.MapResultView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.synoria.utils.Tools;
import com.synoria.worldlist.R;

public class MapResultNavLayout extends LinearLayout implements NestedScrollingParent {
    private static final String TAG =MapResultNavLayout.class.getSimpleName() ;
    private OverScroller mScroller;
    private View mTop;
    private View mTopBack;
    private View mNav;
    /**
     * Largest scroll offset: the top view's measured height minus 75dp, set in onSizeChanged.
     */
    private int mTopViewHeight;
    private int mTopBackViewHeight;
    /**
     * True while setDefaultShowPositionWithAnimation runs, so the onStopNestedScroll that follows
     * does not start a competing snap.
     */
    private boolean isDefaultScrolling=false;
    private int defaultShowHeight;//默认显示的位置 离top 的底部 即 bottom 布局 的高度
    private ValueAnimator mOffsetAnimator;
    private Interpolator mInterpolator;
    /**
     * Direction of the latest pre-scroll, where dy > 0 counts as up; animateScroll reads this
     * field.
     */
    private boolean isUp;
    /**
     * Set by each pre-scroll and cleared on stop, so a gesture that delivered no pre-scroll does
     * not trigger a snap.
     */
    private boolean isEffectScroll;
    private int TOP_CHILD_FLING_THRESHOLD = 3;
    private View mCheckMore;
    private View recyclerView;
    private  StatusListener statusListener;

    public enum Status{
        TOP,
        MID,
        BOTTOM;
    }
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {

        Log.i(TAG,"onStartNestedScroll");
        // Accepts nested scrolling on any axis from every child except the view with id
        // tab_recycleview_list.
        return target.getId()==R.id.tab_recycleview_list?false:true;
    }
    /**
     * Last fling speed from onNestedFling; it is reset to 0 after each snap, so a drag released
     * without a fling snaps with zero speed.
     */
    float velocityY;
    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        Log.i(TAG,"onNestedScrollAccepted");
    }

    @Override
    public void onStopNestedScroll(View target) {
        Log.i(TAG,"onStopNestedScroll=="+getScrollY()+",isde="+isDefaultScrolling);
        if (!isDefaultScrolling&&isEffectScroll) {
            isEffectScroll=false;
            if (isUp) {
                Log.i(TAG,"onStopNestedScroll isUp==true"+getScrollY());
                    animateScroll(velocityY, computeDuration(velocityY),false);

            }else{
                // Downward gestures snap only once the child is back at its own top; otherwise the
                // child keeps the scroll and the panel stays where it is.
                if(!ViewCompat.canScrollVertically(target, -1)){
                animateScroll(velocityY, computeDuration(velocityY),false);
               }

            }
            velocityY=0;
        }else{
            // A stop that follows a programmatic animation only clears the flag.
            isDefaultScrolling = false;
        }

    }
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.i(TAG,"onNestedScroll");
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {//RV dy-->vertical=-v1,down=v1
        isEffectScroll =true;
        // A dy of 0 counts as downward.
        isUp=dy>0?true:false;
        // Upward scroll is taken until the top is hidden. Downward scroll is taken only when the
        // child cannot scroll further up. consumed reports only the part of dy the layout moved
        // when scrollTo clamps.
        boolean hiddenTop = dy > 0 && getScrollY() < mTopViewHeight;
        boolean showTop = dy < 0 && getScrollY() >=0 && !ViewCompat.canScrollVertically(target, -1);
        Log.i(TAG,"onNestedPreScroll dy="+dy+",hiddenTop="+hiddenTop+",showtop="+showTop+",dy="+dy);

        if (hiddenTop || showTop) {
            int oldScrollY = getScrollY();
            // With scrollY 100, mTopViewHeight 120 and dy 50, scrollTo clamps to 120 and
            // consumed[1] becomes 20, leaving 30 for the child.
            scrollBy(0, dy);
            consumed[1] = getScrollY() - oldScrollY;
        }
    }

    public void setDefaultShowPosition(int defaultShowHeight){
        this.defaultShowHeight=defaultShowHeight;
        // Jumps without animation; scrollTo still clamps the value into 0..mTopViewHeight.
        scrollTo(0, defaultShowHeight);
    }


    public MapResultNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG,"StickyNavLayout");
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
    }




    public void setDefaultShowPositionWithAnimation(int defaultShowHeight){
        Log.i(TAG,"setDefaultShowPositionWithAnimation==");
        this.defaultShowHeight=defaultShowHeight;
        int currentOffset = getScrollY();
        // The animator is shared with animateScroll and created by whichever runs first;
        // cancelling it stops any snap in progress before new values are set.
        if (mOffsetAnimator == null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation.getAnimatedValue() instanceof Integer) {
                        MapResultNavLayout.this.scrollTo(0,(Integer)animation.getAnimatedValue());
                    }
                }
            });

        } else {
            mOffsetAnimator.cancel();
        }
        // Math.min(100, 600) is always 100, so this move takes 100 ms.
        mOffsetAnimator.setDuration(Math.min(100, 600));
        mOffsetAnimator.setIntValues(currentOffset, defaultShowHeight);
        isDefaultScrolling =true;
        // The listener removes itself at the end so listeners do not pile up on the shared
        // animator across calls.
        mOffsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                isDefaultScrolling = false;
            }
        });
        mOffsetAnimator.start();
    }
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.i(TAG,"onNestedFling");
        this.velocityY=velocityY;

        // Returning true reports the fling as consumed by this layout.
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        //返回true的意思是我们先fling 返回false  让child先fling
        Log.i(TAG,"onNestedPreFling 不做拦截 可以传递给子View");
        // True when moving up with the top not fully hidden, so this layout takes the fling before
        // the child; otherwise the child flings first.
        return isUp&&getScrollY()<mTopViewHeight?true:false;
    }

    @Override
    public int getNestedScrollAxes() {
        Log.i(TAG,"getNestedScrollAxes");
        // Reports no axis regardless of the scroll in progress.
        return 0;
    }
    private int computeDuration(float velocityY) {
        Log.i(TAG,"computeDuration");
        final int distance;
        // Distance uses the full top view height, not mTopViewHeight. For a positive speed it is
        // the offset left to reach that height; otherwise it reduces to |scrollY|, since top -
        // (top - scrollY) equals scrollY.
        if(velocityY>0) {
            distance = Math.abs(mTop.getHeight() - (getScrollY()));
        }else{
            distance = Math.abs(mTop.getHeight() - (mTop.getHeight() - getScrollY()));
        }
        final int duration;
        velocityY = Math.abs(velocityY);
        if (velocityY > 0) {
            // distance / velocityY divides as float: distance 500 at speed 2000 gives 3 *
            // round(250) = 750 ms, which animateScroll caps at 600.
            duration = 3 * Math.round(1000 * (distance / velocityY));
        } else {
            // With no speed, the time grows with the share of the layout height to travel: 300 of
            // 1200 px gives (0.25 + 1) * 150 = 187 ms.
            final float distanceRatio = (float) distance / getHeight();
            duration = (int) ((distanceRatio + 1) * 150);
        }
        return duration;
    }

    private void animateScroll(float velocityY, int duration,boolean up) {
        Log.i(TAG, "animateScroll velocityY="+velocityY);
        int currentOffset = getScrollY();


        if(mOffsetAnimator==null) {
            mOffsetAnimator = new ValueAnimator();
            mOffsetAnimator.setInterpolator(mInterpolator);
            mOffsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if(animation.getAnimatedValue() instanceof Integer){
                        scrollTo(0,(Integer)animation.getAnimatedValue());
                    }

                }
            });
        }else{
            mOffsetAnimator.cancel();
        }

        mOffsetAnimator.setDuration(Math.min(duration, 600));
        // Upward: from above the default offset it goes to mTopViewHeight (TOP); at or below the
        // default it goes to defaultShowHeight.
        if(isUp){
            if(getScrollY()>defaultShowHeight){
                mOffsetAnimator.setIntValues(currentOffset, mTopViewHeight);
                mOffsetAnimator.start();
            }else{
                mOffsetAnimator.setIntValues(currentOffset, defaultShowHeight);
                mOffsetAnimator.start();
            }
        }else{
            if(getScrollY()>defaultShowHeight){
                // Downward from above the default: more than 3dp above it with a speed under 1000
                // goes to mTopViewHeight, otherwise it settles at defaultShowHeight. At or below
                // the default it goes to 0.
                if(getScrollY()>(defaultShowHeight+Tools.dp2Px(getContext(),3))&&Math.abs(velocityY)<1000){
                    mOffsetAnimator.setIntValues(currentOffset, mTopViewHeight);
                    mOffsetAnimator.start();
                }else{
                    mOffsetAnimator.setIntValues(currentOffset, defaultShowHeight);
                    mOffsetAnimator.start();
                }
            }else{
                mOffsetAnimator.setIntValues(currentOffset, 0);
                mOffsetAnimator.start();
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG,"onFinishInflate");
        // These ids must exist among the inflated children; findViewById returns null otherwise
        // and the calls below throw.
        mTop = findViewById(R.id.id_stickynavlayout_topview);
        mTopBack= mTop.findViewById(R.id.back_tv);
        mNav = findViewById(R.id.id_nested_scrollview);
        mCheckMore = findViewById(R.id.id_tv_bottom_more);
        mCheckMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // Tapping the view that shows at offset 0 animates back to the default offset.
               setDefaultShowPositionWithAnimation(defaultShowHeight);
            }
        });
        recyclerView=findViewById(R.id.id_swiperefreshlayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i(TAG,"onMeasure");
        View child0 = getChildAt(0);
        // Child 0 is re-measured with an UNSPECIFIED height so it reports its natural height, not
        // one bounded by the parent.
        child0.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams mtopParams =  mTop.getLayoutParams();
        // The top view gets the space above mNav, and the list gets that same space less 75dp,
        // both written into their layout params.
        mtopParams.height=getMeasuredHeight()-mNav.getMeasuredHeight();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height=getMeasuredHeight()-mNav.getMeasuredHeight()-Tools.dp2Px(getContext(),75);
        // The measured height becomes the sum of the three parts, taller than the visible area,
        // which leaves room for the scroll offset to move.
        setMeasuredDimension(getMeasuredWidth(),
                mTop.getMeasuredHeight()+mNav.getMeasuredHeight()+recyclerView.getMeasuredHeight());
        Log.i(TAG,"onMeasure");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG,"onSizeChanged mTop.getMeasuredHeight()");
        // Subtracting 75dp keeps that much of the top view on screen at the largest offset.
        mTopViewHeight = mTop.getMeasuredHeight();
        mTopBackViewHeight=mTopBack.getMeasuredHeight();
        mTopViewHeight -= Tools.dp2Px(getContext(),75);
        // This lands on defaultShowHeight from any current offset.
        setDefaultShowPosition(defaultShowHeight);

    }

    @Override
    public void scrollTo(int x, int y) {
        Log.i(TAG, "scrollTo y=" + y);
        // Clamps into 0..mTopViewHeight; the more view is shown only at 0.
        if(y<=0){
            y = 0;
            mCheckMore.setVisibility(VISIBLE);
            if(statusListener!=null) statusListener.onStatusCallback(Status.BOTTOM);
        }else{
            mCheckMore.setVisibility(GONE);
        }
        // Status callbacks fire on each call that lands on a bound, even when the offset does not
        // change, so a listener can see the same status repeatedly.
        if(y>=mTopViewHeight){
            y = mTopViewHeight;
            if(statusListener!=null) statusListener.onStatusCallback(Status.TOP);
        }else{
            // mTopBack is hidden below the maximum, and nothing here makes it visible again.
            mTopBack.setVisibility(GONE);
        }
        // MID fires only on exact equality, which an animation reaches on its final value. If
        // defaultShowHeight is 0, both BOTTOM and MID are reported.
        if(y==defaultShowHeight){
            if(statusListener!=null) statusListener.onStatusCallback(Status.MID);
        }
        // super.scrollTo is skipped when the clamped offset equals the current one.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    private float getAlphaValue(int y) {
          float alpha=255f;
          if(y<defaultShowHeight ){
             alpha=0f;
          }
        else if(y==mTopViewHeight){
        }
        else {
              int disvalue=mTopViewHeight-defaultShowHeight;
              float unit=255f/disvalue;
              alpha=(y-defaultShowHeight)*unit;
          }
        return alpha;
    }

    @Override
    public void computeScroll() {
        // Feeds OverScroller positions through scrollTo so they get the same clamping and status
        // reports, then invalidates to request the next frame.
        if (mScroller.computeScrollOffset()) {
            Log.i(TAG, "computeScroll");
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Receives the Status that scrollTo reports whenever it lands on 0, the default offset or
     * mTopViewHeight.
     */
    public interface StatusListener{
       void onStatusCallback(Status status);
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}

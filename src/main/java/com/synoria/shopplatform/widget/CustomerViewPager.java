/*
 * A ViewPager whose swiping setSlide turns on and off, with an early interception rule for
 * gestures that begin near the top. ACTION_DOWN stores the start point in xClick and yClick, and
 * later moves are judged against that point rather than against the previous event. With isSlide
 * false, interception and touch handling return false on every path, so children receive all
 * touches.
 */
package com.synoria.shopplatform.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;

/**
 * 控制是否可以滑动
 */
public class CustomerViewPager extends ViewPager {
    /**
     * Off by default; setSlide(true) is required before the pager swipes or intercepts.
     */
    private boolean isSlide = false;

    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){

        }
        return super.dispatchTouchEvent(ev);
    }

    float xClick;
    float yClick;
    float xMove;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Debuglog.i("20200225","CustomerViewPager onInterceptTouchEvent_ACTION_DOWN");
                // Start point of the gesture: later ACTION_MOVE events measure horizontal travel
                // from xClick and test yClick against the top band.
                xClick=ev.getX();
                yClick=ev.getY();
                xMove=ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                Debuglog.i("20200225","CustomerViewPager onInterceptTouchEvent ACTION_MOVE");
                // The band is 120 dp converted through Tools.dp2Px, but the 30 threshold is
                // compared directly against getX pixels. For example, a press at y 100 px inside
                // the band that moves from x 50 to x 90 travels 40 > 30 and takes this branch.
                if (yClick<Tools.dp2Px(getContext(),120.0f)&&Math.abs(ev.getX()-xClick)>30) {
                    //按下点在顶部区域且横向移动超过阈值时，按isSlide决定是否拦截
                    return isSlide;
                }
                xMove=ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                Debuglog.i("20200225","CustomerViewPager onInterceptTouchEvent_ACTION_UP");
                break;
            default:
                break;
        }
        // Outside that case, interception falls back to ViewPager's own check, and only while
        // sliding is on.
        return isSlide && super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Debuglog.i("20200225","CustomerViewPager onTouchEvent_ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Debuglog.i("20200225","CustomerViewPager onTouchEvent_ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Debuglog.i("20200225","CustomerViewPager onTouchEvent_ACTION_UP");
                break;
            default:
                break;
        }
        // Returning false while sliding is off leaves the event unconsumed, so the page does not
        // move.
        return isSlide && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
}

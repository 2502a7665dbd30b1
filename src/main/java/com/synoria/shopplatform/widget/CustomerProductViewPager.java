/*
 * A ViewPager whose swiping setSlide turns on and off. While isSlide is false, both interception
 * and the pager's own touch handling return false, so child views get every gesture. Interception
 * compares each event's position with the previous one stored in mLastX and mLastY.
 */
package com.synoria.shopplatform.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoria.shopplatform.utils.Debuglog;

public class CustomerProductViewPager extends ViewPager {
    /**
     * Off by default, so a new pager does not swipe until setSlide(true) is called.
     */
    private boolean isSlide = false;
    public CustomerProductViewPager(Context context) {
        super(context);
    }

    public CustomerProductViewPager(Context context, AttributeSet attrs) {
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
    int mLastX = 0;
    int mLastY = 0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Debuglog.i("20200225","CustomerProductViewPager onInterceptTouchEvent_ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Debuglog.i("20200225","CustomerProductViewPager onInterceptTouchEvent ACTION_MOVE");
                // Deltas are measured against the previous stored event: moving from (100, 200) to
                // (130, 210) gives dx 30 and dy 10, so the move counts as horizontal.
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // A horizontal move returns before mLastX and mLastY are updated, so the next move
                // is still measured from the last stored point.
                if(Math.abs(deltaX) > Math.abs(deltaY)){
                    //代表向左右滑动
                    return isSlide;
                }
                break;
            case MotionEvent.ACTION_UP:
                Debuglog.i("20200225","CustomerProductViewPager onInterceptTouchEvent_ACTION_UP");
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        // Vertical moves and all other actions defer to ViewPager's own check, but only while
        // sliding is on.
        return isSlide && super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Debuglog.i("20200225","CustomerProductViewPager onTouchEvent_ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Debuglog.i("20200225","CustomerProductViewPager onTouchEvent_ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Debuglog.i("20200225","CustomerProductViewPager onTouchEvent_ACTION_UP");
                break;
            default:
                break;
        }
        // Returning false while sliding is off leaves the event unconsumed and keeps the pager
        // from scrolling.
        return isSlide && super.onTouchEvent(ev);
    }
}

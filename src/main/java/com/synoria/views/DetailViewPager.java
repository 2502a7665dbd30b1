/*
 * A ViewPager that decides whether to take a drag away from its children, based on the state of a
 * linked UpAndDownRelativeLayout. On a down event it records the start point. On each move it
 * measures horizontal travel since the last move and vertical travel since the down, and it takes
 * the gesture once the thresholds for the current panel state are passed. setUpAndDownView must be
 * called before move events arrive, because the move handling reads that view without a null
 * check. The other overrides only log and delegate.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

public class DetailViewPager extends ViewPager {

    private UpAndDownRelativeLayout upAndDownView;
    /**
     * xClick and yClick hold the down position; xMove holds the x of the last move that was not
     * intercepted.
     */
    float xClick,xMove, yClick;

    public DetailViewPager(Context context) {
        super(context);
    }

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpAndDownView(UpAndDownRelativeLayout upAndDownView) {
        this.upAndDownView = upAndDownView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Debuglog.i("pagertrace","OuterViewPager onInterceptTouchEvent_ACTION_DOWN");
                xClick = ev.getX();
                yClick = ev.getY();
                xMove = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int dpx = Tools.px2Dp(SynoriaApplication.getInstance(), Math.abs(ev.getX() - xMove));
                int dpy = Tools.px2Dp(SynoriaApplication.getInstance(), Math.abs(ev.getY() - yClick));
                Debuglog.i("pagertrace","OuterViewPager dpx="+dpx+",dpy="+dpy);
                // In BOTTOM or MID, a horizontal step above 2 dp since the previous move, or
                // vertical travel above 7 dp since the down, is enough; for example, a 3 dp
                // sideways step intercepts. Returning true sends the rest of the gesture to this
                // pager's onTouchEvent.
                if (upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.BOTTOM
                        || upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.MID ) {
                    if ( (dpx > 2)|(dpy > 7) ) {
                        Debuglog.i("pagertrace","OuterViewPager onInterceptTouchEvent_ACTION_MOVE: BOTTOM");
                        return true;
                    }
                } else if (upAndDownView.getStatus() == UpAndDownRelativeLayout.Status.TOP && yClick < Tools.dp2Px(getContext(), 60)) {
                    if (Math.abs(ev.getX() - xClick) > 30) {
                        return true;
                    }
                }
                // Updated only when not intercepting, so dpx measures each step rather than the
                // total travel.
                xMove = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                Debuglog.i("pagertrace","OuterViewPager onInterceptTouchEvent_ACTION_UP");
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Debuglog.i("pagertrace","OuterViewPager onTouchEvent_ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Debuglog.i("pagertrace","OuterViewPager onTouchEvent_ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Debuglog.i("pagertrace","OuterViewPager onTouchEvent_ACTION_UP");
                break;
        }
        return super.onTouchEvent(ev);
    }
}

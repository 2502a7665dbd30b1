/*
 * Pull-to-refresh chat list that adds its own long-press detection on top of ChatRefreshListView.
 * Each touch down starts a thread that waits one second and then calls the
 * CustomLongClickListener. A vertical drag of more than twice the system touch slop, a lift or a
 * cancel interrupts that thread first. Every touch event is still passed on to the base class
 * afterwards, so scrolling and pulling keep working.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.pulltorefresh.library.ChatRefreshListView;
import com.pulltorefresh.library.PullToRefreshBase;

public class ChatPullToRefreshListView extends ChatRefreshListView {
    /**
     * System touch slop in pixels. Each constructor sets it directly, except the two-argument Mode
     * one, which delegates to the three-argument one.
     */
    private int mTouchSlop;
    public ChatPullToRefreshListView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public ChatPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }


    public ChatPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        this(context, mode, null);
    }

    public ChatPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = createListView(context, attrs);
        // The inner list is given the standard android.R.id.list id.
        view.setId(android.R.id.list);
        return view;
    }

    CustomLongClickListener longClick;
    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    long downTime;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downTime = ev.getDownTime();
                startThread();
                // startY is -1 until the first down; the move branch fills it in if a move arrives
                // first.
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if(startY == -1){
                    startY = (int) ev.getY();
                }
                int endY = (int) ev.getY();
                int distanceY = Math.abs(endY - startY);
                //判断移动距离，如果超过最小值视为拖曳
                if( distanceY > mTouchSlop * 2){
                    stopTimer();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopTimer();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    Thread thread;
    private void startThread() {
        // After the one-second sleep, the callback runs on this background thread, not on the UI
        // thread.
        thread = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                    if (longClick != null) {
                        longClick.onLongClickListener();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    private int startY = -1;


    /**
     * 停止长按计时线程
     */
    public void stopTimer() {
        if(thread != null) {
            thread.interrupt();
        }
    }

    public interface CustomLongClickListener{
        void onLongClickListener();
    }

    public void setOnCustomLongClickListener(CustomLongClickListener longClick){
        this.longClick = longClick;
    }

}

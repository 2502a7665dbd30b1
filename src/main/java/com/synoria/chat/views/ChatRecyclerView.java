/*
 * RecyclerView for chat that reports whether the user has scrolled to the bottom, forwards size
 * changes, and detects taps and long presses itself. A touch down schedules a 500 ms Timer whose
 * task posts a message to a Handler, and the Handler then calls the long-click listener. Lifting,
 * cancelling or moving more than 10 px cancels the Timer, and a lift within 500 ms of the down
 * counts as a tap. The click and long-click setters take this class's own no-argument interfaces,
 * so they overload View's listener setters rather than replace them.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoria.utils.Debuglog;

import java.util.Timer;
import java.util.TimerTask;

public class ChatRecyclerView extends RecyclerView {
    private final String TAG = "ChatRecyclerView";
    private OnBottomCallback mOnBottomCallback;

    public void setOnBottomCallback(OnBottomCallback callback){
        mOnBottomCallback = callback;
    }

    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Runs on every scroll step, so the callback gets onBottom or onMiddle repeatedly rather
        // than once per change.
        if(mOnBottomCallback!=null){
            if(isSlideToBottom())
                mOnBottomCallback.onBottom();
            else
                mOnBottomCallback.onMiddle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Debuglog.i(TAG,"onSizeChanged:"+Math.abs(h - oldh));
        if(sizeChangedListener!=null)
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean isSlideToBottom() {
        // Example: a range of 2000 px, an extent of 800 px and an offset of 1200 px add up to
        // 2000, which counts as the bottom; an offset of 1100 px does not.
        if (computeVerticalScrollExtent() + computeVerticalScrollOffset() >= computeVerticalScrollRange())
            return true;
        return false;
    }

    public interface OnBottomCallback{
        void onBottom();
        void onMiddle();
    }



    private Timer timer;
    private final int HANDLER_LONGCLICK = 1;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the view. This moves the long-click call off the Timer's own thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == HANDLER_LONGCLICK){
                onLongClickListener.onLongClick();
            }
        }
    };

    private long start;

    private float startX;
    private float startY;
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                start = System.currentTimeMillis();
                startX = e.getX();
                startY = e.getY();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(HANDLER_LONGCLICK);
                    }
                }, 500);
                // The down is consumed here and never reaches super.onTouchEvent.
                return true;
            case MotionEvent.ACTION_UP:
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }

                // Measured with the wall clock from the down. A lift under 500 ms counts as a tap
                // even if the finger moved.
                if(System.currentTimeMillis() - start < 500)
                    onClickListener.onClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                // Unlike a lift, a cancel also drops any long-click message the Timer has already
                // queued.
                handler.removeMessages(HANDLER_LONGCLICK);
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point. Example: a move of 6 px across and 8
                // px down gives exactly 10 and keeps the timer, while 9 and 12 gives 15 and
                // cancels it.
                double x_distance = Math.sqrt((e.getX() - startX) * (e.getX() - startX) + (e.getY() - startY) * (e.getY() - startY));
                if (x_distance > 10) {
                    if(timer!=null){
                        timer.cancel();
                        timer = null;
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }
    public OnLongClickListener onLongClickListener;
    /**
     * Overloads View.setOnLongClickListener with this class's own interface; the View listener is
     * left untouched.
     */
    public void  setOnLongClickListener(OnLongClickListener onLongClickListener){
        this.onLongClickListener = onLongClickListener;
    }

    public OnClickListener onClickListener;
    /**
     * Same for taps: an overload taking the no-argument OnClickListener declared below.
     */
    public void  setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
    public interface OnLongClickListener{
        void onLongClick();
    }

    public interface OnClickListener{
        void onClick();
    }

    public SizeChangedListener sizeChangedListener;
    public void setSizeChangedListener(SizeChangedListener sizeChangedListener){
        this.sizeChangedListener = sizeChangedListener;
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

}

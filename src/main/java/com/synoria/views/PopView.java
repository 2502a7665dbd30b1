package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dimmed overlay laid under a popup. It reports the down, move and up points of each touch to
 * its listeners (which usually close the popup) and still performs an ordinary click.
 */
public class PopView extends View {

    private OnDownActionListener onDownActionListener;
    private OnMoveActionListener onMoveActionListener;
    private OnUpActionListener onUpActionListener;

    public PopView(Context context) {
        super(context);
    }

    public PopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDownActionListener(OnDownActionListener listener) {
        this.onDownActionListener = listener;
    }

    public void setOnMoveActionListener(OnMoveActionListener listener) {
        this.onMoveActionListener = listener;
    }

    public void setOnUpActionListener(OnUpActionListener listener) {
        this.onUpActionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onDownActionListener != null) {
                    onDownActionListener.OnDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onMoveActionListener != null) {
                    onMoveActionListener.OnMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onUpActionListener != null) {
                    onUpActionListener.OnUp(x, y);
                }
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    public interface OnDownActionListener {
        void OnDown(int x, int y);
    }

    public interface OnMoveActionListener {
        void OnMove(int x, int y);
    }

    public interface OnUpActionListener {
        void OnUp(int x, int y);
    }
}

/*
 * A RecyclerView that publishes touch state to static fields of SynoriaApplication: a flag set on
 * touch down and cleared on up or cancel, and the list's horizontal scroll offset captured at
 * touch down. Both hooks record the same state. The intercept hook sees events bound for children,
 * and once the list takes over a gesture, later events such as the up reach only onTouchEvent.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.synoria.utils.SynoriaApplication;

/**
 * 处理RecyclerView触摸监听器
 */
public class SlideBackRecyclerView extends RecyclerView{
    public SlideBackRecyclerView(Context context) {
        super(context);
    }

    public SlideBackRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideBackRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                SynoriaApplication.isRecyclerViewClcik = true;
                SynoriaApplication.scrollXDistance =  getScollXDistance();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                SynoriaApplication.isRecyclerViewClcik = false;
                break;
        }
        // The super result is returned unchanged, so scrolling behaves as in a plain RecyclerView.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                SynoriaApplication.isRecyclerViewClcik = true;
                SynoriaApplication.scrollXDistance = getScollXDistance();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                SynoriaApplication.isRecyclerViewClcik = false;
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * RecyclerView 横向滚动距离
     */
    public int getScollXDistance() {
        // Requires a LinearLayoutManager; any other manager fails the cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        if (firstVisiableChildView == null) {
            return 0;
        }
        int itemWidth = firstVisiableChildView.getWidth();
        // Assumes equal item widths. For example, first visible position 2, width 300 and left
        // edge -120 give 600 + 120 = 720 pixels.
        return (position) * itemWidth - firstVisiableChildView.getLeft();
    }
}

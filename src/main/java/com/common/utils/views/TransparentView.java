/*
 * Turns a plain view into a touch layer that tells a tap from a drag. A press and release within
 * the system touch slop becomes performClick. Other events go to an optional
 * TransparentOperateCallBack, whose return value decides whether the view consumes them. The start
 * point and the moved flag are recorded on ACTION_DOWN and kept in fields for the later MOVE and
 * UP events of the same gesture.
 */
package com.common.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.common.callback.TransparentOperateCallBack;

/**
 * 检测到按下
 */
public class TransparentView extends View {
    private static final String TAG = "!!@@";
    private Context mContext;

    private float xDown ;

    private float xMove ;

    private float yDown;

    private float yMove;

    private int touchSlop;

    private boolean isInit = false;

    private boolean isMove = false;

    private boolean isDownClicked = false;

    private TransparentOperateCallBack transparentOperateCallBack;

    public TransparentView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public TransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public TransparentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setTransparentOperateCallBack(TransparentOperateCallBack transparentOperateCallBack) {
        this.transparentOperateCallBack = transparentOperateCallBack;
    }

    /**
     * Guarded by isInit, so a second run only returns. It caches the scaled touch slop, the
     * distance in pixels a finger may move before the gesture counts as a drag.
     */
    public void initView() {
        if (isInit) {
            return;
        }
        isInit = true;
        ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //手指在屏幕上按下
            case MotionEvent.ACTION_DOWN:
                isDownClicked = true;
                //按下时相对屏幕的坐标
                xDown = event.getRawX();
                yDown = event.getRawY();
                isMove = false;
                break;
            //手指在屏幕上滑动
            case MotionEvent.ACTION_MOVE:
                if (isDownClicked) {
                    //如果滑动的距离大于TouchSlop，说明策划了滑动操作,
                    xMove = event.getRawX();
                    yMove = event.getRawY();
                    float xDistance = xMove - xDown;
                    float yDistance = yMove - yDown;
                    // Each axis is truncated to int before comparing. With a slop of 8, a move of
                    // 8.9 px still counts as still, but 9.2 px marks a drag. isMove then stays
                    // true until the next ACTION_DOWN.
                    if(Math.abs((int)xDistance) > touchSlop || Math.abs((int) yDistance) > touchSlop) {
                        isMove = true;
                    }
                }else {
                    return true;
                }
                break;
            //抬起鼠标
            case MotionEvent.ACTION_UP:
                if (isDownClicked) {
                    if (!isMove) {
                        // A tap is consumed here and never reaches the callback.
                        performClick();
                        return true;
                    }else {
                        isDownClicked = false;
                    }
                } else {
                    return true;
                }
                break;
            default:
                break;
        }
        if (transparentOperateCallBack != null) {
            return transparentOperateCallBack.onTouchEvent(event);
        } else {
            return false;
        }
    }

}

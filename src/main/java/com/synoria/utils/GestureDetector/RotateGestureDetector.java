package com.synoria.utils.GestureDetector;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a two-finger twist. While two fingers are down, each move reports the change of the
 * angle of the line between them since the previous move; counter-clockwise on screen is
 * positive.
 */
public class RotateGestureDetector {

    public interface OnRotateGestureListener {
        /** Return true to consume the step; false keeps accumulating it into the next one. */
        boolean onRotate(RotateGestureDetector detector);

        /** Return false to ignore this gesture. */
        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener mListener;
    private final float mEdgeSlop;
    private final float mRightSlopEdge;
    private final float mBottomSlopEdge;

    /** The event being handled; valid while a listener method runs. */
    protected MotionEvent mCurrEvent;
    private MotionEvent mPrevEvent;
    private boolean mGestureInProgress;
    private boolean mSloppyGesture;
    /** Angle change of the latest step; kept after the gesture ends for the end callback. */
    private double mLastDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        mListener = listener;
        ViewConfiguration config = ViewConfiguration.get(context);
        mEdgeSlop = config.getScaledEdgeSlop();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mRightSlopEdge = metrics.widthPixels - mEdgeSlop;
        mBottomSlopEdge = metrics.heightPixels - mEdgeSlop;
    }

    public boolean isInProgress() {
        return mGestureInProgress;
    }

    /**
     * True when one of the first two fingers rests within the edge slop of the screen, where
     * position reports are unreliable.
     */
    protected boolean isSloppyGesture(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return false;
        }
        float x0 = event.getRawX();
        float y0 = event.getRawY();
        // Raw coordinates exist only for the first pointer; the second is offset like the first.
        float x1 = event.getX(1) + (event.getRawX() - event.getX());
        float y1 = event.getY(1) + (event.getRawY() - event.getY());
        boolean p0sloppy = x0 < mEdgeSlop || y0 < mEdgeSlop || x0 > mRightSlopEdge || y0 > mBottomSlopEdge;
        boolean p1sloppy = x1 < mEdgeSlop || y1 < mEdgeSlop || x1 > mRightSlopEdge || y1 > mBottomSlopEdge;
        return p0sloppy || p1sloppy;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!mGestureInProgress) {
            handleStartEvent(action, event);
        } else {
            handleInProgressEvent(action, event);
        }
        return true;
    }

    private void handleStartEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                resetState();
                mLastDelta = 0;
                mPrevEvent = MotionEvent.obtain(event);
                setCurrent(event);
                mSloppyGesture = isSloppyGesture(event);
                if (!mSloppyGesture && event.getPointerCount() >= 2) {
                    mGestureInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSloppyGesture || event.getPointerCount() < 2) {
                    break;
                }
                // A gesture that started at the edge begins once both fingers have left it.
                setCurrent(event);
                mSloppyGesture = isSloppyGesture(event);
                if (!mSloppyGesture) {
                    if (mPrevEvent != null) {
                        mPrevEvent.recycle();
                    }
                    mPrevEvent = MotionEvent.obtain(event);
                    mGestureInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSloppyGesture = false;
                break;
            default:
                break;
        }
    }

    private void handleInProgressEvent(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onRotateEnd(this);
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    break;
                }
                setCurrent(event);
                mLastDelta = angleBetween(mPrevEvent, mCurrEvent);
                if (mListener.onRotate(this)) {
                    if (mPrevEvent != null) {
                        mPrevEvent.recycle();
                    }
                    mPrevEvent = MotionEvent.obtain(event);
                }
                break;
            default:
                break;
        }
    }

    private void setCurrent(MotionEvent event) {
        if (mCurrEvent != null) {
            mCurrEvent.recycle();
        }
        mCurrEvent = MotionEvent.obtain(event);
    }

    private void resetState() {
        if (mPrevEvent != null) {
            mPrevEvent.recycle();
            mPrevEvent = null;
        }
        if (mCurrEvent != null) {
            mCurrEvent.recycle();
            mCurrEvent = null;
        }
        mGestureInProgress = false;
        mSloppyGesture = false;
    }

    private static double angleOf(MotionEvent event) {
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }

    /**
     * Change of the fingers' angle in radians of the latest step, in (-pi, pi]. A step is
     * measured from the last step the listener consumed. The value stays valid after onRotate
     * returns, and in onRotateEnd it is the last step of the gesture.
     */
    public double getRotationDelta() {
        return mLastDelta;
    }

    private static double angleBetween(MotionEvent prev, MotionEvent curr) {
        if (prev == null || curr == null || prev.getPointerCount() < 2 || curr.getPointerCount() < 2) {
            return 0;
        }
        double delta = angleOf(prev) - angleOf(curr);
        while (delta > Math.PI) {
            delta -= 2 * Math.PI;
        }
        while (delta <= -Math.PI) {
            delta += 2 * Math.PI;
        }
        return delta;
    }

    /** getRotationDelta in degrees. */
    public float getRotationDegreesDelta() {
        return (float) Math.toDegrees(getRotationDelta());
    }
}

/*
 * Callback that takes a touch MotionEvent and returns a boolean result.
 */
package com.common.callback;

import android.view.MotionEvent;

public interface TransparentOperateCallBack {
    boolean onTouchEvent(MotionEvent ev);
}

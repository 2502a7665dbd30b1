/*
 * A checkbox that ignores all touch input, so its checked state changes only when code sets it.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StarCheckBox  extends AppCompatCheckBox {
    public StarCheckBox(Context context) {
        super(context);
    }

    public StarCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false without calling super means no touch reaches the checkbox's own handling,
     * and parents treat the touch as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

}

package com.synoria.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Layout that watches the visible window area and reports when the soft keyboard opens or
 * closes, with the keyboard's height.
 */
public class KeyboardLayout extends FrameLayout {

    private KeyboardLayoutListener listener;
    private boolean isKeyboardActive = false;
    private int keyboardHeight = 0;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int screenHeight = getRootView().getHeight();
                int heightDiff = screenHeight - r.bottom;
                // More than a fifth of the screen hidden is taken as the keyboard, not a bar.
                boolean active = heightDiff > screenHeight / 5;
                if (active != isKeyboardActive || (active && heightDiff != keyboardHeight)) {
                    isKeyboardActive = active;
                    keyboardHeight = active ? heightDiff : 0;
                    if (listener != null) {
                        listener.onKeyboardStateChanged(isKeyboardActive, keyboardHeight);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        this.listener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}

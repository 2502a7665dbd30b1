/*
 * Sits in front of a window's original Window.Callback and forwards every callback to it
 * unchanged. In dispatchKeyEvent it also watches volume-key releases, tracked by two flags and a
 * timestamp. A timed sequence of volume-up and volume-down releases shows the value from
 * DeviceUuid.getUuid in a short toast. Every return value comes from the wrapped callback, so its
 * handling of keys and other events is kept.
 */
package com.albetor.sdk.reflect;

import android.content.Context;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

/**
 * Wrap a {@link Window.Callback} object
 * implement {@link Window.Callback#dispatchKeyEvent} to show uuid on toast.
 * @see DeviceUuid
 */
public final class WindowCallbackWrapper implements Window.Callback {
    /**
     * Window in which a volume-down release counts, measured from lastPressTime.
     */
    private static final int TIMEOUT_MS = 2 * 1000;	// 2 seconds

    private Context context;
    private Window.Callback callback;
    /**
     * Set at construction and moved only by a volume-up release that arrives while volumeUpPressed
     * is set; volume-down releases never update it.
     */
    private long lastPressTime;
    private boolean volumeDownPressed;
    private boolean volumeUpPressed;

    /**
     * 使用原有的{@link Window.Callback} 包装当前类
     * @param context 调用时的{@link Context}
     * @param callback 原有回调对象
     */
    public WindowCallbackWrapper(Context context, Window.Callback callback) {
        this.callback = callback;
        this.context = context;

        // Starting the clock here means volume-down releases within two seconds of construction
        // already count.
        this.lastPressTime = System.currentTimeMillis();
        volumeDownPressed = false;
        volumeUpPressed = false;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases are handled, so holding a key and its repeats are ignored. A volume-up
        // release while volumeUpPressed is clear only sets that flag. While it is set, a release
        // clears both flags if more than two seconds have passed since lastPressTime, then
        // restarts the clock.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_UP) {
            if (volumeUpPressed) {
                if (System.currentTimeMillis() - lastPressTime > TIMEOUT_MS) {
                    volumeDownPressed = false;
                    volumeUpPressed = false;
                }
                lastPressTime = System.currentTimeMillis();
            } else {
                volumeUpPressed = true;
            }
        }

        // Inside the two-second window, a volume-down release sets the flag, and any later one
        // still inside the window shows the toast; volumeUpPressed is not checked. Example:
        // construction at 0 s, volume up at 10 s sets the up flag, and volume up at 11 s clears
        // both flags and sets the clock to 11 s. Then volume down at 11.5 s sets the down flag,
        // and volume down at 12 s shows the toast.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
            if (System.currentTimeMillis() - lastPressTime < TIMEOUT_MS) {
                if (volumeDownPressed) {
                    String uuid = DeviceUuid.getUuid();
                    // Uses the context given at construction. The flag stays set, so further
                    // volume-down releases inside the window show the toast again.
                    Toast.makeText(context, "UUID:" + uuid, Toast.LENGTH_SHORT).show();

                } else {
                    volumeDownPressed = true;
                }
            }
        }

        // Forwarded even when the event triggered the toast, so the wrapped callback still handles
        // it and its result is returned.
        return callback.dispatchKeyEvent(event);
    }

    /**
     * This and the other window callbacks are forwarded, so the wrapped callback sees
     * these notifications.
     */
    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public final void onContentChanged() {
        callback.onContentChanged();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        callback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onAttachedToWindow() {
        callback.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        callback.onDetachedFromWindow();
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return callback.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        return callback.dispatchTrackballEvent(event);
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        return callback.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public final View onCreatePanelView(int featureId) {
        return callback.onCreatePanelView(featureId);
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        return callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        return callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        return callback.onMenuOpened(featureId, menu);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        return callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public final boolean onSearchRequested() {
        return callback.onSearchRequested();
    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return callback.onSearchRequested(searchEvent);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callbacks) {
        return callback.onWindowStartingActionMode(callbacks);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The parameter shadows the field, so this.callback names the wrapped callback here.
        return this.callback.onWindowStartingActionMode(callback, type);
    }

    @Override
    public final void onActionModeStarted(ActionMode mode) {
        callback.onActionModeStarted(mode);
    }

    @Override
    public final void onActionModeFinished(ActionMode mode) {
        callback.onActionModeFinished(mode);
    }
}

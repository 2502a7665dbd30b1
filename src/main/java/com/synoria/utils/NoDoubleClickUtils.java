/*
 * Reports whether a click comes within 500 ms of the previous one, using static state shared by
 * all callers.
 */
package com.synoria.utils;

public class NoDoubleClickUtils {
    private static long lastClickTime;
    private static final int SPACE_TIME = 500;
    public static void initLastClickTime() {
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (currentTime - lastClickTime > SPACE_TIME) {
            isClick2 = false;
        } else {
            isClick2 = true;
        }
        // Updated on every call, so taps kept under 500 ms apart keep returning true.
        lastClickTime = currentTime;
        return isClick2;
    }
}

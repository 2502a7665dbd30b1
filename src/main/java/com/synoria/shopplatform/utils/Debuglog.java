/*
 * Wraps android.util.Log so that each level method writes only while Constant.DEBUG_LOG_OUTPUT is
 * true. show logs long text at info level in pieces regardless of that flag.
 */
package com.synoria.shopplatform.utils;

import android.util.Log;

public class Debuglog {
    public static void d(String tag, String msg) {
        if (Constant.DEBUG_LOG_OUTPUT)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (Constant.DEBUG_LOG_OUTPUT)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (Constant.DEBUG_LOG_OUTPUT)
            Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (Constant.DEBUG_LOG_OUTPUT)
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (Constant.DEBUG_LOG_OUTPUT)
            Log.w(tag, msg);
    }
    public static void show(String TAG,String str) {
        String msg = str.trim();

        int index = 0;
        // Pieces hold at most 4000 chars, so 9000 chars log as 4000, 4000 and 1000. Each piece is
        // trimmed, so whitespace at a cut is lost.
        int maxLength = 4000;
        String sub;
        while (index < msg.length()) {
            // java的字符不允许指定超过总的长度end

            sub = msg.length() <= index + maxLength ? msg.substring(index) : msg.substring(index, index + maxLength);

            index += maxLength;
            Log.i(TAG, sub.trim());
        }
    }

}

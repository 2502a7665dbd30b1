package com.common.utils.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks. A new message replaces the one
 * still on screen instead of queueing behind it. (com.synoria.utils.ToastUtils is this class.)
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showToast(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, text);
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    private static void show(Context context, String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}

package com.common.utils.youdao;

import android.os.Handler;
import android.os.Looper;

/**
 * Translates text with the Youdao translation service, which TranslateTools initialises with the
 * app key. Languages are named as the screens name them: "自动" (detect), "中文", "英文", "法文".
 */
public class YouDaoTranslate {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Translates the text and answers the listener on the main thread. This build carries no
     * Youdao translation engine (the Youdao SDK is a stand-in, see stubs/), so every request ends
     * in translateFailure and the screens keep the original text.
     */
    public static void translate(String text, String from, String to, final YouDaoTranslateListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.translateFailure();
            }
        });
    }
}

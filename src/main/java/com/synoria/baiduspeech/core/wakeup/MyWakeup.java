package com.synoria.baiduspeech.core.wakeup;

import android.content.Context;

import java.util.Map;

/**
 * Wake-word listener of the voice assistant. Its engine (the vendor's keyword spotting, fed with
 * the "kws-file" parameter) is not part of this build: start reports that no wake-up engine is
 * available through onError, and no wake word is ever reported.
 */
public class MyWakeup {

    /** Error code reported when no wake-up engine is available. */
    public static final int ERROR_NO_ENGINE = 1;

    private final IWakeupListener listener;
    private boolean started;

    public MyWakeup(Context context, IWakeupListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        started = true;
        if (listener != null) {
            String message = "no wake-up engine (" + (params == null ? null : params.get("kws-file")) + ")";
            listener.onError(ERROR_NO_ENGINE, message, new WakeUpResult(null, ERROR_NO_ENGINE, message));
        }
    }

    public void stop() {
        started = false;
    }
}

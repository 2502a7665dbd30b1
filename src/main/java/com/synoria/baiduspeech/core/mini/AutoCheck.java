package com.synoria.baiduspeech.core.mini;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;

import java.util.Map;

/**
 * Checks, before recognition starts, what it needs: the microphone and network permissions, a
 * network connection (unless offline), a recognition service, and that the sound resources named
 * in the parameters exist. The report is posted to the handler as message 100 with this object;
 * obtainErrorMessage reads it.
 */
public class AutoCheck {

    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private final StringBuilder errors = new StringBuilder();
    private final StringBuilder infos = new StringBuilder();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoCheck.this) {
                    check(params);
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage(100, AutoCheck.this);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void check(Map<String, Object> params) {
        errors.setLength(0);
        infos.setLength(0);
        checkPermission(Manifest.permission.RECORD_AUDIO);
        if (!enableOffline) {
            checkPermission(Manifest.permission.INTERNET);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                errors.append("No network connection; online recognition needs one.\n");
            }
        }
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            errors.append("No speech recognition service on this device.\n");
        }
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey().startsWith("sound_") && e.getValue() instanceof Integer) {
                    try {
                        context.getResources().getResourceName((Integer) e.getValue());
                    } catch (Exception ex) {
                        errors.append("Parameter ").append(e.getKey()).append(" names no resource.\n");
                    }
                }
            }
            infos.append("Parameters: ").append(params).append('\n');
        }
    }

    private void checkPermission(String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            errors.append("Permission missing: ").append(permission).append('\n');
        }
    }

    /** The problems found, or that none were, followed by the checked parameters. */
    public String obtainErrorMessage() {
        String head = errors.length() == 0 ? "Check passed.\n" : errors.toString();
        return head + infos;
    }
}

// Stand-in for Tencent MTA analytics' StatService: no analytics server here, so events go to the log.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public final class StatService {
    private static final String TAG = "StatService";

    private StatService() {
    }

    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        Log.i(TAG, "start (sdk " + sdkVersion + ")");
        return true;
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.i(TAG, "event " + eventId + " " + Arrays.toString(args));
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}

// Stand-in for the Youdao translate SDK's YouDaoApplication: init is only logged; no Youdao server is reachable here.
package com.youdao.sdk.app;

import android.content.Context;
import android.util.Log;

public final class YouDaoApplication {
    private YouDaoApplication() {
    }

    public static void init(Context context, String appKey) {
        Log.i("YouDaoApplication", "init (key " + (appKey == null || appKey.isEmpty() ? "empty" : "set") + "), no translation server here");
    }
}

package com.albetor.sdk.reflect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Each time the app comes to the foreground the device UUID files are checked again, so a copy
 * removed while the app was away is written back from the other one.
 */
final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    private int startedActivities;

    LifecycleCallbacks(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            DeviceUuid.initialize(context, null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

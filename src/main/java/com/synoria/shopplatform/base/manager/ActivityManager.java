package com.synoria.shopplatform.base.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the mall's open screens: they push themselves when created and leave when
 * destroyed; backToActivity closes every screen above the given one.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager Instance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public synchronized void outStackActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes the screens above the topmost screen of this class; all of them when none is open. */
    public synchronized void backToActivity(Class<?> cls) {
        while (!activities.isEmpty()) {
            Activity top = activities.peek();
            if (top.getClass().equals(cls)) {
                break;
            }
            activities.pop();
            top.finish();
        }
    }
}

/*
 * Callback receiving the thread and throwable of a main-thread crash.
 */
package com.common.callback;

public interface ICrashCallBack {
    void mainThreadCrash(Thread thread, Throwable ex);
}

// Stand-in for the Wangsu MUF crash catcher's Crashable: what the catcher reports crashes to.
package com.wangsu.muf.crashcatch;

public interface Crashable {
    void onLog(String tag);

    void onNdkCrash(String crashContent);

    void onJavaCrash(Thread thread, Throwable throwable);
}

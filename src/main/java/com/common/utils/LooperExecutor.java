package com.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on a thread of its own that has a Looper. requestStart starts the
 * thread; tasks given before it are refused.
 */
public class LooperExecutor extends Thread implements Executor {

    private final Object looperStartedEvent = new Object();
    private Handler handler = null;
    private boolean running = false;

    /**
     * Starts the thread and waits until its Looper is ready. Further calls do nothing.
     */
    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        handler = null;
        start();
        synchronized (looperStartedEvent) {
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            looperStartedEvent.notify();
        }
        Looper.loop();
    }

    /**
     * Queues the task on the executor's thread; runs it at once when called on that thread.
     */
    @Override
    public synchronized void execute(Runnable runnable) {
        if (!running || handler == null) {
            return;
        }
        if (Thread.currentThread().getId() == getId()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}

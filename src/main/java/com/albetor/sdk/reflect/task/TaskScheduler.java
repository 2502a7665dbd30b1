package com.albetor.sdk.reflect.task;

import com.albetor.sdk.reflect.DeviceInfo;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One background thread for the SDK's delayed and periodic work. A failing run is logged and does
 * not stop later runs of the same task.
 */
public final class TaskScheduler {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private ScheduledExecutorService executor;

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public Cancelable schedule(ScheduledTask task) {
        Runnable guarded = guard(task);
        long delay = Math.max(0L, task.getDelayMs());
        long period = task.getPeriodMs();
        ScheduledFuture<?> future;
        synchronized (this) {
            if (period > 0) {
                future = executor().scheduleAtFixedRate(guarded, delay, period, TimeUnit.MILLISECONDS);
            } else {
                future = executor().schedule(guarded, delay, TimeUnit.MILLISECONDS);
            }
        }
        return new Cancelable(future, task);
    }

    public Cancelable schedule(Runnable runnable, long delayMs) {
        ScheduledFuture<?> future;
        synchronized (this) {
            future = executor().schedule(guard(runnable), Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
        }
        return new Cancelable(future, runnable);
    }

    /**
     * Cancels everything scheduled so far. Tasks scheduled afterwards run on a new thread.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private ScheduledExecutorService executor() {
        if (executor == null) {
            ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "MAA-Scheduler");
                    t.setDaemon(true);
                    return t;
                }
            });
            pool.setRemoveOnCancelPolicy(true);
            executor = pool;
        }
        return executor;
    }

    private static Runnable guard(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    DeviceInfo.errorWithThrowable(TAG, "scheduled task failed", t);
                }
            }
        };
    }
}

package com.albetor.sdk.reflect.task;

import java.util.concurrent.Future;

/**
 * Handle of a task scheduled with TaskScheduler.
 */
public final class Cancelable {
    private final Future<?> future;
    private final Object task;

    Cancelable(Future<?> future, Object task) {
        this.future = future;
        this.task = task;
    }

    /**
     * Stops further runs; a run in progress finishes.
     */
    public final void cancel() {
        future.cancel(false);
    }

    /**
     * The ScheduledTask or Runnable that was scheduled.
     */
    public final Object getTask() {
        return task;
    }
}

package com.albetor.sdk.reflect.task;

/**
 * Work for TaskScheduler: runs first after getDelayMs(), then every getPeriodMs() when that is
 * positive, or once otherwise.
 */
public abstract class ScheduledTask implements Runnable {

    protected abstract void execute();

    protected abstract long getDelayMs();

    protected abstract long getPeriodMs();

    @Override
    public final void run() {
        execute();
    }
}

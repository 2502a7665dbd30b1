package com.zalsario.sdk.monitor;

/**
 * Sends the timer message that starts the upload thread.
 */
/*package*/ final class TimeoutRunnable implements Runnable {

    private MonitorDispatcher dispatcher;

    /*package*/ TimeoutRunnable(MonitorDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        // This reaches the package-private handler and TIMER_WHAT directly, so it only works from
        // inside this package.
        dispatcher.handler.obtainMessage(MonitorDispatcher.TIMER_WHAT).sendToTarget();
    }
}

/*
 * Keeps one shared detector that, once given a ProxyService and a ProxyResult config, schedules a
 * repeating task. The task passes the config's host list to the service's startHijackDetection.
 * setSender and setHijackDetectInfo must be called before startDetect. Each start cancels the
 * earlier task before scheduling a new one. Detected IPs go out through HijackReporter using the
 * same sender.
 */
package com.albetor.sdk.hijack;

import com.albetor.sdk.config2.ProxyResult;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.task.Cancelable;
import com.albetor.sdk.reflect.task.ScheduledTask;
import com.albetor.sdk.reflect.task.TaskScheduler;
import com.albetor.sdk.service.ProxyService;

public final class HijackDetector {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * This singleton is created eagerly and returned by getInstance, so its sender and config are
     * shared by every caller.
     */
    private static HijackDetector instance = new HijackDetector();
    /**
     * Handle of the currently scheduled task, or null when none is scheduled; it is kept so a
     * restart can cancel it.
     */
    private Cancelable detectFuture;

    private ProxyResult hijackDetectInfo;

    private ProxyService sender;

    public static HijackDetector getInstance() {
        return instance;
    }

    public final void setSender(ProxyService sender) {
        this.sender = sender;
    }

    public final void setHijackDetectInfo(ProxyResult hijackDetectInfo) {
        this.hijackDetectInfo = hijackDetectInfo;
    }

    public final void startDetect() {
        // Both must be set beforehand; otherwise the call only logs and returns, leaving any task
        // already scheduled in place.
        if (this.hijackDetectInfo == null || this.sender == null) {
            DeviceInfo.info(TAG, "hijack detect cancel, hijackDetectInfo is null");
            return;
        }
        String[] domains = this.hijackDetectInfo.getHosts();
        if (domains == null) {
            DeviceInfo.info(TAG, "hijack detect cancel, domains is null");
            return;
        }
        // Cancelling first stops a restart from leaving two tasks calling the sender.
        stopDetect();
        // the configured period is in minutes
        long delay = this.hijackDetectInfo.getCode() * 60000L;
        // A code of 5 gives 5 * 60000 = 300000 ms, and multiplying by the long literal keeps large
        // codes from overflowing int.
        DeviceInfo.infoFormat(TAG, "hijack period detect start with %d ms", Long.valueOf(delay));
        // The computed value becomes the task's period, not its start delay. The task's delay is
        // zero, so the first detection runs as soon as the scheduler allows.
        this.detectFuture = TaskScheduler.getInstance().schedule(new HijackPeriodDetectorTask(this.sender, delay, domains));
    }

    private void stopDetect() {
        if (this.detectFuture != null) {
            this.detectFuture.cancel();
            // Clearing the handle makes a second stop do nothing.
            this.detectFuture = null;
        }
    }

    /**
     * This delegates with the current sender, which is still null if setSender was never called.
     */
    public final void reportHijack(String ip) {
        HijackReporter.report(sender, ip);
    }

    /**
     * This scheduled unit takes its period from the config and uses a zero delay.
     */
    final static class HijackPeriodDetectorTask extends ScheduledTask {
        private final long periodMillis;
        private final ProxyService sender;
        private final String[] domains;

        public HijackPeriodDetectorTask(ProxyService sender, long periodMillis,
                                        String[] domains) {
            this.sender = sender;
            this.periodMillis = periodMillis;
            this.domains = domains;
        }

        @Override
        protected final long getPeriodMs() {
            return this.periodMillis;
        }

        @Override
        protected final void execute() {
            // Each run passes the array captured when the task was built, so later config changes
            // apply only after startDetect runs again.
            this.sender.startHijackDetection(this.domains);
        }

        @Override
        protected final long getDelayMs() {
            return 0L;
        }
    }
}

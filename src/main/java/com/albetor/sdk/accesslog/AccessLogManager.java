/*
 * Process-wide entry point that ties one Dispatcher, created with the singleton, to at most one
 * AccessLogPoller for a log path. start only builds the poller, flush begins polling, and stop
 * cancels polling and drops the poller so a later start can take another path; listeners go
 * straight to the dispatcher and stay registered across stop.
 */
package com.albetor.sdk.accesslog;

import com.albetor.sdk.reflect.DeviceInfo;

public final class AccessLogManager {

    static final class InstanceHolder {
        private static AccessLogManager instance = new AccessLogManager();

        private InstanceHolder() {
        }
    }

    private static final String TAG = DeviceInfo.resolveLogTag("");

    private final Dispatcher dispatcher;

    private AccessLogPoller logger;

    public static AccessLogManager getInstance() {
        return InstanceHolder.instance;
    }

    private AccessLogManager() {
        dispatcher = new Dispatcher();
    }

    /**
     * 开启log分析
     */
	public final void start(String logPath) {
		Object[] args = new Object[1];
		args[0] = logPath;

		// A second start before stop keeps the existing poller and ignores the new path.
		if (logger == null) {
			logger = new AccessLogPoller(logPath, dispatcher);
		}
	}

    public final void addListener(LogListener listener) {

        if (listener == null) {
            return;
        }

        dispatcher.addListener(listener);
    }

    public final void removeListener(LogListener listener) {

        dispatcher.removeListener(listener);
    }
    
    /**
     * 开始输出log
     */
    public final void flush() {

        if (logger == null) {
            return;
        }
        logger.start();
    }

    /**
     * 停止输出log
     */
    public final void stop() {

        if (logger == null) {
            return;
        }
        logger.stop();
        logger = null;
    }

    /**
     * 查看当前log文件是不是 另外的文件
     */
    public final boolean isOtherFile(String logPath) {

        // Paths are compared ignoring case, and with no poller every path counts as another file.
        if (logger == null || !logger.getLogPath().equalsIgnoreCase(logPath)) {
            return true;
        }

        return false;
    }

}

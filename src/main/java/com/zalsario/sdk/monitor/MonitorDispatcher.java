/*
 * Runs the monitor's work on one background looper thread named "sce-monitor": the send methods
 * turn page-start, status, error and record events into messages, and MonitorHandler applies them
 * in arrival order. Page URL, page start time and status code are current-page state that only the
 * handler thread reads and writes, so a page start should be sent before its status or error, and
 * those before its record. Each record is stamped with that state, appended to the log file and
 * handed to the uploader, and a successful upload deletes the log file. Upload flushes are started
 * by the timer message that TimeoutRunnable posts.
 */
package com.zalsario.sdk.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.task.Cancelable;
import com.albetor.sdk.reflect.task.TaskScheduler;

/**
 * Schedules, dispatches, and processes all the tasks for the {@link com.zalsario.sdk.monitor}
 * module.
 */
public final class MonitorDispatcher {

    private static final String THREAD_NAME = "sce-monitor";

    private static final String LOG_TAG = DeviceInfo.resolveLogTag("");

    private static final int PAGE_START_WHAT = 1;

    private static final int STATUS_WHAT = 2;

    private static final int RECORD_WHAT = 3;

    /*package*/ static final int TIMER_WHAT = 4;

    private static final int ERROR_WHAT = 5;

    private final HandlerThread handlerThread;

    /**
     * Package-visible so TimeoutRunnable can post TIMER_WHAT to it; every message it receives is
     * handled on handlerThread.
     */
    final Handler handler;

    private LogFileStore logStore;

    private RecordUploader uploader;

    private Cancelable timeoutHandle;

    /**
     * Current-page state, reset by PAGE_START_WHAT and copied into every record; it is only
     * touched from handleMessage.
     */
    private String pageUrl;

    private long pageStartTime;

    /**
     * Set to 200 on each page start and overwritten by later status or error messages until the
     * next page start.
     */
    private int statusCode;

    MonitorDispatcher(LogFileStore logStore, RecordUploader uploader) {
        this.handlerThread = new HandlerThread(THREAD_NAME);
        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive.
        this.handlerThread.start();
        this.handler = new MonitorHandler(this.handlerThread.getLooper());

        this.logStore = logStore;
        this.uploader = uploader;

        this.uploader.setListener(new RecordUploader.UploadListener() {
            @Override
            public void onUploadSuccess() {
                // Each successful upload deletes the file that appendRecord writes.
                logStore.clearLog();
            }
        });

        // The Cancelable is kept so release can cancel the pending timeout.
        timeoutHandle = scheduleTimeout();
    }

    private void release() {
        timeoutHandle.cancel();
        // Looper quit stops the loop without processing messages still in the queue.
        handlerThread.quit();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Handles all messages and errors.
     */
    /*package*/ final class MonitorHandler extends Handler {

        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAGE_START_WHAT: {
                    Bundle data = msg.getData();
                    // Keys match the ones sendPageStart puts into the Bundle.
                    String pageUrl = data.getString("url");
                    long pageStart = data.getLong("startTimestamp");
                    setPageInfo(pageUrl, pageStart);
                    break;
                }

                case STATUS_WHAT: {
                    int status = msg.arg1;
                    setStatus(status);
                    break;
                }

                case RECORD_WHAT: {
                    // run() is called directly, not start(), so the record is built on this
                    // handler thread and sees the page state set by earlier messages.
                    RecordThread recordThread = new RecordThread();
                    recordThread.setRecord((RawTimingRecord) msg.obj);
                    recordThread.run();
                    break;
                }

                case TIMER_WHAT:
                    // start() runs the flush on a new thread, so the upload's network calls happen
                    // outside this queue.
                    new UploadTimerThread().start();
                    break;

                case ERROR_WHAT: {
                    // obj carries the error text and arg1 the fallback status, as packed by
                    // sendError.
                    String data = msg.obj.toString();
                    int arg = msg.arg1;
                    setError(data, arg);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Handles the timing record with available additional info (page URL and error code).
     */
    /*package*/ final class RecordThread extends Thread {
        private RawTimingRecord data;

        public void setRecord(RawTimingRecord data) {
            this.data = data;
        }

        @Override
        public void run() {
            recordPerformance(data);
        }
    }

    /**
     * Controls the upload behavior.
     */
    /*package*/ final class UploadTimerThread extends Thread {
        @Override
        public void run() {
            flushUpload();
        }
    }

    /*package*/ void sendPageStart(String url, long timestamp) {
        Message msg = handler.obtainMessage(PAGE_START_WHAT);
        Bundle data = new Bundle();
        data.putLong("startTimestamp", timestamp);
        data.putString("url", url);
        msg.setData(data);
        msg.sendToTarget();
    }

    /*package*/ void sendError(String errorMsg, int defaultStatus) {
        handler.obtainMessage(ERROR_WHAT, defaultStatus, 0, errorMsg).sendToTarget();
    }

    /*package*/ void sendStatus(int status) {
        handler.obtainMessage(STATUS_WHAT, status, 0).sendToTarget();
    }

    /*package*/ void sendRecord(RawTimingRecord rawRecord) {
        handler.obtainMessage(RECORD_WHAT, rawRecord).sendToTarget();
    }

    private void dispatchUploadTimer() {
        handler.obtainMessage(TIMER_WHAT).sendToTarget();
    }

    /**
     * Sets the page info for the subsequent handling of loading timing records.
     *
     * @param url The page URL.
     * @param timestamp The timestamp.
     */
    private void setPageInfo(String url, long timestamp) {
        pageUrl = url;
        pageStartTime = timestamp;
        statusCode = 200;
    }

    private void setError(String msg, int defaultStatus) {
        // Error texts are matched by substring in this order and the first match wins; for example
        // a message containing net::ERR_NAME_NOT_RESOLVED sets 902. Anything unmatched takes the
        // caller's defaultStatus and is logged.
        if (msg.contains("net::ERR_INTERNET_DISCONNECTED"))
            statusCode = 901;
        else if (msg.contains("net::ERR_NAME_NOT_RESOLVED"))
            statusCode = 902;
        else if (msg.contains("net::ERR_CONNECTION_TIMED_OUT"))
            statusCode = 903;
        else if (msg.contains("net::ERR_CONNECTION_RESET"))
            statusCode = 904;
        else if (msg.contains("net::ERR_BLOCKED_BY_CLIENT"))
            statusCode = 905;
        else if (msg.contains("net::ERR_UNKNOWN_URL_SCHEME"))
            statusCode = 906;
        else {
            statusCode = defaultStatus;
            DeviceInfo.infoFormat(LOG_TAG, "Unknown error: %s", msg);
        }
    }

    private void setStatus(int status) {
        statusCode = status;
    }

    private void recordPerformance(RawTimingRecord rawRecord) {
        // fromRecord fills the timing fields; errorCode, pageStart and pageUrl are then
        // overwritten with the current page state, replacing what fromRecord put there.
        TimingRecord record = TimingRecord.fromRecord(rawRecord);
        record.errorCode = statusCode;
        record.pageStart = pageStartTime;
        record.pageUrl = pageUrl;
        logStore.appendRecord(record);
        // addRecord may post a full batch synchronously, on this handler thread, when its buffer
        // reaches the batch size.
        uploader.addRecord(record);
    }

    private void flushUpload() {
        uploader.flushPending();
    }

    private void dispatchRecord(TimingRecord record) {
        logStore.appendRecord(record);
        uploader.addRecord(record);
    }

    private Cancelable scheduleTimeout() {
        // TaskScheduler gets the TimeoutRunnable and 180000; when the runnable runs it posts
        // TIMER_WHAT, which starts an UploadTimerThread.
        return TaskScheduler.getInstance().schedule(new TimeoutRunnable(this), 180000);
    }
}

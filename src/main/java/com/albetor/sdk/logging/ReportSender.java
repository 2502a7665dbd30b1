/*
 * Keeps a failed upload in a RetryScheduler under a tag and uploads it again through LogUploader
 * whenever the scheduler calls onRetry. A successful retry or an expiry cancels the tag. Each
 * instance owns its own scheduler and registers itself as its listener.
 */
package com.albetor.sdk.logging;

import android.content.Context;

import com.albetor.sdk.logging.LogUploader.UploadRequest;
import com.albetor.sdk.reflect.retry.RetryScheduler;

import java.util.List;

/**
 * Re-sends failed log uploads through a retry scheduler.
 */
public class ReportSender implements RetryScheduler.Listener {
    private static final String RETRY_TAG = "LogReportScheduledRetry";

    /**
     * Passed, together with TIMEOUT_MS (120,000 ms), to RetryScheduler.schedule on every enqueue.
     */
    private static final int RETRY_COUNT = 6;
    private static final int TIMEOUT_MS = 1000 * 60 * 2;

    private Context context;
    RetryScheduler<UploadRequest> retryQueue;
    private static String SEPARATOR = ",";

    private static <V> boolean isEmpty(List<V> list) {
        return (list == null || list.size() == 0);
    }

    public ReportSender(Context context) {
        this.context = context;
        retryQueue = new RetryScheduler<>();
        retryQueue.setListener(this);
    }

    public final void enqueue(String tag, UploadRequest request) {
        retryQueue.schedule(tag, request, RETRY_COUNT, TIMEOUT_MS);
    }

    public final void cancel(String tag) {
        retryQueue.cancel(tag);
    }

    private void sendReport(final UploadRequest request, final String tag) {
        LogUploader.upload(request, new LogUploader.UploadCallback() {
            private String description = tag;
            private ReportSender owner = ReportSender.this;

            @Override
            public void onSuccess() {
                owner.cancel(description);
            }

            // Leaving the tag scheduled lets the scheduler call onRetry again until the tag
            // expires.
            @Override
            public void onFailure() {
                // nothing to do
            }
        }, context);
    }

    @Override
    public final void onRetry(Object metadata, String tag) {
        // metadata is the UploadRequest that enqueue gave to schedule.
        UploadRequest request = (UploadRequest) metadata;
        sendReport(request, tag);
    }

    @Override
    public final void onExpired(String tag) {
        cancel(tag);
    }

    /**
     * Throws even on reflective calls, so instances come only from the Context constructor, which
     * sets up the scheduler.
     */
    private ReportSender() {
        throw (new AssertionError());
    }
}

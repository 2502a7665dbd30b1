package com.albetor.sdk.reflect.retry;

import com.albetor.sdk.reflect.task.Cancelable;
import com.albetor.sdk.reflect.task.TaskScheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls the listener again for a tagged item every interval until it is cancelled or its retries
 * are used up, then reports it expired.
 */
public final class RetryScheduler<T> {

    public interface Listener {
        void onRetry(Object metadata, String tag);

        void onExpired(String tag);
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Scheduling a tag again replaces its earlier schedule.
     */
    public void schedule(String tag, T metadata, int retries, long intervalMs) {
        Entry entry = new Entry(tag, metadata, retries, intervalMs);
        synchronized (entries) {
            Entry old = entries.put(tag, entry);
            if (old != null) {
                old.cancel();
            }
        }
        entry.next();
    }

    public void cancel(String tag) {
        Entry entry;
        synchronized (entries) {
            entry = entries.remove(tag);
        }
        if (entry != null) {
            entry.cancel();
        }
    }

    final class Entry implements Runnable {
        final String tag;
        final T metadata;
        final long intervalMs;
        int remaining;
        Cancelable pending;
        boolean cancelled;

        Entry(String tag, T metadata, int retries, long intervalMs) {
            this.tag = tag;
            this.metadata = metadata;
            this.remaining = retries;
            this.intervalMs = intervalMs;
        }

        synchronized void next() {
            if (!cancelled) {
                pending = TaskScheduler.getInstance().schedule(this, intervalMs);
            }
        }

        synchronized void cancel() {
            cancelled = true;
            if (pending != null) {
                pending.cancel();
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                if (cancelled) {
                    return;
                }
            }
            Listener l = listener;
            if (remaining-- > 0) {
                if (l != null) {
                    l.onRetry(metadata, tag);
                }
                next();
            } else {
                synchronized (entries) {
                    if (entries.get(tag) == this) {
                        entries.remove(tag);
                    }
                }
                if (l != null) {
                    l.onExpired(tag);
                }
            }
        }
    }
}

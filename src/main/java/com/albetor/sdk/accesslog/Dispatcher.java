/*
 * Moves log lines and listener changes onto one background HandlerThread, where DispatchHandler
 * applies them in the order they were posted. Callers on any thread only post messages, so the
 * listener list is read and changed on that thread alone, and a listener added before a line is
 * posted is in place when that line is delivered.
 */
package com.albetor.sdk.accesslog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.albetor.sdk.reflect.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理分发log 事件机制
 */
public final class Dispatcher {

	private static final String TAG = DeviceInfo.resolveLogTag("");

	private static final int MSG_DISPATCH = 100;
	private static final int MSG_ADD_LISTENER = 101;
	private static final int MSG_REMOVE_LISTENER = 102;

	private final HandlerThread thread;
	private final Handler handler;

	private final List<LogListener> listeners;

	public Dispatcher() {
		// The thread is started before getLooper, which waits until the looper exists.
		this.thread = new HandlerThread("Accesslog-Dispatcher");
		this.thread.start();

		this.handler = new DispatchHandler(this.thread.getLooper(), this);

		this.listeners = new ArrayList<LogListener>();
	}

	final void addListener(final LogListener listener) {

		handler.obtainMessage(MSG_ADD_LISTENER, listener).sendToTarget();
	}

	final void removeListener(final LogListener listener) {

		handler.obtainMessage(MSG_REMOVE_LISTENER, listener).sendToTarget();
	}

	final void enqueue(final LogLine logLine) {

		handler.obtainMessage(MSG_DISPATCH, logLine).sendToTarget();
	}

	private void doAddListener(LogListener listener) {

		listeners.add(listener);
	}

	private void doRemoveListener(LogListener listener) {

		// Removes only the first equal entry, so a listener added twice needs two removals.
		listeners.remove(listener);
	}

	private void notifyListeners(LogLine logLine) {
		Object[] args = new Object[1];
		args[0] = logLine.line;

		for (LogListener listener : listeners) {
			// A throwing listener is logged, and the remaining listeners still receive the line.
			try {
				listener.onLogLine(logLine);
			} catch (Throwable e) {
				DeviceInfo.errorWithThrowable(TAG, "dispatch accesslog", e);
			}
		}
	}

	final static class DispatchHandler extends Handler {

		private final Dispatcher dispatcher;

		public DispatchHandler(Looper looper, Dispatcher dispatcher) {
			super(looper);

			this.dispatcher = dispatcher;
		}

		@Override
		public final void handleMessage(Message message) {

			// Unknown message codes match no case and are dropped.
			switch (message.what) {

			case MSG_DISPATCH:
				dispatcher.notifyListeners((LogLine) message.obj);
				break;
			case MSG_ADD_LISTENER:
				dispatcher.doAddListener((LogListener) message.obj);
				break;
			case MSG_REMOVE_LISTENER:
				dispatcher.doRemoveListener((LogListener) message.obj);
				break;
			}
		}
	}
}

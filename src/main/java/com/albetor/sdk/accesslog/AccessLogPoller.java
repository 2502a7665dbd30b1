/*
 * Tails a log file and its numbered successors, handing each complete line to the Dispatcher. Once
 * start schedules it, execute runs every 2 s after a 2 s delay; each run reads at most 10 lines
 * from currentFile, and only an empty read may move on to the next file. LogFileRotator names
 * successors basePath_1, basePath_2 and so on, while each LogFile keeps its own read offset and
 * line count. execute relies on currentFile set by start.
 */
package com.albetor.sdk.accesslog;

import android.util.SparseArray;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.task.Cancelable;
import com.albetor.sdk.reflect.task.ScheduledTask;
import com.albetor.sdk.reflect.task.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class AccessLogPoller extends ScheduledTask {

	private static final String TAG = DeviceInfo.resolveLogTag("");

	private static final int MAX_LINE_COUNT = 2000;
	private static final int BATCH_SIZE = 10;

	private final Dispatcher dispatcher;

	private Cancelable subscription;

	private final LogFileRotator files;
	private LogFile currentFile;

	private boolean started;

	public AccessLogPoller(String path, Dispatcher dispatcher) {
		this.dispatcher = dispatcher;

		this.files = new LogFileRotator(path);
		this.started = false;
	}

	public final void start() {
		if (started) {
			return;
		}

		DeviceInfo.info(TAG, "start =================>");

		// Polling restarts at index 0 and offset 0, because openFirst builds a fresh LogFile each
		// time.
		currentFile = files.openFirst();

		subscription = TaskScheduler.getInstance().schedule(this);
		started = true;
	}

	public final void stop() {

		if (!started) {
			return;
		}

		DeviceInfo.info(TAG, "stop =================>");

		started = false;
		subscription.cancel();
		currentFile.close();
	}

	final String getLogPath() {

		return files.getBasePath();
	}

	@Override
	protected final void execute() {
		try {
			// Read lines in the file.
			ArrayList<String> lines = currentFile.readLines();

			// Done in current file?
			if (lines.isEmpty()) {
				// Rotation is only considered when the current file gives no new complete line, so
				// a file is drained before moving on.
				if (shouldRotate()) {
					// Deletes the file two steps back, not the current one: at index 2 it removes
					// basePath_1, while at index 0 or 1 it removes nothing, so the base file is
					// never deleted here.
					files.deleteOldest();
					currentFile.close();

					currentFile = files.rotate();
				}

				return;
			}

			// Emit read lines.
			for (String line : lines) {
				// Uses the same monitor as LogFile's synchronized readLines and close. readOffset
				// is read after the whole batch, so every line of a batch carries the position
				// after its last line.
				synchronized (currentFile) {
					LogLine logLine = new LogLine(line, currentFile.file
							.getAbsolutePath(), currentFile.readOffset);
					dispatcher.enqueue(logLine);
				}

			}
		} catch (Throwable throwable) { // NOSONAR
			// Any failure is logged and kept inside execute, so no throwable leaves the scheduled
			// task.
			DeviceInfo.errorWithThrowable(TAG, "Caught unknown error",
					throwable);
		}

	}

	@Override
	protected final long getDelayMs() {
		return 2 * 1000;
	}

	@Override
	protected final long getPeriodMs() {
		return 2 * 1000;
	}

	private boolean shouldRotate() {
		// Rotates once more than 1995 lines were read (1996 + 5 > 2000) and the next numbered file
		// exists and is non-empty, meaning the writer has moved on to it.
		if (currentFile.getLineCount() + 5 > MAX_LINE_COUNT) {
			String nextFileName = files.nextFileName();
			File nextFile = new File(nextFileName);
			if (nextFile.exists()) {
				RandomAccessFile reader = null;
				try {
					reader = new RandomAccessFile(nextFile, "r");
					return reader.length() > 0;
				} catch (IOException exp) {
					// ignore
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException exp) {
							// ignore
						}
					}
				}
			}
		}
		return false;
	}

	static final class LogFileRotator {
		private final String basePath;

		private int index;
		private final SparseArray<LogFile> files;

		public LogFileRotator(String basePath) {
			this.basePath = basePath;
			this.files = new SparseArray<LogFile>();
		}

		final String getBasePath() {

			return this.basePath;
		}

		final LogFile openFirst() {

			this.index = 0;
			files.append(index, new LogFile(basePath, index));

			return files.get(index);
		}

		final LogFile rotate() {
			// The name uses the old index, so the first rotation opens basePath_1 and stores it
			// under index 1.
			String path = nextFileName();
			index++;
			files.append(index, new LogFile(path, index));
			return files.get(index);
		}

		final String nextFileName() {
			return new StringBuilder(basePath).append("_").append(index + 1)
					.toString();
		}

		final boolean deleteOldest() {
			int indexs = index - 1;
			if (indexs > 0) {
				boolean succeed = files.get(indexs).delete();
				files.delete(indexs);
				return succeed;
			}
			return false;
		}
	}

	/**
	 * Access log file handler.
	 */
	static final class LogFile {
		private static int maxLines = 2000;

		private final File file;
		private final int index;

		private int lineCount;
		private long readOffset;
		private RandomAccessFile reader;

		public LogFile(String path, int index) {
			this.file = new File(path);
			this.index = index;
			this.lineCount = 0;
			this.readOffset = 0;
			this.reader = null;
		}

		public final int getLineCount() {
			return this.lineCount;
		}

		private int getIndex() {
			return this.index;
		}

		public final boolean delete() {
			return this.file.delete();
		}

		public final synchronized void close() {
			if (reader == null) {
				return;
			}

			try {
				reader.close();
			} catch (IOException exp) { // NOSONAR
				// ignore
			} finally {
				reader = null;
			}
		}

		private RandomAccessFile openReader() {
			try {
				return new RandomAccessFile(this.file, "r");
			} catch (Exception e) {
				DeviceInfo.infoFormat(TAG, "%s not found",
						this.file.getAbsolutePath());
				return null;
			}
		}

		final synchronized ArrayList<String> readLines() {

			ArrayList<String> lines = new ArrayList<String>(BATCH_SIZE);
			String line = null;

			// Open the file as lazy as possible
			if (!this.ensureOpen()) {
				DeviceInfo.info(TAG, "File open failed");
				return lines;
			}

			try {
				// Seeks on every call because close may have dropped the reader; a reopened reader
				// resumes at the saved offset.
				reader.seek(readOffset);

				for (int i = 0; i < BATCH_SIZE; ++i) {
					line = reader.readLine();
					if (null == line) {
						break;
					}

					long end = reader.getFilePointer();
					if (end == reader.length()) {
						// A last line without a trailing newline may still be written; wait for it.
						reader.seek(end - 1);
						// A line ending in \r\n also ends in '\n' and is accepted; otherwise the
						// partial line stays unread and the next poll reads it again.
						if (reader.read() != '\n') {
							break;
						}
					}

					lines.add(line);
					// The offset moves only for accepted lines, so a failed or partial read is
					// retried from the last complete line.
					readOffset = end;
					lineCount++;
				}
			} catch (Throwable e) {
				DeviceInfo.errorWithThrowable(TAG, "Read error", e);
			}

			return lines;
		}

		private boolean ensureOpen() {
			// A missing file gives an empty batch, and opening is tried again on the next poll.
			if (reader == null) {
				reader = openReader();
			}

			return reader != null;
		}
	}
}

/*
 * Writes formatted log lines to size-limited files without blocking callers. log drops low
 * priorities, formats the line on the caller's thread and queues a WriteLogTask on one executor
 * thread shared by every instance. That thread appends bytes to the current file, and once the
 * file would pass 5242880 bytes it fills it, deletes the oldest tracked file, rotates to a new
 * name and writes the rest there before calling the subclass hook onLogLine. Each instance logs
 * into its own directory, named by creation time under the storage directory's "logs" folder.
 */
package com.albetor.sdk.logging2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.albetor.sdk.event.ExceptionEventFactory;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FileLogger {

    private static final String TAG = DeviceInfo.resolveLogTag("");

    /**
     * Tasks from all instances run one at a time in submission order, so rotate, currentFileName
     * and logFiles are changed on this thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private String currentFileName;
    private String logDir;
    /**
     * Full paths of files this logger has written, oldest first.
     */
    private LinkedList<String> logFiles = new LinkedList<String>();
    private int level = DEFAULT_LEVEL;


    private static final int DEFAULT_LEVEL = Log.DEBUG;

    protected abstract String getPrefix();
    protected abstract void onLogLine(String line);

    /**
     * getPrefix runs here, before subclass fields are set, so it must not depend on subclass
     * instance state. The first path is recorded now, but the file appears only on the first
     * write.
     */
    public FileLogger(Context context) {
        logDir = buildLogDir(context);
        currentFileName = createFileName();
        logFiles.add(logDir + File.separator + currentFileName);
    }

    private void setLevel(int level) {
        this.level = level;
    }

    final void log(int prio, String tag, String str) {

        // Only priorities strictly above level pass: with the default Log.DEBUG, VERBOSE and DEBUG
        // are dropped and INFO and higher are kept.
        if (prio <= level) {
            return;
        }

        // ONLY Update file content in io thread.
        executor.submit(new WriteLogTask(formatLine(prio, tag, str)));

    }



    /**
     * The timestamp uses spaces and colons only, so the first '/' in the line follows the priority
     * name; WspxLogger.onLogLine relies on that.
     */
    private String formatLine(int prio, String tag, String str) {
        return formatDate(new Date(System.currentTimeMillis()), "yyyy:MM:dd HH:mm:ss") + " " +
                ExceptionEventFactory.getPriorityName(prio) + "/" + tag + ":" + str + '\n';
    }

    /**
     * A new SimpleDateFormat per call, since that class is not thread-safe and formatLine runs on
     * caller threads.
     */
    private static String formatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    // Call in io thread.
    public final void rotate() {
        // A second rotation within the same second would reuse the name, so "_1", "_2" and so on
        // are inserted before the four-character ".log" until the name is free.
        String base = createFileName();
        String name = base;
        for (int i = 1; new File(logDir, name).exists(); i++) {
            name = base.substring(0, base.length() - 4) + "_" + i + ".log";
        }
        currentFileName = name;
        logFiles.add(logDir + File.separator + currentFileName);
    }

    private String createFileName() {
        StringBuilder fileName = new StringBuilder(getPrefix());
        fileName.append(formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss"));
        fileName.append(".log");
        return fileName.toString();
    }

    public final String getLogDir() {
        return logDir;
    }

    public final String getCurrentFileName() {
        return currentFileName;
    }


    /**
     * After this, files already created are no longer deleted by rotation.
     */
    public final void clearHistory() {
        logFiles.clear();
    }

    /**
     * Queued behind writes already submitted; a null or empty path is ignored when the task runs.
     */
    public final void deleteLogFile(String fileDir) {
        executor.submit(new DeleteFileTask(fileDir));
    }

    final class DeleteFileTask implements Runnable {
        private FileLogger logger;

        private String path;

        private DeleteFileTask(String path) {
            this.logger = FileLogger.this;
            this.path = path;
        }

        @Override
        public final void run() {
            if(!TextUtils.isEmpty(path)) {
                FileUtils2.deleteFile(new File(path));
            }
        }
    }

    final class WriteLogTask implements Runnable {

        private FileLogger logger;
        private String message;

        private WriteLogTask(String str) {
            this.logger = FileLogger.this;
            this.message = str;
        }

        @Override
        public final void run() {
            // onLogLine gets the whole line even when its bytes were split across two files.
            String line = this.message;
            writeChunked(line.getBytes());
            logger.onLogLine(line);
        }

        // Fills the current file up to 5 MB, then rotates and writes the rest into a new file.
        private void writeChunked(byte[] data) {
            File dir = new File(logger.logDir);
            // If the directory cannot be created the bytes are dropped, though onLogLine still
            // runs.
            if(!dir.exists() && !dir.mkdirs()) {
                return;
            }
            File file = new File(logger.logDir, logger.currentFileName);
            // Example: a 1000-byte line with the file at 5242000 bytes gives splitIndex 880,
            // filling the file to exactly 5242880; the remaining 120 bytes go to the next file.
            if(file.length() + data.length > 5242880L) {
                int splitIndex = (int) (5242880L - file.length());
                appendToFile(Arrays.copyOfRange(data, 0, splitIndex));
                // The list starts with one path, so removing its head at three entries before
                // rotate adds one keeps at most three tracked files.
                if(logger.logFiles.size() >= 3) {
                    FileUtils2.deleteFile(new File(logger.logFiles.removeFirst()));
                }
                logger.rotate();
                // The remainder may itself exceed 5 MB and split again.
                writeChunked(Arrays.copyOfRange(data,
                                splitIndex,
                                data.length));
                return;
            }
            appendToFile(data);
        }

        private void appendToFile(byte[] data) {
            File file = new File(logger.logDir, logger.currentFileName);
            RandomAccessFile randomAccessFile = null;
            try {
                // Mode "rw" creates the file if absent; any failure is logged and these bytes are
                // lost.
                randomAccessFile = new RandomAccessFile(file, "rw");
                randomAccessFile.seek(file.length());
                randomAccessFile.write(data);
                randomAccessFile.close();
            } catch (Exception e) {
                Log.e(TAG, "SDK log write error" + e.getMessage());
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * The timestamp is taken at construction, so every instance gets its own directory.
     */
    private static String buildLogDir(Context context) {
        StringBuilder fileDir = new StringBuilder(ProxyUtils.getStorageDir(context, true));
        fileDir.append(File.separator);
        fileDir.append("logs");
        fileDir.append(File.separator);
        fileDir.append(ProxyUtils.formatDate(new Date(),
                "yyyyMMdd_HHmmss"));
        return fileDir.toString();
    }
}

/*
 * Keeps a single shared monitor that writes events and exceptions as lines to a log file and later
 * hands older log files to an uploader. init must succeed first: it resolves the app context,
 * creates a per-process directory under the app files dir, names a file after the start time and
 * creates the EventStore. Until then, logException, logEvent and uploadStoredEvents return without
 * doing anything. Records go to the current file through EventStore.append, while
 * uploadStoredEvents uploads or deletes every other file in that directory.
 */
package com.albetor.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.FileUtils2;

import java.io.File;
import java.util.Locale;

/**
 * Event监控类<br>
 * 所有收集Event到存储和上传的工作都由此类完成<br>
 * 请在使用前先调用{@link com.albetor.sdk.event.EventMonitor#init(android.content.Context, String)}初始化
 *
 */
public final class EventMonitor {
    private static final String logTag = DeviceInfo.resolveLogTag(""); 
    /**
     * At most this many non-current files are uploaded per uploadStoredEvents call; any further
     * ones in sorted order are deleted.
     */
    private static final int MAX_FILES = 5;

    private EventStore eventStore;
    private String logDirPath;
    private ClientConfig proxyManager;
    private boolean initialized = false;
    /**
     * Init time in milliseconds; it is part of the current file name and lets uploadStoredEvents
     * skip that file.
     */
    private long startTime;
    private Context context;
    private String appId;
    private String authToken;

    /**
     * 静态内部类单例模式<br>
     *
     * @return eventmonitor
     */
    public static EventMonitor getInstance() {
        return Holder.instance;
    }

    /**
     * 初始化EventMonitor，之后才可以接受和上传Event<br>
     * 未初始化时调用记录和上传方法不会有任何反应
     *
     * @param context 传入的context
     * @param authToken 上传时使用的token
     */
    public final void init(Context context, String authToken) {
        // A second call keeps the first context, token and file and ignores its arguments.
        if (initialized) {
            DeviceInfo.info(logTag, "event monitor already initialized");
            return;
        }
        this.context = DeviceInfo2.getAppContext(context);
        this.appId = DeviceInfo2.getAppId(this.context);
        this.authToken = authToken;

        // Event存储目录
        String processName = DeviceInfo2.getProcessName(this.context);
        if (TextUtils.isEmpty(processName)) {
            processName = "unknown";
        }
        File eventFileDir = new File(
                this.context.getFilesDir(),
                "com.maa.sdk" + File.separator + "event"
                        + File.separator + processName);
        this.logDirPath = eventFileDir.getAbsolutePath();
        if (!eventFileDir.exists()) {
            // If mkdirs fails, initialized stays false, so logging stays a no-op and init can be
            // called again.
            if (!eventFileDir.mkdirs()) {
                DeviceInfo.infoFormat(logTag, "%s mkdirs fail", logDirPath);
                return;
            }
        }
        // Event文件名
        startTime = System.currentTimeMillis();
        File logFile = new File(eventFileDir,
                String.format(Locale.US, "event_%s.log", String.valueOf(startTime)));

        proxyManager = ClientConfig.get(this.context);
        eventStore = new EventStore(logFile);
        // 设置已初始化
        initialized = true;
    }

    /**
     * 将消息交给EventUploader发送
     *
     * @param message
     */
    public static void logMessage(String message) {
        // Static and not gated on initialized, unlike the other logging methods.
        EventUploader.send(message);
    }

    /**
     * 获取和存储抛出异常
     *
     * @param exception
     */
    public final void logException(Throwable exception) {
        // 如果Monitor处于非初始化状态，直接跳出
        if (!initialized) {
            return;
        }

        EventRecord eventRecord = new ExceptionEventFactory(exception, proxyManager, appId).build();
        eventStore.append(eventRecord);
    }

    /**
     * 记录事件<br>
     * 事件类型固定为2，参数type不使用
     *
     * @param type
     * @param code
     * @param message
     */
    public final void logEvent(int type, int code, String message) {
        // 如果Monitor处于非初始化状态，直接跳出
        if (!initialized) {
            return;
        }

        // The type argument is ignored: every event recorded here has type 2, with appId in the
        // extra field.
        EventRecord eventRecord = new EventRecord.Builder().setType(2).setCode(code).setMessage(message).setExtra(this.appId).build();
        eventStore.append(eventRecord);
    }

    /**
     * 上传存储Event<br>
     * 当前正在写入的文件不上传，超出MAX_FILES的文件被删除
     */
    public final void uploadStoredEvents() {
        // 如果Monitor处于非初始化状态，直接跳出
        if (!initialized) {
            DeviceInfo.info(logTag, "Event monitor not initialized");
            return;
        }

        EventUploader eventUploader = new EventUploader();

        File[] files = new File(logDirPath).listFiles();

        if (files == null || files.length == 0) {
            return;
        }

        FileUtils2.sort(files);

        int fileCount = files.length;
        int uploadCount = 0;

        for (int i = 0; i < fileCount; i++) {
            // Example: with seven non-current files plus the current one, the first five
            // non-current files in sorted order are uploaded, the other two are deleted, and the
            // current file is untouched.
            if (!files[i].getName().contains(String.valueOf(startTime))) {
                if (uploadCount < MAX_FILES) {
                    uploadCount++;
                    // 将文件上传至服务器
                    eventUploader.upload(context, files[i], authToken);
                } else {
                    files[i].delete();
                }
            }
        }
    }

    static final class Holder {
        /**
         * Created once, on the first getInstance call, by JVM class initialisation.
         */
        private static EventMonitor instance = new EventMonitor();

        private Holder() {
        }
    }
}

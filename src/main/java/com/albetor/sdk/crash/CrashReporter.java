/*
 * Captures Java exceptions and native crash reports, turns each into a CrashInfo record, persists
 * records in CrashStore and passes those that need uploading to CrashUploader. The constructor
 * installs one of two hooks, chosen by a static flag: the MUF CrashHandler callback or a
 * process-wide default uncaught-exception handler. Uncaught Java exceptions are only saved to
 * disk, and flushPending later dispatches them. Native crashes are saved and dispatched at once.
 * Exceptions reported by the caller are deduplicated by the MD5 of their signature for the
 * lifetime of the instance.
 */
package com.albetor.sdk.crash;

import android.content.Context;
import android.text.TextUtils;

import com.albetor.sdk.accesslog.LogLine;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.service.ProxyService;
import com.wangsu.muf.crashcatch.CrashHandler;
import com.wangsu.muf.crashcatch.Crashable;

import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃捕获与上报：处理 Java 异常与 Native 崩溃，落盘后交由上传器处理。
 */
public final class CrashReporter extends CrashCallback {
    static final String TAG = DeviceInfo.resolveLogTag("");
    private final CrashStore store;
    private final CrashUploader uploader;
    private final String processName;
    ProxyService service;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Holds the MD5 hex keys of signatures already dispatched by reportException. The list only
     * grows, and each lookup is a linear contains scan.
     */
    private final ArrayList<String> reportedKeys = new ArrayList<String>();
    /**
     * This defaults to true, so the constructor takes the MUF CrashHandler path unless the flag
     * has been set to false first.
     */
    private static boolean crashHandlerEnabled = true;

    /**
     * @param installHandler 是否安装崩溃捕获（MUF CrashHandler 或进程级未捕获异常处理器）
     * @param service 代理服务实例，Native 崩溃时通知它，可为 null
     */
    public CrashReporter(Context context, boolean installHandler, ProxyService service) {
        store = new CrashStore(context);
        uploader = new CrashUploader(context, service);
        this.service = service;
        // When installHandler is false, no capture hook is set up, but reportException,
        // saveException and flushPending still work.
        if (installHandler) {
            if (crashHandlerEnabled) {
                installCrashHandler(context);
            } else {
                installHandler();
            }
        }
        processName = DeviceInfo2.getProcessName(context);
    }

    @Override
    public final void reportException(Throwable throwable) {
        reportException(throwable, null);
    }

    @Override
    public final void reportException(Throwable throwable, String tag) {
        if (null == throwable) return;
        try {
            // Here the flag is true and the caller's tag is used; saveException builds its record
            // with false and an empty tag instead.
            CrashInfo crashInfo = CrashInfo.fromThrowable(throwable, true, tag, processName);
            String originSignature = crashInfo.detail.signature;
            // A throwable whose signature is empty is neither recorded in reportedKeys nor
            // dispatched.
            if (TextUtils.isEmpty(originSignature)) return;

            String md5Hex = LogLine.md5Hex(originSignature);
            // If the same signature is reported twice, the first call dispatches it and the second
            // finds its MD5 already listed and does nothing.
            if (!reportedKeys.contains(md5Hex)) {
                reportedKeys.add(md5Hex);
                dispatch(crashInfo);
            }
        } catch (Throwable ignored) {
            DeviceInfo.error(TAG, "wspx caught exception handle error");
        }
    }

    @Override
    public final void saveException(Throwable throwable) {
        if (null == throwable) return;
        try {
            CrashInfo crashInfo = CrashInfo.fromThrowable(throwable, false, "", processName);
            // The record is only persisted here; it is picked up and dispatched by a later
            // flushPending call.
            store.save(crashInfo);
        } catch (Throwable ignored) {
            DeviceInfo.error(TAG, "save uncaught exception error");
        }
    }

    /** 不需要上传的记录直接删除，否则交给上传器处理。 */
    private void dispatch(CrashInfo crashInfo) {
        if (!crashInfo.needsUpload()) {
            store.remove(crashInfo);
            return;
        }
        uploader.upload(crashInfo, store);
    }

    /** 处理已落盘的崩溃记录：前 5 条分发处理，其余直接删除。 */
    @Override
    public final void flushPending() {
        List<CrashInfo> stored = store.loadAll();
        Object[] objArr = new Object[1];
        objArr[0] = Integer.valueOf(stored.size());
        int index = 0;
        for (int i = 0; i < stored.size(); i++) {
            CrashInfo crashInfo = stored.get(i);
            // index advances in step with i. For example, with 8 stored records, records 1 to 5
            // are dispatched and records 6 to 8 are removed without being uploaded.
            if (index < 5) {
                Object[] objArr2 = new Object[2];
                objArr2[0] = Integer.valueOf(index + 1);
                objArr2[1] = crashInfo.id;
                dispatch(crashInfo);
            } else {
                Object[] objArr3 = new Object[2];
                objArr3[0] = Integer.valueOf(index + 1);
                objArr3[1] = crashInfo.id;
                store.remove(crashInfo);
            }
            index++;
        }
    }

    private void installHandler() {
        Thread.UncaughtExceptionHandler existed = Thread.getDefaultUncaughtExceptionHandler();
        if (existed != null) {
            // If the current default is already this reporter's handler, it returns without
            // change, so the handler never chains to itself.
            if (existed instanceof UncaughtHandler) {
                // Already installed
                return;
            } else {
                previousHandler = existed;
                Object[] objArr = new Object[1];
                objArr[0] = previousHandler.getClass().getName();
            }
        }
        // This replaces the default handler for every thread in the process, not only the calling
        // one.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
    }

    private void forwardUncaught(final Thread thread, final Throwable throwable) {
        // Without an earlier handler, the exception stops here after being saved.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    @Override
    public final void onNativeCrash(String crashContent) {
        DeviceInfo.errorFormat(TAG, "", crashContent);
        try {
            CrashInfo crashInfo = CrashInfo.fromNative(crashContent, processName);
            // Unlike Java crashes, a native crash is saved and then dispatched right away.
            store.save(crashInfo);
            dispatch(crashInfo);
        } catch (Throwable th) {
            DeviceInfo.errorWithThrowable(TAG, "handle onNDKCrashed error", th);
        }
    }

    public static boolean isEnabled() {
        return crashHandlerEnabled;
    }

    private static void setEnabled(boolean enable) {
        crashHandlerEnabled = enable;
    }

    private void installCrashHandler(Context context) {
        Crashable callback = new Crashable() {
            @Override
            public void onLog(String tag) {
                Object[] objArr = new Object[1];
                objArr[0] = tag;
            }

            @Override
            public void onNdkCrash(String crashContent) {
                DeviceInfo.errorFormat(TAG, "CrashHandler onNdkCrash : %s", crashContent);
                handleNativeCrash(crashContent);
            }

            @Override
            public void onJavaCrash(Thread thread, Throwable throwable) {
                DeviceInfo.error(TAG, "CrashHandler onJavaCrash");
                saveException(throwable);
            }
        };
        CrashHandler.start(context, callback);
    }

    private void handleNativeCrash(String crashContent) {
        // The service is notified before the content check, so it hears about the crash even when
        // the content is empty.
        if (null != service) {
            service.onNdkCrashed();
        }

        if (TextUtils.isEmpty(crashContent)) {
            DeviceInfo.error(TAG, "MUF onNDKCrashed: content is empty");
            return;
        }

        DeviceInfo.infoFormat(TAG, "", crashContent);

        onNativeCrash(crashContent);
    }

    final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Keeps the enclosing reporter so the handler can call its saveException and
         * forwardUncaught.
         */
        private CrashReporter owner;

        private UncaughtHandler() {
            this.owner = CrashReporter.this;
        }

        @Override
        public final void uncaughtException(final Thread thread, final Throwable throwable) {
            // The throwable is logged before the null check, so a null throwable is still logged.
            DeviceInfo.errorWithThrowable(TAG, "caught uncaught exception", throwable);
            if (null == throwable) return;
            try {
                this.owner.saveException(throwable);
                // Forwarding comes after saving, so the record is already on disk before the
                // chained handler runs, which may end the process.
                this.owner.forwardUncaught(thread, throwable);
            } catch (Throwable t) {
                DeviceInfo.error(TAG, "save uncaught exception error");
            }
        }
    }
}

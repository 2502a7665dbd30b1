package com.albetor.sdk.proxy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.albetor.sdk.clientlog.ClientLogWriter;
import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.ipc.RemoteProxy;
import com.albetor.sdk.ipc.ServiceListener;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.DeviceUuid;
import com.albetor.sdk.service.MaaServiceManager;
import com.albetor.sdk.service.RemoteMaaService;
import com.zalsario.sdk.monitor.RecordUploader;
import com.zalsario.sdk.monitor.SceMonitor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point of the SDK in the app: starts the proxy service once per process and keeps the
 * app's side (ProxyManager, the web monitor) in step with what the service announces.
 */
public final class Proxy {
    private static final String TAG = DeviceInfo.resolveLogTag("");
    /** RemoteMaaService runs in this process; the app's start must not run again there. */
    private static final String REMOTE_PROCESS_SUFFIX = ":maa_remote";
    private static final int SHARED_LOG_BYTES = 64 * 1024;

    private static final AtomicBoolean started = new AtomicBoolean(false);

    private Proxy() {
    }

    /**
     * Result of a diagnosis the service ran on its own.
     */
    public interface NetDiagnosisListener {
        void onCompleted(String res);
    }

    public static String getVersion() {
        return Version.sdkVersion();
    }

    public static void start(Context context) {
        start(context, new ProxyOptions.Builder().build());
    }

    /**
     * Only the first call in a process starts the service; later calls return at once. The
     * service starts on a background thread, so this never blocks the caller.
     */
    public static void start(Context context, ProxyOptions options) {
        if (context == null || options == null) {
            return;
        }
        String processName = DeviceInfo2.getProcessName(context);
        if (processName != null && processName.endsWith(REMOTE_PROCESS_SUFFIX)) {
            return;
        }
        if (!started.compareAndSet(false, true)) {
            return;
        }
        final Context appContext = DeviceInfo2.getAppContext(context);
        SceMonitor.initialize(appContext);
        final ProxyOptionsParcel parcel = new ProxyOptionsParcel(0, options, false, System.currentTimeMillis());
        DeviceInfo.infoFormat(TAG, "start MAA SDK %s, mode %d", getVersion(), options.mode);
        if (options.mode == ProxyOptions.MODE_REMOTE) {
            bindRemoteService(appContext, parcel);
        } else {
            ProxyManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    connect(MaaServiceManager.getInstance(appContext).getRemote(), parcel);
                }
            });
        }
    }

    private static void bindRemoteService(Context context, final ProxyOptionsParcel parcel) {
        Intent intent = new Intent(context, RemoteMaaService.class);
        boolean bound = false;
        try {
            bound = context.bindService(intent, new RemoteConnection(parcel), Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            DeviceInfo.errorWithThrowable(TAG, "bind RemoteMaaService", e);
        }
        if (!bound) {
            DeviceInfo.error(TAG, "RemoteMaaService could not be bound");
            started.set(false);
        }
    }

    /**
     * Registers the app's listener first, so the announcements made while the service starts
     * reach it, then starts the service.
     */
    static void connect(RemoteProxy remote, ProxyOptionsParcel parcel) {
        if (remote == null) {
            DeviceInfo.error(TAG, "no proxy service to connect to");
            return;
        }
        ProxyManager manager = ProxyManager.getInstance();
        try {
            remote.registerListener(new ClientListener());
            manager.attach(remote, parcel);
            int result = remote.start(parcel);
            DeviceInfo.infoFormat(TAG, "proxy service start result: %d", result);
            manager.refreshNow();
        } catch (RemoteException e) {
            DeviceInfo.errorWithThrowable(TAG, "start proxy service", e);
        } catch (RuntimeException e) {
            DeviceInfo.errorWithThrowable(TAG, "start proxy service", e);
        }
    }

    /**
     * Shares the newest part of the SDK's own log through the system share sheet.
     */
    public static void shareLog(Activity activity) {
        String text = readLatestLog(ClientLogWriter.getInstance().getLogPath());
        if (TextUtils.isEmpty(text)) {
            text = "No MAA SDK log has been written yet.";
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "MAA SDK " + getVersion() + " log, uuid " + DeviceUuid.getUuid());
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(send, "Share MAA log"));
        } catch (ActivityNotFoundException e) {
            DeviceInfo.error(TAG, "no app to share the log with");
        }
    }

    private static String readLatestLog(String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            return "";
        }
        File[] files = new File(logDir).listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        File latest = files[0];
        for (File f : files) {
            if (f.lastModified() > latest.lastModified()) {
                latest = f;
            }
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(latest, "r");
            long start = Math.max(0L, raf.length() - SHARED_LOG_BYTES);
            byte[] data = new byte[(int) (raf.length() - start)];
            raf.seek(start);
            raf.readFully(data);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(TAG, "read log for sharing", e);
            return "";
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    static final class RemoteConnection implements ServiceConnection {
        private final ProxyOptionsParcel parcel;

        RemoteConnection(ProxyOptionsParcel parcel) {
            this.parcel = parcel;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final RemoteProxy remote = RemoteProxy.Stub.asInterface(service);
            ProxyManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    connect(remote, parcel);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DeviceInfo.warn(TAG, "RemoteMaaService disconnected");
            ProxyManager.getInstance().onServiceExit();
        }
    }

    /**
     * What the service tells the app. Each method answers one broadcast of ProxyService.
     */
    static final class ClientListener extends ServiceListener.ServiceListenerStub {

        /** The service asks whether a server certificate is trusted; -1 leaves it to the service. */
        @Override
        public int checkAccess(String host, String certPath, int certCount) {
            return -1;
        }

        @Override
        public boolean isSupported(int feature) {
            return true;
        }

        /** Web monitor switch, its custom config and upload address. */
        @Override
        public void onConfigReady(boolean enableLog, String uploadPath, String uploadUrl) {
            SceMonitor.update(enableLog, uploadPath == null ? "" : uploadPath);
            RecordUploader.setUploadUrl(uploadUrl);
        }

        /** Summary of the access log lines the proxy wrote. */
        @Override
        public void onMessage(String summary) {
            DeviceInfo.debug(TAG, summary);
        }

        /** URL filter of the current configuration. */
        @Override
        public void onNotify(String regex, int type, boolean blocked) {
            ProxyManager.getInstance().setUrlFilter(regex, type, blocked);
        }

        /** Progress (10, 40, 90, 100) and data of a diagnosis. */
        @Override
        public void onProxyResult(boolean auto, int progress, String json) {
            ProxyManager.getInstance().onDiagnosisData(progress, json);
        }

        /** The proxy address changed. */
        @Override
        public void onReady() {
            ProxyManager.getInstance().onAddressChanged();
        }

        /** The service process is about to exit. */
        @Override
        public void onStateChange(int code) {
            ProxyManager.getInstance().onServiceExit();
            started.set(false);
        }

        /** Whether WebView traffic may use the proxy. */
        @Override
        public void setEnabled(boolean enabled) {
            ProxyManager.getInstance().setWebViewProxyEnabled(enabled);
        }
    }
}

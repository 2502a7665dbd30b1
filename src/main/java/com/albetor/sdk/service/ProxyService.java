/*
 * Runs an on-device acceleration proxy around the native WSPX server and the SDK configuration
 * fetched from a server. start() prepares directories, certificates and the stored remote
 * configuration, then either authenticates first or starts WSPX at once. applyConfig() and
 * onAuthFailure() take each auth outcome, store the new SdkConfig and switch acceleration on or
 * off. Whether callers get a local proxy address comes from one shared bypassReason, the
 * directMode set by setDirectMode, and the route policy of the current network. Changes reach the
 * registered ServiceListener callbacks through RemoteCallbackList broadcast loops. The stopped
 * flag makes stop() run once, and afterwards applyConfig and onNetworkChanged return early.
 */
package com.albetor.sdk.service;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.albetor.ndk.SettingsProvider;
import com.albetor.ndk.WSPXServer;
import com.albetor.sdk.auth.AuthController;
import com.albetor.sdk.config2.ConfigValidator;
import com.albetor.sdk.config.HijackConfig;
import com.albetor.sdk.config2.ProxyConfig;
import com.albetor.sdk.config2.SdkConfig;
import com.albetor.sdk.config2.UploadConfig;
import com.albetor.sdk.dns.IpDispatcher;
import com.albetor.sdk.hijack.HijackDetector;
import com.albetor.sdk.ipc.ProxyOptionsParcel;
import com.albetor.sdk.ipc.ServiceListener;
import com.albetor.sdk.diagnose.DiagnoseListener;
import com.albetor.sdk.diagnose.DiagnoseManager;
import com.albetor.sdk.diagnose.DiagnosisManager;
import com.albetor.sdk.diagnose.DiagnosisResult;
import com.albetor.sdk.diagnose.HostIpPair;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyException;
import com.albetor.sdk.proxy.ProxyUtils;
import com.albetor.sdk.proxy.ServiceThread;
import com.albetor.sdk.reflect.CertUtil;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.DeviceUuid;
import com.albetor.sdk.reflect.FileUtils;
import com.albetor.sdk.reflect.NativeMethodException;
import com.albetor.sdk.reflect.NetworkMonitor;
import com.albetor.sdk.reflect.NetworkType;
import com.albetor.sdk.reflect.task.Cancelable;
import com.albetor.sdk.reflect.task.ScheduledTask;
import com.albetor.sdk.reflect.task.TaskScheduler;
import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.logging.LogUploader;
import com.albetor.sdk.accesslog.AccessLogManager;
import com.albetor.sdk.report.accesslog.AccessLogReporter;
import com.albetor.sdk.clientlog.ClientLogWriter;
import com.albetor.sdk.report.crash.CrashHandler;
import com.albetor.sdk.crash.CrashReporter;
import com.albetor.sdk.report.crash.DisabledCrashReporter;
import com.albetor.sdk.event.EventMonitor;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Lifecycle methods are synchronized on the instance: start() once, then applyConfig or
 * onAuthFailure as auth results arrive, then stop(). Getters that read options, such as
 * isVerifyServerCert, need start() to have assigned it first.
 */
public final class ProxyService {
    // stop reasons
    private static short STOP_REASON_CLIENT;
    /**
     * Stop reason codes passed to stop(); they only choose the label that stop() logs through
     * getBypassReasonName.
     */
    private static final short STOP_REASON_START_FAIL = 1;
    private static final short STOP_REASON_CONFIG_ERROR = 2;
    private static final short STOP_REASON_CLOSE_SDK = 3;
    private static final short STOP_REASON_AUTH_FAIL = 4;

    /**
     * Timeout in milliseconds given to startSync when options.asyncStart is false.
     */
    private static final int WSPX_START_WAIT_MS = 2000;
    private static final double FUSING_RATIO = 0.5;
    /**
     * A synchronous start taking longer than this is logged as slow. For example, a start at 1000
     * that ends at 1600 gives 600 > 500, so a warning is written.
     */
    private static final int WSPX_START_SLOW_MS = 500;

    // bypass reasons
    private static final short BYPASS_NONE = 0;
    /**
     * The values are distinct bits, but every write to bypassReason uses set(), so it holds only
     * the latest reason. Any nonzero value makes isDirectBypassed true.
     */
    private static final short BYPASS_SDK_DISABLED = 1;
    private static final short BYPASS_WSPX_EXIT = 2;
    private static final short BYPASS_AUTH_FAILED = 4;
    private static final short BYPASS_NDK_CRASHED = 8;
    private static final short BYPASS_STOPPED = 16;
    private static final short BYPASS_3GWAP = 32;

    // direct modes
    private static final short DIRECT_MODE_DEFAULT = 0;
    /**
     * DIRECT_MODE_ON makes isBypassed return false whatever the bypass reason is. DIRECT_MODE_OFF
     * makes getProxyAddress return null. DEFAULT leaves both decisions to the bypass checks.
     */
    private static final short DIRECT_MODE_ON = 1;
    private static final short DIRECT_MODE_OFF = 2;

    private static final String TAG = DeviceInfo.resolveLogTag("");
    /**
     * Default channel that setChannel is handed back once a diagnosis ends.
     */
    private static final String SDK_CHANNEL = "sdk";

    /**
     * Atomic because unsynchronized callbacks such as onWspxServerExit and onNdkCrashed write it,
     * while synchronized methods read it.
     */
    private final AtomicInteger bypassReason;
    /**
     * Computed once in the constructor from ProxyUtils.isSupported.
     */
    private final boolean supported;
    private final Context context;
    private final ClientConfig prefs;
    private final boolean debug;
    private final DeviceInfo storage;
    /**
     * Decided in start(). When true, WSPX is not started there: restartService starts it only
     * after applyConfig receives a parsed, enabled configuration.
     */
    private boolean priorToAuth = false;
    /**
     * Set once by stop() and never cleared, so a stopped service stays stopped.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Catches every Throwable, so a failure while handling a change is reported to CrashHandler
     * and does not propagate back into NetworkMonitor's notification.
     */
    private final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            try {
                onNetworkChanged((NetworkMonitor.Change) data);
            } catch (Throwable t) {
                CrashHandler.getInstance().reportException(t);
            }
        }
    };
    /**
     * Makes a repeated start() return 0. It is cleared only by the WSPX exit callbacks, and only
     * after stop() has run.
     */
    private boolean started;
    private boolean configParsed;
    /**
     * When false, applyConfig skips the native settings update. It is set by applyConfig's
     * signature check and by the IpDispatcher callback in startIpDispatch.
     */
    private boolean needReconfigure;
    private final AuthController authController;
    /**
     * Created lazily by startIpDispatch and kept afterwards. onNetworkChanged checks it for null
     * before using it.
     */
    IpDispatcher ipDispatcher;
    private final WSPXServer wspxServer;
    /**
     * Replaced on every startWspxServer call. setChannel reads it and does nothing while it is
     * still null.
     */
    private SettingsProvider settingsProvider;
    /**
     * Null until start() assigns the caller's parcel. start() also writes options.timestamp into
     * the same object.
     */
    private ProxyOptionsParcel options;
    /**
     * initRemoteConfig fills it only while it is empty. applyConfig then replaces it whenever a
     * body parses.
     */
    private final AtomicReference<SdkConfig> remoteConfig = new AtomicReference<>();
    /**
     * Handle of the periodic AuthTask. scheduleAuth keeps it while the period is unchanged.
     */
    private Cancelable authTask;
    private final AtomicReference<HostIpPair> diagnosisResult = new AtomicReference<>();
    /**
     * Both managers are chosen by the forceAllow flag in startNetDiagnosis2, and stopNetDiagnosis
     * stops them by its isAuto argument.
     */
    private DiagnoseManager autoDiagnosis;
    private DiagnoseManager manualDiagnosis;
    /**
     * Set from outside through setRequestCount and only read by reportAbnormal.
     */
    private int requestCount = 0;
    /**
     * Own thread whose handler runs the work passed to post().
     */
    private final ServiceThread dispatcher;

    /**
     * Passes this to AuthController, WSPXServer and MaaServiceHolder before supported and
     * dispatcher are assigned. prefs must exist before ClientLogWriter.init, which receives it.
     */
    ProxyService(Context c, boolean debug) {
        this.context = DeviceInfo2.getAppContext(c);
        this.debug = debug;

        // Storage is created before the controllers so that values such as the uuid and device id
        // can be set on it later in start().
        storage = new DeviceInfo(context);
        prefs = ClientConfig.getInstance(context);
        authController = new AuthController(this);
        wspxServer = new WSPXServer(this);
        bypassReason = new AtomicInteger(BYPASS_NONE);

        ClientLogWriter.getInstance().init(context, prefs);
        ProxyUtils.init(c, prefs);
        // Uses the caller's Context c rather than the derived context field, as ProxyUtils.init
        // does.
        supported = ProxyUtils.isSupported(c);
        dispatcher = new ServiceThread("Service-Dispatcher");
        MaaServiceHolder.init(this);
    }

    private static void reserved() {
    }

    public boolean isSupported() {
        return supported;
    }

    /**
     * Static, so it can be read before any service instance exists. It delegates to LogDispatcher.
     */
    public static String getAccessLogPath() {
        return LogDispatcher.getInstance().getAccessLogPath();
    }

    /**
     * Despite the name, returns LogDispatcher's debug log path.
     */
    public static String getStatLogPath() {
        return LogDispatcher.getInstance().getDebugLogPath();
    }

    /**
     * Reads the stored start mode, using 0 when none is stored.
     */
    public int getStartMode() {
        return prefs.getStartMode(0);
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Get the SDK configuration of current start.
     *
     * @return SDK configuration.
     */
    public ProxyOptionsParcel getConfig() {
        // Null before start(); otherwise the same object start() received.
        return options;
    }

    public Context getContext() {
        return context;
    }

    public boolean isVerifyServerCert() {
        // Dereferences options, so calling it before start() throws NullPointerException.
        return options.verifyServerCert;
    }

    public boolean isCustomCertCheck() {
        return options.customCertCheck;
    }

    public ClientConfig getPrefs() {
        return prefs;
    }

    /**
     * Get the local address of the proxy server.
     *
     * @return the address if accelerate is started
     */
    public synchronized Address getProxyAddress() {
        // Returns null in three cases: the service is bypassed (network not precise or a bypass
        // reason is set), direct mode is OFF, or WSPX has no bound port (-1). Otherwise it returns
        // WSPX's local address and port.
        if (isDirectBypassed()) {
            return null;
        }
        if (directMode.get() == DIRECT_MODE_OFF) {
            return null;
        }
        if (WSPXServer.getBoundPort() == -1) {
            return null;
        }
        return new Address(WSPXServer.getLocalAddress(), WSPXServer.getBoundPort());
    }

    public DeviceInfo getStorage() {
        return storage;
    }

    public NetworkType getNetworkInfo() {
        // Prefers the monitor's last recorded network and queries the current one only when
        // nothing was recorded yet.
        NetworkType ret = NetworkMonitor.getLastNetwork();
        if (ret == null) {
            ret = NetworkType.getCurrent(context, null);
        }
        return ret;
    }

    /**
     * 启动加速器.
     *
     * @param config SDK配置.
     */
    public synchronized int start(ProxyOptionsParcel config) {
        // Return codes: 0 on a repeated call or when WSPX started directly; 1 when startup went
        // auth-first; the ProxyException's code on that exception; -6 on any other Throwable.
        // started is set only on success, so a failed start can be called again.
        if (started) {
            return 0;
        }
        // Assigned first because later steps, including initProxyConfig, CrashReporter and
        // shouldAuthFirst-style checks, read options.
        this.options = config;
        EventMonitor em = EventMonitor.getInstance();
        // EventMonitor and DeviceUuid must be initialized with the app key before the uuid can be
        // copied into storage.
        em.init(context, config.appKey);
        DeviceUuid.initialize(context, config.appKey);
        storage.setUuid(DeviceUuid.getUuid());
        boolean success = false;
        try {
            // 清空ShareMaaLog文件夹
            File maaLogDir = new File(DeviceInfo2.getDataDir(context), "ShareMaaLog");
            // Deletes the ShareMaaLog directory left by an earlier run before the proxy
            // directories are initialized.
            if (maaLogDir.exists()) {
                FileUtils.deleteRecursive(maaLogDir);
            }
            // 初始化目录和本地配置
            ProxyUtils.initProxyDir(context);
            ProxyUtils.initProxyConfig(context, options.autoStart);
            // Failing to unpack the certificate aborts startup; the catch below returns -18 to the
            // caller.
            if (!CertUtil.unzipCertificate(context)) {
                throw new ProxyException("unzip wspx.png failed", -18);
            }
            // An SSL init failure is only logged, and startup continues.
            if (!CertUtil.initSsl(context, false)) {
                DeviceInfo.error(TAG, "initial SSL fail when TLS is not supported");
            }

            // Must run before the getRemoteConfig() reads below, which would otherwise dereference
            // null on a first start.
            initRemoteConfig();
            // Only listeners registered at this moment receive the filter and WebView settings;
            // applyConfig sends them again for each non-prefetch body.
            broadcastFilteredUrl(getRemoteConfig().urlFilterRegex, getRemoteConfig().urlFilterType,
                    getRemoteConfig().urlFilterBlocked);
            broadcastWebViewProxy(getRemoteConfig().webViewProxyEnabled);
            UploadConfig uploadConfig = getRemoteConfig().uploadConfig;
            // Points LogUploader at the upload URL of the stored or default configuration.
            LogUploader.setReportUrl(uploadConfig.getUploadUrl());
            // 启动网络监听
            NetworkMonitor.register(context, networkObserver);
            // 注册 Crash 监听
            CrashHandler.setReporter(new CrashReporter(context, options.autoStart, this));
            // The device id becomes IMEI followed by uploadPath; for example, IMEI "X" and
            // uploadPath "Y" give "XY". An empty path leaves the device id unchanged.
            String uploadPath = getRemoteConfig().uploadPath;
            if (!TextUtils.isEmpty(uploadPath)) {
                StringBuilder builder = new StringBuilder();
                builder.append(storage.getImei());
                builder.append(uploadPath);
                storage.setDeviceId(builder.toString());
            }
            String appKey = options.appKey;
            // An empty app key leaves the stored one unchanged.
            if (!TextUtils.isEmpty(appKey)) {
                storage.setAppKey(appKey);
            }

            // 初始化统计
            LogDispatcher.getInstance().initialize(this);

            // 判断 SDK 是否被禁用
            if (prefs.isSdkDisabled()) {
                // The checks run in order: SDK disabled, native crash flag, SDK crash, then
                // certificate verification requested with no stored server config. The first match
                // forces auth-first; otherwise the caller's priorAuth decides. shouldAuthFirst
                // applies the same rules.
                priorToAuth = true;
                DeviceInfo.info(TAG, "priority to auth: enableSDK is false");
            }
            // 判断 NDK 原生程序是否 crash 过
            else if (prefs.hasCrashFlag()) {
                priorToAuth = true;
                DeviceInfo.info(TAG, "priority to auth: crash found");
            }
            // 判断 SDK 是否 crash 过
            else if (prefs.hasSdkCrash()) {
                priorToAuth = true;
                DeviceInfo.info(TAG, "priority to auth: sdk crash found");
            } else {
                String authConfig = prefs.getServerConfig();
                // 判断是否需要验证服务器证书
                if (options.verifyServerCert && TextUtils.isEmpty(authConfig)) {
                    priorToAuth = true;
                    DeviceInfo.info(TAG, "priority to auth: user verify server cert and auth config not found");
                } else {
                    priorToAuth = options.priorAuth;
                }
            }
            DeviceInfo.infoFormat(TAG, "priorToAuth: %b", priorToAuth);
            // In auth-first mode the timestamp is stored for reportStartTime, and WSPX waits for
            // applyConfig.
            if (priorToAuth) {
                // record time when auth
                options.timestamp = System.currentTimeMillis();

                authController.startAuth(0);
            } else {
                // On failure this has already called stop(STOP_REASON_START_FAIL) before throwing,
                // so the ProxyException catch below returns with the service stopped.
                startWspxServer();

                refreshProxyRules();

                // The configuration's sampleRate is passed to isDue. When auth is due it starts
                // now; otherwise only the access log rules are refreshed again.
                long interval = getRemoteConfig().sampleRate;
                if (authController.isDue(interval)) {
                    authController.startAuth(0);
                } else {
                    refreshProxyRules();
                }
            }

            // Reached only when no exception was thrown above, so a failed start leaves the stored
            // auth config as it was.
            prefs.setAuthConfig("");

            started = true;
            // success mirrors priorToAuth, so a return of 1 means auth-first and 0 means WSPX was
            // started directly.
            success = priorToAuth;
        } catch (ProxyException ex) {
            DeviceInfo.errorSecure(TAG, "Failed to initialize the proxy: " + ex.getMessage());
            em.logException(ex);

            return ex.getErrorCode();
        } catch (Throwable th) {
            DeviceInfo.errorSecureWithThrowable(TAG, "Failed to start the proxy: " + th.getMessage(), th);
            em.logException(th);

            return -6;
        } finally {
            // The finally block also runs on the early error returns. The null check covers an
            // exception thrown before initRemoteConfig set the configuration.
            if (getRemoteConfig() != null) {
                EventMonitor.logMessage(getRemoteConfig().uploadPath);
            }
            // Stored events are uploaded on every exit path of start().
            em.uploadStoredEvents();
        }

        return success ? 1 : 0;
    }

    /**
     * Runs the work on the Service-Dispatcher thread, not on the caller's thread.
     */
    public void post(Runnable runnable) {
        dispatcher.getHandler().post(runnable);
    }

    /**
     * Stop the accelerator.
     */
    public synchronized void stop(int reason) {
        // 如果 sdk 已经停止，则返回
        if (stopped.get()) {
            // stopped is checked and set under the instance lock, so concurrent calls run the
            // shutdown only once.
            return;
        }
        stopped.set(true);

        DeviceInfo.info(TAG, "stopping: " + getBypassReasonName(reason));
        // Set before the notification, so listeners that query getProxyAddress see a nonzero
        // bypass reason and get null.
        bypassReason.set(BYPASS_STOPPED);
        notifyAddressChanged();
        // 关闭网络监听
        NetworkMonitor.unregister();

        try {
            // A native shutdown failure is reported, but the scheduler and the crash reporter are
            // still shut down.
            wspxServer.shutdown();
        } catch (NativeMethodException e) {
            DeviceInfo.errorWithThrowable(TAG, "call WSPX shutdown", e);
            CrashHandler.getInstance().reportException(e);
        }
        // 关闭定时任务
        TaskScheduler.getInstance().shutdown();

        // From here on, crashes go to DisabledCrashReporter instead of the CrashReporter set in
        // start().
        CrashHandler.setReporter(new DisabledCrashReporter());
        DeviceInfo.info(TAG, "stopped, wspx may not shutdown completed");
    }

    public synchronized void applyConfig(String body, boolean isPrefetch, int reloadType) {
        // Reset before the stopped check so each call decides afresh whether WSPX settings must be
        // rebuilt.
        needReconfigure = false;
        // 如果 sdk 已经停止，则返回
        if (stopped.get()) {
            return;
        }
        ProxyUtils.registerService(this);

        // An old body is reused only for a prefetch with a nonzero reloadType. Non-prefetch calls,
        // or prefetch with reloadType 0, do the full reload: notify listeners, persist the config,
        // schedule auth and run hijack detection.
        boolean reuseOld = reloadType != 0 && isPrefetch;
        if (isPrefetch) {
            // A prefetch forces reconfiguration when the network display name plus the stored
            // server config differs from the signature updateWspxSetting saved, for example after
            // moving to another network.
            String oldSignature = prefs.getSignature();
            String newSignature = getNetworkInfo().getDisplayName() + prefs.getServerConfig("");
            if (!newSignature.equals(oldSignature)) {
                needReconfigure = true;
            }
        } else {
            needReconfigure = true;
        }

        // On a parse failure remoteConfig keeps its previous value, so every getRemoteConfig()
        // below reads the older configuration.
        SdkConfig configObj = SdkConfig.parse(body);
        if (configObj != null) {
            remoteConfig.set(configObj);
            configParsed = true;
        } else {
            DeviceInfo.error(TAG, "Parse config failed");
            configParsed = false;
        }

        if (!reuseOld) {
            // applyConfig passes enableSdk as the enableLog argument. It is sent even after a
            // parse failure, with values from the older configuration.
            notifyMonitorParameter(getRemoteConfig().enableSdk, getRemoteConfig().uploadPath,
                    getRemoteConfig().uploadConfig.getUploadUrl());
        }
        if (!isPrefetch) {
            // Filter and WebView settings are only broadcast for non-prefetch bodies.
            broadcastFilteredUrl(getRemoteConfig().urlFilterRegex, getRemoteConfig().urlFilterType,
                    getRemoteConfig().urlFilterBlocked);
            broadcastWebViewProxy(getRemoteConfig().webViewProxyEnabled);
        }
        boolean accelerate;
        boolean proxyEnabled = getRemoteConfig().enableSdk;
        DeviceInfo.infoFormat(TAG, "enableSDK: %b", proxyEnabled);

        if (configParsed) {
            // Records whether the only bypass was a disabled SDK, so enabling it clears the reason
            // and listeners are told about the new address.
            boolean resetProxyAddr = bypassReason.get() == BYPASS_SDK_DISABLED;
            if (getRemoteConfig().enableSdk) {
                if (resetProxyAddr) {
                    bypassReason.set(BYPASS_NONE);
                }

                // Enabling clears the persisted disabled flag and auth error, so the next start()
                // no longer forces auth-first for that reason.
                prefs.setSdkDisabled(false);
                prefs.setAuthError("");
                ProxyUtils.enableService(this);
            } else {
                // Persists the disabled flag, which makes the next start() authenticate first.
                prefs.setSdkDisabled(true);

                // ensure service stopped
                ProxyUtils.disableService(this);
                DeviceInfo.infoSecure(TAG, "SDK terminated");
            }
            DeviceInfo.info(TAG, "onConfigParseOk");

            // Upload URL and device id are refreshed only on a full reload.
            if (!reuseOld) {
                persistConfig();
            }
            // With WSPX running, the configuration is applied live. Otherwise WSPX is started only
            // in auth-first mode, through restartService.
            if (wspxServer.isStarted()) {
                if (!reuseOld) {
                    // scheduleAuth keeps the existing task if the auth period did not change.
                    scheduleAuth();
                }
                if (getRemoteConfig().enableSdk) {
                    // 如果响应速度检测的开关开启，则进行 IP 排序，拣选可用的 IP
                    startIpDispatch();

                    if (!reuseOld) {
                        startDnsHijackDetect();
                    }

                    // 更新 wspx 各个配置项
                    if (!needReconfigure || updateWspxSetting()) {
                        // Because of the short circuit, updateWspxSetting runs only when
                        // reconfiguration is needed. The body is saved only if no update was
                        // needed or the native side reported a change.
                        prefs.saveServerConfig(body);
                        refreshProxyRules();
                        //定时诊断的开关
                        if (getRemoteConfig().secondaryRoute != null && getRemoteConfig().secondaryRoute.isValid()) {
                            // Automatic diagnosis runs only when a valid secondary route is
                            // configured.
                            startNetDiagnosis2(true, false);
                        }
                    }

                    // 通知设置新的代理地址
                    if (resetProxyAddr) {
                        // Sent only when this call lifted a disabled-SDK bypass.
                        notifyAddressChanged();
                    }
                } else {
                    // While disabled, the body is still saved, so a later start() reads this
                    // configuration with enableSdk false.
                    prefs.saveServerConfig(body);

                    DeviceInfo.info(TAG, "directBypassReason: Sdk disabled");
                    bypassReason.set(BYPASS_SDK_DISABLED);
                    setWspxDirect(false);
                    notifyAddressChanged();
                }
            } else {
                // 如果 wspx 未启动过进行重启
                if (priorToAuth) {
                    // A direct-start service whose WSPX is not running is left unchanged here.
                    restartService(body);
                }
            }
        } else {
            // On a parse failure, a running WSPX keeps the previous configuration and its periodic
            // tasks are refreshed. An auth-first service with no WSPX is stopped instead.
            DeviceInfo.errorSecure(TAG, "Config parse error");
            if (wspxServer.isStarted()) {
                scheduleAuth();
                startDnsHijackDetect();
                refreshProxyRules();
            } else if (priorToAuth) {
                // 如果是先鉴权，则直接关闭sdk
                stop(STOP_REASON_CONFIG_ERROR);
            }
        }

        // The accelerate value is only logged; the method returns nothing.
        accelerate = !isBypassed();
        DeviceInfo.infoFormat(TAG, "accelerate: %b", accelerate);
    }

    /**
     * Same parse step as in applyConfig, but it leaves configParsed unchanged and reports success
     * through its return value.
     */
    private boolean parseConfig(String body) {
        SdkConfig configObj = SdkConfig.parse(body);
        if (configObj != null) {
            remoteConfig.set(configObj);
            return true;
        }
        DeviceInfo.error(TAG, "Parse config failed");
        return false;
    }

    /**
     * Same steps as applyConfig's parsed branch, with fullReload in the role of !reuseOld. The
     * disabled-while-running case goes through notifySdkDisabled.
     */
    private void onConfigParseOk(String body, boolean fullReload) {
        boolean resetProxyAddr = bypassReason.get() == BYPASS_SDK_DISABLED;
        if (getRemoteConfig().enableSdk) {
            if (resetProxyAddr) {
                bypassReason.set(BYPASS_NONE);
            }
            prefs.setSdkDisabled(false);
            prefs.setAuthError("");
            ProxyUtils.enableService(this);
        } else {
            prefs.setSdkDisabled(true);
            ProxyUtils.disableService(this);
            DeviceInfo.infoSecure(TAG, "SDK terminated");
        }
        DeviceInfo.info(TAG, "onConfigParseOk");
        if (fullReload) {
            persistConfig();
        }
        if (wspxServer.isStarted()) {
            if (fullReload) {
                scheduleAuth();
            }
            SdkConfig config = getRemoteConfig();
            if (config.enableSdk) {
                startIpDispatch();
                if (fullReload) {
                    startDnsHijackDetect();
                }
                if (!needReconfigure || updateWspxSetting()) {
                    prefs.saveServerConfig(body);
                    refreshProxyRules();
                    if (config.secondaryRoute != null && config.secondaryRoute.isValid()) {
                        startNetDiagnosis2(true, false);
                    }
                }
                if (resetProxyAddr) {
                    notifyAddressChanged();
                }
            } else {
                prefs.saveServerConfig(body);
                notifySdkDisabled();
            }
            return;
        }
        if (priorToAuth) {
            restartService(body);
        }
    }

    /**
     * Same steps as applyConfig's parse-failure branch.
     */
    private void onConfigParseError() {
        DeviceInfo.errorSecure(TAG, "Config parse error");
        if (wspxServer.isStarted()) {
            scheduleAuth();
            startDnsHijackDetect();
            refreshProxyRules();
            return;
        }
        if (priorToAuth) {
            stop(STOP_REASON_CONFIG_ERROR);
        }
    }

    public synchronized void onAuthFailure(String error) {
        DeviceInfo.infoFormat(TAG, "onAuthFailure: %s", error);
        // Listeners are told about the failure before the stopped check, so they hear of it even
        // after stop().
        ProxyUtils.notifyAuthFailure(this, error);
        if (stopped.get()) {
            return;
        }

        // With WSPX running, periodic auth continues. The bypass is set only when authController
        // reports ready, and the service stays enabled either way.
        if (wspxServer.isStarted()) {
            scheduleAuth();

            if (authController.isReady()) {
                DeviceInfo.info(TAG, String.format(Locale.US, "Auth failure: %s", error));
                prefs.setAuthError(error);
                DeviceInfo.warn(TAG, "directBypassReason: onAuthFailed");
                bypassReason.set(BYPASS_AUTH_FAILED);
                setWspxDirect(false);
            }

            ProxyUtils.enableService(this);
        } else {
            // Auth-first with no WSPX running: auth failure disables the service and stops it for
            // good.
            if (priorToAuth) {
                ProxyUtils.disableService(this);
                stop(STOP_REASON_AUTH_FAIL);
            } else {
                DeviceInfo.info(TAG, "onAuthFailure: impossible situation");
            }
        }

        boolean accelerate = !isBypassed();
        DeviceInfo.infoFormat(TAG, "accelerate: %b", accelerate);
    }

    /**
     * Writes the value to native setting slot 0. It returns false on a native failure, and the
     * only shown caller ignores the result.
     */
    private boolean setProxySetting(String value) {
        try {
            wspxServer.setSetting(0, value);
            return true;
        } catch (NativeMethodException e) {
            return false;
        }
    }

    /**
     * Writes an empty string to native setting slot 4; native errors are ignored.
     */
    private void clearProxySetting() {
        try {
            wspxServer.setSetting(4, "");
        } catch (NativeMethodException e) {
        }
    }

    private void stopOnAuthFailure() {
        stop(STOP_REASON_AUTH_FAIL);
    }

    private static Cancelable scheduleTask(ScheduledTask task) {
        return TaskScheduler.getInstance().schedule(task);
    }

    /**
     * The hosts go straight to the native detector. Errors are logged and reported, not thrown.
     */
    public void startHijackDetection(String[] hosts) {
        try {
            wspxServer.beginHijackDetection(hosts);
        } catch (NativeMethodException e) {
            DeviceInfo.errorWithThrowable(TAG, "startHijackDetection error", e);
            CrashHandler.getInstance().reportException(e);
        }
    }

    /**
     * Runs the same preparation sequence as the try block of start(), up to LogDispatcher
     * initialization, and needs options to be set.
     */
    private void initEnvironment() throws ProxyException {
        File maaLogDir = new File(DeviceInfo2.getDataDir(context), "ShareMaaLog");
        if (maaLogDir.exists()) {
            FileUtils.deleteRecursive(maaLogDir);
        }
        ProxyUtils.initProxyDir(context);
        ProxyUtils.initProxyConfig(context, options.autoStart);
        if (!CertUtil.unzipCertificate(context)) {
            throw new ProxyException("unzip wspx.png failed", -18);
        }
        if (!CertUtil.initSsl(context, false)) {
            DeviceInfo.error(TAG, "initial SSL fail when TLS is not supported");
        }
        initRemoteConfig();
        broadcastFilteredUrl(getRemoteConfig().urlFilterRegex, getRemoteConfig().urlFilterType,
                getRemoteConfig().urlFilterBlocked);
        broadcastWebViewProxy(getRemoteConfig().webViewProxyEnabled);
        SdkConfig config = getRemoteConfig();
        LogUploader.setReportUrl(config.uploadConfig.getUploadUrl());
        NetworkMonitor.register(context, networkObserver);
        CrashHandler.setReporter(new CrashReporter(context, options.autoStart, this));
        String uploadPath = config.uploadPath;
        if (!TextUtils.isEmpty(uploadPath)) {
            storage.setDeviceId(storage.getImei() + uploadPath);
        }
        String appKey = options.appKey;
        if (!TextUtils.isEmpty(appKey)) {
            storage.setAppKey(appKey);
        }
        LogDispatcher.getInstance().initialize(this);
    }

    /**
     * Applies the same ordered auth-first rules as start(). It reads options, so it needs start()
     * to have assigned them.
     */
    private boolean shouldAuthFirst() {
        if (prefs.isSdkDisabled()) {
            DeviceInfo.info(TAG, "priority to auth: enableSDK is false");
            return true;
        }
        if (prefs.hasCrashFlag()) {
            DeviceInfo.info(TAG, "priority to auth: crash found");
            return true;
        }
        if (prefs.hasSdkCrash()) {
            DeviceInfo.info(TAG, "priority to auth: sdk crash found");
            return true;
        }
        String authConfig = prefs.getServerConfig();
        if (options.verifyServerCert && TextUtils.isEmpty(authConfig)) {
            DeviceInfo.info(TAG, "priority to auth: user verify server cert and auth config not found");
            return true;
        }
        return options.priorAuth;
    }

    private void startWspxServer() throws ProxyException {
        // A new SettingsProvider is created on each call and replaces the one getSettings and
        // setChannel use.
        settingsProvider = new SettingsProvider(this);
        int result;
        if (options.asyncStart) {
            DeviceInfo.info(TAG, "start wspx server async");
            // Async mode does not wait for the server; the sync branch below blocks for up to
            // WSPX_START_WAIT_MS.
            result = wspxServer.start2(settingsProvider);
        } else {
            long startTime = System.currentTimeMillis();
            DeviceInfo.infoFormat(TAG, "WSPX startTime: %s",
                    ProxyUtils.formatDate(new Date(startTime), "yyyy-MM-dd HH:mm:ss:SSS"));
            DeviceInfo.infoFormat(TAG, "start wspx server sync, wait_time=%dms", WSPX_START_WAIT_MS);
            result = wspxServer.startSync(settingsProvider, (long) WSPX_START_WAIT_MS);
            long endTime = System.currentTimeMillis();
            DeviceInfo.infoFormat(TAG, "WSPX endTime: %s",
                    ProxyUtils.formatDate(new Date(endTime), "yyyy-MM-dd HH:mm:ss:SSS"));
            long interval = endTime - startTime;
            if (interval > WSPX_START_SLOW_MS) {
                DeviceInfo.warnFormat(TAG, "WSPX overTime startTime: %d, endTime: %d, interval time: %d",
                        startTime, endTime, interval);
            }
        }
        // A nonzero native result stops the service and then throws the matching ProxyException.
        // Callers must treat the service as stopped afterwards.
        if (result != 0) {
            stop(STOP_REASON_START_FAIL);
            throw ProxyUtils.createException(result);
        }
        // Access log recording starts only after WSPX started successfully.
        startStatReport();
        DeviceInfo.info(TAG, "start service done");
        DeviceInfo.infoFormat(TAG, "Accelerate: %b", !isBypassed());
    }

    public int getReportLevel() {
        SdkConfig config = getRemoteConfig();
        // Returns -1 only when the configuration allows disabling and the caller's options asked
        // for it. For example, allowDisableReport true and disableReport true give -1; otherwise
        // the upload configuration's level is returned.
        if (config.allowDisableReport) {
            ProxyOptionsParcel opts = options;
            if (opts != null && opts.disableReport) {
                return -1;
            }
        }
        return config.uploadConfig.getReportLevel();
    }

    /**
     * 检测某个网络地址是否需要绕过加速.
     *
     * @param url 目标地址.
     */
    public boolean isUrlBypassed(String url) {
        // This literal host is never bypassed.
        if (url.equals("auth.provider.example")) {
            return false;
        }

        String uploadUrl = getRemoteConfig().uploadConfig.getUploadUrl();
        return TextUtils.isEmpty(uploadUrl) || !url.equals(Uri.parse(uploadUrl).getHost());
    }

    public void notifyProcessExit() {
        // The lock serializes broadcasts, since RemoteCallbackList allows one beginBroadcast at a
        // time. Any non-remote Throwable still reaches finishBroadcast before it is rethrown.
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    DeviceInfo.info(TAG, "");
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.onStateChange(0);
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onProcessExit", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Sends the access log summary to each listener through onMessage.
     */
    public void notifyAccessLog(String summary) {
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.onMessage(summary);
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onAccesslog", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * applyConfig passes enableSdk as enableLog, followed by the upload path and upload URL.
     */
    public void notifyMonitorParameter(boolean enableLog, String uploadPath, String uploadUrl) {
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            l.onConfigReady(enableLog, uploadPath, uploadUrl);
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onSetMonitorParameter ", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * The bypass reason changes, but the native server is not touched.
     */
    private void onNetworkChangeTo3gwap() {
        DeviceInfo.warn(TAG, "directBypassReason: onNetworkChangeTo3gwap, reset proxy");
        bypassReason.set(BYPASS_3GWAP);
        notifyAddressChanged();
    }

    public void onNdkAbnormalExit() {
        DeviceInfo.warn(TAG, "directBypassReason: onNDKAbnormalExit");
        if (stopped.get()) {
            // started is cleared only after stop(); otherwise it stays true and a later start()
            // still returns 0.
            started = false;
        }
        bypassReason.set(BYPASS_WSPX_EXIT);
        notifyAddressChanged();
    }

    /**
     * Same handling as onNdkAbnormalExit. The error code is only logged.
     */
    public void onWspxServerExit(int error) {
        DeviceInfo.warnFormat(TAG, "directBypassReason: onWSPXServerExit %d, reset proxy", error);
        if (stopped.get()) {
            started = false;
        }
        bypassReason.set(BYPASS_WSPX_EXIT);
        notifyAddressChanged();
    }

    // ndk 程序 crash
    public void onNdkCrashed() {
        DeviceInfo.warn(TAG, "directBypassReason: onNDKCrashed reset proxy");
        // The crash is persisted so it survives a restart; restartService clears it again.
        prefs.setNdkCrashed(true);
        bypassReason.set(BYPASS_NDK_CRASHED);
        notifyAddressChanged();
    }

    /**
     * Sets the disabled reason, passes false to setProxyBypass, then tells listeners.
     */
    private void notifySdkDisabled() {
        DeviceInfo.info(TAG, "directBypassReason: Sdk disabled");
        bypassReason.set(BYPASS_SDK_DISABLED);
        setWspxDirect(false);
        notifyAddressChanged();
    }

    /**
     * Unlike notifySdkDisabled, listeners are not notified here.
     */
    private void notifyAuthFailed() {
        DeviceInfo.warn(TAG, "directBypassReason: onAuthFailed");
        bypassReason.set(BYPASS_AUTH_FAILED);
        setWspxDirect(false);
    }

    public void reportStartTime() {
        // Time elapsed since options.timestamp, which start() sets only in auth-first mode. For
        // example, a timestamp of 10000 and a clock of 10350 record 350.
        long startTime = System.currentTimeMillis() - options.timestamp;
        ClientConfig clientConfig = ClientConfig.getInstance(context);
        clientConfig.recordStartTime(startTime);
        notifyAddressChanged();
    }

    /**
     * Native failures are reported to CrashHandler rather than thrown to the caller.
     */
    private void setWspxDirect(boolean bypass) {
        try {
            wspxServer.setProxyBypass(bypass);
        } catch (NativeMethodException e) {
            CrashHandler.getInstance().reportException(e);
        }
    }

    /**
     * Refreshes the upload URL and the IMEI-plus-path device id from the current configuration,
     * then lets LogDispatcher reload its information.
     */
    private void persistConfig() {
        UploadConfig uploadConfig = getRemoteConfig().uploadConfig;
        LogUploader.setReportUrl(uploadConfig.getUploadUrl());
        String types = getRemoteConfig().uploadPath;
        if (!TextUtils.isEmpty(types)) {
            StringBuilder builder = new StringBuilder();
            builder.append(storage.getImei());
            builder.append(types);
            storage.setDeviceId(builder.toString());
        }
        LogDispatcher.getInstance().updateInformation();
    }

    /**
     * A non-empty value goes to slot 0. A null or empty value clears slot 4 instead, since
     * TextUtils.isEmpty treats null as empty.
     */
    public void applyProxySetting(String value) {
        if (!TextUtils.isEmpty(value)) {
            setProxySetting(value);
            return;
        }
        try {
            wspxServer.setSetting(4, "");
        } catch (NativeMethodException e) {
        }
    }

    private void restartService(String body) {
        // Crash flags are cleared first, so a failed start below does not leave them set.
        prefs.setNdkCrashed(false);
        prefs.setCrashFound(false);

        SdkConfig config = getRemoteConfig();
        // A disabled configuration is saved, and the auth-first service is stopped for good.
        if (!config.enableSdk) {
            prefs.saveServerConfig(body);

            stop(STOP_REASON_CLOSE_SDK);
        } else {
            // IP dispatch starts before WSPX. The body is saved only after WSPX started. A start
            // failure is logged, and startWspxServer has already stopped the service.
            try {
                // 启动 dispatcher
                startIpDispatch();

                // 启动 wspx 服务
                startWspxServer();

                prefs.saveServerConfig(body);

                refreshProxyRules();

                scheduleAuth();

                startDnsHijackDetect();

                //定时诊断的开关
                if (config.secondaryRoute != null && config.secondaryRoute.isValid()) {
                    startNetDiagnosis2(true, false);
                }
            } catch (ProxyException e) {
                DeviceInfo.errorWithThrowable(TAG, "Failed to start service", e);
            } catch (Exception e) {
                CrashHandler.getInstance().reportException(e);
            }
        }
    }

    private void startIpDispatch() {
        // Gated on the configuration's shutdownOnError flag. When the flag is off, an existing
        // dispatcher is stopped but kept for later use.
        if (getRemoteConfig().shutdownOnError) {
            DeviceInfo.info(TAG, "startIpDispatch");

            if (ipDispatcher == null) {
                ipDispatcher = new IpDispatcher(this);
            }
            ipDispatcher.dispatch(0, new IpDispatcher.Callback() {
                @Override
                public void onResult(boolean ok) {
                    // A successful dispatch marks WSPX settings for rebuilding on the next
                    // applyConfig.
                    if (ok) {
                        needReconfigure = true;
                    }
                }
            });
        } else if (ipDispatcher != null) {
            ipDispatcher.stop();
        }
    }

    /**
     * The log is rotated first, so a new reporter listens to the current file.
     */
    private void refreshProxyRules() {
        // 简单的日志切割
        rotateAccessLog();

        // 启动 access 日志上报
        updateAccessLogReporter();
    }

    private void rotateAccessLog() {
        String logPath = LogDispatcher.getInstance().getAccessLogPath();

        AccessLogManager recorder = AccessLogManager.getInstance();
        // The recorder is restarted only when the access log path changed; an unchanged path keeps
        // the open file.
        if (recorder.isOtherFile(logPath)) {
            recorder.stop();
            recorder.start(logPath);
            recorder.flush();
        }
    }

    /**
     * Current access log listener, or null while reporting is disabled.
     */
    private AccessLogReporter accessLogReporter;

    private void updateAccessLogReporter() {
        try {
            AccessLogManager recorder = AccessLogManager.getInstance();
            UploadConfig uploadConfig = getRemoteConfig().uploadConfig;

            AccessLogReporter oldReporter = null;
            // 是否需要上传 access log
            if (!ConfigValidator.isValidNetworkConfig(uploadConfig)) {
                DeviceInfo.info(TAG, "accesslog reporter disabled");

                if (accessLogReporter != null) {
                    oldReporter = accessLogReporter;
                    accessLogReporter = null;
                }
            } else {
                DeviceInfo.info(TAG, "accesslog reporter enabled");

                if (accessLogReporter == null) {
                    accessLogReporter = new AccessLogReporter(uploadConfig, this);
                    recorder.addListener(accessLogReporter);
                } else if (!accessLogReporter.isConfigSame(uploadConfig)) {
                    oldReporter = accessLogReporter;
                    accessLogReporter = new AccessLogReporter(uploadConfig, this);
                    recorder.addListener(accessLogReporter);
                }
            }

            // Removal comes last, so some listener stays attached during a swap.
            if (oldReporter != null) {
                recorder.removeListener(oldReporter);
            }
        } catch (Throwable e) {
            DeviceInfo.errorWithThrowable(TAG, "start access log report error", e);

            CrashHandler.getInstance().reportException(e);
        }
    }

    public boolean updateWspxSetting() {
        boolean configChanged = false;
        try {
            // Returns the native "changed" flag.
            configChanged = wspxServer.updateSettings();

            if (configChanged) {
                // The signature is saved only when native settings changed. Otherwise it is
                // emptied, which differs from any non-empty network-plus-config string, so the
                // next prefetch applyConfig reconfigures.
                prefs.saveSignature(
                        getNetworkInfo().getDisplayName() + prefs.getServerConfig(""));
            } else {
                prefs.saveSignature("");
            }
        } catch (NativeMethodException e) {
            DeviceInfo.errorWithThrowable(TAG, "updateWSPXSetting error", e);
            CrashHandler.getInstance().reportException(e);
            prefs.saveSignature("");
        }

        return configChanged;
    }

    private void scheduleAuth() {
        try {
            // authPeriod is in minutes. For example, 30 gives 1,800,000 ms.
            long period = getRemoteConfig().authPeriod * 60000L;
            if (authTask != null) {
                // An unchanged period keeps the running task. The cast assumes the handle came
                // from this method.
                if (period == ((AuthTask) authTask.getTask()).getDelayMs()) {
                    return;
                }
                DeviceInfo.info(TAG, "Auth period changed");
                authTask.cancel();
            }
            DeviceInfo.infoFormat(TAG, "auth period start with %d ms", period);
            AuthTask task = new AuthTask(this, period);
            authTask = TaskScheduler.getInstance().schedule(task);
        } catch (Throwable th) {
            DeviceInfo.errorWithThrowable(TAG, "schedual auth error", th);
            CrashHandler.getInstance().reportException(th);
        }
    }

    /**
     * The delay equals the period, so the first auth runs one full interval after scheduling.
     */
    static final class AuthTask extends ScheduledTask {

        private final ProxyService service;

        private final long intervalMs;

        public AuthTask(ProxyService service, long intervalMs) {
            this.service = service;
            this.intervalMs = intervalMs;
        }

        @Override
        protected long getDelayMs() {
            return intervalMs;
        }

        @Override
        protected void execute() {
            // Periodic runs pass 2 to startAuth; start() passes 0 and network changes pass 1.
            this.service.authController.startAuth(2);
        }

        @Override
        protected long getPeriodMs() {
            return intervalMs;
        }
    }

    private void startDnsHijackDetect() {
        HijackConfig selected = getRemoteConfig().dnsHijackConfig;
        // Without hosts in the hijack configuration, detection is not started at all.
        if (!ConfigValidator.hasHosts(selected)) {
            DeviceInfo.info(TAG, "Dns hijack detect disabled");
            return;
        }

        DeviceInfo.info(TAG, "Dns hijack detect enabled");
        try {
            // The sender and the configuration are set before startDetect.
            HijackDetector.getInstance().setSender(this);
            HijackDetector.getInstance().setHijackDetectInfo(selected);
            HijackDetector.getInstance().startDetect();
        } catch (Throwable th) {
            DeviceInfo.errorWithThrowable(TAG, "start dns hijack detect error", th);
            CrashHandler.getInstance().reportException(th);
        }
    }

    private synchronized void onNetworkChanged(NetworkMonitor.Change change) {
        if (stopped.get()) {
            return;
        }

        // Switching to 3gwap sets the bypass and skips every other handling.
        if (change.switchedTo3gwap) {
            onNetworkChangeTo3gwap();
            return;
        }

        NetworkType networkInfo = getNetworkInfo();
        if (wspxServer.isStarted()) {
            // With WSPX running, only a connection change to a connected network is acted on.
            if (!networkInfo.isConnected() || !change.connectionChanged) {
                return;
            }

            SdkConfig config = getRemoteConfig();
            // Either re-authenticates, or reconnects WSPX at once, or first re-dispatches IPs on a
            // scheduler thread and then reconnects.
            if (config.authOnNetworkChange) {
                authController.startAuth(1);
            } else if (ipDispatcher == null || !config.shutdownOnError) {
                reconnectWspx();
            } else {
                TaskScheduler.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        ipDispatcher.dispatch(2,
                                new IpDispatcher.Callback() {
                                    @Override
                                    public void onResult(boolean ok) {
                                        // Reconnects whatever the dispatch result was.
                                        reconnectWspx();
                                    }
                                });
                    }
                }, 0L);
            }
        } else {
            // Without WSPX running, an auth-first service just waits for applyConfig; only the
            // direct-start case is logged as an error.
            if (!priorToAuth) {
                DeviceInfo.error(TAG, "Invalid operate on network changed");
            }
        }
    }

    void reconnectWspx() {
        try {
            // Native failures are reported, not thrown.
            wspxServer.onNetworkChanged();
        } catch (NativeMethodException e) {
            CrashHandler.getInstance().reportException(e);
        }
    }

    private static String getBypassReasonName(int reason) {
        String byPassReason;
        // Maps stop reason codes, not bypass reasons, to log labels; unknown codes give "unknown".
        switch (reason) {
            case 0:
                byPassReason = "client";
                break;
            case STOP_REASON_START_FAIL:
                byPassReason = "service start fail";
                break;
            case STOP_REASON_CONFIG_ERROR:
                byPassReason = "prior auth config parse error";
                break;
            case STOP_REASON_CLOSE_SDK:
                byPassReason = "close sdk";
                break;
            case STOP_REASON_AUTH_FAIL:
                byPassReason = "prior auth fail";
                break;
            default:
                byPassReason = "unknown";
                break;
        }

        return byPassReason;
    }

    /**
     * 获取最新一次的诊断结果
     *
     * @return 诊断结果指针
     */
    public HostIpPair getDiagnosisResult() {
        // Holds whatever setDiagnosisResult stored last, or null.
        return diagnosisResult.get();
    }

    private void setDiagnosisResult(HostIpPair result) {
        diagnosisResult.set(result);
    }

    /**
     * 启动诊断
     *
     * @param isAuto 是否为自动检测
     */
    public void startNetDiagnosis2(boolean isAuto, final boolean forceAllow) {
        DeviceInfo.infoFormat(TAG, "startNetDiagnosis() + isAuto = %s", isAuto);

        // Automatic runs go to DiagnosisManager with the secondary route and a listener that does
        // nothing. Manual runs create a task whose callbacks are broadcast to listeners.
        if (isAuto) {
            try {
                DiagnosisManager.startDiagnosis(context, new Proxy.NetDiagnosisListener() {
                    @Override
                    public void onCompleted(String res) {
                    }
                }, getRemoteConfig().secondaryRoute, this);
            } catch (Throwable th) {
                DeviceInfo.errorWithThrowable(TAG, "start auto netdiagnosis error", th);
                CrashHandler.getInstance().reportException(th);
            }
        } else {
            DiagnoseManager manager = DiagnosisManager.createTask(context, new DiagnoseListener() {
                @Override
                public void onError(DiagnosisResult result) {
                    // Error, finish, start and complete are sent with type codes 10, 40, 90 and
                    // 100. forceAllow is passed in the isAuto position.
                    broadcastNetDiagnosis(forceAllow, 10, result);
                }

                @Override
                public void onFinish(DiagnosisResult result) {
                    broadcastNetDiagnosis(forceAllow, 40, result);
                }

                @Override
                public void onStart(DiagnosisResult result) {
                    broadcastNetDiagnosis(forceAllow, 90, result);
                }

                @Override
                public void onComplete(DiagnosisResult result) {
                    broadcastNetDiagnosis(forceAllow, 100, result);
                }
            }, this);
            // The manager is stored by forceAllow, and stopNetDiagnosis later picks it by its
            // isAuto argument.
            if (forceAllow) {
                autoDiagnosis = manager;
            } else {
                manualDiagnosis = manager;
            }
        }
    }

    public void stopNetDiagnosis(boolean isAuto) {
        // Does nothing if no manager of that kind was created yet.
        if (isAuto) {
            if (autoDiagnosis != null) {
                autoDiagnosis.stop();
            }
        } else {
            if (manualDiagnosis != null) {
                manualDiagnosis.stop();
            }
        }
    }

    private void broadcastNetDiagnosis(boolean isAuto, int type, DiagnosisResult result) {
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    DeviceInfo.infoFormat(TAG, "onNetDiagnosisData i = %d", i);
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            // If toJson fails with JSONException, that listener gets nothing and
                            // the loop continues.
                            l.onProxyResult(isAuto, type, result.toJson());
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onNetDiagnosisData", e);
                        } catch (JSONException ignore) {
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    private void broadcastFilteredUrl(String url, int type, boolean block) {
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    DeviceInfo.infoFormat(TAG, "onFilteredUrlRegex i = %d", i);
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            // Sends the URL filter pattern, type and block flag through onNotify.
                            l.onNotify(url, type, block);
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onFilteredUrlRegex", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    private void broadcastWebViewProxy(boolean enabled) {
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    DeviceInfo.infoFormat(TAG, "onWebViewProxyEnabled i = %d", i);
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            // Sends the configuration's WebView proxy flag through setEnabled.
                            l.setEnabled(enabled);
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onWebViewProxyEnabled", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    public IpDispatcher getIpDispatcher() {
        return ipDispatcher;
    }

    /**
     * Settings of the running WSPX server; null before it was started.
     */
    public SettingsProvider getSettings() {
        return settingsProvider;
    }

    /**
     * The channel WSPX tags access log lines with while no diagnosis runs.
     */
    public static String getSdkChannel() {
        return SDK_CHANNEL;
    }

    /**
     * A diagnosis sets its own channel, so the access log lines of its probes reach it, and sets
     * getSdkChannel() back when it ends.
     */
    public void setChannel(String channel) {
        // The field is read once, so the null check and the use see the same provider even if
        // startWspxServer replaces it meanwhile.
        SettingsProvider settings = settingsProvider;
        if (settings == null) {
            return;
        }
        settings.setChannel(channel);
        try {
            // The native "changed" result is ignored, and the saved signature is not updated here.
            wspxServer.updateSettings();
        } catch (NativeMethodException e) {
            DeviceInfo.errorWithThrowable(TAG, "setChannel", e);
        }
    }

    /**
     * 是否直接bypass
     *
     * @return YES || NO
     */
    private boolean isDirectBypassed() {
        // A network that is not precise counts as bypassed whatever bypassReason holds.
        if (!getNetworkInfo().isPrecise()) {
            return true;
        }
        return bypassReason.get() != BYPASS_NONE;
    }

    /**
     * 通过线路配置项判断是否加速访问
     *
     * @return YES || NO
     */
    private boolean isViaProxyBypassed() {
        // Bypassed when the route policy for the current network type has verbose set.
        return getCurrentRoute().verbose;
    }

    /**
     * 是否绕过加速
     *
     * @return YES || NO
     */
    public boolean isBypassed() {
        // DIRECT_MODE_ON overrides every bypass check. DIRECT_MODE_OFF does not affect this
        // result, only getProxyAddress.
        if (directMode.get() == DIRECT_MODE_ON) {
            return false;
        }
        DeviceInfo.infoFormat(TAG, "isBypassDirect:%b", isDirectBypassed());
        DeviceInfo.infoFormat(TAG, "isBypassViaProxy:%b", isViaProxyBypassed());

        return isDirectBypassed() || isViaProxyBypassed();
    }

    /**
     * 获取当前网络策略
     *
     * @return 网络策略
     */
    public ProxyConfig getCurrentRoute() {
        // The policy is chosen by the current network type from the current remote configuration.
        int type = getNetworkInfo().getType();
        return getRemoteConfig().getPolicy(type);
    }

    /**
     * 启动访问日志记录
     */
    private void startStatReport() {
        // Opens the recorder on the current access log path and flushes it.
        AccessLogManager.getInstance().start(LogDispatcher.getInstance().getAccessLogPath());
        AccessLogManager.getInstance().flush();
    }

    /**
     * 读取本地保存的MAA SDK远程配置，没有则使用默认配置
     *
     * @return 是否设置了配置
     */
    private boolean initRemoteConfig() {
        String ret = prefs.getServerConfig();
        // An empty or unparsable stored body falls back to a default SdkConfig.
        SdkConfig config = !TextUtils.isEmpty(ret) ? SdkConfig.parse(ret) : null;
        if (config == null) {
            config = new SdkConfig();
        }
        // Sets the configuration only while none is set yet, and returns false if one already
        // exists.
        return remoteConfig.compareAndSet(null, config);
    }

    /**
     * 返回MAA SDK远程配置
     */
    public SdkConfig getRemoteConfig() {
        return remoteConfig.get();
    }

    protected void notifyAddressChanged() {
        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    DeviceInfo.infoFormat(TAG, "onAddressChanged i = %d", i);
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            // onReady carries no address; listeners get the current state through
                            // the other public getters.
                            l.onReady();
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onProxyAddressChanged", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor hands this out. RemoteCallbackList drops callbacks whose process has died.
     */
    private final RemoteCallbackList<ServiceListener> callbacks = new
            RemoteCallbackList<ServiceListener>();

    /**
     * 添加接口回调
     */
    public void registerCallback(ServiceListener cb) {
        synchronized (callbacks) {
            callbacks.register(cb);
        }
    }

    /**
     * 取消接口回调
     */
    public void unregisterCallback(ServiceListener cb) {
        synchronized (callbacks) {
            callbacks.unregister(cb);
        }
    }

    /**
     * Set only by setDirectMode, which never returns it to DEFAULT.
     */
    private final AtomicInteger directMode = new AtomicInteger(DIRECT_MODE_DEFAULT);

    public synchronized boolean setDirectMode(boolean direct) {
        // Refused while the service is bypassed.
        if (isDirectBypassed()) {
            DeviceInfo.info(TAG, "sdk not enabled");

            return false;
        } else {
            SdkConfig config = getRemoteConfig();
            // Allowed only when maxRetries is 1 or 2. true selects ON and false selects OFF; the
            // flag also goes to setProxyBypass, and listeners are notified.
            if (config.maxRetries == 2
                    || config.maxRetries == 1) {
                if (direct) {
                    directMode.set(DIRECT_MODE_ON);
                } else {
                    directMode.set(DIRECT_MODE_OFF);
                }
                setWspxDirect(direct);
                notifyAddressChanged();
                return true;
            }
            DeviceInfo.info(TAG, "service type is not valid");

            return false;
        }
    }

    public int checkAccess(String originalHost, String certname, int certsSize) {
        // Stays -1 when no listener returns anything other than -1.
        int accessFlag = -1;
        DeviceInfo.infoFormat(TAG,
                "onCheckServerTrusted, sni=%s, certPath=%s, certCount=%d",
                originalHost, certname, certsSize);

        synchronized (callbacks) {
            int num = callbacks.beginBroadcast();
            for (int i = 0; i < num; ++i) {
                try {
                    ServiceListener l = callbacks.getBroadcastItem(i);
                    if (l != null) {
                        try {
                            int ret = l.checkAccess(originalHost, certname,
                                    certsSize);
                            if (ret != -1) {
                                accessFlag = ret;
                                // The first listener answering with a value other than -1 decides.
                                // break leaves the loop, and the finishBroadcast after it still
                                // runs.
                                break;
                            }
                        } catch (RemoteException e) {
                            DeviceInfo.errorWithThrowable(TAG, "onCheckServerTrusted", e);
                        }
                    }
                } catch (Throwable th) {
                    callbacks.finishBroadcast();
                    throw th;
                }
            }
            callbacks.finishBroadcast();
        }

        return accessFlag;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void reportAbnormal(int abnormalCount) {
        // Logs the abnormal count against the count given to setRequestCount. When that count is
        // 0, the method returns right after logging.
        DeviceInfo.errorFormat(TAG, "MaaFusing abnormalCount: %d, all request count: %d", abnormalCount, requestCount);

        if (requestCount == 0) {
            return;
        }
    }
}

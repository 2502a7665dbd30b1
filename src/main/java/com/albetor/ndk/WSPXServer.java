/*
 * Runs a native proxy server on its own thread and relays its events to a shared ProxyService.
 * loadNativeLibrary and initServer must succeed first. startSync or start2 then store the settings
 * provider and start the thread, whose run hands the settings bytes to the native startServer.
 * Event codes passed to the static onCallback update the static boundPort, the abnormal flag and
 * the service. The per-instance serverState, together with libLoaded and abnormal, gates later
 * control calls such as shutdown, updateSettings and beginHijackDetection.
 */
package com.albetor.ndk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.albetor.sdk.diagnose.DiagnosisManager;
import com.albetor.sdk.hijack.HijackDetector;
import com.albetor.sdk.logging.LogDispatcher;
import com.albetor.sdk.crash.CrashCallback;
import com.albetor.sdk.crash.CrashReporter;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;
import com.albetor.sdk.reflect.NativeMethodException;
import com.albetor.sdk.reflect.NativeSupport;
import com.albetor.sdk.service.ProxyService;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class WSPXServer extends Thread {
	private SettingsProvider settings;
	/**
	 * Holds a STATE_ value or a waitForBind result; 0 means started, and isStarted tests exactly
	 * that value.
	 */
	private AtomicInteger serverState;

	/**
	 * Static and overwritten by each constructor call, so the static callbacks reach the service
	 * of the most recently constructed server.
	 */
	private static ProxyService service;
	private static final String LOG_TAG = DeviceInfo.resolveLogTag("");
	private static final String THREAD_NAME = "Thread-WSPX";

	// Native call jni method BEGIN
	private static native int init(int logLevel, boolean collectCrash, String libPath, String filesDir);

	private static native String getVersion();
	private static native String getABI();

	/**
	 * run treats the return of this call as the server's exit and reports that code to the
	 * service.
	 */
	private native int startServer(byte[] content);
	private native int stopServer();

	private native int notifyNetworkChange(byte[] content);
	private native int notifyUpdateSettings(byte[] content);

	private native void setAccessLogPath(String path);
	private native void startHijackDetection(String[] domains);
	private native void setBypassRemoteProxy(boolean bypass);
	private native void setCompressionType(int type);
	private native void setDebugLogSettings(int level, String path);
	// Native call jni method END

	// in wspx port
	private static final int PORT = 9527;
	private static final String LOCAL_HOST = "127.0.0.1";
	/**
	 * Shared by all instances; it stays -1 until a bind-port event arrives, and waitForBind treats
	 * any value above 0 as a bound server.
	 */
	private static final AtomicInteger boundPort = new AtomicInteger(-1);

	private static final int STATE_NOT_STARTED = -1;
	/**
	 * Not final and not initialised, so it is 0, the same value isStarted treats as started.
	 */
	private static int STATE_UNSET;
	private static int STATE_RUNNING = 2;
	private static int STATE_FAILED = 3;
	private static int STATE_EXITED = 4;
	private static int STATE_ABNORMAL = 5;
	private static final int STATE_STOP_REQUESTED = 6;

	/**
	 * Matches the file NativeLoader looks for, since it prefixes lib and appends .so to the name
	 * loadNativeLibrary passes.
	 */
	private static String LIB_NAME = "libcom.maa.wspxld.so";
	/**
	 * Set only after loadNativeLibrary succeeds completely; while it is false, shutdown,
	 * beginHijackDetection and setDebugLog do nothing.
	 */
	private static boolean libLoaded = false;
	/**
	 * Set by the abnormal-exit event and never cleared in this class; once true, initServer, the
	 * start methods, and the settings and control calls return early.
	 */
	private static volatile boolean abnormal = false;

	public WSPXServer(ProxyService service) {
		super(THREAD_NAME);
		this.service = service;
		this.serverState = new AtomicInteger(STATE_NOT_STARTED);
	}

	public static String readVersion() throws NativeMethodException {
		try {
			return getVersion();
		} catch (Throwable th) {
			throw new NativeMethodException("getVersion", th);
		}
	}

	public static String readAbi()  throws NativeMethodException {
		try {
			return getABI();
		} catch (Throwable th) {
			throw new NativeMethodException("getABI", th);
		}
	}

	/**
	 * Returns 0 on success, -1 when the library cannot be linked and -2 for any other failure.
	 * readAbi runs inside the same try, so if the library loads but getABI throws, the result is
	 * -2 and libLoaded stays false.
	 */
	public static int loadNativeLibrary(Context context) {
		try {
			NativeLoader.loadNative(context, "com.maa.wspxld");
			DeviceInfo.infoSecure(LOG_TAG,
					String.format(Locale.US, "Current CPU is %s", readAbi()));
		} catch (UnsatisfiedLinkError th) {
			DeviceInfo.errorSecureWithThrowable(LOG_TAG, "please copy " + LIB_NAME + " to your libs", th);
			return -1;
		} catch (Throwable th) {
			DeviceInfo.errorSecureWithThrowable(LOG_TAG, "unable to loadLibrary " + LIB_NAME, th);
			return -2;
		}

		libLoaded = true;
		return 0;
	}

	public static int initServer(Context context, boolean crashReport) throws NativeMethodException {
		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "InitWSPX failed because NDK is in an abnormal state.");
			return -1;
		}

		try {
			// The library path joins the native library directory string to LIB_NAME by plain
			// concatenation, with no separator added. A null files directory throws on the next
			// line and is rethrown as NativeMethodException.
			String libPath = DeviceInfo2.getNativeLibDir(context) + LIB_NAME;
			String filesPath = context.getFilesDir().getAbsolutePath();
			DeviceInfo.infoFormat(LOG_TAG, "initWSPX: logLevel=%d, collectCrash=%b, libPath=%s, filesPath=%s", 5, crashReport, libPath, filesPath);
			// The log level is fixed at 5. Native crash collection is turned off whenever
			// CrashReporter is enabled, so crashReport only takes effect when it is not.
			return init(5, CrashReporter.isEnabled() ? false : crashReport, libPath, filesPath);
		} catch (Throwable th) {
			DeviceInfo.errorSecureWithThrowable(LOG_TAG, "WSPX init error", th);
			throw new NativeMethodException("init", th);
		}
	}

	private static final int EVENT_BIND_PORT_CREATED  = 0;
	private static final int EVENT_NOOP               = 1;
	private static final int EVENT_DNS_HIJACK_DONE    = 2;
	private static final int EVENT_NDK_CRASHED        = 3;
	private static final int EVENT_REQUEST_COUNT      = 4;
	private static final int EVENT_ACCESS_LOG         = 5;
	private static final int EVENT_ABNORMAL           = 6;
	private static final int EVENT_REMOTE_REQUEST     = 7;
	private static final int EVENT_CHECK_CONNECTION   = 8;

	/**
	 * Dispatches an event code; arg1, arg3 and arg4 carry a port, count, content or host depending
	 * on the code. Every branch returns 0 except the remote-request branch, which returns the
	 * access verification code. Unknown codes, including EVENT_NOOP, also return 0.
	 */
	public static int onCallback(int nCode, int arg1, int arg2, String arg3, String arg4) {
		switch (nCode) {
			case EVENT_ABNORMAL:
				abnormal = true;
				service.onNdkAbnormalExit();
				return 0;

			case EVENT_REMOTE_REQUEST: {
				ProxyService proxyService = service;
				// requests to the auth host are not verified
				boolean needVerify;
				if (arg4.equals("auth.sdkvendor.example")) {
					needVerify = false;
				} else {
					String authUrl = proxyService.getConfig().authConfig.getUrl();
					// needVerify becomes false when the configured auth URL is non-empty and its
					// host equals arg4; an empty auth URL means the request is verified.
					needVerify = !(!TextUtils.isEmpty(authUrl) && arg4.equals(Uri.parse(authUrl).getHost()));
				}
				int verifyCode;
				if (needVerify) {
					// arg4 is the host, arg3 the info text and arg1 the id, the same order that
					// onRemoteRequest takes.
					verifyCode = service.checkAccess(arg4, arg3, arg1);
				} else {
					Object[] hostObjs = new Object[1];
					hostObjs[0] = arg4;
					verifyCode = 0;
				}
				Object[] objs = new Object[1];
				objs[0] = verifyCode;
				return verifyCode;
			}

			case EVENT_CHECK_CONNECTION:
				LogDispatcher.getInstance().requestReport();
				return 0;

			case EVENT_BIND_PORT_CREATED: // wspx port created
				DeviceInfo.infoFormat(LOG_TAG, "[onCallback] on_bind_port_create: %d", arg1);
				// A repeated event with the same port is ignored, so reportStartTime runs once per
				// distinct port.
				if (arg1 != boundPort.get()) {
					boundPort.set(arg1);
					service.reportStartTime();
				}
				return 0;

			case EVENT_DNS_HIJACK_DONE:
				if (TextUtils.isEmpty(arg3)) {
					DeviceInfo.error(LOG_TAG, "[onCallback] onDnsHijackDetectCompleted: content is empty");
				} else {
					DeviceInfo.infoFormat(LOG_TAG, "[onCallback] onDnsHijackDetectCompleted: %s", arg3);
					// Reporting runs on a new thread, so this callback returns without waiting for
					// it.
					new Thread(new Runnable() {
						@Override
						public final void run() {
							HijackDetector.getInstance().reportHijack(arg3);
						}
					}).start();
				}
				return 0;

			case EVENT_NDK_CRASHED:
				// The service is notified even when the crash content is empty; only the crash
				// callback is skipped then.
				service.onNdkCrashed();
				if (TextUtils.isEmpty(arg3)) {
					DeviceInfo.error(LOG_TAG, "[onCallback] onNDKCrashed: content is empty");
				} else {
					DeviceInfo.infoFormat(LOG_TAG, "[onCallback] onNDKCrashed: %s", arg3);
					CrashCallback.getInstance().onNativeCrash(arg3);
				}
				return 0;

			case EVENT_REQUEST_COUNT:
				DeviceInfo.infoFormat(LOG_TAG, "[onCallback] onRequestCountChange: %d", arg1);
				service.setRequestCount(arg1);
				return 0;

			case EVENT_ACCESS_LOG:
				DeviceInfo.infoFormat(LOG_TAG, "[onCallback] on_diagnosis_accesslog: %s", arg3);
				// Empty content is logged but not forwarded.
				if (!TextUtils.isEmpty(arg3)) {
					DiagnosisManager.onAccessLog(arg3, arg4);
				}
				return 0;

			default:
				return 0;
		}
	}

	/**
	 * Works like the remote-request branch of onCallback but with a different test: access is
	 * checked only when the service reports the host as bypassed; otherwise 0 is returned.
	 */
	private static int onRemoteRequest(String host, String info, int id) { // remote request
		int verifyCode;
		if (service.isUrlBypassed(host)) {
			verifyCode = service.checkAccess(host, info, id);
		} else {
			Object[] hostObjs = new Object[1];
			hostObjs[0] = host;
			verifyCode = 0;
		}
		Object[] objs = new Object[1];
		objs[0] = verifyCode;
		return verifyCode;
	}

	/**
	 * This helper and the ones after it, down to onAccessLog, repeat the matching onCallback
	 * branches one to one.
	 */
	private static int onAbnormal() {
		abnormal = true;
		service.onNdkAbnormalExit();
		return 0;
	}

	private static int onNdkCrashed(String content) {
		service.onNdkCrashed();
		if (TextUtils.isEmpty(content)) {
			DeviceInfo.error(LOG_TAG, "[onCallback] onNDKCrashed: content is empty");
		} else {
			DeviceInfo.infoFormat(LOG_TAG, "[onCallback] onNDKCrashed: %s", content);
			CrashCallback.getInstance().onNativeCrash(content);
		}
		return 0;
	}

	private static int onDnsHijackCompleted(String content) {
		if (TextUtils.isEmpty(content)) {
			DeviceInfo.error(LOG_TAG, "[onCallback] onDnsHijackDetectCompleted: content is empty");
		} else {
			DeviceInfo.infoFormat(LOG_TAG, "[onCallback] onDnsHijackDetectCompleted: %s", content);
			new Thread(new Runnable() {
				@Override
				public final void run() {
					HijackDetector.getInstance().reportHijack(content);
				}
			}).start();
		}
		return 0;
	}

	private static int onRequestCountChange(int sum) {
		DeviceInfo.infoFormat(LOG_TAG, "[onCallback] onRequestCountChange: %d", sum);
		service.setRequestCount(sum);
		return 0;
	}

	private static int onBindPortCreated(int port) {
		DeviceInfo.infoFormat(LOG_TAG, "[onCallback] on_bind_port_create: %d", port);
		if (port != boundPort.get()) {
			boundPort.set(port);
			service.reportStartTime();
		}
		return 0;
	}

	private static int onAccessLog(String content, String appName) {
		DeviceInfo.infoFormat(LOG_TAG, "[onCallback] on_diagnosis_accesslog: %s", content);
		if (!TextUtils.isEmpty(content)) {
			DiagnosisManager.onAccessLog(content, appName);
		}
		return 0;
	}

	/**
	 * Returns -1 until the first bind-port event; together with getLocalAddress it gives the
	 * loopback endpoint of the server.
	 */
	public static int getBoundPort() {
		return boundPort.get();
	}

	public static String getLocalAddress() {
		return LOCAL_HOST;
	}

	// state 0 means the server was started successfully
	public final boolean isStarted() {
		// start2 sets 0 right away, while startSync sets it only when a bound port was seen in
		// time. shutdown then moves the state to STATE_STOP_REQUESTED, and this becomes false.
		return serverState.get() == 0;
	}

	public final void setProxyBypass(boolean bypass) throws NativeMethodException {
		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
			return;
		} else {
			try {
				// The native flag receives the inverse of the bypass argument.
				setBypassRemoteProxy(!bypass);
			} catch (Throwable th) {
				throw new NativeMethodException("setBypassRemoteProxy", th);
			}
		}
	}

	private void applyCompression(int type) throws NativeMethodException {
		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
			return;
		} else {
			try {
				setCompressionType(type);
			} catch (Throwable th) {
				throw new NativeMethodException("setBypassRemoteProxy", th);
			}
		}
	}

	@Override
	public void run() {
		int rv;

		DeviceInfo.infoFormat(LOG_TAG, "WSPXServer run");

		// settings must be assigned by startSync or start2 before start() runs this method. Null
		// settings bytes end the thread without notifying the service, and waitForBind then sees
		// an exited thread.
		byte[] content = this.settings.getSettingsBytes();
		if (content == null) {
			DeviceInfo.errorSecure(LOG_TAG, "settings is null, cancel start server");
			return;
		}

		try {
			rv = startServer(content);
			DeviceInfo.warnSecure(LOG_TAG, "WSPX exit, rv=" + rv);
			// Only a zero exit code marks the state STATE_EXITED. The service hears every returned
			// code, but a Throwable is only logged.
			if (rv == 0) {
				this.serverState.set(STATE_EXITED);
			}
			service.onWspxServerExit(rv);
		} catch (Throwable t) {
			DeviceInfo.errorSecureWithThrowable(LOG_TAG, "call startServer", t);
		}
	}

	// timeout ms
	public final int startSync(SettingsProvider settings, long timeout) {
		if (abnormal) {
			return STATE_ABNORMAL;
		}

		// Once the state has left STATE_NOT_STARTED, including failed or exited states, that state
		// is returned instead of starting again; restarting needs a new WSPXServer.
		if (this.serverState.get() != STATE_NOT_STARTED) {
			DeviceInfo.infoSecure(LOG_TAG, "startSync: already started");
			return this.serverState.get();
		}

		this.settings = settings;
		start();
		// Blocks the caller for up to about timeout plus 10 ms while waitForBind polls; its result
		// becomes the state, so only 0 counts as started.
		this.serverState.set(waitForBind(timeout));
		return this.serverState.get();
	}

	public final int start2(SettingsProvider settings) {
		if (abnormal) {
			return STATE_ABNORMAL;
		}

		if (this.serverState.get() != STATE_NOT_STARTED) {
			return this.serverState.get();
		}

		this.settings = settings;
		start();
		// Marks the server started immediately, without waiting for a bound port.
		this.serverState.set(0);
		return this.serverState.get();
	}

	// Returns 0 once the port is bound, 2 if the thread exited, 3 on timeout
	private int waitForBind(long timeout) { // timeout ms
		int msInterval = 50;
		try {
			join(10);
		} catch (InterruptedException e) {
			DeviceInfo.errorWithThrowable(LOG_TAG, "WSPX thread exit", e);
			return 2;
		}

		// The cast applies before the division. A timeout of 1000 gives 20 polls of up to 50 ms
		// each, while any timeout below 50 gives none, so the result is 3 after only the initial
		// 10 ms join.
		int timeoutMs = (int)timeout / msInterval;
		for (int i = 0; i < timeoutMs; ++i) {
			// An exited thread, for example after null settings bytes or a returned startServer,
			// yields 2 before the port is checked.
			if (!isAlive()) {
				Object[] objs = new Object[1];
				objs[0] = i;
				return 2;
			}

			if (boundPort.get() > 0) {
				return 0;
			}

			try {
				join(msInterval);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and reports the wait as a timeout.
				Thread.currentThread().interrupt();
				return 3;
			}
		}

		return 3;
	}

	public final void shutdown() throws NativeMethodException {
		int rv;
		if (libLoaded && isStarted()) {
			if (abnormal) {
				DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
				return;
			}

			// The state changes before stopServer, so isStarted is false from here on and a
			// repeated shutdown does nothing; a Throwable from stopServer still leaves this state
			// in place.
			this.serverState.set(STATE_STOP_REQUESTED);
			try {
				rv = stopServer();
				Object[] objs = new Object[1];
				objs[0] = rv;
			} catch (Throwable t) {
				throw new NativeMethodException("stopServer", t);
			}
		}
	}

	public final void onNetworkChanged() throws NativeMethodException {
		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
			return;
		}

		// settings is only assigned by the start methods, so this needs a prior startSync or
		// start2 call.
		byte[] content = this.settings.getSettingsBytes();
		if (content == null) {
			DeviceInfo.error(LOG_TAG, "settings is null, cancel notify network change");
			return;
		}

		try {
			notifyNetworkChange(content);
		} catch (Throwable t) {
			throw new NativeMethodException("notifyNetworkChange", t);
		}
	}

	public final boolean updateSettings() throws NativeMethodException {
		int rv;
		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
			return false;
		}

		// Returns false when the provider has no settings bytes; otherwise the result is true only
		// for a zero native return code.
		byte[] content = this.settings.getSettingsBytes();
		if (content == null) {
			return false;
		}

		try {
			NativeSupport.prepare();
			rv = notifyUpdateSettings(content);
		} catch (Throwable t) {
			throw new NativeMethodException("notifyUpdateSettings", t);
		}

		return rv == 0;
	}

	/**
	 * Stores a value in a settings slot (0 holds proxy settings, an empty value clears the slot)
	 * and hands the new settings to the running server.
	 */
	public final boolean setSetting(int slot, String value) throws NativeMethodException {
		// Without a prior start call there is no provider, so nothing is stored and false is
		// returned.
		if (this.settings == null) {
			return false;
		}
		this.settings.setSetting(slot, value);
		return updateSettings();
	}

	public final void beginHijackDetection(String[] hosts) throws NativeMethodException {
		if (!libLoaded) {
			return;
		}

		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
			return;
		} else if (!isStarted()) {
			DeviceInfo.warn(LOG_TAG, "NDK is not start");
			return;
		} else {
			try {
				startHijackDetection(hosts);
			} catch (Throwable th) {
				throw new NativeMethodException("startHijackDetection", th);
			}
		}
	}

	public final void setDebugLog(int logLevel, String path) throws NativeMethodException {
		if (!libLoaded) {
			return;
		}
		// Unlike beginHijackDetection, this does not require the server to be started.
		if (abnormal) {
			DeviceInfo.error(LOG_TAG, "NDK is in an abnormal state.");
			return;
		} else {
			try {
				setDebugLogSettings(logLevel, path);
			} catch (Throwable th) {
				throw new NativeMethodException("setDebugLogSettings", th);
			}
		}
	}
}

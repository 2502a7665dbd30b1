package com.albetor.sdk.diagnose;

import android.content.Context;

import com.albetor.ndk.model.diagnosis.DiagnosisTargets;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.service.ProxyService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class DiagnosisManager {
    private static int progressIdle;
    private static int progressStarted = 1;
    private static int progressInfo = 10;
    private static int progressUrls = 40;
    private static int progressPing = 90;
    private static int progressDone = 100;
    private static int progressFailed = -100;
    private static final String logTag = DeviceInfo.resolveLogTag("");
    /**
     * One callback per diagnosis id. Registering an id again replaces the earlier callback. The
     * concurrent map allows put, remove and lookup from different threads without extra locking.
     */
    private static final Map<String, AccessLogCallback> callbacks = new ConcurrentHashMap<String, AccessLogCallback>();

    public interface AccessLogCallback {
        void onAccessLog(String accessLog);
    }

    /**
     * Private helper method that implements diagnosis processing.
     */
    private static void runWithListener(
            final Context context,
            final Proxy.NetDiagnosisListener diagnosisListener,
            final ProxyService proxyService) {

        // Create and start a DiagnoseManager instance using a
        // DiagnoseListener that invokes the provided NetDiagnosisListener
        // with the diagnosis result serialized as JSON.
        new DiagnoseManager(context,
                new DiagnoseListener() {

                    @Override
                    public final void onStart(DiagnosisResult diagnosisResult) {
                        // no-op
                    }

                    @Override
                    public final void onError(DiagnosisResult diagnosisResult) {
                        // no-op
                    }

                    @Override
                    public final void onFinish(DiagnosisResult diagnosisResult) {
                        // no-op
                    }

                    @Override
                    public final void onComplete(DiagnosisResult diagnosisResult) {
                        // Convert diagnosis result to JSON and notify
                        if (diagnosisListener != null) {
                            // If toJson throws JSONException, the listener is still called, with
                            // "{}".
                            String json = "{}";
                            try {
                                json = diagnosisResult.toJson();
                            } catch (JSONException e) {
                            }
                            diagnosisListener.onCompleted(json);
                        }
                    }
                },
                proxyService
        ).start();
    }

    /**
     * Goes through NetDiagnosis rather than DiagnoseManager, so the listener receives the saved
     * result path, not JSON.
     */
    public static void startDiagnosis(Context context,
                               Proxy.NetDiagnosisListener netDiagnosisListener,
                               DiagnosisTargets domains,
                               ProxyService proxyService) {
        new NetDiagnosis(context, netDiagnosisListener, domains, proxyService).start();
    }

    /**
     * Construct and return a DiagnoseManager instance for the given
     * parameters, and start the diagnosis.
     *
     * @param context The application context.
     * @param diagnoseListener The listener to receive diagnosis progress notifications.
     * @param proxyService The proxy service.
     *
     * @return The started DiagnoseManager instance.
     */
    public static DiagnoseManager createTask(Context context, DiagnoseListener diagnoseListener, ProxyService proxyService) {
        DiagnoseManager diagnoseManager = new DiagnoseManager(context, diagnoseListener, proxyService);
        // start() is called before returning, so callers get a task that has already started.
        diagnoseManager.start();
        return diagnoseManager;
    }

    /**
     * Receive access log callback.
     */
    public static void onAccessLog(String accessLog, String diagnosisId) {
        DeviceInfo.infoFormat(logTag, "onAccesslog diagnosisid=%s", diagnosisId);
        DeviceInfo.infoFormat(logTag, "onAccesslog accesslog=%s", accessLog);

        // Access logs for an id with no registered callback are logged and then dropped.
        AccessLogCallback callback = callbacks.get(diagnosisId);
        if (callback != null) {
            callback.onAccessLog(accessLog);
        }

        DeviceInfo.info(logTag, "onAccesslog finish");
    }

    public static void registerCallback(String diagnosisId, AccessLogCallback accessLogCallback) {
        callbacks.put(diagnosisId, accessLogCallback);
    }

    public static void unregisterCallback(String diagnosisId) {
        callbacks.remove(diagnosisId);
    }

    /**
     * Builds a regular expression string that matches any of the
     * given domains, with their dots escaped.
     *
     * @param domains The targets whose domains are to be matched.
     * @return A regular expression string that matches all of the given domains.
     */
    private static String buildDomainRegex(DiagnosisTargets domains) {
        // Example: domains "a.com" and "b.org" give "(a\.com)|(b\.org)". The replacement string
        // yields a backslash before each dot. An empty domain list gives an empty string.
        boolean first = true;
        StringBuilder filterBuilder = new StringBuilder();
        for (String domain : domains.domains) {
            if (first) {
                first = false;
            } else {
                filterBuilder.append("|");
            }
            filterBuilder.append("(");
            filterBuilder.append(domain.replaceAll("\\.", "\\\\\\."));
            filterBuilder.append(")");
        }
        return filterBuilder.toString();
    }
}

/*
 * Starts a DiagnosisThread with itself as the thread's listener, using parameters created once, in
 * auto mode, at construction. On completion it saves the result to the result path, and only if
 * the save succeeds does it start a PingTask with the result host, the service's report address
 * and the result path, log path and channel. The outer listener then receives the result path even
 * when saving failed, but a null result skips both steps. handleResult performs the same steps for
 * callers that route completion through it.
 */
package com.albetor.sdk.diagnose;

import android.content.Context;

import com.albetor.ndk.model.diagnosis.DiagnosisTargets;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.service.ProxyService;

public class NetDiagnosis implements DiagnoseListener {
    final Context context;
    final Proxy.NetDiagnosisListener listener;
    final DiagnosisParams params;
    private final DiagnosisTargets domains;
    ProxyService service;
    
    public NetDiagnosis(final Context context, final Proxy.NetDiagnosisListener listener, final DiagnosisTargets domains, final ProxyService service) {
        this.service = service;
        this.context = context;
        this.listener = listener;
        this.domains = domains;
        // Created once per instance, so calling start again reuses the same id and paths, and the
        // new thread's log registration replaces the earlier one under that id.
        this.params = DiagnosisParams.create(context, DiagnosisParams.MODE_AUTO);
    }
    
    public final void start() {
        new DiagnosisThread(this.context, this, this.domains, this.params, this.service).start();
    }

    // Saves the finished result, hands it to a PingTask when saving succeeded and reports the result path
    void handleResult(final DiagnosisResult result) {
        if (result == null) {
            return;
        }
        if (result.saveTo(this.params.resultPath)) {
            final String host = result.host;
            final String reportAddress = this.service.getSettings().reportAddress;
            new PingTask(host, this.service, this.context, reportAddress).execute(this.params.resultPath, this.params.logPath, this.params.channel);
        }
        if (this.listener != null) {
            this.listener.onCompleted(this.params.resultPath);
        }
    }
    
    @Override
    public void onComplete(final DiagnosisResult result) {
        if (result == null) {
            return;
        }
        // The upload task is started only after a successful save, so it never points at a missing
        // result file.
        if (result.saveTo(this.params.resultPath)) {
            final String host = result.host;
            final String reportAddress = this.service.getSettings().reportAddress;
            new PingTask(host, this.service, this.context, reportAddress).execute(this.params.resultPath, this.params.logPath, this.params.channel);
        }
        // The path is reported whether or not the save succeeded, so a caller reading it cannot
        // assume the file exists.
        if (this.listener != null) {
            this.listener.onCompleted(this.params.resultPath);
        }
    }
    
    @Override
    public void onStart(final DiagnosisResult diagnosisResult) {}
    
    @Override
    public void onFinish(final DiagnosisResult diagnosisResult) {}
    
    @Override
    public void onError(final DiagnosisResult diagnosisResult) {}
    
    /**
     * Starts the same upload task as a completed run does, but for an arbitrary host and without
     * saving a result first.
     */
    private void pingHost(final String s) {
        new PingTask(s, this.service, this.context, this.service.getSettings().reportAddress).execute(this.params.resultPath, this.params.logPath, this.params.channel);
    }
}

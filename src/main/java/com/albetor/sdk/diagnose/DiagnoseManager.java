package com.albetor.sdk.diagnose;

import android.content.Context;

import com.albetor.ndk.data.config.DiagnoseTargets;
import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.proxy.ProxyManager;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.Prerequisites;
import com.albetor.sdk.service.ProxyService;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseManager
  implements DiagnoseListener
{
  /**
   * The log tag is resolved from an empty name.
   */
  final String logTag = DeviceInfo.resolveLogTag("");
  final Context context;
  ProxyService service;
  final DiagnoseListener listener;
  String sessionId;
  private DiagnosisThread diagnoseTask;
  final DiagnosisParams config;
  
  public DiagnoseManager(Context paramContext, DiagnoseListener paramDiagnoseListener, ProxyService paramProxyService)
  {
    this.service = paramProxyService;
    this.context = paramContext;
    this.listener = paramDiagnoseListener;
    // Reads the session id from the service here, so a null service fails at construction.
    this.sessionId = this.service.getConfig().sessionId;
    this.config = DiagnosisParams.create(paramContext, 1);
  }
  
  public final void start()
  {
    Prerequisites.check();
    // With no proxy address, only the fallback thread runs and no DiagnosisThread is created.
    if (isServiceMissing())
    {
      startDiagnoseThread();
      return;
    }
    DiagnoseTargets localTargets = this.service.getRemoteConfig().diagnoseTargets;
    // Remote targets are used only when present and valid; otherwise the built-in list is used.
    if ((localTargets == null) || (!localTargets.isValid())) {
      localTargets = buildDefaultHosts();
    }
    // This manager is passed as the listener, so thread callbacks pass through its methods below.
    this.diagnoseTask = new DiagnosisThread(this.context, this, localTargets, this.config, this.service);
    this.diagnoseTask.start();
  }
  
  private boolean isServiceMissing()
  {
    return this.service.getProxyAddress() == null;
  }
  
  /**
   * Cancels only a task created by start; after the fallback path there is nothing to cancel.
   */
  public final void stop()
  {
    if (this.diagnoseTask != null) {
      this.diagnoseTask.cancel();
    }
  }
  
  /**
   * Both lists name the same four sites in the same order, as bare hosts and as https root URLs.
   */
  private static DiagnoseTargets buildDefaultHosts()
  {
    List localList1 = new ArrayList();
    localList1.add("www.baidu.com");
    localList1.add("portal.3g.qq.com");
    localList1.add("ai.m.taobao.com");
    localList1.add("m.jd.com");
    List localList2 = new ArrayList();
    localList2.add("https://www.baidu.com/");
    localList2.add("https://portal.3g.qq.com/");
    localList2.add("https://ai.m.taobao.com/");
    localList2.add("https://m.jd.com/");
    return new DiagnoseTargets(localList1, localList2);
  }
  
  /**
   * Repeats the target selection from start and replaces any previous task reference.
   */
  private void restartDiagnose()
  {
    DiagnoseTargets localTargets = this.service.getRemoteConfig().diagnoseTargets;
    if ((localTargets == null) || (!localTargets.isValid())) {
      localTargets = buildDefaultHosts();
    }
    this.diagnoseTask = new DiagnosisThread(this.context, this, localTargets, this.config, this.service);
    this.diagnoseTask.start();
  }
  
  void reportResult(DiagnosisResult paramDiagnosisResult)
  {
    // A ping is sent only for a non-null result that matches the configured level.
    if ((paramDiagnosisResult != null) && (paramDiagnosisResult.matchesLevel(this.config.level)))
    {
      String str = paramDiagnosisResult.host;
      new PingTask(str, this.service, this.context, this.sessionId).ping(this.config.level, this.config.pingCount, this.config.timeout);
    }
    if (this.listener != null)
    {
      // The active parameters are attached before the listener sees the result.
      paramDiagnosisResult.params = this.config;
      this.listener.onComplete(paramDiagnosisResult);
    }
  }
  
  private void reportHost(String paramString)
  {
    new PingTask(paramString, this.service, this.context, this.sessionId).ping(this.config.level, this.config.pingCount, this.config.timeout);
  }
  
  private void startDiagnoseThread()
  {
    new Thread(new DiagnoseManagerLocalTask(this)).start();
  }
  
  final String getDeviceIdentifier()
  {
    // Returns "Unknown" whenever a current proxy exists; otherwise the client config identifier is
    // used.
    return ProxyManager.getInstance().getCurrentProxy() != null ? "Unknown" : ClientConfig.getInstance(this.context).getDeviceIdentifier();
  }
  
  public void onComplete(DiagnosisResult paramDiagnosisResult)
  {
    // The ping runs before the listener is notified.
    if ((paramDiagnosisResult != null) && (paramDiagnosisResult.matchesLevel(this.config.level)))
    {
      String str = paramDiagnosisResult.host;
      new PingTask(str, this.service, this.context, this.sessionId).ping(this.config.level, this.config.pingCount, this.config.timeout);
    }
    if (this.listener != null)
    {
      paramDiagnosisResult.params = this.config;
      this.listener.onComplete(paramDiagnosisResult);
    }
  }
  
  public void onError(DiagnosisResult paramDiagnosisResult)
  {
    if (this.listener != null) {
      this.listener.onError(paramDiagnosisResult);
    }
  }
  
  public void onStart(DiagnosisResult paramDiagnosisResult)
  {
    if (this.listener != null) {
      this.listener.onStart(paramDiagnosisResult);
    }
  }
  
  public void onFinish(DiagnosisResult paramDiagnosisResult)
  {
    if (this.listener != null) {
      this.listener.onFinish(paramDiagnosisResult);
    }
  }
}

/*
 * Runs a manual-mode network diagnosis and relays its callbacks to the caller's listener. start
 * first runs Prerequisites.check. If the service has no proxy address, start only gathers a local
 * device snapshot on a plain thread. Otherwise it launches a DiagnosisThread over the remotely
 * configured targets, or built-in fallbacks, and passes itself as that thread's listener.
 * Completed results whose level matches the configured level also trigger a ping of the result's
 * host before the caller hears of them. stop cancels the thread, if start created one.
 */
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
  final String logTag = DeviceInfo.resolveLogTag("");
  final Context context;
  ProxyService service;
  final DiagnoseListener listener;
  /**
   * Read once from the service config at construction; every PingTask and snapshot from this
   * manager uses this value.
   */
  String sessionId;
  /**
   * Stays null when start took the local-only branch, which is why stop checks for null.
   */
  private DiagnosisThread diagnoseTask;
  final DiagnosisParams config;
  
  public DiagnoseManager(Context context, DiagnoseListener listener, ProxyService service)
  {
    this.service = service;
    this.context = context;
    this.listener = listener;
    this.sessionId = this.service.getConfig().sessionId;
    // Built once in manual mode and shared by the thread, every ping and every result delivered to
    // the listener.
    this.config = DiagnosisParams.create(context, DiagnosisParams.MODE_MANUAL);
  }
  
  public final void start()
  {
    Prerequisites.check();
    // With no proxy address, no targets are probed and diagnoseTask is left as it was.
    if (isProxyAddressMissing())
    {
      startDiagnoseThread();
      return;
    }
    DiagnoseTargets targets = this.service.getRemoteConfig().diagnoseTargets;
    // Falls back to the built-in list when the remote config has no targets or they fail isValid.
    if ((targets == null) || (!targets.isValid())) {
      targets = buildDefaultHosts();
    }
    this.diagnoseTask = new DiagnosisThread(this.context, this, targets, this.config, this.service);
    this.diagnoseTask.start();
  }
  
  private boolean isProxyAddressMissing()
  {
    return this.service.getProxyAddress() == null;
  }
  
  public final void stop()
  {
    if (this.diagnoseTask != null) {
      this.diagnoseTask.cancel();
    }
  }
  
  /**
   * Fallback targets: four hostnames plus the https root URL of each, added in the same order so
   * both lists line up.
   */
  private static DiagnoseTargets buildDefaultHosts()
  {
    List hosts = new ArrayList();
    hosts.add("www.baidu.com");
    hosts.add("portal.3g.qq.com");
    hosts.add("ai.m.taobao.com");
    hosts.add("m.jd.com");
    List urls = new ArrayList();
    urls.add("https://www.baidu.com/");
    urls.add("https://portal.3g.qq.com/");
    urls.add("https://ai.m.taobao.com/");
    urls.add("https://m.jd.com/");
    return new DiagnoseTargets(hosts, urls);
  }
  
  private void restartDiagnose()
  {
    DiagnoseTargets targets = this.service.getRemoteConfig().diagnoseTargets;
    if ((targets == null) || (!targets.isValid())) {
      targets = buildDefaultHosts();
    }
    this.diagnoseTask = new DiagnosisThread(this.context, this, targets, this.config, this.service);
    this.diagnoseTask.start();
  }
  
  /**
   * When the result matches the configured level, its host is pinged using the configured level,
   * ping count and timeout. The result is then stamped with the params and handed to the caller's
   * listener. ManagerCallbackForwarder.onComplete routes completions here.
   */
  void reportResult(DiagnosisResult result)
  {
    if ((result != null) && (result.matchesLevel(this.config.level)))
    {
      new PingTask(result.host, this.service, this.context, this.sessionId).ping(this.config.level, this.config.pingCount, this.config.timeout);
    }
    if (this.listener != null)
    {
      result.params = this.config;
      this.listener.onComplete(result);
    }
  }
  
  private void reportHost(String host)
  {
    new PingTask(host, this.service, this.context, this.sessionId).ping(this.config.level, this.config.pingCount, this.config.timeout);
  }
  
  /**
   * The snapshot runs on its own thread so start returns without waiting for it.
   */
  private void startDiagnoseThread()
  {
    new Thread(new DiagnoseManagerLocalTask(this)).start();
  }
  
  /**
   * Returns the literal "Unknown" whenever ProxyManager reports a current proxy; only without one
   * is the ClientConfig identifier read.
   */
  final String getDeviceIdentifier()
  {
    return ProxyManager.getInstance().getCurrentProxy() != null ? "Unknown" : ClientConfig.getInstance(this.context).getDeviceIdentifier();
  }
  
  /**
   * Receives the DiagnosisThread's completion, because start passes this manager as the thread's
   * listener. It follows the same steps as reportResult: ping on a level match, then stamp the
   * params and forward.
   */
  public void onComplete(DiagnosisResult result)
  {
    if ((result != null) && (result.matchesLevel(this.config.level)))
    {
      new PingTask(result.host, this.service, this.context, this.sessionId).ping(this.config.level, this.config.pingCount, this.config.timeout);
    }
    if (this.listener != null)
    {
      result.params = this.config;
      this.listener.onComplete(result);
    }
  }
  
  /**
   * This and the two callbacks below pass the result through unchanged, and drop it when no
   * listener was given.
   */
  public void onError(DiagnosisResult result)
  {
    if (this.listener != null) {
      this.listener.onError(result);
    }
  }
  
  public void onStart(DiagnosisResult result)
  {
    if (this.listener != null) {
      this.listener.onStart(result);
    }
  }
  
  public void onFinish(DiagnosisResult result)
  {
    if (this.listener != null) {
      this.listener.onFinish(result);
    }
  }
}

/*
 * Fills a DiagnosisResult with device and network details for DiagnoseManager's local-only path,
 * then runs a PingTask check at the configured level. Any exception is logged and stops the
 * remaining steps, leaving later fields unset. The finally block delivers the result straight to
 * the caller's listener, bypassing the manager's ping-on-match logic.
 */
package com.albetor.sdk.diagnose;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.NetworkType;

final class DiagnoseManagerLocalTask
  implements Runnable
{
  private DiagnoseManager manager;
  
  DiagnoseManagerLocalTask(DiagnoseManager manager)
  {
    this.manager = manager;
  }
  
  public final void run()
  {
    DiagnosisResult result = new DiagnosisResult();
    // No step sets success to true, so every delivered result reports false.
    result.success = false;
    try
    {
      result.deviceIdentifier = this.manager.getDeviceIdentifier();
      result.imei = DeviceInfo.getImei(this.manager.context);
      result.networkType = NetworkType.getCurrent(this.manager.context, null).getName();
      result.uuid = DeviceInfo.getUuid(this.manager.sessionId);
      result.model = DeviceInfo.getModel(this.manager.context, "unknown");
      result.deviceName = DeviceInfo.getDeviceName(this.manager.context);
      result.localAddress = DiagnosisThread.getLocalAddress();
      result.ipAddresses = DiagnosisThread.getIpAddresses(this.manager.context);
      result.matchesLevel(this.manager.config.level);
      new PingTask(result.host, this.manager.service, this.manager.context, this.manager.sessionId).check(this.manager.config.level);
      return;
    }
    catch (Throwable throwable)
    {
      DeviceInfo.errorWithThrowable(this.manager.logTag, "Maa disable diagnose error", throwable);
      return;
    }
    finally
    {
      // Runs after success or exception, so a listener gets exactly one result per run; without a
      // listener nothing is delivered.
      if (this.manager.listener != null)
      {
        result.params = this.manager.config;
        this.manager.listener.onComplete(result);
      }
    }
  }
}

/*
 * Builds the same device and network snapshot as the manager's local task, but for a Diagnoser. It
 * always reads the device identifier from ClientConfig and gives the PingTask no service. It
 * reports by posting the result to the Diagnoser's handler as MSG_LOCAL_RESULT rather than calling
 * a listener.
 */
package com.albetor.sdk.diagnose;

import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.NetworkType;

final class DiagnoserLocalTask
  implements Runnable
{
  private Diagnoser diagnoser;
  
  DiagnoserLocalTask(Diagnoser diagnoser)
  {
    this.diagnoser = diagnoser;
  }
  
  public final void run()
  {
    DiagnosisResult result = new DiagnosisResult();
    result.success = false;
    try
    {
      // Unlike DiagnoseManager.getDeviceIdentifier, this never substitutes "Unknown" when a proxy
      // is active.
      result.deviceIdentifier = ClientConfig.getInstance(this.diagnoser.context).getDeviceIdentifier();
      result.imei = DeviceInfo.getImei(this.diagnoser.context);
      result.networkType = NetworkType.getCurrent(this.diagnoser.context, null).getName();
      result.uuid = DeviceInfo.getUuid(this.diagnoser.sessionId);
      result.model = DeviceInfo.getModel(this.diagnoser.context, "unknown");
      result.deviceName = DeviceInfo.getDeviceName(this.diagnoser.context);
      result.localAddress = DiagnosisThread.getLocalAddress();
      result.ipAddresses = DiagnosisThread.getIpAddresses(this.diagnoser.context);
      result.matchesLevel(this.diagnoser.params.level);
      // A null service is passed, since a Diagnoser has none here.
      new PingTask(result.host, null, this.diagnoser.context, this.diagnoser.sessionId).check(this.diagnoser.params.level);
      return;
    }
    catch (Throwable throwable)
    {
      DeviceInfo.errorWithThrowable(Diagnoser.logTag, "Maa disable diagnose error", throwable);
      return;
    }
    finally
    {
      // In finally, so exactly one local-result message reaches the handler per run, even after an
      // exception.
      result.params = this.diagnoser.params;
      this.diagnoser.handler.obtainMessage(Diagnoser.MSG_LOCAL_RESULT, result).sendToTarget();
    }
  }
}

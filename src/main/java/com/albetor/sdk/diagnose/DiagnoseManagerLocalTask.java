package com.albetor.sdk.diagnose;

import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.NetworkType;

final class DiagnoseManagerLocalTask
  implements Runnable
{
  private DiagnoseManager manager;
  
  DiagnoseManagerLocalTask(DiagnoseManager paramDiagnoseManager)
  {
    this.manager = paramDiagnoseManager;
  }
  
  public final void run()
  {
    DiagnosisResult localDiagnosisResult = new DiagnosisResult();
    // The result stays marked unsuccessful; nothing below sets success to true.
    localDiagnosisResult.success = false;
    try
    {
      // This gives "Unknown" while a proxy is current.
      localDiagnosisResult.deviceIdentifier = this.manager.getDeviceIdentifier();
      localDiagnosisResult.imei = DeviceInfo.getImei(this.manager.context);
      localDiagnosisResult.networkType = NetworkType.getCurrent(this.manager.context, null).getName();
      localDiagnosisResult.uuid = DeviceInfo.getUuid(this.manager.sessionId);
      localDiagnosisResult.model = DeviceInfo.getModel(this.manager.context, "unknown");
      localDiagnosisResult.deviceName = DeviceInfo.getDeviceName(this.manager.context);
      localDiagnosisResult.localAddress = DiagnosisThread.getLocalAddress();
      localDiagnosisResult.ipAddresses = DiagnosisThread.getIpAddresses(this.manager.context);
      localDiagnosisResult.matchesLevel(this.manager.config.level);
      // Unlike the Diagnoser task, this check uses the manager's service.
      new PingTask(localDiagnosisResult.host, this.manager.service, this.manager.context, this.manager.sessionId).check(this.manager.config.level);
      return;
    }
    catch (Throwable localThrowable)
    {
      // Errors are logged and swallowed; fields already collected stay set on the result.
      DeviceInfo.errorWithThrowable(this.manager.logTag, "Maa disable diagnose error", localThrowable);
      return;
    }
    finally
    {
      // In finally, so the listener gets onComplete even after an exception. Without a listener,
      // the result is dropped.
      if (this.manager.listener != null)
      {
        localDiagnosisResult.params = this.manager.config;
        this.manager.listener.onComplete(localDiagnosisResult);
      }
    }
  }
}

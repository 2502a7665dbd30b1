package com.albetor.sdk.diagnose;

import android.content.Context;

import com.albetor.sdk.proxy.ClientConfig;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.NetworkType;

final class DiagnoserLocalTask
  implements Runnable
{
  private Diagnoser diagnoser;
  
  DiagnoserLocalTask(Diagnoser paramDiagnoser)
  {
    this.diagnoser = paramDiagnoser;
  }
  
  public final void run()
  {
    DiagnosisResult localDiagnosisResult = new DiagnosisResult();
    // Nothing in this task sets success to true, so the posted result always reports failure.
    localDiagnosisResult.success = false;
    try
    {
      localDiagnosisResult.deviceIdentifier = ClientConfig.getInstance(this.diagnoser.context).getDeviceIdentifier();
      localDiagnosisResult.imei = DeviceInfo.getImei(this.diagnoser.context);
      localDiagnosisResult.networkType = NetworkType.getCurrent(this.diagnoser.context, null).getName();
      Context context = this.diagnoser.context;
      // The uuid comes from the session id, not from the context.
      localDiagnosisResult.uuid = DeviceInfo.getUuid(this.diagnoser.sessionId);
      localDiagnosisResult.model = DeviceInfo.getModel(this.diagnoser.context, "unknown");
      localDiagnosisResult.deviceName = DeviceInfo.getDeviceName(this.diagnoser.context);
      localDiagnosisResult.localAddress = DiagnosisThread.getLocalAddress();
      localDiagnosisResult.ipAddresses = DiagnosisThread.getIpAddresses(this.diagnoser.context);
      localDiagnosisResult.matchesLevel(this.diagnoser.params.level);
      // The ping check runs with a null service and the configured level.
      new PingTask(localDiagnosisResult.host, null, this.diagnoser.context, this.diagnoser.sessionId).check(this.diagnoser.params.level);
      return;
    }
    catch (Throwable localThrowable)
    {
      // Any failure while collecting data is logged and swallowed; fields set before the failure
      // keep their values.
      DeviceInfo.errorWithThrowable(Diagnoser.logTag, "Maa disable diagnose error", localThrowable);
      return;
    }
    finally
    {
      // In finally, so exactly one local-result message reaches the handler per run, even after an
      // exception.
      localDiagnosisResult.params = this.diagnoser.params;
      this.diagnoser.handler.obtainMessage(Diagnoser.MSG_LOCAL_RESULT, localDiagnosisResult).sendToTarget();
    }
  }
}

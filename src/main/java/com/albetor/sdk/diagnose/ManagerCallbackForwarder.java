package com.albetor.sdk.diagnose;

/**
 * onComplete goes through reportResult, which may ping first. The other callbacks reach the
 * listener directly, and only when it is non-null.
 */
final class ManagerCallbackForwarder
  implements DiagnoseListener
{
  private DiagnoseManager manager;
  
  private ManagerCallbackForwarder(DiagnoseManager paramDiagnoseManager)
  {
    this.manager = paramDiagnoseManager;
  }
  
  public final void onComplete(DiagnosisResult paramDiagnosisResult)
  {
    this.manager.reportResult(paramDiagnosisResult);
  }
  
  public final void onError(DiagnosisResult paramDiagnosisResult)
  {
    if (this.manager.listener != null) {
      this.manager.listener.onError(paramDiagnosisResult);
    }
  }
  
  public final void onStart(DiagnosisResult paramDiagnosisResult)
  {
    if (this.manager.listener != null) {
      this.manager.listener.onStart(paramDiagnosisResult);
    }
  }
  
  public final void onFinish(DiagnosisResult paramDiagnosisResult)
  {
    if (this.manager.listener != null) {
      this.manager.listener.onFinish(paramDiagnosisResult);
    }
  }
}

/*
 * Adapts a DiagnoseManager to the listener interface. Completions go through reportResult, so a
 * level match triggers a ping before the caller is told. Start, finish and error pass straight to
 * the manager's listener when one exists. The constructor is private, so only this class can
 * create a forwarder.
 */
package com.albetor.sdk.diagnose;

final class ManagerCallbackForwarder
  implements DiagnoseListener
{
  private DiagnoseManager manager;
  
  private ManagerCallbackForwarder(DiagnoseManager manager)
  {
    this.manager = manager;
  }
  
  public final void onComplete(DiagnosisResult result)
  {
    this.manager.reportResult(result);
  }
  
  public final void onError(DiagnosisResult result)
  {
    if (this.manager.listener != null) {
      this.manager.listener.onError(result);
    }
  }
  
  public final void onStart(DiagnosisResult result)
  {
    if (this.manager.listener != null) {
      this.manager.listener.onStart(result);
    }
  }
  
  public final void onFinish(DiagnosisResult result)
  {
    if (this.manager.listener != null) {
      this.manager.listener.onFinish(result);
    }
  }
}

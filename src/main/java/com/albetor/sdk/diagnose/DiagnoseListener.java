package com.albetor.sdk.diagnose;

/**
 * Lifecycle callbacks for a diagnosis run, each given the result concerned.
 */
public abstract interface DiagnoseListener
{
  public abstract void onStart(DiagnosisResult paramDiagnosisResult);
  
  public abstract void onFinish(DiagnosisResult paramDiagnosisResult);
  
  public abstract void onComplete(DiagnosisResult paramDiagnosisResult);
  
  public abstract void onError(DiagnosisResult paramDiagnosisResult);
}

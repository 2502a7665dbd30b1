/*
 * Four callbacks through which a diagnosis run reports start, finish, completion and error, each
 * with a DiagnosisResult.
 */
package com.albetor.sdk.diagnose;

public abstract interface DiagnoseListener
{
  public abstract void onStart(DiagnosisResult result);
  
  public abstract void onFinish(DiagnosisResult result);
  
  public abstract void onComplete(DiagnosisResult result);
  
  public abstract void onError(DiagnosisResult result);
}

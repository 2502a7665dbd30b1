/*
 * Passes only the completion callback of a diagnosis on to the owning NetDiagnosis, through
 * handleResult; start, finish and error callbacks are ignored.
 */
package com.albetor.sdk.diagnose;

final class DiagnosisBridge implements DiagnoseListener
{
    private NetDiagnosis owner;
    
    private DiagnosisBridge(final NetDiagnosis owner) {
        this.owner = owner;
    }
    
    /**
     * A null result is still passed on, and handleResult then returns without saving or notifying
     * anything.
     */
    @Override
    public final void onComplete(final DiagnosisResult result) {
        this.owner.handleResult(result);
    }
    
    @Override
    public final void onStart(final DiagnosisResult diagnosisResult) {
    }
    
    @Override
    public final void onFinish(final DiagnosisResult diagnosisResult) {
    }
    
    @Override
    public final void onError(final DiagnosisResult diagnosisResult) {
    }
}

// Stand-in for the Galrator on-device ASR SDK: an operation started.
package com.galrator.asr;

public class ASRStartEvent extends ASREvent {
    private final String mOperation;

    public ASRStartEvent(String source, String operation) {
        super(source, "START");
        mOperation = operation;
    }

    public String GetOperation() {
        return mOperation;
    }
}

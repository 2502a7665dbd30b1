// Stand-in for the Galrator on-device ASR SDK: the recogniser restarted, with its reason (this stand-in never restarts).
package com.galrator.asr;

public class ASRRestartEvent extends ASREvent {
    private final String mReason;

    public ASRRestartEvent(String source, String reason) {
        super(source, "RESTART");
        mReason = reason;
    }

    public String GetReason() {
        return mReason;
    }
}

// Stand-in for the Galrator on-device ASR SDK: voice activity changed state (this stand-in detects no voice, so never sends it).
package com.galrator.asr;

public class ASRVoiceEvent extends ASREvent {
    private final String mState;

    public ASRVoiceEvent(String source, String state) {
        super(source, "VOICE");
        mState = state;
    }

    public String GetState() {
        return mState;
    }
}

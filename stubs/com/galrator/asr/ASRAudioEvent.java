// Stand-in for the Galrator on-device ASR SDK: the audio source changed state ("STARTED", "STOPPED").
package com.galrator.asr;

public class ASRAudioEvent extends ASREvent {
    private final String mState;

    public ASRAudioEvent(String source, String state) {
        super(source, "AUDIO");
        mState = state;
    }

    public String GetState() {
        return mState;
    }
}

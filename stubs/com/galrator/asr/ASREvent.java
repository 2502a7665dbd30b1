// Stand-in for the Galrator on-device ASR SDK: an engine event, named by its description ("START", "AUDIO", "END", ...) and by the operation id it belongs to.
package com.galrator.asr;

public class ASREvent {
    private final String mSource;
    private final String mDescription;

    public ASREvent(String source, String description) {
        mSource = source;
        mDescription = description;
    }

    public String GetDescription() {
        return mDescription;
    }

    public String GetSource() {
        return mSource;
    }
}

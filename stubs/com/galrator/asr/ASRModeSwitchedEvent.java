// Stand-in for the Galrator on-device ASR SDK: the recogniser switched mode (this stand-in never does).
package com.galrator.asr;

public class ASRModeSwitchedEvent extends ASREvent {
    public ASRModeSwitchedEvent(String source) {
        super(source, "MODE_SWITCHED");
    }
}

// Stand-in for the Galrator on-device ASR SDK: a bad argument to an engine call.
package com.galrator.asr;

public class ASRParameterException extends ASRException {
    public ASRParameterException(String message) {
        super(message);
    }
}

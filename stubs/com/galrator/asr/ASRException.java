// Stand-in for the Galrator on-device ASR SDK: a failed engine call.
package com.galrator.asr;

public class ASRException extends Exception {
    public ASRException(String message) {
        super(message);
    }
}

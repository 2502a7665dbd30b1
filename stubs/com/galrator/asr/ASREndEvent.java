// Stand-in for the Galrator on-device ASR SDK: an operation ended, by itself or stopped, with the exception that ended it if any.
package com.galrator.asr;

public class ASREndEvent extends ASREvent {
    private final String mOperation;
    private final boolean mStopped;
    private final ASRException mException;

    public ASREndEvent(String source, String operation, boolean stopped, ASRException exception) {
        super(source, "END");
        mOperation = operation;
        mStopped = stopped;
        mException = exception;
    }

    public String GetOperation() {
        return mOperation;
    }

    public boolean HasBeenStopped() {
        return mStopped;
    }

    public ASRException GetException() {
        return mException;
    }
}

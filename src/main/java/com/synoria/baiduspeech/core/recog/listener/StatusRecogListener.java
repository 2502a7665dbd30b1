package com.synoria.baiduspeech.core.recog.listener;

import com.synoria.baiduspeech.core.recog.RecogResult;

/**
 * Receives the recognizer's events and keeps the recognizer's current state in status;
 * subclasses override the events they show and call these to keep status right.
 */
public class StatusRecogListener {

    public static final int STATUS_NONE = 2;
    public static final int STATUS_READY = 3;
    public static final int STATUS_SPEAKING = 4;
    public static final int STATUS_RECOGNITION = 5;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_LONG_SPEECH_FINISHED = 7;
    public static final int STATUS_STOPPED = 10;

    protected int status = STATUS_NONE;

    /** The engine listens; speaking can start. */
    public void onAsrReady() {
        status = STATUS_READY;
    }

    /** Speech was detected. */
    public void onAsrBegin() {
        status = STATUS_SPEAKING;
    }

    /** The speaker stopped; the speech is being recognised. */
    public void onAsrEnd() {
        status = STATUS_RECOGNITION;
    }

    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
    }

    public void onAsrOnlineNluResult(String nluResult) {
    }

    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        status = STATUS_FINISHED;
    }

    /** One utterance is done (after its final result or error). */
    public void onAsrFinish(RecogResult recogResult) {
        status = STATUS_FINISHED;
    }

    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, RecogResult recogResult) {
        status = STATUS_FINISHED;
    }

    /** A long speech session is done. */
    public void onAsrLongFinish() {
        status = STATUS_LONG_SPEECH_FINISHED;
    }

    public void onOfflineLoaded() {
    }

    public void onOfflineUnLoaded() {
    }

    /** The engine is idle again. */
    public void onAsrExit() {
        status = STATUS_NONE;
    }
}

package com.synoria.baiduspeech.core.wakeup;

/**
 * Events of the wake-word listener (MyWakeup).
 */
public interface IWakeupListener {

    /** The wake word was heard. */
    void onSuccess(String word, WakeUpResult result);

    void onStop();

    void onError(int errorCode, String errorMessage, WakeUpResult result);

    /** Raw audio heard while waiting for the wake word. */
    void onASrAudio(byte[] data, int offset, int length);
}

package com.synoria.baiduspeech.core.wakeup;

/**
 * The outcome of a wake-up attempt: the word heard, or an error code and message.
 */
public class WakeUpResult {

    private final String word;
    private final int errorCode;
    private final String errorMessage;

    public WakeUpResult(String word, int errorCode, String errorMessage) {
        this.word = word;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getWord() {
        return word;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

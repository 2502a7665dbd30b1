// Stand-in for the Baidu TTS SDK's SpeechError: why a synthesis or an authorization failed.
package com.baidu.tts.client;

public class SpeechError {
    private final String mDetail;

    public SpeechError(String detail) {
        mDetail = detail;
    }

    public String getDetailMessage() {
        return mDetail;
    }
}

// Stand-in for the Baidu TTS SDK's AuthInfo: the outcome of authorizing the app's keys.
package com.baidu.tts.auth;

import com.baidu.tts.client.SpeechError;

public class AuthInfo {
    private final SpeechError mError;

    public AuthInfo(SpeechError error) {
        mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public SpeechError getTtsError() {
        return mError;
    }
}

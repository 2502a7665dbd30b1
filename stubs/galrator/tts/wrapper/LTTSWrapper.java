// Stand-in for the Galrator TTS engine wrapper: no engine or voices here; each utterance is reported completed, silently.
package galrator.tts.wrapper;

import android.util.Log;

public class LTTSWrapper {
    private static final String TAG = "LTTSWrapper";

    public interface InitListener {
        void onInit(int code);
    }

    public interface SpeechCompletedListener {
        void onSpeechCompleted();
    }

    private volatile SpeechCompletedListener mCompletedListener;

    public LTTSWrapper() {
    }

    public void setIniFile(String path) {
    }

    public void init(InitListener listener) {
        if (listener != null) listener.onInit(0);
    }

    public void setParam(String key, String value) {
    }

    /** No voices are installed. */
    public String[] queryVoices() {
        return new String[0];
    }

    public void setVoice(String voice) {
    }

    public void setLanguage(String language) {
    }

    public void setVolume(int volume) {
    }

    public void setOnSpeechCompletedListener(SpeechCompletedListener listener) {
        mCompletedListener = listener;
    }

    /** Completes at once on the engine's own thread, as a real utterance would. */
    public void speak(String text) {
        Log.i(TAG, "speak: " + text);
        new Thread("LTTSWrapper") {
            @Override
            public void run() {
                SpeechCompletedListener l = mCompletedListener;
                if (l != null) l.onSpeechCompleted();
            }
        }.start();
    }

    public void stop() {
    }

    public void close() {
        mCompletedListener = null;
    }
}

// Stand-in for the iFlytek Aitalk SDK's Recognizer: no engine here; it records from the audio source it is given to the end and returns no result.
package com.iflytek.asr;

import com.galrator.asr.ASRAudioSource;

import java.util.ArrayList;
import java.util.List;

public class Recognizer {

    public interface IRecognitionListener {
        void onBeginningOfRecord();

        void onBeginningOfSpeech();

        void onBufferReceived(byte[] buffer);

        void onEndOfRecord();

        void onEndOfSpeech();

        void onError(int error);

        void onResults(List<RecognitionResult> results, long key);
    }

    private final ASRAudioSource mSource;
    private volatile boolean mStopRequested;

    /** source: where audio comes from, e.g. the app's BoardAudioSource (microphone) or FileAudioSource. */
    public Recognizer(ASRAudioSource source) {
        mSource = source;
    }

    /** Records in the background until the source has no more audio or stopListening; then reports an empty result list. */
    public void startListening(final IRecognitionListener listener) {
        mStopRequested = false;
        new Thread("Recognizer") {
            @Override
            public void run() {
                mSource.Open();
                mSource.Start();
                listener.onBeginningOfRecord();
                byte[] buffer;
                while (!mStopRequested && !mSource.IsStopped() && (buffer = mSource.GetSampleBuffer()) != null) {
                    listener.onBufferReceived(buffer);
                }
                mSource.Stop();
                mSource.Close();
                listener.onEndOfRecord();
                listener.onResults(new ArrayList<RecognitionResult>(), 0L);
            }
        }.start();
    }

    public void stopListening() {
        mStopRequested = true;
    }
}

// Stand-in for the Galrator on-device ASR SDK: the audio source a recognition reads from (the app's BoardAudioSource and FileAudioSource).
package com.galrator.asr;

public interface ASRAudioSource {
    void Open();

    void Close();

    void Start();

    void Stop();

    boolean IsStopped();

    /** The next chunk of 16-bit PCM, or null when there is no more. */
    byte[] GetSampleBuffer();
}

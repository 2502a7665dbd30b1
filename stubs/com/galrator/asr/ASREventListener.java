// Stand-in for the Galrator on-device ASR SDK: receives the engine's events.
package com.galrator.asr;

public interface ASREventListener {
    void OnEventCallback(ASREvent event);
}

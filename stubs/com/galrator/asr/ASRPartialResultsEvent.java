// Stand-in for the Galrator on-device ASR SDK: partial results are ready (this stand-in recognises nothing, so never sends it).
package com.galrator.asr;

public class ASRPartialResultsEvent extends ASREvent {
    public ASRPartialResultsEvent(String source) {
        super(source, "PARTIAL_RESULTS");
    }
}

package com.synoria.baiduspeech.core.recog;

/**
 * One result event of the recognizer: the texts recognised (best first), the raw result as JSON
 * and, for a failure, the error codes and description.
 */
public class RecogResult {

    private final String[] resultsRecognition;
    private final String origalJson;
    private final int error;
    private final int subError;
    private final String desc;

    public RecogResult(String[] resultsRecognition, String origalJson, int error, int subError, String desc) {
        this.resultsRecognition = resultsRecognition;
        this.origalJson = origalJson;
        this.error = error;
        this.subError = subError;
        this.desc = desc;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public String getOrigalJson() {
        return origalJson;
    }

    public boolean hasError() {
        return error != 0;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDesc() {
        return desc;
    }
}

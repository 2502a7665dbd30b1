// Stand-in for the Galrator on-device ASR SDK's ASR: no engine here; a recognition reads its audio source to the end and recognises nothing.
package com.galrator.asr;

public class ASR {

    /** Word text in a requested encoding. */
    public static class ASRText {
        private final String mText;

        ASRText(String text) {
            mText = text;
        }

        public String GetText(String encoding) {
            return mText;
        }
    }

    public static class ASRSession {

        public ASRSession() {
        }

        /**
         * One recogniser. Recognize(source, listener, id) runs in the background and sends, each with
         * id as source: START, AUDIO "STARTED", AUDIO "STOPPED", END. It reads the source until the
         * source has no more audio, is stopped, or Stop() is called; no speech is recognised, so the
         * results hold no hypothesis.
         */
        public class ASRInstance {
            private volatile boolean mStopRequested;

            public ASRInstance() {
            }

            public void Recognize(final ASRAudioSource source, final ASREventListener listener, final String operationId) {
                mStopRequested = false;
                new Thread("ASRInstance") {
                    @Override
                    public void run() {
                        listener.OnEventCallback(new ASRStartEvent(operationId, "RECOGNITION"));
                        source.Open();
                        source.Start();
                        listener.OnEventCallback(new ASRAudioEvent(operationId, "STARTED"));
                        while (!mStopRequested && !source.IsStopped() && source.GetSampleBuffer() != null) {
                            // audio is read and dropped: nothing is recognised
                        }
                        source.Stop();
                        source.Close();
                        listener.OnEventCallback(new ASRAudioEvent(operationId, "STOPPED"));
                        listener.OnEventCallback(new ASREndEvent(operationId, "RECOGNITION", mStopRequested, null));
                    }
                }.start();
            }

            public void Stop() {
                mStopRequested = true;
            }

            /** Results of the last recognition: always empty. */
            public class ASRRecRes {
                public ASRRecRes() {
                }

                public int GetNumOfHypothesis() {
                    return 0;
                }

                public int GetSpeechStartPoint(String unit) {
                    return 0;
                }

                public int GetSpeechEndPoint(String unit) {
                    return 0;
                }

                public void Release() {
                }

                public class ASRHypo {
                    public ASRHypo(int index) throws ASRParameterException {
                        throw new ASRParameterException("no hypothesis " + index);
                    }

                    public int GetNumOfWords() {
                        return 0;
                    }

                    public void Release() {
                    }

                    public class ASRWord {
                        public ASRWord(int index) throws ASRParameterException {
                            throw new ASRParameterException("no word " + index);
                        }

                        public ASRText GetText() {
                            return new ASRText("");
                        }

                        public int GetSpeechStartPoint(String unit) {
                            return 0;
                        }

                        public int GetSpeechEndPoint(String unit) {
                            return 0;
                        }

                        public void Release() {
                        }
                    }
                }
            }
        }
    }
}

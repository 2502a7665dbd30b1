package com.synoria.baiduspeech.core.recog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.synoria.baiduspeech.core.recog.listener.StatusRecogListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Controls the voice assistant's speech recognition through the device's recognition service
 * (android.speech.SpeechRecognizer). Commands go to asr.send: "asr.start" (parameters as JSON)
 * starts listening, "asr.stop" ends the speech and recognises it, "asr.cancel" drops it. The
 * service's events reach the StatusRecogListener. Use it from the main thread.
 */
public class MyRecognizer {

    public final Asr asr;

    public MyRecognizer(Context context, StatusRecogListener listener) {
        asr = new Asr(context, listener);
    }

    /** Stops recognising and frees the recognition service. */
    public void release() {
        asr.release();
    }

    /** The recognition engine, driven by named commands. */
    public static class Asr implements RecognitionListener {

        /** Error code reported when the device has no recognition service. */
        public static final int ERROR_NO_SERVICE = 100;

        private final Context context;
        private final StatusRecogListener listener;
        private SpeechRecognizer recognizer;

        Asr(Context context, StatusRecogListener listener) {
            this.context = context.getApplicationContext();
            this.listener = listener;
        }

        /**
         * name is "asr.start", "asr.stop" or "asr.cancel"; params is the start's JSON (a
         * "language" entry, e.g. "en-US", picks the language; the device's is used otherwise).
         * data, offset and length carry no audio here, the service records it itself.
         */
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                start(params);
            } else if ("asr.stop".equals(name)) {
                if (recognizer != null) {
                    recognizer.stopListening();
                }
            } else if ("asr.cancel".equals(name)) {
                if (recognizer != null) {
                    recognizer.cancel();
                    listener.onAsrExit();
                }
            }
        }

        private void start(String params) {
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                // Reported after start returns, as the service's own events are: the caller is
                // still setting up its screen when it sends asr.start.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onError(ERROR_NO_SERVICE);
                    }
                });
                return;
            }
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createSpeechRecognizer(context);
                recognizer.setRecognitionListener(this);
            }
            String language = Locale.getDefault().toString().replace('_', '-');
            try {
                JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
                language = json.optString("language", language);
            } catch (JSONException ignored) {
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
            recognizer.startListening(intent);
        }

        void release() {
            if (recognizer != null) {
                recognizer.cancel();
                recognizer.destroy();
                recognizer = null;
            }
        }

        private static String[] texts(Bundle bundle) {
            ArrayList<String> list = bundle == null ? null : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            return list == null ? new String[]{""} : list.toArray(new String[0]);
        }

        private static String resultJson(String[] texts, String type) {
            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (String text : texts) {
                    array.put(text);
                }
                json.put("results_recognition", array);
                json.put("result_type", type);
                json.put("best_result", texts.length > 0 ? texts[0] : "");
            } catch (JSONException ignored) {
            }
            return json.toString();
        }

        private static String errorJson(int error, String desc) {
            JSONObject json = new JSONObject();
            try {
                json.put("error", error);
                json.put("desc", desc);
            } catch (JSONException ignored) {
            }
            return json.toString();
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            listener.onAsrReady();
        }

        @Override
        public void onBeginningOfSpeech() {
            listener.onAsrBegin();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            listener.onAsrEnd();
        }

        @Override
        public void onError(int error) {
            String desc = describe(error);
            RecogResult result = new RecogResult(null, errorJson(error, desc), error, 0, desc);
            listener.onAsrFinishError(error, 0, desc, result);
            listener.onAsrExit();
        }

        @Override
        public void onResults(Bundle results) {
            String[] texts = texts(results);
            RecogResult result = new RecogResult(texts, resultJson(texts, "final_result"), 0, 0, null);
            listener.onAsrFinalResult(texts, result);
            listener.onAsrFinish(result);
            listener.onAsrExit();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            String[] texts = texts(partialResults);
            listener.onAsrPartialResult(texts, new RecogResult(texts, resultJson(texts, "partial_result"), 0, 0, null));
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        private static String describe(int error) {
            switch (error) {
                case ERROR_NO_SERVICE:
                    return "no speech recognition service on this device";
                case SpeechRecognizer.ERROR_AUDIO:
                    return "audio recording error";
                case SpeechRecognizer.ERROR_CLIENT:
                    return "client error";
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    return "no permission to record audio";
                case SpeechRecognizer.ERROR_NETWORK:
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    return "network error";
                case SpeechRecognizer.ERROR_NO_MATCH:
                    return "nothing recognised";
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    return "recognition service busy";
                case SpeechRecognizer.ERROR_SERVER:
                    return "server error";
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    return "no speech heard";
                default:
                    return "recognition error " + error;
            }
        }
    }
}

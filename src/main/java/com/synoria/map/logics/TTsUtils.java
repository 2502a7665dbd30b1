/*
 * Wraps one speech synthesizer in a lazily created shared instance so the app can speak text
 * aloud. initTTs releases any earlier synthesizer, copies the two offline model files from assets
 * into app storage in mixed mode, checks and authorizes them, sets voice parameters and finally
 * calls initTts. speak, pause, resume, stop and destory act on that synthesizer and do nothing
 * while it is null, so they take effect only after initTTs has assigned one. The static isSpeaking
 * flag is shared by those methods and the SpeechListener callbacks, and speak drops new text while
 * it is true.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.synoria.chat.utils.PlayVoiceListening;
import com.synoria.utils.Debuglog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TTsUtils {

    /**
     * Created on first use inside the synchronized getInstance, so two first callers cannot each
     * build one.
     */
    private static TTsUtils tTsUtils;
    private SpeechSynthesizer mSpeechSynthesizer;
    private Context mContext;
    private static final String TEXT_FILENAME = "bd_etts_text.dat";
    private static final String MODEL_FILENAME_F =
            "bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
    /**
     * Static default under public external storage; initTTs replaces it with the app-specific
     * files directory before touching any file, and the new value stays for every later call.
     */
    private static String TEMP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TTS/";
    // ================= 百度账号  ===============
    public static String appId = "YOUR_APP_ID";

    public static String appKey = "YOUR_API_KEY";

    public static String secretKey = "YOUR_SECRET_KEY";

    /**
     * Shared flag: set true by synthesis and playback progress callbacks and by resume, set false
     * by onSpeechFinish, onError, pause, stop and destory.
     */
    public static boolean isSpeaking = false;

    /**
     * Fixed to MIX, so every isMix branch in initTTs runs; any other mode would skip the file
     * copy, the readability check and authorization.
     */
    private TtsMode ttsMode = TtsMode.MIX;
    /**
     * Only a reentrancy guard, not a ready flag: it is false both before setup and after setup has
     * finished.
     */
    private boolean init = false;

    private TTsUtils() {
    }

    public static synchronized TTsUtils getInstance() {
        if (null == tTsUtils) {
            tTsUtils = new TTsUtils();
        }
        return tTsUtils;
    }

    /**
     * The init flag is set for the whole call and cleared when the call ends, so a nested or
     * repeated call while it is set does nothing.
     */
    public void initTTs(Context mContext) {
        if(init)
            return;
        init = true;
        // Stops and releases any previous synthesizer and resets isSpeaking, so a repeated init
        // starts from a fresh SDK instance.
        destory();
        // checkOfflineResources and the model paths below all read this static value, so it must
        // be set before them.
        TEMP_DIR = mContext.getExternalFilesDir(null) + "/TTS/";
        this.mContext = mContext;

        boolean isMix = ttsMode.equals(TtsMode.MIX);
        if (isMix) {
            File tempFile = new File(TEMP_DIR);
            // The directory must exist before copying, since FileOutputStream cannot create parent
            // folders and the copy would only log and give up.
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }

            File sourceFile = new File(TEMP_DIR + TEXT_FILENAME);
            // Files already present are kept as they are; only a missing file is copied, so the
            // copy happens once across launches.
            if (!sourceFile.exists()) {
                copyAssetsFile2SDCard(mContext, TEXT_FILENAME, TEMP_DIR + TEXT_FILENAME);
            }
            File modelFile = new File(TEMP_DIR + MODEL_FILENAME_F);
            if (!modelFile.exists()) {
                copyAssetsFile2SDCard(mContext, MODEL_FILENAME_F, TEMP_DIR + MODEL_FILENAME_F);
            }

            // Copy failures are logged and leave no file, so readability is checked here. Without
            // both files, setup stops before any synthesizer is created.
            boolean isSuccess = checkOfflineResources();
            if (!isSuccess) {
                init = false;
                return;
            }
        }
        SpeechListener speechListener = new SpeechListener();

        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
        }
        // Context and listener are set before initTts so callbacks reach SpeechListener from the
        // first utterance.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(mContext);
        mSpeechSynthesizer.setSpeechSynthesizerListener(speechListener);
        appId = "YOUR_APP_ID";
        appKey = "YOUR_API_KEY";
        secretKey = "YOUR_SECRET_KEY";
        // checkResult only logs a nonzero code, so a failed setAppId or setApiKey does not stop
        // setup; only the file check and checkAuth can.
        int result = mSpeechSynthesizer.setAppId(appId);
        checkResult(result, "setAppId");

        result = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        checkResult(result, "setApiKey");

        if (isMix) {
            // On failure init is cleared and mSpeechSynthesizer stays assigned but gets no model
            // paths, voice settings or initTts call.
            boolean success = checkAuth();
            if (!success) {
                init = false;
                return;
            }

            // Absolute paths under TEMP_DIR, pointing at the files copied and checked above.
            this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEMP_DIR + TEXT_FILENAME);
            this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, TEMP_DIR + MODEL_FILENAME_F);
        }

        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "6");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI);
        // STREAM_MUSIC makes playback follow the media volume rather than ringer or alarm volume.
        this.mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        Map<String, String> params = new HashMap<>();
        if (isMix) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEMP_DIR + TEXT_FILENAME);
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, TEMP_DIR + MODEL_FILENAME_F);
        }
        // initTts comes last, after every parameter is set; init is cleared afterwards so a later
        // call can set everything up again.
        result = mSpeechSynthesizer.initTts(ttsMode);
        checkResult(result, "initTts");
        init = false;

    }

    /**
     * Treats 0 as success and logs the step name and code for anything else.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            Debuglog.e("tag", "method：" + method);
            Debuglog.e("tag", "result: " + result);
        }
    }

    /**
     * Asks the SDK to authorize the current mode and returns its success flag.
     */
    private boolean checkAuth() {
        AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);
        if (!authInfo.isSuccess()) {
            authInfo.getTtsError().getDetailMessage();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both files must be readable; for example, if the text file was copied but the model copy
     * failed and was deleted, canRead is false for the model and this returns false.
     */
    private boolean checkOfflineResources() {
        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME_F};
        for (String path : filenames) {
            File f = new File(TEMP_DIR + path);
            if (!f.canRead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies an asset in 1024-byte chunks, replacing whatever is at filePath. On IOException it
     * logs and deletes the partial file, so callers must check the target file themselves.
     */
    public static void copyAssetsFile2SDCard(Context context, String filename, String filePath) {
        try (InputStream im = context.getAssets().open(filename);
             FileOutputStream fos = new FileOutputStream(new File(filePath))) {
            byte[] buf = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream, and the last chunk may be shorter than 1024 bytes,
            // so only len bytes are written.
            while ((len = im.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            Log.e("tag", "copyAssetsFile2SDCard: "+e.toString());
            // Removing the partial file lets the next initTTs find it missing and copy it again
            // instead of keeping a truncated model.
            new File(filePath).delete();
        }
    }

    /**
     * Acts only when the mode is not TextToSpeech.QUEUE_ADD and the text is non-empty: QUEUE_FLUSH
     * with "Turn left" while idle is spoken, QUEUE_ADD does nothing, and text arriving while
     * isSpeaking is true is dropped, not queued. A null message throws at length() unless the mode
     * is QUEUE_ADD, which short-circuits first.
     */
    public void speak(String returnMsg, int QUEUE_ADD) {
        if (QUEUE_ADD == TextToSpeech.QUEUE_ADD || returnMsg.length() == 0) {
        } else {
            if (isSpeaking){
                return;
            }else {
                if(null != mSpeechSynthesizer) {
                    // The speaker is reset to 0 before each utterance.
                    this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                    int result = mSpeechSynthesizer.speak(returnMsg);
                    checkResult(result, "speak");
                }
            }
        }

    }



    /**
     * Stops before releasing, then nulls the field so every other method becomes a no-op until
     * initTTs runs again.
     */
    public void destory() {
        if (null != mSpeechSynthesizer) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            isSpeaking = false;
            mSpeechSynthesizer = null;
        }
    }

    /**
     * Clearing the flag here means speak will accept new text while playback is paused.
     */
    public void pause() {
        if (null != mSpeechSynthesizer) {
            isSpeaking = false;
            mSpeechSynthesizer.pause();
        }
    }

    public void resume() {
        if (null != mSpeechSynthesizer) {
            isSpeaking = true;
            mSpeechSynthesizer.resume();
        }
    }

    /**
     * Stops any current or paused utterance.
     */
    public void stop() {
        if (null != mSpeechSynthesizer) {
            mSpeechSynthesizer.stop();
            isSpeaking = false;
        }
    }

    /**
     * Inner class writing the outer static flag; onSpeechFinish clears the flag before notifying
     * PlayVoiceListening.
     */
    public class SpeechListener implements SpeechSynthesizerListener {
        @Override
        public void onSynthesizeStart(String s) {
            isSpeaking = true;
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
            isSpeaking = true;
        }

        @Override
        public void onSynthesizeFinish(String s) {
            // Synthesis finishing does not end playback, so the flag stays true until
            // onSpeechFinish or onError.
            isSpeaking = true;
        }

        @Override
        public void onSpeechStart(String s) {
            isSpeaking = true;
        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {
            isSpeaking = true;
        }

        @Override
        public void onSpeechFinish(String s) {
            isSpeaking = false;
            PlayVoiceListening.notifyLanguageChange();
        }

        @Override
        public void onError(String s, SpeechError speechError) {
            isSpeaking = false;
        }
    }
}

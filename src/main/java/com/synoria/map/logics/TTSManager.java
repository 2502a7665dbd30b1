/*
 * Keeps one shared speech manager that sends text to one of three back ends: TTsUtils for Chinese,
 * a CLTTS speaker, or an Android TextToSpeech engine. javaLoadSpeaker resets state on a worker
 * thread, picks the back end from the locale code and the flavour test, and may speak a first
 * sentence. JavaSpeak, JavaIsSpeaking and JavaStopTTS then branch the same way, using bChineseTTS
 * and Tools.isSynoriaTTSAvailable. When an Android engine reports missing or unsupported data for
 * the device locale, the init listeners move to the next engine by index (position, bestPosition)
 * and create a new one. A call-state listener sets bCalling to block and stop speech during calls,
 * and release tears the back ends down.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.synoria.CLTTS;
import com.synoria.CTopWnd;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TTSManager {
    /**
     * Marked volatile so that the unlocked first check in getInstance sees a fully built instance
     * from another thread.
     */
    private static volatile TTSManager instance = null;

    private TextToSpeech mAndroidTTS;
    private boolean isTTsSpeaking = false;
    /**
     * Written by the loader thread. When true, JavaSpeak, JavaIsSpeaking and JavaStopTTS use
     * TTsUtils instead of the Android or CLTTS engines.
     */
    private boolean bChineseTTS = false;
    /**
     * Stops loads from overlapping. It is set before the worker thread starts and cleared once the
     * engines are created, which can be before the engine's asynchronous init has finished.
     */
    private boolean mIsTTSLoading = false;
    /**
     * Only speak() reads this queue mode and stream.
     */
    private int mTtsQueueMode = TextToSpeech.QUEUE_FLUSH;
    private int mAudioStream = android.media.AudioManager.STREAM_MUSIC;

/// params for TTS
    private CLTTS m_GalratorTTS = new CLTTS();

    private static String TAG="tts";


    /**
     * Index into engines. setEngineInfo starts there, and the init listeners move it forward when
     * an engine lacks the locale.
     */
    private int position=0;

    public static TTSManager getInstance()
    {
        // This first check skips the lock once the instance exists.
        if(null == instance)
        {
            synchronized (TTSManager.class)
            {				if(null == instance)
            {
                // The second check, inside the lock, makes two threads that race past the first
                // check build only one instance.
                instance = new TTSManager();
            }
            }
        }
        return instance;
    }

    /**
     * Under the flavour test the engine is created with the caller's listener. Otherwise the
     * listener is ignored: a fixed engine package is bound with mTtsListener, whose init runs
     * setTTSLanguage, and the installed engine list is captured for fallback.
     */
    public void checkTTS(TextToSpeech.OnInitListener listnner)
    {
        // GooglePlay, DebugTest and 64Debug flavours use the system default engine
        if("Baidu".equals("GooglePlay")|| "Baidu".equals("DebugTest")||"Baidu".equals("64Debug")) {
            mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(), listnner);
        }
        else {
            mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(), mTtsListener, "com.svox.pico");
            mCurrentEngine="com.svox.pico";
            Debuglog.e(TAG,"默认值"+mCurrentEngine);
            // Pitch and rate are set right after construction, before the engine's init callback
            // has run.
            mAndroidTTS.setPitch(0.8f);
            mAndroidTTS.setSpeechRate(1.1f);
           // This snapshot is the list setEngineInfo indexes with position.
           engines= mAndroidTTS.getEngines();
        }
    }

    /**
     * Preferred engine package names. init copies them into defaultLIst in this order, and
     * chineseInit keeps this order when ranking bestList.
     */
    private static String XUNFEI1="com.iflytek.speechsuite";
    private static String XUNFEI2="com.iflytek.speechcloud";
    private static String BAIDU="com.baidu.duersdk.opensdk";
    private static  String XIAOAI="com.xiaomi.mibrain.speech";
    private static String LENOVO="com.lenovo.lasf.tts";
    private static String LG="com.lge.tts.sfplus";

   /**
    * Runs at the start of every load. It clears both availability flags and rebuilds the preferred
    * list. It stops the current Android engine without shutting it down. Then it either stops
    * TTsUtils or resets both indices and uninitialises CLTTS.
    */
   private void  init(){
       SynoriaApplication.isAndroidTTSAvailable = false;
       SynoriaApplication.isAndroidBestTTSAvailable=false;
       bestList.clear();
       defaultLIst.clear();
       defaultLIst.add(XUNFEI1);
       defaultLIst.add(XUNFEI2);
       defaultLIst.add(BAIDU);
       defaultLIst.add(XIAOAI);
       defaultLIst.add(LENOVO);
       defaultLIst.add(LG);
       if(mAndroidTTS!=null) {
           mAndroidTTS.stop();
       }

       if ("Baidu".equals("GooglePlay") || "Baidu".equals("DebugTest") || "Baidu".equals("64Debug")) {
           TTsUtils.getInstance().stop();
       } else {
           position=0;
           bestPosition=0;
           if (m_GalratorTTS != null) {
               m_GalratorTTS.UnInitLTTS();
           }
       }
   }


    public void  javaLoadSpeaker(final CTopWnd wnd, final String strLocale, final String strLocaleEN, final String strDataPath, final String strLis, final String sentence)
    {
        if("Baidu".equals("GooglePlay")||"Baidu".equals("DebugTest")||"Baidu".equals("64Debug")){
            Debuglog.e(TAG, "语言初始化" + strLocaleEN+",sentence");
        }else{
            Debuglog.e(TAG, "语言初始化" + strLocaleEN);

        }

        // A call made while a load is running is dropped entirely, including its sentence.
        if (!mIsTTSLoading) {
            mIsTTSLoading = true;
            new Thread() {
                @Override
                public void run() {
                    init();
                    // The comparison ignores case, so "cn" also selects TTsUtils. Any other code
                    // goes to the Android or CLTTS path.
                    if (strLocaleEN.compareToIgnoreCase("CN") == 0) {
                        bChineseTTS = true;
                        TTsUtils.getInstance().initTTs(SynoriaApplication.getInstance());
                    } else {
                        bChineseTTS = false;
                        if ("Baidu".equals("GooglePlay")||"Baidu".equals("DebugTest")||"Baidu".equals("64Debug")) {
                            checkTTS(new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int i) {
                                    switch (i) {
                                        case TextToSpeech.SUCCESS:
                                            // In this path, availability becomes true only after a
                                            // successful init. Init errors only log.
                                            SynoriaApplication.isAndroidTTSAvailable = true;
                                            Locale defaultLocale = SynoriaApplication.getInstance().getResources().getConfiguration().locale;
                                            mAndroidTTS.setLanguage(defaultLocale);
                                            mAndroidTTS.setPitch(1.0f);
                                            mAndroidTTS.setSpeechRate(1.0f);
                                            Debuglog.i("TextToSpeech", "TextToSpeech engine successfully started=language="+defaultLocale.getLanguage());
                                            break;
                                        case TextToSpeech.ERROR:
                                            Debuglog.i("TextToSpeech", "Error while initializing TextToSpeech engine!");
                                            break;
                                        default:
                                            Debuglog.i("TextToSpeech", "Unknown TextToSpeech status: " + i);
                                            break;
                                    }
                                }
                            });

                        } else {
                            // CLTTS is initialised with the data path and package name before the
                            // speaker for the locale is loaded.
                            m_GalratorTTS.InitLTTS(wnd, strDataPath, SynoriaApplication.getInstance().getPackageName(), strLis);
                            m_GalratorTTS.LoadSpeaker(strLocale, strLocaleEN);
                            // The old engine is shut down before it is replaced, which checkTTS
                            // does not do.
                            if (mAndroidTTS != null) {
                                mAndroidTTS.shutdown();
                            }
                            mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(), mTtsListener,"com.svox.pico");
                            mCurrentEngine="com.svox.pico";
                            Debuglog.e(TAG,"默认值"+mCurrentEngine);
                            mAndroidTTS.setPitch(0.8f);
                            mAndroidTTS.setSpeechRate(1.1f);
                            engines= mAndroidTTS.getEngines();
                        }
                    }
                    // Cleared once construction returns, so the locale check in mTtsListener may
                    // still be pending when the sentence below is spoken.
                    mIsTTSLoading = false;
                    // An empty sentence is skipped. A non-empty one goes through JavaSpeak, so it
                    // can still be dropped during a call or while speech is playing.
                    if (sentence.length() != 0) {
                        JavaSpeak(sentence, TextToSpeech.QUEUE_FLUSH);
                    }
                }
            }.start();
        }
    }


    private List<TextToSpeech.EngineInfo> engines;

    /**
     * A temporary TextToSpeech is created only to list the installed engines. The preferred names
     * are then intersected with the installed names. Example: preferred [A,B,C] and installed
     * [C,X,A] give bestList [A,C], and bestList[bestPosition] is tried first.
     */
    private void chineseInit(){

        TextToSpeech mTextToSpeech = new TextToSpeech(SynoriaApplication.getInstance(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
            }
        });
      engines = mTextToSpeech.getEngines();
        Debuglog.e("tag","默认的列表"+defaultLIst.toString());
       bestList.clear();
       bestList.addAll(defaultLIst);
        List<String>endList=new ArrayList<>();
        for(TextToSpeech.EngineInfo engineInfo:engines){
            endList.add(engineInfo.name);
        }

        // retainAll keeps bestList's own order, so the ranking follows the preferred list rather
        // than install order.
        bestList.retainAll(endList);
        if (bestList.size()>0){
            setBesetEngineInfo(bestList.get(bestPosition));
        }else{
            SynoriaApplication.isAndroidBestTTSAvailable=false;
            position=0;
            mCurrentEngine="";
            // mCurrentEngine is cleared first so that setEngineInfo does not skip the engine at
            // index 0 by name.
            setEngineInfo();
        }

    }

   /**
    * Binds the named engine with mTtsBestListener, so a locale failure moves on to the next entry
    * of bestList instead of the full engine list.
    */
   private void setBesetEngineInfo(String name){
       mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(), mTtsBestListener,name);
       mCurrentEngine=name;
       Debuglog.e(TAG,"当前的设置最优的tts"+mCurrentEngine);
       mAndroidTTS.setPitch(0.8f);
       mAndroidTTS.setSpeechRate(1.1f);
   }

    /**
     * Set and cleared by TeleListener.
     */
    private boolean bCalling = false;

    /**
     * Requests are dropped, not queued, during a call or while speech is playing. Only QUEUE_FLUSH
     * requests made outside a load are spoken, and any other iType is ignored.
     */
    public void JavaSpeak(String strVoice, int iType) {
        if (bCalling || JavaIsSpeaking())
            return;


        if ((iType == TextToSpeech.QUEUE_FLUSH) && !(mIsTTSLoading)) {
            if (Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {
                if (bChineseTTS) {
                    TTsUtils.getInstance().speak(strVoice, iType);
                } else {
                    Debuglog.e(TAG,"国外tts"+mCurrentEngine);
                    if ("Baidu".equals("GooglePlay")||"Baidu".equals("DebugTest")||"Baidu".equals("64Debug")) {
                        speak(strVoice);
                    } else {
                        m_GalratorTTS.Speak(strVoice, iType);
                    }
                }
            }
            else if (!"Baidu".equals("GooglePlay")&&!"Baidu".equals("DebugTest")&&!"Baidu".equals("64Debug")) {
                if (SynoriaApplication.isAndroidTTSAvailable &&
                        mAndroidTTS != null) {
                    Debuglog.e(TAG,"国外没有使用系统tts"+mCurrentEngine);


                    mAndroidTTS.speak(strVoice, TextToSpeech.QUEUE_FLUSH, null);

                }
            }
            else {
                speak(strVoice);
            }
        }

    }

  /**
   * If no engine exists, one is created through checkTTS and the text is spoken from the init
   * callback once it succeeds. Otherwise the text is spoken right away with mTtsQueueMode.
   */
  private void speak(String text){

      if(mAndroidTTS==null){
          checkTTS(new TextToSpeech.OnInitListener() {
              @Override
              public void onInit(int i) {
                  switch (i) {
                      case TextToSpeech.SUCCESS:
                          SynoriaApplication.isAndroidTTSAvailable = true;
                          Locale defaultLocale = SynoriaApplication.getInstance().getResources().getConfiguration().locale;
                          mAndroidTTS.setLanguage(defaultLocale);
                          mAndroidTTS.setPitch(0.1f);
                          mAndroidTTS.setSpeechRate(1.0f);
                          // API 21 and later take a Bundle and a separate utterance id. Older
                          // levels take a HashMap carrying the stream and the id.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                              String utteranceId = java.util.UUID.randomUUID().toString();
                              Bundle params = new Bundle();
                              params.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(mAudioStream));
                              mAndroidTTS.speak(text, mTtsQueueMode, params, utteranceId);
                          } else {
                              String utteranceId = java.util.UUID.randomUUID().toString();
                              HashMap<String, String> params = new HashMap<String, String>();
                              params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(mAudioStream));
                              params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                              mAndroidTTS.speak(text, mTtsQueueMode, params);
                          }
                          Debuglog.i("TextToSpeech", "TextToSpeech engine successfully started=language="+defaultLocale.getLanguage());
                          break;
                      case TextToSpeech.ERROR:
                          Debuglog.i("TextToSpeech", "Error while initializing TextToSpeech engine!");
                          break;
                      default:
                          Debuglog.i("TextToSpeech", "Unknown TextToSpeech status: " + i);
                          break;
                  }
              }
          });
      }else {
          // Unlike the init path above, no stream key is passed here.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              String utteranceId = java.util.UUID.randomUUID().toString();
              mAndroidTTS.speak(text, mTtsQueueMode, null, utteranceId);
          } else {
              String utteranceId = java.util.UUID.randomUUID().toString();
              HashMap<String, String> params = new HashMap<String, String>();
              mAndroidTTS.speak(text, mTtsQueueMode, params);
          }
      }


  }

    /**
     * Reports true during a call, so JavaSpeak drops requests then. The remaining branches mirror
     * JavaSpeak's routing.
     */
    public boolean JavaIsSpeaking() {
        if(bCalling)
            return true;

        if (Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {
            if (bChineseTTS)
                return TTsUtils.isSpeaking;
            else {
                if ("Baidu".equals("GooglePlay")||"Baidu".equals("DebugTest")||"Baidu".equals("64Debug")) {
                    if (mAndroidTTS != null)
                        return mAndroidTTS.isSpeaking();
                } else
                if (m_GalratorTTS != null)
                    return m_GalratorTTS.bIsReading;
                else {
                    if (mAndroidTTS != null)
                        return mAndroidTTS.isSpeaking();
                }
            }

        } else {
            if (mAndroidTTS != null)
                return mAndroidTTS.isSpeaking();
        }
        // Reached when the chosen engine is null.
        return false;
    }


    public void JavaStopTTS() {
        if (Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {
            // In Chinese mode the Android engine is also stopped outside the flavour test, because
            // init may have left one bound.
            if (bChineseTTS) {
                if (!"Baidu".equals("GooglePlay")&&!"Baidu".equals("DebugTest")&&!"Baidu".equals("64Debug")) {
                    if (mAndroidTTS != null)
                        mAndroidTTS.stop();
                }
                TTsUtils.getInstance().stop();
            } else{
                if ("Baidu".equals("GooglePlay")||"Baidu".equals("DebugTest")||"Baidu".equals("64Debug")) {
                    if (mAndroidTTS != null)
                        mAndroidTTS.stop();
                }else{
                    m_GalratorTTS.Stop();
                }
            }
        } else {
            if (mAndroidTTS != null)
                mAndroidTTS.stop();
        }
    }







    // Implements TextToSpeech.OnInitListener.
    TextToSpeech.OnInitListener mTtsListener = new TextToSpeech.OnInitListener() {
        // Only success runs the locale check. On error nothing changes, and isAndroidTTSAvailable
        // stays false as init set it.
        @Override
        public void onInit(int status) {
            // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
            if (status == TextToSpeech.SUCCESS) {
                setTTSLanguage();
            }
        }
    };
    /**
     * On success the device locale is applied. Missing or unsupported data sets bestPosition to
     * position+1 and binds that entry of bestList. Once past the end, position is reset and the
     * full engine list is walked through setEngineInfo. Example: with two best engines and
     * position 0, a failure of the first tries index 1.
     */
    TextToSpeech.OnInitListener mTtsBestListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
            if (status == TextToSpeech.SUCCESS) {
                Locale defaultLocale = SynoriaApplication.getInstance().getResources().getConfiguration().locale;
                if (mAndroidTTS == null || defaultLocale == null)
                {
                    return;
                }
                try
                {
                    int iResult = mAndroidTTS.setLanguage(defaultLocale);

                    if (iResult == TextToSpeech.LANG_MISSING_DATA || iResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        SynoriaApplication.isAndroidBestTTSAvailable = false;
                      bestPosition=position+1;
                        if(bestPosition<=bestList.size()-1){
                            setBesetEngineInfo(bestList.get(bestPosition));
                        }else{
                                 position=0;
                               setEngineInfo();
                        }

                    } else {
                        SynoriaApplication.isAndroidBestTTSAvailable = true;
                    }
                }
                catch (Exception e)
                {
                    // An exception marks the best engine as unavailable without trying another
                    // one.
                    SynoriaApplication.isAndroidBestTTSAvailable = false;
                }
            }
        }
    };

    /**
     * Applies the device locale and, on failure, tries another engine. Example: engines [P,Q,R]
     * with P bound at position 0. If P fails in Chinese mode, position becomes 1 and Q is bound.
     * Otherwise setEngineInfo sees that engines[0] is the current P, moves to 1 and binds Q.
     */
    private void setTTSLanguage()
    {
        Locale defaultLocale = SynoriaApplication.getInstance().getResources().getConfiguration().locale;
        if (mAndroidTTS == null || defaultLocale == null)
        {
            return;
        }
        try
        {
            int iResult = mAndroidTTS.setLanguage(defaultLocale);

            if (iResult == TextToSpeech.LANG_MISSING_DATA || iResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                SynoriaApplication.isAndroidTTSAvailable = false;
                if(bChineseTTS){
                        position=position+1;
                        // Once position passes the last engine, nothing more is tried and the flag
                        // stays false.
                        if(engines!=null && position<=engines.size()-1){
                            setEngineInfo();
                        }
                }else {
                    if(engines!=null && position<=engines.size()-1){
                        setEngineInfo();
                    }
                }

            }

            else {
                Debuglog.e(TAG,"当前设置可以使用"+mCurrentEngine);
                SynoriaApplication.isAndroidTTSAvailable = true;
            }
        }
        catch (Exception e)
        {
            SynoriaApplication.isAndroidTTSAvailable = false;
        }
    }
    /**
     * Returns the same configuration locale that both init listeners apply.
     */
    private Locale getTTSLanguage()
    {
        return SynoriaApplication.getInstance().getResources().getConfiguration().locale;
    }
    /**
     * Recursively walks engines from position and binds the first one whose name differs from
     * mCurrentEngine. It returns without change when there is no engine or the index passes the
     * end. engines must be non-null here, because size() is called on it.
     */
    public void setEngineInfo(){
        if(mAndroidTTS==null){
            return;
        }
        if(position<=engines.size()-1){

            TextToSpeech.EngineInfo engineInfo=engines.get(position);
            if(engineInfo!=null) {
               // The engine just tried is skipped by name, so the one that failed is not rebuilt.
               if (!mCurrentEngine.equals(engineInfo.name)) {
                    setTextToSpeech(engineInfo.name);

               } else {
                   position = position + 1;
                   setEngineInfo();
               }
            }

        }
    }

   /**
    * Name of the engine last bound, or "" when the fallback reset it. setEngineInfo and
    * setTextToSpeech compare against it.
    */
   private String mCurrentEngine="";
    private List<String>defaultLIst=new ArrayList<>();
    List<String>bestList=new ArrayList<>();
   private int bestPosition=0;

    /**
     * Asking for the engine already bound does nothing. Otherwise the old engine is shut down and
     * the new one is bound with mTtsListener, whose init runs setTTSLanguage again and so carries
     * the fallback chain on asynchronously.
     */
    private void setTextToSpeech(String engineName) {
        if(mCurrentEngine.equals(engineName)){
            return;
        }
        if (mAndroidTTS != null) {
            mAndroidTTS.shutdown();
        }
        mAndroidTTS = new TextToSpeech(SynoriaApplication.getInstance(), mTtsListener,engineName);
        mCurrentEngine=engineName;
        Debuglog.e(TAG,"当前的tts"+mCurrentEngine);
        mAndroidTTS.setPitch(0.8f);
        mAndroidTTS.setSpeechRate(1.1f);
    }

    private String getResourcePath()
    {
        StringBuffer fileString = new StringBuffer();
        return fileString.toString();

    }
    private boolean xunFeiIsAvailable=true;
    /**
     * Each call registers a new TeleListener with the telephony service.
     */
    public void setSynoriaActivity(){
        TelephonyManager tm = (TelephonyManager) SynoriaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    class TeleListener extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    bCalling = false;
                    break;

                // Both off-hook and ringing block new speech and stop current playback. Only idle
                // lifts the block.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    bCalling = true;
                    JavaStopTTS();
                    break;
            }
        }

    }

    /**
     * Outside the flavour test, CLTTS is uninitialised and the engine is stopped before shutdown.
     * Under it, the engine is only shut down.
     */
    public void release() {
        if(!"Baidu".equals("GooglePlay")&&!"Baidu".equals("DebugTest")&&!"Baidu".equals("64Debug")) {
            m_GalratorTTS.UnInitLTTS();
            if(mAndroidTTS!=null) {
                mAndroidTTS.stop();
                mAndroidTTS.shutdown();
            }
        }else{
            if(mAndroidTTS!=null) {
                mAndroidTTS.shutdown();
            }

        }
        // TTsUtils is destroyed in both branches, whichever back end was in use.
        TTsUtils.getInstance().destory();

    }
}

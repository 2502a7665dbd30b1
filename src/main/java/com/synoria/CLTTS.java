/*
 * Wraps LTTSWrapper for text-to-speech and keeps its lifecycle in one place. InitLTTS writes a
 * default.session settings file, creates the engine and points it at that file. It then sets the
 * language and listeners. LoadSpeaker checks a voice name against the engine's voices and maps it
 * to a language code. Speak and Stop act only while the engine is initialized. mInited and myTts
 * together record whether the engine exists: UnInitLTTS clears both, and a failed LoadSpeaker
 * calls it, so InitLTTS must run again before further use. bIsReading is set when speaking starts
 * and cleared by the completion callback.
 */
package com.synoria;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import galrator.tts.wrapper.LTTSWrapper;

public class CLTTS {
	

	/**
	 * Guards InitLTTS against running twice and gates every other public method.
	 */
	private boolean mInited = false;
	private CTopWnd mTopwnd;

	/**
	 * Public flag: true from Speak until the engine reports completion.
	 */
	public boolean bIsReading;


	private LTTSWrapper myTts;
	private LTTSWrapper.SpeechCompletedListener speechCompletedListener = new LTTSWrapper.SpeechCompletedListener() {

		@Override
		public void onSpeechCompleted() {
			
			bIsReading = false; 
		    try
		    {
		    	// This pause runs on whatever thread delivers the completion callback, after the
		    	// flag is already cleared.
		    	Thread.sleep(300);
		    }catch (Exception e)
		    {
		    	
		    }
			
		}
	};
	
	public void InitLTTS(CTopWnd topwnd_t,String filesPath,String PackName, String language){ 
		
		if( mInited )
			return;
		
		mTopwnd = topwnd_t;
		// The session file must be written before the engine is created, because setIniFile below
		// points at the same path.
		initResFiles(filesPath,PackName);
		myTts = new LTTSWrapper();


		String lttsIniPath = Environment.getDataDirectory().toString()+"/data/"+PackName+"/default.session";
		
		myTts.setIniFile(lttsIniPath);

		// The listener sets the text encoding once the engine reports init; it checks myTts
		// because the engine may have been closed by then.
		myTts.init(ttsInitListener);

		myTts.setLanguage(language);
		myTts.setOnSpeechCompletedListener(speechCompletedListener);
		mInited = true;
	}
	
	public void UnInitLTTS() {
		if (mInited == false)
			return;
		if (myTts == null)
			return;
		
		myTts.close();
		myTts = null; 
		
		mInited = false;
	}

	public boolean LoadSpeaker(String name, String lang) 
	{
		if (mInited == false)
			return false;
		if (myTts == null)
			return false;
		
		LTTSWrapper tts = myTts;
		String[] voices = tts.queryVoices();
		// If no voice list comes back, or the name is not in it, the engine is torn down, and the
		// caller must call InitLTTS again.
		if (voices == null) 
		{
			UnInitLTTS();
			return false;
		}
			

		boolean needDefault = true;
		for (int i = 0; i < voices.length; i++) 
		{
			// Matching ignores case, so "allison" matches a listed "Allison".
			if (voices[i].compareToIgnoreCase(name) == 0) 
			{
				needDefault = false;
				break;
			}
		}
		
		if (needDefault)
		{
			UnInitLTTS();
			return false;
		}

		bIsReading = false;

		// A suffix after the first underscore is dropped only when the underscore is not the first
		// character, e.g. "Katrin_x" becomes "Katrin", which maps to "de".
		if (name.indexOf("_")>0)
			name = name.substring(0,name.indexOf("_"));
		String language;
		
		if(name.compareToIgnoreCase("Allison")==0 || name.compareToIgnoreCase("Susan")==0 || name.compareToIgnoreCase("Dave")==0 || name.compareToIgnoreCase("Steven")==0 ){
			language = "en-US";
		}else 	if(name.compareToIgnoreCase("Kate")==0 || name.compareToIgnoreCase("Simon")==0){
			language = "en-GB";
		}else 	if(name.compareToIgnoreCase("Katrin")==0 || name.compareToIgnoreCase("Stefan")==0){
			language = "de";
		}else 	if(name.compareToIgnoreCase("Carmen")==0 || name.compareToIgnoreCase("Jorge")==0){
			language = "es-ES";
		}else 	if(name.compareToIgnoreCase("Giulia")==0 || name.compareToIgnoreCase("Paola")==0 || name.compareToIgnoreCase("Luca")==0){
			language = "it";
		}else 	if(name.compareToIgnoreCase("Florence")==0 || name.compareToIgnoreCase("Juliette")==0 || name.compareToIgnoreCase("Bernard")==0){
			language = "fr";
		}else 	if(name.compareToIgnoreCase("Charlotte")==0 || name.compareToIgnoreCase("Olivier")==0){
			language = "fr-CA";
		}else 	if(name.compareToIgnoreCase("Esperanza")==0){
			language = "es-ES";
		}else 	if(name.compareToIgnoreCase("Linlin")==0 || name.compareToIgnoreCase("Lisheng")==0){
			language = "zh";
		}else 	if(name.compareToIgnoreCase("Saskia")==0 || name.compareToIgnoreCase("Willem")==0){
			language = "nl";
		}else{
			// Names that pass the voice check but match no branch fall back to this voice and
			// "en-US".
			name = "Allison";  //默认用美国录制的语音
			language = "en-US";
		}
		
		// Upper-cases only the first letter and leaves the rest as is, e.g. "linlin" becomes
		// "Linlin".
		String voice = name.substring(0,1).toUpperCase()+name.substring(1);
		tts = myTts;
		if (tts == null) 
		{
			mInited = false;
			return false;
		}
		
		tts.setVoice(voice);
		tts.setLanguage(language);
		tts.setVolume(100); 
		
		return true;
	}


	public void Speak(String str, int bflush) 
	{
		if (mInited == false)
			return;
		// Speech starts only when bflush is 0; any other value returns without speaking.
		if (bflush != 0)
			return;
		
		LTTSWrapper tts = myTts;
		if (tts == null) 
		{
			return;
		}
    	bIsReading =true;
		tts.speak(str);

	}
	 public void Stop()
	   {
	    	if (mInited == false)
	    		return;
			if (myTts == null)
				return;
			
			myTts.stop();
	    }
	 private void initResFiles(String dir1Path, String PackName) {
			
			// dir1Path is joined without a separator, so it must end with one, e.g. "/files/"
			// gives "/files/TTS/data".
			String dir1 = dir1Path + "TTS/data";
			String filePath = dir1Path + "TTS";
			String[] result = new String[6];
			File dir = new File(dir1);
				
				
			// Uses the app's own data folder when it exists, else a fixed fallback path.
			if (dir.exists())
				result[0] = "\"DataPath\" = \"" + dir1 + "\"";
			else
				result[0] = "\"DataPath\" = \"/GalratorTTS/data\"";
			
			String lib = Environment.getDataDirectory().toString()+"/data/"+PackName;
			
			File IniFile = new File(lib+"/default.session");
				
			result[1] = "\"LibraryPath\" = " + "\"" + lib +"/lib" + "\"";
			result[2] = "\"LicenseFile\" = " + "\"" + filePath + "/LicenseCode.txt\"";
			result[3] = "\"LogFile\" = \"\"";
			result[4] = "\"TraceFile\" = \"\"";
			result[5] = "\"TextFormat\" = \"autodetect\"";

			
			
			File file = new File(filePath);
			File filePathfile = new File(IniFile.getParent());
			try {
				// mkdir creates only the last path level, so the parent folders must already
				// exist.
				file.mkdir();
				filePathfile.mkdir();
				// createNewFile returns false for an existing file, so the old session is deleted
				// and recreated before rewriting.
				if (IniFile.createNewFile() == false){ //default.session
					IniFile.delete();
					IniFile.createNewFile();
				}
								
				PrintWriter p = new PrintWriter(IniFile);
				int len = result.length;
					 
				for (int i = 0; i < len; i++)
					p.println(result[i]);
			
				p.close();
								
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e1) { 
				e1.printStackTrace();
			}
		}

	private LTTSWrapper.InitListener ttsInitListener = new LTTSWrapper.InitListener() {
	        @Override
	        public void onInit(int code) {
		        	if( myTts != null ){
		        		myTts.setParam("TextEncoding", "utf-8");
		        	}
	        }
	};

}

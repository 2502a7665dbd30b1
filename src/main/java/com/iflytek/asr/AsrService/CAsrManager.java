/*
 * Manages one speech-recognition session over the shared AsrInstance and relays the recognizer's
 * callbacks to the window layer through CTopWnd. InitASR must run first, because StartASR and
 * StopASR do nothing until it has. Start and stop requests only set a volatile flag and, if no
 * worker is already pending, launch a ProcessCommandThread. That worker waits 500 ms and then acts
 * on the latest flag, so rapid toggles collapse into one action. Recognizer callbacks post
 * messages to a Handler, and results and record events are handled on that Handler's thread.
 */
package com.iflytek.asr.AsrService;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.synoria.CTopWnd;
import com.iflytek.asr.RecognitionResult;
import com.iflytek.asr.Recognizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CAsrManager implements Recognizer.IRecognitionListener{
	private static final String TAG = "mapvoyager_Aitalk4Demo";
	private static final int MSG_BEGIN_OF_SPEECH = 1;
	private static final int MSG_BUFFER_RECEIVERD = 2;
	private static final int MSG_END_OF_SPEECH = 3;
	private static final int MSG_ERROR = 4;
	private static final int MSG_RESULTS = 5;
	private static final int MSG_BEGINNING_OF_RECORD = 6;
	private static final int MSG_END_OF_RECORD = 7;
	private int mLastErrorId = 0;
	private List<RecognitionResult> mLastResults = null;
	private volatile boolean mIsProcessing = false;
	private volatile boolean mIsStartAsrCommand = true;
	private int mDicType = 0;
	private Recognizer.IRecognitionListener mIRecognitionListener = this;
	private volatile ProcessCommandThread mProcessCommandThread = null;
	private boolean mInited = false;
	/**
	 * The Handler binds to the looper of the thread that constructs this manager. Only four
	 * message codes have cases here, so begin-of-speech and end-of-speech messages are received
	 * and ignored.
	 */
	private Handler mMsgReciver = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what)
			{
			case MSG_ERROR:
				onErrorMsg();
				break;
			case MSG_RESULTS:
				onResultsMsg();
				break;
			case MSG_BEGINNING_OF_RECORD:
				onBeginRecord();
				break;
			case MSG_END_OF_RECORD:
				onEndRecord();
				break;
			}
		}
		
	};
	public void InitASR(String strPath){
		// Repeated calls are ignored until UninitASR clears mInited.
		if(!mInited){
			AsrInstance.getInstance().Init(strPath);			
		    try {
		    	// A failure here is only printed, so initialization still completes without VAD.
		    	AsrInstance.getInstance().setVAD(true); // use voice activity detection
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsrInstance.getInstance().setResponseTimeout(0);
			mInited = true;
		}		
	}
	
	public void UninitASR(){
		if(mInited){
			StopASR();
			AsrInstance.getInstance().Destory();
			mInited = false;
		}
	}
	/**
	 * If a worker is already sleeping, only the flag changes. That worker reads the flag when it
	 * wakes, so a Start followed by a Stop within 500 ms acts as a single Stop.
	 */
	public void StartASR(int nDicType){
		Log.d(TAG,"StartASR()");
		if(mInited){
			mDicType = nDicType;
			mIsStartAsrCommand = true;	
			if(mProcessCommandThread == null){
				mProcessCommandThread = new ProcessCommandThread();
				mProcessCommandThread.start();				
			} else {
				Log.d(TAG,"StartASR(): Set flag");
			}
		}		
	}
	public void StopASR(){
		Log.d(TAG,"StopASR()");
		if(mInited){
			mIsStartAsrCommand = false;			
			//start thread
			if(mProcessCommandThread == null){
				mProcessCommandThread = new ProcessCommandThread();
				mProcessCommandThread.start();				
			} else {
				Log.d(TAG,"StopASR(): Set flag");
			}
		}
		
	}
	
	public void GenerateASR(){
		try {
			FileInputStream is = new FileInputStream("/sdcard/mapvoyager/Personal/asr/cn/1.bnf");
			// The buffer size comes from available(), and one read call fills it.
			int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            
            // A nonzero return is only logged; no error reaches the caller.
            int ret = AsrInstance.getInstance().buildGrammar(buffer, size);
            if (ret != 0) {
                Log.d(TAG, "buildGrammar error return=" + ret);
            }	
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}		
	}
	
	
	@Override
	public void onBeginningOfRecord() {
		Log.d(TAG,"onBeginningOfRecord");
		// A delay of 0 queues the message, moving the handling off the recognizer's calling
		// thread.
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_BEGINNING_OF_RECORD), 0);
	}
	@Override
	public void onBeginningOfSpeech() {
		Log.d(TAG,"onBeginningOfSpeech");
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_BEGIN_OF_SPEECH), 0);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		

	}
	@Override
	public void onEndOfRecord() {
		Log.d(TAG,"onEndOfRecord");
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_END_OF_RECORD), 0);
	}
	@Override
	public void onEndOfSpeech() {
		Log.d(TAG,"onEndOfSpeech");
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_END_OF_SPEECH), 0);
	}

	@Override
	public void onError(int error) {
		mLastErrorId = error;
		Log.d(TAG,"on error="+error);
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_ERROR), 0);
		
	}

	@Override
	public void onResults(List<RecognitionResult> results, long key) {
		Log.d(TAG,"on results ="+results.size());
		// Stored for onResultsMsg, which reads it later on the Handler thread.
		mLastResults = results;
		mMsgReciver.sendMessageDelayed(mMsgReciver.obtainMessage(MSG_RESULTS), 0);
	}
	
	//end of record
	protected void onEndRecord() {
		Log.d(TAG,"onEndRecord");
		CTopWnd.NotifyProcessing();
		// Clearing this lets the next start request begin listening again.
		mIsProcessing = false;
	}
	//begin of record
	protected void onBeginRecord() {
		Log.d(TAG,"onBeginRecord");
		CTopWnd.NotifyAvailable();
	}
	
	/**
	 * Every result concatenates all item texts of all its slots, and its ID is the first item of
	 * the first slot. Only the first result picks the mode. An ID from 200000 up to 299999 gives
	 * type 1 with a "6," prefix. Above 1000000 gives type 2 with "3,". Any other nonzero ID goes
	 * straight to CTopWnd, and the method returns. Zero gives type 2 with "5,"+text. For example,
	 * a first ID of 250000 yields "6,250000$6,250000".
	 */
	private void onResultsMsg(){
		if(mLastResults.size() == 0){
			// An empty result list is reported as confidence 0, ID 0 and empty text.
			CTopWnd.ProcessXFASRResult(0, 0, "");
		} else {
			String multiResult = null;
			String resultText = "";;
			int resultID = 0;
			int nType = 0;
			for(int i = 0; i< mLastResults.size(); i++){
				RecognitionResult result = mLastResults.get(i);
				resultText = "";
				resultID = 0;
				for(int j = 0; j< result.mSlotList.size(); j++){
					for(int k = 0; k<result.mSlotList.get(j).mItemCount; k++){						
						resultText += result.mSlotList.get(j).mItemTexts[k];
						if(j == 0 && k == 0){
							resultID = result.mSlotList.get(j).mItemIds[k];
							if(i == 0){
								if ((200000 <= resultID) && (resultID < 300000))
								{
									nType = 1;
									multiResult = "6,"+resultID; 									
								} else if (resultID > 1000000)
								{
									nType = 2;
									multiResult = "3,"+resultID; 
								} else if (resultID != 0)
								{
									CTopWnd.ProcessXFASRResult(result.mConfidence, result.mSlotList.get(j).mItemIds[k], result.mSlotList.get(j).mItemTexts[k]);
									return;
								} else
								{
									nType = 2;
									multiResult = "5,"+result.mSlotList.get(j).mItemTexts[k];
								}	
								
							}
						}
					}
				} 
				
				if(resultID == 0){
					multiResult += "$5,"+resultText;
				} else if(nType == 1) {
					multiResult += "$6,"+resultID;
				}else if(nType == 2){
					multiResult += "$3,"+resultID;
				}
			}
		}

	}
	private void onErrorMsg(){
		switch (mLastErrorId){
			
		}
	}
	private class ProcessCommandThread extends Thread{
		@Override
		public void run() {
			// sleep 500ms
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The reference is cleared before acting, so a later Start or Stop spawns a fresh
			// worker.
			mProcessCommandThread = null;
			// Listening starts only if none is in progress, and stopping happens only while one is
			// in progress. Every other combination of flags does nothing.
			if( mIsStartAsrCommand && !mIsProcessing) {				
				mIsProcessing = true;
				AsrInstance.getInstance().setScene("0");				
				AsrInstance.getInstance().setSensitivity(5);
				AsrInstance.getInstance().startListening(mIRecognitionListener);
				Log.d(TAG,"startListening");
				CTopWnd.NotifyAvailable();
			} else if(!mIsStartAsrCommand && mIsProcessing)
			{
				// now is process state
				mIsProcessing = false;
				AsrInstance.getInstance().StopListening();
				CTopWnd.NotifyProcessing();
				Log.d(TAG,"StopListening");
			} else
			{
				Log.d(TAG,"ProcessCommandThread do nothing");
			}

		}
	}
}

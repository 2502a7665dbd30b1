package com.Galrator.AsrService;

import android.util.Log;

import com.galrator.asr.ASR;
import com.galrator.asr.ASRAudioEvent;
import com.galrator.asr.ASREndEvent;
import com.galrator.asr.ASREvent;
import com.galrator.asr.ASREventListener;
import com.galrator.asr.ASRException;
import com.galrator.asr.ASRModeSwitchedEvent;
import com.galrator.asr.ASRPartialResultsEvent;
import com.galrator.asr.ASRRestartEvent;
import com.galrator.asr.ASRStartEvent;
import com.galrator.asr.ASRVoiceEvent;

/**
 * Logs engine events and lets one thread block in WaitFor until an event with a given description
 * arrives.
 */
public class MyEventListener implements ASREventListener {

    private static final String LOGTAG = "MyEventListener";

    MyLogger m_oLogger;
    ASREvent m_oLastEvent;

	boolean m_bDetails ;
	String m_szEventWaitingFor ;
    ASR.ASRSession.ASRInstance m_oInstance;

    public MyEventListener()
    {
        this(true,null);
    }

	public MyEventListener(boolean bDetails)
	{
		this(bDetails,null);
	}
	public MyEventListener(boolean bDetails, MyLogger oLogger)
	{
		super();
		m_bDetails = bDetails;
		m_oLogger = oLogger;
		m_oLastEvent = null;
		m_szEventWaitingFor = null;
	}
	/**
	 * The instance is needed to read recognition results on an INV restart event. The other
	 * constructors leave it null.
	 */
	public MyEventListener(boolean bDetails, MyLogger oLogger, ASR.ASRSession.ASRInstance oInstance)
	{
		super();
		m_bDetails = bDetails;
		m_oLogger = oLogger;
		m_oLastEvent = null;
		m_szEventWaitingFor = null;
		m_oInstance = oInstance;
	}

    private void WriteLine(String szLine)
    {
        Log.i(LOGTAG, szLine);
    }

	/**
	 * Returns at once if the stored event already matches szDescription and its source matches
	 * szOperationId. An end event carrying an exception causes that exception to be thrown. The
	 * wait state is cleared either way.
	 */
	public synchronized void WaitFor(String szDescription, String szOperationId) throws ASRException
	{
		this.WriteLine("Waiting for event " + szDescription + ".");
		
		m_szEventWaitingFor = szDescription;
		// Waits only once and does not recheck. After any wakeup it goes on with whatever event
		// was stored last.
		if (m_oLastEvent == null || !m_szEventWaitingFor.equalsIgnoreCase(m_oLastEvent.GetDescription()) || !szOperationId.equalsIgnoreCase(m_oLastEvent.GetSource()))
		{
			// The stored event is not the one waited for, so it must not hold back the next one.
			m_oLastEvent = null;
			try
			{
				wait();
			}
			catch (Exception oException)
			{
				this.WriteLine("An exception (" + oException.getClass().getName() + ") has been thrown by the 'wait' method of the 'MyEventListener' object.");
				this.WriteLine(oException.getMessage());
			}
		}
		
		if (m_oLastEvent instanceof ASREndEvent)
		{
			ASREndEvent oEndEvent = (ASREndEvent)m_oLastEvent;
			ASRException oException = oEndEvent.GetException();
			if (oException != null)
			{
				// The state is cleared before throwing, so the next WaitFor does not see this
				// event.
				m_oLastEvent = null;
				m_szEventWaitingFor = null;
				throw oException;
			}
		}
		
		m_oLastEvent = null;
		m_szEventWaitingFor = null;
	}
	
	public synchronized void Notify(String szDescription)
	{
		// Matches on description only, not source. Without a registered wait, the event is only
		// kept in m_oLastEvent for the next WaitFor check.
		if (m_szEventWaitingFor != null && m_szEventWaitingFor.equalsIgnoreCase(szDescription))
		{
			try
			{
				notify();
			}
			catch (Exception oException)
			{
				this.WriteLine("An exception (" + oException.getClass().getName() + ") has been thrown by the 'notify' method of the 'MyEventListener' object.");
				this.WriteLine(oException.getMessage());
			}
			
			this.WriteLine("Event " + szDescription + " notified.");
		}
	}

	/**
	 * Each event replaces the previous one, so only the latest is kept for WaitFor, except that an
	 * event a waiting WaitFor has been notified of is kept until that WaitFor has read it.
	 */
	public synchronized	void						OnEventCallback(ASREvent oEvent)
	{
		if (m_szEventWaitingFor == null || m_oLastEvent == null || !m_szEventWaitingFor.equalsIgnoreCase(m_oLastEvent.GetDescription()))
			m_oLastEvent = oEvent;
		String szDescription = oEvent.GetDescription();

		this.WriteLine("EVENT " + szDescription + " SIGNALED by " + oEvent.GetSource());
		if (m_bDetails)
		{
			if (oEvent instanceof ASRAudioEvent)
			{
				ASRAudioEvent oAudioEvent = (ASRAudioEvent)oEvent;
				this.WriteLine("Details:");
				this.WriteLine("STATE = " + oAudioEvent.GetState());
			}
			else if (oEvent instanceof ASRStartEvent)
			{
				ASRStartEvent oStartEvent = (ASRStartEvent)oEvent;
				this.WriteLine("Details:");
				this.WriteLine("OPERATION = " + oStartEvent.GetOperation());
			}
			else if (oEvent instanceof ASREndEvent)
			{
				ASREndEvent oEndEvent = (ASREndEvent)oEvent;
				this.WriteLine("Details:");
				this.WriteLine("OPERATION = " + oEndEvent.GetOperation());
				this.WriteLine("STOPPED = " + oEndEvent.HasBeenStopped());
			}
			else if (oEvent instanceof ASRModeSwitchedEvent)
			{
				ASRModeSwitchedEvent oModeSwitchedEvent = (ASRModeSwitchedEvent)oEvent;
				// Nothing here.
			}
			else if (oEvent instanceof ASRPartialResultsEvent)
			{
                ASRPartialResultsEvent oPartialEvent = (ASRPartialResultsEvent) oEvent;
                // Nothing here.
			}
			else if (oEvent instanceof ASRRestartEvent)
			{
				try {
                    ASRRestartEvent oRestartEvent = (ASRRestartEvent)oEvent;
                    this.WriteLine("Details:");
                    String szReason = oRestartEvent.GetReason();
                    Log.d(LOGTAG, ">>>>>>>>>>>>>>>> EVENT RESTART reason=" + szReason);
                    // On an INV restart, logs the speech limits and words of the first hypothesis.
                    // Each result object is released after use. Any exception here is silently
                    // dropped.
                    if (szReason.equalsIgnoreCase("INV")) {
                        ASR.ASRSession.ASRInstance.ASRRecRes oRecResults = m_oInstance.new ASRRecRes();
                        int nNumOfHypos = oRecResults.GetNumOfHypothesis();
                        if (nNumOfHypos > 0) {
                            Log.d(LOGTAG, ">>>>>>>>>>>>>>>> Speech Limits: [" + oRecResults.GetSpeechStartPoint("FRAMES") + "," + oRecResults.GetSpeechEndPoint("FRAMES") + "]");
                            ASR.ASRSession.ASRInstance.ASRRecRes.ASRHypo oHypo = oRecResults.new ASRHypo(0);
                            int nNumOfWords = oHypo.GetNumOfWords();
                            if (nNumOfWords > 0) {
                                String szOutput = "";
                                for (int nWordIdx = 0; nWordIdx < nNumOfWords; nWordIdx++) {
                                    // Word transcription and speech limits
                                    ASR.ASRSession.ASRInstance.ASRRecRes.ASRHypo.ASRWord oWord = oHypo.new ASRWord(nWordIdx);
                                    // Concatenating with the empty string turns a null text into
                                    // "null" instead of failing.
                                    String szWord = "" + oWord.GetText().GetText("UTF-8");
                                    szOutput +=  szWord + " " ;
                                    Log.d(LOGTAG, ">>>>>>>>>>>>>>>> Word Speech Limits: [" + oWord.GetSpeechStartPoint("FRAMES") + "," + oWord.GetSpeechEndPoint("FRAMES") + "]");
                                    oWord.Release();
                                }
                                Log.d(LOGTAG, ">>>>>>>>>>>>>>>> RESULTS = " + szOutput);
                            }//end if
                            oHypo.Release();
                        }//end if
                        oRecResults.Release();
                    }//end if
                }catch (Exception e){
                }
			}

			// A separate if, so voice events are logged independently of the chain above.
			if (oEvent instanceof ASRVoiceEvent)
			{
				ASRVoiceEvent oVoiceEvent = (ASRVoiceEvent)oEvent;
				this.WriteLine("Details:");
				this.WriteLine("STATE = " + oVoiceEvent.GetState());
			}
		}
		
		// Called for every event, even when details are off.
		Notify(szDescription);
	}
}

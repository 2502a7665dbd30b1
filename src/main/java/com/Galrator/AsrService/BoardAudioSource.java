package com.Galrator.AsrService;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.galrator.asr.ASRAudioSource;

/**
 * Audio source that records 16-bit mono PCM from the device microphone through AudioRecord.
 */
public class BoardAudioSource implements ASRAudioSource {

    private static final String LOGTAG = "BoardAudioSource";

    static final int m_nSource = AudioSource.MIC;
    /**
     * Not final and static, so SetSamplingFrequency changes the rate for every instance; it
     * applies from the next Start.
     */
    static int m_nSampleRate = 16000 ;
    static final int m_nChannel = AudioFormat.CHANNEL_IN_MONO;
    static final int m_nFormat = AudioFormat.ENCODING_PCM_16BIT;

    AudioRecord	m_oAudioRecord;
    boolean m_bIsStopped;
    byte[] m_abyBuffer;
    int	m_nMaxLength;

    public BoardAudioSource()
    {
        super();
        m_oAudioRecord = null;
        m_bIsStopped = true;
        m_abyBuffer = null;
        m_nMaxLength = 4096;
    }

    public void SetSamplingFrequency(int nSampleRate)
    {
        // Setter for public use
        m_nSampleRate = nSampleRate;
    }
    
    // ------------------------------------------------------------------------
    // From ASRAudioSource
    // ------------------------------------------------------------------------
	public void Open()
	{
        // Nothing here
	}

    public void Close()
    {
        if (m_oAudioRecord != null)
            m_oAudioRecord.release();
    }

	
	public int GetState()
	{
		// Only valid after Start has created the recorder, because the field is null until then.
		return m_oAudioRecord.getState();
	}

    public void Start()
    {
        Log.d(LOGTAG,"AudioStart START");
        // Any failure is only logged. If it happens before the stopped flag is cleared, the source
        // stays stopped and GetSampleBuffer returns null.
        try {
            int nBufferSize = AudioRecord.getMinBufferSize(m_nSampleRate, m_nChannel, m_nFormat);
            if (nBufferSize != AudioRecord.ERROR && nBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                // The buffer is five times the minimum, so a 1280-byte minimum gives 6400 bytes.
                // Each read asks for this whole length.
                nBufferSize *= 5 ;
                m_nMaxLength = nBufferSize;
                if (m_oAudioRecord != null)
                    m_oAudioRecord.release();
                m_oAudioRecord = new AudioRecord(m_nSource, m_nSampleRate, m_nChannel, m_nFormat, m_nMaxLength);

                try {
                    synchronized (this) {
                        // Pauses up to 70 ms before recording starts. If the wait is interrupted,
                        // this is only printed and recording still starts.
                        this.wait(70);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                m_oAudioRecord.startRecording();
                m_abyBuffer = new byte[m_nMaxLength];
                m_bIsStopped = false ;
            }
        } catch (Exception e) {
            Log.d(LOGTAG,"EXCEPTION");
        }

        Log.d(LOGTAG,"AudioStart END");
    }

    public void Stop()
    {
        Log.d(LOGTAG,"AudioStop START");
        if (!m_bIsStopped)
        {
            try {
                m_oAudioRecord.stop();
                // The flag is set only if stop() succeeded. After an IllegalStateException the
                // source still reports that it is running.
                m_bIsStopped = true ;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        Log.d(LOGTAG,"AudioStop END");
    }

    public boolean IsStopped()
    {
        return (m_bIsStopped);
    }

    public byte[] GetSampleBuffer()
    {
    	byte[] abyBuffer = null;
    	try {
            if (!m_bIsStopped) {
                // This read blocks. The bytes read are copied into an array of exactly that size.
                // The method returns null when the source is stopped, when nothing is read, or
                // when an exception occurs.
                int nLength = m_oAudioRecord.read(m_abyBuffer, 0, m_nMaxLength);

                if (nLength > 0){
                    if(nLength !=  AudioRecord.ERROR_INVALID_OPERATION && nLength != AudioRecord.ERROR_BAD_VALUE) {
                        abyBuffer = new byte[nLength];
                        for (int nIdx = 0; nIdx < nLength; nIdx++)
                            abyBuffer[nIdx] = m_abyBuffer[nIdx];
                    }
                }
            }
    	} catch (Exception e) {
            Log.d(LOGTAG,"EXCEPTION");
    	}
    	
    	return abyBuffer;
    }

    /**
     * Releases the recorder when the object is collected, whether or not Close was called.
     */
    @Override
    protected void finalize() throws Throwable {
        if (m_oAudioRecord!= null)
            m_oAudioRecord.release();
        super.finalize();
    }    
}

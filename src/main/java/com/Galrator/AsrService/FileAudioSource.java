package com.Galrator.AsrService;

import android.util.Log;

import com.galrator.asr.ASRAudioSource;
import com.galrator.asr.ASRParameterException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio source that loads a whole file into memory and hands it out in chunks of m_nHowMany bytes.
 */
public class FileAudioSource implements ASRAudioSource {

    private static final String LOGTAG = "FileAudioSource";

    boolean m_bIsStopped;
	RandomAccessFile m_oFile;
	String m_szFilePath;
	int m_nLength;
	byte[] m_abyBuffer;
	int m_nWhere;
	int m_nHowMany;
	
	public FileAudioSource()
	{
		super();
		m_bIsStopped = true;
		m_szFilePath = null;
		m_nLength = 0;
		m_abyBuffer = null;
		m_nWhere = 0;
		// Chunk size. A negative value makes GetSampleBuffer return the whole loaded array on
		// every call.
		m_nHowMany = 1024;
	}

	public void SetFile(String szFilePath) throws ASRParameterException
	{
		m_szFilePath = szFilePath;
		
		// Open the file and load it into memory.
		RandomAccessFile oFile = null;
		try {
			oFile = new RandomAccessFile(m_szFilePath, "r");
		} catch (FileNotFoundException e) {
			Log.d(LOGTAG,"File '" + m_szFilePath + "' not found.");
			// If the file is not found, the previously loaded buffer and length are kept.
			return;
		}
		
		try {
			m_nLength = (int) oFile.length();
			
			// Read the whole file.
			m_abyBuffer = new byte[m_nLength];
			oFile.readFully(m_abyBuffer);
			
			// Close the file.
			oFile.close();
		} catch (IOException e) {
			Log.d(LOGTAG,"Unable to load file '" + m_szFilePath + "'.");
			m_abyBuffer = null;
			m_nLength = 0;
			try {
				oFile.close();
			} catch (IOException eClose) {
				Log.d(LOGTAG,"Unable to close file '" + m_szFilePath + "'.");
			}
		}
	}

	// ------------------------------------------------------------------------
	// Pubblic methods.
	// ------------------------------------------------------------------------
	public void Open()
	{
		Log.d(LOGTAG,"AudioOpen START");
		Log.d(LOGTAG,"AudioOpen END");
	}

    public void Close()
    {
    	Log.d(LOGTAG,"AudioClose START");
    	Log.d(LOGTAG,"AudioClose END");
    }

    public void Start()
    {
    	Log.d(LOGTAG,"AudioStart START");
    	m_bIsStopped = false;
    	// Rewinds to the start of the data, so the same file can be replayed after each Start.
    	m_nWhere = 0;
    	Log.d(LOGTAG,"AudioStart END");
    }

    public void Stop()
    {
    	Log.d(LOGTAG,"AudioStop START");
    	m_bIsStopped = true;
    	Log.d(LOGTAG,"AudioStop END");
    }

    public boolean IsStopped()
    {
    	Log.d(LOGTAG,"AudioIsStopped START");
    	Log.d(LOGTAG,"AudioIsStopped END");
        return (m_bIsStopped);
    }

    public byte[] GetSampleBuffer()
    {
    	Log.d(LOGTAG,"AudioGetSampleBuffer START");
    	byte[] abyBuffer = null;
    	// The stopped flag is not checked here, so chunks are handed out even after Stop.
    	if (m_abyBuffer != null)
    	{
	    	if (m_nHowMany < 0)
	    	{
	    		// Returns the internal array itself. The read position never advances, so this
	    		// branch never signals the end of the data.
	    		abyBuffer = m_abyBuffer;
	    	}
	    	else
	    	{
	    		// Bytes left to hand out. A 2500-byte file gives chunks of 1024, 1024 and 452,
	    		// then null.
	    		int nHowMany = m_nLength - m_nWhere;
	        	if (nHowMany > 0)
	        	{
	        		if (nHowMany > m_nHowMany)
	        			nHowMany = m_nHowMany;
	        		
	        		abyBuffer = new byte[nHowMany];
	        		for (int nIdx = 0; nIdx < nHowMany; nIdx++)
	        		{
	        			abyBuffer[nIdx] = m_abyBuffer[m_nWhere++];
	        		}
	        	}
	    	}
    	}
    	
    	Log.d(LOGTAG,"AudioGetSampleBuffer END");
    	return abyBuffer;
    }
}

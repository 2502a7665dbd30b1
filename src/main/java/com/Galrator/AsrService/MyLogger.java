package com.Galrator.AsrService;

import android.util.Log;

/**
 * Writes lines to the Android info log. The file name and Release are ignored.
 */
public class MyLogger {

    private static final String LOGTAG = "MyLogger";

    public MyLogger(String szLogFile)
    {
    }
    
    public void Release()
    {
    }
    
    public void WriteLog(String logTag, String szLine)
    {
        Log.i(logTag, szLine);
    }

    public void WriteLog(String szLine)
    {
        Log.i(LOGTAG, szLine);
    }
}

/*
 * Callbacks through which a configuration fetch reports its attempt limit, result, error message
 * and final failure.
 */
package com.albetor.sdk.config;

public interface ConfigCallback
{
    int getMaxRetries();
    
    void onConfigReceived(String p0, boolean p1, int p2);
    
    void onErrorMessage(String p0);
    
    void onFinished(int p0);
}

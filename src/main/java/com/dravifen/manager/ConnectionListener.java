/*
 * Callbacks for a TCP connection succeeding, failing with the causing exception, or closing.
 */
package com.dravifen.manager;

/**
 * TCP链接监听
 */
public interface ConnectionListener {
    public void connectionSuccessful();
    public void connectionFailed(Exception e);
    public void connectionClosed();
}

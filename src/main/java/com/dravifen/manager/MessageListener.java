/*
 * Callback contract for handling one received BaseMsg per call.
 */
package com.dravifen.manager;

import com.dravifen.socketoperatebean.BaseMsg;

/**
 * socket消息监听
 */
public interface MessageListener {
    void processMessage(BaseMsg baseMsgBean);
}

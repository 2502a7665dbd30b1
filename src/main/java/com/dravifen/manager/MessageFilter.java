/*
 * Decides per message whether a collector keeps it or discards it.
 */
package com.dravifen.manager;

import com.dravifen.socketoperatebean.BaseMsg;

/**
 * socket消息过滤
 */
public interface MessageFilter {
    boolean accept(BaseMsg packet);
}

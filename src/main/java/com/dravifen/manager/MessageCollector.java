/*
 * Collects messages that pass an optional filter into a bounded blocking queue, which callers read
 * without waiting, by blocking, or with a millisecond timeout. processPacket fills the queue and
 * evicts the oldest entries when it is full, and cancel unregisters the collector from the shared
 * client instance once.
 */
package com.dravifen.manager;

import com.dravifen.CustomerClient;
import com.dravifen.socketoperatebean.BaseMsg;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * socket消息处理
 */
public class MessageCollector {
    private static int messageCollectorSize = 5000;

    private boolean cancelled = false;
    private ArrayBlockingQueue<BaseMsg> resultQueue;
    private MessageFilter messageFilter;

    /**
     * Lets a caller choose the capacity; ArrayBlockingQueue throws IllegalArgumentException for a
     * maxSize below 1.
     */
    protected MessageCollector(MessageFilter messageFilter, int maxSize) {
        this.messageFilter = messageFilter;
        this.resultQueue = new ArrayBlockingQueue<>(maxSize);
    }

    public MessageCollector(MessageFilter messageFilter) {
        this(messageFilter, messageCollectorSize);
    }

    public MessageFilter getMessageFilter() {
        return messageFilter;
    }

    public void cancel() {
        // The flag means only the first call unregisters from the client; later calls do nothing.
        if (!this.cancelled) {
            this.cancelled = true;
            CustomerClient.getInstance().removeMessageCollector(this);
        }
    }

    public BaseMsg pollResult() {
        return this.resultQueue.poll();
    }

    public BaseMsg nextResult() {
        try {
            return this.resultQueue.take();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits up to timeout milliseconds and returns null if no message arrives in that time.
     */
    public BaseMsg nextResult(long timeout) {
        try {
            return this.resultQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public void processPacket(BaseMsg msg) {
        if(msg==null){
            return;
        }
        // A null filter lets every non-null message through.
        if(this.messageFilter != null && !this.messageFilter.accept(msg)) {
            return;
        }
        // 队列已满时丢弃最旧的消息
        while(!this.resultQueue.offer(msg)) {
            this.resultQueue.poll();
        }
    }

}

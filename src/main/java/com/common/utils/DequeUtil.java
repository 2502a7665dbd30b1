/*
 * Keeps a lazily created singleton deque of tag strings that mirrors the tag operations of the
 * HTTP helper over its own list, not over live requests. Every method locks the instance, so
 * adding, removing and searching do not interleave. Duplicate tags are allowed.
 */
package com.common.utils;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public final class DequeUtil {

    private static DequeUtil instance;
    private final Deque<String> calls;

    private DequeUtil() {
        calls = new ArrayDeque<>();
    }

    public static DequeUtil getInstance() {
        if (null == instance) {
            synchronized (DequeUtil.class) {
                if (null == instance) {
                    instance = new DequeUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 取消所有的任务
     */
    public synchronized void cancelAll() {
        calls.clear();
    }

    /**
     * 添加到队列
     *
     * @param tag
     */
    public synchronized void add(String tag) {
        calls.add(tag);
    }

    /**
     * 移除特定任务
     *
     * @param tag
     */
    public synchronized void remove(String tag) {
        // Removes only the first equal tag, so a duplicated tag needs one call per copy.
        calls.remove(tag);
    }

    public synchronized boolean isExistTagRequest(String tag) {
        boolean exist = false;
        if (tag != null) {
            exist = calls.contains(tag);
        }
        return exist;
    }

    /**
     * 移除包含o但不包含isz的任务
     *
     * @param o
     * @param isz
     */
    public synchronized void cancelAllExceptZ(Object o, Object isz) {
        // Uses the same rule as cancelTagExceptIsz: a tag containing o's text but not isz's text
        // is dropped, and a null isz does nothing. The iterator's remove avoids a
        // ConcurrentModificationException during the loop.
        if (isz != null) {

            for (Iterator<String> it = calls.iterator(); it.hasNext(); ) {
                Object tag = it.next();
                if (tag.toString() != null && !TextUtils.isEmpty(tag.toString()) && tag.toString().contains("" + o) && !tag.toString().contains("" + isz)) {
                    it.remove();
                }
            }
        }
    }
}

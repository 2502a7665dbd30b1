/*
 * Shared registry that sends download progress and download-start events to listeners. The lists
 * are static, so every instance, including the lazily created singleton, reads and writes the same
 * lists. Registration appends to a list and removal drops the first matching entry. The notify
 * methods call the listeners in registration order, on the caller's thread.
 */
package com.common.download;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class DownloadLogic {
    public static Downloadinglistener listener;
    /**
     * 保存下载的监听器进行监听
     */
    public static List<Downloadinglistener> downloadinglisteners = new LinkedList<Downloadinglistener>();
    /**
     * 用来保存下载开始监听
     */
    public static List<DownloadStartlistener> downloadStartlisteners = new LinkedList<DownloadStartlistener>();

    public static DownloadLogic instance;

    public static DownloadLogic getInstance() {
        if (instance == null) {
            instance = new DownloadLogic();
        }
        return instance;
    }

    public interface Downloadinglistener {
        void loading(int cityId, long count, long current, String state);
    }

    public interface DownloadStartlistener {
        void start();
    }


    /**
     * Duplicates are not checked. A listener added twice is called twice per event until it has
     * been removed twice.
     */
    public void setDownloadListener(Downloadinglistener listener) {
        DownloadLogic.downloadinglisteners.add(listener);
    }

    public void setDownloadStartListener(DownloadStartlistener downloadStartlistener) {
        DownloadLogic.downloadStartlisteners.add(downloadStartlistener);
    }

    public void removeDownloadListener(Downloadinglistener listener) {
        downloadinglisteners.remove(listener);
    }

    public void removeStartListener(DownloadStartlistener listener) {
        downloadStartlisteners.remove(listener);
    }

    /**
     * Logs the listener count and each listener's class name, then passes the arguments through
     * unchanged to each listener.
     */
    public void notifiLoading(int cityId, long count, long current, String state) {
        Log.i("notify", "downloadinglisteners.size()" + downloadinglisteners.size());
        Log.i("notify", "*******************************");
        for (int i = 0; i < downloadinglisteners.size(); i++) {
            Log.i("notify", downloadinglisteners.get(i).getClass().getSimpleName());
            downloadinglisteners.get(i).loading(cityId, count, current, state);
        }
        Log.i("notify", "###################################");
    }

    /**
     * With no registered start listeners this does nothing.
     */
    public void notifiStart() {
        for (int i = 0; i < downloadStartlisteners.size(); i++) {
            downloadStartlisteners.get(i).start();
        }
    }
}

/*
 * Keeps a static registry of PlayFinishedListener callbacks. On notifyLanguageChange it calls
 * notificationClosed on every registered listener.
 */
package com.synoria.chat.utils;

import java.util.ArrayList;
import java.util.List;

public class PlayVoiceListening {
    public interface PlayFinishedListener {
        public void notificationClosed();
    }
    private static List<PlayFinishedListener> listeners;
    static {
        listeners = new ArrayList<PlayFinishedListener>();
    }
    public static void addPlayVoiceListener(PlayFinishedListener listener) {
        // A listener already in the list is not added again, so each notify calls it only once
        // however often it was added.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public static void removePlayVoiceListener(PlayFinishedListener listener) {
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
    public static void notifyLanguageChange() {
        // Listeners are called in the order they were added, on the calling thread.
        for (PlayFinishedListener listener : listeners) {
            listener.notificationClosed();
        }
    }
}

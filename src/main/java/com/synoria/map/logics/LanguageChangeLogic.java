/*
 * Keeps a static registry of callbacks for a language change: listeners are added and removed by
 * reference, and notifyLanguageChange runs each onChange in registration order.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class LanguageChangeLogic {
    public interface LanguageChangeListener {
        void onChange();
    }

    /**
     * A listener added twice is called twice, until it has been removed twice.
     */
    private static List<LanguageChangeListener> listeners = new ArrayList<>();

    public static void addLanguageListener(LanguageChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeLanguageListener(LanguageChangeListener listener) {
        listeners.remove(listener);
    }

    public static void notifyLanguageChange() {
        for (LanguageChangeListener listener : listeners) {
            listener.onChange();
        }
    }
}

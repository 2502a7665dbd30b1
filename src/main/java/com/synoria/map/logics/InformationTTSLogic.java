/*
 * Keeps a lazily created singleton with a public poiId, plus a static list of listeners.
 * notifyLanguageChange passes one DetailInfoEventBean to each listener's ttsStatusChanged, in the
 * order they were registered. The listener list is static, so it is independent of the singleton
 * instance.
 */
package com.synoria.map.logics;

import com.synoria.bean.DetailInfoEventBean;

import java.util.ArrayList;
import java.util.List;

public class InformationTTSLogic {

    // Singleton
    private InformationTTSLogic() {
    }

    public static InformationTTSLogic instance = null;
    public long poiId;

    /**
     * The second null check inside the lock means two threads that both passed the first check
     * build only one instance.
     */
    public static InformationTTSLogic getInstance() {
        if (instance == null) {
            synchronized (InformationTTSLogic.class) {
                if (instance == null) {
                    instance = new InformationTTSLogic();
                }
            }
        }
        return instance;
    }

    /**
     * ArrayList lets the same listener be added twice; remove drops only its first occurrence.
     */
    private static List<InformationTTSListener> listeners = new ArrayList<>();

    public static void addTTSListener(InformationTTSListener listener) {
        listeners.add(listener);
    }

    public static void removeTTSListener(InformationTTSListener listener) {
        listeners.remove(listener);
    }

    public static void notifyLanguageChange(DetailInfoEventBean data) {
        for (InformationTTSListener listener : listeners) {
            listener.ttsStatusChanged(data);
        }
    }

}

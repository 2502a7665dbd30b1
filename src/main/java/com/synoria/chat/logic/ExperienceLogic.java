/*
 * Keeps one process-wide list of ExperienceListener objects and forwards each
 * SendExperienceSuccessEvent to them in the order they were added.
 */
package com.synoria.chat.logic;

import com.synoria.chat.bean.ExperienceListener;
import com.synoria.chat.bean.SendExperienceSuccessEvent;

import java.util.LinkedList;
import java.util.List;

public class ExperienceLogic {

    /**
     * Not synchronized. Adding or removing a listener while notificationChange iterates, including
     * from inside a listener, throws ConcurrentModificationException. A listener added twice is
     * notified twice.
     */
    private List<ExperienceListener> listeners = new LinkedList<>();
    public long poiId;

    public static volatile ExperienceLogic instance;

    public static ExperienceLogic getInstance() {
        if (instance == null) {
            // Locks on CallCenterLogic's class object; the volatile instance field makes the
            // double check publish a complete object.
            synchronized (CallCenterLogic.class) {
                if (instance == null) {
                    instance = new ExperienceLogic();
                }
            }
        }
        return instance;
    }

    private ExperienceLogic() {
    }

    public void addExperienceListener(ExperienceListener listener) {
        listeners.add(listener);
    }

    public void removeRecListener(ExperienceListener listener) {
        // Removes only the first occurrence, matched by equals.
        listeners.remove(listener);
    }

    public void notificationChange(SendExperienceSuccessEvent event) {
        for (ExperienceListener listener : listeners) {
            listener.sendExperience(event);
        }
    }
}

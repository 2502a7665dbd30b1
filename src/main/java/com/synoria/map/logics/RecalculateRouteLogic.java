/*
 * Lazily created singleton that signals each registered RecalculateRouteListener by calling
 * onchange, with no data, in registration order.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class RecalculateRouteLogic {
    private static RecalculateRouteLogic instance;

    private RecalculateRouteLogic() {
    }

    public static RecalculateRouteLogic getInstance() {
        if (instance == null) {
            synchronized (RecalculateRouteLogic.class) {
                if (instance == null) {
                    instance = new RecalculateRouteLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Created on the first addListener, so removeListener and notifyChange do nothing before any
     * registration.
     */
    private List<RecalculateRouteListener> listeners = null;

    public void addListener(RecalculateRouteListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(l);
    }

    public void removeListener(RecalculateRouteListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    /**
     * A listener that adds or removes listeners from onchange makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public void notifyChange() {
        if (listeners != null) {
            for (RecalculateRouteListener l : listeners) {
                l.onchange();
            }
        }
    }


    public interface RecalculateRouteListener {
        void onchange();
    }
}

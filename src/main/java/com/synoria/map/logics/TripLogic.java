/*
 * Holds one current travel object and a list of listeners; addTravel stores the object and calls
 * each listener in registration order with it.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class TripLogic {

    private List<DataChangeListener> listeners;
    private static volatile TripLogic instance;
    private Object mObject;

    public void addListener(DataChangeListener dataChangeListener) {
        listeners.add(dataChangeListener);
    }

    public void removeListener(DataChangeListener dataChangeListener) {
        listeners.remove(dataChangeListener);
    }

    private void notifyChange() {
        for (DataChangeListener listener : listeners) {
            listener.onChange(mObject);
        }
    }

    private TripLogic() {
        listeners = new ArrayList<>();
    }

    public static TripLogic getInstance() {
        if (instance == null) {
            synchronized (TripLogic.class) {
                if (instance == null) {
                    instance = new TripLogic();
                }
            }
        }
        return instance;
    }

    public void addTravel(Object object) {
        mObject = object;
        notifyChange();
    }

    /**
     * Clears the stored object whatever argument is given, and sends no notification.
     */
    public void removeTravel(Object object) {
        mObject = null;
    }
}

/*
 * Keeps the current traffic type in one shared instance and pushes each change to every registered
 * listener in the order added.
 */
package com.synoria.map.logics;

import java.util.LinkedList;
import java.util.List;

public class TrafficTypeChangeLogic {
	private List<TrafficTypeChangeListener> trafficTypeChangeListeners;
    private int trafficType;

    private static TrafficTypeChangeLogic instance;

	private TrafficTypeChangeLogic() {
        trafficTypeChangeListeners = new LinkedList<TrafficTypeChangeListener>();
    }

    /**
     * Created once on first use; the synchronized second check stops two first callers from each
     * building one.
     */
    public static TrafficTypeChangeLogic getInstance(){
        if(instance == null) {
            synchronized (TrafficTypeChangeLogic.class) {
                if (instance == null) {
                    instance = new TrafficTypeChangeLogic();
                }
            }
        }
        return instance;
    }
	
	public void addListener(TrafficTypeChangeListener listener){
		trafficTypeChangeListeners.add(listener);

	}
	
	public void removeListener(TrafficTypeChangeListener listener){
		trafficTypeChangeListeners.remove(listener);
	}

	/**
	 * Stores then notifies, even when the value is unchanged.
	 */
	public void changeTrafficType(int trafficType){
        this.trafficType = trafficType;
        notificeChange();
    }

    /**
     * Public so callers can re-broadcast the stored value, which is 0 until changeTrafficType is
     * called.
     */
    public void notificeChange(){
		for(TrafficTypeChangeListener listener:trafficTypeChangeListeners){
			listener.tranficTypeChanged(trafficType);
		}
	}
}

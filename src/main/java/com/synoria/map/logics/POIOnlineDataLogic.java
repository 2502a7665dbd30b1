/*
 * Lazily created singleton that hands an object to each registered OnLineDataListener's
 * flushOnLineData, in registration order; flushRecList is only a second entry point to
 * notificeChange.
 */
package com.synoria.map.logics;

import java.util.LinkedList;
import java.util.List;

public class POIOnlineDataLogic {

	public static POIOnlineDataLogic instance;

	private List<OnLineDataListener> listeners = new LinkedList<>();
	
	public static POIOnlineDataLogic getInstance() {
		if (instance == null) {
			synchronized (POIOnlineDataLogic.class) {
				if (instance == null) {
					instance = new POIOnlineDataLogic();
				}
			}
		}
		return instance;
	}
	
	public void addRecListener(OnLineDataListener recListener) {
		listeners.add(recListener);
	}

	public void removeRecListener(OnLineDataListener recListener) {
		listeners.remove(recListener);
	}
	
	public long poiId;

	/**
	 * Adding or removing a listener inside flushOnLineData makes the LinkedList iterator throw
	 * ConcurrentModificationException.
	 */
	public void notificeChange(Object recBean) {
		for (OnLineDataListener recListener : listeners) {
			recListener.flushOnLineData(recBean);
		}
	}
	
	public void flushRecList(Object recBean) {
		notificeChange(recBean);
	}
}

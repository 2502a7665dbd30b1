/*
 * Lazily created singleton that hands an object to each registered DataChangeListener's onChange,
 * in registration order; a listener added twice is called twice.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class OwnPlaceLogic {

	private static OwnPlaceLogic instance;
	private List<DataChangeListener> listeners = new ArrayList<>();


	private OwnPlaceLogic() {
	}

	public static OwnPlaceLogic getInstance(){
		if (instance == null){
			synchronized (OwnPlaceLogic.class){
				if (instance == null){
					instance = new OwnPlaceLogic();
				}
			}
		}

		return instance;
	}

	public void addListener(DataChangeListener listener){
		listeners.add(listener);
	}

	public void removeListener(DataChangeListener listener){
		listeners.remove(listener);
	}

	/**
	 * A listener that changes the list inside onChange makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public void notifyChange(Object obj){
		for (DataChangeListener listener : listeners){
			listener.onChange(obj);
		}
	}
}

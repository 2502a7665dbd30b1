/*
 * Lazily created singleton that passes whatever object a caller hands to notifyChange to every
 * registered DataChangeListener, in registration order.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例类，用来监听数据层的变化
 */
public class FavoriteLogic {
	private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
	private FavoriteLogic(){
		
	}
	public void addListener(DataChangeListener listener){
		this.listeners.add(listener);
	}
	public void removeListener(DataChangeListener listener){
		this.listeners.remove(listener);
	}
	public void notifyChange(Object object){
		for(DataChangeListener listener:listeners){
			listener.onChange(object);
		}
	}
	private static FavoriteLogic instance;
	/**
	 * The outer null test skips locking once the instance exists. The second test inside the lock
	 * stops two threads that both saw null from each constructing one.
	 */
	public static FavoriteLogic getInstance(){
		if(instance==null){
			synchronized (FavoriteLogic.class) {
				if(instance==null){
					instance = new FavoriteLogic();
				}
			}
		}
		return instance;
	}
}

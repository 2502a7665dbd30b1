/*
 * Holds one shared object in a lazily created singleton and passes it to registered listeners. add
 * stores the object and calls each listener's onChange with it. remove clears the stored value
 * whatever argument is given, and notifies no one.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class CommonUseAddrLogic {
	private List<CommonUseChangListener> listeners = new ArrayList<CommonUseChangListener>();
	private Object mObject;
	private CommonUseAddrLogic(){
		
	}
	public void addListener(CommonUseChangListener listener){
		this.listeners.add(listener);
	}
	public void removeListener(CommonUseChangListener listener){
		this.listeners.remove(listener);
	}
	private void notifyChange(){
		for(CommonUseChangListener listener :listeners){
			listener.onChange(mObject);
		}
	}
	private static CommonUseAddrLogic instance;
	public static CommonUseAddrLogic getInstance(){
		if(instance==null){
			synchronized(CommonUseAddrLogic.class){
				if(instance==null){
					instance = new CommonUseAddrLogic();
				}
			}
		}
		return instance;
	}
	
	public void add(Object object){
		this.mObject = object;
		notifyChange();
	}
	public void remove(Object object){
		this.mObject = null;
	}
	
	/**
	 * Receives the object just passed to add, once per listener, in registration order.
	 */
	public interface CommonUseChangListener{
		public void onChange(Object object);
	}
}

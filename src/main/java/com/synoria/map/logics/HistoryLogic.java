/*
 * A lazily created singleton keeps a list of DataChangeListener and passes each notifyChange value
 * to every registered listener, in the order they were added.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

public class HistoryLogic 
{	
	private HistoryLogic()
	{
	}
	
	private static HistoryLogic instance;
	public static HistoryLogic getInstance()
	{
		if (instance == null)
		{
			synchronized (FavoriteLogic.class)
			{
				if (instance == null)
				{
					instance = new HistoryLogic();
				}
			}
		}
		return instance;
	}
	
	private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
	/**
	 * No duplicate check is made, so a listener added twice is called twice per change.
	 */
	public void addListener(DataChangeListener listener){
		listeners.add(listener);
	}
	public void removeListener(DataChangeListener listener){
		listeners.remove(listener);
	}
	public void notifyChange(Object value){
		for (DataChangeListener l : listeners) {
			l.onChange(value);
		}
	}
}

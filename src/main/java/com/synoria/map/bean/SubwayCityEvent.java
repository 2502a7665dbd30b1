package com.synoria.map.bean;

/**
 * EventBus event posted when the subway city (or the selection shown with it) changed; obj holds
 * the new value.
 */
public class SubwayCityEvent {

	private final Object obj;

	public SubwayCityEvent(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}
}

package com.synoria.map.bean;

/**
 * A task for the service handler, named by a tag (for example the time and the request it
 * belongs to).
 */
public abstract class ServiceRunnable implements Runnable {

	private final String tag;

	public ServiceRunnable(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return "ServiceRunnable[" + tag + "]";
	}
}

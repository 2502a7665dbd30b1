package com.synoria.map.bean;

/**
 * A usage statistics record kept in the local table until it is sent, found by its time.
 */
public class StaticRecordBean {

	private int id;
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

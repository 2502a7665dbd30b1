package com.synoria.map.bean;

/**
 * How often one server method was called and how many bytes it moved, kept in the local table
 * keyed by methodName.
 */
public class HttpReqCountBean {

	private int id;
	private String methodName;
	private int count;
	private long totalSize;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}

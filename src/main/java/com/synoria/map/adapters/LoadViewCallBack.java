/*
 * Callback that reports a finished view load, passing an untyped result.
 */
package com.synoria.map.adapters;

public interface LoadViewCallBack {
	public void loadViewComplete(Object object	);
}

package com.synoria.map.adapters;

/**
 * Told when a scale step of the map is due.
 */
public interface ScaleCallBack {

	void onScale();
}

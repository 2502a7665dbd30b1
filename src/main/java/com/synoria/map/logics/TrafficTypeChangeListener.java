package com.synoria.map.logics;

/**
 * Told when the chosen means of transport changed.
 */
public interface TrafficTypeChangeListener {

	void tranficTypeChanged(int trafficType);
}

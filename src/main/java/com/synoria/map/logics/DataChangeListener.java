package com.synoria.map.logics;

/**
 * Told that data a logic holds (favorites, route, own places, map centre ...) changed; the argument
 * is the changed data.
 */
public interface DataChangeListener {

	void onChange(Object data);
}

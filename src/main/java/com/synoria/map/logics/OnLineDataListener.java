package com.synoria.map.logics;

/**
 * Told that the online data of a POI were reloaded; the argument carries them.
 */
public interface OnLineDataListener {

	void flushOnLineData(Object data);
}

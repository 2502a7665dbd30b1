package com.synoria.map.logics;

/**
 * Told when the app's theme (day or night look) changed.
 */
public interface ThemeChangeListener {

	void onChange();
}

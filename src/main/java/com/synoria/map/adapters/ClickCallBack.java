package com.synoria.map.adapters;

/**
 * Receives a click as an int: a position, a view id or a choice, as the caller defines.
 */
public interface ClickCallBack {

	void onCallBack(int position);
}
